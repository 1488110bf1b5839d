/*
 * Runs manual tests by showing each instruction in a dialog and recording the tester's answers as
 * execution steps. The constructor loads configuration, loads a JDBC driver from a jar through its
 * own class loader, and stores the opened connection in CManualLauncherGlobals. Once per campaign,
 * initialize reads parameters. For each test, preRun builds the step dialog and shows the
 * description and prerequisites, run walks each testcase's XML steps and their AND/OR/NOT check
 * tree, and postRun disposes the dialog but keeps its geometry. executionSteps is replaced at each
 * phase and returned in each CReturnStatus, and run must follow preRun, which creates stepDialog.
 */
package com.zenrano.xlauncher.manual;
import acme.AppSettings;

import acme.AppContext;
import acme.ErrorHandler2;
import acme.PanelNavigator;
import acme.TreeFilterOwner;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CDriverWrapper;
import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xlauncher.manual.sql.CManualLauncherSqlFactory;
import com.zenrano.xlauncher.manual.sql.get.CManualLauncherSqlGetEngine;
import com.zenrano.xstudio_agent.AgentFlags;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Results travel as short codes in CReturnStatus. From the log texts in this class, 1 is success,
 * 2 is failure or timeout, 0 is not executed, 4 is not executable, and 10, 11, 12, 14 and 15 are
 * user navigation. handleStepResult also returns -1 to tell run that a step failed but the loop
 * should go on. The executionSteps vector is replaced at the start of initialize, preRun, run and
 * postRun, so each returned status carries only that phase's steps.
 */
public class CLauncherImpl extends CManualLauncher implements IConstantsResults, IManualLauncherConstants {
    /**
     * Built once in the constructor from the scaled manual-launcher CSS and placed into every
     * description, prerequisite, step and check page. It stays empty if the constructor never
     * reaches that line.
     */
    private String                headStyle           = "";
    /**
     * Created anew in each preRun and used by run and by the three result handlers without a null
     * check. postRun and terminate dispose it and set it to null, so run is only valid between
     * preRun and postRun.
     */
    private TreeFilterOwner       stepDialog;
    /**
     * These three values are read from the disposed dialog in postRun or terminate and passed to
     * the next TreeFilterOwner constructor, so each test's dialog reopens with the previous one's
     * saved geometry. They keep null and -1 until the first dialog has been disposed.
     */
    private Point                 dialogLocation      = null;
    private Dimension             dialogSize          = null;
    private int                   dialogState         = -1;

    // global launcher params
    private boolean                stopOnFailure;
    /**
     * Read in initialize and passed to CUtils.sleep at the very start of every run call, so the
     * pause happens before the first testcase too.
     */
    private int                   delayBetweenTestcases;
    /**
     * Read in initialize and handed to addKalistickCookieToTheBrowser at the start of each preRun.
     */
    private String                browser;

    // test-related params
    private int                   descriptionTimeout;
    /**
     * Like descriptionTimeout and executionTimeout, this is reset to 0 in every preRun and then
     * overwritten from the test's attributes. prerequisitesTimeout bounds the prerequisites
     * dialog, executionTimeout bounds every step and check dialog, and the testcase description in
     * run has no timeout.
     */
    private int                   prerequisitesTimeout;
    private int                   executionTimeout;
    /**
     * Rebuilt in preRun and again in run, and kept as fields so that a dialog shown again after a
     * defect submission carries the same title and header as the first one.
     */
    private String                dialogTitle;
    private String                dialogMessage;
    /**
     * Holds the label of the dialog currently shown. run sets it per step and executeCheckNode
     * overwrites it per check, and the re-asks after a defect submission reuse whatever label it
     * holds.
     */
    private String                stepLabel;
    /**
     * Two separate buffers are kept because a check dialog is built while the step page is still
     * needed. The step re-ask redraws dialogHtml, and the check re-ask redraws checkHtml.
     */
    private StringBuffer          dialogHtml;
    private StringBuffer          checkHtml;

    // execution traces
    private Vector                executionSteps;

    // deployment mode
    private final boolean         jnlpMode;
    /**
     * Base against which the configuration file and the driver jar are resolved when running under
     * JNLP. In standard mode it is fetched but not used for paths.
     */
    private URL                   codebaseUrl;

    // defect submission
    private final boolean         defectSubmissionEnabled;
    /**
     * Marks that at least one step failed without stopping the loop. It is reset at the start of
     * run and decides whether run ends with 2 or 1.
     */
    private boolean                jumpToNextSteps     = false;


