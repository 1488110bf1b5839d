/*
 * Keeps one table-shown tree of NodeInfo2 nodes and the lookup tables built over it, and gives the
 * tree kinds tested with instanceof on this object a shared set of operations. Nodes are indexed
 * by unique id in nodeIndex, by name in searchIndex and, on request, in subNodeIndex; key lookups,
 * key selection and expanding a saved id list all go through nodeIndex. Select and filter states
 * are pushed down a subtree (applySelectState, setFilterStateAll) and then rebuilt upward from the
 * children (updateSelectStateUp, updateFilterStateUp), so a change is followed by an upward pass
 * that starts at the parent. Expand, collapse and selection act on the JTree inside treeView, and
 * selection is queued on the Swing event thread rather than done at once. Static helpers copy,
 * prune, index and search trees without an instance.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Behaviour that differs by tree kind is picked at run time with instanceof chains on this object
 * (getUniqueId, typeLabel, elementKey, getCompanyId, getProjectId, getCategoryTypes); in each
 * chain the first match wins, so a tree kind gets its own id, label or lookup only where it is
 * listed.
 */
public class ObjectTreeManager implements ImportTask {

    /**
     * Selector values for registerNodeInTable: MAIN_INDEX writes into nodeIndex and searchIndex,
     * SUB_INDEX into subNodeIndex; any other value registers nothing.
     */
    public static final Short MAIN_INDEX = (short) 1;
    public static final Short SUB_INDEX = (short) 2;

    /**
     * Returned unchanged by getTreeModelRef and getContentContainer; this class does not read it
     * otherwise.
     */
    protected TreeSpecHost context;
    /**
     * Returned unchanged by getTreeLayout and getButtonPanel; the button setters below take their
     * panel as an argument instead of using this field.
     */
    protected FilterPanel panelState;
    
    /**
     * Written only by setActive and read back by isLoaded; nothing else here depends on it.
     */
    protected boolean loaded = false;
    
    /**
     * Table view whose JTree (getTree) receives every expand, collapse and selection call, and
     * whose model supplies the nodes for getSelectedNode(s); it must be set before any of those
     * methods run.
     */
    protected FactTable treeView;
    /**
     * Model used by refreshNode to fire a node-changed event for one row instead of refreshing the
     * whole model.
     */
    protected BeanTreeTableModel treeAccess;
    /**
     * Root of the shown tree, where the expand, search and collect walks start. It has no parent,
     * so registerNodeInTable never puts it into the tables and key lookups do not find it.
     */
    public FilterableTreeNode rootNode;
    
    /**
     * Unique id (from getUniqueId) to node; the first node registered under an id keeps the slot.
     * Its size is also compared with the configured maximum before a full expand or collapse asks
     * for confirmation.
     */
    public Hashtable nodeIndex;
    /**
     * Node name to a Vector of every indexed node with that name, so one name can map to several
     * nodes; nodes of types 14, 17 and 19 and nodes with a null or empty name are not entered.
     */
    public Hashtable searchIndex;
    
    /**
     * Returned by getTreeRootType; not written in this class.
     */
    protected short rootType;
    
    /**
     * Returned by getSelectableNodes.
     */
    protected Vector allowedTypes;
    /**
     * Returned by getCheckedNodes.
     */
    protected Vector extraTypes;
    
    /**
     * Returned by isFiltered; not written in this class.
     */
    protected boolean filtered = false;
    
    /**
     * Locals and parameters named chosenNode in findNodeByKey and the state-update methods hide
     * this field, so those methods never change it.
     */
    protected FilterableTreeNode chosenNode;
    /**
     * Unique id to node, filled through the SUB_INDEX selector; same first-wins rule as nodeIndex,
     * with duplicates traced at level 2 instead of 1.
     */
    protected Hashtable subNodeIndex;
    protected Hashtable unusedIndex;
    
    /**
     * Returned by getSelectedType.
     */
    protected short selectedType;
  
    protected short selectedState;
    /**
     * Last node given to setChosenNode and returned by getChosenNode; null until set and may be
     * set back to null.
     */
    protected FilterableTreeNode chosenNodeRef;
    /**
     * Parent component of the confirmation dialogs shown by expandAllTree, collapseAllTree and
     * expandNonLeaves; also returned by getPanel.
     */
    protected JPanel panel;

    protected CScrollPane scrollPane;
    
    /**
     * currentKey and currentTime are written together by setCurrentKey; they start as null and 0.
     */
    protected String currentKey = null;
    protected long currentTime = 0;
    
    /**
     * When true, applySelectState also changes frozen or signed nodes it reaches without forcing,
     * which are the descendants of the node it was called on.
     */
    protected boolean selectStateMode = false;

    // Set before build by the hosts that only show the tree; the factories read it when they
    // pick their renderers (CampTreeFactory also forces it for the results tree, type 8).
    protected boolean readOnly = false;

    // Constructor.
    public ObjectTreeManager() {
        // The constructor creates nodeIndex, searchIndex and subNodeIndex, so the null checks in
        // registerNodeInTable pass from the start; unusedIndex is not created here and stays null.
        super();
        // Create the hashtables.
        nodeIndex = new Hashtable();
        searchIndex = new Hashtable();
        subNodeIndex = new Hashtable();
    }

    public boolean isLoaded() {
       return loaded;
    }    

    // The sidebar containers mark their tree active (a main tree: nodes drive the right-hand
    // panel and are not choosable); the same flag the factories set for their main tree types.
    public void setActive(boolean pActive) {
        // Only stores the flag, which isLoaded then returns.
        loaded = pActive;
    }
    
   // // Methods. /////////////////////////////////////////////////////////////
    public static String getNodeName(FilterableTreeNode node) {
        // The user object is cast to NodeInfo2, so every node given to these static helpers must
        // carry NodeInfo2 data or a ClassCastException is thrown.
        return ((NodeInfo2) node.getUserObject()).getName();
    }
    
    public static short getNodeType(FilterableTreeNode parent) {
        return ((NodeInfo2) parent.getUserObject()).getType();
    }

