/*
 * Pairs a table name with a field name, alongside the enclosing patch instance given to the
 * constructor.
 */
package com.zenrano.xstudio.patch;

public class CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment {

	public String tableName = null;
	public String fieldName = null;
	final CPatch_MoveAllEmbeddedImagesToRootFolder parent;
		
	public CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(CPatch_MoveAllEmbeddedImagesToRootFolder parent,
			String tableName, String fieldName) {
		this.parent = parent;
		this.tableName = tableName;
		this.fieldName = fieldName;
	}
		
}
