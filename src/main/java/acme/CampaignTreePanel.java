package acme;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * The specification coverage section of the requirement view (RequirementDetailsPanel builds it
 * on a copy of the specification tree with the specifications linked to the requirement): the
 * ReqSpecTreePanel under the name that view uses. Not the campaign tree container of
 * com.zenrano.xstudio.gui.
 */
public class CampaignTreePanel extends ReqSpecTreePanel
{
    public CampaignTreePanel(ResultsTabsPanel aRequirementView, String pTitle, FilterableTreeNode aSpecificationRoot, Node aLinkedSpecifications, Hashtable pNodesById, Hashtable pNodesByUniqueId)
    {
        // Every argument goes to ReqSpecTreePanel unchanged; both hashtables are handed on as
        // received, so the caller's own tables are the ones used.
        super(aRequirementView, pTitle, aSpecificationRoot, aLinkedSpecifications, pNodesById, pNodesByUniqueId);
    }
}