    /**
     * Prepares the database side. Each failure logs at level 1 and returns early without throwing,
     * which leaves the global connection and SQL engine unset. defectSubmissionEnabled and
     * jnlpMode are final, so Java requires them to be assigned before the first return below.
     */
    public CLauncherImpl() {
        super("{manual        }  ");

        // init. the header CSS style
        headStyle = "<head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, IConstantsStyle.CSS_MANUAL_LAUNCHERS) + "</head>";

        // connection stuff...
        Connection                c = null;
        // acp is filled by exactly one of the two branches below and is then published through
        // CManualLauncherGlobals.
        CApplicationConfProperties acp = null;

        // defect submission enabled
        defectSubmissionEnabled =      AppContext.showGrid                 &&
                                       AppContext.bugTrackingEnabled              &&
                                       AppContext.applicationConfigBackup.isDefectSubmissionEnabled();

        // Trace level 3 carries diagnostics in this class, while level 1 reports the errors that
        // abort setup or a phase.
        traceln((short) 3, "java.library.path        : " + System.getProperty("java.library.path"));
        traceln((short) 3, "current location         : " + CUtils.getCurrentLocation());
        traceln((short) 3, "user home dir            : " + System.getProperty("user.home"));
        traceln((short) 3, "bug tracking activated   : " + AppSettings.bugTrackingEnabled);
        traceln((short) 3, "bug tracking type        : " + AppSettings.bugTrackingDatabaseTypes[0]);
        traceln((short) 3, "defect submission enabled: " + AppSettings.applicationConfigBackup.isDefectSubmissionEnabled());



        // Both values come from ErrorHandler2 once per launcher, and jnlpMode then chooses between
        // remote and local paths for the configuration file and the driver jar.
        codebaseUrl = ErrorHandler2.getCodeBase2();
        jnlpMode = ErrorHandler2.isJnlpRunning();

        if (jnlpMode) {
            traceln((short) 3, "Mode                     : JNLP");
            traceln((short) 3, "codebase URL             : " + codebaseUrl);
        } else {
            traceln((short) 3, "Mode                     : Standard");
        }

        if (jnlpMode) {
            // Under JNLP, new URL(base, relative) resolves the path against the codebase, so a
            // codebase ending in ".../app/" yields ".../app/bin/xstudio.conf". Without JNLP the
            // file name is relative to the working directory.
            traceln((short) 3, "Application configuration properties: " + codebaseUrl + "bin/" + "xstudio.conf");
            try {
                URL applicationConfigUrl = new URL(codebaseUrl, "bin/xstudio.conf");

                // debugging dirty code :(
                String tmp = CFileUtils.remoteFileToString(applicationConfigUrl);
                // The text read into tmp is used only for this printout, which reports whether the
                // remote file could be read; the properties object below reads the URL on its own.
                System.out.println("-------------------------------------------------------------------------");
                System.out.println("configuration file read: " + (tmp != null));
                System.out.println("-------------------------------------------------------------------------");

                acp = new CApplicationConfProperties(applicationConfigUrl);
            } catch (MalformedURLException uRLEx) {}
        } else {
            traceln((short) 3, "Application configuration properties: xstudio.conf");
            acp = new CApplicationConfProperties("xstudio.conf");
        }
        // load conf file.
        CManualLauncherGlobals.setApplicationConfProperties(acp);
        // The properties are published before they are checked. Null properties are reported as a
        // missing file and invalid ones as a corrupted file, and both stop the constructor before
        // any driver is loaded.
        if (CManualLauncherGlobals.getApplicationConfProperties().getProperties() == null) {
            traceln((short) 1, "Missing file: xstudio.conf");
            return;
        } else if (!CManualLauncherGlobals.getApplicationConfProperties().isValid()) {
            traceln((short) 1, "Corrupted file: xstudio.conf");
            return;
        }

        // find the path of a driver
        traceln((short) 3, "checking the jar file url...");
        // url must end up pointing to the driver jar, because it is the only entry of the class
        // loader built below.
        URL url = null;
        if (!jnlpMode) {
            traceln((short) 3, "Driver file URL: jdbc/" +
                    CManualLauncherGlobals.getApplicationConfProperties().getJarPath());
            try {
                // Note: there are two possible locations, depending on runtime!
                File f = new File("jdbc/" +
                                  CManualLauncherGlobals.getApplicationConfProperties().getJarPath());
                // Two locations relative to the working directory are tried in order. With a jar
                // path "d.jar", jdbc/d.jar is checked first and then build/lib/d.jar, and only the
                // second file's name appears in the missing-file trace.
                if (!f.exists())
                    f = new File("build/lib/" +
                                 CManualLauncherGlobals.getApplicationConfProperties().getJarPath());
                if (!f.exists()) {
                    traceln((short) 1, "Missing file: " + f.getName());
                    return;
                }
                // toURI().toURL() turns the local file into a file URL that URLClassLoader
                // accepts.
                url = f.toURI().toURL();
            } catch (MalformedURLException e) {
                traceln((short) 1, "MalformedURLException while getting the driver !!!");
                return;
            }
        } else {
            try {
                // Under JNLP the jar is expected under xstudio/jdbc/ relative to the codebase, and
                // its presence is checked remotely through CFileUtils.doesExist before it is
                // loaded.
                url = new URL(codebaseUrl, "xstudio/jdbc/" +
                        CManualLauncherGlobals.getApplicationConfProperties().getJarPath());
            } catch (MalformedURLException uRLEx) {}
            if (!CFileUtils.doesExist(url)) {
                traceln((short) 1, "Missing file: " + url.getPath());
                return;
            }
        }
        traceln((short) 3, "driver found");

        // register the driver in DriverManager
        traceln((short) 3, "checking the driver classpath...");
        // The child loader looks up classes in the jar and falls back to this class's loader as
        // its parent, so the driver is loaded without adding the jar to the application classpath.
        URLClassLoader loader = URLClassLoader.newInstance(new URL[]{url},CLauncherImpl.class.getClassLoader());
        try {
            Class<?> clazz = Class.forName(CManualLauncherGlobals.getApplicationConfProperties().getClassPath(), true, loader);
            // Class.forName with true runs the driver's static initialisation. DriverManager only
            // hands out drivers whose class is visible from the caller's class loader, which a
            // class from this child loader is not, so the instance is registered inside
            // CDriverWrapper, a class from the application's own loader.
            Driver driver = (Driver)clazz.newInstance();
            // register the driver in DriverManager through a wrapper
            DriverManager.registerDriver(new CDriverWrapper(driver));
        } catch (ClassNotFoundException e) {
            traceln((short) 1, "Invalid classpath: " + CManualLauncherGlobals.getApplicationConfProperties().getClassPath());
            return;
        } catch (SQLException e) {
            traceln((short) 1, "SQLException while registering the driver !!!");
            e.printStackTrace();
            return;
        } catch (InstantiationException e) {
            traceln((short) 1, "InstantiationException while registering the driver !!!");
            e.printStackTrace();
            return;
        } catch (IllegalAccessException e) {
            traceln((short) 1, "IllegalAccessException while registering the driver !!!");
            e.printStackTrace();
            return;
        }

        // check the connection template and open the connection
        traceln((short) 3, "checking the connection template...");
        // The connection URL is derived from the template by replacing its placeholders. For
        // example, the template "T:database_server/database_name" with server "db1" and name
        // "tests" becomes "T:db1/tests".
        String connectionTemplate = "";
        String fullConnexion      = "";
        try {
            // replaceFirst treats its pattern as a regex and gives special meaning to $ and \ in
            // the replacement, so the server and database name are escaped before they are
            // substituted. Only the first occurrence of each placeholder is replaced.
            connectionTemplate = CManualLauncherGlobals.getApplicationConfProperties().getTemplate().
                    replaceFirst("database_server",CTextUtils.escapeStringforRegex(CManualLauncherGlobals.getApplicationConfProperties().getServer())).
                    replaceFirst("database_name",CTextUtils.escapeStringforRegex(CManualLauncherGlobals.getApplicationConfProperties().getName())).
                    trim();
            // The UTF-8 query suffix is appended only when AppContext.activeTabIndex is 1 or 4;
            // any other index uses the bare template.
            if (   AppContext.activeTabIndex == 1
                || AppContext.activeTabIndex == 4) {
                fullConnexion = connectionTemplate+"?useUnicode=true&characterEncoding=UTF8";
            } else {
                fullConnexion = connectionTemplate;
            }
            traceln((short) 3, "connection URL: \"" + fullConnexion + "\"");
            // The user name and password come from the same configuration properties as the
            // template.
            c = DriverManager.getConnection(fullConnexion,
                                            CManualLauncherGlobals.getApplicationConfProperties().getUsername(),
                                            CManualLauncherGlobals.getApplicationConfProperties().getPassword());
        } catch (SQLException sqle) {
            // An SQLException is traced with its message, SQL state and vendor error code, and any
            // other failure is traced generically with its stack trace. Either way the connection
            // stays unset.
            traceln((short) 1, "Invalid connection: " + sqle.getMessage() + " : " + sqle.getSQLState() + " : " + sqle.getErrorCode());
            return;
        } catch (Exception e) {
            //TODO catch sub exceptions to give a message
            traceln((short) 1, "sql connection lost");
            e.printStackTrace();
            return;
        }

        // These lines run only when every earlier check passed, so a set connection and SQL get
        // engine mean that setup completed.
        CManualLauncherGlobals.setConnection(c);
        CManualLauncherSqlFactory.setSqlGetEngine(new CManualLauncherSqlGetEngine());
    }

