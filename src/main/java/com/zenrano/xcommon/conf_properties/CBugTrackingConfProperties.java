/*
 * Holds the settings of any number of bug-tracking connectors in two forms: indexed keys in a
 * sorted properties map, and parallel per-connector arrays with one array per setting. Each
 * constructor fills the map from a file, a URL, a copy or settings-screen arrays, then calls
 * readVariablesFromProperties, which counts the connectors and copies every key into the arrays.
 * The typed setters write both the array slot and its key, growing every array through allocate
 * when the index is new. Code that writes the public arrays directly must call
 * updatePropertiesFromVariables before getProperties or saveProperties can see the change.
 * saveProperties writes the map to propertiesFilePath when one is set.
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
 * Settings of the bug-tracking connectors, read from and written to bugtracking.conf.
 * <p>
 * Plain java.util.Properties file: each setting of connector i is stored under
 * CConfPropertiesUtils.getIndexedPropertyName(key, i), e.g. "thirdparty.bugtracking.selection.0".
 * The connectors are the indices 0, 1, ... that have a "thirdparty.bugtracking.selection" key.
 * Booleans are written "1" or "0".
 */
public class CBugTrackingConfProperties
{
    /**
     * Shared by every method: readVariablesFromProperties reads from it and every setter writes
     * into it. It stays null only when a file or URL load returned null. In that case put or
     * updatePropertiesFromVariables create an empty map on the first write.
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
     * Each setting array is indexed by connector number and, after each allocate call, has exactly
     * nbConnectors slots. String slots read from the map are trimmed and never null, though a
     * setter can store null. Writing a public array slot directly changes only the array; the map
     * is unchanged until updatePropertiesFromVariables copies the slot over.
     */
    public String[] bugTrackingSelection = new String[0];
    public String[] jarPath = new String[0];
    public String[] classPath = new String[0];
    public String[] server = new String[0];
    public String[] name = new String[0];
    public String[] template = new String[0];
    public String[] authentication = new String[0];
    public String[] username = new String[0];
    /**
     * Private like the other boolean and certificate settings below, so it is reached only through
     * its getter and setter, and those keep the array and the map in step.
     */
    private String[] password = new String[0];
    /**
     * Boolean arrays get no fill loop in allocate, because Arrays.copyOf pads a boolean array with
     * false, so a new connector starts with every flag off.
     */
    private boolean[] synchronous = new boolean[0];
    public String[] urlPattern = new String[0];
    public String[] urlNewBug = new String[0];
    public String[] urlXmlRpcServer = new String[0];
    public String[] urlXmlRpcServerPostfixIssues = new String[0];
    public String[] urlXmlRpcServerPostfixProjects = new String[0];
    public String[] filterProjects = new String[0];
    public String[] filterIssueTypes = new String[0];
    public String[] filterStatus = new String[0];
    public String[] filterCustomArgument = new String[0];
    public String[] customFields = new String[0];
    public String[] encoding = new String[0];
    private boolean[] acceptAnyCertificate = new boolean[0];
    private String[] certificate = new String[0];
    public String[] colorsStatus = new String[0];
    public String[] colorsSeverity = new String[0];
    public String[] colorsPriority = new String[0];
    private boolean[] showPlatformField = new boolean[0];
    private boolean[] showOsField = new boolean[0];
    private boolean[] showFixTargetDateField = new boolean[0];
    private boolean[] showFixTargetVersionField = new boolean[0];
    private boolean[] showFixPatchesField = new boolean[0];

    /**
     * Loads the properties from a file (e.g. "bugtracking.conf"). When the file can't be read, getProperties()
     * returns null and there is no connector.
     */
    public CBugTrackingConfProperties(String pPropertiesFilePath)
    {
        // The path is kept even when loading fails. A setter can then create the map through put,
        // and saveProperties can still write it to this path.
        propertiesFilePath = pPropertiesFilePath;
        properties = CConfPropertiesUtils.loadProperties(new File(pPropertiesFilePath));
        readVariablesFromProperties();
    }

    /**
     * Loads the properties from a URL; only a file: URL can be saved back.
     */
    public CBugTrackingConfProperties(URL pPropertiesUrl)
    {
        // When getFilePath yields null, saveProperties later only traces and writes nothing.
        propertiesFilePath = CConfPropertiesUtils.getFilePath(pPropertiesUrl);
        properties = CConfPropertiesUtils.loadProperties(pPropertiesUrl);
        readVariablesFromProperties();
    }

