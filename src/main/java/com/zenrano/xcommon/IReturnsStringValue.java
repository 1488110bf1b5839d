package com.zenrano.xcommon;

/**
 * Implemented by the form fields whose current value can be read as a string (see
 * CCustomFieldValueDescriptor.valueField).
 */
public interface IReturnsStringValue
{
    /**
     * The current value of the field as text.
     */
    public String getStringValue();

    /** The value in row rowIndex, for fields that hold several rows (FormField overrides it). */
    public String getStringValue(int rowIndex);
}
