/*
 * Imports a parsed testplans XML tree into the database, level by level, from categories down to
 * folders, tests and testcases. importAll must run first, because it fills the custom field maps,
 * the locked test ids and dataFileType that the private import methods read. Each level matches
 * existing rows by name within their parent and reuses them; otherwise it inserts a new row. A
 * failed insert makes a method return true, and every caller passes that up, so one failure stops
 * the whole import. All methods add to the same four public counters, which can be read once
 * importAll returns.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Imports a testplans XML tree (category / folder / test / testcase) into the database for the REST
 * API, without any GUI. It is the server counterpart of TestImportWorker and follows the same
 * engine calls; existing categories, folders, tests and testcases are reused, and in modes 1 and 3
 * an existing test gets a new content version. Outcomes are tallied in the public counters.
 */
public class TestImporter implements ImportTask
{
  public Node rootNode;
  /**
   * Only values 1 and 3 make an existing, unlocked test get a new content version; in any other
   * mode existing tests are left as they are.
   */
  private final short mode;
  private final boolean useExternalIds;
  private final String userName;
  private final Vector userGroups;
  private final CLocalization localization;

  /**
   * Replaced by the reader's list in importAll, so the empty vector only matters if the private
   * methods run before it.
   */
  Vector lockedTestIds = new Vector();

  /**
   * These four name-to-id and name-to-type maps stay null until importAll loads them; the test
   * maps feed test content custom fields, the testcase maps feed testcase content custom fields.
   */
  Hashtable customFieldNameToIdMap = null;
  Hashtable customFieldNameToTypeMap = null;
  Hashtable testcaseFieldNameToIdMap = null;
  Hashtable testcaseFieldNameToTypeMap = null;

  /**
   * Stays 1 unless importAll switches it to 2; it is stored with every testcase content inserted.
   */
  int dataFileType = 1;

  /**
   * Counts each successful insert, rights grant, external id and custom field set of new items, so
   * one new test can add several.
   */
  public int successCount;
  public int errorCount;
  public int contentCount;
  /**
   * contentCount and syncErrorCount concern only existing tests that get a new version; those
   * failures don't stop the import.
   */
  public int syncErrorCount;

  /**
   * Only stores the parameters; no database access happens until importAll.
   */
  public TestImporter(Node rootNodeParam, short modeParam, boolean useExternalIdsParam, String userNameParam,
                      Vector userGroupsParam, CLocalization localizationParam, String importActionName)
  {
    CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
    rootNode = rootNodeParam;
    mode = modeParam;
    useExternalIds = useExternalIdsParam;
    userName = userNameParam;
    userGroups = userGroupsParam;
    localization = localizationParam;
  }

  /**
   * Loads the custom field lookups and the locked test ids, then imports every category in document
   * order. A missing category element or a failed category insert stops the import.
   */
  public void importAll()
  {
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "importing tests...");

    // custom fields of kind 6 are test contents, kind 7 testcase contents (as in TestImportWorker)
    String fieldsXml = ServiceLocator.getReader().getCustomFieldsXml ((short) 6, false, 0, 0);
    customFieldNameToIdMap = CConversionUtils.xmlListToStringStringHashtable (fieldsXml, "name", "id");
    customFieldNameToTypeMap = CConversionUtils.xmlListToStringStringHashtable (fieldsXml, "name", "type");
    fieldsXml = ServiceLocator.getReader().getCustomFieldsXml ((short) 7, false, 0, 0);
    testcaseFieldNameToIdMap = CConversionUtils.xmlListToStringStringHashtable (fieldsXml, "name", "id");
    testcaseFieldNameToTypeMap = CConversionUtils.xmlListToStringStringHashtable (fieldsXml, "name", "type");

    // ids of frozen or signed tests: they are never updated
    lockedTestIds = ServiceLocator.getReader().getTestObjects();

    // the procedure editor type, chosen as in TestImportThread
    if (AppContext.applicationConfigBackup != null && "Grid".equals (AppContext.applicationConfigBackup.getDefaultTestcaseProcedureEditor())
        && AppContext.pluginVersions != null && AppContext.pluginVersions.get ("ZENRANO_ALM") != null)
      dataFileType = 2;

    NodeList categoryNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (rootNode, "category");
    // With no category element the import counts one error and stops, after the lookups above have
    // already been loaded.
    if (categoryNodeList == null || categoryNodeList.getLength() <= 0)
    {
      errorCount++;
      CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", localization.getTerm ("error.content.Missing_category"));
      return;
    }

