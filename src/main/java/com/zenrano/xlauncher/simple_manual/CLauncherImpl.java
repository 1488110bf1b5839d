/*
 * Runs tests by hand: each test's description, prerequisites and testcase procedures are shown as
 * HTML in a dialog, and the tester's answer becomes the status and step list reported back. The
 * constructor reads the configuration file, loads the JDBC driver class from a jar through its own
 * class loader, connects, and publishes the connection and SQL engine through
 * CSimpleManualLauncherGlobals and CSimpleManualLauncherSqlFactory; on any failure it traces the
 * cause and returns early. initialize reads the delay that run sleeps before each testcase. preRun
 * creates the dialog that run and the two result handlers reuse, and postRun or terminate disposes
 * it and keeps its geometry for the next test's dialog.
 */
package com.zenrano.xlauncher.simple_manual;

import acme.AppContext;

import acme.ErrorHandler2;
import acme.AppSettings;
import acme.TreeFilterOwner;
import acme.PanelNavigator;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CDriverWrapper;
import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTestcaseProcedureUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xlauncher.simple_manual.sql.CSimpleManualLauncherSqlFactory;
import com.zenrano.xlauncher.simple_manual.sql.get.CSimpleManualLauncherSqlGetEngine;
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

/**
 * Each lifecycle call returns a CReturnStatus with a short status code and, except for a
 * successful initialize and for terminate, the executionSteps vector built during that call.
 */
