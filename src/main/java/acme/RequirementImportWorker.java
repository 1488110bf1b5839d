/*
 * Imports requirements from an Excel sheet on a SwingWorker background thread, creating folders
 * and requirement records through the ServiceLocator inserter. doInBackground first loads the
 * existing custom fields as name-to-id and name-to-type tables. importSheet then walks the data
 * rows: it resolves or creates each row's folder path, normalises the cell values, and hands them
 * to one of three creators depending on whether the requirement already exists and on job.mode.
 * Each database step updates the shared success, error, content and version-error counters that
 * done() reports. Before writing each row it reads the job's state object under that object's
 * lock, so another thread can stop the run, and the job latch is counted down by whichever of
 * doInBackground or done runs first.
 */
package acme;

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

import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The job object is shared with the thread that started the import: this worker reads its file,
 * row limit, mode and column ids, and writes its progress and message fields as it goes.
 */
class RequirementImportWorker extends SwingWorker {

	final ImportThread7 job;
	/**
	 * Set true at the start of doInBackground; once true, a state of 1 read during the row loop
	 * also stops the import.
	 */
	boolean started = false;
	/**
	 * Counts individual database steps rather than rows, so one fully created requirement adds
	 * four here; reported by done().
	 */
	int successCount;
	int errorCount;
	int contentCount;
	/**
	 * Incremented only when linking a new version's content to its requirement fails in
	 * addRequirementVersion.
	 */
	int versionErrorCount;
	/**
	 * Filled in doInBackground and keyed by custom field name; both tables must be loaded before
	 * importSheet runs, because every create path passes them to
	 * ErrorHandler2.sendCustomFieldValues.
	 */
	Hashtable customFieldIds = null;
	Hashtable customFieldTypes = null;
	
	RequirementImportWorker(ImportThread7 job) {
		this.job = job;
	}
	
