package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * Node data holding an asset type and the number of contained assets.
 */
public class NodeInfo3 extends NodeInfo2 implements ImportTask
{
	/**
	 * These fields are public, so direct access skips the traced getter and setter.
	 */
	public short assetType;
	public int nbAssets;
	
	public NodeInfo3(NodeInfo3 another)
	{
		// Copies through the getters; the copy shares the same name string.
		this(	another.getType(), 
			another.getId(), another.getName(), 
			another.getAssetType(),
			another.getNbAssets() );
	}
	
	/** Creates a node info object using supplied ID and name. */
	public NodeInfo3( short type, int id, String name )
	{
		// With no asset data given, the asset type and the asset count both start at 0.
		this( type, id, name, (short) 0, 0 );
	}

	/** Creates a node info object using supplied ID and name. */
	public NodeInfo3( short type, int id, String name, short assetType, int nbAssets )
	{
		super( type, id, name );
		
		// asset type & populate...
		this.assetType = assetType;
		this.nbAssets = nbAssets;
	}

	/** Get item's unique ID, made of the type name and the id. */
	@Override
	public String getUniqueId()
	{
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ass node data ]  ", "getting unique Id...");
		
		// Type name and id are joined with no separator. If typeName returns "X" and id is 12, the
		// result is "X12".
		return typeName(type)+id;
	}
	
	/** Returns asset type. */
	public short getAssetType()
	{
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ass node data ]  ", "getting assetType...");
		
		return assetType;
	}

	/** Returns number of assets contained in this asset. */
	public int getNbAssets()
	{
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ass node data ]  ", "getting nbAssets...");
		
		return nbAssets;
	}
	
	/** Change number of assets contained in this asset. */
	public void setNbAssets( int nb )
	{
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ass node data ]  ", "setting nbAssets...");
		
		nbAssets = nb;
	}
	
	/** Gets the asset type and name. */
	@Override
	public String getTypedLabel()
	{
		// Unlike the unique id, the label puts a space between the type name and the name.
		return typeName(type)+" "+name;
	}

	/* 
	 * Creates a copy of this item and returns it.
	 */
	public NodeInfo3 duplicate()
	{
		return new NodeInfo3( this );
	}
	
	/* 
	 * Returns a copy of this item.
	 */
	@Override
	public NodeInfo2 copy()
	{
		return duplicate();
	}

	/* 
	 * Override <code>Cloneable</code> interface method. 
     * Return a clone of this item.
	 */
	@Override
	public Object clone()
	{
		// This does not call super.clone(). Copy, clone and duplicate all build a new NodeInfo3
		// through the copy constructor.
		return duplicate();
	}
}
