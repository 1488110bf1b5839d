/*
 * Serves specification data as JSON for HTTP handlers and applies the edits that clients send
 * back. Each public method runs its checks through JsonApiHelper first, and the first check that
 * returns a non-null string becomes the whole response. Only then does it call the reader,
 * inserter, updater or deleter from ServiceLocator, and it either converts the XML result with
 * CConversionUtils.xmlToJson or builds the JSON by hand. getSpecificationTree keeps a per-session
 * tree cache in SessionAuthHelper, and hasCacheChanged decides whether that cache is still fresh.
 * updateSpecification reads the stored state back through getSpecificationByFrozen and compares it
 * with the posted form before it writes a new revision. Many write methods also log a change event
 * that carries the session's user_id.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.descriptor.CSpecificationCoverageDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every method in this class is static and takes its caller context from the HttpSession passed
 * in, mainly the attributes "localization", "timetag_id" and "user_id". No instance state is kept
 * between calls.
 */
public class SpecificationApi implements ImportTask, DefectQuerySupport, DefectDataSource, IConstants, IConstantsStyle, IConstantsThread {
	/**
	 * isSmart picks one of three paths, and equalsIgnoreCase means "TRUE" works the same as
	 * "true". "true" returns any cached tree without checking whether it is fresh. "smart" returns
	 * the cached tree only if hasCacheChanged finds no edits since the cache time. Null or any
	 * other value builds a fresh tree. A cache miss on either cached path also falls through to
	 * the fresh build.
	 */
	public static String getSpecificationTree(HttpSession session, String treeFilter, String isSmart) {
		long before = CCalendarUtils.getCurrentTimeMillis();
		// Right 500 is checked before the filter, so a caller without that right gets the rights
		// error even when the filter is also invalid.
		String tErr = JsonApiHelper.validateRight(session, 500);
		if (tErr != null) return tErr;
		tErr = JsonApiHelper.validateOptional("treeFilter", treeFilter);
		if (tErr != null) return tErr;
		// A null filter becomes "" so that the cache lookups below and the empty-filter test
		// before caching see the same key as an explicit empty filter.
		if (treeFilter == null) {
			treeFilter = "";
		}
		String res = null;
		if (isSmart != null && isSmart.equalsIgnoreCase("true")) {
			// The lookup is keyed by session, filter and "5". A null result means no entry, and
			// control then falls through to the fresh build.
			res = SessionAuthHelper.getTreeCache2(session, treeFilter, "5");
			if (res != null) {
				long after = CCalendarUtils.getCurrentTimeMillis();
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN STRAIGHT SPECIFICATION CACHE: " + CCalendarUtils.millisTimeToDurationString(after - before));
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
				return res;
			}
		} else if (isSmart != null && isSmart.equalsIgnoreCase("smart")) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "Fetching the specification tree from the smart cache...");
			// The stored cache time is compared in UTC millis. Zero or less is treated as no
			// usable cache by the check below.
			long cacheTime = SessionAuthHelper.getTreeCacheTime2(session, treeFilter, "5");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "- now (UTC)        = " + CCalendarUtils.getCurrentTimeUTC());
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "- cache time (UTC) = " + CCalendarUtils.millisTimeUTCToDateString(cacheTime));
			// Because of short-circuit evaluation, hasCacheChanged, which queries the store, runs
			// only when a positive cache time exists.
			if (cacheTime > 0 && !hasCacheChanged(session, cacheTime)) {
				 res = SessionAuthHelper.getTreeCache2(session, treeFilter, "5");
				 if (res != null) {
					long after = CCalendarUtils.getCurrentTimeMillis();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN SMART SPECIFICATION CACHE: " + CCalendarUtils.millisTimeToDurationString(after - before));
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
					// refresh the cache time
					long nowUTCMillis = CCalendarUtils.getCurrentTimeMillisUTC();
					boolean ok = SessionAuthHelper.updateTreeCacheTime(session, "5", nowUTCMillis);
					if (ok) {
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "Updated the cache time to " + CCalendarUtils.millisTimeToCalendar(nowUTCMillis));
					} else {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Couldn't update the cache time!");
					}
					return res;
				 }
			}
		}
		// The timestamp is taken before the build starts. Any edit made during the build is then
		// later than the stored cache time, and hasCacheChanged reports it on the next smart call.
		long buildStartTime = CCalendarUtils.getCurrentTimeMillisUTC();
		res = ServiceLocator.getEstimateCalculator().getSpecTree(session, treeFilter);
		// update cached value
		if (treeFilter == null || treeFilter.trim().length() == 0) {
			SessionAuthHelper.insertTreeCache2(session, "5", buildStartTime, res);
		}
		// The durations logged here and on the cached paths are all measured from the start of the
		// method.
		long after = CCalendarUtils.getCurrentTimeMillis();
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN FRESH SPECIFICATION TREE: " + CCalendarUtils.millisTimeToDurationString(after - before));
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
		return res;
	}

	/**
	 * The cache is out of date if the spec tree has been modified since the cache time.
	 */
	private static boolean hasCacheChanged(HttpSession session, long cacheTime) {
		// Leaves are checked first with a store query, and the tree-structure timestamp is read
		// only if no leaf has changed. Any positive finding skips the remaining check.
		boolean hasChanged = false;
		{
			// tmpNodeType stays 0 and the switch below has only a default branch, so the
			// comparison on the count always runs.
			int tmpNodeType = 0;
			Vector v = new Vector();
			v.add("5");
			// The reader gets a one-item vector holding "5" and the cache time formatted as a date
			// string, and it returns the count of modified nodes as a string.
			String res = ServiceLocator.getReader().countModifiedNodes(
					v,
					CCalendarUtils.millisTimeToDateString(cacheTime));
			switch (tmpNodeType) {
			default:
				// Any count other than "0" counts as a change. For example, a result of "3" sets
				// hasChanged to true.
				hasChanged = !res.equals("0");
			}
		} // end leaf modified
		if (!hasChanged) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> no change detected on leaves");
			// only checks the tree structure if no leaf has changed
			long lastUpdate = 0;
			try {
				// The structure timestamp is stored in ApiServlet.tokenMap under the short key 5.
				// If the entry is missing or is not a Long, the catch leaves lastUpdate at 0.
				lastUpdate = ((Long) ApiServlet.tokenMap.get((short) 5)).longValue();
			} catch (Exception e) {
				// no mention, then last update is equivalent 0
			}

			// For example, a cacheTime of 1000 and a lastUpdate of 1500 mean the structure changed
			// after capture. When lastUpdate is 0, this check never reports a change for a
			// positive cache time.
			if (cacheTime < lastUpdate) {
				hasChanged = true;
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> change(s) detected on tree structure");
			} else {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> no change detected on tree structure");
			}
		} else {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> change(s) detected on leaves");
		}
		// These traces are for diagnosis only. The result is decided above.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", ">>> Changes occurred since the cache was captured: " + hasChanged);
		if (hasChanged) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "Changes occurred since the cache was captured");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "So we don't need to continue checking the other connectors...");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
		} else {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "No change detected");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
		}
		return hasChanged;
	}

	/**
	 * Checks only that the id is an integer; no right is checked. The reader's value is wrapped as
	 * a single string field named "freezeStatus".
	 */
	public static String getFreezeStatus(HttpSession session, String specification_id) {
		String tErr = JsonApiHelper.validateInt("specificationId", specification_id);
		if (tErr != null) return tErr;
		return JsonApiHelper.stringValueResponse(ServiceLocator.getReader().getFreezeStatus(specification_id), "freezeStatus");
	}

	/**
	 * Takes no parameters to check and checks no right. It reads the root with the session's
	 * localization and returns it as JSON.
	 */
	public static String getSpecificationRootJson(HttpSession session) {
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		/* db access */
		Node rootAsNode = ServiceLocator.getReader().getSpecificationRoot(
				localization);
		// sending to GUI
		String res = CConversionUtils.xmlToJson(rootAsNode);
		return res;
	}

	/**
	 * Also called by updateSpecification with "0" to read the stored state before an edit, so its
	 * JSON output is the format that method parses.
	 */
	public static String getSpecificationByFrozen(HttpSession session, String specification_id, String isFrozen) {
		{
			String tErr = JsonApiHelper.validateInt("specificationId", specification_id);
			if (tErr != null) return tErr;
			// Boolean.parseBoolean below returns true only for "true", ignoring case. Any other
			// value that passes this check is read as false.
			tErr = JsonApiHelper.validateBoolean("frozen", isFrozen);
			if (tErr != null) return tErr;
		}
		CLocalization localization = (CLocalization) session.getAttribute("localization");
		// String concatenation turns a missing timetag_id attribute into the text "null" rather
		// than a null reference.
		String timeTagId = session.getAttribute("timetag_id") + "";
		/* db access */
		Node nd = ServiceLocator.getReader().getSpecification(
				specification_id,
				Boolean.parseBoolean(isFrozen),
				localization,
				timeTagId);
		// A null node gets a generic error response instead of being passed to xmlToJson.
		if (nd == null) {
			return JsonApiHelper.errorResponse("error fetching data");
		}
		// move from dom to json
		String res = CConversionUtils.xmlToJson(nd);
		return res;
	}