	@Override
	public Object doInBackground() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "-------------------------");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "importing requirements...");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "-------------------------");			

		this.started = true;
		
		// The same list XML is converted twice, once for ids and once for types, both keyed by
		// each entry's name attribute.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "retrieving existing custom fields...");	
		String customFieldsXml = ServiceLocator.getReader().getListXml((short) 4, false, 0, 0);
		this.customFieldIds = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml, "name", "id");
		this.customFieldTypes = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml, "name", "type");
		
		// importSheet returns early if the workbook cannot be read, and the steps below still run
		// in that case, so the state is set and the latch released even for an unreadable file.
		importSheet(job.file, job.lastRow);

		job.message = "refreshing trees...";
		
		/* refresh trees */
		if (AppSettings.showGrid)
			AppSettings.contentPanel.refresh();
		
		// Setting the state and notifying inside the lock lets a thread waiting on job.state wake
		// and see the new value.
		synchronized(job.state) {
			job.state.setState((short) 4);
			job.state.notify();
		}
		
		// The latch is also counted down in done(); the getCount() guard means a latch of count
		// one is released by whichever runs first and the second call does nothing.
		if (job.latch != null && job.latch.getCount() > 0) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
			job.latch.countDown();
		}
		
		return null;

	}
	
	@Override
	public void done() {
		
		// SwingWorker calls done() on the event dispatch thread after doInBackground has returned,
		// so the counters shown here are final.
		ImportTaskUtils.showImportStatus("import.excel.Requirements", successCount, errorCount, contentCount, versionErrorCount);
	
		/* mark the thread as finished */
        if (job.latch != null && job.latch.getCount() > 0) {
        	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DONE)");
            job.latch.countDown();
        }
        
	}	
	
	/**
	 * Reads rows 1 to lastRow inclusive, with row 0 holding the headers. A row is skipped without
	 * any database call when its name is blank, or when its folder is blank and no earlier row has
	 * produced a folder; otherwise a blank folder cell reuses the previous row's folderId and
	 * folderPath.
	 */
	public void importSheet (File file, int lastRow) {
		
		Sheet sheet = null;
		int folderId;
		
		try {
			WorkbookSettings ws = new WorkbookSettings();
			// Cp1252 is the character set jxl uses to decode text read from the workbook.
			ws.setEncoding("Cp1252");
			sheet = Workbook.getWorkbook(file, ws).getSheet(job.firstRow);
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* the workbook could not be read */
		if (sheet == null)
			return;

		int integerValue;

		Cell folderCell;
		String[] pathParts;
		String lastIdentifier;
		String rootPath;
		
		String name;
		String type;
		String priority;
		String status;
		String description;
		String risk1;
		String risk2;
		String risk3;
		String risk4;
		
		// Caches folder ids by their full slash-terminated path for this run, so each folder level
		// is looked up or created at most once per import.
		HashMap<String, Integer> folderIds = new HashMap<String, Integer>();	
		Vector customFieldNames = new Vector();	
		
		/* get custom field titles */
		int col=10;
		// Headers are read from row 0 starting at column 10 until the first blank header or the
		// last column; e.g. headers in columns 10 and 11 with column 12 empty give two names, and
		// each row then reads its values from columns 10 and 11 in the same order.
		while (col < sheet.getColumns() && sheet.getCell(col, 0).getContents().trim().length() > 0) {
			customFieldNames.add(sheet.getCell(col, 0).getContents());
			col++;
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "custom fields to be imported: " + customFieldNames);
		String pathPrefix;

		String folderPath;
		int currentParentId;
		
		NodeList nodes;
		
		// folderId and folderPath live outside the loop so they carry over to later rows whose
		// folder cell is empty.
		folderId = 0;
		folderPath = "";
		
		for (int i = 1; i <= lastRow; ++i) {
			
			// The progress counter moves for every row, including rows skipped as invalid or for a
			// missing folder.
			job.progressValue++;
						
			/*
			 * FOLDER							column 0
			 * NAME								column 1
			 * TYPE								column 2
			 * PRIORITY							column 3
			 * STATUS							column 4
			 * DESCRIPTION						column 5
			 * RISK VALUES						columns 6 to 9
			 * CUSTOM FIELDS					columns 10 and following
			 */

			Cell cellFolder = sheet.getCell(0, i);
			Cell cellName = sheet.getCell(1, i); 
			Cell cellType = sheet.getCell(2, i);
			Cell cellPriority = sheet.getCell(3, i);
			Cell cellStatus = sheet.getCell(4, i);
			Cell cellDescription  = sheet.getCell(5, i);
			Cell cellRisk1 = sheet.getCell(6, i);
			Cell cellRisk2 = sheet.getCell(7, i);
			Cell cellRisk3 = sheet.getCell(8, i);
			Cell cellRisk4 = sheet.getCell(9, i);

			// The folder check below accepts an empty folder cell once any earlier row has
			// resolved a positive folderId.
			boolean hasError = false;

			/* Check Folder cell value */
			if (cellFolder.getContents().trim().length() == 0 && folderId <= 0) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Folder\" is mandatory");
				hasError = true;
			}
				
			/* Check Name cell value */
			if (cellName.getContents().trim().length() == 0) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Name\" is mandatory");
				hasError = true;				
			}

			if (hasError)
				continue;			

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "----------------------------- row " + i + " ---------------------------------");
	
			/* get custom field values */
			StringBuffer stringBuffer = new StringBuffer();
			// Wraps the row's custom field values as customField elements with escaped name and
			// value attributes, then parses them back into the NodeList that the create and update
			// methods pass on.
			stringBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			stringBuffer.append("<list>");
			
			for (int nFieldValue=0; nFieldValue < customFieldNames.size(); nFieldValue++){
				stringBuffer.append("<customField name=\"" + CTextUtils.escapeAttributeString((String) customFieldNames.get(nFieldValue)) + "\" value=\"" + CTextUtils.escapeAttributeString(sheet.getCell(10 + nFieldValue, i).getContents()) + "\"/>");					
			}
			stringBuffer.append("</list>");
			
			Document doc = CXmlDocumentFactory.createXMLDoc(stringBuffer.toString());
			nodes =	CXmlDocumentFactory.getNodeList(doc, "customField");
				
			// The state is read under the job.state lock on every row, after validation but before
			// any folder or requirement is written, so a stop request takes effect between rows.
			short state2;
			synchronized(job.state){
				state2 = job.state.getState();
			}
			
			// Ends the loop on state 4, or on state 1 once started is true; any other value except
			// 2 also ends it.
			if (state2 == 4 || (this.started && state2 == 1))
				break;
            else {
                if (state2 != 2) {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "cancel creating requirement...");
                    break;
                }
                else {
                    if (!this.started) {
                        this.started = true;
                    }
                }
			}				

			// Folder lookups start under parent id 3 for the first path segment, and each resolved
			// segment becomes the parent of the next.
			folderCell = cellFolder;
			/* build folder path, if any */
			currentParentId = 3;
			
			pathPrefix = "";
			// A trailing slash or backslash is removed before splitting, so "Specs/Net/" yields
			// the segments "Specs" and "Net", each then trimmed, cleaned and cut to 128
			// characters.
			rootPath = CFileUtils.removeEndingSlashOrBackslashInPath(folderCell.getContents().trim());
			
			/* make zero, 1, or more folders */
			/* deep search: for all parent folders, make sure it exists, and retrieve the last folder's id */
			if (rootPath.length() != 0){

				pathParts = rootPath.split("/");
								
				folderPath = "";
				for (int k = 0; k < pathParts.length; ++k) {
								
					/* replace forbidden chars */
					lastIdentifier = CTextUtils.replaceForbiddenCharacters(pathParts[k].trim());
					
					/* cut the name if too long */
					lastIdentifier = CTextUtils.left(lastIdentifier, 128);
					
					pathPrefix = folderPath;

					// The cache key is the accumulated prefix plus this segment and a slash, e.g.
					// "Specs/" then "Specs/Net/", so identically named folders under different
					// parents stay distinct.
					if (folderIds.get(pathPrefix + lastIdentifier + "/") != null){
						/* if prefix has been already created, no need to do it again */
						folderId = folderIds.get(pathPrefix + lastIdentifier + "/");
						folderPath += lastIdentifier + "/";
						currentParentId = folderId;
					} else {
						folderId = findOrCreateFolder(lastIdentifier, currentParentId);
						
						// A failed insert stops the walk with folderId at -1, and the row is then
						// skipped by the check after the loop.
						if (folderId <= 0) break;
						
						folderIds.put(pathPrefix + lastIdentifier + "/", folderId);
						folderPath += lastIdentifier + "/";
						currentParentId = folderId;
					}
				}
	
				/* Grant the access rights to the folder */
				com.zenrano.xstudio.gui.LoginScreen.grantFolderAccess();
			}

			// grantFolderAccess above runs after every non-empty path, even when the walk stopped
			// early or every segment came from the cache; a folderId at or below zero here skips
			// the row.
			if (folderId <= 0) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "couldn't find and/or create the folder " + rootPath + "!");
				continue;
			}

			/* get the requirement values */
			name = cellName.getContents().trim();
			
			/* replace forbidden chars */
			name = CTextUtils.replaceForbiddenCharacters(name);
			
			/* cut the name if too long */
			name = CTextUtils.left(name, 128);

			// Invalid type, priority, status and risk values do not reject the row; each falls
			// back to a default and the row is still imported.
			type = cellType.getContents().trim();
			priority = cellPriority.getContents().trim();
			status = cellStatus.getContents().trim();
			description = CConversionUtils.htmlToPseudoHtml(cellDescription.getContents().trim());
			
			risk1 = cellRisk1.getContents().trim();
			risk2 = cellRisk2.getContents().trim();
			risk3 = cellRisk3.getContents().trim();
			risk4 = cellRisk4.getContents().trim();
			
			// Any blank or non-integer type becomes "10".
			if (type.length() == 0 || !CUtils.isAnInteger(type)) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Type\" - Setting default value...");
				type = "10";
			}
			
			// Only "10", "20" and "30" are kept; anything else, including blank, becomes "10", and
			// status below follows the same rule.
			if (!priority.equalsIgnoreCase("30") &&
				!priority.equalsIgnoreCase("20") &&
				!priority.equalsIgnoreCase("10")){
				
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Priority\" - Setting default value...");
				priority = "10";
			}
			
			if (!status.equalsIgnoreCase("10") &&
				!status.equalsIgnoreCase("20") &&
				!status.equalsIgnoreCase("30")){
				
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Invalid value for \"Status\" - Setting default value...");
				status = "10";
			}

			// Risk levels that are blank or fail RequirementUtils.isValidRiskLevel become "0"
			// before being parsed to short for the create methods.
			if (risk1.length() == 0 || !RequirementUtils.isValidRiskLevel(risk1)) 
				risk1 = "0";
			if (risk2.length() == 0 || !RequirementUtils.isValidRiskLevel(risk2)) 
				risk2 = "0";
			if (risk3.length() == 0 || !RequirementUtils.isValidRiskLevel(risk3)) 
				risk3 = "0";
			if (risk4.length() == 0 || !RequirementUtils.isValidRiskLevel(risk4)) 
				risk4 = "0";
			
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating requirement: " + folderPath + "/" + name);
			
			job.message = "importing " + name + "...";
			
			// Looks for a requirement with the cleaned, truncated name in the resolved folder; a
			// positive id means it already exists.
			integerValue = ServiceLocator.getReader().findChildId("table_req_int", "requirement_name", name, "folder_id", "" + folderId);
			
			if (integerValue > 0) {

				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "requirement " + folderPath + "/" + name + " already exists (id=" + integerValue + ")");
				
				int requirementId = integerValue;
				
				// An existing requirement gets a new version in mode 1 and a renamed copy in mode
				// 3; in any other mode it is left untouched and only traced. The loop ignores the
				// return values of all three methods.
				if (job.mode == 1) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "updating requirement " + folderPath + "/" + name + "...");
					addRequirementVersion(folderId, requirementId, name, type, priority, status, description, Short.parseShort(risk1), Short.parseShort(risk2), Short.parseShort(risk3), Short.parseShort(risk4), nodes);
				}
				else if (job.mode == 3) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "renaming requirement " + folderPath + "/" + name + "...");
					createRenamedRequirement(folderId, requirementId, name, type, priority, status, description, Short.parseShort(risk1), Short.parseShort(risk2), Short.parseShort(risk3), Short.parseShort(risk4), nodes);					
				}
				else 
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "skipping requirement " + folderPath + "/" + name + "...");
			}
			else
				createRequirement(folderId, name, type, priority, status, description, Short.parseShort(risk1), Short.parseShort(risk2), Short.parseShort(risk3), Short.parseShort(risk4), nodes);
				
		}

	}

	/**
	 * Returns the id of the folder named lastIdentifier under currentParentId, inserting it when
	 * absent, or -1 if the insert fails. Only a new insert touches the counters: one success for
	 * the folder, and, when job.columnIds is non-empty, one more success if every group right was
	 * added or one error if the added count differs.
	 */
	private int findOrCreateFolder(String lastIdentifier, int currentParentId) {

		/* check if exists */
		int integerValue = ServiceLocator.getReader().findChildId("table_folder", "folder_name", lastIdentifier, "folder_id_2", "" + currentParentId);

		if (integerValue > 0) {

			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "root folder " + lastIdentifier + " already exists (id=" + integerValue + ")");
			
			return integerValue;

		} else {

			integerValue = ServiceLocator.getInserter().insertFolder(lastIdentifier, "" + currentParentId, "");
			
			if (integerValue > 0) {
				
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted root folder " + lastIdentifier + " - id=" + integerValue);					
				this.successCount++;

				/* insert into user groups */
				if (job.columnIds.size() > 0){
					
					// addUserGroupsToFolder returns how many rights were inserted; e.g. three
					// column ids with two rights inserted counts an error, not a partial success.
					int rightsCount = ServiceLocator.getInserter().addUserGroupsToFolder(job.columnIds, "" + integerValue);
					
					if (rightsCount != job.columnIds.size()) {
						this.errorCount++;
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "number of inserted access rights: " + rightsCount + " - should be " + job.columnIds.size() + " !!!");
					}
					else {
						this.successCount++;
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + lastIdentifier + " in user's user groups");							
					}
				}
				
				/* create log entry */								
				String logDateString;
				Calendar currentDate = CCalendarUtils.getTimezonedInstance();   								
				logDateString = CCalendarUtils.calendarToString(currentDate);
				
				// The change log entry is written only for a newly inserted folder and is dated
				// with the timezoned current time.
				ServiceLocator.getInserter().insertChange("3", "" + integerValue,  /* Create event */
						logDateString, "" + AppContext.currentUserId, "1", "(import)");

			} else {
				this.errorCount++;
					
				/* show error message */
				ImportTaskUtils.notifyRequirementsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),  AppSettings.localization.getTerm("error.content.Sql_error"), job.state, true);
				// Returning -1 makes the walk in importSheet stop, and its folderId check then
				// skips the row.
				return -1; /* an sql error occurred! */
			}

		}
		
		return integerValue;
	}

	/**
	 * Adds a new content version to an existing requirement and returns the new content id, or -1
	 * at the first failing step. It carries over the requirement's current ra value, links the
	 * content to the requirement with moveRequirementTag, and attaches the custom field values to
	 * the content id; each failure raises an error notification against job.state.
	 */
	private int addRequirementVersion(int folderId, int requirementId, String name, String type, String priority, String status,
			String description, short risk1, short risk2, short risk3, short risk4, NodeList nodes) {
		
		int integerValue;
		
		// The new content takes the next version number: a latest version of "4" gives 5, while an
		// unparseable answer falls back to 1 and gives 2.
		int latestVersion = 1;
		try {
			latestVersion = Integer.parseInt(ServiceLocator.getReader().getLatestVersion("" + requirementId));
		} catch (NumberFormatException e) {
			latestVersion = 1;
		}
		
		String ra = ServiceLocator.getReader().getRequirementRa("" + requirementId);
	    
		// A null or blank ra from the reader is stored as "0".
		if(ra == null || ra.trim().length() == 0)
			ra = "0";
		
		// The combined score of the four risk levels is stored alongside the levels themselves.
		int riskValue = RequirementUtils.computeRiskScore(risk1, risk2, risk3, risk4);
			
		integerValue = ServiceLocator.getInserter().createRequirementData("" + requirementId,
				description, type, priority, status, ra, "" + risk1, "" + risk2, "" + risk3, "" + risk4, "" + riskValue,  "" + (latestVersion + 1));

		if (integerValue <= 0) {
			
			this.errorCount++;
			
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement content " + name + " failed!");
			
			/* show error message */
			ImportTaskUtils.notifyRequirementsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),  AppSettings.localization.getTerm("error.content.Sql_error"), job.state, true);
			return -1; /* an sql error occurred! */

		} 
		
		this.successCount++;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement content " + name + " - id=" + integerValue);
		
        /* link the new requirement content with the current requirement */
        if (ServiceLocator.getInserter().moveRequirementTag("" + requirementId,
            "" + integerValue) <= 0) {
				// A failed link counts in versionErrorCount rather than errorCount, although the
				// content row has already been created.
				this.versionErrorCount++;

				/* show error message */
				ImportTaskUtils.notifyRequirementsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),  AppSettings.localization.getTerm("error.content.Sql_error"), job.state, true);
				return -1; /* an sql error occurred! */
            }
        else
        	this.contentCount++;

		/* insertion of the custom field values */
		if (ErrorHandler2.sendCustomFieldValues(nodes, customFieldIds, customFieldTypes, "" + integerValue, false) > 0) {

			// Reached only when sendCustomFieldValues, called with the new content id, returns
			// more than zero; the change log entry against the requirement id is likewise written
			// only here.
			this.successCount++;

			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted new requirement version " + name + " - id=" + integerValue);
			
			String logDateString;
			Calendar currentDate = CCalendarUtils.getTimezonedInstance();   								
			logDateString = CCalendarUtils.calendarToString(currentDate);
			
			ServiceLocator.getInserter().insertChange("4", "" + requirementId,
					logDateString, "" + AppContext.currentUserId, "1", "(import)");
		}
		else {
			this.errorCount++;
			
			/* show error message */
			ImportTaskUtils.notifyRequirementsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),  AppSettings.localization.getTerm("error.content.Sql_error"), job.state, true);
			return -1; /* an sql error occurred! */
		}					
   
		return integerValue;

	}
	
	/**
	 * Creates a new requirement beside an existing one of the same name, under a generated name
	 * unique within the folder, then gives it version 1 content tagged "10" and the row's custom
	 * field values. Returns the new requirement id, or -1 at the first failing step; a full
	 * success adds four to successCount.
	 */
	private int createRenamedRequirement(int folderId, int requirementId, String name, String type, String priority, String status,
			String description, short risk1, short risk2, short risk3, short risk4, NodeList customFieldsNodes){
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating dynamically renamed requirement " + name + "...");			
		
		// The base name is cut to 113 characters, 15 fewer than the 128 used for imported names,
		// before UniqueNameGenerator derives a name not yet used in this folder.
		String newName = UniqueNameGenerator.makeNewName("table_req_int", "requirement_name", "folder_id", CTextUtils.left(name, 113), folderId);
	
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "new name: " + newName);			
	
		int newRequirementId = ServiceLocator.getInserter().createIntegratedRequirement(""+folderId, newName);
		
		if (newRequirementId <= 0) {
		
			this.errorCount++;
			
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement " + name + " failed!");
			
			/* show error message */
			ImportTaskUtils.notifyRequirementsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),  AppSettings.localization.getTerm("error.content.Sql_error"), job.state, true);
			return -1; /* an sql error occurred! */

		} else{
			
			this.successCount++;
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + name + " - id=" + newRequirementId);
		}
	
		/* insert the first content */
		int riskValue = RequirementUtils.computeRiskScore(risk1, risk2, risk3, risk4);
		
		// New content starts at version "1" with ra "0", whereas addRequirementVersion carries the
		// existing ra over and increments the version.
		int integerValue = ServiceLocator.getInserter().createRequirementData("" + newRequirementId,
				description, type, priority, status, "0", "" + risk1, "" + risk2, "" + risk3, "" + risk4, "" + riskValue,  "1");

		if (integerValue <= 0) {
			this.errorCount++;
				
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement content " + name + " failed!");
		
			/* show error message */
			ImportTaskUtils.notifyRequirementsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),  AppSettings.localization.getTerm("error.content.Sql_error"), job.state, true);
			return -1; /* an sql error occurred! */

		} else {
				this.successCount++;
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement content " + name + " - id=" + integerValue);
		}
		
		// The tag is applied to the content id just created, not to the requirement id.
		if (ServiceLocator.getInserter().tagRequirement(""+ integerValue, "10") <= 0) {
			this.errorCount++;
	
			/* show error message */
			ImportTaskUtils.notifyRequirementsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),  AppSettings.localization.getTerm("error.content.Sql_error"), job.state, true);
			return -1; /* an sql error occurred! */

		} else {
			this.successCount++;
		}	
	
		/* insertion of the custom field values */
		if (ErrorHandler2.sendCustomFieldValues(customFieldsNodes, customFieldIds, customFieldTypes, ""+ integerValue, false) > 0){
			this.successCount++;
		}
		else{
			this.errorCount++;

			/* show error message */
			ImportTaskUtils.notifyRequirementsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),  AppSettings.localization.getTerm("error.content.Sql_error"), job.state, true);
			return -1; /* an sql error occurred! */			
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + name + " - id=" + newRequirementId);
		
		String logDateString;
		Calendar currentDate = CCalendarUtils.getTimezonedInstance();   								
		logDateString = CCalendarUtils.calendarToString(currentDate);
		
		// The log entry refers to the newly created requirement, not to the existing one it was
		// renamed from.
		ServiceLocator.getInserter().insertChange("4", "" + newRequirementId,  /* Create event */
				logDateString, "" + AppContext.currentUserId, "1", "(import)");
		
		return newRequirementId;
			
	}

	/**
	 * Creates a requirement under the row's own name, then its version 1 content with ra "0", tags
	 * that content "10" and attaches the custom field values to it. Returns the requirement id, or
	 * -1 at the first failing step; earlier steps stay in place, so a failure can leave a
	 * requirement without content or tag.
	 */
	private int createRequirement(int folderId, String name, String type, String priority, String status,
			String description, short risk1, short risk2, short risk3, short risk4, NodeList nodes) {
		
		int requirementId;
		int riskValue, contentId;
		
		/* insert the requirement */
		requirementId = ServiceLocator.getInserter().createIntegratedRequirement("" + folderId, name);
		
		if (requirementId <= 0) {
			
			this.errorCount++;
			
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement " + name + " failed!");
			
			/* show error message */
			ImportTaskUtils.notifyRequirementsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),  AppSettings.localization.getTerm("error.content.Sql_error"), job.state, true);
			return -1; /* an sql error occurred! */

		} 
		
		this.successCount++;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + name + " - id=" + requirementId);

		/* insert the first content */
		riskValue = RequirementUtils.computeRiskScore(risk1, risk2, risk3, risk4);
		
		// The content row references the requirement through the id just returned by
		// createIntegratedRequirement.
		contentId = ServiceLocator.getInserter().createRequirementData("" + requirementId,
				description, type, priority, status, "0", "" + risk1, "" + risk2, "" + risk3, "" + risk4, "" + riskValue,  "1");

		if (contentId <= 0) {
			
			this.errorCount++;
			
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement content " + name + " failed!");
			
			/* show error message */
			ImportTaskUtils.notifyRequirementsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),  AppSettings.localization.getTerm("error.content.Sql_error"), job.state, true);
			return -1; /* an sql error occurred! */
		}
		else {
			this.successCount++;
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement content " + name + " - id=" + contentId);
		}

		if (ServiceLocator.getInserter().tagRequirement("" + contentId, "10") <= 0) {
			
			this.errorCount++;
			
			/* show error message */
			ImportTaskUtils.notifyRequirementsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),  AppSettings.localization.getTerm("error.content.Sql_error"), job.state, true);
			return -1; /* an sql error occurred! */

		} else {

			this.successCount++;
		}
		
		/* insertion of the custom field values */
		if (ErrorHandler2.sendCustomFieldValues(nodes, customFieldIds, customFieldTypes, "" + contentId, false) > 0	) {

			// Custom field values are attached to the content id here too, so each version created
			// by this worker holds its own values.
			this.successCount++;
		}
		else {
				this.errorCount++;

				/* show error message */
				ImportTaskUtils.notifyRequirementsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),  AppSettings.localization.getTerm("error.content.Sql_error"), job.state, true);
				return -1; /* an sql error occurred! */
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + name + " - id=" + requirementId);
			
		String logDateString;
		Calendar currentDate = CCalendarUtils.getTimezonedInstance();   								
		logDateString = CCalendarUtils.calendarToString(currentDate);
		
		// The change log entry is written last, so it is recorded only once every earlier step has
		// succeeded.
		ServiceLocator.getInserter().insertChange("4", "" + requirementId, logDateString, "" + AppSettings.currentUserId, "1", "(import)");	
		
		return requirementId;

	}

}
