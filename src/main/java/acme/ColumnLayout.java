/*
 * Describes the columns of a defect tree table in one of seven layouts, chosen by the type index
 * given to the constructor. Parallel tables with one row per layout hold titles, column type keys,
 * getter names, defaults, classes, widths, renderer classes and editor classes. The constructor
 * hands its row to BeanTreeTableModel, then fixes which column index shows which value, using -1
 * for values the layout lacks. getFieldValue uses those indexes to turn a node's DefectTreeNode
 * into cell values, and the width, renderer and editor getters return the same row.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

public class ColumnLayout extends BeanTreeTableModel implements ImportTask
{
  
  /**
   * Instance field, so the localized first title is looked up on each construction. Every row here
   * and in the tables below must have as many entries as the matching columnTypes row, because one
   * index addresses the same column in all of them.
   */
  private final String[][] columnTitles = new String[][] {
      { 
          AppSettings.localization.getTerm("element.Defects"), "", "" },
          { AppSettings.localization.getTerm("element.Defects"), "" }, 
          { AppSettings.localization.getTerm("element.Defects"), "" }, 
          { AppSettings.localization.getTerm("element.Defects"), "", "", "", "" }, 
          { AppSettings.localization.getTerm("element.Defects"), "" }, 
          { AppSettings.localization.getTerm("element.Defects"), "", "" },
          { AppSettings.localization.getTerm("element.Defects"), AppSettings.localization.getTerm("element.Tests") } 
      };

  private static final String[][] columnTypes = new String[][] {
      { "", "SELECT_TREE", 
          "DEFECT_NB_TREE", },
          { "", "SELECT_TREE", }, 
          { "", "SELECT_TREE", },
          { "", "SEVERITY_TREE", "PRIORITY_TREE", "DEFECT_NB_TREE", "TEST_NB_TREE", }, 
          { "", "SELECT_TREE", }, 
          { "", "SEVERITY_TREE", "PRIORITY_TREE", }, 
          { "", "", }, 
      };

  private static final String[][] columnGetters = new String[][] {
      { "getString", "getBoolean", "getInt", }, 
      { "getString", "getBoolean", }, 
      { "getString", "getBoolean", }, 
      { "getString", "getInt", "getInt", "getInt", "getInt", }, 
      { "getString", "", }, 
      { "getString", "getInt", "getInt", }, 
      { "getString", "", }, 
  };

  private static final String[][] columnDefaults = new String[][] {
      { "", "", "", }, 
      { "", "", }, 
      { "", "", }, 
      { "", "", "", "", "", }, 
      { "", "", }, 
      { "", "", "", }, 
      { "", "", } };

  /**
   * Column 1 of layout 4 has a null class; its values are IntLabel objects from getFieldValue,
   * edited by ActionEditor.
   */
  protected static Class[][] columnClasses = new Class[][] {
      { ColumnTypeMarker.class, CheckBoxModel.class, Integer.class}, 
      { ColumnTypeMarker.class, CheckBoxModel.class}, 
      { ColumnTypeMarker.class, CheckBoxModel.class}, 
      { ColumnTypeMarker.class, Integer.class, Integer.class, Integer.class, Integer.class,}, 
      { ColumnTypeMarker.class, null}, 
      { ColumnTypeMarker.class, Integer.class, Integer.class}, 
      { ColumnTypeMarker.class, BracketedList.class}, };

  private static final int[][] preferredWidths = new int[][] {
      { 150, 22, 28 }, { 150, 22 }, { 150, 22 }, { 150, 17, 17, 28, 28 }, { 150, 22 }, { 150, 17, 17 }, { 150, 200 } };

  private static final int[][] minWidths = new int[][] {
      { 18, 22, 18 }, { 18, 22 }, { 18, 22 }, { 18, 17, 17, 18, 18 }, { 18, 22 }, { 18, 17, 17 }, { 18, 50 } };

  private static final int[][] maxWidths = new int[][] {
      { 1700, 22, 50 }, { 1700, 22 }, { 1700, 22 }, { 1700, 17, 17, 50, 50 }, { 1700, 22 }, { 1700, 17, 17 }, { 1700, 2000 } };

  private static final Class[][] columnRendererClasses = new Class[][] {
      { null, CheckboxCellRenderer.class, RightsCellRenderer.class }, 
      { null, CheckboxCellRenderer.class }, 
      { null, CheckboxTableRendererVariant.class }, 
      { null, PriorCellRenderer2.class, PriorityCellRenderer2.class, RightsCellRenderer.class, RightsCellRenderer.class  }, 
      { null, RadioCellRenderer.class }, 
      { null, PriorCellRenderer2.class, PriorityCellRenderer2.class }, 
      { null, IdsCellRenderer.class }, };

  /**
   * Only layouts 0, 1, 2 and 4 have an editable column, always column 1; layout 4 uses
   * ActionEditor for its single-choice column.
   */
  private static final Class[][] columnEditorClasses = new Class[][] {
      { null, CheckBoxCellEditor.class, null },
      { null, CheckBoxCellEditor.class }, 
      { null, CheckboxCellEditor2.class }, 
      { null, null, null, null, null }, 
      { null, ActionEditor.class }, 
      { null, null, null }, 
      { null, null } };

  private final short type;
  /**
   * Column index for each value kind, or -1 when the layout has no such column. Since all are
   * final, every switch branch below must assign all eight.
   */
  public final int nodeColumn, nameColumn, idColumn, statusColumn, editorColumn, dateColumn, profileColumn, testColumn;

  public ColumnLayout (final short type)
  {
    // The type indexes the tables before anything else, so a value outside 0 to 6 throws
    // ArrayIndexOutOfBoundsException here.
    super (columnTypes [type], columnGetters [type], columnDefaults [type], columnClasses [type]);
    setColumnNames (columnTitles [type]);
    this.type = type;
    int n = 0;
    
    // Among valid types, only layout 0 reaches default: node 0, status 1, editor 2, matching its
    // select and defect-count columns.
    switch (type) {
    	case 1: case 2:
      nodeColumn = 0;
      nameColumn = -1;
      idColumn   = -1;
      statusColumn = 1;
      editorColumn = -1;
      dateColumn   = -1;
      profileColumn= -1;
      testColumn   = -1;
      break;
    	case 3:
      // The counter yields node 0, name 1, id 2, editor 3 and test 4, the five columns of layout
      // 3.
      nodeColumn = n++;
      nameColumn = n++;
      idColumn   = n++;
      statusColumn = -1;
      editorColumn = n++;
      dateColumn   = -1;
      profileColumn= -1;
      testColumn   = n++;
      break;
    	case 4:
      nodeColumn = 0;
      nameColumn = -1;
      idColumn   = -1;
      statusColumn = -1;
      editorColumn = -1;
      dateColumn   = 1;
      profileColumn= -1;
      testColumn   = -1;
      break;
    	case 5:
        nodeColumn = 0;
        nameColumn = 1;
        idColumn   = 2;
        statusColumn = -1;
        editorColumn = -1;
        dateColumn   = -1;
        profileColumn= -1;
        testColumn   = -1;
        break;
    	case 6:
        nodeColumn = 0;
        nameColumn = -1;
        idColumn   = -1;
        statusColumn = -1;
        editorColumn = -1;
        dateColumn   = -1;
        profileColumn= 1;
        testColumn   = -1;
        break;
      default:
        nodeColumn = 0;
        nameColumn = -1;
        idColumn   = -1;
        statusColumn = 1;
        editorColumn = 2;
        dateColumn   = -1;
        profileColumn= -1;
        testColumn   = -1;
        break;
    }
  }

  @Override
  public Object getFieldValue (final Object treeNode, final int c)
  {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct tree mdl ]  ", "getting value at column " + c + "...");
    
    // A null node, or one whose user object is null, gives an empty cell.
    if (treeNode == null)
      return null;
    
    final FilterableTreeNode ftn = (FilterableTreeNode)treeNode;
    // Every row's user object must be a DefectTreeNode, or the cast throws ClassCastException.
    final DefectTreeNode dtn = (DefectTreeNode)ftn.getUserObject();
    if (dtn != null) {
      // Each test compares c with a column index, and an index of -1 never equals a real column.
      // Example, layout 3 with c = 2: c equals idColumn, so the priority is returned.
      if (c == nodeColumn)
        return ftn;
      if (c == nameColumn)
        return new Integer(dtn.getSeverity ());
      if (c == idColumn)
        return new Integer(dtn.getPriority ());
      // The status column (layouts 0, 1 and 2) yields null rather than a value from the node.
      if (c == statusColumn)
        return null;
      if (c == editorColumn)
        return new Integer(dtn.getDefectCount ());
      if (c == testColumn) 
        return new Integer(dtn.getCoverageCount ());
      // Layout 4's single-choice column: a fresh IntLabel carrying the node's choice state.
      if (c == dateColumn)
        return new IntLabel("", dtn.getChoiceState());
      if (c == profileColumn)
        return new BracketedList((short) 6, dtn.getTestIds ());
      
      // Reached only for column indexes the layout does not claim.
      return super.getFieldValue (treeNode, c);
    }
    
    return null;
  }
  
  public int getNodeColumn ()
  {
    return nodeColumn;
  }

  public int getEditorColumn ()
  {
    // -1 for layouts 1, 2, 4, 5 and 6, which have no defect-count column.
    return editorColumn;
  }
  
  @Override
  public int[] getPreferredWidths ()
  {
    // Stored widths are unscaled; each call passes the layout's row through AppSettings.scaleX.
    return com.zenrano.xcommon.CStyleUtils.scaleSizeArray (AppSettings.scaleX, preferredWidths [type]);
  }
  
  @Override
  public int[] getMinimumWidths ()
  {
    return com.zenrano.xcommon.CStyleUtils.scaleSizeArray (AppSettings.scaleX, minWidths [type]);
  }
  
  @Override
  public int[] getMaximumWidths ()
  {
    return com.zenrano.xcommon.CStyleUtils.scaleSizeArray (AppSettings.scaleX, maxWidths [type]);
  }

  @Override
  public Class[] getRendererClasses ()
  {
    // Returns the shared static row itself, so a caller that changes it alters it for every
    // instance of this layout.
    return columnRendererClasses [type];
  }

  @Override
  public Class[] getEditorClasses ()
  {
    return columnEditorClasses [type];
  }
}
