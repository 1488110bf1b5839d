/*
 * Runs desktop client startup from the command line up to the main window, keeping all shared
 * state in static fields here and in AppSettings. main parses name/value arguments and loads the
 * application, requirement, bug-tracking and plugin configurations, from the codebase URL in JNLP
 * mode (isTrialMode) and from local files otherwise. It then shows the splash screen and calls
 * initLookAndFeel, which scales fonts and starts the chain checkApplicationSettings,
 * checkRequirementSettings, checkBugTrackingSettings. Each link either opens or keeps a
 * SettingsDialog and stops, or tears down old windows and moves on, ending in showLoginScreen.
 * setUpApplication validates licenses through checkLicenses and builds the frame and content
 * panel, and showMainWindow must come after it because it lays out, places and shows that frame,
 * loads lookup tables and starts the background threads.
 */
package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.AutoCompleteLoader;
import acme.AutoLogoutThread;
import acme.DatabaseSetup;
import acme.DialogOwner;
import acme.FreeConnectionsThread;
import acme.ImportTask;
import acme.KeepAliveThread;
import acme.KeepAliveScheduler;
import acme.KeepAliveThread3;
import acme.LauncherCheckThread;
import acme.License;
import acme.LicenseInfo;
import acme.MessageListPanel;
import acme.NavigationHistory;
import acme.NumericValues;
import acme.PanelNavigator;
import acme.ProtocolThread;
import acme.RefreshThreadPool;
import acme.ServiceLocator;
import acme.SettingsDialog;
import acme.SizeConstants;
import acme.StartupUtils;
import acme.XStudioRestApi;
import acme.ErrorHandler2;

import com.zenrano.xcommon.CGlobals;
import com.zenrano.xcommon.CMailFactory;
import com.zenrano.xcommon.CNetworkInfo;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CPluginConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xcommon.utils.network.CCometRestBackend;
import com.zenrano.xcommon.utils.network.CCometRestConnectionManager;
import com.zenrano.xcommon.utils.network.CLocalFileFactory;
import com.zenrano.xcommon.utils.network.CSmbFactory;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Holds only static methods and fields, so there is one startup sequence and one set of live
 * dialogs per JVM. The unqualified constants used below, such as the COLOR_ values, can only come
 * from the implemented interfaces, since nothing else is imported statically.
 */
