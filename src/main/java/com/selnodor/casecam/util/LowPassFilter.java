package com.selnodor.casecam.util;

/**
 * Exponential smoothing of an angle in radians: each output moves a fraction alpha of the way
 * toward the new sample, the short way round the ±π wrap, and stays within -π..π.
 */
public class LowPassFilter
{

    private boolean firstSample = true;
    private float filtered = 0.0f, alpha;

    public LowPassFilter(float alpha)
    {
        this.alpha = alpha;
    }

    public float filter(float sample)
    {

        // The first sample is returned as is, which seeds the filter.
        if (firstSample)
        {
            firstSample = false;
            filtered = sample;
        }
        else
        {
            // With alpha 0.15, a previous value of 0 and a new sample of 1, the output is 0.15; from
            // 3.1 toward -3.1 the step is +0.083 across π, not -6.2 across 0.
            float step = (float) Math.IEEEremainder(sample - filtered, 2 * Math.PI);
            filtered = (float) Math.IEEEremainder(step * alpha + filtered, 2 * Math.PI);
        }

        return filtered;
    }
}
