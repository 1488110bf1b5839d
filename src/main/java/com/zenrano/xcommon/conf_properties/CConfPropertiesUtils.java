package com.zenrano.xcommon.conf_properties;

import com.zenrano.xcommon.CSortedProperties;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;
import java.util.regex.Matcher;

/**
 * Helpers shared by the *ConfProperties classes: the .conf files are plain java.util.Properties
 * files (ISO-8859-1, key=value lines).
 */
public class CConfPropertiesUtils
{
    /**
     * Name of the key of one connector of a multi-connector file or of the user preferences:
     * pName followed by "." and the connector index, e.g. "thirdparty.requirement.filter.projects.0".
     */
    public static String getIndexedPropertyName(String pName, int pIndex)
    {
        // The index is appended as plain decimal text, so connector 10 is "name.10" and connector
        // 2 is "name.2".
        return pName + "." + pIndex;
    }

    /**
     * @return the properties of the file, or null when it can't be read.
     */
    public static CSortedProperties loadProperties(File pFile)
    {
        // A missing file throws FileNotFoundException, which is an IOException, so it also gives
        // null. Callers get null rather than empty properties.
        try (InputStream lStream = new FileInputStream(pFile))
        {
            CSortedProperties lProperties = new CSortedProperties();
            lProperties.load(lStream);
            return lProperties;
        }
        catch (IOException | IllegalArgumentException e)
        {
            CTraceUtils.trace((short) 1, (short) 3, true, "[conf props    ]  ", "couldn't load the properties file " + pFile.getAbsolutePath() + ": " + e);
            return null;
        }
    }

    /**
     * @return the properties read from the URL, or null when it can't be read.
     */
    public static CSortedProperties loadProperties(URL pUrl)
    {
        if (pUrl == null)
        {
            return null;
        }
        try (InputStream lStream = pUrl.openStream())
        {
            CSortedProperties lProperties = new CSortedProperties();
            lProperties.load(lStream);
            return lProperties;
        }
        catch (IOException | IllegalArgumentException e)
        {
            CTraceUtils.trace((short) 1, (short) 3, true, "[conf props    ]  ", "couldn't load the properties from " + pUrl + ": " + e);
            return null;
        }
    }

    /**
     * @return the properties held in the text (same format as a .conf file), or null when it can't
     *         be parsed. A null or empty text gives empty properties.
     */
    public static CSortedProperties loadPropertiesFromString(String pContent)
    {
        CSortedProperties lProperties = new CSortedProperties();
        if (pContent == null)
        {
            // Null text gives empty properties, not null. Only a failed parse returns null.
            return lProperties;
        }
        try
        {
            lProperties.load(new StringReader(pContent));
            return lProperties;
        }
        catch (IOException | IllegalArgumentException e)
        {
            CTraceUtils.trace((short) 1, (short) 3, true, "[conf props    ]  ", "couldn't parse the properties: " + e);
            return null;
        }
    }

    /**
     * @return the properties as the text of a .conf file, keys sorted.
     */
    public static String propertiesToString(Properties pProperties)
    {
        StringWriter lWriter = new StringWriter();
        try
        {
            // store always writes a timestamp comment line first, so two calls on the same
            // properties can return different text.
            toSorted(pProperties).store(lWriter, null);
        }
        catch (IOException e)
        {
            // a StringWriter doesn't fail
        }
        return lWriter.toString();
    }

    /**
     * Writes the properties to the file, keys sorted.
     *
     * @return false when the file can't be written.
     */
    public static boolean saveProperties(Properties pProperties, String pFilePath, String pComment)
    {
        if (pProperties == null)
        {
            CTraceUtils.trace((short) 1, (short) 3, true, "[conf props    ]  ", "no properties to save to " + pFilePath);
            return false;
        }
        // FileOutputStream replaces the content of an existing file.
        try (OutputStream lStream = new FileOutputStream(pFilePath))
        {
            toSorted(pProperties).store(lStream, pComment);
            CTraceUtils.trace((short) 3, (short) 3, true, "[conf props    ]  ", "properties saved to " + pFilePath);
            return true;
        }
        catch (IOException e)
        {
            CTraceUtils.trace((short) 1, (short) 3, true, "[conf props    ]  ", "couldn't save the properties to " + pFilePath + ": " + e);
            return false;
        }
    }

    /**
     * @return the path of a file: URL, or null for any other URL (which can't be saved to).
     */
    public static String getFilePath(URL pUrl)
    {
        if ((pUrl == null) || !"file".equalsIgnoreCase(pUrl.getProtocol()))
        {
            return null;
        }
        try
        {
            // toURI plus File decode %-escapes, so "%20" becomes a space. File(URI) rejects a URI
            // with an authority or a query by throwing IllegalArgumentException.
            return new File(pUrl.toURI()).getPath();
        }
        catch (URISyntaxException | IllegalArgumentException e)
        {
            // This is the raw path, which keeps any %-escapes.
            return pUrl.getPath();
        }
    }

    /**
     * @return "1" for true, "0" for false (the form used by the settings screens).
     */
    public static String booleanToString(boolean pValue)
    {
        return pValue ? "1" : "0";
    }

    /**
     * @return true for "1" or "true" (any case), false otherwise.
     */
    public static boolean stringToBoolean(String pValue)
    {
        if (pValue == null)
        {
            return false;
        }
        // Values are trimmed, so " 1 " and "TRUE" are true, while "yes" and "" are false.
        String lValue = pValue.trim();
        return lValue.equals("1") || lValue.equalsIgnoreCase("true");
    }

    /**
     * A Properties can't hold a null value, so values go through this before setProperty.
     */
    public static String nonNull(String pValue)
    {
        return (pValue == null) ? "" : pValue;
    }

    /**
     * Replaces "database_server" and "database_name" in a connection template, e.g.
     * "jdbc:mariadb://database_server/database_name".
     */
    public static String fillConnectionTemplate(String pTemplate, String pServer, String pName)
    {
        if (pTemplate == null)
        {
            return null;
        }
        // quoteReplacement keeps "$" and "\" in the values literal; otherwise replaceFirst would
        // read them as group references. Only the first occurrence of each placeholder is
        // replaced, and the server goes in first. A server value that itself contains
        // "database_name" therefore receives the name instead of the template's placeholder.
        return pTemplate.replaceFirst("database_server", Matcher.quoteReplacement(nonNull(pServer)))
                        .replaceFirst("database_name", Matcher.quoteReplacement(nonNull(pName)));
    }

    /**
     * Properties.store writes the entries in hash order; a sorted copy makes the files stable.
     */
    private static Properties toSorted(Properties pProperties)
    {
        Properties lSorted = new Properties()
        {
            @Override
            public java.util.Set<java.util.Map.Entry<Object, Object>> entrySet()
            {
                // The TreeMap orders keys as strings, so "a.10" comes before "a.2".
                java.util.TreeMap<Object, Object> lMap = new java.util.TreeMap<Object, Object>();
                for (java.util.Map.Entry<Object, Object> lEntry : super.entrySet())
                {
                    lMap.put(lEntry.getKey(), lEntry.getValue());
                }
                return java.util.Collections.unmodifiableSet(lMap.entrySet());
            }
        };
        // Only String keys and values are copied, defaults included, so the TreeMap never has to
        // compare a non-String key.
        for (String lKey : pProperties.stringPropertyNames())
        {
            lSorted.setProperty(lKey, pProperties.getProperty(lKey));
        }
        return lSorted;
    }
}
