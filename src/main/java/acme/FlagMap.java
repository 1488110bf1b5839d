package acme;

import java.util.Hashtable;

/**
 * Holds all checked and unchecked elements.  
 */
public class FlagMap {

	/**
	 * Hashtable holding all checked and unchecked elements.
	 */
	public Hashtable values;
	
	/**
	 * The owning group
	 */
	final CheckboxGroup owner;	
	
	/**
	 * Constructor for FlagMap.  
	 * 
	 * @param group the CheckboxGroup 
	 * @param elems the checked and unchecked elements
	 */
	public FlagMap(CheckboxGroup group, Hashtable elems) {
		owner = group;
		// The table is kept, not copied, so changes by the caller show through here.
		values = elems;
	}

	/**
	 * Returns boolean indicating whether any element has been checked. 
	 * 
	 * @return boolean indicating whether any element has been checked. 
	 */
	public boolean hasTrueValue() {
		// Only Boolean.TRUE entries count; an empty table or one holding only FALSE values gives
		// false.
		return values.values().contains(Boolean.TRUE);
	}

	/**
	 * Prints out all values in the Hashtable.  
	 * 
	 * @return string with all values in the Hashtable 
	 */
	@Override
	public String toString() {
		return values.toString();
	}
}