    public static String getNodePath(FilterableTreeNode treeTablenode) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "getting tree table node path...");
        // Joins the names of the nodes below the root, leaving the root out. Example: root R,
        // child A, grandchild B gives //A/B; the root alone has a path of length 1 and gives an
        // empty string.
        StringBuffer path = new StringBuffer();
        TreeNode[] nodes = treeTablenode.getPath();
        if (nodes.length > 1) {
            path.append("//");
            for (int i = 1; i < nodes.length; i++) {
                path.append(((NodeInfo2) ((FilterableTreeNode) nodes[i]).getUserObject()).getName());
                // The separator is written only between two names, so the result never ends with a
                // slash.
                if (i != nodes.length - 1) {
                    path.append("/");
                }
            }
        }
        return path.toString();
    }
    
    // Method: getExpandedNodeIds
    public Vector getExpandedNodeIds() {
        // Unique ids of the expanded nodes in depth-first order. The list can be handed back to
        // expandNodeList, which looks each id up in nodeIndex to reopen the same nodes after the
        // tree is rebuilt.
        Vector expandedNodeIds = new Vector();
        collectExpandedIds(expandedNodeIds, rootNode);
        return expandedNodeIds;
    }

    private void collectExpandedIds(Vector expandedNodeIds, FilterableTreeNode treeNode) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "recursively getting expanded tree node unique ids for \"" + treeNode.getUserObject() + "...");
        TreePath path = new TreePath(treeNode.getPath());
        // Expansion is read from the view's JTree, so treeView must be set; an expanded node of
        // type 1 is not recorded.
        if (treeView.getTree().isExpanded(path)) {
            NodeInfo2 userObject = (NodeInfo2) treeNode.getUserObject();
            if (userObject.getType() != 1) {
                expandedNodeIds.add(userObject.getUniqueId());
            }
        }
        // Children are visited whether or not this node is expanded, so every node of the model is
        // tested.
        Enumeration children = treeNode.children();
        while (children.hasMoreElements()) {
            collectExpandedIds(expandedNodeIds, (FilterableTreeNode) children.nextElement());
        }
    }

    
  
    // Method: keepOnlyNodes
    public static FilterableTreeNode keepOnlyNodes(short treeType, Vector typesToDelete, FilterableTreeNode treeNode) {

        // Trace.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[tree fact     ]  ", "keeping only nodes of type " + NodeInfo2.typeName(treeType) + " with id " + typesToDelete + "...");
        
        // Prunes in place and returns the same node it was given; if that node itself has treeType
        // and an id not in the vector, it is detached from its parent but still returned.
        keepOnlyNodesRecursive(treeType, typesToDelete, treeNode);
        return treeNode;

    }

    /**
     * Removes each node of treeType whose id is not in typesToDelete, together with its subtree,
     * so the ids in the vector are the ones kept. getId is boxed for contains, so the vector must
     * hold Integer values. Example with treeType 4 and {12}: type 4 id 12 stays, type 4 id 15
     * goes, other types stay and are searched further.
     */
    private static void keepOnlyNodesRecursive(short treeType, Vector typesToDelete, FilterableTreeNode currentNode) {
        
         // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "recursively keeping only nodes...");

        // Declaration.
         boolean removed = false;

        // If current node has the type and its id is not in the list.
        NodeInfo2 userObject = (NodeInfo2) currentNode.getUserObject();
        if (userObject.getType() == treeType) {

            if (!typesToDelete.contains(userObject.getId())) {
                // Delete.
                currentNode.removeFromParent();    
                // A removed node is not descended into; its whole subtree leaves with it.
                removed = true;
            }

        }

        // Recurse to children if deletion is not made.
        if (!removed) {
            // The children are first copied into a list because a child may detach itself from
            // this node during the loop, which would disturb a live enumeration over the same
            // children.
            Enumeration enumChildren = Collections.enumeration(Collections.list(currentNode.children()));
            while (enumChildren.hasMoreElements()) {
                // Recurse into child.
                keepOnlyNodesRecursive(treeType, typesToDelete, (FilterableTreeNode) enumChildren.nextElement());                
            }
        }

    }    
    
    
    // Method: collectNodeIds
    public static void collectNodeIds(short treeType, Vector nodeIds, FilterableTreeNode node) {
        
        // Trace.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[tree fact     ]  ", "recursively descending to get nodes with type " + NodeInfo2.typeName(treeType) + "...");
        
        // Preorder from the given node, which is tested too; ids are added as strings built from
        // the int, not as Integers, and the vector is appended to, never cleared.
        NodeInfo2 userObject = (NodeInfo2) node.getUserObject();
        if (userObject.getType() == treeType) {
            nodeIds.add("" + userObject.getId());
        }

        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            FilterableTreeNode child = (FilterableTreeNode) children.nextElement();
            collectNodeIds(treeType, nodeIds, child);
        }
        
    }
    
    /**
     * Shorthand for registering in the main tables (nodeIndex and searchIndex).
     */
    protected void registerNode(FilterableTreeNode node){
        registerNodeInTable(node, MAIN_INDEX);
    }

    /**
     * Enters one node into the tables chosen by hashtableID; nothing in this class removes
     * entries, so a node later detached stays in the tables until they are rebuilt.
     */
    protected void registerNodeInTable(FilterableTreeNode node, short hashtableID){
        
        // A node with no parent (the root, or one not yet attached) is never indexed, so this must
        // run after the node has been added to the tree.
        if (node.getParent() == null) {
            return;
        }        
        
        // Add node in [nodeIndex] and [searchIndex].
         if (hashtableID == MAIN_INDEX) {

            // Register node in [nodeIndex].
            if (nodeIndex != null) {
                // Get key.
                String key = getUniqueId(node);

                // Trace.
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "adding key \"" + key + "\" in the node hashtable...");

                // An id already present keeps its first node; the second one is only traced at
                // level 1 and is not findable by key.
                if (nodeIndex.get(key) == null) {
                    nodeIndex.put(key, node);
                } else {
                    // Error.
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[tree fact     ]  ", "node " + key + " already existing !");
                }
            }

            // Register node in [searchIndex].
            if (searchIndex != null) {
                
                // check type code of the node to avoid indexing not suitable nodes
                short nodeType = ObjectTreeManager.getNodeType(node);
                // Nodes of these three types are left out of the name search only; they are still
                // in nodeIndex.
                if (nodeType != 14 && nodeType != 17 && nodeType != 19) {

                    // Get key.
                    String key = getNodeName(node);

                    // Register node.
                    if (key != null && key.length() > 0) {

                        // Trace.
                        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "adding key \"" + key + "\" in the search hashtable...");

                        // If the key does not exist in the table.
                        if (searchIndex.get(key) == null) {

                            // The first node with a given name starts a new Vector; later nodes
                            // with the same name are appended to that Vector, so a name lookup can
                            // return several nodes in registration order.
                            Vector nodeVector = new Vector();
                            nodeVector.add(node);
                            searchIndex.put(key, nodeVector);

                        } else {

                            Vector nodeVector = (Vector) searchIndex.get(key);
                            nodeVector.add(node);
                            searchIndex.put(key, nodeVector);

                        }
                    }
                }
            }
        } else if (hashtableID == SUB_INDEX) {
            
             // Register node.
            if (subNodeIndex != null) {
                
                // Get key.
                String key = getUniqueId(node);

                // Trace.
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "adding key \"" + key + "\" in the subnodes node hashtable...");

                // Same first-wins rule as nodeIndex, for the sub-node table.
                if (subNodeIndex.get(key) == null) {
                    subNodeIndex.put(key, node);
                } else {
                    // Error.
                    CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[tree fact     ]  ", "node " + key + " already existing !");
                }
            }           
            
        }
     } 

    // Methods: expand, collapse.
    public void expandAll() {
        // Expands every node without ever showing the confirmation dialog.
        expandAllTree(false);
    }

    public void expandAllTree(boolean askConfirmation) {
        
        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "expanding all the " + typeLabel(this) + " tree...");

        // If confirmation is requested and the tree has more nodes than the configured maximum.
        if (askConfirmation && nodeIndex.size() > AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            // The dialog appears only when confirmation is asked for and nodeIndex holds more
            // nodes than the configured maximum; a smaller tree is expanded straight away. The
            // buttons are offered as yes then no.
            int answer = CUtils.showQuestionNoYesMessage(panel,
                    AppContext.localization.getTerm("warning.title.Time_consuming_operation"),
                    AppContext.localization.getTerm("warning.content._Refresh_all_time_consuming", elementKey(this)),
                    AppContext.localization.getTerm("warning.question.Confirm_choice"),
                    JOptionPane.QUESTION_MESSAGE,
                    new Object[]{AppContext.localization.getTerm("button.yes"), AppContext.localization.getTerm("button.no")});

            // Answer 0 runs the expand; 1 and -1 leave the tree as it is, and any other answer
            // also does nothing because no case matches.
            switch (answer) {
                case 0:
                    expandAllTreeNodes();
                    break;
                case 1:
                case -1:
                    break;
            }
        } else {
            expandAllTreeNodes();
        }
    }

    /**
     * The selected path is saved before the expand and selected again afterwards; when nothing was
     * selected the saved path is null and that null is passed on.
     */
    private void expandAllTreeNodes() {
        
        // Open all nodes (without refreshing the children objects).
        TreePath path = treeView.getTree().getSelectionPath();
        
        // Expand all.
        DatabaseSetup.setStudioVisible(true);
        // The expand and the reselect run between setStudioVisible(true) and
        // setStudioVisible(false), in that order.
        ThreadSafeTreeUtils.expandTreeNode(treeView.getTree(), rootNode);
        ThreadSafeTreeUtils.selectTreePath(this, path);
        DatabaseSetup.setStudioVisible(false);
    }    

    /**
     * Unlike expandAllTree, this opens only the root and the branches whose nodes have select
     * state 2 or 3, and never asks for confirmation.
     */
    public void expandAllFromRoot() {

        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "expanding all the " + typeLabel(this) + " tree...");

        // Expand.
        expandSubtree(rootNode);

    }

    /**
     * Opens the given node, then recurses only into children in select state 2 or 3; other
     * children and their subtrees are left as they are. Example: root children A(2) and B(1), A's
     * child C(3): root, A and C are opened if they are not leaves, B is not touched.
     */
    public void expandSubtree(FilterableTreeNode subtreeRoot) {

        // Expand the current node.
        expandNode(subtreeRoot);

        // Expand all intermediate tree nodes(recursively).
        Enumeration children = subtreeRoot.children();
        while (children.hasMoreElements()) {
            
            // Declare variabes.
            FilterableTreeNode childTreeNode = (FilterableTreeNode) children.nextElement();
            NodeInfo2 userObject = (NodeInfo2) childTreeNode.getUserObject();

            // If the child tree node is selected or partially selected, expand its subtree.
            if (userObject.getSelectState() == 2 || userObject.getSelectState() == 3) {            
                // Expand the child tree node.
                expandSubtree(childTreeNode);
            }
        }
    }    
    
       
    /**
     * A null node does nothing; otherwise the node and every ancestor up to the root are expanded.
     */
    public void expandToNode(FilterableTreeNode node) {
        
        if (node==null) {
            return;
        }
        
        // Expand the node and all its parents.
        TreePath path = new TreePath(node.getPath());
        expandPathWithParents(path);
        
   }
    
    /**
     * Expands the deepest path first, then each parent path in turn until getParentPath gives null
     * above the root; leaf ends are skipped inside expandPath2.
     */
    public void expandPathWithParents(TreePath path) {

        if (path == null) {
            return;
        }

        // Expand the current node.
        expandPath2(path);

         // Process parent recursively.
        TreePath parentPath = path.getParentPath();
        if (parentPath != null) {
            expandPathWithParents(parentPath);
        }
    }
   
    /**
     * Null and leaf nodes are skipped, since a leaf has nothing to open.
     */
    public void expandNode(FilterableTreeNode node) {

        if (node == null || node.isLeaf()) {
            return;
        }

        // Expand current node.
        TreePath path = new TreePath(node.getPath());
        expandPath2(path);

    }    
    
 
    
    // Method: expandPath2
    public void expandPath2(TreePath path) {

        // The last path component must be a FilterableTreeNode; a null path or a leaf end returns
        // before the JTree is touched.
        if (path == null || ((FilterableTreeNode) path.getLastPathComponent()).isLeaf()) {
            return;
        }

        treeView.getTree().expandPath(path);

    }  
    
    // Method: expandNodeList
    public void expandNodeList(Vector nodeList) {

        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "expanding a list of nodes in " + typeLabel(this) + " tree...");

        // A null list does nothing. Each entry must be a String unique id, as getExpandedNodeIds
        // produces; ids not in nodeIndex, such as the root or a node gone since, are traced at
        // level 1 and skipped, the rest are expanded in list order.
        if (nodeList == null) {
            return;
        }

        // Reference each node in the list.
        Enumeration enumNodeList = nodeList.elements();
        while (enumNodeList.hasMoreElements()) {

            String key = (String) enumNodeList.nextElement();
            FilterableTreeNode node = findNodeByKey(key);

            if (node != null) {
                // Expand tree node.
                expandNode(node);
            } else {
                // Error.
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[tree fact     ]  ", "invalid node " + key + " !");
            }
        }
    } 
    
    public void collapseAll() {
        // Collapses without ever showing the confirmation dialog.
        collapseAllTree(false);
    }

    public void collapseAllTree(boolean askConfirmation) {
        
        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "collapsing all the " + typeLabel(this) + " tree...");

        // If confirmation is requested and the tree has more nodes than the configured maximum.
        if (askConfirmation && nodeIndex.size() > AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            // Same dialog and same node-count threshold as expandAllTree.
            int answer = CUtils.showQuestionNoYesMessage(panel,
                    AppContext.localization.getTerm("warning.title.Time_consuming_operation"),
                    AppContext.localization.getTerm("warning.content._Refresh_all_time_consuming", elementKey(this)),
                    AppContext.localization.getTerm("warning.question.Confirm_choice"),
                    JOptionPane.QUESTION_MESSAGE,
                    new Object[]{AppContext.localization.getTerm("button.yes"), AppContext.localization.getTerm("button.no")});

            // Answer 0 runs the collapse; 1, -1 or any other answer leave the tree as it is.
            switch (answer) {
                // Yes.
                case 0:
                    collapseAllTreeNodes();
                    break;
                // No.
                case 1:
                case -1:
                    break;
            }
        } else {
            collapseAllTreeNodes();
        }
    }
          
    /**
     * Saves the selected path, passes the root to ThreadSafeTreeUtils.refreshTreeNode, then
     * selects the saved path again, all inside the same setStudioVisible pair as
     * expandAllTreeNodes.
     */
    private void collapseAllTreeNodes() {
        
        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "collapsing " + typeLabel(this) + " (recursively) tree node all...");

        // Remember the selected path.
        TreePath path = treeView.getTree().getSelectionPath();

        // Collapse all the tree.
        DatabaseSetup.setStudioVisible(true);
        ThreadSafeTreeUtils.refreshTreeNode(treeView.getTree(), rootNode);
        ThreadSafeTreeUtils.selectTreePath(this, path);
        DatabaseSetup.setStudioVisible(false);
    }

    /**
     * The node must not be null, because the trace reads its user object before anything else.
     */
    public void collapseNode(FilterableTreeNode node) {

        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "collapsing " + typeLabel(this) + " tree node \"" + node.getUserObject() + "\"...");

        // Collapse the node.
        treeView.getTree().collapsePath(new TreePath(node.getPath()));
    }    
    

    // // Accessors //////////
    
    // Method: getRootNode
    public FilterableTreeNode getRootNode() {
        return rootNode;
    }
    
    // Method: getTreeView
    public FactTable getTreeView() {
        return treeView;
    }   

    public BeanTreeTableModel getTreeAccess() {
        return treeAccess;
    }

    // Method: getExpandedNodes
    public Vector getSelectableNodes() {
        // Returns the allowedTypes vector.
        return allowedTypes;
    }

    // Method: getCheckedNodes
    public Vector getCheckedNodes() {
        // Returns the extraTypes vector.
        return extraTypes;
    }
    
    // Method: isFiltered
    public boolean isFiltered() {
        return filtered;
    }    

    /**
     * Looks the key up in nodeIndex only and gives null when it is absent, which includes the root
     * and any node added without registration. Hashtable rejects a null key, so fromKey must not
     * be null.
     */
    public FilterableTreeNode findNodeByKey(String fromKey) {
        
        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "getting " + typeLabel(this) + " node from key " + fromKey + "...");
        // Local that hides the chosenNode field; the field is not changed here.
        FilterableTreeNode chosenNode = null;
        
        // Retrieve reference node.
        Object foundNode = nodeIndex.get(fromKey);
        
        // Set chosen node.
        if (foundNode != null) {
            chosenNode = (FilterableTreeNode) foundNode;
        }        
        
        // Return.
        return chosenNode;
        
    }

    // Method: getUniqueId
    public String getUniqueId(FilterableTreeNode node) {

        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "getting " + typeLabel(this) + " tree table unique id...");

        // Return.
        if (this instanceof TreeFactory2) {
            // The first matching instanceof picks the user-object class to cast to, since each
            // tree kind stores its own node class; a tree kind not in this chain, such as
            // ProjectTreeFactory, gets null.
            return ((ProgressNodeData) node.getUserObject()).getUniqueId();
        } else if (this instanceof UserTreeFact) {
            return ((UserNodeData) node.getUserObject()).getUniqueId();
        } else if (this instanceof SutTreePanel) {
            return ((SutNodeData) node.getUserObject()).getUniqueId();
        } else if (this instanceof RequirementTreeFactory) {
            return ((RequirementNode) node.getUserObject()).getUniqueId();
        } else if (this instanceof CopyTreeFactory) {
            return ((SpecificationNode) node.getUserObject()).getUniqueId();
        } else if (this instanceof TreeFactoryImpl2) {
            return ((TestNode) node.getUserObject()).getUniqueId();
        } else if (this instanceof CampTreeFactory) {
            return ((CampaignNode) node.getUserObject()).getUniqueId();
        } else if (this instanceof DefectTreeFactory) {
            return ((DefectTreeNode) node.getUserObject()).getUniqueId();
        } else if (this instanceof FilterTreeFactory) {
            return ((ExpressionNodeData) node.getUserObject()).getUniqueId();
        } else if (this instanceof StepTreePanel) {
            return ((StepTreeNodeData) node.getUserObject()).getUniqueId();
        } else if (this instanceof RightsTreeBuilder) {
            return ((ActionRule) node.getUserObject()).getUniqueId();
        } else if (this instanceof AgentTreeFactory) {
            return ((AgentNodeData) node.getUserObject()).getUniqueId();
        } else if (this instanceof DocumentFolderMover) {
            return ((DocumentNodeData) node.getUserObject()).getUniqueId();
        }
        return null;
    }

    // Method: getRootType
    public short getRootType() {
        // Returns -1 in this class; selectKeyWithTrace puts this value into each PageEntry it
        // records.
        return -1;
    }
    
    public void selectRoot(boolean sendTrace) {
        // Does nothing before a root exists; otherwise the selection is queued through selectPath.
        if (rootNode == null) {
            return;
        }

        // Select node.
        TreePath path = new TreePath(rootNode.getPath());
        selectPath(path, sendTrace);

    }


    
    public void selectKey(String key) {
        // Selects with the page change recorded in history (sendTrace true).
        selectKeyWithTrace(key, true);
    }

    
    /**
     * Selects the node registered under key. Keys starting with operator or expression that are
     * not indexed are ignored quietly; any other unknown key shows an error dialog naming the id
     * part obtained from NodeInfo2.idFromUniqueId.
     */
    public void selectKeyWithTrace(String key, boolean sendTrace) {
        
        // If the root has been selected.
        if (key.startsWith(NodeInfo2.typeName((short) 1))) {
            selectRoot(sendTrace);
            return;
        }

        // Find node in the indexed structure.
        FilterableTreeNode nodeToSelect = (FilterableTreeNode) nodeIndex.get(key);

            // If the node was found.
        if (nodeToSelect != null) {
             // Select node.
            selectPath(new TreePath(nodeToSelect.getPath()), sendTrace);

            // History gets a PageEntry only when the grid is shown, tracing was asked for and the
            // application is ready; the entry is recorded now, before the queued selection has
            // run.
            if (AppContext.showGrid && sendTrace && AppContext.isReady) {
                AppSettings.navigationHistory.onPageChanged(new PageEntry(getRootType(), (NodeInfo2) nodeToSelect.getUserObject()));                
            }
               
        } else if (!(key.startsWith("operator") || key.startsWith("expression"))) {
            // Error.
            CUtils.showErrorMessage(AppContext.rootFrame,
                    AppContext.localization.getTerm("error.title.Invalid_id"),
                    AppSettings.localization.getTerm("error.content.Incorrect_id", NodeInfo2.idFromUniqueId(key)),
                    JOptionPane.ERROR_MESSAGE);
        }
    }   
    
    
    // The movers' form: the selection is traced, as their selectNode(node, true) calls do.
    public void selectNode(FilterableTreeNode node) {
        selectNode(node, true);
    }

    /**
     * A null node selects the root instead of clearing the selection.
     */
    public void selectNode(FilterableTreeNode node, boolean sendTrace) {

        // If the node is not null.
        if (node != null) {
            // Select node.
            TreePath path = new TreePath(node.getPath());
            selectPath(path, sendTrace);

        } else {
            // Select root.
            selectRoot(sendTrace);
        }
    }   
   
    
    public void selectPath(TreePath treePath, boolean sendTrace) {

        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "selecting tree path " + treePath + " (tracePageChange=" + sendTrace + ")...");

        if (treePath != null) {
            // The selection is queued on the Swing event thread with invokeLater and a
            // TreePathScroller, so it takes effect after this method returns; reading the
            // selection right after the call still sees the old one. A null path queues nothing.
            SwingUtilities.invokeLater(new TreePathScroller(this, treePath, sendTrace));
        }        
        
    }   
    
    
    /**
     * Searches from rootNode; the root itself is never tested, only its descendants.
     */
    public FilterableTreeNode findFirstNodeOfType(short nodeType) {

        // Initialize variable.
        FilterableTreeNode nodeToSelect = null;

        // Look for the first node in the tree.
        nodeToSelect = findNodeOfType(rootNode, nodeType);

        return nodeToSelect;
    }    
    
    /**
     * Depth-first preorder: each child is tested before its own subtree and before its later
     * siblings. A match needs the type and select state 2 or 3, while the descent goes into
     * children of any state. Example: child A(type 5, state 1) with child B(type 5, state 2), then
     * C(type 5, state 2): B is returned, not C.
     */
    public FilterableTreeNode findNodeOfType(FilterableTreeNode rootNode, short nodeType) {

        // Navigate through all the children.
        Enumeration children = rootNode.children();
        while (children.hasMoreElements()) {

            // Declare variabes.
            FilterableTreeNode childTreeNode = (FilterableTreeNode) children.nextElement();
            NodeInfo2 userObject = (NodeInfo2) childTreeNode.getUserObject();

            // If the node was selected and it's the type of node that is searched for, return it.
            if ((userObject.getSelectState() == 2 || userObject.getSelectState() == 3)
                    && userObject.getType() == nodeType) {
                return childTreeNode;
            }

             // Otherwise, recurse.
            FilterableTreeNode nextNode = findNodeOfType(childTreeNode, nodeType);

            // Return the result node if it is not null.
            if (nextNode != null) {
                return nextNode;
            }
        }
        // If nothing was found, return null.
        return null;

    }    
       
     
    // Method: getCategoryTypes
    public Vector getCategoryTypes() {
        // Null for every tree kind except CampTreeFactory, which gets Short values 8, 9 and 25.
        // They are Short objects, which contains needs in order to match the boxed short from
        // getType in expandNodeExceptLeaves.
        Vector categoryTypes = null;
        
       // If this is a campaign tree, return node types which can represent a category.
        if (this instanceof CampTreeFactory) {            
            categoryTypes = new Vector();
            categoryTypes.add(Short.valueOf((short) 8));
            categoryTypes.add(Short.valueOf((short) 9));
            categoryTypes.add(Short.valueOf((short) 25));
        }         
        
        return categoryTypes;
    }

    public void expandAllNonLeaves() {
        // Same as expandNonLeaves with no confirmation dialog.
        expandNonLeaves(false);
    }    
    
    /**
     * With no category types the call falls back to expandAllTree with the same askConfirmation,
     * so the dialog can still appear there; otherwise nodes of the category types are kept closed.
     */
    public void expandNonLeaves(boolean askConfirmation) {

        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "expanding all the " + typeLabel(this) + " tree (except for leaves)...");

        // Get concerned node types for this tree.
        Vector nodeTypes = getCategoryTypes();

        // If no types were found.
        if (nodeTypes == null || nodeTypes.size() <= 0) {
            // If no type were found, this tree has no category. Default to expand all.
            expandAllTree(askConfirmation);
        } else {
            // If confirmation is requested and the tree has more nodes than the configured maximum.
            if (askConfirmation && nodeIndex.size() > AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
                // Same dialog and threshold as expandAllTree, guarding the typed expand.
                int answer = CUtils.showQuestionNoYesMessage(panel,
                        AppContext.localization.getTerm("warning.title.Time_consuming_operation"),
                        AppContext.localization.getTerm("warning.content._Refresh_all_time_consuming", elementKey(this)),
                        AppContext.localization.getTerm("warning.question.Confirm_choice"),
                        JOptionPane.QUESTION_MESSAGE,
                        new Object[]{AppContext.localization.getTerm("button.yes"), AppContext.localization.getTerm("button.no")});

                switch (answer) {
                    // Yes.
                    case 0:

                        // Answer 0 runs the typed expand; other answers do nothing.
                        expandTypedNodes(nodeTypes);
                        break;

                    // No.
                    case 1:
                    case -1:
                        break;

                }

            } else {
                // Expand the whole tree, but the leaves.
                expandTypedNodes(nodeTypes);
            }
        }
    }
 
    /**
     * The category types are handed to ThreadSafeTreeUtils.expandTreeNodeWithChildren from the
     * root, between the same setStudioVisible pair used by the full expand.
     */
    private void expandTypedNodes(Vector nodeTypes){

        // Open all nodes (without refreshing the children objects).
        DatabaseSetup.setStudioVisible(true);

        // Expand all except for leaves.
        ThreadSafeTreeUtils.expandTreeNodeWithChildren(treeView.getTree(), rootNode, nodeTypes);
        // Unlike expandAllTreeNodes, the selection path is read after the expand, not saved before
        // it, and then selected again.
        ThreadSafeTreeUtils.selectTreePath(this, treeView.getTree().getSelectionPath());

        DatabaseSetup.setStudioVisible(false);
        
    }    
    
    /**
     * The children enumeration is taken before the node is expanded; every non-leaf descendant is
     * opened whatever its select state.
     */
    public void expandNodeRecursively(FilterableTreeNode treeNode) {

        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "expanding node all \"" + treeNode.getUserObject() + "\"...");

        // Expand the node, then recurse into each child.
        Enumeration children = treeNode.children();
        expandNode(treeNode);

        while (children.hasMoreElements()) {
            expandNodeRecursively((FilterableTreeNode) children.nextElement());
        }

    }  
    
    // Method: expandNodeExceptLeaves
    public void expandNodeExceptLeaves(FilterableTreeNode treeNode, Vector nodeTypes) {

        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "expanding node all (except for leaves) \"" + treeNode.getUserObject() + "\"...");

        // Nodes whose type is in nodeTypes are collapsed and their subtrees skipped; every other
        // child is expanded and walked in turn. A null nodeTypes expands everything. The vector
        // must hold Short values, as getCategoryTypes supplies, because the boxed short from
        // getType only equals a Short.
        Enumeration children = treeNode.children();
        expandNode(treeNode);

        // While there are children to process.
        while (children.hasMoreElements()) {

            // Initialize recursion.
            FilterableTreeNode childNode = (FilterableTreeNode) children.nextElement();
            NodeInfo2 userObject = (NodeInfo2) childNode.getUserObject();

            // If this is a leaf category, do not expand.
            if (nodeTypes != null && nodeTypes.contains(userObject.getType())) {
                // Collapse node.
                collapseNode(childNode);
            } else {
                // Otherwise, expand.
                expandNode(childNode);

                // Recurse.
                expandNodeExceptLeaves(childNode, nodeTypes);
            }
        }
    }    
   
    /**
     * Goes through setSelectStateRecursive, so a subclass override of that method also applies to
     * the whole-tree case.
     */
    public void setRootSelectState(short state){
        
        // Trace.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "setting node state for the whole tree with state " + NodeInfo2.selectStateName(state) + "...");

        // Set checked status to root.
        setSelectStateRecursive(rootNode, state);        
    }
    
    /**
     * Same as setSelectStateRecursive with forceState true: the given node always takes the state,
     * its descendants follow the rule in applySelectState.
     */
    public void setSelectStateAll(FilterableTreeNode currentNode, short state) {
        applySelectState(currentNode, state, true, true);
    }    
        
    /**
     * Sets the state on the node and all its descendants, frozen or signed ones included. Trees
     * whose nodes are not NodeInfo2 (RightsTreeBuilder) override it.
     */
    public void setSelectStateRecursive(FilterableTreeNode currentNode, short state) {
        // Delegates with forceState true; see applySelectState for how the force reaches
        // descendants.
        setSelectStateRecursive(currentNode, state, true);
    }

    public void setSelectStateRecursive(FilterableTreeNode currentNode, short state, boolean forceState) {
        applySelectState(currentNode, state, true, forceState);
    }    
   
    /**
     * forceState applies only to the node passed in: each child is called with forceState false,
     * so below the first node frozen or signed nodes keep their state unless selectStateMode is
     * on. Example: forcing 2 on P whose child F is frozen makes P 2 and leaves F at its old state.
     */
    public void applySelectState(FilterableTreeNode currentNode, short state, boolean includeChildren, boolean forceState) {

        // Trace.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[tree fact     ]  ", "recursively setting node select state all for \"" + currentNode.getUserObject() + "\" with state " + NodeInfo2.selectStateName(state) + "...");

        // Get node data.
        NodeInfo2 userObject = (NodeInfo2) currentNode.getUserObject();

        // If the state is forced, apply it.
        if (forceState) {

            userObject.setSelectState(state);

        } else if (!userObject.isFrozenOrSigned() || selectStateMode) {

            // Otherwise apply it only if the node is not frozen or in select state mode.
            userObject.setSelectState(state);

        }

     // If children must be processed too.
        if (includeChildren) {
            
            // Propagate to children.
            Enumeration children = currentNode.children();
            // includeChildren is passed down unchanged, so once true the recursion covers the
            // whole subtree.
            while (children.hasMoreElements()) {

                // Recurse into child.
                applySelectState((FilterableTreeNode) children.nextElement(), state, includeChildren, false);

            }
        }
   }  
 
    // Method: updateSelectStateUp
    public void updateSelectStateUp(FilterableTreeNode chosenNode) {

        // Rebuilds the given node from its children, then each ancestor up to the root, in that
        // order, so every parent sees an already rebuilt child. Null does nothing.
        if (chosenNode == null) {
            return;
        }

        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "recursively checking node select state all for " + chosenNode.getUserObject() + "...");

        // Initialize loop variables.
        updateSelectState(chosenNode);
        FilterableTreeNode nextNode = (FilterableTreeNode) chosenNode.getParent();

        // Propagation.
        if (nextNode != null) {
            updateSelectStateUp(nextNode);
        }
    }    
    
    /**
     * Same upward pass as updateSelectStateUp, rebuilding filter states through updateFilterState.
     */
    public void updateFilterStateUp(FilterableTreeNode chosenNode) {

        if (chosenNode == null) {
            return;
        }

        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "recursively checking node filter state all for " + chosenNode.getUserObject() + "...");

        // Initialize loop variables.
        updateFilterState(chosenNode);
        FilterableTreeNode nextNode = (FilterableTreeNode) chosenNode.getParent();

        // Propagation.
        if (nextNode != null) {
            updateFilterStateUp(nextNode);
        }
    } 
    
    /**
     * User objects are cast to TestNode, so this fits trees whose nodes carry TestNode data. Gives
     * the id of the node itself when it is of type 2, else of the nearest type 2 ancestor; -1 with
     * a level 1 trace when the node is null or no such ancestor exists.
     */
    public int getCategoryId(FilterableTreeNode node) {

        if (node != null) {

            // Trace.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "getting category id for " + node.getUserObject() + "...");

            FilterableTreeNode node2 = (FilterableTreeNode) node.getParent();
            TestNode nodeInfo1 = (TestNode) node.getUserObject();

            // If this node is a category.
            if (nodeInfo1.getType() == 2) {
                // Return its id.
                return nodeInfo1.getId();
            }

            // Find its category id.
            while (node2 != null) {
                TestNode nodeInfo = (TestNode) node2.getUserObject();

                if (nodeInfo.getType() == 2) {
                    return nodeInfo.getId();
                }

                // Update loop reference.
                node2 = (FilterableTreeNode) node2.getParent();
            }
        }

        // Otherwise return -1.
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[tree fact     ]  ", "category node not found !");
        return -1;
    }   
    
    /**
     * Works from the node data alone, without walking the tree; the id comes from
     * resolveCategoryId, and null gives -1.
     */
    public int getCategoryIdOf(NodeInfo2 node) {

        if (node != null) {

            // Trace.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "getting category id for " + node + "...");

            return resolveCategoryId(node.getType(),node.getId());
        }

        // Otherwise return -1.
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[tree fact     ]  ", "category node not found !");
        return -1;
    }  
    
    
    /**
     * Static, so it needs no tree; the id reaches the reader as its decimal string, and the reader
     * result is parsed as XML before the XPath read.
     */
    public static int resolveCategoryId(short parentCategory, int parentId) {

        // Get requested parent id if necessary.
        switch (parentCategory) {
            // Types 3 and 6 look up the category through the reader and read "object/@id"
            // from the returned XML. Every other type is taken to be the category already and
            // returns its own id.
            case 3:
                // Get the node id from the xml document for this id.
                return CXmlDocumentFactory.getNodeIntegerValueFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader()
                        .getNodeCategoryXml("" + parentId)), "object/@id");
                
            case 6:
                // Get the node id from the xml document for this id.
                return CXmlDocumentFactory.getNodeIntegerValueFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader()
                        .getItemCategoryXml("" + parentId)), "object/@id");
                
            default:
                return parentId;
        }
   }   

    // Method: getCompanyId
    public int getCompanyId(FilterableTreeNode node) {

        // Only user and SUT trees are handled, casting their data to UserNodeData or SutNodeData;
        // the node itself counts when it is of type 13, else the nearest type 13 ancestor. Other
        // tree kinds trace that the tree type is unknown and, like a miss, return -1.
        if (node != null) {

            // Trace.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "getting company id for " + node.getUserObject() + "...");

            FilterableTreeNode treeNode = (FilterableTreeNode) node.getParent();
            
            // If instance of users tree.
            if(this instanceof UserTreeFact){
                 UserNodeData nodeInfo1 = (UserNodeData) node.getUserObject();

                // If this node is a company.
                if (nodeInfo1.getType() == 13) {
                    // Return its id.
                    return nodeInfo1.getId();
                }

                // Find its company id.
                while (treeNode != null) {
                    UserNodeData nodeInfo = (UserNodeData) treeNode.getUserObject();

                    if (nodeInfo.getType() == 13) {
                        return nodeInfo.getId();
                    }

                    // Update loop reference.
                    treeNode = (FilterableTreeNode) treeNode.getParent();
                }
            } else   // If instance of SUT tree.
            if(this instanceof SutTreePanel){
                SutNodeData nodeInfo1 = (SutNodeData) node.getUserObject();

                // If this node is a company.
                if (nodeInfo1.getType() == 13) {
                    // Return its id.
                    return nodeInfo1.getId();
                }

                // Find its company id.
                while (treeNode != null) {
                    SutNodeData nodeInfo = (SutNodeData) treeNode.getUserObject();

                    if (nodeInfo.getType() == 13) {
                        return nodeInfo.getId();
                    }

                    // Update loop reference.
                    treeNode = (FilterableTreeNode) treeNode.getParent();
                }
            } else {
                 CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[tree fact     ]  ", "Tree type not found !");
            }
                
        }

        // Otherwise return -1.
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[tree fact     ]  ", "company node not found !");
        return -1;
    }   
    
    /**
     * Uses only the node data and resolveCompanyId, without walking the tree; null gives -1.
     */
    public int getCompanyIdOf(NodeInfo2 node) {

        if (node != null) {

            // Trace.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "getting company id for " + node + "...");

            return resolveCompanyId(node.getType(),node.getId());
        }

        // Otherwise return -1.
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[tree fact     ]  ", "company node not found !");
        return -1;
    } 

    /**
     * Static like resolveCategoryId; unlike it, type 6 is not looked up here and returns the given
     * id.
     */
    public static int resolveCompanyId(short parentCategory, int parentId) {

         // Get requested parent id if necessary.
        switch (parentCategory) {
            // Only type 3 needs a lookup through the reader. Other types return the given
            // id.
            case 3:
                // Get the node id from the xml document for this id.
                return CXmlDocumentFactory.getNodeIntegerValueFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader()
                        .getNodeCompanyXml("" + parentId)), "object/@id");
                
            default:
                return parentId;
        }
   }  

   // Method: getProjectId
    public int getProjectId(FilterableTreeNode node) {

        // Only ProjectTreeFactory trees are handled, with SpecNode data; type 26 on the node or
        // its nearest ancestor gives the id, anything else gives -1 with a trace.
        if (node != null) {

            // Trace.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "getting project id for " + node.getUserObject() + "...");

            FilterableTreeNode treeNode = (FilterableTreeNode) node.getParent();
            
            // If instance of projects tree.
            if(this instanceof ProjectTreeFactory){
                 SpecNode nodeInfo1 = (SpecNode) node.getUserObject();

                // If this node is a project.
                if (nodeInfo1.getType() == 26) {
                    // Return its id.
                    return nodeInfo1.getId();
                }

                // Find its project id.
                while (treeNode != null) {
                    SpecNode nodeInfo = (SpecNode) treeNode.getUserObject();

                    if (nodeInfo.getType() == 26) {
                        return nodeInfo.getId();
                    }

                    // Update loop reference.
                    treeNode = (FilterableTreeNode) treeNode.getParent();
                }
            } 
            else {
                 CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[tree fact     ]  ", "Tree type not found !");
            }
                
        }

        // Otherwise return -1.
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[tree fact     ]  ", "project node not found !");
        return -1;
    }     
    
    // Method: updateSelectState
    public void updateSelectState(FilterableTreeNode chosenNode) {

        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "checking node select state for " + chosenNode.getUserObject() + "...");

        // Declare variabes.
        NodeInfo2 userObject = (NodeInfo2) chosenNode.getUserObject();
        // Two flags summarize the children: state 1 sets partial, 2 sets enabled, 3 sets both; any
        // other value is only traced and changes neither flag.
        boolean thisIsEnabled = false;
        boolean thisIsPartial = false;

        // Check condition.
        Enumeration children = chosenNode.children();
        NodeInfo2 childNode;

        while (children.hasMoreElements()) {
            childNode = (NodeInfo2) ((FilterableTreeNode) children.nextElement()).getUserObject();

            // Combine the children states.
            switch (childNode.getSelectState()) {

                case 1:
                    thisIsPartial = true;
                    break;

                case 2:
                    thisIsEnabled = true;
                    break;

                case 3:
                    thisIsEnabled = true;
                    thisIsPartial = true;
                    break;
                default:
                    CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[tree fact     ]  ", "state not identified");
                    break;
            }
            
             //  Is something interresting was found ?
            if (thisIsEnabled && thisIsPartial) {
                // Once both flags are set no later child can change the result, so the loop stops
                // early.
                break;
            }          
        }

        // If all children are checked.
        if (thisIsEnabled && !thisIsPartial) {
            // This must be checked.
            userObject.setSelectState((short) 2);
        } else if (!thisIsEnabled && thisIsPartial) {
            // If no child is checked.
            userObject.setSelectState((short) 1);
        } else {
            // Outcome: only 2s gives 2, only 1s gives 1, a mix, any 3 or no children at all (both
            // flags false) gives 3. Example: children 2,2 give 2; 1,1 give 1; 2,1 give 3 and stop
            // after the second child.
            userObject.setSelectState((short) 3);
        }
       
     }      
    
    /**
     * Same combination rule as updateSelectState, reading and writing the filter state instead of
     * the select state.
     */
    public void updateFilterState(FilterableTreeNode chosenNode) {

        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "checking node filter state for " + chosenNode.getUserObject() + "...");

        // Declare variabes.
        NodeInfo2 userObject = (NodeInfo2) chosenNode.getUserObject();
        boolean thisIsEnabled = false;
        boolean thisIsPartial = false;

        // Check condition.
        Enumeration children = chosenNode.children();
        NodeInfo2 childNode;

        while (children.hasMoreElements()) {
            childNode = (NodeInfo2) ((FilterableTreeNode) children.nextElement()).getUserObject();

            // Combine the children states.
            switch (childNode.getFilterState()) {

                case 1:
                thisIsPartial = true;
                    break;

                case 2:
                    thisIsEnabled = true;
                    break;

                case 3:
                    thisIsEnabled = true;
                    thisIsPartial = true;
                    break;
                default:
                    CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[tree fact     ]  ", "state not identified");
                    break;
            }

            //  Is something interresting was found ?
            if (thisIsEnabled && thisIsPartial) {
                break;
            }
        }

        // If all children are checked.
        if (thisIsEnabled && !thisIsPartial) {
            // This must be checked.
            userObject.setFilterState((short) 2);
        } else if (!thisIsEnabled && thisIsPartial) {
            // If no child is checked.
            userObject.setFilterState((short) 1);
        } else {
            userObject.setFilterState((short) 3);
        }
    }
    
    /**
     * For each node in turn: force the state on it (descendants follow the frozen rule of
     * applySelectState), then rebuild its ancestors. The vector must hold FilterableTreeNode
     * objects; with includeChildren false only the listed nodes change.
     */
    public void setNodesSelectState(Vector selectedNodes, short state, boolean includeChildren) {

        // Trace.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "setting node vector state for with state " + NodeInfo2.selectStateName(state) + "...");

        // Apply the state to each node.
        for (int i = 0; i < selectedNodes.size(); i++) {

            // Initialize loop variable.
            FilterableTreeNode node = (FilterableTreeNode) selectedNodes.get(i);

            // Set checked status.
            applySelectState(node, state, includeChildren, true);
            
            // Update parent status.
            FilterableTreeNode parent = (FilterableTreeNode) node.getParent();
            // The upward pass starts at the parent, not the node, so the state just forced on the
            // node is kept; a null parent is ignored by updateSelectStateUp.
            updateSelectStateUp(parent);
        }
   }
    
    public void setNodesSelectState(Vector selectedNodes, short state) {
        // Includes the children of each listed node.
        setNodesSelectState(selectedNodes, state, true);
    }    
   
    public void setAllNodesState(short state) {

        // Trace.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "setting all nodes state for with state " + NodeInfo2.selectStateName(state) + "...");

        // The values of nodeIndex are copied into a new Vector in the Hashtable's unspecified
        // order; each indexed node is forced with its subtree and its ancestors rebuilt, so nodes
        // are visited again once per indexed ancestor. The root is not indexed but is rebuilt by
        // the upward passes.
        Vector nodeIndexCopy = new Vector(nodeIndex.values());
        setNodesSelectState(nodeIndexCopy, state);
    }    
    
    /**
     * Writes the filter state on the node and every descendant with no frozen check and without
     * rebuilding ancestors; updateFilterStateUp on the parent brings them in line.
     */
    public void setFilterStateAll(FilterableTreeNode chosenNodeFilter, short state) {

        // Trace.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[tree fact     ]  ", "recursively setting node filter state all for \"" + chosenNodeFilter.getUserObject() + "\" with state " + NodeInfo2.selectStateName(state) + "...");

        // Set state for the node.
        ((NodeInfo2) chosenNodeFilter.getUserObject()).setFilterState(state);

        // Recurse to all the children.
        Enumeration children = chosenNodeFilter.children();

        while (children.hasMoreElements()) {
            FilterableTreeNode node = (FilterableTreeNode) children.nextElement();

            // Apply filter state.
            setFilterStateAll(node, state);
        }
    }    
    
    // Methods: setSelectAndFilterState(s).
    public void setSelectAndFilterStates(short filterType, Vector filterIds, short state) {

        // Trace.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[tree fact     ]  ", "setting node select and filter state all for " + NodeInfo2.typeName(filterType) + " " + filterIds + " with state " + NodeInfo2.selectStateName(state) + "...");

        // Select specified filter nodes.
        for (int i = 0; i < filterIds.size(); i++) {

            // filterIds must hold Integer values, as the cast requires; each id is combined with
            // filterType into a unique id and looked up in nodeIndex, and ids with no node are
            // skipped without a trace.
            String uniqueId = NodeInfo2.uniqueIdFor(filterType, ((Integer) filterIds.get(i)).intValue());

            // Find node in tree.
            FilterableTreeNode node = findNodeByKey(uniqueId);

            if (node != null) {

                // Set state for this node.
                NodeInfo2 userObject = ((NodeInfo2) node.getUserObject());
                // Both states get the same value on the node and, through
                // setSelectAndFilterStateRecursive, on its whole subtree, with no frozen check.
                userObject.setFilterState(state);
                userObject.setSelectState(state);

                // Recurse in children.
                Enumeration children = node.children();
                while (children.hasMoreElements()) {
                    setSelectAndFilterStateRecursive((FilterableTreeNode) children.nextElement(), state);
                }

                // Update tree parents.
                FilterableTreeNode parent = (FilterableTreeNode) node.getParent();

                // Both upward passes start at the parent so the state just set on the node is
                // kept.
                if (parent != null) {
                    updateSelectStateUp(parent);
                    updateFilterStateUp(parent);
                }
            }
        }
    }    
    
    /**
     * Writes both states on the node and every descendant, regardless of frozen status or
     * selectStateMode.
     */
    public void setSelectAndFilterStateRecursive(FilterableTreeNode chosenNodeFilter, short state) {

        // Trace.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[tree fact     ]  ", "recursively setting node select and filter state all for \"" + chosenNodeFilter.getUserObject() + "\" with state " + NodeInfo2.selectStateName(state) + "...");

        // Set state for the node.
        NodeInfo2 userObject = (NodeInfo2) chosenNodeFilter.getUserObject();
        userObject.setFilterState(state);
        userObject.setSelectState(state);

        // Recurse to all the children.
        Enumeration children = chosenNodeFilter.children();
        while (children.hasMoreElements()) {
            FilterableTreeNode node = (FilterableTreeNode) children.nextElement();
            // Apply select and filter state.
            setSelectAndFilterStateRecursive(node, state);
        }
    } 
    
    
    // Method: isDescendantOf
    public boolean isDescendantOf(FilterableTreeNode child, FilterableTreeNode parent) {

        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "recursively check if " + child.getUserObject() + " is child of " + parent.getUserObject() + "...");

        // Get child objects to process from the parent.        
        Enumeration children = parent.children();
        // Nodes are compared by unique id, not by reference, so a separate node with the same id
        // as a real descendant also counts. A node is not its own descendant, a parent without
        // children gives false, and the depth-first search stops at the first match.
        while (children.hasMoreElements()) {
            // Get next child.
            FilterableTreeNode node = (FilterableTreeNode) children.nextElement();
            // Compare child.
            if (sameUniqueId(node, child)) {
                return true;
            }

             //recurse for the rest of the children in this enumeration.
            if (isDescendantOf(child, node)) {
                return true;
            }
       }

        return false;
    }   
    
    /**
     * Both user objects must be NodeInfo2; equality is by string value of getUniqueId.
     */
    private static boolean sameUniqueId(FilterableTreeNode nodeA,
            FilterableTreeNode nodeB) {

        NodeInfo2 userObjectA = (NodeInfo2) nodeA.getUserObject();
        NodeInfo2 userObjectB = (NodeInfo2) nodeB.getUserObject();

        if (userObjectA.getUniqueId().equals(userObjectB.getUniqueId())) {
            return true;
        }

        return false;
    }    
    
    /**
     * Nodes of the type in select state 2 only, searched from the root with the root included.
     */
    public Vector getCheckedNodesOfType(short nodeType) {
        // Collect nodes.
        return collectNodesOfType(rootNode, nodeType, (short) 2);
   }
    
    /**
     * Nodes of the type in select state 2 or 3.
     */
    public Vector getCheckedOrPartialNodesOfType(short nodeType) {
        // Collect nodes.
        return collectCheckedOrPartialNodes(rootNode, nodeType);
   }    
    
    /**
     * Integer ids of nodes of the type in select state 2.
     */
    public Vector getCheckedIdsOfType(short nodeType) {
        // Collect node ids.
        return collectIdsOfType(rootNode, nodeType, (short) 2);
   }     
    
    /**
     * Integer ids of nodes of the type in select state 3.
     */
    public Vector getPartialIdsOfType(short nodeType) {
         // Collect node ids.
        return collectIdsOfType(rootNode, nodeType, (short) 3);
    } 
    
    /**
     * Names of nodes of the type in select state 2.
     */
    public Vector getCheckedNamesOfType(short nodeType) {
        // Collect node names.
        return collectNamesOfType(rootNode, nodeType, (short) 2);
    }    
    
    /**
     * Preorder from treeRoot, which is tested too: a node is listed before its descendants and
     * before its later siblings. Each level builds its own Vector and the caller copies it in, so
     * the work grows with tree depth.
     */
    public Vector collectNodesOfType(FilterableTreeNode treeRoot, short nodeType, short checkState) {


        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "recursively getting ids for checked nodes from \"" + treeRoot.getUserObject() + "...");

        Vector nodes = new Vector();

        // Declaration.
        FilterableTreeNode node;
        NodeInfo2 userObject;

        // Get information about current node.
        userObject = (NodeInfo2) treeRoot.getUserObject();

        // Add current node if it has the requested type and state.            
        if (userObject.getType() == nodeType && userObject.getSelectState() == checkState) {
            // Specific case: skip rules of type 22.
            if(userObject instanceof ActionRule  && nodeType == 21){
                
                // Rights case: when type 21 is asked for and the data is an ActionRule, rules
                // whose rule type is 22 are left out; other data classes or other requested types
                // are not filtered this way.
                int ruleType = ((ActionRule) userObject).getRuleType();
                
                if (ruleType != 22) {
                    nodes.add(treeRoot);
                }                 
            } 
            // General case : add to list.
            else {
                nodes.add(treeRoot);
            }
        }

        // Process all children (if any) of current node.
        Enumeration children = treeRoot.children();

        while (children.hasMoreElements()) {
            node = (FilterableTreeNode) children.nextElement();
            // Process recursively.
            Vector childNodes = collectNodesOfType(node, nodeType, checkState);

            // Append results.
            for (int i = 0; i < childNodes.size(); i++) {
                nodes.add(childNodes.get(i));
            }
        }

        // Return.
        return nodes;

    }      
    
    /**
     * Same walk and rule-type 22 exclusion as collectNodesOfType, matching state 2 or 3 instead of
     * one given state.
     */
    public Vector collectCheckedOrPartialNodes(FilterableTreeNode treeRoot, short nodeType) {

        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "recursively getting ids for checked nodes from \"" + treeRoot.getUserObject() + "...");

        Vector nodes = new Vector();

        // Declaration.
        FilterableTreeNode node;
        NodeInfo2 userObject;

        // Get information about current node.
        userObject = (NodeInfo2) treeRoot.getUserObject();

        // Add current node if it has the requested type and is checked or partially checked.    
        if (userObject.getType() == nodeType && (userObject.getSelectState() == 2 || userObject.getSelectState() == 3)) {
            // Specific case: skip rules of type 22.
            if (userObject instanceof ActionRule && nodeType == 21) {

                int ruleType = ((ActionRule) userObject).getRuleType();

                if (ruleType != 22) {
                    nodes.add(treeRoot);
                }
            } // General case : add to list.
            else {
                nodes.add(treeRoot);
            }
       }

        // Process all children (if any) of current node.
        Enumeration children = treeRoot.children();

        while (children.hasMoreElements()) {
            node = (FilterableTreeNode) children.nextElement();
            // Process recursively.
            Vector childNodes = collectCheckedOrPartialNodes(node, nodeType);

            // Append results.
            for (int i = 0; i < childNodes.size(); i++) {
                nodes.add(childNodes.get(i));
            }
        }

        // Return.
        return nodes;

    }       
    
    /**
     * Same walk and exclusion as collectNodesOfType, recording Integer ids; two nodes with the
     * same id both appear.
     */
    public Vector collectIdsOfType(FilterableTreeNode treeRoot, short nodeType,  short checkState) {

        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "recursively getting ids for checked nodes from \"" + treeRoot.getUserObject() + "...");

        Vector ids = new Vector();

        // Declaration.
        FilterableTreeNode node;
        NodeInfo2 userObject;

        // Get information about current node.
        userObject = (NodeInfo2) treeRoot.getUserObject();

        // Add current node if it has the requested type and state.            
        if (userObject.getType() == nodeType && userObject.getSelectState() == checkState) {
            // Specific case: skip rules of type 22.
            if(userObject instanceof ActionRule && nodeType == 21){
               
                int ruleType = ((ActionRule) userObject).getRuleType();
                
                if (ruleType != 22){
                      ids.add(Integer.valueOf(userObject.getId()));
                }
                 
            } else {
               ids.add(Integer.valueOf(userObject.getId()));
            }           
       }

        // Process all children (if any) of current node.
        Enumeration children = treeRoot.children();
        
        while (children.hasMoreElements()) {
            node = (FilterableTreeNode) children.nextElement();
            // Process recursively.
            Vector childIds = collectIdsOfType(node, nodeType, checkState);

            // Append results.
            for (int i = 0; i < childIds.size(); i++) {
                ids.add(childIds.get(i));
            }
        }

        // Return.
        return ids;

    }
    
    
    /**
     * Same walk and exclusion, recording names as getName gives them, which may repeat or be null.
     */
    public Vector collectNamesOfType(FilterableTreeNode treeRoot, short nodeType,  short checkState) {

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ",
                          "recursively getting ids for checked nodes from \"" + treeRoot.getUserObject() + "...");

        Vector nodes = new Vector();

        // Declaration.
        FilterableTreeNode node;
        NodeInfo2 userObject;

        // Get information about current node.
        userObject = (NodeInfo2) treeRoot.getUserObject();

        // Add current node if it has the requested type and state.            
        if (userObject.getType() == nodeType && userObject.getSelectState() == checkState) {
            // Specific case: skip rules of type 22.
            if(userObject instanceof ActionRule  && nodeType == 21){
                
                int ruleType = ((ActionRule) userObject).getRuleType();
                
                if (ruleType != 22){
                  nodes.add(userObject.getName());
                }                             
            } else {
                  nodes.add(userObject.getName());
            }             
       }

        // Process all children (if any) of current node.
        Enumeration children = treeRoot.children();


        while (children.hasMoreElements()) {
            node = (FilterableTreeNode) children.nextElement();
            // Process recursively.
            Vector childNodes = collectNamesOfType(node, nodeType, checkState);

            // Append results.
            for (int i = 0; i < childNodes.size(); i++) {
                nodes.add(childNodes.get(i));
            }
        }

        // Return.
        return nodes;
    }    
    
        
    // Method: getRightIds 
    public Vector getRightIds(short nodeType, boolean add) {        
        // Collect node ids.
        return collectRightIds(rootNode, nodeType, add);
    }    
    
   // Method: collectRightIds 
    public Vector collectRightIds(FilterableTreeNode treeRoot, short nodeType, boolean add) {

        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "recursively getting ids for rights from \"" + treeRoot.getUserObject() + "...");

        // Considers only type 21 nodes in state 2 or 3 and casts their data to ActionRule. With
        // add true it keeps rules whose rule type equals nodeType, with add false the others.
        // Example: nodeType 22 and rules of types 22 and 23: add true gives the first id, add
        // false the second.
        Vector ids = new Vector();

        // Declaration.
        FilterableTreeNode node;
        NodeInfo2 userObject;

        // Get information about current node.
        userObject = (NodeInfo2) treeRoot.getUserObject();

        // Consider current node if it is a rule and is checked or partially checked.            
        if (userObject.getType() == 21
                && (userObject.getSelectState() == 2 || userObject.getSelectState() == 3) ) {

            // Declare specific case to consider.
            boolean processDefined;

            // Verify if the right is of specific type.
            if (((ActionRule) userObject).getRuleType() == nodeType) {
                processDefined = true;
            } else {
                processDefined = false;
         }                

            // Add if the type match equals the add flag.
            if ((processDefined && add) || (!processDefined && !add)) {
                 ids.add(Integer.valueOf(userObject.getId()));
            }
         }

        // Process all children (if any) of current node.
        Enumeration children = treeRoot.children();

        while (children.hasMoreElements()) {
            node = (FilterableTreeNode) children.nextElement();
            // Process recursively.
            Vector childIds = collectRightIds(node, nodeType, add);

            // Append results.
            for (int i = 0; i < childIds.size(); i++) {
                ids.add(childIds.get(i));
            }
        }

        // Return.
        return ids;

    }    
    
    // Method: getSelectedNode
    public FilterableTreeNode getSelectedNode() {
        
        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "getting selected node...");
        
        // Get the first selected row in the tree.
        int row = treeView.getSelectedRow();
        // Return selected node in the tree table.          
        return (FilterableTreeNode) treeView.getModel().getValueAt(row, 0);
    }    
  
    /**
     * Returns null, not an empty Vector, when no row is selected; otherwise the nodes in the order
     * of getSelectedRows, read from column 0 of the table model, which must hold the node.
     */
    public Vector getSelectedNodes() {

        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "getting selected nodes...");

        // Get selected rows.
        int[] rows = treeView.getSelectedRows();

        // If something was found.
        if (rows.length > 0) {

            // Initialize output vector.
            Vector selectedNodeList = new Vector();

            // Process selected nodes.
            for (int i = 0; i < rows.length; i++) {

                // Add selected node in the tree table.          
                selectedNodeList.add((FilterableTreeNode) treeView.getModel().getValueAt(rows[i], 0));
               }

            return selectedNodeList;
        } else {
            return null;
        }
    }    
    
    // Method: getSelectedNodeId
    public String getSelectedNodeId() {
        
        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "getting selected node unique id...");
        
        // Get the first selected row in the tree.
        FilterableTreeNode selectedNode = getSelectedNode();

        // No selected node means no id.
        if (selectedNode == null) {
            return null;
        }
        // Return selected node.
        NodeInfo2 userObject = (NodeInfo2) selectedNode.getUserObject();
        
        // Return.
        return userObject.getUniqueId();
    }     
    
   
    /**
     * The selected id is saved before adding; afterwards that node is selected again by key,
     * through selectKey with history tracing, only if its id is still in nodeIndex.
     */
    public void addNodeToSelected(FilterableTreeNode nodeToAdd) {

        // Remember selected node.
        String selectedNodeId = getSelectedNodeId();

        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "adding node to selected node...");

        // Add node.
        addNodeTo(nodeToAdd, getSelectedNode());

        // Reselect the previously selected node if it still exists.
        if (findNodeByKey(selectedNodeId) != null) {
            selectKey(selectedNodeId);
        }
    }     
    
    public void addNodeToRoot(FilterableTreeNode nodeToAdd) {
        // Appends the node as the last child of the root.
        addNodeTo(nodeToAdd, rootNode);
    }  
    
    // Method: addNodeTo
    public void addNodeTo(FilterableTreeNode nodeToAdd, FilterableTreeNode refNode) {

        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "adding node to node...");

        // If a node is missing, return.
        if (refNode == null || nodeToAdd == null) {
            // If either node is null nothing happens, and the model is not refreshed.
            return;
        }

        // The node becomes the last child of refNode; it is not entered into nodeIndex or
        // searchIndex here, so key and name lookups miss it unless registerNode is called as well.
        refNode.add(nodeToAdd);

        // Refresh.
        refreshModel();
     }  
    
     // Method: deleteSelectedNode
    public void deleteSelectedNode() {

        // Trace.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "deleting node...");

        // Get selected node.
        FilterableTreeNode selectedNode = getSelectedNode();
        // If a selection was found.
        if (selectedNode != null) {

            // Remove it.
            selectedNode.removeFromParent();

            // Refresh.
            refreshModel();
        }
    }  
    
     // // Static methods //////////
    public static FilterableTreeNode copyTree(short treeType, FilterableTreeNode treeNode) {

        // Copy not recursively the tree object.
        FilterableTreeNode fromRoot = null;
        // Each tree type copies its node data with its own copy method. Unlisted types use the
        // generic NodeInfo2 copy. The copy is deep in structure: every child is copied in turn.
        switch (treeType) {

            // Each branch casts the node data to the class of that tree kind, so treeType must
            // match the data or a ClassCastException is thrown.
            case 1:
                fromRoot = new FilterableTreeNode(((UserNodeData) treeNode.getUserObject()).copy());
                break;
                
            case 2:
                fromRoot = new FilterableTreeNode(((SutNodeData) treeNode.getUserObject()).copy());
                break;
                
            case 3:
                fromRoot = new FilterableTreeNode(((AgentNodeData) treeNode.getUserObject()).copy());
                break;
                
            case 4:
                fromRoot = new FilterableTreeNode(((RequirementNode) treeNode.getUserObject()).copy());
                break;

            case 5:
                fromRoot = new FilterableTreeNode(((SpecificationNode) treeNode.getUserObject()).copySpecificationNode());
                break;

            case 6:
                fromRoot = new FilterableTreeNode(((SpecNode) treeNode.getUserObject()).copy4());
                break;

            case 7:
                fromRoot = new FilterableTreeNode(((TestNode) treeNode.getUserObject()).copyNode());
                break;
                
            case 8:
                fromRoot = new FilterableTreeNode(((CampaignNode) treeNode.getUserObject()).copy3());
                break;
                
            case 9:
                fromRoot = new FilterableTreeNode(((DefectTreeNode) treeNode.getUserObject()).copy5());
                break;

            case 10:
                fromRoot = new FilterableTreeNode(((DocumentNodeData) treeNode.getUserObject()).copy6());
                break;

            case 11:
                fromRoot = new FilterableTreeNode(((ReportNodeData) treeNode.getUserObject()).copy());
                break;

            case 12:
                fromRoot = new FilterableTreeNode(((AssetElement) treeNode.getUserObject()).copyAssetNode());
                break;
                
            case 16:
                fromRoot = new FilterableTreeNode(((ScheduleNodeData) treeNode.getUserObject()).copy());
                break;                                           

            case 17:
                fromRoot = new FilterableTreeNode(((ProgressNodeData) treeNode.getUserObject()).copy9());
                break;

            default:
                fromRoot = new FilterableTreeNode(((NodeInfo2) treeNode.getUserObject()).copy());
                break;

        }

        // Copy each child recursively.
        Enumeration children = treeNode.children();

        while (children.hasMoreElements()) {
            FilterableTreeNode childNode = (FilterableTreeNode) children.nextElement();
            // Children are copied with the same treeType and appended in order, so the copy keeps
            // the shape and child order; the source tree is not changed.
            fromRoot.add(copyTree(treeType, childNode));
        }

        // Return the copy.
        return fromRoot;
   }

    // Method: copyTreeFiltered
    public static FilterableTreeNode copyTreeFiltered(short treeType, FilterableTreeNode treeNode, short nodeToFilter, int idToFilter) {

        // Get current node information.
        NodeInfo2 currentNodeInfo = (NodeInfo2) treeNode.getUserObject();
        // A node of type nodeToFilter whose id differs from idToFilter is dropped with its whole
        // subtree, and if that is the starting node the result is null. Example: nodeToFilter 4,
        // idToFilter 12: a type 4 node with id 12 is copied, one with id 15 is not, nodes of other
        // types are copied.
        short currentNodeType = currentNodeInfo.getType();
        int currentNodeId = currentNodeInfo.getId();

        // Filter out nodes of the given type whose id differs.
        if (currentNodeType == nodeToFilter && currentNodeId != idToFilter) {
            return null;
        }

        // Copy the current node.
        FilterableTreeNode fromRoot = null;

        switch (treeType) {            
            // The casts act on the NodeInfo2 already read, so treeType must match the data class
            // just as in copyTree.
            case 1:
                fromRoot = new FilterableTreeNode(((UserNodeData) currentNodeInfo).copy());
                break;
                
            case 2:
                fromRoot = new FilterableTreeNode(((SutNodeData) currentNodeInfo).copy());
                break;   
                
            case 3:
                fromRoot = new FilterableTreeNode(((AgentNodeData) currentNodeInfo).copy());
                break;                   
                
            case 4:
                fromRoot = new FilterableTreeNode(((RequirementNode) currentNodeInfo).copy());
                break;

            case 5:
                fromRoot = new FilterableTreeNode(((SpecificationNode) currentNodeInfo).copySpecificationNode());
                break;

            case 6:
                fromRoot = new FilterableTreeNode(((SpecNode) currentNodeInfo).copy4());
                break;

            case 8:
                fromRoot = new FilterableTreeNode(((CampaignNode) currentNodeInfo).copy3());
                break;

            case 9:
                fromRoot = new FilterableTreeNode(((DefectTreeNode) currentNodeInfo).copy5());
                break;

            case 10:
                fromRoot = new FilterableTreeNode(((DocumentNodeData) currentNodeInfo).copy6());
                break;

            case 11:
                fromRoot = new FilterableTreeNode(((ReportNodeData) currentNodeInfo).copy());
                break;

            case 12:
                fromRoot = new FilterableTreeNode(((AssetElement) currentNodeInfo).copyAssetNode());
                break;
                
            case 16:
                fromRoot = new FilterableTreeNode(((ScheduleNodeData) currentNodeInfo).copy());
                break;                                          
                
            case 17:
                fromRoot = new FilterableTreeNode(((ProgressNodeData) currentNodeInfo).copy9());
                break;                                    

            // Unlisted tree types, including type 7, are copied as TestNode here. This differs
            // from copyTree, whose default uses NodeInfo2.
            default:
                fromRoot = new FilterableTreeNode(((TestNode) currentNodeInfo).copyNode());
                break;
        }

        // Copy each child recursively.
        Enumeration children = treeNode.children();
        while (children.hasMoreElements()) {

            // Get next child node.
            FilterableTreeNode childNode = (FilterableTreeNode) children.nextElement();
            FilterableTreeNode copyNode = copyTreeFiltered(treeType, childNode, nodeToFilter, idToFilter);

            // If null was returned, this sub tree is filtered out.
            if (copyNode != null) {
                // A null copy means the child was filtered out, so it is simply not added.
                fromRoot.add(copyNode);
            }
        }

        // Return the copy.
        return fromRoot;
    }    
   
    
    // Method: indexTree
    public static void indexTree(FilterableTreeNode treeNode, Hashtable nodeTable, Hashtable subNodeTable) {

        // Get node data.
        NodeInfo2 info = (NodeInfo2) treeNode.getUserObject();

        // Use static method.
        TreeNotifier.addToTables(nodeTable, subNodeTable, info, treeNode);

        // Index all children in the same way.
        Enumeration children = treeNode.children();

        // Unlike registerNodeInTable, this static walk passes every node, root included, to
        // TreeNotifier.addToTables with the given tables, in preorder.
        while (children.hasMoreElements()) {
            FilterableTreeNode childNode = (FilterableTreeNode) children.nextElement();
            indexTree(childNode, nodeTable, subNodeTable);
        }

    }
       
    // Method: getTreeModelRef
    public TreeSpecHost getTreeModelRef() {
        return context;
    }
    
    // Method: getTreeLayout
    public FilterPanel getTreeLayout() {
        return panelState;
    }

    // the host and button panel under the names the tree mouse handler uses
    public TreeSpecHost getContentContainer() { return getTreeModelRef(); }

    /**
     * Same object as getTreeLayout.
     */
    public FilterPanel getButtonPanel() { return getTreeLayout(); }

    // Method: getDefaultType (the tree kind, 1 user .. 17 dashboard; each factory gives its own, -1 here)
    public short getDefaultType() {
        return -1;
    }
    
    // Method: getNodeIndex
    public Hashtable getNodeIndex(){
        // Returns the live table, not a copy, so changes made through it affect findNodeByKey.
        return nodeIndex;
    }
    
    // Method: getSubNodeIndex
    public Hashtable getSubNodeIndex() {
        // Returns the live sub-node table.
        return subNodeIndex;
    }
    // Method: getChosenNode
    public FilterableTreeNode getChosenNode() {
        // Returns chosenNodeRef, not the chosenNode field.
        return chosenNodeRef;
    }

    // Method: getTreeRootType
    public short getTreeRootType() {
        return rootType;
    }
   
    // Getter: getSelectedType
    public short getSelectedType() {
        return selectedType;
    }
    
    // Method: getCurrentKey
    public String getCurrentKey() {
        return currentKey;
    }
    
    // Method: getCurrentTime
    public long getCurrentTime() {
        return currentTime;
    }
    
    // Method: isSelectStateMode
    public boolean isSelectStateMode() {
        return selectStateMode;
    }    
    
     // // Setters //////////
    // Method: setCurrentKey
    public void setCurrentKey(String key, long time) {
        // Key and time are always set as a pair.
        currentKey = key;
        currentTime = time;
    } 
   
    // Method: setChosenNode
    public void setChosenNode(FilterableTreeNode recentlySelectedNode) {
        // Debug.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "set chosen node to " + recentlySelectedNode);
        // Null is accepted and clears the chosen node.
        chosenNodeRef = recentlySelectedNode;
    }    
      
    
    /**
     * Acts on the panel passed in, not on panelState; each of the three add-operator buttons is
     * skipped if the panel returns null for it.
     */
    public void setAddButtonsEnabled(FilterPanel panel, boolean value) {

        // Trace.
        if (value) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling add operator buttons...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling add operator buttons...");
        }

        if (panel.getAddOperatorButton1() != null) {
            panel.getAddOperatorButton1().setEnabled(value);
        }
        if (panel.getAddOperatorButton2() != null) {
            panel.getAddOperatorButton2().setEnabled(value);
        }
        if (panel.getAddOperatorButton3() != null) {
            panel.getAddOperatorButton3().setEnabled(value);
        }
   } 
    
    
    /**
     * Same null-skip rule for the add-expression button.
     */
    public void setAddExpressionEnabled(FilterPanel panel, boolean value) {

        if (value) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling add expression button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling add expression button...");
        }

        if (panel.getAddExpressionButton() != null) {
            panel.getAddExpressionButton().setEnabled(value);
        }
   }    
    
    
    /**
     * Same null-skip rule for the move-up button.
     */
    public void setMoveUpEnabled(FilterPanel panel, boolean value) {
        // Trace.
        if (value) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling move step up button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling move step up button...");
        }

        // Update graphical user interface.
        if (panel.getMoveUpButton() != null) {
            panel.getMoveUpButton().setEnabled(value);
        }    
        
    }   
    
    
    /**
     * Same null-skip rule for the move-down button.
     */
    public void setMoveDownEnabled(FilterPanel panel, boolean value) {

        // Trace.
        if (value) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling move step down button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling move step down button...");
        }

        if (panel.getMoveDownButton() != null) {
            panel.getMoveDownButton().setEnabled(value);
        }
   }    
    
          
    /**
     * Same null-skip rule for the add-parameter button.
     */
    public void setAddParameterEnabled(FilterPanel panel, boolean value) {

        // Trace.
        if (value) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling add parameter button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling add parameter button...");
        }

        if (panel.getAddParameterButton() != null) {
            panel.getAddParameterButton().setEnabled(value);
        }
    } 
    
    /**
     * Same null-skip rule for the add-check button.
     */
    public void setAddCheckEnabled(FilterPanel panel, boolean value) {

        // Trace.
        if (value) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling add check button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling add check button...");
        }

        if (panel.getAddCheckButton() != null) {
            panel.getAddCheckButton().setEnabled(value);
        }
    }     
    
   
    /**
     * Same null-skip rule for the delete button.
     */
    public void setDeleteEnabled(FilterPanel panel, boolean value) {

        // Trace.
        if (value) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling delete button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling delete button...");
        }

        if (panel.getDeleteButton() != null) {
            panel.getDeleteButton().setEnabled(value);
        }
    }    
    
   
    /**
     * Same null-skip rule for the edit button.
     */
    public void setEditEnabled(FilterPanel panel, boolean value) {

        // Trace.
        if (value) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling edit button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling edit button...");
        }

        if (panel.getEditButton() != null) {
            panel.getEditButton().setEnabled(value);
        }
    }    
    
    
    /**
     * Same null-skip rule for the export button.
     */
    public void setExportEnabled(FilterPanel panel, boolean value) {

        // Trace.
        if (value) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling export testplan button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling export testplan button...");
        }

        if (panel.getExportTestplanButton() != null) {
            panel.getExportTestplanButton().setEnabled(value);
        }
    }   
   
    
    /**
     * Same null-skip rule for the import button.
     */
    public void setImportEnabled(FilterPanel panel, boolean value) {

        // Trace.
        if (value) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "enabling import testplan button...");
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "disabling import testplan button...");
        }

        if (panel.getImportTestplanButton() != null) {
            panel.getImportTestplanButton().setEnabled(value);
        }
    }
    
    // Method: setSelectStateMode
    public void setReadOnly(boolean readOnly) {
        // Only stores the flag here; it has to be set before the tree is built to reach the
        // renderers.
        this.readOnly = readOnly;
    }

    public void setSelectStateMode(boolean selectStateMode) {
        // Read by applySelectState for the descendants it reaches without force.
        this.selectStateMode = selectStateMode;
    }     
    
    // Method: hideColumn
    public void hideColumn(int columnId){
        
        // Hide column.
        treeView.getColumnModel().getColumn(columnId).setMinWidth(0);
        // With minimum and maximum width both 0 and resizing off, the column stays at zero width;
        // columnId indexes the column model. Showing it again needs the maximum width raised
        // first.
        treeView.getColumnModel().getColumn(columnId).setMaxWidth(0);
        treeView.getColumnModel().getColumn(columnId).setResizable(false);
        
    }
             
    // Method: refreshModel
     public void refreshModel(){        
        // Get model.
        TreeTableModel2 model = (TreeTableModel2) treeView.getModel();
        // The table model must be a TreeTableModel2; the whole model is refreshed, while
        // refreshNode redraws a single row.
        model.refresh();        
     } 

    // Method: refreshNode
    public void refreshNode(FilterableTreeNode node) {

        // A key that is not in the index gives a null node: nothing to refresh then.
        if (node == null) {
            return;
        }

        // Trace.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[tree fact     ]  ", "refreshing " + typeLabel(this) + " node \"" + node.getUserObject() + "\"...");

        // Only the node's own row is redrawn: its parent reports it changed, the root reports itself.
        FilterableTreeNode parent = (FilterableTreeNode) node.getParent();
        if (parent == null) {
            treeAccess.fireTreeNodesChanged(this, node.getPath(), null, null);
        } else {
            treeAccess.fireTreeNodesChanged(this, parent.getPath(), new int[] {parent.getIndex(node)}, new Object[] {node});
        }
        // The whole table is repainted after the change event.
        treeView.repaint();
    }

         
    /**
     * Empty in this class.
     */
    public void onNodeChanged(FilterableTreeNode node) {

    }   
    
   // Method: getPanel
    public JPanel getPanel() {
        return panel;
    }      
    

   // Method: typeLabel
    private String typeLabel(ObjectTreeManager treeFact) {

        // Text used only in trace messages; the first matching instanceof wins and any kind not
        // listed gives unknown.
        if (this instanceof TreeFactory2) {
            return "dashboard";
        } else if (this instanceof UserTreeFact) {
            return "user";
        } else if (this instanceof SutTreePanel) {
            return "sut";
        }else if (this instanceof RequirementTreeFactory) {
            return "requirement";
        } else if (this instanceof CopyTreeFactory) {
            return "specification";
        } else if (this instanceof TreeFactoryImpl2) {
            return "test";
        } else if (this instanceof CampTreeFactory) {
            return "campaign";
        } else if (this instanceof DefectTreeFactory) {
            return "defect";
        } else if (this instanceof FilterTreeFactory) {
            return "filter";
        } else if (this instanceof StepTreePanel) {
            return "step";
        } else if (this instanceof RightsTreeBuilder) {
            return "right";
        } else if (this instanceof AgentTreeFactory) {
            return "agent";
        } else if (this instanceof DocumentFolderMover) {
            return "document";
        } else if (this instanceof ProjectTreeFactory) {
            return "project";
        } else if (this instanceof TreeTableFactory) {
            return "sql report";
        } else if (this instanceof TreePanelFactory) {
            return "asset";
        }

            // Return in all the cases.
            return "unknown";
     }
   
    // Method: elementKey
    private String elementKey(ObjectTreeManager treeFact) {

        // Localization key given as the argument of the time-consuming warning; filter, step and
        // rights trees are not listed and give unknown.
        if (this instanceof TreeFactory2) {
            return "element.dashboard";
        } else if (this instanceof UserTreeFact) {
            return "element.user";
        } else if (this instanceof SutTreePanel) {
            return "element.sut";
        } else if (this instanceof RequirementTreeFactory) {
            return "element.requirement";
        } else if (this instanceof CopyTreeFactory) {
            return "element.specification";
        } else if (this instanceof TreeFactoryImpl2) {
            return "element.test";
        } else if (this instanceof CampTreeFactory) {
            return "element.campaign";
        } else if (this instanceof DefectTreeFactory) {
            return "element.defect";
        } else if (this instanceof AgentTreeFactory) {
            return "element.agent";
        } else if (this instanceof DocumentFolderMover) {
            return "element.document";
        } else if (this instanceof ProjectTreeFactory) {
            return "element.project";
        } else if (this instanceof TreeTableFactory) {
            return "element.sql_report";
        } else if (this instanceof TreePanelFactory) {
            return "element.asset";
        }

            // Return in all the cases.
            return "unknown";    
     } 
    // Method: getColumnWidths
    public ArrayList getColumnWidths() {
        
        // Get number of columns.
        int columnCount = treeView.getColumnCount();
        // Preferred widths in column-model order, as Integers; setColumnWidths takes such a list
        // back.
        ArrayList growVector = new ArrayList();
        
        // Collect column widths.
        for (int i = 0; i < columnCount; i++) {
            Integer length = Integer.valueOf(treeView.getColumnModel().getColumn(i).getPreferredWidth());
            growVector.add(length);            
        }
        
        // Return.
        return growVector;
    }    
    
    // Method: setColumnWidths
     public void setColumnWidths(ArrayList widthVector) {
        
        // Applies widths by position from column 0; the list must not be longer than the column
        // count, while a shorter list leaves the remaining columns as they are.
        for (int i = 0; i < widthVector.size(); i++) {
            Integer length = (Integer) widthVector.get(i);
            treeView.getColumnModel().getColumn(i).setPreferredWidth(length.intValue());
        }
    } 
}
