/*
 * Provides a thin vertical bar that the user drags to set the width of the first column in a
 * three-column MigLayout: left column, this separator, and a growing right column. A press records
 * the pointer in screen coordinates and the current width of container component 0. Each drag and
 * the final release turn the pointer offset into a new fixed width, rewrite the column constraints
 * and revalidate. The component also paints its own background, grid line and grip dots.
 */
package com.zenrano.xlauncher.tabular_manual;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class CVerticalSplitter extends JComponent implements MouseListener, MouseMotionListener {
	public static final int SPLIT_SEPARATOR_WIDTH = 6;
	/**
	 * Min, preferred and max bounds all equal the width, giving "6:6:6" for the separator column.
	 */
	public static final String SPLIT_SEPARATOR_BOUNDS = "" + SPLIT_SEPARATOR_WIDTH + ":" + SPLIT_SEPARATOR_WIDTH + ":" + SPLIT_SEPARATOR_WIDTH;

	JComponent container;
	MigLayout layout;
	Point dragStart = null;
	int startWidth;
	/**
	 * Starts at -1, meaning the left-column floor has not been taken yet.
	 */
	int minWidth = -1;

	public CVerticalSplitter(final JComponent container, final MigLayout layout, final int index) {
		this.container = container;
		this.layout = layout;

		setOpaque(true);
		setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));

		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}

	@Override
	public Dimension getPreferredSize() {
		return (new Dimension(SPLIT_SEPARATOR_WIDTH, 1));
	}

	@Override
	public Dimension getMinimumSize() {
		return (new Dimension(SPLIT_SEPARATOR_WIDTH, 1));
	}

	@Override
	public Dimension getMaximumSize() {
		return (new Dimension(SPLIT_SEPARATOR_WIDTH, Integer.MAX_VALUE));
	}

	@Override
	public void paint(final Graphics g) {
		g.setColor(IConstantsStyle.COLOR_PANEL_BACKGROUND);
		// Stops one pixel short so the last column is left for the grid line drawn next.
		g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);

		Color color = UIManager.getColor("Table.gridColor");

		g.setColor(color);
		g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1);

		g.setColor(IConstantsStyle.COLOR_TABLE_SEPARATOR_DOT);
		// Three 3x3 grip dots at y 4, 10 and 16; the corner pixels of each are recoloured below.
		g.fillRect(1, 4, 3, 3);
		g.setColor(IConstantsStyle.COLOR_TABLE_SEPARATOR_DOT);
		g.fillRect(1, 10, 3, 3);
		g.setColor(IConstantsStyle.COLOR_TABLE_SEPARATOR_DOT);
		g.fillRect(1, 16, 3, 3);

		g.setColor(IConstantsStyle.COLOR_TABLE_SEPARATOR_DOT_CORNER);
		g.fillRect(1, 4, 1, 1);
		g.fillRect(3, 4, 1, 1);
		g.fillRect(1, 6, 1, 1);
		g.fillRect(3, 6, 1, 1);

		g.fillRect(1, 10, 1, 1);
		g.fillRect(3, 10, 1, 1);
		g.fillRect(1, 12, 1, 1);
		g.fillRect(3, 12, 1, 1);

		g.fillRect(1, 16, 1, 1);
		g.fillRect(3, 16, 1, 1);
		g.fillRect(1, 18, 1, 1);
		g.fillRect(3, 18, 1, 1);
	}

	// resize components of columns to the specified width
	void resizeToMouse(final MouseEvent event) {
		// Screen coordinates keep dx stable while the splitter itself moves as the column resizes.
		Point p = SwingUtilities.convertPoint(this, event.getX(), event.getY(), null);
		int dx = p.x - dragStart.x;
		final int newWidth = startWidth + dx;

		MinimumSize: {
			final int minimumWidth = 160;
			// With a start width of 200 and a drag of -50, 150 is rejected and the whole call does
			// nothing.
			if (newWidth < minimumWidth) {
				return;
			}

			// For newWidth 240 this yields "[fill, 240:240:240][fill, 6:6:6][fill, grow 100]".
			layout.setColumnConstraints("[fill, " + newWidth + ":" + newWidth + ":" + newWidth + "]" + "[fill, " + SPLIT_SEPARATOR_BOUNDS + "]"
					+ "[fill, grow 100]");
			if (container != null) {
				container.revalidate();
			}
		}

		MinimumLeftColumnWidth: {
			// Only if component 3 is wider than component 0 at this moment does its width become
			// the floor; otherwise the check repeats on the next resize.
			if (minWidth < 0) {
				int leftW = container.getComponent(0).getWidth();
				int rightW = container.getComponent(3).getWidth();

				if (leftW < rightW) {
					minWidth = rightW;
				}
			}
			if (minWidth <= 0) {
				break MinimumLeftColumnWidth;
			}

			// With a floor of 300, a request of 250 is overridden and the column is fixed at 300.
			if (newWidth >= minWidth) {
				break MinimumLeftColumnWidth;
			}

			int constrainedWidth = minWidth;
			layout.setColumnConstraints("[fill, " + constrainedWidth + ":" + constrainedWidth + ":" + constrainedWidth + "]" + "[fill, "
					+ SPLIT_SEPARATOR_BOUNDS + "]" + "[fill, grow 100]");
			if (container != null) {
				container.revalidate();
			}
		}

		container.repaint();
	}

	@Override
	public void mousePressed(final MouseEvent event) {
		this.container.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
		this.dragStart = SwingUtilities.convertPoint(this, event.getX(), event.getY(), null);
		// Base width that every later drag offset is added to.
		this.startWidth = container.getComponent(0).getWidth();
	}

	@Override
	public void mouseReleased(final MouseEvent event) {
		container.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// Applies the final pointer position so the column ends where the mouse was released.
		resizeToMouse(event);
	}

	@Override
	public void mouseDragged(final MouseEvent event) {
		container.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
		resizeToMouse(event);
	}

	public void mouseMoved(final MouseEvent event) {
	}

	public void mouseClicked(final MouseEvent event) {
	}

	public void mouseEntered(final MouseEvent event) {
	}

	public void mouseExited(final MouseEvent event) {
	}
}
