package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.servlet.http.HttpSession;

public class FolderTreeBuilder implements ImportTask, ServiceConstants, SizeConstants, NumericValues, IConstants, IConstantsResults {

  // ----------------------------------------------------------------------------
  // ATTRIBUTES
  // ----------------------------------------------------------------------------

  private final boolean verbose = false;
  private int nodeCount = 0;
  private short defaultStatus = 0;

  // ----------------------------------------------------------------------------
  // METHODS
  // ----------------------------------------------------------------------------

  public String getDocumentTree(HttpSession session, String filter) {

    StringBuffer bufResults = new StringBuffer();
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] calling getDocumentTree_API()...");


    String plaintext_operator = "";
    String plaintext = "";
    Vector<Integer> freezeStatuses = new Vector<Integer>();
    Vector<String> lastModifiedProperties = new Vector<String>();
    Vector<String> lastModifiedValues = new Vector<String>();

    String remaining = filter.trim();

    // Each pass hands back the unparsed rest of the filter. Unknown field names are reported and
    // skipped, so the loop still moves on to the next expression.
    while (!(remaining == null || remaining.length() <= 0)) {
      StringBuffer fieldName = new StringBuffer();
      StringBuffer displayValue = new StringBuffer();
      StringBuffer criteria = new StringBuffer();
      remaining = CustomFieldQueryBuilder.parseFilterExpression(remaining, fieldName, displayValue, criteria);
      String fName = fieldName.toString();
      String dValue = displayValue.toString();
      String cValue = criteria.toString();

      if (fName.equalsIgnoreCase("plain_text")) {
        System.out.println("plain_text: " + dValue + " " + cValue);
        plaintext_operator = dValue;
        plaintext = cValue;

      } else if (fName.equalsIgnoreCase("freeze_status")) {
        System.out.println("freeze_status: " + dValue + " " + cValue);
        // freeze_status values arrive as a delimited list of integers. Repeated filters add to the
        // same list, and the list becomes one IN clause on locked.
        freezeStatuses.addAll(CConversionUtils.delimitedStringToIntegerVector(cValue));

      } else if (fName.equalsIgnoreCase("last_modified")) {
        System.out.println("last_modified: " + dValue + " " + cValue);
        // The properties and values stay index aligned: property i is the operator for value i.
        lastModifiedProperties.add(dValue);
        lastModifiedValues.add(cValue);

      } else {
        System.err.println("invalid fieldName: " + fName);
      }
    }

