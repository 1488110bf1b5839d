/*
 * Holds a count of milliseconds that can be changed in place; it is 0 by default.
 */
package com.zenrano.xcommon.type;

public class CTime {
	private long timeMillis;
	
	public CTime () {
		this(0);	// 0ms by default
	}
	
	public CTime (long timeMillis) {
		super();
		
		this.timeMillis = timeMillis;
	}
	
	public String toString () {
		return ""+this.timeMillis;
	}
	
	public void increment (long incrementValue) {
		this.timeMillis += incrementValue;
	}
	
	/**
	 * Has no lower bound, so decrementing 0 by 5 gives -5.
	 */
	public void decrement (long decrementValue) {
		this.timeMillis -= decrementValue;
	}
	
	/**
	 * The no-argument forms call the one-argument forms with a step of 1 ms.
	 */
	public void increment () {
		increment(1);	// 1ms
	}
	
	public void decrement () {
		decrement(1);	// 1ms
	}
	
	public long getTimeMillis () {
		return this.timeMillis;
	}
	
	public void setTimeMillis (long timeMillis) {
		this.timeMillis = timeMillis;
	}
}
