/*
 * Holds a three-state flag as a short: -1 means unset, 0 false, 1 true. Only the no-argument
 * constructor gives the unset state, and no method can set it back to -1.
 */
package com.zenrano.xcommon.type;

public class CMutableBoolean {
	private short state;		// -1: unknown (error) ; 0: false ; 1: true
	
	public CMutableBoolean () {
		super();
		
		this.state = -1;	// unknown
	}
	
	public CMutableBoolean (boolean bool) {
		super();
		
		if (bool==true) {
			this.state = 1;
		}
		else {
			this.state = 0;
		}
	}
	
	/**
	 * Prints the raw state number, so an unset flag shows as "-1".
	 */
	public String toString () {
		return ""+this.state;
	}
	
	public boolean isNull () {
		return (this.state==-1);
	}
	
	public boolean isTrue () {
		return (this.state==1);
	}
	
	public boolean isFalse () {
		return (this.state==0);
	}
	
	public void setBoolean (boolean bool) {
		if (bool==true) {
			this.state = 1;
		}
		else {
			this.state = 0;
		}
	}
}
