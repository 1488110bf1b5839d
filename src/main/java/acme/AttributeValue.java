/*
 * Holds one mutable string as an ITypeValue. The no-argument constructor stores an empty string,
 * not null. toString adds a fixed label before the value.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.ITypeValue;

public class AttributeValue implements IConstants, ITypeValue {

    private String value;

    public AttributeValue() {
        this("");
    }

    public AttributeValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "attribute typed value: " + value;
    }

    //get/set methods
    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
}