    // FOLDERS DATA
    Object obj = null;
    Vector folderAccessRights = SessionAuthHelper.getFolderAccess(session);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "[" + session.getId() + "] folderAccessRights=" + folderAccessRights);

    Vector filteredTeamIds = (Vector) session.getAttribute("filtered_team_ids");
    // An empty or missing team filter falls back to all of the user's teams.
    if (filteredTeamIds == null || filteredTeamIds.isEmpty()) {
      filteredTeamIds = (Vector) session.getAttribute("team_ids");
    }
    String userId = (String) session.getAttribute("user_id");

    String docFolderIdFieldName = "folder_id";

    String sortClause0 = "ORDER BY folder_id, attachment_name";

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting document tree in main thread...");
    HashMap hashMapRootFolders;
    HashMap hashMapIntegratedFolders;
    HashMap hashMapIntegratedFolderDocuments;
    HashMap hashMapIntegratedDocuments;

    {
      // FOLDERS DATA INTEGRATED VERSION

      if (!filteredTeamIds.contains(10) && !userId.equals("10")) {
        // --------------------------------------------
        // restrict the root folders to the allowed ones
        // --------------------------------------------
        hashMapRootFolders = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# AND #folder_ids# ORDER BY folder_name".replaceFirst("#root_folder_id#", "11").replaceFirst("#folder_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, folderAccessRights, docFolderIdFieldName, false)));

      } else {
        // ----------------------------------------
        // team 10 or user 10 -> all root folders
        // ----------------------------------------
        hashMapRootFolders = queryIntPairs((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "11"));
      }

      String query = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name";
      hashMapIntegratedFolders = queryIntPairs((short) 1003, query);

      System.out.println("\n- - - - hashMapIntegratedFolders = " + hashMapIntegratedFolders);
    }

    boolean hasPlainText;
    Calendar rangeDate1;
    Calendar rangeDate2;
    Calendar lastModified;
    Iterator iterator;

    StringBuffer search_criteria = new StringBuffer();
    String sql_search_criteria = "";
    hasPlainText = plaintext != null && plaintext.length() > 0;
    if (hasPlainText) {
      // Only CONTAINS is supported for plain text. Any other operator is reported and that filter
      // is ignored.
      if (plaintext_operator.equalsIgnoreCase("CONTAINS")) {
        sql_search_criteria = "AND (attachment_name LIKE '%" + CTextUtils.escapeStringForDatabase(plaintext) + "%')\n";
        search_criteria.append(sql_search_criteria);
      } else {
        System.out.println("Error: incompatible operator for plaintext properties: " + plaintext_operator);
      }
    }

    if (!freezeStatuses.isEmpty()) {
      CustomFieldQueryBuilder.appendInClause(search_criteria, "locked", freezeStatuses);
    }

    sql_search_criteria = search_criteria.toString();

    // DOCUMENT FILENAMES
    {
      hashMapIntegratedFolderDocuments = queryIntPairs((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, attachment_id, attachment_name FROM table_folder_attach, table_folder WHERE table_folder_attach.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortClause0));

      System.out.println("\n- - - - hashMapIntegratedFolderDocuments = " + hashMapIntegratedFolders);
    }

    // DOCUMENTS
    {
      // An empty criteria string selects every document. Otherwise the criteria go in after "WHERE
      // 1=1", so each one can start with AND. quoteReplacement keeps any '$' or '\' in the
      // criteria from being read as group references by replaceFirst.
      hashMapIntegratedDocuments = (sql_search_criteria.trim().length() == 0) ?
              queryIntPairs((short) 1040, "SELECT attachment_id, attachment_name, locked_by, user_name, locked FROM table_folder_attach LEFT JOIN table_user ON table_folder_attach.locked_by = table_user.user_id") :
              queryIntPairs((short) 1040, "SELECT attachment_id, attachment_name, locked_by, user_name, locked FROM table_folder_attach LEFT JOIN table_user ON table_folder_attach.locked_by = table_user.user_id WHERE 1=1 #filter# ".replaceFirst("#filter#", Matcher.quoteReplacement(sql_search_criteria)));

      System.out.println("- - - hashMapIntegratedDocuments       : " + hashMapIntegratedDocuments);
    }

    boolean dateFilterDefined = (lastModifiedValues.size() > 0);

    HashMap lastModifiedHashtable = new HashMap();

    // last submission date of each document
    if (dateFilterDefined) {
      // The IN clause is built from the document ids still left after the plain text and freeze
      // filters, so only those documents get a submission date looked up.
      String query = "SELECT attachment_id, MAX(date_submitted) FROM table_folder_attach_data WHERE #document_ids# GROUP BY attachment_id".replaceFirst("#document_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, new Vector(hashMapIntegratedDocuments.keySet()), "attachment_id"));
      System.out.println("- - - lastModifiedQuery=" + query);
      lastModifiedHashtable = ServiceLocator.getConfigService().executeIdValueQuery(query);
      System.out.println("- - - - lastModifiedHashtable = " + lastModifiedHashtable);
    }


    if (dateFilterDefined) {
      iterator = hashMapIntegratedDocuments.entrySet().iterator();

      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();

        boolean dateFilterExclusion = false;

        // documents without a submission date are dropped
        String dateString = (String) (lastModifiedHashtable.get(entry.getKey()));
        if (dateString == null) {
          iterator.remove();
        } else {
          lastModified = CCalendarUtils.stringToCalendar(dateString);

          // All date conditions must hold. The loop stops at the first failing one so that
          // iterator.remove() is never called twice for the same entry, which would throw
          // IllegalStateException.
          for (int i = 0; i < lastModifiedProperties.size() && !dateFilterExclusion; i++) {
            if (lastModifiedProperties.get(i).equalsIgnoreCase("EQUALS")) {
              rangeDate1 = CCalendarUtils.stringToCalendar(lastModifiedValues.get(i), false);
              if (lastModified.compareTo(rangeDate1) != 0) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            } else if (lastModifiedProperties.get(i).equalsIgnoreCase("DIFFERS")) {
              rangeDate1 = CCalendarUtils.stringToCalendar(lastModifiedValues.get(i), false);
              if (lastModified.compareTo(rangeDate1) == 0) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            } else if (lastModifiedProperties.get(i).equalsIgnoreCase("GREATER")) {
              rangeDate1 = CCalendarUtils.stringToCalendar(lastModifiedValues.get(i), false);
              // GREATER keeps only dates after the given one, and LOWER only dates before it. An
              // equal date fails both.
              if (lastModified.compareTo(rangeDate1) <= 0) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            } else if (lastModifiedProperties.get(i).equalsIgnoreCase("LOWER")) {
              rangeDate1 = CCalendarUtils.stringToCalendar(lastModifiedValues.get(i), false);
              if (lastModified.compareTo(rangeDate1) >= 0) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            } else if (lastModifiedProperties.get(i).equalsIgnoreCase("BETWEEN")) {
              // The value must be "start,end" with a comma; with no comma, range[1] throws
              // ArrayIndexOutOfBoundsException. Both ends are excluded: a date equal to either one
              // is removed.
              String[] range = lastModifiedValues.get(i).split(",");
              rangeDate1 = CCalendarUtils.stringToCalendar(range[0], false);
              rangeDate2 = CCalendarUtils.stringToCalendar(range[1], false);
              if (!(lastModified.compareTo(rangeDate1) > 0 && lastModified.compareTo(rangeDate2) < 0)) {
                iterator.remove();
                dateFilterExclusion = true;
              }
            }
          }
        }
      }
    }

    appendFolderTree(session, folderAccessRights, hashMapRootFolders, hashMapIntegratedFolders, hashMapIntegratedFolderDocuments, hashMapIntegratedDocuments, bufResults, filteredTeamIds, userId);

    return bufResults.toString();
  }


  private void appendFolderTree(HttpSession session, Vector allowedFolderIds, HashMap rootFolderMap, HashMap folderMap, HashMap folderContentMap, HashMap documentMap, StringBuffer sb, Vector teamIds, String userId) {
    Iterator<Integer> iterator = rootFolderMap.keySet().iterator();
    Integer object;
    int folderId;
    boolean isFirst = true;
    // The output is a JSON array of folder nodes. isFirst puts a comma between nodes and never
    // before the first one.
    sb.append("[");
    while (iterator.hasNext()) {
      object = iterator.next();
      folderId = object.intValue();
      // folders up to id 13 are not listed
      if (folderId > 13) {

        // Team 10 or user 10 sees every folder. Anyone else sees only folders whose id is in the
        // session's folder access rights.
        if (teamIds.contains(10) || userId.equals("10") || allowedFolderIds.contains(folderId)) {
          CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folderMap.get(folderId);
          // A root folder missing from the folder map is skipped entirely, so no empty node is
          // written.
          if (folder != null) {
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + folder);
            if (!isFirst) {
              sb.append(",");
            } else {
              isFirst = false;
            }
            // Names are HTML-escaped first and JSON-escaped after that, so the value can go both
            // into a JSON string and into a page.
            sb.append("{\"type\":\"fl\",\"id\":" + folderId + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(folder.name)) + "\",\"childs\":[");
            appendFolderNode(session, allowedFolderIds, folderMap, folderContentMap, documentMap, folderId, folder, sb, teamIds, userId);
            sb.append("]}");
          }
        }
      }
    }
    sb.append("]");
  }

  private void appendFolderNode(HttpSession session, Vector allowedFolderIds, HashMap folderMap, HashMap folderContentMap, HashMap documentMap, int folderId, CNameAndIdArrayDescriptor folder, StringBuffer sb, Vector teamIds, String userId) {
    DocumentDescriptor document;
    // shared by sub folders and documents so that both are comma separated
    boolean isFirst = true;
    if (folder.idArray != null) {
      // Child folders use the same team 10, user 10 or access-rights check as root folders. A
      // denied child is left out together with its whole subtree.
      for (Integer childFolderId : (ArrayList<Integer>) folder.idArray) {
        if (teamIds.contains(10) || userId.equals("10") || allowedFolderIds.contains(childFolderId)) {
          if (!isFirst) {
            sb.append(",");
          } else {
            isFirst = false;
          }
          // The child name is read from folderMap before the null check below, so a child id that
          // has no entry throws NullPointerException here.
          sb.append("{\"type\":\"fl\", \"id\":" + childFolderId + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(((CNameAndIdArrayDescriptor) folderMap.get(childFolderId)).name)) + "\",\"childs\":[");
          CNameAndIdArrayDescriptor childFolder = (CNameAndIdArrayDescriptor) folderMap.get(childFolderId);
          if (childFolder != null) {
            appendFolderNode(session, allowedFolderIds, folderMap, folderContentMap, documentMap, childFolderId, childFolder, sb, teamIds, userId);
          }
          sb.append("]}");
        }
      }
    }

    // Documents come after sub folders in the same childs array, so they share the isFirst flag
    // with them.
    CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) folderContentMap.get(folderId);
    if (rootFolder != null) {
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "      folder: " + rootFolder);
      for (Integer childId : (ArrayList<Integer>) rootFolder.idArray) {

        document = (DocumentDescriptor) documentMap.get(childId);

        // Documents removed by the plain text, freeze or date filters, or that have no row, are
        // missing from documentMap and are skipped here. The folder is still written, even if it
        // ends up with no documents.
        if (document == null) {
          CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "missing or filtered document data " + childId);
          continue;
        }
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "         document: " + document);
        if (!isFirst) {
          sb.append(",");
        } else {
          isFirst = false;
        }

        // lockedById is written without quotes, so document.number must be numeric for the JSON to
        // be valid.
        sb.append("{\"type\":\"do\",\"id\":" + childId + ",\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(document.name)) + "\",\"freeze\":" + document.freezeStatus + ",\"lockedById\":" + document.number + ",\"lockedByName\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(document.label)) + "\",\"nbDo\":1}");
      }
    }
  }


  //------------------------------------------------------------------
  // INT - INT DATABASE QUERY
  //------------------------------------------------------------------

  public HashMap executeIntPairQuery(short context, String query) {
    ResultSet rsQuery = null;
    Connection connection = null;
    Statement statement = null;
    HashMap l_map = new HashMap();


    try {
      connection = AppContext.connectionFactory.getConnection();
      statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      int firstColumnIndex = -1;
      int secondColumnIndex = -1;

      // Only context 1000 is handled, giving an int to int map. Any other context is traced and
      // returns an empty map.
      switch (context) {

        // MAP OF ID -> ID
        case 1000:
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "   > executing FUNCTION_GET_MAP_ID_ID...");
          rsQuery = statement.executeQuery(query);
          while (rsQuery.next()) {
            int key = rsQuery.getInt(1);
            int value = rsQuery.getInt(2);
            // If a key appears twice, the later row overwrites the earlier one.
            l_map.put(key, value);
          }
          break;

        default:
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQL Function Id " + context + " not found !");
          break;
      }

      // The result set and statement are closed here and again in finally. Closing a JDBC object a
      // second time is allowed and does nothing.
      if (rsQuery != null) {
        try {
          rsQuery.close();
        } catch (SQLException sqle) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }

      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException sqle) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }

    } catch (SQLException e) {
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
      e.printStackTrace();
      ErrorHandler2.promptRestartOnSqlError();

    } catch (Exception e) {
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
      e.printStackTrace();
      ErrorHandler2.promptRestartOnSqlError();

    } finally {
      if (rsQuery != null) {
        try {
          rsQuery.close();
        } catch (SQLException sqle) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException sqle) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
          ErrorHandler2.promptRestartOnSqlError();
        }
      }
    }

    // The connection is released only after the try block. If getConnection fails, connection is
    // still null when it is passed in here.
    AppContext.connectionFactory.freeConnection(connection);

    return l_map;
  }

  public HashMap queryIntPairs(short context, String query) {
    return queryMap(context, query, null);
  }
}
