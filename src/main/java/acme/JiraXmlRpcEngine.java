/*
 * Connects to an issue tracker by two routes: an Apache XML-RPC proxy for login, the project list
 * and single-issue details, and a plain HTTP request with basic authentication that pages through
 * an XML search export to collect issue lists. Projects are cached in issueGroups, keyed by
 * Integer id. Issues are cached in projectIssues, keyed by the project id as a String, with one
 * table of ItemRecord per project; clearSession rebuilds both. The tree builders, JSON export,
 * defect descriptors, lookups and statistics then read these caches. Callers must construct the
 * engine and call login before any XML-RPC call that needs the token; the loading methods lock on
 * the engine instance.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.sql.external_bugtracking.jira_xmlrpc_4_1_x.dynamic_proxy.jira1;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Engine for one configured bug-tracking connector, chosen by currentIndex. The filters and the
 * base URL are fixed at construction, while the project and issue caches are refilled on every
 * reload.
 */
public class JiraXmlRpcEngine extends AbstractQueryEngine implements ImportTask, NumericValues  {
    private XmlRpcClientConfigImpl xmlRpcConfig;
    private XmlRpcClient xmlRpcClient;
    private XmlRpcProxyFactory proxyFactory;
    /**
     * XML-RPC proxy. It stays null when the client could not be built, and populateTree, appendXml
     * and clearSession test for that null before doing any work.
     */
    private jira1 jiraService;
    /**
     * Token returned by login. It stays null until login succeeds and is passed to every XML-RPC
     * call.
     */
    private String authToken;
    
