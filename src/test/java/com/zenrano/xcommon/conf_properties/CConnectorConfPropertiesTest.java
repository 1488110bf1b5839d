/*
 * Round-trips the connector settings for requirements and bug tracking. These store each setting
 * once per connector under an indexed property name. The requirement test builds an instance from
 * per-setting arrays, saves and reloads it, then changes connector 0 and saves again. The
 * bug-tracking test starts from an empty file, which has no connectors and is invalid until
 * connector 0 is filled.
 */
package com.zenrano.xcommon.conf_properties;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CConnectorConfPropertiesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Turns varargs into an array literal, so each setting's per-connector values fit on one line.
     */
    private static String[] values(String... pValues)
    {
        return pValues;
    }

    /**
     * ApiHandlers.updateServerSettings: one array per setting, one slot per connector, a trailing
     * null slot left by a gap in the form; then the settings dialog changes connector 0.
     */
    @Test
    public void requirementConnectorsRoundTrip() throws Exception
    {
        // Nineteen settings, each with three connector slots. The null third slot stands for the
        // gap the form leaves.
        String[][] lArgs = new String[19][];
        for (int i = 0; i < lArgs.length; i++)
        {
            lArgs[i] = values("", "", null);
        }
        // Only the first two slots carry values, and the reload finds two connectors, so the
        // trailing null slot does not count as a connector.
        lArgs[0] = values("Integrated", "JIRA (REST)", null);
        lArgs[2] = values("", "jira-user", null);
        lArgs[4] = values("0", "1", null);
        // Connector 1's colour list has two name=#hex pairs and one piece with no "=". The reload
        // keeps only the two pairs, and the lowercase hex for Closed gives green 255.
        lArgs[17] = values("", "Open=#FF0000;Closed=#00ff00;broken", null);
        // The arguments are passed one by one in the order the constructor declares them.
        CRequirementConfProperties lConf = new CRequirementConfProperties(lArgs[0], lArgs[1], lArgs[2], lArgs[3], lArgs[4], lArgs[5],
                lArgs[6], lArgs[7], lArgs[8], lArgs[9], lArgs[10], lArgs[11], lArgs[12], lArgs[13], lArgs[14], lArgs[15], lArgs[16],
                lArgs[17], lArgs[18]);
        File lFile = new File(folder.getRoot(), "requirement.conf");
        lConf.setPropertiesFilePath(lFile.getPath());
        lConf.saveProperties();

        CRequirementConfProperties lReloaded = new CRequirementConfProperties(lFile.getPath());
        assertTrue(lReloaded.isValid());
        assertEquals(2, lReloaded.nbConnectors);
        assertEquals("JIRA (REST)", lReloaded.requirementSelection[1]);
        assertEquals("jira-user", lReloaded.username[1]);
        assertTrue(lReloaded.isSynchronous(1));
        assertFalse(lReloaded.isSynchronous(0));
        Hashtable<String, Color> lColors = lReloaded.getStatusColorHashtable(1);
        assertEquals(2, lColors.size());
        assertEquals(new Color(0, 255, 0), lColors.get("Closed"));

        // Setters take the value and then the connector index, and only change connector 0 here.
        lReloaded.setFilterProjects("PRJ", 0);
        lReloaded.setAcceptAnyCertificate(true, 0);
        lReloaded.saveProperties();
        // Reloading through a URL gives the same values as reloading through a path.
        CRequirementConfProperties lAgain = new CRequirementConfProperties(lFile.toURI().toURL());
        assertEquals("PRJ", lAgain.filterProjects[0]);
        assertTrue(lAgain.isAcceptAnyCertificate(0));
        // getIndexedPropertyName builds the stored key for connector 0, and the boolean is written
        // as "1".
        assertEquals("1", lAgain.getProperties().getProperty(CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.accept_any_certificate", 0)));
    }

    @Test
    public void bugTrackingWithoutConnectorIsInvalid() throws Exception
    {
        // The file exists but is empty, so loading gives non-null properties with no connectors.
        File lFile = folder.newFile("bugtracking.conf");
        CBugTrackingConfProperties lConf = new CBugTrackingConfProperties(lFile.getPath());
        assertNotNull(lConf.getProperties());
        assertEquals(0, lConf.nbConnectors);
        assertFalse(lConf.isValid());

        // the settings dialog fills connector 0 of an empty file
        lConf.setBugTrackingSelection("Mantis", 0);
        lConf.setShowOsField(true, 0);
        lConf.saveProperties();
        CBugTrackingConfProperties lReloaded = new CBugTrackingConfProperties(lFile.getPath());
        assertTrue(lReloaded.isValid());
        assertEquals("Mantis", lReloaded.bugTrackingSelection[0]);
        assertTrue(lReloaded.doesShowOsField(0));
        // The platform field was never set, so it reads as false.
        assertFalse(lReloaded.doesShowPlatformField(0));
    }
}
