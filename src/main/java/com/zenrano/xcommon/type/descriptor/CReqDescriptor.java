/*
 * Bundles a requirement's id, key, name, status, priority and risk codes, project id and URL in
 * public fields, through constructors that all end in the eight-argument one.
 */
package com.zenrano.xcommon.type.descriptor;

/**
 * Descriptor class for requirements.
 */

public class CReqDescriptor extends CDescriptor {

	public int id;
	public String key;
	public String name;
	public short status;
	public short priority;
	public short risk;
	public int projectId;
	public String url;

	/**
	 * Numeric fields start at -1 and strings empty, marking a descriptor with no real data.
	 */
	public CReqDescriptor() {
		this(-1, "", "", (short)-1, (short)-1, (short)-1, -1, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Uses the id's text as the key, so id 12 gets key "12".
	 */
	public CReqDescriptor(int id, String name, short status, short priority, short risk, int projectId, String url) {
		this(id, ""+id, name, status, priority, risk, projectId, url); //$NON-NLS-1$
	}
	
	public CReqDescriptor(int id, String key, String name, short status, short priority, short risk, int projectId, String url) {
		this.id = id;
		this.key = key;
		this.name = name;
		this.status = status;
		this.priority = priority;
		this.risk = risk;
		this.projectId = projectId;
		this.url = url;
	}

	/**
	 * Codes are printed in status/priority/risk order, for example "12:12:Login (1/2/3) - u".
	 */
	public String toString() {
		return ""+id+":"+key+":"+name+" ("+status+"/"+priority+"/"+risk+") - "+url; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

}
