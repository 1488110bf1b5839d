/*
 * Dialog whose window icons come from CStudioMain; it uses the company set by default.
 */
package com.zenrano.xstudio.gui;

import javax.swing.JDialog;

public class IconDialog extends JDialog {

	public IconDialog() {
		this(true);
	}

	public IconDialog(boolean useCompanyLogo) {
		super();
		setIconImages(CStudioMain.getCompanyIcons(useCompanyLogo));
	}
}
