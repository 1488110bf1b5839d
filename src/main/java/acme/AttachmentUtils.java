/*
 * Wraps the inserter, reader and updater obtained from ServiceLocator to upload, fetch, lock,
 * commit and unlock attachments that belong to a record, where a short type picks the table and id
 * column through NodeInfo2. Each method turns the numeric ids into strings, catches any exception
 * from the storage call, traces it and returns -1, null or nothing instead of throwing. After a
 * successful write, most methods add a change entry stamped with the current timezoned time and a
 * user id. The checkout path of downloadAttachment sets a lock owner that unlockAttachment later
 * replaces with null.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.CMutableBoolean;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AttachmentUtils
	implements ImportTask, IConstants
{
	/////////////
	// methods //
	/////////////

	public static int uploadAttachment(HttpSession session,
									   HttpServletRequest request,
									   String tmpDir,
									   int maxSize,
									   short type,
									   int origRecordId)
	{
		int documentId = -1;
		try
		{
			// The record id is passed as a string and the last argument is always false here; any
			// exception ends the method with -1 before a change is logged.
			documentId = ServiceLocator.getInserter().createAttachment(session,
																			request,
																			NodeInfo2.tableName(type),
																			NodeInfo2.idColumnName(type),
																			origRecordId + "",
																			tmpDir,
																			maxSize,
																			false);
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short)1,AppSettings.traceLevel,true,"[disp attach   ]  ","couldn't upload attachment");
			return -1;
		}
		Calendar newCalendar = CCalendarUtils.getTimezonedInstance();
		// This runs outside the try, so an exception while logging propagates to the caller even
		// though the attachment was already created. If the session has no user_id attribute,
		// string concatenation records the text "null" as the user.
		ServiceLocator.getInserter().insertChange(type + "",
													origRecordId + "",
													CCalendarUtils.calendarToString(newCalendar),
													session.getAttribute("user_id") + "",
													"91",
													tmpDir);
		return documentId;
	}

	public static int uploadAttachment(HttpSession session,
									   HttpServletRequest request,
									   String tmpDir,
									   int maxSize,
									   int origRecordId)
	{
		int documentId = -1;
		try
		{
			// This overload always targets "table_folder"/"folder_id" (a document of the folder) and ignores the type.
			documentId = ServiceLocator.getInserter().createAttachment(session,
																			request,
																			"table_folder",
																			"folder_id",
																			origRecordId + "",
																			tmpDir,
																			maxSize,
																			false);
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short)1,AppSettings.traceLevel,true,"[disp attach   ]  ","couldn't upload attachment");
			return -1;
		}
		Calendar newCalendar = CCalendarUtils.getTimezonedInstance();
		// Unlike the typed overload, the change entry is keyed by the new document id rather than
		// by origRecordId, with its own fixed codes.
		ServiceLocator.getInserter().insertChange("30",
													documentId + "",
													CCalendarUtils.calendarToString(newCalendar),
													session.getAttribute("user_id") + "",
													"1" ,
													tmpDir);
		return documentId;
	}

	public static int uploadFile(short  type,
								 int    origRecordId,
								 File   file,
								 boolean quiet)
	{
		int documentId = -1;
		try
		{
			// quiet is passed through to the inserter and also decides below whether a change
			// entry is written.
			documentId = ServiceLocator.getInserter().uploadAttachment(NodeInfo2.tableName(type),
																		NodeInfo2.idColumnName(type),
																		origRecordId + "",
																		file,
																		quiet);
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short)1,AppSettings.traceLevel,true,"[disp attach   ]  ","couldn't upload attachment");
			// Unlike the session-based uploads, this path also asks ErrorHandler2 to prompt a
			// restart, as the other non-servlet methods here do.
			ErrorHandler2.promptRestartOnSqlError();
			return -1;
		}
		// With quiet set, no change entry is written and only the document id is returned.
		if (!quiet)
		{
			Calendar newCalendar = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange(type + "",
														origRecordId + "",
														CCalendarUtils.calendarToString(newCalendar),
														AppSettings.currentUserId + "",
														"91",
														file.getName());
		}
		return documentId;
	}

	public static File downloadAttachment(short  type,
										  int    origRecordId,
										  boolean checkout,
										  boolean readOnly)
	{
		File file = null;
		try
		{
			// Checkout always fetches the file writable, ignoring readOnly, and then locks the
			// record to AppSettings.currentUserId. A lock failure lands in the same catch, so the
			// already fetched file is dropped and null is returned. A fresh CMutableBoolean is
			// passed on each fetch and never read afterwards.
			if (checkout)
			{
				file = ServiceLocator.getReader().fetchFile(NodeInfo2.tableName(type),
																	origRecordId + "",
																	false, // read only
																	null,
																	null,
																	new CMutableBoolean());
				ServiceLocator.getUpdater().lockAttachment(NodeInfo2.tableName(type),
														origRecordId + "",
														AppSettings.currentUserId);
			}
			else
			{
				file = ServiceLocator.getReader().fetchFile(NodeInfo2.tableName(type),
																	origRecordId + "",
																	readOnly, // read only
																	null,
																	null,
																	new CMutableBoolean());
			}
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short)1,AppSettings.traceLevel,true,"[disp attach   ]  ","couldn't download attachment");
			ErrorHandler2.promptRestartOnSqlError();
			return null;
		}
		return file;
	}

	public static void commitAttachment(short  type,
										int    origRecordId,
										int    documentId,
										File   file,
										int    oldVersionNumber)
	{
		try
		{
			// The new version is oldVersionNumber + 1, so 4 becomes "5". The commit goes by
			// documentId, while the change entry below goes by origRecordId.
			ServiceLocator.getInserter().commitAttachment(NodeInfo2.tableName(type),
															documentId + "",
															file,
															(oldVersionNumber+1) + "");
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short)1,AppSettings.traceLevel,true,"[disp attach   ]  ","couldn't commit attachment");
			ErrorHandler2.promptRestartOnSqlError();
			return;
		}
		Calendar newCalendar = CCalendarUtils.getTimezonedInstance();
		// This also runs outside the try. For a file named plan.txt and old version 4, the entry
		// text reads "plan.txt (for more details, check revision r5)".
		ServiceLocator.getInserter().insertChange(type + "",
													origRecordId + "",
													CCalendarUtils.calendarToString(newCalendar),
													AppSettings.currentUserId + "",
													"93",
													file.getName() + " (for more details, check revision r" + (oldVersionNumber+1) + ")");
		return;
	}

	public static void unlockAttachment(short  type,
										int    origRecordId)
	{
		try
		{
			// This is the same updater call as the checkout in downloadAttachment, but with null
			// in place of the user id set at checkout.
			ServiceLocator.getUpdater().lockAttachment(NodeInfo2.tableName(type),
													origRecordId + "",
													null);
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short)1,AppSettings.traceLevel,true,"[disp attach   ]  ","couldn't unlock attachment");
			ErrorHandler2.promptRestartOnSqlError();
			return;
		}
		return;
	}
}
