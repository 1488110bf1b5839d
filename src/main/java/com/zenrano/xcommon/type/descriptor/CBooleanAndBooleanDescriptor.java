package com.zenrano.xcommon.type.descriptor;

/**
 * Carries two boolean flags, both false by default, and prints them colon-separated in
 * parentheses, for example "(true:false)".
 */
public class CBooleanAndBooleanDescriptor extends CDescriptor {

	public boolean bool1 = false;
	public boolean bool2 = false;
	
	public CBooleanAndBooleanDescriptor(boolean bool1, boolean bool2) {	
		this.bool1 = bool1;
		this.bool2 = bool2;
	}
	
	public String toString() {
		return "("+bool1+":"+bool2+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
