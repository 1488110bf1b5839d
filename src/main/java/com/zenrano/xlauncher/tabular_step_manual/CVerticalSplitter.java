/*
 * A narrow drag handle that resizes the first column of a MigLayout container. A press records the
 * pointer in screen coordinates and the first child's width. Each drag or release adds the
 * horizontal distance moved to that width, rewrites the column constraints and revalidates the
 * container. It paints itself as a flat bar with a grid line and three grip dots.
 */
package com.zenrano.xlauncher.tabular_step_manual;

import com.zenrano.xcommon.IConstantsStyle;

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

public class CVerticalSplitter
	extends
		JComponent
	implements
		MouseListener,
		MouseMotionListener {
	public static final int SPLIT_SEPARATOR_WIDTH = 6;
	/**
	 * Min:preferred:max size in MigLayout form, so the separator column is fixed at exactly 6
	 * pixels.
	 */
	public static final String SPLIT_SEPARATOR_BOUNDS = SPLIT_SEPARATOR_WIDTH
		+ ":" + SPLIT_SEPARATOR_WIDTH + ":" + SPLIT_SEPARATOR_WIDTH;
	JComponent container;
	MigLayout layout;
	Point pressPoint = null;
	int widthAtPress;
	/**
	 * -1 until a lower bound for the first column is learned.
	 */
	int minimumWidth = -1;
	
	public CVerticalSplitter( JComponent container, MigLayout layout, int index ) {
		this.container = container;
		this.layout = layout;
		
		setOpaque( true );
		Cursor cursor = new Cursor( Cursor.W_RESIZE_CURSOR );
		setCursor( cursor );
		addMouseListener( this );
		addMouseMotionListener( this );
	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension( SPLIT_SEPARATOR_WIDTH, 1 );
	}
	
	@Override
	public Dimension getMinimumSize() {
		return new Dimension( SPLIT_SEPARATOR_WIDTH, 1 );
	}
	
	@Override
	public Dimension getMaximumSize() {
		return new Dimension( SPLIT_SEPARATOR_WIDTH, Integer.MAX_VALUE );
	}
	
	@Override
	public void paint( Graphics g ) {
		g.setColor( IConstantsStyle.COLOR_PANEL_BACKGROUND );
		g.fillRect( 0, 0, getWidth() - 1, getHeight() - 1 );
		g.setColor( UIManager.getColor( "Table.gridColor" ) );
		g.drawLine( getWidth() - 1, 0, getWidth() - 1, getHeight() - 1 );
		g.setColor( IConstantsStyle.COLOR_TABLE_SEPARATOR_DOT );
		// Three 3x3 grip dots 6 pixels apart; the single pixels below recolour each dot's corners.
		g.fillRect( 1, 4, 3, 3 );
		g.setColor( IConstantsStyle.COLOR_TABLE_SEPARATOR_DOT );
		g.fillRect( 1, 10, 3, 3 );
		g.setColor( IConstantsStyle.COLOR_TABLE_SEPARATOR_DOT );
		g.fillRect( 1, 16, 3, 3 );
		g.setColor( IConstantsStyle.COLOR_TABLE_SEPARATOR_DOT_CORNER );
		g.fillRect( 1, 4, 1, 1 );
		g.fillRect( 3, 4, 1, 1 );
		g.fillRect( 1, 6, 1, 1 );
		g.fillRect( 3, 6, 1, 1 );
		g.fillRect( 1, 10, 1, 1 );
		g.fillRect( 3, 10, 1, 1 );
		g.fillRect( 1, 12, 1, 1 );
		g.fillRect( 3, 12, 1, 1 );
		g.fillRect( 1, 16, 1, 1 );
		g.fillRect( 3, 16, 1, 1 );
		g.fillRect( 1, 18, 1, 1 );
		g.fillRect( 3, 18, 1, 1 );
	}
	
	// Sets the first column's width from the drag distance; the first time,
	// the width of the fourth component becomes the lower bound if it is wider.
	void resizeColumns( MouseEvent e ) {
		// Screen coordinates, matching pressPoint, so the distance is not skewed when the splitter
		// itself moves during the drag. Requires a prior mousePressed to have set pressPoint and
		// widthAtPress.
		Point pressPoint2 = SwingUtilities.convertPoint( this, e.getX(),
			e.getY(), null );
		int dp = pressPoint2.x - pressPoint.x;
		int w = widthAtPress + dp;
		// Widths under 160 are ignored and the column keeps its last applied width. For example, a
		// press at width 200 dragged 50 pixels left gives 150 and changes nothing, while 30 pixels
		// left gives 170.
		if( w >= 160 ) {
			layout
				.setColumnConstraints( "[fill, " + w + ':' + w + ':' + w + "]["
					+ "fill, " + SPLIT_SEPARATOR_BOUNDS
					+ "][fill, grow 100]" );
			if( container != null )
				container.revalidate();
			// Only tried while unset: if the fourth child is wider than the first, its width is
			// kept as the minimum; otherwise the check repeats on the next resize.
			if( minimumWidth < 0 ) {
				int w1 = container.getComponent( 0 ).getWidth();
				int w2 = container.getComponent( 3 ).getWidth();
				if( w1 < w2 )
					minimumWidth = w2;
			}
			// Clamps back up to the learned minimum, overriding the constraints just set.
			if( minimumWidth > 0 && w < minimumWidth ) {
				int minw = minimumWidth;
				layout.setColumnConstraints( "[fill, " + minw + ':' + minw + ':'
					+ minw + "][fill, " + SPLIT_SEPARATOR_BOUNDS
					+ "][fill, grow 100]" );
				if( container != null )
					container.revalidate();
			}
			container.repaint();
		}
	}
	
	@Override
	public void mousePressed( MouseEvent e ) {
		Cursor cursor = new Cursor( Cursor.W_RESIZE_CURSOR );
		container.setCursor( cursor );
		pressPoint = SwingUtilities.convertPoint( this, e.getX(), e.getY(),
			null );
		widthAtPress = container.getComponent( 0 ).getWidth();
	}
	
	@Override
	public void mouseReleased( MouseEvent e ) {
		Cursor cursor = new Cursor( Cursor.DEFAULT_CURSOR );
		container.setCursor( cursor );
		resizeColumns( e );
	}
	
	@Override
	public void mouseDragged( MouseEvent e ) {
		Cursor cursor = new Cursor( Cursor.W_RESIZE_CURSOR );
		container.setCursor( cursor );
		resizeColumns( e );
	}
	
	@Override
	public void mouseClicked( MouseEvent e ) {
	}
	
	@Override
	public void mouseEntered( MouseEvent e ) {
	}
	
	@Override
	public void mouseExited( MouseEvent e ) {
	}
	
	@Override
	public void mouseMoved( MouseEvent e ) {
	}
}
