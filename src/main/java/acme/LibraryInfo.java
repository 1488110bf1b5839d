package acme;

/**
 * One third-party library of the About dialog's list (a row of LibraryTableModel): its name,
 * version and type.
 */
public class LibraryInfo
{
    private final String name;
    private final String version;
    private final String type;

    /**
     * Stores the three strings as given, null included; the fields are final, so a row never
     * changes afterwards.
     */
    public LibraryInfo(String pName, String pVersion, String pType)
    {
        name = pName;
        version = pVersion;
        type = pType;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public String getType()
    {
        return type;
    }
}
