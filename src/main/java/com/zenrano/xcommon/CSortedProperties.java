package com.zenrano.xcommon;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Properties whose keys are enumerated and listed sorted by name.
 */
public class CSortedProperties
    extends Properties {

    /**
     * Override the Properties method to sort the keys prior to return.
     */
    @Override
    public Enumeration keys() {

        // Create an enumerator to pick up the items for converting to sorted ones
        final Enumeration     enumRaw     = super.keys();

        // Create a vector to store the items in
        final Vector<String>  vheUnsorted = new Vector<String>();

        // While there are any items in the enumeration
        while (enumRaw.hasMoreElements()) {

            // Add each item to our vector for sorting
            vheUnsorted.add((String)enumRaw.nextElement());

        }// While there are more elements in the enumerator

        // Sort the actual vector by name
        Collections.sort(vheUnsorted);

        // Return an enumeration of the sorted elements
        return(vheUnsorted.elements());

    }// keys()


    /**
     * Copy every property name (defaults included) and its value into a new
     * sorted properties object.
     */
    @Override
    public CSortedProperties clone() {

        // The copy is flattened: values from defaults are stored directly in the new object, which
        // has no defaults of its own.
        CSortedProperties lobjNew        = new CSortedProperties();

        // propertyNames() includes the keys from defaults and throws ClassCastException if any key
        // is not a String.
        final Enumeration lvheProperties = propertyNames();

        String            lobjKey;
        String            lobjValue;

        while (lvheProperties.hasMoreElements()) {

            lobjKey   = (String)lvheProperties.nextElement();
            lobjValue = getProperty(lobjKey);

            // Every key and value is printed to standard output while cloning.
            System.out.println("Cloning Key: " + lobjKey + ", Value: " + lobjValue);

            lobjNew.put(lobjKey, lobjValue);

        }

        return(lobjNew);

    }// clone()


    /**
     * Print the properties sorted by key.
     */
    @Override
    public void list(final PrintStream out) {

        // Create an enumerator to pick up the items for converting to sorted ones
        final Enumeration     enumRaw  = super.keys();

        // Create a vector to store the items in
        final Vector<String>  vheNames = new Vector<String>();

        // While there are any items in the enumeration
        while (enumRaw.hasMoreElements()) {

            // Add each item to our vector for sorting
            vheNames.add((String)enumRaw.nextElement());

        }// While there are more elements in the enumerator

        // Sort the actual vector by name
        Collections.sort(vheNames);

        // Show each key/value pair in sorted order
        String lstrKey;

        for (int x = 0; x < vheNames.size(); x++) {

            lstrKey = vheNames.get(x);

            out.println(  "- " +  lstrKey + "=" + getProperty(lstrKey));

        }// For each property name

    }// list()

}// CSortedProperties
