package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpSession;

// Builds the JSON trees for the asset, agent and SQL report folders.
public class EstimateCalculator implements ImportTask, SessionQuery, SizeConstants, NumericValues, IConstants, IConstantsResults {
  private int nodeCount = 0;
  private final boolean verbose = false;
  private short defaultStatus = 0;
  private short mode = 0;

  private void appendAssetRootFolders(
      HttpSession session,
      Vector test_asset_folder_ids,
      HashMap root_folders,
      HashMap folders,
      HashMap asset_folders,
      HashMap rcase_folders,
      HashMap asset_datas,
      HashMap rcase_datas,
      StringBuffer buf,
      Vector team_ids,
      String user_id) {
    // Emits a JSON array with one "fl" node per visible root folder; each node's "childs" array is
    // filled by appendAssetFolder, so the closing "]}" must follow that call.
    buf.append("[");
    // Set after the first node is written, so commas go only between nodes and an empty result is
    // "[]".
    boolean first = false;
    Iterator iter = root_folders.keySet().iterator();
    while (iter.hasNext()) {
      int root_folder_id = (Integer) iter.next();
      // Root ids of 13 and below are never emitted, even when the query returned them.
      if (root_folder_id <= 13 ? false : true) {
        // team 10 and user 10 see every folder
        if (team_ids.contains(10) || user_id.equals("10") ? true : test_asset_folder_ids.contains(root_folder_id)) {
          CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folders.get(root_folder_id);
          // A root with no entry in the folder map is dropped entirely, with no empty node
          // written.
          if (rootFolder != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);
            if (first) {
              buf.append(",");
            } else {
              first = true;
            }
            buf.append("{\"type\":\"fl\"," + "\"id\":" + root_folder_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rootFolder.name)) + "\"," + "\"childs\":[");
            appendAssetFolder(
                session,
                test_asset_folder_ids,
                folders,
                asset_folders,
                rcase_folders,
                asset_datas,
                rcase_datas,
                root_folder_id,
                rootFolder,
                buf,
                team_ids,
                user_id
                );
            buf.append("]}");
          }
        }
      }
    }
    buf.append("]");
  }

  /**
   * Writes the contents of one folder into the "childs" array the caller has opened: visible
   * sub-folders first, recursively, then its assets, then its reusable testcases. root_folder_id
   * is the id of the folder being filled, not always the top-level root.
   */
  private void appendAssetFolder(
      HttpSession session,
      Vector test_asset_folder_ids,
      HashMap folders,
      HashMap asset_folders,
      HashMap rcase_folders,
      HashMap asset_datas,
      HashMap rcase_datas,
      int root_folder_id,
      CNameAndIdArrayDescriptor rootFolder,
      StringBuffer buf,
      Vector team_ids,
      String user_id) {
    // One flag covers sub-folders, assets and testcases, so a comma is written before every entry
    // except the first of the whole "childs" array.
    boolean first = false;
    if (rootFolder.idArray != null) {
      Iterator iter = rootFolder.idArray.iterator();
      while (iter.hasNext()) {
        int folder_id = (Integer) iter.next();
        // A hidden sub-folder also hides its whole subtree, because recursion only happens for
        // folders that pass this check.
        if (!team_ids.contains(10) && !user_id.equals("10") && !test_asset_folder_ids.contains(folder_id)) {
          continue;
        }
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        buf.append("{\"type\":\"fl\", \"id\":" + folder_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(((CNameAndIdArrayDescriptor) folders.get(folder_id)).name)) + "\"," + "\"childs\":[");
        // The node is always closed below, so a child missing from the folder map still yields a
        // folder with an empty "childs" array.
        CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folders.get(folder_id);
        if (folder != null) {
          appendAssetFolder(
              session,
              test_asset_folder_ids,
              folders,
              asset_folders,
              rcase_folders,
              asset_datas,
              rcase_datas,
              folder_id,
              folder,
              buf,
              team_ids,
              user_id
              );
        }
        buf.append("]}");
      }
    }
    // then we load all assets in folder
    CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) asset_folders.get(root_folder_id);
    if (folder != null) {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + folder);
      Iterator iter = folder.idArray.iterator();
      while (iter.hasNext()) {
        int asset_id = (Integer) iter.next();
        AssetData asset = (AssetData) asset_datas.get(asset_id);
        // Ids listed for a folder but absent from asset_datas are skipped, not emitted as blank
        // nodes.
        if (asset == null) {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered asset data " + asset_id);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         asset: " + asset);
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        // Names are HTML-escaped, then JSON-escaped, so the client receives HTML-safe text inside
        // a valid JSON string.
        buf.append("{\"type\":\"a\",\"id\":" + asset_id + "," + "\"atype\":\"" + asset.type + "\"," +
            "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(asset.name)) + "\"}");
      }
    }
    // then we load all rcases in folder
    folder = (CNameAndIdArrayDescriptor) rcase_folders.get(root_folder_id);
    if (folder != null) {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + folder);
      Iterator iter = folder.idArray.iterator();
      while (iter.hasNext()) {
        int rcase_id = (Integer) iter.next();
        ReusableTestcaseData rcase = (ReusableTestcaseData) rcase_datas.get(rcase_id);
        // Testcases without data are skipped in the same way as assets.
        if (rcase == null) {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered reusable testcase data " + rcase_id);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         reusable testcase: " + rcase);
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        buf.append("{\"type\":\"rt\",\"id\":" + rcase_id + ",\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rcase.name)) + "\"}");
      }
    }
  }

  /**
   * Returns the asset tree as a JSON array string. Node types are "fl" (folder, with "childs"),
   * "a" (asset, with "atype") and "rt" (reusable testcase).
   */
  public String getAssetTree(HttpSession session) {
    StringBuffer buf = new StringBuffer();
    // fl = folder, a = asset, rt = reusable testcase
    // first we get all folders
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getAssetTree_API()...");

    Vector test_asset_folder_ids = SessionAuthHelper.getFolderAccess(session);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + test_asset_folder_ids);

    // A non-empty filtered team list takes precedence over the full team list of the session.
    Vector team_ids = (Vector) session.getAttribute("filtered_team_ids");
    if (team_ids == null || team_ids.isEmpty()) {
      team_ids = (Vector) session.getAttribute("team_ids");
    }
    String user_id = (String) session.getAttribute("user_id");

    String sort = "ORDER BY folder_id, asset_name";
    String rcase_sort = "ORDER BY folder_id, rcase_name";
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting asset tree in main thread...");
    Object results = null;

    // Step 1 : query Root Folders
    HashMap ids_main_folder = null;
    // Team 10 or user "10" get every folder under parent 13. Anyone else gets only folders whose
    // ids appear in the access list, through an IN clause built from it.
    if (team_ids.contains(10) || user_id.equals("10"))
      ids_main_folder = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "13"));
    else
      ids_main_folder = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "13").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, test_asset_folder_ids, "folder_id", false)));
    // Step 2: folder structure
    HashMap folders = queryIntPairs((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    // Step 2.1 : assets per folder
    HashMap asset_folders = queryIntPairs((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, asset_id, asset_name FROM table_asset, table_folder WHERE table_asset.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sort));
    // Step 2.2 : reusable testcases per folder
    HashMap rcase_folders = queryIntPairs((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, rcase_id FROM table_rcase, table_folder WHERE table_rcase.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", rcase_sort));
    // Step 2.3 : asset datas
    HashMap asset_data_ids = queryIntPairs((short) 1004, "SELECT table_asset.asset_id, asset_name, asset_type_id FROM table_asset, table_asset_data, table_asset_data_tag WHERE 1=1 #condition_current_revision_asset#".replaceAll("#condition_current_revision_asset#", SqlQueryBuilder.assetDataCondition("" + session.getAttribute("timetag_id"))));
    // Step 2.4 : reusable testcase datas
    HashMap rcase_data_ids = queryIntPairs((short) 1084, "SELECT rcase_id, '0', rcase_name, rcase_dev_completed, rcase_auth_completed, '0' FROM table_rcase");
    // Step 3: Tree in JSON
    appendAssetRootFolders(
        session,
        test_asset_folder_ids,
        ids_main_folder,
        folders,
        asset_folders,
        rcase_folders,
        asset_data_ids,
        rcase_data_ids,
        buf,
        team_ids,
        user_id
        );
    return buf.toString();
  }

  /**
   * Same layout as appendAssetRootFolders, for agent folders.
   */
  private void appendAgentRootFolders(
      HttpSession session,
      Vector test_agent_folder_ids,
      HashMap root_folders,
      HashMap folders,
      HashMap agent_folders,
      HashMap agent_datas,
      StringBuffer buf,
      Vector team_ids,
      String user_id) {
    buf.append("[");
    boolean first = false;
    Iterator iter = root_folders.keySet().iterator();
    while (iter.hasNext()) {
      int root_folder_id = (Integer) iter.next();
      // The same rule as for assets applies: roots of 13 and below are skipped, even though this
      // tree is queried under parent 8.
      if (root_folder_id <= 13 ? false : true) {
        // team 10 and user 10 see every folder
        if (team_ids.contains(10) || user_id.equals("10") ? true : test_agent_folder_ids.contains(root_folder_id)) {
          CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folders.get(root_folder_id);
          if (rootFolder != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);
            if (first) {
              buf.append(",");
            } else {
              first = true;
            }
            buf.append("{\"type\":\"fl\"," + "\"id\":" + root_folder_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rootFolder.name)) + "\"," + "\"childs\":[");
            appendAgentFolder(
                session,
                test_agent_folder_ids,
                folders,
                agent_folders,
                agent_datas,
                root_folder_id,
                rootFolder,
                buf,
                team_ids,
                user_id
                );
            buf.append("]}");
          }
        }
      }
    }
    buf.append("]");
  }

  /**
   * Writes one agent folder's children: visible sub-folders first, recursively, then agents. Comma
   * placement follows the shared "first" flag.
   */
  private void appendAgentFolder(
      HttpSession session,
      Vector test_agent_folder_ids,
      HashMap folders,
      HashMap agent_folders,
      HashMap agent_datas,
      int root_folder_id,
      CNameAndIdArrayDescriptor rootFolder,
      StringBuffer buf,
      Vector team_ids,
      String user_id) {
    boolean first = false;
    if (rootFolder.idArray != null) {
      Iterator iter = rootFolder.idArray.iterator();
      while (iter.hasNext()) {
        int folder_id = (Integer) iter.next();
        // A folder that fails this check is skipped together with all of its descendants.
        if (!team_ids.contains(10) && !user_id.equals("10") && !test_agent_folder_ids.contains(folder_id)) {
          continue;
        }
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        buf.append("{\"type\":\"fl\", \"id\":" + folder_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(((CNameAndIdArrayDescriptor) folders.get(folder_id)).name)) + "\"," + "\"childs\":[");
        CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folders.get(folder_id);
        if (folder != null) {
          appendAgentFolder(
              session,
              test_agent_folder_ids,
              folders,
              agent_folders,
              agent_datas,
              folder_id,
              folder,
              buf,
              team_ids,
              user_id
              );
        }
        buf.append("]}");
      }
    }
    // then we load all agents in folder
    CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) agent_folders.get(root_folder_id);
    if (folder != null) {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + folder);
      Iterator iter = folder.idArray.iterator();
      while (iter.hasNext()) {
        int agent_id = (Integer) iter.next();
        // Agents missing from the map built by queryMap are skipped.
        AgentInfo agent = (AgentInfo) agent_datas.get(agent_id);
        if (agent == null) {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered agent data " + agent_id);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         agent       : " + agent);
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        // Each agent node carries name, os, a numeric status and a constant "nbAg":1 per agent.
        buf.append("{\"type\":\"ag\",\"id\":" + agent_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(agent.name)) + "\"," + "\"os\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(agent.os)) + "\"," + "\"status\":" + agent.status + "," + "\"nbAg\":1}");
      }
    }
  }

  /**
   * Returns the agent tree as a JSON array string. Node types are "fl" (folder) and "ag" (agent).
   */
  public String getAgentTree(HttpSession session) {
    StringBuffer buf = new StringBuffer();
    // fl = folder, ag = agent
    // first we get all folders
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getAgentTree_API()...");
    Vector test_agent_folder_ids = SessionAuthHelper.getFolderAccess(session);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + test_agent_folder_ids);

    Vector team_ids = (Vector) session.getAttribute("filtered_team_ids");
    if (team_ids == null || team_ids.isEmpty()) {
      team_ids = (Vector) session.getAttribute("team_ids");
    }
    String user_id = (String) session.getAttribute("user_id");

    String sort = "ORDER BY folder_id, agent_name, agent_os";
    // When inProgressStatusCode is 1, agents inside a folder are listed by id rather than by name
    // and os.
    if (AppSettings.inProgressStatusCode == 1) {
      sort = "ORDER BY folder_id, agent_id";
    }
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting agent tree in main thread...");
    Object results = null;

    // Step 1 : query Root Folders
    HashMap ids_main_folder = null;
    // Team 10 or user "10" get every folder under parent 8. Anyone else gets only folders in the
    // access list.
    if (team_ids.contains(10) || user_id.equals("10"))
      ids_main_folder = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "8"));
    else
      ids_main_folder = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "8").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, test_agent_folder_ids, "folder_id", false)));
    // Step 2: folder structure
    HashMap folders = queryIntPairs((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    // Step 2.1 : agents per folder
    HashMap agent_folders = queryIntPairs((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, agent_id, agent_name FROM table_agent, table_folder WHERE table_agent.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sort));
    // Step 2.2 : agent datas
    HashMap agent_datas = queryMap((short) 1037, "SELECT agent_id, agent_name, agent_os, last_keepalive, last_work FROM table_agent", session);

    // Step 3: Tree in JSON
    appendAgentRootFolders(session, test_agent_folder_ids, ids_main_folder, folders, agent_folders, agent_datas, buf, team_ids, user_id);
    return buf.toString();
  }

  /**
   * Same layout as appendAssetRootFolders, for SQL report folders.
   */
  private void appendSqlReportRootFolders(
      HttpSession session,
      Vector SqlReport_folder_ids,
      HashMap root_folders,
      HashMap folders,
      HashMap SqlReport_folders,
      HashMap sqlreport_datas,
      StringBuffer buf,
      Vector team_ids,
      String user_id) {
    buf.append("[");
    boolean first = false;
    Iterator iter = root_folders.keySet().iterator();
    while (iter.hasNext()) {
      int root_folder_id = (Integer) iter.next();
      // Roots of 13 and below are skipped, even though this tree is queried under parent 12.
      if (root_folder_id <= 13 ? false : true) {
        // team 10 and user 10 see every folder
        if (team_ids.contains(10) || user_id.equals("10") ? true : SqlReport_folder_ids.contains(root_folder_id)) {
          CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folders.get(root_folder_id);
          if (rootFolder != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);
            if (first) {
              buf.append(",");
            } else {
              first = true;
            }
            buf.append("{\"type\":\"fl\"," + "\"id\":" + root_folder_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rootFolder.name)) + "\"," + "\"childs\":[");
            appendSqlReportFolder(
                session,
                SqlReport_folder_ids,
                folders,
                SqlReport_folders,
                sqlreport_datas,
                root_folder_id,
                rootFolder,
                buf,
                team_ids,
                user_id
                );
            buf.append("]}");
          }
        }
      }
    }
    buf.append("]");
  }

  /**
   * Writes one SQL report folder's children: visible sub-folders first, recursively, then reports.
   * Its access list parameter is the one passed from getSqlReportTree.
   */
  private void appendSqlReportFolder(
      HttpSession session,
      Vector test_asset_folder_ids,
      HashMap folders,
      HashMap sqlreport_folders,
      HashMap sqlreport_datas,
      int root_folder_id,
      CNameAndIdArrayDescriptor rootFolder,
      StringBuffer buf,
      Vector team_ids,
      String user_id) {
    boolean first = false;
    if (rootFolder.idArray != null) {
      Iterator iter = rootFolder.idArray.iterator();
      while (iter.hasNext()) {
        int folder_id = (Integer) iter.next();
        // A folder that fails this check is skipped together with all of its descendants.
        if (!team_ids.contains(10) && !user_id.equals("10") && !test_asset_folder_ids.contains(folder_id)) {
          continue;
        }
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        buf.append("{\"type\":\"fl\", \"id\":" + folder_id + "," + "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(((CNameAndIdArrayDescriptor) folders.get(folder_id)).name)) + "\"," + "\"childs\":[");
        CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folders.get(folder_id);
        if (folder != null) {
          appendSqlReportFolder(
              session,
              test_asset_folder_ids,
              folders,
              sqlreport_folders,
              sqlreport_datas,
              folder_id,
              folder,
              buf,
              team_ids,
              user_id
              );
        }
        buf.append("]}");
      }
    }
    // then we load all SQL reports in folder
    CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) sqlreport_folders.get(root_folder_id);
    if (folder != null) {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + folder);
      Iterator iter = folder.idArray.iterator();
      while (iter.hasNext()) {
        int sqlreport_id = (Integer) iter.next();
        CNameDescriptor sqlreport_data = (CNameDescriptor) sqlreport_datas.get(sqlreport_id);
        // Reports listed in a folder but missing from the data map are skipped.
        if (sqlreport_data == null) {
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing or filtered sqlReport data " + sqlreport_id);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         sqlReport: " + sqlreport_data);
        if (first) {
          buf.append(",");
        } else {
          first = true;
        }
        buf.append("{\"type\":\"sr\",\"id\":" + sqlreport_id + ",\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(sqlreport_data.name)) + "\"}");
      }
    }
  }

  /**
   * Returns the SQL report tree as a JSON array string. Node types are "fl" (folder) and "sr" (SQL
   * report).
   */
  public String getSqlReportTree(HttpSession session) {
    StringBuffer buf = new StringBuffer();
    // fl = folder, sr = SQL report
    // first we get all folders
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getSqlReportTree_API()...");

    Vector test_asset_folder_ids = SessionAuthHelper.getFolderAccess(session);
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + test_asset_folder_ids);

    Vector team_ids = (Vector) session.getAttribute("filtered_team_ids");
    if (team_ids == null || team_ids.isEmpty()) {
      team_ids = (Vector) session.getAttribute("team_ids");
    }
    String user_id = (String) session.getAttribute("user_id");

    String sort = "ORDER BY folder_id, sqlreport_name";
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting SQL report tree in main thread...");
    Object results = null;

    // Step 1 : query Root Folders
    HashMap ids_main_folder = null;
    // Team 10 or user "10" get every folder under parent 12. Anyone else gets only folders in the
    // access list.
    if (team_ids.contains(10) || user_id.equals("10"))
      ids_main_folder = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "12"));
    else
      ids_main_folder = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "12").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, test_asset_folder_ids, "folder_id", false)));
    // Step 2: folder structure
    HashMap folders = queryIntPairs((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    // Step 2.1 : SQL reports per folder
    HashMap SqlReport_folders = queryIntPairs((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, sqlreport_id, sqlreport_name FROM table_sqlreport, table_folder WHERE table_sqlreport.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sort));
    // Step 2.2 : SqlReport Datas
    HashMap sqlreport_data_ids = queryIntPairs((short) 1001, "SELECT sqlreport_id, sqlreport_name FROM table_sqlreport");

    // Step 3: Tree in JSON
    appendSqlReportRootFolders(session, test_asset_folder_ids, ids_main_folder, folders, SqlReport_folders, sqlreport_data_ids, buf, team_ids, user_id);
    return buf.toString();
  }
}
