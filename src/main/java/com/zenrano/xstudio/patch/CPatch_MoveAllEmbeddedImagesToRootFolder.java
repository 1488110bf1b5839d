/*
 * Moves hidden attachments that are embedded as images in rich-text fields into
 * table_folder_attach under one fixed folder id, and rewrites the [img]...[/img] tags that point
 * at them. The constructor lists the owner tables to scan for hidden attachments and the table and
 * column pairs whose text may hold image tags. apply() runs in phases: getHiddenAttachments fills
 * a map keyed "table attachmentId", getEmbeddedImagesReferences fills a second map from the same
 * keys to the references found, and the two maps are then reconciled. Only referenced attachments
 * are copied, and tags naming an attachment that was not collected are stripped from the text.
 * setThread must be called before apply(), since the later phases report status and progress
 * through that thread.
 */
package com.zenrano.xstudio.patch;

import acme.AppSettings;
import acme.DatabaseSetup;
import acme.ImportTask;
import acme.ServiceLocator;
import acme.SqlQueryBuilder;
import acme.NodeInfo2;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

/**
 * 
 * move all the embedded images (hidden attachments) to the root folder and revise their references
 * 
 */
public class CPatch_MoveAllEmbeddedImagesToRootFolder implements ImportTask, DbPatch 
{

	/**
	 * Owner tables whose hidden attachments are collected; each entry gives the owner table name,
	 * to which _attach and _attach_data are appended in the query, and the column read as the
	 * owning row id.
	 */
	Vector hiddenAttachments;
	/**
	 * Places scanned for image tags: each entry gives a table, the key column that identifies one
	 * row, and the text column whose contents hold [img]...[/img] tags.
	 */
	Vector embeddedImageReferences;
	
	/**
	 * Placeholders in these statements are filled with String.replaceAll, so any inserted text
	 * that may contain $ or \ must first go through Matcher.quoteReplacement. This query joins
	 * each hidden attachment to its data rows and returns one result row per data row.
	 */
	public static final String _48_49_GET_HIDDEN_ATTACHMENTS_DATA = "SELECT #table#_attach.attachment_id, #field_name#, data_id, attachment_name FROM #table#_attach, #table#_attach_data WHERE #table#_attach.attachment_id=#table#_attach_data.attachment_id AND hidden = 1";
	/**
	 * Yields pairs of row key and text, which getEmbeddedImagesReferences reads as columns 1 and
	 * 2; only the rows this LIKE pattern returns are ever parsed for tags.
	 */
	public static final String _48_49_GET_IMG_REF = "SELECT #field_name#, #content_field_name# FROM #table# WHERE #content_field_name# LIKE '%[img]%'";
	/**
	 * Copies an attachment's name, locked_by and hidden values into table_folder_attach under a
	 * fixed folder id in a single INSERT ... SELECT; apply() uses it when activeTabIndex is 1 or
	 * 4.
	 */
	public static final String _MYSQL_48_49_COPY_ATTACHMENT = ""
		+ "INSERT INTO table_folder_attach (folder_id, attachment_name, locked_by, hidden) "
	   	+ "   SELECT '11', attachment_name, locked_by, hidden "
	   	+ "   FROM #table#_attach "
	   	+ "   WHERE attachment_id=#attachment_id#";
	/**
	 * Used with the next statement when activeTabIndex is 2: the attachment row is read first, and
	 * its values are then written back into a literal INSERT.
	 */
	public static final String _ORACLE_48_49_COPY_ATTACHMENT_GET = ""
	   	+ "SELECT attachment_name, locked_by, hidden FROM #table#_attach WHERE attachment_id=#attachment_id#";
	/**
	 * The leading NULL fills the first column; the other placeholders receive values that are
	 * already quoted, or literal SQL.
	 */
	public static final String _ORACLE_48_49_COPY_ATTACHMENT_INSERT = ""
		+ "INSERT INTO table_folder_attach VALUES (NULL, '11', #attachment_name#, #locked_by#, #hidden#)";	   		

	/**
	 * INSERT ... SELECT copies every data row of the source attachment, so an attachment with
	 * several data rows keeps all of them under the new attachment id.
	 */
	public static final String _48_49_COPY_ATTACHMENT_CONTENTS = ""
		+ "INSERT INTO table_folder_attach_data (attachment_id, attachment_data, date_submitted, size_data, author_id, revision) "
	   	+ "   SELECT #copied_attachment_id#, attachment_data, date_submitted, size_data, author_id, revision "
	   	+ "   FROM #table#_attach_data "
	   	+ "   WHERE attachment_id=#attachment_id#";

