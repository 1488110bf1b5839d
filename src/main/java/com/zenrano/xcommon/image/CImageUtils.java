/*
 * Static image helpers for icons. filterHSB and filterOpacity run a pixel filter through a
 * FilteredImageSource and copy the rendered result into a new ARGB image, and the build methods
 * are fixed filterHSB presets. merge and concat draw one image over or beside a copy of another.
 * Other helpers grey and rescale images, convert icons, load icons from the class path and shift
 * single colors in HSB. Inputs are copied or read, never drawn on; rescale and rescaleImageIcon
 * hand back their argument unchanged when the factor is 1.
 */
package com.zenrano.xcommon.image;

import com.zenrano.xcommon.IConstantsLogSettings;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.imgscalr.Scalr;

public class CImageUtils
    implements IConstantsLogSettings
{
    /**
     * Saturation drops by 0.8 and brightness by 0.08, each clamped at 0, so colors fade toward
     * grey.
     */
    public static Image buildDisabled(BufferedImage pImage)
    {
        return filterHSB(pImage, 0F, -0.8F, -0.08F);
    }

    public static Image buildNoFocus(BufferedImage pImage)
    {
        // All offsets are zero, so colors pass through unchanged, but the result is still a new
        // ARGB copy.
        return filterHSB(pImage, 0F, -0F, 0F);
    }

    public static Image buildFocus(BufferedImage pImage)
    {
        return filterHSB(pImage, 0F, 0F, -0.1F);
    }

    public static Image buildSidebar(BufferedImage pImage)
    {
        // Saturation rises by 0.9, which clamps most colored pixels to full saturation, and
        // brightness drops slightly.
        return filterHSB(pImage, 0F, 0.9F, -0.05F);
    }


    /**
     * Draws the overlay over a copy of the source with SRC_OVER at pAlpha, which AlphaComposite
     * requires to be in 0..1. The result keeps the source's size and color model, so overlay parts
     * outside it are cut off. Centering a 16x16 overlay on a 32x32 source puts it at (8,8); a
     * larger overlay gets negative offsets.
     */
    public static BufferedImage merge(BufferedImage pSourceImage, BufferedImage pOverlayImage, float pAlpha, boolean pCenterOverlay)
    {
        BufferedImage lTargetImage = cloneBufferedImage(pSourceImage);
        BufferedImage lOverlayImage = cloneBufferedImage(pOverlayImage);

        Graphics2D g2 = lTargetImage.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, pAlpha));
        if ( pCenterOverlay )
        {
            g2.drawImage(lOverlayImage, (lTargetImage.getWidth() - lOverlayImage.getWidth()) / 2, (lTargetImage.getHeight() - lOverlayImage.getHeight()) / 2, null);
        }
        else
        {
            g2.drawImage(lOverlayImage, 0, 0, null);
        }
        g2.dispose();
        return lTargetImage;
    }


    /**
     * Places the overlay to the right of the source on a new ARGB canvas as wide as both and as
     * tall as the taller. The source is vertically centered by the cloning step. For a 20x10
     * source and an 8x16 overlay, the canvas is 28x16, the source sits at y=3 and the overlay at
     * x=20, y=0.
     */
    public static BufferedImage concat(BufferedImage pSourceImage, BufferedImage pOverlayImage, float pAlpha, boolean pCenterOverlay)
    {
        int lSourceW           = pSourceImage.getWidth();
        int lSourceH           = pSourceImage.getHeight();
        int lOverlayW          = pOverlayImage.getWidth();
        int lOverlayH          = pOverlayImage.getHeight();
        int lTargetImageW      = lSourceW + lOverlayW;
        int lTargetImageH      = Math.max(lSourceH, lOverlayH);
        BufferedImage lTargetImage = cloneBufferedImage(pSourceImage, lTargetImageW, lTargetImageH);
        BufferedImage lOverlayImage = cloneBufferedImage(pOverlayImage);

        Graphics2D g2 = lTargetImage.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, pAlpha));
        if ( pCenterOverlay )
        {
            g2.drawImage(lOverlayImage, lSourceW, (lTargetImageH - lOverlayH) / 2, null);
        }
        else
        {
            g2.drawImage(lOverlayImage, lSourceW, 0, null);
        }
        g2.dispose();
        return lTargetImage;
    }


    public static BufferedImage overlayCentered(BufferedImage pSourceImage, BufferedImage pOverlayImage)
    {
        return merge(pSourceImage, pOverlayImage, 1f, true);
    }


    /**
     * Full opacity with the overlay vertically centered beside the source.
     */
    public static BufferedImage concat(BufferedImage pSourceImage, BufferedImage pOverlayImage)
    {
        return concat(pSourceImage, pOverlayImage, 1f, true);
    }


    /**
     * Converts a copy to the gray ICC color space, favoring speed, into a new destination image
     * that ColorConvertOp creates to match the input size.
     */
    public static BufferedImage grey(BufferedImage pImage)
    {
        BufferedImage lClone = cloneBufferedImage(pImage);
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
        hints.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DEFAULT);

        ColorConvertOp colorConvert = new ColorConvertOp(ICC_ColorSpace.getInstance(ColorSpace.CS_GRAY), hints);
        BufferedImage destImage = colorConvert.createCompatibleDestImage(lClone, null);
        colorConvert.filter(lClone, destImage);
        return destImage;
    }


    /**
     * Offsets are in HSB units where each component spans 0..1 and hue is measured in turns;
     * Toolkit renders the filtered producer, and the result is then copied into an ARGB image.
     */
    public static BufferedImage filterHSB(BufferedImage pSourceImage, float pHueFactor, float pSaturationFactor, float pBrightnessFactor)
    {
        CFilterHSB lFilterHSB   = new CFilterHSB(pHueFactor, pSaturationFactor, pBrightnessFactor);
        FilteredImageSource lFilteredImageProducer = new FilteredImageSource(pSourceImage.getSource(), lFilterHSB);
        return imageToBufferedImage(Toolkit.getDefaultToolkit().createImage(lFilteredImageProducer));
    }


    /**
     * pOpacity is the alpha byte, 0..255, given to each pixel that is not fully transparent.
     */
    public static BufferedImage filterOpacity(BufferedImage pImage, int pOpacity)
    {
        CFilterOpacity lFilterOpacity   = new CFilterOpacity(pOpacity);
        FilteredImageSource lFilteredImageProducer = new FilteredImageSource(pImage.getSource(), lFilterOpacity);
        return imageToBufferedImage(Toolkit.getDefaultToolkit().createImage(lFilteredImageProducer));
    }


    /**
     * An exact factor of 1 returns the same instance. Otherwise Scalr builds a new image with the
     * truncated scaled size, e.g. 0.5 on 33x20 asks for 16x10. AUTOMATIC mode keeps the
     * proportions.
     */
    public static BufferedImage rescale(BufferedImage pImage, float pZoomFactor)
    {
        if ( pZoomFactor == 1 )
        {
            return pImage;
        }
        return Scalr.resize(pImage, Scalr.Method.ULTRA_QUALITY, Scalr.Mode.AUTOMATIC, (int) (pImage.getWidth() * pZoomFactor), (int) (pImage.getHeight() * pZoomFactor));
    }


    /**
     * Same scaling as rescale, applied to the icon's image and wrapped in a new ImageIcon.
     */
    public static ImageIcon rescaleImageIcon(ImageIcon pImageIcon, float pZoomFactor)
    {
        if ( pZoomFactor == 1 )
        {
            return pImageIcon;
        }
        BufferedImage lImage        = imageIconToBufferedImage(pImageIcon);
        BufferedImage lScaledImage  = Scalr.resize(lImage, Scalr.Method.ULTRA_QUALITY, Scalr.Mode.AUTOMATIC, (int) (lImage.getWidth() * pZoomFactor), (int) (lImage.getHeight() * pZoomFactor));
        return new ImageIcon(lScaledImage);
    }


    /**
     * Returns the icon's own image, not a copy, when it already is a BufferedImage. Otherwise it
     * draws the image onto a new ARGB image of the icon's size.
     */
    public static BufferedImage imageIconToBufferedImage(ImageIcon pImageIcon)
    {
        Image lImage = pImageIcon.getImage();

        if (lImage instanceof BufferedImage)
        {
            return (BufferedImage) lImage;
        }

        BufferedImage lBufferedImage = new BufferedImage(lImage.getWidth(null), lImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);

        Graphics2D bGr = lBufferedImage.createGraphics();
        bGr.drawImage(lImage, 0, 0, null);
        bGr.dispose();

        return lBufferedImage;
    }


    /**
     * Deep pixel copy: copyData fills a fresh raster and the color model is reused, so the copy
     * keeps the source's layout and premultiplication. Image properties are not carried over.
     */
    public static BufferedImage cloneBufferedImage(BufferedImage pImage)
    {
        ColorModel lColorModel = pImage.getColorModel();
        boolean lIsAlphaPremultiplied = lColorModel.isAlphaPremultiplied();
        WritableRaster lRaster = pImage.copyData(null);
        return new BufferedImage(lColorModel, lRaster, lIsAlphaPremultiplied, null);
    }


    /**
     * Draws the image at x=0, vertically centered on a new transparent ARGB canvas of the given
     * size, e.g. height 10 on 16 lands at y=3. A taller image gets a negative offset and is cut
     * off top and bottom.
     */
    public static BufferedImage cloneBufferedImage(BufferedImage pImage, int pTargetImageW, int pTargetImageH)
    {
        BufferedImage lClone = new BufferedImage(pTargetImageW, pTargetImageH, BufferedImage.TYPE_INT_ARGB);
        Graphics g = lClone.createGraphics();
        g.drawImage(pImage, 0, (pTargetImageH - pImage.getHeight()) / 2, null);
        g.dispose();
        return lClone;
    }


    /**
     * Copies any Image into a new ARGB image by drawing it, using the sizes reported by
     * getWidth(null) and getHeight(null).
     */
    public static BufferedImage imageToBufferedImage(Image pImage)
    {
        BufferedImage lBufferedImage = new BufferedImage(pImage.getWidth(null), pImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = lBufferedImage.createGraphics();
        g2.drawImage(pImage, 0, 0, null);
        return lBufferedImage;
    }


    /**
     * Loads from resources/icons on the class path and falls back to IconUnknown.png when the name
     * is not found. A read error is printed and returns null, and ImageIO.read also returns null
     * when no reader handles the format.
     */
    public static BufferedImage getBufferedImage(String pImageFileName)
    {
        CTraceUtils.trace((short)3, (short)3, true, "[image         ]  ", "getting buffered image " + pImageFileName + " ...");

        URL lImageURL = CImageUtils.class.getClassLoader().getResource("resources/icons/" + pImageFileName);
        if ( lImageURL == null )
        {
            lImageURL = CImageUtils.class.getClassLoader().getResource("resources/icons/IconUnknown.png");
        }
        CTraceUtils.trace((short)4, (short)3, true, "[image         ]  ", "got buffered image URL " + lImageURL.getPath() + "/" + lImageURL.getFile());
        try
        {
            return ImageIO.read(lImageURL);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Redraws the icon into a new ARGB image and writes it as PNG; a failed write only prints a
     * message to standard error.
     */
    public static void imageIconToPng(ImageIcon pImageIcon, File pFile)
    {
        Image lIcon = pImageIcon.getImage();
        BufferedImage lBufImage = new BufferedImage(lIcon.getWidth(null), lIcon.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D bGr = lBufImage.createGraphics();
        bGr.drawImage(lIcon, 0, 0, null);
        bGr.dispose();

        try
        {
            ImageIO.write(lBufImage, "png", pFile);
        }
        catch (IOException e)
        {
            System.err.println("couldn't generate image");
        }
    }


    /**
     * Scales rather than adds: hue becomes (1 + factor) * hue, capped at 1, so hue 0.5 with factor
     * 0.2 gives 0.6 and a hue of 0 never changes. getHSBColor returns an opaque color, so the
     * alpha of c is dropped.
     */
    public static Color increaseHueColor(Color c, float factor)
    {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        return Color.getHSBColor(Math.min(1, (1 + factor) * hsb[0]), hsb[1], hsb[2]);
    }


    /**
     * Hue becomes (1 - factor) * hue, floored at 0, e.g. 0.5 with factor 0.2 gives 0.4.
     */
    public static Color decreaseHueColor(Color c, float factor)
    {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        return Color.getHSBColor(Math.max(0, (1 - factor) * hsb[0]), hsb[1], hsb[2]);
    }


    /**
     * Same scaling as the hue methods, applied to saturation and capped at 1.
     */
    public static Color increaseSaturationColor(Color c, float factor)
    {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        return Color.getHSBColor(hsb[0], Math.min(1, (1 + factor) * hsb[1]), hsb[2]);
    }


    /**
     * Saturation is scaled by (1 - factor) and floored at 0.
     */
    public static Color decreaseSaturationColor(Color c, float factor)
    {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        return Color.getHSBColor(hsb[0], Math.max(0, (1 - factor) * hsb[1]), hsb[2]);
    }


    /**
     * Brightness is scaled by (1 + factor) and capped at 1; pure black stays black.
     */
    public static Color increaseBrightnessColor(Color c, float factor)
    {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        return Color.getHSBColor(hsb[0], hsb[1], Math.min(1, (1 + factor) * hsb[2]));
    }


    /**
     * Brightness is scaled by (1 - factor) and floored at 0.
     */
    public static Color decreaseBrightnessColor(Color c, float factor)
    {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        return Color.getHSBColor(hsb[0], hsb[1], Math.max(0, (1 - factor) * hsb[2]));
    }
}
