/*
 * Table cell renderer that draws a percentage bar for the requirement in a row. For each cell it
 * takes the tree node from column 0 of its own FactTable, reads either the node's kind or its
 * flags, choosing by the default run type and a lifecycle setting, and builds a new 0 to 100
 * progress bar. The bar's colour comes from TreeRowPainter, so it matches the row highlighting.
 * Rows without a node get the default label that the superclass has prepared.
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

public class StatsProgressCellRenderer extends DefaultTableCellRenderer implements
		ImportTask, IConstantsStyle {
	
	public FactTable table;
	private final RequirementTreeModel model;
	private final boolean highlight;

	public StatsProgressCellRenderer(final FactTable table,
			final BeanTreeTableModel model, boolean hilight) {
		this.table = table;
		this.model = (RequirementTreeModel) model;
		this.highlight = hilight;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table,
			final Object value, final boolean isSelected, final boolean hasFocus,
			final int row, final int column) {

		// Runs first so that this label is set up for the selection and focus state, ready to be
		// returned as the fallback.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);
		
		CTraceUtils.trace((short) 4, 
				AppContext.traceLevel, false, "[stats cell rnd]  ", 
				"getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4, 
				AppContext.traceLevel, false, "[stats cell rnd]  ", 
				"- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, 
				AppContext.traceLevel, false, "[stats cell rnd]  ", 
				"- hasFocus  : " + hasFocus);
		CTraceUtils.trace((short) 4, 
				AppContext.traceLevel, false, "[stats cell rnd]  ", 
				"- row       : " + row);
		CTraceUtils.trace((short) 4, 
				AppContext.traceLevel, false, "[stats cell rnd]  ", 
				"- column    : " + column);
		Component component = this; // fall back: default component

		// The row is read through the stored FactTable rather than the table argument, and always
		// from column 0, whichever column is being drawn.
		final FilterableTreeNode node = (FilterableTreeNode) this.table
				.getValueAt(row, 0);

		if (node != null) {
			final RequirementNode r = (RequirementNode) node.getUserObject();
			CTraceUtils.trace((short) 4, 
					AppContext.traceLevel, false, "[stats cell rnd]  ", 
					"- node      : " + r.getTypedLabel());

			CTraceUtils.trace((short) 4, AppContext.traceLevel, false,
					"[stats cell rnd]  ", 
					"rendering cell at row=" + row + ", column=" + column);

			component = createProgressBar(r, isSelected);
		}
		return component;
	}

	private JProgressBar createProgressBar(
			RequirementNode r, boolean isSelected) {
		
		JProgressBar progress;
			
		// Stays 0 for run types other than 2 and 3, which gives an empty bar with no text.
		short value = 0;


		switch (AppContext.defaultRunType) {
		case 2:

			value = r.getKind();

			break;
			
		case 3:

			if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
			
				value = r.getFlags();
			
			} else {
				
				value = r.getKind();
			
			}

			break;

		}

		// A new bar is built on each call; with a range of 0 to 100, a value of 45 fills 45% and
		// reads "45%".
		progress = new JProgressBar(0, 100);
		Color backgroundColor = 
			TreeRowPainter.rowColor(r, isSelected, highlight);
		progress.setUI(new CProgressUI(backgroundColor));

		progress.setForeground(COLOR_BARCHART_COVERED_GOOD);

		progress.setStringPainted(true);

		// Zero or a negative value switches off the text, leaving an empty bar rather than "0%".
		if (value > 0) {

			progress.setValue(value);

			progress.setString(value + "%");

		} else {

			progress.setStringPainted(false);
		}

		progress.setBorderPainted(false);

		return progress;
	}
}