	public static final String _48_49_DELETE_ATTACHMENT_DATA = "DELETE FROM #table#_attach_data WHERE data_id = #data_id#";
	public static final String _48_49_DELETE_ATTACHMENT = "DELETE FROM #table#_attach WHERE attachment_id = #attachment_id#";
	/**
	 * Reads the current text of a single row. apply() runs it again before each edit, so several
	 * references in the same row are rewritten one after another without losing the earlier edits.
	 */
	public static final String _48_49_GET_OLD_REFERENCE = "SELECT #content_field_name# FROM #table# WHERE #field_name# = #field_value#";
	/**
	 * The new text is substituted already quoted and escaped; the key value is inserted as is,
	 * without quotes.
	 */
	public static final String _48_49_UPDATE_REFERENCE = "UPDATE #table# SET #content_field_name# = #new_content_field_value# WHERE #field_name# = #field_value#";
	
	/**
	 * Receives status messages and progress values while apply() runs; it is set through
	 * setThread.
	 */
	CThread thread;
	
	
    /**
     * Standard constructor;
     */
    public CPatch_MoveAllEmbeddedImagesToRootFolder() 
    {
		// Twelve owner tables. The key column of each is returned as column 2 of the
		// hidden-attachment query and stored with every attachment found.
		hiddenAttachments = new Vector();
		hiddenAttachments.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(this, "table_category", "category_id"));
		hiddenAttachments.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(this, "table_folder", "folder_id"));
		hiddenAttachments.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(this, "table_project", "project_id"));
		hiddenAttachments.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(this, "table_def_int", "defect_id"));
		hiddenAttachments.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(this, "table_camp", "campaign_id"));
		hiddenAttachments.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(this, "table_case", "case_id"));
		hiddenAttachments.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(this, "table_req_int", "requirement_id"));
		hiddenAttachments.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(this, "table_sess", "campaign_session_id"));
		hiddenAttachments.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(this, "table_spec", "specification_id"));
		hiddenAttachments.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(this, "table_sprint", "sprint_id"));
		hiddenAttachments.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(this, "table_task", "task_id"));
		hiddenAttachments.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment(this, "table_test", "test_id"));

		// Some tables appear several times, once per text column, so a single row can contribute
		// references from more than one of its columns.
		embeddedImageReferences = new Vector();
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_category", "category_id", "category_envDesc"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_folder", "folder_id", "folder_description"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_project", "project_id", "project_description"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_def_int_data", "data_id", "defect_description"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_def_int_data", "data_id", "step_to_reproduce"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_def_int_data", "data_id", "fix_description"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_camp", "campaign_id", "campaign_description"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_case_data", "data_id", "testcase_description"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_req_int_data", "data_id", "requirement_description"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_sess", "campaign_session_id", "introduction"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_sess", "campaign_session_id", "conclusion"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_spec_data", "data_id", "specification_description"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_sprint", "sprint_id", "sprint_description"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_task", "task_id", "task_description"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_test_data", "data_id", "test_description"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_test_data", "data_id", "test_prerequisites"));

		//Agent
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_agent", "agent_id", "agent_description"));
		//schedule
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_sch", "schedule_id", "schedule_description"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_cust_html", "cust_html_id", "cust_html_default_value"));
		embeddedImageReferences.add(new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference(this, "table_cust_html_value", "cust_html_id", "value"));

    }


	@Override
	public void setThread(CThread thread)
	{
		this.thread = thread;
	}

	
	@Override
	public int apply()
	{
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "applying patch CPatch_MoveAllEmbeddedImagesToRootFolder...");

        if (thread != null) 
        {
			this.thread.setMessage("getting the image attachments...");
			this.thread.setProgressValue(10);
		}

		
		// Keys have the form "owner_table attachment_id", e.g. "table_case 42".
		// getEmbeddedImagesReferences builds the same form, and that shared form is what lets the
		// two maps be matched.
		Hashtable attachmentsByKey = new Hashtable();        
		for (int i=0; i<this.hiddenAttachments.size(); i++)
		{
	        String tableName = ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment) this.hiddenAttachments.get(i)).tableName;
	        String fieldName = ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachment) this.hiddenAttachments.get(i)).fieldName;
	        
	        // #table# is filled in the _attach and _attach_data table names and in the join
	        // condition alike.
	        String query = _48_49_GET_HIDDEN_ATTACHMENTS_DATA.replaceAll("#table#", tableName).replaceAll("#field_name#", fieldName);
			getHiddenAttachments(tableName, fieldName, query, attachmentsByKey);
		}
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "----------------------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "RETRIEVING ALL HIDDEN ATTACHMENTS...");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "----------------------------------------------");
        Enumeration e1 = attachmentsByKey.keys();
        String key;
        while (e1.hasMoreElements())
        {
        	key = (String) e1.nextElement();
        	System.err.println(" > " + key + "     :    " + attachmentsByKey.get(key));
        }


		this.thread.setMessage("getting the embedded images references...");
		this.thread.setProgressValue(20);
		
		// Maps the same "table id" keys to a Vector holding every reference found to that
		// attachment, across all scanned tables and columns.
		Hashtable referencesByKey = new Hashtable();        
		for (int i=0; i<this.embeddedImageReferences.size(); i++)
		{
			String tableName = ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference) this.embeddedImageReferences.get(i)).tableName;
	        String fieldName = ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference) this.embeddedImageReferences.get(i)).fieldName;
	        String contentFieldName = ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReference) this.embeddedImageReferences.get(i)).contentFieldName;

	        String query = _48_49_GET_IMG_REF.replaceAll("#table#", tableName).replaceAll("#field_name#", fieldName).replaceAll("#content_field_name#", contentFieldName);
			getEmbeddedImagesReferences(tableName, fieldName, contentFieldName,  query, referencesByKey);
		}
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "----------------------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "RETRIEVING EMBEDDED IMAGES REFERENCES...");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "----------------------------------------------");
        Enumeration e2 = referencesByKey.keys();
        while (e2.hasMoreElements())
        {
        	key = (String) e2.nextElement();
        	System.err.println(" > " + key + ":");
        	Vector refs = (Vector) referencesByKey.get(key);
        	int i=0;
        	// At most 100 references are printed per key. The trailing marker is printed whenever
        	// the loop stopped at 100, including when exactly 100 exist.
        	for (i=0; i< Math.min(refs.size(), 100); i++)
        	{
        		System.err.println("    * " + refs.get(i));
        	}
        	if (i == 100) System.err.println("    * ...");        	
        }
        
        this.thread.setMessage("dropping obsolete image attachments...");
        this.thread.setProgressValue(30);
        
        String table;
        String attachmentDataId;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "----------------------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "SEARCHING OBSOLETE ATTACHMENTS...");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "----------------------------------------------");
        // Attachments with no reference under the same key are removed only from the map, so the
        // move phase below never copies them.
        Enumeration e3 = attachmentsByKey.keys();
        while (e3.hasMoreElements())
        {
        	key = (String) e3.nextElement();
        	if (referencesByKey.get(key) == null)
        	{
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sql query eng ]  ", "deleting attachment " + key + "...");
        		
        		String[] tokens = key.split(" ");
        		table = tokens[0];
        		String attachmentId = tokens[1];
        		attachmentDataId = ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachmentParam) attachmentsByKey.get(key)).attachmentDataId;
        		
        		attachmentsByKey.remove(key);
        	}
        }

        this.thread.setMessage("dropping obsolete embedded image references...");
        this.thread.setProgressValue(40);
        
        String query;
        String oldContents;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "----------------------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "SEARCHING OBSOLETE REFERENCES...");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "----------------------------------------------");
        // References whose key has no collected hidden attachment have their tags stripped from
        // the text, and their key leaves the map so the move phase never looks them up.
        Enumeration e4 = referencesByKey.keys();
        while (e4.hasMoreElements())
        {
        	key = (String) e4.nextElement();
        	if (attachmentsByKey.get(key) == null)
        	{
        		//the image attachment does not exist: remove every reference to it
        		Vector refs = (Vector) referencesByKey.get(key);
        		for (int i=0; i<refs.size(); i++)
            	{
        			table				= ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam) ((Vector) referencesByKey.get(key)).get(i)).tableName;
    				String fieldName	= ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam) ((Vector) referencesByKey.get(key)).get(i)).fieldName;
    				String fieldValue	= ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam) ((Vector) referencesByKey.get(key)).get(i)).fieldValue;
					String contentFieldName = ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam) ((Vector) referencesByKey.get(key)).get(i)).contentFieldName;
					String embeddedImageReference = ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam) ((Vector) referencesByKey.get(key)).get(i)).embeddedImageReference;
					
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sql query eng ]  ", "deleting references key=" + key + "\timg=" + embeddedImageReference + "...");
	        		
        			// revise the contents of the field linked with the image attachment: remove the reference
            		query = _48_49_GET_OLD_REFERENCE.replaceAll("#table#", table).replaceAll("#content_field_name#", contentFieldName).replaceAll("#field_name#", fieldName).replaceAll("#field_value#", fieldValue);
            		
            		// The text is read fresh for every reference, so two references in the same
            		// row each remove their own tag from the latest stored text.
            		oldContents = ServiceLocator.getReader().queryValue((short) 770, query);
            		
            		// String.replace removes every literal occurrence of the exact tag, e.g.
            		// [img]ab_42_x.png[/img], without treating it as a regex.
            		oldContents = oldContents.replace("[img]"+embeddedImageReference+"[/img]", "");
            		
            		// The text is escaped and quoted for SQL and then passed through
            		// quoteReplacement, because replaceAll would otherwise read any $ or \ in it
            		// as group references.
            		query = _48_49_UPDATE_REFERENCE.replaceAll("#table#", table).replaceAll("#content_field_name#", contentFieldName).replaceAll("#new_content_field_value#", Matcher.quoteReplacement("'" + SqlQueryBuilder.escapeSqlValue(oldContents) + "'")).replaceAll("#field_name#", fieldName).replaceAll("#field_value#", fieldValue);
            		
            		ServiceLocator.getQueryEngine().executeUpdate((short) 3, query, null);

            		// The key is removed only after its last reference has been processed.
            		if (i == (refs.size() - 1))
            		{
						referencesByKey.remove(key);
            		}
            	}
        	}
        }
        
		
        
        this.thread.setMessage("moving the image attachments...");
        this.thread.setProgressValue(50);
        
		String attachmentId;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "----------------------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "MOVING THE " +attachmentsByKey.size()+ " ATTACHMENTS...");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "----------------------------------------------");
        int step = 0;
		// The keys still here were matched with references in the earlier phase, so
		// referencesByKey holds a Vector for each of them.
		Enumeration e5 = attachmentsByKey.keys();
        while (e5.hasMoreElements())
        {
        	key = (String) e5.nextElement();
        	step++;
            // Progress restarts on a 0 to 100 scale over this loop: with 4 attachments it reports
            // 25, 50, 75 and 100.
            this.thread.setProgressValue(step*100/attachmentsByKey.size());
            
    		// Splits the "table id" key back into the owner table and the old attachment id.
    		String[] tokens = key.split(" ");
    		table = tokens[0];
    		attachmentId = tokens[1];
    		attachmentDataId = ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachmentParam) attachmentsByKey.get(key)).attachmentDataId;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "--------------------------------------------------------------------------");
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "moving attachment " + attachmentId + "...");
    		
			// The value -1 marks "not yet copied"; the copy branches replace it with the new row
			// ids.
			int newAttachmentId=-1;
			int newAttachmentDataId=-1;
			//copy all the information of the attachment to the new table
			
			if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))
			{
				// copy the info (attachment info and attachment data)
				query = _MYSQL_48_49_COPY_ATTACHMENT.replaceAll("#table#", table).replaceAll("#attachment_id#", attachmentId);
				
	        	// executeUpdate is given the generated-key column name. A result of 0 or less
	        	// counts as failure, and the attachment is then skipped with its references left
	        	// unchanged.
	        	newAttachmentId = ServiceLocator.getQueryEngine().executeUpdate((short) 2, query, "attachment_id");
	        	if (newAttachmentId <= 0)
	        	{
	        		System.err.println("cannot copy the attachment");
	        		continue;
	        	}
				
	        	// The data rows are copied under the new attachment id read back from the first
	        	// insert, so this statement must run after that insert.
	        	query = _48_49_COPY_ATTACHMENT_CONTENTS.replaceAll("#table#", table).replaceAll("#copied_attachment_id#", ""+newAttachmentId).replaceAll("#attachment_id#", attachmentId);
	        	newAttachmentDataId = ServiceLocator.getQueryEngine().executeUpdate((short) 2, query, "data_id");
	        	if (newAttachmentDataId <= 0)
	        	{
	        		System.err.println("cannot copy the attachment data");
	        		continue;
	        	}	
	        	
			} else if (AppSettings.activeTabIndex == 2)
			{
				// copy the info (attachment info and attachment data)
				
				// copy the info
				query = _ORACLE_48_49_COPY_ATTACHMENT_GET.replaceAll("#table#", table).replaceAll("#attachment_id#", attachmentId);
				// Columns come back in the SELECT order, which is name, locked_by and hidden, and
				// are taken from the first row only.
				Vector v = ServiceLocator.getQueryEngine().queryRows((short) 11, query);
				
				String attachmentName	= (String) ((Vector) v.get(0)).get(0);
				String lockedBy			= (String) ((Vector) v.get(0)).get(1);
				String hidden			= (String) ((Vector) v.get(0)).get(2);
				
				// insert that info in the corresponding table
				if (lockedBy == null) lockedBy = "NULL";
				
				// The name is quoted and escaped, while locked_by and hidden are substituted as
				// is, so a null locked_by becomes the SQL keyword NULL.
				query = _ORACLE_48_49_COPY_ATTACHMENT_INSERT.replaceAll("#attachment_name#", Matcher.quoteReplacement("'" + SqlQueryBuilder.escapeSqlValue(attachmentName) + "'")).replaceAll("#locked_by#", lockedBy).replaceAll("#hidden#", hidden);
	        	newAttachmentId = ServiceLocator.getQueryEngine().executeUpdate((short) 2, query, "attachment_id");
	        	if (newAttachmentId <= 0)
	        	{
	        		System.err.println("cannot copy the attachment");
	        		continue;
	        	}
				
	        	query = _48_49_COPY_ATTACHMENT_CONTENTS.replaceAll("#table#", table).replaceAll("#copied_attachment_id#", ""+newAttachmentId).replaceAll("#attachment_id#", attachmentId);
	        	// No generated-key column is requested for this insert.
	        	newAttachmentDataId = ServiceLocator.getQueryEngine().executeUpdate((short) 2, query, null);
			}
			
			
			//handle each reference to the image and revise the reference
    		Vector refs = (Vector) referencesByKey.get(key);
    		// Each reference to this attachment is rewritten in its own row and column, and the
    		// text is reread each time, as in the stripping phase.
    		for (int i=0; i<refs.size(); i++)
        	{
    			this.thread.setMessage("moving the image attachments for \"" + table + "\" " + step + "/" + attachmentsByKey.size() + " (" + i + "/" + refs.size() + ")...");

    			String tableName		= ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam) ((Vector) referencesByKey.get(key)).get(i)).tableName;
				String fieldName	= ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam) ((Vector) referencesByKey.get(key)).get(i)).fieldName;
				String fieldValue	= ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam) ((Vector) referencesByKey.get(key)).get(i)).fieldValue;
				String contentFieldName = ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam) ((Vector) referencesByKey.get(key)).get(i)).contentFieldName;
				String prefix 			= ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam) ((Vector) referencesByKey.get(key)).get(i)).prefix;
				String embeddedImageReference = ((CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam) ((Vector) referencesByKey.get(key)).get(i)).embeddedImageReference;
				
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sql query eng ]  ", "changing reference \"" + key + "\" \t table=\"" + tableName + "\" \t img=" + embeddedImageReference + "...");
        		
    			// revise the contents of the field linked with the image attachment: point the reference to the copied attachment
        		query = _48_49_GET_OLD_REFERENCE.replaceAll("#table#", tableName).replaceAll("#content_field_name#", contentFieldName).replaceAll("#field_name#", fieldName).replaceAll("#field_value#", fieldValue);
        		
        		oldContents = ServiceLocator.getReader().queryValue((short) 770, query);
        		// The reference drops its prefix and old id and takes the new id. With prefix
        		// "ab_", old id 42 and new id 7, "ab_42_photo.png" becomes "7_photo.png".
        		// replaceFirst reads its first argument as a regex.
        		String newReference = embeddedImageReference.replaceFirst(prefix + attachmentId + "_", newAttachmentId + "_");
        		// Every occurrence of the exact old tag in the text is replaced.
        		String newContents = oldContents.replace("[img]"+embeddedImageReference+"[/img]", "[img]"+ newReference +"[/img]");
        		
        		query = _48_49_UPDATE_REFERENCE.replaceAll("#table#", tableName).replaceAll("#content_field_name#", contentFieldName).replaceAll("#new_content_field_value#", Matcher.quoteReplacement("'" + SqlQueryBuilder.escapeSqlValue(newContents) + "'")).replaceAll("#field_name#", fieldName).replaceAll("#field_value#", fieldValue);
        		
        		ServiceLocator.getQueryEngine().executeUpdate((short) 3, query, null);

        	}
        }

        
		// Returns 0 on every path; failures are only traced or printed.
		return 0; 

	}


	/**
	 * @param tableName
	 * @param fieldName
	 * @param query
	 * @param attachmentsByKey
	 */
    public void getHiddenAttachments(String tableName, String fieldName, String query, Hashtable attachmentsByKey) 
    {
        // Set to true for the duration of the query and back to false at the end of the method.
        DatabaseSetup.setStudioVisible(true);

        Connection con = null;
        Statement statement = null;
        ResultSet rs = null;

        try 
        {
			// The connection comes from the shared factory and is handed back with freeConnection
			// after the finally block.
			con = AppSettings.connectionFactory.getConnection();
			statement = con.createStatement();
			rs = statement.executeQuery(query);
			
	        while (rs.next()) 
	        {
	        	// Column 2 is the owner's id, 3 the data_id and 4 the attachment name. Each data
	        	// row of one attachment gives the same key, so when there are several, the last
	        	// row read replaces the others.
	        	attachmentsByKey.put(tableName + " " + rs.getString(1), new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructHiddenAttachmentParam(this, fieldName, rs.getString(2), rs.getString(3), rs.getString(4)));
	        }
	           
	        if (rs != null) 
	        {
	            try 
	            {
	            	rs.close();
	            } catch (SQLException e) 
	            {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
	            }
	            // Setting the reference to null after closing keeps the finally block from closing
	            // it a second time.
	            rs = null;
	        }

	        if (statement != null) 
	        {
	            try 
	            {
	            	statement.close();
	            } catch (SQLException e) 
	            {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
	            }
	            statement = null;
	        }
        } catch (SQLException e) 
        {
            // Errors are traced and swallowed, so the map keeps whatever rows were read before the
            // failure and apply() carries on.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + query); 
            e.printStackTrace();
        } catch (Exception e) 
        {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
        } finally 
        {
	        if (rs != null) 
	        {
	            try 
	            {
	            	rs.close();
	            } catch (SQLException e) 
	            {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
	            }
	            rs = null;
	        }
        
	        if (statement != null) 
	        {
	            try 
	            {
	            	statement.close();
	            } catch (SQLException e) 
	            {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
	            }
	            statement = null;
	        }
		}

        AppSettings.connectionFactory.freeConnection(con);
        DatabaseSetup.setStudioVisible(false);
        
	}

    
    /**
	 * @param tableName
	 * @param fieldName
	 * @param contentFieldName
	 * @param query
	 * @param referencesByKey
	 */
    public void getEmbeddedImagesReferences(String tableName, String fieldName, String contentFieldName, String query, Hashtable referencesByKey) 
    {
        // Same connection and visibility handling as getHiddenAttachments; only the row parsing
        // differs.
        DatabaseSetup.setStudioVisible(true);

        Connection con = null;
        Statement statement = null;
        ResultSet rs = null;

        try 
        {
			con = AppSettings.connectionFactory.getConnection();
			statement = con.createStatement();
			rs = statement.executeQuery(query);

	        // A row may hold several tags, and each one becomes its own reference entry.
	        while (rs.next()) 
	        {
	        	String fieldValue = rs.getString(1);
	        	String contents = rs.getString(2);
	        	int start = contents.indexOf("[img]");
				int i = 0;
	        	while (start >= 0)
	        	{
					// The offset of 5 skips the "[img]" opening tag. The reference runs up to the
					// next "[/img]". If that closing tag is missing, no later tag in this text can
					// be complete, so scanning of this text stops.
					int end = contents.indexOf("[/img]", start+1);
					if (end < 0) break;
					String imgRef = contents.substring(start+5, end);
	        		// The scan advances to the next tag before any parsing, so the continue
	        		// statements below move on instead of looping on the same tag forever.
	        		start = contents.indexOf("[img]", start+1);
					
					// each image reference has the following form: prefix_attachmentId_originalName
					// let's retrieve the attachment id from this reference, because this attachment is used by this field				
					int firstSeparator = imgRef.indexOf("_");
					// A reference with no underscore, e.g. "photo.png", gives an empty prefix that
					// passes the length checks. It then reaches the invalid format message when
					// substring receives index -1.
					int secondSeparator = imgRef.indexOf("_", firstSeparator+1);
					try
					{
						// The prefix keeps its trailing underscore, so "ab_" has length 3. Only
						// prefixes of length 2 or 3, meaning one or two characters before the
						// underscore, get past the checks below.
						String prefix = imgRef.substring(0, firstSeparator+1);
						
						// check if the prefix is only the separator
						if (prefix.length() == 1)
						{
							System.err.println("= = = = = = = = = = = = = = = = = = = = " + " wrong length prefix: " + prefix);
							continue;
						}

						// check if the prefix is under 4 length long
						if (prefix.length() > 3)
						{
							System.err.println("= = = = = = = = = = = = = = = = = = = = " + " wrong length prefix: " + prefix);
							continue;
						}
						
						// check if the prefix is not a number
						try
						{
							Integer.parseInt(prefix);
							System.err.println("= = = = = = = = = = = = = = = = = = = = " + " already new format prefix: " + prefix);
							continue;
						}
						catch(Exception e)
						{
							// that's right because the prefix should not be an interger
						}
						
						
						// retrieve the attachment id from the reference
						String attachmentId = imgRef.substring(firstSeparator+1, secondSeparator);
						// The original name is everything after the second underscore, and it may
						// itself contain underscores.
						String originalName = imgRef.substring(secondSeparator+1, imgRef.length());

						// check if the identifier is a number
						try
						{
							// The id must parse as an int; e.g. "ab_x1_p.png" is rejected here.
							Integer.parseInt(attachmentId);
						}
						catch(Exception e)
						{
							System.err.println("= = = = = = = = = = = = = = = = = = = = " + " invalid attachment id: " + attachmentId);
							continue;
						}
						
						
						// then let's create a struct of embedded image.........								
						CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam erp = new CPatch_MoveAllEmbeddedImagesToRootFolder$CStructEmbeddedImageReferenceParam(this, imgRef, prefix, tableName, fieldName, fieldValue, contentFieldName, originalName);
						// NodeInfo2.tableForPrefix turns the prefix into the owner table name. The
						// key must match the "table id" keys of attachmentsByKey exactly, or the
						// reference is treated as orphaned and removed.
						if (referencesByKey.get(NodeInfo2.tableForPrefix(prefix) + " " + attachmentId) == null)
						{
							Vector prcParams = new Vector();
							prcParams.add(erp);
							// The first reference to an attachment starts a new Vector, and later
							// ones are appended to it.
							referencesByKey.put(NodeInfo2.tableForPrefix(prefix) + " " + attachmentId, prcParams);
						}
						else
						{
							((Vector) referencesByKey.get(NodeInfo2.tableForPrefix(prefix) + " " + attachmentId)).add(erp);
						}
						
					}
					catch (Exception e)
					{
						// Any other parsing failure, such as a missing second underscore, skips
						// only this tag; scanning of the same text continues.
						System.err.println("= = = = = = = = = = = = = = = = = = = = " + " invalid format: " + imgRef);
					}
					
	        	}
	        }
	           
	        if (rs != null) 
	        {
	            try 
	            {
	            	rs.close();
	            } catch (SQLException e) 
	            {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
	            }
	            rs = null;
	        }

	        if (statement != null) 
	        {
	            try 
	            {
	            	statement.close();
	            } catch (SQLException e) 
	            {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
	            }
	            statement = null;
	        }
        } catch (SQLException e) 
        {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + query); 
            e.printStackTrace();
        } catch (Exception e) 
        {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
        } finally 
        {
	        if (rs != null) 
	        {
	            try 
	            {
	            	rs.close();
	            } catch (SQLException e) 
	            {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
	            }
	            rs = null;
	        }
        
	        if (statement != null) 
	        {
	            try 
	            {
	            	statement.close();
	            } catch (SQLException e) 
	            {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
	            }
	            statement = null;
	        }
		}

        AppSettings.connectionFactory.freeConnection(con);
        DatabaseSetup.setStudioVisible(false);
        
	}

	
    
}
