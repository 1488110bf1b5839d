/*
 * Keeps the settings of a variable number of requirement connectors in two forms that must agree:
 * a sorted properties map whose keys end in ".<connector index>", and one array per setting with
 * one slot per connector. Each constructor first fills the map, from a file, a URL, a copy or the
 * settings-screen arrays, then readVariablesFromProperties counts the connectors and copies every
 * setting into the arrays. Each setter updates one slot and its one key together, growing every
 * array through allocate. After the public arrays are written directly,
 * updatePropertiesFromVariables must run before saveProperties, which writes the map to the file
 * path kept at load time or given later.
 */
package com.zenrano.xcommon.conf_properties;

import com.zenrano.xcommon.CSortedProperties;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Settings of the requirement connectors, read from and written to requirement.conf.
 * <p>
 * Plain java.util.Properties file: each setting of connector i is stored under
 * CConfPropertiesUtils.getIndexedPropertyName(key, i), e.g. "thirdparty.requirement.selection.0".
 * The connectors are the indices 0, 1, ... that have a "thirdparty.requirement.selection" key.
 * Booleans are written "1" or "0".
 */
public class CRequirementConfProperties
{
    /**
     * Null only after a failed file or URL load; put and updatePropertiesFromVariables create it
     * on demand, so a later save writes just the keys set since then.
     */
    private CSortedProperties properties = null;

    /**
     * File the properties are saved to; null when they were loaded from a URL or built in memory.
     */
    private String propertiesFilePath = null;

    /**
     * Number of connectors described by the file.
     */
    public int nbConnectors = 0;

    /**
     * Public arrays are replaced by new, larger copies whenever allocate runs, so a caller holding
     * one of these references keeps the old array after a setter grows them.
     */
    public String[] requirementSelection = new String[0];
    public String[] authentication = new String[0];
    public String[] username = new String[0];
    /**
     * Like the other arrays, slot i belongs to connector i, and every array always has
     * nbConnectors slots.
     */
    private String[] password = new String[0];
    /**
     * Boolean settings are kept as primitives here and stored as "1" or "0" in the properties.
     */
    private boolean[] synchronous = new boolean[0];
    public String[] urlPattern = new String[0];
    public String[] urlNewRequirement = new String[0];
    public String[] urlXmlRpcServer = new String[0];
    public String[] urlXmlRpcServerPostfixIssues = new String[0];
    public String[] urlXmlRpcServerPostfixProjects = new String[0];
    public String[] filterProjects = new String[0];
    public String[] filterIssueTypes = new String[0];
    public String[] filterStatus = new String[0];
    public String[] filterCustomArgument = new String[0];
    public String[] customFields = new String[0];
    private boolean[] acceptAnyCertificate = new boolean[0];
    private String[] certificate = new String[0];
    public String[] colorsStatus = new String[0];
    public String[] colorsPriority = new String[0];

    /**
     * Loads the properties from a file (e.g. "requirement.conf"). When the file can't be read, getProperties()
     * returns null and there is no connector.
     */
    public CRequirementConfProperties(String pPropertiesFilePath)
    {
        // The path is kept even when the load fails, so saving still targets this file; with
        // nothing set since, the helper finds null properties, traces and writes nothing.
        propertiesFilePath = pPropertiesFilePath;
        properties = CConfPropertiesUtils.loadProperties(new File(pPropertiesFilePath));
        readVariablesFromProperties();
    }

    /**
     * Loads the properties from a URL; only a file: URL can be saved back.
     */
    public CRequirementConfProperties(URL pPropertiesUrl)
    {
        // getFilePath gives null for any non-file URL, which makes saveProperties refuse to write
        // instead of writing somewhere else.
        propertiesFilePath = CConfPropertiesUtils.getFilePath(pPropertiesUrl);
        properties = CConfPropertiesUtils.loadProperties(pPropertiesUrl);
        readVariablesFromProperties();
    }

