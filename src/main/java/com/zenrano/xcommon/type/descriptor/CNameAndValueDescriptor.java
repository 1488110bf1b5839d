package com.zenrano.xcommon.type.descriptor;

/**
 * Name plus value, printed as (name=value).
 */
public class CNameAndValueDescriptor extends CDescriptor {

	public String name;
	public String value;
	
	public CNameAndValueDescriptor(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String toString() {
		// e.g. name "os", value "linux" gives "(os=linux)".
		return "("+name+"="+value+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
