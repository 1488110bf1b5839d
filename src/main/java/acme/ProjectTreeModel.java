/*
 * Tree-table model for project nodes with five layouts chosen by type. Each type is a row index
 * into the parallel static tables of tree names, accessors, defaults, classes, widths, renderers
 * and editors. The constructor picks that row for the superclass and gives each named column an
 * index, or -1 where the layout lacks it. getFieldValue matches the requested index against those
 * fields in order and builds the value from the row's SpecNode. Any other column falls back to the
 * superclass.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

// class for the project tree model
//
public class ProjectTreeModel extends BeanTreeTableModel implements ImportTask
{
  /**
   * Passed to every IndexedItems built for the assigned-to column.
   */
  Vector nodes;

  /**
   * An instance field, so the localized terms are looked up as each model is built; its rows have
   * 4, 2, 2, 5 and 5 entries, matching the other tables for the same type.
   */
  private final String headers[][] = { { AppContext.localization.getTerm( "element.Projects" ), "", "", "" },
				                               { AppContext.localization.getTerm( "element.Projects" ), "" },
			                                 { AppContext.localization.getTerm( "element.Projects" ), "" },
				                               { AppContext.localization.getTerm( "element.Projects" ), "", AppContext.localization.getTerm( "label.Assigned_to" ), AppContext.localization.getTerm( "label.Progress" ), AppContext.localization.getTerm( "label.Estimated" ) },
                                       { AppContext.localization.getTerm( "element.Projects" ), "", AppContext.localization.getTerm( "label.Assigned_to" ), AppContext.localization.getTerm( "label.Progress" ), AppContext.localization.getTerm( "label.Estimated" ) }
                                     };

  /**
   * Every table below is indexed by type and must keep the same column count per type as headers,
   * so adding a column to one layout means adding an entry to that row in all of them.
   */
  private static final String treeNames[][] = { { "", "PROJECT_NB_TREE", "SPRINT_NB_TREE", "TASK_NB_TREE" },
				                                        { "", "SELECT_TREE" },
                                                { "", "SELECT_TREE" },
                                                { "", "SELECT_TREE", "", "", "" },
                                                { "", "SELECT_TREE", "", "", "" }
                                              };

  private static final String accessorMethodNames[][] = { { "getString", "getInt", "getInt", "getInt" },
                                                    { "getString", "" },
                                                    { "getString", "getBoolean" },
                                                    { "getString", "getBoolean", "getString",   "getInt",   "getInt" },
                                                    { "getString", "getBoolean", "getString",   "getInt",   "getInt" }
                                                  };

  private static final String defaultValues[][] = { { "", "", "", "" },
                                                    { "",  "" },
                                                    { "",  "" },
                                                    { "", "", "",   "",   "" },
                                                    { "", "", "",   "",   "" }
                                                  };

  /**
   * For types 3 and 4 the columns are node, checkbox, assigned-to items, status holder and
   * estimate, in that order, matching the indices set in the constructor.
   */
  protected static Class columnClasses[][] = { { ColumnTypeMarker.class, Integer.class, Integer.class, Integer.class },
                                               { ColumnTypeMarker.class, null },
                                               { ColumnTypeMarker.class, CheckBoxModel.class },
                                               { ColumnTypeMarker.class, CheckBoxModel.class, IndexedItems.class, ShortValueHolder.class, Double.class },
                                               { ColumnTypeMarker.class, CheckBoxModel.class, IndexedItems.class, ShortValueHolder.class, Double.class }
                                             };

  /**
   * Preferred width of column 0 in every layout, before scaling by AppContext.scaleX.
   */
  private static final int commitListColumnWidth =  150;

  private static final int preferredSizes[][] = { { commitListColumnWidth, 28, 28, 28 },
                                                  { commitListColumnWidth, 22 },
                                                  { commitListColumnWidth, 22 },
                                                  { commitListColumnWidth, 22,  75,  200,     45 },
                                                  { commitListColumnWidth, 22,  75,  200,     45 }
                                                };

  private static final int minimumSizes[][] =    { {                 18, 18,  18,   18        },
                                                   {                 18, 22 },
                                                   {                 18, 22 },
                                                   {                 18, 22,  18,   200,     45 },
                                                   {                 18, 22,  18,   200,     45 }
                                                 };

  /**
   * Where minimum, preferred and maximum agree, the column keeps a fixed width: for types 3 and 4,
   * column 3 stays at 200 and column 4 at 45, while column 0 ranges from 18 to 1700.
   */
  private static final int maximumSizes[][] =    { { 1700, 50, 50, 50 },
                                                   { 1700, 22 },
                                                   { 1700, 22 },
                                                   { 1700, 22, 300,   200,   45  },
                                                   { 1700, 22, 300,   200,   45  }
                                                 };

  private static final Class rendererClasses[][] = { { null, StatsCellRenderer3.class, StatsCellRenderer3.class, StatsCellRenderer3.class },
                                                     { null, RadioCellRenderer.class },
                                                     { null, CheckboxTableRendererVariant.class },
                                                     { null, CheckboxCellRenderer.class, RowColorCellRenderer.class, PercentCellRenderer3.class, StatsCellRenderer3.class },
                                                     { null, CheckboxCellRenderer.class, RowColorCellRenderer.class, PercentCellRenderer3.class, StatsCellRenderer3.class } 
                                                   };

  /**
   * Type 4 leaves only column 3 with an editor, whereas type 3 also gives editors to columns 1 and
   * 2.
   */
  private static final Class editorClasses[][] = { { null, null, null, null },
                                                   { null, ActionEditor.class },
                                                   { null, CheckboxCellEditor2.class },
                                                   { null, CheckBoxCellEditor.class, PercentCellEditor2.class, PercentCellEditor.class, null },
                                                   { null, null, null, PercentCellEditor.class, null }
                                                 };

  // members

  private final short type;

  public final int treeColumn;
  public final int nameColumn;
  public final int assigneeColumn;
  public final int progressColumn;
  public final int labelColumn;
  public final int blankColumn;

  public final int assignedToColumn;
  public final int statusColumn;
  public final int estimatedColumn;

  // constructor
	//
  public ProjectTreeModel( short     type,
                           Vector    nodes )
  {
    // A type outside 0..4 fails here with ArrayIndexOutOfBoundsException before the switch runs,
    // so the switch's default branch in practice serves type 0.
    super( treeNames[type], accessorMethodNames[type], defaultValues[type], columnClasses[type] );
    setColumnNames( headers[type] );

    this.type =     type;
    this.nodes =  	nodes;

    switch( type )
    {
      // Column roles a layout lacks get -1, which never equals a real column index, so
      // getFieldValue skips them.
      case 1          :  treeColumn =      0;
                         nameColumn =     -1;
                         assigneeColumn = -1;
                         progressColumn = -1;
                         labelColumn =     1;
                         blankColumn =    -1;

                         assignedToColumn =  -1;
                         statusColumn =      -1;
                         estimatedColumn =   -1;
                         break;
      case 2            :  treeColumn =      0;
                           nameColumn =     -1;
                           assigneeColumn = -1;
                           progressColumn = -1;
                           labelColumn =    -1;
                           blankColumn =     1;

                           assignedToColumn =  -1;
                           statusColumn =      -1;
                           estimatedColumn =   -1;
                           break;
      // Types 3 and 4 share one column layout; of the shown tables, they differ only in their
      // editor row.
      case 3:
      case 4:
                           treeColumn =      0;
                           nameColumn =     -1;
                           assigneeColumn = -1;
                           progressColumn = -1;
                           labelColumn =    -1;
                           blankColumn =     1;

                           assignedToColumn = 2;
                           statusColumn     = 3;
                           estimatedColumn  = 4;
                           break;
      // Type 0 is the only layout using columns 1 to 3 for counts; it has no label, blank or
      // assignment columns.
      default         :  treeColumn     =   0;
                         nameColumn     =   1;
                         assigneeColumn =   2;
                         progressColumn =   3;
                         labelColumn =     -1;
                         blankColumn =     -1;

                         assignedToColumn =  -1;
                         statusColumn =      -1;
                         estimatedColumn =   -1;
    }
  }
  
  // class methods
	//

  // method to return the value for a column in a row
  //
  @Override
  public Object getFieldValue( Object object, int columnIndex )
  {
    CTraceUtils.trace( (short) 4, AppContext.traceLevel, true, "[proj tree mdl ]  ", "getting value at column " + columnIndex + "..." );

    // A null row yields null, as does a node without user data below.
    if( object == null )
      return null;

		// The row object must be a FilterableTreeNode carrying a SpecNode, or these casts throw
		// ClassCastException.
		FilterableTreeNode  node =    (FilterableTreeNode) object;
		final SpecNode      element = (SpecNode) node.getUserObject();

    if ( element == null )
		{
      return null;
		}

    // tree column holds the node itself
    //
    if ( columnIndex == treeColumn )
    {
      return node;
    }

    else if ( columnIndex == nameColumn )
    {
      // In the type 0 layout, column 1 shows the project count, column 2 the sprint count and
      // column 3 the task count.
      return new Integer( element.getNbProjects() );
    }

		else if ( columnIndex == assigneeColumn )
    {
			return new Integer( element.getNbSprints() );
		}

    else if ( columnIndex == progressColumn )
    {
			return new Integer( element.getNbTasks() );
		}

    // label for tree-type selection panel
    //
    else if ( columnIndex == labelColumn )
    {
      // Wraps the element's choice state in an IntLabel with empty text.
      return new IntLabel( "", element.getChoiceState() );
    }

    // blank column for tree-type selection panel
    //
		else if ( columnIndex == blankColumn )
    {
      // Column 1 in types 2, 3 and 4 yields null from the model.
      return null;
		}

    else if ( columnIndex == assignedToColumn )
    {
			// Builds the assigned-to value from the element together with this model's node list.
			return new IndexedItems( element.getAssignedTo(), nodes );
		}

    else if ( columnIndex == statusColumn )
    {
			// Status is always a holder of 0 here; nothing from the element is read.
			return new ShortValueHolder( (short) 0 );
		}

    else if ( columnIndex == estimatedColumn )
    {
			// The estimate is wrapped as a Double to match the column class for this layout.
			return new Double( element.getEstimated() );
		}

		else
    {
			// Any index not claimed above is passed to the superclass's field lookup.
			return super.getFieldValue( object, columnIndex );
		}
  }

  public int getTreeColumn()
  {
    return treeColumn;
  }

  public int getNameColumn()
  {
    return nameColumn;
  }

  public int getAssigneeColumn()
  {
    return assigneeColumn;
  }

  public int getProgressColumn()
  {
    return progressColumn;
  }

  @Override
  public int[] getPreferredWidths()
  {
    // Scales the row for this type by AppContext.scaleX on each call.
    return  CStyleUtils.scaleSizeArray( AppContext.scaleX, preferredSizes[type] );
  }

  @Override
  public int[] getMinimumWidths()
  {
    return  CStyleUtils.scaleSizeArray( AppContext.scaleX, minimumSizes[type] );
  }

  @Override
  public int[] getMaximumWidths()
  {
    return  CStyleUtils.scaleSizeArray( AppContext.scaleX, maximumSizes[type] );
  }

  @Override
  public Class[] getRendererClasses()
  {
    // Returns the shared static row itself, so a caller that changes an entry changes it for every
    // model of the same type.
    return rendererClasses[type];
  }

  @Override
  public Class[] getEditorClasses()
  {
    return editorClasses[type];
  }

}
