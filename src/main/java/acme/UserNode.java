package acme;

/**
 * A node of the users tree as the tree is loaded from the database: a user folder (3), a user
 * group (33) or a user (12), labelled for a user with the person's first and last name. The
 * schedule panel marks the current user's node visible when it preselects it.
 */
public class UserNode extends UserNodeData
{
    private boolean visible = false;

    public UserNode(short pType, int pId, String pName)
    {
        super(pType, pId, pName);
    }

    public UserNode(short pType, int pId, String pName, String pFirstName, String pLastName, String pEmail)
    {
        super(pType, pId, pName, true, false, ((pFirstName == null ? "" : pFirstName) + " " + (pLastName == null ? "" : pLastName)).trim());
    }

    public void setVisible(boolean pVisible)
    {
        visible = pVisible;
    }
}
