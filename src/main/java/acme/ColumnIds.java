/*
 * A tree-table column model whose layout is picked by a type index given to the constructor. The
 * index selects one row from each of the parallel static tables (column keys, getter names,
 * classes, widths, renderers, editors) and fixes which column shows the tree node, a report count,
 * a choice state or nothing. getFieldValue maps a column to a value taken from the node's
 * ReportNode user object. The width getters scale the selected row by the horizontal scale factor.
 * Every table has three rows, so the index must be 0, 1 or 2.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class ColumnIds extends BeanTreeTableModel implements ImportTask {
	
	/**
	 * Built per instance from localization. Each row has the same term for the tree column and an
	 * empty title for the second column.
	 */
	private final String[][] titles =
		new String[][] {
			{AppSettings.localization.getTerm("element.Sql_reports"), ""}, 
			{AppSettings.localization.getTerm("element.Sql_reports"), ""}, 
			{AppSettings.localization.getTerm("element.Sql_reports"), ""}
		};
	
	/**
	 * Row i of this and each following table describes the two columns for type i, with the tree
	 * column first.
	 */
	private static final String[][] names =
		new String[][] {
			{"", "SQLREPORT_NB_TREE"}, 
			{"", "SELECT_TREE"}, 
			{"", "SELECT_TREE"}
		};
	
	private static final String[][] getterNames3 =
		new String[][] {
			{"getString", "getInt"}, 
			{"getString", "getBoolean"}, 
			{"getString", "getBoolean"}
		};
	
	private static final String[][] setterNames2 =
		new String[][] {
			{"", ""}, 
			{"", ""}, 
			{"", ""}
		};
	
	protected static Class[][] columnClasses6 =
		new Class[][] {
			{ColumnTypeMarker.class, Integer.class}, 
			{ColumnTypeMarker.class, null}, 
			{ColumnTypeMarker.class, CheckBoxModel.class}
		};
	
	private static final int[][] widths =
		new int[][] {
			{150, 28}, 
			{150, 22}, 
			{150, 22}
		};
	
	private static final int[][] minWidths =
		new int[][] {
			{18, 18}, 
			{18, 22}, 
			{18, 22}
		};
	
	private static final int[][] maxWidths =
		new int[][] {
			{1700, 50}, 
			{1700, 22}, 
			{1700, 22}
		};
	
	private static final Class[][] renderers =
		new Class[][] {
			{null, TreeNodeCellRenderer2.class}, 
			{null, RadioCellRenderer.class}, 
			{null, CheckboxTableRendererVariant.class}
		};
	
	private static final Class[][] editors =
		new Class[][] {
			{null, null}, 
			{null, ActionEditor.class}, 
			{null, CheckboxCellEditor2.class}
		};
	
	/**
	 * The type index fixed at construction and used to pick the row of every table.
	 */
	private final short type;
	
	/**
	 * The column indices below are -1 where a layout has no such column, and a table never asks
	 * for column -1.
	 */
	public final int nodeColumn;
	
	public final int countColumn;
	
	public final int nameColumn;
	
	public final int blankColumn;
	
	public ColumnIds(short TYPE) {
		super(names[TYPE], getterNames3[TYPE], setterNames2[TYPE], columnClasses6[TYPE]);
		setColumnNames(titles[TYPE]);
		this.type = TYPE;
		// Example: type 1 makes column 1 the name column, with a radio renderer. Type 2 makes
		// column 1 blank, with a checkbox renderer and editor. Type 0 (the default branch) makes
		// column 1 the report count.
		switch (TYPE) {
			case 1 : {
				nodeColumn = 0;
				countColumn = -1;
				nameColumn = 1;
				blankColumn = -1;
				break;
			}
			case 2 : {
				nodeColumn = 0;
				countColumn = -1;
				nameColumn = -1;
				blankColumn = 1;
				break;
			}
			default : {
				nodeColumn = 0;
				countColumn = 1;
				nameColumn = -1;
				blankColumn = -1;
			}
		}
	}
	
	@Override
	public Object getFieldValue(Object obj, int col) {
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[rep tree mdl  ]  ", "getting value at column " + col + "...");
		if (obj == null) {
			return null;
		}
		// Assumes a FilterableTreeNode whose user object is a ReportNode; any other object throws
		// ClassCastException.
		FilterableTreeNode node = (FilterableTreeNode) obj;
		ReportNode nodeObj = (ReportNode) node.getUserObject();
		if (nodeObj != null) {
			// Column 0 is the node column in every layout, so the tree column always receives the
			// node itself.
			if (col == nodeColumn) {
				return node;
			}
			else if (col == countColumn) {
				return new Integer(nodeObj.getNbSqlReports());
			}
			else if (col == nameColumn) {
				return new IntLabel("", nodeObj.getChoiceState());
			}
			else if (col == blankColumn) {
				return null;
			}
			// A column not claimed by any of the four indices falls back to the base class lookup.
			return super.getFieldValue(obj, col);
		}
		else {
			return null;
		}
	}
	
	public int getNodeColumn() {
		return nodeColumn;
	}
	
	public int getCountColumn() {
		return countColumn;
	}
	
	@Override
	public int[] getPreferredWidths() {
		return CStyleUtils.scaleSizeArray(AppSettings.scaleX, widths[type]);
	}
	
	@Override
	public int[] getMinimumWidths() {
		return CStyleUtils.scaleSizeArray(AppContext.scaleX, minWidths[type]);
	}
	
	@Override
	public int[] getMaximumWidths() {
		return CStyleUtils.scaleSizeArray(AppContext.scaleX, maxWidths[type]);
	}
	
	@Override
	public Class[] getRendererClasses() {
		// Returns the static row itself, so writing into it changes it for every instance of that
		// type.
		return renderers[type];
	}
	
	@Override
	public Class[] getEditorClasses() {
		return editors[type];
	}
	
}
