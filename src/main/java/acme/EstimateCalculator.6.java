package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class EstimateCalculator
    implements ImportTask, TreeSupport, DefectQuerySupport, DefectDataSource, IConstants, IConstantsResults {

  private int nodeCount          = 0;
  private final boolean verbose  = false;
  private short defaultStatus    = 0;
  private short mode             = 0;

  // ----------------------------------------------------------
  // get full requirement tree
  // json hierarchie folder/folder/requirement
  // ----------------------------------------------------------
  public String getRequirementTreeJson() {

    StringBuffer buf = new StringBuffer();
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[-] calling getReqTree_API()...");

    // get the list of authorized folder (the one where you have reading rights)
    Vector vFolderId = new Vector(EngineRegistry.getSyncService().getChildFolderIds(3));
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[-] folderAccessRights=" + vFolderId);
    Vector allowedFolderIds  = new Vector();
    allowedFolderIds.add(Integer.valueOf(10));

    String grant_low_level_folder_id = "10";
    String sort_clause = "ORDER BY folder_id, requirement_name";
    boolean is_requirement = false;
    buf.append("[");

    // loop over requirement engines
    for (int i = 0; i < AppContext.requirementConfigBackup.nbConnectors; i++) {
      short connector_type = ConnectorConfig.getConnectorType(i);
      String connector_name = ConnectorConfig.getConnectorTypeName(i);

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[-] +------------------------------------------------+");
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[-] | Requirement connector #" + i + ": " + connector_type + "/"
          + connector_name);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[-] +------------------------------------------------+");

      // Writes the comma before every connector node but the first, so the output stays a valid
      // JSON array.
      if (is_requirement) {
        buf.append(",");
      }
      // The connector node id is the index minus 1000, so connector 0 gets -1000 and connector 2
      // gets -998, which keeps it apart from positive folder and requirement ids.
      buf.append("{\"type\":\"fl\",\"cType\":\"r\",\"cId\":" + connector_type + ",\"cIndex\":" + i + ",\"cName\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(connector_name)) + "\",\"id\":"
          + (i - 1000) + ",\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(connector_name)) + "\",\"childs\":[");
      is_requirement = true;

      // Once one connector has column mode 2, sort_clause stays on requirement id for all later
      // connectors too, because it is never set back.
      if (AppContext.visibleColumns[i] == 2) {
        sort_clause = "ORDER BY folder_id, requirement_id";
      }
      // if status bar is hidden, no sub tree is displayed
      if (AppContext.showStatusBar) {

        switch (AppContext.visibleColumns[i]) {

          // internal requirements
          case 1:
            defaultStatus = 2;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting requirement tree in main thread...");

            // HashMap<folderId, root folder>
            HashMap hmFolderRoot = getTabData((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name"
                .replaceFirst("#root_folder_id#", "3"));

            // HashMap<folderId, folder with its child folder ids>
            HashMap hmFolder = getTabData((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
            // HashMap<folderId, folder with its requirement ids>
            HashMap hmRequirement = getTabData((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#"
                .replaceFirst("#sort_clause#", sort_clause));
            // HashMap<reqId, requirement data>
            HashMap hmRequirementData = getTabData((short) 1032, "SELECT table_req_int.requirement_id, requirement_name, status, priority, coverage, risk, locked FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#"
                .replaceAll("#condition_current_revision_reqint#", SqlQueryBuilder.requirementDataCondition(grant_low_level_folder_id)));

            // HashMap<reqId, specification ids> or HashMap<reqId, test ids>
            HashMap hmSpecificationOrTest = null;
            // Whether specification links or test links are read depends on the same flag that
            // computeCounts checks, so the counts always match the links shown in "ST".
            if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) { // specification has precedence
              hmSpecificationOrTest = getTabData((short) 1002, "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE conn_index=#conn_index# #condition_current_link_req_spec# ORDER BY requirement_id, specification_id"
                  .replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition(grant_low_level_folder_id))
                  .replaceFirst("#conn_index#", "" + i));
            } else {
              hmSpecificationOrTest = getTabData((short) 1002, "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE 1=1 AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id"
                  .replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition(grant_low_level_folder_id))
                  .replaceFirst("#conn_index#", "" + i));
            }

            // COMPUTE REQUIREMENT TREE STRUCTURE
            appendFolderTree(null, i, connector_type, connector_name, vFolderId, hmFolderRoot, hmFolder, hmRequirement, hmRequirementData, hmSpecificationOrTest, buf, allowedFolderIds,
                grant_low_level_folder_id);
            break;

          // generic requirements
          case 2:

            defaultStatus = 1;

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting generic requirement tree in main thread...");

            // HashMap<folderId, root folder>
            hmFolderRoot = getTabData((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name"
                .replaceFirst("#root_folder_id#", "3"));

            // HashMap<folderId, folder with its child folder ids>
            hmFolder = getTabData((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
            // HashMap<folderId, folder with its requirement ids>
            hmRequirement = getTabData((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id FROM table_req_generic, table_folder WHERE table_req_generic.folder_id=table_folder.folder_id #sort_clause#");
            // HashMap<reqId, external id>
            hmRequirementData = getTabData((short) 1000, "SELECT requirement_id, external_id FROM table_req_generic ORDER BY external_id DESC"
                .replaceFirst("#sort_clause#", sort_clause));

            // HashMap<reqId, specification ids> or HashMap<reqId, test ids>
            if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) { // specification has precedence
              hmSpecificationOrTest = getTabData((short) 1002, "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE conn_index=#conn_index# #condition_current_link_req_spec# ORDER BY requirement_id, specification_id"
                  .replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition(grant_low_level_folder_id))
                  .replaceFirst("#conn_index#", "" + i));
            } else {
              hmSpecificationOrTest = getTabData((short) 1002, "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE 1=1 AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id"
                  .replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition(grant_low_level_folder_id))
                  .replaceFirst("#conn_index#", "" + i));
            }

            // COMPUTE REQUIREMENT TREE STRUCTURE
            appendGenericFolderTree(null, i, connector_type, connector_name, vFolderId, hmFolderRoot, hmFolder, hmRequirement, hmRequirementData, hmSpecificationOrTest, buf, allowedFolderIds,
                grant_low_level_folder_id);
            break;

          // external requirements
          case 6:
          case 8:
          case 10:
          case 13:
          case 16:
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting external requirement tree in main thread...");
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "NO REQUIREMENT ENGINE IN THE SESSION (GLOBAL ENGINE)");
            // return the requirement tree visible with the global engine
            appendConnectorTree(null, i, connector_type, connector_name, buf);
            break;

          default:
            break;
        }
      }
      buf.append("]}");
    }

    buf.append("]");
    return buf.toString();
  }

  /**
   * Passes the work to the engine registered at connectorIndex, which appends the JSON for that
   * connector straight into buf.
   */
  public void appendConnectorTree(HttpSession session, int connectorIndex, short connectorType, String connectorName, StringBuffer buf) {

    EngineRegistry.getEntry(connectorIndex).appendConnectorTree(session, connectorIndex, connectorType, connectorName, buf);
  }

  // get tree list node.
  private void appendFolderTree(HttpSession session, int connectorIndex, short connectorType, String connectorName, Vector folderAccessRights,
      HashMap hmFolderRoot, HashMap hmFolderList, HashMap hmRequirementList, HashMap hmRequirementData,
      HashMap hmSpecificationTestList, StringBuffer buf, Vector allowedFolderIds, String grant_low_level_folder_id) {

    Set keys;
    Iterator it;

    keys = hmFolderRoot.keySet();

    boolean is_requirement = false;
    it = keys.iterator();
    while (it.hasNext()) {
      int id = ((Integer) it.next()).intValue();
      // Root folders with ids up to 13 are never output in the tree.
      if (id <= 13) {
        continue;
      }

      // The access check is skipped when folder 10 is allowed or the low-level grant folder is
      // "10"; both are set to 10 by the caller, so as called here every folder passes.
      if (!(allowedFolderIds.contains(Integer.valueOf(10)) || grant_low_level_folder_id.equals("10"))) {
        if (!folderAccessRights.contains(Integer.valueOf(id))) {
          continue;
        }
      }

      // the folder list holds the child folder ids of the root folder
      CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) hmFolderList.get(id);
      // Root folders that have no entry in the folder map are skipped, and no comma or node is
      // written for them.
      if (rootFolder != null) {

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

        if (is_requirement) {
          buf.append(",");
        } else {
          is_requirement = true;
        }
        buf.append("{\"type\":\"fl\",\"cId\":" + connectorType + ",\"cIndex\":" + connectorIndex + ",\"id\":" + id + ",\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rootFolder.name))
            + "\",\"childs\":[");

        // visits child folders and requirements/links
        appendSubFolderTree(session, connectorIndex, connectorType, connectorName, folderAccessRights, hmFolderList, hmRequirementList, hmRequirementData, hmSpecificationTestList, id, rootFolder, buf,
            allowedFolderIds, grant_low_level_folder_id);

        buf.append("]}");
      }
    }
  }

  /**
   * Recursion follows the child ids in folder.idArray, and the depth equals the folder nesting. A
   * cycle in the folder parent links would never end.
   */
  private void appendSubFolderTree(HttpSession session, int connectorIndex, short connectorType, String connectorName, Vector folderAccessRights,
      HashMap hmFolder, HashMap hmRequirementList, HashMap hmRequirementData, HashMap hmSpecificationTestList,
      int pid, CNameAndIdArrayDescriptor folder, StringBuffer buf, Vector allowedFolderIds, String grant_low_level_folder_id) {

    Iterator it;
    boolean is_requirement;
    int id;

    is_requirement = false;
    CNameAndIdArrayDescriptor subfolder;

    // sub-folder
    if (folder.idArray != null) {
      it = folder.idArray.iterator();
      while (it.hasNext()) {
        id = ((Integer) it.next()).intValue();
        if (!(allowedFolderIds.contains(Integer.valueOf(10)) || grant_low_level_folder_id
            .equals("10"))) {
          if (!folderAccessRights.contains(Integer.valueOf(id))) {
            continue;
          }
        }

        if (is_requirement) {
          buf.append(",");
        } else {
          is_requirement = true;
        }
        // The name lookup here happens before the null check below, so a child id missing from
        // hmFolder throws a NullPointerException instead of being skipped.
        buf.append("{\"type\":\"fl\",\"cId\":" + connectorType + ",\"cIndex\":" + connectorIndex + ",\"id\":" + id + ",\"name\":\""
            + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(((CNameAndIdArrayDescriptor) hmFolder.get(id)).name)) + "\",\"childs\":[");

        // visiting child folder: search name/id in hmFolder
        subfolder = (CNameAndIdArrayDescriptor) hmFolder.get(id);
        if (subfolder != null) {
          appendSubFolderTree(session, connectorIndex, connectorType, connectorName, folderAccessRights, hmFolder, hmRequirementList, hmRequirementData, hmSpecificationTestList, id, subfolder, buf,
              allowedFolderIds, grant_low_level_folder_id);
        }

        buf.append("]}");
      }
    }

    // requirements
    subfolder = (CNameAndIdArrayDescriptor) hmRequirementList.get(pid);
    if (subfolder != null) {

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "      folder: " + subfolder);
      it = subfolder.idArray.iterator(); //Iterator<requirement id>
      while (it.hasNext()) {
        id = ((Integer) it.next()).intValue(); // requirementId

        RequirementCoverageValue requirementData = (RequirementCoverageValue) hmRequirementData.get(id);

        // Requirements without data, because they are missing or filtered by the revision/tag
        // condition, are left out of the tree.
        if (requirementData == null) {
          CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ",
              "missing or filtered requirement data " + id);
          continue;
        }

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         requirement: " + requirementData);

        CIdArrayDescriptor testDefectSpecification = (CIdArrayDescriptor) hmSpecificationTestList.get(id);
        // "ST" is the id list's own toString, such as [4, 7], which is written into the JSON
        // unquoted as a number array.
        String str = testDefectSpecification == null ? "[]" : testDefectSpecification.idArray.toString();

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         specifications or tests: "
            + testDefectSpecification);

        // build collected data with specification and test information for a requirement
        Object[] array = computeCounts(requirementData.priority, requirementData.coverage, testDefectSpecification);
        if (is_requirement) {
          buf.append(",");
        } else {
          is_requirement = true;
        }

        // add requirement details
        buf.append("{\"type\":\"r\",\"cId\":" + connectorType + ",\"cIndex\":" + connectorIndex + ",\"id\":" + id + ",\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(requirementData.name))
            + "\",\"status\":" + requirementData.status + ",\"priority\":" + requirementData.priority + ",\"risk\":" + requirementData.risk + ",\"freeze\":"
            + requirementData.locked + ",\"nbR\":1,\"nbS\":" + array[0] + ",\"nbT\":" + array[1]
            + ",\"pn1\":" + array[2] + ",\"pcn1\":" + array[3] + ",\"n1\":" + array[4] + ",\"ST\":" + str + "}");
      } // end while
    } // end subfolder

  } // appendSubFolderTree()

  // get tree list node.
  private void appendGenericFolderTree(HttpSession session, int connectorIndex, short connectorType, String connectorName, Vector folderAccessRights,
      HashMap hmRootFolder, HashMap hmFolderList, HashMap hmRequirementList, HashMap hmRequirementData,
      HashMap hmSpecificationTestList, StringBuffer buf, Vector allowedFolderIds, String grant_low_level_folder_id) {

    Set keys;
    Iterator it;

    keys = hmRootFolder.keySet();

    // per root folder
    boolean is_requirement = false;
    it = keys.iterator();
    while (it.hasNext()) {
      int id = ((Integer) it.next()).intValue();
      if (id <= 13) {
        continue;
      }
      if (!(allowedFolderIds.contains(Integer.valueOf(10)) || grant_low_level_folder_id.equals("10"))) {
        if (!folderAccessRights.contains(Integer.valueOf(id))) {
          continue;
        }
      }

      // the folder list holds the child folder ids of the root folder
      CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) hmFolderList.get(id);
      if (rootFolder != null) {

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

        if (is_requirement) {
          buf.append(",");
        } else {
          is_requirement = true;
        }
        // The generic nodes use the key "cid" and leave out "cIndex", unlike the internal nodes,
        // which use "cId".
        buf.append("{\"type\":\"fl\",\"cid\":" + connectorType + ",\"id\":" + id + ",\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rootFolder.name))
            + "\",\"childs\":[");

        appendGenericSubFolderTree(session, connectorIndex, connectorType, connectorName, folderAccessRights, hmFolderList, hmRequirementList, hmRequirementData, hmSpecificationTestList, id, rootFolder, buf,
            allowedFolderIds, grant_low_level_folder_id);

        buf.append("]}");
      }
    }
  }

  private void appendGenericSubFolderTree(HttpSession session, int connectorIndex, short connectorType, String connectorName, Vector folderAccessRights,
      HashMap hmFolderList, HashMap hmRequirementList, HashMap hmRequirementData, HashMap hmSpecificationTestList,
      int pid, CNameAndIdArrayDescriptor folder, StringBuffer buf, Vector allowedFolderIds, String grant_low_level_folder_id) {

    boolean is_requirement;
    Iterator it;
    int id;

    is_requirement = false;
    CNameAndIdArrayDescriptor subfolder;

    // sub-folder
    if (folder.idArray != null) {
      it = folder.idArray.iterator();
      while (it.hasNext()) {
        id = ((Integer) it.next()).intValue();
        if (!(allowedFolderIds.contains(Integer.valueOf(10)) || grant_low_level_folder_id
            .equals("10"))) {
          if (!folderAccessRights.contains(Integer.valueOf(id))) {
            continue;
          }
        }

        if (is_requirement) {
          buf.append(",");
        } else {
          is_requirement = true;
        }
        buf.append("{\"type\":\"fl\",\"cid\":" + connectorType + ",\"id\":" + id + ",\"name\":\""
            + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(((CNameAndIdArrayDescriptor) hmFolderList.get(id)).name)) + "\",\"childs\":[");

        // visiting child folder: search name/id in hmFolderList
        subfolder = (CNameAndIdArrayDescriptor) hmFolderList.get(id);
        if (subfolder != null) {
          appendGenericSubFolderTree(session, connectorIndex, connectorType, connectorName, folderAccessRights, hmFolderList, hmRequirementList, hmRequirementData, hmSpecificationTestList, id, subfolder, buf,
              allowedFolderIds, grant_low_level_folder_id);
        }

        buf.append("]}");
      }
    }

    // requirements
    subfolder = (CNameAndIdArrayDescriptor) hmRequirementList.get(pid);
    if (subfolder != null) {

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "      folder: " + subfolder);

      it = subfolder.idArray.iterator(); // requirement ids of the folder
      while (it.hasNext()) {
        id = ((Integer) it.next()).intValue(); //requirementId

        // For generic requirements the data map holds only the external id of each requirement.
        CIdDescriptor cid = (CIdDescriptor) hmRequirementData.get(id);
        if (cid == null) {
          CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ",
              "missing or filtered requirement data " + id);
          continue;
        }

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         requirement: " + cid);

        CIdArrayDescriptor cima = (CIdArrayDescriptor) hmSpecificationTestList.get(id);
        String str = cima == null ? "[]" : cima.idArray.toString();

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         specifications or tests: " + cima);

        // build collected data with specification and test information for a requirement
        new ArrayList();
        int coverage2 = 0;
        // Generic requirements carry no stored coverage, so it is 100 when at least one spec or
        // test link exists and 0 otherwise; with priority fixed at 20 this feeds computeCounts.
        if (cima != null) {
          if (cima.idArray.size() > 0) {
            coverage2 = 100;
          }
        }
        Object array[] = computeCounts((short) 20, (short) coverage2, cima);

        int external_id = cid.id;

        if (is_requirement) {
          buf.append(",");
        } else {
          is_requirement = true;
        }

        // add requirement details
        buf.append("{\"type\":\"r\",\"cId\":" + connectorType + ",\"id\":" + id + ",\"name\":\"{" + external_id
            + "}\",\"status\":" + 20 + ",\"priority\":" + 20 + ",\"risk\":" + 50 + ",\"freeze\":" + 0 + ",\"nbR\":" + 1 + ",\"nbS\":"
            + array[0] + ",\"nbT\":" + array[1] + ",\"pn1\":" + array[2] + ",\"pcn1\":" + array[3] + ",\"n1\":" + array[4]
            + ",\"ST\":" + str + "}");

      } // end while
    } // end subfolder

  } // appendGenericSubFolderTree()

  // build collected data with specification and test information for a requirement
  public static Object[] computeCounts(short priority, short coverage, CIdArrayDescriptor cima) {

    int nbS = 0, nbT = 0;
    if (cima != null && cima.idArray != null) {
      // Only one of nbS and nbT is ever non-zero, matching which link table the caller read: spec
      // links when specification is in the lifecycle, test links otherwise.
      if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) { // specification has precedence
        nbS = cima == null ? 0 : cima.idArray.size();
      } else {
        nbT = cima.idArray.size();
      }
    }

    long pn1 = 0;
    double pcn1 = 0;
    int n1 = 0;

    pn1 = ConnectorConfig.getPriorityCoverageWeight(priority);
    // Weighted coverage is the coverage value times the priority weight; with coverage 100 and a
    // weight of 3 this gives 300.0, and with coverage 0 it is always 0.0.
    pcn1 = (double) coverage * ConnectorConfig.getPriorityCoverageWeight(priority);
    // The array order is fixed and read by position by the callers: nbS, nbT, pn1, pcn1, then the
    // coverage passed in, which goes out as "n1"; the local n1 is not used.
    return new Object[] { nbS, nbT, pn1, pcn1, coverage };
  }

}
