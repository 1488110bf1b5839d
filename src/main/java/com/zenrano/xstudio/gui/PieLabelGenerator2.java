/*
 * Produces pie section labels that give the key and its value, and no label for sections whose
 * value truncates to zero.
 */
package com.zenrano.xstudio.gui;

import java.text.AttributedString;

import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.data.general.PieDataset;
import org.jfree.util.PublicCloneable;

class PieLabelGenerator2 implements PieSectionLabelGenerator, PublicCloneable {

	public String generateSectionLabel(PieDataset paramPieDataset, Comparable paramComparable) {
	
		final String key = paramComparable.toString();
		final Number number = paramPieDataset.getValue(paramComparable);
		String result = null;
		// The plain label truncates the value, so key Passed with 42.7 gives Passed: 42%, while a
		// value of 0.6 truncates to 0 and returns null.
		if (number
				.intValue() != 0) {
			result = key + ": " + number.intValue() + "%";
		}
		
		return result;
	}

	public AttributedString generateAttributedSectionLabel(PieDataset paramPieDataset, Comparable paramComparable) {
	
		final String key = paramComparable.toString();
		final Number number = paramPieDataset.getValue(paramComparable);
		String result = null;
		if (number
				.intValue() != 0) {
			// The attributed label keeps the full value and adds no percent sign, so the same
			// section reads Passed: 42.7.
			result = key + ": " + String.valueOf(number);
		}
		
		// no label for empty sections
		return result == null ? null : new AttributedString(result);
	}

	// the plot clones its label generator when a chart is copied (the report exports copies)
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
