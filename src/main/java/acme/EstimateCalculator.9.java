package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Builds the JSON trees sent to the client by hand-concatenating strings into a StringBuffer.
 * Every append helper writes complete objects, so callers only need to supply the surrounding
 * brackets and commas.
 */
public class EstimateCalculator implements ImportTask, ThreadUtilsApi, SizeConstants, NumericValues, IConstants, IConstantsResults
{
  private int               nodeCount     = 0;
  private final boolean     verbose         = false;
  
  private short defaultStatus = 0;
  private short mode = 0;

  // ---------- tree folders ----------

  private void appendRootFolders(javax.servlet.http.HttpSession session, int allDefectsId, short allProjectsId, String defaultTestType, java.util.Vector defaultTestIds, java.util.HashMap idx2fpMap, java.util.HashMap folder2fpMap, java.util.HashMap folder2dpMap, java.util.HashMap idx2dpMap, java.util.HashMap defect2tpMap, StringBuffer json, java.util.Vector folderAccessRights, String user_access)
  {
    int nbRF = 0;
    for(Iterator itRF = idx2fpMap.keySet().iterator() ; itRF.hasNext() ; )
    {
      int rootFolderId = ((Integer)itRF.next()).intValue();

      // The second if is the body of this one. A root folder must pass both the id test and the
      // access test, and ids of 13 or below are never emitted.
      if(rootFolderId > 13)
      if(folderAccessRights.contains(10) || user_access.equals("10") || defaultTestIds.contains(rootFolderId))
      {
        CNameAndIdArrayDescriptor rootFolderDescriptor = (CNameAndIdArrayDescriptor)folder2fpMap.get(rootFolderId);
        if(rootFolderDescriptor != null)
        {
          CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "   rootFolder: " + rootFolderDescriptor);

          // nbRF is only ever raised from 0 to 1, so it works as a "first element written" flag.
          // Every root folder after the first is preceded by a comma, which keeps the array valid
          // JSON no matter how many folders the access checks drop.
          if(nbRF > 0)
            json.append(",");
          else
            nbRF++;

          json.append("{" + 
            "\"type\":\"fl\"," +
            "\"cId\":" + allProjectsId + "," +
            "\"cIndex\":" + allDefectsId + "," +
            "\"id\":" + rootFolderId + "," +
            "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rootFolderDescriptor.name)) + "\"," +
            "\"childs\":[");

            // The caller writes the opening "{...childs:[" and the closing "]}" around this call.
            // The helper only fills the inside of the childs array.
            appendFolderChildren(session, allDefectsId, allProjectsId, defaultTestType, defaultTestIds, folder2fpMap, folder2dpMap, idx2dpMap, defect2tpMap, rootFolderId, rootFolderDescriptor, json, folderAccessRights, user_access);

          json.append("]}");
        }
      }
    }
  }

  /**
   * Writes the children of one folder. Permitted subfolders come first and recurse depth-first,
   * then the defects filed directly in the folder. One nbF flag is shared by both loops, so the
   * comma rule holds across the switch from folders to defects.
   */
  private void appendFolderChildren(javax.servlet.http.HttpSession session, int allDefectsId, short allProjectsId, String defaultTestType, java.util.Vector defaultTestIds, java.util.HashMap folder2fpMap, java.util.HashMap folder2dpMap, java.util.HashMap idx2dpMap, java.util.HashMap defect2tpMap, int folderId, CNameAndIdArrayDescriptor folderDescription, StringBuffer json, java.util.Vector folderAccessRights, String user_access)
  {
    int nbF = 0;
    // A folder with no subfolder list skips straight to its defects instead of failing.
    if(folderDescription.idArray != null)
    for(Iterator it = folderDescription.idArray.iterator() ; it.hasNext() ; )
    {
      int fId = ((Integer)it.next()).intValue();
      if(folderAccessRights.contains(10) || user_access.equals("10") || defaultTestIds.contains(fId))
      {
        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append("{" + 
          "\"type\":\"fl\"," +
          "\"cId\":" + allProjectsId + "," +
          "\"cIndex\":" + allDefectsId + "," +
          "\"id\":" + fId + "," +
          "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(((CNameAndIdArrayDescriptor)folder2fpMap.get(Integer.valueOf(fId))).name)) + "\"," +
          "\"childs\":[");

        CNameAndIdArrayDescriptor subFolderDescription = (CNameAndIdArrayDescriptor)folder2fpMap.get(fId);
        if(subFolderDescription != null)
        {
          appendFolderChildren(session, allDefectsId, allProjectsId, defaultTestType, defaultTestIds, folder2fpMap, folder2dpMap, idx2dpMap, defect2tpMap, fId, subFolderDescription, json, folderAccessRights, user_access);
        }
        json.append("]}");
      }
    }

    // Defects are looked up by the parent folderId, not the child ids. Each folder therefore lists
    // only its own defects.
    CNameAndIdArrayDescriptor idsOfFolderDescription = (CNameAndIdArrayDescriptor)folder2dpMap.get(folderId);
    if(idsOfFolderDescription != null)
    {
      CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "      folder: " + idsOfFolderDescription);

      for(Iterator it = idsOfFolderDescription.idArray.iterator() ; it.hasNext() ; )
      {
        int idx = ((Integer)it.next()).intValue();

        DefectDescriptor defectDescriptor = (DefectDescriptor)idx2dpMap.get(Integer.valueOf(idx));
        // A defect id with no data in idx2dpMap is skipped with a trace. No partial object or
        // stray comma is written for it.
        if(defectDescriptor == null)
        {
          CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "missing or filtered defect data " + idx);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "         integrated defect: " + defectDescriptor);

        CIdArrayDescriptor defectTestsDescriptor = (CIdArrayDescriptor)defect2tpMap.get(idx);

        // Defects with no linked tests still get an empty array, so the "T" field is always
        // present and always an array.
        String defectTestsString = "[]";
        if(defectTestsDescriptor != null)
        {
          // This relies on the id list's toString giving a bracketed, comma-separated form such as
          // "[4, 7]". Integer ids make that a valid JSON array.
          defectTestsString = defectTestsDescriptor.idArray.toString();
        }
        CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "         tests: " + defectTestsDescriptor);

        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append("{" + 
          "\"type\":\"d\"," + 
          "\"cId\":" + allProjectsId + "," +
          "\"cIndex\":" + allDefectsId + "," +
          "\"id\":" + idx + "," + 
          "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(defectDescriptor.name)) + "\"," + 
          "\"status\":" + defectDescriptor.status + "," + 
          "\"severity\":" + defectDescriptor.severity + "," + 
          "\"priority\":" + defectDescriptor.priority + "," + 
          "\"freeze\":" + defectDescriptor.freeze + ","  +
          "\"reporterId\":" + defectDescriptor.reporterId + "," + 
          "\"assignedToId\": " + defectDescriptor.assignedToId + "," + 
          "\"nbD\":1," + 
          "\"T\":" + defectTestsString + "}");
      }
    }
  }

  /**
   * Same walk as appendRootFolders, but it appends the closing "]" of the outer array itself. The
   * caller must already have written the matching "[".
   */
  private void appendRootFolderTree(javax.servlet.http.HttpSession session, int i_allDefectsId, short i_allProjectsId, String defaultTestType, java.util.Vector defaultTestIds, java.util.HashMap idx2fpMap, java.util.HashMap folder2fpMap, java.util.HashMap folder2dpMap, java.util.HashMap idx2dpMap, java.util.HashMap defect2tpMap, StringBuffer json, java.util.Vector folderAccessRights, String user_access)
  {
    int nbRF = 0;
    for(Iterator itRF = idx2fpMap.keySet().iterator() ; itRF.hasNext() ; )
    {
      int rootFolderId = ((Integer)itRF.next()).intValue();

      if(rootFolderId > 13)
      if(folderAccessRights.contains(10) || user_access.equals("10") || defaultTestIds.contains(rootFolderId))
      {
        CNameAndIdArrayDescriptor rootFolderDescriptor = (CNameAndIdArrayDescriptor)folder2fpMap.get(rootFolderId);
        if(rootFolderDescriptor != null)
        {
          CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "   rootFolder: " + rootFolderDescriptor);

          if(nbRF > 0)
            json.append(",");
          else
            nbRF++;

          json.append("{" + 
            "\"type\":\"fl\"," +
            "\"cId\":" + i_allProjectsId + "," +
            "\"cIndex\":" + i_allDefectsId + "," +
            "\"id\":" + rootFolderId + "," +
            "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rootFolderDescriptor.name)) + "\"," +
            "\"childs\":[");

            appendFolderTree(session, i_allDefectsId, i_allProjectsId, defaultTestType, defaultTestIds, folder2fpMap, folder2dpMap, idx2dpMap, defect2tpMap, rootFolderId, rootFolderDescriptor, json, folderAccessRights, user_access);

          json.append("]}");
        }
      }
    }

    // This bracket closes an array this method never opened. Adding an opening "[" here as well
    // would produce a doubled bracket.
    json.append("]");
  }

  /**
   * Twin of appendFolderChildren for the variant whose idx2dpMap values are plain CIdDescriptor
   * objects. Only the id is available, so the defect fields below are filled with fixed values.
   */
  private void appendFolderTree(javax.servlet.http.HttpSession session, int i_allDefectsId, short i_allProjectsId, String defaultTestType, java.util.Vector defaultTestIds, java.util.HashMap folder2fpMap, java.util.HashMap folder2dpMap, java.util.HashMap idx2dpMap, java.util.HashMap defect2tpMap, int folderId, CNameAndIdArrayDescriptor folderDescription, StringBuffer json, java.util.Vector folderAccessRights, String user_access)
  {
    int nbF = 0;
    if(folderDescription.idArray != null)
    for(Iterator it = folderDescription.idArray.iterator() ; it.hasNext() ; )
    {
      int fId = ((Integer)it.next()).intValue();
      if(folderAccessRights.contains(10) || user_access.equals("10") || defaultTestIds.contains(fId))
      {
        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append("{" + 
          "\"type\":\"fl\"," +
          "\"cId\":" + i_allProjectsId + "," +
          "\"cIndex\":" + i_allDefectsId + "," +
          "\"id\":" + fId + "," +
          "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(((CNameAndIdArrayDescriptor)folder2fpMap.get(Integer.valueOf(fId))).name)) + "\"," +
          "\"childs\":[");

        CNameAndIdArrayDescriptor subFolderDescription = (CNameAndIdArrayDescriptor)folder2fpMap.get(fId);
        if(subFolderDescription != null)
        {
          appendFolderTree(session, i_allDefectsId, i_allProjectsId, defaultTestType, defaultTestIds, folder2fpMap, folder2dpMap, idx2dpMap, defect2tpMap, fId, subFolderDescription, json, folderAccessRights, user_access);
        }
        json.append("]}");
      }
    }

    CNameAndIdArrayDescriptor idsOfFolderDescription = (CNameAndIdArrayDescriptor)folder2dpMap.get(folderId);
    if(idsOfFolderDescription != null)
    {
      CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "      folder: " + idsOfFolderDescription);

      for(Iterator it = idsOfFolderDescription.idArray.iterator() ; it.hasNext() ; )
      {
        int idx = ((Integer)it.next()).intValue();

        // The lookup uses autoboxing of idx, which gives the same Integer key as Integer.valueOf
        // in the other method.
        CIdDescriptor defectDescriptor = (CIdDescriptor)idx2dpMap.get(idx);
        if(defectDescriptor == null)
        {
          CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "missing or filtered defect data " + idx);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "         generic defect: " + defectDescriptor);

        CIdArrayDescriptor defectTestsDescriptor = (CIdArrayDescriptor)defect2tpMap.get(idx);

        String defectTestsString = "[]";
        if(defectTestsDescriptor != null)
        {
          defectTestsString = defectTestsDescriptor.idArray.toString();
        }
        CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "         tests: " + defectTestsDescriptor);

        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append(
          "{\"type\":\"d\"," + 
          "\"cId\":" + i_allProjectsId + "," +
          "\"cIndex\":" + i_allDefectsId + "," +
          "\"id\":" + idx + "," + 
          "\"name\":\"{" + defectDescriptor.id + "}\"," + 
          "\"status\":" + 30 + "," + 
          "\"severity\":" + 20 + "," + 
          "\"priority\":" + 20 + "," + 
          "\"nbD\":1," + 
          "\"T\":" + defectTestsString + "}");
      }
    }
  }

  /**
   * Builds the company / folder / user-group / user tree visible to the session's user. The
   * session must hold "user_id" and at least one of the two team id attributes; otherwise the
   * access checks below dereference null.
   */
  public String getUserTree(HttpSession session) 
  {
    StringBuffer                json             = new StringBuffer();

    CTraceUtils.trace((short) 3, AppSettings.traceContext, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getUserTree_API()...");

    Vector folderAccessRights = SessionAuthHelper.getFolderAccessRights(session);
    Vector companyAccessRights = SessionAuthHelper.getCompanyAccessRights(session);
    CTraceUtils.trace((short) 3, AppSettings.traceContext, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);
    CTraceUtils.trace((short) 3, AppSettings.traceContext, true, "[thread utils  ]  ", "[" + session.getId() + "] companyAccessRights=" + companyAccessRights);

    // A non-empty filtered team list overrides the full one. An empty filtered list falls back to
    // "team_ids".
    Vector teamIds = (Vector)session.getAttribute("filtered_team_ids");
    if(teamIds == null || teamIds.isEmpty())
      teamIds = (Vector)session.getAttribute("team_ids");
    
    String user_access = (String)session.getAttribute("user_id");
    
    CTraceUtils.trace((short) 3, AppSettings.traceContext, true, "[thread utils  ]  ", "teamIds = " + teamIds);
    CTraceUtils.trace((short) 3, AppSettings.traceContext, true, "[thread utils  ]  ", "userId = " + user_access);
    
    String sqlSortByUser    = "ORDER BY folder_id, user_name";
    String sqlSortByUserGroup = "ORDER BY folder_id, usergroup_name";
    
    // Sort mode 1 orders users and groups by id rather than by name. The folder_id ordering stays
    // first in both modes, so entries remain grouped per folder.
    if(AppSettings.treeSortMode == 1)
    {
      sqlSortByUser = "ORDER BY folder_id, user_id";
      sqlSortByUserGroup = "ORDER BY folder_id, usergroup_id";
    }

    CTraceUtils.trace((short) 3, AppSettings.traceContext, true, "[thread utils  ]  ", "getting user tree in main thread...");

    java.util.HashMap companies = null;
    // Users with full access see every company. Everyone else gets only the companies in their
    // company rights, expanded into one or more IN clauses of at most
    // MAX_NB_ELEMENTS_PER_IN_SQL_CLAUSE ids each.
    if(teamIds.contains(10) || user_access.equals("10"))
      companies = queryIntPairs((short) 1001, "SELECT table_company.company_id, company_name FROM table_company ORDER BY company_name");
    else
    {
      String companiesQ = "SELECT " +
                    "table_company.company_id, " + 
                    "company_name " + 
                    "FROM " + 
                    "table_company " + 
                    "WHERE #company_ids# " +
                    "ORDER BY company_name";
      // replaceFirst treats the placeholder as a regex and the replacement as a replacement
      // pattern. This is fine here because the generated clause holds only column names and
      // integers.
      companiesQ = companiesQ.replaceFirst("#company_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.MAX_NB_ELEMENTS_PER_IN_SQL_CLAUSE, companyAccessRights, "company_id", false));                    
      companies = queryIntPairs((short) 1001, companiesQ);
    }
      
    java.util.HashMap co2fpMap = null;  // company 2 folder ids map

    if(teamIds.contains(10) || user_access.equals("10"))
    {
      String co2fpQ = "SELECT " +
                    "table_company.company_id, " +
                    "folder_id " +
                    "FROM " + 
                    "table_company, " +
                    "table_folder " +
                    "WHERE " + 
                    "table_company.company_id=table_folder.company_id " +
                    "AND " + 
                    "folder_id_2=#root_folder_id# " +
                    "ORDER BY table_company.company_id, folder_name";
      // Only folders whose parent is folder 1 are fetched as company root folders.
      co2fpQ = co2fpQ.replaceFirst("#root_folder_id#", "1");
      co2fpMap = queryIntPairs((short) 1002, co2fpQ);
    }
    else
    {
      String co2fpQ = "SELECT " +
                    "table_company.company_id, " +
                    "folder_id " +
                    "FROM " + 
                    "table_company, " +
                    "table_folder " +
                    "WHERE " + 
                    "table_company.company_id=table_folder.company_id " +
                    "AND " + 
                    "folder_id_2=#root_folder_id# " +
                    "AND " + 
                    "#folder_ids#" + " " +
                    "ORDER BY table_company.company_id, folder_name";
      co2fpQ = co2fpQ.replaceFirst("#root_folder_id#", "1");
      // Non-full-access users additionally have root folders restricted to ids in
      // folderAccessRights.
      co2fpQ = co2fpQ.replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.MAX_NB_ELEMENTS_PER_IN_SQL_CLAUSE, folderAccessRights, "folder_id", false));
                    
      co2fpMap = queryIntPairs((short) 1002, co2fpQ);
    }
    // The LEFT JOIN keeps leaf folders, which have no child row, so every folder has an entry
    // holding its name even when it has no subfolders.
    java.util.HashMap fp2fpMap = queryIntPairs((short) 1003, 
        "SELECT A.folder_id, A.folder_name, B.folder_id " +
        "FROM " + 
        "table_folder A LEFT JOIN table_folder B " + 
        "ON A.folder_id = B.folder_id_2 " +  
        "ORDER BY A.folder_id, B.folder_name");

    java.util.HashMap fp2UMap = queryIntPairs((short) 1003, 
        "SELECT " + 
        "table_folder.folder_id, " + 
        "table_folder.folder_name, " + 
        "user_id, " + 
        "user_name " + 
        "FROM " + 
        "table_user, " + 
        "table_folder " + 
        "WHERE " + 
        "table_user.folder_id=table_folder.folder_id " +  
        sqlSortByUser);

    java.util.HashMap fp2UGMap = queryIntPairs((short) 1003, 
        "SELECT " + 
        "table_folder.folder_id, " + 
        "table_folder.folder_name, " + 
        "usergroup_id, " + 
        "usergroup_name " + 
        "FROM " + 
        "table_usergroup, " + 
        "table_folder " + 
        "WHERE " + 
        "table_usergroup.folder_id=table_folder.folder_id " +  
        sqlSortByUserGroup);

    java.util.HashMap u2iMap = queryIntPairs((short) 1020, 
        "SELECT " +  
        "user_id, " +
        "user_name, " +
        "user_enabled, " +
        "ldap, " +
        "user_email " +
        "FROM " + 
        "table_user");

    java.util.HashMap ug2iMap = queryIntPairs((short) 1001, 
        "SELECT " +  
        "usergroup_id, " +
        "usergroup_name " +
        "FROM " + 
        "table_usergroup");

    // All lookups are loaded once up front. The recursive append walks then work only from these
    // maps and issue no further queries.
    appendCompanyTree(session, folderAccessRights, companies, co2fpMap, fp2fpMap, fp2UMap, fp2UGMap, u2iMap, ug2iMap, json, teamIds, user_access);

    return json.toString();
  }
  
  /**
   * Writes the whole outer array, both brackets included, with one object per company and its
   * permitted root folders nested inside.
   */
  private void appendCompanyTree(javax.servlet.http.HttpSession session, java.util.Vector folderAccessRights, java.util.HashMap companies, java.util.HashMap co2fpMap, java.util.HashMap fp2fpMap, java.util.HashMap fp2UMap, java.util.HashMap fp2UGMap, java.util.HashMap u2iMap, java.util.HashMap ug2iMap, StringBuffer json, java.util.Vector teamIds, String user_access)
  {
    json.append("[");
    int nbCo = 0;
    for(Iterator itCo = companies.keySet().iterator() ; itCo.hasNext() ; )
    {
      int cidx = ((Integer)itCo.next()).intValue();
      // Company ids of 1 and below are never listed.
      if(cidx <= 1)
        continue;

      String companyName = ((CNameDescriptor)companies.get(cidx)).name;

      // Same first-element comma flag as the folder walks. The companies skipped above never
      // affect it because the check comes before it.
      if(nbCo > 0)
        json.append(",");
      else
        nbCo++;
        
      json.append("{" + 
          "\"type\":\"cm\"," +
          "\"id\":" + cidx + "," +
          "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(companyName)) + "\"," +
          "\"childs\":[");

      // A company with no matching root folders still appears, with an empty childs array.
      CIdArrayDescriptor companyFolders = (CIdArrayDescriptor)co2fpMap.get(cidx);

      if(companyFolders != null)
      {
        CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "company: " + companyName);
        
        int nbRF = 0;
        for(Iterator itRF = companyFolders.idArray.iterator() ; itRF.hasNext() ; )
        {
          int rootFolderId = ((Integer)itRF.next()).intValue();

          // Root folders must have an id above 13 and pass the access test. Here the per-folder
          // test uses folderAccessRights, whereas the full-access test uses teamIds.
          if(rootFolderId > 13)
          if(teamIds.contains(10) || user_access.equals("10") || folderAccessRights.contains(rootFolderId))
          {
            CNameAndIdArrayDescriptor rootFolderDescriptor = (CNameAndIdArrayDescriptor)fp2fpMap.get(rootFolderId);
            if(rootFolderDescriptor != null)
            {
              CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "   rootFolder: " + rootFolderDescriptor);

              if(nbRF > 0)
                json.append(",");
              else
                nbRF++;                    

              json.append("{" +
                "\"type\":\"fl\"," +
                "\"id\":" + rootFolderId + "," +
                "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(rootFolderDescriptor.name)) + "\"," +
                "\"childs\":[");

                appendCompanyFolderUsers(session, folderAccessRights, fp2fpMap, fp2UMap, fp2UGMap, u2iMap, ug2iMap, rootFolderId, rootFolderDescriptor, json, teamIds, user_access);

              json.append("]}");
            }
          }
        }
      }
      json.append("]}");
    }
    json.append("]");
  }

  /**
   * Writes a folder's children in a fixed order: subfolders (recursive), then user groups, then
   * users. All three share nbF, so exactly one comma separates each pair of siblings whatever
   * their type.
   */
  private void appendCompanyFolderUsers(javax.servlet.http.HttpSession session, java.util.Vector folderAccessRights, java.util.HashMap fp2fpMap, java.util.HashMap fp2UMap, java.util.HashMap fp2UGMap, java.util.HashMap u2iMap, java.util.HashMap ug2iMap, int folderId, CNameAndIdArrayDescriptor folderDescription, StringBuffer json, java.util.Vector teamIds, String user_access)
  {
    int nbF = 0;
    if(folderDescription.idArray != null)
    for(Iterator it = folderDescription.idArray.iterator() ; it.hasNext() ; )
    {
      int fId = ((Integer)it.next()).intValue();
      if(teamIds.contains(10) || user_access.equals("10") || folderAccessRights.contains(fId))
      {
        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append("{" + 
          "\"type\":\"fl\", " +
          "\"id\":" + fId + "," +
          "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(((CNameAndIdArrayDescriptor)fp2fpMap.get(Integer.valueOf(fId))).name)) + "\"," +
          "\"childs\":[");

        CNameAndIdArrayDescriptor subFolderDescription = (CNameAndIdArrayDescriptor)fp2fpMap.get(fId);
        if(subFolderDescription != null)
        {
          appendCompanyFolderUsers(session, folderAccessRights, fp2fpMap, fp2UMap, fp2UGMap, u2iMap, ug2iMap, fId, subFolderDescription, json, teamIds, user_access);
        }
        json.append("]}");
      }
    }

    CNameAndIdArrayDescriptor idsOfUserGroupDescription = (CNameAndIdArrayDescriptor)fp2UGMap.get(folderId);
    if(idsOfUserGroupDescription != null)
    {
      CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "      folder: " + idsOfUserGroupDescription);

      for(Iterator it = idsOfUserGroupDescription.idArray.iterator() ; it.hasNext() ; )
      {
        int ugidx = ((Integer)it.next()).intValue();

        // A group id that has no entry in ug2iMap is skipped, so a stale link never emits a
        // half-built object.
        CNameDescriptor userGroupDescriptor = (CNameDescriptor)ug2iMap.get(Integer.valueOf(ugidx));
        if(userGroupDescriptor == null)
        {
          CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "missing or filtered user data " + ugidx);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "         user group : " + userGroupDescriptor);

        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append("{" + 
          "\"type\":\"ug\"," +
          "\"id\":" + ugidx + "," + 
          "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(userGroupDescriptor.name)) + "\"," + 
          "\"nbUg\":1}");
      }
    }

    CNameAndIdArrayDescriptor idsOfUserDescription = (CNameAndIdArrayDescriptor)fp2UMap.get(folderId);
    if(idsOfUserDescription != null)
    {
      CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "      folder: " + idsOfUserDescription);

      for(Iterator it = idsOfUserDescription.idArray.iterator() ; it.hasNext() ; )
      {
        int idx = ((Integer)it.next()).intValue();

        // u2iMap is keyed by user_id from the full user table. Every user listed in a folder
        // should therefore resolve, and any that does not is only traced and skipped.
        UserDescriptor userDescriptor = (UserDescriptor)u2iMap.get(Integer.valueOf(idx));
        if(userDescriptor == null)
        {
          CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "missing or filtered user data " + idx);
          continue;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceContext, true, "[thread utils  ]  ", "         user       : " + userDescriptor);

        if(nbF > 0)
          json.append(",");
        else
          nbF++;

        json.append("{" + 
          "\"type\":\"us\"," +
          "\"id\":" + idx + "," +
          "\"name\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(userDescriptor.name)) + "\"," +
          "\"enabled\":" + userDescriptor.enabled + "," +
          "\"ldap\":" + userDescriptor.ldap + "," +
          "\"email\":\"" + CTextUtils.escapeJsonValue(AgentUtils.escapeHtml(userDescriptor.email)) + "\"," +
          "\"nbUs\":1}");
      }
    }
  }

}
