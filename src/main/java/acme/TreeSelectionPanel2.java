package acme;

import java.util.Hashtable;

/**
 * The user group picker of the specification generation dialog: the user tree picker
 * (TreeSelectionPanel) the test generation dialog uses too.
 */
class TreeSelectionPanel2 extends TreeSelectionPanel
{
    TreeSelectionPanel2(ResultsTabsPanel aOwner, FilterableTreeNode aRoot, Hashtable pRootNodeMap, Hashtable pRowsMap)
    {
        super(aOwner, aRoot, pRootNodeMap, pRowsMap);
    }
}
