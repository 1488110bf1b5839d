/*
 * Connects the application's defect views to an issue tracker's REST API through restClient.
 * Projects are fetched into issueGroups (Integer id to LabeledItem), and each project's issues are
 * paged in by a JQL search into projectIssues (String project id to a table of Integer issue id to
 * ItemRecord). Tree output, lookups, statistics and findProjectId rely on these two caches, so
 * refreshIssues or another reload has to run first. Issue creation loads issueTypeIds and
 * priorityIds from the server, then posts a JSON body built from form values. Project, status and
 * issue type filters come from semicolon-separated settings, and a session may override the status
 * and issue type filters.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CExternalIssueDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bug-tracking engine for JIRA, using its REST API.
 */
public class JiraBugTrackingEngine extends AbstractQueryEngine implements ImportTask, DefectDataSource {

	/**
	 * Every server call in the class goes through its get or post, with a resource path such as
	 * project, priority, search?jql=... or issue/ followed by an id. A null or empty reply is
	 * treated as a failed call by every caller.
	 */
	public final RestClient restClient;
	/**
	 * Project keys from the semicolon-separated setting. fetchProjects keeps a project only if its
	 * key is listed here, or keeps every project when the vector is empty.
	 */
	private final Vector projectKeyFilter;
	/**
	 * Status names from the setting. They become an AND status in (...) clause in
	 * buildStatusFilter and populateTree, and they are the default in fetchIssuesForProject when a
	 * session gives no status override.
	 */
	private final Vector statusFilter;
	/**
	 * Issue type names from the setting. They are turned into issueTypeFilterQuery once in the
	 * constructor.
	 */
	private final Vector issueTypeFilter;
	/**
	 * Free JQL text appended, after a space, to every issue search in fetchIssuesForProject. It
	 * comes after the project, status and type clauses and before ORDER BY.
	 */
	private final String extraJql;
	/**
	 * Numeric custom field ids. Each is requested as customfield_<id> in the search field list and
	 * shown in loadSession's detail form under its own id.
	 */
	private final Vector customFieldIds;
	/**
	 * Maps an Integer field id to its display name. It is rebuilt from the names section of the
	 * first search page of each fetchIssuesForProject call, so loadSession only finds names after
	 * such a fetch has run.
	 */
	private Hashtable customFieldNames;
	/**
	 * JQL status fragment starting with AND, or empty for no restriction. The constructor builds
	 * it with closed statuses included, and populateTree rebuilds it for the requested mode.
	 */
	private String statusFilterQuery = "";
	private String issueTypeFilterQuery = "";
	/**
	 * Issue type name to numeric id. It is replaced by loadIssueTypes before every form or
	 * creation and read by getIssueTypeId.
	 */
	private HashMap issueTypeIds;
	/**
	 * Priority name to numeric id. It is replaced by loadPriorities and read by getPriorityId.
	 */
	private HashMap priorityIds;
	/**
	 * JSON key read from the creator, assignee and comment author objects to get a person's shown
	 * name.
	 */
	private  final String displayNameKey = "displayName";
	
	
	/**
	 * Instantiates a new engine from the settings of the given connector.
	 */	
	public JiraBugTrackingEngine(int connectorIndex) {
		// Every argument is read from this connector's slot in AppContext.bugTrackingConfigBackup.
		// In one case AppContext.currentBuildName becomes the username and
		// AppContext.currentCampaignName the password: the authentication mode is the
		// login-credentials option, the name is set, and the user has no usable per-user tracker
		// username (feature off, null or blank). Otherwise the configured username and
		// getPassword(connectorIndex) are passed on.
		this(connectorIndex, 
				AppContext.bugTrackingConfigBackup.urlXmlRpcServer[connectorIndex], 
				((AppContext.bugTrackingConfigBackup.authentication[connectorIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppContext.currentBuildName!=null && (AppContext.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[connectorIndex] == false || AppContext.userPreferences.thirdPartyBugTrackingUsername[connectorIndex]==null || AppContext.userPreferences.thirdPartyBugTrackingUsername[connectorIndex].trim().length()<=0)))?
						AppContext.currentBuildName // if user account not configured, then the login credentials are used
						: AppContext.bugTrackingConfigBackup.username[connectorIndex] // else, the configured credentials are used
				, ((AppContext.bugTrackingConfigBackup.authentication[connectorIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppContext.currentCampaignName!=null && (AppContext.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[connectorIndex] == false || AppContext.userPreferences.thirdPartyBugTrackingUsername[connectorIndex]==null || AppContext.userPreferences.thirdPartyBugTrackingUsername[connectorIndex].trim().length()<=0)))?
						AppContext.currentCampaignName // if user account not configured, then the login credentials are used
						: AppContext.bugTrackingConfigBackup.getPassword(connectorIndex) // else, the configured credentials are used
				, AppContext.bugTrackingConfigBackup.filterProjects[connectorIndex], 
				AppContext.bugTrackingConfigBackup.filterStatus[connectorIndex],
				AppContext.bugTrackingConfigBackup.filterIssueTypes[connectorIndex],
				AppContext.bugTrackingConfigBackup.filterCustomArgument[connectorIndex],
				AppContext.bugTrackingConfigBackup.customFields[connectorIndex]);
	}
	
	/**
	 * Instantiates a new engine.
	 */	
	public JiraBugTrackingEngine(int cIndex, String url, 
										String username, String password, 
										String filterProjectKeyText, String filterStatusText, String filterIssueTypeText, 
										String filterCustomArgument, String customFields) {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "instantiate the Bug-Tracking JIRA REST engine "+url+"...");
		// currentIndex selects this connector's slot in the settings arrays.
		// fetchIssuesForProject, loadIssueTypes, loadSession and createDefectDescriptor read those
		// arrays again later through it.
		this.currentIndex = cIndex;
		// Each semicolon-separated setting is split into a vector. For example, Open;In Progress
		// gives the two entries Open and In Progress.
		this.projectKeyFilter = CConversionUtils.delimitedStringToStringVector(filterProjectKeyText, ";");
		this.statusFilter = CConversionUtils.delimitedStringToStringVector(filterStatusText, ";");
		this.issueTypeFilter = CConversionUtils.delimitedStringToStringVector(filterIssueTypeText, ";");
		this.extraJql = filterCustomArgument;
		// customFields holds numeric ids, so it is split into Integer values.
		// buildCustomFieldQuery and loadSession later cast each entry to Integer.
		this.customFieldIds = CConversionUtils.delimitedStringToIntegerVector(customFields, ";");
		this.customFieldNames = new Hashtable();
		
		// Both clauses are built once here with closed statuses included. The status clause is
		// rebuilt in populateTree and per request in fetchIssuesForProject. issueTypeFilterQuery
		// is the default type clause there and in checkSession.
		this.statusFilterQuery = buildStatusFilter(this.statusFilter, true);
		this.issueTypeFilterQuery = buildIssueTypeFilter(this.issueTypeFilter);

		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "> url                           = "+url+".");
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "> username                      = "+username+".");
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "> server filterProjectKeyVector = "+this.projectKeyFilter+".");
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "> server statusFilterQuery      = "+this.statusFilterQuery+".");
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "> server issueTypeFilterQuery   = "+this.issueTypeFilterQuery+".");
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "If running from the REST API server, the filters can be overwritten on the fly");
		this.restClient = new RestClient(cIndex, url, username, password);
	}
	
	/**
	 * The filter status field used for displays does not contain closed issues, therefore query is different when closed problems are requested or not
	 * Semi-colon delimited values
	 * e.g.: Open;In Progress
	 */		
	private String buildStatusFilter(Vector statusFilter, boolean includeClosed) {
		// Produces a JQL fragment starting with AND, so it can follow the project clause directly.
		// Example: Open, In Progress and Closed with includeClosed false give "AND status in
		// (Open,'In Progress') ". Open is appended bare, In Progress is quoted because it contains
		// a space, Closed is skipped, and the trailing comma is removed. An empty vector yields an
		// empty string, so no status restriction is added.
		if(!statusFilter.isEmpty()) {
			StringBuffer buf = new StringBuffer();
			buf.append("AND status in (");
			for(int i=0;i< statusFilter.size();i++) {
				// Each single quote is prefixed with a backslash before the value enters the
				// clause. A status It's Done becomes It\'s Done, so it cannot close a quoted value
				// early.
				String status = ((String) statusFilter.get(i)).replaceAll("'", "\\\\'");
				// closed statuses are included or not depending on the includeClosed parameter
				if(!(status.equalsIgnoreCase("Closed") || status.equalsIgnoreCase("Done") 
						|| status.equalsIgnoreCase("Terminé(e)")
						|| status.equalsIgnoreCase("Annulé"))
					|| includeClosed) {
					// The space test runs before trim, so an entry with a leading or trailing
					// space is quoted as well.
					if(status.contains(" ")) { // status enclosed with simple quotes (') if it contains spaces
						buf.append("'"+(status).trim()+"',"); 
					} else {
						buf.append((status).trim()+","); // no opening and closing quotes
					}
				}
			}
			// Every kept status is written with a comma after it, so the last comma is stripped
			// before the parenthesis is closed.
			if(buf.charAt(buf.length()-1)==',')
				buf.deleteCharAt(buf.length()-1);
			buf.append(") ");
			return buf.toString();
		} else {// use empty statusFilter
			return "";
		}
	}	

	/**
	 * Builds the issue type clause of the query.
	 * Semi-colon delimited values
	 * e.g.: Ticket;Epic
	 */		
	private String buildIssueTypeFilter(Vector issueTypeFilter) {
		// Example: Bug and New Feature give "AND Type in (Bug,'New Feature') ". Commas go between
		// entries rather than after each one, so nothing has to be stripped, and no type is ever
		// skipped. An empty vector gives an empty string.
		if(!issueTypeFilter.isEmpty()) {
			StringBuffer buf = new StringBuffer();
			buf.append("AND Type in (");
			for(int i=0;i< issueTypeFilter.size();i++) {
				// The same quote escaping as for statuses: a single quote gets a backslash before
				// it.
				String type = ((String) issueTypeFilter.get(i)).replaceAll("'", "\\\\'");
				if(type.contains(" ")) {
					buf.append("'"+(type).trim()+"'"); 
				} else {
					buf.append((type).trim());
				}
				if(i<issueTypeFilter.size()-1)
					buf.append(",");
			}
			buf.append(") ");
			return buf.toString();
		} else {// use empty issueTypeFilter
			return "";
		}
	}	
	
	
	/**
	 * When the tree is first loaded, a test connection can be attempted before retrieving projects list
	 */
	public short checkConnection() {
		// Reloads the project list into issueGroups, replacing any cached table. An empty list
		// shows the invalid-connection dialog and returns RESULT_ABORT. Any throwable, including
		// one raised while reading a null table after a failed fetch, is printed and also returns
		// RESULT_ABORT, without the dialog.
		try {
			// connect to the back-end to retrieve the projects list
			issueGroups = loadAllProjects(); 
			if(issueGroups.size() == 0) {
				DatabaseSetup.showErrorDialog(
							AppSettings.localization.getTerm("error.title.Sql_error"),
							AppSettings.localization.getTerm("error.content._Invalid_connection"),				
							AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));	
				return DatabaseSetup.RESULT_ABORT;
			}
			else
				return DatabaseSetup.RESULT_OK;
		}	
		catch(Throwable t) {
			t.printStackTrace();
			return DatabaseSetup.RESULT_ABORT;
		}
	}	
	
	/**
	 * Populates the tree with the accessible projects and their issues.
	 */
	@Override
	public void populateTree(FilterableTreeNode parentNode, boolean includeClosed, HashMap dbHashKeys) {
		//open a busy progress frame
		DatabaseSetup.setStudioVisible(true);
		// ready keeps this includeClosed choice on the engine. appendXml later sets it to true.
		this.ready = includeClosed;

		// closed statuses are included or not depending on the includeClosed parameter
		statusFilterQuery = "";
		// The status clause follows the same rules as buildStatusFilter: closed names are dropped
		// unless includeClosed is set, names containing spaces are quoted, and the trailing comma
		// is removed. An empty statusFilter leaves the query empty.
		if(!statusFilter.isEmpty()) {
			StringBuffer buf = new StringBuffer();
			buf.append("AND status in (");
			for(int i=0;i< statusFilter.size();i++) {
				if(!(((String) statusFilter.get(i)).equalsIgnoreCase("Closed") 
						|| ((String) statusFilter.get(i)).equalsIgnoreCase("Done")
						|| ((String) statusFilter.get(i)).equalsIgnoreCase("Terminé(e)")
						|| ((String) statusFilter.get(i)).equalsIgnoreCase("Annulé")) 
					|| includeClosed) {
					if(((String) statusFilter.get(i)).contains(" ")) { // status enclosed with simple quotes (') if it contains spaces
						buf.append("'"+((String) statusFilter.get(i)).trim()+"',");
					} else {
						buf.append((String) statusFilter.get(i)+",");
					}
				}
			}
			if(buf.charAt(buf.length()-1)==',')
				buf.deleteCharAt(buf.length()-1);
			buf.append(") ");
			statusFilterQuery = buf.toString();
		} // if statusFilter not defined, we don't set statusFilterQuery (default is therefore the empty query)
		
		//initialize defect index 
		AppContext.defectNodeIndex = new Hashtable();
		AppContext.defectSearchIndex = new Hashtable();

		// connect to the back-end to retrieve the projects hierarchy
		refreshIssues((HttpSession)null, (Vector)null, includeClosed);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: "+issueGroups);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "Project Issues actually accessible: "+projectIssues);
		if(issueGroups!=null && issueGroups.size() > 0) {
			// Get a set of the entries sorted by project
			Set set = CUtils.sortMapByValue(issueGroups).entrySet();
			Iterator iter = set.iterator();
			while(iter.hasNext()) {
				Map.Entry proj = (Map.Entry)iter.next();
				int projectId = ((Integer)proj.getKey()).intValue(); 
				LabeledItem projectLabel = (LabeledItem) proj.getValue();
				FilterableTreeNode projectNode = new FilterableTreeNode(
					new DefectTreeNode((short)3, projectId, projectLabel.label, projectLabel.value));
				parentNode.add(projectNode);
				ServiceLocator.getTreeManager();
				TreeNotifier.addNode((short)9, projectNode);
				
				// order defects	
				Hashtable defects = null;				
				// projectIssues is keyed by the project id as a String while issueGroups uses
				// Integer keys, hence the ""+projectId conversion. A project with no fetched
				// issues has no entry and gets no children.
				defects = (Hashtable)projectIssues.get(""+projectId);
						
				if(defects!=null) {		
					Integer[] defectKeys = (Integer[])defects.keySet().toArray(new Integer[0]);
					// Keys are sorted ascending and walked from the end, so defects are added in
					// descending id order. Keys 3, 12 and 7 are added as 12, 7, 3.
					Arrays.sort(defectKeys);
					for(int e=defectKeys.length-1;e>=0;e--) {
						ItemRecord defectHashtable = (ItemRecord) defects.get(defectKeys[e]);
						// dbHashKeys maps an issue id to a CIdArrayDescriptor. When there is none,
						// the node gets a count of 0 and an empty list instead of the idArray and
						// its size.
						CIdArrayDescriptor idArrayDesc = (CIdArrayDescriptor)dbHashKeys.get(defectHashtable.recordNumber);
						// only open defects are displayed when includeClosed=false
						if(includeClosed || defectHashtable.recordSeverity!=50) {
							DefectTreeNode  defectNodeData = new DefectTreeNode((short)10, 
												defectHashtable.recordNumber, defectHashtable.recordName, 
												defectHashtable.recordSeverity, defectHashtable.recordPriority, defectHashtable.recordLevel, 
												0, (idArrayDesc==null?0:idArrayDesc.idArray.size()), 
												(idArrayDesc==null?new ArrayList():idArrayDesc.idArray),
												defectHashtable.recordKey,
												defectHashtable.recordStatus,
												defectHashtable.recordCategory,
												defectHashtable.recordDate);
							FilterableTreeNode defectNode = new FilterableTreeNode(defectNodeData);					
							projectNode.add(defectNode);
							ServiceLocator.getTreeManager();
							TreeNotifier.addNode((short)9, defectNode);
						}
					}
				}
			} // iterate on each project
		} // projects > 0
		//close the progress indicator
		DatabaseSetup.setStudioVisible(false);
	}

	
	/**
	 * Appends the JSON tree of the accessible projects and their issues to the buffer.
	 */
	@Override
	public void appendXml(HttpSession httpSession, int connectorIndex, short id, String pluginName, StringBuffer xmlBuf, HashMap dbHashKeys) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting defect tree (API)...");		
		// ready is forced to true, so the refresh below requests closed statuses too and every
		// fetched record passes the weight-50 check later.
		this.ready = true;
		
		// A null access vector means every project is emitted. Otherwise a project is emitted only
		// when its id is in the vector. Vector.contains compares with equals on the boxed int, so
		// the vector must hold Integer values.
		Vector thirdPartyFolderAccess = SessionAuthHelper.getBugTrackingFolderAccess(httpSession, connectorIndex);
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "["+JsonApiHelper.sessionId(httpSession)+"] connectorFolderAccessRights="+thirdPartyFolderAccess);
		
		// connect to the back-end to retrieve the projects hierarchy
		synchronized (this) {
		refreshIssues(httpSession, thirdPartyFolderAccess, ready);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: "+issueGroups);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "Project Issues actually accessible: "+projectIssues);
		// Despite the buffer's name, the output is a comma-separated run of JSON objects. Each
		// project becomes one object of type fl, with a childs array holding one object of type d
		// per defect.
		if(issueGroups!=null && issueGroups.size() > 0) {
			// Get a set of the entries sorted by project
			Set set = CUtils.sortMapByValue(issueGroups).entrySet();
			Iterator it = set.iterator();
			boolean isNotFirstProject = false;
			while(it.hasNext()) {
				Map.Entry proj = (Map.Entry)it.next();
				int projectId = ((Integer)proj.getKey()).intValue(); 
				LabeledItem projectLabel = (LabeledItem) proj.getValue();
				
				// only the folders the session has access to are displayed
				if(thirdPartyFolderAccess==null || thirdPartyFolderAccess.contains(projectId) ) {
					// isNotFirstProject puts a comma before every emitted folder except the first.
					// Projects skipped by the access check do not count, so no leading or doubled
					// comma appears.
					if(isNotFirstProject)
						xmlBuf.append(",");
					else
						isNotFirstProject = true;
					xmlBuf.append("{\"type\":\"fl\",");
					xmlBuf.append("\"cId\":"+id+",");
					xmlBuf.append("\"cIndex\":"+connectorIndex+",");
					xmlBuf.append("\"id\":"+projectId+",");
					// Text values go through CTextUtils.escapeJsonValue. Names are first passed
					// through ErrorHandler2.escapeHtml, so they arrive HTML-escaped inside the
					// JSON string.
					xmlBuf.append("\"key\":\""+CTextUtils.escapeJsonValue(projectLabel.value)+"\",");
									
					xmlBuf.append("\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(projectLabel.label))+"\",");
					xmlBuf.append("\"childs\":[");
	
					Hashtable defects = null;				
					defects = (Hashtable)projectIssues.get(""+projectId);
							
					// Defects are written in descending id order, as in populateTree. A project
					// with no fetched issues keeps an empty childs array.
					if(defects!=null && defects.size()>0) {		
						Integer[] defectKeys = (Integer[])defects.keySet().toArray(new Integer[0]);
						Arrays.sort(defectKeys);
						for(int e=defectKeys.length-1;e>=0;e--) {
							ItemRecord defectHashtable = (ItemRecord) defects.get(defectKeys[e]);
							CIdArrayDescriptor idArrayDesc = (CIdArrayDescriptor)dbHashKeys.get(defectHashtable.recordNumber);
							// T holds the idArray's toString text inserted without quotes, for
							// example [4, 8] for a list of 4 and 8. It stays [] when dbHashKeys
							// has no entry for the defect.
							String tIds = "[]";
							if(idArrayDesc != null) {
								tIds = idArrayDesc.idArray.toString();
							}
							// only open defects are displayed when includeClosed=false
							if(ready || defectHashtable.recordSeverity!=50) {
								// The JSON names map to record fields as follows: status carries
								// recordSeverity, statusStr recordStatus, severity recordPriority,
								// severityStr recordCategory, priority recordLevel, priorityStr
								// recordDate, issueType recordNote and iconUrl recordTag. nbD is
								// always 1.
								xmlBuf.append( 
										"{\"type\":\"d\","+
										"\"cId\":"+id+","+
										"\"cIndex\":"+connectorIndex+","+
										"\"id\":"+defectHashtable.recordNumber+","+
										"\"key\":\""+CTextUtils.escapeJsonValue(defectHashtable.recordKey)+"\","+
										"\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(defectHashtable.recordName))+"\","+
														
										"\"status\":\""+defectHashtable.recordSeverity+"\","+
										"\"statusStr\":\""+CTextUtils.escapeJsonValue(defectHashtable.recordStatus)+"\","+
										"\"severity\":\""+defectHashtable.recordPriority+"\","+
										"\"severityStr\":\""+CTextUtils.escapeJsonValue(defectHashtable.recordCategory)+"\","+
										"\"priority\":\""+defectHashtable.recordLevel+"\","+
										"\"priorityStr\":\""+CTextUtils.escapeJsonValue(defectHashtable.recordDate)+"\","+
										"\"issueType\":\""+defectHashtable.recordNote+"\","+
										"\"iconUrl\":\""+defectHashtable.recordTag+"\","+
										"\"nbD\":1,"+
										"\"T\":"+tIds+
										"}");
								// A comma follows every emitted defect except the one at index 0.
								// If that lowest-id defect was skipped, a comma is left dangling
								// and is stripped below. Example: keys 5 and 9 with 5 skipped: 9
								// is written with a comma, 5 is not written, and the final comma
								// is removed.
								if(e>0) {
									xmlBuf.append(",");
								}
							}
						}
						if(xmlBuf.charAt(xmlBuf.length()-1)==',') { // delete last ',' character
							xmlBuf.deleteCharAt(xmlBuf.length()-1);
						}
					}
					// Closes the childs array and the folder object. This runs even when the
					// project had no defects.
					xmlBuf.append("]}");
				}
			} // iterate on each project
		} // projects > 0	
		}
	}	
	
	/**
	 * Connects to the server and extracts all accessible projects.
	 * @return  Returns a hashtable which keys are Integer describing the project id and values are the project labels
	 */
	private synchronized Hashtable loadAllProjects() {
		// Returns the filtered project table, or null when the request or its parsing failed.
		// Callers treat null differently from an empty table.
		return fetchProjects(null);
	}

	/**
	 * Sends one request for the project list and expects a JSON array of objects with key, id and
	 * name. A copy of projectKeyFilter is matched against each key, and an empty filter keeps all
	 * projects. The result maps the parsed Integer id to a LabeledItem built from key, cleaned
	 * name and id. An empty reply returns null, and so does any exception, such as a missing key
	 * or a non-numeric id, which also discards the partial table.
	 */
	private synchronized Hashtable fetchProjects(HttpSession httpSession) {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting all projects...");	
		Hashtable projs = new Hashtable();
		Vector filterProjectKeyVector = new Vector(this.projectKeyFilter);
		try {
			String jsonContent = restClient.get("project");
			// A null or empty body is reported as returned data missing and ends the fetch with
			// null, not an empty table.
			if(jsonContent==null || jsonContent.length()==0) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
				return null;
			}
	
			JSONArray array = new JSONArray(jsonContent);
			if(array != null)
			{
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "there are "+array.length()+" projects");
				for (int i = 0; i < array.length(); i++) {
					JSONObject projs2items = (JSONObject) array.get(i);
					
					String projKey = projs2items.getString("key");
					String id = projs2items.getString("id");
					String projName = projs2items.getString("name");
					
					if(filterProjectKeyVector.contains(projKey) || filterProjectKeyVector.isEmpty()) {
						// Integer.parseInt makes the key numeric, matching the Integer project ids
						// used by refreshIssues, findProjectId and the access checks. Names pass
						// through replaceForbiddenCharacters before they are stored.
						projs.put(Integer.parseInt(id), 
								new LabeledItem(
										projKey, 
										CTextUtils.replaceForbiddenCharacters(projName),
										Integer.parseInt(id)
								)
						);
					} // else, discard projects not in the project key filter
				}
			}
		} catch(Exception e) {
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "couldn't get project list: "+e);
			return null;
		}
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "there are "+projs.size()+" filtered projects");
		return projs;
	}
	
	@Override
	public synchronized Hashtable getIssuesFor(String projectId) {
		return loadIssues((HttpSession)null, projectId);
	}
	
	@Override
	public synchronized Hashtable loadIssues(HttpSession httpSession, String projectId) {
		return fetchIssuesForProject(httpSession, projectId, true);
	}	

	
	/**
	 * Returns a new table of Integer issue id to ItemRecord for one project, built by paging a JQL
	 * search. It does not write projectIssues itself; refreshIssues and applyFilter store the
	 * result. An empty reply returns an empty table and drops pages already read. An exception
	 * shows a dialog and keeps the earlier pages.
	 */
	public synchronized Hashtable fetchIssuesForProject(HttpSession httpSession, String projectId, boolean includeClosed) {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all JIRA issues in project "+projectId+"...");	

		Hashtable defects = new Hashtable();
		String overwrittenFilterStatus = "";
		String overwrittenFilterIssueType = "";
		// With a session, a non-blank session attribute for statuses or issue types replaces the
		// configured list for this call only. Without a session, the status list is read again
		// from the connector settings at currentIndex instead of from statusFilter, and the type
		// clause built in the constructor is used.
		if(httpSession!=null) {
			if(httpSession.getAttribute("thirdparty.bugtracking.filter.status")!=null && ((String) httpSession.getAttribute("thirdparty.bugtracking.filter.status")).trim().length()>0 ){
				Vector statuses = CConversionUtils.delimitedStringToStringVector((String) httpSession.getAttribute("thirdparty.bugtracking.filter.status"), ";");
				overwrittenFilterStatus = buildStatusFilter(statuses, includeClosed);
			} else {
				overwrittenFilterStatus = buildStatusFilter(this.statusFilter, includeClosed);
			}
			if(httpSession.getAttribute("thirdparty.bugtracking.filter.issuetypes")!=null && ((String) httpSession.getAttribute("thirdparty.bugtracking.filter.issuetypes")).trim().length()>0 ){
				Vector issueTypes = CConversionUtils.delimitedStringToStringVector((String) httpSession.getAttribute("thirdparty.bugtracking.filter.issuetypes"), ";");
				overwrittenFilterIssueType = buildIssueTypeFilter(issueTypes);
			} else {
				overwrittenFilterIssueType = this.issueTypeFilterQuery;
			}
		} else {
			overwrittenFilterStatus = buildStatusFilter(CConversionUtils.delimitedStringToStringVector(AppContext.bugTrackingConfigBackup.filterStatus[currentIndex], ";"), includeClosed);
			overwrittenFilterIssueType = this.issueTypeFilterQuery;
		}
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "overwrittenFilterStatus = "+overwrittenFilterStatus);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "overwrittenFilterIssueType = "+overwrittenFilterIssueType);
    	
		// Example: project 10000, status Open and type Bug give project="10000" AND status in
		// (Open) AND Type in (Bug), then the extra JQL and ORDER BY priority ASC. Each piece is
		// URI-escaped separately and then joined into the search path.
		String filterString = 
							CTextUtils.escapeURIString("project=\""+projectId+"\" "+overwrittenFilterStatus+overwrittenFilterIssueType);
		String filterExtra = CTextUtils.escapeURIString(" "+this.extraJql);
		String ORDER_BY = CTextUtils.escapeURIString(" ORDER BY priority ASC");
		// The fields list restricts what the server returns per issue to what ItemRecord needs.
		// Configured custom fields are appended to this list below.
		String filteringCriteria = 
			"search?jql="+filterString+filterExtra+ORDER_BY+"&"+
			"fields=id,key,summary,description,status,priority,creator,assignee,issuetype";

		String customFieldExpand ="";
		// With ids 10010 and 10020, buildCustomFieldQuery adds
		// ,customfield_10010,customfield_10020 to the field list. expand=names asks for the names
		// map read on the first page.
		if(customFieldIds!=null && customFieldIds.size()>0) {
			filteringCriteria += buildCustomFieldQuery(customFieldIds);
			customFieldExpand = "&expand=names"; // request custom fields names too
		}
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "filteringCriteria          = "+filteringCriteria);
			
		// Pages start at 0, 100, 200 and so on. The loop ends when a page has no issues, a reply
		// is empty, or an exception occurs. A project with 250 matching issues therefore takes
		// four requests, returning 100, 100, 50 and then 0 issues.
		int pageNumber = 1;
		int startIndex = 0;
		int maxResults = 100;

		while(true) {// page by page
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "retrieving issues (page="+pageNumber+" startIndex="+startIndex+")...");	
			String pagingParams = "&startAt="+startIndex+"&maxResults="+maxResults;
		
			try {
				// The same query is sent for every page; only startAt changes between requests.
				String jsonContent = restClient.get(filteringCriteria+customFieldExpand+pagingParams);
				if(jsonContent==null || jsonContent.length()==0) {
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
					return new Hashtable();
				}

				JSONObject projects3issues = new JSONObject(jsonContent);
				if(projects3issues != null)
				{
					JSONArray array2 = projects3issues.getJSONArray("issues");
					if(array2 != null)
					{
						CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "there are "+array2.length()+" issues to retrieve");
						
						// customFieldNames is rebuilt from the first page only. Keys of the form
						// customfield_<n> are stored under the integer n, and other keys are
						// ignored. If the names section is missing or a key fails to parse, the
						// entries added before the failure stay and a warning is traced.
						if(pageNumber==1) {
							CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "getting custom fields names...");
							this.customFieldNames = new Hashtable();
							try {
								JSONObject names = projects3issues.getJSONObject("names");
								if(names != null) {
									Iterator it = names.keys();
									while(it.hasNext()) {
										String key = (String)it.next();
										if(key.startsWith("customfield_")) {
											int fieldId = Integer.parseInt(key.replace("customfield_", ""));
											String fieldName = names.getString(key);
											CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "+ "+fieldName);
											customFieldNames.put(fieldId, fieldName);
										}
									}
								} 
							} 
							catch(Exception e) {
								CTraceUtils.trace((short)2, AppContext.traceLevel, true, "[sql query eng ]  ", "couldn't find custom field names!");
							}
						}
						
						// This is the normal end of paging and returns every issue gathered from
						// earlier pages.
						if(array2.length()==0) //useless to request next page
							return defects;
						
						for (int i = 0; i < array2.length(); i++) {
							JSONObject issue3content = (JSONObject) array2.get(i);
							
							// key, id, fields and summary are required. A missing one throws a
							// JSONException that aborts the page and ends paging through the outer
							// catch. The other values are optional and fall back to an empty
							// string or [Unknown].
							String issueKey = null;
							issueKey = issue3content.getString("key");
							int id = -1;
							id = issue3content.getInt("id");
							
							//get fields
							JSONObject fields = issue3content.getJSONObject("fields");
							String summary = fields.getString("summary");
							String desc = "";
							try {
								desc = fields.getString("description");
							} catch (JSONException e) {
								// field may not exist (not mandatory)
							}
							
							String priority = "[Unknown]";	
							try{
								priority = (fields.getJSONObject("priority")).getString("name");
							} catch (JSONException e) {
								// field may not exist (not mandatory)
							 }
							
							String status = "[Unknown]";
							try {
								status = (fields.getJSONObject("status")).getString("name");
							} catch(JSONException e) {
								// field may not exist (not mandatory)
							}
							
							String creator = "[Unknown]";
							try{
								creator = (fields.getJSONObject("creator")).getString(displayNameKey);
							} catch (JSONException e) {
								// field may not exist (not mandatory)
						    }
							String assignee = "[Unknown]";
							try {
								assignee = (fields.getJSONObject("assignee")).getString(displayNameKey);
							} catch (JSONException e) {
								// field may not exist (not mandatory)
						    }
							String issueType = "";
							String tagIconUrl = "";
							try {
								JSONObject issueTypeNode = fields.getJSONObject("issuetype");
								issueType = issueTypeNode.getString("name");
								tagIconUrl = issueTypeNode.getString("iconUrl");
							} catch(JSONException e) {
								// field may not exist (not mandatory)
							}
								
							// Records are put by Integer id, so an issue seen again on a later
							// page replaces its earlier record. Status and priority names are
							// stored together with their weights from getStatusWeight and
							// getPriorityWeight. Severity has no source field, so a dash is used
							// and weighted by getSeverityWeight.
							defects.put(id,  
									new ItemRecord(issueKey, id, summary, desc, 
											 creator, assignee,
											 getStatusWeight(status),
											 status, 
											 getSeverityWeight("-"),
											 "-", 
											 getPriorityWeight(priority),
											 priority,
											 "-",
											 projectId, issueType, tagIconUrl
									)
							);
						} // iterate to the next issue
					}//issues not null
				}//root not null

				// Advances by the requested page size, not by the number of issues actually
				// returned.
				startIndex += maxResults;
				pageNumber += 1;
				continue;
			} // try
			catch( Exception e) {
				// Has JIRA lost connection?
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while retrieving bugs (page="+pageNumber+" startIndex="+startIndex+")...");
				e.printStackTrace();
				// The failure is shown in a modal Swing dialog, and the break below stops paging.
				// The issues collected from earlier pages are returned.
				JOptionPane.showMessageDialog(null, "<html><body>An error has been detected while retrieving some bugs from the Jira server<br/>A network failure has occured</body></html>", "Connection Error", JOptionPane.INFORMATION_MESSAGE);			
			}
			break; // stop paging after an error
		}//while(true)
		
		return defects;
	}

	
	@Override
	public void reloadIssues() {
		// Both reload entry points end in refreshIssues with no project restriction and closed
		// statuses included. reloadIssues passes no session, so only configured filters apply.
		clearSession(null);
	}
	@Override
	public void clearSession(HttpSession httpSession) {
		refreshIssues(httpSession, null, true);
	}
	
	/**
	 * Retrieves the issues of all accessible projects, restricted to the given project ids if provided
	 * @param httpSession
	 * @param projectIds
	 */
	public synchronized void refreshIssues(HttpSession httpSession, Vector projectIds, boolean includeClosed) {
		// issueGroups is replaced by a new project fetch, and projectIssues by an empty table that
		// is then filled, so readers never mix old and new data. When projectIds is given it must
		// hold Integer values, because contains receives the boxed int id. Projects not in it get
		// no entry. A failed project fetch leaves issueGroups null and projectIssues empty.
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all JIRA issues...");
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
		
		issueGroups = fetchProjects(httpSession);
		projectIssues = new Hashtable();
		if(issueGroups!=null && issueGroups.size()>0)  {		
			Enumeration keys = issueGroups.keys();
			while(keys.hasMoreElements()) {			
				int projectId = ((Integer)keys.nextElement()).intValue(); 
		
				// If projectIds is provided, filters out projects which are not managed
				if(projectIds==null || projectIds.contains(projectId)){
					Hashtable projectReports = fetchIssuesForProject(httpSession, projectId+"", includeClosed);
					projectIssues.put(""+projectId, projectReports);		
				}
			}
		}
	}
	@Override
	public void applyFilter(String containerId) {
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all JIRA issues in container "+containerId+"...");
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
		
		// containerId is matched against project labels. An unknown container (-1) changes
		// nothing. Otherwise only that project's entry in projectIssues is replaced by a fresh
		// fetch that includes closed statuses.
		int projectId = findProjectId(containerId);
		if(projectId>=0) {
			Hashtable projectReports = getIssuesFor(projectId+"");
			projectIssues.put(""+projectId, projectReports);		
		}
	}
	
	
	@Override
	public String describeIssue(int id) {
		// Loads everything when the issue cache is empty. It then searches each project's table
		// for the Integer id and returns the record's key, an empty string for a null record, or
		// not found when no project holds the id.
		if(projectIssues==null || projectIssues.size()==0)
			reloadIssues();
		Enumeration keys = issueGroups.keys();
		while(keys.hasMoreElements()) {			
			int projectId = ((Integer)keys.nextElement()).intValue(); 
			
			Hashtable defects = null;				
			defects = (Hashtable)projectIssues.get(""+projectId);
			if(defects!=null && defects.containsKey(id)) {
				ItemRecord defectHashtable = (ItemRecord) defects.get(id);
				return defectHashtable!=null?defectHashtable.recordKey:"";
			}
		}
		return "not found";
	}
	
	
	@Override
	public String getTitle() {
		// Builds an XML list with one project element per accessible project. The id comes from
		// the table key and the name from LabeledItem.toString with attribute escaping. It calls
		// loadAllProjects directly and leaves issueGroups unchanged, and a failed load produces an
		// empty list element.
		StringBuffer xmlBuf = new StringBuffer();
		xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");
	
		Hashtable projects = loadAllProjects();
		Enumeration keys = projects!=null?projects.keys():new Hashtable().keys();
		while(keys.hasMoreElements()) {
			int key = ((Integer) keys.nextElement()).intValue();
			String name = ((LabeledItem) projects.get(key)).toString();
			xmlBuf.append("<project id=\""+key+"\" name=\""+CTextUtils.escapeAttributeString(name)+"\"/>");
		}
		xmlBuf.append("</list>");
		return xmlBuf.toString();
	}
	
	@Override
	public Hashtable getProjectIssues() {
		// Returns the project table itself. When it is empty, checkConnection reloads issueGroups,
		// possibly showing the invalid-connection dialog, and the reloaded table is returned.
		if(issueGroups.size() == 0)
			checkConnection();
		return issueGroups;
	}
	
	@Override
	public String resolveKey(String id) {
		// Builds the issue detail form with no session context.
		return loadSession(null, id);
	}
	
	@Override
	public String loadSession(HttpSession httpSession, String id) {		
		// Fetches one issue by id and renders it as an XML form with fixed item ids: 2 external
		// id, 20 type, 1 link. With permission 808 it adds 3 reporter, 4 assignee, 5 priority, 7
		// status, 9 summary, 10 description and each custom field under its own id. Comments start
		// at 100. A null or empty reply returns null. Any other failure shows a dialog and returns
		// whatever was appended so far, possibly an empty string.
		StringBuffer xmlBuf = new StringBuffer();
		try {	
			// retrieve the issue from JIRA rest
			String jsonContent = restClient.get("issue/"+id);
			if(jsonContent==null || jsonContent.length()==0) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
				return null;
			}

			JSONObject projects3issues = new JSONObject(jsonContent);
			if(projects3issues != null)
			{
				//get fields
				String issueKey = projects3issues.getString("key");
				projects3issues.getInt("id");
				JSONObject fields = projects3issues.getJSONObject("fields");
				String summary = fields.getString("summary");
				String desc = "";
				try {
					desc = fields.getString("description");
				} catch (JSONException e) {
					// field may not exist (not mandatory)
				}
							
				String priority = "[Unknown]";	
				try{
					priority = (fields.getJSONObject("priority")).getString("name");
				} catch (JSONException e) {
						// field may not exist (not mandatory)
				}
				String status = "[Unknown]";
				try {
					status = (fields.getJSONObject("status")).getString("name");
				} catch(JSONException e) {
					// field may not exist (not mandatory)
				}
				String creator = "[Unknown]";
				try{
					creator = (fields.getJSONObject("creator")).getString(displayNameKey);
				} catch (JSONException e) {
					// field may not exist (not mandatory)
			    }
				String assignee = "[Unknown]";
				try {
					assignee = (fields.getJSONObject("assignee")).getString(displayNameKey);
				} catch (JSONException e) {
					// field may not exist (not mandatory)
			    }
				String issueType = "";
				try {
					issueType = fields.getJSONObject("issuetype").getString("name");
				} catch(JSONException e) {
					// field may not exist (not mandatory)
				}
				
				xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
				xmlBuf.append("<formItem type=\"string\"   id=\"2\"  name=\""+AppContext.localization.getTerm("label.External_identifier")+"\" value=\""+ id +"\" readOnly=\"true\"/>");
				xmlBuf.append("<formItem type=\"string\"   id=\"20\" name=\""+AppContext.localization.getTerm("label.Type")+"\" value=\""+CTextUtils.escapeAttributeString(issueType)+"\" readOnly=\"true\"/>");
				// The link replaces each match of bug_id in the connector's urlPattern with the
				// issue key, so a pattern ending in /browse/bug_id with key PRJ-12 ends in
				// /browse/PRJ-12. replaceAll treats the pattern text as a regular expression.
				xmlBuf.append("<formItem type=\"url_link\" id=\"1\"  name=\""+AppContext.localization.getTerm("label.Url")+"\" value=\""+CTextUtils.escapeAttributeString(AppContext.bugTrackingConfigBackup.urlPattern[currentIndex].replaceAll("bug_id", issueKey))+"\" readOnly=\"true\"/>");
				
				if(AppContext.hasPermission(808)) {
					xmlBuf.append("<formItem type=\"string\"   id=\"3\"  name=\""+AppContext.localization.getTerm("label.Reporter")+"\" value=\""+CTextUtils.escapeAttributeString(creator)+"\" readOnly=\"true\"/>");
					xmlBuf.append("<formItem type=\"string\"   id=\"4\"  name=\""+AppContext.localization.getTerm("label.Assigned_to")+"\" value=\""+CTextUtils.escapeAttributeString(assignee)+"\" readOnly=\"true\"/>");
					xmlBuf.append("<formItem type=\"string\"   id=\"5\"  name=\""+AppContext.localization.getTerm("label.Priority")+"\" value=\""+CTextUtils.escapeAttributeString(priority)+"\" readOnly=\"true\"/>");
					xmlBuf.append("<formItem type=\"string\"   id=\"7\"  name=\""+AppContext.localization.getTerm("label.Status")+"\" value=\""+CTextUtils.escapeAttributeString(status)+"\" readOnly=\"true\"/>");
					xmlBuf.append("<formItem type=\"string\"   id=\"9\"  name=\""+AppContext.localization.getTerm("label.Summary")+"\" value=\""+CTextUtils.escapeAttributeString(summary)+"\" readOnly=\"true\"/>");
					// The description is shown as HTML inside CDATA after
					// ReportFieldUtils.toPseudoHtml. A missing description and the literal text
					// null both leave the section empty.
					xmlBuf.append("<formItem type=\"html\"     id=\"10\" name=\""+AppContext.localization.getTerm("label.Description")+"\" readOnly=\"true\">"+
										"<![CDATA["+(desc!=null && !desc.equals("null")?CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml((short)10, desc)):"")+"]]>"+
								  	  "</formItem>");
					// Names come from customFieldNames, which is filled only by
					// fetchIssuesForProject; without an earlier fetch the name is null. Values are
					// read from this issue's fields by getCustomFieldValue.
					for(Iterator it=customFieldIds.iterator();it.hasNext();) {
						int fieldId = (Integer)it.next();
						String fieldName = (String) customFieldNames.get(fieldId);
						String fieldValue = getCustomFieldValue(fields, ""+fieldId);
						xmlBuf.append("<formItem type=\"string\"   id=\""+fieldId+"\"  name=\""+CTextUtils.escapeAttributeString(fieldName)+"\" value=\""+CTextUtils.escapeAttributeString(fieldValue)+"\" readOnly=\"true\"/>");
					}
				}
				
				// Comments get consecutive ids from 100. Only the first carries the localized
				// Comments label; the rest have an empty name. A missing comment section ends this
				// part. A comment without author or body stops the list at that point, keeping the
				// comments already written.
				int commentId = 100;
				try{
					JSONObject comments = fields.getJSONObject("comment");
					if(projects3issues != null)
					{
						JSONArray array3 = comments.getJSONArray("comments");
						if(array3 != null)
						{
							CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "there are "+array3.length()+" comments to retrieve");
							for (int j = 0; j < array3.length(); j++) {
								JSONObject comment2content = (JSONObject) array3.get(j);
								JSONObject author = comment2content.getJSONObject("author");
								String who = "[Unknown]";
								if (author!=null)
									who = author.getString(displayNameKey);
								String content = comment2content.getString("body");
								if(j<=0)
									xmlBuf.append("<formItem type=\"html\" id=\""+(commentId++)+"\"  name=\""+AppContext.localization.getTerm("label.Comments")+"\" value=\""+CTextUtils.escapeAttributeString(who+": "+content)+"\" readOnly=\"true\"/>");
								else
									xmlBuf.append("<formItem type=\"html\" id=\""+(commentId++)+"\"  name=\"\" value=\""+CTextUtils.escapeAttributeString(who+": "+content)+"\" readOnly=\"true\"/>");
							} 
						}
					} 
				} catch (JSONException e) {
					// field may not exist (not mandatory)
				}
				xmlBuf.append("</form>");
			} 
		} 
		catch( Exception e) {
			// Has JIRA lost connection?
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while retrieving bug details...");
			JOptionPane.showMessageDialog(null, "<html><body>An error has been detected while retrieving some bugs from the Jira server<br/>A network failure has occured</body></html>", "Connection Error", JOptionPane.INFORMATION_MESSAGE);			
		}

		return xmlBuf.toString();
	}
	
    /**
     * Searches the issue with the given id in the projects the session has access to
     * @param httpSession If provided, used HTTP session authentication context
     * @param cIndex
     * @param id
     */
    @Override
    public CDefectDescriptor createDefectDescriptor(HttpSession httpSession, int cIndex, int id) {
    	CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "["+JsonApiHelper.sessionId(httpSession)+"] getIssueDetailsFromId_API("+id+") on connector "+cIndex);	
    	CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "["+JsonApiHelper.sessionId(httpSession)+"] - Projects actually accessible: "+issueGroups);
    	CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "["+JsonApiHelper.sessionId(httpSession)+"] - Project Issues actually accessible: "+projectIssues);
    	Vector thirdPartyFolderAccess = SessionAuthHelper.getBugTrackingFolderAccess(httpSession, cIndex);
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "["+JsonApiHelper.sessionId(httpSession)+"] connectorFolderAccessRights="+thirdPartyFolderAccess);
		
		// Search in accessible projects only
		Vector projectIterator = new Vector();
		if(thirdPartyFolderAccess!=null && thirdPartyFolderAccess.size()>0 ) {
			projectIterator = new Vector(thirdPartyFolderAccess); // build a copy so that it is not affected by the iterative process  of the search
		} else if(thirdPartyFolderAccess==null && issueGroups!=null) {
			projectIterator = new Vector(issueGroups.keySet());
		}
		for(int projectsIdx=0;projectsIdx<projectIterator.size();projectsIdx++) { 			
			int projectId = ((Integer) projectIterator.get(projectsIdx)).intValue(); 
			CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[thread utils  ]  ", "["+JsonApiHelper.sessionId(httpSession)+"] searching in project "+projectId);
			
			Hashtable defects = null;				
			defects = (Hashtable)projectIssues.get(""+projectId);
			if(defects == null) {
				// loadProjectIssues is asked to fill projectIssues for this project, and the entry
				// is read again afterwards. If it is still absent, the project is skipped.
				loadProjectIssues(httpSession, projectId); // defects not yet retrieved
				defects = (Hashtable)projectIssues.get(""+projectId);					
			}
						
			if(defects!=null) {		
				Integer[] defectKeys = (Integer[])defects.keySet().toArray(new Integer[0]);
				for(int e=0;e<defectKeys.length;e++) {
					ItemRecord defectHashtable = (ItemRecord) defects.get(defectKeys[e]);
					// Linear scan of the project's records comparing recordNumber with the
					// requested id; the table keys are not used for the lookup.
					if(defectHashtable.recordNumber == id) { // defect found
						CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "bug details found for "+defectHashtable.recordNumber);	
						return new CDefectDescriptor(defectHashtable.recordNumber, defectHashtable.recordKey, defectHashtable.recordName, defectHashtable.recordSeverity, defectHashtable.recordPriority, defectHashtable.recordLevel, 
								projectId, 
								AppContext.bugTrackingConfigBackup.urlPattern[currentIndex].replace("bug_id", CTextUtils.escapeURIString(defectHashtable.recordKey)));
					}
				}
			}
		}
		
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "bug details NOT found but we actually refresh the engine with issues for projects "+projectIterator);	
		return null; // defect not found		
	}
	

	@Override
	public String formatValue(short dimension, String containerId) {
		// Counts cached issues per person, status and severity or priority, and returns nested XML
		// fragments without a root element. An empty containerId merges all projects' tables.
		// Otherwise only the matched project's table is used, and an unknown container gives an
		// empty string. dimension 1 or 2 groups by recordOwner, others by recordType.
		HashMap users = new HashMap();
		Hashtable relatedReports = new Hashtable();
		
		if(containerId.equals("")) {//all projects
			Enumeration keys = issueGroups.keys();
			while(keys.hasMoreElements()) {			
				int projectId = ((Integer)keys.nextElement()).intValue(); 
				
				Hashtable defects = null;				
				defects = (Hashtable)projectIssues.get(""+projectId);
				if(defects!= null) {
					// Tables are merged by Integer issue id into one map before counting.
					relatedReports.putAll(defects);
				}
			}
		}
		else {//One selected container
			int projectId = findProjectId(containerId);
			if(projectId>=0) {			
				if(projectIssues.get(""+projectId)!= null) {
					relatedReports = (Hashtable)projectIssues.get(""+projectId);
				}
			}
		}
		Enumeration keys = relatedReports.keys();
		while(keys.hasMoreElements()) {			
			ItemRecord defectHashtable = (ItemRecord) relatedReports.get(((Integer)keys.nextElement()).intValue());
			String user = dimension==1 || dimension==2?defectHashtable.recordOwner:defectHashtable.recordType;
			String status = defectHashtable.recordStatus;
			// dimension 1 or 3 counts by recordCategory, others by recordDate. The branches below
			// either create the missing levels with a count of 1 or increment the existing count.
			// Example: three records for u1 with status Open, two valued Major and one Minor, give
			// u1 → Open → {Major 2, Minor 1}.
			String severity = dimension==1 || dimension==3 ? defectHashtable.recordCategory: defectHashtable.recordDate;
					
			// count the defects per user, status and severity
			if(users.get(user) == null) { 
				users.put(user, new HashMap());
				((HashMap)users.get(user)).put(status, new HashMap());
				((HashMap)((HashMap)users.get(user)).get(status)).put(severity, 1);
			}
			else if(((HashMap)users.get(user)).get(status)== null) {
				((HashMap)users.get(user)).put(status, new HashMap());
				((HashMap)((HashMap)users.get(user)).get(status)).put(severity, 1);
			}
			else if(((HashMap)((HashMap)users.get(user)).get(status)).get(severity)== null) {
				((HashMap)((HashMap)users.get(user)).get(status)).put(severity, 1);
			}
			else {
				int nbDefectForStatusAndSeverity = ((Integer)((HashMap)((HashMap)users.get(user)).get(status)).get(severity)).intValue();
				((HashMap)((HashMap)users.get(user)).get(status)).put(severity, nbDefectForStatusAndSeverity+1);
			}
		}
		
		// return formatted String
		StringBuffer xmlBuf = new StringBuffer();
		// Output order follows HashMap iteration and is not sorted. Each user element holds status
		// elements, which hold one severity or priority element per value, with its count in nb.
		for (Iterator it = users.entrySet().iterator(); it.hasNext();) {
			Map.Entry map = (Map.Entry) it.next();
			String userId = (String) map.getKey();
			HashMap features = (HashMap) map.getValue();
			
			xmlBuf.append("\t<user name=\""+CTextUtils.escapeAttributeString(userId)+"\">\n");
			for (Iterator it2 = features.entrySet().iterator(); it2.hasNext();) {
				Map.Entry map2 = (Map.Entry) it2.next();
				String status2 = (String) map2.getKey();
				HashMap severities = (HashMap) map2.getValue();	
				xmlBuf.append("\t\t<status name=\""+CTextUtils.escapeAttributeString(status2)+"\">\n");
				for (Iterator it3 = severities.entrySet().iterator(); it3.hasNext();) {
					Map.Entry map3 = (Map.Entry) it3.next();
					String severity2 = (String) map3.getKey();	
					Integer defects = (Integer) map3.getValue();	
					if(dimension==1 || dimension==3)
						xmlBuf.append("\t\t\t<severity name=\""+CTextUtils.escapeAttributeString(severity2)+"\" nb=\""+defects+"\"/>\n");
					else
						xmlBuf.append("\t\t\t<priority name=\""+CTextUtils.escapeAttributeString(severity2)+"\" nb=\""+defects+"\"/>\n");
				}	
				xmlBuf.append("\t\t</status>\n");
			}
			xmlBuf.append("\t</user>\n");
		}
		return xmlBuf.toString();
	}
	
	@Override
	public void reset() {
		// Resets by reloading all projects and issues with closed statuses included.
		reloadIssues();
	}
	
	/**
	 * Refreshes the issues of the given container.
	 * @param containerId
	 */
	@Override
	public void removeIssues(String containerId) {		
		// Re-fetches the container's issues through applyFilter and replaces that project's cached
		// table.
		applyFilter(containerId);
	}

	@Override
	public Vector getUsers() {
		// Returns seven status names in English and French. getStatusWeight gives them 20, or 30
		// for In Progress and En cours.
		Vector values = new Vector(4);
		values.add("Open");
		values.add("In Progress");
		values.add("Reopened");
		values.add("Ouvert");
		values.add("À faire");
		values.add("Rouvert");
		values.add("En cours");
		return values;
	}
	@Override
	public Vector getStatuses() {
			// Seven status names. getStatusWeight gives 40 to Resolved and Résolu, 50 to Done,
			// Closed, Terminé(e) and Annulé, and its default 20 to Fermé.
			Vector values = new Vector(4);
			values.add("Done"); 
			values.add("Resolved");
			values.add("Closed");
			values.add("Fermé");
			values.add("Terminé(e)"); 
			values.add("Résolu");
			values.add("Annulé");
			return values;
	}
	@Override
	public Vector getPriorities() {
			// Five priority names, all recognized by getPriorityWeight: Blocker and Critical 10,
			// Major 20, Minor and Trivial 30.
			Vector values = new Vector(3);
			values.add("Blocker");
			values.add("Critical");
			values.add("Major");
			values.add("Minor");
			values.add("Trivial");
			return values;
	}
	@Override
	public Vector getSeverities() {
			// A single severity name, Normal.
			Vector values = new Vector(1);
			values.add("Normal");
			return values;
	}
	
	/**
	 * Returns an XML formatted form to get user inputs about the new ticket. 
	 * Session context is not used
	 */
	@Override
	public String getEmptyForm(String containerId) {
		// Returns null when the container is unknown, or when the server yields no creatable issue
		// type or no priority. Choices are the keys of issueTypeIds and priorityIds, in HashMap
		// iteration order. Item ids 50, 5, 1 and 2 are the ones createIssue and
		// createExternalIssueDescriptor read back for type, priority, name and description.
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting create issue form...");	
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "container="+containerId);
		int projectId = findProjectId(containerId);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "projectId="+projectId);
		if( projectId>=0 ) {
			loadIssueTypes(projectId);
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "issueTypeHashMap: "+issueTypeIds);
			if(issueTypeIds != null && issueTypeIds.size()!=0){
				loadPriorities(projectId);
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "priorityHashMap: "+priorityIds);
				if(priorityIds != null && priorityIds.size()!=0){
    		
				StringBuffer xmlBuf = new StringBuffer();
				xmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				xmlBuf.append("<form>");
					
				// issue type + issue priority are dynamic i.e. read from the server instead of hard-coded
				xmlBuf.append("<formItem type=\"string_choice\"  id=\"50\" name=\""+AppContext.localization.getTerm("label.Type")+"\" value=\"\" readOnly=\"false\">");
				for (Iterator iterItems = issueTypeIds.keySet().iterator(); iterItems.hasNext(); ) {
			    	xmlBuf.append( "<choice value=\""+iterItems.next()+"\"/>");
			    }
    		
				xmlBuf.append("</formItem>");
				xmlBuf.append("<formItem type=\"string_choice\"  id=\"5\" name=\""+AppContext.localization.getTerm("label.Priority")+"\" value=\"\" readOnly=\"false\">");
				for (Iterator iterItems = priorityIds.keySet().iterator(); iterItems.hasNext(); ) {
					xmlBuf.append( "<choice value=\""+iterItems.next()+"\"/>");
			    }	
    			
		    	xmlBuf.append("</formItem>");
				xmlBuf.append("<formItem type=\"string\"         id=\"1\"  name=\""+AppContext.localization.getTerm("label.Name")+"\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
				xmlBuf.append("<formItem type=\"html\"           id=\"2\"  name=\""+AppContext.localization.getTerm("label.Description")+"\" width=\"450\" height=\"110\" value=\"\" readOnly=\"false\" mode=\"edit\"/>");
				xmlBuf.append("</form>");
				return xmlBuf.toString();
				}else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}    
	
		/**
		 * Loads the issue types available for creating issues in the project.
		 * Session context is not used
		 */
		private HashMap loadIssueTypes(int projectId) 
		{
			// Fills issueTypeIds with name to id for creatable types. Sub-task types and Epic are
			// excluded. When the connector's issue type setting is not blank, a type is kept only
			// if its name occurs inside that setting text, so Story is kept for Bug;Story. The
			// createmeta query by project id is tried first; the per-project issuetypes resource
			// is asked only when the first reply is null or empty.
			issueTypeIds = new HashMap();
			try {
				String jql = "issue/createmeta?projectIds="+projectId;
				String jsonContent = restClient.get(jql);
				CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "jsonContent1="+jsonContent);
				if(jsonContent!=null && jsonContent.length()>0) {
					JSONObject root = new JSONObject(jsonContent);
					if(root == null) {
						CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"root\"...");
						return null;
					}
					
			    	JSONArray projects = root.getJSONArray("projects");
			    	if(projects == null) {
						CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"projects\"...");
			    		return null;
					}
			    	
			    	// Only the first project in the reply is read; the query names a single
			    	// project id.
			    	JSONObject project = (JSONObject)projects.get(0); // only the first one
			    	if(project == null) {
						CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"project\"...");
			    		return null;
					}
			    	
			    	JSONArray issuetypes = project.getJSONArray("issuetypes");
			    	if(issuetypes == null) {
						CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"issue types\"...");
						return null;
					}
			    	
			    	for (int i = 0; i < issuetypes.length(); i++) {
			    		JSONObject issuetype = (JSONObject) issuetypes.get(i);
			    		if(issuetype == null) {
							CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"issue type\"...");
							return null;
						}
			    		String typeIdStr = issuetype.getString("id");
			    		String typeName = issuetype.getString("name");
			    		if(!issuetype.getBoolean("subtask") && 
			    				!typeName.equalsIgnoreCase("Epic")  &&
			    				(AppContext.bugTrackingConfigBackup.filterIssueTypes[currentIndex].indexOf(typeName)>=0 || AppContext.bugTrackingConfigBackup.filterIssueTypes[currentIndex].trim().length()==0)) {
			    			issueTypeIds.put(typeName, Integer.parseInt(typeIdStr));
			    		}
			    	}
			    	return issueTypeIds; // the second request is only made when the first one returned nothing
				}
				
				// Second reply format: the types sit in a values array. Each entry is read with
				// the same id, name and subtask keys and filtered the same way as above.
				jql = "issue/createmeta/"+projectId+"/issuetypes";
				jsonContent = restClient.get(jql);
				CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "jsonContent2="+jsonContent);
				
				if(jsonContent!=null && jsonContent.length()>0) {
					JSONObject root = new JSONObject(jsonContent);
					if(root == null) {
						CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"root\"...");
						return null;
					}
			    	JSONArray issuetypes = root.getJSONArray("values");
			    	if(issuetypes == null) {
			    		issuetypes = root.getJSONArray("issueTypes");
			    		if(issuetypes == null) {
							CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"issue types\"...");
							return null;
			    		}
					}
			    	
			    	for(int i=0;i<issuetypes.length();i++) {
			    		JSONObject issuetype = (JSONObject) issuetypes.get(i);
			    		if(issuetype == null) {
							CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"issue type\"...");
							return null;
			    		}
			    		String typeIdStr = issuetype.getString("id");
			    		String typeName = issuetype.getString("name");
			    		if(!issuetype.getBoolean("subtask") && 
			    			!typeName.equalsIgnoreCase("Epic")  &&
			    			(AppContext.bugTrackingConfigBackup.filterIssueTypes[currentIndex].indexOf(typeName)>=0 || AppContext.bugTrackingConfigBackup.filterIssueTypes[currentIndex].trim().length()==0)) {
			    			issueTypeIds.put(typeName, Integer.parseInt(typeIdStr));
			    		}
			    	}
				}
			}
			catch(Exception e) {
				// Any failure shows a dialog, and the map is returned with the entries added
				// before the failure, so it may be partial.
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while getting issue types...");
				JOptionPane.showMessageDialog(null, "<html><body>An error has been detected while retrieving issue types from the Jira server<br/>A network failure has occured</body></html>", "Connection Error", JOptionPane.INFORMATION_MESSAGE);			
			}
				return issueTypeIds;
		}

		public int getIssueTypeId(String typeName) 
		{
			// Unboxes the stored id. The name must be a key from the last loadIssueTypes, or
			// unboxing null throws NullPointerException, which is why createIssue checks the name
			// first.
			return (Integer) issueTypeIds.get(typeName);
		}	
		
		private HashMap loadPriorities(int projectId)
		{
			// Requests the global priority list, a JSON array of objects with id and name, and
			// maps each name to its parsed id. An empty reply returns null. An exception shows a
			// dialog and returns the names parsed so far.
			priorityIds = new HashMap();
			try {
				String jql = "priority";
				String jsonContent = restClient.get(jql);
				CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "jsonContent="+jsonContent);
				if(jsonContent==null || jsonContent.length()==0) {
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
					return null;
				}
				
		    	JSONArray priorities = new JSONArray(jsonContent);
		    	if(priorities == null) {
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"root\"...");
					return null;
				}
		    	for (int j = 0; j < priorities.length(); j++) {
					JSONObject priority = (JSONObject) priorities.get(j);
					if(priority == null) {
						CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"priority\"...");
						return null;
					}
					String priorityIdName = priority.getString("id");
					String priorityName = priority.getString("name");
					priorityIds.put(priorityName, Integer.parseInt(priorityIdName));
			    }
			}catch(Exception e) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while getting priorities...");
				JOptionPane.showMessageDialog(null, "<html><body>An error has been detected while retrieving priorities from the Jira server<br/>A network failure has occured</body></html>", "Connection Error", JOptionPane.INFORMATION_MESSAGE);			
			}
			return priorityIds;
		}	

		public int getPriorityId(String priorityName) {
			// Same precondition as getIssueTypeId: the name must be a key from the last
			// loadPriorities.
			return (Integer) priorityIds.get(priorityName);
		}	
		
	@Override
	public CExternalIssueDescriptor createIssue(String containerId, FormPanel form) {
		// Reloads issue types and priorities for the project, then reads the form's type (item 50)
		// and priority (item 5) and returns null if either name is unknown. The name is converted
		// from pseudo-HTML to plain text and the description to the tracker format. Both are
		// HTML-escaped and JSON-escaped before the create request is posted. The returned
		// descriptor keeps the unconverted form texts.
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "container="+containerId);
		int projectId = findProjectId(containerId);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "projectId="+projectId);
		loadIssueTypes(projectId);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "issueTypeHashMap: "+issueTypeIds);
		loadPriorities(projectId);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "priorityHashMap: "+priorityIds);
		
		String issueTypeStr = form.getItemValue(50);
		if(issueTypeIds == null || issueTypeIds.get(issueTypeStr) == null) {
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Unknown issue type: "+issueTypeStr);
			return null;
		}
		int issueType = getIssueTypeId(issueTypeStr);
		String priorityStr = form.getItemValue(5);
		if(priorityIds == null || priorityIds.get(priorityStr) == null) {
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Unknown priority: "+priorityStr);
			return null;
		}
		int priority = getPriorityId(priorityStr);
		String defectName = form.getItemValue(1);
		String defectDescriptionAndStepsToReproduce = form.getItemValue(2);

		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "projectId                            = "+projectId);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "issueTypeStr                         = "+issueTypeStr);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "issueType                            = "+issueType);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "priorityStr                          = "+priorityStr);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "priority                             = "+priority);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "defectName                           = "+defectName);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "defectDescriptionAndStepsToReproduce = "+defectDescriptionAndStepsToReproduce);
		
		String formattedDefectName = defectName;                    	
		String formattedDefectDescriptionAndStepsToReproduce = defectDescriptionAndStepsToReproduce;
		if(defectName != null) {
			formattedDefectName = CConversionUtils.pseudoHtmlToPlainTextFormatting(defectName); // convert pseudo HTML to plain text formatting
		}
		if(defectDescriptionAndStepsToReproduce != null) {
			formattedDefectDescriptionAndStepsToReproduce = ReportFieldUtils.toTrackerFormat((short)10, defectDescriptionAndStepsToReproduce); // convert pseudo HTML to the tracker format
		}

		// The body nests project, issue type and priority as objects holding ids written as
		// strings. For project 10000, type 1 and priority 3 it contains project {id "10000"},
		// issuetype {id "1"} and priority {id "3"}.
		StringBuffer postData = new StringBuffer();
		postData.append("{");
		postData.append("   \"fields\": {");
		postData.append("      \"project\": {");
		postData.append("         \"id\": \""+projectId+"\"");
		postData.append("      },");
		postData.append("      \"summary\": \""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(formattedDefectName))+"\",");
  	    postData.append("      \"description\": \""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(formattedDefectDescriptionAndStepsToReproduce))+"\",");
  	    postData.append("      \"issuetype\": {");
  	    postData.append("        \"id\": \""+issueType+"\"");
  	    postData.append("      },");
  	    postData.append("      \"priority\": {");
  	    postData.append("        \"id\": \""+priority+"\"");
  	    postData.append("      }");
  	    postData.append("   }");
  	    postData.append("}");
  	    
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "postData="+postData.toString());

		try {
			// The create request is a POST of the JSON text to issue/. A null or empty reply
			// returns null without a dialog.
			String jsonContent = restClient.post("issue/", postData.toString());
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "jsonContent="+jsonContent);
			if(jsonContent==null || jsonContent.length()==0) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
				return null;
			}
		
			JSONObject root = new JSONObject(jsonContent);
			if(root == null)
  	    		return null;

			// id and key are required in the reply; a missing one is handled by the outer catch
			// with a dialog. The constant 20 is handed to the descriptor as its type.
			String idStr = root.getString("id");
			String type = "20";
			String issueKey = root.getString("key");
			try {
				return new CExternalIssueDescriptor(Integer.parseInt(idStr), issueKey, issueTypeStr, priorityStr, type, defectName, defectDescriptionAndStepsToReproduce);
			}
			catch(Exception e) {
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't convert "+idStr+" to integer");
				return null;
			} 
		} catch( Exception e) {
			// Has JIRA lost connection?
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while creating issue...");
			JOptionPane.showMessageDialog(null, "<html><body>An error has been detected while creating an issue on the Jira server<br/>A network failure has occured</body></html>", "Connection Error", JOptionPane.INFORMATION_MESSAGE);			
		}
		return null;
	}
	
	@Override
	public CExternalIssueDescriptor createExternalIssueDescriptor(String containerId, String json) {
		// Follows the same creation path as createIssue, but reads the values from a JSON form
		// text through JsonApiHelper. It stops with null when the reply text is empty or the
		// project has no creatable types or priorities. Failures of the request itself are only
		// traced, without a dialog, and return null.
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "container="+containerId);
		int projectId = findProjectId(containerId);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "projectId="+projectId);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "- - - - jsonContent = "+json);		
		if(json==null || json.length()==0) {
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
			return null;
		}
			
		loadIssueTypes(projectId);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "issueTypeHashMap: "+issueTypeIds);
		if(issueTypeIds == null || issueTypeIds.size()==0) {
			return null;
		}
		loadPriorities(projectId);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "priorityHashMap: "+priorityIds);    		
		if(priorityIds == null || priorityIds.size()==0) {
			return null;
		}
		
		// Item ids 50, 5, 1 and 2 match those written by getEmptyForm. The description is read
		// with findFormItemContent rather than getFormItemValue.
		String issueTypeStr = JsonApiHelper.getFormItemValue(json, 50);
		int issueType = getIssueTypeId(issueTypeStr);
		String priorityStr = JsonApiHelper.getFormItemValue(json, 5);
		int priority = getPriorityId(priorityStr);
		String defectName = JsonApiHelper.getFormItemValue(json, 1);
		String defectDescriptionAndStepsToReproduce = JsonApiHelper.findFormItemContent(json, 2);

		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "projectId                            = "+projectId);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "issueTypeStr                         = "+issueTypeStr);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "issueType                            = "+issueType);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "priorityStr                          = "+priorityStr);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "priority                             = "+priority);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "defectName                           = "+defectName);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "defectDescriptionAndStepsToReproduce = "+defectDescriptionAndStepsToReproduce);
		String formattedDefectName = defectName;                    	
		String formattedDefectDescriptionAndStepsToReproduce = defectDescriptionAndStepsToReproduce;
  		if(defectName != null) {
  			formattedDefectName = CConversionUtils.pseudoHtmlToPlainTextFormatting(defectName); // convert pseudo HTML to plain text formatting
  		}
  		if(defectDescriptionAndStepsToReproduce != null) {
  			formattedDefectDescriptionAndStepsToReproduce = ReportFieldUtils.toTrackerFormat((short)10, defectDescriptionAndStepsToReproduce); // convert pseudo HTML to the tracker format
  		}
  		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "formattedDefectName                           = "+formattedDefectName);
  		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "formattedDefectDescriptionAndStepsToReproduce = "+formattedDefectDescriptionAndStepsToReproduce);
  		 		
		StringBuffer postData = new StringBuffer();
		postData.append("{");
		postData.append("   \"fields\": {");
		postData.append("      \"project\": {");
		postData.append("         \"id\": \""+projectId+"\"");
		postData.append("      },");
		postData.append("      \"summary\": \""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(formattedDefectName))+"\",");
  	    postData.append("      \"description\": \""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(formattedDefectDescriptionAndStepsToReproduce))+"\",");
  	    postData.append("      \"issuetype\": {");
  	    postData.append("        \"id\": \""+issueType+"\"");
  	    postData.append("      },");
  	    postData.append("      \"priority\": {");
  	    postData.append("        \"id\": \""+priority+"\"");
  	    postData.append("      }");
  	    postData.append("   }");
  	    postData.append("}");
  	    
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "postData="+postData.toString());

		try {
			String newJsonContent = restClient.post("issue/", postData.toString());
			CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "new jsonContent="+newJsonContent);
			if(newJsonContent==null || newJsonContent.length()==0) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
				return null;
			}
		
			JSONObject root = new JSONObject(newJsonContent);
			if(root == null)
  	    		return null;

			String idStr = root.getString("id");
			String type = "20";
			String issueKey = root.getString("key");
			try {
				return new CExternalIssueDescriptor(Integer.parseInt(idStr), issueKey, issueTypeStr, priorityStr, type, defectName, defectDescriptionAndStepsToReproduce);
			}
			catch(Exception e) {
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't convert "+idStr+" to integer");
			} 
		} catch( Exception e) {
			// Has JIRA lost connection?
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while creating issue...");
		}
		return null;
	}		
	
	
	@Override
	public boolean checkSession(HttpSession httpSession, long lastAccess) {
		// Reports whether any issue in the accessible projects was created or updated since
		// lastAccess. It uses one search that asks for at most two results. Only the first page is
		// read, because the question is whether the issues array is non-empty.
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "changesOccurredSince_API("+CCalendarUtils.millisTimeUTCToDateString(lastAccess)+")");	
		
		// Only the issue type filter can come from the session here. Statuses are not filtered, so
		// a change to an issue in any status counts.
		String overwrittenFilterIssueType = this.issueTypeFilterQuery;
		if(httpSession!=null && httpSession.getAttribute("thirdparty.bugtracking.filter.issuetypes")!=null && ((String) httpSession.getAttribute("thirdparty.bugtracking.filter.issuetypes")).trim().length()>0 ){
			Vector issueTypes = CConversionUtils.delimitedStringToStringVector((String) httpSession.getAttribute("thirdparty.bugtracking.filter.issuetypes"), ";");
			overwrittenFilterIssueType = buildIssueTypeFilter(issueTypes);
		} 
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "overwrittenFilterIssueType = "+overwrittenFilterIssueType);
		
		Vector projectIds = new Vector();
		// Reloads the projects when the cache is empty. If that load fails, no change is
		// reported.
		if(issueGroups == null || issueGroups.size() == 0)
			issueGroups = loadAllProjects();
		if(issueGroups == null)
			return false;
		for (LabeledItem project : (Collection<LabeledItem>) issueGroups.values()) {
			// The value of each project's LabeledItem goes into the project IN list, joined by
			// CConversionUtils.vectorToDelimitedString.
			projectIds.add(project.value);
		}
		// The window is the elapsed time in whole minutes plus one. Example: 150000 ms gives 150
		// s, then 2 min by integer division, plus 1 gives 3, so the search asks for created or
		// updated at or after -3m. The added minute keeps truncation from shrinking the window.
		long lastUpdate = (CCalendarUtils.getCurrentTimeMillis()-lastAccess)/1000/60 +1;
		CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "searching for changed in the last "+lastUpdate+" minutes...");

		int pageNumber = 1;
		int startIndex = 0;
		// Two results are enough, since only a non-empty issues array matters.
		int maxResults = 2;

		// only the first page is needed
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "retrieving issues (page="+pageNumber+" startIndex="+startIndex+")...");	
		String pagingParams = "&startAt="+startIndex+"&maxResults="+maxResults;
		
		try {
			// The project list, time window and type clause are joined into one JQL string and
			// URI-escaped as a whole.
			String filterString = 
				"project IN ("+CConversionUtils.vectorToDelimitedString(projectIds)+") "+
				"AND (created >= -"+lastUpdate+"m "+
				"OR updated >= -"+lastUpdate+"m) "+
				overwrittenFilterIssueType;
			String jql = "search?jql="+CTextUtils.escapeURIString(filterString)+pagingParams;
			String jsonContent = restClient.get(jql);
			if(jsonContent==null || jsonContent.length()==0) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
				return false;
			}

			JSONObject projects3issues = new JSONObject(jsonContent);
			if(projects3issues == null)
				return false;
			JSONArray array2 = projects3issues.getJSONArray("issues");
			if(array2 == null)
				return false;
			else if(array2.length()>0) { // update(s) or creation(s) has occurred
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "there have been at least "+array2.length()+" issues updated or created");
				return true;
			}
			else
				return false;
		}
		catch(Exception e) {
			// Has JIRA lost connection?
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while retrieving defects (page="+pageNumber+" startIndex="+startIndex+")...");
			// Errors are printed and shown in a dialog, and the method reports no change.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "<html><body>An error has been detected while retrieving some defects from the Jira server<br/>A network failure has occured</body></html>", "Connection Error", JOptionPane.INFORMATION_MESSAGE);			
		}
		return false;
	}

	@Override
	public short getStatusWeight(String s) {
		// Maps a status name, ignoring case, to 20 (the open names), 30 (In Progress, In Review,
		// En Cours), 40 (Resolved, Résolu) or 50 (Closed, Done, Terminé(e), Annulé). Unknown names
		// such as Blocked get 20, so the weight-50 test in populateTree and appendXml never hides
		// them.
		if(s.equalsIgnoreCase("Open") ||s.equalsIgnoreCase("Reopened") || s.equalsIgnoreCase("To Do")
				|| s.equalsIgnoreCase("Ouvert") || s.equalsIgnoreCase("Rouvert") || s.equalsIgnoreCase("À faire"))
			return 20; 
		else if(s.equalsIgnoreCase("In Progress") ||s.equalsIgnoreCase("In Review") || s.equalsIgnoreCase("En Cours"))
				return 30; 
		else if(s.equalsIgnoreCase("Resolved") || s.equalsIgnoreCase("Résolu"))
			return 40; 
		else if(s.equalsIgnoreCase("Closed") || s.equalsIgnoreCase("Done")
				 || s.equalsIgnoreCase("Terminé(e)") || s.equalsIgnoreCase("Annulé"))
			return 50; 
		else return 20;
	}

	@Override
	public short getPriorityWeight(String s) {
		// Ignoring case: 10 for Blocker, Critical and Highest; 20 for Major, High, Medium and any
		// other name; 30 for Minor, Low, Trivial and Lowest. Lower numbers go with the first
		// names.
		if(s.equalsIgnoreCase("Blocker") || s.equalsIgnoreCase("Critical") || s.equalsIgnoreCase("Highest"))
			return 10; 
		else if(s.equalsIgnoreCase("Major") || s.equalsIgnoreCase("High") || s.equalsIgnoreCase("Medium"))
			return 20; 
		else if(s.equalsIgnoreCase("Minor") || s.equalsIgnoreCase("Low") || s.equalsIgnoreCase("Trivial") || s.equalsIgnoreCase("Lowest"))
			return 30; 
		else 
			return 20; //default
	}

	private int findProjectId(String containerId) {
		// Linear search of issueGroups for a project whose label equals containerId exactly.
		// Returns its Integer id, or -1 when none matches. issueGroups must be loaded first, and
		// when several projects share a label the first in Hashtable order wins.
		Enumeration keys = issueGroups.keys();
		while(keys.hasMoreElements()) {			
			int projectId = ((Integer)keys.nextElement()).intValue(); 
			if(((LabeledItem)issueGroups.get(projectId)).label.equals(containerId))
				return projectId;
		}
		
		return -1;
	}
	
	private String buildCustomFieldQuery(Vector customFieldIds) {
		// Each id is prefixed with a comma so the result can be appended straight to the fields
		// list: ids 10010 and 10020 give ,customfield_10010,customfield_10020. An empty vector
		// gives an empty string.
		StringBuffer buf = new StringBuffer();
		for(Iterator it=customFieldIds.iterator();it.hasNext();) {
			int fieldId = (Integer)it.next();
			buf.append(",customfield_"+fieldId);
		}
		return buf.toString();
	}
	
	private String getCustomFieldValue(JSONObject fields, String id) {
		// Tries the field's possible JSON shapes in order, each failure falling through to the
		// next. First an array of objects with value, each followed by a space, so A and B give "A
		// B ". Then an array of plain strings joined the same way, a string, and a number as float
		// text (3 gives 3.0). Last come an object with value and an object with displayName. If
		// none matches, null is returned.
		String customFieldName = null;
		String customFieldValue = null;
		JSONObject customFieldNode = null;

		try {
			// Jira's custom field using JsonArray
			JSONArray arrayJson = fields.getJSONArray("customfield_"+id);			
			StringBuffer buf = new StringBuffer();			
			for(int i = 0; i < arrayJson.length(); i++){				   
				   JSONObject obj = arrayJson.getJSONObject(i);
				   buf.append(obj.getString("value")+" ");
			   }
			return buf.toString();
		}
		catch(JSONException e) {// any node may not exist (not mandatory)
			// trying with plain array
			try { // Jira's custom field using plain array
				JSONArray arrayJson = fields.getJSONArray("customfield_"+id);			
				StringBuffer buf = new StringBuffer();			
				for(int i = 0; i < arrayJson.length(); i++){				   
					   buf.append(arrayJson.getString(i)+" ");
				   }
				return buf.toString();
			} catch(JSONException e2) {
				try {
					return fields.getString("customfield_"+id);
				}catch(JSONException e3) {
					try {
						return ""+fields.getFloat("customfield_"+id);
					}
					catch(JSONException e4) {//Select list (single choice) custom fields		
						try {
							return fields.getJSONObject("customfield_"+id).getString("value");
						} catch(JSONException e5) {				
							try {
								return fields.getJSONObject("customfield_"+id).getString("displayName");
							} catch(JSONException e6) {
								return null;	
							}
						}
					}
				}	
			}
		}
	}	
}
