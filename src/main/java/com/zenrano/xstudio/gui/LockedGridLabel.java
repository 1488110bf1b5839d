/*
 * Shows a left-aligned label with a locked icon or an empty-grid icon. isLocked reports the flag
 * fixed at construction.
 */
package com.zenrano.xstudio.gui;

import acme.ImportTask;

import com.zenrano.xcommon.IConstantsResults;

import javax.swing.JLabel;

public class LockedGridLabel
    extends JLabel
	implements ImportTask,IConstantsResults
{

	private final boolean locked;

	/**
	 * Instantiate
	 */
	public LockedGridLabel(boolean locked){
		// gather
		this.locked=locked;
		// assemble
		if (locked){
			setIcon(ElementIconLoader.getPreloadedIcon("LOCKED_GRID"));
		}
		else {
			setIcon(ElementIconLoader.getPreloadedIcon("EMPTY_GRID"));
		}
		setHorizontalAlignment(LEFT);
	}

	public boolean isLocked() {
		return locked;
	}

}
