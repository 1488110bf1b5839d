/*
 * Builds a tree panel limited to one node type, finds the node for the enclosing campaign id,
 * marks it chosen and expands the tree down to it. The constructor does all of this work. The
 * getters hand out the factory and its panel, and the column and filter setters of the host
 * interface do nothing. If the node cannot be found or set up, the failure is only traced, and the
 * panel stays usable with no chosen node.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Tree panel used when copying a session: the node with the given id is chosen and expanded.
 */
class CopySessionPanel2 implements TreeSpecHost {
    private final CampTreeFactory treeFactory;
    final CopyCampaignSessionPanel owner;

    public CopySessionPanel2 (CopyCampaignSessionPanel owner, FilterableTreeNode root,
                               Hashtable idIndex, Hashtable fullIndex,
                               String enclosingCampaignId) {
        this.owner=owner;
        // The factory receives this panel as its host before build is called.
        treeFactory=new CampTreeFactory (this);
        Vector includedTypes = new Vector();
        includedTypes.add (Short.valueOf ((short) 8));
        treeFactory.build ((short) 5, includedTypes,
                           root, idIndex, fullIndex);
        // The key is built the same way as the keys in the factory's node index. parseInt runs
        // outside the try, so a non-numeric campaign id makes the constructor throw instead of
        // being traced.
        String key= NodeInfo2.uniqueIdFor ((short) 8,
                                           java.lang.Integer.parseInt (enclosingCampaignId));
        FilterableTreeNode requirementParentNode=(FilterableTreeNode) treeFactory.getNodeIndex().get(key);
        // When the key is absent the lookup returns null and this line throws; the catch below
        // reports it as the object not being visible under the current access rights.
        try {
            ((NodeInfo2) requirementParentNode.getUserObject()).setChoiceState(true);
            treeFactory.setChosenNode(requirementParentNode);
            treeFactory.expandToNode (requirementParentNode);
        } catch (Exception x) {CTraceUtils.trace ((short) 2, AppSettings.traceLevel,true,
                                                "[panel cpy sess]  ",
                                                "object not visible with current access rights");
        }
    }

    /**
     * @return the GUI component with the tree inside.
     */
    public JPanel getPanel() {
        return treeFactory.getPanel();
    }

    /**
     * @return the tree of this panel.
     */
    @Override
    public ObjectTreeManager getTreeFactory () {
     return treeFactory;
    }

    @Override
    public void setSelectedColumns (Vector value) {
    }

    @Override
    public boolean getShowingOnlySelectedNodes(){return false;}
    @Override
    public void setShowingOnlySelectedNodes (boolean value) {
    }
}
