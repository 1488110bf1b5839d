package com.zenrano.xcommon.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and Excel workbooks (.xls).
 */
public class CExcelFilter extends FileFilter {

	public boolean accept(File f) {
		// Folders are accepted so the chooser can still open them.
		if (f.isDirectory()) {
			return true;
		}
		// The name is lowercased, so "BOOK.XLS" matches; ".xlsx" does not.
		return f.getName().toLowerCase().endsWith(".xls"); //$NON-NLS-1$
	}

	public String getDescription() {
		return "Excel files (*.xls)"; //$NON-NLS-1$
	}

}
