/*
 * Holds a named string parameter with optional type text and a numeric id. Name, type, id and the
 * read-only flag are fixed at construction; only the value can change.
 */
package com.zenrano.xcommon.type;

public class CParam {
	private final String type;
	private final int id;
	private final String name;	
	private String value;	
	private final boolean readOnly;	
	
	public CParam (String name, String value) {
		// The short form uses an empty type, id -1 and read-only false.
		this ("", -1, name, value, false);
	}
	
	public CParam (String type, int id, String name, String value, boolean readOnly) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.value = value;
		this.readOnly = readOnly;
	}
	
	public String getName () {
		return this.name;
	}
	
	public String getType () {
		return this.type;
	}
	
	public int getId () {
		return this.id;
	}
	
	public boolean isReadOnly () {
		return readOnly;
	}
	
	public String getValue () {
		return this.value;
	}
	
	/**
	 * Does not check readOnly, so callers must test isReadOnly first.
	 */
	public void setValue (String value) {
		this.value = value;
	}
	
	public String toString () {
		return (this.name + "=" + this.value);
	}
}
