/*
 * Window listener that, on a close request, logs a line to standard error and flags the launcher
 * as ready to be finalized.
 */
package com.zenrano.xlauncher.tabular_step_manual;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CGuiBuilder$CGuiBuilderExitAdapter extends WindowAdapter {

	final CGuiBuilder builder;
	private final CLauncherImpl launcher;
	
	public CGuiBuilder$CGuiBuilderExitAdapter(CGuiBuilder builder, CLauncherImpl launcher) {
		this.builder = builder;

		this.launcher = launcher;
	}
	
	@Override
	public void windowClosing(WindowEvent arg0) {
		System.err.println("redirecting dialog close event to submit()...");
		// Only the flag is set here; this handler neither hides nor disposes the window.
		this.launcher.setReadyToBeFinalized(true);
	}
}
