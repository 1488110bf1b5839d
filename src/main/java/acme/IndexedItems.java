/*
 * Pairs an int index with a Vector of items; both fields are set once in the constructor.
 */
package acme;

import java.util.Vector;

public class IndexedItems implements ImportTask
{
    public final int index;
    public final Vector items;


    public IndexedItems(int _index,
                           Vector _items)
    {
        this.index = _index;
        this.items = _items;
    }
}
