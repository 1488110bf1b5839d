package acme;

import com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * Puts the configurations the settings dialog has just saved and rebuilt (applicationConf,
 * requirementConf, bugTrackingConf) in place as the ones the program works with (the
 * *ConfigBackup references everything else reads), so the checks that follow use the new values.
 */
public class SettingsReloader
{
    public static void reload()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "reloading the configurations...");

        // The backups take the new objects by reference, not as copies. They must be set before
        // serverProperties, which reads applicationConfigBackup.
        AppSettings.applicationConfigBackup = AppSettings.applicationConf;
        AppSettings.requirementConfigBackup = AppSettings.requirementConf;
        AppSettings.bugTrackingConfigBackup = AppSettings.bugTrackingConf;

        // the user preferences default from the global settings in use
        CUserPreferencesConfProperties.serverProperties = AppSettings.applicationConfigBackup;
    }
}
