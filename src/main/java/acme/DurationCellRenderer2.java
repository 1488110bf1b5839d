/*
 * Renders a table cell holding a CTime as a duration string, top-aligned. Rows get alternating
 * background stripes by row parity, and a selected row's colour replaces the stripe.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.CTime;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class DurationCellRenderer2 extends DefaultTableCellRenderer implements TableCellRenderer {
	final DataTablePanel model;

	public DurationCellRenderer2(final DataTablePanel model) {
		this.model = model;
		setVerticalAlignment(SwingConstants.TOP);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table,
			final Object value, final boolean isSelected, final boolean bf,
			final int row, final int col) {

      CTraceUtils.trace( (short) 4, AppSettings.traceLevel,true,
                                                    "[table         ]  ", "getTableCellRendererComponent() for a time" );
      // The value must be a CTime: any other type fails the cast, and a null value throws on
      // getTimeMillis. CCalendarUtils turns the milliseconds into the displayed text.
      this.setValue(CCalendarUtils.millisTimeToDurationString(
						((CTime) value).getTimeMillis()));

		// Counting from zero, even rows get the dark stripe: row 0 is dark, row 1 light, row 2
		// dark.
		if (row % 2 == 0) {
			setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
		} else {
			setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
		}

		if (isSelected) {
			setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
		}

		return this;
	}

}
