/*
 * Renders cells of a Swing table whose column 0 holds tree nodes, taking every cell's background
 * from that row's node through TreeRowPainter. Rows whose node has type 27 show a combo box of
 * user names, and all other rows show an empty label. Each call builds and returns a fresh
 * component rather than reusing this JLabel.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.table.TableCellRenderer;

public class RowColorCellRenderer
	extends JLabel
	implements ImportTask, TableCellRenderer {

	/**
	 * Read for the column-0 node of each row, which decides both the cell type and its color.
	 */
	private final FactTable	model;
	/**
	 * Passed on unchanged to TreeRowPainter.rowColor with each color request.
	 */
	private final boolean	alternateRows;

	// constructor
	public RowColorCellRenderer(FactTable model, boolean alternate) {

		this.model = model;
		this.alternateRows = alternate;

	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// Level-4 traces of every rendering call and its arguments.
		CTraceUtils.trace((short) 4,
			AppSettings.traceLevel, true, "[percent rnd   ]  ",
			"getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4,
			AppSettings.traceLevel, true, "[percent rnd   ]  ", "- isSelected: "
					+ isSelected);
		CTraceUtils.trace((short) 4,
			AppSettings.traceLevel, true, "[percent rnd   ]  ", "- hasFocus  : "
					+ hasFocus);
		CTraceUtils.trace((short) 4,
			AppSettings.traceLevel, true, "[percent rnd   ]  ", "- row       : " + row);
		CTraceUtils.trace((short) 4,
			AppSettings.traceLevel, true, "[percent rnd   ]  ", "- column    : "
					+ column);
		// Column 0 of each row must hold a FilterableTreeNode whose user object is a NodeInfo2;
		// any other value makes these casts throw.
		NodeInfo2 node =
			(NodeInfo2) ((FilterableTreeNode) model.getValueAt(row, 0))
				.getUserObject();

		// nodes of type 27 are rendered as a combo box, all others as an empty
		// label having the same row color
		if (node.getType() == 27) {

			CTraceUtils.trace((short) 4,
				AppSettings.traceLevel, true, "[percent rnd   ]  ", "- node      : "
						+ node.getTypedLabel());
			// For type-27 rows the cell value must be IndexedItems, where items holds Integer user
			// ids and index is the selected id.
			IndexedItems items = (IndexedItems) value;
			JComboBox component = new JComboBox();
			component.setUI(new BasicComboBoxUI());
			component.setBorder(null);

			// set component color
			component.setOpaque(true);
			// The color only shows because the combo box was made opaque just above.
			component.setBackground(TreeRowPainter.rowColor(node, isSelected,
				alternateRows));

			// add items (including empty value)
			for (int i = 0; i < items.items.size(); i++) {
				// Id -1 adds an empty entry, positive ids add their user name, and 0 or other
				// negative ids are skipped; for example, items [-1, 5, 0] gives two entries, an
				// empty one and user 5's name.
				if (((Integer) items.items.get(i)).intValue() == -1) {
					component.addItem("");
				} else if (((Integer) items.items.get(i)).intValue() > 0)
				{
					component.addItem(AppSettings.userNamesById
						.get(items.items.get(i)));
				}
			}

			// set current selection
			component.setSelectedItem(AppSettings.userNamesById
				.get(items.index));
			return component;
		} else {
			// Only the row color is drawn here, with no text.
			JLabel component = new JLabel("");

			// set component color
			component.setOpaque(true);
			component.setBackground(TreeRowPainter.rowColor(node, isSelected,
				alternateRows));
			return component;
		}

	}

}
