package acme;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CDriverWrapper;
import com.zenrano.xcommon.CFileWriter;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.CStudioMain;
import com.zenrano.xstudio_agent.gui.standard.CAgentStandardMain;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.HeadlessException;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Every member shown here is static, so callers use the class directly and never need an instance;
 * the shared result lives in AppSettings, AppContext and ServiceLocator rather than in this class.
 */
public class DatabaseSetup implements ImportTask, SizeConstants, NumericValues
{
    /**
     * Success code returned by the connect and check methods. Engine logins and connection tests
     * are compared against it, so those engines must report success with this same value.
     */
    public static short                       RESULT_OK                             = 0;
    /**
     * Error code, numerically 1. The configuration checks, the first-launch dialog and version
     * mismatches return it.
     */
    public static short                       RESULT_ERROR                          = 1;
    /**
     * Abort code, numerically 2. Missing driver files, bad class names, failed connections and
     * failed connector tests return it.
     */
    public static short                       RESULT_ABORT                          = 2;
    /**
     * Stays null until checkDatabaseIntegrity finds a mismatch. It then points at the file in the
     * working directory that holds the expected schema description.
     */
    public static File                        theoreticalIntegrityFile;
    /**
     * Set together with theoreticalIntegrityFile on a mismatch. It points at the file holding the
     * description read from the live database.
     */
    public static File                        measuredIntegrityFile;

    /**
     * Desktop and agent entry point: a null servlet context selects the working-directory driver
     * lookup and leaves version handling to the GUI or agent rules below.
     */
    public static short connectDatabase()
    {
        return connectDatabase(null);
    }

