/*
 * Supplies column layout and cell values for a tree table of CampaignNode rows, where a tree type
 * from 0 to 10 selects one row from each parallel static table and one localized names row. The
 * constructors store those rows in instance fields, then a switch fixes the position of each known
 * column for that type. getFieldValue compares the requested column with those positions in a
 * fixed order and calls the matching CampaignNode accessor, falling back to the node's results
 * list for columns no position claims. Width getters scale the stored widths by AppSettings.scaleX
 * on each call, while renderer and editor arrays are returned as stored.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CampaignTreeModel extends BeanTreeTableModel implements ImportTask {

  // each of the following tables has one row per tree type, indexed by the type given to the constructor
  public static String[][] treeTypes = {
        { "",
          "SELECT_TREE",
          "",
          "",
          "CAMPAIGN_NB_TREE",
          "CAMPAIGNSESSION_NB_TREE",
          "EXPLORATORYSESSION_NB_TREE",
        },
        { "",
          "",
          "",
          "CAMPAIGN_NB_TREE",
          "CAMPAIGNSESSION_NB_TREE",
          "EXPLORATORYSESSION_NB_TREE",
        },
        { "",
          "",
          "",
          "REMAINING_TREE",
          "CAMPAIGN_NB_TREE",
          "CAMPAIGNSESSION_NB_TREE",
          "EXPLORATORYSESSION_NB_TREE",
        },
        { "",
          "",
          "",
          "REMAINING_TREE",
          "",
          "TESTCASE_NB_TREE",
          "CAMPAIGN_NB_TREE",
          "CAMPAIGNSESSION_NB_TREE",
          "EXPLORATORYSESSION_NB_TREE",
        },
        { "",
          "SELECT_TREE",
          "CAMPAIGN_NB_TREE",
          "CAMPAIGNSESSION_NB_TREE",
          "EXPLORATORYSESSION_NB_TREE",
        },
        { "",
          "SELECT_TREE",
        },
        { "",
          "SELECT_TREE",
        },
        { "",
          "SELECT_TREE",
        },
        { "",
        },
        { "",
          "",
        },
        { "",
        },
  };

  /**
   * Passed as columnKeys by the one-argument constructor; each row has the same length as the
   * matching treeTypes row.
   */
  public static String[][] getterNames = {
        { "getString",
          "getBoolean",
          "getString",
          "getString",
          "getInteger",
          "getInteger",
          "getInteger",
        },
        { "getString",
          "getString",
          "getString",
          "getInteger",
          "getInteger",
          "getInteger",
        },
        { "getString",
          "getString",
          "getInteger",
          "getInteger",
          "getInteger",
          "getInteger",
          "getInteger",
        },
        { "getString",
          "getString",
          "getInteger",
          "getInteger",
          "getInteger",
          "getInteger",
          "getInteger",
          "getInteger",
          "getInteger",
        },
        { "getString",
          "getBoolean",
          "getInteger",
          "getInteger",
          "getInteger",
        },
        { "getString",
          "",
        },
        { "getString",
          "",
        },
        { "getString",
          "",
        },
        { "getString", },
        { "getString",
          "",
        },
        { "getString",
        },
  };

  /**
   * Passed as columnLabels by the one-argument constructor.
   */
  public static String[][] columnDefaults = {
        { "" , "" , "" , "" , null , null , null },
        { "" , "" , "" , null , null , null },
        { "" , "" , "" , "" , null , null , null },
        { "" , "" , "" , "" , "" , "" , null , null , null },
        { "" , "" , null , null , null },
        { "" , "" },
        { "" , "" },
        { "" , "" },
        { "" , },
        { "" , "" , },
        { "" , },
  };

  /**
   * Passed as columnTypes; column 0 is ColumnTypeMarker in every row, and the Integer entries line
   * up with the counts getFieldValue boxes as Integer.
   */
  public static Class[][] columnClasses = {
        { ColumnTypeMarker.class,
          CheckBoxModel.class,
          String.class,
          String.class,
          Integer.class,
          Integer.class,
          Integer.class,
        },
        { ColumnTypeMarker.class,
          String.class,
          String.class,
          Integer.class,
          Integer.class,
          Integer.class,
        },
        { ColumnTypeMarker.class,
          String.class,
          Integer.class,
          Integer.class,
          Integer.class,
          Integer.class,
          Integer.class,
        },
        { ColumnTypeMarker.class,
          String.class,
          Integer.class,
          Integer.class,
          Integer.class,
          Integer.class,
          Integer.class,
          Integer.class,
          Integer.class,
        },
        { ColumnTypeMarker.class,
          CheckBoxModel.class,
          Integer.class,
          Integer.class,
          Integer.class,
        },
        { ColumnTypeMarker.class,
          null,
        },
        { ColumnTypeMarker.class,
          CheckBoxModel.class,
        },
        { ColumnTypeMarker.class,
          CheckBoxModel.class,
        },
        { ColumnTypeMarker.class,
        },
        { ColumnTypeMarker.class,
          StatusCounts.class,
        },
        { ColumnTypeMarker.class,
        },
  };

  /**
   * Unscaled preferred widths; getPreferredWidths scales them on each call, and the first column
   * starts at 150 in every type.
   */
  public static int[][] columnWidths = {
        { 150 , 22 , 85 , 85 , 28 , 28 , 28 },
        { 150 , 85 , 85 , 28 , 28 , 28 },
        { 150 , 85 , 50 , 45 , 28 , 28 , 28 },
        { 150 , 85 , 50 , 45 , 50 , 45 , 28 , 28 , 28 },
        { 150 , 22 , 28 , 28 , 28 },
        { 150 , 22 , },
        { 150 , 22 , },
        { 150 , 22 , },
        { 150 , },
        { 150 , 100 , },
        { 150 , },
  };

  /**
   * Unscaled minimum widths, scaled by getMinimumWidths.
   */
  public static int[][] minColumnWidths = {
        { 18 , 22 , 10 , 10 , 18 , 18 , 18 },
        { 18 , 10 , 10 , 18 , 18 , 18 },
        { 18 , 10 , 10 , 18 , 18 , 18 , 18 },
        { 18 , 10 , 10 , 18 , 10 , 18 , 18 , 18 , 18 },
        { 18 , 22 , 18 , 18 , 18 },
        { 18 , 22 , },
        { 18 , 22 , },
        { 18 , 22 , },
        { 18 , },
        { 18 , 10 , },
        { 18 , },
  };

  /**
   * Unscaled maximum widths, scaled by getMaximumWidths; the first column may grow to 1700 in
   * every type.
   */
  public static int[][] maxColumnWidths = {
        { 1700 , 22 , 150 , 150 , 50 , 50 , 50 },
        { 1700 , 150 , 150 , 50 , 50 , 50 },
        { 1700 , 150 , 1000 , 80 , 50 , 50 , 50 },
        { 1700 , 150 , 1000 , 80 , 1000 , 150 , 50 , 50 , 50 },
        { 1700 , 22 , 50 , 50 , 50 },
        { 1700 , 22 , },
        { 1700 , 22 , },
        { 1700 , 22 , },
        { 1700 , },
        { 1700 , 1000 , },
        { 1700 , },
  };

  /**
   * Column 0 has a null renderer in every row.
   */
  public static Class[][] columnRenderers = {
        { null,
          CheckboxCellRenderer.class,
          IntegerColumnType.class,
          IntegerColumnType.class,
          IntegerColumnType.class,
          IntegerColumnType.class,
          IntegerColumnType.class,
        },
        { null,
          IntegerColumnType.class,
          IntegerColumnType.class,
          IntegerColumnType.class,
          IntegerColumnType.class,
          IntegerColumnType.class,
        },
        { null,
          IntegerColumnType.class,
          ProgressCellRenderer.class,
          DurationCellRenderer.class,
          IntegerColumnType.class,
          IntegerColumnType.class,
          IntegerColumnType.class,
        },
        { null,
          IntegerColumnType.class,
          ProgressCellRenderer.class,
          DurationCellRenderer.class,
          ResultsCellRenderer.class,
          IntegerColumnType.class,
          IntegerColumnType.class,
          IntegerColumnType.class,
          IntegerColumnType.class,
        },
        { null,
           CheckboxCellRenderer.class,
           IntegerColumnType.class,
           IntegerColumnType.class,
           IntegerColumnType.class,
        },
        { null,
           RadioCellRenderer.class,
        },
        { null,
           CheckboxCellRenderer.class,
        },
        { null,
           CheckboxTableRendererVariant.class,
        },
        { null,
        },
        { null,
           StatusCountsCellRenderer.class,
        },
        { null,
        },
  };

  /**
   * Non-null only at column 1 of types 0, 4, 5, 6 and 7; types 1, 2, 3, 8, 9 and 10 have no editor
   * classes at all.
   */
  public static Class[][] columnEditors = {
        { null,
          CheckBoxCellEditor.class,
          null,
          null,
          null,
          null,
          null,
        },
        { null,
          null,
          null,
          null,
          null,
          null,
        },
        { null,
          null,
          null,
          null,
          null,
          null,
          null,
        },
        { null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
        },
        { null,
          CheckBoxCellEditor.class,
          null,
          null,
          null,
        },
        { null,
          ActionEditor.class,
        },
        { null,
          CheckBoxCellEditor.class,
        },
        { null,
          CheckboxCellEditor2.class,
        },
        { null,
        },
        { null,
          null,
        },
        { null,
        },
  };


  /**
   * Holds whatever setColumnNames stored in the inherited columnNames field, as read right after
   * that call.
   */
  public String[] columnNames2;

  /**
   * These arrays hold the rows given to the constructor; with the one-argument constructor they
   * are the very rows of the static tables, so writing into one changes every model of that type.
   */
  public String[] columnTitles;
  public String[] columnKeys;
  public String[] columnLabels;
  public Class[] columnTypes;
  public int[] widths;
  public int[] minWidths;
  public int[] maxWidths;
  public Class[] renderers;
  public Class[] editors;
  /**
   * The tree type the model was built for.
   */
  private final short type;


  /**
   * Resolved once in the constructor; getFieldValue tests them in declaration order and returns on
   * the first match, and within each type the non-negative positions are distinct, so one column
   * matches at most one field.
   */
  public final int nodeColumn;
  public final int blankColumn;
  public final int nameColumn;
  public final int startDateColumn;
  public final int progressColumn;
  public final int resultsColumn;
  public final int statusColumn;
  public final int descriptionColumn;
  public final int spareColumnA;
  public final int spareColumnB;
  public final int spareColumnC;
  public final int sessionCountColumn;
  public final int firstTestCaseColumn;


  /**
   * Takes row type of every static table and passes null names so the full constructor picks the
   * localized row; a type below 0 or above 10 throws ArrayIndexOutOfBoundsException on the first
   * table lookup.
   */
  public CampaignTreeModel(short type) {
    this(type,
      null,
      treeTypes[type],
      getterNames[type],
      columnDefaults[type],
      columnClasses[type],
      columnWidths[type],
      minColumnWidths[type],
      maxColumnWidths[type],
      columnRenderers[type],
      columnEditors[type]
      );


  }

  /**
   * Lets callers supply their own arrays, but type still selects the column positions and, when
   * columnNames is null, the localized names row, so it must lie in 0 to 10 in that case.
   */
  public CampaignTreeModel(
      short type,
      String[] columnNames,
      String[] columnTitles,
      String[] columnKeys,
      String[] columnLabels,
      Class[] columnTypes,
      int[] widths,
      int[] minWidths,
      int[] maxWidths,
      Class[] renderers,
      Class[] editors
      ) {

    // The superclass gets titles, keys, labels and types; names are set only afterwards through
    // setColumnNames.
    super(columnTitles, columnKeys, columnLabels, columnTypes);

    // Terms are looked up at construction, so the names reflect the localization active then; each
    // names row has as many entries as the other tables' row for that type, e.g. nine for type 3.
    if (columnNames == null) {
      columnNames = new String[][] {
        { AppSettings.localization.getTerm("element.Campaigns"),
          "",
          AppSettings.localization.getTerm("label.start_date"),
          AppSettings.localization.getTerm("label.stop_date"),
          "",
          "",
          "",
        },
        { AppSettings.localization.getTerm("element.Campaigns"),
          AppSettings.localization.getTerm("label.Start_date"),
          AppSettings.localization.getTerm("label.stop_date"),
          "",
          "",
          "",
        },
        { AppSettings.localization.getTerm("element.Campaigns"),
          AppSettings.localization.getTerm("label.Start_date"),
          AppSettings.localization.getTerm("label.Progress"),
          "",
          "",
          "",
          "",
        },
        { AppSettings.localization.getTerm("element.Campaigns"),
          AppSettings.localization.getTerm("label.Start_date"),
          AppSettings.localization.getTerm("label.Progress"),
          "",
          AppContext.localization.getTerm("label.Results"),
          "",
          "",
          "",
          "",
        },
        { AppSettings.localization.getTerm("element.Campaigns"),
          "",
          "",
          "",
          "",
        },
        { AppSettings.localization.getTerm("element.Campaigns"),
          "",
        },
        { AppSettings.localization.getTerm("element.Campaigns"),
          "",
        },
        { AppSettings.localization.getTerm("element.Campaigns"),
          "",
        },
        { AppSettings.localization.getTerm("element.Campaigns"),
        },
        { AppSettings.localization.getTerm("element.Campaigns"),
          AppContext.localization.getTerm("label.Results"),
        },
        { AppSettings.localization.getTerm("element.Campaigns"),
        },
      }[type];
    }

    setColumnNames(columnNames);
    this.type = type;
    columnNames2 = this.columnNames;
    this.columnTitles = columnTitles;
    this.columnKeys = columnKeys;
    this.columnLabels = columnLabels;
    this.columnTypes = columnTypes;
    this.widths = widths;
    this.minWidths = minWidths;
    this.maxWidths = maxWidths;
    this.renderers = renderers;
    this.editors = editors;
    // column positions for each tree type, -1 when the tree has no such column
    switch (type) {
      // Type 1 has six columns, all assigned here, so getFieldValue never reaches its results
      // fallback for them.
      case 1 : {
        nodeColumn = 0;
        blankColumn = -1;
        nameColumn = 1;
        startDateColumn = 2;
        progressColumn = 3;
        resultsColumn = 4;
        statusColumn = 5;
        descriptionColumn = -1;
        spareColumnA = -1;
        spareColumnB = -1;
        spareColumnC = -1;
        sessionCountColumn = -1;
        firstTestCaseColumn = -1;
        break;
      }
      // Columns 2 and 3 of type 2 are spare positions whose value is null.
      case 2 : {
        nodeColumn = 0;
        blankColumn = -1;
        nameColumn = 1;
        startDateColumn = -1;
        progressColumn = 4;
        resultsColumn = 5;
        statusColumn = 6;
        descriptionColumn = -1;
        spareColumnA = 2;
        spareColumnB = 3;
        spareColumnC = -1;
        sessionCountColumn = -1;
        firstTestCaseColumn = -1;
        break;
      }
      // Type 3 uses all nine columns, with spare positions at 2 to 4 and the initialized count at
      // 5.
      case 3 : {
        nodeColumn = 0;
        blankColumn = -1;
        nameColumn = 1;
        startDateColumn = -1;
        progressColumn = 6;
        resultsColumn = 7;
        statusColumn = 8;
        descriptionColumn = -1;
        spareColumnA = 2;
        spareColumnB = 3;
        spareColumnC = 4;
        sessionCountColumn = 5;
        firstTestCaseColumn = -1;
        break;
      }
      // Type 4 shows a null blank column beside three counts and no date columns.
      case 4 : {
        nodeColumn = 0;
        blankColumn = 1;
        nameColumn = -1;
        startDateColumn = -1;
        progressColumn = 2;
        resultsColumn = 3;
        statusColumn = 4;
        descriptionColumn = -1;
        spareColumnA = -1;
        spareColumnB = -1;
        spareColumnC = -1;
        sessionCountColumn = -1;
        firstTestCaseColumn = -1;
        break;
      }
      // Type 5 puts the choice state in column 1, which the tables pair with a radio renderer and
      // ActionEditor.
      case 5 : {
        nodeColumn = 0;
        blankColumn = -1;
        nameColumn = -1;
        startDateColumn = -1;
        progressColumn = -1;
        resultsColumn = -1;
        statusColumn = -1;
        descriptionColumn = 1;
        spareColumnA = -1;
        spareColumnB = -1;
        spareColumnC = -1;
        sessionCountColumn = -1;
        firstTestCaseColumn = -1;
        break;
      }
      // Types 6 and 7 share a layout: the node plus a blank column 1 whose value is always null.
      case 6 :
      case 7 : {
        nodeColumn = 0;
        blankColumn = 1;
        nameColumn = -1;
        startDateColumn = -1;
        progressColumn = -1;
        resultsColumn = -1;
        statusColumn = -1;
        descriptionColumn = -1;
        spareColumnA = -1;
        spareColumnB = -1;
        spareColumnC = -1;
        sessionCountColumn = -1;
        firstTestCaseColumn = -1;
        break;
      }
      // Type 8 has only the node column.
      case 8 : {
        nodeColumn = 0;
        blankColumn = -1;
        nameColumn = -1;
        startDateColumn = -1;
        progressColumn = -1;
        resultsColumn = -1;
        statusColumn = -1;
        descriptionColumn = -1;
        spareColumnA = -1;
        spareColumnB = -1;
        spareColumnC = -1;
        sessionCountColumn = -1;
        firstTestCaseColumn = -1;
        break;
      }
      // Type 9 shows the first entry of the node's results in column 1.
      case 9 : {
        nodeColumn = 0;
        blankColumn = -1;
        nameColumn = -1;
        startDateColumn = -1;
        progressColumn = -1;
        resultsColumn = -1;
        statusColumn = -1;
        descriptionColumn = -1;
        spareColumnA = -1;
        spareColumnB = -1;
        spareColumnC = -1;
        sessionCountColumn = -1;
        firstTestCaseColumn = 1;
        break;
      }
      // Type 10 has only the node column, like type 8.
      case 10 : {
        nodeColumn = 0;
        blankColumn = -1;
        nameColumn = -1;
        startDateColumn = -1;
        progressColumn = -1;
        resultsColumn = -1;
        statusColumn = -1;
        descriptionColumn = -1;
        spareColumnA = -1;
        spareColumnB = -1;
        spareColumnC = -1;
        sessionCountColumn = -1;
        firstTestCaseColumn = -1;
        break;
      }
      // There is no case 0, so type 0 lands here along with any other value; its seven columns 0
      // to 6 are all assigned.
      default : {
        nodeColumn = 0;
        blankColumn = 1;
        nameColumn = 2;
        startDateColumn = 3;
        progressColumn = 4;
        resultsColumn = 5;
        statusColumn = 6;
        descriptionColumn = -1;
        spareColumnA = -1;
        spareColumnB = -1;
        spareColumnC = -1;
        sessionCountColumn = -1;
        firstTestCaseColumn = -1;
        break;
      }
    }
  }

  /**
   * Returns null for a null row, a node without a user object or a column claimed by a blank or
   * spare position; a row that is not a FilterableTreeNode, or whose user object is not a
   * CampaignNode, throws ClassCastException at the casts below.
   */
  @Override
      public Object getFieldValue(Object rowObject, int columnNumber) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[camp tree mdl ]  ", "getting value at column " + columnNumber + "...");
        if (rowObject == null) {
            return null;
        }
        FilterableTreeNode node2 = (FilterableTreeNode) rowObject;
        CampaignNode node = (CampaignNode) node2.getUserObject();
        if (node == null) {
            return null;
        }
        // The node column returns the tree node wrapper itself, not the CampaignNode.
        if (columnNumber == nodeColumn) {
            return node2;
        } else if (columnNumber == blankColumn) {
            return null;
        } else if (columnNumber == nameColumn) {
            return node.getStartDate();
        } else if (columnNumber == startDateColumn) {
            return node.getStopDate();
        } else if (columnNumber == progressColumn) {
            return new Integer(node.getNbCampaigns());
        } else if (columnNumber == resultsColumn) {
            return new Integer(node.getNbCampaignSessions());
        } else if (columnNumber == statusColumn) {
            return new Integer(node.getNbExploratorySessions());
        } else if (columnNumber == descriptionColumn) {
            return new IntLabel("", node.getChoiceState());
        } else if (columnNumber == spareColumnA) {
            return null;
        } else if (columnNumber == spareColumnB) {
            return null;
        } else if (columnNumber == spareColumnC) {
            return null;
        } else if (columnNumber == sessionCountColumn) {
            return new Integer(node.initializedCount);
        } else if (columnNumber == firstTestCaseColumn) {
            // Any exception, such as an empty results list, makes the cell null rather than
            // propagating.
            try {
                return node.getResults().get(0);
            } catch (Exception e) {
                return null;
            }
        } else {
            // A column no position claims reads results at columnNumber - 1: column 3 with five
            // results returns results.get(2), with two results it returns null.
            if (node.results.size() > columnNumber - 1) {
              if (columnNumber - 1 >= 0) {
                return node.results.get(columnNumber - 1);
              }
            }
            return null;
        }
    }

  /**
   * Each returns -1 when the current type lacks that column.
   */
  public int getNodeColumn() { return nodeColumn; }
  public int getNameColumn() { return nameColumn; }
  public int getStartDateColumn() { return startDateColumn; }
  public int getProgressColumn() { return progressColumn; }
  public int getResultsColumn() { return resultsColumn; }

  @Override
  public int[] getPreferredWidths() {
    // Scaling happens on every call from the unscaled widths, so a change to AppSettings.scaleX
    // takes effect on the next call.
    return CStyleUtils.scaleSizeArray(AppSettings.scaleX, widths);
  }
  @Override
  public int[] getMinimumWidths() {
    return CStyleUtils.scaleSizeArray(AppSettings.scaleX, minWidths);
  }
  @Override
  public int[] getMaximumWidths() {
    return CStyleUtils.scaleSizeArray(AppSettings.scaleX, maxWidths);
  }
  /**
   * Returns the stored array itself, so the caller sees and can change the shared per-type row.
   */
  @Override
  public Class[] getRendererClasses() {return renderers;}
  @Override
  public Class[] getEditorClasses() {return editors;}


}
