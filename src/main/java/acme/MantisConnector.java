/*
 * Connects the application to a bug tracker's REST API and loads its enabled projects and their
 * issues into in-memory tables. It exposes those tables as a UI tree, JSON fragments, XML forms
 * and count reports. refreshIssues drives the main path: resetCaches runs first, then loadProjects
 * fills issueGroups (Integer id to LabeledItem) and subProjectParents, then fetchProjectIssues
 * fills projectIssues (project id string to issue id to ItemRecord) once per project.
 * populateTree, appendXml, createDefectDescriptor and formatValue read those cached tables, so a
 * refresh has to run before them. Project and status filters come from configuration and can be
 * replaced per HTTP session attribute, and seenIssueIds keeps one issue from landing under two
 * projects in the same refresh.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * issueGroups, projectIssues, currentIndex and ready are not declared here, so they come from the
 * superclass; this class assigns all four and shares them across its synchronized methods.
 */
public class MantisConnector extends AbstractQueryEngine implements ImportTask, NumericValues {

	/**
	 * Every remote read goes through this client's sendGet with a path relative to the server URL,
	 * such as "projects" or "issues?project_id=5...".
	 */
	public final MantisHttpClient restClient;

	/**
	 * Project names split on ";". An empty vector means loadProjects keeps every enabled project
	 * whatever its name.
	 */
	private final Vector projectFilters;
	/**
	 * Status names split on ";". When empty, fetchProjectIssues adds no filter_string and keeps
	 * issues of any status.
	 */
	private final Vector statusFilters;
	private final Vector typeFilters;
	/**
	 * Appended after trim to every issue-list query, just before the page parameters, so it must
	 * already be written as query-string text such as "&key=value".
	 */
	private final String customFilter;
	/**
	 * Key read inside each nested status, severity, priority, reporter and handler object of an
	 * issue.
	 */
	private final String nameKey = "name";
	/**
	 * Ids of issues already added during the current refresh. fetchProjectIssues skips any id
	 * found here, so an issue returned for two projects is kept only under the first one fetched.
	 * It is replaced with an empty Vector at the end of refreshIssues and by resetCaches.
	 */
	private Vector seenIssueIds = new Vector();

	// sub-project id -> parent project id
	private Hashtable subProjectParents = new Hashtable();

	/**
	 * Reads every setting for slot connectorNumber from the backed-up bug-tracking configuration.
	 * The password is the current campaign name only when all three hold: the slot uses the
	 * user-login-credentials authentication option, currentCampaignName is set, and per-user
	 * settings are disabled or the user's stored password is null or blank. In every other case it
	 * is the configured password for the slot.
	 */
	public MantisConnector(int connectorNumber)
	{
		this((connectorNumber),
				AppSettings.bugTrackingConfigBackup.urlXmlRpcServer[connectorNumber],
				((AppSettings.bugTrackingConfigBackup.authentication[connectorNumber].equals("User's login credentials (XStudio or LDAP/Active Directory)") &&
						(AppSettings.currentCampaignName != null)) &&
						((!AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[connectorNumber]) ||
								(AppSettings.userPreferences.getThirdPartyBugTrackingPassword(connectorNumber) == null) ||
								(AppSettings.userPreferences.getThirdPartyBugTrackingPassword(connectorNumber).trim().length() <= 0))) ?
										AppSettings.currentCampaignName: AppSettings.bugTrackingConfigBackup.getPassword(connectorNumber),
												AppSettings.bugTrackingConfigBackup.filterProjects[connectorNumber],
												AppSettings.bugTrackingConfigBackup.filterStatus[connectorNumber],
												AppSettings.bugTrackingConfigBackup.filterIssueTypes[connectorNumber],
												AppSettings.bugTrackingConfigBackup.filterCustomArgument[connectorNumber]);
	}

	/**
	 * Splits each ";"-delimited filter into a Vector, so "A;B" becomes [A, B]. The URL and
	 * password go only to the HTTP client. No network call is made here; the first call happens
	 * when a load or refresh runs.
	 */
	public MantisConnector(int connectorNumber, String urlXmlRpcServer, String password, String filterProjectKeys, String filterStatus, String filterIssueTypes, String filterCustomArguments) {
		super();

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "instantiate the Bug-Tracking MANTIS REST engine " + urlXmlRpcServer + "...");

		// Selects this connector's entries in the settings arrays; loadSession and
		// createDefectDescriptor use it to pick urlPattern.
		this.currentIndex = connectorNumber;
		this.projectFilters = CConversionUtils.delimitedStringToStringVector(filterProjectKeys, ";");
		this.statusFilters = CConversionUtils.delimitedStringToStringVector(filterStatus, ";");
		this.typeFilters = CConversionUtils.delimitedStringToStringVector(filterIssueTypes, ";");

