/*
 * Orders FilterableTreeNode rows that hold AgentNodeData, either by display text for the model's
 * node column or by agent count for its count column; sorting starts on column 0, ascending.
 */
package acme;

/**
 * defines tree items comparison.
 */
public class NodeComparator3 implements ImportTask, NodeComparator4 {

    private int sortColumn;
    private boolean ascending;
    private final TreeTableModel model;


    /**
     * constructor.
     *
     * @param model a model
     */
    public NodeComparator3(final TreeTableModel model) {
        this.model = model;
        // set sorting criteria
        sortColumn = 0;
        ascending = true;
    }


    // overrides abstract class
    public int compare(final Object currentRow1, final Object currentRow2) {

        // get current item info
        final FilterableTreeNode currentNode1 = (FilterableTreeNode) currentRow1;
        final AgentNodeData nodeData1 = (AgentNodeData) currentNode1.getUserObject();

        // get second item info
        final FilterableTreeNode currentNode2 = (FilterableTreeNode) currentRow2;
        final AgentNodeData nodeData2 = (AgentNodeData) currentNode2.getUserObject();

        // apply criteria
        int comp = 0;

        // If sortColumn matches neither column, comp stays 0 and every pair compares equal.
        if (sortColumn == model.getNodeColumn()) {
            comp = nodeData1.toString().compareTo(nodeData2.toString());
        } else if (sortColumn == model.getCountColumn()) {
            // Counts are compared in reverse, so ascending order puts larger counts first: 5
            // agents against 3 gives -1.
            if (nodeData1.getNbAgents() < nodeData2.getNbAgents()) {
                comp = 1;
            } else if (nodeData1.getNbAgents() == nodeData2.getNbAgents()) {
                comp = 0;
            } else {
                comp = -1;
            }
        }

        // Descending order simply negates the result.
        return ascending ? comp : -comp;
    }

}
