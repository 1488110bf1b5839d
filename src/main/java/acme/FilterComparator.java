/*
 * Maps comparator codes 0 to 10 to display symbols and to case-insensitive text labels and back,
 * and lists which codes apply to a column type. Instances wrap one code. Every method writes a
 * trace at level 4, and an unrecognised code or label adds one at level 2.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

public class FilterComparator implements ImportTask {

	private short type;

	public FilterComparator(short type) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[comparator    ]  ", "constructing a comparator...");
		this.type = type;
	}

	public short getType() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[comparator    ]  ", "getting comparator...");
		return type;
	}

	@Override
	public String toString() {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[comparator    ]  ", "printing comparator " + type + " to string...");
		// Codes 2 and 6 share "==" and codes 3 and 7 share "!=", so the symbol alone does not
		// identify the code; toLabel keeps them apart.
		switch (type) {
		case 0:
			return "<";
		case 1:
			return ">";
		case 2:
		case 6:
			return "==";
		case 3:
		case 7:
			return "!=";
		case 4:
			return "== true";
		case 5:
			return "== false";
		case 8:
			return "starts with";
		case 9:
			return "ends with";
		case 10:
			return "contains";
		default:
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[comparator    ]  ", "comparator not identified");
			return "Unknown";
		}
	}

	/*------------------------------------------------------------- isEqualTo */
	/**
	 * Test another comparator against this one. 
	 */
	public boolean isEqualTo(FilterComparator comparator) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[comparator    ]  ", "check equality with another comparator...");
		// Equality depends on the code alone; a null argument throws NullPointerException when
		// getType is called on it.
		if (type == comparator.getType()) {
			return true;
		}
		return false;
	}

	/**
	 * This methods generates the label of a comparator.
	 */
	public static String toLabel(short typeC) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[comparator    ]  ", "converting comparator " + typeC + " to string...");
		// toLabel and fromLabel are inverses for codes 0 to 10, so a stored label reads back as
		// the same code.
		switch (typeC) {
		case 0:
			return "lessthan";
		case 1:
			return "morethan";
		case 2:
			return "intequal";
		case 3:
			return "intdifferent";
		case 4:
			return "istrue";
		case 5:
			return "isfalse";
		case 6:
			return "strequal";
		case 7:
			return "strdifferent";
		case 8:
			return "startwith";
		case 9:
			return "endwith";
		case 10:
			return "contain";
		default:
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[comparator    ]  ", "comparator not identified");
			return "Unknown";
		}
	}

	/**
	 * This method converts a label to a comparator. 
	 */
	public static short fromLabel(String label) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[comparator    ]  ", "converting comparator " + label + " to short...");
		if (label.equalsIgnoreCase("lessthan")) {
			return 0;
		}
		if (label.equalsIgnoreCase("morethan")) {
			return 1;
		}
		if (label.equalsIgnoreCase("intequal")) {
			return 2;
		}
		if (label.equalsIgnoreCase("intdifferent")) {
			return 3;
		}
		if (label.equalsIgnoreCase("istrue")) {
			return 4;
		}
		if (label.equalsIgnoreCase("isfalse")) {
			return 5;
		}
		if (label.equalsIgnoreCase("strequal")) {
			return 6;
		}
		if (label.equalsIgnoreCase("strdifferent")) {
			return 7;
		}
		if (label.equalsIgnoreCase("startwith")) {
			return 8;
		}
		if (label.equalsIgnoreCase("endwith")) {
			return 9;
		}
		if (label.equalsIgnoreCase("contain")) {
			return 10;
		}
		// An unknown label is traced and mapped to 0, the same code that "lessthan" gives.
		CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[comparator    ]  ", "comparator not identified");
		return 0;
	}

	/*
	 * Computes the list of comparators that a given operand type accepts. 
	 */
	public static short[] getApplicableComparators(short columnType) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[comparator    ]  ", "getting comparator list...");
		// Each call returns a new array. Type 2 gets the istrue and isfalse codes, type 7 only the
		// two equality codes, and type 0 the codes labelled strequal through contain. Unknown
		// types get an empty array.
		switch (columnType) {
		case 2:
			return new short[] { 4, 5 };
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
			return new short[] { 0, 1, 2, 3 };
		case 7:
			return new short[] { 2, 3 };
		case 0:
			return new short[] { 6, 7, 8, 9, 10 };
		default:
			return new short[] {};
		}
	}
}