    for (int i = 0; i < categoryNodeList.getLength(); i++)
    {
      Node categoryNode = categoryNodeList.item (i);
      // The name is cleaned and cut to 128 characters before lookup, so two names that differ only
      // past character 128 map to the same category.
      String categoryName = CTextUtils.left (CTextUtils.replaceForbiddenCharacters (categoryNode.getAttributes().getNamedItem ("name").getNodeValue()), 128);
      String categoryDescription = CConversionUtils.htmlToPseudoHtml (CXmlDocumentFactory.getNodeTextOrCDataContent (CXmlDocumentFactory.getNodeFromXPath (categoryNode, "description")));

      CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating category: " + categoryName);
      int categoryId = ServiceLocator.getReader().findCategoryId ("table_category", "category_name", categoryName);
      // A reused category changes no counter and gets no rights, but its folders are still
      // imported below.
      if (categoryId > 0)
      {
        CTraceUtils.trace ((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "category  " + categoryName + " already exists (id=" + categoryId + ")");
      }
      else
      {
        categoryId = ServiceLocator.getInserter().createCategory (categoryName, categoryDescription, "tabular_step_manual.jar");
        if (categoryId <= 0)
        {
          errorCount++;
          CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", localization.getTerm ("error.content.Sql_error"));
          return;
        }
        successCount++;
        // Rights are granted only to newly created categories; a partial grant counts one error
        // and the import goes on.
        if (userGroups != null && userGroups.size() > 0)
        {
          int insertedRights = ServiceLocator.getInserter().addUserGroupsToCategory (userGroups, "" + categoryId);
          if (insertedRights != userGroups.size()) errorCount++;
          else successCount++;
        }
      }

      // 5 is the parent id given to root folders; a true result ends importAll at once.
      if (importFolders (categoryNode, categoryId, 5)) return;
    }
  }

