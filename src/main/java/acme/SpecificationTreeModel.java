/*
 * Table model for a tree table of SpecificationNode rows, with its column layout picked by a short
 * code. The code indexes every static table (keys, getters, defaults, classes, widths, renderers,
 * editors), and each table has nine rows. The constructor also maps the code to column roles,
 * using -1 for a role the layout lacks. getFieldValue tests those roles in a fixed order to turn a
 * row node into a cell value. The width getters scale the chosen row by AppSettings.scaleX.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class SpecificationTreeModel extends BeanTreeTableModel implements ImportTask {

   /**
    * Row index into every per-code table, kept for the width and class getters. All tables have
    * nine rows, so it must be 0 to 8.
    */
   private final short typeCode;
   /**
    * Column headers per code, with as many entries as that row has columns. Because this is an
    * instance field, the localized terms are fetched each time a model is built. Blank entries
    * leave a column unnamed.
    */
   private final String[][] terms = {{AppSettings.localization.getTerm("element.Specifications"), "", ""}, {AppSettings.localization.getTerm("element.Specifications"), "", ""}, {AppSettings.localization.getTerm("element.Specifications"), ""}, {AppSettings.localization.getTerm("element.Specifications"), ""}, {AppSettings.localization.getTerm("element.Specifications"), ""}, {AppSettings.localization.getTerm("element.Specifications")}, {AppSettings.localization.getTerm("element.Specifications"), "", AppSettings.localization.getTerm("label.Coverage"), "", ""}, {AppSettings.localization.getTerm("element.Specifications"), "", AppSettings.localization.getTerm("label.Quality"), "", "", "", "", ""}, {AppSettings.localization.getTerm("element.Specifications"), AppSettings.localization.getTerm("element.Tests")}};
   /**
    * Per-column keys handed to the base class. The first entry in every row, for the tree column,
    * is blank.
    */
   private static final String[][] treeKeys = {{"", "SELECT_TREE", "SPECIFICATION_NB_TREE"}, {"", "PRIORITY_TREE", "SPECIFICATION_NB_TREE"}, {"", "SELECT_TREE"}, {"", "SELECT_TREE"}, {"", "SELECT_TREE"}, {""}, {"", "PRIORITY_TREE", "", "N_LINKS_TREE", "SPECIFICATION_NB_TREE"}, {"", "SPECIFICATION_NB_TREE", "", "RESULTSUCCESS_TREE", "RESULTFAILURE_TREE", "RESULTINDEFINITE_TREE", "RESULTNOTEXECUTED_TREE", "RESULTNOTEXECUTABLE_TREE"}, {"", ""}};
   /**
    * Per-column getter names for the base class; each row has the same length as its treeKeys row.
    * Rows 2 and 8 leave the second name blank.
    */
   private static final String[][] getterNames2 = {{"getString", "getBoolean", "getInt"}, {"getString", "getInt", "getInt"}, {"getString", ""}, {"getString", "getBoolean"}, {"getString", "getBoolean"}, {"getString"}, {"getString", "getInt", "getInt", "getInt", "getInt"}, {"getString", "getInt", "getInt", "getInt", "getInt", "getInt", "getInt", "getInt"}, {"getString", ""}};
   /**
    * Default value per column, all blank, sized like the matching rows above.
    */
   private static final String[][] defaultValues = {{"", "", ""}, {"", "", ""}, {"", ""}, {"", ""}, {"", ""}, {""}, {"", "", "", "", ""}, {"", "", "", "", "", "", "", ""}, {"", ""}};
   /**
    * Column classes per code. Column 0 is always ColumnTypeMarker, and the other entries match
    * what getFieldValue returns, for example Integer for count columns and BracketedList for row
    * 8.
    */
   protected static Class[][] columnClasses5 = {{ColumnTypeMarker.class, BooleanValueType.class, Integer.class}, {ColumnTypeMarker.class, Integer.class, Integer.class}, {ColumnTypeMarker.class, Boolean.class}, {ColumnTypeMarker.class, BooleanValueType.class}, {ColumnTypeMarker.class, BooleanValueType.class}, {ColumnTypeMarker.class}, {ColumnTypeMarker.class, Integer.class, Integer.class, Integer.class, Integer.class}, {ColumnTypeMarker.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class}, {ColumnTypeMarker.class, BracketedList.class}};

   /**
    * Unscaled preferred widths here, then minimum and maximum widths below, one entry per column.
    * The width getters scale the chosen row; for example, code 5 has the single column sizes 150,
    * 18 and 1700.
    */
   private static final int[][] preferredWidths = {{150, 22, 28}, {150, 17, 28}, {150, 22}, {150, 22}, {150, 22}, {150}, {150, 17, 50, 28, 28}, {150, 28, 50, 50, 50, 50, 50, 50}, {150, 200}};
   private static final int[][] minWidths = {{18, 22, 18}, {18, 17, 18}, {18, 22}, {18, 22}, {18, 22}, {18}, {18, 17, 10, 18, 18}, {18, 18, 10, 10, 10, 10, 10, 10}, {18, 50}};
   private static final int[][] maxWidths = {{1700, 22, 50}, {1700, 17, 50}, {1700, 22}, {1700, 22}, {1700, 22}, {1700}, {1700, 17, 1000, 50, 50}, {1700, 50, 1000, 1000, 1000, 1000, 1000, 1000}, {1700, 2000}};
   /**
    * Returned by getRendererClasses. Column 0 is null in every row.
    */
   private static final Class[][] editorClasses = {{null, CheckboxCellRenderer.class, StatsCellRenderer12.class}, {null, PriorityCellRenderer.class, StatsCellRenderer12.class}, {null, RadioCellRenderer.class}, {null, CheckboxCellRenderer.class}, {null, CheckboxTableRendererVariant.class}, {null}, {null, PriorityCellRenderer.class, CoverageCellRenderer.class, StatsCellRenderer12.class, StatsCellRenderer12.class}, {null, StatsCellRenderer12.class, StatsCellRenderer9.class, StatsCellRenderer9.class, StatsCellRenderer9.class, StatsCellRenderer9.class, StatsCellRenderer9.class, StatsCellRenderer9.class}, {null, IdsCellRenderer.class}};
   /**
    * Returned by getEditorClasses. Rows 1, 5 and 8 hold only nulls, and rows 6 and 7 hold the same
    * classes as the table above.
    */
   private static final Class[][] rendererClasses = {{null, CheckBoxCellEditor.class, null}, {null, null, null}, {null, ActionEditor.class}, {null, CheckBoxCellEditor.class}, {null, CheckboxCellEditor2.class}, {null}, {null, PriorityCellRenderer.class, CoverageCellRenderer.class, StatsCellRenderer12.class, StatsCellRenderer12.class}, {null, StatsCellRenderer12.class, StatsCellRenderer9.class, StatsCellRenderer9.class, StatsCellRenderer9.class, StatsCellRenderer9.class, StatsCellRenderer9.class, StatsCellRenderer9.class}, {null, null}};
   /**
    * Index of the column playing each role under the current code, or -1 when the layout has no
    * such column. Each is set once in the constructor's switch and matched in getFieldValue.
    */
   public final int nodeColumn;
   public final int valueColumn;
   public final int emptyColumn;
   public final int countColumn;
   public final int descColumn;
   public final int labelColumn;
   public final int statusColumn;
   public final int commentColumn;
   public final int constantColumn;
   public final int extraColumn1;
   public final int extraColumn2;
   public final int extraColumn3;
   public final int extraColumn4;
   public final int extraColumn5;

   /**
    * code is used as an array index in the super call before the switch runs, so a value outside 0
    * to 8 throws ArrayIndexOutOfBoundsException there.
    */
   public SpecificationTreeModel(short code) {
      super(treeKeys[code], getterNames2[code], defaultValues[code], columnClasses5[code]);
      this.setColumnNames(this.terms[code]);
      this.typeCode = code;
      // Every branch sets all fourteen final column fields, because Java requires each final field
      // to be definitely assigned on every path.
      switch (code) {
         // Code 1: column 1 yields getValue and column 2 yields getPriority, both matching Integer
         // in row 1 of columnClasses5.
         case 1:
            this.nodeColumn = 0;
            this.valueColumn = 1;
            this.emptyColumn = -1;
            this.commentColumn = -1;
            this.countColumn = -1;
            this.descColumn = 2;
            this.labelColumn = -1;
            this.statusColumn = -1;
            this.constantColumn = -1;
            this.extraColumn1 = -1;
            this.extraColumn2 = -1;
            this.extraColumn3 = -1;
            this.extraColumn4 = -1;
            this.extraColumn5 = -1;
            break;
         // Code 2: column 1 yields an IntLabel carrying the node's choice state.
         case 2:
            this.nodeColumn = 0;
            this.valueColumn = -1;
            this.emptyColumn = -1;
            this.commentColumn = -1;
            this.countColumn = -1;
            this.descColumn = -1;
            this.labelColumn = 1;
            this.statusColumn = -1;
            this.constantColumn = -1;
            this.extraColumn1 = -1;
            this.extraColumn2 = -1;
            this.extraColumn3 = -1;
            this.extraColumn4 = -1;
            this.extraColumn5 = -1;
            break;
         // Codes 3 and 4: column 1 is the empty role, so getFieldValue returns null for it.
         case 3:
         case 4:
            this.nodeColumn = 0;
            this.valueColumn = -1;
            this.emptyColumn = 1;
            this.commentColumn = -1;
            this.countColumn = -1;
            this.descColumn = -1;
            this.labelColumn = -1;
            this.statusColumn = -1;
            this.constantColumn = -1;
            this.extraColumn1 = -1;
            this.extraColumn2 = -1;
            this.extraColumn3 = -1;
            this.extraColumn4 = -1;
            this.extraColumn5 = -1;
            break;
         // Code 5 has only the tree column.
         case 5:
            this.nodeColumn = 0;
            this.valueColumn = -1;
            this.emptyColumn = -1;
            this.commentColumn = -1;
            this.countColumn = -1;
            this.descColumn = -1;
            this.labelColumn = -1;
            this.statusColumn = -1;
            this.constantColumn = -1;
            this.extraColumn1 = -1;
            this.extraColumn2 = -1;
            this.extraColumn3 = -1;
            this.extraColumn4 = -1;
            this.extraColumn5 = -1;
            break;
         // Code 6: column 1 is getValue, 2 the comment, 3 getCount and 4 getPriority. Example:
         // column 3 fails the node and value tests, skips the two roles set to -1, and matches
         // countColumn.
         case 6:
            this.nodeColumn = 0;
            this.valueColumn = 1;
            this.emptyColumn = -1;
            this.commentColumn = 2;
            this.countColumn = 3;
            this.descColumn = 4;
            this.labelColumn = -1;
            this.statusColumn = -1;
            this.constantColumn = -1;
            this.extraColumn1 = -1;
            this.extraColumn2 = -1;
            this.extraColumn3 = -1;
            this.extraColumn4 = -1;
            this.extraColumn5 = -1;
            break;
         // Code 7: column 1 is the priority, column 2 the constant, and columns 3 to 7 map to
         // extra1 through extra5 in order.
         case 7:
            this.nodeColumn = 0;
            this.valueColumn = -1;
            this.emptyColumn = -1;
            this.commentColumn = -1;
            this.countColumn = -1;
            this.descColumn = 1;
            this.labelColumn = -1;
            this.statusColumn = -1;
            this.constantColumn = 2;
            this.extraColumn1 = 3;
            this.extraColumn2 = 4;
            this.extraColumn3 = 5;
            this.extraColumn4 = 6;
            this.extraColumn5 = 7;
            break;
         // Code 8: column 1 yields a BracketedList of the node's items, which matches
         // BracketedList in row 8 of columnClasses5.
         case 8:
            this.nodeColumn = 0;
            this.valueColumn = -1;
            this.emptyColumn = -1;
            this.commentColumn = -1;
            this.countColumn = -1;
            this.descColumn = -1;
            this.labelColumn = -1;
            this.statusColumn = 1;
            this.constantColumn = -1;
            this.extraColumn1 = -1;
            this.extraColumn2 = -1;
            this.extraColumn3 = -1;
            this.extraColumn4 = -1;
            this.extraColumn5 = -1;
            break;
         // Reached by code 0, the only other code that passes the array lookups. Column 1 is empty
         // and column 2 is the priority.
         default:
            this.nodeColumn = 0;
            this.valueColumn = -1;
            this.emptyColumn = 1;
            this.commentColumn = -1;
            this.countColumn = -1;
            this.descColumn = 2;
            this.labelColumn = -1;
            this.statusColumn = -1;
            this.constantColumn = -1;
            this.extraColumn1 = -1;
            this.extraColumn2 = -1;
            this.extraColumn3 = -1;
            this.extraColumn4 = -1;
            this.extraColumn5 = -1;
      }

   }

   /**
    * Traces at level 4 on every call, then checks the column roles in the order below and returns
    * the first match. Any column matching no role goes to the base class. rowData must be a
    * FilterableTreeNode whose user object is a SpecificationNode, or a cast throws.
    */
   @Override
   public Object getFieldValue(Object rowData, int columnIndex) {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[spec tree mdl ]  ", "getting value at column " + columnIndex + "...");
      // A null row, or a node with no user object, gives a null cell instead of an exception.
      if (rowData == null) {
         return null;
      } else {
         FilterableTreeNode node = (FilterableTreeNode) rowData;
         SpecificationNode sr = (SpecificationNode) node.getUserObject();
         if (sr == null) {
            return null;
         } else if (columnIndex == this.nodeColumn) {
            // The tree column returns the node itself, not a field of it.
            return node;
         } else if (columnIndex == this.valueColumn) {
            return new Integer(sr.getValue());
         } else if (columnIndex == this.emptyColumn) {
            return null;
         } else if (columnIndex == this.countColumn) {
            return new Integer(sr.getCount());
         } else if (columnIndex == this.descColumn) {
            return new Integer(sr.getPriority());
         } else if (columnIndex == this.labelColumn) {
            return new IntLabel("", sr.getChoiceState());
         } else if (columnIndex == this.statusColumn) {
            return new BracketedList((short) 6, sr.getItems());
         } else if (columnIndex == this.commentColumn) {
            return sr.getComment();
         } else if (columnIndex == this.constantColumn) {
            // Autoboxed to an Integer, the same for every row.
            return 123;
         } else if (columnIndex == this.extraColumn1) {
            return sr.extra1;
         } else if (columnIndex == this.extraColumn2) {
            return sr.extra2;
         } else if (columnIndex == this.extraColumn3) {
            return sr.extra3;
         } else if (columnIndex == this.extraColumn4) {
            return sr.extra4;
         } else {
            // The last role, extraColumn5, is tested inline. Any index that is not a role here,
            // including one beyond this code's columns, falls through to super.getFieldValue.
            return columnIndex == this.extraColumn5 ? sr.extra5 : super.getFieldValue(rowData, columnIndex);
         }
      }
   }

   public int getNodeColumn() {
      return this.nodeColumn;
   }

   public int getDescColumn() {
      return this.descColumn;
   }

   @Override
   public int[] getPreferredWidths() {
      // The row is chosen by typeCode and scaled each time this is called, so a change to
      // AppSettings.scaleX shows up on the next call.
      int[] temp = preferredWidths[this.typeCode];
      return CStyleUtils.scaleSizeArray(AppSettings.scaleX, temp);
   }

   @Override
   public int[] getMinimumWidths() {
      int[] temp = minWidths[this.typeCode];
      return CStyleUtils.scaleSizeArray(AppSettings.scaleX, temp);
   }

   @Override
   public int[] getMaximumWidths() {
      int[] temp = maxWidths[this.typeCode];
      return CStyleUtils.scaleSizeArray(AppSettings.scaleX, temp);
   }

   @Override
   public Class[] getRendererClasses() {
      // Serves the editorClasses row, which holds the renderer types.
      return editorClasses[this.typeCode];
   }

   @Override
   public Class[] getEditorClasses() {
      // Serves the rendererClasses row, which holds the editor types.
      return rendererClasses[this.typeCode];
   }
}
