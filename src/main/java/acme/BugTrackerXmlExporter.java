/*
 * Builds XML describing bug-tracking folders and defects. Connector types 1 and 2 are read with
 * SQL through runSqlQuery, while the other types are served from per-connector issue tables
 * fetched from the engine returned by ServiceLocator and kept in cachedItems. initializeIssues or
 * initializeIssuesFor must run before buildFoldersXml or buildEntityXml, because those read
 * cachedItems[idx] directly; when a load yields no table the shared reachable flag is cleared, and
 * most builders then return an empty string. appendFolderRecursive walks a folder tree given as
 * maps of child and defect id arrays, and runSqlQuery turns each query type code into its own XML
 * element shape. Many public methods wrap their work in DatabaseSetup.setStudioVisible(true) and
 * setStudioVisible(false).
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *  Queries to fetch Folder and defects data.
 */

public class BugTrackerXmlExporter implements ReportQueries, ImportTask, ConnectorConstants, NumericValues {

    /**
     * While true, both initialize methods skip the reload and only re-check the cached table;
     * initializeIssues sets it after its loop and resetInitialized clears it.
     */
    private boolean issuesInitialized = false;
    /**
     * Starts true and is only ever set to false in this class, by either initialize method when a
     * connector's table is null; once false, the XML builders return "" for every connector.
     */
    public boolean reachable = true;
    /**
     * Each entry maps Integer ids to LabeledItem values, as the casts in buildEntityXml require;
     * entries for connector types 1 and 2 are never filled and stay null.
     */
    Hashtable[] cachedItems;
	
	public BugTrackerXmlExporter(){
        // There is one issue table per configured connector, indexed the same way as
        // AppSettings.bugTrackingDatabaseTypes.
        cachedItems= new Hashtable[AppSettings.bugTrackingConfigBackup.nbConnectors];
	}

    /**
     * Loads every non-database connector in one pass: asks the engine to reload, then stores the
     * table from getProjectIssues in cachedItems[idx]; the flag is set only after the whole loop,
     * so a single call covers all connectors.
     */
    public void initializeIssues() {
        for (int idx = 0; idx < AppSettings.bugTrackingConfigBackup.nbConnectors; idx++) {

		// connector types 1 and 2 keep their defects in the database
		if((AppSettings.bugTrackingDatabaseTypes[idx]==1) || (AppSettings.bugTrackingDatabaseTypes[idx]==2)) continue;

      	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "checking if it's necessary to initializing bugtracking issues...");

        //if issues already retrieved, don't fetch them again
        if (!issuesInitialized) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "initializing issues...");
           	// reloadIssues sits outside the try, so an exception it throws leaves this method,
           	// while one from getProjectIssues below is swallowed and leaves the entry unchanged.
           	ServiceLocator.getBugTrackingEngine(idx).reloadIssues();

