package com.zenrano.xcommon.type.descriptor;

/**
 * Wraps a single int id, default -1, and prints just the number.
 */
public class CIdDescriptor extends CDescriptor {

	public int id = -1;
	
	public CIdDescriptor(int id) {
		this.id = id;
	}
	
	public String toString() {
		return ""+id; //$NON-NLS-1$
	}

}
