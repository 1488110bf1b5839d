package com.zenrano.xcommon.type.descriptor;

/**
 * One custom field filter: the field id, its type (1=string, 2=integer, 3=boolean, 4=html, as the
 * filter parsers number them), the operator and the value to compare with.
 */
public class CCustomFieldIdTypeOperatorAndValueDescriptor extends CDescriptor {

	public int id;
	public short type;
	public String operator;
	public String value;
	
	/**
	 * Values are kept as given; the type code and the operator are not checked.
	 */
	public CCustomFieldIdTypeOperatorAndValueDescriptor(int id, short type, String operator, String value) {
		this.id = id;
		this.type = type;
		this.operator = operator;
		this.value = value;
	}
	
	public String toString() {
		// e.g. id 3, type 2, operator "=", value "5" gives "(Id:3 Type:2 = 5)".
		return "("+"Id:"+id+" "+"Type:"+type+" "+operator+" "+value+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

}