    /**
     * Builds the settings from a copy of properties already loaded (no file attached).
     */
    public CBugTrackingConfProperties(Properties pProperties)
    {
        // A fresh map is used, so later changes to pProperties don't reach this object and setters
        // here don't alter the caller's map. A null pProperties gives an empty map and no
        // connector.
        properties = new CSortedProperties();
        if (pProperties != null)
        {
            properties.putAll(pProperties);
        }
        // With an empty copied map, isValid returns false because of the connector count, not
        // because the map is null.
        readVariablesFromProperties();
    }

    /**
     * Builds the settings of every connector from the values of the settings screen, one array
     * per setting, one slot per connector (booleans as "1"/"0"). The connectors end at the first
     * slot without a bugTrackingSelection. No file is attached until setPropertiesFilePath.
     */
    public CBugTrackingConfProperties(String[] pBugTrackingSelection,
            String[] pJarPath,
            String[] pClassPath,
            String[] pServer,
            String[] pName,
            String[] pTemplate,
            String[] pAuthentication,
            String[] pUsername,
            String[] pPassword,
            String[] pSynchronous,
            String[] pUrlPattern,
            String[] pUrlNewBug,
            String[] pUrlXmlRpcServer,
            String[] pUrlXmlRpcServerPostfixIssues,
            String[] pUrlXmlRpcServerPostfixProjects,
            String[] pFilterProjects,
            String[] pFilterIssueTypes,
            String[] pFilterStatus,
            String[] pFilterCustomArgument,
            String[] pCustomFields,
            String[] pEncoding,
            String[] pAcceptAnyCertificate,
            String[] pCertificate,
            String[] pColorsStatus,
            String[] pColorsSeverity,
            String[] pColorsPriority,
            String[] pShowPlatformField,
            String[] pShowOsField,
            String[] pShowFixTargetDateField,
            String[] pShowFixTargetVersionField,
            String[] pShowFixPatchesField)
    {
        // The map must exist before putAll runs, because putAll writes into it without a null
        // check.
        properties = new CSortedProperties();
        // Only the selection keys decide the connector count. For example, pBugTrackingSelection =
        // {"a", null, "c"} stores selection.0 and selection.2, so readVariablesFromProperties
        // counts one connector. Every key of slot 2 stays in the map but reaches no array; so do
        // keys beyond the selection array's length.
        putAll("thirdparty.bugtracking.selection", pBugTrackingSelection);
        putAll("thirdparty.bugtracking.database.jar_path", pJarPath);
        putAll("thirdparty.bugtracking.database.class_path", pClassPath);
        putAll("thirdparty.bugtracking.database.server", pServer);
        putAll("thirdparty.bugtracking.database.name", pName);
        putAll("thirdparty.bugtracking.database.connection.template", pTemplate);
        putAll("thirdparty.bugtracking.authentication", pAuthentication);
        putAll("thirdparty.bugtracking.database.connection.username", pUsername);
        putAll("thirdparty.bugtracking.database.connection.password", pPassword);
        putAll("thirdparty.bugtracking.synchronous", pSynchronous);
        putAll("thirdparty.bugtracking.url.pattern", pUrlPattern);
        putAll("thirdparty.bugtracking.url.new_bug", pUrlNewBug);
        putAll("thirdparty.bugtracking.url.xmlrpc_server", pUrlXmlRpcServer);
        putAll("thirdparty.bugtracking.url.xmlrpc_server.postfix.issues", pUrlXmlRpcServerPostfixIssues);
        putAll("thirdparty.bugtracking.url.xmlrpc_server.postfix.projects", pUrlXmlRpcServerPostfixProjects);
        putAll("thirdparty.bugtracking.filter.projects", pFilterProjects);
        putAll("thirdparty.bugtracking.filter.issuetypes", pFilterIssueTypes);
        putAll("thirdparty.bugtracking.filter.status", pFilterStatus);
        putAll("thirdparty.bugtracking.filter.custom_argument", pFilterCustomArgument);
        putAll("thirdparty.bugtracking.custom_fields", pCustomFields);
        putAll("thirdparty.bugtracking.encoding", pEncoding);
        putAll("thirdparty.bugtracking.accept_any_certificate", pAcceptAnyCertificate);
        putAll("thirdparty.bugtracking.certificate", pCertificate);
        putAll("thirdparty.bugtracking.colors.status", pColorsStatus);
        putAll("thirdparty.bugtracking.colors.severity", pColorsSeverity);
        putAll("thirdparty.bugtracking.colors.priority", pColorsPriority);
        putAll("thirdparty.bugtracking.show.platform_field", pShowPlatformField);
        putAll("thirdparty.bugtracking.show.os_field", pShowOsField);
        putAll("thirdparty.bugtracking.show.fix_target_date_field", pShowFixTargetDateField);
        putAll("thirdparty.bugtracking.show.fix_target_version_field", pShowFixTargetVersionField);
        putAll("thirdparty.bugtracking.show.fix_patches_field", pShowFixPatchesField);
        // Values were stored untrimmed above; the arrays receive trimmed copies, so the map and
        // the arrays can differ by surrounding spaces.
        readVariablesFromProperties();
    }

