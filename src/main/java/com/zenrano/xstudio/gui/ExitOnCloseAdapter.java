/*
 * Closing the window exits the application, passing true for both exitApplication flags.
 */
package com.zenrano.xstudio.gui;

import acme.PanelNavigator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseAdapter extends WindowAdapter {
	
	@Override
	public void windowClosing(WindowEvent paramWindowEvent) {
		PanelNavigator.exitApplication(true, true);
	}
}
