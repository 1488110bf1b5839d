/*
 * Shifts the hue, saturation and brightness of each pixel that is not fully transparent by fixed
 * offsets, as an RGBImageFilter meant to run through a FilteredImageSource. Each pixel is
 * converted to HSB and gets the three offsets added. Hue is lifted back to non-negative, and
 * saturation and brightness are clamped to 0..1. The result is converted back to RGB with the
 * pixel's own alpha kept.
 */
package com.zenrano.xcommon.image;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class CFilterHSB
    extends RGBImageFilter
{
    public float                    hueFactor;
    public float                    saturationFactor;
    public float                    brightnessFactor;
    /**
     * Scratch buffer reused for every pixel, so one instance must not filter from two threads at
     * once.
     */
    private final float[]           hsbValues           = new float[3];


    public CFilterHSB(float hueFactor, float saturationFactor, float brightnessFactor)
    {
        super();

        this.hueFactor          = hueFactor;
        this.saturationFactor   = saturationFactor;
        this.brightnessFactor   = brightnessFactor;
        // filterRGB ignores x and y, so the filter may work on the palette of an indexed image
        // instead of on each pixel.
        canFilterIndexColorModel = true;
    }

    @Override
    public int filterRGB(int x, int y, int pPixel)
    {
        // The color encoding
        // is hard-coded to int
        int alpha = pPixel & 0xff000000;

        if ( alpha != 0 )
        {
            Color.RGBtoHSB((pPixel >> 16) & 0xff, (pPixel >> 8) & 0xff, pPixel & 0xff, hsbValues);
            hsbValues[0] += hueFactor;
            // Hue wraps around. A negative sum is lifted by whole turns, e.g. 0.1 + -0.3 = -0.2
            // becomes 0.8. Sums above 1 are left alone, since Color.HSBtoRGB keeps only the
            // fractional part of the hue.
            while (hsbValues[0] < 0)
            {
                hsbValues[0] += 1;
            }
            hsbValues[1] += saturationFactor;
            hsbValues[1] = clamp(hsbValues[1]);
            hsbValues[2] += brightnessFactor;
            hsbValues[2] = clamp(hsbValues[2]);
            // HSBtoRGB always returns alpha 0xff, so only its RGB bits are kept and the original
            // alpha is put back.
            return alpha | (Color.HSBtoRGB(hsbValues[0], hsbValues[1], hsbValues[2]) & 0xffffff);
        }
        else
        {
            // Pixel is fully transparent,
            // we do nothing.
            return pPixel;
        }
    }


    private float clamp(float pValue)
    {
        if ( pValue < 0 )
        {
            pValue = 0;
        }
        else if ( pValue > 1 )
        {
            pValue = 1;
        }
        return pValue;
    }
}