    /**
     * Reads the campaign-wide parameters once. On success it returns 1 with no step list. A
     * CParamParsingException logs a step with code 2, shows a dialog that points the user to the
     * Configuration tab, and returns 2 with that step.
     */
    @Override
    public CReturnStatus initialize(int projectId, String sutName, String campaignLabel) {

        // A fresh vector is needed here because the catch block below adds to it.
        executionSteps = new Vector();
        printConfiguration();
        try {
            //get execution params
            stopOnFailure = getBooleanParamValue("General", "set testcase as failed as soon as one step fails");
            // The category and parameter names must match the launcher's configuration exactly;
            // any one of them missing or unparsable jumps to the catch block.
            delayBetweenTestcases = getIntegerParamValue("Timing", "delay between testcases (ms)");
            browser = getStringParamValue("Kalistick integration (opt.)", "browser to be used (if relevant)");
            return new CReturnStatus((short) 1, null);
        } catch (CParamParsingException e) {
            traceln((short) 1, "parsing error during initialization");
            // The parser's message is kept in the failure step so that the missing parameter can
            // be identified from the execution traces.
            executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "initialize: " + e.getMessage()));
            CUtils.showErrorMessage(null, "Error: Outdated configuration", "At least one launcher is requiring some missing configuration parameters.<br/>This may happen when a launcher is updated and needs new or modified parameters.", "Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>(and of course select this new configuration)",0);
            return new CReturnStatus((short) 2, executionSteps);
        }
    }

    /**
     * Prepares one test. It reads the timeouts, sets the browser cookie, creates stepDialog and
     * shows the test description and then the prerequisites, each only when its text is not blank.
     * It returns 1 when neither dialog ends the test; otherwise it returns the mapped answer, such
     * as 2 on a description timeout or 10 or 15 on navigation.
     */
    @Override
    public CReturnStatus preRun(int testId, String testPath, String testName, Vector attributes, String additionalParams) {

        traceln((short) 3, "preRun testId="+testId
                        +" testPath="+testPath
                        +" ["+testName+"]"
                        +" additionalInfo=\""+ additionalParams +"\"...");


        //--------------------------------------- get launcher params

        this.descriptionTimeout = 0;
        // The timeouts are reset so that a value from the previous test does not carry over when
        // this test lacks the attribute; 0 is then passed to the dialogs.
        prerequisitesTimeout = 0;
        executionTimeout = 0;

        printAttributes(attributes);

        // Only attributes of type 2 are read, and their names are matched case-insensitively.
        // Unknown names are ignored, and a repeated name keeps the last value, so two "timeout
        // test description (ms)" entries of 500 and 900 leave descriptionTimeout at 900.
        if (attributes != null) {
            for (int i=0; i < attributes.size(); i++) {
                CTestAttribute ta = (CTestAttribute)attributes.get(i);
                String name = ta.getName();
                short type = ta.getType();

                if (type == 2) {
                    if (name.equalsIgnoreCase("timeout test description (ms)")) {
                        descriptionTimeout = ta.getIntegerValue();
                    } else if (name.equalsIgnoreCase("timeout test prerequisites (ms)")) {
                        prerequisitesTimeout = ta.getIntegerValue();
                    } else if (name.equalsIgnoreCase("timeout testcases execution (ms)")) {
                        executionTimeout = ta.getIntegerValue();
                    }
                }
            }
        }

        //---------------------------------------

        traceln((short) 3, "adding cookie to the browser...");
        // The cookie is set on each preRun with the browser read in initialize, before any dialog
        // is shown.
        addKalistickCookieToTheBrowser(this.browser);

        //defaults to Failed
        short executionResult = 2;

        // reinit exec. steps buffer
        executionSteps = new Vector();

        // initialize the dialog
        dialogTitle = "Executing Test [T_" + testId + "]: " + testName + "...";
        // dialogMessage is the HTML header with the test id and name. run later rebuilds it with
        // the testcase id and name added.
        dialogMessage = "<html><body>" + "[T_" + testId + "]: <b>" + testName + "</b></body></html>";
        // The parent frame is taken from the content panel when there is one, and otherwise from
        // the agent handle; with neither, the dialog is created without a parent.
        Frame parentFrame = null;
        if (AppSettings.contentPanel != null) {
            parentFrame = JOptionPane.getFrameForComponent(AppContext.contentPanel.getContainer());
        } else if (AgentFlags.agentHandle != null) {
            parentFrame = JOptionPane.getFrameForComponent(AgentFlags.agentHandle.getMainComponent());
        }

        stepDialog = new TreeFilterOwner(parentFrame, dialogLocation, dialogSize, dialogState);

        //execute test description (if relevant)
        String rawInstructions = (String) testDescriptionLinkedHashMap.get(testId);
        // Images referenced in the pseudo-HTML are downloaded before conversion, and the converted
        // text is trimmed to decide whether a description exists at all. A blank description skips
        // this dialog entirely.
        ErrorHandler2.downloadPseudoHtmlImages(rawInstructions);
        String htmlInstructions = CConversionUtils.pseudoHtmlToHtml(rawInstructions, true);
        if (htmlInstructions.trim().length() > 0) {

            // build dialog
            dialogHtml = new StringBuffer();
            // Every page follows the same layout: the CSS head, an instruction div telling the
            // user what to do, and a content div with the converted text.
            dialogHtml.append("<html>");
            dialogHtml.append(headStyle);
            dialogHtml.append("<body>");
            dialogHtml.append("<div class=\"instruction\">Here is the description of the test about to start.<br/>Press <code>Continue</code> to continue.<br/><br/>" + "</div>");
            dialogHtml.append("<div class=\"content\">" + htmlInstructions + "</div>");
            dialogHtml.append("</body></html>");

            // show dialog
            short result = stepDialog.askUserFull(dialogTitle, "Description", dialogMessage, dialogHtml.toString(), 8241, 8192, descriptionTimeout, false);

            // handle the result
            switch (result) {
                // On the description dialog, answer 2 is recorded as an expired timeout and 10 and
                // 15 as navigation, and each of these ends preRun at once. Any other answer falls
                // through to the prerequisites.
                case 2: {
                    executionResult = 2;
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), executionResult, "Timeout expired"));
                    return new CReturnStatus(executionResult, executionSteps);
                }
                case 10: {
                    executionResult = 10;
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User returned to previous test"));
                    return new CReturnStatus(executionResult, executionSteps);
                }
                case 15: {
                    executionResult = 15;
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User skipped the current test"));
                    return new CReturnStatus(executionResult, executionSteps);
                }
                default: {
                    // do nothing...
                }
            }
        }

        //execute prerequisites
        String rawPrereq = (String) testPrerequisiteLinkedHashMap.get(testId);
        // Unlike the description, the prerequisites text is unescaped as an attribute string
        // before conversion. A blank result skips the dialog and lets preRun succeed.
        ErrorHandler2.downloadPseudoHtmlImages(rawPrereq);
        String htmlPrereq = CConversionUtils.pseudoHtmlToHtml(CTextUtils.unescapeAttributeString(rawPrereq), true);

        if (htmlPrereq.trim().length() > 0) {

            // build dialog
            dialogHtml = new StringBuffer();
            // The prerequisites dialog builds its button mask by OR-ing constants, adding 786432
            // only when defectSubmissionEnabled, and it waits prerequisitesTimeout. Whatever the
            // answer, preRun then ends through handlePrerequisitesResult.
            dialogHtml.append("<html>");
            dialogHtml.append(headStyle);
            dialogHtml.append("<body>");
            dialogHtml.append("<div class=\"instruction\">Please, execute the following prerequisites action(s) and press <code>Succeeded</code> (or <code>Failed</code> is something was wrong):<br/><br/>" + "</div>");
            dialogHtml.append("<div class=\"content\">" + htmlPrereq + "</div>");
            dialogHtml.append("</body></html>");

            // show dialog
            short result = stepDialog.askUserFull(dialogTitle, "Prerequisites", dialogMessage, dialogHtml.toString(), 0x3c000 | (defectSubmissionEnabled ? 786432 : 0) | 1 | 0x20 | 0x10, 16384, prerequisitesTimeout, false);

            // handle the result
            return handlePrerequisitesResult(testId, result);
        }

        // Reached when the prerequisites text is blank and no description answer stopped the test;
        // the description answer itself leaves no step in this case.
        return new CReturnStatus((short) 1, executionSteps);
    }

    /**
     * Maps a prerequisites answer to a status. Answers 0, 1 and 4 are logged and returned
     * unchanged, 10 and 15 are logged with code 6 and returned as navigation, 20 and 21 open
     * defect panels, and any other answer, such as a timeout, returns 2. Answer 20 can recurse
     * through a new dialog.
     */
    private CReturnStatus handlePrerequisitesResult(int testId, short result) {
        switch (result) {
            case 0: {
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "Test prerequisites not executed"));
                return new CReturnStatus((short) 0, executionSteps);
            }
            case 1: {
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "Test prerequisites succeeded"));
                return new CReturnStatus((short) 1, executionSteps);
            }
            case 4: {
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 4, "Test prerequisites not executable"));
                return new CReturnStatus((short) 4, executionSteps);
            }
            case 10: {
                // For navigation the logged step carries 6 while the returned status keeps 10 (or
                // 15 below), so the trace and the result use different codes.
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6, "User returned to previous test"));
                return new CReturnStatus((short) 10, executionSteps);
            }
            case 15: {
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6, "User skipped the current test"));
                return new CReturnStatus((short) 15, executionSteps);
            }
            // The wait cursor is set on the dialog's content pane while the defect panel opens and
            // is restored afterwards.
            case 20: {
                // open the editor
                stepDialog.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The title is a localized term filled with the test and campaign session ids, so
                // test 7 in session 3 passes "T_7" and "CS_3".
                String title = AppContext.localization.getTerm("label.bug_generation_template._title", "T_" + testId, "CS_" + this.getCampaignSessionId());
                PanelNavigator.showCreateDefectFromLauncher(this, testId, this.getSutId(), this.getCampaignSessionId(), this.getInstanceId(), title, "");
                stepDialog.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // With bugTrackingDatabaseTypes[0] equal to 1 or 2, a submitted defect ends the
                // prerequisites as failed without asking again.
                if (   AppContext.bugTrackingDatabaseTypes[0] == 1
                        || AppContext.bugTrackingDatabaseTypes[0] == 2) {
                    // The failed step is recorded before returning, so the defect submission shows
                    // up in the execution traces.
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Test prerequisite failed or timeout expired (defect submitted)"));
                    return new CReturnStatus((short) 2, executionSteps);
                } else {

                    //execute prerequisites
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Test prerequisite failed or timeout expired (defect submitted)"));
                    // In this branch a failed step is recorded, the same prerequisites page is
                    // shown again from dialogHtml with the same mask and timeout, and the new
                    // answer is mapped by a recursive call. Submitting a defect n times therefore
                    // adds n failed entries before the final answer's own entry.
                    return handlePrerequisitesResult(testId, stepDialog.askUserFull(dialogTitle, "Prerequisites", dialogMessage, dialogHtml.toString(), 0x3c000 | (defectSubmissionEnabled ? 786432 : 0) | 1 | 0x20 | 0x10, 16384, prerequisitesTimeout, false));
                }
            }
            // Linking defects never asks again: the prerequisites always end as failed with code
            // 2.
            case 21: {
                // link defects
                stepDialog.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                PanelNavigator.showLinkDefect(testId, this.getSutId(), this.getCampaignSessionId(), this.getInstanceId());
                stepDialog.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Test prerequisite failed or timeout expired (defect linked)"));
                return new CReturnStatus((short) 2, executionSteps);
            }
            // Any answer not listed above, including a timeout, fails the prerequisites, so the
            // test's steps are not executed.
            default: {
                // test prerequisites failed: do not execute the test
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Test prerequisite failed or timeout expired"));
                return new CReturnStatus((short) 2, executionSteps);
            }
        }
    }

    /**
     * Executes one testcase. It waits, shows the optional testcase description, then shows each
     * first-level step of the XML testplan followed by its check tree. It returns navigation codes
     * at once, 0 for a missing testplan, an early 2 or other non-success status when the loop
     * stops, and at the end 2 if any step failed, else 1.
     */
    @Override
    public CReturnStatus run(int testId, String testPath, String testName, int testcaseId, int testcaseIndex, String testcaseName, Vector attributes, String additionalInfo) {

        traceln((short) 3, "run testId="+testId
                        +" testPath="+testPath+":"+testName
                        +" testcaseIndex="+testcaseIndex
                        +" additionalInfo=\""+additionalInfo+"\"...");


        // executionResult is only assigned and used on the early-return paths below; the final
        // status is decided by jumpToNextSteps instead.
        short executionResult = 2;

        // reinit exec. steps buffer
        executionSteps = new Vector();

        // wait between testcases
        CUtils.sleep(delayBetweenTestcases);

        // Reset per testcase so that a failure in the previous testcase does not mark this one as
        // failed. The next line needs stepDialog, which only preRun creates.
        jumpToNextSteps = false;
        // set the new testcase name
        stepDialog.getKeyReader().setTestcaseName(testcaseName + " (" + testcaseIndex + ")");

        // initialize the dialog
        dialogTitle = "Executing Test [T_" + testId + "]: " + testName + "...";
        // The header now lists both the test and the testcase, and every step and check dialog of
        // this testcase reuses it.
        dialogMessage = "<html><body>" + "[T_" + testId + "]: <b>" + testName + "</b><br/>" + "[TC_" + testcaseId + "]: <b>" + testcaseName + "</b></body></html>";

        //execute testcase description (if relevant)
        String rawInstructions = (String) testcaseDescriptionLinkedHashMap.get(testcaseId);
        // Testcase text goes through the same pipeline as steps and checks: download images,
        // convert pseudo-HTML, then replace testcase parameters from the attributes.
        ErrorHandler2.downloadPseudoHtmlImages(rawInstructions);
        String htmlInstructions = CConversionUtils.pseudoHtmlToHtml(rawInstructions, true);
        htmlInstructions = ErrorHandler2.replaceTestcaseParams(htmlInstructions,attributes);

        // A blank testcase description skips the dialog. askUser is used here with no timeout, and
        // only answers 10 and 15 stop the testcase.
        if (htmlInstructions.trim().length() > 0) {

            // build dialog
            dialogHtml = new StringBuffer();
            dialogHtml.append("<html>");
            dialogHtml.append(headStyle);
            dialogHtml.append("<body>");
            dialogHtml.append("<div class=\"instruction\">Here is the description of the test case about to start.<br/>Press <code>Continue</code> to continue.<br/><br/>" + "</div>");
            dialogHtml.append("<div class=\"content\">" + htmlInstructions + "</div>");
            dialogHtml.append("</body></html>");

            // show dialog
            short result = stepDialog.askUser(dialogTitle, "Description", dialogMessage, dialogHtml.toString(), 8241, 8192);

            // handle the result
            switch (result) {
                // Every other answer to the testcase description, whatever its code, leads on to
                // the steps.
                case 10: {
                    executionResult = 10;
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User returned to previous test"));
                    return new CReturnStatus(executionResult, executionSteps);
                }
                case 15: {
                    executionResult = 15;
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User skipped the current test"));
                    return new CReturnStatus(executionResult, executionSteps);
                }
                default: {
                    // do nothing...
                }
            }
        }

        //testplan is supposed to have only steps at first degree
        Document doc = CXmlDocumentFactory.createXMLDoc((String) testcaseStepsLinkedHashMap.get(Integer.valueOf(testcaseId)));
        // A testplan string that cannot be turned into a document, or one without a first child,
        // ends the testcase with code 0 and an "Empty testplan" step.
        if (doc == null){
            executionResult = 0;
            executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), executionResult, "Empty testplan"));
            return new CReturnStatus(executionResult, executionSteps);
        }

        // The document's first child is taken as the testplan root, and only its direct step
        // objects are read; steps nested deeper are not visited.
        Node testplanNode = doc.getFirstChild();
        if (testplanNode == null){
            executionResult = 0;
            executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), executionResult, "Empty testplan"));
            return new CReturnStatus(executionResult, executionSteps);
        }

        //get testplan steps with an XPath...
        String xpath = "object[@type='step']";
        // The XPath is relative to the testplan node, so the child order in the XML sets the order
        // in which steps are shown.
        NodeList stepList = CXmlDocumentFactory.getNodeObjListFromXPath(testplanNode,xpath);

        Node stepNode;
        // Each iteration shows one step, maps its answer, and runs its checks only if the step
        // succeeded. Step labels are 1-based, so i = 0 gives "  > step#1".
        for (int i = 0; i < stepList.getLength(); i++) {
            stepNode = stepList.item(i);

            //test step title
            stepLabel = "  > step#"+(i+1);

            // fetch the step description
            xpath = "@description";
            // The description attribute is unescaped before the image download and conversion, and
            // parameter substitution comes last, so placeholders are replaced in the final HTML.
            String raw = CXmlDocumentFactory.getNodeStringValueFromXPath(stepNode,xpath);
            raw = CTextUtils.unescapeAttributeString(raw);
            ErrorHandler2.downloadPseudoHtmlImages(raw);
            String htmlInstructionsStep = CConversionUtils.pseudoHtmlToHtml(raw, true);
            htmlInstructionsStep = ErrorHandler2.replaceTestcaseParams(htmlInstructionsStep, attributes);

            // fetch all parameters of the step (<table>)
            boolean stepHasParameters = false;
            // Parameter rows are collected first so that the table header is written only when at
            // least one row exists.
            StringBuffer parametersSubTable = new StringBuffer();
            // Each parameter's description passes through the same pipeline as the step text and
            // becomes one table row.
            xpath = "object[@type='parameters']/object[@type='parameter']";
            NodeList rowList = CXmlDocumentFactory.getNodeObjListFromXPath(stepNode,xpath);
            if (rowList.getLength()>0) {
                stepHasParameters = true;
                for (int j = 0; j < rowList.getLength(); j++) {
                    Node rowNode = rowList.item(j);
                    xpath = "@description";
                    raw = CXmlDocumentFactory.getNodeStringValueFromXPath(rowNode, xpath);
                    raw = CTextUtils.unescapeAttributeString(raw);
                    ErrorHandler2.downloadPseudoHtmlImages(raw);
                    String htmlParam = CConversionUtils.pseudoHtmlToHtml(raw, true);
                    htmlParam = ErrorHandler2.replaceTestcaseParams(htmlParam,attributes);

                    // sub-table: rows
                    parametersSubTable.append("<tr><td class=\"table_td\">" + htmlParam + "</td></tr>");
                }
            }

            // build dialog
            dialogHtml = new StringBuffer();
            // The step page reuses dialogHtml, which later allows handleStepResult to show exactly
            // the same page again after a defect submission.
            dialogHtml.append("<html>");
            dialogHtml.append(headStyle);
            dialogHtml.append("<body>");
            dialogHtml.append("<div class=\"instruction\">Please, execute the following action(s):<br/><br/></div>");
            dialogHtml.append("<div class=\"content\">" + htmlInstructionsStep + "</div>");
            // With parameters, the page gets a one-column table under the instructions: a
            // "Parameters" header row followed by the collected rows.
            if (stepHasParameters) {
                dialogHtml.append("<br/><br/>");
                dialogHtml.append("<div class=\"instruction\">With the following parameters:<br/><br/></div>");
                // sub-table: header

                dialogHtml.append("<table width=\"100%\">");
                // The step dialog's mask ORs in 2, 4 and 8 on top of the prerequisites mask, uses
                // executionTimeout, and passes true where the description and prerequisite dialogs
                // pass false.
                dialogHtml.append("<tr>");
                dialogHtml.append("<td class=\"table_th\">Parameters</td>");
                dialogHtml.append("</tr>");
                // sub-table: rows
                dialogHtml.append(parametersSubTable.toString());
            }
            dialogHtml.append("</body></html>");

            // show dialog
            short result = stepDialog.askUserFull(dialogTitle, stepLabel, dialogMessage, dialogHtml.toString(), 0x3c000 | (defectSubmissionEnabled ? 786432 : 0) | 1 | 2 | 4 | 0x20 | 8 | 0x10, 16384, executionTimeout, true);

            // The text the user typed in the dialog is logged with the step, and null becomes an
            // empty string so formatComment always receives a string.
            String comment = stepDialog.getInputText();
            if (comment == null)
                comment = "";

            // handle the result
            CReturnStatus returnStatus = handleStepResult(testId, htmlInstructionsStep, comment, result);

            // failed step without stopping: go on with the next step
            if (returnStatus.getResult() == -1) {
                // -1 means the step failed and stopOnFailure is off. Its checks are skipped,
                // jumpToNextSteps is already set, and the loop goes on to the next step.
                continue;
            }

            // if the result is not a success, do not handle child elements (consider them as failed)
            if (returnStatus.getResult() != 1) {
                // Any other non-success status, such as 0, 4, a stopping failure 2 or navigation,
                // ends the testcase with that status. For example, answering 4 on step 2 returns 4
                // and step 3 is never shown.
                return returnStatus;
            }

            // branch step with related checks, if any...
            String xpathStep = "object[@type='checks']/object";
            // Only the first object under the step's checks node is taken; more checks must be
            // grouped under an operator node so that one tree covers them all.
            Node stepCheckListNode = CXmlDocumentFactory.getNodeFromXPath(stepNode,xpathStep);
            if (stepCheckListNode != null) {
                // Checks are numbered from 1 under the step's 1-based number. Without a check
                // tree, result stays the raw dialog answer of the step.
                returnStatus = executeCheckNode(testId, attributes, stepCheckListNode, i + 1, 1);
                result = returnStatus.getResult();
            }

            // navigation requested by the user: leave the step loop
            if (result == 10 || result == 11 || result == 12 || result == 14 || result == 15) {
                // A navigation answer given inside the check tree leaves the step loop with the
                // same code.
                return new CReturnStatus(result, executionSteps);
            }
            // A failed check tree marks the testcase as failed, and with stopOnFailure it also
            // stops the remaining steps. A check result of 0 or 4 matches neither test and the
            // loop simply continues.
            if (result == 2) {
                jumpToNextSteps = true;
                if (stopOnFailure) {
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "skipping the next steps..."));
                    break;
                }
            }

        }

        // Reached when the loop finishes or breaks: a failed step or check along the way gives 2,
        // otherwise 1.
        return new CReturnStatus(jumpToNextSteps ? (short) 2 : (short) 1, executionSteps);
    }

    /**
     * Maps one step answer to a status and logs the step as "Step: comment - instruction", with
     * the HTML turned back into pseudo-HTML after fonts and images are stripped. Answers 0, 1 and
     * 4 keep their code, and navigation is logged with 0. Answers 20 and 21 open defect panels,
     * and other answers become 2 or -1 depending on stopOnFailure.
     */
    private CReturnStatus handleStepResult(int testId, String instruction, String comment, short result) {
        switch (result) {

            // The logged step carries the same code as the answer, so not executed, success and
            // not executable each appear as such in the traces.
            case 0: {
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "Step: " + formatComment(comment) + " - " + CConversionUtils.htmlToPseudoHtml(CConversionUtils.removeFontAndImages(instruction))));
                return new CReturnStatus((short) 0, executionSteps);
            }
            case 1: {
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "Step: " + formatComment(comment) + " - " + CConversionUtils.htmlToPseudoHtml(CConversionUtils.removeFontAndImages(instruction))));
                return new CReturnStatus((short) 1, executionSteps);
            }
            case 4: {
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 4, "Step: " + formatComment(comment) + " - " + CConversionUtils.htmlToPseudoHtml(CConversionUtils.removeFontAndImages(instruction))));
                return new CReturnStatus((short) 4, executionSteps);
            }
            case 10: {
                // set result and exit step loop (save execution traces)
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User returned to previous test: " + formatComment(comment)));
                // Navigation answers are logged with code 0 plus the user's comment. The
                // instruction text is not logged for them, and the status returns the navigation
                // code for run to act on.
                return new CReturnStatus((short) 10, executionSteps);
            }
            case 11: {
                // set result and exit step loop (save execution traces)
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User returned to previous testcase: " + formatComment(comment)));
                return new CReturnStatus((short) 11, executionSteps);
            }
            case 12: {
                // set result and exit step loop (save execution traces)
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User rewinded the current testcase: " + formatComment(comment)));
                return new CReturnStatus((short) 12, executionSteps);
            }
            case 14: {
                // set result and exit step loop (save execution traces)
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User skipped the current testcase: " + formatComment(comment)));
                return new CReturnStatus((short) 14, executionSteps);
            }
            case 15: {
                // set result and exit step loop (save execution traces)
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User skipped the current test: " + formatComment(comment)));
                return new CReturnStatus((short) 15, executionSteps);
            }
            // Same defect flow as in the prerequisites, but here the test id and the current
            // step's page are used.
            case 20: {
                stepDialog.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String title = AppContext.localization.getTerm("label.bug_generation_template._title", "T_" + testId, "CS_" + this.getCampaignSessionId());
                PanelNavigator.showCreateDefectFromLauncher(this, testId, this.getSutId(), this.getCampaignSessionId(), this.getInstanceId(), title, "");
                stepDialog.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // With the first bug-tracking database type 1 or 2, submitting a defect ends the
                // step as failed with no second dialog.
                if (   AppContext.bugTrackingDatabaseTypes[0] == 1
                        || AppContext.bugTrackingDatabaseTypes[0] == 2) {
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Step: " + formatComment(comment) + "(defect submitted) - " + CConversionUtils.htmlToPseudoHtml(CConversionUtils.removeFontAndImages(instruction))));
                    return new CReturnStatus((short) 2, executionSteps);
                } else {
                    // This trace keeps the instruction HTML and removes only the img tags that
                    // match the pattern, unlike the pseudo-HTML conversion used in the other
                    // branch.
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Step " + formatComment(comment) + "(defect submitted) - " + instruction.replaceAll("<img src=\"[file_:/0123456789abcdefABCDEF]*\"/>", "")));
                    // The step page is shown again from dialogHtml with the same label, mask and
                    // timeout, and the new answer is mapped by recursion. A later failure through
                    // the default branch can then still return -1.
                    return handleStepResult(testId, instruction, comment, stepDialog.askUserFull(dialogTitle, stepLabel, dialogMessage, dialogHtml.toString(), 0x3c000 | (defectSubmissionEnabled ? 786432 : 0) | 1 | 2 | 4 | 0x20 | 8 | 0x10, 16384, executionTimeout, true));
                }
            }
            // Linking defects records the step as failed with code 2 and returns 2 without asking
            // again, whatever stopOnFailure is.
            case 21: {
                // link defects
                stepDialog.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                PanelNavigator.showLinkDefect(testId, this.getSutId(), this.getCampaignSessionId(), this.getInstanceId());
                stepDialog.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // save the instruction line
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Step: " + formatComment(comment) + "(defect linked) - " + CConversionUtils.htmlToPseudoHtml(CConversionUtils.removeFontAndImages(instruction))));

                return new CReturnStatus((short) 2, executionSteps);
            }
            // Any unlisted answer, such as a timeout or an explicit failure, is logged as a failed
            // step.
            default: {
                // step failed: go on with the next step unless stopping on failure
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Step: " + formatComment(comment) + " - " + CConversionUtils.htmlToPseudoHtml(CConversionUtils.removeFontAndImages(instruction))));
                // With stopOnFailure, 2 is returned so run ends the testcase at once, and the
                // "skipping" step explains why later steps are missing.
                if (stopOnFailure) {
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "skipping the next steps..."));
                    return new CReturnStatus((short) 2, executionSteps);
                }
                // Without stopOnFailure, -1 tells run to skip this step's checks and continue, and
                // jumpToNextSteps makes the testcase end as failed.
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "jump to the next steps..."));
                jumpToNextSteps = true;
                return new CReturnStatus((short) -1, executionSteps);
            }
        }
    }

    //recursive method to parse AND/OR/NOT CHECKS
    private CReturnStatus executeCheckNode(int testId, Vector attributes, Node node, int stepNumber, int checkNumber) {
        // Evaluates one node of a check tree. A check node shows a dialog, an operator node
        // combines its children recursively, a missing type counts as success, and an unknown type
        // or operator counts as failure. checkNumber is a local copy, so and(a, b, c) starting at
        // 1 labels its checks 1.1, 1.2 and 1.3.
        String xpath;
        String nodeType;
        short executionResult;

        // The type attribute is compared case-insensitively, so "Check" and "CHECK" are both
        // treated as a check node.
        xpath = "@type";
        //get the node type
        nodeType = CXmlDocumentFactory.getNodeStringValueFromXPath(node,xpath);

        // A node without a type is a success that shows no dialog and leaves no step in the
        // traces.
        if (nodeType == null) {
            // no type: consider the check as successful
            executionResult = 1;
            return new CReturnStatus(executionResult, executionSteps);
        } else if (nodeType.equalsIgnoreCase("check")) {
            // For example, step 2, check 3 is labelled "       - check#2.3". The label replaces
            // the step's stepLabel for the rest of this step.
            stepLabel = "       - check#"+stepNumber+"."+checkNumber;
            xpath = "@description";

            String raw = CXmlDocumentFactory.getNodeStringValueFromXPath(node,xpath);
            raw = CTextUtils.unescapeAttributeString(raw);
            ErrorHandler2.downloadPseudoHtmlImages(raw);
            String htmlInstruction = CConversionUtils.pseudoHtmlToHtml(raw, true);
            htmlInstruction = ErrorHandler2.replaceTestcaseParams(htmlInstruction, attributes);

            // A blank check text counts as passed without a dialog and without a trace entry.
            if (htmlInstruction.trim().length() == 0) {
                // continue with the next step...
                return new CReturnStatus((short) 1, executionSteps);
            }

            // build dialog
            checkHtml = new StringBuffer();
            // The check page is built in checkHtml and not dialogHtml, so the step page stays
            // available while checks are shown.
            checkHtml.append("<html>");
            checkHtml.append(headStyle);
            checkHtml.append("<body>");
            checkHtml.append("<div class=\"instruction\">Please, check if the assertion below is correct or not:<br/><br/></div>");
            checkHtml.append("<div class=\"content\">" + htmlInstruction + "</div>");
            checkHtml.append("</body></html>");

            // show dialog
            short result = stepDialog.askUserFull(dialogTitle, stepLabel, dialogMessage, checkHtml.toString(), 0x30300 | (defectSubmissionEnabled ? 786432 : 0) | 1 | 2 | 4 | 0x20 | 8 | 0x10, 256, executionTimeout, true);

            // The check dialog uses its own masks, 0x30300 and 256, along with the step's
            // executionTimeout. Its comment is handled like a step comment, with null becoming
            // empty.
            String comment = stepDialog.getInputText();
            if (comment == null)
                comment = "";

            // handle the result
            return handleCheckResult(testId, htmlInstruction, comment, result);

        } else if (nodeType.equalsIgnoreCase("operator")) {
            // Operator values are compared case-insensitively against and, or and not; any other
            // value falls into the last branch.
            xpath = "@operator";
            String operator = CXmlDocumentFactory.getNodeStringValueFromXPath(node,xpath);

            // AND short-circuits: the first child not returning 1 ends the loop, and its code,
            // whether failure, 0, 4 or navigation, becomes the operator's result. An operator with
            // no children returns 1.
            if (operator.equalsIgnoreCase("and")) {
                //check that all XML subnodes are true
                NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(node,"object");
                // Children are the direct object elements of the operator node, evaluated in
                // document order.
                Node checkNode;
                for (int i = 0; i < list.getLength(); i++) {
                    checkNode = list.item(i);
                    CReturnStatus returnStatus = executeCheckNode(testId, attributes, checkNode, stepNumber, checkNumber);
                    executionResult = returnStatus.getResult();
                    // Once a child returns anything other than 1, the later children are not shown
                    // at all.
                    if (executionResult != 1) {
                        return new CReturnStatus(executionResult, executionSteps);
                    }
                    // Only sibling checks advance the number; a nested operator starts its
                    // children from the number it was given.
                    checkNumber++;
                }

                //if everything went fine, return success
                executionResult = 1;
                // Every child returned 1, or there were no children.
                return new CReturnStatus(executionResult, executionSteps);

            } else if (operator.equalsIgnoreCase("or")) {
                //check that AT LEAST one XML subnode is true
                NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(node,"object");
                // OR stops at the first child that returns 1. Any other result moves on to the
                // next child, so an OR with no children, or with none returning 1, yields 2.
                Node checkNode;
                for (int i = 0; i < list.getLength(); i++) {
                    checkNode = list.item(i);
                    CReturnStatus returnStatus = executeCheckNode(testId, attributes, checkNode, stepNumber, checkNumber);
                    executionResult = returnStatus.getResult();
                    // Children after the first success are not shown, so their checks leave no
                    // trace entries.
                    if (executionResult == 1) {
                        return new CReturnStatus(executionResult, executionSteps);
                    }
                    checkNumber++;
                }

                //if execution has continued, it means all XML subnodes were false
                //consider it as a failed check
                executionResult = 2;
                // The OR failure itself adds no step; only the children's own entries are in the
                // traces.
                return new CReturnStatus(executionResult, executionSteps);

            } else if (operator.equalsIgnoreCase("not")) {
                //negate the result of XML subnode
                Node aNode = CXmlDocumentFactory.getNodeFromXPath(node,"object");
                // NOT reads only the first object child. Its result 1 becomes 2, and any other
                // result becomes 1.
                CReturnStatus returnStatus = executeCheckNode(testId, attributes, aNode, stepNumber, checkNumber);
                executionResult = returnStatus.getResult();
                // For example, a child check answered with 2 makes this NOT node return 1, and the
                // step counts as passed.
                if (executionResult == 1) {
                    executionResult = 2;
                    return new CReturnStatus(executionResult, executionSteps);
                } else {
                    //subnode did not succeed: the negation succeeds
                    executionResult = 1;
                    return new CReturnStatus(executionResult, executionSteps);
                }

            } else {
                //unknown operator: treat it as always false
                executionResult = 2;
                // An unrecognised operator fails the check tree and logs a step, so the failure
                // can be told apart from a user-answered check.
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), executionResult, "operator not recognized"));
                return new CReturnStatus(executionResult, executionSteps);
            }
        } else {
            //unknown node type: treat it as always false
            executionResult = 2;
            // The same applies to a node whose type is neither check nor operator.
            executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), executionResult, "node type not recognized"));
            return new CReturnStatus(executionResult, executionSteps);
        }
    }

    /**
     * Maps a check answer the same way handleStepResult maps a step answer, with the log prefixed
     * "Check". The default returns 2 regardless of stopOnFailure, because run applies that setting
     * to the check tree's result.
     */
    private CReturnStatus handleCheckResult(int testId, String instruction, String comment, short result) {
        switch (result) {

            case 0: {
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "Check: " + formatComment(comment) + " - " + CConversionUtils.htmlToPseudoHtml(CConversionUtils.removeFontAndImages(instruction))));
                return new CReturnStatus((short) 0, executionSteps);
            }
            case 1: {
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "Check: " + formatComment(comment) + " - " + CConversionUtils.htmlToPseudoHtml(CConversionUtils.removeFontAndImages(instruction))));
                return new CReturnStatus((short) 1, executionSteps);
            }
            case 4: {
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 4, "Check: " + formatComment(comment) + " - " + CConversionUtils.htmlToPseudoHtml(CConversionUtils.removeFontAndImages(instruction))));
                return new CReturnStatus((short) 4, executionSteps);
            }
            case 10: {
                // set result and exit step loop
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User returned to previous test: " + formatComment(comment)));
                return new CReturnStatus((short) 10, executionSteps);
            }
            case 11: {
                // set result and exit step loop
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User returned to previous testcase: " + formatComment(comment)));
                return new CReturnStatus((short) 11, executionSteps);
            }
            case 12: {
                // set result and exit step loop
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User rewinded the current testcase: " + formatComment(comment)));
                return new CReturnStatus((short) 12, executionSteps);
            }
            case 14: {
                // set result and exit step loop
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User skipped the current testcase: " + formatComment(comment)));
                return new CReturnStatus((short) 14, executionSteps);
            }
            case 15: {
                // set result and exit step loop
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, "User skipped the current test: " + formatComment(comment)));
                return new CReturnStatus((short) 15, executionSteps);
            }
            // Defect submission from a check follows the same flow as from a step.
            case 20: {

                // The wait cursor covers the time the defect panel takes to open, and is reset
                // once it returns.
                stepDialog.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String title = AppContext.localization.getTerm("label.bug_generation_template._title", "T_" + testId, "CS_" + this.getCampaignSessionId());
                PanelNavigator.showCreateDefectFromLauncher(this, testId, this.getSutId(), this.getCampaignSessionId(), this.getInstanceId(), title, "");
                stepDialog.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // With bug-tracking database type 1 or 2, the check ends as failed straight after
                // the defect panel.
                if (   AppContext.bugTrackingDatabaseTypes[0] == 1
                        || AppContext.bugTrackingDatabaseTypes[0] == 2) {
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Check: " + formatComment(comment) + "(defect submitted) - " + CConversionUtils.htmlToPseudoHtml(CConversionUtils.removeFontAndImages(instruction))));
                    return new CReturnStatus((short) 2, executionSteps);
                } else {
                    // This trace keeps the check's HTML and removes only matching img tags, as the
                    // step variant does.
                    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Check " + formatComment(comment) + "(defect submitted) - " + instruction.replaceAll("<img src=\"[file_:/0123456789abcdefABCDEF]*\"/>", "")));

                    // The check dialog is shown again from checkHtml, and its new answer is mapped
                    // through handleCheckResult.
                    return handleCheckResult(testId, instruction, comment, stepDialog.askUserFull(dialogTitle, stepLabel, dialogMessage, checkHtml.toString(), 0x30300 | (defectSubmissionEnabled ? 786432 : 0) | 1 | 2 | 4 | 0x20 | 8 | 0x10, 256, executionTimeout, true));

                }
            }
            // Linking defects fails the check with code 2 and never shows the check again.
            case 21: {
                // link defects
                stepDialog.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                PanelNavigator.showLinkDefect(testId, this.getSutId(), this.getCampaignSessionId(), this.getInstanceId());
                stepDialog.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // save the instruction line
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Check: " + formatComment(comment) + "(defect linked) - " + CConversionUtils.htmlToPseudoHtml(CConversionUtils.removeFontAndImages(instruction))));
                return new CReturnStatus((short) 2, executionSteps);
            }
            // A timeout or any unlisted answer fails the check; stopOnFailure is not applied here.
            default: {
                // any other answer: consider the check as failed
                executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Check: " + formatComment(comment) + " - " + CConversionUtils.htmlToPseudoHtml(CConversionUtils.removeFontAndImages(instruction))));
                return new CReturnStatus((short) 2, executionSteps);
            }
        }

    }

    /**
     * Ends one test. It saves the step dialog's geometry, disposes the dialog and always returns 1
     * with a single "postRun: succeeded" step.
     */
    @Override
    public CReturnStatus postRun(int testId, String testPath, String testName) {

        traceln((short) 3, "postRun testId="+testId
                        +" testPath="+testPath+":"+testName+"...");


        // reinit exec. steps buffer
        executionSteps = new Vector();

        // save last geometry (if dialog hasn't been closed because of cancellation)
        if (stepDialog != null) {
            // The saved location, size and divider location go to the next preRun's
            // TreeFilterOwner constructor, with the divider location stored in dialogState.
            dialogLocation = stepDialog.getKeyReader().getSavedLocation();
            dialogSize = stepDialog.getKeyReader().getSavedSize();
            dialogState = stepDialog.getKeyReader().getSavedDividerLocation();

            // stepDialog is set to null after disposal, so terminate does not dispose it a second
            // time.
            stepDialog.getKeyReader().dispose();
            stepDialog = null;
        }

        // return succesfull result
        executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "postRun: succeeded"));
        // The result is 1 whatever happened during preRun or run.
        return new CReturnStatus((short) 1, executionSteps);
    }

    /**
     * Does the same dialog cleanup as postRun in case a campaign ends while a dialog is still
     * open, then returns 1 with no step list. The database connection is left as it is.
     */
    @Override
    public CReturnStatus terminate() {
        // save last geometry (if dialog hasn't been closed because of cancellation)
        if (stepDialog != null) {
            // These values are kept in fields, so a launcher used again keeps the last geometry.
            dialogLocation = stepDialog.getKeyReader().getSavedLocation();
            dialogSize = stepDialog.getKeyReader().getSavedSize();
            dialogState = stepDialog.getKeyReader().getSavedDividerLocation();

            stepDialog.getKeyReader().dispose();
            stepDialog = null;
        }

        // Unlike postRun, no execution step is recorded here.
        return new CReturnStatus((short) 1, null);
    }
}
