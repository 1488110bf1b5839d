package acme;

/**
 * The reusable testcase view (a node of type 38 in the assets tree): the CaseNode tabs (details,
 * procedure, tests, revisions, changes, discussion) under the name the tree and the procedure
 * editors use for it.
 */
public class ConfigPanel extends CaseNode
{
    public ConfigPanel(FilterableTreeNode aReusableTestcaseNode)
    {
        // All tabs come from CaseNode, and the node is passed on unchanged.
        super(aReusableTestcaseNode);
    }
}
