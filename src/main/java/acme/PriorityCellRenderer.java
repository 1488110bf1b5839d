package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table Cell Renderer for the "Priority" column of a JTable
 * used by a FactTable.
 */
public class PriorityCellRenderer extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {

	/**
	 * The tree table from which the row nodes are read.
	 */
	public FactTable treeTable;

	/**
	 * The "highlightCategories" constant shows
	 * whether "category rows" should be highlighted
	 * or not.
	 */
	private final boolean highlightCategories;

	/**
	 * columnSpec is not used.
	 */
	public PriorityCellRenderer(FactTable treeTable, BeanTreeTableModel columnSpec, boolean highlightCategories) {
		this.treeTable = treeTable;
		this.highlightCategories = highlightCategories;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Call the original method:
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Log the input parameters:
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "getTableCellRendererComponent()");
		// These traces run on every cell paint, so they are best kept at the most detailed level.
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- isSelected: "+isSelected);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- hasFocus  : "+hasFocus);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- row       : "+row);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- column    : "+column);

		// Update color:
		FilterableTreeNode tableLine = (FilterableTreeNode)treeTable.getValueAt(row, 0);
		// Column 0 of each row must hold a FilterableTreeNode wrapping a SpecificationNode, or the
		// casts throw.
		SpecificationNode node = (SpecificationNode)tableLine.getUserObject();
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- node      : "+node.getName());
		java.awt.Color color = TreeRowPainter.rowColor(node, isSelected, highlightCategories);
		// Type 2 rows get the category color whenever unselected, even with highlightCategories
		// off; type 3 keeps the row color.
		if (node.getType() != 3)
			if (node.getType() == 2 && !isSelected)
				color = COLOR_TREE_CATEGORY_BG;

		// prepare display value:
		int priority = ((Integer)value).intValue();
		// A priority of -1 means no value and shows an empty cell; value must be a non-null
		// Integer.
		if (priority == -1)
			setValue("");

		// set the priority icon:
		ElementIconLoader.setPriorityIcon(this, node.getPriority());

		// Update background color based on row status:
		setBackground(color);

		// And return the final cell renderer:
		return this;
	}
}
