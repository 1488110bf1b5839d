package acme;

/**
 * Node data of the SQL report tree (tree 11): the root, the folders and the reports; ReportNode
 * adds the report count of a folder. copy is the copy the tree copier makes of each node.
 */
public class ReportNodeData extends NodeInfo2 implements ImportTask
{
    public ReportNodeData(short pType, int pId, String pName)
    {
        super(pType, pId, pName);
    }

    public ReportNodeData(ReportNodeData pNode)
    {
        super(pNode);
    }

    @Override
    public ReportNodeData copy()
    {
        return new ReportNodeData(this);
    }

    /**
     * clone hands on to copy, so both give the same kind of copy and a subclass only has to
     * override copy.
     */
    @Override
    public Object clone()
    {
        return copy();
    }
}