		this.customFilter = filterCustomArguments;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
				"> url                           = " + urlXmlRpcServer + ".");

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
				"> server filterProjectKeyVector = " + this.projectFilters + ".");

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
				"If running from the REST API server, the filters can be overwritten on the fly");

		this.restClient = new MantisHttpClient(connectorNumber, urlXmlRpcServer, password);
	}

	/**
	 * Succeeds only when at least one project passes the filters, and stores the loaded table in
	 * issueGroups as a side effect. If loadProjects returns null, size() throws; the Throwable
	 * catch prints the trace and also returns RESULT_ABORT, but shows no dialog.
	 */
	public short checkConnection() {
		try {
			issueGroups = this.loadProjects();

			if (issueGroups.size()==0)
			{
				// An empty table means the server answered but no enabled project matched, so the
				// user gets the invalid-connection dialog.
				DatabaseSetup.showErrorDialog(
						AppSettings.localization.getTerm("error.title.Sql_error"), 
						AppSettings.localization.getTerm("error.content._Invalid_connection"),
						AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));
				return DatabaseSetup.RESULT_ABORT;
			}
			else {
				return DatabaseSetup.RESULT_OK;
			}
		}
		catch(Throwable e)
		{e.printStackTrace();}
		return DatabaseSetup.RESULT_ABORT;
	}

	@Override
	public void populateTree(FilterableTreeNode rootNode, boolean includeClosedIssues, HashMap proxyReqReports) {
		DatabaseSetup.setStudioVisible(true);

		// ready records the includeClosed flag used for this build.
		this.ready = includeClosedIssues;

		// Fresh indexes so that nodes from an earlier build are no longer found through them.
		AppSettings.defectNodeIndex = new Hashtable();
		AppSettings.defectSearchIndex = new Hashtable();

		this.refreshIssues(null, includeClosedIssues);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: " + this.issueGroups);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Project Issues actually accessible: " + this.projectIssues);

		if ((this.issueGroups != null) && (this.issueGroups.size() > 0)) {
			// Projects are walked in the order CUtils.sortMapByValue gives their LabeledItem
			// values.
			Iterator i2 = CUtils.sortMapByValue(this.issueGroups).entrySet().iterator();

			while (i2.hasNext()) {
				Map.Entry pairCst2 = (Map.Entry) i2.next();
				Integer projectId = (Integer) pairCst2.getKey();
				LabeledItem p = (LabeledItem) pairCst2.getValue();
				FilterableTreeNode projectNode = new FilterableTreeNode(
						new DefectTreeNode((short) 3, projectId.intValue(),
								p.label, p.value));
				rootNode.add(projectNode);

				ServiceLocator.getTreeManager().addNode((short) 9, projectNode);

				// projectIssues is keyed by the id as a string, so Integer 5 is looked up as "5".
				// A project whose issue fetch stored nothing gets a node with no children.
				Hashtable h2 = (Hashtable) this.projectIssues.get(projectId + "");

				if (h2 != null) {
					Integer[] cTable2 = (Integer[]) h2.keySet().toArray(new Integer[0]);
					// The ids are sorted ascending and walked from the end, so ids {3, 12, 7} are
					// added as 12, 7, 3 (newest id first).
					Arrays.sort(cTable2);

					for (int i=cTable2.length-1 ; i>=0 ; i--)
					{
						ItemRecord issueTemp = (ItemRecord) h2.get(cTable2[i]);

						CIdArrayDescriptor bugReqDesc = (CIdArrayDescriptor) proxyReqReports.get(issueTemp.recordNumber);
						// Number of linked ids recorded for this issue in proxyReqReports, which
						// is keyed by issue number; it is 0 when the issue has no entry.
						int value = (bugReqDesc==null)?0:bugReqDesc.idArray.size();

						DefectTreeNode relatedBug = new DefectTreeNode((short) 10, issueTemp.recordNumber,
								issueTemp.recordName, issueTemp.recordSeverity, issueTemp.recordPriority, issueTemp.recordLevel, 0, value,
								(bugReqDesc==null)?new ArrayList():bugReqDesc.idArray,
										issueTemp.recordKey, issueTemp.recordStatus, issueTemp.recordCategory, issueTemp.recordDate);
						FilterableTreeNode bugNode = new FilterableTreeNode(relatedBug);
						projectNode.add(bugNode);

						ServiceLocator.getTreeManager().addNode((short) 9, bugNode);
					}  // end-for bug
				}
			}
		}
		DatabaseSetup.setStudioVisible(false);
	}

	@Override
	public void appendXml(HttpSession session, int subType, short type, String rootNodeName, StringBuffer sb, HashMap proxyReqReports) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting defect tree (API)...");

		this.ready = true;

		// The refresh and the reads of issueGroups and projectIssues stay under one lock, so a
		// concurrent request cannot swap the tables halfway through the output.
		synchronized (this) {
		this.refreshIssues(session, this.ready);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: " + this.issueGroups);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Project Issues actually accessible: " + this.projectIssues);

		if ((this.issueGroups!=null) && (this.issueGroups.size() > 0)) {
			boolean firstTypeR = false;
			Iterator i2 = CUtils.sortMapByValue(this.issueGroups).entrySet().iterator();

			while (i2.hasNext()) {
				Map.Entry pairCst2 = (Map.Entry) i2.next();
				Integer projectId = (Integer) pairCst2.getKey();
				LabeledItem p = (LabeledItem) pairCst2.getValue();

				// A comma goes before every project object except the first one.
				if (firstTypeR) {
					sb.append(",");
				}
				else {
					firstTypeR = true;
				}

				sb.append("{\"type\":\"fl\",");
				sb.append("\"cId\":" + type + ",");
				sb.append("\"cIndex\":" + subType + ",");
				sb.append("\"id\":" + projectId + ",");
				// The label is HTML-escaped first and then JSON-escaped, so a quote inside the
				// name cannot end the JSON string.
				sb.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(p.label)) + "\",");
				sb.append("\"key\":\"" + CTextUtils.escapeJsonValue(p.value) + "\",");
				sb.append("\"childs\":[");

				Hashtable h2 = (Hashtable) this.projectIssues.get(projectId + "");

				if (h2 != null) {
					Integer[] cTable2 = (Integer[]) h2.keySet().toArray(new Integer[0]);
					Arrays.sort(cTable2);

					for (int i=cTable2.length-1 ; i>=0 ; i--) {
						ItemRecord issueTemp = (ItemRecord) h2.get(cTable2[i]);
						CIdArrayDescriptor bugReqDesc = (CIdArrayDescriptor) proxyReqReports.get(issueTemp.recordNumber);

						// The list's toString form, such as [4, 9] for two integer ids, is written
						// as a JSON array; "[]" is used when the issue has no links.
						String jsonArray = (bugReqDesc==null)?"[]":bugReqDesc.idArray.toString();
						// The status, severity and priority keys take ItemRecord fields in this
						// fixed pairing, which must stay in step with the DefectTreeNode fields
						// that populateTree passes in the same order. nbD is always 1.
						sb.append("{\"type\":\"d\",\"cId\":" + type
								+ ",\"cIndex\":" + subType
								+ ",\"id\":" + issueTemp.recordNumber
								+ ",\"key\":\"" + CTextUtils.escapeJsonValue(issueTemp.recordKey) + "\""
										+ ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(issueTemp.recordName)) + "\""
												+ ",\"status\":\"" + issueTemp.recordSeverity + "\""
														+ ",\"statusStr\":\"" + CTextUtils.escapeJsonValue(issueTemp.recordStatus) + "\""
																+ ",\"severity\":\"" + issueTemp.recordPriority + "\""
																		+ ",\"severityStr\":\"" + CTextUtils.escapeJsonValue(issueTemp.recordCategory) + "\""
																				+ ",\"priority\":\"" + issueTemp.recordLevel + "\""
																						+ ",\"priorityStr\":\"" + CTextUtils.escapeJsonValue(issueTemp.recordDate) + "\""
																								+ ",\"nbD\":1"
																								+ ",\"T\":" + jsonArray + "}");
						// i reaches 0 on the last issue written, so commas appear only between
						// issue objects.
						if (i > 0)
						{
							sb.append(",");
						}                                              
					}  // end-for bug

					if ((sb.charAt(sb.length()-1)==','))
					{
						sb.deleteCharAt(sb.length()-1);
					}
				}
				// Closes the childs array and the project object. A project with no cached issue
				// table gets "childs":[].
				sb.append("]}");   
			}   
		}
		}
	}

	/**
	 * Passes no session, so the configured project filter applies and no per-user access check is
	 * made.
	 */
	private synchronized Hashtable loadProjects() {
		return loadProjects(null);
	}

	/**
	 * Returns the projects that pass the filters as Integer id to LabeledItem, and records direct
	 * sub-project parents as a side effect. It returns null when the response is empty or any
	 * exception occurs, and callers treat null as a failed load.
	 */
	private synchronized Hashtable loadProjects(HttpSession session) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting all projects...");

		Hashtable projectHashtable = new Hashtable();
		// A copy, so a session override never changes the configured filter.
		Vector overwrittenFilterProjectKeyVector = new Vector(this.projectFilters);

		// The session attribute overrides the configured names only when it is non-null and
		// non-blank, e.g. "Web;Mobile" gives [Web, Mobile].
		if ((session!=null) && (session.getAttribute("thirdparty.bugtracking.filter.projects")!=null) && 
				(((String)session.getAttribute("thirdparty.bugtracking.filter.projects")).trim().length() > 0)) {
			overwrittenFilterProjectKeyVector = CConversionUtils.delimitedStringToStringVector((String)session.getAttribute("thirdparty.bugtracking.filter.projects"), ";");
		}

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
				"> original filterProjectKeyVector = " + this.projectFilters + ".");

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ",
				"> overwritten filterProjectKeyVector = " + overwrittenFilterProjectKeyVector + ".");

		Vector connectorFolderAccessRights = null;

		// Access rights are read only when there is a session. A null list means no per-user
		// restriction.
		if (session!=null) {
			connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(session, this.currentIndex);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"[" + JsonApiHelper.sessionId(session) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);
		}

		try {

			String jsonContent = this.restClient.sendGet("projects");

			if ((jsonContent==null) || (jsonContent.length()==0)) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
				return null;
			}

			JSONObject jsonObject = new JSONObject(jsonContent);
			if (jsonObject != null) {

				// getJSONArray throws when "projects" is missing; the outer catch then makes the
				// whole call return null.
				JSONArray projectListJson = jsonObject.getJSONArray("projects");
				if (projectListJson != null) {

					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there are " + projectListJson.length() + " projects to retrieve");

					for (int i=0 ; i<projectListJson.length() ; i++) {
						JSONObject projectJson = (JSONObject) projectListJson.get(i);            

						int projectId = projectJson.getInt("id");
						String projectName = projectJson.getString("name");
						boolean projectEnabled = projectJson.getBoolean("enabled");

						// A project is kept only if its id is positive, it has a name and it is
						// enabled. Its name must also be in the filter, or the filter must be
						// empty. The rights list, when there is one, must contain its id. For
						// example, with filter [Web] and rights [5], project 5 named "Web" is
						// kept, while project 6 named "Web" is dropped.
						if ((projectId > 0) && (projectName!=null) && (projectEnabled) && (overwrittenFilterProjectKeyVector.contains(projectName) || (overwrittenFilterProjectKeyVector.isEmpty())) && 
								(connectorFolderAccessRights==null || (connectorFolderAccessRights.contains(projectId))))
						{
							// The label is the name with forbidden characters replaced, and
							// findProjectId matches container names against that label rather than
							// the raw name.
							projectHashtable.put(new Integer(projectId), new LabeledItem("" + projectId, CTextUtils.replaceForbiddenCharacters(projectName), projectId));

							// subprojects? (if any)
							try {
								// A project with no subProjects key throws here; the local catch
								// only traces it, so the parent stays in the table.
								JSONArray subProjectListJson = projectJson.getJSONArray("subProjects");
								if (subProjectListJson != null) {

									CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there are " + subProjectListJson.length() + " subprojects to retrieve");

									for (int j=0 ; j<subProjectListJson.length() ; j++) {
										JSONObject subProjectJson = (JSONObject) subProjectListJson.get(j);

										int subProjectId = subProjectJson.getInt("id");
										// Only the direct children listed under a kept project are
										// recorded. Entries accumulate until resetCaches replaces
										// the table.
										this.subProjectParents.put(subProjectId, projectId);
									}

								}
							}
							catch(JSONException e)
							{CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there is no subproject to retrieve");}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any network or parse failure drops the projects gathered so far and returns null.
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't get project list: " + e);
			return null;
		}

		return projectHashtable;
	}

	/**
	 * Walks subProjectParents upward by recursion until an id has no parent entry, or has a parent
	 * of 0 or less. With 7 mapped to 3 and 3 mapped to 1, findRootProject(7) returns 1, and an
	 * unmapped id is returned unchanged.
	 */
	public int findRootProject(int subProjectId) {
		System.out.println("- - - - search top of " + subProjectId);

		int projectIdCst = subProjectId;
		Integer rootProjectId = new Integer(-1);

		Integer parentId = (Integer)this.subProjectParents.get(projectIdCst);
		if ((parentId!=null) && (parentId.intValue() > 0)) {
			return findRootProject(parentId.intValue());
		}
		else {
			System.out.println("- - - - returning " + subProjectId);
			return subProjectId;
		}
	}

	@Override
	public synchronized Hashtable getIssuesFor(String projectId) {
		return loadIssues(null, projectId); 
	}

	@Override
	public synchronized Hashtable loadIssues(HttpSession session, String projectId) {
		// Always includes closed issues; only refreshIssues can pass false.
		return fetchProjectIssues(session, projectId, true); 
	}

	/**
	 * Pages through the issues of one project and returns issue id to ItemRecord. Results skip ids
	 * already in seenIssueIds, statuses outside the status filter and, when addClosed is false,
	 * closed issues. Any failure returns what earlier pages produced.
	 */
	public synchronized Hashtable fetchProjectIssues(HttpSession session, String projectId, boolean addClosed) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all MANTIS issues in project " + projectId + "...");
		Hashtable hIssues = new Hashtable();

		// A copy, so the session override never changes the configured status list.
		Vector overwrittenFilterStatus = new Vector(this.statusFilters);

		if ((session!=null) && (session.getAttribute("thirdparty.bugtracking.filter.status")!=null) && 
				(((String)session.getAttribute("thirdparty.bugtracking.filter.status")).trim().length() > 0)) {
			overwrittenFilterStatus = CConversionUtils.delimitedStringToStringVector((String)session.getAttribute("thirdparty.bugtracking.filter.status"), ";");
		}

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "overwrittenFilterStatus = " + overwrittenFilterStatus);

		// One status gives &filter_string=status_id[]"new"; two give
		// &filter_string=(status_id[]"new" OR status_id[]"assigned"); an empty list adds nothing.
		StringBuffer statusFilter = new StringBuffer();
		if (overwrittenFilterStatus.size() > 0){
			if (overwrittenFilterStatus.size() == 1)  // special case (avoid parentheses)
			{
				statusFilter.append("&filter_string=status_id[]\"" + (String)overwrittenFilterStatus.get(0) + "\"");
			}
			else {
				statusFilter.append("&filter_string=(");
				for (int i=0 ; i<overwrittenFilterStatus.size() ; i++)
				{
					statusFilter.append("status_id[]\"" + (String)overwrittenFilterStatus.get(i) + "\"");
					if (i < overwrittenFilterStatus.size()-1)
					{
						statusFilter.append(" OR ");
					}
				}
				statusFilter.append(")");
			}
		}

		System.out.println("- - - - - statusFilter=" + statusFilter);

		// Pages hold 200 issues and are numbered from 1.
		int pageNumber = 1;
		int perPage = 200;

		// ---------------------------------
		// loops as long as pages have data
		// ---------------------------------
		while (true) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "retrieving issues (pageNumber=" + pageNumber + " perPage=" + perPage + ")...");
			try 
			{
				// The query is the project id, then the status filter, the trimmed custom filter
				// and the page parameters, e.g. issues?project_id=5&page_size=200&page=1 when no
				// filters are set.
				String jsonContent = this.restClient.sendGet("issues?project_id=" + projectId + statusFilter + this.customFilter.trim() + "&page_size=" + perPage + "&page=" + pageNumber);
				System.out.println("- - - - - getAllIssuesInProject jsonContent=" + jsonContent);

				// An empty response ends the scan and returns the issues from earlier pages.
				if ((jsonContent==null) || (jsonContent.length()==0)) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
					return hIssues;
				}

				JSONObject jsonObject = new JSONObject(jsonContent);
				if (jsonObject != null) {

					// If "issues" is missing, getJSONArray throws and the catch at the bottom
					// returns what has been gathered so far.
					JSONArray issueListJson = jsonObject.getJSONArray("issues");
					if (issueListJson != null) {

						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there are " + issueListJson.length() + " issues to retrieve");

						for (int i=0 ; i<issueListJson.length() ; i++) {
							JSONObject issueJson = (JSONObject) issueListJson.get(i);            

							boolean addIssue = true;
							int issueId = issueJson.getInt("id");

							// An id already added for another project in this refresh is not added
							// again.
							if (this.seenIssueIds.contains(issueId)) {
								addIssue = false;
							}
							else {

								String summary = issueJson.getString("summary");

								// Optional text fields fall back to "" for description and
								// "[Unknown]" for the named fields when their key is absent.
								String description = "";
								try
								{
									description = issueJson.getString("description");
								}
								catch(JSONException e)
								{
									// do nothing
								}

								String status = "[Unknown]";
								try
								{
									// When the status object is missing, the JSONException skips
									// both the filter check and the closed check below, so the
									// issue is kept with status "[Unknown]".
									status = issueJson.getJSONObject("status").getString(this.nameKey);

									// an issue outside the status filter is skipped
									if (!overwrittenFilterStatus.contains(status) && !overwrittenFilterStatus.isEmpty()) {
										addIssue = false;
										// An issue whose status is outside a non-empty filter is
										// not added; the scan goes on with the next issue on the
										// page, and the page-size check below still runs.
										continue;
									}

									// Either closed-status literal, compared without regard to
									// case, drops the issue only when addClosed is false.
									if ((addIssue) && ((status.equalsIgnoreCase("closed") || status.equalsIgnoreCase("ferm\u00e9")) && !addClosed)) {
										addIssue = false;
									}
								}
								catch(JSONException e)
								{
									// do nothing
								}

								String severity = "[Unknown]";
								try
								{severity = issueJson.getJSONObject("severity").getString(this.nameKey);}
								catch(JSONException e)
								{
									// do nothing
								}

								String priority = "[Unknown]";
								try
								{priority = issueJson.getJSONObject("priority").getString(this.nameKey);}
								catch(JSONException e)
								{
									// do nothing
								}

								String reporter_name = "[Unknown]";
								try
								{reporter_name = issueJson.getJSONObject("reporter").getString(this.nameKey);}
								catch(JSONException e)
								{
									// do nothing
								}	

								String handler_name = "[Unknown]";
								try
								{handler_name = issueJson.getJSONObject("handler").getString(this.nameKey);}
								catch(JSONException e)
								{
									// do nothing
								}

								// The id is recorded in seenIssueIds only when the issue is
								// actually added, so a filtered-out issue can still be added under
								// a later project.
								if ((issueId>0) && (summary!=null) && addIssue)
								{
									// The record key is the id as text; each name is paired with
									// its weight from getStatusWeight, getSeverityWeight or
									// getPriorityWeight, followed by "-" and the project id
									// string.
									hIssues.put(issueId, new ItemRecord("" + issueId, issueId, summary, description,
											reporter_name, handler_name, getStatusWeight(status), status,
											getSeverityWeight(severity), severity, getPriorityWeight(priority),
											priority, "-", projectId));

									this.seenIssueIds.addElement(issueId);
								}
							}
						}

						// ----------------------------------
						// need to ask for more? (next page)
						// ----------------------------------
						if (issueListJson.length() == perPage) {
							// A full page of 200 may have more issues after it. With 450 issues,
							// pages 1 and 2 are full and page 3 holds 50, which ends the loop.
							// With exactly 400, page 3 comes back empty (0 is not 200) and the
							// loop ends.
							pageNumber++;
						}
						else {
							break;
						}
					}
				}
			}
			catch(JSONException e) 
			{
				// A parse failure on any page returns the issues collected before it.
				return hIssues;
			}
		} // -- while (true)

		return hIssues;
	}

	@Override
	public void reloadIssues() {
		// Reloads everything without a session, which includes closed issues.
		this.clearSession(null); // refresh bug references
	}

	@Override
	public void clearSession(HttpSession session) {
		// A full refresh with closed issues; the session only supplies filter overrides and access
		// rights.
		this.refreshIssues(session, true);
	}

	/**
	 * Rebuilds issueGroups and projectIssues from the server. If loadProjects fails, issueGroups
	 * becomes null and projectIssues stays empty.
	 */
	public synchronized void refreshIssues(HttpSession session, boolean includeClosed) {

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all MANTIS issues...");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");

		// Clearing first means subProjectParents is rebuilt from the current project list and no
		// ids from a previous run block any issue.
		this.resetCaches();

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "\n\n\n");

		this.issueGroups = this.loadProjects(session);

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "- - - projectHashtable: " + this.issueGroups);
		// A new table replaces the old one before any fetch, so a caller that reads without the
		// lock sees it fill project by project.
		this.projectIssues = new Hashtable();

		if ((this.issueGroups != null) && (this.issueGroups.size() > 0)) {

			// The key order of the Hashtable decides which project keeps an issue returned for
			// more than one project.
			for (Enumeration e = this.issueGroups.keys(); e.hasMoreElements();) {
				Integer projectId = (Integer)e.nextElement();

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "\n\n\n");

				Hashtable projectIssues = this.fetchProjectIssues(session, projectId+"", includeClosed);
				this.projectIssues.put(projectId + "", projectIssues);
			}
		}

		// Clearing the ids after the loop lets later single-project fetches, such as applyFilter,
		// start from an empty set.
		synchronized(this.seenIssueIds) {
			this.seenIssueIds = new Vector();                
		}
	}

	@Override
	public void applyFilter(String containerName) {

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all MANTIS issues in container " + containerName + "...");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");

		int projectId = findProjectId(containerName);
		if (projectId>=0) {
			// getIssuesFor always includes closed issues, whatever flag the last full refresh
			// used.
			Hashtable projectIssues = this.getIssuesFor(projectId + "");
			this.projectIssues.put(projectId + "", projectIssues);
		}
	}

	@Override
	public String describeIssue(int id) {
		return ""+id;
	}

	@Override
	public String getTitle() {
		StringBuffer projectXml = new StringBuffer();
		projectXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");
		Hashtable projects = this.loadProjects();
		for (Enumeration e = projects.keys(); e.hasMoreElements();) {
			Integer projectId = (Integer)e.nextElement();
			String softName = ( projects.get( projectId ) ).toString();
			projectXml.append("<project id=\"" + projectId + "\" name=\"" + CTextUtils.escapeAttributeString(softName) + "\"/>");
		}
		projectXml.append("</list>");
		return projectXml.toString();
	}

	@Override
	public Hashtable getProjectIssues() {
		return issueGroups;
	}

	@Override
	public String resolveKey(String publicIssueKey){
		return loadSession(null, publicIssueKey);
	}

	@Override
	public String loadSession(HttpSession session, String publicIssueKey){

		StringBuffer issueXml = new StringBuffer();

		try
		{
			// The key is URL-encoded as UTF-8 before it goes into the path.
			String jsonContent = this.restClient.sendGet("issues/" + URLEncoder.encode(publicIssueKey, "UTF-8"));
			System.out.println("- - - - - getDefect_Details_External jsonContent=" + jsonContent);

			if ((jsonContent==null) || (jsonContent.length()==0))
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
				return null;
			}

			JSONObject jsonObject = new JSONObject(jsonContent);
			if (jsonObject != null)
			{
				// Only the first element of "issues" is read; an empty array throws, and the
				// general catch handles it.
				JSONArray issueListJson = jsonObject.getJSONArray("issues");
				if (issueListJson != null) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "issue found");

					JSONObject issueJson = (JSONObject) issueListJson.get(0);            

					if (issueJson != null) {

						int id = issueJson.getInt("id");
						String summary = issueJson.getString("summary");
						String description = "";
						try
						{description = issueJson.getString("description");}catch(JSONException e){}
						String status = "[Unknown]";
						try
						{status = issueJson.getJSONObject("status").getString(this.nameKey);}catch(JSONException e){}
						String severity = "[Unknown]";
						try
						{severity = issueJson.getJSONObject("severity").getString(this.nameKey);}catch(JSONException e){}
						String priority = "[Unknown]";
						try
						{priority = issueJson.getJSONObject("priority").getString(this.nameKey);}catch(JSONException e){}
						String reporter_name = "[Unknown]";
						try
						{reporter_name = issueJson.getJSONObject("reporter").getString(this.nameKey);}catch(JSONException e){}
						String handler_name = "[Unknown]";
						try
						{handler_name = issueJson.getJSONObject("handler").getString(this.nameKey);}catch(JSONException e){}

						issueXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
						issueXml.append("<formItem type=\"string\"   id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\"" + CTextUtils.escapeAttributeString(publicIssueKey)  + "\" readOnly=\"true\"/>");
						// The link comes from the connector's urlPattern with the literal token
						// bug_id replaced by the encoded key.
						issueXml.append("<formItem type=\"url_link\" id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Url") + "\" value=\"" + CTextUtils.escapeAttributeString(AppSettings.bugTrackingConfigBackup.urlPattern[this.currentIndex].replace("bug_id", URLEncoder.encode(publicIssueKey, "UTF-8"))) + "\" readOnly=\"true\"/>");
						// Without this permission, the form holds only the identifier and the
						// link.
						if (AppSettings.hasPermission(808))
						{
							issueXml.append("<formItem type=\"string\"   id=\"3\"  name=\"" + AppSettings.localization.getTerm("label.Reporter") + "\" value=\"" + CTextUtils.escapeAttributeString(reporter_name) + "\" readOnly=\"true\"/>");
							issueXml.append("<formItem type=\"string\"   id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Assigned_to") + "\" value=\"" + CTextUtils.escapeAttributeString(handler_name) + "\" readOnly=\"true\"/>");
							issueXml.append("<formItem type=\"string\"   id=\"5\"  name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"" + CTextUtils.escapeAttributeString(priority) + "\" readOnly=\"true\"/>");
							issueXml.append("<formItem type=\"string\"   id=\"6\"  name=\"" + AppSettings.localization.getTerm("label.Severity") + "\" value=\"" + CTextUtils.escapeAttributeString(severity) + "\" readOnly=\"true\"/>");
							issueXml.append("<formItem type=\"string\"   id=\"7\"  name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" + CTextUtils.escapeAttributeString(status) + "\" readOnly=\"true\"/>");
							issueXml.append("<formItem type=\"string\"   id=\"9\"  name=\"" + AppSettings.localization.getTerm("label.Summary") + "\" value=\"" + CTextUtils.escapeAttributeString(summary)  + "\" readOnly=\"true\"/>");
							issueXml.append("<formItem type=\"html\"     id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" readOnly=\"true\">");
							// A missing description, or the text "null", gives an empty CDATA
							// block. Any other description is converted by toPseudoHtml and
							// escaped so it cannot close the CDATA section.
							issueXml.append("<![CDATA[" + (((description==null) || description.equals("null"))?"":CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml((short) 14, description))) + "]]>");
							issueXml.append("</formItem>");
						}
						issueXml.append("</form>");
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure, including a parse error, ends up here rather than in a null return.
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while retrieving bug details...");
			JOptionPane.showMessageDialog(null, "<html><body>An error has been detected while retrieving some bugs from the Mantis server<br/>A network failure has occured</body></html>", 
					"Connection Error", JOptionPane.INFORMATION_MESSAGE);
		}

		return issueXml.toString();
	}

	@Override
	public CDefectDescriptor createDefectDescriptor(HttpSession session, int connectorNumberCst, int externalId) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Projects actually accessible: " + this.issueGroups);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Project Issues actually accessible: " + this.projectIssues);

		Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(session, connectorNumberCst);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "[" + JsonApiHelper.sessionId(session) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);
		// With no rights list, every loaded project is searched. A non-empty list replaces that
		// set. An empty, non-null list leaves no project to search, so the result is null.
		Vector accessibleProjectIds = ((connectorFolderAccessRights==null) && (this.issueGroups!=null)) ? new Vector(this.issueGroups.keySet()) : new Vector();
		if ((connectorFolderAccessRights!=null) && (connectorFolderAccessRights.size() > 0)) {
			accessibleProjectIds = new Vector(connectorFolderAccessRights);
		}

		// find project
		for (int i=0 ; i<accessibleProjectIds.size() ; i++) {
			int projectId = ((Integer)accessibleProjectIds.get(i)).intValue();

			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(session) + "] searching in project " + projectId);

			Hashtable h2 = (Hashtable) this.projectIssues.get(projectId+"");

			// When the project has no cached table, checkSession is called and the cache is read
			// again; the project is skipped if the entry is still missing.
			if (h2==null) {
				this.checkSession(session, projectId);
				h2 = (Hashtable) this.projectIssues.get(projectId+"");
			}

			if (h2!=null) {
				// does the related defect still exist?
				Integer[] cTable2 = (Integer[]) h2.keySet().toArray(new Integer[0]);
				// A linear scan, since the table is keyed by id, but entries are compared by their
				// recordNumber field.
				for (int i3=0 ; i3<cTable2.length ; i3++) {
					ItemRecord issueTemp = (ItemRecord) h2.get(cTable2[i3]);
					if (issueTemp.recordNumber==externalId) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "bug details found for " + issueTemp.recordNumber);
						// The URL replaces the token bug_id in urlPattern with the issue number,
						// e.g. 42.
						return new CDefectDescriptor(issueTemp.recordNumber, issueTemp.recordKey, issueTemp.recordName, issueTemp.recordSeverity, issueTemp.recordPriority, issueTemp.recordLevel, projectId, AppSettings.bugTrackingConfigBackup.urlPattern[this.currentIndex].replace("bug_id", issueTemp.recordNumber + ""));
					}
				}
			}
		}

		return null;
	}

	@Override
	public String formatValue(short format, String moduleName) {

		HashMap hStatus = new HashMap();
		Hashtable records = new Hashtable();

		// empty module name - all projects
		if (moduleName.equals("")) {
			for(Enumeration e = this.issueGroups.keys() ; e.hasMoreElements();) {
				int projectId = ((Integer)e.nextElement()).intValue();

				Hashtable tempRecords = (Hashtable) this.projectIssues.get(projectId+"");
				if (tempRecords!=null) {
					records.putAll(tempRecords);
				}
			}
		}
		else { // module filter
			// An unknown name or an uncached project leaves records empty, and the result is "".
			int projectId = findProjectId(moduleName);
			if ((projectId>=0) && (this.projectIssues.get(projectId + "")!=null)) {
				records = (Hashtable) this.projectIssues.get(projectId+"");
			}
		}

		for(Enumeration e = records.keys() ; e.hasMoreElements();) {
			Integer externalId = (Integer)e.nextElement();

			ItemRecord defectRecord = (ItemRecord) records.get(externalId.intValue());

			// Formats 1 and 2 group by recordType and the others by recordOwner. Formats 1 and 3
			// count recordCategory, the field appendXml writes as severityStr; the others count
			// recordDate, written there as priorityStr.
			String user = ((format==1) || (format==2))?defectRecord.recordType:defectRecord.recordOwner;
			String status = defectRecord.recordStatus;
			String priority= ((format==1) || (format==3))?defectRecord.recordCategory:defectRecord.recordDate;

			// Creates missing levels and then counts: two records for user u1 with status resolved
			// and value major give {u1: {resolved: {major: 2}}}.
			if (hStatus.get(user) == null)
			{
				hStatus.put(user, new HashMap());
				((HashMap) hStatus.get(user)).put(status, new HashMap());
				((HashMap) ((HashMap) hStatus.get(user)).get(status)).put(priority, new Integer(1));
			}
			else if (((HashMap) hStatus.get(user)).get(status) == null)
			{
				((HashMap) hStatus.get(user)).put(status, new HashMap());
				((HashMap) ((HashMap) hStatus.get(user)).get(status)).put(priority, new Integer(1));
			}
			else if (((HashMap) ((HashMap) hStatus.get(user)).get(status)).get(priority) == null)
				((HashMap) ((HashMap) hStatus.get(user)).get(status)).put(priority, new Integer(1));
			else
			{
				int value = ((Integer) ((HashMap) ((HashMap) hStatus.get(user)).get(status)).get(priority)).intValue();
				((HashMap) ((HashMap) hStatus.get(user)).get(status)).put(priority, new Integer(value + 1));
			}
		}

		// HashMap iteration leaves the order of users, statuses and counts unspecified.
		StringBuffer ReportData = new StringBuffer();
		for (Iterator iterator = hStatus.entrySet().iterator(); iterator.hasNext();)
		{
			Entry pairCst = (Entry) iterator.next();
			String userK = (String) pairCst.getKey();
			HashMap stepWiseCst = (HashMap) pairCst.getValue();
			ReportData.append("\t<user name=\"" + CTextUtils.escapeAttributeString(userK) + "\">\n");
			for (Iterator Stepiterator = stepWiseCst.entrySet().iterator(); Stepiterator.hasNext();)
			{
				Entry StepPairCst = (Entry) Stepiterator.next();
				String stepK = (String) StepPairCst.getKey();
				HashMap step1H = (HashMap) StepPairCst.getValue();
				ReportData.append("\t\t<status name=\"" + CTextUtils.escapeAttributeString(stepK) + "\">\n");
				for (Iterator step1Iterator = step1H.entrySet().iterator(); step1Iterator.hasNext();)
				{

					Entry step1PairH = (Entry) step1Iterator.next();

					String step = (String) step1PairH.getKey();
					Integer nb = (Integer) step1PairH.getValue();

					if ((format==1) || (format==3))
					{
						ReportData.append("\t\t\t<severity name=\"" + CTextUtils.escapeAttributeString(step) + "\" nb=\"" + nb + "\"/>\n");
					}
					else
					{
						ReportData.append("\t\t\t<priority name=\"" + CTextUtils.escapeAttributeString(step) + "\" nb=\"" + nb + "\"/>\n");
					}
				}
				ReportData.append("\t\t</status>\n");
			}
			ReportData.append("\t</user>\n");

		}
		return ReportData.toString();
	}

	@Override
	public void reset() {
		// A full reload including closed issues.
		this.reloadIssues();
	}

	@Override
	public void removeIssues(String containerName) {
		// Refetches only the named project's issues.
		this.applyFilter(containerName);
	}

	@Override
	public Vector getUsers() {
		Vector users = new Vector(4);
		users.add("new");
		users.add("confirmed");
		users.add("assigned");
		users.add("feedback");
		users.add("acknowledged");
		return users;
	}

	@Override
	public Vector getStatuses() {
		Vector status = new Vector(4);
		status.add("resolved");
		status.add("closed");
		return status;
	}

	@Override
	public Vector getPriorities() {
		Vector priorities = new Vector(3);
		priorities.add("block");
		priorities.add("crash");
		priorities.add("major");
		priorities.add("minor");
		priorities.add("tweak");
		priorities.add("text");
		priorities.add("trivial");
		priorities.add("feature");
		return priorities;
	}

	@Override
	public Vector getSeverities() {
		Vector severities = new Vector(1);
		severities.add("immediate");
		severities.add("urgent");
		severities.add("high");
		severities.add("normal");
		severities.add("low");
		severities.add("none");
		return severities;
	}

	@Override
	public boolean checkSession(HttpSession session, long lastSynchroCst) {

		boolean loadBackExist = false;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "changesOccurredSince_API(" + CCalendarUtils.millisTimeUTCToDateString(lastSynchroCst) + ")");

		Vector overwrittenFilterProjectKeyVector = new Vector();

		// An empty project table is reloaded without a session before building the query.
		if (this.issueGroups.size()==0) {
			this.issueGroups = this.loadProjects();
		}

		if (this.issueGroups.size() > 0) {

			for (Iterator iProjects = (this.issueGroups.values()).iterator(); iProjects.hasNext();) {
				LabeledItem pair = (LabeledItem) iProjects.next();
				overwrittenFilterProjectKeyVector.add(new Integer(pair.index));
			}

			// Lists every loaded project id joined by the vector utility's delimiter, with
			// date_from and last_updated_from taken from the same timestamp.
			String newerIssuesQuery = "issues.json?project_id=" + 
					CConversionUtils.vectorToDelimitedString(overwrittenFilterProjectKeyVector) + 
					"&date_from=" + CCalendarUtils.millisTimeToDateSimpleString(lastSynchroCst) + 
					"&last_updated_from=" + CCalendarUtils.millisTimeToTimeSimpleString(lastSynchroCst);

			int pageNumber = 1;
			// Only whether anything exists matters, so one request for a page of 2 is enough.
			int perPage = 2;
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "retrieving issues (pageNumber=" + pageNumber + " perPage=" + perPage + ")...");

			try 
			{
				String jsonContent = this.restClient.sendGet(newerIssuesQuery + "&page_size=" + perPage + "&page=" + pageNumber);
				System.out.println("- - - - - - jsonContent mantis: " + jsonContent);

				if ((jsonContent==null) || (jsonContent.length()==0)) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
					return false;
				}

				JSONObject jsonObject = new JSONObject(jsonContent);
				if (jsonObject != null) {

					JSONArray issuesArray = jsonObject.getJSONArray("issues");
					if (issuesArray != null) {

						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there are " + issuesArray.length() + " updated issues to retrieve");

						for (int i=0 ; i<issuesArray.length() ; i++) {
							JSONObject issueJson = (JSONObject) issuesArray.get(i);            

							int issueId = issueJson.getInt("id");

							// The first issue with a positive id ends the check with true.
							if (issueId > 0) {
								// found something, skip the rest
								return true;
							}
						}
					}
				}
			}
			catch(JSONException e) 
			{/* empty */}            
		}

		return loadBackExist;
	}

	@Override
	public short getStatusWeight(String mantisStr) {
		short mantisCode = 20;
		if (mantisStr.equalsIgnoreCase("new")) {
			mantisCode = 10;
		}
		else if (mantisStr.equalsIgnoreCase("feedback") ||
				mantisStr.equalsIgnoreCase("acknowledged") ||
				mantisStr.equalsIgnoreCase("confirmed") ||
				mantisStr.equalsIgnoreCase("assigned")) {
			mantisCode = 20;
		}
		else if (mantisStr.equalsIgnoreCase("resolved")) {
			mantisCode = 40;
		}
		else if (mantisStr.equalsIgnoreCase("closed")) {
			mantisCode = 50;
		}
		else {
			mantisCode = 20;
		}
		return mantisCode;
	}

	@Override
	public short getSeverityWeight(String mantisStr) {
		short mantisCode = 40;
		if (mantisStr.equalsIgnoreCase("block") ||
				mantisStr.equalsIgnoreCase("crash")) {
			mantisCode = 10;
		}
		else if (mantisStr.equalsIgnoreCase("major")) {
			mantisCode = 20;
		}
		else if (mantisStr.equalsIgnoreCase("minor")) {
			mantisCode = 30;
		}
		else if (mantisStr.equalsIgnoreCase("tweak") ||
				mantisStr.equalsIgnoreCase("text") ||
				mantisStr.equalsIgnoreCase("trivial")) {
			mantisCode = 40;
		}
		else {
			mantisCode = 50;
		}
		return mantisCode;
	}

	@Override
	public short getPriorityWeight(String mantisStr) {
		short mantisCode = 30;
		if (mantisStr.equalsIgnoreCase("immediate") || 
				mantisStr.equalsIgnoreCase("urgent") || 
				mantisStr.equalsIgnoreCase("high")) {
			mantisCode = 10;
		}
		else if (mantisStr.equalsIgnoreCase("normal")) {
			mantisCode = 20;
		}
		else {
			mantisCode = 30;
		}

		return mantisCode;
	}

	/**
	 * Returns the first project whose stored label equals the name exactly, or -1 when there is
	 * none. Labels have forbidden characters replaced, so the name must use that form too.
	 */
	private int findProjectId(String moduleNameCst) {
		for(Enumeration e = this.issueGroups.keys() ; e.hasMoreElements();) {
			int projectId = ((Integer)e.nextElement()).intValue();
			if ((( (LabeledItem) ( this.issueGroups.get( projectId ) ) ).label.equals(moduleNameCst))) {
				return projectId;
			}
		}

		return -1;
	}

	/**
	 * Replaces both caches with empty ones instead of clearing them in place.
	 */
	public synchronized void resetCaches() {
		this.seenIssueIds = new Vector();

		this.subProjectParents = new Hashtable();
	}

}
