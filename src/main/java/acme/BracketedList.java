/*
 * Formats a list of items as comma-separated bracketed entries, each prefixed by a string looked
 * up once from a type code in the constructor.
 */
package acme;

import java.util.ArrayList;
import java.util.Vector;

public class BracketedList implements ImportTask {
	
    private final String prefix;
    private final ArrayList items;
    
    public BracketedList(short type, Vector items) {
    	this(type, new ArrayList(items));
    }
    
    public BracketedList(short type, ArrayList items) {
		this.items = items;
    	prefix = NodeInfo2.prefixForType(type);
    }
    
     public String formatItems() {
    	
    	// Null and empty lists both give null, not an empty string; two items a and b give [pa],
    	// [pb] with prefix p.
    	if (items == null) {
    		return null;
    	}
    	int size = items.size();
    	if (size == 0) {
    		return null;
    	}

        StringBuffer sb = new StringBuffer();
        for (int m = 0; m < size; m++) {
            sb.append("[");
            sb.append(prefix);
            sb.append(items.get(m));
            sb.append("]");
            if (m < size - 1) sb.append(", ");
        }

        return sb.toString();
    }

}
