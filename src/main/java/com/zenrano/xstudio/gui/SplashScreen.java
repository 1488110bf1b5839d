/*
 * Start-up window showing a logo with a colored status line beneath it. The constructor only
 * creates the components; show() lays them out, sizes and centers the window, then displays it.
 * getWindow gives callers the window so they can hide or dispose of it once start-up ends.
 */
package com.zenrano.xstudio.gui;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
* <p> SplashScreen window</p>
*/
public class SplashScreen {

	/**
	 * Window with image logo and status text
	 */
	JWindow window;

	/**
	 * image logo
	 */
	JLabel logoLabel;

	/**
	 * status text
	 */
	JLabel statusLabel;

	/**
	 * Constructor
	 */
	public SplashScreen() {
		window = new JWindow();
		logoLabel = new JLabel(CStudioMain.getSplashscreenIcon());
		statusLabel = new JLabel("ALM client v12sp21 build#15829-269 starting...");
		statusLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		statusLabel.setFont(IConstantsStyle.FONT_BIG_PLAIN);
		statusLabel.setOpaque(true);
		// Green background with near-white text; setOpaque(true) above is needed, otherwise a
		// JLabel does not paint its background.
		statusLabel.setBackground(new Color(42, 153, 63));
		statusLabel.setForeground(new Color(255, 245, 240));
	}

	/**
	 * Shows SplashScreen
	 */
	public void show() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Dimension splashSize = logoLabel.getPreferredSize();

		window.getContentPane().setLayout(new BorderLayout());
		window.getContentPane().add(logoLabel, BorderLayout.CENTER);
		window.getContentPane().add(statusLabel, BorderLayout.SOUTH);
		// pack sizes the window to the logo plus the status line, so the window ends up taller
		// than the logo alone.
		window.pack();
		// Centering uses the logo's size, not the packed window's: with a 1080-pixel-high screen
		// and a 400-pixel logo, the top edge lands at 340, and the status line extends below the
		// exact center.
		window.setLocation(screenSize.width / 2 - splashSize.width / 2, screenSize.height / 2 - splashSize.height / 2);
		window.toFront();
		window.setVisible(true);
		window.repaint();
		window.validate();
	}

	/**
	 * Returns window of SplashScreen
	 * @return splashscreen window
	 */
	public JWindow getWindow() {
		return window;
	}

}
