package acme;

/**
 * Value and label pair whose natural order is by label ignoring case, so sorting and equality do
 * not agree.
 */
public class LabeledItem implements Comparable {
	public String value;
	public String label;
	public int index;

	/**
	 * Constructs a labeled value and sets its label.
	 * */
	public LabeledItem(final String value,
	                   final String label) {
		this.value = value;	
		this.label = label;
		// An index of -1 marks an item built without one.
		index = -1;
	}
	
	/**
	 * Constructs a labeled value with its label and an index.
	 * */
	public LabeledItem(final String value,
                       final String label,
                       final int index) {
		this.value = value;	
		this.label = label;
		this.index = index;
	}
	
	/**
	 * Returns the label of the value it describes along with the value
	 * itself.
	 * */
	@Override
	public String toString() {
		// Example: label "High" and value "3" display as "High (3)"; equal strings show once. A
		// null label throws here.
		if (label.equals(value))
		     return label;		
		else return label + " (" + value + ")";
	}
	
	/**
	 * Compares two labels to order the collection by ascending label.
	 * */
	@Override
	public int compareTo(final Object obj) {
		// Throws ClassCastException when given anything other than a LabeledItem.
		return (label.compareToIgnoreCase(((LabeledItem) obj).label));
	}
}
