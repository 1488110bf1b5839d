/*
 * Groups a table name, a field name and a content field name that describe where an embedded image
 * reference is stored, along with the enclosing patch instance given to the constructor.
 */
package com.zenrano.xstudio.patch;

public class CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference {

	public String tableName = null;
	public String fieldName = null;
	public String contentFieldName = null;
	final CPatch_MoveAllEmbeddedImagesToRootFolder parent;
		
	public CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(CPatch_MoveAllEmbeddedImagesToRootFolder parent,
			String tableName, String fieldName, String contentFieldName) {
		this.parent = parent;
		this.tableName = tableName;
		this.fieldName = fieldName;
		this.contentFieldName = contentFieldName;
	}
}
