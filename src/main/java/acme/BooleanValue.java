package acme;

/**
 * Development state of a test case row (the node's minimum order is above 0): read by the
 * check renderers of the test tree tables.
 */
public class BooleanValue implements ImportTask, BooleanValueType
{
    private final boolean enabled;

    /**
     * The state is fixed at construction.
     */
    public BooleanValue(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public String toString()
    {
        // Prints "true" or "false".
        return String.valueOf(enabled);
    }
}
