package acme;

/**
 * Authoring state of a test case row (the node's maximum order is above 0): read by the check
 * renderers of the test tree tables.
 */
public class StatusFlagValue implements ImportTask, BooleanValueType
{
    private final boolean enabled;

    public StatusFlagValue(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public String toString()
    {
        // Gives "true" or "false", so a renderer that shows text shows the raw flag.
        return String.valueOf(enabled);
    }
}
