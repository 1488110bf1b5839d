package com.zenrano.xcommon.type.descriptor;

/**
 * Keeps a name, a description and a jar name; toString shows only name and jar, as in "(Tool
 * jar:tool.jar)".
 */
public class CNameAndDescriptionAndJarNameDescriptor extends CDescriptor {

	public String name;
	public String description;
	public String jarName;
	
	public CNameAndDescriptionAndJarNameDescriptor(String name, String description, String jarName) {
		this.name = name;		
		this.description = description;
		this.jarName = jarName;
	}
	
	public String toString() {
		return "("+name+" "+"jar:"+jarName+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
