/*
 * Label whose icon shows a grid type code; the code is fixed at construction and read back through
 * getGridType.
 */
package com.zenrano.xstudio.gui;

import acme.ImportTask;

import com.zenrano.xcommon.IConstantsResults;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class GridTypeLabel extends JLabel  implements ImportTask, IConstantsResults {

	final private short gridType;

	public GridTypeLabel( short  iGridType) {
		super();
		gridType = iGridType;

		// Only codes 2, 3, 6 and 12 have their own preloaded icon; any other code, including 0,
		// shows EMPTY_GRID.
		switch (gridType) {
			case 2:
				setIcon(ElementIconLoader.getPreloadedIcon("CATEGORY_GRID"));
				break;

			case 3:
				setIcon(ElementIconLoader.getPreloadedIcon("OPENED_FOLDER_GRID"));
				break;

			case 6:
				setIcon(ElementIconLoader.getPreloadedIcon("TEST_GRID"));
				break;

			case 12:
				setIcon(ElementIconLoader.getPreloadedIcon("USER_GRID"));
				break;

			default:
				setIcon(ElementIconLoader.getPreloadedIcon("EMPTY_GRID"));
				break;
		}
		setHorizontalAlignment(SwingConstants.LEFT);
	}

	public short getGridType() {
		return gridType;
	}
}
