/*
 * Holds the values for one embedded image reference: the reference text, its prefix, the table,
 * field and field value of the row, the content field name and the file name, plus the owning
 * patch instance. toString prints every field except the parent.
 */
package com.zenrano.xstudio.patch;

public class CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam {

	public String embeddedImageReference = null;
	public String prefix = null;
	public String tableName = null;
	public String fieldName = null;
	public String fieldValue = null;
	public String contentFieldName = null;
	public String filename = null;
	final CPatch_MoveAllEmbeddedImagesToRootFolder parent;
		
	public CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam(CPatch_MoveAllEmbeddedImagesToRootFolder parent,
			String embeddedImageReference, String prefix, String tableName, String fieldName, String fieldValue, String contentFieldName, String filename) {
		this.parent = parent;
		this.embeddedImageReference = embeddedImageReference;
		this.prefix = prefix;
		this.tableName = tableName;
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
		this.contentFieldName = contentFieldName;
		this.filename = filename;
	}
	
	@Override
	public String toString() {
		// Null fields print as the text null, so the output can be traced even when some values
		// were never set.
		return "[embeddedImageReference=" + embeddedImageReference + 
							", prefix=" + prefix +
				 		  	", tableName=" + tableName + 
				 		  	", fieldName=" + fieldName +
							", fieldValue=" + fieldValue +
							", contentFieldName=" + contentFieldName +
							", filename=" + filename +"]";
	}

}
