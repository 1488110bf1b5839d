package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstimateCalculator implements ImportTask, ReportSupport, DefectQuerySupport, DefectDataSource, IConstants, IConstantsResults {

  ////////////////////////////////////////////////////////////////////////////
  // Build a map of the requested requirements from a JSON tree
  ////////////////////////////////////////////////////////////////////////////
  public static HashMap jsonToRequirementMap(HttpSession session, int connIndex, String jsonString, Vector reqIds) {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "jsonTreeToRequirementHashtable(" + reqIds + ")");
    HashMap requirementsHashMap = new HashMap();

    try {
      // If jsonString is not a JSON array, the exception is printed and an empty map is returned.
      // Callers get no null and no error.
      fillRequirementMap(session, connIndex, requirementsHashMap, new JSONArray(jsonString), reqIds);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
    return requirementsHashMap;
  }

  private static void fillRequirementMap(HttpSession session, int connIndex, HashMap requirementsHashMap, JSONArray treeTables, Vector reqIds) {
    try {
      int tableSize = treeTables.length();
      for (int i = 0; i < tableSize; i++) {
        JSONObject c = treeTables.getJSONObject(i);

        int num = c.getInt("id");
        String type = c.getString("type");
        // The cIndex is turned into a string and compared against "" + connIndex further down. A
        // node missing cIndex throws JSONException, which ends the scan of this whole array.
        String refected = "" + c.getInt("cIndex");
        // Only nodes of type "r" whose id appears in reqIds become entries. Folder nodes ("fl")
        // are walked only when their cIndex matches connIndex, so folders of other connections are
        // skipped with all their children.
        if (type.equals("r") && reqIds.contains(num)) {
          String name = c.getString("name");
          // These defaults of 10 and 20 are kept when the visible-column value matches no case
          // below. For case 2 only priority is set, and it is set to the same 20.
          short status = 10;
          short priority = 20;
          switch (AppContext.visibleColumns[connIndex]) {
            case 1:
              status = (short) c.getInt("status");
              priority = (short) c.getInt("priority");
              break;
            case 2:
              priority = 20;
              break;
            case 6:
            case 8:
            case 10:
            case 13:
            case 16:
              RequirementEngine requirementEngine = null;
              // An engine stored in the session under "thirdparty.requirement.engine." + connIndex
              // is preferred. Without a session, or without that attribute, the per-connection
              // entry from ServiceLocator maps the raw status and priority strings instead.
              if (session != null)
                requirementEngine = (RequirementEngine) session.getAttribute("thirdparty.requirement.engine." + connIndex);
              if (requirementEngine != null) {
                status = requirementEngine.getWarnThreshold(c.getString("status"));
                priority = requirementEngine.getErrorThreshold(c.getString("priority"));
              }
              else {
                status = ServiceLocator.getEntry(connIndex).getWarnThreshold(c.getString("status"));
                priority = ServiceLocator.getEntry(connIndex).getErrorThreshold(c.getString("priority"));
              }
              break;
          }
          // Each of these JSON ints is narrowed with a plain cast to short. A value outside
          // -32768..32767 wraps silently, so 40000 becomes -25536.
          short cost = (short) c.getInt("n1");
          short time = (short) c.getInt("risk");
          short impact = (short) c.getInt("freeze");
          // Keys are autoboxed Integer ids. A duplicate id later in the tree, or in a nested
          // folder, replaces the earlier entry.
          requirementsHashMap.put(num, new RequirementCoverageValue(name, status, priority, cost, time, impact, -1, ""));
        }
        else if (type.equals("fl") && refected.equals("" + connIndex)) {
          // This recursion shares the same map. A JSONException thrown inside a child folder is
          // caught in that call, so the parent loop continues with its next sibling.
          fillRequirementMap(session, connIndex, requirementsHashMap, c.getJSONArray("childs"), reqIds);
        }
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * This returns a raw map from defect id (Integer) to CDefectDescriptor, holding only ids listed
   * in defectIds. Malformed JSON yields an empty map.
   */
  public static HashMap jsonToDefectMap(HttpSession session, int connIndex, String jsonString, Vector defectIds) {

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "jsonTreeToDefectHashtable(" + defectIds + ")");
    HashMap defectsHashMap = new HashMap();

    try {
      fillDefectMap(session, connIndex, defectsHashMap, new JSONArray(jsonString), defectIds);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
    return defectsHashMap;
  }

  private static void fillDefectMap(HttpSession session, int connIndex, HashMap defectsHashMap, JSONArray treeTables, Vector defectIds) {
    try {
      int tableSize = treeTables.length();
      for (int i = 0; i < tableSize; i++) {
        JSONObject c = treeTables.getJSONObject(i);

        int num = c.getInt("id");
        String type = c.getString("type");
        String refected = "" + c.getInt("cIndex");
        // This is the same walk as for requirements, but it matches nodes of type "d" and branches
        // on selectedColumns rather than visibleColumns.
        if (type.equals("d") && defectIds.contains(num)) {
          String name = c.getString("name");
          short status = 10;
          short severity = 20;
          short priority = 20;
          // For column values 2 and 17 or higher, no case matches, so status stays 10 and severity
          // and priority stay 20.
          switch (AppContext.selectedColumns[connIndex]) {
            case 1:
              status = (short) c.getInt("status");
              priority = (short) c.getInt("priority");
              severity = (short) c.getInt("severity");
              break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
              AbstractEngine abstractEngine = null;
              // The session engine stored under "thirdparty.bugtracking.engine." + connIndex takes
              // precedence. Otherwise the ServiceLocator extra for this connection converts
              // status, priority and severity.
              if (session != null)
                abstractEngine = (AbstractEngine) session.getAttribute("thirdparty.bugtracking.engine." + connIndex);
              if (abstractEngine != null) {
                status = abstractEngine.getStatusValue(c.getString("status"));
                priority = abstractEngine.getPriorityValue(c.getString("priority"));
                severity = abstractEngine.getSeverityValue(c.getString("severity"));
              }
              else {
                status = ServiceLocator.getExtra(connIndex).getStatusValue(c.getString("status"));
                priority = ServiceLocator.getExtra(connIndex).getPriorityValue(c.getString("priority"));
                severity = ServiceLocator.getExtra(connIndex).getSeverityValue(c.getString("severity"));
              }
              break;
          }
          // The id is passed both as the key and inside the descriptor.
          defectsHashMap.put(num, new CDefectDescriptor(num, name, status, severity, priority, -1, ""));
        }
        else if (type.equals("fl") && refected.equals("" + connIndex)) {
          fillDefectMap(session, connIndex, defectsHashMap, c.getJSONArray("childs"), defectIds);
        }
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private int nodeCount = 0;
  private final boolean verbose = false;

  ////////////////////////////////////////////////////////////////////////////
  // Get sut ids in folder
  ////////////////////////////////////////////////////////////////////////////
  public String getSutIdsInFolder(String folderId) {
    StringBuffer sutIds = new StringBuffer();
    String orderBy = "ORDER BY folder_id, sut_name";
    // This query yields a map from folder id to the ids of its child folders, read from the
    // self-join on folder_id_2. It is re-run on every call, so each public lookup costs two
    // queries.
    HashMap FolderHashtable = ServiceLocator.getReportService().runQuery((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    HashMap SutHashMap = ServiceLocator.getReportService().runQuery((short) 1003, "SELECT DISTINCT table_folder.folder_id, table_folder.folder_name, table_sut.sut_id, sut_name FROM table_sut, table_folder WHERE table_sut.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderBy));
    // Integer.parseInt throws NumberFormatException for a non-numeric or null folderId. An unknown
    // folder id returns an empty string.
    CNameAndIdArrayDescriptor nameAndIdArrayDescriptor = (CNameAndIdArrayDescriptor) FolderHashtable.get(Integer.parseInt(folderId));
    if (nameAndIdArrayDescriptor != null) {
      appendSutIds(FolderHashtable, SutHashMap, Integer.parseInt(folderId), nameAndIdArrayDescriptor, sutIds);
    }
    return sutIds.toString();
  }

  /**
   * The walk is depth-first with children before the folder itself, so ids from subfolders come
   * first in the list. Nothing guards against cycles, so a folder that is its own ancestor would
   * recurse without end.
   */
  private void appendSutIds(HashMap FolderHashtable, HashMap SutHashMap, int folder_id, CNameAndIdArrayDescriptor nameAndIdArrayHashtable, StringBuffer sutIds) {
    if (nameAndIdArrayHashtable.idArray != null) {
      for (int _folder_id : (ArrayList<Integer>) nameAndIdArrayHashtable.idArray) {
        // Child folder 2 is never descended into, even if it sits under the requested folder.
        if (_folder_id != 2) {
          CNameAndIdArrayDescriptor nameAndIdArrayHashtable2 = (CNameAndIdArrayDescriptor) FolderHashtable.get(_folder_id);
          if (nameAndIdArrayHashtable2 != null) {
            appendSutIds(FolderHashtable, SutHashMap, _folder_id, nameAndIdArrayHashtable2, sutIds);
          }
        }
      }
    }
    CNameAndIdArrayDescriptor nameAndIdArrayHashtable3 = (CNameAndIdArrayDescriptor) SutHashMap.get(folder_id);
    if (nameAndIdArrayHashtable3 != null) {
      for (int sut_id : (ArrayList<Integer>) nameAndIdArrayHashtable3.idArray) {
        // A comma is added only when the buffer is already non-empty, so the result has no leading
        // or trailing separator.
        if (sutIds.length() > 0) {
          sutIds.append(",");
        }
        sutIds.append(sut_id);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Get requirement ids in folder
  ////////////////////////////////////////////////////////////////////////////
  public String getRequirementIdsInFolder(String folderId) {
    StringBuffer requirementIds = new StringBuffer();
    String orderBy = "ORDER BY folder_id, requirement_name";
    HashMap FolderHashtable = ServiceLocator.getReportService().runQuery((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    HashMap RequirementHashtable = ServiceLocator.getReportService().runQuery((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderBy));

    CNameAndIdArrayDescriptor nameAndIdArrayDescriptor = (CNameAndIdArrayDescriptor) FolderHashtable.get(Integer.parseInt(folderId));

    if (nameAndIdArrayDescriptor != null) {
      appendRequirementIds(FolderHashtable, RequirementHashtable, Integer.parseInt(folderId), nameAndIdArrayDescriptor, requirementIds);
    }

    return requirementIds.toString();
  }

  private void appendRequirementIds(HashMap FolderHashtable, HashMap RequirementHashtable, int folder_id, CNameAndIdArrayDescriptor nameAndIdArrayDescriptor, StringBuffer requirementIds) {
    if (nameAndIdArrayDescriptor.idArray != null) {
      for (int _folder_id : (ArrayList<Integer>) nameAndIdArrayDescriptor.idArray) {
        // Subfolder id 3 is excluded from the walk.
        if (_folder_id != 3) {
          CNameAndIdArrayDescriptor nameAndIdArrayDescriptor2 = (CNameAndIdArrayDescriptor) FolderHashtable.get(_folder_id);
          if (nameAndIdArrayDescriptor2 != null) {
            appendRequirementIds(FolderHashtable, RequirementHashtable, _folder_id, nameAndIdArrayDescriptor2, requirementIds);
          }
        }
      }
    }

    CNameAndIdArrayDescriptor nameAndIdArrayDescriptor3 = (CNameAndIdArrayDescriptor) RequirementHashtable.get(folder_id);
    if (nameAndIdArrayDescriptor3 != null) {
      for (int requirement_id : (ArrayList<Integer>) nameAndIdArrayDescriptor3.idArray) {
        if (requirementIds.length() > 0) {
          requirementIds.append(",");
        }
        requirementIds.append(requirement_id);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Get specification ids in folder
  ////////////////////////////////////////////////////////////////////////////
  public String getSpecificationIdsInFolder(String folderId) {
    StringBuffer specificationIds = new StringBuffer();
    String orderBy = "ORDER BY folder_id, specification_name";
    HashMap FolderHashtable = ServiceLocator.getReportService().runQuery((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    HashMap SpecificationHashtable = ServiceLocator.getReportService().runQuery((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderBy));

    CNameAndIdArrayDescriptor nameAndIdArrayHashtable = (CNameAndIdArrayDescriptor) FolderHashtable.get(Integer.parseInt(folderId));

    if (nameAndIdArrayHashtable != null) {
      appendSpecificationIds(FolderHashtable, SpecificationHashtable, Integer.parseInt(folderId), nameAndIdArrayHashtable, specificationIds);
    }

    return specificationIds.toString();
  }

  private void appendSpecificationIds(HashMap FolderHashtable, HashMap SpecificationHashtable, int folder_id, CNameAndIdArrayDescriptor nameAndIdArrayHashtable, StringBuffer specificationIds) {
    if (nameAndIdArrayHashtable.idArray != null) {
      for (int _folder_id : (ArrayList<Integer>) nameAndIdArrayHashtable.idArray) {
        // Subfolder id 4 is excluded from the walk.
        if (_folder_id != 4) {
          CNameAndIdArrayDescriptor nameAndIdArrayHashtable2 = (CNameAndIdArrayDescriptor) FolderHashtable.get(_folder_id);
          if (nameAndIdArrayHashtable2 != null) {
            appendSpecificationIds(FolderHashtable, SpecificationHashtable, _folder_id, nameAndIdArrayHashtable2, specificationIds);
          }
        }
      }
    }

    CNameAndIdArrayDescriptor nameAndIdArrayHashtable3 = (CNameAndIdArrayDescriptor) SpecificationHashtable.get(folder_id);
    if (nameAndIdArrayHashtable3 != null) {
      for (int specification_id : (ArrayList<Integer>) nameAndIdArrayHashtable3.idArray) {
        if (specificationIds.length() > 0) {
          specificationIds.append(",");
        }
        specificationIds.append(specification_id);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Get test case ids in folder
  ////////////////////////////////////////////////////////////////////////////
  public String getTestIdsInFolder(String folderId) {
    StringBuffer testIds = new StringBuffer();
    String orderBy = "ORDER BY folder_id, test_name";
    HashMap FolderHashtable = ServiceLocator.getReportService().runQuery((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    HashMap TestHashtable = ServiceLocator.getReportService().runQuery((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderBy));
    CNameAndIdArrayDescriptor nameAndIdArrayHashtable = (CNameAndIdArrayDescriptor) FolderHashtable.get(Integer.parseInt(folderId));
    if (nameAndIdArrayHashtable != null) {
      appendTestIds(FolderHashtable, TestHashtable, Integer.parseInt(folderId), nameAndIdArrayHashtable, testIds);
    }
    return testIds.toString();
  }

  private void appendTestIds(HashMap FolderHashtable, HashMap TestHashtable, int folder_id, CNameAndIdArrayDescriptor nameAndIdArrayHashtable, StringBuffer testIds) {
    if (nameAndIdArrayHashtable.idArray != null) {
      for (int _folder_id : (ArrayList<Integer>) nameAndIdArrayHashtable.idArray) {
        // Subfolder id 5 is excluded from the walk.
        if (_folder_id != 5) {
          CNameAndIdArrayDescriptor nameAndIdArrayHashtable2 = (CNameAndIdArrayDescriptor) FolderHashtable.get(_folder_id);
          if (nameAndIdArrayHashtable2 != null) {
            appendTestIds(FolderHashtable, TestHashtable, _folder_id, nameAndIdArrayHashtable2, testIds);
          }
        }
      }
    }

    CNameAndIdArrayDescriptor nameAndIdArrayHashtable3 = (CNameAndIdArrayDescriptor) TestHashtable.get(folder_id);
    if (nameAndIdArrayHashtable3 != null) {
      for (int test_id : (ArrayList<Integer>) nameAndIdArrayHashtable3.idArray) {
        if (testIds.length() > 0) {
          testIds.append(",");
        }
        testIds.append(test_id);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Get campaign ids in folder
  ////////////////////////////////////////////////////////////////////////////
  public String getCampaignIdsInFolder(String folderId) {
    StringBuffer campaignIds = new StringBuffer();
    String orderBy = "ORDER BY folder_id, campaign_name";
    HashMap FolderHashtable = ServiceLocator.getReportService().runQuery((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    HashMap CampaignHashtable = ServiceLocator.getReportService().runQuery((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderBy));
    CNameAndIdArrayDescriptor nameAndIdArrayHashtable = (CNameAndIdArrayDescriptor) FolderHashtable.get(Integer.parseInt(folderId));
    if (nameAndIdArrayHashtable != null) {
      appendCampaignIds(FolderHashtable, CampaignHashtable, Integer.parseInt(folderId), nameAndIdArrayHashtable, campaignIds);
    }
    return campaignIds.toString();
  }

  private void appendCampaignIds(HashMap FolderHashtable, HashMap CampaignHashtable, int folder_id, CNameAndIdArrayDescriptor nameAndIdArrayHashtable, StringBuffer campaignIds) {
    if (nameAndIdArrayHashtable.idArray != null) {
      for (int _folder_id : (ArrayList<Integer>) nameAndIdArrayHashtable.idArray) {
        // Subfolder id 6 is excluded from the walk.
        if (_folder_id != 6) {
          CNameAndIdArrayDescriptor nameAndIdArrayHashtable2 = (CNameAndIdArrayDescriptor) FolderHashtable.get(_folder_id);
          if (nameAndIdArrayHashtable2 != null) {
            appendCampaignIds(FolderHashtable, CampaignHashtable, _folder_id, nameAndIdArrayHashtable2, campaignIds);
          }
        }
      }
    }

    CNameAndIdArrayDescriptor nameAndIdArrayHashtable3 = (CNameAndIdArrayDescriptor) CampaignHashtable.get(folder_id);
    if (nameAndIdArrayHashtable3 != null) {
      for (int campaign_id : (ArrayList<Integer>) nameAndIdArrayHashtable3.idArray) {
        if (campaignIds.length() > 0) {
          campaignIds.append(",");
        }
        campaignIds.append(campaign_id);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Get defect ids in folder
  ////////////////////////////////////////////////////////////////////////////
  public String getDefectIdsInFolder(String folderId) {
    StringBuffer defectIds = new StringBuffer();
    String orderBy = "ORDER BY folder_id, defect_name";
    HashMap FolderHashtable = ServiceLocator.getReportService().runQuery((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    HashMap DefectHashtable = ServiceLocator.getReportService().runQuery((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, defect_id FROM table_def_int, table_folder WHERE table_def_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderBy));
    CNameAndIdArrayDescriptor nameAndIdArrayHashtable = (CNameAndIdArrayDescriptor) FolderHashtable.get(Integer.parseInt(folderId));
    if (nameAndIdArrayHashtable != null) {
      appendDefectIds(FolderHashtable, DefectHashtable, Integer.parseInt(folderId), nameAndIdArrayHashtable, defectIds);
    }
    return defectIds.toString();
  }

  private void appendDefectIds(HashMap FolderHashtable, HashMap DefectHashtable, int folder_id, CNameAndIdArrayDescriptor nameAndIdArrayHashtable, StringBuffer defectIds) {
    if (nameAndIdArrayHashtable.idArray != null) {
      for (int _folder_id : (ArrayList<Integer>) nameAndIdArrayHashtable.idArray) {
        // Subfolder id 7 is excluded from the walk.
        if (_folder_id != 7) {
          CNameAndIdArrayDescriptor nameAndIdArrayHashtable2 = (CNameAndIdArrayDescriptor) FolderHashtable.get(_folder_id);
          if (nameAndIdArrayHashtable2 != null) {
            appendDefectIds(FolderHashtable, DefectHashtable, _folder_id, nameAndIdArrayHashtable2, defectIds);
          }
        }
      }
    }

    CNameAndIdArrayDescriptor nameAndIdArrayHashtable3 = (CNameAndIdArrayDescriptor) DefectHashtable.get(folder_id);
    if (nameAndIdArrayHashtable3 != null) {
      for (int defect_id : (ArrayList<Integer>) nameAndIdArrayHashtable3.idArray) {
        if (defectIds.length() > 0) {
          defectIds.append(",");
        }
        defectIds.append(defect_id);
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Returns the requirement -> specification (or requirement -> test) links of the given requirements
  ////////////////////////////////////////////////////////////////////////////
  public HashMap getRequirementSpecOrTestLinks(int connIndex, Vector requirementIdVector) {
    // replaceAll is used for the tag condition and replaceFirst for the placeholders. If the
    // generated condition text contained "$" or "\", it would be read as regex replacement syntax.
    return AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() ?
            queryIntPairs((short) 1002, "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE #requirement_ids# #condition_current_link_req_spec# AND conn_index=#conn_index# ORDER BY requirement_id, specification_id".replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("10")).replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirementIdVector, "requirement_id", false)).replaceFirst("#conn_index#", "" + connIndex))
            : queryIntPairs((short) 1002, "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE #requirement_ids# AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id".replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("10")).replaceFirst("#requirement_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, requirementIdVector, "requirement_id", false)).replaceFirst("#conn_index#", "" + connIndex));
  }

  /**
   * This is the reverse lookup of getRequirementSpecOrTestLinks, filtered by specification or test
   * ids instead of requirement ids. It prints its inputs and the specification query to stdout on
   * every call.
   */
  public HashMap getRequirementLinksWithLog(int connIndex, Vector specificationOrTestIdVector) {
    System.out.println("- - - - getAllRequirementsSpecificationsOrTests2Hashmap");
    System.out.println("- - - - connIndex                   = " + connIndex);
    System.out.println("- - - - specificationOrTestIdVector = " + specificationOrTestIdVector);

    // The printed query is always the specification variant, even when the test variant is the one
    // executed below.
    System.out.println("- - - - query = " + ("SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE #specification_ids# #condition_current_link_req_spec# AND conn_index=#conn_index# ORDER BY requirement_id, specification_id".replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("10")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, specificationOrTestIdVector, "specification_id", false)).replaceFirst("#conn_index#", "" + connIndex)));

    return (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) ?
            queryIntPairs((short) 1002, "SELECT DISTINCT requirement_id, specification_id FROM table_req_spec, table_req_spec_tag WHERE #specification_ids# #condition_current_link_req_spec# AND conn_index=#conn_index# ORDER BY requirement_id, specification_id".replaceAll("#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition("10")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, specificationOrTestIdVector, "specification_id", false)).replaceFirst("#conn_index#", "" + connIndex))
            : queryIntPairs((short) 1002, "SELECT DISTINCT requirement_id, test_id FROM table_req_test, table_req_test_tag WHERE #test_ids# AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY requirement_id, test_id".replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("10")).replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, specificationOrTestIdVector, "test_id", false)).replaceFirst("#conn_index#", "" + connIndex));

  }

  /**
   * These are specification to test link pairs filtered by specification ids. Unlike the
   * requirement lookups, they are not limited by conn_index.
   */
  public HashMap getSpecTestLinksBySpec(Vector specificationIdVector) {
    return queryIntPairs((short) 1002, "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE #specification_ids# #condition_current_link_spec_test# ORDER BY specification_id, test_id".replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("10")).replaceFirst("#specification_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, specificationIdVector, "specification_id", false)));
  }

  public HashMap getSpecTestLinksByTest(Vector testIdVector) {
    return queryIntPairs((short) 1002, "SELECT DISTINCT specification_id, test_id FROM table_spec_test, table_spec_test_tag WHERE #test_ids# #condition_current_link_spec_test# ORDER BY specification_id, test_id".replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("10")).replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testIdVector, "test_id", false)));
  }

  /**
   * These are test to defect pairs found through test executions and limited to one connection.
   */
  public HashMap getTestDefectLinksByTest(int connIndex, Vector testIdVector) {
    return queryIntPairs((short) 1002, "SELECT DISTINCT test_id, defect_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND #test_ids# AND conn_index=#conn_index# ORDER BY test_id, defect_id".replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testIdVector, "test_id", false)).replaceFirst("#conn_index#", "" + connIndex));
  }

  /**
   * This is the same join as getTestDefectLinksByTest, filtered by defect ids instead.
   */
  public HashMap getTestDefectLinksByDefect(int connIndex, Vector defectIdVector) {
    return queryIntPairs((short) 1002, "SELECT DISTINCT test_id, defect_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND #defect_ids# AND conn_index=#conn_index# ORDER BY test_id, defect_id".replaceFirst("#defect_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, defectIdVector, "defect_id", false)).replaceFirst("#conn_index#", "" + connIndex));
  }

  private short defaultStatus = 0;
  private short mode = 0;

  private final boolean debugEnabled = false;

}
