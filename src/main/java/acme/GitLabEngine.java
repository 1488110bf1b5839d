/*
 * Connects a requirement tree to a GitLab server through its REST API: it lists the projects the
 * connector may see, pages through each project's issues, and keeps them in memory so tree
 * building, JSON output, XML forms and id lookups can answer without new requests. connect
 * rebuilds the inherited issueCache (project id to LabeledItem) and projectIssues (project id as a
 * string to a table of issue id to ItemRecord). It also fills issueProjectIds and issueIids so
 * that one global issue id can be turned back into the project id and per-project iid needed to
 * fetch that issue. Most readers call reloadProjectIssues first when the caches are empty, and the
 * issue-creation methods post to a project found by its cached label.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CExternalIssueDescriptor;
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
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * issueCache, projectIssues and refreshCount are used here but not declared, so they come from the
 * superclass. The two caches are replaced as whole tables by connect and are otherwise only read,
 * apart from the two id maps that issue creation also writes to.
 */
public class GitLabEngine extends AbstractIssueSource implements BugTrackerConnector, DefectQuerySupport {

   /**
    * Coverage descriptors keyed by issue record number, fetched again from the reader before each
    * tree or JSON build. A CIdArrayDescriptor whose idArray is non-empty marks that issue as fully
    * covered.
    */
   private HashMap         descriptorsById            = new HashMap();

   /**
    * Built once in the constructor from the connector index, server URL and password. Every
    * project, issue, search and creation request in this class goes through its get or post.
    */
   public final GitLabQueryEngine       restClient;

   /**
    * Holds the postfix argument, not the server URL. It is put in front of the project search
    * paths (followed by a slash only when non-blank) and in front of "/issues" in the change
    * check.
    */
   private final String        baseUrl;

   /**
    * Project keys split from the filter string on semicolons. Each entry is read either as a
    * numeric project id or as a project path name, and an empty vector means no project filter
    * applies.
    */
   private final Vector        projectFilter;
   /**
    * Default issue state filter, sent as the state query parameter. In connect a non-blank session
    * attribute replaces it for that load.
    */
   private final String        statusFilter;
   /**
    * Configured issue type filter, traced in the constructor and copied by getIssueStatus.
    */
   private final String        issueTypeFilter;
   /**
    * Raw query fragment added after an ampersand to every issue listing request when non-blank, so
    * "labels=x" becomes "&labels=x" at the end of the path.
    */
   private final String        customFilter;

   /**
    * Choices for the issue type field, rebuilt by loadIssueTypes before each form is built and
    * before each issue is created.
    */
   private Vector issueTypes;

   /**
    * Maps an issue's global id to its per-project iid. It is filled while issues are loaded and
    * after each issue is created, and connect does not clear it.
    */
   private final Hashtable issueIids        = new Hashtable();
   /**
    * Maps an issue's global id to its project id. Together with issueIids it lets getIssueStatus
    * build the projects/{id}/issues/{iid} request from a single id.
    */
   private final Hashtable issueProjectIds  = new Hashtable();

   /**
    * @param connectorIndex: external system index
    */
   public GitLabEngine(int connectorIndex) {
      // Reads every setting from the connector's configured arrays at this index, and the proxy
      // address is always passed as empty. The password slot receives the current campaign name
      // instead of the stored password when three things hold: the authentication mode is the
      // user-credentials one, a campaign name is set, and user-based settings are off or the user
      // name is blank.
      this(
            connectorIndex,
            AppSettings.requirementConfigBackup.urlXmlRpcServer[connectorIndex],
            AppSettings.requirementConfigBackup.urlXmlRpcServerPostfixIssues[connectorIndex],
            "",
            (AppSettings.requirementConfigBackup.authentication[connectorIndex].equals("User's login credentials (XStudio or LDAP/Active Directory)") && AppSettings.currentCampaignName != null && (!AppSettings.userPreferences.thirdPartyRequirementUserBasedSettingsEnabled[connectorIndex] || AppSettings.userPreferences.thirdPartyRequirementUsername[connectorIndex] == null || AppSettings.userPreferences.thirdPartyRequirementUsername[connectorIndex].trim().length() <= 0)) ?
                  AppSettings.currentCampaignName :
                  AppSettings.requirementConfigBackup.getPassword(connectorIndex),
            AppSettings.requirementConfigBackup.filterProjects[connectorIndex],
            AppSettings.requirementConfigBackup.filterStatus[connectorIndex],
            AppSettings.requirementConfigBackup.filterIssueTypes[connectorIndex],
            AppSettings.requirementConfigBackup.filterCustomArgument[connectorIndex]
      );
   }

   /**
    * Stores the filters and builds the REST client. url and password go only to the client, while
    * postfix becomes baseUrl for the search paths.
    */
   public GitLabEngine(int connectorIndex,
                     String url,
                     String postfix,
                     String proxyAddress,
                     String password,
                     String filterProjectKey,
                     String filterStatus,
                     String filterIssueType,
                     String filterCustomArgument
   ){
      super();
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "instantiate the GitLab engine " + url + "...");

