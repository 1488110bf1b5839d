package com.zenrano.xcommon.type.descriptor;

import java.util.ArrayList;

/**
 * Wraps a raw ArrayList of entries in a public field, with no copy or check made on construction.
 */
public class CIdAndNameAndDescriptionArrayDescriptor extends CDescriptor {
	
	public ArrayList idAndNameAndDescriptionArray;
	
	public CIdAndNameAndDescriptionArrayDescriptor(ArrayList idAndNameAndDescriptionArray) {
		this.idAndNameAndDescriptionArray = idAndNameAndDescriptionArray;
	}
	
	/**
	 * The list is printed through its own toString, so an empty list gives "(Ids:[])".
	 */
	public String toString() {
		return "(Ids:"+idAndNameAndDescriptionArray+")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
}
