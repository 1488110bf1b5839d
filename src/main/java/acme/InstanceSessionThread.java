/*
 * Runs one campaign-session instance to completion on the calling thread, all inside the
 * constructor. Setup comes first: each launcher named by context.launcherIndexes is loaded and
 * given the SUT, session and per-test data, tests whose asset rules fail are preset as not
 * executable, and, when resume is allowed, the work is trimmed to the selected testcases. The
 * execution loop then walks context.tests.getTestExecutions() and calls preRun, run and postRun on
 * the launcher that owns each test, before finalizing results and releasing every launcher. All
 * working state lives in the shared SessionContext, and its thread-state object is the monitor
 * used to pause (state 3) and stop (state 4) the run. Setup must finish before execution, because
 * the loop reads the launchers map, the not-executable id lists and parentMap that setup fills.
 * Each return path ends through endSession.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Node;

class InstanceSessionThread 
{
	/**
	 * Shared session state, read for inputs and written back with results (launchers, id lists,
	 * testStatuses, parentMap, finished), so other holders of the same context can see the run
	 * progress.
	 */
	final SessionContext context;	

	/**
	 * Runs the whole session synchronously, so the caller stays blocked until endSession has run.
	 * It either returns early through endSession after a launch error or when nothing is
	 * executable, or it runs every test and then finalizes.
	 */
	InstanceSessionThread(SessionContext context) 
	{
		this.context = context;

		// Logs whether this runs on the Swing event dispatch thread; if it does, the popups and
		// the wait() calls below block the UI for the whole session.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "==> CInstanceSessionThread (serial) running from EDT: " + javax.swing.SwingUtilities.isEventDispatchThread());

		// Get sut info
		final int sutId = context.sut.getSutId();
		// The SUT values are read once into locals and reused for every launcher and for
		// initialize. A later createSut call updates context.sut, but these locals keep their
		// earlier values.
		final String sutName = context.sut.getSutName();
		final String sutVersion = context.sut.getSutVersion();
		final String operatorName = context.sut.getOperatorName();
		final String operatorEmail = context.sut.getOperatorEmail();
		// Get CC email address
		final Vector ccEmails = context.sut.getFollowerEmails();

		// Fill in test and testcase attribute values
		final HashMap testAttributes = CConversionUtils.jsonToHashmapTestAttributes(context.scheduled ? XStudioRestApi.getScheduledSessionTestAttributeValues("" + context.campaignSessionId) : XStudioRestApi.getSessionTestAttributeValues("" + context.campaignSessionId));
		// The scheduled flag selects which endpoint family both maps come from. Attributes are
		// keyed by test id and used at preRun; params are keyed by testcase id and used at run. A
		// missing key falls back to an empty Vector at both places.
		final HashMap testcaseParams = CConversionUtils.jsonToHashmapTestcaseParams(context.scheduled ? XStudioRestApi.getScheduledSessionTestcaseParamValues("" + context.campaignSessionId) : XStudioRestApi.getSessionTestcaseParamValues("" + context.campaignSessionId));

		// Get test asset info (only if at least one test)
		HashMap assetRulesByTest = new HashMap();
		// With no tests, both maps stay empty and the asset-rule loop below has nothing to look
		// up.
		HashMap assetRuleIdByTest = new HashMap();
		// Skips the two server calls when the test id list is empty.
		if (context.tests.getTestIds().size() > 0)
		{
			// Maps each test id to a CIdArrayDescriptor whose idArray lists the assets that test
			// requires.
			assetRulesByTest = CConversionUtils.jsonToHashmapIdIdArray(XStudioRestApi.getTestAssets(CConversionUtils.vectorToDelimitedString(context.tests.getTestIds())));
			// Maps each test id to a CIdDescriptor whose id is the rule number, later cast to
			// short. Every test checked below must have an entry here, because the descriptor is
			// dereferenced without a null check.
			assetRuleIdByTest = CConversionUtils.jsonToHashmapIdId(XStudioRestApi.getTestAssetRule(CConversionUtils.vectorToDelimitedString(context.tests.getTestIds())));
		}

		// Get session asset ids
		Vector assets = (Vector)CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(XStudioRestApi.getSessionAssets("" + context.campaignSessionId)).get(context.campaignSessionId);
		// Rebuilt on every run, holding only the numeric asset ids taken from the descriptors.
		context.availableAssetIds = new Vector();
		// The lookup yields null when the server result has no entry for this session id, and the
		// available-asset list then stays empty.
		if (assets != null)
		{
			CIdAndNameDescriptor descriptor;
			for (Iterator i=assets.iterator(); i.hasNext(); )
			{
				// Each element is cast to CIdAndNameDescriptor, and only its id is kept.
				descriptor = (CIdAndNameDescriptor)i.next();
				context.availableAssetIds.add(Integer.valueOf(descriptor.id));
			}
		}

		// Set notExecutableTestIds
		context.notExecutableTestIds = new Vector();
		// The id lists start empty here. The launcher loop only appends to them, so entries from
		// every launcher reach the execution phase.
		context.notExecutableTestcaseIds = new Vector();
		context.executedTestIds = new Vector();

		// Set selectedTestcaseIds
		context.selectedTestcaseIds = new Vector();

		// Init controls
		boolean launchError = false;
		// launchError is sticky across launchers once set. executableTestExisting becomes true as
		// soon as any launcher still has tests after filtering.
		boolean executableTestExisting = false;

		// Loop on launchers
		for (int i=0; i < context.launcherIndexes.size(); i++)
		{
			// Get the launcher name
			int launcherIndex = (Integer)context.launcherIndexes.get(i);
			// launcherIndex is a key rather than a position. Names, launchers and the category
			// maps are all looked up by it, while the cloned configuration nodes further down are
			// taken by loop position i, so the two orderings must line up.
			String launcherName = (String)context.launcherNames.get(launcherIndex);

			// A new map is created on every launcher pass, so only the map from the last pass
			// survives into the execution phase.
			context.testStatuses = new HashMap();

			// A null result means no loadable launcher matches the name.
			CLauncher launcher = SessionRunner.loadLauncher(launcherName, context.handle, context.url);
			// The three tabular/tree manual launchers are rejected just like a missing one,
			// because this code runs sessions sequentially. The outer loop still continues over
			// the remaining launchers, but launchError stays true, so execution never starts.
			if ( (null == launcher) 
					|| (launcherName.equals("tabular_manual.jar")) 
					|| (launcherName.equals("tabular_step_manual.jar")) 
					|| (launcherName.equals("tree_step_manual.jar")) 
				)
			{
				// Notify the session thread
				synchronized (context.handle.getThreadState())
				{
					// The state is changed and notify() is called while holding the monitor.
					// notify() requires that, and any thread waiting on the thread state wakes and
					// sees the stopped state.
					context.handle.getThreadState().setState((short) 4);
					context.handle.getThreadState().notify();
				}
				// Marks the session finished right away, even though the remaining launchers are
				// still processed.
				context.finished = true;

				// Initialise controls
				launchError = true;

				// An error occured
				if (null == launcher)
				{
					// Launcher name doesn't match to any loadable launcher!
					CUtils.showErrorMessage(null, AppSettings.localization.getTerm("error.title.Operation_impossible"), "launcher <b>" + launcherName + "</b> not found", 2);
				}
				else if( ((launcherName.equals("tabular_manual.jar")) 
						|| (launcherName.equals("tabular_step_manual.jar")) 
						|| (launcherName.equals("tree_step_manual.jar"))))
				{
					// Raised for the manual launchers; the null case is reported just above.
					CUtils.showErrorMessage(null, AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content.Could_not_execute_session_sequentially"), 2);
				}
			}
			else
			{
				// Set the launcher
				context.launchers.put(launcherIndex, launcher);

				// Set max size for attachments
				launcher.setMaxSizeAttachments(AppContext.applicationConfigBackup.getAttachmentsTestExecutionAttachmentMaxSize());

				// Set the configuration 
				launcher.setConfiguration((Node)context.tests.getClonedXmlNodes().get(i));

				// Set the campaign session and instance ids
				launcher.setCampaignSessionAndInstanceId(context.campaignSessionId, context.campaignId, context.instanceId);

				// Set the sut id and name
				launcher.setSutId(sutId);
				launcher.setSutName(sutName);
				launcher.setSutVersion(sutVersion);
				launcher.setOperatorName(operatorName);
				launcher.setOperatorEmail(operatorEmail);

				// Set cc email address
				launcher.setCcEmailVector(ccEmails);

				// Set requirement type and bugtracking type
				launcher.setRequirementType(AppContext.requirementDatabaseTypes);
				launcher.setBugtrackingType(AppContext.bugTrackingDatabaseTypes);

				// Set campaignSessionAttachments
				launcher.setCampaignSessionAttachments(context.sut.getSessionAttachments());
				launcher.setCampaignSessionAssets(context.sut.getCampaignSessionAssets());

				// Get matching tests for this launcher
				Vector tests = (Vector)context.tests.getCategoryTestExecutions().get(launcherIndex);
				// Insert default testcases
				Vector injectedTestExecutions = SessionRunner.insertDefaultTestcases(tests, launcher, launcherName, context.handle);
				// Set progress counter total
				context.progress.getStatistics().setTotal(injectedTestExecutions.size());
				// Add tests to pending tests
				context.tests.getTestcaseIds().addAll(injectedTestExecutions);
				// Set tests
				launcher.setTestExecutionVector(tests);
				// The test ids and testcase ids for this launcher come from the category maps
				// keyed by launcherIndex.
				launcher.setTestIdVector((Vector)context.tests.getCategoryTestIds().get(launcherIndex));
				launcher.setTestcaseIdVector((Vector)context.tests.getCategoryTestcaseIds().get(launcherIndex));
				launcher.setTestIdTestcaseIdVectorHashmap(context.tests.getIndexMap());
				launcher.setTestAttachmentsHashtable(context.tests.getTestAttachments());
				launcher.setTestAssetsHashtable(context.tests.getTestAssets());
				// Gives the launcher one pair of defect tables per bug-tracking connector, indexed
				// 0 to nbConnectors-1.
				for (int connectorPos=0;connectorPos < AppSettings.bugTrackingConfigBackup.nbConnectors; connectorPos++) {
					launcher.setTestDefectsInOtherSessionsHashtable(connectorPos, context.tests.getDefectsInOtherSessions(connectorPos));
					launcher.setTestDefectsInCurrentSessionHashtable(connectorPos, context.tests.getDefectsInCurrentSession(connectorPos));
				}
				launcher.setTestcaseAttachmentsHashtable(context.tests.getTestcaseAttachments());
				launcher.setTestcaseMessageAttachmentsHashtable(context.progress.getIdMap());
				launcher.setTestPrerequisiteLinkedHashMap(context.tests.getTestPrerequisites());
				launcher.setTestDescriptionLinkedHashMap(context.tests.getTestDescriptions());
				launcher.setTestcaseDescriptionLinkedHashMap(context.tests.getNameMap());
				launcher.setTestcaseStepsLinkedHashMap(context.tests.getValueMap());
				launcher.setTestcaseEditorTypeLinkedHashMap(context.tests.getOrderMap());
				launcher.setTestBooleanCustomFieldsHashtable(context.tests.getTestBooleanCustomFields());
				launcher.setTestIntegerCustomFieldsHashtable(context.tests.getTestIntegerCustomFields());
				launcher.setTestStringCustomFieldsHashtable(context.tests.getTestStringCustomFields());
				launcher.setTestHtmlCustomFieldsHashtable(context.tests.getTestHtmlCustomFields());
				launcher.setTestStringChoiceCustomFieldsHashtable(context.tests.getTestStringChoiceCustomFields());
				launcher.setTestcaseBooleanCustomFieldsHashtable(context.tests.getTestcaseBooleanCustomFields());
				launcher.setTestcaseIntegerCustomFieldsHashtable(context.tests.getTestcaseIntegerCustomFields());
				launcher.setTestcaseStringCustomFieldsHashtable(context.tests.getTestcaseStringCustomFields());
				launcher.setTestcaseHtmlCustomFieldsHashtable(context.tests.getTestcaseHtmlCustomFields());
				launcher.setTestcaseStringChoiceCustomFieldsHashtable(context.tests.getTestcaseStringChoiceCustomFields());
				// Set Sut Custom Fields 
				launcher.setSutBooleanCustomFieldsVector(context.sut.getSutBooleanCustomFields());
				launcher.setSutIntegerCustomFieldsVector(context.sut.getSutIntegerCustomFields());
				launcher.setSutStringCustomFieldsVector(context.sut.getSutStringCustomFields());
				launcher.setSutHtmlCustomFieldsVector(context.sut.getSutHtmlCustomFields());
				launcher.setSutStringChoiceCustomFieldsVector(context.sut.getSutStringChoiceCustomFields());
				// Set test attribute values
				launcher.setTestAttributeValuesHashMap(testAttributes);
				// Set testcase params
				launcher.setTestcaseParamValuesHashMap(testcaseParams);

				// Set NOT_EXECUTABLE testcases
				context.notExecutableTestcaseIds.addAll(CConversionUtils.jsonIdListToIntegerVector(XStudioRestApi.getSessionTestcasesWithStatus("" + context.campaignSessionId, "" + launcherIndex, "" + context.instanceId, "4")));
				// This list is extended per launcher with the ids the server reports with status
				// "4". Ids added for earlier launchers are kept, so every launcher's entries
				// survive into the execution loop.
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#cat ses thread#  ", "Testcases currently set as NOT_EXECUTABLE (before checking the asset rules): " + context.notExecutableTestcaseIds);
				// The launcher receives the list before the asset-rule loop below appends more ids
				// to the same list object.
				launcher.setNotExecutableTestcaseIdVector(context.notExecutableTestcaseIds);

				// Checks each test of this launcher against its asset rule. Any test that fails is
				// preset, and every one of its testcases is recorded, without being run.
				for (int k=0; k < tests.size(); k++)
				{
					// Init control
					boolean executableTestcaseExisting = false;

					CTestExecution testExec = (CTestExecution)tests.get(k);
					int testId = testExec.getId();
					// These testcase executions are the same objects the execution loop later
					// walks.
					Vector testcaseExecVector = testExec.getTestcaseExecutionVector();

					// matchesAssetRule gets the required asset ids (an empty list when the test
					// has none), a copy of the available ids, and the rule id cast to short.
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#cat ses thread#  ", "checking if test " + testId + " is executable in regards to asset rules...");
					// Get matching asset rule
					CIdArrayDescriptor testAssets = (CIdArrayDescriptor)assetRulesByTest.get(testId);
					// Set up test boolean status according to asset rules
					if( !(SessionRunner.matchesAssetRule((null != testAssets)?testAssets.idArray:new ArrayList(), new ArrayList(context.availableAssetIds), (short) ((CIdDescriptor)assetRuleIdByTest.get(testId)).id)) )
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#cat ses thread#  ", "presetting the test " + testId + " as NOT_EXECUTABLE (missing required assets)...");
						// Adding the test id here makes the execution loop skip this test
						// entirely.
						context.notExecutableTestIds.add(Integer.valueOf(testId));

						// Preset all its testcase as NOT_EXECUTABLE (no run at all!)
						for (int l=0; l < testcaseExecVector.size(); l++)
						{
							int testcaseId = ((CTestcaseExecution)testcaseExecVector.get(l)).getId();
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#cat ses thread#  ", "presetting the testcase " + testcaseId + " as NOT_EXECUTABLE (missing required assets)...");
							// The testcase id is added so that, if the test is ever reached, this
							// testcase is skipped too.
							context.notExecutableTestcaseIds.add(Integer.valueOf(testcaseId));

							// Insert empty step messages (no run)
							Vector stepMessageVector = new Vector();
							// A single step message with status 4 is written as the testcase
							// result, so the result exists in the database even though nothing
							// ran.
							stepMessageVector.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 4, "Not executable because the test or the session is [b]missing some required assets[/b])."));
							// Notify testcase end in database
							SessionRunner.insertTestcaseResultJson(context.campaignSessionId, context.instanceId, new CReturnStatus((short) 4, stepMessageVector), testcaseId, CCalendarUtils.getTimezonedInstance().getTimeInMillis());
						}

						// Notify test end in database
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#cat ses thread#  ", "consolidating presets at test " + testId + " level...");
						// Consolidates the test-level result once, after all its testcases are
						// written, passing the current testStatuses map and integration session.
						SessionRunner.consolidateTestResult(context.campaignSessionId, context.instanceId, CCalendarUtils.getTimezonedInstance().getTimeInMillis(), testId, context.testStatuses, context.kalistickSession);
					}
				}

				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#cat ses thread#  ", "Testcases currently set as NOT_EXECUTABLE (after checking the asset rules): " + context.notExecutableTestcaseIds);

				// Filter testcases if requested
				if (context.sut.resumeAllowed)
				{
					// Get the selected testcases for the current launcher
					context.selectedTestcaseIds = CConversionUtils.jsonIdListToIntegerVector(XStudioRestApi.getSessionTestcasesWithStatus("" + context.campaignSessionId, "" + launcherIndex, "" + context.instanceId, "0"));
					// Resume filter: selectedTestcaseIds is replaced on each pass with the ids the
					// server reports with status "0" for this launcher. The per-category test
					// vector is then pruned in place.
					for (int k=0; k < tests.size(); k++)
					{
						boolean parentTestSelected = false;

						Vector testcaseExecVector = ((CTestExecution)tests.get(k)).getTestcaseExecutionVector();
						// Removing while iterating forward needs the index to step back; see the
						// l-- below.
						for (int l=0; l < testcaseExecVector.size(); l++)
						{
							int testcaseId = ((CTestcaseExecution)testcaseExecVector.get(l)).getId();
							// The int is autoboxed to Integer, so contains compares by value
							// against the stored Integer ids.
							if (context.selectedTestcaseIds.contains(testcaseId))
							{
								parentTestSelected = true;
							}
							else
							{
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "removing testcase " + testcaseId + " from execution vector");
								// Because l is an int, remove(l) removes by index. Later elements
								// shift left; for example, removing index 1 of [a,b,c] moves c to
								// index 1.
								testcaseExecVector.remove(l);
								// Stepping back means the loop's l++ revisits the same index, so
								// the element that shifted into it is not skipped.
								l--;
							}
						}

						// A test is dropped when none of its testcases was selected, which
						// includes a test that has no testcases at all.
						if (!parentTestSelected)
						{
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "removing parent test from execution vector");
							tests.remove(k);
							// Same index correction as for testcases, so the next test is not
							// skipped after the shift.
							k--;
						}
					}
				}

				// Set executableTestExisting
				if (tests.size() > 0)
				{
					// Set from any launcher that still has tests, and never reset, so one
					// non-empty launcher is enough to enter the execution phase.
					executableTestExisting = true;

					// clear session message attachments
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "clearing session message attachments...");
					// Session attachments are cleared before initialize, so the launcher starts
					// this session without earlier ones.
					launcher.clearSessionMessageAttachments();

					// Initialize launcher
					CReturnStatus returnStatus = launcher.initialize(sutId, sutName, sutVersion);
					// Any result other than 1 marks a launch error. Including launchError in the
					// test does not change the outcome, since the flag is set to true in either
					// case. initialize is only called for launchers that still have tests.
					if ( returnStatus.getResult() != 1 || (launchError == true) )
					{
						launchError = true;
					}
				}
			}
		}

		// If there has been a launching problem
		if (launchError)
		{

			// Set all launchers
			for (int i=0; i < context.launcherIndexes.size(); i++)
			{
				// Get the launcher
				int launcherIndex = (Integer)context.launcherIndexes.get(i);
				// In this error path the lookup can return null, because failed and manual
				// launchers were never put into the launchers map.
				CLauncher launcher = (CLauncher)context.launchers.get(launcherIndex);

				// The full category test vector is finalized, with null passed in place of the
				// integration session.
				Vector tests = (Vector)context.tests.getCategoryTestExecutions().get(launcherIndex);

				// Update test table with launch error
				SessionRunner.finalizeSession(context.campaignSessionId, context.instanceId, tests, context.testStatuses, null);

				// Free the launcher ressources
				if (launcher != null)
				{
					// The launcher is terminated before its session attachments are read, and
					// attachments are read only for launchers that exist.
					launcher.terminate();
				}

				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "getting session message attachments...");
				// Without a launcher there are no attachments, and the upload block is skipped.
				Vector messageAttachments = (launcher != null) ? launcher.getSessionMessageAttachments() : null;
				if (messageAttachments != null)
				{
					if (messageAttachments.size() > 0)
					{
						// upload session message attachments to database
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "uploading attachments to campaign session id " + context.campaignSessionId + "...");
						SessionRunner.uploadSessionAttachments(messageAttachments, context.campaignSessionId);

						// Clear attachments
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "deleting attachments...");
						// Attachments are deleted only after they have been uploaded, and only
						// when there were some.
						launcher.deleteSessionMessageAttachments();
					}
				}

				// Release the launcher reference
				launcher = null;
			}

			context.finished = true;

			// Remove all synchronization data
			int collectedData = XStudioRestApi.deleteInstanceSyncId("" + context.instanceId, "0");
			// The server returns how many sync records it removed for category "0"; the count is
			// only logged when positive.
			if (collectedData > 0)
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", collectedData + " deleted synchronization data");
			}

			// Finish the thread
			endSession();
			// Stops here so the execution phase never runs after a launch error.
			return;
		}

		// check if executable tests exist
		if (!executableTestExisting)
		{
			// Reached when every launcher's test vector ended up empty, for example when the
			// resume filter removed everything.
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "-----------------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "THERE IS NO TEST TO RUN IN THIS SESSION/CATEGORY/AGENT/INSTANCE !");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "-----------------------------------------------------------------");

			// The informational popup appears only for user-triggered runs.
			if (context.notifyUser == true)
			{
				// notify user that there is nothing to do (not even NOT_EXECUTABLE testcases)
				CUtils.showErrorMessage(null, "Execution of the testcases not yet executed", "GOOD NEWS !", "There is no more testcases to run in this session", 2);
			}

			context.finished = true;

			// End the session
			endSession();
			// Returns before any sync counter is seeded or any launcher is given work.
			return;
		}

		// Iterate on all launchers
		boolean readyToRunFound = false;
		// Every launcher here is non-null: without a launch error, each index passed the loaded,
		// non-manual branch and was put into the map.
		for (int i=0; i < context.launcherIndexes.size(); i++)
		{
			// Get the launcher
			int launcherIndex = (Integer)context.launcherIndexes.get(i);
			CLauncher launcher = (CLauncher)context.launchers.get(launcherIndex);
			if (launcher.getSutMustBeCreated() == true)
			{
				// The SUT id is passed as createSut's second argument.
				createSut(launcher, sutId);
			}
		}

		// Get parent ids
		context.parentMap = CConversionUtils.jsonToHashmapIdIdArray(XStudioRestApi.getTestDependencies());

		// List of the tests to execute
		Vector testExecutions = context.tests.getTestExecutions();

		// Restore static synchronization counter, according to how far we are in the execution
		if (testExecutions.size() > 0)
		{
			// Seeds the sync counter for category "0". Mode 1 uses the first test's id, and mode 2
			// uses the first testcase's id, or "0" when the first test has no testcases. Other
			// modes seed nothing.
			if (context.executionMode == 1)
			{
				// Get the id of the first test to execute
				int testId = ((CTestExecution)testExecutions.get(0)).getId();

				// Set initial (restored) counter for static synchronization 
				XStudioRestApi.insertInstanceCategorySyncId("" + context.instanceId, "0", "" + testId);
			}
			else if (context.executionMode == 2)
			{
				if (((CTestExecution)testExecutions.get(0)).getTestcaseExecutionVector().size() > 0)
				{
					// Get the id of the first testcase to execute
					int testcaseId = ((CTestcaseExecution)((CTestExecution)testExecutions.get(0)).getTestcaseExecutionVector().get(0)).getId();

					// Set initial (restored) counter for static synchronization 
					XStudioRestApi.insertInstanceCategorySyncId("" + context.instanceId, "0", "" + testcaseId);
				}
				else
				{
					XStudioRestApi.insertInstanceCategorySyncId("" + context.instanceId, "0", "0");
				}
			}
		}

		// Set a new sequential static synchronization process to use subsequently
		SessionRunner.waitForInstanceSynchro(context.handle.getThreadState(), context.executionMode, context.campaignSessionId, 0, context.instanceId);

		// Iterate on tests of the current launcher
		for (int i=0; i < testExecutions.size(); i++)
		{
			// Clamps i into the range 0 to size-1 before use. Together with the backward jumps set
			// by result 10, this keeps the index valid.
			if (i < 0)
			{
				i = 0;
			}

			if (i >= testExecutions.size())
			{
				i = testExecutions.size() - 1;
			}

			// Get starting execution time
			Calendar calendar = CCalendarUtils.getTimezonedInstance();
			// Start of the wall-clock span used for the duration estimate after postRun.
			long startTimeMs = calendar.getTimeInMillis();

			// Current test info
			CTestExecution testExec = (CTestExecution)testExecutions.get(i);
			int testId = testExec.getId();
			String testPath = testExec.getCanonicalPath();
			String testName = testExec.getName();
			String testInfo = testExec.getAdditionalInfo();

			// Get the current launcher
			int launcherIndex = (Integer)context.tests.getTestCategoryIds().get(testId);
			// Each test is matched to its launcher through its category id, so tests of different
			// launchers can interleave in execution order.
			CLauncher launcher = (CLauncher)context.launchers.get(launcherIndex);

			// Get the launcher name
			String launcherName = (String)context.launcherNames.get(launcherIndex);

			// If the test is NOT_EXECUTABLE then skip it
			if (context.notExecutableTestIds.contains(testId))
			{
				// Skip this test
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#cat ses thread#  ", "skipping test " + testId + " (already set as NOT_EXECUTABLE)...");
			}
			else
			{
				// Check if the test should be executed (depending on how the parent tests went)
				boolean shouldExecuteCurrentTest = shouldExecuteTest(testId, testExec, launcher); 
				// shouldExecuteTest may already have written skipped results for this test. In
				// that case only the next-test flag is set.
				if (!shouldExecuteCurrentTest)
				{
					SessionRunner.setNextTestFlag(context.executionMode, context.instanceId, 0, testExecutions, i);
				}
				else if( (launcherName.equals("tabular_manual.jar")) 
						|| (launcherName.equals("tabular_step_manual.jar")) 
						|| (launcherName.equals("tree_step_manual.jar")) 
					)
				{
					// Manual launchers are not run in this sequential loop; only the next-test
					// flag is set for their tests.
					SessionRunner.setNextTestFlag(context.executionMode, context.instanceId, 0, testExecutions, i);
				}
				else
				{
					// Set executionFrom test id
					SessionRunner.waitForTestSynchro(context.handle.getThreadState(), context.executionMode, context.campaignSessionId, 0, testId, context.runId);

					// Initialize kalistick session
					if (AppSettings.applicationConfigBackup.isKalistickIntegrationEnabled())
					{
						// Only entered when the integration is enabled in the configuration.
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "[Kalistick START]");

						// The start message is sent when the grid is hidden, or when the grid is
						// shown and an ZENRANO_ALM plugin version is registered. Because && binds
						// tighter than ||, no extra parentheses are needed.
						if ((AppSettings.showGrid) && (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)  ||  (!AppSettings.showGrid))
						{
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "sending kalistick start message...");
							// When the condition is false, the session field is not reassigned, so
							// any value left from an earlier test is the one used below.
							context.kalistickSession = SessionRunner.startKalistick(testId, testName);
						}

						// The launcher only gets the environment variable and cookie URL when a
						// session object exists.
						if (context.kalistickSession != null)
						{
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "setting launcher's kalistick environment variable: -Dkalistick.tceId=" + context.kalistickSession.tceId);
							launcher.setKalistickEnvironmentVariable("-Dkalistick.tceId=" + context.kalistickSession.tceId);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "setting launcher's kalistick addCookie URL: kalistick_id=" + context.kalistickSession.tceId);
							// replaceFirst treats the placeholder as a regular expression and
							// replaces only its first occurrence with the session's tceId.
							launcher.setKalistickAddCookieUrl(AppSettings.applicationConfigBackup.getKalistickUrlAddCookie().replaceFirst("kalistick_id", "" + context.kalistickSession.tceId));
						}
					}

					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "clearing test message attachments...");

					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "==> executing test " + testId + ":" + testPath + ":" + testName + "...");

					// Initialize control
					Vector testcaseExecVector = testExec.getTestcaseExecutionVector();
					// The count is taken once before the loop, so the loop bound does not change
					// while testcases run.
					int nbTestcases = testcaseExecVector.size();

					// Call preRun
					CReturnStatus returnStatus = launcher.preRun(testId, testPath, testName, ((testAttributes.get(testId) != null) ? (Vector)testAttributes.get(testId) : new Vector()), testInfo);
					// Only a preRun result of 1 leads to running testcases. Each other result is
					// handled by its own branch below.
					if (returnStatus.getResult() == 1)
					{
						// Default testcase status
						CReturnStatus returnStatus2 = new CReturnStatus((short) 0);

						// If at least one testcase to execute
						if (nbTestcases > 0)
						{
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", nbTestcases + " testcase(s) to execute !");

							// Iterate on testcases of the current test
							for (int j=0; j < nbTestcases; j++)
							{
								// Clamps j after the backward steps of results 11 and 12. For
								// example, result 11 at j=0 sets j to -2; the loop's j++ gives -1,
								// and the clamp here brings it back to 0, so the first testcase
								// runs again.
								if (j < 0)
								{
									j = 0;
								}

								if (j >= nbTestcases)
								{
									j = nbTestcases - 1;
								}

								// Current testcase info
								CTestcaseExecution testcaseExec = (CTestcaseExecution)testcaseExecVector.elementAt(j);
								int testcaseId = testcaseExec.getId(); 						// id 
								int testcaseIndex = testcaseExec.getIndex();				// index 
								String testcaseName = testcaseExec.getName(); 				// name
								String testcaseInfo = testcaseExec.getAdditionalInfo(); 	// inputValues;

								// If the testcase is NOT_EXECUTABLE then skip it
								if (context.notExecutableTestcaseIds.contains(testcaseId))
								{
									// Skip this testcase
									CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#cat ses thread#  ", "skipping testcase " + testcaseId + " (already set as NOT_EXECUTABLE)...");
								}
								else
								{
									// Set executionFrom testcase id
									SessionRunner.waitForTestcaseSynchro(context.handle.getThreadState(), context.executionMode, context.campaignSessionId, 0, testcaseId, context.runId);

									// Testcase index and id are logged together, because the index
									// comes from the execution object and can differ from the loop
									// position.
									CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "==> executing testcase index " + testcaseIndex + " (id=" + testcaseId + ")...");

									// Get testcase parameters
									Vector testcaseParamValues = (testcaseParams.get(testcaseId) != null) ? (Vector)testcaseParams.get(testcaseId) : new Vector();

									// Wait while paused (non-manual launchers only)
									if (!(launcherName.equals("tabular_manual.jar")) 
											&& !(launcherName.equals("tabular_step_manual.jar")) 
											&& !(launcherName.equals("tree_step_manual.jar")) 
											&& !(launcherName.equals("manual.jar")) 
											&& !(launcherName.equals("simple_manual.jar")) 
										)
									{
										// Mark as paused if wanted
										synchronized (context.handle.getThreadState())
										{
											// The state is checked and wait() is called inside the
											// same synchronized block, so a notify cannot slip in
											// between the check and the wait. There is one wait: a
											// single notify ends the pause, whatever the new state
											// is. The five manual launchers never wait here.
											if (context.handle.getThreadState().getState() == 3)
											{
												// pause the testcase execution (and wait for notify)
												CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "waiting for test execution to be unpaused...");
												try
												{
													context.handle.getThreadState().wait();
												}
												catch (java.lang.InterruptedException e)
												{
													// An interrupt only ends the wait and is logged;
													// execution carries on and the state is re-read
													// below.
													CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "exception during wait()...");
												}
											}
										}
									}

									// check if stopped (because state may have changed)
									short state;
									synchronized (context.handle.getThreadState())
									{
										// The state is read again under the monitor, because the
										// thread that ended the pause may have switched it to
										// stopped.
										state = context.handle.getThreadState().getState();
									}
									// Stopping leaves the testcase loop at once without setting
									// the next-testcase flag; the check after the loop then stops
									// the whole session.
									if (state == 4)
									{
										CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "skipping testcase execution (user stopped the campaign session)");
										break;
									}

									// Run the testcase only while the session is running
									if (state == 2)
									{
										// clear testcase message attachments
										CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "clearing testcase message attachments...");
										// Testcase attachments are cleared before each run, so
										// recordTestcaseResultWithAttachments sees only this
										// testcase's attachments.
										launcher.clearTestcaseMessageAttachments();

										// Launch the testcase
										returnStatus2 = launcher.run(testId, testPath, testName, testcaseId, testcaseIndex, testcaseName, testcaseParamValues, testcaseInfo);

										if( returnStatus2.getResult() == 10 )
										{
											if (i >= 0)
											{
												// Result 10 moves back one test: i-2 plus the outer
												// loop's i++ gives i-1. For example, from i=3 it
												// becomes 1 and then 2. From i=0 or i=1 it becomes
												// -1 and then 0.
												i = Math.max(i - 2, -1);
											}
											// Stop testcases execution and loop on tests
											break;
										}
										else if( returnStatus2.getResult() == 11 )
										{
											if (j >= 0)
											{
												// Result 11 moves back one testcase: j-2 plus the
												// loop's j++ gives j-1. continue skips the result
												// recording and the next-testcase flag.
												j-=2;
											}
											// Loops on testcases
											continue;
										}
										else if( returnStatus2.getResult() == 12 )
										{
											if (j >= 0)
											{
												// Result 12 repeats the same testcase: j-1 plus j++
												// gives j again.
												j--;
											}
											// Loops on testcases
											continue;
										}
										else if (returnStatus2.getResult() == 14) 
										{
											// nothing to store
										}
										else if( returnStatus2.getResult() == 15 )
										{
											// Result 15 sets the next-testcase flag from the
											// current position and then leaves the testcase loop,
											// so the remaining testcases of this test are not run.
											SessionRunner.setNextTestcaseFlag(context.executionMode, context.instanceId, 0, testExecutions, i, testcaseExecVector, j);
											break;
										}
										else if (returnStatus2.getResult() == 13)
										{
											// A pause result is only logged, and nothing is
											// recorded for it. The next-testcase flag below is
											// still set.
											CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "pause result received !");
										}
										else 
										{
											// If email notification per failed testcase
											if ( (AppSettings.applicationConfigBackup.isEmailNotificationPerFailedTestcaseEnabled()) && (returnStatus2.getResult() == 2) )
											{
												// Send notification per failed testcase
												Vector messageAttachments = launcher.getTestcaseMessageAttachments();
												// Generate email body
												String emailBody = SessionRunner.buildTestcaseResultXml(launcher, 
														testcaseId, 
														testcaseIndex, 
														testcaseName, 
														testcaseInfo,
														context.sut.getSessionName(),  
														testcaseParamValues,
														returnStatus2);
												// Send the email
												EmailNotifier emailNotifier = new EmailNotifier(context.sut.getOperatorEmail(), context.sut.getFollowerEmails(), messageAttachments, emailBody);
												// The email is only sent when per-failed-testcase
												// notification is enabled and the result is 2. It is
												// built from the launcher's current testcase
												// attachments and the session name.
												emailNotifier.sendNotification();
											}

											// Test execution result	
											SessionRunner.recordTestcaseResultWithAttachments(context.campaignSessionId, 
													context.instanceId, 
													launcher, 
													returnStatus2, 
													CCalendarUtils.getTimezonedInstance().getTimeInMillis(), 
													testId, 
													testcaseId, 
													true,
													context.testStatuses, 
													context.kalistickSession);
										}
									}

									// Reached after a recorded result, after result 13 or 14, and
									// when the state was neither running nor stopped, in which
									// case nothing ran.
									SessionRunner.setNextTestcaseFlag(context.executionMode, context.instanceId, 0, testExecutions, i, testcaseExecVector, j);
								}
							}
						}
						else
						{
							// With no testcases, the flow goes straight to the stop check and then
							// the common postRun.
							CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#cat ses thread#  ", "no testcase to execute !");
						}

						// check if stopped
						boolean stopped = false;
						synchronized (context.handle.getThreadState())
						{
							if (context.handle.getThreadState().getState() == 4)
							{
								CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "skipping test execution (user stopped the campaign session)");
								// The flag is read under the monitor, but the work is done outside
								// it, so postRun and the upload do not hold the lock.
								stopped = true;
							}
						}
						// On stop, postRun and the attachment upload still run for this test.
						// break then leaves the test loop, skipping the next-test flag and the
						// duration update, and goes straight to finalizeSession.
						if (stopped)
						{
							// Call postRun
							launcher.postRun(testId, testPath, testName);

							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "getting test message attachments...");
							SessionRunner.uploadLauncherAttachments(launcher, context.campaignSessionId, testId, context.instanceId);

							// Stop execution of this campaign session
							break;
						}

					}
					else if (returnStatus.getResult() == 10)
					{
						// A preRun result of 10 goes back one test, with the same arithmetic as
						// result 10 from run. postRun still runs for the current test before the
						// jump.
						i = Math.max(i - 2, -1);

						// Call postRun
						launcher.postRun(testId, testPath, testName);

						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "getting test message attachments...");
						SessionRunner.uploadLauncherAttachments(launcher, context.campaignSessionId, testId, context.instanceId);

						// continue skips the common tail, so postRun is not called a second time.
						continue;
					}
					else if (returnStatus.getResult() == 15) 
					{
						// Call postRun
						launcher.postRun(testId, testPath, testName);

						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "getting test message attachments...");
						SessionRunner.uploadLauncherAttachments(launcher, context.campaignSessionId, testId, context.instanceId);

						// Test synchronization
						SessionRunner.setNextTestcaseFlagFromTest(context.executionMode, context.instanceId, 0, testExecutions, i);
						// Both the testcase and the test sync flags are advanced, and continue
						// skips the common tail and the duration update.
						SessionRunner.setNextTestFlag(context.executionMode, context.instanceId, 0, testExecutions, i);

						continue;
					}
					else if (returnStatus.getResult() == 13)
					{
						// A pause result from preRun is only logged; flow falls through to the
						// common postRun and the duration update.
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "pause result received !");
					}
					else if (returnStatus.getResult() == 2) 
					{
						// Loop on testcases to set the result of all testcases to failed
						long currentTime = CCalendarUtils.getTimezonedInstance().getTimeInMillis();
						returnStatus.setResult((short) 2);
						// Records each testcase as failed without running it. Timestamps are
						// spaced 10 ms apart to keep them distinct and ordered; for example, with
						// three testcases at time T they are T, T+10 and T+20.
						for (int j=0; j < nbTestcases; j++)
						{
							// Current testcase info
							CTestcaseExecution testcaseExec = (CTestcaseExecution)testcaseExecVector.elementAt(j);
							int testcaseId = testcaseExec.getId(); 						// id

							// Test execution result	
							SessionRunner.recordTestcaseResultWithAttachments(context.campaignSessionId, 
									context.instanceId, 
									launcher, 
									returnStatus,
									currentTime + (10*j), 
									testId, 
									testcaseId, 
									false,
									context.testStatuses, 
									context.kalistickSession);
						}

						// Call postRun
						launcher.postRun(testId, testPath, testName);

						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "getting test message attachments...");
						SessionRunner.uploadLauncherAttachments(launcher, context.campaignSessionId, testId, context.instanceId);

						// Test synchronization
						SessionRunner.setNextTestcaseFlagFromTest(context.executionMode, context.instanceId, 0, testExecutions, i);
						SessionRunner.setNextTestFlag(context.executionMode, context.instanceId, 0, testExecutions, i);

						// continue skips the common tail, which postRun has already covered here.
						continue;
					}
					else
					{
						// Any other preRun result waits while paused, using the same single-wait
						// pattern as the testcase loop, and then joins the common tail.
						if (!(launcherName.equals("tabular_manual.jar")) 
								&& !(launcherName.equals("tabular_step_manual.jar")) 
								&& !(launcherName.equals("tree_step_manual.jar")) 
								&& !(launcherName.equals("manual.jar")) 
								&& !(launcherName.equals("simple_manual.jar"))
							)
						{
							// Mark as paused if wanted
							synchronized (context.handle.getThreadState())
							{
								if (context.handle.getThreadState().getState() == 3)
								{
									// pause the testcase execution (and wait for notify)
									CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "waiting for test execution to be unpaused...");
									try
									{
										context.handle.getThreadState().wait();
									}
									catch (java.lang.InterruptedException e)
									{
										CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "exception during wait()...");
									}
								}
							}
						}

						// Read the state again (it may have changed while paused)
						synchronized (context.handle.getThreadState())
						{
							context.handle.getThreadState().getState();
						}
					}

					// Call postRun
					launcher.postRun(testId, testPath, testName);

					// Common tail for a normal preRun: postRun, then upload of the test's launcher
					// attachments.
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "getting test message attachments...");
					SessionRunner.uploadLauncherAttachments(launcher, context.campaignSessionId, testId, context.instanceId);

					// Update the estimated test duration
					if ( (returnStatus.getResult() == 1) || (returnStatus.getResult() == 2) )
					{
						long endTimeMs = CCalendarUtils.getTimezonedInstance().getTimeInMillis();
						// The duration covers preRun, every testcase run, postRun and the
						// attachment upload, measured from startTimeMs.
						long testExecutionDurationMs = endTimeMs-startTimeMs;

						// Get the previously stored estimated time
						long previousEstimatedTimeMs = XStudioRestApi.getTestEstimatedTime("" + testId);
						System.out.println("- - - - storedEstimatedTime = " + previousEstimatedTimeMs);
						// The stored estimate and the measured duration are both traced, so the
						// filtering below can be checked in the logs.
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "test duration - stored=" + previousEstimatedTimeMs + " measured=" + testExecutionDurationMs);

						// Exponential filtering of new results: new_mean = (4*old_mean+new_value)/5
						if (previousEstimatedTimeMs > 0)
						{
							// Store the filtered estimated time
							long filteredEstimatedTimeMs = ((4*previousEstimatedTimeMs+testExecutionDurationMs)/5);
							// Example: stored 10000 ms and measured 15000 ms gives (40000+15000)/5
							// = 11000 ms. A stored value of zero or less is replaced by the
							// measured duration.
							XStudioRestApi.updateTestEstimatedTime("" + testId, filteredEstimatedTimeMs);
						}
						else
						{
							// No previous estimation: store the measured duration
							XStudioRestApi.updateTestEstimatedTime("" + testId, testExecutionDurationMs);
						}
					}

					// Test synchronization
					SessionRunner.setNextTestFlag(context.executionMode, context.instanceId, 0, testExecutions, i);
				}
			}
		}

		// Test execution result	
		SessionRunner.finalizeSession(context.campaignSessionId, context.instanceId, testExecutions, context.testStatuses, context.kalistickSession);

		// Mark the session as finished
		context.finished = true;

		// Dispose all launchers
		for (int i=0; i < context.launcherIndexes.size(); i++)
		{
			// Get the launcher
			int launcherIndex = (Integer)context.launcherIndexes.get(i);
			// Every launcher is non-null here, because this point is only reached without a launch
			// error.
			CLauncher launcher = (CLauncher)context.launchers.get(launcherIndex);

			// Free the launcher ressources
			launcher.terminate();

			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "getting session message attachments...");
			// Attachments are read after terminate and uploaded only when there are any; they are
			// deleted only after a successful call to upload.
			Vector messageAttachments = launcher.getSessionMessageAttachments();
			if (messageAttachments != null)
			{
				if (messageAttachments.size() > 0)
				{
					// upload session message attachments to database
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "uploading attachments to campaign session id " + context.campaignSessionId + "...");
					SessionRunner.uploadSessionAttachments(messageAttachments, context.campaignSessionId);

					// Clear attachments
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "deleting attachments...");
					launcher.deleteSessionMessageAttachments();
				}
			}

			// Release the launcher reference
			launcher = null;
		}

		// Remove all the synchronization data
		int collectedData = XStudioRestApi.deleteInstanceSyncId("" + context.instanceId, "0");
		// Only a positive count of removed sync records is logged.
		if (collectedData > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", collectedData + " deleted synchronization data");
		}

		// Inform user if a testcase was not ready
		if( (AppSettings.applicationConfigBackup.isNotImplementedTestcaseNotificationEnabled()) && (readyToRunFound) )
		{
			// Requires both the configuration switch and readyToRunFound to be true.
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#cat ses thread#  ", "at least one testcase was declared as not ready for manual/automated run !");

			// Notify the user in a popup box
			CUtils.showErrorMessage(null, AppContext.localization.getTerm("warning.title.Not_ready_testcases"), AppContext.localization.getTerm("warning.content.Not_ready_testcases"), 2);
		}

		// Process the session results
		SessionRunner.setFirstTestcaseFlag(context.executionMode, context.agentId, 0, context.handle.getCategory().getSpecifications());

		// End the session
		endSession();
	}

	/**
	 * Asks the server to update the session's generated SUT with the launcher's name and version.
	 * A positive returned id is copied into context.sut along with that name and version; zero or
	 * a negative id leaves context.sut unchanged.
	 */
	private void createSut(CLauncher launcher, int sessionId) 
	{
		int sutId = XStudioRestApi.updateSessionGeneratedSut("" + context.campaignSessionId, "" + sessionId, launcher.getSutName(), launcher.getSutVersion());
		// update sut id if new
		if (sutId > 0)
		{
			context.sut.setSutId(sutId);

			context.sut.setSutName(launcher.getSutName());
			context.sut.setSutVersion(launcher.getSutVersion());
		}
	}

	/**
	 * Shared ending for every return path of the constructor. It resets the progress end time to
	 * 0, publishes stats only when the run was not user-notified, sets the state to 4 and notifies
	 * waiters, sets finished, and requests garbage collection.
	 */
	private void endSession()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "ending test execution...");

		// Reset the progress counter
		context.progress.getEndTime().setTimeMillis(0);
		// Publish results
		if (!context.notifyUser)
		{
			// Stats are published only for runs where notifyUser is false; user-notified runs skip
			// this server round trip.
			publishResultsStats();
		}

		// Notify the session thread
		synchronized (context.handle.getThreadState())
		{
			// Setting the state to 4 under the monitor and notifying wakes a thread blocked on the
			// thread state, the same way the launch-error path does.
			context.handle.getThreadState().setState((short) 4);
			context.handle.getThreadState().notify();
		}

		// Set the finished flag
		context.finished = true;

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "*** forced garbage collection ***");
		// System.gc() is only a request, and the JVM may ignore it.
		System.gc();

	}

	/**
	 * Makes one stats query per launcher index, filtered by session, category and agent, and
	 * reports each result to the progress object in launcher order.
	 */
	private void publishResultsStats()
	{
		for (int i=0; i < context.launcherIndexes.size(); i++)
		{
			// Get the launcher index
			int launcherIndex = (Integer)context.launcherIndexes.get(i);
			CResultsStats resultsStats = CConversionUtils.jsonToResultsStats(XStudioRestApi.getInstanceTestcasesStats("" + context.campaignSessionId, "" + launcherIndex, "" + context.categoryId, "" + context.agentId));
			context.progress.reportStats(resultsStats);
		}
	}
	
	/**
	 * Decides whether a test runs, based on the recorded statuses of all its ancestors in
	 * parentMap. The first ancestor with status 2 settles the answer at once through
	 * parentFailedOption. Ancestors with status 6 are only noted, and parentUnknownOption applies
	 * after the loop when no failed ancestor was found. Option 1 and unknown option values run the
	 * test; options 2 and 3 record results with status 2 or 6 through skipDependentTestcases and
	 * return false. Example: ancestors [5,7] with statuses 5→6 and 7→2 are decided by the failed
	 * option alone.
	 */
	private boolean shouldExecuteTest(int testId, CTestExecution testExec, CLauncher launcher) 
	{
		boolean result = true;
		boolean foundParentUnknown = false;

		// get parents of the new test
		ArrayList parents = new ArrayList();
		// collectAllParents fills the list with every ancestor of the test, not just its direct
		// parents.
		SessionRunner.collectAllParents(context.parentMap, parents, testId);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "parents of " + testId + " are " + parents);

		// iterate on parents
		for (int i=0; i<parents.size(); i++)
		{
			// Defaults to 1, so an ancestor with no recorded status counts as neither failed nor
			// unknown.
			short parentStatus = 1;
			int parent = (Integer)parents.get(i);

			try
			{
				// When the map has no entry, unboxing null throws NullPointerException. The empty
				// catch swallows it and leaves the default of 1.
				parentStatus = (Short) context.testStatuses.get(parent);
			}
			catch (Exception e) {}

			if (parentStatus == 2)
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "at least one of the parent tests (" + parent + ") has failed");
				// Option 2 records dependent testcases as status 2, option 3 as status 6, and any
				// other value runs the test anyway.
				switch (context.parentFailedOption)
				{
				case 1:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "using the parent failed option: executing test " + testId);
					result = true;
					break;
				case 2:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "using the parent failed option: set as failed test " + testId);
					SessionRunner.skipDependentTestcases(context.campaignSessionId, context.instanceId, testId, (short) 2, testExec, launcher, context.testStatuses, context.kalistickSession);
					result = false;
					break;
				case 3:
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "using the parent failed option: set as unknown test " + testId);
					SessionRunner.skipDependentTestcases(context.campaignSessionId, context.instanceId, testId, (short) 6, testExec, launcher, context.testStatuses, context.kalistickSession);
					result = false;
					break;
				default:
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "impossible to use the parent failed option");
					result = true;
					break;
				}
				// if this is a parent failed stop the method immediately no matter the unknowns
				return result;
			}
			else if (parentStatus == 6)
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "at least one of the parent tests (" + parent + ") has the status unknown");
				// Only noted here, because a failed ancestor later in the list still takes
				// precedence.
				foundParentUnknown = true;
			}
		}

		// if at least one parent unknown and not found a parent failed
		if (foundParentUnknown)
		{
			// Same option scheme as for a failed ancestor, applied when at least one ancestor is
			// unknown and none has failed.
			switch (context.parentUnknownOption)
			{
			case 1:
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "using the parent unknown option: executing test " + testId);
				result = true;
				break;
			case 2:
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "using the parent unknown option: set as failed test " + testId);
				SessionRunner.skipDependentTestcases(context.campaignSessionId, context.instanceId, testId, (short) 2, testExec, launcher, context.testStatuses, context.kalistickSession);
				result = false;
				break;
			case 3:
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "using the parent unknown option: set as not executed test " + testId);
				SessionRunner.skipDependentTestcases(context.campaignSessionId, context.instanceId, testId, (short) 6, testExec, launcher, context.testStatuses, context.kalistickSession);
				result = false;
				break;
			default:
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#cat ses thread#  ", "impossible to use the parent unknown option");
				result = true;
				break;
			}
		}

		// else it is a success, continue normal execution
		return result;
	}
}
