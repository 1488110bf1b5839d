package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.ITypeValue;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.util.Vector;

/**
 * Class for allowing attribute value to be recognized as combo box content
 */
public class AttributeTypedValue implements IConstants, ITypeValue {

	/** the normal values */
	private final Vector normalValues;

	/** the value */
	private String value;

	/**
	 * Constructs a new instance
	 */
	public AttributeTypedValue() {
		this("", "");
	}

	/**
	 * Constructs a new instance
	 * 
	 * @param normalValuesString
	 *            the semicolon-delimited normal values
	 * @param value
	 *            the value
	 */
	public AttributeTypedValue(String normalValuesString, String value) {
		// The normal values are split on ";", so a value containing a semicolon becomes two
		// choices.
		normalValues = CConversionUtils.delimitedStringToStringVector(normalValuesString,
				";");
		this.value = value;
	}

	/**
	 * Gets a textual representation
	 * @return a textual representation
	 */
	@Override
	public String toString() {
		return "attribute typed value: normalValues=" + normalValues
				+ " value=" + value;
	}

	/**
	 * Gets the value
	 * @return the value
	 */
	@Override
	public String getValue() {
		return value;
	}

	/**
	 * Gets the normal values
	 * @return the normal values
	 */
	public Vector getNormalValues() {
		return normalValues;
	}

	/**
	 * Sets the value
	 * @param value the value
	 */
	@Override
	public void setValue(String value) {
		this.value = value;
	}
}
