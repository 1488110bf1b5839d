/*
 * Builds a column tree view of the specification data for the main frame. The constructor creates
 * a ColumnTreeFactory with this object as its host. Unless it is used for a custom report, it
 * cancels type-5 view threads and reloads the tree through the tree manager. It then copies the
 * model held in AppSettings.specificationTreeModel, indexes the copy and builds the tree from it.
 * When the ZENRANO_ALM plugin is registered, configuration flags hide columns 2 to 4. The
 * selection-related host callbacks do nothing, and getTreeFactory returns this factory instead of
 * the base class field.
 */
package com.zenrano.xstudio.gui;

import acme.FilterableTreeNode;
import acme.ImportTask;
import acme.ObjectTreeManager;
import acme.AppSettings;
import acme.ColumnTreeFactory;
import acme.ServiceLocator;
import acme.TreeSpecHost;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class SpecTreeContainer extends TreeContainerBase implements ImportTask, TreeSpecHost {
   /**
    * Refers to the same frame that the base class stores.
    */
   final MainFrame mainFrame3;
   protected ColumnTreeFactory specTree;          // the ColumnTreeFactory
   
   //   ____                _                   _
   //  / ___|___  _ __  ___| |_ _ __ _   _  ___| |_ ___  _ __
   // | |   / _ \| '_ \/ __| __| '__| | | |/ __| __/ _ \| '__|
   // | |__| (_) | | | \__ \ |_| |  | |_| | (__| |_ (_) | |
   //  \____\___/|_| |_|___/\__|_|   \__,_|\___|\__\___/|_|
   
   public SpecTreeContainer(MainFrame mainFrame) {
      // Defaults to a normal, non-report tree, which reloads the specification tree first.
      this( mainFrame, false);
   }
   
   public SpecTreeContainer(MainFrame mainFrame, boolean fCustomReport) {
      super(mainFrame);
      this.mainFrame3 = mainFrame;

      CTraceUtils.trace(
         (short) 3, 
         AppSettings.traceLevel,
         true,
         "[mainframe     ]  ",
         "instanciating a CMainFrame_SpecTreeContainer...");
      
      /** spec tree */
      specTree = new ColumnTreeFactory(this);
      specTree.setActive( true );

      /**
       * Gets report configs
       */
      if( ! fCustomReport ) {
         // Pending work of type 5 is cancelled before the reload, so the load below reads the tree
         // afresh.
         AppSettings.viewSettings.cancelThreads( (short) 5);
         (ServiceLocator.getTreeManager ()).loadSpecTree ();
      }
      
      // Works on a copy of the campaign model, so changes to this tree do not touch
      // AppSettings.specificationTreeModel. The indexes are filled before loadTree needs them.
      FilterableTreeNode localFilterableTreeNode2 = ObjectTreeManager.copyTree((short) 5, AppSettings.specificationTreeModel);
      // indexTree fills these two tables from the copied tree, and buildTree receives them
      // together with that copy.
      Hashtable folderToNodeHashtable = new Hashtable();
      Hashtable nodeToIndexHashtable = new Hashtable();
      ObjectTreeManager.indexTree(localFilterableTreeNode2, folderToNodeHashtable, nodeToIndexHashtable);
      // The copy was made with tree type 5, but the tree is built with type 6.
      specTree.buildTree((short) 6, localFilterableTreeNode2,
                                        folderToNodeHashtable, nodeToIndexHashtable);

      // Column hiding is applied only when the ZENRANO_ALM plugin is present. Without it, columns 2
      // to 4 stay visible.
      if (AppSettings.pluginVersions.get ("ZENRANO_ALM") != null) {
          if (! AppSettings.applicationConfigBackup.coverageInSpecificationTreeEnabled ) {
              specTree.hideColumn(2);
          }
          if (! AppSettings.applicationConfigBackup.coverageNumbersInSpecificationTreeEnabled) {
              specTree.hideColumn(3);
          }
          if (! AppSettings.applicationConfigBackup.specificationNumbersInSpecificationTreeEnabled) {
              specTree.hideColumn(4);
          }
      }

   }
   
   
   @Override
   public ObjectTreeManager  getTreeFactory () {
      // Overrides the base getter, whose treeFactory field this class never sets.
      return specTree;
   }
   
   @Override
   public void setSelectedColumns(Vector selectedRows) {
   }
   
   
   @Override
   public boolean getShowingOnlySelectedNodes() {
      return false;
   }
   
   
   public FilterableTreeNode getSelectedNode() {
      // Returns null when nothing is selected, which is how JTree reports no selection.
      return ((FilterableTreeNode) specTree.getTreeView ().getTree ().getLastSelectedPathComponent ());
   }
   
   
   /*
    *  (non-Javadoc)
    * @see acme.TreeSpecHost#setShowingOnlySelectedNodes(boolean)
    */
   @Override
   public void setShowingOnlySelectedNodes(boolean state) {
   }
}
