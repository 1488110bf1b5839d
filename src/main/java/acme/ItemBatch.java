package acme;

import java.util.ArrayList;

// Holds a list of entries together with a count and a timestamp
public class ItemBatch {
    private final ArrayList entries;
    private final int count;
    private final long timestamp;
    
    
    /**
     * Stores the list as given; changes made by the caller afterwards show through getEntries.
     */
    public ItemBatch(ArrayList entries, int count, long timestamp) {
        this.entries = entries;
        this.count = count;
        this.timestamp = timestamp;
    }
    
    public ArrayList getEntries() {
        return entries;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
}
