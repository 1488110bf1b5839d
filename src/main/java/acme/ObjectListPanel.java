/*
 * Builds a read-only tree view of one tree type and marks the nodes named in the checked and
 * preselected XML lists. The constructor picks a factory by tree type and builds it read-only from
 * the reference root, using the exposed and collapsed node tables. Each listed object id is looked
 * up in the factory's node index, and the nodes found get their select state set. If any node was
 * marked, the first selected one drives the selected-nodes filter and the tree may be expanded.
 * The factory's panel then fills the core panel.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This class is used to display a read-only tree of objects of a given tree
 * type, with its checked and preselected nodes.
 */

public class ObjectListPanel extends TreeViewPanel2 implements TreeSpecHost {
	/* List constructor */
	public ObjectListPanel(ResultsTabsPanel ee, short treeType, String rootNodeTitle, FilterableTreeNode refRoot,
			Hashtable exposedNodes, Hashtable collapsedBranches, Node checkedNodes, Node preselectedNodes,
			boolean aDownwardsOnly) {
		super(ee, treeType, rootNodeTitle, refRoot, exposedNodes, collapsedBranches, checkedNodes);

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp          ]  ",
				"disp panel list constructed");

		// Each tree type from 1 to 12 has its own factory class and build call, each with its own
		// type argument. Any other value creates no factory here.
		switch (treeType) {
		case 1:

			treeFactory = new UserTreeFact(this);
			treeFactory.setReadOnly(true);
			((UserTreeFact) treeFactory).build((short) 2, refRoot, exposedNodes,
					collapsedBranches);

			break;

		case 2:

			treeFactory = new SutTreePanel(this);
			treeFactory.setReadOnly(true);
			((SutTreePanel) treeFactory).build((short) 2, refRoot, exposedNodes, collapsedBranches);

			break;

		case 3:

			treeFactory = new AgentTreeFactory(this);
			treeFactory.setReadOnly(true);
			((AgentTreeFactory) treeFactory).buildTree((short) 3, refRoot, exposedNodes,
					collapsedBranches);

			break;

		case 4:

			treeFactory = new RequirementTreeFactory(this);
			treeFactory.setReadOnly(true);
			((RequirementTreeFactory) treeFactory).build((short) 4, refRoot, exposedNodes,
					collapsedBranches);

			break;

		case 5:

			treeFactory = new ColumnTreeFactory(this);
			treeFactory.setReadOnly(true);
			((ColumnTreeFactory) treeFactory).buildTree((short) 4, refRoot, exposedNodes,
					collapsedBranches);

			break;

		case 6:

			treeFactory = new ProjectTreeFactory(this);
			treeFactory.setReadOnly(true);
			((ProjectTreeFactory) treeFactory).buildTree((short) 2, refRoot, exposedNodes,
					collapsedBranches);

			break;

		case 7:

			treeFactory = new TreeFactoryImpl2(this);
			treeFactory.setReadOnly(true);
			((TreeFactoryImpl2) treeFactory).buildTree((short) 11, (short) -1,
					(short) -1, refRoot, exposedNodes, collapsedBranches);

			break;

		case 8:

			treeFactory = new CampTreeFactory(this);
			treeFactory.setReadOnly(true);
			((CampTreeFactory) treeFactory).build((short) 7, refRoot, exposedNodes, collapsedBranches);

			break;

		case 9:

			treeFactory = new DefectTreeFactory(this);
			treeFactory.setReadOnly(true);
			((DefectTreeFactory) treeFactory).buildTree((short) 2, refRoot, exposedNodes,
					collapsedBranches);

			break;

		case 10:

			treeFactory = new DocumentFolderMover(this);
			treeFactory.setReadOnly(true);
			((DocumentFolderMover) treeFactory).buildTree((short) 2, refRoot, exposedNodes,
					collapsedBranches);

			break;

		case 11:

			treeFactory = new TreeTableFactory(this);
			treeFactory.setReadOnly(true);
			((TreeTableFactory) treeFactory).build((short) 2, refRoot, exposedNodes,
					collapsedBranches);

			break;

		case 12:

			treeFactory = new TreePanelFactory(this);
			treeFactory.setReadOnly(true);
			((TreePanelFactory) treeFactory).init((short) 2, refRoot, exposedNodes,
					collapsedBranches);

			break;

		default:
			break;
		}

		// In downwards-only mode the whole tree is expanded before any nodes are marked.
		if (aDownwardsOnly) {
			treeFactory.expandAll();
		}

		NodeList pList = null;
		boolean isAnySelected = false;

		// Each object element's id attribute becomes a unique id of node type 3 and is looked up;
		// ids missing from the index are skipped. For example, id 42 is marked only if the index
		// holds uniqueIdFor(3, 42). An id that is not an integer throws NumberFormatException.
		if (checkedNodes != null) {
			Vector v = new Vector();
			/* fasten it with predefined items */
			pList = CXmlDocumentFactory.getNodeObjListFromXPath(checkedNodes, "object");

			for (int i = 0; i < pList.getLength(); ++i) {
				String uniqueId = NodeInfo2.uniqueIdFor((short) 3, Integer
						.parseInt(pList.item(i).getAttributes().getNamedItem("id").getNodeValue()));

				FilterableTreeNode treeNode = (FilterableTreeNode) treeFactory.getNodeIndex().get(uniqueId);

				if (treeNode != null) {
					v.add(treeNode);
					isAnySelected = true;
				}
			}

			// State 2 is applied to every node found, and also when none were found.
			treeFactory.setNodesSelectState(v, (short) 2);
		}

		// Preselection applies only to tree types 1 and 2, using node type 13, and to type 7,
		// using node type 2. Other types ignore preselectedNodes.
		if (preselectedNodes != null) {
			switch (treeType) {
			case 1:
			case 2: {
				Vector v = new Vector();

				NodeList preselectedList = CXmlDocumentFactory.getNodeObjListFromXPath(preselectedNodes, "object");

				for (int i = 0; i < preselectedList.getLength(); ++i) {
					String uniqueId = NodeInfo2.uniqueIdFor((short) 13, Integer
							.parseInt(preselectedList.item(i).getAttributes().getNamedItem("id").getNodeValue()));

					FilterableTreeNode treeNode = (FilterableTreeNode) treeFactory.getNodeIndex().get(uniqueId);

					if (treeNode != null) {
						v.add(treeNode);
						isAnySelected = true;
					}
				}

				// Unlike the checked list, this call passes a third argument, false.
				treeFactory.setNodesSelectState(v, (short) 2, false);
			}
				break;

			case 7: {
				Vector v = new Vector();

				NodeList preselectedList = CXmlDocumentFactory.getNodeObjListFromXPath(preselectedNodes, "object");

				for (int i = 0; i < preselectedList.getLength(); ++i) {
					String uniqueId = NodeInfo2.uniqueIdFor((short) 2, Integer
							.parseInt(preselectedList.item(i).getAttributes().getNamedItem("id").getNodeValue()));

					FilterableTreeNode treeNode = (FilterableTreeNode) treeFactory.getNodeIndex().get(uniqueId);

					if (treeNode != null) {
						v.add(treeNode);
						isAnySelected = true;
					}
				}

				treeFactory.setNodesSelectState(v, (short) 2, false);
			}
				break;
			}
		}

		// If the layout has a first selected node, it is marked and the filter is toggled on it.
		// Otherwise a flag is set so the filter applies once loading ends.
		if (isAnySelected) {
			if (treeFactory.getTreeLayout().getFirstSelected() != null) {
				treeFactory.getTreeLayout().getFirstSelected().setSelected(true);
				PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getFirstSelected());
			} else // No selected so set flag for initial node selected after load
			{
				PanelNavigator.applySelectedNodesFilter(this, true);
			}

			// The tree is expanded from the root when no checked list was given, or when that list
			// has fewer entries than the configured maximum. With a maximum of 50, 49 listed
			// objects expand and 50 do not; the count includes ids not found in the index.
			if (pList == null || pList.getLength() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
				treeFactory.expandAllFromRoot();
			}
		} else {
			// When nothing is marked, only the root is expanded, and only in downwards-only mode
			// with fewer exposed nodes than that maximum.
			if ((exposedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
					&& (aDownwardsOnly)) {
				treeFactory.expandNode(treeFactory.getRootNode());
			}
		}

		core = new JPanel(new BorderLayout());
		core.setBorder(AppSettings.cellBorder);
		core.add(treeFactory.getPanel(), BorderLayout.CENTER);
	}
}
