/*
 * Checks that user preferences are parsed from stored text, fall back to global settings for keys
 * the text lacks, and can be pushed onto those settings. It also checks that saving goes through a
 * static store callback. Both the global settings and the store are static hooks on
 * CUserPreferencesConfProperties, so each test sets them and the After method clears them.
 */
package com.zenrano.xcommon.conf_properties;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class CUserPreferencesConfPropertiesTest
{
    /**
     * Clears both static hooks, so a test that sets them cannot affect the next test.
     */
    @After
    public void resetHooks()
    {
        CUserPreferencesConfProperties.serverProperties = null;
        CUserPreferencesConfProperties.store = null;
    }

    /**
     * Login (LoginScreen): the user's preferences default from the global settings and are applied
     * to them; exit (PanelNavigator.saveUserPreferences): the layout is stored back and read again.
     */
    @Test
    public void preferencesDefaultFromApplyToAndStoreRoundTrip()
    {
        java.util.Properties lServer = new java.util.Properties();
        lServer.setProperty("font.size", "2");
        lServer.setProperty("zoom", "100");
        // The global settings come from in-memory Properties, not from a file.
        CApplicationConfProperties lGlobal = new CApplicationConfProperties(lServer);
        CUserPreferencesConfProperties.serverProperties = lGlobal;
        Map<String, String> lStored = new HashMap<String, String>();
        // The store callback records each saved text under the user id it is saved for.
        CUserPreferencesConfProperties.store = lStored::put;

        // The user text sets zoom and two keys for connector 1, but no font size.
        CUserPreferencesConfProperties lPreferences = new CUserPreferencesConfProperties("7", "zoom=150\n"
                + CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.user_based_settings.enabled", 1) + "=1\n"
                + CConfPropertiesUtils.getIndexedPropertyName("thirdparty.requirement.filter.projects", 1) + "=ABC\n");
        assertEquals(150, lPreferences.zoom);
        // The font size comes from the global settings, because the user text does not set it.
        assertEquals(2, lPreferences.fontSize);
        assertTrue(lPreferences.thirdPartyRequirementUserBasedSettingsEnabled[1]);
        assertFalse(lPreferences.thirdPartyRequirementUserBasedSettingsEnabled[0]);
        assertEquals("ABC", lPreferences.thirdPartyRequirementFilterProjects[1]);

        // Copies the user's values onto the global settings, so zoom becomes 150 while font size
        // stays 2.
        lPreferences.updateServerProperties();
        assertEquals(150, lGlobal.getZoom());
        assertEquals(2, lGlobal.getFontSize());

        lPreferences.setLastDividerLocationSut(321);
        lPreferences.setDefaultForcedLauncherLauncherName("simple_manual");
        lPreferences.saveProperties();
        // Reads back the text saved for user "7" through the store callback.
        CUserPreferencesConfProperties lReloaded = new CUserPreferencesConfProperties("7", lStored.get("7"));
        assertEquals(150, lReloaded.zoom);
        assertEquals("ABC", lReloaded.thirdPartyRequirementFilterProjects[1]);
        assertEquals("321", lReloaded.getProperties().getProperty("last.divider.location.sut"));
        assertEquals("simple_manual", lReloaded.getProperties().getProperty("default.forced.launcher.launcher.name"));
    }

    @Test
    public void withoutGlobalSettingsDefaultsApply()
    {
        // Parses an empty text with no global settings and no store hook.
        CUserPreferencesConfProperties lPreferences = new CUserPreferencesConfProperties("3", "");
        assertEquals("Ask", lPreferences.downloadAlreadyExistingFilesDefaultMode);
        // The per-connector user arrays reach index 63, and an unset name defaults to "".
        assertEquals("", lPreferences.thirdPartyBugTrackingUsername[63]);
        // no hooks: nothing happens, nothing is thrown
        lPreferences.updateServerProperties();
        lPreferences.saveProperties();
    }
}
