package acme;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * The specification tree of a requirement view (the specifications a requirement is linked to),
 * as PanelNavigator recognises it to refresh the requirement's coverage after a change: the
 * RequirementSpecPanel.
 */
public class ReqSpecTreePanel extends RequirementSpecPanel
{
    public ReqSpecTreePanel(ResultsTabsPanel aRequirementView, String pTitle, FilterableTreeNode aSpecificationRoot, Node aLinkedSpecifications, Hashtable pNodesById, Hashtable pNodesByUniqueId)
    {
        // Passes every argument to RequirementSpecPanel unchanged; this type adds no state or
        // behaviour of its own.
        super(aRequirementView, pTitle, aSpecificationRoot, aLinkedSpecifications, pNodesById, pNodesByUniqueId);
    }
}
