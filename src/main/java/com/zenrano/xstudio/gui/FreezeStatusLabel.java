/*
 * Shows a left-aligned label whose icon is chosen once from a status code. Code 1 and code 2 each
 * pick their own preloaded icon.
 */
package com.zenrano.xstudio.gui;

import acme.ImportTask;

import com.zenrano.xcommon.IConstantsResults;

import javax.swing.JLabel;

public class FreezeStatusLabel
    extends JLabel
	implements ImportTask,IConstantsResults
{

	private final short status;

	/**
	 * Instantiate
	 */
	public FreezeStatusLabel(short status){
		// gather
		this.status=status;
		// assemble
		switch (status) {
			case 1:
				setIcon(ElementIconLoader.getPreloadedIcon("FREEZE_STATUS_FROZEN_GRID"));			
				break;
			case 2:
				setIcon(ElementIconLoader.getPreloadedIcon("FREEZE_STATUS_SIGNED_GRID"));
				break;
			// Any other code, for example 0 or -1, falls back to the normal icon.
			default:
				setIcon(ElementIconLoader.getPreloadedIcon("FREEZE_STATUS_NORMAL_GRID"));
				break;
		}
		setHorizontalAlignment(LEFT);
	}

}
