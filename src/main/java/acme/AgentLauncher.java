/*
 * Starts an agent process in stages, with all state held in static fields shared by the methods,
 * so they expect this order of calls. main_agent reads command-line pairs and four configuration
 * files into shared settings, then calls createAndShowGUI, or checkApplicationSettings directly
 * when AgentFlags.headless is set. The checks form a chain: checkApplicationSettings, then
 * checkRequirementSettings, then checkBugTrackingSettings. Each one either moves on, sometimes
 * with a feature disabled, or stops, in some cases leaving the settings dialog open in
 * applicationSettingsScreen. The last check queues a loader on the Swing event thread.
 * loadApplication authenticates again, finds or registers this agent's record, loads the trigger
 * and lookup data, starts a keep-alive thread, and then builds the main frame or, headless, starts
 * an AgentPoolStarter.
 */
package acme;

import com.zenrano.xcommon.CMailFactory;
import com.zenrano.xcommon.CNetworkInfo;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.conf_properties.CSsoConfProperties;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xcommon.utils.network.CLocalFileFactory;
import com.zenrano.xcommon.utils.network.CSmbFactory;
import com.zenrano.xstudio.gui.CStudioMain;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.ClassLoaderHolder;
import com.zenrano.xstudio_agent.AgentCallbacks;
import com.zenrano.xstudio_agent.AgentFlags;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Starts the XAgent and XSubAgent; main_agent() is the entry point.
 */
public abstract class AgentLauncher implements NumericValues, IConstants, IConstantsResults, IConstantsStyle, IConstantsThread, AgentCallbacks {

   /**
    * Set by createAndShowGUI, then disposed and reset to null by checkApplicationSettings once
    * authentication has answered. It stays null in headless runs, because main_agent then skips
    * createAndShowGUI.
    */
   static public AgentSplashScreen splashScreen = null;

   /**
    * Settings dialog shared by the check chain. A check that needs the user's input builds it only
    * while this is null, so a later retry reuses the same dialog. A check that succeeds or falls
    * back disposes it and resets this to null.
    */
   static public SettingsDialog applicationSettingsScreen = null;

   /**
    * Main window, built by loadApplication only when not headless and also stored in
    * AppContext.rootFrame there. setRootFrame replaces only this field.
    */
   private static JFrame rootFrame;
   
   /**
    * Glass pane of rootFrame, given a wait cursor and a mouse listener in loadApplication. Null
    * until then and in headless runs.
    */
   private static Component glassPane;
   
   /**
    * Overlay built on the frame's content pane. The same object is handed to
    * AgentFlags.agentHandle before its GUI is built.
    */
   private static SplashOverlay splashLoader;

   
   /**
    * Does nothing. The class is abstract, so instances come only from subclasses, while all the
    * startup logic here is static.
    */
   public AgentLauncher() {
   }

   /**
    * Runs only in non-headless mode, after main_agent has loaded the configuration. It styles
    * Swing, shows the splash screen while element icons load, then enters the settings chain
    * through checkApplicationSettings, which also dismisses the splash.
    */
   protected static void createAndShowGUI() {
      // use the system look and feel and adjust its colors and fonts
      try {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "setting skin...");
         // Any failure from here to the ClassLoader entry lands in the empty catch below. The
         // remaining puts are then skipped and the defaults of the active look and feel stay, but
         // the splash screen still appears.
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
         
         // These puts go into the UIManager defaults, so they apply to components created
         // afterwards, which includes every window built later in startup.
         UIManager.put("Panel.background", COLOR_PANEL_BACKGROUND);
         UIManager.put("ToolBar.background", COLOR_PANEL_BACKGROUND);
         UIManager.put("Button.background", COLOR_PANEL_BACKGROUND);
         UIManager.put("Label.background", COLOR_PANEL_BACKGROUND);
         UIManager.put("Menu.background", COLOR_PANEL_BACKGROUND);
         UIManager.put("SplitPane.background", COLOR_PANEL_BACKGROUND);
         UIManager.put("SplitPaneDivider.draggingColor", COLOR_PANEL_BACKGROUND);
         UIManager.put("OptionPane.background", COLOR_PANEL_BACKGROUND);
         UIManager.put("Table.selectionBackground", COLOR_DARK_ORANGE);
         UIManager.put("Panel.foreground", COLOR_VERY_DARK_BLUE);
         UIManager.put("TableHeader.foreground", COLOR_VERY_DARK_BLUE);
         UIManager.put("TitledBorder.titleColor", COLOR_VERY_DARK_BLUE);
         UIManager.put("ProgressBar.selectionBackground", COLOR_EXTREMELY_DARK_GREY);
         UIManager.put("ProgressBar.selectionForeground", COLOR_EXTREMELY_DARK_GREY);
         // Empty borders remove the outline of the split pane and the frame of its divider.
         UIManager.put("SplitPane.border", BorderFactory.createEmptyBorder());
         UIManager.put("SplitPaneDivider.border", BorderFactory.createEmptyBorder());
 
         UIManager.put("Panel.font", FONT_SMALL_PLAIN);
         UIManager.put("ToolBar.font", FONT_SMALL_PLAIN);
         UIManager.put("TabbedPane.font", FONT_SMALL_PLAIN);
         UIManager.put("Button.font", FONT_SMALL_PLAIN);
         UIManager.put("ToolTip.font", FONT_SMALL_PLAIN);
         UIManager.put("TableHeader.font", FONT_SMALL_PLAIN);
         UIManager.put("Menu.font", FONT_NORMAL_PLAIN);
         UIManager.put("TitledBorder.font", FONT_NORMAL_PLAIN);
 
         // Swing's UIDefaults reads the "ClassLoader" entry when it loads UI delegate classes, so
         // delegates are loaded through the same loader as this class.
         UIManager.getLookAndFeelDefaults().put("ClassLoader", AgentLauncher.class.getClassLoader());

      } catch (Exception e) {
      }