/**
 * Both the specification id and the revision must parse as integers before the reader is called. A
 * null node gives an "item not found!" error.
 */
public static String getSpecificationRevisionJson(HttpSession session, String specification_id, String revision) {
	{
		String tErr = JsonApiHelper.validateInt("specificationId", specification_id);
		if (tErr != null) return tErr;
		tErr = JsonApiHelper.validateInt("revision", revision);
		if (tErr != null) return tErr;
	}
	CLocalization localization = (CLocalization) session.getAttribute("localization");
	/* db access */
	Node nd = ServiceLocator.getReader().getSpecificationRevision(specification_id, revision, localization);
	if (nd == null) {
		return JsonApiHelper.errorResponse("item not found!");
	}
	// move from dom to json
	String res = CConversionUtils.xmlToJson(nd);
	return res;
}

/**
 * Unlike the other readers here, this returns the reader's string as it is, with no xmlToJson
 * step. The session's timetag_id is passed as the third argument.
 */
public static String getSpecificationDetails(HttpSession session, String specification_id) {
	String tErr = JsonApiHelper.validateInt("specificationId", specification_id);
	if (tErr != null) return tErr;
	CLocalization localization = (CLocalization) session
			.getAttribute("localization");
	String authorizedOperation = "" + session.getAttribute("timetag_id");
	String nd = ServiceLocator.getReader().getSpecificationDetails(specification_id, localization, authorizedOperation);
	return nd;
}

/**
 * Builds a two-slice chart, covered and not covered, plus an HTML explanation. The manual coverage
 * value comes from form item 6 of the specification, which is the same item updateSpecification
 * reads as coverage. The computed coverage comes from the estimate calculator.
 */
