package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Vector;

import org.w3c.dom.Document;

public class ThreadUtils implements ImportTask, AttachmentSql {

	
	
	/**
	 * Uploads an attachment file to the server
	 * 
	 * Attachments are stored in two tables:
	 * 
	 * 				[table_name]_attach
	 * 						|				
	 * 						| attachment_id ---- attachment_id
	 *  				  data_id
	 * 				[table_name]_attach_data
	 * 
	 * Returns the attachment id, or a negative value on failure
	 */
	public int uploadAttachment(final String table_name, final String id_name, final String id, final File att, boolean hidden) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "uploading " + table_name + " " + id + " attachment " + att + "...");
		
		int ret = -1;
		int attachment_id = -1;
		int data_id = -1;
		
		if (AppSettings.applicationConfigBackup.getAttachmentsStandardAttachmentMaxSize() != 0 && att.length() > AppSettings.applicationConfigBackup.getAttachmentsStandardAttachmentMaxSize()) {
			DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Operation_forbidden"), AppSettings.localization.getTerm("error.content.File_too_big"), AppSettings.localization.getTerm("error.resolution.Select_smaller_file_or_increase_the_limit"));
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "attachment not uploaded because it exceeds the limit set by the server configuration: " + att.length() + " > " + AppSettings.applicationConfigBackup.getAttachmentsStandardAttachmentMaxSize() + " (bytes)");
		} else if (att.exists()) {
			Calendar now = CCalendarUtils.getTimezonedInstance();
			
			switch (AppSettings.defaultLanguage) {
	    		case 2:
	    			if (AppSettings.smbFactory != null) {
	    				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "creating attachment in the SMB file system...");
	    				
	    				String attachment_insert = CSqlUtils.computeStatement(
	    						"INSERT INTO #table_name# (#id_name#, attachment_name, locked_by, hidden) VALUES (#id#, #attachment_name#, #locked_by#, #hidden#)", 
	    						new String[][]
	    						 				{
	    										   {"#table_name#", table_name + "_attach"},
	    										   {"#id_name#", id_name},
	    										   {"#id#", id},
	    										   {"#attachment_name#", "'" + SqlQueryBuilder.escapeSqlValue(att.getName()) + "'"},
	    										   {"#locked_by#", "NULL"},
	    										   {"#hidden#", hidden ? "1" : "0"}
	    						 				}
	    				);
	    				attachment_id = executeInsert((short) 1, attachment_insert, "attachment_id");
	    				
						if (attachment_id > 0) {
							DatabaseSetup.setStudioVisible(true);
							short filesize = AppSettings.smbFactory.uploadFile(att, TreeNode2.prefixForTable(table_name) + attachment_id + "_" + att.getName() + "_r" + "1");
							DatabaseSetup.setStudioVisible(false);
							
							if (filesize == 1) {
	    						String author_id = (AppSettings.currentVersionNumber != null && AppSettings.currentVersionNumber.length() > 0) ? AppSettings.currentVersionNumber : "10";
								
	    						String attachment_data_insert = CSqlUtils.computeStatement(
			    						"INSERT INTO #table_name# (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage) VALUES (#attachment_id#, '', #date_submitted#, #size_data#, #author_id#, #revision#, #storage#)", 
			    						new String[][]
		    						 			 				{
													 			  {"#table_name#", table_name + "_attach_data"},
													 			  {"#attachment_id#", attachment_id + ""},
													 			  {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(now), AppSettings.activeTabIndex)},
													 			  {"#size_data#", att.length() + ""},
													 			  {"#author_id#", author_id},
													 			  {"#revision#", "1"},
													 			  {"#storage#", AppSettings.defaultLanguage + ""}
		    						 				}
	    						);
			    				data_id = executeInsert((short) 1, attachment_data_insert, "attachment_id");
			    				
								if (data_id <= 0) return -1;
							} else {
								DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content.Smb_upload_failed"), AppSettings.localization.getTerm("error.content.Smb_file_system_not_available"));
								Vector ids = new Vector();
								ids.add(new Integer(attachment_id));
								AppServerFactory.getAppServerAccessor().remove(ids, table_name);
								CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "attachment not uploaded because of some networking issue!");
								return -1;
							}
						} else {
							return -1;
						}	
	    			} else {
	    				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "Null samba factory!");
	    			}
	    			break;
	    		default:
	    			String attachment_insert = CSqlUtils.computeStatement(
    						"INSERT INTO #table_name# (#id_name#, attachment_name, locked_by, hidden) VALUES (#id#, #attachment_name#, #locked_by#, #hidden#)", 
    						new String[][]
    						 				{
    										   {"#table_name#", table_name + "_attach"},
    										   {"#id_name#", id_name},
    										   {"#id#", id},
    										   {"#attachment_name#", "'" + SqlQueryBuilder.escapeSqlValue(att.getName()) + "'"},
    										   {"#locked_by#", "NULL"},
    										   {"#hidden#", hidden ? "1" : "0"}
    						 				}
    				);
    				attachment_id = executeInsert((short) 1, attachment_insert, "attachment_id");
    				
					if (attachment_id <= 0) {
						return -1;
					} else {
						String author_id = (AppSettings.currentVersionNumber != null && AppSettings.currentVersionNumber.length() > 0) ? AppSettings.currentVersionNumber : "10";
						
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "creating attachment " + attachment_id + " in the database...");
						// the file contents are bound to a prepared statement parameter
						Connection localConnection 	= null;
						PreparedStatement	statement 	= null;
								
						try
						{ 
							String sql = CSqlUtils.computeStatement(
		    						"INSERT INTO #table_name# (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage) VALUES (#attachment_id#, ?, #date_submitted#, #size_data#, #author_id#, #revision#, #storage#)", 
		    						new String[][]
	    						 			 				{
												 			  {"#table_name#", table_name + "_attach_data"},
												 			  {"#attachment_id#", attachment_id + ""},
												 			  {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(now), AppSettings.activeTabIndex)},
												 			  {"#size_data#", att.length() + ""},
												 			  {"#author_id#", author_id},
												 			  {"#revision#", "1"},
												 			  {"#storage#", AppSettings.defaultLanguage + ""}
	    						 				}
		    				);
							
							localConnection = AppSettings.connectionFactory.getConnection();
							// the insert is done with the READ_COMMITTED isolation level
							int currentIsolationLevel = localConnection.getTransactionIsolation();
							if(currentIsolationLevel != Connection.TRANSACTION_READ_COMMITTED)
							{
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "current isolation level: " + currentIsolationLevel+ " (1=READ_UNCOMMITTED, 2=READ_COMMITTED, 4=REPEATABLE_READ, 8=SERIALIZABLE)");
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting isolation level to READ_COMMITTED...");
								localConnection.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
							}
							statement = localConnection.prepareStatement(sql);
							//This is the method that stores the file in the currently active statement
							DatabaseSetup.setStudioVisible(true);
							uploadAttachmentFile(statement, att);
							DatabaseSetup.setStudioVisible(false);
							if(currentIsolationLevel != Connection.TRANSACTION_READ_COMMITTED)
							{
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting back isolation level to " + currentIsolationLevel + " (1=READ_UNCOMMITTED, 2=READ_COMMITTED, 4=REPEATABLE_READ, 8=SERIALIZABLE)...");
								localConnection.setTransactionIsolation(currentIsolationLevel);
							}
						}catch (Exception e) {
							DatabaseSetup.setStudioVisible(false);
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Exception: " + e.getMessage());
							AppSettings.connectionFactory.freeConnection(localConnection);
							return -1;
						}
						AppSettings.connectionFactory.freeConnection(localConnection);          
					}
					break;
	    	}
			
			// we then set the attachment's time tag
			ret = AppServerFactory.getTimeTagAccessor().setTimeTag(table_name, attachment_id + "", "1", "10");
		} else {
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "attachment " + att + " does not exist or empty");
		}
		if (ret < 0) {
			return ret;
		} else {
			return attachment_id;
		}
	}
	
	
	
	
	
	/**
	 * Commit an attachment (upload a new version for an already uploaded attachment)
	 *
	 */
	public int commitAttachment(String table_name, String attachment_id, File att, String new_revision) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "committing " + table_name + " attachment " + att + "...");
		int ret = -1;
		int data_id = -1;
		
		if (AppSettings.applicationConfigBackup.getAttachmentsStandardAttachmentMaxSize() != 0 && att.length() > AppSettings.applicationConfigBackup.getAttachmentsStandardAttachmentMaxSize()) {
			DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Operation_forbidden"), AppSettings.localization.getTerm("error.content.File_too_big"), AppSettings.localization.getTerm("error.resolution.Select_smaller_file_or_increase_the_limit"));
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "attachment not uploaded because it exceeds the limit set by the server configuration: " + att.length() + " > " + AppSettings.applicationConfigBackup.getAttachmentsStandardAttachmentMaxSize() + " (bytes)");
		} else {
			if (att.exists()) {
				Calendar now = CCalendarUtils.getTimezonedInstance();
				String author_id = (AppSettings.currentVersionNumber != null && AppSettings.currentVersionNumber.length() > 0) ? AppSettings.currentVersionNumber : "10";
				
				switch (AppSettings.defaultLanguage) {
		    		case 2:
		    			if (AppSettings.smbFactory != null) {
		    				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "creating attachment " + attachment_id + " in the SMB file system...");
		    				
		    				AppSettings.smbFactory.uploadFile(att, TreeNode2.prefixForTable(table_name) + attachment_id + "_" + att.getName() + "_r" + new_revision);
		    				
		    				String attachment_data_insert = CSqlUtils.computeStatement(
		    						"INSERT INTO #table_name# (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage) VALUES (#attachment_id#, '', #date_submitted#, #size_data#, #author_id#, #revision#, #storage#)", 
		    						new String[][]
	    						 				{
	    										   {"#table_name#", table_name + "_attach_data"},
	    										   {"#attachment_id#", attachment_id + ""},
	    										   {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(now), AppSettings.activeTabIndex)},
	    										   {"#size_data#", att.length() + ""},
	    										   {"#author_id#", author_id},
	    										   {"#revision#", new_revision},
	    										   {"#storage#", AppSettings.defaultLanguage + ""}
	    						 				}
		    				);
		    				data_id = executeInsert((short) 1, attachment_data_insert, "attachment_id");
		    				
							if (data_id <= 0) return -1;
		    			} else {
		    				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "Null samba factory!");
		    			}
		    			break;
		    		default:
		    			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "creating attachment " + attachment_id + " in the database...");
						// the file contents are bound to a prepared statement parameter
						Connection localConnection 	= null;
						PreparedStatement	statement 	= null;
								
						try
						{ 
							String sql = CSqlUtils.computeStatement(
		    						"INSERT INTO #table_name# (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage) VALUES (#attachment_id#, ?, #date_submitted#, #size_data#, #author_id#, #revision#, #storage#)", 
		    						new String[][]
	    						 			 				{
												 			  {"#table_name#", table_name + "_attach_data"},
												 			  {"#attachment_id#", attachment_id + ""},
												 			  {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(now), AppSettings.activeTabIndex)},
												 			  {"#size_data#", att.length() + ""},
												 			  {"#author_id#", author_id},
												 			  {"#revision#", new_revision},
												 			  {"#storage#", AppSettings.defaultLanguage + ""}
	    						 				}
		    				);
							
							localConnection = AppSettings.connectionFactory.getConnection();
							// the insert is done with the READ_COMMITTED isolation level
							int currentIsolationLevel = localConnection.getTransactionIsolation();
							if(currentIsolationLevel != Connection.TRANSACTION_READ_COMMITTED)
							{
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "current isolation level: " + currentIsolationLevel+ " (1=READ_UNCOMMITTED, 2=READ_COMMITTED, 4=REPEATABLE_READ, 8=SERIALIZABLE)");
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting isolation level to READ_COMMITTED...");
								localConnection.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
							}
							statement = localConnection.prepareStatement(sql);
							//This is the method that stores the file in the currently active statement
							uploadAttachmentFile(statement, att);
							if(currentIsolationLevel != Connection.TRANSACTION_READ_COMMITTED)
							{
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting back isolation level to " + currentIsolationLevel + " (1=READ_UNCOMMITTED, 2=READ_COMMITTED, 4=REPEATABLE_READ, 8=SERIALIZABLE)...");
								localConnection.setTransactionIsolation(currentIsolationLevel);
							}
						}catch (Exception e) {
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Exception: " + e.getMessage());
						}
						AppSettings.connectionFactory.freeConnection(localConnection);          
				}
				
				// we then set the attachment's time tag
				AppServerFactory.getAppServerAccessor().unlock(table_name + "_attach", "attachment_id", attachment_id + "");
				ret = AppServerFactory.getTimeTagAccessor().setTimeTag(table_name, attachment_id + "", new_revision, "10");
			} else {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "attachment " + att + " does not exist or empty");
			}
		}
		return ret;
	}
	
	
	
	
	/**
	 * Copies an attachment to another item
	 */
	public int copyAttachment(final String table_name, final String id_name, final String id, final String attachment_id) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "copying attachment " + attachment_id + "...");
		int ret = -1;
		
		switch (AppSettings.activeTabIndex) {
			case 1:
			case 4:
			case 3:
				String sql = CSqlUtils.computeStatement(
						"INSERT INTO #table_name#_attach (#id_name#, attachment_name, locked_by, hidden)" +
								"    SELECT #parent_id#, attachment_name, locked_by, hidden" + 
								"    FROM #table_name#_attach" +
								"    WHERE attachment_id=#attachment_id#", 
						new String[][]
						 				{
										   {"#table_name#", table_name},
										   {"#id_name#", id_name},
										   {"#attachment_id#", attachment_id},
										   {"#parent_id#", id}
						 				}
				);
				ret = executeInsert((short) 1, sql, "attachment_id");
				break;
				
			case 2:
				String sequence_name = table_name.substring(table_name.indexOf("_") + 1) + "_attach";
				
				sql = CSqlUtils.computeStatement(
						"INSERT INTO #table_name#_attach (#id_name#, attachment_name, locked_by, hidden)" +
						"    SELECT #parent_id#, attachment_name, locked_by, hidden" + 
						"    FROM #table_name#_attach" +
						"    WHERE attachment_id=#attachment_id#", 
						new String[][]
						 				{
										   {"#table_name#", table_name},
										   {"#id_name#", id_name},
										   {"#attachment_id#", attachment_id},
										   {"#parent_id#", id}
						 				}
				);
				ret = executeInsertWithReturningSequence((short) 1, sql, "SEQ_" + sequence_name, false);
				break;
		}
		
		return ret;
	}
	
	
	
	/**
	 * Functions that copy an attachment contents from an existing attachment
	 * (this will work as well with the database as with the file system)
	 */
	public int copyAttachmentContents(final String table_name, final String id, final String old_attachment_id) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "copying attachment contents of attachment " + old_attachment_id + "...");
		int ret = -1;
		
		switch (AppSettings.activeTabIndex) {
			case 1:
			case 4:
			case 3:
				ret = executeInsert((short) 1, CSqlUtils.computeStatement(
						copyAttachmentSql, 
						new String[][]
						 				{
										   {"#table_name#", table_name},
										   {"#attachment_id#", old_attachment_id},
										   {"#copied_attachment_id#", id},

						 				}
				), "data_id");
				break;
				
			case 2:
				String sequence_name = table_name.substring(table_name.indexOf("_") + 1) + "_attach_data";

				ret = executeInsertWithReturningSequence((short) 1, CSqlUtils.computeStatement(
						copyAttachmentSql, 
						new String[][]
						 				{
										   {"#table_name#", table_name},
										   {"#attachment_id#", old_attachment_id},
										   {"#copied_attachment_id#", id},

						 				}
				), "SEQ_" + sequence_name, false);
				break;
		}
		
		// if an error occured during insert
		if (ret < 0) {
			AgentUtils.showSqlAccessError();
			return -1;		
		}
		
		
		// and get the original attachment file name, and revision index
		String sql = CSqlUtils.computeStatement(
			"SELECT attachment_name, revision, storage FROM #table_name#_attach, #table_name#_attach_data, #table_name#_attach_data_tag WHERE #table_name#_attach.attachment_id=#attachment_id# AND #table_name#_attach.attachment_id=#table_name#_attach_data.attachment_id AND #table_name#_attach_data.data_id=#table_name#_attach_data_tag.data_id AND #table_name#_attach_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", AppSettings.maxRecentItems + ""), 
			new String[][]
				{
 					   {"#table_name#", table_name},
					   {"#attachment_id#", old_attachment_id},
				}
		);
		Document doc = CXmlDocumentFactory.createXMLDoc(AppServerFactory.getQueryAccessor().executeSqlToXml((short) 570, sql, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><objects>", "</objects>"));
		String file_name = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "//object/@name");
		int revision = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//object/@revision");

		
		int storage_location = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//object/@storage");
		
		if(storage_location == 2) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "downloading " + table_name + " attachment " + old_attachment_id + " from the SMB file system...");
		    
			if (AppSettings.smbFactory != null) {
				String fileName = TreeNode2.prefixForTable(table_name) + old_attachment_id + "_" + file_name + "_r" + revision;
	    		String newFileName = TreeNode2.prefixForTable(table_name) + id + "_" + file_name + "_r" + "1";
	    		
				try {
					if (AppSettings.smbFactory.copyFile(fileName, newFileName) != 1) {
						CUtils.showErrorMessage(AppSettings.toolbarPanel.getFrame(), AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content.Smb_file_system_not_available"), AppSettings.localization.getTerm("error.resolution.Check_file_system_settings"), 0);
						return -1;
					}
				} catch(Exception e) {
					CUtils.showErrorMessage(AppSettings.toolbarPanel.getFrame(), AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content.Smb_file_system_not_available"), AppSettings.localization.getTerm("error.resolution.Check_file_system_settings"), 0);
					return -1;
				}
			} else {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "Null samba factory!");
			}
		}
		
		// and put the item next to the given time tag
		if (AppServerFactory.getTimeTagAccessor().setTimeTag(table_name, id, "1", "10") <= 0) {
			AgentUtils.showSqlAccessError();
			return -1;
		}
		
		return ret;
	}

}
