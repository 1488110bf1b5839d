package acme;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

/*
 * keeps the owner's column order and column width lists in step with the
 * table's column model
 */
class TableColumnListener implements TableColumnModelListener {
	final DataTablePanel owner;

	TableColumnListener(DataTablePanel ath) {
		owner = ath;
	}

	// implementing the TableColumnModelListener's methods...
	@Override
	public void columnAdded(TableColumnModelEvent tcme) {
	}

	@Override
	public void columnRemoved(TableColumnModelEvent tcme) {
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e) {
	}

	@Override
	public void columnMoved(TableColumnModelEvent e) {
		// A move onto the same index changes nothing, so the lists are only rebuilt for a real
		// move, while the hook still runs.
		if (e.getFromIndex() != e.getToIndex()) {
			int cc = owner.table.getColumnModel().getColumnCount();

			// first clear all the column structure vectors
			owner.columnModelIndexes.removeAllElements();
			owner.columnNames.removeAllElements();

			// then iterate through all columns
			// and add them to the column structure vectors
			for (int i = 0; i < cc; i++) {
				TableColumn tc = owner.table.getColumnModel().getColumn(i);

				// now add the info to the column infos lists
				owner.columnModelIndexes.add(Integer.valueOf(tc.getModelIndex()));
				owner.columnNames.add((String) tc.getHeaderValue());
			}

			// refresh the column widths as well because they are reordered
			refreshColumnWidths();
		}

		owner.hook();
	}

	@Override
	public void columnMarginChanged(ChangeEvent e) {
		// Any margin change can resize several columns, so all three width lists are rebuilt.
		refreshColumnWidths();

		owner.hook();
	}

	/**
	 * Fills the min, preferred and max width lists in view column order, one entry per column
	 * each.
	 */
	private void refreshColumnWidths() {
		int cc = owner.table.getColumnModel().getColumnCount();

		// first clear all the column width vectors
		owner.columnMinimumSizes.removeAllElements();
		owner.columnPreferredSizes.removeAllElements();
		owner.columnMaximumSizes.removeAllElements();

		// ... then analyze all columns in the table
		for (int i = 0; i < cc; i++) {
			TableColumn tc = owner.table.getColumnModel().getColumn(i);

			// now add the info to the column infos lists
			owner.columnMinimumSizes.add(Integer.valueOf(tc.getMinWidth()));
			owner.columnPreferredSizes.add(Integer.valueOf(tc.getPreferredWidth()));
			owner.columnMaximumSizes.add(Integer.valueOf(tc.getMaxWidth()));
		}
	}
}