public static String getCoverageChartJson(HttpSession session, String specificationId) {
	String tErr = JsonApiHelper.validateInt("specificationId", specificationId);
	if (tErr != null) return tErr;
	Node sr = ServiceLocator.getReader().getSpecification(
			specificationId,
			false,
			(CLocalization) session.getAttribute("localization"),
			session.getAttribute("timetag_id") + "");

	// valueManual is read as a short from the value attribute of the formItem whose id is 6.
	short valueManual = CXmlDocumentFactory.getNodeShortValueFromXPath(sr,
			"//formItem[@id='6']/@value");

	Vector v = new Vector();
	v.add(specificationId);
	String nd = ServiceLocator.getReader().getTestsCoveringSpecifications(v, session.getAttribute("timetag_id") + "");
	Node doc = CXmlDocumentFactory.createXMLDoc(nd);
	// nb is the number of object elements in the covering-tests XML, so it controls both the
	// test-count sentence and the hint below.
	NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "//object");
	int nb = nl.getLength();
	CSpecificationCoverageDescriptor scoverage = ServiceLocator.getEstimateCalculator().getSpecificationCoverage(
			session,
			specificationId);
	// If the calculator returns no descriptor, a new one is used so that n1 can still be read for
	// the chart values.
	if (scoverage == null) {
		scoverage = new CSpecificationCoverageDescriptor();
	}
	String explaination = "";
	StringBuffer explaination2 = new StringBuffer();
	// explaining the value
	explaination2.append(AppSettings.localization.getTerm("label.This_object_manually_set_as_covered", "element.This_specification", "element.some_tests", "" + valueManual)
			+ "<br/>");

	// The readiness line is added only when test status and executability coverage are enabled in
	// the configuration.
	if (AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
		explaination2.append(AppSettings.localization.getTerm("label.This_object_automatically_set_as_covered_readyness", "~" + Math.round(scoverage.n1))
				+ "<br/>");
	}

	// explain the number of tests
	if (nb > 1) {
		explaination2.append(AppSettings.localization.getTerm("label.This_object_is_covered_by", "element.This_specification", "element.tests", "" + nb) + "<br/>");
	} else if (nb == 1) {
		explaination2.append(AppSettings.localization.getTerm("label.This_object_is_covered_by", "element.This_specification", "element.test", "" + nb) + "<br/>");
	}

	// give a hint on how to achieve the desired coverage
	if (valueManual < 100 && valueManual > 0 && nb > 0) {
		// This keeps the rate of valueManual/nb percent per test and counts the extra tests needed
		// to reach 100. For example, valueManual 40 and nb 2 give floor(60*2/40) = 3. valueManual
		// 75 and nb 1 give floor(25/75) = 0.
		int needMoreTests = (int) Math.floor((double)((100 - valueManual) * nb)/(double)valueManual);
		// Because of the floor of 1, the 75 and 1 example above still shows one more test.
		needMoreTests = Math.max(needMoreTests, 1);
		if ( needMoreTests > 1) {
			explaination2.append("<br/>" + AppSettings.localization.getTerm("label.This_object_needs_more_coverage", "element.this_specification", "element.tests", "" + needMoreTests) + "<br/>");
		} else if (needMoreTests == 1) {
			explaination2.append("<br/>" + AppSettings.localization.getTerm("label.This_object_needs_more_coverage", "element.this_specification", "element.test", "" + needMoreTests) + "<br/>");
		}
	}
	else if (valueManual == 0) {
		explaination2.append("<br/>" + AppSettings.localization.getTerm("label.This_object_needs_to_be_covered", "element.this_specification", "element.some_tests") + "<br/>");
	}
	else if (valueManual == 100 && scoverage.n1 < 100) {

		explaination2.append("<br/>" + AppSettings.localization.getTerm("label.This_object_needs_to_be_approved") + "<br/>");
	}

	explaination = explaination2.toString();
	// Chart labels use the session's localization, while the explanation above uses the global
	// AppSettings.localization.
	CLocalization localization = (CLocalization) session.getAttribute("localization");
	StringBuffer resBuf = new StringBuffer();
	// The JSON is built by hand, so each text value goes through escapeJsonValue and the numbers
	// are written without quotes.
	resBuf.append("{\"explaination\": \"" + CTextUtils.escapeJsonValue(explaination) + "\",");
	resBuf.append("\"dataProvider\": [");
	resBuf
			.append("{\"category\":\"" + CTextUtils.escapeJsonValue(localization.getTerm("label.Covered"))
					+ "\", \"value\":" + CUtils.roundTo2Decimals(scoverage.n1) + ","
					+ "\"label\":\"" + CTextUtils.escapeJsonValue(localization.getTerm("label.Covered")) + "\","
					+ "\"color\":\"" + "#b2a1cf" + "\"},");
	// The uncovered slice is the rest of 100. For example, an n1 of 62.5 gives 62.5 covered and
	// 37.5 not covered.
	resBuf.append("{\"category\":\"" + CTextUtils.escapeJsonValue(localization.getTerm("label.Not_Covered")) + "\", "
			+ "\"value\":" + CUtils.roundTo2Decimals(100 - scoverage.n1) + ","
			+ "\"label\":\""+ CTextUtils.escapeJsonValue(localization.getTerm("label.Not_Covered")) + "\","
			+ "\"color\":\"" + "#ebebeb" + "\"}");
	resBuf.append("]}");
	return resBuf.toString();
}

			/**
			 * The comma-separated ids are split, checked as an integer list and then checked
			 * against right 505. The reader returns an XML string, which is converted to JSON.
			 */
			public static String getSpecificationsByIds(HttpSession session, String ids) {
				Vector v = CConversionUtils
						.delimitedStringToStringVector(ids, ",");
				String tErr = JsonApiHelper.validateIntegerList("specificationIds",

						v);
				if (tErr != null) return tErr;
				tErr = JsonApiHelper.validateRight(session, 505);
				if (tErr != null) return tErr;
				String res = ServiceLocator.getReader().getSpecificationsByIds(v,
						session.getAttribute("timetag_id") + "");
				res = CConversionUtils.xmlToJson(res);
				return res;
			}

			/**
			 * Same flow and same right 505 as getSpecificationsByIds, but it calls the reader's
			 * Alt variant.
			 */
			public static String getSpecificationsByIdsAlt(HttpSession session, String ids) {
				Vector v = CConversionUtils
						.delimitedStringToStringVector(ids, ",");
				String tErr = JsonApiHelper.validateIntegerList("specificationIds",

						v);
				if (tErr != null) return tErr;
				tErr = JsonApiHelper.validateRight(session, 505);
				if (tErr != null) return tErr;
				String res = ServiceLocator.getReader().getSpecificationsByIdsAlt(v,
						session.getAttribute("timetag_id") + "");
				res = CConversionUtils.xmlToJson(res);
				return res;
			}

			/**
			 * Needs right 506. The summary is fetched for every id in the list and filtered by the
			 * session's timetag_id.
			 */
			public static String getSpecificationsSummary(HttpSession session, String ids) {
				Vector v = CConversionUtils
						.delimitedStringToStringVector(ids, ",");
				String tErr = JsonApiHelper.validateIntegerList("specificationIds",

						v);
				if (tErr != null) return tErr;
				tErr = JsonApiHelper.validateRight(session, 506);
				if (tErr != null) return tErr;
				Node nd = ServiceLocator.getReader().getSpecificationsSummary(v,
						session.getAttribute("timetag_id") + "");
				String res = CConversionUtils.xmlToJson(nd);
				return res;
			}

			/**
			 * Needs right 508. It returns the covering-tests XML from
			 * getTestsCoveringSpecifications, the same call the coverage chart uses, converted to
			 * JSON.
			 */
			public static String getSpecificationsFlags(HttpSession session, String ids) {
				Vector v = CConversionUtils
						.delimitedStringToStringVector(ids, ",");
				String tErr = JsonApiHelper.validateIntegerList("specificationIds",

						v);
				if (tErr != null) return tErr;
				tErr = JsonApiHelper.validateRight(session, 508);
				if (tErr != null) return tErr;
				String nd = ServiceLocator.getReader().getTestsCoveringSpecifications(v,
						session.getAttribute("timetag_id") + "");
				String res = CConversionUtils.xmlToJson(nd);
				return res;
			}

			/**
			 * Needs right 511. The content is read with the session's timetag_id and returned as
			 * JSON.
			 */
			public static String getSpecificationContent(HttpSession session, String specificationId) {
				String tErr = JsonApiHelper.validateInt("specificationId", specificationId);
				if (tErr != null) return tErr;
				tErr = JsonApiHelper.validateRight(session, 511);
				if (tErr != null) return tErr;
				Node nd = ServiceLocator.getReader().getSpecificationContent(specificationId,
						session.getAttribute("timetag_id") + "");
				String res = CConversionUtils.xmlToJson(nd);
				return res;
			}

			/**
			 * Needs right 417. The id is passed to the reader as a string built by concatenation.
			 */
			public static String getSpecificationAttributes(HttpSession session, String specificationId) {
				String tErr = JsonApiHelper.validateInt("specificationId", specificationId);
				if (tErr != null) return tErr;
				tErr = JsonApiHelper.validateRight(session, 417);
				if (tErr != null) return tErr;
				Node res = ServiceLocator.getReader().getSpecificationAttributes("" + specificationId);
				String resS = CConversionUtils.xmlToJson(res);
				return resS;
			}

			/**
			 * Needs right 418. It follows the same flow as getSpecificationAttributes, using the
			 * history reader instead.
			 */
			public static String getSpecificationHistory(HttpSession session, String specificationId)  {
				String tErr = JsonApiHelper.validateInt("specificationId", specificationId);
				if (tErr != null) return tErr;
				tErr = JsonApiHelper.validateRight(session, 418);
				if (tErr != null) return tErr;
				Node res = ServiceLocator.getReader().getSpecificationHistory("" + specificationId);
				String resS = CConversionUtils.xmlToJson(res);
				return resS;
			}


			/**
			 * Only checks that the id is an integer; no right is checked before the links are
			 * read.
			 */
			public static String getSpecificationLinks(HttpSession session, String specification_id)  {
				String tErr = JsonApiHelper.validateInt("specificationId", specification_id);
				if (tErr != null) return tErr;
				Node res = ServiceLocator.getReader().getSpecificationLinks(specification_id);
				String resStr = CConversionUtils.xmlToJson(res);
				return resStr;
			}

			/**
			 * Reads the attachments node for table_spec and specification with the given id. No
			 * right is checked.
			 */
			public static String getSpecificationTable(HttpSession session, String specificationId) {
				String tErr = JsonApiHelper.validateInt("specificationId", specificationId);
				if (tErr != null) return tErr;
				Node res = ServiceLocator.getReader().getAttachmentsNode(
						"table_spec", "specification", specificationId);
				String resStr = CConversionUtils.xmlToJson(res);
				return resStr;
			}

			/**
			 * Validates the id under the name specificationId, then returns the tags as JSON
			 * without a rights check.
			 */
			public static String getSpecificationTags(HttpSession session, String id) {
				String tErr = JsonApiHelper.validateInt("specificationId", id);
				if (tErr != null) return tErr;
				Node res = ServiceLocator.getReader().getSpecificationTags(id);
				String resStr = CConversionUtils.xmlToJson(res);
				return resStr;
			}

			/**
			 * Validates the id, then returns the reader's info node as JSON without a rights
			 * check.
			 */
			public static String getSpecificationInfo(HttpSession session, String specificationId) {
				String tErr = JsonApiHelper.validateInt("specificationId", specificationId);
				if (tErr != null) return tErr;
				Node res = ServiceLocator.getReader().getSpecificationInfo(specificationId);
				String resStr = CConversionUtils.xmlToJson(res);
				return resStr;
			}

			/**
			 * Leaves are read with the key "5" and the session's localization.
			 */
			public static String getSpecificationLeaves(HttpSession session, String specificationId) {
				String tErr = JsonApiHelper.validateInt("specificationId", specificationId);
				if (tErr != null) return tErr;
				Node res = ServiceLocator.getReader().getLeaves(
						"5",
						specificationId,
						(CLocalization) session
								.getAttribute("localization"));
				String resStr = CConversionUtils.xmlToJson(res);
				return resStr;
			}

			/**
			 * Writes in a fixed order: the specification row, its first content revision, the
			 * revision tag, a change event, and then the custom fields. Each later step needs an
			 * id produced by an earlier one. Any failure returns at once, after the writes of the
			 * earlier steps have already happened.
			 */
			public static String createSpecification(HttpSession session, HttpServletRequest request,  String parentFolderId) {
				String tErr = JsonApiHelper.validateInt("parentFolderId", parentFolderId);
				if (tErr != null) return tErr;
				tErr = JsonApiHelper.validateRight(session, 502);
				if (tErr != null) return tErr;
				// The body is read once. Form items are then picked by index: 0 for the flag, 1
				// for the name, 2 for the content, 4 for the status and 5 for the timetag.
				String data = JsonApiHelper.readRequestBody(request);
				boolean formItemBool = JsonApiHelper.hasFormItemFlag(data, 0);
				String formItemName = JsonApiHelper.getFormItemValue(data, 1);
				String formItemContent = JsonApiHelper.findFormItemContent(data, 2);
				int formItemTimetag = JsonApiHelper.getFormItemIntValue(data, 5);
				int formItemStatus = JsonApiHelper.getFormItemIntValue(data, 4);
				//  insert
				int specid = ServiceLocator.getInserter().createSpecification(parentFolderId + "", formItemName);
				// A non-positive id from createSpecification counts as failure, and that value is
				// returned in the response.
				if (specid <= 0) {
					return JsonApiHelper.resultResponse(specid, "Couldn't rename the specification");
				}
				// The flag maps true to "1" and false to "2". The sixth argument is the revision
				// number, which updateSpecification fills with the latest revision plus one, so
				// "1" here is the first revision. The coverage starts at "0".
				int revisionId = ServiceLocator.getInserter().insertSpecificationContent(specid + "", formItemBool ? "1" : "2",
						formItemContent, formItemStatus + "", formItemTimetag + "", 1 + "", "0");
				if (revisionId <= 0) {
					return JsonApiHelper.resultResponse(specid, "Couldn't create the specification content");
				}

		    	// insert authorization timestamp
				int success = ServiceLocator.getInserter().tagSpecification(
						revisionId + "",
						"10");
					if (success <= 0) {
						return JsonApiHelper.resultResponse(specid, "Couldn't associate timetag");
					}

		    	// insert event
				Calendar c = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange(
						"5",
						specid + "",
						CCalendarUtils.calendarToString(c),
						session.getAttribute("user_id") + "",
						"1",
						NodeInfo2.bracketedIdFor((short) 5, specid) + " " + formItemName);
				//  handle custom fields
				if (JsonApiHelper.getFormAttributesMap(data) == null) {
					return JsonApiHelper.errorResponse("At least one of the custom fields has a type and a value which are incompatible");
				}
				// Any type map that comes back null means the body is malformed for that type. All
				// five maps must succeed before anything is sent.
				Hashtable newFieldsInt = JsonApiHelper.getFormItemsByType(data, "integer");
				if (newFieldsInt == null) return JsonApiHelper.errorResponse("Wrong format in new custom fields integer names and values");
				Hashtable newFieldsStr = JsonApiHelper.getFormItemsByType(data, "string");
				if (newFieldsStr == null) return JsonApiHelper.errorResponse("Wrong format in new custom fields string names and values");
				Hashtable newFieldsBool = JsonApiHelper.getFormItemsByType(data, "boolean");
				if (newFieldsBool == null) return JsonApiHelper.errorResponse("Wrong format in new custom fields boolean names and values");
				Hashtable newFieldsHtml = JsonApiHelper.getFormItemsByType(data, "html");
				if (newFieldsHtml == null) return JsonApiHelper.errorResponse("Wrong format in new custom fields html names and values");
				Hashtable newFieldsStringChoice = JsonApiHelper.getFormItemsByType(data, "string_choice");
				if (newFieldsStringChoice == null) return JsonApiHelper.errorResponse("Wrong format in new custom fields string_choice names and values");
				// update attribute values
				int resultInsert = ErrorHandler2.sendTypedValues(
						newFieldsInt,
						newFieldsStr,
						newFieldsBool,
						newFieldsHtml,
						newFieldsStringChoice,
						revisionId + "" /* specificationRevisionId */,
						false);
					if ( resultInsert < 0) {
						return JsonApiHelper.resultResponse(resultInsert, "Couldn't insert custom fields");
					}
				// parentFolderId has already passed validateInt, so it is written into the JSON as
				// a bare number.
				return "{\"result\":\"success\",\"id\":" + specid + ",\"parentFolderId\":" + parentFolderId + "}";
			}

			/**
			 * Compares the stored state with the posted form. It corrects the coverage value if
			 * needed, renames if the name changed, and adds a revision when any field differs. It
			 * then logs the changes and may run the downgrade or update policies. The response
			 * also carries any coverage warning.
			 */
			public static String updateSpecification(HttpSession session, HttpServletRequest request){
				String tErr = JsonApiHelper.validateRight(session, 504);
				if (tErr != null) return tErr;
				CLocalization l = ((CLocalization) session.getAttribute("localization"));
				boolean isUpdate = false;
				int success = -1;
				String warningTitle = "";
				String warningMessage = "";
				String data = JsonApiHelper.readRequestBody(request);
				// Form item 0 holds the specification id and item 6 holds the coverage. Only
				// negative values are rejected, so 0 passes both checks.
				int idSpec = JsonApiHelper.getFormItemIntValue(data, 0);
				if (idSpec < 0) {
					return JsonApiHelper.errorResponse("Couldn't retrieve specification id");
				}
				int coverage = JsonApiHelper.getFormItemIntValue(data, 6);
				if (coverage < 0) {
					return JsonApiHelper.errorResponse("Couldn't retrieve specification coverage");
				}
				// The stored state is read through the same JSON endpoint the client uses, with
				// frozen "0", so the previous and the posted data can be parsed by the same
				// helpers.
				String prevData = getSpecificationByFrozen(session, idSpec + "",
						"0");
				Hashtable prevFields = JsonApiHelper.getFormValuesMap(prevData);
				if (prevFields == null) return JsonApiHelper.errorResponse("Wrong format in old names and values");
				Hashtable oldFieldsCF = JsonApiHelper.getFormAttributesMap(prevData);
				if (oldFieldsCF == null) return JsonApiHelper.errorResponse("Wrong format in old custom fields names and values");
				Hashtable oldFieldsInt = JsonApiHelper.getFormItemsByType(prevData, "integer");
				if (oldFieldsInt == null) return JsonApiHelper.errorResponse("Wrong format in old custom fields integer names and values");
				Hashtable oldFieldsStr = JsonApiHelper.getFormItemsByType(prevData, "string");
				if (oldFieldsStr == null) return JsonApiHelper.errorResponse("Wrong format in old custom fields string names and values");
				Hashtable oldFieldsBool = JsonApiHelper.getFormItemsByType(prevData, "boolean");
				if (oldFieldsBool == null) return JsonApiHelper.errorResponse("Wrong format in old custom fields boolean names and values");
				Hashtable oldFieldsHtml = JsonApiHelper.getFormItemsByType(prevData, "html");
				if (oldFieldsHtml == null) return JsonApiHelper.errorResponse("Wrong format in old custom fields html names and values");
				Hashtable oldFieldsStringChoice = JsonApiHelper.getFormItemsByType(prevData, "string_choice");
				if (oldFieldsStringChoice == null) return JsonApiHelper.errorResponse("Wrong format in old custom fields string_choice names and values");

				// The posted maps are parsed the same way as the previous ones. postFieldsCF is
				// kept for recordFieldChanges, while the typed maps drive the comparison and the
				// write.
				Hashtable postFields = JsonApiHelper.getFormValuesMap(data);
				if (postFields == null) return JsonApiHelper.errorResponse("Wrong format in new names and values");
				Hashtable postFieldsCF = JsonApiHelper.getFormAttributesMap(data);
				if (postFieldsCF == null) return JsonApiHelper.errorResponse("At least one of the custom fields has a type and a value which are incompatible");
				Hashtable newFieldsInt = JsonApiHelper.getFormItemsByType(data, "integer");
				if (newFieldsInt == null) return JsonApiHelper.errorResponse("Wrong format in new custom fields integer names and values");
				Hashtable newFieldsStr = JsonApiHelper.getFormItemsByType(data, "string");
				if (newFieldsStr == null) return JsonApiHelper.errorResponse("Wrong format in new custom fields string names and values");
				Hashtable newFieldsBool = JsonApiHelper.getFormItemsByType(data, "boolean");
				if (newFieldsBool == null) return JsonApiHelper.errorResponse("Wrong format in new custom fields boolean names and values");
				Hashtable newFieldsHtml = JsonApiHelper.getFormItemsByType(data, "html");
				if (newFieldsHtml == null) return JsonApiHelper.errorResponse("Wrong format in new custom fields html names and values");
				Hashtable newFieldsStringChoice = JsonApiHelper.getFormItemsByType(data, "string_choice");
				if (newFieldsStringChoice == null) return JsonApiHelper.errorResponse("Wrong format in new custom fields string_choice names and values");

				// ---------- check with coverage
				//     correct the value if required and send it back
				//     to the client with a warning
				String strCoverage = ServiceLocator.getReader().getSpecificationCoverageLevel(
						idSpec + "");
				String coverageFieldName = l
						.getTerm("label.Coverage_by_tests");
				int correctedCoverage = coverage;
				boolean isCoverageCorrected = false;
				// If the store says "0" but the client sent, say, 50, the coverage is forced to 0.
				// The map entry is keyed by the localized label, so the correction uses the term
				// for the session's language.
				if (strCoverage.equals("0") && coverage > 0) {
					warningMessage = l.getTerm("warning.content.Coverage_can_only_be_null");
					warningTitle = l.getTerm("warning.resolution.Coverage_set_to_0");
					postFields.put(coverageFieldName, "0");
					correctedCoverage = 0;
					isCoverageCorrected = true;
				}
				// If the store holds a nonzero level but the client sent 0, the coverage is forced
				// to 100. The warning text includes the stored level.
				if (!strCoverage.equals("0") && coverage == 0) {
					warningMessage = l.getTerm("warning.content.Coverage_cannot_be_null", strCoverage);
					warningTitle = l.getTerm("warning.resolution.Coverage_set_to_100");
					postFields.put(coverageFieldName, "100");
					correctedCoverage = 100;
					isCoverageCorrected = true;
				}
				// ---------- name
				String newName = JsonApiHelper.getFormItemValue(data, 2);
				if (!JsonApiHelper.getFormItemValue(prevData, 2).equals(newName)) {
					isUpdate = true;
					success = ServiceLocator.getUpdater().updateSpecificationName(idSpec + "", newName);
					if (success < 0)
						return JsonApiHelper.resultResponse(success, "Couldn't rename the specification");
				}
				// ---------- update fields
				int readyTime = 1;
				// A new revision is written if the main fields or any of the five typed custom
				// field maps differ. A coverage value corrected above also counts, because
				// postFields was changed.
				if (!JsonApiHelper.sameStringMap(prevFields, postFields) ||
					!JsonApiHelper.sameIntStringMap(oldFieldsInt, newFieldsInt) ||
					!JsonApiHelper.sameIntStringMap(oldFieldsStr, newFieldsStr) ||
					!JsonApiHelper.sameIntStringMap(oldFieldsBool, newFieldsBool) ||
					!JsonApiHelper.sameIntStringMap(oldFieldsHtml, newFieldsHtml) ||
					!JsonApiHelper.sameIntStringMap(oldFieldsStringChoice, newFieldsStringChoice)

				) {
					// The latest revision is parsed as an int. For example, "4" gives readyTime 4,
					// and the new content is stored as revision 5.
					String prevTime = ServiceLocator.getReader().getLatestRevision(idSpec + "");
					try {
						readyTime = Integer.parseInt(prevTime);
					} catch (NumberFormatException e) {
						// keep the default revision
					}
					// The posted form items are 1 for the flag, 3 for the content, and 5 and 4 for
					// the two numeric fields, followed by the new revision number and the
					// corrected coverage.
					int newSpecId = ServiceLocator.getInserter().insertSpecificationContent(
							idSpec + "",
							JsonApiHelper.hasFormItemFlag(data, 1) ? "1" : "0",
							JsonApiHelper.findFormItemContent(data, 3),
							JsonApiHelper.getFormItemIntValue(data, 5) + "",
							JsonApiHelper.getFormItemIntValue(data, 4) + "",
							(readyTime + 1) + "",
							correctedCoverage + "");
					if (newSpecId < 0)
						return JsonApiHelper.resultResponse(success,	"Couldn't add a new version on the specification");
					isUpdate = true;

					// insert properties for this new Node (versioning)
					if (ServiceLocator.getInserter().moveSpecificationTag(idSpec + "", newSpecId + "") <= 0)
						return JsonApiHelper.resultResponse(success,	"Couldn't associate LATEST");

					// update attribute values
					int resultUpdate = ErrorHandler2.sendTypedValues(
							newFieldsInt,
							newFieldsStr,
							newFieldsBool,
							newFieldsHtml,
							newFieldsStringChoice,
							newSpecId + "" /* specificationRevisionId */,
							false);
					if (resultUpdate < 0) {
						return JsonApiHelper.resultResponse(resultUpdate, "Couldn't insert custom fields");
					}
		    	// insert event for new content
		    	int resultChanges = ErrorHandler2.recordChanges(prevFields, postFields,
		    			CCalendarUtils.getTimezonedInstance(), "5", idSpec + "",
		    			session.getAttribute("user_id") + "", (CLocalization) session.getAttribute("localization"));
			if (resultChanges < 0)
				return JsonApiHelper.resultResponse(resultChanges, "Couldn't insert changes on the specification");
		    // calculate and insert changes
		    	success = ErrorHandler2.recordFieldChanges(
		    			oldFieldsCF,
		    			postFieldsCF,
		    			CCalendarUtils.getTimezonedInstance(), "5", idSpec + "",
						session.getAttribute("user_id") + "");
		    if (success < 0)
				return JsonApiHelper.resultResponse(success, "Couldn't insert changes on the specification");

				}

				// status change downgrade policy
				System.out.println("-----------------------------------------------------------");
				System.out.println("CHECKING DOWNGRADE AND UPDATE POLICIES...");
				System.out.println("-----------------------------------------------------------");
				// The status is looked up in both maps by the localized "label.Status" term, so
				// the keys must match the session's language.
				String oldStatus = (String) prevFields.get(l.getTerm("label.Status"));
				String newStatus = (String) postFields.get(l.getTerm("label.Status"));
				boolean downgradeTestsSpecCreated = false;
				// The downgrade policy applies only when the old status equals the localized name
				// for status code 30 and the new status does not.
				if (oldStatus.equals(ReportStatusPriority
						.getLocalizedStatusName((short) 30, l))
						&& !newStatus.equals(ReportStatusPriority
								.getLocalizedStatusName((short) 30, l))) {
						System.out.println("specification has been downgraded from " + oldStatus + " to " + newStatus);
						System.out.println("checking downgrade policies for tests...");
						// Runs only if the configuration enables it. readyTime + 1 matches the
						// revision inserted above when one was inserted; otherwise it is 2, from
						// the default.
						if (AppContext.applicationConfigBackup.downgradePolicySpecImpactTestEnabled) {
							DowngradePolicies.downgradeSpecificationTests(
									idSpec,
									readyTime + 1 /* rev_spec */,
									AppContext.applicationConfigBackup.downgradePolicyTestStatusUpdatedTo,
									"label.downgrade.change",
									"label.downgrade.message",
									"label.message_no_impact",
									session.getAttribute("user_id") + "",
									l,
									session.getAttribute("timetag_id") + "");
							downgradeTestsSpecCreated = true;
						}
				}
				// content change policy
				System.out.println("checking update policies for tests...");
				// The update policy needs four things: it is enabled, the downgrade policy did not
				// run, the call renamed the specification or added a revision, and the status is
				// unchanged.
				if (AppContext.applicationConfigBackup.updatePolicySpecImpactTestEnabled &&
					// downgrade policy has not done its job
					!downgradeTestsSpecCreated
						// specification has changed
						&& isUpdate
						// no changes on status
						&& oldStatus.equals(newStatus)
				) {
					DowngradePolicies.downgradeSpecificationTests(
						idSpec,
						readyTime + 1 /* rev_spec */,
						AppContext.applicationConfigBackup.updatePolicyTestStatusUpdatedTo,
						"label.update.change",
						"label.update.message",
						"label.message_no_impact",
						session.getAttribute("user_id") + "",
						l,
						session.getAttribute("timetag_id") + "");
				}
				// The message is the fixed correction text, if any, then ": " and success. For
				// example, a call that changes nothing gives ": -1". The warning message goes into
				// title and the warning title into content.
				return "{\"result\":\"success\",\"message\":\"" + (isCoverageCorrected ? CTextUtils.escapeJsonValue("coverage corrected automatically") : "")
						+ ": " + success + "\"," + "\"coverage\":" + correctedCoverage
						+ ",\"title\":\"" + CTextUtils.escapeJsonValue(warningMessage)
						+ "\",\"content\":\"" + CTextUtils.escapeJsonValue(warningTitle)
						+ "\"}";
			}

			/**
			 * The checks run in a fixed order: specification id, custom field type, field id, a
			 * non-null value and right 504. The value is upserted on the latest revision. No new
			 * revision is created and no change event is logged.
			 */
			public static String updateCustomField(HttpSession session, String specificationId, String type, String id, String value) {
				{
					String tErr = JsonApiHelper.validateInt("specificationId", specificationId);
					if (tErr != null) return tErr;
					tErr = JsonApiHelper.validateCustomFieldType("customFieldType", type);
					if (tErr != null) return tErr;
					tErr = JsonApiHelper.validateInt("customFieldId", id);
					if (tErr != null) return tErr;
					tErr = JsonApiHelper.validateNotNull("customFieldValue", value);
					if (tErr != null) return tErr;
					tErr = JsonApiHelper.validateRight(session, 504);
					if (tErr != null) return tErr;
				}
				String specificationRevisionId = ServiceLocator.getReader().getLatestRevisionId(specificationId);
				// The id has already passed validateInt, so parseInt here works on a checked
				// value.
				return JsonApiHelper.resultResponse(ServiceLocator.getInserter().upsertCustomFieldValue(type, Integer.parseInt(id), specificationRevisionId, value, false));
			}

			/**
			 * The ids and names are split by commas. The extra true flag is passed only when
			 * splitting the names, and validateIdsAndNames checks the two lists together before
			 * any copy is made.
			 */
			public static String copySpecifications(HttpSession session, String ids, String names,
					String parentId) {
					Vector fileIds = CConversionUtils.delimitedStringToStringVector(ids, ",");
					Vector fileNames = CConversionUtils.delimitedStringToStringVector(names, ",",
							true);
					String tErr = JsonApiHelper.validateIdsAndNames("specification", fileIds, fileNames);
					if (tErr != null) return tErr;
					tErr = JsonApiHelper.validateInt("parentFolderId", parentId);
					if (tErr != null) return tErr;
					tErr = JsonApiHelper.validateRight(session, 502);
					if (tErr != null) return tErr;
					Vector res = new Vector();
					// The copies are made one by one. The first non-positive id returned ends the
					// call with that code, and the copies already made are kept.
					for (int i = 0; i < fileIds.size(); i++) {
						int fileId = Integer.parseInt((String) fileIds.get(i));
						String fileName = (String) fileNames.get(i);
						CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
								"{STANDARD      }  ", "copying specification " + fileId + " " + fileName
										+ "...");
						// Each copy goes into the same parent folder. The short codes and the two
						// true flags are passed unchanged to CopyHelper.
						int newId = CopyHelper.copySpecification(
								session,
								(short) 5,
								fileId,
								fileName,
								(short) 3,
								Integer.parseInt(parentId),
								true,
								true);
						if (newId <= 0) return JsonApiHelper.resultResponse(newId);
						res.add(newId);
					}
					// On success, the new ids are returned in the same order as the source ids.
					return JsonApiHelper.idsResponse(res);
			}

				/**
				 * Needs right 513 and the specification lifecycle setting. The target is linked to
				 * the ids listed in the body, and a change with code "33" is logged.
				 */
				public static String setSpecificationsStatus(HttpSession session, HttpServletRequest request, String targetId) {
					{
						String tErr = JsonApiHelper.validateInt("specificationId", targetId);
						if (tErr != null) return tErr;
						tErr = JsonApiHelper.validateRight(session, 513);
						if (tErr != null) return tErr;
					}
					if (!AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
						return JsonApiHelper.resultResponse(-1, "operation not available (specifications are not enabled on this server)!");
					}
					Vector fileIds = JsonApiHelper.parseIdList(JsonApiHelper.readRequestBody(request));
					int result = ServiceLocator.getInserter().linkSpecificationRelations(fileIds, targetId);
					Calendar c = CCalendarUtils.getTimezonedInstance();
					// The change is logged whatever result linkSpecificationRelations returned,
					// and that result is then returned as it is.
					ServiceLocator.getInserter().insertChange(
							"5",
							targetId + "",
							CCalendarUtils.calendarToString(c),
							session.getAttribute("user_id") + "",
							"33",
							new BracketedList((short) 5, fileIds)
									.formatItems());
					return JsonApiHelper.resultResponse(result);
				}


				/**
				 * Replaces the set of tests linked to a specification for one connector, then
				 * keeps the requirements in step for tests that were added or removed.
				 */
				public static String linkSpecificationTests(HttpSession session, HttpServletRequest request, String connectorIndexStr, String targetId)  {
					{
						String tErr = JsonApiHelper.validateInt("specificationId", targetId);
						if (tErr != null) return tErr;
						tErr = JsonApiHelper.validateRight(session, 506);
						if (tErr != null) return tErr;
					}
					// With no connector index given, connector 0 is used. The index later selects
					// an entry in requirementDatabaseTypes.
					short ci = 0;
					if (connectorIndexStr != null && connectorIndexStr.trim().length() > 0) {
						String tErr = JsonApiHelper.validateInt("connectorIndex", connectorIndexStr);
						if (tErr != null) return tErr;
						ci = Short.parseShort(connectorIndexStr);
					}
					if (!AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
						return JsonApiHelper.resultResponse(-1, "operation not available (specifications are not enabled on this server)!");
					}
					Vector fileIds = JsonApiHelper.parseIdList(JsonApiHelper.readRequestBody(request));
					// get previous set of tests
					Vector v0 = new Vector();
					v0.add("" + targetId);
					String previouslyCoveredTestsXml =
							ServiceLocator.getReader().getTestsCoveringSpecificationsForConnector(ci, v0, session.getAttribute("timetag_id") + "");
					Node previouslyCoveredTestsAsNode = CXmlDocumentFactory.createXMLDoc(previouslyCoveredTestsXml);
					NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(previouslyCoveredTestsAsNode, "//object/@id");
					Vector previouslyCoveredTests = new Vector();
					for (int i = 0; i < nl.getLength(); i++) {
						// The ids are stored as Integer, so contains checks against the boxed ids
						// from fileIds match by value.
						previouslyCoveredTests.add(Integer.parseInt(nl.item(i).getNodeValue()));
					}
					// invalidate cache, by managing time tags by connector
					ServiceLocator.getDeleter().deleteLinksByIndexAndReference(
							"conn_index",
							ci + "",
							"table_req_spec",
							"specification_id",
							targetId);
					int result = ServiceLocator.getInserter().insertSpecRequirementLink(
							ci,
							fileIds,
							targetId);
					// The sync only runs for connectors whose database type is 1. For example,
					// with a previous set {7, 8} and a new set {8, 9}, test 9 is synced as
					// covered. Test 7 is synced as uncovered only if no specification still covers
					// it.
					if (AppContext.requirementDatabaseTypes[ci] == 1) {
						for (Integer test : (Vector<Integer>) fileIds) {
							int testId = test;
							if (!previouslyCoveredTests.contains(testId)) {
								RequirementUtils.syncRequirement(testId,
									true,
									(CLocalization) session
											.getAttribute("localization"),
									session.getAttribute("timetag_id") + "");
							}
						}
						for (Integer test : (Vector<Integer>) previouslyCoveredTests) {
							int testId = test;
							if (!fileIds.contains(testId)) {
								String tests = ServiceLocator.getReader().countCoveringSpecifications(testId + "");
								if (tests.equals("0")) {
									RequirementUtils.syncRequirement(testId,
										false,
										(CLocalization) session
												.getAttribute("localization"),
										session.getAttribute("timetag_id") + "");
								}
							}
						}
					}
					// A change with code "30" is logged, listing the posted ids with BracketedList
					// type 4.
					Calendar c = CCalendarUtils.getTimezonedInstance();
					ServiceLocator.getInserter().insertChange(
							"5",
							"" + targetId,
							CCalendarUtils.calendarToString(c),
							session.getAttribute("user_id") + "",
							"30",
							new BracketedList((short) 4, fileIds)
									.formatItems());
					return JsonApiHelper.resultResponse(result);
				}

				/**
				 * Needs right 508 and the lifecycle setting. The tests in the body are linked, and
				 * the coverage is then recomputed, with a flag that is true only when at least one
				 * test was posted.
				 */
				public static String updateSpecificationCoverage(HttpSession session, HttpServletRequest request, String targetId) {
					{
						String tErr = JsonApiHelper.validateInt("specificationId", targetId);
						if (tErr != null) return tErr;
						tErr = JsonApiHelper.validateRight(session, 508);
						if (tErr != null) return tErr;
					}
					if (!AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
						return JsonApiHelper.resultResponse(-1, "operation not available (specifications are not enabled on this server)!");
					}
					Vector fileIds = JsonApiHelper.parseIdList(JsonApiHelper.readRequestBody(request));
					int result = ServiceLocator.getInserter().linkTestsToSpecification(
							fileIds,
							targetId);
					short coverage = ReportStatusPriority.applyCoverageChangeForNode(
							Integer.parseInt(targetId),
							fileIds.size() > 0,
							(CLocalization) session.getAttribute("localization"),
							session.getAttribute("timetag_id") + "");
					// The change is logged even if the link step failed. The response then reports
					// failure or success with the same coverage and nbT fields.
					Calendar c = CCalendarUtils.getTimezonedInstance();
					ServiceLocator.getInserter().insertChange(
							"5",
							targetId + "",
							CCalendarUtils.calendarToString(c),
							session.getAttribute("user_id") + "",
							"40",
							new BracketedList((short) 6, fileIds)
									.formatItems());
					if (result < 0) {
						return "{\"result\":\"failure\","+ "\"coverage\":" + coverage + ",\"nbT\":" + result + "}";
					}
					return "{\"result\":\"success\","+ "\"coverage\":" + coverage + ",\"nbT\":" + result + "}";
				}

				/**
				 * Each id is moved in turn. Every successful move logs code "90" with the
				 * bracketed name of the target folder. The first negative result ends the call,
				 * and the moves already done are kept.
				 */
				public static String moveSpecificationsToFolder(HttpSession session, String ids, String targetId)  {
					Vector fileIds = CConversionUtils.delimitedStringToStringVector(ids, ",");
					String tErr = JsonApiHelper.validateIntegerList("specificationId",
							fileIds);
					if (tErr != null) return tErr;
					tErr = JsonApiHelper.validateInt("destParentFolderId", targetId);
					if (tErr != null) return tErr;
					tErr = JsonApiHelper.validateRight(session, 502);
					if (tErr != null) return tErr;
					// If no id reaches the loop, the initial -1 is returned.
					int success = -1;
					for (int i = 0; i < fileIds.size(); i++) {
						int fileId = Integer.parseInt((String) fileIds.get(i));
						success = ServiceLocator.getUpdater().moveSpecificationToFolder(
								fileId + "",
								targetId);
						if (success < 0)
							return JsonApiHelper.resultResponse(success);
						Calendar c = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChange(
								"5",
								fileId + "",
								CCalendarUtils.calendarToString(c),
								session.getAttribute("user_id") + "",
								"90",
								NodeInfo2.bracketedNameFor((short) 3, targetId));
					}
					return JsonApiHelper.resultResponse(success);
				}

				/**
				 * Needs right 503 and sets the freeze status to "1". The change "94" is logged
				 * only when the update reports a positive result.
				 */
				public static String deactivateSpecification(HttpSession session, String targetId) {
					{
						String tErr = JsonApiHelper.validateInt("specificationId", targetId);
						if (tErr != null) return tErr;
						tErr = JsonApiHelper.validateRight(session, 503);
						if (tErr != null) return tErr;
					}
					int success = ServiceLocator.getUpdater().updateFreezeStatus(
							"table_spec",
							"specification_id",
							targetId,
							"1");
					if (success > 0) {
						Calendar c = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChange(
								"5",
								targetId,
								CCalendarUtils.calendarToString(c),
								session.getAttribute("user_id") + "",
								"94",
								"");
					}
					return JsonApiHelper.resultResponse(success);
				}

				/**
				 * Needs right 507 and sets the freeze status back to "0". The change "95" is
				 * logged only on a positive result.
				 */
				public static String activateSpecification(HttpSession session, String targetId) {
					{
						String tErr = JsonApiHelper.validateInt("specificationId", targetId);
						if (tErr != null) return tErr;
						tErr = JsonApiHelper.validateRight(session, 507);
						if (tErr != null) return tErr;
					}
					int success = ServiceLocator.getUpdater().updateFreezeStatus(
							"table_spec",
							"specification_id",
							targetId,
							"0");
					if (success > 0) {
						Calendar c = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChange(
								"5",
								targetId,
								CCalendarUtils.calendarToString(c),
								session.getAttribute("user_id") + "",
								"95",
								"");
					}
					return JsonApiHelper.resultResponse(success);
				}

				/**
				 * The plugin check runs first, before the id and right 514 are checked. The freeze
				 * status is set to "2" only when signContent reports success, and the signing
				 * response is returned whatever the update's result.
				 */
				public static String executeSpecificationOperation(HttpSession session, String targetId, String user, String pwd) {
					{
						CLocalization localization = (CLocalization) session.getAttribute("localization");
						if (AppContext.pluginVersions.get("ZENRANO_REG") == null) {
							return JsonApiHelper.forbiddenResponse(
									localization.getTerm("error.title.Operation_forbidden_by_current_license")
							);
						}
						String tErr = JsonApiHelper.validateInt("specificationId", targetId);
						if (tErr != null) return tErr;
						tErr = JsonApiHelper.validateRight(session, 514);
						if (tErr != null) return tErr;
					}
					String content = ApiHandlers.signContent(session, (short) 5, targetId, user, pwd);
					if (JsonApiHelper.isSuccess(content)) {
						// execute operation: update tree
						int result = ServiceLocator.getUpdater().updateFreezeStatus(
								"table_spec",
								"specification_id",
								targetId,
								"2");
						if (result > 0) {
							Calendar c = CCalendarUtils.getTimezonedInstance();
							ServiceLocator.getInserter().insertChange(
									"5",
									targetId,
									CCalendarUtils.calendarToString(c),
									session.getAttribute("user_id") + "",
									"96",
									"");
						}
					}
					return content;
				}

				/**
				 * Uses the same plugin and right 514 gates as executeSpecificationOperation. It
				 * only renders the verification result and writes nothing.
				 */
				public static String executeSpecificationAction(HttpSession session, String targetId) {
					{
						CLocalization localization = (CLocalization) session.getAttribute("localization");
						if (AppContext.pluginVersions.get("ZENRANO_REG") == null) {
							return JsonApiHelper.forbiddenResponse(
									localization.getTerm("error.title.Operation_forbidden_by_current_license")
							);
						}
						String tErr = JsonApiHelper.validateInt("specificationId", targetId);
						if (tErr != null) return tErr;
						tErr = JsonApiHelper.validateRight(session, 514);
						if (tErr != null) return tErr;
					}
					return ApiHandlers.renderVerificationResult(session, (short) 5, targetId);
				}


				/**
				 * Needs right 551. After the delete, a result of 0 or more logs code "110" for
				 * every id through insertChangesWithInfos, with an empty info vector.
				 */
				public static String deleteSpecifications(HttpSession session, String targetIds) {
					Vector ids = CConversionUtils
							.delimitedStringToStringVector(targetIds, ",");
					String tErr = JsonApiHelper.validateIntegerList("specificationIds",
							ids);
					if (tErr != null) return tErr;
					tErr = JsonApiHelper.validateRight(session, 551);
					if (tErr != null) return tErr;
					int success = ServiceLocator.getDeleter().deleteSpecifications(ids);
					if (success >= 0) {
						Calendar c = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChangesWithInfos(
								"5",
								ids,
								new Vector(),
								CCalendarUtils.calendarToString(c),
								session.getAttribute("user_id") + "",
								"110");
					}
					return JsonApiHelper.resultResponse(success);
			}
			}
