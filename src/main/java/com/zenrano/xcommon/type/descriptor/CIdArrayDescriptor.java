package com.zenrano.xcommon.type.descriptor;

import java.util.ArrayList;

/**
 * Holds a raw ArrayList of ids and prints it as "(Ids:[...])", for example "(Ids:[1, 2])".
 */
public class CIdArrayDescriptor extends CDescriptor {

	public ArrayList idArray;
	
	public CIdArrayDescriptor(ArrayList idArray) {
		this.idArray = idArray;
	}
	
	public String toString() {
		return "(Ids:"+idArray+")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
