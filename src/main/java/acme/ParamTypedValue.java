/*
 * Wraps one parameter value together with its list of normal values and a read-only flag, and
 * exposes them through the typed-value interface.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.ITypeValue;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;

import java.util.Vector;

public class ParamTypedValue implements IConstants, ITypeValue {
    private final Vector normalValues;
    private String value;
    private final boolean readOnly;

    public ParamTypedValue() {
        this("", "", false);
    }

    public ParamTypedValue(String normalValues, String value, boolean readOnly) {
        super();
        // The semicolon-delimited string is converted into a Vector once, here, and the getter
        // returns that same Vector.
        this.normalValues = CConversionUtils.delimitedStringToStringVector(normalValues, ";");
        // Only the constructor unescapes the value; setValue stores its argument as given.
        this.value = CTextUtils.unescapeAttributeString(value);
        this.readOnly = readOnly;
    }

    @Override
    public String toString() {
        return "param typed value: normalValues=" + normalValues + " value=" + value;
    }

    @Override
    public String getValue() {
        return value;
    }

    public Vector getNormalValues() {
        return normalValues;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
