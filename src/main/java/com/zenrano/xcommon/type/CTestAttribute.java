package com.zenrano.xcommon.type;

import java.util.Vector;

/**
 * Typed test attribute; equality and hash use only type and name, never value or the dynamic flag.
 */
public class CTestAttribute {
	private short type;
	private String name;
	private Object value;
	private boolean dynamic;
	
	/**
	 * The value string is stored as is, including any ";" separated list.
	 */
	public CTestAttribute (String name, String value) {
		this(IType.TYPE_STRING, name, value, false);
	}
	
	public CTestAttribute (short type, String name, Object value) {
		this(type, name, value, false);
	}
	
	public CTestAttribute (short type, String name, Object value, boolean dynamic) {
		super();
		
		this.type = type;
		this.name = name;
		this.value = value;
		this.dynamic = dynamic;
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
		// Returns 0 when the value gives no integer, e.g. an empty or non-numeric string or a
		// non-integer type.
		Vector integers = this.getIntegerValues();
		if(integers.size() > 0) {
			// For "5:7;2" this returns 5, the first value after range expansion.
			return (Integer)integers.get(0);
		}
		else {
			return 0;
		}
	}
	
	public boolean getBooleanValue() {	
		// Throws ClassCastException if the value is not a Boolean and NullPointerException if it
		// is null.
		return ((Boolean)this.value).booleanValue();
	}
	
	/*
	 * This int values could be composed of several values with the format "1:4;5" for instance, it means with expanded syntax (5 values): 1;2;3;4;5
	 * -> [1;2;3;4;5]
	 */
	public Vector getIntegerValues () {
		Vector integers = new Vector();
		
		String[] values;
		
		// Only TYPE_INTEGER values are parsed; any other type yields an empty vector. The value
		// must then be a String, or the cast throws.
		if (this.type == IType.TYPE_INTEGER) {
			values = ((String)this.value).split(";");
			String[] ivalues;			
			int i;
			int j;
			
			for(i=0 ; i<values.length ; i++) {
				String tempvalue = values[i];
				ivalues = tempvalue.split(":");
				// A single token that is not a number is silently skipped, e.g. "1;x;3" gives [1,
				// 3].
				if (ivalues.length==1) {
					try {
						integers.add(Integer.parseInt(tempvalue));
					}
					catch (NumberFormatException nfe) {
						
					}
				}
				else if (ivalues.length==2) {
					// Range bounds are not guarded: a non-numeric bound throws
					// NumberFormatException out of this method.
					int min = Integer.parseInt(ivalues[0]);
					int max = Integer.parseInt(ivalues[1]);
					// Inclusive range; a reversed range such as "5:2" adds nothing. Tokens with
					// two or more colons, like "1:2:3", are dropped.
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
		
		// Only TYPE_STRING values are split; "a;b;c" gives [a, b, c], other types give an empty
		// vector.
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
		// Boolean becomes "1" or "0"; a null or other value type falls through to the fixed error
		// text.
		if (this.value instanceof Boolean) {
			return (((Boolean)this.value).booleanValue() == true) ? "1" : "0";
		}
		else if (this.value instanceof String) {
			return (String)this.value;
		}
		else if (this.value instanceof Integer) {
			return ""+this.value;
		}
		else {
			return "invalid test attribute type";
		}
	}
	
	public boolean isDynamic () {
		return this.dynamic;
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
	
	public void setDynamic (boolean d) {
		this.dynamic = d;
	}
	
	public String toString () {
		return ("(" + CTestAttribute.typeShortToString(this.type) + ") " + this.name + " = " + this.value + ((this.dynamic == true) ? " (dynamic)" : ""));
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
	
	/**
	 * Matching ignores case; any unrecognised name, including "html", falls back to TYPE_STRING. A
	 * null argument throws.
	 */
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
	 * Returns null for an unknown type or an unparsable integer. Booleans accept "true" or "1" in
	 * any case; everything else is false.
	 */
	public static Object stringValueToObjectValue (short type, String value) {
		try {
			switch (type) {
				case IType.TYPE_STRING:
					return value;
					
				case IType.TYPE_INTEGER:
					return Integer.parseInt(value);
					
				case IType.TYPE_BOOLEAN:
					// A null value with TYPE_BOOLEAN throws NullPointerException, which is not
					// caught here.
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
	 * Two attributes with the same type and name but different values are equal, so collections
	 * treat them as duplicates.
	 */
	public boolean equals(Object o) {
        // Check for null and compatible class
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        else {
        	// Cast to the appropriate type. This will succeed because of the class check, and lets us access private fields.
        	CTestAttribute c = (CTestAttribute)o;
        	
        	// Check for equality of selected ('significant') fields
        	return (
        		this.type == c.type &&
        		(this.name == c.name || (this.name != null && this.name.equals(c.name)))	// fast test, else test the value
        	);
        }
    }
	
	/**
	 * Built from the same two fields as equals, so equal objects share a hash code.
	 */
	public int hashCode() {
		// Start with a non-zero constant field
		int result = 7;
		
		// Fold in each 'significant' field
		result = 31 * result + this.type;
		result = 31 * result + ((this.name == null) ? 0 : this.name.hashCode());
		
		return result;
	}
}
