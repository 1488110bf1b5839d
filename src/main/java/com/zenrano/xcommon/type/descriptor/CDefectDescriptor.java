/*
 * Bundles a defect's id, display key, name, three short status codes, project id and URL into
 * public fields, filled through a chain of constructors that end in the eight-argument one.
 */
package com.zenrano.xcommon.type.descriptor;

/**
 * Descriptor class for defects.
 */

public class CDefectDescriptor extends CDescriptor {

	public int id;
	public String key;
	public String name;
	public short status;
	public short severity;
	public short priority;
	public int projectId;
	public String url;

	/**
	 * Every numeric field starts at -1 and every string is empty, so an unset descriptor can be
	 * told apart from a real id of zero.
	 */
	public CDefectDescriptor() {
		this(-1, "", "", (short)-1, (short)-1, (short)-1, -1, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * The key is derived from the id as text, so id 42 gets key "42".
	 */
	public CDefectDescriptor(int id, String name, short status, short severity, short priority, int projectId, String url) {
		this(id, ""+id, name, status, severity, priority, projectId, url); //$NON-NLS-1$
	}
	
	public CDefectDescriptor(int id, String key, String name, short status, short severity, short priority, int projectId, String url) {
		this.id = id;
		this.key = key;
		this.name = name;
		this.status = status;
		this.severity = severity;
		this.priority = priority;
		this.projectId = projectId;
		this.url = url;
	}

	/**
	 * Id 42, key "D-42", name "Crash", codes 1, 2 and 3, and url "u" give "42:D-42:Crash (1/2/3) -
	 * u".
	 */
	public String toString() {
		return ""+id+":"+key+":"+name+" ("+status+"/"+severity+"/"+priority+") - "+url; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

}
