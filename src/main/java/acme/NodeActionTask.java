/*
 * Runnable that passes the unique id of a node's NodeInfo2 user object, with the expand flag, to
 * ObjectTreeManager.selectKeyWithTrace.
 */
package acme;

final class NodeActionTask implements Runnable{
        final FilterableTreeNode node;
        final ObjectTreeManager loader;
        final boolean expand;
        NodeActionTask(FilterableTreeNode node, ObjectTreeManager loader, boolean expand) {
            this.node = node;
            this.loader = loader;
            this.expand = expand;
        }
        /**
         * The user object is read when run, not when built, so a change to it in between is used.
         */
        public void run() {
            NodeInfo2 item = (NodeInfo2) node.getUserObject();
            loader.selectKeyWithTrace(item.getUniqueId(), expand);
        }
    }
