package com.zenrano.xcommon.type.descriptor;

/**
 * Name plus id, printed as (name Id:x).
 */
public class CNameAndIdDescriptor extends CDescriptor {

	public String name;
	public int id;
	
	public CNameAndIdDescriptor(String name, int id) {
		this.name = name;
		this.id = id;
	}
	
	public String toString() {
		// Name first, unlike CIdAndNameDescriptor: "(Main Id:7)".
		return "("+name+" "+"Id:"+id+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
