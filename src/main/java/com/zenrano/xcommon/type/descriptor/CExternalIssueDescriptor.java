/*
 * Carries an issue's id and its textual key, type, status, severity, priority, name and
 * description; every string starts empty and id starts at -1, and both shorter constructors funnel
 * into the eight-argument one.
 */
package com.zenrano.xcommon.type.descriptor;

public class CExternalIssueDescriptor extends CDescriptor {

	public int id = -1;
	public String key = ""; //$NON-NLS-1$
	public String issueType = ""; //$NON-NLS-1$
	public String status = ""; //$NON-NLS-1$
	public String severity = ""; //$NON-NLS-1$
	public String priority = ""; //$NON-NLS-1$
	public String name = ""; //$NON-NLS-1$
	public String description = ""; //$NON-NLS-1$
	
	/**
	 * Passes six empty strings, so the status, added by the next constructor, is empty as well.
	 */
	public CExternalIssueDescriptor() {
		this(-1, "", "", "", "", "", ""); //$NON-NLS-1$
	}
	
	/**
	 * No status parameter exists here, so status is forced to "" and the remaining arguments shift
	 * one place right.
	 */
	public CExternalIssueDescriptor(int id, String key, String issueType, String severity, String priority, String name, String description) {
		this(id, key, issueType, "", severity, priority, name, description); //$NON-NLS-1$
	}
	
	public CExternalIssueDescriptor(int id, String key, String issueType, String status, String severity, String priority, String name, String description) {
		this.id = id;
		this.key = key;
		this.issueType = issueType;
		this.status = status;
		this.severity = severity;
		this.priority = priority;
		this.name = name;
		this.description = description;
	}
	
	/**
	 * Only id and name are shown; id 3 and name "Login fails" give "(3, Login fails)".
	 */
	public String toString() {
		return "("+id+", "+name+")";  //$NON-NLS-1$//$NON-NLS-2$
	}

}
