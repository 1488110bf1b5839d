/*
 * Connects the application's defect tracking to a GitLab server through its REST API: it lists
 * accessible projects, caches their issues, renders them as tree nodes, JSON or XML, shows issue
 * details and creates new issues. Most read paths first call clearSession, which rebuilds the
 * inherited issueGroups table (project id to LabeledItem) and projectIssues table (project id as a
 * decimal string to a table of ItemRecords keyed by global issue id). The issueProjectIds and
 * issueIids maps remember, per global issue id, the owning project and the per-project iid, so
 * detail requests and links can be built later. Issue creation adds to those maps too. Reloads run
 * under the instance lock through the synchronized clearSession, and each reload replaces the
 * cached tables rather than editing them.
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
 * Engine for one configured bug-tracking connector, chosen by connectorIndex and stored in the
 * inherited currentIndex; that index also selects the URL pattern used for issue links.
 */
public class GitLabEngine2 extends AbstractQueryEngine implements ImportTask, NumericValues {

  /**
   * REST client holding the server URL and the credential chosen by the constructor; every GitLab
   * request in this class goes through its get or post.
   */
  public final GitLabClient apiClient;
  /**
   * Path prefix placed, followed by a slash when non-blank, before the project listing, project
   * search and cross-project issue requests; per-project and per-issue requests are built without
   * it.
   */
  private final String urlPostfix;
  /**
   * Project names from the semicolon-separated filter, e.g. "alpha;beta" gives two entries; when
   * non-empty, loadProjects searches for each name instead of listing every project.
   */
  private final Vector filterProjectKeys;
  /**
   * Server-side state filter, sent as the &state= value unless the session supplies a non-blank
   * override during clearSession.
   */
  private final String filterStatus;
  private final String filterIssueTypes;
  /**
   * Raw query fragment appended after an '&' to each per-project issue listing, e.g. "labels=bug"
   * becomes "&labels=bug"; it is not escaped, so it must already be valid URL syntax.
   */
  private final String filterCustomArgument;
  /**
   * Issue type choices last produced by loadIssueTypes, iterated by getEmptyForm when building the
   * type list.
   */
  private Vector issueTypes;
  /**
   * Global issue id to per-project iid, filled by clearSession and by issue creation; nothing here
   * clears it, so entries survive reloads.
   */
  private final Hashtable issueIids = new Hashtable();
  /**
   * Global issue id to the owning project id; together with issueIids this lets loadSession turn a
   * global id back into a projects/{project}/issues/{iid} request.
   */
  private final Hashtable issueProjectIds = new Hashtable();

