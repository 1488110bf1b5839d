/*
 * Runnable that, when run, makes the owner's model fire a change for its current rows, read at run
 * time.
 */
package acme;

class DelegatingRunnable implements Runnable {

    final TableChangeListener owner;


    DelegatingRunnable(final TableChangeListener owner) {
        super();
        this.owner = owner;
    }


    // refresh the table view
    public void run() {
        owner.model.fireChanged(owner.model.rows);
    }
}
