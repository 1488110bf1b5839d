/*
 * Wraps a TreeFactoryImpl2 tree view, built from a grab tree and status and value type tables, in
 * a bordered panel for one sub case. The shorter constructor passes -1 for row and column. The
 * full constructor builds the tree, stores row and column ids on it and calls finish before
 * placing its panel, so the view is complete when first shown. The owner host, position and a
 * show-only-selected flag are kept for callers.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

public class SubCasePanel extends BasePanel implements StepEditorView,ChangeListener {
   /**
    * Also returned by getTreeFactory as an ObjectTreeManager.
    */
   protected TreeFactoryImpl2 treeView;
   private boolean showingOnlySelectedNodes = false;
   private final TreeSpecHost owner;
   private final int position;

   /**
    * construction with no row and no column
    */
   public SubCasePanel(FilterableTreeNode grabTree,Hashtable statusTypes,Hashtable
         valueTypes, Node insNode, short insNodeType, TreeSpecHost host, int position) {
      this(grabTree,statusTypes,valueTypes,insNode,insNodeType,host,-1,-1,position);
   }//SubCasePanel(...)

   /**
    * construction for the given row and column
    */
   public SubCasePanel(FilterableTreeNode grabTree,Hashtable statusTypes,Hashtable
         valueTypes,Node insNode,short insNodeType,TreeSpecHost host,int row,int col,int position) {
      // panel is inherited; the superclass receives null.
      super(null);
      owner = host;
      this.position = position;
      CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[disp sub cases]  ","disp panel list constructed");
      treeView = new TreeFactoryImpl2(this);
      treeView.setExpanded(true);
      treeView.buildTree(
       insNodeType,
       (short)-1,
       (short)-1,
       grabTree,statusTypes,valueTypes);
      treeView.setRowId(row);
      treeView.setColumnId(col);
      treeView.finish();
      // panel holding the tree view
      panel = new JPanel(new BorderLayout());
      // A 1-pixel top line in the container border color, with 6 pixels of space below it,
      // separates the tree from what sits above.
      panel.setBorder(
         BorderFactory.createCompoundBorder(
           BorderFactory.createMatteBorder(1,0,0,0,IConstantsStyle.COLOR_BORDER_CONTAINER),
           BorderFactory.createEmptyBorder(6,0,0,0)));
      panel.add(treeView.getPanel(),BorderLayout.CENTER);
   }//SubCasePanel(...)

   public boolean getShowingOnlySelectedNodes() {
      return showingOnlySelectedNodes;
   }//getShowingOnlySelectedNodes()

   public ObjectTreeManager getTreeFactory() {
      return treeView;
   }//getTreeFactory()

   public void setSelectedColumns(Vector cols) { } // does nothing here.

   public int getPosition() {
      return position;
   }//getPosition()

   /**
    * Only stores the flag, traced at level 3; the tree is not rebuilt here.
    */
   public void setShowingOnlySelectedNodes(boolean onlySelected) {
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[disp sub cases]  ","setting showing only selected nodes to "+onlySelected+"...");
      showingOnlySelectedNodes = onlySelected;
   }//setShowingOnlySelectedNodes(boolean)

   public TreeSpecHost getOwner() {
      return owner;
   }//getOwner()

   /**
    * The event source must be a JTabbedPane; its selected index, -1 when no tab is selected, is
    * stored in AppSettings.spareIndexBH.
    */
   public void stateChanged(ChangeEvent e) {
      AppSettings.spareIndexBH = ((JTabbedPane)e.getSource()).getSelectedIndex();
   }//stateChanged(ChangeEvent)

}//class SubCasePanel