  /**
   * Reads every setting for the connector from the saved bug-tracking configuration. The password
   * argument is the current campaign name only when authentication uses the user's login
   * credentials, a campaign name is set, and either user-based settings are off or the user's
   * stored username is blank; in every other case it is the configured password. The username is
   * passed as an empty string.
   */
  public GitLabEngine2(int connectorIndex) {
    this(connectorIndex, 
         AppSettings.bugTrackingConfigBackup.urlXmlRpcServer[connectorIndex],
         AppSettings.bugTrackingConfigBackup.urlXmlRpcServerPostfixIssues[connectorIndex],
         "",
         AppSettings.bugTrackingConfigBackup.authentication[connectorIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppSettings.currentCampaignName != null && (! AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[connectorIndex] || AppSettings.userPreferences.thirdPartyBugTrackingUsername[connectorIndex] == null || AppSettings.userPreferences.thirdPartyBugTrackingUsername[connectorIndex].trim().length() <= 0) ? AppSettings.currentCampaignName : AppSettings.bugTrackingConfigBackup.getPassword(connectorIndex),
         AppSettings.bugTrackingConfigBackup.filterProjects[connectorIndex],
         AppSettings.bugTrackingConfigBackup.filterStatus[connectorIndex],
         AppSettings.bugTrackingConfigBackup.filterIssueTypes[connectorIndex],
         AppSettings.bugTrackingConfigBackup.filterCustomArgument[connectorIndex]
    );
  }

  /**
   * Stores the filters and builds the API client; nothing is fetched here, so the first
   * clearSession or getProjects call does the network work. GitLabClient is given only the
   * connector index, the URL and the password.
   */
  public GitLabEngine2(int connectorIndex, String url, String urlPostfix, String username, String password, String filterProject, String filterStatus, String filterIssueTypes, String filterCustomArgument) {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "instantiate the GitLab engine " + url + "...");

    this.currentIndex = connectorIndex;
    this.urlPostfix = urlPostfix;
    // Splits the filter on ';' into a Vector of project names that loadProjects matches against
    // the last segment of each project path.
    this.filterProjectKeys = CConversionUtils.delimitedStringToStringVector(filterProject, ";");
    this.filterStatus = filterStatus;
    this.filterIssueTypes = filterIssueTypes;
    this.filterCustomArgument = filterCustomArgument;

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "> url                           = " + url + ".");
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> server filterProjectKeyVector = " + filterProjectKeys + ".");
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> server filterStatusVector     = " + this.filterStatus + ".");
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> server filterIssueTypes       = " + this.filterIssueTypes + ".");
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "If running from the REST API server, the filters can be overwritten on the fly");
    
    this.apiClient = new GitLabClient(connectorIndex, url, password);
  }

  /**
   * Uses the count of accessible projects as a connectivity probe: the result is stored in
   * issueGroups, zero projects shows the localized invalid-connection dialog and aborts, and any
   * Throwable, including JSON parse errors, is printed and turned into RESULT_ABORT.
   */
  public short testConnection()  {
    try {
      issueGroups = getProjects();
      if (issueGroups.size() == 0) {
        DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content._Invalid_connection"), AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings"));
        return DatabaseSetup.RESULT_ABORT;
      } else {
        return DatabaseSetup.RESULT_OK;
      }
    } catch (Throwable t) {
      t.printStackTrace();
      return DatabaseSetup.RESULT_ABORT;
    }
  }

  /**
   * Fills parentNode with one node per project and one child node per cached issue, registering
   * each with the tree manager. The registry maps an issue's recordNumber to a CIdArrayDescriptor
   * whose idArray size and contents go into the issue node; issues absent from the registry get 0
   * and an empty list.
   */
  @Override
  public void populateTree(FilterableTreeNode parentNode, boolean ready, final HashMap registry) {
    DatabaseSetup.setStudioVisible(true);
    this.ready = ready;

    AppSettings.defectNodeIndex      = new Hashtable();
    AppSettings.defectSearchIndex  = new Hashtable();

    // Refetches projects and issues so issueGroups and projectIssues reflect the server at the
    // moment the tree is built.
    reloadIssues();

    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: " + issueGroups);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Project Issues actually accessible: " + projectIssues);
    if (issueGroups.size() > 0) {
      Integer projectIndex;
      ItemRecord aRecord;
      LabeledItem aProjectGroup;
      Hashtable anIssueGroup;
      FilterableTreeNode issueNode;
      FilterableTreeNode projectNode;

      Map.Entry projectGroup;
      // Projects are added in the order produced by sorting issueGroups by value; the resulting
      // map is still keyed by project id.
      Map<Integer,LabeledItem> sortedResults = CUtils.sortMapByValue(issueGroups);              
      Set set = sortedResults.entrySet();
      Iterator projectIterator = set.iterator();
      while (projectIterator.hasNext()) {
        projectGroup = (Map.Entry) projectIterator.next();
        projectIndex = (Integer) projectGroup.getKey();
        aProjectGroup = (LabeledItem) projectGroup.getValue();
        // projectIssues uses the project id as a String key, matching the projectIndex + "" keys
        // written by clearSession; an Integer key here would never match.
        anIssueGroup = (Hashtable) projectIssues.get("" + aProjectGroup.index);

        projectNode = new FilterableTreeNode(new DefectTreeNode((short) 3, projectIndex, aProjectGroup.label, aProjectGroup.value));
        parentNode.add(projectNode);
        ServiceLocator.getTreeManager().addNode((short) 9, projectNode);

        // Keys are global GitLab issue ids; sorting ascending and walking backwards yields
        // descending ids, e.g. 41, then 17, then 5.
        Integer[] keys = (Integer[]) anIssueGroup.keySet().toArray(new Integer[0]);
        Arrays.sort(keys);
        // most recent issues first
        for (int i = keys.length - 1; i >= 0; i--) {
          aRecord = (ItemRecord) anIssueGroup.get(keys[i]);
          // The registry is keyed by the issue's recordNumber; a missing entry means the issue has
          // no linked ids.
          CIdArrayDescriptor idArrayDescriptor = (CIdArrayDescriptor) registry.get(aRecord.recordNumber);

          DefectTreeNode dtn = new DefectTreeNode((short)10,
                                                  aRecord.recordNumber,
                                                  "[" + aRecord.recordKey + "] " + aRecord.recordName,
                                                  aRecord.recordSeverity,
                                                  aRecord.recordPriority, aRecord.recordLevel,
                                                  0,
                                                  (idArrayDescriptor == null ? 0 : idArrayDescriptor.idArray.size()),
                                                  (idArrayDescriptor == null ? new ArrayList() : idArrayDescriptor.idArray),
                                                  aRecord.recordKey,
                                                  aRecord.recordStatus,
                                                  aRecord.recordCategory,                           
                                                  aRecord.recordDate);
          issueNode = new FilterableTreeNode(dtn);
        
          projectNode.add(issueNode);
          ServiceLocator.getTreeManager().addNode((short) 9, issueNode);
        }
      }
    }

    DatabaseSetup.setStudioVisible(false);
  }

  /**
   * Appends one JSON object per project that has at least one issue, each holding a childs array
   * of issue objects, separated by commas but without enclosing brackets. Names are HTML-escaped
   * and then JSON-escaped; the T field is the idArray's toString from aRegistry, or [] when the
   * issue has no entry.
   */
  @Override
  public void appendXml(HttpSession aSession, int aConnectorIndex, short anEngineId,
                        String someFilters, StringBuffer aJsonBuffer, HashMap aRegistry) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting defect tree (API)...");

    this.ready = true;
    // The reload and the reads of issueGroups and projectIssues share one lock, so another
    // thread's clearSession cannot swap the tables while this output is being written.
    synchronized (this) {
    clearSession(aSession);

    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: " + issueGroups);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Project Issues actually accessible: " + projectIssues);
    if (issueGroups != null && issueGroups.size() > 0) {
      Integer projectIndex;
      LabeledItem aProjectGroup;
      Hashtable anIssueGroup;
      // Becomes true after the first emitted project so every later project is preceded by a
      // comma; projects skipped for having no issues never toggle it.
      boolean firstElement = false;

      Map.Entry projectGroup;
      Map<Integer, LabeledItem> sortedResults = CUtils.sortMapByValue(issueGroups);
      Set set = sortedResults.entrySet();
      Iterator projectIterator = set.iterator();
      while (projectIterator.hasNext()) {
        projectGroup = (Map.Entry) projectIterator.next();
        projectIndex = (Integer) projectGroup.getKey();
        aProjectGroup = (LabeledItem) projectGroup.getValue();
        anIssueGroup = (Hashtable) projectIssues.get("" + aProjectGroup.index);
        // A project with zero issues is left out of the output entirely; the lookup above relies
        // on clearSession creating a projectIssues entry for every issueGroups key.
        if (anIssueGroup.size() == 0) {
          continue;
        } else {
          if (firstElement != false) {
            aJsonBuffer.append(",");
          } else {
            firstElement = true;
          }
        }

        aJsonBuffer.append("{\"type\":\"fl\",");
        aJsonBuffer.append("\"cId\":" + anEngineId + ",");
        aJsonBuffer.append("\"cIndex\":" + aConnectorIndex + ",");
        aJsonBuffer.append("\"id\":" + projectIndex + ",");
        aJsonBuffer.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(aProjectGroup.label)) + "\",");
        aJsonBuffer.append("\"key\":\"" + CTextUtils.escapeJsonValue(aProjectGroup.value) + "\",");
        aJsonBuffer.append("\"childs\":[");

        Integer[] keys = (Integer[]) anIssueGroup.keySet().toArray(new Integer[0]);
        Arrays.sort(keys);

        for (int i = keys.length - 1; i >= 0; i--) {
          ItemRecord aRecord = (ItemRecord) anIssueGroup.get(keys[i]);
          CIdArrayDescriptor idArrayDescriptor = (CIdArrayDescriptor) aRegistry.get(aRecord.recordNumber);

          // Written as a raw JSON value, so the idArray's toString form must itself be valid JSON;
          // for a java.util list holding 3 and 8 it prints [3, 8].
          String childCountStr = (idArrayDescriptor == null ? "[]" : idArrayDescriptor.idArray.toString());

          // closed issues are only listed when ready
          if (ready || aRecord.recordSeverity != 50) {
            // The JSON keys are fed from differently named record fields: status/statusStr from
            // recordSeverity/recordStatus, severity/severityStr from
            // recordPriority/recordCategory, priority/priorityStr from recordLevel/recordDate, and
            // nbD is always 1.
            aJsonBuffer.append("{\"type\":\"d\",\"cId\":" + anEngineId + ",\"cIndex\":" + aConnectorIndex+ ",\"id\":" + aRecord.recordNumber + ",\"key\":\"" + CTextUtils.escapeJsonValue(aRecord.recordKey) + "\",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(aRecord.recordName)) + "\",\"status\":\"" + aRecord.recordSeverity + "\",\"statusStr\":\"" + CTextUtils.escapeJsonValue(aRecord.recordStatus) + "\",\"severity\":\"" + aRecord.recordPriority + "\",\"severityStr\":\"" + CTextUtils.escapeJsonValue(aRecord.recordCategory) + "\",\"priority\":\"" + aRecord.recordLevel + "\",\"priorityStr\":\"" + CTextUtils.escapeJsonValue(aRecord.recordDate) + "\",\"nbD\":1,\"T\":" + childCountStr + "}");
            // The comma is decided before knowing whether later issues will be written, so a
            // skipped last issue can leave a dangling comma.
            if (i > 0) {
              aJsonBuffer.append(",");
            }
          }

        }
        // Removes that dangling comma: with ids 9 and 4 where 4 is skipped, the buffer ends in
        // "}," after 9 and this turns it into "}" before "]}" closes the project. When no issue
        // was written the last character is '[', so nothing is removed.
        if (aJsonBuffer.charAt(aJsonBuffer.length() - 1) == ',') {
          aJsonBuffer.deleteCharAt(aJsonBuffer.length() - 1);
        }
        aJsonBuffer.append("]}");
      }
    }
    }

  }

  /**
   * Forces a full reload with no session, so only server-configured filters apply, then returns
   * the issue table of one project.
   */
  @Override
  public synchronized Hashtable getIssuesFor(String projectKey) {
    return loadIssues((HttpSession) null, projectKey);
  }

  /**
   * Reloads every project, applying the session's status override if present, and returns the
   * table for projectKey. The key must be the project id as a decimal string, because
   * projectIssues is keyed that way; any other key, such as a project name, yields null.
   */
  @Override
  public synchronized Hashtable loadIssues(HttpSession aSession, String projectKey) {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all GitLab issues in project " + projectKey + "...");
    this.clearSession(aSession);
    return (Hashtable) projectIssues.get(projectKey);
  }

  /**
   * Project listing without a session, so SessionAuthHelper is asked for folder access rights with
   * a null session.
   */
  private synchronized Hashtable getProjects() {
    return loadProjects((HttpSession) null);
  }

  /**
   * Builds a fresh table from project id to LabeledItem by one of three strategies: a search per
   * filtered name when filterProjectKeys is non-empty; otherwise a paged listing of all member
   * projects when access rights are null; otherwise a direct fetch of each permitted project id. A
   * request returning null or empty text is traced and contributes nothing, while malformed JSON
   * throws JSONException to the caller.
   */
  private synchronized Hashtable loadProjects(HttpSession aSession) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting all projects...");

    Hashtable aProjectSet = new Hashtable();
    // Null means no restriction. A non-null but empty Vector lets every search match through in
    // the filtered branch, yet yields no projects at all in the unfiltered branch.
    Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(aSession, this.currentIndex);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "connectorFolderAccessRights = " + connectorFolderAccessRights);

    if (filterProjectKeys.size() > 0) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "original filtered project (server + user pref) = " + filterProjectKeys);
      for (int i = 0; i < filterProjectKeys.size(); i++) {
        String projectKey = (String) filterProjectKeys.get(i);
        // Search results are narrowed below to exact matches on the last path segment; the key is
        // appended to the query without URL escaping.
        String jsonContent = apiClient.get(urlPostfix + (urlPostfix.trim().length() > 0 ? "/" : "") + "projects?include_subgroups=true&membership=true&simple=true&search=" + projectKey);
        if (jsonContent == null || jsonContent.length() == 0) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        } else {
          JSONArray jsonArray = new JSONArray(jsonContent);
          if (jsonArray != null && jsonArray.length() > 0) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ","there are " + jsonArray.length() + " projects matching \"" + projectKey + "\"");
            for (int j = 0; j < jsonArray.length(); j++) {

              JSONObject project = (JSONObject) jsonArray.get(j);
              int id = project.getInt("id");
              String pathWithNamespace = project.getString("path_with_namespace");
              // only keep projects whose last path segment matches the filter exactly
              int lastSlashPos = pathWithNamespace.lastIndexOf('/');
              // For "group/sub/alpha" and key "alpha" the segment after the last '/' matches and
              // the project is kept; "group/alpha-tools" gives "alpha-tools" and is dropped. A
              // path with no slash must equal the key as a whole.
              if ((lastSlashPos != -1) ? pathWithNamespace.substring(lastSlashPos + 1).equals(projectKey) : pathWithNamespace.equals(projectKey)) {
                if (connectorFolderAccessRights != null && connectorFolderAccessRights.size() > 0 ) {
                  // contains relies on autoboxing id to Integer, so the rights Vector must hold
                  // Integer project ids for a match.
                  if (connectorFolderAccessRights.contains(id)) {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "adding " + pathWithNamespace + "...");
                    // Keyed by project id, so a project found through two filter names is stored
                    // once, holding the LabeledItem built for the later name.
                    aProjectSet.put(id, (Object) new LabeledItem(projectKey, CTextUtils.replaceForbiddenCharacters(pathWithNamespace), id));
                  }
                } else {
                  CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "adding " + pathWithNamespace + "...");
                  aProjectSet.put(id, (Object) new LabeledItem(projectKey, CTextUtils.replaceForbiddenCharacters(pathWithNamespace), id));
                }
              }
            }
          }
        }
      }
    } else { // GET ALL PROJECTS
      System.out.println("- - - NO SERVER PROJECT FILTER");

      if (connectorFolderAccessRights == null) {          
        // Pages of 100 starting at page 1; the request also sends archived=false.
        int pageIndex = 1, pageSize = 100;
        while (true) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "retrieving projects (pageIndex=" + pageIndex + " pageSize=" + pageSize + ")...");
          String paging = "&per_page=" + pageSize + "&page=" + pageIndex;
          String jsonContent = apiClient.get(urlPostfix + (urlPostfix.trim().length() > 0 ? "/" : "") + "projects?include_subgroups=true&membership=true&simple=true&archived=false" + paging);
          if (jsonContent == null || jsonContent.length() == 0) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
            break;
          }

          JSONArray jsonArray = new JSONArray(jsonContent);
          if (jsonArray != null && jsonArray.length() > 0) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there are " + jsonArray.length() + " projects");
            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject project = (JSONObject) jsonArray.get(i);
              int id = project.getInt("id");
              String key = project.getString("path");
              String projectName = project.getString("path_with_namespace");
              // skip projects whose path mentions "archive"
              if (!projectName.toLowerCase().contains("archive")) {
                aProjectSet.put(id, (Object) new LabeledItem(key, CTextUtils.replaceForbiddenCharacters(projectName), id));
              }
            }
            // a page smaller than the page size is the last one
            if (jsonArray.length() < pageSize) {
              break;
            }
            // With 250 projects the pages hold 100, 100 and 50 and the short third page stops the
            // loop; with exactly 200 the third request returns an empty array and the else branch
            // stops it.
            pageIndex++;
          } else {
            break;
          }
        }
      } else {
        if (connectorFolderAccessRights.size() > 0) {
          for (int i = 0; i < connectorFolderAccessRights.size(); i++) {
            // The cast unboxes the Vector element, so each entry must be an Integer project id.
            int projectId = (int) connectorFolderAccessRights.get(i);
            String jsonContent = apiClient.get("projects/" + projectId);
            if (jsonContent == null || jsonContent.length() == 0) {
              CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ","null returned data (i.e. due to invalid certificates?)");
            } else {
              JSONObject object = new JSONObject(jsonContent);
              if (object != null) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "project " + projectId + " found");
                String key = object.getString("path");
                String projectName = object.getString("path_with_namespace");
                // The first LabeledItem argument is the project's own path here and in the paged
                // branch, but the matched filter name in the filtered branch.
                aProjectSet.put(projectId, (Object) new LabeledItem(key, CTextUtils.replaceForbiddenCharacters(projectName), projectId));
              }
            }
          }
        }
      }
    }
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there are " + aProjectSet.size() + " projects");
    return aProjectSet;
  }

  /**
   * Full reload with no session, so only server-side filters apply.
   */
  @Override
  public void reloadIssues() {
    clearSession((HttpSession) null);
  }

  /**
   * Discards the cached project and issue tables and rebuilds them: loads projects, then pages
   * through each project's issues with the effective status filter and custom argument. Everything
   * runs under the instance lock, so other synchronized methods wait for the rebuild;
   * issueProjectIds and issueIids are only added to here, never cleared.
   */
  @Override
  public synchronized void clearSession(HttpSession aSession) {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all GitLab issues...");
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");

    // The tables are replaced before any fetch, so if loadProjects or an issue request throws, the
    // engine is left with empty or partial tables rather than the previous data.
    issueGroups = new Hashtable();
    projectIssues = new Hashtable();

    Hashtable projectSet = loadProjects(aSession);
    if (projectSet == null) {
      return;
    }

    String aFilterStatus = this.filterStatus;
    // A non-blank session attribute overrides the configured status filter for this reload only;
    // the filterStatus field itself is not changed.
    if (aSession != null && aSession.getAttribute("thirdparty.bugtracking.filter.status") != null && ((String) aSession.getAttribute("thirdparty.bugtracking.filter.status")).trim().length() > 0) {
      aFilterStatus = (String) aSession.getAttribute("thirdparty.bugtracking.filter.status");
    }
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "overwritten filterStatus  (server + user pref) = " + aFilterStatus);

    String aFilterStatusForURL = "";
    if (aFilterStatus != null && aFilterStatus.trim().length() > 0) {
      // For example a filter of " closed " becomes "&state=closed"; a blank filter adds no state
      // parameter to the request.
      aFilterStatusForURL = "&state=" + aFilterStatus.trim();
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "filtering status criteria \"" + aFilterStatusForURL + "\"");
    }
    
    String filterCustomArgumentForURL = "";
    if (this.filterCustomArgument != null && this.filterCustomArgument.trim().length() > 0) {
      filterCustomArgumentForURL ="&" + this.filterCustomArgument.trim();
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "filtering custom argument criteria \"" + filterCustomArgumentForURL + "\"");
    }
    
    LabeledItem projectGroup;
    Hashtable anIssueSet;
    Enumeration projectEnum = projectSet.keys();
    int projectIndex;
    while (projectEnum.hasMoreElements()) {
      // Keys are Integer project ids put by loadProjects; the cast unboxes them.
      projectIndex = (int) projectEnum.nextElement();
      projectGroup  = (LabeledItem) projectSet.get(projectIndex);
      if (projectGroup != null) {
        // Both tables get an entry for every loaded project, even one with no issues, which the
        // lookups in appendXml, describeIssue and getProjectNameOfIssue depend on.
        issueGroups.put(projectIndex, projectGroup);
        projectIssues.put(projectIndex + "", (anIssueSet = new Hashtable()));

        int pageIndex = 1, pageSize = 100;
        JSONArray jsonArray;
        while (true) {

          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,"[sql query eng ]  ", "retrieving issues (pageIndex=" + pageIndex + " pageSize=" + pageSize + ")...");
          String paging = "&per_page=" + pageSize + "&page=" + pageIndex;
          // The custom argument and the state filter follow the paging parameters in the query
          // string.
          String jsonContent = apiClient.get("/projects/" + projectIndex + "/issues?simple=true" + paging + filterCustomArgumentForURL + aFilterStatusForURL);

          if (jsonContent == null || jsonContent.length() == 0) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
            break;
          }

          jsonArray = new JSONArray(jsonContent);
          if (jsonArray != null && jsonArray.length() > 0) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there are " + jsonArray.length() + " issues to retrieve");
            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject issue = (JSONObject) jsonArray.get(i);
              // id is the instance-wide issue id used as the table key; iid below is the number
              // within the project, used for links and detail requests.
              int id = issue.getInt("id");
              String projectName = projectGroup.label;

              if (id > 0) {
                String issueName = issue.getString("state");
                String issueSummary = issue.getString("title");
                int issueIid = issue.getInt("iid");
                String issueDescription = "";
                try {
                  issueDescription = issue.getString("description");
                } catch (JSONException ex) {
                  // the description may be missing
                }
                // severity is read with getString, so an issue lacking that field throws
                // JSONException, which ends the whole reload.
                String priority = issue.getString("severity");
                
                JSONObject authorObj = issue.getJSONObject("author");
                String owner = "";
                if (authorObj != null) {
                  owner = authorObj.getString("name");
                }
                
                // Assignee names are joined with ", ", e.g. assignees A and B give "A, B"; no
                // assignees gives an empty string.
                StringBuffer owners = new StringBuffer();
                JSONArray ownersArray = issue.getJSONArray("assignees");
                if (ownersArray != null && ownersArray.length() > 0) {
                  for (int j = 0; j < ownersArray.length(); j++) {
                    owners.append(((JSONObject) ownersArray.get(j)).getString("name"));
                    if (j < ownersArray.length() - 1) {
                      owners.append(", ");
                    }
                  }
                }
                // The record stores the status and severity weights next to their texts, so
                // sorting and colouring code can use numbers while display uses the original
                // words; priority is the fixed text "-".
                anIssueSet.put(id, new ItemRecord("" + issueIid, id, issueSummary, issueDescription, owner, owners.toString(), getStatusWeight(issueName), issueName, getSeverityWeight(priority), priority, getPriorityWeight("-"), "-", "" + issueIid, projectName));        
                // Recorded so loadSession can later find the project and iid for this global id.
                issueProjectIds.put(id, projectIndex);
                issueIids.put(id, issueIid);
              }
            }
            // a page smaller than the page size is the last one
            if (jsonArray.length() < pageSize) {
              break;
            }
            pageIndex++;
          } else {
            break;
          }
        }
      }
    }

  }

  /**
   * Uses containerName only for tracing and reloads every project.
   */
  @Override
  public void applyFilter(String containerName) {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all GitLab issues in container " + containerName + "...");
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");

    reloadIssues();
  }

  /**
   * Returns the recordKey of the cached issue whose global id is recordNumber, searching project
   * by project, or the literal "not found". It reloads only when projectIssues is empty, so the
   * data may be as old as the last reload.
   */
  @Override
  public String describeIssue(int recordNumber) {
    if (projectIssues == null || projectIssues.size() == 0) {
      reloadIssues();
    }
    ItemRecord aProjectIssue;
    Hashtable anIssueGroup;
    Enumeration projectEnum = issueGroups.keys();
    while (projectEnum.hasMoreElements()) {
      // Assumes each issueGroups key has a matching projectIssues entry, which clearSession
      // creates together.
      anIssueGroup = (Hashtable) projectIssues.get(((int) projectEnum.nextElement()) + "");
      if (anIssueGroup.containsKey(recordNumber)) {
        aProjectIssue = (ItemRecord) anIssueGroup.get(recordNumber);
        return aProjectIssue.recordKey;
      }
    }
    return "not found";
  }

  /**
   * Same lookup as describeIssue but returns the project's label, the name used in URL patterns
   * and by findProjectId, or null when no cached issue has that id.
   */
  public String getProjectNameOfIssue(int recordNumber) {
    if (projectIssues == null || projectIssues.size() == 0) {
      reloadIssues();
    }
    LabeledItem aProjectGroup;
    Hashtable anIssueGroup;
    Enumeration projectEnum = issueGroups.keys();
    int projectIndex;
    while (projectEnum.hasMoreElements()) {
      projectIndex = (int) projectEnum.nextElement();
      anIssueGroup = (Hashtable) projectIssues.get(projectIndex + "");
      if (anIssueGroup.containsKey(recordNumber)) {
        aProjectGroup = (LabeledItem) issueGroups.get(projectIndex);
        return aProjectGroup.label;
      }
    }
    return null;
  }

  /**
   * Reloads, then lists each project as a project element with its id and attribute-escaped label;
   * Hashtable enumeration order is unspecified, so the project order can vary between calls.
   */
  @Override
  public String getTitle() {
    reloadIssues();
    LabeledItem aProjectGroup;
    StringBuffer buffer = new StringBuffer();
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    buffer.append("<list>");
    Enumeration projectEnum = issueGroups.keys();
    int projectIndex;
    while (projectEnum.hasMoreElements()) {
      projectIndex = (int) projectEnum.nextElement(); // key of issueGroups
      aProjectGroup = (LabeledItem) issueGroups.get(projectIndex);
      buffer.append("<project id=\"" + projectIndex + "\" name=\"" + CTextUtils.escapeAttributeString(aProjectGroup.label) + "\"/>");
    }
    buffer.append("</list>");
    return buffer.toString();
  }

  /**
   * Returns the live project table itself, reloading only when it is empty; since clearSession
   * replaces the instance, a caller holding this reference does not see later reloads.
   */
  @Override
  public Hashtable getProjectIssues() {
    if (issueGroups.size() == 0) {
      reloadIssues();
    }
    return issueGroups;
  }

  /**
   * Builds the details form for an issue with no session.
   */
  @Override
  public String resolveKey(String recordKey) {
    return loadSession((HttpSession) null, recordKey);
  }

  /**
   * recordKey must be the decimal global id of an issue seen by clearSession or created through
   * this engine; a non-numeric key throws NumberFormatException and an unknown id makes the
   * unboxing of a null map value throw NullPointerException. The project must also still be in
   * issueGroups, since its label goes into the issue link.
   */
  @Override
  public String loadSession(HttpSession aSession, String recordKey) {
    String filterIssueTypesCur = this.filterIssueTypes;
    if (aSession != null && aSession.getAttribute("thirdparty.bugtracking.filter.issuetypes") != null && ((String) aSession.getAttribute("thirdparty.bugtracking.filter.issuetypes")).trim().length() > 0) {
      String serverSessionId = (String) aSession.getAttribute("thirdparty.bugtracking.filter.issueType");
    }

    int projectIndex = (Integer) issueProjectIds.get(Integer.parseInt(recordKey));
    int issueIid = (Integer) issueIids.get(Integer.parseInt(recordKey));
    String projectName = ((LabeledItem) issueGroups.get(projectIndex)).label;

    // The detail request uses the project id and the iid, not the global id.
    String jsonContent = apiClient.get("projects/" + projectIndex + "/issues/" + issueIid);

    if (jsonContent == null || jsonContent.length() == 0) {
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
      return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form></form>"; 
    }

    JSONObject issue = new JSONObject(jsonContent);
    int id = issue.getInt("id");
    if (id > 0) {
      String status = issue.getString("state");
      String title = issue.getString("title");
      issue.getInt("iid");
      String description = "";
      try {
        description = issue.getString("description");
      } catch (JSONException ex) {
        // the description may be missing
      }
      String priority = issue.getString("severity");
      String owner = "";
      JSONObject authorObj = issue.getJSONObject("author");
      if (authorObj != null) {
        owner = authorObj.getString("name");
      }
            
      StringBuffer owners = new StringBuffer();
      JSONArray ownersArray = issue.getJSONArray("assignees");
      if (ownersArray != null && ownersArray.length() > 0) {
        for (int j = 0; j < ownersArray.length(); j++) {
          owners.append(((JSONObject) ownersArray.get(j)).getString("name"));
          if (j < ownersArray.length() - 1) {
            owners.append(", ");
          }
        }
      }
         
      // Now create the form
      StringBuffer buffer = new StringBuffer();
      buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
      buffer.append("<formItem type=\"string\"   id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\"" + id + "\" readOnly=\"true\"/>");
      // Placeholders in urlPattern: project_id becomes the project label and bug_id the iid, e.g.
      // ".../project_id/issues/bug_id" with label "grp/app" and iid 12 gives
      // ".../grp/app/issues/12". replaceAll reads its first argument as a regex, which these plain
      // words satisfy.
      buffer.append("<formItem type=\"url_link\" id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Url") + "\" value=\"" + CTextUtils.escapeAttributeString(AppSettings.bugTrackingConfigBackup.urlPattern[currentIndex].replaceAll("project_id", projectName).replaceAll("bug_id", issueIid + "")) + "\" readOnly=\"true\"/>");
      buffer.append("<formItem type=\"string\"   id=\"3\"  name=\"" + AppSettings.localization.getTerm("label.Reporter") + "\" value=\"" + CTextUtils.escapeAttributeString(owner) + "\" readOnly=\"true\"/>");
      buffer.append("<formItem type=\"string\"   id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Assigned_to") + "\" value=\"" + CTextUtils.escapeAttributeString(owners.toString()) + "\" readOnly=\"true\"/>");
      buffer.append("<formItem type=\"string\"   id=\"6\"  name=\"" + AppSettings.localization.getTerm("label.Severity") + "\" value=\"" + CTextUtils.escapeAttributeString(priority) + "\" readOnly=\"true\"/>");
      buffer.append("<formItem type=\"string\"   id=\"7\"  name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" + CTextUtils.escapeAttributeString(status) + "\" readOnly=\"true\"/>");
      buffer.append("<formItem type=\"string\"   id=\"9\"  name=\"" + AppSettings.localization.getTerm("label.Summary") + "\" value=\"" + CTextUtils.escapeAttributeString(title) + "\" readOnly=\"true\"/>");
      // A description that is null or the text "null" becomes empty; any other text is converted
      // to pseudo-HTML and escaped for the CDATA section.
      buffer.append("<formItem type=\"html\"     id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" readOnly=\"true\"><![CDATA[" + (description == null || description.equals("null") ? "" : CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml((short) 16, description))) + "]]></formItem>");
      buffer.append("</form>");
      return buffer.toString();
    }
    return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form></form>"; 
  }

  /**
   * Finds the cached issue with global id anIssueId and wraps it with its project id and a link
   * built from urlPattern. The search covers the session's access-right project ids when
   * non-empty, every loaded project when rights are null, and nothing when rights are an empty
   * Vector, in which case null is returned.
   */
  @Override
  public CDefectDescriptor createDefectDescriptor(HttpSession aSession, int aConnectorIndex, int anIssueId) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Projects actually accessible: " + issueGroups);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Project Issues actually accessible: " + projectIssues);

    Vector connectorFolderAccessRights = SessionAuthHelper.getBugTrackingFolderAccess(aSession, aConnectorIndex);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "[" + JsonApiHelper.sessionId(aSession) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);

    Vector aProjectIds = new Vector();
    if (connectorFolderAccessRights != null && connectorFolderAccessRights.size() > 0) {
      aProjectIds = new Vector(connectorFolderAccessRights);
    } else if (connectorFolderAccessRights == null && issueGroups != null) {
      aProjectIds = new Vector(issueGroups.keySet());
    }
        
    ItemRecord aProjectIssue;
    LabeledItem aProjectGroup;
    Hashtable anIssueGroup;
    int projectIndex;
    // only the first missing project gets fetched
    boolean fetchingStarted = false;
    for (int i = 0; i < aProjectIds.size(); i++) {
      projectIndex = (int) aProjectIds.get(i);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(aSession) + "] searching in project " + projectIndex);
      // A project id taken from the access rights may not be cached yet; loadProjectIssues fills
      // its projectIssues entry, while later uncached projects in the loop keep a null group and
      // are not searched.
      if ((anIssueGroup = (Hashtable) projectIssues.get(projectIndex + "")) == null) {
        if (!fetchingStarted) {
          loadProjectIssues(aSession, projectIndex);
          anIssueGroup = (Hashtable) projectIssues.get(projectIndex + "");
          fetchingStarted = true;
        }
      }
      if (anIssueGroup != null) {
        Integer[] keys = (Integer[]) anIssueGroup.keySet().toArray(new Integer[0]);
        for (int k = 0; k < keys.length; k++) {
          aProjectIssue = (ItemRecord) anIssueGroup.get(keys[k]);
          if (aProjectIssue.recordNumber == anIssueId) {
            aProjectGroup = (LabeledItem) issueGroups.get(projectIndex);
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "bug details found for " + aProjectIssue.recordNumber);
            // This link uses literal replace and URI-escapes the record key before substituting
            // bug_id.
            return new CDefectDescriptor(aProjectIssue.recordNumber, aProjectIssue.recordKey, aProjectIssue.recordName, aProjectIssue.recordSeverity, aProjectIssue.recordPriority, aProjectIssue.recordLevel, projectIndex, AppSettings.bugTrackingConfigBackup.urlPattern[currentIndex].replace("project_id", aProjectGroup.label).replace("bug_id", CTextUtils.escapeURIString(aProjectIssue.recordKey)));
          }
        }
      }
    }
    
    return null;
  }

  /**
   * Counts cached issues under three nested keys and renders them as indented XML fragments of
   * user, status and severity or priority elements carrying nb counts. An empty container name
   * pools every project; otherwise only the project whose label equals it is counted, and an
   * unknown name yields an empty string.
   */
  @Override
  public String formatValue(short graphType, String currentExternalContainer) {
    // Prepare the results
    HashMap results = new HashMap();
    Hashtable anIssueGroup = new Hashtable();
    if (currentExternalContainer.equals("")) {
      Enumeration projectEnum = issueGroups.keys();
      int projectIndex;
      while (projectEnum.hasMoreElements()) {
        projectIndex = (int) projectEnum.nextElement();
        Hashtable aProjectIssueGroup = (Hashtable) projectIssues.get(projectIndex + "");
        if (aProjectIssueGroup != null) {
          // Tables are keyed by global issue id, so merging projects never overwrites one issue
          // with another.
          anIssueGroup.putAll(aProjectIssueGroup);
        }
      }
    } else {
      int projectId = findProjectId(currentExternalContainer);
      if (projectId >= 0 && projectIssues.get(projectId + "") != null) {
        anIssueGroup = (Hashtable) projectIssues.get(projectId + "");
      }
    }
    Integer[] keys = (Integer[]) anIssueGroup.keySet().toArray(new Integer[0]);
    for (int i = 0; i <  keys.length; i++) {
      int key = keys[i];
      ItemRecord aProjectIssue = (ItemRecord) anIssueGroup.get(key);
      // Graph types 1 and 2 group by recordOwner and the others by recordType; types 1 and 3 take
      // recordCategory as the innermost key and the others recordDate.
      String user = (graphType == 1 ||  graphType == 2 ? aProjectIssue.recordOwner : aProjectIssue.recordType);
      String status = aProjectIssue.recordStatus;
      String priority = (graphType == 1 ||  graphType == 3 ? aProjectIssue.recordCategory : aProjectIssue.recordDate);
      if (results.get(user) == null) { // this user is not present yet
        results.put(user, new HashMap());
        ((HashMap) results.get(user)).put(status, new HashMap()); // this status is not present yet
        ((HashMap) ((HashMap) results.get(user)).get(status)).put(priority, 1); // this priority is not present yet
      } else if (((HashMap) results.get(user)).get(status) == null) {
        ((HashMap) results.get(user)).put(status, new HashMap()); // this status is not present yet
        ((HashMap) ((HashMap) results.get(user)).get(status)).put(priority, 1); // this priority is not present yet
      } else if (((HashMap) ((HashMap) results.get(user)).get(status)).get(priority) == null) {
        ((HashMap) ((HashMap) results.get(user)).get(status)).put(priority, 1); // this priority is not present yet
      } else {
        // Example: three issues with the same user, status "opened" and inner key "High" raise the
        // count to 1, 2 and then 3, later written as nb="3".
        int prioritySum = (Integer)((HashMap) ((HashMap) results.get(user)).get(status)).get(priority);
        ((HashMap) ((HashMap) results.get(user)).get(status)).put(priority, prioritySum + 1);
      }
    }

    // Prepare the file
    StringBuffer fileResults = new StringBuffer();
    String user;
    Map.Entry sprintEntry;
    Set set = results.entrySet();
    Iterator userIterator = set.iterator();
    while (userIterator.hasNext()) {
      sprintEntry = (Map.Entry) userIterator.next();
      user = (String) sprintEntry.getKey();
      HashMap userEntry = (HashMap) sprintEntry.getValue();
      HashMap statusEntry;
      String status;
      Map.Entry statusIterator;
      set = userEntry.entrySet();
      Iterator statusIterator2 = set.iterator();
      fileResults.append("\t<user name=\"" + CTextUtils.escapeAttributeString(user) + "\">\n");
      while (statusIterator2.hasNext()) {
        statusIterator = (Map.Entry) statusIterator2.next();
        status = (String) statusIterator.getKey();
        statusEntry = (HashMap) statusIterator.getValue();
        String priority;
        int prioritySum;
        Map.Entry priorityIterator;
        set = statusEntry.entrySet();
        Iterator priorityIterator2 = set.iterator();
        fileResults.append("\t\t<status name=\"" + CTextUtils.escapeAttributeString(status) + "\">\n");
        while (priorityIterator2.hasNext()) {
          priorityIterator = (Map.Entry) priorityIterator2.next();
          priority = (String) priorityIterator.getKey();
          prioritySum = (Integer) priorityIterator.getValue();
          // The element name follows the same graph-type test as the innermost key: types 1 and 3
          // write severity elements, all others priority elements.
          if (graphType != 1 && graphType != 3) {
            fileResults.append("\t\t\t<priority name=\"" + CTextUtils.escapeAttributeString(priority) + "\" nb=\"" + prioritySum + "\"/>\n");
          } else {
            fileResults.append("\t\t\t<severity name=\"" + CTextUtils.escapeAttributeString(priority) + "\" nb=\"" + prioritySum + "\"/>\n");
          }
        }
        fileResults.append("\t\t</status>\n");
      }
      fileResults.append("\t</user>\n");
    }
    return  fileResults.toString();
  }

  /**
   * Resets by reloading all projects and issues.
   */
  @Override
  public void reset() {
    reloadIssues();
  }

  /**
   * Nothing is deleted on the server or in the cache; this reloads through applyFilter.
   */
  @Override
  public void removeIssues(String currentContainer) {
    applyFilter(currentContainer);
  }
  
  /**
   * Fixed single-entry list, built without any server request.
   */
  @Override
  public Vector getUsers()  {
    Vector statuses = new Vector(1);
    statuses.add("opened");
    return statuses;
  }

  /**
   * Fixed list holding only "closed", which getStatusWeight maps to 50.
   */
  @Override
  public Vector getStatuses()  {
    Vector statuses = new Vector(1);
    statuses.add("closed");
    return statuses;
  }

  /**
   * Fixed names, all recognised by getSeverityWeight, giving weights 10, 10, 20, 30 and 40 in this
   * order.
   */
  @Override
  public Vector getPriorities()  {
    Vector priorities = new Vector(5);
    priorities.add("Blocker");
    priorities.add("Critical");
    priorities.add("Major");
    priorities.add("Minor");
    priorities.add("Trivial");
    return priorities;
  }

  /**
   * Fixed single-entry list; getSeverityWeight has no branch for "Normal", so it would weigh 50.
   */
  @Override
  public Vector getSeverities()  {
    Vector priorities = new Vector(1);
    priorities.add("Normal");
    return priorities;
  }

  /**
   * Builds the creation form for the project whose label equals externalContainerChoice, or
   * returns null when no loaded project matches. Item ids 50 (type), 1 (name) and 2 (description)
   * are the ids that createIssue and createExternalIssueDescriptor read back.
   */
  @Override
  public String getEmptyForm(String externalContainerChoice) {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting create issue form...");
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "container="+externalContainerChoice);
    String externalContainerX = externalContainerChoice;

    // Get the project id corresponding to the container choice provided
    int projectId = findProjectId(externalContainerX);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectId="+projectId);
    if (projectId >= 0) {
      // Refreshes the issueTypes field that the choice loop below iterates.
      loadIssueTypes(projectId);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "issueTypeVector: " + issueTypes);
      StringBuffer buffer = new StringBuffer();
      buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      buffer.append("<form>");
      buffer.append("<formItem type=\"string_choice\"  id=\"50\" name=\"" + AppSettings.localization.getTerm("label.Type") + "\" value=\"\" readOnly=\"false\">");
      Iterator issueTypeIterator = issueTypes.iterator();
      while (issueTypeIterator.hasNext()) {
        buffer.append("<choice value=\"" + issueTypeIterator.next() + "\"/>");
      }
      buffer.append("</formItem>");
      // maxLength 128 limits the name in the form only; createIssue sends whatever value it
      // receives.
      buffer.append("<formItem type=\"string\"         id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
      buffer.append("<formItem type=\"html\"           id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.Description") + "\" width=\"450\" height=\"110\" value=\"\" readOnly=\"false\" mode=\"edit\"/>"); 
      buffer.append("</form>");
      return buffer.toString();
    }
    return null;
  }
  
  /**
   * Returns the same two issue types whatever projectId is, replacing the issueTypes field each
   * time.
   */
  private Vector loadIssueTypes(int projectId) {
    issueTypes = new Vector();
    issueTypes.add("issue");
    issueTypes.add("incident");
    return issueTypes;
  }

  /**
   * Creates an issue from a filled form: reads items 50, 1 and 2, converts the name to plain text
   * and the description to tracker format, and POSTs them as query parameters with an empty JSON
   * body. On success it records the new id's project and iid; any exception shows a modal message
   * dialog and returns null.
   */
  @Override
  public CExternalIssueDescriptor createIssue(String aProjectName, FormPanel aXmlFormPanel) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "container="+aProjectName);

    // Get the project id corresponding to the container choice provided
    int projectId = findProjectId(aProjectName);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectId="+projectId);

    loadIssueTypes(projectId);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "issueTypeHashMap: " + issueTypes);

    String issueTypeStr = aXmlFormPanel.getItemValue(50);
    String defectName = aXmlFormPanel.getItemValue(1);
    String defectDescription = aXmlFormPanel.getItemValue(2);

    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectId         = " + projectId);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "issueTypeStr      = " + issueTypeStr);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "issueType         = " + issueTypeStr);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "defectName        = " + defectName);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "defectDescription = " + defectDescription);

    String formattedDefectName = defectName;
    String formattedDefectDescriptionAndStepsToReproduce = defectDescription;
    // Null form values are passed on without formatting.
    if (formattedDefectName != null) {
      formattedDefectName = CConversionUtils.pseudoHtmlToPlainTextFormatting(formattedDefectName);
    }

    if (formattedDefectDescriptionAndStepsToReproduce != null) {
      formattedDefectDescriptionAndStepsToReproduce = ReportFieldUtils.toTrackerFormat((short) 16, formattedDefectDescriptionAndStepsToReproduce);
    }

    String params = "";
    // The body is an empty JSON object; all issue data travels in the query string.
    params += "{}";

    int newIssueId;
    try {
      // The formatted name and description computed above are sent, and issueTypeStr is not
      // escaped.
      String jsonContent = apiClient.post("projects/" + projectId + "/issues?issue_type=" + issueTypeStr + "&title=" + CTextUtils.escapeURIString(formattedDefectName) + "&description=" + CTextUtils.escapeURIString(formattedDefectDescriptionAndStepsToReproduce), params);

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "jsonContent=" + jsonContent);

      if (jsonContent == null || jsonContent.length() == 0) {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      } 
      JSONObject issue = new JSONObject(jsonContent);
      if (issue == null) {
        return null;
      }
      newIssueId = issue.getInt("id");
      int newIssueIid = issue.getInt("iid");

      // Cached so loadSession can resolve the new issue's project and iid even though clearSession
      // has not yet listed it.
      issueProjectIds.put(newIssueId, projectId);
      issueIids.put(newIssueId, newIssueIid);
      try {
        // The descriptor carries the new global id, the iid as text, the chosen type and the
        // original, unformatted name and description.
        return new CExternalIssueDescriptor(newIssueId, "" + newIssueIid, issueTypeStr, "",  "20", defectName, defectDescription);
      } catch (Exception nfe) {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't convert " + newIssueId + " to integer");
        return null;
      }
    } catch (Exception e) {
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while creating issue...");
      JOptionPane.showMessageDialog(null, "<html><body>An error has been detected while creating an issue on the Jira server<br/>A network failure has occured</body></html>","Connection Error",JOptionPane.INFORMATION_MESSAGE);
      return null;
    }
  }

  /**
   * Same creation flow as createIssue, but the values come from XML form content through
   * JsonApiHelper, with item 2 read as element content rather than a value, and failures only
   * trace and return null without any dialog.
   */
  @Override
  public CExternalIssueDescriptor createExternalIssueDescriptor(String containerName, String xmlContent) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "container="+containerName);

    // Get the project id corresponding to the container choice provided
    int projectId = findProjectId(containerName);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectId="+projectId);

    // Empty content returns null before type loading or any network call.
    if (xmlContent == null || xmlContent.length() == 0) {
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
      return null;
    }
    loadIssueTypes(projectId);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "issueTypeHashMap: " + issueTypes);

    String issueTypeStr = JsonApiHelper.getFormItemValue(xmlContent, 50);
    String defectName = JsonApiHelper.getFormItemValue(xmlContent, 1);
    String defectDescription = JsonApiHelper.findFormItemContent(xmlContent, 2);

    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "projectId              = " + projectId);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "issueTypeStr           = " + issueTypeStr);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "defectName        = " + defectName);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "defectDescription = " + defectDescription);

    String formattedDefectName = defectName;
    String formattedDefectDescriptionAndStepsToReproduce = defectDescription;
    if (formattedDefectName != null) {
      formattedDefectName = CConversionUtils.pseudoHtmlToPlainTextFormatting(formattedDefectName);
    }

    if (formattedDefectDescriptionAndStepsToReproduce != null) {
      formattedDefectDescriptionAndStepsToReproduce = ReportFieldUtils.toTrackerFormat((short) 16, formattedDefectDescriptionAndStepsToReproduce);
    }

    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "formattedDefectName                           = " + formattedDefectName);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "formattedDefectDescriptionAndStepsToReproduce = " + formattedDefectDescriptionAndStepsToReproduce);

    String params = "{}";

    int newIssueId;
    try {
      String jsonContent = apiClient.post("projects/" + projectId + "/issues?issue_type=" + issueTypeStr + "&title=" + CTextUtils.escapeURIString(formattedDefectName) + "&description=" + CTextUtils.escapeURIString(formattedDefectDescriptionAndStepsToReproduce), params);

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "new jsonContent=" + jsonContent);

      if (jsonContent == null || jsonContent.length() == 0) {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        return null;
      } 
      JSONObject issue = new JSONObject(jsonContent);
      if (issue == null) {
        return null;
      } 
      newIssueId = issue.getInt("id");
      int newIssueIid = issue.getInt("iid");
      // Same cache update as in createIssue, so the new issue resolves in loadSession straight
      // away.
      issueProjectIds.put(newIssueId, projectId);
      issueIids.put(newIssueId, newIssueIid);
                
      try {
        return new CExternalIssueDescriptor(newIssueId, "" + newIssueIid, issueTypeStr, "", "20", defectName, defectDescription);
      } catch (Exception nfe) {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't convert " + newIssueId + " to integer");
        return null;
      }
    } catch (Exception e) {
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Error while creating issue...");
      return null;
    }
  }

  /**
   * Reports whether any issue in a loaded project was updated or created after lastRefreshed, a
   * UTC epoch-millisecond time sent as an ISO 8601 string. The created_after query runs only when
   * the updated_after query finds nothing.
   */
  @Override
  public boolean checkSession(HttpSession aSession, long lastRefreshed) {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "changesOccurredSince_API(" + CCalendarUtils.millisTimeUTCToDateString(lastRefreshed) + ")");

    if (checkIssuesChanged("&updated_after=" + CCalendarUtils.millisTimeUTCToIso8601String(lastRefreshed))) {
      return true;
    }

    if (checkIssuesChanged("&created_after=" + CCalendarUtils.millisTimeUTCToIso8601String(lastRefreshed))) {
      return true;
    }

    return false;
  }

  /**
   * Pages through the server-wide issue list with scope=all, 20 per page, plus extraArguments, and
   * returns true at the first issue whose project_id is a key of issueGroups. It returns false
   * after a short or empty page or when a request yields no data; with an empty issueGroups no
   * issue can match.
   */
  private boolean checkIssuesChanged(String extraArguments) {
    int pageIndex = 1, pageSize = 20;
    while (true) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "retrieving recently created issues (pageIndex=" + pageIndex + " pageSize=" + pageSize + ")...");
      String paging = "&per_page=" + pageSize + "&page=" + pageIndex;
      String jsonContent = apiClient.get(urlPostfix + (urlPostfix.trim().length() > 0 ? "/" : "") + "issues?simple=true&scope=all" + paging + extraArguments);

      if (jsonContent == null || jsonContent.length() == 0) {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
        break;
      }

      JSONArray jsonArray = new JSONArray(jsonContent);

      if (jsonArray != null && jsonArray.length() > 0) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "there are " + jsonArray.length() + " updated issues to retrieve");
        for (int i = 0; i < jsonArray.length(); i++) {

          JSONObject issue = (JSONObject) jsonArray.get(i);
          int projectIndex = issue.getInt("project_id");
          if (issueGroups.containsKey(projectIndex)) {
            // the change concerns an accessible project
            return true;
          }
        }
        // a page smaller than the page size is the last one
        if (jsonArray.length() < pageSize) {
          break;
        }
        pageIndex++;
      } else {
        break;
      }
    }
    return false;
  }

  /**
   * Maps a GitLab state to a weight: "closed" in any letter case gives 50, "opened" and every
   * other value give 10. A null state throws NullPointerException.
   */
  @Override
  public short getStatusWeight(String externalStatus) {
    if (externalStatus.equalsIgnoreCase("opened")) {
      return 10;
    } else if (externalStatus.equalsIgnoreCase("closed")) {
      return 50;
    }
    return 10; // default: open
  }

  /**
   * Ranks severity names case-insensitively into 10, 20, 30 or 40, accepting two naming schemes,
   * e.g. "high" gives 20 and "Lowest" gives 40; any unrecognised name, such as "Normal", gives 50.
   */
  @Override
  public short getSeverityWeight(String externalPriority) {
    if (externalPriority.equalsIgnoreCase("Blocker") || externalPriority.equalsIgnoreCase("Critical") || externalPriority.equalsIgnoreCase("Highest")) {
      return 10;
    } else if (externalPriority.equalsIgnoreCase("Major") || externalPriority.equalsIgnoreCase("High")) {
      return 20;
    } else if (externalPriority.equalsIgnoreCase("Minor") || externalPriority.equalsIgnoreCase("Medium") || externalPriority.equalsIgnoreCase("Low")) {
      return 30;
    } else if (externalPriority.equalsIgnoreCase("Trivial") || externalPriority.equalsIgnoreCase("Lowest")) {
      return 40;
    }
    return 50; // unknown
  }

  /**
   * Linear search of issueGroups for a project whose label equals containerName exactly and
   * case-sensitively; returns -1 when none matches, including when issueGroups is empty. If two
   * projects share a label, Hashtable enumeration order decides which id is returned.
   */
  private int findProjectId(String containerName) {
    int projectId;
    Enumeration projectEnum = issueGroups.keys();
    while (projectEnum.hasMoreElements()) {
      projectId = (int) projectEnum.nextElement();
      if (((LabeledItem) issueGroups.get(projectId)).label.equals(containerName)) {
        return projectId;
      }
    }
    return -1;
  }

}
