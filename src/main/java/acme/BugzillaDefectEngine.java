/*
 * Reads a Bugzilla server over XML-RPC and presents its products as defect folders and its bugs as
 * defects. The constructor prepares the client, transport and typed Product and Bug proxies.
 * clearSession, reached through reloadIssues and reset, first fills issueGroups with the filtered
 * products and then fills projectIssues with one bug table per product, keyed by the product id as
 * a string. populateTree, appendXml, describeIssue, createDefectDescriptor and formatValue read
 * those two caches, while getTitle and loadSession query the server directly. The weight methods
 * turn Bugzilla status, severity and priority names into the short codes stored in each
 * ItemRecord.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.sql.external_bugtracking.bugzilla_xmlrpc_3_x.dynamic_proxy.Bug;
import com.zenrano.xstudio.sql.external_bugtracking.bugzilla_xmlrpc_3_x.dynamic_proxy.Bugzilla;
import com.zenrano.xstudio.sql.external_bugtracking.bugzilla_xmlrpc_3_x.dynamic_proxy.Product;
import com.zenrano.xstudio.sql.external_bugtracking.bugzilla_xmlrpc_3_x.dynamic_proxy.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcTransportFactory;

/**
 * Several methods synchronize on this instance, and clearSession assigns new maps to both caches
 * one after the other. Code that needs issueGroups and projectIssues to agree should read them
 * under the same lock, as appendXml does.
 */
public class BugzillaDefectEngine extends AbstractQueryEngine implements ImportTask, DefectDataSource {

    /**
     * Used twice: as HTTP basic-auth credentials on the client config and as the login parameters
     * that login2 sends.
     */
    private final String login;
    private final String password;
    private XmlRpcClientConfigImpl config;
    XmlRpcClient client;
    private XmlRpcTransportFactory transportFactory;
    private XmlRpcProxyFactory proxyFactory;
    /**
     * Holds the project names split on semicolons, so "Alpha;Beta" gives [Alpha, Beta]; an empty
     * vector disables the filter in fetchAccessibleProjects.
     */
    private final Vector projectFilter;
    /**
     * Holds status names split the same way; when the vector is non-empty, loadIssues sends them
     * as the bug_status search criterion.
     */
    private final Vector statusFilter;
    /**
     * Both proxies stay null when the URL is malformed; populateTree, appendXml and clearSession
     * check both before contacting the server.
     */
    private Product productProxy;
    private Bug bugProxy;    
        
	/**
	 * Builds the engine from the saved connector settings at serverIndex. In the user-credentials
	 * authentication mode, AppContext.currentBuildName is used as the login and
	 * AppContext.currentCampaignName as the password. Each is used only when it is non-null and
	 * the user has not enabled per-user settings with a non-blank username. Otherwise the
	 * configured username and password are used.
	 */
	public BugzillaDefectEngine(int serverIndex) {
		this(
			serverIndex,
			AppContext.bugTrackingConfigBackup.urlXmlRpcServer[serverIndex],
			(AppContext.bugTrackingConfigBackup.authentication[serverIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)") && (AppContext.currentBuildName != null) && !(AppContext.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[serverIndex] && (AppContext.userPreferences.thirdPartyBugTrackingUsername[serverIndex] != null) && (AppContext.userPreferences.thirdPartyBugTrackingUsername[serverIndex].trim().length()>0))) ? AppContext.currentBuildName : AppContext.bugTrackingConfigBackup.username[serverIndex],
			(AppContext.bugTrackingConfigBackup.authentication[serverIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)") && (AppContext.currentCampaignName != null) && !(AppContext.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[serverIndex] && (AppContext.userPreferences.thirdPartyBugTrackingUsername[serverIndex] != null) && (AppContext.userPreferences.thirdPartyBugTrackingUsername[serverIndex].trim().length()>0))) ? AppContext.currentCampaignName : AppContext.bugTrackingConfigBackup.getPassword(serverIndex),
			AppContext.bugTrackingConfigBackup.filterProjects[serverIndex],
			AppContext.bugTrackingConfigBackup.filterStatus[serverIndex],
			AppContext.bugTrackingConfigBackup.filterIssueTypes[serverIndex]
		);
	}
    
    /**
     * The connectorIndex becomes currentIndex, which later selects the URL pattern used to build
     * links to bugs.
     */
    public BugzillaDefectEngine(int connectorIndex, String url, String login, String password, String filterJiraProjects, String filterJiraStatus, String filterJiraIssueTypes) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "instantiate the BUGZILLA engine " + url + "...");
        this.currentIndex = connectorIndex;
        this.login = login;
        this.password = password;
        this.projectFilter  = CConversionUtils.delimitedStringToStringVector(filterJiraProjects, ";");            
        this.statusFilter   = CConversionUtils.delimitedStringToStringVector(filterJiraStatus, ";");            
        // These are cleared first, so a malformed URL, which throws at setServerURL, leaves
        // client, proxyFactory and both proxies unset.
        config = null;
        client = null;
        proxyFactory = null;
        try {
            config = new XmlRpcClientConfigImpl();
            config.setServerURL(new URL(url));
            config.setBasicUserName(login);
            config.setBasicPassword(password);
            config.setEncoding("UTF-8");
            client = new XmlRpcClient();
            client.setConfig(config);
            proxyFactory = new XmlRpcProxyFactory(client);
            // The transport factory receives both this engine and the client. It is installed
            // before the Product and Bug proxies are created, so those proxies are built from a
            // client that already carries it.
            transportFactory = new ClientTransportFactory(this,client);
            client.setTransportFactory(transportFactory);
            productProxy = (Product) proxyFactory.createProxy(Product.class);
            bugProxy = (Bug) proxyFactory.createProxy(Bug.class);
        } catch (MalformedURLException ex) {
            // Only the stack trace is printed; the object is still constructed, with its proxies
            // null.
            ex.printStackTrace();
        }
    }
    
