/*
 * Connects the application to an issue tracker's REST API: it lists the tracker's projects, reads
 * their issues into in-memory tables, renders those tables as tree nodes, JSON text or XML
 * fragments, and creates new issues from form input. Data flows from client.get and client.post
 * through org.json parsing into LabeledItem and ItemRecord objects, stored in the inherited
 * issueGroups and projectIssues tables. loadProjects must run before the per-project type, state
 * and priority lists are usable, since loadProjectSettings walks the project ids it collects.
 * Server ids have the form prefix-number; the prefix is cached on first parse and reused to
 * rebuild full ids. Several entry points are synchronized on the instance because they replace
 * these shared tables.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CExternalIssueDescriptor;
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
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is split between fields declared here and inherited ones that this class assigns:
 * issueGroups, projectIssues, currentIndex and ready. issueGroups maps an Integer local project id
 * to a LabeledItem, while projectIssues maps String.valueOf of that same id to a Hashtable of
 * ItemRecord keyed by Integer local issue id, so lookups must convert between the two key types.
 */
public class YouTrackBugTracker extends AbstractQueryEngine implements ImportTask, NumericValues
{
  /**
   * Every request in this class goes through this client, built from the url and credentials
   * passed to the constructor; the paths given to get and post are relative, such as
   * admin/projects or issues.
   */
  public final CookieHttpClient client;

  /**
   * Full server id strings, prefix-number, of the projects that passed the project filter in the
   * last loadProjects call. loadProjectSettings walks this list, and the same strings become the
   * keys of the five per-project maps.
   */
  private Vector     projectIds;

  /**
   * Filter lists split on ';' at construction. An empty list means no restriction: loadProjects
   * keeps every project and buildTypeFilter returns an empty clause, while for states it lets
   * buildStatusFilter negate the closed states when closed issues are not wanted.
   */
  private final Vector         filterProjects;
  private final Vector         filterIssueTypes;
  private final Vector         filterStatuses;
  /**
   * Raw query text appended with ' and ' to every page request in loadProjectIssues when its
   * trimmed length is non-zero. It is read with trim() unguarded, so it is expected to be
   * non-null.
   */
  private final String         filterQuery;

  /**
   * Per-project lists keyed by full project id string, rebuilt together by loadProjectSettings:
   * issue type names, all state names, states not matched as closed, states matched as closed, and
   * priority names. A null typesPerProject means settings have not been loaded yet, which
   * loadProjects uses as its trigger.
   */
  private HashMap typesPerProject;
  private HashMap statusesPerProject;
  private HashMap statusesNotClosedPerProject;
  private HashMap statusesClosedPerProject;
  private HashMap prioritiesPerProject;

  /**
   * Numeric prefix of server project ids, -1 until parseProjectId reads the first one. After that
   * it stays fixed and is joined with a local id to address a project, e.g. prefix 3 and local id
   * 17 give 3-17.
   */
  private int projectDbInstanceId = -1;
  /**
   * Same role for issue ids: set by the first successful parseIssueId call and read by makeIssueId
   * to rebuild a full issue id.
   */
  private int issueDbInstanceId = -1;

  // =================================================================================================================================================================
  // CONSTRUCTORS
  // =================================================================================================================================================================

  public YouTrackBugTracker(int index)
  {
    // Reads connection settings for configuration slot index. The username becomes
    // AppSettings.currentBuildName and the password AppSettings.currentCampaignName instead of the
    // configured values only when the authentication setting equals the login-credentials option,
    // that current name is non-null, and per-user settings are off or the per-user username is
    // null or blank. The two credentials are tested separately, so one can switch while the other
    // does not, e.g. when a build name is set but no campaign name.
    this(index, AppSettings.bugTrackingConfigBackup.urlXmlRpcServer[index],
         ((AppSettings.bugTrackingConfigBackup.authentication[index].equals("User's login credentials (XStudio or LDAP/Active Directory)") && 
           AppSettings.currentBuildName != null && 
           (!AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[index] || 
           AppSettings.userPreferences.thirdPartyBugTrackingUsername[index] == null ||
           AppSettings.userPreferences.thirdPartyBugTrackingUsername[index].trim().length() <= 0)) ? AppSettings.currentBuildName : 
          AppSettings.bugTrackingConfigBackup.username[index]),
          ((AppSettings.bugTrackingConfigBackup.authentication[index].equals("User's login credentials (XStudio or LDAP/Active Directory)") && 
           AppSettings.currentCampaignName != null && 
           (!AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[index] || 
           AppSettings.userPreferences.thirdPartyBugTrackingUsername[index] == null ||
           AppSettings.userPreferences.thirdPartyBugTrackingUsername[index].trim().length() <= 0)) ? AppSettings.currentCampaignName : 
          AppSettings.bugTrackingConfigBackup.getPassword(index)), 
          AppSettings.bugTrackingConfigBackup.filterProjects[index], 
          AppSettings.bugTrackingConfigBackup.filterStatus[index],
          AppSettings.bugTrackingConfigBackup.filterIssueTypes[index], 
          AppSettings.bugTrackingConfigBackup.filterCustomArgument[index]);
  }

  /**
   * Converts the three ';'-delimited filter strings into vectors, e.g. ABC;XYZ becomes [ABC, XYZ],
   * keeps the raw query text and builds the HTTP client. Projects and per-project settings are
   * fetched later, by loadProjects.
   */
  public YouTrackBugTracker(int index, String url, String username, String password, String filterProjectKeys, String filterStatus, String filterTypes, String filterQuery)
  {
    super();

    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "instantiate the Bug-Tracking YouTrack REST engine " + url + "...");

    // currentIndex selects the configuration slot read later for filters in session-less issue
    // loads and for the url pattern in loadSession and createDefectDescriptor.
    currentIndex = index;

    this.filterProjects = CConversionUtils.delimitedStringToStringVector(filterProjectKeys, ";");
    this.filterIssueTypes = CConversionUtils.delimitedStringToStringVector(filterTypes, ";");
    this.filterStatuses = CConversionUtils.delimitedStringToStringVector(filterStatus, ";");
    // Kept as raw text rather than split, because loadProjectIssues appends it to the search query
    // as a whole clause.
    this.filterQuery = filterQuery;

