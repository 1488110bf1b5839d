package acme;

/**
 * Data held by a tree node, as the cell renderers and detail panels read it: the node type, the
 * typed label shown in traces, and the name a rename writes back. The NodeInfo2 family provides
 * these members.
 */
public interface NodeData
{
    public short getType();

    public String getTypedLabel();

    /**
     * Only the name can be written through this interface; type and label are read-only here.
     */
    public void setName(String newName);
}
