package com.zenrano.xcommon.utils.json_ext;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.json.XMLParserConfiguration;

/**
 * XML to JSON conversion for the forms sent to the web client. Unlike org.json.XML's default, every
 * attribute and text value is kept as the string written in the XML ("007" stays "007", "true"
 * stays "true"), so ids and values come back unchanged when the JSON is turned into XML again.
 */
public class CXmlToJson
{
    /**
     * KEEP_STRINGS stops org.json from turning number- or boolean-looking text into numbers or
     * booleans, so "007" is not read back as 7.
     */
    private static final XMLParserConfiguration KEEP_STRINGS = XMLParserConfiguration.KEEP_STRINGS;

    /**
     * Converts an XML string into a JSONObject, keeping every value as a string.
     */
    public static JSONObject toJSONObject(String pXml) throws JSONException
    {
        return XML.toJSONObject(pXml, KEEP_STRINGS);
    }

    /**
     * Converts a JSONObject (or JSONArray) back into an XML string.
     */
    public static String toString(Object pJson) throws JSONException
    {
        // The reverse direction needs no configuration, since the values are already strings.
        return XML.toString(pJson);
    }
}
