/*
 * Paints a split pane divider flat, replacing its one-touch buttons with filled triangles. The
 * divider fills its area with its background before the base painting; each arrow button, as an
 * inner class, reads the divider's splitPane, orientation and scale when it paints.
 */
package com.zenrano.xcommon.ui;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Flat split pane divider: the panel background colour, and one-touch arrows drawn in
 * COLOR_SPLITPANE_DIVIDER_ONE_TOUCH at a size scaled by the given factor.
 */
public class CSplitPaneDivider extends BasicSplitPaneDivider {

	private final float scale;

	public CSplitPaneDivider(float scale, BasicSplitPaneUI ui) {
		super(ui);
		this.scale = scale;
		setBorder(null);
		setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
	}

	@Override
	public void paint(Graphics g) {
		// The divider is filled with its background colour first, so the base painting and the
		// buttons draw on top of it.
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paint(g);
	}

	@Override
	protected JButton createLeftOneTouchButton() {
		return new CArrowButton(true);
	}

	@Override
	protected JButton createRightOneTouchButton() {
		return new CArrowButton(false);
	}

	/**
	 * One-touch button drawn as a filled triangle pointing left/up (towards the first component)
	 * or right/down.
	 */
	private class CArrowButton extends JButton {

		private final boolean toFirst;

		CArrowButton(boolean toFirst) {
			this.toFirst = toFirst;
			setBorder(null);
			setFocusPainted(false);
			setRequestFocusEnabled(false);
			setBorderPainted(false);
			setContentAreaFilled(false);
			setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
		}

		@Override
		public void paint(Graphics g) {
			// splitPane is the divider's field; while it is null nothing is drawn.
			if (splitPane == null) {
				return;
			}
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(IConstantsStyle.COLOR_SPLITPANE_DIVIDER_ONE_TOUCH);
			// The side is the scaled ONE_TOUCH_SIZE, capped by the button's smaller side and at
			// least 2; e.g. a scaled 9 on a 6x5 button gives 5.
			int size = Math.max(2, Math.min((int) (ONE_TOUCH_SIZE * scale), Math.min(getWidth(), getHeight())));
			int[] xs;
			int[] ys;
			// In a vertical split the triangle is 2*size wide and size high, pointing up for
			// toFirst.
			if (orientation == JSplitPane.VERTICAL_SPLIT) {
				xs = new int[] {0, size, size * 2};
				ys = toFirst ? new int[] {size, 0, size} : new int[] {0, size, 0};
			} else {
				xs = toFirst ? new int[] {size, 0, size} : new int[] {0, size, 0};
				ys = new int[] {0, size, size * 2};
			}
			g2.fillPolygon(xs, ys, 3);
		}
	}

}
