/*
 * Serves the JSON API for assets and reusable testcases through public static methods that each
 * return a response string, taking localization, timetag_id and user_id from session attributes.
 * Most methods first validate their id arguments and, where they check a right, return
 * JsonApiHelper's error string on failure before touching data. Reads go through ServiceLocator's
 * reader and are converted from XML nodes with xmlToJson. Mutations call the updater, inserter or
 * deleter, then write change entries stamped with the current timezoned time and the session's
 * user id. Updates fetch the stored state through this class's own JSON getters, compare it with
 * the posted form, and write a new content version numbered one above the stored version.
 * getAssetTreeText wraps tree building in a per-session cache under key "12", and hasCacheChanged
 * decides whether that cache is still fresh.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;

/**
 * Every member shown is static and the class declares no fields, so callers need no instance.
 */
public class AssetTreeHandler implements ImportTask, DefectQuerySupport, DefectDataSource, IConstants, IConstantsStyle, IConstantsThread {

	/*
	 **************
	 * ASSET TREE *
	 **************
	 */

	public static String getAssetTreeText(HttpSession session, String smart) {
		// Wall-clock start, used only to report elapsed time in the traces of whichever path
		// returns.
		long t = CCalendarUtils.getCurrentTimeMillis();
		// The right is checked before any cache is read, so a denied session gets the error string
		// and never sees a cached tree.
		String error = JsonApiHelper.validateRight(session, 1400);
		if (error != null) return error;
		// Mode "true" returns whatever tree is cached for key "12" with no change check and leaves
		// its cache time untouched. A null or any other smart value skips both branches and always
		// rebuilds.
		if (smart != null && smart.equalsIgnoreCase("true")) {
			String xmlAssetTree = SessionAuthHelper.getTreeCache2(session, null, "12");
			if (xmlAssetTree != null) {
				long t2 = CCalendarUtils.getCurrentTimeMillis();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN STRAIGHT ASSET CACHE: " + CCalendarUtils.millisTimeToDurationString(t2-t));
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
				return xmlAssetTree;
			}
		} else if (smart != null && smart.equalsIgnoreCase("smart")) {
			// Mode "smart" reuses the cache only after hasCacheChanged finds nothing recorded
			// since the stored cache time.
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "Fetching the asset tree from the smart cache...");
			// A cache time of zero or less skips the change check entirely, so the tree is rebuilt
			// below even if a cached copy exists.
			long cacheTime = SessionAuthHelper.getTreeCacheTime2(session, null, "12");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "- now (UTC)        = " + CCalendarUtils.getCurrentTimeUTC());
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "- cache time (UTC) = " + CCalendarUtils.millisTimeUTCToDateString(cacheTime));
			boolean changedSince = false;
			// the cached tree is only reused when nothing changed since it was captured
			if (cacheTime > 0) {
				// The rebuild below runs both when a change is detected and when the cached text
				// turns out to be null.
				changedSince = hasCacheChanged(session, cacheTime);
				if (!changedSince) {
					String xmlAssetTree = SessionAuthHelper.getTreeCache2(session, null, "12");
					if (xmlAssetTree != null) {
						long t2 = CCalendarUtils.getCurrentTimeMillis();
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN SMART ASSET CACHE: " + CCalendarUtils.millisTimeToDurationString(t2-t));
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
						// Moving the cache time forward to now is consistent because the check
						// just found no change up to this moment, so the next smart request counts
						// only later changes. A failed update is only traced, and the cached tree
						// is still returned.
						long currentTime = CCalendarUtils.getCurrentTimeMillisUTC();
						if (SessionAuthHelper.updateTreeCacheTime(session, "12", currentTime)) {
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "Updated the cache time to " + CCalendarUtils.millisTimeToCalendar(currentTime));
						} else {
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Couldn't update the cache time!");
						}
						return xmlAssetTree;
					}
				}
			}
		}
		// Every path that did not return a cached tree ends here. The tree is rebuilt and stored
		// with the UTC time taken before the build, which becomes the reference for the next smart check.
		long buildStartTime = CCalendarUtils.getCurrentTimeMillisUTC();
		// Reached for a null or unknown mode, a failed "true" lookup, an unset cache time, a
		// detected change, or a null cached text.
		String xmlAssetTree = ServiceLocator.getEstimateCalculator().getAssetTree(session);
		// Because the stored time precedes the build, a change recorded while the build runs is
		// dated after it and is still counted by the next smart check.
		SessionAuthHelper.insertTreeCache2(session, "12", buildStartTime, xmlAssetTree);
		long t2 = CCalendarUtils.getCurrentTimeMillis();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN FRESH ASSET TREE: " + CCalendarUtils.millisTimeToDurationString(t2-t));
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
		return xmlAssetTree;
	}
	/**
	 * Decides staleness in two steps. The first counts change entries for type id "37" recorded
	 * since cacheTime. Only when that count is "0" does the second step run, comparing cacheTime
	 * with the time held in ApiServlet.tokenMap under key 12. Either test alone marks the cache
	 * changed; everything else here only traces.
	 */
	private static boolean hasCacheChanged(HttpSession session, long cacheTime) {
		boolean changedSince = false;
		Vector importTypeIds = new Vector();
		importTypeIds.add("37");
		String startDate = CCalendarUtils.millisTimeToDateString(cacheTime);
		// cacheTime is turned into a date string for the query, and the count comes back as text
		// rather than a number.
		String count = ServiceLocator.getReader().countChangesSince(importTypeIds, startDate);
		// Only the exact text "0" means unchanged, so a count such as "3" marks the cache changed
		// and skips the token check.
		changedSince = (!count.equals("0"));
		if (!changedSince) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> no change detected on leaves");
			long value = 0;
			try {
				// A missing entry makes the unboxing of null throw, and a non-Long value fails the
				// cast. Both are swallowed and leave value at 0, which never exceeds the positive
				// cacheTime this method is called with, so the structure is treated as unchanged.
				value = (Long) ApiServlet.tokenMap.get((short) 12);
			} catch (Exception e) {
			}
			// The comparison is strict: with cacheTime 1000 and a stored token 1500 the tree
			// counts as changed, while equal times count as unchanged.
			if (cacheTime < value) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> change(s) detected on tree structure");
				changedSince = true;
			} else {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> no change detected on tree structure");
			}
		} else {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> change(s) detected on leaves");
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> Changes occurred since the cache was captured: " + changedSince);
		if (changedSince) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Changes occurred since the cache was captured");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "So we don't need to continue checking the other connectors...");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
		} else {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "No change detected");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
		}
		return changedSince;
	}

	/**
	 * Returns the reader's tree text as is, without the session cache or the timing traces that
	 * getAssetTreeText adds.
	 */
	public static String getAssetTree(HttpSession session) {
		return ServiceLocator.getReader().getAssetTree(session);
	}

	/**
	 * Produces the same JSON as getAssetTreeDetails: the reader's tree node, localized with the
	 * session's CLocalization and converted by xmlToJson.
	 */
	public static String getAssetTreeJson(HttpSession session) {
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getAssetTreeNode((CLocalization) session.getAttribute("localization")));
	}

	/**
	 * The node is read for the session's timetag; a missing timetag_id attribute is concatenated
	 * as the text "null". A null node yields an error response instead of converted JSON.
	 */
	public static String getAssetJson(HttpSession session, String assetId) {
		String error = JsonApiHelper.validateInt("assetId", assetId);
		if (error != null) return error;
		Node node = ServiceLocator.getReader().getAssetNode(assetId, (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
		if (node == null) return JsonApiHelper.errorResponse("error fetching data");
		return CConversionUtils.xmlToJson(node);
	}

	/**
	 * Reads one stored revision, so the session timetag plays no part; both ids must pass the
	 * integer check.
	 */
	public static String getAssetRevisionJson(HttpSession session, String assetId, String revision) {
		String error = JsonApiHelper.validateInt("assetId", assetId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("revision", revision);
		if (error != null) return error;
		Node node = ServiceLocator.getReader().getAssetRevisionNode(assetId, revision, (CLocalization) session.getAttribute("localization"));
		if (node == null) return JsonApiHelper.errorResponse("item not found!");
		return CConversionUtils.xmlToJson(node);
	}

	/**
	 * Unlike its neighbours, this returns the reader's content string directly, with no
	 * XML-to-JSON conversion.
	 */
	public static String getAssetContent(HttpSession session, String assetId) {
		String error = JsonApiHelper.validateInt("assetId", assetId);
		if (error != null) return error;
		return ServiceLocator.getReader().getAssetContent(assetId, (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
	}

	/**
	 * Only the validated asset id reaches the reader; the session serves no purpose here beyond
	 * the signature.
	 */
	public static String getAssetMetadataJson(HttpSession session, String assetId) {
		String error = JsonApiHelper.validateInt("assetId", assetId);
		if (error != null) return error;
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getAssetMetadataNode(assetId));
	}

	/**
	 * Same details lookup as getTestcaseDetailsJson, differing only in the type id "37" instead of
	 * "38".
	 */
	public static String getAssetDetailsJson(HttpSession session, String assetId) {
		String error = JsonApiHelper.validateInt("assetId", assetId);
		if (error != null) return error;
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getDetailsNode("37", assetId, (CLocalization) session.getAttribute("localization")));
	}

	/**
	 * The comma-separated ids and the destination are validated before the right check, then each
	 * asset is moved in list order. The first negative move result is returned at once, so assets
	 * earlier in the list stay moved with their change entries written. Otherwise the last move's
	 * result is returned, or -1 if the loop never runs.
	 */
	public static String moveAssets(HttpSession session, String assetIds, String destParentFolderId) {
		Vector assetIdsVector = CConversionUtils.delimitedStringToStringVector(assetIds, ",");
		String error = JsonApiHelper.validateIntegerList("assetId", assetIdsVector);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 1402);
		if (error != null) return error;
		int result = -1;
		for (int i = 0; i < assetIdsVector.size(); i++) {
			// Each id is parsed back to int, then turned into text again for the updater and
			// inserter calls.
			int assetId = Integer.parseInt((String) assetIdsVector.get(i));
			result = ServiceLocator.getUpdater().moveAssetToFolder(assetId + "", destParentFolderId);
			if (result < 0) return JsonApiHelper.resultResponse(result);
			// A fresh timestamp is taken per asset, so each change entry (code "90", naming the
			// destination folder in brackets) carries its own move time.
			Calendar cNow = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange("37", assetId + "", CCalendarUtils.calendarToString(cNow), session.getAttribute("user_id") + "", "90", NodeInfo2.bracketedNameFor((short) 3, destParentFolderId));
		}
		return JsonApiHelper.resultResponse(result);
	}

	/**
	 * All ids are deleted in one deleter call. Only a non-negative result writes change entries:
	 * code "110" for the whole list, in a single insertChanges call with an empty second list.
	 */
	public static String deleteAssets(HttpSession session, String assetIds) {
		Vector assetIdsVector = CConversionUtils.delimitedStringToStringVector(assetIds, ",");
		String error = JsonApiHelper.validateIntegerList("assetIds", assetIdsVector);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 1405);
		if (error != null) return error;
		int result = ServiceLocator.getDeleter().deleteAssets(assetIdsVector);
		if (result >= 0) {
			Calendar cNow = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChanges("37", assetIdsVector, new Vector(), CCalendarUtils.calendarToString(cNow), session.getAttribute("user_id") + "", "110");
		}
		return JsonApiHelper.resultResponse(result);
	}

	/**
	 * Reads posted form items by index: 0 name, 1 rule type, 2 numeric value, 3 cost unit and 4
	 * procedure. After the duplicate-name check, it creates the asset row and its first content
	 * row with version "1", tags that content with "10", then logs a creation entry with code "1".
	 * A failure at any step returns a result response carrying assetId, and no later step runs.
	 */
	public static String createAsset(HttpSession session, HttpServletRequest req, String pParentFolderId) {
		String parentFolderId = pParentFolderId;
		String error = JsonApiHelper.validateInt("parentFolderId", parentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 1402);
		if (error != null) return error;
		CLocalization loc = (CLocalization) session.getAttribute("localization");
		String content = JsonApiHelper.readRequestBody(req);
		String assetName = JsonApiHelper.getFormItemValue(content, 0);
		String ruleType = JsonApiHelper.getFormItemValue(content, 1);
		// The rule type arrives as localized text and is mapped back to its code through the
		// session localization.
		int ruleTypeCode = LocalizedTermUtils.findAssetRuleCode(ruleType, (CLocalization) session.getAttribute("localization"));
		int fmval = 0;
		try {
			// An unparsable value leaves fmval at 0 instead of failing the request.
			fmval = JsonApiHelper.getFormItemIntValue(content, 2);
		} catch (NumberFormatException e) {
		}
		short fmunit = LocalizedTermUtils.parseCostUnit(JsonApiHelper.getFormItemValue(content, 3));
		String procedure = JsonApiHelper.findFormItemContent(content, 4);
		// A row with the same name in the same parent folder returns the localized duplicate error
		// before anything is written.
		if (ServiceLocator.getReader().countRows("table_asset", "asset_name", assetName, "folder_id", parentFolderId + "") > 0) return JsonApiHelper.errorResponse(loc.getTerm("error.content.Item_already_exists"));
		int assetId = ServiceLocator.getInserter().createAsset(parentFolderId + "", assetName);
		if (assetId <= 0) return JsonApiHelper.resultResponse(assetId, "Couldn't create the asset");
		int contentId = ServiceLocator.getInserter().createAssetData(assetId + "", ruleTypeCode + "", procedure, fmval + "", fmunit + "", "1");
		if (contentId <= 0) return JsonApiHelper.resultResponse(assetId, "Couldn't create the asset content");
		int result = ServiceLocator.getInserter().tagAsset(contentId + "", "10");
		if (result <= 0) return JsonApiHelper.resultResponse(assetId, "Couldn't associate timetag");
		Calendar cNow = CCalendarUtils.getTimezonedInstance();
		ServiceLocator.getInserter().insertChange("37", assetId + "", CCalendarUtils.calendarToString(cNow), session.getAttribute("user_id") + "", "1", NodeInfo2.bracketedIdFor((short) 37, assetId) + " " + assetName);
		// Built by hand; the folder id passed the integer check, so it is written unquoted next to
		// the numeric asset id.
		return "{\"result\":\"success\",\"id\":" + assetId + ",\"parentFolderId\":" + parentFolderId + "}";
	}

	/**
	 * Checks the right first, then takes the asset id from form item 0; a negative id stops with
	 * an error. The stored state is fetched through getAssetJson, and the old and new texts are
	 * parsed by the same getFormValuesMap and read at the same item indexes. A changed name (item
	 * 1) is renamed on its own. Any difference between the two maps, the name included, also
	 * writes a new content version and records the differences.
	 */
	public static String updateAsset(HttpSession session, HttpServletRequest req) {
		String error = JsonApiHelper.validateRight(session, 1403);
		if (error != null) return error;
		int result = -1;
		Hashtable oldValues = null;
		Hashtable newValues = null;
		CLocalization loc = (CLocalization) session.getAttribute("localization");
		String content = JsonApiHelper.readRequestBody(req);
		int assetId = JsonApiHelper.getFormItemIntValue(content, 0);
		if (assetId < 0) return JsonApiHelper.errorResponse("Couldn't retrieve asset id"); 
		String oldAssetJson = getAssetJson(session, assetId + "");
		oldValues = JsonApiHelper.getFormValuesMap(oldAssetJson);
		if (oldValues == null) return JsonApiHelper.errorResponse("Wrong format in old names and values");
		newValues = JsonApiHelper.getFormValuesMap(content);
		if (newValues == null) return JsonApiHelper.errorResponse("Wrong format in new names and values");
		String oldassetName = JsonApiHelper.getFormItemValue(oldAssetJson, 1);
		String newassetName = JsonApiHelper.getFormItemValue(content, 1);
		if (!oldassetName.equals(newassetName)) {
			result = ServiceLocator.getUpdater().updateAssetName(assetId + "", JsonApiHelper.getFormItemValue(content, 1));
			if (result < 0) return JsonApiHelper.resultResponse(result, "Couldn't rename the asset");
		}
		if (!JsonApiHelper.sameStringMap(oldValues, newValues)) {
			// The version read back is incremented for the new content row: a stored "3" gives
			// "4", and an unparsable value falls back to 1 and gives "2".
			int assetVersion = 1;
			try {
				assetVersion = Integer.parseInt(ServiceLocator.getReader().getAssetVersion(assetId + ""));
			} catch (NumberFormatException e) {
			}
			// Item indexes here are one above those used by createAsset because item 0 holds the
			// asset id: 2 rule type, 3 value, 4 unit, 5 procedure.
			int ruleTypeCode = LocalizedTermUtils.findAssetRuleCode(JsonApiHelper.getFormItemValue(content, 2), loc);
			int fmval = 0;
			try {
				fmval = JsonApiHelper.getFormItemIntValue(content, 3);
			} catch (NumberFormatException e) {
			}
			short fmunit = LocalizedTermUtils.parseCostUnit(JsonApiHelper.getFormItemValue(content, 4));
			String procedure = JsonApiHelper.findFormItemContent(content, 5);
			int assetContentId = ServiceLocator.getInserter().createAssetData(assetId + "", ruleTypeCode + "", procedure, fmval + "", fmunit + "", (assetVersion + 1) + "");
			if (assetContentId < 0) return JsonApiHelper.resultResponse(result, "Couldn't add a new version on the asset");
			// moveAssetTag receives the asset id and the new content id; a result of zero or less
			// stops before the change record is written.
			if (ServiceLocator.getInserter().moveAssetTag(assetId + "", assetContentId + "") <= 0) return JsonApiHelper.resultResponse(result, "Couldn't associate LATEST");
			// recordChanges compares the two maps itself and receives the current timezoned time,
			// type id "37" and the session user.
			result = ErrorHandler2.recordChanges(oldValues, newValues, CCalendarUtils.getTimezonedInstance(), "37", assetId + "", session.getAttribute("user_id") + "", (CLocalization) session.getAttribute("localization"));
			if (result < 0) return JsonApiHelper.resultResponse(result, "Couldn't insert changes on the asset");
		}
		return JsonApiHelper.successResponse();
	}


	/*
	 ***********
	 * TESTCASE *
	 ***********
	 */

	public static String getAssetTreeDetails(HttpSession session) {
		// Identical to getAssetTreeJson.
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getAssetTreeNode((CLocalization) session.getAttribute("localization")));
	}

	/**
	 * Passes true and the session's timetag to the reader; a null node becomes an error response.
	 */
	public static String getReusableTestcaseJson(HttpSession session, String reusableTestcaseId) {
		String error = JsonApiHelper.validateInt("reusableTestcaseId", reusableTestcaseId);
		if (error != null) return error;
		Node node = ServiceLocator.getReader().getReusableTestcaseNode(reusableTestcaseId, true, (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
		if (node == null) return JsonApiHelper.errorResponse("error fetching data");
		return CConversionUtils.xmlToJson(node);
	}

	public static String getReusableTestcaseRevisionJson(HttpSession session, String reusableTestcaseId, String revision) {
		String error = JsonApiHelper.validateInt("reusableTestcaseId", reusableTestcaseId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("revision", revision);
		if (error != null) return error;
		Node node = ServiceLocator.getReader().getReusableTestcaseRevisionNode(reusableTestcaseId, revision, (CLocalization) session.getAttribute("localization"));
		if (node == null) return JsonApiHelper.errorResponse("error fetching data");
		return CConversionUtils.xmlToJson(node);
	}

	/**
	 * Returns a one-item form whose item id 50 matches the item from which createReusableTestcase
	 * and updateReusableTestcaseProcedure read the procedure text. The item is read-only whenever
	 * the right 633 check returns an error. The procedure text is escaped with escapeJsonValue
	 * before being placed in the value string.
	 */
	public static String getProcedureForm(HttpSession session, String reusableTestcaseId) {
		String error = JsonApiHelper.validateInt("reusableTestcaseId", reusableTestcaseId);
		if (error != null) return error;
		String procedureText = ServiceLocator.getReader().getReusableTestcaseProcedure(reusableTestcaseId, session.getAttribute("timetag_id") + "");
		boolean readOnly = JsonApiHelper.validateRight(session, 633) != null;
		return "{\"form\":{\"formItem\":[" +
				"{\"id\":50,\"readOnly\":" + (readOnly ? "\"true\"" : "\"false\"") +",\"type\":\"procedure\",\"name\":\"" +  ((CLocalization) session.getAttribute("localization")).getTerm("label.Procedure") +"\",\"value\":\"" + CTextUtils.escapeJsonValue(procedureText) + "\"}" +
				"]}}";
	}

	/**
	 * Same form shape as getProcedureForm but read from a stored revision, so readOnly is fixed at
	 * true and the ternary always writes "true".
	 */
	public static String getProcedureFormRevision(HttpSession session, String reusableTestcaseId, String revision) {
		String error = JsonApiHelper.validateInt("reusableTestcaseId", reusableTestcaseId);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("revision", revision);
		if (error != null) return error;
		String procedureText = ServiceLocator.getReader().getReusableTestcaseProcedureRevision(reusableTestcaseId, revision);
		boolean readOnly = true;
		return "{\"form\":{\"formItem\":[" +
				"{\"id\":50,\"readOnly\":" + (readOnly ? "\"true\"" : "\"false\"") +",\"type\":\"procedure\",\"name\":\"" +  ((CLocalization) session.getAttribute("localization")).getTerm("label.Procedure") +"\",\"value\":\"" + CTextUtils.escapeJsonValue(procedureText) + "\"}" +
				"]}}";
	}

	/**
	 * Returns the reader's step list for the testcase, converted to JSON.
	 */
	public static String getTestcaseStructureJson(HttpSession session, String reusableTestcaseId) {
		String error = JsonApiHelper.validateInt("reusableTestcaseId", reusableTestcaseId);
		if (error != null) return error;
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getRcaseTestcaseSteps(reusableTestcaseId));
	}

	/**
	 * Only the validated id reaches the reader; the attributes node is converted without
	 * localization.
	 */
	public static String getTestcaseAttributesJson(HttpSession session, String reusableTestcaseId) {
		String error = JsonApiHelper.validateInt("reusableTestcaseId", reusableTestcaseId);
		if (error != null) return error;
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getTestcaseAttributesNode(reusableTestcaseId));
	}

	/**
	 * Same details lookup as getAssetDetailsJson, with type id "38".
	 */
	public static String getTestcaseDetailsJson(HttpSession session, String reusableTestcaseId) {
		String error = JsonApiHelper.validateInt("reusableTestcaseId", reusableTestcaseId);
		if (error != null) return error;
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getDetailsNode("38", reusableTestcaseId, (CLocalization) session.getAttribute("localization")));
	}

	/**
	 * Same flow as moveAssets, with right 1420 and type id "38": validate all ids and the folder,
	 * move in order, stop on the first negative result, and write one "90" change entry per
	 * successful move.
	 */
	public static String moveReusableTestcases(HttpSession session, String reusableTestcaseIds, String destParentFolderId) {
		Vector reusableTestcaseIdsVector = CConversionUtils.delimitedStringToStringVector(reusableTestcaseIds, ",");
		String error = JsonApiHelper.validateIntegerList("reusableTestcaseId", reusableTestcaseIdsVector);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 1420);
		if (error != null) return error;
		int result = -1;
		for (int i = 0; i < reusableTestcaseIdsVector.size(); i++) {
			int reusableTestcaseId = Integer.parseInt((String) reusableTestcaseIdsVector.get(i));
			result = ServiceLocator.getUpdater().moveReusableTestcaseToFolder(reusableTestcaseId + "", destParentFolderId);
			if (result < 0) return JsonApiHelper.resultResponse(result);
			Calendar cNow = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange("38", reusableTestcaseId + "", CCalendarUtils.calendarToString(cNow), session.getAttribute("user_id") + "", "90", NodeInfo2.bracketedNameFor((short) 3, destParentFolderId));
		}
		return JsonApiHelper.resultResponse(result);
	}

	/**
	 * Ids and names are split separately (names with an extra true flag) and validated together,
	 * so the i-th name belongs to the i-th id. Each copy goes through CopyHelper into the
	 * destination folder. A result of zero or less is returned at once, leaving earlier copies in
	 * place; otherwise the new ids are returned in input order.
	 */
	public static String copyReusableTestcases(HttpSession session, String reusableTestcaseIds, String reusableTestcaseNames, String destParentFolderId) {
		Vector reusableTestcaseIdsVector = CConversionUtils.delimitedStringToStringVector(reusableTestcaseIds, ",");
		Vector reusableTestcaseNamesVector = CConversionUtils.delimitedStringToStringVector(reusableTestcaseNames, ",", true);
		String error = JsonApiHelper.validateIdsAndNames("reusable testcase", reusableTestcaseIdsVector, reusableTestcaseNamesVector);
		if (error != null) return error;
		error = JsonApiHelper.validateInt("destParentFolderId", destParentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 630);
		if (error != null) return error;
		Vector ids = new Vector();
		for (int i = 0; i < reusableTestcaseIdsVector.size(); i++) {
			int reusableTestcaseId = Integer.parseInt((String) reusableTestcaseIdsVector.get(i));
			String rcName = (String) reusableTestcaseNamesVector.get(i);
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "{STANDARD      }  ", "copying Reusable Testcase " + reusableTestcaseId + " " + rcName + "...");
			int result = CopyHelper.copyReusableTestCase(session, Integer.parseInt(destParentFolderId), (short) 7, reusableTestcaseId, rcName, true);
			if (result <= 0) return JsonApiHelper.resultResponse(result);
			ids.add(Integer.valueOf(result));
		}
		return JsonApiHelper.idsResponse(ids);
	}

	/**
	 * Mirrors deleteAssets: one deleter call, then "110" change entries for all ids only when the
	 * result is non-negative.
	 */
	public static String deleteReusableTestcases(HttpSession session, String reusableTestcaseIds) {
		Vector reusableTestcaseIdsVector = CConversionUtils.delimitedStringToStringVector(reusableTestcaseIds, ",");
		String error = JsonApiHelper.validateIntegerList("reusableTestcaseIds", reusableTestcaseIdsVector);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 1421);
		if (error != null) return error;
		int result = ServiceLocator.getDeleter().deleteReusableTestcases(reusableTestcaseIdsVector);
		if (result >= 0) {
			Calendar cNow = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChanges("38", reusableTestcaseIdsVector, new Vector(), CCalendarUtils.calendarToString(cNow), session.getAttribute("user_id") + "", "110");
		}
		return JsonApiHelper.resultResponse(result);
	}
	
	/**
	 * Form items read: 1 name, 2 indentation flag, 5 synchronous flag, 3 procedure, 4 contextual
	 * text and 50 procedure text. Unlike createAsset, the content row (editor "2", version "1") is
	 * written before the testcase row. The two are then linked, the content is tagged "10", and a
	 * creation entry with code "1" is logged.
	 */
	public static String createReusableTestcase(HttpSession session, HttpServletRequest req, String pParentFolderId) {
		String parentFolderId = pParentFolderId;
		String error = JsonApiHelper.validateInt("parentFolderId", parentFolderId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 1420);
		if (error != null) return error;
		CLocalization loc = (CLocalization) session.getAttribute("localization");
		int result = -1;
		String content = JsonApiHelper.readRequestBody(req);
		String rcName = JsonApiHelper.getFormItemValue(content, 1);
		// Flags become "1" or "0" when the testcase row is inserted.
		boolean indent = JsonApiHelper.hasFormItemFlag(content, 2);
		boolean sync = JsonApiHelper.hasFormItemFlag(content, 5);
		String procedure = JsonApiHelper.findFormItemContent(content, 3);
		String contextual = JsonApiHelper.getFormItemValue(content, 4);
		String procedureText = JsonApiHelper.getFormItemValue(content, 50);
		if (ServiceLocator.getReader().countRows("table_rcase", "rcase_name", rcName, "folder_id", parentFolderId + "") > 0) return JsonApiHelper.errorResponse(loc.getTerm("error.content.Item_already_exists"));
		// Captured before any write, so the creation entry carries the time the writes began, not
		// when they finished.
		Calendar cNow = CCalendarUtils.getTimezonedInstance();
		int contentId = ServiceLocator.getInserter().insertTestcaseContent("table_rcase_data", procedureText, procedure, contextual, "2", "1");
		if (contentId <= 0) return JsonApiHelper.resultResponse(contentId, "Couldn't create the reusable testcase content");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt case]  ", "inserting new reusable testcase...");
		int testcaseId = ServiceLocator.getInserter().insertReusableTestcase(parentFolderId + "", rcName, indent ? "1" : "0", sync ? "1" : "0");
		if (testcaseId <= 0) return JsonApiHelper.resultResponse(contentId, "Couldn't create the reusable testcase");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt case]  ", "affecting the unique content to this new reusable testcase...");
		result = ServiceLocator.getInserter().affectReusableTestcaseContent(testcaseId + "", contentId + "");
		if (result < 0) return JsonApiHelper.resultResponse(contentId, "Couldn't affect reusable testcase content");
		result = ServiceLocator.getInserter().tagRcase(contentId + "", "10");
		if (result <= 0) return JsonApiHelper.resultResponse(contentId, "Couldn't assign LATEST timetag");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt case]  ", "inserting change entry on this new reusable testcase...");
		ServiceLocator.getInserter().insertChange("38", testcaseId + "", CCalendarUtils.calendarToString(cNow), session.getAttribute("user_id") + "", "1", NodeInfo2.bracketedIdFor((short) 7, testcaseId) + " " + rcName);
		return "{\"result\":\"success\",\"id\":" + testcaseId + "}";
	}

	/**
	 * The right is checked first, and the new values are parsed before the id, so a malformed body
	 * fails before any read. Old state comes from getReusableTestcaseJson and is read at the same
	 * item indexes: 2 name, 3 indentation flag, 8 synchronous flag, 6 direct procedure and 7
	 * contextual procedure. Name or flag changes go through one updater call, and procedure
	 * changes write a new content version. The change record is written on every pass that reaches
	 * the end, even if nothing differed.
	 */
	public static String updateReusableTestcase(HttpSession session, HttpServletRequest req) {
		String error = JsonApiHelper.validateRight(session, 1420);
		if (error != null) return error;
		int result = -1;
		CLocalization loc = (CLocalization) session.getAttribute("localization");
		String content = JsonApiHelper.readRequestBody(req);
		Hashtable newValues = JsonApiHelper.getFormValuesMap(content);
		if (newValues == null) return JsonApiHelper.errorResponse("Wrong format in new names and values");
		int reusableTestcaseId = JsonApiHelper.getFormItemIntValue(content, 0);
		if (reusableTestcaseId < 0) return JsonApiHelper.errorResponse("Couldn't retrieve reusable testcase id");
		String newName = JsonApiHelper.getFormItemValue(content, 2);
		boolean newIndentationSensitive = JsonApiHelper.hasFormItemFlag(content, 3);
		boolean newSynchronous = JsonApiHelper.hasFormItemFlag(content, 8);
		String newProcedureTextDirect = JsonApiHelper.findFormItemContent(content, 6);
		String newProcedureTextContextual = JsonApiHelper.getFormItemValue(content, 7);
		String oldReusableTestcaseJson = getReusableTestcaseJson(session, reusableTestcaseId + "");
		Hashtable oldValues = JsonApiHelper.getFormValuesMap(oldReusableTestcaseJson);
		if (oldValues == null) return JsonApiHelper.errorResponse("Wrong format in old names and values");
		String oldName = JsonApiHelper.getFormItemValue(oldReusableTestcaseJson, 2);
		boolean oldIndentationSensitive = JsonApiHelper.hasFormItemFlag(oldReusableTestcaseJson, 3);
		boolean oldSynchronous = JsonApiHelper.hasFormItemFlag(oldReusableTestcaseJson, 8);
		String oldProcedureTextDirect = JsonApiHelper.findFormItemContent(oldReusableTestcaseJson, 6);
		String oldProcedureTextContextual = JsonApiHelper.getFormItemValue(oldReusableTestcaseJson, 7);
		// Any one of the three differing updates all three together, so an unchanged name is
		// written again along with a toggled flag.
		if (!oldName.equals(newName) || oldIndentationSensitive != newIndentationSensitive || oldSynchronous != newSynchronous) {
			result = ServiceLocator.getUpdater().updateReusableTestcaseName(reusableTestcaseId + "", newName, newIndentationSensitive ? "1" : "0", newSynchronous ? "1" : "0");
			if (result < 0) return JsonApiHelper.resultResponse(result, "Couldn't rename the asset");
		}
		if (!oldProcedureTextDirect.equals(newProcedureTextDirect) || !oldProcedureTextContextual.equals(newProcedureTextContextual)) {
			// The current procedure text and editor type are read for the session's timetag and
			// copied into the new version, so only the direct and contextual parts take posted
			// values.
			String oldDataDatabaseName = ServiceLocator.getReader().getReusableTestcaseProcedure(reusableTestcaseId + "", session.getAttribute("timetag_id") + "");
			String oldTimetagId = ServiceLocator.getReader().getEditorTypeForReusableCase(reusableTestcaseId + "", session.getAttribute("timetag_id") + "");
			int testcaseVersion = 1;
			try {
				// The version increments as in updateAsset: a stored "3" becomes "4", and an
				// unparsable value yields "2".
				testcaseVersion = Integer.parseInt(ServiceLocator.getReader().getReusableTestcaseVersion(reusableTestcaseId + ""));
			} catch (NumberFormatException e) {
			}
			CCalendarUtils.getTimezonedInstance();
			int contentId = ServiceLocator.getInserter().insertTestcaseContent("table_rcase_data", oldDataDatabaseName, newProcedureTextDirect, newProcedureTextContextual, oldTimetagId, (testcaseVersion + 1) + "");
			if (contentId <= 0) return JsonApiHelper.resultResponse(contentId, "Couldn't create the reusable testcase content");
			// The testcase is pointed at the new content, then moveRcaseTag receives the testcase
			// id and the new content id; zero or less from the tag step stops with an error.
			result = ServiceLocator.getInserter().reaffectReusableTestcaseContent(reusableTestcaseId + "", contentId + "");
			if (result < 0) return JsonApiHelper.resultResponse(contentId, "Couldn't affect the new reusable testcase content");
			result = ServiceLocator.getInserter().moveRcaseTag(reusableTestcaseId + "", contentId + "");
			if (result <= 0) return JsonApiHelper.resultResponse(contentId, "Couldn't set the LATEST timetag");
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt case]  ", "inserting change entry on this new reusable testcase...");
		result = ErrorHandler2.recordChanges(oldValues, newValues, CCalendarUtils.getTimezonedInstance(), "38", reusableTestcaseId + "", session.getAttribute("user_id") + "", (CLocalization) session.getAttribute("localization"));
		if (result < 0) return JsonApiHelper.resultResponse(result, "Couldn't insert changes on the testcase");
		return JsonApiHelper.successResponse();
	}

	/**
	 * Only form item 50 is taken from the body, and a null value is an error. It is compared with
	 * the stored procedure text for the session's timetag; equal text writes nothing and still
	 * returns the same response as a successful change.
	 */
	public static String updateReusableTestcaseProcedure(HttpSession session, HttpServletRequest req, String pReusableTestcaseId) {
		String reusableTestcaseId = pReusableTestcaseId;
		String error = JsonApiHelper.validateInt("reusableTestcaseId", reusableTestcaseId);
		if (error != null) return error;
		error = JsonApiHelper.validateRight(session, 1420);
		if (error != null) return error;
		int result = -1;
		int testcaseVersion = 1;
		String content = JsonApiHelper.readRequestBody(req);
		String newProcedureText = JsonApiHelper.getFormItemValue(content, 50);
		if (newProcedureText == null) return JsonApiHelper.errorResponse("Couldn't retrieve procedure");
		String oldProcedureText = ServiceLocator.getReader().getReusableTestcaseProcedure(reusableTestcaseId + "", session.getAttribute("timetag_id") + "");
		String oldReusableTestcaseJson = getReusableTestcaseJson(session, reusableTestcaseId + "");
		// The direct and contextual parts come from the current stored JSON (items 6 and 7), so
		// the new version changes only the procedure text.
		String oldProcedureTextDirect = JsonApiHelper.findFormItemContent(oldReusableTestcaseJson, 6);
		String oldProcedureTextContextual = JsonApiHelper.getFormItemValue(oldReusableTestcaseJson, 7);
		if (!oldProcedureText.equals(newProcedureText)) {
			String oldTimetagId = ServiceLocator.getReader().getEditorTypeForReusableCase(reusableTestcaseId + "", session.getAttribute("timetag_id") + "");
			try {
				testcaseVersion = Integer.parseInt(ServiceLocator.getReader().getReusableTestcaseVersion(reusableTestcaseId + ""));
			} catch (NumberFormatException e) {
			}
			// The new version is numbered one above the stored one, as in updateReusableTestcase.
			int contentId = ServiceLocator.getInserter().insertTestcaseContent("table_rcase_data", newProcedureText, oldProcedureTextDirect, oldProcedureTextContextual, oldTimetagId, (testcaseVersion + 1) + "");
			if (contentId < 0) return JsonApiHelper.resultResponse(result, "Couldn't add a new version on the reusableTestcase");
			result = ServiceLocator.getInserter().reaffectReusableTestcaseContent(reusableTestcaseId + "", contentId + "");
			if (result < 0) return JsonApiHelper.resultResponse(contentId, "Couldn't affect the new reusable testcase content");
			result = ServiceLocator.getInserter().moveRcaseTag(reusableTestcaseId + "", contentId + "");
			if (result <= 0) return JsonApiHelper.resultResponse(contentId, "Couldn't set the LATEST timetag");
			// A single change entry for field "50" holds the old and new procedure text, rather
			// than the map comparison the other updates use.
			result = ErrorHandler2.recordChange("50", oldProcedureText, newProcedureText, CCalendarUtils.getTimezonedInstance(), "38", reusableTestcaseId + "", session.getAttribute("user_id") + "", (CLocalization) session.getAttribute("localization"));
			if (result < 0) return JsonApiHelper.resultResponse(result, "Couldn't insert changes on the reusableTestcase");
		}
		// Returned whether or not a new version was written.
		return JsonApiHelper.resultResponse(1, "", "", "");
	}

}
