package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Panel displaying a list of elements as a tree.
 */
public class DisplayPanelList2 
      extends BasePanel
      implements TreeSpecHost
{
   // panel to handle buttons
   private ControlBar buttons;
   
   // display  tree
   protected DefectTreeFactory treeFactory;
   
   /**
    * Constructor with tree list, title, parent and translation table as main parameters.
    */
   public DisplayPanelList2(ResultsTabsPanel parent, String title, 
      FilterableTreeNode tn, 
      Hashtable translationTable, Hashtable lookUpTable)
   {
      // The parent constructor runs first, so tracing and tree building happen only after it
      // returns.
      super(parent);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp spec test]  ", "disp panel list constructed");
      
      // create the display list
      this.treeFactory = new DefectTreeFactory(this); 
               
      DefectTreeFactory dtf = this.treeFactory;
      dtf.buildTree((short) 6, tn, translationTable, lookUpTable);
   
      // Auto-expansion happens only when the table has fewer entries than the configured maximum;
      // larger lists stay collapsed.
      if (translationTable.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
      {
         this.treeFactory.expandAll();
      }
       
      // build the panel
      this.panel = new JPanel(new BorderLayout());
      this.panel.setBorder(AppSettings.cellBorder);
      this.panel.add(this.treeFactory.getPanel(), BorderLayout.CENTER);
   }
   
   //
   // getters and setters
   //
   @Override
   public boolean getShowingOnlySelectedNodes()
   {
      // Always false; the setter only traces and never changes this state.
      return false;
   }
   
   @Override
   public ObjectTreeManager getTreeFactory()
   {
      return this.treeFactory;
   }
   
   @Override
   public void setSelectedColumns(Vector selectedColumnVector)
   {
      // parameters has no effect on this kind of data presentation
   }
   
   @Override
   public ControlBar getActionPanel()
   {
      // buttons is never assigned in this class, so this returns null.
      return this.buttons;
   }
   
   @Override
   public void setShowingOnlySelectedNodes(boolean onlySelectedNodesAreShown)
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp spec test]  ",
            "setting showing only selected nodes to " + onlySelectedNodesAreShown + "...");
   }
}
