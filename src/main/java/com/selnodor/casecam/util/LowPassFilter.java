package com.selnodor.casecam.util;

/**
 * Exponential smoothing: each output moves a fraction alpha of the way toward the new sample.
 */
public class LowPassFilter
{

    private boolean initialized = true;
    private float filtered = 0.0f, alpha;

    public LowPassFilter(float a)
    {
        alpha = a;
    }

    public float filter(float s)
    {

        // The first sample is returned as is, which seeds the filter.
        if (initialized)
        {
            initialized = false;
            filtered = s;
        }
        else
        {
            // With alpha 0.15, a previous value of 0 and a new sample of 10, the output is 1.5.
            filtered = (s - filtered) * alpha + filtered;
        }

        return filtered;
    }
}