    private final String baseUrl, username, password;
    /**
     * Filter values split from the ';'-separated settings. An empty projectFilter means that every
     * project is kept.
     */
    private final Vector projectFilter, typeFilters, statusFilters;
    /**
     * Prebuilt query fragments such as "&status=Open&status=Closed". They are appended unchanged
     * to every search URL, and an empty string adds no restriction.
     */
    private String statusQuery, typeQuery;

    
    /**
     * Reads the connector settings at currentIndex. When authentication is the login-credentials
     * option and the per-user override is off or has a blank username, the username becomes
     * AppSettings.currentBuildName and the password becomes AppSettings.currentCampaignName, each
     * only if that value is non-null. Otherwise the configured username and password are used.
     */
    public JiraXmlRpcEngine (int currentIndex) {
        this(currentIndex, 
            AppSettings.bugTrackingConfigBackup.urlXmlRpcServer[currentIndex],
            AppSettings.bugTrackingConfigBackup.authentication[currentIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppSettings.currentBuildName!=null && (!AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[currentIndex] || AppSettings.userPreferences.thirdPartyBugTrackingUsername[currentIndex]==null || AppSettings.userPreferences.thirdPartyBugTrackingUsername[currentIndex].trim().length()<=0) ? 
                AppSettings.currentBuildName :
                AppSettings.bugTrackingConfigBackup.username[currentIndex],
            AppSettings.bugTrackingConfigBackup.authentication[currentIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppSettings.currentCampaignName!=null && (!AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[currentIndex] || AppSettings.userPreferences.thirdPartyBugTrackingUsername[currentIndex]==null || AppSettings.userPreferences.thirdPartyBugTrackingUsername[currentIndex].trim().length()<=0) ? 
                AppSettings.currentCampaignName :
                AppSettings.bugTrackingConfigBackup.getPassword(currentIndex),
            AppSettings.bugTrackingConfigBackup.filterProjects[currentIndex], 
            AppSettings.bugTrackingConfigBackup.filterStatus[currentIndex], 
            AppSettings.bugTrackingConfigBackup.filterIssueTypes[currentIndex]);
    }

    /**
     * Builds the filters and the XML-RPC proxy, but does not log in. Any exception while building
     * the proxy is printed and leaves jiraService null, so the engine then acts as if it had no
     * data.
     */
    public JiraXmlRpcEngine (int currentIndex, String rpcUrl, String username, String password, String projectFilter, String statusFilter, String typeFilter) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "instantiate the JIRA XMLRPC engine "+rpcUrl+"...");
        this.currentIndex = currentIndex;
        this.username = username;
        this.password = password;
        // Strip the rpc/xmlrpc suffix to get the JIRA host URL
        this.baseUrl = stripRpcPath(rpcUrl);

        // Each setting is split on ';', so "Open;Closed" yields two entries and one status
        // parameter for each.
        this.projectFilter = CConversionUtils.delimitedStringToStringVector(projectFilter, ";");
        this.typeFilters   = CConversionUtils.delimitedStringToStringVector(typeFilter, ";");
        this.statusFilters = CConversionUtils.delimitedStringToStringVector(statusFilter, ";");

        // Starts empty so that a setting with no values adds nothing to the search URL.
        statusQuery = "";
        if(!this.statusFilters.isEmpty()) {
            final StringBuffer temp = new StringBuffer ();
            for(int k=0; k<this.statusFilters.size(); k++) {
                // CTextUtils.escapeURIParameters() is actually "escaping" for HTTP query
                temp.append("&status="+CTextUtils.escapeURIParameters((String)this.statusFilters.get(k)));
            }
            this.statusQuery= temp.toString();
        }
        
        typeQuery="";
        if(!this.typeFilters.isEmpty()) {
            final StringBuffer temp = new StringBuffer ();
            for(int k=0; k<this.typeFilters.size(); k++) {
                temp.append("&type="+CTextUtils.escapeURIParameters((String)this.typeFilters.get(k)));
            }
            this.typeQuery=temp.toString();
        }

        // All three stay null if the URL below is malformed, because the assignments that follow
        // never run.
        xmlRpcConfig=null;        
        xmlRpcClient=null;
        proxyFactory=null;
        jiraService=null;
        
        try {
            // Create an Apache XML-RPC configuration.
            xmlRpcConfig = new XmlRpcClientConfigImpl();
            xmlRpcConfig.setServerURL(new URL(rpcUrl));

            // Create an Apache XML-RPC client
            xmlRpcClient = new XmlRpcClient();    
            xmlRpcClient.setConfig(xmlRpcConfig);

            // Set up a proxy factory for Apache XML-RPC clients that instantiates proxy java objects
            proxyFactory = new XmlRpcProxyFactory(xmlRpcClient);

            // Create a proxy object implementing the Jira1 interface.
            jiraService = (jira1) proxyFactory.createProxy(jira1.class);
           
        } catch(MalformedURLException mue) {
            // A malformed URL is only printed here; the constructor still returns normally.
            mue.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Exchanges the username and password for authToken. Any Throwable, including a null proxy,
     * shows the invalid-connection dialog and returns RESULT_ABORT instead of propagating.
     */
    public short login() {
        try {
            // Obtain an authentication token.
            authToken = jiraService.login(username, password);
            return DatabaseSetup.RESULT_OK;
        } catch(Throwable xre) {
            xre.printStackTrace();
            // Callers see the error only through this dialog and the RESULT_ABORT code.
            DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content._Invalid_connection"), AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));
            return DatabaseSetup.RESULT_ABORT;
        }
    }

    /**
     * Rebuilds the desktop tree under topNode. Both node indexes are reset, all data is reloaded
     * from the server, and then one project node is added per cached project, ordered by
     * CUtils.sortMapByValue. Each project node holds its defects with the highest id first. The
     * number of linked tests for each defect comes from defectLinkedTests, keyed by the record
     * number.
     */
    @Override
    public void populateTree(FilterableTreeNode topNode, boolean isAdmin, HashMap defectLinkedTests) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting all projects...");
        // The visibility toggle wraps the whole reload and must be turned back off at the end,
        // even when jiraService is null.
        DatabaseSetup.setStudioVisible(true);
        AppContext.defectNodeIndex = new Hashtable();
        AppSettings.defectSearchIndex = new Hashtable();
        if (this.jiraService!=null) {
        
            // Load all necessary data from Database
            reloadIssues();

            // Create Result Tree
            try {
                // Any exception in building the tree is printed and ends the build, so the tree
                // keeps only the nodes added up to that point.
                final Map sortedProjects = CUtils.sortMapByValue(issueGroups);            
                for (Iterator i= sortedProjects.entrySet().iterator(); i.hasNext();) {
                    Map.Entry pairs = (Map.Entry) i.next();
                    int key = ((Integer) pairs.getKey()).intValue();
                    LabeledItem value = (LabeledItem) pairs.getValue();
                    FilterableTreeNode projectNode = new FilterableTreeNode(new DefectTreeNode((short) 3, key, value.toString(), value.value));
                    topNode.add(projectNode);
                    ServiceLocator.getTreeManager().addNode((short) 9, projectNode);

                    // Add all defects to defect node
                    final Hashtable defects= (Hashtable) projectIssues.get(""+key);
                    // Ids are sorted ascending and then walked backwards, so an issue with id 120
                    // is placed above one with id 95.
                    Integer[] sortedKeys= (Integer[]) defects.keySet().toArray(new Integer[0]);
                    Arrays.sort(sortedKeys);
                    for (int j=sortedKeys.length-1; j>=0; j--) {
                        final ItemRecord itemRec = (ItemRecord) defects.get(sortedKeys[j]);
                        // A defect with no entry in defectLinkedTests gets a count of 0 and an
                        // empty list.
                        final CIdArrayDescriptor cIdArrayDesc = (CIdArrayDescriptor ) defectLinkedTests.get(itemRec.recordNumber);
                    
                        // Add the defect to the project outline
                        final DefectTreeNode defectTreeNode = new DefectTreeNode((short) 10, itemRec.recordNumber, itemRec.recordName, itemRec.recordSeverity, itemRec.recordPriority, itemRec.recordLevel, 0, cIdArrayDesc==null ? 0 : cIdArrayDesc.idArray.size(), cIdArrayDesc==null ? new ArrayList() : cIdArrayDesc.idArray, itemRec.recordKey, itemRec.recordStatus, itemRec.recordCategory, itemRec.recordDate);
                        final FilterableTreeNode defectNode= new FilterableTreeNode(defectTreeNode);
                        projectNode.add(defectNode);
                        ServiceLocator.getTreeManager().addNode((short) 9, defectNode);
                    }
                }            
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        DatabaseSetup.setStudioVisible(false);
    }
    
    /**
     * Writes the JSON for the browser tree into treeXml, despite that name. One folder object is
     * written per project the session may access, and each holds its defects with the highest id
     * first. Every call first reloads all projects and issues inside the instance lock, so the
     * output always reflects a fresh server read.
     */
    @Override
    public void appendXml(HttpSession session, int connectorIndex, short connectorId, String sorterType, StringBuffer treeXml, HashMap defectLinkedTests) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting defect tree (API)...");
        // The ready flag is set before the null-proxy check, so it is true even when nothing is
        // written.
        ready=true;
        
        // A null list means no restriction. Otherwise a project id must be in the list, and the
        // int key is boxed to Integer for the contains test.
        final Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(session, connectorIndex);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "["+JsonApiHelper.sessionId(session)+"] connectorFolderAccessRights="+connectorFolderAccessRights);
        
        // Create Result Tree
        if (this.jiraService==null) return;
        // The lock keeps a concurrent reload from replacing issueGroups or projectIssues while
        // they are being serialized.
        synchronized (this) {
        clearSession(session);
        
        try {
            boolean projectAdded= false;
            final Map sortedProjects= CUtils.sortMapByValue(issueGroups);
            
            for (Iterator i= sortedProjects.entrySet().iterator(); i.hasNext();) {
                Map.Entry pairs = (Map.Entry) i.next();
                int key = ((Integer) pairs.getKey()).intValue();
                LabeledItem value = (LabeledItem) pairs.getValue();

                if((connectorFolderAccessRights!=null) && (!connectorFolderAccessRights.contains(key))) continue;
                // A comma is placed before every project except the first written, so skipped
                // projects never leave a stray separator.
                if(projectAdded) treeXml.append(",");
                else             projectAdded=true;
                
                // Paint Project in Tree in Browser
                treeXml.append("{\"type\":\"fl\",");
                treeXml.append("\"cId\":"+connectorId+",");
                treeXml.append("\"cIndex\":"+connectorIndex+",");
                treeXml.append("\"id\":"+key+",");
                // The name is HTML-escaped first and then JSON-escaped, so a name such as a<b
                // reaches the browser as "a&lt;b".
                treeXml.append("\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(value.toString()))+"\",");
                treeXml.append("\"key\":\""+CTextUtils.escapeJsonValue(value.value)+"\",");
                treeXml.append("\"childs\":[");
                
                // Add all defects to defect node
                final Hashtable defects= (Hashtable) projectIssues.get(""+key);
                Integer[] sortedKeys= (Integer[]) defects.keySet().toArray(new Integer[0]);
                Arrays.sort(sortedKeys);
                for (int j=sortedKeys.length-1; j>=0; j--) {
                    final ItemRecord itemRec = (ItemRecord) defects.get(sortedKeys[j]);
                    final CIdArrayDescriptor cIdArrayDesc = (CIdArrayDescriptor ) defectLinkedTests.get(itemRec.recordNumber);
                
                    // Add the defect to the project outline
                    String treeXmlTestIds = cIdArrayDesc==null ? "[]" : cIdArrayDesc.idArray.toString();
                    // The JSON keys do not match the record field names. "status" reads
                    // recordSeverity, "severity" reads recordPriority and "priority" reads
                    // recordLevel, while their *Str labels read recordStatus, recordCategory and
                    // recordDate. Keep these pairs in step with the ItemRecord built in
                    // loadIssues. The "T" value is the linked-test list's toString(), which is
                    // written as a JSON array.
                    treeXml.append("{\"type\":\"d\",\"cId\":"+connectorId+",\"cIndex\":"+connectorIndex+",\"id\":"+itemRec.recordNumber+",\"key\":\""+CTextUtils.escapeJsonValue(itemRec.recordKey)+"\",\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(itemRec.recordName))+"\""
                                  + ",\"status\":\""+itemRec.recordSeverity+"\",\"statusStr\":\""+CTextUtils.escapeJsonValue(itemRec.recordStatus)+"\""
                                  + ",\"severity\":\""+itemRec.recordPriority+"\",\"severityStr\":\""+CTextUtils.escapeJsonValue(itemRec.recordCategory)+"\""
                                  + ",\"priority\":\""+itemRec.recordLevel+"\",\"priorityStr\":\""+CTextUtils.escapeJsonValue(itemRec.recordDate)+"\",\"nbD\":1,\"T\":"+treeXmlTestIds+"}");

                    // No comma follows the entry at index 0, which is the last one written.
                    if (j>0) treeXml.append(",");
                }
                // Drops a trailing comma, if there is one, so the array is closed as valid JSON.
                if(treeXml.charAt(treeXml.length()-1)==',') treeXml.deleteCharAt(treeXml.length()-1);
                treeXml.append("]}");
            }            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        }
    }
    
    
    /**
     * Fetches the project list without a session. getTitle uses it, and the result does not touch
     * the issueGroups cache.
     */
    private synchronized Hashtable fetchProjects() {
        return loadProjects( (HttpSession) null);
    }

    /**
     * Returns the accessible projects as Integer id mapped to LabeledItem (key, cleaned name, id).
     * A project is kept when its key is in projectFilter or when the filter is empty.
     */
    private synchronized Hashtable loadProjects(HttpSession session) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting all projects...");
        Hashtable projects = new Hashtable();
        
        try {    
            // Needs authToken from login. The id comes back as a String and is parsed, so a
            // non-numeric id throws.
            Vector projectList = jiraService.getProjectsNoSchemes(authToken);  
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", projectList.size()+" projects discovered");
            for (int i = 0; i < projectList.size(); i++) {
                Map project = (Map) projectList.get(i);
                String id   = (String)project.get("id");
                String name = (String)project.get("name");
                String key   = (String)project.get("key");
                // Matching is on the project key, not the name. With a filter of "ABC", only the
                // project with key "ABC" is kept.
                if(projectFilter.contains(key) || projectFilter.isEmpty()) projects.put(Integer.parseInt(id), new LabeledItem(key,CTextUtils.replaceForbiddenCharacters(name),Integer.parseInt(id)));
            }
            
        } catch (Exception e) {
            // An exception, whether from the XML-RPC call or while parsing an id, ends the loop.
            // The projects collected before it are still returned.
            e.printStackTrace();
        }
        return projects;
    }

    /**
     * Loads the issues of one project without a session. The argument is passed as the pid URL
     * parameter, so callers here pass the numeric project id as a string.
     */
    @Override
    public synchronized Hashtable getIssuesFor(String projectKey) {
        return loadIssues( (HttpSession) null, projectKey);
    }
    
    
    /**
     * Pages through the HTTP XML search export for one project and returns its issues keyed by
     * Integer issue id. Each request asks for at most 300 items. A later issue with the same id
     * replaces an earlier one.
     */
    @Override
    public synchronized Hashtable loadIssues(HttpSession session, String projectKey) {

        Hashtable issues = new Hashtable();
        
        
        // Paging example: the first request has no pager/start and the second uses
        // pager/start=300. Paging stops on an empty page or on a page shorter than 300 items. When
        // exactly 300 issues exist, a third request is not made, but a second, empty request is.
        int startIndex = 0;
        int maxResult  = 300;
          
        while(true) {
            try {
                // Every query restricts the export to the listed fields, so only those elements
                // appear in each item.
                final String issueQueryUrl = baseUrl+"/sr/jira.issueviews:searchrequest-xml/temp/SearchRequest.xml?"+
                            "&pid="+projectKey+
                            (
                              (startIndex==0) ?
                              "&tempMax="+maxResult :
                              "&tempMax="+maxResult+"&pager/start="+startIndex
                            )+
                            this.statusQuery+this.typeQuery+
                            "&field=type&field=key&field=summary&field=description&field=status&field=priority&field=assignee&field=reporter"+
                            "&os_authType=basic";
                final URL issueQueryUrlObj = new URL(issueQueryUrl);
                // The credentials are sent in the Authorization header, not in the URL
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "retrieving all issues project: "+projectKey+" (startIndex="+startIndex+", url="+issueQueryUrl+")");

                HttpURLConnection con = (HttpURLConnection) issueQueryUrlObj.openConnection();          
                // Credentials "u:p" would be sent as "Basic dTpw", which is the UTF-8 bytes of
                // user:password in Base64.
                con.setRequestProperty("Authorization", "Basic "+Base64.getEncoder().encodeToString((username+":"+password).getBytes(StandardCharsets.UTF_8)));
                con.connect();
                // The offset is advanced before the response is read. A failed read therefore
                // breaks out of the loop and does not retry the same page.
                startIndex+=maxResult;

                // The whole response body is read into a string, parsed, and searched with the
                // XPath //item for issue entries.
                Node fullXpath = CXmlDocumentFactory.createXMLDoc(CFileUtils.streamToString(con.getInputStream())).getFirstChild();
                NodeList nbOfChild = CXmlDocumentFactory.getNodeObjListFromXPath(fullXpath, "//item");
                // An empty page returns the issues collected so far, which ends the paging.
                if(nbOfChild.getLength()==0) return issues;

                for (int i = 0; i < nbOfChild.getLength(); i++) {
                    Node     projectNode  = nbOfChild.item(i);
                    String   key   = ((Element)projectNode).getElementsByTagName("key").item(0).getTextContent();
                    String   id    = ((Element)projectNode).getElementsByTagName("key").item(0).getAttributes().getNamedItem("id").getNodeValue();
                    String   summary = ((Element)projectNode).getElementsByTagName("summary").item(0).getTextContent();
                    String   desc  = ((Element)projectNode).getElementsByTagName("description").item(0).getTextContent();
                    // These four fields are optional. When an element is missing, item(0) returns
                    // null, the NullPointerException is swallowed, and the field stays empty.
                    String   reporter = "";
                    String   owner = "";
                    String   status = "";
                    String   priority = "";
                    try {
                        reporter = ((Element)projectNode).getElementsByTagName("reporter").item(0).getTextContent(); 
                    } catch(NullPointerException npe) {}
                    try {
                        owner = ((Element)projectNode).getElementsByTagName("assignee").item(0).getTextContent();
                    } catch(NullPointerException npe) {}
                    try {
                        status = ((Element)projectNode).getElementsByTagName("status").item(0).getTextContent();
                    } catch(NullPointerException npe) {}                    
                    try {
                        priority = ((Element)projectNode).getElementsByTagName("priority").item(0).getTextContent();
                    } catch(NullPointerException npe) {}
                                    
                    // Severity is always "-" because the export is not asked for one. An empty
                    // status gets weight 20, and so does an empty priority.
                    ItemRecord r = new ItemRecord(key,Integer.parseInt(id),summary,desc,reporter,owner,getStatusWeight(status),status,getSeverityWeight("-"),"-",getPriorityWeight(priority),priority,"-",projectKey);
                    // The numeric id attribute of the key element becomes the map key, not the
                    // text key such as ABC-12.
                    issues.put(Integer.parseInt(id),r);
                }
                
                if(nbOfChild.getLength()<maxResult) break;
            } catch (MalformedURLException ex) {
                // Only a malformed URL or an I/O failure ends the loop quietly. Other exceptions,
                // such as a missing summary element or a non-numeric id, leave the method.
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "MalformedURLException "+ex+"...");
                ex.printStackTrace();
                break;
            } catch (IOException ex) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "IOException "+ex+"...");
                ex.printStackTrace();
                break;
            }
        }
        return issues;
    }
    
    /**
     * A full reload with no session, delegated to clearSession.
     */
    @Override
    public void reloadIssues() {
        clearSession((HttpSession)null);
    }
    
    /**
     * Replaces both caches with fresh server data. issueGroups is reloaded first, and then a new
     * projectIssues table gets one entry per project, keyed by ""+projectId. When the proxy is
     * null the method returns early and the old caches are left in place.
     */
    @Override
    public synchronized void clearSession(HttpSession session) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all JIRA issues...");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
       
        if (this.jiraService==null) return;
        // The session is only passed along, because loadProjects never reads it.
        issueGroups=loadProjects(session);
        
        // Prepare hashtable for all defects
        projectIssues = new Hashtable();
        
        // Load all defects for projects
        final Enumeration jiraProjectIds= issueGroups.keys();
        int projectId;
        while (jiraProjectIds.hasMoreElements()) {
            projectId = ((Integer) jiraProjectIds.nextElement()).intValue();
            // One paged HTTP search is made per project, so the reload time grows with the number
            // of projects. Calling the synchronized getIssuesFor here is allowed because Java
            // locks are reentrant.
            Hashtable defects= getIssuesFor(""+projectId);
            projectIssues.put(""+projectId, defects);
        }
    }
    
    @Override
    public void applyFilter(String currentProjectName) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all JIRA issues in container "+currentProjectName+"...");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
      
        // Prepare hashtable for all defects
        final int projectId= findProjectId(currentProjectName);
        // A name that matches no cached project gives -1, and then nothing is refreshed.
        if (projectId>=0) {
            final Hashtable defects= getIssuesFor(""+projectId);
            projectIssues.put(""+projectId, defects);
        }
    }

    /**
     * Returns the text key of the issue with the numeric id issueId, searching every cached
     * project. It gives "" when the stored record is null and "not found" when no project holds
     * the id.
     */
    @Override
    public String describeIssue(int issueId) {        
        // Loads the caches on first use, so the first call can trigger a full server reload.
        if(projectIssues==null || projectIssues.size()==0) reloadIssues();
        
        Enumeration projectEnum = issueGroups.keys();
        while(projectEnum.hasMoreElements()) {
            int projectId = (Integer)projectEnum.nextElement();
            Hashtable hashtable = (Hashtable)projectIssues.get(""+projectId);
            // issueId is boxed to Integer, which matches the keys written by loadIssues.
            if(hashtable.containsKey(issueId)) {
                ItemRecord r = (ItemRecord)hashtable.get(issueId);
                return r!=null?r.recordKey:"";
            }
        }
        
        return "not found";
    }
    
    /**
     * Builds an XML list with one project element per project, from a fresh server fetch rather
     * than from the cache.
     */
    @Override
    public String getTitle() {
        StringBuffer xml = new StringBuffer();
        
        // Header
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xml.append("<list>");

        // Get all projects accessible
        Hashtable projects = fetchProjects();
        
        // Enumerate 
        Enumeration projectsEnum = projects.keys();
        while(projectsEnum.hasMoreElements()) {
            int project = (Integer)projectsEnum.nextElement();
            String name = ((LabeledItem)projects.get(project)).toString();
            // The name is attribute-escaped so that quotes or ampersands in a project name keep
            // the XML well formed.
            xml.append("<project id=\""+project+"\" name=\""+CTextUtils.escapeAttributeString(name)+"\"/>");
        }
            
        // Footer
        xml.append("</list>");
   
        return xml.toString();
    }

    /**
     * Returns the cached project table itself, not a copy, so a reload replaces what later calls
     * see.
     */
    @Override
    public Hashtable getProjectIssues() {
        return issueGroups;
    }

    /**
     * Builds the issue detail form without a session.
     */
    @Override
    public String resolveKey(String key) {
        return loadSession( (HttpSession) null, key);
    }

    /**
     * Builds the XML form for one defect. The defect's tree node is found in
     * AppSettings.defectNodeIndex by its type-10 unique id, and the issue itself is fetched live
     * over XML-RPC with the node's external id. The form depends on login having set authToken and
     * on the node being indexed.
     */
    @Override
    public String loadSession(HttpSession session, String key) {
        // key must be numeric, or parseInt throws. A key with no indexed node makes the lookup
        // below throw.
        String bugTreeKey = DefectTreeNode.uniqueIdFor((short) 10,Integer.parseInt(key));
        DefectTreeNode defect = (DefectTreeNode)((FilterableTreeNode)AppSettings.defectNodeIndex.get(bugTreeKey)).getUserObject();
        
        // Key, summary, description, reporter and assignee come from the server. Priority and
        // status come from the tree node.
        Hashtable issue = jiraService.getIssue(authToken, defect.getExternalId());
        String bugKey     = (String)issue.get("key");
        String bugSummary = (String)issue.get("summary");
        String bugDescr   = (String)issue.get("description");
        String bugReporter= (String)issue.get("reporter");
        String bugAssignee= (String)issue.get("assignee");

        // Header
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xml.append("<form>");
        // The external identifier is written unescaped as given, while the other values go through
        // escapeAttributeString.
        xml.append("<formItem type=\"string\"   id=\"2\"  name=\""+AppSettings.localization.getTerm("label.External_identifier")+"\" value=\""+key+"\" readOnly=\"true\"/>");                          // External identifier
        // The "bug_id" token in the configured URL pattern is replaced by the URL-escaped issue key.
        xml.append("<formItem type=\"url_link\" id=\"1\"  name=\""+AppSettings.localization.getTerm("label.Url")+"\" value=\""+CTextUtils.escapeAttributeString(AppSettings.bugTrackingConfigBackup.urlPattern[currentIndex].replace("bug_id", CTextUtils.escapeURLString(bugKey)))+"\" readOnly=\"true\"/>");           // URL
        
        // The reporter, assignee, priority, status, summary and description are written only when
        // hasPermission(808) is true. Otherwise the form holds just the identifier and the URL.
        if(AppSettings.hasPermission(808)) {
            xml.append("<formItem type=\"string\"   id=\"3\"  name=\""+AppSettings.localization.getTerm("label.Reporter")+"\" value=\""+CTextUtils.escapeAttributeString(bugReporter)+"\" readOnly=\"true\"/>");                                                // Reporter
            xml.append("<formItem type=\"string\"   id=\"4\"  name=\""+AppSettings.localization.getTerm("label.Assigned_to")+"\" value=\""+CTextUtils.escapeAttributeString(bugAssignee)+"\" readOnly=\"true\"/>");                                                // Assigned to
            xml.append("<formItem type=\"string\"   id=\"5\"  name=\""+AppSettings.localization.getTerm("label.Priority")+"\" value=\""+CTextUtils.escapeAttributeString(defect.getExternalPriority())+"\" readOnly=\"true\"/>");                                // Priority
            xml.append("<formItem type=\"string\"   id=\"7\"  name=\""+AppSettings.localization.getTerm("label.Status")+"\" value=\""+CTextUtils.escapeAttributeString(defect.getExternalStatus())+"\" readOnly=\"true\"/>");                                   // Development status
            xml.append("<formItem type=\"string\"   id=\"9\"  name=\""+AppSettings.localization.getTerm("label.Summary")+"\" value=\""+CTextUtils.escapeAttributeString(bugSummary)+"\" readOnly=\"true\"/>");                                               // Title/Summary
            xml.append("<formItem type=\"html\"     id=\"10\" name=\""+AppSettings.localization.getTerm("label.Description")+"\" readOnly=\"true\">");                                     // Description     
            // A missing description, or the literal text "null", gives an empty CDATA block. Other
            // text is converted to pseudo-HTML and then made safe for CDATA.
            xml.append("<![CDATA["+(bugDescr==null || bugDescr.equals("null") ? "" : CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml((short) 6, bugDescr)))+"]]>");
            xml.append("</formItem>");
        }
        
        // Footer
        xml.append("</form>");

        return xml.toString();
    }

    /**
     * Finds defect number defectNumber among the projects that the session may access and returns
     * its descriptor. The browse URL is built by replacing "bug_id" with the escaped issue key. It
     * returns null when no accessible project holds the number.
     */
    @Override
    public CDefectDescriptor createDefectDescriptor(HttpSession session, int connectorIndex, int defectNumber) {
        // Fetch from local hashtable
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Projects actually accessible: "+issueGroups);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Project Issues actually accessible: "+projectIssues);
     
        final Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(session, connectorIndex);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "["+JsonApiHelper.sessionId(session)+"] connectorFolderAccessRights="+connectorFolderAccessRights);
        // Project ids to search: either the session's access list or every cached project id.
        final Vector projectsToQuery= new Vector();
        // A null access list means no restriction, so every known project is queried. An empty
        // access list leaves nothing to query, so the method returns null.
        if ((connectorFolderAccessRights!=null) && (connectorFolderAccessRights.size()>0)) {
            projectsToQuery.addAll(connectorFolderAccessRights);
        } else if ((connectorFolderAccessRights==null) && (issueGroups!=null)) {
            projectsToQuery.addAll(issueGroups.keySet());
        }
        
        // Projects are searched in list order, and the first record with a matching number is
        // returned.
        for (int i=0; i<projectsToQuery.size(); i++) {
            final int projectKey= ((Integer) projectsToQuery.get(i)).intValue();
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "["+JsonApiHelper.sessionId(session)+"] searching in project "+projectKey);
            Hashtable issues = (Hashtable) projectIssues.get(""+projectKey);
            // A project missing from the cache is loaded on demand and then read again. It is
            // skipped if it is still absent.
            if (issues==null) {
                loadProjectIssues(session, projectKey);
                issues = (Hashtable) projectIssues.get(""+projectKey);
            }
            if (issues!=null) {
                final Integer[] items = (Integer[]) issues.keySet().toArray(new Integer[0]);
                for (int j=0; j<items.length; j++) {
                    final ItemRecord itemRecord = (ItemRecord) issues.get(items[j]);
                    // The match is on the numeric record number, not on the text key.
                    if (itemRecord.recordNumber==defectNumber) {
                        // Get bug details
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "bug details found for "+itemRecord.recordNumber);
                        return new CDefectDescriptor(itemRecord.recordNumber, itemRecord.recordKey, itemRecord.recordName, itemRecord.recordSeverity, itemRecord.recordPriority, itemRecord.recordLevel, projectKey, AppSettings.bugTrackingConfigBackup.urlPattern[currentIndex].replace("bug_id", CTextUtils.escapeURLString(itemRecord.recordKey)));
                    }
                }
            }
        }
        // Reached when no project matched, or when the access list was empty.
        return null;
    }

    /**
     * Counts issues in three nested levels (owner, then status, then level) and writes them as XML
     * user, status and severity-or-priority elements. The output has no root element. HashMap
     * order is not fixed, so the order of the elements may differ between calls.
     */
    @Override
    public String formatValue(short statsType, String container) {
        HashMap hashmap = new HashMap();        
        Hashtable issues = new Hashtable();
        
        // An empty container merges the issues of all cached projects. Any other value is treated
        // as a project name, and an unknown name leaves the table empty, so the result is an empty
        // string.
        if(container.equals("")) {
            Enumeration projectsEnum = issueGroups.keys();
            while(projectsEnum.hasMoreElements()) {
                int projectId = (Integer)projectsEnum.nextElement();
                Hashtable tbl = (Hashtable)projectIssues.get(""+projectId);
                if(tbl!=null) issues.putAll(tbl);
            }
        } else {
            // The matched project's table is used directly and is only read, never changed.
            int projectId = findProjectId(container);
            if((projectId>=0) && (projectIssues.get(""+projectId)!=null)) {
                issues=(Hashtable)projectIssues.get(""+projectId);
            }
        }
        
        Enumeration all = issues.keys();
        while (all.hasMoreElements()) {
            ItemRecord defect = (ItemRecord)issues.get(((Integer) all.nextElement()).intValue());

            // Grouping keys by statsType: 1 uses recordOwner and recordCategory, 2 uses
            // recordOwner and recordDate, 3 uses recordType and recordCategory, and any other
            // value uses recordType and recordDate.
            String owner  = (statsType!=1 && statsType!=2) ? defect.recordType : defect.recordOwner;
            String status = defect.recordStatus;
            String level  = (statsType!=1 && statsType!=3) ? defect.recordDate : defect.recordCategory;

            // Each branch creates the missing map level and starts the count at 1. For example,
            // two issues with owner u1, status Open and level Major end with a count of 2.
            if(hashmap.get(owner)==null) {
                HashMap map1 = new HashMap();
                HashMap map2 = new HashMap();
                map2.put(level,1);
                map1.put(status,map2);
                hashmap.put(owner,map1);
            } else if(((HashMap)hashmap.get(owner)).get(status)==null) {
                HashMap map2 = new HashMap();
                map2.put(level,1);
                ((HashMap)hashmap.get(owner)).put(status,map2);
            } else if(((HashMap)((HashMap)hashmap.get(owner)).get(status)).get(level)==null) {
                ((HashMap)((HashMap)hashmap.get(owner)).get(status)).put(level,1);
            } else {
                // An existing count is unboxed, increased and stored again as a new Integer.
                int value = ((Integer)(((HashMap)((HashMap)hashmap.get(owner)).get(status)).get(level))).intValue();
                ((HashMap)((HashMap)hashmap.get(owner)).get(status)).put(level,(value+1));
            }
        }

        StringBuffer xmlString = new StringBuffer();
        
        // Keys are cast to String, so a null owner, status or level would reach
        // escapeAttributeString as null.
        for(Iterator i= hashmap.entrySet().iterator(); i.hasNext();) {
            Map.Entry pairs = (Map.Entry) i.next();
            String key = (String) pairs.getKey();
            HashMap  values = (HashMap) pairs.getValue();
            
            xmlString.append("   <user name=\""+CTextUtils.escapeAttributeString(key)+"\">\n");

            for(Iterator j= values.entrySet().iterator(); j.hasNext();) {    
                Map.Entry pairs2 = (Map.Entry) j.next();
                String key2 = (String) pairs2.getKey();
                HashMap  values2 = (HashMap) pairs2.getValue();

                xmlString.append("      <status name=\""+CTextUtils.escapeAttributeString(key2)+"\">\n");

                for(Iterator k= values2.entrySet().iterator(); k.hasNext();) {    
                    Map.Entry pairs3 = (Map.Entry) k.next();
                    String key3 = (String) pairs3.getKey();
                    Integer  value3 = (Integer)pairs3.getValue();
                    
                    // The element name follows statsType: "severity" for 1 and 3, and "priority"
                    // otherwise.
                    if((statsType==1) || (statsType==3)) {
                        xmlString.append("         <severity name=\""+CTextUtils.escapeAttributeString(key3)+"\" nb=\""+value3+"\"/>\n");
                    } else {
                        xmlString.append("         <priority name=\""+CTextUtils.escapeAttributeString(key3)+"\" nb=\""+value3+"\"/>\n");
                    }
                }
                xmlString.append("      </status>\n");
            }
            xmlString.append("   </user>\n");
        }
        return xmlString.toString();
    }

    /**
     * Resetting means a full reload of projects and issues.
     */
    @Override
    public void reset() {
        reloadIssues();
    }

    /**
     * Delegates to applyFilter, which reloads the issues of the project with this name rather than
     * removing them.
     */
    @Override
    public void removeIssues(String workspaceName) {
        applyFilter(workspaceName);
    }

    /**
     * A fixed list that does not depend on server data. Each call returns a new Vector, so callers
     * may change it freely.
     */
    @Override
    public Vector getUsers() {
        Vector temp = new Vector(4);
        temp.add("Open");
        temp.add("In Progress");
        temp.add("Reopened");
        return temp;
    }

    /**
     * A fixed list with a new Vector on each call.
     */
    @Override
    public Vector getStatuses() {
        Vector temp = new Vector(4);
        temp.add("Resolved");
        temp.add("Closed");
        return temp;
    }
    
    /**
     * A fixed list of five entries. The capacity of 3 is only an initial size, and Vector grows as
     * needed.
     */
    @Override
    public Vector getPriorities() {
        Vector temp = new Vector(3);
        temp.add("Blocker");
        temp.add("Critical");
        temp.add("Major");
        temp.add("Minor");
        temp.add("Trivial");
        return temp;
    }
    
    /**
     * A fixed single-entry list with a new Vector on each call.
     */
    @Override
    public Vector getSeverities() {
        Vector temp = new Vector(1);
        temp.add("Normal");
        return temp;
    }
    
    /**
     * Maps a status name, ignoring case, to a weight: 20 for open or to-do states, 30 for
     * in-progress, 40 for resolved or done, and 50 for closed. "In Review" gives 30. Unknown names
     * and the empty string give 20, so an issue with no status counts as open. A null status
     * throws.
     */
    @Override
    public short getStatusWeight(String status) {
        if(status.equalsIgnoreCase("Open")        || status.equalsIgnoreCase("Reopened") || status.equalsIgnoreCase("To Do")) return 20;
        if(status.equalsIgnoreCase("In Progress") || status.equalsIgnoreCase("In Review")|| status.equalsIgnoreCase("En Cours")) return 30;
        if(status.equalsIgnoreCase("Resolved")    || status.equalsIgnoreCase("Done")) return 40;
        if(status.equalsIgnoreCase("Closed")) return 50;
        // Default for any name not listed above.
        return 20;
    }

    /* returns a high (10), medium (20) or low (30) priority code depending on the "priority" value */
    @Override
    public short getPriorityWeight(String priority) {
        // Matching ignores case, so "high" and "HIGH" both give 10. An empty priority falls
        // through to the default of 20.
        if(priority.equalsIgnoreCase("Blocker") || priority.equalsIgnoreCase("Critical") || priority.equalsIgnoreCase("Highest") || priority.equalsIgnoreCase("Major") || priority.equalsIgnoreCase("High")) {
            return 10;
        }
        if(priority.equalsIgnoreCase("Minor") || priority.equalsIgnoreCase("Medium") || priority.equalsIgnoreCase("Low")) {
            return 20;
        }
        if(priority.equalsIgnoreCase("Trivial") || priority.equalsIgnoreCase("Lowest")) {
            return 30;
        }
        return 20;
    }
    
    private static String stripRpcPath(String rpcUrl) {
        final int rpcPartId = rpcUrl.indexOf("rpc/xmlrpc");
        // A match at index 0 or 1, or no match at all, leaves the URL unchanged and only logs a
        // trace.
        if (rpcPartId>1) return rpcUrl.substring(0, rpcPartId-1);

        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "NOT an xml RPC URL: "+rpcUrl);
        return rpcUrl;
    }
    
    /**
     * Returns the first cached project id whose display name equals name exactly, or -1 if none
     * does. Hashtable order decides which id wins when two projects share a name.
     */
    private int findProjectId(String name) {
        Enumeration enumT =  issueGroups.keys();
        while(enumT.hasMoreElements()) {
            int j = (Integer) enumT.nextElement();
            if(((LabeledItem)issueGroups.get(j)).toString().equals(name)) return j;
        }
        return -1;
    }

}
