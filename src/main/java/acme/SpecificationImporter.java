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

import org.w3c.dom.NodeList;

/**
 * This class implements the {@link acme.ImportTask} interface and is responsible for importing specifications.
 */
public class SpecificationImporter implements ImportTask {

	/** The xls file to import specifications from. */
	private final File sourceFile;
	
	/** The index of the xls sheet to import specifications from. */
	private final int sheetIndex;
	
	/** The number of rows to import specifications from. */
	private final int rowCount;
	
	/** The import mode: 1 adds a new version to an existing specification,
	 * 3 creates a copy with a generated unique name, any other value skips existing specifications.
	 */
	private final short importMode;

	/** The user who started the import process. */
	private final String userName;

	/** The user groups who shall have access to the newly created folders. */
	private final Vector userGroups;
	
	/** Encapsulates the locale to be used for outputting. */
    private final CLocalization localization;


	/** Number of processed rows in the current import. */
	int processedRows = 0;

	/** contains id and name of each custom Field in table_field */
	Hashtable customFieldIds = null;

	/** contains type of each custom Field in table_field */
	Hashtable customFieldTypes = null;

	boolean hasErrors = false;

	/** Number of inserted items in the current import. */
	public int insertedCount;
	
	/** Number of failures in the current import. */
	public int failedCount;
	
	/** Number of specifications whose current version was set in the current import. */
	public int updatedCount;
	
	/** Number of failures setting the current version of an updated specification. */
	public int versionLogFailures;


