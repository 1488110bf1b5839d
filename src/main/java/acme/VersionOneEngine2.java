/*
 * Loads projects (Scope assets) and their issues from a remote issue tracker's REST data API and
 * presents them as a UI tree, a JSON tree, XML forms and grouped counts. The central step is
 * refreshAll. It calls fetchProjects to rebuild issueGroups (integer id to LabeledItem) and
 * projectIdsByName. It then calls loadIssues for each project, which pages through that project's
 * issues into projectIssues under the project's remote id string. Most other readers
 * (describeIssue, formatValue, applyFilter, createDefectDescriptor) work from those shared tables,
 * so they see whatever the last refresh stored. Per-request session attributes can replace the
 * configured status and issue-type filters.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VersionOneEngine2 extends AbstractQueryEngine implements ImportTask,NumericValues {
	
	/**
	 * Wrapper that performs the authenticated HTTP requests; every remote read in this class goes
	 * through its fetchResource with a path relative to the configured server URL.
	 */
	public final VersionOneEngine client;
	/**
	 * Remote project ids taken from the configured filter string split on ";"; an empty vector
	 * means every project returned by the server is kept.
	 */
	private final Vector filterProjects;
	private final String filterStatus;
	private final String filterIssueTypes;
	private final String filterCustomArgument;
	/**
	 * Maps a project's display name to its remote id string. fetchProjects replaces it on every
	 * call, and applyFilter and formatValue use it to turn a project label back into the
	 * projectIssues key.
	 */
	private Hashtable projectIdsByName;

	/**
	 * Reads every setting for connector slot currentIndex from the backed-up bug-tracking
	 * configuration. In the "User's login credentials" authentication mode,
	 * AppSettings.currentBuildName is passed as the username and AppSettings.currentCampaignName
	 * as the password. This applies only when those values are non-null and no non-blank per-user
	 * username is enabled for this slot. Otherwise the configured username and password are used.
	 */
	public VersionOneEngine2(int currentIndex) {
		this( 
				currentIndex,
				AppSettings.bugTrackingConfigBackup.urlXmlRpcServer[currentIndex], 
				( (
						AppSettings.bugTrackingConfigBackup.authentication[currentIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)") 
						&& AppSettings.currentBuildName != null
						&& (!AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[currentIndex]
								 || AppSettings.userPreferences.thirdPartyBugTrackingUsername[currentIndex] == null
								 || AppSettings.userPreferences.thirdPartyBugTrackingUsername[currentIndex].trim().length() <= 0)
				) ? 
						AppSettings.currentBuildName : AppSettings.bugTrackingConfigBackup.username[currentIndex] 
				), 
				( (
						AppSettings.bugTrackingConfigBackup.authentication[currentIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)") 
						&& AppSettings.currentCampaignName != null
						&& (!AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[currentIndex]
								 || AppSettings.userPreferences.thirdPartyBugTrackingUsername[currentIndex] == null
								 || AppSettings.userPreferences.thirdPartyBugTrackingUsername[currentIndex].trim().length() <= 0)
				) ? 
						AppSettings.currentCampaignName : AppSettings.bugTrackingConfigBackup.getPassword(currentIndex) 
				), 
				AppSettings.bugTrackingConfigBackup.filterProjects[currentIndex], 
				AppSettings.bugTrackingConfigBackup.filterStatus[currentIndex], 
				AppSettings.bugTrackingConfigBackup.filterIssueTypes[currentIndex],
				AppSettings.bugTrackingConfigBackup.filterCustomArgument[currentIndex]
		);
	}

	
	/**
	 * Only stores settings and creates the client; no request is made here, so connection problems
	 * show up later, in testConnection or the first refresh.
	 */
	public VersionOneEngine2( 
			int currentIndex,
			String urlXmlRpcServer, 
			String username, 
			String password, 
			String filterProjectKeyVector, 
			String filterStatusVector,
			String filterIssueTypeVector, 
			String filterCustomArgument
	) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "instantiate the VersionOne engine " + urlXmlRpcServer + "...");
		
		this.currentIndex = currentIndex;
		// For example, "12;40" becomes the vector ["12", "40"], and these strings are compared
		// with the remote ids parsed in fetchProjects.
		this.filterProjects = CConversionUtils.delimitedStringToStringVector(filterProjectKeyVector, ";");
		this.filterStatus = filterStatusVector;
		this.filterIssueTypes = filterIssueTypeVector;
		this.filterCustomArgument = filterCustomArgument;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> url                           = " + urlXmlRpcServer + ".");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> username                      = " + username+ ".");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> server filterProjectKeyVector = " + filterProjects+ ".");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> server filterStatusVector     = " + filterStatusVector+ ".");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> server filterIssueTypes       = " + filterIssueTypeVector+ ".");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "If running from the REST API server, the filters can be overwritten on the fly");

		this.client = new VersionOneEngine(currentIndex, urlXmlRpcServer, username, password);
	}

	/**
	 * Returns RESULT_OK only when at least one project can be listed. An empty project table shows
	 * the invalid-connection dialog and aborts. A failed request, where fetchProjects returns null
	 * and the size call then throws, is caught by the Throwable handler and also aborts.
	 */
	public short testConnection() {
		try {
			// Assigning issueGroups here leaves the project list cached for later callers even
			// though no issues are loaded yet.
			this.issueGroups = fetchProjects();
			if(issueGroups.size()==0) {
				DatabaseSetup.showErrorDialog(
						AppSettings.localization.getTerm("error.title.Sql_error"),
						AppSettings.localization.getTerm("error.content._Invalid_connection"),
						AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings")
						);		
				return DatabaseSetup.RESULT_ABORT;
			}
			return DatabaseSetup.RESULT_OK;
		} catch (Throwable e) {
			e.printStackTrace();
			return DatabaseSetup.RESULT_ABORT;
		}
	}

	/**
	 * Rebuilds the defect UI tree from a full refresh: one project node per issueGroups entry,
	 * each holding its issue nodes. The global node and search indexes are replaced first, so
	 * entries from an earlier tree do not remain.
	 */
	@Override
	public void populateTree(FilterableTreeNode rootProjects, boolean ready, final HashMap customFieldIdentifierCache) {
		this.ready =ready;
		DatabaseSetup.setStudioVisible(true);
		AppSettings.defectNodeIndex = new Hashtable<>();
		AppSettings.defectSearchIndex  = new Hashtable<>();

		// A null session means the configured filters apply with no per-request overrides.
		refreshAll((HttpSession)null, ready); 
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: " + issueGroups);
		
		/* List Projects */
		if (issueGroups.size() > 0) {			
			Integer curId;

			/* Build dynamic tree */
			Map.Entry entry;
			LabeledItem curProject;
			// Projects are added in the order produced by CUtils.sortMapByValue over the
			// LabeledItem values.
			for (Object obj : CUtils.sortMapByValue(issueGroups).entrySet()) {

				entry = (Map.Entry)obj;
				curId = (Integer)entry.getKey();

				curProject = (LabeledItem)entry.getValue();

				DefectTreeNode UI_project = new DefectTreeNode((short) 3, curId.intValue(), curProject.label, curProject.value);
				FilterableTreeNode fl_UI_project = new FilterableTreeNode(UI_project);
				rootProjects.add(fl_UI_project);
				ServiceLocator.getTreeManager();
				TreeNotifier.addNode((short) 9, fl_UI_project);

				// projectIssues is keyed by the project's remote id string (curProject.value),
				// which is the key refreshAll used when storing each project's issues.
				Hashtable<Integer, ItemRecord> hashProjectIssues = (Hashtable<Integer, ItemRecord>)projectIssues.get(curProject.value);

				Integer[] keys = hashProjectIssues.keySet().toArray(new Integer[0]);
				// Keys are sorted ascending and then read from the end, so the newest ids come
				// first; for example, keys 3, 7 and 12 are added as 12, 7, 3.
				Arrays.sort(keys);

				/* List defects for each project */
				for (int i = keys.length-1; i >= 0; i--) {

					Integer key = keys[i];

					ItemRecord rec = hashProjectIssues.get(key);
					// The cache supplies the id list attached to each defect node; a missing entry
					// gives a count of 0 and an empty list.
					CIdArrayDescriptor descrCacheElement = (CIdArrayDescriptor)customFieldIdentifierCache.get(rec.recordNumber);

					// 50 is the weight getStatusWeight gives to "Done", so such records are left
					// out unless ready is true.
					if (ready || rec.recordSeverity != 50) {

						DefectTreeNode UI_defect = new DefectTreeNode((short) 10, rec.recordNumber, rec.recordName, rec.recordSeverity, rec.recordPriority, rec.recordLevel, 0, descrCacheElement == null? 0:descrCacheElement.idArray.size(), descrCacheElement == null?new ArrayList():descrCacheElement.idArray, rec.recordKey, rec.recordStatus, rec.recordCategory, rec.recordDate);

						FilterableTreeNode fl_UI_defect = new FilterableTreeNode(UI_defect);

						fl_UI_project.add(fl_UI_defect);
						ServiceLocator.getTreeManager();
						TreeNotifier.addNode((short) 9, fl_UI_defect);
					}
				}
			}
		}

		DatabaseSetup.setStudioVisible(false);
	}


	/**
	 * Appends the project and issue tree as JSON objects to treeStringBuffer. The caller must
	 * supply the enclosing brackets and any comma before the first project.
	 */
	@Override
	public void appendXml(final HttpSession s, int connectorIndex, short cId, String cName, final StringBuffer treeStringBuffer, final HashMap customFieldIdentifierCache) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting defect tree (API)...");
		ready =true;

		// A null access list means the session may see every project; otherwise only projects
		// whose ids it contains are written.
		final Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(s, connectorIndex);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(s) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);

		// The refresh and the reads of issueGroups and projectIssues happen under one lock, so a
		// concurrent refresh cannot replace the tables while the JSON is being built.
		synchronized (this) {
		refreshAll(s, ready);

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: " + issueGroups);
		/* List Projects */
		if (issueGroups.size() > 0) {

			Integer curId;

			Map.Entry entry;
			LabeledItem curProject;
			// Tracks whether a project object has already been written, so a comma is placed
			// between projects but not before the first one.
			boolean folderAccessingNotFirst = false;
			for (Object obj : CUtils.sortMapByValue(issueGroups).entrySet()) {
				entry = (Map.Entry)obj;
				curId = (Integer)entry.getKey();

				curProject = (LabeledItem)entry.getValue();
				if (connectorFolderAccessRights == null || connectorFolderAccessRights.contains(curId.intValue())) {

					if (folderAccessingNotFirst) {
						treeStringBuffer.append(",");
					} else {
						folderAccessingNotFirst = true;
					}

					treeStringBuffer.append("{");	
					treeStringBuffer.append("\"type\":\"fl\",");
					treeStringBuffer.append("\"cId\":" + cId + ",");
					treeStringBuffer.append("\"cIndex\":" + connectorIndex + ",");
					treeStringBuffer.append("\"id\":" + curId.intValue() + ",");
					// Labels are HTML-escaped first and then JSON-escaped, so markup in a project
					// name reaches the client as text.
					treeStringBuffer.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(curProject.label)) + "\",");					 
					treeStringBuffer.append("\"key\":\"" + CTextUtils.escapeJsonValue(curProject.value) + "\",");
					treeStringBuffer.append("\"childs\":[");

					Hashtable<Integer, ItemRecord> hashProjectIssues = (Hashtable<Integer, ItemRecord>)projectIssues.get(curProject.value);

					Integer[] keys = hashProjectIssues.keySet().toArray(new Integer[0]);
					Arrays.sort(keys);

					/* List defects for each project */
					for (int i = keys.length-1; i >= 0; i--) {

						Integer key = keys[i];

						ItemRecord rec = hashProjectIssues.get(key);
						CIdArrayDescriptor descrCacheElement = (CIdArrayDescriptor)customFieldIdentifierCache.get(rec.recordNumber);
						// The cached id list is emitted with its toString form as the value of
						// "T"; with no cache entry, "[]" is written.
						String allocatedTimeStr = descrCacheElement == null ? "[]" : descrCacheElement.idArray.toString();
						if (ready || rec.recordSeverity != 50) {
							// The JSON field names do not follow the record fields one to one:
							// "status" takes recordSeverity, "severity" takes recordPriority,
							// "priority" takes recordLevel, and their string forms come from
							// recordStatus, recordCategory and recordDate.
							treeStringBuffer.append("{\"type\":\"d\",\"cId\":" + cId + ",\"cIndex\":" + connectorIndex + ",\"id\":" + rec.recordNumber + ",\"key\":\"" + CTextUtils.escapeJsonValue(rec.recordKey) + "\",\"name\":\"" + CTextUtils.escapeJsonValue("[" + rec.recordKey + "] " + ErrorHandler2.escapeHtml(rec.recordName)) + "\",\"status\":\"" + rec.recordSeverity + "\",\"statusStr\":\"" + CTextUtils.escapeJsonValue(rec.recordStatus) + "\",\"severity\":\"" + rec.recordPriority + "\",\"severityStr\":\"" + CTextUtils.escapeJsonValue(rec.recordCategory) + "\",\"priority\":\"" + rec.recordLevel + "\",\"priorityStr\":\"" + CTextUtils.escapeJsonValue(rec.recordDate) + "\",\"nbD\":1,\"T\":" + allocatedTimeStr + "}");
							if (i > 0) {
								treeStringBuffer.append(",");
							}
						}
					}
					// Removes a comma left after the final written issue so the children array
					// stays valid JSON; an empty array ends in "[" and is left alone.
					if (treeStringBuffer.charAt(treeStringBuffer.length() - 1) == ',') {
						treeStringBuffer.deleteCharAt(treeStringBuffer.length() - 1);
					}
					treeStringBuffer.append("]}");

				}
			}
		}
		}
	}	

	/**
	 * Convenience overloads that fall through to the three-argument form with no session and
	 * closed issues included.
	 */
	private synchronized Hashtable fetchProjects() {
		return fetchProjects((HttpSession)null);
	}

	private synchronized Hashtable fetchProjects(final HttpSession session) {
		return fetchProjects(session, true);
	}

	/**
	 * Lists every Scope asset by name and keeps those allowed by filterProjects. Each kept project
	 * goes into the returned table under its integer id and into projectIdsByName under its name.
	 * It returns null, not an empty table, when the response is empty or any step throws, so
	 * callers that call size() on the result need the request to succeed.
	 */
	private synchronized Hashtable fetchProjects(final HttpSession session, boolean includeClosedIssues) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting all projects...");
		Hashtable projects_hashtable = new Hashtable<Integer, LabeledItem>();
		projectIdsByName = new Hashtable();
		
		// Works on a copy, so the contains checks below do not touch the shared filter vector.
		Vector filterProjectList = new Vector(filterProjects);


		try {
			String result = client.fetchResource("rest-1.v1/Data/Scope?select=Name");
			if(result==null || result.length()==0) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
				return null;
			}
			
			Document doc = CXmlDocumentFactory.createXMLDoc(result);
			NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "//Asset");

			String remoteId;
			
			// length of the "Scope:" prefix of the asset id
			int id_6 = 6;
			
			for (int i = 0; i < nodes.getLength(); i++) {
				// For example, an asset id "Scope:1234" gives remoteId "1234" and id 1234;
				// parseInt throws on a non-numeric suffix, which ends the whole listing with null.
				remoteId = nodes.item(i).getAttributes().getNamedItem("id").getNodeValue().substring(id_6);
				int id = Integer.parseInt(remoteId);
				
				// An empty filter keeps every project; otherwise only listed remote ids pass.
				if (filterProjectList.contains(remoteId) || filterProjectList.isEmpty()) {
					final String remoteName = CXmlDocumentFactory.getNodeStringValueFromXPath(nodes.item(i),"Attribute[@name='Name']");
					projects_hashtable.put(id, new LabeledItem(remoteId, remoteName, id));
					// A later project with the same name replaces an earlier one in this map, so
					// name lookups reach only one of them.
					projectIdsByName.put(remoteName, remoteId);
				}
			}
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't get project list: " + e);
			return null;
		}
		return projects_hashtable;
	}


	@Override
	public synchronized Hashtable getIssuesFor(final String projectCode) {
		return loadIssues((HttpSession)null, projectCode);
	}

	@Override
	public synchronized Hashtable loadIssues(final HttpSession session, final String projectCode) {
		return fetchIssues(session, projectCode, true);
	}

	/**
	 * Pages through every issue of one project and returns them keyed by their integer asset id.
	 * It returns null when any page comes back empty or null, even if earlier pages were read, and
	 * returns the issues gathered so far when parsing throws.
	 */
	public synchronized Hashtable fetchIssues(final HttpSession session, final String projectRemoteId, boolean includeClosedIssues) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all VersionOne issues in project " + projectRemoteId + "...");
		Hashtable issuesHashtable = new Hashtable();		


		String localFilterStatus = filterStatus;		
		String localFilterIssueType = filterIssueTypes;

		// Non-blank session attributes override the configured status and issue-type filters for
		// this request only; the fields themselves are not changed.
		if(session!=null) {
			if ( session.getAttribute("thirdparty.bugtracking.filter.status") != null
				&& ((String)session.getAttribute("thirdparty.bugtracking.filter.status")).trim().length() > 0
				) {
				localFilterStatus = ((String)session.getAttribute("thirdparty.bugtracking.filter.status"));
			}
			if ( session.getAttribute("thirdparty.bugtracking.filter.issuetypes") != null
					&& ((String)session.getAttribute("thirdparty.bugtracking.filter.issuetypes")).trim().length() > 0
					) {
					localFilterIssueType = ((String)session.getAttribute("thirdparty.bugtracking.filter.issuetypes"));
				}
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "overwrittenFilterStatus = "+localFilterStatus);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "overwrittenFilterIssueType = "+localFilterIssueType);

		
		String limitationClause = "";

		// ParentMeAndUp selects issues in the project and in its child scopes.
		limitationClause += "&where=Scope.ParentMeAndUp='Scope:"+projectRemoteId+"'";

		if (localFilterStatus != null && localFilterStatus.trim().length() > 0) {
			// Status names are sent through a $myStatus parameter; semicolons still present after
			// URL escaping become commas, so several statuses can be listed in one value.
			limitationClause += ";Status.Name=$myStatus&with=$myStatus="+CTextUtils.escapeURLString(localFilterStatus).trim().replaceAll(";", ",");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "filtering criteria \"" + limitationClause + "\"");
		}
		// The custom argument is appended without any separator, so a configured value has to
		// begin with its own "&" or ";" to form a valid query.
		limitationClause += filterCustomArgument.trim();

		/* Support for paging */
		int page = 1;
		int startIndex = 0;

		// Each request asks for 2000 assets starting at startIndex, for example "&page=2000,0" and
		// then "&page=2000,2000". The loop stops at the first page with no Asset nodes.
		int POST_PAGE_SIZE = 2000;

		while (true) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "retrieving issues (page=" + page + " startIndex=" + startIndex + ")...");

			String xmlQueryRestfulString = limitationClause + "&page=" + POST_PAGE_SIZE + "," + startIndex;

			// The issue-type filter is used directly as the asset type segment of the path, so it
			// must name a single asset type.
			final String myData = client.fetchResource("rest-1.v1/Data/" + localFilterIssueType +"?select=Number,Name,Description,Priority.Name,Status.Name,FoundBy,Owners.Nickname" + xmlQueryRestfulString);

			if(myData==null || myData.length()==0) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
				return null;
			}

			int issueRemoteId;
			try {
				Document doc = CXmlDocumentFactory.createXMLDoc(myData);
				NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "//Asset");

				// An empty page is the normal end of paging and returns everything collected so
				// far.
				if(nodes.getLength()==0) {
					break;
				}
				for(int i=0;i<nodes.getLength();i++) {
					Node node = nodes.item(i);
					final String id = node.getAttributes().getNamedItem("id").getNodeValue();
					// For example, "Defect:5678" gives 5678, the text after the first colon.
					issueRemoteId = Integer.parseInt(id.substring(id.indexOf(":")+1));
					
					String pKey=""; // "Number"
					String summary=""; // Name
					String priorityName="";
					String description="";
					String reporterName="";
					String roShortName="";
					String statusName="";
					boolean status = true;
					
					// This comparison runs before the attribute loop fills statusName, so it still
					// sees the empty string.
					if(statusName.equalsIgnoreCase("Done")) {
						status = false;
					}
					
					if (status||  includeClosedIssues) {
						NodeList childNodes = node.getChildNodes();
						for(int j=0;j<childNodes.getLength();j++) {
							Node childNode = childNodes.item(j);
							
							// Every child of an Asset is expected to carry a name attribute; an
							// attribute with no text child is skipped below and keeps its empty
							// default.
							final String name = childNode.getAttributes().getNamedItem("name").getNodeValue();
							
							Node value = childNode.getFirstChild();
							if(value==null) continue;
							
							if(name.equals("Number"))
								pKey = value.getNodeValue();
							else if(name.equals("Name"))
								summary = value.getNodeValue();
							else if(name.equals("Priority.Name"))
								priorityName = value.getNodeValue();
							else if(name.equals("Status.Name"))
								statusName =value.getNodeValue();	
							else if(name.equals("Description"))
								description = value.getNodeValue();
							else if(name.equals("FoundBy"))
								reporterName =value.getNodeValue();
							else if(name.equals("Owners.Nickname"))
								roShortName = value.getFirstChild().getNodeValue();
						}
	
						// The status weight, the "-" severity and the priority weight are computed
						// here once, so later readers compare stored numbers instead of names.
						ItemRecord rec = new ItemRecord(
								pKey, 
								issueRemoteId, 
								summary,
								description,
								reporterName,
								roShortName,
								getStatusWeight(statusName),
								statusName,
								getSeverityWeight("-"),
								"-",
								getPriorityWeight(priorityName),
								priorityName,
								pKey,
								projectRemoteId
								);
						// A repeated asset id across pages replaces the earlier record instead of
						// adding a second one.
						issuesHashtable.put(issueRemoteId,  rec);
					}
			}
			} catch (Exception e) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while retrieving bugs (page=" + page + " startIndex=" + startIndex + ")...");
				e.printStackTrace();
				// The dialog is modal and uses a null parent, so a failure here blocks the calling
				// thread until the user closes it.
				JOptionPane.showMessageDialog(null, 
						"<html><body>An error has been detected while retrieving some bugs from the VersionOne server<br/>" + "A network failure has occured</body></html>", "Connection Error", JOptionPane.INFORMATION_MESSAGE);
				return issuesHashtable;
			}
			// startIndex advances by the page size while page only counts requests for the trace
			// output.
			startIndex+=POST_PAGE_SIZE;
			page++;
		}
		return issuesHashtable;
	}


	@Override
	public void reloadIssues() {
		clearSession((HttpSession)null);
	}

	@Override
	public void clearSession(final HttpSession session) {
		refreshAll(session, true);
	}

	/**
	 * Replaces issueGroups and projectIssues together. A project whose issue load returns null
	 * gets an empty table, so later lookups by its remote id find a table rather than null.
	 */
	public synchronized void refreshAll(final HttpSession session, boolean includeClosedIssues) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all versionone issues...");
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
		
		LabeledItem tmpLabeledItem;

		issueGroups = fetchProjects(session, includeClosedIssues); //refresh list

		// A new table is assigned rather than the old one cleared, so readers holding the previous
		// reference keep a consistent snapshot.
		projectIssues = new java.util.Hashtable<String,Hashtable>();

		Hashtable hashtable;

		if (issueGroups.size() > 0) {

			for (Enumeration keys = issueGroups.keys(); keys.hasMoreElements();) {

				// Each Hashtable key is an Integer project id; the stored LabeledItem's value is
				// the remote id string passed to loadIssues.
				tmpLabeledItem = (LabeledItem)issueGroups.get(((Integer)keys.nextElement()).intValue());

				hashtable = loadIssues(session, tmpLabeledItem.value);
				if (hashtable == null) {
					hashtable = new Hashtable();
				}

				projectIssues.put(tmpLabeledItem.value, hashtable);
			}
		}
	}

	/**
	 * Reloads the issues of the project whose display name is given and stores them under its
	 * remote id; an unknown name leaves every table unchanged.
	 */
	@Override
	public void applyFilter(String currentProjectLabel) {
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all versionone issues in container " + currentProjectLabel + "...");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
		// projectIdsByName is filled by fetchProjects, so a refresh or a project listing must have
		// run before this lookup can succeed.
		String remoteId = (String)projectIdsByName.get(currentProjectLabel);
		if (remoteId == null) {
			return;
		}
		Hashtable hashtable = getIssuesFor(remoteId);
		if (hashtable == null) {
			hashtable = new Hashtable();
		}
		
		projectIssues.put(remoteId, hashtable);
	}

	/**
	 * Loads everything when no issues are cached, then scans the projects in enumeration order and
	 * returns the key of the first issue whose id matches bugId, or "not found".
	 */
	@Override
	public String describeIssue(int bugId) {

		if (projectIssues == null || projectIssues.size() == 0) {

			reloadIssues();
		}

		for (Enumeration e1 = issueGroups.keys(); e1.hasMoreElements();) {

			// The Integer project id is turned into a string, which is the same text as the remote
			// id string that refreshAll used as the key when the server id has no leading zeros.
			String projectKey =  e1.nextElement()+"";

			Hashtable issues = (Hashtable)projectIssues.get(projectKey);

			if (issues.containsKey(bugId)) {

				ItemRecord issue = (ItemRecord)issues.get(bugId);

				return issue.recordKey;
			}
		}

		return "not found";
	}


	/**
	 * Returns an XML list with one project element per accessible project, built from a fresh
	 * fetchProjects request. The call also rebuilds projectIdsByName but leaves issueGroups
	 * unchanged.
	 */
	@Override
	public String getTitle() {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");


		Hashtable<Integer, LabeledItem> list = fetchProjects();
		for(Enumeration<Integer> en =list.keys(); en.hasMoreElements(); ) {
			int id = en.nextElement();
			String name = list.get(id).label;
			xml.append("<project id=\"" + id + "\" name=\"" + CTextUtils.escapeAttributeString(name) + "\"/>");
		}
		xml.append("</list>");
		return xml.toString();
	}

	@Override
	public Hashtable getProjectIssues() {
		return issueGroups;
	}

	@Override
	public String resolveKey(String pKey) {
		return loadSession((HttpSession)null, pKey);
	}

	/**
	 * Reads one issue by its asset path and returns it as an XML form. Reporter, assignee,
	 * priority, status, summary and description are added only when the user has permission 808.
	 * The external identifier, link and sprint are always present.
	 */
	@Override
	public String loadSession(final HttpSession session, String pKey) {
		String localFilterIssueType = filterIssueTypes;
		
		if( session != null
				&&  session.getAttribute("thirdparty.bugtracking.filter.issuetypes") != null
				&& ((String)session.getAttribute("thirdparty.bugtracking.filter.issuetypes")).trim().length() > 0
				) {
			localFilterIssueType = (String)session.getAttribute("thirdparty.bugtracking.filter.issuetypes");			
		}

		// pKey is appended as the asset path segment after the issue type, so it must be the form
		// the server accepts in that position.
		final String myData = client.fetchResource("rest-1.v1/Data/" + localFilterIssueType + "/"+pKey+"?select=Number,Name,Description,Priority.Name,Status.Name,FoundBy,Owners.Nickname,Timebox.Name");
		
		Document doc = CXmlDocumentFactory.createXMLDoc(myData);
		Node node = CXmlDocumentFactory.getNodeFromXPath(doc, "//Asset");
		

		String num ="";
		String name ="";
		String description="";
		String level="";
		String status ="";
		String creator="";
		StringBuffer assignedTo = new StringBuffer();
		String sprint = "";
			
		NodeList childNodes3 = node.getChildNodes();
		for(int j=0;j<childNodes3.getLength();j++) {
			Node child2 = childNodes3.item(j);

			String key = child2.getAttributes().getNamedItem("name").getNodeValue();

			Node value = child2.getFirstChild();
			if(value==null) continue;

			if(key.equals("Number"))
				num = value.getNodeValue();
			else if(key.equals("Name"))
				 name = value.getNodeValue();
			else if(key.equals("Description"))
				 description = value.getNodeValue();
			else if(key.equals("Priority.Name"))
				 level = value.getNodeValue();
			else if(key.equals("Status.Name"))
				 status = value.getNodeValue();
			else if(key.equals("FoundBy"))
				 creator = value.getNodeValue();
			else if(key.equals("Owners.Nickname")) {
				// Every owner text node is kept and joined with ", "; for example, two owners
				// "ann" and "bob" give "ann, bob".
				NodeList childNodes2 = value.getChildNodes();
				for (int i=0;i<childNodes2.getLength();i++) {
					assignedTo.append(childNodes2.item(i).getNodeValue());
					if (i<childNodes2.getLength()-1) {
						assignedTo.append(", ");
					}
				}
			}else if(key.equals("Timebox.Name"))
				sprint =  value.getNodeValue();
			
		}
			
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
		xml.append("<formItem type=\"string\"   id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\"" + CTextUtils.escapeAttributeString(num) + "\" readOnly=\"true\"/>");
		// Each occurrence of "bug_id" in the configured URL pattern is replaced with pKey;
		// replaceAll treats the pattern as a regular expression and pKey as a replacement string.
		xml.append("<formItem type=\"url_link\" id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Url") + "\" value=\"" + CTextUtils.escapeAttributeString(AppSettings.bugTrackingConfigBackup.urlPattern[currentIndex].replaceAll("bug_id", pKey)) + "\" readOnly=\"true\"/>");
		if (AppSettings.hasPermission(808)) {
			xml.append("<formItem type=\"string\"   id=\"3\"  name=\"" + AppSettings.localization.getTerm("label.Reporter") + "\" value=\"" + CTextUtils.escapeAttributeString(creator) + "\" readOnly=\"true\"/>");
			xml.append("<formItem type=\"string\"   id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Assigned_to") + "\" value=\"" + CTextUtils.escapeAttributeString(assignedTo.toString()) + "\" readOnly=\"true\"/>");
			xml.append("<formItem type=\"string\"   id=\"5\"  name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"" + CTextUtils.escapeAttributeString(level) + "\" readOnly=\"true\"/>");
			xml.append("<formItem type=\"string\"   id=\"7\"  name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" + CTextUtils.escapeAttributeString(status) + "\" readOnly=\"true\"/>");
			xml.append("<formItem type=\"string\"   id=\"9\"  name=\"" + AppSettings.localization.getTerm("label.Summary") + "\" value=\"" + CTextUtils.escapeAttributeString(name) + "\" readOnly=\"true\"/>");
			xml.append("<formItem type=\"web\"      id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" readOnly=\"true\">");
			// A description equal to the literal text "null" is treated as absent and gives an
			// empty CDATA section.
			xml.append("<![CDATA[" + (description != null && !description.equals("null") ? CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml((short) 8, description)) : "") + "]]>");
			xml.append("</formItem>");
		}
		xml.append("<formItem type=\"string\"   id=\"102\"  name=\"Sprint\"   value=\"" + CTextUtils.escapeAttributeString(sprint) + "\" readOnly=\"true\"/>");
		xml.append("</form>");

		return xml.toString();
	}

	/**
	 * Finds the record with id defectId and wraps it with its project id and the pattern URL. The
	 * search covers every cached project when the session has no access list, or only the listed
	 * projects otherwise. An empty list yields null.
	 */
	@Override
	public CDefectDescriptor createDefectDescriptor(final HttpSession s, int connectorIndex, int defectId) {
		ItemRecord tmp;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Projects actually accessible: " + issueGroups);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Project Issues actually accessible: " + projectIssues);

		final Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(s, connectorIndex);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "[" + JsonApiHelper.sessionId(s) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);

		// With no access list, the project ids from issueGroups are searched; if issueGroups is
		// also null the list is empty and null is returned.
		Vector projectsList = ((connectorFolderAccessRights == null) && (issueGroups != null)) ? new Vector(issueGroups.keySet()) : new Vector();

		// Only projects in the session's access list are searched; a null list means no restriction
		// and every project is searched. An empty list means no project is searched, and null is returned.
		if (connectorFolderAccessRights != null && connectorFolderAccessRights.size() > 0) {
			projectsList = new Vector(connectorFolderAccessRights);
		}

		Hashtable issuesByProject;
		Integer[] remoteIds;

		for (int i = 0; i < projectsList.size(); i++) {

			int fl_id = ((Integer)projectsList.get(i)).intValue();
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(s) + "] searching in project " + fl_id);
			// Project issues are cached under the project id's string form; a miss triggers
			// loadProjectIssues and a second lookup.
			issuesByProject = (Hashtable)projectIssues.get(fl_id + "");

			if (issuesByProject == null) {
				loadProjectIssues(s, fl_id);
				issuesByProject = (Hashtable)projectIssues.get(fl_id + "");
			}

			if (issuesByProject != null) {

				remoteIds = (Integer[])issuesByProject.keySet().toArray(new Integer[0]);

				for (int j = 0; j < remoteIds.length; j++) {

					tmp = (ItemRecord)issuesByProject.get(remoteIds[j]);

					// The match is on the record's id, not on a table key, so every record of each
					// searched project is checked in turn.
					if (tmp.recordNumber == defectId) {

						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "bug details found for " + tmp.recordNumber);
						return new CDefectDescriptor(
								tmp.recordNumber, 
								tmp.recordKey, 
								tmp.recordName, 
								tmp.recordSeverity, 
								tmp.recordPriority, 
								tmp.recordLevel, 
								fl_id, 
								AppSettings.bugTrackingConfigBackup.urlPattern[currentIndex].replace("bug_id", ""+tmp.recordNumber)
								);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Counts issues grouped by a user field, then by status, then by a level field, and writes
	 * nested user/status XML elements with one count element per level. An empty project name
	 * covers every project in issueGroups. Otherwise the name is turned into a remote id through
	 * projectIdsByName, and an unknown name gives an empty result.
	 */
	@Override
	public String formatValue(short value, String project) {

		HashMap aIssueGroups = new HashMap();

		Hashtable aProjectIssues;
		Enumeration enumer;
		LabeledItem tmpItem;

		ItemRecord issue;

		Hashtable users = new Hashtable();

		if (project.equals("")) {

			for (enumer = issueGroups.keys(); enumer.hasMoreElements();) {

				tmpItem = (LabeledItem)issueGroups.get(enumer.nextElement());

				aProjectIssues = (Hashtable) projectIssues.get(tmpItem.value);

				if (aProjectIssues != null) {

					// Issues from all projects are merged into one table by issue id, so an id
					// found in two projects is counted once.
					users.putAll(aProjectIssues);
				}
			}

		} else {

			String remoteId = (String)projectIdsByName.get(project);

			if (remoteId != null && projectIssues.get(remoteId) != null) {
				users = (Hashtable) projectIssues.get(remoteId);
			}
		}

		Object p;

		for (enumer = users.keys(); enumer.hasMoreElements();) {

			p = enumer.nextElement();

			issue = (ItemRecord)users.get(((Integer)p).intValue());

			// value selects the grouping: 1 groups recordType with recordCategory under severity
			// elements, 2 groups recordType with recordDate under priority elements, 3 groups
			// recordOwner with recordCategory under severity elements, and any other value groups
			// recordOwner with recordDate under priority elements.
			String supUser = (value!=1 && value!=2)?(issue.recordOwner):(issue.recordType);
			String supStatus = issue.recordStatus;
			String supLevel = (value!=1 && value!=3)?(issue.recordDate):(issue.recordCategory);

			// The three branches create any missing user or status map and start the count at 1;
			// the last branch adds one to an existing count. For example, two issues sharing user,
			// status and level end with nb="2".
			if (aIssueGroups.get(supUser) == null) {

				aIssueGroups.put(supUser, new HashMap());

				((HashMap)aIssueGroups.get(supUser)).put(supStatus, new HashMap());

				((HashMap)((HashMap)aIssueGroups.get(supUser)).get(supStatus)).put(supLevel , 1 );

			} else if (((HashMap)aIssueGroups.get(supUser)).get(supStatus) == null) {

				((HashMap)aIssueGroups.get(supUser)).put(supStatus,new HashMap());

				((HashMap)((HashMap)aIssueGroups.get(supUser)).get(supStatus)).put(supLevel , 1 );

			} else if (((HashMap)((HashMap)aIssueGroups.get(supUser)).get(supStatus)).get(supLevel) == null ) {

				((HashMap)((HashMap)aIssueGroups.get(supUser)).get(supStatus)).put(supLevel ,  1 );

			} else {
				int supLog = ((Integer)((HashMap)((HashMap)aIssueGroups.get(supUser)).get(supStatus)).get(supLevel)).intValue();

				((HashMap)((HashMap)aIssueGroups.get(supUser)).get(supStatus)).put(supLevel , supLog + 1 );
			}
		}

		String supLevel, supStatus, supUser;
		Map.Entry supLevel_Entry , supStatus_Entry, supUser_Entry;
		Iterator supStatus_it, supLevel_it, supUser_it;
		StringBuffer result = new StringBuffer();

		HashMap supStatus_hashmap;
		HashMap supLevel_hashmap;

		// HashMap iteration order decides the element order, so the output order is not stable
		// between calls.
		supUser_it =  aIssueGroups.entrySet().iterator();

		while(supUser_it.hasNext()) {
			supUser_Entry = (Map.Entry)supUser_it.next();

			supUser = (String)supUser_Entry.getKey();

			supStatus_hashmap =(HashMap)supUser_Entry.getValue();

			result.append("   <user name=\"" + CTextUtils.escapeAttributeString(supUser) + "\">\n");

			supStatus_it = supStatus_hashmap.entrySet().iterator();

			while(supStatus_it.hasNext()) {
				supStatus_Entry = (Map.Entry)supStatus_it.next();

				supStatus = (String)supStatus_Entry.getKey();

				supLevel_hashmap = (HashMap)supStatus_Entry.getValue();

				result.append("      <status name=\"" + CTextUtils.escapeAttributeString(supStatus) + "\">\n");

				supLevel_it = supLevel_hashmap.entrySet().iterator();

				while(supLevel_it.hasNext()) {

					supLevel_Entry = (Map.Entry)supLevel_it.next();
					supLevel = (String)supLevel_Entry.getKey();

					Integer value_nb = (Integer)supLevel_Entry.getValue();

					// This uses the same value test as the level choice above, so the tag name
					// always matches the field that was grouped.
					if (value!=1 && value!=3) {

						result.append("         <priority name=\"" + CTextUtils.escapeAttributeString(supLevel) + "\" nb=\"" + value_nb + "\"/>\n");
					}else {

						result.append("         <severity name=\"" + CTextUtils.escapeAttributeString(supLevel) + "\" nb=\"" + value_nb + "\"/>\n");
					}
				}

				result.append("      </status>\n");
			}

			result.append("   </user>\n");
		}

		return result.toString();
	}

	@Override
	public void reset() {
		reloadIssues();
	}

	@Override
	public void removeIssues(String key) {
		applyFilter(key);
	}

	/**
	 * Returns fixed lists of workflow names rather than data fetched from the server.
	 */
	@Override
	public Vector getUsers() {
		Vector v = new Vector(2);
		v.add("");
		v.add("Future");
		v.add("In Progress");
		return v;
	}

	@Override
	public Vector getStatuses() {
		Vector v = new Vector(2);
		v.add("Done");
		v.add("Accepted");
		return v;
	}

	@Override
	public Vector getPriorities() {
		Vector v = new Vector(1);
		v.add("Major");
		return v;
	}

	@Override
	public Vector getSeverities() {
		Vector v = new Vector(2);
		v.add("High");
		v.add("Medium");
		v.add("Low");
		return v;
	}

	/**
	 * Always reports a change, so callers refresh every time they ask.
	 */
	@Override
	public boolean checkSession(final HttpSession session, long lastChangeTime) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "changesOccurredSince_API(" + CCalendarUtils.millisTimeUTCToDateString(lastChangeTime) + ")");
		return true;
	}


	/**
	 * Maps status names to the weights used for sorting and filtering: blank or "Future" gives 10,
	 * "Accepted" or "In Progress" gives 30, "Done" gives 50 and any other name gives 20. Matching
	 * ignores case.
	 */
	@Override
	public short getStatusWeight(String s) {
		if (s.equalsIgnoreCase("") || s.equalsIgnoreCase("Future")) {
			return 10;
		} else if (s.equalsIgnoreCase("Accepted") || s.equalsIgnoreCase("In Progress")) {
			return 30;
		} else if (s.equalsIgnoreCase("Done")) {
			return 50;
		} else {
			return 20;
		}
	}


	/**
	 * "High" gives 10 and "Low" gives 30. Blank, "Medium" and every unlisted name give 20, so an
	 * unknown priority sorts with Medium.
	 */
	@Override
	public short getPriorityWeight(String s) {
		if (s.equalsIgnoreCase("High")) {
			return 10;
		} else if (s.equalsIgnoreCase("") || s.equalsIgnoreCase("Medium")) {
			return 20;
		} else if (s.equalsIgnoreCase("Low")) {
			return 30;
		} else {
			return 20;
		}
	}
}
