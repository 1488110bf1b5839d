/*
 * Draws a table cell as a centered icon taken from the cell value, which must be an IType. The
 * background alternates by row and switches to the selection color when the cell is selected.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.IType;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Very simple renderer that only displays an image.
 */
class TypeCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

	final DataTablePanel owner;

	public TypeCellRenderer(DataTablePanel _owner) {
		super();
		owner = _owner;
		setVerticalAlignment(SwingConstants.CENTER);
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorder(BorderFactory.createEmptyBorder());
	}

	/*---------------------------------------- getTableCellRendererComponent */
	/**
	 * Get a renderer object that displays an image.
	 * @see TableCellRenderer 
	 */
	@Override
	public Component getTableCellRendererComponent(//
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent() for a time");
		setIcon(((IType) value).getTypeIcon());
		// Even rows use the dark line color and odd rows the light one. Selection is checked
		// afterwards so it overrides both.
		if (row % 2 == 0) {
			setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
		} else {
			setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
		}
		if (isSelected) {
			setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
		}
		// The same component is returned for every cell, so each call must reset the icon and
		// background.
		return this;
	}

}
