/*
 * Shows a ready or not-ready icon for a status code that is fixed at construction.
 */
package com.zenrano.xstudio.gui;

import acme.ImportTask;

import com.zenrano.xcommon.IConstantsResults;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ReadyStatusLabel extends JLabel implements ImportTask,
		IConstantsResults {

	private final short status;

	public ReadyStatusLabel(short pStatus) {
		super();
		status = pStatus;
		// Only status 1 counts as ready, which matches isReady; every other value, including 0 and
		// negatives, gets the not-ready icon.
		switch (status) {
		case 1:
			setIcon(ElementIconLoader
					.getPreloadedIcon("READY_FOR_MANUAL_RUN_GRID"));
			break;
		default:
			setIcon(ElementIconLoader
					.getPreloadedIcon("NOT_READY_FOR_MANUAL_RUN_GRID"));
			break;
		}
		this.setHorizontalAlignment(SwingConstants.LEFT);
	}

	public short getStatus() {
		return status;
	}

	public boolean isReady() {
		return (status == 1);
	}

}
