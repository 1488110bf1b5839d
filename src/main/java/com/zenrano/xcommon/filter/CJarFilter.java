package com.zenrano.xcommon.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * Keeps only the jar files (.jar) of a folder listing; sub-folders are left out.
 */
public class CJarFilter implements FileFilter {

	public boolean accept(File f) {
		// isFile leaves out a folder even when its name ends in ".jar".
		return f.isFile() && f.getName().toLowerCase().endsWith(".jar"); //$NON-NLS-1$
	}

}
