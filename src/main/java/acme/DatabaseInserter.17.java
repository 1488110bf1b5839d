package acme;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xcommon.utils.network.CLocalFileFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DatabaseInserter implements ImportTask, AttachmentSql {

	/**
	 * Steps the schema one version at a time from current_version up to 96, running the update
	 * script and then the patch for each step. A current_version above 95 runs no step. A failure
	 * does not stop the loop, so later steps still run. The user sees one combined error dialog at
	 * the end.
	 */
	public int upgradeDatabase(int current_version) {
		int ret_val = 0;
		boolean update_failure = false;
		boolean patch_failure = false;
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "updating database from version " + current_version + " to " + 96 + "...");
		for (int version=current_version; version<=95; version++) {
			// AppContext.showTooltips is used as a completion flag that the statement executor
			// sets when it finishes. It is cleared before each script so that the wait loop below
			// blocks until this step's run ends. AppContext.showHelp is then read as that run's
			// success flag. If the flag is never set, the wait never ends.
			AppContext.showTooltips = false;
			if (runUpdateScript(version) < 0) {
				update_failure = true;
				ret_val = -1;
			}
			while (!AppContext.showTooltips) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "waiting for the update " + version + "->" + (version+1) + " to finish...");
				CUtils.sleep(500L);
			}
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "update " + version + "->" + (version+1) + " finished");
			// The extra pause after the completion flag is set gives the executor time to publish
			// its result in showHelp before it is read.
			CUtils.sleep(800);
			if (!AppContext.showHelp) {
				update_failure = true;
				ret_val = -1;
			}

			AppContext.showTooltips = false;
			// ret_val is overwritten here, so an update failure recorded just above is not kept in
			// it. The failure flags still track both kinds of failure for the final dialog.
			ret_val = runPatchScript(version);
			if (ret_val < 0) {
				patch_failure = true;
				ret_val = -1;
			}
			while (!AppContext.showTooltips) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "waiting for the patch " + version + "->" + (version+1) + " to finish...");
				CUtils.sleep(500L);
			}
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "update " + version + "->" + (version+1) + " finished");
			CUtils.sleep(800);
			if (!AppContext.showHelp) {
				patch_failure = true;
				ret_val = -1;
			}
		}
		
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "update of the database finished!");

		if (update_failure == true || patch_failure == true) {
			CUtils.showErrorMessage(AppContext.rootFrame, 
					AppContext.localization.getTerm("warning.title.database_to_be_upgraded"),
					AppContext.localization.getTerm("error.content.Database_update_failed"),
					AppContext.localization.getTerm("error.resolution.Send_integrity_files"),
					0);
		}
		
		// The result reflects only the last patch step and its showHelp check, not every step.
		return ret_val;
	}
	
	/**
	 * Runs the update script that takes the schema from old_version to old_version+1. It returns
	 * -1 if the script cannot be found, fetched or read, and 0 once the statements have been
	 * handed to the executor. It does not wait for them to finish.
	 */
	public int runUpdateScript(int old_version) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "- updating database from version " + old_version + " to " + (old_version+1) + "...");
		// Any tab index other than 2, 3 or 4 falls back to the mysql scripts.
		String type = "mysql";
		// Replace current application type (that is used for server update) by the one of the actual database that is going to be upgraded
		// => 1 - mysql; 2 - oracle; 3 - mssql; 4 - mariadb
		if (AppContext.activeTabIndex == 2)
			type = "oracle";
		else if (AppContext.activeTabIndex == 3)
			type = "mssql";
		else if (AppContext.activeTabIndex == 4)
			type = "mariadb";
		
		String file_url_in_trial_mode = null;
		String response_descr = null;
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "current location: " + new File(".").getAbsolutePath());
		if (AppContext.isTrialMode) {	// trial version => the script is fetched from the server
			try {
				// The path is resolved against AppContext.serverUrl. For example, old_version 12
				// with type oracle gives xstudio/db_scripts/oracle/update_12_13.sql.
				file_url_in_trial_mode = "xstudio/db_scripts/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql";
				response_descr = CFileUtils.remoteFileToString(new URL(AppContext.serverUrl, file_url_in_trial_mode));
			} catch (MalformedURLException ex) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "xstudio/db_scripts/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql not found (Exception) !!!");
				return -1;
			}
		}
		else {	// server version => the script is searched on the local disk
			// The candidate folders are tried in a fixed order and the first one that exists wins.
			// The last resort searches recursively from the parent directory for the file name
			// inside a folder named after the type.
			File update_file = new File("webapps/zenrano/xstudio/db_scripts/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql");
			if (!update_file.exists()) {
				update_file = new File("../webapps/zenrano/xstudio/db_scripts/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql");
				if (!update_file.exists()) {
					update_file = new File("db_scripts/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql");
					if (!update_file.exists()) {
						update_file = new File("sql_scripts/xstudio/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql");
						if (!update_file.exists()) {
							update_file = new File("/usr/local/tomcat/webapps/zenrano/xstudio/db_scripts/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql");
							if (!update_file.exists()) {
								update_file = new File(type + "/update_" + old_version + "_" + (old_version+1) + ".sql");
								if (!update_file.exists())
									update_file = CFileUtils.search(new File(".."), "update_" + old_version + "_" + (old_version+1) + ".sql", type);
							}
						}
					}
				}
			}
			
			// This check covers the result of the search as well as the fixed paths.
			if (!update_file.exists()) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "update_" + old_version + "_" + (old_version+1) + ".sql not found !!!");
				return -1;
			}
			
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "update script found: " + update_file.getAbsolutePath());
			response_descr = CFileUtils.FileToString(update_file);
		}

		if (response_descr == null) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "update_" + old_version + "_" + (old_version+1) + ".sql is empty !!!");
			return -1;
		}

		// Splitting on every ";" assumes no statement has a semicolon inside a literal or a
		// procedure body. Otherwise that statement is cut into pieces.
		String[] queries = response_descr.split(";");
		PanelNavigator.executeStatements(queries, old_version);
		return 0;
	}
	
	/**
	 * The patch is applied through PanelNavigator. This method always returns 0, so patch failures
	 * show up only through the showHelp flag in upgradeDatabase.
	 */
	public int runPatchScript(int old_version) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "- patching database from version " + old_version + " to " + (old_version+1) + "...");
		PanelNavigator.applyPatch(old_version);
		return 0;
	}
		
	public String uploadAndImport(HttpSession session, HttpServletRequest request, String file_name, int file_size, short project_option, short input_format, short db_conflict) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "uploading data file name=" + file_name + " size=" + file_size + " type=" + project_option + " format=" + input_format + " conflictResolution=" + db_conflict + "...");
		String temp_folder = System.getProperty("java.io.tmpdir");
		String temp_file_name = temp_folder + "/" + file_name;
		File file = new File(temp_file_name);
		// file_name comes from the request and is joined to the temp folder unchanged. This check
		// must run before createNewFile, or a name that climbs out of the temp folder would create
		// a file elsewhere first.
		if (!isInsideFolder(new File(temp_folder), file)) {
			return SessionUtils.errorResponse("Couldn't create destination file");
		}
		
		try {
			// An existing file of the same name is reused rather than refused. The upload below
			// then writes into it.
			if (file.createNewFile()) {
				System.out.println("destination file created");
			} else {
				System.out.println("destination file already exists");
			}
		} catch (IOException e1) {
			return SessionUtils.errorResponse("Couldn't create destination file");
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "destination file: " + file.getAbsolutePath());
		CLocalFileFactory file_factory = new CLocalFileFactory(temp_folder);
		
		// Only a return value of exactly 1 counts as success. On any other value the partly
		// written temp file is deleted before the error is returned.
		if (file_factory.uploadFile_API(request, file_name) != 1) {
			file_factory.deleteFile(file.getAbsolutePath());
			return SessionUtils.errorResponse("Couldn't upload the excel file");
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "destination file upload OK");
		
		int total_rows;
		String error_message = "";
		
		// XLS files
		if (input_format == 1) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "starting import from Excel...");
			int starting_row = 0;
			// The row count is computed once from sheet 0 and passed to whichever importer is
			// chosen. Every branch starts at row 0.
			total_rows = DialogUtils.countUsefulRows(file, 0);
			
			// project_option picks the importer class. Each branch runs its import synchronously,
			// deletes the temp file, and returns a summary built from four counters of that
			// importer. The summary is computed twice, once for the trace and once for the return,
			// so it must not change state. The default branch returns without deleting the
			// uploaded file.
			switch (project_option) {
				case 1: {
					// Session attributes are cast without checks. A missing timetag_id becomes the
					// text "null" through string concatenation, not a null reference.
					TermImportThread thread = new TermImportThread(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					thread.runImport();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(thread.linksCreated, thread.linksFailed, thread.updatedCount, thread.errorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(thread.linksCreated, thread.linksFailed, thread.updatedCount, thread.errorCount);
				}
				
				case 2: {
					ExcelImportThread thread = new ExcelImportThread(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					thread.importSheet();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(thread.createdCount, thread.errorCount, thread.contentCount, thread.linkErrorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(thread.createdCount, thread.errorCount, thread.contentCount, thread.linkErrorCount);
				}
				
				case 3: {
					TermImportThread2 thread = new TermImportThread2(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					thread.importRows();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(thread.insertedCount, thread.failedCount, thread.updatedCount, thread.skippedCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(thread.insertedCount, thread.failedCount, thread.updatedCount, thread.skippedCount);
				}
				
				case 4: {
					ImportThread8 thread = new ImportThread8(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					thread.runImport();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(thread.linksCreated, thread.linkFailures, thread.importedRows, thread.errorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(thread.linksCreated, thread.linkFailures, thread.importedRows, thread.errorCount);
				}
				
				case 5: {
					StepImportThread thread = new StepImportThread(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					thread.importRows();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(thread.insertedCount, thread.insertFailedCount, thread.updatedCount, thread.updateFailedCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(thread.insertedCount, thread.insertFailedCount, thread.updatedCount, thread.updateFailedCount);
				}
				
				case 6: {
					SpecificationImporter importer = new SpecificationImporter(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importSpecifications();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.insertedCount, importer.failedCount, importer.updatedCount, importer.versionLogFailures));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.insertedCount, importer.failedCount, importer.updatedCount, importer.versionLogFailures);
				}
				
				case 7: {
					TestImportThread importer = new TestImportThread(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importSheet();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.createdCount, importer.errorCount, importer.completedCount, importer.failedUpdateCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.createdCount, importer.errorCount, importer.completedCount, importer.failedUpdateCount);
				}
				
				case 8: {
					DefectImportJob importer = new DefectImportJob(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.runImport();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.insertedCount, importer.failedCount, importer.linkedCount, importer.skippedCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.insertedCount, importer.failedCount, importer.linkedCount, importer.skippedCount);
				}
				
				case 9: {
					RequirementImporter importer = new RequirementImporter(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.runImport();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.insertCount, importer.errorCount, importer.versionCount, importer.updateFailures));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.insertCount, importer.errorCount, importer.versionCount, importer.updateFailures);
				}

				case 10: {
					ExcelImportThread2 importer = new ExcelImportThread2(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importRows();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.linkedCount, importer.failedLinks, importer.importedCount, importer.skippedCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.linkedCount, importer.failedLinks, importer.importedCount, importer.skippedCount);
				}
				
				case 20: {
					TestImportThread2 importer = new TestImportThread2(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importSheet();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.testsCreated, importer.linkErrorCount, importer.failedUpdateCount, importer.errorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.testsCreated, importer.linkErrorCount, importer.failedUpdateCount, importer.errorCount);
				}
				
				case 21: {
					AttachmentImporter importer = new AttachmentImporter(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importRows();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.linksCreated, importer.linkFailures, importer.rowsSkipped, importer.sheetsSeen));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.linksCreated, importer.linkFailures, importer.rowsSkipped, importer.sheetsSeen);
				}
				
				case 22: {
					UserImporter importer = new UserImporter(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importRows();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.createdFolderCount, importer.errorCount, importer.createdUserCount, importer.failedCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.createdFolderCount, importer.errorCount, importer.createdUserCount, importer.failedCount);
				}
				
				case 23: {
					SpreadsheetImporter2 importer = new SpreadsheetImporter2(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importRows();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.linksCreated, importer.linksFailed, importer.skippedCount, importer.errorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.linksCreated, importer.linksFailed, importer.skippedCount, importer.errorCount);
				}
				
				case 24: {
					SpreadsheetImporter importer = new SpreadsheetImporter(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importSheet();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.successCount, importer.failureCount, importer.skippedCount, importer.warningCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.successCount, importer.failureCount, importer.skippedCount, importer.warningCount);
				}
				
				case 25: {
					SpreadsheetImportThread importer = new SpreadsheetImportThread(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importFromSpreadsheet();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.insertedCount, importer.failureCount, importer.versionCount, importer.versionFailureCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.insertedCount, importer.failureCount, importer.versionCount, importer.versionFailureCount);
				}
				
				default: {
					return SessionUtils.errorResponse("Wrong import type: " + project_option);
				}
			}
		}
		
		// XML Documents
		else if (input_format == 2) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "starting import from XML...");
			
			//	parsing the uploaded XML file
			Document doc = CXmlDocumentFactory.createXMLDoc(CXmlDocumentFactory.removeBOMIfAnyFromXmlContent(CFileUtils.FileToString(file, "UTF-8")));
			Node project_root_node = null;
			
			switch (project_option) {
				case 2: {
					project_root_node = CXmlDocumentFactory.getNodeFromXPath(doc, "requirements");
					RequirementImporter2 importer = new RequirementImporter2(project_root_node, db_conflict, false, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.runImport();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.insertedCount, importer.errorCount, importer.contentUpdatedCount, importer.syncErrorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.insertedCount, importer.errorCount, importer.contentUpdatedCount, importer.syncErrorCount);
				}
				
				case 3: {
					project_root_node = CXmlDocumentFactory.getNodeFromXPath(doc, "specifications");
					SpecificationTreeImporter importer = new SpecificationTreeImporter(project_root_node, db_conflict, false, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importAll();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.successCount, importer.errorCount, importer.insertedContentCount, importer.failedSyncCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.successCount, importer.errorCount, importer.insertedContentCount, importer.failedSyncCount);
				}
				
				case 4: {
					project_root_node = CXmlDocumentFactory.getNodeFromXPath(doc, "testplans");
					TestImporter importer = new TestImporter(project_root_node, db_conflict, false, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importAll();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "returning " + SessionUtils.importSummaryResponse(importer.successCount, importer.errorCount, importer.contentCount, importer.syncErrorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return SessionUtils.importSummaryResponse(importer.successCount, importer.errorCount, importer.contentCount, importer.syncErrorCount);
				}
				
				default: {
					return SessionUtils.errorResponse("Wrong import type: " + project_option);
				}
			}
		}
		
		else {
			return SessionUtils.errorResponse("Wrong import format: " + input_format);
		}
	}
	
	/**
	 * Returns true only when file's canonical path lies strictly below folder's canonical path.
	 * Comparing canonical forms resolves ".." segments and symbolic links, so a name like "../x"
	 * that escapes the folder is rejected. The separator is appended before the prefix test so
	 * that "/tmp" does not also accept "/tmpfoo/x". Any IOException while resolving counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
}
