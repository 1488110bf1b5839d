package acme;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.network.CLocalFileFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DatabaseInserter implements AttachmentSql, ImportTask{
	 
	public  String importPackageFromUrl(HttpSession session, HttpServletRequest request, 
			String uploadUrl, short importType, short excelVersion, short conflictResolution_ID){
		URL finalUrl = null;
		try {
			finalUrl = new URL(uploadUrl);
		} catch (MalformedURLException e) {
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ","invalid URL ");
			return SessionUtils.errorResponse("invalid URL!");
		}
		String fullname = CFileUtils.getFilenameOutOfAPath(uploadUrl, '/');

		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","uploading package file name="+fullname+" type="+importType+" format="+excelVersion+" conflictResolution="+conflictResolution_ID+"...");
		String tempPath = System.getProperty("java.io.tmpdir");
		String destinationPath = tempPath+"/"+fullname;
		File destinationFile = new File(destinationPath);
		if (!isInsideFolder(new File(tempPath), destinationFile)){
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ","invalid file name ");
			return SessionUtils.errorResponse("invalid file name!");
		}
		try {
			if (destinationFile.createNewFile()){
				System.out.println("destination file created");
			}else{
				System.out.println("destination file already exists");	
			}
			} catch (IOException e) { 
				return  (SessionUtils.errorResponse("Couldn't create destination file"));
			}
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","destination file: "+destinationFile.getAbsolutePath());
		if (! CFileUtils.downloadFile(finalUrl, destinationFile)){
			CFileUtils.deleteFile(destinationFile);
			return  (SessionUtils.errorResponse("Couldn't download the excel file"));			
		}else{
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","destination file upload OK");
		}
		String sFileEncoding="";
		if (excelVersion== 1){
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","starting import from Excel...");
			int numberOfRows = DialogUtils.countUsefulRows(destinationFile, 0);
			switch (importType){
			case 2:
				RequirementImporter request_thread = 
					new RequirementImporter(destinationFile, 0, numberOfRows, conflictResolution_ID,
						(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
						(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				request_thread.runImport();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
					SessionUtils.importSummaryResponse(request_thread.insertCount , request_thread.errorCount, 
						request_thread.versionCount, request_thread.updateFailures));
				CFileUtils.deleteFile(destinationFile);
				return (SessionUtils.importSummaryResponse(
						request_thread.insertCount , request_thread.errorCount, 
						request_thread.versionCount, request_thread.updateFailures));

			case 3:
				SpecificationImporter specification_thread = 
					new SpecificationImporter(destinationFile, 0, numberOfRows, conflictResolution_ID,
							(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
							(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				specification_thread.importSpecifications();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
						SessionUtils.importSummaryResponse(
								specification_thread.insertedCount, specification_thread.failedCount, 
								specification_thread.updatedCount, specification_thread.versionLogFailures));
				CFileUtils.deleteFile(destinationFile);
				return SessionUtils.importSummaryResponse(
						specification_thread.insertedCount, specification_thread.failedCount, 
						specification_thread.updatedCount, specification_thread.versionLogFailures);
			case 4:
				TestImportThread importTest = 
					new TestImportThread(destinationFile,0, numberOfRows, conflictResolution_ID,
						(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
						(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				importTest.importSheet();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
					SessionUtils.importSummaryResponse(importTest.createdCount, importTest.errorCount,
						importTest.completedCount, importTest.failedUpdateCount));
				CFileUtils.deleteFile(destinationFile);
				return SessionUtils.importSummaryResponse(importTest.createdCount, importTest.errorCount,
						importTest.completedCount, importTest.failedUpdateCount);

			case 8:
					TermImportThread2 importDefinition = 
						new TermImportThread2(destinationFile, 0, numberOfRows, conflictResolution_ID,
							(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
							(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
					importDefinition.importRows();
					CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
						SessionUtils.importSummaryResponse(
								importDefinition.insertedCount, importDefinition.failedCount, 
								importDefinition.updatedCount, importDefinition.skippedCount));
					CFileUtils.deleteFile(destinationFile);
					return SessionUtils.importSummaryResponse(
							importDefinition.insertedCount, importDefinition.failedCount, 
							importDefinition.updatedCount, importDefinition.skippedCount);
			case 21: 
				TermImportThread term_linker_thread = 
					new TermImportThread(destinationFile, 0, numberOfRows, conflictResolution_ID,
						(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
						(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				term_linker_thread.runImport();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
					SessionUtils.importSummaryResponse(
							term_linker_thread.linksCreated , term_linker_thread.linksFailed, 
							term_linker_thread.updatedCount, term_linker_thread.errorCount));
				CFileUtils.deleteFile(destinationFile);
				return SessionUtils.importSummaryResponse(
						term_linker_thread.linksCreated , term_linker_thread.linksFailed, 
						term_linker_thread.updatedCount, term_linker_thread.errorCount);
			case 22: 
				ExcelImportThread2 excel_linker_thread = 
					new ExcelImportThread2(destinationFile, 0, numberOfRows, conflictResolution_ID,
					(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
					(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				excel_linker_thread.importRows();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
						SessionUtils.importSummaryResponse(
								excel_linker_thread.linkedCount, excel_linker_thread.failedLinks, 
								excel_linker_thread.importedCount, excel_linker_thread.skippedCount));
				CFileUtils.deleteFile(destinationFile);
				return SessionUtils.importSummaryResponse(
						excel_linker_thread.linkedCount, excel_linker_thread.failedLinks, 
						excel_linker_thread.importedCount, excel_linker_thread.skippedCount);
			case 23: 
				SpreadsheetImporter2 sheet_linker_thread = 
				new SpreadsheetImporter2(destinationFile, 0, numberOfRows, conflictResolution_ID,
					(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
					(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				sheet_linker_thread.importRows();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
						SessionUtils.importSummaryResponse(
								sheet_linker_thread.linksCreated, sheet_linker_thread.linksFailed, 
								sheet_linker_thread.skippedCount,sheet_linker_thread.errorCount));
				CFileUtils.deleteFile(destinationFile);
				return SessionUtils.importSummaryResponse(
						sheet_linker_thread.linksCreated, sheet_linker_thread.linksFailed, 
						sheet_linker_thread.skippedCount,sheet_linker_thread.errorCount);
			case 24: 
				ImportThread8 spec_linker_thread8 = 
				new ImportThread8(destinationFile, 0, numberOfRows, conflictResolution_ID,
					(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
					(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				spec_linker_thread8.runImport();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
					SessionUtils.importSummaryResponse(
							spec_linker_thread8.linksCreated, spec_linker_thread8.linkFailures, 
							spec_linker_thread8.importedRows,spec_linker_thread8.errorCount));
				CFileUtils.deleteFile(destinationFile);
				return SessionUtils.importSummaryResponse(
						spec_linker_thread8.linksCreated, spec_linker_thread8.linkFailures, 
						spec_linker_thread8.importedRows,spec_linker_thread8.errorCount);
			case 25: 
				SheetImporter sheet_linker_thread8 = 
				new SheetImporter(destinationFile, 0, numberOfRows, conflictResolution_ID,
					(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
					(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				sheet_linker_thread8.importRows();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
					SessionUtils.importSummaryResponse(
							sheet_linker_thread8.linksCreated, sheet_linker_thread8.linkFailures, 
							sheet_linker_thread8.rowsSkipped,sheet_linker_thread8.sheetsSeen));
				CFileUtils.deleteFile(destinationFile);
				return SessionUtils.importSummaryResponse(
						sheet_linker_thread8.linksCreated, sheet_linker_thread8.linkFailures, 
						sheet_linker_thread8.rowsSkipped,sheet_linker_thread8.sheetsSeen);
			default:
				return (SessionUtils.errorResponse("Wrong import type: "+ importType));
			}         
		}else{
			return (SessionUtils.errorResponse("Wrong import format: "+ excelVersion ));
		}
	}
	
	 
	public  String importUploadedData(HttpSession session, HttpServletRequest request, 
			int type, String fileName, int size, short importFormat) {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","uploading data file name="+fileName+" size="+size+" format="+importFormat+"...");
		String tempPath = System.getProperty("java.io.tmpdir");
		String destinationPath = tempPath+"/"+fileName;
		File destinationFile = new File(destinationPath);
		if (!isInsideFolder(new File(tempPath), destinationFile)){
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ","invalid file name ");
			return (SessionUtils.errorResponse("invalid file name!"));
		}
		try {
			if (destinationFile.createNewFile()){
				System.out.println("destination file created");
			}else{
				System.out.println("destination file already exists");	
			}
		} catch (IOException e) { 
			
			return (SessionUtils.errorResponse("Couldn't create destination file"));
		}
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","destination file: "+destinationFile.getAbsolutePath());
		CLocalFileFactory localFactory = new CLocalFileFactory(tempPath);
		int result = 0;
		result = localFactory.uploadFile_API(request, fileName); 
		if (result != 1){
			localFactory.deleteFile(destinationFile.getAbsolutePath());
			return (SessionUtils.errorResponse("Couldn't upload the excel file"));
		}else{
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","destination file upload OK");
		}
		if (importFormat == 1){
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","starting import from Excel...");
			int numberOfRows = DialogUtils.countUsefulRows(destinationFile, 0);	
			String userNodeId = ""+AgentResolver.resolveSessionAgent(session);
			System.out.println( "- - - - instanciating CThreadImporting_XLS_Results_API...");
			ThreadedXlsImportTask thread = 
				new ThreadedXlsImportTask(type, destinationFile, 0, numberOfRows,
						(String)session.getAttribute("user_id"), userNodeId,
						(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
			System.out.println( "- - - - parsing...");
			thread.run();
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
				SessionUtils.importSummaryResponse(
						thread.successCount, thread.failureCount, 0,0));
			localFactory.deleteFile(destinationFile.getAbsolutePath());
			return (SessionUtils.importSummaryResponse(thread.successCount, thread.failureCount, 0, 0));
		}else{
			return (SessionUtils.errorResponse("Wrong import format: "+ importFormat));
		} 
	}
	
	
	public  int createAttachment(
		HttpSession session, HttpServletRequest request, String table_name, String id_name, String id, String attachment_name, 
		int maxLen, boolean is_hidden){
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","uploading "+table_name+" "+id+" attachment "+attachment_name+"...");

		int attachment_id = -1;
		int temp_id = -1;
		String query = null;
		Calendar sys_date = CCalendarUtils.getTimezonedInstance();
		// storage 2 keeps the attachment content on the SMB share, any other storage keeps it in the database
		switch (AppContext.defaultLanguage){
		case 2:
			if (AppContext.smbFactory!=null){
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","creating attachment in the SMB file system...");
				query = CSqlUtils.computeStatement("INSERT INTO #table_name# (#id_name#, attachment_name, locked_by, hidden) VALUES (#id#, #attachment_name#, #locked_by#, #hidden#)", 
						new String[][]{
						{"#table_name#", table_name+"_attach"},
						{"#id_name#", id_name},
						{"#id#", id},
						{"#attachment_name#", "'"+SqlQueryBuilder.escapeSqlValue(attachment_name)+"'"},
						{"#locked_by#", "NULL"},
						{"#hidden#",((is_hidden)?"1":"0")}
				});
				attachment_id = executeInsert((short)1, query, "attachment_id");
				if (attachment_id<=0){
					return -1;
				}else{
					int smb_result = AppContext.smbFactory.uploadFile_API(request, NodeInfo2.prefixForTable(table_name)+attachment_id+"_"+attachment_name+"_r1");
					if (smb_result == 1){
						String author_id = ""+session.getAttribute("user_id");
						query = CSqlUtils.computeStatement("INSERT INTO #table_name# (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage) VALUES (#attachment_id#, '', #date_submitted#, #size_data#, #author_id#, #revision#, #storage#)", new String[][]{
								{"#table_name#", table_name+"_attach_data"},
								{"#attachment_id#", ""+attachment_id},
								{"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(sys_date), AppContext.activeTabIndex)},
								{"#size_data#", ""+maxLen},
								{"#author_id#", author_id},
								{"#revision#", "1"},
								{"#storage#",AppContext.defaultLanguage+""},
						});
						if (executeInsert((short)1, query, "attachment_id")<=0){
							return -1;
						}
					}else{
						Vector ids = new Vector();
						int to_remove = attachment_id;
						ids.add(Integer.valueOf(to_remove));
						ServiceRegistry.getCacheService().evictAttachments(ids, table_name);
						CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ","attachment not uploaded because of some networking issue!");
						return -1;
					}
				}
			}else{
				CTraceUtils.trace((short)2, AppContext.traceLevel, true, "[thread utils  ]  ","Null samba factory!");
			}
		break;
		default:
				query = CSqlUtils.computeStatement(
					"INSERT INTO #table_name# (#id_name#, attachment_name, locked_by, hidden) VALUES (#id#, #attachment_name#, #locked_by#, #hidden#)", 
					new String[][]{
					{"#table_name#", table_name+"_attach"},
					{"#id_name#", id_name},
					{"#id#", id},
					{"#attachment_name#", "'"+SqlQueryBuilder.escapeSqlValue(attachment_name)+"'"},
					{"#locked_by#", "NULL"},
					{"#hidden#",((is_hidden)?"1":"0")}
				});
				attachment_id = executeInsert((short)1, query, "attachment_id");
				if (attachment_id<=0){
					return -1;
				}else{
					int data_result = -1;
					String itemString = ""+session.getAttribute("user_id");
					CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","creating attachment "+attachment_id+" in the database...");
					Connection conn = null;
					PreparedStatement query_st = null;
						try {
							query = CSqlUtils.computeStatement("INSERT INTO #table_name# (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage) VALUES (#attachment_id#, ?, #date_submitted#, #size_data#, #author_id#, #revision#, #storage#)", 
									new String[][]{
									{"#table_name#", table_name+"_attach_data"},
									{"#attachment_id#", ""+attachment_id},
									{"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(sys_date), AppContext.activeTabIndex)},
									{"#size_data#", ""+maxLen},
									{"#author_id#", itemString},
									{"#revision#", "1"},
									{"#storage#",AppContext.defaultLanguage+""},
							});
							conn = AppContext.connectionFactory.getConnection();
							query_st = conn.prepareStatement(query);
							data_result = uploadAttachmentFromRequest(query_st, request, maxLen);
							System.out.println( "- - - - d1");
								if (data_result < 0) {
									AppContext.connectionFactory.freeConnection(conn);
									return -1;
								}
						}catch (Exception e) {
							BusyIndicator.setStudioVisible(false);
							CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ","Exception: "+e.getMessage());
							AppContext.connectionFactory.freeConnection(conn);
							return -1;
						}
						AppContext.connectionFactory.freeConnection(conn);
				}
		}
		int audit_result = ServiceRegistry.getAuditService()
		      .recordAttachmentAudit(table_name, ""+attachment_id, "1", "10");
		if (audit_result < 0){
			return audit_result;
		}
		return attachment_id;
	}
	
	private static boolean isInsideFolder(File base, File file){
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)){
				basePath = basePath + File.separator;
			}
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath) && filePath.length() > basePath.length();
		} catch (IOException e) {
			return false;
		}
	}
	 	
	
}
