/*
 * Reads projects and their issues from a remote tracker's rest-1.v1 data endpoint and turns them
 * into requirement tree nodes, JSON fragments and XML forms. Every request goes through the
 * VersionOneEngine3 client, and each response is parsed as XML by selecting its Asset elements.
 * connect (also reached through reloadProjectIssues) refreshes two shared tables: issueCache maps
 * numeric project ids to LabeledItem, and projectIssues maps project key strings to tables of
 * ItemRecord keyed by issue id. expandNode, appendIssueXml, getIssueUrl and getRequirement read
 * those tables after refreshing them or on the assumption that a refresh already ran. Filters come
 * from the configuration, and HTTP session attributes can override the status and issue type
 * filters for one request.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CReqDescriptor;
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

public class VersionOneEngine4 extends 
							AbstractIssueSource 
								implements ImportTask, DefectQuerySupport {
	
	/**
	 * Client that does the HTTP fetches; it is built last in the constructor from the same index,
	 * URL and credentials.
	 */
	public final VersionOneEngine3 client;
	
	/**
	 * Maps an issue's record number to its descriptor, whose idArray drives coverage. Each refresh
	 * replaces the whole map with the reader's result rather than updating it.
	 */
	private HashMap<Integer, CIdArrayDescriptor> descriptors = new HashMap<Integer, CIdArrayDescriptor>();

	
	/**
	 * Project keys split from the ';'-separated filter setting. An empty vector means no project
	 * filter, so queryProjects keeps every project.
	 */
	private final Vector filterProjectKeys;//Vector<String>
	private final String filterStatus;
	private final String filterIssueTypes;
	private final String filterCustomArgument;
	/**
	 * Rebuilt from scratch by each queryProjects call, so it only reflects the latest project
	 * fetch.
	 */
	private Hashtable projectKeysByName = new Hashtable();// project name > project key

	 /**
	  * Reads every setting for connector slot index from AppSettings. The username and password
	  * are replaced by AppSettings.currentBuildName and AppSettings.currentCampaignName when three
	  * things hold: the authentication mode equals the quoted label, that name is non-null, and
	  * user-based settings are off or the user's third-party username is null or blank. Otherwise
	  * the configured username and stored password are used.
	  */
	 public VersionOneEngine4(int index) {
	    	this(index, AppSettings.requirementConfigBackup.urlXmlRpcServer[index],  (AppSettings.requirementConfigBackup.authentication[index].equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppSettings.currentBuildName != null && (!AppSettings.userPreferences.thirdPartyRequirementUserBasedSettingsEnabled[index] || AppSettings.userPreferences.thirdPartyRequirementUsername[index] == null || AppSettings.userPreferences.thirdPartyRequirementUsername[index].trim().length() <= 0)) ? AppSettings.currentBuildName : AppSettings.requirementConfigBackup.username[index], (AppSettings.requirementConfigBackup.authentication[index].equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppSettings.currentCampaignName != null && (!AppSettings.userPreferences.thirdPartyRequirementUserBasedSettingsEnabled[index] || AppSettings.userPreferences.thirdPartyRequirementUsername[index] == null || AppSettings.userPreferences.thirdPartyRequirementUsername[index].trim().length() <= 0)) ? AppSettings.currentCampaignName : AppSettings.requirementConfigBackup.getPassword(index), AppSettings.requirementConfigBackup.filterProjects[index], AppSettings.requirementConfigBackup.filterStatus[index], AppSettings.requirementConfigBackup.filterIssueTypes[index], AppSettings.requirementConfigBackup.filterCustomArgument[index]);
	 }//fine ct single-arg	 
	 

	/**
	 * Stores the filters and builds the client. No network call happens here; the first request
	 * waits for checkConnection or connect.
	 */
	public VersionOneEngine4(int index, String urlToVersionOne, String username, String password, String filterProjectKey, String filterStatus, String filterIssueType, String filterCustomArgument) {

		super();
        	
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "instantiate the VersionOne engine " + urlToVersionOne + "...");
            
            // The connector index is kept in refreshCount, which later indexes urlPattern and the
            // descriptor reader.
            this.refreshCount = index;
            
            // For example "12;15" becomes the vector ["12", "15"], compared later against the
            // digits taken from each Scope id.
            this.filterProjectKeys = CConversionUtils.delimitedStringToStringVector(filterProjectKey, ";");//productKey1;productKey2;productKey3;
            this.filterStatus = filterStatus;
            this.filterIssueTypes = filterIssueType;
            this.filterCustomArgument = filterCustomArgument;
            
        	
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "> url                           = " + urlToVersionOne + ".");	
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> username                      = " + username + ".");
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "> server filterProjectKeyVector = " + this.filterProjectKeys + ".");
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "> server filterStatusVector     = " + this.filterStatus + ".");
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "> server filterIssueTypes       = " + this.filterIssueTypes + ".");
            
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "If running from the REST API server, the filters can be overwritten on the fly");
            
            client = new VersionOneEngine3(index, urlToVersionOne, username, password);
	}
	
	 /**
	  * Probes the server by fetching the project list and caching it in issueCache. Any Throwable
	  * is printed and mapped to RESULT_ABORT. That includes a null project table reaching size(),
	  * which happens when the request or parsing failed.
	  */
	 public short checkConnection(){
	    	try{
	    		this.issueCache = fetchProjects();
	    		
	    		// A successful call that returned no visible project is reported to the user as an
	    		// invalid connection.
	    		if(issueCache.size()==0){
	    	    	DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Sql_error"),
	    	    								  AppSettings.localization.getTerm("error.content._Invalid_connection"),
	    	    								  AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));	    	
	    	    	return DatabaseSetup.RESULT_ABORT;
	    		}
	    		
	    		return DatabaseSetup.RESULT_OK;//no connection error
	    	}catch(Throwable t){t.printStackTrace();}
	    	
	    	return DatabaseSetup.RESULT_ABORT;
	 }//fine checkConnection
	 

	/**
	 * Rebuilds the desktop requirement tree under frameworkNode: one node per project, and under
	 * each project one child per issue. The global node and search indexes are reset first, the
	 * caches are reloaded, and the studio visibility flag is held true during the work.
	 */
	@Override
	public void expandNode(FilterableTreeNode frameworkNode) {
		
		
		DatabaseSetup.setStudioVisible(true);
		// The node and search indexes are replaced before any node is added, so entries from an
		// earlier tree do not survive.
		AppSettings.requirementNodeIndex = new Hashtable();
		AppSettings.requirementSearchIndex = new Hashtable();
		
		
		reloadProjectIssues();
		
	   	FilterableTreeNode eachProject;
	   	FilterableTreeNode eachFlatIssue;
	   	
	   	CIdArrayDescriptor descr;	   	
	   	
		
		// The lock is taken on the old map object while the field is reassigned to the reader's
		// new map.
		synchronized(this.descriptors){
			descriptors = ServiceLocator.getReader().getDescriptors(refreshCount);
		}
		
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: " + this.issueCache);

		//explore each project and fetch the component issues
	   	if(this.issueCache.size()>0){
			// Projects are visited in the order produced by CUtils.sortMapByValue over the
			// LabeledItem values. connect stores an issue table for each of these projects, so the
			// lookup below finds one.
			for(Iterator it = CUtils.sortMapByValue(this.issueCache).entrySet().iterator();it.hasNext();){
                Map.Entry entry = (Map.Entry) it.next();
                int projIdVO = ((Integer)entry.getKey()).intValue();
                
                LabeledItem jiraProject = (LabeledItem)entry.getValue();
                
                eachProject = new FilterableTreeNode(new RequirementNode((short)3, projIdVO, jiraProject.label, jiraProject.value));//id=project ID
                frameworkNode.add(eachProject);
                
    			ServiceLocator.getTreeManager();
    			TreeNotifier.addNode((short)4, eachProject);
			   	
			   	Hashtable eachProjectIssues = (Hashtable)projectIssues.get(jiraProject.value);
			   	Integer[] eachSortedProjectVO = (Integer[])eachProjectIssues.keySet().toArray(new Integer[0]);
			   	Arrays.sort(eachSortedProjectVO);
			   	
			   	// Issue ids are sorted in ascending order and walked from the end, so the highest
			   	// id is added first. For ids 3, 8 and 5 the children appear as 8, 5, 3.
			   	for(int z = eachSortedProjectVO.length - 1; z >= 0; z--){//project - start from last
			   		ItemRecord tmpIssue = (ItemRecord)eachProjectIssues.get(eachSortedProjectVO[z]);
			   		
			   		//if has scripts associated to an issue
			   		descr = descriptors.get(tmpIssue.recordNumber);
				   	
				   	ArrayList multiatomArray = new ArrayList();
				   	int coverage = 0;

				   	// Coverage is all-or-nothing: 100 when the descriptor lists at least one id,
				   	// otherwise 0, including when there is no descriptor.
				   	if(descr!=null){
				   		multiatomArray = descr.idArray;
				   		if(multiatomArray.size()>0) coverage = 100;
				   	}

			   		RequirementNode jiraIssue = new RequirementNode((short)4, 
							   										tmpIssue.recordNumber, 
							   										"["+tmpIssue.recordKey+"] "+tmpIssue.recordName,
							   										tmpIssue.recordSeverity,
							   										tmpIssue.recordLevel,
							   										(short)coverage,
							   										(short)0,
							   										0,
							   										multiatomArray,
							   										tmpIssue.recordKey,
							   										tmpIssue.recordStatus,
							   										tmpIssue.recordDate);
							   		
								   	// Coverage is computed on the RequirementNode before it is
								   	// wrapped and attached to the tree.
								   	TreeNotifier.computeCoverage(jiraIssue);

					eachFlatIssue = new FilterableTreeNode(jiraIssue);
					eachProject.add(eachFlatIssue);
					
					ServiceLocator.getTreeManager();
					TreeNotifier.addNode((short)4, eachFlatIssue);

			   	}//for each flat component issue
			}//for each project
	   	}//fine if non project i

   		DatabaseSetup.setStudioVisible(false);		
	}//fine expandNode
	
	/**
	 * Appends one JSON object per accessible project to the buffer. Each object has a childs array
	 * with one object per issue, in descending id order. It reconnects first, so the session's
	 * filter overrides apply to this listing. Commas between project objects are handled here, but
	 * the caller supplies any enclosing brackets.
	 */
	@Override
	public void appendIssueXml(HttpSession httpSession, int connIndex, short connID, String connectorLabel, StringBuffer xml){
		// A null access vector means no restriction. Otherwise only projects whose numeric id the
		// vector contains are emitted.
		Vector connectorFolderAccessRights = SessionAuthHelper.getRequirementFolderAccess(httpSession, connIndex);
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(httpSession) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);
		
		this.connect(httpSession);
		
		synchronized(this.descriptors){
			this.descriptors = ServiceLocator.getReader().getDescriptors(connIndex);
		}					
		
					
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: " + this.issueCache);
		
					
		    	
		//explore each project and fetch the component issues
	   	if(this.issueCache.size()>0){
			boolean alreadyApplied = false;					
			for(Iterator it = CUtils.sortMapByValue(this.issueCache).entrySet().iterator();it.hasNext();){
                Map.Entry entry = (Map.Entry) it.next();
                int projIdVO = ((Integer)entry.getKey()).intValue();
                
                LabeledItem jiraProject = (LabeledItem)entry.getValue();
                
				 	
			   	/////////////////////////////////////
			   	//incorporate user access rights
				if(connectorFolderAccessRights!=null && !connectorFolderAccessRights.contains(projIdVO)) continue;
			   	
 
				
          		// The flag puts a comma before every project object except the first one emitted.
          		// Skipped projects therefore never leave a stray separator.
          		if(alreadyApplied) xml.append(","); 
          		else alreadyApplied = true;
				
 
		   		xml.append("{" +
		   					"\"type\":\"fl\"," +
		   					"\"cId\":"+connID+"," +
		   					"\"cIndex\":"+connIndex+"," +
			   				"\"id\":"+projIdVO+"," +
			   				"\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(jiraProject.label))+"\"," +
			   				"\"key\":\""+CTextUtils.escapeJsonValue(jiraProject.value)+"\"," );
				
	   			xml.append("\"childs\":[");
				
			   	
			   	
			   	Hashtable eachProjectIssues = (Hashtable)projectIssues.get(jiraProject.value);
			   	Integer[] eachSortedProjectVO = (Integer[])eachProjectIssues.keySet().toArray(new Integer[0]);
			   	Arrays.sort(eachSortedProjectVO);
			   	
			   	for(int z = eachSortedProjectVO.length - 1; z >= 0; z--){//project
			   		ItemRecord tmpIssue = (ItemRecord)eachProjectIssues.get(eachSortedProjectVO[z]);
			   		
		   			//if has scripts associated to an issue
			   		CIdArrayDescriptor descr = 	
			   									this.descriptors.get(tmpIssue.recordNumber);
					// ST is the idArray in its ArrayList toString form. For numeric ids 3 and 7
					// that is [3, 7], which is also a JSON array; with no descriptor it is [].
					String arrStr = (descr==null) ? "[]" : descr.idArray.toString();
					
			
			   		short coverage = 0;
			   		ArrayList multiatomArray = new ArrayList();
			   		
			   		if(descr!=null){
			   			multiatomArray = descr.idArray;
			   			if(multiatomArray.size()>0) coverage = 100;
			   		}
			   		
			   		// counters holds five values, written in order as nbS, nbT, pn1, pcn1 and n1.
			   		Object[] counters = EstimateCalculator.computeCounts((short)20, coverage, descr);
			   		
			   		
			   		// The first issue written is the one at the last index. Every later issue gets
			   		// a leading comma, so separators only fall between objects.
			   		if(z!=eachSortedProjectVO.length - 1) xml.append(",");
			   		
			   		xml.	append("{\"type\":\"r\",\"cId\":"+connID+"," +
							   		"\"cIndex\":"+connIndex+"," +
									"\"id\":"+tmpIssue.recordNumber+"," +
									"\"key\":\""+CTextUtils.escapeJsonValue(tmpIssue.recordKey)+"\"," +
									"\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(tmpIssue.recordName))+"\"," +
									"\"status\":\""+tmpIssue.recordSeverity+"\"," +
									"\"statusStr\":\""+CTextUtils.escapeJsonValue(tmpIssue.recordStatus)+"\"," +
									"\"priority\":\""+tmpIssue.recordLevel+"\"," +
									"\"priorityStr\":\""+CTextUtils.escapeJsonValue(tmpIssue.recordDate)+"\"," +
									"\"risk\":"+0+"," +
									"\"freeze\":"+0+"," +
									"\"nbR\":1," +
									"\"nbS\":"+counters[0]+"," +
									"\"nbT\":"+counters[1]+"," +
									"\"pn1\":"+counters[2]+"," +
									"\"pcn1\":"+counters[3]+"," +
									"\"n1\":"+counters[4]+"," +
									"\"ST\":"+arrStr+"," +
									"\"cntS\":[],\"cntP\":[],\"cntR\":[]}");

			   	}//for each flat component issue


		   		//remove the useless comma
		   		if(xml.charAt(xml.length()-1)==',') xml.deleteCharAt(xml.length()-1);
		   		        		
		   		// The trailing-comma check before this line guards the array close. With leading
		   		// separators, the last character is normally '[' or '}'.
		   		xml.append("]");
				
	   			xml.append("}");
	   			
			}//for each project non 0
	   		
		
	   	}//fine if non project i
	}

	/**
	 * Fetches the project list with no session; the result is the same as queryProjects(null).
	 */
	private synchronized Hashtable fetchProjects(){
		return this.queryProjects(null);
	}
	
	/**
	 * Lists Scope assets by name and keeps those that pass the project-key filter. Returns a table
	 * keyed by numeric id, or null when the response is empty or anything throws.
	 * projectKeysByName is cleared first and refilled as a side effect.
	 */
	private synchronized Hashtable queryProjects(HttpSession httpSession) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting all projects...");
		this.projectKeysByName = new Hashtable();
		Hashtable projects = new Hashtable<Integer, LabeledItem>();
		// A copy of the filter vector is used, so this method never changes the configured keys.
		Vector filteredProjects = new Vector(this.filterProjectKeys);
		try {
			String data = client.fetch("rest-1.v1/Data/Scope?select=Name");
			if (data == null || data.length() == 0){
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
				return null;
			}
			else {
				Document doc = CXmlDocumentFactory.createXMLDoc(data);
				NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "//Asset");
				for (int i = 0; i < nodeList.getLength(); i++) {
					// The id attribute is assumed to start with the six characters "Scope:". For
					// example "Scope:1005" gives the key "1005" and the int 1005. A non-numeric
					// remainder throws and makes the whole call return null.
					String projectKey = nodeList.item(i).getAttributes().getNamedItem("id").getNodeValue().substring(6);
					int projectVO = Integer.parseInt(projectKey);
					if (filteredProjects.contains(projectKey) || filteredProjects.isEmpty() ) {
						String projectName = CXmlDocumentFactory.getNodeStringValueFromXPath(nodeList.item(i), "Attribute[@name='Name']");
						projects.put(projectVO, new LabeledItem(projectKey, projectName, projectVO));
						this.projectKeysByName.put(projectName, projectKey);
					}
				}
				return projects;
			}
		}catch(Exception e) {
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't get project list: " + e);
			return null;
		}

	}

	/**
	 * Fetches one project's issues without session overrides.
	 */
	@Override
	public synchronized Hashtable getIssuesByProject(String jiraProjectId) {
		return this.fetchProjectIssues(null, jiraProjectId);
	}

	/**
	 * Pages through a project's assets of the chosen issue type, 2000 per request. It stops at the
	 * first page with no Asset. Returns null if any page comes back null or empty, and the issues
	 * gathered so far if a page fails to parse, after showing a dialog.
	 */
	@Override
	public synchronized Hashtable fetchProjectIssues(HttpSession httpSession, String jiraProjectId) {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all VersionOne issues in project " + jiraProjectId + "...");
		Hashtable issues = new Hashtable();

		//get the filters from the HttpSession object
		String overwrittenFilterStatus= this.filterStatus;
		String overwrittenFilterIssueType = this.filterIssueTypes;
		// Session attributes replace the configured status and issue-type filters only when they
		// are non-blank. Otherwise the configured values stand.
		if(httpSession!=null){
			if(httpSession.getAttribute("thirdparty.requirement.filter.status")!=null && 
				((String)httpSession.getAttribute("thirdparty.requirement.filter.status")).trim().length() > 0 ){
				overwrittenFilterStatus= (String)httpSession.getAttribute("thirdparty.requirement.filter.status");
			}
			if(httpSession.getAttribute("thirdparty.requirement.filter.issuetypes")!=null && 
				((String)httpSession.getAttribute("thirdparty.requirement.filter.issuetypes")).trim().length() > 0 ){
				overwrittenFilterIssueType= (String)httpSession.getAttribute("thirdparty.requirement.filter.issuetypes");
			}
		}
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "overwrittenFilterStatus = "+overwrittenFilterStatus);
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "overwrittenFilterIssueType = "+overwrittenFilterIssueType);
		
		// ParentMeAndUp restricts the query to the project together with the nested scopes under
		// it.
		String queryPattern = "&where=Scope.ParentMeAndUp='Scope:" + jiraProjectId + "'";
		if(overwrittenFilterStatus != null && overwrittenFilterStatus.trim().length() > 0) {
			// The status filter is URL-escaped, and any semicolons left are turned into commas, so
			// several statuses become one list value.
			queryPattern += ";Status.Name=$myStatus&with=$myStatus=" + CTextUtils.escapeURLString(overwrittenFilterStatus).trim().replaceAll(";", ",");
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "filtering criteria \"" + queryPattern + "\"");
		} 	 
		// The custom argument is appended verbatim after trimming, so it must already start with
		// its own '&' or ';' separator.
		queryPattern += this.filterCustomArgument.trim();
		
		int pageNumber = 1;
		int offset = 0;
		// The page parameter sends size then offset. Offsets go 0, 2000, 4000 and so on, and
		// pageNumber only feeds the trace messages.
		int pageSize = 2000;
		
		do {
		    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "retrieving issues (page="+pageNumber+" startIndex="+offset+")...");
			String pagePattern = "&page=" + pageSize + "," + offset;
			String data = client.fetch("rest-1.v1/Data/" + overwrittenFilterIssueType + "?select=Number,Name,Description,Priority.Name,Status.Name,Owners.Nickname" + queryPattern + pagePattern);
			if (data == null || data.length() == 0) {
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
				return null;
			}
			try{
				Document doc = CXmlDocumentFactory.createXMLDoc(data);
				
				NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "//Asset");
				// An empty page is the only normal exit from the loop.
				if(nl.getLength()==0) break;
			
				for( int i = 0; i < nl.getLength(); i++ ){
					Node currentNode = nl.item(i);
					String owners = "";
					String currentId = currentNode.getAttributes().getNamedItem("id").getNodeValue();
					// The numeric id is whatever follows the first colon of the id attribute. For
					// example "Story:42" gives 42.
					int idVO = Integer.parseInt(currentId.substring( currentId.indexOf(":") + 1));
					String jiraKey = "";
					String jiraSummary = "";
					String jiraPriority = "";
					String jiraStatus = "";
					String jiraDescription = "";
					NodeList children = currentNode.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node childNode = children.item(j);
						// Each child is expected to carry a name attribute. A child with no text
						// content keeps its field at the empty-string default.
						String currentAttributeName = childNode.getAttributes().getNamedItem("name").getNodeValue();
						Node firstChild = childNode.getFirstChild(); 
						if (firstChild != null) {
							if(currentAttributeName.equals("Number"))
								jiraKey = firstChild.getNodeValue();
							else if(currentAttributeName.equals("Name"))
								jiraSummary = firstChild.getNodeValue();
							else if(currentAttributeName.equals("Priority.Name"))
								jiraPriority = firstChild.getNodeValue();
							else if(currentAttributeName.equals("Status.Name"))
								jiraStatus = firstChild.getNodeValue();
							else if(currentAttributeName.equals("Description"))
								jiraDescription = firstChild.getNodeValue();
							else if(currentAttributeName.equals("Owners.Nickname"))
								owners = firstChild.getFirstChild().getNodeValue();
						}
					}
					// Severity and level are derived from status and priority through
					// getWarnThreshold and getErrorThreshold. A repeated id on a later page
					// overwrites the earlier record.
					issues.put(idVO, new ItemRecord(jiraKey, idVO, jiraSummary, jiraDescription, "", owners, this.getWarnThreshold(jiraStatus), jiraStatus, (short)-1, "-", this.getErrorThreshold(jiraPriority), jiraPriority, jiraKey, jiraProjectId));
				}
				offset += pageSize;
				pageNumber++;
			}catch(Exception e){
			    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while retrieving requirements (page="+pageNumber+" startIndex="+offset+")...");
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "<html><body>An error has been detected while retrieving some requirements from the VersionOne server<br/>A network failure has occured</body></html>", "Connection Error", JOptionPane.INFORMATION_MESSAGE);
				// Issues already parsed are returned rather than discarded, so callers get a
				// partial table on a failed page.
				return issues;
			}
		} while (true);
		return issues;
	}
	
	@Override
	public void reloadProjectIssues(){
		this.connect(null);
	}
	
	@Override
	public synchronized void connect(HttpSession httpSession) {
	    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
	    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all versionone issues...");
	    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");

		// Projects are queried again on every connect; if that query fails no project is listed.
		Hashtable projects = this.queryProjects(httpSession);
		if(projects == null) projects = new Hashtable();

		
		// connect is synchronized, and the tables are built locally and only published once
		// complete, so readers never see a table that is still being filled.
		synchronized(projectIssues){
			Hashtable issuesByProject = new Hashtable();
			if(projects.size()>0){
				Enumeration e = projects.keys();

				while(e.hasMoreElements()){
					int pid = ((Integer)e.nextElement()).intValue();
	
					LabeledItem p = (LabeledItem) projects.get(pid);
					
					// One request series per project, made one after another; a project whose
					// fetch fails is stored with no issues.
					Hashtable issueList = fetchProjectIssues(httpSession, p.value);
					if(issueList == null) issueList = new Hashtable();
					issuesByProject.put(p.value, issueList);
				}
			}
			// Both tables are replaced together, even with empty ones. Any previous cache is
			// dropped when the refresh finds no project.
			this.projectIssues = issuesByProject;
			this.issueCache = projects;
		}

	}

	/**
	 * Returns the display key of the issue with the given id by scanning every cached project. It
	 * reloads first when the issue cache is missing or empty, and returns "not found" when no
	 * project holds the id.
	 */
	@Override
	public String getIssueUrl(int idVO) {
		if(projectIssues==null || projectIssues.size()==0)	this.reloadProjectIssues();
	    
			Enumeration e = issueCache.keys();
			Hashtable h;
	
			while(e.hasMoreElements()){
				// issueCache keys are Integers, so they are turned into strings to match the
				// String keys under which connect stored the issue tables.
				String jiraKey = e.nextElement()+"";
				h = (Hashtable)projectIssues.get(jiraKey);
				
				if(h.containsKey(idVO))
					return ((ItemRecord)h.get(idVO)).recordKey;
				
			}//fine ciclo
		
		return "not found";
	}/* fine getIssueUrl */

	/**
	 * Returns an XML list of project name elements from a fresh project fetch. The order is
	 * whatever Hashtable enumeration gives.
	 */
	@Override
	public String getSourceName(){
		
		    		
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");

		Hashtable ht = fetchProjects();
		
		Enumeration en = ht.keys();
		
		while(en.hasMoreElements())
			sb.append("<project name=\""+CTextUtils.escapeAttributeString(((LabeledItem)ht.get(en.nextElement())).label)+"\"/>");
		
		sb.append("</list>");
		
		return sb.toString();

	}//fine getSourceName
	
    /**
     * Returns the project table keyed by numeric id, as last stored by checkConnection or connect.
     */
    @Override
    public Hashtable getProjectIssues() {
        return issueCache;
    }
    
    /**
     * Uses no session, so the configured issue type decides the request path.
     */
    @Override
    public String getIssueLink(String issueKey){
    	return this.getIssueStatus(null, issueKey);
    }
    

	/**
	 * Fetches one asset by key, including its owners and timebox, and returns a read-only XML
	 * form. Values are attribute-escaped, and the description goes into a CDATA section.
	 */
	@Override
	public String getIssueStatus(HttpSession httpSession, String issueKey) {
		String overwrittenFilterIssueType = this.filterIssueTypes;
		if(httpSession!=null && httpSession.getAttribute("thirdparty.requirement.filter.issuetypes")!=null && ((String)httpSession.getAttribute("thirdparty.requirement.filter.issuetypes")).trim().length() > 0 ){
			overwrittenFilterIssueType=(String)httpSession.getAttribute("thirdparty.requirement.filter.issuetypes");
		}
		String jiraKey = "";
		String jiraSummary = "";
		String jiraAssignee = "";
		String jiraPriority = "";
		String jiraStatus = "";
		String jiraDescription = "";
		String jiraSprint = "";
		// The field list is passed as the select parameter.
		Document doc = CXmlDocumentFactory.createXMLDoc(client.fetch("rest-1.v1/Data/" + overwrittenFilterIssueType + "/" + issueKey + "?select=Number,Name,Description,Priority.Name,Status.Name,Owners.Nickname,Timebox.Name"));
		Node currentNode = CXmlDocumentFactory.getNodeFromXPath(doc, "//Asset");
		NodeList children = currentNode.getChildNodes();
		for (int j = 0; j < children.getLength(); j++) {
			Node childNode = children.item(j);
			String currentAttributeName = childNode.getAttributes().getNamedItem("name").getNodeValue();
			Node firstChild = childNode.getFirstChild(); 
			if (firstChild != null) {
				if(currentAttributeName.equals("Number")) {
					jiraKey = firstChild.getNodeValue();
				} else if(currentAttributeName.equals("Name")) {
					jiraSummary = firstChild.getNodeValue();
				} else if(currentAttributeName.equals("Description")) {
					jiraDescription = firstChild.getNodeValue();
				} else if(currentAttributeName.equals("Priority.Name")) {
					jiraPriority = firstChild.getNodeValue();
				} else if(currentAttributeName.equals("Status.Name")) {
					jiraStatus = firstChild.getNodeValue();
				} else if(currentAttributeName.equals("Owners.Nickname")) {
					// All owner values are joined with ", ", so two owners appear as "a, b". The
					// list view in fetchProjectIssues keeps only the first owner.
					NodeList assignees = firstChild.getChildNodes();
					for(int a=0; a < assignees.getLength(); a++) {
						jiraAssignee += assignees.item(a).getNodeValue();
						if(a<assignees.getLength()-1) {
							jiraAssignee += ", ";
						}
					}
				} else if(currentAttributeName.equals("Timebox.Name")) {
					jiraSprint =  firstChild.getNodeValue();
				}
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
		sb.append("<formItem type=\"string\"   id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\""+CTextUtils.escapeAttributeString(jiraKey)+"\" readOnly=\"true\"/>");
		// The link comes from the connector's urlPattern with the text requirement_id replaced by
		// issueKey.
		sb.append("<formItem type=\"url_link\" id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Url") + "\" value=\""+CTextUtils.escapeAttributeString(AppSettings.requirementConfigBackup.urlPattern[refreshCount].replaceAll("requirement_id", issueKey))+"\" readOnly=\"true\"/>");
		sb.append("<formItem type=\"string\"   id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Assigned_to") + "\" value=\"" +CTextUtils.escapeAttributeString(jiraAssignee) + "\" readOnly=\"true\"/>");
		sb.append("<formItem type=\"string\"   id=\"5\"  name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"" + CTextUtils.escapeAttributeString(jiraPriority) + "\" readOnly=\"true\"/>");
		sb.append("<formItem type=\"string\"   id=\"7\"  name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" +  CTextUtils.escapeAttributeString(jiraStatus) + "\" readOnly=\"true\"/>");
		sb.append("<formItem type=\"string\"   id=\"9\"  name=\"" + AppSettings.localization.getTerm("label.Summary") + "\" value=\""+CTextUtils.escapeAttributeString(jiraSummary)+"\" readOnly=\"true\"/>");
		// A description that is null or the literal text "null" is written as an empty CDATA
		// section.
		sb.append("<formItem type=\"web\"      id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" readOnly=\"true\"><![CDATA[" + ( (jiraDescription!=null && !jiraDescription.equals("null")) ? CTextUtils.escapeStringForCDATA(RequirementUtils.toPseudoHtmlFormatting((short)8, jiraDescription)) : "")+"]]></formItem>");
		sb.append("<formItem type=\"string\"   id=\"102\"  name=\"Sprint\"   value=\"" + CTextUtils.escapeAttributeString(jiraSprint) + "\" readOnly=\"true\"/>");
		sb.append("</form>");
		return sb.toString();
	   
	}

	
	/**
	 * Finds an issue by numeric id among the projects the session may access and returns its
	 * descriptor, or null. Projects are searched in access-list order and the first match wins.
	 * Missing issue tables are filled on demand through cacheProjectIssues.
	 */
	@Override
	public CReqDescriptor getRequirement(HttpSession httpSession, int connIndex, int issueId) {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "- Projects actually accessible: " + this.issueCache);
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "- Project Issues actually accessible: " + this.projectIssues);
		
		////////////////////////////////
		//incorporate user access rights
		Vector connectorFolderAccessRights = SessionAuthHelper.getRequirementFolderAccess(httpSession, connIndex);
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "[" + JsonApiHelper.sessionId(httpSession) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);
		Vector accessRights = new Vector();
		// With no access list every known project is searched; with an empty one no project is
		// searched and the method returns null.
		if(connectorFolderAccessRights!=null && connectorFolderAccessRights.size()>0){
			accessRights = new Vector(connectorFolderAccessRights);
		} else if(connectorFolderAccessRights==null && this.issueCache!=null){
			accessRights = new Vector(this.issueCache.keySet());
		}
		////////////////////////////////		

		for(int fpk = 0; fpk < accessRights.size(); fpk++){
			int eachProjKey = ((Integer)accessRights.get(fpk)).intValue();
			
			CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(httpSession) + "] searching in project " + eachProjKey);
			
			// projectIssues is keyed by the project key string, so the int id is turned into its
			// decimal text.
			Hashtable requirements = (Hashtable)this.projectIssues.get(""+eachProjKey);
		
			if(requirements==null){
				cacheProjectIssues(httpSession, eachProjKey);
				requirements = (Hashtable)this.projectIssues.get(""+eachProjKey);
			}					
			
			if(requirements!=null){
		   		//find in each list
		   		Integer[] eachSortedVersionVO = (Integer[])requirements.keySet().toArray(new Integer[0]);
			   	
			   	// This is a linear scan over the values, not a keyed lookup, so its cost grows
			   	// with the project size.
			   	for(int z = 0; z < eachSortedVersionVO.length; z++){
			   		ItemRecord currIssue = (ItemRecord)requirements.get(eachSortedVersionVO[z]);
			   		if(currIssue.recordNumber==issueId) { 
			   			
					   	CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "requirement details found for " + currIssue.recordNumber);
					   	// The link substitutes the numeric record number into urlPattern, while
					   	// getIssueStatus substitutes the key passed to it.
					   	return new CReqDescriptor(currIssue.recordNumber, currIssue.recordKey, currIssue.recordName, currIssue.recordSeverity, currIssue.recordLevel, (short)0, eachProjKey, AppSettings.requirementConfigBackup.urlPattern[refreshCount].replaceAll("requirement_id", currIssue.recordNumber+""));
			   			
			   		}		   		
			   	}//for each flat component issue
			}//fine if non project i
		}//end for each project
		return null;		
	}

	

	/**
	 * Logs the watermark as a date and always reports the session as valid, whatever changed on
	 * the server.
	 */
	@Override
	public boolean isSessionValid(HttpSession httpSession, long lastWatermark) {
		//FAKE 
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "changesOccurredSince_API(" + CCalendarUtils.millisTimeUTCToDateString(lastWatermark) + ")");
		
		return true;
	}//end changesOccurredSince_API
	

	/**
	 * Maps status to severity without regard to case: empty or Future gives 10, Accepted or In
	 * Progress gives 20, Done gives 30, and any other status gives 20.
	 */
	@Override
	public short getWarnThreshold(String jiraCurrentStatus){
		if(jiraCurrentStatus.equalsIgnoreCase("") || jiraCurrentStatus.equalsIgnoreCase("Future"))
			return 10;
		if(jiraCurrentStatus.equalsIgnoreCase("Accepted") || jiraCurrentStatus.equalsIgnoreCase("In Progress"))
			return 20;
		if(jiraCurrentStatus.equalsIgnoreCase("Done"))
			return 30;
		return 20;
	}
	
	/**
	 * Maps priority to level without regard to case: High gives 10, empty or Medium gives 20, Low
	 * gives 30, and any other priority gives 20.
	 */
	@Override
	public short getErrorThreshold(String jiraCurrentPriority){
		if(jiraCurrentPriority.equalsIgnoreCase("High"))
			return 10;
		if(jiraCurrentPriority.equalsIgnoreCase("") || jiraCurrentPriority.equalsIgnoreCase("Medium"))
			return 20;
		if(jiraCurrentPriority.equalsIgnoreCase("Low"))
			return 30;
		return 20;
	}
}