		        try{
		         cachedItems[idx] = ServiceLocator.getBugTrackingEngine(idx).getProjectIssues();
                } catch(Exception e){

        		}
        }

        // This check also runs when issuesInitialized is already true, so a connector whose load
        // failed earlier still clears reachable, and one unreachable connector switches the shared
        // flag off for all of them.
        if (null == cachedItems[idx]) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "the third-party bugtracking system seems unreachable !");
        	reachable = false;
        }
        }
		
        issuesInitialized = true;
    }
	
    /**
     * Same steps as one loop pass of initializeIssues, but for a single connector; it never sets
     * issuesInitialized, so every call reloads until initializeIssues or another caller sets the
     * flag.
     */
    public void initializeIssuesFor(int idx) {
		// connector types 1 and 2 keep their defects in the database
		if((AppSettings.bugTrackingDatabaseTypes[idx]==1) || (AppSettings.bugTrackingDatabaseTypes[idx]==2)) return;

      	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "checking if it's necessary to initializing bugtracking issues...");

        //if issues already retrieved, don't fetch them again
        if (!issuesInitialized) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "initializing issues...");
           	ServiceLocator.getBugTrackingEngine(idx).reloadIssues();

		        try{
		         // A failure here is swallowed, so cachedItems[idx] keeps its previous value, or
		         // null on a first load, and the null check below decides reachability.
		         cachedItems[idx] = ServiceLocator.getBugTrackingEngine(idx).getProjectIssues();
                } catch(Exception e){

        		}
        }

        if (null == cachedItems[idx]) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "the third-party bugtracking system seems unreachable !");
        	reachable = false;
        }
        }

    /**
     * Makes the next initialize call reload from the engines; tables already in cachedItems stay
     * until a reload overwrites them.
     */
    public void resetInitialized() {
        issuesInitialized = false;
    }

    /**
     * Retrieve the XML defining the project and all of its folders and defects
     */
    public String buildFoldersXml(int idx,String filter) {
        DatabaseSetup.setStudioVisible(true);
		
        // Visibility is switched back off before this early return as well, so every path out of
        // the method pairs the true with a false.
        if (!reachable) { 
			DatabaseSetup.setStudioVisible(false);
        	return "";
		}
		
        StringBuffer result = new StringBuffer();
        
        // Requires cachedItems[idx] to have been loaded by an initialize method; Hashtable
        // enumeration order is unspecified, so folder order in the output is not fixed.
        Enumeration en = cachedItems[idx].keys();
		int key;
        while(en.hasMoreElements()) {
            // Keys are Integer; each is turned into a string and parsed back by buildEntityXml,
            // e.g. key 42 becomes "42" and is looked up again as 42.
            key=(Integer)en.nextElement();

            result.append(buildEntityXml(idx,""+key,filter));
        }

        String r = result.toString();
        DatabaseSetup.setStudioVisible(false);

        return r;
	
    }

	

    /**
     * Append the XML defining all and each root folder and its children
     */
    public void appendRootFolders(StringBuffer buffer, HashMap folders, HashMap folderArrays, HashMap defectArrays,String filter) {
        // Only the keys of folders are used, never its values, and they must be Integer for the
        // cast below; each qualifying key starts a full recursive append of that folder into
        // buffer.
        DatabaseSetup.setStudioVisible(true);

        // For each root folder
        Iterator rit =folders.keySet().iterator();
        while (rit.hasNext()) {
            Integer thisFolder=(Integer)rit.next();
            // Keys of 7 or below are skipped: for example key 8 is appended with its whole
            // subtree, while key 7 adds nothing.
            if (thisFolder > 7) {
                appendFolderRecursive(buffer, folderArrays, defectArrays, thisFolder, filter);
            }
        }

        DatabaseSetup.setStudioVisible(false);
	
    }
	
/**
 * Retrieve the XML defining a bugTracking object(folder , defect).
 */
