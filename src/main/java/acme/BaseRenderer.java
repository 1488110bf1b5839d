package acme;

/**
 * Name cell of a test tree row: the name, shown after an optional prefix.
 */
public class BaseRenderer implements ImportTask
{
    private final String prefix;
    private final String text;

    public BaseRenderer(String prefix, String name)
    {
        // Null prefix or name becomes an empty string, so toString never prints "null".
        this.prefix = (prefix == null) ? "" : prefix;
        this.text = (name == null) ? "" : name;
    }

    public String getText()
    {
        return text;
    }

    public String toString()
    {
        return prefix + text;
    }
}
