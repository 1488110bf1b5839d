/*
 * Runnable that puts the builder's tree panel back as the split pane's left component, then
 * selects the node at path.
 */
package com.zenrano.xlauncher.tree_step_manual;

import acme.ObjectTreeManager;
import acme.ThreadSafeTreeUtils;

class CGuiBuilder$1MyThread
  implements Runnable
{
  ObjectTreeManager tree;
  String path;
  final CGuiBuilder builder;
  
  public CGuiBuilder$1MyThread(CGuiBuilder builder, ObjectTreeManager tree, String path)
  {
    this.builder = builder;
    this.tree = tree;
    this.path = path;
  }
  
  public void run()
  {
    // Saved and reapplied after the swap so the divider stays put; a null path skips selection.
    int divLocation = this.builder.splitPane.getDividerLocation();
    this.builder.splitPane.setLeftComponent(this.builder.treePanel.getCore());
    this.builder.splitPane.setDividerLocation(divLocation);
    if (this.path != null) {
      ThreadSafeTreeUtils.selectTreeNode(this.tree, this.path, false);
    }
  }
}
