/*
 * Base for tree containers: it stores the main frame, and getTreeFactory returns the treeFactory
 * field, which stays null unless a subclass assigns it or overrides the getter.
 */
package com.zenrano.xstudio.gui;

import acme.ObjectTreeManager;

public class TreeContainerBase {

   protected ObjectTreeManager  treeFactory;          // the tree factory
   final MainFrame mainFrame;

   public TreeContainerBase ( MainFrame inMainFrame ) {
      mainFrame = inMainFrame;

   }

   /**
    * Returns the treeFactory.
    *
    * @return ObjectTreeManager
    */
   public ObjectTreeManager  getTreeFactory() {
      return treeFactory;
   }

}
