package acme;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * The specification coverage tab of the requirement views, under the name those views build it
 * with: the requirement's specification tree (ReqSpecTreePanel, a RequirementSpecPanel).
 */
public class SpecificationTreePanel extends ReqSpecTreePanel
{
    /**
     * Adds nothing of its own: every argument goes unchanged to ReqSpecTreePanel, so all behaviour
     * lives there.
     */
    public SpecificationTreePanel(ResultsTabsPanel aRequirementView, String pTitle, FilterableTreeNode aSpecificationRoot, Node aLinkedSpecifications, Hashtable pNodesById, Hashtable pNodesByUniqueId)
    {
        super(aRequirementView, pTitle, aSpecificationRoot, aLinkedSpecifications, pNodesById, pNodesByUniqueId);
    }
}
