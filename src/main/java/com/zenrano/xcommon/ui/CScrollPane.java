package com.zenrano.xcommon.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * JScrollPane with modified bar sizes
 */

public class CScrollPane extends JScrollPane {

	/**
	 * One shared empty border serves every instance.
	 */
	static final Border emptyBorder = BorderFactory.createEmptyBorder();

	/**
	 * Constructor. Creates a JScrollPane with empty border.
	 * @param scale
	 */
	public CScrollPane(float scale) {
		super();
		setBorder(emptyBorder);
		// The 17-pixel thickness is scaled; the other side is MAX_VALUE so the layout stretches
		// it.
		getVerticalScrollBar().setPreferredSize(new CDimension(scale,17,Integer.MAX_VALUE));
		getHorizontalScrollBar().setPreferredSize(new CDimension(scale,Integer.MAX_VALUE,17));
		// Non-opaque, so the parent's background shows through.
		setOpaque(false);
	}
	
	/**
	 * Constructor. Creates a JScrollPane with empty border and the specified component 
	 * as its single child.
	 * @param scale
	 * @param component
	 */
	public CScrollPane(float scale, Component component) {
		super(component);
		setBorder(emptyBorder);
		getVerticalScrollBar().setPreferredSize(new CDimension(scale,17,Integer.MAX_VALUE));
		getHorizontalScrollBar().setPreferredSize(new CDimension(scale,Integer.MAX_VALUE,17));
		setOpaque(false);
	}
	
	/**
	 * Constructor. Creates an empty (no viewport view) JScrollPane with specified scroll bar 
	 * policies.
	 * @param scale
	 * @param verticalScrollBarPolicy
	 * @param horizontalScrollBarPolicy
	 */
	public CScrollPane(float scale, int verticalScrollBarPolicy, int horizontalScrollBarPolicy) {
		super(verticalScrollBarPolicy, horizontalScrollBarPolicy);
		setBorder(emptyBorder);
		getVerticalScrollBar().setPreferredSize(new CDimension(scale,17,Integer.MAX_VALUE));
		getHorizontalScrollBar().setPreferredSize(new CDimension(scale,Integer.MAX_VALUE,17));
		setOpaque(false);
	}

}
