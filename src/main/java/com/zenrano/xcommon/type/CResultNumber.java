/*
 * Pairs a long count with a short result-type code. The count can grow without limit, but both
 * decrement methods stop it at zero.
 */
package com.zenrano.xcommon.type;

public class CResultNumber {
	private long resultNumber;
	private short resultType;
	
	public CResultNumber (short resultType) {
		this(resultType, 0);	// 0 by default
	}
	
	public CResultNumber (short resultType, long resultNumber) {
		super();
		
		this.resultType = resultType;
		this.resultNumber = resultNumber;
	}
	
	public String toString () {
		return ""+this.resultNumber;
	}
	
	public void increment (long incrementValue) {
		this.resultNumber += incrementValue;
	}
	
	public void increment () {
		this.resultNumber++;
	}
	
	/**
	 * Subtracts first and then clamps, so 3 minus 5 gives 0, not -2; a negative decrementValue
	 * raises the count.
	 */
	public void decrement (long decrementValue) {
		this.resultNumber -= decrementValue;
		if (this.resultNumber < 0) {
			this.resultNumber = 0;
		}
	}
	
	public void decrement () {
		this.resultNumber--;
		if (this.resultNumber < 0) {
			this.resultNumber = 0;
		}
	}
	
	public short getResultType () {
		return this.resultType;
	}
	
	public long getResultNumber () {
		return this.resultNumber;
	}
	
	public void setResultType (short resultType) {
		this.resultType = resultType;
	}
	
	/**
	 * Unlike the decrement methods, this setter does not clamp, so a negative count can be stored.
	 */
	public void setResultNumber (long resultNumber) {
		this.resultNumber = resultNumber;
	}
}
