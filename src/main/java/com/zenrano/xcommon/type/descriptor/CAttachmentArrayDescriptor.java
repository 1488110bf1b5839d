/*
 * Wraps a raw ArrayList and prints it as "(Ids:" plus the list's own text plus ")"; a null list
 * prints as "(Ids:null)".
 */
package com.zenrano.xcommon.type.descriptor;

import java.util.ArrayList;

public class CAttachmentArrayDescriptor extends CDescriptor {

	public ArrayList attachmentArray;
	
	public CAttachmentArrayDescriptor(ArrayList attachmentArray) {
		this.attachmentArray = attachmentArray;
	}
	
	public String toString() {
		return "(Ids:"+attachmentArray+")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
