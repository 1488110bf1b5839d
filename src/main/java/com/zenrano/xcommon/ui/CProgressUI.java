/*
 * Replaces the determinate painting of a Swing progress bar: it fills the inner area with the
 * foreground up to the filled amount and with a track color beyond it, then optionally draws the
 * percentage text and finishes with borders. The inner style-colored border is always drawn, and
 * an outer border is added only when a border color was passed to a constructor. Indeterminate
 * painting is left to the inherited code.
 */
package com.zenrano.xcommon.ui;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class CProgressUI extends BasicProgressBarUI {
	
    /**
     * Null means no outer edge is painted; the two-argument and three-argument constructors set
     * it.
     */
    Color borderColor = null;
    /**
     * Color of the unfilled part of the bar; only the three-argument constructor replaces this
     * default.
     */
    Color trackColor = IConstantsStyle.COLOR_PANEL_BACKGROUND;
    
    public CProgressUI() {
    	super();
    }
    
    public CProgressUI(Color color) {
    	super();
		this.borderColor = color;
	}
    
    public CProgressUI(Color color, Color trackColor) {
    	super();
    	this.borderColor = color;
    	this.trackColor = trackColor;
    }
    
    /**
     * Paints in four layers, filled part, remaining track, optional text, then borders, so the
     * text sits on the bar and the borders on top of everything.
     */
    @Override
	protected void paintDeterminate(Graphics g, JComponent c) {
        // only Graphics2D is painted
        if (!(g instanceof Graphics2D)) {
            return;
        }
        
        // Starts from the full component size and subtracts the insets; for a 100x20 bar with
        // 2-pixel insets the inner area is 96x16.
        int barRectWidth = progressBar.getWidth();
        int barRectHeight = progressBar.getHeight();
        Insets b = progressBar.getInsets(); // area for border
        
        barRectWidth = barRectWidth - (b.right + b.left);
        barRectHeight = barRectHeight - (b.top + b.bottom);

        // Zero or negative inner size, as in a bar smaller than its insets, means nothing is drawn
        // at all, borders included.
        if (barRectWidth <= 0 || barRectHeight <= 0) {
            return;
        }

        // Pixel width of the filled part, taken from the inherited calculation; for the 96-pixel
        // area at half progress it comes to about 48.
        int amountFull = getAmountFull(b, barRectWidth, barRectHeight);


        Graphics2D g2 = (Graphics2D) g;
        Color col = g2.getColor();
        
	        //Fill bar
			g2.setColor(progressBar.getForeground());
			// A stroke as thick as the inner height with butt caps turns a centerline into a solid
			// rectangle that ends exactly at each endpoint.
			g2.setStroke(new BasicStroke(barRectHeight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
			// The line runs along the vertical middle, 16/2+2 = 10 in the example, so the stroke
			// covers rows 2 to 18.
			g2.drawLine(b.left, barRectHeight/2+b.top, amountFull+b.left, barRectHeight/2+b.top);

			//Fill rest
			g2.setColor(trackColor);
			// Continues from where the filled part ends to the inner right edge, so the two colors
			// meet without a gap.
			g2.drawLine(amountFull+b.left, barRectHeight/2+b.top, barRectWidth+b.left, barRectHeight/2+b.top);
        
        //Paint Text
        if (progressBar.isStringPainted()) {
            // Text is drawn after both fills, so it stays readable over the bar.
            paintString(g, b.left, b.top,
                        barRectWidth, barRectHeight,
                        amountFull, b);
        }
		
        //Paint border 
        g2.setColor(IConstantsStyle.COLOR_BORDER_ENABLED);
        // The stroke must be reset to one pixel, or the borders would keep the thick fill stroke.
        g2.setStroke(new BasicStroke(1));
        // These four lines trace a rectangle one pixel inside the component edge; for width 100 it
        // spans x 1 to 98.
        g2.drawLine(1, 1, barRectWidth + b.left + b.right - 2, 1);
        g2.drawLine(1, 1, 1, barRectHeight + b.top + b.bottom - 2);
        g2.drawLine(1, barRectHeight + b.top + b.bottom - 2, barRectWidth + b.left + b.right - 2, barRectHeight + b.top + b.bottom - 2);
        g2.drawLine(barRectWidth + b.left + b.right - 2, 1, barRectWidth + b.left + b.right - 2, barRectHeight + b.top + b.bottom - 2);

        // The outer rectangle uses the very edge pixels, x 0 to 99 for width 100, just around the
        // inner border.
        if(borderColor != null) {
	        g2.setColor(borderColor);
	        g2.drawLine(0, 0, barRectWidth + b.left + b.right - 1, 0);
	        g2.drawLine(0, 0, 0, barRectHeight + b.top + b.bottom - 1);
	        g2.drawLine(0, barRectHeight + b.top + b.bottom - 1, barRectWidth + b.left + b.right - 1, barRectHeight + b.top + b.bottom - 1);
	        g2.drawLine(barRectWidth + b.left + b.right - 1, 0, barRectWidth + b.left + b.right - 1, barRectHeight + b.top + b.bottom - 1);
        }
    }

}
