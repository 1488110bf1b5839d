/*
 * Every public handler follows one sequence: it validates its text parameters with JsonApiHelper
 * and returns the first non-null error answer unchanged, checks the session's right, writes or
 * reads through the reader, inserter, updater and deleter services of ServiceLocator, and wraps
 * the outcome in a JSON answer. The HttpSession is the shared state: "user_id" is recorded on
 * created rows and in the change history, "localization" supplies the user-facing error texts, and
 * "agent_id" is set by resolve and read back by resolveAgentId. Private helpers (parseIds,
 * copyItems, updateFollowers, parseAgents, parseConfigurations, readSteps, xmlAnswer) hold the
 * logic that several commands share. Where a handler replaces a set (tests, configurations), it
 * deletes first and inserts after; where it loops over ids, it stops at the first negative result
 * and answers that result.
 */
package acme;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.ExecutionStepXml;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * REST handlers for the campaigns, schedules, campaign sessions, configurations, instance
 * synchronizations and exploratory sessions (one method per POST command of ApiServlet.doPost).
 * Each one checks its parameters and the user right, writes through the services of the locator
 * and returns the JSON answer ({result, message} or an id).
 */
public class AgentResolver
implements
	ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{
	// node types (see NodeInfo2.typeName)
	private static final short TYPE_FOLDER              = 3;
	/**
	 * Type codes passed to logChange, to NodeInfo2's table, column and bracket helpers, and to the
	 * switch in copyItems; other types appear in this class only as bare casts such as (short) 11
	 * and (short) 12.
	 */
	private static final short TYPE_CAMPAIGN            = 8;
	private static final short TYPE_SESSION             = 9;
	private static final short TYPE_SCHEDULE            = 25;
	private static final short TYPE_EXPLORATORY_SESSION = 35;

	// =========================================================================
	// The agent of the web session
	// =========================================================================

	// At login: the web client runs its sessions as the agent "[Web Client]". Its id is kept in the
	// session ("agent_id"), where the agent status and the agent forms compare it as the local agent.
	public static void resolve(HttpSession session)
	{
		// The agent is looked up by its fixed name; when the lookup gives null or an empty id, the
		// session gets no "agent_id" at all, which resolveAgentId later turns into -1.
		String agentId = ServiceLocator.getReader().getAgentIdByName("[Web Client]", "");
		if (agentId == null || agentId.length() == 0)
		{
			// A missing agent is only traced, not thrown, so the login that calls this goes on and
			// the web session simply works without an agent.
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "{AGENT RESOLVER}  ", "no agent \"[Web Client]\" in the database: the web session has no agent");
			return;
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{AGENT RESOLVER}  ", "[" + session.getId() + "] agent of the web session: " + agentId);
		// Setting the attribute inside a block synchronized on the session object orders it with
		// any other code that locks the same session.
		synchronized (session)
		{
			session.setAttribute("agent_id", agentId);
		}
	}

	// the agent of the web session, or -1 when there is none
	public static int resolveAgentId(HttpSession session)
	{
		// The attribute is turned into text and trimmed before parsing, so a String such as " 17"
		// written by resolve gives 17; a session where resolve never stored an id answers -1.
		Object agentId = session.getAttribute("agent_id");
		if (agentId == null)
		{
			return -1;
		}
		try
		{
			return Integer.parseInt(("" + agentId).trim());
		}
		catch (NumberFormatException ex)
		{
			// A stored value that is not an integer, such as "abc", is answered like a missing
			// agent, so callers only have to test for -1.
			return -1;
		}
	}

	// the agent the results of the web session are recorded on
	public static int resolveSessionAgent(HttpSession session)
	{
		// Delegates unchanged to resolveAgentId, so a web session without an agent gives -1 here
		// as well.
		return resolveAgentId(session);
	}

	// =========================================================================
	// Reads of the agents (GET commands of ApiServlet.doGet)
	// =========================================================================

	// picks the first armed session of the agent (see TransactionalOperations.runAllStandardArmedSessions)
	public static String runAllStandardArmedSessions(HttpSession session, String agentId)
	{
		// Each validator returns null when the value is acceptable and otherwise the complete JSON
		// error answer, which is handed back as is; this two-line pattern repeats in every handler
		// of the class, and the order of the checks decides which error a request with several bad
		// values receives.
		String error = JsonApiHelper.validateInt("agentId", agentId);
		if (error != null) return error;

		// The transactional service builds the whole JSON answer itself, so nothing is wrapped or
		// logged here.
		return ServiceLocator.getTransactionalOperations().runAllStandardArmedSessions(agentId);
	}

	// creates the session of the first schedule due on the agent (see TransactionalOperations.detectFirstAvailableSchedule)
	public static String detectFirstAvailableSchedule(HttpSession session, String agentId)
	{
		String error = JsonApiHelper.validateInt("agentId", agentId);
		if (error != null) return error;

		return ServiceLocator.getTransactionalOperations().detectFirstAvailableSchedule(agentId);
	}

	// {"status": "<state>"} of a session
	public static String getSessionState(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;

		// The reader answers null or an empty string when it finds no status for the id; that case
		// becomes an error answer instead of an empty status.
		String status = ServiceLocator.getReader().getSessionStatus(sessionId);
		if (status == null || status.length() == 0)
		{
			return JsonApiHelper.errorResponse("Couldn't find session " + sessionId + "!");
		}
		return JsonApiHelper.stringValueResponse(status, "status");
	}

	// {"status": "<state>"} of one agent of a session
	public static String getSessionAgentState(HttpSession session, String sessionId, String agentId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("agentId", agentId);
		if (error != null) return error;

		// "" for an agent that has not picked the session yet: its callers read a status that is no
		// number as "no status yet" (the client's monitor then waits for it)
		String status = ServiceLocator.getReader().getSessionAgentStatus(sessionId, agentId);
		return JsonApiHelper.stringValueResponse(status, "status");
	}

	// {"list": {"object": [{"id": ...}...]}}: the agents of a session
	public static String getSessionAgents(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;

		// The reader answers XML; xmlToJson turns it into the {"list": {"object": ...}} shape
		// described above.
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getSessionAgentsXml(sessionId));
	}

	// {"id": <monitor>} of a monitored server of a session
	public static String getSessionMonitorId(HttpSession session, String sessionId, String monitoredServerId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("monitoredServerId", monitoredServerId);
		if (error != null) return error;

		// A null or empty monitor id means the server is not monitored in that session, which
		// becomes an error answer.
		String monitorId = ServiceLocator.getReader().getMonitorId(sessionId, monitoredServerId);
		if (monitorId == null || monitorId.length() == 0)
		{
			return JsonApiHelper.errorResponse("The server " + monitoredServerId + " is not monitored in session " + sessionId + "!");
		}
		// The monitor id is parsed into an int so idResponse carries it as a number rather than
		// text.
		return JsonApiHelper.idResponse(Integer.parseInt(monitorId));
	}

	// =========================================================================
	// Common helpers
	// =========================================================================

	// logs one change of an item in the history
	static void logChange(HttpSession session, short type, String id, String action, String information)
	{
		// The time of the change is taken when the handler logs it, in the application's timezone,
		// and stored as calendar text.
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// Type and user id are turned into text by concatenation; a session without "user_id"
		// therefore records the text "null" as the author.
		ServiceLocator.getInserter().insertChange("" + type, id, CCalendarUtils.calendarToString(now), "" + session.getAttribute("user_id"), action, information);
	}

	// sets the lock state of an item: 0 = free, 1 = frozen, 2 = signed
	static String setLockState(HttpSession session, short type, int right, String idName, String id, String lockedValue, String action)
	{
		// The id is validated before the right, so a malformed id is answered as a bad request
		// even for a user lacking the right.
		String error = JsonApiHelper.validateInt(idName, id);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, right);
		if (error != null) return error;

		// The table and id column come from the node type through NodeInfo2, so this one helper
		// serves both campaigns and sessions; lockedValue is written as text.
		int result = ServiceLocator.getUpdater().updateFreezeStatus(NodeInfo2.tableName(type), NodeInfo2.idColumnName(type), id, lockedValue);
		// Only an update that touched at least one row is logged; an update of 0 rows (an unknown
		// id) is still answered through resultResponse(0) without a history entry.
		if (result > 0)
		{
			logChange(session, type, id, action, "");
		}
		return JsonApiHelper.resultResponse(result);
	}

	// signs an item (needs the regulation licence feature)
	static String signItem(HttpSession session, short type, int right, String idName, String id, String textToken, String consent)
	{
		// The localization is fetched before the licence test because it supplies the text of the
		// forbidden answer.
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		// The licence feature is tested before any parameter, so without a "ZENRANO_REG" entry in
		// pluginVersions every call is refused, whatever the input.
		if (AppSettings.pluginVersions.get("ZENRANO_REG") == null)
		{
			return JsonApiHelper.forbiddenResponse(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
		}
		String error = JsonApiHelper.validateInt(idName, id);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, right);
		if (error != null) return error;

		// signContent builds its own answer; anything it does not report as success is passed back
		// unchanged and the item is not locked.
		String result = ApiHandlers.signContent(session, type, id, textToken, consent);
		if (!JsonApiHelper.isSuccess(result))
		{
			return result;
		}
		// After a successful signature the item is put into lock state "2" (signed), and that
		// change is logged with action "96" and the consent text, or "" when consent is null.
		if (ServiceLocator.getUpdater().updateFreezeStatus(NodeInfo2.tableName(type), NodeInfo2.idColumnName(type), id, "2") > 0)
		{
			logChange(session, type, id, "96", consent == null ? "" : consent);
		}
		// The answer of the signature is returned even when the lock update touched no row.
		return result;
	}

	// checks the signature of an item (needs the regulation licence feature)
	static String verifyItemSignature(HttpSession session, short type, int right, String idName, String id)
	{
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		if (AppSettings.pluginVersions.get("ZENRANO_REG") == null)
		{
			return JsonApiHelper.forbiddenResponse(localization.getTerm("error.title.Operation_forbidden_by_current_license"));
		}
		String error = JsonApiHelper.validateInt(idName, id);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, right);
		if (error != null) return error;

		// The verification itself is delegated; this helper only adds the licence, id and right
		// checks it shares with signItem.
		return ApiHandlers.renderVerificationResult(session, type, id);
	}

	// parses "1,2,3" into a vector of strings, checking each is an integer
	static Vector parseIds(String ids)
	{
		// A null list stays null so the validator that follows decides how a missing parameter is
		// answered.
		if (ids == null) return null;
		// The comma split gives String elements, for example "1,2,3" gives ["1", "2", "3"];
		// callers parse them into numbers only after a validator has accepted the list.
		return CConversionUtils.delimitedStringToStringVector(ids, ",");
	}

	// copies items with CopyHelper (the same copy as the fat client), one new name for each
	private static String copyItems(HttpSession session, short type, String idsName, String ids, String names, short destType, String destName, String destId, int right)
	{
		// Ids and names are two parallel lists: position i of the names is the new name of copy i.
		Vector vIds   = parseIds(ids);
		// Names are split with the extra true argument of delimitedStringToStringVector, while ids
		// use parseIds; validateIdsAndNames then checks both lists together before anything is
		// copied.
		Vector vNames = CConversionUtils.delimitedStringToStringVector(names, ",", true);
		String error = JsonApiHelper.validateIdsAndNames(idsName, vIds, vNames);
		if (error != null) return error;
		error = JsonApiHelper.validateInt(destName, destId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, right);
		if (error != null) return error;

		// Collects the ids of the copies in the order of the source ids, answered together by
		// idsResponse at the end.
		Vector copiedIds = new Vector();
		for (int i = 0; i < vIds.size(); i++)
		{
			int    sourceId   = Integer.parseInt((String) vIds.get(i));
			String sourceName = (String) vNames.get(i);
			// The destination was validated once above, so this parse cannot fail inside the loop.
			int    destination= Integer.parseInt(destId);
			int    copiedId   = -1;
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{AGENT RESOLVER}  ", "copying " + NodeInfo2.typeName(type) + " " + sourceId + " " + sourceName + "...");
			// Only the four named types have a copy routine; any other type leaves copiedId at -1,
			// which ends the loop with result -1.
			switch (type)
			{
				case TYPE_CAMPAIGN:
					copiedId = CopyHelper.copyCampaign(session, type, sourceId, sourceName, destType, destination, new Vector(), true);
					break;
				case TYPE_SESSION:
					copiedId = CopyHelper.createCampaignSession(session, type, sourceId, sourceName, destType, destination, true);
					break;
				case TYPE_SCHEDULE:
					copiedId = CopyHelper.createSchedule(session, type, sourceId, sourceName, destType, destination, true);
					break;
				case TYPE_EXPLORATORY_SESSION:
					copiedId = CopyHelper.copyExploratorySession(session, type, sourceId, sourceName, destType, destination, true, true);
					break;
			}
			// The first failed copy stops the loop and earlier copies stay in place; a copy
			// returning 0 is answered as -1, so for example copies returning 12 and then 0 answer
			// -1 while copy 12 remains.
			if (copiedId <= 0)
			{
				return JsonApiHelper.resultResponse(copiedId < 0 ? copiedId : -1);
			}
			copiedIds.add(Integer.valueOf(copiedId));
		}
		return JsonApiHelper.idsResponse(copiedIds);
	}

	// followers: mode 0 = replace the followers, 1 = add one follower, 2 = remove one follower
	private static String updateFollowers(HttpSession session, short type, String idsName, String ids, String followerIds, int mode, int right)
	{
		// Targets are validated before followers, and both before the right.
		Vector vIds = parseIds(ids);
		String error = JsonApiHelper.validateIntegerList(idsName, vIds);
		if (error != null) return error;
		Vector vFollowers = parseIds(followerIds);
		// In mode 0 the list is checked under the name "followerIds" with the extra true argument,
		// as the other full-list parameters in this class are; modes 1 and 2 name the parameter
		// "followerId".
		error = JsonApiHelper.validateIntegerList(mode == 0 ? "followerIds" : "followerId", vFollowers, mode == 0);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, right);
		if (error != null) return error;

		int result = 0;
		// The loop ends at the first negative result: items handled before keep their changed
		// followers, and the answer reports the last result obtained.
		for (int i = 0; i < vIds.size() && result >= 0; i++)
		{
			String id = (String) vIds.get(i);
			// Schedules and sessions keep their followers through separate service calls; any type
			// other than TYPE_SCHEDULE goes to the session calls.
			if (type == TYPE_SCHEDULE)
			{
				if (mode == 0)      result = ServiceLocator.getInserter().setScheduleCcEmails(vFollowers, id);
				else if (mode == 1) result = ServiceLocator.getInserter().insertScheduleCcEmails(vFollowers, id);
				else                result = ServiceLocator.getDeleter().deleteScheduleCcEmailsForUsers(vFollowers, id);
			}
			else
			{
				if (mode == 0)      result = ServiceLocator.getInserter().setSessionCcEmails(vFollowers, id);
				else if (mode == 1) result = ServiceLocator.getInserter().insertSessionCcEmails(vFollowers, id);
				else                result = ServiceLocator.getDeleter().deleteSessionCcEmailsForUsers(vFollowers, id);
			}
		}
		return JsonApiHelper.resultResponse(result);
	}

	// agents: "1,2" + instances "1,3" + synchronization types "0,1" -> two tables keyed by agent id
	private static String parseAgents(String agentIds, String nbInstances, String synchronizations, Hashtable instances, Hashtable syncTypes)
	{
		// The three lists are parallel, position i of each belonging to agent i; for example
		// agentIds "4,7", nbInstances "1,3" and synchronizations "0,1" give instances {4: 1, 7: 3}
		// and syncTypes {4: 0, 7: 1}.
		Vector vAgents = parseIds(agentIds);
		Vector vInstances = parseIds(nbInstances);
		Vector vSyncs = parseIds(synchronizations);
		String error = JsonApiHelper.validateIntegerList("agentIds", vAgents, true);
		if (error != null) return error;
		error = JsonApiHelper.validateIntegerList("nbInstances", vInstances, true);
		if (error != null) return error;
		error = JsonApiHelper.validateIntegerList("synchronizations", vSyncs, true);
		if (error != null) return error;
		// Sizes are compared only after each list is known to hold integers; a mismatch is a bad
		// request, and since it is caught before the loop, nothing has been put into the caller's
		// tables.
		if (vAgents.size() != vInstances.size() || vAgents.size() != vSyncs.size())
		{
			return JsonApiHelper.badRequestResponse("agentIds, nbInstances and synchronizations must have the same size!");
		}
		for (int i = 0; i < vAgents.size(); i++)
		{
			// The tables belong to the caller and are filled in place; a repeated agent id keeps
			// the values of its last position, because put replaces the earlier entry.
			instances.put(Integer.valueOf((String) vAgents.get(i)), Integer.valueOf((String) vInstances.get(i)));
			syncTypes.put(Integer.valueOf((String) vAgents.get(i)), Short.valueOf((String) vSyncs.get(i)));
		}
		// null means success, the same convention as the validators, so the caller tests error !=
		// null.
		return null;
	}

	// categories "1,2" + configurations "5,6" -> category id -> configuration id
	private static Hashtable parseConfigurations(String categoryIds, String configurationIds, StringBuffer error)
	{
		// The return value is the table, so an error answer travels back through the caller's
		// buffer instead; a null table means the buffer holds it.
		Vector vCategories = parseIds(categoryIds);
		Vector vConfigurations = parseIds(configurationIds);
		String err = JsonApiHelper.validateIntegerList("categoryIds", vCategories, true);
		// Each check runs only when the previous one passed, so the buffer receives at most one
		// error answer.
		if (err == null) err = JsonApiHelper.validateIntegerList("configurationIds", vConfigurations, true);
		if (err == null && vCategories.size() != vConfigurations.size())
		{
			err = JsonApiHelper.badRequestResponse("categoryIds and configurationIds must have the same size!");
		}
		if (err != null)
		{
			error.append(err);
			return null;
		}
		Hashtable configurations = new Hashtable();
		for (int i = 0; i < vCategories.size(); i++)
		{
			// A repeated category id keeps the configuration of its last position, for example
			// categories "2,2" with configurations "5,9" give {2: 9}.
			configurations.put(Integer.valueOf((String) vCategories.get(i)), Integer.valueOf((String) vConfigurations.get(i)));
		}
		return configurations;
	}

	// =========================================================================
	// Campaigns
	// =========================================================================

	// body: the campaign form (item 0 = name, 1 = description), as CreateCampaignPanel2 submits it;
	// the tests are set afterwards (updateCampaignTests)
	public static String createCampaign(HttpSession session, HttpServletRequest request, String parentFolderId)
	{
		// Folder id and right are checked before the body is read, so a refused request never
		// parses the form.
		String error = JsonApiHelper.validateInt("parentFolderId", parentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 702);
		if (error != null) return error;

		String data        = JsonApiHelper.readRequestBody(request);
		// Form items are looked up by their numeric item id inside the body, so the order of items
		// in the body does not matter.
		String name        = JsonApiHelper.getFormItemValue(data, 0);
		// A name longer than 128 characters is refused before the blank-name test.
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		String description = JsonApiHelper.getFormItemValue(data, 1);
		// A form without item 1 stores an empty description rather than null.
		if (description == null) description = "";

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		// A name made of whitespace only is refused with the localized empty-name text; a valid
		// name is stored as given, untrimmed.
		if (name.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse(localization.getTerm("error.content.Empty_name"));
		}
		// names are unique within the parent folder
		if (ServiceLocator.getReader().countMatchingRows("table_camp", "campaign_name", name, "folder_id", parentFolderId) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}

		// insertCampaign answers the new id; only a positive id counts as created, a 0 is reported
		// as -1 and a negative code is passed through, for example -3 answers -3.
		int campaignId = ServiceLocator.getInserter().insertCampaign(name, parentFolderId, description, "1");
		if (campaignId <= 0)
		{
			return JsonApiHelper.resultResponse(campaignId < 0 ? campaignId : -1);
		}
		// Creation is logged with action "1" and the name as information; the tests of the
		// campaign are set by a separate command.
		logChange(session, TYPE_CAMPAIGN, "" + campaignId, "1", name);
		return JsonApiHelper.idResponse(campaignId);
	}

	public static String updateCampaignTests(HttpSession session, String campaignId, String testIds)
	{
		// The test list is validated as Strings first and parsed again below into Integers, the
		// form the inserter and the history text take.
		String error = JsonApiHelper.validateInt("campaignId", campaignId);
		if (error != null) return error;
		error = JsonApiHelper.validateIntegerList("testIds", parseIds(testIds), true);
		if (error != null) return error;
		Vector vTests = CConversionUtils.delimitedStringToIntegerVector(testIds, ",");
		error = JsonApiHelper.validateRight(session, 706);
		if (error != null) return error;

		// Replace semantics: every current test of the campaign is deleted first, and a failed
		// delete stops the command before any insert.
		if (ServiceLocator.getDeleter().deleteCampaignTests(campaignId) < 0)
		{
			return JsonApiHelper.resultResponse(-1);
		}
		int result = 0;
		// An empty list skips the insert and leaves result 0, so when the validator accepts an
		// empty testIds the campaign ends with no tests.
		if (vTests.size() > 0)
		{
			result = ServiceLocator.getInserter().insertCampaignTests(vTests, campaignId);
		}
		if (result >= 0)
		{
			// The history records the whole given list, formatted by BracketedList, under action
			// "40".
			logChange(session, TYPE_CAMPAIGN, campaignId, "40", new BracketedList((short) 6, vTests).formatItems());
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String updateCampaignAddTests(HttpSession session, String campaignId, String testIds)
	{
		String error = JsonApiHelper.validateInt("campaignId", campaignId);
		if (error != null) return error;
		// Unlike updateCampaignTests, nothing is deleted: the given tests are added to the current
		// ones, and the validator is called without the extra true argument.
		error = JsonApiHelper.validateIntegerList("testIds", parseIds(testIds));
		if (error != null) return error;
		Vector vTests = CConversionUtils.delimitedStringToIntegerVector(testIds, ",");
		error = JsonApiHelper.validateRight(session, 706);
		if (error != null) return error;

		int result = ServiceLocator.getInserter().insertCampaignTests(vTests, campaignId);
		if (result >= 0)
		{
			logChange(session, TYPE_CAMPAIGN, campaignId, "40", new BracketedList((short) 6, vTests).formatItems());
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String updateCampaignRemoveTests(HttpSession session, String campaignId, String testIds)
	{
		String error = JsonApiHelper.validateInt("campaignId", campaignId);
		if (error != null) return error;
		error = JsonApiHelper.validateIntegerList("testIds", parseIds(testIds));
		if (error != null) return error;
		Vector vTests = CConversionUtils.delimitedStringToIntegerVector(testIds, ",");
		error = JsonApiHelper.validateRight(session, 706);
		if (error != null) return error;

		// Removal goes through removeCampaignTests of the inserter service, with the same Integer
		// list as the add command.
		int result = ServiceLocator.getInserter().removeCampaignTests(vTests, campaignId);
		if (result >= 0)
		{
			// The same action "40" is logged for replacing, adding and removing; the information
			// is the list given in the request, not the resulting set of tests.
			logChange(session, TYPE_CAMPAIGN, campaignId, "40", new BracketedList((short) 6, vTests).formatItems());
		}
		return JsonApiHelper.resultResponse(result);
	}

	// the tests are stored again in the given order
	public static String updateCampaignTestsOrder(HttpSession session, String campaignId, String orderedTestIds)
	{
		String error = JsonApiHelper.validateInt("campaignId", campaignId);
		if (error != null) return error;
		Vector vTests = parseIds(orderedTestIds);
		error = JsonApiHelper.validateIntegerList("testIds", vTests);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 706);
		if (error != null) return error;

		// test id -> position, replaced in one transaction
		Hashtable positions = new Hashtable();
		for (int i = 0; i < vTests.size(); i++)
		{
			// Positions are zero-based text in the order received: "30,10,20" maps test 30 to "0",
			// 10 to "1" and 20 to "2"; a repeated id keeps its later position.
			positions.put(Integer.valueOf((String) vTests.get(i)), "" + i);
		}
		// The transactional service answers the JSON itself, and no history entry is written for a
		// reorder.
		return ServiceLocator.getTransactionalOperations().affectCampaignTestsOrders(positions, campaignId);
	}

	public static String deleteCampaigns(HttpSession session, String campaignIds)
	{
		Vector vIds = parseIds(campaignIds);
		String error = JsonApiHelper.validateIntegerList("campaignIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 771);
		if (error != null) return error;

		// All campaigns go to the deleter in one call; deletions are not logged in the history.
		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteCampaigns(vIds));
	}

	public static String moveCampaigns(HttpSession session, String campaignIds, String destParentFolderId)
	{
		Vector vIds = parseIds(campaignIds);
		String error = JsonApiHelper.validateIntegerList("campaignIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 702);
		if (error != null) return error;

		// result starts at -1, so a list that the validator lets through empty is answered with
		// -1.
		int result = -1;
		for (int i = 0; i < vIds.size(); i++)
		{
			String campaignId = (String) vIds.get(i);
			result = ServiceLocator.getUpdater().moveCampaignToFolder(campaignId, destParentFolderId);
			// A failed move stops the loop; campaigns moved before it stay moved and their history
			// entries are already written.
			if (result < 0)
			{
				return JsonApiHelper.resultResponse(result);
			}
			// Each moved campaign gets its own history entry with action "90", naming the
			// destination through NodeInfo2.bracketedNameFor.
			logChange(session, TYPE_CAMPAIGN, campaignId, "90", NodeInfo2.bracketedNameFor(TYPE_FOLDER, destParentFolderId));
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String copyCampaigns(HttpSession session, String campaignIds, String campaignNames, String destParentFolderId)
	{
		// Campaigns are copied into a folder under right 702, the same right as creating and
		// moving them.
		return copyItems(session, TYPE_CAMPAIGN, "campaign", campaignIds, campaignNames, TYPE_FOLDER, "destParentFolderId", destParentFolderId, 702);
	}

	public static String freezeCampaign(HttpSession session, String campaignId)
	{
		// Freezing writes lock value "1" under right 707 and logs action "94"; unfreezing below
		// writes "0" under right 708 and logs "95".
		return setLockState(session, TYPE_CAMPAIGN, 707, "campaignId", campaignId, "1", "94");
	}

	public static String unfreezeCampaign(HttpSession session, String campaignId)
	{
		return setLockState(session, TYPE_CAMPAIGN, 708, "campaignId", campaignId, "0", "95");
	}

	public static String signCampaign(HttpSession session, String campaignId, String textToken, String consent)
	{
		// Signing goes through signItem, which on success also puts the campaign into lock state
		// "2".
		return signItem(session, TYPE_CAMPAIGN, 709, "campaignId", campaignId, textToken, consent);
	}

	public static String verifyCampaignSignature(HttpSession session, String campaignId)
	{
		return verifyItemSignature(session, TYPE_CAMPAIGN, 718, "campaignId", campaignId);
	}

	public static String deleteDeprecatedResultsFromCampaign(HttpSession session, String campaignId)
	{
		String error = JsonApiHelper.validateInt("campaignId", campaignId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 773);
		if (error != null) return error;

		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteDeprecatedResultsOfCampaign(campaignId));
	}

	public static String deleteAllDeprecatedResults(HttpSession session)
	{
		String error = JsonApiHelper.validateRight(session, 773);
		if (error != null) return error;

		// Without a campaign id the deleter is asked for the deprecated results of all campaigns,
		// under the same right 773 as the single-campaign command.
		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteDeprecatedResults());
	}

	// =========================================================================
	// Schedules
	// =========================================================================

	// pick: "1" = any agent of the list may run the schedule
	public static String updateScheduleAgents(HttpSession session, String scheduleId, String agentIds, String nbInstances, String synchronizations, String pick)
	{
		String error = JsonApiHelper.validateInt("scheduleId", scheduleId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 755);
		if (error != null) return error;
		Hashtable instances = new Hashtable();
		Hashtable syncTypes = new Hashtable();
		// parseAgents validates all three lists before putting anything into the tables, so after
		// an error they are still empty and are discarded.
		error = parseAgents(agentIds, nbInstances, synchronizations, instances, syncTypes);
		if (error != null) return error;

		// pick counts as true for "1" or "true" in any letter case; every other value, null
		// included, is false.
		return JsonApiHelper.resultResponse(ServiceLocator.getInserter().setScheduleAgents(scheduleId, instances, syncTypes, "1".equals(pick) || "true".equalsIgnoreCase(pick)));
	}

	public static String updateScheduleConfigurations(HttpSession session, HttpServletRequest request, String scheduleId, String categoryIds, String configurationIds)
	{
		String error = JsonApiHelper.validateInt("scheduleId", scheduleId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 761);
		if (error != null) return error;
		// The configuration lists are parsed only after the id and right checks have passed.
		StringBuffer parseError = new StringBuffer();
		Hashtable configurations = parseConfigurations(categoryIds, configurationIds, parseError);
		if (configurations == null) return parseError.toString();

		// Replace semantics as for campaign tests: the schedule's configurations are deleted
		// first, and an empty table then leaves none, with insertedConfigurations 0.
		if (ServiceLocator.getDeleter().deleteScheduleConfigurations(scheduleId) < 0)
		{
			return JsonApiHelper.resultResponse(-1);
		}
		int inserted = 0;
		if (configurations.size() > 0)
		{
			inserted = ServiceLocator.getInserter().insertScheduleConfigurations(configurations, scheduleId);
		}
		// The answer carries the number of inserted rows under "insertedConfigurations", not a
		// result code.
		return JsonApiHelper.valueResponse(inserted, "insertedConfigurations");
	}

	// body: the details form (item 0 = schedule id, 1 = name, 2 = description), as ScheduleDetailPanel submits it
	public static String updateScheduleDetails(HttpSession session, HttpServletRequest request)
	{
		// The schedule id travels inside the body as item 0, so the right has to be checked before
		// the id can be read and validated.
		String error = JsonApiHelper.validateRight(session, 751);
		if (error != null) return error;
		String data        = JsonApiHelper.readRequestBody(request);
		String scheduleId  = JsonApiHelper.getFormItemValue(data, 0);
		error = JsonApiHelper.validateInt("scheduleId", scheduleId);
		if (error != null) return error;
		String name        = JsonApiHelper.getFormItemValue(data, 1);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		String description = JsonApiHelper.getFormItemValue(data, 2);
		if (description == null) description = "";

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		// another schedule may not have the same name
		if (ServiceLocator.getReader().countDuplicates("table_sch", "schedule_name", name, "schedule_id", scheduleId) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}
		// The stored details are read before the update so the history can show old and new
		// values; in the converted form items 1 and 2 are the name and description.
		String previous            = CConversionUtils.xmlToJson(ServiceLocator.getReader().getDetailsForm(scheduleId, TYPE_SCHEDULE, true, localization));
		// When the conversion yields null, both originals stay null, every submitted value counts
		// as changed, and the history shows for example "null --> Nightly".
		String originalName        = previous == null ? null : JsonApiHelper.getFormItemValue(previous, 1);
		String originalDescription = previous == null ? null : JsonApiHelper.getFormItemValue(previous, 2);

		int result = ServiceLocator.getUpdater().updateScheduleDetails(scheduleId, name, description);
		// Only an update that touched a row is logged, and the name and description changes become
		// separate entries with actions "15" and "16".
		if (result > 0)
		{
			if (!name.equals(originalName))
			{
				logChange(session, TYPE_SCHEDULE, scheduleId, "15", originalName + " --> " + name);
			}
			if (!description.equals(originalDescription))
			{
				logChange(session, TYPE_SCHEDULE, scheduleId, "16", originalDescription + " --> " + description);
			}
		}
		return JsonApiHelper.resultResponse(result);
	}

	// body: the scheduling form (item 10 = enabled, 11 = week days, 12 = time), as SchedulingForm
	// submits it; the next start date is computed again from the week days and the time
	public static String updateScheduleScheduling(HttpSession session, HttpServletRequest request, String scheduleId)
	{
		String error = JsonApiHelper.validateInt("scheduleId", scheduleId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 753);
		if (error != null) return error;

		String data    = JsonApiHelper.readRequestBody(request);
		String enabled = JsonApiHelper.getFormItemValue(data, 10);
		String weekDay = JsonApiHelper.getFormItemValue(data, 11);
		String time    = JsonApiHelper.getFormItemValue(data, 12);
		// An empty week-day value is refused first, before enabled and time are checked for
		// presence.
		if (weekDay == null || weekDay.length() == 0)
		{
			return JsonApiHelper.badRequestResponse("a week day must be selected!");
		}
		error = JsonApiHelper.validateNotNull("enabled", enabled);
		if (error != null) return error;
		error = JsonApiHelper.validateNotNull("time", time);
		if (error != null) return error;

		// A result of 0 (no row touched) is answered as -1, and the next start date is then not
		// computed.
		int result = ServiceLocator.getUpdater().updateScheduleConf(scheduleId, enabled, weekDay, time);
		if (result <= 0)
		{
			return JsonApiHelper.resultResponse(result < 0 ? result : -1);
		}
		// The next start date is computed from the submitted week days and time, not the stored
		// ones, and written to schedule_nextStartDate; the answer is the result of that write.
		String nextStart = CCalendarUtils.calendarToString(CCalendarUtils.computeNextOccurence(weekDay, time));
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{AGENT RESOLVER}  ", "schedule " + scheduleId + " next start date: " + nextStart);
		return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().setDate(Integer.parseInt(scheduleId), nextStart, "table_sch", "schedule_id", "schedule_nextStartDate"));
	}

	public static String updateScheduleOperator(HttpSession session, String scheduleId, String operatorId)
	{
		String error = JsonApiHelper.validateInt("scheduleId", scheduleId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("operatorId", operatorId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 757);
		if (error != null) return error;

		// The operator is logged with action "59" as a bracketed id of type 12; the test is result
		// >= 0, so an update touching no row is logged too.
		int result = ServiceLocator.getUpdater().updateScheduleOperator(scheduleId, operatorId);
		if (result >= 0)
		{
			logChange(session, TYPE_SCHEDULE, scheduleId, "59", NodeInfo2.bracketedIdFor((short) 12, Integer.parseInt(operatorId)));
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String updateScheduleSut(HttpSession session, String scheduleId, String sutId)
	{
		String error = JsonApiHelper.validateInt("scheduleId", scheduleId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("sutId", sutId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 759);
		if (error != null) return error;

		// Same flow as the operator update, logged with action "68" and the SUT as a bracketed id
		// of type 11.
		int result = ServiceLocator.getUpdater().updateScheduleSut(scheduleId, sutId);
		if (result >= 0)
		{
			logChange(session, TYPE_SCHEDULE, scheduleId, "68", NodeInfo2.bracketedIdFor((short) 11, Integer.parseInt(sutId)));
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String updateSchedulesFollowers(HttpSession session, String scheduleIds, String followerIds)
	{
		// All three schedule follower commands share right 763; the mode number picks replacing
		// (0), adding (1) or removing (2).
		return updateFollowers(session, TYPE_SCHEDULE, "scheduleIds", scheduleIds, followerIds, 0, 763);
	}

	public static String addSchedulesFollower(HttpSession session, String scheduleIds, String followerId)
	{
		return updateFollowers(session, TYPE_SCHEDULE, "scheduleIds", scheduleIds, followerId, 1, 763);
	}

	public static String removeSchedulesFollower(HttpSession session, String scheduleIds, String followerId)
	{
		return updateFollowers(session, TYPE_SCHEDULE, "scheduleIds", scheduleIds, followerId, 2, 763);
	}

	public static String deleteSchedules(HttpSession session, String scheduleIds)
	{
		Vector vIds = parseIds(scheduleIds);
		String error = JsonApiHelper.validateIntegerList("scheduleIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 775);
		if (error != null) return error;

		// The schedules go to the deleter in one call and nothing is written to the history.
		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteSchedules(vIds));
	}

	public static String copySchedules(HttpSession session, String scheduleIds, String scheduleNames, String destCampaignId)
	{
		// Schedules are copied into a campaign under right 750, the right that createSchedule also
		// checks.
		return copyItems(session, TYPE_SCHEDULE, "schedule", scheduleIds, scheduleNames, TYPE_CAMPAIGN, "destCampaignId", destCampaignId, 750);
	}

	// the command reads the schedule id from the "sessionId" parameter
	public static String deleteScheduleAttributes(HttpSession session, String scheduleId)
	{
		String error = JsonApiHelper.validateInt("scheduleId", scheduleId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 768);
		if (error != null) return error;

		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteScheduleAttributes(scheduleId));
	}

	// body: {"list": ...} as read by CConversionUtils.jsonToSessionAttributes
	public static String insertScheduleAttributes(HttpSession session, HttpServletRequest request, String scheduleId)
	{
		String error = JsonApiHelper.validateInt("scheduleId", scheduleId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 768);
		if (error != null) return error;

		// The body is split by value type into three tables that jsonToSessionAttributes fills in
		// place.
		Hashtable booleans = new Hashtable();
		Hashtable integers = new Hashtable();
		Hashtable strings  = new Hashtable();
		CConversionUtils.jsonToSessionAttributes(JsonApiHelper.readRequestBody(request), booleans, integers, strings);
		// result starts at 0, so an empty body inserts nothing and answers 0; each insert runs
		// only while no earlier one failed, and the answer is the last insert's result.
		int result = 0;
		// Existing attributes are not deleted here; clearing them is the separate
		// deleteScheduleAttributes command under the same right 768.
		if (booleans.size() > 0 && result >= 0) result = ServiceLocator.getInserter().insertScheduleBooleanAttributes(booleans, scheduleId);
		if (integers.size() > 0 && result >= 0) result = ServiceLocator.getInserter().insertScheduleIntegerAttributes(integers, scheduleId);
		if (strings.size() > 0 && result >= 0)  result = ServiceLocator.getInserter().insertScheduleStringAttributes(strings, scheduleId);
		return JsonApiHelper.resultResponse(result);
	}

	public static String deleteScheduleParams(HttpSession session, String scheduleId)
	{
		String error = JsonApiHelper.validateInt("scheduleId", scheduleId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 769);
		if (error != null) return error;

		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteScheduleParams(scheduleId));
	}

	// body: {"list": ...} as read by CConversionUtils.jsonToSessionParams
	public static String insertScheduleParams(HttpSession session, HttpServletRequest request, String scheduleId)
	{
		String error = JsonApiHelper.validateInt("scheduleId", scheduleId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 769);
		if (error != null) return error;

		// Same three-table split as the attributes, through jsonToSessionParams, under right 769.
		Hashtable booleans = new Hashtable();
		Hashtable integers = new Hashtable();
		Hashtable strings  = new Hashtable();
		CConversionUtils.jsonToSessionParams(JsonApiHelper.readRequestBody(request), booleans, integers, strings);
		int result = 0;
		if (booleans.size() > 0 && result >= 0) result = ServiceLocator.getInserter().insertScheduleBooleanParams(booleans, scheduleId);
		if (integers.size() > 0 && result >= 0) result = ServiceLocator.getInserter().insertScheduleIntegerParams(integers, scheduleId);
		if (strings.size() > 0 && result >= 0)  result = ServiceLocator.getInserter().insertScheduleStringParams(strings, scheduleId);
		return JsonApiHelper.resultResponse(result);
	}

	// =========================================================================
	// Campaign sessions
	// =========================================================================

	// body: a form whose item 0 holds the name of the new session
	public static String createSession(HttpSession session, HttpServletRequest request, String campaignId, String sutId, String scheduleId,
					String parentFailedRule, String parentUnknownRule, String monitoringAgentId, String monitoringConfigurationId, String pick)
	{
		// Campaign and SUT are required, while scheduleId is optional: null skips its check and is
		// passed on unchanged as null.
		String error = JsonApiHelper.validateInt("campaignId", campaignId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("sutId", sutId);
		if (error != null) return error;
		if (scheduleId != null)
		{
			error = JsonApiHelper.validateInt("scheduleId", scheduleId);
			if (error != null) return error;
		}
		error = JsonApiHelper.validateRight(session, 720);
		if (error != null) return error;

		// The body is read only after the right check; item 0 of its form is the session name.
		String name = JsonApiHelper.getFormItemValue(JsonApiHelper.readRequestBody(request), 0);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;

		// The session is created with the caller's "user_id"; an absent monitoring agent or
		// configuration is sent as the text "NULL", while a null scheduleId stays null.
		int sessionId = ServiceLocator.getInserter().insertCampaignSession(name, campaignId, "" + session.getAttribute("user_id"), sutId, scheduleId,
						parentFailedRule, parentUnknownRule, monitoringAgentId == null ? "NULL" : monitoringAgentId,
						monitoringConfigurationId == null ? "NULL" : monitoringConfigurationId, pick);
		// Only a positive id counts as created; 0 is answered as -1 and a negative code is passed
		// through.
		if (sessionId <= 0)
		{
			return JsonApiHelper.resultResponse(sessionId < 0 ? sessionId : -1);
		}
		// The history entry uses action "1" with the bracketed session id followed by the name.
		logChange(session, TYPE_SESSION, "" + sessionId, "1", NodeInfo2.bracketedIdFor(TYPE_SESSION, sessionId) + " " + name);
		return JsonApiHelper.idResponse(sessionId);
	}

	// merges sessions into one new session, as the client's MergeCampaignSessionsPanel does, without
	// its dialogs: mergeType 1 keeps every result, 2 the latest, 3 the best and 4 the worst result of
	// each testcase (the first agent of the sources then runs the merged session). The session goes
	// into the sources' campaign, or into a new campaign (their tests) under parentFolderId when they
	// come from several campaigns. Sessions run on different SUTs are refused: no SUT can be asked for.
	public static String mergeSessions(HttpSession session, HttpServletRequest request, String sessionIds, String parentFolderId, String mergeType)
	{
		Vector sids = parseIds(sessionIds);
		String error = JsonApiHelper.validateIntegerList("sessionIds", sids);
		if (error != null) return error;
		error = JsonApiHelper.validateShort("mergeType", mergeType);
		if (error != null) return error;
		// mergeType must first parse as a short and then lie between 1 and 4, so for example "5"
		// is a bad request; the right 720 check follows all parameter checks.
		short mergeMode = Short.parseShort(mergeType);
		if (mergeMode < 1 || mergeMode > 4) return JsonApiHelper.badRequestResponse("mergeType must be 1, 2, 3 or 4!");
		error = JsonApiHelper.validateRight(session, 720);
		if (error != null) return error;

		// All reads of the source sessions go through this one reader reference, and all writes
		// through the inserter.
		UniqueNameGenerator config = ServiceLocator.getReader();
		DatabaseInserter writer = ServiceLocator.getInserter();
		String userId = "" + session.getAttribute("user_id");

		// the SUT and the campaigns of the source sessions
		Vector suts = new Vector();
		Vector campaignIds = new Vector();
		// Each SUT and campaign id is collected once, in the order first met, so suts.size() tells
		// whether all sources share one SUT.
		for (int i = 0; i < sids.size(); i++)
		{
			String sutId = config.getSessionSutId((String) sids.get(i));
			String campaignId = config.getSessionCampaignId((String) sids.get(i));
			// A source session whose SUT or campaign cannot be read stops the merge before
			// anything is written.
			if (sutId == null || sutId.length() == 0 || campaignId == null || campaignId.length() == 0)
			{
				return JsonApiHelper.errorResponse("session " + sids.get(i) + " not found!");
			}
			if (!suts.contains(sutId)) suts.add(sutId);
			if (!campaignIds.contains(campaignId)) campaignIds.add(campaignId);
		}
		if (suts.size() > 1)
		{
			return JsonApiHelper.errorResponse("the sessions were run on different SUTs " + suts + "!");
		}

		String campaignId;
		// Sources from several campaigns need a new campaign under parentFolderId, which is only
		// required in this case, and the extra right 702.
		if (campaignIds.size() > 1)
		{
			error = JsonApiHelper.validateInt("destParentFolderId", parentFolderId);
			if (error != null) return error;
			error = JsonApiHelper.validateRight(session, 702);
			if (error != null) return error;
			Vector testIds = new Vector();
			// Tests of all source campaigns are gathered, each test id once, in the order the
			// campaigns and their tests are read.
			for (int i = 0; i < campaignIds.size(); i++)
			{
				NodeList tests = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(config.getCampaignTestsXml((String) campaignIds.get(i))), "list/object/@id");
				for (int j = 0; j < tests.getLength(); j++)
				{
					Integer testId = Integer.valueOf(tests.item(j).getNodeValue());
					if (!testIds.contains(testId)) testIds.add(testId);
				}
			}
			// The name is "merged " followed by the printed Vector of campaign ids, cut to 128
			// characters, for example "merged [3, 5]".
			String campaignName = com.zenrano.xcommon.utils.CTextUtils.left("merged " + campaignIds, 128);
			// When that name already exists in the folder, makeNewName derives another from the
			// name cut to 113 characters.
			if (config.countWhereTwo("table_camp", "campaign_name", campaignName, "folder_id", parentFolderId) > 0)
			{
				campaignName = UniqueNameGenerator.makeNewName("table_camp", "campaign_name", "folder_id", com.zenrano.xcommon.utils.CTextUtils.left(campaignName, 113), Integer.parseInt(parentFolderId));
			}
			int newCampaignId = writer.insertCampaign(campaignName, parentFolderId, "Campaign automatically merged from campaigns " + campaignIds, "1");
			if (newCampaignId <= 0) return JsonApiHelper.resultResponse(newCampaignId < 0 ? newCampaignId : -1);
			logChange(session, TYPE_CAMPAIGN, "" + newCampaignId, "1", campaignName);
			// Tests are inserted only when there are some; an insert result of 0 or less stops the
			// merge with an error answer, and the new campaign created above remains.
			if (testIds.size() > 0 && writer.insertCampaignTests(testIds, "" + newCampaignId) <= 0)
			{
				return JsonApiHelper.resultResponse(-1, "couldn't insert the tests of the merged campaign");
			}
			campaignId = "" + newCampaignId;
		}
		else
		{
			// With a single source campaign the merged session goes into it and parentFolderId is
			// not read.
			campaignId = (String) campaignIds.get(0);
		}

		// the session, launch mode forced as the client does, from the earliest start to the latest stop
		String name = com.zenrano.xcommon.utils.CTextUtils.left("merged " + sids, 128);
		// The session is inserted without a schedule and with fixed option values; only a positive
		// id lets the merge go on.
		int objId = writer.insertCampaignSession(name, campaignId, userId, (String) suts.get(0), null, "3", "1", "NULL", "NULL", "1");
		if (objId <= 0) return JsonApiHelper.resultResponse(objId < 0 ? objId : -1);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "merging sessions " + sids + " into session " + objId + " (mode " + mergeMode + ")...");
		Calendar start = null;
		Calendar stop = null;
		for (int i = 0; i < sids.size(); i++)
		{
			// Over all sources the earliest start and the latest stop are kept, skipping dates
			// that yield no Calendar; starts 10:00 and 09:00 with stops 11:00 and 12:00 give 09:00
			// to 12:00.
			Calendar sa = CCalendarUtils.stringToCalendar(config.getSessionStartDate((String) sids.get(i)));
			Calendar so = CCalendarUtils.stringToCalendar(config.getSessionStopDate((String) sids.get(i)));
			if (sa != null && (start == null || sa.before(start))) start = sa;
			if (so != null && (stop == null || so.after(stop))) stop = so;
		}
		// Each date is written only when at least one source had one.
		if (start != null) ServiceLocator.getUpdater().setDate(objId, CCalendarUtils.calendarToString(start), "table_sess", "campaign_session_id", "campaign_session_startDate");
		if (stop != null) ServiceLocator.getUpdater().setDate(objId, CCalendarUtils.calendarToString(stop), "table_sess", "campaign_session_id", "campaign_session_stopDate");
		// The merged session gets status 4 before its agents and results are written.
		ServiceLocator.getUpdater().setCampaignSessionStatus(objId, (short) 4);

		// the agents of each source session and their instances
		Vector allAgentIds = new Vector();
		Vector allAgentSyncs = new Vector();
		Vector allAgentNbInstances = new Vector();
		Vector allAgentInstances = new Vector();
		for (int i = 0; i < sids.size(); i++)
		{
			NodeList agents = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(config.getSessionAgentsXml((String) sids.get(i))), "list/object");
			Vector aIds = new Vector();
			Vector sIds = new Vector();
			Vector nbIns = new Vector();
			Vector instances = new Vector();
			for (int j = 0; j < agents.getLength(); j++)
			{
				org.w3c.dom.NamedNodeMap agent = agents.item(j).getAttributes();
				aIds.add(Integer.valueOf(agent.getNamedItem("id").getNodeValue()));
				sIds.add(Short.valueOf(agent.getNamedItem("synchronization").getNodeValue()));
				nbIns.add(Integer.valueOf(agent.getNamedItem("nbInstances").getNodeValue()));
				// The instances of each agent come from a second read per agent, and their
				// "instance" elements are searched under the first child of that document.
				NodeList insts = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(config.getSessionAgentInstancesXml((String) sids.get(i), agent.getNamedItem("id").getNodeValue())).getFirstChild(), "instance");
				Vector ids = new Vector();
				for (int k = 0; k < insts.getLength(); k++)
				{
					ids.add(Integer.valueOf(insts.item(k).getAttributes().getNamedItem("id").getNodeValue()));
				}
				instances.add(ids);
			}
			allAgentIds.add(aIds);
			allAgentSyncs.add(sIds);
			allAgentNbInstances.add(nbIns);
			allAgentInstances.add(instances);
		}
		boolean anyAgent = false;
		// At least one source must have an agent; otherwise -1 is answered, and the session
		// created above stays.
		for (int i = 0; i < allAgentIds.size(); i++) anyAgent |= ((Vector) allAgentIds.get(i)).size() > 0;
		if (!anyAgent) return JsonApiHelper.resultResponse(-1, "the sessions have no agent");
		// Filled by CampaignUtils with old instance id to new instance id; every result copied
		// below looks its instance up here to land on the merged session's instances.
		Hashtable oldInstanceIdToNewInstanceIdTable = new Hashtable();
		// Mode 1 uses copyAgentInstances, modes 2 to 4 use mergeSessionsForAgent; either call must
		// succeed and fill the instance map.
		boolean agentsOk = mergeMode == 1
			? CampaignUtils.copyAgentInstances(sids, objId, allAgentIds, allAgentSyncs, allAgentNbInstances, allAgentInstances, new Hashtable(), new Hashtable(), new Hashtable(), oldInstanceIdToNewInstanceIdTable)
			: CampaignUtils.mergeSessionsForAgent(sids, objId, allAgentIds, allAgentSyncs, allAgentNbInstances, allAgentInstances, new Hashtable(), new Hashtable(), new Hashtable(), oldInstanceIdToNewInstanceIdTable, true);
		if (!agentsOk) return JsonApiHelper.resultResponse(-1, "couldn't set the agents of the merged session");

		// the configurations (the first session using a category decides) and the followers
		Hashtable cfgs = new Hashtable();
		Vector allUserIds = new Vector();
		for (int i = 0; i < sids.size(); i++)
		{
			// For each category the first source session read decides the configuration and later
			// ones are ignored: sessions A {category 2: configuration 5} and B {category 2:
			// configuration 9} give category 2 -> 5.
			NodeList configs = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(config.getSessionConfigurationsXml((String) sids.get(i))).getFirstChild(), "configuration");
			for (int j = 0; j < configs.getLength(); j++)
			{
				Integer categoryId = Integer.valueOf(configs.item(j).getAttributes().getNamedItem("categoryId").getNodeValue());
				if (cfgs.get(categoryId) == null) cfgs.put(categoryId, Integer.valueOf(configs.item(j).getAttributes().getNamedItem("id").getNodeValue()));
			}
			NodeList users = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(config.getSessionCcEmailsXml((String) sids.get(i))).getFirstChild(), "user");
			for (int j = 0; j < users.getLength(); j++)
			{
				Integer id = Integer.valueOf(users.item(j).getAttributes().getNamedItem("id").getNodeValue());
				// Followers are the union of all sources, each user once.
				if (!allUserIds.contains(id)) allUserIds.add(id);
			}
		}
		// The insert must report exactly one row per category, otherwise the merge stops; the call
		// is made even for an empty table, which must then report 0.
		if (writer.insertSessionConfigurations(cfgs, "" + objId) != cfgs.size())
		{
			return JsonApiHelper.resultResponse(-1, "couldn't insert the configurations of the merged session");
		}
		// Followers are inserted only when there are some, and their count must match as well.
		if (allUserIds.size() > 0 && writer.insertSessionCcEmails(allUserIds, "" + objId) != allUserIds.size())
		{
			return JsonApiHelper.resultResponse(-1, "couldn't insert the followers of the merged session");
		}

		// the testcase results: all of them, or the one the merge type keeps per testcase and instance
		Hashtable statuses = new Hashtable();
		// statuses and timestamps are keyed by "testId_newInstanceId", each holding a table from
		// testcase id to a Vector whose first element is the kept value;
		// mergedTestcaseExecutionIds maps "testcaseId_newInstanceId" to the execution created for
		// that pair.
		Hashtable timestamps = new Hashtable();
		Hashtable mergedTestcaseExecutionIds = new Hashtable();
		for (int i = 0; i < sids.size(); i++)
		{
			NodeList testcases = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(config.getSessionTestcaseResultsXml((String) sids.get(i))), "list/testcase");
			for (int j = 0; j < testcases.getLength(); j++)
			{
				org.w3c.dom.NamedNodeMap testcase = testcases.item(j).getAttributes();
				int testCaseId = Integer.parseInt(testcase.getNamedItem("id").getNodeValue());
				short status = Short.parseShort(testcase.getNamedItem("status").getNodeValue());
				long timestamp = Long.parseLong(testcase.getNamedItem("timestamp").getNodeValue());
				// The traces are the text of the testcase element's first child, "" when it has
				// none; blank traces give an empty step list.
				String traces = testcases.item(j).getFirstChild() == null ? "" : testcases.item(j).getFirstChild().getNodeValue();
				int testCaseExecId = Integer.parseInt(testcase.getNamedItem("testcaseExecutionId").getNodeValue());
				int testId = Integer.parseInt(testcase.getNamedItem("testId").getNodeValue());
				// The old instance id of each result must have been mapped by the agent copy
				// above; the new instance id takes its place.
				int newInstanceId = ((Integer) oldInstanceIdToNewInstanceIdTable.get(Integer.valueOf(testcase.getNamedItem("instanceId").getNodeValue()))).intValue();
				CReturnStatus returnStatus = new CReturnStatus(status, traces.trim().length() == 0 ? new Vector() : com.zenrano.xstudio_agent.ExecutionStepXml.parseSteps(traces));
				String key = testId + "_" + newInstanceId;
				Integer mergedExecutionId = (Integer) mergedTestcaseExecutionIds.get(testCaseId + "_" + newInstanceId);
				// The first result of a testcase and instance creates the execution; in mode 1
				// every result takes this branch, so all results are kept and no pair is
				// remembered.
				if (mergeMode == 1 || mergedExecutionId == null)
				{
					// the first result of this testcase and instance (or every result when all are kept)
					int newTestcaseExecutionId = writer.saveTestcaseResult(objId, testCaseId, newInstanceId, returnStatus, timestamp - 1000, userId);
					if (mergeMode != 1) mergedTestcaseExecutionIds.put(testCaseId + "_" + newInstanceId, Integer.valueOf(newTestcaseExecutionId));
					CampaignUtils.addStatus(statuses, key, "" + testCaseId, status);
					CampaignUtils.addTimestamp(timestamps, key, "" + testCaseId, timestamp);
					// The source execution is linked to the freshly created one with false; the
					// replacing branch below passes true.
					CampaignUtils.linkTestcaseExecution(testCaseExecId, newTestcaseExecutionId, false);
					continue;
				}
				// The kept status and timestamp of the pair are the first elements of their
				// Vectors.
				short previousStatus = Short.parseShort("" + ((Vector) ((Hashtable) statuses.get(key)).get("" + testCaseId)).get(0));
				long previousTimestamp = Long.parseLong("" + ((Vector) ((Hashtable) timestamps.get(key)).get("" + testCaseId)).get(0));
				boolean replace;
				// Mode 4 keeps the worse and mode 3 the better result, as CUtils decides from both
				// statuses and timestamps; mode 2 replaces on a later-or-equal timestamp or a kept
				// status 0, never with status 0. For example, kept (1, t=100) and new (2, t=90) in
				// mode 2 keep status 1.
				if (mergeMode == 4) replace = com.zenrano.xcommon.utils.CUtils.isTestcaseStatusWorst(previousStatus, status, previousTimestamp, timestamp);
				else if (mergeMode == 3) replace = com.zenrano.xcommon.utils.CUtils.isTestcaseStatusBetter(previousStatus, status, previousTimestamp, timestamp);
				else replace = (timestamp >= previousTimestamp || previousStatus == 0) && status != 0;
				if (replace)
				{
					// The replacing result is saved again for the same testcase and instance, the
					// tables take its status and timestamp, and the source execution is linked
					// with true to the pair's first execution id.
					writer.saveTestcaseResult(objId, testCaseId, newInstanceId, returnStatus, timestamp - 1000, userId);
					CampaignUtils.removeStatus(statuses, key, "" + testCaseId);
					CampaignUtils.addStatus(statuses, key, "" + testCaseId, status);
					CampaignUtils.removeTimestamp(timestamps, key, "" + testCaseId);
					CampaignUtils.addTimestamp(timestamps, key, "" + testCaseId, timestamp);
					CampaignUtils.linkTestcaseExecution(testCaseExecId, mergedExecutionId.intValue(), true);
				}
			}
		}

		// the test results: copied when all are kept, else computed from the kept testcase results
		if (mergeMode == 1)
		{
			// Mode 1 copies every source test result onto its new instance; a failed save is only
			// traced and the loop goes on.
			for (int i = 0; i < sids.size(); i++)
			{
				NodeList tests = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(config.getSessionTestResultsXml((String) sids.get(i))), "list/test");
				for (int j = 0; j < tests.getLength(); j++)
				{
					org.w3c.dom.NamedNodeMap test = tests.item(j).getAttributes();
					int testId = Integer.parseInt(test.getNamedItem("id").getNodeValue());
					int testInstanceId = Integer.parseInt(test.getNamedItem("instanceId").getNodeValue());
					int newInstanceId = ((Integer) oldInstanceIdToNewInstanceIdTable.get(Integer.valueOf(testInstanceId))).intValue();
					int testResultId = writer.saveTestResult(objId, testId, newInstanceId, Short.parseShort(test.getNamedItem("status").getNodeValue()), Long.parseLong(test.getNamedItem("timestamp").getNodeValue()));
					if (testResultId <= 0)
					{
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "couldn't store the result of test " + testId + " in the merged session");
					}
					else
					{
						// The link is made with the source instance id, not the new one.
						CampaignUtils.linkTestResult("" + testId, "" + testInstanceId, "" + testResultId);
					}
				}
			}
		}
		else if (!oldInstanceIdToNewInstanceIdTable.isEmpty())
		{
			// Other modes compute one test result per "testId_newInstanceId" key; keys holds every
			// old instance id, and testInstanceId is the first new instance id the map's iterator
			// yields, on which each computed result is saved.
			Vector keys = CConversionUtils.hashtableKeysToVector(oldInstanceIdToNewInstanceIdTable);
			int testInstanceId = ((Integer) oldInstanceIdToNewInstanceIdTable.values().iterator().next()).intValue();
			for (java.util.Enumeration e = statuses.keys(); e.hasMoreElements();)
			{
				String testIdInstId = (String) e.nextElement();
				Vector results = new Vector();
				long timestamp = 0;
				// The test's timestamp is the latest of its kept testcase timestamps, for example
				// 100 and 250 give 250, and its kept statuses are collected for the consolidation
				// below.
				for (java.util.Enumeration k = ((Hashtable) statuses.get(testIdInstId)).keys(); k.hasMoreElements();)
				{
					String testCaseId = (String) k.nextElement();
					results.add(Short.valueOf("" + ((Vector) ((Hashtable) statuses.get(testIdInstId)).get(testCaseId)).get(0)));
					timestamp = Math.max(timestamp, Long.parseLong("" + ((Vector) ((Hashtable) timestamps.get(testIdInstId)).get(testCaseId)).get(0)));
				}
				// The statuses are consolidated by testcasesResultsToTestResult with the
				// configured notExecutableSignificantResultInTestcases setting.
				short testResult = com.zenrano.xagent.launcher.CLauncherUtils.testcasesResultsToTestResult(results.iterator(), AppSettings.applicationConfigBackup.notExecutableSignificantResultInTestcases);
				// The test id is the part of the key before "_", so "42_7" gives "42".
				String testId = testIdInstId.split("_")[0];
				int testResultId = writer.saveTestResult(objId, Integer.parseInt(testId), testInstanceId, testResult, timestamp);
				if (testResultId <= 0)
				{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "{SERVER        }  ", "couldn't store the result of test " + testId + " in the merged session");
				}
				else
				{
					// The computed test result is linked to all old instance ids of the map.
					CampaignUtils.linkTestResultToInstances(testId, keys, "" + testResultId);
				}
			}
		}

		// The merged session is logged once, at the end, as a creation; any failure above returns
		// before this and leaves no history entry for it.
		logChange(session, TYPE_SESSION, "" + objId, "1", NodeInfo2.bracketedIdFor(TYPE_SESSION, objId) + " " + name);
		return JsonApiHelper.idResponse(objId);
	}

	// presets the results of a session as the client does once it has created one: the testcases
	// and tests of the categories of its campaign are set not executed, skipped where the session's
	// assets do not match the test's asset rule (SessionRunner.presetTestcasesAndTests)
	public static String initializeSessionResults(HttpSession session, HttpServletRequest request, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 720);
		if (error != null) return error;

		// An unknown session has no campaign and is answered with -1, without a message.
		String campaignId = ServiceLocator.getReader().getSessionCampaignId(sessionId);
		if (campaignId == null || campaignId.length() == 0)
		{
			return JsonApiHelper.resultResponse(-1);
		}
		Vector categories = new Vector();
		// Each "object" element anywhere in the categories XML becomes a CategoryItem from its id,
		// name and jarName attributes.
		NodeList objects = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignCategories(campaignId)), "//object");
		for (int i = 0; i < objects.getLength(); i++)
		{
			org.w3c.dom.NamedNodeMap attributes = objects.item(i).getAttributes();
			categories.add(new CategoryItem(Integer.parseInt(attributes.getNamedItem("id").getNodeValue()),
							attributes.getNamedItem("name").getNodeValue(), attributes.getNamedItem("jarName").getNodeValue()));
		}
		Vector assets = new Vector();
		// The session's asset ids are collected the same way, as Integers.
		objects = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSessionAssets(sessionId)), "//object");
		for (int i = 0; i < objects.getLength(); i++)
		{
			assets.add(Integer.valueOf(objects.item(i).getAttributes().getNamedItem("id").getNodeValue()));
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "presetting the results of session " + sessionId + " (categories " + categories + ", assets " + assets + ")...");
		// presetTestcasesAndTests runs within this request and gives back nothing to inspect, so
		// once it returns the answer is result 0.
		com.zenrano.xstudio_agent.SessionRunner.presetTestcasesAndTests(Integer.parseInt(sessionId), categories, assets);
		return JsonApiHelper.resultResponse(0);
	}

	public static String updateSessionConfigurations(HttpSession session, HttpServletRequest request, String sessionId, String categoryIds, String configurationIds)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 725);
		if (error != null) return error;
		StringBuffer parseError = new StringBuffer();
		// Same replace flow as updateScheduleConfigurations, under right 725, on the session's
		// configuration rows.
		Hashtable configurations = parseConfigurations(categoryIds, configurationIds, parseError);
		if (configurations == null) return parseError.toString();

		if (ServiceLocator.getDeleter().deleteSessionConfigurations(sessionId) < 0)
		{
			return JsonApiHelper.resultResponse(-1);
		}
		int inserted = 0;
		if (configurations.size() > 0)
		{
			inserted = ServiceLocator.getInserter().insertSessionConfigurations(configurations, sessionId);
		}
		return JsonApiHelper.valueResponse(inserted, "insertedConfigurations");
	}

	public static String updateSessionOperator(HttpSession session, String sessionId, String operatorId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("operatorId", operatorId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 742);
		if (error != null) return error;

		// Logged with action "59" and the operator as a bracketed id of type 12, also when no row
		// was touched.
		int result = ServiceLocator.getUpdater().updateCampaignSessionOperator(sessionId, operatorId);
		if (result >= 0)
		{
			logChange(session, TYPE_SESSION, sessionId, "59", NodeInfo2.bracketedIdFor((short) 12, Integer.parseInt(operatorId)));
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String updateSessionSut(HttpSession session, String sessionId, String sutId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("sutId", sutId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 735);
		if (error != null) return error;

		// Logged with action "68" and the SUT as a bracketed id of type 11.
		int result = ServiceLocator.getUpdater().updateCampaignSessionSut(sessionId, sutId);
		if (result >= 0)
		{
			logChange(session, TYPE_SESSION, sessionId, "68", NodeInfo2.bracketedIdFor((short) 11, Integer.parseInt(sutId)));
		}
		return JsonApiHelper.resultResponse(result);
	}

	// run state of the session (sent by the agents while running it)
	public static String updateSessionState(HttpSession session, String sessionId, String state)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateShort("state", state);
		if (error != null) return error;

		// The id and state were validated just above, so both parses here cannot throw.
		return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().setCampaignSessionStatus(Integer.parseInt(sessionId), Short.parseShort(state)));
	}

	// run state of one agent of the session (sent by the agents while running it)
	public static String updateSessionAgentState(HttpSession session, String sessionId, String agentId, String state)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("agentId", agentId);
		if (error != null) return error;
		error = JsonApiHelper.validateShort("state", state);
		if (error != null) return error;

		// The agent id is passed on as text while session id and state are parsed, as
		// setCampaignSessionAgentStatus takes them.
		return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().setCampaignSessionAgentStatus(Integer.parseInt(sessionId), agentId, Short.parseShort(state)));
	}

	public static String updateSessionMonitoredServers(HttpSession session, String sessionId, String monitoredServerIds)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		Vector vServers = parseIds(monitoredServerIds);
		error = JsonApiHelper.validateIntegerList("monitoredServerIds", vServers, true);
		if (error != null) return error;

		// The server list is validated with the extra true argument and assigned to the session in
		// one call.
		return JsonApiHelper.resultResponse(ServiceLocator.getInserter().assignMonitorsToCampaign(sessionId, vServers));
	}

	// body: the SNMP result bindings as written by CConversionUtils.jsonToSnmpResultBinding(List)
	public static String insertMonitoringResults(HttpSession session, HttpServletRequest request, String monitorId)
	{
		// monitorId is only checked for presence; it is not required to be an integer.
		String error = JsonApiHelper.validateNotNull("monitorId", monitorId);
		if (error != null) return error;

		List results = CConversionUtils.jsonToSnmpResultBinding(JsonApiHelper.readRequestBody(request));
		// A body that jsonToSnmpResultBinding cannot turn into a list is a bad request.
		if (results == null)
		{
			return JsonApiHelper.badRequestResponse("no monitoring results in the request!");
		}
		// The answer carries the count of inserted results under "nbResultsInserted".
		return JsonApiHelper.valueResponse(ServiceLocator.getInserter().insertMonitoringResults(results, monitorId), "nbResultsInserted");
	}

	public static String updateSessionStartDateTime(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;

		// The same "now" text is stored as the start date and logged with action "97"; the stop
		// command below uses action "98".
		String now = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
		int result = ServiceLocator.getUpdater().setDate(Integer.parseInt(sessionId), now, "table_sess", "campaign_session_id", "campaign_session_startDate");
		if (result >= 0)
		{
			logChange(session, TYPE_SESSION, sessionId, "97", now);
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String updateSessionStopDateTime(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;

		String now = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
		int result = ServiceLocator.getUpdater().setDate(Integer.parseInt(sessionId), now, "table_sess", "campaign_session_id", "campaign_session_stopDate");
		if (result >= 0)
		{
			logChange(session, TYPE_SESSION, sessionId, "98", now);
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String updateSessionsFollowers(HttpSession session, String sessionIds, String followerIds)
	{
		// The three session follower commands share right 733 and the same modes as the schedule
		// ones.
		return updateFollowers(session, TYPE_SESSION, "sessionIds", sessionIds, followerIds, 0, 733);
	}

	public static String addSessionsFollower(HttpSession session, String sessionIds, String followerId)
	{
		return updateFollowers(session, TYPE_SESSION, "sessionIds", sessionIds, followerId, 1, 733);
	}

	public static String removeSessionsFollower(HttpSession session, String sessionIds, String followerId)
	{
		return updateFollowers(session, TYPE_SESSION, "sessionIds", sessionIds, followerId, 2, 733);
	}

	// pick: "true"/"1" = the agents share the instances
	public static String updateSessionAgents(HttpSession session, String sessionId, String agentIds, String nbInstances, String synchronizations, String pick)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 743);
		if (error != null) return error;
		Hashtable instances = new Hashtable();
		Hashtable syncTypes = new Hashtable();
		error = parseAgents(agentIds, nbInstances, synchronizations, instances, syncTypes);
		if (error != null) return error;

		// The trailing false is passed unchanged to setCampaignSessionAgents; pick follows the
		// same "1"/"true" rule as for schedules.
		return JsonApiHelper.resultResponse(ServiceLocator.getInserter().setCampaignSessionAgents(sessionId, instances, syncTypes,
						"1".equals(pick) || "true".equalsIgnoreCase(pick), false));
	}

	public static String insertSessionAgent(HttpSession session, String sessionId, String agentId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("agentId", agentId);
		if (error != null) return error;

		// No right is checked in this command; the inserter records the agent for the session.
		return JsonApiHelper.resultResponse(ServiceLocator.getInserter().insertCampaignSessionAgentStatus(sessionId, agentId));
	}

	// result of a test on one instance, returns the id of the test execution
	public static String insertSessionTestResult(HttpSession session, HttpServletRequest request, String sessionId, String testId, String instanceId, String result, String timestamp)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("testId", testId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("instanceId", instanceId);
		if (error != null) return error;
		error = JsonApiHelper.validateShort("result", result);
		if (error != null) return error;
		error = JsonApiHelper.validateLong("timestamp", timestamp);
		if (error != null) return error;

		int executionId = ServiceLocator.getInserter().saveTestResult(Integer.parseInt(sessionId), Integer.parseInt(testId), Integer.parseInt(instanceId),
						Short.parseShort(result), Long.parseLong(timestamp));
		// where the row of the session, test and instance existed (a rerun), the upsert replaced it and hands no id of its own
		String testExecId = ServiceLocator.getReader().findTestExecId(sessionId, testId, instanceId);
		// A negative save or a missing row after the save is an error; otherwise the id found by
		// the lookup is answered, so a rerun answers the id of the existing row.
		if (executionId < 0 || testExecId.length() == 0)
		{
			return JsonApiHelper.resultResponse(executionId < 0 ? executionId : -1);
		}
		return JsonApiHelper.idResponse(Integer.parseInt(testExecId));
	}

	// result of all the instances of a test (edited by hand)
	public static String updateSessionTestResult(HttpSession session, String sessionId, String instanceId, String testId, String result)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("instanceId", instanceId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("testId", testId);
		if (error != null) return error;
		error = JsonApiHelper.validateShort("result", result);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 721);
		if (error != null) return error;

		long time = CCalendarUtils.getCurrentTimeMillis();
		// The time of the call becomes the result's time; the execution row of the session, test
		// and instance is looked up first.
		String testExecId = ServiceLocator.getReader().findTestExecId(sessionId, testId, instanceId);
		if (testExecId.length() == 0)
		{
			// Without such a row a new result is saved and the answer is reduced to 0 or -1; with
			// a row, its result and time are updated in place.
			int executionId = ServiceLocator.getInserter().saveTestResult(Integer.parseInt(sessionId), Integer.parseInt(testId), Integer.parseInt(instanceId),
							Short.parseShort(result), time);
			return JsonApiHelper.resultResponse(executionId > 0 ? 0 : -1);
		}
		return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().updateTestExecResult(testExecId, result, "" + time));
	}

	// body: {"step": [{"timestamp", "status", "comments"}...]} as sent by SessionRunner
	public static String insertSessionTestcaseResult(HttpSession session, HttpServletRequest request, String sessionId, String testcaseId, String instanceId, String result, String timestamp)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("testcaseId", testcaseId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("instanceId", instanceId);
		if (error != null) return error;
		error = JsonApiHelper.validateShort("result", result);
		if (error != null) return error;
		error = JsonApiHelper.validateLong("timestamp", timestamp);
		if (error != null) return error;

		Vector steps = new Vector();
		String body = JsonApiHelper.readRequestBody(request);
		try
		{
			// A null or blank body gives no steps, and the result is then saved without messages.
			if (body != null && body.trim().length() > 0)
			{
				// The "step" value goes through jsonConvertToArrayIfNeeded; a null array ends the
				// loop at once, so a body without "step" also saves no steps.
				JSONArray jsonSteps = CConversionUtils.jsonConvertToArrayIfNeeded(new JSONObject(body).opt("step"));
				for (int i = 0; jsonSteps != null && i < jsonSteps.length(); i++)
				{
					JSONObject jsonStep = jsonSteps.getJSONObject(i);
					// Timestamp and comments default to "" when absent; the status is required and
					// parsed from its text form, so 3 and "3" both work, while a missing status
					// raises JSONException and "x" raises NumberFormatException.
					steps.add(new CExecutionStep(jsonStep.optString("timestamp", ""), Short.parseShort("" + jsonStep.get("status")), jsonStep.optString("comments", "")));
				}
			}
		}
		catch (JSONException ex)
		{
			return JsonApiHelper.badRequestResponse("invalid steps: " + ex.getMessage());
		}
		catch (NumberFormatException ex)
		{
			return JsonApiHelper.badRequestResponse("invalid step status: " + ex.getMessage());
		}

		// The result is saved with the request's timestamp as given and the session's "user_id" as
		// the author.
		int executionId = ServiceLocator.getInserter().saveTestcaseResult(Integer.parseInt(sessionId), Integer.parseInt(testcaseId), Integer.parseInt(instanceId),
						new CReturnStatus(Short.parseShort(result), steps), Long.parseLong(timestamp), "" + session.getAttribute("user_id"));
		// where the row of the session, testcase and instance existed (the agent's empty result of a default testcase, a rerun),
		// the upsert replaced it and hands no id of its own: the row's id is answered
		String testcaseExecId = ServiceLocator.getReader().findTestcaseExecId(sessionId, testcaseId, instanceId);
		// Either a negative save or a missing row is an error; otherwise the row's id is answered,
		// whether the save created it or replaced it.
		if (executionId < 0 || testcaseExecId.length() == 0)
		{
			return JsonApiHelper.resultResponse(executionId < 0 ? executionId : -1);
		}
		return JsonApiHelper.idResponse(Integer.parseInt(testcaseExecId));
	}

	public static String deleteSessionAttributes(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 729);
		if (error != null) return error;

		// Deletes every attribute of the session; insertSessionAttributes adds them again under
		// the same right 729.
		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteSessionAttributes(sessionId));
	}

	// body: {"list": ...} as read by CConversionUtils.jsonToSessionAttributes
	public static String insertSessionAttributes(HttpSession session, HttpServletRequest request, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 729);
		if (error != null) return error;

		Hashtable booleans = new Hashtable();
		Hashtable integers = new Hashtable();
		Hashtable strings  = new Hashtable();
		CConversionUtils.jsonToSessionAttributes(JsonApiHelper.readRequestBody(request), booleans, integers, strings);
		int result = 0;
		// Same sequence as for schedules: each non-empty table is inserted while no earlier insert
		// failed, and the last result is answered.
		if (booleans.size() > 0 && result >= 0) result = ServiceLocator.getInserter().insertSessionBooleanAttributes(booleans, sessionId);
		if (integers.size() > 0 && result >= 0) result = ServiceLocator.getInserter().insertSessionIntegerAttributes(integers, sessionId);
		if (strings.size() > 0 && result >= 0)  result = ServiceLocator.getInserter().insertSessionStringAttributes(strings, sessionId);
		return JsonApiHelper.resultResponse(result);
	}

	public static String deleteSessionParams(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 744);
		if (error != null) return error;

		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteSessionParams(sessionId));
	}

	// body: {"list": ...} as read by CConversionUtils.jsonToSessionParams
	public static String insertSessionParams(HttpSession session, HttpServletRequest request, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 744);
		if (error != null) return error;

		Hashtable booleans = new Hashtable();
		Hashtable integers = new Hashtable();
		Hashtable strings  = new Hashtable();
		CConversionUtils.jsonToSessionParams(JsonApiHelper.readRequestBody(request), booleans, integers, strings);
		int result = 0;
		// The same sequence for the params, under right 744.
		if (booleans.size() > 0 && result >= 0) result = ServiceLocator.getInserter().insertSessionBooleanParams(booleans, sessionId);
		if (integers.size() > 0 && result >= 0) result = ServiceLocator.getInserter().insertSessionIntegerParams(integers, sessionId);
		if (strings.size() > 0 && result >= 0)  result = ServiceLocator.getInserter().insertSessionStringParams(strings, sessionId);
		return JsonApiHelper.resultResponse(result);
	}

	public static String deleteSessions(HttpSession session, String sessionIds)
	{
		Vector vIds = parseIds(sessionIds);
		String error = JsonApiHelper.validateIntegerList("sessionIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 773);
		if (error != null) return error;

		// Sessions are deleted under right 773, the right also used for deleting deprecated
		// results.
		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteCampaignSessions(vIds));
	}

	public static String copySessions(HttpSession session, String sessionIds, String sessionNames, String destCampaignId)
	{
		// Sessions are copied into a campaign under right 720, the right that createSession
		// checks.
		return copyItems(session, TYPE_SESSION, "session", sessionIds, sessionNames, TYPE_CAMPAIGN, "destCampaignId", destCampaignId, 720);
	}

	public static String freezeSession(HttpSession session, String sessionId)
	{
		// Lock values and actions match the campaign ones ("1" with "94", "0" with "95"), under
		// the session rights 736 and 748.
		return setLockState(session, TYPE_SESSION, 736, "sessionId", sessionId, "1", "94");
	}

	public static String unfreezeSession(HttpSession session, String sessionId)
	{
		return setLockState(session, TYPE_SESSION, 748, "sessionId", sessionId, "0", "95");
	}

	public static String signSession(HttpSession session, String sessionId, String textToken, String consent)
	{
		return signItem(session, TYPE_SESSION, 749, "sessionId", sessionId, textToken, consent);
	}

	public static String verifySessionSignature(HttpSession session, String sessionId)
	{
		// Session signatures are verified under right 1500.
		return verifyItemSignature(session, TYPE_SESSION, 1500, "sessionId", sessionId);
	}

	// =========================================================================
	// Configurations and instance synchronization
	// =========================================================================

	public static String deleteConfigurations(HttpSession session, String configurationIds)
	{
		Vector vIds = parseIds(configurationIds);
		String error = JsonApiHelper.validateIntegerList("configurationIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 745);
		if (error != null) return error;

		// The configurations go to the deleter in one call under right 745; no history entry is
		// written.
		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteConfigurations(vIds));
	}

	// sent by the agents: instance "instanceId" reached the synchronization point "syncId" in the category
	public static String insertInstanceCategorySyncId(HttpSession session, String instanceId, String categoryId, String syncId)
	{
		String error = JsonApiHelper.validateInt("instanceId", instanceId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("categoryId", categoryId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("syncId", syncId);
		if (error != null) return error;

		// The three ids are passed as text once each has been validated as an integer.
		return JsonApiHelper.resultResponse(ServiceLocator.getInserter().insertInstanceSync(instanceId, categoryId, syncId));
	}

	public static String deleteInstanceSyncId(HttpSession session, String instanceId, String categoryId)
	{
		String error = JsonApiHelper.validateInt("instanceId", instanceId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("categoryId", categoryId);
		if (error != null) return error;

		// The answer carries the number of deleted synchronization rows under "nbDelete".
		return JsonApiHelper.valueResponse(ServiceLocator.getDeleter().deleteSynchronization(instanceId, categoryId), "nbDelete");
	}

	public static String deleteSelfService(HttpSession session, String sessionId, String agentId, String userId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("agentId", agentId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("userId", userId);
		if (error != null) return error;

		// All three ids must be integers before the deleter is asked to remove the self-service
		// session.
		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteSelfServiceSession(sessionId, agentId, userId));
	}

	// =========================================================================
	// Exploratory sessions
	// =========================================================================

	// body: the exploratory session form (item 1 = name, 3 = priority, 4 = charter, 5 = notes); the
	// session is stored with its first revision, as CopyHelper.copyExploratorySession stores a copy
	public static String createExploratorySession(HttpSession session, HttpServletRequest request, String parentFolderId, String assignedToId, String sutId)
	{
		String error = JsonApiHelper.validateInt("parentFolderId", parentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("assignedToId", assignedToId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("sutId", sutId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 785);
		if (error != null) return error;

		String data     = JsonApiHelper.readRequestBody(request);
		String name     = JsonApiHelper.getFormItemValue(data, 1);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		// Priority must parse as a short; charter and notes below are read as html item contents
		// rather than plain values.
		String priority = JsonApiHelper.getFormItemValue(data, 3);
		error = JsonApiHelper.validateShort("priority", priority);
		if (error != null) return error;
		String charter  = JsonApiHelper.getFormItemContent(data, 4);
		String notes    = JsonApiHelper.getFormItemContent(data, 5);

		// The session row is created first, then its content; only positive ids count as created.
		int exploratorySessionId = ServiceLocator.getInserter().insertExploratorySession(name, sutId, assignedToId, parentFolderId);
		if (exploratorySessionId <= 0)
		{
			return JsonApiHelper.resultResponse(exploratorySessionId < 0 ? exploratorySessionId : -1);
		}
		// The first content carries the priority, charter and notes ("" when absent), four fixed
		// "25" values, "0" for the time and "1" as the revision number.
		int contentId = ServiceLocator.getInserter().insertExplContent("" + exploratorySessionId, priority, charter == null ? "" : charter,
						notes == null ? "" : notes, "25", "25", "25", "25", "0", "1");
		// If the content insert fails, the session row created above stays and the failure is
		// answered.
		if (contentId <= 0)
		{
			return JsonApiHelper.resultResponse(contentId < 0 ? contentId : -1);
		}
		// the first revision is the current one
		if (ServiceLocator.getInserter().tagExploratorySession("" + contentId, "10") <= 0)
		{
			return JsonApiHelper.resultResponse(-1);
		}
		logChange(session, TYPE_EXPLORATORY_SESSION, "" + exploratorySessionId, "1", NodeInfo2.bracketedIdFor(TYPE_EXPLORATORY_SESSION, exploratorySessionId) + " " + name);
		return JsonApiHelper.idResponse(exploratorySessionId);
	}

	// the exploratory session is being run (status 2), from now on unless it already started
	// (as CreateExploratorySessionPanel does when it opens)
	public static String updateExploratorySessionStartDateTime(HttpSession session, String exploratorySessionId)
	{
		String error = JsonApiHelper.validateInt("exploratorySessionId", exploratorySessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 787);
		if (error != null) return error;

		// A failed status update returns before any date is touched; an update of 0 rows still
		// goes on to the date.
		int result = ServiceLocator.getUpdater().setExploratorySessionStatus(Integer.parseInt(exploratorySessionId), (short) 2);
		if (result < 0)
		{
			return JsonApiHelper.resultResponse(result);
		}
		String now = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
		// setDateIfNotSet keeps an already stored start date, so reopening the session does not
		// move its start.
		return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().setDateIfNotSet(Integer.parseInt(exploratorySessionId), now, "table_expl", "expl_id", "startDate"));
	}

	// the run of the exploratory session is over (status 4), at this time
	public static String updateExploratorySessionStopDateTime(HttpSession session, String exploratorySessionId)
	{
		String error = JsonApiHelper.validateInt("exploratorySessionId", exploratorySessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 787);
		if (error != null) return error;

		// Same order as the start: the status first, then the date.
		int result = ServiceLocator.getUpdater().setExploratorySessionStatus(Integer.parseInt(exploratorySessionId), (short) 4);
		if (result < 0)
		{
			return JsonApiHelper.resultResponse(result);
		}
		String now = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
		// Unlike the start, the stop date is written with setDate on every call, so the latest
		// stop replaces an earlier one.
		return JsonApiHelper.resultResponse(ServiceLocator.getUpdater().setDate(Integer.parseInt(exploratorySessionId), now, "table_expl", "expl_id", "stopDate"));
	}

	public static String updateExploratorySessionAssignedTo(HttpSession session, String exploratorySessionId, String assignedToId)
	{
		String error = JsonApiHelper.validateInt("exploratorySessionId", exploratorySessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("userId", assignedToId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 789);
		if (error != null) return error;

		int result = ServiceLocator.getUpdater().updateExploratorySessionTester(exploratorySessionId, assignedToId);
		if (result >= 0)
		{
			// Logged with action "24" and the tester as a bracketed id of type 12, also when no
			// row was touched.
			logChange(session, TYPE_EXPLORATORY_SESSION, exploratorySessionId, "24", NodeInfo2.bracketedIdFor((short) 12, Integer.parseInt(assignedToId)));
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String updateExploratorySessionsAssignedTo(HttpSession session, String exploratorySessionIds, String assignedToId)
	{
		Vector vIds = parseIds(exploratorySessionIds);
		String error = JsonApiHelper.validateIntegerList("exploratorySessionIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("userId", assignedToId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 789);
		if (error != null) return error;

		// The batch variant stops at the first failure, answers the last result and writes no
		// history; a list the validator lets through empty answers -1.
		int result = -1;
		for (int i = 0; i < vIds.size(); i++)
		{
			result = ServiceLocator.getUpdater().updateExploratorySessionTester((String) vIds.get(i), assignedToId);
			if (result < 0) break;
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String updateExploratorySessionSut(HttpSession session, String exploratorySessionId, String sutId)
	{
		String error = JsonApiHelper.validateInt("exploratorySessionId", exploratorySessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("sutId", sutId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 791);
		if (error != null) return error;

		int result = ServiceLocator.getUpdater().updateExploratorySessionSut(exploratorySessionId, sutId);
		if (result >= 0)
		{
			// Logged with action "68" and the SUT as a bracketed id of type 11.
			logChange(session, TYPE_EXPLORATORY_SESSION, exploratorySessionId, "68", NodeInfo2.bracketedIdFor((short) 11, Integer.parseInt(sutId)));
		}
		return JsonApiHelper.resultResponse(result);
	}

	// attributeType: 1 = boolean, 2 = integer, 3 = string
	public static String insertExploratorySessionAttributeValue(HttpSession session, String exploratorySessionId, String attributeType, String attributeId, String attributeValue)
	{
		String error = JsonApiHelper.validateInt("exploratorySessionId", exploratorySessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateAttributeType("attributeType", attributeType);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("attributeId", attributeId);
		if (error != null) return error;
		error = JsonApiHelper.validateNotNull("attributeValue", attributeValue);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 793);
		if (error != null) return error;

		int result;
		// validateAttributeType has already accepted the value, so only the parse of an accepted
		// type is reached; 1 and 2 pick boolean and integer, and every other accepted value falls
		// to the string call.
		switch (Short.parseShort(attributeType))
		{
			case 1:  result = ServiceLocator.getInserter().addExplorationBooleanAttribute(exploratorySessionId, attributeId, attributeValue); break;
			case 2:  result = ServiceLocator.getInserter().addExplorationIntegerAttribute(exploratorySessionId, attributeId, attributeValue); break;
			default: result = ServiceLocator.getInserter().addExplorationStringAttribute(exploratorySessionId, attributeId, attributeValue); break;
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String removeExploratorySessionAttributeValue(HttpSession session, String exploratorySessionId, String attributeType, String attributeId)
	{
		String error = JsonApiHelper.validateInt("exploratorySessionId", exploratorySessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateAttributeType("attributeType", attributeType);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("attributeId", attributeId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 793);
		if (error != null) return error;

		int result;
		// Removal picks its delete call by the same type rule as the insert above.
		switch (Short.parseShort(attributeType))
		{
			case 1:  result = ServiceLocator.getDeleter().deleteExplBooleanAttribute(exploratorySessionId, attributeId); break;
			case 2:  result = ServiceLocator.getDeleter().deleteExplIntegerAttribute(exploratorySessionId, attributeId); break;
			default: result = ServiceLocator.getDeleter().deleteExplStringAttribute(exploratorySessionId, attributeId); break;
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String deleteExploratorySessions(HttpSession session, String exploratorySessionIds)
	{
		Vector vIds = parseIds(exploratorySessionIds);
		String error = JsonApiHelper.validateIntegerList("exploratorySessionIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 786);
		if (error != null) return error;

		// Deleted under right 786 in one call, without history entries.
		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteExploratorySessions(vIds));
	}

	public static String moveExploratorySessions(HttpSession session, String exploratorySessionIds, String destParentFolderId)
	{
		Vector vIds = parseIds(exploratorySessionIds);
		String error = JsonApiHelper.validateIntegerList("exploratorySessionIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 785);
		if (error != null) return error;

		int result = -1;
		for (int i = 0; i < vIds.size(); i++)
		{
			String id = (String) vIds.get(i);
			// A failed move stops the loop; sessions moved before keep their new folder and their
			// action "90" history entries.
			result = ServiceLocator.getUpdater().moveExploratorySessionToFolder(id, destParentFolderId);
			if (result < 0)
			{
				return JsonApiHelper.resultResponse(result);
			}
			logChange(session, TYPE_EXPLORATORY_SESSION, id, "90", NodeInfo2.bracketedNameFor(TYPE_FOLDER, destParentFolderId));
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String copyExploratorySessions(HttpSession session, String exploratorySessionIds, String exploratorySessionNames, String destParentFolderId)
	{
		// Exploratory sessions are copied into a folder under right 785, the creation right.
		return copyItems(session, TYPE_EXPLORATORY_SESSION, "exploratorySession", exploratorySessionIds, exploratorySessionNames, TYPE_FOLDER, "destParentFolderId", destParentFolderId, 785);
	}

	// =========================================================================
	// Helpers of the detail forms
	// =========================================================================

	// the custom field values of a form (items of type integer, string, boolean, html and
	// string_choice) stored on the revision contentId, as TestRestService.createTest does;
	// null when done, else the error answer
	static String insertFormCustomFields(String data, String contentId)
	{
		// getFormAttributesMap answers null when a custom field's type and value don't match; this
		// check runs before the items are grouped by type.
		if (JsonApiHelper.getFormAttributesMap(data) == null)
		{
			return JsonApiHelper.errorResponse("At least one of the custom fields has a type and a value which are incompatible");
		}
		// Each table holds the form items of one custom field type; any null table refuses the
		// whole form.
		Hashtable integers = JsonApiHelper.getFormItemsByType(data, "integer");
		Hashtable strings  = JsonApiHelper.getFormItemsByType(data, "string");
		Hashtable booleans = JsonApiHelper.getFormItemsByType(data, "boolean");
		Hashtable htmls    = JsonApiHelper.getFormItemsByType(data, "html");
		Hashtable choices  = JsonApiHelper.getFormItemsByType(data, "string_choice");
		if (integers == null || strings == null || booleans == null || htmls == null || choices == null)
		{
			return JsonApiHelper.errorResponse("Wrong format in the custom field names and values");
		}
		// All five tables are written on the revision contentId in one call, with the trailing
		// false passed unchanged.
		int result = ErrorHandler2.sendTypedValues(integers, strings, booleans, htmls, choices, contentId, false);
		if (result < 0)
		{
			return JsonApiHelper.resultResponse(result, "Couldn't insert custom fields");
		}
		// null means success, the validators' convention, so a caller tests the answer with error
		// != null.
		return null;
	}

	// a value of a form, "" when the form doesn't hold it
	static String formValue(String data, int itemId)
	{
		// A null form gives "" without any lookup, and a missing item gives "" too, so callers can
		// compare with equals directly; formValue(null, 1) is "".
		String value = data == null ? null : JsonApiHelper.getFormItemValue(data, itemId);
		return value == null ? "" : value;
	}

	// the text of an html item of a form ("content"), "" when there is none
	static String formContent(String data, int itemId)
	{
		// Html items are read with findFormItemContent; a null form or a missing item gives "".
		String content = data == null ? null : JsonApiHelper.findFormItemContent(data, itemId);
		return content == null ? "" : content;
	}

	// the execution ids (<list><object id=".."/></list>) of an xml list
	static Vector readIdList(String xml)
	{
		// The result is never null: empty XML or a null document gives an empty Vector.
		Vector ids = new Vector();
		if (xml == null || xml.length() == 0) return ids;
		Document doc = CXmlDocumentFactory.createXMLDoc(xml);
		if (doc == null) return ids;
		NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "list/object/@id");
		for (int i = 0; list != null && i < list.getLength(); i++)
		{
			// Each id attribute is parsed into an Integer, in document order.
			ids.add(Integer.valueOf(list.item(i).getNodeValue()));
		}
		return ids;
	}

	// =========================================================================
	// Campaigns (details, residual campaigns)
	// =========================================================================

	// body: the details form (item 0 = campaign id, 1 = name, 2 = description), as CampaignDetailPanel submits it
	public static String updateCampaignDetails(HttpSession session, HttpServletRequest request)
	{
		// As for schedules, the campaign id is inside the body, so the right is checked before the
		// id is read.
		String error = JsonApiHelper.validateRight(session, 704);
		if (error != null) return error;
		String data        = JsonApiHelper.readRequestBody(request);
		String campaignId  = JsonApiHelper.getFormItemValue(data, 0);
		error = JsonApiHelper.validateInt("campaignId", campaignId);
		if (error != null) return error;
		String name        = JsonApiHelper.getFormItemValue(data, 1);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		String description = formValue(data, 2);

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		if (name.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse(localization.getTerm("error.content.Empty_name"));
		}
		// The campaign's own folder is read so the name is compared only with its siblings; the
		// campaign's own id is passed to the count as well.
		String folderId = ServiceLocator.getReader().getCampaignFolderId(campaignId);
		// another campaign of the folder may not have the same name
		if (ServiceLocator.getReader().countWhere("table_camp", "campaign_name", name, "folder_id", folderId, "campaign_id", campaignId) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}
		// The originals are read through formValue, so a missing item reads as "" rather than null
		// and only a real difference is logged.
		String previous            = CConversionUtils.xmlToJson(ServiceLocator.getReader().getType8Details(campaignId));
		String originalName        = formValue(previous, 1);
		String originalDescription = formValue(previous, 2);

		int result = ServiceLocator.getUpdater().updateCampaignDetails(campaignId, name, description);
		// Only an update that touched a row is logged, with actions "15" for the name and "16" for
		// the description.
		if (result > 0)
		{
			if (!name.equals(originalName))
			{
				logChange(session, TYPE_CAMPAIGN, campaignId, "15", originalName + " --> " + name);
			}
			if (!description.equals(originalDescription))
			{
				logChange(session, TYPE_CAMPAIGN, campaignId, "16", originalDescription + " --> " + description);
			}
		}
		return JsonApiHelper.resultResponse(result);
	}

	// body: a form whose item 0 holds the name and item 1 the description of the new campaign;
	// rulesMask: the residual filter flags of CampaignUtils.filterTests (0x1 = latest result not OK...)
	public static String createResidualCampaign(HttpSession session, HttpServletRequest request, String destParentFolderId, String srcSessionIds, String rulesMask)
	{
		String error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		Vector vSessions = parseIds(srcSessionIds);
		error = JsonApiHelper.validateIntegerList("srcSessionIds", vSessions);
		if (error != null) return error;
		// The mask must parse as a short and is passed unchanged to CampaignUtils; "3", for
		// example, sets the bits 0x1 and 0x2.
		error = JsonApiHelper.validateShort("rulesMask", rulesMask);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 702);
		if (error != null) return error;

		String data        = JsonApiHelper.readRequestBody(request);
		String name        = JsonApiHelper.getFormItemValue(data, 0);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		String description = formValue(data, 1);

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		if (name.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse(localization.getTerm("error.content.Empty_name"));
		}
		// The name must be unused in the destination folder, checked the same way as in
		// createCampaign.
		if (ServiceLocator.getReader().countMatchingRows("table_camp", "campaign_name", name, "folder_id", destParentFolderId) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}

		int campaignId;
		try
		{
			campaignId = CampaignUtils.createResidualCampaign(name, description, Integer.parseInt(destParentFolderId), vSessions, Short.parseShort(rulesMask));
		}
		catch (NullPointerException ex)
		{
			// no test matched: CampaignUtils reports it with the localization of the client, which the server has not
			campaignId = -1;
		}
		// Any id of 0 or less, the -1 set by the catch included, is answered with the localized
		// empty-residual-campaign text.
		if (campaignId <= 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Empty_residual_campaign"));
		}
		// Logged as a creation with action "1" and the name, like createCampaign.
		logChange(session, TYPE_CAMPAIGN, "" + campaignId, "1", name);
		return JsonApiHelper.idResponse(campaignId);
	}

	// =========================================================================
	// Schedules (creation)
	// =========================================================================

	// body: the schedule form: item 0 = name, 1 = description, and the scheduling items of
	// updateScheduleScheduling (10 = enabled, 11 = week days, 12 = time); the agents,
	// configurations, attributes and params are set afterwards by their own commands
	public static String createSchedule(HttpSession session, HttpServletRequest request, String campaignId, String sutId,
					String parentFailedRule, String parentUnknownRule, String monitoringAgentId, String monitoringConfigurationId, String pick)
	{
		String error = JsonApiHelper.validateInt("campaignId", campaignId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("sutId", sutId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 750);
		if (error != null) return error;

		String data        = JsonApiHelper.readRequestBody(request);
		String name        = JsonApiHelper.getFormItemValue(data, 0);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		String description = formValue(data, 1);
		// The scheduling items are checked as in updateScheduleScheduling: a week day is required,
		// then enabled and time must be present.
		String enabled     = JsonApiHelper.getFormItemValue(data, 10);
		String weekDays    = JsonApiHelper.getFormItemValue(data, 11);
		String time        = JsonApiHelper.getFormItemValue(data, 12);
		if (weekDays == null || weekDays.length() == 0)
		{
			return JsonApiHelper.badRequestResponse("a week day must be selected!");
		}
		error = JsonApiHelper.validateNotNull("enabled", enabled);
		if (error != null) return error;
		error = JsonApiHelper.validateNotNull("time", time);
		if (error != null) return error;

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		if (name.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse(localization.getTerm("error.content.Empty_name"));
		}
		// The name must be unused among the campaign's schedules.
		if (ServiceLocator.getReader().countMatchingRows("table_sch", "schedule_name", name, "campaign_id", campaignId) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}

		// The next start is computed before the insert and stored with the new schedule.
		String nextStart = CCalendarUtils.calendarToString(CCalendarUtils.computeNextOccurence(weekDays, time));
		// Empty and null monitoring ids both become the text "NULL" here, while createSession
		// converts only null.
		int scheduleId = ServiceLocator.getInserter().insertSchedule(name, description, nextStart, campaignId, "" + session.getAttribute("user_id"), enabled,
						weekDays, time, sutId, parentFailedRule, parentUnknownRule,
						monitoringAgentId == null || monitoringAgentId.length() == 0 ? "NULL" : monitoringAgentId,
						monitoringConfigurationId == null || monitoringConfigurationId.length() == 0 ? "NULL" : monitoringConfigurationId, pick);
		if (scheduleId <= 0)
		{
			return JsonApiHelper.resultResponse(scheduleId < 0 ? scheduleId : -1);
		}
		// Logged with action "1" and the bracketed schedule id followed by the name.
		logChange(session, TYPE_SCHEDULE, "" + scheduleId, "1", NodeInfo2.bracketedIdFor(TYPE_SCHEDULE, scheduleId) + " " + name);
		return JsonApiHelper.idResponse(scheduleId);
	}

	// =========================================================================
	// Campaign sessions (details, generated SUT, testcase results, bugs)
	// =========================================================================

	// body: the details form, as SessionDetailPanel2 submits it (item 0 = session id, 1 = name,
	// 6 = description, 7 = status, 8 = type, 10 = execution date)
	public static String updateSessionDetails(HttpSession session, HttpServletRequest request)
	{
		String error = JsonApiHelper.validateRight(session, 722);
		if (error != null) return error;
		String data        = JsonApiHelper.readRequestBody(request);
		String sessionId   = JsonApiHelper.getFormItemValue(data, 0);
		error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		String name        = JsonApiHelper.getFormItemValue(data, 1);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		// Name and type are required and checked; description, status and date fall back to ""
		// through formValue when missing.
		String type        = JsonApiHelper.getFormItemValue(data, 8);
		error = JsonApiHelper.validateShort("type", type);
		if (error != null) return error;
		String description = formValue(data, 6);
		String status      = formValue(data, 7);
		String date        = formValue(data, 10);

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		// The session's campaign is read so the name is compared only with sibling sessions.
		String campaignId = ServiceLocator.getReader().getLinkedType8Id(sessionId);
		// another session of the campaign may not have the same name
		if (ServiceLocator.getReader().countRecordsWithValue("table_sess", "campaign_session_name", name, "campaign_id", campaignId, "campaign_session_id", sessionId) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}
		// The current details are read before the update, so the originals below describe the
		// stored session.
		String previous            = CConversionUtils.xmlToJson(ServiceLocator.getReader().getCampaignSessionDetailsXml(sessionId, localization));
		String originalName        = formValue(previous, 1);
		String originalDescription = formValue(previous, 6);
		String originalStatus      = formValue(previous, 7);
		String originalType        = formValue(previous, 8);

		int result = ServiceLocator.getUpdater().updateCampaignSessionDetails(sessionId, name, description, status, date, type);
		if (result > 0)
		{
			if (!name.equals(originalName))
			{
				logChange(session, TYPE_SESSION, sessionId, "15", originalName + " --> " + name);
			}
			// A type change is logged with action "83" and the localized status names of the old
			// and new type; an empty original is shown as "", giving " --> Name".
			if (!type.equals(originalType))
			{
				logChange(session, TYPE_SESSION, sessionId, "83", (originalType.length() == 0 ? "" : ReportStatus.getStatusName(Short.parseShort(originalType), localization)) + " --> " + ReportStatus.getStatusName(Short.parseShort(type), localization));
			}
			if (!description.equals(originalDescription))
			{
				// Description and status changes use actions "8" and "9" here, where campaigns and
				// schedules use "16" for their description.
				logChange(session, TYPE_SESSION, sessionId, "8", originalDescription + " --> " + description);
			}
			if (!status.equals(originalStatus))
			{
				logChange(session, TYPE_SESSION, sessionId, "9", originalStatus + " --> " + status);
			}
		}
		return JsonApiHelper.resultResponse(result);
	}

	// sent by the agents when the launcher built its own SUT (name + version): the SUT is created
	// under the folder of the original SUT unless it exists, and becomes the SUT of the session
	public static String updateSessionGeneratedSut(HttpSession session, String sessionId, String sourceSutId, String sutName, String sutVersion)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("originalSutId", sourceSutId);
		if (error != null) return error;
		error = JsonApiHelper.validateMaxLength("sutName", sutName, 128);
		if (error != null) return error;
		error = JsonApiHelper.validateNotNull("sutVersion", sutVersion);
		if (error != null) return error;

		// An existing SUT with the same name and version is reused; only a lookup giving 0 or less
		// creates a new one.
		int sutId = ServiceLocator.getReader().getSutIdByNameAndVersion(sutName, sutVersion);
		if (sutId <= 0)
		{
			// The new SUT goes into the folder of the source SUT.
			String folderId = ServiceLocator.getReader().getSutFolderId(sourceSutId);
			sutId = ServiceLocator.getInserter().createSut(folderId, sutName);
			if (sutId <= 0)
			{
				return JsonApiHelper.resultResponse(sutId < 0 ? sutId : -1);
			}
			String now = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
			// Its data row holds sutVersion dated now, and that data row is then tagged "10".
			int dataId = ServiceLocator.getInserter().createSutData("" + sutId, sutVersion, now, "", "", "", "", "1", "0");
			// If the data insert or the tag fails after the SUT row exists, -1 is answered and the
			// session keeps its SUT.
			if (dataId <= 0 || ServiceLocator.getInserter().tagSut("" + dataId, "10") <= 0)
			{
				return JsonApiHelper.resultResponse(-1);
			}
			// The creation of the new SUT is logged on type 11 with action "1" and its name.
			logChange(session, (short) 11, "" + sutId, "1", sutName);
		}
		// Either way the session is switched to the found or created SUT, and the answer is that
		// SUT's id, not a result code.
		if (ServiceLocator.getUpdater().updateCampaignSessionSut(sessionId, "" + sutId) < 0)
		{
			return JsonApiHelper.resultResponse(-1);
		}
		logChange(session, TYPE_SESSION, sessionId, "68", NodeInfo2.bracketedIdFor((short) 11, sutId));
		return JsonApiHelper.idResponse(sutId);
	}

	// reads {"step": [{"timestamp", "status", "comments"}...]} into CExecutionStep; null if malformed
	private static Vector readSteps(String body, StringBuffer error)
	{
		// Same parsing as in insertSessionTestcaseResult, but the error answer goes into the
		// caller's buffer and null is returned, so a blank body gives an empty Vector, distinct
		// from an error.
		Vector steps = new Vector();
		try
		{
			if (body != null && body.trim().length() > 0)
			{
				JSONArray jsonSteps = CConversionUtils.jsonConvertToArrayIfNeeded(new JSONObject(body).opt("step"));
				for (int i = 0; jsonSteps != null && i < jsonSteps.length(); i++)
				{
					JSONObject jsonStep = jsonSteps.getJSONObject(i);
					steps.add(new CExecutionStep(jsonStep.optString("timestamp", ""), Short.parseShort("" + jsonStep.get("status")), jsonStep.optString("comments", "")));
				}
			}
		}
		catch (JSONException ex)
		{
			error.append(JsonApiHelper.badRequestResponse("invalid steps: " + ex.getMessage()));
			return null;
		}
		catch (NumberFormatException ex)
		{
			error.append(JsonApiHelper.badRequestResponse("invalid step status: " + ex.getMessage()));
			return null;
		}
		return steps;
	}

	// body: the steps of the testcase execution ({"step": [...]}) that replace its messages, as the
	// manual launchers write them when the tester edits the comments; optional request parameter
	// "result": the new result of the execution
	public static String updateSessionTestcaseResult(HttpSession session, HttpServletRequest request, String sessionId, String instanceId, String testcaseId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("instanceId", instanceId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("testcaseId", testcaseId);
		if (error != null) return error;
		// result is read straight from the request parameters, is optional, and is validated only
		// when present.
		String result = request.getParameter("result");
		if (result != null)
		{
			error = JsonApiHelper.validateShort("result", result);
			if (error != null) return error;
		}
		error = JsonApiHelper.validateRight(session, 721);
		if (error != null) return error;

		StringBuffer parseError = new StringBuffer();
		// Steps are parsed before any write, so a malformed body changes nothing.
		Vector steps = readSteps(JsonApiHelper.readRequestBody(request), parseError);
		if (steps == null) return parseError.toString();

		// The message is replaced first; the result is then updated only when one was given and
		// the message update did not fail, with the current time and the session's user.
		int updated = ServiceLocator.getUpdater().updateCampaignSessionTestcaseMessage(Integer.parseInt(sessionId), Integer.parseInt(testcaseId), Integer.parseInt(instanceId), steps);
		if (updated >= 0 && result != null)
		{
			updated = ServiceLocator.getUpdater().updateCampaignSessionTestcaseResult(sessionId, testcaseId, instanceId, result,
							"" + CCalendarUtils.getCurrentTimeMillis(), "" + session.getAttribute("user_id"));
		}
		return JsonApiHelper.resultResponse(updated);
	}

	// the file uploaded in the request (multipart, named fileName) holds the step results of the
	// session's testcases; format 1 is a spreadsheet (DatabaseInserter.importUploadedData)
	public static String importResults(HttpSession session, HttpServletRequest request, String sessionId, String fileName, String importFormat)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateNotNull("filename", fileName);
		if (error != null) return error;
		error = JsonApiHelper.validateImportFormat("importFormat", importFormat);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 721);
		if (error != null) return error;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "importing the results of session " + sessionId + " from " + fileName + "...");
		// The inserter reads the upload from the request and builds the whole answer;
		// getContentLength gives -1 when the request declares no length.
		return ServiceLocator.getInserter().importUploadedData(session, request, Integer.parseInt(sessionId), fileName, request.getContentLength(),
						Short.parseShort(importFormat));
	}

	// result of several testcases on one instance (edited by hand); the comments are cleared when
	// clearComments is "true", else the body (if any) is stored as the message of each execution
	public static String updateSessionTestcasesResult(HttpSession session, HttpServletRequest request, String sessionId, String testcaseIds, String instanceId,
					String result, String timestamp, String clearComments)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		Vector vIds = parseIds(testcaseIds);
		error = JsonApiHelper.validateIntegerList("testcaseIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("instanceId", instanceId);
		if (error != null) return error;
		error = JsonApiHelper.validateShort("result", result);
		if (error != null) return error;
		// Without a timestamp the time of the call is used; a given one must parse as a long, and
		// "" also falls back to the time of the call.
		long time = CCalendarUtils.getCurrentTimeMillis();
		if (timestamp != null && timestamp.length() > 0)
		{
			error = JsonApiHelper.validateLong("timestamp", timestamp);
			if (error != null) return error;
			time = Long.parseLong(timestamp);
		}
		error = JsonApiHelper.validateRight(session, 721);
		if (error != null) return error;

		// the message stored: emptied with clearComments, else the body; without a body (null)
		// each execution keeps its own
		String message = ExecutionStepXml.getMessageStartTag() + ExecutionStepXml.getMessageEndTag();
		// Any clearComments other than "true" (any case) or "1" means the body, when present,
		// becomes the message.
		if (!"true".equalsIgnoreCase(clearComments) && !"1".equals(clearComments))
		{
			String body = JsonApiHelper.readRequestBody(request);
			message = body == null || body.length() == 0 ? null : body;
		}
		Vector caseIds = CConversionUtils.delimitedStringToIntegerVector(testcaseIds, ",");
		Vector newCaseIds = new Vector();
		int updated = 0;
		// For each testcase: without an execution it is kept for one insert at the end; with one,
		// a null message updates only result, time and user, and a message replaces the stored one
		// too; the loop stops at the first negative result.
		for (int i = 0; i < caseIds.size() && updated >= 0; i++)
		{
			String testcaseExecId = ServiceLocator.getReader().findTestcaseExecId(sessionId, "" + caseIds.get(i), instanceId);
			if (testcaseExecId.length() == 0)
			{
				newCaseIds.add(caseIds.get(i));
			}
			else if (message == null)
			{
				updated = ServiceLocator.getUpdater().updateCampaignSessionTestcaseResult(sessionId, "" + caseIds.get(i), instanceId, result, "" + time,
								"" + session.getAttribute("user_id"));
			}
			else
			{
				updated = ServiceLocator.getUpdater().updateTestcaseExecResult(testcaseExecId, message, result, "" + time, "" + session.getAttribute("user_id"));
			}
		}
		if (updated >= 0 && newCaseIds.size() > 0)
		{
			// The testcases without an execution are inserted in one call, all with the same
			// result and time, and with the message or "" when it is null.
			updated = ServiceLocator.getInserter().insertTestcaseResultsOnInstance(Integer.parseInt(sessionId), newCaseIds,
							Short.parseShort(result), message == null ? "" : message, time, Integer.parseInt(instanceId));
		}
		return JsonApiHelper.resultResponse(updated);
	}

	// body: the ids of the bugs of the connector ({"list": {"object": [{"id"}...]}}) linked to the
	// executions of the tests on one instance of an agent (as CreateExternalDefectPanel links them)
	public static String linkTestExecutionsToBugs(HttpSession session, HttpServletRequest request, String connectorIndex, String sessionId, String agentId, String instanceIndex, String testIds)
	{
		String error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("agentId", agentId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("instanceIndex", instanceIndex);
		if (error != null) return error;
		Vector vTests = parseIds(testIds);
		error = JsonApiHelper.validateIntegerList("testIds", vTests);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 723);
		if (error != null) return error;

		// Bug ids come from the body's id list; executions are those of the given tests on the
		// agent's instance.
		Vector bugIds = JsonApiHelper.parseIdList(JsonApiHelper.readRequestBody(request));
		Vector executionIds = readIdList(ServiceLocator.getReader().getTestExecutionsOnAgentInstanceXml(sessionId, vTests, agentId, instanceIndex));
		// Without any execution nothing is linked and an error names the tests and the session.
		if (executionIds.size() == 0)
		{
			return JsonApiHelper.errorResponse("No execution of the tests " + testIds + " in session " + sessionId + "!");
		}
		int result = 0;
		// Each bug is linked to all executions found, stopping at the first failure; an empty bug
		// list answers 0.
		for (int i = 0; i < bugIds.size() && result >= 0; i++)
		{
			String bugId = "" + bugIds.get(i);
			result = ServiceLocator.getInserter().addTestExecutionsToDefect(Integer.parseInt(connectorIndex), executionIds, bugId);
		}
		return JsonApiHelper.resultResponse(result);
	}

	// body: the ids of the bugs of the connector linked to the exploratory session
	public static String linkExploratorySessionToBugs(HttpSession session, HttpServletRequest request, String connectorIndex, String exploratorySessionId)
	{
		String error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("exploratorySessionId", exploratorySessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 792);
		if (error != null) return error;

		Vector bugIds = JsonApiHelper.parseIdList(JsonApiHelper.readRequestBody(request));
		// The session is wrapped in a one-element Vector for linkDefectsToExploratorySessions,
		// called once per bug with false passed unchanged; the loop stops at the first failure.
		Vector sessions = new Vector();
		sessions.add(Integer.valueOf(exploratorySessionId));
		int result = 0;
		for (int i = 0; i < bugIds.size() && result >= 0; i++)
		{
			result = ServiceLocator.getInserter().linkDefectsToExploratorySessions(Integer.parseInt(connectorIndex), "" + bugIds.get(i), sessions, false);
		}
		return JsonApiHelper.resultResponse(result);
	}

	// =========================================================================
	// Configurations
	// =========================================================================

	// body: the configuration form of the launcher of the category, as CreateConfigPanel stores it (its xml)
	public static String createConfiguration(HttpSession session, HttpServletRequest request, String categoryId, String configurationName)
	{
		String error = JsonApiHelper.validateInt("categoryId", categoryId);
		if (error != null) return error;
		error = JsonApiHelper.validateMaxLength("configurationName", configurationName, 128);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 744);
		if (error != null) return error;

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		if (configurationName.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse(localization.getTerm("error.content.Empty_name"));
		}
		// The launcher jar of the category scopes the configuration: the name must be unique per
		// jar, and a category without a jar is reported as not found.
		String jarName = ServiceLocator.getReader().getJarName(categoryId);
		if (jarName == null || jarName.length() == 0)
		{
			return JsonApiHelper.errorResponse("Couldn't find category " + categoryId + "!");
		}
		// names are unique per launcher
		if (ServiceLocator.getReader().countRecords("table_conf", "conf_name", configurationName, "jar_name", jarName) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}
		String body = JsonApiHelper.readRequestBody(request);
		// An empty body stores "<form></form>"; a body whose trimmed text starts with "<" is
		// stored untrimmed as XML; anything else is converted from JSON with jsonToXml.
		String xml  = body == null || body.trim().length() == 0 ? "<form></form>" : body.trim().startsWith("<") ? body : CConversionUtils.jsonToXml(body);
		int configurationId = ServiceLocator.getInserter().insertConfiguration(jarName, configurationName, xml);
		if (configurationId <= 0)
		{
			return JsonApiHelper.resultResponse(configurationId < 0 ? configurationId : -1);
		}
		return JsonApiHelper.idResponse(configurationId);
	}

	// a new configuration of the same launcher with the content of configurationId
	public static String copyConfiguration(HttpSession session, HttpServletRequest request, String configurationId, String newConfigurationName)
	{
		String error = JsonApiHelper.validateInt("configurationId", configurationId);
		if (error != null) return error;
		error = JsonApiHelper.validateMaxLength("configurationName", newConfigurationName, 128);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 744);
		if (error != null) return error;

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		if (newConfigurationName.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse(localization.getTerm("error.content.Empty_name"));
		}
		// The source's jar and XML are read separately; a missing jar or a null XML reports the
		// source as not found.
		String jarName = ServiceLocator.getReader().getConfigurationJarName(configurationId);
		String xml     = ServiceLocator.getReader().getConfigurationXml(configurationId);
		if (jarName == null || jarName.length() == 0 || xml == null)
		{
			return JsonApiHelper.errorResponse("Couldn't find configuration " + configurationId + "!");
		}
		if (ServiceLocator.getReader().countRecords("table_conf", "conf_name", newConfigurationName, "jar_name", jarName) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}
		// The copy belongs to the same jar and stores the source XML unchanged, under the new name
		// once it is known to be unused for that jar.
		int copiedId = ServiceLocator.getInserter().insertConfiguration(jarName, newConfigurationName, xml);
		if (copiedId <= 0)
		{
			return JsonApiHelper.resultResponse(copiedId < 0 ? copiedId : -1);
		}
		return JsonApiHelper.idResponse(copiedId);
	}

	// =========================================================================
	// Exploratory sessions (details)
	// =========================================================================

	// the details form of an exploratory session as json (item 1 = name, 3 = priority, 4 = charter,
	// 5 = notes, 16 = time spent), as CopyHelper.copyExploratorySession reads it
	public static String getExploratorySession(HttpSession session, String exploratorySessionId)
	{
		// The id is not validated here; updateExploratorySessionDetails calls this with an id it
		// has already validated.
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getSessionDetailsXml(exploratorySessionId, localization));
	}

	// body: the details form (item 0 = id, 1 = name, 3 = priority, 4 = charter, 5 = notes), as
	// ExplorerDetailsPanel submits it: the name is updated in place, the content gets a new revision
	public static String updateExploratorySessionDetails(HttpSession session, HttpServletRequest request)
	{
		// As for the other detail forms, the id is inside the body, so the right is checked first.
		String error = JsonApiHelper.validateRight(session, 786);
		if (error != null) return error;
		String data     = JsonApiHelper.readRequestBody(request);
		String id       = JsonApiHelper.getFormItemValue(data, 0);
		error = JsonApiHelper.validateInt("exploratorySessionId", id);
		if (error != null) return error;
		String name     = JsonApiHelper.getFormItemValue(data, 1);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		String priority = JsonApiHelper.getFormItemValue(data, 3);
		error = JsonApiHelper.validateShort("priority", priority);
		if (error != null) return error;
		String charter  = JsonApiHelper.getFormItemContent(data, 4);
		String notes    = JsonApiHelper.getFormItemContent(data, 5);
		if (charter == null) charter = "";
		if (notes == null) notes = "";

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		// The current form is read before any change; item 16, the time spent, is carried into a
		// new revision.
		String previous         = getExploratorySession(session, id);
		String originalName     = formValue(previous, 1);
		String originalPriority = formValue(previous, 3);
		String originalCharter  = JsonApiHelper.findFormItemContent(previous, 4);
		String originalNotes    = JsonApiHelper.findFormItemContent(previous, 5);
		String timeSpent        = formValue(previous, 16);

		int result = 0;
		// A rename is checked for uniqueness among the folder's other sessions and stored alone; a
		// failure returns before the content is compared.
		if (!name.equals(originalName))
		{
			String folderId = ServiceLocator.getReader().getExplorationFolderId(id);
			if (ServiceLocator.getReader().countOtherItemsWithValue("table_expl", "expl_name", name, "folder_id", folderId, "expl_id", id) > 0)
			{
				return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
			}
			result = ServiceLocator.getUpdater().updateExploratorySessionName(id, name);
			if (result <= 0)
			{
				return JsonApiHelper.resultResponse(result < 0 ? result : -1);
			}
			// The rename is logged with action "15" as old --> new.
			logChange(session, TYPE_EXPLORATORY_SESSION, id, "15", originalName + " --> " + name);
		}
		// Any change of priority, charter or notes writes a new content revision; a rename alone
		// does not.
		if (!priority.equals(originalPriority) || !charter.equals(originalCharter) || !notes.equals(originalNotes))
		{
			int revision = 1;
			try
			{
				// The current revision number comes from getSessionTimeTag; a non-numeric answer
				// keeps 1, so the new revision is then 2.
				revision = Integer.parseInt(ServiceLocator.getReader().getSessionTimeTag(id));
			}
			catch (NumberFormatException ex)
			{
			}
			// The time spent text, with a space appended, is turned into seconds and stored with
			// the new revision.
			String seconds = "" + CCalendarUtils.durationStringToSecondTime(timeSpent + " ");
			int contentId = ServiceLocator.getInserter().insertExplContent(id, priority, charter, notes, "25", "25", "25", "25", seconds, "" + (revision + 1));
			// The new content must be inserted and the tag moved to it; either failing answers -1,
			// possibly after a rename already stored.
			if (contentId <= 0 || ServiceLocator.getInserter().moveExploratorySessionTag(id, "" + contentId) <= 0)
			{
				return JsonApiHelper.resultResponse(-1);
			}
			// result becomes 1 once the revision is written; when nothing changed it stays 0.
			result = 1;
			if (!charter.equals(originalCharter) || !notes.equals(originalNotes))
			{
				// Charter or notes changes are logged with action "85", a priority change with
				// "13", both pointing to the new revision number, for example "r3".
				logChange(session, TYPE_EXPLORATORY_SESSION, id, "85", "(for more details, check revision r" + (revision + 1) + ")");
			}
			if (!priority.equals(originalPriority))
			{
				logChange(session, TYPE_EXPLORATORY_SESSION, id, "13", "(for more details, check revision r" + (revision + 1) + ")");
			}
		}
		return JsonApiHelper.resultResponse(result);
	}

	// =========================================================================
	// Reads of the campaign sessions and schedules (GET commands of ApiServlet.doGet), in the
	// shapes XStudioRestApi's callers parse (xml of the reader turned into json)
	// =========================================================================

	// the json of an xml answer of the reader, an error when it has none
	private static String xmlAnswer(String xml, String what)
	{
		// Only null counts as a failed read; an empty string is still handed to the converter.
		if (xml == null)
		{
			return JsonApiHelper.errorResponse("Couldn't read the " + what + "!");
		}
		return CConversionUtils.xmlToJson(xml);
	}

	// the details form of a session (item 0 = id, 1 = name, 2 = start date, 4 = stop date...)
	public static String getSessionDetails(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		return xmlAnswer(ServiceLocator.getReader().getCampaignSessionDetailsXml(sessionId, localization), "details of session " + sessionId);
	}

	// {"name": ...} of a session (item 1 of its details form)
	public static String getSessionName(HttpSession session, String sessionId)
	{
		String details = getSessionDetails(session, sessionId);
		// an error answer has a result, the form has none
		if (details == null || new JSONObject(details).has("result")) return details;
		// The name is item 1 of the converted details form, "" when absent.
		return JsonApiHelper.stringValueResponse(formValue(details, 1), "name");
	}

	public static String getSessionOperatorName(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		// The operator id is read first; without it the user name is not looked up.
		String operatorId = ServiceLocator.getReader().getSessionOperatorId(sessionId);
		if (operatorId == null || operatorId.length() == 0)
		{
			return JsonApiHelper.errorResponse("Couldn't find the operator of session " + sessionId + "!");
		}
		return JsonApiHelper.stringValueResponse(ServiceLocator.getReader().getUserName(operatorId), "operatorName");
	}

	public static String getSessionOperatorEmail(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		String operatorId = ServiceLocator.getReader().getSessionOperatorId(sessionId);
		if (operatorId == null || operatorId.length() == 0)
		{
			return JsonApiHelper.errorResponse("Couldn't find the operator of session " + sessionId + "!");
		}
		String email = ServiceLocator.getReader().getUserEmail(operatorId);
		// A null email is answered as "", so the operator is found but has no address.
		return JsonApiHelper.stringValueResponse(email == null ? "" : email, "operatorEmail");
	}

	// {"list": {"configuration": [{"id", "name"...}]}}
	public static String getSessionConfigurations(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		return xmlAnswer(ServiceLocator.getReader().getSessionConfigurationsXml(sessionId), "configurations of session " + sessionId);
	}

	// {"sut": {"id", "name", "version"}} (the agents read the options with getSessionExecutionOptions)
	public static String getSessionSutDetails(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		return xmlAnswer(ServiceLocator.getReader().getSessionSutDetailsXml(sessionId), "SUT of session " + sessionId);
	}

	// {"object": {"option": {"onParentFailed", "onParentUnknown", "pick"}}}
	public static String getSessionExecutionOptions(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		return xmlAnswer(ServiceLocator.getReader().getSessionExecutionOptionsXml(sessionId), "execution options of session " + sessionId);
	}

	public static String getSessionMonitoredServers(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		return xmlAnswer(ServiceLocator.getReader().getSessionMonitoredServers(sessionId), "monitored servers of session " + sessionId);
	}

	// {"monitoringAgent": true} when the agent is the monitoring agent of the session
	public static String getSessionMonitoring(HttpSession session, String sessionId, String agentId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("agentId", agentId);
		if (error != null) return error;
		String monitoringAgentId = ServiceLocator.getReader().getSessionMonitoringAgent(sessionId);
		// The ids are compared as text, so "7" matches "7" but not "07", and a null monitoring
		// agent gives false.
		return JsonApiHelper.booleanValueResponse(agentId.equals(monitoringAgentId), "monitoringAgent");
	}

	// {"list": {"instance": [{"id", "index", "synchronization"}...]}}: the instances of the agent
	public static String getSessionInstances(HttpSession session, String sessionId, String agentId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("agentId", agentId);
		if (error != null) return error;
		return xmlAnswer(ServiceLocator.getReader().getSessionAgentInstancesXml(sessionId, agentId), "instances of session " + sessionId);
	}

	// {"list": {"user": [{"email"}...]}}
	public static String getSessionFollowerEmails(HttpSession session, String sessionId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		return xmlAnswer(ServiceLocator.getReader().getSessionCcEmailsXml(sessionId), "followers of session " + sessionId);
	}

	// the reads of a session whose answer is a table ({"hashtable": {"key": [...]}}) or a list
	// built by the reader from the session alone; what: the name of the read
	public static String getSessionData(HttpSession session, String sessionId, String what)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		UniqueNameGenerator config = ServiceLocator.getReader();
		String xml;
		// Each name selects one reader call; the two bug reads share one method, with true for the
		// current session and false for the other sessions.
		if (what.equals("getSessionAttachments"))                                    xml = config.getSessionAttachmentsXml(sessionId);
		else if (what.equals("getSessionAssets"))                                    xml = config.getSessionAssetsXml(sessionId);
		else if (what.equals("getSessionTestPrerequisitesAndDescriptions"))          xml = config.getSessionTestPrerequisitesAndDescriptionsXml(sessionId);
		else if (what.equals("getSessionTestCanonicalPathsAndAdditionalInfos"))      xml = config.getSessionTestCanonicalPathsAndAdditionalInfosXml(sessionId);
		else if (what.equals("getSessionTestAttachments"))                           xml = config.getSessionTestAttachmentsXml(sessionId);
		else if (what.equals("getSessionTestAssets"))                                xml = config.getSessionTestAssetsTableXml(sessionId);
		else if (what.equals("getSessionTestBugsInOtherSessions"))                   xml = config.getSessionTestBugsXml(sessionId, false);
		else if (what.equals("getSessionTestBugsInCurrentSession"))                  xml = config.getSessionTestBugsXml(sessionId, true);
		else if (what.equals("getSessionTestcasesResults"))                          xml = config.getSessionTestcaseResultsXml(sessionId);
		else if (what.equals("getSessionTestcaseDescriptionsAndStepsAndEditorTypes")) xml = config.getSessionTestcaseDescriptionsAndStepsAndEditorTypesXml(sessionId);
		else if (what.equals("getSessionTestcaseAdditionalInfos"))                   xml = config.getSessionTestcaseAdditionalInfosXml(sessionId);
		else if (what.equals("_getSessionTestcaseAttachments"))                      xml = config.getSessionTestcaseAttachmentsXml(sessionId);
		else
		{
			return JsonApiHelper.badRequestResponse("unknown read " + what + "!");
		}
		// The text after "get" labels the error, so "getSessionAssets" gives "SessionAssets of
		// session 5"; for "_getSessionTestcaseAttachments" indexOf finds the "get" after the
		// underscore.
		return xmlAnswer(xml, what.substring(what.indexOf("get") + 3) + " of session " + sessionId);
	}

	// the custom field values of the tests (items "Tests") or testcases ("Testcases") of a session,
	// or of a SUT ("Sut"), of one type (Boolean, Integer, String, Html, StringChoice):
	// {"hashtable": {"key": [{"id", "value": [{"name", "value"}]}]}}
	public static String getCustomFieldValues(HttpSession session, String command, String id)
	{
		// _get<Owner><Type>CustomFields
		String owner = command.startsWith("_getSessionTestcases") ? "Testcases" : command.startsWith("_getSessionTests") ? "Tests" : "Sut";
		// The owner is decided by prefix, and "_getSessionTestcases" is tested before
		// "_getSessionTests" because the second is a prefix of the first; any other command counts
		// as a SUT, whose id is validated as "sutId".
		String error = JsonApiHelper.validateInt(owner.equals("Sut") ? "sutId" : "sessionId", id);
		if (error != null) return error;
		// The type is the text between the owner and "CustomFields":
		// "_getSessionTestsStringChoiceCustomFields" gives "StringChoice", hence "string_choice",
		// and "_getSutIntegerCustomFields" gives "integer".
		String type = command.substring(command.indexOf(owner) + owner.length(), command.indexOf("CustomFields"));
		String customFieldType = type.equals("StringChoice") ? "string_choice" : type.toLowerCase();
		String xml;
		if (owner.equals("Sut"))        xml = ServiceLocator.getReader().getSutCustomFieldValuesXml(id, customFieldType);
		else if (owner.equals("Tests")) xml = ServiceLocator.getReader().getSessionTestsCustomFieldValuesXml(id, customFieldType);
		else                            xml = ServiceLocator.getReader().getSessionTestcasesCustomFieldValuesXml(id, customFieldType);
		return xmlAnswer(xml, customFieldType + " custom fields");
	}

	// {"list": {"test": [{"id", "categoryId"}...]}}: the tests of the session (of one category)
	public static String getTestsFromSession(HttpSession session, String sessionId, String categoryId, String isScheduled)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		if (categoryId != null)
		{
			error = JsonApiHelper.validateInt("categoryId", categoryId);
			if (error != null) return error;
		}
		// isScheduled is true for "1" or "true" in any case; a null categoryId skips its check and
		// is passed on as null.
		boolean scheduled = "true".equalsIgnoreCase(isScheduled) || "1".equals(isScheduled);
		return xmlAnswer(ServiceLocator.getReader().getSessionTestsXml(sessionId, categoryId, scheduled), "tests of session " + sessionId);
	}

	// the statistics of the results of the categories on one instance of the agent (CResultsStats)
	public static String getInstanceTestcasesStats(HttpSession session, String sessionId, String categoryIds, String agentId, String instanceIndex)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		Vector vCategories = parseIds(categoryIds);
		error = JsonApiHelper.validateIntegerList("categoryIds", vCategories);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("agentId", agentId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("instanceIndex", instanceIndex);
		if (error != null) return error;
		// A null from the reader means the results could not be read and becomes an error answer.
		CResultsStats stats = ServiceLocator.getReader().getInstanceTestcasesStats(sessionId, vCategories, agentId, instanceIndex);
		if (stats == null)
		{
			return JsonApiHelper.errorResponse("Couldn't read the results of session " + sessionId + "!");
		}
		return CConversionUtils.resultsStatsToJson(stats);
	}

	// {"id": <execution>} of a testcase on an instance
	public static String getSessionTestcaseExecutionId(HttpSession session, String sessionId, String testcaseId, String instanceId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("testcaseId", testcaseId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("instanceId", instanceId);
		if (error != null) return error;
		String executionId = ServiceLocator.getReader().getTestcaseExecutionId(sessionId, testcaseId, instanceId);
		if (executionId == null || executionId.length() == 0)
		{
			return JsonApiHelper.errorResponse("No execution of testcase " + testcaseId + " on instance " + instanceId + "!");
		}
		// The execution id is parsed into an int so the answer carries it as a number.
		return JsonApiHelper.idResponse(Integer.parseInt(executionId));
	}

	// {"testResult": <status>}: the result of the test computed from its testcases on the instance
	public static String getSessionTestConsolidationStatus(HttpSession session, String sessionId, String instanceId, String testId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("instanceId", instanceId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("testId", testId);
		if (error != null) return error;
		// The consolidated result is answered under "testResult" as the reader gives it.
		return JsonApiHelper.valueResponse(ServiceLocator.getReader().getTestConsolidatedResult(sessionId, instanceId, testId), "testResult");
	}

	// the attachments of the executions of the testcases ({"hashtable"...})
	public static String getSessionTestcaseExecutionAttachments(HttpSession session, String sessionId, String testcaseIds)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		Vector vIds = parseIds(testcaseIds);
		// The testcase list is validated with the extra true argument before the reader gets it.
		error = JsonApiHelper.validateIntegerList("testcaseIds", vIds, true);
		if (error != null) return error;
		return xmlAnswer(ServiceLocator.getReader().getSessionTestcaseExecutionAttachmentsXml(sessionId, vIds), "attachments of session " + sessionId);
	}

	// the attribute values of the tests of a session, or of the session a schedule will create
	public static String getSessionTestAttributeValues(HttpSession session, String sessionId, boolean scheduled)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		// With scheduled true the id is handed to the schedule read; otherwise to the session
		// read.
		HashMap values = scheduled ? ServiceLocator.getReader().getScheduleTestAttributeValues(sessionId)
						: ServiceLocator.getReader().getSessionTestAttributeValues(sessionId);
		if (values == null)
		{
			return JsonApiHelper.errorResponse("Couldn't read the attribute values!");
		}
		return CConversionUtils.hashmapTestAttributesToJson(values);
	}

	// the param values of the testcases of a session, or of the session a schedule will create
	public static String getSessionTestcaseParamValues(HttpSession session, String sessionId, boolean scheduled)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		HashMap values = scheduled ? ServiceLocator.getReader().getScheduleTestcaseParamValues(sessionId)
						: ServiceLocator.getReader().getSessionTestcaseParamValues(sessionId);
		if (values == null)
		{
			return JsonApiHelper.errorResponse("Couldn't read the param values!");
		}
		return CConversionUtils.hashmapTestcaseParamsToJson(values);
	}

	// {"list": {"object": [{"id"}...]}}: the testcases of the category on the instance with the status
	public static String getSessionTestcasesWithStatus(HttpSession session, String sessionId, String categoryId, String instanceId, String status)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("categoryId", categoryId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("instanceId", instanceId);
		if (error != null) return error;
		error = JsonApiHelper.validateShort("status", status);
		if (error != null) return error;
		return xmlAnswer(ServiceLocator.getReader().getSessionTestcasesWithStatusXml(sessionId, categoryId, instanceId, status), "testcases of session " + sessionId);
	}

	// {"ready": true} when the instance reached the synchronization point of the category
	public static String isInstanceCategoryReady(HttpSession session, String sessionId, String categoryId, String instanceId)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("categoryId", categoryId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("instanceId", instanceId);
		if (error != null) return error;
		return JsonApiHelper.booleanValueResponse(ServiceLocator.getReader().isInstanceCategoryReady(sessionId, categoryId, instanceId), "ready");
	}

	// {"ready": true} when all the instances of the session reached the test in the category
	public static String areAllInstanceCategoryReady(HttpSession session, String sessionId, String categoryId, String testId, String totalNbInstances)
	{
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("categoryId", categoryId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("testId", testId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("totalNbInstances", totalNbInstances);
		if (error != null) return error;
		// The expected instance count is parsed after validation and passed to the reader as an
		// int.
		return JsonApiHelper.booleanValueResponse(ServiceLocator.getReader().areAllInstanceCategoryReady(sessionId, categoryId, testId, Integer.parseInt(totalNbInstances)), "ready");
	}

	// the reads of a schedule (what: the name of the read), as the agents use them to create its sessions
	public static String getScheduleData(HttpSession session, String scheduleId, String what)
	{
		String error = JsonApiHelper.validateInt("scheduleId", scheduleId);
		if (error != null) return error;
		UniqueNameGenerator config = ServiceLocator.getReader();
		String xml;
		if (what.equals("getScheduleConfigurations"))               xml = config.getConfigurationListXml(scheduleId);
		else if (what.equals("getScheduleAgents"))                  xml = config.getScheduleAgents(scheduleId);
		else if (what.equals("getScheduleExecutionOptions"))        xml = config.getScheduleExecutionOptionsXml(scheduleId);
		else if (what.equals("getScheduleMonitoredServers"))        xml = config.getScheduleMonitoredServersXml(scheduleId);
		else if (what.equals("getScheduleMonitoringConfiguration")) xml = config.getScheduleMonitoringConfigurationXml(scheduleId);
		else if (what.equals("getScheduleDynamicAttributes"))       xml = config.getScheduleDynamicAttributesXml(scheduleId);
		else if (what.equals("getScheduleParams"))                  xml = config.getScheduleParamsXml(scheduleId);
		else if (what.equals("getScheduleFollowerEmails"))          xml = config.getScheduleCcEmailsXml(scheduleId);
		else
		{
			return JsonApiHelper.badRequestResponse("unknown read " + what + "!");
		}
		// substring(3) drops the leading "get", so "getScheduleParams" gives "ScheduleParams of
		// schedule 4".
		return xmlAnswer(xml, what.substring(3) + " of schedule " + scheduleId);
	}

	// {"configurationContent": "<form>..."}
	public static String getConfigurationContent(HttpSession session, String configurationId)
	{
		// The parameter is reported under the name "confId" when it is not an integer.
		String error = JsonApiHelper.validateInt("confId", configurationId);
		if (error != null) return error;
		String xml = ServiceLocator.getReader().getConfigurationXml(configurationId);
		if (xml == null)
		{
			return JsonApiHelper.errorResponse("Couldn't find configuration " + configurationId + "!");
		}
		return JsonApiHelper.stringValueResponse(xml, "configurationContent");
	}

	// [{"name", "relativePath", "canonicalPath"}...]: the tests of the category (for the scanning jobs)
	public static String getCategoryTestsWithCanonicalPath(HttpSession session, String categoryId)
	{
		String error = JsonApiHelper.validateInt("categoryId", categoryId);
		if (error != null) return error;
		String xml = ServiceLocator.getReader().getCategoryTestsXml(categoryId);
		// The array is built directly instead of converted: a null XML or document gives "[]", and
		// a missing attribute becomes "".
		JSONArray tests = new JSONArray();
		Document doc = xml == null ? null : CXmlDocumentFactory.createXMLDoc(xml);
		NodeList list = doc == null ? null : CXmlDocumentFactory.getNodeObjListFromXPath(doc, "list/test");
		for (int i = 0; list != null && i < list.getLength(); i++)
		{
			org.w3c.dom.NamedNodeMap attributes = list.item(i).getAttributes();
			JSONObject test = new JSONObject();
			test.put("name", attributes.getNamedItem("name") == null ? "" : attributes.getNamedItem("name").getNodeValue());
			test.put("relativePath", attributes.getNamedItem("relativePath") == null ? "" : attributes.getNamedItem("relativePath").getNodeValue());
			test.put("canonicalPath", attributes.getNamedItem("canonicalPath") == null ? "" : attributes.getNamedItem("canonicalPath").getNodeValue());
			tests.put(test);
		}
		return tests.toString();
	}

	// the assets of each test: {"hashtable": {"key": [{"id", "idArray": [...]}]}}
	public static String getTestAssets(HttpSession session, String testIds)
	{
		Vector vIds = parseIds(testIds);
		String error = JsonApiHelper.validateIntegerList("testIds", vIds);
		if (error != null) return error;
		HashMap assets = new HashMap();
		// Each test maps to a CIdArrayDescriptor of its asset ids, an empty array when it has
		// none; a repeated test id is read twice and the later put wins.
		for (int i = 0; i < vIds.size(); i++)
		{
			String testId = (String) vIds.get(i);
			Vector assetIds = readIdList(ServiceLocator.getReader().getTestAssetsXml(testId));
			assets.put(Integer.valueOf(testId), new CIdArrayDescriptor(new ArrayList(assetIds)));
		}
		return CConversionUtils.hashmapIdIdArrayToJson(assets);
	}

	// the asset rule of each test: {"hashtable": {"key": [{"id", "value": {"id"}}]}}
	public static String getTestAssetRule(HttpSession session, String testIds)
	{
		Vector vIds = parseIds(testIds);
		String error = JsonApiHelper.validateIntegerList("testIds", vIds);
		if (error != null) return error;
		HashMap rules = new HashMap();
		for (int i = 0; i < vIds.size(); i++)
		{
			String testId = (String) vIds.get(i);
			String rule = ServiceLocator.getReader().getTestAssetRule(testId);
			// A rule that is not a number, null included, gives rule id 0, since Integer.parseInt
			// throws NumberFormatException for both.
			int ruleId = 0;
			try
			{
				ruleId = Integer.parseInt(rule);
			}
			catch (NumberFormatException ex)
			{
			}
			rules.put(Integer.valueOf(testId), new CIdDescriptor(ruleId));
		}
		return CConversionUtils.hashmapIdIdToJson(rules);
	}
}