    /**
     * The steps run in a fixed order, and the first failure returns at once: configuration checks,
     * first-launch handling, timezone, driver jar lookup, driver class loading, URL building,
     * connection test, engine installation and finally the version check. A non-null
     * servletContext switches driver lookup to the web application's library folder and makes the
     * version check run without prompts.
     */
    public static short connectDatabase(ServletContext servletContext)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "connecting to the database...");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "servlet context: " + servletContext);

        // checking if the property file has been correctly loaded
        if (AppSettings.applicationConfigBackup.getProperties() == null)
        {
            // The configuration was not loaded at all, so nothing later can be read. The user sees
            // a missing-file dialog and the caller gets RESULT_ERROR.
            showErrorDialog(AppSettings.localization.getTerm("error.title.Missing_file"),
                AppSettings.localization.getTerm("error.content._Missing_file", "xstudio.conf"),
                AppSettings.localization.getTerm("error.resolution.Reinstall_xstudio"));
            // Returns before isValid is called, because validation needs loaded properties.
            return RESULT_ERROR;
        }
        else
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "property file found");
        }

        // checking if the property file is valid
        if (!AppSettings.applicationConfigBackup.isValid())
        {
            // The properties exist but fail validation. This is reported as a corrupted file
            // rather than a missing one.
            showErrorDialog(AppSettings.localization.getTerm("error.title.Corrupted_file"),
                AppSettings.localization.getTerm("error.content._Corrupted_file", "xstudio.conf"),
                AppSettings.localization.getTerm("error.resolution.Reinstall_xstudio"));
            return RESULT_ERROR;
        }
        else
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "valid property file");
        }

        // checking whether it is the first login or not
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "checking this is the first connection...");
        if (AppSettings.applicationConfigBackup.isVirgin())
        {
            // showing a licence message
            int response = CUtils.showQuestionNoYesMessage(null,
                AppSettings.localization.getTerm("message.welcome"),
                AppSettings.localization.getTerm("error.content.Empty_settings"),
                AppSettings.localization.getTerm("warning.question._Do_you_agree_with_the_license_terms", "Copyright (c) 2007-2021 Vendor. All Rights Reserved.\n\nThis software is the confidential and proprietary information of\n\"Example Vendor Ltd\" (referred as \"Vendor\" or \"VENDOR\" in the following).\nYou shall not disclose such Confidential Information.\n\nThis software is provided \"AS IS\", without a warranty of any kind.\n\nALL EXPRESS OR IMPLIED CONDITIONS, REPRESENTATIONS AND WARRANTIES, INCLUDING ANY\nIMPLIED WARRANTY OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE OR\nNON-INFRINGEMENT, ARE HEREBY EXCLUDED. VENDOR AND ITS LICENSORS SHALL NOT BE\nLIABLE FOR ANY DAMAGES SUFFERED BY LICENSEE AS A RESULT OF USING, MODIFYING\nOR DISTRIBUTING THE SOFTWARE OR ITS DERIVATIVES. IN NO EVENT WILL VENDOR OR ITS\nLICENSORS BE LIABLE FOR ANY LOST REVENUE, PROFIT OR DATA, OR FOR DIRECT,\nINDIRECT, SPECIAL, CONSEQUENTIAL, INCIDENTAL OR PUNITIVE DAMAGES, HOWEVER\nCAUSED AND REGARDLESS OF THE THEORY OF LIABILITY, ARISING OUT OF THE USE OF\nOR INABILITY TO USE SOFTWARE, EVEN IF VENDOR HAS BEEN ADVISED OF THE\nPOSSIBILITY OF SUCH DAMAGES.".replace("\n", "<br/>")),
                3,
                new Object[] { AppSettings.localization.getTerm("button.I_agree"), AppSettings.localization.getTerm("button.cancel")});
            // Agreeing yields RESULT_ABORT, not RESULT_OK. The caller therefore sees a first
            // launch as an aborted connection whatever the user answers.
            if (response == JOptionPane.OK_OPTION)
            {
                return RESULT_ABORT;
            }
            else if (response == JOptionPane.NO_OPTION)
            {
                return RESULT_ERROR;
            }
            else if (response == JOptionPane.CLOSED_OPTION)
            {
                // closed !
                return RESULT_ERROR;
            }
            // Catches any other response value from the two-button dialog. Every path out of the
            // first-launch block returns, so later steps never run on a first launch.
            return RESULT_ERROR;
        }
        else
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "not the first connection");
        }

        // setting default timezone
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting default timezone...");
        // The configured reference timezone becomes CCalendarUtils' default before any query runs,
        // so the dates read later are interpreted in that zone.
        CCalendarUtils.setDefaultTimezone(AppSettings.applicationConfigBackup.getDatesReferenceTimezone());

        // an unknown database type falls back to MySQL
        if (!AppSettings.applicationConfigBackup.getDatabaseType().equals("MySQL") &&
            !AppSettings.applicationConfigBackup.getDatabaseType().equals("Oracle") &&
            !AppSettings.applicationConfigBackup.getDatabaseType().equals("SQLServer") &&
            !AppSettings.applicationConfigBackup.getDatabaseType().equals("MariaDB"))
        {
            // Overwrites the backup configuration in memory, so later reads of getDatabaseType see
            // the fallback value too.
            AppSettings.applicationConfigBackup.setDatabaseType("MySQL");
        }

        // using chosen JDBC driver
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
             "checking the jar file url...");
        // Ends up as a local file URL in installed or servlet mode and as a server-relative URL in
        // trial mode. The class loader below needs it either way.
        URL driverFileUrl = null;
        if (!AppContext.isTrialMode)
        {
            File file = null;
            try
            {
                // The servlet branch keeps only the jar's file name from jarPath and looks for it
                // inside the web application's /WEB-INF/lib folder.
                if (servletContext != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Looking for JDBC driver: Servlet mode");
                    String filename = CFileUtils.getFilenameOutOfAPath(AppSettings.applicationConfigBackup.jarPath, '/');
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Driver file: "+servletContext.getRealPath("/WEB-INF/lib/"+filename));
                    file = new File(servletContext.getRealPath("/WEB-INF/lib/"+filename));

                    // A missing jar in servlet mode aborts without a dialog, since a server has no
                    // user to show it to.
                    if (!file.exists())
                    {
                        return RESULT_ABORT;
                    }
                }
                else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Looking for JDBC driver: Standalone mode");
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Driver file: jdbc/"+AppSettings.applicationConfigBackup.jarPath);
                    // The path is relative to the process working directory. Launching from
                    // another folder therefore fails this lookup and falls through to the second
                    // location.
                    file = new File("jdbc/" + AppSettings.applicationConfigBackup.jarPath);

                    // try Eclipse dir
                    if (!file.exists())
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Looking for JDBC driver: Eclipse mode");
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Driver file: build/lib/"+AppSettings.applicationConfigBackup.jarPath);
                        // Second location, also relative to the working directory, for runs from a
                        // build tree.
                        file = new File("build/lib/" + AppSettings.applicationConfigBackup.jarPath);
                    }

                    // The dialog shows the installation-relative jdbc path even when the
                    // build-tree path was the last one tried.
                    if (!file.exists())
                    {
                        showErrorDialog(AppSettings.localization.getTerm("error.title.Missing_file"),
                            AppSettings.localization.getTerm("error.content._Missing_file", "&lt;xstudio_install_dir&gt;/xstudio/jdbc/" + AppSettings.applicationConfigBackup.jarPath),
                            AppSettings.localization.getTerm("error.resolution.Set_valid_jdbc_driver"));
                        return RESULT_ABORT;
                    }
                }
                // Converting through toURI escapes characters such as spaces, which File.toURL
                // would leave raw.
                driverFileUrl = file.toURI().toURL();
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Driver file URL: "+driverFileUrl);
            }
            catch (MalformedURLException muex)
            {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "MalformedURLException while getting the driver !!!");
                return RESULT_ERROR;
            }
        }
        else
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Looking for JDBC driver: JNLP mode");
            try
            {
                // Standard URL resolution against serverUrl applies here. A base ending in '/'
                // keeps its whole path, while a base without the trailing slash loses its last
                // segment before the relative part is appended.
                driverFileUrl = new URL(AppSettings.serverUrl, "xstudio/jdbc/"+AppSettings.applicationConfigBackup.jarPath);
            }
            catch (MalformedURLException muex)
            {
            }
            // CFileUtils.doesExist decides whether the remote jar is reachable. If it is not, the
            // user gets a dialog and RESULT_ABORT.
            if (!CFileUtils.doesExist(driverFileUrl))
            {
                showErrorDialog(AppSettings.localization.getTerm("error.title.Missing_file"),
                    AppSettings.localization.getTerm("error.content._Missing_file", driverFileUrl + ""),
                    AppSettings.localization.getTerm("error.resolution.Set_valid_jdbc_driver"));
                return RESULT_ABORT;
            }
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "driver found");

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "checking the driver classpath...");
        // The child loader sees the driver jar and delegates to this class's loader as parent, so
        // the driver can still resolve shared library classes.
        URLClassLoader cl = URLClassLoader.newInstance(new URL[]
            { driverFileUrl }, DatabaseSetup.class.getClassLoader());
        Class<?> driverClass = null;
        try
        {
            // Passing true runs the driver class's static initialiser at load time.
            driverClass = Class.forName(AppSettings.applicationConfigBackup.classPath, true, cl);
            // The instance is registered through CDriverWrapper, which comes from the
            // application's own class path. DriverManager only hands out drivers whose class the
            // caller's loader can see, so a raw driver from the child loader would not be used.
            // Note that newInstance needs a public no-argument constructor.
            DriverManager.registerDriver(new CDriverWrapper((Driver) driverClass.newInstance()));
        }
        catch (ClassNotFoundException cnfex)
        {
            // A wrong class name in the configuration is the only driver-loading failure shown to
            // the user. The other failures below are only traced.
            showErrorDialog(AppSettings.localization.getTerm("error.title.Invalid_classpath"),
                AppSettings.localization.getTerm("error.content._Invalid_classpath", AppSettings.applicationConfigBackup.classPath),
                AppSettings.localization.getTerm("error.resolution.Set_valid_classpath"));
            return RESULT_ABORT;
        }
        catch (SQLException sqlex)
        {
            // A registration failure is logged with its stack trace and aborts the connection.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException while registering the driver !!!");
            sqlex.printStackTrace();
            return RESULT_ABORT;
        }
        catch (InstantiationException iex)
        {
            // The driver class could not be instantiated, for example because it is abstract or
            // has no no-argument constructor.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "InstantiationException while registering the driver !!!");
            iex.printStackTrace();
            return RESULT_ABORT;
        }
        catch (IllegalAccessException iaex)
        {
            // The driver's no-argument constructor exists but cannot be accessed from here.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "IllegalAccessException while registering the driver !!!");
            iaex.printStackTrace();
            return RESULT_ABORT;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "valid classpath");

        // connection settings
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "checking the application connection template...");
        String tmpUrl = AppSettings.applicationConfigBackup.template.replaceFirst("database_server",
            CTextUtils.escapeStringforRegex(AppSettings.applicationConfigBackup.server));
        tmpUrl = tmpUrl.replaceFirst("database_name", CTextUtils.escapeStringforRegex(AppSettings.applicationConfigBackup.name));
        // Trimming removes whitespace left from the configuration. The suffix checks below, such
        // as endsWith(";"), depend on it.
        tmpUrl = tmpUrl.trim();

        // making sure encoding is correct (MySQL or MariaDB)
        if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4)
        {
            if (tmpUrl.indexOf("?") > 0)
            {
                tmpUrl += "&useUnicode=true&characterEncoding=UTF8";
            }
            else
            {
                tmpUrl += "?useUnicode=true&characterEncoding=UTF8";
            }
        }

        // TLS settings: 1 = MySQL, 2 = Oracle, 3 = SQL Server, 4 = MariaDB
        if (AppSettings.applicationConfigBackup.getCertificate() != null && AppSettings.applicationConfigBackup.getCertificate().length() > 50)
        {
            // A certificate string longer than 50 characters counts as configured. Its trust store
            // is taken from the absolute path of AppSettings.tempDir. The parameters are joined
            // with '&', which assumes a query string such as the encoding one already exists.
            if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4)
            {
                // These parameters turn on encryption with certificate checking against that trust
                // store.
                tmpUrl += "&useSSL=true";
                tmpUrl += "&trustStore=" + AppSettings.tempDir.getAbsolutePath();
                tmpUrl += "&trustStorePassword=<keystore-password>";
            }
            else if (AppSettings.activeTabIndex == 3)
            {
                // This dialect uses semicolon-separated properties. A ';' is added only when the
                // URL does not already end with one, so no empty property is created.
                tmpUrl += (tmpUrl.endsWith(";") ? "" : ";") + "integratedSecurity=false;";
                tmpUrl += "encrypt=true;";
                tmpUrl += "trustServerCertificate=false;";
                // The trust store path is given with a "file:\" prefix in front of the absolute
                // path.
                tmpUrl += "trustStore=file:\\" + AppSettings.tempDir.getAbsolutePath() + ";";
                tmpUrl += "trustStorePassword=<keystore-password>";
            }
            else if (AppSettings.activeTabIndex == 2)
            {
                // For tab 2 no TLS parameters are added even with a certificate; the URL stays as
                // built, and only a warning at level 2 is traced.
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "TLS not supported for Oracle!");
            }
        }
        else
        {
            // Without a usable certificate, acceptAnyCertificate still turns encryption on but
            // trusts whatever certificate the server presents.
            if (AppSettings.applicationConfigBackup.acceptAnyCertificate)
            {
                if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4)
                {
                    tmpUrl += "&useSSL=true";
                    tmpUrl += "&trustServerCertificate=true";
                }
                else if (AppSettings.activeTabIndex == 3)
                {
                    tmpUrl += (tmpUrl.endsWith(";") ? "" : ";") + "integratedSecurity=false;";
                    tmpUrl += "encrypt=true;";
                    // No trailing ';' is added here, unlike the certificate branch, so this
                    // property always ends the URL.
                    tmpUrl += "trustServerCertificate=true";
                }
                else if (AppSettings.activeTabIndex == 2)
                {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "TLS not supported for Oracle!");
                }
            }
            else
            {
                // Neither a certificate nor acceptAnyCertificate is set, so the URL goes out
                // unencrypted as built. These branches only trace.
                if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "MySQL/MariaDb: no TLS configured: nothing special to do");
                }
                else if (AppSettings.activeTabIndex == 3)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "MsSQL Server: no TLS configured: nothing special to do");
                }
                else if (AppSettings.activeTabIndex == 2)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Oracle: no TLS configured: nothing special to do");
                }
            }
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "--------------------------------------------------------------------");
        // The regex replaces everything after "trustStorePassword=" up to the next '&' or ';' with
        // asterisks, so the trace shows the URL without the trust store password.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "connection URL: \"" + tmpUrl.replaceAll("trustStorePassword=[^&;]*", "trustStorePassword=****") + "\"");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "--------------------------------------------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "account: \"" + AppSettings.applicationConfigBackup.username + "\"");

        // Besides the URL and credentials, the factory receives the pool size and all SSH
        // tunnelling settings from the same backup configuration. The tunnel options take effect
        // inside CConnectionFactory, not here.
        CConnectionFactory coFactory = CConnectionFactory.getInstance(tmpUrl, AppSettings.applicationConfigBackup.username,
            AppSettings.applicationConfigBackup.getPassword(), AppSettings.applicationConfigBackup.getMaxNumberConnections(), AppSettings.applicationConfigBackup.isSshTunnelingEnabled(),
            AppSettings.applicationConfigBackup.getSshTunnelingServer(), AppSettings.applicationConfigBackup.getSshTunnelingPort(),
            AppSettings.applicationConfigBackup.isSshTunnelingUseXStudioLoginUsernamePassword(), AppSettings.applicationConfigBackup.getSshTunnelingUsername(),
            AppSettings.applicationConfigBackup.getSshTunnelingPassword(), AppSettings.applicationConfigBackup.getSshTunnelingSourcePort(),
            AppSettings.applicationConfigBackup.getSshTunnelingDestinationPort());
        // A null first connection is the only sign of failure checked here; the reason is not
        // inspected. The factory is discarded and the caller gets RESULT_ABORT.
        if (coFactory.getConnection() == null)
        {
            showErrorDialog(AppSettings.localization.getTerm("error.title.Sql_error"),
                AppSettings.localization.getTerm("error.content._Invalid_connection_xstudio"),
                AppContext.localization.getTerm("error.resolution.Check_your_connection_settings"));
            return RESULT_ABORT;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "valid instance of the driver");

        // setting local database
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting connection factories...");

        // The factory becomes global only after a working connection was obtained, so the engines
        // created next can rely on it.
        AppSettings.connectionFactory = coFactory;

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting xstudio sql engines...");

        // specific SQL queries engines
        ServiceLocator.setTreeManager(new TreeNotifier());
        // The core engines are always installed, whatever the run mode. The reader is a
        // UniqueNameGenerator; the cipher, version, password and table queries below all go
        // through it.
        ServiceLocator.setEstimateCalculator(new EstimateCalculator());
        ServiceLocator.setReader(new UniqueNameGenerator());
        ServiceLocator.setInserter(new DatabaseInserter());
        ServiceLocator.setUpdater(new DbUpdateUtils());
        ServiceLocator.setDeleter(new DatabaseDeleter());
        ServiceLocator.setTransactionalOperations(new TransactionalOperations());
        ServiceLocator.setQueryEngine(new SqlQueryEngine());
        ServiceLocator.setCampaignXmlBuilder(new CampaignXmlBuilder());
        ServiceLocator.setSutXmlExporter(new SutXmlExporter());
        // These builders are installed only when AppContext.showGrid is set. In other modes the
        // matching ServiceLocator slots are not filled here.
        if (AppContext.showGrid)
        {
            ServiceLocator.setTestPlanReportBuilder(new TestPlanReportBuilder());
            ServiceLocator.setSpecificationExportBuilder(new SpecificationExportBuilder());
            ServiceLocator.setProjectTreeQueries(new ProjectTreeQueries());
            ServiceLocator.setRequirementXmlBuilder(new RequirementXmlBuilder());
            ServiceLocator.setBugTrackerXmlExporter(new BugTrackerXmlExporter());
        }

        // && binds tighter than ||, so the parentheses keep showGrid as a condition on both TLS
        // cases. The cipher query runs only in GUI mode, and only when a certificate is configured
        // or any certificate is accepted.
        if (AppSettings.showGrid && (AppSettings.applicationConfigBackup.getCertificate() != null && AppSettings.applicationConfigBackup.getCertificate().length() > 50
            || AppSettings.applicationConfigBackup.acceptAnyCertificate))
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting SSL Cypher...");
            // The negotiated cipher is read back through the freshly installed reader and only
            // traced. The connection is made either way.
            String sslCypher = ServiceLocator.getReader().getSslCipher();
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "--------------------------------------------------------------------");
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "SSL Cypher used: \"" + sslCypher + "\"");
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "--------------------------------------------------------------------");
        }

        // The stored schema version decides the rest. GUI and servlet runs go through
        // checkDatabaseVersion, which may create or upgrade the schema; the remaining case only
        // compares the version.
        int requiredVersion = ServiceLocator.getReader().getDatabaseVersion();
        if (AppSettings.showGrid)
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting database version (java client)...");
            // GUI mode can prompt the user, create an empty schema or run an upgrade.
            return checkDatabaseVersion(requiredVersion, servletContext);
        }
        else if (servletContext != null)
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting database version (REST API server)...");
            // The servlet context is passed on, so checkDatabaseVersion runs without prompts.
            return checkDatabaseVersion(requiredVersion, servletContext);
        }
        else
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting database version (XAgent)...");
            // Outside GUI and servlet runs, the version must equal 96 exactly; there is no
            // creation, upgrade or prompt. A stored version of 95 or 97 traces the banner below
            // and returns RESULT_ERROR.
            if (requiredVersion == 96)
            {
                return RESULT_OK;
            }
            else
            {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "*********************************************************************");
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "This version of the application needs a database version 96");
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "The current database version is "+requiredVersion);
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "This agent has to stop else it could lead to database corruption!");
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "*********************************************************************");
                return RESULT_ERROR;
            }
        }
    }

    /**
     * Rebuilds the requirement connector tables from the requirement configuration and tests each
     * connector. Unlike the main database, no driver is loaded here, so there is no servlet
     * variant.
     */
    public static short connectRequirementDatabases()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "connecting to requirement databases...");

        // checking if the property file has been correctly loaded
        if (AppSettings.requirementConfigBackup.getProperties() == null)
        {
            // Same two-stage check as the main configuration: missing properties first, then
            // validity, each returning RESULT_ERROR with its own dialog.
            showErrorDialog(AppSettings.localization.getTerm("error.title.Missing_file"),
                AppSettings.localization.getTerm("error.content._Missing_file", "requirement.conf"),
                AppSettings.localization.getTerm("error.resolution.Reinstall_xstudio"));
            return RESULT_ERROR;
        }
        else
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "property file found");
        }

        // checking if the property file is valid
        if (!AppSettings.requirementConfigBackup.isValid())
        {
            showErrorDialog(AppSettings.localization.getTerm("error.title.Corrupted_file"),
                AppSettings.localization.getTerm("error.content._Corrupted_file", "requirement.conf"),
                AppSettings.localization.getTerm("error.resolution.Reinstall_xstudio"));
            return RESULT_ERROR;
        }
        else
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "valid property file");
        }

        // Set by any failed connector test but checked only after the loop, so every connector is
        // still created and tried before the method reports RESULT_ABORT.
        boolean connectionError = false;
        // Both arrays are reallocated on every call and sized by nbConnectors. Earlier types and
        // engines are replaced, and slot i of each array belongs to connector i.
        AppSettings.requirementDatabaseTypes = new short[AppSettings.requirementConfigBackup.nbConnectors];
        ServiceLocator.requirementEngines = new AbstractIssueSource[AppSettings.requirementConfigBackup.nbConnectors];
        for (int i = 0; i < AppSettings.requirementConfigBackup.nbConnectors; i++)
        {
            // The legacy unsuffixed name and its current form are treated alike. Both the live and
            // the backup configuration are rewritten to the current name, so later reads and saves
            // only see the suffixed form.
            if (AppSettings.requirementConfigBackup.requirementSelection[i].equals("JIRA (XML-RPC)")
                || AppSettings.requirementConfigBackup.requirementSelection[i].equals("JIRA"))
            {
                // the obsolete name is replaced by the current one
                AppSettings.requirementConfig.requirementSelection[i] = "JIRA (XML-RPC)";
                AppSettings.requirementConfigBackup.requirementSelection[i] = "JIRA (XML-RPC)";
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_JIRA_XMLRPC_4_1_X");
                // The numeric type codes stored in requirementDatabaseTypes match the codes used
                // for the same connector kinds in connectBugTrackingDatabases (6, 10, 8, 13, 16, 2
                // and 1).
                AppSettings.requirementDatabaseTypes[i] = 6;
                JiraXmlRpcEngine2 jiraRequirementXmlRpcSource2 = new JiraXmlRpcEngine2(i);
                // The engine is registered before its login is tried, so a connector that fails
                // its test still occupies slot i.
                ServiceLocator.setRequirementEngine(jiraRequirementXmlRpcSource2, i);
                if (jiraRequirementXmlRpcSource2.login() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.requirementConfigBackup.requirementSelection[i].equals("JIRA (REST)"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_JIRA_REST_6_4_X");
                AppSettings.requirementDatabaseTypes[i] = 10;
                JiraRequirementProvider jiraRequirementRestSource = new JiraRequirementProvider(i);
                ServiceLocator.setRequirementEngine(jiraRequirementRestSource, i);
                // Each engine kind tests its connection through its own method (login,
                // testConnection or checkConnection). Any result other than RESULT_OK counts as a
                // failure.
                if (jiraRequirementRestSource.testConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.requirementConfigBackup.requirementSelection[i].equals("VersionOne"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_VERSIONONE_1_X");
                AppSettings.requirementDatabaseTypes[i] = 8;
                VersionOneEngine4 versionOneSource = new VersionOneEngine4(i);
                ServiceLocator.setRequirementEngine(versionOneSource, i);
                if (versionOneSource.checkConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.requirementConfigBackup.requirementSelection[i].equals("Redmine (REST)"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_REDMINE_3_X");
                AppSettings.requirementDatabaseTypes[i] = 13;
                RedmineQueryEngine redmineSource = new RedmineQueryEngine(i);
                ServiceLocator.setRequirementEngine(redmineSource, i);
                if (redmineSource.checkConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.requirementConfigBackup.requirementSelection[i].equals("GitLab (REST)"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_GITLAB_15_X");
                AppSettings.requirementDatabaseTypes[i] = 16;
                GitLabEngine gitEngine = new GitLabEngine(i);
                ServiceLocator.setRequirementEngine(gitEngine, i);
                if (gitEngine.checkConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.requirementConfigBackup.requirementSelection[i].equals("Generic"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_GENERIC");
                AppSettings.requirementDatabaseTypes[i] = 2;
                // This kind has no remote engine; slot i is explicitly set to null so no stale
                // engine from an earlier call remains.
                ServiceLocator.setRequirementEngine(null, i);
            }
            else
            {
                // Any selection not matched above, including an empty or misspelt one, falls into
                // this branch. It is recorded as type 1 with no engine, never as an error.
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_INTEGRATED");
                AppSettings.requirementDatabaseTypes[i] = 1;
                ServiceLocator.setRequirementEngine(null, i);
            }
        }

        // With zero connectors the loop never runs and the method returns RESULT_OK.
        if (connectionError)
        {
            return RESULT_ABORT;
        }
        else
        {
            return RESULT_OK;
        }
    }

    /**
     * Desktop entry point: a null servlet context selects the working-directory lookup for SQL
     * connector drivers.
     */
    public static short connectBugTrackingDatabases()
    {
        return connectBugTrackingDatabases(null);
    }

    /**
     * Runs in two passes over the same connectors. The first pass assigns type codes and engines
     * and tests the remote connectors; the second loads a JDBC driver and opens a factory for each
     * SQL-based connector. The second pass runs only if every test in the first pass succeeded.
     */
    public static short connectBugTrackingDatabases(ServletContext servletContext)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "connecting to bug-tracking databases...");

        // checking if the property file has been correctly loaded
        if (AppSettings.bugTrackingConfigBackup.getProperties() == null)
        {
            // Same missing-then-invalid configuration checks as the other connect methods, each
            // returning RESULT_ERROR.
            showErrorDialog(AppSettings.localization.getTerm("error.title.Missing_file"),
                AppSettings.localization.getTerm("error.content._Missing_file", "bugtracking.conf"),
                AppSettings.localization.getTerm("error.resolution.Reinstall_xstudio"));
            return RESULT_ERROR;
        }
        else
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "property file found");
        }

        // checking if the property file is valid
        if (!AppSettings.bugTrackingConfigBackup.isValid())
        {
            showErrorDialog(AppSettings.localization.getTerm("error.title.Corrupted_file"),
                AppSettings.localization.getTerm("error.content._Corrupted_file", "bugtracking.conf"),
                AppSettings.localization.getTerm("error.resolution.Reinstall_xstudio"));
            return RESULT_ERROR;
        }
        else
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "valid property file");
        }

        // Collects failures across the whole first pass; it is checked once after the loop.
        boolean connectionError = false;
        // Reallocated on every call and sized by nbConnectors, so slot i belongs to connector i in
        // both arrays.
        AppSettings.bugTrackingDatabaseTypes = new short[AppSettings.bugTrackingConfigBackup.nbConnectors];
        ServiceLocator.bugTrackingEngines = new AbstractQueryEngine[AppSettings.bugTrackingConfigBackup.nbConnectors];
        for (int i = 0; i < AppSettings.bugTrackingConfigBackup.nbConnectors; i++)
        {
            // Legacy names are rewritten to their "(SQL)" form in the live and backup
            // configuration. The write to the live configuration is wrapped so that any exception
            // from it, for example a shorter array there, is ignored and does not stop the rewrite
            // of the backup.
            if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Mantis (SQL)")
                || AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Mantis"))
            {
                // the obsolete name is replaced by the current one
                try
                {
                    AppSettings.bugTrackingConfig.bugTrackingSelection[i] = "Mantis (SQL)";
                }
                catch (Exception ex)
                {
                }
                AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i] = "Mantis (SQL)";
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_MANTIS_SQL_1_0_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 3;
                MantisEngine mantisEngine = new MantisEngine(i);
                // SQL-based connectors get no connection test in this pass; their database
                // connection is opened and checked in the second loop.
                ServiceLocator.setBugTrackingEngine(mantisEngine, i);
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Mantis (SOAP)"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_MANTIS_SOAP_1_2_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 11;
                MantisBugTracker mantisSoapEngine = new MantisBugTracker(i);
                ServiceLocator.setBugTrackingEngine(mantisSoapEngine, i);
                // Remote connectors test their connection right away. A failure marks the whole
                // call for RESULT_ABORT but the loop continues.
                if (mantisSoapEngine.testConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Mantis (REST)"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_MANTIS_REST_2_18_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 14;
                MantisConnector mantisConnector = new MantisConnector(i);
                ServiceLocator.setBugTrackingEngine(mantisConnector, i);
                if (mantisConnector.checkConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Bugzilla (SQL)")
                    || AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Bugzilla"))
            {
                // the obsolete name is replaced by the current one
                try
                {
                    AppSettings.bugTrackingConfig.bugTrackingSelection[i] = "Bugzilla (SQL)";
                }
                catch (Exception ex)
                {
                }
                AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i] = "Bugzilla (SQL)";
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_BUGZILLA_SQL_2_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 4;
                BugzillaQueryEngine bugzillaEngine = new BugzillaQueryEngine(i);
                // Also an SQL-based connector, so it waits for the second loop like the first
                // "(SQL)" branch.
                ServiceLocator.setBugTrackingEngine(bugzillaEngine, i);
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Bugzilla (XML-RPC)"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_BUGZILLA_XMLRPC_3_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 12;
                BugzillaDefectEngine bugzillaEngine = new BugzillaDefectEngine(i);
                ServiceLocator.setBugTrackingEngine(bugzillaEngine, i);
                // This engine's test is its login2 call, and any result other than RESULT_OK marks
                // a failure.
                if (bugzillaEngine.login2() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Trac"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_TRAC_0_11_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 5;
                TracDefectEngine tracEngine = new TracDefectEngine(i);
                ServiceLocator.setBugTrackingEngine(tracEngine, i);
                if (tracEngine.testConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("JIRA (XML-RPC)")
                || AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("JIRA"))
            {
                // the obsolete name is replaced by the current one
                try
                {
                    AppSettings.bugTrackingConfig.bugTrackingSelection[i] = "JIRA (XML-RPC)";
                }
                catch (Exception ex)
                {
                }
                AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i] = "JIRA (XML-RPC)";
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_JIRA_XMLRPC_4_1_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 6;
                JiraXmlRpcEngine jiraXmlRpcEngine = new JiraXmlRpcEngine(i);
                ServiceLocator.setBugTrackingEngine(jiraXmlRpcEngine, i);
                if (jiraXmlRpcEngine.login() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("JIRA (REST)"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_JIRA_REST_6_4_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 10;
                JiraBugTrackingEngine jiraRestEngine = new JiraBugTrackingEngine(i);
                ServiceLocator.setBugTrackingEngine(jiraRestEngine, i);
                if (jiraRestEngine.checkConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Clearquest"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_CLEARQUEST_7_1_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 7;
                ClearQuestEngine clearQuestEngine = new ClearQuestEngine(i);
                ServiceLocator.setBugTrackingEngine(clearQuestEngine, i);
                if (clearQuestEngine.checkConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("VersionOne"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_VERSIONONE_1_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 8;
                VersionOneEngine2 versionOneEngine = new VersionOneEngine2(i);
                ServiceLocator.setBugTrackingEngine(versionOneEngine, i);
                if (versionOneEngine.testConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("QC"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_QC_11_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 9;
                QcEngine hpAlmQcSource = new QcEngine(i);
                ServiceLocator.setBugTrackingEngine(hpAlmQcSource, i);
                if (hpAlmQcSource.checkConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Redmine (REST)"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_REDMINE_2_2_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 13;
                RedmineBugTrackingTask redmineTask = new RedmineBugTrackingTask(i);
                ServiceLocator.setBugTrackingEngine(redmineTask, i);
                if (redmineTask.testConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("YouTrack (REST)"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_YOUTRACK_2020_6_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 15;
                YouTrackBugTracker youTrackTask = new YouTrackBugTracker(i);
                ServiceLocator.setBugTrackingEngine(youTrackTask, i);
                if (youTrackTask.testConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("GitLab (REST)"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_GITLAB_15_X");
                AppSettings.bugTrackingDatabaseTypes[i] = 16;
                GitLabEngine2 gitTask = new GitLabEngine2(i);
                ServiceLocator.setBugTrackingEngine(gitTask, i);
                if (gitTask.testConnection() != RESULT_OK)
                {
                    connectionError = true;
                }
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Generic"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_GENERIC");
                AppSettings.bugTrackingDatabaseTypes[i] = 2;
                // Generic and integrated connectors have no engine, and slot i is set to null.
                ServiceLocator.setBugTrackingEngine(null, i);
            }
            else if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Integrated"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_INTEGRATED");
                AppSettings.bugTrackingDatabaseTypes[i] = 1;
                ServiceLocator.setBugTrackingEngine(null, i);
            }
            else
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_TYPE_NONE");
                AppSettings.bugTrackingDatabaseTypes[i] = 0;
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "selection: " + AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i]);
                ServiceLocator.setBugTrackingEngine(null, i);
            }
        }

        // An early return here happens before connectionFactories is reallocated, so the factories
        // from any earlier call stay in place.
        if (connectionError)
        {
            return RESULT_ABORT;
        }

        // SQL based bug-trackers need their own JDBC driver and connection factory
        AppSettings.connectionFactories = new CConnectionFactory[AppSettings.bugTrackingConfigBackup.nbConnectors];
        for (int i = 0; i < AppSettings.bugTrackingConfigBackup.nbConnectors; i++)
        {
            // The first pass has already rewritten legacy names in the backup configuration, so
            // the "(SQL)" names are the ones that normally match here.
            if (AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Mantis (SQL)")
                || AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Mantis")
                || AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Bugzilla (SQL)")
                || AppSettings.bugTrackingConfigBackup.bugTrackingSelection[i].equals("Bugzilla"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "checking the jar file url...");

                URL driverFileUrl[] = null;
                // A fresh array is made for each SQL connector, and only slot i of it is filled
                // and used.
                driverFileUrl = new URL[AppSettings.bugTrackingConfigBackup.nbConnectors];
                if (!AppSettings.isTrialMode)
                {
                    File file = null;
                    try
                    {
                        // Driver lookup follows the same rules as connectDatabase but reads the
                        // per-connector jarPath[i]. A jar missing in servlet mode aborts without a
                        // dialog.
                        if (servletContext != null)
                        {
                            String filename = CFileUtils.getFilenameOutOfAPath(AppSettings.bugTrackingConfigBackup.jarPath[i], '/');
                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Driver file: "+servletContext.getRealPath("/WEB-INF/lib/"+filename));
                            file = new File(servletContext.getRealPath("/WEB-INF/lib/"+filename));

                            if (!file.exists())
                            {
                                return RESULT_ABORT;
                            }
                        }
                        else
                        {
                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Driver file: jdbc/"+AppSettings.bugTrackingConfigBackup.jarPath[i]);
                            file = new File("jdbc/" + AppSettings.bugTrackingConfigBackup.jarPath[i]);

                            // try Eclipse dir
                            if (!file.exists())
                            {
                                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Driver file: build/lib/"+AppSettings.bugTrackingConfigBackup.jarPath[i]);
                                file = new File("build/lib/" + AppSettings.bugTrackingConfigBackup.jarPath[i]);
                            }

                            if (!file.exists())
                            {
                                showErrorDialog(AppSettings.localization.getTerm("error.title.Missing_file"),
                                    AppContext.localization.getTerm("error.content._Missing_file",
                                        "&lt;xstudio_install_dir&gt;/xstudio/jdbc/" + AppSettings.bugTrackingConfigBackup.jarPath[i]),
                                    AppSettings.localization.getTerm("error.resolution.Set_valid_jdbc_driver"));
                                return RESULT_ABORT;
                            }
                        }
                        // Any failure in this second pass returns at once. Later connectors are
                        // left without a factory, while factories already stored for earlier ones
                        // remain.
                        driverFileUrl[i] = file.toURI().toURL();
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ", "Driver file URL: "+driverFileUrl[i]);
                    }
                    catch (MalformedURLException muex)
                    {
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "MalformedURLException while getting the driver !!!");
                        return RESULT_ERROR;
                    }
                }
                else
                {
                    try
                    {
                        driverFileUrl[i] = new URL(AppSettings.serverUrl, "xstudio/jdbc/" + AppSettings.bugTrackingConfigBackup.jarPath[i]);
                    }
                    catch (MalformedURLException muex)
                    {
                    }
                    if (!CFileUtils.doesExist(driverFileUrl[i]))
                    {
                        showErrorDialog(AppSettings.localization.getTerm("error.title.Missing_file"),
                            AppSettings.localization.getTerm("error.content._Missing_file", driverFileUrl[i] + ""),
                            AppSettings.localization.getTerm("error.resolution.Set_valid_jdbc_driver"));
                        return RESULT_ABORT;
                    }
                }
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "driver found");

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "checking the driver classpath...");
                // Each SQL connector gets its own child class loader over its own jar. Its driver
                // is registered through CDriverWrapper for the same class-loader reason as in
                // connectDatabase.
                URLClassLoader cl = URLClassLoader.newInstance(new URL[]
                    { driverFileUrl[i] }, DatabaseSetup.class.getClassLoader());
                Class<?> driverClass = null;
                try
                {
                    driverClass = Class.forName(AppSettings.bugTrackingConfigBackup.classPath[i], true, cl);
                    DriverManager.registerDriver(new CDriverWrapper((Driver) driverClass.newInstance()));
                }
                catch (ClassNotFoundException cnfex)
                {
                    showErrorDialog(AppSettings.localization.getTerm("error.title.Invalid_classpath"),
                        AppSettings.localization.getTerm("error.content._Invalid_classpath", AppSettings.bugTrackingConfigBackup.classPath[i]),
                        AppSettings.localization.getTerm("error.resolution.Set_valid_classpath"));
                    return RESULT_ABORT;
                }
                catch (SQLException sqlex)
                {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException while registering the driver !!!");
                    sqlex.printStackTrace();
                    return RESULT_ABORT;
                }
                catch (InstantiationException iex)
                {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "InstantiationException while registering the driver !!!");
                    iex.printStackTrace();
                    return RESULT_ABORT;
                }
                catch (IllegalAccessException iaex)
                {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "IllegalAccessException while registering the driver !!!");
                    iaex.printStackTrace();
                    return RESULT_ABORT;
                }
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "valid classpath");

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "checking the bug-tracking connection template...");
                // The placeholder substitution matches connectDatabase, using this connector's
                // server[i] and name[i]. No encoding or TLS parameters are added, and the URL is
                // traced unmasked.
                String tmpUrl = AppSettings.bugTrackingConfigBackup.template[i].replaceFirst("database_server",
                    CTextUtils.escapeStringforRegex(AppSettings.bugTrackingConfigBackup.server[i]));
                tmpUrl = tmpUrl.replaceFirst("database_name", CTextUtils.escapeStringforRegex(AppSettings.bugTrackingConfigBackup.name[i]));
                tmpUrl = tmpUrl.trim();
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "connection URL: \"" + tmpUrl + "\"");
                // Username and password are chosen by the connector's authentication setting: when
                // it equals the shared-login literal, values from AppSettings are passed;
                // otherwise the connector's own stored username and password are used. The pool
                // size is fixed at 64, and SSH tunnelling is off, with null and -1 for its unused
                // parameters.
                CConnectionFactory coFactory = CConnectionFactory.getInstance(tmpUrl, AppSettings.bugTrackingConfigBackup.authentication[i]
                    .equals("User's login credentials (XStudio or LDAP/Active Directory)") ? AppSettings.currentBuildName : AppSettings.bugTrackingConfigBackup.username[i],
                    AppSettings.bugTrackingConfigBackup.authentication[i].equals("User's login credentials (XStudio or LDAP/Active Directory)") ?
                    AppSettings.currentCampaignName : AppSettings.bugTrackingConfigBackup.getPassword(i), 64, false, null, -1, false, null, null, -1, -1);

                // The same null-connection test as the main database, with a message variant that
                // does not name the main database.
                if (coFactory.getConnection() == null)
                {
                    showErrorDialog(AppSettings.localization.getTerm("error.title.Sql_error"),
                        AppContext.localization.getTerm("error.content._Invalid_connection"),
                        AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));
                    return RESULT_ABORT;
                }
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "valid connection template");
                AppSettings.connectionFactories[i] = coFactory;
            }
        }
        return RESULT_OK;
    }

    /**
     * Prompting variant: a null servlet context lets it ask the user before creating or upgrading.
     * createDatabase's follow-up check goes through this overload.
     */
    public static short checkDatabaseVersion(int requiredVersion)
    {
        return checkDatabaseVersion(requiredVersion, null);
    }

    /**
     * Compares the stored version with the fixed target 96. A version of 0 or less means no schema
     * (create it), below 96 means upgrade, above 96 means this build is too old; exactly 96 falls
     * through to RESULT_OK. For example, 0 triggers creation, 90 triggers the upgrade path and 97
     * returns RESULT_ABORT in the GUI or RESULT_ERROR with a servlet context.
     */
    public static short checkDatabaseVersion(int requiredVersion, ServletContext servletContext)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "checking existing database version " + requiredVersion + " against " + 96 + "...");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "servlet context: "+servletContext);

        if (requiredVersion <= 0)
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "database creation needed");
            // Returns the freshly read version, or -1 if initialisation failed.
            int newRequiredVersion = createDatabase(servletContext);
            if (servletContext == null)
            {
                // Without a servlet context, the new schema's version is checked again through the
                // one-argument overload. A new version of 96 ends in RESULT_OK, and a lower one
                // leads to the upgrade prompt.
                if (newRequiredVersion > 0)
                {
                    return checkDatabaseVersion(newRequiredVersion);
                }
                else
                {
                    return RESULT_ERROR;
                }
            }
            else
            {
                // With a servlet context RESULT_OK is returned here, whatever version
                // createDatabase reported.
                return RESULT_OK;
            }
        }
        else if (requiredVersion < 96)
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "database update needed");
            // without a servlet context the user is asked; with one the update proceeds
            int response = 0;
            // response starts at 0, which equals JOptionPane.OK_OPTION. With a servlet context no
            // dialog is shown and the upgrade branch below is taken.
            if (servletContext == null)
            {
                response = CUtils.showQuestionNoYesMessage(null, AppSettings.localization.getTerm("warning.title.database_to_be_upgraded"),
                    AppSettings.localization.getTerm("warning.content.Other_users_will_need_to_upgrade"), AppSettings.localization.getTerm("warning.question.Upgrade"), 3,
                    new Object[]
                    { AppSettings.localization.getTerm("button.update"), AppSettings.localization.getTerm("button.exit") });
            }
            if (response == JOptionPane.OK_OPTION)
            {
                // Servlet runs upgrade directly, with no admin password. A -1 from upgradeDatabase
                // means at least one step failed and maps to RESULT_ERROR.
                if (servletContext != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "about to update the database...");
                    if (ServiceLocator.getInserter().upgradeDatabase(requiredVersion) == -1)
                    {
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "at least one step in the update failed !!!");
                        return RESULT_ERROR;
                    }
                    return RESULT_OK;
                }
                String adminPassword = null;
                final Object[] options =
                    { AppSettings.localization.getTerm("button.submit"), AppSettings.localization.getTerm("button.cancel") };
                // The password is read from a JPasswordField placed in an option dialog next to
                // its label, so it is never shown as typed.
                JPasswordField passwordField = new JPasswordField();
                final Object[] passwordPanel =
                    { AppSettings.localization.getTerm("info.title.Admin_password"), passwordField };
                int choice = JOptionPane.showOptionDialog(null,
                    passwordPanel, AppSettings.localization.getTerm("info.content.Admin_rights_needed"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                    options, // the titles of buttons
                    passwordPanel);

                // Only the first button, Submit, maps to OK_OPTION. Cancel or closing the dialog
                // leaves adminPassword null, and the application then exits.
                if (choice == JOptionPane.OK_OPTION)
                {
                    adminPassword = new String(passwordField.getPassword());
                }

                if (adminPassword != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "user pressed OK");

                    // checking admin
                    String dbPassword = ServiceLocator.getReader().getEncryptedPassword("admin");
                    // The typed password is compared with the value PasswordEncoder derives from
                    // the stored entry of the "admin" account. Only a match lets the upgrade run.
                    if (adminPassword.equals(new PasswordEncoder(dbPassword).getPassword()))
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "admin's password is correct");
                        CUtils.showErrorMessage(null,
                            AppSettings.localization.getTerm("warning.title.time_consuming_operation"),
                            AppSettings.localization.getTerm("warning.content.time_consuming_operation_update"), 0);
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "about to update the database...");
                        // After a successful upgrade there is no return here; control falls
                        // through to the final RESULT_OK.
                        if (ServiceLocator.getInserter().upgradeDatabase(requiredVersion) == -1)
                        {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "at least one step in the update failed !!!");
                            return RESULT_ERROR;
                        }
                    }
                    else
                    {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "admin's password is incorrect: exiting the application...");
                        CUtils.showErrorMessage(null, AppSettings.localization.getTerm("error.title.Invalid_credentials"),
                            AppSettings.localization.getTerm("error.content.Incorrect_password_try_again"), 0);
                        // A wrong password does not offer a retry: the user is told and the
                        // application is asked to exit.
                        PanelNavigator.exitApplication(true, true);
                    }
                }
                else
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "user pressed Cancel: exiting the application...");
                    PanelNavigator.exitApplication(true, true);
                }
            }
            else
            {
                // On this branch the user chose Exit or closed the prompt. The application is
                // asked to exit instead of running with an old schema.
                if (servletContext != null)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "schema update necessary");
                    return RESULT_ERROR;
                }
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "user refused to update: exiting the application...");
                PanelNavigator.exitApplication(true, true);
            }
        }
        else if (requiredVersion > 96)
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "database downgrade needed");
            // In the GUI a newer schema is reported in a dialog and returns RESULT_ABORT. Without
            // a GUI the banner is traced and the method returns RESULT_ERROR.
            if (servletContext == null)
            {
                showErrorDialog(AppSettings.localization.getTerm("error.title.Invalid_database_version"),
                    AppSettings.localization.getTerm("error.content._Former_database_already_existing", "" + requiredVersion),
                    AppSettings.localization.getTerm("error.resolution.Install_latest_xstudio"));
                return RESULT_ABORT;
            }

            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "*********************************************************************");
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "This version of the application needs a database version 96");
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "The current database version is "+requiredVersion);
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "This agent has to stop else it could lead to database corruption!");
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "*********************************************************************");
            return RESULT_ERROR;
        }
        return RESULT_OK;
    }

    /**
     * Compares a text description of the live schema, taken from the reader's table listing, with
     * a stored description of the expected schema for the active database kind. It returns 1 on a
     * match and 2 when they differ or the expected description cannot be obtained. Both texts are
     * trimmed and compared ignoring case, so surrounding whitespace and letter case never count as
     * differences.
     */
    public static short checkDatabaseIntegrity(ServletContext servletContext)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "---------------------------------------------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "checking database integrity...");

        // getting current one from tables
        String databaseDescription = ServiceLocator.getReader().getTableNames();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "databaseDescription: " + databaseDescription);
        // The reader's result is logged before it is trimmed, and only the trimmed text takes part
        // in the comparison.
        databaseDescription = databaseDescription.trim();

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "current database description nb characters: " + databaseDescription.length());
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "current database description: \n" + databaseDescription);

        String theoreticalDatabaseDescription = null;
        File file = null;
        // In trial mode the expected description is fetched relative to AppSettings.serverUrl.
        // Otherwise it is read from a local file, taken from the web application root in servlet
        // mode or from the working directory.
        if (AppSettings.isTrialMode)
        {
            try
            {
                URL url = null;

                // activeTabIndex 1 to 4 picks one of four description files, one per database
                // kind.
                if (AppSettings.activeTabIndex == 1)
                {
                    url = new URL(AppSettings.serverUrl, "xstudio/xstudio_theoretical_integrity_mysql.dat");
                }
                else if (AppSettings.activeTabIndex == 2)
                {
                    url = new URL(AppSettings.serverUrl, "xstudio/xstudio_theoretical_integrity_oracle.dat");
                }
                else if (AppSettings.activeTabIndex == 3)
                {
                    url = new URL(AppSettings.serverUrl, "xstudio/xstudio_theoretical_integrity_mssql.dat");
                }
                else if (AppSettings.activeTabIndex == 4)
                {
                    url = new URL(AppSettings.serverUrl, "xstudio/xstudio_theoretical_integrity_mariadb.dat");
                }
                theoreticalDatabaseDescription = CFileUtils.remoteFileToString(url);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "theoretical integrity file: " + url);
            }
            catch (MalformedURLException muex)
            {
                if (AppSettings.activeTabIndex == 1)
                {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "xstudio/xstudio_theoretical_integrity_mysql.dat not found (Exception) !!!");
                }
                else if (AppSettings.activeTabIndex == 2)
                {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "xstudio/xstudio_theoretical_integrity_oracle.dat not found (Exception) !!!");
                }
                else if (AppSettings.activeTabIndex == 3)
                {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "xstudio/xstudio_theoretical_integrity_mssql.dat not found (Exception) !!!");
                }
                else if (AppSettings.activeTabIndex == 4)
                {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "xstudio/xstudio_theoretical_integrity_mariadb.dat not found (Exception) !!!");
                }
                // A malformed URL counts as an integrity mismatch (2), after tracing which file
                // was wanted.
                return 2;
            }
        }
        else
        {
            if (servletContext != null)
            {
                if (AppSettings.activeTabIndex == 1)
                {
                    file = new File(servletContext.getRealPath("/xstudio_theoretical_integrity_mysql.dat"));
                }
                else if (AppSettings.activeTabIndex == 2)
                {
                    file = new File(servletContext.getRealPath("/xstudio_theoretical_integrity_oracle.dat"));
                }
                else if (AppSettings.activeTabIndex == 3)
                {
                    file = new File(servletContext.getRealPath("/xstudio_theoretical_integrity_mssql.dat"));
                }
                else if (AppSettings.activeTabIndex == 4)
                {
                    file = new File(servletContext.getRealPath("/xstudio_theoretical_integrity_mariadb.dat"));
                }
            }
            else
            {
                if (AppSettings.activeTabIndex == 1)
                {
                    file = new File("xstudio_theoretical_integrity_mysql.dat");
                }
                else if (AppSettings.activeTabIndex == 2)
                {
                    file = new File("xstudio_theoretical_integrity_oracle.dat");
                }
                else if (AppSettings.activeTabIndex == 3)
                {
                    file = new File("xstudio_theoretical_integrity_mssql.dat");
                }
                else if (AppSettings.activeTabIndex == 4)
                {
                    file = new File("xstudio_theoretical_integrity_mariadb.dat");
                }
            }
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "theoretical integrity file: " + file);
            // Local mode reads the chosen file into a string; a null result is handled below the
            // same way as a failed remote fetch.
            theoreticalDatabaseDescription = CFileUtils.FileToString(file);
        }

        // A missing expected description is reported as 2 without writing any files or sending a
        // report.
        if (null == theoreticalDatabaseDescription)
        {
            if (AppSettings.activeTabIndex == 1)
            {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "xstudio/xstudio_theoretical_integrity_mysql.dat not found !!!");
            }
            else if (AppSettings.activeTabIndex == 2)
            {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "xstudio/xstudio_theoretical_integrity_oracle.dat not found !!!");
            }
            else if (AppSettings.activeTabIndex == 3)
            {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "xstudio/xstudio_theoretical_integrity_mssql.dat not found !!!");
            }
            else if (AppSettings.activeTabIndex == 4)
            {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "xstudio/xstudio_theoretical_integrity_mariadb.dat not found !!!");
            }
            return 2;
        }
        else
        {
            theoreticalDatabaseDescription = theoreticalDatabaseDescription.trim();

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "theoretical database description nb characters: " + theoreticalDatabaseDescription.length());
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "theoretical database description: \n" + theoreticalDatabaseDescription);
        }
        // On a mismatch both descriptions are written to fixed file names in the working directory
        // and recorded in the static fields. A ComparisonReportThread then receives both texts and
        // runs in the background, so the method returns 2 without waiting for it.
        if (!databaseDescription.equalsIgnoreCase(theoreticalDatabaseDescription))
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "destination folder: " + CUtils.getCurrentLocation());
            measuredIntegrityFile = new File("xstudio_measured_integrity.dat");
            CFileWriter.write(measuredIntegrityFile, databaseDescription);

            theoreticalIntegrityFile = new File("xstudio_theoretical_integrity.dat");
            CFileWriter.write(theoreticalIntegrityFile, theoreticalDatabaseDescription);

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "generated theoretical integrity file: " + theoreticalIntegrityFile.getAbsolutePath());
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "generated measured integrity file: " + measuredIntegrityFile.getAbsolutePath());
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "sending email about integrity...");

            new ComparisonReportThread("support@vendor.example", theoreticalDatabaseDescription, databaseDescription).start();
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "---------------------------------------------------------------------");
            return 2;
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "---------------------------------------------------------------------");
        // The descriptions matched.
        return 1;
    }

    /**
     * Initialises an empty schema through the inserter and returns the version read back
     * afterwards, or -1 on failure. The time-consuming-operation message is shown before the work
     * starts.
     */
    private static int createDatabase(ServletContext servletContext)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "creating and initializing database...");
        CUtils
            .showErrorMessage(null, AppSettings.localization.getTerm("warning.title.time_consuming_operation"), AppSettings.localization.getTerm("warning.content.time_consuming_operation_initialize"), 2);
        // On failure a GUI or agent run is offered a restart prompt. A servlet run only gets -1,
        // which checkDatabaseVersion does not examine in that mode.
        if (ServiceLocator.getInserter().initDatabase() == -1)
        {
            if (servletContext == null)
            {
                ErrorHandler2.promptRestartOnSqlError();
            }
            return -1;
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting newly created database version...");
        // The version is read from the database rather than assumed, so the caller's follow-up
        // check reflects what initialisation actually stored.
        int newRequiredVersion = ServiceLocator.getReader().getDatabaseVersion();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "newly created database version = " + newRequiredVersion);
        return newRequiredVersion;
    }

    /**
     * Shared error reporter for every connect and check step. In GUI mode it first disposes and
     * clears any splash or settings window, then shows the message over the main frame; otherwise
     * it uses the agent's root frame. Without a display the HeadlessException is caught and the
     * text goes to standard error, for example title "T", content "C" and resolution "R" print "T:
     * C --> R".
     */
    public static void showErrorDialog(String title, String content, String resolution)
    {
        try
        {
            if (AppSettings.showGrid)
            {
                if (CStudioMain.splashScreen != null)
                {
                    // The reference is cleared after disposal, so a second error dialog does not
                    // try to dispose the same window again.
                    CStudioMain.splashScreen.getWindow().dispose();
                    CStudioMain.splashScreen = null;
                }

                if (CStudioMain.settingsScreen != null)
                {
                    CStudioMain.settingsScreen.getDialog().dispose();
                    CStudioMain.settingsScreen = null;
                }
                CUtils.showErrorMessage(CStudioMain.getMainFrame(), title, content, resolution, 0);
            }
            else
            {
                CUtils.showErrorMessage(CAgentStandardMain.getRootFrame(), title, content, resolution, 0);
            }
        }
        catch (HeadlessException hex)
        {
            System.err.println(title+": "+content+" --> "+resolution);
        }
    }

    /**
     * Shows or hides the main window's glass pane, and only in GUI mode. Any exception from the
     * pane is swallowed, so calling this before the main window exists has no effect.
     */
    public static void setStudioVisible(boolean enabled)
    {
        try
        {
            if (AppSettings.showGrid)
            {
                try
                {
                    CStudioMain.getGlassPane().setVisible(enabled);
                }
                catch (Exception ex)
                {
                }
            }
        }
        catch (HeadlessException hex)
        {
            System.err.println("XStudio headless exception!");
        }
    }

    /**
     * Same glass-pane switch, also setting the given component's cursor: a wait cursor while the
     * pane is shown, the default cursor when it is hidden. A null component throws inside the
     * inner try and is ignored, as is any other exception there.
     */
    public static void setStudioVisibleWithCursor(boolean enabled, Component component)
    {
        try
        {
            if (AppSettings.showGrid)
            {
                try
                {
                    CStudioMain.getGlassPane().setVisible(enabled);
                    if (enabled)
                    {
                        component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    }
                    else
                    {
                        component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }
        catch (HeadlessException hex)
        {
            System.err.println("XStudio headless exception!");
        }
    }
}
