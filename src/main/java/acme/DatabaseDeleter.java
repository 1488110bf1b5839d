package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Holds no fields of its own; every method is a stateless wrapper around one or more DELETE
 * statements, so instances can be shared and all state lives in AppSettings, AppContext and the
 * connection factory.
 */
public class DatabaseDeleter implements BugTrackerConnector, TagQueries {

  /**
   * Clears every requirement link owned by one connector from six tables and returns the sum of
   * the six results. Each value is compared as a quoted string, so connIndex 4 gives conn_index =
   * '4'. A failing delete adds -1 to the sum instead of stopping the sequence, so counts 3, 0, -1,
   * 2, 0, 0 return 4.
   */
  public int deleteRequirementLinksByConnector(int connIndex) {

    CTraceUtils.trace(
        (short) 3,
        AppContext.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all requirement links associated to connecteur index " + connIndex + "...");

    // Running total of the six executeDeleteQuery results; stays 0 when no rows match anywhere.
    int result = 0;

    // The template is filled by three chained replaceFirst calls; each placeholder appears once,
    // so first-match replacement is enough and the order of the calls does not matter.
    result +=
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sut_req")
                .replaceFirst("#reference_field_name#", "conn_index")
                .replaceFirst("#reference_field_value#", connIndex + ""));

    result +=
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_req_spec")
                .replaceFirst("#reference_field_name#", "conn_index")
                .replaceFirst("#reference_field_value#", connIndex + ""));

