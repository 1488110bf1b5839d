/*
 * Builds a defect-picking panel for an exploratory session. The constructor reads the session's
 * current defect links as XML, builds a defect tree from the defect tree model, checks the nodes
 * of the already linked defects, and lays out the tree in one tab above a button bar. submit
 * stores the checked defect ids as links for the session id, refreshes the parent's defect panel,
 * sets reload flags and closes the chooser. cancel closes the chooser without storing anything.
 * The session id is taken once at construction, so submit links to the session the parent held
 * when the panel was built.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Panel for selecting the defects linked to the parent panel's item.
 */
@SuppressWarnings("unchecked")
public class DefectLinkPanel extends ResultsTabsPanel implements
		TreeSpecHost {
	
	/**
	 * The tree of defects
	 */
	protected DefectTreeFactory defectTree;
	
	/**
	 * The defect button panel
	 */
	private final ControlBar buttonPanel;
	
	/**
	 * whether or not we are showing only the selected nodes, by default false
	 */
	private boolean showingOnlySelectedNodes = false;

	/**
	 * the id taken from the parent panel
	 */
	private final int id;
	
	/**
	 * The parent panel
	 */
	private final CreateExploratorySessionPanel parent;
	
	/**
	 * Main constructor for DefectLinkPanel.
	 */
	public DefectLinkPanel(final CreateExploratorySessionPanel parent) {
		this.parent = parent;
		// Read only here; submit uses this value even if the parent's session id changes
		// afterwards.
		id = parent.getSessionId();
		// The reader returns XML listing the linked defects; the first child of the parsed
		// document is the node the "object" query below runs against.
		Node links = CXmlDocumentFactory.createXMLDoc(
				ServiceLocator.getReader().getExploratorySessionDefectsXml(0, "" + id)).getFirstChild();

		buttonPanel = new ControlBar(
				0L + 1L + 2L,
				this
			);
		
		// The tree manager is marked busy here and is not cleared anywhere in this constructor.
		ServiceLocator.getTreeManager().refresh(true);
		FilterableTreeNode bareTree = ObjectTreeManager.copyTree((short) 9, AppSettings.defectTreeModel);
		Hashtable documentCatId = new Hashtable();
		Hashtable documentCatNames = new Hashtable();
		// Fills the two empty tables with the category ids and names of the copied tree, which
		// buildTree needs next.
		ObjectTreeManager.indexTree(bareTree, documentCatId, documentCatNames);
		defectTree = new DefectTreeFactory(this);
		defectTree.buildTree((short) 1, bareTree, documentCatId, documentCatNames);
		
		Vector betterWaysToPerformTheRequest = new Vector();
		NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(links, "object");
		for (int i = 0; i < nodeList.getLength(); i++) {
			// An element without an id attribute makes getNamedItem return null, and a non-numeric
			// id makes Integer.parseInt throw NumberFormatException.
			String defectId = nodeList.item(i).getAttributes().getNamedItem("id").getNodeValue();
			String nodeKey = NodeInfo2.uniqueIdFor((short) 10, Integer.parseInt(defectId));
			FilterableTreeNode node = (FilterableTreeNode) defectTree.getNodeIndex().get(nodeKey);
			// Each id becomes a type-10 node key; ids with no node in this tree are skipped, so
			// they are never shown as checked.
			if (node != null) {
				betterWaysToPerformTheRequest.add(node);
			}
		}
		// All matched nodes get state 2 in one call, after every lookup is done.
		defectTree.setNodesSelectState(betterWaysToPerformTheRequest, (short) 2);
		defectTree.getTreeLayout().getRootNode().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, defectTree.getTreeLayout().getRootNode());
        // Expands only when fewer nodes were matched than the configured maximum: with a maximum
        // of 50, 12 linked defects expand the tree, while 50 do not.
        if (betterWaysToPerformTheRequest.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            defectTree.expandAll();
        }

		JTabbedPane pane = new JTabbedPane();
		pane.setFont(AppSettings.normalPlainFont);
		pane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		pane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		
		pane.addTab(AppSettings.localization.getTerm("label.Linked_defects"),
				null,
				defectTree.getPanel(),
				AppSettings.localization.getTerm(
						"tooltip.item._link_to", 
						"element.some_defects")
				);

		// core holds the whole view, with the tabs in the center and the ControlBar's buttons
		// along the bottom.
		this.core = new JPanel(new BorderLayout());
		this.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.core.add(pane, BorderLayout.CENTER);
		this.core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
	}
	 
	/**
	 * Cancel event handler: closes the panel.
	 */
	@Override
	public void cancel() {
		CTraceUtils.trace(
				(short) 3, 
				AppSettings.traceLevel, 
				true, 
				"[panel dfct ch ]  ", 
				"cancel pressed"
		);
        // Closes the chooser without writing links, so the checked state is discarded.
        PanelNavigator.disposeDefectChooser();
	}
	
	/**
	 * Submit event handler: stores the selected defects as links.
	 */
	@Override
	public void submit() {
		CTraceUtils.trace(
				(short) 3, 
				AppSettings.traceLevel, 
				true, 
				"[panel dfct ch ]  ", 
				"submit pressed"
		);

		// Passes the full set of checked defect ids, not only the changes made since the panel
		// opened.
		Vector items = defectTree.getCheckedIdsOfType((short) 10);
		Vector sessions = new Vector();
		sessions.add(id);
		// A result of -1 shows the restart prompt and returns before the parent refresh and
		// dispose, so the chooser stays open.
		if (ServiceLocator.getInserter().linkDefectsToExploratorySession(0, items, sessions) == -1) {
			ErrorHandler2.promptRestartOnSqlError();
			return;
		}

		// Refreshes the parent so its defect list shows the new links before the chooser closes.
		parent.refreshDefectsPanel();
		
		// Runs only after a successful link: sets both load-state flags and queues view threads
		// for types 8 and 9.
		AppSettings.loadStateFD = 1;
		AppSettings.loadStateFE = 1;
		Vector types = new Vector();
		types.add((short) 8);
		types.add((short) 9);
		AppSettings.viewSettings.addThreads(types);
        
        PanelNavigator.disposeDefectChooser();
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return defectTree;
	}

	@Override
	public void setSelectedColumns(Vector selectedColumns) {}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return showingOnlySelectedNodes;
	}

	/**
	 * Returns the buttonPanel.
	 * @return ControlBar the ControlBar object 
	 */
	public ControlBar getButtonPanel() {
		return buttonPanel;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
		CTraceUtils.trace(
				(short) 3, 
				AppSettings.traceLevel, 
				true, 
				"[panel crt camp]  ", 
				"setting showing only selected nodes..."
		);
		// Only stores the flag that getShowingOnlySelectedNodes returns; no tree filtering happens
		// here.
		this.showingOnlySelectedNodes = showingOnlySelectedNodes;
	}

}
