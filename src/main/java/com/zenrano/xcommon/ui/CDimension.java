/*
 * Builds a Dimension whose width and height are the given values multiplied by a float scale.
 */
package com.zenrano.xcommon.ui;

import java.awt.Dimension;

/**
 * Dimension that allows a scale factor
 */

public class CDimension extends Dimension {

	public CDimension(float scale,int x,int y) {
		// The cast truncates toward zero, so a scale of 1.5 applied to 17 gives 25 rather than 26.
		super((int)(scale*x),(int)(scale*y));
	}
	
	public CDimension(float scale, Dimension dimension) {
		super((int)(scale*dimension.getWidth()), (int)(scale*dimension.getHeight()));
	}
	
}
