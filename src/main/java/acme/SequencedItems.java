/*
 * Pairs a list of items with a sequence number; `toString` prints the sequence first, e.g. 7 and
 * [a, b] give "7 - [a, b]".
 */
package acme;

import java.util.ArrayList;

/**
 * Holds a list of items together with a sequence number.
 */
public class SequencedItems {

    private final ArrayList items;
    private final long sequence;

    public SequencedItems(ArrayList items, long sequence) {
        this.items = items;
        this.sequence = sequence;
    }

    public ArrayList getItems() {
        return items;
    }

    public long getSequence() {
        return sequence;
    }

    @Override
    public String toString() {
        return "" + sequence + " - " + items;
    }
}
