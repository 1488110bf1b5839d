package acme;

import java.util.Vector;

/**
 * Tree node of the rights tree: a permission group and the actions (permission codes) it holds.
 */
public class ActionRule extends NodeInfo2
{
    protected Vector actions;
    protected short ruleType;

    public ActionRule(short pType, int pId, String pName)
    {
        super(pType, pId, pName);
        // Every rule starts with an empty action list. ruleType stays 0 until setTarget is called.
        actions = new Vector();
    }

    public Vector getActions()
    {
        return actions;
    }

    public short getRuleType()
    {
        return ruleType;
    }

    public short getSelectionState()
    {
        return selectState;
    }

    public short getGroupType()
    {
        // Group type, icon type and rule type all return the one ruleType field set by setTarget.
        return ruleType;
    }

    public void setActions(Vector pActions)
    {
        // Keeps the caller's vector itself, so later changes to it show in getActions.
        actions = pActions;
    }

    public short getIconType()
    {
        return ruleType;
    }

    /** letter of an action (1 view, 2 edit, 3 create, 4 delete, 5 move, 6 run), as written in the rights XML. */
    public static String keywordFor(short pType)
    {
        // Returns the letter at position pType-1, so 2 gives "E". A type outside 1..6 makes
        // substring throw StringIndexOutOfBoundsException.
        return "VECDMR".substring(pType - 1, pType);
    }

    /** readable name of a select state. */
    public static String stateToString(short pState)
    {
        return NodeInfo2.selectStateName(pState);
    }

    /** unique key of an item of the given type and id. */
    public static String buildKey(short pType, int pId)
    {
        return NodeInfo2.uniqueIdFor(pType, pId);
    }

    /** type of the items the rule applies to. */
    public void setTarget(short pTarget)
    {
        ruleType = pTarget;
    }
}
