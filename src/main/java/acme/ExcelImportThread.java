/*
 * Imports one worksheet of an Excel workbook, read with the jxl library, into the application's
 * company, folder and SUT records. Each data row names a company, a slash-separated folder path, a
 * SUT name, version and description, plus custom field values whose names come from the header
 * row. For each row, importSheet finds or creates the company, then each folder level, then the
 * SUT. It creates, versions, copies or skips the SUT according to importMode, using the reader and
 * inserter from ServiceLocator. The private helpers share the custom field tables loaded at the
 * start of importSheet and add to the public counters, so importSheet is the only entry point.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ExcelImportThread
	implements ImportTask
{
	private final File sheetFile;
	/**
	 * lastRow is the index of the last data row and is included in the import; row 0 is the header
	 * row.
	 */
	private final int sheetNumber, lastRow;
	/**
	 * 1 adds a new version to an existing SUT, 3 creates a renamed copy of it, and any other value
	 * leaves an existing SUT untouched.
	 */
	private final short importMode;
	private final String userName;
	/**
	 * The user groups in this vector are added to every newly created company and folder; the
	 * result is checked against its size.
	 */
	private final Vector accessRights;
	private final CLocalization localization;
	
	/**
	 * Incremented for every row the loop visits, including rows skipped for missing fields or
	 * failed lookups.
	 */
	int rowsProcessed = 0; // number of rows in current sheet
	/**
	 * Both tables are reloaded by each importSheet call and are passed with every row's values to
	 * sendCustomFieldValues.
	 */
	Hashtable customFieldIds = null; // contains all custom field ids according to their name (key: custom field name)
	Hashtable customFieldTypes = null; // contains all custom field types according to their name (key: custom field name)
	boolean initialized = false;
	/**
	 * createdCount adds one per successful write step rather than one per record, so a fully
	 * successful insertSut adds 4. contentCount counts versions that addSutVersion created and
	 * linked, and linkErrorCount counts failed moveSutTag calls there.
	 */
	public int createdCount, errorCount, contentCount, linkErrorCount;

	
	/**
	 * Only stores the arguments; the workbook is not opened until importSheet runs.
	 */
	public ExcelImportThread(File sheetFile, int sheetNumber, int lastRow, short importMode, String userName, Vector accessRights, CLocalization localization, String fileName)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");

		this.sheetFile = sheetFile;
		this.sheetNumber = sheetNumber;
		this.lastRow = lastRow;
		this.importMode = importMode;
		this.userName = userName;
		this.accessRights = accessRights;
		this.localization = localization;
	}

	
	/**
	 * Loads the custom field definitions, opens the sheet, collects custom field names from the
	 * header, then handles rows 1 to lastRow in order. Each row's company and folder ids carry
	 * over to later rows whose cells are blank.
	 */
	public void importSheet()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing custom fields...");
		
		// The same record list is read once and turned into two name-keyed tables: one mapping to
		// the id and one mapping to the type.
		String customFieldsTable = ServiceLocator.getReader().getRecordListXml((short) 11, false, 0, 0);
		customFieldIds = CConversionUtils.xmlListToStringStringHashtable(customFieldsTable, "name", "id");
		customFieldTypes = CConversionUtils.xmlListToStringStringHashtable(customFieldsTable, "name", "type");
		
		Sheet sheetObj = null;		
		Cell companyNameCell, pathCell, sutNameCell, sutVersionCell, sutDescriptionCell;
		
		try {
			WorkbookSettings ws = new WorkbookSettings();
			// The workbook's text cells are decoded with the Windows-1252 character set.
			ws.setEncoding("Cp1252");
			Workbook sheetList = Workbook.getWorkbook(sheetFile, ws);
			sheetObj = sheetList.getSheet(sheetNumber);
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure to open the file or find the sheet ends the import quietly, with no counter
		// changed.
		if (sheetObj == null)
		{
			return;
		}
		HashMap folders = new HashMap();
		Vector customFields = new Vector();
		// Custom field names are read from header cells starting at column 5 and stop at the first
		// blank header or the last column. For example, headers in columns 5 and 6 with column 7
		// blank give two fields.
		for (int i = 5; i < sheetObj.getColumns() && sheetObj.getCell(i, 0).getContents().trim().length() > 0; ++i)
		{
			customFields.add(sheetObj.getCell(i, 0).getContents());
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "custom fields to be imported: " + customFields);
		
		// These four values outlive a single row, so a row with blank company or folder cells
		// reuses the previous row's ones.
		int companyId = 0;
		int folderId = 0;
		String currentPath = "";
		String companyPath = "";
	importloop:
		for (int i = 1; i <= lastRow; ++i)
		{
			rowsProcessed++;
			
			companyNameCell = sheetObj.getCell(0, i);
			pathCell = sheetObj.getCell(1, i);
			sutNameCell = sheetObj.getCell(2, i);
			sutVersionCell = sheetObj.getCell(3, i);
			sutDescriptionCell = sheetObj.getCell(4, i);
			
			// check for mandatory fields. if one is not set: log error and continue with next row
			boolean ok = true;
			
			// A blank company or folder cell is accepted only when an earlier row left a positive
			// id. After a failed company or folder, the id is -1, so later blank rows are rejected
			// until a row succeeds again.
			if (companyNameCell.getContents().trim().length() == 0 && companyId <= 0)
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Company\" is mandatory");
				ok = false;
			}
			if (pathCell.getContents().trim().length() == 0 && folderId <= 0)
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Folder\" is mandatory");
				ok = false;
			}
			if (sutNameCell.getContents().trim().length() == 0)
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Name\" is mandatory");
				ok = false;
			}
			if (sutVersionCell.getContents().trim().length() == 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Version\" is mandatory");
				ok = false;
			}
			if (!ok) continue importloop;
				
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "----------------------------- row " + i + " ---------------------------------");

			// build xml doc for custom fields
			StringBuffer customFieldsXml = new StringBuffer();
			// Each row's custom field values are wrapped in an XML list with escaped attributes
			// and parsed into the node list handed to the SUT helpers. Column 5 + j holds the
			// value for header j.
			customFieldsXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			customFieldsXml.append("<list>");
			for (int j = 0; j < customFields.size(); ++j)
			{
				customFieldsXml.append("<customField name=\"" + CTextUtils.escapeAttributeString((String)customFields.get(j)) + "\" value=\"" + CTextUtils.escapeAttributeString(sheetObj.getCell(5 + j, i).getContents()) + "\"/>");
			}
			customFieldsXml.append("</list>");
			Document customFieldsXmlDoc = CXmlDocumentFactory.createXMLDoc(customFieldsXml.toString());
			NodeList customFieldsNodeList = CXmlDocumentFactory.getNodeList(customFieldsXmlDoc, "customField");

			// -------------- company --------------------

			String companyName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(companyNameCell.getContents().trim()), 128);
			// Names are trimmed, cleaned of forbidden characters and cut to 128 characters before
			// any lookup, so the lookup uses the stored form.
			if (companyName.length() != 0)
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating company: " + companyName);
			
				// The company is matched by exact name only; insertCompany is called just when no
				// match is found.
				int existingCompanyId = ServiceLocator.getReader().findIdByColumn("table_company", "company_name", companyName);
				if (existingCompanyId > 0)
				{
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "company " + companyName + " already exists (id=" + existingCompanyId + ")");
				
					companyId = existingCompanyId;
				}
				else
				{	
					companyId = insertCompany(companyName);
				}
				// A failed company skips the whole row, and companyId keeps the failed value for
				// the next row's mandatory check.
				if (companyId <= 0)
				{
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "couldn't find and/or create the company " + companyName + "!");
					continue importloop;
				}
				// companyPath becomes the first segment of the folder cache keys, so equal folder
				// paths under different companies are cached separately.
				companyPath = companyName;
			}
			
			// -------------- folder --------------------

			String path = CFileUtils.removeEndingSlashOrBackslashInPath(pathCell.getContents().trim());
			// The path has its trailing slash removed and is split on "/". Each segment becomes
			// one level, created under the level before it.
			if (path.length() != 0)
			{
				String[] folderNames = path.split("/");
			
				currentPath = companyPath + "/";
					
				// create all non-existent sub folders
				int parentFolderId = 2;
				// Parent id 2 marks the top level; insertFolder treats that value as a root folder
				// of the company.
				for (int j = 0; j < folderNames.length; ++j)
				{
					String nextName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(folderNames[j].trim()), 128);
					// Cache keys are full paths ending in "/". With company "Acme" and path "a/b",
					// the keys are "Acme/a/" and "Acme/a/b/". A level seen earlier in this import
					// is reused without a database call.
					if ((Integer)folders.get(currentPath + nextName + "/") != null)
					{
						folderId = (Integer)(folders.get(currentPath + nextName + "/")); // folder already exists
						currentPath = currentPath + nextName + "/";
						parentFolderId = folderId;
					}
					else
					{	
						// Only levels missing from the cache reach insertFolder, which may still
						// return an existing database folder with that name under the same parent.
						folderId = insertFolder(nextName, parentFolderId, companyId);
						if (folderId <= 0)
						{
							// Stopping at the first failed level leaves folderId at or below zero,
							// so the check below skips the row.
							break;
						}
						folders.put(currentPath + nextName + "/", folderId);
						currentPath = currentPath + nextName + "/";
						parentFolderId = folderId;
					}
				}
			}
			if (folderId <= 0)
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "couldn't find and/or create the folder " + path + "!");
				continue importloop;
			}
			
			// ----------- sut ---------------------
			
			String sutName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(sutNameCell.getContents().trim()), 128);
			// The description is not cut to 128 characters; it is only trimmed and converted with
			// htmlToPseudoHtml.
			String sutVersion = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(sutVersionCell.getContents().trim()), 128);
			String sutDescription = CConversionUtils.htmlToPseudoHtml(sutDescriptionCell.getContents().trim());
			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating sut: " + currentPath + "/" + sutName);
			
			// The match uses name and version only, not the folder, so a SUT with that name and
			// version in another folder also counts as existing.
			int existingSutId = ServiceLocator.getReader().findSutIdByNameAndVersion(sutName, sutVersion); // check if sut with same name AND version already exists
			if (existingSutId > 0)
			{
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "sut " + currentPath + "/" + sutName + " already exists (id=" + existingSutId + ")");
				
				int sutId = existingSutId;
				
				// The helpers' return values are not checked here; their failures are recorded
				// only through the counters.
				if (importMode == 1)
				{
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "updating sut " + currentPath + "/" + sutName + "...");
					
					addSutVersion(folderId, sutId, sutName, sutVersion, sutDescription, customFieldsNodeList);
				}
				else if (importMode == 3)
				{
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "renaming sut " + currentPath + "/" + sutName + "...");

					insertRenamedSut(folderId, sutId, sutName, sutVersion, sutDescription, customFieldsNodeList);
				}
				else
				{
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "skipping sut " + currentPath + "/" + sutName + "...");
				}
			}
			else // sut with same name and version does not exist -> create
			{
				// Only a SUT with no name-and-version match is created with its original name in
				// the resolved folder.
				insertSut(folderId, sutName, sutVersion, sutDescription, customFieldsNodeList);
			}
		} // next row
	}

	
	/**
	 * Returns the new company id, or -1 with errorCount raised if creation fails. A mismatch in
	 * added access rights is only traced and is not counted as an error, unlike in insertFolder.
	 */
	private int insertCompany(String companyName)
	{
		int userId = ServiceLocator.getInserter().createCompany(companyName);
		if (userId <= 0)
		{
			errorCount++;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting company " + companyName + " failed!");
			
			return(-1);
		}
		else // company inserted
		{
			if (accessRights.size() > 0) // copy access rights from user that imports the companies...
			{	
				int insertedCompanyRights = ServiceLocator.getInserter().addUserGroupsToCompany(accessRights, "" + userId);

				if (insertedCompanyRights != accessRights.size())
				{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted access rights: " + insertedCompanyRights + " - should be " + accessRights.size() + " !!!");
				}
			}
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted company " + companyName + " - id=" + userId);
			
			// log this
			Calendar cNow = CCalendarUtils.getTimezonedInstance();
			// Each successful insert is recorded in the change log with the change kind, record
			// id, current timestamp, importing user and the marker "(import)".
			ServiceLocator.getInserter().insertChange("13",
												"" + userId,
												CCalendarUtils.calendarToString(cNow),
												userName,
												"1",
												"(import)");
			return(userId);
		}
	}
	
	
	/**
	 * folderType is the parent folder's id, with 2 for the top level. Returns an existing folder's
	 * id if one matches, otherwise the new id, or -1 after raising errorCount.
	 */
	private int insertFolder(String folderName, int folderType, int companyId)
	{
		// Root folders are matched by name, parent 2 and company. Lower levels are matched by name
		// and parent id only, since the parent already belongs to one company.
		if (folderType == 2)
		{
			// check if root folder already exists...
			int existingRootFolderId = ServiceLocator.getReader().findIdByThreeColumns("table_folder", "folder_name", folderName, "folder_id_2", "2", "company_id", "" + companyId);
			if (existingRootFolderId > 0)
			{
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "root folder " + folderName + " already exists (id=" + existingRootFolderId + ")");

				return(existingRootFolderId);
			}
			
			// A new folder adds one to createdCount, plus one more when all access rights are
			// added. A shortfall in access rights adds to errorCount instead, but the folder id is
			// still returned.
			int folderId = ServiceLocator.getInserter().insertCompanyFolder(folderName, "2", "" + companyId, "");
			if (folderId > 0)
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted root folder " + folderName + " - id=" + folderId);
				createdCount++;
				if (accessRights.size() > 0) // copy access rights from user...
				{
					int insertedFolderRights = ServiceLocator.getInserter().addUserGroupsToFolder(accessRights, "" + folderId);

					if (insertedFolderRights != accessRights.size())
					{
						errorCount++;
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "number of inserted access rights: " + insertedFolderRights + " - should be " + accessRights.size() + " !!!");
					}
					else
					{
						createdCount++;
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + folderName + " in user's user groups");
					}
				}
				// log this
				Calendar cNow = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange("3",
													"" + folderId,
													CCalendarUtils.calendarToString(cNow),
													userName,
													"1",
													"(import)");
				
				return(folderId);
			}
			else
			{
				errorCount++;
				return(-1);
			}
		}
		else // no root folder
		{
			// check if folder with same name already exists...
			int existingFolderId = ServiceLocator.getReader().findIdByTwoColumns("table_folder", "folder_name", folderName, "folder_id_2", "" + folderType);
			// A folder found here is returned without touching createdCount or the change log.
			if (existingFolderId > 0)
			{
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "root folder " + folderName + " already exists (id=" + existingFolderId + ")");

				return(existingFolderId);
			}

			int folderId = ServiceLocator.getInserter().insertCompanyFolder(folderName, "" + folderType, "" + companyId, "");
			if (folderId > 0)
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted root folder " + folderName + " - id=" + folderId);
				createdCount++;
				if (accessRights.size() > 0) // copy access rights from user that imports the folders...
				{	
					int insertedFolderRights = ServiceLocator.getInserter().addUserGroupsToFolder(accessRights, "" + folderId);

					if (insertedFolderRights != accessRights.size())
					{
						errorCount++;
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "number of inserted access rights: " + insertedFolderRights + " - should be " + accessRights.size() + " !!!");
					}
					else
					{
						createdCount++;
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + folderName + " in user's user groups");
					}
				}
				// log this
				Calendar cNow = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange("3",
													"" + folderId,
													CCalendarUtils.calendarToString(cNow),
													userName,
													"1",
													"(import)");
				
				return(folderId);
			}
			else
			{
				errorCount++;
				return(-1);
			}
		}
	}
	
	
	/**
	 * Adds a new content record to an existing SUT and moves the SUT's tag onto it. Returns the
	 * new content id, or -1 if any step fails; content created before a later failure stays in
	 * place.
	 */
	private int addSutVersion(int folderId, int sutId, String sutName, String sutVersion, String sutDescription, NodeList customFieldsNodeList)
	{
		// insert new content with new version
		int numberOfVersions = 1;
		// If the count cannot be parsed, including a null string, the count stays at 1. The new
		// content then gets version number 2.
		try { 
			// read current number of versions:
			String sutVersionsStr = ServiceLocator.getReader().getSutVersionCount("" + sutId);
			numberOfVersions = Integer.parseInt(sutVersionsStr); 
		} catch (NumberFormatException e) { /* do nothing */ }
		
		// read id of next (not yet existing) sut_content revision. if none so far, revision 0.
    String nextContentContentRevision = ServiceLocator.getReader().getNextContentRevision("" + sutId);
    // A missing or blank next revision is treated as revision "0".
    if (nextContentContentRevision == null || nextContentContentRevision.trim().length() == 0)
    {
      nextContentContentRevision = "0";
    }
		
		// The version number is one past the current count. For example, 3 existing versions give
		// the new content "4".
		int contentId = ServiceLocator.getInserter().createSutData("" + sutId, sutVersion, "", "", sutDescription, "", "", "" + (numberOfVersions+1), nextContentContentRevision);
		if (contentId <= 0)
		{
			errorCount++;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting sut content " + sutName + " failed!");
			
			return(-1);
		}
		else // new content inserted, update the link
		{		
			createdCount++;
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted sut content " + sutName + " - id=" + contentId);

			// A failed tag move counts under linkErrorCount rather than errorCount, and the new
			// content remains without the tag.
			if (ServiceLocator.getInserter().moveSutTag("" + sutId, "" + contentId) <= 0)
			{
				linkErrorCount++;
				return(-1);
			}
			contentCount++;
			
			// Custom field values are attached to the new content record, not to the SUT itself.
			if (ErrorHandler2.sendCustomFieldValues(customFieldsNodeList, customFieldIds, customFieldTypes, "" +contentId, false) <= 0)
			{
				errorCount++;
				return(-1);
			}
			else
			{
				createdCount++;
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted new sut version " + sutName + " - id=" + contentId);
				
				Calendar cNow = CCalendarUtils.getTimezonedInstance(); // write log
				ServiceLocator.getInserter().insertChange("11",
													"" + sutId,
													CCalendarUtils.calendarToString(cNow),
													userName,
													"1",
													"(import)");
			}		
		}
		return(contentId);
	}
	
	
	/**
	 * Creates a new SUT in the target folder under a name made unique by UniqueNameGenerator, then
	 * gives it a first content record, a tag and custom field values. Returns the new SUT id, or
	 * -1 at the first failed step.
	 */
	private int insertRenamedSut(int folderId, int sutId, String sutName, String sutVersion, String sutDescription, NodeList customFieldsNodeList)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating dynamically renamed sut " + sutName + "...");
		
		// The base name is cut to 113 characters, 15 fewer than the 128-character limit applied to
		// names in importSheet.
		String newSutName = UniqueNameGenerator.makeNewName("table_sut", "sut_name", "folder_id", CTextUtils.left(sutName, 113), folderId); 
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "new name: " + newSutName);
		
		int newSutId = ServiceLocator.getInserter().createSut("" + folderId, newSutName);
		if (newSutId <= 0)
		{
			errorCount++;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting sut " + sutName + " failed!");
			
			return(-1);
		}
		else // sut inserted
		{
			createdCount++;
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted sut " + sutName + " - id=" + newSutId);
			
			int contentId = 0;
			// The first content of a new SUT always gets version number "1" and revision "0".
			contentId = ServiceLocator.getInserter().createSutData("" + newSutId, sutVersion, "", "", sutDescription, "", "", "1", "0");
			if (contentId <= 0)
			{
				errorCount++;
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting sut content " + sutName + " failed!");

				return(-1);
			}
			createdCount++;
			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted sut content " + sutName + " - id=" + contentId);
				
			// The tag is attached to the content id with the value "10", the same as in insertSut.
			if (ServiceLocator.getInserter().tagSut("" + contentId, "10") <= 0) // just create the needed links
			{
				errorCount++;
				return(-1);
			}
			else // link inserted
			{
				createdCount++;
				
				if (ErrorHandler2.sendCustomFieldValues(customFieldsNodeList, customFieldIds, customFieldTypes, "" +contentId, false) <= 0)
				{
					errorCount++;
					return(-1);
				}
				
				createdCount++;
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted sut " + sutName + " - id=" + newSutId);

				Calendar cNow = CCalendarUtils.getTimezonedInstance();
				// The change is logged against the new SUT's id, not the existing one it was
				// copied from.
				ServiceLocator.getInserter().insertChange("11",
													"" + newSutId,
													CCalendarUtils.calendarToString(cNow),
													userName,
													"1",
													"(import)");
			}
			return(newSutId);
		}
	}

	
	/**
	 * Creates a SUT under its given name, then its first content record, tag and custom field
	 * values, in that order. Returns the SUT id, or -1 at the first failed step with the earlier
	 * records left in place.
	 */
	private int insertSut(int folderId, String sutName, String sutVersion, String sutDescription, NodeList customFieldsNodeList)
	{		
		// createSut returns the new SUT's id or a value at or below zero; that id is the parent
		// for the content record created next.
		int sutId = ServiceLocator.getInserter().createSut("" + folderId, sutName);
		if (sutId <= 0)
		{
			errorCount++;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting sut " + sutName + " failed!");
			
			return(-1);
		}
		else // sut inserted
		{
			createdCount++;
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted sut " + sutName + " - id=" + sutId);

			int contentId = 0;
			contentId = ServiceLocator.getInserter().createSutData("" + sutId, sutVersion, "", "", sutDescription, "", "", "1", "0");
			if (contentId <= 0)
			{
				errorCount++;
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting sut content " + sutName + " failed!");

				return(-1);
			}
			createdCount++;
			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted sut content " + sutName + " - id=" + contentId);
				
			if (ServiceLocator.getInserter().tagSut("" + contentId, "10") <= 0) // just create the needed links
			{
				errorCount++;
				return(-1);
			}
			else // link inserted
			{
				createdCount++; // again link inserted counts one as created
				
				// A result at or below zero from sendCustomFieldValues is treated as failure, so
				// the SUT and its tagged content exist but the method returns -1.
				if (ErrorHandler2.sendCustomFieldValues(customFieldsNodeList, customFieldIds, customFieldTypes, "" +contentId, false) <= 0)
				{
					errorCount++;
					return(-1);
				}
				
				createdCount++;
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted sut " + sutName + " - id=" + sutId);

				Calendar cNow = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange("11",
													"" + sutId,
													CCalendarUtils.calendarToString(cNow),
													userName,
													"1",
													"(import)");
			}
			
			return(sutId);
		}		
	}
	
}
