/*
 * Builds a UserTreeFact over the given root and selection maps for the owning panel, then exposes
 * its panel and tree factory through TreeSpecHost.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * TreeSpecHost that wraps a UserTreeFact for the LDAP user register panel. Column selection and the
 * selected-only filter are fixed off.
 */
class TreeViewWrapper3 implements TreeSpecHost {
	final LdapUserRegisterPanel owner;
	private final UserTreeFact tv;

	public TreeViewWrapper3(LdapUserRegisterPanel owner, FilterableTreeNode root, Hashtable selectedMap, Hashtable checkableMap) {
		this.owner = owner;
		// The tree gets this wrapper as its host before build runs.
		this.tv = new UserTreeFact(this);

        Vector selectableColNumbers = new Vector();
        selectableColNumbers.add(Short.valueOf((short) 33));

        this.tv.build((short) 4, root, selectedMap, checkableMap);

        // Auto-expands only when the selected count is strictly below the configured maximum; for
        // example, a maximum of 50 expands with 49 selected but not with 50.
        if (selectedMap.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) this.tv.expandAll();
    }

	public JPanel getPanel()               { return this.tv.getPanel(); }

	@Override
    public ObjectTreeManager getTreeFactory()    { return this.tv; }

	@Override
    public void setSelectedColumns(Vector selectedColumns) { }
	@Override
    public boolean getShowingOnlySelectedNodes() { return false; }
	@Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) { }
}