  /**
   * Imports the folder elements under parentNode (root folders use 5 as parent id), then the tests
   * of each folder and its subfolders. Returns true after a failed insert that stops the import.
   */
  private boolean importFolders (Node parentNode, int categoryId, int parentId)
  {
    NodeList folderNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (parentNode, "folder");
    for (int i = 0; i < folderNodeList.getLength(); i++)
    {
      Node folderNode = folderNodeList.item (i);
      String folderName = CTextUtils.left (CTextUtils.replaceForbiddenCharacters (folderNode.getAttributes().getNamedItem ("name").getNodeValue()), 128);
      String folderDescription = CConversionUtils.htmlToPseudoHtml (CXmlDocumentFactory.getNodeTextOrCDataContent (CXmlDocumentFactory.getNodeFromXPath (folderNode, "description")));

      CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating folder: " + folderName);
      // The match needs name, parent folder and category, so the same name under another parent
      // creates a new folder.
      int folderId = ServiceLocator.getReader().findFolderId ("table_folder", "folder_name", folderName, "folder_id_2", "" + parentId, "category_id", "" + categoryId);
      if (folderId > 0)
      {
        CTraceUtils.trace ((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "folder " + folderName + " already exists (id=" + folderId + ")");
      }
      else
      {
        folderId = ServiceLocator.getInserter().insertCategoryFolder (folderName, "" + parentId, "" + categoryId, folderDescription);
        if (folderId <= 0)
        {
          errorCount++;
          CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", localization.getTerm ("error.content.Sql_error"));
          return true;
        }
        successCount++;
        if (userGroups != null && userGroups.size() > 0)
        {
          int insertedRights = ServiceLocator.getInserter().addUserGroupsToFolder (userGroups, "" + folderId);
          if (insertedRights != userGroups.size()) errorCount++;
          else successCount++;
        }
        // The change entry is written only for newly created folders; reused ones are left
        // untouched.
        Calendar nowCalendar = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange ("3", "" + folderId, CCalendarUtils.calendarToString (nowCalendar), userName, "1", "(import)");
      }

      // A folder's tests are imported before its subfolders, and the recursion passes this
      // folder's id as their parent id.
      if (importTests (folderNode, folderId)) return true;
      if (importFolders (folderNode, categoryId, folderId)) return true;
    }
    return false;
  }

  /**
   * Imports the test elements of one folder. A test with the same name in the folder is reused and,
   * in modes 1 and 3 and unless locked, gets a new content version. Returns true after a failed
   * insert that stops the import.
   */
  private boolean importTests (Node folderNode, int folderId)
  {
    NodeList testNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (folderNode, "test");
    for (int i = 0; i < testNodeList.getLength(); i++)
    {
      Node testNode = testNodeList.item (i);
      // Defaults used when an attribute is absent: status 10, priority 5, type 1, empty texts, and
      // no external id.
      String externalId = null, status = "10", priority = "5", type = "1", canonicalPath = "", description = "", prerequisites = "";
      String testName;
      try
      {
        // getNamedItem returns null for a missing name attribute, so the dereference throws; the
        // test and its testcases are skipped without changing a counter.
        testName = CTextUtils.left (CTextUtils.replaceForbiddenCharacters (testNode.getAttributes().getNamedItem ("name").getNodeValue()), 128);
      }
      catch (Exception e)
      {
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Test xml node is not formated properly!");
        continue;
      }
      // Each optional attribute has its own try, so one missing attribute keeps its default
      // without affecting the others.
      try { externalId = testNode.getAttributes().getNamedItem ("external_id").getNodeValue(); } catch (Exception e) {};
      try { status = testNode.getAttributes().getNamedItem ("status").getNodeValue(); } catch (Exception e) {};
      try { priority = testNode.getAttributes().getNamedItem ("priority").getNodeValue(); } catch (Exception e) {};
      try { type = testNode.getAttributes().getNamedItem ("type").getNodeValue(); } catch (Exception e) {};
      try { canonicalPath = CTextUtils.replaceForbiddenCharacters (testNode.getAttributes().getNamedItem ("canonicalPath").getNodeValue()); } catch (Exception e) {};
      // The path is cut to 255 characters after cleaning, whether it was read or left empty.
      canonicalPath = CTextUtils.left (canonicalPath, 255);
      try { description = CConversionUtils.htmlToPseudoHtml (CXmlDocumentFactory.getNodeTextOrCDataContent (CXmlDocumentFactory.getNodeFromXPath (testNode, "description"))); } catch (Exception e) {};
      try { prerequisites = CConversionUtils.htmlToPseudoHtml (CXmlDocumentFactory.getNodeTextOrCDataContent (CXmlDocumentFactory.getNodeFromXPath (testNode, "prerequisites"))); } catch (Exception e) {};
      NodeList customFieldNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (testNode, "customField");

      // One timestamp per test is shared by the change entries written for it.
      Calendar nowCalendar = CCalendarUtils.getTimezonedInstance();
      int testId = ServiceLocator.getReader().findIdByName ("table_test", "test_name", testName, "folder_id", "" + folderId);
      if (testId > 0)
      {
        CTraceUtils.trace ((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "test " + testName + " already exists (id=" + testId + ")");
        // lockedTestIds is checked for both an Integer and a String form of the id, since the
        // reader's element type is not fixed here.
        if ((mode == 1 || mode == 3) && !lockedTestIds.contains (testId) && !lockedTestIds.contains ("" + testId))
        {
          int version = 1;
          // If the latest revision can't be parsed (including null), version stays 1 and the new
          // content is numbered 2; for example a latest revision "3" gives version "4".
          try { version = Integer.parseInt (ServiceLocator.getReader().latestTestRevision ("" + testId)); }
          catch (NumberFormatException e) {}
          int contentId = ServiceLocator.getInserter().insertTestContent ("" + testId, status, "0", type, priority, canonicalPath, description, prerequisites, "", "0", "0", "", "" + (version + 1));
          // moveTestTag runs only when the content insert succeeded; either failure counts a sync
          // error and leaves this test's other updates undone.
          if (contentId <= 0 || ServiceLocator.getInserter().moveTestTag ("" + testId, "" + contentId) <= 0)
          {
            syncErrorCount++;
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "updating test " + testName + " failed!");
          }
          else
          {
            contentCount++;
            // A custom field failure on an update counts a sync error, while success adds nothing
            // to the counters.
            if (ErrorHandler2.sendCustomFieldValues (customFieldNodeList, customFieldNameToIdMap, customFieldNameToTypeMap, "" + contentId, false) <= 0) syncErrorCount++;
            ServiceLocator.getInserter().insertChange ("6", "" + testId, CCalendarUtils.calendarToString (nowCalendar), userName, "1", "(import)");
          }
        }
      }
      else
      {
        // A new test is created with version 1 content; its failure ends the import.
        testId = ServiceLocator.getInserter().insertTest (testName, "0", userName, userName, "" + folderId);
        if (testId <= 0)
        {
          errorCount++;
          CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting test " + testName + " failed!");
          return true;
        }
        successCount++;
        // The external id is stored only when the importer was told to use external ids and the
        // attribute exists; a failed set counts an error but continues.
        if (useExternalIds && externalId != null)
        {
          if (ServiceLocator.getUpdater().setExternalId (externalId, testId, "table_test", "test_id") <= 0) errorCount++;
          else successCount++;
        }
        int contentId = ServiceLocator.getInserter().insertTestContent ("" + testId, status, "0", type, priority, canonicalPath, description, prerequisites, "", "0", "0", "", "1");
        // The new content is tagged with 10, the value TestPlanReportBuilder uses as its latest
        // tag.
        if (contentId <= 0 || ServiceLocator.getInserter().tagTest ("" + contentId, "10") <= 0)
        {
          errorCount++;
          CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting test content " + testName + " failed!");
          return true;
        }
        successCount++;
        if (ErrorHandler2.sendCustomFieldValues (customFieldNodeList, customFieldNameToIdMap, customFieldNameToTypeMap, "" + contentId, false) <= 0) errorCount++;
        else successCount++;
        ServiceLocator.getInserter().insertChange ("6", "" + testId, CCalendarUtils.calendarToString (nowCalendar), userName, "1", "(import)");
      }

      // Testcases are imported for every test reached here, whether new, updated, locked or left
      // unchanged by the mode.
      if (importTestcases (testNode, testId)) return true;
    }
    return false;
  }

  /**
   * Inserts the testcase elements of one test that the test does not hold yet (matched by name).
   * Returns true after a failed insert that stops the import.
   */
  private boolean importTestcases (Node testNode, int testId)
  {
    NodeList testcaseNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (testNode, "testcase");
    for (int i = 0; i < testcaseNodeList.getLength(); i++)
    {
      Node testcaseNode = testcaseNodeList.item (i);
      // Defaults for a testcase without those attributes: index 1, development 0, authoring 1,
      // empty description.
      String index = "1", development = "0", authoring = "1", description = "";
      // Kept as the steps value when the testcase has no root steps object.
      String steps = XmlNodeDecoder.rootTag();
      String testcaseName;
      try
      {
        testcaseName = CTextUtils.left (CTextUtils.replaceForbiddenCharacters (testcaseNode.getAttributes().getNamedItem ("name").getNodeValue()), 128);
      }
      catch (Exception e)
      {
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Testcase xml node is not formated properly!");
        continue;
      }
      try { index = testcaseNode.getAttributes().getNamedItem ("index").getNodeValue(); } catch (Exception e) {};
      try { development = testcaseNode.getAttributes().getNamedItem ("devCompleted").getNodeValue(); } catch (Exception e) {};
      try { authoring = testcaseNode.getAttributes().getNamedItem ("authCompleted").getNodeValue(); } catch (Exception e) {};
      try { description = CConversionUtils.htmlToPseudoHtml (CXmlDocumentFactory.getNodeTextOrCDataContent (CXmlDocumentFactory.getNodeFromXPath (testcaseNode, "description"))); } catch (Exception e) {};
      // Only true and false (any case) are converted; any other text, such as 1, is stored as
      // given.
      if (development.equalsIgnoreCase ("true")) development = "1";
      else if (development.equalsIgnoreCase ("false")) development = "0";
      if (authoring.equalsIgnoreCase ("true")) authoring = "1";
      else if (authoring.equalsIgnoreCase ("false")) authoring = "0";
      // Only the object of type root under steps is serialized; its descendants go with it.
      Node stepsRootNode = CXmlDocumentFactory.getNodeFromXPath (testcaseNode, "steps/object[@type='root']");
      if (stepsRootNode != null) steps = StepTreePanel.nodeToXml (stepsRootNode);

      // An existing testcase with this name in the test is skipped entirely: no content update and
      // no counter change.
      if (ServiceLocator.getReader().findIdByName ("table_case", "testcase_name", testcaseName, "test_id", "" + testId) > 0)
      {
        CTraceUtils.trace ((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "testcase " + testcaseName + " already exists");
        continue;
      }

      int testcaseId = ServiceLocator.getInserter().insertTestCase (index, testcaseName, development, authoring, "" + testId);
      if (testcaseId <= 0)
      {
        errorCount++;
        CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting testcase " + testcaseName + " failed!");
        return true;
      }
      successCount++;
      // dataFileType was set by importAll, so testcases of one run share one editor type.
      int dataId = ServiceLocator.getInserter().insertTestcaseContent ("table_case_data", steps, description, "", "" + dataFileType, "1");
      // The calls short-circuit in order; a zero result from affectTestcaseContent is accepted,
      // unlike the other two checks.
      if (dataId <= 0 || ServiceLocator.getInserter().affectTestcaseContent ("" + testcaseId, "" + dataId) < 0
          || ServiceLocator.getInserter().tagCase ("" + dataId, "10") <= 0)
      {
        errorCount++;
        CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting testcase content " + testcaseName + " failed!");
        return true;
      }
      successCount++;
      // Testcase custom fields are attached to the new content id, not the testcase id, using the
      // testcase field maps.
      if (ErrorHandler2.sendCustomFieldValues (CXmlDocumentFactory.getNodeObjListFromXPath (testcaseNode, "customField"), testcaseFieldNameToIdMap, testcaseFieldNameToTypeMap, "" + dataId, false) <= 0) errorCount++;
      else successCount++;
      Calendar nowCalendar = CCalendarUtils.getTimezonedInstance();
      ServiceLocator.getInserter().insertChange ("7", "" + testcaseId, CCalendarUtils.calendarToString (nowCalendar), userName, "1", "(import)");
    }
    return false;
  }
}
