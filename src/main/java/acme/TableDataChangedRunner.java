/*
 * Runnable that calls fireTableDataChanged on the model it was given each time it runs.
 */
package acme;

class TableDataChangedRunner implements Runnable {
    final TreeTableModel2 model;

    TableDataChangedRunner(TreeTableModel2 treeTableModel2) {
        model = treeTableModel2;
    }

    @Override
    public void run() {
        model.fireTableDataChanged();
    }
}
