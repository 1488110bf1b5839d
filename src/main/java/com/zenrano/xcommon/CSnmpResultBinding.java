package com.zenrano.xcommon;

/**
 * Name/value pair representing a part of an SNMP sampling.  For example:
 * IfMib.5 -> 12.
 */
public class CSnmpResultBinding {

    /**
     * Name of the class (e.g. "ifTable")
     */
    private final String className;

    /**
     * i.e. the xxx in 'ifTable.xxx'
     */
    private final String subclassName;

    /**
     * The actual value stored for this attribute
     */
    private final int value;

    /**
     * If no subclass
     */
    public CSnmpResultBinding(
        final String pstrClassName,
        final int    pintValue) {

        // A single space is stored as the default subclass, not an empty string, so toString
        // always uses the form that includes the subclass.
        this(pstrClassName, " ", pintValue);

    }// CSnmpResultBinding()


    /**
     * Constructor
     */
    public CSnmpResultBinding(
        final String pName,
        final String pSubclassName,
        final int    pValue) {

        className    = pName;
        subclassName = pSubclassName;
        value        = pValue;

    }// CSnmpResultBinding()


    /**
     * Obtain class name (e.g. "ifTable")
     */
    public String getClassName() {

        return(className);

    }// getClassName()


    /**
     * Obtain the name of the subclass
     */
    public String getSubclassName() {

        return(subclassName);

    }// getSubclassName()


    /**
     * Obtain the value stored for this binding
     */
    public int getValue() {

        return(value);

    }// getValue()


    /**
     * Provide a textual view of the binding
     */
    @Override
    public String toString() {

        // An empty subclass name leaves the " - " separator out; the lines returned from both
        // branches end in a newline.
        if (subclassName.length() > 0) {

            return(className + " - " + subclassName + " = " + value + "\n");

        } else {

            return(className + " = " + value + "\n");

        }

    }// toString()

}// CSnmpResultBinding
