/*
 * Connects to a Trac server over XML-RPC and exposes its tickets as defect groups, one group per
 * milestone. The constructor builds a `ticket` proxy, and `loadIssues` runs one filtered query,
 * fetches each ticket, and rebuilds two shared tables: `issueGroups` maps a milestone id to its
 * label, and `projectIssues` maps that id, as a string, to a table of `ItemRecord` by ticket
 * number. The tree, JSON, XML, lookup and statistics methods all read those two tables, so most of
 * them reload first or need an earlier load. Milestone ids are handed out afresh on every load, so
 * a caller should not keep them across reloads.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.sql.external_bugtracking.trac_0_11_x.dynamic_proxy.ticket;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Implements the query-engine contract for Trac; `issueGroups`, `projectIssues`, `ready` and
 * `currentIndex` come from the superclass and are rebuilt or set here.
 */
public class TracDefectEngine
extends AbstractQueryEngine
implements ImportTask , NumericValues {

	/* ---------------------------------------------------------------------------------
	 * Attributes
	 * --------------------------------------------------------------------------------- */	

	private XmlRpcClientConfigImpl config;
	/**
	 * Stays null if the constructor fails; only the factory keeps using it after construction.
	 */
	private XmlRpcClient rpcClient;
	private XmlRpcProxyFactory _factory;
	/**
	 * Generated proxy for Trac's ticket XML-RPC namespace; its `query` and `get` are the only
	 * server calls. A null value makes `loadIssues`, `populateTree` and `appendXml` do nothing.
	 */
	private ticket tracProxy;

	/**
	 * Ready-made query fragments built once in the constructor, either empty or of the form
	 * "&milestone=...", and appended to every query in `loadIssues`.
	 */
	private final String milestonesFilter;
	private final String statusesFilter;
	private final String typesFilter;

	/* ---------------------------------------------------------------------------------
	 * Public interfaces
	 * --------------------------------------------------------------------------------- */	

		// ==========================================================================
        // *** FUNCTION ***   TracDefectEngine 
        // --------------------------------------------------------------------------
        // ==========================================================================
	public TracDefectEngine(final int index) {
		// Chooses the credentials for connector `index`. With the "User's login credentials" mode,
		// and when per-user settings are off or the per-user username is blank, the user name is
		// `AppSettings.currentBuildName` if it is set, and the password is
		// `AppSettings.currentCampaignName` if it is set. Otherwise the configured username and
		// `getPassword(index)` are used. Each of the two choices checks its own null test
		// separately.
		this(index, 
				AppSettings.bugTrackingConfig.urlXmlRpcServer[index],
				(AppSettings.bugTrackingConfig.authentication[index].equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppSettings.currentBuildName != null
						&& (!AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[index]
						   || AppSettings.userPreferences.thirdPartyBugTrackingUsername[index] == null 
						   || AppSettings.userPreferences.thirdPartyBugTrackingUsername[index].trim().length() <= 0)
						)? AppSettings.currentBuildName : AppSettings.bugTrackingConfig.username[index],
				(AppSettings.bugTrackingConfig.authentication[index].equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppSettings.currentCampaignName != null
						&& (!AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[index]
						   || AppSettings.userPreferences.thirdPartyBugTrackingUsername[index] == null 
						   || AppSettings.userPreferences.thirdPartyBugTrackingUsername[index].trim().length() <= 0)
						)? AppSettings.currentCampaignName : AppSettings.bugTrackingConfig.getPassword(index),
			   AppSettings.bugTrackingConfig.filterProjects[index],
			   AppSettings.bugTrackingConfig.filterStatus[index],
			   AppSettings.bugTrackingConfig.filterIssueTypes[index]);
	}
	
	// ==========================================================================
    // *** FUNCTION ***   TracDefectEngine 
    // --------------------------------------------------------------------------
    // ==========================================================================
	public TracDefectEngine(final int index, final String urlXmlRpcServer, final String enteredUserName,
			final String password, final String milestonesFilter, final String statusesFilter, final String typesFilter) {
		super();

		CTraceUtils.trace(
				(short) 3,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"instantiate the TRAC engine " + urlXmlRpcServer + "..." );
		
		this.currentIndex = index;
		
		// Turns a semicolon list into Trac's alternative syntax. For example "M1;M2" becomes
		// "&milestone=M1|M2", and a blank value gives no fragment at all. The three filter
		// arguments must be non-null, because `trim` is called on each of them.
		this.milestonesFilter = (!milestonesFilter.trim().equals(""))? "&milestone=" + milestonesFilter.replaceAll(";","\\|"): "";
		this.statusesFilter = (!statusesFilter.trim().equals(""))? "&status=" + statusesFilter.replaceAll(";","\\|"): "";
		this.typesFilter = (!typesFilter.trim().equals(""))? "&type=" + typesFilter.replaceAll(";","\\|"): "";
		
		// Reset before the try so that any failure below leaves a partly built engine with a null
		// proxy, which the other methods test for.
		this.config = null;		
		this.rpcClient= null;
		this._factory= null;
		this.tracProxy= null;

		try {
			this.config = new XmlRpcClientConfigImpl();

			// A bad URL throws `MalformedURLException` here, before any client is created.
			this.config.setServerURL(new URL(urlXmlRpcServer));
			
			// Sent as HTTP basic authentication on every XML-RPC call this client makes.
			this.config.setBasicUserName(enteredUserName);
			this.config.setBasicPassword(password);
			this.config.setEncoding("UTF-8");
			
			this.rpcClient = new XmlRpcClient();
				
			this.rpcClient.setConfig(config);
			this._factory = new XmlRpcProxyFactory(rpcClient);
			
			// The factory builds a dynamic proxy whose method calls become XML-RPC calls on the
			// `ticket` interface. Any exception is only printed, which leaves `tracProxy` null.
			this.tracProxy = (ticket)this._factory.createProxy(ticket.class);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* ---------------------------------------------------------------------------------
	 * Public interfaces
	 * --------------------------------------------------------------------------------- */	

	// ==========================================================================
    // *** FUNCTION ***   testConnection 
    // --------------------------------------------------------------------------
    // ==========================================================================
	public short testConnection() {
		// Runs a full reload and counts the milestone groups it produced. `loadIssues` swallows
		// query failures and leaves the tables empty, so an unreachable server and a query that
		// returns no tickets both reach the error dialog and `RESULT_ABORT`.
		try {
			reloadIssues();
			if(issueGroups.size() == 0){
				DatabaseSetup.showErrorDialog(
						AppSettings.localization.getTerm("error.title.Sql_error"), 
						AppSettings.localization.getTerm("error.content._Invalid_connection"), 
						AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));
				
				return DatabaseSetup.RESULT_ABORT;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			DatabaseSetup.showErrorDialog(
					AppSettings.localization.getTerm("error.title.Sql_error"), 
					AppSettings.localization.getTerm("error.content._Invalid_connection"), 
					AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));
			
			return DatabaseSetup.RESULT_ABORT;
		}
		
		return DatabaseSetup.RESULT_OK;
	}

	/**
	 * Rebuilds the Swing-side defect tree, with one folder node per milestone and, under it, one
	 * node per ticket. Each added node is also reported to `TreeNotifier`.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void populateTree(FilterableTreeNode root, final boolean bExpand, HashMap htIssueIdsSet) {

		CTraceUtils.trace(
				(short) 3,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"getting all projects..." );
		
		// `bExpand` sets `ready` and is also passed as `includeClosedIssues`, so closed tickets
		// appear only when expanding.
		this.ready = bExpand;

		// Paired with the `setStudioVisible(false)` call at the end of the method; the loop
		// between them has no try/finally.
		DatabaseSetup.setStudioVisible(true);

		// Fresh lookup indexes are set up for every rebuild, so entries from an earlier tree are
		// dropped.
		AppSettings.defectNodeIndex = new Hashtable<>();
		AppSettings.defectSearchIndex = new Hashtable<>();

		if (tracProxy != null) {
			
			loadIssues(null, bExpand);

			if (issueGroups != null && issueGroups.size() > 0) {
				
				for (Iterator it = CUtils.sortMapByValue(issueGroups).entrySet().iterator(); it
						.hasNext();) {
					
					Map.Entry entry = (Map.Entry) it.next();
					int intProjectKey = (Integer) entry.getKey();
					String strProjectName = ((LabeledItem) entry.getValue()).label;
					
					// Collects which of '&' and '=' the milestone label contains. A label such as
					// "a&b=c" gives " & =". Such a folder is added with a "skipped" suffix and
					// gets no ticket children.
					String strInvalidCharsInProjectName = "";
					if( strProjectName.indexOf('&') >= 0 ) {
						strInvalidCharsInProjectName += " &";						
					}					
					if( strProjectName.indexOf('=') >= 0 ) {
						strInvalidCharsInProjectName += " =";						
					}					
					FilterableTreeNode projectsNode;
					FilterableTreeNode issuesNode = null;
					// manage invalid char in folder names
					if( strInvalidCharsInProjectName.length() > 0) {
						// sync project root
						DefectTreeNode nodeData = new DefectTreeNode(
								(short) 3, 
								intProjectKey, 
								CTextUtils.replaceForbiddenCharacters(strProjectName) + "<skipped: invalid char" + strInvalidCharsInProjectName +" in name>");
						projectsNode = new FilterableTreeNode( nodeData );
						root.add( projectsNode );
						
						ServiceLocator.getTreeManager();
						TreeNotifier.addNode(
								(short) 9,
								projectsNode);
					}
					else {
						// sync project root
						DefectTreeNode nodeData = new DefectTreeNode(
								(short) 3, 
								intProjectKey, 
								CTextUtils.replaceForbiddenCharacters(strProjectName));
						projectsNode = new FilterableTreeNode( nodeData );
						root.add( projectsNode );
						
						ServiceLocator.getTreeManager();
						TreeNotifier.addNode(
								(short) 9,
								projectsNode);
						
						// Every group created by `loadIssues` has a table, possibly empty, under
						// the string form of its id.
						Hashtable<Integer, ItemRecord> issues = (Hashtable<Integer, ItemRecord>)this.projectIssues.get(intProjectKey + "");
						Integer[] intKeys = issues.keySet().toArray(new Integer[]{});
						// Sorts in ascending order and then walks backwards, so the highest ticket
						// number comes first. Keys 3, 12 and 7 are added as 12, 7, 3.
						Arrays.sort(intKeys);
						
						for(int i = intKeys.length - 1 ; i >= 0 ; i--) {
							
							ItemRecord record =  issues.get(intKeys[i]);
							// sync bug node							
							CIdArrayDescriptor descr = (CIdArrayDescriptor)htIssueIdsSet.get(record.recordNumber);
							nodeData = new DefectTreeNode(
									(short) 10,
									record.recordNumber,
									record.recordName, 
									record.recordSeverity,
									record.recordPriority,
									record.recordLevel,
									0,
									(descr == null)? 0 : descr.idArray.size(),
									(descr == null)? new ArrayList() : descr.idArray,
									"" + record.recordNumber, 
									record.recordStatus, 
									record.recordCategory, 
									record.recordDate );
							issuesNode = new FilterableTreeNode(nodeData);
							projectsNode.add(issuesNode);
							
							ServiceLocator.getTreeManager();
							TreeNotifier.addNode(
									(short) 9,
									issuesNode);
						}
					}						
   			   } // end for
			}
		}

		DatabaseSetup.setStudioVisible(false);
	}

	// ==========================================================================
	// *** FUNCTION *** GetDefect Projects
	// --------------------------------------------------------------------------
	// ==========================================================================
	@Override
	public void appendXml(
			final HttpSession session, 
			final int connectorIndex,
			final short connectorId,
			final String username,
			final StringBuffer childsNode,
			final HashMap htIssueIdsSet) {
		
		CTraceUtils.trace(
				(short) 3,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"getting defect tree (API)..." );
		
		// The API tree always includes closed tickets.
		boolean bExpand = true;
		this.ready = bExpand;
		
		// bugtracking connectorFolderAccessRights
		final Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(session, connectorIndex);
		CTraceUtils.trace(
				(short) 3, 
				AppSettings.traceLevel,
				true, 
				"[thread utils  ]  ",	
				"[" + JsonApiHelper.sessionId(session) + "] " +"connectorFolderAccessRights=" + connectorFolderAccessRights);

		if (tracProxy != null) {
			// Holding the engine lock across the reload and the reads keeps another synchronized
			// load from swapping `issueGroups` or `projectIssues` in the middle of the walk.
			synchronized (this) {
			loadIssues(session, bExpand);
			
			// Becomes true once the first folder is written, so that each later folder is preceded
			// by a comma and `childsNode` stays a valid JSON list fragment.
			boolean nodeAdded = false;
			
			if (issueGroups != null && issueGroups.size() > 0) {
				
				for (Iterator it = CUtils.sortMapByValue(issueGroups).entrySet().iterator(); it
						.hasNext();) {
					
					Map.Entry entry = (Map.Entry) it.next();
					int intProjectKey = (Integer) entry.getKey();
					LabeledItem projectItem = ((LabeledItem) entry.getValue());
					
					// bugtracking accessRights
					if (connectorFolderAccessRights != null
							&& !connectorFolderAccessRights.contains(intProjectKey)) {// No right to access this project
						continue;
					}
					
					String strProjectName = projectItem.label;
					String strInvalidCharsInProjectName = "";
					if( strProjectName.indexOf('&') >= 0 ) {
						strInvalidCharsInProjectName += " &";						
					}					
					if( strProjectName.indexOf('=') >= 0 ) {
						strInvalidCharsInProjectName += " =";						
					}					
					// manage invalid char in folder names
					if( strInvalidCharsInProjectName.length() > 0) {
						// sync project root
						if(nodeAdded)
							childsNode.append(",");
						nodeAdded = true;
						// project node
						childsNode.append("{\"type\":\"fl\",");
						childsNode.append("\"cId\":" + connectorId + ",");
						childsNode.append("\"cIndex\":" + connectorIndex + ",");
						childsNode.append("\"id\":" + intProjectKey + ",");
						// The label is HTML-escaped, has forbidden characters replaced, has the
						// suffix appended, and is then JSON-escaped. The escaping order matters,
						// because the suffix holds '<' and '>', which must stay unescaped for
						// HTML.
						childsNode.append("\"name\":\"" + CTextUtils.escapeJsonValue(CTextUtils.replaceForbiddenCharacters(ErrorHandler2.escapeHtml(strProjectName)) + "<skipped: invalid char" + strInvalidCharsInProjectName +" in name>") + "\",");
						childsNode.append("\"childs\":[]");
						childsNode.append("}");
					}
					else {
						// project node
						if(nodeAdded)
							childsNode.append(",");
						nodeAdded = true;
						childsNode.append("{\"type\":\"fl\",");
						childsNode.append("\"cId\":" + connectorId + ",");
						childsNode.append("\"cIndex\":" + connectorIndex + ",");
						childsNode.append("\"id\":" + intProjectKey + ",");
						// The same escaping order as the skipped case, without a suffix. The
						// "childs" array is opened here and closed by the "]}" appended after the
						// loop.
						childsNode.append("\"name\":\"" + CTextUtils.escapeJsonValue(CTextUtils.replaceForbiddenCharacters(ErrorHandler2.escapeHtml(strProjectName))) + "\",");
						childsNode.append("\"childs\":[");
						
						Hashtable<Integer, ItemRecord> issues = (Hashtable<Integer, ItemRecord>)this.projectIssues.get(intProjectKey + "");
						Integer[] intKeys = issues.keySet().toArray(new Integer[]{});
						
						Arrays.sort(intKeys);
						String strIssueIdsSet = "";						
						for(int i = intKeys.length -1; i>=0; i--) {						
							ItemRecord record =  issues.get(intKeys[i]);
														
							CIdArrayDescriptor descr = (CIdArrayDescriptor)htIssueIdsSet.get(record.recordNumber);
							// `idArray.toString()` is written into the JSON as-is, so its text
							// form must already be a JSON array.
							strIssueIdsSet = (descr == null)? "[]" : descr.idArray.toString();
													
							// Writes the record fields under fixed JSON keys. The string keys are
							// JSON-escaped, while the weight fields and `strIssueIdsSet` are
							// written unquoted or unescaped. "nbD" is always 1.
							childsNode.append("{\"type\":\"d\",\"cId\":" + connectorId + ",\"cIndex\":" + connectorIndex + ",\"id\":" + record.recordNumber + ",\"key\":\"" + record.recordNumber + "\",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(record.recordName)) + "\",\"status\":\"" + record.recordSeverity + "\",\"statusStr\":\"" + CTextUtils.escapeJsonValue(record.recordStatus) + "\",\"severity\":\"" + record.recordPriority + "\",\"severityStr\":\"" + CTextUtils.escapeJsonValue(record.recordCategory) + "\",\"priority\":\"" + record.recordLevel + "\",\"priorityStr\":\"" + CTextUtils.escapeJsonValue(record.recordDate) + "\",\"nbD\":1,\"T\":" + strIssueIdsSet + "}");
							// A comma follows every ticket except the last one visited, which is
							// at index 0 because the loop runs downwards.
							if( i > 0)  {
								childsNode.append(",");
							}
						}
						// remove last ','
						if(childsNode.charAt(childsNode.length() -1)  == ',') {
							childsNode.deleteCharAt(childsNode.length() -1);
						}
						childsNode.append("]}");
					}
				}
			}
			}
		}
	}
	
	// ==========================================================================
    // *** FUNCTION ***   getIssuesFor 
    // --------------------------------------------------------------------------
    // ==========================================================================	
	@Override
	public synchronized Hashtable getIssuesFor(String projectName) {
		// Triggers a full reload, including closed tickets, and then returns the ticket table of
		// the milestone whose label equals `projectName`.
		return loadIssues(null, projectName);
	}
	
	// ==========================================================================
    // *** FUNCTION ***   getIssuesFor 
    // --------------------------------------------------------------------------
    // ==========================================================================	
	@Override
	public synchronized Hashtable loadIssues(final HttpSession session, final String projectName) {

		// Reloads before the lookup because milestone ids are reassigned on each load. An unknown
		// name gives -1, and the lookup of "-1" returns null.
		clearSession(session);
		int projectKey = findProjectId(projectName);
		return (Hashtable) projectIssues.get(projectKey + "");
	}
	
	// ==========================================================================
    // *** FUNCTION ***   reloadIssues 
    // --------------------------------------------------------------------------
    // ==========================================================================	
	@Override
	public void reloadIssues()
	{
		// Every reload path ends in `loadIssues(session, true)`, so closed tickets are always kept
		// here.
		clearSession(null);
	}
	@Override
	public void clearSession(HttpSession session) {
		loadIssues(session, true);
	}

	/**
	 * Rebuilds both shared tables from the server. It is synchronized, so two loads never
	 * interleave their writes.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void loadIssues(final HttpSession session, final boolean includeClosedIssues) {

		CTraceUtils.trace(
				(short) 4,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"-------------------------------------------------------" );

		CTraceUtils.trace(
				(short) 4,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"Retrieving/refreshing all trac issues..." );

		CTraceUtils.trace(
				(short) 4,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"-------------------------------------------------------" );

		// The tables are replaced before the query. If the query fails, the engine is left with
		// empty tables rather than the previous data.
		issueGroups = new Hashtable<>();
		projectIssues = new Hashtable<>();

		// `milestones` records which labels have been seen, and `milestonesById` maps a label to
		// the group id given to it in this load.
		Vector<String> milestones = new Vector<String>();
		Hashtable<String, Integer> milestonesById = new Hashtable<String, Integer>();
		int milestoneId = 0;

		// get all tickets from XmlRpc
		final String strQuery = "max=0" + this.milestonesFilter + this.statusesFilter + this.typesFilter;
		if (this.tracProxy != null) {
			
			Object ticketIds = null;
			try {
				// The proxy returns a `Vector` of `Integer` ticket ids. A failed query is printed
				// and ends the load with empty tables.
				ticketIds = this.tracProxy.query(strQuery);
			} catch (Exception e) { e.printStackTrace(); return;
			}

			for (int i = 0; i < ((Vector)ticketIds).size(); i++){
				final int ticketId = ((Integer)((Vector)ticketIds).get(i)).intValue();
				
				// One round trip per ticket. Element 3 of the reply is the ticket's attribute map,
				// which supplies every field read below.
				final Vector res = this.tracProxy.get(ticketId);
				final HashMap h = (HashMap)res.get(3);
				String milestone = (String)h.get("milestone");
				// Tickets with a null or empty milestone are grouped together under the label "[no
				// milestone]".
				if(milestone == null || milestone.length() == 0) milestone = "[no milestone]";
				// Group ids count up from 1 in the order milestones first appear in the query
				// result. For example, tickets in milestones B, A, B give B = 1 and A = 2. A group
				// is created even when all its tickets are closed and skipped, so its table can
				// stay empty.
				if (!milestones.contains(milestone)) {
					// add a new milestone
					milestoneId++;
					milestones.add(milestone);
					milestonesById.put(milestone, milestoneId);
					issueGroups.put(milestoneId, new LabeledItem(milestone, milestone, milestoneId));
					projectIssues.put(milestoneId + "", new Hashtable<Integer, ItemRecord>());
				}
				
				final String status = (String)h.get("status");
				// Closed tickets, matched case-insensitively, are kept only when
				// `includeClosedIssues` is true.
				if (!status.equalsIgnoreCase("closed") || includeClosedIssues) {
					final int idx = milestonesById.get(milestone);
					// Severity is fixed to "-" with its weight, the status and priority weights
					// come from this class's tables, and the milestone label is stored as the last
					// field.
					ItemRecord issue = new ItemRecord(
							ticketId + "", ticketId, 
							(String)h.get("summary"), 
							(String)h.get("description"), 
							(String)h.get("reporter"), 
							(String)h.get("owner"), 
							getStatusWeight(status), 
							status,
							getSeverityWeight("-"), "-", 
							getPriorityWeight((String)h.get("priority")), (String)h.get("priority"), 
							"-", milestone);
					((Hashtable<Integer, ItemRecord>)projectIssues.get(idx + "")).put(ticketId, issue);
				}
			}
		}
	}

	/**
	 * `filterString` appears only in the trace. The reload below uses the filters fixed by the
	 * constructor.
	 */
	@Override
	public void applyFilter(String filterString) {
		CTraceUtils.trace(
				(short) 4,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"-------------------------------------------------------" );

		CTraceUtils.trace(
				(short) 4,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"Retrieving/refreshing all trac issues in container " + filterString + "..." );

		CTraceUtils.trace(
				(short) 4,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"-------------------------------------------------------" );
		reloadIssues();
	}

	@SuppressWarnings("unchecked")
	@Override
	public String describeIssue(int issueId) {
		// Loads only when nothing is cached yet. Otherwise it searches whatever the last load
		// left.
		if (projectIssues == null || projectIssues.size() == 0)
			reloadIssues();

        Enumeration e = issueGroups.keys();
        while (e.hasMoreElements()) {
            int gKey = ((Integer) e.nextElement()).intValue();
            Hashtable<Integer, ItemRecord> issues = (Hashtable<Integer, ItemRecord>) projectIssues.get(gKey + "");
            // Returns the record key of the first group holding the ticket; `loadIssues` sets that
            // key to the ticket number as text, so ticket 42 gives "42". "not found" is returned
            // when no group has it.
            if (issues.containsKey(issueId))
            {
            	ItemRecord record = issues.get(issueId);
            	return  record != null ? record.recordKey : "";
            }
        }

        return "not found";
	}

	@Override
	public String getTitle() {

		// Reloads, then lists each milestone as a project element with its id and escaped label.
		// Hashtable enumeration order applies, so the list is not sorted.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xml.append("<list>");

		reloadIssues();

		Enumeration e = issueGroups.keys();
		while (e.hasMoreElements()) {
			int gKey = ((Integer) e.nextElement()).intValue();
			String pName = issueGroups.get(gKey).toString();
			xml.append("<project id=\"" + gKey + "\" name=\"" + CTextUtils.escapeAttributeString(pName) + "\"/>");
		}

		xml.append("</list>");
		return xml.toString();
	}

	@Override
	public Hashtable getProjectIssues() {
		// Returns the milestone group map, not ticket records.
		return issueGroups;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String resolveKey(final String key) {
		// Returns the same form XML as `loadSession`, with no session.
		return loadSession(null, key);
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public String loadSession(HttpSession session, final String key) {

		System.out.println("- - - - - - - - - - - getDefect_Details_External ");

		StringBuffer xml = new StringBuffer();
		
		// Reads the ticket directly from the server rather than the cache. `key` must parse as an
		// int, or `parseInt` throws `NumberFormatException`.
		final Vector res = this.tracProxy.get(Integer.parseInt(key));
		final HashMap h = (HashMap)res.get(3);

		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xml.append("<form>");
		
		xml.append("<formItem type=\"integer\"  id=\"2\" name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\"" + key + "\" readOnly=\"true\"/>");
		// The text "bug_id" in the configured pattern is replaced by the URL-escaped key. A
		// pattern ending in "ticket/bug_id" with key 42 gives "ticket/42".
		xml.append("<formItem type=\"url_link\" id=\"1\" name=\"" + AppSettings.localization.getTerm("label.Url") + "\" value=\"" + CTextUtils.escapeAttributeString(AppSettings.bugTrackingConfig.urlPattern[currentIndex].replace("bug_id", CTextUtils.escapeURLString(key))) + "\" readOnly=\"true\"/>");
		// Without permission 808 the form holds only the identifier and the URL.
		if (AppSettings.hasPermission(808)) {
			xml.append("<formItem type=\"string\"   id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Reporter") + "\" value=\"" + CTextUtils.escapeAttributeString(String.valueOf(h.get("reporter"))) + "\" readOnly=\"true\"/>");
			xml.append("<formItem type=\"string\"   id=\"4\" name=\"" + AppSettings.localization.getTerm("label.Assigned_to") + "\" value=\"" + CTextUtils.escapeAttributeString(String.valueOf(h.get("owner"))) + "\" readOnly=\"true\"/>");
			xml.append("<formItem type=\"string\"   id=\"5\" name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"" + CTextUtils.escapeAttributeString((String)h.get("priority")) + "\" readOnly=\"true\"/>");
			xml.append("<formItem type=\"string\"   id=\"7\" name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" + CTextUtils.escapeAttributeString((String)h.get("status")) + "\" readOnly=\"true\"/>");
			xml.append("<formItem type=\"string\"   id=\"9\" name=\"" + AppSettings.localization.getTerm("label.Summary") + "\" value=\"" + CTextUtils.escapeAttributeString((String)h.get("summary")) + "\" readOnly=\"true\"/>");
			System.out.println("- - - - - - - - - - - SUMMARY " + (String)h.get("summary"));
			xml.append("<formItem type=\"html\"     id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" readOnly=\"true\">");
			System.out.println("- - - - - - - - - - - DESCRIPTION " + (String)h.get("description"));
			// A missing description, or the literal text "null", gives an empty CDATA block.
			// Otherwise the text is converted to pseudo-HTML and escaped for CDATA.
			xml.append("<![CDATA[" + (((h.get("description") != null && !((String)h.get("description")).equals("null"))? CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml( (short) 5, ((String)h.get("description"))))  : "")) + "]]>");
			xml.append("</formItem>");
		}
		
		xml.append("</form>");

		return xml.toString();
	}

	// ==========================================================================
	// *** FUNCTION *** getDefect Details management
	// -------------------------------------------------------------------
	// ==========================================================================
	@SuppressWarnings("unchecked")
	@Override
	public CDefectDescriptor createDefectDescriptor(
			final HttpSession session, 
			final int folderId,
			final int issueId) {
		
		
		CTraceUtils.trace(
				(short) 3,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"getIssueDetailsFromId_API()" );
		
		CTraceUtils.trace(
				(short) 4,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"- Projects actually accessible: " + this.issueGroups);
	
		CTraceUtils.trace(
				(short) 4,
				AppSettings.traceLevel,
				true,
				"[sql query eng ]  ",
				"- Project Issues actually accessible: " + this.projectIssues);
	

		// get defect from cache
		int intProjectKey = -1;
		// bugtracking connectorFolderAccessRights
		final Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(session, folderId);
		CTraceUtils.trace(
				(short) 4, 
				AppSettings.traceLevel,
				true, 
				"[sql query eng ]  ",
				"[" + JsonApiHelper.sessionId(session) + "] " +"connectorFolderAccessRights=" + connectorFolderAccessRights);
		// Starts from every cached milestone id when the session has no access list. A non-empty
		// list replaces it just below.
		Vector iteratedConnectorFolderIds = ((connectorFolderAccessRights == null) && (issueGroups != null)) ? new Vector(issueGroups.keySet()) : new Vector();
		// Only projects in the session's access list are searched; a null list means no restriction
		// and every project is searched. An empty list makes the method return null without searching.
		if(connectorFolderAccessRights != null && connectorFolderAccessRights.size() > 0) {
			iteratedConnectorFolderIds = new Vector(connectorFolderAccessRights);
		}
		// a project of the projectKeys can be skipped even if it contains the defect
		boolean refreshed = false;
		for(int i = 0 ; i < iteratedConnectorFolderIds.size() ; ++i) {
			// for each project
			intProjectKey = (Integer)iteratedConnectorFolderIds.get(i);
			CTraceUtils.trace(
					(short) 4,
					AppSettings.traceLevel,
					true,
				"[thread utils  ]  ",
					"[" + JsonApiHelper.sessionId(session) + "] " + "searching in project " + intProjectKey);
			// get the defect details		

			Hashtable<Integer, ItemRecord> mapIss = (Hashtable<Integer, ItemRecord>) this.projectIssues.get(intProjectKey + "");			

			// At most one call to `loadProjectIssues` is made per search; missing projects met
			// after the first are skipped.
			if( mapIss == null && !refreshed) {
				loadProjectIssues(session, intProjectKey);
				
				mapIss = (Hashtable<Integer, ItemRecord>) this.projectIssues.get(intProjectKey + "");				
				refreshed = true;
			}
				
			if( mapIss != null ) {
				Integer[] keys = mapIss.keySet().toArray(new Integer[0]); 
				
				for( int j= 0; j< keys.length; j++ ) {
					ItemRecord issue = mapIss.get( keys[j]);
					// Linear scan comparing `recordNumber`; the first matching ticket ends the
					// search.
					if( issue.recordNumber == issueId ) {
						// bug details found
						CTraceUtils.trace(
								(short) 3,
								AppSettings.traceLevel,
								true,
							"[sql query eng ]  ",
								"bug details found for " + issue.recordNumber);

						// The URL here replaces "bug_id" with the plain ticket number, without URL
						// escaping, and the descriptor records the milestone id in which the
						// ticket was found.
						CDefectDescriptor converted = new CDefectDescriptor(
								issue.recordNumber,
								issue.recordKey, 
						
								issue.recordName,
								issue.recordSeverity,
								issue.recordPriority,
								issue.recordLevel,
								intProjectKey, 
								AppSettings.bugTrackingConfig.urlPattern[currentIndex].replace("bug_id", "" + issue.recordNumber)
								);
						return converted;
					}
				}
			}
		}
		// end for each project			
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String formatValue(short user, String projectName) {
		ItemRecord record = null;
		HashMap<String, HashMap<String, HashMap<String, Integer>>> bugs = new HashMap<String, HashMap<String, HashMap<String, Integer>>>();
		Hashtable<Integer, ItemRecord> issues = new Hashtable<Integer, ItemRecord>();
		
		// An empty name merges every milestone's tickets. An unknown name leaves `issues` empty,
		// so the result is an empty string.
		if (projectName.equals(""))
		{
			Enumeration e = issueGroups.keys();
			while (e.hasMoreElements())
			{
				int group = ((Integer) e.nextElement()).intValue();
				if (projectIssues.get(group + "") != null)
					issues.putAll((Hashtable<Integer, ItemRecord>) projectIssues.get(group + ""));
			}
		}
		else
		{
			int group = findProjectId(projectName);
			if (group >= 0 && projectIssues.get(group+"") != null)
				issues = (Hashtable<Integer, ItemRecord>) projectIssues.get(group + "");
		}
		
		Enumeration e = issues.keys();
		
		while (e.hasMoreElements())
		{
			int key = ((Integer) e.nextElement()).intValue();
			record = issues.get(key);
			
			// USER / bug status / bug priority
			String stat = (user == 1 || user == 2) ? record.recordOwner : record.recordType;
			String statStat = record.recordStatus;
			String statPri = (user == 1 || user == 3) ? record.recordCategory : record.recordDate; 
		
			// Creates any missing level and then counts. Two tickets sharing all three keys end as
			// nb="2", and a single ticket gives nb="1".
			if (bugs.get(stat) == null)
			{
				bugs.put(stat, new HashMap<String, HashMap<String, Integer>>());
				bugs.get(stat).put(statStat, new HashMap<String, Integer>());
				bugs.get(stat).get(statStat).put(statPri, 1);
			}
			else if (bugs.get(stat).get(statStat) == null)
			{
				bugs.get(stat).put(statStat, new HashMap<String, Integer>());
				bugs.get(stat).get(statStat).put(statPri, 1);
			}
			else if (bugs.get(stat).get(statStat).get(statPri) == null)
				bugs.get(stat).get(statStat).put(statPri, 1);
			else {
				int val = bugs.get(stat).get(statStat).get(statPri);
				bugs.get(stat).get(statStat).put(statPri, val+1);	
			}
		}
	
		StringBuffer xml = new StringBuffer();		
		
		for (Map.Entry<String, HashMap<String, HashMap<String, Integer>>> statUser : bugs.entrySet())
		{
			String userName = statUser.getKey();
			HashMap<String, HashMap<String, Integer>> defectsStat = statUser.getValue();
			xml.append("   <user name=\"" + CTextUtils.escapeAttributeString(userName) + "\">\n");
		
			for (Map.Entry<String, HashMap<String, Integer>> statStatNb : defectsStat.entrySet())
			{	
				String statusValue = statStatNb.getKey();
				HashMap<String, Integer> countPriority = statStatNb.getValue();
				xml.append("      <status name=\"" + CTextUtils.escapeAttributeString(statusValue) + "\">\n");
			
				for (Map.Entry<String, Integer> statPriNb : countPriority.entrySet())
				{
					String priorityValue = statPriNb.getKey();
					Integer defectsNb = statPriNb.getValue();
					
					// The same codes that chose `recordCategory` above write "severity" elements;
					// the others write "priority" elements.
					if (user == 1 || user == 3)
					{
						xml.append("         <severity name=\"" + CTextUtils.escapeAttributeString(priorityValue) + "\" nb=\"" + defectsNb + "\"/>\n");				
					}
					else 
					{
						xml.append("         <priority name=\"" + CTextUtils.escapeAttributeString(priorityValue) + "\" nb=\"" + defectsNb + "\"/>\n");
					}
					
				}	
				xml.append("      </status>\n");
			}	
			xml.append("   </user>\n");
		}
		
		return xml.toString();
	}

	@Override
	public void reset() {
		// A reset is just a full reload, closed tickets included.
		reloadIssues();
	}

	@Override
	public void removeIssues(String projectName) {
		// Leads to a full reload through `applyFilter`; no tickets are removed selectively.
		applyFilter(projectName);
	}

	@Override
	public Vector getUsers()
	{
		// A fixed list of status names. The initial capacity is only a sizing hint, and `Vector`
		// grows as items are added.
		Vector users = new Vector(4);
		users.add("new");
		users.add("rejected");
		users.add("reoponed");
		users.add("assigned");
		users.add("accepted");
		return users;
	}

	@Override
	public Vector getStatuses()
	{
		Vector statuses = new Vector(4);
		statuses.add("closed");
		return statuses;
	}

	@Override
	public Vector getPriorities()
	{
		Vector priorities = new Vector(3);
		priorities.add("blocker");
		priorities.add("critical");
		priorities.add("major");
		priorities.add("minor");
		priorities.add("trivial");
		return priorities;
	}

	@Override
	public Vector getSeverities()
	{
		Vector severities = new Vector(1);
		severities.add("normal");
		return severities;
	}

	@Override
	public short getStatusWeight(String status)
	{
		// Maps Trac statuses to weights, ignoring case: new or rejected gives 10, reopened,
		// assigned or accepted gives 20, closed gives 50, and any other status also gives 20.
		// `status` must not be null.
		if (status.equalsIgnoreCase("new") || status.equalsIgnoreCase("rejected"))
			return 10;
		else if (status.equalsIgnoreCase("reopened") || status.equalsIgnoreCase("assigned") || status.equalsIgnoreCase("accepted"))
			return 20;
		else if (status.equalsIgnoreCase("closed"))
			return 50;
		else return 20;
	}

	@Override
	public short getPriorityWeight(String priority) {
		// Maps Trac priorities to weights, ignoring case: blocker or critical gives 10, major
		// gives 20, minor or trivial gives 30, and any other value, such as "normal", gives 20.
		if (priority.equalsIgnoreCase("blocker") || priority.equalsIgnoreCase("critical"))
			return 10;
		else if (priority.equalsIgnoreCase("major"))
			return 20;
		else if (priority.equalsIgnoreCase("minor") || priority.equalsIgnoreCase("trivial"))
			return 30;
		return 20;
	}

	/**
	 * Returns the id of the group whose label text equals `pName`, or -1 if there is none. Labels
	 * are unique within one load because `loadIssues` adds each milestone only once.
	 */
	private int findProjectId(String pName) {
		Enumeration e = issueGroups.keys();
		while (e.hasMoreElements()) {
			Integer id = (Integer) e.nextElement();
			if (issueGroups.get(id).toString().equals(pName)) {
				return id;
			}
		}
		return -1;
	}

}
