/*
 * Holds a long counter that starts at 0 unless given a value; it moves by steps of one or is
 * replaced through setLong.
 */
package com.zenrano.xcommon.type;

public class CMutableLong {
	private long value;
	
	public CMutableLong () {
		this(0);	// 0 by default
	}
	
	public CMutableLong (long value) {
		super();
		
		this.value = value;
	}
	
	public String toString () {
		return ""+this.value;
	}
	
	public void increment () {
		this.value++;
	}
	
	public void decrement () {
		this.value--;
	}
	
	public long getLong () {
		return this.value;
	}
	
	public void setLong (long value) {
		this.value = value;
	}
}
