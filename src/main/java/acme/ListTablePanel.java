/*
 * Shows a list in a scrollable JTable backed by LibraryTableModel, with row height and the first
 * three column widths scaled by AppSettings.scaleX. For example, scaleX 1.5 gives 24-pixel rows
 * and columns of 300, 120 and 120.
 */
package acme;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class ListTablePanel extends JPanel {

    protected JTable table;

    public ListTablePanel(List list) {
        setLayout(new BorderLayout());

        LibraryTableModel dataModel = new LibraryTableModel(list);
        table = new JTable(dataModel);

        // Define row default height
        table.setRowHeight((int)(16 * AppSettings.scaleX));

        // Define default column widths
        TableColumnModel tableColumnModel = table.getColumnModel();
        // The model must have at least three columns, since getColumn throws for an index past the
        // end.
        tableColumnModel.getColumn(0).setPreferredWidth((int)(200 * AppSettings.scaleX));
        tableColumnModel.getColumn(1).setPreferredWidth((int)(80 * AppSettings.scaleX));
        tableColumnModel.getColumn(2).setPreferredWidth((int)(80 * AppSettings.scaleX));

        JScrollPane scrollPane = new JScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);
    }

}
