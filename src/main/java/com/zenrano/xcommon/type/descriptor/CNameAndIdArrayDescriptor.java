package com.zenrano.xcommon.type.descriptor;

import java.util.ArrayList;

/**
 * Pairs a name with a raw ArrayList of ids; name "g" with [1, 2] prints "(g Ids:[1, 2])".
 */
public class CNameAndIdArrayDescriptor extends CDescriptor {

	public String name;
	public ArrayList idArray;
	
	public CNameAndIdArrayDescriptor(String name, ArrayList idArray) {
		this.name = name;		
		this.idArray = idArray;
	}
	
	public String toString() {
		return "("+name+" "+"Ids:"+idArray+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
