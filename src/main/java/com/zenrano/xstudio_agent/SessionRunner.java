/*
 * Static helpers that drive a test campaign session from an agent. They load launcher and trigger
 * jars into their own class loaders, preset testcase and test results before a run, record each
 * testcase result and roll it up into a test result, upload attachments, and coordinate
 * synchronization points between instances. Results travel through two channels: the
 * ServiceLocator inserter and reader, and XStudioRestApi calls. Paired methods differ mainly in
 * which channel they use. A caller-owned HashMap from test id to short result marks which tests
 * already have a stored result, and finalizeSession later uses it to find tests still needing a
 * final roll-up. Waiting loops poll the server every 500 ms and give up once a shared CThreadState
 * reads 4.
 */
package com.zenrano.xstudio_agent;
import acme.AppSettings;

import acme.NodeViewProvider;
import acme.RunTestPanel;
import acme.XStudioRestApi;
import acme.ErrorHandler2;
import acme.ServiceLocator;
import acme.AppContext;
import acme.CategoryItem;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.CTestcaseExecution;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CLauncherUtils;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xtrigger.CDatabaseConnectionProperties;
import com.zenrano.xtrigger.CTrigger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static and the class declares no fields of its own. Everything shared lives in
 * AppContext, AppSettings and the maps and vectors that callers pass in, so concurrent sessions
 * meet only through those globals and arguments.
 */
public class SessionRunner implements IConstants, IConstantsResults, IConstantsThread, AgentCallbacks {


