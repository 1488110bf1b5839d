/*
 * Creates a Swing menu item whose font is set on construction, either empty or with a label text
 * and an icon.
 */
package com.zenrano.xcommon.ui;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class CContextualMenu extends JMenuItem{

	public CContextualMenu(Font font){
		super();
		setFont(font);
	}
	
	public CContextualMenu(Font font,String text,Icon icon){
		super(text,icon);
		setFont(font);
	}

}
