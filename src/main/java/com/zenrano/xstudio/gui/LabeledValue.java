/*
 * Pairs a text label with an integer value and keeps a reference to the main frame.
 */
package com.zenrano.xstudio.gui;

public class LabeledValue {

	String label = "";
	int value = 0;
	final MainFrame owner;

	public LabeledValue(MainFrame mainFrame, String label, int value) {
		owner = mainFrame;
		this.label = label;
		this.value = value;
	}
}
