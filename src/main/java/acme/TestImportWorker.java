/*
 * Imports a tree of categories, folders, tests and testcases from an XML node into the database on
 * a Swing background thread, then reports the counts on the event thread. doInBackground first
 * builds name-to-id and name-to-type lookup tables and fetches the locked test ids, because the
 * per-test and per-testcase code reads them. It then walks the category elements; each one goes
 * through importRootFolders, which recurses through importFolders, calls importTests once per
 * folder, and importTests calls importTestcases once per test. Each level finds an existing row by
 * name before it inserts one. The counters and the shared context, whose state object is polled
 * between tests and set to 4 under its own lock at the end, tie the threads together.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.LoginScreen;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectTestExecutability;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Uses the raw SwingWorker type: doInBackground always returns null and nothing is published, so
 * the results reach done only through the counter fields of this instance.
 */
class TestImportWorker extends SwingWorker {

  /**
   * Object shared with the thread that launched the import. It holds the input node, the mode, the
   * mapping flags and maps, the progress fields and the state object. Every read or write of that
   * state in this class happens inside synchronized(context.state).
   */
  final TestImportThread2 context;
  /**
   * Set true at the start of doInBackground, before any test is read. So by the time importTests
   * polls the state, a state of 1 always counts as a reason to stop.
   */
  boolean started = false;

  /**
   * insertCount grows once for each successful insert or link step, so a single new test adds
   * several. errorCount counts failed inserts, and updatedCount counts moved content tags and
   * updated testcases. syncErrorCount counts failed renames, moves, tag moves and testcase
   * property updates. done adds one more error when the background work threw, then passes all
   * four to showImportStatus.
   */
  int  insertCount, errorCount, updatedCount, syncErrorCount;

  /**
   * Each pair of tables is keyed by the same element name, so an id and its type line up. They are
   * filled once in doInBackground and only read afterwards: attributeIds and the test custom field
   * tables in importTests, paramIds and the testcase custom field tables in importTestcases.
   */
  Hashtable customFieldIds = null, customFieldTypes =null, attributeIds = null, attributeTypes = null,
            testcaseFieldIds = null, testcaseFieldTypes = null, paramIds = null, paramTypes = null;

  /**
   * Only stores the context. No lookup or database call happens until doInBackground runs on the
   * worker thread.
   */
  TestImportWorker(TestImportThread2 vn) {
    super();
    context = vn;
  }

