package acme;

/**
 * Column class of the tree-table columns that hold a yes/no value (BooleanValue,
 * StatusFlagValue).
 */
public interface BooleanValueType
{
    /**
     * True when the yes/no value is set; the check renderers tick the box then.
     */
    boolean isEnabled();
}
