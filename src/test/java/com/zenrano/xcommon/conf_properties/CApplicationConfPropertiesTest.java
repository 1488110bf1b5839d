/*
 * Round-trips the main application settings through CApplicationConfProperties. It loads from a
 * file path or a URL, changes values through setters, saves and reloads. It also builds an
 * instance from screen values found by reflection, and covers a missing file and a non-numeric
 * value. Every file lives in a JUnit temporary folder, and each save writes back to the path the
 * object holds.
 */
package com.zenrano.xcommon.conf_properties;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CApplicationConfPropertiesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text to a new file in the temporary folder and returns that file.
     */
    private File write(String pName, String pContent) throws Exception
    {
        File lFile = folder.newFile(pName);
        try (FileWriter lWriter = new FileWriter(lFile))
        {
            lWriter.write(pContent);
        }
        return lFile;
    }

    /**
     * The fat client's settings dialog: load xstudio.conf, change values through the setters, save,
     * reload (as SettingsDialog does).
     */
    @Test
    public void settingsDialogLoadSetSaveReload() throws Exception
    {
        // The connection template holds the placeholders database_server and database_name. Max
        // connections is absent, to test its default.
        File lFile = write("xstudio.conf", "database.type=MariaDB\n"
                + "database.server=localhost\n"
                + "database.name=xstudio\n"
                + "database.connection.template=jdbc:mariadb://database_server/database_name\n"
                + "ldap.enabled=1\n"
                + "smtp.port=2525\n"
                + "other.key=kept\n");
        CApplicationConfProperties lConf = new CApplicationConfProperties(lFile.getPath());
        assertTrue(lConf.isValid());
        assertFalse(lConf.isVirgin());
        assertEquals("MariaDB", lConf.getDatabaseType());
        assertEquals("localhost", lConf.server);
        assertTrue(lConf.isLdapEnabled());
        assertEquals("2525", lConf.getSmtpPort());
        // The key is not in the file, so the default of 64 applies.
        assertEquals(64, lConf.getMaxNumberConnections());
        // The placeholders are replaced by the server and database name from the file.
        assertEquals("jdbc:mariadb://localhost/xstudio", lConf.getConnectionString());

        lConf.setSmtpHost("mail.local");
        lConf.setMaxNumberConnections(12);
        lConf.setLdapEnabled(false);
        lConf.setResultsStepsOnRootNodeEnabled(true);
        // Saves over the same file, because no new path was set.
        lConf.saveProperties();

        CApplicationConfProperties lReloaded = new CApplicationConfProperties(lFile.toURI().toURL());
        assertEquals("mail.local", lReloaded.getSmtpHost());
        assertEquals(12, lReloaded.getMaxNumberConnections());
        assertFalse(lReloaded.isLdapEnabled());
        assertTrue(lReloaded.resultsStepsOnRootNodesEnabled);
        // A key the class does not model survives the save.
        assertEquals("kept", lReloaded.getProperties().getProperty("other.key"));
        // A boolean is written back as "0" or "1".
        assertEquals("0", lReloaded.getProperties().getProperty("ldap.enabled"));

        // the clone the dialog keeps as the live settings
        CApplicationConfProperties lCopy = new CApplicationConfProperties(lReloaded.getProperties().clone());
        assertEquals("mail.local", lCopy.getSmtpHost());
    }

    /**
     * The export of SettingsDialog / ApiHandlers.updateServerSettings: every value of the screen as
     * text through the constructor and addServerPreferences, then saved to a new file.
     */
    @Test
    public void exportFromScreenValuesRoundTrips() throws Exception
    {
        // The constructor taking one String per screen field is found by its parameter count. Any
        // constructor with more than 100 parameters qualifies, so this relies on there being only
        // one such.
        Constructor<?> lConstructor = null;
        for (Constructor<?> lCandidate : CApplicationConfProperties.class.getConstructors())
        {
            if (lCandidate.getParameterCount() > 100)
            {
                lConstructor = lCandidate;
            }
        }
        String[] lValues = new String[lConstructor.getParameterCount()];
        // Every field starts as "1", which sets every boolean to true and every numeric field to
        // 1. The next lines replace three positions with recognizable values.
        Arrays.fill(lValues, "1");
        lValues[0] = "Oracle";          // database type
        lValues[3] = "dbhost";          // server
        lValues[23] = "smtp.example";   // SMTP host
        CApplicationConfProperties lConf = (CApplicationConfProperties) lConstructor.newInstance((Object[]) lValues);

        // addServerPreferences is found by name, then called with one String per parameter.
        Method lAdd = null;
        for (Method lMethod : CApplicationConfProperties.class.getMethods())
        {
            if (lMethod.getName().equals("addServerPreferences"))
            {
                lAdd = lMethod;
            }
        }
        String[] lPreferences = new String[lAdd.getParameterCount()];
        // "0" everywhere turns these preference flags off, which the isIdInTreesEnabled check
        // below confirms.
        Arrays.fill(lPreferences, "0");
        lPreferences[0] = "25";         // max number of selected nodes auto-expanded
        lAdd.invoke(lConf, (Object[]) lPreferences);

        File lFile = new File(folder.getRoot(), "export.conf");
        // Points the save at a new file in the temporary folder instead of any earlier path.
        lConf.setPropertiesFilePath(lFile.getPath());
        lConf.saveProperties();

        CApplicationConfProperties lReloaded = new CApplicationConfProperties(lFile.getPath());
        assertTrue(lReloaded.isValid());
        assertEquals("Oracle", lReloaded.getDatabaseType());
        assertEquals("dbhost", lReloaded.getServer());
        assertEquals("smtp.example", lReloaded.getSmtpHost());
        // The "1" filled into every constructor slot is read back as true for SSH tunnelling and
        // as 1 for max connections.
        assertTrue(lReloaded.isSshTunnelingEnabled());
        assertEquals(1, lReloaded.getMaxNumberConnections());
        assertEquals(25, lReloaded.getMaxNumberSelectedNodesAutoExpanded());
        assertFalse(lReloaded.isIdInTreesEnabled());
        // keys the screens don't set are written with their defaults
        assertEquals("Ask", lReloaded.getDownloadAlreadyExistingFilesDefaultMode());
    }

    @Test
    public void missingFileAndBadNumbers() throws Exception
    {
        // A missing file leaves the properties null and the object invalid.
        CApplicationConfProperties lMissing = new CApplicationConfProperties(new File(folder.getRoot(), "none.conf").getPath());
        assertNull(lMissing.getProperties());
        assertFalse(lMissing.isValid());

        // A value that is not a number makes the object invalid. The getter falls back to its
        // default of 64, and the object still counts as virgin.
        CApplicationConfProperties lBad = new CApplicationConfProperties(write("bad.conf", "database.max_number_connections=many\n").getPath());
        assertFalse(lBad.isValid());
        assertEquals(64, lBad.getMaxNumberConnections());
        assertTrue(lBad.isVirgin());
    }
}
