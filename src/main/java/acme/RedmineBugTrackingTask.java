/*
 * Imports Redmine projects and issues through its JSON REST API into in-memory tables, then serves
 * them as tree nodes, a JSON tree for web sessions, XML detail forms and count reports. A load
 * starts in retrieveProjects, which pages through projects.json and keeps the projects that pass
 * the name filter in issueGroups, keyed by Integer id. loadAllIssues then pages each kept
 * project's issues.json through fetchProjectIssues and stores one table per project in
 * projectIssues, under that project's LabeledItem value. populateTree, appendXml, describeIssue,
 * formatValue and createDefectDescriptor read these two shared tables, so a load must come first.
 * describeIssue reloads when the issue table is empty, checkSession fetches projects when the
 * project table is empty, and loads and the JSON build run under this object's lock.
 */
package acme;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AbstractQueryEngine. currentIndex, issueGroups, projectIssues and ready are used here
 * without being declared in this class, so they are inherited state shared by every method below.
 */
public class RedmineBugTrackingTask
extends AbstractQueryEngine
implements ImportTask,NumericValues
{
  /**
   * Built once in the constructor from the chosen URL and credentials. Every server request in
   * this class goes through its fetchResource.
   */
  public final RedmineClient client;
  /**
   * Project names split from the ";"-separated setting. An empty vector keeps every project.
   * Otherwise only projects whose name equals an entry are kept, so "Web;API" keeps exactly those
   * two names.
   */
  private final Vector      projectNameFilter;
  /**
   * Status ids separated by ";". A blank value means every status (status_id=*); otherwise
   * fetchProjectIssues sends the ids joined by "|".
   */
  private final String      statusFilter ;
  /**
   * Tracker ids separated by ";". fetchProjectIssues sends them to the server, and
   * hasIssuesMatching matches them locally by id; a blank value turns off both.
   */
  private final String      trackerFilter;
  /**
   * Query text appended, after trimming, to every issue-list request in fetchProjectIssues.
   */
  private final String      customArgument ;
  /**
   * Maps each kept project's raw name, as it was before replaceForbiddenCharacters, to its id as
   * text. Every retrieveProjects call rebuilds it from scratch, so applyFilter and formatValue see
   * the projects of the most recent fetch.
   */
  private Hashtable         projectIdsByName;
    
  //BlocKHead///////////////////////CConstructor///////////////////////////////
  public RedmineBugTrackingTask(int index )
  {
    // Reads every setting for connector slot index. This applies under the named authentication
    // mode when the user has no personal bug-tracking username, meaning user-based settings are
    // off or the username is null or blank. The user then comes from AppSettings.currentBuildName
    // and the password from AppSettings.currentCampaignName, each only when that value is
    // non-null. Otherwise the configured username and getPassword(index) are used, and the two
    // choices are made independently.
    this(index, AppContext.bugTrackingConfig.urlXmlRpcServer[index],
      (AppSettings.bugTrackingConfig.authentication[index] .equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppSettings.currentBuildName != null && 
       (AppContext.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[index] == false
        ||
        AppContext.userPreferences.thirdPartyBugTrackingUsername  [index] == null
        ||
        AppContext.userPreferences.thirdPartyBugTrackingUsername  [index].trim().length() <= 0
       ))
         ?  AppSettings.currentBuildName
         :  AppContext.bugTrackingConfig.username  [index],
      (AppSettings.bugTrackingConfig.authentication[index] .equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppSettings.currentCampaignName != null && 
       (AppContext.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[index] == false
        ||
        AppContext.userPreferences.thirdPartyBugTrackingUsername  [index] == null
        ||
        AppContext.userPreferences.thirdPartyBugTrackingUsername  [index].trim().length() <= 0
       ))
         ?  AppSettings.currentCampaignName
         :  AppContext.bugTrackingConfig.getPassword(index),
      AppContext.bugTrackingConfig.filterProjects     [index],
      AppContext.bugTrackingConfig.filterStatus       [index],
      AppContext.bugTrackingConfig.filterIssueTypes   [index],
      AppContext.bugTrackingConfig.filterCustomArgument [index]
    );
  }
  //BlocKHead///////////////////////CConstructor///////////////////////////////
  public RedmineBugTrackingTask(int index, String urlBase, String user, String password, String projects, String status, String trackers, String customArgument)
  {
    CTraceUtils.trace(
    (short) 3, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "instantiate the Redmine engine " + urlBase + "...");
    
    // currentIndex selects the urlPattern entry that loadSession and createDefectDescriptor use to
    // build issue links.
    currentIndex = index;
    projectNameFilter = CConversionUtils.delimitedStringToStringVector(projects, ";");
    this.statusFilter         = status        ;
    this.trackerFilter        = trackers      ;
    this.customArgument       = customArgument; 
    
    client = new RedmineClient(index, urlBase , user, password);
  }
  
  //BlocKHead///////////////////////CPublicMethod///////////////////////////////
  public short testConnection()
  {
    //-------------------------------------------------------------------------
    // Checks the connection to the Redmine server by retrieving the projects.
    //-------------------------------------------------------------------------
    try
    {
      // retrieve all projects
      issueGroups = fetchProjects();
    
      // An empty table is reported as an invalid connection. That covers a server with no
      // projects, a name filter that matches none, and paging that retrieveProjects stopped after
      // empty data or an error before anything was kept.
      if (issueGroups.size()  == 0)
      {
        DatabaseSetup.showErrorDialog(
        AppSettings.localization.getTerm("error.title.Sql_error") ,
        AppSettings.localization.getTerm("error.content._Invalid_connection") , 
        AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));
        return DatabaseSetup.RESULT_ABORT;
      }
      // issueGroups keeps the fetched table in both outcomes, so a test also replaces the project
      // table that the other methods read.
      return DatabaseSetup.RESULT_OK;
      
    }
    catch (Throwable e)
    {
      // Any Throwable ends as RESULT_ABORT without a further dialog. A connection-error dialog
      // from retrieveProjects may already have been shown.
      e.printStackTrace();
      return DatabaseSetup.RESULT_ABORT;
    }
  }
  //BlocKHead///////////////////////CPublicMethod///////////////////////////////
  @Override
  public void populateTree(
    FilterableTreeNode  projectTreeNode, 
    boolean             bugNeeded,
    HashMap             tracesInRelation)
  {
    DatabaseSetup.setStudioVisible(true);
    // ready records bugNeeded and goes to loadAllIssues as its withOpenStatus argument.
    ready = bugNeeded;

    //
    // reset the global report indexes
    //
    AppSettings.defectNodeIndex     = new Hashtable();
    AppContext.defectSearchIndex = new Hashtable();
    
    // Reloads every project and its issues from the server before the tree is built. Each call
    // costs one paged project request series plus one paged issue series per kept project.
    loadAllIssues(null /* no session */, ready);

    CTraceUtils.trace(
    (short) 3, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "Projects actually accessible: " + issueGroups);

    if (issueGroups.size() > 0)
    {
      // Projects are added in the order sortMapByValue gives for the LabeledItem values. Each
      // becomes a type 3 node registered with the tree manager under 9, with its issues as
      // children.
      for (Iterator it2 = CUtils.sortMapByValue(issueGroups).entrySet().iterator(); it2.hasNext(); )
      {

        Map.Entry entry2 = (Map.Entry)it2.next();
        int    projectNumber    = ((Integer)entry2.getKey()).intValue();
        LabeledItem namedValue = (LabeledItem)entry2.getValue();

        FilterableTreeNode jFTN = new FilterableTreeNode(
        new DefectTreeNode(
        (short) 3,
        projectNumber,
        namedValue.label,
        namedValue.value
        )
        );
        projectTreeNode.add(jFTN);
        ServiceLocator.getTreeManager().addNode((short) 9, jFTN);
        
        //retrieve issues of this project
        Hashtable projectDefects = (Hashtable)projectIssues.get(namedValue.value);
        
        // The table exists for each project here, because loadAllIssues has just stored one under
        // the same LabeledItem value. Keys are sorted ascending and walked backwards, so the
        // highest issue id comes first: ids 3, 12 and 7 are added as 12, 7, 3.
        Integer[] keys = (Integer[])projectDefects.keySet().toArray( new Integer[0]);
        Arrays.sort(keys);
        
        for (int i = keys.length -1 ; i >= 0; i--)
        {
          ItemRecord issueRecord = (ItemRecord)projectDefects.get(keys[i]);
          // tracesInRelation is keyed by issue number. An issue with no entry gets a trace count
          // of 0 and an empty list.
          CIdArrayDescriptor cIdRef = (CIdArrayDescriptor)tracesInRelation.get(issueRecord.recordNumber);

          FilterableTreeNode filterableTreeNode = new FilterableTreeNode(
          new DefectTreeNode(
          (short) 10, 
          issueRecord.recordNumber, 
          issueRecord.recordName, 
          issueRecord.recordSeverity, 
          issueRecord.recordPriority, 
          issueRecord.recordLevel,
          0, 
          cIdRef == null ? 0: cIdRef.idArray.size(), 
          cIdRef == null ? new ArrayList(): cIdRef.idArray, 
          issueRecord.recordNumber + "",
          issueRecord.recordStatus,
          issueRecord.recordCategory,
          issueRecord.recordDate));
          
          jFTN.add(filterableTreeNode);
          ServiceLocator.getTreeManager().addNode((short) 9, filterableTreeNode);
        }
      }
    }
    DatabaseSetup.setStudioVisible(false);
  } 

  
  //
  // Builds the JSON defect tree
  //------------------------------------------------------------------------------
  @Override
  public void appendXml(
  HttpSession session,
  int                    cIndex, 
  short                  cId, 
  String                 cType, 
  StringBuffer           jsonOutputStringBuffer, 
  HashMap                tracesInRelation)
  {
    CTraceUtils.trace(
    (short) 3, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "getting defect tree (API)...");

    // ready is forced to true here, whatever the caller needs, and is passed to loadAllIssues.
    ready     = true;
    
    // retrieve the projects the session may access
    Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(session, cIndex);
    
    CTraceUtils.trace(
    (short) 3, 
    AppContext.traceLevel,
    true  , 
    "[thread utils  ]  ",
    "[" + JsonApiHelper.sessionId(session) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);
    
    // The lock covers the reload and the whole output loop, so other synchronized methods of this
    // object cannot replace issueGroups or projectIssues while this session's JSON is written.
    // Each call reloads everything from the server.
    synchronized (this) {
    loadAllIssues(session, ready);

    CTraceUtils.trace(
    (short) 3, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "Projects actually accessible: " + issueGroups);

    // With no projects nothing is appended, and the buffer stays as the caller passed it.
    if ( (issueGroups != null) && (issueGroups.size() > 0))
    {
      // A comma goes before each project object except the first one written, so skipped projects
      // leave no stray separator. With projects 1, 2 and 3 where 2 is denied, the output is the
      // object for 1, a comma, then the object for 3.
      boolean startWithAnyRecord = false;
      for (Iterator it2 = CUtils.sortMapByValue(issueGroups).entrySet().iterator(); it2.hasNext(); )
      {
        Map.Entry entry2 = (Map.Entry)it2.next();
        int    projectNumber    = ((Integer)entry2.getKey()).intValue();
        LabeledItem namedValue = (LabeledItem)entry2.getValue();
        
        // skip projects the logged user may not access
        if (connectorFolderAccessRights != null && connectorFolderAccessRights.contains(projectNumber) == false)
        {
          continue;
        }
        
        if (startWithAnyRecord)
        {
          jsonOutputStringBuffer.append(",");
        }
        else
        {
          startWithAnyRecord = true;
        }
        
        jsonOutputStringBuffer.append("{");
        jsonOutputStringBuffer.append("\"type\":\"fl\",");        
        jsonOutputStringBuffer.append("\"cId\":" + cId + ",");
        jsonOutputStringBuffer.append("\"cIndex\":" + cIndex + ",");
        jsonOutputStringBuffer.append("\"id\":" + projectNumber + ",");
        // Names are HTML-escaped and then JSON-escaped. The JSON step runs last, so the value
        // stays a valid JSON string whatever the HTML step emits.
        jsonOutputStringBuffer.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(namedValue.label)) + "\",");
        // The key is only JSON-escaped; it is not HTML-escaped like the name.
        jsonOutputStringBuffer.append("\"key\":\"" + CTextUtils.escapeJsonValue(namedValue.value) + "\",");
        jsonOutputStringBuffer.append("\"childs\":[");

        //retrieve issues of this project
        Hashtable projectDefects = (Hashtable)projectIssues.get(namedValue.value);
        
        // Issues are emitted highest id first, the same order as in populateTree.
        Integer[] keys = (Integer[])projectDefects.keySet().toArray( new Integer[0]);
        Arrays.sort(keys);
        
        for (int i = keys.length -1 ; i >= 0; i--)
        {
          ItemRecord issueRecord = (ItemRecord)projectDefects.get(keys[i]);
          CIdArrayDescriptor    cIdRef  = (CIdArrayDescriptor)tracesInRelation.get(issueRecord.recordNumber);
          
          
          // Without a trace entry the T field is an empty JSON array. Otherwise it is the text of
          // idArray.toString(), inserted without quotes.
          String tracesIdArrayAsString = "[]";
          if (cIdRef != null)
          {
            tracesIdArrayAsString = cIdRef.idArray.toString();
          }
          
          // The JSON keys do not follow the ItemRecord field names. status carries recordSeverity,
          // severity carries recordPriority, priority carries recordLevel and priorityStr carries
          // recordDate.
          jsonOutputStringBuffer.append("{\"type\":\"d\",");
          jsonOutputStringBuffer.append("\"cId\":" + cId + ","); 
          jsonOutputStringBuffer.append("\"cIndex\":" + cIndex + ","); 
          jsonOutputStringBuffer.append("\"id\":" +issueRecord.recordNumber+ ","); 
          jsonOutputStringBuffer.append("\"key\":\"" + issueRecord.recordNumber + "\",");
          jsonOutputStringBuffer.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(issueRecord.recordName)) + "\",");
          jsonOutputStringBuffer.append("\"status\":\"" + issueRecord.recordSeverity + "\",");
          jsonOutputStringBuffer.append("\"statusStr\":\"" + CTextUtils.escapeJsonValue(issueRecord.recordStatus) + "\",");
          jsonOutputStringBuffer.append("\"severity\":\""+ issueRecord.recordPriority + "\",");
          jsonOutputStringBuffer.append("\"severityStr\":\"" + CTextUtils.escapeJsonValue(issueRecord.recordCategory) + "\",");
          jsonOutputStringBuffer.append("\"priority\":\"" + issueRecord.recordLevel + "\",");
          jsonOutputStringBuffer.append("\"priorityStr\":\"" + CTextUtils.escapeJsonValue(issueRecord.recordDate) + "\",");
          jsonOutputStringBuffer.append("\"nbD\":1,");
          jsonOutputStringBuffer.append("\"T\":"+ tracesIdArrayAsString +"}");
          // A comma follows each issue except the one at i == 0, which is the last one written.
          if  (i > 0)
          {
            jsonOutputStringBuffer.append(",");
          }

        }
            
        if  (jsonOutputStringBuffer.charAt(jsonOutputStringBuffer.length() -1) == ',')
        {
          jsonOutputStringBuffer.deleteCharAt(jsonOutputStringBuffer.length() -1);
        }
        // Closes the childs array and the project object; a project with no issues yields
        // "childs":[].
        jsonOutputStringBuffer.append("]}");
      }
    }	
    }
  } 

  /**
   * Fetches projects without a session. It returns the filtered project table and, as a side
   * effect, rebuilds projectIdsByName.
   */
  private synchronized Hashtable fetchProjects()
  {
    return retrieveProjects(null /*session*/);
  }
  
  /**
   * Pages through projects.json 100 at a time and returns a new table of kept projects keyed by
   * Integer id, built in a local variable that shadows the inherited projectIssues field. It stops
   * on empty data, an empty page, a loaded count that reaches total_count, or any exception (after
   * a dialog). Whatever was gathered before the stop is returned, so a failure gives a partial or
   * empty table rather than an exception.
   */
  private synchronized Hashtable retrieveProjects(HttpSession session)
  {
    CTraceUtils.trace(
    (short) 3, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "getting all projects...");

        
    // Reset before the first request, so a failed fetch leaves projectIdsByName holding only what
    // this call managed to load.
    projectIdsByName      = new Hashtable();
    Hashtable projectIssues = new Hashtable();

    String  resourceBase           = "projects.json";
    int     currentPage            = 1;
    int     currentStartIndex      = 0;
    int     currentMaxResultNumber = 100;
    int     totalCount             = 0;
    int     totalLoadedCount       = 0;
     
    do
    {
      
      CTraceUtils.trace(
      (short) 3, 
      AppContext.traceLevel,
      true  , 
      "[sql query eng ]  ",
      "retrieving projects (page=" + currentPage + " startIndex=" + currentStartIndex + ")...");
      // Offset and limit paging; the third page asks for offset=200&limit=100.
      String contentType = "?offset="+ currentStartIndex +"&limit=" + currentMaxResultNumber;
      
      String jsonData = null;
      try
      {
        jsonData = client.fetchResource(resourceBase  + contentType);
        
        // Null or empty data ends the loop without a dialog, unlike a thrown exception.
        if (jsonData == null || jsonData.length() == 0)
        {
          CTraceUtils.trace(
          (short) 1, 
          AppContext.traceLevel,
          true  , 
          "[sql query eng ]  ",
          "null returned data (i.e. due to invalid certificates?)");
          break;
        }

        JSONObject jsonObjectFromReservoir = new JSONObject(jsonData);
        
        if (jsonObjectFromReservoir != null)
        {
          // getInt and getJSONArray throw JSONException when total_count or projects is missing.
          // The catch below turns that into a dialog and ends paging.
          totalCount =  jsonObjectFromReservoir.getInt("total_count");

          JSONArray projects = jsonObjectFromReservoir.getJSONArray("projects");

          if (projects != null)
          { 
            CTraceUtils.trace(
            (short) 3, 
            AppContext.traceLevel,
            true  , 
            "[sql query eng ]  ",
            "there are " + projects.length() + " projects to retrieve");

            // An empty page stops paging even when total_count claims more, so a wrong total
            // cannot make the loop run forever.
            if  (projects.length() == 0)
            {
              break;
            }

            for (int i=0; i<projects.length(); i++)
            {
              JSONObject currentProject  = (JSONObject)projects.get(i);            
              
              // The same id text serves as the LabeledItem key argument and as the value stored in
              // projectIdsByName.
              String externalId      = currentProject.getInt("id") + "";
              String externalKey     = externalId;
              String name            = currentProject.getString("name");

              // The filter match is an exact, case-sensitive equals on the raw name. The stored
              // label is the name after replaceForbiddenCharacters, while projectIdsByName keeps
              // the raw name.
              if (projectNameFilter.contains(name) || projectNameFilter.isEmpty())
              {
                projectIssues.put(Integer.parseInt(externalId),
                new LabeledItem(externalKey, CTextUtils.replaceForbiddenCharacters(name), Integer.parseInt(externalId))
                );

                projectIdsByName.put(name, externalId);
              }
              
            }
            // Counts every project on the page, kept or not, so paging follows the server's total.
            // With total_count 230, requests go out at offsets 0, 100 and 200, and after the third
            // page 230 >= 230 stops the loop.
            totalLoadedCount += projects.length();
            if  (totalLoadedCount >= totalCount)
            {
              break;
            }
          }
        }
        // Reached only when the page was neither empty nor the last one needed to reach
        // total_count.
        currentStartIndex += currentMaxResultNumber;

        currentPage += 1;
      }
      catch (Exception e)
      {
        CTraceUtils.trace(
        (short) 1, 
        AppContext.traceLevel,
        true  , 
        "[sql query eng ]  ",
        "Error while retrieving projects (page=" + currentPage + " startIndex=" + currentStartIndex + ")...");
        e.printStackTrace();
        // Shows a modal dialog on the current thread, then paging stops and the projects already
        // loaded are kept.
        JOptionPane.showMessageDialog(
        null,
        "<html><body>An error has been detected while retrieving some projects from the Redmine server<br/>" +
        "A network failure has occured" +
        "</body></html>", 
        "Connection Error", 
        JOptionPane.INFORMATION_MESSAGE);
        break;
      }
    }
    while (true);
    return projectIssues;
  }
  
  /**
   * Refreshes one project's issues without a session. It returns a new table and does not store it
   * in projectIssues.
   */
  @Override
  public synchronized Hashtable getIssuesFor(String projectId)
  {
    return loadIssues(null , projectId);
    
  }
  
  /**
   * Returns the fetched table without storing it. applyFilter reaches this method through
   * getIssuesFor and stores the result itself.
   */
  @Override
  public synchronized Hashtable loadIssues(HttpSession session , String projectId)
  {
    return fetchProjectIssues(session/*session*/, projectId, true);
  }
  
  /**
   * Pages through projects/{id}/issues.json 100 at a time, with the tracker, status and custom
   * filters in the query, and returns issues keyed by Integer issue id. Paging stops on the same
   * conditions as in retrieveProjects, and an error shows a dialog and returns what was gathered.
   * projectId must be numeric text, because it is parsed to compare each issue's project.
   */
  public synchronized Hashtable fetchProjectIssues(
    HttpSession session,
    String projectId,
    boolean withOpenStatus
  )  
  {
    CTraceUtils.trace(
    (short) 3, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "Retrieving/refreshing all Redmine issues in project " + projectId + "...");

    Hashtable issuesForProject = new Hashtable();
    
    String  resourceBase           = "projects/" + projectId + "/issues.json";
    int     currentPage            = 1;
    int     currentStartIndex      = 0;
    int     currentMaxResultNumber = 100;
    int     totalCount             = 0;
    int     totalLoadedCount       = 0;
    do
    {
      CTraceUtils.trace(
      (short) 3, 
      AppContext.traceLevel,
      true  , 
      "[sql query eng ]  ",
      "retrieving issues (page=" + currentPage + " startIndex=" + currentStartIndex + ")...");
      String paging     = "?offset="+ currentStartIndex +"&limit=" + currentMaxResultNumber;
      String trackerIds = "";
      
      // Tracker and status settings are ";"-separated but are sent "|"-separated. trackerFilter
      // "1;2" becomes &tracker_id=1|2, and a blank status filter leaves &status_id=*.
      if (trackerFilter.trim().length() > 0 )
      {
        trackerIds = "&tracker_id=" + trackerFilter.replaceAll(";", "|");
      }
      
      String openStatusIds = "&status_id=*";
      
      if (statusFilter.trim().length() > 0 )
      {
        openStatusIds = "&status_id=" + statusFilter.replaceAll(";","|"); 
      }

      
      // This text is appended directly after the status_id value, so unless it starts with "&" it
      // becomes part of that value. A blank setting adds nothing.
      String customArgument = this.customArgument.trim();

      String jsonData = null;
      try
      {
        jsonData = client.fetchResource(resourceBase + paging + trackerIds + openStatusIds + customArgument);
        
        if (jsonData == null || jsonData.length() == 0)
        {
          CTraceUtils.trace(
          (short) 1, 
          AppContext.traceLevel,
          true  , 
          "[sql query eng ]  ",
          "null returned data (i.e. due to invalid certificates?)");
          break;
        }

        JSONObject jsonObjectFromReservoir = new JSONObject(jsonData);
        
        if (jsonObjectFromReservoir != null)
        {
          totalCount =  jsonObjectFromReservoir.getInt("total_count");
    
          JSONArray issues = jsonObjectFromReservoir.getJSONArray("issues");
          
          if (issues != null)
          {
            
            // An empty page ends paging even if total_count says more issues remain.
            if (issues.length() == 0)
            {
              break;
            }
            
            for (int i=0; i<issues.length(); i++)
            {
              JSONObject issue  = (JSONObject)issues.get(i);
              
              int externalId   ;
              String externalKey  ;
              String  priorityName;
              int    externalProjectId;
              short statusCode;
              String statusName;
              String description;
              String headLine;
              String reportertName;
              String assignedTo;
              // Optional fields default to "[Unknown]", and description defaults to "". Each is
              // read in its own try, so a missing or non-object field affects only that value.
              statusName     = "[Unknown]";
              try
              {
                statusName     = issue.getJSONObject("status").getString("name");
              }
              catch (JSONException e)
              {
              }
                
              
              // skip issues belonging to another project
              try
              {
                // A missing project field keeps the issue, and a different project id skips it. A
                // non-numeric projectId throws NumberFormatException, which this catch does not
                // handle, so the outer catch ends paging.
                externalProjectId    = issue.getJSONObject("project").getInt("id");
                if (externalProjectId != Integer.parseInt(projectId))
                {
                  continue;
                }
              }
              catch (JSONException e)
              {
              }
              // The status weight comes from the name: "Closed" gives 50 and "[Unknown]" gives 20.
              statusCode     = getStatusWeight(statusName);
              // id and subject are required. If either is missing, getInt or getString throws, and
              // the outer catch abandons the rest of this page and every later page.
              externalId        = issue.getInt   ("id"         );
              externalKey       = externalId + "";
              headLine        = issue.getString("subject");
              
              description = "";
              try
              {
                description       = issue.getString("description");
              }
              catch (JSONException e)
              {
              }
              priorityName = "[Unknown]";
              try
              {
                priorityName      = issue.getJSONObject("priority").getString("name");
              }
              catch (JSONException e)
              {
              }
              reportertName = "[Unknown]";
              try
              {
                reportertName     = issue.getJSONObject("author").getString("name");
              }
              catch (JSONException e)
              {
              }
              assignedTo = "[Unknown]";
              try
              {
                assignedTo   = issue.getJSONObject("assigned_to").getString("name");
              }
              catch (JSONException e)
              {
              }
              // No severity is read from the issue; the record gets getSeverityWeight("-") and "-".
              // Only status and priority come from the issue.
              issuesForProject.put(externalId ,
                                   new ItemRecord(externalKey,
                                                  externalId,
                                                  headLine,
                                                  description,
                                                  reportertName,
                                                  assignedTo,
                                                  statusCode,
                                                  statusName,
                                                  getSeverityWeight("-"),
                                                  "-",
                                                  getPriorityWeight(priorityName),
                                                  priorityName,
                                                  "-",
                                                  projectId
                                                  )
                                   );
            }

            // Also counts the issues skipped as belonging to another project, so paging tracks
            // total_count as the server reports it.
            totalLoadedCount += issues.length();
            
            if  (totalLoadedCount >= totalCount)
            {
              break;
            }          
          }
        }
        currentStartIndex += currentMaxResultNumber;
  
        currentPage += 1;
      }
      catch (Exception e)
      {
        CTraceUtils.trace(
        (short) 1, 
        AppContext.traceLevel,
        true  , 
        "[sql query eng ]  ",
        "Error while retrieving bugs (page=" + currentPage + " startIndex=" + currentStartIndex + ")...");
        e.printStackTrace();
        JOptionPane.showMessageDialog(
        null,
        "<html><body>An error has been detected while retrieving some bugs from the Redmine server<br/>" +
        "A network failure has occured" +
        "</body></html>", 
        "Connection Error", 
        JOptionPane.INFORMATION_MESSAGE);
        break;
        
      }
    }
    while (true);
    return issuesForProject;
  }
  /**
   * Full reload without a session, done through clearSession.
   */
  @Override
  public void reloadIssues()
  {
    clearSession(null /* no session*/);
  }
  
  /**
   * Reloads every project and issue rather than clearing anything; the session is only passed on.
   */
  @Override
  public void clearSession(HttpSession session)
  {
    loadAllIssues(session, true);    
  }
  
  /**
   * Replaces issueGroups with a new project fetch and projectIssues with a new table, then fetches
   * each project's issues. Both fields are reassigned rather than cleared, so anyone holding the
   * old tables, such as the result of getProjectIssues, keeps seeing the old data.
   */
  public synchronized void loadAllIssues(HttpSession session, boolean withOpenStatus)
  {
    CTraceUtils.trace(
    (short) 4, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "-------------------------------------------------------");
    CTraceUtils.trace(
    (short) 4, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "Retrieving/refreshing all redmine issues...");
    CTraceUtils.trace(
    (short) 4, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "-------------------------------------------------------");
    issueGroups                = retrieveProjects(session);
    projectIssues              = new Hashtable();

    if (issueGroups != null && issueGroups.size() > 0)
    {
      for (Enumeration enum1 = issueGroups.keys(); enum1.hasMoreElements(); )
      {
        int    projectNumber            = ((Integer)enum1.nextElement()).intValue();
        LabeledItem namedValue  = (LabeledItem)issueGroups.get(projectNumber);
        // Issues are fetched using the LabeledItem index as text but stored under its value. The
        // lookups in describeIssue and createDefectDescriptor use the project id as text.
        Hashtable             issuesForProject  = fetchProjectIssues(session, "" + namedValue.index  , withOpenStatus);
         
        projectIssues.put(namedValue.value, issuesForProject);
      }
    }    
  }
  
  /**
   * Refreshes one project's issue table, named by project name, and leaves the other tables as
   * they are.
   */
  @Override
  public void applyFilter(String projectKey)
  {
    CTraceUtils.trace(
    (short) 4, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "-------------------------------------------------------");
    CTraceUtils.trace(
    (short) 4, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "Retrieving/refreshing all redmine issues in container "+projectKey+"...");
    CTraceUtils.trace(
    (short) 4, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
      "-------------------------------------------------------");
    
    // projectKey is looked up as a project name, and the refreshed table is stored under the
    // project id as text.
    String projectId = (String)projectIdsByName.get(projectKey);
    Hashtable issuesForProject = getIssuesFor(projectId);
    
    // A name that retrieveProjects did not keep stores the result under the name itself instead of
    // an id.
    projectIssues.put(projectId != null ? projectId : projectKey, issuesForProject);
  }
  
  /**
   * Finds the project that holds an issue number and returns that record's recordKey, or "not
   * found".
   */
  @Override
  public String describeIssue(int recordNumber)
  {
    if ((projectIssues == null) || (projectIssues.size() == 0))
    {
      // Lazy load: a missing or empty issue table triggers a full reload first.
      reloadIssues();
    }
    // Walks the Integer keys of issueGroups and turns each into text to match the keys of
    // projectIssues, so key 7 is looked up as "7". Hashtable order is unspecified, so if two
    // projects hold the number, either may win.
    for (Enumeration getprojectIssuesKeys = issueGroups.keys(); getprojectIssuesKeys.hasMoreElements(); )
    {
      String key = (getprojectIssuesKeys.nextElement()) + "";
      Hashtable        temp  = (Hashtable)projectIssues.get(key);
      if (temp.containsKey(recordNumber))
      {
        return ((ItemRecord)temp.get(recordNumber)).recordKey;
      }
    }
    return "not found";
  }
  
  /**
   * Builds an XML list of all kept projects from a new fetch, with names attribute-escaped. The
   * fetch also rebuilds projectIdsByName but touches neither issueGroups nor projectIssues.
   * Element order follows Hashtable enumeration, which is unspecified.
   */
  @Override
  public String getTitle()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");
    Hashtable projects = fetchProjects();
    Enumeration getIssueGroupsKeys = projects.keys();
    
    // add one entry per project
    while (getIssueGroupsKeys.hasMoreElements())
    {
      int     temp        = ((Integer)getIssueGroupsKeys.nextElement()).intValue();
      String projectName = ((LabeledItem)projects.get(temp)).label;
      buffer.append(
      "<project id=\"" + temp + "\" name=\"" + CTextUtils.escapeAttributeString(projectName) + "\"/>");
    }
    buffer.append("</list>");
    return buffer.toString();
  }
  
  /**
   * Returns the project table itself, not a copy and not the issue tables, as last set by a load,
   * testConnection or checkSession.
   */
  @Override
  public Hashtable getProjectIssues()
  {
    return issueGroups;      
  }
  
  /**
   * Session-less form of loadSession.
   */
  @Override
  public String resolveKey(String key)
  {
    return loadSession(null /*session*/, key);
  }
  
  /**
   * Fetches one issue from issues/{key}.json and renders it as an XML form. It returns null when
   * the server gives no data, and an empty form when the JSON cannot be read, so the two outcomes
   * differ.
   */
  @Override
  public String loadSession(HttpSession session, String key)
  {
    String resourceBase  = "issues/" + key + ".json";
    String jsonData = null;
    
    jsonData = client.fetchResource(resourceBase);
    
    if (jsonData == null || jsonData.length() == 0)
    {
      CTraceUtils.trace(
      (short) 1, 
      AppContext.traceLevel,
      true  , 
      "[sql query eng ]  ",
      "null returned data (i.e. due to invalid certificates?)");
      return null;
    }
    
    String description = null;
    String subject    = null;
    try
    {
      JSONObject jsonObjectFromReservoir = new JSONObject(jsonData);
      if (jsonObjectFromReservoir != null)
      {
        JSONObject issue = jsonObjectFromReservoir.getJSONObject("issue");
        if (issue != null)
        {
          // subject and done_ratio are required. If either is missing, a JSONException is thrown,
          // the dialog is shown, and the empty form is returned.
          subject    = issue.getString("subject");
      
          int done_ratio = issue.getInt("done_ratio");                  
          description = "";
          try
          {
            description       = issue.getString("description");
          }
          catch (JSONException e)
          {
          }
          
          String status_name     = "[Unknown]";
          try
          {
            status_name     = issue.getJSONObject("status").getString("name");
          }
          catch (JSONException e)
          {
          }
          
          String priority_name = "[Unknown]";
          try
          {
            priority_name      = issue.getJSONObject("priority").getString("name");
          }
          catch (JSONException e)
          {
          }
          
          String reporter_name = "[Unknown]";
          try
          {
            reporter_name     = issue.getJSONObject("author").getString("name");
          }
          catch (JSONException e)
          {
          }
          String assigned_name = "[Unknown]";
          try
          {
            assigned_name   = issue.getJSONObject("assigned_to").getString("name");
          }
          catch (JSONException e)
          {
          }
          
          StringBuffer buffer = new StringBuffer();
          buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
          buffer.append("<formItem type=\"string\"   id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\""+ key + "\" readOnly=\"true\"/>");
          // The link is urlPattern[currentIndex] with every "bug_id" replaced by the key through
          // replaceAll. A pattern ending in issues/bug_id with key 42 ends in issues/42.
          buffer.append("<formItem type=\"url_link\" id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Url")      + "\" value=\"" + CTextUtils.escapeAttributeString(AppSettings.bugTrackingConfig.urlPattern[currentIndex].replaceAll("bug_id", key)) + "\" readOnly=\"true\"/>");
          // Reporter, assignee, priority, status, summary and description appear only when
          // hasPermission(808) holds. The identifier, link and done ratio are always written.
          if (AppSettings.hasPermission(808))
          {
            buffer.append("<formItem type=\"string\"   id=\"3\"  name=\"" + AppSettings.localization.getTerm("label.Reporter")      + "\" value=\"" + CTextUtils.escapeAttributeString(reporter_name) + "\" readOnly=\"true\"/>");        
            buffer.append("<formItem type=\"string\"   id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Assigned_to") + "\" value=\"" + CTextUtils.escapeAttributeString(assigned_name) + "\" readOnly=\"true\"/>");        
            buffer.append("<formItem type=\"string\"   id=\"5\"  name=\"" + AppSettings.localization.getTerm("label.Priority")    + "\" value=\"" + CTextUtils.escapeAttributeString(priority_name) + "\" readOnly=\"true\"/>");
            buffer.append("<formItem type=\"string\"   id=\"7\"  name=\"" + AppSettings.localization.getTerm("label.Status")   + "\" value=\""  + CTextUtils.escapeAttributeString(status_name)  + "\" readOnly=\"true\"/>");
            buffer.append("<formItem type=\"string\"   id=\"9\"  name=\"" + AppSettings.localization.getTerm("label.Summary")   + "\" value=\""  + CTextUtils.escapeAttributeString(subject)  + "\" readOnly=\"true\"/>");
            buffer.append("<formItem type=\"html\"      id=\"10\" name=\""  + AppSettings.localization.getTerm("label.Description")+ "\" readOnly=\"true\">");
            buffer.append("<![CDATA[" );
            // A null description, or the literal text "null", gives an empty CDATA section.
            // Otherwise the description is converted with toPseudoHtml and passed through
            // escapeStringForCDATA before being wrapped.
            buffer.append( (description == null || description.equals("null")) ? "" : CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml((short) 13, description ) ));
            buffer.append("]]>");
            buffer.append("</formItem>");
          }
          buffer.append("<formItem type=\"string\"   id=\"102\"  name=\"Done ratio\"   value=\""  + done_ratio  + "\" readOnly=\"true\"/>");
          buffer.append("</form>"    );
          return buffer.toString();
        }
      }
    }
    catch (JSONException e)
    {
      CTraceUtils.trace(
      (short) 1, 
      AppContext.traceLevel,
      true  , 
      "[sql query eng ]  ",
      "Error while retrieving bug detail...");
      e.printStackTrace();
      JOptionPane.showMessageDialog(
      null,
      "<html><body>An error has been detected while retrieving some bugs from the Redmine server<br/>" +
      "A network failure has occured" +
      "</body></html>", 
      "Connection Error", 
      JOptionPane.INFORMATION_MESSAGE);
    }
    
    // Reached after a JSONException, and returns a form with no items.
    StringBuffer buffer = new StringBuffer();
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
    buffer.append("</form>"    );
    return buffer.toString();
  }

  //
  // Looks up a defect among the projects the session may access
  //------------------------------------------------------------------------------
  @Override
  public CDefectDescriptor createDefectDescriptor(HttpSession session, int cIndex, int recordNumber )
  {
    CTraceUtils.trace(
    (short) 3, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "getIssueDetailsFromId_API()");
    CTraceUtils.trace(
    (short) 4, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "- Projects actually accessible: " +  issueGroups);
    CTraceUtils.trace(
    (short) 4, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "- Project Issues actually accessible: " +  projectIssues);
       
    // retrieve the projects the session may access
    Vector  connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(session, cIndex);

    CTraceUtils.trace(
    (short) 4, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "[" + JsonApiHelper.sessionId(session) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);
       
       
    // With a null access list, every project in issueGroups is a candidate. If issueGroups is also
    // null, no project is searched.
    Vector projectFilterIds = ((connectorFolderAccessRights == null) && (issueGroups != null)) ? new Vector(issueGroups.keySet()) : new Vector();

    // As in appendXml, a null access list means no restriction and every project is searched; an
    // empty one searches no project here, so the result is null.
    if (connectorFolderAccessRights != null && connectorFolderAccessRights.size() > 0)
    {
      // A non-empty list is searched as given, so an id outside issueGroups is still looked up and
      // loaded on demand.
      projectFilterIds = new Vector(connectorFolderAccessRights);
    }

    for (int j = 0; j < projectFilterIds.size(); j++)
    {
      int projectId = ((Integer)projectFilterIds.get(j)).intValue();
      
      CTraceUtils.trace(
      (short) 4, 
      AppContext.traceLevel,
      true  , 
      "[thread utils  ]  ",
      "[" + JsonApiHelper.sessionId(session) + "] searching in project " + projectId);
                    
      // projectIssues is keyed by the project id as text, so project 5 is looked up as "5".
      Hashtable projectIssues2 = (Hashtable)projectIssues.get( "" + projectId);
      
      if (projectIssues2 == null)
      {
        // The lookup is retried after loadProjectIssues, and the project is skipped if the entry
        // is still missing.
        loadProjectIssues(session, projectId);
        
        projectIssues2 = (Hashtable)projectIssues.get( "" + projectId);       
      }
      
      if (projectIssues2 == null)
      {
        continue;
      }
      
      Integer[] projectReferences = (Integer[])projectIssues2.keySet().toArray(new Integer[0]);
      // A linear scan that compares recordNumber rather than a keyed get, so the first match in
      // array order is returned.
      for (int i = 0; i < projectReferences.length; i++)
      {
        ItemRecord bugRecord = (ItemRecord)projectIssues2.get(projectReferences[i]);
        if (bugRecord.recordNumber == recordNumber)
        {
          CTraceUtils.trace(
          (short) 3, 
          AppContext.traceLevel,
          true  , 
          "[sql query eng ]  ",
          "bug details found for " + bugRecord.recordNumber);
          
          // The link here uses String.replace, a literal replacement of every "bug_id", whereas
          // loadSession uses replaceAll.
          return new CDefectDescriptor(
          bugRecord.recordNumber, 
          bugRecord.recordKey, 
          bugRecord.recordName, 
          bugRecord.recordSeverity, 
          bugRecord.recordPriority, 
          bugRecord.recordLevel, 
          projectId,
          AppContext.bugTrackingConfig.urlPattern[currentIndex].replace("bug_id", "" + bugRecord.recordNumber)
          );
        }
      }
    }
    // Null when no searched project holds the number.
    return null;
  } 
  
  /**
   * Counts issues in a three-level map (first key, then status, then third key) and writes nested
   * user, status and priority or severity elements with no enclosing root. valueModel 1 and 2 use
   * recordType as the first key, other models use recordOwner. Models 1 and 3 use recordCategory
   * as the third key and emit severity elements; others use recordDate and emit priority elements.
   */
  @Override
  public String formatValue(short valueModel, String containerLinkId)
  {
    //
    // Per owner, status and priority/severity, the number of bugs.
    //
    HashMap dataTable      = new HashMap();
    Hashtable printDocument = new Hashtable();
    // An empty id merges every project's table, and an issue number found in two tables keeps only
    // the later one. A non-empty id is taken as a project name and mapped to an id through
    // projectIdsByName. An unknown name leaves the table empty, so the result is an empty string.
    if (containerLinkId.equals(""))
    {
      for (Enumeration getIssueGroupsKeys = issueGroups.keys(); getIssueGroupsKeys.hasMoreElements(); )
      {
        LabeledItem projectName = (LabeledItem)issueGroups.get(getIssueGroupsKeys.nextElement());
        Hashtable            temp = (Hashtable)projectIssues.get(projectName.value);
        
        if (temp != null)
        {
          printDocument.putAll(temp);
        }
      }
    }
    else
    {
      String projectId = ((String)projectIdsByName.get(containerLinkId));
      
      if (projectId != null && projectIssues.get(projectId) != null)
      {
        printDocument = (Hashtable)projectIssues.get(projectId);
      }
    }        
    
    //
    // Count the number of bugs and classify them.
    //
    for (Enumeration getPrintDocumentKeys = printDocument.keys(); getPrintDocumentKeys.hasMoreElements(); )
    {
      ItemRecord temp = (ItemRecord)printDocument.get(( (Integer)getPrintDocumentKeys.nextElement()).intValue());
          
      // With valueModel 3, the first key is recordOwner, the third key is recordCategory, and
      // severity elements are written.
      String key1=(valueModel != 1 && valueModel != 2)
          ?temp.recordOwner
          :temp.recordType;
        
      String key2=temp.recordStatus;
      
      String key3 = (valueModel != 1 && valueModel != 3) ?
        temp.recordDate
        :
        temp.recordCategory;
      
      // Missing levels are created on first sight with a count of 1, and later hits add 1. Three
      // issues sharing first key and status, with third keys A, B and B, give A=1 and B=2.
      if (dataTable.get(key1) == null)
      {
        dataTable.put(key1, new HashMap());
        ((HashMap)dataTable.get(key1)).put(key2, new HashMap());
        ((HashMap)((HashMap)dataTable.get(key1)).get(key2)).put(key3, 1);
      }
      else
      {
        if (((HashMap)dataTable.get(key1)).get(key2) == null)
        {
          ((HashMap)dataTable.get(key1)).put(key2, new HashMap());
          ((HashMap)((HashMap)dataTable.get(key1)).get(key2)).put(key3, 1);
        }
        else
        {
          if (((HashMap)((HashMap)dataTable.get(key1)).get(key2)).get(key3) == null)
          {
            ((HashMap)((HashMap)dataTable.get(key1)).get(key2)).put(key3, 1);
          }
          else
          {
            int nb = ( (Integer)((HashMap)((HashMap)dataTable.get(key1)).get(key2)).get(key3)).intValue();
            ((HashMap)((HashMap)dataTable.get(key1)).get(key2)).put(key3, nb + 1);
          }
        }
      }
    }
    
    StringBuffer XMLReportString = new StringBuffer();
    
    // HashMap iteration order is unspecified, so element order may differ between calls. Names are
    // attribute-escaped.
    for (Iterator it_dataTable = dataTable.entrySet().iterator(); it_dataTable.hasNext(); )
    {
      Map.Entry entry_dataTable = (Map.Entry)it_dataTable.next();
      String key_dataTable = (String)entry_dataTable.getKey();
      HashMap value_dataTable = (HashMap)entry_dataTable.getValue();
      XMLReportString.append(
      "   <user name=\"" + CTextUtils.escapeAttributeString(key_dataTable) + "\">\n");
      for (Iterator it_row = value_dataTable.entrySet().iterator(); it_row.hasNext(); )
      {
        Map.Entry entry_row = (Map.Entry)it_row.next();
        String key_row = (String)entry_row.getKey();          
        HashMap value_row = (HashMap)entry_row.getValue();
        XMLReportString.append(
        "      <status name=\"" + CTextUtils.escapeAttributeString(key_row) + "\">\n");                    
        for (Iterator it_cell = value_row.entrySet().iterator(); it_cell.hasNext(); )
          {
          Map.Entry entry_cell = (Map.Entry)it_cell.next();
          String key_cell = (String)entry_cell.getKey();
          Integer value_cell = (Integer)entry_cell.getValue();
          // The element name follows the same valueModel test as the third key, so severity
          // elements hold recordCategory values and priority elements hold recordDate values.
          if  (valueModel != 1 && valueModel != 3)
          {
            XMLReportString.append(
            "         <priority name=\"" + CTextUtils.escapeAttributeString(key_cell) + "\" nb=\"" + value_cell + "\"/>\n");}
          else
          {
            XMLReportString.append(
            "         <severity name=\"" + CTextUtils.escapeAttributeString(key_cell) + "\" nb=\"" + value_cell + "\"/>\n");}
          }
          XMLReportString.append( 
          "      </status>\n");      
      }
      XMLReportString.append(
      "   </user>\n");        
      }
    return XMLReportString.toString();
  }
    
  /**
   * Full reload, the same as reloadIssues.
   */
  @Override
  public void reset()
  {
    reloadIssues();
  }
    
  /**
   * Delegates to applyFilter, which re-fetches and stores the named project's issues.
   */
  @Override
  public void removeIssues(String projectname)
  {
    applyFilter(projectname);
  }

  /**
   * Fixed list of the three names that getStatusWeight maps to 10, 30 and 20. The initial capacity
   * of 2 only sizes the Vector, which grows as needed.
   */
  @Override
  public Vector getUsers()
  {
    Vector returnVector = new Vector(2);
    returnVector.add("New");
    returnVector.add("In Progress");
    returnVector.add("Feedback");
    return returnVector;
  }
  
  /**
   * Fixed list of the names that getStatusWeight maps to 40, 40 and 50.
   */
  @Override
  public Vector getStatuses()
  {
    Vector returnVector = new Vector(2);
    returnVector.add("Resolved");
    returnVector.add("Rejected");
    returnVector.add("Closed");
    return returnVector;
  }
  
  @Override
  public Vector getPriorities()
  {
    Vector returnVector = new Vector(1);
    returnVector.add("Normal");
    return returnVector;
  }

  /**
   * Fixed list of the names that getPriorityWeight maps to 10 (Immediate, Urgent, High), 20
   * (Normal) and 30 (Low).
   */
  @Override
  public Vector getSeverities()
  {
    Vector returnVector = new Vector(2);
    returnVector.add("Immediate");
    returnVector.add("Urgent");
    returnVector.add("High");
    returnVector.add("Normal");
    returnVector.add("Low");
    return returnVector;
  } 

  //
  // Tells whether issues were created or updated since the given time
  //------------------------------------------------------------------------------
  @Override
  public boolean checkSession(HttpSession session, long timestamp)
  {
    CTraceUtils.trace(
    (short) 3, 
    AppContext.traceLevel,
    true  , 
    "[sql query eng ]  ",
    "changesOccurredSince_API(" + CCalendarUtils.millisTimeUTCToDateString(timestamp) + ")");

    // Project ids come from issueGroups. Projects are fetched first only when that table is empty,
    // and the fetched table then replaces issueGroups.
    Vector projectIds = new Vector();
    if (this.issueGroups.size() == 0)
    {
      this.issueGroups = fetchProjects();
    }
    
    for (Iterator it = this.issueGroups.values().iterator(); it.hasNext(); )
    {
      LabeledItem proj = (LabeledItem)it.next();
      projectIds.add(proj.index);
    }
    // %3E%3D is the percent-encoded >=, so the query asks for issues updated at or after the
    // timestamp, in ISO 8601, across all listed projects at once. Creation time is checked only if
    // no updated issue matched.
    if  (hasIssuesMatching("issues.json?project_id="+ CConversionUtils.vectorToDelimitedString(projectIds) + "&updated_on=%3E%3D"  + CCalendarUtils.millisTimeUTCToIso8601String( timestamp ) ) == true)
    {
      return true;
    }
    if  (hasIssuesMatching("issues.json?project_id="+ CConversionUtils.vectorToDelimitedString(projectIds) + "&created_on=%3E%3D"  + CCalendarUtils.millisTimeUTCToIso8601String( timestamp ) ) == true)
    {
      return true;
    }    
     
    return false;
  }
  
  /**
   * Pages through the given query 20 issues at a time and returns true at the first issue whose
   * tracker passes the filter. It returns false when the pages run out, when data is empty, or
   * after an error and its dialog. The paging text starts with "&" because the query already
   * contains "?".
   */
  private boolean hasIssuesMatching(String projectsAndBeginDateAndEndDateQuery)
  {
    String  resourceBase           = projectsAndBeginDateAndEndDateQuery;
    int     currentPage            = 1;
    int     currentStartIndex      = 0;
    int     currentMaxResultNumber = 20;
    int     totalCount             = 0;
    int     totalLoadedCount       = 0;
    do
    {
      CTraceUtils.trace(
      (short) 3, 
      AppContext.traceLevel,
      true  , 
      "[sql query eng ]  ",
      "retrieving issues (page=" + currentPage + " startIndex=" + currentStartIndex + ")...");
      String paging     = "&offset="+ currentStartIndex +"&limit=" + currentMaxResultNumber;


      String jsonData = null;
      try
      {
        jsonData = client.fetchResource(resourceBase + paging);
        
        if (jsonData == null || jsonData.length() == 0)
        {
          CTraceUtils.trace(
          (short) 1, 
          AppContext.traceLevel,
          true  , 
          "[sql query eng ]  ",
          "null returned data (i.e. due to invalid certificates?)");
          return false;
        }

        JSONObject jsonObjectFromReservoir = new JSONObject(jsonData);
        
        if (jsonObjectFromReservoir != null)
        {
          totalCount =  jsonObjectFromReservoir.getInt("total_count");
    
          JSONArray issues = jsonObjectFromReservoir.getJSONArray("issues");
          
          if (issues == null)
          {
            break;
          }
          
          if (issues.length() == 0)
          {
            break;
          }
          
          // do the filtering on tracker
          for (int i=0; i<issues.length(); i++)
          {

            JSONObject issue  = (JSONObject)issues.get(i);

            String tracker_name = "[Unknown]";

            try
            {
              // The tracker id, as text, is compared with the filter entries. A missing tracker
              // keeps "[Unknown]", which matches no numeric entry.
              tracker_name = issue.getJSONObject("tracker").getInt("id") + "";
            }
            catch (JSONException e)
            {
            }
            
            // Here the tracker filter is matched by id. An issue passes when its tracker id is one
            // of the ";"-separated filter entries, e.g. "1" in "1;2". An empty filter accepts every
            // issue.
            if (trackerFilter.trim().length() > 0 )
            {
              // Entries are not trimmed, so "1; 2" holds " 2" and an issue with tracker 2 fails.
              if (Arrays.asList(trackerFilter.split(";")).contains(tracker_name) == false)
              {
                continue;
              }
            }
              
            return true;
            
          }
          
          // Reached only when no issue on the page passed the filter.
          totalLoadedCount += issues.length();
          
          if  (totalLoadedCount >= totalCount)
          {
            break;
          }          
        }
        
        currentStartIndex += currentMaxResultNumber;
        currentPage += 1;
      }
      catch (Exception e)
      {
        CTraceUtils.trace(
        (short) 1, 
        AppContext.traceLevel,
        true  , 
        "[sql query eng ]  ",
        "Error while retrieving defects (page=" + currentPage + " startIndex=" + currentStartIndex + ")...");
        e.printStackTrace();
        JOptionPane.showMessageDialog(
        null,
        "<html><body>An error has been detected while retrieving some requirements from the Redmine server<br/>" +
        "A network failure has occured" +
        "</body></html>", 
        "Connection Error", 
        JOptionPane.INFORMATION_MESSAGE);
        break;
      }
    }
    while (true);
    return false;
  }

  /**
   * Case-insensitive, so "closed" gives 50. Feedback and every unlisted name share 20, and
   * Resolved and Rejected share 40.
   */
  @Override
   public short getStatusWeight(String statusName)
  {
    if      (statusName.equalsIgnoreCase("New"))
    {
      return 10;
    }
    else if (statusName.equalsIgnoreCase("In Progress"))
    {
      return 30;
    }
    else if (statusName.equalsIgnoreCase("Feedback"))
    {
      return 20;
    }
    else if (statusName.equalsIgnoreCase("Resolved") || statusName.equalsIgnoreCase("Rejected"))
    {
      return 40;
    }
    else if (statusName.equalsIgnoreCase("Closed"))
    {
      return 50;
    }
    else
    {
      return 20;
    }
  }
    
  /**
   * Case-insensitive: High, Urgent and Immediate give 10, Low gives 30, and Normal or any other
   * name gives 20. The "[Unknown]" default from fetchProjectIssues therefore gives 20, and the
   * initial 20 is always overwritten by one of the branches.
   */
  @Override
   public short getPriorityWeight(String priorityName)
  {
    short priority = 20;
    if (priorityName.equalsIgnoreCase("High") || priorityName.equalsIgnoreCase("Urgent") || priorityName.equalsIgnoreCase("Immediate"))
    {
      priority = 10;
    }
    else if (priorityName.equalsIgnoreCase("Normal"))
    {
      priority = 20;
    }
    else if (priorityName.equalsIgnoreCase("Low"))
    {
      priority = 30;
    }
    else
    {
      priority = 20;
    }
    return priority;
  }
}