      // splash screen
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "building splash screen...");
      // Shown before the icon loading and the database and server connections below, so it stays
      // visible while they run. It is disposed in checkApplicationSettings.
      splashScreen = new AgentSplashScreen();
      splashScreen.show();
      
      ElementIconLoader.loadAll();
      
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> checking application settings...");
      // Called on the same thread as createAndShowGUI. The chain ends by queueing a loader on the
      // event dispatch thread with invokeLater.
      checkApplicationSettings();
   }

   // arguments given with --login <username>:<password>
   private static String argUsername = "";
   /**
    * Both stay empty unless main_agent sees a --login pair. authenticate treats them as present
    * only when neither is blank after trimming.
    */
   private static String argPassword = "";

   /**
    * Returns the status of the connection attempt. With both --login parts non-blank it connects
    * with those credentials, otherwise with the StartupUtils defaults. checkApplicationSettings
    * compares the result with the StartupUtils status codes, and loadApplication compares it with
    * DatabaseSetup.RESULT_OK. Example: "--login u:" leaves argPassword empty, so the defaults are
    * used.
    */
   public static short authenticate() {
      short res;
      if (argUsername != null
      && argUsername.trim().length() > 0
      && argPassword != null
      && argPassword.trim().length() > 0) {
         // use the --login arguments
         res = StartupUtils.connectRestServer(argUsername, argPassword);
      } else {
         // Also reached when only one of the two parts is given, for example a username with a
         // blank password.
         res = StartupUtils.connectWithDefaults();
      }
      return res;
   }

   /**
    * First link of the settings chain. The database connection comes first, then authentication,
    * and only after both is the splash removed, so it covers both waits. A status other than the
    * three tested leaves everything as it is and the chain stops there.
    */
   public static void checkApplicationSettings() {
      // open the main database as the client's chain does: it registers the SQL engines (ServiceLocator) the agent reads
      DatabaseSetup.connectDatabase();
      // authenticate with the --login arguments if they exist
      short res = authenticate();
      // dismiss the splash screen
      if (splashScreen != null) {
         // The splash is disposed whatever the status, including failure.
         splashScreen.getWindow().dispose();
         splashScreen = null;
      }
      // On error nothing else is set up: no dialog is shown, the chain ends and the method returns
      // normally.
      if (res == StartupUtils.STATUS_ERROR) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Connection failure!");
         return;

      } else if (res == StartupUtils.STATUS_WARNING) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Connection retry...");
         // A retry needs the user. The settings dialog is built only if none exists and is kept in
         // applicationSettingsScreen, and this call ends without continuing the chain.
         if (applicationSettingsScreen == null) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "building application settings screen...");
            applicationSettingsScreen = new SettingsDialog(AgentLauncher.class);
            applicationSettingsScreen.buildDialog();
         }

      } else if (res == StartupUtils.STATUS_OK) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Connection success");
         // dismiss application settings screen still visible
         if (applicationSettingsScreen != null) {
            // applyPatches runs on the dialog before it is disposed, while the reference is still
            // set.
            applicationSettingsScreen.applyPatches();
         }
         if (applicationSettingsScreen != null) {
            applicationSettingsScreen.getDialog().dispose();
            applicationSettingsScreen = null;
         }
         // A compatibility result of 2 ends the process with exit status 1 before any requirement
         // or bug-tracking work. Every other result continues.
         if (XStudioRestApi.checkDatabaseSchemaCompatibility() == 2) {
            System.exit(1);
         }

         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> checking requirement settings...");
         checkRequirementSettings();
      }
   }

   /**
    * Second link. An error is not fatal: requirements are switched off in AppContext and the chain
    * goes on to bug tracking. An abort stops the chain with the settings dialog open. Any other
    * result closes the dialog and continues.
    */
   public static void checkRequirementSettings() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> checking requirement settings...");
      // check requirement settings
      short res = DatabaseSetup.connectRequirementDatabases();
      if (res == DatabaseSetup.RESULT_ERROR) {
         if (applicationSettingsScreen != null) {
            applicationSettingsScreen.getDialog().dispose();
            applicationSettingsScreen = null;
         }
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "disabling temporarily requirements (user needs to fix it afterwards)...");
         // Only this flag is changed here; the requirement configuration loaded by main_agent
         // stays as it is.
         AppContext.requirementsEnabled = false;
         checkBugTrackingSettings();
      } else if (res == DatabaseSetup.RESULT_ABORT) {
         // Same reuse rule as in checkApplicationSettings: the dialog is built only when none is
         // open, so an abort after a retry keeps the existing one.
         if (applicationSettingsScreen == null) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "building application settings screen...");
            applicationSettingsScreen = new SettingsDialog(AgentLauncher.class);
            applicationSettingsScreen.buildDialog();
         }
      } else {
         if (applicationSettingsScreen != null) {
            applicationSettingsScreen.getDialog().dispose();
            applicationSettingsScreen = null;
         }
         checkBugTrackingSettings();
      }
   }

   /**
    * Last link. Both the error branch and the normal branch apply the servlet trace level from the
    * application configuration and queue a loader with invokeLater, so this method returns before
    * the loader runs. The error branch disables bug tracking and queues ApplicationLoader2; the
    * normal branch queues ApplicationLoader. An abort queues nothing and leaves the settings
    * dialog open.
    */
   public static void checkBugTrackingSettings() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> checking bug-tracking settings...");
      // check bugtracking settings
      short res = DatabaseSetup.connectBugTrackingDatabases();
      if (res == DatabaseSetup.RESULT_ERROR) {
         if (applicationSettingsScreen != null) {
            applicationSettingsScreen.getDialog().dispose();
            applicationSettingsScreen = null;
         }
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "disabling temporarily bug-tracking (user needs to fix it afterwards)...");
         // Disabling here lets startup go on without bug tracking instead of stopping on a bad
         // bug-tracking setup.
         AppContext.bugTrackingEnabled = false;
         // apply the trace level from the application configuration
         AppSettings.setTraceLevel(AppSettings.applicationConfigBackup.getServletTraceLevel());
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "------------------------------------------------------------");
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Create the GUI and run the swing application in the EDT");
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "------------------------------------------------------------");
         SwingUtilities.invokeLater(new ApplicationLoader2());
      } else if (res == DatabaseSetup.RESULT_ABORT) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "invalid bug-tracking settings, try again!");
         // Built only when absent, as in the other checks, so a dialog opened by an earlier step
         // is reused.
         if (applicationSettingsScreen == null) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "building bug-tracking settings screen...");
            applicationSettingsScreen = new SettingsDialog(AgentLauncher.class);
            applicationSettingsScreen.buildDialog();
         }
      } else {
         if (applicationSettingsScreen != null) {
            applicationSettingsScreen.getDialog().dispose();
            applicationSettingsScreen = null;
         }
         // if bug tracking = none, disable it
         if (AppContext.bugTrackingConfigBackup.bugTrackingSelection[0].equalsIgnoreCase("None")) {
            // The first entry of bugTrackingSelection is compared without regard to case, so
            // "none" and "NONE" both turn bug tracking off, and the normal loader is still queued.
            AppSettings.bugTrackingEnabled = false;
         }
         // apply the trace level from the application configuration
         AppSettings.setTraceLevel(AppSettings.applicationConfigBackup.getServletTraceLevel());
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "------------------------------------------------------------");
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Create the GUI and run the swing application in the EDT");
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "------------------------------------------------------------");
         // Runs the loader later on the event dispatch thread. Code after this call on the same
         // thread must not assume the loader has run.
         SwingUtilities.invokeLater(new ApplicationLoader());
      }
   }


   /**
    * Builds the running agent once the checks have passed, reading applicationConfigBackup as set
    * by main_agent. Steps run in this order: web URL, temp folder, authentication (exit on
    * failure), agent record, trigger, lookup data, license check, keep-alive thread, then either
    * the main frame or the headless pool starter.
    */
   public static void loadApplication() {
      AppSettings.serverUrlText = AppSettings.applicationConfigBackup.getRestApiBaseUrl().replaceFirst("/api", "/xstudio.web");
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "+-----------------------------------------------------------------------------+");
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "| XStudio.web base URL: " + AppContext.serverUrlText);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "+-----------------------------------------------------------------------------+");

      ErrorHandler2.initTempFolder();

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> Authenticating...");
      // Authenticates again with the same rules as authenticate. Any status other than
      // DatabaseSetup.RESULT_OK ends the process with exit status 1.
      if (authenticate() != DatabaseSetup.RESULT_OK) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "+----------------------------------------------------------+");
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "| COULDN'T AUTHENTICATE TO THE REST API SERVER. EXITING... |");
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "+----------------------------------------------------------+");
         System.exit(1);
      }

      // get current agent id
      String agtId = null;
      // The agent's name is the alias in AppContext.currentServerName when non-empty. Otherwise it
      // is the local host name, and failing that the COMPUTERNAME or HOSTNAME environment
      // variable.
      if (AppContext.currentServerName != null
      && AppContext.currentServerName.length() > 0) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> Checking if the aliased agent already exists in the DB...");
         // try looking for the named agent (an agent with this name may already exist in the DB)
         String id = ""+XStudioRestApi.getAgentId(AppContext.currentServerName);
         // The "" + prefix turns the looked-up id into a string. An id of "-1" or an empty string
         // is taken as not found, and a new agent is registered under the same name with this
         // machine's OS type.
         if (id == null || id.length() <= 0 || id.equals("-1")) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Creating current agent id...");
            // if not, create it
            String osType = CNetworkInfo.osTypeToString(new CNetworkInfo().getOsType());
            // The id returned by the registration replaces the lookup result and becomes the agent
            // id.
            id = XStudioRestApi.createAgentAuto(AppContext.currentServerName, osType);
         }
         agtId = id;
      } else {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> Checking if the current agent already exists in the DB...");
         try {
            // getLocalHost throws UnknownHostException when the host name cannot be resolved,
            // which moves control to the environment-variable fallback below.
            String localHostName = InetAddress.getLocalHost().getHostName();
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "localHostName = " + localHostName);
            String id = ""+XStudioRestApi.getAgentId(localHostName);
            if (id == null || id.length() <= 0 || id.equals("-1")) {
               CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Creating current agent id...");
               // if not, create it
               id = XStudioRestApi.createAgentAuto(localHostName, CNetworkInfo.osTypeToString(new CNetworkInfo().getOsType()));
            }
            agtId = id;
         } catch (UnknownHostException e) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't retrieve the local address: " + e.getMessage() + " (maybe you system is badly configured or your DNS settings are a bit exotic)");
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Let's try to retrieve the local computername / hostname...");
            // COMPUTERNAME is checked first, and HOSTNAME only when it is unset.
            String hostName = System.getenv("COMPUTERNAME");
            if (hostName == null) hostName = System.getenv("HOSTNAME");
            if (hostName != null) {
               String id = ""+XStudioRestApi.getAgentId(hostName);
               if (id == null || id.length() <= 0 || id.equals("-1")) {
                  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Creating current agent id...");
                  // if not, create it
                  id = XStudioRestApi.createAgentAuto(hostName, CNetworkInfo.osTypeToString(new CNetworkInfo().getOsType()));
               }
               agtId = id;
            } else {
               // With neither variable set, agtId stays null here.
               CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "Couldn't retrieve the local computername / hostname");
            }
         }
      }
      // The agent id is stored in currentProjectName and the name read back from the server in
      // currentUserName. The trace lines below print both.
      AppContext.currentProjectName = agtId;
      AppContext.currentUserName = XStudioRestApi.getAgentName(agtId);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Current agent id  : " + AppContext.currentProjectName);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Current agent name: " + AppContext.currentUserName);

      // call a trigger (if available)
      loadTrigger();

      // retrieve data:
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "retrieving timetags...");
      // One timetags response feeds two maps: sortedTags maps id to name and sortedLabels maps
      // name to id, so both describe the same data from opposite sides.
      String timetagsJson = XStudioRestApi.getAllTimetags();
      AppSettings.sortedTags = ErrorHandler2.readIdToNameFromJson(timetagsJson);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", AppContext.sortedTags.toString());
      AppSettings.sortedLabels = ErrorHandler2.readNameToIdFromJson(timetagsJson);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", AppContext.sortedLabels.toString());
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "retrieving testTypeIdTestTypeName/Alias/Color/IndexHashtable hashtable...");
      // The test-type response fills the AppContext tables traced below: ids, and names, aliases
      // and colors by id.
      ErrorHandler2.loadObjectStylesFromJson(XStudioRestApi.getTestTypes());

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", AppContext.testTypeIds.toString());
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", AppContext.testTypeNamesById.toString());
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", AppContext.testTypeAliasesById.toString());
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", AppContext.testTypeColorsById.toString());

      // Licenses are checked after the agent is identified and its lookup data loaded, and before
      // the keep-alive thread starts.
      CStudioMain.checkLicenses();

      // start keep-alive thread
      if (AppContext.restKeepAliveThread == null) {
         // A keep-alive thread is started only when none is recorded yet, so a second pass through
         // here does not start another. Its timeout comes from the application configuration.
         CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[main          ]  ", "starting XStudio REST keepalive thread with a timeout of " + AppContext.applicationConfigBackup.getTimeoutKeepaliveApplication() + " seconds...");
         AppContext.restKeepAliveThread = new KeepAliveThread2();
         AppContext.restKeepAliveThread.start();
      }

      // create the main application frame
      if (!AgentFlags.headless) {
         // AgentFlags.mode 1 picks the first title and any other mode the second. An alias, when
         // set, is appended in quotes.
         String title = ((AgentFlags.mode == 1) ? "XAgent v12sp21 build#15829-269" : "XSubAgent v12sp21 build#15829-269");
         if (AppContext.currentServerName != null
         && AppContext.currentServerName.length() > 0) {
            title += " - alias \"" + AppContext.currentServerName + "\"";
         }
         rootFrame = new JFrame(title);
         // Four icon sizes from the shared class loader go into setIconImages, so the platform can
         // pick the size that best fits each place it shows the frame's icon.
         URL rs16 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_16x16.png");
         URL rs32 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_32x32.png");
         URL rs64 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_64x64.png");
         URL rs128 = ClassLoaderHolder.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_128x128.png");
         CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "got image icons from URLs:");
         CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "- " + rs16);
         CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "- " + rs32);
         CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "- " + rs64);
         CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "- " + rs128);
         ImageIcon xAgentIcon16 = new ImageIcon(rs16);
         ImageIcon xAgentIcon32 = new ImageIcon(rs32);
         ImageIcon xAgentIcon64 = new ImageIcon(rs64);
         ImageIcon xAgentIcon128 = new ImageIcon(rs128);
         Vector<Image> appIcons = new Vector<Image>();
         appIcons.add(xAgentIcon16.getImage());
         appIcons.add(xAgentIcon32.getImage());
         appIcons.add(xAgentIcon64.getImage());
         appIcons.add(xAgentIcon128.getImage());
         rootFrame.setIconImages(appIcons);
         
         // glass pane with a wait cursor
         glassPane = rootFrame.getGlassPane();
         // A visible glass pane with a mouse listener takes mouse events away from the components
         // beneath it. Combined with the wait cursor, this blocks clicks while it shows; it is not
         // made visible here.
         glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         glassPane.addMouseListener(new NoOpMouseAdapter());
         
         Container contentPane = rootFrame.getContentPane();
         splashLoader = new SplashOverlay(contentPane);
         // set before buildGui, which starts the pool whose log goes to this handle
         AgentFlags.agentHandle = splashLoader;
         
         // A failure in buildGui is only printed; the frame is still registered, packed and shown.
         try {
           splashLoader.buildGui(splashScreen);
         } catch (Exception e) {
           e.printStackTrace();
         }

         
         // The frame is kept in AppContext as well as in rootFrame.
         AppContext.rootFrame = rootFrame;

         // add a window listener to act on window-closing events
         rootFrame.addWindowListener( new ExitOnCloseAdapter() );

         // pack & enable the frame

         rootFrame.setResizable(true);
         // pack sizes the frame from its content first, so the centering on the next line uses the
         // final size; passing null centers the frame on the screen.
         rootFrame.pack();
         rootFrame.setLocationRelativeTo(null); // centered
         rootFrame.setVisible(true);
         rootFrame.repaint();
         rootFrame.validate();
      } else {
         // Headless runs build no window and start the agent pool here directly; with a window,
         // buildGui starts it.
         AgentPoolStarter agentPoolStarter = new AgentPoolStarter();
         agentPoolStarter.start();
      }
   }
   
   /**
    * Loads the trigger named by trigger.implementation as the client's start does and initializes
    * it. A trigger whose initialization fails is dropped, and the agent goes on without it.
    */
   public static void loadTrigger() {
      // trim makes a name of only spaces count as no trigger, and then nothing is loaded.
      String triggerName = AppSettings.applicationConfigBackup.getTriggerImplementation().trim();
      if (triggerName.length() > 0) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "The system is configured to use a trigger implementation: " + triggerName + ".");
         // The loader receives the trigger name and serverUrl, the codebase set in main_agent.
         AppSettings.trigger = com.zenrano.xstudio_agent.SessionRunner.loadTrigger(triggerName, AppSettings.serverUrl);
         if (AppSettings.trigger == null) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[main          ]  ", "Couldn't instanciate the trigger!");
         } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "initializing the trigger...");
            // Only a result of 1 counts as success. Any other value drops the trigger, so later
            // code sees AppSettings.trigger as null.
            if (AppSettings.trigger.initialize().getResult() != 1) {
               CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[main          ]  ", "trigger.initialize() returned a failure!");
               AppSettings.trigger = null;
            }
         }
      }
   }

   public static java.awt.Component getGlassPane() {
      // Null before loadApplication has built the frame, and in headless runs.
      return glassPane;
   }
   
   public static JFrame getRootFrame() {
      return rootFrame;
   }

   public static void setRootFrame(JFrame frame) {
      // Changes only this class's field; AppContext.rootFrame keeps the frame set by
      // loadApplication.
      rootFrame = frame;
   }

   /**
    * Set the new SettingsDialog
    */
   public static void setApplicationSettingsScreen(SettingsDialog sd) {
      // A dialog installed here is reused by the check chain instead of a new one, since each
      // check builds a dialog only while this field is null.
      applicationSettingsScreen = sd;
   }

   /**
    * Get the SettingsDialog
    */
   public static SettingsDialog getApplicationSettingsScreen() {
      // Null whenever no settings dialog is open.
      return applicationSettingsScreen;
   }

   /**
    * Entry point. In order it sets up the OS type and launch mode, the command-line pairs and the
    * IPv4 default, and the four configuration files with the attachment, database and mail
    * settings taken from the application configuration. Then it creates the temporary keystore,
    * and finally enters the settings chain, through createAndShowGUI or directly in headless mode.
    */
   public static void main_agent(final String[] args) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "starting XAgent 12sp21 build#15829-269...");
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "java.library.path: " + System.getProperty("java.library.path"));
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "current location : " + CUtils.getCurrentLocation());
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "user home dir    : " + System.getProperty("user.home"));
      // unsetIndex keeps the numeric OS type from CNetworkInfo.
      AppSettings.unsetIndex = new CNetworkInfo().getOsType();
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "os type          : " + AppContext.unsetIndex);
      
      // The codebase and the JNLP check decide where configuration is read. With isTrialMode set,
      // each .conf file is fetched from "xstudio/<name>" relative to the codebase URL; otherwise
      // the local file is read after CUtils.updateConf.
      AppSettings.serverUrl = ErrorHandler2.getCodeBase2();
      AppSettings.isTrialMode = ErrorHandler2.isJnlpRunning();
      if (AppContext.isTrialMode) {
      
         // disable the sandbox
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "disabling sandbox...");
         System.setSecurityManager(null);

         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "mode             : JNLP");
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "codebase URL     : " + AppContext.serverUrl);
      } else {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "mode             : Fat client");
      }

      // Headless runs never touch the look and feel, here or in the --overrideLf branch.
      if (!AgentFlags.headless) {
         // set the system look & feel
         try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
         } catch (Exception e) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[main          ]  ", e.toString());
         }
      }

      // Arguments are read as key/value pairs: i moves by 2, args[i] is the key and args[i+1] its
      // value, and unknown keys are skipped together with their values. Example:
      // "--onlyNotExecuted true --options x" sets onlyNotExecuted and then passes "x" to
      // setJavaVMProperties.
      if (args != null && args.length > 0) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", args.length + " arguments are available:");

         for (int i = 0; i < args.length; i += 2) {
            // For --login, --onlyNotExecuted, --overrideLf and --options, a value of "none" or "-"
            // in any case counts as absent; --forceIpv4 has no such check.
            if (args[i].equals("--login") && args[i+1] != null && args[i+1].length() > 0 && !args[i+1].equalsIgnoreCase("none") && !args[i+1].equalsIgnoreCase("-")) {
               CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "entering login credentials...");
               String val = args[i+1];
               // Splitting at the first colon lets the password contain colons: "u:p:q" gives
               // username "u" and password "p:q".
               int idx = val.indexOf(":");
               argUsername = val.substring(0, idx);
               argPassword = val.substring(idx + 1);
            }
            // The value is stored as given, so "false" here keeps the default below from setting
            // "true".
            if (args[i].equals("--forceIpv4") && args[i+1] != null && args[i+1].length() > 0) {
               CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "setting java.net.preferIPv4Stack property...");
               System.setProperty("java.net.preferIPv4Stack", args[i+1]);
            }
            // Only "1" or the exact lower-case "true" sets the flag. Any other value leaves it as
            // it was, and nothing here sets it to false.
            if (args[i].equals("--onlyNotExecuted") && args[i+1] != null && args[i+1].length() > 0 && !args[i+1].equalsIgnoreCase("none") && !args[i+1].equalsIgnoreCase("-")) {
               CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "> reading onlyNotExecuted...");
               // set not yet executed test cases only
               if (args[i+1].equals("1") || args[i+1].equals("true")) AgentFlags.onlyNotExecuted = true;
            }
            // Runs after the system look and feel was set above, so a valid class name replaces
            // it; on failure the error is traced and the earlier one stays.
            if (!AgentFlags.headless && args[i].equals("--overrideLf") && args[i+1] != null && args[i+1].length() > 0 && !args[i+1].equalsIgnoreCase("none") && !args[i+1].equalsIgnoreCase("-")) {
               try {
                  CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "overriding look and feel \"" + args[i+1] + "\"...");
                  UIManager.setLookAndFeel(args[i+1]);
               } catch (Exception e) {
                   CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[main          ]  ", e.toString());
               }
            }
            // The whole value is passed to CUtils.setJavaVMProperties.
            if (args[i].equals("--options") && args[i+1] != null && args[i+1].length() > 0 && !args[i+1].equalsIgnoreCase("none") && !args[i+1].equalsIgnoreCase("-")) {
               CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "setting additional options \"" + args[i+1] + "\"...");
               CUtils.setJavaVMProperties(args[i+1]);
            }
         }
      }
      
      // Applied after all arguments, so "true" is only a default for when nothing earlier has set
      // the property.
      if (System.getProperty("java.net.preferIPv4Stack") == null) {
         System.setProperty("java.net.preferIPv4Stack", "true");
      }

      // Only the username is traced; an empty one is shown as a guest.
      if (argUsername != null && argUsername.length() > 0) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "login            : " + argUsername);
      } else {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "login            : <guest>");
      }
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "prefer IPv4 stack: " + System.getProperty("java.net.preferIPv4Stack"));
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "not yet executed : " + AgentFlags.onlyNotExecuted);
      if (!AgentFlags.headless) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "look'n feel      : " + UIManager.getLookAndFeel());
      }

      AppSettings.showGrid = false;

      // ====== read application configuration properties ======
      
      // Load application configuration properties
      if (!AppContext.isTrialMode) {
         // updateConf runs only when the file is read locally; in JNLP mode the remote copy is
         // read instead. The three other files below follow the same pattern.
         CUtils.updateConf("xstudio.conf");
      }
      
      // Stays null in JNLP mode if the URL cannot be built, since the catch below is empty.
      CApplicationConfProperties applicationConfig = null;
      // Load application configuration properties (xstudio.conf)
      if (AppContext.isTrialMode) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Application configuration properties: " + AppContext.serverUrl + "xstudio/" + "xstudio.conf");
         try {
            URL url = new URL(AppContext.serverUrl, "xstudio/xstudio.conf");
            System.out.println("-------------------------------------------------------------------------");
            System.out.println("xstudio.conf loaded");
            System.out.println("-------------------------------------------------------------------------");
            applicationConfig = new CApplicationConfProperties(url);
         } catch (MalformedURLException ex) {
         }
      } else {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Application configuration properties: xstudio.conf");
         applicationConfig = new CApplicationConfProperties("xstudio.conf");
         System.out.println("-------------------------------------------------------------------------");
         System.out.println("xstudio.conf loaded");
         System.out.println("-------------------------------------------------------------------------");
      }
      // Stored for later steps. The storage and database settings below are taken from the loaded
      // configuration.
      AppContext.applicationConfigBackup = applicationConfig;

      // The storage type decides the attachmentsStorageType value: Database gives 1, SMB gives 2, the
      // local file system 3.
      if (AppSettings.applicationConfigBackup.getAttachmentsStorageType().equals("Database")) {
         // A storage type matching none of the three strings assigns nothing, so
         // attachmentsStorageType keeps its earlier value and no file factory is created.
         AppSettings.attachmentsStorageType = 1;
      } else if (AppSettings.applicationConfigBackup.getAttachmentsStorageType().equals("Samba file system (SMB)")) {
         AppSettings.attachmentsStorageType = 2;
      } else if (AppSettings.applicationConfigBackup.getAttachmentsStorageType().equals("Local file system")) {
         AppSettings.attachmentsStorageType = 3;
      }
      
      // Only SMB and local storage get a factory; database storage creates none.
      if (AppContext.applicationConfigBackup.getAttachmentsStorageType().equals("Samba file system (SMB)")) {
         // create the global SMB factory
         AppSettings.smbFactory = new CSmbFactory(
            AppSettings.applicationConfigBackup.getAttachmentsFileSystemPath(),
            AppSettings.applicationConfigBackup.getAttachmentsFileSystemUsername(),
            AppContext.applicationConfigBackup.getAttachmentsFileSystemPassword()
         );
      } else if (AppSettings.applicationConfigBackup.getAttachmentsStorageType().equals("Local file system")) {
         // create the global FS factory
         AppContext.localFileFactory = new CLocalFileFactory(
            AppContext.applicationConfigBackup.getAttachmentsFileSystemPath()
         );
      }
      
      // this depends on the database type in configuration:
      AppSettings.activeTabIndex = 1;
      // The comparisons are exact and case-sensitive. Any type not matched keeps the default 1,
      // which the trace line below lists as the first type.
      if (AppSettings.applicationConfigBackup.getDatabaseType().equals("Oracle")) {
         AppSettings.activeTabIndex = 2;
      } else if (AppContext.applicationConfigBackup.getDatabaseType().equals("SQLServer")) {
         AppSettings.activeTabIndex = 3;
      } else if (AppContext.applicationConfigBackup.getDatabaseType().equals("MariaDB")) {
         AppSettings.activeTabIndex = 4;
      }
      AppSettings.activeTabInnerIndex = AppSettings.activeTabIndex; // the inserts read the database type under this name
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Database type: "+AppContext.activeTabIndex+" (1=MySql, 2=Oracle, 3=SQLServer, 4=MariaDB)");

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "*** If the service stops there it is because you're using wrong a version of Java (only Java 7, 8, or 9 are supported)!");

      // initialize mail factory
      String smtpHost = applicationConfig.getSmtpHost();
      String smtpPort = applicationConfig.getSmtpPort();
      String smtpUsername = applicationConfig.getSmtpUsername();
      String smtpPassword = applicationConfig.getSmtpPassword();
      String smtpFrom = applicationConfig.getSmtpFrom();
      String smtpSecureConnection = applicationConfig.getSmtpSecureConnection();
      // The secure-connection flags compare the setting exactly, so "SSL" sets the first, "TLS"
      // the second, and anything else, including "ssl", sets neither. Verbose mail tracing is on
      // when the trace level is 4 or higher.
      AppContext.mailFactory = new CMailFactory(null, smtpHost, smtpPort, smtpFrom, smtpUsername, smtpPassword, smtpSecureConnection.equals("SSL"), smtpSecureConnection.equals("TLS"), AppContext.traceLevel >= 4);

      // Load requirement configuration properties

      if (!AppContext.isTrialMode) {
         // Same pattern as the application configuration: refresh the local file, or in JNLP mode
         // fetch the file from the codebase.
         CUtils.updateConf("requirement.conf");
      }
      
      CRequirementConfProperties requirementConfig = null;
      if (AppContext.isTrialMode) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Requirement configuration properties: " + AppContext.serverUrl + "xstudio/" + "requirement.conf");
         try {
            URL url = new URL(AppContext.serverUrl, "xstudio/requirement.conf");
            System.out.println("-------------------------------------------------------------------------");
            System.out.println("requirement.conf loaded");
            System.out.println("-------------------------------------------------------------------------");
            requirementConfig = new CRequirementConfProperties(url);
         } catch (MalformedURLException ex) {
         }
      } else {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Requirement configuration properties: requirement.conf");
         requirementConfig = new CRequirementConfProperties("requirement.conf");
         System.out.println("-------------------------------------------------------------------------");
         System.out.println("requirement.conf loaded");
         System.out.println("-------------------------------------------------------------------------");
      }
      // The same object is stored in both an AppContext and an AppSettings field.
      AppContext.requirementConfigBackup = requirementConfig;
      AppSettings.requirementConf = requirementConfig;

      // Load bug-tracking configuration properties

      if (!AppContext.isTrialMode) {
         CUtils.updateConf("bugtracking.conf");
      }
      
      CBugTrackingConfProperties bugTrackingConfig = null;
      if (AppSettings.isTrialMode) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Bug-tracking configuration properties: " + AppContext.serverUrl + "xstudio/" + "bugtracking.conf");
         try {
            URL url = new URL(AppContext.serverUrl, "xstudio/bugtracking.conf");
            System.out.println("-------------------------------------------------------------------------");
            System.out.println("bugtracking.conf loaded");
            System.out.println("-------------------------------------------------------------------------");
            bugTrackingConfig = new CBugTrackingConfProperties(url);
         } catch (MalformedURLException ex) {
         }
      } else {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Bug-tracking configuration properties: bugtracking.conf");
         bugTrackingConfig = new CBugTrackingConfProperties("bugtracking.conf");
         System.out.println("-------------------------------------------------------------------------");
         System.out.println("bugtracking.conf loaded");
         System.out.println("-------------------------------------------------------------------------");
      }
      AppContext.bugTrackingConfigBackup = bugTrackingConfig;
      AppSettings.bugTrackingConf = bugTrackingConfig;

      // Load SSO configuration properties

      if (!AppContext.isTrialMode) {
         CUtils.updateConf("sso.conf");
      }
      
      CSsoConfProperties ssoConfig = null;
      if (AppSettings.isTrialMode) {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "SSO configuration properties: " + AppContext.serverUrl + "xstudio/" + "sso.conf");
         try {
            URL url = new URL(AppContext.serverUrl, "xstudio/sso.conf");
            System.out.println("-------------------------------------------------------------------------");
            System.out.println("sso.conf loaded");
            System.out.println("-------------------------------------------------------------------------");
            ssoConfig = new CSsoConfProperties(url);
         } catch (MalformedURLException ex) {
         }
      } else {
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "SSO configuration properties: sso.conf");
         ssoConfig = new CSsoConfProperties("sso.conf");
         System.out.println("-------------------------------------------------------------------------");
         System.out.println("sso.conf loaded");
         System.out.println("-------------------------------------------------------------------------");
      }
      // The SSO settings are only stored here; nothing in this class reads them.
      AppContext.ssoConfigBackup = ssoConfig;

      // The keystore and certificates are set up before the settings chain below opens its
      // database and server connections.
      ErrorHandler2.createTmpKeystore();
      ErrorHandler2.importAllCertificates();

      // in headless mode: skip GUI stuff
      if (!AgentFlags.headless) {
         
         // The GUI path also ends in checkApplicationSettings, after the splash screen is up, so
         // both paths enter the same chain.
         createAndShowGUI();

      } else {

         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> checking application settings...");
         checkApplicationSettings();
      }
   }

   /**
    * Returns the username given with the --login argument.
    */
   public static String getArgUsername() {
      // Still empty when no --login pair was given.
      return argUsername;
   }

   public static String getArgPassword() {
      // The part after the first colon of the --login value, which may be empty.
      return argPassword;
   }
}
