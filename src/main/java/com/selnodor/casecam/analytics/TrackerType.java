/*
 * Lists three tracker kinds; each constant's ordinal follows its position.
 */
package com.selnodor.casecam.analytics;

public enum TrackerType
{
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER
}
