package com.zenrano.xcommon.type.descriptor;

/**
 * Wraps one string, empty by default, and toString returns it unchanged, so a null name yields
 * null.
 */
public class CNameDescriptor extends CDescriptor {

	public String name = ""; //$NON-NLS-1$


	
	public CNameDescriptor(String name) {
		this.name = name;		
	}
	
	public String toString() {
		return name;
	}

}
