package acme;

import org.w3c.dom.Node;

/**
 * Revisions tab of an item view. The item views name it AttachmentRevisionsPanel; the panel
 * itself is RevisionsPanel, whose openRevisions opens a revision for each of these views.
 */
public class AttachmentRevisionsPanel extends RevisionsPanel
{
    /**
     * Adds nothing to RevisionsPanel; all behaviour comes from it.
     */
    public AttachmentRevisionsPanel(ResultsTabsPanel aParent, Node aRevisionsNode)
    {
        super(aParent, aRevisionsNode);
    }
}
