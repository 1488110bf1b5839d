package com.zenrano.xcommon.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and CSV files (.csv).
 */
public class CCsvFilter extends FileFilter {

	public boolean accept(File f) {
		// Folders are accepted so the chooser can still open them.
		if (f.isDirectory()) {
			return true;
		}
		// The name is lowercased, so "DATA.CSV" also matches.
		return f.getName().toLowerCase().endsWith(".csv"); //$NON-NLS-1$
	}

	public String getDescription() {
		return "CSV files (*.csv)"; //$NON-NLS-1$
	}

}