    System.out.println("- - - filterProjectKeyVector        = " + this.filterProjects);
    System.out.println("- - - filterIssueTypeVector         = " + this.filterIssueTypes);
    System.out.println("- - - filterStatusVector            = " + this.filterStatuses);

    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> url                           = " + url + ".");
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "> username                      = " + username + ".");
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> server filterProjectKeyVector = " + this.filterProjects + ".");
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> server filterTypeVector       = " + this.filterIssueTypes + ".");
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> server filterStatusVector     = " + this.filterStatuses + ".");

    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "If running from the REST API server, the filters can be overwritten on the fly");

    client = new CookieHttpClient(index, url, username, password);
  }

  // =================================================================================================================================================================
  // CONNECTION
  // =================================================================================================================================================================

  public short testConnection()
  {
    // Probes the server by listing projects, which also loads per-project settings the first time,
    // and stores the result in issueGroups. An empty list shows an invalid-connection dialog and
    // returns RESULT_ABORT; any Throwable raised while loading also yields RESULT_ABORT, after a
    // stack trace but without the dialog.
    try
    {
      issueGroups = getProjects(false);
      if (issueGroups.size() == 0)
      {
        DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Sql_error"),
                                      AppSettings.localization.getTerm("error.content._Invalid_connection"),
                                      AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));

        return DatabaseSetup.RESULT_ABORT;
      }
      return DatabaseSetup.RESULT_OK;
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      return DatabaseSetup.RESULT_ABORT;
    }
  }

  // =================================================================================================================================================================
  // PROJECTS AND ISSUES MANAGEMENT
  // =================================================================================================================================================================

  /** Gets the list of all the Connector projects, restricted by the project filter. */
  private synchronized Hashtable getProjects(boolean getSettings)
  {
    // No session is passed, so only the constructor's project filter applies and no session
    // attribute can override it.
    return loadProjects((HttpSession)null, getSettings);
  }

  /**
   * Fetches the project list with id, name and shortName, keeps those whose shortName is in the
   * active filter, or all of them when the filter is empty, and returns them keyed by local
   * numeric id. As side effects projectIds is rebuilt with the kept full ids and the id prefix may
   * be cached. Returns null when the response is empty or a parse step fails; projectIds may then
   * hold only the projects read before the failure.
   */
  private synchronized Hashtable loadProjects(HttpSession httpSession, boolean getSettings)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting all projects...");

    Hashtable projectsHashtable = new Hashtable();

    Vector filterProjectKeyVector = new Vector(filterProjects);

    String filterProjectKeys = null;
    // A non-blank session attribute replaces the constructor's project filter for this call only;
    // the filterProjects field itself is left unchanged.
    if (httpSession != null)
      filterProjectKeys = (String)httpSession.getAttribute("thirdparty.bugtracking.filter.projects");
    if (filterProjectKeys != null && filterProjectKeys.trim().length() > 0)
    {
      filterProjectKeyVector = CConversionUtils.delimitedStringToStringVector(filterProjectKeys, ";");
    }
    else
    {
      filterProjectKeyVector = filterProjects;
    }

    // Reset before the request so ids from an earlier call do not reach loadProjectSettings
    // through this list.
    this.projectIds = new Vector();
    
    try
    {
      // An empty body returns null; refreshIssues turns that into an empty table, while other
      // callers read it as it is.
      String response = client.get("admin/projects?fields=id,name,shortName");
      
      if (response == null || response.length() == 0)
      {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      }

      JSONArray json = new JSONArray(response);
      if (json != null)
      {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there are " + json.length() + " projects to retrieve");
        for (int i = 0; i < json.length(); i++)
        {
          JSONObject project = (JSONObject)json.get(i);

          String projectIdStr = project.getString("id");
          // parseProjectId returns the part after the first '-', e.g. 0-12 gives 12, and caches
          // the prefix from the first well-formed id; a malformed id gives -1.
          int projectId = parseProjectId(projectIdStr);
          String projectKey = project.getString("shortName");
          String projectName = project.getString("name");

          CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "- - - PROJECT key=" + projectKey+ "   id=" + projectId + "   name=" + projectName);

          // Example: with filter [ABC] and projects ABC and XYZ, only ABC is kept; with an empty
          // filter both are. Matching is exact and case-sensitive on shortName, because
          // Vector.contains compares with String.equals.
          if (filterProjectKeyVector.contains(projectKey) || filterProjectKeyVector.isEmpty())
          {
            // The table is keyed by the local int, autoboxed to Integer, while projectIds receives
            // the full id string; later code needs both forms. The display name passes through
            // replaceForbiddenCharacters first.
            projectsHashtable.put(projectId, new LabeledItem(projectKey, CTextUtils.replaceForbiddenCharacters(projectName), projectId));
            this.projectIds.add(projectIdStr);
          }
        }
      }
    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "couldn't get project list: " + e);
      return null;
    }

    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "ProjectIdVector = " + this.projectIds);

    // Settings are loaded after projectIds is complete, because they are fetched per project id.
    // The maps belong to this instance, so they are also loaded when this instance has none yet.
    if (getSettings || typesPerProject == null)
    {
      loadProjectSettings();
    }

    return projectsHashtable;
  }

  /**
   * Full reload with no session: rebuilds projects, per-project settings and every project's issue
   * table, closed issues included, through clearSession and refreshIssues.
   */
  @Override
  public void reloadIssues()
  {
    clearSession(null);
  }

  /** Refreshes all the issues for the given session */
  @Override
  public void clearSession(HttpSession httpSession)
  {
    // Performs the same full refresh with includeClosed true; the session only changes which
    // filter values loadProjects and loadProjectIssues read.
    refreshIssues(httpSession, true);
  }

  /** Gets the list of bugs */
  public synchronized void refreshIssues(HttpSession httpSession, boolean includeClosed)
  {
    // Replaces both shared tables: issueGroups from loadProjects with settings reloaded, or an
    // empty table if that returned null, then a fresh projectIssues holding one issue table per
    // project, keyed by String.valueOf of the local id. Each project costs one or more paged
    // requests, so the time grows with the number of projects and matching issues.
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all YouTrack issues (" + includeClosed + ")...");
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");

    issueGroups = loadProjects(httpSession, true);
    if (issueGroups == null)
      issueGroups = new Hashtable();

    // Built anew rather than cleared, so projects that left the server or the filter drop out of
    // projectIssues.
    projectIssues = new Hashtable();

    Hashtable issues = null;

    if (issueGroups.size() > 0)
    {
      Enumeration e = issueGroups.keys();
      while (e.hasMoreElements())
      {
        int projectId = ((Integer)e.nextElement()).intValue();
        // The LabeledItem label is what loadProjectIssues turns into the project clause of the
        // search.
        String projectKey = ((LabeledItem)issueGroups.get(projectId)).label;

        issues = loadProjectIssues(httpSession, projectKey, includeClosed);
        projectIssues.put(String.valueOf(projectId), issues);
      }
    }
  }

  /** Refresh the list of issue in the specified container */
  @Override
  public void applyFilter(String projectKey)
  {
    // Re-reads one project's issues, closed ones included and without a session, and stores them
    // under that project's local id. The argument is matched against project labels by
    // findProjectId; an unknown label gives -1, so the table is stored under the key -1.
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all YouTrack issues in container " + projectKey + "...");
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");

    Hashtable issues = getIssuesFor(projectKey);
    int projectId = findProjectId(projectKey);

    projectIssues.put(String.valueOf(projectId), issues);
  }

  /** Gets the list of all the Connector defects for the specified project */
  @Override
  public synchronized Hashtable getIssuesFor(String projectKey)
  {
    // Session-less variant: filters come from the configuration slot currentIndex rather than from
    // session attributes.
    return loadIssues((HttpSession)null, projectKey);
  }

  /** Gets the list of all the Connector defects for the specified project, including closed ones */
  @Override
  public synchronized Hashtable loadIssues(HttpSession httpSession, String projectKey)
  {
    // Closed issues are always included here; refreshIssues is the caller that passes its own
    // includeClosed value.
    return loadProjectIssues(httpSession, projectKey, true);
  }

  /** Gets the list of all the Connector defects for the specified project
    * 
    * The list is restricted by the type and status filters of the session or of the settings. */
  public synchronized Hashtable loadProjectIssues(HttpSession httpSession, String projectKey, boolean includeClosed)
  {
    // Builds a search query of up to four clauses joined by ' and ' (project, type, state and the
    // raw filterQuery), then pages through matching issues 1000 at a time, turning each into an
    // ItemRecord keyed by local issue id. Filters come from non-blank session attributes when
    // present, else from the constructor's lists when a session exists, else straight from the
    // configuration slot. Type and state clauses keep only names known for the project, taken from
    // the per-project maps, so loadProjectSettings must have run before this method.
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all YouTrack issues in project " + projectKey + " (" + includeClosed + ")...");

    String typeFilterQuery = "";
    String statusFilterQuery = "";
    
    Hashtable issues = new Hashtable();

    // The per-project maps are keyed by the full id string, so the cached prefix is joined with
    // the local id, e.g. prefix 0 and id 7 give 0-7; this matches the stored keys as long as the
    // project's server id carries the cached prefix.
    String projectId = projectDbInstanceId + "-" + findProjectId(projectKey);
    
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectId=" + projectId);
    
    if (httpSession != null)
    {
      // if logged in, check if a new custom filter has been specified
      String filterIssueTypes = (String)httpSession.getAttribute("thirdparty.bugtracking.filter.issuetypes");
      
      // A blank or missing attribute falls back to the constructor's type list; a non-blank one is
      // split on ';' and used instead.
      if (filterIssueTypes == null || filterIssueTypes.trim().length() <= 0)
      {
        // - - - - apply settings filters
        typeFilterQuery = buildTypeFilter((Vector)typesPerProject.get(projectId), 
                                          this.filterIssueTypes);
      }
      else
      {
        // - - - - apply user preferences
        typeFilterQuery = buildTypeFilter((Vector)typesPerProject.get(projectId), 
                                          CConversionUtils.delimitedStringToStringVector(filterIssueTypes, ";"));
      }
      
      String filterStatus = (String)httpSession.getAttribute("thirdparty.bugtracking.filter.status");
      
      if (filterStatus == null || filterStatus.trim().length() <= 0)
      {
        // - - - - apply settings filters
        if (includeClosed)
        {
          // With closed issues included the acceptable states are the full list, otherwise the
          // not-closed list, so a requested closed state is dropped from the clause. The closed
          // list is passed either way because buildStatusFilter negates it when nothing is
          // requested and closed issues are not wanted.
          statusFilterQuery = buildStatusFilter((Vector)statusesPerProject.get(projectId),
                                                this.filterStatuses,
                                                (Vector)statusesClosedPerProject.get(projectId),
                                                includeClosed);
        }
        else
        {
          statusFilterQuery = buildStatusFilter((Vector)statusesNotClosedPerProject.get(projectId),
                                                this.filterStatuses,
                                                (Vector)statusesClosedPerProject.get(projectId),
                                                includeClosed);
        }
      }
      else
      {
        // - - - - apply user preferences
        if (includeClosed)
        {
          statusFilterQuery = buildStatusFilter((Vector)statusesPerProject.get(projectId),
                                                CConversionUtils.delimitedStringToStringVector(filterStatus, ";"),
                                                (Vector)statusesClosedPerProject.get(projectId),
                                                includeClosed);
        }
        else
        {
          statusFilterQuery = buildStatusFilter((Vector)statusesNotClosedPerProject.get(projectId),
                                                CConversionUtils.delimitedStringToStringVector(filterStatus, ";"),
                                                (Vector)statusesClosedPerProject.get(projectId),
                                                includeClosed);
        }
      }
    }
    else
    {
      // - - - - apply current settings filters
      Vector filterIssueTypeVector = CConversionUtils.delimitedStringToStringVector(AppSettings.bugTrackingConfigBackup.filterIssueTypes[currentIndex], ";");
      // Without a session the configuration slot is read and split at call time instead of using
      // the constructor's lists, so the values are the current settings, which may differ from
      // those captured at construction.
      typeFilterQuery = buildTypeFilter((Vector)typesPerProject.get(projectId), 
                                        filterIssueTypeVector);

      System.out.println("\n\n");

      Vector filterStatusVector = CConversionUtils.delimitedStringToStringVector(AppSettings.bugTrackingConfigBackup.filterStatus[currentIndex], ";");
      if (includeClosed)
      {
        statusFilterQuery = buildStatusFilter((Vector)statusesPerProject.get(projectId),
                                              filterStatusVector,
                                              (Vector)statusesClosedPerProject.get(projectId),
                                              includeClosed);
      }
      else
      {
        statusFilterQuery = buildStatusFilter((Vector)statusesNotClosedPerProject.get(projectId),
                                              filterStatusVector,
                                              (Vector)statusesClosedPerProject.get(projectId),
                                              includeClosed);
      }
    }

    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "final typeFilterQuery   = " + typeFilterQuery);
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "final statusFilterQuery = " + statusFilterQuery);

    // -----------------------------------------------------------------------------------------------------------------------------------
    // parse the defects on the server
    // -----------------------------------------------------------------------------------------------------------------------------------

    String projectFilterQuery = (projectKey.indexOf(" ") >= 0) ? "project: {" + projectKey + "}" : "project: " + projectKey;
    // The project clause built above wraps a key that contains a space in braces, e.g. My App
    // becomes project: {My App}, while ABC stays project: ABC.
    String finalTypeFilterQuery = typeFilterQuery;
    String finalStatusFilterQuery = statusFilterQuery;

    System.out.println("- - - - projectFilter = " + projectFilterQuery);
    System.out.println("- - - - typeFilter    = " + finalTypeFilterQuery);
    System.out.println("- - - - statusFilter  = " + finalStatusFilterQuery);

    // page appears only in trace messages; startIndex drives the $skip offset of each request.
    int page = 1;
    int startIndex = 0;

    while (true)
    {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "retrieving issues (page=" + page + " startIndex=" + startIndex + ")...");

      // At most 1000 issues per request. Example: 2500 matches are read with $skip 0, 1000 and
      // 2000; the third page holds 500, fewer than 1000, so the loop stops. With exactly 1000
      // matches, a second request returns an empty array and the loop stops there.
      String options = "&$skip=" + startIndex + "&$top=" + 1000;
  
      // -----------------------------------------------------------------------------------------------------------------------------------
      // parse the defects on the server
      // -----------------------------------------------------------------------------------------------------------------------------------
  
      try
      {
        // Asks only for what is parsed below: the internal id, the readable key, reporter name,
        // summary, description, and each custom field's name with its value's name.
        String issueFields = "id,idReadable,reporter(name),summary,description,customFields(projectCustomField(field(id,name)),value(localizedName,name))";
        
        // Each clause is URI-escaped separately, together with its leading ' and ', so the whole
        // search stays one query parameter. Empty type or state clauses are left out, and
        // filterQuery goes last.
        String request = "issues?fields=" + issueFields + options
                        + "&query=" + CTextUtils.escapeURIString(projectFilterQuery)
                        + ((finalTypeFilterQuery.trim().length() > 0) ? CTextUtils.escapeURIString(" and " + finalTypeFilterQuery) : "")
                        + ((finalStatusFilterQuery.trim().length() > 0) ? CTextUtils.escapeURIString(" and " + finalStatusFilterQuery) : "")
                        + ((this.filterQuery.trim().length() > 0) ? CTextUtils.escapeURIString(" and " + this.filterQuery) : "")
                        + "";
        
        String response = client.get(request);
        
        System.out.println("\n\n************** jsonContent = " + response + "\n\n");
        
        // An empty response returns an empty table, discarding issues already read from earlier
        // pages.
        if (response == null || response.length() == 0)
        {
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
          return new Hashtable();
        }

        JSONArray json = new JSONArray(response);
        
        if (json != null)
        {
          CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there are " + json.length() + " issues to retrieve");

          // An empty page ends paging; this is the exit taken when the match count is an exact
          // multiple of 1000.
          if (json.length() == 0)
            break;

          for (int i = 0; i < json.length(); i++)
          {
            JSONObject issue = (JSONObject)json.get(i);

            String issueKey = issue.getString("idReadable");
            System.out.println("> key = " + issueKey);

            String issueIdStr = issue.getString("id");
            // Caches the issue id prefix on the first issue; the local part, e.g. 45 from 2-45,
            // becomes the table key. A malformed id gives -1, and several such issues overwrite
            // one another under that key.
            int issueId = parseIssueId(issueIdStr);
            System.out.println("> id = " + issueId);

            String issueName = issue.getString("summary");
            System.out.println("> name = " + issueName);

            // The description is optional: a missing key leaves the empty string and raises
            // nothing.
            String issueDescription = "";
            
            try
            {
              issueDescription = issue.getString("description");
              System.out.println("> description = " + issueDescription);
            }
            catch (JSONException e2)
            { }

            // The reporter falls back to [Unknown] when absent or not an object; the failure is
            // traced at level 2 rather than raised.
            String issueOwner  = "[Unknown]";
              
            try
            {
              issueOwner  = issue.getJSONObject("reporter").getString("name");
            }
            catch (JSONException e2)
            { CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't get reporter value! " + e2.getMessage()); }

            System.out.println("> reporter = " + issueOwner);

            JSONArray customFields;

            String strType = "Undefined";
            String strStatus = "Undefined";
            String strAssignee = "Unassigned";
            String strPriority = "Undefined";
            
            boolean typeFound = false;
            boolean statusFound = false;
            boolean assigneeFound = false;
            boolean priorityFound = false;
            
            customFields = issue.getJSONArray("customFields");

            // Scanning stops once Type, State, Assignee and Priority have each been seen. A flag
            // is set as soon as the field name matches, even when its value is missing, so an
            // empty field still counts as found and its variable keeps the default text.
            for (int ii = 0; ii < customFields.length() && (!typeFound || !statusFound || !assigneeFound || !priorityFound); ii++)
            {
              JSONObject customField = (JSONObject)customFields.get(ii);
              
              try
              {
                JSONObject field = (JSONObject)customField.get("projectCustomField");
                String fieldName = field.getJSONObject("field").getString("name");
                
                // Field names are compared exactly, ignoring case, unlike loadProjectSettings,
                // which matches name prefixes such as stat.
                if (fieldName.equalsIgnoreCase("Priority") ||
                    fieldName.equalsIgnoreCase("Type") ||
                    fieldName.equalsIgnoreCase("State") ||
                    fieldName.equalsIgnoreCase("Assignee"))
                {
                  try
                  {
                    if (fieldName.equalsIgnoreCase("Priority"))
                    {
                      priorityFound = true;
                      JSONObject value;
                      // A missing value key throws JSONException, and a JSON null cannot be cast
                      // to JSONObject; both are caught here and skip to the next field, leaving
                      // the default text.
                      try
                      {
                        value = (JSONObject)customField.get("value");
                      }
                      catch (Exception e)
                      { 
                        continue; 
                      }
                      strPriority = value.getString("name");
                      System.out.println("> priority = " + strPriority);
                    }
                    else if (fieldName.equalsIgnoreCase("Type"))
                    {
                      typeFound = true;
                      JSONObject value;
                      try
                      {
                        value = (JSONObject)customField.get("value");
                      }
                      catch (Exception e)
                      { 
                        continue; 
                      }
                      String strTypeValue = value.getString("name");
                      System.out.println("> type = " + strTypeValue);
                    }
                    else if (fieldName.equalsIgnoreCase("State"))
                    {
                      statusFound = true;
                      JSONObject value;
                      try
                      {
                        value = (JSONObject)customField.get("value");
                      }
                      catch (Exception e)
                      { 
                        continue; 
                      }
                      strStatus = value.getString("name");
                      System.out.println("> status = " + strStatus);
                    }
                    else if (fieldName.equalsIgnoreCase("Assignee"))
                    {
                      assigneeFound = true;
                      Object value = customField.get("value");

                      // Assignee may arrive as a list or as a single object; for a list the first
                      // user's name is taken, while an empty list or a JSON null value, which is
                      // neither type, keeps Unassigned.
                      if (value instanceof JSONArray)
                      {
                        if (((JSONArray)value).length() > 0)
                          strAssignee = ((JSONArray)value).getJSONObject(0).getString("name");
                      }
                      else if (value instanceof JSONObject)
                      {
                        strAssignee = ((JSONObject)value).getString("name");
                      }
                      System.out.println("> assignee = " + strAssignee);
                    }
                  }
                  catch (JSONException e)
                  {
                    CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't get a non-null value on a custom field! " + e.getMessage());
                  }
                }
              }
              catch (Exception e)
              {
                CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't get some information during parsing of the issue's custom fields (this may be normal)! " + e.getMessage());
              }
            }
  
            // No browsable url is stored for list entries; loadSession and createDefectDescriptor
            // build one from the configured url pattern instead.
            String strUrl = "-";

            // Names are stored next to numeric weights: getStatusWeight and getPriorityWeight turn
            // names into numbers, e.g. state Open gives 20 and priority Critical gives 10, while
            // severity is not read from the server and uses the fixed text '-'. The project key is
            // stored with the record.
            issues.put(issueId, new ItemRecord(issueKey,
                                               issueId,
                                               issueName,
                                               issueDescription,
                                               issueOwner,
                                               strAssignee,
                                               getStatusWeight(strStatus),
                                               strStatus,
                                               getSeverityWeight("-"),
                                               "-",
                                               getPriorityWeight(strPriority),
                                               strPriority,
                                               strUrl,
                                               projectKey));
          }
        }
        
        // A full page means more issues may follow, so the offset advances by the page size of
        // 1000.
        if (json.length() < 1000)
        {
          break;
        }
        else
        {
          startIndex+=1000;
          page++;
        }
      }
      catch (Exception e)
      {
        // A failure during a page, network or parse, is traced, shown in a dialog and ends paging;
        // issues from earlier pages are kept and returned.
        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while retrieving bugs (page=" + page + " startIndex=" + startIndex + ")...");
        e.printStackTrace();
        
        // showMessageDialog blocks the calling thread until the user closes the dialog; the same
        // blocking dialog appears in the other catch blocks of this class.
        JOptionPane.showMessageDialog(null, 
            "<html><body>An error has been detected while retrieving some bugs from the YouTrack server<br/>A network failure has occured</body></html>", 
            "Connection Error", 
            JOptionPane.INFORMATION_MESSAGE);
        
        break;
      }
    }
    
    System.out.println("> output = " + issues);
    return issues;
  }

  // -----------------------------------------------------------------------------------------------------------------------------------
  // display results in the tree
  // -----------------------------------------------------------------------------------------------------------------------------------

  @Override
  public void populateTree(FilterableTreeNode rootNode, boolean includeClosed, HashMap rrr)
  {
    // Reloads issues and builds the tree: one project node per project, in the iteration order of
    // the map from CUtils.sortMapByValue, each holding its issues from highest to lowest id. rrr
    // maps an issue number to a CIdArrayDescriptor whose idArray size and contents go into the
    // issue node. DatabaseSetup.setStudioVisible is switched on first and off once the tree is
    // built.
    DatabaseSetup.setStudioVisible(true);

    // ready records whether closed issues were requested for this load; appendXml sets it to true
    // instead.
    this.ready = includeClosed;

    // Initialize the report index to its default value
    AppContext.defectNodeIndex     = new Hashtable();
    AppContext.defectSearchIndex = new Hashtable();

    refreshIssues((HttpSession)null, includeClosed);

    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible      : " + issueGroups);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Project Issues actually accessible: " + projectIssues);

    if (issueGroups.size() > 0)
    {
      Map sortedMap = CUtils.sortMapByValue(issueGroups);

      Set set = sortedMap.entrySet();
      Iterator i = set.iterator();

      // -------------------------------------------------------------------------------------------------------------------------------------
      // POPULATE TREE UNDER PROJECT NODE
      // -------------------------------------------------------------------------------------------------------------------------------------

      while (i.hasNext())
      {
        Map.Entry projectItem = (Map.Entry)i.next();
        int projectId = ((Integer)projectItem.getKey()).intValue();
        LabeledItem projectItemData = (LabeledItem)projectItem.getValue();
  
        System.out.println("         " + projectItemData);
  
        FilterableTreeNode projectNode = new FilterableTreeNode(new DefectTreeNode((short)3, projectId, projectItemData.label, projectItemData.value));
        rootNode.add(projectNode);
        ServiceLocator.getTreeManager();
        TreeNotifier.addNode((short)9, projectNode);
  
        // populate the issue tree under each project
        // ------------------------------------------------------------------------------------------

        Hashtable issues = (Hashtable)projectIssues.get(String.valueOf(projectId));
        if (issues != null)
        {
          // Ids are sorted ascending and walked from the end, so the largest id is added first
          // under its project.
          Integer[] ids = (Integer[])issues.keySet().toArray(new Integer[0]);
          Arrays.sort(ids);

          for (int ii = ids.length-1; ii >= 0; ii--)
          {
            ItemRecord item = (ItemRecord)(issues.get(ids[ii]));
  
            // An issue with no entry in rrr gets a count of 0 and an empty list in its node.
            CIdArrayDescriptor report = (CIdArrayDescriptor)rrr.get(item.recordNumber);
  
            DefectTreeNode defectNode = new DefectTreeNode((short)10,
                                                           item.recordNumber,
                                                           item.recordName,
                                                           item.recordSeverity,
                                                           item.recordPriority,
                                                           item.recordLevel,
                                                           0,
                                                           (report == null) ? 0 : report.idArray.size(),
                                                           (report == null) ? new ArrayList(): report.idArray,
                                                           item.recordKey,
                                                           item.recordStatus,
                                                           item.recordCategory,
                                                           item.recordDate);
  
            FilterableTreeNode issueNode = new FilterableTreeNode(defectNode);
            projectNode.add(issueNode);
            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short)9, issueNode);
          }
        }
      }
    }

    DatabaseSetup.setStudioVisible(false);
  }

  /**
   * Appends the project tree to xml as JSON text, without surrounding brackets: one object of type
   * fl per visible project, with its issues as type d objects in childs. idCounter and connectorId
   * are copied into every object as cId and cIndex. Closed issues are included, because ready is
   * set true and then passed to refreshIssues.
   */
  @Override
  public void appendXml(HttpSession httpSession, int connectorId, short idCounter, String language, StringBuffer xml, HashMap rrr)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting defect tree (API)...");

    this.ready = true;

    // Rights are looked up by connector id. null means no restriction; a non-null list hides
    // projects whose local id it lacks, and contains autoboxes the int, so the list must hold
    // Integer ids.
    Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(httpSession, connectorId);
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(httpSession) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);

    // The lock spans the refresh and the reads that follow, so another synchronized refresh on
    // this instance cannot replace issueGroups or projectIssues halfway through the output.
    synchronized (this) {
    refreshIssues(httpSession, this.ready);

    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible      : " + issueGroups);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Project Issues actually accessible: " + projectIssues);

    if (issueGroups.size() > 0)
    {
      Map sortedMap = CUtils.sortMapByValue(issueGroups);

      Set set = sortedMap.entrySet();
      Iterator i = set.iterator();

      boolean firstProject = true;

      // -------------------------------------------------------------------------------------------------------------------------------------
      // POPULATE TREE UNDER PROJECT NODE
      // -------------------------------------------------------------------------------------------------------------------------------------

      while (i.hasNext())
      {
        Map.Entry projectItem = (Map.Entry)i.next();
        int projectId = ((Integer)projectItem.getKey()).intValue();
        LabeledItem projectItemData = (LabeledItem)projectItem.getValue();
  
        if (connectorFolderAccessRights != null && !connectorFolderAccessRights.contains(projectId))
        {
          continue;
        }
  
        // firstProject places commas between project objects; a project hidden by the rights check
        // writes nothing, so it adds no comma.
        if (!firstProject) { xml.append(","); }
        else { firstProject = false; }
  
        xml.append("{\"type\":\"fl\",");
        xml.append("\"cId\":" + idCounter + ",");
        xml.append("\"cIndex\":" + connectorId + ",");
        xml.append("\"id\":" + projectId + ",");
        // The name is HTML-escaped first and then JSON-escaped, so markup arrives as entities
        // inside the JSON string.
        xml.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(projectItemData.label)) + "\",");
        xml.append("\"key\":\"" + CTextUtils.escapeJsonValue(projectItemData.value) + "\",");
        xml.append("\"childs\":[");
  
        // populate the issue tree under each project
        // ------------------------------------------------------------------------------------------

        Hashtable issues = (Hashtable)projectIssues.get(String.valueOf(projectId));
        if (issues != null)
        {
          Integer[] ids = (Integer[])issues.keySet().toArray(new Integer[0]);
          Arrays.sort(ids);

          for (int ii = ids.length-1; ii >= 0; ii--)
          {
            ItemRecord item = (ItemRecord)(issues.get(ids[ii]));
            CIdArrayDescriptor report = (CIdArrayDescriptor)rrr.get(item.recordNumber);
            // idArray.toString() is written unquoted as the T value, so it has to print in JSON
            // array form; an issue without a report gets [].
            String reportIdArray = (report == null) ? "[]" : report.idArray.toString();

            // Key-to-field mapping: status takes recordSeverity, severity takes recordPriority and
            // priority takes recordLevel, with the text variants statusStr, severityStr and
            // priorityStr taken from recordStatus, recordCategory and recordDate. nbD is the
            // constant 1.
            xml.append(
            "{" +
            "\"type\":\"d\"," +
            "\"cId\":" + idCounter + "," +
            "\"cIndex\":" + connectorId + "," +
            "\"id\":" + item.recordNumber + "," +
            "\"key\":\"" + CTextUtils.escapeJsonValue(item.recordKey) + "\"," +
            "\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(item.recordName)) + "\"," +
            "\"status\":\"" + item.recordSeverity + "\"," +
            "\"statusStr\":\"" + CTextUtils.escapeJsonValue(item.recordStatus) + "\"," +
            "\"severity\":\"" + item.recordPriority + "\"," +
            "\"severityStr\":\"" + CTextUtils.escapeJsonValue(item.recordCategory) + "\"," +
            "\"priority\":\"" + item.recordLevel + "\"," +
            "\"priorityStr\":\"" + CTextUtils.escapeJsonValue(item.recordDate) + "\"," +
            "\"nbD\":1," +
            "\"T\":" + reportIdArray +
            "}");
            
            // Issues run in descending id order and ii reaches 0 on the last one, so a comma
            // follows every issue but the last.
            if (ii > 0) { xml.append(","); }
          }

          // Removes a trailing comma if the issue loop left one; with no issues the last character
          // is [ and nothing is removed.
          if (xml.charAt(xml.length()-1) == ',')
            xml.deleteCharAt(xml.length()-1);
        }
        xml.append("]}");
      }
    }
    }
  }

  // =================================================================================================================================================================
  // API-SPECIFIC METHODS
  // =================================================================================================================================================================

  /** Gets the key of the specified issue. */
  @Override
  public String describeIssue(int issueId)
  {
    // Returns the readable key of the issue with local id issueId by searching each project's
    // table, loading everything first when projectIssues is null or empty. An id found in no table
    // gives the text not found. If two projects hold the same local id, the first project in the
    // Hashtable's enumeration wins.
    String issueKey = null;

    if (projectIssues == null || projectIssues.size() == 0)
      reloadIssues();

    Enumeration e = issueGroups.keys();
    while (e.hasMoreElements())
    {
      int projectId = ((Integer)e.nextElement()).intValue();
  
      Hashtable issues = (Hashtable)projectIssues.get(String.valueOf(projectId));
      if (issues.containsKey(issueId))
      {
        ItemRecord item = (ItemRecord)(issues.get(issueId));
        issueKey = (item != null) ? item.recordKey : "";
        return issueKey;
      }
    }
    return "not found";
  }

  /**
   * Returns an XML list of projects, one project element per entry with the local id and the
   * LabeledItem's toString text escaped for an attribute. It calls getProjects, so projectIds is
   * rebuilt and settings may load, but issueGroups is not updated.
   */
  @Override
  public String getTitle()
  {
    StringBuffer xml = new StringBuffer();
    xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    xml.append("<list>");
    Hashtable projects = getProjects(false);
    Enumeration  e = projects.keys();
    while (e.hasMoreElements())
    {
      int key = ((Integer)e.nextElement()).intValue();
      String value = projects.get(key).toString();
      xml.append("<project id=\"" + key + "\" name=\"" + CTextUtils.escapeAttributeString(value) + "\"/>");
    }
    xml.append("</list>");
    return xml.toString();
  }

  /** Gets the accessible projects, testing the connection first if none are loaded. */
  @Override
  public Hashtable getProjectIssues()
  {
    // testConnection stores what it loads in issueGroups, so the table returned here is the one it
    // just filled.
    if (issueGroups.size() == 0)
      testConnection();

    return issueGroups;
  }

  /**
   * Returns the details form XML from loadSession; issueKey must be the local numeric id as text,
   * e.g. 45.
   */
  @Override
  public String resolveKey(String issueKey)
  {
    String url = loadSession((HttpSession)null, issueKey);
    return url;
  }

  /**
   * Fetches one issue by full id, rebuilt from the cached issue prefix and the numeric issueKey
   * (prefix 2 and key 45 give 2-45), and returns a read-only XML form. The key and url items are
   * written first; type, reporter, assignee, priority, state, summary and description are added
   * only when AppContext.hasPermission(808) is true. An empty response returns null; a failure
   * shows a dialog and returns the XML built so far, the empty string when it fails before the
   * form starts.
   */
  @Override
  public String loadSession(HttpSession httpSession, String issueKey)
  {
    StringBuffer output = new StringBuffer();

    try
    {
      // A non-numeric issueKey throws NumberFormatException here and takes the error path with its
      // dialog.
      String id = makeIssueId(Integer.parseInt(issueKey));

      String issueFields = "id,idReadable,reporter(name),summary,description,customFields(projectCustomField(field(id,name)),value(localizedName,name))";

      String response = client.get("issues/" + id + "?fields=" + issueFields);
      
      if (response == null || response.length() == 0)
      {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      }

      JSONObject issue = new JSONObject(response);

      String key = issue.getString("idReadable");

      // Called for its side effect: it caches the issue id prefix when none is cached yet.
      parseIssueId(issue.getString("id"));

      String issueName = issue.getString("summary");

      String issueDescription = "";
      try
      {
        issueDescription = issue.getString("description");
      }
      catch (JSONException e2)
      { }
      
      String reporter  = "Undefined";
        
      try
      {
        reporter  = issue.getJSONObject("reporter").getString("name");
      }
      catch (JSONException e2)
      { CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't get reporter value! " + e2.getMessage()); }

      JSONArray customFields;

      String type = "Undefined";
      String status = "Undefined";
      String assignedTo = "Unassigned";
      String priority = "Undefined";
      
      boolean typeFound = false;
      boolean statusFound = false;
      boolean assigneeFound = false;
      boolean priorityFound = false;

      customFields = issue.getJSONArray("customFields");
      
      // Same early stop as in loadProjectIssues. A missing value key is caught by the inner
      // handler and a JSON null, whose cast fails, by the outer one; either way the default text
      // stays and scanning continues.
      for (int ii = 0; ii < customFields.length() && (!typeFound || !statusFound || !assigneeFound || !priorityFound); ii++)
      {
        JSONObject customField = (JSONObject)customFields.get(ii);
        
        try
        {
          JSONObject field = (JSONObject)customField.get("projectCustomField");
          String fieldName = field.getJSONObject("field").getString("name");
          
          if (fieldName.equalsIgnoreCase("Priority") ||
              fieldName.equalsIgnoreCase("Type") ||
              fieldName.equalsIgnoreCase("State") ||
              fieldName.equalsIgnoreCase("Assignee"))
          {
            try
            {
              if (fieldName.equalsIgnoreCase("Priority"))
              {
                priorityFound = true;
                JSONObject value = (JSONObject)customField.get("value");
                priority = value.getString("name");
              }
              else if (fieldName.equalsIgnoreCase("Type"))
              {
                typeFound = true;
                JSONObject value = (JSONObject)customField.get("value");
                type = value.getString("name");
              }
              else if (fieldName.equalsIgnoreCase("State"))
              {
                statusFound = true;
                JSONObject value = (JSONObject)customField.get("value");
                status = value.getString("name");
              }
              else if (fieldName.equalsIgnoreCase("Assignee"))
              {
                assigneeFound = true;
                // Assignee may arrive either as an array (multi-user field) or as a single
                // object. For an array, only the first entry is used.
                Object value = customField.get("value");
                if (value instanceof JSONArray)
                {
                  if (((JSONArray)value).length() > 0)
                    assignedTo = ((JSONArray)value).getJSONObject(0).getString("name");
                }
                else if (value instanceof JSONObject)
                {
                  assignedTo = ((JSONObject)value).getString("name");
                }
              }
            }
            catch (JSONException e)
            {
              CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't get a non-null value on a custom field! " + e.getMessage());
            }
          }
        }
        catch (Exception e)
        {
          CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't get some information during parsing of the issue's custom fields (this may be normal)! " + e.getMessage());
        }
      }

      output.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      output.append("<form>");
      output.append("<formItem type=\"string\"   id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\"" + key + "\" readOnly=\"true\"/>");

      // Every literal bug_id in the configured url pattern is replaced by the readable key, e.g. a
      // pattern ending in /issue/bug_id gives /issue/ABC-12, and the result is escaped for the
      // attribute.
      output.append("<formItem type=\"url_link\" id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Url") + "\" value=\"" + CTextUtils.escapeAttributeString(AppSettings.bugTrackingConfigBackup.urlPattern[currentIndex].replaceAll("bug_id", key)) + "\" readOnly=\"true\"/>");
      if (AppContext.hasPermission(808))
      {
        output.append("<formItem type=\"string\"   id=\"100\"  name=\"" + AppSettings.localization.getTerm("label.Type") + "\" value=\"" + CTextUtils.escapeAttributeString(type) + "\" readOnly=\"true\"/>");
        output.append("<formItem type=\"string\"   id=\"3\"  name=\"" + AppSettings.localization.getTerm("label.Reporter") + "\" value=\"" + CTextUtils.escapeAttributeString(reporter) + "\" readOnly=\"true\"/>");
        output.append("<formItem type=\"string\"   id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Assigned_to") + "\" value=\"" + CTextUtils.escapeAttributeString(assignedTo) + "\" readOnly=\"true\"/>");
        output.append("<formItem type=\"string\"   id=\"5\"  name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"" + CTextUtils.escapeAttributeString(priority) + "\" readOnly=\"true\"/>");
        output.append("<formItem type=\"string\"   id=\"7\"  name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" + CTextUtils.escapeAttributeString(status) + "\" readOnly=\"true\"/>");
        output.append("<formItem type=\"string\"   id=\"9\"  name=\"" + AppSettings.localization.getTerm("label.Summary") + "\" value=\"" + CTextUtils.escapeAttributeString(issueName) + "\" readOnly=\"true\"/>");
        output.append("<formItem type=\"html\"     id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" readOnly=\"true\">");
        // The description is converted with ReportFieldUtils.toPseudoHtml and escaped for CDATA;
        // the literal text null is treated as no description.
        output.append(
        "<![CDATA["
          + (
            (issueDescription != null && !issueDescription.equals("null")) ?
            CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml((short)15, issueDescription))
            : ""
          )
        + "]]>"
        );
        output.append("</formItem>");
      }
      output.append("</form>");
    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while retrieving bug details...");
      
      JOptionPane.showMessageDialog(null, 
          "<html><body>An error has been detected while retrieving some bugs from the YouTrack server<br/>A network failure has occured</body></html>", 
          "Connection Error", 
          JOptionPane.INFORMATION_MESSAGE);
    }

    return output.toString();
  }

  /**
   * Projects missing from projectIssues are loaded on demand with loadIssues and stored, so a
   * lookup can add tables. Each table is scanned linearly, comparing recordNumber with issueId;
   * the descriptor's url is the configured pattern with bug_id replaced by the URL-escaped key,
   * and its project id is the one where the issue was found.
   */
  @Override
  public CDefectDescriptor createDefectDescriptor(HttpSession httpSession, int projectId, int issueId)
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API(" + issueId + ")");
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Projects actually accessible: " + issueGroups);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Project Issues actually accessible: " + projectIssues);

    Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(httpSession, projectId);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "[" + JsonApiHelper.sessionId(httpSession) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);

    // Only projects listed in the session's access rights are searched; null rights mean no
    // restriction and every project is searched. With empty rights nothing matches and the method
    // returns null. The projectId argument is used only to look up those rights.
    Vector accessibleProjectIdVector = ((connectorFolderAccessRights == null) && (issueGroups != null)) ? new Vector(issueGroups.keySet()) : new Vector();
    if (connectorFolderAccessRights != null && connectorFolderAccessRights.size() > 0)
    {
      accessibleProjectIdVector = new Vector(connectorFolderAccessRights);
    }

    for (int i = 0; i < accessibleProjectIdVector.size(); i++)
    {
      // Elements are cast to Integer, so the access-rights list must hold Integer ids.
      int projId = ((Integer)(accessibleProjectIdVector.get(i))).intValue();
      CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(httpSession) + "] searching in project " + projId);

      Hashtable issues = (Hashtable)projectIssues.get(String.valueOf(projId));
  
      // A project is loaded lazily only when issueGroups knows it; an id unknown there is skipped
      // without a request.
      if (issues == null && issueGroups != null && issueGroups.get(projId) != null)
      {
        projectIssues.put(String.valueOf(projId), loadIssues(httpSession, ((LabeledItem)issueGroups.get(projId)).label));
        issues = (Hashtable)projectIssues.get(String.valueOf(projId));
      }
      
      if (issues != null)
      {
        Integer[] ids = (Integer[])issues.keySet().toArray(new Integer[0]);

        for (int i2 = 0; i2 < ids.length; i2++)
        {
          ItemRecord item = (ItemRecord)(issues.get(ids[i2]));
          // recordNumber is the local issue id, the same number used as the table key.
          if (item.recordNumber == issueId)
          {
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "bug details found for " + item.recordNumber);
  
            // return issue descriptor
            return new CDefectDescriptor(item.recordNumber,
                                     item.recordKey,
                                     item.recordName,
                                     item.recordSeverity,
                                     item.recordPriority,
                                     item.recordLevel,
                                     projId,
                                     AppSettings.bugTrackingConfigBackup.urlPattern[currentIndex].replace("bug_id", CTextUtils.escapeURLString(item.recordKey)));
          }
        }
      }
    }

    return null;
  }

  /** Formats the issues of the BUG TRACKING database as a hierarchical display based on owner, status and priority or severity.
    * 
    * The results are displayed as an XML code: <user name="[userName]"><status name="[statusName]"><priority name="[priorityName]" nb="[value]"/>[...]</status>[...]</user> */
  @Override
  public String formatValue(short level, String user)
  {
    // Counts issues in a three-level tree (first key, then recordStatus, then second key) and
    // prints it as indented XML fragments without a root element. level picks the keys: 1 uses
    // recordType and recordCategory, 2 uses recordType and recordDate, 3 uses recordOwner and
    // recordCategory, other values use recordOwner and recordDate; levels 1 and 3 print leaves as
    // severity, the rest as priority. Example: at level 1, two issues sharing type, status Open
    // and category Major give a severity leaf Major with nb 2.
    HashMap tree = new HashMap();
    Hashtable currentIssues = new Hashtable();

    String strOwner;
    String strStatus;
    String strPriority;

    // -----------------------------------------------------------------------------------------------------------------------------
    // retrieve issues from the bug-tracking system
    // -----------------------------------------------------------------------------------------------------------------------------

    if (user.equals(""))
    {
      // An empty user merges every project's table into one; otherwise user is matched as a
      // project label and only that table is used, and an unknown label leaves the set empty.
      // Merging is by issue id, so equal local ids from two projects keep a single record.
      Enumeration e = issueGroups.keys();
      while (e.hasMoreElements())
      {
        int projectId = ((Integer)e.nextElement()).intValue();

        Hashtable issueTmpList = (Hashtable)projectIssues.get(String.valueOf(projectId));
        if (issueTmpList != null)
        {
          currentIssues.putAll(issueTmpList);
        }
      }
    }
    else
    {
      int projectId = findProjectId(user);
      if (projectId >= 0 && projectIssues.get(String.valueOf(projectId)) != null)
        currentIssues = (Hashtable)projectIssues.get(String.valueOf(projectId));
    }

    Enumeration e2 = currentIssues.keys();
    while (e2.hasMoreElements())
    {
      ItemRecord currentBug = (ItemRecord)(currentIssues.get(((Integer)(e2.nextElement())).intValue()));

      strOwner    = (level == 1 || level == 2) ? currentBug.recordType     : currentBug.recordOwner;
      strStatus   = currentBug.recordStatus;
      strPriority = (level == 1 || level == 3) ? currentBug.recordCategory : currentBug.recordDate;

      // Each branch creates only the missing levels and starts the count at 1; the last branch
      // increments an existing count.
      if (tree.get(strOwner) == null) {
        tree.put(strOwner, new HashMap());
        ((HashMap)tree.get(strOwner)).put(strStatus, new HashMap());
        ((HashMap)((HashMap)tree.get(strOwner)).get(strStatus)).put(strPriority, Integer.valueOf(1));
      }
      else if (((HashMap)tree.get(strOwner)).get(strStatus) == null) {
        ((HashMap)tree.get(strOwner)).put(strStatus, new HashMap());
        ((HashMap)((HashMap)tree.get(strOwner)).get(strStatus)).put(strPriority, Integer.valueOf(1));
      }
      else if (((HashMap)((HashMap)tree.get(strOwner)).get(strStatus)).get(strPriority) == null) {
        ((HashMap)((HashMap)tree.get(strOwner)).get(strStatus)).put(strPriority, Integer.valueOf(1));
      }
      else {
        int count = ((Integer)((HashMap)((HashMap)tree.get(strOwner)).get(strStatus)).get(strPriority)).intValue();
        ((HashMap)((HashMap)tree.get(strOwner)).get(strStatus)).put(strPriority, Integer.valueOf(count + 1));
      }
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    // return the resulting hierarchical hashtable as an XML code
    // -----------------------------------------------------------------------------------------------------------------------------

    StringBuffer output = new StringBuffer();

    // Output order follows HashMap iteration, so users, statuses and leaves appear in no fixed
    // order between runs.
    Iterator i2 = tree.entrySet().iterator();
    while (i2.hasNext())
    {
      Map.Entry userEntry = (Map.Entry)i2.next();
      String userName = (String)userEntry.getKey();
      HashMap userValue = (HashMap)userEntry.getValue();

      output.append("\t<user name=\"" + CTextUtils.escapeAttributeString(userName) + "\">\n");

      Iterator i3 = userValue.entrySet().iterator();
      while (i3.hasNext())
      {
        Map.Entry statusEntry = (Map.Entry)i3.next();
        String statusName = (String)statusEntry.getKey();
        HashMap statusValue = (HashMap)statusEntry.getValue();

        output.append("\t\t<status name=\"" + CTextUtils.escapeAttributeString(statusName) + "\">\n");

        Iterator i4= statusValue.entrySet().iterator();
        while (i4.hasNext())
        {
          Map.Entry levelEntry = (Map.Entry)i4.next();
          String levelName = (String)levelEntry.getKey();
          Integer levelValue = (Integer)levelEntry.getValue();

          if (level == 1 || level == 3)
            output.append("\t\t\t<severity name=\"" + CTextUtils.escapeAttributeString(levelName) + "\" nb=\"" + levelValue + "\"/>\n");
          else
            output.append("\t\t\t<priority name=\"" + CTextUtils.escapeAttributeString(levelName) + "\" nb=\"" + levelValue + "\"/>\n");
        }

        output.append("\t\t</status>\n");
      }

      output.append("\t</user>\n");
    }

    return output.toString();
  }

  /**
   * Same as reloadIssues: a full reload with closed issues included.
   */
  @Override
  public void reset()
  {
    reloadIssues();
  }

  /**
   * Re-reads the named project's issues through applyFilter, replacing its table with the current
   * server contents.
   */
  @Override
  public void removeIssues(String projectName)
  {
    applyFilter(projectName);
  }

  // =================================================================================================================================================================
  // DEFAULT VALUE LISTS
  // =================================================================================================================================================================

  @Override
  public Vector getUsers()
  {
    // Returns a new fixed list of six names on each call, without any server request, so callers
    // may change the returned Vector.
    Vector output = new Vector(6);
    output.add("Resolved");
    output.add("Submitted");
    output.add("Open");
    output.add("In Progress");
    output.add("Reopened");
    output.add("To be discussed");
    return output;
  }

  /**
   * A new fixed list; the Vector starts with capacity 7 and grows to hold the eight names.
   */
  @Override
  public Vector getStatuses()
  {
    Vector output = new Vector(7);
    output.add("Unresolved");
    output.add("Fixed");
    output.add("Won't fix");
    output.add("Duplicate");
    output.add("Incomplete");
    output.add("Obsolete");
    output.add("Can't reproduce");
    output.add("Termin\u00e9");
    return output;
  }

  /**
   * A new list of five priority names; getPriorityWeight gives the first three 10 and the last two
   * 20.
   */
  @Override
  public Vector getPriorities()
  {
    Vector output = new Vector(5);
    output.add("Show-stopper");
    output.add("Critical");
    output.add("Major");
    output.add("Normal");
    output.add("Minor");
    return output;
  }

  /**
   * Severity is not read from the server, so a single default value is offered.
   */
  @Override
  public Vector getSeverities()
  {
    Vector output = new Vector(1);
    output.add("Normal");
    return output;
  }

  /**
   * Builds the XML creation form for a project label: choice lists for type (item 50), priority
   * (item 5) and state (item 10) from the per-project maps, plus name (item 1, mandatory, at most
   * 128 characters) and description (item 2). createIssue and createExternalIssueDescriptor read
   * these same item ids back. Only not-closed states are offered. Returns null for an unknown
   * label.
   */
  @Override
  public String getEmptyForm(String projectName)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting create issue form...");
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "container=" + projectName);

    int projectId = findProjectId(projectName);

    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectId=" + projectId);

    if (projectId >= 0)
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      buffer.append("<form>");

      buffer.append("<formItem type=\"string_choice\"  id=\"50\" name=\"" + AppSettings.localization.getTerm("label.Type") + "\" value=\"\" readOnly=\"false\">");
      // Looked up by full id, prefix plus local id; the maps must already hold this project, which
      // a successful loadProjectSettings run provides.
      Iterator i = ((Vector)typesPerProject.get(projectDbInstanceId + "-" + projectId)).iterator();
      while (i.hasNext())
      {
        buffer.append("<choice value=\"" + i.next() + "\"/>");
      }
      buffer.append("</formItem>");

      buffer.append("<formItem type=\"string_choice\"  id=\"5\" name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"\" readOnly=\"false\">");
      i = ((Vector)prioritiesPerProject.get(projectDbInstanceId + "-" + projectId)).iterator();
      while (i.hasNext())
      {
        buffer.append("<choice value=\"" + i.next() + "\"/>");
      }
      buffer.append("</formItem>");

      buffer.append("<formItem type=\"string_choice\"  id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"\" readOnly=\"false\">");
      i = ((Vector)statusesNotClosedPerProject.get(projectDbInstanceId + "-" + projectId)).iterator();
      while (i.hasNext())
      {
        buffer.append("<choice value=\"" + i.next() + "\"/>");
      }
      buffer.append("</formItem>");

      buffer.append("<formItem type=\"string\"         id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
      buffer.append("<formItem type=\"html\"           id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.Description") + "\" width=\"450\" height=\"110\" value=\"\" readOnly=\"false\" mode=\"edit\"/>");
      buffer.append("</form>");
      
      return buffer.toString();
    }
    
    return null;
  }

  /**
   * Rebuilds the five per-project maps from scratch, keyed by full project id. For each
   * project, it finds which custom-field instances hold type, state and priority, then loads the
   * value names of each. The maps belong to this instance, so each connector keeps its own.
   */
  private void loadProjectSettings()
  {
    // Fields are matched by the lowercase prefix of their name: type, stat or état, and priorit,
    // so State and Status both match stat. If several fields match one prefix, the last in the
    // response wins, and an unmatched role keeps the empty id. An empty response ends the whole
    // method, leaving later projects out of the maps; a failed request shows a dialog, and the
    // value lists are still requested with the ids found so far.
    String typeFieldId="";
    String priorityFieldId="";
    String statusFieldId="";
    
    Vector acceptableTypes;
    Vector acceptableClosedStatus;
    Vector acceptableStatus;
    Vector acceptableNotClosedStatus;
    Vector acceptablePriorities;

    typesPerProject = new HashMap();
    statusesNotClosedPerProject = new HashMap();
    statusesClosedPerProject = new HashMap();
    statusesPerProject = new HashMap();
    prioritiesPerProject = new HashMap();
    
    Iterator j = projectIds.iterator();
    while (j.hasNext())
    {
      String projectId = (String)j.next();
      
      // Ids and lists are reset per project so one project's fields do not carry over to the next.
      typeFieldId = "";
      priorityFieldId = "";
      statusFieldId = "";

      acceptableTypes = new Vector();
      acceptableNotClosedStatus = new Vector();
      acceptableClosedStatus = new Vector();
      acceptableStatus = new Vector();
      acceptablePriorities = new Vector();
  
      // project ids have the form <db instance id>-<local id>

      try
      {
        String response = client.get("admin/projects/" + projectId + "/customFields?fields=field(name),id,bundle(id)");
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "jsonContent=" + response);
        
        if (response == null || response.length() == 0)
        {
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
          return;
        }

        JSONArray json = new JSONArray(response);
        
        if (json != null)
        {
          for (int i = 0; i < json.length(); i++)
          {
            // An entry lacking bundle, field or id throws inside this block and is skipped
            // silently.
            try
            {
              JSONObject entry = (JSONObject)json.get(i);
              
              JSONObject bundle = entry.getJSONObject("bundle");
              JSONObject field = entry.getJSONObject("field");
              
              // The field instance id is kept, because the value requests below address the field
              // through admin/projects/<id>/customFields/<field instance id>.
              String fieldInstanceId = entry.getString("id");
              String typeId = bundle.getString("id");
              String fieldName = field.getString("name");
              
              if (fieldName.toLowerCase().startsWith("type"))
              {
                typeFieldId = fieldInstanceId;
              }
              else if (fieldName.toLowerCase().startsWith("stat") || fieldName.toLowerCase().startsWith("\u00e9tat"))
              {
                statusFieldId = fieldInstanceId;
              }
              else if (fieldName.toLowerCase().startsWith("priorit"))
              {
                priorityFieldId = fieldInstanceId;
              }
            }
            catch (Exception e)
            { }
          }
        }
        else {
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"root\"...");
          return;
        }
      }
      catch (Exception e)
      {
        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while getting custom field id...");
        
        JOptionPane.showMessageDialog(null, 
            "<html><body>An error has been detected while retrieving issue types from the YouTrack server<br/>A network failure has occured</body></html>", 
            "Connection Error", 
            JOptionPane.INFORMATION_MESSAGE);
      }
      
      // Both state lists come from the same field; loadStateValues splits its values by name, and
      // a null result from an empty response becomes an empty list below so the combined list can
      // be built.
      acceptableTypes = loadBundleValues(projectId, typeFieldId, "type");
      acceptableNotClosedStatus = loadStateValues(projectId, statusFieldId, "status", false);
      acceptableClosedStatus = loadStateValues(projectId, statusFieldId, "status", true);
      // The full list is not-closed followed by closed. A part that came back null is treated as
      // empty.
      if (acceptableNotClosedStatus == null)
        acceptableNotClosedStatus = new Vector();
      if (acceptableClosedStatus == null)
        acceptableClosedStatus = new Vector();
      acceptableStatus.addAll(acceptableNotClosedStatus); 
      acceptableStatus.addAll(acceptableClosedStatus); 
      acceptablePriorities = loadBundleValues(projectId, priorityFieldId, "priority");

      // types are SPECIFIC TO THE PROJECT ID (defined in admin/projects/<id>/customFields)
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving all TYPES for project " + projectId + "...");
      typesPerProject.put(projectId, acceptableTypes);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving all STATUS not closed for project " + projectId + "...");
      statusesNotClosedPerProject.put(projectId, acceptableNotClosedStatus);

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving all STATUS closed for project " + projectId + "...");
      statusesClosedPerProject.put(projectId, acceptableClosedStatus);

      // statuses are SPECIFIC TO THE PROJECT ID (defined in admin/projects/<id>/customFields)
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving all STATUS for project " + projectId + "...");
      statusesPerProject.put(projectId, acceptableStatus);

      // priorities are SPECIFIC TO THE PROJECT ID (defined in admin/projects/<id>/customFields)
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving all PRIORITIES for project " + projectId + "...");
      prioritiesPerProject.put(projectId, acceptablePriorities);

      System.out.println("- - - acceptableTypesPerProject           = " + typesPerProject);
      System.out.println("- - - acceptableStatusPerProject          = " + statusesPerProject);
      System.out.println("- - - acceptableStatusNotClosedPerProject = " + statusesNotClosedPerProject);
      System.out.println("- - - acceptableStatusClosedPerProject    = " + statusesClosedPerProject);
      System.out.println("- - - acceptablePrioritiesPerProject      = " + prioritiesPerProject);
    }
  }
    
  /**
   * Reads the state field's value names and keeps either the closed ones, when keepClosedOnly is
   * true, or the rest. A name counts as closed when its lowercase form starts with fix, won't fix,
   * dupli, incompl, obsol, can't repro, termi, done, fini or valid; e.g. Fixed and Won't fix are
   * closed, In Progress and Open are not. semantic only labels trace output. Returns null on an
   * empty response; a failure shows a dialog and returns the names read so far.
   */
  private Vector loadStateValues(String projectId, String stateFieldId, String semantic, boolean keepClosedOnly) 
  {
    Vector output = new Vector();
    
    try
    {
      String response = client.get("admin/projects/" + projectId + "/customFields/" + stateFieldId + "/bundle/values?fields=id,name");
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "jsonContent=" + response);
      
      if (response == null || response.length() == 0)
      {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      }
  
      JSONArray json = new JSONArray(response);
      
      if (json != null)
      {
        for (int i = 0; i < json.length(); i++)
        {
          JSONObject entry = (JSONObject)json.get(i);
          
          String valueName = entry.getString("name");
          CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "- " + semantic + ": " + valueName);
          
          if (valueName.toLowerCase().startsWith("fix") || valueName.toLowerCase().startsWith("won't fix") ||
              valueName.toLowerCase().startsWith("dupli") || valueName.toLowerCase().startsWith("incompl") ||
              valueName.toLowerCase().startsWith("obsol") || valueName.toLowerCase().startsWith("can't repro") ||
              valueName.toLowerCase().startsWith("termi") || valueName.toLowerCase().startsWith("done") ||
              valueName.toLowerCase().startsWith("fini") || valueName.toLowerCase().startsWith("valid"))
          {
            if (keepClosedOnly)
              output.add(valueName);
          }
          else
          {
            if (!keepClosedOnly)
              output.add(valueName);
          }
        }
      }
      else {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"root\"...");
        return null;
      }
    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while getting priorities...");
      
      JOptionPane.showMessageDialog(null, 
          "<html><body>An error has been detected while retrieving issue types from the YouTrack server<br/>A network failure has occured</body></html>", 
          "Connection Error", 
          JOptionPane.INFORMATION_MESSAGE);
    }
    
    return output;
  }
  
  /**
   * Same request as loadStateValues but keeps every value name in server order; bundleId is placed
   * in the path as the field instance id. Returns null on an empty response; a failure shows a
   * dialog and returns the names read so far.
   */
  private Vector loadBundleValues(String projectId, String bundleId, String semantic)
  {
    Vector output = new Vector();
    
    try
    {
      String response = client.get("admin/projects/" + projectId + "/customFields/" + bundleId + "/bundle/values?fields=id,name");
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "jsonContent=" + response);

      if (response == null || response.length() == 0)
      {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      }

      JSONArray json = new JSONArray(response);
      
      if (json != null)
      {
        for (int i = 0; i < json.length(); i++)
        {
          JSONObject entry = (JSONObject)json.get(i);
          
          String valueName = entry.getString("name");
          CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "- " + semantic + ": " + valueName);

          output.add(valueName);
        }
      }
      else {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while parsing \"root\"...");
        return null;
      }
    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while getting priorities...");
      
      JOptionPane.showMessageDialog(null, 
          "<html><body>An error has been detected while retrieving issue types from the YouTrack server<br/>A network failure has occured</body></html>", 
          "Connection Error", 
          JOptionPane.INFORMATION_MESSAGE);
    }

    return output;
  }

  /**
   * Reads items 50, 5, 10, 1 and 2 from form, the ids getEmptyForm emits, posts a JSON body
   * setting summary, description and the Type, Priority and State custom fields, then refreshes
   * the project's table so the new issue's readable key can be found. The returned descriptor
   * carries Open with the text 20, matching getStatusWeight of Open, whichever state was chosen.
   * Returns null on an empty response, or on a failure after a dialog.
   */
  @Override
  public CExternalIssueDescriptor createIssue(String projectName, FormPanel form)
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "container=" + projectName);
    
    int projectId = findProjectId(projectName);
    
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectId=" + projectId);
    
    String issueType = form.getItemValue(50);
    String priority = form.getItemValue(5);
    String state = form.getItemValue(10);
    String issueName = form.getItemValue(1);
    String issueDescription = form.getItemValue(2);
    
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectId                            = " + projectId);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "issueTypeStr                         = " + issueType);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "priorityStr                          = " + priority);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "stateStr                             = " + state);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "defectName                           = " + issueName);
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "defectDescriptionAndStepsToReproduce = " + issueDescription);

    String formattedDefectName = issueName;
    String formattedDefectDescriptionAndStepsToReproduce = issueDescription;

    // The name becomes plain text and the description is converted to the tracker's format; null
    // values are passed on unconverted.
    if (issueName != null)
    {
      // we transform the pseudo html code to simple text
     formattedDefectName = CConversionUtils.pseudoHtmlToPlainTextFormatting(issueName);
    }

    if (issueDescription != null)
    {
      formattedDefectDescriptionAndStepsToReproduce = ReportFieldUtils.toTrackerFormat((short)15, issueDescription);
    }

    StringBuffer postData = new StringBuffer();
    postData.append("{");
    // The project id is the full id rebuilt from the cached prefix; an unknown label gives local
    // id -1, e.g. prefix 0 yields 0--1.
    postData.append("   \"project\":{\"id\":\"" + makeProjectId(projectId) + "\"},");
    postData.append("   \"summary\": \"" + CTextUtils.escapeJsonValue(formattedDefectName) + "\",");
    // The description is HTML-escaped before JSON escaping, while the summary here is only
    // JSON-escaped.
    postData.append("   \"description\": \"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(formattedDefectDescriptionAndStepsToReproduce)) + "\",");
    postData.append("   \"customFields\": [");
    postData.append("      {");
    postData.append("         \"name\": \"Type\",");
    postData.append("         \"$type\": \"SingleEnumIssueCustomField\",");
    postData.append("         \"value\": {");
    postData.append("            \"name\": \"" + CTextUtils.escapeJsonValue(issueType) + "\"");
    postData.append("         }");
    postData.append("      },");
    postData.append("      {");
    postData.append("         \"name\": \"Priority\",");
    postData.append("         \"$type\": \"SingleEnumIssueCustomField\",");
    postData.append("         \"value\": {");
    postData.append("           \"name\": \"" + CTextUtils.escapeJsonValue(priority) + "\"");
    postData.append("         }");
    postData.append("      },");
    postData.append("      {");
    postData.append("         \"name\": \"State\",");
    postData.append("         \"$type\": \"StateIssueCustomField\",");
    postData.append("         \"value\": {");
    postData.append("           \"name\": \"" + CTextUtils.escapeJsonValue(state) + "\"");
    postData.append("         }");
    postData.append("      }");
    postData.append("   ]");
    postData.append("}");
    
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "postData=" + postData.toString());
    
    try
    {
      String response = client.post("issues", postData.toString());
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "jsonContent=" + response);

      if (response == null || response.length() == 0)
      {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      }

      JSONObject json = new JSONObject(response);
      if (json != null)
      {
        String issueIdStr = json.getString("id");
        
        int issueId = parseIssueId(issueIdStr);
        
        // applyFilter must run before the lookup: createDefectDescriptor searches projectIssues,
        // which does not yet hold the new issue. A null descriptor leaves the key as the empty
        // string.
        applyFilter(projectName);
        
        CDefectDescriptor defect = createDefectDescriptor(null, 0, issueId);
    
        String strKey = "";
        
        if (defect != null)
          strKey = defect.key;
  
        try
        {
          return new CExternalIssueDescriptor(issueId,
                                              strKey,
                                              issueType,
                                              "Open",
                                              "20",
                                              priority,
                                              issueName,
                                              issueDescription);
        }
        catch (Exception e)
        {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't convert " + issueId + " to integer: " + e.getMessage());
          return null;
        }
      }
    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while creating issue...");
      
      JOptionPane.showMessageDialog(null, 
          "<html><body>An error has been detected while creating an issue on the YouTrack server<br/>A network failure has occured</body></html>", 
          "Connection Error", 
          JOptionPane.INFORMATION_MESSAGE);
    }
    return null;
  }
  
  /**
   * Variant for XML form input: values are taken from xmlForm by item id, items 50, 5, 10 and 1 as
   * values and item 2 as element content. It differs from createIssue by loading projects with
   * settings first, HTML-escaping the summary as well, posting to issues/ and, on failure, tracing
   * the message without a dialog. Returns null for an empty form, an empty response or a failure.
   */
  @Override
  public CExternalIssueDescriptor createExternalIssueDescriptor(String projectName, String xmlForm)
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "container=" + projectName);
    
    // the project settings that applyFilter reads, loaded as the tree loads them (the REST server may have no tree yet)
    getProjects(true);

    int projectId = findProjectId(projectName);
    
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectId=" + projectId);

    // Checked after project loading, so an empty form still costs a project and settings reload.
    if (xmlForm == null || xmlForm.length() == 0)
    {
      CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
      return null;
    }

    String issueType = JsonApiHelper.getFormItemValue(xmlForm, 50);
    String priority = JsonApiHelper.getFormItemValue(xmlForm, 5);
    String state = JsonApiHelper.getFormItemValue(xmlForm, 10);
    String issueName = JsonApiHelper.getFormItemValue(xmlForm, 1);
    String issueDescription = JsonApiHelper.findFormItemContent(xmlForm, 2);

    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectId                                     = " + projectId);
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "issueTypeStr                                  = " + issueType);
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "priorityStr                                   = " + priority);
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "stateStr                                      = " + state);
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "defectName                                    = " + issueName);
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "defectDescriptionAndStepsToReproduce          = " + issueDescription);

    String formattedDefectName = issueName;
    String formattedDefectDescriptionAndStepsToReproduce = issueDescription;

    if (issueName != null)
    {
      // we transform the pseudo html code to simple text
      formattedDefectName = CConversionUtils.pseudoHtmlToPlainTextFormatting(issueName);
    }

    if (issueDescription != null)
    {
      formattedDefectDescriptionAndStepsToReproduce = ReportFieldUtils.toTrackerFormat((short)15, issueDescription);
    }

    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "formattedDefectName                           = " + formattedDefectName);
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "formattedDefectDescriptionAndStepsToReproduce = " + formattedDefectDescriptionAndStepsToReproduce);
    
    StringBuffer postData = new StringBuffer();
    postData.append("{");
    postData.append("   \"project\":{\"id\":\"" + makeProjectId(projectId) + "\"},");
    postData.append("   \"summary\": \"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(formattedDefectName)) + "\",");
    postData.append("   \"description\": \"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(formattedDefectDescriptionAndStepsToReproduce)) + "\",");
    postData.append("   \"customFields\": [");
    postData.append("      {");
    postData.append("         \"name\": \"Type\",");
    postData.append("         \"$type\": \"SingleEnumIssueCustomField\",");
    postData.append("         \"value\": {");
    postData.append("            \"name\": \"" + CTextUtils.escapeJsonValue(issueType) + "\"");
    postData.append("         }");
    postData.append("      },");
    postData.append("      {");
    postData.append("         \"name\": \"Priority\",");
    postData.append("         \"$type\": \"SingleEnumIssueCustomField\",");
    postData.append("         \"value\": {");
    postData.append("           \"name\": \"" + CTextUtils.escapeJsonValue(priority) + "\"");
    postData.append("         }");
    postData.append("      },");
    postData.append("      {");
    postData.append("         \"name\": \"State\",");
    postData.append("         \"$type\": \"StateIssueCustomField\",");
    postData.append("         \"value\": {");
    postData.append("           \"name\": \"" + CTextUtils.escapeJsonValue(state) + "\"");
    postData.append("         }");
    postData.append("      }");
    postData.append("   ]");
    postData.append("}");

    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "postData=" + postData.toString());

    try
    {
      String newJsonContent = client.post("issues/", postData.toString());
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "new jsonContent=" + newJsonContent);
      
      if (newJsonContent == null || newJsonContent.length() == 0)
      {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      }

      JSONObject json = new JSONObject(newJsonContent);
      if (json != null)
      {
        String issueIdStr = json.getString("id");
        
        int issueId = parseIssueId(issueIdStr);
        
        applyFilter(projectName);
        
        CDefectDescriptor defect = createDefectDescriptor(null, 0, issueId);
    
        String strKey = "";
        
        if (defect != null)
          strKey = defect.key;
  
        try
        {
          return new CExternalIssueDescriptor(issueId,
                                              strKey,
                                              issueType,
                                              "Open",
                                              "20",
                                              priority,
                                              issueName,
                                              issueDescription);
        }
        catch (Exception e)
        {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't convert " + issueId + " to integer: " + e.getMessage());
          return null;
        }
      }
    }
    catch (Exception e)
    {
      CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while creating issue...: " + e.getMessage());
    }
    return null;
  }
  
  /**
   * Reports whether issues changed since timestamp in one project: it reloads the project list
   * without settings, takes the first project the Hashtable enumeration yields, and asks for at
   * most two issue ids created or updated on or after that moment. Returns true when the server
   * returns at least one; false for no projects, no match, an empty response or a failure, the
   * last after a dialog. Only the project, date and type clauses are applied; state and
   * filterQuery are not.
   */
  @Override
  public boolean checkSession(HttpSession httpSession, long timestamp)
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "changesOccurredSince_API(" + CCalendarUtils.millisTimeUTCToDateString(timestamp) + ")");

    issueGroups = loadProjects(httpSession, false);
    
    if (issueGroups.size() > 0)
    {
      Enumeration e = issueGroups.keys();
      if (e.hasMoreElements())
      {
        int projectId = ((Integer)e.nextElement()).intValue();
        String projectName = ((LabeledItem)issueGroups.get(projectId)).label;
  
        String typeFilterQuery = "";
        
        // Without a session no type clause is added.
        if (httpSession != null)
        {
          // if logged in, check if a new custom filter has been specified
          String filterIssueTypes = (String)httpSession.getAttribute("thirdparty.bugtracking.filter.issuetypes");
        
          if (filterIssueTypes == null || filterIssueTypes.trim().length() <= 0)
          {
            // - - - - apply settings filters
            typeFilterQuery = buildTypeFilter((Vector)typesPerProject.get(projectDbInstanceId + "-" + projectId), 
                                              this.filterIssueTypes);
          }
          else
          {
            // - - - - apply user preferences
            typeFilterQuery = buildTypeFilter((Vector)typesPerProject.get(projectDbInstanceId + "-" + projectId), 
                                              CConversionUtils.delimitedStringToStringVector(filterIssueTypes, ";"));
          }
        }
        
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "final typeFilterQuery   = " + typeFilterQuery);
        
        // Unlike loadProjectIssues, each clause is URL-escaped up front and the parts are joined
        // with %20and%20, the encoded form of ' and '.
        String projectFilterQuery = (projectName.indexOf(" ") >= 0) ?
                                    CTextUtils.escapeURLString("project: {" + projectName + "}") :
                                    CTextUtils.escapeURLString("project: " + projectName);
                                    
        String finalTypeFilterQuery = CTextUtils.escapeURLString(typeFilterQuery);
    
        System.out.println("- - - - projectFilter = " + projectFilterQuery);
        System.out.println("- - - - typeFilter    = " + finalTypeFilterQuery);
    
        int page = 1;
        int startIndex = 0;
    
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "retrieving issues (page=" + page + " startIndex=" + startIndex + ")...");
    
        // Two results are enough to decide, and only ids are requested.
        String options = "&$skip=" + startIndex + "&$top=" + 2;
    
        // Matches issues created or updated at or after timestamp, with the date text produced by
        // CCalendarUtils.millisTimeToDateString.
        String update = CTextUtils.escapeURIString("(created:>=" + CCalendarUtils.millisTimeToDateString(timestamp) + " or updated:>=" + CCalendarUtils.millisTimeToDateString(timestamp) + ")");
        String modifiedIssuesFilter = "%20and%20" + update;
        
        try
        {
          String issueFields = "id";
          
          String response = client.get("issues?fields=" + issueFields + options 
                                       + "&query=" 
                                       + projectFilterQuery
                                       + modifiedIssuesFilter
                                       + ((finalTypeFilterQuery.trim().length() > 0) ? "%20and%20" + finalTypeFilterQuery : "")
                                       + "");
          
          if (response == null || response.length() == 0)
          {
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
            return false;
          }

          JSONArray json = new JSONArray(response);
          if (json == null)
            return false;
          
          CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there are " + json.length() + " issues to retrieve");

          // An empty array means no issue in that project changed since timestamp.
          if (json.length() == 0)
            return false;
          
          for (int i = 0; i < json.length(); i++)
          {
            JSONObject issue = (JSONObject)json.get(i);
          }
          
          return true;
        }
        catch (Exception excp)
        {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while retrieving bugs (page=" + page + " startIndex=" + startIndex + ")...");
          excp.printStackTrace();
          
          JOptionPane.showMessageDialog(null, 
              "<html><body>An error has been detected while retrieving some bugs from the YouTrack server<br/>A network failure has occured</body></html>", 
              "Connection Error", 
              JOptionPane.INFORMATION_MESSAGE);
          
          return false;
        }
      }
    }
    
    return false;
  }
  
  /**
   * Maps a state name, ignoring case, to 10 for Submitted, 20 for Open, 30 for To be discussed, In
   * Progress and Reopened, and 40 for Fixed, Won't fix, Duplicate, Incomplete, Obsolete, Can't
   * reproduce and Terminé. Any other name, Undefined included, gives 20. st must be non-null.
   */
  @Override
  public short getStatusWeight(String st)
  {
    if (st.equalsIgnoreCase("Submitted"))
      return 10;

    else if (st.equalsIgnoreCase("Open"))
      return 20;

    else if (st.equalsIgnoreCase("To be discussed") || st.equalsIgnoreCase("In Progress") || st.equalsIgnoreCase("Reopened"))
      return 30;

    else if (st.equalsIgnoreCase("Fixed") || st.equalsIgnoreCase("Won't fix") || st.equalsIgnoreCase("Duplicate") || st.equalsIgnoreCase("Incomplete") || st.equalsIgnoreCase("Obsolete") || st.equalsIgnoreCase("Can't reproduce")
        || st.equalsIgnoreCase("Termin\u00e9"))
      return 40;

    else
      return 20;
  }

  /**
   * Show-stopper, Critical and Major give 10; every other name, whether Minor, Normal or an
   * unknown value such as Undefined, gives 20.
   */
  @Override
  public short getPriorityWeight(String prio)
  {
    if (prio.equalsIgnoreCase("Show-stopper") || prio.equalsIgnoreCase("Critical")|| prio.equalsIgnoreCase("Major"))
      return 10;

    else if (prio.equalsIgnoreCase("Minor") || prio.equalsIgnoreCase("Normal"))
      return 20;

    else
      return 20;
  }

  // -----------------------------------------------------------------------------------------------------------------------------------

  private int parseIssueId(String idStr)
  {
    // Splits a server id at its first '-': the prefix is cached once in issueDbInstanceId and the
    // rest is returned as an int, e.g. 2-45 gives 45. Later ids are not compared with the cached
    // prefix. A parse failure returns -1; with no prefix cached yet, an id without '-' fails
    // because substring(0, -1) throws.
    try
    {
      if (issueDbInstanceId < 0)
      {
        issueDbInstanceId = Integer.parseInt(idStr.substring(0, idStr.indexOf("-")));

        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "-----------------------------------");
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "YOUTRACK ISSUE DB INSTANCE ID: " + issueDbInstanceId);
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "-----------------------------------");
      }
      return Integer.parseInt(idStr.substring(idStr.indexOf("-")+1));
    }
    catch (Exception e)
    {
      return -1;
    }
  }

  /**
   * Inverse of parseIssueId: joins the cached prefix and a local id, e.g. 2 and 45 give 2-45;
   * before any issue id is parsed the prefix is -1, giving -1-45.
   */
  private String makeIssueId(int localId)
  {
    try
    {
      return issueDbInstanceId + "-" + localId;
    }
    catch (Exception e)
    {
      return "0-0";
    }
  }

  /**
   * Same splitting for project ids, caching projectDbInstanceId from the first well-formed id,
   * e.g. 0-12 gives 12; a failure gives -1.
   */
  private int parseProjectId(String idStr)
  {
    try
    {
      if (projectDbInstanceId < 0)
      {
        projectDbInstanceId = Integer.parseInt(idStr.substring(0, idStr.indexOf("-")));

        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "-----------------------------------");
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "YOUTRACK PROJECT DB INSTANCE ID: " + projectDbInstanceId);
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "-----------------------------------");

      }
      return Integer.parseInt(idStr.substring(idStr.indexOf("-")+1));
    }
    catch (Exception e)
    {
      return -1;
    }
  }
  
  
  /**
   * Rebuilds a full project id from the cached prefix, the form used in request bodies and as the
   * key of the per-project maps.
   */
  private String makeProjectId(int localId)
  {
    try
    {
      return projectDbInstanceId + "-" + localId;
    }
    catch (Exception e)
    {
      return "0-0";
    }
  }

  /**
   * Linear search of issueGroups for the project whose LabeledItem label equals projectName
   * exactly; returns its local id or -1. issueGroups must be loaded, and with duplicate labels the
   * first one enumerated wins.
   */
  private int findProjectId(String projectName)
  {
    Enumeration e = issueGroups.keys();
    while (e.hasMoreElements())
    {
      int projectId = ((Integer)e.nextElement()).intValue();
      if (((LabeledItem)issueGroups.get(projectId)).label.equals(projectName))
        return projectId;
    }
    return -1;
  }


  /**
   * Builds the state part of a YouTrack query.
   * 
   * @param projectAcceptableStates acceptable states from the project settings
   * @param settingsStatus states requested by the settings
   * @param acceptableClosedStatus closed states of the project, excluded when no state is requested and closed ones are not required
   * @param requireClosed whether closed issues are included
   * @return the state filter, or an empty string
   */
  public static String buildStatusFilter(Vector projectAcceptableStates, Vector settingsStatus, Vector acceptableClosedStatus, boolean requireClosed)
  {
    // Requested states are first reduced to those the project accepts. Example: requested [Open,
    // In Progress, Foo] with acceptable [Open, In Progress] gives State: Open, {In Progress};
    // names with a space are trimmed and braced. With nothing requested and requireClosed false,
    // closed states are negated, e.g. [Fixed, Won't fix] gives State: -Fixed, -{Won't fix}. With
    // nothing requested and requireClosed true the result is empty; if requests exist but none is
    // acceptable, it is the bare text State: .
    Vector filteredSettingsStatus;
    StringBuffer statusFilterQueryBuffer = new StringBuffer();

    System.out.println("*** settingsStatus  = " + settingsStatus);
    System.out.println("*** projectAcceptableStates = " + projectAcceptableStates);

    filteredSettingsStatus = new Vector();
    Iterator i = settingsStatus.iterator();
    while (i.hasNext())
    {
      String status = (String)i.next();
      
      if (projectAcceptableStates.contains(status))
        filteredSettingsStatus.add(status);
    }
    
    System.out.println("*** filteredSettingsStatus (corrected version of what is in the settings) = " + filteredSettingsStatus);
    
    // The branch is chosen by the raw request list, not the filtered one.
    if (settingsStatus.isEmpty())
    {
      if (!requireClosed && (acceptableClosedStatus != null && acceptableClosedStatus.size() > 0))
      {
        statusFilterQueryBuffer.append("State: ");
        
        for (int ii = 0; ii < acceptableClosedStatus.size(); ii++)
        {
          String state = (String)acceptableClosedStatus.get(ii);
          
          if (state.contains(" "))
            statusFilterQueryBuffer.append("-{" + state + "}");
          else
            statusFilterQueryBuffer.append("-" + state);
          
          if (ii < acceptableClosedStatus.size()-1)
          {
            statusFilterQueryBuffer.append(", ");
          }
        }
      }
    }
    else
    {
      statusFilterQueryBuffer.append("State: ");
  
      for (int ii = 0; ii < filteredSettingsStatus.size(); ii++)
      {
        if (((String)filteredSettingsStatus.get(ii)).contains(" "))
          statusFilterQueryBuffer.append("{" + ((String)filteredSettingsStatus.get(ii)).trim() + "}");
        else
          statusFilterQueryBuffer.append(((String)filteredSettingsStatus.get(ii)).trim());
        
        if (ii < filteredSettingsStatus.size()-1)
        {
          statusFilterQueryBuffer.append(", ");
        }
      }
    }

    System.out.println("******************* statusFilterQueryBuffer = " + statusFilterQueryBuffer);

    return statusFilterQueryBuffer.toString();
  }

  /**
   * Keeps requested types the project accepts and lists them after Type:, bracing names with a
   * space, e.g. [Bug, Feature Request] gives Type: Bug, {Feature Request}. An empty request list
   * gives an empty string, meaning no type restriction; a non-empty list with no accepted type
   * gives the bare text Type: . projectAcceptableTypes must be non-null whenever settingsTypes is
   * not empty.
   */
  public static String buildTypeFilter(Vector projectAcceptableTypes, Vector settingsTypes)
  {
    Vector filteredSettingsTypes;
    StringBuffer typeFilterQueryBuffer = new StringBuffer();

    filteredSettingsTypes = new Vector();
    Iterator i = settingsTypes.iterator();
    while (i.hasNext())
    {
      String type = (String)i.next();
      
      if (projectAcceptableTypes.contains(type))
        filteredSettingsTypes.add(type);
    }

    if (!settingsTypes.isEmpty())
    {
      typeFilterQueryBuffer.append("Type: ");
      
      for (int ii = 0; ii < filteredSettingsTypes.size(); ii++)
      {
        if (((String)filteredSettingsTypes.get(ii)).contains(" "))
          typeFilterQueryBuffer.append("{" + ((String)filteredSettingsTypes.get(ii)).trim() + "}");
        else
          typeFilterQueryBuffer.append(((String)filteredSettingsTypes.get(ii)).trim());

        if (ii < filteredSettingsTypes.size()-1)
        {
          typeFilterQueryBuffer.append(", ");
        }
      }
    }

    return typeFilterQueryBuffer.toString();
  }
}
