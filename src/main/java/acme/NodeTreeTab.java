/*
 * Wraps a RightsTreeBuilder for a UserCreatePanel. The tree is built from the given DOM node when
 * the tab is constructed, and buildPanel returns the builder's panel. Of the TreeSpecHost
 * callbacks, the setters do nothing and getShowingOnlySelectedNodes always answers false.
 */
package acme;

import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class NodeTreeTab implements TreeSpecHost
{
   private final RightsTreeBuilder treeFactory;            // handles tree capabilities
   final UserCreatePanel NewUserTab;

   public NodeTreeTab(UserCreatePanel parent, Node e)
   {
      NewUserTab = parent;
      treeFactory = new RightsTreeBuilder(this); // our host is this tab
      treeFactory.buildTree((short)0, e);
   }
   
   public JPanel buildPanel()
   {
      return treeFactory.getPanel();
   }
   
   // impl'n of TreeSpecHost interface ***********************************
   
   @Override
   public ObjectTreeManager getTreeFactory()         { return treeFactory; }
   @Override
   public void setSelectedColumns(Vector cols) {}
   @Override
   public boolean getShowingOnlySelectedNodes() { return false; }
   @Override
   public void setShowingOnlySelectedNodes(boolean bShowingOnlySelected) {}
   
}
