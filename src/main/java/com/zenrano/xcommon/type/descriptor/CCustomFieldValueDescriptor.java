package com.zenrano.xcommon.type.descriptor;

import com.zenrano.xcommon.IReturnsStringValue;

/**
 * Pairs a numeric id and a short type code with an IReturnsStringValue, whose string is fetched
 * only when toString runs.
 */
public class CCustomFieldValueDescriptor extends CDescriptor {

	public int id = -1;
	public short type = 0;
	public IReturnsStringValue valueField = null;
	
	public CCustomFieldValueDescriptor(int id, short type, IReturnsStringValue valueField) {
		this.id = id;
		this.type = type;
		this.valueField = valueField;
	}
	
	public String toString() {
		// valueField must be non-null by now or this throws NullPointerException; id 7, type 2 and
		// value "abc" give "7 : 2 : abc".
		return ""+id+" : "+type+" : "+valueField.getStringValue(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
