/*
 * Polls the REST API server forever on behalf of this agent and runs three kinds of work in a
 * fixed order on each cycle: manually armed standard sessions, armed scanning jobs, then schedules
 * that are ready to start. The agent's id is held in AppContext.currentProjectName, and every
 * query sends it. Each step asks the server for at most one item and acts on it. A step calls
 * itself again when the reply says another item is waiting, and a schedule turned into a new armed
 * session goes straight back to the armed-session step. A null reply from any of the three queries
 * triggers re-authentication and ends that step, so the item is picked up on a later cycle.
 */
package com.zenrano.xstudio_agent.gui.standard;

import acme.AppContext;
import acme.AppSettings;

import acme.AgentLauncher;
import acme.AutoRefreshTimer;
import acme.CampaignSession;
import acme.CampaignSession2;
import acme.CategoryItem;
import acme.Configuration;
import acme.ErrorHandler2;
import acme.SessionFactory;
import acme.Callback;
import acme.RefreshScheduler2;
import acme.StartupUtils;
import acme.XStudioRestApi;
import acme.ServerMonitorThread;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;
import com.zenrano.xstudio_agent.AgentFlags;
import com.zenrano.xstudio_agent.SessionRunner;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

/**
 * Main work loop: listens for new XStudio jobs
 */
public class AgentWorkLoop implements IConstantsThread, AgentCallbacks
{

	/**
	 * The class keeps no fields of its own; all shared state is read from static fields of
	 * AppContext, AppSettings and AgentFlags.
	 */
	public AgentWorkLoop()
	{
	}

	/**
	 * Run the main loop
	 */
	public void runLoop()
	{
		// This loop never returns. The process only leaves it through System.exit(1) after a
		// failed schema check in one of the three steps, or through an exception that escapes
		// them.
		while (true)
		{
			// A null id means this agent is not registered yet. It tries to register itself and
			// stores the returned id, which every REST call below sends as this agent's identity.
			if (AppContext.currentProjectName == null)
			{
				this.log("-----------------------------------------");
				this.log("This agent does not exist in the database");
				this.log("-----------------------------------------");
				String idAgent = ErrorHandler2.createLocalAgent();
				if (idAgent != null)
				{
					this.log("Automatically created agent " + idAgent);
					AppContext.currentProjectName = idAgent;
				}
				else
				{
					this.log("Failed to automatically create this agent");
				}
				// It waits 5 seconds whether creation worked or not. After a failure the id is
				// still null, so the next pass comes back into this branch and tries again.
				CUtils.sleep(5000L);
			}
			else
			{
				// execute armed standard sessions first
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "about to run all standard armed sessions");
				// Armed sessions go first. A session blocks this thread until the server reports
				// it finished, so scanning jobs and schedules only run once no session is armed
				// for this agent.
				this.runStandardArmedSessions();
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning from running all standard armed sessions");

				// then execute armed scanning jobs
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "about to run all scanning jobs");
				this.runScanningJobs();
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning from running all scanning jobs");

				// detect if there are schedules ready to start.
				// if one schedule is found & started, it will check for other armed standard sessions
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "about to detect first available schedule");
				// If a due schedule is found, a new session is created, armed and run from inside
				// this call, so it can block for as long as that session lasts.
				this.detectFirstSchedule();
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning from detecting first available schedule");

