/*
 * Serves SQL reports as JSON for a web API through static methods. Each one checks its parameters
 * and, where asked, the session's rights through JsonApiHelper, and returns that helper's error
 * string at the first failure. Otherwise it calls the reader, inserter, updater or deleter from
 * ServiceLocator, mostly converting the XML they return into JSON. The report tree can come from a
 * per-session cache, with isCacheStale deciding whether a smart cache hit still holds. Creating,
 * moving and deleting reports write change events under item type 34, the type whose events the
 * staleness check counts.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;

public class SqlReportService implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{

	// -------------------------------------------------------------------------------------------------------------
	// getSqlReportTree
	// -------------------------------------------------------------------------------------------------------------

	public static String getSqlReportTree(HttpSession session, String cacheStrategy)
	{
		// Taken only to time the request for the trace lines.
		long t1 = CCalendarUtils.getCurrentTimeMillis();

		// The rights check runs before any cache lookup, so a cached tree is never returned to a
		// session lacking right 1300.
		String validationResult = JsonApiHelper.validateRight(session, 1300);
		if (validationResult != null) {
			return validationResult;
		}
		else {
			// With strategy true the cached tree is returned without any staleness check; if none
			// is cached, control falls through to a fresh build.
			if (cacheStrategy != null && cacheStrategy.equalsIgnoreCase("true")) {
				String treeces = SessionAuthHelper.getTreeCache2(session, null, "11");
				if (treeces != null) {
					long t2 = CCalendarUtils.getCurrentTimeMillis();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN STRAIGHT SQLREPORT CACHE: " + CCalendarUtils.millisTimeToDurationString(t2 - t1));
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
					return treeces;
				}
			}
			else if (cacheStrategy != null && cacheStrategy.equalsIgnoreCase("smart")) {
				// With strategy smart the cache is used only when it has a positive capture time
				// and isCacheStale finds no change since then; otherwise, and for any other or
				// null strategy, the tree is rebuilt.
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "Fetching the sql report tree from the smart cache...");
				long t = SessionAuthHelper.getTreeCacheTime2(session, null, "11");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "- now (UTC)        = " + CCalendarUtils.getCurrentTimeUTC());
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "- cache time (UTC) = " + CCalendarUtils.millisTimeUTCToDateString(t));
				if (t > 0 && !isCacheStale(session, t)) {
					String treeces = SessionAuthHelper.getTreeCache2(session, null, "11");
					if (treeces != null) {
						long t2 = CCalendarUtils.getCurrentTimeMillis();
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN SMART SQLREPORT CACHE: " + CCalendarUtils.millisTimeToDurationString(t2 - t1));
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
						// The tree was just found current, so moving its capture time to now
						// narrows the range the next smart check must search; a failed update is
						// only traced.
						long time = CCalendarUtils.getCurrentTimeMillisUTC();
						boolean ok = SessionAuthHelper.updateTreeCacheTime(session, "11", time);
						if (ok) {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Updated the cache time to " + CCalendarUtils.millisTimeToCalendar(time));
						}
						else {
							CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Couldn't update the cache time!");
						}
						return treeces;
					}
				}
			}
			
			// Taken before the build starts, so a change that lands while the tree is being built
			// is newer than the stored time and the next smart check treats this tree as stale.
			long buildStartTime = CCalendarUtils.getCurrentTimeMillisUTC();
			String tree = ServiceLocator.getEstimateCalculator().getSqlReportTree(session);
			// Every fresh build overwrites the session's cache entry, whichever strategy led here.
			SessionAuthHelper.insertTreeCache2(session, "11", buildStartTime, tree);

			long t2 = CCalendarUtils.getCurrentTimeMillis();
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN FRESH SQLREPORT TREE: " + CCalendarUtils.millisTimeToDurationString(t2 - t1));
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");

			return tree;
		}
	}
	
	/**
	 * Reports whether a cached tree captured at t is outdated, using two tests in order: any
	 * item-type-34 event since t, then a tree-structure token time newer than t. The second test
	 * runs only when the first finds nothing.
	 */
	private static boolean isCacheStale(HttpSession session, long t)
	{

		// retrieve all the events, more recent than 'time', within SQLREPORTS
		
		short severity = 3;
		
		int rc = 0;
		Vector types = new Vector();
		types.add("34");
		String timeStr = CCalendarUtils.millisTimeToDateString(t);
		// countEventsSince returns the count as text; anything but exactly "0" marks the cache
		// outdated.
		boolean outdated = !ServiceLocator.getReader().countEventsSince(types, timeStr).equals("0");

		if (outdated == false) {
			
			CTraceUtils.trace(severity, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> no change detected on leaves");
			
			long tt = 0;
			try {
				// The token time for key 11 stays 0 when it is absent or of another type, since
				// any exception here is swallowed.
				tt = ((Long)ApiServlet.tokenMap.get((short) 11)).longValue();
			}
			catch (Exception e) {
			}
			
			// Example: cached at t = 1000 with a token time of 1500 means the structure changed
			// after capture, so it is outdated; a missing token leaves 0, which never exceeds a
			// positive t.
			if (t < tt) {
				CTraceUtils.trace(severity, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> change(s) detected on tree structure");
				outdated = true;
			}
			else {
				CTraceUtils.trace(severity, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> no change detected on tree structure");
			}
		}
		else {
			CTraceUtils.trace(severity, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> change(s) detected on leaves");
		}
		
		CTraceUtils.trace(severity, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> Changes occurred since the cache was captured: " + outdated);

		if (outdated) {
			CTraceUtils.trace(severity, AppSettings.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
			CTraceUtils.trace(severity, AppSettings.traceLevel, true, "[thread utils  ]  ", "Changes occurred since the cache was captured");
			CTraceUtils.trace(severity, AppSettings.traceLevel, true, "[thread utils  ]  ", "So we don't need to continue checking the other connectors...");
			CTraceUtils.trace(severity, AppSettings.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
		}
		else {
			CTraceUtils.trace(severity, AppSettings.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
			CTraceUtils.trace(severity, AppSettings.traceLevel, true, "[thread utils  ]  ", "No change detected");
			CTraceUtils.trace(severity, AppSettings.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
		}
		
		return outdated;
	}

	/**
	 * Builds the tree JSON straight from the reader for the session's localization, with no rights
	 * check or cache.
	 */
	public static String getTreeJson(HttpSession session)
	{
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getTreeXml((CLocalization)session.getAttribute("localization")));
	}


	// -------------------------------------------------------------------------------------------------------------
	// getSqlReportJson
	// -------------------------------------------------------------------------------------------------------------

	public static String getSqlReportJson(HttpSession session, String sqlReportId)
	{
		String validationResult = JsonApiHelper.validateInt("sqlReportId", sqlReportId);
		if (validationResult != null) {
			return validationResult;
		}
		else {
			// The session's timetag id is turned into text by concatenation, so a missing
			// attribute becomes the string null rather than failing here.
			Node node = ServiceLocator.getReader().getSqlReportXml(sqlReportId, (CLocalization)session.getAttribute("localization"), ("" + session.getAttribute("timetag_id")));
			// A null node from the reader becomes an error response; updateSqlReport reads a
			// report's old values through this method.
			if (node == null) {
				return JsonApiHelper.errorResponse("error fetching data");
			}
			return CConversionUtils.xmlToJson(node);
		}
	}


	// -------------------------------------------------------------------------------------------------------------
	// getSqlReportData
	// -------------------------------------------------------------------------------------------------------------

	public static String getSqlReportData(HttpSession session, String sqlReportId)
	{
		String validationResult = JsonApiHelper.validateInt("sqlReportId", sqlReportId);
		if (validationResult != null) {
			return validationResult;
		}
		else {
			// The reader already returns JSON here, so no XML conversion is done.
			return ServiceLocator.getReader().getSqlReportDataJson(sqlReportId, (CLocalization)session.getAttribute("localization"), ("" + session.getAttribute("timetag_id")));
		}
	}


	// -------------------------------------------------------------------------------------------------------------
	// getSqlReportAt
	// -------------------------------------------------------------------------------------------------------------

	public static String getSqlReportAt(HttpSession session, String sqlReportId)
	{
		String validationResult = JsonApiHelper.validateInt("sqlReportId", sqlReportId);
		if (validationResult != null) {
			return validationResult;
		}
		else {
			return CConversionUtils.xmlToJson(ServiceLocator.getReader().getSqlReportAtXml(sqlReportId));
		}
	}


	// -------------------------------------------------------------------------------------------------------------
	// getItemJson
	// -------------------------------------------------------------------------------------------------------------

	public static String getItemJson(HttpSession session, String sqlReportId, String revision)
	{
		String validationResult = JsonApiHelper.validateInt("sqlReportId", sqlReportId);
		if (validationResult != null) {
			return validationResult;
		}
		// The two ids are checked in order and the first failing check's message is returned.
		validationResult = JsonApiHelper.validateInt("revision", revision);
		if (validationResult != null) {
			return validationResult;
		}
		else {
			Node node = ServiceLocator.getReader().getSqlReportRevisionXml(sqlReportId, revision, (CLocalization)session.getAttribute("localization"));
			if (node == null) {
				return JsonApiHelper.errorResponse("item not found!");
			}
			return CConversionUtils.xmlToJson(node);
		}
	}


	// -------------------------------------------------------------------------------------------------------------
	// getSqlReportVersionJson
	// -------------------------------------------------------------------------------------------------------------

	public static String getSqlReportVersionJson(HttpSession session, String sqlReportId)
	{
		String validationResult = JsonApiHelper.validateInt("sqlReportId", sqlReportId);
		if (validationResult != null) {
			return validationResult;
		}
		else {
			// 34 is the item type code shared with the change events written below.
			return CConversionUtils.xmlToJson(ServiceLocator.getReader().getItemVersionsXml("34", sqlReportId, (CLocalization)session.getAttribute("localization")));
		}
	}
	
	
	// -------------------------------------------------------------------------------------------------------------
	// run
	// -------------------------------------------------------------------------------------------------------------
	
	public static String runSqlReportQuery(HttpSession session, String sqlReportId)
	{
		String validationResult = JsonApiHelper.validateInt("sqlReportId", sqlReportId);
		if (validationResult != null) {
			return validationResult;
		}
		else {
			
			// The stored query is fetched for the session's timetag and checked before any
			// placeholder is filled, so the check sees the placeholders, not the session values
			// that replace them.
			String query = ServiceLocator.getReader().getSqlReportQuery(sqlReportId, ("" + session.getAttribute("timetag_id")));
			
			boolean authorized = CSqlUtils.isAuthorizedUserSqlQuery(query);
			if (!authorized) {
				return JsonApiHelper.errorResponse("Query should be only READ-ONLY and not include any 'dangerous' SQL-injection prone keyword!");
			}
			else {

				// replaceAll reads each first argument as a regular expression; the percent signs
				// and letters are literal there, so each placeholder matches as written, at every
				// occurrence.
				query = query.replaceAll("%currentUserId%", (String)session.getAttribute("user_id"));
				// The user name is escaped as an SQL literal and then quoted for replaceAll, where
				// a dollar sign or backslash in the replacement would otherwise be read as a group
				// reference or escape.
				query = query.replaceAll("%currentUserName%", Matcher.quoteReplacement(escapeSqlLiteral((String)session.getAttribute("user_name"))));
				query = query.replaceAll("%currentTimetagId%", ("" + session.getAttribute("timetag_id")));
				query = query.replaceAll("%currentDateTime%", CCalendarUtils.getCurrentTime());
		
				return ServiceLocator.getReader().executeUserQuery(query);
			}
		}
	}
	
	/**
	 * Doubles backslashes, then single quotes, for use inside an SQL string literal; for example
	 * a\b'c becomes a\\b''c. A null name stays null.
	 */
	private static String escapeSqlLiteral(String value)
	{
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	
	// -------------------------------------------------------------------------------------------------------------
	// createSqlReport
	// -------------------------------------------------------------------------------------------------------------
	
	public static String createSqlReport(HttpSession session, HttpServletRequest request, String parentFolderId)
	{
		// The folder id is validated before the right, so a malformed id is reported even to a
		// session lacking right 1302.
		String validationResult = JsonApiHelper.validateInt("parentFolderId", parentFolderId);
		if (validationResult != null) {
			return validationResult;
		}
		validationResult = JsonApiHelper.validateRight(session, 1302);
		if (validationResult != null) {
			return validationResult;
		}
		else {
			
			CLocalization localization = (CLocalization)session.getAttribute("localization");
			
			String requestBody = JsonApiHelper.readRequestBody(request);
			// Form item 0 of the request body holds the name and item 1 the query; they are read
			// by different helpers.
			String name = JsonApiHelper.getFormItemValue(requestBody, 0);
			String query = JsonApiHelper.findFormItemContent(requestBody, 1);
			
			System.out.println("\n- - - - name = " + name + "\n"); 
			System.out.println("- - - - query = " + query + "\n");

			// The query must pass the read-only check before anything is inserted, so a rejected
			// query leaves no report behind.
			boolean authorized = CSqlUtils.isAuthorizedUserSqlQuery(query);
			if (!authorized) {
				return JsonApiHelper.resultResponse(-1, localization.getTerm("error.content.Query_must_be_read_only") + "<br/>" + localization.getTerm("error.resolution.Set_a_read_only_query"));
			}
			
			// insert the SQL report
			int id = ServiceLocator.getInserter().createSqlReport(("" + parentFolderId), name);
			// Each insert runs only when the one before returned a positive id; on a failure the
			// method returns at once, and the later responses carry the new report id.
			if (id <= 0) {
				return JsonApiHelper.resultResponse(id, "Couldn't create the SQL report");
			}
			
			// insert the report content
			int contentId = ServiceLocator.getInserter().createSqlReportData(("" + id), query, "1");
			// The first content row is given version 1; updateSqlReport counts on from the latest
			// version.
			if (contentId <= 0) {
				return JsonApiHelper.resultResponse(id, "Couldn't create the SQL report content");
			}
			
			// associate timetag
			int timetagResult = ServiceLocator.getInserter().tagSqlReport(("" + contentId), "10");
			if (timetagResult <= 0) {
				return JsonApiHelper.resultResponse(id, "Couldn't associate timetag");
			}
			
			// create the write event
			Calendar now = CCalendarUtils.getTimezonedInstance();
			// The creation event is written under item type 34 with code 1 and a label of the
			// bracketed id and name; its result is not checked.
			ServiceLocator.getInserter().insertChange("34", ("" + id), CCalendarUtils.calendarToString(now), ("" + session.getAttribute("user_id")), "1", (NodeInfo2.bracketedIdFor((short) 34, id) + " " + name));
			
			// parentFolderId passed the integer check, so it is written unquoted as a JSON number.
			return "{\"result\":\"success\"," + "\"id\":" + id + "," + "\"parentFolderId\":" + parentFolderId + "}";
			
		}
	}
	
		
	// -------------------------------------------------------------------------------------------------------------
	// updateSqlReport
	// -------------------------------------------------------------------------------------------------------------
	
	public static String updateSqlReport(HttpSession session, HttpServletRequest request)
	{
		String validationResult = JsonApiHelper.validateRight(session, 1303);
		if (validationResult != null) {
			return validationResult;
		}
		else {
			
			CLocalization localization = (CLocalization)session.getAttribute("localization");
			
			// renameResult stays -1 when no rename happens, and that -1 is what the version error
			// responses below carry in that case.
			int renameResult = -1;
			String _error = "";
			String _resolution = "";
			int editResult = -1;
			
			String requestBody = JsonApiHelper.readRequestBody(request);

			// Form item 0 carries the report id; a negative value is treated as unreadable.
			int sqlReportId = JsonApiHelper.getFormItemIntValue(requestBody, 0);
			if (sqlReportId < 0) {
				return JsonApiHelper.errorResponse("Couldn't retrieve sqlReport id");
			}
			
			// retrieve old values
			String oldJson = getSqlReportJson(session, ("" + sqlReportId));
			// The old map is built from this class's own report JSON and the new one from the
			// request body, both by the same helper.
			Hashtable oldNamesAndValues = JsonApiHelper.getFormValuesMap(oldJson);
			if (oldNamesAndValues == null) {
				return JsonApiHelper.errorResponse("Wrong format in old names and values");
			}

			// extract new values
			Hashtable newNamesAndValues = JsonApiHelper.getFormValuesMap(requestBody);
			if (newNamesAndValues == null) {
				return JsonApiHelper.errorResponse("Wrong format in new names and values");
			}

			// rename if necessary
			String oldTitle = JsonApiHelper.getFormItemValue(oldJson, 1);
			String newTitle = JsonApiHelper.getFormItemValue(requestBody, 1);
			// Only the title, form item 1, decides whether to rename; oldTitle must not be null
			// here.
			if (!oldTitle.equals(newTitle)) {
				renameResult = ServiceLocator.getUpdater().updateSqlReportName(("" + sqlReportId), JsonApiHelper.getFormItemValue(requestBody, 1));
				if (renameResult < 0) {
					return JsonApiHelper.resultResponse(renameResult, "Couldn't rename the sqlReport");
				}
			}

			// create new version if necessary
			if (!JsonApiHelper.sameStringMap(oldNamesAndValues, newNamesAndValues)) {
				
				// A new version is made only when any form value differs; the query in form item 2
				// must then pass the read-only check, and a rename already done stays.
				boolean authorized = CSqlUtils.isAuthorizedUserSqlQuery(JsonApiHelper.findFormItemContent(requestBody, 2));
				if (!authorized) {
					return JsonApiHelper.resultResponse(-1, localization.getTerm("error.content.Query_must_be_read_only") + "<br/>" + localization.getTerm("error.resolution.Set_a_read_only_query"));
				}
				else {
				
					// If the latest version can't be parsed, including a null result, v2 stays 1
					// and the new version is 2; a latest version of 3 gives 4.
					int v2 = 1;
					try {
						String version = ServiceLocator.getReader().getLatestVersion(("" + sqlReportId));
						v2 = Integer.parseInt(version);
					}
					catch (NumberFormatException numberFormatException) {
					}
					
					int version = ServiceLocator.getInserter().createSqlReportData(("" + sqlReportId), JsonApiHelper.findFormItemContent(requestBody, 2), ("" + (v2 + 1)));
					if (version < 0) {
						return JsonApiHelper.resultResponse(renameResult, "Couldn't add a new version on the sqlReport");
					}

					// The tag is moved to the id returned for the new content row; a result of 0
					// or less stops here.
					int result = ServiceLocator.getInserter().moveSqlReportTag(("" + sqlReportId), ("" + version));
					if (result <= 0) {
						return JsonApiHelper.resultResponse(renameResult, "Couldn't associate LATEST");
					}
				
					// Changes are recorded only after the new version is tagged, comparing the
					// full old and new value maps.
					editResult = ErrorHandler2.recordChanges(oldNamesAndValues, newNamesAndValues, CCalendarUtils.getTimezonedInstance(), "34", ("" + sqlReportId), ("" + session.getAttribute("user_id")), (CLocalization)session.getAttribute("localization"));
					if (editResult < 0) {
						return JsonApiHelper.resultResponse(editResult, "Couldn't insert changes on the sqlReport");
					}
				
				}

			}

			// _error and _resolution are never set above, so a success carries an empty title and
			// content.
			return "{\"result\":\"success\"," + "\"title\":\"" + CTextUtils.escapeJsonValue(_error) + "\"," + "\"content\":\"" + CTextUtils.escapeJsonValue(_resolution) + "\"}";
		}
	}
	
	
	// -------------------------------------------------------------------------------------------------------------
	// moveSqlReports
	// -------------------------------------------------------------------------------------------------------------

	public static String moveSqlReports(HttpSession session, String sqlReportIds, String destParentFolderId)
	{
		// Validation runs on the whole list, then the destination folder, then right 1302, the
		// same right creation needs.
		Vector sqlReportIdsVector = CConversionUtils.delimitedStringToStringVector(sqlReportIds, ",");
		String validationResult = JsonApiHelper.validateIntegerList("sqlReportId", sqlReportIdsVector);
		if (validationResult != null) {
			return validationResult;
		}
		else {
			validationResult = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
			if (validationResult != null) {
				return validationResult;
			}
			else {
			
				validationResult = JsonApiHelper.validateRight(session, 1302);
				if (validationResult != null) {
					return validationResult;
				}
				else {
			
					// If the list holds no ids the loop doesn't run and the initial -1 is
					// returned.
					int result = -1;
					// Reports are moved one at a time; the first negative result returns at once,
					// leaving the earlier moves and their events in place.
					for (int i = 0; i < sqlReportIdsVector.size(); i++) {
						int sqlReportId = Integer.parseInt((String)sqlReportIdsVector.get(i));

						result = ServiceLocator.getUpdater().moveSqlReportToFolder(("" + sqlReportId), destParentFolderId);
						if (result < 0) {
							return JsonApiHelper.resultResponse(result);
						}
				
						Calendar now = CCalendarUtils.getTimezonedInstance();
						// Each move writes event code 90 with the destination folder's bracketed
						// name; its result is not checked.
						ServiceLocator.getInserter().insertChange("34", ("" + sqlReportId), CCalendarUtils.calendarToString(now), ("" + session.getAttribute("user_id")), "90", NodeInfo2.bracketedNameFor((short) 3, destParentFolderId));
						
					}
		  	  	
					// On success this is the last report's move result.
					return JsonApiHelper.resultResponse(result);
			  	
				}
			}
		}
	}
	
	
	// -------------------------------------------------------------------------------------------------------------
	// deleteSqlReports
	// -------------------------------------------------------------------------------------------------------------

	public static String deleteSqlReports(HttpSession session, String sqlReportIds)
	{
		Vector sqlReportIdsVector = CConversionUtils.delimitedStringToStringVector(sqlReportIds, ",");
		String validationResult = JsonApiHelper.validateIntegerList("sqlReportIds", sqlReportIdsVector);
		if (validationResult != null) {
			return validationResult;
		}
		else {
			// Deleting needs right 1305, checked only after the id list is valid.
			validationResult = JsonApiHelper.validateRight(session, 1305);
			if (validationResult != null) {
				return validationResult;
			}
			else {
			
				// All listed reports go to the deleter in one call, and its single result covers
				// the whole list.
				int result = ServiceLocator.getDeleter().deleteSqlReports(sqlReportIdsVector);
				// Delete events with code 110 are written only when the result is zero or more,
				// with an empty vector of extra infos.
				if (result >= 0) {

					// create the delete event
					Calendar now = CCalendarUtils.getTimezonedInstance();
					ServiceLocator.getInserter().insertChangesWithInfos("34", sqlReportIdsVector, new Vector(), CCalendarUtils.calendarToString(now), ("" + session.getAttribute("user_id")), "110");

				}
			
				return JsonApiHelper.resultResponse(result);
			
			}
		}
	}

}
