/*
 * Sets the alpha of each pixel that is not fully transparent to one fixed opacity and keeps its
 * RGB bits. Fully transparent pixels stay transparent.
 */
package com.zenrano.xcommon.image;

import java.awt.image.RGBImageFilter;

public class CFilterOpacity
    extends RGBImageFilter
{
    private final int               opacityMask;
    
    
    public CFilterOpacity(int pOpacity)
    {
        super();
        
        // Only the low 8 bits of pOpacity survive the shift into the alpha byte, so 0..255 is the
        // useful range, e.g. 128 becomes 0x80000000.
        this.opacityMask    = pOpacity<<24;
        this.canFilterIndexColorModel = true;
    }
    
    
    @Override
    public int filterRGB(int x, int y, int pPixel) 
    {
        // The color encoding
        // is hard-coded to int
        int alpha = pPixel & 0xff000000;
        
        if (alpha != 0 ) 
        {
            return (pPixel & 0x00ffffff) | opacityMask;
        } 
        else 
        {
            // Pixel is fully transparent,
            // we do nothing.
            return pPixel;
        }
    }
}
