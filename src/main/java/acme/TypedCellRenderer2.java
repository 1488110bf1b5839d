/*
 * Renders table cells by the type held in the row's type column: labels for types 1 and 2, a check
 * box for type 3 and a "???" label otherwise, then applies the input foreground and striped or
 * selected backgrounds. A new component is built on every call and kept in the editor field, which
 * holds only the last one rendered.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.IType;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class TypedCellRenderer2 implements TableCellRenderer
{
	private Component				editor;
	final DataTablePanel						model;

	public TypedCellRenderer2(DataTablePanel pModel)
	{
		this.model = pModel;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex)
	{
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent() for a value - " + rowIndex + ":" + vColIndex);
		// Without a type column the cell shows a plain notice with none of the styling below.
		if (model.typeColumn < 0)
		{
			return new JLabel("type index missing");
		}
		// typeColumn goes to JTable.getValueAt, which takes view coordinates; that cell must hold
		// an IType and value must be an AttributeTypedValue, or a ClassCastException follows.
		short type = ((IType)table.getValueAt(rowIndex, model.typeColumn)).getType();
		String cellStr = ((AttributeTypedValue)value).getValue();
		switch (type)
		{
			case 1:
				editor = new JLabel(cellStr);
				((JLabel)editor).setVerticalAlignment(SwingConstants.TOP);
				((JLabel)editor).setOpaque(true);
			break;

			case 2:
				if (cellStr.length() == 0)
				{
					// An empty number shows as "0".
					cellStr = "0";
				}
				editor = new JLabel(cellStr);
				((JLabel)editor).setVerticalAlignment(SwingConstants.TOP);
				((JLabel)editor).setOpaque(true);
			break;

			case 3:
				editor = new TreeCheckBox();
				((TreeCheckBox)editor).setOpaque(true);
				((TreeCheckBox)editor).setVerticalAlignment(SwingConstants.CENTER);
				((TreeCheckBox)editor).setHorizontalAlignment(SwingConstants.LEFT);
				((TreeCheckBox)editor).setBorder(BorderFactory.createEmptyBorder());
				// "TRUE" or "1" checks the box; "yes" or an empty string leaves it clear.
				if (cellStr.equalsIgnoreCase("true") || cellStr.equalsIgnoreCase("1"))
				{
					((TreeCheckBox)editor).setSelected(true);
				}
				else
				{
					((TreeCheckBox)editor).setSelected(false);
				}
			break;

			default:
				CTraceUtils.trace((short)2, AppContext.traceLevel, true, "[table         ]  ", "type not found for the table editing !");
				editor = new JLabel("???");
				((JLabel)editor).setVerticalAlignment(SwingConstants.TOP);
			break;
		}

		editor.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
		// Even rows such as 0 and 2 get the dark stripe and odd rows the light one; selection then
		// overrides either.
		if ((rowIndex % 2) == 0)
		{
			editor.setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
		}
		else
		{
			editor.setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
		}
		if (isSelected)
		{
			editor.setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
		}
		return editor;
	}
}
