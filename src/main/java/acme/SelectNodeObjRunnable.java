package acme;

/**
 * The task used to select a given node of a tree later on the event thread.
 */
class SelectNodeObjRunnable implements Runnable {

    final ObjectTreeManager tree;
    final FilterableTreeNode node;
    final boolean notifySuccess;

    /**
     * Keeps the tree and node for run() on the event thread; notifySuccess goes unchanged to
     * selectNode.
     */
    SelectNodeObjRunnable(ObjectTreeManager a_tree, FilterableTreeNode a_node, boolean a_notifySuccess) {
        tree = a_tree;
        node = a_node;
        notifySuccess = a_notifySuccess;
    }

    @Override
    public void run() {
        // Same visibility bracket as the key and path selections of ThreadSafeTreeUtils.
        DatabaseSetup.setStudioVisible(true);
        tree.selectNode(node, notifySuccess);
        DatabaseSetup.setStudioVisible(false);
    }
}
