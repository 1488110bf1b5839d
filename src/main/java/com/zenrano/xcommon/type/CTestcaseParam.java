package com.zenrano.xcommon.type;

import java.util.Vector;

/**
 * Test case parameter; equality and hash use only type and name, never the value.
 */
public class CTestcaseParam {
	private short type;
	private String name;
	private Object value;
	
	public CTestcaseParam(String name, String value) {
		this(IType.TYPE_STRING, name, value);
	}
	
	public CTestcaseParam(short type, String name, Object value) {
		super();
		
		this.type = type;
		this.name = name;
		this.value = value;
	}
	
	public short getType () {
		return this.type;
	}
	
	public String getName () {
		return this.name;
	}
	
	public Object getValue() {
		return this.value;
	}
	
	/*
	 * This int value could be composed of several values with the format "1;2;3" for instance.
	 * This method returns the first value.
	 */
	public int getIntegerValue() {
		// An Integer value is returned directly; only a String value goes through list parsing.
		if (this.value instanceof Integer) {
			return ((Integer)this.value).intValue();
		}
		
		// A String value of any type other than TYPE_INTEGER gives an empty list, hence 0.
		Vector integers = this.getIntegerValues();
		if(integers.size() > 0) {
			return (Integer)integers.get(0);
		}
		else {
			return 0;
		}
	}
	
	public boolean getBooleanValue() {	
		return ((Boolean)this.value).booleanValue();
	}
	
	/*
	 * This int values could be composed of several values with the format "1:4;5" for instance, it means with expanded syntax (5 values): 1;2;3;4;5
	 * -> [1;2;3;4;5]
	 */
	public Vector getIntegerValues () {
		Vector integers = new Vector();
		
		String[] values;
		
		// Non-integer types give an empty vector; an Integer value of TYPE_INTEGER gives
		// a one-element vector.
		if (this.type == IType.TYPE_INTEGER) {
			values = ((this.value instanceof Integer) ? this.value.toString() : (String)this.value).split(";");
			String[] ivalues;			
			int i;
			int j;
			
			for(i=0 ; i<values.length ; i++) {
				String tempvalue = values[i];
				ivalues = tempvalue.split(":");
				// A single token that is not a number is skipped, e.g. "1;x;3" gives [1, 3].
				if (ivalues.length==1) {
					try {
						integers.add(Integer.parseInt(tempvalue));
					}
					catch (NumberFormatException nfe) {
						
					}
				}
				else if (ivalues.length==2) {
					// A non-numeric range bound throws NumberFormatException to the caller.
					int min = Integer.parseInt(ivalues[0]);
					int max = Integer.parseInt(ivalues[1]);
					// Inclusive range, so "1:4;5" gives [1, 2, 3, 4, 5]; a reversed range adds
					// nothing.
					for(j=min ; j<=max ; j++) {
						try {
							integers.add(j);
						}
						catch (NumberFormatException nfe) {
							
						}
					}
				}
				
			}
		}
		
		return integers;
	}
	
	/*
	 * These string values may be composed by several string (separated by the char ";"), this method catches them (to use for instance for the comboboxes).
	 */
	public Vector getStringValues () {
		Vector strings = new Vector();
		
		String[] values;
		
		if (this.type == IType.TYPE_STRING) {
			values = ((String)this.value).split(";");
			
			for(int i=0 ; i<values.length ; i++) {
				strings.add(values[i]);
			}
		}
		
		return strings;
	}
	
	
	/*
	 * Return the value as a string (booleans as "1" or "0").
	 */
	public String getStringValue() {	
		// Unlike CTestAttribute, an Integer value is not converted and gets the error text.
		if (this.value instanceof Boolean) {
			return (((Boolean)this.value).booleanValue() == true) ? "1" : "0";
		}
		else if (this.value instanceof String) {
			return (String)this.value;
		}
		else {
			return "invalid testcase param type";
		}
	}
	
	public void setType (short type) {
		this.type = type;
	}
	
	public void setName (String name) {
		this.name = name;
	}
	
	public void setValue (Object value) {
		this.value = value;
	}
	
	public String toString () {
		return ("(" + typeShortToString(this.type) + ") " + this.name + " = " + this.value);
	}
	
	public static String typeShortToString (short type) {
		switch (type) {
			case IType.TYPE_STRING:
				return "string";
			case IType.TYPE_INTEGER:
				return "integer";
			case IType.TYPE_BOOLEAN:
				return "boolean";
			default:
				return "Unknown";
		}
	}
	
	public static short typeStringToShort (String type) {
		if (type.equalsIgnoreCase("string")) {
			return IType.TYPE_STRING;
		}
		else if (type.equalsIgnoreCase("integer")) {
			return IType.TYPE_INTEGER;
		}
		else if (type.equalsIgnoreCase("boolean")) {
			return IType.TYPE_BOOLEAN;
		}
		else {
			return IType.TYPE_STRING;
		}
	}
	
	/**
	 * Returns null for an unknown type or an unparsable integer; "1" or "true" in any case is the
	 * only true boolean.
	 */
	public static Object stringValueToObjectValue (short type, String value) {
		try {
			switch (type) {
				case IType.TYPE_STRING:
					return value;
					
				case IType.TYPE_INTEGER:
					return Integer.parseInt(value);
					
				case IType.TYPE_BOOLEAN:
					return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1")) ? true : false;
					
				default:
					return null;
			}
		} 
		catch (NumberFormatException nfe) {
  			System.out.println("- - - - parsing problem: NumberFormatException");
		}
		return null;
	}
	
	/**
	 * Matches on type and name only; two parameters that differ only in value are equal.
	 */
	public boolean equals(Object o) {
        // Check for null and compatible class
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        else {
        	// Cast to the appropriate type. This will succeed because of the class check, and lets us access private fields.
        	CTestcaseParam c = (CTestcaseParam)o;
        	
        	// Check for equality of selected ('significant') fields
        	return (
        		this.type == c.type &&
        		(this.name == c.name || (this.name != null && this.name.equals(c.name)))	// fast test, else test the value
        	);
        }
    }
	
	public int hashCode() {
		// Start with a non-zero constant field
		int result = 7;
		
		// Fold in each 'significant' field
		result = 31 * result + this.type;
		result = 31 * result + ((this.name == null) ? 0 : this.name.hashCode());
		
		return result;
	}
}