public String buildEntityXml(int idx,String defectId, String filter) {
	// Chooses the rendering by connector type: types 3 to 10, 12, 13, 15 and 16 share one branch,
	// types 11 and 14 first reset their engine, and types 1, 2 and any other value fall to default
	// and yield "". Each branch writes a folder element holding the defects XML from
	// buildFieldsXml.
	DatabaseSetup.setStudioVisible(true);

	if (!reachable) {
		DatabaseSetup.setStudioVisible(false);
		return "";
	}		
	
	// Stays empty for the default case and whenever the requested id is not in the cache.
	String s = "";
	
	switch (AppSettings.bugTrackingDatabaseTypes[idx]) {
        	case 3:
        	case 4:
        	case 5:
        	case 6:
        	case 7:
        	case 8:
        	case 9:
        	case 10:
        	case 12:
        	case 13:
        	case 15:
        	case 16:

        		if (null == cachedItems) { 
        			return ""; 
        		}

        		StringBuffer fBuffer = new StringBuffer();
        		// add the folder content given in cachedItems
        		LabeledItem item = (LabeledItem) cachedItems[idx].get(Integer.parseInt(defectId));
        		if (item == null) { 
        			break; 
        		}

        		String id;
        		String name;

        		// The id written to the XML and passed to buildFieldsXml is item.value, not the
        		// lookup key, so the two can differ.
        		id = item.value;
        		name = item.label;

        		// Only the label goes through escapeAttributeString; the id is inserted as it is.
        		fBuffer.append("<folder id=\"" + id + "\" name=\"" + CTextUtils.escapeAttributeString(name) + "\">\n");

        		fBuffer.append(buildFieldsXml(idx,id,filter));

        		fBuffer.append("</folder>\n");

        		s = fBuffer.toString();
    		
        		break;

        	case 11:

        		if (null == cachedItems) { 
        			return ""; 
        		}

        		((MantisBugTracker) ServiceLocator.getBugTrackingEngine(idx)).resetState();
        		StringBuffer mfBuffer = new StringBuffer();
        		// add the folder content given in cachedItems
        		LabeledItem mitem = (LabeledItem) cachedItems[idx].get(Integer.parseInt(defectId));
        		if (mitem == null) { 
        			break; 
        		}

        		String mid;
        		String mname;
        		mid = mitem.value;
        		mname = mitem.label;

        		mfBuffer.append("<folder id=\"" + mid + "\" name=\"" + CTextUtils.escapeAttributeString(mname) + "\">\n");

        		mfBuffer.append(buildFieldsXml(idx,mid,filter));

        		mfBuffer.append("</folder>\n");

        		s = mfBuffer.toString();

        		break;

        	case 14:

        		if (null == cachedItems) { 
        			return ""; 
        		}

        		((MantisConnector) ServiceLocator.getBugTrackingEngine(idx)).resetCaches();

        		StringBuffer rftBuffer = new StringBuffer();

        		// add the folder content given in cachedItems
        		LabeledItem ritem = (LabeledItem) cachedItems[idx].get(Integer.parseInt(defectId));
        		if (ritem == null) { 
        			break; 
        		}

        		String rmid;
        		String rmname;
        		rmid = ritem.value;
        		rmname = ritem.label;

        		rftBuffer.append("<folder id=\"" + rmid + "\" name=\"" + CTextUtils.escapeAttributeString(rmname) + "\">\n");

        		rftBuffer.append(buildFieldsXml(idx,rmid,filter));

        		rftBuffer.append("</folder>\n");

        		s = rftBuffer.toString();

        		break;

        	default:
        		break;
        	}

        // Reached by every break path, so missing items and unknown types still switch visibility
        // off.
        DatabaseSetup.setStudioVisible(false);
	
        return s;
	
    }

	
	
	
    /**
     * Append the XML defining one folder and, recursively, all of its children
     */
    public void appendFolderRecursive(StringBuffer buffer, HashMap folderArrays, HashMap defectArrays, int thisFolder, String filter) {
        // Writes the folder's opening element and description, its attachments, its defects, then
        // each child's full subtree, and finally closes the folder, so children nest inside their
        // parent in the output.
        DatabaseSetup.setStudioVisible(true);
		
        String sqlQuery;
        CNameAndIdArrayDescriptor nameIdArray;
        ArrayList a;

        // <folder>...</folder> contents
        sqlQuery = "SELECT folder_id, folder_name, folder_description FROM table_folder WHERE folder_id=#folder_id# ORDER BY folder_name".replaceFirst("#folder_id#", "" + thisFolder);
        // Query type 4 renders only the first row and leaves the folder element open; the closing
        // tag at the end of this method completes it.
        buffer.append(queryXml((short) 4, sqlQuery, "", "", "",filter));
        // <attachments>
        buffer.append(buildFolderAttachmentsXml("" + thisFolder,filter));
        // Defects
        appendDefectsForFolder(0, buffer, defectArrays, thisFolder,filter);
        // Children
        nameIdArray = (CNameAndIdArrayDescriptor) folderArrays.get(thisFolder);

			
        if (null != nameIdArray) {
            a = nameIdArray.idArray;
			int id;
			for (int idx=0;idx<a.size();idx++) {
				id = (Integer)(a.get(idx));
                // Just to be safer, avoid looping forever in the unlikely case the child ID is the same as the parent ID
                if (id != thisFolder) {
                    appendFolderRecursive(buffer, folderArrays, defectArrays, id,filter);
                }
            }
        }
        // Closes the element opened by the type 4 query above, after all child folders have been
        // written.
        buffer.append("</folder>");
        DatabaseSetup.setStudioVisible(false);
	
    }
	
	
    /**
     * Asks the engine for the issues of one folder and hands a non-empty table to
     * ReportExporter.buildDefectsXml; an exception from getIssuesFor is swallowed and leaves the
     * empty table, so the result is "".
     */
    private String buildFieldsXml(int idx,String folderId,String filter){
        if (!reachable) return "";

        Hashtable issues=new Hashtable();

        try{
            issues=ServiceLocator.getBugTrackingEngine(idx).getIssuesFor(folderId);
        } catch(Exception e){

        }

        // Covers both an engine that returns null and one that returns an empty table; either case
        // yields "".
        if (null != issues && issues.size()>0) {
            return ReportExporter.buildDefectsXml(idx,issues);
        }
        return "";
    }

	
    /**
     * Append the XML of the defects of one folder
     */
    private void appendDefectsForFolder(int idx,StringBuffer buffer, HashMap defectArrays, int thisFolder, String filter) {
        // Renders each defect id listed for the folder with buildDefectXml, using the connector
        // index given by the caller; a folder with no entry in defectArrays adds nothing.
        int defectId;
        CNameAndIdArrayDescriptor nameIdArray;
        ArrayList a;

        nameIdArray = (CNameAndIdArrayDescriptor) defectArrays.get(thisFolder);
			
        if (null != nameIdArray) {
            a = nameIdArray.idArray;
            int i;
            for (int idx2=0;idx2<a.size();idx2++) {
				// Each id is unboxed from Integer and passed on as a decimal string.
				i = (Integer)(a.get(idx2));
                defectId = i;
                buffer.append(buildDefectXml(idx,""+defectId,filter));
            }
        }

		
    }

	
    /**
     * Retrieve the <attachment> XML of a folder
     */

    private String buildFolderAttachmentsXml(String folderId, String filter) {
        if (!reachable) { 
        	return "";
        }
        // Query type 100 emits one attachment element per row, sorted by name; numericId turns the
        // folder id into plain digits before it enters the SQL.
        return queryXml((short) 100, "SELECT attachment_id, attachment_name, hidden FROM table_folder_attach WHERE folder_id=#folder_id# ORDER BY attachment_name".replaceFirst("#folder_id#", numericId(folderId)), "", "", "", filter);
    }

	
	
    /**
     * Retrieve the <defect> XML
     */

    public String buildDefectXml(int idx,String defectId, String filter) {
        // Only connector types 1 and 2 produce output: type 1 renders the full defect through
        // query type 20, type 2 a short reference through type 21, and any other type returns "".
        if (!reachable) { 
            return "";
        }
        switch (AppSettings.bugTrackingDatabaseTypes[idx]) {
            case 1:
                // The filter takes effect through SqlQueryBuilder.defectDataCondition, whose text
                // replaces the condition placeholder; replaceAll treats that text as a replacement
                // pattern, so any $ or backslash in it is interpreted. runSqlQuery reads the
                // result columns by position 1 to 19, so the select-list order must stay as
                // written.
                String s21 = "SELECT table_def_int.defect_id AS did, defect_name, defect_description, priority,        severity,        (        SELECT user_name \t     FROM table_user \t     WHERE user_id=reporter \t    ) AS repname,        status, step_to_reproduce,        reproducibility, fix_target_date, fix_target_version, completion_percentage,        fix_type, fix_description, fix_patches,        platform_name, os_name, revision, date_submitted FROM table_def_int, table_def_int_data        LEFT JOIN table_platform on table_def_int_data.platform_id=table_platform.platform_id        LEFT JOIN table_os on table_def_int_data.os_id=table_os.os_id,     table_def_int_data_tag  WHERE 1=1 #condition_current_revision_defint# AND table_def_int.defect_id=#defect_id#"
                        .replaceAll("#condition_current_revision_defint#", SqlQueryBuilder.defectDataCondition(filter)).replaceFirst("#defect_id#", numericId(defectId));
                return runSqlQuery((short) 20, s21, idx, "", "", "",filter);

            case 2:
                // Only the internal id and the external id are fetched; runSqlQuery turns the
                // external id into a link through the connector's url pattern.
                String s1 = "SELECT defect_id, external_id FROM table_def_generic WHERE defect_id=#defect_id#".replaceFirst("#defect_id#", numericId(defectId));
                return runSqlQuery((short) 21, s1, idx, "", "", "",filter);

            default:
                return "";
        }
    }

	
    /**
     * Retrieve the <attachment> XML of one defect
     */

    public String buildDefectAttachmentsXml(String defectId, String filter) {
        if (!reachable) { 
        	return "";
        }
        DatabaseSetup.setStudioVisible(true);
        // Same rendering as folder attachments, but read from the defect attachment table.
        String s = queryXml((short) 100, "SELECT attachment_id, attachment_name, hidden FROM table_def_int_attach WHERE defect_id=#defect_id# ORDER BY attachment_name".replaceFirst("#defect_id#", numericId(defectId)), "", "", "", filter);
        DatabaseSetup.setStudioVisible(false);
        return s;
	
    }
	
    /**
     * Retrieve the <assigned_to> XML for a defect
     */
    public String buildAssignedToXml(String defectId, String filter) {
        if (!reachable) { 
        	return "";
        }
        DatabaseSetup.setStudioVisible(true);
        // Joins the assignment rows to the user table, giving one assigned_to element per user,
        // sorted by name.
        String s = queryXml((short) 101, "SELECT user_id, user_name FROM table_user, table_def_int_assigned_to WHERE defect_id=#defect_id# AND table_def_int_assigned_to.assigned_to=table_user.user_id ORDER BY user_name".replaceFirst("#defect_id#", numericId(defectId)), "", "", "", filter);
        DatabaseSetup.setStudioVisible(false);
        return s;	
    }

    /**
     * Normalize a numeric identifier before it is placed in a query
     */
    private static String numericId(String id) {
        // Trims and parses the id, then prints it back, so " 0042 " becomes "42" and "-5" stays
        // "-5"; a non-numeric id throws NumberFormatException before any SQL text is built.
        return String.valueOf(Integer.parseInt(id.trim()));
    }

    /**
     * Run a SQL query and return the XML as three parts: pre-XML, contents, post-XML
     */

    public String queryXml(short queryType, String s, String localExecutionTimes2, String preXmlFragment, String postXmlFragment, String filter) {
        // Runs the query with connector index 0 and passes every other argument through unchanged.
        return runSqlQuery(queryType, s, 0, localExecutionTimes2, preXmlFragment, postXmlFragment, filter);
    }
	
    /**
     * Run a named SQL query
     */
    public String runSqlQuery(short queryType, String sqlText, int idx, String localExecutionTimes2, String preXmlFragment, String postXmlFragment, String filter) {
        // Writes preXmlFragment, runs sqlText on a connection from the factory, renders the rows
        // according to queryType, then writes postXmlFragment. SQL and other exceptions are traced
        // and passed to ErrorHandler2.promptRestartOnSqlError, and whatever was built so far is
        // still returned.
        StringBuffer page = new StringBuffer();

        page.append(preXmlFragment);

        ResultSet rset = null;
        Connection conn = null;
        Statement stmt = null;

        try {
            conn = AppContext.connectionFactory.getConnection();
            stmt = conn.createStatement();

            switch (queryType) {
                case 4:
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETFOLDER...");

                    rset = stmt.executeQuery(sqlText);
                    // Only the first row is read, so at most one folder element is opened per
                    // call.
                    if (rset.next()) {
                        page.append("<folder id=\"" + rset.getInt(1) + "\" name=\"" + CTextUtils.escapeAttributeString(rset.getString(2)) + "\">\n");

                        page.append("<description><![CDATA[" + CConversionUtils.pseudoHtmlToHtml(rset.getString(3), false) + "]]></description>\n");
                    }
                    break;

                case 6:
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETFOLDER_DEFECTS...");
                    rset = stmt.executeQuery(sqlText);
                    while (rset.next()) {
                        // Type 6 expects the defect id in column 1 and renders each row through
                        // buildDefectXml with the same connector index.
                        page.append(this.buildDefectXml(idx,rset.getString(1),filter));
                    }
                    break;

                case 20:
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETDEFECTS_INTEGRATED...");
                    rset = stmt.executeQuery(sqlText);
                    while (rset.next()) {
                        // Column positions follow the type 1 select list in buildDefectXml: 1 id,
                        // 2 name, 4 priority, 5 severity, 6 reporter name, 7 status, 9
                        // reproducibility, 18 revision, 19 date; numeric codes are read with
                        // getShort.
                        page.append("<defect cId=\"" + AppSettings.bugTrackingDatabaseTypes[idx] + "\" id=\"" + rset.getInt(1) + "\" name=\"" + CTextUtils.escapeAttributeString(rset.getString(2)) + "\" priority=\""
                                + rset.getShort(4) + "\" severity=\"" + rset.getShort(5) + "\" reporter=\"" + CTextUtils.escapeAttributeString(rset.getString(6)) + "\" status=\"" + rset.getShort(7)
                                + "\" reproducibility=\"" + rset.getShort(9) + "\" fix_target_date=\"" + CTextUtils.escapeAttributeString(rset.getString(10)) + "\" fix_target_version=\""
                                + CTextUtils.escapeAttributeString(rset.getString(11)) + "\" completion_percentage=\"" + CTextUtils.escapeAttributeString(rset.getString(12)) + "\" fix_type=\""
                                + rset.getShort(13) + "\" fix_patches=\"" + CTextUtils.escapeAttributeString(rset.getString(15)) + "\" platform_name=\"" + CTextUtils.escapeAttributeString(rset.getString(16))
                                + "\" os_name=\"" + CTextUtils.escapeAttributeString(rset.getString(17)) + "\" revision=\"" + rset.getInt(18) + "\" date=\"" + rset.getString(19) + "\">\n");

                                page.append("<description><![CDATA[" + CConversionUtils.pseudoHtmlToHtml(rset.getString(3), false) + "]]></description>\n");
                                page.append("<stepToReproduce><![CDATA[" + CConversionUtils.pseudoHtmlToHtml(rset.getString(8), false) + "]]></stepToReproduce>\n");
                                page.append("<fixDescription><![CDATA[" + CConversionUtils.pseudoHtmlToHtml(rset.getString(14), false) + "]]></fixDescription>\n");

                        //<attachments>
                        page.append(buildDefectAttachmentsXml(rset.getString(1),filter));
                        //<assigned_to>
                        page.append(buildAssignedToXml(rset.getString(1),filter));
                        page.append(ServiceLocator.getReader().getDefectDetailsXml(rset.getString(1)));

                        page.append("<fixedIn>\n");
                        page.append(ServiceLocator.getReader().getFixedInXml(rset.getString(1)));
                        page.append("</fixedIn>\n");

                        page.append("<foundIn>\n");
                        page.append(ServiceLocator.getReader().getFoundInXml(rset.getString(1)));
                        page.append("</foundIn>\n");

                        page.append("<campaignSessions>\n");
                        page.append(ServiceLocator.getReader().getCampaignSessionsXml(idx,rset.getString(1)));
                        page.append("</campaignSessions>\n");

                        page.append("<requirements>\n");
                        page.append(ServiceLocator.getReader().getRequirementsXml(ReportFieldUtils.integratedConnectorIndex(), rset.getString(1)));
                        page.append("</requirements>\n");

                        page.append("</defect>\n");
                    }
                    break;

                case 21:
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETDEFECTS_GENERIC...");
                    rset = stmt.executeQuery(sqlText);
                    while (rset.next()) {
                        // The url is urlPattern[idx] with its first match of "bug_id" replaced by
                        // the external id, then URL-escaped and attribute-escaped; for example
                        // "show?id=bug_id" with external id 123 becomes "show?id=123".
                        page.append("<defect cId=\"" + AppSettings.bugTrackingDatabaseTypes[idx] + "\" id=\"" + rset.getInt(1) + "\" externalId=\"" + CTextUtils.escapeAttributeString(rset.getString(2))
                                + "\" url=\"" + CTextUtils.escapeAttributeString(CTextUtils.escapeURLString(AppSettings.bugTrackingConfigBackup.urlPattern[idx].replaceFirst("bug_id", rset.getString(2)))) + "\"/>");
                    }
                    break;

                case 100:
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETATTACHMENTS...");
                    rset = stmt.executeQuery(sqlText);
                    while (rset.next()) {
                        // The hidden column is written as read, without attribute escaping.
                        page.append("<attachment id=\"" + rset.getInt(1) + "\" name=\"" + CTextUtils.escapeAttributeString(rset.getString(2)) + "\" hidden=\"" + rset.getString(3)
                                + "\" />\n");

                    }
                    break;

                case 101:
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETASSIGNEDTO...");
                    rset = stmt.executeQuery(sqlText);
                    while (rset.next()) {
                        page.append("<assigned_to id=\"" + rset.getInt(1) + "\" name=\"" + CTextUtils.escapeAttributeString(rset.getString(2)) + "\"/>\n");
                    }
                    break;

                default:
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQL Function Id " + queryType + " not found !");
                    break;
            }
            // The result set and statement are closed here and again in finally; under JDBC,
            // calling close on an already closed ResultSet or Statement has no effect.
            if (rset != null) {
                try {
                    rset.close();
                } catch (SQLException e2) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e2.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e2) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e2.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        } catch (SQLException se) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + sqlText);
            se.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } catch (Exception e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (SQLException e2) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e2.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e2) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e2.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        // The post fragment and the connection release run after the try, on both the success and
        // the error paths.
        page.append(postXmlFragment);
        AppContext.connectionFactory.freeConnection(conn);
        return page.toString();
    }
}
