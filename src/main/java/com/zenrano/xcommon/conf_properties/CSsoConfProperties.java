package com.zenrano.xcommon.conf_properties;

import com.zenrano.xcommon.CSortedProperties;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Settings of the SSO connectors, read from and written to sso.conf.
 * <p>
 * Plain java.util.Properties file: each setting of connector i is stored under
 * CConfPropertiesUtils.getIndexedPropertyName(key, i), e.g. "sso.selection.0".
 * The connectors are the indices 0, 1, ... that have a "sso.selection" key.
 * Booleans are written "1" or "0".
 */
public class CSsoConfProperties
{
    private CSortedProperties properties = null;

    /**
     * File the properties are saved to; null when they were loaded from a URL or built in memory.
     */
    private String propertiesFilePath = null;

    /**
     * Number of connectors described by the file.
     */
    public int nbConnectors = 0;

    public String[] ssoSelection = new String[0];
    public String[] key = new String[0];
    public String[] secret = new String[0];
    public String[] urlIdp = new String[0];

    /**
     * Loads the properties from a file (e.g. "sso.conf"). When the file can't be read, getProperties()
     * returns null and there is no connector.
     */
    public CSsoConfProperties(String pPropertiesFilePath)
    {
        propertiesFilePath = pPropertiesFilePath;
        properties = CConfPropertiesUtils.loadProperties(new File(pPropertiesFilePath));
        readVariablesFromProperties();
    }

    /**
     * Loads the properties from a URL; only a file: URL can be saved back.
     */
    public CSsoConfProperties(URL pPropertiesUrl)
    {
        propertiesFilePath = CConfPropertiesUtils.getFilePath(pPropertiesUrl);
        properties = CConfPropertiesUtils.loadProperties(pPropertiesUrl);
        readVariablesFromProperties();
    }

    /**
     * Builds the settings of every connector from the values of the settings screen, one array
     * per setting, one slot per connector (booleans as "1"/"0"). The connectors end at the first
     * slot without a ssoSelection. No file is attached until setPropertiesFilePath.
     */
    public CSsoConfProperties(String[] pSsoSelection,
            String[] pKey,
            String[] pSecret,
            String[] pUrlIdp)
    {
        // The properties are created before putAll, which writes into them without creating them.
        properties = new CSortedProperties();
        putAll("sso.selection", pSsoSelection);
        putAll("sso.key", pKey);
        putAll("sso.secret", pSecret);
        putAll("sso.url.idp", pUrlIdp);
        readVariablesFromProperties();
    }

    /**
     * Counts the connectors and reads every setting of each one; a missing key gives "" (or false).
     */
    private void readVariablesFromProperties()
    {
        int lNbConnectors = 0;
        // Indices are counted from 0 up to the first missing sso.selection key. With keys 0, 1 and
        // 3 there are 2 connectors, and index 3 is never read. Without properties the count is 0.
        while ((properties != null) && (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName("sso.selection", lNbConnectors)) != null))
        {
            lNbConnectors++;
        }
        // The arrays start empty, so they must be sized before the loop fills them. nbConnectors
        // is still 0 here, so every slot starts as "".
        allocate(lNbConnectors);
        for (int i = 0; i < lNbConnectors; i++)
        {
            ssoSelection[i] = readString("sso.selection", i);
            key[i] = readString("sso.key", i);
            secret[i] = readString("sso.secret", i);
            urlIdp[i] = readString("sso.url.idp", i);
        }
    }

    /**
     * Resizes every array to pNbConnectors slots, keeping the values of the existing ones.
     */
    private void allocate(int pNbConnectors)
    {
        ssoSelection = java.util.Arrays.copyOf(ssoSelection, pNbConnectors);
        // Only slots past the old count get "". When the arrays shrink, these loops don't run and
        // the kept slots keep their values.
        for (int i = nbConnectors; i < pNbConnectors; i++) ssoSelection[i] = "";
        key = java.util.Arrays.copyOf(key, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) key[i] = "";
        secret = java.util.Arrays.copyOf(secret, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) secret[i] = "";
        urlIdp = java.util.Arrays.copyOf(urlIdp, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) urlIdp[i] = "";
        // This is updated last because the fill loops above start at the old count.
        nbConnectors = pNbConnectors;
    }

    /**
     * Writes every setting of every connector into the properties, so that they hold every key
     * before they are shown or saved.
     */
    public void updatePropertiesFromVariables()
    {
        if (properties == null)
        {
            properties = new CSortedProperties();
        }
        // Keys of indices at or above nbConnectors are left in the properties as they are.
        for (int i = 0; i < nbConnectors; i++)
        {
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("sso.selection", i), CConfPropertiesUtils.nonNull(ssoSelection[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("sso.key", i), CConfPropertiesUtils.nonNull(key[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("sso.secret", i), CConfPropertiesUtils.nonNull(secret[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("sso.url.idp", i), CConfPropertiesUtils.nonNull(urlIdp[i]));
        }
    }

    /**
     * @return the properties, or null when the file couldn't be loaded.
     */
    public CSortedProperties getProperties()
    {
        return properties;
    }

    public void setPropertiesFilePath(String pPropertiesFilePath)
    {
        propertiesFilePath = pPropertiesFilePath;
    }

    /**
     * Writes the properties to the file they were loaded from (or the one given by
     * setPropertiesFilePath).
     */
    public void saveProperties()
    {
        // Without a path nothing is written; the problem is only traced.
        if (propertiesFilePath == null)
        {
            CTraceUtils.trace((short) 1, (short) 3, true, "[conf props    ]  ", "no file to save the sso.conf properties to!");
            return;
        }
        CConfPropertiesUtils.saveProperties(properties, propertiesFilePath, "sso.conf configuration");
    }

    private void put(String pKey, String pValue)
    {
        // The properties are created on the first write when nothing was loaded.
        if (properties == null)
        {
            properties = new CSortedProperties();
        }
        properties.setProperty(pKey, pValue);
    }

    /**
     * Stores the values of one setting, one key per connector; a null slot is skipped.
     */
    private void putAll(String pKey, String[] pValues)
    {
        if (pValues == null)
        {
            return;
        }
        for (int i = 0; i < pValues.length; i++)
        {
            // A null ssoSelection slot therefore ends the connectors at that index, since counting
            // stops at the first missing key.
            if (pValues[i] != null)
            {
                properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(pKey, i), pValues[i]);
            }
        }
    }

    private String readString(String pKey, int pIndex)
    {
        // properties is not null here, since this is only called for indices found by the counting
        // loop.
        String lValue = properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(pKey, pIndex));
        // Values are trimmed, so " abc " reads as "abc".
        return (lValue == null) ? "" : lValue.trim();
    }

}
