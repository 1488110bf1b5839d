/*
 * Mutable holder for one short status, 0 by default; toString prints it between fixed markers.
 */
package acme;

public class StatusHolder {

    public short status;

    public StatusHolder() {
        status = 0;
    }

    public StatusHolder(short newStatus, short priority) {
        status = priority;
    }

    @Override
    public String toString() {
        return " status=" + status + " ### ";
    }
}
