/*
 * Loads projects and issues from a Redmine server's JSON REST API through RedmineEngine.sendGet
 * and republishes them as a requirement tree, JSON folder listings, XML detail forms and a change
 * check. connect is the central refresh. loadProjects pages through projects.json, keeps projects
 * allowed by the name filter, and puts them into the inherited issueCache as id to LabeledItem.
 * fetchProjectIssues then fills the inherited projectIssues table with one issue-id-to-ItemRecord
 * table per project, stored under project.value. expandNode and appendIssueXml call connect before
 * reading these tables, while getIssueUrl and getRequirement read what the last load left and load
 * only when data is missing. The paging loops in loadProjects, fetchProjectIssues and
 * hasIssuesMatching work the same way: they request offset/limit pages until the counted results
 * reach total_count, an empty page or response arrives, or an error shows a dialog and ends the
 * loop.
 */
package acme;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in the inherited issueCache and projectIssues tables plus descriptorsById, and the
 * loaders below replace these tables wholesale rather than updating entries in place.
 */
public class RedmineQueryEngine
extends AbstractIssueSource
implements ImportTask, SizeConstants
{ 

  /**
   * HTTP client for this connector; every server request in this class goes through its sendGet
   * with a relative path such as projects.json?offset=0&limit=100.
   */
  public final RedmineEngine   engine;  
  /**
   * Requirement id to CIdArrayDescriptor, replaced from ServiceLocator.getReader().getDescriptors
   * in expandNode and appendIssueXml; a descriptor whose idArray is non-empty makes that issue
   * count as 100% covered.
   */
  private HashMap descriptorsById = new HashMap();
  /**
   * Project names split from the ';'-separated setting; loadProjects keeps a project when its
   * server name is in this list or the list is empty.
   */
  private final Vector projectNameFilter;
  /**
   * Raw ';'-separated id lists and a query suffix: fetchProjectIssues turns ';' into '|' for the
   * tracker_id and status_id parameters and appends extraQuery unchanged, and hasIssuesMatching
   * also checks trackerFilter.
   */
  private final String statusFilter, trackerFilter, extraQuery;
  /**
   * Project name to id string, rebuilt from scratch by every loadProjects call.
   */
  private Hashtable projectKeysByName;
  
  /**
   * Reads every connection setting for connector cIndex from AppSettings.requirementConfigBackup
   * and hands them to the full constructor.
   */
  public RedmineQueryEngine(final int cIndex)
  {
    // Login and password are chosen by the same test. If authentication is the
    // user's-login-credentials option and the user has no usable third-party username (per-user
    // settings disabled, or the name null or blank), the login becomes
    // AppSettings.currentBuildName and the password becomes AppSettings.currentCampaignName, each
    // only when that value is non-null. Otherwise the configured username and getPassword(cIndex)
    // are used.
    this(cIndex,
         AppSettings.requirementConfigBackup.urlXmlRpcServer[cIndex],
         (AppSettings.requirementConfigBackup.authentication[cIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppSettings.currentBuildName != null
             && (!AppSettings.userPreferences.thirdPartyRequirementUserBasedSettingsEnabled[cIndex] || AppSettings.userPreferences.thirdPartyRequirementUsername[cIndex] == null || AppSettings.userPreferences.thirdPartyRequirementUsername[cIndex].trim().length() <= 0))
             ? AppSettings.currentBuildName : AppSettings.requirementConfigBackup.username[cIndex],
         (AppSettings.requirementConfigBackup.authentication[cIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppSettings.currentCampaignName != null
             && (!AppSettings.userPreferences.thirdPartyRequirementUserBasedSettingsEnabled[cIndex] || AppSettings.userPreferences.thirdPartyRequirementUsername[cIndex] == null || AppSettings.userPreferences.thirdPartyRequirementUsername[cIndex].trim().length() <= 0))
             ? AppSettings.currentCampaignName : AppSettings.requirementConfigBackup.getPassword(cIndex),
         AppSettings.requirementConfigBackup.filterProjects[cIndex],
         AppSettings.requirementConfigBackup.filterStatus[cIndex],
         AppSettings.requirementConfigBackup.filterIssueTypes[cIndex],
         AppSettings.requirementConfigBackup.filterCustomArgument[cIndex]); 
  }
  
  /**
   * statusFilter, trackers and extraQuery must be non-null, because fetchProjectIssues calls
   * trim() on each of them for every page.
   */
  public RedmineQueryEngine(final int connectorIndex, final String dbUrl, final String login, final String password, final String projects, final String statusFilter, final String trackers, final String extraQuery)
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "instantiate the Redmine engine " + dbUrl + "...");   
    // This stores the connector index, which later indexes
    // AppSettings.requirementConfigBackup.urlPattern when building issue URLs.
    refreshCount = connectorIndex;
    this.projectNameFilter = CConversionUtils.delimitedStringToStringVector(projects, ";");
    this.statusFilter = statusFilter;
    this.trackerFilter = trackers;
    this.extraQuery = extraQuery;
    this.engine = new RedmineEngine(connectorIndex, dbUrl, login, password);
  }
  
  /**
   * Tests connectivity by loading the project list into issueCache. If no accessible project is
   * found, an error dialog is shown and RESULT_ABORT is returned; this also happens when the name
   * filter drops every server project. Any Throwable returns RESULT_ABORT with only a stack trace
   * and no dialog.
   */
  public short checkConnection()
  { 
    try
    { 
      issueCache = fetchProjects();
      if (issueCache.size() == 0)
      { DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Sql_error"),
                                      AppSettings.localization.getTerm("error.content._Invalid_connection"),
                                      AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));
        return DatabaseSetup.RESULT_ABORT;
      }
      return DatabaseSetup.RESULT_OK;
    }
    catch(Throwable t)
    { t.printStackTrace();      
      return DatabaseSetup.RESULT_ABORT;
    }    
  }
  
  /**
   * Rebuilds the requirement tree under node from a fresh connect(null). Each project becomes a
   * type-3 node, in the order CUtils.sortMapByValue returns, and holds type-4 requirement nodes
   * for its issues. The AppContext node and search indexes are emptied first, so the rebuilt tree
   * starts with no entries from an earlier one.
   */
  @Override
  public void expandNode(FilterableTreeNode node)
  { DatabaseSetup.setStudioVisible(true);
    AppContext.requirementNodeIndex = new Hashtable();
    AppContext.requirementSearchIndex = new Hashtable();
    connect(null);
    descriptorsById = ServiceLocator.getReader().getDescriptors(refreshCount);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: " + issueCache);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Project Issues actually accessible: " + projectIssues);

    if (issueCache.size() > 0)
    { 
      for (Iterator it = CUtils.sortMapByValue(issueCache).entrySet().iterator(); it.hasNext();)
      { 
         Map.Entry entry = (Map.Entry) it.next();
         final int projectChainedId = (Integer) entry.getKey();
         final LabeledItem project = (LabeledItem)entry.getValue();
         // The project node carries the project id as its number, the label as its name and
         // project.value as its key.
         final FilterableTreeNode projectNode = new FilterableTreeNode(new RequirementNode((short) 3,
                                                                                           projectChainedId, 
                                                                                           project.label,
                                                                                           project.value)); 
         node.add(projectNode);
         ServiceLocator.getTreeManager();
         TreeNotifier.addNode((short) 4, projectNode);
         // Issue tables are looked up by project.value, the key connect stored them under; h is
         // null only when nothing was stored under that key, and the project then gets an empty
         // folder node.
         Hashtable h = (Hashtable) projectIssues.get(project.value);
         if (h != null)
         {
           // Ids are sorted ascending and walked backwards, so the highest id is added first: ids
           // {3, 12, 7} are added as 12, 7, 3.
           Integer[] chainedIds = (Integer[])h.keySet().toArray(new Integer[0]);
           Arrays.sort(chainedIds);
           for (int i = chainedIds.length - 1; i >= 0; i--)
           {      
             final ItemRecord rec = (ItemRecord) h.get(chainedIds[i]);
             final CIdArrayDescriptor descriptor = (CIdArrayDescriptor)descriptorsById.get(rec.recordNumber);
             ArrayList executionIdsValue = new ArrayList();
             // Coverage is all-or-nothing: 100 when the descriptor lists at least one execution
             // id, otherwise 0, which includes the case of no descriptor.
             int  coverage = 0;
             if (descriptor != null)
             { executionIdsValue = descriptor.idArray;
               if (executionIdsValue.size() > 0)
                 coverage = 100;
             }
             
             // The node's display key is the issue number in decimal, and its execution ids are
             // the descriptor's list, or an empty list when there is no descriptor.
             final RequirementNode r = new RequirementNode((short) 4,
                                                        rec.recordNumber,
                                                        rec.recordName,
                                                        rec.recordSeverity,
                                                        rec.recordLevel,
                                                        (short)coverage,
                                                        (short)0,
                                                        0,
                                                        executionIdsValue,
                                                        ""+rec.recordNumber,
                                                        rec.recordStatus,
                                                        rec.recordDate);
             TreeNotifier.computeCoverage(r);
             final FilterableTreeNode requirementNode = new FilterableTreeNode(r);
             projectNode.add(requirementNode); 
             ServiceLocator.getTreeManager();
             TreeNotifier.addNode((short) 4, requirementNode);
           }
         }
      } 
    }
    DatabaseSetup.setStudioVisible(false);
  }
  
  /**
   * Writes JSON, not XML, into strBuffer as comma-separated project folder objects with no
   * enclosing brackets, so the caller supplies the surrounding array syntax. It reloads everything
   * through connect(session) first. A project is skipped when the session's folder-access list is
   * non-null and lacks its id; a null list places no restriction.
   */
  @Override
  public void appendIssueXml(final HttpSession session, final int connectorIndex, final short connectorId, final String connectorName, final StringBuffer strBuffer)
  { final Vector connectorFolderAccessRights = SessionAuthHelper.getRequirementFolderAccess(session, connectorIndex);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(session) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);
    connect(session);
    synchronized (descriptorsById)
    { descriptorsById = ServiceLocator.getReader().getDescriptors(connectorIndex); 
    }
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: " + issueCache);
    if ((issueCache != null) && (issueCache.size() > 0))
    { int projectIndex = 0;
      for (Iterator it = CUtils.sortMapByValue(issueCache).entrySet().iterator(); it.hasNext();)
      { 
        Map.Entry entry = (Map.Entry) it.next();
        final int projectChainedId = (Integer) entry.getKey();
        final LabeledItem project = (LabeledItem)entry.getValue();
        if (connectorFolderAccessRights != null && !connectorFolderAccessRights.contains(projectChainedId)) continue;
        if (projectIndex != 0)
          strBuffer.append(",");
        else
          projectIndex = 1;
        //folder: project
        strBuffer.append("{\"type\":\"fl\",");
        strBuffer.append("\"cId\":"+connectorId+',');
        strBuffer.append("\"cIndex\":"+connectorIndex+',');
        strBuffer.append("\"id\":"+projectChainedId+',');
        // The label is HTML-escaped first and JSON-escaped second, so the value is HTML-safe text
        // inside a valid JSON string.
        strBuffer.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(project.label)) + "\",");
        strBuffer.append("\"key\":\"" + CTextUtils.escapeJsonValue(project.value)                          + "\",");
        strBuffer.append("\"childs\":[");
        Hashtable h = (Hashtable) projectIssues.get(project.value);
        if (h != null)
        {
          Integer[] chainedIds = (Integer[])h.keySet().toArray(new Integer[0]);
          Arrays.sort(chainedIds);
          for (int i = chainedIds.length - 1; i >= 0; i--)
          {      
            final ItemRecord rec = (ItemRecord) h.get(chainedIds[i]);
            final CIdArrayDescriptor descriptor = (CIdArrayDescriptor)descriptorsById.get(rec.recordNumber);
            // ST carries the descriptor's id list in ArrayList.toString form, written unquoted,
            // for example [4, 9], or [] when the requirement has no descriptor.
            String  executionIdsValue = descriptor == null ? "[]" : descriptor.idArray.toString();
            ArrayList idArray = new ArrayList();
            int  coverage = 0;
             if (descriptor != null)
             { idArray = descriptor.idArray;
               if (idArray.size() > 0)
                 coverage = 100;
             }

             // computeCounts receives a fixed 20, the coverage of 0 or 100, and the descriptor,
             // which may be null; its first five results fill nbS, nbT, pn1, pcn1 and n1 in that
             // order.
             Object computedCounts[] = EstimateCalculator.computeCounts((short) 20, (short)coverage, descriptor);
             // status is filled from recordSeverity and priority from recordLevel, both as quoted
             // strings; risk and freeze are fixed at 0, nbR is fixed at 1, and cntS, cntP and cntR
             // are always empty arrays.
             strBuffer.append("{\"type\":\"r\","+
                              "\"cId\":" +connectorId+","+
                              "\"cIndex\":" +connectorIndex+","+
                              "\"id\":"+rec.recordNumber+","+
                              "\"key\":\""+CTextUtils.escapeJsonValue(rec.recordKey)+"\","+
                              "\"name\":\""+CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(rec.recordName))+"\","+
                              "\"status\":\""+rec.recordSeverity+"\","+
                              "\"statusStr\":\""+CTextUtils.escapeJsonValue(rec.recordStatus)+"\","+
                              "\"priority\":\""+rec.recordLevel+"\","+
                              "\"priorityStr\":\""+CTextUtils.escapeJsonValue(rec.recordDate)+"\","+
                              "\"risk\":" + 0 + ","+
                              "\"freeze\":" + 0 + ","+
                              "\"nbR\":" + 1 + ","+
                              "\"nbS\":" + computedCounts[0] + ","+
                              "\"nbT\":" + computedCounts[1] + ","+
                              "\"pn1\":" + computedCounts[2] + ","+
                              "\"pcn1\":" + computedCounts[3] + ","+
                              "\"n1\":" + computedCounts[4] + ","+
                              "\"ST\":" +executionIdsValue+","+
                              "\"cntS\":[],"+
                              "\"cntP\":[],"+
                              "\"cntR\":[]}");
             // A comma follows every issue except the last one walked, where i is 0.
             if (i > 0)
               strBuffer.append(",");
          }
          // Drops a trailing comma if one is present, so childs closes as a valid JSON array; when
          // the table is empty the buffer ends in '[' and nothing is removed.
          if (strBuffer.charAt(strBuffer.length()-1) == ',')
            strBuffer.deleteCharAt(strBuffer.length()-1);        
        }
        strBuffer.append("]}");
      }
    }
  }
  
  /**
   * Gets the complete project list.
   *
   * @return complete list.
   */
  private synchronized Hashtable fetchProjects()
  { return loadProjects(null /*session*/);
  }
  
  /**
   * Gets the complete project list.
   * @param session 
   * @return complete list.
   */
  private synchronized Hashtable loadProjects (HttpSession session)
  { CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting all projects...");
    // Rebuilding here means the name table reflects only the latest listing, after the name
    // filter.
    projectKeysByName = new Hashtable ();
    Hashtable projects = new Hashtable ();
    final String API = "projects.json";
    boolean done = false;
    // pageIndex is used only in traces, and startIndex moves by pageSize per request. totalRetr
    // counts every project the server returned, including those the name filter drops, so it can
    // be compared with total_count. Example: with total_count 250, requests go to offsets 0, 100
    // and 200; after the third page totalRetr reaches 250 and done is set.
    int pageIndex = 1;
    int startIndex = 0;
    int pageSize = 100;
    int totalCount = 0;
    int totalRetr = 0;
    while (!done)
    {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "retrieving projects (page="+pageIndex+" startIndex="+startIndex+")...");
  	  final StringBuffer args = new StringBuffer("");
  	  args.append("?offset="+startIndex+"&limit="+pageSize); 

      try
      { 
        final String jsonString = engine.sendGet(API + args);
        // A null or empty response ends paging, and the method returns the projects collected from
        // earlier pages.
        if ((jsonString == null) || (jsonString.length() == 0))
        { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
          break;
        }
        JSONObject json = new JSONObject(jsonString);
        if (json != null)
        { totalCount = json.getInt("total_count"); 
          JSONArray jsonList = json.getJSONArray("projects");
          if (jsonList != null)
          { CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there are "+jsonList.length() +" projects to retrieve");
            // An empty page stops the loop even when totalRetr is still below total_count, so a
            // server total larger than what the server actually returns cannot keep the loop
            // running.
            if (jsonList.length() == 0)
              break;
            else
            { for (int i=0; i<jsonList.length(); i++)
              { JSONObject jsonProject = (JSONObject) jsonList.get(i);
                String projectId = "" + jsonProject.getInt("id");
                String projectKey= projectId; 
                String projectName = jsonProject.getString("name");
                // Matching is exact and case-sensitive on the raw server name, while the stored
                // label has forbidden characters replaced through CTextUtils.
                if (projectNameFilter.contains(projectName) || projectNameFilter.isEmpty())
                { projects.put(Integer.parseInt(projectId),
                               new LabeledItem(/*id*/ projectKey, /*label*/ CTextUtils.replaceForbiddenCharacters(projectName), /*index*/Integer.parseInt(projectId)));
                  projectKeysByName.put(projectName, projectId);
                }
              }
              totalRetr = totalRetr + jsonList.length();
              if (totalRetr >= totalCount)
                done = true;
            }
          }
        }
        startIndex = startIndex + pageSize;
        pageIndex++;
      }
      catch (final Exception e)
      { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while retrieving projects (page="+pageIndex+" startIndex="+startIndex+")...");
        e.printStackTrace();
        JOptionPane.showMessageDialog(null,
                                      "<html><body>An error has been detected while retrieving some projects from the Redmine server"+"<br/>"+
                                      "A network failure has occured</body></html>",
                                      "Connection Error",
                                      JOptionPane.INFORMATION_MESSAGE);
        break;
      }
    }
    return projects;
 }

  /**
   * Loads one project's issues without a session; projectChainedKey must be the decimal project
   * id, because fetchProjectIssues compares issue project ids against its int value.
   */
  @Override
  public synchronized Hashtable getIssuesByProject(final String projectChainedKey)
  { return fetchProjectIssues(null /*session*/, projectChainedKey);
  }      

  
 /**
  * Pages through projects/<key>/issues.json 100 issues at a time and returns a table of issue id
  * to ItemRecord, sending the tracker, status and extra filters as query parameters. It does not
  * store the result; connect and other callers decide where it goes.
  */
 @Override
 public synchronized Hashtable fetchProjectIssues(HttpSession session, final String projectChainedKey)
 { 
   CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all Redmine issues in project " + projectChainedKey + "...");
   Hashtable issues = new Hashtable ();
   final String API = "projects/"+projectChainedKey+"/issues.json";
   boolean done = false;
   int pageIndex = 1;
   int startIndex = 0;
   int pageSize = 100;
   int totalCount = 0;
   int totalRetr = 0;
   while (!done)
   {
     CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "retrieving issues (page="+pageIndex+" startIndex="+startIndex+")...");
 	   final StringBuffer args = new StringBuffer("");
 	   args.append("?offset="+startIndex+"&limit="+pageSize);
     // Example: trackerFilter "1;2" and an empty statusFilter give &tracker_id=1|2&status_id=*,
     // where * is Redmine's value for any status.
     String trackerIds = "";
     if (this.trackerFilter.trim().length() > 0)
     { trackerIds = this.trackerFilter.replaceAll(";", "|");
       trackerIds = "&tracker_id="+trackerIds;
     }
     String statusIds = "&status_id=*";
     if (this.statusFilter.trim().length() > 0)
     { statusIds = this.statusFilter.replaceAll(";", "|");
       statusIds = "&status_id="+statusIds;
     }
     // extraQuery is appended directly after the status parameter, so a non-empty value needs its
     // own leading &, as in &fixed_version_id=3, to form a separate parameter.
     final String extraQuery = this.extraQuery.trim();

     try
     { 
        final String jsonString = engine.sendGet(API + args + trackerIds + statusIds + extraQuery);
        if ((jsonString == null) || (jsonString.length() == 0))
        { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
          break;
        }
        JSONObject json = new JSONObject(jsonString);
        if (json != null)
        { totalCount = json.getInt("total_count"); 
          JSONArray jsonList = json.getJSONArray("issues");
          if (jsonList != null)
          { 
            if (jsonList.length() == 0)
              break;
            else
            { for (int i=0; i < jsonList.length(); i++)
              { JSONObject jsonIssue = (JSONObject) jsonList.get(i);
                // Issues whose project id differs from the requested one are skipped. An issue
                // without a readable project object is kept, because the JSONException leaves
                // projectId at -1 before the comparison is reached.
                int projectId = -1;
                try 
                { projectId = jsonIssue.getJSONObject("project").getInt("id");
                  if (projectId != Integer.parseInt(projectChainedKey)) continue;
                }
                catch (final JSONException e) {} // ignore
                // Optional fields fall back to [Unknown], or to an empty description. id and
                // subject have no fallback, so an issue missing either ends paging through the
                // outer catch, keeping the issues already collected.
                String status = "[Unknown]";
              	try 
              	{ status = jsonIssue.getJSONObject("status").getString("name");
              	}
                catch (final JSONException e) {} // ignore
                int id = jsonIssue.getInt("id");
                String key = ""+id;
                String summary = jsonIssue.getString("subject");
                String description = "";
                try
                { description = jsonIssue.getString("description");
                }
                catch (final JSONException e) {} // ignore 
                String priority = "[Unknown]";
                try
                { priority = jsonIssue.getJSONObject("priority").getString("name");
                }
                catch (final JSONException e) {} // ignore
                String creator = "[Unknown]";
                try
                { creator = jsonIssue.getJSONObject("author").getString("name");
                }
                catch (final JSONException e) {} // ignore
                String assignee = "[Unknown]";
                try
                { assignee = jsonIssue.getJSONObject("assigned_to").getString("name");
                }
                catch (final JSONException e) {} // ignore
                // The status and priority names are also turned into codes through
                // getWarnThreshold and getErrorThreshold; [Unknown] maps to 20 in both. An id seen
                // twice keeps the later record.
                issues.put(id, new ItemRecord (key, 
                                               id, 
                                               summary,
                                               description,
                                               creator,
                                               assignee,
                                               this.getWarnThreshold(status),
                                               status,
                                               (short)-1,
                                               "-",
                                               this.getErrorThreshold(priority),
                                               priority,
                                               "-",
                                          				 /*parentProjectKey:*/ projectChainedKey));
              }
              // totalRetr includes issues skipped for belonging to another project, so paging
              // still ends once total_count issues have been seen.
              totalRetr = totalRetr + jsonList.length();
              if (totalRetr >= totalCount)
                done = true;
            }
          }
        }
        startIndex = startIndex + pageSize;
        pageIndex++;
     }
     catch (final Exception e)
     { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while retrieving requirements (page="+pageIndex+" startIndex="+startIndex+")...");
       e.printStackTrace();
       JOptionPane.showMessageDialog(null,
                                     "<html><body>An error has been detected while retrieving some requirements from the Redmine server"+"<br/>"+
                                     "A network failure has occured</body></html>",
                                     "Connection Error",
                                     JOptionPane.INFORMATION_MESSAGE);
       break;
     }
   }
   return issues;
 }

  /**
   * A reload is a full connect without a session, fetching the projects and then every project's
   * issues again.
   */
  @Override
  public void reloadProjectIssues()
  { connect(null /*session*/);
  }
  
  /**
   * Replaces issueCache with a fresh project list, then rebuilds projectIssues with one paged
   * issue load per project, so the cost grows with the number of accessible projects. connect
   * itself is not synchronized; only the loaders it calls are. projectIssues is swapped for an
   * empty table before filling, so during the loop it holds only the projects done so far.
   */
  @Override
  public void connect(HttpSession session)
  { CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all redmine issues...");
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
    issueCache = loadProjects(session);
    projectIssues = new Hashtable ();
    if ( (issueCache != null) && (issueCache.size() > 0) )
    { for (Enumeration iterator = issueCache.keys(); iterator.hasMoreElements();)
      { int chainedId = (Integer) iterator.nextElement();
        LabeledItem project = (LabeledItem) issueCache.get(chainedId);
        // Issues are requested by the project's numeric index but stored under project.value, the
        // key that expandNode and appendIssueXml look up.
        Hashtable projectIssues = fetchProjectIssues(session, ""+project.index);
        this.projectIssues.put(project.value/*projectChainedKey*/, projectIssues);
      }
    }
  }
  
  /**
   * Returns the matching record's recordKey rather than a built URL, and the text "not found" when
   * no loaded project holds the id. A null or empty projectIssues triggers a full reload first.
   */
  @Override
  public String getIssueUrl(final int id)
  {   
    if ((projectIssues == null) || (projectIssues.size() == 0))
      reloadProjectIssues();
    for (Enumeration enu = issueCache.keys(); enu.hasMoreElements();)
    { String projectChainedKey = ""+enu.nextElement();
      Hashtable h = (Hashtable) projectIssues.get(projectChainedKey);
      if (h.containsKey(id))
      { ItemRecord rec = (ItemRecord)h.get(id);
        return rec.recordKey;
      }
    }
    return "not found";
  }
  
  /**
   * Fetches the project list again, which also resets projectKeysByName, and returns it as XML
   * such as <list><project name="Alpha"/></list> after the XML declaration. The order follows
   * Hashtable enumeration, not the name, and issueCache is left unchanged.
   */
  @Override
  public String getSourceName()
  { StringBuffer strBuffer = new StringBuffer();
    strBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    strBuffer.append("<list>");
    Hashtable projects = fetchProjects();
    for (Enumeration enu = projects.keys(); enu.hasMoreElements();)
      strBuffer.append("<project name=\"" + ((LabeledItem) projects.get(enu.nextElement())).label + "\"/>");
    strBuffer.append("</list>");
    return strBuffer.toString();
  }
  
  /**
   * Returns the inherited issueCache, which holds projects keyed by id (not issues) as of the last
   * load.
   */
  @Override
  public Hashtable getProjectIssues()
  { return issueCache;
  }

  /**
   * Delegates to getIssueStatus without a session, so the result is the XML detail form.
   */
  @Override
  public String getIssueLink(String issueId)
  { return getIssueStatus(null /*session*/, issueId);
  }
  
  /**
   * Fetches one issue live from issues/<id>.json and renders it as an XML form of read-only items.
   * It returns null when the server sends nothing, a form with only the wrapper when parsing
   * fails, and the full form otherwise.
   */
  @Override
  public String getIssueStatus(HttpSession session, String issueId)
  { 
    String jsonString = engine.sendGet("issues/"+issueId+".json");
    if ( (jsonString == null) || (jsonString.length() == 0) )
    { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
      return null;
    }
    try
    { JSONObject json = new JSONObject(jsonString);
      if (json != null)
      { JSONObject jsonIssue = json.getJSONObject("issue");
        if (jsonIssue != null)
        {   
          String summary = jsonIssue.getString("subject");
          // subject and done_ratio are required; if either is missing, the JSONException branch
          // shows the dialog and the empty form is returned.
          int donePerCent = jsonIssue.getInt("done_ratio");
          String description = "";
          try 
          { description = jsonIssue.getString("description");
          }
          catch (final JSONException e) {} // ignore
          String status = "[Unknown]";
          try 
          { status = jsonIssue.getJSONObject("status").getString("name");
          }
          catch (final JSONException e) {} // ignore
          String priority = "[Unknown]";
          try
          { priority = jsonIssue.getJSONObject("priority").getString("name");
          }
          catch (final JSONException e) {} // ignore
          String creator = "[Unknown]";
          try
          { creator = jsonIssue.getJSONObject("author").getString("name");
          }
          catch (final JSONException e) {} // ignore
          String assignee = "[Unknown]";
          try
          { assignee = jsonIssue.getJSONObject("assigned_to").getString("name");
          }
          catch (final JSONException e) {} // ignore
          StringBuffer strBuffer = new StringBuffer();
          strBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
          strBuffer.append("<formItem type=\"string\"   id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\"" + issueId + "\" readOnly=\"true\"/>");
          // The link is the connector's urlPattern with every requirement_id placeholder replaced
          // by the issue id; a pattern ending in issues/requirement_id becomes issues/42 for id
          // 42.
          strBuffer.append("<formItem type=\"url_link\" id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Url") + "\" value=\"" + (CTextUtils.escapeAttributeString(AppSettings.requirementConfigBackup.urlPattern[refreshCount].replaceAll("requirement_id", issueId))) + "\" readOnly=\"true\"/>");
          strBuffer.append("<formItem type=\"string\"   id=\"3\"  name=\"" + AppSettings.localization.getTerm("label.Reporter") + "\" value=\"" + (CTextUtils.escapeAttributeString(creator)) + "\" readOnly=\"true\"/>");
          strBuffer.append("<formItem type=\"string\"   id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Assigned_to") + "\" value=\"" + (CTextUtils.escapeAttributeString(assignee)) + "\" readOnly=\"true\"/>");
          strBuffer.append("<formItem type=\"string\"   id=\"5\"  name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"" + (CTextUtils.escapeAttributeString(priority)) + "\" readOnly=\"true\"/>");
          strBuffer.append("<formItem type=\"string\"   id=\"7\"  name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" + CTextUtils.escapeAttributeString(status) + "\" readOnly=\"true\"/>");
          strBuffer.append("<formItem type=\"string\"   id=\"9\"  name=\"" +  AppSettings.localization.getTerm("label.Summary") + "\" value=\"" + (CTextUtils.escapeAttributeString(summary)) + "\" readOnly=\"true\"/>");
          strBuffer.append("<formItem type=\"html\"      id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" readOnly=\"true\">");
          // A description that is null or reads as the text null becomes empty; any other
          // description is converted to pseudo-HTML and then passed through escapeStringForCDATA.
          strBuffer.append("<![CDATA["+(((description == null) || (description.equals("null")) ? "" : (CTextUtils.escapeStringForCDATA(RequirementUtils.toPseudoHtmlFormatting((short) 13, description)))))+"]]>"); 
          strBuffer.append("</formItem>");
          // The done ratio is the raw done_ratio percentage, shown under an untranslated label.
          strBuffer.append("<formItem type=\"string\"   id=\"102\"  name=\"Done ratio\"   value=\"" + donePerCent + "\" readOnly=\"true\"/>");
          strBuffer.append("</form>");
          return strBuffer.toString();
        }
      }
    } 
    catch (JSONException e) 
    { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while retrieving requirement detail...");
      e.printStackTrace();
      JOptionPane.showMessageDialog(null,
              "<html><body>An error has been detected while retrieving some requirements from the Redmine server"+"<br/>"+
              "A network failure has occured</body></html>",
              "Connection Error",
              JOptionPane.INFORMATION_MESSAGE);
    }
    // Reached only after a JSONException, because both earlier null checks always pass; the caller
    // gets an empty form rather than null.
    StringBuffer strBuffer = new StringBuffer();
    strBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
    strBuffer.append("</form>");
    return strBuffer.toString();
  }
  
  /**
   * Finds one requirement by id among the projects the session may see and returns its descriptor,
   * with a URL built from urlPattern, or null when no project holds it. A project missing from
   * projectIssues is loaded through cacheProjectIssues and looked up again, and each project's
   * issues are scanned linearly.
   */
  @Override
  public CReqDescriptor getRequirement(HttpSession session, int connectorIndex, int requirementId)
  { CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "- Projects actually accessible: " + issueCache);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Project Issues actually accessible: " + projectIssues);
    final Vector connectorFolderAccessRights = SessionAuthHelper.getRequirementFolderAccess(session, connectorIndex);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "[" + JsonApiHelper.sessionId(session) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);
    final Vector projects = new Vector();
    // A null access list searches every known project; an empty one leaves nothing to search, so
    // the method returns null.
    if (connectorFolderAccessRights != null && connectorFolderAccessRights.size() > 0)
      projects.addAll(connectorFolderAccessRights);
    else if (connectorFolderAccessRights == null && issueCache != null)
      projects.addAll(issueCache.keySet());
    for (int ii = 0; ii < projects.size(); ii++)
    { final int projectChainedId = (Integer) projects.get(ii);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", 
                            "["+JsonApiHelper.sessionId(session)+"] searching in project "+projectChainedId);
      // The lookup key is the decimal project id, which connect's tables must use as project.value
      // for a hit.
      Hashtable h = (Hashtable) projectIssues.get(""+projectChainedId);
      if (h == null)
      { cacheProjectIssues(session, projectChainedId);
        h = (Hashtable) projectIssues.get(""+projectChainedId);
      }
      if (h != null)
      {
        Integer[] chainedIds = (Integer[])h.keySet().toArray(new Integer[0]);
        for (int j=0; j<chainedIds.length; j++)
        {      
          final ItemRecord rec = (ItemRecord)h.get(chainedIds[j]);
          if (rec.recordNumber == requirementId)
          { CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "requirement details found for " + rec.recordNumber);
            // The first project whose table contains the id wins, and the URL replaces
            // requirement_id in urlPattern with that id.
            return new CReqDescriptor(rec.recordNumber, rec.recordKey, rec.recordName, rec.recordSeverity, rec.recordLevel, (short) 0, projectChainedId, AppSettings.requirementConfigBackup.urlPattern[refreshCount].replaceAll("requirement_id", "" + rec.recordNumber));    			
          }
        }
      }
    }
    return null;
  }
  
 /**
  * Returns true when any issue in the known projects was updated or created at or after lastRef
  * (epoch milliseconds, UTC) and passes the tracker filter, and false otherwise. An empty
  * issueCache is refilled first, with the project name filter applied.
  */
 @Override
 public boolean isSessionValid (HttpSession session, long lastRef)
 { CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "changesOccurredSince_API("+CCalendarUtils.millisTimeUTCToDateString(lastRef)+")");
   Vector idList = new Vector ();
   if (issueCache.size() == 0)
     issueCache = fetchProjects();
   for (Iterator iterator = issueCache.values().iterator(); iterator.hasNext();)
   { LabeledItem project = (LabeledItem) iterator.next();
     idList.add(project.index);
   }
   // %3E%3D is the URL encoding of >=, so this asks for issues whose updated_on is at or after the
   // ISO 8601 form of lastRef; the created_on query runs only when no updated issue matched.
   if (hasIssuesMatching("issues.json?project_id="+CConversionUtils.vectorToDelimitedString(idList)+"&updated_on=%3E%3D" + CCalendarUtils.millisTimeUTCToIso8601String(lastRef)))
     return true;
   if (hasIssuesMatching("issues.json?project_id="+CConversionUtils.vectorToDelimitedString(idList)+"&created_on=%3E%3D" + CCalendarUtils.millisTimeUTCToIso8601String(lastRef)))
     return true;
   return false;
 }

 /**
  * API must already contain a '?', because the paging parameters are appended with '&'. Returns
  * true at the first issue whose tracker passes the filter. Returns false on an empty response, an
  * empty page, all total_count issues seen without a match, or an error after its dialog.
  */
 private boolean hasIssuesMatching(final String API)
 {
   boolean done = false;
   int pageIndex = 1;
   int startIndex = 0;
   // Pages hold 20 issues; with an empty tracker filter, the first issue returned decides the
   // answer.
   int pageSize = 20;
   int totalCount = 0;
   int totalRetr = 0;
   while (!done)
   {
     CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "retrieving issues (page="+pageIndex+" startIndex="+startIndex+")...");
     final String args = "&offset="+startIndex+"&limit="+pageSize;
     try
     { 
       final String jsonString = engine.sendGet(API + args);
       if ((jsonString == null) || (jsonString.length() == 0))
       { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
         return false;
       }
       JSONObject json = new JSONObject(jsonString);
       if (json != null)
       { 
         totalCount = json.getInt("total_count"); 
         JSONArray jsonList = json.getJSONArray("issues");
         if (jsonList != null)
         { 
           if (jsonList.length() == 0)
             return false;
           else
           { for (int i=0; i<jsonList.length(); i++)
             { JSONObject jsonIssue = (JSONObject) jsonList.get(i);
               // A missing tracker leaves [Unknown], which no id in a non-empty filter equals.
               // With trackerFilter "1;3", an issue of tracker 2 is skipped and one of tracker 3
               // returns true.
               String tracker = "[Unknown]";
               try 
               { tracker = "" + jsonIssue.getJSONObject("tracker").getInt("id");
               }
               catch (final JSONException e) 
               {} // ignore
               // The tracker test looks up the tracker id in the ";"-separated filter list. An
               // empty filter accepts every tracker.
               if ((this.trackerFilter.trim().length() > 0) && !CConversionUtils.delimitedStringToStringVector(this.trackerFilter, ";").contains(tracker)) continue;
               return true;
             }
             totalRetr = totalRetr + jsonList.length();
             if (totalRetr >= totalCount)
               return false;
           }
         }
         else
           return false;
       }
       startIndex = startIndex + pageSize;
       pageIndex++;
     }
     catch (final Exception e)
     { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while retrieving requirements (page="+pageIndex+" startIndex="+startIndex+")...");
       e.printStackTrace();
       JOptionPane.showMessageDialog(null,
                                     "<html><body>An error has been detected while retrieving some requirements from the Redmine server"+"<br/>"+
                                     "A network failure has occured</body></html>",
                                     "Connection Error",
                                     JOptionPane.INFORMATION_MESSAGE);
       break;
     }
   }
   return false;
 }

 /**
  * Maps a status name, ignoring case: New to 10, In Progress and Feedback to 20, Resolved,
  * Rejected and Closed to 30, and any other name, including [Unknown], to 20. status must be
  * non-null.
  */
 @Override
 public short getWarnThreshold(String status)
 { if (status.equalsIgnoreCase("New"))
     return 10;
   if (status.equalsIgnoreCase("In Progress") || status.equalsIgnoreCase("Feedback"))
     return 20;
   if (status.equalsIgnoreCase("Resolved") || status.equalsIgnoreCase("Rejected") || status.equalsIgnoreCase("Closed"))
     return 30;
   return 20;
 }
 
 /**
  * Maps a priority name, ignoring case: High, Urgent and Immediate to 10, Normal to 20, Low to 30,
  * and any other name, including [Unknown], to 20. priority must be non-null.
  */
 @Override
 public short getErrorThreshold(String priority)
 { if (priority.equalsIgnoreCase("High") || priority.equalsIgnoreCase("Urgent") || priority.equalsIgnoreCase("Immediate"))
     return 10;
   if (priority.equalsIgnoreCase("Normal"))
     return 20;
   if (priority.equalsIgnoreCase("Low"))
     return 30;
   return 20;
 } 

}
