package com.zenrano.xstudio.gui;

/**
 * One progress step of the main window's loading (TreeLoadWorker): the message and the percentage
 * shown in the main frame's progress bar.
 */
class EntryInfo {

	/**
	 * The frame whose progress bar shows this step.
	 */
	final MainFrame owner;
	final String name;
	final int index;

	EntryInfo(MainFrame owner, String name, int index) {
		this.owner = owner;
		this.name = name;
		this.index = index;
	}
}
