/*
 * Keeps a float divider size and hands it, together with this UI, to a CSplitPaneDivider created
 * as the default divider.
 */
package com.zenrano.xcommon.ui;

import javax.swing.plaf.basic.BasicSplitPaneUI;

public class CSplitPaneUI extends BasicSplitPaneUI {

	private float dividerSize = 1;
	
	public CSplitPaneUI(float dividerSize){
		super();
		this.dividerSize = dividerSize;
	}
	
	@Override
	public CSplitPaneDivider createDefaultDivider() {
		return new CSplitPaneDivider(dividerSize,this);
	}
	
}
