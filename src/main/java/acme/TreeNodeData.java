package acme;

/**
 * Generic tree node built by the connectors (bug trackers, agents, users): the NodeInfo2 identity,
 * the owning folder, a sub-type, a free description and the status/severity/priority read from
 * the external tool.
 */
public class TreeNodeData extends NodeInfo2
{
    protected int ownerFolderId;
    protected short nodeSubType;
    protected short externalPriority;
    protected short externalSeverity;
    protected short externalStatus;
    protected String description = "";
    protected int[] statusStatistics;
    protected int[] severityStatistics;
    protected int[] priorityStatistics;

    public TreeNodeData(short pType, int pId, String pName)
    {
        super(pType, pId, pName);
    }

    /**
     * @param pDescription free text kept with the node (e.g. an agent's operating system)
     */
    public TreeNodeData(short pType, int pId, String pName, String pDescription)
    {
        super(pType, pId, pName);
        description = pDescription;
    }

    public int getOwnerFolderId()
    {
        return ownerFolderId;
    }

    public short getNodeType()
    {
        return type;
    }

    public short getNodeSubType()
    {
        return nodeSubType;
    }

    public short getExternalPriority()
    {
        return externalPriority;
    }

    public short getExternalSeverity()
    {
        return externalSeverity;
    }

    public short getExternalStatus()
    {
        return externalStatus;
    }

    public String getDescription()
    {
        return description;
    }

    /** unique key of an item of the given type and id. */
    public static String formatKey(short pType, int pId)
    {
        return NodeInfo2.uniqueIdFor(pType, pId);
    }

    public void setStatusStatistics(int[] pStatistics)
    {
        statusStatistics = pStatistics;
    }

    public void setSeverityStatistics(int[] pStatistics)
    {
        severityStatistics = pStatistics;
    }

    public void setPriorityStatistics(int[] pStatistics)
    {
        priorityStatistics = pStatistics;
    }
}
