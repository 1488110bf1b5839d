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

import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;

/**
 * This class handles the caching mechanism for the document tree
 */
public class DocumentTreeCache
implements
	ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread
{
	/**
	 * Provide a cached version of the document tree or otherwise compute a fresh one
	 * @param session the user session
	 * @param _filterString any string to filter a particular document in the folder
	 * @param _provideCache the caching attribute ("true" or "smart")
	 * @return a JSON document tree
	 */
	public static String getDocumentTree ( HttpSession session, String _filterString, String _provideCache )
	{
		// initialize the timer
		long startTime = CCalendarUtils.getCurrentTimeMillis();

		// The right check runs before the filter check, so a caller lacking it learns nothing
		// about parameter validity.
		String result = JsonApiHelper.validateRight(session, 1200);
		if (result != null) return result;

		result = JsonApiHelper.validateOptional("treeFilter", _filterString);
		if (result != null) return result;

		// extract the parameters
		String filterString = _filterString == null ? "" : _filterString;
		// Only the exact words "true" or "smart", in any case, enable caching; null or any other
		// value always rebuilds the tree.
		boolean provideCache = (_provideCache != null && _provideCache.equalsIgnoreCase("true")) ? true : false;
		boolean smartProvideCache = (_provideCache != null && _provideCache.equalsIgnoreCase("smart"));

		// In plain "true" mode any stored cache is returned with no staleness check, however old
		// it is.
		if ( provideCache )
		{
			// get the cached document tree for that user
			String cache = SessionAuthHelper.getTreeCache2 ( session, filterString, "10" );

			// a cache is available
			if ( cache != null )
			{
				// This duration only feeds the trace below; it does not affect the result.
				long endTime = CCalendarUtils.getCurrentTimeMillis();
				long duration = endTime - startTime;

				CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
				CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN STRAIGHT DOCUMENT CACHE: "+CCalendarUtils.millisTimeToDurationString(duration));
				CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");

				// return it
				return cache;
			}
		}
		else if ( smartProvideCache )
		{
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "Fetching the document tree from the smart cache...");

			// get the document tree cache time (in UTC)
			long timestampCache = SessionAuthHelper.getTreeCacheTime2 ( session, filterString, "10" );

			// now
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "- now (UTC)        = "+CCalendarUtils.getCurrentTimeUTC());
			// A timestamp of 0 or less means no cache time is stored, and the condition below
			// skips the smart path.
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "- cache time (UTC) = "+CCalendarUtils.millisTimeUTCToDateString(timestampCache));

			// document cache is still not stale
			if ( timestampCache > 0 && !isCacheStale ( session, timestampCache ) )
			{
				// The time and the content are read in two separate calls, so a null here falls
				// through to a fresh build even when the time was valid.
				String cache = SessionAuthHelper.getTreeCache2 ( session, filterString, "10" );
				if ( cache != null )
				{
					long endTime = CCalendarUtils.getCurrentTimeMillis();
					long duration = endTime - startTime;

					CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
					CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN SMART DOCUMENT CACHE: "+CCalendarUtils.millisTimeToDurationString(duration));
					CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");

					// get the current time in UTC
					long currentTimeUTC = CCalendarUtils.getCurrentTimeMillisUTC();

					// store the new cache time
					if ( SessionAuthHelper.updateTreeCacheTime ( session, "10", currentTimeUTC ) )
					{
						CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Updated the cache time to "+CCalendarUtils.millisTimeToCalendar(currentTimeUTC));
					}
					else
					{
						// A failed time update is only traced; the cached tree is still returned.
						CTraceUtils.trace ( (short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Couldn't update the cache time!");
					}

					// return it
					return cache;
				}
			}
		}

		// get the document tree
		long buildStartTime = CCalendarUtils.getCurrentTimeMillisUTC();
		String docTreeJson = ServiceLocator.getEstimateCalculator().getDocumentTree ( session, filterString );

		// only an unfiltered tree is cached
		if ( filterString == null || filterString.trim().length() == 0 )
		{
			// The cache is keyed with the same "10" used by the reads above; changing one without
			// the others makes every read miss.
			SessionAuthHelper.insertTreeCache2 ( session, "10", buildStartTime, docTreeJson );
		}

		// Reached by a cache miss, a stale smart cache, or when caching was not requested.
		long endTime = CCalendarUtils.getCurrentTimeMillis();
		long duration = endTime - startTime;

		CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");
		CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "TIME TO RETURN FRESH DOCUMENT TREE: "+CCalendarUtils.millisTimeToDurationString(duration));
		CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "{SERVER        }  ", "-------------------------------------------");

		// return it
		return docTreeJson;
	}

	/**
	 * Check if a cache is stale
	 * @param session the user session
	 * @param timestampCache the timestamp (in millis) of when the cache was created
	 * @return true if changes occurred since the cache was created, false otherwise
	 */
	private static boolean isCacheStale ( HttpSession session, long timestampCache )
	{
		// Stale when either the leaf change count is not "0" or the tree structure token is newer
		// than the cache time.
		boolean isCacheStale;

		int changesOccurredOnLeaves = 0;

		// check if there's a change on the leaves
		Vector connectors = new Vector();
		// Only the "30" connector is checked for leaf changes.
		connectors.add ( "30" );

		// The count is compared as a string, so any reply other than exactly "0" counts as a
		// change, and a null reply would throw.
		String filterChanges = ServiceLocator.getReader().countChangesSince ( connectors, CCalendarUtils.millisTimeToDateString(timestampCache) );

		// no change
		if ( filterChanges.equals("0") )
		{
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> no change detected on leaves");

			// With no token stored, or a failed lookup, the structure is treated as unchanged
			// since time 0.
			long latestTreeStructureChange = 0;
			try
			{
				// Any exception, including a cast failure on a non-Long value, is swallowed and
				// leaves the value at 0.
				Long tokenValue = (Long)ApiServlet.tokenMap.get ( (short)10 );
				if ( tokenValue != null )
				{
					latestTreeStructureChange = tokenValue.longValue();
				}
			}
			catch ( Exception e )
			{
			}

			// a change has been detected at least on the tree structure
			if ( timestampCache < latestTreeStructureChange )
			{
				CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> change(s) detected on tree structure");

				// The counter name says leaves, but a structure change also raises it, making the
				// cache stale.
				changesOccurredOnLeaves++;
			}
			else
			{
				CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> no change detected on tree structure");
			}
		}
		// a change has been detected
		else
		{
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> change(s) detected on leaves");

			// The structure token is not consulted once leaves have changed.
			changesOccurredOnLeaves++;
		}

		// changes occurred on the leaves and/or tree structure
		isCacheStale = (changesOccurredOnLeaves > 0 ? true : false);

		CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", ">>> Changes occurred since the cache was captured: "+isCacheStale);

		// not the same content
		if ( isCacheStale )
		{
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "Changes occurred since the cache was captured");
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "So we don't need to continue checking the other connectors...");
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
		}
		else
		{
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "No change detected");
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "-----------------------------------------------------------------------------");
		}

		// return
		return isCacheStale;
	}

	/*
	 * Document
	 */

	/**
	 * Retrieve the freeze state of a given document
	 * @param session the user session
	 * @param _documentId the document ID to check
	 * @return the freeze state
	 */
	public static String getFreezeStatus ( HttpSession session, String _documentId )
	{
		// Only the ID format is validated here; no right is checked before reading the state.
		String result = JsonApiHelper.validateInt ( "documentId", _documentId );
		if (result != null) return result;

		// get the document state
		short result2 = ServiceLocator.getReader().getDocumentFreezeStatus ( _documentId );

		// The short state from the service is wrapped under the "freezeStatus" key.
		return JsonApiHelper.valueResponse ( result2, "freezeStatus" );
	}

	/**
	 * Provide the requested document data that will be used to render the document tab content
	 * @param session the user session
	 * @param _documentId the document ID to display
	 * @param _freezeState the freeze state of the document
	 * @return the document as JSON, or an error
	 */
	public static String getDocumentByFrozenState ( HttpSession session, String _documentId, String _freezeState )
	{
		String result = JsonApiHelper.validateInt("documentId", _documentId);
		if (result != null) return result;

		// Validated as a boolean first so Boolean.parseBoolean below only sees accepted values.
		result = JsonApiHelper.validateBoolean("frozen", _freezeState);
		if (result != null) return result;

		// retrieve the document node
		Node node = ServiceLocator.getReader()
			.getDocumentNode ( _documentId, Boolean.parseBoolean(_freezeState), (CLocalization)session.getAttribute("localization"), ""+session.getAttribute("timetag_id") );

		// A null node is turned into an error response instead of being passed to the JSON
		// conversion.
		if (node == null)
			return JsonApiHelper.errorResponse("error fetching data");

		return CConversionUtils.xmlToJson(node);
	}

	/**
	 * Retrieve the details of a document
	 * @param session the user session
	 * @param _documentId the document ID
	 * @return the document details as JSON
	 */
	public static String getDocumentXml ( HttpSession session, String _documentId )
	{
		String result = JsonApiHelper.validateInt("documentId", _documentId);
		if (result != null) return result;

		// No null check here, unlike getDocumentByFrozenState, so a missing document relies on
		// xmlToJson's own handling.
		return CConversionUtils.xmlToJson(ServiceLocator.getReader().getDocumentDetailsNode(_documentId));
	}

	/**
	 * Retrieve the folder data of a document
	 * @param session the user session
	 * @param _documentId the document ID
	 * @return the folder data as JSON
	 */
	public static String getDocumentFolderXml ( HttpSession session, String _documentId )
	{
		String result = JsonApiHelper.validateInt("documentId", _documentId);
		if (result != null) return result;

		// convert the XML into a JSON string
		return CConversionUtils.xmlToJson ( ServiceLocator.getReader().getFolderNode ( "30", _documentId, (CLocalization)session.getAttribute("localization") ) );
	}

	/**
	 * Move a list of documents (IDs separated with a comma) into a given folder
	 * @param session the user session
	 * @param _itemIds the IDs of the documents to be moved, separated with a comma
	 * @param _targetId the target folder ID
	 * @return the status certifying that the documents have been moved
	 */
	public static String moveDocuments ( HttpSession session, String _itemIds, String _targetId )
	{
		// The comma list is split before validation so every single ID is checked as an integer.
		Vector itemIds = CConversionUtils.delimitedStringToStringVector ( _itemIds, "," );

		String result = JsonApiHelper.validateIntegerList("documentId", itemIds);
		if (result != null) return result;

		result = JsonApiHelper.validateInt("destParentFolderId", _targetId);
		if (result != null) return result;

		// Inputs are validated before the right check, so malformed requests fail even without the
		// right.
		result = JsonApiHelper.validateRight(session, 1202);
		if (result != null) return result;

		// If the list is empty the loop never runs and -1 is reported.
		int ret = -1;

		// move each document
		for ( int i = 0; i < itemIds.size(); i++ )
		{
			// Safe to parse because validateIntegerList accepted every entry.
			int itemId = Integer.parseInt ( (String)itemIds.get (i) );

			// move the element to the folder in the database
			ret = ServiceLocator.getUpdater().moveDocumentToFolder ( ""+itemId, _targetId );
			// The first failing move stops the loop; documents already moved stay moved and keep
			// their audit entries.
			if (ret<0) return JsonApiHelper.resultResponse(ret);

			// touch the change
			Calendar theCal = CCalendarUtils.getTimezonedInstance();
			// Each move is audited one by one right after it succeeds, naming the target folder.
			ServiceLocator.getInserter().insertChange ( "30", ""+itemId, CCalendarUtils.calendarToString(theCal), ""+session.getAttribute("user_id"), "90", NodeInfo2.bracketedNameFor((short)3,_targetId) );
		}

		return JsonApiHelper.resultResponse ( ret );
	}


	/**
	 * Mark an attachment as "active" in the database
	 * @param session the user session
	 * @param _documentId the document ID to activate
	 * @return the status of the update
	 */
	public static String linkAttachment ( HttpSession session, String _documentId )
	{
		String result = JsonApiHelper.validateInt("documentId", _documentId);
		if (result != null) return result;

		result = JsonApiHelper.validateRight(session, 1212);
		if (result != null) return result;

		// The value "1" marks the attachment active; the audit entry is written only when at least
		// one row was updated.
		int ret = ServiceLocator.getUpdater().updateFreezeStatus ( "table_folder_attach", "attachment_id", _documentId, "1");

		// success
		if ( ret > 0 )
		{
			// touch the change
			Calendar theCal = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange ( "30", _documentId, CCalendarUtils.calendarToString(theCal), ""+session.getAttribute("user_id"), "94", "" );
		}

		return JsonApiHelper.resultResponse ( ret );
	}

	/**
	 * Mark an attachment as "inactive" in the database
	 * @param session the user session
	 * @param _documentId the document ID to deactivate
	 * @return the status of the update
	 */
	public static String unlinkAttachment ( HttpSession session, String _documentId )
	{
		String result = JsonApiHelper.validateInt("documentId", _documentId);
		if (result != null) return result;

		result = JsonApiHelper.validateRight(session, 1213);
		if (result != null) return result;

		// The value "0" marks the attachment inactive, mirroring linkAttachment.
		int ret = ServiceLocator.getUpdater().updateFreezeStatus ( "table_folder_attach", "attachment_id", _documentId, "0" );

		// success
		if ( ret > 0 )
		{
			// touch the change
			Calendar theCal = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange ( "30", _documentId, CCalendarUtils.calendarToString(theCal), ""+session.getAttribute("user_id"), "95", "" );
		}

		return JsonApiHelper.resultResponse ( ret );
	}

	/**
	 * (Re)attach a document version to a given document
	 * @param session the user session
	 * @param _documentId the document ID to attach to
	 * @param _attachedDocumentId the document that serves as an attachment
	 * @param _versionSelected the version of the document that serves as an attachment
	 * @return the result of the attachment
	 */
	public static String attachToDocument ( HttpSession session, String _documentId, String _attachedDocumentId, String _versionSelected )
	{
		// Fetched first because the license refusal below needs a localized message before any
		// other check.
		CLocalization localization = (CLocalization)session.getAttribute ( "localization" );

		// block the action if the license doesn't allow it
		if (	AppSettings.pluginVersions.get("ZENRANO_REG") == null )
		{
			return JsonApiHelper.forbiddenResponse(localization.getTerm ( "error.title.Operation_forbidden_by_current_license" ));
		}

		String result = JsonApiHelper.validateInt("documentId", _documentId);
		if (result != null) return result;

		result = JsonApiHelper.validateRight(session, 1214);
		if (result != null) return result;

		// Signing must succeed before the field is set to "2"; on failure its response is returned
		// unchanged.
		result = ApiHandlers.signContent ( session, (short)30, _documentId, _attachedDocumentId, _versionSelected );

		if ( !JsonApiHelper.isSuccess(result) )
			return result;

		int ret = ServiceLocator.getUpdater().updateFreezeStatus ( "table_folder_attach", "attachment_id", _documentId, "2" );

		// success
		if ( ret > 0 )
		{
			// touch the change
			Calendar theCal = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange ( "30", _documentId, CCalendarUtils.calendarToString(theCal), ""+session.getAttribute("user_id"), "96", _versionSelected );
		}

		// The signing response is returned even if the field update did not touch any row.
		return result;
	}

	/**
	 * Retrieve the content of an attachment document
	 * @param session the user session
	 * @param _documentId the document ID to get the attachment from
	 * @return the attachment content
	 */
	public static String getAttachmentContent ( HttpSession session, String _documentId )
	{
		CLocalization localization = (CLocalization)session.getAttribute ( "localization" );

		// block the action if the license doesn't allow it
		if (	AppSettings.pluginVersions.get("ZENRANO_REG") == null )
		{
			return JsonApiHelper.forbiddenResponse(localization.getTerm ( "error.title.Operation_forbidden_by_current_license" ));
		}

		String result = JsonApiHelper.validateInt("documentId", _documentId);
		if (result != null) return result;

		result = JsonApiHelper.validateRight(session, 1214);
		if (result != null) return result;

		// Same license and right 1214 as attachToDocument.
		return ApiHandlers.renderVerificationResult ( session, (short)30, _documentId );
	}

	/**
	 * Request the database to delete one or several documents
	 * @param session the user session
	 * @param _documentIds the document IDs to delete from the database, separated with a comma
	 * @return the status of the deletion
	 */
	public static String deleteDocuments ( HttpSession session, String _documentIds )
	{
		Vector documentIds = CConversionUtils.delimitedStringToStringVector ( _documentIds, "," );

		// controls
		String result = JsonApiHelper.validateIntegerList("documentIds", documentIds);
		// Deletion runs in one call for the whole list, unlike moveDocuments.
		if (result != null) return result;

		result = JsonApiHelper.validateRight(session, 1211);
		if (result != null) return result;

		// remove the documents from the database
		int ret = ServiceLocator.getDeleter().deleteDocuments ( documentIds );

		// success
		if (ret>=0)
		{
			// touch the change
			Calendar theCal = CCalendarUtils.getTimezonedInstance();
			// All deleted IDs are audited in one call, only when the deletion did not report a
			// negative code.
			ServiceLocator.getInserter().insertChangesWithInfos ( "30", documentIds, new Vector(), CCalendarUtils.calendarToString(theCal), ""+session.getAttribute("user_id"), "110" );
		}

		return JsonApiHelper.resultResponse ( ret );
	}
}
