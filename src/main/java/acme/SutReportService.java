/*
 * Handles the SUT commands of the API as static methods that take the session and string arguments
 * and return a response string. Each handler first validates its arguments and the session's right
 * and returns the first error string unchanged, then calls the reader, inserter, updater or
 * deleter from ServiceLocator and answers through JsonApiHelper. Successful changes are logged
 * through AgentResolver.logChange with the SUT type code. A SUT's name lives on the SUT row, while
 * its other content lives in data revisions, which also own the custom field values; creation and
 * detail updates read a positional form from the request body.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * REST handlers for the SUTs (one method per POST command of ApiServlet.doPost).
 */
public class SutReportService
implements
	ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{
	/**
	 * Type codes passed to CopyHelper, logChange and the lock and signature helpers: the folder
	 * code for destination folders, the SUT code for the items themselves.
	 */
	private static final short TYPE_FOLDER = 3;
	private static final short TYPE_SUT    = 11;

	// body: the id list of the requirements of the connector ({"list": ...} as read by JsonApiHelper.parseIdList)
	public static String linkSutToRequirements(HttpSession session, HttpServletRequest request, String connectorIndex, String sutId)
	{
		// The id is validated before the right, so a malformed id is reported even to a session
		// without that right.
		String error = JsonApiHelper.validateInt("sutId", sutId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 305);
		if (error != null) return error;
		// A missing or blank connectorIndex means connector 0; a given one must pass the integer
		// check before it is parsed.
		short connector = 0;
		if (connectorIndex != null && connectorIndex.trim().length() > 0)
		{
			error = JsonApiHelper.validateInt("connectorIndex", connectorIndex);
			if (error != null) return error;
			connector = Short.parseShort(connectorIndex);
		}

		// All links for this connector are deleted before the new ones are inserted, so the body
		// must hold the complete new list, and an empty list just clears the links.
		Vector requirementIds = JsonApiHelper.parseIdList(JsonApiHelper.readRequestBody(request));
		if (ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", "" + connector, "table_sut_req", "sut_id", sutId) < 0)
		{
			return JsonApiHelper.resultResponse(-1);
		}
		int result = 0;
		if (requirementIds.size() > 0)
		{
			// When no ids were sent, the result stays 0, which still counts as success and is
			// logged.
			result = ServiceLocator.getInserter().insertSutRequirementLink(connector, requirementIds, sutId);
		}
		if (result >= 0)
		{
			AgentResolver.logChange(session, TYPE_SUT, sutId, "30", new BracketedList((short) 4, requirementIds).formatItems());
		}
		return JsonApiHelper.resultResponse(result);
	}

	// the custom field values belong to the current revision (data) of the SUT
	public static String insertSutCustomFieldValue(HttpSession session, String sutId, String customFieldType, String customFieldId, String customFieldValue)
	{
		String error = JsonApiHelper.validateInt("sutId", sutId);
		if (error != null) return error;
		error = JsonApiHelper.validateCustomFieldType("customFieldType", customFieldType);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("customFieldId", customFieldId);
		if (error != null) return error;
		error = JsonApiHelper.validateNotNull("customFieldValue", customFieldValue);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 320);
		if (error != null) return error;

		// The value is written against the current revision id rather than the SUT id, so it
		// belongs to that revision.
		String sutDataId = ServiceLocator.getReader().getCurrentSutDataId(sutId);
		return JsonApiHelper.resultResponse(ServiceLocator.getInserter().upsertCustomFieldValue(customFieldType, Integer.parseInt(customFieldId), sutDataId, customFieldValue, false));
	}

	public static String copySuts(HttpSession session, String sutIds, String sutNames, String destParentFolderId)
	{
		Vector vIds   = AgentResolver.parseIds(sutIds);
		// Names are split on commas and must pair up with the ids, because each copy is made from
		// its own source name.
		Vector vNames = CConversionUtils.delimitedStringToStringVector(sutNames, ",", true);
		String error = JsonApiHelper.validateIdsAndNames("sut", vIds, vNames);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 302);
		if (error != null) return error;

		Vector copiedIds = new Vector();
		for (int i = 0; i < vIds.size(); i++)
		{
			int    sourceId   = Integer.parseInt((String) vIds.get(i));
			String sourceName = (String) vNames.get(i);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SUT SERVICE   }  ", "copying SUT " + sourceId + " " + sourceName + "...");
			// Copies are made one at a time; on the first failure the response carries that code,
			// or -1 when the copy returned 0, and this method does not undo earlier copies.
			int copiedId = CopyHelper.copySut(session, TYPE_SUT, sourceId, sourceName, TYPE_FOLDER, Integer.parseInt(destParentFolderId), true, true);
			if (copiedId <= 0)
			{
				return JsonApiHelper.resultResponse(copiedId < 0 ? copiedId : -1);
			}
			copiedIds.add(Integer.valueOf(copiedId));
		}
		// On success the new ids come back in the same order as the source ids.
		return JsonApiHelper.idsResponse(copiedIds);
	}

	public static String moveSuts(HttpSession session, String sutIds, String destParentFolderId)
	{
		Vector vIds = AgentResolver.parseIds(sutIds);
		String error = JsonApiHelper.validateIntegerList("sutIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 302);
		if (error != null) return error;

		int result = -1;
		for (int i = 0; i < vIds.size(); i++)
		{
			String sutId = (String) vIds.get(i);
			// Each SUT is moved and logged before the next; a failure stops the loop and returns
			// its code, leaving earlier moves in place, and on success the response carries the
			// last move's result.
			result = ServiceLocator.getUpdater().moveSutToFolder(sutId, destParentFolderId);
			if (result < 0)
			{
				return JsonApiHelper.resultResponse(result);
			}
			// The log text names the destination folder through its bracketed name.
			AgentResolver.logChange(session, TYPE_SUT, sutId, "90", NodeInfo2.bracketedNameFor(TYPE_FOLDER, destParentFolderId));
		}
		return JsonApiHelper.resultResponse(result);
	}

	public static String freezeSut(HttpSession session, String sutId)
	{
		// Freeze and unfreeze share setLockState and differ only in the right number and the two
		// trailing codes.
		return AgentResolver.setLockState(session, TYPE_SUT, 303, "sutId", sutId, "1", "94");
	}

	public static String unfreezeSut(HttpSession session, String sutId)
	{
		return AgentResolver.setLockState(session, TYPE_SUT, 309, "sutId", sutId, "0", "95");
	}

	public static String signSut(HttpSession session, String sutId, String textToken, String consent)
	{
		// Signing and verification are delegated entirely to AgentResolver, with the SUT type, a
		// right number and the parameter name.
		return AgentResolver.signItem(session, TYPE_SUT, 312, "sutId", sutId, textToken, consent);
	}

	public static String verifySutSignature(HttpSession session, String sutId)
	{
		return AgentResolver.verifyItemSignature(session, TYPE_SUT, 313, "sutId", sutId);
	}

	public static String deleteSuts(HttpSession session, String sutIds)
	{
		Vector vIds = AgentResolver.parseIds(sutIds);
		String error = JsonApiHelper.validateIntegerList("sutIds", vIds);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 331);
		if (error != null) return error;

		// The whole id list goes to one delete call, and its result code becomes the response.
		return JsonApiHelper.resultResponse(ServiceLocator.getDeleter().deleteSuts(vIds));
	}

	// start dates begin at 00:00:01, end dates end at 23:59:59 (as SutCreatePanel stores them); "" if no date
	private static String dayBound(String date, boolean start)
	{
		// A null, empty or unparsable date gives an empty string, so the stored bound stays blank.
		if (date == null || date.length() == 0) return "";
		Calendar day = CCalendarUtils.stringToCalendar(date, false);
		if (day == null) return "";
		day.set(Calendar.HOUR_OF_DAY, start ? 0 : 23);
		day.set(Calendar.MINUTE, start ? 0 : 59);
		day.set(Calendar.SECOND, start ? 1 : 59);
		return CCalendarUtils.calendarToString(day);
	}

	// body: the SUT form, as SutCreatePanel submits it (item 0 = name, 1 = version, 2 = description,
	// 5 = introduction, 6 = conclusion, 7 = start date, 8 = end date, and the custom fields);
	// the requirements it covers are linked afterwards (linkSutToRequirements)
	public static String createSut(HttpSession session, HttpServletRequest request, String parentFolderId)
	{
		String error = JsonApiHelper.validateInt("parentFolderId", parentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 301);
		if (error != null) return error;

		String data    = JsonApiHelper.readRequestBody(request);
		// Fields are read by fixed position, so reordering the form's fields changes what these
		// reads return.
		String name    = JsonApiHelper.getFormItemValue(data, 0);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		String version = AgentResolver.formValue(data, 1);

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		if (name.trim().length() == 0)
		{
			return JsonApiHelper.badRequestResponse(localization.getTerm("error.content.Empty_name"));
		}
		// a name and version pair is unique everywhere
		if (ServiceLocator.getReader().countSutsByNameAndVersion(name, version) > 0)
		{
			return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
		}

		// The SUT row is created first with only its name; version, dates and texts go into a
		// first data revision.
		int sutId = ServiceLocator.getInserter().createSut(parentFolderId, name);
		if (sutId <= 0)
		{
			return JsonApiHelper.resultResponse(sutId < 0 ? sutId : -1);
		}
		// The first revision gets the version, the day-bounded start and end dates, the
		// description, introduction and conclusion, and two fixed values.
		int dataId = ServiceLocator.getInserter().createSutData("" + sutId, version,
						dayBound(JsonApiHelper.getFormItemValue(data, 7), true), dayBound(JsonApiHelper.getFormItemValue(data, 8), false),
						AgentResolver.formValue(data, 2), AgentResolver.formValue(data, 5), AgentResolver.formValue(data, 6), "1", "0");
		// The tag step runs only when the revision was created; either failure answers -1 with a
		// message, while the SUT row created above stays.
		if (dataId <= 0 || ServiceLocator.getInserter().tagSut("" + dataId, "10") <= 0)
		{
			return JsonApiHelper.resultResponse(-1, "Couldn't create the SUT content");
		}
		// the custom field values belong to the revision
		error = AgentResolver.insertFormCustomFields(data, "" + dataId);
		if (error != null) return error;

		// Logging happens only after the custom fields succeed, and the response carries the new
		// SUT id.
		AgentResolver.logChange(session, TYPE_SUT, "" + sutId, "1", name);
		return JsonApiHelper.idResponse(sutId);
	}

	// body: the details form, as SutDetailPanel submits it (item 0 = SUT id, 1 = name, 2 = description,
	// 3 = coverage, 4 = owner, 5 = priority, 6 = status, 7 = start date, 8 = end date, and the custom
	// fields): the name is updated in place, the rest makes a new revision
	public static String updateSutDetails(HttpSession session, HttpServletRequest request)
	{
		// Here the right is checked before the body is read, so the id check comes second.
		String error = JsonApiHelper.validateRight(session, 304);
		if (error != null) return error;
		String data     = JsonApiHelper.readRequestBody(request);
		String sutId    = JsonApiHelper.getFormItemValue(data, 0);
		error = JsonApiHelper.validateInt("sutId", sutId);
		if (error != null) return error;
		String name     = JsonApiHelper.getFormItemValue(data, 1);
		error = JsonApiHelper.validateMaxLength("name", name, 128);
		if (error != null) return error;
		String description = AgentResolver.formValue(data, 2);
		String coverage    = AgentResolver.formValue(data, 3);
		String owner       = AgentResolver.formValue(data, 4);
		String priority    = AgentResolver.formValue(data, 5);
		String status      = AgentResolver.formValue(data, 6);
		String startDate   = dayBound(JsonApiHelper.getFormItemValue(data, 7), true);
		String endDate     = dayBound(JsonApiHelper.getFormItemValue(data, 8), false);

		CLocalization localization = (CLocalization) session.getAttribute("localization");
		// The stored details are fetched as XML and converted to JSON, so formValue reads
		// positions 1 and 2 the same way as in the submitted form; these originals decide whether
		// a rename happens and which log entry is written.
		String previous = CConversionUtils.xmlToJson(ServiceLocator.getReader().getType11Details(sutId, false, false, localization, null));
		String originalName        = AgentResolver.formValue(previous, 1);
		String originalDescription = AgentResolver.formValue(previous, 2);

		// a SUT without coverage keeps 0, a covered one can't go back to 0 (as SutDetailPanel warns)
		String statusCoverage = ServiceLocator.getReader().getStatusCoverage(sutId);
		// Example: stored coverage "0" with "50" submitted is forced back to "0"; stored "40" with
		// "0" submitted becomes "100"; a null stored value keeps what was submitted.
		if ("0".equals(statusCoverage) && !"0".equals(coverage))
		{
			coverage = "0";
		}
		else if (statusCoverage != null && !"0".equals(statusCoverage) && "0".equals(coverage))
		{
			coverage = "100";
		}

		int result = 0;
		if (!name.equals(originalName))
		{
			// The duplicate check runs only when the name changes, and it is given the name, the
			// new description and this SUT's id.
			if (ServiceLocator.getReader().countDuplicates(name, description, sutId) > 0)
			{
				return JsonApiHelper.errorResponse(localization.getTerm("error.content.Item_already_exists"));
			}
			// The name changes on the SUT row before any revision is made, so a later revision
			// failure leaves the new name in place.
			result = ServiceLocator.getUpdater().updateSutName(sutId, name);
			if (result <= 0)
			{
				return JsonApiHelper.resultResponse(result < 0 ? result : -1);
			}
			AgentResolver.logChange(session, TYPE_SUT, sutId, "15", originalName + " --> " + name);
		}

		// A stored version that is not numeric falls back to 1, so the new revision gets version
		// 2.
		int version = 1;
		try
		{
			version = Integer.parseInt(ServiceLocator.getReader().getVersion(sutId));
		}
		catch (NumberFormatException ex)
		{
		}
		// The revision number is the stored version plus one, so stored 3 gives 4; moveSutTag then
		// points the SUT's tag at the new revision id.
		int revisionId = ServiceLocator.getInserter().createSutData(sutId, description, startDate, endDate, owner, priority, status, "" + (version + 1), coverage);
		if (revisionId <= 0 || ServiceLocator.getInserter().moveSutTag(sutId, "" + revisionId) <= 0)
		{
			return JsonApiHelper.resultResponse(-1);
		}
		// Custom field values are written against the new revision, as in createSut.
		error = AgentResolver.insertFormCustomFields(data, "" + revisionId);
		if (error != null) return error;

		// Only one entry is logged: a changed description records old --> new, otherwise the entry
		// points to the new revision number.
		if (!description.equals(originalDescription))
		{
			AgentResolver.logChange(session, TYPE_SUT, sutId, "14", originalDescription + " --> " + description);
		}
		else
		{
			AgentResolver.logChange(session, TYPE_SUT, sutId, "16", "(for more details, check revision r" + (version + 1) + ")");
		}
		// On success the response is always 1, not the result of the rename.
		return JsonApiHelper.resultResponse(1);
	}
}
