/*
 * Carries out the REST commands on integrated and generic bugs, each as a static method that
 * returns a ready response string. The usual order is to parse and check the arguments and the
 * session's right through JsonApiHelper, then call the inserter, updater, deleter or reader from
 * ServiceLocator, log the change with AgentResolver.logChange, and return a response built by
 * JsonApiHelper. A checker returns null on success or an error response, and the caller returns
 * that at once. Private helpers serve commands that differ only by a mode, a link type or a
 * generic flag. The last three methods return nothing and pass folder lists to
 * PanelNavigator.updateDefectHistory.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.descriptor.CExternalIssueDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;


/**
 * REST handlers for the bugs (defects) of the integrated bug tracker and the generic bugs of the
 * other connectors (one method per POST command of ApiServlet.doPost).
 */
public class BugTrackingActions
implements
	ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{
	/**
	 * Item type codes. TYPE_BUG is passed to logChange and the AgentResolver lock and signature
	 * calls; TYPE_FOLDER tells NodeInfo2 which kind of item to name in a move log.
	 */
	private static final short TYPE_FOLDER = 3;
	private static final short TYPE_BUG    = 10;

	// table_def_int_sut.type: 1 = found in, 2 = fixed in (see FilterParser.appendDefectSutCondition)
	private static final short SUT_LINK_FOUND_IN = 1;
	private static final short SUT_LINK_FIXED_IN = 2;

	// followers: mode 0 = replace the followers, 1 = add one follower, 2 = remove one follower
	private static String updateFollowers(HttpSession session, String bugIds, String followerIds, int mode)
	{
		// The ids are parsed and checked before the right, so a malformed list gets its own error
		// response whatever the session's rights.
		Vector vIds = AgentResolver.parseIds(bugIds);
		String error = JsonApiHelper.validateIntegerList("bugIds", vIds);
		if (error != null) return error;
		Vector vFollowers = AgentResolver.parseIds(followerIds);
		// Modes 1 and 2 report errors under the singular name, matching the public command's
		// parameter. The extra true argument is passed only in mode 0.
		error = JsonApiHelper.validateIntegerList(mode == 0 ? "followerIds" : "followerId", vFollowers, mode == 0);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 821);
		if (error != null) return error;

		// The loop stops at the first negative result. Bugs before it stay changed and later ones
		// are not touched. With bugs "4,5,6", a -2 on bug 5 skips bug 6, and -2 becomes the
		// response.
		int result = 0;
		for (int i = 0; i < vIds.size() && result >= 0; i++)
		{
			String bugId = (String) vIds.get(i);
			if (mode == 0)      result = ServiceLocator.getInserter().setDefectCcEmails(vFollowers, bugId);
			else if (mode == 1) result = ServiceLocator.getInserter().insertDefectCcEmails(vFollowers, bugId);
			else                result = ServiceLocator.getDeleter().deleteDefectCcEmailsForUsers(vFollowers, bugId);
		}
		// The response carries only the result of the last bug processed, so success on earlier
		// bugs is not reported separately.
		return JsonApiHelper.resultResponse(result);
	}

	public static String updateBugsFollowers(HttpSession session, String bugIds, String followerIds)
	{
		return updateFollowers(session, bugIds, followerIds, 0);
	}

	public static String addBugsFollower(HttpSession session, String bugIds, String followerId)
	{
		return updateFollowers(session, bugIds, followerId, 1);
	}

	public static String removeBugsFollower(HttpSession session, String bugIds, String followerId)
	{
		return updateFollowers(session, bugIds, followerId, 2);
	}

	/**
	 * Passes the single id to assignBugsTo as a one-item list string, so it gets the same checks,
	 * replacement and logging.
	 */
	public static String assignBugTo(HttpSession session, String bugId, String userId)
	{
		return assignBugsTo(session, bugId, userId);
	}

	// the user becomes the only assignee of each bug
	public static String assignBugsTo(HttpSession session, String bugIds, String userId)
	{
		Vector vIds = AgentResolver.parseIds(bugIds);
		String error = JsonApiHelper.validateIntegerList("bugIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("userId", userId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 810);
		if (error != null) return error;

		// One one-item vector is built once and reused for every bug in the loop.
		Vector assignees = new Vector();
		assignees.add(userId);
		// Starts at -1, so the response reports failure if no bug is processed.
		int result = -1;
		for (int i = 0; i < vIds.size(); i++)
		{
			String bugId = (String) vIds.get(i);
			result = ServiceLocator.getInserter().replaceDefectAssignees(assignees, bugId);
			// Returns at the first failing bug. Earlier bugs keep the new assignee and their log
			// entries.
			if (result < 0)
			{
				return JsonApiHelper.resultResponse(result);
			}
			// Logged once per bug, only after its replacement succeeded. parseInt relies on the
			// validateInt of userId done above.
			AgentResolver.logChange(session, TYPE_BUG, bugId, "82", NodeInfo2.bracketedIdFor((short) 12, Integer.parseInt(userId)));
		}
		return JsonApiHelper.resultResponse(result);
	}

	// the SUTs replace the previous ones of the same kind (found in / fixed in)
	private static String setBugSuts(HttpSession session, String bugId, String sutIds, short linkType, String action)
	{
		// Takes one bug and a SUT list, unlike the list commands above. The true flag matches the
		// follower replace mode.
		String error = JsonApiHelper.validateInt("bugId", bugId);
		if (error != null) return error;
		Vector vSuts = AgentResolver.parseIds(sutIds);
		error = JsonApiHelper.validateIntegerList("sutIds", vSuts, true);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 804);
		if (error != null) return error;

		// All SUTs are linked in one call, and the change is logged only when that call returns
		// zero or more.
		int result = ServiceLocator.getInserter().linkDefectsToSuts(linkType, bugId, vSuts);
		if (result >= 0)
		{
			AgentResolver.logChange(session, TYPE_BUG, bugId, action, NodeInfo2.formatIdList(vSuts, (short) 11));
		}
		return JsonApiHelper.resultResponse(result);
	}

	/**
	 * Found-in and fixed-in differ only in the link type, which picks the set of SUT links to
	 * replace, and in the action code written to the log.
	 */
	public static String setBugFoundIn(HttpSession session, String bugId, String sutIds)
	{
		return setBugSuts(session, bugId, sutIds, SUT_LINK_FOUND_IN, "74");
	}

	public static String setBugFixedIn(HttpSession session, String bugId, String sutIds)
	{
		return setBugSuts(session, bugId, sutIds, SUT_LINK_FIXED_IN, "75");
	}

	/**
	 * Freeze and unfreeze pass "1" and "0" as the new lock state. Each passes its own right code
	 * and action code to AgentResolver.setLockState.
	 */
	public static String freezeBug(HttpSession session, String bugId)
	{
		return AgentResolver.setLockState(session, TYPE_BUG, 844, "bugId", bugId, "1", "94");
	}

	public static String unfreezeBug(HttpSession session, String bugId)
	{
		return AgentResolver.setLockState(session, TYPE_BUG, 845, "bugId", bugId, "0", "95");
	}

	/**
	 * Signing and checking a signature are handled entirely by AgentResolver. Only the item type,
	 * right code and parameter name are fixed here.
	 */
	public static String signBug(HttpSession session, String bugId, String textToken, String consent)
	{
		return AgentResolver.signItem(session, TYPE_BUG, 846, "bugId", bugId, textToken, consent);
	}

	public static String verifyBugSignature(HttpSession session, String bugId)
	{
		return AgentResolver.verifyItemSignature(session, TYPE_BUG, 847, "bugId", bugId);
	}

	/**
	 * The whole id list goes to the deleter in one call, and its return value becomes the
	 * response. Nothing is logged.
	 */
	public static String deleteBugs(HttpSession session, String bugIds)
	{
		Vector vIds = AgentResolver.parseIds(bugIds);
		String error = JsonApiHelper.validateIntegerList("bugIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 803);
		if (error != null) return error;

		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteIntegratedDefects(vIds));
	}

	/**
	 * Same checks and right code as deleteBugs, but the ids go to deleteGenericDefects.
	 */
	public static String deleteGenericBugs(HttpSession session, String bugIds)
	{
		Vector vIds = AgentResolver.parseIds(bugIds);
		String error = JsonApiHelper.validateIntegerList("bugIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 803);
		if (error != null) return error;

		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteGenericDefects(vIds));
	}

	private static String moveBugs(HttpSession session, String bugIds, String destParentFolderId, boolean generic)
	{
		Vector vIds = AgentResolver.parseIds(bugIds);
		String error = JsonApiHelper.validateIntegerList("bugIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 802);
		if (error != null) return error;

		// Starts at -1, so the response reports failure if no bug is processed.
		int result = -1;
		for (int i = 0; i < vIds.size(); i++)
		{
			String bugId = (String) vIds.get(i);
			// The generic flag picks which updater call moves the bug into the folder.
			if (generic)
			{
				result = ServiceLocator.getUpdater().moveDefectGenericToFolder(bugId, destParentFolderId);
			}
			else
			{
				result = ServiceLocator.getUpdater().moveDefectIntegratedToFolder(bugId, destParentFolderId);
			}
			// Returns at the first failing bug. Earlier bugs stay in the destination folder.
			if (result < 0)
			{
				return JsonApiHelper.resultResponse(result);
			}
			// Only integrated bugs get a log entry naming the destination folder.
			if (!generic)
			{
				AgentResolver.logChange(session, TYPE_BUG, bugId, "90", NodeInfo2.bracketedNameFor(TYPE_FOLDER, destParentFolderId));
			}
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String moveBugs(HttpSession session, String bugIds, String destParentFolderId)
	{
		return moveBugs(session, bugIds, destParentFolderId, false);
	}

	public static String moveGenericBugs(HttpSession session, String bugIds, String destParentFolderId)
	{
		return moveBugs(session, bugIds, destParentFolderId, true);
	}

	// a code of the form: the number itself, or the code of its label
	private static String reproducibilityValue(String value, CLocalization localization)
	{
		// An empty value gives "0". Numeric text is trimmed and parsed as a short, so " 3" gives
		// "3". Any other text, including a number outside the short range such as "40000", is
		// looked up as a label in ReportFieldUtils without trimming.
		if (value == null || value.length() == 0) return "0";
		try
		{
			return "" + Short.parseShort(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return "" + ReportFieldUtils.reproducibilityCode(value, localization);
		}
	}

	private static String correctionValue(String value, CLocalization localization)
	{
		// Same rules as reproducibilityValue, but the label is converted by
		// ReportFieldUtils.correctionCode.
		if (value == null || value.length() == 0) return "0";
		try
		{
			return "" + Short.parseShort(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return "" + ReportFieldUtils.correctionCode(value, localization);
		}
	}

	// a platform or an operating system: its id, from its name (table of the server), 999 when unset
	private static String lookupValue(Hashtable nameToId, String value)
	{
		// An empty value gives "999". Numeric text becomes the id as it stands. Any other text is
		// looked up, untrimmed, in the name-to-id table. A missing table or an unknown name also
		// gives "999".
		if (value == null || value.length() == 0) return "999";
		try
		{
			return "" + Integer.parseInt(value.trim());
		}
		catch (NumberFormatException ex)
		{
			Object id = nameToId == null ? null : nameToId.get(value);
			return id == null ? "999" : "" + id;
		}
	}

	// body: the bug form, as CreateDefectPanel3 submits it (item 1 = name, 2 = description, 3 = status,
	// 4 = severity, 5 = priority, 6 = steps to reproduce, 7 = reproducibility, 8 = platform, 9 = OS,
	// and the custom fields); the bug is assigned to assignedToIds, found in the SUTs foundInIds and
	// followed by followerIds
	public static String createBug(HttpSession session, HttpServletRequest request, String parentFolderId, String assignedToIds, String foundInIds, String followerIds)
	{
		// Every argument and the right are checked before the body is read or anything is written.
		String error = JsonApiHelper.validateInt("parentFolderId", parentFolderId);
		if (error != null) return error;
		Vector vAssignees = AgentResolver.parseIds(assignedToIds);
		error = JsonApiHelper.validateIntegerList("assignedToIds", vAssignees);
		if (error != null) return error;
		Vector vSuts = AgentResolver.parseIds(foundInIds);
		error = JsonApiHelper.validateIntegerList("foundInIds", vSuts);
		if (error != null) return error;
		// Followers are optional. An empty or null string gives an empty vector without calling
		// parseIds, and the true flag is passed for this list.
		Vector vFollowers = followerIds == null || followerIds.length() == 0 ? new Vector() : AgentResolver.parseIds(followerIds);
		error = JsonApiHelper.validateIntegerList("followerIds", vFollowers, true);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 802);
		if (error != null) return error;

		// The localization stored in the session supplies the texts of the error responses below.
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		String data = JsonApiHelper.readRequestBody(request);
		String name = JsonApiHelper.getFormItemValue(data, 1);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		String status   = JsonApiHelper.getFormItemValue(data, 3);
		error = JsonApiHelper.validateShort("status", status);
		if (error != null) return error;
		String severity = JsonApiHelper.getFormItemValue(data, 4);
		error = JsonApiHelper.validateShort("severity", severity);
		if (error != null) return error;
		String priority = JsonApiHelper.getFormItemValue(data, 5);
		error = JsonApiHelper.validateShort("priority", priority);
		if (error != null) return error;
		// A name of only blanks passes the length check but is rejected here.
		if (name.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse(localization.getTerm("error.content.Empty_name"));
		}
		// The name must be unique over the whole table_def_int. updateBugDetails only checks the
		// bug's own folder.
		if (ServiceLocator.getReader().countMatchingRows("table_def_int", "defect_name", name) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}

		// The assignee and SUT strings are parsed again into Integer vectors for the inserter. The
		// parsed lists checked above are not reused.
		Vector assignees = CConversionUtils.delimitedStringToIntegerVector(assignedToIds, ",");
		// The creator is the session's user_id attribute. A zero id becomes -1 below, so it is
		// reported as a failure.
		int bugId = ServiceLocator.getInserter().insertDefectWithAssignees(name, parentFolderId, "" + session.getAttribute("user_id"), assignees);
		if (bugId <= 0)
		{
			return JsonApiHelper.resultResponse(bugId < 0 ? bugId : -1);
		}
		// In the argument order of updateBugDetails, the trailing literals give a new bug no
		// target date ("NULL"), an empty target version, completion "0", correction "1", empty fix
		// description and patches, and revision "1".
		int dataId = ServiceLocator.getInserter().insertDefectData("" + bugId, AgentResolver.formContent(data, 2), priority, severity, status,
						AgentResolver.formContent(data, 6), reproducibilityValue(JsonApiHelper.getFormItemValue(data, 7), localization),
						lookupValue(AppSettings.platformIdsByName, JsonApiHelper.getFormItemValue(data, 8)),
						lookupValue(AppSettings.osIdsByName, JsonApiHelper.getFormItemValue(data, 9)), "NULL", "", "0", "1", "", "", "1");
		// Both the content row and its tagging must succeed. Otherwise the response is -1 with a
		// message.
		if (dataId <= 0 || ServiceLocator.getInserter().tagDefect("" + dataId, "10") <= 0)
		{
			return JsonApiHelper.resultResponse(-1, "Couldn't create the bug content");
		}
		Vector suts = CConversionUtils.delimitedStringToIntegerVector(foundInIds, ",");
		// The link call's return is compared with the number of SUTs, so linking only some of them
		// counts as a failure.
		if (ServiceLocator.getInserter().linkDefectsToSuts(SUT_LINK_FOUND_IN, "" + bugId, suts) != suts.size())
		{
			return JsonApiHelper.resultResponse(-1, "Couldn't link the bug to the SUTs");
		}
		// Custom fields are stored against the content row id, not the bug id, as
		// insertBugCustomFieldValue also does.
		error = AgentResolver.insertFormCustomFields(data, "" + dataId);
		if (error != null) return error;

		// The creation is logged only after every step above succeeded. The follower insert that
		// follows does not affect the response.
		AgentResolver.logChange(session, TYPE_BUG, "" + bugId, "1", name);
		if (vFollowers.size() > 0)
		{
			ServiceLocator.getInserter().insertDefectCcEmails(CConversionUtils.delimitedStringToIntegerVector(followerIds, ","), "" + bugId);
		}
		return JsonApiHelper.idResponse(bugId);
	}

	// body: a form whose item 0 holds the id of the bug in the tracker (as CreateDefectPanel stores it)
	public static String createGenericBug(HttpSession session, HttpServletRequest request, String parentFolderId)
	{
		String error = JsonApiHelper.validateInt("parentFolderId", parentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 802);
		if (error != null) return error;

		// Form item 0 holds the tracker's id. It is checked for length, then for blanks, then for
		// uniqueness in table_def_generic.
		String externalId = JsonApiHelper.getFormItemValue(JsonApiHelper.readRequestBody(request), 0);
		error = JsonApiHelper.validateMaxLength("externalId", externalId, 128);
		if (error != null) return error;
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		if (externalId.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse(localization.getTerm("error.content.Empty_name"));
		}
		if (ServiceLocator.getReader().countRecords("table_def_generic", "external_id", externalId) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}
		int bugId = ServiceLocator.getInserter().insertGenericDefect(externalId, parentFolderId);
		// As in createBug, an id of 0 is reported as -1.
		if (bugId <= 0)
		{
			return JsonApiHelper.resultResponse(bugId < 0 ? bugId : -1);
		}
		return JsonApiHelper.idResponse(bugId);
	}

	// body: the issue form of the connector (its getEmptyForm, filled in) as JSON; the new issue is linked
	// to the executions of the test (on the instance, or on the instance index of the agent) or to
	// the exploratory session, as CreateExternalDefectPanel does
	public static String createExternalBug(HttpSession session, HttpServletRequest request, String connectorIndex, String projectName,
					String sessionId, String testId, String instanceId, String agentId, String instanceIndex, String exploratorySessionId)
	{
		String error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
		if (error != null) return error;
		error = JsonApiHelper.validateNotNull("projectName", projectName);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 802);
		if (error != null) return error;
		// The index is parsed only after validateInt accepted it. An index without an engine gives
		// a bad-request response.
		AbstractQueryEngine connector = ServiceLocator.getBugTrackingEngine(Integer.parseInt(connectorIndex));
		if (connector == null)
		{
			return JsonApiHelper.badRequestResponse("no bug tracker connector " + connectorIndex + "!");
		}

		String body = JsonApiHelper.readRequestBody(request);
		if (body == null || body.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse("no issue form in the request!");
		}
		// The connector builds and submits the issue from the JSON form. A null descriptor or an
		// id of zero or less means the tracker refused the values.
		CExternalIssueDescriptor record = connector.createExternalIssueDescriptor(projectName, body);
		if (record == null || record.id <= 0)
		{
			CLocalization localization = (CLocalization) session.getAttribute("localization");
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Third_party_did_not_accept_values"));
		}

		// Starting at 0 means that when no link target is given, the issue is still created,
		// logged and returned as a success.
		int result = 0;
		// An exploratory session takes precedence over a test execution. Its id is checked only
		// here, after the issue already exists in the tracker.
		if (exploratorySessionId != null && exploratorySessionId.length() > 0)
		{
			error = JsonApiHelper.validateInt("exploratorySessionId", exploratorySessionId);
			if (error != null) return error;
			Vector ids = new Vector();
			ids.add(Integer.valueOf(exploratorySessionId));
			result = ServiceLocator.getInserter().linkDefectsToExploratorySessions(Integer.parseInt(connectorIndex), "" + record.id, ids, false);
		}
		else if (sessionId != null && testId != null)
		{
			Vector tests = new Vector();
			tests.add(testId);
			String xml;
			// An agent with an instance index is preferred over instanceId for finding the test's
			// executions.
			if (agentId != null && instanceIndex != null)
			{
				xml = ServiceLocator.getReader().getTestExecutionsOnAgentInstanceXml(sessionId, tests, agentId, instanceIndex);
			}
			else
			{
				xml = ServiceLocator.getReader().getTestExecutionsOnInstanceXml(sessionId, tests, instanceId);
			}
			Vector executionIds = AgentResolver.readIdList(xml);
			// When no execution is found, nothing is linked and result stays 0.
			if (executionIds.size() > 0)
			{
				result = ServiceLocator.getInserter().addTestExecutionsToDefect(Integer.parseInt(connectorIndex), executionIds, "" + record.id);
			}
		}
		if (result < 0)
		{
			return JsonApiHelper.resultResponse(result, "Couldn't link the bug");
		}
		// The log entry marks the name as an external issue, under the id returned by the tracker.
		AgentResolver.logChange(session, TYPE_BUG, "" + record.id, "1", record.name + " (External issue)");
		return JsonApiHelper.idResponse(record.id);
	}

	// body: the details form, as DefectEditPanel submits it (item 0 = bug id, 1 = name, 2 = description,
	// 3 = status, 4 = severity, 5 = priority, 6 = steps, 7 = reproducibility, 8 = platform, 9 = OS,
	// 10 = fix target date, 11 = fix target version, 12 = completion, 13 = fix type, 14 = fix
	// description, 15 = patches, 18 = reporter, and the custom fields)
	public static String updateBugDetails(HttpSession session, HttpServletRequest request)
	{
		// The right is checked before the body is read, because the bug id itself comes from form
		// item 0.
		String error = JsonApiHelper.validateRight(session, 804);
		if (error != null) return error;
		String data   = JsonApiHelper.readRequestBody(request);
		String bugId  = JsonApiHelper.getFormItemValue(data, 0);
		error = JsonApiHelper.validateInt("bugId", bugId);
		if (error != null) return error;
		String name   = JsonApiHelper.getFormItemValue(data, 1);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		String status   = JsonApiHelper.getFormItemValue(data, 3);
		error = JsonApiHelper.validateShort("status", status);
		if (error != null) return error;
		String severity = JsonApiHelper.getFormItemValue(data, 4);
		error = JsonApiHelper.validateShort("severity", severity);
		if (error != null) return error;
		String priority = JsonApiHelper.getFormItemValue(data, 5);
		error = JsonApiHelper.validateShort("priority", priority);
		if (error != null) return error;

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		// The stored details are read before any change and converted to JSON, so name, status and
		// description are compared with their values before this update.
		String previous       = CConversionUtils.xmlToJson(ServiceLocator.getReader().getType10Details(bugId, false, false, localization, null));
		String originalName   = AgentResolver.formValue(previous, 1);
		String originalStatus = AgentResolver.formValue(previous, 3);
		String originalDescription = AgentResolver.formValue(previous, 2);
		String now = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());

		// On a rename, the name must be free in the bug's parent folder. The bug's own id is
		// passed to the count as well. The new name is written and logged before the content
		// revision is stored.
		if (!name.equals(originalName))
		{
			String folderId = ServiceLocator.getReader().getDefectParentId(bugId);
			if (ServiceLocator.getReader().countItemsWithName("table_def_int", "defect_name", name, "folder_id", folderId, "defect_id", bugId) > 0)
			{
				return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
			}
			if (ServiceLocator.getUpdater().updateDefectName(bugId, name) <= 0)
			{
				return JsonApiHelper.resultResponse(-1);
			}
			AgentResolver.logChange(session, TYPE_BUG, bugId, "15", originalName + " --> " + name);
		}
		// a closed bug (50) gets its closing date
		if (!status.equals(originalStatus) && Short.parseShort(status) == 50)
		{
			ServiceLocator.getUpdater().updateDefectClosingDate(bugId, now);
		}
		// The reporter changes only when form item 18 is not empty.
		String reporter = JsonApiHelper.getFormItemValue(data, 18);
		if (reporter != null && reporter.length() > 0)
		{
			ServiceLocator.getUpdater().updateDefectReporter(bugId, reporter);
		}

		// Example: changing status 30 to 40 resets completion to "0", while keeping status 40
		// keeps the form's value. Statuses 10 and 20 always reset it.
		String completion = AgentResolver.formValue(data, 12);
		// a new or reopened bug starts again from 0
		if (Short.parseShort(status) == 10 || Short.parseShort(status) == 20 || (!status.equals(originalStatus) && Short.parseShort(status) == 40))
		{
			completion = "0";
		}
		// An empty completion is stored as "0".
		if (completion.length() == 0) completion = "0";
		// If the latest revision is not a number, revision stays 1, so the new content row gets
		// revision 2. A latest revision of "3" gives "4".
		int revision = 1;
		try
		{
			revision = Integer.parseInt(ServiceLocator.getReader().latestDefectRevision(bugId));
		}
		catch (NumberFormatException ex)
		{
		}
		String targetDate = JsonApiHelper.getFormItemValue(data, 10);
		String description = AgentResolver.formContent(data, 2);
		// Each update inserts a new content row instead of rewriting the current one. An empty
		// target date is sent as "NULL".
		int dataId = ServiceLocator.getInserter().insertDefectData(bugId, description, priority, severity, status,
						AgentResolver.formContent(data, 6), reproducibilityValue(JsonApiHelper.getFormItemValue(data, 7), localization),
						lookupValue(AppSettings.platformIdsByName, JsonApiHelper.getFormItemValue(data, 8)),
						lookupValue(AppSettings.osIdsByName, JsonApiHelper.getFormItemValue(data, 9)),
						targetDate == null || targetDate.length() == 0 ? "NULL" : targetDate, AgentResolver.formValue(data, 11), completion,
						correctionValue(JsonApiHelper.getFormItemValue(data, 13), localization), AgentResolver.formValue(data, 14),
						AgentResolver.formValue(data, 15), "" + (revision + 1));
		// The tag is moved to the new row, which makes it the bug's current content. Failure of
		// either step gives -1.
		if (dataId <= 0 || ServiceLocator.getInserter().moveDefectTag(bugId, "" + dataId) <= 0)
		{
			return JsonApiHelper.resultResponse(-1);
		}
		error = AgentResolver.insertFormCustomFields(data, "" + dataId);
		if (error != null) return error;

		// Only a changed description is logged, as a pointer to the new revision number, not as
		// the text itself.
		if (!description.equals(originalDescription))
		{
			AgentResolver.logChange(session, TYPE_BUG, bugId, "16", "(for more details, check revision r" + (revision + 1) + ")");
		}
		if (!status.equals(originalStatus))
		{
			// A bug with no stored status gets an empty left side of the arrow.
			AgentResolver.logChange(session, TYPE_BUG, bugId, "83", (originalStatus.length() == 0 ? "" : ReportFieldUtils.statusLabel(Short.parseShort(originalStatus), localization))
							+ " --> " + ReportFieldUtils.statusLabel(Short.parseShort(status), localization));
		}
		// A successful update always answers 1.
		return JsonApiHelper.resultResponse(1);
	}

	// body: the ids of the bugs ({"list": {"object": [{"id"}...]}}) linked to the executions of the test on the instance
	public static String linkBugsToTestExecution(HttpSession session, HttpServletRequest request, int connectorIndex, String sessionId, String testId, String instanceId)
	{
		// The three ids are checked, but connectorIndex arrives as an int and is passed on
		// unchecked.
		String error = JsonApiHelper.validateInt("sessionId", sessionId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("testId", testId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("instanceId", instanceId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 811);
		if (error != null) return error;

		Vector bugIds = JsonApiHelper.parseIdList(JsonApiHelper.readRequestBody(request));
		Vector tests = new Vector();
		tests.add(testId);
		Vector executionIds = AgentResolver.readIdList(ServiceLocator.getReader().getTestExecutionsOnInstanceXml(sessionId, tests, instanceId));
		// Without any execution, no bug is linked and the response is an error naming the test,
		// instance and session.
		if (executionIds.size() == 0)
		{
			return JsonApiHelper.errorResponse("No execution of test " + testId + " on instance " + instanceId + " in session " + sessionId + "!");
		}
		int result = 0;
		// Linking stops at the first negative result. Earlier bugs stay linked.
		for (int i = 0; i < bugIds.size() && result >= 0; i++)
		{
			String bugId = "" + bugIds.get(i);
			result = ServiceLocator.getInserter().addTestExecutionsToDefect(connectorIndex, executionIds, bugId);
		}
		return JsonApiHelper.resultResponse(result);
	}

	// the custom field values belong to the current revision of the bug
	public static String insertBugCustomFieldValue(HttpSession session, String bugId, String customFieldType, String customFieldId, String customFieldValue)
	{
		String error = JsonApiHelper.validateInt("bugId", bugId);
		if (error != null) return error;
		error = JsonApiHelper.validateCustomFieldType("customFieldType", customFieldType);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("customFieldId", customFieldId);
		if (error != null) return error;
		error = JsonApiHelper.validateNotNull("customFieldValue", customFieldValue);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 820);
		if (error != null) return error;

		// The value is written to the bug's current content row, so a later updateBugDetails,
		// which inserts a new row, starts from the form's custom fields.
		String bugDataId = ServiceLocator.getReader().getCurrentDefectDataId(bugId);
		return JsonApiHelper.resultResponse(ServiceLocator.getInserter().upsertCustomFieldValue(customFieldType, Integer.parseInt(customFieldId), bugDataId, customFieldValue, false));
	}

	/**
	 * Stores today's history of a defect folder of a connector in each statistic dimension (1, 2:
	 * by type, 3, 4: by owner; see PanelNavigator.updateDefectHistory), replacing the one stored
	 * earlier the same day. For the integrated tracker the history covers the folder and the
	 * folders below it; the folder given keys the record. The session is not used (the
	 * statistics thread passes none).
	 */
	public static void updateDefectFolderHistory2(HttpSession session, String connIndex, String folderId)
	{
		// The date key uses the server's default time zone, so each connector and folder gets one
		// record per day.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		java.util.ArrayList folders = new java.util.ArrayList();
		folders.add(Integer.valueOf(folderId));
		// For a database type of 1, the descendant folders are added. A folder 12 with children 13
		// and 14 gives the list [12, 13, 14]. A null descendant list leaves just the folder.
		if (AppSettings.bugTrackingDatabaseTypes[Integer.parseInt(connIndex)] == 1)
		{
			java.util.ArrayList children = ServiceLocator.getEstimateCalculator().getDescendantFolderIds(Integer.parseInt(folderId));
			if (children != null) folders.addAll(children);
		}
		// The same folder list is stored once for each of the four dimensions.
		for (short type = 1; type <= 4; type++)
		{
			PanelNavigator.updateDefectHistory(Integer.parseInt(connIndex), type, folders, today);
		}
	}

	/**
	 * Stores today's history of the Defects root folder (folder 7 and the folders below it) of the
	 * integrated tracker, as updateDefectFolderHistory2 does for one folder. Nothing is stored when
	 * no connector is the integrated one. The session is not used.
	 */
	public static void updateDefectRootFolderHistory2(HttpSession session)
	{
		// A negative index means no integrated connector. A trace is written and nothing is
		// stored.
		int connIndex = ReportFieldUtils.integratedConnectorIndex();
		if (connIndex < 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "no integrated defect tracker: no root folder history");
			return;
		}
		updateDefectFolderHistory2(session, "" + connIndex, "7");
	}

	/**
	 * Stores today's history of a whole connector in each statistic dimension, keyed by folder -1
	 * (the connectors' engines read a negative folder as all their projects). For the integrated
	 * tracker the history covers the Defects root folder (7) and every folder below it. The
	 * session is not used.
	 */
	public static void updateDefectConnectorHistory2(HttpSession session, String connIndex)
	{
		// Like updateDefectFolderHistory2, but the record key is folder -1, which is placed first
		// in the list.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		int conn = Integer.parseInt(connIndex);
		java.util.ArrayList folders = new java.util.ArrayList();
		folders.add(Integer.valueOf(-1));
		if (AppSettings.bugTrackingDatabaseTypes[conn] == 1)
		{
			// For the integrated tracker, root folder 7 and its descendants follow -1 in the list.
			folders.add(Integer.valueOf(7));
			java.util.ArrayList children = ServiceLocator.getEstimateCalculator().getDescendantFolderIds(7);
			if (children != null) folders.addAll(children);
		}
		for (short type = 1; type <= 4; type++)
		{
			PanelNavigator.updateDefectHistory(conn, type, folders, today);
		}
	}
}
