package acme;

/**
 * Description cell of a test tree row: the description, shown after an optional prefix.
 */
public class DescriptionValue implements ImportTask
{
    private final String prefix;
    private final String text;

    public DescriptionValue(String prefix, String description)
    {
        // Nulls become empty strings, so toString never shows "null". getText leaves the prefix
        // out.
        this.prefix = (prefix == null) ? "" : prefix;
        this.text = (description == null) ? "" : description;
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
