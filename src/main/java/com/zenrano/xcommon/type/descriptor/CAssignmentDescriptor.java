/*
 * Holds an author id and a developer id, each with its own progress percentage, and formats all
 * four as text; every field is public and defaults to zero.
 */
package com.zenrano.xcommon.type.descriptor;

public class CAssignmentDescriptor extends CDescriptor {

	public int author = 0;
	public int progressAuth = 0;
	public int developer = 0;
	public int progressDev = 0;
	
	public CAssignmentDescriptor(int author, int progressAuth, int developer, int progressDev) {
		this.author = author;
		this.progressAuth = progressAuth;
		this.developer = developer;
		this.progressDev = progressDev;
	}
	
	/**
	 * For author 5 at 40 and developer 9 at 75 this yields "Author=5:40% Developer=9:75%".
	 */
	public String toString() {
		return "Author="+author+":"+progressAuth+"% Developer="+developer+":"+progressDev+"%"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
