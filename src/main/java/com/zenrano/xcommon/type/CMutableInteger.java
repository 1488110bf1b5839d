/*
 * Holds an int that can be shared and changed in place; it starts at 0 unless a value is given.
 */
package com.zenrano.xcommon.type;

public class CMutableInteger {
	private int value;
	
	public CMutableInteger () {
		this(0);	// 0 by default
	}
	
	public CMutableInteger (int value) {
		super();
		
		this.value = value;
	}
	
	public String toString () {
		return ""+this.value;
	}
	
	public void increment (int incrementValue) {
		// Uses plain int addition, so a large step wraps past Integer.MAX_VALUE.
		this.value += incrementValue;
	}
	
	public void increment () {
		this.value++;
	}
	
	public void decrement () {
		this.value--;
	}
	
	public int getInteger () {
		return this.value;
	}
	
	public void setInteger (int value) {
		this.value = value;
	}
}