public class CStudioMain
        implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread {

    /**
     * Created and shown in main and disposed and cleared by checkApplicationSettings before any
     * status is examined. showMainWindow passes its current value to MainFrame.buildGui, which is
     * null once checkApplicationSettings has run unless the setter or field is assigned again.
     */
    public static SplashScreen splashScreen;
    /**
     * Non-null while a settings dialog is open. Each check method builds one only when none exists
     * and disposes and clears it on its success path, so repeated aborts reuse the same dialog
     * instead of stacking new ones.
     */
    public static SettingsDialog settingsScreen;
    /**
     * Set from outside through setPreferencesScreen; checkUserPreferencesSettings disposes and
     * clears it before building a new login screen.
     */
    public static DialogOwner preferencesScreen;
    /**
     * Replaced with a new instance by every showLoginScreen call and disposed by setUpApplication
     * once the license check has run.
     */
    public static LoginScreen loginScreen;

    /**
     * Created by setUpApplication, shown by showMainWindow, and disposed and cleared by the
     * success paths of the check methods and by checkUserPreferencesSettings, so a rerun of the
     * chain starts from a new frame rather than reusing the old one.
     */
    private static JFrame mainFrame;
    /**
     * The frame's glass pane, given a wait cursor and a mouse listener in setUpApplication and
     * handed out by getGlassPane.
     */
    private static Component glassPane;
    /**
     * Wraps the frame's content pane; created in setUpApplication, filled by buildGui in
     * showMainWindow and also published as AppSettings.contentPanel.
     */
    private static MainFrame contentPanel;

    private static long lastRefreshTime = 0;

    /**
     * Installs UI defaults, measures screens and DPI, caps and records default font sizes, scales
     * fonts, preloads icons and then starts the settings chain. The UIManager puts come first so
     * that components created later, including the settings and login dialogs, use these colors
     * and borders. Any exception among the puts is swallowed, so the keys after the failing one
     * simply keep the look-and-feel values.
     */
    private static void initLookAndFeel() {

        try {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "setting skin...");

            // Preferred Panel background.
            UIManager.put("Panel.background", COLOR_PANEL_BACKGROUND);

            // Preferred ToolBar background.
            UIManager.put("ToolBar.background", COLOR_PANEL_BACKGROUND);

            // Preferred ToolTip background.
            UIManager.put("ToolTip.background", COLOR_VERY_LIGHT_BLUE);

            // Preferred ToolTip foreground.
            UIManager.put("ToolTip.foreground", COLOR_VERY_DARK_BLUE);

            // Preferred ToolTip font.
            UIManager.put("ToolTip.font", new FontUIResource(AppSettings.normalPlainFont));

            // Preferred ToolTip border
            UIManager.put("ToolTip.border",
                    BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(COLOR_MEDIUM_BLUE),
                            BorderFactory.createEmptyBorder(3, 3, 3, 3)));

            // Preferred Button background.
            UIManager.put("Button.background", COLOR_PANEL_BACKGROUND);

            // Preferred Label background.
            UIManager.put("Label.background", COLOR_PANEL_BACKGROUND);

            // Preferred Menu background.
            UIManager.put("Menu.background", COLOR_PANEL_BACKGROUND);

            // Preferred OptionPane background.
            UIManager.put("OptionPane.background", COLOR_PANEL_BACKGROUND);

            // Preferred SplitPane background.
            UIManager.put("SplitPane.background", COLOR_PANEL_BACKGROUND);

            // Preferred SplitPane foreground.
            UIManager.put("SplitPane.foreground", COLOR_DARK_RED);

            // Preferred SplitPane border.
            UIManager.put("SplitPane.border", BorderFactory.createEmptyBorder());

            // Empty borders on both the split pane and its divider drop the look-and-feel outline
            // around split panes.
            UIManager.put("SplitPaneDivider.border", BorderFactory.createEmptyBorder());

            // Selected table rows use COLOR_SELECTION with black text whatever look and feel main
            // installed.
            UIManager.put("Table.selectionBackground", COLOR_SELECTION);

            UIManager.put("Table.selectionForeground", COLOR_BLACK);

            // Panel, table header and titled-border text share the very dark blue already used for
            // tooltip text above.
            UIManager.put("Panel.foreground", COLOR_VERY_DARK_BLUE);

            UIManager.put("TableHeader.foreground", COLOR_VERY_DARK_BLUE);

            UIManager.put("TitledBorder.titleColor", COLOR_VERY_DARK_BLUE);

            // The progress bar's two selection colors are the text colors over the unfilled and
            // the filled part; making both the same grey keeps the percentage text one color as
            // the bar fills.
            UIManager.put("ProgressBar.selectionBackground", COLOR_VERY_VERY_DARK_GREY);

            UIManager.put("ProgressBar.selectionForeground", COLOR_VERY_VERY_DARK_GREY);

            // cycleTime is in milliseconds, so an indeterminate progress bar completes one
            // animation cycle every eight seconds.
            UIManager.put("ProgressBar.cycleTime", 8000);

            // setup the delegation of the class loader.
            UIManager.getLookAndFeelDefaults().put("ClassLoader", CStudioMain.class.getClassLoader());

        } catch (Exception e) {

        }

        // determine the smallest screen dimensions
        int minScreenWidth = Integer.MAX_VALUE;
        // Both minima start at Integer.MAX_VALUE so the first screen always replaces them; with an
        // empty device array they stay at MAX_VALUE.
        int minScreenHeight = Integer.MAX_VALUE;
        GraphicsDevice[] myGd =
                GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

        // Width and height are minimised separately, so the two results can come from different
        // screens: a 1920x1080 and a 1280x1024 screen give 1280 wide and 1024 high.
        for (int i = 0; i < myGd.length; i++) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "screen" + i + ": " + myGd[i].getDisplayMode().getWidth() + "x"
                            + myGd[i].getDisplayMode().getHeight());

            if (myGd[i].getDisplayMode().getWidth() < minScreenWidth) {

                minScreenWidth = myGd[i].getDisplayMode().getWidth();
            }

            if (myGd[i].getDisplayMode().getHeight() < minScreenHeight) {

                minScreenHeight = myGd[i].getDisplayMode().getHeight();
            }
        }

        // The smallest screen width and height in pixels are stored in AppSettings.minTimestamp
        // and AppSettings.maxTimestamp respectively.
        AppSettings.minTimestamp = minScreenWidth;
        AppSettings.maxTimestamp = minScreenHeight;

        // The toolkit's dots-per-inch value drives every scale factor computed below.
        AppSettings.screenDpi = Toolkit.getDefaultToolkit().getScreenResolution();

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "dpi: " + AppSettings.screenDpi);

        // Scale is the DPI divided by 88 as a float: 96 dpi gives about 1.09 and 144 dpi about
        // 1.64. The same value is copied to scaleY, so horizontal and vertical scaling never
        // differ.
        AppSettings.scaleX = AppSettings.screenDpi / 88.0F;

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "scaling: " + AppSettings.scaleX);

        AppSettings.scaleY = AppSettings.scaleX;

        // gather font size information for further correction
        int minDefaultFontSize = Integer.MAX_VALUE;
        // Bounds start at opposite extremes so the first font sets both. If no default is a
        // FontUIResource, min stays MAX_VALUE and max MIN_VALUE, the ratio below is negative, no
        // capping happens and optionsMap gets no entries.
        int maxDefaultFontSize = Integer.MIN_VALUE;

        // Only FontUIResource values are counted; a font default stored as a plain Font, or any
        // other value, is skipped in both passes.
        for (Map.Entry<Object, Object> entry : UIManager.getDefaults().entrySet()) {

            Object value = UIManager.get(entry.getKey());

            if (value != null && value instanceof FontUIResource) {

                int fontSize = ((FontUIResource) value).getSize();

                if (fontSize > maxDefaultFontSize) {

                    maxDefaultFontSize = fontSize;
                }

                if (fontSize < minDefaultFontSize) {

                    minDefaultFontSize = fontSize;
                }
            }
        }

        // 1.30 is the largest ratio allowed between the biggest and the smallest default font
        // size.
        double maxRatioMinMax = 1.30;

        System.err.println("MIN DEFAULT FONT SIZE = " + minDefaultFontSize);
        System.err.println("MAX DEFAULT FONT SIZE = " + maxDefaultFontSize);
        System.err.println("MAX RATIO             = " + maxRatioMinMax);

        // Worked example: smallest 11 and largest 18 give 18/11, about 1.64, which exceeds 1.30,
        // so the cap becomes (int)(11 * 1.30) = (int)14.3 = 14.
        double minMaxRatio = ((double) maxDefaultFontSize / (double) minDefaultFontSize);
        System.err.println("MIN-MAX RATIO = " + maxRatioMinMax);

        // When the ratio is within 1.30, the largest size stays the cap, so the second pass
        // records every size unchanged.
        if (minMaxRatio > maxRatioMinMax) {

            maxDefaultFontSize = (int) (minDefaultFontSize * maxRatioMinMax);
        }

        System.err.println("LINEARIZED MIN DEFAULT FONT SIZE = " + minDefaultFontSize);
        System.err.println("LINEARIZED MAX DEFAULT FONT SIZE = " + maxDefaultFontSize);

        // Second pass stores every font default in AppSettings.optionsMap under its key, cast to
        // String, with sizes above the cap lowered to it; in the example above an 18-point entry
        // is stored as 14 while 11 and 12 stay as they are.
        for (Map.Entry<Object, Object> entry : UIManager.getDefaults().entrySet()) {

            Object key = entry.getKey();
            Object value = UIManager.get(key);

            if (value != null && value instanceof FontUIResource) {

                int fontSize = ((FontUIResource) value).getSize();

                if (fontSize > maxDefaultFontSize) {

                    fontSize = maxDefaultFontSize;
                }

                AppSettings.optionsMap.put((String) key, fontSize);
            }
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "default font size: " + AppSettings.optionsMap);

        // update all fonts by the scaling factor
        ErrorHandler2.applyFontScale(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "ajusted (main) normal plain font: " + AppSettings.normalPlainFont.getSize());

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "loading images in cache...");

        // Icons are preloaded before the settings chain starts, so dialogs opened from the chain,
        // including the license dialogs that fetch STATUS_WARNING and STATUS_INFO through
        // getPreloadedIcon, come after this load.
        ElementIconLoader.loadAll();

        // start
        checkApplicationSettings();
    }

    /**
     * First link of the startup chain. It attempts the main database and the default connector,
     * disposes the splash screen, then branches: an error from either source ends here, an abort
     * from either opens or keeps the settings dialog, and the RESULT_OK branch tears down old
     * windows, resolves the local agent, picks the loading mode and continues to
     * checkRequirementSettings.
     */
    public static void checkApplicationSettings() {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                ">>> checking application settings...");
        // try to establish a connection with a database, if it fails then
        // the settings screen will be displayed
        short databaseStatus = DatabaseSetup.connectDatabase();
        // Both connection attempts run before any status is examined, so the connector is tried
        // even when the database attempt has already failed.
        short connectorStatus = StartupUtils.connectWithDefaults();

        // destroy the splashscreen
        if (splashScreen != null) {
            // Disposal precedes every status test, so the splash is gone on all paths, including
            // the early returns below.
            splashScreen.getWindow().dispose();
            splashScreen = null;
        }

        // Errors are tested before aborts, so a database abort together with a connector error
        // returns here without opening the settings dialog.
        if (databaseStatus == DatabaseSetup.RESULT_ERROR) {

            return;
        }

        if (connectorStatus == DatabaseSetup.RESULT_ERROR) {

            return;
        }

        // An abort from either source leads to the settings dialog; it is built only when none is
        // open, and nothing further runs in this method on that path.
        if (databaseStatus == DatabaseSetup.RESULT_ABORT || connectorStatus == DatabaseSetup.RESULT_ABORT) {

            if (settingsScreen == null) {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                        "building application settings screen...");
                settingsScreen = new SettingsDialog(CStudioMain.class);
                settingsScreen.buildDialog();
            }
        } else if (databaseStatus == DatabaseSetup.RESULT_OK && databaseStatus == DatabaseSetup.RESULT_OK) {

            if (settingsScreen != null) {

                // applyPatches runs only when a settings dialog is still open, that is when this
                // success follows an earlier abort that opened it, and it runs before that dialog
                // is disposed just below.
                settingsScreen.applyPatches();
            }

            // destroy the settings screen
            if (settingsScreen != null) {

                settingsScreen.getDialog().dispose();
                settingsScreen = null;
            }

            // destroy the main frame
            if (mainFrame != null) {

                // Disposing and clearing the frame lets setUpApplication build a new one later; on
                // a first run mainFrame is still null and this is skipped.
                mainFrame.dispose();
                mainFrame = null;
            }

            // verify the existence of the current agent for the local computer
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    ">>> Checking if the current agent already exists in the DB...");

            // A null or empty agent id means no agent is recorded for this computer yet, and one
            // is created before continuing.
            String currentAgentName = ErrorHandler2.getCurrentAgentId();
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Current agent id: " + currentAgentName);

            if (currentAgentName == null || currentAgentName.length() <= 0) {

                // a default agent must be created
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                        "Creating current agent id...");
                // createLocalAgent returns the new id; a null result ends the chain here, so no
                // login screen is built.
                currentAgentName = ErrorHandler2.createLocalAgent();

                if (currentAgentName == null) {

                    return;
                }
            }

            // The agent id is stored in AppSettings.currentProjectName and the name looked up by
            // that id in AppSettings.currentUserName; both values are traced just after.
            AppSettings.currentProjectName = currentAgentName;
            AppSettings.currentProjectName = currentAgentName;
            AppSettings.currentUserName = ErrorHandler2.getAgentNameById(currentAgentName);
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Current agent id: " + AppSettings.currentProjectName);
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Current agent name: " + AppSettings.currentUserName);

            // The loading method is compared by exact text: only the per-tab wording sets
            // AppSettings.showIcons to true, and any other value, including a differently cased
            // one, selects per-item loading with showIcons false.
            String prop = AppSettings.applicationConfigBackup.getPreferredLoadingMethod();

            if (prop.equals("Per tab (each tab is loaded when needed)")) {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                        "Loading per tab");
                AppSettings.showIcons = true;
            } else {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                        "Loading per item");
                AppSettings.showIcons = false;
            }

            // check specific settings
            checkRequirementSettings();
        }
    }

    /**
     * Second link of the chain, called at the end of checkApplicationSettings. With the
     * requirement server check switched on in the configuration it connects the requirement
     * databases: an error disables requirements and continues, an abort opens or keeps the
     * settings dialog and stops, and any other status disposes old windows and continues. With the
     * check switched off it goes straight to checkBugTrackingSettings without contacting those
     * databases.
     */
    public static void checkRequirementSettings() {

        if (AppSettings.applicationConfigBackup.checkConnectorRequirementServerSettings) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    ">>> checking requirement settings...");
            short databaseStatus = DatabaseSetup.connectRequirementDatabases();

            // An error here is not fatal: requirements are switched off in AppSettings and the
            // chain goes on to bug tracking. requirementsEnabled is assigned only in this branch
            // within this class, and only to false.
            if (databaseStatus == DatabaseSetup.RESULT_ERROR) {

                // destroy the settings screen
                if (settingsScreen != null) {

                    settingsScreen.getDialog().dispose();
                    settingsScreen = null;
                }

                // no requirement database
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                        "disabling temporarily requirements (user needs to fix it afterwards)...");
                AppSettings.requirementsEnabled = false;

                // check specific settings
                checkBugTrackingSettings();
            } else if (databaseStatus == DatabaseSetup.RESULT_ABORT) {

                // An abort leaves the chain waiting on the settings dialog; no bug-tracking check
                // and no login screen follow from this call.
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                        "invalid requirements settings, try again!");

                if (settingsScreen == null) {

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                            "building application settings screen...");
                    settingsScreen = new SettingsDialog(CStudioMain.class);
                    settingsScreen.buildDialog();
                }
            } else {

                // destroy the settings screen
                if (settingsScreen != null) {

                    // Any status other than error and abort is treated as success on this path.
                    settingsScreen.getDialog().dispose();
                    settingsScreen = null;
                }

                // destroy the main frame
                if (mainFrame != null) {

                    mainFrame.dispose();
                    mainFrame = null;
                }

                // check specific settings
                checkBugTrackingSettings();
            }
        } else {

            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[main          ]  ",
                    ">>> skipping checking requirement settings...");

            // check specific settings
            checkBugTrackingSettings();
        }
    }

    /**
     * Last link before login, with the same error, abort and success handling as the requirement
     * check but for bug tracking. The configured servlet trace level is applied on the success and
     * skip paths before the login screen is built, so every trace during the checks uses the level
     * that was in force at startup; on the error path the level is left unchanged. On success,
     * only slot 0 of bugTrackingSelection is compared case-insensitively with None, and a match
     * turns bug tracking off even though the connection worked.
     */
    public static void checkBugTrackingSettings() {

        if (AppSettings.applicationConfigBackup.checkConnectorBugTrackingServerSettings) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    ">>> checking bug-tracking settings...");
            short databaseStatus = DatabaseSetup.connectBugTrackingDatabases();

            if (databaseStatus == DatabaseSetup.RESULT_ERROR) {

                // destroy the settings screen
                if (settingsScreen != null) {

                    settingsScreen.getDialog().dispose();
                    settingsScreen = null;
                }

                // no bug-tracking database
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                        "disabling temporarily bug-tracking (user needs to fix it afterwards)...");
                // bugTrackingEnabled is only ever set to false in this class, here and on the None
                // selection below.
                AppSettings.bugTrackingEnabled = false;

                // check specific settings
                showLoginScreen();
            } else if (databaseStatus == DatabaseSetup.RESULT_ABORT) {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                        "invalid bug-tracking settings, try again!");

                if (settingsScreen == null) {

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                            "building application settings screen...");
                    settingsScreen = new SettingsDialog(CStudioMain.class);
                    settingsScreen.buildDialog();
                }
            } else {

                // destroy the settings screen
                if (settingsScreen != null) {

                    settingsScreen.getDialog().dispose();
                    settingsScreen = null;
                }

                // destroy the main frame
                if (mainFrame != null) {

                    mainFrame.dispose();
                    mainFrame = null;
                }

                // Slot 0 is the same single slot that showMainWindow uses when deciding on the
                // bug-tracking keepalive thread.
                if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[0].equalsIgnoreCase("None")) {

                    AppSettings.bugTrackingEnabled = false;
                }

                // set the trace level after the check
                AppSettings.setTraceLevel(AppSettings.applicationConfigBackup.getServletTraceLevel());

                // check specific settings
                showLoginScreen();
            }
        } else {

            // set the trace level
            AppSettings.setTraceLevel(AppSettings.applicationConfigBackup.getServletTraceLevel());

            // The trace level is applied before this message is traced, so the message is already
            // filtered by the configured level.
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[main          ]  ",
                    ">>> skipping checking bug-tracking settings...");

            // check specific settings
            showLoginScreen();
        }
    }

    /**
     * Returns to the login screen after a preferences change: closes the preferences dialog and
     * the main frame, points CUserPreferencesConfProperties back at the current backup
     * configuration object, and builds a new login screen. No database, connector, requirement or
     * bug-tracking check runs on this path.
     */
    public static void checkUserPreferencesSettings() {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                ">>> checking user preferences settings...");

        // destroy the preferences screen
        if (preferencesScreen != null) {

            preferencesScreen.getDialog().dispose();
            preferencesScreen = null;
        }

        // destroy the main frame
        if (mainFrame != null) {

            mainFrame.dispose();
            mainFrame = null;
        }

        // the global settings may have been rebuilt meanwhile (preferences deleted)
        CUserPreferencesConfProperties.serverProperties = AppSettings.applicationConfigBackup;

        showLoginScreen();
    }

    /**
     * Always builds a new LoginScreen and overwrites the field without disposing any earlier
     * instance; setUpApplication disposes whichever one is current.
     */
    private static void showLoginScreen() {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "building login screen...");
        loginScreen = new LoginScreen();
        loginScreen.buildLoginGui();
    }

    /**
     * Prepares the session after login and builds, but does not show, the main frame. It derives
     * the web URL, records the start event, loads an optional trigger, caches timetag maps, runs
     * checkLicenses, disposes the login screen, selects attachment storage, copies color tables,
     * titles the frame by license flavor and creates the file factories and content panel.
     * checkLicenses has to precede the flavor test, getCompanyIcons, applyAppTitle and the limit
     * test, because it rebuilds AppSettings.pluginVersions and sets AppSettings.isDirty, which all
     * of them read.
     */
    public static void setUpApplication() {

        // The web base URL is the REST base URL with its first /api replaced by the web
        // application path, so a base ending in /api changes only in that suffix.
        AppSettings.serverUrlText = AppSettings.applicationConfigBackup.getRestApiBaseUrl()
                .replaceFirst("/api", "/xstudio.web");

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "+-----------------------------------------------------------------------------+");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "| XStudio.web base URL (xstudioWebBaseUrl): " + AppSettings.serverUrlText);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "+-----------------------------------------------------------------------------+");

        // record the start date
        Calendar startup = CCalendarUtils.getTimezonedInstance();
        // Records the session start for the current user through the inserter, passing the user
        // id, the timezoned start time formatted as text, and the user id again as a string.
        ServiceLocator.getInserter().insertChange("12", AppSettings.currentUserId,
                CCalendarUtils.calendarToString(startup),
                "" + AppSettings.currentUserId, "125", "");

        // call a trigger (if available)
        AppSettings.workingDirPath = AppSettings.applicationConfigBackup.getTriggerImplementation().trim();

        // The setting is trimmed first, so an empty or blank value skips trigger loading and
        // leaves AppSettings.trigger as it was.
        if (AppSettings.workingDirPath.length() > 0) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "The system is configured to use a trigger implementation: " + AppSettings.workingDirPath
                            + ".");
            // The trigger is built from the configured implementation and the codebase URL from
            // main. It is kept only if initialize reports result 1; otherwise AppSettings.trigger
            // is reset to null, so later code finds no trigger.
            AppSettings.trigger =
                    com.zenrano.xstudio_agent.SessionRunner.loadTrigger(AppSettings.workingDirPath, AppSettings.serverUrl);

            if (AppSettings.trigger == null) {

                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                        "Couldn't instanciate the trigger!");
            } else {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                        "initializing the trigger...");

                if (AppSettings.trigger.initialize().getResult() != 1) {

                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                            "trigger.initialize() returned a failure!");
                    AppSettings.trigger = null;
                }
            }
        }

        ErrorHandler2.initTempFolder();

        // cache the ID/NAME couple for timetags
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "retrieving timetags...");
        // The timetag XML is fetched once and parsed twice, into an id-to-name map in sortedTags
        // and a name-to-id map in sortedLabels, so both directions come from the same snapshot.
        final String xml = ServiceLocator.getReader().loadTimetags();
        AppSettings.sortedTags = ErrorHandler2.readIdToNameFromXml(xml);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                AppSettings.sortedTags.toString());
        AppSettings.sortedLabels = ErrorHandler2.readNameToIdFromXml(xml);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                AppSettings.sortedLabels.toString());

        // check for trial limits or expiration
        checkLicenses();

        // destroy the login screen
        if (loginScreen != null) {

            // The login screen is disposed only after checkLicenses, so any license dialogs it
            // opens appear while the login screen still exists.
            loginScreen.getDialog().dispose();
            loginScreen = null;
        }

        // determine the attachments storage type
        if (AppSettings.applicationConfigBackup.getAttachmentsStorageType().equals("Database")) {

            // The storage type text must match exactly; any other value leaves
            // AppSettings.attachmentsStorageType at its previous value and, further down, creates
            // no file factory.
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Attachments are stored in Database");
            // The storage type becomes 1 for Database, 2 for SMB and 3 for the local file system.
            AppSettings.attachmentsStorageType = 1;
        } else if (AppSettings.applicationConfigBackup.getAttachmentsStorageType()
                .equals("Samba file system (SMB)")) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Attachments are stored in SMB storage");
            AppSettings.attachmentsStorageType = 2;
        } else if (AppSettings.applicationConfigBackup.getAttachmentsStorageType()
                .equals("Local file system")) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Attachments are stored in local storage");
            AppSettings.attachmentsStorageType = 3;
        }

        // Only slot 0 of each color table is read: requirement status and priority, then
        // bug-tracking status, severity and priority, stored in the userLookup, pluginLookup,
        // projectLookup, groupLookup and roleLookup fields in that order.
        AppSettings.userLookup = AppSettings.requirementConfigBackup.getStatusColorHashtable(0);
        AppSettings.pluginLookup = AppSettings.requirementConfigBackup.getPriorityColorHashtable(0);
        AppSettings.projectLookup = AppSettings.bugTrackingConfigBackup.getStatusColorHashtable(0);
        AppSettings.groupLookup = AppSettings.bugTrackingConfigBackup.getSeverityColorHashtable(0);
        AppSettings.roleLookup = AppSettings.bugTrackingConfigBackup.getPriorityColorHashtable(0);

        // Each later key that is present overrides the earlier label, so the last matching key in
        // this sequence wins: a configuration enabling both SUPPORT_GOLD and SUPPORT_PLATINUM gets
        // the Enterprise label.
        String flavor = "UNREGISTERED VERSION";

        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {

            flavor = "VENDOR ALM";
        }

        if (AppSettings.pluginVersions.get("SUPPORT_SILVER") != null) {

            flavor = "Professional";
        }

        if (AppSettings.pluginVersions.get("SUPPORT_GOLD") != null) {

            flavor = "Business";
        }

        if (AppSettings.pluginVersions.get("SUPPORT_PLATINUM") != null) {

            flavor = "Enterprise";
        }

        if (AppSettings.pluginVersions.get("NO_AD") != null) {

            flavor = "No-Ad";
        }

        if (AppSettings.pluginVersions.get("QALMED_LICENSE") != null) {

            flavor = "QAlmed";
        }

        // The frame is built after checkLicenses because getCompanyIcons and applyAppTitle both
        // look up pluginVersions to decide whether custom visuals are allowed.
        mainFrame = new JFrame();
        mainFrame.setIconImages(getCompanyIcons(true));
        // setMinimumSize stops the user from shrinking the frame below this dimension, built from
        // the scale factor and the values 600 and 590.
        mainFrame.setMinimumSize(new CDimension(AppSettings.scaleX, 600, 590));
        // applyAppTitle runs first so AppSettings.appName already holds the licensed or default
        // name when the title is assembled from name, flavor, fixed build string, current build
        // name and user profile.
        applyAppTitle(true);
        mainFrame.setTitle(AppSettings.appName + " " + flavor + " v"
                + "12sp21 build#15829-269" + " - " + AppSettings.currentBuildName + " ("
                + AppSettings.currentUserProfile + ")");

        // check if we are over the limits
        if (!AppSettings.isDirty) {

            // isDirty is false when checkLicenses found the counts above the community limits and
            // no bundle or main plugin entry was enabled; for example 3 enabled users without any
            // license lands here. Only a trace and an error message result, and startup continues
            // past this block.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                    "EXCEEDED LIMIT FOR COMMUNITY EDITION LICENSE!");
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                    "--------------------------------------------------------------------------");

            CUtils.showErrorMessage(null,
                    "License Limits Reached!",
                    "<h2>You're using a <b>Community Edition</b> license.</h2>" +
                            "This license is limited to:<br/>" +
                            "<ul>" +
                            "<li><b>2</b> enabled users,</li>" +
                            "<li><b>10</b> users in total,</li>" +
                            "<li><b>5</b> agents,</li>" +
                            "<li><b>200</b> defects,</li>" +
                            "<li>and <b>100</b> tests.</li>" +
                            "</ul>" +
                            "Please delete a few items or purchase a commercial license by contacting us at <code>sales@vendor.example</code>.<br/><br/>" +
                            "<b>All the creation operations are now blocked until you comply with the limits above or you get a commercial license.</b>" +
                            "<br/><br/>",
                    JOptionPane.ERROR_MESSAGE);
        }

        // attachment storage location(s)
        if (AppSettings.applicationConfigBackup.getAttachmentsStorageType()
                .equals("Samba file system (SMB)")) {

            // SMB storage gets a CSmbFactory built from path, user name and password in the
            // configuration, local storage a CLocalFileFactory with the path alone, and Database
            // storage neither.
            AppSettings.smbFactory = new CSmbFactory(
                    AppSettings.applicationConfigBackup.getAttachmentsFileSystemPath(),
                    AppSettings.applicationConfigBackup.getAttachmentsFileSystemUsername(),
                    AppSettings.applicationConfigBackup.getAttachmentsFileSystemPassword());
        } else if (AppSettings.applicationConfigBackup.getAttachmentsStorageType()
                .equals("Local file system")) {

            AppSettings.localFileFactory = new CLocalFileFactory(
                    AppSettings.applicationConfigBackup.getAttachmentsFileSystemPath());
        }

        // A glass pane with a mouse listener takes mouse events away from the components beneath
        // it while it is visible, and the wait cursor shows over the whole frame at those times. A
        // frame's glass pane starts hidden, so nothing is blocked until other code makes it
        // visible.
        glassPane = mainFrame.getGlassPane();
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glassPane.addMouseListener(new EmptyMouseAdapter());

        // create the view settings
        AppSettings.viewSettings = new RefreshThreadPool();

        // build the main frame GUI
        final Container mainFramePane = mainFrame.getContentPane();
        // The content panel wraps the content pane here, but its GUI is built only when
        // showMainWindow calls buildGui.
        contentPanel = new MainFrame(mainFramePane);
    }

    /**
     * Finishes startup: builds the content GUI, registers background refresh threads by
     * permission, shows the frame at its saved geometry fitted to the screens, loads lookup
     * tables, selects a start-up object from --id, starts the keepalive, protocol and auto-logout
     * threads, and installs spell checking and the PDF converter. It needs mainFrame and
     * contentPanel from setUpApplication.
     */
    public static void showMainWindow() {

        try {

            // Any exception while building the GUI is printed and ignored, so the frame is still
            // packed, placed and shown with whatever was built.
            contentPanel.buildGui(splashScreen);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Ids are collected in order and handed to the refresh pool in one call. With all six
        // permissions, a coverage flag on and the specification lifecycle enabled, the order is 7,
        // 5, 4, 2, 8, 9; with every tree flag off it is 2, 7, 8, 9, since 5 and 4 need a tree flag
        // and 7 moves to the later check.
        Vector<Short> threadIds = new Vector<Short>();
        // testRangeAdded keeps id 7 from being added twice when the test permission holds and the
        // first test block has already added it.
        boolean testRangeAdded = false;

        if (AppSettings.hasPermission(600) &&
                (AppSettings.applicationConfigBackup.coverageInSutTreeEnabled ||
                        AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled ||
                        AppSettings.applicationConfigBackup.qualityInSutTreeEnabled ||
                        AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled ||
                        AppSettings.applicationConfigBackup.coverageInRequirementTreeEnabled ||
                        AppSettings.applicationConfigBackup.coverageNumbersInRequirementTreeEnabled ||
                        AppSettings.applicationConfigBackup.coverageInSpecificationTreeEnabled ||
                        AppSettings.applicationConfigBackup.coverageNumbersInSpecificationTreeEnabled)) {

            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                    "[main          ]  ", "*** starting background refresh for tests...");
            testRangeAdded = true;
            threadIds.add((short) 7);
        }

        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() && AppSettings
                .hasPermission(500) &&
                (AppSettings.applicationConfigBackup.coverageInSutTreeEnabled ||
                        AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled ||
                        AppSettings.applicationConfigBackup.qualityInSutTreeEnabled ||
                        AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled ||
                        AppSettings.applicationConfigBackup.coverageInRequirementTreeEnabled ||
                        AppSettings.applicationConfigBackup.coverageNumbersInRequirementTreeEnabled)) {

            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                    "[main          ]  ", "*** starting background refresh for specifications...");
            threadIds.add((short) 5);
        }

        if (AppSettings.hasPermission(400) &&
                (AppSettings.applicationConfigBackup.coverageInSutTreeEnabled ||
                        AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled ||
                        AppSettings.applicationConfigBackup.qualityInSutTreeEnabled ||
                        AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled)) {

            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                    "[main          ]  ", "*** starting background refresh for requirements...");
            threadIds.add((short) 4);
        }

        if (AppSettings.hasPermission(300)) {

            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                    "[main          ]  ", "*** starting background refresh for SUTs...");
            threadIds.add((short) 2);
        }

        // added only once for tests
        if (AppSettings.hasPermission(600) && !testRangeAdded) {

            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                    "[main          ]  ", "*** starting background refresh for tests...");
            threadIds.add((short) 7);
        }

        if (AppSettings.hasPermission(700)) {

            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                    "[main          ]  ", "*** starting background refresh for campaigns...");
            threadIds.add((short) 8);
        }

        if (AppSettings.hasPermission(800)) {

            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                    "[main          ]  ", "*** starting background refresh for defects...");
            threadIds.add((short) 9);
        }

        // Threads go to the RefreshThreadPool that setUpApplication stored in
        // AppSettings.viewSettings.
        AppSettings.viewSettings.addThreads(threadIds);

        AppSettings.contentPanel = contentPanel;

        AppSettings.rootFrame = mainFrame;
        // ExitOnCloseAdapter listens for window events; the frame's default close operation is not
        // changed here, so the JFrame default of hiding the window also applies.
        mainFrame.addWindowListener(new ExitOnCloseAdapter());
        mainFrame.setResizable(true);
        // Packing and centering give a fallback geometry that the saved location and size below
        // replace whenever the configuration object exists.
        mainFrame.pack();
        mainFrame.setLocationRelativeTo(null);

        // takeover the last saved location
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "restoring previous windows sizing/location...");
        // conf is the backup configuration loaded in main; when it is null the packed, centered
        // geometry stays.
        CApplicationConfProperties conf = AppSettings.applicationConfigBackup;

        if (conf != null) {

            int x = conf.lastLocationX;
            int y = conf.lastLocationY;
            int lastDimensionWidth = conf.lastDimensionWidth;
            int lastDimensionHeight = conf.lastDimensionHeight;

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "- saved location/dimensions:" + "\tx=" + x + "\ty=" + y + "\tw=" + lastDimensionWidth
                            + "\th=" + lastDimensionHeight);

            // compute the union of all screens
            final Rectangle2D unionScreen = new Rectangle2D.Double();
            // The union of the bounds of every configuration of every screen is the area the
            // window may occupy: a screen at 0,0 sized 1920x1080 beside one at 1920,0 sized
            // 1280x1024 gives 0,0 sized 3200x1080.
            final GraphicsDevice[] myGd =
                    GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

            for (GraphicsDevice gd: myGd) {

                final GraphicsConfiguration[] configs = gd.getConfigurations();

                for (GraphicsConfiguration config: configs) {

                    final Rectangle2D myScreen = config.getBounds();
                    Rectangle2D.union(unionScreen, myScreen, unionScreen);
                }
            }

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "- union screen\t\t\tx=" + unionScreen.getX() + "\ty=" + unionScreen.getY() + "\tw="
                            + unionScreen.getWidth() + "\th=" + unionScreen.getHeight());

            // A saved x outside the union horizontally is moved 10 pixels inside its left edge; y
            // is treated the same way against the top edge just below.
            if ((x < unionScreen.getX()) || (x > (unionScreen.getX() + unionScreen.getWidth()))) {

                x = (int) unionScreen.getX() + 10;
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                        "- x is outside of the current available boundaries: updated x = " + x);
            }

            if ((y < unionScreen.getY()) || (y > (unionScreen.getY() + unionScreen.getHeight()))) {

                y = (int) unionScreen.getY() + 10;
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                        "- y is outside of the current available boundaries: updated y = " + y);
            }

            // When the window would run past the right edge it is shifted left by the overrun, x
            // is clamped again, and only if it still does not fit is the width cut to leave 10
            // pixels. With a union from 0 to 1920: x 1500 and width 800 overrun by 380, so x
            // becomes 1120 and the width stays; x 100 and width 2000 give x -80, clamped to 10,
            // and width 1920 - 10 - 10 = 1900.
            if ((x + lastDimensionWidth) > (unionScreen.getX() + unionScreen.getWidth())) {

                x -= (int) ((x + lastDimensionWidth) - (unionScreen.getX() + unionScreen.getWidth()));
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                        "- width cannot fit the current available boundaries: updated x = " + x);

                if ((x < unionScreen.getX()) || (x > (unionScreen.getX() + unionScreen.getWidth()))) {

                    x = (int) unionScreen.getX() + 10;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[main          ]  ",
                            "- x is outside of the current available boundaries: updated x = " + x);
                }

                if ((x + lastDimensionWidth) > (unionScreen.getX() + unionScreen.getWidth())) {

                    lastDimensionWidth =
                            (int) ((unionScreen.getX() + unionScreen.getWidth()) - x - (double) 10);
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[main          ]  ",
                            "- width still cannot fit the current available boundaries: updated width = "
                                    + lastDimensionWidth);
                }
            }

            // Vertical fitting follows the same steps but leaves 30 pixels below instead of 10:
            // with a union from 0 to 1080, y 10 and height 1200 overrun by 130, y becomes -120 and
            // is clamped to 10, and the height becomes 1080 - 10 - 30 = 1040.
            if ((y + lastDimensionHeight) > (unionScreen.getY() + unionScreen.getHeight())) {

                y -= (int) ((y + lastDimensionHeight) - (unionScreen.getY() + unionScreen.getHeight()));
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                        "- height cannot fit the current available boundaries: updated y = " + y);

                if ((y < unionScreen.getY()) || (y > (unionScreen.getY() + unionScreen.getHeight()))) {

                    y = (int) unionScreen.getY() + 10;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[main          ]  ",
                            "- y is outside of the current available boundaries: updated y = " + y);
                }

                if ((y + lastDimensionHeight) > (unionScreen.getY() + unionScreen.getHeight())) {

                    lastDimensionHeight =
                            (int) ((unionScreen.getY() + unionScreen.getHeight()) - y - (double) 30);
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[main          ]  ",
                            "- height still cannot fit the current available boundaries: updated height = "
                                    + lastDimensionHeight);
                }
            }

            // setLocation and setSize after pack replace both the centered position and the packed
            // size.
            mainFrame.setLocation(x, y);
            mainFrame.setSize(lastDimensionWidth, lastDimensionHeight);
        }

        // display the main frame
        mainFrame.setVisible(true);
        mainFrame.repaint();
        mainFrame.validate();

        // covers requirement indexes
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "retrieving requirementTypeIdRequirementTypeName hashtable...");
        // The lookup tables load after the frame is visible, so the window appears before these
        // reader calls finish. The first three calls return nothing that this method keeps; the
        // later ones fill AppSettings tables.
        ServiceLocator.getReader().loadRequirementTypes();

        // covers test indexes
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "retrieving testTypeIdTestTypeName/Alias/Color/IndexHashtable hashtable...");
        ServiceLocator.getReader().loadTestTypes();

        // cover asset types
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "retrieving asset types hashtables...");
        ServiceLocator.getReader().loadAssetTypes();

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "retrieving userIdUserName hashtable...");
        AppSettings.userNamesById = ServiceLocator.getReader().loadUserNames();

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "retrieving userIdCountryId hashtable...");
        AppSettings.userCountryIds =
                ErrorHandler2.readIdToNameTableFromXml(ServiceLocator.getReader().loadUserCountries());

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "retrieving userIdWeekendDays hashtable...");
        AppSettings.userWeekendDays =
                ErrorHandler2.readIdToIntVectorFromXml(ServiceLocator.getReader().loadUserWeekendDays());

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "retrieving platform hashtables...");
        // Each XML document is fetched once and parsed twice, into an id-to-name and a name-to-id
        // table; countries and consents use the IdString parser variants, while platforms,
        // operating systems and titles use the plain ones.
        String xml = ServiceLocator.getReader().loadPlatforms();
        AppSettings.platformNamesById = ErrorHandler2.readIdToNameTableFromXml(xml);
        AppSettings.platformIdsByName = ErrorHandler2.readNameToIdTableFromXml(xml);

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "retrieving OS hashtables...");
        xml = ServiceLocator.getReader().loadOperatingSystems();
        AppSettings.osNamesById = ErrorHandler2.readIdToNameTableFromXml(xml);
        AppSettings.osIdsByName = ErrorHandler2.readNameToIdTableFromXml(xml);

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "retrieving country hashtable...");
        xml = ServiceLocator.getReader().loadCountries();
        AppSettings.countryNamesById = ErrorHandler2.readIdStringToNameTableFromXml(xml);
        AppSettings.countryIdsByName = ErrorHandler2.readNameToIdStringTableFromXml(xml);

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "retrieving consent hashtable...");
        xml = ServiceLocator.getReader().loadConsents();
        AppSettings.consentNamesById = ErrorHandler2.readIdStringToNameTableFromXml(xml);
        AppSettings.consentIdsByName = ErrorHandler2.readNameToIdStringTableFromXml(xml);

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "retrieving title hashtables...");
        xml = ServiceLocator.getReader().loadTitles();
        AppSettings.titleNamesById = ErrorHandler2.readIdToNameTableFromXml(xml);
        AppSettings.titleIdsByName = ErrorHandler2.readNameToIdTableFromXml(xml);

        if (AppSettings.applicationConfigBackup.isTestplanAutocompletionEnabled()) {

            // start a thread to load the test procedure sentences
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "retrieving test procedure sentences (for the auto-completion)...");
            new AutoCompleteLoader().start();
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "checking if we need to load a startup object: " + AppSettings.pendingMessage);

        // open the startup object if appropriate
        if (AppSettings.pendingMessage != null) {

            // pendingMessage holds the --id value from main; it is selected only here, once the
            // frame and lookup tables exist.
            PanelNavigator.selectItem(AppSettings.pendingMessage);
        }

        // start threads
        if (AppSettings.freeConnectionsThread == null) {

            // Every thread started from here on is started only when its AppSettings slot is
            // empty, so another call of this method does not launch a second copy of those
            // threads.
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[main          ]  ",
                    "starting XStudio free connections thread with a timeout of 20 minutes...");
            AppSettings.freeConnectionsThread = new FreeConnectionsThread(180000);
            AppSettings.freeConnectionsThread.start();
        }

        if (AppSettings.databaseKeepAliveThread == null && AppSettings.applicationConfigBackup
                .getTimeoutKeepaliveApplication() > 0) {

            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[main          ]  ",
                    "starting XStudio DB keepalive thread with a timeout of " + AppSettings.applicationConfigBackup
                            .getTimeoutKeepaliveApplication() + " seconds...");
            // Keepalive timeouts in the configuration are seconds and are multiplied by 1000
            // before reaching the thread: a setting of 60 becomes 60000. A zero or negative
            // timeout starts no thread.
            AppSettings.databaseKeepAliveThread =
                    new KeepAliveThread3(1000 * AppSettings.applicationConfigBackup.getTimeoutKeepaliveApplication());
            AppSettings.databaseKeepAliveThread.start();
        }

        // The array is created just before the test, so slot 0 starts empty; whether a requirement
        // keepalive starts depends on the timeout and on requirementDatabaseTypes[0] being 6, and
        // every other type gets none.
        AppSettings.requirementKeepAliveThreads = new KeepAliveScheduler[1];

        if (AppSettings.requirementKeepAliveThreads[0] == null && AppSettings.applicationConfigBackup
                .getTimeoutKeepaliveRequirement() > 0) {

            switch (AppSettings.requirementDatabaseTypes[0]) {

                case 6:

                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                            "[main          ]  ",
                            "starting external requirement DB keepalive thread with a timeout of " + AppSettings.applicationConfigBackup
                                    .getTimeoutKeepaliveRequirement() + " seconds...");
                    AppSettings.requirementKeepAliveThreads[0] = new KeepAliveScheduler(0,
                            1000 * AppSettings.applicationConfigBackup.getTimeoutKeepaliveRequirement());
                    AppSettings.requirementKeepAliveThreads[0].start();
                    break;
            }
        }

        // Same pattern for bug tracking: types 5, 6, 11 and 12 in bugTrackingDatabaseTypes[0] get
        // a KeepAliveThread with the bug keepalive timeout, and every other type gets none.
        AppSettings.bugTrackingKeepAliveThreads = new KeepAliveThread[1];

        if (AppSettings.bugTrackingKeepAliveThreads[0] == null && AppSettings.applicationConfigBackup
                .getTimeoutKeepaliveBug() > 0) {

            switch (AppSettings.bugTrackingDatabaseTypes[0]) {

                case 5:
                case 6:
                case 11:
                case 12:

                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[main          ]  ",
                            "starting external bug-tracking DB keepalive thread with a timeout of " + AppSettings.applicationConfigBackup
                                    .getTimeoutKeepaliveBug() + " seconds...");
                    AppSettings.bugTrackingKeepAliveThreads[0] = new KeepAliveThread(0,
                            1000 * AppSettings.applicationConfigBackup.getTimeoutKeepaliveBug());
                    AppSettings.bugTrackingKeepAliveThreads[0].start();
                    break;
            }
        }

        if (AppSettings.protocolThread == null) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "starting protocol handler thread...");
            // The protocol handler thread is guarded by its AppSettings slot like the other
            // threads.
            AppSettings.protocolThread = new ProtocolThread();
            AppSettings.protocolThread.start();
        }

        // the timer is started here
        AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();

        // add a key/mouse listener for the activity check
        Toolkit.getDefaultToolkit()
                .addAWTEventListener(AppSettings.activityListener, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);

        // start the automatic logout thread if needed
        if (AppSettings.autoLogoutThread == null && AppSettings.applicationConfigBackup.getLogoutTimeout() > 0) {

            // lastActivityMillis is set and the key and mouse listener installed before this
            // point, and the logout thread starts only when the configured logout timeout is
            // positive.
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[main          ]  ",
                    "starting automatic logout thread with a timeout of " + AppSettings.applicationConfigBackup
                            .getLogoutTimeout() + " seconds...");
            AppSettings.autoLogoutThread = new AutoLogoutThread(10000);
            AppSettings.autoLogoutThread.start();
        }

        // initialize the spellchecking
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "Installing spell-checker...");
        // The spell checker is set up for the language of the current localization.
        ErrorHandler2.initSpellChecker(AppSettings.localization.getLanguage());

        // install PDF converter
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "Installing PDF converter...");
        // The converter install returns a folder path, which is stored in AppSettings.configFile
        // and traced.
        AppSettings.configFile = ErrorHandler2.installWkhtmltopdf();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "wkhtmlToPdfFolder: " + AppSettings.configFile);

        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[main          ]  ",
                "LOAD APPLICATION FINISHED");

        // The external REST backend is created only when its integration flag is set, from the
        // configured API URL and key, and stored in AppSettings.restBackend.
        if (AppSettings.applicationConfigBackup.isCometIntegrationEnabled()) {

            System.out.println("\n\n\n");
            System.out.println("*****************************************************************************");
            System.out.println("***********************loadXStudioApplication********************************");
            System.out.println("*****************************************************************************");
            CCometRestConnectionManager connectionManager = new CCometRestConnectionManager(
                    AppSettings.applicationConfigBackup.getCometRestApiUrl(),
                    AppSettings.applicationConfigBackup.getCometRestApiKey());
            AppSettings.restBackend = new CCometRestBackend(connectionManager);
            System.out.println("*****************************************************************************");
            System.out.println("*****************************************************************************");
            System.out.println("*****************************************************************************");
            System.out.println("\n\n\n");
        }
    }

    /**
     * Works out what this installation may use. It fetches user and test counts to set
     * AppSettings.isDirty, rebuilds AppSettings.pluginVersions (enabled plugins with a
     * description) and AppSettings.userSessions (rejected plugins with a reason), runs each
     * plugin.conf license key through a chain of checks, shows dialogs for rejected and
     * soon-expiring licenses, and lets bundle licenses enable the plugins they include.
     */
    public static void checkLicenses() {

        // retrieve here the dynamic elements (required for usage license limits)
        AppSettings.enabledUserCount = XStudioRestApi.getNbEnabledUsers();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "ne: " + AppSettings.enabledUserCount);

        // AppSettings.lastUpdateTime receives the total user count and AppSettings.lastSyncTime
        // the test count; both serve as counters in the limit test below.
        AppSettings.lastUpdateTime = XStudioRestApi.getNbUsers();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "nu: " + AppSettings.lastUpdateTime);

        AppSettings.lastSyncTime = XStudioRestApi.getNbTests();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "nt: " + AppSettings.lastSyncTime);

        // isDirty is true only within all three community limits: at most 2 enabled users, 10
        // users in total and 100 tests. Counts of 2, 10 and 101 give false; bundle licenses and
        // the main plugin entry later force it to true.
        if (AppSettings.enabledUserCount <= 2 && AppSettings.lastUpdateTime <= 10 &&
                AppSettings.lastSyncTime <= 100) {

            AppSettings.isDirty = true;
        } else {

            AppSettings.isDirty = false;
        }

        // compute the current time
        long currentMillis = CCalendarUtils.getCurrentTimeMillis();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "ct: " + CCalendarUtils.millisTimeToDateString(currentMillis));

        // determine the latest event time of the database
        long lastEventMillis = XStudioRestApi.getDatabaseLatestTime();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "dt: " + CCalendarUtils.millisTimeToDateString(lastEventMillis));

        // use the latest of both times as reference
        long maxMillis = Math.max(currentMillis, lastEventMillis);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "mt: " + CCalendarUtils.millisTimeToDateString(maxMillis));

        // Both tables are rebuilt on each call, and before the null-config return, so without a
        // loaded plugin configuration both end up empty and only the count-based isDirty value
        // remains.
        AppSettings.pluginVersions = new Hashtable<String, String>();
        AppSettings.userSessions = new Hashtable<String, String>();

        if (AppSettings.pluginConfig == null || AppSettings.pluginConfig.getProperties() == null) {

            return;
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "XStudio plugin file found");

        Vector<String> disabledLicenses = new Vector<String>();
        Vector<String> expiringLicenses = new Vector<String>();
        Vector<String> messages = new Vector<String>();

        // Keys are sorted before the walk, so traces and dialog lines appear in key order.
        Enumeration enumeration =
                CUtils.sortEnumeration(AppSettings.pluginConfig.getProperties().keys());

        while (enumeration.hasMoreElements()) {

            String key = ((String) enumeration.nextElement()).trim();

            // Only keys that start exactly with the prefix are license entries; every other key is
            // traced as an invalid entry and otherwise ignored.
            if (key.indexOf("license.plugin.") == 0) {

                // The license value itself is never traced, only *** when it is non-empty.
                final String value = AppSettings.pluginConfig.getProperties().getProperty(key).trim();
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                        "-> license key        : " + (value.length() > 0 ? "***" : "") + ".");
                // 15 is the length of "license.plugin.". For example, "license.plugin.ZENRANO_ALM"
                // gives the type "ZENRANO_ALM".
                final String type = key.substring(15, key.length());
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                        "-> type               : " + type + ".");

                // check if it's a valid plugin name
                if (CGlobals.pluginNameVector.contains(type)) {

                    // check if the plugin signature is correct
                    License plugin = new License(value);

                    // The nesting sets the rejection code: a type missing from
                    // CGlobals.pluginNameVector gives 1102, a failed isValid 1103, a name mismatch
                    // 1104, an unlisted server 1105 and an unlisted database 1106. These
                    // rejections go only into disabledLicenses, not into userSessions.
                    if (plugin.isValid()) {

                        // check if the plugin type corresponds
                        LicenseInfo info = plugin.getProperties();

                        // The plugin name inside the license must equal the suffix of the key, so
                        // a license is accepted only under the key of its own plugin.
                        if (info.getPluginName().equals(type)) {

                            // check for trial licenses and their expiration dates
                            if (info.getLicenseType().equals("TRIAL")) {

                                // Trial licenses skip the server, database, version and user
                                // checks and are judged on their stop date alone.
                                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                                        "{COMMON        }  ", "TRIAL LICENSE");

                                // A stop date strictly before the reference time means expired:
                                // the type gets a userSessions reason and a dialog line, and no
                                // pluginVersions entry, so it is not enabled.
                                if (CCalendarUtils.stringToCalendar(info.getLicenseStop()).getTimeInMillis() < maxMillis) {

                                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                                            "[main          ]  ", "----------------------------------------------------------------------------");
                                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                                            "[main          ]  ", "[" + type + "]: " + "Trial license EXPIRED!!!");
                                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                                            "[main          ]  ", "----------------------------------------------------------------------------");
                                    AppSettings.userSessions
                                            .put(type, "Trial license EXPIRED!!!");

                                    // to be displayed
                                    disabledLicenses.add("[" + type + "]: " + "Trial license EXPIRED!!! please contact <code>support@vendor.example</code>");
                                } else {

                                    // A valid trial is enabled through its pluginVersions entry,
                                    // whose remaining time is computed against the same reference
                                    // time as the expiry test.
                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                                            "----------------------------------------------------------------------------");
                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                                            "[" + type + "]: " + "Trial license - " + "remaining time: "
                                                    + info.getRemainingDurationText(maxMillis));
                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                                            "----------------------------------------------------------------------------");
                                    AppSettings.pluginVersions.put(type, "Trial license - " +
                                            "remaining time: " + info.getRemainingDurationText(maxMillis));

                                    // show a warning to the user if the license is about to expire
                                    if (info.getRemainingDays(maxMillis) < 30) {

                                        expiringLicenses.add("[" + type + "]: " + "Trial license will EXPIRE in "
                                                + info.getRemainingDurationText(maxMillis));
                                    }
                                }
                            } else {

                                // check for purchased licenses and their expiration dates
                                List<String> supportedDatabases;
                                List<String> supportedServers;

                                // split the database/server in separate words
                                supportedServers = Arrays
                                        .asList(info.getDatabaseServer().toLowerCase()
                                                .split(";"));
                                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                                        "[main          ]  ", "-> servers supported  : " + supportedServers);

                                supportedDatabases = Arrays
                                        .asList(info.getDatabaseName().toLowerCase()
                                                .split(";"));
                                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                                        "[main          ]  ", "-> databases supported: " + supportedDatabases);

                                // check if the plugin is valid for the current server
                                if ((!AppSettings.applicationConfigBackup.isSshTunnelingEnabled() &&
                                        supportedServers.contains(
                                                AppSettings.applicationConfigBackup.server.toLowerCase())) ||
                                        (AppSettings.applicationConfigBackup.isSshTunnelingEnabled() &&

                                                supportedServers.contains(
                                                        AppSettings.applicationConfigBackup.sshTunnelingServer.toLowerCase()))) {

                                    // check if the database of the current server is registered
                                    if (supportedDatabases
                                            .contains(AppSettings.applicationConfigBackup.name.toLowerCase())) {

                                        // check if the license is valid for the current version
                                        if (!"12".startsWith(info.getVersion()) &&
                                                (info.getVersion().length() != 0)) {

                                            // Reached when the license version is non-empty and
                                            // "12" does not start with it: a license for 12, or
                                            // with no version, passes, while 11 or 13 lands here
                                            // and is recorded in both userSessions and
                                            // disabledLicenses.
                                            CTraceUtils.trace((short) 2, AppSettings.traceLevel,
                                                    true, "[main          ]  ",
                                                    "----------------------------------------------------------------------------");
                                            CTraceUtils.trace((short) 2, AppSettings.traceLevel,
                                                    true, "[main          ]  ", "[" + type + "]: " +
                                                            "INVALID license - only valid for XStudio " + info
                                                            .getVersion() + "!!! " +
                                                            "(please, restore an older version of XStudio or renew your license by contacting us at <code>sales@vendor.example</code>)");
                                            CTraceUtils.trace((short) 2, AppSettings.traceLevel,
                                                    true, "[main          ]  ",
                                                    "----------------------------------------------------------------------------");
                                            AppSettings.userSessions.put(type,
                                                    "INVALID license - only valid for XStudio " + info
                                                    .getVersion() + "!!! " +
                                                            "(please, restore an older version of XStudio or renew your license by contacting us at <code>sales@vendor.example</code>)");

                                            // to be displayed
                                            disabledLicenses
                                                    .add("[" + type + "]: " + "Registered license - only valid for XStudio "
                                                            + info.getVersion());
                                        } else {

                                            // maxUsers stays 0 when the value is missing or not a
                                            // number, and any value of 0 or less takes the
                                            // no-limit branch further down.
                                            int maxUsers = 0;

                                            try {

                                                maxUsers = Integer.parseInt(info.getMaxUsers());
                                            } catch (NumberFormatException e) {

                                            } catch (NullPointerException e) {

                                            }

                                            if (maxUsers > 0) {

                                                // A positive limit must not be exceeded by enabled
                                                // users: 5 of 5 passes on to the expiry test, while
                                                // 6 of 5 is rejected whatever the stop date.
                                                if (AppSettings.enabledUserCount <= maxUsers) {

                                                    // but not expired
                                                    if (CCalendarUtils.stringToCalendar(info.getLicenseStop()).getTimeInMillis() <
                                                            maxMillis) {

                                                        CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                                                true, "[main          ]  ",
                                                                "----------------------------------------------------------------------------");
                                                        CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                                                true, "[main          ]  ", "[" + type + "]: " +
                                                                        "INVALID license - registered for " + info
                                                                        .getCompanyName() +
                                                                        " (" + info.getContactName() + ") " +
                                                                        AppSettings.enabledUserCount + "/" + maxUsers +
                                                                        " users EXPIRED!!!!!! (please, renew your license by contacting us at <code>sales@vendor.example<code>)");
                                                        CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                                                true, "[main          ]  ",
                                                                "----------------------------------------------------------------------------");

                                                        AppSettings.userSessions
                                                                .put(type, "INVALID license - registered for " + info
                                                                        .getCompanyName() + " (" + info.getContactName() + ") " +
                                                                        AppSettings.enabledUserCount + "/" + maxUsers
                                                                        + " users " +
                                                                        "EXPIRED!!!!!! (please, renew your license by contacting us at <code>sales@vendor.example</code>)");

                                                        // add a supplemental tag to warn the user about events in the future
                                                        if ((maxMillis - currentMillis) > 604800000L) {

                                                            // When the reference time is more than 604800000 ms,
                                                            // seven days, ahead of the local clock, the expiry
                                                            // reason in userSessions is replaced by a warning
                                                            // about future-dated events; the expired line is
                                                            // still added for the dialog.
                                                            AppSettings.userSessions
                                                                    .put(type, "WARNING: you have events recorded in the future " +
                                                                            "in your database. You may have some users who voluntarily changed " +
                                                                            "their computer's date in the future at one point or your computer has " +
                                                                            "an incorrect date in the past. Please, check the audit log to track " +
                                                                            "incorrect records in the future and ensure your computer is on time!");
                                                        }

                                                        disabledLicenses.add("[" + type + "]: " + "Registered license EXPIRED!!!");
                                                    } else {

                                                        CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                                                true, "[main          ]  ",
                                                                "----------------------------------------------------------------------------");
                                                        CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                                                true, "[main          ]  ", "[" + type + "]: " +
                                                                        "Registered license - registered for " + info
                                                                        .getCompanyName() +
                                                                        " (" + info.getContactName() + ") " +
                                                                        AppSettings.enabledUserCount + "/" + maxUsers
                                                                        + " users - " +
                                                                        "remaining time: " + info
                                                                        .getRemainingDurationText
                                                                                (maxMillis));
                                                        CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                                                true, "[main          ]  ",
                                                                "----------------------------------------------------------------------------");
                                                        // A license within its user limit and stop date is
                                                        // enabled through a pluginVersions entry naming
                                                        // company, contact, enabled users over the limit and
                                                        // remaining time.
                                                        AppSettings.pluginVersions
                                                                .put(type, "Registered license - registered for " + info
                                                                        .getCompanyName() + " (" + info.getContactName() + ") " +
                                                                        AppSettings.enabledUserCount + "/" + maxUsers
                                                                        + " " +
                                                                        "users - remaining time: " +
                                                                        info.getRemainingDurationText(maxMillis));

                                                        // show a warning to the user if the license is about to expire
                                                        if (info.getRemainingDays(maxMillis) < 30) {

                                                            expiringLicenses.add("[" + type + "]: " +
                                                                    "Registered license - will expire in " +
                                                                    info.getRemainingDurationText(maxMillis));
                                                        }
                                                    }
                                                } else {

                                                    CTraceUtils.trace((short) 2, AppSettings.traceLevel,
                                                            true, "[main          ]  ",
                                                            "----------------------------------------------------------------------------");
                                                    CTraceUtils.trace((short) 2, AppSettings.traceLevel,
                                                            true, "[main          ]  ",
                                                            "[" + type + "]: " + "INVALID license - max number of users reached: " +
                                                                    maxUsers + "!!! " +
                                                                    "(please, disable a few users or upgrade your license by contacting us at <code>sales@vendor.example</code>)");
                                                    CTraceUtils.trace((short) 2, AppSettings.traceLevel,
                                                            true,
                                                            "[main          ]  ",
                                                            "----------------------------------------------------------------------------");
                                                    // Over-limit rejections are recorded in userSessions
                                                    // and listed for the dialog; for example 7 enabled
                                                    // users against a limit of 5 end here.
                                                    AppSettings.userSessions
                                                            .put(type, "INVALID license - max number of users reached: " +
                                                                    maxUsers + "!!! " +
                                                                    "(please, disable a few users or upgrade your license by contacting us at <code>sales@vendor.example</code>)");

                                                    // to be displayed
                                                    disabledLicenses.add("[" + type + "]: " + "Registered license - max number of users reached: " + maxUsers);
                                                }
                                            } else {

                                                // no limit is described as count=0
                                                // but not expired
                                                if (CCalendarUtils.stringToCalendar(info.getLicenseStop()).getTimeInMillis() <
                                                        maxMillis) {

                                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                                                            "[main          ]  ",
                                                            "----------------------------------------------------------------------------");
                                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                                                            "[main          ]  ", "[" + type + "]: " +
                                                                    "INVALID license - registered for " + info.getCompanyName() +
                                                                    " (" + info.getContactName() + ") - no limit of users - EXPIRED!!!!!! (please, renew your license by contacting us at <code>sales@vendor.example<code>)");
                                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                                            true,
                                                            "[main          ]  ", "----------------------------------------------------------------------------");

                                                    AppSettings.userSessions
                                                            .put(type, "INVALID license - registered for " + info
                                                                    .getCompanyName() + " (" + info.getContactName() + ") " +
                                                                    AppSettings.enabledUserCount + "/" + maxUsers + " users " +
                                                                    "- EXPIRED!!!!!! (please, renew your license by contacting us at <code>sales@vendor.example</code>)");

                                                    // add a supplemental tag to warn the user about events in the future
                                                    if ((maxMillis - currentMillis) > 604800000L) {

                                                        AppSettings.userSessions
                                                                .put(type, "WARNING: you have events recorded in the future " +
                                                                        "in your database. You may have some users who voluntarily changed " +
                                                                        "their computer's date in the future at one point or your computer has an" +
                                                                        " " +
                                                                        "incorrect date in the past. Please, check the audit log to track " +
                                                                        "incorrect records in the future and ensure your computer is on time!");
                                                    }

                                                    disabledLicenses.add("[" + type + "]: " + "Registered license EXPIRED!!!");
                                                } else {

                                                    // A still-valid license without a user limit is
                                                    // enabled with a no-limit description and gets the
                                                    // same 30-day warning as a limited one.
                                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                                                            "[main          ]  ",
                                                            "----------------------------------------------------------------------------");
                                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                                                            "[main          ]  ", "[" + type + "]: " +
                                                                    "Registered license - registered for " + info.getCompanyName() +
                                                                    " (" + info.getContactName() + ") - no limit of users users - " +
                                                                    "remaining time: " +
                                                                    info.getRemainingDurationText(maxMillis)
                                                    );
                                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                                                            "[main          ]  ",
                                                            "----------------------------------------------------------------------------");
                                                    AppSettings.pluginVersions
                                                            .put(type, "Registered license - registered for " + info
                                                                    .getCompanyName() + " (" + info.getContactName() + ") - no limit of " +
                                                                    "users - remaining time: " + info
                                                                    .getRemainingDurationText(maxMillis));

                                                    // show a warning to the user if the license is about to expire
                                                    if (info.getRemainingDays(maxMillis) < 30) {

                                                        expiringLicenses.add("[" + type + "]: " + "Registered license - will expire in " +
                                                                info.getRemainingDurationText(maxMillis));
                                                    }
                                                }
                                            }
                                        }
                                    } else {

                                        // Right server but unlisted database: rejected with code
                                        // 1106, traced at level 1 and listed in the dialog only.
                                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                                "[main          ]  ",
                                                "[" + type + "]: " + "INVALID license - error code 1106 DN " +
                                                        "(please contact <code>support@vendor.example</code>)");

                                        // to be displayed
                                        disabledLicenses.add("[" + type + "]: " + "INVALID license - error code 1106 DN");
                                    }
                                } else {

                                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                                            "[" + type + "]: " + "INVALID license - error code 1105 SN " +
                                                    "(please contact <code>support@vendor.example</code>)");

                                    // to be displayed
                                    disabledLicenses.add("[" + type + "]: " + "INVALID license - error code 1105 SN");
                                }
                            }
                        } else {

                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                                    "[" + type + "]: " + "INVALID license - error code 1104");

                            // to be displayed
                            disabledLicenses.add("[" + type + "]: " + "INVALID license - error code 1104");
                        }
                    } else {

                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                                "[" + type + "]: " + "INVALID license - error code 1103");

                        // to be displayed
                        disabledLicenses.add("[" + type + "]: " + "INVALID license - error code 1103");
                    }
                } else {

                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                            "[" + type + "]: " + "INVALID license - error code 1102");

                    // to be displayed
                    disabledLicenses.add("[" + type + "]: " + "INVALID license - error code 1102");
                }
            } else {

                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                        "[" + key + "]: " + "INVALID entry in plugin.conf");
            }
        }

        // display a warning if there's any disabled license
        if (disabledLicenses.size() > 0) {

            // Rejected and expiring licenses are shown in two separate dialogs; if showing one
            // throws HeadlessException, its list is printed to standard error instead and the
            // method carries on.
            try {

                // The rejection dialog uses the localized warning title and body text and the
                // preloaded STATUS_WARNING icon.
                PanelNavigator.showDialog(new IconDialog(false),
                        (new MessageListPanel(disabledLicenses,
                                AppSettings.localization.getTerm("warning.content.Disabled_license"),
                                ElementIconLoader
                                        .getPreloadedIcon("STATUS_WARNING"))).getPanel(),
                        AppSettings.localization.getTerm("label.Warning"),
                        true, true, null, null
                );
            } catch (HeadlessException e) {
                System.err.println("-------------------------------------------------------");
                System.err.println("License DISABLED: " + disabledLicenses);
                System.err.println("-------------------------------------------------------");
            }
        }

        // display a warning if there's any expiring license
        if (expiringLicenses.size() > 0) {

            try {

                // The expiry dialog differs only in its body text and the STATUS_INFO icon.
                PanelNavigator.showDialog(new IconDialog(false),
                        (new MessageListPanel(expiringLicenses,
                                AppSettings.localization.getTerm("warning.content.About_to_be_disabled_license"),
                                ElementIconLoader.getPreloadedIcon("STATUS_INFO")))
                                .getPanel(),
                        AppSettings.localization.getTerm("label.Warning"),
                        true, true, null, null
                );
            } catch (HeadlessException e) {
                System.err.println("-------------------------------------------------------");
                System.err.println("License about to be DISABLED: " + expiringLicenses);
                System.err.println("-------------------------------------------------------");
            }
        }

        // handle modular licenses (they must be assigned to the license bundles)
        if (AppSettings.pluginVersions.get("SUPPORT_SILVER") != null) {

            // Each bundle found in pluginVersions forces isDirty to true and adds entries for the
            // plugins it includes, pointing at the bundle's own entry. Bundles are handled in
            // order, so when several are present the last one overwrites the text of the entries
            // they share.
            AppSettings.isDirty = true;
            AppSettings.pluginVersions.put("ZENRANO_ALM",
                    "Included within the XStudio Professional License / " +
                            AppSettings.pluginVersions.get("SUPPORT_SILVER"));

            AppSettings.pluginVersions.put("ZENRANO_DOC",
                    "Included within the XStudio Professional License / " +
                            AppSettings.pluginVersions.get("SUPPORT_SILVER"));
        }

        // The Business bundle includes three plugins; the Enterprise bundle and the one after it
        // include four.
        if (AppSettings.pluginVersions.get("SUPPORT_GOLD") != null) {

            AppSettings.isDirty = true;
            AppSettings.pluginVersions.put("ZENRANO_ALM",
                    "Included within the XStudio Business License / " +
                            AppSettings.pluginVersions.get("SUPPORT_GOLD"));

            AppSettings.pluginVersions.put("ZENRANO_REG",
                    "Included within the XStudio Business License / " +
                            AppSettings.pluginVersions.get("SUPPORT_GOLD"));

            AppSettings.pluginVersions.put("ZENRANO_DOC",
                    "Included within the XStudio Business License / " +
                            AppSettings.pluginVersions.get("SUPPORT_GOLD"));
        }

        if (AppSettings.pluginVersions.get("SUPPORT_PLATINUM") != null) {

            AppSettings.isDirty = true;
            AppSettings.pluginVersions.put("ZENRANO_ALM",
                    "Included within the XStudio Enterprise License / " +
                            AppSettings.pluginVersions.get("SUPPORT_PLATINUM"));

            AppSettings.pluginVersions.put("ZENRANO_REG",
                    "Included within the XStudio Enterprise License / " +
                            AppSettings.pluginVersions.get("SUPPORT_PLATINUM"));

            AppSettings.pluginVersions.put("ZENRANO_DOC",
                    "Included within the XStudio Enterprise License / " +
                            AppSettings.pluginVersions.get("SUPPORT_PLATINUM"));

            AppSettings.pluginVersions.put("ZENRANO_SSO",
                    "Included within the XStudio Enterprise License / " +
                            AppSettings.pluginVersions.get("SUPPORT_PLATINUM"));
        }

        if (AppSettings.pluginVersions.get("QALMED_LICENSE") != null) {

            AppSettings.isDirty = true;
            AppSettings.pluginVersions.put("ZENRANO_ALM",
                    "Included within the QALMED License / " +
                            AppSettings.pluginVersions.get("QALMED_LICENSE"));

            AppSettings.pluginVersions.put("ZENRANO_REG",
                    "Included within the QALMED License / " +
                            AppSettings.pluginVersions.get("QALMED_LICENSE"));

            AppSettings.pluginVersions.put("ZENRANO_DOC",
                    "Included within the QALMED License / " +
                            AppSettings.pluginVersions.get("QALMED_LICENSE"));

            AppSettings.pluginVersions.put("ZENRANO_SSO",
                    "Included within the QALMED License / " +
                            AppSettings.pluginVersions.get("QALMED_LICENSE"));
        }

        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {

            // An enabled entry under this key, direct or from a bundle, also lifts the community
            // limit flag; getCompanyIcons and applyAppTitle test the same key before allowing
            // custom visuals.
            AppSettings.isDirty = true;
        }

        try {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Entries in plugin.conf: " + AppSettings.pluginConfig.getProperties().keySet());
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Enabled plugins: " + AppSettings.pluginVersions.keySet());
        } catch (Exception e) {

        }
    }

    /**
     * Entry point. It traces the environment, detects JNLP mode, installs the system look and
     * feel, parses name/value arguments, defaults the IPv4 preference, loads the four
     * configuration sources, sets up mail, shows the splash, starts the launcher check thread,
     * prepares the keystore and certificates, downloads custom visuals in JNLP mode and calls
     * initLookAndFeel last, which carries startup into the settings chain.
     */
    public static void main(String args[]) {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "starting XStudio 12sp21 build#15829-269...");

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "java.library.path: " + System.getProperty("java.library.path"));
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "current location : " + CUtils.getCurrentLocation());
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "user home dir    : " + System.getProperty("user.home"));
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "operating system : " + System.getProperty("os.name"));

        // The OS type reported by CNetworkInfo is kept in AppSettings.unsetIndex.
        CNetworkInfo info = new CNetworkInfo();

        // PC/Mac, Linux or other
        AppSettings.unsetIndex = info.getOsType();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "os type          : " + AppSettings.unsetIndex);

        // serverUrl is the codebase URL against which the JNLP branches below resolve
        // configuration files and visuals.
        AppSettings.serverUrl = ErrorHandler2.getCodeBase2();

        // detect JNLP mode
        AppSettings.isTrialMode = ErrorHandler2.isJnlpRunning();

        // JNLP mode calls System.setSecurityManager(null) before loading anything from the
        // codebase; the fat-client path leaves the security manager as it is.
        if (AppSettings.isTrialMode) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "disabling sandbox...");
            System.setSecurityManager(null);

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "mode             : " + "JNLP");
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "codebase URL     : " + AppSettings.serverUrl);
        } else {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "mode             : " + "Fat client");
        }

        // use the native look'n feel
        try {

            // The platform look and feel is installed first, so an --overrideLf argument below can
            // replace it; a failure only traces the exception.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {

            // handle exception
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                    e.toString());
        }

        // This loop only traces each argument; the parsing happens in the pairwise loop below.
        if (args != null) {

            for (int i = 0; i < args.length; i++) {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                        "args[" + i + "]          : " + args[i]);
            }
        }

        // Arguments are read as name/value pairs stepping by two, so a trailing name without a
        // value is ignored: --id 42 --forceIpv4 false reads two pairs, --id alone reads none. For
        // --id, --overrideLf and --options, empty values and none or - in any case count as
        // absent; --forceIpv4 accepts any non-empty value.
        if (args != null && args.length > 0) {

            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[main          ]  ",
                    "" + args.length + " arguments are available:");

            // arguments come as name/value pairs
            for (int i = 0; i + 1 < args.length; i += 2) {

                // check if we should open a specific object
                if (args[i].equals("--id") && args[i + 1] != null &&
                        args[i + 1].length() > 0 && !args[i + 1].equalsIgnoreCase("none") &&
                        !args[i + 1].equalsIgnoreCase("-")) {

                    // The id is kept for showMainWindow, which selects it once the main window
                    // exists.
                    AppSettings.pendingMessage = args[i + 1];

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                            "id to pre-select : " + AppSettings.pendingMessage);

                    // check if another instance of the application is running
                    String another = null;

                    try {

                        // The id is sent to a local HTTP listener on port 8000 with a 2000 timeout
                        // argument; any non-null reply is taken as another running instance, and
                        // this process exits with status 0. Only MalformedURLException is caught
                        // here.
                        another = CFileUtils.remoteFileToString(
                                new URL("http://localhost:8000/xstudio?id=" + AppSettings.pendingMessage),
                                2000);

                        if (another != null) {

                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                                    "[main          ]  ", "another instance of XStudio is already running!");

                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                                    "[main          ]  ", "exiting...");

                            System.exit(0);
                        }
                    } catch (MalformedURLException me) {

                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                                "wrong URL!");
                    }
                }

                if (args[i].equals("--forceIpv4") && args[i + 1] != null &&
                        args[i + 1].length() > 0) {

                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[main          ]  ",
                            "setting java.net.preferIPv4Stack property...");
                    // The --forceIpv4 value is written to java.net.preferIPv4Stack as given, which
                    // keeps the default below from applying.
                    System.setProperty("java.net.preferIPv4Stack", args[i + 1]);
                }

                if (args[i].equals("--overrideLf") && args[i + 1] != null &&
                        args[i + 1].length() > 0 && !args[i + 1].equalsIgnoreCase("none") &&
                        !args[i + 1].equalsIgnoreCase("-")) {

                    try {

                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[main          ]  ",
                                "overriding look and feel \"" + args[i + 1] + "\"...");
                        // --overrideLf takes a look-and-feel class name; if setting it fails, the
                        // platform look and feel installed earlier stays.
                        UIManager.setLookAndFeel(args[i + 1]);
                    } catch (Exception e) {

                        // handle exception
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                                e.toString());
                    }
                }

                if (args[i].equals("--options") && args[i + 1] != null &&
                        args[i + 1].length() > 0 && !args[i + 1].equalsIgnoreCase("none") &&
                        !args[i + 1].equalsIgnoreCase("-")) {

                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[main          ]  ",
                            "setting additional options \"" + args[i + 1] + "\"...");
                    // --options hands its value to CUtils.setJavaVMProperties unchanged.
                    CUtils.setJavaVMProperties(args[i + 1]);
                }
            }
        }

        // prefer IPv4 data
        String searchForIPv4 = System.getProperty("java.net.preferIPv4Stack");
        // Without a value from --forceIpv4, --options or the JVM command line, the IPv4 stack is
        // preferred.
        if (searchForIPv4 == null) {
            System.setProperty("java.net.preferIPv4Stack", "true");
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "prefer IPv4 stack: " + System.getProperty("java.net.preferIPv4Stack"));

        // show the look'n feel
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "look'n feel      : " + UIManager.getLookAndFeel());

        AppSettings.showGrid = true;
        // a failed SQL statement prompts for a restart until exitApplication clears this
        AppSettings.enableAutoRefresh = true;

        // build a listener for history navigation
        AppSettings.navigationHistory = new NavigationHistory();

        // do sync on application conf files if in fat client mode
        if (!AppSettings.isTrialMode) {

            CUtils.updateConf("xstudio.conf");
        }

        // Two separate objects are loaded from the same source: config becomes
        // AppSettings.applicationConfig, while configBackup becomes both applicationConfigBackup
        // and applicationConf and is what this class reads everywhere else. In JNLP mode a
        // malformed URL leaves both null.
        CApplicationConfProperties config = null;
        CApplicationConfProperties configBackup = null;

        if (AppSettings.isTrialMode) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Application configuration properties: " + AppSettings.serverUrl + "xstudio/" +
                            "xstudio.conf");

            try {

                // new URL(base, spec) resolves against the codebase directory: a codebase ending
                // in /app/ reads the file under /app/, while one without the trailing slash loses
                // its last path segment first.
                URL url = new URL(AppSettings.serverUrl, "xstudio/xstudio.conf");

                CFileUtils.remoteFileToString(url);

                config = new CApplicationConfProperties(url);
                configBackup = new CApplicationConfProperties(url);
            } catch (MalformedURLException e) {

                // ignore
            }
        } else {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Application configuration properties: " + "xstudio.conf");
            config = new CApplicationConfProperties("xstudio.conf");
            configBackup = new CApplicationConfProperties("xstudio.conf");
        }

        // always put the initialized object into the global references
        AppSettings.applicationConfig = config;
        AppSettings.applicationConfigBackup = configBackup;
        // the settings dialog reads and rebuilds them under these names (see SettingsReloader)
        AppSettings.applicationConf = configBackup;

        // the user preferences default from these settings and are written to the user's record
        CUserPreferencesConfProperties.serverProperties = AppSettings.applicationConfigBackup;
        CUserPreferencesConfProperties.store = (id, text) -> ServiceLocator.getUpdater().updateUserPreferences(id, text);

        // activeTabIndex defaults to 1 and becomes 2, 3 or 4 for the three database type names
        // tested, by exact match; any other type stays 1. When the configuration has no properties
        // the index stays 1 and no mail factory is built.
        AppSettings.activeTabIndex = 1;

        if (AppSettings.applicationConfigBackup.getProperties() != null) {

            if (AppSettings.applicationConfigBackup.getDatabaseType().equals("Oracle")) {

                AppSettings.activeTabIndex = 2;
            } else if (AppSettings.applicationConfigBackup.getDatabaseType()
                    .equals("SQLServer")) {

                AppSettings.activeTabIndex = 3;
            } else if (AppSettings.applicationConfigBackup.getDatabaseType().equals("MariaDB")) {

                AppSettings.activeTabIndex = 4;
            }
            AppSettings.activeTabInnerIndex = AppSettings.activeTabIndex; // the inserts read the database type under this name

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Database type: " + AppSettings.activeTabIndex + " (1=MySql, 2=Oracle, 3=SQLServer, 4=MariaDB)");

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "*** If the service stops there it is because you're using a wrong version of Java " +
                            "(only Java 7, 8, or 9 are supported)!");

            // setup SMTP service
            String host = configBackup.getSmtpHost();
            // Mail uses the SMTP settings of the backup configuration; the secure-connection value
            // selects SSL or TLS by exact match and neither for any other value, and the last
            // constructor argument is true at trace level 4 or above.
            String port = configBackup.getSmtpPort();
            String username = configBackup.getSmtpUsername();
            String password = configBackup.getSmtpPassword();
            String from = configBackup.getSmtpFrom();
            String protocol = configBackup.getSmtpSecureConnection();
            AppSettings.mailFactory = new CMailFactory(mainFrame, host, port, from, username, password,
                    protocol.equals("SSL"),
                    protocol.equals("TLS"), (AppSettings.traceLevel >= 4));
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "building splash screen...");

        // The splash is shown before the requirement, bug-tracking and plugin configurations load,
        // and stays until checkApplicationSettings disposes it.
        splashScreen = new SplashScreen();
        splashScreen.show();

        if (AppSettings.launcherCheckThread == null) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "starting protocol handler thread...");
            // The launcher check thread starts only when its AppSettings slot is empty.
            AppSettings.launcherCheckThread = new LauncherCheckThread();
            AppSettings.launcherCheckThread.start();
        }

        if (!AppSettings.isTrialMode) {

            CUtils.updateConf("requirement.conf");
        }

        // Requirement and bug-tracking configurations follow the application pattern: two objects
        // from one source, the backup also published under the Conf name, both left null by a
        // malformed URL in JNLP mode.
        CRequirementConfProperties configRequirement = null;
        CRequirementConfProperties configRequirementBackup = null;

        if (AppSettings.isTrialMode) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Requirement configuration properties: " + AppSettings.serverUrl + "xstudio/" +
                            "requirement.conf");

            try {

                URL url = new URL(AppSettings.serverUrl, "xstudio/requirement.conf");

                CFileUtils.remoteFileToString(url);

                configRequirement = new CRequirementConfProperties(url);
                configRequirementBackup = new CRequirementConfProperties(url);
            } catch (MalformedURLException e) {

                // ignore
            }
        } else {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Requirement configuration properties: " + "requirement.conf");
            configRequirement = new CRequirementConfProperties("requirement.conf");
            configRequirementBackup = new CRequirementConfProperties("requirement.conf");
        }

        // always put the initialized object into the global references
        AppSettings.requirementConfig = configRequirement;
        AppSettings.requirementConfigBackup = configRequirementBackup;
        AppSettings.requirementConf = configRequirementBackup;

        if (!AppSettings.isTrialMode) {

            CUtils.updateConf("bugtracking.conf");
        }

        CBugTrackingConfProperties configBugTracking = null;
        CBugTrackingConfProperties configBugTrackingBackup = null;

        if (AppSettings.isTrialMode) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Bug-tracking configuration properties: " + AppSettings.serverUrl + "xstudio/" +
                            "bugtracking.conf");

            try {

                URL url = new URL(AppSettings.serverUrl, "xstudio/bugtracking.conf");

                CFileUtils.remoteFileToString(url);

                configBugTracking = new CBugTrackingConfProperties(url);
                configBugTrackingBackup = new CBugTrackingConfProperties(url);
            } catch (MalformedURLException e) {

                // ignore
            }
        } else {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Bug-tracking configuration properties: " + "bugtracking.conf");
            configBugTracking = new CBugTrackingConfProperties("bugtracking.conf");
            configBugTrackingBackup = new CBugTrackingConfProperties("bugtracking.conf");
        }

        // always put the initialized object into the global references
        AppSettings.bugTrackingConfig = configBugTracking;
        AppSettings.bugTrackingConfigBackup = configBugTrackingBackup;
        AppSettings.bugTrackingConf = configBugTrackingBackup;

        // The plugin configuration is loaded once with no backup copy; checkLicenses returns early
        // when it is null or has no properties.
        CPluginConfProperties configPlugin = null;

        if (AppSettings.isTrialMode) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Plugin configuration properties: " + AppSettings.serverUrl + "xstudio/" +
                            "plugin.conf");

            try {

                URL url = new URL(AppSettings.serverUrl, "xstudio/plugin.conf");

                CFileUtils.remoteFileToString(url);

                configPlugin = new CPluginConfProperties(url);
            } catch (MalformedURLException e) {

                // ignore
            }
        } else {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                    "Plugin configuration properties: " + "plugin.conf");
            configPlugin = new CPluginConfProperties("plugin.conf");
        }

        // always put the initialized object into the global references
        AppSettings.pluginConfig = configPlugin;

        ErrorHandler2.createTmpKeystore();

        ErrorHandler2.importAllCertificates();

        // visuals: download the customized splashscreen, logo and icon
        if (AppSettings.isTrialMode &&
                ((AppSettings.applicationConfigBackup.getCompanySplashscreen() != null &&
                        !AppSettings.applicationConfigBackup.getCompanySplashscreen().equalsIgnoreCase(""))
                        ||
                        (AppSettings.applicationConfigBackup.getCompanyLogo() != null &&
                                !AppSettings.applicationConfigBackup.getCompanyLogo().equalsIgnoreCase(""))
                        ||
                        (AppSettings.applicationConfigBackup.getCompanyIcon() != null &&
                                !AppSettings.applicationConfigBackup.getCompanyIcon().equalsIgnoreCase(""))
                        ||
                        (AppSettings.applicationConfigBackup.getCompanyIntroPage() != null &&
                                !AppSettings.applicationConfigBackup.getCompanyIntroPage().equalsIgnoreCase("")))) {

            // Custom visuals are downloaded only in JNLP mode, from the visuals folder under
            // serverUrl into a visuals folder in java.io.tmpdir, the second place
            // getSplashscreenIcon and getCompanyIcons look. The intro page in the condition
            // triggers the block but is not downloaded in it.
            String tmpFolder = System.getProperty("java.io.tmpdir");
            String visualsTmpPath = tmpFolder + "/visuals";
            File visualsTmpFolder = new File(visualsTmpPath);
            CFileUtils.mkDir(visualsTmpFolder);

            // Splash, logo and icon are each fetched only when named, each in its own try block,
            // so one failed download does not skip the others.
            if (AppSettings.applicationConfigBackup.getCompanySplashscreen() != null &&
                    !AppSettings.applicationConfigBackup.getCompanySplashscreen().equalsIgnoreCase("")) {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                        "downloading " + AppSettings.applicationConfigBackup.getCompanySplashscreen() + "...");

                try {

                    URL sourceFile = new URL(AppSettings.serverUrl,
                            "visuals/" + AppSettings.applicationConfigBackup.getCompanySplashscreen());
                    File targetFile =
                            new File(visualsTmpFolder + "/" + AppSettings.applicationConfigBackup.getCompanySplashscreen());
                    CFileUtils.downloadFile(sourceFile, targetFile);

                    // verify if the download was successful
                    if (targetFile.length() == 0) {

                        // A zero-length download is deleted so the lookup methods move on to the
                        // next location rather than load an empty file; download errors are traced
                        // and startup continues.
                        CFileUtils.deleteFile(targetFile);
                    }
                } catch (Exception e) {

                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ",
                            "Error during download!");
                }
            }

            if (AppSettings.applicationConfigBackup.getCompanyLogo() != null &&
                    !AppSettings.applicationConfigBackup.getCompanyLogo().equalsIgnoreCase("")) {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                        "downloading " + AppSettings.applicationConfigBackup.getCompanyLogo() + "...");

                try {

                    URL sourceFile = new URL(AppSettings.serverUrl,
                            "visuals/" + AppSettings.applicationConfigBackup.getCompanyLogo());
                    File targetFile =
                            new File(visualsTmpFolder + "/" + AppSettings.applicationConfigBackup.getCompanyLogo());
                    CFileUtils.downloadFile(sourceFile, targetFile);

                    // verify if the download was successful
                    if (targetFile.length() == 0) {

                        CFileUtils.deleteFile(targetFile);
                    }
                } catch (Exception e) {

                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ",
                            "Error during download!");
                }
            }

            if (AppSettings.applicationConfigBackup.getCompanyIcon() != null &&
                    !AppSettings.applicationConfigBackup.getCompanyIcon().equalsIgnoreCase("")) {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                        "downloading " + AppSettings.applicationConfigBackup.getCompanyIcon() + "...");

                try {

                    URL sourceFile = new URL(AppSettings.serverUrl,
                            "visuals/" + AppSettings.applicationConfigBackup.getCompanyIcon());
                    File targetFile =
                            new File(visualsTmpFolder + "/" + AppSettings.applicationConfigBackup.getCompanyIcon());
                    CFileUtils.downloadFile(sourceFile, targetFile);

                    // verify if the download was successful
                    if (targetFile.length() == 0) {

                        CFileUtils.deleteFile(targetFile);
                    }
                } catch (Exception e) {

                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ",
                            "Error during download!");
                }
            }
        }

        // initLookAndFeel comes last because it continues into the settings chain and, through it,
        // the login screen.
        initLookAndFeel();
    }

    /**
     * Returns the custom splash image when its file exists in ../visuals/, then in the visuals
     * folder under java.io.tmpdir, then in visuals/; otherwise, or with no custom name configured,
     * the bundled splash resource. Unlike getCompanyIcons it does not consult licenses.
     */
    public static ImageIcon getSplashscreenIcon() {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                "getting company splashscreen: " + AppSettings.applicationConfigBackup.getCompanySplashscreen()
                        + "...");

        if (AppSettings.applicationConfigBackup.getCompanySplashscreen() != null &&
                !AppSettings.applicationConfigBackup.getCompanySplashscreen().equalsIgnoreCase("")) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                    "trying from ../visuals/");
            // Both relative candidates resolve against the process working directory; only the
            // middle one uses java.io.tmpdir.
            File splashscreenFile =
                    new File("../visuals/" + AppSettings.applicationConfigBackup.getCompanySplashscreen());

            if (!splashscreenFile.exists()) {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                        "trying from " + System.getProperty("java.io.tmpdir") + "/visuals/");
                splashscreenFile =
                        new File(System.getProperty("java.io.tmpdir") + "/visuals/" +
                                AppSettings.applicationConfigBackup.getCompanySplashscreen());
            }

            if (!splashscreenFile.exists()) {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                        "trying from visuals/");
                splashscreenFile =
                        new File("visuals/" + AppSettings.applicationConfigBackup.getCompanySplashscreen());
            }

            if (splashscreenFile.exists()) {

                return new ImageIcon(splashscreenFile.getAbsolutePath());
            }
        }

        // use the default splashscreen
        URL splashscreenUrl = ClassLoaderHolder.getInstance().getClassLoader()
                .getResource("resources/icons/zenrano_splashscreen.png");

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[main          ]  ",
                "got image icon from URL " + splashscreenUrl.getFile());

        return new ImageIcon(splashscreenUrl);
    }

    /**
     * Returns the frame's icon images. With pluginVerification true and no enabled main plugin
     * entry, a configured custom icon causes an error message, is cleared from the configuration
     * and the default icons are returned. Otherwise a custom icon found in the same three folders
     * as the splash is returned as a one-element list, and a missing file or an exception falls
     * back to the four bundled sizes from 16 to 128 pixels.
     */
    public static Vector getCompanyIcons(boolean pluginVerification) {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                "getting company icon: " + AppSettings.applicationConfigBackup.getCompanyIcon());

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                "plugin verification: " + pluginVerification);

        if (AppSettings.applicationConfigBackup.getCompanyIcon() != null &&
                !AppSettings.applicationConfigBackup.getCompanyIcon().equalsIgnoreCase("") &&
                pluginVerification && AppSettings.pluginVersions.get("ZENRANO_ALM") == null) {

            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                    "NO LICENSE TO CUSTOMIZE THE VISUALS!");

            CUtils.showErrorMessage(null,
                    "Missing License",
                    "The customization of the visuals (i.e. icon, logo in report) is a feature available only from a registered " +
                            "<b>XStudio Business</b> or <b>XStudio Enterprise</b> version.<br/>" +
                            "It appears you're a user of <b>XStudio</b> (free version) or <b>XStudio Professional</b> so this feature has been automatically disabled.<br/>" +
                            "To avoid this message, you can open the settings from the menu and clear the configuration parameters " +
                            "related to visuals customization.",
                    JOptionPane.ERROR_MESSAGE);

            // Clearing the setting makes both custom-icon branches false on later calls, so the
            // message appears once per run.
            AppSettings.applicationConfigBackup.setCompanyIcon("");
        } else if (AppSettings.applicationConfigBackup.getCompanyIcon() != null &&
                !AppSettings.applicationConfigBackup.getCompanyIcon().equalsIgnoreCase("")) {

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                    "trying from ../visuals/");
            File iconsFile =
                    new File("../visuals/" + AppSettings.applicationConfigBackup.getCompanyIcon());

            if (!iconsFile.exists()) {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                        "trying from " + System.getProperty("java.io.tmpdir") + "/visuals/");
                iconsFile = new File(System.getProperty("java.io.tmpdir") + "/visuals/"
                        + AppSettings.applicationConfigBackup.getCompanyIcon());
            }

            if (!iconsFile.exists()) {

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                        "trying from visuals/");
                iconsFile =
                        new File("visuals/" + AppSettings.applicationConfigBackup.getCompanyIcon());
            }

            if (iconsFile.exists()) {

                try {

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                            "icon file              : " + iconsFile + ".");
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                            "icon file absolute path: " + iconsFile.getAbsolutePath() + ".");

                    ImageIcon iconImage = new ImageIcon(iconsFile.getAbsolutePath());

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                            "icon                   : " + iconImage + ".");
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                            "image                  : " + iconImage.getImage() + ".");

                    // A custom icon gives a single image, while the bundled defaults give four
                    // sizes for the frame to choose from.
                    Vector icons = new Vector();
                    icons.add(iconImage.getImage());

                    return icons;
                } catch (Exception e) {

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                            "[utilities     ]  ", "Exception detected!");
                    e.printStackTrace();
                }

            }
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ",
                "using the default icons");

        // The default icons, like the default splash, come from bundled resources through the
        // class loader held by ClassLoaderHolder.
        URL iconUrl16 = ClassLoaderHolder.getInstance().getClassLoader()
                .getResource("resources/icons/xstudio_icon_16x16.png");
        URL iconUrl32 = ClassLoaderHolder.getInstance().getClassLoader()
                .getResource("resources/icons/xstudio_icon_32x32.png");
        URL iconUrl64 = ClassLoaderHolder.getInstance().getClassLoader()
                .getResource("resources/icons/xstudio_icon_64x64.png");
        URL iconUrl128 = ClassLoaderHolder.getInstance().getClassLoader()
                .getResource("resources/icons/xstudio_icon_128x128.png");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "got image icons from URLs:");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "- " + iconUrl16);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "- " + iconUrl32);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "- " + iconUrl64);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
                "- " + iconUrl128);

        ImageIcon icon16 = new ImageIcon(iconUrl16);
        ImageIcon icon32 = new ImageIcon(iconUrl32);
        ImageIcon icon64 = new ImageIcon(iconUrl64);
        ImageIcon icon128 = new ImageIcon(iconUrl128);

        Vector icons = new Vector();
        icons.add(icon16.getImage());
        icons.add(icon32.getImage());
        icons.add(icon64.getImage());
        icons.add(icon128.getImage());
        return icons;
    }

    public static void applyAppTitle(boolean pluginVerification) {

        if (AppSettings.applicationConfigBackup.getAppTitle() != null &&
                !AppSettings.applicationConfigBackup.getAppTitle().equalsIgnoreCase("") &&
                pluginVerification && AppSettings.pluginVersions.get("ZENRANO_ALM") == null) {

            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ",
                    "NO LICENSE TO CUSTOMIZE THE VISUALS!");

            CUtils.showErrorMessage(null,
                    "Missing License",
                    "The customization of the visuals (i.e. application name) is a feature available only from a registered " +
                            "<b>XStudio Business</b> or <b>XStudio Enterprise</b> version.<br/>" +
                            "It appears you're a user of <b>XStudio</b> (free version) or <b>XStudio Professional</b> so this feature has been automatically disabled.<br/>" +
                            "To avoid this message, you can open the settings from the menu and clear the configuration parameters " +
                            "related to visuals customization.",
                    JOptionPane.ERROR_MESSAGE);

            // restore the default title
            AppSettings.appName = "XStudio";
            AppSettings.copyrightNotice = "(c) copyright Vendor";
        } else if ((AppSettings.applicationConfigBackup.getAppTitle() != null &&
                !AppSettings.applicationConfigBackup.getAppTitle().equalsIgnoreCase(""))) {

            // apply in the interface
            AppSettings.appName = AppSettings.applicationConfigBackup.getAppTitle();
            AppSettings.copyrightNotice = "";
        }
    }

    /**
     * Null until setUpApplication captures the glass pane.
     */
    public static Component getGlassPane() {

        return glassPane;
    }

    /**
     * Null before setUpApplication and again after a check method or checkUserPreferencesSettings
     * disposes the frame.
     */
    public static JFrame getMainFrame() {

        return mainFrame;
    }

    /**
     * Each setter only replaces the reference; the dialog previously held is not disposed.
     */
    public static void setLoginScreen(LoginScreen loginScreen) {

        CStudioMain.loginScreen = loginScreen;
    }

    public static void setSettingsScreen(SettingsDialog settingsScreen) {

        CStudioMain.settingsScreen = settingsScreen;
    }

    public static void setPreferencesScreen(DialogOwner preferencesScreen) {

        CStudioMain.preferencesScreen = preferencesScreen;
    }
}
