package com.zenrano.xcommon.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and XML files (.xml).
 */
public class CXmlFilter extends FileFilter {

	/**
	 * Folders always pass, so the chooser can still browse into them.
	 */
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		// Case is ignored, so "A.XML" matches too.
		return f.getName().toLowerCase().endsWith(".xml"); //$NON-NLS-1$
	}

	public String getDescription() {
		return "XML files (*.xml)"; //$NON-NLS-1$
	}

}
