/*
 * On any table model change, queues a DelegatingRunnable built from this listener to run later on
 * the Swing event thread.
 */
package acme;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class TableChangeListener implements TableModelListener {
    final DataTablePanel model;
    
    TableChangeListener(final DataTablePanel m) {
        this.model = m;
    }
    
    @Override
    public void tableChanged(final TableModelEvent e) {
        SwingUtilities.invokeLater(new DelegatingRunnable(this));
    }
}
