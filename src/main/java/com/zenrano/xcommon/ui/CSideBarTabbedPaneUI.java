/*
 * Restyles a side-bar tabbed pane: every tab gets a fixed scaled width, three tab heights are
 * chosen from a list of special indexes, the tab background is filled in the side-bar color and
 * the selected tab is marked by a thin strip on its right. Content and focus borders are
 * suppressed, and the content insets can be zeroed by calling removeBorderAroundTabbedPane. Every
 * size derives from the scale given at construction.
 */
package com.zenrano.xcommon.ui;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Class for tabbed panes on a side bar.
 */

public class CSideBarTabbedPaneUI extends BasicTabbedPaneUI {

	/**
	 * Rebuilt on every background paint and holds only the last tab painted.
	 */
	private Polygon tabShape;
	/**
	 * Read in calculateTabHeight; contains compares boxed values, so the list must hold Integer
	 * objects for a match.
	 */
	private final Vector specialTabIndexes; // tabs with a reduced tab height
	/**
	 * Multiplier applied to every fixed pixel size below.
	 */
	private final float scale;
	
	public CSideBarTabbedPaneUI(Vector specialTabIndexes, float scale) {
	    super();
	    this.specialTabIndexes = specialTabIndexes;
	    this.scale = scale;
	}
	
	/**
	 * Removes the border around the tabbed pane.
	 */
	public void removeBorderAroundTabbedPane() {
		// Zeroing all four insets lets the content fill the pane edge to edge; it has effect only
		// once the inherited insets exist.
		contentBorderInsets.top = 0;
	    contentBorderInsets.left = 0;
	    contentBorderInsets.right = 0;
	    contentBorderInsets.bottom = 0;
	}
	
	/**
	 * Adds nothing to the inherited painting.
	 */
	@Override
	protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
	     super.paintTabArea(g, tabPlacement, selectedIndex);
	}
	
	/**
	 * Override method to avoid border around the tabbed pane.
	 */
	@Override
	protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
		
	}

	/**
	 * Paint the tab background.
	 */
	@Override
	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex,
										int x, int y, int w, int h, boolean isSelected)	{
		
		// The cast assumes a Graphics2D and throws ClassCastException on any other graphics type.
		Graphics2D g2D = (Graphics2D) g;
	
	   g2D.setPaint(IConstantsStyle.COLOR_SIDEBAR_BACKGROUND);
	
	   //paint complete area (tabs & gab in between)
	   int[] xpoints = {x,x,x+w,x+w, x};
	   // The five points trace the tab's full rectangle, closing back at the start.
	   int[] ypoints = {y,y+h,y+h,y, y};
	
	   // Filling the whole bounds also covers the gap between tabs.
	   tabShape = new Polygon(xpoints, ypoints, xpoints.length);
	   g2D.fill(tabShape);
	}
	
	@Override
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex,
	                              int x, int y, int w, int h, boolean isSelected)
	{
		//mark selected tab
	    int indent = 3;
		// A 3-pixel strip on the right edge, trimmed by 4 pixels top and bottom; a tab at x 0, w
		// 29, y 0, h 34 gets fillRect(26, 4, 3, 26).
		if(isSelected) {
			g.setColor(IConstantsStyle.COLOR_SIDEBAR_SELECTED);
			g.fillRect(x+w-indent, y+4, indent, h-8);
		}
	}

	@Override
	protected void paintIcon(Graphics g, int tabPlacement, int tabIndex, 
                             Icon icon, Rectangle iconRect, boolean isSelected) {
		
		// A null icon draws nothing.
		if(icon != null) {
			// The computed x is overwritten so every icon sits 4 pixels from the left, while its
			// computed y is kept.
			iconRect.x = 4; // fix position
			icon.paintIcon(tabPane,g,iconRect.x,iconRect.y);
		}
	}
	
	@Override
	protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
		// Every tab gets the same width regardless of its text; a scale of 1.5 gives 43.
		return (int)(29*scale);
	}
			
	@Override
	protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
		// When the list is non-empty, tab 0 always gets 7 units even if it is not listed; listed
		// tabs get 14 and all others 34, so at scale 2 the heights are 14, 28 and 68.
		if (tabIndex==0&&specialTabIndexes.size()>0)
		    return (int)(7*this.scale);
	    else if (specialTabIndexes.contains(tabIndex))
		    return (int)(14*this.scale);
		else
			return (int)(34*this.scale);
	}	
	
	/**
	 * Empty, so no focus rectangle is painted over the tab.
	 */
	@Override
	protected void paintFocusIndicator(Graphics g, int tabPlacement, 
						 Rectangle[] rects, int tabIndex, 
						 Rectangle iconRect, Rectangle textRect, 
						 boolean isSelected){
		// dont overwite border
	}
	
}
