package acme;

/**
 * The campaign session view as the campaign tree opens it (a node of type 9). Every campaign
 * session view is made under this name, so the panels, tasks and dialogs that hold a Campaign
 * reach the SessionResultsPanel that shows the session.
 */
public class Campaign extends SessionResultsPanel
{
    public Campaign(FilterableTreeNode aSessionNode)
    {
        // Nothing is added to SessionResultsPanel; the session node is passed on unchanged.
        super(aSessionNode);
    }
}