    /**
     * Checks the credentials and the connection by calling User.login with remember set to true,
     * then requesting and tracing Bugzilla.version. Any Throwable shows the localized
     * invalid-connection dialog and yields RESULT_ABORT; success yields RESULT_OK.
     */
    public short login2() {
        try {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "logging in BUGZILLA...");
            Hashtable params = new Hashtable();

            params.put("login", this.login);
            params.put("password", this.password);
            params.put("remember", true);

            User user = (User)proxyFactory.createProxy(User.class);

            // The login reply is cast to a HashMap; a reply of another type fails the cast and
            // ends in the abort path.
            HashMap<String,String> map = (HashMap<String,String>)user.login(params);
            String cookieString = map.get("session_name") + "=" + map.get("sessid"); 

            Bugzilla bugzilla = (Bugzilla)proxyFactory.createProxy(Bugzilla.class);
            HashMap hashMap = bugzilla.version();
            String version = (String)hashMap.get("version");
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Bugzilla version: " + version);
            return DatabaseSetup.RESULT_OK;
            
        } catch (Throwable ex) {
            ex.printStackTrace();
            DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content._Invalid_connection"),AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));
            return DatabaseSetup.RESULT_ABORT;
        }        
    } 
    
    
    
    /**
     * Rebuilds the whole defect tree under parent. includeResolved is stored in ready before
     * reloadIssues runs, because loadIssues reads ready to decide whether RESOLVED bugs are kept,
     * so these two steps must stay in this order. The node and search indexes are reset on each
     * call, and the studio visibility flag is raised while the tree is built.
     */
    @Override
    public void populateTree(FilterableTreeNode parent, boolean includeResolved, HashMap idArrays) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting all projects...");
        this.ready = includeResolved;  
        DatabaseSetup.setStudioVisible(true);
        AppSettings.defectNodeIndex = new Hashtable();
        AppSettings.defectSearchIndex = new Hashtable();
        if ((this.productProxy != null) && (this.bugProxy != null)) {
            // This method takes care of applying the project filter:
            reloadIssues();
            
            // sort projects by alphabetical order ("label") in order of list:
            Map sortedProjects =  CUtils.sortMapByValue(issueGroups);
            Set set2 = sortedProjects.entrySet();
            for (Iterator<Map.Entry<Integer, LabeledItem>> iterator = set2.iterator(); iterator.hasNext();) {
                Map.Entry<Integer,LabeledItem> entry = iterator.next();
                int projectId = entry.getKey();
                LabeledItem projectDescription = entry.getValue();
                FilterableTreeNode letterEntry = new FilterableTreeNode(new DefectTreeNode((short) 3,projectId,projectDescription.label));
                parent.add(letterEntry);
                ServiceLocator.getTreeManager();
                // Each node is announced to TreeNotifier right after it is attached, the folder
                // before its bugs.
                TreeNotifier.addNode((short) 9, letterEntry);                                    
                // Bug tables are keyed by the product id as a string, matching how clearSession
                // stores them.
                Hashtable issues = (Hashtable) projectIssues.get("" + projectId);
                // Keys are sorted ascending and walked from the end, so the highest-numbered bug
                // comes first: ids {3, 12, 7} are added as 12, 7, 3.
                Integer[] issueKeys = (Integer[]) issues.keySet().toArray(new Integer[0]);
                Arrays.sort(issueKeys);
                for (int i = issueKeys.length - 1; i >= 0; i--) {
                    ItemRecord issueDescription = (ItemRecord) issues.get(issueKeys[i]);
                    // idArrays is looked up by bug number; with no entry, the node gets a count of
                    // 0 and an empty list.
                    CIdArrayDescriptor desc = (CIdArrayDescriptor)idArrays.get(issueDescription.recordNumber);
                    // The record fields are passed in the same shifted order that appendXml
                    // documents for its JSON keys.
                    DefectTreeNode nData = new DefectTreeNode((short) 10,
                                                          issueDescription.recordNumber,
                                                          issueDescription.recordName,
                                                          issueDescription.recordSeverity,
                                                          issueDescription.recordPriority,  
                                                          issueDescription.recordLevel,
                                                          0,
                                                          desc == null ? 0 : desc.idArray.size(),
                                                          desc == null ? new ArrayList<Integer>() : desc.idArray,                                                          
                                                          ""+issueDescription.recordNumber,
                                                          issueDescription.recordStatus,
                                                          issueDescription.recordCategory,
                                                          issueDescription.recordDate);                                                                       
                    
                    FilterableTreeNode issueNode = new FilterableTreeNode(nData);
                    letterEntry.add(issueNode);
                    ServiceLocator.getTreeManager();
                    TreeNotifier.addNode((short) 9, issueNode);                  
                }
            }            
        }
        DatabaseSetup.setStudioVisible(false);
    }
    
    
    /**
     * Appends to out one JSON object per visible product, comma separated, with no surrounding
     * brackets. ready is forced to true, so the refresh inside clearSession keeps RESOLVED bugs.
     * Folder access rights come from the session: with null rights every product is listed,
     * otherwise a product is listed only when its id is in the vector.
     */
    public @Override void appendXml(HttpSession csession, int istance, short cId, String cName, StringBuffer out, HashMap idArrays) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting defect tree (API)...");
        this.ready = true; 
        Vector connectorFolderAccessRights;
        connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(csession, istance);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(csession) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);
        if ((this.productProxy != null) && (this.bugProxy != null)) {
            // refresh projects and issues, and keep a consistent view of both caches
            final Map groups;
            final Map issuesByProject;
            // The refresh and both references are taken in one locked block, so the loop below
            // works on a matching pair of maps even if another thread refreshes later and assigns
            // new ones. clearSession is synchronized on the same object, so the nested lock is
            // re-entrant.
            synchronized (this) {
                clearSession(csession);
                groups = issueGroups;
                issuesByProject = projectIssues;
            }
            // Tracks whether a folder has been written yet, so a comma goes before every folder
            // except the first.
            boolean entityStarted;
            entityStarted = false;
            Map sortedProjects =  CUtils.sortMapByValue(groups);
            Set set2 = sortedProjects.entrySet();
            for (Iterator<Map.Entry<Integer, LabeledItem>> iterator = set2.iterator(); iterator.hasNext();) {
                Map.Entry<Integer,LabeledItem> entry = iterator.next();
                int projectId = entry.getKey();
                LabeledItem projectDescription = entry.getValue();
                // Vector.contains compares against the boxed project id, so the rights vector must
                // hold Integer values to match.
                if ((connectorFolderAccessRights != null) && !connectorFolderAccessRights.contains(projectId)) {
                    continue;
                }
                if (entityStarted) {
                out.append(",");                    
                } else {
                    entityStarted = true;
                }
                out.append("{\"type\":\"fl\",");
                out.append("\"cId\":"+cId+",");
                out.append("\"cIndex\":"+istance+",");
                out.append("\"id\":"+projectId+",");
                // Labels are HTML-escaped first and then JSON-escaped, so the client receives
                // HTML-safe text inside a valid JSON string.
                out.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(projectDescription.label)) + "\",");
                out.append("\"childs\":[");

                Hashtable issues = (Hashtable) issuesByProject.get("" + projectId);
                Integer[] issueKeys = (Integer[]) issues.keySet().toArray(new Integer[0]);
                Arrays.sort(issueKeys);
                for (int i = issueKeys.length - 1; i >= 0; i--) {
                    ItemRecord issueDescription = (ItemRecord) issues.get(issueKeys[i]);
                    CIdArrayDescriptor desc;
                    desc = (CIdArrayDescriptor)idArrays.get(issueDescription.recordNumber);
                    // The list's toString gives text like [4, 9], which is also a JSON array of
                    // numbers; with no entry, the array is empty.
                    String descStr = (desc == null) ? "[]" : desc.idArray.toString();
                    out.append("{\"type\":\"d\",");
                    out.append("\"cId\":"+cId+",");
                    out.append("\"cIndex\":"+istance+",");
                    out.append("\"id\":"+issueDescription.recordNumber+",");
                    out.append("\"key\":\""+issueDescription.recordNumber+"\",");
                    out.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(issueDescription.recordName)) + "\",");
                    // The JSON keys are shifted one field relative to the record. "status" carries
                    // recordSeverity, "severity" carries recordPriority, "priority" carries
                    // recordLevel, and the *Str keys carry recordStatus, recordCategory and
                    // recordDate. This matches the order in which loadIssues fills ItemRecord, so
                    // the record fields and these keys must change together.
                    out.append("\"status\":\"" + issueDescription.recordSeverity + "\",");
                    // Only the text values go through JSON escaping; the weight codes are written
                    // as they are.
                    out.append("\"statusStr\":\"" + CTextUtils.escapeJsonValue(issueDescription.recordStatus) + "\",");
                    out.append("\"severity\":\"" + issueDescription.recordPriority + "\",");
                    out.append("\"severityStr\":\"" + CTextUtils.escapeJsonValue(issueDescription.recordCategory) + "\",");
                    out.append("\"priority\":\"" + issueDescription.recordLevel + "\",");
                    out.append("\"priorityStr\":\"" + CTextUtils.escapeJsonValue(issueDescription.recordDate) + "\",");
                    out.append("\"nbD\":1,");
                    out.append("\"T\":"+descStr+"}");
                    // A comma follows every bug except the one at index 0, which is written last.
                    if (i > 0) {
                        out.append(",");
                    }
                }
                
                // Drops a trailing comma, if one is present, before the child list is closed; an
                // empty child list ends with the opening bracket and is left alone.
                if (out.charAt(out.length() - 1) == ',') {
                    out.deleteCharAt(out.length() - 1);
                }
                out.append("]}");

            }
        }        
    }    
   
    
    /**
     * Loads the filtered project list with no session; getTitle uses it, so that listing comes
     * from the server rather than from the cached issueGroups.
     */
    private synchronized Hashtable fetchProjects() {
        return fetchAccessibleProjects((HttpSession) null);
    }    
    
    
    /**
     * Asks the server for the ids of accessible products, then fetches those products by id and
     * keeps each one whose name passes the project filter. The result maps the Integer product id
     * to a LabeledItem that holds the id as text and the name with forbidden characters replaced.
     */
    private synchronized Hashtable fetchAccessibleProjects(HttpSession csession) {    
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting all projects...");
        Hashtable projectList = new Hashtable();
        // This first call sits outside the try block, so a server failure here reaches the caller
        // instead of yielding an empty table.
        Vector productIds = bugzillaHashToVectorInteger((Object[])productProxy.get_accessible_products().get("ids"));
        System.out.println("- - - productIds = " + productIds);
        try {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", productIds.size() + " products available");
            Hashtable params2 = new Hashtable();
            // The ids are sent as strings in the ids parameter.
            params2.put("ids", CConversionUtils.vectorIntToVectorString(productIds));
            System.out.println("- - - vectorIntToVectorString(productIds) = " + CConversionUtils.vectorIntToVectorString(productIds));
            Object[] gets = (Object[])productProxy.get(params2).get("products");
            System.out.println("- - - product# = " + gets.length);
            
            for (int i = 0; i < gets.length; ++i) {
                System.out.println("- - - projectId = " + ((HashMap)gets[i]).get("id"));
                System.out.println("- - - projectName = " + ((HashMap)gets[i]).get("name"));
                int projectId = (Integer)((HashMap)gets[i]).get("id");
                String projectName = (String)((HashMap)gets[i]).get("name");
                // The filter compares the raw server name exactly and case-sensitively, before
                // forbidden characters are replaced; with the filter [Alpha], a product named
                // alpha is dropped.
                if (this.projectFilter.contains(projectName) || this.projectFilter.isEmpty()) { // apply filter
                    projectList.put(projectId, new LabeledItem("" + projectId, CTextUtils.replaceForbiddenCharacters(projectName)));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return projectList;
    }
    
    
    @Override
    public synchronized Hashtable getIssuesFor(String projectId) {
        return loadIssues((HttpSession) null, projectId);
    }
    
    
    @Override
    public synchronized Hashtable loadIssues(HttpSession csession, String projectId) {
        Hashtable projectIssueList = new Hashtable();
        Hashtable searchParams = new Hashtable();
        try {
            // A non-numeric projectId, or an id missing from issueGroups, throws here and, through
            // the catch below, gives an empty table.
            int productId = Integer.parseInt(projectId);
            System.out.println("- - - productId = " + productId);
            String productName = ((LabeledItem) issueGroups.get(productId)).label;
            System.out.println("- - - productName = " + productName);

            // The configured statuses are copied into a new Vector and sent as bug_status.
            if (!this.statusFilter.isEmpty()) { // apply filter
                Vector v = new Vector();
                for (Iterator it = this.statusFilter.iterator(); it.hasNext();) {
                    v.addElement(it.next());
                }
                searchParams.put("bug_status", v);
            }
            searchParams.put("product", productName);
            // include_fields limits each returned bug to the fields read below.
            Vector v2 = new Vector();
            v2.addElement("id");
            v2.addElement("summary");
            v2.addElement("description");
            v2.addElement("creator");
            v2.addElement("assigned_to");
            v2.addElement("priority");
            v2.addElement("severity");
            v2.addElement("status");
            searchParams.put("include_fields", v2);
             
            Object[] ids = (Object[])bugProxy.search(searchParams).get("bugs");
            System.out.println("- - - bug# = " + ids.length);
            
            for (int i=0; i<ids.length; ++i) {
                HashMap hash = (HashMap)ids[i];
                System.out.println("- - - -> bugId=" + hash.get("id"));
                int id = (Integer)hash.get("id");
                String name = (String)hash.get("summary");
                String summary = (String)hash.get("description");
                String reporter = (String)hash.get("creator");
                String assignee = (String)hash.get("assigned_to");
                String priority = (String)hash.get("priority");
                String category = (String)hash.get("severity");
                String status = (String)hash.get("status");
                
                // With ready false, a bug whose status is RESOLVED in any letter case is skipped,
                // while CLOSED and VERIFIED bugs are kept. populateTree sets ready from its
                // includeResolved argument, and appendXml sets it to true.
                if (!status.equalsIgnoreCase("RESOLVED") || this.ready) {
                    // ItemRecord takes the status code and text, then the severity code and text,
                    // then the priority code and text. Owner and type receive the reporter and
                    // assignee. formatValue and appendXml read the fields by those positions.
                    projectIssueList.put(id, new ItemRecord(
                        "" + id,
                        id,
                        name,
                        summary, 
                        reporter,
                        assignee,
                        getStatusWeight(status),
                        status,
                        getSeverityWeight(category),
                        category,
                        getPriorityWeight(priority),
                        priority,
                        "-",
                        projectId)
                    );                  
                }                
            }
        } catch (Exception ex) {
            System.out.println("- - - Exception in getAllIssuesInProject: " + ex.toString());
        }

        return projectIssueList;
    }
    
    
    @Override
    public void reloadIssues() {
        clearSession((HttpSession) null);
    }
    
    
    @Override
    public synchronized void clearSession(HttpSession csession) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all bugzilla issues...");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
        if ((this.productProxy != null) && (this.bugProxy != null)) {
            this.issueGroups = fetchAccessibleProjects(csession);
            Hashtable issuesByProject = new Hashtable();
            Enumeration projectIds = issueGroups.keys();
            while (projectIds.hasMoreElements()) {
                int id = ((Integer) projectIds.nextElement()).intValue();
                // This local name shadows the field inside the loop; after the loop, projectIssues
                // again means the field.
                Hashtable projectIssues = getIssuesFor("" + id);
                issuesByProject.put("" + id, projectIssues);
            }
            projectIssues = issuesByProject;
        }
    }    
    
    
    @Override
    public void applyFilter(String projectName) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all bugzilla issues in container "+projectName+"...");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
        int id = findProjectId(projectName);
        if (id >= 0) {
            Hashtable projectIssues = getIssuesFor("" + id);
            this.projectIssues.put("" + id, projectIssues);
        }
    }
    
    
    @Override
    public String describeIssue(int issueId) {
        if ((projectIssues == null) || (projectIssues.size() == 0)) {
            reloadIssues();
        }
        Enumeration projectIds = issueGroups.keys();
        while (projectIds.hasMoreElements()) {
            int id = ((Integer) projectIds.nextElement()).intValue();
            Hashtable projectIssues = (Hashtable) this.projectIssues.get("" + id);
            if (projectIssues.containsKey(issueId)) {
                ItemRecord issueRecord = (ItemRecord) projectIssues.get(issueId);
                return issueRecord != null ? issueRecord.recordKey : "";
            }
        }        
        return "not found";
    }
    
    @Override
    public String getTitle() {
        StringBuffer content = new StringBuffer();
        content.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            content.append("<list>");
                Hashtable projectList = fetchProjects();
                Enumeration projectIds = projectList.keys();
                while (projectIds.hasMoreElements()) {
                    int id = ((Integer) projectIds.nextElement()).intValue();
                    String projectLabel = ((LabeledItem) projectList.get(id)).toString();
                    content.append("<project id=\"" + id + "\" name=\"" + CTextUtils.escapeAttributeString(projectLabel) + "\"/>");
                }
            content.append("</list>");
        return content.toString();
    }
    
    
    @Override
    public Hashtable getProjectIssues() {
        return issueGroups;
    }
    
    
    @Override
    public String resolveKey(String reference) {
        return loadSession((HttpSession) null, reference);
    }    
    
    
    @Override
    public String loadSession(HttpSession csession, String reference) {
        StringBuffer content = new StringBuffer();
    	Hashtable searchParams = new Hashtable();
        Vector v = new Vector();
        v.addElement(reference);
        searchParams.put("ids", v);
        v = new Vector();        
        v.addElement("summary");
        v.addElement("description");
        v.addElement("creator");
        v.addElement("assigned_to");
        v.addElement("priority");
        v.addElement("severity");
        v.addElement("status");
        searchParams.put("include_fields", v);
        
        // Only the first entry of the returned bugs array is read.
        HashMap hash = (HashMap)((Object[])bugProxy.get(searchParams).get("bugs"))[0];
        if (hash != null) {
            String name = (String)hash.get("summary");
            String summary = (String)hash.get("description");
            String reporter = (String)hash.get("creator");
            String assignee = (String)hash.get("assigned_to");
            String priority = (String)hash.get("priority");
            String category = (String)hash.get("severity");
            String status = (String)hash.get("status");
            content.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            content.append("<form>");
                content.append("<formItem type=\"integer\"  id=\"2\" name=\"" + AppContext.localization.getTerm("label.External_identifier") + "\" value=\"" + CTextUtils.escapeAttributeString(reference) + "\" readOnly=\"true\"/>");
                // The text bug_id in the configured URL pattern is replaced by the URL-escaped
                // reference; with reference 42, "id=bug_id" becomes "id=42".
                content.append("<formItem type=\"url_link\" id=\"1\" name=\"" + AppContext.localization.getTerm("label.Url") + "\" value=\"" + CTextUtils.escapeAttributeString(AppContext.bugTrackingConfigBackup.urlPattern[this.currentIndex].replace("bug_id", CTextUtils.escapeURLString(reference))) + "\" readOnly=\"true\"/>");
                if (AppContext.hasPermission(808)){
                    content.append("<formItem type=\"string\"   id=\"9\" name=\"" + AppContext.localization.getTerm("label.Name") + "\" value=\"" + CTextUtils.escapeAttributeString(name) + "\" readOnly=\"true\"/>");
                    content.append("<formItem type=\"string\"   id=\"3\" name=\"" + AppContext.localization.getTerm("label.Reporter") + "\" value=\"" + CTextUtils.escapeAttributeString(reporter) + "\" readOnly=\"true\"/>");
                    content.append("<formItem type=\"string\"   id=\"4\" name=\"" + AppContext.localization.getTerm("label.Assigned_to") + "\" value=\"" + CTextUtils.escapeAttributeString(assignee) + "\" readOnly=\"true\"/>");
                    content.append("<formItem type=\"string\"   id=\"5\" name=\"" + AppContext.localization.getTerm("label.Priority") + "\" value=\"" + CTextUtils.escapeAttributeString(priority) + "\" readOnly=\"true\"/>");
                    content.append("<formItem type=\"string\"   id=\"6\" name=\"" + AppContext.localization.getTerm("label.Severity") + "\" value=\"" + CTextUtils.escapeAttributeString(category) + "\" readOnly=\"true\"/>");
                    content.append("<formItem type=\"string\"   id=\"7\" name=\"" + AppContext.localization.getTerm("label.Status") + "\" value=\"" + CTextUtils.escapeAttributeString(status) + "\" readOnly=\"true\"/>");
                    content.append("<formItem type=\"html\"     id=\"10\" name=\"" + AppContext.localization.getTerm("label.Description") + "\" readOnly=\"true\">");
                        // A description that is null or the literal text "null" gives an empty
                        // CDATA block; otherwise the description is converted to pseudo-HTML and
                        // escaped for CDATA.
                        content.append("<![CDATA[" + ((summary != null) && !summary.equals("null") ? CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml((short) 12, summary)) : "") + "]]>");
                    content.append("</formItem>");
                }
            content.append("</form>");
        }
        return content.toString();
    }
    
    
    @Override
    public CDefectDescriptor createDefectDescriptor(HttpSession csession, int istance, int issueId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "- Projects actually accessible: " + issueGroups);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "- Project Issues actually accessible: " + projectIssues);
        Vector connectorFolderAccessRights;
        connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(csession, istance);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "[" + JsonApiHelper.sessionId(csession) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);
        Vector projectIds = ((connectorFolderAccessRights == null) && (issueGroups != null)) ? new Vector(issueGroups.keySet()) : new Vector();

        if ((connectorFolderAccessRights != null) && (connectorFolderAccessRights.size() > 0)) {
            projectIds = new Vector(connectorFolderAccessRights);
        }
        for (int i = 0; i < projectIds.size(); ++i) {
            int id = ((Integer) projectIds.get(i)).intValue();
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(csession) + "] searching in project " + id);
            Hashtable projectRecord = (Hashtable) projectIssues.get("" + id);
            // A product missing from the cache is loaded through loadProjectIssues and looked up
            // again; if it is still absent, that product is skipped.
            if (projectRecord == null) {
                loadProjectIssues(csession, id);
                projectRecord = (Hashtable) projectIssues.get("" + id);
            }
            if (projectRecord != null) {
                Integer[] issueIds = (Integer[]) projectRecord.keySet().toArray(new Integer[0]);
                for (int j = 0; j < issueIds.length; ++j) {
                    ItemRecord issueRecord = (ItemRecord) projectRecord.get(issueIds[j]);
                    // Bugs are matched by a linear scan of recordNumber rather than by a direct
                    // key lookup.
                    if (issueRecord.recordNumber == issueId) {
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "bug details found for "+issueRecord.recordNumber);
                        // The bug number is inserted as plain digits in place of bug_id in the URL
                        // pattern.
                        return new CDefectDescriptor(issueRecord.recordNumber,
                                                     issueRecord.recordKey,
                                                     issueRecord.recordName,
                                                     issueRecord.recordSeverity,
                                                     issueRecord.recordPriority,
                                                     issueRecord.recordLevel,
                                                     id,
                                                     AppContext.bugTrackingConfigBackup.urlPattern[this.currentIndex].replace("bug_id", ""+issueRecord.recordNumber)
                        );
                    }
                }
            }
        }
        return null;
    }
    
    
    @Override
    public String formatValue(short extractionType, String containerName) {
        System.out.println("- - - - - getDefectContainerStat()");
        HashMap allUsersMap = new HashMap();

        Hashtable connectorFolderIssues;
        connectorFolderIssues = new Hashtable();

        if (containerName.equals("")) {
            Enumeration ids = issueGroups.keys();
            while (ids.hasMoreElements()) {
                int id = ((Integer) ids.nextElement()).intValue();
                Hashtable projectRecord = (Hashtable) projectIssues.get("" + id);
                if (projectRecord != null) {
                    connectorFolderIssues.putAll(projectRecord);
                }
            }
        } else {
            int id = findProjectId(containerName);
            if ((id >= 0) && (projectIssues.get("" + id) != null)) {
                connectorFolderIssues = (Hashtable) projectIssues.get("" + id);
            } 
        }
        Enumeration ids = connectorFolderIssues.keys();
        while (ids.hasMoreElements()) {
            ItemRecord issue = (ItemRecord) connectorFolderIssues.get(((Integer) ids.nextElement()).intValue());
            // For extractionType 1 or 2 the person is recordType, which holds the assignee; for
            // any other type it is recordOwner, which holds the reporter.
            String user = (extractionType != 1 && extractionType != 2) ? issue.recordOwner : issue.recordType;
            String statusVal = issue.recordStatus;
            // For extractionType 1 or 3 the third level is recordCategory, the severity text;
            // otherwise it is recordDate, the priority text. So type 1 groups by assignee, status
            // and severity, and type 4 by reporter, status and priority.
            String severityVal = (extractionType != 1 && extractionType != 3) ? issue.recordDate : issue.recordCategory;
            // Each branch creates whichever level is missing and starts the count at 1, and the
            // last branch increments it. Two bugs for ann with status NEW and severity major give
            // ann, NEW, major = 1, then 1 + 1 = 2, written as nb="2".
            if (allUsersMap.get(user) == null) {
                allUsersMap.put(user, new HashMap());
                ((HashMap) allUsersMap.get(user)).put(statusVal, new HashMap());
                ((HashMap) ((HashMap) allUsersMap.get(user)).get(statusVal)).put(severityVal, new Integer(1));
            } else if (((HashMap) allUsersMap.get(user)).get(statusVal) == null) {
                ((HashMap) allUsersMap.get(user)).put(statusVal, new HashMap());
                ((HashMap) ((HashMap) allUsersMap.get(user)).get(statusVal)).put(severityVal, new Integer(1));
            } else if ((((HashMap) ((HashMap) allUsersMap.get(user)).get(statusVal)).get(severityVal)) == null) {
                ((HashMap) ((HashMap) allUsersMap.get(user)).get(statusVal)).put(severityVal, new Integer(1));
            } else {
                int value = ((Integer) ((HashMap) ((HashMap) allUsersMap.get(user)).get(statusVal)).get(severityVal)).intValue() + 1;
                ((HashMap) ((HashMap) allUsersMap.get(user)).get(statusVal)).put(severityVal, new Integer(value));
            }
        }

        StringBuffer outBuffer = new StringBuffer();
        //now make an xml out of this allUsersMap
        HashMap userMap;

        Set set = allUsersMap.entrySet();
        for (Iterator iterator = set.iterator(); iterator.hasNext();) {
            Map.Entry<String,HashMap> entry = (Map.Entry<String,HashMap>) iterator.next();
            String user = entry.getKey();
            userMap = entry.getValue();

            outBuffer.append("   <user name=\"" + CTextUtils.escapeAttributeString(user) + "\">\n");
            
            Set set2 = userMap.entrySet();
            for (Iterator iterator2 = set2.iterator(); iterator2.hasNext();) {
                Map.Entry<String,HashMap> entry2 = (Map.Entry<String,HashMap>) iterator2.next();
                String statusVal = entry2.getKey();
                HashMap typeMap = entry2.getValue();
                
                outBuffer.append("      <status name=\"" + CTextUtils.escapeAttributeString(statusVal) + "\">\n");

                Set set3 = typeMap.entrySet();
                for (Iterator iterator3 = set3.iterator(); iterator3.hasNext();) {
                    Map.Entry<String,Integer> entry3 = (Map.Entry<String,Integer>) iterator3.next();
                    String severityVal = entry3.getKey();
                    Integer nb = entry3.getValue();
                
                   
                    // The element name follows the same choice as the third level above, so
                    // severity elements hold severity text and priority elements hold priority
                    // text.
                    if (extractionType == 1 || extractionType == 3) { //severity
                        outBuffer.append("         <severity name=\"" + CTextUtils.escapeAttributeString(severityVal) + "\" nb=\"" + nb + "\"/>\n");
                    } else {
                        //priority
                        outBuffer.append("         <priority name=\"" + CTextUtils.escapeAttributeString(severityVal) + "\" nb=\"" + nb + "\"/>\n");
                    }
                }
                outBuffer.append("      </status>\n");
            }
            outBuffer.append("   </user>\n");
            
        }
        return outBuffer.toString();
    }
    
    

    @Override
    public void reset() {
        reloadIssues();
    }
    
    
    @Override
    public void removeIssues(String projectName) {
        applyFilter(projectName);
    }



    @Override
    public Vector getUsers() {
        Vector users = new Vector(4);
        users.add("UNCONFIRMED");
        users.add("NEW");
        users.add("CONFIRMED");
        users.add("ASSIGNED");
        users.add("REOPENED");
        users.add("VERIFIED");
        users.add("IN_PROGESS");
        return users;
    }

    

    @Override
    public Vector getStatuses() {
        Vector statuses = new Vector(4);
        statuses.add("RESOLVED");
        statuses.add("CLOSED");
        return statuses;
    }  

    

    @Override
    public Vector getPriorities() {
        Vector categories = new Vector(4);
        categories.add("blocker");
        categories.add("critical");
        categories.add("major");
        categories.add("normal");
        categories.add("minor");
        categories.add("trivial");
        categories.add("enhancement");
        return categories;
    }
    
    
    @Override
    public Vector getSeverities() {
        Vector severities = new Vector(3);
        severities.add("Highest");
        severities.add("High");
        severities.add("Normal");
        severities.add("Low");
        severities.add("Lowest");
        severities.add("---");
        return severities;
    }
    
        
    @Override
    public short getStatusWeight(String status) {
        if (status.equalsIgnoreCase("UNCONFIRMED") || status.equalsIgnoreCase("NEW")) {
            return 10;
        } else if (status.equalsIgnoreCase("ASSIGNED") || (status.equalsIgnoreCase("REOPENED"))) {
            return 20;
        } else if (status.equalsIgnoreCase("RESOLVED")) {
            return 40;
        } else if (status.equalsIgnoreCase("VERIFIED") || status.equalsIgnoreCase("CLOSED")) {
            return 50;
        } else {
            return 20;
        }
    }
    
    
    @Override
    public short getSeverityWeight(String severityName) {
        if (severityName.equalsIgnoreCase("blocker") || severityName.equalsIgnoreCase("critical")) {
            return 10;
        } else if (severityName.equalsIgnoreCase("major")) {
            return 20;
        } else if (severityName.equalsIgnoreCase("normal") || severityName.equalsIgnoreCase("minor")) {
            return 30;
        } else if (severityName.equalsIgnoreCase("trivial")) {
            return 40;
        } else {
            return 50;
        }
    }

    
    @Override
    public short getPriorityWeight(String priorityName) {
        if (priorityName.equalsIgnoreCase("Highest") || priorityName.equalsIgnoreCase("High")) {
            return 10;
        } else if (priorityName.equalsIgnoreCase("Normal")) {
            return 20;
        } else if (priorityName.equalsIgnoreCase("Lowest") || priorityName.equalsIgnoreCase("Low")) {
            return 30;            
        } else {
            return 20;
        }
    }
    
    
    /**
     * Scans issueGroups for a label equal to projectName, compared exactly and case-sensitively,
     * and returns its id or -1. Labels hold the name after forbidden characters were replaced, so
     * callers must pass that form. With duplicate labels, which id matches depends on Hashtable
     * enumeration order.
     */
    private int findProjectId(String projectName) {
        System.out.println("- - - containerNameToProjectId(" + projectName + ")");
        Enumeration projectIds = issueGroups.keys();
        System.out.println("- - - keys = " + projectIds);
        while (projectIds.hasMoreElements()) {
            int id = ((Integer) projectIds.nextElement()).intValue();
            System.out.println("- - - * projectId = " + id);
            LabeledItem projectDescription = (LabeledItem) issueGroups.get(id);
            System.out.println("- - - * projectDescription = " + projectDescription);
            if (projectDescription.label.equals(projectName)) {
                return id;
            }
        }        
        return -1;
    }
          
    
    /**
     * Copies the Integer elements of an XML-RPC array into a Vector. A null array or a non-Integer
     * element stops the copy, logs to standard error and returns the elements copied so far.
     */
    private static Vector bugzillaHashToVectorInteger(Object[] ih) {
        Vector vi = new Vector();
        try {
            for (int i = 0; i < ih.length; ++i) {
                vi.add((Integer) ih[i]);
            }
        } catch (Exception ex) {
            System.err.println("- - - cast error in bugzillaHashToVectorInteger: " + ex.toString());
        }
        return vi;
    }    
}
