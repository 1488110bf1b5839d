package com.zenrano.xcommon.type.descriptor;

/**
 * One custom field value: its type name ("boolean", "integer", "string", "html"...), its name and
 * its value.
 */
public class CCustomFieldTypeAndNameAndValueDescriptor extends CDescriptor {

	public String type;
	public String name;
	public String value;
	
	public CCustomFieldTypeAndNameAndValueDescriptor(String type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}
	
	public String toString() {
		// e.g. "(boolean done=true)"; a null part prints as "null".
		return "("+type+" "+name+"="+value+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

}
