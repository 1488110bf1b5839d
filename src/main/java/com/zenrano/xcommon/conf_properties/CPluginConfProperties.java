package com.zenrano.xcommon.conf_properties;

import com.zenrano.xcommon.CSortedProperties;

import java.io.File;
import java.net.URL;

/**
 * Plug-in licences, read from plugin.conf: a plain java.util.Properties file with one key
 * "license.plugin.&lt;plug-in name&gt;" per installed plug-in, whose value is its licence key (read
 * as is by the licence checks).
 */
public class CPluginConfProperties
{
    private CSortedProperties properties = null;

    /**
     * Loads plugin.conf from a file; when it can't be read, getProperties() returns null.
     */
    public CPluginConfProperties(String pPropertiesFilePath)
    {
        // A missing or unreadable file leaves the properties null rather than empty. Callers must
        // check getProperties() before reading keys.
        properties = CConfPropertiesUtils.loadProperties(new File(pPropertiesFilePath));
    }

    /**
     * Loads plugin.conf from a URL; when it can't be read, getProperties() returns null.
     */
    public CPluginConfProperties(URL pPropertiesUrl)
    {
        // A null URL also gives null properties.
        properties = CConfPropertiesUtils.loadProperties(pPropertiesUrl);
    }

    /**
     * @return the properties, or null when the file couldn't be loaded.
     */
    public CSortedProperties getProperties()
    {
        return properties;
    }
}