				this.log("Sleeping " + AgentFlags.poolDelay + " seconds...");
				// poolDelay is counted in seconds; a value of 30 gives a 30000 ms sleep before the
				// next cycle.
				CUtils.sleep(1000 * AgentFlags.poolDelay);
			}
		}
	}

	/**
	 * Fetches the first standard session armed for this agent and, depending on the flags in the
	 * reply, runs it, monitors its servers, or does both. It then polls the session state every 10
	 * seconds until it ends. The method returns without doing anything when there is no reply, no
	 * sessionId key, an empty id, or neither role.
	 */
	private void runStandardArmedSessions()
	{
		this.log("Checking if there are standard manually armed sessions executable by this agent (" + AppContext.currentProjectName + ")...");
		// The agent id is sent as is. A null reply is treated as the server being down or having
		// dropped the authentication.
		String reply = XStudioRestApi.runAllStandardArmedSessions(AppContext.currentProjectName);
		if (reply == null)
		{
			this.log("No response from REST API server: it is probably not running (or it has restarted but requires us to re-authenticate)...");
			// let's authenticate again
			short status = AgentLauncher.authenticate();
			// Both ERROR and WARNING count as failure. Either way the method returns below, and
			// the query is repeated on the next cycle of runLoop.
			if ((status == StartupUtils.STATUS_ERROR) || (status == StartupUtils.STATUS_WARNING))
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "re-authentication failed!");
			}
			else if (status == StartupUtils.STATUS_OK)
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "re-authentication successful");

				int restCheck = XStudioRestApi.checkDatabaseSchemaCompatibility();
				// A compatibility result of 2 ends the whole process with exit code 1. Any other
				// result lets the loop carry on, and the session is fetched on the next cycle.
				if (restCheck == 2)
					System.exit(1);
			}
			return;
		}
		JSONObject json = new JSONObject(reply);
		if (json == null)
		{
			this.log("error returned by runAllStandardArmedSessions");
			return;
		}
		try
		{
			// This only checks that the key exists. A JSONException here means the server answered
			// but had no armed session for this agent.
			json.getString("sessionId");
		}
		catch (JSONException e)
		{
			this.log("no standard armed session found");
			return;
		}
		// Once sessionId exists, the other keys are read with getString and getBoolean, which
		// throw JSONException if any of them is missing. Nothing here catches that.
		String sessionId = json.getString("sessionId");
		String sessionName = json.getString("sessionName");
		boolean executionAgent = json.getBoolean("executionAgent");
		boolean parallelExecution = json.getBoolean("parallelExecution");
		boolean scheduledExecution = json.getBoolean("isScheduled");
		boolean additionalSessionAvailable = json.getBoolean("additionalSessionAvailable");

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- campaignSessionId          : " + sessionId);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- campaignSessionName        : " + sessionName);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- executionAgent             : " + executionAgent);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- parallelExecution          : " + parallelExecution);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- isScheduled                : " + scheduledExecution);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- additionalSessionAvailable : " + additionalSessionAvailable);

		// An empty sessionId is accepted by the probe above, but it means there is nothing to run,
		// and the method then ends without logging.
		if (sessionId.length() > 0)
		{
			this.log("standard armed session found: " + sessionId);

			this.log("Checking if we have also to monitor this session...");
			// The monitoring role is asked for separately. It does not come from the armed-session
			// reply, so an agent can monitor a session it does not execute.
			boolean monitoringAgent = XStudioRestApi.isSessionMonitoringAgent(sessionId, AppContext.currentProjectName);
			System.out.println("- - - monitoringAgent = " + monitoringAgent);

			// If the agent has neither role, it returns before any manager or monitor thread is
			// started, and without polling the session state.
			if ((executionAgent == false) && (monitoringAgent == false))
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "This agent is not ready for execution neither monitoring !?");
				return;
			}

			// phase 1: load configurations
			Vector catVector = new Vector();
			// Both vectors grow together, so entry i of catVector is the category of configuration
			// i in confVector. They stay empty when this agent only monitors.
			Vector confVector = new Vector();
			if (executionAgent == true)
			{
				String jsonConfigurations = XStudioRestApi.getSessionConfigurations(sessionId);
				System.out.println("- - - jsonConfigurations = " + jsonConfigurations);
				Object jsonObject = null;
				try
				{
					jsonObject = new JSONObject(jsonConfigurations).get("list");
				}
				catch (Exception e)
				{
					// a reply that is missing (null on any non-200 answer) or not JSON is handled
					// below as a missing 'list'
				}
				// instanceof is also false for null, so a missing reply, a reply that is not JSON,
				// or a 'list' that is not an object all end the method here. In that case nothing
				// has been started for the session.
				if (!(jsonObject instanceof JSONObject))
				{
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "'list' does not exist");
					return;
				}
				JSONObject container = (JSONObject) jsonObject;
				JSONArray array = CConversionUtils.jsonConvertToArrayIfNeeded(container.get("configuration"));
				if (array == null)
				{
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "'configuration array' does not exist");
					return;
				}
				int nbConfigurations = array.length();
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "nb configuration : " + array.length());
				// Each array entry gives one category and one configuration. Its id fields are
				// strings and are parsed to int below; a non-numeric value throws
				// NumberFormatException out of this method.
				for (int index = 0; index < nbConfigurations; index++)
				{
					JSONObject jsonConfiguration = array.getJSONObject(index);
					String jsonConfigurationId = jsonConfiguration.getString("id");
					String jsonConfigurationName = jsonConfiguration.getString("name");
					String jsonCategoryId = jsonConfiguration.getString("categoryId");
					String jsonCategoryName = jsonConfiguration.getString("categoryName");
					String jsonCategoryJarName = jsonConfiguration.getString("jarName");
					String jsonConfigurationContent = jsonConfiguration.getString("confData");

					int categoryId = Integer.parseInt(jsonCategoryId);
					String categoryName = jsonCategoryName;
					String agentJarName = jsonCategoryJarName;
					int configurationId = Integer.parseInt(jsonConfigurationId);
					String configurationName = jsonConfigurationName;
					String configurationContent = jsonConfigurationContent;

					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "------------------------------------------------------------");
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- categoryId          : " + categoryId);
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- categoryName        : " + categoryName);
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- jarName             : " + agentJarName);
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- configurationId     : " + configurationId);
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- configurationName   : " + configurationName);
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- configurationContent: " + configurationContent);
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "------------------------------------------------------------");

					CategoryItem ci = new CategoryItem(categoryId, categoryName, agentJarName);
					catVector.add(ci);

					Configuration ic = new Configuration(configurationId, configurationName, configurationContent);
					confVector.add(ic);
				}
			}

			// phase 2: load monitored servers list
			Vector monitoredServersListIds = new Vector();
			Vector monitoredServersListNames = new Vector();
			// The ids and names come from two separate passes over the same reply, one reading the
			// "id" field and one reading the "name" field. ServerMonitorThread receives both
			// vectors side by side.
			if (monitoringAgent == true)
			{
				String jsonMon = XStudioRestApi.getSessionMonitoredServers(sessionId);
				System.out.println("- - - monitored servers = " + jsonMon);
				monitoredServersListIds = CConversionUtils.jsonListToStringVector(jsonMon, "object", "id");
				monitoredServersListNames = CConversionUtils.jsonListToStringVector(jsonMon, "object", "name");
			}

			// phase3: display information
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "New Session Job available:");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- campaignSessionId   = " + sessionId);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- campaignSessionName = " + sessionName);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- executionAgent      = " + executionAgent);
			if (executionAgent == true)
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- categoryVector      = " + catVector);
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- confVector          = " + confVector);
			}
			if (monitoringAgent == true)
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- monitoringAgent     = " + monitoringAgent);
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- monitoredServers    = " + monitoredServersListNames);
			}
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "------------------------------------------------------");

			// if applicable, start the new managers
			Callback refreshManager = null;

			if (executionAgent == true)
			{
				this.log("-----------------------------------------------------------------------");
				this.log("Session [" + sessionName + "] (" + sessionId + ") started");
				// Parallel execution uses CampaignSession2 driven by AutoRefreshTimer. Otherwise
				// CampaignSession is driven by RefreshScheduler2. In both cases the manager is
				// created before start(), and execute() is called after it.
				if (parallelExecution == true)
				{
					CampaignSession2 campaign = new CampaignSession2(
							Integer.parseInt(sessionId),
							catVector,
							confVector,
							false,
							scheduledExecution,
							false,
							AppSettings.serverUrl,
							AppSettings.currentProjectName,
							false,
							null,
							AgentFlags.onlyNotExecuted);
					refreshManager = new AutoRefreshTimer(campaign);
					campaign.start();
					refreshManager.execute();
				}
				else
				{
					CampaignSession campaign = new CampaignSession(
							Integer.parseInt(sessionId),
							catVector,
							confVector,
							false,
							scheduledExecution,
							false,
							AppSettings.serverUrl,
							AppSettings.currentProjectName,
							false,
							null,
							AgentFlags.onlyNotExecuted);
					refreshManager = new RefreshScheduler2(campaign);
					campaign.start();
					refreshManager.execute();
				}
			}

			// The monitor runs on its own thread. It is started after any execution manager, so
			// one agent can execute and monitor the same session at once.
			if (monitoringAgent == true)
			{
				this.log("-----------------------------------------------------------------------");
				this.log("Monitoring for [" + sessionName + "] (" + sessionId + ") started");
				new ServerMonitorThread(sessionId, monitoredServersListIds, monitoredServersListNames).start();
			}

			// we'll have to monitor the session regularly to detect when it's terminated
			this.log("-----------------------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "Waiting for the end of the session...");
			// This thread blocks here until the session ends, checking every 10 seconds. This is
			// why the rest of runLoop waits for a running session to finish.
			while (true)
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "Checking if the session has been terminated...");
				String remoteState = XStudioRestApi.getSessionState(sessionId);
				// The method stops waiting when the state is "4" or when the server returns no
				// state at all, so an empty reply also counts as finished.
				if ((remoteState.equalsIgnoreCase("4")) // TERMINATED
						|| (remoteState.equalsIgnoreCase(""))) // no state returned
				{
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> Session execution completed (all agents finished their jobs)!");
					this.log("Waiting a bit before starting the next session...");

					// Rather than looping, the method calls itself after 10 seconds to fetch the
					// next armed session. Back-to-back sessions therefore nest, and runLoop
					// resumes only after the last one ends.
					if (additionalSessionAvailable == true)
					{
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "Additional session available (re-running runAllStandardArmedSessions())");
						CUtils.sleep(10000);
						this.runStandardArmedSessions();
					}
					else
					{
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "Additional session NOT available");
					}
					return;
				}
				else
				{
					CUtils.sleep(10000);
				}
			}
		}
	}

	/**
	 * Handles one armed scanning job: it loads the category's launcher with the job's
	 * configuration and lists the physical tests the launcher finds. It drops the tests the
	 * category already has and reports the rest back as a JSON array. On a null reply it
	 * re-authenticates and returns, exactly as runStandardArmedSessions does.
	 */
	private void runScanningJobs()
	{
		this.log("Checking if there are scanning jobs for this agent (" + AppContext.currentProjectName + ")...");
		String reply = XStudioRestApi.getFirstAvailableArmedScanningJob(AppContext.currentProjectName);
		if (reply == null)
		{
			this.log("No response from REST API server: it is probably not running (or it has restarted but requires us to re-authenticate)....");
			// let's authenticate again
			short status = AgentLauncher.authenticate();
			if ((status == StartupUtils.STATUS_ERROR) || (status == StartupUtils.STATUS_WARNING))
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "re-authentication failed!");
			}
			else if (status == StartupUtils.STATUS_OK)
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "re-authentication successful");

				int restCheck = XStudioRestApi.checkDatabaseSchemaCompatibility();
				if (restCheck == 2)
					System.exit(1);
			}
			return;
		}
		JSONObject json = new JSONObject(reply);
		if (json == null)
		{
			this.log("error returned by getFirstAvailableArmedScanningJob");
			return;
		}
		try
		{
			// A missing scanningJobId key means no armed scanning job is waiting for this agent.
			json.getString("scanningJobId");
		}
		catch (JSONException e)
		{
			this.log("no armed scanning job found");
			return;
		}
		String scanningJobId = json.getString("scanningJobId");
		String categoryId = json.getString("categoryId");
		String configurationId = json.getString("confId");
		boolean additionalScanningJobAvailable = json.getBoolean("additionalScanningJobAvailable");

		if (scanningJobId.length() > 0)
		{
			// Before any work, the job is updated with state "2" and an empty output. At the end
			// it is updated again with state "4" and the list of new tests.
			this.log("armed scanning job found: " + scanningJobId);

			// update scanning job status in database
			XStudioRestApi.updateScanningJob(scanningJobId, "2", "");

			// get the jar name of the agent to be used
			String jsonReply = XStudioRestApi.getCategoryJarName(categoryId);
			// The category's jar name decides which launcher class SessionRunner.loadLauncher
			// loads below.
			JSONObject jsonObj = new JSONObject(jsonReply);
			if (jsonObj == null)
			{
				this.log("error returned by getCategoryJarName");
				return;
			}
			String categoryJar = jsonObj.getString("jarName");

			// get the content of the configuration with the provided id
			String jsonConfContent = XStudioRestApi.getConfigurationContent(configurationId);

			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "New Scanning Job available:");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- scanningJobId                  : " + scanningJobId);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- categoryId                     : " + categoryId);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- confId                         : " + configurationId);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- additionalScanningJobAvailable : " + additionalScanningJobAvailable);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- jarName                        : " + categoryJar);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- jsonConfContent                : " + jsonConfContent);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "------------------------------------------------------");

			// The reply is JSON. Its "configurationContent" field holds an XML document, and the
			// first child of that document is handed to the launcher.
			JSONObject confJson = new JSONObject(jsonConfContent);
			if (confJson == null)
			{
				this.log("error returned by getConfigurationContent");
				return;
			}

			String config = confJson.getString("configurationContent");
			Node node = CXmlDocumentFactory.createXMLDoc(config).getFirstChild();

			CLauncher launcher = SessionRunner.loadLauncher(categoryJar, new SessionFactory(), AppSettings.serverUrl);
			if (launcher == null)
			{
				System.out.println("Couldn't find the appropriate launcher!");
				// the job ends, with no test scanned, as the sessions of a launcher that can't be loaded do
				XStudioRestApi.updateScanningJob(scanningJobId, "4", "[]");
				return;
			}

			// The configuration must be set before initialize, and initialize must run before
			// scanPhysicalTests, because the scan depends on both.
			launcher.setConfiguration(node);
			launcher.initialize(-1, "", "");

			// list the physical tests found by the launcher
			Vector scannedTests = launcher.scanPhysicalTests();
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "scannedTests = " + scannedTests);

			// The category's known tests are fetched with their canonical paths so that they can
			// be compared with the scanned ones.
			jsonReply = XStudioRestApi.getCategoryTestsWithCanonicalPath(categoryId);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "existingTests = " + jsonReply);

			Vector existingTests = new Vector();
			JSONArray array = new JSONArray(jsonReply);
			if (array == null)
			{
				this.log("error returned by getCategoryTestsWithCanonicalPath");
				return;
			}
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject json2 = array.getJSONObject(i);
				String name = json2.getString("name");
				String relativePath = json2.getString("relativePath");
				String canonicalPath = json2.getString("canonicalPath");

				// Existing tests are rebuilt as CScannedTest objects with the same name, canonical
				// path and relative path fields as scanned tests. This lets the contains check
				// below compare them directly.
				CScannedTest test = new CScannedTest(name, canonicalPath, relativePath, "");
				existingTests.add(test);
			}

			// keep only the scanned tests which do not exist yet
			Vector testsToRemove = new Vector();
			// Matching tests are collected first and removed afterwards, so the vector is not
			// changed while it is being enumerated. Whether two tests match is decided by
			// CScannedTest's own equality.
			Enumeration e = scannedTests.elements();
			while (e.hasMoreElements())
			{
				CScannedTest test = (CScannedTest) e.nextElement();
				if (existingTests.contains(test))
				{
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "removing " + test);
					testsToRemove.add(test);
				}
			}
			scannedTests.removeAll(testsToRemove);

			// Indexing by key also collapses scanned tests that share a canonical path and name.
			// Only the last one of each pair is kept, and only those are reported.
			Hashtable scannedTestsTable = AgentWorkLoop.indexScannedTests(scannedTests);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "scannedTests hashtable: " + scannedTestsTable);

			int nbTestsInserted = scannedTestsTable.size();
			int nbTests = 3;

			//we prepare tests to write in json
			StringBuffer scanningJobOutput = new StringBuffer();
			// nbTests is fixed at 3 just above, so this test comes down to whether any new test is
			// left; with none the output is "[]".
			if ((nbTestsInserted > 0) && (nbTests > 0))
			{
				scanningJobOutput.append("[");
				Enumeration e2 = scannedTestsTable.keys();
				// The loop runs exactly size() times over the table's keys, so each indexed test
				// is written once, in the table's key order.
				for (int i = 0; i < nbTestsInserted; i++)
				{
					CScannedTest scannedTest = (CScannedTest) scannedTestsTable.get((String) e2.nextElement());
					scanningJobOutput.append("{");
					scanningJobOutput.append("\"path\": \"" + CTextUtils.escapeJsonValue(scannedTest.getRelativePath()) + "\", ");
					scanningJobOutput.append("\"name\": \"" + CTextUtils.escapeJsonValue(scannedTest.getName()) + "\", ");
					scanningJobOutput.append("\"canonicalPath\": \"" + CTextUtils.escapeJsonValue(scannedTest.getCanonicalPath()) + "\" ");
					scanningJobOutput.append("}");
					// A comma goes after every object but the last. Two tests give [{...},{...}]
					// and one test gives [{...}].
					if (i < (nbTestsInserted - 1))
						scanningJobOutput.append(",");
				}
				scanningJobOutput.append("]");
			}
			else
			{
				scanningJobOutput.append("[]");
			}
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "scanning job output: " + scanningJobOutput);

			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> Scanning job completed!");

			// update scanning job status in database
			XStudioRestApi.updateScanningJob(scanningJobId, "4", scanningJobOutput.toString());

			// The final update with state "4" and this output has just been sent, whether the
			// output holds tests or is empty.
			this.log("Waiting a bit before starting the next scanning job...");

			// As with sessions, further jobs are handled by calling this method again after 10
			// seconds, so the calls nest until the server reports no more jobs.
			if (additionalScanningJobAvailable == true)
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "Additional scanning job available (re-running scanning job())");
				CUtils.sleep(10000);
				this.runScanningJobs();
			}
			else
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "Additional scanning job NOT available");
			}
		}
	}

	/**
	 * Turns the first schedule that is ready for this agent into a new campaign session. The steps
	 * are strictly ordered: gather the schedule's options, agents, monitoring, attributes, params
	 * and followers; check its configurations; create the session; attach agents, servers and
	 * configurations; copy attributes, params and followers; set the session state; then run it at
	 * once through runStandardArmedSessions. Any failed REST step after the configuration check
	 * logs and returns, which leaves what was already created on the server.
	 */
	private void detectFirstSchedule()
	{
		this.log("Checking if there are some schedules ready for us (" + AppContext.currentProjectName + ")...");
		String reply = XStudioRestApi.detectFirstAvailableSchedule(AppContext.currentProjectName);
		if (reply == null)
		{
			this.log("No response from REST API server: it is probably not running (or it has restarted but requires us to re-authenticate)....");
			// let's authenticate again
			short status = AgentLauncher.authenticate();
			if ((status == StartupUtils.STATUS_ERROR) || (status == StartupUtils.STATUS_WARNING))
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "re-authentication failed!");
			}
			else if (status == StartupUtils.STATUS_OK)
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "re-authentication successful");

				int restCheck = XStudioRestApi.checkDatabaseSchemaCompatibility();
				if (restCheck == 2)
					System.exit(1);
			}
			return;
		}
		JSONObject json = new JSONObject(reply);
		if (json == null)
		{
			this.log("error returned by detectFirstAvailableSchedule");
			return;
		}
		try
		{
			// A missing scheduleId key means no schedule is due. The keys read after it are all
			// required, except monitoringId.
			json.getString("scheduleId");
		}
		catch (JSONException e)
		{
			this.log("no schedule found");
			return;
		}
		String scheduleId = json.getString("scheduleId");
		String scheduleName = json.getString("scheduleName");
		String scheduleNextStartDate = json.getString("scheduleNextStartDate");
		String scheduleEvery = json.getString("scheduleEvery");
		String scheduleAt = json.getString("scheduleAt");

		// extras: schedule parameters
		String pick = json.getString("pick");
		String campaignId = json.getString("campaignId");
		String userId = json.getString("userId");
		String sutId = json.getString("sutId");
		String monitoringAgentId = null;
		try
		{
			// monitoringId is optional. It stays null when the key is absent, and the monitoring
			// lookups below are then skipped.
			monitoringAgentId = json.getString("monitoringId");
		}
		catch (JSONException e)
		{
			// in case there is no monitoring ID for this schedule (and id tag does not exist)
		}

		// An empty scheduleId passes the key probe but goes straight to the branch at the end,
		// which only traces.
		if (scheduleId.length() > 0)
		{
			this.log("Schedule [" + scheduleName + "] (" + scheduleId + ") found");

			// get execution options details
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "getting execution options details...");
			String jsonReply = XStudioRestApi.getScheduleExecutionOptions(scheduleId);
			json = new JSONObject(jsonReply);
			// Both parent options are nested under object.option, arrive as strings, and are
			// parsed to int. They are sent to createSession as strings again.
			JSONObject jsonObject = json.getJSONObject("object").getJSONObject("option");
			String jsonParentFailed = jsonObject.getString("onParentFailed");
			String jsonParentUnknown = jsonObject.getString("onParentUnknown");
			int parentOnFailed = Integer.parseInt(jsonParentFailed);
			int parentOnUnknown = Integer.parseInt(jsonParentUnknown);

			// get the agents used for the execution
			Hashtable agentIdNbInstancesHashtable = new Hashtable();
			Hashtable agentIdSynchronizationHashtable = new Hashtable();

			// Only for a pick other than "0" and "2" is the schedule's own agent list fetched. For
			// those two values the table holds just this agent.
			if (!(pick.equals("0"))
					&& !(pick.equals("2")))
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "getting schedule agents...");
				jsonReply = XStudioRestApi.getScheduleAgents(scheduleId);
				try
				{
					json = new JSONObject(jsonReply);
					Object jsonObject3 = json.get("list");
					// When 'list' is not an object, this is only traced. The cast on the next line
					// then throws, the catch below absorbs it, and both tables stay empty.
					if (!(jsonObject3 instanceof JSONObject))
					{
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "'list' does not exist");
					}
					JSONObject container = (JSONObject) jsonObject3;
					JSONArray array = CConversionUtils.jsonConvertToArrayIfNeeded(container.get("object"));
					if (array == null)
					{
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "'agent array' does not exist");
					}
					else
					{
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject json3 = array.getJSONObject(i);
							String id = json3.getString("id");
							String nbInstances = json3.getString("nbInstances");
							String sync = json3.getString("synchronization");

							// Each agent id maps to its instance count in one table and to its
							// synchronization value in the other. A repeated id overwrites the
							// earlier entry.
							agentIdNbInstancesHashtable.put(Integer.parseInt(id), Integer.parseInt(nbInstances));
							agentIdSynchronizationHashtable.put(Integer.parseInt(id), Short.parseShort(sync));
						}
					}
				}
				catch (JSONException e2)
				{
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[thread utils  ]  ", "JSONException occured!");
				}
				catch (Exception ex)
				{
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[thread utils  ]  ", "Exception occured!");
				}
			}
			else
			// build a default table: the only agent is this very agent
			{
				// This agent's id is parsed from AppContext.currentProjectName and gets 1 instance
				// and synchronization 0.
				agentIdNbInstancesHashtable.put(Integer.parseInt(AppContext.currentProjectName), 1);
				agentIdSynchronizationHashtable.put(Integer.parseInt(AppContext.currentProjectName), (short) 0);
			}

			// get the monitored servers & the monitoring configuration
			String monitoringConfigurationId = null;
			Vector monitoredServersVector = null;
			// An empty monitoringId is treated like an absent one, so monitoredServersVector stays
			// null and monitoringConfigurationId stays null.
			if ((monitoringAgentId != null) && (monitoringAgentId.length() > 0))
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "getting schedule monitored servers...");

				jsonReply = XStudioRestApi.getScheduleMonitoredServers(scheduleId);
				monitoredServersVector = CConversionUtils.jsonIdListToIntegerVector(jsonReply);

				Vector monitoringConfigurationsVector;
				jsonReply = XStudioRestApi.getScheduleMonitoringConfiguration(scheduleId);
				monitoringConfigurationsVector = CConversionUtils.jsonIdListToIntegerVector(jsonReply);
				// Only the first id is used. For example, a list of [7, 9] gives
				// monitoringConfigurationId "7".
				if (monitoringConfigurationsVector.size() > 0) // a monitoring configuration has been defined
				{
					monitoringConfigurationId = monitoringConfigurationsVector.get(0) + "";
				}
			}

			// get the dynamic attributes
			String dynamicAttributes = XStudioRestApi.getScheduleDynamicAttributes(scheduleId);

			// get the dynamic parameters
			String dynamicParams = XStudioRestApi.getScheduleParams(scheduleId);

			// get the cc emails
			jsonReply = XStudioRestApi.getScheduleFollowerEmails(scheduleId);
			// Follower emails come back as a list of user ids. They are copied to the new session
			// only when the list is not empty.
			Vector ccemails = CConversionUtils.jsonIdListToIntegerVector(jsonReply, "user");

			// we are done. We can display the results
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "------------------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "New Scheduled Session Job available:");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "------------------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- scheduleId                = " + scheduleId);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- scheduleName              = " + scheduleName);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- scheduleNextStartDate     = " + scheduleNextStartDate);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- scheduleEvery             = " + scheduleEvery);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- scheduleAt                = " + scheduleAt);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- monitoringAgentId         = " + monitoringAgentId);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- monitoredServersVector    = " + monitoredServersVector);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- monitoringConfigurationId = " + monitoringConfigurationId);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- pick                      = " + pick);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- campaignId                = " + campaignId);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- userId                    = " + userId);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- sutId                     = " + sutId);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- agentsId/nbInstances      = " + agentIdNbInstancesHashtable);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "- ccemails                  = " + ccemails);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "------------------------------------------------------------------");

			// then create the session accordingly
			this.log("Creating session...");
			Calendar now = CCalendarUtils.getTimezonedInstance();
			// The session name is the schedule name, an underscore, and the time-zoned current
			// date as text. For example, schedule "Nightly" gives "Nightly_" followed by that date
			// string.
			String sessionName = scheduleName + "_" + CCalendarUtils.calendarToString(now);

			// These vectors are filled in step, just as in runStandardArmedSessions, but the
			// content is read from the "content" key here instead of "confData".
			Vector catVector = new Vector();
			Vector confVector = new Vector();
			jsonReply = XStudioRestApi.getScheduleConfigurations(scheduleId);
			// Any parse problem is only traced and leaves the vectors as they are. The
			// configuration check below then turns empty vectors into an abort.
			try
			{
				json = new JSONObject(jsonReply);
				Object jsonObject3 = json.get("list");
				if (!(jsonObject3 instanceof JSONObject))
				{
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "'list' does not exist");
				}
				JSONObject container = (JSONObject) jsonObject3;
				JSONArray array = CConversionUtils.jsonConvertToArrayIfNeeded(container.get("configuration"));
				if (array == null)
				{
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "'configuration array' does not exist");
				}
				else
				{
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject json3 = array.getJSONObject(i);
						int id = Integer.parseInt(json3.getString("id"));
						String name = json3.getString("name");
						int categoryId = Integer.parseInt(json3.getString("categoryId"));
						String categoryName = json3.getString("categoryName");
						String jarName = json3.getString("jarName");
						String content = json3.getString("content");

						System.out.println("- - - - configurationContent = " + content);

						// temporarily store the configurations to be used with the new session
						CategoryItem ci = new CategoryItem(categoryId, categoryName, jarName);
						catVector.add(ci);

						Configuration ic = new Configuration(id, name, content);
						confVector.add(ic);

					}
				}
			}
			catch (JSONException e2)
			{
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[thread utils  ]  ", "JSONException occured!");
			}
			catch (Exception ex)
			{
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[thread utils  ]  ", "Exception occured!");
			}
			Hashtable categoryConfigurationHashtable = ErrorHandler2.buildConfigTable(catVector, confVector);
			// The session is not created at all if the table is empty or if any of its values is
			// -1. This keeps the server from receiving a session whose categories are missing
			// configurations.
			if (categoryConfigurationHashtable.values().contains(-1) || (categoryConfigurationHashtable.size() <= 0))
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "-------------------------------------------------------------------------------");
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "All categories don't have a configuration!");
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "-------------------------------------------------------------------------------");
				return;
			}
			else
			{
				// A non-empty report from buildTemplateReport also stops creation before any
				// session exists.
				String outdatedTemplateResult = ErrorHandler2.buildTemplateReport(catVector, confVector);
				if ((outdatedTemplateResult != null) && (outdatedTemplateResult.length() > 0))
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "-------------------------------------------------------------------------------");
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Outdated configuration detected: " + outdatedTemplateResult);
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Please create some new configurations corresponding to the current versions of the launchers you're using!");
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "-------------------------------------------------------------------------------");
					return;
				}
			}

			// a pick of "0" is handled as "1"
			if (pick.equals("0"))
				pick = "1";

			// form holding the name of the new session
			StringBuffer dynamicParamsJson = new StringBuffer();
			// The form has one string item with id 0, whose value is the generated session name,
			// escaped for JSON.
			dynamicParamsJson.append("{");
			dynamicParamsJson.append("\t\"form\": {");
			dynamicParamsJson.append("\t\t\"formItem\": [{");
			dynamicParamsJson.append("\t\t\t\"id\": 0,");
			dynamicParamsJson.append("\t\t\t\"type\": \"string\",");
			dynamicParamsJson.append("\t\t\t\"value\": \"" + CTextUtils.escapeJsonValue(sessionName) + "\"");
			dynamicParamsJson.append("\t\t}]");
			dynamicParamsJson.append("\t}");
			dynamicParamsJson.append("}");

			// The created session's id is returned as an int. A value of 0 or below is treated as
			// a failed call.
			int campaignSessionId = XStudioRestApi.createSession(campaignId,
																	sutId,
																	dynamicParamsJson.toString(),
																	scheduleId,
																	parentOnFailed + "",
																	parentOnUnknown + "",
																	monitoringAgentId,
																	monitoringConfigurationId,
																	pick);
			if (campaignSessionId <= 0)
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "REST error: check access to the REST API server!");
				return;
			}
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserted campaign session id: " + campaignSessionId);

			// unless pick is "1", keep only this very agent
			int agentReduction = -1;
			// For any pick other than "1", agents other than this one are removed from both
			// tables. For example, {12:2, 15:1} with this agent being 12 becomes {12:2}. A pick of
			// "0" was already turned into "1", and its table holds only this agent anyway.
			if (!pick.equalsIgnoreCase("1"))
			{
				Enumeration checkingEnum = agentIdNbInstancesHashtable.keys();
				while (checkingEnum.hasMoreElements())
				{
					int agentid = (Integer) checkingEnum.nextElement();

					if (agentid != Integer.parseInt(AppContext.currentProjectName))
					{
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "removing agent " + agentid + " from agentIdNbInstancesHashtable...");
						agentIdNbInstancesHashtable.remove(agentid);
					}
				}

				checkingEnum = agentIdSynchronizationHashtable.keys();
				while (checkingEnum.hasMoreElements())
				{
					int agentid = (Integer) checkingEnum.nextElement();

					if (agentid != Integer.parseInt(AppContext.currentProjectName))
					{
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "removing agent " + agentid + " from agentIdSynchronizationHashtable...");
						agentIdSynchronizationHashtable.remove(agentid);
					}
				}
			}

			// The ids, instance counts and synchronization values are each turned into one
			// delimited string with vectorToDelimitedString before being sent.
			Vector vAgentsId = CConversionUtils.hashtableKeysToVector(agentIdNbInstancesHashtable);
			Vector vAgentNbInstances = CConversionUtils.hashtableValuesToVector(agentIdNbInstancesHashtable);
			Vector vAgentSynchronizations = CConversionUtils.hashtableValuesToVector(agentIdSynchronizationHashtable);
			// A result of -1 stops the work here. The session already exists, but it has no
			// configurations or state change yet.
			if (XStudioRestApi.updateSessionAgents(campaignSessionId + "",
													CConversionUtils.vectorToDelimitedString(vAgentsId),
													CConversionUtils.vectorToDelimitedString(vAgentNbInstances),
													CConversionUtils.vectorToDelimitedString(vAgentSynchronizations),
													"false") == -1)
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "REST error: check access to the REST API server!");
				return;
			}
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "agents affected: " + agentIdNbInstancesHashtable);

			// update monitored servers status in the session
			if ((monitoredServersVector != null) && (monitoredServersVector.size() > 0))
			{
				// Monitored servers are only sent when the schedule had a monitoring agent and at
				// least one server.
				if (XStudioRestApi.updateSessionMonitoredServers(campaignSessionId + "",
																		CConversionUtils.vectorToDelimitedString(monitoredServersVector)) == -1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "REST error: check access to the REST API server!");
					return;
				}
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "monitored servers affected: " + monitoredServersVector);
			}

			// update (categoryId,configuration) couples in campaign session
			if (categoryConfigurationHashtable.size() > 0)
			{
				Vector vCategories = CConversionUtils.hashtableKeysToVector(categoryConfigurationHashtable);
				Vector vConfigs = CConversionUtils.hashtableValuesToVector(categoryConfigurationHashtable);
				int affectedCategoriesConfigs = XStudioRestApi.updateSessionConfigurations(campaignSessionId + "",
																							CConversionUtils.vectorToDelimitedString(vCategories),
																							CConversionUtils.vectorToDelimitedString(vConfigs));
				// The number of category and configuration pairs stored on the server must equal
				// the table size; any mismatch stops the work before attributes are copied and the
				// state is set.
				if (affectedCategoriesConfigs != categoryConfigurationHashtable.size())
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "number of inserted configurations: " + affectedCategoriesConfigs + " - should be " + categoryConfigurationHashtable.size() + " !!!");
					return;
				}
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "category configurations: " + categoryConfigurationHashtable);
			}

			// duplicate the schedule dynamic attributes to the new session
			XStudioRestApi.insertSessionAttributes(campaignSessionId + "", dynamicAttributes);

			// duplicate the schedule global params to the new session
			XStudioRestApi.insertSessionParams(campaignSessionId + "", dynamicParams);

			// duplicate the email recipients
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "" + ccemails.size() + " cc emails to insert");
			// Followers are only updated when there is at least one email user id.
			if (ccemails.size() > 0)
				XStudioRestApi.updateSessionsFollowers(campaignSessionId + "", CConversionUtils.vectorToDelimitedString(ccemails));

			this.log("Session [" + sessionName + "] (" + campaignSessionId + ") created");
			this.log("Arming session...");

			// State "5" is what this code sends right after logging "Arming session...". It is the
			// last step before the session is run.
			XStudioRestApi.updateSessionState(campaignSessionId + "", "5");

			// once the new session is created and armed, let's restart execution immediately
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "do not wait...");
			// The new session is now armed, so it is fetched and run straight away. This call
			// blocks until the session ends, as described in runStandardArmedSessions.
			this.runStandardArmedSessions();
		}
		else
		{
			// Reached only when the reply had a scheduleId key whose value was empty.
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "no scheduled campaign session available");
		}
	}

	/**
	 * Builds a table keyed by canonical path and name, so that scanned tests with the same key
	 * collapse into one entry; the last one put wins.
	 */
	public static Hashtable indexScannedTests(Vector scannedTests)
	{
		// index the found tests by canonicalPath and name
		Hashtable scannedTestsHashtable = new Hashtable();
		Enumeration testsEnum = scannedTests.elements();
		while (testsEnum.hasMoreElements())
		{
			CScannedTest scannedTest = (CScannedTest) testsEnum.nextElement();
			// The key joins the two values with an underscore. For example, a canonical path
			// "/t/a" and a name "x" give the key "/t/a_x".
			scannedTestsHashtable.put(scannedTest.getCanonicalPath() + "_" + scannedTest.getName(), scannedTest);
		}

		return scannedTestsHashtable;
	}

	/**
	 * Sends a message to the agent window through AgentFlags.agentHandle when a window exists. In
	 * headless mode it writes a level-3 trace with the same prefix used across this class.
	 */
	private void log(String message)
	{
		if (AgentFlags.headless == false)
		{
			AgentFlags.agentHandle.appendLog(message);
		}
		else
		{
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", message);
		}
	}

}
