/*
 * Centred grid label whose icon is chosen once, at construction, by a single flag.
 */
package com.zenrano.xstudio.gui;

import acme.BugTrackerConnector;

import com.zenrano.xcommon.IConstantsResults;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class GridIconLabel extends JLabel implements BugTrackerConnector, IConstantsResults {

	private final boolean dynamic;

	public GridIconLabel(boolean dynamic) {
		this.dynamic = dynamic;

		// true gives DYNAMIC_GRID, false gives EMPTY_GRID. No text is set, so the icon alone
		// carries the meaning.
		if (dynamic) {
			setIcon(ElementIconLoader.getPreloadedIcon("DYNAMIC_GRID"));
		} else {
			setIcon(ElementIconLoader.getPreloadedIcon("EMPTY_GRID"));
		}

		setHorizontalAlignment(SwingConstants.CENTER);
	}

}
