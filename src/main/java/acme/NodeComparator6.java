/*
 * Orders tree nodes by the CampaignNode in each node's user object, choosing the field by which of
 * the model's column indexes sortColumn matches, and negating the result when ascending is false;
 * it starts on column 0, ascending.
 */
package acme;

public class NodeComparator6 implements ImportTask, NodeComparator4 {
	
	private       int			 sortColumn;
    private       boolean      ascending;
    private final CampaignTreeModel sortContext;



	public NodeComparator6(final CampaignTreeModel ttm)
    {
        sortContext = ttm;
        sortColumn = 0;
        ascending = true;
    }


	/* the args are tree nodes; their user objects are compared. */
    /* return 0 --> no sort. */
	@Override
	public int compare(final Object arg1, final Object arg2)
    {
        int compVal = 0;
        // Both arguments must be FilterableTreeNodes whose user objects are CampaignNodes, or the
        // casts throw ClassCastException.
        final CampaignNode cn1 = (CampaignNode)((FilterableTreeNode)arg1).getUserObject();
        final CampaignNode cn2 = (CampaignNode)((FilterableTreeNode)arg2).getUserObject();
        
		if (sortColumn == sortContext.getNodeColumn()) {
			compVal = cn1.toString().compareTo(cn2.toString());
		}
		
		else if (sortColumn == sortContext.getNameColumn()) {
			// If either date is null the pair compares as equal (0), and the same holds for the
			// stop dates below.
			if ((cn1.getStartDate() != null) && (cn2.getStartDate() != null)) {
				compVal = cn1.getStartDate().compareTo(cn2.getStartDate());
			}
		}
		
		else if (sortColumn == sortContext.getStartDateColumn()) {
			if ((cn1.getStopDate() != null) && (cn2.getStopDate() != null)) {
				compVal = cn1.getStopDate().compareTo(cn2.getStopDate());
			}
		}
		
		else if (sortColumn == sortContext.getProgressColumn())
        {
            // Counts are compared in reverse: 3 against 5 yields 1, so while ascending the node
            // with more campaigns sorts first.
            if (cn1.getNbCampaigns() < cn2.getNbCampaigns())
                compVal = 1;
            else if (cn1.getNbCampaigns() > cn2.getNbCampaigns())
                compVal = -1;
            else
                compVal = 0;
        }
		else if (sortColumn == sortContext.getResultsColumn())
        {
            if (cn1.getNbCampaignSessions() < cn2.getNbCampaignSessions())
                compVal = 1;
            else if (cn1.getNbCampaignSessions() > cn2.getNbCampaignSessions())
                compVal = -1;
            else
                compVal = 0;
		}
		
        else
            compVal = 0;

        // A sortColumn matching none of the indexes yields 0 in either direction, since negating 0
        // leaves 0.
        if (ascending)
            return compVal;
        else
            return -compVal;
    }
}
