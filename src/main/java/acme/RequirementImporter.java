package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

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

/**
 * Imports requirements from one sheet of an Excel workbook. Column 0 is the folder path, columns 1
 * to 9 are the fixed fields, and custom fields start at column 10. The public counters add up the
 * results over the whole run.
 */
public class RequirementImporter implements ImportTask {

	int					rowsProcessed	= 0;
	Hashtable			customFieldIds	= null;
	Hashtable			customFieldTypes= null;
	boolean				aborted			= false;

	public int insertCount, errorCount, versionCount, updateFailures;

	private final short		importMode;
	private final String		userName;
	private final Vector		userGroups;
	private final File		sourceFile;
	private final int			sheetIndex;
	private final int			rowCount;
	private final CLocalization	localization;

	public RequirementImporter(File sourceFile, int sheetIndex, int rowCount, short mode, String userName, Vector userGroups, CLocalization localization, String importField) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");

		// set member variables
		this.sourceFile = sourceFile;
		this.sheetIndex = sheetIndex;
		this.rowCount = rowCount;
		this.importMode = mode;
		this.userName = userName;
		this.userGroups = userGroups;

		this.localization = localization;

	}

	public void runImport() {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing custom fields...");

		// retrieve all existing custom field ids & custom field types in a hashtable
		String customFieldsXml = ServiceLocator.getReader().getCustomFieldsXml((short) 4, false, 0, 0);
		customFieldIds = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml, "name", "id");
		customFieldTypes = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml, "name", "type");

		// read the relevant columns of the Excel file
		Workbook wb = null;
		Sheet s = null;

		try {

			WorkbookSettings ws = new WorkbookSettings();
			ws.setEncoding("Cp1252");
			wb = Workbook.getWorkbook(sourceFile, ws);
			// If reading fails, the error is only printed and the sheet stays null, so nothing is
			// read.
			s = wb.getSheet(sheetIndex);

		} catch (BiffException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();

		};

		if (s == null) {
			return;
		}

		Cell rowDirName;

		Cell rowReq_Name; /* name */
		Cell rowReq_Type; /* type */
		Cell rowReq_Priority; /* priority */
		Cell rowReq_Status; /* status */
		Cell rowReq_Descr; /* description */
		Cell rowReq_S_A; /* score A */
		Cell rowReq_S_B; /* score B */
		Cell rowReq_S_C; /* score C */
		Cell rowReq_S_D; /* score D */

		HashMap folders = new HashMap(); /* path -> folder id */
		Vector customFields = new Vector(); /* String */

		// custom field names are in the header row, starting at column 10,
		// up to the first empty cell
		for (int i = 10; i < s.getColumns(); i++) {

			if (s.getCell(i, 0).getContents().trim().length() > 0)
			{
				customFields.add(s.getCell(i, 0).getContents());
			} else {
				break;
			};

		};

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "custom fields to be imported: "
				+ customFields);

		// iterate through all rows of the worksheet
		int folderId = 0;

		String theFolderName = "";
		boolean allNamesValid;

		// Row 0 is the header, so rows run from 1 to rowCount inclusive. rowCount therefore counts
		// data rows only.
		for (int r = 1; r <= rowCount; r++) {

			rowsProcessed++;

			allNamesValid = true;

			rowDirName = s.getCell(0, r);
			rowReq_Name = s.getCell(1, r);
			rowReq_Type = s.getCell(2, r);
			rowReq_Priority = s.getCell(3, r);
			rowReq_Status = s.getCell(4, r);
			rowReq_Descr = s.getCell(5, r);
			rowReq_S_A = s.getCell(6, r);
			rowReq_S_B = s.getCell(7, r);
			rowReq_S_C = s.getCell(8, r);
			rowReq_S_D = s.getCell(9, r);

			// a row needs a folder (or a folder from a previous row) AND a name
			if (rowDirName.getContents().trim().length() == 0 && folderId <= 0) {

				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Folder\" is mandatory");

				allNamesValid = false;

			};

			if (rowReq_Name.getContents().trim().length() == 0)
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
					"Column \"Name\" is mandatory");

				allNamesValid = false;
			};

			if (allNamesValid)
			{

				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
					"----------------------------- row " + r + " ---------------------------------");

				// first create an XML string with all the custom field values
				StringBuffer sb = new StringBuffer();
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				sb.append("<list>");

				for (int k = 0; k < customFields.size(); k++)
				{
					// Custom field values are read from the same column offsets as the headers.
					// For example, the header in column 12 takes its value from column 12 of this
					// row.
					sb.append("<customField name=\""
							+ CTextUtils.escapeAttributeString((String) customFields.get(k))
							+ "\" value=\""
						+ CTextUtils.escapeAttributeString(s.getCell(k + 10, r).getContents()) + "\"/>");
				};

				sb.append("</list>");

				Document doc = CXmlDocumentFactory.createXMLDoc(sb.toString());
				NodeList customFieldList = CXmlDocumentFactory.getNodeList(doc, "customField");

				// now iterate through the folders if any is specified
				String folderPath =
					CFileUtils.removeEndingSlashOrBackslashInPath(rowDirName.getContents().trim());

				// an empty folder cell keeps the folder of the previous row
				if (folderPath.length() != 0)
				{

					// create this "absolute" path if it does not exist (we do not support
					// relative paths for the moment)
					String[] nodeNames = folderPath.split("/");

					theFolderName = "";
					// Each path starts at parent id 3, the same start for every row.
					int parentId = 3;

					for (int i = 0; i < nodeNames.length; i++)
					{

						// Each part is cleaned and cut to 128 characters before the cache lookup,
						// so the cache keys match the names actually stored.
						String theNode = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(nodeNames[i].trim()), 128);

						if (folders.get(theFolderName + theNode + "/") != null)
						{

							// folder already known
							folderId = ((Integer) folders.get(theFolderName + theNode + "/")).intValue();
							theFolderName = theFolderName + theNode + "/";
							parentId = folderId;

						} else {

							// check for existence first, create it if it does not exist
							folderId = findOrCreateFolder(theNode, parentId);

							// On failure the loop stops with folderId at or below zero, and the
							// row is then skipped below.
							if (folderId <= 0) {

								// could not retrieve the folder
								break;

							} else {

								// folder found or created with success

								// store the id of the current "theNode" in the hashtable with the
								// full path of the name, so we're sure to redirect the next rows
								// appropriately
								folders.put(theFolderName + theNode + "/", new Integer(folderId));
								theFolderName = theFolderName + theNode + "/";
								parentId = folderId;

							};

						};

					};

				};

				if(folderId <= 0)
				{
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
						"couldn't find and/or create the folder " + folderPath + "!");
				} else {

					// retrieve the requirement's name, and replace illegal characters, if any
					String theName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(rowReq_Name.getContents().trim()), 128);

					String theType = rowReq_Type.getContents().trim();
					String thePriority = rowReq_Priority.getContents().trim();
					String theStatus = rowReq_Status.getContents().trim();
					String theDescription = CConversionUtils.htmlToPseudoHtml(rowReq_Descr.getContents().trim());

					String theScore_A = rowReq_S_A.getContents().trim();
					String theScore_B = rowReq_S_B.getContents().trim();
					String theScore_C = rowReq_S_C.getContents().trim();
					String theScore_D = rowReq_S_D.getContents().trim();

					// *** implicit type conversion / default values ***
					// - type = integer
					//       empty/wrong format (not integer) -> default = 10
					if (theType.length() == 0 || !CUtils.isAnInteger(theType)) {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
							"Invalid value for \"Type\" - Setting default value...");
						theType = "10";
					};

					// - priority = 10, 20 or 30
					//       anything else -> default = 10
					if (!thePriority.equalsIgnoreCase("30") && !thePriority.equalsIgnoreCase("20") && !thePriority.equalsIgnoreCase("10")) {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
							"Invalid value for \"Priority\" - Setting default value...");
						thePriority = "10";
					};

					// - status = 10, 20 or 30
					//       anything else -> default = 10
					if (!theStatus.equalsIgnoreCase("10") && !theStatus.equalsIgnoreCase("20") && !theStatus.equalsIgnoreCase("30")) {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
							"Invalid value for \"Status\" - Setting default value...");
						theStatus = "10";
					};

					// - score A
					//       empty/invalid -> default = 0
					if (theScore_A.length() == 0 || !RequirementUtils.isValidRiskLevel(theScore_A))
					{
						theScore_A = "0";
					};

					// - score B
					//       empty/invalid -> default = 0
					if (theScore_B.length() == 0 || !RequirementUtils.isValidRiskLevel(theScore_B))
					{
						theScore_B = "0";
					};

					// - score C
					//       empty/invalid -> default = 0
					if (theScore_C.length() == 0 || !RequirementUtils.isValidRiskLevel(theScore_C))
					{
						theScore_C = "0";
					};

					// - score D
					//       empty/invalid -> default = 0
					if (theScore_D.length() == 0 || !RequirementUtils.isValidRiskLevel(theScore_D))
					{
						theScore_D = "0";
					};

					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
						"creating requirement: " + theFolderName + "/" + theName);

					// prevent the re-creation of an existing leaf
					int leafId = ServiceLocator.getReader().findNodeId(
						"table_req_int",
						"requirement_name", theName,
						"folder_id", "" + folderId);

					if (leafId > 0)
					{
						CTraceUtils.trace((short) 2,
							AppSettings.traceLevel, true, "#thread import #  ",
							"requirement " + theFolderName + "/" + theName
									+ " already exists (id=" + leafId + ")");
						int updateId = leafId;

						// Mode 1 adds a new version to the existing requirement. Mode 3 creates a
						// copy under a new unique name. Any other mode skips the row.
						if (importMode == 1)
						{

							// add a new version to the existing requirement
							CTraceUtils.trace((short) 3,
								AppSettings.traceLevel, true, "#thread import #  ",
								"updating requirement " + theFolderName + "/" + theName + "...");
							updateId =
								updateRequirement(folderId,
									updateId, theName, theType, thePriority, theStatus,
									theDescription, Short.parseShort(theScore_A),
									Short.parseShort(theScore_B), Short.parseShort(theScore_C),
									Short.parseShort(theScore_D), customFieldList);

						} else if (importMode == 3) {

							// create a new requirement under a generated unique name
							CTraceUtils.trace((short) 3,
								AppSettings.traceLevel, true, "#thread import #  ",
								"renaming requirement " + theFolderName + "/" + theName + "...");
							updateId =
								renameRequirement(folderId,
									updateId, theName, theType, thePriority, theStatus,
									theDescription, Short.parseShort(theScore_A),
									Short.parseShort(theScore_B), Short.parseShort(theScore_C),
									Short.parseShort(theScore_D), customFieldList);

						} else {

							CTraceUtils.trace((short) 3,
								AppSettings.traceLevel, true, "#thread import #  ",
								"skipping requirement " + theFolderName + "/" + theName
										+ "...");

						};

					} else {

						createRequirement(folderId,
							theName, theType, thePriority, theStatus, theDescription,
							Short.parseShort(theScore_A), Short.parseShort(theScore_B),
							Short.parseShort(theScore_C), Short.parseShort(theScore_D),
							customFieldList);

					};

				};

			};

		};

	}

	// ------------------------------------------------------------------
	// helper method findOrCreateFolder
	private int findOrCreateFolder(String folderName, int parentId) {

		// check for existence first, create it if it does not exist
		int folderId =
			ServiceLocator.getReader().findNodeId(
			"table_folder",
			"folder_name", folderName,
			"folder_id_2", "" + parentId);

		if(folderId > 0) {

			// a folder with this name has been found under the parent
			CTraceUtils.trace((short) 2,
				AppSettings.traceLevel, true, "#thread import #  ",
				"root folder " + folderName + " already exists (id=" + folderId + ")");

		} else {

			// this folder does not yet exist in the database,
			// we create it
			folderId =
				ServiceLocator.getInserter().insertFolder(
						folderName,
						parentId + "".toString(),
						"");

			if (folderId <= 0) {

				errorCount++;

				folderId = -1;

			} else {

				CTraceUtils.trace((short) 3,
					AppSettings.traceLevel, true, "#thread import #  ",
					"inserted root folder " + folderName + " - id=" + folderId);
				insertCount++;

				// insert access rights if there are any
				if(userGroups.size() > 0) {

					// apply them to the new folder
					int cnt = ServiceLocator.getInserter().addUserGroupsToFolder(
						userGroups,
						"" + folderId);
					// A partial insert of access rights counts as an error, but the folder id is
					// still returned and used.
					if (cnt != userGroups.size())
					{
						// error condition:
						// number of inserted access rights not equal to
						// number expected
						errorCount++;
						CTraceUtils.trace((short) 1,
							AppSettings.traceLevel, true, "#thread import #  ",
							"number of inserted access rights: " + cnt
									+ " - should be " + userGroups.size()
									+ " !!!");
					} else {
						insertCount++;

						CTraceUtils.trace((short) 3,
							AppSettings.traceLevel, true, "#thread import #  ",
							"inserted folder " + folderName + " in user's user groups");

					};

				};

				// write corresponding history entry
				// (get date first)
				Calendar myCal = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange("3", "" + folderId,
						CCalendarUtils.calendarToString(myCal),
						userName, "1", "(import)");

			};

		};

		return folderId;

	}

	// ------------------------------------------------------------------
	// helper method updateRequirement
	private int updateRequirement(int parentId, int id, String name, String type, String priority, String status, String description, short reqScore_A, short reqScore_B, short reqScore_C, short reqScore_D, NodeList customFieldNodes) {

		// If the latest version number cannot be parsed, the value stays 1, so the new version is
		// numbered 2.
		int currentVersion = 1;

		try {
			currentVersion =
				Integer.parseInt(ServiceLocator.getReader().getLatestVersionNumber(
					"" + id));
		} catch (NumberFormatException nfe) {
			;
		};

		String reqCoveredByIds = ServiceLocator.getReader().getCoveredByIds(
			"" + id);
		// avoid problems with newer entries without coverages
		if (reqCoveredByIds == null || reqCoveredByIds.trim().length() == 0)
		{
			reqCoveredByIds = "0";
		};

		// calculate risk score
		int reqHighestThreat =
			RequirementUtils.computeRiskScore(reqScore_A, reqScore_B,
				reqScore_C, reqScore_D);

		int nNewReqVer =
			ServiceLocator.getInserter().createRequirementData(
				"" + id, description, type, priority,
				status, reqCoveredByIds, "" + reqScore_A, "" + reqScore_B,
				"" + reqScore_C, "" + reqScore_D, "" + reqHighestThreat,
				"" + (currentVersion + 1));

		if(nNewReqVer <= 0)
		{
			errorCount++;

			CTraceUtils.trace((short) 1,
				AppSettings.traceLevel, true, "#thread import #  ",
				"inserting requirement content " + name + " failed!");

			return -1;

		} else {

			insertCount++;

			CTraceUtils.trace((short) 3,
				AppSettings.traceLevel, true, "#thread import #  ",
				"inserted requirement content " + name + " - id=" + nNewReqVer);

		};

		// point the requirement to its new latest version
		int updatedRows =
			ServiceLocator.getInserter().moveRequirementTag("" + id,
				"" + nNewReqVer);

		if(updatedRows <= 0)
		{

			// ack failure
			updateFailures++;

			return -1;

		} else {

			// ack success
			versionCount++;

			int cnt = ErrorHandler2.sendCustomFieldValues(
				customFieldNodes, customFieldIds, customFieldTypes,
				"" + nNewReqVer, false);

			// A count of zero or less from sendCustomFieldValues is counted as an error; it
			// returns 1 also when there are no custom field columns.
			if (cnt <= 0)
			{
				errorCount++;

				return -1;

			} else {
				insertCount++;

				CTraceUtils.trace((short) 3,
					AppSettings.traceLevel, true, "#thread import #  ",
					"inserted new requirement version " + name + " - id=" + nNewReqVer);

				// write history entry
				Calendar myCal = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange("4", "" + id,
					CCalendarUtils.calendarToString(myCal),
					userName, "1", "(import)");

			};

		};

		return nNewReqVer;

	}

	// ------------------------------------------------------------------
	// helper method renameRequirement
	private int renameRequirement(int parentId, int id, String name, String type, String priority, String status, String description, short reqScore_A, short reqScore_B, short reqScore_C, short reqScore_D, NodeList customFieldNodes) {

		CTraceUtils.trace((short) 3,
			AppSettings.traceLevel, true, "#thread import #  ",
			"creating dynamically renamed requirement " + name + "...");

		// The name is cut to 113 characters here, instead of 128, presumably to leave room for a
		// suffix that makes it unique.
		String newName =
			UniqueNameGenerator.makeNewName("table_req_int",
				"requirement_name",
				"folder_id",
				CTextUtils.left(name, 113), parentId);
		CTraceUtils.trace((short) 3,
			AppSettings.traceLevel, true, "#thread import #  ", "new name: " + newName);

		int nId =
			ServiceLocator.getInserter().createIntegratedRequirement(
				"" + parentId, newName);

		// problems occurred during requirement insertion?
		if (nId <= 0)
		{
			errorCount++;

			CTraceUtils.trace((short) 1,
				AppSettings.traceLevel, true, "#thread import #  ",
				"inserting requirement " + name + " failed!");

			return -1;

		} else {

			insertCount++;

			CTraceUtils.trace((short) 3,
				AppSettings.traceLevel, true, "#thread import #  ",
				"inserted requirement " + name + " - id=" + nId);

			// calculate risk score
			int reqHighestThreat =
				RequirementUtils.computeRiskScore(reqScore_A, reqScore_B,
					reqScore_C, reqScore_D);

			int nNewReq =
				ServiceLocator.getInserter().createRequirementData(
					"" + nId, description, type, priority, status, "0",
					"" + reqScore_A, "" + reqScore_B, "" + reqScore_C,
					"" + reqScore_D, "" + reqHighestThreat, "1");

			if (nNewReq <= 0)
			{
				errorCount++;

				CTraceUtils.trace((short) 1,
					AppSettings.traceLevel, true, "#thread import #  ",
					"inserting requirement content " + name + " failed!");

				return -1;

			} else {

				insertCount++;

				CTraceUtils.trace((short) 3,
					AppSettings.traceLevel, true, "#thread import #  ",
					"inserted requirement content " + name + " - id=" + nNewReq);

				// store the initial status of the new version
				int nInsRows2 =
					ServiceLocator.getInserter().tagRequirement(
						"" + nNewReq, "10");

				if (nInsRows2 <= 0)
				{
					// increment error counter
					errorCount++;

					return -1;

				} else {

					insertCount++;

					int cnt =
						ErrorHandler2.sendCustomFieldValues(
							customFieldNodes, customFieldIds,
							customFieldTypes, "" + nNewReq, false);

					if (cnt <= 0)
					{
						errorCount++;

						return -1;

					} else {
						insertCount++;

						CTraceUtils.trace((short) 3,
							AppSettings.traceLevel, true, "#thread import #  ",
							"inserted requirement " + name + " - id=" + nId);

						// write history entry
						Calendar myCal = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChange("4", "" + nId,
							CCalendarUtils.calendarToString(myCal),
							userName, "1", "(import)");

					};

				};

			};

		};

		return nId;

	}

	// ------------------------------------------------------------------
	// helper method createRequirement
	private int createRequirement(int parentId, String name, String type, String priority, String status, String description, short reqScore_A, short reqScore_B, short reqScore_C, short reqScore_D, NodeList customFieldNodes) {

		int nId =
			ServiceLocator.getInserter().createIntegratedRequirement("" + parentId,
				name);

		// problems occurred during requirement insertion?
		if (nId <= 0)
		{
			errorCount++;

			CTraceUtils.trace((short) 1,
				AppSettings.traceLevel, true, "#thread import #  ",
				"inserting requirement " + name + " failed!");

			return -1;

		} else {

			insertCount++;

			CTraceUtils.trace((short) 3,
				AppSettings.traceLevel, true, "#thread import #  ",
				"inserted requirement " + name + " - id=" + nId);

			// calculate risk score
			int reqHighestThreat =
				RequirementUtils.computeRiskScore(reqScore_A, reqScore_B,
					reqScore_C, reqScore_D);

			int nNewReq =
				ServiceLocator.getInserter().createRequirementData(
					"" + nId, description, type, priority, status, "0",
					"" + reqScore_A, "" + reqScore_B, "" + reqScore_C,
					"" + reqScore_D, "" + reqHighestThreat,
					"1");

			if (nNewReq <= 0)
			{
				errorCount++;

				CTraceUtils.trace((short) 1,
					AppSettings.traceLevel, true, "#thread import #  ",
					"inserting requirement content " + name + " failed!");

				return -1;

			} else {

				insertCount++;

				CTraceUtils.trace((short) 3,
					AppSettings.traceLevel, true, "#thread import #  ",
					"inserted requirement content " + name + " - id=" + nNewReq);

				// store the initial status of the new version
				int nInsRows2 =
					ServiceLocator.getInserter().tagRequirement(
						"" + nNewReq, "10");

				if (nInsRows2 <= 0)
				{
					// increment error counter
					errorCount++;

					return -1;

				} else {

					insertCount++;

					int cnt =
						ErrorHandler2.sendCustomFieldValues(
							customFieldNodes, customFieldIds,
							customFieldTypes, "" + nNewReq, false);

					if (cnt <= 0)
					{
						errorCount++;

						return -1;

					} else {
						insertCount++;

						CTraceUtils.trace((short) 3,
							AppSettings.traceLevel, true, "#thread import #  ",
							"inserted requirement " + name + " - id=" + nId);

						// write history entry
						Calendar myCal = CCalendarUtils.getTimezonedInstance();
						ServiceLocator.getInserter().insertChange("4", "" + nId,
							CCalendarUtils.calendarToString(myCal),
							userName, "1", "(import)");

					};

				};

			};

		};

		return nId;

	}


}
