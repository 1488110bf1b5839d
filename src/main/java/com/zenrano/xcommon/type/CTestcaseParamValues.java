package com.zenrano.xcommon.type;

/**
 * Holds the normal and invalid candidate values for one named parameter; the arrays are stored and
 * returned by reference, not copied.
 */
public class CTestcaseParamValues {
	private short type;
	private String name;
	private Object[] normalValues;
	private Object[] invalidValues;
	
	public CTestcaseParamValues(short type, String name, Object[] normalValues, Object[] invalidValues) {
		super();
		
		this.type = type;
		this.name = name;
		this.normalValues = normalValues;
		this.invalidValues = invalidValues;
	}
	
	public short getType () {
		return this.type;
	}
	
	public String getName () {
		return this.name;
	}
	
	public Object[] getNormalValues() {
		return this.normalValues;
	}
	
	public Object[] getInvalidValues() {
		return this.invalidValues;
	}
	
	public void setType (short type) {
		this.type = type;
	}
	
	public void setName (String name) {
		this.name = name;
	}
	
	public void setNormalValues (Object[] normalValues) {
		this.normalValues = normalValues;
	}
	
	public void setInvalidValues (Object[] invalidValues) {
		this.invalidValues = invalidValues;
	}
	
	public String toString () {
		// Arrays print as identity strings, not their contents.
		return ("(" + typeShortToString(this.type) + ") " + this.name + " = " + this.normalValues + " : " + this.invalidValues);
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
	 * The value arrays take no part in equality or hashing, only type and name do.
	 */
	public boolean equals(Object o) {
        // Check for null and compatible class
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        else {
        	// Cast to the appropriate type. This will succeed because of the class check, and lets us access private fields.
        	CTestcaseParamValues c = (CTestcaseParamValues)o;
        	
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
