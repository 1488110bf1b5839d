package com.zenrano.xcommon.type.descriptor;

/**
 * Holds an index and an id, both defaulting to -1, and prints them space-separated, for example "2
 * 17".
 */
public class CIndexAndIdDescriptor extends CDescriptor {

	public int cIndex = -1;
	public int id = -1;
	
	public CIndexAndIdDescriptor(int cIndex, int id) {
		this.cIndex = cIndex;
		this.id = id;
	}
	
	public String toString() {
		return ""+cIndex+" "+id; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
