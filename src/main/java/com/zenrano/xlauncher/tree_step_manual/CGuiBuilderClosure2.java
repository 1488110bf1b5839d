/*
 * Runnable that wraps the builder's testPanel in a new scroll pane and installs it as the split
 * pane's right component.
 */
package com.zenrano.xlauncher.tree_step_manual;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CScrollPane;

import javax.swing.BorderFactory;

class CGuiBuilderClosure2
  implements Runnable
{
  final CGuiBuilder builder;
  
  CGuiBuilderClosure2(CGuiBuilder builder)
  {
    this.builder = builder;
  }
  
  public void run()
  {
    // Read before the swap and reapplied after it so the divider keeps its place.
    int divLocation = this.builder.splitPane.getDividerLocation();
    CScrollPane scrollzezo = new CScrollPane(1.0F, this.builder.testPanel);
    scrollzezo.getVerticalScrollBar().setUnitIncrement(16);
    // Empty margin of 8 top, 2 left, 6 bottom and 6 right around a line border.
    scrollzezo.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(8, 2, 6, 6), BorderFactory.createLineBorder(IConstantsStyle.COLOR_BORDER_CONTAINER)));
    scrollzezo.getVerticalScrollBar().setValue(scrollzezo.getVerticalScrollBar().getMinimum());
    this.builder.splitPane.setRightComponent(scrollzezo);
    this.builder.splitPane.setDividerLocation(divLocation);
    this.builder.splitPane.revalidate();
  }
}
