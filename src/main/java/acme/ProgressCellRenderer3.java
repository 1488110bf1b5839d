/*
 * Renders a table cell as a percentage progress bar when the row's node has type 6, and blanks the
 * text of cells in other rows. The node is read from column 0 of tableModel for the row being
 * painted. The colour TreeRowPainter gives for that node sets the label's background and is passed
 * to CProgressUI for the bar. Values of zero or less get a bar with red passed to CProgressUI and
 * no text.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CProgressUI;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ProgressCellRenderer3

	extends DefaultTableCellRenderer

	implements ImportTask, IConstantsStyle {

	public FactTable tableModel;

	/**
	 * Passed on to TreeRowPainter.rowColor in each colour lookup.
	 */
	private final boolean colorizeRows;

	public ProgressCellRenderer3(
		final FactTable tableModel, 
		final boolean colorizeRows
	) {

		this.tableModel = tableModel;

		this.colorizeRows = colorizeRows;
	}

	@Override
	public Component getTableCellRendererComponent(
		final JTable table,
		final Object value, 
		final boolean isSelected, 
		final boolean hasFocus,
		final int row, 
		final int column 
	) {

		// Called first so the label gets its default selection and focus styling before the
		// background is overwritten.
		super.getTableCellRendererComponent(
			table, 
			value,
			isSelected, 
			hasFocus, 
			row, 
			column
		);

		CTraceUtils.trace(
			(short) 4, 
			AppSettings.traceLevel, 
			false, 
			"[prior cell rnd]  ", 
			"getTableCellRendererComponent()"
		);
		CTraceUtils.trace(
			(short) 4, 
			AppSettings.traceLevel, 
			false, 
			"[prior cell rnd]  ", 
			"- isSelected: " + isSelected
		);
		CTraceUtils.trace(
			(short) 4, 
			AppSettings.traceLevel, 
			false, 
			"[prior cell rnd]  ", 
			"- hasFocus  : " + hasFocus
		);
		CTraceUtils.trace(
			(short) 4, 
			AppSettings.traceLevel, 
			false, 
			"[prior cell rnd]  ", 
			"- row       : " + row
		);
		CTraceUtils.trace(
			(short) 4, 
			AppSettings.traceLevel, 
			false, 
			"[prior cell rnd]  ", 
			"- column    : " + column
		);

		// Column 0 is read whatever column is being painted, so all cells of a row use that row's
		// node; a null node leaves the label as the superclass set it up.
		FilterableTreeNode tableNode = (FilterableTreeNode) tableModel.getValueAt(row, 0);

		if (tableNode != null) {
			TestNode stats = (TestNode) tableNode.getUserObject();

			CTraceUtils.trace(
				(short) 4, 
				AppSettings.traceLevel, 
				false, 
				"[stats cell rnd]  ", 
				"- node      : " + stats.getLabel()
			);

			CTraceUtils.trace(
				(short) 4, 
				AppSettings.traceLevel, 
				false, 
				"[stats cell rnd]  ", 
				"rendering cell at row=" + row + ", column=" + column
			);

			setBackground(
				TreeRowPainter.rowColor(
					stats, 
					isSelected, 
					colorizeRows
				)
			);

		// nodes of type 6 get a progress bar, all others an empty cell
			switch (stats.getType()) {
			// For these rows the value must be an Integer: any other type throws
			// ClassCastException and null throws NullPointerException.
			case 6: {
			// display progress bar
				return createProgressBar(
					((Integer) value).intValue(), 
					stats, 
					isSelected
				);
			}
			default: {
				setText("");
			}
			}
		}

		return this;
	}

	private JProgressBar createProgressBar(
		final int value, 
		final NodeInfo2 stats,
		final boolean isSelected
	) {

		// With a range of 0 to 100 the value reads as a percentage; 150, for example, fills the
		// bar while the text shows "150%".
		JProgressBar progressBarEx = new JProgressBar(0, 100);

		progressBarEx.setStringPainted(true);
		progressBarEx.setFont(FONT_SMALL_PLAIN);
		progressBarEx.setForeground(COLOR_BARCHART_EXECUTABILITY);

		// Zero and negative values take the else branch, which paints no text.
		if (value > 0) {

		// set UI
			progressBarEx.setUI(
				new CProgressUI(
					TreeRowPainter.rowColor(
						stats, 
						isSelected, 
						colorizeRows
					)
				)
			);

		// set value and text
			int l = value;
			progressBarEx.setValue(l);
			progressBarEx.setString(l + "%");
		} else {

		// set UI with red color and no text
			progressBarEx.setUI(
				new CProgressUI(
					TreeRowPainter.rowColor(
						stats, 
						isSelected, 
						colorizeRows
					), 
					Color.red
				)
			);
			progressBarEx.setStringPainted(false);
		}
		progressBarEx.setBorderPainted(false);

		return progressBarEx;
	}
}

// eof "ProgressCellRenderer3.java"
