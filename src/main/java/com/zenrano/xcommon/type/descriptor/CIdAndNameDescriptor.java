package com.zenrano.xcommon.type.descriptor;

/**
 * Id plus name, printed as (Id:x name).
 */
public class CIdAndNameDescriptor extends CDescriptor {

	public int id;
	public String name;
	
	public CIdAndNameDescriptor(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public String toString() {
		// e.g. id 7, name "Main" gives "(Id:7 Main)".
		return "("+"Id:"+id+" "+name+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

}
