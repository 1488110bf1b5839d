/*
 * Renders a table cell holding a CMutableLong as its decimal text, top-aligned, with alternating
 * row backgrounds that selection overrides; the renderer instance itself is returned for every
 * cell.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.CMutableLong;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class MutableLongRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

	final DataTablePanel tableModel;


	public MutableLongRenderer(final DataTablePanel ttm) {
		super();
		this.tableModel = ttm;
		setVerticalAlignment(TOP);

	}


	@Override
	public Component getTableCellRendererComponent(final JTable    table,
												   final Object    value,
												   final boolean   isSelected,
												   final boolean   hasFocus,
												   final int       row,
												   final int       column) {

		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent() for a mutable long");
		
		// value must be a CMutableLong; a held value of 42 is shown as "42".
		final long pt = ((CMutableLong)value).getLong();
		setValue("" + pt);

		// Even rows get the dark line colour and odd rows the light one, so row 0 is dark and row
		// 3 light; the selected colour is applied last and wins.
		if (row % 2 == 0) {
			setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
		}
		else {
			setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
		}
		if (isSelected) {
			setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
		}
		return this;
	}
}
