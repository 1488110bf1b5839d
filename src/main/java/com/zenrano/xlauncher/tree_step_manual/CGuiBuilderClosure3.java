/*
 * Performs the same right-side swap as for the builder's test panel, but wraps the launcher's
 * testcasePanel, with the scroll pane set to scroll 16 per unit step and to start at the top.
 */
package com.zenrano.xlauncher.tree_step_manual;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CScrollPane;

import javax.swing.BorderFactory;

class CGuiBuilderClosure3
  implements Runnable
{
  final CGuiBuilder builder;
  
  CGuiBuilderClosure3(CGuiBuilder builder)
  {
    this.builder = builder;
  }
  
  public void run()
  {
    // Saved so it can be restored after setRightComponent; revalidate then lays the pane out
    // again.
    int divLocation = this.builder.splitPane.getDividerLocation();
    CScrollPane scrollzezo = new CScrollPane(1.0F, this.builder.launcher.testcasePanel);
    scrollzezo.getVerticalScrollBar().setUnitIncrement(16);
    scrollzezo.getVerticalScrollBar().setValue(scrollzezo.getVerticalScrollBar().getMinimum());
    scrollzezo.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(8, 2, 6, 6), BorderFactory.createLineBorder(IConstantsStyle.COLOR_BORDER_CONTAINER)));
    this.builder.splitPane.setRightComponent(scrollzezo);
    this.builder.splitPane.setDividerLocation(divLocation);
    this.builder.splitPane.revalidate();
  }
}