    //Loads the launcher in memory and returns its corresponding CLauncher object
    public static CLauncher loadLauncher(String launcherName, ThreadStateHolder threadStateHolder, URL baseUrl) {

        // Resolves the launcher jar, loads its main class in a fresh URLClassLoader and
        // instantiates it with its no-argument constructor. On every failure up to instantiation
        // it sets the caller's thread state to 4, calls notify while holding that state's monitor
        // so a thread waiting on the same object wakes up, and returns null. A class that loads
        // but is not a CLauncher also yields null, but without touching the state.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". getting the launcher jar...");

        URLClassLoader classLoader = null;
        Object launcher = null;
        URL url = null;

        // A non-null baseUrl selects remote loading. The jar path is resolved relative to baseUrl
        // by the URL constructor, which checks syntax only, so an absent or unreachable jar is not
        // detected by this step.
        if (baseUrl != null) {

            //remotely with jnlp
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[properties    ]  ", "looking remotely (JNLP) for xstudio/launchers/" + launcherName);

            try {
                url = new URL(baseUrl, "xstudio/launchers/" + launcherName);
            } catch (MalformedURLException exception) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "launcher file not found");

                // notify requires the monitor to be held, otherwise IllegalMonitorStateException
                // is thrown. Setting the state inside the same block makes the new value visible
                // to the woken thread.
                synchronized(threadStateHolder.getThreadState()) {
                    threadStateHolder.getThreadState().setState((short) 4);
                    threadStateHolder.getThreadState().notify();
                }

                return null;
            }
        } else {

            //locally
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[properties    ]  ", "looking locally for launchers/" + launcherName);
            // Local lookup tries launchers/<name> and then dist/tmp/xstudio/launchers/<name>, both
            // relative to the process working directory, and the first existing file wins. For
            // launcherName a.jar the candidates are launchers/a.jar, then
            // dist/tmp/xstudio/launchers/a.jar.
            File jarFile = new File("launchers/" + launcherName);

            if (jarFile.exists()) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[properties    ]  ", "launcher file found in " + jarFile);
            } else {
                jarFile = new File("dist/tmp/xstudio/launchers/" + launcherName);
                if (jarFile.exists()) {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[properties    ]  ", "launcher file found in " + jarFile);
                } else {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "launcher file not found");

                    synchronized(threadStateHolder.getThreadState()) {
                        threadStateHolder.getThreadState().setState((short) 4);
                        threadStateHolder.getThreadState().notify();
                    }

                    return null;
                }
            }

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". getting the url...");

            try {
                url = jarFile.toURI().toURL();
            } catch (MalformedURLException exception) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "invalid url");

                synchronized(threadStateHolder.getThreadState()) {
                    threadStateHolder.getThreadState().setState((short) 4);
                    threadStateHolder.getThreadState().notify();
                }

                return null;
            }
        }

        //get the class loader
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". getting the class loader from " + url + "...");

        // The context class loader is the parent, and URLClassLoader asks its parent first. Shared
        // types such as CLauncher therefore resolve to the agent's own classes rather than copies
        // inside the jar, which is what lets the instanceof test below succeed. A new loader is
        // created per call, so loading the same jar twice gives two distinct Class objects.
        classLoader = URLClassLoader.newInstance(new URL[] {url}, Thread.currentThread().getContextClassLoader());


        //get the class name and load it
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". getting main class name...");

        // A null main class name leaves nothing to instantiate. Loading stops with the same
        // state-4 signal as a missing file.
        String className = CUtils.getMainClassName(url);

        if (className == null) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "couldn't get main");

            synchronized(threadStateHolder.getThreadState()) {
                threadStateHolder.getThreadState().setState((short) 4);
                threadStateHolder.getThreadState().notify();
            }

            return null;
        }

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". loading main class " + className + "...");

        Class loadedMainClass;
        try {
            loadedMainClass = classLoader.loadClass(className);
        } catch (ClassNotFoundException exception) {
            exception.printStackTrace();
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "couldn't load main");

            synchronized(threadStateHolder.getThreadState()) {
                threadStateHolder.getThreadState().setState((short) 4);
                threadStateHolder.getThreadState().notify();
            }

            return null;
        }

        //instanciate it
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". instanciating main class...");
        try {
            // Class.newInstance needs an accessible no-argument constructor. A missing or
            // inaccessible one lands in one of the two catch blocks, which behave identically. An
            // exception thrown by the constructor itself is not caught here and propagates to the
            // caller.
            launcher = loadedMainClass.newInstance();
        } catch (InstantiationException exception) {
            exception.printStackTrace();
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "couldn't instanciate main");

            synchronized(threadStateHolder.getThreadState()) {
                threadStateHolder.getThreadState().setState((short) 4);
                threadStateHolder.getThreadState().notify();
            }

            return null;
        } catch (IllegalAccessException exception) {
            exception.printStackTrace();
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "couldn't instanciate main");

            synchronized(threadStateHolder.getThreadState()) {
                threadStateHolder.getThreadState().setState((short) 4);
                threadStateHolder.getThreadState().notify();
            }

            return null;
        }

        //check if it is effectively a launcher
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". checking if it is a launcher...");
        // This guard keeps callers from receiving an unrelated object. This null return leaves the
        // thread state as it was.
        if (!(launcher instanceof CLauncher))
            return null;

        return (CLauncher) launcher;
    }


    //Load the trigger in memory and return its CTrigger object
    public static CTrigger loadTrigger(String trName, URL baseUrl) {

        // Mirrors loadLauncher for trigger jars under triggers/ and dist/tmp/xstudio/triggers/,
        // but reports failure only by returning null, with no thread state to signal. The trigger
        // class must declare a constructor taking exactly one CDatabaseConnectionProperties, built
        // below from the configuration backup and from AppContext and AppSettings values.
        System.out.println("************************************ TRIGGER **********************************************");
        System.out.println("************************************ TRIGGER **********************************************");
        System.out.println("************************************ TRIGGER **********************************************");


        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". getting the trigger jar...");

        URLClassLoader classLoader = null;
        Object trigger = null;
        URL url = null;




        // Remote resolution works as for launchers. The URL constructor checks syntax only, so
        // whether the jar exists is first learned when the class loader reads it.
        if (baseUrl != null) {

            //remotely with jnlp
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[properties    ]  ", "looking remotely (JNLP) for xstudio/triggers/" + trName);

            try {
               url = new URL(baseUrl, "xstudio/triggers/" + trName);
            } catch (MalformedURLException exception) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "trigger file not found");
                return null;
            }
        } else {

            //locally
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[properties    ]  ", "looking locally for triggers/" + trName);
            // Local candidates are triggers/<name> and then dist/tmp/xstudio/triggers/<name> under
            // the working directory. If neither exists, null is returned.
            File jarFile = new File("triggers/" + trName);

            if (jarFile.exists()) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[properties    ]  ", "trigger file found in " + jarFile);
            } else {
                jarFile = new File("dist/tmp/xstudio/triggers/" + trName);
                if (jarFile.exists()) {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[properties    ]  ", "trigger file found in " + jarFile);
                } else {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "trigger file not found");
                    return null;
                }
            }

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". getting the url...");

            try {
                url = jarFile.toURI().toURL();
            } catch (MalformedURLException exception) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "invalid url");
                return null;
            }
        }



        //get the class loader
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". getting the class loader from " + url + "...");

        classLoader = URLClassLoader.newInstance(new URL[] {url}, Thread.currentThread().getContextClassLoader());



        //get the class name and load it
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". getting main class name...");
        String className = CUtils.getMainClassName(url);

        if (className == null) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "couldn't get main");
            return null;
        }

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". loading main class " + className + "...");
        Class loadedMainClass;
        try {
            loadedMainClass = classLoader.loadClass(className);
        } catch (ClassNotFoundException exception) {
            exception.printStackTrace();
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "couldn't load main");
            return null;
        }

        //instanciate it
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". instanciating main class...");
        try {
            // All connection settings, including the SSH tunnelling options and credentials, are
            // read from AppContext.applicationConfigBackup at the moment the trigger is loaded.
            // The trigger receives them through this one object.
            CDatabaseConnectionProperties connectionProperties = new CDatabaseConnectionProperties(AppContext.isTrialMode,
                                                                                                   AppSettings.serverUrl,
                                                                                                   AppContext.applicationConfigBackup.getJarPath(),
                                                                                                   AppContext.applicationConfigBackup.getClassPath(),
                                                                                                   AppContext.applicationConfigBackup.getTemplate(),
                                                                                                   AppContext.applicationConfigBackup.getServer(),
                                                                                                   AppContext.applicationConfigBackup.getName(),
                                                                                                   AppSettings.activeTabIndex,
                                                                                                   AppContext.applicationConfigBackup.getUsername(),
                                                                                                   AppContext.applicationConfigBackup.getPassword(),
                                                                                                   AppContext.applicationConfigBackup.getMaxNumberConnections(),
                                                                                                   AppContext.applicationConfigBackup.isSshTunnelingEnabled(),
                                                                                                   AppContext.applicationConfigBackup.getSshTunnelingServer(),
                                                                                                   AppContext.applicationConfigBackup.getSshTunnelingPort(),
                                                                                                   AppContext.applicationConfigBackup.isSshTunnelingUseXStudioLoginUsernamePassword(),
                                                                                                   AppContext.applicationConfigBackup.getSshTunnelingUsername(),
                                                                                                   AppContext.applicationConfigBackup.getSshTunnelingPassword(),
                                                                                                   AppContext.applicationConfigBackup.getSshTunnelingSourcePort(),
                                                                                                   AppContext.applicationConfigBackup.getSshTunnelingDestinationPort()
                                                                                                   );
            // getDeclaredConstructor finds the one-argument constructor even when it is not
            // public, but newInstance then throws IllegalAccessException for an inaccessible one.
            // An exception raised inside the constructor arrives wrapped as
            // InvocationTargetException. Each catch prints the stack trace, traces a level-1
            // message and returns null.
            trigger = loadedMainClass.getDeclaredConstructor(new Class[] {CDatabaseConnectionProperties.class}).newInstance(new Object[] {connectionProperties});
        } catch (InvocationTargetException exception) {
            exception.printStackTrace();
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "couldn't invoke target main");
            return null;
        } catch (NoSuchMethodException exception) {
            exception.printStackTrace();
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "couldn't find constructor");
            return null;
        } catch (InstantiationException exception) {
            exception.printStackTrace();
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "couldn't instanciate main");
            return null;
        } catch (IllegalAccessException exception) {
            exception.printStackTrace();
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[properties    ]  ", "couldn't instanciate main");
            return null;
        }

        //check if it is effectively a trigger
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ". checking if it is a trigger...");
        // The instance is returned only when it implements CTrigger, which resolves through the
        // parent loader just as CLauncher does.
        if (!(trigger instanceof CTrigger))
            return null;

        return (CTrigger) trigger;
    }


    //Consolidate the result of each test not recorded yet and send the Kalistick stop message
    public static void finalizeSession(int campaignSessionId, int instanceId, Vector testExecutions, HashMap testResultsHashMap, ExecutionOptions executionOptions) {
        // Walks the session's tests, and for each one whose id is absent from testResultsHashMap
        // it asks the REST API for the consolidated result. That value is printed and may trigger
        // a stop message, but it is not stored. Keys match through autoboxing, so the map must be
        // keyed by Integer, which is what storeTestResultAndMap and
        // storeConsolidatedTestResultAndMap produce.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "finalizing session...");

        // for each test,
        for (int i=0; i<testExecutions.size(); i++) {

            // Elements are cast to CTestExecution and only their id is used.
            int testId = ((CTestExecution)testExecutions.get(i)).getId();

            //if the test result has not been recorded yet
            if (!testResultsHashMap.keySet().contains(testId)) {

                //consolidate the result
                short testResult = XStudioRestApi.getSessionTestConsolidationResult("" + campaignSessionId, "" + instanceId, "" + testId);
                System.out.println("- - - - - test consolidation result = " + ErrorHandler2.getStatusLabel(testResult));
                // A negative consolidation result skips the stop message, while zero and above are
                // passed on. In the stop URL a result of 1 reports success and any other value
                // reports failure.
                if (testResult >= 0) {

                    if (AppContext.applicationConfigBackup.isKalistickIntegrationEnabled() && executionOptions!=null) {

                        //Kalistick STOP Message
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "[Kalistick STOP]");
                        // Because && binds tighter than ||, this reads as (grid shown and the
                        // plugin key registered) or grid hidden. With the grid hidden the message
                        // is sent; with it shown, the message is sent only when pluginVersions has
                        // that key.
                        if (AppContext.showGrid && AppContext.pluginVersions.get("ZENRANO_ALM")!=null ||
                            !AppContext.showGrid) {

                            if (executionOptions != null) {
                                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "sending kalistick stop message...");
                                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "- kalistick uuid: " + executionOptions.uuid);
                                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "- result        : " + testResult);
                                stopKalistick(executionOptions.uuid, testResult);
                            }
                        }
                    }
                }
            }
        }

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "finalization complete");
    }



    //If there is no testcase, insert a default one.
    public static Vector insertDefaultTestcases(Vector testExecutions, CLauncher launcher, String launcherName, NodeViewProvider widgetProvider) {

        // For each test whose testcase list is null or empty, and only when the launcher asks for
        // it, this creates a placeholder testcase on the server. It registers the testcase in the
        // test's execution vector and in the tree factory maps, then records an empty result for
        // it. The returned vector holds the created ids in test order. An empty input, or a
        // launcher that does not require defaults, yields an empty vector.
        Vector defaultTestcaseIdVector = new Vector();

        if (testExecutions.size() > 0) {
            //for each test
            for (int i=0; i<testExecutions.size(); i++) {
                int testId = ((CTestExecution)testExecutions.get(i)).getId();
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "#cat ses thread#  ", "checking test " + testId + "...");

                    int tcCount = 0;

                    // A null testcase vector counts as zero testcases, so it qualifies for a
                    // default testcase just as an empty one does.
                    Vector tcv = ((CTestExecution)testExecutions.get(i)).getTestcaseExecutionVector();
                    if (tcv != null)
                        tcCount = tcv.size();

                    if (tcCount == 0 && launcher.getDefaultTestcaseMustBeCreated()) {

                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "inserting default test case...");
                        int defaultTestcaseId = 0;

                        // The JSON form sent to createTestcase carries seven items addressed by
                        // numeric id. The local registration below reuses item 1's name "default",
                        // item 3's generated text and item 50's root object value, so the server
                        // copy and the local maps agree. The text goes through escapeJsonValue
                        // because the launcher name sits inside quotes.
                        StringBuffer json = new StringBuffer();
                        json.append("{");
                        json.append("\t\"form\": {");
                        json.append("\t\t\"formItem\": [");
                        json.append("\t\t\t{");
                        json.append("\t\t\t\t\"id\": 0,");
                        json.append("\t\t\t\t\"value\": 0");
                        json.append("\t\t\t},");
                        json.append("\t\t\t{");
                        json.append("\t\t\t\t\"id\": 1,");
                        json.append("\t\t\t\t\"value\": \"default\"");
                        json.append("\t\t\t},");
                        json.append("\t\t\t{");
                        json.append("\t\t\t\t\"id\": 3,");
                        json.append("\t\t\t\t\"content\": \"" + CTextUtils.escapeJsonValue("[This testcase has been automatically generated by the launcher \"" + launcherName + "\"]") + "\"");
                        json.append("\t\t\t},");
                        json.append("\t\t\t{");
                        json.append("\t\t\t\t\"id\": 5,");
                        json.append("\t\t\t\t\"value\": false");
                        json.append("\t\t\t},");
                        json.append("\t\t\t{");
                        json.append("\t\t\t\t\"id\": 2,");
                        json.append("\t\t\t\t\"value\": true");
                        json.append("\t\t\t},");
                        json.append("\t\t\t{");
                        json.append("\t\t\t\t\"id\": 4,");
                        json.append("\t\t\t\t\"value\": \"\"");
                        json.append("\t\t\t},");
                        json.append("\t\t\t{");
                        json.append("\t\t\t\t\"id\": 50,");
                        json.append("\t\t\t\t\"value\": \"<object type=\\\"root\\\"></object>\"");
                        json.append("\t\t\t}");
                        json.append("\t\t]");
                        json.append("\t  }");
                        json.append("}");

                        System.out.println("- - - -  JOSN=" + json);

                        // The id returned by the server becomes the key for every local
                        // registration that follows. The execution vector, the name, value and
                        // order maps and the index list therefore all refer to the same testcase.
                        defaultTestcaseId = XStudioRestApi.createTestcase("" + testId, json.toString());
                        System.out.println("- - - - defaultTestcaseId = " + defaultTestcaseId);

                            //record the list of default testcases IDs
                            defaultTestcaseIdVector.add(defaultTestcaseId);

                            //add it in the campaign session object
                            tcv.add(new CTestcaseExecution(defaultTestcaseId, //id
                                                           "default",            //name
                                                           0,                    //version number
                                                           true,                 //ready for automation
                                                           false                 //ready for manual run
                                                           ));

                                // The tree factory maps are updated by hand: the name map gets the
                                // generated text, the value map the empty root object, and the
                                // order map 2. The test's entry in the index map, which must
                                // already exist as a Vector, gets the new id appended. The empty
                                // result that follows passes the renderer's count in the
                                // instance-id position and an empty step list.
                                widgetProvider.getModel().getContext().getTreeFactory().getNameMap().put(defaultTestcaseId, "[This testcase has been automatically generated by the launcher \"" + launcherName + "\"]");
                                widgetProvider.getModel().getContext().getTreeFactory().getValueMap().put(defaultTestcaseId, "<object type=\"root\"></object>");
                                widgetProvider.getModel().getContext().getTreeFactory().getOrderMap().put(defaultTestcaseId, (short) 2);
                                ((Vector)widgetProvider.getModel().getContext().getTreeFactory().getIndexMap().get(testId)).add(defaultTestcaseId);

                                //record an empty result for the default testcase
                                XStudioRestApi.insertSessionTestcaseResult("" + launcher.getCampaignSessionId(),
                                                                           "" + defaultTestcaseId,
                                                                           "" + widgetProvider.getRenderer().getCount(),
                                                                           "0",
                                                                           "{\"step\": []}",
                                                                           "" + CCalendarUtils.getTimezonedInstance().getTimeInMillis());
                    }
            }

        } // end if test count > 0

        return defaultTestcaseIdVector;
    }



    //create XML test case
    public static String buildTestcaseResultXml(CLauncher launcher, int testcaseId, int testcaseIndex, String testCaseName, String additionalInfo, String sessionName, Vector testcaseParamVector, CReturnStatus returnStatus) {

        // Builds an XML fragment with no root element. In order, it holds id, index, name,
        // additional info, session name, one param element per CTestcaseParam, the result, and one
        // executionStep element per step. For testcaseId 42 and index 0 it starts with
        // <id>TC_42</id><index>0</index>. Because there are several top-level elements, the text
        // parses as XML only inside an enclosing element.
        StringBuffer xmlTestcaseResult = new StringBuffer();

            xmlTestcaseResult.append("<id>TC_" + testcaseId + "</id>");
            xmlTestcaseResult.append("<index>" + testcaseIndex + "</index>");
            xmlTestcaseResult.append("<name>" + CTextUtils.escapeAttributeString(testCaseName) + "</name>");
            xmlTestcaseResult.append("<additionalInfo>" + CTextUtils.escapeAttributeString(additionalInfo) + "</additionalInfo>");
            xmlTestcaseResult.append("<sessionName>" + CTextUtils.escapeAttributeString(sessionName) + "</sessionName>");

            //parameters
            for (int i=0; i<testcaseParamVector.size(); i++) {
                CTestcaseParam param = (CTestcaseParam)testcaseParamVector.get(i);
                // Parameter names and values are escaped as attribute strings. The value goes
                // through string concatenation first, so a null value is written as the text null.
                xmlTestcaseResult.append("<param name=\"" + CTextUtils.escapeAttributeString(param.getName()) + "\">" + CTextUtils.escapeAttributeString("" + param.getValue()) + "</param>");
            }

            //result and execution steps vector
            xmlTestcaseResult.append("<result>" + returnStatus.getResult() + "</result>");
            // The result is written as its raw number. For each step, the step, check and message
            // texts are first converted from pseudo-HTML to HTML and then escaped. The timestamp
            // is escaped but not converted.
            Vector executionSteps = returnStatus.getExecutionSteps();
            for (int j=0; j<executionSteps.size(); j++) {
                CExecutionStep step = (CExecutionStep)executionSteps.get(j);
                xmlTestcaseResult.append("<executionStep ");
                xmlTestcaseResult.append("timestamp=\"" + CTextUtils.escapeAttributeString(step.getTimestamp()) + "\" ");
                xmlTestcaseResult.append("result=\"" + step.getResult() + "\" ");
                xmlTestcaseResult.append("step=\"" + CTextUtils.escapeAttributeString(CConversionUtils.pseudoHtmlToHtml(step.getStep(), false, false, false)) + "\" ");
                xmlTestcaseResult.append("check=\"" + CTextUtils.escapeAttributeString(CConversionUtils.pseudoHtmlToHtml(step.getCheck(), false, false, false)) + "\" ");
                xmlTestcaseResult.append(">");
                xmlTestcaseResult.append(CTextUtils.escapeAttributeString(CConversionUtils.pseudoHtmlToHtml(step.getMessage(), false, false, false)));
                xmlTestcaseResult.append("</executionStep>");
            }

        // A StringBuffer is used, so appends are synchronized; the returned String is a fresh copy
        // of its contents.
        return new String(xmlTestcaseResult);
    }


    /**
     * Get all the parents recursively of a test
     *
     */
    public static void collectAllParents(HashMap hierarchy, ArrayList allParents, int test) {
        // Depth-first walk that appends every ancestor of test to allParents. The caller supplies
        // that list, and it doubles as the visited set: an id already present is not visited
        // again, so cycles end. hierarchy maps a test id to a CIdArrayDescriptor whose idArray
        // lists its direct parents. Example: with {5:[3], 3:[1], 1:[]} and test 5, allParents
        // becomes [3, 1].
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "#cat ses thread#  ", "getRecursivelyAllParents() parents=" + allParents + " test=" + test);

        try {
            // A test with no hierarchy entry yields null here. The resulting exception is
            // swallowed by the empty catch, which quietly ends that branch, as does any other
            // exception during the walk.
            ArrayList parents = ((CIdArrayDescriptor)hierarchy.get(test)).idArray;
            for (int i=0; i<parents.size(); i++) {
                int parent = (Integer)parents.get(i);
                // A parent equal to the current test is skipped so a self-link does not recurse.
                // The contains check relies on Integer equality after autoboxing.
                if (!allParents.contains(parent) && parent!=test) {
                    allParents.add(parent);
                    collectAllParents(hierarchy, allParents, parent);
                }
            }
        } catch (Exception e) {}
    }

    //Skip all the testcases of a test whose dependencies prevent its execution
    public static void skipDependentTestcases(int sessionId, int instanceId, int testId, short testStatus, CTestExecution testExec, CLauncher launcher, HashMap testResultsHashMap, ExecutionOptions executionOptions) {
        //for each testcase of the test
        Vector testcaseExecutions = testExec.getTestcaseExecutionVector();
        // Marks every testcase of the test as skipped. A test status of 2 gives each testcase
        // result 2, and any other status gives 0. For example, testStatus 4 yields result 0 for
        // each testcase, each with a single step reading Skipped (dependencies).
        int testcaseResultValue = testStatus==2?2:0;

        // One timestamp is taken before the loop, so all skipped testcases of this test share it.
        long timestamp = CCalendarUtils.getTimezonedInstance().getTimeInMillis();

        for (int j=0; j<testcaseExecutions.size(); j++) {
            int testcaseId = ((CTestcaseExecution)testcaseExecutions.elementAt(j)).getId();

            Vector step1 = new Vector();
            step1.add(new CExecutionStep((short) testcaseResultValue, "Skipped (dependencies)"));

            // Each testcase goes through the REST recording path with attachment upload turned
            // off. That path re-consolidates and stores the test result after every testcase, so
            // the last call leaves the test result reflecting all of them.
            recordTestcaseResultWithAttachments(sessionId, instanceId, launcher, new CReturnStatus((short) testcaseResultValue, step1), timestamp, testId, testcaseId, false, testResultsHashMap, executionOptions);


        } // end for j
    }



    /**
     * Returns true if the sessionAssets correspond to the asset selection rule
     *
     * @param testAssets - the assets attached to the test in the session
     * @param sessionAssets - the assets selected for the session
     * @param assetRule - the asset rule
     * @return true or false
     */
    public static boolean matchesAssetRule(ArrayList testAssets, ArrayList sessionAssets, short assetRule) {

        // Rules 1 and 2 treat an empty test asset list as a match, and rules 3 and 4 do the same
        // for an empty session asset list. Membership uses equals, so both lists must hold the
        // same boxed type. Example with test assets [7, 8] and session assets [8]: rule 1 is true,
        // rule 2 false, rule 3 true and rule 4 true.
        switch (assetRule) {
            //at least one of the test assets is selected
            case 1:
                if (testAssets.size() == 0) {
                    return true;
                } else {
                    for (int i=0; i<testAssets.size(); i++) {
                        if (sessionAssets.contains(testAssets.get(i))) {
                            return true;
                        }
                    }
                    return false;
                }

            //all the test assets are selected
            case 2:
                // Rule 2 is the strict form of rule 1: with test assets [7, 8], the session must
                // contain both 7 and 8.
                if (testAssets.size() == 0) {
                    return true;
                } else {
                    if (sessionAssets.containsAll(testAssets)) {
                        return true;
                    } else {
                        return false;
                    }
                }

            //at least one of the selected assets belongs to the test
            case 3:
                // Rules 3 and 4 look from the session side, so a session that selects no assets
                // accepts every test whatever assets the test carries.
                if (sessionAssets.size() == 0) {
                    return true;
                } else {
                    for (int i=0; i<sessionAssets.size(); i++) {
                        if (testAssets.contains(sessionAssets.get(i))) {
                            return true;
                        }
                    }
                    return false;
                }

            //all the selected assets belong to the test
            case 4:
                // With session assets [8, 9] and test assets [7, 8], asset 9 is missing from the
                // test, so rule 4 fails while rule 3 still passes through 8.
                if (sessionAssets.size() == 0) {
                    return true;
                } else {
                    if (testAssets.containsAll(sessionAssets)) {
                        return true;
                    } else {
                        return false;
                    }
                }

            // Any rule value outside 1 to 4 imposes no restriction.
            default:
                return true;
        }
    }



    /**
     * Return true if the category uses one of the manual launchers
     *
     */
    public static boolean isManualLauncherJar(int categoryId, Vector categoryTable) {
        // Scans the vector for the first CategoryItem whose id equals categoryId and answers from
        // its launcher jar name alone. Later items with the same id are not consulted, and an id
        // absent from the vector gives false. Every element is cast to CategoryItem, so callers
        // must pass category items rather than plain ids.
        for (int l=0; l<categoryTable.size(); l++) {
            CategoryItem categoryItem = (CategoryItem)categoryTable.get(l);
            // The check is an exact, case-sensitive match against five jar names. A jar named
            // Manual.jar, for instance, is treated as automated.
            if (categoryItem.getId() == categoryId) {
                String launcherJar = categoryItem.getLauncherJar();
                if (launcherJar.equals("tabular_manual.jar") ||
                    launcherJar.equals("tabular_step_manual.jar") ||
                    launcherJar.equals("tree_step_manual.jar") ||
                    launcherJar.equals("manual.jar") ||
                    launcherJar.equals("simple_manual.jar")) {

                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }









    /**
     * If the Testcase is not ready in the category, skip it with a comment
     *
     * If asset does not match, skip the test
     */
    public static void presetTestcasesAndTests(int campaignSessionId,
                                               Vector sessionCategoryIds,
                                               Vector sessionAssetIds) {
        // Presets the session across all instances. The empty agent vector routes writes to the
        // all-instances calls, and LAUNCHER_UNSET lets each category's launcher jar choose between
        // the automated and manual flag. The empty map forces no testcase, and -1 as instance id
        // leaves the per-instance branches unused, since they need a positive id.
        presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(campaignSessionId,
                                           sessionCategoryIds,
                                           sessionAssetIds,
                                           new Vector(),
                                           RunTestPanel.LAUNCHER_UNSET,
                                           new HashMap(),
                                           -1);
    }

    /**
     * Same as presetTestcasesAndTests, but a non-empty agent list routes the writes to the
     * per-agent inserter calls. An empty or null list falls back to all instances.
     */
    public static void presetTestcasesAndTestsForAgents(int campaignSessionId,
                                                        Vector sessionCategoryIds,
                                                        Vector sessionAssetIds,
                                                        Vector agentList) {
        presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(campaignSessionId,
                                           sessionCategoryIds,
                                           sessionAssetIds,
                                           agentList,
                                           RunTestPanel.LAUNCHER_UNSET,
                                           new HashMap(),
                                           -1);
    }

    /**
     * Adds a launcher forcing value. LAUNCHER_MANUAL makes every non-forced testcase be judged by
     * its ready-for-manual-run flag. Other values leave that choice to the category's launcher
     * jar.
     */
    public static void presetTestcasesAndTestsWithForcing(int campaignSessionId,
                                                          Vector sessionCategoryIds,
                                                          Vector sessionAssetIds,
                                                          Vector agentList,
                                                          short forceStatus) {
        presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(campaignSessionId,
                                           sessionCategoryIds,
                                           sessionAssetIds,
                                           agentList,
                                           forceStatus,
                                           new HashMap(),
                                           -1);
    }

    /**
     * Presets a session before execution in five passes. It optionally loads every testcase's
     * steps, classifies each testcase from its ready flags or a forced status, and overrides whole
     * tests whose asset rule fails. It then writes the testcase results list by list and writes a
     * result for each test. Tests touched by a not-ready flag, a forced status or an asset
     * mismatch get a computed result; every other test with testcases is written as NOT_EXECUTED.
     * sessionInstanceId goes to the forced writes and, when positive, narrows the not-executed
     * writes to one instance. Otherwise a non-empty agentList targets those agents and an empty
     * one targets all instances.
     */
    public static void presetTestcasesAndTestsResultFromReadyForFlagsAndAssets(int campaignSessionId,
                                                          Vector sessionCategoryIds,
                                                          Vector sessionAssetIds,
                                                          Vector agentList,
                                                          short forceStatus,
                                                          HashMap forcedTestcaseStatusHashMap,
                                                          int sessionInstanceId) {

        System.out.println("- - - presetTestcasesAndTestsResultFromReadyForFlagsAndAssets");
        System.out.println("- - - - campaignSessionId              = " + campaignSessionId);
        System.out.println("- - - - categoryVector                 = " + sessionCategoryIds);
        System.out.println("- - - - sessionAssetVector             = " + sessionAssetIds);
        System.out.println("- - - - agentIds                       = " + agentList);
        System.out.println("- - - - forcingType                    = " + forceStatus);

        // readyForManualTestcases and readyForAutomatedTestcases collect testcases whose ready
        // flag is NOT set, which are preset to 4. notExecutedtestcases collects runnable ones,
        // preset to 0. The four forced lists hold user-kept statuses 1 to 4, and assetTestcases
        // receives testcases moved out by a failed asset rule.
        Vector readyForManualTestcases = new Vector();
        Vector readyForAutomatedTestcases = new Vector();
        Vector assetTestcases = new Vector();
        Vector forcedSuccessTestcases = new Vector();
        Vector forcedErrorTestcases = new Vector();
        Vector forcedSkippedTestcases = new Vector();
        Vector forcedFailureTestcases = new Vector();
        Vector notExecutedtestcases = new Vector();
        HashMap forcedTestcaseOriginalCommentsHashMap = new HashMap();

        // testIds gathers the tests whose result must be computed from testcase statuses.
        // testcaseStatusHashMap maps each test id to its testcases' statuses in XML order, and
        // testcaseIdsHashMap maps it to its distinct testcase ids.
        HashSet testIds = new HashSet();
        HashMap testcaseIdsHashMap = new HashMap();
        HashMap testcaseStatusHashMap = new HashMap();

        //get the steps of all the testcases of the session
        LinkedHashMap testcaseInitialHashMap = new LinkedHashMap();
        // Steps are loaded only when the configuration asks for every step to start as not
        // executed. The resulting map from testcase id to step XML feeds the per-step presets
        // further down. The filter is an SQL fragment selecting the testcases of every test in the
        // session's campaign. campaignSessionId is an int, so only digits enter it.
        if (AppContext.applicationConfigBackup.isEverySingleStepInitializedToNotExecuted()) {

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "searching for all testcase's steps...");

            String filterExpression = "table_case.case_id IN (SELECT case_id FROM table_sess, table_test_camp, table_case" +
                                      " WHERE campaign_session_id=" + campaignSessionId +
                                      " AND table_sess.campaign_id=table_test_camp.campaign_id" +
                                      " AND table_test_camp.test_id=table_case.test_id) ";

            ServiceLocator.getReader().loadTestcaseSteps(filterExpression, testcaseInitialHashMap);
            System.err.println("- - - - getTestcase_Hashtable: " + testcaseInitialHashMap);
        }

        //Then, get all the testcase and test ready flags
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "getting all testcases and tests with their readyFor flags...");
        // The session XML holds one testcase element per testcase, with id, testId, categoryId and
        // the two ready flags. A missing attribute makes getNamedItem return null and the next
        // call fail with an exception; a non-numeric id fails in parseInt.
        String xmlString = ServiceLocator.getReader().getSessionTestcasesXml("" + campaignSessionId, false);

        NodeList testcaseNodes = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(xmlString), "//testcase");
        for (int i=0; i<testcaseNodes.getLength(); i++) {

            NamedNodeMap attributes = testcaseNodes.item(i).getAttributes();
            int testcaseId   = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
            int testId       = Integer.parseInt(attributes.getNamedItem("testId").getNodeValue());
            int categoryId   = Integer.parseInt(attributes.getNamedItem("categoryId").getNodeValue());

            // A flag counts as set only when its attribute is exactly "1". devCompleted drives
            // automated readiness and authCompleted drives manual readiness.
            boolean readyForAutomatedRun = attributes.getNamedItem("devCompleted").getNodeValue().equals("1");
            boolean readyForManualRun = attributes.getNamedItem("authCompleted").getNodeValue().equals("1");

            System.out.println(" - - -> testcase" + ":" + testcaseId +
                               "  testId=" + testId +
                               "  categoryId=" + categoryId +
                               "  readyForAutomatedRun:" + readyForAutomatedRun +
                               "  readyForManualRun:" + readyForManualRun
                               );

            // The per-test status list is created on the first testcase of each test. The id list
            // is deduplicated, but the status list receives one entry per XML element.
            if (testcaseStatusHashMap.get(testId) == null) {
                testcaseStatusHashMap.put(testId, new Vector());
            }

            if (testcaseIdsHashMap.get(testId) == null) {
                testcaseIdsHashMap.put(testId, new Vector());
            }
            if (!((Vector)testcaseIdsHashMap.get(testId)).contains(testcaseId)) {
                ((Vector)testcaseIdsHashMap.get(testId)).add(testcaseId);
            }

            // A testcase in the forced map keeps the user's status and original comment and
            // bypasses the ready flags entirely. Its test joins testIds unconditionally, so the
            // test result is recomputed even when the forced status is 0.
            if (forcedTestcaseStatusHashMap.containsKey(testcaseId)) {

                CNameAndIdDescriptor na = (CNameAndIdDescriptor)forcedTestcaseStatusHashMap.get(testcaseId);
                short testcaseStatus = (short)na.id;
                String originalComment = na.name;

                // Statuses 1 to 4 select the matching forced list. Any other value still enters
                // the test's status list and the comment map, but no list, so no testcase result
                // is written for it.
                switch (testcaseStatus) {

                    case 1:
                        forcedSuccessTestcases.add(testcaseId);
                        break;

                    case 2:
                        forcedErrorTestcases.add(testcaseId);
                        break;

                    case 3:
                        forcedSkippedTestcases.add(testcaseId);
                        break;

                    case 4:
                        forcedFailureTestcases.add(testcaseId);
                        break;
                }

                forcedTestcaseOriginalCommentsHashMap.put(testcaseId, originalComment);
                ((Vector)testcaseStatusHashMap.get(testId)).add(testcaseStatus);
                testIds.add(testId);


            } else {

                //automated run unless the launcher is a manual one
                if (!isManualLauncherJar(categoryId, sessionCategoryIds) &&
                     forceStatus != RunTestPanel.LAUNCHER_MANUAL)
                {

                    // A testcase not ready for its run mode is recorded as 4 and puts its test in
                    // testIds. A ready one is recorded as 0 and leaves testIds unchanged. So a
                    // test whose testcases are all ready stays out of the computed results and is
                    // set to NOT_EXECUTED at the end. Example: a testcase in an automated-jar
                    // category with devCompleted 0 gets status 4.
                    if (!readyForAutomatedRun) {
                        readyForAutomatedTestcases.add(testcaseId);
                        ((Vector)testcaseStatusHashMap.get(testId)).add((short) 4);
                        testIds.add(testId);
                    } else {
                        notExecutedtestcases.add(testcaseId);
                        ((Vector)testcaseStatusHashMap.get(testId)).add((short) 0);
                    }

                } else {
                    // In manual mode the same split uses authCompleted instead. Because of the
                    // LAUNCHER_MANUAL test above, forcing manual mode sends even automated-jar
                    // categories here.
                    if (!readyForManualRun) {
                        readyForManualTestcases.add(testcaseId);
                        ((Vector)testcaseStatusHashMap.get(testId)).add((short) 4);
                        testIds.add(testId);
                    } else {
                        notExecutedtestcases.add(testcaseId);
                        ((Vector)testcaseStatusHashMap.get(testId)).add((short) 0);
                    }
                }
            }
        } //end for testcases-----------



        //Then, get all the tests assets
        //If asset does not match, skip the test
        HashMap assetRuleHashMap = new HashMap();
        HashMap testAssetsHashMap = new HashMap();
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "getting all tests with asset rule and assets...");
        // The asset XML has one test element per test-and-asset pair, so a test with three assets
        // appears three times. The first assetRule seen for a test is kept and all of its asset
        // ids are collected. A test with no element here gets no rule and is not checked.
        xmlString = ServiceLocator.getReader().getSessionTestAssetsXml("" + campaignSessionId, false);

        NodeList testNodes = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(xmlString), "//test");
        for (int i=0; i<testNodes.getLength(); i++) {

            NamedNodeMap attributes = testNodes.item(i).getAttributes();
            int testId = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
            short assetRule = Short.parseShort(attributes.getNamedItem("assetRule").getNodeValue());
            int assetId = Integer.parseInt(attributes.getNamedItem("assetId").getNodeValue());

            if (assetRuleHashMap.get(testId) == null) {
                assetRuleHashMap.put(testId, assetRule);
            }

            if (testAssetsHashMap.get(testId) == null) {
                testAssetsHashMap.put(testId, new Vector());
            }

            ((Vector)testAssetsHashMap.get(testId)).add(assetId);
        }

        // A null sessionAssetIds is treated as an empty list, which satisfies rules 3 and 4 but
        // fails rules 1 and 2 for a test with assets. New ArrayList copies are passed, so
        // matchesAssetRule works on lists separate from the maps.
        for (Integer i : (Set<Integer>) assetRuleHashMap.keySet() ) {
            boolean matchResult = matchesAssetRule(testAssetsHashMap!=null?new ArrayList((Collection)testAssetsHashMap.get(i)):new ArrayList(),
                                                   sessionAssetIds!=null?new ArrayList(sessionAssetIds):new ArrayList(),
                                                   (Short)assetRuleHashMap.get(i));
            // A failed rule overrides everything decided for the test's testcases. Its status list
            // is rebuilt with one 4 per testcase, and each testcase, forced ones included, leaves
            // whichever list held it and moves to assetTestcases. Example: test 10 with testcase
            // 100 not executed and 101 forced to success ends with statuses [4, 4] and both ids in
            // assetTestcases.
            if (!matchResult) {
                testcaseStatusHashMap.put(i, new Vector());
                // This holds the test's testcase ids from the first XML pass. A test that appears
                // in the asset XML but had no testcases there gives an empty list here.
                Vector testcaseIds = testcaseIdsHashMap.get(i) != null ? (Vector)testcaseIdsHashMap.get(i) : new Vector();
                for (int l=0; l<testcaseIds.size(); l++) {
                    int testcaseId = (Integer)testcaseIds.get(l);
                    ((Vector)testcaseStatusHashMap.get(i)).add((short) 4);

                    // The else-if chain removes the id only from the first list that contains it.
                    // removeElement deletes one occurrence, matched by equals on the boxed
                    // Integer.
                    if (readyForManualTestcases.contains(testcaseId)) {
                        readyForManualTestcases.removeElement(testcaseId);
                    } else if (readyForAutomatedTestcases.contains(testcaseId)) {
                        readyForAutomatedTestcases.removeElement(testcaseId);
                    } else  if (forcedSuccessTestcases.contains(testcaseId)) {
                        forcedSuccessTestcases.removeElement(testcaseId);
                    } else  if (forcedErrorTestcases.contains(testcaseId)) {
                        forcedErrorTestcases.removeElement(testcaseId);
                    } else  if (forcedSkippedTestcases.contains(testcaseId)) {
                        forcedSkippedTestcases.removeElement(testcaseId);
                    } else  if (forcedFailureTestcases.contains(testcaseId)) {
                        forcedFailureTestcases.removeElement(testcaseId);
                    } else  if (notExecutedtestcases.contains(testcaseId)) {
                        notExecutedtestcases.removeElement(testcaseId);
                    }

                    assetTestcases.add(testcaseId);
                }
                testIds.add(i);
            }
        }

        System.err.println("- - - - - - notReadyForManualRunNotExecutabletestcases     : " + readyForManualTestcases);
        System.err.println("- - - - - - notReadyForAutomatedRunNotExecutabletestcases  : " + readyForAutomatedTestcases);
        System.err.println("- - - - - - missingAssetsNotExecutabletestcases            : " + assetTestcases);
        System.err.println("- - - - - - forcedSuccessTestcases                         : " + forcedSuccessTestcases);
        System.err.println("- - - - - - forcedFailureTestcases                         : " + forcedErrorTestcases);
        System.err.println("- - - - - - forcedIndefiniteTestcases                      : " + forcedSkippedTestcases);
        System.err.println("- - - - - - forcedNotExecutableTestcases                   : " + forcedFailureTestcases);
        System.err.println("- - - - - - notExecutedtestcases                           : " + notExecutedtestcases);
        System.err.println("- - - - - - forcedTestcasesOriginalComments                : " + forcedTestcaseOriginalCommentsHashMap);

        //for each TEST CASE THAT HAS ITS "READY FOR MANUAL RUN" FLAG SET TO FALSE, OR "missing asset",
        //set the default test case execution status
        long timestamp = CCalendarUtils.getTimezonedInstance().getTimeInMillis();

        // Each write block runs only for a non-empty list and uses the per-agent inserter when
        // agents were given. The message is one-step XML whose text is escaped for an attribute
        // and keeps its bracket markup.
        if (readyForManualTestcases.size() > 0) {
            if (agentList!=null && agentList.size()>0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + readyForManualTestcases + " with status NOT_EXECUTABLE on all instances on agents " + agentList + " because not ready for manual run...");
                ServiceLocator.getInserter().insertTestcaseResultsOnAgents(campaignSessionId,
                                                               readyForManualTestcases,
                                                               agentList,
                                                               (short) 4,
                                                               "<message><step timeStamp=\"" + CCalendarUtils.getCurrentTime() + "\" status=\"" + 4 + "\" message=\"" + CTextUtils.escapeAttributeString("Not executable because it is flagged as [u]NOT[/u] \"[b]ready for manual run[/b]\"\nYou can change it from the testcase's details.") + "\"/></message>",
                                                               timestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + readyForManualTestcases + " with status NOT_EXECUTABLE on all instances because not ready for manual run...");
                ServiceLocator.getInserter().insertTestcaseResults(campaignSessionId,
                                                               readyForManualTestcases,
                                                               (short) 4,
                                                               "<message><step timeStamp=\"" + CCalendarUtils.getCurrentTime() + "\" status=\"" + 4 + "\" message=\"" + CTextUtils.escapeAttributeString("Not executable because it is flagged as [u]NOT[/u] \"[b]ready for manual run[/b]\"\nYou can change it from the testcase's details.") + "\"/></message>",
                                                               timestamp);
            }
        }

        if (readyForAutomatedTestcases.size() > 0) {
            if (agentList!=null && agentList.size()>0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + readyForAutomatedTestcases + " with status NOT_EXECUTABLE on all instances on agents " + agentList + " because not ready for automated run...");
                ServiceLocator.getInserter().insertTestcaseResultsOnAgents(campaignSessionId,
                                                               readyForAutomatedTestcases,
                                                               agentList,
                                                               (short) 4,
                                                               "<message><step timeStamp=\"" + CCalendarUtils.getCurrentTime() + "\" status=\"" + 4 + "\" message=\"" + CTextUtils.escapeAttributeString("Not executable because it is flagged as [u]NOT[/u] \"[b]ready for automated run[/b]\"\nYou can change it from the testcase's details.") + "\"/></message>",
                                                               timestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + readyForAutomatedTestcases + " with status NOT_EXECUTABLE on all instances because not ready for automated run...");
                ServiceLocator.getInserter().insertTestcaseResults(campaignSessionId,
                                                               readyForAutomatedTestcases,
                                                               (short) 4,
                                                               "<message><step timeStamp=\"" + CCalendarUtils.getCurrentTime() + "\" status=\"" + 4 + "\" message=\"" + CTextUtils.escapeAttributeString("Not executable because it is flagged as [u]NOT[/u] \"[b]ready for automated run[/b]\"\nYou can change it from the testcase's details.") + "\"/></message>",
                                                               timestamp);
            }
        }

        // Testcases of tests that failed their asset rule are written as status 4 with a
        // missing-assets message, whatever list they came from.
        if (assetTestcases.size() > 0) {
            if (agentList!=null && agentList.size()>0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + assetTestcases + " with status NOT_EXECUTABLE on all instances on agents " + agentList + " because of missing assets...");
                ServiceLocator.getInserter().insertTestcaseResultsOnAgents(campaignSessionId,
                                                               assetTestcases,
                                                               agentList,
                                                               (short) 4,
                                                               "<message><step timeStamp=\"" + CCalendarUtils.getCurrentTime() + "\" status=\"" + 4 + "\" message=\"" + CTextUtils.escapeAttributeString("Not executable because the test or the session is [b]missing some required assets[/b]).") + "\"/></message>",
                                                               timestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + assetTestcases + " with status NOT_EXECUTABLE on all instances because of missing assets...");
                ServiceLocator.getInserter().insertTestcaseResults(campaignSessionId,
                                                               assetTestcases,
                                                               (short) 4,
                                                               "<message><step timeStamp=\"" + CCalendarUtils.getCurrentTime() + "\" status=\"" + 4 + "\" message=\"" + CTextUtils.escapeAttributeString("Not executable because the test or the session is [b]missing some required assets[/b]).") + "\"/></message>",
                                                               timestamp);
            }
        }

        // Forced testcases are written with their original comments, looked up by testcase id, and
        // with sessionInstanceId exactly as given, so the -1 from the wrapper methods is passed
        // through. These writes have no agent variant.
        if (forcedSuccessTestcases.size() > 0) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + forcedSuccessTestcases + " with status SUCCESS because the user requested to keep those...");
            ServiceLocator.getInserter().insertTestcaseResultsWithComments(campaignSessionId,
                                                           forcedSuccessTestcases,
                                                           forcedTestcaseOriginalCommentsHashMap,
                                                           sessionInstanceId,
                                                           (short) 1,
                                                           timestamp);
        }

        if (forcedErrorTestcases.size() > 0) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + forcedErrorTestcases + " with status FAILURE because the user requested to keep those...");
            ServiceLocator.getInserter().insertTestcaseResultsWithComments(campaignSessionId,
                                                           forcedErrorTestcases,
                                                           forcedTestcaseOriginalCommentsHashMap,
                                                           sessionInstanceId,
                                                           (short) 2,
                                                           timestamp);
        }

        if (forcedSkippedTestcases.size() > 0) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + forcedSkippedTestcases + " with status INDEFINITE because the user requested to keep those...");
            ServiceLocator.getInserter().insertTestcaseResultsWithComments(campaignSessionId,
                                                           forcedSkippedTestcases,
                                                           forcedTestcaseOriginalCommentsHashMap,
                                                           sessionInstanceId,
                                                           (short) 3,
                                                           timestamp);
        }

        if (forcedFailureTestcases.size() > 0) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + forcedFailureTestcases + " with status NOT_EXECUTABLE because the user requested to keep those...");
            ServiceLocator.getInserter().insertTestcaseResultsWithComments(campaignSessionId,
                                                           forcedFailureTestcases,
                                                           forcedTestcaseOriginalCommentsHashMap,
                                                           sessionInstanceId,
                                                           (short) 4,
                                                           timestamp);
        }

        // Per-step presets need the flag, at least one not-executed testcase and at least one
        // loaded step entry. Otherwise the else branch writes all not-executed testcases with an
        // empty message in a single call, and that call is made even when the list is empty.
        if (notExecutedtestcases.size() > 0 && AppContext.applicationConfigBackup.isEverySingleStepInitializedToNotExecuted() && testcaseInitialHashMap.size()>0) {

            System.out.println("- - - - EverySingleStepInitializedToNotExecuted");

            //for each testcase
            for (int j=0; j<notExecutedtestcases.size(); j++) {

                int testcaseId = (Integer)notExecutedtestcases.get(j);
                Vector step1 = new Vector();

                Vector descriptions = new Vector();
                Vector checks = new Vector();

                // Inside this branch a testcase with no loaded steps gets no write at all.
                // sessionInstanceId is not consulted here; only the agent list decides the target.
                if (testcaseInitialHashMap.get(testcaseId) != null) {
                    System.err.println("             steps          = " + (String)testcaseInitialHashMap.get(testcaseId));
                    parseStepsFromXml((String)testcaseInitialHashMap.get(testcaseId), descriptions, checks);
                    System.err.println("             descriptions   = " + descriptions);
                    System.err.println("             checks         = " + checks);

                    // descriptions and checks are filled in pairs by parseStepsFromXml, so index k
                    // addresses the same step in both. A testcase whose step XML holds no step
                    // still gets one empty step, so step1 has at least one entry.
                    if (descriptions.size()>0) {
                        for (int k=0; k<descriptions.size(); k++) {
                            step1.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0,
                                                         (String)descriptions.get(k),
                                                         (String)checks.get(k),
                                                         ""));
                        }
                    } else {
                        step1.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, ""));
                    }

                    System.err.println("- - - -  executionSteps = " + step1);


                    //create the XML string
                    StringBuffer xmlExecutionSteps = new StringBuffer();
                    // Each testcase is written in its own call because its step message differs
                    // from every other testcase's.
                    xmlExecutionSteps.append(ExecutionStepXml.getMessageStartTag());
                    for (int k=0; k<step1.size(); k++) {
                        xmlExecutionSteps.append(ExecutionStepXml.stepToXml((CExecutionStep)step1.elementAt(k)));
                    }
                    xmlExecutionSteps.append(ExecutionStepXml.getMessageEndTag());

                    Vector testcaseIds = new Vector();
                    testcaseIds.add(testcaseId);

                    if (agentList!=null && agentList.size()>0) {
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + notExecutedtestcases + " with default status NOT_EXECUTED on all instances on agents " + agentList + "...");
                        ServiceLocator.getInserter().insertTestcaseResultsOnAgents(campaignSessionId,
                                                                       testcaseIds,
                                                                       agentList,
                                                                       (short) 0,
                                                                       xmlExecutionSteps.toString(),
                                                                       timestamp);
                    } else {
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + notExecutedtestcases + " with default status NOT_EXECUTED on all instances...");
                        ServiceLocator.getInserter().insertTestcaseResults(campaignSessionId,
                                                                       testcaseIds,
                                                                       (short) 0,
                                                                       xmlExecutionSteps.toString(),
                                                                       timestamp);
                    }
                }
            }

        } else {
            // Outside the per-step path, a positive sessionInstanceId takes precedence over the
            // agent list and limits the write to that one instance.
            if (sessionInstanceId>0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + notExecutedtestcases + " with default status NOT_EXECUTED on instance " + sessionInstanceId + "...");
                ServiceLocator.getInserter().insertTestcaseResultsOnInstance(campaignSessionId,
                                                               notExecutedtestcases,
                                                               (short) 0,
                                                               "<message></message>",
                                                               timestamp,
                                                               sessionInstanceId);
            } else if (agentList!=null && agentList.size()>0){
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + notExecutedtestcases + " with default status NOT_EXECUTED on all instances on agents " + agentList + "...");
                ServiceLocator.getInserter().insertTestcaseResultsOnAgents(campaignSessionId,
                                                               notExecutedtestcases,
                                                               agentList,
                                                               (short) 0,
                                                               "<message></message>",
                                                               timestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + notExecutedtestcases + " with default status NOT_EXECUTED on all instances...");
                ServiceLocator.getInserter().insertTestcaseResults(campaignSessionId,
                                                               notExecutedtestcases,
                                                               (short) 0,
                                                               "<message></message>",
                                                               timestamp);
            }
        }



        //Once this is done,
        //check the consolidated status of each test
        Vector passedTests = new Vector();
        Vector errorTests = new Vector();
        Vector failedTests = new Vector();
        Vector notExecutableTests = new Vector();
        Vector toBeExecutedTests = new Vector();

        // Only tests in testIds are rolled up. testcasesResultsToTestResult combines each test's
        // recorded statuses, with the configuration deciding how status 4 among them counts.
        // Results 1, 2, 6 and 4 are written below as SUCCESS, FAILURE, UNKNOWN and NOT_EXECUTABLE.
        // HashSet order is unspecified, so the order inside each list is too.
        for (int testId : (HashSet<Integer>) testIds) {
            short testResult = CLauncherUtils.testcasesResultsToTestResult(((Vector)testcaseStatusHashMap.get(testId)).iterator(), AppContext.applicationConfigBackup.notExecutableSignificantResultInTestcases);
            if (testResult == 1) {
                passedTests.add(testId);
            } else if (testResult == 2) {
                failedTests.add(testId);
            } else if (testResult == 6) {
                errorTests.add(testId);
            } else if (testResult == 4) {
                notExecutableTests.add(testId);
            } else {
                // Any other combined result is only reported here. If the test has testcases it
                // then lands in the NOT_EXECUTED list built below.
                System.err.println("unexpected status: " + CUtils.resultToString(testResult) + " coming from testcase results: " + testcaseStatusHashMap.get(testId));
            }
        }


        // Each test-level write overwrites what the instances hold for those tests, per agent when
        // agents were given, otherwise for all instances.
        if (passedTests.size() > 0) {
            if (agentList!=null && agentList.size()>0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "overwriting tests " + passedTests + " with status SUCCESS on all instances of agents " + agentList + "...");
                ServiceLocator.getInserter().insertTestResultsOnAgents(campaignSessionId,
                                                               passedTests,
                                                               agentList,
                                                               (short) 1,
                                                               timestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "overwriting tests " + passedTests + " with status SUCCESS on all instances...");
                ServiceLocator.getInserter().insertTestResults(campaignSessionId,
                                                               passedTests,
                                                               (short) 1,
                                                               timestamp);
            }
        }

        if (failedTests.size() > 0) {
            if (agentList!=null && agentList.size()>0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "overwriting tests " + failedTests + " with status FAILURE on all instances of agents " + agentList + "...");
                ServiceLocator.getInserter().insertTestResultsOnAgents(campaignSessionId,
                                                               failedTests,
                                                               agentList,
                                                               (short) 2,
                                                               timestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "overwriting tests " + failedTests + " with status FAILURE on all instances...");
                ServiceLocator.getInserter().insertTestResults(campaignSessionId,
                                                               failedTests,
                                                               (short) 2,
                                                               timestamp);
            }
        }

        if (errorTests.size() > 0) {
            if (agentList!=null && agentList.size()>0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "overwriting tests " + errorTests + " with status UNKNOWN on all instances of agents " + agentList + "...");
                ServiceLocator.getInserter().insertTestResultsOnAgents(campaignSessionId,
                                                               errorTests,
                                                               agentList,
                                                               (short) 6,
                                                               timestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "overwriting tests " + errorTests + " with status UNKNOWN on all instances...");
                ServiceLocator.getInserter().insertTestResults(campaignSessionId,
                                                               errorTests,
                                                               (short) 6,
                                                               timestamp);
            }
        }

        if (notExecutableTests.size() > 0) {
            if (agentList!=null && agentList.size()>0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "overwriting tests " + notExecutableTests + " with status NOT_EXECUTABLE on all instances of agents " + agentList + "...");
                ServiceLocator.getInserter().insertTestResultsOnAgents(campaignSessionId,
                                                               notExecutableTests,
                                                               agentList,
                                                               (short) 4,
                                                               timestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "overwriting tests " + notExecutableTests + " with status NOT_EXECUTABLE on all instances...");
                ServiceLocator.getInserter().insertTestResults(campaignSessionId,
                                                               notExecutableTests,
                                                               (short) 4,
                                                               timestamp);
            }
        }


        //all the other tests are set to NOT_EXECUTED
        for (int testId : (Set<Integer>) testcaseIdsHashMap.keySet()) {
            // Every test with testcases in the session XML that was not placed in one of the four
            // result lists gets NOT_EXECUTED. That covers tests whose testcases are all ready and
            // tests whose combined result fell outside 1, 2, 4 and 6.
            if (!passedTests.contains(testId) && !failedTests.contains(testId) && !errorTests.contains(testId) && !notExecutableTests.contains(testId)) {
                toBeExecutedTests.add(testId);
            }
        }

        if (toBeExecutedTests.size() > 0) {
            // As with testcases, a positive sessionInstanceId narrows this write to one instance
            // before the agent list is considered.
            if (sessionInstanceId>0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "overwritting tests " + toBeExecutedTests + " with status NOT_EXECUTED on instance " + sessionInstanceId + "...");
                ServiceLocator.getInserter().insertTestResultsOnInstance(campaignSessionId,
                                                               toBeExecutedTests,
                                                               (short) 0,
                                                               timestamp,
                                                               sessionInstanceId);
            } else if (agentList!=null && agentList.size()>0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "overwritting tests " + toBeExecutedTests + " with status NOT_EXECUTED on all instances of agents " + agentList + "...");
                ServiceLocator.getInserter().insertTestResultsOnAgents(campaignSessionId,
                                                               toBeExecutedTests,
                                                               agentList,
                                                               (short) 0,
                                                               timestamp);
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "overwritting tests " + toBeExecutedTests + " with status NOT_EXECUTED on all instances...");
                ServiceLocator.getInserter().insertTestResults(campaignSessionId,
                                                               toBeExecutedTests,
                                                               (short) 0,
                                                               timestamp);
            }
        }


    }




    /**
     * Resets the given tests and all their testcases to NOT_EXECUTED (0) on all instances of the
     * session. When the configuration asks for every step to start as not executed and steps were
     * found, each testcase is written with one not-executed step per defined step. Otherwise all
     * testcases are written in a single call with an empty message.
     */
    public static void presetAllTestsNotExecuted(int sessionId, Vector tests) {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting all tests " + tests + " on session " + sessionId + " as NOT_EXECUTED...");

        long timestamp = CCalendarUtils.getTimezonedInstance().getTimeInMillis();

        Vector allTestcaseIds = new Vector();

        // Each test's testcase XML is fetched separately. Every object node found is passed to
        // collectIntIds, and the ids are appended test by test in the order of tests.
        for (int i=0; i<tests.size(); i++) {
            allTestcaseIds.addAll(ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcasesOfTestXml("" + tests.get(i))), "//object")));
        }

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "- tests: " + tests);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "- testcases: " + allTestcaseIds);


        //get the steps of all the testcases
        LinkedHashMap testcaseInitialHashMap = new LinkedHashMap();
        if (AppContext.applicationConfigBackup.isEverySingleStepInitializedToNotExecuted()) {

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "searching for all testcase's steps...");

            // The filter lists the testcase ids joined by commas; for example, ids 4, 9 and 15
            // give table_case.case_id IN (4,9,15).
            String filterExpression = "table_case.case_id IN " + "(" + CConversionUtils.vectorToDelimitedString(allTestcaseIds, ",") + ")";

            ServiceLocator.getReader().loadTestcaseSteps(filterExpression, testcaseInitialHashMap);
        }


        if (allTestcaseIds.size() > 0 && AppContext.applicationConfigBackup.isEverySingleStepInitializedToNotExecuted() && testcaseInitialHashMap.size()>0) {
            for (int i=0; i<allTestcaseIds.size(); i++) {

                int testcaseId = (Integer)allTestcaseIds.get(i);

                //set each test execution step to the "Not Executed" state
                Vector step1 = new Vector();
                Vector descriptions = new Vector();
                Vector checks = new Vector();
                parseStepsFromXml((String)testcaseInitialHashMap.get(testcaseId), descriptions, checks);
                // A testcase whose XML holds no step object still gets one empty not-executed
                // step, so its message is never empty.
                if (descriptions.size()>0) {
                    for (int j=0; j<descriptions.size(); j++) {
                        step1.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0,
                                                     (String)descriptions.get(j),
                                                     (String)checks.get(j),
                                                     ""));
                    }
                } else {
                    step1.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 0, ""));
                }


                //create the XML string
                StringBuffer xmlExecutionSteps = new StringBuffer();
                xmlExecutionSteps.append(ExecutionStepXml.getMessageStartTag());
                for (int j=0; j<step1.size(); j++) {
                    xmlExecutionSteps.append(ExecutionStepXml.stepToXml((CExecutionStep)step1.elementAt(j)));
                }
                xmlExecutionSteps.append(ExecutionStepXml.getMessageEndTag());

                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + testcaseId + " with default status NOT_EXECUTED on all instances...");
                Vector testcaseVector = new Vector();
                testcaseVector.add(testcaseId);
                // One insert per testcase, since each carries its own step message.
                ServiceLocator.getInserter().insertTestcaseResults(sessionId,
                                                               testcaseVector,
                                                               (short) 0,
                                                               xmlExecutionSteps.toString(),
                                                               timestamp);
            }


        //otherwise, just set the testcase executions to the default "Not Executed" state
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "presetting testcases " + allTestcaseIds + " with default status NOT_EXECUTED on all instances...");
            ServiceLocator.getInserter().insertTestcaseResults(sessionId,
                                                           allTestcaseIds,
                                                           (short) 0,
                                                           "<message></message>",
                                                           timestamp);
        }

        //set all tests to the not executed state
        if (tests.size() > 0) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "set tests " + tests + " with status NOT_EXECUTED on all instances...");
            // The test-level write comes after the testcase writes and runs only when at least one
            // test was given.
            ServiceLocator.getInserter().insertTestResults(sessionId,
                                                           tests,
                                                           (short) 0,
                                                           timestamp);
        }
    }


    //Store the test result and record it in the map
    public static void storeTestResultAndMap(int campaignSessionId, int instanceId, short testResult, int testId, long timestamp, HashMap testResultsHashMap) {
        // Stores through the inserter, then records the result in the caller's map. The map entry
        // is written whatever the store returned, because the negative return is only traced
        // inside storeTestResultInSql. finalizeSession treats any test present in the map as
        // already finished.
        storeTestResultInSql(campaignSessionId, instanceId, testResult, testId, timestamp);
        testResultsHashMap.put(testId, testResult);
    }


    //Store the consolidated test result and record it in the map
    public static void storeConsolidatedTestResultAndMap(int campaignSessionId, int instanceId, short testResult, int testId, long timestamp, HashMap testResultsHashMap) {
        // This stores through REST instead of the inserter, with the same map update.
        storeTestResultInSqlLegacy(campaignSessionId, instanceId, testResult, testId, timestamp);
        // Adding the id to the map marks this test as done for finalizeSession.
        testResultsHashMap.put(testId, testResult);
    }


    //Store the final test result
    public static void storeTestResult(int campaignSessionId, int instanceId, short testResult, int testId, long timestamp) {
        // Same store as storeTestResultAndMap but without touching any map. Tests stored only this
        // way remain candidates for finalizeSession.
        storeTestResultInSql(campaignSessionId, instanceId, testResult, testId, timestamp);
    }


    //Store the test result, return a negative value if an error occurs
    public static int storeTestResultInSql(int campaignSessionId, int instanceId, short testResult, int testId, long timestamp) {
        // The inserter returns a negative value on failure. It is traced at level 1 and handed
        // back, and none of the callers in this class inspect it.
        int result = ServiceLocator.getInserter().saveTestResult(campaignSessionId,
                                                      testId,
                                                      instanceId,
                                                      testResult,
                                                      timestamp);

        if (result < 0) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "couldn't store the test result in SQL !!!");
        }

        return result;
    }

    //Store the test result through the REST API, return a negative value if an error occurs
    public static int storeTestResultInSqlLegacy(int campaignSessionId, int instanceId, short testResult, int testId, long timestamp) {

        // Same contract as storeTestResultInSql but through the REST API, with every argument sent
        // as a string.
        int result = XStudioRestApi.insertSessionTestResult("" + campaignSessionId, "" + testId, "" + instanceId, "" + testResult, "" + timestamp);

        if (result < 0) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "couldn't store the test result in SQL !!!");
        }

        return result;
    }



    //Store the testcase result, upload the attachments if requested and consolidate the test result
    public static void recordTestcaseResult(int sessionId, int instanceId, CLauncher launcher, CReturnStatus returnStatus, long timestamp, int testId, int testcaseId, boolean uploadAttachments, HashMap testResultsHashMap, ExecutionOptions executionOptions) {

        //[4a]. record the testcase result
        insertTestcaseResultWithRetry(sessionId, instanceId, returnStatus, testcaseId, timestamp);

        //[4a'] tell the trigger (if any) that the testcase was executed
        if (AppSettings.trigger != null) {
            // Order matters: the testcase result is inserted first, with retries, so that the
            // trigger, the attachment lookup and the consolidation all see the stored execution. A
            // trigger answer other than 1 is only traced and stops neither the upload nor the
            // consolidation.
            if (AppSettings.trigger.onTestcaseExecuted(testcaseId, returnStatus.getResult()).getResult() != 1) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "trigger.onTestcaseExecuted() returned a failure!");
            }
        }

        //[4b] upload the testcase message attachments
        if (uploadAttachments) {
            // Attachments come from the launcher and are uploaded against the execution id that
            // the REST API returns for this session, testcase and instance.
            uploadTestcaseAttachments(launcher, sessionId, testcaseId, instanceId);
        }

        //[4c] consolidate the result
            consolidateTestResult(sessionId, instanceId, timestamp, testId, testResultsHashMap, executionOptions);
    }





    //Store the testcase result, upload the attachments if requested and consolidate the test result
    public static void recordTestcaseResultWithAttachments(int sessionId, int instanceId, CLauncher launcher, CReturnStatus returnStatus, long timestamp, int testId, int testcaseId, boolean uploadAttachments, HashMap testResultsHashMap, ExecutionOptions executionOptions) {

        //[4a]. record the testcase result
        insertTestcaseResultJson(sessionId, instanceId, returnStatus, testcaseId, timestamp);

        //[4a'] tell the trigger (if any) that the testcase was executed
        if (AppSettings.trigger != null) {
            // Same sequence as recordTestcaseResult, but the result is stored as JSON through the
            // REST API and the test result is consolidated and stored through the REST API too. A
            // failed insert is only traced inside insertTestcaseResultJson, and the remaining
            // steps still run.
            if (AppSettings.trigger.onTestcaseExecuted(testcaseId, returnStatus.getResult()).getResult() != 1) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "trigger.onTestcaseExecuted() returned a failure!");
            }
        }



        //[4b] upload the testcase message attachments
        System.out.println("- - - - UPLOADING ATTACHMENTS...");
        // Upload happens only when requested. skipDependentTestcases passes false, so skipped
        // testcases leave the launcher's pending files in place.
        if (uploadAttachments) {
            uploadTestcaseAttachments(launcher, sessionId, testcaseId, instanceId);
        }



        //[4c] consolidate the result
            consolidateTestResultNative(sessionId, instanceId, timestamp, testId, testResultsHashMap, executionOptions);
    }




    /**
     * Asks the reader for the test's result, computed from its testcase results in this session
     * and instance, and stores it with storeTestResultAndMap. When the integration is enabled and
     * options exist, it also sends the stop message. The reader's answer is a string parsed with
     * Short.parseShort, so a non-numeric answer throws NumberFormatException out of this method.
     */
    public static void consolidateTestResult(int sessionId, int instanceId, long timestamp, int testId, HashMap testResultsHashMap, ExecutionOptions executionOptions) {

        //consolidate
        //calculate the test result by adding all testcase results...
        String consolidatedResultAsString = ServiceLocator.getReader().getConsolidatedTestResult("" + testId, "" + sessionId, "" + instanceId);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "consolidated testcase results to calculate test result: testId=" + testId +
                                                                                                                                 " sessionId=" + sessionId +
                                                                                                                                 " instanceId=" + instanceId +
                                                                                                                                 " ==> " + consolidatedResultAsString);
        short testResult = Short.parseShort(consolidatedResultAsString);

        //if the result is invalid
        if (testResult == -1) {
            // -1 means no valid result, so nothing is stored, mapped or sent.
            return;
        }

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "updating test result with " + CUtils.resultToString(testResult) + "...");

        //Record the final consolidated test result
        storeTestResultAndMap(sessionId, instanceId, testResult, testId, timestamp, testResultsHashMap);


        // The grid condition matches finalizeSession: the message is sent when the grid is hidden,
        // or when it is shown and the plugin key is registered.
        if (AppContext.applicationConfigBackup.isKalistickIntegrationEnabled() && executionOptions!=null) {

            //Kalistick STOP Message
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "[Kalistick STOP]");
            if (AppContext.showGrid && AppContext.pluginVersions.get("ZENRANO_ALM")!=null ||
                !AppContext.showGrid) {

                if (executionOptions != null) {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "sending kalistick stop message...");
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "- kalistick uuid: " + executionOptions.uuid);
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "- result        : " + testResult);
                    stopKalistick(executionOptions.uuid, testResult);
                }
            }
        }
    }


    /**
     * REST counterpart of consolidateTestResult. The result arrives as a short, and -1 stops
     * early. Storage goes through the REST insert via storeConsolidatedTestResultAndMap, which
     * also marks the test in the map.
     */
    public static void consolidateTestResultNative(int sessionId, int instanceId, long timestamp, int testId, HashMap testResultsHashMap, ExecutionOptions executionOptions) {

        //calculate the consolidated test result
        short testResult = XStudioRestApi.getSessionTestConsolidationResult("" + sessionId, "" + instanceId, "" + testId);

        System.out.println("- - - - consolidated testResult = " + testResult);

        //if the result is invalid
        if (testResult == -1) {
            return;
        }

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "updating test result with " + CUtils.resultToString(testResult) + "...");

        //Record the final consolidated test result
        storeConsolidatedTestResultAndMap(sessionId, instanceId, testResult, testId, timestamp, testResultsHashMap);


        if (AppContext.applicationConfigBackup.isKalistickIntegrationEnabled() && executionOptions!=null) {

            //Kalistick STOP Message
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "[Kalistick STOP]");
            if (AppContext.showGrid && AppContext.pluginVersions.get("ZENRANO_ALM")!=null ||
                !AppContext.showGrid) {

                if (executionOptions != null) {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "sending kalistick stop message...");
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "- kalistick uuid: " + executionOptions.uuid);
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "- result        : " + testResult);
                    stopKalistick(executionOptions.uuid, testResult);
                }
            }
        }
    }


    //Store the testcase result and consolidate the test result
    public static void recordTestcaseAndConsolidate(int campaignSessionId, int instanceId, CReturnStatus returnStatus, long insertedAtTimeReturnedByDatabase, int testId, int testcaseId, int testcaseVersionNumber) {


        //[4a]. record the testcase result
        ServiceLocator.getInserter().saveTestcaseResult(campaignSessionId, testcaseId, instanceId, returnStatus, insertedAtTimeReturnedByDatabase, "" + testcaseVersionNumber);


        //[4d] consolidate the result
        consolidateAndStoreTestResult(campaignSessionId, instanceId, insertedAtTimeReturnedByDatabase, testId);

    }


    //Calculate the test result from its testcase results and store it
    public static void consolidateAndStoreTestResult(int campaignSessionId, int instanceId, long insertedAtTimeReturnedByDatabase, int testId) {

        //consolidate
        //calculate the test result by adding all testcase results...
        String consolidatedResultAsString = ServiceLocator.getReader().getConsolidatedTestResult("" + testId, "" + campaignSessionId, "" + instanceId);
        // Same roll-up as consolidateTestResult but with no map update and no stop message.
        // recordTestcaseAndConsolidate calls it right after saving a testcase and passes the
        // database-returned time, so the test and testcase results carry the same timestamp.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "consolidated testcase results to calculate test result: testId=" + testId +
                                                                                                                                 " sessionId=" + campaignSessionId +
                                                                                                                                 " instanceId=" + instanceId +
                                                                                                                                 " ==> " + consolidatedResultAsString);
        // parseShort throws NumberFormatException on a non-numeric reader answer, and -1 returns
        // without storing.
        short testResult = Short.parseShort(consolidatedResultAsString);

        //if the result is invalid
        if (testResult == -1) {
            return;
        }

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "updating test result with " + CUtils.resultToString(testResult) + "...");

        //Record the final consolidated test result
        storeTestResult(campaignSessionId, instanceId, testResult, testId, insertedAtTimeReturnedByDatabase);
    }




    //Insert a testcase result
    //Return -1 if an error occurs
    public static int insertTestcaseResultWithRetry(int sessionId, int instanceId, CReturnStatus returnStatus, int testcaseId, long timestamp) {

        // Tries the inserter up to 10 times and returns the first positive execution id; zero and
        // negative ids count as failures. A 300 ms pause follows every failed try, the last one
        // included, so a complete failure spends about 3 seconds sleeping, plus the ten calls,
        // before returning -1.
        int testcaseExecId = 0;

        //try a maximum of 10 times
        for (int i=0 ; i<10 ; i++) {

            System.out.println("- - - - inserting testcase result - try#" + (i+1));
            // The current user's id from AppSettings is passed as the last argument to
            // saveTestcaseResult.
            testcaseExecId = ServiceLocator.getInserter().saveTestcaseResult(sessionId,
                                                                          testcaseId,
                                                                          instanceId,
                                                                          returnStatus,
                                                                          timestamp,
                                                                          AppSettings.currentUserId);

            System.out.println("==> testcaseExecutionId=" + testcaseExecId);
            if (testcaseExecId>0) {
                return testcaseExecId;
            }

            //wait 0.3 second before the next try
            CUtils.sleep(300);
        }

        //an error occurred.
        return -1;
    }


    //Insert a testcase result with its steps as JSON
    //Return -1 if an error occurs
    public static int insertTestcaseResultJson(int sessionId, int instanceId, CReturnStatus returnStatus, int testcaseId, long timestamp) {

        // Serializes the execution steps as {"step": [...]}, with timestamp, status and comments
        // for each step. It posts them with the overall result and returns the new execution id,
        // or -1 on failure. Example with two steps of status 1 and 2: {"step": [{"timestamp":
        // "t1", "status": "1", "comments": "m1"},{"timestamp": "t2", "status": "2", "comments":
        // "m2"}]}. Only each step's message is sent, not its step or check text.
        Vector tmpSteps = returnStatus.getExecutionSteps();

        //create json
        StringBuffer jsonContent = new StringBuffer();
        jsonContent.append("{\"step\": [");

        for (int m=0; m<tmpSteps.size(); m++) {
            CExecutionStep step = (CExecutionStep)tmpSteps.elementAt(m);

            jsonContent.append("{");
            jsonContent.append("\"timestamp\": \"" + CTextUtils.escapeJsonValue(step.getTimestamp()) + "\", ");
            jsonContent.append("\"status\": \"" + step.getResult() + "\", ");
            jsonContent.append("\"comments\": \"" + CTextUtils.escapeJsonValue(step.getMessage()) + "\"");
            jsonContent.append("}");

            // A comma follows every entry except the last, so zero steps give {"step": []}.
            if (m<tmpSteps.size()-1) {
                jsonContent.append(",");
            }
        }
        jsonContent.append("]}");


        //send it
        System.out.println(" - - - - - ->> campaignSessionId        = " + sessionId);
        System.out.println(" - - - - - ->> testcaseId               = " + testcaseId);
        System.out.println(" - - - - - ->> instanceId               = " + instanceId);
        System.out.println(" - - - - - ->> returnStatus.getResult() = " + returnStatus.getResult());
        System.out.println(" - - - - - ->> jsonContent.toString()   = " + jsonContent.toString());
        System.out.println(" - - - - - ->> timestamp                = " + timestamp);


        // Every value, including the numeric result and timestamp, is sent as a string, matching
        // the other REST calls in this class.
        int testcaseExecId = XStudioRestApi.insertSessionTestcaseResult("" + sessionId,
                                                "" + testcaseId,
                                                "" + instanceId,
                                                "" + returnStatus.getResult(),
                                                jsonContent.toString(),
                                                "" + timestamp);

        System.out.println("- - - - int testcaseExecutionId = " + testcaseExecId);


        // Only a negative id counts as failure here; zero is returned unchanged.
        if (testcaseExecId<0) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "couldn't store the testcase result in SQL !!!");
            return -1;
        }

        return testcaseExecId;
    }


    //upload the launcher's testcase message attachments
    public static void uploadTestcaseAttachments(CLauncher launcher, int sessionId, int testcaseId, int instanceId) {
        // Uploads the launcher's pending testcase attachments, then asks the launcher to delete
        // them so the next testcase starts with none pending. Nothing happens when the launcher
        // reports a null or empty list.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "upload testcase message attachments...");
        Vector attachments = launcher.getTestcaseMessageAttachments();

        if (attachments!=null && attachments.size()>0) {
            //a. retrieve testcase execution id
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "retrieving testcase execution id...");
            // The execution id is looked up on the server, so the testcase result must already be
            // inserted. A non-positive id makes uploadTestcaseAttachmentList trace and skip the
            // files, and they are still deleted afterwards.
            int testcaseExecId = XStudioRestApi.getSessionTestcaseExecutionId("" + sessionId, "" + testcaseId, "" + instanceId);

            //b. upload attachments
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "uploading testcase message attachments to testcase execution id " + testcaseExecId + "...");
            uploadTestcaseAttachmentList(attachments, testcaseExecId);

            //c. remove attachments from the launcher
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "deleting testcase message attachments...");
            // Deletion runs after the upload loop whatever each individual upload returned.
            launcher.deleteTestcaseMessageAttachments();
        }
    }


    //Upload one attachment for one testcase execution
    public static void uploadTestcaseAttachmentForExecution(File attachment, int sessionId, int testcaseId, int instanceId) {

        // Uploads one file through the inserter after reading the execution id from the reader as
        // text. Integer.parseInt throws NumberFormatException when that text is not a number, and
        // a parsed id of zero or less is only traced by uploadAttachmentToDatabase.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "upload a testcase message attachment...");

        //a. retrieve testcase execution id
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "retrieving testcase execution id...");
        String testcaseExecId = ServiceLocator.getReader().getTestcaseExecutionId("" + sessionId, "" + testcaseId, "" + instanceId);

        //b. upload attachments
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "uploading testcase message attachments to testcase execution id " + testcaseExecId + "...");
        uploadAttachmentToDatabase(attachment, Integer.parseInt(testcaseExecId));
    }


    public static void uploadLauncherAttachments(CLauncher launcher, int sessionId, int testcaseId, int instanceId) {
    }


    //upload each attachment for the testcase execution
    public static void uploadTestcaseAttachmentList(Vector attachments, int tceId) {
        // A non-positive id uploads nothing and traces at level 2. Otherwise each file goes
        // through the REST upload in list order, with a 200 ms pause after each, so ten files add
        // about two seconds.
        if (tceId>0) {
            for (int k=0; k<attachments.size(); k++) {

                //for each attachment
                System.out.println("- - - - - new attachment to upload: " + ((File)attachments.get(k)).getAbsolutePath() + "   in tceId:" + tceId);

                uploadAttachmentToDatabaseOrFileSystem((File)attachments.get(k), tceId);
                CUtils.sleep(200);
            }
        } else {
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#cat ses thread#  ", "testcase execution id = " + tceId);
        }
    }


    //upload an attachment of a testcase execution to the database
    public static void uploadAttachmentToDatabase(File attachment, int tceId) {
        // Writes the file into table_exec, keyed by testcase_exec_id. A result of zero or less is
        // traced as a failure but not returned.
        if (tceId>0) {
            int result = ServiceLocator.getInserter().uploadAttachment("table_exec",
                                                                        "testcase_exec_id",
                                                                        "" + tceId,
                                                                        attachment,
                                                                        false);

            if (result <= 0) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "couldn't upload the testcase message attachment in SQL !!!");
            }
        } else {
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#cat ses thread#  ", "testcase execution id = " + tceId);
        }


    }


    //upload an attachment of a testcase execution through the REST API
    public static void uploadAttachmentToDatabaseOrFileSystem(File attachment, int tceId) {
        if (tceId>0) {

            // The REST upload returns a short status that is printed through its label; zero or
            // less is traced as a failure.
            short result = XStudioRestApi.uploadTreeAttachment("" + tceId, attachment);

            System.out.println("- - - - uploadTestcaseMessageAttachmentToDatabaseOrFileSystem = " + ErrorHandler2.getStatusLabel(result));
            if (result <= 0) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "couldn't upload the testcase message attachment in SQL !!!");
            }


        } else {
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#cat ses thread#  ", "testcase execution id = " + tceId);
        }
    }



    //Upload session attachments to the server
    public static void uploadSessionAttachments(Vector attachments, int sessionId) {
        // Attaches each file to the session folder through the REST API, one call per file with no
        // pause. A non-positive session id uploads nothing.
        if (sessionId > 0) {
            for (int k=0; k<attachments.size(); k++) {

                //for each attachment
                short result = XStudioRestApi.uploadFolderAttachment("" + sessionId, (File)attachments.get(k));

                System.out.println("- - - - uploadSessionAttachment = " + ErrorHandler2.getStatusLabel(result));

                if (result <= 0) {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "couldn't upload the session message attachment in SQL !!!");
                }
            }
        } else {
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#cat ses thread#  ", "campaign session id = " + sessionId);
        }
    }




    //IF the wait for instance synchro flag (3) is set,
    //  wait until the category is ready for this instance
    public static short waitForInstanceSynchro(CThreadState controllerState, short categorySynchroType, int campaignSessionId, int categoryId, int instanceId) {

        // Only synchro type 3 waits; other types return -1 at once. The server is polled every 500
        // ms until it reports the category ready for this instance or the controller state reads
        // 4. The result is -1 when no loop iteration ran, 4 when the wait was abandoned, and
        // otherwise the last state read before readiness was seen, so only 4 signals an abandoned
        // wait.
        short controllerStateAtBreakTime = -1;

        if (categorySynchroType == 3) {

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "==> waiting synchro for category " + categoryId + " instance " + instanceId + "...");


            boolean isStateSynchro = XStudioRestApi.isInstanceCategoryReady("" + campaignSessionId, "" + categoryId, "" + instanceId);
            System.out.println("- - - - ready instance category = " + isStateSynchro);

            while (!isStateSynchro) {

                //quit if the controller state is 4
                synchronized (controllerState) {
                    // Reading the state under its monitor pairs with writers that change it inside
                    // synchronized blocks, such as loadLauncher, so the latest value is seen.
                    controllerStateAtBreakTime = controllerState.getState();
                }
                if (controllerStateAtBreakTime == 4) {
                    break;
                }

                // The state is checked before each sleep, and readiness is re-queried only after
                // the 500 ms pause, which bounds the polling rate.
                CUtils.sleep(500);
                isStateSynchro = XStudioRestApi.isInstanceCategoryReady("" + campaignSessionId, "" + categoryId, "" + instanceId);
            }

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "==> synchro detected for category " + categoryId + " instance " + instanceId + "...");
        }

        return controllerStateAtBreakTime;
    }



    //IF the wait for test synchro flag (1) is set,
    //  wait until all the expected instances are ready for the test
    public static short waitForTestSynchro(CThreadState controllerState, short categorySynchroType, int campaignSessionId, int categoryId, int testId, int agentQty) {

        // Same polling scheme for synchro type 1: waits until agentQty instances report the
        // category ready for testId. The return rules are those of waitForInstanceSynchro: -1, 4,
        // or the last state read.
        short controllerStateAtBreakTime = -1;

        if (categorySynchroType == 1) {

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "==> waiting synchro for category " + categoryId + " test " + testId + " (expecting " + agentQty + ")...");


            // The test id occupies the same argument slot that waitForTestcaseSynchro fills with a
            // testcase id.
            boolean isStateSynchro = XStudioRestApi.areAllInstanceCategoryReady("" + campaignSessionId, "" + categoryId, "" + testId, "" + agentQty);
            System.out.println("- - - - ready TEST ALL instance category = " + isStateSynchro);

            while (!isStateSynchro) {

                //quit if the controller state is 4
                synchronized (controllerState) {
                    controllerStateAtBreakTime = controllerState.getState();
                }
                if (controllerStateAtBreakTime == 4) {
                    break;
                }

                CUtils.sleep(500);
                isStateSynchro = XStudioRestApi.areAllInstanceCategoryReady("" + campaignSessionId, "" + categoryId, "" + testId, "" + agentQty);
            }

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "==> synchro detected for category " + categoryId + " test " + testId + "...");

        }
        return controllerStateAtBreakTime;
    }


    //IF the wait for testcase synchro flag (2) is set,
    //  wait until all the expected instances are ready for the testcase
    public static short waitForTestcaseSynchro(CThreadState controllerState, short categorySynchroType, int campaignSessionId, int categoryId, int testcaseId, int agentQty) {

        // Type 2 counterpart: waits until agentQty instances report ready for testcaseId, with the
        // same 500 ms polling, early exit on state 4 and return rules.
        short controllerStateAtBreakTime = -1;

        if (categorySynchroType == 2) {

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "==> waiting synchro for category " + categoryId + " testcase " + testcaseId + " (expecting " + agentQty + ")...");


            boolean isStateSynchro = XStudioRestApi.areAllInstanceCategoryReady("" + campaignSessionId, "" + categoryId, "" + testcaseId, "" + agentQty);
            System.out.println("- - - - ready TESTCASE ALL instance category = " + isStateSynchro);

            while (!isStateSynchro) {

                //quit if the controller state is 4
                synchronized (controllerState) {
                    controllerStateAtBreakTime = controllerState.getState();
                }
                if (controllerStateAtBreakTime == 4) {
                    break;
                }

                CUtils.sleep(500);
                isStateSynchro = XStudioRestApi.areAllInstanceCategoryReady("" + campaignSessionId, "" + categoryId, "" + testcaseId, "" + agentQty);
            }

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "==> synchro detected for category " + categoryId + " testcase " + testcaseId + "...");

        }

        return controllerStateAtBreakTime;
    }



    //IF the instance synchro flag (3) is set,
    //  record the first sync id for the links of the next test
    public static void setFirstTestcaseFlag(short categorySynchroType, int testIndex, int instanceId, Vector testExecutions) {
        // For synchro type 3, scans the vector, whose elements must be TestExecutionLink objects.
        // For each link whose getTotal equals testIndex + 1, it records sync id 1 for the
        // instance, using that link's getCount value as the session id. Example: testIndex 0
        // matches links with total 1, and several matching links each send a record.
        if (categorySynchroType == 3) {

            for (int i=0; i<testExecutions.size(); i++) {
                TestExecutionLink testExecutionLink = (TestExecutionLink)testExecutions.get(i);
                if (testExecutionLink.getTotal() == (testIndex+1)) {
                    int campaignSessionId = testExecutionLink.getCount();
                    XStudioRestApi.insertInstanceCategorySyncId("" + campaignSessionId, "" + instanceId, "" + 1) ;
                }
            }
        }
    }




    //IF the set next test synchro flag (1) is set,
    //  record the next test for this instance
    public static void setNextTestFlag(short categorySynchroType, int campaignSessionId, int instanceId, Vector testExecutions, int testIndex) {
        // For synchro type 1, records the id of the test after testIndex as this instance's sync
        // id. With three tests and testIndex 1 it records the third test's id. With testIndex 2
        // there is no next test, so nothing is sent.
        if (categorySynchroType == 1) {

            //if there is a next test, record its id
            int testId = -1;
            if (testIndex < testExecutions.size() - 1) {
                testId = ((CTestExecution)testExecutions.get(testIndex+1)).getId();
            }
            // A next test id of zero or less is not recorded.
            if (testId > 0)
                XStudioRestApi.insertInstanceCategorySyncId("" + campaignSessionId, "" + instanceId, "" + ((CTestExecution)testExecutions.get(testIndex+1)).getId());

        }
    }


    //IF the set next testcase synchro flag (2) is set,
    //  record the next testcase for this instance
    public static void setNextTestcaseFlag(short categorySynchroType, int campaignSessionId, int instanceId, Vector testExecutions, int testIndex, Vector testcaseExecutions, int testcaseIndex) {
        // For synchro type 2, records the testcase after testcaseIndex. At the last testcase it
        // recurses into the next test with index -1, so that test's first testcase (index 0) is
        // recorded. A next test with no testcases has size 0, fails the first check because -1 is
        // not below -1, and recurses again. This reaches the first following test that has
        // testcases, or sends nothing if all of them are empty.
        if (categorySynchroType == 2) {

            //if the testcase index is at the last testcase, use the first testcase of the next test, if it exists
            //else use the next testcase of the current test
            int testcaseId = -1;
            if (testcaseIndex < testcaseExecutions.size() - 1) {

                testcaseId = ((CTestcaseExecution)testcaseExecutions.get(testcaseIndex+1)).getId();

            // the testcase index is last, is there a next test?
            } else {

                if (testIndex < testExecutions.size() - 1) {
                    setNextTestcaseFlag(categorySynchroType, campaignSessionId, instanceId, testExecutions, testIndex+1, ((CTestExecution)testExecutions.get(testIndex+1)).getTestcaseExecutionVector(), -1);
                }
            }

            // After the recursive branch testcaseId is still -1, so this call records only in the
            // same-test case; the recursion has already sent its own record.
            if (testcaseId > 0)
                XStudioRestApi.insertInstanceCategorySyncId("" + campaignSessionId, "" + instanceId, "" + testcaseId);

        }
    }


    //IF the set next testcase synchro flag (2) is set,
    //  record the first testcase of the next test for this instance
    public static void setNextTestcaseFlagFromTest(short categorySynchroType, int campaignSessionId, int instanceId, Vector testExecutions, int testIndex) {
        // Starts the chain from the next test by calling setNextTestcaseFlag with index -1. That
        // records the next test's first testcase, skipping past any empty tests.
        if (categorySynchroType == 2) {

            //if there is a next test, set the next testcase execution.
            if (testIndex < testExecutions.size() - 1) {
                setNextTestcaseFlag(categorySynchroType, campaignSessionId, instanceId, testExecutions, testIndex+1, ((CTestExecution)testExecutions.get(testIndex+1)).getTestcaseExecutionVector(), -1);
            }
        }
    }




    //----Kalistick Integration
    private static String getKalistickCookie(HttpURLConnection connection, String cookieWanted) {
        // Finds the first Set-Cookie header whose leading name=value pair has the wanted name and
        // returns its value. When none matches it returns the four-letter text null, not a null
        // reference. Example: the header name=abc; Path=/ with wanted name "name" gives abc.
        String   headerName=null;
        String   cookieVal = "";

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "[Kalistick GETCOOKIE]");

        // Header indexes start at 1 because HttpURLConnection's index 0 is the status line, whose
        // key is null and would end the loop immediately. The loop stops at the first index
        // without a key.
        for (int i=1; (headerName = connection.getHeaderFieldKey(i))!=null; i++) {
            if (headerName.equalsIgnoreCase("Set-Cookie")) {
                String   cookie   = connection.getHeaderField(i);
                StringTokenizer st = new StringTokenizer(cookie,";");

                // the first token is what we want
                if (st.hasMoreTokens()) {
                    cookie=st.nextToken();
                    // Only the first token before ';' is examined, so attributes such as Path or
                    // Expires are ignored. The value is everything after the first '='.
                    String cookieName = cookie.substring(0,cookie.indexOf('='));
                    if (cookieName.equals(cookieWanted)) {
                        cookieVal= cookie.substring(cookie.indexOf('=')+1,cookie.length());
                        return cookieVal;
                    }
                }
            }
        }
        return "null";
    }


    /**
     * Fills the configured start URL template and calls it without following redirects. On HTTP
     * 200 it returns the trimmed response body as the uuid, together with the agent cookie value.
     * Any other status, including a redirect, returns null, as does any exception, which is
     * printed.
     */
    public static ExecutionOptions startKalistick(int campaignSessionId, String testName) {

        // replaceFirst treats the placeholder as a regular expression and replaces only its first
        // occurrence. test_id receives the session id and test_name the URI-escaped test name.
        String oURL = AppContext.applicationConfigBackup.getKalistickUrlStart().replaceFirst("test_id", ""+campaignSessionId)
                                                                               .replaceFirst("test_name", CTextUtils.escapeURIParameters(testName));
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "[Kalistick START url: " + oURL + "]");

        try {

            // Objet URL
            URL url=new URL(oURL);
            // Objet URLConnection
            HttpURLConnection con=(HttpURLConnection) url.openConnection();
            // Redirection interdite de ce c?t?
            con.setInstanceFollowRedirects(false);

            // on se connecte
            con.connect();

            // Redirects were disabled above, so a 3xx answer also ends here with null.
            if (con.getResponseCode()!=HttpURLConnection.HTTP_OK) return null;

            //reading the content of the page
            String kalistickUuid = CFileUtils.streamToString(con.getInputStream()).trim();
            // The body read above is trimmed, so a trailing newline cannot make the uuid fail the
            // whole-string pattern check done before a stop message.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "[Kalistick START kalistickUuid: " + kalistickUuid + "]");

            //reading cookies
            String kalistickAgent = getKalistickCookie(con, "kalistickAgent");

            //creating options object to return
            ExecutionOptions options = new ExecutionOptions(kalistickUuid, kalistickAgent);

            return options;
        }
        catch (Exception e) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "[Kalistick EXCEPTION]");
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Validates the uuid first, then fills the stop URL template with it, with true or false for
     * success, and with the user-facing result label. It sends a GET without following redirects.
     * Example: execState 2 gives test_status false, and only execState 1 gives true. Failures are
     * printed and traced; nothing is returned.
     */
    public static void stopKalistick(String kalistickUuid, short execState) {

        // An invalid uuid, including the null returned by a failed start, stops here without any
        // network call.
        if ( false == isValidKalistickUuid(kalistickUuid) ) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "[Kalistick UUID Incorrect: " + kalistickUuid + "]");
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "[Kalistick: Not sending STOP message!]");
            return;
        }

        String oURL = AppContext.applicationConfigBackup.getKalistickUrlStop().replaceFirst("kalistick_id", kalistickUuid)
                                                                               .replaceFirst("test_status", ""+(execState==1))
                                                                               .replaceFirst("status_info", CUtils.resultToUserString(execState));
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "[Kalistick STOP url: " + oURL + "]");

        try {

            // Objet URL
            URL url=new URL(oURL);
            // Objet URLConnection
            HttpURLConnection con=(HttpURLConnection) url.openConnection();
            // Redirection interdite de ce c?t?
            con.setInstanceFollowRedirects(false);

            // on se connecte
            con.connect();
            // getResponseCode makes the request complete and reads the status. The value is
            // discarded, so a non-200 answer goes unreported.
            con.getResponseCode();

        } catch (Exception e) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "[Kalistick EXCEPTION]");
            e.printStackTrace();
        }
    }



    /**
     * Accepts only the 8-4-4-4-12 dash-separated layout of word characters, matched against the
     * whole string. Word characters include letters, digits and underscore, so this is looser than
     * a hex-only check. A null, a value with surrounding spaces or braces, or wrong group lengths
     * all fail.
     */
    public static boolean isValidKalistickUuid(String _uuid) {

        if (_uuid == null)
            return false;

        String pattern = "[\\w]{8}-[\\w]{4}-[\\w]{4}-[\\w]{4}-[\\w]{12}";

        try {
            return Pattern.matches(pattern, _uuid);
        }
        catch (Exception e) {
            return false;
        }
    }



    //parse with XPath utils
    public static void parseStepsFromXml(String xmlContent, Vector descriptions, Vector expectedResults) {
        // Reads the step objects under the document's first child and adds each step's unescaped
        // description to descriptions. All of that step's nested check descriptions, joined by
        // newlines, go to expectedResults. Both vectors grow by one per step, keeping their
        // indexes aligned. Example: a step with checks A and B adds its description and A\nB; a
        // step with no checks adds an empty string. A null document adds nothing.
        Document xmlDoc = CXmlDocumentFactory.createXMLDoc(xmlContent);
        if (xmlDoc!=null) {
            // The XPath is evaluated against the document's first child node, which is normally
            // the root element, so only steps directly under the root are read.
            NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc.getFirstChild(), "object[@type='step']");
            for (int i=0; i<nodes.getLength(); i++) {
                //description
                Node node = nodes.item(i);
                descriptions.add(CTextUtils.unescapeAttributeString(node.getAttributes().getNamedItem("description").getNodeValue()));

                //checks
                StringBuffer sb = new StringBuffer();
                // The .// prefix collects checks at any depth below the step, in document order.
                NodeList checks = CXmlDocumentFactory.getNodeObjListFromXPath(node, ".//object[@type='check']");
                for (int j=0; j<checks.getLength(); j++) {
                    sb.append(CTextUtils.unescapeAttributeString(checks.item(j).getAttributes().getNamedItem("description").getNodeValue()));
                    if (j<checks.getLength()-1) {
                        sb.append("\n");
                    }
                }
                // The joined text is added even when empty, which keeps expectedResults the same
                // length as descriptions.
                expectedResults.add(sb.toString());
            }
        }
    }


}
