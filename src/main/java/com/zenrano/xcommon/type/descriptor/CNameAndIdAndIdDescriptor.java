package com.zenrano.xcommon.type.descriptor;

/**
 * Stores a name with two int ids; name "x", ids 3 and 8 print as "(x Id:3 Id2:8)".
 */
public class CNameAndIdAndIdDescriptor extends CDescriptor {

	public String name;
	public int id;
	public int id2;
	
	public CNameAndIdAndIdDescriptor(String name, int id, int id2) {
		this.name = name;		
		this.id = id;
		this.id2 = id2;
	}
	
	public String toString() {
		return "("+name+" "+"Id:"+id+" "+"Id2:"+id2+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

}
