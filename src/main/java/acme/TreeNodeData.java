package acme;

/**
 * Tree node that tells the cell renderers its kind: the node type and, for nodes that have one,
 * a sub-type (-1 when none). Base of the calendar nodes.
 */
public class TreeNodeData extends NodeInfo2
{
    public TreeNodeData(short pType, int pId, String pName)
    {
        super(pType, pId, pName);
    }

    /** kind of node used to pick its icon; the node type unless a subclass says otherwise. */
    public short getNodeType()
    {
        return type;
    }

    /** sub-kind of node used to pick its icon; -1 for nodes without sub-types. */
    public short getNodeSubType()
    {
        return (short) -1;
    }
}
