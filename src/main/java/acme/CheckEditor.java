package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

 //coverage percentage renderer for coverage trees
public class CheckEditor
						extends JLabel
						implements ImportTask,
						TableCellRenderer{
	private final FactTable tableModel;

	private boolean rowHighlighted;

	/**
	 * Constructor.
	 * 
	 * @param tableModel
	 */
	public CheckEditor(FactTable tableModel) {
		super();

		this.tableModel = tableModel;
	}


	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {

		CTraceUtils.trace((short) 4,
				AppContext.traceLevel,
				true,
				"[percent rnd   ]  ",
		"getTableCellRendererComponent()");

		CTraceUtils.trace((short) 4,
				AppContext.traceLevel,
				true,
				"[percent rnd   ]  ",
		"- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4,
				AppContext.traceLevel,
				true,
				"[percent rnd   ]  ",
		"- hasFocus  : " + hasFocus);
		CTraceUtils.trace((short) 4,
				AppContext.traceLevel,
				true,
				"[percent rnd   ]  ",
		"- row       : " + row);
		CTraceUtils.trace((short) 4,
				AppContext.traceLevel,
				true,
				"[percent rnd   ]  ",
		"- column    : " + column);

		// Column 0 of the model holds the row's tree node, whatever column is being rendered.
		FilterableTreeNode 		 n = (FilterableTreeNode)tableModel.getValueAt(row, 0);
		UserNodeData node = (UserNodeData)n.getUserObject();

		//the percentage is only shown for the matching nodes, the others get an empty label
		if(node.getType() == 12){
			// Type 12 nodes with image type 1 fall through to the blank label.
			if(node.getSelectState() != 1){
				//display coverage details
				CTraceUtils.trace((short) 4,
						AppContext.traceLevel,
						true,
						"[percent rnd   ]  ",
				"- node      : " + node.getName());

				// This renderer instance is reused for every percentage cell. The blank cells
				// below get a fresh label on each call.
				setBackground(TreeRowPainter.rowColor(node, isSelected, rowHighlighted));

				setOpaque(true);//needed when background is defined (all TableCellRenderer are components)

				//set coverage
				setText("" + node.getAvailability() + " %");

				return this;
			}
		}
		// The blank label still takes the row background, so the row colour has no gap.
		JLabel lbl = new JLabel("");
			lbl.setBackground(TreeRowPainter.rowColor(node, isSelected, rowHighlighted));
			lbl.setOpaque(true);//needed when background is defined (all TableCellRenderer are components)
			return lbl;
	}
}
