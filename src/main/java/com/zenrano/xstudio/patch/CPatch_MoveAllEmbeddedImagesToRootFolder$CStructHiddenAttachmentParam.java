/*
 * Holds one field name and its value, an attachment data id and a file name, plus the enclosing
 * patch instance. toString writes the field as name=value, then the id and the file name, and
 * leaves out the parent.
 */
package com.zenrano.xstudio.patch;

public class CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachmentParam {
	
	public String fieldName = null;
	public String fieldValue = null;
	public String attachmentDataId = null;
	public String filename = null;
	final CPatch_MoveAllEmbeddedImagesToRootFolder parent;

	public CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachmentParam(CPatch_MoveAllEmbeddedImagesToRootFolder parent,
			String fieldName, String fieldValue, String attachmentDataId, String filename) {
		this.parent = parent;
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
		this.attachmentDataId = attachmentDataId;
		this.filename = filename;
	}
	
	@Override
	public String toString() {
		return "[" + fieldName + "=" + fieldValue +
							", attachmentDataId=" + attachmentDataId +
							", filename=" + filename +"]";
	}
	
}
