package com.zenrano.xcommon.ui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Button without border.
 */

public class CFlatButton extends JButton {

	/**
	 * Constructor. 
	 * @param font
	 */
	public CFlatButton(Font font) {
		// With no fill and no border, only the label or icon is drawn.
		super();
		setFont(font);
		setContentAreaFilled(false);
		setBorderPainted(false);
	}

	/**
	 * Constructor. Creates a flat button with the specified image as its label.
	 * @param font
	 * @param icon
	 */
	public CFlatButton(Font font, ImageIcon icon){
		super(icon);
		setFont(font);
		setContentAreaFilled(false);
		setBorderPainted(false);
	}
	
	/**
	 * Constructor. Creates a flat button with the specified image and the specified 
	 * action command. 
	 * @param font
	 * @param icon
	 * @param actionCommand
	 */
	public CFlatButton(Font font, ImageIcon icon, String actionCommand){
		// The action command lets a shared listener tell this button from others.
		super(icon);
		setFont(font);
		setActionCommand(actionCommand);
		setContentAreaFilled(false);
		setBorderPainted(false);
	}

}
