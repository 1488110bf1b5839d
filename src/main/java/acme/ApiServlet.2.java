package acme;

import com.zenrano.xcommon.CMailFactory;
import com.zenrano.xcommon.CNetworkInfo;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CPluginConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.conf_properties.CSsoConfProperties;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Vector;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

/**
 * Servlet that boots the REST API server. init() loads every configuration file from the web
 * application directory, then runs a chain of settings checks that ends in loadApplication().
 */
public class ApiServlet extends HttpServlet implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread {
	public static boolean debugEnabled = false;
	public static boolean shuttingDown = false;
	public static String serverMessage = "";
	/**
	 * Shared across requests. volatile covers only the reference itself, not access to the map's
	 * contents.
	 */
	public static volatile LinkedHashMap pendingRequests = new LinkedHashMap();
	public static volatile Vector eventQueue = new Vector();

	@Override
	public void init() {
		super.init();

		CTraceUtils.trace((short) 1, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "init()");

		ServletContext servletContext = null;

		try {
			servletContext = getServletContext();
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "servletContext: "
							+ servletContext);
		}
		catch (Exception ex2) {
			ex2.printStackTrace();
			// getServletContext() throws when the servlet was never given a config, as outside a
			// real container. servletContext then stays null, and every later use of it is wrapped
			// so that startup falls back to defaults instead of failing.
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"NOT RUNNING ON A REAL SERVER BUT IN A MOCKED UP TEST ENVIRONMENT!");
		}

		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
						"==================================================================");
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  "
						, "starting REST API server v12sp21 build#15829-269");
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  "
						, "==================================================================");
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "constructing main...");
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  "
						, "java.library.path: " + System.getProperty("java.library.path"));
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  "
						, "user home dir    : " + System.getProperty("user.home"));
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  "
						, "user run. proc.  : " + System.getProperty("user.name"));

		// Global settings
		ServerGlobals.unsetIndex = new CNetworkInfo().getOsType();
		ServerGlobals.isTrialMode = false;
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "Mode             : Standard");
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "OS type          : " + ServerGlobals.unsetIndex);
		try {
			// When servletContext is null, this throws and the empty catch leaves serverMessage as
			// "". Startup continues without a servlet version.
			serverMessage = servletContext.getMajorVersion() + "." + servletContext.getMinorVersion();

			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "Servlet version: " + serverMessage);
		}
		catch (Exception ex) {
		}
		ServerGlobals.showGrid = false;

		// We store the directory where the web application is installed
		try {
			ServerGlobals.lastSearchText = servletContext.getRealPath("/");
		}
		catch (Exception ex1) {
			// Fallback work directory, used only when the context cannot supply a real path. Every
			// .conf path below is built from this value.
			ServerGlobals.lastSearchText = "Y:\\XStudio";
		}
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "Servlet work. dir: " + ServerGlobals.lastSearchText);

		// The application configuration properties stored in 'applicationConfigBackup'
		String configPropertiesFilePath;
		try {
			// Each .conf file is expected directly under the work directory, for example "<work
			// dir>/xstudio.conf". The catch falls back to the same file name resolved against the
			// process working directory.
			configPropertiesFilePath = ServerGlobals.lastSearchText + "/" + "xstudio.conf";
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "xstudio.conf: "
							+ configPropertiesFilePath);
		}
		catch (Exception ex) {
			configPropertiesFilePath = new File("xstudio.conf").getAbsolutePath();
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"NOT RUNNING ON A REAL SERVER: APPLICATION CONF: " + configPropertiesFilePath);
		}
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "Application configuration properties: "
						+ configPropertiesFilePath);
		// The application configuration must be loaded before anything below. The database type,
		// SMTP settings and servlet trace level are all read from it.
		ServerGlobals.applicationConfigBackup = new CApplicationConfProperties(configPropertiesFilePath);
		ServerGlobals.applicationConfigBackup.updatePropertiesFromVariables();
		// 1 (MySql) is the default. Any database type other than the three matched below,
		// including an unknown value, is treated as MySql. The comparisons are case-sensitive.
		ServerGlobals.activeTabIndex = 1;

		// The database type (MySql, Oracle, SQLServer, MariaDB)
		if (ServerGlobals.applicationConfigBackup.getDatabaseType().equals("Oracle")) {
			ServerGlobals.activeTabIndex = 2;
		}
		else {
			if (ServerGlobals.applicationConfigBackup.getDatabaseType().equals("SQLServer")) {
				ServerGlobals.activeTabIndex = 3;
			}
			else {
				if (ServerGlobals.applicationConfigBackup.getDatabaseType().equals("MariaDB")) {
					ServerGlobals.activeTabIndex = 4;
				}
			}
		}
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "Database type: " + ServerGlobals.activeTabIndex
						+ " (1=MySql, 2=Oracle, 3=SQLServer, 4=MariaDB)");

		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "*** If the service stops there it is because you're using a wrong version of Java (only Java 7, 8, or 9 are supported)!");
		String smtpHost = ServerGlobals.applicationConfigBackup.getSmtpHost();
		String smtpPort = ServerGlobals.applicationConfigBackup.getSmtpPort();
		String emailFrom = ServerGlobals.applicationConfigBackup.getSmtpFrom();
		String emailUsername = ServerGlobals.applicationConfigBackup.getSmtpUsername();
		String emailPassword = ServerGlobals.applicationConfigBackup.getSmtpPassword();
		String emailSecureProtocol = ServerGlobals.applicationConfigBackup.getSmtpSecureConnection();
		// Only the exact values "SSL" and "TLS" enable secure mail. Any other value, including a
		// different case, leaves both flags false, giving a plain connection.
		boolean requiresSslAuthentication = emailSecureProtocol.equals("SSL");
		boolean requiresStartTlsAuthentication = emailSecureProtocol.equals("TLS");

		ServerGlobals.mailFactory = new CMailFactory(null, smtpHost, smtpPort, emailFrom, emailUsername, emailPassword, requiresSslAuthentication,
						requiresStartTlsAuthentication, ServerGlobals.TRACE_LEVEL >= 4);
		System.out.println(ServerGlobals.mailFactory);
		ServerGlobals.sessionList = ErrorHandler2.listLauncherJars();
		System.out.println("=================================================================");
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "Available launchers: " + ServerGlobals.sessionList);
		System.out.println("=================================================================");

		// The Requirement configuration properties stored in 'requirementConfigBackup' 
		String configPropertiesFilePath2;
		try {
			configPropertiesFilePath2 = ServerGlobals.lastSearchText + "/" + "requirement.conf";
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "requirement.conf: "
							+ configPropertiesFilePath2);
		}
		catch (Exception ex) {
			configPropertiesFilePath2 = new File("requirement.conf").getAbsolutePath();
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"NOT RUNNING ON A REAL SERVER: REQUIREMENT CONF: " + configPropertiesFilePath2);
		}
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  "
						, "Requirement configuration properties: " + configPropertiesFilePath2);
		ServerGlobals.requirementConfigBackup = new CRequirementConfProperties(configPropertiesFilePath2);
		ServerGlobals.requirementConfigBackup.updatePropertiesFromVariables();

		// The bug-tracking configuration properties stored in 'bugTrackingConfigBackup'
		String configPropertiesFilePath3;
		try {
			configPropertiesFilePath3 = ServerGlobals.lastSearchText + "/" + "bugtracking.conf";
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "bugtracking.conf: "
							+ configPropertiesFilePath3);
		}
		catch (Exception ex) {
			configPropertiesFilePath3 = new File("bugtracking.conf").getAbsolutePath();
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"NOT RUNNING ON A REAL SERVER: BUGTRACKING CONF: " + configPropertiesFilePath3);
		}
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  "
						, "Bug-tracking configuration properties: " + configPropertiesFilePath3);
		ServerGlobals.bugTrackingConfigBackup = new CBugTrackingConfProperties(configPropertiesFilePath3);
		ServerGlobals.bugTrackingConfigBackup.updatePropertiesFromVariables();

		// The sso configuration properties stored in 'ssoConfigBackup'
		String configPropertiesFilePath4;
		try {
			configPropertiesFilePath4 = ServerGlobals.lastSearchText + "/" + "sso.conf";
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "sso.conf: "
							+ configPropertiesFilePath4);
		}
		catch (Exception ex) {
			configPropertiesFilePath4 = new File("sso.conf").getAbsolutePath();
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"NOT RUNNING ON A REAL SERVER: SSO CONF: " + configPropertiesFilePath4);
		}
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "SSO configuration properties: "
						+ configPropertiesFilePath4);
		ServerGlobals.ssoConfigBackup = new CSsoConfProperties(configPropertiesFilePath4);
		ServerGlobals.ssoConfigBackup.updatePropertiesFromVariables();

		// The plugin configuration properties stored in 'pluginConfig'
		String configPropertiesFilePath5;
		try {
			configPropertiesFilePath5 = ServerGlobals.lastSearchText + "/" + "plugin.conf";
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "plugin.conf: "
							+ configPropertiesFilePath5);
		}
		catch (Exception ex) {
			configPropertiesFilePath5 = new File("plugin.conf").getAbsolutePath();
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"NOT RUNNING ON A REAL SERVER: PLUGIN CONF: " + configPropertiesFilePath5);
		}
		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "Plugin configuration properties: "
						+ configPropertiesFilePath5);
		ServerGlobals.pluginConfig = new CPluginConfProperties(configPropertiesFilePath5);
		// The temporary keystore must exist before the certificates are imported into it.
		ErrorHandler2.createTmpKeystore();
		ErrorHandler2.importAllCertificates();

		CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", ">>> checking application settings...");
		// Checks run in a fixed chain: application, then requirement, then bug-tracking, then
		// loadApplication(). Only the first step can stop the chain.
		checkApplicationSettings(servletContext);
	}

	//
	// Checks the application settings
	//
	private static void checkApplicationSettings(ServletContext context) {
		// The services are registered only when the main database connects. On failure the chain
		// stops here: no services are set, the later checks are skipped and loadApplication() is
		// never reached, so the container must be restarted after the configuration is fixed.
		if (DatabaseSetup.connectDatabase(context) == DatabaseSetup.RESULT_OK) {
			ServiceRegistry.setProjectService(new TestPlanReportBuilder());
			ServiceRegistry.setFilterService(new SpecificationExportBuilder());
			ServiceRegistry.setSchedulerService(new ProjectTreeQueries());
			ServiceRegistry.setExportService(new RequirementXmlBuilder());
			ServiceRegistry.setStorageService(new BugTrackerXmlExporter());
			ServiceRegistry.setSecurityService(new TransactionalOperations());

			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", ">>> checking requirement settings...");
			checkRequirementSettings(context);
		}
		else {
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "Wrong application settings");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ", "Please fix the problems in the configuration and restart your servlet container...");
		}
	}

	//
	// Checks the requirement settings
	//
	private static void checkRequirementSettings(ServletContext context) {
		// A requirement database failure is not fatal. It prints a warning and continues to the
		// bug-tracking check, because the settings may be checked again after authentication.
		if (DatabaseSetup.connectRequirementDatabases() == DatabaseSetup.RESULT_OK) {
			checkBugTrackingSettings(context);
		}
		else {
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"+---------------------- WARNING ----------------------------------------------+");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"| Wrong requirements settings!                                                |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"|                                                                             |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"| Tomcat is NOT stopped because it would prevent XStudio to connect           |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"| in JNLP mode BUT XStudio.web MAY NOT be available !!!                       |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"|                                                                             |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"| Please fix the requirement settings.                                        |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"|                                                                             |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"| NOTE: This may be normal if you're using user-preferences overriding!       |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"|       In this case, the settings will be checked again after authentication |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"+-----------------------------------------------------------------------------+");

			// Continues the chain even though the requirement settings are wrong, so that the
			// server still loads.
			checkBugTrackingSettings(context);
		}
	}

	//
	// Checks the bug-tracking settings
	//
	private static void checkBugTrackingSettings(ServletContext context) {
		if (DatabaseSetup.connectBugTrackingDatabases(context) == DatabaseSetup.RESULT_OK) {
			// The toolbar is hidden only when exactly one connector is configured and it is
			// "None", compared case-insensitively. With several connectors it is shown even if
			// some of them are "None".
			if ((ServerGlobals.bugTrackingConfigBackup.nbConnectors == 1)
							&& ServerGlobals.bugTrackingConfigBackup.bugTrackingSelection[0].equalsIgnoreCase("None")) {
				ServerGlobals.showToolbar = false;
			}
			else {
				ServerGlobals.showToolbar = true;
			}
			// Applies the servlet trace level from the application configuration before the
			// application loads.
			ServerGlobals.hasPermission(ServerGlobals.applicationConfigBackup.getServletTraceLevel());
			loadApplication(context);
		}
		else {
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"+---------------------- WARNING ----------------------------------------------+");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"| Wrong bug-tracking settings!                                                |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"|                                                                             |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"| Tomcat is NOT stopped because it would prevent XStudio to connect           |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"| in JNLP mode BUT XStudio.web MAY NOT be available !!!                       |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"|                                                                             |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"| Please fix the bug-tracking settings.                                       |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"|                                                                             |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"| NOTE: This may be normal if you're using user-preferences overriding!       |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"|       In this case, the settings will be checked again after authentication |");
			CTraceUtils.trace((short) 3, ServerGlobals.TRACE_LEVEL, true, "{SERVER        }  ",
							"+-----------------------------------------------------------------------------+");

			// Unlike the success branch, showToolbar is not set here, so it keeps whatever value
			// it already had. The trace level and loadApplication() still run, so a bug-tracking
			// failure never blocks startup.
			ServerGlobals.hasPermission(ServerGlobals.applicationConfigBackup.getServletTraceLevel());
			loadApplication(context);
		}
	}
}