public class CLauncherImpl
    extends CManualLauncher
    implements IConstantsResults, ISimpleManualLauncherConstants {

  //
  // ----- Instance members -------------------------------------------------
  //

  private String headStyle = "";

  //
  // internal data
  //

  private TreeFilterOwner manualWindow;
  /**
   * Last geometry of the dialog, captured when it is disposed in postRun or terminate and passed
   * to the next TreeFilterOwner, so each new test reopens the window where the tester left it. Null and
   * -1 mean nothing has been captured yet.
   */
  private Point windowLocation = null;
  private Dimension windowSize = null;
  /**
   * Filled from getSavedDividerLocation rather than from any frame state, and passed back as the
   * fourth TreeFilterOwner argument.
   */
  private int windowState = -1;

  //
  // parameters
  //

  //
  // - general settings
  //

  private int delayBetweenTestcases;

  //
  // - Kalistick integration
  //

  private String browserName;

  //
  // - test attributes
  //

  private int descriptionTimeout;
  private int prerequisitesTimeout;
  /**
   * All three are zeroed at the start of every preRun and set only from type-2 test attributes
   * with matching names, so they stay 0 for a test that lacks them; each is passed as the timeout
   * of its own dialog.
   */
  private int testcasesTimeout;

  //
  // other data
  //

  private String executionTitle;
  private String executionTitleHtml;
  private String fullDescriptionLabel;
  /**
   * Kept in fields, together with executionTitle and executionTitleHtml, because the result
   * handlers rebuild nothing: after a defect is created they show the same dialog again from these
   * values.
   */
  private StringBuffer descriptionBuffer;
  /**
   * Replaced by a new Vector at the start of initialize, preRun, run and postRun; the private
   * handlers append to whichever vector their caller created, so steps never carry over between
   * calls.
   */
  private Vector executionSteps;

  //
  // used to detect if the application run throug JNLP
  //

  private final boolean jnlpMode;
  private URL codeBase;
  /**
   * Fixed in the constructor; when true, 786432 is ORed into the button mask of every
   * prerequisites and testcase dialog.
   */
  private final boolean defectSubmissionEnabled;

  //
  // ----- Constructors -----------------------------------------------------
  //

  /**
   * Constructs an instance of CLauncherImpl
   */
  public CLauncherImpl() {
    super("{simple manual }  ");

    //
    // initialize the CSS document to display
    //
    headStyle = "<head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS_MANUAL_LAUNCHERS) + "</head>";

    //
    // environnement variables (not used)
    //
    final Object environnementVariables = null;

    // All three settings must be on; since this is read once here, a later change to them affects
    // only a launcher constructed afterwards.
    defectSubmissionEnabled = AppSettings.showGrid && AppSettings.bugTrackingEnabled && AppSettings.applicationConfigBackup.isDefectSubmissionEnabled();

    // These level-3 traces only log the environment and change no state.
    traceln((short) 3, "java.library.path        : " + System.getProperty("java.library.path"));
    traceln((short) 3, "current location         : " + CUtils.getCurrentLocation());
    traceln((short) 3, "user home dir            : " + System.getProperty("user.home"));
    traceln((short) 3, "bug tracking activated   : " + AppContext.bugTrackingEnabled);
    traceln((short) 3, "bug tracking type        : " + AppContext.bugTrackingDatabaseTypes[0]);
    traceln((short) 3, "defect submission enabled: " + AppContext.applicationConfigBackup.isDefectSubmissionEnabled());

    //
    // check if we are running through JNLP or not
    //
    codeBase = ErrorHandler2.getCodeBase2();
    // codeBase is read in both modes but used only by the JNLP branches below, to resolve the
    // configuration file and the driver jar.
    jnlpMode = ErrorHandler2.isJnlpRunning();

    if (jnlpMode) {
      traceln((short) 3, "Mode                     : JNLP");
      traceln((short) 3, "codebase URL             : " + codeBase);
    }
    else {
      traceln((short) 3, "Mode                     : Standard");
    }

    //
    // Initialize the arguments required
    // - the configuration file
    // - the driver jar file
    //
    CApplicationConfProperties properties = null;

    if (jnlpMode) {
      traceln((short) 3, "Application configuration properties: " + codeBase + "bin/" + "xstudio.conf");
      try {
        // java.net.URL resolves the relative path against codeBase, so a code base ending with a
        // slash gets the bin/ path appended, while one without it has its last path segment
        // replaced.
        URL url = new URL(codeBase, "bin/xstudio.conf");
        System.out.println("-------------------------------------------------------------------------");
        System.out.println("xstudio.conf loaded");
        System.out.println("-------------------------------------------------------------------------");
        properties = new CApplicationConfProperties(url);
      }
      catch (MalformedURLException e) {
        // nothing to do...
      }
    }
    else {
      traceln((short) 3, "Application configuration properties: xstudio.conf");
      properties = new CApplicationConfProperties("xstudio.conf");
    }
    // Stored before it is checked, so the validity tests below and every later reader go through
    // CSimpleManualLauncherGlobals rather than the local variable.
    CSimpleManualLauncherGlobals.setApplicationConfProperties(properties);

    //
    // Check and use the arguments
    //

    //
    // - check the properties
    //
    if (CSimpleManualLauncherGlobals.getApplicationConfProperties().getProperties() == null) {
      traceln((short) 1, "Missing file: xstudio.conf");

      // Returning from a constructor still yields a launcher object; only the driver registration,
      // the connection and the SQL engine setup are skipped, and the cause appears only in the
      // level-1 trace.
      return;
    }
    if (!CSimpleManualLauncherGlobals.getApplicationConfProperties().isValid()) {
      traceln((short) 1, "Corrupted file: xstudio.conf");

      return;
    }

    //
    // - check the driver
    //
    File driverFile;
    traceln((short) 3, "checking the jar file url...");
    URL driverURL = null;
    // In standard mode the configured jar path is tried under jdbc/ and then under build/lib/,
    // both relative to the working directory as java.io.File resolves them; for a jar path p that
    // is jdbc/p, then build/lib/p.
    if (!jnlpMode) {
      traceln((short) 3, "Driver file URL: jdbc/" + CSimpleManualLauncherGlobals.getApplicationConfProperties().getJarPath());

      //
      // Standard mode: continue testing the driver
      //
      try {
        driverFile = new File("jdbc/" + CSimpleManualLauncherGlobals.getApplicationConfProperties().getJarPath());
        if (!driverFile.exists()) {
          // fall back to the build directory
          driverFile = new File("build/lib/" + CSimpleManualLauncherGlobals.getApplicationConfProperties().getJarPath());
        }

        // Reached only when both locations are absent; getName gives the bare jar name, the same
        // for either location.
        if (!driverFile.exists()) {
          traceln((short) 1, "Missing file: " + driverFile.getName());

          return;
        }

        // A file: URL is what URLClassLoader needs to read the jar below.
        driverURL = driverFile.toURI().toURL();
      }
      catch (MalformedURLException e) {
        traceln((short) 1, "MalformedURLException while getting the driver !!!");

        return;
      }
    }
    else {
      //
      // JNLP mode: check if the driver is in the remote code base
      //
      try {
        // In JNLP mode the jar is expected under the jdbc directory below the code base, and its
        // presence is checked through CFileUtils.doesExist rather than java.io.File.
        driverURL = new URL(codeBase, "xstudio/jdbc/" + CSimpleManualLauncherGlobals.getApplicationConfProperties().getJarPath());
      }
      catch (MalformedURLException e) {
        // never happens
      }

      if (!CFileUtils.doesExist(driverURL)) {
        traceln((short) 1, "Missing file: " + driverURL.getPath());

        return;
      }
    }

    //
    // - parse the classname and try to load the class
    //

    traceln((short) 3, "driver found");
    traceln((short) 3, "checking the driver classpath...");
    // The jar need not be on the application class path: this loader reads it and delegates to the
    // launcher's own loader as parent, so classes that parent can already load take precedence
    // over the jar.
    final URLClassLoader customLoader = URLClassLoader.newInstance(new URL[]{driverURL}, CLauncherImpl.class.getClassLoader());
    final Class customClass;
    try {
      // Despite the getter's name, getClassPath supplies the fully qualified driver class name;
      // passing true runs the class's static initializer here.
      customClass = Class.forName(CSimpleManualLauncherGlobals.getApplicationConfProperties().getClassPath(), true, customLoader);
      // Class.newInstance needs an accessible no-argument constructor; its failures land in the
      // catch blocks below, while a class that is not a java.sql.Driver raises a
      // ClassCastException that none of them catches.
      final Driver myDriver = (Driver) customClass.newInstance();
      // DriverManager hands out only drivers whose class its caller's class loader can load, and
      // this driver class comes from customLoader; registering it inside CDriverWrapper, a class
      // from the launcher's own packages, is what lets getConnection below reach it.
      DriverManager.registerDriver(new CDriverWrapper(myDriver));
    }
    catch (ClassNotFoundException e) {
      traceln((short) 1, "Invalid classpath: " + CSimpleManualLauncherGlobals.getApplicationConfProperties().getClassPath());

      return;
    }
    catch (SQLException e) {
      traceln((short) 1, "SQLException while registering the driver !!!");
      e.printStackTrace();

      return;
    }
    catch (InstantiationException e) {
      traceln((short) 1, "InstantiationException while registering the driver !!!");
      e.printStackTrace();

      return;
    }
    catch (IllegalAccessException e) {
      traceln((short) 1, "IllegalAccessException while registering the driver !!!");
      e.printStackTrace();

      return;
    }

    //
    // - try to establish the connection
    //
    traceln((short) 3, "checking the connection template...");
    Connection con = null;
    String tempUrl = "";
    try {
      String serverName = CSimpleManualLauncherGlobals.getApplicationConfProperties().getServer();
      String dbName = CSimpleManualLauncherGlobals.getApplicationConfProperties().getName();

      //
      // substitution of regular expressions contained in the server name
      //

      String url = CSimpleManualLauncherGlobals.getApplicationConfProperties().getTemplate().replaceFirst("database_server", CTextUtils.escapeStringforRegex(serverName));
      // Only the first occurrence of each placeholder is replaced, after the values pass through
      // CTextUtils.escapeStringforRegex; for example a template
      // prefix//database_server/database_name with server db1 and name tests becomes
      // prefix//db1/tests.
      url = url.replaceFirst("database_name", CTextUtils.escapeStringforRegex(dbName));

      tempUrl = url.trim();

      // For tab index 1 or 4 the Unicode options are appended with a leading '?', so in those
      // cases the template must not already carry a query part.
      if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) {
        tempUrl = tempUrl + "?useUnicode=true&characterEncoding=UTF8";
      }

      traceln((short) 3, "connection URL: \"" + tempUrl + "\"");
      // DriverManager tries each registered driver, including the wrapper registered above, with
      // the configured user name and password.
      con = DriverManager.getConnection(tempUrl, CSimpleManualLauncherGlobals.getApplicationConfProperties().getUsername(), CSimpleManualLauncherGlobals.getApplicationConfProperties().getPassword());
    }
    catch (SQLException e) {
      traceln((short) 1, "Invalid connection: " + e.getMessage() + " : " + e.getSQLState() + " : " + e.getErrorCode());

      return;
    }
    catch (Exception e) {
      // Any other exception while building the URL or connecting, such as a runtime failure from
      // the configuration getters, is traced as a lost connection and also ends the constructor.
      traceln((short) 1, "sql connection lost");
      e.printStackTrace();

      return;
    }

    // Set only after a successful connection, so CSimpleManualLauncherGlobals.getConnection keeps
    // its previous value, null at first, whenever the constructor returned early.
    CSimpleManualLauncherGlobals.setConnection(con);

    // The SQL get engine is installed last, only when every check above has passed.
    final CSimpleManualLauncherSqlGetEngine sqlGetEngine = new CSimpleManualLauncherSqlGetEngine();
    CSimpleManualLauncherSqlFactory.setSqlGetEngine(sqlGetEngine);
  }

  //
  // ----- Methods ----------------------------------------------------------
  //

  @Override
  public CReturnStatus initialize(final int sutId, final String taskName, final String defaultLauncher) {
    // A fresh vector is created before parsing so the parse-error step has somewhere to go.
    executionSteps = new Vector();

    printConfiguration();

    // Both values are read by category and parameter name; if either cannot be parsed,
    // CParamParsingException skips the return below and the catch block reports status 2.
    // delayBetweenTestcases is slept before every testcase in run.
    try {
      //
      // Retrieve the parameters
      //
      delayBetweenTestcases = this.getIntegerParamValue("Timing", "delay between testcases (ms)");
      browserName = this.getStringParamValue("Kalistick integration (opt.)", "browser to be used (if relevant)");

      // Success reports status 1 and no step list.
      return new CReturnStatus((short) 1, null);
    }
    catch (CParamParsingException e) {
      //
      // Show the error messages
      //
      traceln((short) 1, "parsing error during initialization");
      String message = "initialize: " + e.getMessage();
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, message));
      CUtils.showErrorMessage(null,
                              "Error: Outdated configuration",
                              "At least one launcher is requiring some missing configuration parameters.<br/>" +
                              "This may happen when a launcher is updated and needs new or modified parameters.",
                              "Please go to the <b>Configuration</b> tab " +
                              "and create a new configuration for the indicated category<br/>" +
                              "(and of course select this new configuration)", 0);

      // The vector holds just the one error step, at level 2.
      return new CReturnStatus((short) 2, executionSteps);
    }
  }

  /**
   * Resets and reads this test's timeouts, opens a new dialog, then shows the description and the
   * prerequisites, each only when non-blank after HTML conversion. A timeout, back or skip on the
   * description returns at once; any other description answer moves on to the prerequisites, whose
   * answer is mapped by handlePrerequisitesResult. With no prerequisites the result is status 1,
   * even if the description was shown.
   */
  @Override
  public CReturnStatus preRun(final int testId, final String testPath, final String testName, Vector attributes, final String launcherInfo) {
    CTestAttribute attribute;
    String attributeName;
    short type;

    traceln((short) 3, "preRun testId=" + testId + " testPath=" + testPath + " [" + testName + "] additionalInfo=\"" + launcherInfo + "\"...");

    //
    // Reset the attributes/parameters values
    //
    descriptionTimeout = 0;
    // Zeroing all three before the loop keeps a test without these attributes from inheriting the
    // previous test's timeouts.
    prerequisitesTimeout = 0;
    testcasesTimeout = 0;

    //
    // Retrieve the attributes/parameters
    //
    printAttributes(attributes);

    // A null attribute vector leaves all three timeouts at 0.
    if (attributes != null) {
      for (int i = 0; i < attributes.size(); i++) {
        attribute = (CTestAttribute) attributes.get(i);
        attributeName = attribute.getName();

        type = attribute.getType();
        // Names match case-insensitively and only for type 2; unknown attributes are ignored, and
        // a name given twice ends with the later value.
        if ((type == 2) && (attributeName.equalsIgnoreCase("timeout test description (ms)"))) {
          descriptionTimeout = attribute.getIntegerValue();
        }
        else if ((type == 2) && (attributeName.equalsIgnoreCase("timeout test prerequisites (ms)"))) {
          prerequisitesTimeout = attribute.getIntegerValue();
        }
        else if ((type == 2) && (attributeName.equalsIgnoreCase("timeout testcases execution (ms)"))) {
          testcasesTimeout = attribute.getIntegerValue();
        }
      }
    }

    //
    // Add the cookie to the browser...
    //
    traceln((short) 3, "adding cookie to the browser...");
    // Called on every preRun with the browser name read in initialize.
    addKalistickCookieToTheBrowser(browserName);

    int status = 2;
    // New step list for this test; the description, prerequisites and handler steps all go here.
    executionSteps = new Vector();

    //
    // Show the description and the prerequisites (if they exist)
    //
    executionTitle = "Executing Test [T_" + testId + "]: " + testName + "...";
    executionTitleHtml = "<html><body>[T_" + testId + "]: <b>" + testName + "</b></body></html>";
    Frame ownerFrame = null;
    // The owner frame comes from the main content panel when there is one, otherwise from the
    // agent's main component, and stays null when neither exists.
    if (AppContext.contentPanel != null) {
      ownerFrame = JOptionPane.getFrameForComponent(AppSettings.contentPanel.getContainer());
    }
    else if (AgentFlags.agentHandle != null) {
      ownerFrame = JOptionPane.getFrameForComponent(AgentFlags.agentHandle.getMainComponent());
    }

    // run and both result handlers use this dialog, so preRun must have run for the current test
    // before run is called.
    manualWindow = new TreeFilterOwner(ownerFrame, windowLocation, windowSize, windowState);

    // Texts are looked up in inherited maps keyed by the test id; the int is boxed to an Integer
    // for the lookup.
    String description = (String) testDescriptionLinkedHashMap.get(testId);

    // Images are fetched from the raw pseudo-HTML, before it is converted to the HTML that is
    // displayed.
    ErrorHandler2.downloadPseudoHtmlImages(description);
    description = CConversionUtils.pseudoHtmlToHtml(description, true);

    short userAction;
    // A blank description skips its dialog and leaves userAction unset until the prerequisites
    // dialog assigns it.
    if (description.trim().length() > 0) {
      descriptionBuffer = new StringBuffer();

      descriptionBuffer.append("<html>");
      descriptionBuffer.append(headStyle);
      descriptionBuffer.append("<body>");
      descriptionBuffer.append("<div class=\"instruction\">Here is the description of the test about to start.<br/>Press <code>Continue</code> to continue.<br/><br/></div>");
      descriptionBuffer.append("<div class=\"content\">" + description + "</div>");
      descriptionBuffer.append("</body></html>");

      // Only answers 2, 10 and 15 end preRun here; every other answer, including the normal
      // continue, falls through to the prerequisites.
      userAction = manualWindow.askUserFull(executionTitle,
                                          "Description",
                                          executionTitleHtml,
                                          descriptionBuffer.toString(),
                                          8241,
                                          8192,
                                          descriptionTimeout, false);
      // Answer 2 is recorded as an expired timeout with a level-2 step and status 2.
      if (userAction == 2) {
        String message = "Timeout expired";
        executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, message));

        return new CReturnStatus((short) 2, executionSteps);
      } // test aborted by time out
      else if (userAction == 10) {
        String message = "User returned to previous test";
        executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, message));

        // Back and skip return their own code as status, with a level-0 step.
        return new CReturnStatus((short) 10, executionSteps);
      } // user requested back
      else if (userAction == 15) {
        String message = "User skipped the current test";
        executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, message));

        return new CReturnStatus((short) 15, executionSteps);
      } // user requested to skip
    }

    //
    // Show the prerequisites (if they exist)
    //

    String preRequisites = (String) testPrerequisiteLinkedHashMap.get(testId);

    ErrorHandler2.downloadPseudoHtmlImages(preRequisites);
    // Unlike the description, the prerequisites text is unescaped before HTML conversion.
    preRequisites = CTextUtils.unescapeAttributeString(preRequisites);
    preRequisites = CConversionUtils.pseudoHtmlToHtml(preRequisites, true);

    // Blank prerequisites skip this dialog and preRun reports status 1.
    if (preRequisites.trim().length() > 0) {
      descriptionBuffer = new StringBuffer();

      descriptionBuffer.append("<html>");
      descriptionBuffer.append(headStyle);
      descriptionBuffer.append("<body>");
      descriptionBuffer.append("<div class=\"instruction\">Please, execute the following prerequisites action(s) and press <code>Succeeded</code> (or <code>Failed</code> is something was wrong):<br/><br/></div>");
      descriptionBuffer.append("<div class=\"content\">" + preRequisites + "</div>");
      descriptionBuffer.append("</body></html>");

      // The button mask evaluates to 245809, or 1032241 when defect submission is enabled (245809
      // | 786432).
      userAction = manualWindow.askUserFull(executionTitle,
                                          "Prerequisites",
                                          executionTitleHtml,
                                          descriptionBuffer.toString(),
                                          0x3c000 | (defectSubmissionEnabled ? 786432 : 0) | 1 | 0x20 | 0x10,
                                          16384,
                                          prerequisitesTimeout, false);

      // The handler may reopen this same dialog, so descriptionBuffer must still hold the
      // prerequisites HTML built just above.
      return handlePrerequisitesResult(testId, userAction);
    }

    return new CReturnStatus((short) 1, executionSteps);
  }

  /**
   * Maps a prerequisites answer to a status: 0, 1, 4, 10 and 15 return that same code, 20 opens
   * defect creation, 21 opens defect linking, and anything else, timeout 2 included, returns
   * status 2. Every path appends at least one step before returning.
   */
  private CReturnStatus handlePrerequisitesResult(final int testId, final short userAction) {
    short status;
    if (userAction == 0) {
      status = 0;
      String message = "Test prerequisites not executed";
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, message));

      return new CReturnStatus(status, executionSteps);
    }

    if (userAction == 1) {
      status = 1;
      String message = "Test prerequisites succeeded";
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, message));

      return new CReturnStatus(status, executionSteps);
    }

    if (userAction == 10) {
      status = 10;
      String message = "User returned to previous test";
      // Back and skip here log at level 6, whereas the same answers on the description dialog log
      // at level 0.
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6, message));

      return new CReturnStatus(status, executionSteps);
    }

    if (userAction == 15) {
      status = 15;
      String message = "User skipped the current test";
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 6, message));

      return new CReturnStatus(status, executionSteps);
    }

    if (userAction == 4) {
      status = 4;
      String message = "Test prerequisites not executable";
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 4, message));

      return new CReturnStatus(status, executionSteps);
    }

    // Create a bug
    if (userAction == 20) {
      // The wait cursor stays on the dialog while the defect form is open and is reset once
      // showCreateDefectFromLauncher returns.
      manualWindow.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // The template title gets the test and session as T_ and CS_ labels; test 42 in campaign
      // session 7 gives the arguments T_42 and CS_7.
      String defaultText = AppSettings.localization.getTerm("label.bug_generation_template._title", "T_" + testId, "CS_" + getCampaignSessionId());
      PanelNavigator.showCreateDefectFromLauncher(this, testId, getSutId(), getCampaignSessionId(), getInstanceId(), defaultText, "");
      manualWindow.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      // For bug tracking types 1 and 2 the test ends as failed right after the defect; for any
      // other type the failure step is logged and the prerequisites are asked again.
      if ((AppSettings.bugTrackingDatabaseTypes[0] == 1) || (AppSettings.bugTrackingDatabaseTypes[0] == 2)) {
        String message = "Test prerequisite failed or timeout expired (defect submitted)";
        executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, message));
        status = 2;

        return new CReturnStatus(status, executionSteps);
      }

      String message = "Test prerequisite failed or timeout expired (defect submitted)";
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, message));

      // show the prerequisites again once the defect has been submitted
      final short dialogResponse = manualWindow.askUserFull(executionTitle,
                                                          "Prerequisites",
                                                          executionTitleHtml,
                                                          descriptionBuffer.toString(),
                                                          0x3c000 | (defectSubmissionEnabled ? 786432 : 0) | 1 | 0x20 | 0x10,
                                                          16384,
                                                          prerequisitesTimeout, false);
      // Each defect created this way adds one recursion level and one more "(defect submitted)"
      // step to the same vector, until the tester gives an answer other than 20.
      return handlePrerequisitesResult(testId, dialogResponse);
    } // create defect

    // Link a bug
    if (userAction == 21) {
      manualWindow.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Linking a defect never reopens the dialog; the prerequisites end as failed, status 2.
      PanelNavigator.showLinkDefect(testId, getSutId(), getCampaignSessionId(), getInstanceId());
      manualWindow.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      final String message = "Test prerequisite failed or timeout expired (defect linked)";

      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, message));
      return new CReturnStatus((short) 2, executionSteps);
    } // link defect

    // Reached for answer 2 and for any code not handled above.
    String message = "Test prerequisite failed or timeout expired";
    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, message));

    status = 2;

    return new CReturnStatus(status, executionSteps);
  }

  /**
   * Waits delayBetweenTestcases, then builds the testcase page from its description and, when
   * present, its step procedure, with testcase parameters substituted in both, and shows it in the
   * dialog preRun created. The tester's comment is read after the dialog closes and handed with
   * the answer to handleTestcaseResult.
   */
  @Override
  public CReturnStatus run(final int testId, final String testPath, final String testName, final int testcaseId, final int testcaseIndex, final String testcaseName, Vector attributes, final String launcherInfo) {
    traceln((short) 3, "run testId=" + testId + " testPath=" + testPath + ":" + testName + " testcaseIndex=" + testcaseIndex + " additionalInfo=\"" + launcherInfo + "\"...");

    int status = 2;

    executionSteps = new Vector();

    //
    // Sleep for 'delayBetweenTestcases'
    //
    CUtils.sleep(delayBetweenTestcases);

    // The testcase texts come from inherited maps keyed by testcaseId, not by testId.
    String testcaseDescription = (String) testcaseDescriptionLinkedHashMap.get(testcaseId);

    ErrorHandler2.downloadPseudoHtmlImages(testcaseDescription);
    testcaseDescription = CConversionUtils.pseudoHtmlToHtml(testcaseDescription, true);
    // Parameter substitution runs after HTML conversion, on the converted text, using this
    // testcase's attribute vector.
    testcaseDescription = ErrorHandler2.replaceTestcaseParams(testcaseDescription, attributes);

    // The index is shown next to the name, so testcase Login at index 3 appears as Login (3).
    manualWindow.getKeyReader().setTestcaseName(testcaseName + " (" + testcaseIndex + ")");

    executionTitle = "Executing Test [T_" + testId + "]: " + testName + "...";
    executionTitleHtml = "<html><body>" + "[T_" + testId + "]: <b>" + testName + "</b><br/>" + "[TC_" + testcaseId + "]: <b>" + testcaseName + "</b></body></html>";
    fullDescriptionLabel = "  > full description";

    String xmlProcedure = (String) getTestcaseStepsLinkedHashMap().get(testcaseId);

    descriptionBuffer = new StringBuffer();
    descriptionBuffer.append("<html>");
    descriptionBuffer.append(headStyle);
    descriptionBuffer.append("<body>");
    descriptionBuffer.append("<div class=\"instruction\">Here is the description of the test case about to start.<br/><br/></div>");
    descriptionBuffer.append("<div class=\"content\">" + testcaseDescription + "</div><br/>");

    // The raw procedure is wrapped in CDATA inside a fixed testcase element; the name attribute is
    // a constant and does not carry the real testcase name.
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "<testcase name=\"Operating pressure\">" + "<![CDATA[" + xmlProcedure + "]]>" + "</testcase>";
    // Editor type 2 selects the grid converter below; any other value selects the tree converter.
    short editorType = ((Short) testcaseEditorTypeLinkedHashMap.get(testcaseId)).shortValue();

    String procedureHtml = "";
    // The procedure is appended only when the wrapped XML contains a step object with a
    // description attribute, written with either quote style; otherwise the page shows just the
    // description.
    if ((xml.indexOf("<object type=\"step\" description") >= 0) || (xml.indexOf("<object type='step' description") >= 0)) {
      if (editorType == 2) {
        procedureHtml = CTestcaseProcedureUtils.testcaseGridProcedureXmlToHtml(xml);
      }
      else {
        procedureHtml = CTestcaseProcedureUtils.testcaseTreeProcedureXmlToHtml(xml);
      }

      ErrorHandler2.downloadPseudoHtmlImages(procedureHtml);
      procedureHtml = CConversionUtils.pseudoHtmlToHtml(procedureHtml, true);
      procedureHtml = procedureHtml.trim();

      // Same parameter substitution as the description, done after trimming.
      procedureHtml = ErrorHandler2.replaceTestcaseParams(procedureHtml, attributes);

      descriptionBuffer.append(procedureHtml);
    }
    descriptionBuffer.append("</body>");
    descriptionBuffer.append("</html>");

    final short testcaseHandledStatus;
    // The mask evaluates to 245823, or 1032255 with defect submission (245823 | 786432); the last
    // argument is true only here and in the re-display in handleTestcaseResult.
    testcaseHandledStatus = manualWindow.askUserFull(executionTitle,
                                                   fullDescriptionLabel,
                                                   executionTitleHtml,
                                                   descriptionBuffer.toString(),
                                                   0x3c000 | (defectSubmissionEnabled ? 786432 : 0) | 1 | 2 | 4 | 0x20 | 8 | 0x10,
                                                   16384,
                                                   testcasesTimeout, true);
    // A null input becomes an empty string, so formatComment always receives text.
    String userComment = manualWindow.getInputText();
    if (userComment == null) {
      userComment = "";
    }

    return handleTestcaseResult(testId, userComment, testcaseHandledStatus);
  }

  /**
   * Maps a testcase answer to a status: 0, 1, 4, 10, 11, 12, 14 and 15 return that same code with
   * the formatted comment in the step, 20 creates a defect, 21 links one, and anything else
   * returns status 2. Steps for 0, 1 and 4 log at the same level as the status; the navigation
   * answers log at level 0.
   */
  private CReturnStatus handleTestcaseResult(final int testId, final String userComment, final short testcaseHandledStatus) {
    short status;
    if (testcaseHandledStatus == 0) {
      status = 0;
      String message = "Testcase: " + formatComment(userComment);
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, message));

      return new CReturnStatus(status, executionSteps);
    }

    if (testcaseHandledStatus == 1) {
      status = 1;
      String message = "Testcase: " + formatComment(userComment);
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, message));

      return new CReturnStatus(status, executionSteps);
    }

    if (testcaseHandledStatus == 4) {
      status = 4;
      String message = "Testcase: " + formatComment(userComment);
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 4, message));

      return new CReturnStatus(status, executionSteps);
    }

    if (testcaseHandledStatus == 14) {
      status = 14;
      String message = "User skipped the current testcase: " + formatComment(userComment);
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, message));

      return new CReturnStatus(status, executionSteps);
    }

    if (testcaseHandledStatus == 15) {
      status = 15;
      String message = "User skipped the current test: " + formatComment(userComment);
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, message));

      return new CReturnStatus(status, executionSteps);
    }

    if (testcaseHandledStatus == 10) {
      status = 10;
      String message = "User returned to previous test: " + formatComment(userComment);
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, message));

      return new CReturnStatus(status, executionSteps);
    }

    if (testcaseHandledStatus == 11) {
      status = 11;
      String message = "User returned to previous testcase: " + formatComment(userComment);
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, message));

      return new CReturnStatus(status, executionSteps);
    }

    if (testcaseHandledStatus == 12) {
      status = 12;
      String message = "User rewinded the current testcase: " + formatComment(userComment);
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, message));

      return new CReturnStatus(status, executionSteps);
    }

    // Create a bug
    if (testcaseHandledStatus == 20) {
      manualWindow.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      String defaultText = AppSettings.localization.getTerm("label.bug_generation_template._title", "T_" + testId, "CS_" + getCampaignSessionId());
      PanelNavigator.showCreateDefectFromLauncher(this, testId, getSutId(), getCampaignSessionId(), getInstanceId(), defaultText, "");
      manualWindow.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      // Same split as for prerequisites: tracking types 1 and 2 end the testcase as failed, other
      // types log the step and reopen the testcase dialog.
      if ((AppSettings.bugTrackingDatabaseTypes[0] == 1) || (AppSettings.bugTrackingDatabaseTypes[0] == 2)) {
        String message = "Testcase: " + formatComment(userComment) + "(defect submitted)";
        executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, message));
        status = 2;

        return new CReturnStatus(status, executionSteps);
      }

      String message = "Testcase " + formatComment(userComment) + "(defect submitted)";
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, message));

      // show the testcase again once the defect has been submitted
      final short dialogResponse = manualWindow.askUserFull(executionTitle,
                                                          fullDescriptionLabel,
                                                          executionTitleHtml,
                                                          descriptionBuffer.toString(),
                                                          0x3c000 | (defectSubmissionEnabled ? 786432 : 0) | 1 | 2 | 4 | 0x20 | 8 | 0x10,
                                                          16384,
                                                          testcasesTimeout, true);
      // The recursive call passes the comment captured before the defect was created; getInputText
      // is not read again after this dialog.
      return handleTestcaseResult(testId, userComment, dialogResponse);
    } // create defect

    // Link a bug
    if (testcaseHandledStatus == 21) {
      manualWindow.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Linking never reopens the dialog and always ends the testcase with status 2.
      PanelNavigator.showLinkDefect(testId, getSutId(), getCampaignSessionId(), getInstanceId());
      manualWindow.getKeyReader().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      String message = "Testcase: " + formatComment(userComment) + "(defect linked)";
      executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, message));
      return new CReturnStatus((short) 2, executionSteps);
    } // link defect

    // Reached for answer 2 and for any code not handled above, still keeping the tester's comment.
    String message = "Testcase: " + formatComment(userComment);
    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, message));

    status = 2;

    return new CReturnStatus(status, executionSteps);
  }

  /**
   * Disposes the dialog opened by preRun, keeping its geometry for the next test's dialog, and
   * always reports status 1 with a single step.
   */
  @Override
  public CReturnStatus postRun(final int testId, final String testPath, final String testName) {
    traceln((short) 3, "postRun testId=" + testId + " testPath=" + testPath + ":" + testName + "...");

    executionSteps = new Vector();

    //
    // Close the dialog used for description/prerequisites display
    //
    if (manualWindow != null) {
      // Geometry is read from the dialog before dispose; the null check lets postRun run when
      // preRun never created a dialog or terminate already closed it.
      windowLocation = manualWindow.getKeyReader().getSavedLocation();
      windowSize = manualWindow.getKeyReader().getSavedSize();
      windowState = manualWindow.getKeyReader().getSavedDividerLocation();
      manualWindow.getKeyReader().dispose();
      // Clearing the field stops terminate from disposing the same dialog a second time.
      manualWindow = null;
    }

    String message = "postRun: succeeded";
    executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, message));

    return new CReturnStatus((short) 1, executionSteps);
  }

  /**
   * Same capture and disposal as postRun, for a dialog still open at shutdown; reports status 1
   * with no step list.
   */
  @Override
  public CReturnStatus terminate() {
    //
    // Close the dialog, keeping its location, size and state
    //
    if (manualWindow != null) {
      windowLocation = manualWindow.getKeyReader().getSavedLocation();
      windowSize = manualWindow.getKeyReader().getSavedSize();
      windowState = manualWindow.getKeyReader().getSavedDividerLocation();
      manualWindow.getKeyReader().dispose();
      manualWindow = null;
    }

    return new CReturnStatus((short) 1, null);
  }

}
