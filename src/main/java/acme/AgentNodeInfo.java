package acme;

/**
 * What the agent tree factory reads and sets on the nodes of the agent tree (AgentNodeData): the
 * node's kind and id, its check (selection) state, and the agent pool counters.
 */
public interface AgentNodeInfo
{
    short getType();

    int getId();

    short getSelectState();

    void setSelectState(short pState);

    int getNbAgents();

    int getNbInstances();

    short getSynchronization();

    void setNbAgents(int pNbAgents);

    void setNbInstances(int pNbInstances);

    void setSynchronization(short pSynchronization);

    /** node type (agent 24, folder 3, root 1). */
    default short getNodeKind()
    {
        // The default methods only forward to the plain accessors, so an implementer supplies
        // getType, getId and the select state and gets these aliases with them.
        return getType();
    }

    default int getNodeId()
    {
        return getId();
    }

    /** the check state shown by the node's check box (a NodeInfo2 select state). */
    default short getCheckState()
    {
        return getSelectState();
    }

    default void setCheckState(short pState)
    {
        setSelectState(pState);
    }

    static String checkStateName(short pState)
    {
        // A check state is a select state, so it is named the way NodeInfo2 names those.
        return NodeInfo2.selectStateName(pState);
    }
}