    /**
     * Counts the connectors and reads every setting of each one; a missing key gives "" (or false).
     */
    private void readVariablesFromProperties()
    {
        // Probes selection.0, selection.1 and so on until a key is missing, so the count is the
        // length of the unbroken run starting at 0. For example, a file with selection.0 and
        // selection.2 but no selection.1 yields 1. An empty value still counts, because only null
        // ends the loop.
        int lNbConnectors = 0;
        while ((properties != null) && (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.selection", lNbConnectors)) != null))
        {
            lNbConnectors++;
        }
        // Called only from constructors, where nbConnectors is still 0, so allocate fills every
        // slot with "" or false before the loop below overwrites it.
        allocate(lNbConnectors);
        // readString and readBoolean use properties without a null check; they are reached only
        // when it is non-null, since the count is 0 otherwise.
        for (int i = 0; i < lNbConnectors; i++)
        {
            bugTrackingSelection[i] = readString("thirdparty.bugtracking.selection", i);
            jarPath[i] = readString("thirdparty.bugtracking.database.jar_path", i);
            classPath[i] = readString("thirdparty.bugtracking.database.class_path", i);
            server[i] = readString("thirdparty.bugtracking.database.server", i);
            name[i] = readString("thirdparty.bugtracking.database.name", i);
            template[i] = readString("thirdparty.bugtracking.database.connection.template", i);
            authentication[i] = readString("thirdparty.bugtracking.authentication", i);
            username[i] = readString("thirdparty.bugtracking.database.connection.username", i);
            password[i] = readString("thirdparty.bugtracking.database.connection.password", i);
            synchronous[i] = readBoolean("thirdparty.bugtracking.synchronous", i);
            urlPattern[i] = readString("thirdparty.bugtracking.url.pattern", i);
            urlNewBug[i] = readString("thirdparty.bugtracking.url.new_bug", i);
            urlXmlRpcServer[i] = readString("thirdparty.bugtracking.url.xmlrpc_server", i);
            urlXmlRpcServerPostfixIssues[i] = readString("thirdparty.bugtracking.url.xmlrpc_server.postfix.issues", i);
            urlXmlRpcServerPostfixProjects[i] = readString("thirdparty.bugtracking.url.xmlrpc_server.postfix.projects", i);
            filterProjects[i] = readString("thirdparty.bugtracking.filter.projects", i);
            filterIssueTypes[i] = readString("thirdparty.bugtracking.filter.issuetypes", i);
            filterStatus[i] = readString("thirdparty.bugtracking.filter.status", i);
            filterCustomArgument[i] = readString("thirdparty.bugtracking.filter.custom_argument", i);
            customFields[i] = readString("thirdparty.bugtracking.custom_fields", i);
            encoding[i] = readString("thirdparty.bugtracking.encoding", i);
            acceptAnyCertificate[i] = readBoolean("thirdparty.bugtracking.accept_any_certificate", i);
            certificate[i] = readString("thirdparty.bugtracking.certificate", i);
            colorsStatus[i] = readString("thirdparty.bugtracking.colors.status", i);
            colorsSeverity[i] = readString("thirdparty.bugtracking.colors.severity", i);
            colorsPriority[i] = readString("thirdparty.bugtracking.colors.priority", i);
            showPlatformField[i] = readBoolean("thirdparty.bugtracking.show.platform_field", i);
            showOsField[i] = readBoolean("thirdparty.bugtracking.show.os_field", i);
            showFixTargetDateField[i] = readBoolean("thirdparty.bugtracking.show.fix_target_date_field", i);
            showFixTargetVersionField[i] = readBoolean("thirdparty.bugtracking.show.fix_target_version_field", i);
            showFixPatchesField[i] = readBoolean("thirdparty.bugtracking.show.fix_patches_field", i);
        }
    }

    /**
     * Resizes every array to pNbConnectors slots, keeping the values of the existing ones.
     */
    private void allocate(int pNbConnectors)
    {
        // Arrays.copyOf truncates or pads with null, and the loop after each copy replaces the new
        // null slots, from the old nbConnectors up, with "". For example, growing from 2 to 4
        // keeps slots 0 and 1 and sets slots 2 and 3 to "". Shrinking from 3 to 1 drops slots 1
        // and 2, and the loops don't run.
        bugTrackingSelection = java.util.Arrays.copyOf(bugTrackingSelection, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) bugTrackingSelection[i] = "";
        jarPath = java.util.Arrays.copyOf(jarPath, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) jarPath[i] = "";
        classPath = java.util.Arrays.copyOf(classPath, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) classPath[i] = "";
        server = java.util.Arrays.copyOf(server, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) server[i] = "";
        name = java.util.Arrays.copyOf(name, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) name[i] = "";
        template = java.util.Arrays.copyOf(template, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) template[i] = "";
        authentication = java.util.Arrays.copyOf(authentication, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) authentication[i] = "";
        username = java.util.Arrays.copyOf(username, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) username[i] = "";
        password = java.util.Arrays.copyOf(password, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) password[i] = "";
        // No fill loop follows: copyOf pads a boolean array with false.
        synchronous = java.util.Arrays.copyOf(synchronous, pNbConnectors);
        urlPattern = java.util.Arrays.copyOf(urlPattern, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) urlPattern[i] = "";
        urlNewBug = java.util.Arrays.copyOf(urlNewBug, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) urlNewBug[i] = "";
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
        encoding = java.util.Arrays.copyOf(encoding, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) encoding[i] = "";
        acceptAnyCertificate = java.util.Arrays.copyOf(acceptAnyCertificate, pNbConnectors);
        certificate = java.util.Arrays.copyOf(certificate, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) certificate[i] = "";
        colorsStatus = java.util.Arrays.copyOf(colorsStatus, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) colorsStatus[i] = "";
        colorsSeverity = java.util.Arrays.copyOf(colorsSeverity, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) colorsSeverity[i] = "";
        colorsPriority = java.util.Arrays.copyOf(colorsPriority, pNbConnectors);
        for (int i = nbConnectors; i < pNbConnectors; i++) colorsPriority[i] = "";
        showPlatformField = java.util.Arrays.copyOf(showPlatformField, pNbConnectors);
        showOsField = java.util.Arrays.copyOf(showOsField, pNbConnectors);
        showFixTargetDateField = java.util.Arrays.copyOf(showFixTargetDateField, pNbConnectors);
        showFixTargetVersionField = java.util.Arrays.copyOf(showFixTargetVersionField, pNbConnectors);
        showFixPatchesField = java.util.Arrays.copyOf(showFixPatchesField, pNbConnectors);
        // Updated last because every fill loop above starts at the old count; moving this line
        // earlier would leave the new string slots null. The loops also assume nbConnectors equals
        // each array's length. If the public field is changed directly, say to 0 while the arrays
        // hold 2 connectors, then allocate(3) overwrites slots 0 and 1 with "".
        nbConnectors = pNbConnectors;
    }

    /**
     * Writes every setting of every connector into the properties, so that they hold every key
     * before they are shown or saved.
     */
    public void updatePropertiesFromVariables()
    {
        // Needed when loading failed and no setter has created the map yet.
        if (properties == null)
        {
            properties = new CSortedProperties();
        }
        // Only indices below nbConnectors are written, and no key is removed, so keys at higher
        // indices already in the map stay as they are. A null string slot, possible after a setter
        // was given null, is written through nonNull.
        for (int i = 0; i < nbConnectors; i++)
        {
            // Writes the selection key for every connector. After setServer(x, 3) on 2 connectors,
            // for instance, slots 2 and 3 have no selection key, so a reread would count only 2.
            // This line gives selection.2 and selection.3 a non-null value, and that is enough to
            // count them.
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.selection", i), CConfPropertiesUtils.nonNull(bugTrackingSelection[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.jar_path", i), CConfPropertiesUtils.nonNull(jarPath[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.class_path", i), CConfPropertiesUtils.nonNull(classPath[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.server", i), CConfPropertiesUtils.nonNull(server[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.name", i), CConfPropertiesUtils.nonNull(name[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.connection.template", i), CConfPropertiesUtils.nonNull(template[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.authentication", i), CConfPropertiesUtils.nonNull(authentication[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.connection.username", i), CConfPropertiesUtils.nonNull(username[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.connection.password", i), CConfPropertiesUtils.nonNull(password[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.synchronous", i), CConfPropertiesUtils.booleanToString(synchronous[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.url.pattern", i), CConfPropertiesUtils.nonNull(urlPattern[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.url.new_bug", i), CConfPropertiesUtils.nonNull(urlNewBug[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.url.xmlrpc_server", i), CConfPropertiesUtils.nonNull(urlXmlRpcServer[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.url.xmlrpc_server.postfix.issues", i), CConfPropertiesUtils.nonNull(urlXmlRpcServerPostfixIssues[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.url.xmlrpc_server.postfix.projects", i), CConfPropertiesUtils.nonNull(urlXmlRpcServerPostfixProjects[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.projects", i), CConfPropertiesUtils.nonNull(filterProjects[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.issuetypes", i), CConfPropertiesUtils.nonNull(filterIssueTypes[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.status", i), CConfPropertiesUtils.nonNull(filterStatus[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.custom_argument", i), CConfPropertiesUtils.nonNull(filterCustomArgument[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.custom_fields", i), CConfPropertiesUtils.nonNull(customFields[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.encoding", i), CConfPropertiesUtils.nonNull(encoding[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.accept_any_certificate", i), CConfPropertiesUtils.booleanToString(acceptAnyCertificate[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.certificate", i), CConfPropertiesUtils.nonNull(certificate[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.colors.status", i), CConfPropertiesUtils.nonNull(colorsStatus[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.colors.severity", i), CConfPropertiesUtils.nonNull(colorsSeverity[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.colors.priority", i), CConfPropertiesUtils.nonNull(colorsPriority[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.show.platform_field", i), CConfPropertiesUtils.booleanToString(showPlatformField[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.show.os_field", i), CConfPropertiesUtils.booleanToString(showOsField[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.show.fix_target_date_field", i), CConfPropertiesUtils.booleanToString(showFixTargetDateField[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.show.fix_target_version_field", i), CConfPropertiesUtils.booleanToString(showFixTargetVersionField[i]));
            properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.show.fix_patches_field", i), CConfPropertiesUtils.booleanToString(showFixPatchesField[i]));
        }
    }

    /**
     * @return the properties, or null when the file couldn't be loaded.
     */
    public CSortedProperties getProperties()
    {
        // Returns the live map, not a copy. Changes made through it reach the arrays only when a
        // new object is built from it.
        return properties;
    }

    /**
     * Only sets the target of saveProperties; nothing is loaded or written here.
     */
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
        // Taken with the Properties and array constructors until setPropertiesFilePath is called,
        // and with a URL that gave no file path.
        if (propertiesFilePath == null)
        {
            CTraceUtils.trace((short) 1, (short) 3, true, "[conf props    ]  ", "no file to save the bugtracking.conf properties to!");
            return;
        }
        // Saves the map as it stands, so values changed only in the public arrays are saved only
        // if updatePropertiesFromVariables ran first. A null map, left by a failed load with no
        // later write, is passed on as is.
        CConfPropertiesUtils.saveProperties(properties, propertiesFilePath, "bugtracking.conf configuration");
    }

    /**
     * @return true when the file was loaded and describes at least one connector.
     */
    public boolean isValid()
    {
        // Both checks matter: a map that loaded but has no selection.0 key gives nbConnectors 0.
        return (properties != null) && (nbConnectors > 0);
    }

    /**
     * Like every indexed getter below, this reads the array directly. An index at or beyond
     * nbConnectors throws ArrayIndexOutOfBoundsException instead of growing the arrays as the
     * setters do.
     */
    public boolean doesShowFixPatchesField(int pIndex)
    {
        return showFixPatchesField[pIndex];
    }

    /**
     * Returns the slot as stored: trimmed when it came from the map, but exactly what setPassword
     * received, null included.
     */
    public String getPassword(int pIndex)
    {
        return password[pIndex];
    }

    public boolean isSynchronous(int pIndex)
    {
        return synchronous[pIndex];
    }

    public String getCertificate(int pIndex)
    {
        return certificate[pIndex];
    }

    public boolean doesShowFixTargetDateField(int pIndex)
    {
        return showFixTargetDateField[pIndex];
    }

    public boolean doesShowFixTargetVersionField(int pIndex)
    {
        return showFixTargetVersionField[pIndex];
    }

    public boolean doesShowPlatformField(int pIndex)
    {
        return showPlatformField[pIndex];
    }

    public boolean isAcceptAnyCertificate(int pIndex)
    {
        return acceptAnyCertificate[pIndex];
    }

    public boolean doesShowOsField(int pIndex)
    {
        return showOsField[pIndex];
    }

    /**
     * @return the colours of connector pIndex, by name, from its "colorsStatus" setting: entries
     *         "name=#RRGGBB" separated by ";" (entries that don't parse are skipped).
     */
    public Hashtable<String, Color> getStatusColorHashtable(int pIndex)
    {
        // parseColors builds a new table on each call, so a caller may change the result without
        // touching the stored setting.
        return parseColors(colorsStatus[pIndex]);
    }

    /**
     * @return the colours of connector pIndex, by name, from its "colorsSeverity" setting: entries
     *         "name=#RRGGBB" separated by ";" (entries that don't parse are skipped).
     */
    public Hashtable<String, Color> getSeverityColorHashtable(int pIndex)
    {
        return parseColors(colorsSeverity[pIndex]);
    }

    /**
     * @return the colours of connector pIndex, by name, from its "colorsPriority" setting: entries
     *         "name=#RRGGBB" separated by ";" (entries that don't parse are skipped).
     */
    public Hashtable<String, Color> getPriorityColorHashtable(int pIndex)
    {
        return parseColors(colorsPriority[pIndex]);
    }

    /**
     * Like every setter below, an index past the end first grows every array to pIndex + 1. For
     * example, setColorsStatus(v, 4) on 2 connectors makes 5 connectors, with slots 2 to 4 at ""
     * or false. Only this setting's key is written, so the other new slots exist in the arrays
     * alone until updatePropertiesFromVariables writes them.
     */
    public void setColorsStatus(String pValue, int pIndex)
    {
        // A negative index skips the growth and throws ArrayIndexOutOfBoundsException at the array
        // store below.
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        // The array keeps pValue exactly, null and surrounding spaces included, while the map gets
        // nonNull(pValue). The two forms match again only after a reload, which trims.
        colorsStatus[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.colors.status", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setFilterStatus(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        filterStatus[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.status", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setUrlXmlRpcServerPostfixProjects(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        urlXmlRpcServerPostfixProjects[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.url.xmlrpc_server.postfix.projects", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setFilterIssueTypes(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        filterIssueTypes[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.issuetypes", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setShowFixPatchesField(boolean pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        showFixPatchesField[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.show.fix_patches_field", pIndex), CConfPropertiesUtils.booleanToString(pValue));
    }

    /**
     * Boolean setters store booleanToString(pValue), the same form updatePropertiesFromVariables
     * writes, so both paths leave identical text in the map.
     */
    public void setSynchronous(boolean pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        synchronous[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.synchronous", pIndex), CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCertificate(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        certificate[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.certificate", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setShowPlatformField(boolean pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        showPlatformField[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.show.platform_field", pIndex), CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setTemplate(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        template[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.connection.template", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setPassword(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        password[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.connection.password", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setShowFixTargetDateField(boolean pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        showFixTargetDateField[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.show.fix_target_date_field", pIndex), CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setUrlXmlRpcServerPostfixIssues(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        urlXmlRpcServerPostfixIssues[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.url.xmlrpc_server.postfix.issues", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setAcceptAnyCertificate(boolean pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        acceptAnyCertificate[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.accept_any_certificate", pIndex), CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setColorsPriority(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        colorsPriority[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.colors.priority", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setClassPath(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        classPath[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.class_path", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setEncoding(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        encoding[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.encoding", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setName(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        name[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.name", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setShowOsField(boolean pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        showOsField[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.show.os_field", pIndex), CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setUsername(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        username[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.connection.username", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setCustomFields(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        customFields[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.custom_fields", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setShowFixTargetVersionField(boolean pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        showFixTargetVersionField[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.show.fix_target_version_field", pIndex), CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setUrlXmlRpcServer(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        urlXmlRpcServer[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.url.xmlrpc_server", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setAuthentication(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        authentication[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.authentication", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    /**
     * This is the key readVariablesFromProperties counts, so setting it at the next index is what
     * lets a reload see the new connector. A null pValue still writes the key, through nonNull.
     */
    public void setBugTrackingSelection(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        bugTrackingSelection[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.selection", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setFilterCustomArgument(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        filterCustomArgument[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.custom_argument", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setUrlPattern(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        urlPattern[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.url.pattern", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setJarPath(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        jarPath[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.jar_path", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setFilterProjects(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        filterProjects[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.filter.projects", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setUrlNewBug(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        urlNewBug[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.url.new_bug", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    public void setColorsSeverity(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        colorsSeverity[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.colors.severity", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    /**
     * Every setter uses the same grow-then-write steps. Adding a setting needs its array and fill
     * loop in allocate, its key in readVariablesFromProperties, in updatePropertiesFromVariables
     * and in the array constructor, and a setter of this shape.
     */
    public void setServer(String pValue, int pIndex)
    {
        if (pIndex >= nbConnectors)
        {
            allocate(pIndex + 1);
        }
        server[pIndex] = pValue;
        put(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.bugtracking.database.server", pIndex), CConfPropertiesUtils.nonNull(pValue));
    }

    /**
     * Creates the map on demand, so setters work on an object whose file failed to load. The path
     * kept by the file constructor then lets saveProperties write the result.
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
        // A null array leaves the setting absent for every connector, so reading it gives "" or
        // false.
        if (pValues == null)
        {
            return;
        }
        for (int i = 0; i < pValues.length; i++)
        {
            if (pValues[i] != null)
            {
                // The key index is the array position, so slot i of every argument array describes
                // the same connector i.
                properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(pKey, i), pValues[i]);
            }
        }
    }

    /**
     * Gives "" for a missing key and trims everything else, so "  abc " becomes "abc" and no
     * string slot read from the map is ever null.
     */
    private String readString(String pKey, int pIndex)
    {
        String lValue = properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(pKey, pIndex));
        return (lValue == null) ? "" : lValue.trim();
    }

    /**
     * A missing key passes null straight to stringToBoolean, which alone decides the result for
     * null and for text other than the written form.
     */
    private boolean readBoolean(String pKey, int pIndex)
    {
        return CConfPropertiesUtils.stringToBoolean(properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(pKey, pIndex)));
    }

    private static Hashtable<String, Color> parseColors(String pColors)
    {
        // A new table is returned every time. It is empty for null or empty input, because ""
        // splits into one entry that has no '='.
        Hashtable<String, Color> lColors = new Hashtable<String, Color>();
        if (pColors == null)
        {
            return lColors;
        }
        // split drops trailing empty strings, so a final ";" adds nothing, and empty entries in
        // the middle fail the check below. For example, "open=#FF0000;closed = #00FF00;bad" maps
        // open to (255,0,0) and closed to (0,255,0), and bad is skipped.
        String[] lEntries = pColors.split(";");
        for (int i = 0; i < lEntries.length; i++)
        {
            // lastIndexOf lets a name contain '=': "a=b=#000000" maps the name "a=b". A result of
            // -1 (no '=') or 0 (empty name) skips the entry without a trace.
            int lIndex = lEntries[i].lastIndexOf('=');
            if (lIndex <= 0)
            {
                continue;
            }
            try
            {
                // Color.decode reads the value as an integer, so "#RRGGBB", "0xRRGGBB" and plain
                // decimal all parse. A repeated name keeps its last colour, since Hashtable.put
                // replaces the earlier one.
                lColors.put(lEntries[i].substring(0, lIndex).trim(), Color.decode(lEntries[i].substring(lIndex + 1).trim()));
            }
            catch (NumberFormatException e)
            {
                // Reached for any value Color.decode rejects, including an empty one as in
                // "open="; that entry is traced and skipped, and parsing goes on with the next
                // one.
                CTraceUtils.trace((short) 2, (short) 3, true, "[conf props    ]  ", "invalid colour: " + lEntries[i]);
            }
        }
        return lColors;
    }

}
