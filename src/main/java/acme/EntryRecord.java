package acme;

import java.util.Vector;

/**
 * The constructor's children argument is stored in items, while children and attachments always
 * begin empty.
 */
class EntryRecord {
    String name;
    String description;
    Vector items;
    boolean expanded;
    boolean selected;
    Vector children = new Vector();
    Vector attachments = new Vector();
    /**
     * A null children argument is stored unchanged in items.
     */
    public EntryRecord(String name, 
    					String description, 
    					Vector children, 
    					boolean expanded, 
    					boolean selected) {
        this.name = name;
        this.description = description;
        this.items = children;
        this.expanded = expanded;
        this.selected = selected;
        this.children = new Vector();
	    this.attachments = new Vector();
    }
}