    /**
     * Builds the settings from a copy of properties already loaded (no file attached).
     */
    public CRequirementConfProperties(Properties pProperties)
    {
        // A new map is filled so that the setters below change this object and never the caller's
        // Properties.
        properties = new CSortedProperties();
        if (pProperties != null)
        {
            properties.putAll(pProperties);
        }
        readVariablesFromProperties();
    }

    /**
     * Builds the settings of every connector from the values of the settings screen, one array
     * per setting, one slot per connector (booleans as "1"/"0"). The connectors end at the first
     * slot without a requirementSelection. No file is attached until setPropertiesFilePath.
     */
    public CRequirementConfProperties(String[] pRequirementSelection,
            String[] pAuthentication,
            String[] pUsername,
            String[] pPassword,
            String[] pSynchronous,
            String[] pUrlPattern,
            String[] pUrlNewRequirement,
            String[] pUrlXmlRpcServer,
            String[] pUrlXmlRpcServerPostfixIssues,
            String[] pUrlXmlRpcServerPostfixProjects,
            String[] pFilterProjects,
            String[] pFilterIssueTypes,
            String[] pFilterStatus,
            String[] pFilterCustomArgument,
            String[] pCustomFields,
            String[] pAcceptAnyCertificate,
            String[] pCertificate,
            String[] pColorsStatus,
            String[] pColorsPriority)
    {
        // putAll writes into properties without a null check, so the map must exist before the
        // first call.
        properties = new CSortedProperties();
        putAll("thirdparty.requirement.selection", pRequirementSelection);
        putAll("thirdparty.requirement.authentication", pAuthentication);
        putAll("thirdparty.requirement.database.connection.username", pUsername);
        putAll("thirdparty.requirement.database.connection.password", pPassword);
        putAll("thirdparty.requirement.synchronous", pSynchronous);
        putAll("thirdparty.requirement.url.pattern", pUrlPattern);
        putAll("thirdparty.requirement.url.new_requirement", pUrlNewRequirement);
        putAll("thirdparty.requirement.url.xmlrpc_server", pUrlXmlRpcServer);
        putAll("thirdparty.requirement.url.xmlrpc_server.postfix.issues", pUrlXmlRpcServerPostfixIssues);
        putAll("thirdparty.requirement.url.xmlrpc_server.postfix.projects", pUrlXmlRpcServerPostfixProjects);
        putAll("thirdparty.requirement.filter.projects", pFilterProjects);
        putAll("thirdparty.requirement.filter.issuetypes", pFilterIssueTypes);
        putAll("thirdparty.requirement.filter.status", pFilterStatus);
        putAll("thirdparty.requirement.filter.custom_argument", pFilterCustomArgument);
        putAll("thirdparty.requirement.custom_fields", pCustomFields);
        putAll("thirdparty.requirement.accept_any_certificate", pAcceptAnyCertificate);
        putAll("thirdparty.requirement.certificate", pCertificate);
        putAll("thirdparty.requirement.colors.status", pColorsStatus);
        putAll("thirdparty.requirement.colors.priority", pColorsPriority);
        // Counting stops at the first slot without a selection; e.g. pRequirementSelection {"a",
        // null, "b"} gives one connector, yet the key "thirdparty.requirement.selection.2" stays
        // in the map and is saved with it.
        readVariablesFromProperties();
    }

