/*
 * Wraps a user tree for the campaign-session copy panel and pre-selects the users listed under the
 * given selections node. The constructor builds the tree with root type 3 and resolves each user
 * id through the node index. It marks the matches selected, turns on the show-selected filter
 * toggle, and expands the whole tree when few nodes are selected. It keeps no showing-only flag:
 * the getter always returns false and the setter ignores its argument.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


class UserSelectionPanel2 implements TreeSpecHost {

	final CopyCampaignSessionPanel owner;
	
	private final UserTreeFact treeFactory;
	
	public UserSelectionPanel2(CopyCampaignSessionPanel parent, FilterableTreeNode rootNode, Hashtable nodeIndex, Hashtable searchIndex, Node selections) {
		
		owner = parent;

		treeFactory = new UserTreeFact(this);

		treeFactory.build((short) 3, rootNode, nodeIndex, searchIndex);
		
		Vector<FilterableTreeNode> nodeSelections = new Vector<FilterableTreeNode>();
		// With null selections, no node is marked. The empty vector still triggers expansion
		// whenever the configured maximum is above zero.
		if (selections != null) {
			
			NodeList users = CXmlDocumentFactory.getNodeObjListFromXPath(selections, "user");

			for (int i = 0; i < users.getLength(); i++) {
				
				// A missing or non-numeric id attribute throws here. Ids with no node in the index
				// are skipped.
				String matchUniquekey = NodeInfo2.uniqueIdFor((short) 12, Integer.parseInt(users.item(i).getAttributes().getNamedItem("id").getNodeValue()));
				FilterableTreeNode matchTree = (FilterableTreeNode) treeFactory.getNodeIndex().get(matchUniquekey);
				if (matchTree != null) {
					
					nodeSelections.add(matchTree); 
				}			
			}
			treeFactory.setNodesSelectState(nodeSelections, (short) 2);
		}
		

		treeFactory.getTreeLayout().getDefaultToggle().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getDefaultToggle());
		
		if (nodeSelections.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
			treeFactory.expandAllFromRoot();
		}
	}
	
	public JPanel getPanel() { return treeFactory.getPanel(); } 

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeFactory;
	}

	@Override
	public void setSelectedColumns(Vector vector) {
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showed) {}
}
