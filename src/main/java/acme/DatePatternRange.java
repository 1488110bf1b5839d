package acme;

/**
 * This class stores data about a range. 
 */
public class DatePatternRange {

	public String after;
	public String before;
	final DateFilter outer;

	/* ------------------------------------------------ DatePatternRange */
	/**
	 * Constructs a DatePatternRange with a date after and a date before.
	 */
	public DatePatternRange(DateFilter _outer, String _after, String _before) {
		this.outer = _outer;
		after = _after;
		before = _before;
	}

	/* ------------------------------------------------------- hasBound */
	/**
	 * If one or both bounds have data, the range is considered as having a
	 * bound. 
	 */
	public boolean hasBound() {
		// Null means the bound is absent. An empty string still counts as a bound.
		if (after != null || before != null) {
			return true;
		}
		return false;
	}

	/* ------------------------------------------------------ toString */
	/**
	 * Display the content of a range as a string.
	 */
	@Override
	public String toString() {
		// An absent bound is left out, so a range with no bounds prints only the prefix.
		StringBuffer str = new StringBuffer();
		str.append("Date pattern: ");
		if (after != null) {
			str.append(">" + after + "   ");
		}
		if (before != null) {
			str.append("<" + before + "   ");
		}
		return str.toString();
	}
}