  /**
   * Runs off the event thread. It must load the four lookup tables and the locked ids before
   * walking the categories, because importTests and importTestcases resolve attribute and
   * parameter names through them. It returns early on a missing category element or a failed
   * category insert, and only the normal path reaches the final state change.
   */
  @Override
  public Object doInBackground() {

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "importing tests...");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "------------------");
    
    // Set before any category is walked, so the state check in importTests already sees it as true
    // on the first test.
    started = true;
    
    // get existing TEST custom fields names and ids
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing test custom fields...");
    // The same XML list is parsed twice with different value attributes. For example, a field
    // named Owner with id 12 and type text yields customFieldIds {Owner=12} and customFieldTypes
    // {Owner=text}, which sendCustomFieldValues later receives together.
    String fieldsXml = ServiceLocator.getReader().getCustomFieldsXml((short) 6, false, 0, 0);
    customFieldIds = CConversionUtils.xmlListToStringStringHashtable(fieldsXml, "name", "id");
    customFieldTypes = CConversionUtils.xmlListToStringStringHashtable(fieldsXml, "name", "type");
    
    // get existing TEST attributes names and ids
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing test attributes...");
    // Reuses fieldsXml. For attributes the type comes from the typeAttr attribute rather than
    // type, and the id table is what importTests uses to key the boolean, integer and string
    // attribute tables.
    fieldsXml = ServiceLocator.getReader().getIntegerAttributesXml();
    attributeIds = CConversionUtils.xmlListToStringStringHashtable(fieldsXml, "name", "id");
    attributeTypes = CConversionUtils.xmlListToStringStringHashtable(fieldsXml, "name", "typeAttr");
    
    // get existing TESTCASE custom fields names and ids
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing custom fields...");
    // The reader is called with a different first argument than for the test custom fields. These
    // tables are passed to sendCustomFieldValues only for testcase content.
    fieldsXml = ServiceLocator.getReader().getCustomFieldsXml((short) 7, false, 0, 0);
    testcaseFieldIds = CConversionUtils.xmlListToStringStringHashtable(fieldsXml, "name", "id");
    testcaseFieldTypes = CConversionUtils.xmlListToStringStringHashtable(fieldsXml, "name", "type");
    
    // get existing TESTCASE parameters names and ids
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing testcase params...");
    // paramIds is the table that importTestcases looks each params/param name up in. A parameter
    // name missing from it makes that testcase fail to parse.
    fieldsXml = ServiceLocator.getReader().getParameterDefinitionsXml();
    paramIds = CConversionUtils.xmlListToStringStringHashtable(fieldsXml, "name", "id");
    paramTypes = CConversionUtils.xmlListToStringStringHashtable(fieldsXml, "name", "typeAttr");
    
    // get list of locked objects
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving locked items...");
    // Stored on the shared context instead of a field. importTests consults it only on the
    // synchronization branch, to skip updating a test whose id appears here.
    context.pendingItems = ServiceLocator.getReader().getTestObjects(); // ids of frozen or signed tests
    
    // Diagnostic dump of every lookup table through Hashtable.toString. It has no effect on the
    // import.
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Existing Test Custom Fields");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Name:Id   ==> " + customFieldIds);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Name:Type ==> " + customFieldTypes);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Existing Test Attributes");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Name:Id   ==> " + attributeIds);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Name:Type ==> " + attributeTypes);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Existing Testcase Custom Fields");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Name:Id   ==> " + testcaseFieldIds);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Name:Type ==> " + testcaseFieldTypes);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Existing locked Tests");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Ids       ==> " + context.pendingItems);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    
    // Relative XPath: only the category children of context.node are returned, not nested
    // descendants.
    NodeList categoryList = CXmlDocumentFactory.getNodeObjListFromXPath(context.node, "category");
    // An input with no category element at all is rejected before anything is written. The last
    // argument here is false, while every other failure call in this class passes true. The return
    // skips the setState(4) block at the end of this method.
    if ( categoryList.getLength() <= 0 ) {  // no category tag
      ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Invalid_format"),
          AppContext.localization.getTerm("error.content.Missing_category"),
          context.state, false);
      return null;
    }
    else {
      // Categories are processed in document order. Each one's folders are fully imported before
      // the next category is looked up.
      for (int i = 0; i< categoryList.getLength(); i++) { // loop inside categories
        Node category = categoryList.item(i);

        // Forbidden characters are replaced first, then the text is cut to 128 characters. The
        // same pattern is used for folder, test and testcase names. A category without a name
        // attribute makes getNamedItem return null, and the resulting exception ends
        // doInBackground; done then reports it as an ExecutionException.
        String categoryName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(category.getAttributes().getNamedItem("name").getNodeValue()), 128);
        // The description comes from a child element's text or CDATA and is converted with
        // htmlToPseudoHtml before storage.
        String categoryDescription = CConversionUtils.htmlToPseudoHtml(CXmlDocumentFactory.getNodeTextOrCDataContent(CXmlDocumentFactory.getNodeFromXPath(category, "description")));

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating category: " + categoryName);

        // A category found by name is reused as it is. No rights are added and nothing goes into
        // selectedRequirements, but its folders are still imported into it.
        int categoryId = 0;

        // before doing the inserts, check that the category doesn't exist already
        categoryId = ServiceLocator.getReader().findCategoryId("table_category", "category_name", categoryName);
        // Any positive id counts as found, so zero or a negative value from findCategoryId leads
        // to an insert.
        if ( categoryId > 0 ) {
          CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "category  " + categoryName + " already exists" + " (id=" + categoryId + ")");
        }
        else { // the category doesn't exist, we can insert it
          // A newly created category gets its user-group rights and its entry in
          // AppContext.selectedRequirements. Both happen only on this branch.
          categoryId = ServiceLocator.getInserter().createCategory(categoryName, categoryDescription, "tabular_step_manual.jar");
          if ( categoryId > 0 ) {
            insertCount++;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted category " + categoryName + " - id=" + categoryId);

            // add the access rights for the user's groups
            if (context.intIds.size()>0) {
              // The returned count must equal the number of group ids. For example, three groups
              // with a return of 2 adds one error and traces "2 - should be 3", but the import
              // continues. Rights are skipped entirely when intIds is empty.
              int insertedRights = ServiceLocator.getInserter().addUserGroupsToCategory(context.intIds, "" + categoryId);
              if ( insertedRights != context.intIds.size() ) {
                errorCount++;
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", "number of inserted access rights: " + insertedRights + " - should be " + context.intIds.size() + " !!!");
              }
              else {
                insertCount++;
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted category " + categoryName + " in user's user groups");
              }
            }
            
            // Only ids of categories created during this run are added here.
            AppContext.selectedRequirements.add(categoryId);
          }
          else { // category insert failed
            // A failed category insert stops the whole worker: later categories are not visited
            // and the state-4 block below is not reached.
            errorCount++;
            ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                AppContext.localization.getTerm("error.content.Sql_error"),
                context.state, true);
            return null;
          }
        }

        // import folders belonging to this category
        importRootFolders(category, categoryId);
        
      } // (loop inside categories)
    } // (if there is a category tag)

    // Reached only when every category was walked. setState and notify happen under the state
    // object's monitor, because notify requires holding it, and a thread waiting on context.state
    // wakes up.
    synchronized (context.state) {
      context.state.setState((short) 4);
      context.state.notify();
    }
    // Always null. The caller learns about the outcome from the state object and from the counters
    // read in done.
    return null;
  }


  /**
   * Runs on the event thread after doInBackground ends, whether it returned, threw or was
   * cancelled. It finishes the run by reporting the counters.
   */
  @Override
  public void done() {

    // Exceptions thrown inside doInBackground surface here, wrapped in ExecutionException by
    // get().
    try {
      // get() is skipped after a cancel, because on a cancelled worker it would throw
      // CancellationException, which this catch does not handle.
      if ( !isCancelled() ) get();
    } catch (InterruptedException | ExecutionException e) {
      // A failure inside doInBackground never reached its final setState(4). So this catch sets
      // the state to 4 and notifies, under the same lock, and e.getCause() traces the original
      // exception.
      errorCount++;
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "import stopped: " + e.getCause());
      e.printStackTrace();
      synchronized (context.state) {
        context.state.setState((short) 4);
        context.state.notify();
      }
    }
    
    // The patch is applied in mode 1 only, and it runs whether the import succeeded or stopped
    // with an error.
    if ( context.mode == 1 ) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "updating tests executability...");
      new CPatch_AutoCorrectTestExecutability(false).apply();
    }
    
    // Written to the shared context so the launching side can show it. The refresh below follows.
    context.message = "refreshing trees...";

    // The content panel is refreshed only when the grid is shown.
    if ( AppSettings.showGrid ) AppSettings.contentPanel.refresh();

    // Shows the four counters collected during the run under the import.excel.Tests label.
    ImportTaskUtils.showImportStatus("import.excel.Tests", insertCount, errorCount, updatedCount, syncErrorCount);
  }


  /**
   * Walks the folder children of one category. A root folder is found or created under the fixed
   * parent value 5 in this category, then its sub-folders are imported, then its own tests. When
   * importTests asks to stop, the method returns at once and grantFolderAccess is skipped.
   */
  private void importRootFolders(Node category, int categoryId) {

    // get roots
    NodeList folders = CXmlDocumentFactory.getNodeObjListFromXPath(category, "folder");

    // A category with no folder element is reported as a format failure, and its remaining work
    // ends. doInBackground ignores this method's outcome and moves on to the next category.
    if ( folders.getLength() <= 0 ) {
      ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Invalid_format"),
          AppContext.localization.getTerm("error.content.Missing_folder"),
          context.state, true);
      return;
    }
    else {
      // Root folders are handled in document order. For each one, all of its sub-folders,
      // recursively, are imported before the tests placed directly in it.
      for (int i = 0; i< folders.getLength(); i++) { // for each root folder
        Node folder  = folders.item(i);
        int folderId = 0;

        // Truncation to 128 characters happens before the lookup, so the existence check and the
        // insert use the same cut name.
        String name = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(folder.getAttributes().getNamedItem("name").getNodeValue()), 128);
        String description = CConversionUtils.htmlToPseudoHtml(CXmlDocumentFactory.getNodeTextOrCDataContent(CXmlDocumentFactory.getNodeFromXPath(folder, "description")));

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating root folder: " + name);
        // Progress marker written to standard output in addition to the trace.
        System.out.println("- - - - - - - - - - create root folder");

        // before doing the inserts, check that the folder doesn't exist already
        folderId = ServiceLocator.getReader().findFolderId("table_folder", "folder_name", name, "folder_id_2", "" + 5 ,"category_id", "" + categoryId);
        // The lookup above matches name, the parent value 5 and this category id. So a folder with
        // the same name in another category, or under another parent, is not treated as existing.
        if ( folderId > 0 ) {
          CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "root folder " + name + " already exists" + " (id=" + folderId + ")");
        }
        else { // the folder doesn't exist, we can insert it
          // root folders use 5 as their parent folder id
          folderId = ServiceLocator.getInserter().insertCategoryFolder(name, "" + 5, "" + categoryId, description);

          // Rights and the change-log entry below are added only for folders created in this run.
          // Reused folders get neither.
          if ( folderId > 0 ) {
            insertCount++;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted root folder " + name + " - id=" + folderId);

            // Same rule as for categories: the returned count must equal intIds.size(), or one
            // error is counted while the folder is kept.
            if (context.intIds.size()>0) {
              int lastAddedId = ServiceLocator.getInserter().addUserGroupsToFolder(context.intIds, "" + folderId);
              if ( lastAddedId != context.intIds.size() ) {
                errorCount++;
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", "number of inserted access rights: " + lastAddedId + " - should be " + context.intIds.size() + " !!!");
              }
              else {
                insertCount++;
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted folder " + name + " in user's user groups");
              }
            }

            // log the folder creation
            Calendar c = CCalendarUtils.getTimezonedInstance();
            // Change-log row with the folder id, the current timezoned time as text, the current
            // user id, and "(import)" as its text.
            ServiceLocator.getInserter().insertChange("3", "" + folderId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "1", "(import)");
          }
          else {  // root folder insert failed
            // A failed root folder insert returns from this method only. doInBackground keeps
            // going with the next category.
            errorCount++;
            ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                AppContext.localization.getTerm("error.content.Sql_error"),
                context.state, true);
            return;
          }
        }

        // import sub folders of this folder
        importFolders(folder, categoryId, folderId);
        
        // now import tests in the folder
        if (importTests(folder, folderId)) return;

      } // for each root folder
    } // if we found a root folder element

    // Called once after all root folders of the category are done. It is not reached after a
    // failure, a missing folder element, or a stop from importTests.
    LoginScreen.grantFolderAccess();
  }


  /**
   * Recursive depth-first walk of nested folder elements. Unlike the root level, each folder's
   * tests are imported before its sub-folders. When importTests asks to stop, break ends only this
   * level's loop: the caller's level continues, and its next importTests call polls the state
   * again. A folder with no sub-folder elements simply ends the recursion.
   */
  private void importFolders(Node parentFolder, int categoryId, int parentId) {

    // The relative path returns only direct folder children, so every nesting level is handled by
    // exactly one recursive call.
    NodeList subFolders = CXmlDocumentFactory.getNodeObjListFromXPath(parentFolder, "folder");

    // No error is raised when there are no sub-folders, unlike the root level, which requires at
    // least one.
    for (int i = 0; i< subFolders.getLength(); i++) { // for each sub folder

      Node folder  = subFolders.item(i);
      int folderId = 0;

      // A sub-folder without a name attribute throws here, and nothing in this method catches it.
      String name = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(folder.getAttributes().getNamedItem("name").getNodeValue()), 128);
      String description = CConversionUtils.htmlToPseudoHtml(CXmlDocumentFactory.getNodeTextOrCDataContent(CXmlDocumentFactory.getNodeFromXPath(folder, "description")));

      // The trace and the println mirror the root-level logging.
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating folder: " + name);
      System.out.println("- - - - - - - - - - create folder");

      // before doing the inserts, check that the folder doesn't exist already
      folderId = ServiceLocator.getReader().findFolderId("table_folder", "folder_name", name, "folder_id_2", "" + parentId, "category_id", "" + categoryId);
      // Existence is checked against this parent id and category id, so the same name may exist at
      // several levels of the tree.
      if ( folderId > 0 ) {
        CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "folder " + name + " already exists" + " (id=" + folderId + ")");
      }
      else { // the folder doesn't exist, we can insert it
        // The parent id passed here is the id found or created one level up, which is how the tree
        // shape of the XML is rebuilt.
        folderId = ServiceLocator.getInserter().insertCategoryFolder(name, "" + parentId, "" + categoryId, description);

        // As at the root level, only new folders get rights and a change-log entry.
        if ( folderId > 0 ) {
          insertCount++;
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + name + " - id=" + folderId);

          // Rights are added only when the user has group ids, and their count is checked against
          // the result.
          if (context.intIds.size()>0) {
            int lastAddedId = ServiceLocator.getInserter().addUserGroupsToFolder(context.intIds, "" + folderId);
            if ( lastAddedId != context.intIds.size() ) {
              errorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", "number of inserted access rights: " + lastAddedId + " - should be " + context.intIds.size() + " !!!");
            }
            else {
              insertCount++;
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted folder " + name + " in user's user groups");
            }
          }

          // log the folder creation
          Calendar c = CCalendarUtils.getTimezonedInstance();
          // Same log entry as for root folders, with the new folder's id.
          ServiceLocator.getInserter().insertChange("3", "" + folderId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "1", "(import)");
        }
        else {  // folder insert failed
          // A failed insert is reported and ends only this recursion level. Parent levels keep
          // iterating.
          errorCount++;
          ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
              AppContext.localization.getTerm("error.content.Sql_error"),
              context.state, true);
          // Returning here also skips the tests and sub-folders of the folder whose insert failed.
          return;
        }
      }

      // now import tests in the folder
      if (importTests(folder, folderId)) break;

      // import sub folders of this folder
      importFolders(folder, categoryId, folderId);

    } // for each folder
  }


  /**
   * Imports every test element under one folder and its testcases. It returns true when the caller
   * should stop, either because the state is no longer 2 or because an insert failed, and false
   * when all tests were handled. Each test takes one of three paths: synchronize a known test by
   * id or external id, update a test found by name in this folder, or insert a new one. Each path
   * except a skip ends in importTestcases.
   */
  private boolean importTests(Node parentFolder, int parentFolderId) {
    
    // Only the test children of this folder node are taken. Tests in sub-folders are handled by
    // the recursion in importFolders.
    NodeList tests = CXmlDocumentFactory.getNodeObjListFromXPath(parentFolder, "test");

    // The state is checked before each test, so a stop request takes effect between tests, never
    // in the middle of one.
    for (int i = 0; i< tests.getLength(); i++) {

      short currentState;
      // The state is read under its own lock, the same lock doInBackground and done use when they
      // set it.
      synchronized(context.state) {
        currentState = context.state.getState();
      }
      // In effect a test is processed only when the state is exactly 2. For example, a state of 4
      // returns here, a state of 1 returns here because started is already true, and a state of 3
      // returns through the else branch.
      if ( currentState == 4 || (started && currentState == 1) )
        return true;

      else if ( currentState != 2 )
        return true; // cancel

      // Redundant with the assignment in doInBackground, so it does not change how the check above
      // behaves.
      started = true;

      // Defaults that apply when the XML omits an attribute: status 10, priority 5, type 1, and
      // empty path and texts. autostate, reportButton, autoVersion, summary and cov are never read
      // from the XML, so every content insert gets these values. id and externalId stay null when
      // absent.
      String id = null, externalId = null, state = "10", importance = "5", typeStr = "1", canonicalPath = "", description = "", predecessor = "", summary = "", autostate = "0", reportButton = "0", autoVersion = "0", cov = "";
      // Stays 0 only when the test is skipped before any path sets it. Every branch that reaches
      // importTestcases assigns it first.
      int testId = 0;
      Node test;
      String name;
      Hashtable attributesTable;
      Hashtable attributesTable1;
      Hashtable attributesTable2;

      // parse test data
      try {

        // Everything in this try must succeed, or the test is skipped whole, including its
        // testcases.
        test = tests.item(i);
        // name is required: without it getNamedItem returns null, the outer catch runs, and the
        // test is skipped.
        name = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(test.getAttributes().getNamedItem("name").getNodeValue()), 128);

        // Each optional attribute has its own try, so a missing one only leaves its default. For
        // example, a test without a priority attribute keeps "5" while its other attributes are
        // still read.
        try { id = test.getAttributes().getNamedItem("id").getNodeValue(); } catch(Exception e) {};
        try { externalId = test.getAttributes().getNamedItem("external_id").getNodeValue(); } catch(Exception e) {};
        try { state = test.getAttributes().getNamedItem("status").getNodeValue(); } catch(Exception e) {};
        try { importance = test.getAttributes().getNamedItem("priority").getNodeValue(); } catch(Exception e) {};
        try { typeStr = test.getAttributes().getNamedItem("type").getNodeValue(); } catch(Exception e) {};
        try { canonicalPath = CTextUtils.replaceForbiddenCharacters(test.getAttributes().getNamedItem("canonicalPath").getNodeValue()); } catch(Exception e) {};
        // Cut to 255 characters after the forbidden-character replacement. When the attribute is
        // absent, the empty default is used.
        canonicalPath = CTextUtils.left(canonicalPath, 255);
        // A missing description element leaves the empty default in place, through the surrounding
        // empty catch.
        try { description = CConversionUtils.htmlToPseudoHtml(CXmlDocumentFactory.getNodeTextOrCDataContent(CXmlDocumentFactory.getNodeFromXPath(test, "description"))); } catch(Exception e) {};
        try { predecessor = CConversionUtils.htmlToPseudoHtml(CXmlDocumentFactory.getNodeTextOrCDataContent(CXmlDocumentFactory.getNodeFromXPath(test, "prerequisites"))); } catch(Exception e) {};
        
        // All three tables are keyed by the integer attribute id from attributeIds, with the raw
        // value text from the XML as the value.
        attributesTable = new Hashtable(); // boolean attributes
        attributesTable1 = new Hashtable(); // integer attributes
        attributesTable2 = new Hashtable(); // string attributes
        
        // handle attributes
        NodeList attributes = CXmlDocumentFactory.getNodeObjListFromXPath(test, "attribute");
          // Each attribute element needs name, type and value. A name that is not in attributeIds
          // gives a null id, and Integer.parseInt(null) throws, so the whole test is skipped by
          // the outer catch.
          for (int j = 0; j< attributes.getLength(); j++) {
            Node attribute = attributes.item(j);
            String aName = attribute.getAttributes().getNamedItem("name").getNodeValue();
            String aType = attribute.getAttributes().getNamedItem("type").getNodeValue();
            String aValue = attribute.getAttributes().getNamedItem("value").getNodeValue();
            String aId = (String) attributeIds.get(aName);
            // Only the exact type strings boolean and integer are recognized. Any other type,
            // including a differently cased one, goes to the string table.
            if (aType.equals("boolean"))
              attributesTable.put(Integer.parseInt(aId), aValue);
            else if (aType.equals("integer")) 
              attributesTable1.put(Integer.parseInt(aId), aValue);
            else
              attributesTable2.put(Integer.parseInt(aId), aValue);
          }

      } catch(Exception e) {
        // The parse failure is traced and the stack printed, then continue moves on to the next
        // test without touching the database.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Test xml node is not formated properly!");
        e.printStackTrace();
        // No counter changes for a test that fails to parse.
        continue;
      }

      // we have now all the informations to import the test...
      boolean checkTest = false;
      // A test id is considered known only when at least one row in the test table has it.
      if ( id != null ) // if the test XML has an id, check if our database knows this id
        checkTest = (ServiceLocator.getReader().countWhere("table_test", "test_id", id) > 0);
      
      // Synchronizing happens only when mappings are loaded. For example, id 42 present in the
      // database, or an externalId found in externalIdMap, updates that test. With loadMappings
      // false, even a known id falls through to the by-name branch below.
      if ( context.loadMappings && ( (id != null && checkTest) || (externalId != null && context.externalIdMap.get(externalId) != null) ) ) { 
        // the test XML contains an id that our database knows --OR-- an externalId that our mapping knows: the test is not inserted, we just update it
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "synchronizing test: " + name);
        
        // Counted once per test that reaches a branch. Tests skipped during parsing do not advance
        // it.
        context.progressValue++;
        
        // The XML id is used whenever it parses as an integer. The external-id map is consulted
        // only when parsing fails, for example when id is null.
        try {
          // Integer.parseInt(null) throws NumberFormatException, which is how a test with only an
          // external id reaches the fallback.
          testId = Integer.parseInt(id);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "this test " + testId + " is already in the database");
        } catch (Exception e) { // happens if the test XML contains an externalId that our mapping knows
          // The map value is cast to CIdDescriptor, and its id field becomes the database id of
          // the test.
          try {
            testId = ((CIdDescriptor) context.externalIdMap.get(externalId)).id;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "this test " + externalId + " is already in the database with id: " + context.externalIdMap.get(externalId));
          } catch (Exception f) {
            // With neither a usable id nor a mapping, the test and its testcases are skipped.
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "couldn't parse test id!");
            continue;
          }
        }

        // skip locked tests (frozen or digitally signed)
        if ( context.pendingItems.contains(testId) ) {
          // Locked ids from pendingItems are matched through an autoboxed Integer. A locked test
          // is skipped before any rename, move or content insert, and its testcases are not
          // imported either.
          CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "the test " + testId + " already exists AND IS LOCKED (frozen or digitally signed) so we can't update/rename/move it !!!");
          CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "skipping this import...");
          continue;
        }

        // A rename happens only when folderTestMap holds a descriptor for this id and its name
        // differs from the truncated XML name.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "check if we need to rename the current test (compare current name with the name in this XML)...");

        // check the current test name: if it has changed, update it
        CNameDescriptor preRenameCurrentTestInfo = (CNameDescriptor) context.folderTestMap.get(testId);
        // When no descriptor exists for the id, the rename check is skipped without error.
        if ( preRenameCurrentTestInfo != null ) {
          String currentTestName = preRenameCurrentTestInfo.name;
          String testNewName = name;
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "testNewName     = " + testNewName);
          if ( ! currentTestName.equals(testNewName) ) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "renaming test to " + testNewName);
            // Any result of 0 or more counts as success. Only a negative result counts as a sync
            // error, and that does not stop the import.
            int renamed = ServiceLocator.getUpdater().updateTestName("" + testId, name);
            if ( renamed >= 0 ) {
              // log the rename
              Calendar c = CCalendarUtils.getTimezonedInstance();
              // The log text records both names joined by an arrow, so a rename from Login to Sign
              // in reads "Login --> Sign in".
              ServiceLocator.getInserter().insertChange("6", "" + testId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "15", currentTestName + " --> " + testNewName);
            }
            else {
              syncErrorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "synchronization error: couldn't rename test " + name + "!");
            }
          }
        }

        // A move is decided by comparing folder paths, not folder ids.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "check if we need to move the current test (compare current path with the path in this XML)...");

        // check the current test path: if it has changed, update it
        CNameAndIdDescriptor preMoveCurrentTestInfo = (CNameAndIdDescriptor) context.testNameMap.get(testId);
        // testNameMap gives the test's current parent folder id in its id field. Without an entry
        // the move check is skipped.
        if ( preMoveCurrentTestInfo != null ) {
          int currentTestParentId = preMoveCurrentTestInfo.id;
          // Both paths come from refreshFolderPath, so the comparison is text. For example, the
          // current parent path /A/B against a new folder path /A/C triggers a move, while two
          // folders that share the same path do not.
          String currentTestPath = ServiceLocator.getTreeManager().refreshFolderPath(currentTestParentId );
          String testNewPath = ServiceLocator.getTreeManager().refreshFolderPath(parentFolderId);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "testNewPath = " + testNewPath);
          if ( ! currentTestPath.equals(testNewPath) ) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "moving test to folder " + parentFolderId);
            // moveTestToFolder returns 0 or more on success. A negative result counts a sync error
            // and the import continues.
            int lastAddedId = ServiceLocator.getUpdater().moveTestToFolder("" + testId, "" + parentFolderId);
            if ( lastAddedId >= 0 ) {
              // log the move
              Calendar c = CCalendarUtils.getTimezonedInstance();
              // The log text combines the bracketed id of the target folder with the name field of
              // the pre-move descriptor.
              ServiceLocator.getInserter().insertChange("6", "" + testId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "90", NodeInfo2.bracketedIdFor((short) 3, parentFolderId) + " " + preMoveCurrentTestInfo.name);
            }
            else {
              syncErrorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "synchronization error: couldn't move test " + name + "!");
            }
          }
        }

        // handle version
        int version = 1; 
        // The latest revision comes back as text. When it does not parse, version stays 1, so the
        // new content gets revision 2. A latest revision of "3" gives "4".
        try { version = Integer.parseInt( ServiceLocator.getReader().latestTestRevision("" + testId)); }
        catch(NumberFormatException ecc) {}

        // insert a new test content
        int contentId = ServiceLocator.getInserter().insertTestContent("" + testId, "" + state, autostate, typeStr, importance, canonicalPath, description, predecessor, summary, reportButton, autoVersion, cov, "" + (version+1));
        // A failed content insert stops the import: true makes the folder walk stop.
        if ( contentId <= 0 ) { // insert failed
          errorCount++;
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting test content " + name + " failed!");
          ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
              AppContext.localization.getTerm("error.content.Sql_error"),
              context.state, true);
          // Returning true here leaves the remaining tests and the testcases of this test
          // unprocessed.
          return true;
        }
        else {
          // The content row is counted here, before the tag move that makes it the test's current
          // content.
          insertCount++;
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted test content " + name + " - id=" + contentId);

          // assign the last test content to the test (set timetag)
          if ( ServiceLocator.getInserter().moveTestTag("" + testId, "" + contentId) <= 0) {
            // Moving the tag points the test at the new content. A failure counts as a sync error
            // but still aborts, because the test would otherwise keep its older content.
            syncErrorCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting test content timetag " + name + " failed!");
            ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                AppContext.localization.getTerm("error.content.Sql_error"),
                context.state, true);
            return true;
          } else updatedCount++;

          // handle custom fields
          if ( ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(test, "customField"), customFieldIds, customFieldTypes, "" + contentId, false) <= 0) {
            // On this path a custom-field result of 0 or less aborts the import. The new-test path
            // below only counts an error and continues.
            errorCount++;
            ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                AppContext.localization.getTerm("error.content.Sql_error"),
                context.state, true);
            return true;
          } 
          else insertCount++;
          
          // handle boolean attributes
          if ( ServiceLocator.getInserter().addTestBooleanAttributes(attributesTable, "" + testId) < 0) {
            // Attribute inserts fail only on a negative result, so 0 is accepted, unlike the
            // content, tag and custom-field steps above, which also reject 0.
            errorCount++;
            ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                AppContext.localization.getTerm("error.content.Sql_error"),
                context.state, true);
            return true;
          } 
          else insertCount++;

          // handle integer attributes
          if ( ServiceLocator.getInserter().addTestIntegerAttributes(attributesTable1, "" + testId) < 0) {
            errorCount++;
            ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                AppContext.localization.getTerm("error.content.Sql_error"),
                context.state, true);
            return true;
          } 
          else insertCount++;
          
          // handle string attributes
          if ( ServiceLocator.getInserter().addTestStringAttributes(attributesTable2, "" + testId) < 0) {
            errorCount++;
            ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                AppContext.localization.getTerm("error.content.Sql_error"),
                context.state, true);
            return true;
          } 
          else insertCount++;
          
          // log the import
          Calendar c = CCalendarUtils.getTimezonedInstance();
          // One change-log entry per synchronized test, written only after every step above
          // succeeded.
          ServiceLocator.getInserter().insertChange("6", "" + testId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "1", "(import)");

          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted test " + name + " - id=" + testId);
        }

      }
      else { // the test is unknown by id: insert it, or update the test with the same name in this folder
        // Reached for every test that is not synchronized, including tests with a known id when
        // loadMappings is false.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating or updating test: " + name);
        
        // Both the counter and the message live on the shared context, for the launching side to
        // read.
        context.progressValue++;
        context.message = "importing " + name + "...";
        
        // Reused for the by-name lookup, then for setExternalId's result, and in the insert branch
        // for the new test id.
        int lastAddedId = 0;
        // Never changed, so new tests are always inserted with "0" in the archive argument.
        boolean archiveAttr  = false; // new tests are not archived

        // before doing the inserts, check that the test doesn't exist already
        lastAddedId = ServiceLocator.getReader().findIdByName("table_test", "test_name", name, "folder_id", "" + parentFolderId);
        // A test with the same name already in this folder is reused, and testId is set from it.
        // So its testcases are imported below even when the mode leaves the test content
        // untouched.
        if ( lastAddedId > 0 ) { // a test with this name already exists in this folder

          CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "test " + name + " already exists" + " (id=" + lastAddedId + ")");
          // Set before the mode check, so importTestcases gets a valid id in every mode.
          testId = lastAddedId;

          // do mapping
          if ( context.loadMappings && externalId != null ) {
            // Links the external id to the existing test. A result of 0 or less aborts the import.
            lastAddedId = ServiceLocator.getUpdater().setExternalId(externalId, testId, "table_test", "test_id");
            // When the mapping fails, the content of the existing test is left unchanged and the
            // walk stops.
            if ( lastAddedId <= 0 ) { // save failed
              errorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting test external id " + externalId + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                  AppContext.localization.getTerm("error.content.Sql_error"),
                  context.state, true);
              return true;
            }
            else {
              insertCount++;
            }
          }

          // Only modes 1 and 3 write a new content revision for a test found by name. Any other
          // mode only logs the skip, but its testcases are still imported.
          if ( (context.mode == 1 || context.mode == 3 ) ) {
            // update the content of the test found by name in this folder
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "updating test " + name + "...");

            // handle version
            int version = 1; 
            // Same revision rule as the synchronization branch: a non-numeric latest revision
            // gives revision 2.
            try { version = Integer.parseInt( ServiceLocator.getReader().latestTestRevision("" + testId)); }
            catch(NumberFormatException ecc) {}

            // insert a new test content
            int contentId = ServiceLocator.getInserter().insertTestContent("" + testId, "" + state, autostate, typeStr, importance, canonicalPath, description, predecessor, summary, reportButton, autoVersion, cov, "" + (version+1));
            // From here on the steps match the synchronization branch: insert the content, move
            // the tag, write custom fields and attributes, then log.
            if ( contentId <= 0 ) { // insert failed
              errorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting test content " + name + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                  AppContext.localization.getTerm("error.content.Sql_error"),
                  context.state, true);
              return true;
            }
            else {
              insertCount++;
              CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted test content " + name + " - id=" + contentId);

              // assign the last test content to the test (set timetag)
              if ( ServiceLocator.getInserter().moveTestTag("" + testId, "" + contentId) <= 0) {
                // A failed tag move aborts here as well, counted as a sync error.
                syncErrorCount++;
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting test content timetag " + name + " failed!");
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return true;
              } else updatedCount++;

              // handle custom fields
              if ( ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(test, "customField"), customFieldIds, customFieldTypes, "" + contentId, false) <= 0) {
                // As on the synchronization path, a custom-field result of 0 or less aborts the
                // import.
                errorCount++;
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return true;
              }
              else insertCount++;
              
              // handle boolean attributes
              if ( ServiceLocator.getInserter().addTestBooleanAttributes(attributesTable, "" + testId) < 0) {
                // Attribute tables are written against the test id, not the content id, while
                // custom fields go to the content id.
                errorCount++;
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return true;
              } 
              else insertCount++;

              // handle integer attributes
              if ( ServiceLocator.getInserter().addTestIntegerAttributes(attributesTable1, "" + testId) < 0) {
                errorCount++;
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return true;
              }
              else insertCount++;
              
              // handle string attributes
              if ( ServiceLocator.getInserter().addTestStringAttributes(attributesTable2, "" + testId) < 0) {
                errorCount++;
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return true;
              } 
              else insertCount++;

              // log the import
              Calendar c = CCalendarUtils.getTimezonedInstance();
              // Logged only when every step above succeeded for this test.
              ServiceLocator.getInserter().insertChange("6", "" + testId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "1", "(import)");

              CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted test " + name + " - id=" + testId);
            }
          }
          else {
            // The test content stays unchanged, but the testcases of this test are still imported
            // afterwards.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "skipping test " + name + "...");
          }

        }
        else { // lastAddedId <= 0: simply insert the test and its content
          // The version argument receives the current user id as text, and versionEnd the literal
          // text NULL.
          String version = "" + AppContext.currentUserId;

          String versionEnd = "NULL";
          // New tests are created in the folder passed in, with the archive flag always "0".
          lastAddedId = ServiceLocator.getInserter().insertTest(name, archiveAttr?"1":"0", version, versionEnd, "" + parentFolderId);
          // A failed test insert stops the walk before any content or mapping is written.
          if ( lastAddedId <= 0 ) {
            errorCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting test " + name + " failed!");
            ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                AppContext.localization.getTerm("error.content.Sql_error"),
                context.state, true);
            return true;
          }
          else {
            insertCount++;
            // testId is set from the new row so importTestcases attaches the testcases to it.
            testId = lastAddedId;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted test " + name + " - id=" + lastAddedId);

            // do mapping
            if ( context.loadMappings && externalId != null ) {
              // The external id is stored only when mappings are loaded and the XML has one.
              int lastAddedId1 = ServiceLocator.getUpdater().setExternalId(externalId, lastAddedId, "table_test", "test_id");
              // A failed mapping aborts after the test row was already created.
              if ( lastAddedId1 <= 0 ) { // save failed
                errorCount++;
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting test external id " + externalId + " failed!");
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return true;
              }
              else {
                insertCount++;
              }
            }

            // insert the first test content
            int contentId = ServiceLocator.getInserter().insertTestContent("" + lastAddedId, state, autostate, typeStr, importance, canonicalPath, description, predecessor, summary, reportButton, autoVersion, cov, "1");
            // The first content of a new test always gets revision "1", independent of any
            // revision lookup.
            if ( contentId <= 0 ) { // insert failed
              errorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting test content " + name + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                  AppContext.localization.getTerm("error.content.Sql_error"),
                  context.state, true);
              return true;
            }
            else {
              insertCount++;
              CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted test content " + name + " - id=" + lastAddedId);

              // set the status of the new content
              if ( ServiceLocator.getInserter().tagTest("" + contentId, "10") <= 0 ) { // status update failed
                // The new content is tagged with the fixed value "10", whatever status was parsed
                // from the XML. A result of 0 or less aborts.
                errorCount++;
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return true;
              }
              else insertCount++;

              // handle custom fields
              System.out.println("- - - - - - - - - - importing test custom fields");
              // Custom fields go to the content id, as on the other paths.
              NodeList fields = CXmlDocumentFactory.getNodeObjListFromXPath(test, "customField");
              // Prints the number of custom field elements to standard output, for diagnostics
              // only.
              System.out.println("- - - - - - - - - - custom fields# " + fields.getLength());
              // The return value is kept so the branch below can tell failure apart.
              int res = ErrorHandler2.sendCustomFieldValues(fields, customFieldIds, customFieldTypes, "" + contentId, false);
              // Only on this new-test path is a custom-field failure logged and counted without
              // stopping the import.
              if ( res <= 0) { // log the error and go on
                System.out.println("- - - - - - - - - - importing test custom fields FAILED!");
                errorCount++;
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "setting custom field values to test failed!");
              } else insertCount++;
              
              // handle boolean attributes
              if ( ServiceLocator.getInserter().addTestBooleanAttributes(attributesTable, "" + lastAddedId) < 0) {
                // lastAddedId equals testId here, so the attributes go to the newly inserted test.
                errorCount++;
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return true;
              } 
              else insertCount++;

              // handle integer attributes
              if ( ServiceLocator.getInserter().addTestIntegerAttributes(attributesTable1, "" + lastAddedId) < 0) {
                errorCount++;
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return true;
              }
              else insertCount++;
              
              // handle string attributes
              if ( ServiceLocator.getInserter().addTestStringAttributes(attributesTable2, "" + lastAddedId) < 0) {
                errorCount++;
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return true;
              } 
              else insertCount++;

              // log the import
              Calendar c = CCalendarUtils.getTimezonedInstance();
              // One change-log entry per new test, written after its attributes.
              ServiceLocator.getInserter().insertChange("6", "" + lastAddedId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "1", "(import)");
              CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted test " + name + " - id=" + lastAddedId);
            }
          }

        } // we have to insert the test (else branch)
      }

      // now import the testcases of this test
      importTestcases(test, testId);

    } // for each test

    // Reached only when every test of this folder was handled or skipped without a stop request or
    // a fatal insert failure.
    return false; // no cancel required
  }

  /**
   * Imports every testcase element of one test. It finds each by name within the test, then
   * updates it (mode 1), creates a renamed copy (mode 3), or skips it (other modes); a testcase
   * that does not exist is created in every mode. Any fatal insert failure returns at once. After
   * the loop, the executability of the test is updated when testId is positive, which a failure
   * return skips.
   */
  private void importTestcases(Node parentTest,  int testId) {

    // Only direct testcase children of the test node are read.
    NodeList testcases = CXmlDocumentFactory.getNodeObjListFromXPath(parentTest, "testcase");
    // Testcases are processed in document order. Unlike importTests, the shared state is not
    // polled between them.
    for (int i = 0; i< testcases.getLength(); i++) { // for each testcase

      // Defaults used when the attributes are absent: index 1, development 0, authoring 1, and an
      // empty description.
      String index = "1", development = "0", authoring = "1", description = "";
      // When the XML has no steps root object, the content is stored with the root tag from
      // XmlNodeDecoder.
      String steps = XmlNodeDecoder.rootTag(); // default steps content
      Node testcase;
      String name;
      Hashtable attributesTable;
      Hashtable attributesTable1;
      Hashtable attributesTable2;

      // parse testcase data
      try {

        // As with tests, a testcase that fails anywhere in this try is skipped whole.
        testcase = testcases.item(i);
        // name is required. Without it the testcase is skipped by the outer catch.
        name = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(testcase.getAttributes().getNamedItem("name").getNodeValue()), 128);

        // Each optional attribute is read in its own try, so a missing one only keeps its default.
        try { index = testcase.getAttributes().getNamedItem("index").getNodeValue(); } catch(Exception e) {};
        try { development = testcase.getAttributes().getNamedItem("devCompleted").getNodeValue(); } catch(Exception e) {};
        try { authoring = testcase.getAttributes().getNamedItem("authCompleted").getNodeValue(); } catch(Exception e) {};
        try { description = CConversionUtils.htmlToPseudoHtml(CXmlDocumentFactory.getNodeTextOrCDataContent(CXmlDocumentFactory.getNodeFromXPath(testcase, "description"))); } catch(Exception e) {};

        // Only the text true, in any case, is turned into "1". Other values pass through
        // unchanged, so "false" is stored as the text "false" and "TRUE" becomes "1".
        if ( development.equalsIgnoreCase("true") ) development = "1";    // boolean values are stored as "1" in sql tables
        if ( authoring.equalsIgnoreCase("true") )   authoring   = "1";    // boolean values are stored as "1" in sql tables

        // Only an object element with type root under steps is taken, and StepTreePanel.nodeToXml
        // serializes it as the steps content.
        Node stepsRootNode = CXmlDocumentFactory.getNodeFromXPath(testcase, "steps/object[@type='root']");
        // A testcase without that element keeps the default root tag from above.
        if ( stepsRootNode != null )  steps = StepTreePanel.nodeToXml(stepsRootNode);
        
        // The three tables are keyed by the integer parameter id from paramIds, with the value
        // text from the XML.
        attributesTable = new Hashtable(); // boolean params
        attributesTable1 = new Hashtable(); // integer params
        attributesTable2 = new Hashtable(); // string params
        // handle parameters
        NodeList attributes = CXmlDocumentFactory.getNodeObjListFromXPath(testcase, "params/param");
        // A parameter name missing from paramIds gives a null id, and Integer.parseInt throws, so
        // the whole testcase is skipped. As for test attributes, any type other than boolean or
        // integer goes to the string table.
        for (int j = 0; j< attributes.getLength(); j++) {
          Node attribute = attributes.item(j);
          String aName = attribute.getAttributes().getNamedItem("name").getNodeValue();
          String aType = attribute.getAttributes().getNamedItem("type").getNodeValue();
          String aValue = attribute.getAttributes().getNamedItem("value").getNodeValue();
          // Looked up by the param element's name attribute exactly as written in the XML.
          String aId = (String) paramIds.get(aName);
          if (aType.equals("boolean"))
            attributesTable.put(Integer.parseInt(aId), aValue);
          else if (aType.equals("integer")) 
            attributesTable1.put(Integer.parseInt(aId), aValue);
          else
            attributesTable2.put(Integer.parseInt(aId), aValue);
      }
      
      // The three parameter tables are traced for each parsed testcase.
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "==> boolean param: " + attributesTable);
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "==> integer param: "  + attributesTable1);
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "==> string param : "  + attributesTable2);
        
      } catch(Exception e) {
        // The parse failure is traced and the testcase skipped. The remaining testcases of this
        // test are still processed.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Testcase xml node is not formated properly!");
        e.printStackTrace();
        continue;
      }

      // Reached only for testcases that parsed fully.
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating testcase: " + name);

      // the data file type depends on the default testcase procedure editor
      int dataFileType;
      // Read for each testcase. The data file type is 2 only when the editor setting is Grid and
      // the named plugin has an entry in pluginVersions; any other case gives 1.
      String editor = AppContext.applicationConfigBackup.getDefaultTestcaseProcedureEditor();
      // Grid data needs both the Grid editor setting and the ZENRANO_ALM plugin. Otherwise type 1 is
      // used.
      if ( editor.equals("Grid") && AppContext.pluginVersions.get("ZENRANO_ALM") != null )
        dataFileType = 2;
      else dataFileType = 1;
      
      // p is the id of a testcase with the same truncated name under this test, or a value of 0 or
      // less when there is none.
      int p = ServiceLocator.getReader().findIdByName("table_case", "testcase_name", name, "test_id", "" + testId);
      // Which of the three actions runs for an existing testcase depends only on context.mode.
      if ( p > 0 ) { // the testcase exists already, we can either edit or skip
        CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "testcase " + name + " already exists" + " (id=" + p + ")");

        // Mode 1 updates the existing testcase in place: its properties, a new content revision,
        // its custom fields and its parameters.
        if ( context.mode == 1 ) {
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "updating testcase " + name + "...");

          // update testcase properties
          if ( ServiceLocator.getUpdater().updateTestcaseName("" + p, index, name, development, authoring) <= 0 ) {
            // A failed property update only counts a sync error. The new content is still written.
            syncErrorCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "updating testcase " + name + " failed!");
          } else updatedCount++;

          // insert a new testcase content
          int version = 1;
          // The revision logic matches tests: a non-numeric maximum leaves version at 1, so the
          // new content gets revision 2.
          try { version = Integer.parseInt( ServiceLocator.getReader().maxRevisionCase("" + p)); }
          catch(NumberFormatException ecc) {}

          // Writes the steps, description, data file type and next revision into table_case_data,
          // with an empty string as the fourth argument.
          int lastAddedId1 = ServiceLocator.getInserter().insertTestcaseContent("table_case_data", steps, description, "", "" + dataFileType, "" + (version+1));
          // Returning skips the remaining testcases and the executability update at the end of the
          // method.
          if ( lastAddedId1 <= 0 ) { // insert failed
            errorCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase content " + name + " failed!");
            ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                AppContext.localization.getTerm("error.content.Sql_error"),
                context.state, true);
            return;
          }
          else {
            insertCount++;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted content " + name + " - id=" + lastAddedId1);

            // assign the testcase data to the testcase (as new testcase content)
            int cnt = ServiceLocator.getInserter().affectTestcaseContent("" + p, "" + lastAddedId1);
            // Linking content fails only on a negative count, so 0 is accepted.
            if ( cnt < 0 ) { // link failed
              errorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "affecting content " + lastAddedId1 + " to testcase" + p + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                  AppContext.localization.getTerm("error.content.Sql_error"),
                  context.state, true);
              return;
            }
            else {
              insertCount++;
              CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "affected content " + lastAddedId1 + " to testcase" + p);

              // assign the last testcase content to the testcase (set timetag)
              if ( ServiceLocator.getInserter().moveCaseTag("" + p, "" + lastAddedId1) <= 0) {
                // The tag move makes the new content current. A failure counts as a sync error and
                // aborts.
                syncErrorCount++;
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase content timetag " + name + " failed!");
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return;
              } else updatedCount++;

              // handle custom fields
              if ( ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(testcase, "customField"), testcaseFieldIds, testcaseFieldTypes, "" + lastAddedId1, false) <= 0) { // log the error and go on
                // In mode 1 a custom-field failure is only logged and counted. The mode 3 and
                // new-testcase paths abort on it.
                errorCount++;
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "setting custom field values to testcase failed!");
              }
              else insertCount++;
              
              // handle boolean parameters
              if ( ServiceLocator.getInserter().addTestCaseBooleanParams(attributesTable, "" + p) < 0) {
                // Parameters are written against the testcase id p, not the content id.
                errorCount++;
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return;
              } 
              else insertCount++;

              // handle integer parameters
              if ( ServiceLocator.getInserter().addTestCaseIntegerParams(attributesTable1, "" + p) < 0) {
                errorCount++;
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return;
              }
              else insertCount++;
              
              // handle string parameters
              if ( ServiceLocator.getInserter().replaceStringParams(attributesTable2, "" + p) < 0) {
                // String parameters go through replaceStringParams, while boolean and integer ones
                // use the add methods.
                errorCount++;
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return;
              } 
              else insertCount++;

              // log the import
              Calendar c = CCalendarUtils.getTimezonedInstance();
              // Logged only when every update step succeeded.
              ServiceLocator.getInserter().insertChange("7", "" + p, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "1", "(import)");
              CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted testcase " + name + " - id=" + p);
            }
          }

        }
        else if ( context.mode == 3 ) {
          // Mode 3 keeps the existing testcase and inserts a new one under a generated name.
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating dynamically renamed testcase " + index + "...");

          // testcase already exists, create a new testcase with a generated name
          String newName = UniqueNameGenerator.makeNewName("table_case", "testcase_name", "test_id", CTextUtils.left(name, 128-15), testId);
          // Before generating, the base name is cut to 113 characters, that is 128 minus 15.
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "new name: " + newName);

          // now insert the index for the testcase (table_case)
          int lastAddedId1 = ServiceLocator.getInserter().insertTestCase(index, newName, development, authoring, "" + testId);

          // From here on, the steps match the creation of a testcase that did not exist: index
          // row, content revision "1", link, tag, custom fields, parameters, log.
          if ( lastAddedId1 <= 0 ) { // index insert failed
            errorCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase index " + index + " failed!");
            ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                AppContext.localization.getTerm("error.content.Sql_error"),
                context.state, true);
            return;
          }
          else {
            insertCount++;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted testcase index " + index + " - id=" + lastAddedId1);

            // now insert the datafile for the testcase (table_case_data)
            int datafileId = ServiceLocator.getInserter().insertTestcaseContent("table_case_data", steps, description, "", "" + dataFileType, "1");
            // The content of a new testcase always starts at revision "1".
            if ( datafileId <= 0 ) { // datafile insert failed
              errorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase content " + name + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                  AppContext.localization.getTerm("error.content.Sql_error"),
                  context.state, true);
              return;
            }
            else {
              insertCount++;
              CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted content " + name + " - id=" + datafileId);

              // assign the testcase data to the testcase (as new testcase content)
              int cnt = ServiceLocator.getInserter().affectTestcaseContent("" + lastAddedId1 , "" + datafileId);
              // A negative link count aborts; 0 is accepted.
              if ( cnt < 0 ) { // link failed
                errorCount++;
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "affecting content " + datafileId + " to testcase" + lastAddedId1 + " failed!");
                ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                return;
              }
              else {
                insertCount++;
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "affected content " + datafileId + " to testcase" + lastAddedId1);

                // set the status of the new content
                if ( ServiceLocator.getInserter().tagCase("" + datafileId, "10") <= 0 ) {
                  // The new content is tagged with the fixed value "10". A result of 0 or less
                  // aborts.
                  errorCount++;
                  ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                      AppContext.localization.getTerm("error.content.Sql_error"),
                      context.state, true);
                  return;
                }
                else insertCount++;

                // handle custom fields
                if ( ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(testcase, "customField"), testcaseFieldIds, testcaseFieldTypes, "" + datafileId, false) <= 0) {
                  // Here a custom-field result of 0 or less aborts the import, unlike mode 1.
                  errorCount++;
                  ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                      AppContext.localization.getTerm("error.content.Sql_error"),
                      context.state, true);
                  return;
                }
                else insertCount++;
                
                // handle boolean parameters
                if ( ServiceLocator.getInserter().addTestCaseBooleanParams(attributesTable, "" + lastAddedId1) < 0) {
                  errorCount++;
                  ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                      AppContext.localization.getTerm("error.content.Sql_error"),
                      context.state, true);
                  return;
                } 
                else insertCount++;

                // handle integer parameters
                if ( ServiceLocator.getInserter().addTestCaseIntegerParams(attributesTable1, "" + lastAddedId1) < 0) {
                  errorCount++;
                  ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                      AppContext.localization.getTerm("error.content.Sql_error"),
                      context.state, true);
                  return;
                }
                else insertCount++;
                
                // handle string parameters
                if ( ServiceLocator.getInserter().replaceStringParams(attributesTable2, "" + lastAddedId1) < 0) {
                  errorCount++;
                  ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                      AppContext.localization.getTerm("error.content.Sql_error"),
                      context.state, true);
                  return;
                } 
                else insertCount++;

                // log the import
                Calendar c = CCalendarUtils.getTimezonedInstance();
                ServiceLocator.getInserter().insertChange("7", "" + lastAddedId1, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "1", "(import)");
              }
            }
          }

        }
        else { // mode skip existing testcases
          // In any other mode an existing testcase is left unchanged, and no counter moves.
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "skipping testcase " + index + "...");
        }

      }
      else { // testcase doesn't exist, create it

        // now insert the index for the testcase (table_case)
        int lastAddedId1 = ServiceLocator.getInserter().insertTestCase(index, name, development, authoring, "" + testId);

        // A testcase with no name match is created in every mode. Its index row comes first, then
        // its content.
        if ( lastAddedId1 <= 0 ) { // index insert failed
          errorCount++;
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase index " + index + " failed!");
          ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
              AppContext.localization.getTerm("error.content.Sql_error"),
              context.state, true);
          return;
        }
        else {
          insertCount++;
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted testcase index " + index + " - id=" + lastAddedId1);

          // now insert the datafile for the testcase (table_case_data)
          int datafileId = ServiceLocator.getInserter().insertTestcaseContent("table_case_data", steps, description, "", "" + dataFileType, "1");
          // The content is inserted only after the index row exists, so the link step has both ids
          // to join.
          if ( datafileId <= 0 ) { // datafile insert failed
            errorCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase content " + name + " failed!");
            ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                AppContext.localization.getTerm("error.content.Sql_error"),
                context.state, true);
            return;
          }
          else {
            insertCount++;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted content " + name + " - id=" + datafileId);

            // assign the testcase data to the testcase (as new testcase content)
            int cnt = ServiceLocator.getInserter().affectTestcaseContent("" + lastAddedId1 , "" + datafileId);
            // A negative count from affectTestcaseContent aborts; 0 is accepted.
            if ( cnt < 0 ) { // link failed
              errorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "affecting content " + datafileId + " to testcase" + lastAddedId1 + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                  AppContext.localization.getTerm("error.content.Sql_error"),
                  context.state, true);
              return;
            }
            else {
              insertCount++;
              CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "affected content " + datafileId + " to testcase" + lastAddedId1);

                // set the status of the new content
                if ( ServiceLocator.getInserter().tagCase("" + datafileId, "10") <= 0 ) {
                  // Same fixed tag value "10" as the mode 3 path.
                  errorCount++;
                  ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                      AppContext.localization.getTerm("error.content.Sql_error"),
                      context.state, true);
                  return;
                }
                else insertCount++;

                // handle custom fields
                if ( ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(testcase, "customField"), testcaseFieldIds, testcaseFieldTypes, "" + datafileId, false) <= 0) {
                  // A custom-field failure aborts here, as in mode 3.
                  errorCount++;
                  ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                      AppContext.localization.getTerm("error.content.Sql_error"),
                      context.state, true);
                  return;
                }
                else insertCount++;
                
                // handle boolean parameters
                if ( ServiceLocator.getInserter().addTestCaseBooleanParams(attributesTable, "" + lastAddedId1) < 0) {
                  errorCount++;
                  ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                      AppContext.localization.getTerm("error.content.Sql_error"),
                      context.state, true);
                  return;
                } 
                else insertCount++;

                // handle integer parameters
                if ( ServiceLocator.getInserter().addTestCaseIntegerParams(attributesTable1, "" + lastAddedId1) < 0) {
                  errorCount++;
                  ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                      AppContext.localization.getTerm("error.content.Sql_error"),
                      context.state, true);
                  return;
                }
                else insertCount++;

                // handle string parameters
                if ( ServiceLocator.getInserter().replaceStringParams(attributesTable2, "" + lastAddedId1) < 0) {
                  errorCount++;
                  ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                      AppContext.localization.getTerm("error.content.Sql_error"),
                      context.state, true);
                  return;
                } 
                else insertCount++;

                // log the import
                Calendar c = CCalendarUtils.getTimezonedInstance();
                // The change-log entry uses the new testcase id and is written only after all its
                // parameters were stored.
                ServiceLocator.getInserter().insertChange("7", "" + lastAddedId1, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "1", "(import)");
            }
          }

        }

      }
    } // for each testcase

    // update the executability status of the test
    if ( testId > 0 ) TestStatusUtils.updateExecutability("" + testId);
  }
}
