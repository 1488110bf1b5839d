package acme;

import java.util.ArrayList;

/**
 * Ids of the items of one kind linked to a test tree row (defects: type 10, requirements: 4,
 * specifications: 5). The cell shows how many there are.
 */
public class ColoredCountValue implements ImportTask
{
    private final short type;
    private final ArrayList ids;

    public ColoredCountValue(short type, ArrayList ids)
    {
        this.type = type;
        // A null list becomes an empty one, so getIds never returns null and the cell shows "0".
        this.ids = (ids == null) ? new ArrayList() : ids;
    }

    public short getType()
    {
        return type;
    }

    public ArrayList getIds()
    {
        return ids;
    }

    public String toString()
    {
        // The cell text is the number of linked ids, not the ids themselves.
        return String.valueOf(ids.size());
    }
}
