/*
 * Shows a session's object tree: the session comes from the node's user object, a HeaderBar label
 * sits on top, and an AssetDetailPanel built from the reader's tree for the session id and
 * objectType fills the center.
 */
package acme;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class ObjectTreePanel extends ResultsTabsPanel {

	private final AssetElement session;
	private AssetDetailPanel tree;
	private final int objectType;

	public ObjectTreePanel(FilterableTreeNode sessionNode, int objectType) {

		super(sessionNode);

		this.objectType = objectType;

		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		session = (AssetElement) sessionNode.getUserObject();

		panelHeaderbar = new HeaderBar(session);
		tree = loadTree();

		core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
		core.add(tree.getMainPanel(), BorderLayout.CENTER);
	}

	/**
	 * Fetches the tree and assigns the field itself as well as returning it.
	 */
	private AssetDetailPanel loadTree() {
		Node sessionTree = ServiceLocator.getReader().getObjectTree("" + session.getId(), "" + objectType, AppSettings.localization);
		tree = new AssetDetailPanel(this, null, sessionTree, false);
		return tree;
	}

}