    /**
     * Counts the connectors and reads every setting of each one; a missing key gives "" (or false).
     */
    private void readVariablesFromProperties()
    {
        // Connectors are counted upward from 0 and stop at the first gap: with selection keys for
        // 0, 1 and 3, the count is 2 and index 3 is never read into the arrays, though its keys
        // stay in the map.
        int lNbConnectors = 0;
        // The null check makes a failed load end with zero connectors; it also guarantees that
        // readString and readBoolean below only run on non-null properties.
        while ((properties != null) && (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.selection", lNbConnectors)) != null))
        {
            lNbConnectors++;
        }
        // Sizing the arrays first lets the loop write by index; with a count of zero every array
        // becomes empty.
        allocate(lNbConnectors);
        for (int i = 0; i < lNbConnectors; i++)
        {
            // readString trims each value and gives "" for a missing key, so no slot filled here
            // is ever null.
            requirementSelection[i] = readString("thirdparty.requirement.selection", i);
            authentication[i] = readString("thirdparty.requirement.authentication", i);
            username[i] = readString("thirdparty.requirement.database.connection.username", i);
            password[i] = readString("thirdparty.requirement.database.connection.password", i);
            // readBoolean turns a missing or unrecognised value into false.
            synchronous[i] = readBoolean("thirdparty.requirement.synchronous", i);
            urlPattern[i] = readString("thirdparty.requirement.url.pattern", i);
            urlNewRequirement[i] = readString("thirdparty.requirement.url.new_requirement", i);
            urlXmlRpcServer[i] = readString("thirdparty.requirement.url.xmlrpc_server", i);
            urlXmlRpcServerPostfixIssues[i] = readString("thirdparty.requirement.url.xmlrpc_server.postfix.issues", i);
            urlXmlRpcServerPostfixProjects[i] = readString("thirdparty.requirement.url.xmlrpc_server.postfix.projects", i);
            filterProjects[i] = readString("thirdparty.requirement.filter.projects", i);
            filterIssueTypes[i] = readString("thirdparty.requirement.filter.issuetypes", i);
            filterStatus[i] = readString("thirdparty.requirement.filter.status", i);
            filterCustomArgument[i] = readString("thirdparty.requirement.filter.custom_argument", i);
            customFields[i] = readString("thirdparty.requirement.custom_fields", i);
            acceptAnyCertificate[i] = readBoolean("thirdparty.requirement.accept_any_certificate", i);
            certificate[i] = readString("thirdparty.requirement.certificate", i);
            colorsStatus[i] = readString("thirdparty.requirement.colors.status", i);
            colorsPriority[i] = readString("thirdparty.requirement.colors.priority", i);
        }
    }

    /**
     * Resizes every array to pNbConnectors slots, keeping the values of the existing ones.
     */
    private void allocate(int pNbConnectors)
    {
        // Arrays.copyOf keeps the first min(old, new) slots, and the loop that follows fills only
        // the new ones; e.g. nbConnectors 1 and pNbConnectors 3 keep slot 0 and set slots 1 and 2
        // to "". When shrinking, the loop does not run.
        requirementSelection = java.util.Arrays.copyOf(requirementSelection, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) requirementSelection[i] = "";
        authentication = java.util.Arrays.copyOf(authentication, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) authentication[i] = "";
        username = java.util.Arrays.copyOf(username, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) username[i] = "";
        password = java.util.Arrays.copyOf(password, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) password[i] = "";
        // No fill loop is needed for a boolean array, since copyOf pads it with false.
        synchronous = java.util.Arrays.copyOf(synchronous, pNbConnectors);
        urlPattern = java.util.Arrays.copyOf(urlPattern, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) urlPattern[i] = "";
        urlNewRequirement = java.util.Arrays.copyOf(urlNewRequirement, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) urlNewRequirement[i] = "";
        urlXmlRpcServer = java.util.Arrays.copyOf(urlXmlRpcServer, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) urlXmlRpcServer[i] = "";
        urlXmlRpcServerPostfixIssues = java.util.Arrays.copyOf(urlXmlRpcServerPostfixIssues, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) urlXmlRpcServerPostfixIssues[i] = "";
        urlXmlRpcServerPostfixProjects = java.util.Arrays.copyOf(urlXmlRpcServerPostfixProjects, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) urlXmlRpcServerPostfixProjects[i] = "";
        filterProjects = java.util.Arrays.copyOf(filterProjects, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) filterProjects[i] = "";
        filterIssueTypes = java.util.Arrays.copyOf(filterIssueTypes, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) filterIssueTypes[i] = "";
        filterStatus = java.util.Arrays.copyOf(filterStatus, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) filterStatus[i] = "";
        filterCustomArgument = java.util.Arrays.copyOf(filterCustomArgument, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) filterCustomArgument[i] = "";
        customFields = java.util.Arrays.copyOf(customFields, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) customFields[i] = "";
        acceptAnyCertificate = java.util.Arrays.copyOf(acceptAnyCertificate, pNbConnectors);
        certificate = java.util.Arrays.copyOf(certificate, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) certificate[i] = "";
        colorsStatus = java.util.Arrays.copyOf(colorsStatus, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) colorsStatus[i] = "";
        colorsPriority = java.util.Arrays.copyOf(colorsPriority, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) colorsPriority[i] = "";
        // This must stay last: every fill loop above starts at the old count, and updating it
        // earlier would leave the new string slots null.
        nbConnectors = pNbConnectors;
    }

    /**
     * Writes every setting of every connector into the properties, so that they hold every key
     * before they are shown or saved.
     */
    public void updatePropertiesFromVariables()
    {
        // Needed when the file could not be loaded but connectors were added by setters, so the
        // loop has a map to write into.
        if (properties == null)
        {
            properties = new CSortedProperties();
        }
        // Writes all nineteen keys of every connector, null slots as "" and booleans as "1"/"0",
        // so that a connector grown by a setter also gets its selection key and is counted again
        // on reload. Keys of indices at or above nbConnectors are left in the map.
        for (int i = 0; i < nbConnectors; i++)
        {
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.selection", i), CConfPropertiesUtils.nonNull(requirementSelection[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.authentication", i), CConfPropertiesUtils.nonNull(authentication[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.database.connection.username", i), CConfPropertiesUtils.nonNull(username[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.database.connection.password", i), CConfPropertiesUtils.nonNull(password[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.synchronous", i), CConfPropertiesUtils.booleanToString(synchronous[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.url.pattern", i), CConfPropertiesUtils.nonNull(urlPattern[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.url.new_requirement", i), CConfPropertiesUtils.nonNull(urlNewRequirement[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.url.xmlrpc_server", i), CConfPropertiesUtils.nonNull(urlXmlRpcServer[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.url.xmlrpc_server.postfix.issues", i), CConfPropertiesUtils.nonNull(urlXmlRpcServerPostfixIssues[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.url.xmlrpc_server.postfix.projects", i), CConfPropertiesUtils.nonNull(urlXmlRpcServerPostfixProjects[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.projects", i), CConfPropertiesUtils.nonNull(filterProjects[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.issuetypes", i), CConfPropertiesUtils.nonNull(filterIssueTypes[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.status", i), CConfPropertiesUtils.nonNull(filterStatus[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.custom_argument", i), CConfPropertiesUtils.nonNull(filterCustomArgument[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.custom_fields", i), CConfPropertiesUtils.nonNull(customFields[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.accept_any_certificate", i), CConfPropertiesUtils.booleanToString(acceptAnyCertificate[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.certificate", i), CConfPropertiesUtils.nonNull(certificate[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.colors.status", i), CConfPropertiesUtils.nonNull(colorsStatus[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.colors.priority", i), CConfPropertiesUtils.nonNull(colorsPriority[i]));
        }
    }

    /**
     * @return the properties, or null when the file couldn't be loaded.
     */
    public CSortedProperties getProperties()
    {
        // The live map is returned, so changes made by the caller are what saveProperties writes.
        return properties;
    }

    public void setPropertiesFilePath(String pPropertiesFilePath)
    {
        // Any path is accepted; null turns saving off again.
        propertiesFilePath = pPropertiesFilePath;
    }

    /**
     * Writes the properties to the file they were loaded from (or the one given by
     * setPropertiesFilePath).
     */
    public void saveProperties()
    {
        // This is the case for a URL that is not a file: URL and for the two in-memory
        // constructors until a path is set.
        if (propertiesFilePath == null)
        {
            CTraceUtils.trace((short) 1, (short) 3, true, "[conf props    ]  ", "no file to save the requirement.conf properties to!");
            return;
        }
        // The map is written as it stands: slots changed directly in the public arrays are not in
        // it unless updatePropertiesFromVariables ran first. A write failure is only traced; no
        // result reaches the caller.
        CConfPropertiesUtils.saveProperties(properties, propertiesFilePath, "requirement.conf configuration");
    }

    /**
     * @return true when the file was loaded and describes at least one connector.
     */
    public boolean isValid()
    {
        // A file that loaded but has no "thirdparty.requirement.selection.0" key counts as
        // invalid, whatever other keys it holds.
        return (properties != null) && (nbConnectors > 0);
    }

    public String getCertificate(int pIndex)
    {
        // pIndex must lie in 0..nbConnectors-1; any other index throws
        // ArrayIndexOutOfBoundsException, and the private getters below follow the same rule.
        return certificate[pIndex];
    }

    public String getPassword(int pIndex)
    {
        return password[pIndex];
    }

    public boolean isSynchronous(int pIndex)
    {
        // The value comes from readBoolean or setSynchronous, never straight from the text of the
        // file.
        return synchronous[pIndex];
    }

    public boolean isAcceptAnyCertificate(int pIndex)
    {
        return acceptAnyCertificate[pIndex];
    }

    /**
     * @return the colours of connector pIndex, by name, from its "colorsStatus" setting: entries
     *         "name=#RRGGBB" separated by ";" (entries that don't parse are skipped).
     */
    public Hashtable<String, Color> getStatusColorHashtable(int pIndex)
    {
        // A new table is parsed on every call, so changes to it don't reach the stored setting; a
        // null slot gives an empty table.
        return parseColors(colorsStatus[pIndex]);
    }

    /**
     * @return the colours of connector pIndex, by name, from its "colorsPriority" setting: entries
     *         "name=#RRGGBB" separated by ";" (entries that don't parse are skipped).
     */
    public Hashtable<String, Color> getPriorityColorHashtable(int pIndex)
    {
        return parseColors(colorsPriority[pIndex]);
    }

    public void setColorsStatus(String pValue, int pIndex)
    {
        // Setting beyond the last connector grows every array: with nbConnectors 2, index 4 gives
        // arrays of length 5, slots 2 to 4 set to "" or false, and nbConnectors 5. A negative
        // index is not grown and throws on the array write.
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        // The slot keeps the value as given, null or untrimmed, while the key below receives
        // nonNull of it, so the array and the map can differ until the next reload.
        colorsStatus[pIndex] = pValue;
        // Only this one key is written, so the connectors added by the growth above have no
        // selection key until setRequirementSelection or updatePropertiesFromVariables writes one.
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.colors.status", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setCustomFields(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        customFields[pIndex] = pValue;
        // The same growth and two-step write as setColorsStatus.
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.custom_fields", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setFilterStatus(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        filterStatus[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.status", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setUrlXmlRpcServer(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        urlXmlRpcServer[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.url.xmlrpc_server", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setFilterIssueTypes(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        filterIssueTypes[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.issuetypes", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setUrlXmlRpcServerPostfixProjects(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        urlXmlRpcServerPostfixProjects[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.url.xmlrpc_server.postfix.projects", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setAuthentication(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        authentication[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.authentication", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setCertificate(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        certificate[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.certificate", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setSynchronous(boolean pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        synchronous[pIndex] = pValue;
        // The map receives "1" or "0", the form readBoolean reads back as true or false.
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.synchronous", pIndex), CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setUrlNewRequirement(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        urlNewRequirement[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.url.new_requirement", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setFilterCustomArgument(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        filterCustomArgument[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.custom_argument", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setUrlPattern(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        urlPattern[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.url.pattern", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    /**
     * Like the other string setters, the value goes into the map unchanged, so saveProperties
     * writes it to the file as given.
     */
    public void setPassword(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        password[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.database.connection.password", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setUrlXmlRpcServerPostfixIssues(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        urlXmlRpcServerPostfixIssues[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.url.xmlrpc_server.postfix.issues", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setAcceptAnyCertificate(boolean pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        acceptAnyCertificate[pIndex] = pValue;
        // Stored as "1" or "0", the same way as setSynchronous.
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.accept_any_certificate", pIndex), CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setColorsPriority(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        colorsPriority[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.colors.priority", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setFilterProjects(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        filterProjects[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.projects", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    /**
     * This key decides whether connector pIndex is counted when the map is read again, so an empty
     * string still marks a connector while a missing key ends the count.
     */
    public void setRequirementSelection(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        requirementSelection[pIndex] = pValue;
        // nonNull turns a null value into "", so the key is always present after this call.
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.selection", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setUsername(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        username[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.database.connection.username", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    /**
     * Creates the map lazily for objects whose load failed, so setters work on them as on loaded
     * ones.
     */
    private void put(String pKey, String pValue)
    {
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
        // A null array leaves that setting without keys; readString then gives "" and readBoolean
        // gives false for every connector.
        if (pValues == null)
        {
            return;
        }
        for (int i = 0; i < pValues.length; i++)
        {
            // A skipped slot leaves no key, so a null in pRequirementSelection ends the connector
            // count at that index.
            if (pValues[i] != null)
            {
                properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(pKey, i), pValues[i]);
            }
        }
    }

    private String readString(String pKey, int pIndex)
    {
        // Only reached from readVariablesFromProperties after a non-null map gave at least one
        // connector, so properties is never null here.
        String lValue = properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(pKey, pIndex));
        return (lValue == null) ? "" : lValue.trim();
    }

    private boolean readBoolean(String pKey, int pIndex)
    {
        // stringToBoolean trims and accepts "1" or "true" in any case: "TRUE" gives true, while
        // "yes", "0" or a missing key give false.
        return CConfPropertiesUtils.stringToBoolean(properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(pKey, pIndex)));
    }

    private static Hashtable<String, Color> parseColors(String pColors)
    {
        Hashtable<String, Color> lColors = new Hashtable<String, Color>();
        if (pColors == null)
        {
            return lColors;
        }
        // An empty setting splits into one empty entry, which has no "=" and is skipped, giving an
        // empty table.
        String[] lEntries = pColors.split(";");
        for (int i = 0; i < lEntries.length; i++)
        {
            // The last "=" splits name from colour, so "a=b=#000000" gives the name "a=b".
            int lIndex = lEntries[i].lastIndexOf('=');
            // -1 means no "=" at all and 0 an empty name; both entries are skipped without a
            // trace.
            if (lIndex <= 0)
            {
                continue;
            }
            try
            {
                // Name and colour are trimmed; e.g. "Open = #FF0000" maps "Open" to red (255, 0,
                // 0). A later entry with the same name replaces the earlier one, since
                // Hashtable.put overwrites.
                lColors.put(lEntries[i].substring(0, lIndex).trim(), Color.decode(lEntries[i].substring(lIndex + 1).trim()));
            }
            catch (NumberFormatException e)
            {
                // Color.decode throws NumberFormatException for an empty or non-numeric colour, as
                // in "Open=" or "Open=red"; that entry is traced and skipped, and the others are
                // kept.
                CTraceUtils.trace((short) 2, (short) 3, true, "[conf props    ]  ", "invalid colour: " + lEntries[i]);
            }
        }
        // Returns the entries that parsed, in Hashtable order rather than the order of the
        // setting.
        return lColors;
    }

}
