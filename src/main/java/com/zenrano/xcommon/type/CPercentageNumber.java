/*
 * Holds a double that can be changed in place; it is 0 by default and can also be built from text.
 */
package com.zenrano.xcommon.type;

/*
 * This class is mostly used to manipulate percentages.
 */
public class CPercentageNumber {
	private double percentageNumber;
	
	public CPercentageNumber () {
		this(0);	// 0% by default
	}
	
	public CPercentageNumber (String percentage) {
		// Double.parseDouble accepts "12.5" but throws NumberFormatException for "12%" and
		// NullPointerException for null.
		this(Double.parseDouble(percentage));
	}
	
	public CPercentageNumber (double percentage) {
		super();
		
		this.percentageNumber = percentage;
	}
	
	public String toString () {
		return ""+this.percentageNumber;
	}
	
	public double getPercentageNumber () {
		return this.percentageNumber;
	}
	
	public void setPercentageNumber (double percentageNumber) {
		this.percentageNumber = percentageNumber;
	}
}
