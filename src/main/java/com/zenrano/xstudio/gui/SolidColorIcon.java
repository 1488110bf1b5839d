/*
 * Paints a solid rectangle of one colour. The fixed width and height are reported to Swing as the
 * icon size, so layout and painting agree.
 */
package com.zenrano.xstudio.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class SolidColorIcon
    implements Icon
{

	private final Color color;
	private final int width;
	private final int height;

	/**
	 * Instantiate
	 */
	public SolidColorIcon(
			 Color color, 
			 int width,
			 int height){
		this.color=color;
		this.width=width;
		this.height=height;		
	}

	@Override
	public int getIconWidth() {
		return width;
	}
	
	@Override
	public int getIconHeight() {
		return height;
	}
	
	/** 
	 * Paint the icon
	 */
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(color);
		// The fill covers exactly width by height from (x, y). For example, a 10 by 4 icon painted
		// at (2, 3) fills x 2 to 11 and y 3 to 6.
		g.fillRect(x,y,width,height); 
	}	

}
