package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/*
 * Bug tracking connector reading the Mantis database directly.
 */
public class MantisEngine extends AbstractQueryEngine implements
		BugTrackerConnector, DefectDataSource {

	/* List of Projects keys the 3rd party tool might be limited to */
	private final Vector filterProjectKeys;

	/*
	 * Constructor
	 */
	public MantisEngine(int index) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel,
				true, "[sql query eng ]  ",
				"instantiate the Mantis engine...");

		// The index selects both this engine's configuration entry and its connection factory in
		// AppContext. It must be valid for both arrays.
		currentIndex = index;

		/*
		 * retrieve only the projects names listed in the project filter of
		 * the configuration.
		 */
		filterProjectKeys = CConversionUtils.delimitedStringToStringVector(
				AppContext.bugTrackingConfigBackup.filterProjects[index], ";");

		CTraceUtils.trace((short) 3, AppSettings.traceLevel,
				true, "[sql query eng ]  ", "> server filterProjectKeyVector = "
						+ filterProjectKeys + ".");

		CTraceUtils
				.trace((short) 3, AppContext.traceLevel,
						true, "[sql query eng ]  ",
						"If running from the REST API server, the filters can be overwritten on the fly");
	}

	/*
	 * -----------------------------------------------------------------------
	 * ---------------- Public functions
	 * --------------------------------------
	 * -----------------------------------------------------------------------
	 * ----------------
	 */

	/**
	 * This method fills the tree with one folder per project and its defects
	 */
	@Override
	public void populateTree(FilterableTreeNode parent, boolean selection, HashMap T)
	{
		// The busy indicator is switched off only at the end. An exception in between leaves it
		// on.
		DatabaseSetup.setStudioVisible(true);
		// Both report indexes are replaced before the tree is rebuilt, so nodes from an earlier
		// load are no longer reachable through them.
		AppSettings.defectNodeIndex = new Hashtable();
		AppSettings.defectSearchIndex = new Hashtable();
		// Load the entire list of issues in memory
		reloadIssues();

		Hashtable issuesforThisProject;
		// Sort the projects by their label
		Map collection = CUtils.sortMapByValue(issueGroups);
		Iterator it = collection.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			int projectId = ((Integer) pairs.getKey()).intValue();
			LabeledItem label = ((LabeledItem) pairs.getValue());

			// ========================================================
			// populate the report project folder
			// ========================================================
			FilterableTreeNode reportProjFold = new FilterableTreeNode(new DefectTreeNode((short) 3, projectId, label.label));
			parent.add(reportProjFold);
			ServiceLocator.getTreeManager();
			TreeNotifier.addNode((short) 9, reportProjFold);

			// ========================================================
			// populate the bug child list in the new DefectFolder node
			// ========================================================
			issuesforThisProject = (Hashtable) projectIssues.get("" + projectId);

			// The ids are sorted ascending and then walked from the end, so the highest id becomes
			// the first child node.
			Integer[] idListe = (Integer[]) issuesforThisProject.keySet().toArray(
					new Integer[0]);
			// sort the idListe[]; the defects are added from the highest id down
			Arrays.sort(idListe);

			for (int i = idListe.length - 1; i >= 0; i--) {
				// Retrieve detailed datas for each defect in the project
				ItemRecord issue = (ItemRecord) issuesforThisProject.get(idListe[i]);

				// A defect with no descriptor in T gets a count of 0 and an empty id list.
				final CIdArrayDescriptor descriptor = (CIdArrayDescriptor) T.get(issue.recordNumber);

				// add the report defect node
				DefectTreeNode nodeData = new DefectTreeNode(
						(short) 10,
						issue.recordNumber,
						issue.recordName,
						issue.recordSeverity,
						issue.recordPriority,
						issue.recordLevel,
						0,
						descriptor==null?0:descriptor.idArray.size(),
						descriptor==null? new ArrayList() : descriptor.idArray,
						issue.recordKey,
						issue.recordStatus,
						issue.recordCategory,
						issue.recordDate
				);

				FilterableTreeNode reportDefectNode = new FilterableTreeNode(nodeData);
				reportProjFold.add(reportDefectNode);
				ServiceLocator.getTreeManager();
				TreeNotifier.addNode((short) 9, reportDefectNode);
			}

		}
		DatabaseSetup.setStudioVisible(false);
	}

	/**
	 * Appends the accessible projects and their defects as JSON.
	 */
	@Override
	public void appendXml(HttpSession session, int projectIndex,
			short nodeId, String projectName, StringBuffer xmlReturn, HashMap descriptor) {
		int indexido = 0;

		CTraceUtils
				.trace((short) 3, AppContext.traceLevel,
						true, "[sql query eng ]  ",
						"getting defect tree (API)...");
		// The flag is set before the data is loaded, including when the load fails.
		ready = true;

		/* Load the folder access rights of the user */
		Vector connectorFolderAccessRights = SessionAuthHelper
				.getBugTrackingFolderAccess(session, projectIndex);
		CTraceUtils
				.trace((short) 3, AppContext.traceLevel,
						true, "[thread utils  ]  ",
						"[" + JsonApiHelper.sessionId(session)
								+ "] connectorFolderAccessRights="
								+ connectorFolderAccessRights);

		// Load the entire list of issues in memory
		synchronized (this) {
		clearSession(session);

		// Sort the projects by their label
		Map collection = CUtils.sortMapByValue(issueGroups);
		Iterator it = collection.entrySet().iterator();
		while (it.hasNext()) {

			Map.Entry pairs = (Map.Entry)it.next();
			int projectId = ((Integer) pairs.getKey()).intValue();
			LabeledItem label = ((LabeledItem) pairs.getValue());

			// only the projects the user may access
			if ((connectorFolderAccessRights == null)
					|| connectorFolderAccessRights.contains(Integer
							.valueOf(projectId))) {
				// ========================================================
				// populate the report project folder
				// ========================================================
				// start the json representation of the project
				if (indexido != 0) {
					xmlReturn.append(",");
				} else {
					indexido = 1;
				}
				xmlReturn.append("{\"type\":\"fl\",");
				xmlReturn.append("\"cId\":" + nodeId + ",");
				xmlReturn.append("\"cIndex\":" + projectIndex + ",");
				xmlReturn.append("\"id\":" + projectId + ",");
				xmlReturn.append("\"name\":\""
						+ CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(label.label))
						+ "\",");
				xmlReturn.append("\"childs\":[");

				// ========================================================
				// populate the report defect child elements
				// ========================================================
				Hashtable issuesforThisProject = (Hashtable) projectIssues.get(""
						+ projectId);

				Integer[] idListe = (Integer[]) issuesforThisProject.keySet().toArray(
						new Integer[0]);
				// sort the idListe[]
				Arrays.sort(idListe);

				for (int i = idListe.length - 1; i >= 0; i--) {
					// Retrieve detailed datas for each defect in the project
					ItemRecord issue = (ItemRecord) issuesforThisProject.get(idListe[i]);

					CIdArrayDescriptor idDescriptor = (CIdArrayDescriptor) descriptor.get(issue.recordNumber);
					// A defect without a descriptor entry gets an empty JSON array, so the "T"
					// value is always a valid array.
					String curTL = idDescriptor == null ? "[]" : idDescriptor.idArray.toString();

					// append the child folders as a json object
					xmlReturn.append("{\"type\":\"d\",");
					xmlReturn.append("\"cId\":" + nodeId + ",");
					xmlReturn.append("\"cIndex\":" + projectIndex + ",");
					xmlReturn.append("\"id\":" + issue.recordNumber + ",");
					xmlReturn.append("\"key\":\""
							+ CTextUtils.escapeJsonValue(issue.recordKey)
							+ "\",");
					xmlReturn.append("\"name\":\""
							+ CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(issue.recordName))
							+ "\",");
					xmlReturn.append("\"status\":\"" + issue.recordSeverity
							+ "\",");
					xmlReturn.append("\"statusStr\":\""
							+ CTextUtils.escapeJsonValue(issue.recordStatus)
							+ "\",");
					xmlReturn.append("\"severity\":\"" + issue.recordPriority
							+ "\",");
					xmlReturn.append("\"severityStr\":\""
							+ CTextUtils.escapeJsonValue(issue.recordCategory)
							+ "\",");
					xmlReturn.append("\"priority\":\"" + issue.recordLevel
							+ "\",");
					xmlReturn.append("\"priorityStr\":\""
							+ CTextUtils.escapeJsonValue(issue.recordDate)
							+ "\",");
					xmlReturn.append("\"nbD\":1,");
					xmlReturn.append("\"T\":" + curTL + "}");
					if (i > 0)
						xmlReturn.append(",");
				}
				// Defects are separated by writing a comma only while i > 0, so a comma is
				// normally not left trailing. A project with no defects ends in '[', which is left
				// untouched, so the result is "childs":[]}.
				if (xmlReturn.charAt(xmlReturn.length() - 1) == ',')
					xmlReturn.deleteCharAt(xmlReturn.length() - 1);
				// close the list of defects and the project folder child array - use JSON
				xmlReturn.append("]}");
			}
		}
		}

	}

	/**
	 * Load all project titles and ids
	 */
	private synchronized Hashtable loadProjects() {
		return fetchProjects((HttpSession)null);
	}

	private synchronized Hashtable fetchProjects(HttpSession session) {
		final String primaryQuery;
		CTraceUtils
				.trace((short) 3, AppContext.traceLevel,
						true, "[sql query eng ]  ", "getting all projects...");

		Hashtable unfilteredProjects = new Hashtable();
		Vector effectiveProjectFilters = new Vector(filterProjectKeys);

		// a project filter stored in the session overrides the configured one
		if (session != null && session.getAttribute("thirdparty.bugtracking.filter.projects") != null
				&& ((String)session.getAttribute("thirdparty.bugtracking.filter.projects")).trim().length() > 0)
			effectiveProjectFilters = CConversionUtils
					.delimitedStringToStringVector((String)session.getAttribute("thirdparty.bugtracking.filter.projects"), ";");

		CTraceUtils
				.trace((short) 3, AppContext.traceLevel,
						true, "[sql query eng ]  ",
						"> original filterProjectKeyVector = " + filterProjectKeys
								+ ".");
		CTraceUtils
				.trace((short) 3, AppContext.traceLevel,
						true, "[sql query eng ]  ",
						"> overwritten filterProjectKeyVector = " + effectiveProjectFilters
								+ ".");
		primaryQuery = "SELECT id, name FROM mantis_project_table WHERE enabled='1' ORDER BY name";

		String soapString = runQuery(
				(short) 30,
				primaryQuery, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>", "</list>");

		org.w3c.dom.Document doc = CXmlDocumentFactory.createXMLDoc(soapString);
		NodeList projectNodeList = CXmlDocumentFactory
				.getNodeObjListFromXPath(doc.getFirstChild(), "//project");
		for (int j = 0; j < projectNodeList.getLength(); j++) {
			NamedNodeMap attrs = projectNodeList.item(j)
					.getAttributes();
			String projectId = attrs.getNamedItem("id").getNodeValue();
			String projectName = attrs.getNamedItem("name").getNodeValue();
			// an empty filter keeps every project
			if (effectiveProjectFilters.contains(projectName)
					|| effectiveProjectFilters.isEmpty()) {
				// Projects are keyed by Integer id here, while projectIssues uses the decimal
				// string of the same id. Lookups must use the matching key form.
				unfilteredProjects.put(
						Integer.parseInt(projectId),
						new LabeledItem(projectId, CTextUtils
								.replaceForbiddenCharacters(projectName)));
			}
		}
		return unfilteredProjects;
	}

	/**
	 * get the projects list
	 *
	 * @return the projects as an xml list
	 */
	@Override
	public String getTitle() {
		String projectName = "";

		// ======================================================================
		// bug tracking mode : populate the Projects
		// ======================================================================
		StringBuffer reponse = new StringBuffer();
		reponse.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");
		// Projects are loaded fresh without a session, so only the configured filter applies. The
		// cached issueGroups are not updated.
		Map collection = CUtils.sortMapByValue(loadProjects());
		Iterator it = collection.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			int projectId = ((Integer) pairs.getKey()).intValue();
			projectName = ((LabeledItem) pairs.getValue()).toString();
			reponse.append("<project id=\"" + projectId + "\" name=\""
					+ CTextUtils.escapeAttributeString(projectName) + "\"/>");
		}
		reponse.append("</list>");

		return reponse.toString();
	}

	/**
	 * Returns the details form of a bug.
	 *
	 * @param bugId
	 * @return the form as an xml string
	 */
	@Override
	public String resolveKey(String bugId) {
		return loadSession(null, bugId);
	}

	@Override
	public String loadSession(HttpSession session, String bugId) {
		// Use the bug id as parameter to get back the Record as an xml string
		String soapString = runQuery(
				(short) 2,
				"SELECT id, reporter_id, handler_id, priority, severity, status, version, summary, bug_text_id FROM mantis_bug_table WHERE id=#external_id#".replaceFirst(
						"#external_id#", bugId.replaceAll("[^0-9]", "")),
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>", "</form>");
		return soapString;
	}

	/**
	 * Retrieves all the issues for the projectId set in parameter. Gets a
	 * map&lt;BugId, ItemRecord&gt;
	 *
	 * @param projectId
	 * @return
	 */
	@Override
	public synchronized Hashtable getIssuesFor(String projectId) {
		return loadIssues(null, projectId);
	}

	/**
	 * Get the issues of a project as a Table of ItemRecord objects
	 *
	 * @param session
	 * @param projectId
	 */
	@Override
	public synchronized Hashtable loadIssues(HttpSession session,
			String projectId) {
		// Get the issue list of the defect project
		final Hashtable issuesforThisProject;

		issuesforThisProject = new Hashtable();

		fetchIssuesInto(
				(short) 1,
				"SELECT mantis_bug_table.id, summary, status, severity, priority, description, username FROM mantis_bug_table, mantis_bug_text_table, mantis_user_table WHERE project_id=#project_id# AND mantis_bug_table.id = mantis_bug_text_table.id AND mantis_bug_table.reporter_id = mantis_user_table.id AND status!=90 ORDER BY id DESC".replaceFirst(
						"#project_id#", ("" + projectId).replaceAll("[^0-9]", "")),
				issuesforThisProject, projectId);
		return issuesforThisProject;

	}

	/**
	 * Refreshes the issues of the project with the given name
	 *
	 * @param projectName
	 */
	@Override
	public void applyFilter(String projectName) {
		CTraceUtils
				.trace((short) 4, AppContext.traceLevel,
						true, "[sql query eng ]  ",
						"-------------------------------------------------------");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[sql query eng ]  ",
				"Retrieving/refreshing all Mantis issues in container "
						+ projectName + "...");
		CTraceUtils
				.trace((short) 4, AppContext.traceLevel,
						true, "[sql query eng ]  ",
						"-------------------------------------------------------");

		// findProjectId only searches projects already loaded. An unknown name returns -1, and
		// then nothing is refreshed.
		int projectId = findProjectId(projectName);

		/*
		 * if the container exists as 3rd party object (projectId) then replace
		 * its content
		 */
		if (projectId >= 0) {

			final Hashtable issuesforThisProject = getIssuesFor("" + projectId);
			projectIssues.put("" + projectId, issuesforThisProject);
		}
	}

	/**
	 * Refreshes the local structure with the list of all projects, and
	 * the issues in these projects.
	 */
	@Override
	public void reloadIssues() {
		// A null session means the configured project filter applies.
		clearSession((HttpSession)null);
	}

	@Override
	public synchronized void clearSession(HttpSession session) {
		CTraceUtils
				.trace((short) 4, AppContext.traceLevel,
						true, "[sql query eng ]  ",
						"-------------------------------------------------------");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[sql query eng ]  ", "Retrieving/refreshing all Mantis issues...");
		CTraceUtils
				.trace((short) 4, AppContext.traceLevel,
						true, "[sql query eng ]  ",
						"-------------------------------------------------------");
		// Both maps are replaced on every reload, so a project no longer returned by the database
		// disappears from issueGroups and projectIssues.
		issueGroups = fetchProjects(session);
		projectIssues = new Hashtable();

		final Enumeration projectIds = issueGroups.keys();
		while (projectIds.hasMoreElements()) {
			final int projectId = ((Integer) projectIds.nextElement())
					.intValue();
			final Hashtable issuesforThisProject = getIssuesFor("" + projectId);
			projectIssues.put("" + projectId, issuesforThisProject);

		}
	}

	/**
	 * Return the title of the request defect...
	 *
	 * @param bugId
	 * @return
	 */
	@Override
	public String describeIssue(int bugId) {
		// The title is just the decimal id. For example, 42 gives "42".
		return "" + bugId;
	}

	@Override
	public CDefectDescriptor createDefectDescriptor(HttpSession session, int connectorFolderIndex, int internalId) {
		CTraceUtils
				.trace((short) 3, AppContext.traceLevel,
						true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[sql query eng ]  ", "- Projects actually accessible: "
						+ issueGroups);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[sql query eng ]  ",
				"- Project Issues actually accessible: " + projectIssues);

		/* Load the folder access rights of the user */
		Vector connectorFolderAccessRights = SessionAuthHelper
				.getBugTrackingFolderAccess(session, connectorFolderIndex);
		CTraceUtils
				.trace((short) 4, AppContext.traceLevel,
						true, "[sql query eng ]  ",
						"[" + JsonApiHelper.sessionId(session)
								+ "] connectorFolderAccessRights="
								+ connectorFolderAccessRights);

		Vector effectiveProjects = ((connectorFolderAccessRights == null) && (issueGroups != null)) ? new Vector(issueGroups.keySet()) : new Vector();
		// As in appendXml, a null access list means no restriction and every project is searched;
		// an empty one yields no projects at all, so the method returns null.
		if(connectorFolderAccessRights != null && connectorFolderAccessRights.size() > 0)
		{
			effectiveProjects = new Vector(connectorFolderAccessRights);
		}

		// ------------------------------------
		// Look for the bug record in the projects
		// ------------------------------------
		for (int i = 0; i < effectiveProjects.size(); i++) {
			String projectId = (Integer) effectiveProjects.get(i) + "";
			CTraceUtils
					.trace((short) 4,
							AppSettings.traceLevel, true, "[thread utils  ]  ",
							"[" + JsonApiHelper.sessionId(session)
									+ "] searching in project " + projectId);
			Hashtable issuesforThisProject = (Hashtable) projectIssues.get("" + projectId);
			// A project that has not been loaded yet is fetched on demand before it is searched.
			if (issuesforThisProject == null) {
				loadProjectIssues(session, Integer.parseInt(projectId));
				issuesforThisProject = (Hashtable) projectIssues.get("" + projectId);
			}
			if (issuesforThisProject != null) {
				Integer[] idListe = (Integer[]) issuesforThisProject.keySet()
						.toArray(new Integer[0]);

				for (int j = 0; j < idListe.length; j++) {
					// Retrieve detailed datas for each defect in the project
					ItemRecord record = (ItemRecord) issuesforThisProject
							.get(idListe[j]);
					// The search is a linear scan over every defect of each accessible project.
					// The first match is returned.
					if (record.recordNumber == internalId) { // the defect is found in this project
						CTraceUtils
								.trace((short) 3,
										AppContext.traceLevel, true,
										"[sql query eng ]  ",
										"bug details found for "
												+ record.recordNumber);

						CDefectDescriptor descriptor = new CDefectDescriptor(
								record.recordNumber,
								record.recordKey,
								record.recordName,
								record.recordSeverity,
								record.recordPriority,
								record.recordLevel,
								Integer.parseInt(projectId),
								"");

						return descriptor;
					}
				}
			}
		}

		// Null means the defect is not in any project this user may access.
		return null;
	}

	/**
	 * Returns the defect counts per user and status, by severity or priority,
	 * as xml
	 *
	 * @param index
	 * @param projectName
	 * @return
	 */
	@Override
	public String formatValue(short index, String projectName) {
		String where = "";

		String condition_severity = "";
		String switchColumns = "";
		String queryType = "";

		// An empty or null project name leaves the condition empty, so the counts cover all
		// projects.
		if (projectName != null && projectName.length() > 0) {
			where = "AND mantis_project_table.name = '"
					+ CTextUtils.escapeStringforRegex(CTextUtils
							.escapeStringForDatabase(projectName)) + "'";
		}

		// Switch on the required string
		switch (index) {
		case 1:
			queryType = "SELECT mantis_user_table.username, mantis_bug_table.status, #type#, COUNT(#type#) FROM mantis_bug_table, mantis_project_table, mantis_user_table WHERE mantis_bug_table.project_id=mantis_project_table.id AND mantis_bug_table.#user_type#_id=mantis_user_table.id #condition_project# GROUP BY mantis_user_table.id, mantis_bug_table.status, #type#";
			// The handler query must be built from the project condition before "where" is reused
			// below to hold the second query. Swapping these two statements would insert a whole
			// query as the condition.
			condition_severity = queryType
					.replaceAll("#condition_project#", where)
					.replaceAll("#type#", "severity")
					.replaceAll("#user_type#", "handler");
			// defects without handler
			where = "SELECT 'not assigned', mantis_bug_table.status, #type#, COUNT(#type#) FROM mantis_bug_table, mantis_project_table WHERE mantis_bug_table.project_id=mantis_project_table.id AND mantis_bug_table.handler_id=0 #condition_project# GROUP BY mantis_bug_table.status, #type#"
					.replaceAll("#condition_project#", where)
					.replaceAll("#type#", "severity")
					.replaceAll("#user_type#", "handler");

			return executeSqlFunction(
					(short) 5, condition_severity,
					where, "", "", "severity", null, null, null, null);

		case 2:
			queryType = "SELECT mantis_user_table.username, mantis_bug_table.status, #type#, COUNT(#type#) FROM mantis_bug_table, mantis_project_table, mantis_user_table WHERE mantis_bug_table.project_id=mantis_project_table.id AND mantis_bug_table.#user_type#_id=mantis_user_table.id #condition_project# GROUP BY mantis_user_table.id, mantis_bug_table.status, #type#";
			condition_severity = queryType
					.replaceAll("#condition_project#", where)
					.replaceAll("#type#", "priority")
					.replaceAll("#user_type#", "handler");
			// defects without handler
			where = "SELECT 'not assigned', mantis_bug_table.status, #type#, COUNT(#type#) FROM mantis_bug_table, mantis_project_table WHERE mantis_bug_table.project_id=mantis_project_table.id AND mantis_bug_table.handler_id=0 #condition_project# GROUP BY mantis_bug_table.status, #type#"
					.replaceAll("#condition_project#", where)
					.replaceAll("#type#", "priority")
					.replaceAll("#user_type#", "handler");

			return executeSqlFunction(
					(short) 5, condition_severity,
					where, "", "", "priority", null, null, null, null);

		// Reporter counts have no 'not assigned' part, so union_query is null and only one query
		// runs.
		case 3:
			return executeSqlFunction(
					(short) 5,
					queryType = "SELECT mantis_user_table.username, mantis_bug_table.status, #type#, COUNT(#type#) FROM mantis_bug_table, mantis_project_table, mantis_user_table WHERE mantis_bug_table.project_id=mantis_project_table.id AND mantis_bug_table.#user_type#_id=mantis_user_table.id #condition_project# GROUP BY mantis_user_table.id, mantis_bug_table.status, #type#"
							.replaceAll("#condition_project#", where)
							.replaceAll("#type#", "severity")
							.replaceAll("#user_type#", "reporter"), null, "",
					"", "severity", null, null, null, null);

		case 4:
			return executeSqlFunction(
					(short) 5,
					queryType = "SELECT mantis_user_table.username, mantis_bug_table.status, #type#, COUNT(#type#) FROM mantis_bug_table, mantis_project_table, mantis_user_table WHERE mantis_bug_table.project_id=mantis_project_table.id AND mantis_bug_table.#user_type#_id=mantis_user_table.id #condition_project# GROUP BY mantis_user_table.id, mantis_bug_table.status, #type#"
							.replaceAll("#condition_project#", where)
							.replaceAll("#type#", "priority")
							.replaceAll("#user_type#", "reporter"), null, "",
					"", "priority", null, null, null, null);

		// Unknown index values return an empty string, not an XML document.
		default:
			return "";
		}
	}

	/**
	 * Reloads all the projects and their issues
	 */
	@Override
	public void reset() {
		reloadIssues();
	}

	@Override
	public void removeIssues(String foldername) {
		applyFilter(foldername);
	}

	/**
	 * Return the names of the open statuses
	 */
	@Override
	public Vector getUsers() {
		// These are the open status names in the order of their codes, 10 to 50.
		Vector users = new Vector(5);
		users.add(new String("New"));
		users.add(new String("Feedback"));
		users.add(new String("Acknowledged"));
		users.add(new String("Confirmed"));
		users.add(new String("Assigned"));
		return users;
	}

	/**
	 * Return the names of the closed statuses
	 */
	@Override
	public Vector getStatuses() {
		// These are the closed status names for codes 80 and 90.
		Vector status = new Vector(2);
		status.add(new String("Resolved"));
		status.add(new String("Closed"));
		return status;
	}

	@Override
	public Vector getPriorities() {
		Vector priorities = new Vector(3);
		priorities.add(new String("Block"));
		priorities.add(new String("Crash"));
		priorities.add(new String("Major"));
		priorities.add(new String("Minor"));
		priorities.add(new String("Tweak"));
		priorities.add(new String("Text"));
		priorities.add(new String("Trivial"));
		return priorities;
	}

	@Override
	public Vector getSeverities() {
		Vector severities = new Vector(3);
		severities.add(new String("Immediate"));
		severities.add(new String("Urgent"));
		severities.add(new String("High"));
		severities.add(new String("Normal"));
		severities.add(new String("Low"));
		severities.add(new String("None"));
		return severities;
	}

	/*
	 * -----------------------------------------------------------------------
	 * ---------------- Private functions
	 * -------------------------------------
	 * -----------------------------------------------------------------------
	 * ----------------
	 */

	/**
	 * Returns the user name of the Mantis user with the given id.
	 *
	 * @param id id of the user
	 * @return the user name
	 */
	private String getUserDisplayName(String id) {
		String concatenated_name = "";
		concatenated_name = runQuery(
				(short) 32,
				"SELECT username, realname FROM mantis_user_table WHERE id=#id#"
						.replaceFirst("#id#", id), "", "");
		return concatenated_name;
	}

	/**
	 * Return the description of a desired bug
	 *
	 * @param desc_field_id id of the bug text
	 * @return Return the description of a desired Mantis bug in a String
	 */
	private String getBugDescription(String desc_field_id) {
		String description = "";
		description = runQuery(
				(short) 33,
				"SELECT description FROM mantis_bug_text_table WHERE id=#id#".replaceFirst(
						"#id#", desc_field_id),
				"", "");

		return description;
	}

	@Override
	public Hashtable getProjectIssues() {
		// This returns the project map keyed by Integer id, not the issues.
		return issueGroups;
	}

	/*
	 * ------------------------------------------------------------------- DB
	 * queries ------------------------------------------------------------------
	 */

	/**
	 * Runs a query and returns its result in XML format.
	 *
	 * @param index query index
	 * @param query the query to process
	 * @param header query header
	 * @param footer query footer
	 * @return Return the result of a query in XML format
	 */
	public String runQuery(short index, String query, String header,
			String footer) {
		// Each overload fills the remaining arguments with empty strings and passes a null union
		// query, so a single query runs.
		return runQueryWithFooter(index, query, header, footer, "", "");
	}

	/**
	 * Runs a query and returns its result in XML format.
	 *
	 * @param index query index
	 * @param query the query to process
	 * @param header query header
	 * @param footer query footer
	 * @param typeName query type ("severity" or "priority")
	 * @param dateFormat
	 * @return Return the result of a query in XML format
	 */
	public String runQueryWithFooter(short index, String query, String header,
			String footer, String typeName, String dateFormat) {
		return runQueryWithAltFooter(index, query, header, footer, typeName,
				dateFormat, "");
	}

	public String runQueryWithAltFooter(short index, String query, String header,
			String footer, String typeName, String dateFormat, String altFooter) {
		return runQueryWithAltQuery(index, query, header, footer, typeName,
				dateFormat, altFooter, "");
	}

	public String runQueryWithAltQuery(short index, String query, String header,
			String footer, String typeName, String dateFormat, String altFooter,
			String altQuery) {
		return executeSqlFunction(index, query, null, header, footer, typeName,
				dateFormat, altFooter, altQuery, "");
	}

	/**
	 * Runs the query of the given function against the Mantis database and
	 * returns its result in XML format.
	 *
	 * @param index query index
	 * @param query the query to process
	 * @param union_query a second query whose result is appended, or null
	 * @return Return the result of a query in XML format
	 */
	public String executeSqlFunction(short index, String query,
			String union_query, String header, String footer, String typeName,
			String dateFormat, String altFooter, String altQuery,
			String userName) {
		// The indicator is switched off only after the connection is freed at the end of the
		// method.
		DatabaseSetup.setStudioVisible(true);

		StringBuffer queryResult = new StringBuffer();
		queryResult.append(header);
		ResultSet rs = null;

		Connection client = null;
		Statement stmt = null;

		try {
			client = AppContext.connectionFactories[currentIndex].getConnection();
			stmt = client.createStatement();

			// Switch on the required request type
			switch (index) {
			case 33:
				CTraceUtils
						.trace((short) 3,
								AppContext.traceLevel, true,
								"[sql query eng ]  ",
								"executing query FUNCTION_GETDEFECT_DESCRIPTION...");
				rs = stmt.executeQuery(query);
				if (rs.next()) {
					queryResult.append(rs.getString(1));
				}
				break;

			case 3:
				CTraceUtils
						.trace((short) 3,
								AppContext.traceLevel, true,
								"[sql query eng ]  ",
								"executing query FUNCTION_GETDEFECT_SUMMARY...");
				rs = stmt.executeQuery(query);
				if (rs.next()) {
					queryResult.append(rs.getString(1));
				}
				break;

			case 2:
				CTraceUtils
						.trace((short) 3,
								AppContext.traceLevel, true,
								"[sql query eng ]  ",
								"executing query FUNCTION_GETDEFECT_DETAILS...");
				rs = stmt.executeQuery(query);
				DefectTreeNode sd = null;

				if (rs.next()) {
					String idstring = DefectTreeNode.uniqueIdFor((short) 10, rs.getInt(1));
					// The details form reads priority, severity and status from the tree node
					// registered under this formatted key, not from the row. The defect must
					// therefore already be in defectNodeIndex.
					FilterableTreeNode tn = (FilterableTreeNode) AppContext.defectNodeIndex.get(idstring);
					sd = (DefectTreeNode) tn.getUserObject();

					// identifier in the tool
					queryResult
							.append("<formItem type=\"integer\"  id=\"2\" name=\""
									+ AppContext.localization.getTerm("label.External_identifier")
									+ "\" value=\"" + rs.getInt(1)
									+ "\" readOnly=\"true\"/>");

					// url for this bug
					queryResult
							.append("<formItem type=\"url_link\" id=\"1\" name=\""
									+ AppContext.localization.getTerm("label.Url")
									+ "\" value=\""
									+ CTextUtils.escapeAttributeString(AppContext.bugTrackingConfigBackup.urlPattern[currentIndex].replace(
											"bug_id",
											CTextUtils
													.escapeURLString(rs
															.getString(1))))
									+ "\" readOnly=\"true\"/>");

					// the remaining fields are only shown with permission 808
					if (AppSettings.hasPermission(808)) {

						// the bug reporter
						queryResult
								.append("<formItem type=\"string\"   id=\"3\" name=\""
										+ AppContext.localization.getTerm("label.Reporter")
										+ "\" value=\""
										+ CTextUtils.escapeAttributeString(getUserDisplayName(rs.getString(2)))
										+ "\" readOnly=\"true\"/>");

						// the bug asigned to
						queryResult
								.append("<formItem type=\"string\"   id=\"4\" name=\""
										+ AppContext.localization.getTerm("label.Assigned_to")
										+ "\" value=\""
										+ CTextUtils
												.escapeAttributeString(getUserDisplayName(rs
														.getString(3)))
										+ "\" readOnly=\"true\"/>");

						// the bug priority
						queryResult
								.append("<formItem type=\"string\"   id=\"5\" name=\""
										+ AppContext.localization.getTerm("label.Priority")
										+ "\" value=\""
										+ getPriorityName(sd.getExternalPriority())
										+ "\" readOnly=\"true\"/>");

						// the bug severity
						queryResult.append("<formItem type=\"string\"   id=\"6\" name=\""
								+ AppContext.localization.getTerm("label.Severity")
								+ "\" value=\""
								+ getSeverityName(sd.getExternalSeverity()) + "\" readOnly=\"true\"/>");

						// the bug status
						queryResult.append("<formItem type=\"string\"   id=\"7\" name=\""
								+ AppContext.localization.getTerm("label.Status")
								+ "\" value=\""
								+ getStatusName(sd.getExternalStatus()) + "\" readOnly=\"true\"/>");

						// the bug summary
						queryResult
								.append("<formItem type=\"string\"   id=\"9\" name=\""
										+ AppContext.localization.getTerm("label.Summary")
										+ "\" value=\""
										+ CTextUtils.escapeAttributeString(rs.getString(8))
										+ "\" readOnly=\"true\"/>");

						// the bug description
						queryResult
								.append("<formItem type=\"html\"     id=\"10\" name=\""
										+ AppContext.localization.getTerm("label.Description") + "\" readOnly=\"true\">");
						queryResult
								.append("<![CDATA["
										+ ((rs.getString(9) == null
												|| rs.getString(9).equals("null") ? ""
												: CTextUtils
														.escapeStringForCDATA(ReportFieldUtils
																.toPseudoHtml((short) 3,
																		getBugDescription(rs.getString(9))))))
										+ "]]>");
						queryResult.append("</formItem>");

					}
				}
				break;

			case 5:
				CTraceUtils
						.trace((short) 3,
								AppContext.traceLevel, true,
								"[sql query eng ]  ",
								"executing query FUNCTION_GETDEFECTFOLDER...");

				final String users_name = typeName;
				rs = stmt.executeQuery(query);
				appendUserCounts(rs, queryResult, users_name);

				// the defects without handler
				if (union_query != null) {
					rs = stmt.executeQuery(union_query);
					appendUserCounts(rs, queryResult, users_name);
				}

				break;

			case 30:

				CTraceUtils.trace((short) 3,
						AppContext.traceLevel, true, "[sql query eng ]  ",
						"executing query FUNCTION_GETBUGTRACKING_PROJECTS...");
				rs = stmt.executeQuery(query);

				// Each row becomes one <project id name/> element. fetchProjects parses exactly
				// these attributes back from the document.
				while (rs.next()) {
					queryResult.append("<project id=\"" + rs.getString(1)
							+ "\" name=\""
							+ CTextUtils.escapeAttributeString(CTextUtils
									.replaceForbiddenCharacters(rs.getString(2)))
							+ "\"/>");
				}
				break;

			case 31:
				CTraceUtils.trace((short) 3,
						AppContext.traceLevel, true, "[sql query eng ]  ",
						"executing query FUNCTION_GETUSER_LIST...");
				rs = stmt.executeQuery(query);

				while (rs.next()) {
					queryResult.append("<choice value=\""
							+ CTextUtils.escapeAttributeString(rs.getString(2))
							+ "\"/>");
				}
				break;

			case 32:
				CTraceUtils.trace((short) 3,
						AppContext.traceLevel, true, "[sql query eng ]  ",
						"executing query FUNCTION_GETUSER_FROM_ID...");
				rs = stmt.executeQuery(query);

				if (rs.next()) {
					queryResult.append(rs.getString(1));
				}

				break;

			// An unknown function id writes nothing between the header and the footer.
			default:
				CTraceUtils.trace((short) 1,
						AppSettings.traceLevel, true, "[thread utils  ]  ",
						"SQL Function Id " + index + " not found !");
				break;
			}

			// The result set and statement are closed here and again in finally. Closing an
			// already closed JDBC ResultSet or Statement has no effect, so the second close only
			// matters when an exception skipped this block.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1,
							AppSettings.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sqle.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1,
							AppSettings.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sqle.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (SQLException sqle) {
			CTraceUtils.trace((short) 1,
					AppSettings.traceLevel, true, "[thread utils  ]  ",
					"SQLException: " + sqle.getMessage());
			CTraceUtils.trace((short) 1,
					AppContext.traceLevel, true, "[thread utils  ]  ", "Query: "
							+ query);
			sqle.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception sqle) {
			CTraceUtils.trace((short) 1,
					AppSettings.traceLevel, true, "[thread utils  ]  ",
					"sql connection lost");
			sqle.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1,
							AppSettings.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sqle.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1,
							AppSettings.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sqle.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}

		// The footer is appended even after an SQL error, so callers always receive the header and
		// footer around whatever rows were written.
		queryResult.append(footer);

		AppContext.connectionFactories[currentIndex].freeConnection(client);

		DatabaseSetup.setStudioVisible(false);

		return queryResult.toString();
	}

	/**
	 * Appends the rows (user, status, severity or priority, count) of the
	 * result set as user/status xml elements, then closes the result set.
	 */
	private void appendUserCounts(ResultSet rs, StringBuffer queryResult, String users_name) {
		String old_user_login_name = null;
		String old_status = null;

		boolean first = true;
		try {
			// for all records found
			while (rs.next()) {
				String user_name = rs.getString(1);
				String status = rs.getString(2);
				String users_availables = rs.getString(3);
				int nb = rs.getInt(4);

				// The nesting below relies on all rows of one user arriving together, and within
				// them all rows of one status. If a user reappears after another user, a second
				// user element with the same name is opened.
				boolean new_user = !user_name.equals(old_user_login_name);
				boolean new_status = !status.equals(old_status);

				// A close tag is written only when there is an open element to close. The first
				// row has none, and a user change closes both the status and the user.
				if (first) { // first record
					first = false;
				} else if (new_user) { // user change
					queryResult.append("      </status>\n");
					queryResult.append("   </user>\n");
				} else if (new_status) { // status change
					queryResult.append("      </status>\n");
				}

				// A new user always opens a fresh status too, even if the status value equals the
				// previous row's status. That is why old_status is reset here and not only in the
				// status branch.
				if (new_user) {
					old_user_login_name = user_name;
					old_status = status;
					queryResult.append("   <user name=\""
							+ CTextUtils.escapeAttributeString(user_name)
							+ "\">\n");
					queryResult.append("      <status name=\""
							+ getStatusName(status) + "\">\n");
				} else if (new_status) {
					old_status = status;
					queryResult.append("      <status name=\""
							+ getStatusName(status) + "\">\n");
				}

				// The comparison ignores case, so "Severity" also selects severity elements. Any
				// other typeName, including the empty string, produces priority elements.
				if (users_name.equalsIgnoreCase("severity")) {
					queryResult.append("         <severity name=\""
							+ getSeverityName(users_availables) + "\" nb=\""
							+ nb + "\"/>\n");
				} else {
					queryResult.append("         <priority name=\""
							+ getPriorityName(users_availables) + "\" nb=\""
							+ nb + "\"/>\n");
				}

			}
			// close the last record user and status
			if (!first) {
				queryResult.append("      </status>\n");
				queryResult.append("   </user>\n");
			}
		} catch (SQLException sqle) {
			CTraceUtils.trace((short) 1,
					AppSettings.traceLevel, true, "[thread utils  ]  ",
					"SQLException: " + sqle.getMessage());
			sqle.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception sqle) {
			CTraceUtils.trace((short) 1,
					AppSettings.traceLevel, true, "[thread utils  ]  ",
					"sql connection lost");
			sqle.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1,
							AppSettings.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sqle.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
	}

	public void fetchIssuesInto(short index, String query, Hashtable issuesHashTable, String projectName) {
		DatabaseSetup.setStudioVisible(true);

		ResultSet rs = null;

		Connection client = null;
		Statement stmt = null;

		try {
			client = AppContext.connectionFactories[currentIndex].getConnection();
			stmt = client.createStatement();

			// Switch on the required request type
			switch (index) {
			case 1:
				CTraceUtils.trace((short) 3,
						AppContext.traceLevel, true, "[sql query eng ]  ",
						"executing query FUNCTION_GETDEFECT_TREE...");
				rs = stmt.executeQuery(query);
				while (rs.next()) {
					// Issues are keyed by the numeric id as an Integer. Readers look them up with
					// Integer keys or with recordNumber, never with the string form.
					issuesHashTable.put(rs.getInt(1),

					new ItemRecord(
							rs.getString(1),
							rs.getInt(1),
							rs.getString(2),
							rs.getString(6),
							rs.getString(7),
							"",
							getPriorityWeight(rs.getString(3)),
							rs.getString(3),
							getSeverityWeight(rs.getString(4)),
							rs.getString(4),
							getStatusWeight(rs.getString(5)),
							rs.getString(5),
							"-",
							projectName
					)
					);
				}
				break;

			// An unknown function id leaves the table unchanged.
			default:
				CTraceUtils.trace((short) 1,
						AppSettings.traceLevel, true, "[thread utils  ]  ",
						"SQL Function Id " + index + " not found !");
				break;
			}

			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1,
							AppSettings.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sqle.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1,
							AppSettings.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sqle.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (SQLException sqle) {
			CTraceUtils.trace((short) 1,
					AppSettings.traceLevel, true, "[thread utils  ]  ",
					"SQLException: " + sqle.getMessage());
			CTraceUtils.trace((short) 1,
					AppContext.traceLevel, true, "[thread utils  ]  ", "Query: "
							+ query);
			sqle.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} catch (Exception sqle) {
			CTraceUtils.trace((short) 1,
					AppSettings.traceLevel, true, "[thread utils  ]  ",
					"sql connection lost");
			sqle.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1,
							AppSettings.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sqle.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sqle) {
					CTraceUtils.trace((short) 1,
							AppSettings.traceLevel, true, "[thread utils  ]  ",
							"SQLException: " + sqle.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}

		AppContext.connectionFactories[currentIndex].freeConnection(client);

		DatabaseSetup.setStudioVisible(false);
	}

	private String getPriorityName(String mantisPriority) {
		// Codes are compared as strings, so "010" or a padded value falls through to "[Unknown]".
		// A null code throws.
		if (mantisPriority.equalsIgnoreCase("10")) {
			return "None";
		} else if (mantisPriority.equalsIgnoreCase("20")) {
			return "Low";
		} else if (mantisPriority.equalsIgnoreCase("30")) {
			return "Normal";
		} else if (mantisPriority.equalsIgnoreCase("40")) {
			return "High";
		} else if (mantisPriority.equalsIgnoreCase("50")) {
			return "Urgent";
		} else if (mantisPriority.equalsIgnoreCase("60")) {
			return "Immediate";
		} else {
			return "[Unknown]";
		}
	}

	/**
	 * Returns the name of the severity corresponding to the value passed in
	 * parameter.
	 *
	 * @param mantisSeverity the code of the desired severity
	 * @return Return the severity
	 */
	private String getSeverityName(String mantisSeverity) {
		// Only multiples of ten from 10 to 80 have names. Other codes give "[Unknown]".
		if (mantisSeverity.equalsIgnoreCase("10")) {
			return "Feature";
		} else if (mantisSeverity.equalsIgnoreCase("20")) {
			return "Trivial";
		} else if (mantisSeverity.equalsIgnoreCase("30")) {
			return "Text";
		} else if (mantisSeverity.equalsIgnoreCase("40")) {
			return "Tweak";
		} else if (mantisSeverity.equalsIgnoreCase("50")) {
			return "Minor";
		} else if (mantisSeverity.equalsIgnoreCase("60")) {
			return "Major";
		} else if (mantisSeverity.equalsIgnoreCase("70")) {
			return "Crash";
		} else if (mantisSeverity.equalsIgnoreCase("80")) {
			return "Block";
		} else {
			return "[Unknown]";
		}
	}

	/**
	 * Return the status name corresponding to the status id passed in
	 * parameter.
	 *
	 * @param mantisStatus id of the desired status
	 * @return Return the status as a String
	 */
	private String getStatusName(String mantisStatus) {
		// Codes 60 and 70 have no name here and show as "[Unknown]".
		if (mantisStatus.equalsIgnoreCase("10")) {
			return "New";
		} else if (mantisStatus.equalsIgnoreCase("20")) {
			return "Feedback";
		} else if (mantisStatus.equalsIgnoreCase("30")) {
			return "Acknowledged";
		} else if (mantisStatus.equalsIgnoreCase("40")) {
			return "Confirmed";
		} else if (mantisStatus.equalsIgnoreCase("50")) {
			return "Assigned";
		} else if (mantisStatus.equalsIgnoreCase("80")) {
			return "Resolved";
		} else if (mantisStatus.equalsIgnoreCase("90")) {
			return "Closed";
		} else {
			return "[Unknown]";
		}
	}

	/**
	 * Converts an external status code to the internal code
	 *
	 * @param externalPriority external status code
	 * @return Return the internal code
	 */
	@Override
	public short getPriorityWeight(String externalPriority) {
		// Worked values: "10" maps to 10; "20" through "50" map to 20; "80" maps to 40; "90" maps
		// to 50. Any other value, including "60", maps to 20.
		if (externalPriority.equalsIgnoreCase("10")) {
			return 10;
		} else if (externalPriority.equalsIgnoreCase("20")
				|| externalPriority.equalsIgnoreCase("30")
				|| externalPriority.equalsIgnoreCase("40")
				|| externalPriority.equalsIgnoreCase("50")) {
			return 20;
		} else if (externalPriority.equalsIgnoreCase("80")) {
			return 40;
		} else if (externalPriority.equalsIgnoreCase("90")) {
			return 50;
		}
		return 20;

	}

	/**
	 * Returns a severity code for the external ID passed in parameter
	 * corresponding to the severity.
	 *
	 * @param externalSeverity id of the severity needed
	 * @return Return the code of the severity
	 */
	@Override
	public short getSeverityWeight(String externalSeverity) {
		// Worked values: "80" and "70" map to 10; "60" maps to 20; "50" maps to 30; "40", "30" and
		// "20" map to 40. Anything else, such as "10", maps to 50.
		if (externalSeverity.equalsIgnoreCase("80")
				|| externalSeverity.equalsIgnoreCase("70")) {
			return 10;
		} else if (externalSeverity.equalsIgnoreCase("60")) {
			return 20;
		} else if (externalSeverity.equalsIgnoreCase("50")) {
			return 30;
		} else if (externalSeverity.equalsIgnoreCase("40")
				|| externalSeverity.equalsIgnoreCase("30")
				|| externalSeverity.equalsIgnoreCase("20")) {
			return 40;
		}
		return 50;
	}

	/**
	 * Converts an external priority code to the internal code
	 *
	 * @param externalStatus external priority code
	 * @return Return the internal code
	 */
	@Override
	public short getStatusWeight(String externalStatus) {
		// Worked values: "40", "50" and "60" map to 10; "30" maps to 20; every other value maps to
		// 30.
		if (externalStatus.equalsIgnoreCase("40")
				|| externalStatus.equalsIgnoreCase("50")
				|| externalStatus.equalsIgnoreCase("60")) {
			return 10;
		}
		if (externalStatus.equalsIgnoreCase("30")) {
			return 20;
		}
		return 30;
	}

	/**
	 * Return the identifier of the loaded project with the given name.
	 *
	 * @param projectName
	 * @return -1 if no correspondance was found, or the project identifier that
	 *         corresponds to the projectName received as a parameter.
	 */
	private int findProjectId(String projectName) {
		Enumeration keysEnumeration;

		keysEnumeration = issueGroups.keys();
		while (keysEnumeration.hasMoreElements()) {
			int projectId = ((Integer) keysEnumeration.nextElement()).intValue();
			// The first project whose stored label equals the name exactly wins. Labels have
			// already had forbidden characters replaced.
			if (((LabeledItem) issueGroups.get(projectId)).label.equals(projectName)) {
				return projectId;
			}
		}
		return -1;
	}
}
