/*
 * Shows a SystemPropertiesModel in a scrollable table and copies the selected rows to the system
 * clipboard as tab-separated text. The constructor builds the table, sizes it and adds a
 * right-click popup holding one copy item; the popup's mouse and action listeners both receive
 * this panel.
 */
package acme;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

public class CopyableTablePanel extends JPanel {
    protected JTable table;
    final JPopupMenu popupMenu;
    private final JMenuItem copyItem;
    
    private final PopupMouseListener mouseHandler;
    
    public CopyableTablePanel() {
        super();
        
       
        setLayout(new BorderLayout());
        SystemPropertiesModel tableModel = new SystemPropertiesModel();
        table = new JTable(tableModel);
        // Heights and widths are scaled by AppSettings.scaleX; at 1.5 the row height becomes 24
        // pixels.
        table.setRowHeight((int) (16 * AppSettings.scaleX));
        	
        TableColumnModel tableColumnModel = table.getColumnModel();
        
        // Columns 0 and 1 are sized here, so the model must have at least two columns or getColumn
        // throws.
        tableColumnModel.getColumn(0).setPreferredWidth((int) (200 * AppSettings.scaleX));
        tableColumnModel.getColumn(1).setPreferredWidth((int) (350 * AppSettings.scaleX));
        
        add(new JScrollPane(table), BorderLayout.CENTER);
        
        /// listen to copy event
        popupMenu = new JPopupMenu();
    	copyItem = new JMenuItem("label");
    	copyItem.getAccessibleContext().setAccessibleDescription("label");
        copyItem.addActionListener(new ButtonActionListener(this));
        popupMenu.add(copyItem);
        
        mouseHandler = new PopupMouseListener(this);
        
        table.addMouseListener(mouseHandler);
    }

    public void copySelection() {
        StringBuffer sbf = new StringBuffer();
        
        ListSelectionModel selectionModel = table.getSelectionModel(); 
        int iMinRow = selectionModel.getMinSelectionIndex();
        int iMaxRow = selectionModel.getMaxSelectionIndex();
       
        // With nothing selected both indexes are -1, and an empty string still goes to the
        // clipboard.
        if (iMinRow != -1 && iMaxRow != -1) {
            // Every row from the lowest to the highest selected index is copied, including
            // unselected rows in a non-contiguous selection.
            for (int i = iMinRow; i <= iMaxRow; i++) {
                for (int j = 0; j < table.getColumnCount(); j++) {
                    sbf.append(table.getValueAt(i, j));
                    // A tab follows each cell except the one in column 2.
                    if (j != 2) {
                        sbf.append("\t");
                    }
                }
                sbf.append("\n");
            }
        }
        StringSelection stsel = new StringSelection(sbf.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                stsel, stsel);
    }
}
