/*
 * Supplies a tree-table model for document nodes in one of three layouts, chosen by a type index
 * of 0, 1 or 2. Each static table below holds one row per layout. The constructor and every getter
 * read row [type], so the rows of all tables must stay aligned column for column. getFieldValue
 * maps the node, name, id, description and placeholder columns to values taken from the node's
 * DocumentNodeData. It hands any column it does not match to the superclass.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class DocumentTreeModel extends BeanTreeTableModel implements ImportTask
{
    /**
     * Column headers per layout. Row 0 has three entries and rows 1 and 2 have two, the same
     * counts as every other table, which the parallel-row scheme requires.
     */
    private final String [][] headerLabels =
    {
          {AppSettings.localization.getTerm("element.Documents"), AppSettings.localization.getTerm("label.Locked_by"), ""}
        , {AppSettings.localization.getTerm("element.Documents"), ""}
        , {AppSettings.localization.getTerm("element.Documents"), ""}
    };

    private static final String [][] iconNames =
    {
          {"", "", "DOCUMENT_NB_TREE"}
        , {"",       "SELECT_TREE"}
        , {"",       "SELECT_TREE"}
    };

    private static final String [][] accessorNames =
    {
          { "getString",    "getString",   "getInt"}
        , {"getString",     "getBoolean"}
        , {"getString",     "getBoolean"}
    };

    private static final String [][] defaultValues =
    {
          { "",  "",  ""}
        , {"",   ""}
        , {"",   ""}
    };

    /**
     * Layout 0 shows the node, then a String, then an Integer. Layout 2's second column uses
     * CheckBoxModel, while layout 1 leaves its second class null.
     */
    protected static Class [][] columnClasses =
    {
           { ColumnTypeMarker.class,  String.class,  Integer.class}
        , {ColumnTypeMarker.class,  null}
        , {ColumnTypeMarker.class,  CheckBoxModel.class}
    };

    // pixel size of each column
    private static final int [][] columnWidths =
    {
           {150, 90, 28}
        ,  {150, 22}
        ,  {150, 22}
    };

    /**
     * Row lengths match columnWidths; getMinimumWidths reads this table.
     */
    private static final int [][] rowHeights  =
    {
            { 18, 20, 18}
        ,   { 18, 22}
        ,   { 18, 22}
    };

    private static final int [][] maxColumnWidths =
    {
            {1700, 200, 50}
        ,  {1700, 22}
        ,  {1700, 22}
    };


    /**
     * Layout 1 draws its second column with RadioCellRenderer and layout 2 with
     * CheckboxTableRendererVariant. Layout 0 sets a renderer only for its Integer column.
     */
    private static final Class []   [] rendererClasses =
    {
            {null, null, StatsCellRenderer14.class}
        ,   {null, RadioCellRenderer.class}
        ,   {null, CheckboxTableRendererVariant.class}
    };

    private static final Class [][] editorClasses =
    {
               {null, null, null}
        ,      {null, ActionEditor.class}
        ,      {null, CheckboxCellEditor2.class}
    };

    // ----------------------------------------------------------

    private final short   type;

    /**
     * Column indexes are set once per layout in the constructor. A value of -1 marks a column the
     * layout lacks; it never equals a real column index from 0 up, so getFieldValue skips it.
     */
    public final int      nodeColumn;
    public final int      nameColumn;
    public final int      idColumn;
    public final int      descriptionColumn;
    public final int      placeholderColumn;

    //--------------------------------------------------------------------------

    public DocumentTreeModel(final short  type)
    {
        // The type indexes the static tables before any field is set, so a type outside 0 to 2
        // throws ArrayIndexOutOfBoundsException here.
        super
        (  iconNames      [type]
         , accessorNames  [type]
         , defaultValues  [type]
         , columnClasses  [type]
        );
        setColumnNames   (headerLabels[type]);
        this.type        = type;

        // Layout 1 uses column 1 as the description column, and layout 2 uses it as the
        // placeholder column. Any other type, which in practice is 0, uses column 1 for the name
        // and column 2 for the document count.
        switch  (type)
        {
            case 1:
                  nodeColumn          = 0;
                  nameColumn          = -1;
                  idColumn            = -1;
                  descriptionColumn = +1;
                  placeholderColumn   =-1;
            break;

            case 2:
                  nodeColumn          = 0;
                  nameColumn          = -1;
                  idColumn            = -1;
                  descriptionColumn = -1;
                  placeholderColumn   = 1;
            break;

            default:
                  nodeColumn          = 0;
                  nameColumn          = 1;
                  idColumn            = 2;
                  descriptionColumn = -1;
                  placeholderColumn   =-1;
        }
    }

    @Override
    public Object getFieldValue
    (  Object node
     , int    column
    )
    {
        CTraceUtils.trace
        (  (short) 4, AppSettings.traceLevel, true
         , TAG_TABLE_DOCUMENT_MODEL
         , "getting value at column " + column + "..."
        );
        // A null node yields an empty cell. A node that is not a FilterableTreeNode fails the cast
        // below with ClassCastException.
        if (node == null)
        {
            return null;
        }

        final FilterableTreeNode folder = (FilterableTreeNode)node;
        final DocumentNodeData    data  = (DocumentNodeData) folder.getUserObject();

        // Checks run in a fixed order, so if two column fields ever held the same index, the
        // earlier branch would win. Example: in layout 0, column 2 equals idColumn and returns the
        // document count boxed as an Integer, which matches the Integer column class.
        if (data != null)
        {
            // In layout 1, column 1 returns an IntLabel with empty text that carries the node's
            // choice state. In layout 2, column 1 returns null. Any column not matched falls
            // through to the superclass.
            if   (column == nodeColumn)          return folder;

            else
            if   (column == nameColumn)
            {
                // A depth of -1 shows an empty cell. Any other depth is used as the key into
                // AppSettings.userNamesById.
                if (data.getDepth() == -1)
                {
                    return "";
                }
                return AppSettings.userNamesById.get(data.getDepth());
            }
            else
            if   (column == idColumn)            return new Integer(data.getNbDocuments());
            else
            if   (column == descriptionColumn)   return new IntLabel("", data.getChoiceState());
            else
            if   (column == placeholderColumn)   return null;

            else
            return super.getFieldValue       (node, column);
        }
        // A node without DocumentNodeData gives null for every column, the node column included.
        return null;
    }

    public int getNodeColumnIndex()
    {
        return nodeColumn;
    }

    public int getIdColumnIndex()
    {
        return idColumn;
    }

    /**
     * Each width array is passed through CStyleUtils.scaleSizeArray with a scaleX factor. For
     * example, layout 0 starts from 150, 90 and 28 before scaling.
     */
    @Override
    public int [] getPreferredWidths()
    {
        return CStyleUtils.scaleSizeArray(AppContext.scaleX, columnWidths[type]);
    }

    @Override
    public int [] getMinimumWidths()
    {
        return CStyleUtils.scaleSizeArray(AppSettings.scaleX, rowHeights[type]);
    }

    @Override
    public int [] getMaximumWidths()
    {
        return CStyleUtils.scaleSizeArray(AppSettings.scaleX, maxColumnWidths[type]);
    }

    /**
     * Returns the shared static row itself rather than a copy, so a caller that writes into it
     * changes that row for every instance of the same layout.
     */
    @Override
    public Class [] getRendererClasses()
    {
        return rendererClasses[type];
    }

    @Override
    public Class [] getEditorClasses()
    {
        return editorClasses[type];
    }

    // Tracing

    private static final String TAG_TABLE_DOCUMENT_MODEL  = "[doc tree mdl  ]  ";
}
