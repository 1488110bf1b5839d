package acme;

import java.util.Vector;

/**
 * A scenario of a feature: the constructor's children argument holds its tags, while statements and
 * examples always begin empty.
 */
class EntryRecord {
    String name;
    String description;
    Vector tags;
    boolean outline;
    boolean background;
    Vector statements = new Vector();
    Vector examples = new Vector();
    /**
     * A null children argument is stored unchanged in tags.
     */
    public EntryRecord(String name, 
    					String description, 
    					Vector children, 
    					boolean expanded, 
    					boolean selected) {
        this.name = name;
        this.description = description;
        this.tags = children;
        this.outline = expanded;
        this.background = selected;
        this.statements = new Vector();
	    this.examples = new Vector();
    }
}