	/**
	 * Only stores the arguments; label is not kept. Nothing is read from the file until
	 * importSpecifications runs.
	 */
	public SpecificationImporter(File sourceFile, int sheetIndex, int rowCount, short importMode, String userName,
			Vector userGroups, CLocalization localization, String label) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "constructing importing thread...");

		this.sourceFile = sourceFile;
		this.sheetIndex = sheetIndex;
		this.rowCount = rowCount;
		this.importMode = importMode;
		this.userName = userName;
		this.userGroups = userGroups;
		this.localization = localization;
	}


	/**
	 * Imports specifications.
	 */
	public void importSpecifications() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "retrieving existing custom fields...");

		// get custom fields from DB
		String customFieldXml = ServiceLocator.getReader().getCustomFieldsXml((short) 5, false, 0, 0);
		// Both tables are keyed by custom field name from the same XML, so a name links a field's
		// id to its type.
		customFieldIds = CConversionUtils.xmlListToStringStringHashtable(customFieldXml, "name", "id");
		customFieldTypes = CConversionUtils.xmlListToStringStringHashtable(customFieldXml, "name", "type");

		// prepare xls sheet
		Sheet sheet = null;
		try {
			// If the workbook or sheet cannot be opened for any reason, the stack trace is printed
			// and the import returns without touching any row or counter.
			WorkbookSettings ws = new WorkbookSettings();
			ws.setEncoding("Cp1252");
			sheet = Workbook.getWorkbook(sourceFile, ws).getSheet(sheetIndex);
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (sheet == null) {
			return;
		}


		HashMap folderIds = new HashMap(); //  stores folder names and ids
		int folderId = 0;
		Vector customFieldNames = new Vector();
		// Custom field headers start in column 6 of row 0, after the six fixed columns (folder,
		// name, formal, priority, status, description). The scan stops at the first blank header,
		// so with headers in columns 6 and 7, a blank 8 and a header in 9, only 6 and 7 are
		// imported.
		for (int i = 6 ; i < sheet.getColumns() && sheet.getCell(i , 0).getContents().trim().length() > 0; i++) {
			customFieldNames.add(sheet.getCell(i , 0).getContents());
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "custom fields to be imported: " + customFieldNames);

		// process data in sheet
		String folderName = ""; // store the new tree path
		// Row 0 is the header, so rows 1 to rowCount inclusive are read and rowCount counts data
		// rows. A rowCount beyond the sheet's rows makes getCell throw.
		for (int iRow = 1; iRow <= rowCount; iRow++)
		{	
			// Every row is counted here, including rows rejected below.
			processedRows++;

			Cell cellFolderName = sheet.getCell(0, iRow);
			Cell cellSpecName = sheet.getCell(1, iRow);
			Cell cellFormal = sheet.getCell(2, iRow);
			Cell cellPriority = sheet.getCell(3, iRow);
			Cell cellStatus = sheet.getCell(4, iRow);
			Cell cellDescription = sheet.getCell(5, iRow);

			// check mandatory fields
			boolean isOK = true;
			// A blank folder cell is accepted when an earlier row resolved a folder, because
			// folderId carries over between rows. Such a row goes into the last folder used.
			if (cellFolderName.getContents().trim().length() == 0 && folderId <= 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Folder\" is mandatory");
				isOK = false;
			}
			if (cellSpecName.getContents().trim().length() == 0)
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Name\" is mandatory");
				isOK = false;
			}

			if (isOK)
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "----------------------------- row " + iRow + " ---------------------------------");
				// Build custom field list (XML):
				StringBuffer sbCustomFieldsValues = new StringBuffer();
				sbCustomFieldsValues.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				sbCustomFieldsValues.append("<list>");

				for (int i = 0 ; i < customFieldNames.size(); i++)
				{
					// Value cells use the same 6 + i offset as the header scan, so each value
					// lines up with its field name.
					Cell cellCustomField = sheet.getCell(6 + i, iRow);
					String customFieldValue = cellCustomField.getContents();
					// Names and values are escaped so quotes or angle brackets in cells cannot
					// break the XML.
					sbCustomFieldsValues.append("<customField name=\"" + CTextUtils.escapeAttributeString((String) customFieldNames.get(i)) + "\" value=\"" + CTextUtils.escapeAttributeString(customFieldValue) +  "\"/>");
				}
				sbCustomFieldsValues.append("</list>");
				// store the custom field names and values in a NodeList
				NodeList nodeList = CXmlDocumentFactory.getNodeList(CXmlDocumentFactory.createXMLDoc(sbCustomFieldsValues.toString()), "customField");

				
				/*
				 * Process the folder.
				 */
				String folderPath = CFileUtils.removeEndingSlashOrBackslashInPath(cellFolderName.getContents().trim());
				// The trailing slash is removed first, so "A/B/" yields the parts A and B with no
				// empty last part.
				if (folderPath.length() != 0) {
					String[] folderPathParts = folderPath.split("/");
					folderName = "";
					int parentId = 4; // the path starts below the folder with id 4
					for (int iPath = 0; iPath < folderPathParts.length; iPath++)
					{
						// Names are cleaned and cut to 128 characters before the cache lookup, so
						// cache keys match the names stored in the database.
						String curFolderName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(folderPathParts[iPath].trim()), 128);
						// already existing?
						if (folderIds.get(folderName + curFolderName + "/") != null)
						{
							// The cache key is the full path with a trailing slash, e.g. "A/B/",
							// so equal names under different parents stay distinct.
							folderId = ((Integer)folderIds.get(folderName + curFolderName + "/")).intValue();
							// go down one level!
							folderName += curFolderName + "/";
							parentId = folderId;
						}
						else
						{
							folderId = findOrCreateRootFolder(curFolderName, parentId);
							// On failure the descent stops. folderId stays non-positive, so the
							// row is skipped below.
							if (folderId <= 0) {
								break;
							}
							
							// Only successfully resolved ids are cached, so a failed folder is
							// looked up again on a later row.
							folderIds.put(folderName + curFolderName + "/", Integer.valueOf(folderId));
							folderName += curFolderName + "/";
							parentId = folderId;
						}
					}
				}

				if (folderId <= 0)
				{
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "couldn't find and/or create the folder " + folderPath + "!");
				}
				else
				{
					// The name gets the same cleaning and 128-character limit as folder names, so
					// the duplicate lookup compares stored forms.
					String specName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(cellSpecName.getContents().trim()), 128);
					String specFormal = cellFormal.getContents().trim();
					String specPrio = cellPriority.getContents().trim();
					String specStatus = cellStatus.getContents().trim();
					String specDescription = CConversionUtils.htmlToPseudoHtml(cellDescription.getContents().trim());

					// some value checks!
					if (!specFormal.equalsIgnoreCase("0") && !specFormal.equalsIgnoreCase("1")) {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Formal\" - Setting default value...");
						specFormal = "0";
					}
					
					// Only 10, 20 or 30 are kept. Anything else, including blank, becomes "10".
					if (!specPrio.equalsIgnoreCase("30") && !specPrio.equalsIgnoreCase("20") && !specPrio.equalsIgnoreCase("10")) {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Priority\" - Setting default value...");
						specPrio = "10";
					}
					
					// Same rule as priority: anything but 10, 20 or 30 becomes "10".
					if (!specStatus.equalsIgnoreCase("10") && !specStatus.equalsIgnoreCase("20") && !specStatus.equalsIgnoreCase("30")) {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Status\" - Setting default value...");
						specStatus = "10";
					}


					/*
					 * Now the specification:
					 */
					int iID = ServiceLocator.getReader().findId("table_spec", "specification_name", specName, "folder_id", "" + folderId);
					// Duplicates are matched by name within this folder only. The same name in
					// another folder creates a new specification.
					if (iID > 0) {
						// specification already exists
						CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "specification " + folderName + "/" + specName + " already exists (id=" + iID + ")");

						int newTestRunID = iID;
						// Mode 1 adds a version, mode 3 makes a renamed copy, and any other mode
						// leaves the existing specification untouched.
						if (importMode == 1) {
							// update specification
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "updating specification " + folderName + "/" + specName + "...");
							updateSpecification(folderId, newTestRunID, specName, specFormal, specPrio, specStatus, specDescription, nodeList);
						}
						else if (importMode == 3) {
							// rename and create new specification
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "renaming specification " + folderName + "/" + specName + "...");
							renameAndCreateSpecification(folderId, newTestRunID, specName, specFormal, specPrio, specStatus, specDescription, nodeList);
						}
						else { // skip duplicate specifications
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "skipping specification " + folderName + "/" + specName + "...");
						}
					} // end of specification already exists
					else {
						// create new specification
						createSpecification(folderId, specName, specFormal, specPrio, specStatus, specDescription, nodeList);
					}
				} // end of root is available
			}			
		}
	}


	/**
	 * Helper method which creates a root folder or finds an already existing one with the same hierarchical position, i.e. parentId.
	 * 
	 * @param currFolderName The name of the folder to be created or found.
	 * @param parentId The id of the parent under which to create/find the folder.
	 * 
	 * @return The id of the folder created/found or -1 if an error occurred.
	 */
	private int findOrCreateRootFolder(String currFolderName, int parentId) {
		// check if a folder with this name already exists under the parent:
		int folderId = ServiceLocator.getReader().findId("table_folder", "folder_name", currFolderName, "folder_id_2", "" + parentId);
		// A folder is inserted only when none with this name exists under the parent, so
		// re-importing a path reuses its folders.
		if (folderId <= 0) {
			folderId = ServiceLocator.getInserter().insertFolder(currFolderName, "" + parentId, "");
			
			if (folderId > 0) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted root folder " + currFolderName + " - id=" + folderId);
				// The folder and its access rights each add one to insertedCount.
				insertedCount++;
				
				// grant access to userGroups
				if (userGroups.size() > 0) {
					// A partial grant counts as a failure, but the folder id is still returned and
					// used.
					int iRC2 = ServiceLocator.getInserter().addUserGroupsToFolder(userGroups, "" + folderId);
					if (iRC2 != userGroups.size()) {
						failedCount++;
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "number of inserted access rights: " + iRC2 + " - should be " + userGroups.size() + " !!!");
					} else {
						insertedCount++;
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + currFolderName + " in user's user groups");
					}
				}

				// save history info
				Calendar now = CCalendarUtils.getTimezonedInstance();
				// History is written only for newly created folders.
				ServiceLocator.getInserter().insertChange("3", "" + folderId, CCalendarUtils.calendarToString(now), userName, "1", "(import)");
			}
			else {
				failedCount++;
				// Any non-positive insert result is normalized to -1 for callers.
				folderId = -1;
			}
		}
		else {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "root folder " + currFolderName + " already exists (id=" + folderId + ")");
		}
		return folderId;
	}
	
	
	/**
	 * Helper method to add a new specification version to the specification
	 * with the id given by <code>iSpecID</code>.
	 * 
	 * @param folderId        The id of the folder containing the specification.
	 * @param iSpecID         The id of the specification to update.
	 * @param specName        The title of the specification.
	 * @param specFormal      The "formal" flag of the new version.
	 * @param specPrio        The priority of the new version.
	 * @param specStatus      The status of the new version.
	 * @param specDescription The HTML-like description of the new version.
	 * @param nodeList        The list of  custom fields associated with the specification.  
	 * 
	 * @return The id of the newly added specification version or -1 if an error occurred.
	 */
	private int updateSpecification(int folderId, int iSpecID, String specName, String specFormal, String specPrio, String specStatus, String specDescription, NodeList nodeList) {
		// number of the highest existing version
		int currVersions = 1;
		// A non-numeric answer keeps the default 1, so the new version becomes 2. A highest
		// version of "3" gives version "4".
		try {
			currVersions = Integer.parseInt(ServiceLocator.getReader().getHighestVersionNumber("" + iSpecID));
		} catch (NumberFormatException e) {
		}

		// get most recent version, the content of which will be used as a basis for the new specification version:
		String currBaseVersion = ServiceLocator.getReader().getMostRecentVersionId("" + iSpecID);
		// With no prior version the new content is based on "0".
		if (currBaseVersion == null || currBaseVersion.trim().length() == 0) { // a specification may not have a version yet...
			currBaseVersion = "0";
		}

		int iRC2 = ServiceLocator.getInserter().insertSpecificationContent("" + iSpecID, specFormal, specDescription, specPrio, specStatus, "" + (currVersions + 1), currBaseVersion);
		if (iRC2 <= 0) {
			failedCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting specification content " + specName + " failed!");
			return -1;
		}
		else {
			insertedCount++;
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification content " + specName + " - id=" + iRC2);
		}

		int iVerID = iRC2;

		// set "current" flag for current version
		iRC2 = ServiceLocator.getInserter().moveSpecificationTag("" + iSpecID, "" + iRC2);
		// This failure is counted in versionLogFailures, not failedCount. The inserted content
		// stays, and no custom fields or history are written.
		if (iRC2 <= 0) {
			versionLogFailures++;
			return -1;
		}
		else {
			updatedCount++;
		}


		/*
		 * Custom fields.
		 */
		iRC2 = ErrorHandler2.sendCustomFieldValues(nodeList, customFieldIds, customFieldTypes, "" + iVerID, false);
		// Custom field values attach to the new version id, not to the specification id.
		if (iRC2 <= 0) {
			failedCount++;
			return -1;
		}
		else {
			insertedCount++;
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted new specification version " + specName + " - id=" + iVerID);
		}

		// save history info
		Calendar now = CCalendarUtils.getTimezonedInstance();
		ServiceLocator.getInserter().insertChange("5", "" + iSpecID, CCalendarUtils.calendarToString(now), userName, "1", "(import)");

		return iVerID;
	}


	/**
	 * Helper method to create a copy of the specification <code>specName</code> under a generated unique name
	 * in the same folder, together with its first specification version.
	 * 
	 * @param folderId        The id of the folder in which to create the specification.
	 * @param iSpecID         The id of the already existing specification.
	 * @param specName        The title of the already existing specification.
	 * @param specFormal      The "formal" flag of the new specification.
	 * @param specPrio        The priority of the new specification.
	 * @param specStatus      The status of the new specification.
	 * @param specDescription The HTML-like description of the new specification.
	 * @param nodeList        The list of  custom fields associated with the specification.
	 * 
	 * @return The id of the newly created specification or -1 if an error occurred.
	 */
	private int renameAndCreateSpecification(int folderId, int iSpecID, String specName, String specFormal, String specPrio, String specStatus, String specDescription, NodeList nodeList) {
		int iRC2 = 0;

		// rename and create new specification
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating dynamically renamed specification " + specName + "...");

		// create the specification
		String newName = UniqueNameGenerator.makeNewName("table_spec", "specification_name", "folder_id", CTextUtils.left(specName, 113), folderId);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "new name: " + newName);
		iRC2 = ServiceLocator.getInserter().createSpecification("" + folderId, newName);
		if (iRC2 <= 0) {
			failedCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting specification " + specName + " failed!");
			return -1;
		}

		int iID = iRC2;
		insertedCount++;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification " + specName + " - id=" + iID);
		
		// create the specification content
		iRC2 = ServiceLocator.getInserter().insertSpecificationContent("" + iID, specFormal, specDescription, specPrio, specStatus, "1", "0");
		if (iRC2 <= 0) {
			failedCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting specification content " + specName + " failed!");
			return -1;
		}

		int iVerID = iRC2;
		insertedCount++;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification content " + specName + " - id=" + iVerID);
		
		// Each step returns on failure without undoing earlier ones. A specification left without
		// state, custom fields or history stays in the database.
		iRC2 = ServiceLocator.getInserter().tagSpecification("" + iVerID, "10");
		if (iRC2 <= 0) {
			failedCount++;
			return -1;
		}

		insertedCount++;


		/*
		 * Custom fields:
		 */
		// update values from file
		iRC2 = ErrorHandler2.sendCustomFieldValues(nodeList, customFieldIds, customFieldTypes, "" + iVerID, false);
		if (iRC2 <= 0) {
			failedCount++;
			return -1;
		}

		insertedCount++;

		// save history info
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification " + specName + " - id=" + iID);
		Calendar now = CCalendarUtils.getTimezonedInstance();
		// History is keyed by the new copy's id, not the existing specification's.
		ServiceLocator.getInserter().insertChange("5", "" + iID, CCalendarUtils.calendarToString(now), userName, "1", "(import)");

		return iID;
	}


	/**
	 * Helper method to create the specification with the title <code>specName</code> together with its first
	 * specification version.
	 * 
	 * @param folderId        The id of the folder in which to create the new specification.
	 * @param specName        The title of the specification to create.
	 * @param specFormal      The "formal" flag of the specification to create.
	 * @param specPrio        The priority of the specification to create.
	 * @param specStatus      The status of the specification to create.
	 * @param specDescription The HTML-like description of the specification to create.
	 * @param nodeList        The list of  custom fields associated with the specification to create.
	 * 
	 * @return The id of the newly created specification or -1 if an error occurred.
	 */
	private int createSpecification(int folderId, String specName, String specFormal, String specPrio, String specStatus, String specDescription, NodeList nodeList) {
		int iRC2 = 0;

		// new specification
		iRC2 = ServiceLocator.getInserter().createSpecification("" + folderId, specName);
		if (iRC2 <= 0) {
			failedCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting specification " + specName + " failed!");
			return -1;
		}

		int iID = iRC2;
		insertedCount++;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification " + specName + " - id=" + iID);
		
		// create the specification content
		iRC2 = ServiceLocator.getInserter().insertSpecificationContent("" + iID, specFormal, specDescription, specPrio, specStatus, "1", "0");
		if (iRC2 <= 0) {
			failedCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting specification content " + specName + " failed!");
			return -1;
		}

		int iVerID = iRC2;
		insertedCount++;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification content " + specName + " - id=" + iVerID);
		
		// As in the copy path, a failure here leaves the specification and its content already
		// inserted.
		iRC2 = ServiceLocator.getInserter().tagSpecification("" + iVerID, "10");
		if (iRC2 <= 0) {
			failedCount++;
			return -1;
		}

		insertedCount++;


		/*
		 * Custom fields:
		 */
		// update values from file
		iRC2 = ErrorHandler2.sendCustomFieldValues(nodeList, customFieldIds, customFieldTypes, "" + iVerID, false);
		if (iRC2 <= 0) {
			failedCount++;
			return -1;
		}

		insertedCount++;

		// save history info
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification " + specName + " - id=" + iID);
		Calendar now = CCalendarUtils.getTimezonedInstance();
		ServiceLocator.getInserter().insertChange("5", "" + iID, CCalendarUtils.calendarToString(now), userName, "1", "(import)");

		return iID;
	}
}