      // refreshCount keeps the connector index. Later it selects the descriptor set in expandNode
      // and the URL pattern in getIssueStatus and getRequirement.
      this.refreshCount        = connectorIndex;
      this.baseUrl             = postfix;
      // Splitting on ';' means a filter such as "web;12" gives two entries: fetchProjects searches
      // for the first by name and fetches the second by id.
      this.projectFilter       = CConversionUtils.delimitedStringToStringVector(filterProjectKey, ";");
      this.statusFilter        = filterStatus;
      this.issueTypeFilter     = filterIssueType;
      this.customFilter        = filterCustomArgument;

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "> url                           = " + url + ".");
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "> server filterProjectKeyVector = " + projectFilter + ".");
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "> server filterStatusVector     = " + statusFilter + ".");
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "> server filterIssueTypes       = " + issueTypeFilter + ".");
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "If running from the REST API server, the filters can be overwritten on the fly");

      restClient = new GitLabQueryEngine(connectorIndex, url, password);
   }

   /**
    * Checks the connection by looking for changes during the last minute
    * @return DatabaseSetup.RESULT_OK if connected, DatabaseSetup.RESULT_ABORT otherwise
    */
   public short checkConnection() {
      // The start point is one minute before now, in UTC milliseconds. For example, a clock
      // reading of 1,000,000 gives 940,000, so any issue in a cached project that was changed
      // after that time makes the check true.
      long lastChange = CCalendarUtils.getCurrentTimeMillisUTC() - 60 * 1000;

      try {
         // The boolean is ignored, so the check passes unless the change query throws, for example
         // when a reply is not valid JSON. A null or empty reply only ends paging and gives false,
         // which still returns RESULT_OK.
         isSessionValid(null, lastChange);
         return DatabaseSetup.RESULT_OK;
      }
      catch (Throwable t) {
         t.printStackTrace();
         return DatabaseSetup.RESULT_ABORT;
      }
   }

   /**
    * Reloads the issues and adds a node per project, holding its issues, below the given node
    *
    * @param nodeToExpand
    */
   @Override
   public void expandNode(FilterableTreeNode nodeToExpand) {
      // Marks the studio visible for the rebuild, and the last step of the method clears the flag
      // again.
      DatabaseSetup.setStudioVisible(true);

      // Both requirement caches are replaced with empty tables before the tree is rebuilt, so
      // entries from the previous tree are not reused.
      AppContext.requirementNodeCache = new Hashtable();
      AppContext.requirementTestCache = new Hashtable();

      // Loads projects and issues again without a session, so fetchProjects receives the folder
      // access list returned for a null session and connect uses the configured status filter.
      reloadProjectIssues();
      synchronized (descriptorsById) {
         // Descriptors for this connector's index, keyed by issue record number, which set the
         // coverage of each issue node below.
         descriptorsById = ServiceLocator.getReader().getDescriptors(refreshCount);
      }

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: " + issueCache);
      // When no project is cached, no folder is added and the node stays as it was.
      if (issueCache.size() > 0) {
         FilterableTreeNode folderFl;
         // Projects are visited in the order sortMapByValue gives for their LabeledItem values.
         // Each becomes a folder node of type 3 whose children are issue nodes of type 4.
         for (Map.Entry itemEntry : (Set<Map.Entry>) CUtils.sortMapByValue(issueCache).entrySet()) {
            int platformProjectId = (Integer) itemEntry.getKey();
            LabeledItem item = (LabeledItem) itemEntry.getValue();
            // connect keys projectIssues by the project id as a string, so this lookup relies on
            // item.index holding that same id.
            String externalIdentifier = "" + item.index;
            RequirementNode reqToSync = new RequirementNode((short) 3, platformProjectId, item.label, item.value);

            folderFl = new FilterableTreeNode(reqToSync);
            nodeToExpand.add(folderFl);
            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 4, folderFl);

            // connect gives each cached project a table, which may be empty, so a project with no
            // issues produces a folder with no children.
            Hashtable itemsToSync = (Hashtable) projectIssues.get(externalIdentifier);

            FilterableTreeNode node;

            // Issue ids are sorted in ascending order and then walked backwards, so children are
            // added from the highest id down. For example, ids 7, 42 and 15 are added as 42, 15,
            // 7.
            Integer[] itemChangeRequestId = (Integer[]) itemsToSync.keySet().toArray(new Integer[] { });
            Arrays.sort(itemChangeRequestId);
            for (int i = itemChangeRequestId.length - 1; i >= 0; i--) {
               ItemRecord itemRecord = (ItemRecord) itemsToSync.get(itemChangeRequestId[i]);
               // With no descriptor for the issue, descr stays null, the linked list stays empty
               // and coverage stays 0.
               CIdArrayDescriptor descr = (CIdArrayDescriptor) descriptorsById.get(itemRecord.recordNumber);

               ArrayList result = new ArrayList();
               short covPercent = 0;
               if (descr != null) {
                  result = descr.idArray;
                  if (result.size() > 0) {
                     // Coverage is all or nothing: one or more linked ids give 100, and none gives
                     // 0.
                     covPercent = 100;
                  }
               }
               reqToSync = new RequirementNode((short) 4, itemRecord.recordNumber, "[" + itemRecord.recordKey + "] " + itemRecord.recordName, itemRecord.recordSeverity, itemRecord.recordLevel, covPercent, (short) 0, 0, result, itemRecord.recordKey, itemRecord.recordStatus, itemRecord.recordDate);

               // Coverage is computed on the requirement before it is wrapped in a tree node and
               // attached to the folder.
               TreeNotifier.computeCoverage(reqToSync);
               node = new FilterableTreeNode(reqToSync);
               folderFl.add(node);

               ServiceLocator.getTreeManager();
               TreeNotifier.addNode((short) 4, node);
            }
         }
      }

      DatabaseSetup.setStudioVisible(false);
   }

   /**
    * Appends the projects and their issues as JSON to the given buffer
    *
    * @param connectorId
    * @param connectorIndex global index
    * @param sourceKey
    * @param jsonContent
    */
   @Override
   public void appendIssueXml(HttpSession session,
                              int connectorIndex,
                              short connectorId,
                              String sourceKey,
                              StringBuffer jsonContent)  {
      // Unlike expandNode, this reloads with the caller's session, so that session's folder access
      // rights and status filter decide which projects and issues are written.
      connect(session);

      synchronized (descriptorsById) {
         // Descriptors are read for the connectorIndex argument here, whereas expandNode uses
         // refreshCount.
         descriptorsById = ServiceLocator.getReader().getDescriptors(connectorIndex);
      }

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: " + issueCache);
      if (issueCache != null && issueCache.size() > 0) {
         // Records whether a project object has already been written, so that a comma goes before
         // every project object after the first and none before the first.
         boolean loadJsonArray = false;

         for (Map.Entry itemEntry : (Set<Map.Entry>) CUtils.sortMapByValue(issueCache).entrySet()) {
            int platformProjectId = (Integer) itemEntry.getKey();
            LabeledItem projectItem = (LabeledItem) itemEntry.getValue();

            String externalIdentifier = "" + projectItem.index;
            // Each cached project has a table from connect. Projects whose table is empty are left
            // out of the JSON entirely, and so are not counted for the comma logic.
            Hashtable itemsToSync = (Hashtable) projectIssues.get(externalIdentifier);

            // jump over the folder if there are no issues
            if (itemsToSync.size() == 0) {
               continue;
            }

            if (loadJsonArray) {
               jsonContent.append(",");
            } else {
               loadJsonArray = true;
            }

            // Each project is written as an object with type "fl", the connector id and index, the
            // project id, a name, a key and a childs array holding its issues.
            jsonContent.append("{");

            jsonContent.append("\"type\":\"fl\",");
            jsonContent.append("\"cId\":" + connectorId + ",");
            jsonContent.append("\"cIndex\":" + connectorIndex + ",");
            jsonContent.append("\"id\":" + platformProjectId + ",");
            // The label is HTML-escaped before it is JSON-escaped, so markup characters reach the
            // client as entities inside a valid JSON string.
            jsonContent.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(projectItem.label)) + "\",");
            jsonContent.append("\"key\":\"" + CTextUtils.escapeJsonValue(projectItem.value) + "\",");
            jsonContent.append("\"childs\":[");

            // Neither counter is changed in the loop, so each issue object is written with risk 0
            // and freeze 0.
            int nbFreeze = 0;
            int nbRisk = 0;

            Integer[] itemChangeRequestId = (Integer[]) itemsToSync.keySet().toArray(new Integer[] { });
            Arrays.sort(itemChangeRequestId);
            // As in expandNode, issues are written from the highest id down.
            for (int i = itemChangeRequestId.length - 1; i >= 0; i--) {
               ItemRecord itemRecord = (ItemRecord) itemsToSync.get(itemChangeRequestId[i]);
               CIdArrayDescriptor descr = (CIdArrayDescriptor)descriptorsById.get(itemRecord.recordNumber);

               // result becomes the idArray's toString, for example "[3, 8]", and is written raw
               // as the ST array. Without a descriptor it stays "[]", which is also valid JSON.
               String result = "[]";
               ArrayList res = new ArrayList();
               short covPercent = 0;
               if (descr != null) {
                  result = descr.idArray.toString();
                  if (descr.idArray.size() > 0) {
                     covPercent = 100;
                  }
               }

               // computeCounts receives the coverage and the descriptor, which may be null. The
               // first five entries of its result fill nbS, nbT, pn1, pcn1 and n1, in that order.
               Object[] resStat = EstimateCalculator.computeCounts(
                     (short) 20,
                     covPercent,
                     descr
               );

               jsonContent.append("{");

               jsonContent.append("\"type\":\"r\",");
               jsonContent.append("\"cId\":" + connectorId + ",");
               jsonContent.append("\"cIndex\":" + connectorIndex + ",");
               jsonContent.append("\"id\":" + itemRecord.recordNumber + ",");
               jsonContent.append("\"key\":\"" + CTextUtils.escapeJsonValue(itemRecord.recordKey) + "\",");
               jsonContent.append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(itemRecord.recordName)) + "\",");
               jsonContent.append("\"status\":\"" + itemRecord.recordSeverity + "\",");
               jsonContent.append("\"statusStr\":\"" + CTextUtils.escapeJsonValue(itemRecord.recordStatus) + "\",");
               jsonContent.append("\"priority\":\"" + itemRecord.recordLevel + "\",");
               jsonContent.append("\"priorityStr\":\"" + CTextUtils.escapeJsonValue(itemRecord.recordDate) + "\",");
               jsonContent.append("\"risk\":" + nbRisk + ",");
               jsonContent.append("\"freeze\":" + nbFreeze + ",");
               // Each issue counts as exactly one requirement in the totals.
               jsonContent.append("\"nbR\":1,");
               jsonContent.append("\"nbS\":"+resStat[0]+",");
               jsonContent.append("\"nbT\":"+resStat[1]+",");
               jsonContent.append("\"pn1\":"+resStat[2]+",");
               jsonContent.append("\"pcn1\":"+resStat[3]+",");
               jsonContent.append("\"n1\":"+resStat[4]+",");

               jsonContent.append("\"ST\":" + result + ",");
               // The count arrays are always written empty for issues from this source.
               jsonContent.append("\"cntS\":[],");
               jsonContent.append("\"cntP\":[],");
               jsonContent.append("\"cntR\":[]");

               jsonContent.append("}");

               // A comma follows every issue except index 0. Because the loop runs downwards,
               // index 0 is the last one written, so no comma is left after it.
               if (i > 0) {
                  jsonContent.append(",");
               }
            }
            // remove the extra "," in case there are details of some issues
            if (jsonContent.charAt(jsonContent.length()-1) == ',') {
               jsonContent.deleteCharAt(jsonContent.length() - 1);
            }

            // Closes the childs array and then the project object.
            jsonContent.append("]");
            jsonContent.append("}");
         }
      }
   }

   /**
    * @param projectKey
    * @return the cached issues of the project
    */
   @Override
   public synchronized Hashtable getIssuesByProject(String projectKey) {
      // Delegates with no session. The result is whatever connect last cached for that key, or
      // null when the key was never loaded.
      return fetchProjectIssues((HttpSession)null, projectKey);
   }

   /**
    * @param session
    * @param projectKey
    * @return the cached issues of the project
    */
   @Override
   public synchronized Hashtable fetchProjectIssues(HttpSession session, String projectKey) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all GitLab issues in project " + projectKey + "...");

      // Reads only the cache filled by connect and makes no request. The key is the project id as
      // a string, so a path name such as "group/app" gives null.
      Hashtable result = (Hashtable) projectIssues.get(projectKey);

      return result;

   }


   /**
    * @param session
    * @return the accessible projects by id
    */
   private synchronized Hashtable fetchProjects(HttpSession session) {
      // Local debug flag. With false, every print block guarded by it is skipped.
      boolean _debugging = false;

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting all projects...");

      // Maps project id (Integer) to a LabeledItem built from the requested key or path, the
      // path_with_namespace after replaceForbiddenCharacters, and the id.
      Hashtable projects = new Hashtable();

      // get accessible connector folders
      Vector connectorFolderAccessRights =
            SessionAuthHelper.getRequirementFolderAccess(session, refreshCount);
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "connectorFolderAccessRights = " + connectorFolderAccessRights);

      // There are three cases: a configured project filter; no filter and no access list, which
      // lists every project the account is a member of; and no filter with an access list, which
      // fetches each listed id. A null or empty access list counts as unrestricted in every case.
      if (projectFilter.size() > 0) {
         if (_debugging) {
            System.out.println("- - - THERE IS A SERVER PROJECT FILTER");
         }

         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "original filtered project (server + user pref) = " + projectFilter);

         for (int i=0;i<projectFilter.size();i++) {
            String projectKeyRequested = (String) projectFilter.get(i);
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "checking project key/id " + projectKeyRequested + "...");
            if (_debugging) {
               System.out.println("");
            }
            if (_debugging) {
               System.out.println("- - - SEARCH PROJECT : key="+projectKeyRequested);
            }

            // Keys that are not numbers, or that are zero or negative, keep -1 and go to the name
            // search. For example, "42" fetches project 42, while "web-app" is searched by name.
            int projectIdRequired = -1;
            try {
               projectIdRequired = Integer.parseInt(projectKeyRequested);
            }
            catch (NumberFormatException nfe) {
            }
            if (projectIdRequired > 0) {
               if (_debugging) {
                  System.out.println("- - - project id provided");
               }

               // GET BY ID
               String jsonRC = "";
               // With a non-empty access list, a numeric key outside it is skipped without any
               // request. Both branches then send the same GET.
               if (connectorFolderAccessRights != null && connectorFolderAccessRights.size() > 0) {
                  if (_debugging) {
                     System.out.println("- - - not admin");
                  }

                  // The int is boxed to Integer for contains, so a match needs the access list to
                  // hold Integer values.
                  if (!connectorFolderAccessRights.contains(projectIdRequired)) {
                     if (_debugging) {
                        System.out.println("- - - skipping as not in our access rights...");
                     }

                     continue;
                  }
                  if (_debugging) {
                     System.out.println("- - - valid project");
                  }

                  jsonRC = restClient.get("projects/" + projectIdRequired + "");
               } else {
                  if (_debugging) {
                     System.out.println("- - - admin so valid project");
                  }

                  jsonRC = restClient.get("projects/" + projectIdRequired + "");
               }
               // A null or empty reply skips only this key, and the other filter keys are still
               // tried.
               if (jsonRC == null || jsonRC.length() == 0) {
                  CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
                  continue;
               }

               if (_debugging) {
                  System.out.println("------------------");
               }
               if (_debugging) {
                  System.out.println(jsonRC);
               }
               if (_debugging) {
                  System.out.println("------------------");
               }
               // A body that is not a JSON object makes the constructor throw JSONException. This
               // is not caught here, so it ends the whole fetch rather than just this key.
               JSONObject project = new JSONObject(jsonRC);
               int id = project.getInt("id");
               String identifier = project.getString("path_with_namespace");
               if (_debugging) {
                  System.out.println("- - - - >>> project: id="+id+"  name="+identifier+" key="+projectKeyRequested);
               }

               CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "adding " + identifier + "...");
               // Keyed by the id from the reply. The item keeps the key exactly as written in the
               // filter, for example "42".
               projects.put(id, new LabeledItem(projectKeyRequested, CTextUtils.replaceForbiddenCharacters(identifier), id));
            }
            else {
               if (_debugging) {
                  System.out.println("- - - keyword provided");
               }

               // LIST ALL AND MATCH ON NAME
               String jsonContent;
               // The search returns candidates that are narrowed below. With a postfix "x" the
               // path is "x/projects?...&search=web", and with a blank postfix it begins with
               // "projects?".
               String searchProj = baseUrl + ((baseUrl.trim().length() > 0)?"/":"") + "projects?include_subgroups=true&membership=true&simple=true&search=" + projectKeyRequested;
               jsonContent = restClient.get(searchProj);
               if (jsonContent == null || jsonContent.length() == 0) {
                  CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
                  continue;
               }

               if (_debugging) {
                  System.out.println("------------------");
               }
               if (_debugging) {
                  System.out.println(jsonContent);
               }
               if (_debugging) {
                  System.out.println("------------------");
               }
               // A reply that is not a JSON array throws, which ends the whole fetch. An empty
               // array skips only this key.
               JSONArray jArray = new JSONArray(jsonContent);
               if (jArray == null || jArray.length() <= 0) {
                  continue;
               }

               CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "there are "+jArray.length()+" projects matching \"" + projectKeyRequested + "\"");

               for (int j=0;j<jArray.length();j++) {
                  JSONObject project = (JSONObject)jArray.get(j);

                  int id = project.getInt("id");
                  String identifier = project.getString("path_with_namespace");
                  if (_debugging) {
                     System.out.println("- - - - >>> project: id="+id+"  name="+identifier+" key="+projectKeyRequested);
                  }

                  // ensure the last path element exactly matches the requested project
                  int sep = identifier.lastIndexOf('/');
                  // Only the part after the last slash is compared, and the comparison is
                  // case-sensitive. For example, searching "app" keeps "team/app" but drops
                  // "team/app-old" and "team/App".
                  boolean matchPrefix = false;
                  if (sep != -1) {
                     matchPrefix = identifier.substring(sep + 1).equals(projectKeyRequested);
                  }
                  else {
                     matchPrefix = identifier.equals(projectKeyRequested);
                  }

                  if (matchPrefix) {

                     // The same access rule as for numeric keys applies: with a non-empty list,
                     // ids outside it are dropped; otherwise every match is kept.
                     if (connectorFolderAccessRights != null && connectorFolderAccessRights.size() > 0) {
                        if (_debugging) {
                           System.out.println("- - - not admin");
                        }

                        if (!connectorFolderAccessRights.contains(id)) {
                           continue;
                        }
                        if (_debugging) {
                           System.out.println("- - - valid project");
                        }

                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "adding " + identifier + "...");
                        // Both branches store the same entry, keyed by the id from the search
                        // result.
                        projects.put(id, new LabeledItem(projectKeyRequested, CTextUtils.replaceForbiddenCharacters(identifier), id));
                     }
                     else {
                        if (_debugging) {
                           System.out.println("- - - admin so valid project");
                        }

                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "adding " + identifier + "...");
                        projects.put(id, new LabeledItem(projectKeyRequested, CTextUtils.replaceForbiddenCharacters(identifier), id));
                     }
                  }

               }
            }
         }
      }
      else {
         if (_debugging) {
            System.out.println("- - - NO SERVER PROJECT FILTER");
         }

         // Null or empty access list: every project the credentials are a member of is paged in,
         // 100 per request.
         if (connectorFolderAccessRights == null || connectorFolderAccessRights.size() <= 0) {
            // no access restriction: all projects
            if (_debugging) {
               System.out.println("- - - admin so all are valid projects");
            }

            int intPageIndex = 1;
            int intPageSize = 100;
            do {
               CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "retrieving projects (pageIndex=" + intPageIndex + " pageSize=" + intPageSize + ")...");
               String pagination = "&per_page=" + intPageSize + "&page=" + intPageIndex;

               String jsonContent;
               {
                  // archived=false asks the server to leave archived projects out, and the name
                  // check below drops further ones.
                  String searchProj = baseUrl + ((baseUrl.trim().length() > 0)?"/":"") + "projects?include_subgroups=true&membership=true&simple=true&archived=false" + pagination;
                  jsonContent = restClient.get(searchProj);
               }

               if (jsonContent == null || jsonContent.length() == 0) {
                  CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
                  break;
               }

               if (_debugging) {
                  System.out.println("------------------");
               }
               if (_debugging) {
                  System.out.println(jsonContent);
               }
               if (_debugging) {
                  System.out.println("------------------");
               }

               JSONArray jArray = new JSONArray(jsonContent);
               if (jArray == null || jArray.length() <= 0) {
                  break;
               }

               CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "there are " + jArray.length() + " projects");
               for (int j=0;j<jArray.length();j++) {
                  JSONObject project = (JSONObject)jArray.get(j);

                  int id = project.getInt("id");
                  // Here the item key is the project's own path segment, whereas the filter branch
                  // keeps the requested key.
                  String name = project.getString("path");
                  String identifier = project.getString("path_with_namespace");

                  // skip archived keywords
                  if (!identifier.toLowerCase().contains("archive")) {
                     // Any full path that contains "archive" in any case is dropped. For example,
                     // both "ops/Archive-2" and "team/archiver" are left out.
                     projects.put(id, new LabeledItem(name, CTextUtils.replaceForbiddenCharacters(identifier), id));
                  }
               }
               // A short page means the last page. For example, 250 projects come back in pages of
               // 100, 100 and 50, and the third page ends the loop. When the count is an exact
               // multiple of 100, one more request returns an empty array and the loop stops
               // there.
               if (jArray.length() < intPageSize) {
                  break;
               }
               // The loop condition stays true as the index grows, so only the breaks above end
               // paging.
               intPageIndex++;
            } while (intPageIndex > 0);
         }
         else {
            if (_debugging) {
               System.out.println("- - - not admin");
            }

            // not admin so we look in the list of projects we have access to
            for (int i=0;i<connectorFolderAccessRights.size();i++) {

               // Access list entries are cast to Integer here, so the list must hold Integer
               // values.
               Integer projectIdRequired = (Integer)connectorFolderAccessRights.get(i);
               CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "checking project id " + projectIdRequired + "...");

               String jsonContent = restClient.get("projects/" + projectIdRequired);
               if (jsonContent == null || jsonContent.length() == 0) {
                  CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
                  continue;
               }
               if (_debugging) {
                  System.out.println("------------------");
               }
               if (_debugging) {
                  System.out.println(jsonContent);
               }
               if (_debugging) {
                  System.out.println("------------------");
               }
               JSONObject project = new JSONObject(jsonContent);
               if (project == null) {
                  continue;
               }
               CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "project " + projectIdRequired + " found");

               String name = project.getString("path");
               String identifier = project.getString("path_with_namespace");
               if (_debugging) {
                  System.out.println("- - - - >>> project: id="+projectIdRequired+"  name="+identifier+" key="+name);
               }

               CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "adding " + identifier + "...");
               // Keyed by the id from the access list rather than the id in the reply.
               projects.put(projectIdRequired, new LabeledItem(name, CTextUtils.replaceForbiddenCharacters(identifier), projectIdRequired));
            }
         }
      }

      if (_debugging) {
         System.out.println("");
      }
      if (_debugging) {
         System.out.println("");
      }
      if (_debugging) {
         System.out.println("- - - - - - - - - - - - - - - - - - - - -");
      }

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "there are " + projects.size() + " projects");
      System.out.println("" + projects);

      if (_debugging) {
         System.out.println("- - - - - - - - - - - - - - - - - - - - -");
      }

      // The table returned is new and never null. It is empty when nothing matched or every
      // request failed.
      return projects;
   }

   @Override
   public void reloadProjectIssues() {
      // Reloads without a session, so no session's access list or status filter is applied.
      connect((HttpSession) null);
   }

   /**
    * Reads the accessible projects and their issues
    *
    * @param session
    */
   @Override
   public void connect(HttpSession session) {

      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all GitLab issues...");
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");

      boolean _debugging = false;

      // Both caches are replaced with empty tables before any request is made, so an exception
      // part-way leaves only what had been loaded by then.
      issueCache = new Hashtable();
      this.projectIssues = new Hashtable();

      // REST -- get all projects
      Hashtable projects = fetchProjects(session);
      // An empty project table leaves both caches empty, and readers that reload on emptiness will
      // try again.
      if (projects == null) {
         return;
      }
         if (_debugging) {
            System.out.println("");
         }
         if (_debugging) {
            System.out.println("");
         }

      if (_debugging) {
         System.out.println("- - - - - - - - - - - - - - - - - - - - -");
      }
      if (_debugging) {
         System.out.println("- - - NOW RETRIEVING ISSUES...");
      }
      if (_debugging) {
         System.out.println("- - - - - - - - - - - - - - - - - - - - -");
      }

      String filterStatus = statusFilter;
      // A non-blank session value replaces the configured state filter for this load only. The
      // field itself is not changed.
      if (session != null && session.getAttribute("thirdparty.requirement.filter.status") != null && ((String)session.getAttribute("thirdparty.requirement.filter.status")).trim().length() > 0 ) {
         filterStatus = (String)session.getAttribute("thirdparty.requirement.filter.status");
      }
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "overwritten filterStatus  (server + user pref) = " + filterStatus);

      String statusi = "";

      // The state is passed as given, so "opened" adds "&state=opened". A blank or null filter
      // sends no state parameter at all.
      if (filterStatus != null && filterStatus.trim().length() > 0) {
         statusi = "&state=" + filterStatus.trim();
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "filtering status criteria \"" + statusi + "\"");
      }

      String argi = "";

      if (customFilter != null && customFilter.trim().length() > 0) {
         argi = "&" + customFilter.trim();
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "filtering custom argument criteria \"" + argi + "\"");
      }

      // Projects are walked in Hashtable key order, which has no defined sequence.
      Enumeration e = projects.keys();
      while (e.hasMoreElements()) {
         int id = (Integer) e.nextElement();
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "getting issues from project id " + id + "...");

         LabeledItem project = (LabeledItem) projects.get(id);
         if (project != null) {
            // Each project is cached and given an empty issue table before paging, so a project
            // whose issue request fails still appears, with no issues.
            issueCache.put(id, project);
            this.projectIssues.put("" + id, new Hashtable());
            System.out.println("");

            {
               // start with the very first page
               int intPageIndex = 1;
               int intPageSize = 100;
               do {
                  System.out.println("");
                  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "retrieving issues (pageIndex=" + intPageIndex + " pageSize=" + intPageSize + ")...");
                  String pagination = "&per_page=" + intPageSize + "&page=" + intPageIndex;

                  String jsonContent = null;

                  {
                     // The path starts with a slash, unlike the project paths. argi and statusi
                     // follow the paging parameters, for example
                     // "/projects/5/issues?simple=true&per_page=100&page=1&state=opened".
                     String searchIssues = "/projects/" + id + "/issues" + "?simple=true" + pagination + argi + statusi;
                     jsonContent = restClient.get(searchIssues);
                  }

                  if (jsonContent == null || jsonContent.length() == 0) {
                     CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
                     // A failed page ends paging for this project only. Issues already read stay
                     // cached, and the next project is still loaded.
                     break;
                  }

                  JSONArray jArray = new JSONArray(jsonContent);
                  if (jArray == null || jArray.length() <= 0) {
                     break;
                  }

                  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "there are "+jArray.length()+" issues to retrieve");
                  for (int j=0;j<jArray.length();j++) {
                     JSONObject issue = (JSONObject)jArray.get(j);

                     int intId = issue.getInt("id");
                     // Every issue record of this project carries the project's label as its last
                     // field.
                     String strKey = project.label;

                     if (intId > 0) {
                        String status = issue.getString("state");
                        String strLabel = issue.getString("title");
                        int iid = issue.getInt("iid");
                        {
                           String description = "";
                           try {
                              description = issue.getString("description");
                           }
                           catch (org.json.JSONException jsone) {
                              // the description may be missing
                           }
                           // Unlike description, the severity, author and assignees fields are
                           // read with nothing to catch a failure, so an issue reply lacking any
                           // of them throws out of connect.
                           String severity = issue.getString("severity");

                           String ownerName = "";
                           JSONObject owner = issue.getJSONObject("author");
                           if (owner != null) {
                              ownerName = owner.getString("name");
                           }

                           // Assignee names are joined with ", ", so two assignees named A and B
                           // give "A, B", and no assignees give an empty string.
                           StringBuffer resolverNames = new StringBuffer();
                           JSONArray resolver = issue.getJSONArray("assignees");
                           if (resolver != null && resolver.length() > 0) {
                              for (int r=0;r<resolver.length();r++) {
                                 resolverNames.append(((JSONObject)resolver.get(r)).getString("name"));
                                 if (r < resolver.length()-1) {
                                    resolverNames.append(", ");
                                 }
                              }
                           }

                           // getWarnThreshold turns the state into the record's value, so "closed"
                           // gives 30 and "opened" gives 10.
                           ItemRecord issueRecord = new ItemRecord("" + iid, intId, strLabel, description, ownerName, resolverNames.toString(), getWarnThreshold(status), status, (short)-1, "-", getErrorThreshold("-"), "-", "" + iid, strKey);
                           ((Hashtable) this.projectIssues.get("" + id)).put(intId, issueRecord);
                           // The global issue id is the key in all three tables. For example, id
                           // 901 with iid 4 in project 5 puts 901 mapped to the record, 901 mapped
                           // to 5, and 901 mapped to 4.
                           issueProjectIds.put(intId, id);
                           issueIids.put(intId, iid);
                        }
                     }

                  }

                  // The same short-page rule as for projects decides when this project's paging
                  // stops.
                  if (jArray.length() < intPageSize) {
                     break;
                  }
                  intPageIndex++;
               } while (intPageIndex > 0);
            }
         }
      }
   }

   /**
    * @param internalIdentifier
    * @return the key of the issue, or "not found"
    */
   @Override
   public String getIssueUrl(int internalIdentifier) {

      // need to initialize if the issues have not been loaded yet
      if (projectIssues == null || projectIssues.size() == 0) {
         // Reloads when nothing is cached. The loop below then covers only projects known to
         // issueCache.
         reloadProjectIssues();
      }

      Enumeration e = issueCache.keys();
      while (e.hasMoreElements()) {
         String projectId = "" + e.nextElement();
         Hashtable issues = (Hashtable) projectIssues.get(projectId);
         // The int argument is boxed to Integer, which matches the Integer keys connect stored.
         if (issues.containsKey(internalIdentifier)) {
            return ((ItemRecord) issues.get(internalIdentifier)).recordKey;
         }
      }

      // This fallback is returned as ordinary text, not as an error or null.
      return "not found";
   }

   @Override
   public String getSourceName() {
      // Reloads unconditionally, so each call repeats the full set of project and issue requests.
      reloadProjectIssues();

      StringBuffer result = new StringBuffer();
      // Builds one project element with a name attribute per cached project inside a single list
      // element.
      result.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");
      Enumeration e = issueCache.keys();
      while (e.hasMoreElements()) {
         Integer projectId = (Integer) e.nextElement();
         LabeledItem issue = (LabeledItem)issueCache.get(projectId);
         result.append("<project " + "name=\"" + issue.label + "\"" + "/>");
      }
      result.append("</list>");

      return result.toString();
   }

   /**
    * @return the accessible projects by id
    */
   @Override
   public Hashtable getProjectIssues() {
      // need to initialize if the projects have not been loaded yet
      if (issueCache.size() == 0) {
         // Loads only when the project cache is empty, so a server with no accessible projects is
         // reloaded on every call.
         reloadProjectIssues();
      }

      // The cache table itself is returned, and the next connect replaces it with a new table
      // rather than changing this one.
      return issueCache;
   }

   @Override
   public String getIssueLink(String sourceKey) {
      // Gives the same XML form as getIssueStatus, built without a session.
      return getIssueStatus(null, sourceKey);
   }

   /**
    * @param session
    * @param sourceKey
    * @return the issue details as an XML form
    */
   @Override
   public String getIssueStatus(HttpSession session, String sourceKey) {
      String status = null;
      String description = "";
      String iid = null;
      String reporter = null;

      String filterIssueType = issueTypeFilter;
      if (session != null && session.getAttribute("thirdparty.requirement.filter.issuetypes") != null && ((String)session.getAttribute("thirdparty.requirement.filter.issuetypes")).trim().length() > 0 ) {
         filterIssueType = (String)session.getAttribute("thirdparty.requirement.filter.issueType");
      }

      // get project id and iid of the issue
      if (projectIssues == null || projectIssues.size() == 0) {
         reloadProjectIssues();
      }
      // sourceKey must be the decimal global issue id, and a non-number throws
      // NumberFormatException.
      Integer projIdObj = (Integer) issueProjectIds.get(Integer.parseInt(sourceKey));
      Integer iidObj = (Integer) issueIids.get(Integer.parseInt(sourceKey));
      // An id that was neither loaded by connect nor created through this engine gives an empty
      // form.
      if (projIdObj == null || iidObj == null) {
         return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form></form>";
      }
      int projId = projIdObj;
      int iidInt = iidObj;
      // The project's label and the iid replace "project_id" and "requirement_id" in the URL
      // pattern. For example, a pattern "project_id#requirement_id" with label "group-app" and iid
      // 4 gives "group-app#4".
      String projIdStr = "" + ((LabeledItem) issueCache.get(projId)).label;
      String projIidStr = "" + iidInt;

      // The live issue is fetched rather than the cached record, so the form shows the server's
      // current values.
      String jsonContentIssue = restClient.get("projects/" + projId + "/issues/" + iidInt);
      if (jsonContentIssue == null || jsonContentIssue.length() == 0) {
         CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
         return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form></form>";
      }

      JSONObject jObject = new JSONObject(jsonContentIssue);
      int id = jObject.getInt("id");
      // A zero or negative id gives the same empty form as a missing issue.
      if (id > 0) {

         status = jObject.getString("state");
         String title = jObject.getString("title");
         {
            iid = "" + jObject.getInt("iid");
         }
         {
            try {
               description = jObject.getString("description");
            }
            catch (org.json.JSONException jsone) {
               // the description may be missing
            }
         }

         reporter = "";
         JSONObject owner = jObject.getJSONObject("author");
         if (owner != null) {
            reporter = owner.getString("name");
         }

         StringBuffer resolverNames = new StringBuffer();
         JSONArray resolverList = jObject.getJSONArray("assignees");
         if (resolverList != null && resolverList.length() > 0) {
            for (int r=0;r<resolverList.length();r++) {
               resolverNames.append(((JSONObject)resolverList.get(r)).getString("name"));
               if (r < resolverList.length()-1) {
                  resolverNames.append(", ");
               }
            }
         }

         // id="1" modifiable -- id="2" external identifier
         StringBuffer detailedForm = new StringBuffer();
         detailedForm.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
         // Item ids in order are 2 external id, 1 URL link, 3 reporter, 4 assignees, 7 status, 9
         // summary and 10 description. All of them are read-only, and each name comes from the
         // localization terms.
         detailedForm.append("<formItem type=\"string\"   id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\"" + id + "\" readOnly=\"true\"/>");
         detailedForm.append("<formItem type=\"url_link\" id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Url") + "\" value=\"" + CTextUtils.escapeAttributeString(AppSettings.requirementConfigBackup.urlPattern[refreshCount].replaceAll("project_id", projIdStr).replaceAll("requirement_id", projIidStr)) + "\" readOnly=\"true\"/>");
         detailedForm.append("<formItem type=\"string\"   id=\"3\"  name=\"" + AppSettings.localization.getTerm("label.Reporter") + "\" value=\"" + CTextUtils.escapeAttributeString(reporter) + "\" readOnly=\"true\"/>");
         detailedForm.append("<formItem type=\"string\"   id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Assigned_to") + "\" value=\"" + CTextUtils.escapeAttributeString(resolverNames.toString()) + "\" readOnly=\"true\"/>");
         detailedForm.append("<formItem type=\"string\"   id=\"7\"  name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"" + CTextUtils.escapeAttributeString(status) + "\" readOnly=\"true\"/>");
         detailedForm.append("<formItem type=\"string\"   id=\"9\"  name=\"" + AppSettings.localization.getTerm("label.Summary") + "\" value=\"" + CTextUtils.escapeAttributeString(title) + "\" readOnly=\"true\"/>");
         detailedForm.append("<formItem type=\"html\"     id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" readOnly=\"true\">");

         String finalDescription = "";
         // A literal "null" text is treated as no description, just like a missing field, which
         // leaves the empty initial value.
         if (description != null && !description.equals("null")) {
            // The description is converted to pseudo HTML and then escaped for CDATA before it is
            // wrapped in the section below.
            finalDescription = CTextUtils.escapeStringForCDATA(RequirementUtils.toPseudoHtmlFormatting((short) 16, description));
         }

         detailedForm.append("<![CDATA[" + finalDescription + "]]>");
         detailedForm.append("</formItem>");

         detailedForm.append("</form>");

         return detailedForm.toString();
      } else {
         return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form></form>";
      }
   }

   ////////////////
   //
   // Defect Filing APIs
   //
   ////////////////

   /**
    * @param session current session used to keep authentication info
    * @param connectorIndex
    * @param requirementId
    *
    * @return the descriptor of the issue with the given id, or null if not found
    */
   @Override
   public CReqDescriptor getRequirement(HttpSession session, int connectorIndex, int requirementId) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");

      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Projects actually accessible: " + issueCache);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Project Issues actually accessible: " + projectIssues);

      // get accessible connector folders
      Vector connectorFolderAccessRights = SessionAuthHelper.getRequirementFolderAccess(session, connectorIndex);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "[" + JsonApiHelper.sessionId(session) + "] connectorFolderAccessRights=" + connectorFolderAccessRights);

      Vector projectIdsToSearch = new Vector();
      // Only projects in the requirement access list are searched. A null list searches every
      // known project; when that list is empty, nothing is searched and null is returned.
      if (connectorFolderAccessRights != null && connectorFolderAccessRights.size() > 0) {
         // A copy is taken, so the loop walks a snapshot of the session's list.
         projectIdsToSearch = new Vector(connectorFolderAccessRights);
      } else if (connectorFolderAccessRights == null && issueCache != null) {
         projectIdsToSearch = new Vector(issueCache.keySet());
      }

      // Projects are searched in list order, and the first matching record is returned.
      for (int i = 0; i < projectIdsToSearch.size(); i++) {
         Integer projectIdToSearch = (Integer)projectIdsToSearch.get(i);
         CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(session) + "] searching in project " + projectIdToSearch);

         // no group cache?
         Hashtable groupCache = (Hashtable) projectIssues.get("" + projectIdToSearch);

         // no! build group cache if possible
         if (groupCache == null) {
            // A project missing from the cache is loaded on demand and looked up again. If it is
            // still absent, that project is skipped.
            cacheProjectIssues(session, projectIdToSearch);

            groupCache = (Hashtable) projectIssues.get("" + projectIdToSearch);
         }
         // yes
         if (groupCache != null) {
            Integer[] groupContent = (Integer[]) groupCache.keySet().toArray(new Integer[]{});
            for (int j = 0; j < groupContent.length; j++) {
               ItemRecord itemRecord = (ItemRecord)groupCache.get(groupContent[j]);

               // Matches on the record number by scanning every issue of the project, one project
               // at a time.
               if (itemRecord.recordNumber == requirementId) {
                  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "requirement details found for " + itemRecord.recordNumber);
                  // The URL comes from the pattern with "requirement_id" replaced by the
                  // URL-escaped record key. The searched project id is passed as its own argument.
                  return new CReqDescriptor(itemRecord.recordNumber, itemRecord.recordKey, itemRecord.recordName, itemRecord.recordSeverity, itemRecord.recordLevel, (short) 0, projectIdToSearch, AppSettings.requirementConfigBackup.urlPattern[refreshCount].replaceAll("requirement_id", CTextUtils.escapeURLString(itemRecord.recordKey)));
               }
            }
         }
      }

      // Returns null when no searched project holds the id, which includes the case where the
      // access list is empty.
      return null;
   }

   @Override
   public String getEmptyForm(String containerId) {

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting create issue form...");

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "container=" + containerId);
      // The container is matched against cached project labels. An unknown container gives -1 and
      // a null form.
      int id = findProjectId(containerId);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "projectId=" + id);
      if (id < 0) {
         return null;
      }

      // Fills issueTypes, which the choice list below reads.
      loadIssueTypes(id);

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "issueTypeVector: " + issueTypes);

      StringBuffer form = new StringBuffer();
      form.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      form.append("<form>");
      {
         // Item 50 offers each issue type as a choice, such as "issue". Item 1 is the mandatory
         // name of up to 128 characters, and item 2 is the HTML description. getExternalIssue
         // reads these ids back.
         form.append("<formItem type=\"string_choice\"  id=\"50\" name=\"" + AppSettings.localization.getTerm("label.Type") + "\" value=\"" + "" + "\" readOnly=\"false\">");
         for (Iterator it = issueTypes.iterator(); it.hasNext(); ) {
            form.append("<choice value=\"" + it.next() + "\"/>");
         }
         form.append("</formItem>");
      }
      {
         form.append("<formItem type=\"string\"         id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"" + "" + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
      }
      {
         form.append("<formItem type=\"html\"           id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.Description") + "\" width=\"450\" height=\"110\" " + "value=\"" + "\" readOnly=\"false\" mode=\"edit\"/>");
      }
      form.append("</form>");

      return form.toString();
   }

   /**
    * Rebuilds the list with the two fixed types "issue" and "incident", then stores and returns
    * it.
    */
   private Vector loadIssueTypes(int id) {
      issueTypes = new Vector();

      {
         issueTypes.add("issue");
         issueTypes.add("incident");
      }

      return issueTypes;
   }

   @Override
   public CExternalIssueDescriptor getExternalIssue(String containerId, FormPanel extIssuePanel) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "container=" + containerId);
      // Resolves the container label to a project id in the same way as getEmptyForm.
      int id = findProjectId(containerId);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "projectId=" + id);

      loadIssueTypes(id);

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "issueTypeHashMap: " + issueTypes);

      // Reads back form items 50, 1 and 2, the ids that getEmptyForm writes.
      String issueTypeStr = extIssuePanel.getItemValue(50);
      String translatedType = issueTypeStr;
      String issueType = translatedType;

      String rawRequirementName = extIssuePanel.getItemValue(1);
      String requirementName = rawRequirementName;

      String rawRequirementDescriptionAndStepsToReproduce = extIssuePanel.getItemValue(2);
      String requirementDescription = rawRequirementDescriptionAndStepsToReproduce;

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "projectId              = " + id);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "issueTypeStr           = " + issueTypeStr);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "issueType              = " + issueType);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "requirementName        = " + requirementName);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "requirementDescription = " + requirementDescription);

      // Name and description are converted to plain text for the request, while the descriptor
      // returned keeps the raw form values.
      if (rawRequirementName != null) {
         rawRequirementName = CConversionUtils.pseudoHtmlToPlainTextFormatting(rawRequirementName);
      }
      if (rawRequirementDescriptionAndStepsToReproduce != null) {
         rawRequirementDescriptionAndStepsToReproduce = RequirementUtils.toPlainFormatting((short) 16, rawRequirementDescriptionAndStepsToReproduce);
      }

      String jsonContent;
      try {
         // Title and description travel in the query string, escaped for URIs, with an empty JSON
         // object as the body.
         jsonContent = restClient.post("projects/" + id + "/issues" + "?issue_type=" + issueType + "&title=" + CTextUtils.escapeURIString(rawRequirementName) + "&description=" + CTextUtils.escapeURIString(rawRequirementDescriptionAndStepsToReproduce), "{}");

         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "jsonContent=" + jsonContent);
         if (jsonContent == null || jsonContent.length() == 0) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
            return null;
         }

         JSONObject jObject = new JSONObject(jsonContent);
         if (jObject == null) {
            return null;
         }

         // The reply's id and iid are recorded so getIssueStatus can find the new issue before the
         // next reload. projectIssues is not updated here.
         int intId = jObject.getInt("id");
         int iid = jObject.getInt("iid");
         {
            issueProjectIds.put(intId, id);
            issueIids.put(intId, iid);
         }

         String name = requirementName;
         try {
            // The descriptor carries the global id, the iid as its key, the type, and the fixed
            // values "" and "20", followed by the form name and the raw description.
            return new CExternalIssueDescriptor(intId, "" + iid, issueType, "", "20", name, requirementDescription);
         }
         catch (Exception nfe) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't convert " + intId + " to integer");
            return null;
         }
      }
      catch (Exception e) {
         // Any failure in the request or in parsing the reply shows a dialog and returns null.
         CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while creating issue...");
         JOptionPane.showMessageDialog(null,
               "<html><body>" +
                     "An error has been detected while creating an issue on the Jira server" +
                     "<br/>" +
                     "A network failure has occured" +
                     "</body></html>",
               "Connection Error",
               JOptionPane.INFORMATION_MESSAGE);
         return null;
      }
   }

   @Override
   public CExternalIssueDescriptor getExternalIssueByKey(String containerId, String issueDescription) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "container=" + containerId);
      int id = findProjectId(containerId);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "projectId=" + id);

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "- - - - jsonContent = " + issueDescription);

      // Empty or null form text returns null before any request is made.
      if (issueDescription == null || issueDescription.length() == 0) {
         CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");

         return null;
      }

      loadIssueTypes(id);

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "issueTypeHashMap: " + issueTypes);

      // Values are taken from the form text itself: the value attributes of items 50 and 1 and the
      // content of item 2.
      String issueTypeStr  = JsonApiHelper.getFormItemValue(issueDescription, 50);

      String rawRequirementName = JsonApiHelper.getFormItemValue(issueDescription, 1);
      String requirementName = rawRequirementName;

      String rawRequirementDescription = JsonApiHelper.findFormItemContent(issueDescription, 2);
      String requirementDescription = rawRequirementDescription;

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "projectId              = " + id);
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "issueTypeStr           = " + issueTypeStr);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "requirementName        = " + requirementName);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "requirementDescription = " + requirementDescription);

      String formattedRequirementName = rawRequirementName;
      if (rawRequirementName != null) {
         formattedRequirementName = CConversionUtils.pseudoHtmlToPlainTextFormatting(rawRequirementName);
      }
      String formattedRequirementDescriptionAndStepsToReproduce = rawRequirementDescription;
      if (rawRequirementDescription != null) {
         formattedRequirementDescriptionAndStepsToReproduce = RequirementUtils.toPlainFormatting((short) 16, rawRequirementDescription);
      }

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "formattedRequirementName                           = " + formattedRequirementName);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "formattedRequirementDescriptionAndStepsToReproduce = " + formattedRequirementDescriptionAndStepsToReproduce);

      String jsonContent;
      try {
         // Posts the same way as getExternalIssue, but with the type and text taken from the form
         // text.
         jsonContent = restClient.post("projects/" + id + "/issues" + "?issue_type=" + issueTypeStr + "&title=" + CTextUtils.escapeURIString(formattedRequirementName) + "&description=" + CTextUtils.escapeURIString(formattedRequirementDescriptionAndStepsToReproduce), "{}");

         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "new jsonContent=" + jsonContent);
         if (jsonContent == null || jsonContent.length() == 0) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
            return null;
         }

         JSONObject jObject = new JSONObject(jsonContent);
         if (jObject == null) {
            return null;
         }

         int intId = jObject.getInt("id");
         int iid = jObject.getInt("iid");
         {
            issueProjectIds.put(intId, id);
            issueIids.put(intId, iid);
         }

         String name = requirementName;

         try {
            return new CExternalIssueDescriptor(intId, "" + iid, issueTypeStr, "", "20", name, requirementDescription);
         }
         catch (Exception nfe) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't convert " + intId + " to integer");
            return null;
         }
      }
      catch (Exception e) {
         // Failures here are only traced, with no dialog, and give null.
         CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Error while creating issue...");
         return null;
      }
   }

   /* Checks whether issues were updated or created since the given time */
   @Override
   public boolean isSessionValid(HttpSession session, long sourceKeyAsMillisJavaUTC) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "changesOccurredSince_API(" + CCalendarUtils.millisTimeUTCToDateString(sourceKeyAsMillisJavaUTC) + ")");

      // Updates are checked first and creations second, each with the time as an ISO 8601 string,
      // and the method returns on the first hit. A time of 0 ms asks for anything changed since
      // the epoch.
      if (hasChangesSince("&updated_after=" + com.zenrano.xcommon.utils.CCalendarUtils.millisTimeUTCToIso8601String(sourceKeyAsMillisJavaUTC))) {
         return true;
      }
      if (hasChangesSince("&created_after=" + com.zenrano.xcommon.utils.CCalendarUtils.millisTimeUTCToIso8601String(sourceKeyAsMillisJavaUTC))) {
         return true;
      }

      return false;
   }

   private boolean hasChangesSince(String startDateArg) {
      {
         // start with the very first page
         int intPageIndex = 1;
         // Pages of 20 go through every issue the credentials can see (scope=all), stopping at the
         // first issue whose project is in issueCache.
         int intPageSize = 20;
         do {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "retrieving recently created issues (pageIndex=" + intPageIndex + " pageSize=" + intPageSize + ")...");
            String pagination = "&per_page=" + intPageSize + "&page=" + intPageIndex;

            String jsonContent = null;

            {
               // A slash is always added after baseUrl here, so a blank postfix gives
               // "/issues?...".
               String searchIssues = baseUrl + "/issues" + "?simple=true&scope=all" + pagination + startDateArg;
               jsonContent = restClient.get(searchIssues);
            }

            if (jsonContent == null || jsonContent.length() == 0) {
               CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
               break;
            }

            JSONArray jArray = new JSONArray(jsonContent);
            if (jArray == null || jArray.length() <= 0) {
               break;
            }

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "there are " + jArray.length() + " updated issues to retrieve");
            for (int j = 0; j < jArray.length(); j++) {
               JSONObject issue = (JSONObject) jArray.get(j);
               // Each issue must carry project_id, otherwise getInt throws out of the check. With
               // an empty project cache no issue counts, so every page is read and the result is
               // false.
               int projectId = issue.getInt("project_id");

               // only changes in the cached projects count
               if (issueCache.containsKey(projectId)) {
                  return true;
               }
            }
            // The same short-page rule applies, with a page size of 20 here.
            if (jArray.length() < intPageSize) {
               break;
            }
            intPageIndex++;
         } while (intPageIndex > 0);
      }

      // Returns false after the last page, or on the first null, empty or blank reply.
      return false;
   }

// by default status string is not case sensitive
   @Override
   public short getWarnThreshold(String status) {
      // "opened" gives 10 and "closed" gives 30, in any letter case, and any other state also
      // gives 10. A null status throws NullPointerException.
      if (status.equalsIgnoreCase("opened")) {
         return 10;
      }
      else if (status.equalsIgnoreCase("closed")) {
         return 30;
      }

      return 10;
   }

   /**
    * This returns the first cached project whose label equals the key exactly, or -1 when none
    * does. The projects are loaded first when none is cached yet (a fresh REST server has no tree).
    */
   private int findProjectId(String containerKey) {

      // getProjectIssues returns issueCache, loading it first when empty, so the lookup below
      // reads the same table it enumerates.
      Enumeration e = getProjectIssues().keys();
      while (e.hasMoreElements()) {
         int nextProjectId = (Integer) e.nextElement();
         LabeledItem item = (LabeledItem) issueCache.get(nextProjectId);
         // The comparison is case-sensitive, so "Group/App" does not find "group/app".
         if (item.label.equals(containerKey)) {
            return nextProjectId;
         }
      }
      return -1;
   }

}
