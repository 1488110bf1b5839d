package com.zenrano.xcommon.type.descriptor;

/**
 * Name plus description, printed as (name: description).
 */
public class CNameAndDescriptionDescriptor extends CDescriptor {

	public String name;
	public String description;
	
	public CNameAndDescriptionDescriptor(String name, String description) {
		this.name = name;
		this.description = description;
	}
	
	public String toString() {
		// e.g. "(Login: checks the password)"; a null part prints as "null".
		return "("+name+": "+description+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
