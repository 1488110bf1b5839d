/*
 * Cell editor for a tree column in a table. It never edits a value: it shows an empty label and
 * uses the editability check to forward plain or left-button mouse events to the table's tree.
 * Editing starts only on a triple click or a null event.
 */
package acme;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;

public class TreeTableCellEditor extends DefaultCellEditor
{
        final FactTable table;

        public TreeTableCellEditor(FactTable table)
        {
                // The text field given to the superclass is never returned by
                // getTableCellEditorComponent.
                super(new ClippedTextField());
                this.table= table;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c)
        {
                // Always display an empty label instead of the actual data!
                // ---------------------------------------------------------------------------------------------------------------------------------

                return new JLabel("");
        }

        @Override
        public boolean isCellEditable(EventObject anEvent)
        {
                if (anEvent instanceof MouseEvent)
		{
			MouseEvent e = (MouseEvent) anEvent;
			int modifiers = e.getModifiers();
			// Forwarding happens only for events with no modifiers or only BUTTON1_MASK, so clicks
			// with Shift or Ctrl held do not reach the tree.
			if (modifiers==0||modifiers==MouseEvent.BUTTON1_MASK)
			{

				// Search the tail of the table looking for a column of type ColumnTypeMarker.class
				// ------------------------------------------------------------------------------

				int numColumns= this.table.getColumnCount();
				// Scanning from the last column means the rightmost ColumnTypeMarker column is
				// used if several exist.
				for (int i=numColumns-1; i>=0; i--)
				{
					if (this.table.getColumnClass(i)==ColumnTypeMarker.class)
					{
		                                MouseEvent e2= new MouseEvent(
					              this.table.tree, e.getID(), e.getWhen(), e.getModifiers(),
						      e.getX()-this.table.getCellRect(0,i,true).x,
						      e.getY(), e.getClickCount(), e.isPopupTrigger());
					      this.table.tree.dispatchEvent(e2);
					      break;
					}
				}
			}
			// The click count is checked whether or not the event was forwarded, so a triple click
			// returns true even when no marker column exists.
			if (e.getClickCount()>=3)
			{
				return true;
			}else{
				return false;
			}
                }else if (anEvent == null)
		{
                        // A null event, as from a programmatic edit request, always counts as
                        // editable.
                        return true;
		}else{
                        return false;
                }
        }
}
