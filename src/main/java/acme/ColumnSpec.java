package acme;

/**
 * Description of one column of a DataTablePanel / ObjectTableModel: its title, its sizes, whether
 * it can be edited and, for columns read from an XML column preset, the attributes the cell values
 * are taken from.
 */
public class ColumnSpec
{
    /**
     * All fields are final, so a spec cannot change once built. The preset attributes are null for
     * columns not read from XML.
     */
    private final String  title;
    private final int     preferredWidth;
    private final int     minWidth;
    /**
     * 0 means no maximum width.
     */
    private final int     maxWidth;
    private final boolean editable;
    private final String  sourceAttribute;
    private final String  colorRGBAttribute;
    private final String  uniqueIdAttribute;
    private final String  uniqueSubIdAttribute;
    /**
     * -1 means the column is not linked to any tree.
     */
    private final short   treeType;
    private final String  typeAttribute;

    /**
     * @param pMaxWidth 0 leaves the column without a maximum width
     */
    public ColumnSpec(String pTitle, int pPreferredWidth, int pMinWidth, int pMaxWidth, boolean pEditable)
    {
        // A plain column: no preset attributes and tree type -1.
        this(pTitle, pPreferredWidth, pMinWidth, pMaxWidth, pEditable, null, null, null, null, (short) -1, null);
    }

    /**
     * Column of an XML preset: the cell value is read from pSourceAttribute, its colour from
     * pColorRGBAttribute, and the item it stands for from pUniqueIdAttribute/pUniqueSubIdAttribute
     * in a tree of type pTreeType (-1 = none).
     */
    public ColumnSpec(String pTitle, int pPreferredWidth, int pMinWidth, int pMaxWidth, boolean pEditable,
                      String pSourceAttribute, String pColorRGBAttribute,
                      String pUniqueIdAttribute, String pUniqueSubIdAttribute,
                      short pTreeType, String pTypeAttribute)
    {
        title = pTitle;
        preferredWidth = pPreferredWidth;
        minWidth = pMinWidth;
        maxWidth = pMaxWidth;
        editable = pEditable;
        sourceAttribute = pSourceAttribute;
        colorRGBAttribute = pColorRGBAttribute;
        uniqueIdAttribute = pUniqueIdAttribute;
        uniqueSubIdAttribute = pUniqueSubIdAttribute;
        treeType = pTreeType;
        typeAttribute = pTypeAttribute;
    }

    public String getTitle()
    {
        return title;
    }

    /** the column name shown in the table header (the title). */
    public String getName()
    {
        return title;
    }

    public int getPreferredWidth()
    {
        return preferredWidth;
    }

    public int getMinWidth()
    {
        return minWidth;
    }

    public int getMaxWidth()
    {
        return maxWidth;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public String getSourceAttribute()
    {
        return sourceAttribute;
    }

    public String getColorRGBAttribute()
    {
        return colorRGBAttribute;
    }

    public String getUniqueIdAttribute()
    {
        return uniqueIdAttribute;
    }

    public String getUniqueSubIdAttribute()
    {
        return uniqueSubIdAttribute;
    }

    public short getTreeType()
    {
        return treeType;
    }

    public String getTypeAttribute()
    {
        return typeAttribute;
    }

    @Override
    public String toString()
    {
        // The title is returned so that a spec placed in a Swing list or combo box shows its
        // title.
        return title;
    }
}
