/*
 * Loads defects from a bug-tracking server into a tree, a JSON feed, detail forms and statistics,
 * reaching the server through a ClearQuestConnection. The data lives in two shared tables:
 * issueGroups maps a 1-based project id to a LabeledItem, and projectIssues maps a project key to
 * a Hashtable of ItemRecord by issue number. clearSession rebuilds both by first probing each
 * configured project key and then paging through each project's records with the state and type
 * filters. populateTree, appendXml, describeIssue, createDefectDescriptor and formatValue read
 * those tables, so they depend on an earlier refresh or start one themselves. loadSession fetches
 * one defect live and finds it through the node index that populateTree resets. Fixed name tables
 * turn native state, severity and priority strings into the numeric weights stored in each record.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * clearSession, loadIssues, getIssuesFor and the project probes are synchronized on the instance,
 * and appendXml does its refresh and read inside a block on the same lock, so one caller cannot
 * replace the tables while another rebuilds them.
 */
public class ClearQuestEngine extends AbstractQueryEngine 
implements ImportTask, DefectDataSource
{
    /**
     * Handles every server call here: buildUrl for project probes and paged record queries,
     * sendGetRequest for single defects, and getBaseUrl for the record links written into forms
     * and descriptors.
     */
    public final ClearQuestConnection connection;
    
    /**
     * The semicolon-separated project filter, kept in configured order; that order fixes the
     * 1-based ids that fetchProjects assigns, so "A;B;C" with all three reachable gives ids 1, 2
     * and 3.
     */
    private final Vector projectKeys;
    /**
     * The semicolon-separated state filter; the constructor folds it into statusQuery and does not
     * read it again.
     */
    private final Vector statusFilters;

    /**
     * Read from the configuration entry at currentIndex and sent as the rcm.type value on every
     * page request.
     */
    private final String issueTypeFilter;
    /**
     * Holds the quoted state list that goes inside cq:State in [...]; after construction it is
     * never empty.
     */
    private String statusQuery;
    
    /**
     * Reads every setting from the configuration backup at currentIndex. When authentication uses
     * the user's login credentials and per-user settings are off or have a blank username, the
     * username slot takes AppContext.currentBuildName and the password slot takes
     * AppContext.currentCampaignName, each only if non-null. In every other case the configured
     * username and getPassword are used.
     */
    public ClearQuestEngine(int currentIndex) 
    {
        this(currentIndex,
            AppContext.bugTrackingConfigBackup.urlXmlRpcServer[currentIndex],
            (AppContext.bugTrackingConfigBackup.authentication[currentIndex].equals(
            "User's login credentials (XStudio or LDAP/Active Directory)") &&
            AppContext.currentBuildName!=null &&
            (!AppContext.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[currentIndex] ||
            (AppContext.userPreferences.thirdPartyBugTrackingUsername[currentIndex] == null ||
            AppContext.userPreferences.thirdPartyBugTrackingUsername[currentIndex].trim().length()<=0)))?AppContext.currentBuildName:AppContext.bugTrackingConfigBackup.username[currentIndex],
            (AppContext.bugTrackingConfigBackup.authentication[currentIndex].equals(
            "User's login credentials (XStudio or LDAP/Active Directory)") &&
            AppContext.currentCampaignName!=null &&
            (!AppContext.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[currentIndex] ||
            (AppContext.userPreferences.thirdPartyBugTrackingUsername[currentIndex] == null ||
            AppContext.userPreferences.thirdPartyBugTrackingUsername[currentIndex].trim().length()<=0)))?AppContext.currentCampaignName:
                AppContext.bugTrackingConfigBackup.getPassword(currentIndex),
            AppContext.bugTrackingConfigBackup.filterProjects[currentIndex],
            AppContext.bugTrackingConfigBackup.filterStatus[currentIndex],
            AppContext.bugTrackingConfigBackup.filterIssueTypes[currentIndex]);
    }                

    /**
     * Only parses the filters and creates the connection. No project or issue is fetched until
     * checkConnection, clearSession or a method that calls them runs.
     */
    public ClearQuestEngine(int currentIndex,String url,String username,String passwd, String projectFilter,String status,String issueType) 
    {
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[sql query eng ]  ","instantiate the Clearquest engine " + url + "...");
        this.currentIndex = currentIndex;
        
        this.projectKeys = CConversionUtils.delimitedStringToStringVector(projectFilter, ";");
        this.statusFilters = CConversionUtils.delimitedStringToStringVector(status, ";");
        this.issueTypeFilter = AppContext.bugTrackingConfigBackup.filterIssueTypes[currentIndex];
    
        System.out.println("- - -  > filterProjectKeyVector = " + this.projectKeys);
        System.out.println("- - -  > filterStatusVector     = " + this.statusFilters);
        System.out.println("- - -  > filterIssueType        = " + this.issueTypeFilter);     
        
        // The connection is created after the filter fields are set, and the status query is built
        // after both.
        connection = new ClearQuestConnection(currentIndex,url,username,passwd);       

        // build the quoted, comma-separated state list used in the OSLC query
        this.statusQuery = "";
        // For a status filter of "Assigned;Opened" the loop yields "Assigned","Opened", each name
        // in double quotes, with a comma only between entries.
        if (!statusFilters.isEmpty())
        {
            StringBuffer buf = new StringBuffer();
            for (int i = 0 ; i < statusFilters.size() ; i++)
            {
                buf.append("\"" + statusFilters.get(i) + "\"");
                if (i < statusFilters.size()-1) buf.append(",");
            }            
            this.statusQuery  = buf.toString();
        }
        // An empty state filter falls back to three default states, so the where clause never
        // holds empty brackets.
        if (this.statusQuery.length() == 0)
            this.statusQuery  = "\"Submitted\",\"Assigned\",\"Opened\"";
    }
    
    /**
     * Returns RESULT_OK only when at least one configured project answers the probe. An empty
     * result shows the localized error dialog and returns RESULT_ABORT. Any Throwable returns
     * RESULT_ABORT without a dialog.
     */
    public short checkConnection() 
    {
        try
        {
            // This replaces issueGroups but leaves projectIssues as it was, so ids can point at
            // projects that projectIssues does not yet hold.
            issueGroups = getAllProjects();
            if (issueGroups.size() == 0) 
            {
                DatabaseSetup.showErrorDialog(
                    AppContext.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content._Invalid_connection"),
                    AppContext.localization.getTerm("error.resolution.Check_your_connection_settings")
                );
                return DatabaseSetup.RESULT_ABORT;
            }
            else  return DatabaseSetup.RESULT_OK;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return DatabaseSetup.RESULT_ABORT;
        }
    }
    
    /**
     * Rebuilds the whole cache first and then adds one node per project and one child node per
     * issue under it. defectIdCache maps an issue number to the CIdArrayDescriptor of its linked
     * test ids, and it supplies the count and list shown on each defect node.
     */
    @Override
    public void populateTree(FilterableTreeNode baseNode,boolean loadDefectsWithNoTc,HashMap defectIdCache) 
    {
        DatabaseSetup.setStudioVisible(true);

        // Both global indexes are replaced with empty tables before the tree is rebuilt.
        // loadSession later looks defect nodes up in defectNodeIndex by unique id.
        AppContext.defectNodeIndex = new Hashtable();
        AppContext.defectSearchIndex = new Hashtable();

        // force retrieval of the issues
        reloadIssues();

        CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[sql query eng ]  ","Projects actually accessible: " + this.issueGroups);
        if (this.issueGroups.size()>0) 
        {
            // Projects are visited in the order of the map returned by CUtils.sortMapByValue, not
            // in the order of their ids.
            Iterator i = CUtils.sortMapByValue(this.issueGroups).entrySet().iterator();
            while (i.hasNext()) 
            {
                Map.Entry entry = (Map.Entry)i.next();

                int projectId = ((Integer)entry.getKey()).intValue();
                LabeledItem project  = (LabeledItem)entry.getValue();
                FilterableTreeNode projectNode = new FilterableTreeNode(new DefectTreeNode((short) 3,projectId,project.value,project.value));
                baseNode.add(projectNode);
                ServiceLocator.getTreeManager();
                TreeNotifier.addNode((short) 9,projectNode);
                
                // Relies on projectIssues holding an entry for every key in issueGroups. A missing
                // entry makes bugs null and keySet throw. The reloadIssues call above fills both
                // tables together, so the entries exist.
                Hashtable bugs = (Hashtable)projectIssues.get(project.value);
                Integer[] bugIds = (Integer[])bugs.keySet().toArray(new Integer[0]);
                Arrays.sort(bugIds);
                // Sorting ascending and walking backwards adds the highest issue number first: ids
                // 3, 12 and 7 sort to 3, 7, 12 and are added as 12, 7, 3.
                for (int k = bugIds.length-1 ; k >= 0 ; k--)
                {
                    ItemRecord issue = (ItemRecord)bugs.get(bugIds[k]);
                    CIdArrayDescriptor idArray = (CIdArrayDescriptor)defectIdCache.get(issue.recordNumber);
                    
                    // The three weights go in the severity, priority and level slots. An issue
                    // absent from defectIdCache gets a count of 0 and an empty list.
                    DefectTreeNode defectTreeNode = new DefectTreeNode(
                        (short) 10, issue.recordNumber,
                        issue.getDisplayName(),
                        issue.recordSeverity,
                        issue.recordPriority,
                        issue.recordLevel,
                        0,
                        (idArray == null)?0:idArray.idArray.size(),
                        (idArray == null)?new ArrayList():idArray.idArray,
                        issue.recordKey,
                        issue.recordStatus,
                        issue.recordCategory,
                        issue.recordDate
                    );                        
                    FilterableTreeNode defectNode = new FilterableTreeNode(defectTreeNode);
                    projectNode.add(defectNode);
                    ServiceLocator.getTreeManager();
                    TreeNotifier.addNode((short) 9,defectNode);
                }            
            }
        }
        DatabaseSetup.setStudioVisible(false);
    }    
    
    /**
     * Appends comma-separated project objects to the caller's buffer, each with a childs array of
     * defect objects. The surrounding array brackets are left to the caller. Every call refreshes
     * the cache from the server before writing.
     */
    @Override
    public void appendXml(HttpSession session,int connectorId,short type,String parentId,StringBuffer xml,HashMap defectIdCache) 
    {
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[sql query eng ]  ","getting defect tree (API)...");
        ready = true;
        
        // A null access list means the session is not restricted, so every project is written.
        // Otherwise only the project ids it contains are written.
        Vector backup = SessionAuthHelper.getBugTrackingFolderAccess(session,connectorId);
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ","[" + JsonApiHelper.sessionId(session) + "] connectorFolderAccessRights=" + backup);
        
        // Holding the lock across the refresh and the loop keeps another thread from swapping
        // issueGroups or projectIssues between them.
        synchronized (this) {
        clearSession(session);
        CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[sql query eng ]  ","Projects actually accessible: " + this.issueGroups);
        if (this.issueGroups.size()>0) 
        {
            boolean firstProject = true;
            
            Iterator i = CUtils.sortMapByValue(this.issueGroups).entrySet().iterator();
            while (i.hasNext()) 
            {
                Map.Entry entry  = (Map.Entry)i.next();
                
                int projectId = ((Integer)entry.getKey()).intValue();
                LabeledItem project  = (LabeledItem)entry.getValue();

                // skip projects the session has no access to
                if ((backup!=null) && (!backup.contains(projectId))) continue;
                // Puts a comma before every written project except the first, so skipped projects
                // leave no stray separators.
                if (!firstProject) xml.append(","); else firstProject = false;

                xml.append("{\"type\":\"fl\","); 
                xml.append("\"cId\":" + type + ",");
                xml.append("\"cIndex\":" + connectorId + ",");
                xml.append("\"id\":" + projectId + ",");
                // The display name is HTML-escaped and then JSON-escaped, while the key is only
                // JSON-escaped because it identifies the project rather than being shown.
                xml.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(project.value)) + "\",");
                xml.append("\"key\":\"" + CTextUtils.escapeJsonValue(project.value) + "\",");
                xml.append("\"childs\":["); 
                
                Hashtable bugs = (Hashtable)projectIssues.get(project.value);
                Integer[] bugIds = (Integer[])bugs.keySet().toArray(new Integer[0]);
                Arrays.sort(bugIds);
                for (int k = bugIds.length-1 ; k >= 0 ; k--)
                {
                    ItemRecord issue = (ItemRecord)bugs.get(bugIds[k]);
                    CIdArrayDescriptor idArray = (CIdArrayDescriptor)defectIdCache.get(issue.recordNumber);

                    // The linked test ids come from the List's toString output, and an issue with
                    // no cache entry gets an empty JSON array.
                    String associatedTestCases = (idArray==null)?"[]":idArray.idArray.toString();
                   
                    // Defects are written in descending issue-number order, matching the order
                    // populateTree uses.
                    xml.append("{\"type\":\"d\",\"cId\":" + type + ",\"cIndex\":" + connectorId + ",\"id\":" + issue.recordNumber + ",\"key\":\"" + CTextUtils.escapeJsonValue(issue.recordKey) + "\",");
                    xml.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(issue.getDisplayName())) + "\",");
                    xml.append("\"status\":\"" + issue.recordSeverity + "\",\"statusStr\":\"" +CTextUtils.escapeJsonValue(issue.recordStatus) + "\",");
                    xml.append("\"severity\":\"" + issue.recordPriority + "\",\"severityStr\":\"" +CTextUtils.escapeJsonValue(issue.recordCategory ) + "\",");
                    xml.append("\"priority\":\"" + issue.recordLevel + "\",\"priorityStr\":\"" +CTextUtils.escapeJsonValue(issue.recordDate ) + "\",");
                    xml.append("\"nbD\":1,\"T\":" + associatedTestCases + "}");
                    
                    // Index 0 is the last one written, so every defect but the final one is
                    // followed by a comma.
                    if (k > 0) xml.append(",");
                }            
                
                // For a project with no issues the buffer ends in "[", so nothing is removed and
                // the result is an empty childs array.
                if ((xml.charAt(xml.length()-1) == ','))
                    xml.deleteCharAt(xml.length()-1);
                xml.append("]}");
            }
        }
        }
    }

    /**
     * Probes the projects with no session attached.
     */
    private synchronized Hashtable getAllProjects() 
    {
        return fetchProjects(null);
    }

    /**
     * Project ids are 1-based positions among the accessible configured keys, so they shift if an
     * earlier project becomes unreachable. A project whose request throws is skipped like an
     * inaccessible one.
     */
    private synchronized Hashtable fetchProjects(HttpSession session) 
    {
        // For keys "A;B;C", where B returns null, the result is {1=A, 2=C}. A later call in which
        // B answers renumbers C to 3.
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[sql query eng ]  ","getting all projects...");
        
        Hashtable rootProjects = new Hashtable();
        int i = 1;
        for (String projectKey:(Vector<String>)projectKeys)
        {
            try 
            {
                // A project counts as reachable when buildUrl for "db/<key>" with an empty path
                // returns a non-null string. Each LabeledItem uses the key for both of its parts.
                String ret = connection.buildUrl("db/"+projectKey,"");
                if (ret != null)  
                {
                    rootProjects.put(i,new LabeledItem(projectKey,projectKey));
                    i++;
                }
                else CTraceUtils.trace((short) 2,AppContext.traceLevel,true,"[sql query eng ]  ","project " + projectKey + " is NOT accessible...");
            }
            catch (Exception e) 
            {
                CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[sql query eng ]  ","couldn't get project list: " + e);
                continue;
            }
        }
        return rootProjects;
    }

    /**
     * Used by clearSession and applyFilter. It is the same query without a session.
     */
    @Override
    public synchronized Hashtable getIssuesFor(String projectKey) 
    {
        return loadIssues(null, projectKey);
    }

    /**
     * Pages through the project's records 6000 at a time and returns a new Hashtable keyed by
     * dcterms:identifier. Paging stops when a response has no oslc:nextPage or when any page
     * fails. After a failure the records gathered so far are still returned.
     */
    @Override
    public synchronized Hashtable loadIssues(HttpSession session,String projectKey) 
    {
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[sql query eng ]  ","Retrieving/refreshing all Clearquest issues in project " + projectKey + "...");
        int page=1;
        int startIndex = 1;
        boolean hasNext = false;
        int pageSize = 6000;
        
        Hashtable issues = new Hashtable();
        // page through the OSLC query results
        do
        {    
            CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[sql query eng ]  ","retrieving issues (page=" + page + " startIndex=" + startIndex + ")...");

            // With the default states this reads cq:State in
            // ["Submitted","Assigned","Opened"]&rcm.type= followed by the configured type.
            String filter = "oslc.where=cq:State in [" + statusQuery + "]&rcm.type=" + issueTypeFilter;
            String properties = "oslc.properties=dcterms:title,dcterms:description,oslc:shortTitle,oslc_cm:status,dcterms:creator,dcterms:contributor,Severity,Lab_Priority";
            String paging = "rcm.startIndex=" + startIndex + "&oslc.pageSize=" + pageSize;
            
            // The filter, property list and paging parameters are joined and escaped as one string
            // after "record/?".
            String ret = connection.buildUrl("db/"+projectKey,"record/?" + CTextUtils.escapeURLString(filter + "&" + properties + "&" + paging));

            try 
            {
                JSONObject response = new JSONObject(ret); 
                if (response != null)
                {
                    // org.json's getJSONArray throws when rdfs:member is missing, so a page
                    // without it ends the load through the catch below.
                    JSONArray results = response.getJSONArray("rdfs:member");
                    if (results != null)
                    {
                        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[sql query eng ]  ","there are " + results.length() + " issues to retrieve");
                        
                        for (int k=0;k<results.length();k++)
                        {
                            JSONObject member = (JSONObject)results.get(k);

                            // The external id is the last path segment of the record's rdf:about
                            // URL, so a URL ending in "/record/X" gives "X".
                            String url = member.getString("rdf:about");
                            String externalId = url.substring(url.lastIndexOf("/")+1);    

                            // The short title, identifier, title and description are required. If
                            // any one is missing, getString or getInt throws, and the whole load
                            // stops at that member with a dialog.
                            String shortName = member.getString("oslc:shortTitle");    
                            int internalId = member.getInt("dcterms:identifier");    
                            String name = member.getString("dcterms:title");    
                            String description = member.getString("dcterms:description");                              

                            // Creator, contributor, state, severity and priority are optional and
                            // stay "" when absent. For people, the last segment of the
                            // rdf:resource URL is kept.
                            String author = ""; 
                            try
                            {
                                JSONObject test = member.getJSONObject("dcterms:creator");
                                url = test.getString("rdf:resource");
                                author = url.substring(url.lastIndexOf("/")+1);
                            }catch (JSONException e) {}
                        
                            String assignee = ""; 
                            try
                            {
                                JSONObject test = member.getJSONObject("dcterms:contributor");
                                url = test.getString("rdf:resource");
                                assignee = url.substring(url.lastIndexOf("/")+1);    
                            }catch (JSONException e) {}
                                
                            String status = "";                        
                            try { status = member.getString("oslc_cm:status");}catch (JSONException e) {}
                            
                            String severity = "";
                            try { severity = member.getString("cq:Severity");}catch (JSONException e) {}
                            
                            String priority = "";
                            try { priority = member.getString("cq:Lab_Priority");}catch (JSONException e) {}
                            
                            // Each weight comes from the native string. An empty string falls
                            // through to the defaults: status 20, severity 30, priority 20.
                            ItemRecord item = new ItemRecord(externalId,internalId,name,description,author,assignee,
                                getStatusWeight(status),
                                status,
                                getSeverityWeight(severity),severity,
                                getPriorityWeight(priority),priority,shortName,
                                projectKey);
                            // If the same identifier appears twice across pages, the later record
                            // replaces the earlier one.
                            issues.put(internalId,item);    
                        }                    
                    }
                    
                    JSONObject responseInfo = response.getJSONObject("oslc:responseInfo");
                    if (responseInfo == null) continue;
                    // The next page starts pageSize records later: startIndex goes 1, 6001, 12001,
                    // so 13000 matching records take three requests.
                    if (responseInfo.has("oslc:nextPage"))
                    {
                        hasNext = true;
                        startIndex+=pageSize;
                        page++;
                    }
                    else hasNext = false;
                }
            }   
            catch (Exception e) 
            {
                // On any parse or request error the method logs, shows a modal message with no
                // parent window, and breaks out of paging.
                CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[sql query eng ]  ","Error while retrieving bugs (page=" + page + " startIndex=" + startIndex + ")...");
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, 
                            "<html><body>An error has been detected while retrieving some bugs from the Clearquest server<br/>The number of floatting licenses has probably been reached or a network failure has occured</body></html>",
                            "Connection Error", 
                            JOptionPane.INFORMATION_MESSAGE);
                break;
            }
        }while (hasNext); 
        return issues;
    }
    
    /**
     * Drops the whole cache and rebuilds it with no session.
     */
    @Override
    public void reloadIssues() 
    {
        clearSession(null);
    }
    
    /**
     * Replaces issueGroups with a fresh probe and projectIssues with a new table, then loads each
     * accessible project. Every reachable project gets an entry, even an empty one, which
     * populateTree and appendXml rely on. The session is passed only to the project probe.
     */
    @Override
    public synchronized void clearSession(HttpSession session) 
    {
        CTraceUtils.trace((short) 4,AppContext.traceLevel,true,"[sql query eng ]  ","-------------------------------------------------------");
        CTraceUtils.trace((short) 4,AppContext.traceLevel,true,"[sql query eng ]  ","Retrieving/refreshing all clearquest issues...");
        CTraceUtils.trace((short) 4,AppContext.traceLevel,true,"[sql query eng ]  ","-------------------------------------------------------");
        
        this.issueGroups = fetchProjects(session);
        this.projectIssues = new Hashtable();
        if (issueGroups.size()>0) 
        {
            Enumeration e = this.issueGroups.keys();
            while (e.hasMoreElements()) 
            {
                int projectId = ((Integer)e.nextElement()).intValue();
                LabeledItem project  = (LabeledItem)issueGroups.get(projectId);
                Hashtable issues = getIssuesFor(project.value);
                this.projectIssues.put(project.value,issues);    
            }
        }
    }

    /**
     * Reloads one project's issues and stores them under the given key, even if that key is not in
     * issueGroups. Other projects' entries are left as they are.
     */
    @Override
    public void applyFilter(String projectKey) 
    {
        CTraceUtils.trace((short) 4,AppContext.traceLevel,true,"[sql query eng ]  ","-------------------------------------------------------");
        CTraceUtils.trace((short) 4,AppContext.traceLevel,true,"[sql query eng ]  ","Retrieving/refreshing all clearquest issues in container " + projectKey + "...");
        CTraceUtils.trace((short) 4,AppContext.traceLevel,true,"[sql query eng ]  ","-------------------------------------------------------");
        
        Hashtable issues = getIssuesFor(projectKey);
        this.projectIssues.put(projectKey,issues);
    }    
    
    /**
     * Starts a full refresh only when projectIssues is null or empty. It returns the recordKey
     * from the first project whose table holds issueId, or the literal "not found". Hashtable key
     * order is unspecified, so if two projects share an issue number, which one answers is not
     * fixed.
     */
    @Override
    public String describeIssue(int issueId)
    {
        if ((projectIssues==null) || (projectIssues.size() == 0))
            reloadIssues();
        Enumeration e = this.issueGroups.keys();
        while (e.hasMoreElements()) 
        {
            int projectId = ((Integer)e.nextElement()).intValue();
            LabeledItem project  = (LabeledItem)issueGroups.get(projectId);
            Hashtable issues = (Hashtable)projectIssues.get(project.value);
            if (issues.containsKey(issueId))
            {
                ItemRecord desc = (ItemRecord)issues.get(issueId);
                return desc.recordKey;
            }
        }
        return "not found";
    }
    
    /**
     * Probes the server again instead of using the cache and does not update issueGroups. It
     * returns an XML list with one project element per reachable key. The name comes from
     * LabeledItem.toString and is attribute-escaped.
     */
    @Override
    public String getTitle() 
    {
        StringBuffer xml = new StringBuffer();

        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");

        Hashtable myAvailableProjects = fetchProjects(null);
        Enumeration e = myAvailableProjects.keys();
        while (e.hasMoreElements()) 
        {
            int projectId = ((Integer)e.nextElement()).intValue();
            String projectName = ((LabeledItem)myAvailableProjects.get(projectId)).toString();
            xml.append("<project id=\"" + projectId + "\" name=\"" + CTextUtils.escapeAttributeString(projectName) + "\"/>");
        }
        xml.append("</list>");
        return xml.toString();
    } 

    /**
     * Returns the project table of id to LabeledItem, not the issue records. This is the field
     * itself, so it is replaced on the next refresh.
     */
    @Override
    public Hashtable getProjectIssues() 
    {
        return this.issueGroups;
    }

    /**
     * Delegates with no session.
     */
    @Override
    public String resolveKey(String externalId) 
    {
        return loadSession(null, externalId);
    }

    /**
     * Parses externalId as an int and finds the defect node that populateTree registered, then
     * uses the parent node's external id as the project key. A non-numeric id throws
     * NumberFormatException, and an id with no node throws NullPointerException.
     */
    @Override
    public String loadSession(HttpSession session, String externalId)
    {
        String key = DefectTreeNode.uniqueIdFor((short) 10,  Integer.parseInt(externalId));
        FilterableTreeNode node = (FilterableTreeNode)AppContext.defectNodeIndex.get(key);
        DefectTreeNode data = (DefectTreeNode)node.getUserObject();
        String projectKey = ((DefectTreeNode)((FilterableTreeNode)node.getParent()).getUserObject()).getExternalId();
        
        // String.replaceAll swaps every "project_id" and "bug_id" in the configured pattern. The
        // bug id is URL-escaped first.
        String uri=AppContext.bugTrackingConfigBackup.urlPattern[this.currentIndex].replaceAll("project_id", projectKey).replaceAll("bug_id", CTextUtils.escapeURLString(data.getExternalId()));
        
        String ret = connection.sendGetRequest(uri);        

        String initiator = "";
        int priority     = -1;
        String name      = "";
        String projectName = "";
        String description = "";

        String author = "";
        String assignee = "";

        String status = "";
        String severity = "";
        String priorityStr = "";

        // If the response fails to parse, every field keeps the value it had and the form is still
        // built, so the user sees empty values instead of an error.
        try 
        {
            JSONObject defect = new JSONObject(ret);            
            if (defect != null)
            {
                data.getExternalId();
                data.getExternalId();

                // The title, short title and description are read in this order. If a later one is
                // missing, the values already read are kept and the optional fields below stay
                // empty.
                name = defect.getString("dcterms:title");  
                projectName  = defect.getString("oslc:shortTitle");   
               
                description = defect.getString("dcterms:description"); 

                try
                {
                    JSONObject test = defect.getJSONObject("dcterms:creator");                    
                    author = test.getString("rdf:resource");
                    author = author.substring(author.lastIndexOf("/")+1);
                }catch (JSONException e) {}

                try
                {
                    JSONObject test = defect.getJSONObject("dcterms:contributor");                    
                    assignee = test.getString("rdf:resource");
                    assignee = assignee.substring(assignee.lastIndexOf("/")+1);
                }catch (JSONException e) {}

                try { status = defect.getString("oslc_cm:status"); }catch (JSONException e) {}

                try { severity = defect.getString("cq:Severity"); }catch (JSONException e) {}
                try { priorityStr = defect.getString("cq:Lab_Priority"); }catch (JSONException e) {}

            }
        } 
        catch (Exception e) 
        {
            CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[sql query eng ]  ","Error while parsing defect " + data.getExternalId() + "...");
        }
        
        StringBuffer xml = new StringBuffer();

        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
            // The External identifier row shows the record's shortTitle. The URL row joins the
            // base URL, the project key and the record's external id.
            xml.append("<formItem type=\"string\"   id=\"2\"  name=\"" + AppContext.localization.getTerm("label.External_identifier") + "\" value=\"" + CTextUtils.escapeAttributeString(projectName) + "\" readOnly=\"true\"/>");    
            xml.append("<formItem type=\"url_link\" id=\"1\"  name=\"" + AppContext.localization.getTerm("label.Url") + "\" value=\"" + CTextUtils.escapeAttributeString(this.connection.getBaseUrl()) + "/db/" + projectKey + "/record/" + data.getExternalId() + "\" readOnly=\"true\"/>");    
        // Reporter, assignee, priority, severity, state, summary and description are added only
        // when AppContext.hasPermission(808) is true. Otherwise the form holds just the two rows
        // above.
        if (AppContext.hasPermission(808))
        {
            xml.append("<formItem type=\"string\"   id=\"3\"  name=\"" + AppContext.localization.getTerm("label.Reporter") + "\" value=\"" + CTextUtils.escapeAttributeString(author) + "\" readOnly=\"true\"/>");    
            xml.append("<formItem type=\"string\"   id=\"4\"  name=\"" + AppContext.localization.getTerm("label.Assigned_to") + "\" value=\"" + CTextUtils.escapeAttributeString(assignee) + "\" readOnly=\"true\"/>");    
            xml.append("<formItem type=\"string\"   id=\"5\"  name=\"" + AppContext.localization.getTerm("label.Priority") + "\" value=\"" + CTextUtils.escapeAttributeString(priorityStr) + "\" readOnly=\"true\"/>");    
            xml.append("<formItem type=\"string\"   id=\"6\"  name=\"" + AppContext.localization.getTerm("label.Severity") + "\" value=\"" + CTextUtils.escapeAttributeString(severity) + "\" readOnly=\"true\"/>");    
            xml.append("<formItem type=\"string\"   id=\"7\"  name=\"" + AppContext.localization.getTerm("label.Status") + "\" value=\"" + CTextUtils.escapeAttributeString(status) + "\" readOnly=\"true\"/>");    
            xml.append("<formItem type=\"string\"   id=\"9\"  name=\"" + AppContext.localization.getTerm("label.Summary") + "\" value=\"" + CTextUtils.escapeAttributeString(name) + "\" readOnly=\"true\"/>");    
            xml.append("<formItem type=\"html\"     id=\"10\" name=\"" + AppContext.localization.getTerm("label.Description") + "\" readOnly=\"true\">");    
            // A null description or the literal text "null" gives an empty CDATA section.
            // Otherwise the description is turned into pseudo-HTML and escaped for CDATA.
            xml.append("<![CDATA[" + ((description != null) && (!description.equals("null"))?CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml((short) 7, description)):"") + "]]>");
            xml.append("</formItem>");
        }
        xml.append("</form>");                
        return xml.toString();
    }    
    
    /**
     * Looks in each project the session may search, loading any project missing from the cache. It
     * returns a descriptor for the first issue whose recordNumber equals issueId, with a record
     * URL built from the base URL, or null if none matches.
     */
    @Override
    public CDefectDescriptor createDefectDescriptor(HttpSession session, int connectorIndex,int issueId)
    {
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[sql query eng ]  ","getIssueDetailsFromId_API()");

        int projectId;

        CTraceUtils.trace((short) 4,AppContext.traceLevel,true,"[sql query eng ]  ","- Projects actually accessible: " + this.issueGroups);
        CTraceUtils.trace((short) 4,AppContext.traceLevel,true,"[sql query eng ]  ","- Project Issues actually accessible: " + this.projectIssues);

        Vector backup = SessionAuthHelper.getBugTrackingFolderAccess(session,connectorIndex);
        CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[sql query eng ]  ","[" + JsonApiHelper.sessionId(session) + "] connectorFolderAccessRights=" + backup);

        Vector projectsSearched = ((backup == null) && (issueGroups != null)) ? new Vector(issueGroups.keySet()) : new Vector();
        // A null access list means no restriction and every project is searched; with an empty
        // one no projects are searched and null is returned.
        if ((backup != null) && (backup.size()>0))
        {
            projectsSearched = new Vector(backup);
        }
        // An access list of [2, 5] searches only projects 2 and 5, even if issueGroups has other
        // ids.
        for (int i = 0 ; i < projectsSearched.size() ; i++)
        {
            projectId = ((Integer)projectsSearched.get(i)).intValue();

            CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[thread utils  ]  ","[" + JsonApiHelper.sessionId(session) + "] searching in project " + projectId);

            // The issues are cached under the project's key, as populateTree and applyFilter
            // store them.
            String projectKey = projectKeyFor(projectId);
            Hashtable bugs = (Hashtable)projectIssues.get(projectKey);
            if (bugs == null)
            {
                // A project with no cached entry is loaded on demand, so one lookup can trigger a
                // full paged query for it.
                applyFilter(projectKey);
                bugs = (Hashtable)projectIssues.get(projectKey);
            }
            if (bugs != null)
            {                  
                Integer[] bugIds = (Integer[])bugs.keySet().toArray(new Integer[0]);
                // Compares each record's recordNumber with issueId through a linear scan, rather
                // than looking up the table key.
                for (int k = 0 ; k < bugIds.length ; k++)
                {
                    ItemRecord issue = (ItemRecord)bugs.get(bugIds[k]);
                    if (issue.recordNumber == issueId)
                    {
                        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[sql query eng ]  ","bug details found for " + issue.recordNumber);
                        CDefectDescriptor defect = new CDefectDescriptor(
                            issue.recordNumber,
                            issue.recordKey,
                            issue.recordName,
                            issue.recordSeverity,
                            issue.recordPriority,
                            issue.recordLevel,
                            projectId,
                            this.connection.getBaseUrl() + "/db/"+ projectKeyFor(projectId) + "/record/" + issue.recordNumber);
                        return defect;
                    }
                }            
            }
        }

        return null;
    }
    
    /**
     * Falls back to the id written as a string when the project table is null or lacks the id, so
     * id 7 with no entry gives "7".
     */
    private String projectKeyFor(int projectId)
    {
        LabeledItem project = (issueGroups == null) ? null : (LabeledItem)issueGroups.get(projectId);
        return (project == null) ? String.valueOf(projectId) : project.value;
    }

    // - - - stat - - -------------------------------------------------------

    @Override
    public String formatValue(short statType,String projectKey) 
    {
        // Counts issues in nested maps of user, then state, then a third field. An empty
        // projectKey merges every cached project. statType 1 groups by recordType and
        // recordCategory, 2 by recordType and recordDate, 3 by recordOwner and recordCategory, and
        // any other value by recordOwner and recordDate.
        HashMap users = new HashMap();
        // This local table hides the projectIssues field for the rest of the method. All
        // references with this. still reach the cache.
        Hashtable projectIssues = new Hashtable();

        if (projectKey.equals(""))
        {
            Enumeration e = this.issueGroups.keys();
            while (e.hasMoreElements())
            {
                int projectId = ((Integer)e.nextElement()).intValue();
                String key = ((LabeledItem)this.issueGroups.get(projectId)).value;
                // Projects with no cached entry are skipped. putAll keys by issue number, so if
                // two projects share a number, only one of those records is counted.
                Hashtable cp = (Hashtable)this.projectIssues.get(key);

                if(cp != null)
                    projectIssues.putAll(cp);
            }
        }
        else
        {
            if (this.projectIssues.get(projectKey) != null)
                projectIssues = (Hashtable)this.projectIssues.get(projectKey);
        }

        Enumeration e = projectIssues.keys();
        
        // count issues per user, status and severity/priority
        while (e.hasMoreElements()) 
        {
            ItemRecord bug = (ItemRecord)projectIssues.get(((Integer)e.nextElement()).intValue());

            String user  = ((statType != 1) && (statType != 2))?bug.recordOwner:bug.recordType;
            String status   = bug.recordStatus;
            String priority = ((statType != 1) && (statType != 3))?bug.recordDate:bug.recordCategory;
            
            // Each missing level is created with a count of 1. Two issues with the same user,
            // state and third field reach the last branch and give a count of 2.
            if (users.get(user) == null) 
            {
                users.put(user,new HashMap());
                ((HashMap)users.get(user)).put(status,new HashMap());
                ((HashMap)((HashMap)users.get(user)).get(status)).put(priority,1);
            }
            else 
            {
                if (((HashMap)users.get(user)).get(status) == null) 
                {
                    ((HashMap)users.get(user)).put(status,new HashMap());
                    ((HashMap)((HashMap)users.get(user)).get(status)).put(priority,1);
                }
                else 
                {
                    if (((HashMap)((HashMap)users.get(user)).get(status)).get(priority) == null) 
                    {
                        ((HashMap)((HashMap)users.get(user)).get(status)).put(priority,1);
                    }
                    else 
                    {
                        int nb = ((Integer)((HashMap)((HashMap)users.get(user)).get(status)).get(priority)).intValue();
                        ((HashMap)((HashMap)users.get(user)).get(status)).put(priority,nb+1);
                    }
                }
            }
        }
        
        // Produces indented user, status and leaf elements with no root element. The order follows
        // HashMap iteration and is not sorted.
        StringBuffer xml = new StringBuffer();
        
        Iterator i = users.entrySet().iterator();
        while (i.hasNext()) 
        {
            Map.Entry entry  = (Map.Entry)i.next();
            String user = (String)entry.getKey();
            HashMap statuses = (HashMap)entry.getValue();
            xml.append("   <user name=\"" + CTextUtils.escapeAttributeString(user) + "\">\n");
            Iterator j = statuses.entrySet().iterator();
            while (j.hasNext()) 
            {
                Map.Entry entry2  = (Map.Entry)j.next();
                String status = (String)entry2.getKey();
                HashMap priorities = (HashMap)entry2.getValue();
                xml.append("      <status name=\"" + CTextUtils.escapeAttributeString(status) + "\">\n");
                Iterator k = priorities.entrySet().iterator();
                while (k.hasNext()) 
                {
                    Map.Entry entry3  = (Map.Entry)k.next();

                    String priority = (String)entry3.getKey();
                    int nb = ((Integer)entry3.getValue()).intValue();

                    // The leaf element is named severity for statType 1 or 3 and priority for any
                    // other value, matching the field chosen for the third level above.
                    if ((statType != 1) && (statType != 3))
                        xml.append("         <priority name=\"" + CTextUtils.escapeAttributeString(priority) + "\" nb=\"" + nb + "\"/>\n");
                    else
                        xml.append("         <severity name=\"" + CTextUtils.escapeAttributeString(priority) + "\" nb=\"" + nb + "\"/>\n");
                }                
                xml.append("      </status>\n");
            }   
            xml.append("   </user>\n");
        }        
        
        return xml.toString();
    }
    
    /**
     * Rebuilds the whole cache.
     */
    @Override
    public void reset()
    {
        reloadIssues();
    }
    
    /**
     * Reloads this project's issues from the server into the cache through applyFilter.
     */
    @Override
    public void removeIssues(String projectKey) 
    {
        applyFilter(projectKey);
    }        

    /**
     * Returns a new Vector of four fixed state names on each call.
     */
    @Override
    public Vector getUsers() 
    {
        Vector users = new Vector(4);
        users.add("New");
        users.add("Submitted");
        users.add("Assigned");
        users.add("Opened");
        return(users);
    }

    /**
     * Returns a new Vector of six fixed state names. The Vector grows past its initial capacity of
     * 4.
     */
    @Override
    public Vector getStatuses() 
    {
        Vector status = new Vector(4);
        status.add("Resolved");
        status.add("Postponed");
        status.add("Verified");
        status.add("Rejected");
        status.add("Duplicate");
        status.add("Closed");
        return(status);
    }

    /**
     * Returns the three names that getSeverityWeight recognizes.
     */
    @Override
    public Vector getPriorities() 
    {
        Vector status = new Vector(3);
        status.add("Critical");
        status.add("Major");
        status.add("Minor");
        return(status);
    }

    /**
     * Returns the five names that getPriorityWeight recognizes. The Vector grows past its initial
     * capacity of 1.
     */
    @Override
    public Vector getSeverities() 
    {
        Vector status = new Vector(1);
        status.add("P0");
        status.add("P1");
        status.add("P2");
        status.add("P3");
        status.add("P4");
        return(status);
    }

    /**
     * Case-insensitive match, so "opened" gives 20 and "CLOSED" gives 50. Any unknown name,
     * including the "" that loadIssues passes for a missing state, gives 20. A null argument
     * throws.
     */
    @Override
    public short getStatusWeight(String nativeStatus) 
    {
        if      ((nativeStatus.equalsIgnoreCase("New")) ||
                (nativeStatus.equalsIgnoreCase("Submitted")))      return(10);
        else if ((nativeStatus.equalsIgnoreCase("Assigned")) ||
                (nativeStatus.equalsIgnoreCase("Opened")) ||
                (nativeStatus.equalsIgnoreCase("Resolved")))   return(20);
        else if ((nativeStatus.equalsIgnoreCase("Postponed")) ||
                (nativeStatus.equalsIgnoreCase("Verified")))   return(40);
        else if ((nativeStatus.equalsIgnoreCase("Rejected")) ||
                (nativeStatus.equalsIgnoreCase("Duplicate")) ||
                (nativeStatus.equalsIgnoreCase("Closed")))     return(50);
        else return(20);
    }

    /**
     * Critical gives 10, Major 20, and Minor or any other name, including "", gives 30.
     */
    @Override
    public short getSeverityWeight(String nativeSeverity) 
    {
        if      (nativeSeverity.equalsIgnoreCase("Critical")) return(10);
        else if (nativeSeverity.equalsIgnoreCase("Major"))    return(20);
        else if (nativeSeverity.equalsIgnoreCase("Minor"))    return(30);
        else return(30);
    }

    /**
     * P0 and P1 give 10, P2 gives 20, and P3 and P4 give 30. Unknown names and "" fall back to 20,
     * the same as P2.
     */
    @Override
    public short getPriorityWeight(String nativePriority) 
    {
        if      ((nativePriority.equalsIgnoreCase("P0")) || 
                (nativePriority.equalsIgnoreCase("P1"))) return(10);
        else if (nativePriority.equalsIgnoreCase("P2"))  return(20);
        else if ((nativePriority.equalsIgnoreCase("P3")) || 
                (nativePriority.equalsIgnoreCase("P4"))) return(30);
        else return(20);
    }
        
}
