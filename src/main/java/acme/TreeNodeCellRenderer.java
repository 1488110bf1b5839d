/*
 * Renders a tree-table priority cell as an icon over a background that depends on the row. Each
 * call takes the row's node from column 0 of the FactTable model and asks TreeRowPainter for a
 * background based on the node data, the selection state and the highlight flag. It then applies
 * node-type overrides, clears the text and sets either a numeric or a plain priority icon.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

//--------------------------------------------------------------------------
//
// Class:      TreeNodeCellRenderer
//
// Superclass: DefaultTableCellRenderer
//
// Implements: ImportTask, IConstantsStyle
//
//--------------------------------------------------------------------------

public class TreeNodeCellRenderer extends DefaultTableCellRenderer
                                  implements ImportTask, IConstantsStyle
{

	/**
	 * Queried on every render for the node in column 0 of the row being drawn, using the rendered
	 * row index directly.
	 */
	public FactTable treeModel;

	private final boolean highlightNodes;

	public TreeNodeCellRenderer(FactTable treeModel, BeanTreeTableModel cng, boolean highlightNodes) {

        this.treeModel = treeModel;
        this.highlightNodes = highlightNodes;
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

    	// The superclass sets the default text, colors and border first; the lines below then
    	// replace the text and background.
    	super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);

 		super.setFocusable(false);

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- hasFocus  : " + hasFocus);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- row       : " + row);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- column    : " + column);

		// Column 0 must hold a FilterableTreeNode whose user object is a ProgressNodeData,
		// otherwise a ClassCastException is thrown.
		FilterableTreeNode node = (FilterableTreeNode) treeModel.getValueAt(row, 0);
		ProgressNodeData to = (ProgressNodeData) node.getUserObject();

		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- node      : " + to.getTypedLabel());

 		Color backgroundColor = null;

        // For type 26 the painter gets no node data, so only the selection state and the highlight
        // flag decide the color.
        if (to.getNodeType() == 26) {
        	backgroundColor = TreeRowPainter.rowColor(null, isSelected, highlightNodes);
        } else {
			backgroundColor = TreeRowPainter.rowColor(to, isSelected, highlightNodes);
        }

 		// special cases override

		if (to.getNodeType() == 31) {
			// Type 31 rows use the dashboard-group background unless selected. Selected rows keep
			// the painter's color.
			if (! isSelected) {
				backgroundColor = COLOR_TREE_DASHBOARDGROUP_BG;
			}
		} else if (to.getNodeType() == 32) {
			;
		} else if (to.getNodeType() == 10) {
			;
		}

			// *** PRIORITY COL ***

 		   Integer priVal = (Integer) value;
  		   // value must be a non-null Integer. It is narrowed to short, so values outside the
  		   // short range wrap around.
  		   short priority = priVal.shortValue();

 		   // The text is cleared so the cell shows only the priority icon.
 		   setValue("");

  		   // Type 27 rows get the numeric priority icon; all other rows get the plain priority
  		   // icon.
  		   if (to.getNodeType() == 27) {
         	    ElementIconLoader.setNumericPriorityIcon(this, priority);
 		   } else {
         	    ElementIconLoader.setPriorityIcon(this, priority);
 		   }

  		   setBackground(backgroundColor);

		return this;
	}
}
