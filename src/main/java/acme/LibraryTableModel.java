/*
 * Presents a list of LibraryInfo objects as a three-column Swing table showing name, version and
 * type under localized headers.
 */
package acme;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * LibraryTableModel - library list table model
 *
 */
public class LibraryTableModel extends AbstractTableModel {

    // ================================================================================
    // Attributes
    // ================================================================================

    /**
     * rows - layout: a list of library objects.
     */
    protected List rows;


    // ================================================================================
    // Constructors
    // ================================================================================

    /**
     * Constructor
     */
    public LibraryTableModel(List list) {

        // Only the reference to the list is stored, and this model fires no change events, so the
        // table must be told of any later change to the list.
        rows = list;
    }


    // ================================================================================
    // Accessors
    // ================================================================================

    public int getRowCount() {

        return rows.size();
    }


    public int getColumnCount() {
        // This count must match the branches in getColumnName and getValueAt, which handle only
        // columns 0 to 2.
        return 3;
    }


    public String getColumnName(int col) {

        // A column outside 0 to 2 gets a null header.
        if (col == 0)
            return AppSettings.localization.getTerm("label.Libraries");

        else if (col == 1)
            return AppSettings.localization.getTerm("label.Version");

        else if (col == 2)
            return AppSettings.localization.getTerm("label.Type");

        else return null;
    }


    public Object getValueAt(int row, int col) {

        // Each element must be a LibraryInfo, or the cast throws ClassCastException.
        LibraryInfo info = (LibraryInfo) rows.get(row);

        if (col == 0)
            return info.getName();

        else if (col == 1)
            return info.getVersion();

        else if (col == 2)
            return info.getType();

        else return null;
    }

}
