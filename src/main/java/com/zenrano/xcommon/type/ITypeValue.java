/*
 * Contract for objects whose value is read and replaced as text.
 */
package com.zenrano.xcommon.type;

public interface ITypeValue {
	String getValue();
	void setValue(String value);
}