    result +=
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_req_test")
                .replaceFirst("#reference_field_name#", "conn_index")
                .replaceFirst("#reference_field_value#", connIndex + ""));

    // table_req_req is cleared on conn_index here and on conn_index2 in the next statement, so a
    // row goes when either of its two connector columns names this connector.
    result +=
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_req_req")
                .replaceFirst("#reference_field_name#", "conn_index")
                .replaceFirst("#reference_field_value#", connIndex + ""));

    result +=
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_req_req")
                .replaceFirst("#reference_field_name#", "conn_index2")
                .replaceFirst("#reference_field_value#", connIndex + ""));

    // The user-group requirement folder rights for the connector go last, after the link rows
    // themselves.
    result +=
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_usergroup_req_folder")
                .replaceFirst("#reference_field_name#", "conn_index")
                .replaceFirst("#reference_field_value#", connIndex + ""));

    // Sum of all six deletes, including any -1 results.
    return result;
  }

  /**
   * Clears every bug link owned by one connector from four tables and returns the summed results,
   * with the same summing of -1 failures as the requirement variant; connIndex 2 gives conn_index
   * = '2' in each statement.
   */
  public int deleteBugLinksByConnector(int connIndex) {

    CTraceUtils.trace(
        (short) 3,
        AppContext.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all bug links associated to connecteur index " + connIndex + "...");

    int result = 0;

    result +=
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_test_exec_def")
                .replaceFirst("#reference_field_name#", "conn_index")
                .replaceFirst("#reference_field_value#", connIndex + ""));

    result +=
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_def_expl")
                .replaceFirst("#reference_field_name#", "conn_index")
                .replaceFirst("#reference_field_value#", connIndex + ""));

    result +=
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_usergroup_def_folder")
                .replaceFirst("#reference_field_name#", "conn_index")
                .replaceFirst("#reference_field_value#", connIndex + ""));

    result +=
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_def_hist")
                .replaceFirst("#reference_field_name#", "conn_index")
                .replaceFirst("#reference_field_value#", connIndex + ""));

    return result;
  }

  /**
   * Deletes rows from tableName that match a foreign key and two index columns, filling the
   * inherited deleteTagsByTwoIndexQuery template through CSqlUtils.computeStatement with seven
   * placeholder pairs. The trace mentions only the foreign key, so the two index values appear
   * only in the SQL trace of the executor.
   */
  public int deleteLinksByIndexedReference(
      String index1FieldName,
      String index1FieldValue,
      String index2FieldName,
      String index2FieldValue,
      String tableName,
      String foreignKeyFieldName,
      String foreignKeyFieldValue) {

    CTraceUtils.trace(
        (short) 3,
        AppContext.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all links attached to "
            + foreignKeyFieldName
            + "="
            + foreignKeyFieldValue
            + "...");

    // computeStatement receives the template and a table of {placeholder, value} pairs, one row
    // per placeholder the template contains.
    return executeDeleteQuery(
        (short) 1,
        CSqlUtils.computeStatement(
            deleteTagsByTwoIndexQuery,
            new String[][] {
              {"#table_name#", tableName},
              {"#reference_field_name#", foreignKeyFieldName},
              {"#reference_field_value#", foreignKeyFieldValue},
              {"#index1_field_name#", index1FieldName},
              {"#index1_field_value#", index1FieldValue},
              {"#index2_field_name#", index2FieldName},
              {"#index2_field_value#", index2FieldValue}
            }));
  }

  /**
   * Same as deleteLinksByIndexedReference with one index column, using the inherited
   * deleteTagsByIndexQuery template and five placeholder pairs.
   */
  public int deleteLinksByIndexAndReference(
      String indexFieldName,
      String indexFieldValue,
      String tableName,
      String foreignKeyFieldName,
      String foreignKeyFieldValue) {

    CTraceUtils.trace(
        (short) 3,
        AppContext.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all links attached to "
            + foreignKeyFieldName
            + "="
            + foreignKeyFieldValue
            + "...");

    return executeDeleteQuery(
        (short) 1,
        CSqlUtils.computeStatement(
            deleteTagsByIndexQuery,
            new String[][] {
              {"#table_name#", tableName},
              {"#reference_field_name#", foreignKeyFieldName},
              {"#reference_field_value#", foreignKeyFieldValue},
              {"#index_field_name#", indexFieldName},
              {"#index_field_value#", indexFieldValue}
            }));
  }

  /**
   * Narrowest of the three link deletes: fills the inherited deleteTagsQuery template with only
   * the table, foreign-key column and its value, removing every link row of that key.
   */
  public int deleteLinksByReference(
      String tableName, String foreignKeyFieldName, String foreignKeyFieldValue) {

    CTraceUtils.trace(
        (short) 3,
        AppContext.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all links attached to "
            + foreignKeyFieldName
            + "="
            + foreignKeyFieldValue
            + "...");

    return executeDeleteQuery(
        (short) 1,
        CSqlUtils.computeStatement(
            deleteTagsQuery,
            new String[][] {
              {"#table_name#", tableName},
              {"#reference_field_name#", foreignKeyFieldName},
              {"#reference_field_value#", foreignKeyFieldValue}
            }));
  }

  /**
   * Removes the rows with tag_id 10 from tableName's data-tag table for all data rows of one
   * referencing entity. tableName serves as a prefix for both tables in the template, the
   * '_data_tag' target and the '_data' subquery table. The value is inserted unquoted, so
   * foreignKeyFieldValue must already be a valid SQL literal, such as a numeric id.
   */
  public int deleteTimetagsByReference(
      String tableName, String foreignKeyFieldName, String foreignKeyFieldValue) {

    CTraceUtils.trace(
        (short) 3,
        AppContext.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting timetag LATEST from " + foreignKeyFieldName + "=" + foreignKeyFieldValue + "...");

    // The subquery collects the data_id values of the entity, and the outer DELETE keeps only the
    // tag rows for those ids whose tag_id is 10.
    return executeDeleteQuery(
        (short) 1,
        CSqlUtils.computeStatement(
            "DELETE FROM #table_name#_data_tag WHERE data_id IN ("
                + "     SELECT data_id"
                + "     FROM #table_name#_data"
                + "     WHERE #reference_field_name# = #reference_field_value#"
                + " ) AND tag_id = 10",
            new String[][] {
              {"#table_name#", tableName},
              {"#reference_field_name#", foreignKeyFieldName},
              {"#reference_field_value#", foreignKeyFieldValue},
            }));
  }

  /**
   * Case-specific form of deleteTimetagsByReference with fixed tables; the data table is
   * table_case_case_data, which the prefix rule of the generic method would not derive from
   * "table_case". caseId is inserted unquoted, so it must be a numeric literal; caseId "8" yields
   * WHERE case_id = 8.
   */
  public int deleteCaseTimetags(String caseId) {

    CTraceUtils.trace(
        (short) 3,
        AppContext.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting timetag LATEST from case_id=" + caseId + "...");

    return executeDeleteQuery(
        (short) 1,
        CSqlUtils.computeStatement(
            "DELETE FROM table_case_data_tag WHERE data_id IN ("
                + "     SELECT data_id"
                + "     FROM table_case_case_data"
                + "     WHERE case_id = #case_id#"
                + " ) AND tag_id = 10",
            new String[][] {
              {"#case_id#", caseId},
            }));
  }

  /**
   * Reusable-case counterpart of deleteCaseTimetags, reading data ids from table_rcase_rcase_data
   * and deleting tag 10 rows from table_rcase_data_tag; rcaseId is also inserted unquoted.
   */
  public int deleteRcaseTimetags(String rcaseId) {

    CTraceUtils.trace(
        (short) 3,
        AppContext.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting timetag LATEST from rcase_id=" + rcaseId + "...");

    return executeDeleteQuery(
        (short) 1,
        CSqlUtils.computeStatement(
            "DELETE FROM table_rcase_data_tag WHERE data_id IN ("
                + "     SELECT data_id"
                + "     FROM table_rcase_rcase_data"
                + "     WHERE rcase_id = #rcase_id#"
                + " ) AND tag_id = 10",
            new String[][] {
              {"#rcase_id#", rcaseId},
            }));
  }

  /**
   * Deletes one row of table_tag; tagId "5" builds DELETE FROM table_tag WHERE tag_id = '5'.
   * Returns 1 when the tag existed, 0 when it did not, -1 on failure.
   */
  public int deleteTimetag(String tagId) {

    CTraceUtils.trace(
        (short) 3,
        AppContext.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting timetag " + tagId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_tag")
            .replaceFirst("#reference_field_name#", "tag_id")
            .replaceFirst("#reference_field_value#", tagId));
  }

  /**
   * Deletes rows of any table whose date column sorts before olderThan. The bound is inserted as a
   * quoted string, so the comparison follows the database's rules for comparing that column with a
   * string literal, and olderThan must be in a format the database accepts for that column.
   */
  public int deleteOldData(String tableName, String dateFieldName, String olderThan) {

    CTraceUtils.trace(
        (short) 3,
        AppContext.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting old data from " + tableName + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# < '#date_submitted#'"
            .replaceFirst("#table_name#", tableName)
            .replaceFirst("#reference_field_name#", dateFieldName)
            .replaceFirst("#date_submitted#", olderThan));
  }

  /**
   * Deletes the notification rows of one discussed object for one user in table_comment_notif. The
   * trace parses type as a short and id as an int for NodeInfo2.bracketedIdFor, so non-numeric
   * input throws NumberFormatException before any SQL runs.
   */
  public int deleteDiscussionNotification(String type, String id, String userId) {

    CTraceUtils.trace(
        (short) 3,
        AppContext.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting discussion notification for "
            + NodeInfo2.bracketedIdFor(Short.parseShort(type), Integer.parseInt(id))
            + " for user "
            + userId
            + "...");

    // The three name/value placeholders are replaced pairwise; all three values are quoted, e.g.
    // type '2', id '40', user_id '7'.
    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#' AND #reference_field3_name# = '#reference_field3_value#'"
            .replaceFirst("#table_name#", "table_comment_notif")
            .replaceFirst("#reference_field1_name#", "type")
            .replaceFirst("#reference_field1_value#", type)
            .replaceFirst("#reference_field2_name#", "id")
            .replaceFirst("#reference_field2_value#", id)
            .replaceFirst("#reference_field3_name#", "user_id")
            .replaceFirst("#reference_field3_value#", userId));
  }

  /**
   * Removes only rows with type 0 for a user; user_id is compared unquoted, so userId must be a
   * numeric literal, e.g. "7" gives user_id=7 AND type=0.
   */
  public int deleteDirectMessageNotifications(String userId) {

    CTraceUtils.trace(
        (short) 3,
        AppContext.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all direct message notifications for user " + userId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM table_comment_notif WHERE user_id=#user_id# AND type=0"
            .replaceFirst("#user_id#", userId));
  }

  /**
   * Deletes definitions through the batch executor rather than a single IN list; the statements
   * come from a loop template whose section between #LOOP_START# and #LOOP_STOP# is expanded over
   * definitionIds with ',' as separator.
   */
  public int deleteDefinitions(Vector definitionIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting definitons " + definitionIds + "...");

    // computeMultipleStatement returns a Vector of SQL strings; executeDeleteBatch casts each
    // element to String and runs them in order.
    Vector queries =
        CSqlUtils.computeMultipleStatement(
            "DELETE FROM table_definition WHERE definition_id IN (#LOOP_START#'#definition_id#'#LOOP_STOP#)",
            "#definition_id#",
            definitionIds,
            ",");
    // Returns the total rows deleted by all statements, or -1 if any one failed.
    return executeDeleteBatch((short) 1, queries);
  }

  /**
   * Deletes tree filters whose filter_id is in the list; the ids are joined by
   * vectorToDelimitedString and inserted as-is between the parentheses, so any quoting of ids is
   * up to that helper.
   */
  public int deleteTreeFilters(Vector filterIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting tree filters " + filterIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_filter_tree")
            .replaceFirst("#reference_field_name#", "filter_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(filterIds)));
  }

  /**
   * Same IN-list delete over table_category and category_id; one statement removes all listed
   * categories and returns their count.
   */
  public int deleteCategories(Vector categoryIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting categories " + categoryIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_category")
            .replaceFirst("#reference_field_name#", "category_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(categoryIds)));
  }

  /**
   * Same IN-list delete over table_company and company_id.
   */
  public int deleteCompanies(Vector companyIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting companies " + companyIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_company")
            .replaceFirst("#reference_field_name#", "company_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(companyIds)));
  }

  /**
   * Deletes several folders, choosing the path from the active tab index. For index 1, 2 or 4 only
   * the folder rows go; for index 3 each folder is emptied first; for any other index nothing is
   * deleted and -1 is returned.
   */
  public int deleteFolders(Vector folderIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting folder " + folderIds + "...");

    // Default result, returned unchanged when no branch below matches.
    int result = -1;

    // The first test reads AppSettings.activeTabIndex, the two others read
    // AppContext.activeTabIndex.
    if (AppSettings.activeTabIndex == 1
        || AppContext.activeTabIndex == 4
        || AppContext.activeTabIndex == 2) {

      // All folder ids go into one IN list, so a single statement removes them and returns their
      // combined count.
      result =
          executeDeleteQuery(
              (short) 1,
              "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
                  .replaceFirst("#table_name#", "table_folder")
                  .replaceFirst("#reference_field_name#", "folder_id")
                  .replaceFirst(
                      "#reference_field_values#",
                      CConversionUtils.vectorToDelimitedString(folderIds)));
    } else if (AppSettings.activeTabIndex == 3) {
      // the content must be removed before the folders themselves
      emptyFolders(folderIds);

      // The result of emptyFolders is not checked; the folder rows are deleted even when emptying
      // reported -1.
      result =
          executeDeleteQuery(
              (short) 1,
              "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
                  .replaceFirst("#table_name#", "table_folder")
                  .replaceFirst("#reference_field_name#", "folder_id")
                  .replaceFirst(
                      "#reference_field_values#",
                      CConversionUtils.vectorToDelimitedString(folderIds)));
    }

    return result;
  }

  /**
   * Single-folder version of deleteFolders with the same tab-index rules; folderId "12" builds
   * DELETE FROM table_folder WHERE folder_id = '12'. Because emptyFolder calls back into the
   * deleter's deleteFolder for subfolders, the index-3 path recurses through the whole folder
   * tree.
   */
  public int deleteFolder(String folderId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting folder " + folderId + "...");

    // -1 stays the result when the active tab index is none of 1, 2, 3 or 4.
    int result = -1;

    if (AppSettings.activeTabIndex == 1
        || AppContext.activeTabIndex == 4
        || AppContext.activeTabIndex == 2) {

      result =
          executeDeleteQuery(
              (short) 1,
              "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                  .replaceFirst("#table_name#", "table_folder")
                  .replaceFirst("#reference_field_name#", "folder_id")
                  .replaceFirst("#reference_field_value#", folderId));
    } else if (AppSettings.activeTabIndex == 3) {

      // the content must be removed before the folder itself
      emptyFolder(folderId);

      // Runs after emptyFolder whatever that returned, so the folder row is removed even if some
      // content could not be deleted.
      result =
          executeDeleteQuery(
              (short) 1,
              "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                  .replaceFirst("#table_name#", "table_folder")
                  .replaceFirst("#reference_field_name#", "folder_id")
                  .replaceFirst("#reference_field_value#", folderId));
    }

    return result;
  }

  /**
   * Empties each listed folder through emptyFolder on this instance, continuing past failures, and
   * returns 1 only when every folder was emptied, -1 otherwise. Elements are cast to String, so a
   * Vector holding Integer ids throws ClassCastException.
   */
  public int emptyFolders(Vector folderIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "emptying folders " + folderIds + "...");

    // Set by any failed folder and never reset, so one failure among many still yields -1.
    boolean errorFound = false;

    for (int index = 0; index < folderIds.size(); index++) {
      // A folder counts as failed when emptyFolder returns a negative value; the loop goes on to
      // the next folder either way.
      if (emptyFolder((String) folderIds.get(index)) < 0) errorFound = true;
    }

    if (errorFound) {
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "error while emptying folders " + folderIds + "...");
      return -1;
    }

    return 1;
  }

  /**
   * Removes the content of the specified folder. Returns -1 in case of error in the physical
   * deletion of an object.
   *
   * @param folderId the id of the folder that must be emptied
   * @return 1 on success, -1 if an object could not be deleted
   */
  public int emptyFolder(String folderId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "emptying folder " + folderId + "...");

    // Holds the content XML of the folder as returned by the reader.
    String result = null;
    // Result of the latest per-type delete; checked right after each call.
    int deletionResult = -1;
    // Collects failures across all object types so every type is attempted before the method
    // reports -1.
    boolean errorFound = false;

    // The reader returns the folder's content as XML in which each child is an object element with
    // type and id attributes; the id is passed as a String built by concatenation.
    result = ServiceLocator.getReader().getFolderContentXml("" + folderId);
    // delete subdirectories
    System.out.println("- - - - emptying folder: " + result);
    // The whole document is parsed once and then queried by type, one XPath per object kind.
    Document xmlDocument = CXmlDocumentFactory.createXMLDoc(result);
    // //object matches object elements at any depth of the returned document, not only direct
    // children.
    NodeList objectNodes =
        CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='folder']");
    // An empty NodeList skips the whole block, so no deleter call is made for types the folder
    // does not contain.
    int nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        // The id attribute is read as text; a node without an id attribute would fail here with a
        // NullPointerException.
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        // Folder ids 29 and 30 are never deleted; Integer.parseInt throws NumberFormatException
        // for a non-numeric id, which leaves the method.
        if (Integer.parseInt(objectId) != 29 && Integer.parseInt(objectId) != 30) {
          // Goes through ServiceLocator.getDeleter() rather than this instance; each subfolder is
          // deleted on its own, and with tab index 3 its content is emptied first, so the
          // recursion goes one level deeper per nested folder.
          deletionResult = ServiceLocator.getDeleter().deleteFolder(objectId);
          // A failed subfolder is recorded but does not stop the remaining subfolders or other
          // types.
          if (deletionResult < 0) {
            errorFound = true;
          }
        }
      }
    }
    // delete linked users
    objectNodes = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='user']");
    // A fresh id list per type, because each deleter receives only the ids of its own kind.
    Vector tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        // User id 10 is left out of the deletion.
        if (Integer.parseInt(objectId) != 10) {
          tmpDeletedIds.add(objectId);
        }
      }
      // Called whenever the folder listed at least one user, even if the only one was id 10 and
      // the Vector is therefore empty.
      deletionResult = ServiceLocator.getDeleter().deleteUsers(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting users " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }
    // delete linked user groups
    objectNodes =
        CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='usergroup']");
    // Reset before collecting user groups so no user id leaks into the group delete.
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        // User group id 10 is left out, the same rule as for users.
        if (Integer.parseInt(objectId) != 10) {
          tmpDeletedIds.add(objectId);
        }
      }
      // One IN-list delete removes all collected user groups at once.
      deletionResult = ServiceLocator.getDeleter().deleteUserGroups(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting usergroups " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // SUTs have no excluded ids; every sut object in the XML is collected.
    objectNodes = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='sut']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      // deleteSuts removes the collected ids from table_sut in one statement.
      deletionResult = ServiceLocator.getDeleter().deleteSuts(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting suts " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // Attachment objects are deleted with deleteDocuments, which removes rows of
    // table_folder_attach by attachment_id.
    objectNodes =
        CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='attachment']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      // Only the folder attachment rows are removed here; no file storage is touched on this path.
      deletionResult = ServiceLocator.getDeleter().deleteDocuments(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting documents " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // Requirement objects map to deleteRequirements, which works on table_req_int.
    objectNodes =
        CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='requirement']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      deletionResult = ServiceLocator.getDeleter().deleteRequirements(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting requirements " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // Specifications are collected with the same pattern and removed from table_spec.
    objectNodes =
        CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='specification']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      deletionResult = ServiceLocator.getDeleter().deleteSpecifications(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting specifications " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // Tests map to deleteTests on table_test.
    objectNodes = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='test']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      deletionResult = ServiceLocator.getDeleter().deleteTests(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting tests " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // Campaign objects are removed from table_camp through deleteCampaigns.
    objectNodes =
        CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='campaign']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      deletionResult = ServiceLocator.getDeleter().deleteCampaigns(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting campaigns " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // Schedules are removed from table_sch through deleteSchedules.
    objectNodes =
        CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='schedule']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      deletionResult = ServiceLocator.getDeleter().deleteSchedules(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting campaigns " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // Exploratory sessions map to deleteExploratorySessions on table_expl.
    objectNodes =
        CXmlDocumentFactory.getNodeObjListFromXPath(
            xmlDocument, "//object[@type='exploratorysession']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      deletionResult = ServiceLocator.getDeleter().deleteExploratorySessions(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting campaigns " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // Defect objects are removed with deleteIntegratedDefects, which targets table_def_int only.
    objectNodes =
        CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='defect']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      deletionResult = ServiceLocator.getDeleter().deleteIntegratedDefects(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting bugs " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // Assets are removed from table_asset.
    objectNodes = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='asset']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      deletionResult = ServiceLocator.getDeleter().deleteAssets(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting asset " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // Reusable test cases go through deleteReusableTestcases, which also deletes the reusable rows
    // of table_case linked to them.
    objectNodes =
        CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='reusabletestcase']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      deletionResult = ServiceLocator.getDeleter().deleteReusableTestcases(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting reusable testcase " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // Agents are removed from table_agent.
    objectNodes = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='agent']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      deletionResult = ServiceLocator.getDeleter().deleteAgents(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting agents " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // SQL reports are removed from table_sqlreport; this is the last type checked.
    objectNodes =
        CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object[@type='sql_report']");
    tmpDeletedIds = new Vector();
    nbObjects = objectNodes.getLength();
    if (nbObjects > 0) {
      for (int i = 0; i < nbObjects; i++) {
        String objectId = objectNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
        tmpDeletedIds.add(objectId);
      }
      deletionResult = ServiceLocator.getDeleter().deleteSqlReports(tmpDeletedIds);
      if (deletionResult < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "error while deleting sql reports " + tmpDeletedIds + "...");
        errorFound = true;
      }
    }

    // One summary trace is written for the folder after all types were tried.
    if (errorFound) {
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "error while emptying folder " + folderId + "...");
      return -1;
    }

    return 1;
  }

  /**
   * Deletes users by id in one IN-list statement on table_user; called by emptyFolder with the
   * user ids found in a folder.
   */
  public int deleteUsers(Vector userIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting users " + userIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_user")
            .replaceFirst("#reference_field_name#", "user_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(userIds)));
  }

  /**
   * Deletes user groups by usergroup_id in table_usergroup; the list is joined the same way as for
   * users.
   */
  public int deleteUserGroups(Vector userGroupIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting user groups " + userGroupIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_usergroup")
            .replaceFirst("#reference_field_name#", "usergroup_id")
            .replaceFirst(
                "#reference_field_values#",
                CConversionUtils.vectorToDelimitedString(userGroupIds)));
  }

  /**
   * Removes a single role row, matched on user, profile and user group together; each value is
   * quoted, e.g. user_id '7' AND userprofile_id '3' AND usergroup_id '2'.
   */
  public int deleteUserRoleForProfile(String userId, String profileId, String usergroupId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "delete user "
            + userId
            + " role as profile "
            + profileId
            + " for usergroup "
            + usergroupId
            + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#' AND #reference_field3_name# = '#reference_field3_value#'"
            .replaceFirst("#table_name#", "table_user_role")
            .replaceFirst("#reference_field1_name#", "user_id")
            .replaceFirst("#reference_field1_value#", userId)
            .replaceFirst("#reference_field2_name#", "userprofile_id")
            .replaceFirst("#reference_field2_value#", profileId)
            .replaceFirst("#reference_field3_name#", "usergroup_id")
            .replaceFirst("#reference_field3_value#", usergroupId));
  }

  /**
   * Removes every role row of one user in table_user_role, across all profiles and groups.
   */
  public int deleteUserRoles(String userId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "delete user " + userId + " roles...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_user_role")
            .replaceFirst("#reference_field_name#", "user_id")
            .replaceFirst("#reference_field_value#", userId));
  }

  /**
   * Same table as deleteUserRoles but keyed on usergroup_id, removing the roles of all users in
   * that group.
   */
  public int deleteUsergroupRoles(String usergroupId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "delete usergroup " + usergroupId + " roles...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_user_role")
            .replaceFirst("#reference_field_name#", "usergroup_id")
            .replaceFirst("#reference_field_value#", usergroupId));
  }

  /**
   * Deletes one profile row from table_userprofile; role rows that reference it are handled by
   * other methods.
   */
  public int deleteUserProfile(String profileId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting user profile " + profileId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_userprofile")
            .replaceFirst("#reference_field_name#", "userprofile_id")
            .replaceFirst("#reference_field_value#", profileId));
  }

  /**
   * Deletes SUTs whose sut_id is in the list; used by emptyFolder.
   */
  public int deleteSuts(Vector sutIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting suts " + sutIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_sut")
            .replaceFirst("#reference_field_name#", "sut_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(sutIds)));
  }

  /**
   * Deletes agents by agent_id from table_agent.
   */
  public int deleteAgents(Vector agentIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting agents " + agentIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_agent")
            .replaceFirst("#reference_field_name#", "agent_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(agentIds)));
  }

  /**
   * Deletes SQL reports by sqlreport_id from table_sqlreport.
   */
  public int deleteSqlReports(Vector reportIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting sql reports " + reportIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_sqlreport")
            .replaceFirst("#reference_field_name#", "sqlreport_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(reportIds)));
  }

  /**
   * Deletes assets by asset_id from table_asset.
   */
  public int deleteAssets(Vector assetIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting assets " + assetIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_asset")
            .replaceFirst("#reference_field_name#", "asset_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(assetIds)));
  }

  /**
   * Despite its name this targets table_folder_attach keyed by attachment_id, i.e. attachment rows
   * stored on folders.
   */
  public int deleteDocuments(Vector documentIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting documents " + documentIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_folder_attach")
            .replaceFirst("#reference_field_name#", "attachment_id")
            .replaceFirst(
                "#reference_field_values#",
                CConversionUtils.vectorToDelimitedString(documentIds)));
  }

  /**
   * Deletes requirements from table_req_int; generic requirements live in table_req_generic and
   * are handled by deleteGenericRequirements.
   */
  public int deleteRequirements(Vector requirementIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting requirements " + requirementIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_req_int")
            .replaceFirst("#reference_field_name#", "requirement_id")
            .replaceFirst(
                "#reference_field_values#",
                CConversionUtils.vectorToDelimitedString(requirementIds)));
  }

  /**
   * Deletes requirements from table_req_generic by requirement_id.
   */
  public int deleteGenericRequirements(Vector requirementIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting requirements generic " + requirementIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_req_generic")
            .replaceFirst("#reference_field_name#", "requirement_id")
            .replaceFirst(
                "#reference_field_values#",
                CConversionUtils.vectorToDelimitedString(requirementIds)));
  }

  /**
   * Deletes specifications by specification_id from table_spec; their requirement links are
   * handled by deleteRequirementsOfSpecifications.
   */
  public int deleteSpecifications(Vector specificationIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting specifications " + specificationIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_spec")
            .replaceFirst("#reference_field_name#", "specification_id")
            .replaceFirst(
                "#reference_field_values#",
                CConversionUtils.vectorToDelimitedString(specificationIds)));
  }

  /**
   * Deletes one project row; projectId "4" builds DELETE FROM table_project WHERE project_id =
   * '4'.
   */
  public int deleteProject(String projectId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting project " + projectId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_project")
            .replaceFirst("#reference_field_name#", "project_id")
            .replaceFirst("#reference_field_value#", projectId));
  }

  /**
   * Deletes one row of table_track; private tracks live in table_private_track.
   */
  public int deletePublicTrack(String trackId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting public track " + trackId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_track")
            .replaceFirst("#reference_field_name#", "track_id")
            .replaceFirst("#reference_field_value#", trackId));
  }

  /**
   * Deletes one row of table_private_track, keyed on the same track_id column name as public
   * tracks.
   */
  public int deletePrivateTrack(String trackId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting private track " + trackId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_private_track")
            .replaceFirst("#reference_field_name#", "track_id")
            .replaceFirst("#reference_field_value#", trackId));
  }

  /**
   * Deletes tasks by task_id from table_task; sprint assignments sit in table_sprint_task.
   */
  public int deleteTasks(Vector taskIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting tasks " + taskIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_task")
            .replaceFirst("#reference_field_name#", "task_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(taskIds)));
  }

  /**
   * Deletes sprints by sprint_id from table_sprint.
   */
  public int deleteSprints(Vector sprintIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting sprints " + sprintIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_sprint")
            .replaceFirst("#reference_field_name#", "sprint_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(sprintIds)));
  }

  /**
   * Removes every developer assignment of one sprint from table_sprint_developer.
   */
  public int deleteSprintDevelopers(String sprintId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all developers affected to sprint " + sprintId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_sprint_developer")
            .replaceFirst("#reference_field_name#", "sprint_id")
            .replaceFirst("#reference_field_value#", sprintId));
  }

  /**
   * Removes every task assignment of one sprint from table_sprint_task; the tasks themselves stay
   * in table_task.
   */
  public int deleteSprintTasks(String sprintId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all tasks affected to sprint " + sprintId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_sprint_task")
            .replaceFirst("#reference_field_name#", "sprint_id")
            .replaceFirst("#reference_field_value#", sprintId));
  }

  /**
   * Deletes tests by test_id from table_test; attributes, statements and dependencies have their
   * own delete methods.
   */
  public int deleteTests(Vector testIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting tests " + testIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_test")
            .replaceFirst("#reference_field_name#", "test_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(testIds)));
  }

  /**
   * Deletes test cases by case_id from table_case, whether reusable or not.
   */
  public int deleteTestcases(Vector caseIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting testcases " + caseIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_case")
            .replaceFirst("#reference_field_name#", "case_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(caseIds)));
  }

  /**
   * Deletes reusable test cases in two steps, first the table_rcase rows, then the table_case rows
   * marked reusable that point to them. A failure of the first step is only traced, and the
   * returned value is the result of the second step alone.
   */
  public int deleteReusableTestcases(Vector rcaseIds) {

    int result = -1;

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting reusable testcases " + rcaseIds + "...");

    result =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
                .replaceFirst("#table_name#", "table_rcase")
                .replaceFirst("#reference_field_name#", "rcase_id")
                .replaceFirst(
                    "#reference_field_values#",
                    CConversionUtils.vectorToDelimitedString(rcaseIds)));
    // Failure is logged but does not stop the second delete.
    if (result < 0) {
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "couldn't delete reusable testcases " + rcaseIds + "...");
    }

    // reusable IN (1) limits the delete to case rows flagged reusable, so ordinary cases sharing
    // an rcase_id value are kept.
    result =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field1_name# IN (#reference_field1_values#) AND #reference_field2_name# IN (#reference_field2_values#)"
                .replaceFirst("#table_name#", "table_case")
                .replaceFirst("#reference_field1_name#", "reusable")
                .replaceFirst("#reference_field1_values#", "1")
                .replaceFirst("#reference_field2_name#", "rcase_id")
                .replaceFirst(
                    "#reference_field2_values#",
                    CConversionUtils.vectorToDelimitedString(rcaseIds)));

    return result;
  }

  /**
   * Deletes campaigns by campaign_id from table_camp.
   */
  public int deleteCampaigns(Vector campaignIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting campaigns " + campaignIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_camp")
            .replaceFirst("#reference_field_name#", "campaign_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(campaignIds)));
  }

  /**
   * Deletes exploratory sessions by expl_id from table_expl; their defect links are in
   * table_def_expl.
   */
  public int deleteExploratorySessions(Vector sessionIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting exploratory sessions " + sessionIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_expl")
            .replaceFirst("#reference_field_name#", "expl_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(sessionIds)));
  }

  /**
   * Deletes schedules by schedule_id from table_sch.
   */
  public int deleteSchedules(Vector scheduleIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting schedules " + scheduleIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_sch")
            .replaceFirst("#reference_field_name#", "schedule_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(scheduleIds)));
  }

  /**
   * Deletes campaign sessions by campaign_session_id from table_sess.
   */
  public int deleteCampaignSessions(Vector sessionIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting campaign sessions " + sessionIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_sess")
            .replaceFirst("#reference_field_name#", "campaign_session_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(sessionIds)));
  }

  /**
   * Removes one row of table_ss matching campaign session, agent and user together; all three
   * values are quoted.
   */
  public int deleteSelfServiceSession(String sessionId, String agentId, String userId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting self-service session "
            + sessionId
            + " agent "
            + agentId
            + " user "
            + userId
            + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#' AND #reference_field3_name# = '#reference_field3_value#'"
            .replaceFirst("#table_name#", "table_ss")
            .replaceFirst("#reference_field1_name#", "campaign_session_id")
            .replaceFirst("#reference_field1_value#", sessionId)
            .replaceFirst("#reference_field2_name#", "agent_id")
            .replaceFirst("#reference_field2_value#", agentId)
            .replaceFirst("#reference_field3_name#", "user_id")
            .replaceFirst("#reference_field3_value#", userId));
  }

  /**
   * Removes the table_sync row for one instance and category pair.
   */
  public int deleteSynchronization(String instanceId, String categoryId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting synchronization from instance " + instanceId + " category " + categoryId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_sync")
            .replaceFirst("#reference_field1_name#", "instance_id")
            .replaceFirst("#reference_field1_value#", instanceId)
            .replaceFirst("#reference_field2_name#", "category_id")
            .replaceFirst("#reference_field2_value#", categoryId));
  }

  /**
   * Deletes defects from table_def_int by defect_id.
   */
  public int deleteIntegratedDefects(Vector defectIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting defects integrated " + defectIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_def_int")
            .replaceFirst("#reference_field_name#", "defect_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(defectIds)));
  }

  /**
   * Deletes defects from table_def_generic by defect_id.
   */
  public int deleteGenericDefects(Vector defectIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting defects generic " + defectIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_def_generic")
            .replaceFirst("#reference_field_name#", "defect_id")
            .replaceFirst(
                "#reference_field_values#", CConversionUtils.vectorToDelimitedString(defectIds)));
  }

  /**
   * Removes test execution to defect links for the given executions on one connector; connIndex is
   * the single value of the second IN list, so connIndex 3 yields conn_index IN (3).
   */
  public int deleteDefectsLinkedToTestExecutions(int connIndex, Vector testExecIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting defects linked to test executions " + testExecIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# IN (#reference_field1_values#) AND #reference_field2_name# IN (#reference_field2_values#)"
            .replaceFirst("#table_name#", "table_test_exec_def")
            .replaceFirst("#reference_field1_name#", "test_exec_id")
            .replaceFirst(
                "#reference_field1_values#", CConversionUtils.vectorToDelimitedString(testExecIds))
            .replaceFirst("#reference_field2_name#", "conn_index")
            .replaceFirst("#reference_field2_values#", connIndex + ""));
  }

  /**
   * Removes exploratory session to defect links in table_def_expl for the listed sessions on one
   * connector.
   */
  public int deleteDefectsLinkedToExplSessions(int connIndex, Vector explIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting defects linked to exploratory sessions " + explIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# IN (#reference_field1_values#) AND #reference_field2_name# IN (#reference_field2_values#)"
            .replaceFirst("#table_name#", "table_def_expl")
            .replaceFirst("#reference_field1_name#", "expl_id")
            .replaceFirst(
                "#reference_field1_values#", CConversionUtils.vectorToDelimitedString(explIds))
            .replaceFirst("#reference_field2_name#", "conn_index")
            .replaceFirst("#reference_field2_values#", connIndex + ""));
  }

  /**
   * Removes links in table_test_exec_def matching all three conditions, so a row is deleted only
   * when its execution, its defect and its connector are all in the given sets.
   */
  public int deleteTestExecDefectLinks(int connIndex, Vector testExecIds, Vector defectIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting links between test executions "
            + testExecIds
            + " and defects "
            + defectIds
            + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# IN (#reference_field1_values#) AND #reference_field2_name# IN (#reference_field2_values#) AND #reference_field3_name# IN (#reference_field3_values#)"
            .replaceFirst("#table_name#", "table_test_exec_def")
            .replaceFirst("#reference_field1_name#", "test_exec_id")
            .replaceFirst(
                "#reference_field1_values#", CConversionUtils.vectorToDelimitedString(testExecIds))
            .replaceFirst("#reference_field2_name#", "defect_id")
            .replaceFirst(
                "#reference_field2_values#", CConversionUtils.vectorToDelimitedString(defectIds))
            .replaceFirst("#reference_field3_name#", "conn_index")
            .replaceFirst("#reference_field3_values#", connIndex + ""));
  }

  /**
   * Removes rows of table_exec whose session, case and instance are all in the given lists; the
   * result is the intersection of three IN conditions, not the pairs at equal positions.
   */
  public int deleteCampaignSessionExecLinks(
      Vector sessionIds, Vector caseIds, Vector instanceIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting links between campaign sessions "
            + sessionIds
            + " and testcases "
            + caseIds
            + " and instances "
            + instanceIds
            + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# IN (#reference_field1_values#) AND #reference_field2_name# IN (#reference_field2_values#) AND #reference_field3_name# IN (#reference_field3_values#)"
            .replaceFirst("#table_name#", "table_exec")
            .replaceFirst("#reference_field1_name#", "campaign_session_id")
            .replaceFirst(
                "#reference_field1_values#", CConversionUtils.vectorToDelimitedString(sessionIds))
            .replaceFirst("#reference_field2_name#", "case_id")
            .replaceFirst(
                "#reference_field2_values#", CConversionUtils.vectorToDelimitedString(caseIds))
            .replaceFirst("#reference_field3_name#", "instance_id")
            .replaceFirst(
                "#reference_field3_values#", CConversionUtils.vectorToDelimitedString(instanceIds)));
  }

  /**
   * Parameter order differs from column order: sutIds fill the first IN list, defectIds the second
   * and typeIds the third. A row of table_def_int_sut is deleted only when all three match.
   */
  public int deleteTypeDefectSutLinks(Vector typeIds, Vector defectIds, Vector sutIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting links between types "
            + typeIds
            + " and defects "
            + defectIds
            + " and suts "
            + sutIds
            + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# IN (#reference_field1_values#) AND #reference_field2_name# IN (#reference_field2_values#) AND #reference_field3_name# IN (#reference_field3_values#)"
            .replaceFirst("#table_name#", "table_def_int_sut")
            .replaceFirst("#reference_field1_name#", "sut_id")
            .replaceFirst(
                "#reference_field1_values#", CConversionUtils.vectorToDelimitedString(sutIds))
            .replaceFirst("#reference_field2_name#", "defect_id")
            .replaceFirst(
                "#reference_field2_values#", CConversionUtils.vectorToDelimitedString(defectIds))
            .replaceFirst("#reference_field3_name#", "type")
            .replaceFirst(
                "#reference_field3_values#", CConversionUtils.vectorToDelimitedString(typeIds)));
  }

  /**
   * Removes defect to exploratory session links in table_def_expl, requiring the session, the
   * defect and the connector to match.
   */
  public int deleteDefectExplLinks(int connIndex, Vector defectIds, Vector explIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting links between defects "
            + defectIds
            + " and exploratory sessions "
            + explIds
            + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# IN (#reference_field1_values#) AND #reference_field2_name# IN (#reference_field2_values#) AND #reference_field3_name# IN (#reference_field3_values#)"
            .replaceFirst("#table_name#", "table_def_expl")
            .replaceFirst("#reference_field1_name#", "expl_id")
            .replaceFirst(
                "#reference_field1_values#", CConversionUtils.vectorToDelimitedString(explIds))
            .replaceFirst("#reference_field2_name#", "defect_id")
            .replaceFirst(
                "#reference_field2_values#", CConversionUtils.vectorToDelimitedString(defectIds))
            .replaceFirst("#reference_field3_name#", "conn_index")
            .replaceFirst("#reference_field3_values#", connIndex + ""));
  }

  /**
   * Deletes custom field values of one kind, deriving table and column from type. For type
   * "string" the table becomes table_cust_string_value and the key column cust_string_id. The
   * reusable flag is written as '1' or '0'.
   */
  public int deleteCustomFieldValues(String type, String id, String sourceId, boolean reusable) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting custom field type "
            + type
            + " id="
            + id
            + " sourceId="
            + sourceId
            + "...");

    // The nested replaceFirst fills #type# inside the table name before that name is put into the
    // outer template.
    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#' AND #reference_field3_name# = '#reference_field3_value#'"
            .replaceFirst("#table_name#", "table_cust_#type#_value".replaceFirst("#type#", type))
            .replaceFirst("#reference_field1_name#", "cust_" + type + "_id")
            .replaceFirst("#reference_field1_value#", id)
            .replaceFirst("#reference_field2_name#", "source_id")
            .replaceFirst("#reference_field2_value#", sourceId)
            .replaceFirst("#reference_field3_name#", "reusable")
            .replaceFirst("#reference_field3_value#", reusable ? "1" : "0"));
  }

  /**
   * Removes every boolean attribute value of one test from table_test_attr_boolean.
   */
  public int deleteTestBooleanAttributes(String testId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting boolean attributes of test " + testId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_test_attr_boolean")
            .replaceFirst("#reference_field_name#", "test_id")
            .replaceFirst("#reference_field_value#", testId));
  }

  /**
   * Removes every integer attribute value of one test from table_test_attr_integer.
   */
  public int deleteTestIntegerAttributes(String testId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting integer attributes of test " + testId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_test_attr_integer")
            .replaceFirst("#reference_field_name#", "test_id")
            .replaceFirst("#reference_field_value#", testId));
  }

  /**
   * Removes every string attribute value of one test from table_test_attr_string.
   */
  public int deleteTestStringAttributes(String testId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting string attributes of test " + testId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_test_attr_string")
            .replaceFirst("#reference_field_name#", "test_id")
            .replaceFirst("#reference_field_value#", testId));
  }

  /**
   * Exploratory-session counterpart of the test boolean attributes, keyed on expl_id.
   */
  public int deleteExplBooleanAttributes(String sessionId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting boolean attributes of exploratory session " + sessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_expl_attr_boolean")
            .replaceFirst("#reference_field_name#", "expl_id")
            .replaceFirst("#reference_field_value#", sessionId));
  }

  /**
   * Removes integer attribute values of one exploratory session from table_expl_attr_integer.
   */
  public int deleteExplIntegerAttributes(String sessionId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting integer attributes of exploratory session " + sessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_expl_attr_integer")
            .replaceFirst("#reference_field_name#", "expl_id")
            .replaceFirst("#reference_field_value#", sessionId));
  }

  /**
   * Removes string attribute values of one exploratory session from table_expl_attr_string.
   */
  public int deleteExplStringAttributes(String sessionId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting string attributes of exploratory session " + sessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_expl_attr_string")
            .replaceFirst("#reference_field_name#", "expl_id")
            .replaceFirst("#reference_field_value#", sessionId));
  }

  /**
   * Removes one boolean attribute value of one test; both test_id and attr_boolean_id must match,
   * e.g. '12' and '3'.
   */
  public int deleteTestBooleanAttribute(String testId, String attrId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting boolean attribute " + attrId + " of test " + testId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_test_attr_boolean")
            .replaceFirst("#reference_field1_name#", "test_id")
            .replaceFirst("#reference_field1_value#", testId)
            .replaceFirst("#reference_field2_name#", "attr_boolean_id")
            .replaceFirst("#reference_field2_value#", attrId));
  }

  /**
   * Removes one integer attribute value, keyed on test_id and attr_integer_id.
   */
  public int deleteTestIntegerAttribute(String testId, String attrId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting integer attribute " + attrId + " of test " + testId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_test_attr_integer")
            .replaceFirst("#reference_field1_name#", "test_id")
            .replaceFirst("#reference_field1_value#", testId)
            .replaceFirst("#reference_field2_name#", "attr_integer_id")
            .replaceFirst("#reference_field2_value#", attrId));
  }

  /**
   * Removes one string attribute value, keyed on test_id and attr_string_id.
   */
  public int deleteTestStringAttribute(String testId, String attrId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting string attribute " + attrId + " of test " + testId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_test_attr_string")
            .replaceFirst("#reference_field1_name#", "test_id")
            .replaceFirst("#reference_field1_value#", testId)
            .replaceFirst("#reference_field2_name#", "attr_string_id")
            .replaceFirst("#reference_field2_value#", attrId));
  }

  /**
   * Removes one boolean attribute value of an exploratory session, keyed on expl_id and
   * attr_boolean_id.
   */
  public int deleteExplBooleanAttribute(String sessionId, String attrId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting boolean attribute " + attrId + " of exploratory session " + sessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_expl_attr_boolean")
            .replaceFirst("#reference_field1_name#", "expl_id")
            .replaceFirst("#reference_field1_value#", sessionId)
            .replaceFirst("#reference_field2_name#", "attr_boolean_id")
            .replaceFirst("#reference_field2_value#", attrId));
  }

  /**
   * Removes one integer attribute value of an exploratory session, keyed on expl_id and
   * attr_integer_id.
   */
  public int deleteExplIntegerAttribute(String sessionId, String attrId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting integer attribute " + attrId + " of exploratory session " + sessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_expl_attr_integer")
            .replaceFirst("#reference_field1_name#", "expl_id")
            .replaceFirst("#reference_field1_value#", sessionId)
            .replaceFirst("#reference_field2_name#", "attr_integer_id")
            .replaceFirst("#reference_field2_value#", attrId));
  }

  /**
   * Removes one string attribute value of an exploratory session, keyed on expl_id and
   * attr_string_id.
   */
  public int deleteExplStringAttribute(String sessionId, String attrId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting string attribute " + attrId + " of exploratory session " + sessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_expl_attr_string")
            .replaceFirst("#reference_field1_name#", "expl_id")
            .replaceFirst("#reference_field1_value#", sessionId)
            .replaceFirst("#reference_field2_name#", "attr_string_id")
            .replaceFirst("#reference_field2_value#", attrId));
  }

  /**
   * Removes every boolean parameter value of one test case from table_case_param_boolean.
   */
  public int deleteCaseBooleanParams(String caseId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting boolean params of testcase " + caseId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_case_param_boolean")
            .replaceFirst("#reference_field_name#", "case_id")
            .replaceFirst("#reference_field_value#", caseId));
  }

  /**
   * Removes every integer parameter value of one test case from table_case_param_integer.
   */
  public int deleteCaseIntegerParams(String caseId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting integer params of testcase " + caseId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_case_param_integer")
            .replaceFirst("#reference_field_name#", "case_id")
            .replaceFirst("#reference_field_value#", caseId));
  }

  /**
   * Removes every string parameter value of one test case from table_case_param_string.
   */
  public int deleteCaseStringParams(String caseId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting string params of testcase " + caseId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_case_param_string")
            .replaceFirst("#reference_field_name#", "case_id")
            .replaceFirst("#reference_field_value#", caseId));
  }

  /**
   * Removes one boolean parameter value; caseId "5" and paramId "2" give case_id = '5' AND
   * param_boolean_id = '2'.
   */
  public int deleteCaseBooleanParam(String caseId, String paramId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting boolean param " + paramId + " of testcase " + caseId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_case_param_boolean")
            .replaceFirst("#reference_field1_name#", "case_id")
            .replaceFirst("#reference_field1_value#", caseId)
            .replaceFirst("#reference_field2_name#", "param_boolean_id")
            .replaceFirst("#reference_field2_value#", paramId));
  }

  /**
   * Removes one integer parameter value, keyed on case_id and param_integer_id.
   */
  public int deleteCaseIntegerParam(String caseId, String paramId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting integer param " + paramId + " of testcase " + caseId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_case_param_integer")
            .replaceFirst("#reference_field1_name#", "case_id")
            .replaceFirst("#reference_field1_value#", caseId)
            .replaceFirst("#reference_field2_name#", "param_integer_id")
            .replaceFirst("#reference_field2_value#", paramId));
  }

  /**
   * Removes one string parameter value, keyed on case_id and param_string_id.
   */
  public int deleteCaseStringParam(String caseId, String paramId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting string param " + paramId + " of testcase " + caseId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_case_param_string")
            .replaceFirst("#reference_field1_name#", "case_id")
            .replaceFirst("#reference_field1_value#", caseId)
            .replaceFirst("#reference_field2_name#", "param_string_id")
            .replaceFirst("#reference_field2_value#", paramId));
  }

  /**
   * Removes all folder access rows of one user group; it builds the same statement on
   * table_usergroup_folder as deleteUsergroupFolders.
   */
  public int deleteUsergroupFolderAccess(String usergroupId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting access rights from user group " + usergroupId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_usergroup_folder")
            .replaceFirst("#reference_field_name#", "usergroup_id")
            .replaceFirst("#reference_field_value#", usergroupId));
  }

  /**
   * Removes every row of table_instance for one campaign session, whatever the agent; the trace
   * speaks of agents because each instance row carries an agent_id.
   */
  public int deleteInstancesOfSession(String sessionId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting agents from session " + sessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_instance")
            .replaceFirst("#reference_field_name#", "campaign_session_id")
            .replaceFirst("#reference_field_value#", sessionId));
  }

  /**
   * Keeps only the given agent in a session: rows of the session with any other agent_id are
   * removed from table_instance and then from table_sess_agent_status. A failure of the first step
   * is only traced, and the returned value comes from the second step.
   */
  public int deleteNotPickedInstances(String sessionId, String agentId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting not picked agents from session " + sessionId + "...");

    int result = -1;

    result =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# != '#reference_field2_value#'"
                .replaceFirst("#table_name#", "table_instance")
                .replaceFirst("#reference_field1_name#", "campaign_session_id")
                .replaceFirst("#reference_field1_value#", sessionId)
                .replaceFirst("#reference_field2_name#", "agent_id")
                .replaceFirst("#reference_field2_value#", agentId));
    // Failure here is reported in the trace but the status table is still cleaned.
    if (result < 0) {
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "couldn't delete instances for session "
              + sessionId
              + " and agents different than "
              + agentId
              + "...");
    }

    // Same filter applied to the agent status table so it stays in step with table_instance.
    result =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# != '#reference_field2_value#'"
                .replaceFirst("#table_name#", "table_sess_agent_status")
                .replaceFirst("#reference_field1_name#", "campaign_session_id")
                .replaceFirst("#reference_field1_value#", sessionId)
                .replaceFirst("#reference_field2_name#", "agent_id")
                .replaceFirst("#reference_field2_value#", agentId));

    return result;
  }

  /**
   * Removes the listed agents from one session in both table_instance and table_sess_agent_status.
   * sessionId is placed alone inside an IN list, so "9" yields campaign_session_id IN (9). The
   * value returned is the second delete's result.
   */
  public int deleteInstancesOfAgents(String sessionId, Vector agentIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting agents " + agentIds + " from session " + sessionId + "...");

    int result = -1;

    result =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field1_name# IN (#reference_field1_values#) AND #reference_field2_name# IN (#reference_field2_values#)"
                .replaceFirst("#table_name#", "table_instance")
                .replaceFirst("#reference_field1_name#", "campaign_session_id")
                .replaceFirst("#reference_field1_values#", sessionId)
                .replaceFirst("#reference_field2_name#", "agent_id")
                .replaceFirst(
                    "#reference_field2_values#",
                    CConversionUtils.vectorToDelimitedString(agentIds)));
    // As in deleteNotPickedInstances, a failure of the instance delete is traced and the status
    // delete still runs.
    if (result < 0) {
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "couldn't delete instances for session " + sessionId + " and agents " + agentIds + "...");
    }

    result =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field1_name# IN (#reference_field1_values#) AND #reference_field2_name# IN (#reference_field2_values#)"
                .replaceFirst("#table_name#", "table_sess_agent_status")
                .replaceFirst("#reference_field1_name#", "campaign_session_id")
                .replaceFirst("#reference_field1_values#", sessionId)
                .replaceFirst("#reference_field2_name#", "agent_id")
                .replaceFirst(
                    "#reference_field2_values#",
                    CConversionUtils.vectorToDelimitedString(agentIds)));

    return result;
  }

  /**
   * Removes all agent assignments of a schedule from table_sch_agent.
   */
  public int deleteScheduleAgents(String scheduleId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting agents from schedule " + scheduleId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_sch_agent")
            .replaceFirst("#reference_field_name#", "schedule_id")
            .replaceFirst("#reference_field_value#", scheduleId));
  }

  /**
   * Removes all configurations of a schedule from table_sch_conf.
   */
  public int deleteScheduleConfigurations(String scheduleId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting configurations from schedule " + scheduleId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_sch_conf")
            .replaceFirst("#reference_field_name#", "schedule_id")
            .replaceFirst("#reference_field_value#", scheduleId));
  }

  /**
   * Clears a schedule's boolean, integer and string attribute tables in that order, returning the
   * first negative result as soon as one step fails. Deletions already done by earlier steps are
   * not undone.
   */
  public int deleteScheduleAttributes(String scheduleId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting attributes from schedule " + scheduleId + "...");

    int boolResult =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sch_attr_boolean")
                .replaceFirst("#reference_field_name#", "schedule_id")
                .replaceFirst("#reference_field_value#", scheduleId));
    // Stops here on failure, so the integer and string tables are not touched.
    if (boolResult < 0) {
      return boolResult;
    }

    int intResult =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sch_attr_integer")
                .replaceFirst("#reference_field_name#", "schedule_id")
                .replaceFirst("#reference_field_value#", scheduleId));
    if (intResult < 0) {
      return intResult;
    }

    int stringResult =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sch_attr_string")
                .replaceFirst("#reference_field_name#", "schedule_id")
                .replaceFirst("#reference_field_value#", scheduleId));
    if (stringResult < 0) {
      return stringResult;
    }

    // Fixed success marker, not a row count; callers can only rely on it being non-negative.
    return 123;
  }

  /**
   * Parameter counterpart of deleteScheduleAttributes over the three table_sch_param tables, with
   * the same stop-at-first-failure order and the same 123 on success.
   */
  public int deleteScheduleParams(String scheduleId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting params from schedule " + scheduleId + "...");

    int boolResult =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sch_param_boolean")
                .replaceFirst("#reference_field_name#", "schedule_id")
                .replaceFirst("#reference_field_value#", scheduleId));
    // A failed boolean delete leaves the integer and string parameter tables untouched.
    if (boolResult < 0) {
      return boolResult;
    }

    int intResult =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sch_param_integer")
                .replaceFirst("#reference_field_name#", "schedule_id")
                .replaceFirst("#reference_field_value#", scheduleId));
    if (intResult < 0) {
      return intResult;
    }

    int stringResult =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sch_param_string")
                .replaceFirst("#reference_field_name#", "schedule_id")
                .replaceFirst("#reference_field_value#", scheduleId));
    if (stringResult < 0) {
      return stringResult;
    }

    // Constant success value, returned only after all three deletes succeeded.
    return 123;
  }

  /**
   * Removes all configurations of a campaign session from table_sess_conf.
   */
  public int deleteSessionConfigurations(String sessionId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting configurations from session " + sessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_sess_conf")
            .replaceFirst("#reference_field_name#", "campaign_session_id")
            .replaceFirst("#reference_field_value#", sessionId));
  }

  /**
   * Session version of the three-step attribute clean-up, keyed on campaign_session_id, returning
   * the first negative result or 123.
   */
  public int deleteSessionAttributes(String sessionId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting attributes from session " + sessionId + "...");

    int boolResult =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sess_attr_boolean")
                .replaceFirst("#reference_field_name#", "campaign_session_id")
                .replaceFirst("#reference_field_value#", sessionId));
    // Early return keeps the later tables untouched when the boolean delete fails.
    if (boolResult < 0) {
      return boolResult;
    }

    int intResult =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sess_attr_integer")
                .replaceFirst("#reference_field_name#", "campaign_session_id")
                .replaceFirst("#reference_field_value#", sessionId));
    if (intResult < 0) {
      return intResult;
    }

    int stringResult =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sess_attr_string")
                .replaceFirst("#reference_field_name#", "campaign_session_id")
                .replaceFirst("#reference_field_value#", sessionId));
    if (stringResult < 0) {
      return stringResult;
    }

    return 123;
  }

  /**
   * Session version of the three-step parameter clean-up over the table_sess_param tables.
   */
  public int deleteSessionParams(String sessionId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting params from session " + sessionId + "...");

    int boolResult =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sess_param_boolean")
                .replaceFirst("#reference_field_name#", "campaign_session_id")
                .replaceFirst("#reference_field_value#", sessionId));
    // A negative result here skips the integer and string parameter deletes.
    if (boolResult < 0) {
      return boolResult;
    }

    int intResult =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sess_param_integer")
                .replaceFirst("#reference_field_name#", "campaign_session_id")
                .replaceFirst("#reference_field_value#", sessionId));
    if (intResult < 0) {
      return intResult;
    }

    int stringResult =
        executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_sess_param_string")
                .replaceFirst("#reference_field_name#", "campaign_session_id")
                .replaceFirst("#reference_field_value#", sessionId));
    if (stringResult < 0) {
      return stringResult;
    }

    return 123;
  }

  /**
   * Removes monitored servers of a session from table_monitor.
   */
  public int deleteSessionMonitoredServers(String sessionId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting monitored servers from session " + sessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_monitor")
            .replaceFirst("#reference_field_name#", "campaign_session_id")
            .replaceFirst("#reference_field_value#", sessionId));
  }

  /**
   * Removes monitored servers of a schedule; schedules use table_sch_monitored while sessions use
   * table_monitor.
   */
  public int deleteScheduleMonitoredServers(String scheduleId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting monitored servers from schedule " + scheduleId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_sch_monitored")
            .replaceFirst("#reference_field_name#", "schedule_id")
            .replaceFirst("#reference_field_value#", scheduleId));
  }

  /**
   * Removes SUT links of one defect of the given type from table_def_int_sut; the short type is
   * turned into text by concatenation, so type 1 yields type = '1'.
   */
  public int deleteDefectSuts(short type, String defectId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting SUTs of defect " + defectId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_def_int_sut")
            .replaceFirst("#reference_field1_name#", "type")
            .replaceFirst("#reference_field1_value#", type + "")
            .replaceFirst("#reference_field2_name#", "defect_id")
            .replaceFirst("#reference_field2_value#", defectId));
  }

  /**
   * Removes the exploratory session links of one defect on one connector in table_def_expl.
   */
  public int deleteDefectExplSessions(int connIndex, String defectId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting exploratory sessions of defect " + defectId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_def_expl")
            .replaceFirst("#reference_field1_name#", "defect_id")
            .replaceFirst("#reference_field1_value#", defectId)
            .replaceFirst("#reference_field2_name#", "conn_index")
            .replaceFirst("#reference_field2_value#", connIndex + ""));
  }

  /**
   * Deletes a configuration by its jar file name and configuration name; both strings pass through
   * CTextUtils.escapeStringForDatabase before being inserted between quotes, unlike the id-based
   * methods.
   */
  public int deleteConfiguration(String fileName, String configurationName) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting configuration " + configurationName + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_conf")
            .replaceFirst("#reference_field1_name#", "jar_name")
            .replaceFirst("#reference_field1_value#", CTextUtils.escapeStringForDatabase(fileName))
            .replaceFirst("#reference_field2_name#", "conf_name")
            .replaceFirst(
                "#reference_field2_value#", CTextUtils.escapeStringForDatabase(configurationName)));
  }

  /**
   * Deletes configurations by conf_id in one IN-list statement; unlike deleteConfiguration, ids
   * are not escaped.
   */
  public int deleteConfigurations(Vector configurationIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting configuration " + configurationIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_conf")
            .replaceFirst("#reference_field_name#", "conf_id")
            .replaceFirst(
                "#reference_field_values#",
                CConversionUtils.vectorToDelimitedString(configurationIds)));
  }

  /**
   * Deletes a monitoring configuration by name, escaping the name with
   * CTextUtils.escapeStringForDatabase before quoting it.
   */
  public int deleteMonitoringConfiguration(String configurationName) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting monitoring configuration " + configurationName + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_monitoring_conf")
            .replaceFirst("#reference_field_name#", "monitoring_conf_name")
            .replaceFirst("#reference_field_value#", CTextUtils.escapeStringForDatabase(configurationName)));
  }

  /**
   * Removes the SUT links of the listed requirements from table_sut_req for every connector, since
   * no conn_index is checked.
   */
  public int deleteRequirementSuts(Vector requirementIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all suts affected to requirements " + requirementIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_sut_req")
            .replaceFirst("#reference_field_name#", "requirement_id")
            .replaceFirst(
                "#reference_field_values#",
                CConversionUtils.vectorToDelimitedString(requirementIds)));
  }

  /**
   * Removes specification links of the listed requirements on one connector in table_req_spec.
   */
  public int deleteSpecificationsOfRequirements(int connIndex, Vector requirementIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all specifications affected to requirements " + requirementIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# IN (#reference_field1_values#) AND #reference_field2_name# IN (#reference_field2_values#)"
            .replaceFirst("#table_name#", "table_req_spec")
            .replaceFirst("#reference_field1_name#", "requirement_id")
            .replaceFirst(
                "#reference_field1_values#",
                CConversionUtils.vectorToDelimitedString(requirementIds))
            .replaceFirst("#reference_field2_name#", "conn_index")
            .replaceFirst("#reference_field2_values#", connIndex + ""));
  }

  /**
   * Removes requirement links of the listed specifications in table_req_spec on every connector,
   * as no conn_index condition is added.
   */
  public int deleteRequirementsOfSpecifications(Vector specificationIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all requirements affected to specifications " + specificationIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_req_spec")
            .replaceFirst("#reference_field_name#", "specification_id")
            .replaceFirst(
                "#reference_field_values#",
                CConversionUtils.vectorToDelimitedString(specificationIds)));
  }

  /**
   * Removes test links of the listed requirements on one connector in table_req_test.
   */
  public int deleteTestsOfRequirements(int connIndex, Vector requirementIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all tests affected to requirements " + requirementIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# IN (#reference_field1_values#) AND #reference_field2_name# IN (#reference_field2_values#)"
            .replaceFirst("#table_name#", "table_req_test")
            .replaceFirst("#reference_field1_name#", "requirement_id")
            .replaceFirst(
                "#reference_field1_values#",
                CConversionUtils.vectorToDelimitedString(requirementIds))
            .replaceFirst("#reference_field2_name#", "conn_index")
            .replaceFirst("#reference_field2_values#", connIndex + ""));
  }

  /**
   * Removes all rows of table_usergroup_folder for one user group.
   */
  public int deleteUsergroupFolders(String usergroupId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all folders affected to user group " + usergroupId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_usergroup_folder")
            .replaceFirst("#reference_field_name#", "usergroup_id")
            .replaceFirst("#reference_field_value#", usergroupId));
  }

  /**
   * Removes one user group's external requirement folder rights on one connector; connectorIndex
   * arrives as a String and is quoted like the group id.
   */
  public int deleteUsergroupRequirementFolders(String usergroupId, String connectorIndex) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all requirement external folders affected to user group "
            + usergroupId
            + " on connectorIndex "
            + connectorIndex
            + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_usergroup_req_folder")
            .replaceFirst("#reference_field1_name#", "usergroup_id")
            .replaceFirst("#reference_field1_value#", usergroupId)
            .replaceFirst("#reference_field2_name#", "conn_index")
            .replaceFirst("#reference_field2_value#", connectorIndex));
  }

  /**
   * Defect-folder counterpart of deleteUsergroupRequirementFolders on table_usergroup_def_folder.
   */
  public int deleteUsergroupDefectFolders(String usergroupId, String connectorIndex) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all defect external folders affected to user group "
            + usergroupId
            + " on connectorIndex "
            + connectorIndex
            + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = '#reference_field1_value#' AND #reference_field2_name# = '#reference_field2_value#'"
            .replaceFirst("#table_name#", "table_usergroup_def_folder")
            .replaceFirst("#reference_field1_name#", "usergroup_id")
            .replaceFirst("#reference_field1_value#", usergroupId)
            .replaceFirst("#reference_field2_name#", "conn_index")
            .replaceFirst("#reference_field2_value#", connectorIndex));
  }

  /**
   * Removes company rights of one user group from table_usergroup_company.
   */
  public int deleteUsergroupCompanies(String usergroupId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all companies affected to user group " + usergroupId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_usergroup_company")
            .replaceFirst("#reference_field_name#", "usergroup_id")
            .replaceFirst("#reference_field_value#", usergroupId));
  }

  /**
   * Removes category rights of one user group from table_usergroup_category.
   */
  public int deleteUsergroupCategories(String usergroupId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all categories affected to user group " + usergroupId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_usergroup_category")
            .replaceFirst("#reference_field_name#", "usergroup_id")
            .replaceFirst("#reference_field_value#", usergroupId));
  }

  /**
   * Removes all manager assignments of one project from table_project_manager.
   */
  public int deleteProjectManagers(String projectId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all managers affected to project " + projectId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_project_manager")
            .replaceFirst("#reference_field_name#", "project_id")
            .replaceFirst("#reference_field_value#", projectId));
  }

  /**
   * Removes the links between one defect and every execution of one test on one connector. The
   * subquery gathers the test's test_exec_id values from table_test_exec; testId and defectId are
   * quoted, conn_index is not.
   */
  public int deleteCampaignSessionsOfTestDefect(int connIndex, String testId, String defectId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all campaign sessions affected to test "
            + testId
            + " defect "
            + defectId
            + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM table_test_exec_def WHERE test_exec_id IN (    SELECT test_exec_id     FROM table_test_exec     WHERE test_id = '#test_id#'     ) AND defect_id = '#defect_id#' AND conn_index=#conn_index#"
            .replaceFirst("#test_id#", testId)
            .replaceFirst("#defect_id#", defectId)
            .replaceFirst("#conn_index#", connIndex + ""));
  }

  /**
   * Deletes results of the listed tests produced by sessions of one campaign. The test condition
   * comes from CConversionUtils.splitVectorIntegerToMultipleInClause using the active tab index;
   * campaignId is inserted unquoted.
   */
  public int deleteTestResultsOfCampaign(Vector testIds, String campaignId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all test " + testIds + " results obtained through campaign " + campaignId + "...");

    // The ids to delete are selected inside derived table tmp1, so the DELETE reads its own table
    // through that derived result rather than through a direct subquery on table_test_exec.
    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM table_test_exec WHERE test_exec_id IN (    SELECT tmp1.test_exec_id FROM (       SELECT test_exec_id       FROM table_test_exec, table_sess       WHERE table_test_exec.campaign_session_id = table_sess.campaign_session_id       AND table_sess.campaign_id=#campaign_id#       AND #test_ids#    ) tmp1 )"
            .replaceFirst(
                "#test_ids#",
                CConversionUtils.splitVectorIntegerToMultipleInClause(
                    AppContext.activeTabIndex, testIds, "test_id", false))
            .replaceFirst("#campaign_id#", campaignId));
  }

  /**
   * Testcase-level version of deleteTestResultsOfCampaign on table_exec; the extra join to
   * table_case lets the test_id condition select executions through their case.
   */
  public int deleteTestcaseResultsOfCampaign(Vector testIds, String campaignId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all testcase "
            + testIds
            + " results obtained through campaign "
            + campaignId
            + "...");

    // Same derived-table wrapper as the test-level method, with table_exec joined to table_sess on
    // the session and to table_case on case_id.
    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM table_exec WHERE testcase_exec_id IN (    SELECT tmp1.testcase_exec_id FROM (       SELECT testcase_exec_id       FROM table_exec, table_sess, table_case       WHERE table_exec.campaign_session_id = table_sess.campaign_session_id       AND table_exec.case_id = table_case.case_id       AND table_sess.campaign_id=#campaign_id#       AND #test_ids#    ) tmp1 )"
            .replaceFirst(
                "#test_ids#",
                CConversionUtils.splitVectorIntegerToMultipleInClause(
                    AppContext.activeTabIndex, testIds, "test_id", false))
            .replaceFirst("#campaign_id#", campaignId));
  }

  /**
   * Deletes the test results of one campaign session from table_test_exec; campaignSessionId is
   * inserted unquoted and must be a numeric literal.
   */
  public int deleteTestResultsOfSession(String campaignSessionId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all test results of campaign session " + campaignSessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM table_test_exec WHERE test_exec_id IN (    SELECT tmp1.test_exec_id FROM (       SELECT test_exec_id       FROM table_test_exec, table_sess       WHERE table_test_exec.campaign_session_id = #campaign_session_id#    ) tmp1 )"
            .replaceFirst("#campaign_session_id#", campaignSessionId));
  }

  /**
   * Deletes the testcase results of one campaign session from table_exec, using the same
   * derived-table form as the test-level method.
   */
  public int deleteTestcaseResultsOfSession(String campaignSessionId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all testcase results of campaign session " + campaignSessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM table_exec WHERE testcase_exec_id IN (    SELECT tmp1.testcase_exec_id FROM (       SELECT testcase_exec_id       FROM table_exec, table_sess       WHERE table_exec.campaign_session_id = #campaign_session_id#    ) tmp1 )"
            .replaceFirst("#campaign_session_id#", campaignSessionId));
  }

  /**
   * Removes all CC addresses of a schedule from table_sch_ccemails.
   */
  public int deleteScheduleCcEmails(String scheduleId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all cc emails affected to schedule " + scheduleId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_sch_ccemails")
            .replaceFirst("#reference_field_name#", "schedule_id")
            .replaceFirst("#reference_field_value#", scheduleId));
  }

  /**
   * Removes all CC addresses of a campaign session from table_sess_ccemails.
   */
  public int deleteSessionCcEmails(String sessionId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all cc emails affected to campaign session " + sessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_sess_ccemails")
            .replaceFirst("#reference_field_name#", "campaign_session_id")
            .replaceFirst("#reference_field_value#", sessionId));
  }

  /**
   * Removes all CC addresses of a defect from table_def_int_ccemails.
   */
  public int deleteDefectCcEmails(String defectId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all cc emails affected to defect " + defectId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_def_int_ccemails")
            .replaceFirst("#reference_field_name#", "defect_id")
            .replaceFirst("#reference_field_value#", defectId));
  }

  /**
   * Removes the CC rows of the listed users for one schedule; schedule_id is compared unquoted,
   * e.g. "6" and users 2 and 5 yield schedule_id = 6 AND user_id IN followed by the joined ids.
   */
  public int deleteScheduleCcEmailsForUsers(Vector ids, String scheduleId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all cc emails affected to schedule " + scheduleId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# IN (#reference_field2_values#)"
            .replaceFirst("#table_name#", "table_sch_ccemails")
            .replaceFirst("#reference_field1_name#", "schedule_id")
            .replaceFirst("#reference_field1_value#", scheduleId)
            .replaceFirst("#reference_field2_name#", "user_id")
            .replaceFirst("#reference_field2_values#", CConversionUtils.vectorToDelimitedString(ids)));
  }

  /**
   * Session counterpart of deleteScheduleCcEmailsForUsers, with campaign_session_id unquoted.
   */
  public int deleteSessionCcEmailsForUsers(Vector ids, String sessionId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all cc emails affected to session " + sessionId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# IN (#reference_field2_values#)"
            .replaceFirst("#table_name#", "table_sess_ccemails")
            .replaceFirst("#reference_field1_name#", "campaign_session_id")
            .replaceFirst("#reference_field1_value#", sessionId)
            .replaceFirst("#reference_field2_name#", "user_id")
            .replaceFirst("#reference_field2_values#", CConversionUtils.vectorToDelimitedString(ids)));
  }

  /**
   * Defect counterpart, matching defect_id unquoted and user_id in the list.
   */
  public int deleteDefectCcEmailsForUsers(Vector ids, String defectId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all cc emails affected to bug " + defectId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# IN (#reference_field2_values#)"
            .replaceFirst("#table_name#", "table_def_int_ccemails")
            .replaceFirst("#reference_field1_name#", "defect_id")
            .replaceFirst("#reference_field1_value#", defectId)
            .replaceFirst("#reference_field2_name#", "user_id")
            .replaceFirst("#reference_field2_values#", CConversionUtils.vectorToDelimitedString(ids)));
  }

  /**
   * Clears a saved search's custom-field criteria from five tables, attempting every table even
   * after a failure, and returns 1 when all succeeded or -1 when any failed.
   */
  public int deleteSearchCustomFields(String searchId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all custom fields association with search " + searchId + "...");

    // Any failing delete sets this; it is never cleared, so one failure is enough for -1.
    boolean errorFound = false;
    // Left at -1 and never assigned or returned; the outcome comes from errorFound.
    int result = -1;

    // Only the sign of each result matters here; row counts are dropped.
    if (executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_search_cust_string")
                .replaceFirst("#reference_field_name#", "search_id")
                .replaceFirst("#reference_field_value#", searchId))
        < 0) {
      errorFound = true;
    }

    if (executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_search_cust_integer")
                .replaceFirst("#reference_field_name#", "search_id")
                .replaceFirst("#reference_field_value#", searchId))
        < 0) {
      errorFound = true;
    }

    if (executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_search_cust_boolean")
                .replaceFirst("#reference_field_name#", "search_id")
                .replaceFirst("#reference_field_value#", searchId))
        < 0) {
      errorFound = true;
    }

    if (executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_search_cust_html")
                .replaceFirst("#reference_field_name#", "search_id")
                .replaceFirst("#reference_field_value#", searchId))
        < 0) {
      errorFound = true;
    }

    if (executeDeleteQuery(
            (short) 1,
            "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
                .replaceFirst("#table_name#", "table_search_cust_choice")
                .replaceFirst("#reference_field_name#", "search_id")
                .replaceFirst("#reference_field_value#", searchId))
        < 0) {
      errorFound = true;
    }

    // Turns the collected failures into the 1 or -1 result.
    return errorFound ? -1 : 1;
  }

  /**
   * Removes the dependency rows in which testId is the dependent test, i.e. rows whose test_id
   * column matches.
   */
  public int deleteTestParents(String testId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all test parents of " + testId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_test_dependencies")
            .replaceFirst("#reference_field_name#", "test_id")
            .replaceFirst("#reference_field_value#", testId));
  }

  /**
   * Removes the dependency rows whose dependsFromTest_id equals testId, the opposite direction of
   * deleteTestParents on the same table.
   */
  public int deleteTestChilds(String testId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all test childs of " + testId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_test_dependencies")
            .replaceFirst("#reference_field_name#", "dependsFromTest_id")
            .replaceFirst("#reference_field_value#", testId));
  }

  /**
   * Removes all assignee rows of one defect from table_def_int_assigned_to.
   */
  public int deleteDefectAssignedTo(String defectId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all assigned to of defect " + defectId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_def_int_assigned_to")
            .replaceFirst("#reference_field_name#", "defect_id")
            .replaceFirst("#reference_field_value#", defectId));
  }

  /**
   * Deletes boolean attribute definitions through a loop template and the batch executor,
   * returning the summed row count or -1.
   */
  public int deleteAttributeBooleans(Vector ids) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting attributes " + ids + "...");

    return executeDeleteBatch(
        (short) 1,
        CSqlUtils.computeMultipleStatement(
            "DELETE FROM table_attr_boolean WHERE attr_boolean_id IN (#LOOP_START#'#attr_boolean_id#'#LOOP_STOP#)",
            "#attr_boolean_id#",
            ids,
            ","));
  }

  /**
   * Integer attribute definitions, same batch form on table_attr_integer.
   */
  public int deleteAttributeIntegers(Vector ids) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting attributes " + ids + "...");

    return executeDeleteBatch(
        (short) 1,
        CSqlUtils.computeMultipleStatement(
            "DELETE FROM table_attr_integer WHERE attr_integer_id IN (#LOOP_START#'#attr_integer_id#'#LOOP_STOP#)",
            "#attr_integer_id#",
            ids,
            ","));
  }

  /**
   * String attribute definitions, same batch form on table_attr_string.
   */
  public int deleteAttributeStrings(Vector ids) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting attributes " + ids + "...");

    return executeDeleteBatch(
        (short) 1,
        CSqlUtils.computeMultipleStatement(
            "DELETE FROM table_attr_string WHERE attr_string_id IN (#LOOP_START#'#attr_string_id#'#LOOP_STOP#)",
            "#attr_string_id#",
            ids,
            ","));
  }

  /**
   * Boolean parameter definitions, same batch form on table_param_boolean.
   */
  public int deleteParamBooleans(Vector ids) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting params " + ids + "...");

    return executeDeleteBatch(
        (short) 1,
        CSqlUtils.computeMultipleStatement(
            "DELETE FROM table_param_boolean WHERE param_boolean_id IN (#LOOP_START#'#param_boolean_id#'#LOOP_STOP#)",
            "#param_boolean_id#",
            ids,
            ","));
  }

  /**
   * Integer parameter definitions, same batch form on table_param_integer.
   */
  public int deleteParamIntegers(Vector ids) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting params " + ids + "...");

    return executeDeleteBatch(
        (short) 1,
        CSqlUtils.computeMultipleStatement(
            "DELETE FROM table_param_integer WHERE param_integer_id IN (#LOOP_START#'#param_integer_id#'#LOOP_STOP#)",
            "#param_integer_id#",
            ids,
            ","));
  }

  /**
   * String parameter definitions, same batch form on table_param_string.
   */
  public int deleteParamStrings(Vector ids) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting params " + ids + "...");

    return executeDeleteBatch(
        (short) 1,
        CSqlUtils.computeMultipleStatement(
            "DELETE FROM table_param_string WHERE param_string_id IN (#LOOP_START#'#param_string_id#'#LOOP_STOP#)",
            "#param_string_id#",
            ids,
            ","));
  }

  /**
   * Generic batch delete: table and id column are put into the template with String.replace, which
   * substitutes literally, before the loop expansion over ids. tableName "table_cust_string" and
   * fieldName "cust_string_id" give DELETE FROM table_cust_string WHERE cust_string_id IN followed
   * by the loop section.
   */
  public int deleteCustomFieldsByIds(String tableName, String fieldName, Vector ids) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting custom fields " + ids + "...");

    return executeDeleteBatch(
        (short) 1,
        CSqlUtils.computeMultipleStatement(
            "DELETE FROM #table_name# WHERE #id_name# IN (#LOOP_START#'#cust_id#'#LOOP_STOP#)"
                .replace("#table_name#", tableName)
                .replace("#id_name#", fieldName),
            "#cust_id#",
            ids,
            ","));
  }

  /**
   * Deletes absences by absence_id through the batch executor.
   */
  public int deleteAbsences(Vector ids) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting absences " + ids + "...");

    return executeDeleteBatch(
        (short) 1,
        CSqlUtils.computeMultipleStatement(
            "DELETE FROM table_absence WHERE absence_id IN (#LOOP_START#'#absence_id#'#LOOP_STOP#)",
            "#absence_id#",
            ids,
            ","));
  }

  /**
   * Deletes holidays by holiday_id through the batch executor.
   */
  public int deleteHolidays(Vector ids) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting holidays " + ids + "...");

    return executeDeleteBatch(
        (short) 1,
        CSqlUtils.computeMultipleStatement(
            "DELETE FROM table_holiday WHERE holiday_id IN (#LOOP_START#'#holiday_id#'#LOOP_STOP#)",
            "#holiday_id#",
            ids,
            ","));
  }

  /**
   * Removes attachments of an entity table. When AppContext.attachmentsStorageType is 1, only the
   * tableName + '_attach' rows are deleted. Otherwise the files are first deleted through a file
   * factory and then the rows; if AppSettings.attachmentsStorageType is neither 2 nor 3, nothing
   * is deleted and 0 is returned.
   */
  public int deleteAttachments(Vector ids, String tableName) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting attachment " + ids + " from the database...");

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "searching for attachments  " + ids + "...");

    // Branch chosen on the AppContext storage type; the switch below reads the AppSettings one.
    if (AppContext.attachmentsStorageType != 1) {
      // The reader lists the stored attachments for the ids, queried with the table's prefix from
      // NodeInfo2.prefixForTable and the storage type as text.
      String result =
          ServiceLocator.getReader()
              .getAttachmentsXml(
                  NodeInfo2.prefixForTable(tableName),
                  tableName,
                  ids,
                  "" + AppContext.attachmentsStorageType);
      // File names and ids are read from the same XML; index i of this list is paired with index i
      // of the id list in the loop, so both must come out in the same order and length.
      Vector realFileNames = CConversionUtils.xmlListToStringVector(result, "filename");
      Vector tmpDeletedIds = CConversionUtils.xmlListToIntegerVector(result, "id");
      // Collects only the ids whose file deletion returned 1, for the count check after the loop.
      Vector deletedIds = new Vector();

      switch (AppSettings.attachmentsStorageType) {
        case 2:
        case 3:
          // Type 2 uses AppContext.smbFactory and type 3 AppContext.localFileFactory; the trace
          // names the file system accordingly.
          CTraceUtils.trace(
              (short) 3,
              AppSettings.traceLevel,
              true,
              "[thread utils  ]  ",
              "deleting attachments " + realFileNames + " in the " + ((AppSettings.attachmentsStorageType == 2) ? "SMB" : "local") + " file system...");
          // One file at a time; a failed file does not stop the others.
          for (int i = 0; i < realFileNames.size(); i++) {
            // Set to true around each file operation and back to false at the end of each
            // iteration.
            acme.DatabaseSetup.setStudioVisible(true);
            String filePath = (String) realFileNames.get(i);
            Integer index = (Integer) tmpDeletedIds.get(i);
            // A null factory is traced and the file is counted as not deleted.
            if ((AppSettings.attachmentsStorageType == 2) ? AppContext.smbFactory != null : AppContext.localFileFactory != null) {
              // Only a return value of 1 from deleteFile counts as success.
              if (((AppSettings.attachmentsStorageType == 2) ? AppContext.smbFactory.deleteFile(filePath) : AppContext.localFileFactory.deleteFile(filePath)) == 1) {
                deletedIds.add(index);
              }
            } else {
              CTraceUtils.trace(
                  (short) 2,
                  AppSettings.traceLevel,
                  true,
                  "[thread utils  ]  ",
                  "Null samba factory!");
            }
            acme.DatabaseSetup.setStudioVisible(false);
          }
          // Set false again after the loop so the state is false even when the list was empty.
          acme.DatabaseSetup.setStudioVisible(false);
          // Compares successes with all listed files; with 3 files and 2 deleted, the error dialog
          // is shown once for the whole batch.
          if (deletedIds.size() != tmpDeletedIds.size()) {
            acme.DatabaseSetup.showErrorDialog(
                AppSettings.localization.getTerm("error.title.Operation_impossible"),
                AppContext.localization.getTerm("error.content.Smb_delete_failed"),
                AppSettings.localization.getTerm(
                    "error.content.Smb_file_system_not_available"));
          }
          // Rows are removed for every id listed in the XML, including those whose file could not
          // be deleted; with tableName "table_test" the target is table_test_attach.
          int unreferenceResult =
              executeDeleteBatch(
                  (short) 1,
                  CSqlUtils.computeMultipleStatement(
                      "DELETE FROM #table_name#_attach WHERE attachment_id IN (#LOOP_START#'#attachment_id#'#LOOP_STOP#)"
                          .replace("#table_name#", tableName),
                      "#attachment_id#",
                      tmpDeletedIds,
                      ","));
          if (unreferenceResult < 0) {
            CTraceUtils.trace(
                (short) 1,
                AppSettings.traceLevel,
                true,
                "[thread utils  ]  ",
                "couldn't unreference attachment " + ids + "...");
          }
          // Returns the batch's summed row count, or -1 when the row delete failed.
          return unreferenceResult;
        default:
          break;
      }
    } else {
      // Storage type 1 path: no reader call and no file work, only the tableName + '_attach' rows
      // for the given ids.
      int result =
          executeDeleteBatch(
              (short) 1,
              CSqlUtils.computeMultipleStatement(
                  "DELETE FROM #table_name#_attach WHERE attachment_id IN (#LOOP_START#'#attachment_id#'#LOOP_STOP#)"
                      .replace("#table_name#", tableName),
                  "#attachment_id#",
                  ids,
                  ","));
      if (result < 0) {
        CTraceUtils.trace(
            (short) 1,
            AppSettings.traceLevel,
            true,
            "[thread utils  ]  ",
            "couldn't delete attachment " + ids + "...");
      }
      return result;
    }
    // Reached only when the switch matched neither 2 nor 3.
    return 0;
  }

  /**
   * Removes only the attachment rows of tableName + '_attach' for the ids, leaving any stored
   * files untouched; tableName "table_camp" targets table_camp_attach. Same statement as the type
   * 1 path of deleteAttachments.
   */
  public int unreferenceAttachments(Vector ids, String tableName) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting attachment " + ids + " from the database...");

    int result =
        executeDeleteBatch(
            (short) 1,
            CSqlUtils.computeMultipleStatement(
                "DELETE FROM #table_name#_attach WHERE attachment_id IN (#LOOP_START#'#attachment_id#'#LOOP_STOP#)"
                    .replace("#table_name#", tableName),
                "#attachment_id#",
                ids,
                ","));
    if (result < 0) {
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "couldn't unreference attachment " + ids + "...");
    }
    return result;
  }

  /**
   * Removes the test entries of one filter from table_filter_test.
   */
  public int deleteFilterTests(String filterId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting filter test " + filterId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_filter_test")
            .replaceFirst("#reference_field_name#", "filter_id")
            .replaceFirst("#reference_field_value#", filterId));
  }

  /**
   * Removes the requirement entries of one filter from table_filter_req.
   */
  public int deleteFilterReqs(String filterId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting filter req " + filterId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_filter_req")
            .replaceFirst("#reference_field_name#", "filter_id")
            .replaceFirst("#reference_field_value#", filterId));
  }

  /**
   * Deletes one saved search row; its custom-field criteria are cleared separately by
   * deleteSearchCustomFields.
   */
  public int deleteSearch(String searchId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting search " + searchId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_search")
            .replaceFirst("#reference_field_name#", "search_id")
            .replaceFirst("#reference_field_value#", searchId));
  }

  /**
   * Removes every test assignment of one campaign from table_test_camp; results already recorded
   * stay in the result tables.
   */
  public int deleteCampaignTests(String campaignId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting campaign " + campaignId + " tests...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_test_camp")
            .replaceFirst("#reference_field_name#", "campaign_id")
            .replaceFirst("#reference_field_value#", campaignId));
  }

  /**
   * Removes the listed tests from one campaign; campaign_id is compared unquoted, so campaignId
   * must be a numeric literal.
   */
  public int deleteTestsFromCampaign(Vector testIds, String campaignId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting tests " + testIds + " from campaign " + campaignId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# IN (#reference_field2_values#)"
            .replaceFirst("#table_name#", "table_test_camp")
            .replaceFirst("#reference_field1_name#", "campaign_id")
            .replaceFirst("#reference_field1_value#", campaignId)
            .replaceFirst("#reference_field2_name#", "test_id")
            .replaceFirst(
                "#reference_field2_values#", CConversionUtils.vectorToDelimitedString(testIds)));
  }

  /**
   * Deletes testcase results of a campaign whose case no longer belongs to a test still assigned
   * to that campaign. tmp1 holds every execution of the campaign's sessions; tmp2 holds those
   * whose case's test is still in table_test_camp; the LEFT JOIN keeps tmp1 rows without a tmp2
   * match. replaceAll is used because #campaign_id# appears twice.
   */
  public int deleteDeprecatedResultsOfCampaign(String campaignId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting deprecated results from campaign " + campaignId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM table_exec WHERE testcase_exec_id IN (    SELECT tmp1.testcase_exec_id    FROM (      SELECT DISTINCT table_exec.testcase_exec_id, table_exec.testcase_exec_result      FROM table_test_camp, table_sess, table_exec      WHERE table_test_camp.campaign_id = table_sess.campaign_id      AND table_sess.campaign_session_id = table_exec.campaign_session_id      AND table_test_camp.campaign_id = #campaign_id#    ) tmp1 LEFT JOIN (      SELECT DISTINCT table_exec.testcase_exec_id, table_exec.testcase_exec_result      FROM table_test_camp, table_sess, table_case, table_exec      WHERE table_test_camp.campaign_id = table_sess.campaign_id      AND table_sess.campaign_session_id = table_exec.campaign_session_id      AND table_test_camp.test_id = table_case.test_id      AND table_case.case_id = table_exec.case_id      AND table_test_camp.campaign_id = #campaign_id#    ) tmp2    ON tmp1.testcase_exec_id = tmp2.testcase_exec_id    WHERE tmp2.testcase_exec_result IS NULL )"
            .replaceAll("#campaign_id#", campaignId));
  }

  /**
   * Same deprecated-result rule as deleteDeprecatedResultsOfCampaign applied to every campaign at
   * once, with no placeholders to fill.
   */
  public int deleteDeprecatedResults() {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting all deprecated results in the database...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM table_exec WHERE testcase_exec_id IN (    SELECT tmp1.testcase_exec_id    FROM (      SELECT DISTINCT table_exec.testcase_exec_id, table_exec.testcase_exec_result      FROM table_test_camp, table_sess, table_exec      WHERE table_test_camp.campaign_id = table_sess.campaign_id      AND table_sess.campaign_session_id = table_exec.campaign_session_id    ) tmp1 LEFT JOIN (      SELECT DISTINCT table_exec.testcase_exec_id, table_exec.testcase_exec_result      FROM table_test_camp, table_sess, table_case, table_exec      WHERE table_test_camp.campaign_id = table_sess.campaign_id      AND table_sess.campaign_session_id = table_exec.campaign_session_id      AND table_test_camp.test_id = table_case.test_id      AND table_case.case_id = table_exec.case_id    ) tmp2    ON tmp1.testcase_exec_id = tmp2.testcase_exec_id    WHERE tmp2.testcase_exec_result IS NULL )");
  }

  /**
   * Removes all pages attached to one channel from table_channel_page.
   */
  public int deleteChannelPages(String channelId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting pages linked to channel " + channelId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_channel_page")
            .replaceFirst("#reference_field_name#", "channel_id")
            .replaceFirst("#reference_field_value#", channelId));
  }

  /**
   * Deletes one channel row; its page links are removed by deleteChannelPages.
   */
  public int deleteChannel(String channelId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting channel " + channelId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_channel")
            .replaceFirst("#reference_field_name#", "channel_id")
            .replaceFirst("#reference_field_value#", channelId));
  }

  /**
   * Deletes one page row from table_page.
   */
  public int deletePage(String pageId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting page " + pageId + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_page")
            .replaceFirst("#reference_field_name#", "page_id")
            .replaceFirst("#reference_field_value#", pageId));
  }

  /**
   * Deletes statements by statement_id from table_statement.
   */
  public int deleteStatements(Vector statementIds) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting statements " + statementIds + "...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# IN (#reference_field_values#)"
            .replaceFirst("#table_name#", "table_statement")
            .replaceFirst("#reference_field_name#", "statement_id")
            .replaceFirst(
                "#reference_field_values#",
                CConversionUtils.vectorToDelimitedString(statementIds)));
  }

  /**
   * Removes the statement links of one test from table_test_statement.
   */
  public int deleteTestStatements(String testId) {

    CTraceUtils.trace(
        (short) 3,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "deleting test " + testId + " statements...");

    return executeDeleteQuery(
        (short) 1,
        "DELETE FROM #table_name# WHERE #reference_field_name# = '#reference_field_value#'"
            .replaceFirst("#table_name#", "table_test_statement")
            .replaceFirst("#reference_field_name#", "test_id")
            .replaceFirst("#reference_field_value#", testId));
  }

  /**
   * Runs one DELETE and returns its affected-row count, 0 for any queryFunction other than 1, or
   * -1 on failure. Exceptions never leave the method: a SQLException is traced with the query and
   * shown as a missing-object warning; any other exception is traced as a lost connection and
   * leads to a restart prompt.
   */
  public int executeDeleteQuery(short queryFunction, String query) {

    // Paired with the false call before returning, so the state is reset on success and on every
    // caught failure.
    acme.DatabaseSetup.setStudioVisible(true);

    CTraceUtils.trace(
        (short) 4,
        AppSettings.traceLevel,
        true,
        "[sql query eng ]  ",
        "executing query " + query);

    // Stays 0 when queryFunction is not 1, since no statement is executed then.
    int result = 0;
    Connection connection = null;
    Statement statement = null;

    try {
      // Each call takes its own connection from the factory and frees it before returning.
      connection = AppContext.connectionFactory.getConnection();
      statement = connection.createStatement();

      switch (queryFunction) {
        case 1:
          CTraceUtils.trace(
              (short) 4,
              AppSettings.traceLevel,
              true,
              "[sql query eng ]  ",
              "executing query FUNCTION_DELETE...");
          // executeUpdate returns the number of rows deleted, which becomes the method's result.
          result = statement.executeUpdate(query);
          break;
        default:
          break;
      }
      // Closing here and again in finally is harmless, since closing a JDBC Statement that is
      // already closed has no effect.
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException sqle) {
          // A close failure replaces an already counted result with -1.
          result = -1;
          CTraceUtils.trace(
              (short) 1,
              AppSettings.traceLevel,
              true,
              "[thread utils  ]  ",
              "SQLException: " + sqle.getMessage());
          acme.ErrorHandler2.promptRestartOnSqlError();
        }
      }
    } catch (SQLException sqle) {
      // Any SQL error from getConnection, createStatement or executeUpdate ends here with -1.
      result = -1;
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "SQLException: " + sqle.getMessage());
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "Query: " + query);
      // The user sees a missing-object warning for every SQLException, whatever its actual cause.
      CUtils.showErrorMessage(
          acme.AppContext.rootFrame,
          acme.AppContext.localization.getTerm("warning.title.missing_object"),
          acme.AppContext.localization.getTerm("warning.content.object_does_not_exist"),
          2);
    } catch (Exception e) {
      // Catches every other exception, such as a runtime failure from the connection factory, and
      // reports it as a lost connection.
      result = -1;
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "sql connection lost");
      e.printStackTrace();
      acme.ErrorHandler2.promptRestartOnSqlError();
    } finally {
      // Guarantees the statement is closed even when the execution threw.
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException sqle) {
          result = -1;
          CTraceUtils.trace(
              (short) 1,
              AppSettings.traceLevel,
              true,
              "[thread utils  ]  ",
              "SQLException: " + sqle.getMessage());
          acme.ErrorHandler2.promptRestartOnSqlError();
        }
      }
    }
    // Runs after the try in every handled case; if getConnection failed, connection is still null
    // when passed here.
    AppContext.connectionFactory.freeConnection(connection);

    CTraceUtils.trace(
        (short) 4,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "result (id inserted, nb of rows inserted etc.): " + result);

    acme.DatabaseSetup.setStudioVisible(false);
    return result;
  }

  /**
   * Same as executeDeleteQuery without the queryFunction switch: the query is always executed, and
   * the result is its row count or -1 on failure, with identical error reporting.
   */
  public int executeDeleteStatement(String query) {

    acme.DatabaseSetup.setStudioVisible(true);

    CTraceUtils.trace(
        (short) 4,
        AppSettings.traceLevel,
        true,
        "[sql query eng ]  ",
        "executing query " + query);

    int result = 0;
    Connection connection = null;
    Statement statement = null;

    try {
      connection = AppContext.connectionFactory.getConnection();
      statement = connection.createStatement();

      CTraceUtils.trace(
          (short) 4,
          AppSettings.traceLevel,
          true,
          "[sql query eng ]  ",
          "executing query FUNCTION_DELETE...");
      // The row count is taken directly, with no function code to select.
      result = statement.executeUpdate(query);

      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException sqle) {
          // A failing close turns an already counted result into -1.
          result = -1;
          CTraceUtils.trace(
              (short) 1,
              AppSettings.traceLevel,
              true,
              "[thread utils  ]  ",
              "SQLException: " + sqle.getMessage());
          acme.ErrorHandler2.promptRestartOnSqlError();
        }
      }
    } catch (SQLException sqle) {
      // SQL errors are traced with the full query text before the warning dialog.
      result = -1;
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "SQLException: " + sqle.getMessage());
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "Query: " + query);
      CUtils.showErrorMessage(
          acme.AppContext.rootFrame,
          acme.AppContext.localization.getTerm("warning.title.missing_object"),
          acme.AppContext.localization.getTerm("warning.content.object_does_not_exist"),
          2);
    } catch (Exception e) {
      // Non-SQL exceptions get the lost-connection trace and the restart prompt, as in
      // executeDeleteQuery.
      result = -1;
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "sql connection lost");
      e.printStackTrace();
      acme.ErrorHandler2.promptRestartOnSqlError();
    } finally {
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException sqle) {
          result = -1;
          CTraceUtils.trace(
              (short) 1,
              AppSettings.traceLevel,
              true,
              "[thread utils  ]  ",
              "SQLException: " + sqle.getMessage());
          acme.ErrorHandler2.promptRestartOnSqlError();
        }
      }
    }
    // The connection is handed back after the statement is closed, on success and on every caught
    // failure.
    AppContext.connectionFactory.freeConnection(connection);

    CTraceUtils.trace(
        (short) 4,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "result (id inserted, nb of rows inserted etc.): " + result);

    acme.DatabaseSetup.setStudioVisible(false);
    return result;
  }

  /**
   * Runs several DELETE strings on one statement and returns the sum of their row counts, or -1 if
   * any of them fails. Elements of queries are cast to String, and an empty Vector returns 0 after
   * opening and freeing a connection.
   */
  public int executeDeleteBatch(short queryFunction, Vector queries) {

    acme.DatabaseSetup.setStudioVisible(true);

    CTraceUtils.trace(
        (short) 4,
        AppSettings.traceLevel,
        true,
        "[sql query eng ]  ",
        "executing query " + queries);

    // Accumulates the counts; statements 2, 0 and 5 return 7.
    int result = 0;
    Connection connection = null;
    Statement statement = null;

    try {
      connection = AppContext.connectionFactory.getConnection();
      statement = connection.createStatement();

      switch (queryFunction) {
        case 1:
          CTraceUtils.trace(
              (short) 4,
              AppSettings.traceLevel,
              true,
              "[sql query eng ]  ",
              "executing query FUNCTION_DELETE...");
          // Runs in list order; an exception stops the loop, so later statements are skipped,
          // while earlier ones have already been executed.
          for (int i = 0; i < queries.size(); i++) {
            result += statement.executeUpdate((String) queries.get(i));
          }
          break;
        default:
          break;
      }
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException sqle) {
          result = -1;
          CTraceUtils.trace(
              (short) 1,
              AppSettings.traceLevel,
              true,
              "[thread utils  ]  ",
              "SQLException: " + sqle.getMessage());
          acme.ErrorHandler2.promptRestartOnSqlError();
        }
      }
    } catch (SQLException sqle) {
      // On a SQL failure the partial sum is discarded and -1 is returned.
      result = -1;
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "SQLException: " + sqle.getMessage());
      // The whole Vector is traced, since the failing statement is not tracked on its own.
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "Query: " + queries);
      CUtils.showErrorMessage(
          acme.AppContext.rootFrame,
          acme.AppContext.localization.getTerm("warning.title.missing_object"),
          acme.AppContext.localization.getTerm("warning.content.object_does_not_exist"),
          2);
    } catch (Exception e) {
      // Any non-SQL exception also yields -1 and the restart prompt.
      result = -1;
      CTraceUtils.trace(
          (short) 1,
          AppSettings.traceLevel,
          true,
          "[thread utils  ]  ",
          "sql connection lost");
      e.printStackTrace();
      acme.ErrorHandler2.promptRestartOnSqlError();
    } finally {
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException sqle) {
          result = -1;
          CTraceUtils.trace(
              (short) 1,
              AppSettings.traceLevel,
              true,
              "[thread utils  ]  ",
              "SQLException: " + sqle.getMessage());
          acme.ErrorHandler2.promptRestartOnSqlError();
        }
      }
    }
    // One connection served all statements and is freed once here.
    AppContext.connectionFactory.freeConnection(connection);

    CTraceUtils.trace(
        (short) 4,
        AppSettings.traceLevel,
        true,
        "[thread utils  ]  ",
        "result (id inserted, nb of rows inserted etc.): " + result);

    acme.DatabaseSetup.setStudioVisible(false);
    // Either the full sum of all statements or -1; no partial count is ever returned after a
    // failure.
    return result;
  }

} // end of class
