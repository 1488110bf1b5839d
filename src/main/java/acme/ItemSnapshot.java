/*
 * Declares getters for an item's context, level, timestamp, recipients and specifications.
 */
package acme;

import java.util.Vector;

public interface ItemSnapshot {
    public NodeSelectionSource getContext();
    public int getLevel();
    public long getTimestamp();
    public Vector getRecipients();
    public Vector getSpecifications();
}
