package acme;


/**
 * Tree node of an asset (or asset folder): the NodeInfo2 identity plus the item count, owner,
 * path and state the asset trees show.
 */
public class AssetElement extends NodeInfo2
{
    protected int count;
    protected String owner;
    protected String path;
    protected short state;

    /**
     * Leaves state and count at 0 and owner and path null.
     */
    public AssetElement(short pType, int pId, String pName)
    {
        super(pType, pId, pName);
    }

    /**
     * @param pState state of the asset
     * @param pCount number of items (steps) the asset holds
     */
    public AssetElement(short pType, int pId, String pName, short pState, int pCount)
    {
        super(pType, pId, pName);
        state = pState;
        count = pCount;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int pCount)
    {
        count = pCount;
    }

    public String getOwner()
    {
        return owner;
    }

    public String getPath()
    {
        return path;
    }

    public String getLabel()
    {
        return name;
    }

    public String getLabelValue()
    {
        return name;
    }

    public short getState()
    {
        return state;
    }

    public int getAssetId()
    {
        return id;
    }

    /** copy of this node with the same identity and counts. */
    public AssetElement copyAssetNode()
    {
        // The constructor takes only identity, state and count, so the lock, select, filter and
        // choice flags and the owner and path are copied field by field.
        AssetElement lCopy = new AssetElement(type, id, name, state, count);
        lCopy.locked = locked;
        lCopy.selectState = selectState;
        lCopy.filterState = filterState;
        lCopy.choiceState = choiceState;
        lCopy.owner = owner;
        lCopy.path = path;
        return lCopy;
    }
}
