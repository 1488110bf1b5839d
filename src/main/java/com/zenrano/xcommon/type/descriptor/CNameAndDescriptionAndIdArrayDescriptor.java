package com.zenrano.xcommon.type.descriptor;

import java.util.ArrayList;

/**
 * Combines a name and a description with a raw ArrayList of ids, all stored as given in public
 * fields.
 */
public class CNameAndDescriptionAndIdArrayDescriptor extends CDescriptor {

	public String name;
	public String description;
	public ArrayList idArray;
	
	public CNameAndDescriptionAndIdArrayDescriptor(String name, String description, ArrayList idArray) {
		this.name = name;	
		this.description = description;
		this.idArray = idArray;
	}
	
	/**
	 * The description is left out of the text; name "Set" with ids [4, 5] gives "(Set Ids:[4,
	 * 5])".
	 */
	public String toString() {
		return "("+name+" "+"Ids:"+idArray+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
