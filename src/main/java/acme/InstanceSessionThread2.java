/*
 * Runs one parallel session instance from start to finish, all inside a constructor, and reads and
 * writes state held on a shared TestCampaignThread. It fetches attribute, parameter, asset and
 * status data from the REST API, loads and configures a launcher, and presets tests whose asset
 * rules fail as not executable. It then walks every test and its testcases through preRun, run and
 * postRun, using a thread-state object for pause, stop and synchronization with other instances.
 * Every exit path after the launcher is configured ends in endTestExecution, which sets the state
 * to 4 and notifies the waiter on that state object.
 */
package acme;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.CTestcaseExecution;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xcommon.type.descriptor.CIdAndNameDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio_agent.SessionRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Holds no state of its own beyond the campaign thread, so it has no lifecycle apart from the
 * constructor call. The caller blocks until the whole session has run or has failed to start.
 */
class InstanceSessionThread2 {

    /**
     * Shared state holder. The constructor replaces its pending, running, done, failed, skipped
     * and nodesById collections, and it fills nodesByName and listener. The helper methods below
     * read these fields back, so they only make sense once the constructor has filled them.
     */
    final TestCampaignThread campaignThread;

    /**
     * The whole execution happens here rather than in a run method, so the constructor returns
     * only after finalization or an early exit. Any exception thrown by a REST call or launcher
     * call propagates out of the constructor. In that case endTestExecution is never called.
     */
    InstanceSessionThread2(TestCampaignThread testCampaignThread) {
        this.campaignThread = testCampaignThread;
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("==> CInstanceSessionThread (parallel) running from EDT: ").append(SwingUtilities.isEventDispatchThread()).toString());
        int sutId = testCampaignThread.runSettings.getSutId();
        String sutName = testCampaignThread.runSettings.getSutName();
        String sutVersion = testCampaignThread.runSettings.getSutVersion();
        String operatorName = testCampaignThread.runSettings.getOperatorName();
        String operatorEmail = testCampaignThread.runSettings.getOperatorEmail();
        Vector ccEmailVector = testCampaignThread.runSettings.getFollowerEmails();
        // Picks the scheduled-session endpoints when the campaign thread's verbose flag is set,
        // and the plain session endpoints otherwise. The parameter values on the next line follow
        // the same choice. The campaign id is turned into a string by appending it to an empty
        // StringBuffer, which is how every id is passed to the REST API in this class.
        HashMap testAttributeValuesHashMap = testCampaignThread.verbose ? CConversionUtils.jsonToHashmapTestAttributes(XStudioRestApi.getScheduledSessionTestAttributeValues(new StringBuffer().append("").append(testCampaignThread.campaignId).toString())) : CConversionUtils.jsonToHashmapTestAttributes(XStudioRestApi.getSessionTestAttributeValues(new StringBuffer().append("").append(testCampaignThread.campaignId).toString()));
        HashMap testcaseParamValuesHashMap = testCampaignThread.verbose ? CConversionUtils.jsonToHashmapTestcaseParams(XStudioRestApi.getScheduledSessionTestcaseParamValues(new StringBuffer().append("").append(testCampaignThread.campaignId).toString())) : CConversionUtils.jsonToHashmapTestcaseParams(XStudioRestApi.getSessionTestcaseParamValues(new StringBuffer().append("").append(testCampaignThread.campaignId).toString()));
        HashMap testAssetHashMap = new HashMap();
        HashMap assetRuleHashMap = new HashMap();
        // Asset lists and asset rules are only requested when the source has test ids. With none,
        // both maps stay empty, and the asset check below then finds no descriptor for any test.
        if (testCampaignThread.context.getContext().getContext2().getSource().getTestIds().size() > 0) {
            testAssetHashMap = CConversionUtils.jsonToHashmapIdIdArray(XStudioRestApi.getTestAssets(CConversionUtils.vectorToDelimitedString(testCampaignThread.context.getContext().getContext2().getSource().getTestIds())));
            assetRuleHashMap = CConversionUtils.jsonToHashmapIdId(XStudioRestApi.getTestAssetRule(CConversionUtils.vectorToDelimitedString(testCampaignThread.context.getContext().getContext2().getSource().getTestIds())));
        }
        // The session asset table is keyed by campaign id, and only this campaign's entry is
        // taken. A null entry leaves pending empty, which matchesAssetRule then receives as the
        // list of available assets.
        Vector availableAssets = (Vector) CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(XStudioRestApi.getSessionAssets(new StringBuffer().append("").append(testCampaignThread.campaignId).toString())).get(testCampaignThread.campaignId);
        // Here pending holds the ids of the assets attached to the session, not test ids. It is
        // used as the asset pool for every rule check below.
        testCampaignThread.pending = new Vector();
        if (availableAssets != null) {
            Enumeration enumeration = availableAssets.elements();
            while (enumeration.hasMoreElements()) {
                testCampaignThread.pending.add(new Integer(((CIdAndNameDescriptor) enumeration.nextElement()).id));
            }
        }
        // These collections are recreated on each construction, so nothing from a previous run on
        // the same campaign thread survives. done is replaced again further down with the server's
        // status-4 list.
        testCampaignThread.running = new Vector();
        testCampaignThread.done = new Vector();
        testCampaignThread.failed = new Vector();
        testCampaignThread.skipped = new Vector();
        testCampaignThread.nodesById = new HashMap();
        CLauncher launcher = SessionRunner.loadLauncher(testCampaignThread.campaignLabel, testCampaignThread.context, testCampaignThread.serverUrl);
        // Without a launcher nothing can run. The state is set to 4 and the waiter on the thread
        // state is woken directly, instead of through endTestExecution. This path therefore skips
        // the results-statistics load and the end-time reset.
        if (launcher == null) {
            synchronized (testCampaignThread.context.getThreadState()) {
                testCampaignThread.context.getThreadState().setState((short) 4);
                testCampaignThread.context.getThreadState().notify();
            }
            testCampaignThread.finished = true;
            CUtils.showErrorMessage(null, "couldn't run the session", new StringBuffer().append("launcher <b>").append(testCampaignThread.campaignLabel).append("</b> not found").toString(), 2);
            return;
        }
        launcher.setMaxSizeAttachments(AppSettings.applicationConfigBackup.getAttachmentsTestExecutionAttachmentMaxSize());
        // The launcher receives a cloned XML root rather than the source's own. Whatever the
        // launcher does to its configuration stays apart from the tree used by the rest of this
        // run.
        launcher.setConfiguration(testCampaignThread.context.getContext().getContext2().getSource().cloneXmlRoot());
        launcher.setCampaignSessionAndInstanceId(testCampaignThread.campaignId, testCampaignThread.campaignName, testCampaignThread.priority);
        launcher.setSutId(sutId);
        launcher.setSutName(sutName);
        launcher.setSutVersion(sutVersion);
        launcher.setOperatorName(operatorName);
        launcher.setOperatorEmail(operatorEmail);
        launcher.setCcEmailVector(ccEmailVector);
        launcher.setRequirementType(AppSettings.requirementDatabaseTypes);
        launcher.setBugtrackingType(AppSettings.bugTrackingDatabaseTypes);
        launcher.setCampaignSessionAttachments(testCampaignThread.runSettings.getSessionAttachments());
        launcher.setCampaignSessionAssets(testCampaignThread.runSettings.getSessionAssets());
        Vector testExecutionVector = testCampaignThread.context.getContext().getContext2().getSource().getTestExecutions();
        // insertDefaultTestcases returns the testcases it added for tests that need them. Their
        // count is added to the item's total, and their ids are appended to the source's testcase
        // id list. This has to happen before that list is handed to the launcher a few lines
        // below, so the launcher sees the added ids.
        Vector allKickstartedTestcases = SessionRunner.insertDefaultTestcases(testExecutionVector, launcher, testCampaignThread.campaignLabel, testCampaignThread.context);
        testCampaignThread.testItem.getStatistics().addTotal(allKickstartedTestcases.size());
        testCampaignThread.context.getContext().getContext2().getSource().getTestcaseIds().addAll(allKickstartedTestcases);
        launcher.setTestExecutionVector(testExecutionVector);
        launcher.setTestIdVector(testCampaignThread.context.getContext().getContext2().getSource().getTestIds());
        launcher.setTestcaseIdVector(testCampaignThread.context.getContext().getContext2().getSource().getTestcaseIds());
        launcher.setTestIdTestcaseIdVectorHashmap(testCampaignThread.context.getContext().getContext2().getSource().getIndexMap());
        launcher.setTestAttachmentsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestAttachments());
        launcher.setTestAssetsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestAssets());
        // Defect tables are set once per configured bug-tracking connector index. With zero
        // connectors, the launcher gets neither table.
        for (int i = 0; i < AppSettings.bugTrackingConfigBackup.nbConnectors; i++) {
            launcher.setTestDefectsInOtherSessionsHashtable(i, testCampaignThread.context.getContext().getContext2().getSource().getDefectsInOtherSessions(i));
            launcher.setTestDefectsInCurrentSessionHashtable(i, testCampaignThread.context.getContext().getContext2().getSource().getDefectsInCurrentSession(i));
        }
        launcher.setTestcaseAttachmentsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestcaseAttachments());
        launcher.setTestcaseMessageAttachmentsHashtable(testCampaignThread.testItem.getAttachments());
        launcher.setTestPrerequisiteLinkedHashMap(testCampaignThread.context.getContext().getContext2().getSource().getTestPrerequisites());
        launcher.setTestDescriptionLinkedHashMap(testCampaignThread.context.getContext().getContext2().getSource().getTestDescriptions());
        launcher.setTestcaseDescriptionLinkedHashMap(testCampaignThread.context.getContext().getContext2().getSource().getNameMap());
        launcher.setTestcaseStepsLinkedHashMap(testCampaignThread.context.getContext().getContext2().getSource().getValueMap());
        launcher.setTestcaseEditorTypeLinkedHashMap(testCampaignThread.context.getContext().getContext2().getSource().getOrderMap());
        launcher.setTestBooleanCustomFieldsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestBooleanCustomFields());
        launcher.setTestIntegerCustomFieldsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestIntegerCustomFields());
        launcher.setTestStringCustomFieldsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestStringCustomFields());
        launcher.setTestHtmlCustomFieldsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestHtmlCustomFields());
        launcher.setTestStringChoiceCustomFieldsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestStringChoiceCustomFields());
        launcher.setTestcaseBooleanCustomFieldsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestcaseBooleanCustomFields());
        launcher.setTestcaseIntegerCustomFieldsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestcaseIntegerCustomFields());
        launcher.setTestcaseStringCustomFieldsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestcaseStringCustomFields());
        launcher.setTestcaseHtmlCustomFieldsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestcaseHtmlCustomFields());
        launcher.setTestcaseStringChoiceCustomFieldsHashtable(testCampaignThread.context.getContext().getContext2().getSource().getTestcaseStringChoiceCustomFields());
        launcher.setSutBooleanCustomFieldsVector(testCampaignThread.runSettings.getSutBooleanCustomFields());
        launcher.setSutIntegerCustomFieldsVector(testCampaignThread.runSettings.getSutIntegerCustomFields());
        launcher.setSutStringCustomFieldsVector(testCampaignThread.runSettings.getSutStringCustomFields());
        launcher.setSutHtmlCustomFieldsVector(testCampaignThread.runSettings.getSutHtmlCustomFields());
        launcher.setSutStringChoiceCustomFieldsVector(testCampaignThread.runSettings.getSutStringChoiceCustomFields());
        launcher.setTestAttributeValuesHashMap(testAttributeValuesHashMap);
        launcher.setTestcaseParamValuesHashMap(testcaseParamValuesHashMap);
        // Replaces done with the ids of testcases the server already holds with status "4", which
        // the trace calls NOT_EXECUTABLE. The query is scoped by campaign id, duration and
        // priority, all sent as strings. The asset check below appends to this same vector.
        testCampaignThread.done = CConversionUtils.jsonIdListToIntegerVector(XStudioRestApi.getSessionTestcasesWithStatus(new StringBuffer().append("").append(testCampaignThread.campaignId).toString(), new StringBuffer().append("").append(testCampaignThread.duration).toString(), new StringBuffer().append("").append(testCampaignThread.priority).toString(), "4"));
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("Testcases currently set as NOT_EXECUTABLE (before checking the asset rules): ").append(testCampaignThread.done).toString());
        // The launcher is given the done vector object itself, after it was fetched and before the
        // asset check adds to it.
        launcher.setNotExecutableTestcaseIdVector(testCampaignThread.done);
        // Asset-rule check for every test. A test whose required assets are not matched by the
        // session's assets gets each of its testcases recorded as status 4 straight away, before
        // anything is initialized.
        for (int i2 = 0; i2 < testExecutionVector.size(); i2++) {
            CTestExecution testExecution = (CTestExecution) testExecutionVector.get(i2);
            int testId = testExecution.getId();
            Vector testcaseExecutionVector = testExecution.getTestcaseExecutionVector();
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("checking if test ").append(testId).append(" is executable in regards to asset rules...").toString());
            // The int testId is autoboxed for the lookup. A test with no entry is checked with an
            // empty required-asset list.
            CIdArrayDescriptor assetDescriptor = (CIdArrayDescriptor) testAssetHashMap.get(testId);
            ArrayList available = new ArrayList();
            if (assetDescriptor != null) {
                available = assetDescriptor.idArray;
            }
            // matchesAssetRule receives the test's required asset ids, a copy of the session asset
            // ids and the rule id narrowed to short. The rule is looked up by the test id; its
            // descriptor's id is the rule value.
            if (!SessionRunner.matchesAssetRule(available, new ArrayList(testCampaignThread.pending), (short) ((CIdDescriptor) assetRuleHashMap.get(new Integer(testId))).id)) {
                CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("presetting the test ").append(testId).append(" as NOT_EXECUTABLE (missing required assets)...").toString());
                // running is used here as the set of tests preset as not executable. The main loop
                // skips any test found in it, without calling shouldExecuteTest.
                testCampaignThread.running.add(new Integer(testId));
                for (int j = 0; j < testcaseExecutionVector.size(); j++) {
                    int testcaseId = ((CTestcaseExecution) testcaseExecutionVector.get(j)).getId();
                    CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("presetting the testcase ").append(testcaseId).append(" as NOT_EXECUTABLE (missing required assets)...").toString());
                    // Each testcase id is added to done, so the testcase loop skips it if its test
                    // ever reaches execution.
                    testCampaignThread.done.add(new Integer(testcaseId));
                    Vector stepVector = new Vector();
                    stepVector.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 4, "Not executable because the test or the session is [b]missing some required assets[/b])."));
                    // Each preset testcase gets a status-4 result holding one step with the
                    // current time and a fixed explanation. It is stamped with the timezoned
                    // current time in milliseconds.
                    SessionRunner.insertTestcaseResultJson(testCampaignThread.campaignId, testCampaignThread.priority, new CReturnStatus((short) 4, stepVector), testcaseId, CCalendarUtils.getTimezonedInstance().getTimeInMillis());
                }
                CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("consolidating presets at test ").append(testId).append(" level...").toString());
                // After all of its testcases are written, the presets are rolled up to the test.
                // The shared nodesById map is passed along, and no listener is passed.
                SessionRunner.consolidateTestResultNative(testCampaignThread.campaignId, testCampaignThread.priority, CCalendarUtils.getTimezonedInstance().getTimeInMillis(), testId, testCampaignThread.nodesById, null);
            }
        }
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("Testcases currently set as NOT_EXECUTABLE (after checking the asset rules): ").append(testCampaignThread.done).toString());
        // When runSettings.verbose is set, only testcases the server reports with status "0" are
        // kept, and tests left with none are dropped. The data is re-queried with the same
        // campaign, duration and priority scope.
        if (testCampaignThread.runSettings.verbose) {
            testCampaignThread.skipped = CConversionUtils.jsonIdListToIntegerVector(XStudioRestApi.getSessionTestcasesWithStatus(new StringBuffer().append("").append(testCampaignThread.campaignId).toString(), new StringBuffer().append("").append(testCampaignThread.duration).toString(), new StringBuffer().append("").append(testCampaignThread.priority).toString(), "0"));
            for (int i3 = 0; i3 < testExecutionVector.size(); i3++) {
                boolean foundOneNotSkipped = false;
                Vector testcaseExecutionVector2 = ((CTestExecution) testExecutionVector.get(i3)).getTestcaseExecutionVector();
                for (int k = 0; k < testcaseExecutionVector2.size(); k++) {
                    int testcaseId2 = ((CTestcaseExecution) testcaseExecutionVector2.get(k)).getId();
                    // testcaseId2 is autoboxed, so contains compares by Integer equality. The flag
                    // is set when at least one testcase is kept.
                    if (testCampaignThread.skipped.contains(testcaseId2)) {
                        foundOneNotSkipped = true;
                    } else {
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("removing testcase ").append(testcaseId2).append(" from execution vector").toString());
                        // After remove(k), the next element shifts down into k. Decrementing k
                        // lets the loop increment return to it. With [a,b,c], removing b at 1
                        // moves c to 1, and k goes 1 to 0 to 1, so c is still checked.
                        testcaseExecutionVector2.remove(k);
                        k--;
                    }
                }
                if (!foundOneNotSkipped) {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("removing parent test from execution vector").toString());
                    // Same index step-back as for testcases, so the test that shifts into position
                    // i3 is not skipped.
                    testExecutionVector.remove(i3);
                    i3--;
                }
            }
        }
        // Reached when every test was removed by the verbose filter or the source had none. The
        // session ends without initializing the launcher.
        if (testExecutionVector.size() == 0) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "-----------------------------------------------------------------");
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "THERE IS NO TEST TO RUN IN THIS SESSION/CATEGORY/AGENT/INSTANCE !");
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "-----------------------------------------------------------------");
            // The informational message is only shown when useProxy is set. Otherwise the trace
            // lines are the only output.
            if (testCampaignThread.useProxy) {
                CUtils.showErrorMessage(null, "Execution of the testcases not yet executed", "GOOD NEWS !", new StringBuffer().append("There is no more testcases to run with the launcher <b>").append(testCampaignThread.campaignLabel).append("</b> in this session").toString(), 2);
            }
            testCampaignThread.finished = true;
            Object unused = null;
            endTestExecution();
            return;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "clearing session message attachments...");
        // Session message attachments are cleared before initialize, so any uploaded at the end
        // belong to this run.
        launcher.clearSessionMessageAttachments();
        // A result of 1 is the only one treated as a successful start. Any other value finalizes
        // the session with no tests executed.
        CReturnStatus returnStatus = launcher.initialize(sutId, sutName, sutVersion);
        if (returnStatus.getResult() != 1) {
            SessionRunner.finalizeSession(testCampaignThread.campaignId, testCampaignThread.priority, testExecutionVector, testCampaignThread.nodesById, null);
            testCampaignThread.finished = true;
            // Removes this instance's synchronization rows, keyed by priority and duration. The
            // returned count is only traced when positive.
            int count = XStudioRestApi.deleteInstanceSyncId(new StringBuffer().append("").append(testCampaignThread.priority).toString(), new StringBuffer().append("").append(testCampaignThread.duration).toString());
            if (count > 0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append(count).append(" deleted synchronization data").toString());
            }
            launcher.terminate();
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "getting session message attachments...");
            Vector sessionMessageAttachmentsVector = launcher.getSessionMessageAttachments();
            // Session attachments are uploaded and then deleted from the launcher only when there
            // is at least one. A null vector is treated as empty.
            if (sessionMessageAttachmentsVector != null && sessionMessageAttachmentsVector.size() > 0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("uploading attachments to campaign session id ").append(testCampaignThread.campaignId).append("...").toString());
                SessionRunner.uploadSessionAttachments(sessionMessageAttachmentsVector, testCampaignThread.campaignId);
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "deleting attachments...");
                launcher.deleteSessionMessageAttachments();
            }
            Object unused = null;
            endTestExecution();
            return;
        }
        // For these three launchers the launcher's own GUI drives execution. This method only
        // waits for it and then finalizes, so none of the per-test loop below runs.
        if (testCampaignThread.campaignLabel.equals("tabular_manual.jar") || testCampaignThread.campaignLabel.equals("tabular_step_manual.jar") || testCampaignThread.campaignLabel.equals("tree_step_manual.jar")) {
            launcher.displayGui();
            // Polls every 400 ms with no timeout. The thread stays here until the launcher reports
            // it is ready to be finalized.
            while (!launcher.isReadyToBeFinalized()) {
                CUtils.sleep(400L);
            }
            SessionRunner.finalizeSession(testCampaignThread.campaignId, testCampaignThread.priority, testExecutionVector, testCampaignThread.nodesById, null);
            testCampaignThread.finished = true;
            launcher.terminate();
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "getting session message attachments...");
            Vector sessionMessageAttachmentsVector2 = launcher.getSessionMessageAttachments();
            if (sessionMessageAttachmentsVector2 != null && sessionMessageAttachmentsVector2.size() > 0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("uploading attachments to campaign session id ").append(testCampaignThread.campaignId).append("...").toString());
                SessionRunner.uploadSessionAttachments(sessionMessageAttachmentsVector2, testCampaignThread.campaignId);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "deleting attachments...");
                launcher.deleteSessionMessageAttachments();
            }
            Object unused = null;
            endTestExecution();
            return;
        }
        int notReadyTestcaseCount = 0;
        // When the launcher reports that its SUT has to be created, its SUT name and version are
        // registered for the session before any test runs.
        if (launcher.getSutMustBeCreated()) {
            storeSutInfo(launcher, sutId);
        }
        // Test dependency map keyed by test id. shouldExecuteTest walks it to find the parent
        // tests of each test.
        testCampaignThread.nodesByName = CConversionUtils.jsonToHashmapIdIdArray(XStudioRestApi.getTestDependencies());
        // Registers where this instance starts, so other instances can synchronize with it. Mode 1
        // uses the first test id. Mode 2 uses the first testcase id of the first test, or "0" when
        // that test has no testcases. Other modes register nothing.
        if (testExecutionVector.size() > 0) {
            if (testCampaignThread.mode == 1) {
                int testId2 = ((CTestExecution) testExecutionVector.get(0)).getId();
                XStudioRestApi.insertInstanceCategorySyncId(new StringBuffer().append("").append(testCampaignThread.priority).toString(), new StringBuffer().append("").append(testCampaignThread.duration).toString(), new StringBuffer().append("").append(testId2).toString());
            } else if (testCampaignThread.mode == 2) {
                if (((CTestExecution) testExecutionVector.get(0)).getTestcaseExecutionVector().size() > 0) {
                    int testId3 = ((CTestcaseExecution) ((CTestExecution) testExecutionVector.get(0)).getTestcaseExecutionVector().get(0)).getId();
                    XStudioRestApi.insertInstanceCategorySyncId(new StringBuffer().append("").append(testCampaignThread.priority).toString(), new StringBuffer().append("").append(testCampaignThread.duration).toString(), new StringBuffer().append("").append(testId3).toString());
                } else {
                    XStudioRestApi.insertInstanceCategorySyncId(new StringBuffer().append("").append(testCampaignThread.priority).toString(), new StringBuffer().append("").append(testCampaignThread.duration).toString(), "0");
                }
            }
        }
        // Blocks until the instances are synchronized, before the first test is touched.
        SessionRunner.waitForInstanceSynchro(testCampaignThread.context.getThreadState(), testCampaignThread.mode, testCampaignThread.campaignId, testCampaignThread.duration, testCampaignThread.priority);
        // result codes 10 to 12 step the index back; the loop increment then lands on the wanted entry
        for (int i4 = 0; i4 < testExecutionVector.size(); i4++) {
            // These guards keep i4 inside the vector after the step-back arithmetic for result 10,
            // which can hold it at -1 before the loop increment.
            if (i4 < 0) {
                i4 = 0;
            }
            if (i4 >= testExecutionVector.size()) {
                i4 = testExecutionVector.size() - 1;
            }
            // Start time for the measured test duration. Taken before the synchronization wait,
            // the Kalistick call and preRun, so all of these count toward the duration.
            Calendar realCalendar = CCalendarUtils.getTimezonedInstance();
            CTestExecution testExecution2 = (CTestExecution) testExecutionVector.get(i4);
            int testId4 = testExecution2.getId();
            String testPath = testExecution2.getCanonicalPath();
            String testName = testExecution2.getName();
            String testAdditionalInfo = testExecution2.getAdditionalInfo();
            // Reset for every test, so only the last test's value is seen after the loop.
            notReadyTestcaseCount = 0;
            // A test preset by the asset check is passed over without calling setNextTestFlag,
            // unlike a test that shouldExecuteTest rejects.
            if (testCampaignThread.running.contains(testId4)) {
                CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("skipping test ").append(testId4).append(" (already set as NOT_EXECUTABLE)...").toString());
            } else {
                // A rejected test has already had its testcases recorded by shouldExecuteTest when
                // a status was chosen. Here only the next-test flag is moved on.
                boolean shouldExecute = shouldExecuteTest(testId4, testExecution2, launcher);
                if (!shouldExecute) {
                    SessionRunner.setNextTestFlag(testCampaignThread.mode, testCampaignThread.priority, testCampaignThread.duration, testExecutionVector, i4);
                } else {
                    // Waits until it is this test's turn across instances, using the mode,
                    // duration and the campaign thread's status code.
                    SessionRunner.waitForTestSynchro(testCampaignThread.context.getThreadState(), testCampaignThread.mode, testCampaignThread.campaignId, testCampaignThread.duration, testId4, testCampaignThread.statusCode);
                    if (AppContext.applicationConfigBackup.isKalistickIntegrationEnabled()) {
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "[Kalistick START]");
                        // The start message is sent when the grid is hidden, or when the grid is
                        // shown and the "ZENRANO_ALM" plugin entry exists. If neither holds, the
                        // listener keeps whatever value an earlier test left in it.
                        if ((AppContext.showGrid && AppContext.pluginVersions.get("ZENRANO_ALM") != null) || !AppContext.showGrid) {
                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "sending kalistick start message...");
                            testCampaignThread.listener = SessionRunner.startKalistick(testId4, testName);
                        }
                        if (testCampaignThread.listener != null) {
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("setting launcher's kalistick environment variable: -Dkalistick.tceId=").append(testCampaignThread.listener.tceId).toString());
                            launcher.setKalistickEnvironmentVariable(new StringBuffer().append("-Dkalistick.tceId=").append(testCampaignThread.listener.tceId).toString());
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("setting launcher's kalistick addCookie URL: kalistick_id=").append(testCampaignThread.listener.tceId).toString());
                            launcher.setKalistickAddCookieUrl(AppContext.applicationConfigBackup.getKalistickUrlAddCookie().replaceFirst("kalistick_id", new StringBuffer().append("").append(testCampaignThread.listener.tceId).toString()));
                        }
                    }
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "clearing test message attachments...");
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("==> executing test ").append(testId4).append(":").append(testPath).append(":").append(testName).append("...").toString());
                    Vector testcaseExecutionVector3 = testExecution2.getTestcaseExecutionVector();
                    int nbTestcases = testcaseExecutionVector3.size();
                    // Attribute values for the test, or an empty vector when the map has none.
                    // preRun always receives a vector.
                    Vector testValues = testAttributeValuesHashMap.get(new Integer(testId4)) != null ? (Vector) testAttributeValuesHashMap.get(new Integer(testId4)) : new Vector();
                    // The preRun result picks the path. 1 runs the testcases, 10 steps back one
                    // test, 15 skips ahead and 2 records every testcase with that result without
                    // running them. Any other value, 13 included, goes to the pause check and then
                    // postRun.
                    CReturnStatus testStart = launcher.preRun(testId4, testPath, testName, testValues, testAdditionalInfo);
                    if (testStart.getResult() == 1) {
                        CReturnStatus testcaseFailure = new CReturnStatus((short) 0);
                        if (nbTestcases > 0) {
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append(nbTestcases).append(" testcase(s) to execute !").toString());
                            // Runs each testcase of the test in order. Result codes 11 and 12 move
                            // j2 backward, so a testcase can run more than once.
                            for (int j2 = 0; j2 < nbTestcases; j2++) {
                                // Needed after result 11 at the first testcase: j2 becomes -2, the
                                // increment gives -1, and this resets it to 0. The upper guard
                                // cannot trigger, because the loop condition is checked first.
                                if (j2 < 0) {
                                    j2 = 0;
                                }
                                if (j2 >= nbTestcases) {
                                    j2 = nbTestcases - 1;
                                }
                                CTestcaseExecution testcaseExecution = (CTestcaseExecution) testcaseExecutionVector3.elementAt(j2);
                                int testcaseId3 = testcaseExecution.getId();
                                int absoluteIdx = testcaseExecution.getIndex();
                                String testcaseName = testcaseExecution.getName();
                                String testcaseAdditionalInfo = testcaseExecution.getAdditionalInfo();
                                // Testcases in done, preset by the server or by the asset check,
                                // are skipped without synchronization and without the
                                // next-testcase flag call.
                                if (testCampaignThread.done.contains(testcaseId3)) {
                                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("skipping testcase ").append(testcaseId3).append(" (already set as NOT_EXECUTABLE)...").toString());
                                } else {
                                    // Waits for this testcase's turn across instances before the
                                    // pause and stop checks.
                                    SessionRunner.waitForTestcaseSynchro(testCampaignThread.context.getThreadState(), testCampaignThread.mode, testCampaignThread.campaignId, testCampaignThread.duration, testcaseId3, testCampaignThread.statusCode);
                                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("==> executing testcase index ").append(absoluteIdx).append(" (id=").append(testcaseId3).append(")...").toString());
                                    // Pause handling applies only to launchers outside these five
                                    // names. When the state is 3, the thread waits on the state
                                    // object, releasing its monitor, until another thread calls
                                    // notify. An interrupt is only traced, and the testcase
                                    // continues.
                                    if (!testCampaignThread.campaignLabel.equals("tabular_manual.jar") && !testCampaignThread.campaignLabel.equals("tabular_step_manual.jar") && !testCampaignThread.campaignLabel.equals("tree_step_manual.jar") && !testCampaignThread.campaignLabel.equals("manual.jar") && !testCampaignThread.campaignLabel.equals("simple_manual.jar")) {
                                        synchronized (testCampaignThread.context.getThreadState()) {
                                            if (testCampaignThread.context.getThreadState().getState() == 3) {
                                                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "waiting for test execution to be unpaused...");
                                                try {
                                                    testCampaignThread.context.getThreadState().wait();
                                                } catch (InterruptedException e) {
                                                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#cat ses thread#  ", "exception during wait()...");
                                                }
                                            }
                                        }
                                    }
                                    // The default of 4 is overwritten under the lock. The state
                                    // read after any pause decides what happens to this testcase.
                                    short myState = 4;
                                    synchronized (testCampaignThread.context.getThreadState()) {
                                        myState = testCampaignThread.context.getThreadState().getState();
                                    }
                                    // State 4 means the user stopped the session. The break leaves
                                    // the testcase loop, and the stop check after the loop then
                                    // ends the test loop as well.
                                    if (myState == 4) {
                                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "skipping testcase execution (user stopped the campaign session)");
                                        break;
                                    } else if (myState == 2) {
                                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "clearing testcase message attachments...");
                                        launcher.clearTestcaseMessageAttachments();
                                        // Parameter values for the testcase, or an empty vector
                                        // when the map has none.
                                        Vector testcaseValues = testcaseParamValuesHashMap.get(new Integer(testcaseId3)) != null ? (Vector) testcaseParamValuesHashMap.get(new Integer(testcaseId3)) : new Vector();
                                        CReturnStatus testcaseStart = launcher.run(testId4, testPath, testName, testcaseId3, absoluteIdx, testcaseName, testcaseValues, testcaseAdditionalInfo);
                                        if (testcaseStart.getResult() == 10) {
                                            if (i4 >= 0) {
                                                // Result 10 from a testcase goes back to the
                                                // previous test. Subtracting 2 here, then breaking,
                                                // lets the outer loop's increment land one test
                                                // earlier. From test 3 this gives 3 - 2 + 1 = 2.
                                                // From test 0 the index is held at -1, so the
                                                // increment lands on test 0 again.
                                                i4 -= 2;
                                                if (i4 < 0) {
                                                    i4 = -1;
                                                }
                                            }
                                            break;
                                        } else if (testcaseStart.getResult() == 11) {
                                            if (j2 >= 0) {
                                                j2 -= 2;
                                            }
                                            continue;
                                        } else if (testcaseStart.getResult() == 12) {
                                            if (j2 >= 0) {
                                                j2--;
                                            }
                                            continue;
                                        } else if (testcaseStart.getResult() != 14) {
                                            // Result 15 moves the flag on and then leaves the
                                            // testcase loop. The remaining testcases of this test
                                            // are not run, and the test goes on to the stop check
                                            // and postRun.
                                            if (testcaseStart.getResult() == 15) {
                                                SessionRunner.setNextTestcaseFlag(testCampaignThread.mode, testCampaignThread.priority, testCampaignThread.duration, testExecutionVector, i4, testcaseExecutionVector3, j2);
                                                break;
                                            } else if (testcaseStart.getResult() == 13) {
                                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#cat ses thread#  ", "pause result received !");
                                            } else {
                                                // A notification mail goes out only for result 2,
                                                // and only when per-failed-testcase notification is
                                                // enabled. It carries the testcase's message
                                                // attachments and a result XML built from the
                                                // launcher's data.
                                                if (AppContext.applicationConfigBackup.isEmailNotificationPerFailedTestcaseEnabled()) {
                                                    if (testcaseStart.getResult() == 2) {
                                                        Vector messageAttachmentVector = launcher.getTestcaseMessageAttachments();
                                                        String xmlResponse = SessionRunner.buildTestcaseResultXml(launcher, testcaseId3, absoluteIdx, testcaseName, testcaseAdditionalInfo, testCampaignThread.runSettings.getSessionName(), testcaseValues, testcaseStart);
                                                        EmailNotifier sendEM = new EmailNotifier(testCampaignThread.runSettings.getOperatorEmail(), testCampaignThread.runSettings.getFollowerEmails(), messageAttachmentVector, xmlResponse);
                                                        sendEM.sendNotification();
                                                    }
                                                }
                                                // Every result not handled above, pause 13 excepted,
                                                // is stored with the testcase's attachments. The
                                                // shared nodesById map and the current listener are
                                                // passed along.
                                                SessionRunner.recordTestcaseResultWithAttachments(testCampaignThread.campaignId, testCampaignThread.priority, launcher, testcaseStart, CCalendarUtils.getTimezonedInstance().getTimeInMillis(), testId4, testcaseId3, true, testCampaignThread.nodesById, testCampaignThread.listener);
                                            }
                                        }
                                    }
                                    // Moves the synchronization flag to the next testcase after
                                    // each one that was not skipped and did not exit early.
                                    SessionRunner.setNextTestcaseFlag(testCampaignThread.mode, testCampaignThread.priority, testCampaignThread.duration, testExecutionVector, i4, testcaseExecutionVector3, j2);
                                }
                            }
                        } else {
                            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#cat ses thread#  ", "no testcase to execute !");
                        }
                        // Checked after the testcase loop, so a stop during any testcase also ends
                        // the test loop.
                        short myState2 = 4;
                        synchronized (testCampaignThread.context.getThreadState()) {
                            myState2 = testCampaignThread.context.getThreadState().getState();
                        }
                        if (myState2 == 4) {
                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "skipping test execution (user stopped the campaign session)");
                            launcher.postRun(testId4, testPath, testName);
                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "getting test message attachments...");
                            SessionRunner.uploadLauncherAttachments(launcher, testCampaignThread.campaignId, testId4, testCampaignThread.priority);
                            // postRun and the attachment upload still happen for the stopped test.
                            // The break then skips its duration update and next-test flag and goes
                            // straight to finalization.
                            break;
                        }
                    } else if (testStart.getResult() == 10) {
                        i4 -= 2;
                        if (i4 < 0) {
                            i4 = -1;
                        }
                        launcher.postRun(testId4, testPath, testName);
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "getting test message attachments...");
                        SessionRunner.uploadLauncherAttachments(launcher, testCampaignThread.campaignId, testId4, testCampaignThread.priority);
                        continue;
                    } else if (testStart.getResult() == 15) {
                        launcher.postRun(testId4, testPath, testName);
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "getting test message attachments...");
                        SessionRunner.uploadLauncherAttachments(launcher, testCampaignThread.campaignId, testId4, testCampaignThread.priority);
                        SessionRunner.setNextTestcaseFlagFromTest(testCampaignThread.mode, testCampaignThread.priority, testCampaignThread.duration, testExecutionVector, i4);
                        SessionRunner.setNextTestFlag(testCampaignThread.mode, testCampaignThread.priority, testCampaignThread.duration, testExecutionVector, i4);
                        continue;
                    } else {
                        if (testStart.getResult() == 13) {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#cat ses thread#  ", "pause result received !");
                        } else if (testStart.getResult() == 2) {
                            long simulatedExecutionDate = CCalendarUtils.getTimezonedInstance().getTimeInMillis();
                            testStart.setResult((short) 2);
                            for (int j3 = 0; j3 < nbTestcases; j3++) {
                                int testcaseId4 = ((CTestcaseExecution) testcaseExecutionVector3.elementAt(j3)).getId();
                                // Timestamps are spaced 10 ms apart so the records stay distinct
                                // and ordered. With base T and three testcases they are T, T+10
                                // and T+20.
                                SessionRunner.recordTestcaseResultWithAttachments(testCampaignThread.campaignId, testCampaignThread.priority, launcher, testStart, simulatedExecutionDate + (10 * j3), testId4, testcaseId4, false, testCampaignThread.nodesById, testCampaignThread.listener);
                            }
                            launcher.postRun(testId4, testPath, testName);
                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "getting test message attachments...");
                            SessionRunner.uploadLauncherAttachments(launcher, testCampaignThread.campaignId, testId4, testCampaignThread.priority);
                            SessionRunner.setNextTestcaseFlagFromTest(testCampaignThread.mode, testCampaignThread.priority, testCampaignThread.duration, testExecutionVector, i4);
                            SessionRunner.setNextTestFlag(testCampaignThread.mode, testCampaignThread.priority, testCampaignThread.duration, testExecutionVector, i4);
                            continue;
                        }
                        // Other preRun results, including 13, wait here while the state is 3, but
                        // only for non-manual launchers, and then continue to postRun.
                        if (!testCampaignThread.campaignLabel.equals("tabular_manual.jar") && !testCampaignThread.campaignLabel.equals("tabular_step_manual.jar") && !testCampaignThread.campaignLabel.equals("tree_step_manual.jar") && !testCampaignThread.campaignLabel.equals("manual.jar") && !testCampaignThread.campaignLabel.equals("simple_manual.jar")) {
                            synchronized (testCampaignThread.context.getThreadState()) {
                                if (testCampaignThread.context.getThreadState().getState() == 3) {
                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "waiting for test execution to be unpaused...");
                                    try {
                                        testCampaignThread.context.getThreadState().wait();
                                    } catch (InterruptedException e2) {
                                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#cat ses thread#  ", "exception during wait()...");
                                    }
                                }
                            }
                        }
                        // The state is read under the lock, but the value is not used on this
                        // path.
                        synchronized (testCampaignThread.context.getThreadState()) {
                            testCampaignThread.context.getThreadState().getState();
                        }
                    }
                    // Shared end of every test that was not diverted by a continue or break above.
                    // The test's message attachments are uploaded after postRun.
                    launcher.postRun(testId4, testPath, testName);
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "getting test message attachments...");
                    SessionRunner.uploadLauncherAttachments(launcher, testCampaignThread.campaignId, testId4, testCampaignThread.priority);
                    long testDuration = 0;
                    // The result-2 branch has already continued, so only a preRun result of 1 gets
                    // a measured duration stored.
                    if (testStart.getResult() == 1 || testStart.getResult() == 2) {
                        testDuration = CCalendarUtils.getTimezonedInstance().getTimeInMillis() - realCalendar.getTimeInMillis();
                        long storedEstimatedTime = XStudioRestApi.getTestEstimatedTime(new StringBuffer().append("").append(testId4).toString());
                        System.out.println(new StringBuffer().append("- - - - storedEstimatedTime = ").append(storedEstimatedTime).toString());
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("test duration - stored=").append(storedEstimatedTime).append(" measured=").append(testDuration).toString());
                        if (storedEstimatedTime > 0) {
                            // Weighted average that gives the stored estimate four parts in five.
                            // A stored 10000 ms with a measured 5000 ms gives (40000 + 5000) / 5 =
                            // 9000. Without a positive stored value, the measured duration is
                            // stored as it is.
                            long storedEstimatedTime2 = ((storedEstimatedTime * 4) + testDuration) / 5;
                            XStudioRestApi.updateTestEstimatedTime(new StringBuffer().append("").append(testId4).toString(), storedEstimatedTime2);
                        } else {
                            XStudioRestApi.updateTestEstimatedTime(new StringBuffer().append("").append(testId4).toString(), testDuration);
                        }
                    }
                    // Moves the flag to the next test once this one is fully processed.
                    SessionRunner.setNextTestFlag(testCampaignThread.mode, testCampaignThread.priority, testCampaignThread.duration, testExecutionVector, i4);
                }
            }
        }
        // Normal finalization, which, unlike the early exits, passes the Kalistick listener. The
        // launcher is terminated only after the session is finalized.
        SessionRunner.finalizeSession(testCampaignThread.campaignId, testCampaignThread.priority, testExecutionVector, testCampaignThread.nodesById, testCampaignThread.listener);
        testCampaignThread.finished = true;
        launcher.terminate();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "getting session message attachments...");
        Vector sessionMessageAttachmentsVector3 = launcher.getSessionMessageAttachments();
        if (sessionMessageAttachmentsVector3 != null && sessionMessageAttachmentsVector3.size() > 0) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("uploading attachments to campaign session id ").append(testCampaignThread.campaignId).append("...").toString());
            SessionRunner.uploadSessionAttachments(sessionMessageAttachmentsVector3, testCampaignThread.campaignId);
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "deleting attachments...");
            launcher.deleteSessionMessageAttachments();
        }
        Object unused = null;
        // Synchronization rows are removed after the session attachments are handled, with the
        // same priority and duration keys used when they were inserted.
        int count2 = XStudioRestApi.deleteInstanceSyncId(new StringBuffer().append("").append(testCampaignThread.priority).toString(), new StringBuffer().append("").append(testCampaignThread.duration).toString());
        if (count2 > 0) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append(count2).append(" deleted synchronization data").toString());
        }
        // The warning depends on notReadyTestcaseCount as left by the last test the loop reached,
        // and on the not-implemented-testcase notification setting.
        if (AppContext.applicationConfigBackup.isNotImplementedTestcaseNotificationEnabled() && notReadyTestcaseCount != 0) {
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#cat ses thread#  ", "at least one testcase was declared as not ready for manual/automated run !");
            CUtils.showErrorMessage(null, AppSettings.localization.getTerm("warning.title.Not_ready_testcases"), AppSettings.localization.getTerm("warning.content.Not_ready_testcases"), 2);
        }
        // Resets the first-testcase flag, using level and the context's specifications, before the
        // shared end-of-execution step.
        SessionRunner.setFirstTestcaseFlag(testCampaignThread.mode, testCampaignThread.level, testCampaignThread.duration, testCampaignThread.context.getContext().getSpecifications());
        endTestExecution();
    }

    /**
     * The second argument is the caller's SUT id. The launcher's SUT name and version are copied
     * into the run settings only when the server returns a positive generated id. Otherwise the
     * settings are left unchanged.
     */
    private void storeSutInfo(CLauncher launcher, int sessionId) {
        int generatedSutId = XStudioRestApi.updateSessionGeneratedSut(new StringBuffer().append("").append(this.campaignThread.campaignId).toString(), new StringBuffer().append("").append(sessionId).toString(), launcher.getSutName(), launcher.getSutVersion());
        if (generatedSutId > 0) {
            this.campaignThread.runSettings.setSutId(generatedSutId);
            this.campaignThread.runSettings.setSutName(launcher.getSutName());
            this.campaignThread.runSettings.setSutVersion(launcher.getSutVersion());
        }
    }

    /**
     * Common ending for every path after the launcher has been configured. It sets the test item's
     * end time to zero, sets state 4 and notifies one thread waiting on the thread state, sets
     * finished and then asks for garbage collection.
     */
    private void endTestExecution() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "ending test execution...");
        this.campaignThread.testItem.getEndTime().setTimeMillis(0L);
        // Statistics are reloaded from the server only when useProxy is not set.
        if (!this.campaignThread.useProxy) {
            loadResultsStats();
        }
        // The notify is done under the lock on the state object, so a thread waiting on it wakes
        // and sees state 4.
        synchronized (this.campaignThread.context.getThreadState()) {
            this.campaignThread.context.getThreadState().setState((short) 4);
            this.campaignThread.context.getThreadState().notify();
        }
        this.campaignThread.finished = true;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "*** forced garbage collection ***");
        System.gc();
    }

    /**
     * Fetches aggregate testcase statistics scoped by campaign id, duration, nodeCount and level,
     * all sent as strings, and stores them on the test item.
     */
    private void loadResultsStats() {
        CResultsStats resultsStats = CConversionUtils.jsonToResultsStats(XStudioRestApi.getInstanceTestcasesStats(new StringBuffer().append("").append(this.campaignThread.campaignId).toString(), new StringBuffer().append("").append(this.campaignThread.duration).toString(), new StringBuffer().append("").append(this.campaignThread.nodeCount).toString(), new StringBuffer().append("").append(this.campaignThread.level).toString()));
        this.campaignThread.testItem.setStats(resultsStats);
    }

    /**
     * Decides from the recorded statuses of a test's parents whether it runs. Status 2 on any
     * parent decides at once through the threadCount option. Otherwise, status 6 on any parent
     * applies the retryCount option. For options 2 and 3, the test's testcases are recorded with
     * status 2 or 6 before false is returned.
     */
    private boolean shouldExecuteTest(int testId, CTestExecution testExecution, CLauncher launcher) {
        boolean presetTestStatusAsUnknown = false;
        ArrayList parents = new ArrayList();
        // Fills parents with every ancestor reachable through the dependency map, not just the
        // direct parents.
        SessionRunner.collectAllParents(this.campaignThread.nodesByName, parents, testId);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("parents of ").append(testId).append(" are ").append(parents).toString());
        for (int j = 0; j < parents.size(); j++) {
            int parentId = ((Integer) parents.get(j)).intValue();
            // A parent missing from nodesById, or holding a value that is not a Short, keeps
            // status 1, because the exception is swallowed. Such a parent never blocks the test.
            short status = 1;
            try {
                status = ((Short) this.campaignThread.nodesById.get(parentId)).shortValue();
            } catch (Exception e) {
            }
            // The first parent with status 2, which the trace reports as failed, returns straight
            // from the switch. Parents later in the list are not examined, even ones with status
            // 6.
            if (status == 2) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("at least one of the parent tests (").append(parentId).append(") has failed").toString());
                // Option 1 runs the test anyway. Option 2 records its testcases with status 2, and
                // option 3 with status 6. Any other value runs the test after a trace.
                switch (this.campaignThread.threadCount) {
                    case 1:
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("using the parent failed option: executing test ").append(testId).toString());
                        return true;
                    case 2:
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("using the parent failed option: set as failed test ").append(testId).toString());
                        SessionRunner.skipDependentTestcases(this.campaignThread.campaignId, this.campaignThread.priority, testId, (short) 2, testExecution, launcher, this.campaignThread.nodesById, this.campaignThread.listener);
                        return false;
                    case 3:
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("using the parent failed option: set as unknown test ").append(testId).toString());
                        SessionRunner.skipDependentTestcases(this.campaignThread.campaignId, this.campaignThread.priority, testId, (short) 6, testExecution, launcher, this.campaignThread.nodesById, this.campaignThread.listener);
                        return false;
                    default:
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#cat ses thread#  ", "impossible to use the parent failed option");
                        return true;
                }
            } else if (status == 6) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("at least one of the parent tests (").append(parentId).append(") has the status unknown").toString());
                presetTestStatusAsUnknown = true;
            }
        }
        if (presetTestStatusAsUnknown) {
            // Same choices as for a failed parent, but read from retryCount: 1 runs, 2 records
            // status 2, 3 records status 6, and any other value runs.
            switch (this.campaignThread.retryCount) {
                case 1:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("using the parent unknown option: executing test ").append(testId).toString());
                    return true;
                case 2:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("using the parent unknown option: set as failed test ").append(testId).toString());
                    SessionRunner.skipDependentTestcases(this.campaignThread.campaignId, this.campaignThread.priority, testId, (short) 2, testExecution, launcher, this.campaignThread.nodesById, this.campaignThread.listener);
                    return false;
                case 3:
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", new StringBuffer().append("using the parent unknown option: set as not executed test ").append(testId).toString());
                    SessionRunner.skipDependentTestcases(this.campaignThread.campaignId, this.campaignThread.priority, testId, (short) 6, testExecution, launcher, this.campaignThread.nodesById, this.campaignThread.listener);
                    return false;
                default:
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#cat ses thread#  ", "impossible to use the parent unknown option");
                    return true;
            }
        }
        // No parent has status 2 or 6, so the test runs.
        return true;
    }
}
