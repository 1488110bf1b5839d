/*
 * Imports folders and requirements from an XML DOM into the repository. It creates, renames, moves
 * or versions rows through ServiceLocator reader, inserter, updater and deleter calls. A caller
 * constructs the importer, which preloads lookup maps when updateExisting is set, and then calls
 * runImport, which loads custom-field and lock data before walking the tree. The walk goes from
 * top-level folder elements down through nested folder elements and handles each folder's
 * requirement elements, linking each requirement to specifications or tests depending on the
 * lifecycle setting. The counters, the preloaded maps, the connector index and an abort flag are
 * shared across the walk, and the flag unwinds the recursion after a database failure.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.LoginScreen;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance serves one import. Fields filled by the constructor and runImport are read
 * throughout the recursive walk, and the public counters add up across every folder and
 * requirement, so a caller can read totals after runImport returns. Nothing resets importAborted
 * or the counters, so reusing an instance carries them over.
 */
public class RequirementImporter2
    implements ImportTask, IConstantsThread {
  
  //###############################################################################
  //############################## internal variables #############################
  //###############################################################################

  public Node rootNode;
  /**
   * Read in importRequirements when a requirement with the same name already exists in the target
   * folder: 1 adds a new version, 3 creates a renamed copy, and any other value leaves the
   * requirement's content untouched.
   */
  private final short importMode;
  /**
   * Gates both the constructor's map loading and the synchronization branch in importRequirements.
   * When false, the requirement maps stay null and the sync branch is never entered, because its
   * condition short-circuits on this flag first.
   */
  private final boolean updateExisting;
  private final String userId;
  /**
   * Groups granted access to each newly inserted folder; a grant counts as successful only when
   * the returned count equals this vector's size.
   */
  private final Vector userGroups;
  private final CLocalization localization;

  /**
   * Filled only when updateExisting is true. Values are cast to CIdDescriptor and their id is
   * read, so a hit on an external id yields the existing requirement id.
   */
  HashMap requirementExternalIdMap; // maps external IDs onto existing requirements
  /**
   * Looked up with the requirement id and cast to CNameAndIdDescriptor, whose id is treated as the
   * folder the requirement currently sits in when deciding whether to move it.
   */
  HashMap requirementFolderMap; // maps existing requirement IDs onto name and folder id
  /**
   * Looked up with the requirement id and cast to CNameDescriptor, whose name is compared with the
   * XML name to decide on a rename. It is loaded once in the constructor and not updated by the
   * import.
   */
  HashMap requirementNameMap; // maps existing requirement IDs onto names
  /**
   * Holds specification ids or test ids, depending on the lifecycle flag checked in the
   * constructor; the same flag later decides whether linkSpecifications or linkTests reads it.
   */
  HashMap linkedExternalIdMap; // maps external IDs onto existing linked objects (specs/tests)
  /**
   * runImport replaces this with the reader's result before any requirement is processed, so the
   * initial empty Vector is never consulted during the walk.
   */
  Vector lockedRequirementIds = new Vector(); // locked requirement Ids
  /**
   * Incremented once for each requirement that parses and reaches either branch, before any
   * database write and before its id is resolved, so it counts attempts rather than successes.
   */
  int processedRequirementCount = 0;
  /**
   * Set by importSubFolders when a folder insert fails or importRequirements reports a failure.
   * Every recursion level, and importFolders, checks it after each subfolder call and returns,
   * which unwinds the whole walk.
   */
  private boolean importAborted = false; // set when a subfolder import stops the whole import

  /**
   * Both tables are built in runImport from the same custom-field XML and are passed, keyed by
   * field name, to ErrorHandler2.sendCustomFieldValues for every new requirement version.
   */
  Hashtable customFieldIds = null; // custom field name -> id
  Hashtable customFieldTypes = null; // custom field name -> type

  /**
   * Counts each inserted row: folders, fully successful group grants, requirements, versions,
   * version tags and external-id writes. For example, a new root folder whose group grant fully
   * succeeds adds 2.
   */
  public int insertedCount;
  /**
   * Counts failed inserts, most of which end the import; a partial group grant also counts here
   * but lets the import continue.
   */
  public int errorCount;
  /**
   * Counts versions attached to an existing requirement through moveRequirementTag, both in the
   * sync branch and in importMode 1.
   */
  public int contentUpdatedCount;
  /**
   * Counts failed renames, failed moves and failed version attachments on existing requirements.
   */
  public int syncErrorCount;

  //###############################################################################
  //################################### methods ###################################
  //###############################################################################

  public RequirementImporter2(final Node inpRootNode, final short inpImportMode,
      final boolean inpUpdateExisting, 
      final String inpUserId, final Vector inpUserGroups, final CLocalization inpLocalization, String outputPath) {

    // The lookup maps are loaded only when existing data may be updated; with updateExisting
    // false, all four maps stay null.
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");

    rootNode = inpRootNode;
    importMode = inpImportMode;
    updateExisting = inpUpdateExisting;
    userId = inpUserId;
    userGroups = inpUserGroups;
    localization = inpLocalization;
   
    if (updateExisting) {
        
      // The placeholders are filled by replaceFirst, so the query sent is SELECT DISTINCT
      // external_id, requirement_id FROM table_req_int WHERE !(external_id IS NULL), and the map
      // is keyed by external_id.
      requirementExternalIdMap = //all integrated objects with external_id
          ServiceLocator.getReader().queryMapByStringId((short) 999, 
              "SELECT DISTINCT external_id, #id# FROM #table# WHERE !(external_id IS NULL)".
              replaceFirst("#id#", "requirement_id").
              replaceFirst("#table#", "table_req_int"));
      System.err.println("- - - - requirementExternalIdIdHashMap = " + requirementExternalIdMap);

      // This map and the next are built from the same SELECT with different first arguments, and
      // the casts in importRequirements expect folder descriptors here and name descriptors in the
      // next one, both keyed by requirement_id.
      requirementFolderMap =
          ServiceLocator.getReader().queryMapById((short) 1020,
              "SELECT requirement_id, requirement_name, folder_id FROM table_req_int");
      System.err.println("- - - - requirementIdFolderIdHashMap = " + requirementFolderMap);
    
      requirementNameMap =
          ServiceLocator.getReader().queryMapById((short) 1001,
              "SELECT requirement_id, requirement_name, folder_id FROM table_req_int");
      System.err.println("- - - - requirementIdNameHashMap = " + requirementNameMap);

      // The lifecycle flag picks the table that external ids are read from. importRequirements
      // checks the same flag to choose linkSpecifications or linkTests, so both decisions agree as
      // long as the flag does not change during the import.
      if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
      linkedExternalIdMap =
          ServiceLocator.getReader().queryMapByStringId((short) 999, 
              "SELECT DISTINCT external_id, #id# FROM #table# WHERE !(external_id IS NULL)".
              replaceFirst("#id#", "specification_id").
              replaceFirst("#table#", "table_spec"));
      System.err.println("- - - - linkedExternalIdIdHashMap (spec) = " + linkedExternalIdMap);
      }
      else {
          linkedExternalIdMap =
        	      ServiceLocator.getReader().queryMapByStringId((short) 999, 
                  "SELECT DISTINCT external_id, #id# FROM #table# WHERE !(external_id IS NULL)".
                  replaceFirst("#id#", "test_id").
                  replaceFirst("#table#", "table_test"));
          System.err.println("- - - - linkedExternalIdIdHashMap (test) = " + linkedExternalIdMap);
      }

    }

  }

  /**
   * Custom-field tables and the locked id list must be loaded before importFolders runs, because
   * importRequirements reads them for every requirement.
   */
  public void runImport() {

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "starting importing thread...");
    
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "-------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "importing requirements...");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "-------------------------");

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing custom fields...");
    // The same XML string is parsed twice, once mapping each field name to its id and once to its
    // type, so custom fields in the import XML are matched by name.
    final String customFieldDataXmlStr =
        ServiceLocator.getReader().getCustomFieldsXml((short) 4, false, 0, 0);

    customFieldIds =
        CConversionUtils.xmlListToStringStringHashtable(customFieldDataXmlStr, "name", "id");
    customFieldTypes =
        CConversionUtils.xmlListToStringStringHashtable(customFieldDataXmlStr, "name", "type");
    
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving locked items...");
    // Requirements whose ids are in this list are skipped in the sync branch: they get no rename,
    // move, new version or link.
    lockedRequirementIds =
        ServiceLocator.getReader().getRequirementObjects();

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
        "---------------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
        "Existing Requirement Custom Fields");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
        "---------------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
        "Name:Id   ==> " + customFieldIds);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
        "Name:Type ==> " + customFieldTypes);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
        "---------------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
        "Existing locked Requirements");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
        "---------------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
        "Ids       ==> " + lockedRequirementIds);
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
        "---------------------------------------------------");

    // Import folders
   importFolders(rootNode);
  }

  //###############################################################################
  private void importFolders(final Node inpRootNode) {

	  // Stored in a field because linkSpecifications and linkTests use it to scope link deletion
	  // and insertion. A negative index ends the import before any folder is read, leaving all
	  // counters unchanged.
	  connectorIndex = RequirementUtils.findIntegratedConnectorIndex();

	  if(connectorIndex < 0) {
	    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Could import if there is no Integrated connector configured!");
	    return;
	  }

    int nextId;
    // Only direct folder children of the root are selected here; deeper ones are handled by
    // importSubFolders.
    final NodeList folderList = CXmlDocumentFactory.getNodeObjListFromXPath(inpRootNode, "folder");
    
    // An XML with no top-level folder element counts as one error, and nothing else happens.
    if (folderList.getLength() <= 0) {
      errorCount++;
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "There are no folder to import!");
      return;
    }

    for (int i = 0; i < folderList.getLength(); i++) {
    	
      final Node currentFolderNode = folderList.item(i);
      // Each folder element needs a name attribute, because getNamedItem returns null without it
      // and the dereference throws out of runImport. The name has forbidden characters replaced
      // and is then cut to its first 128 characters.
      final String currentFolderName =
          CTextUtils.left(CTextUtils.replaceForbiddenCharacters(currentFolderNode.getAttributes().getNamedItem("name").getNodeValue()),
          128);
      // The text or CDATA of the description child is converted with htmlToPseudoHtml before it is
      // stored with a new folder.
      final String currentFolderDescription =
          CConversionUtils.htmlToPseudoHtml(CXmlDocumentFactory.getNodeTextOrCDataContent
          (CXmlDocumentFactory.getNodeFromXPath(currentFolderNode, "description")));
      
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating root folder: " + currentFolderName);
      
      // create folder
        nextId = ServiceLocator.getReader().findIdByFields(
            "table_folder", "folder_name", currentFolderName,
            "folder_id_2", "3", "category_id", "1");
        // Root folders are looked up by name, with the fixed value 3 in folder_id_2 and category
        // 1; importSubFolders passes the parent folder id in that same slot. A positive id means
        // the folder is reused, and none of the insert, grant or audit steps run.
        if (nextId <= 0) {
        	
            nextId =
                ServiceLocator.getInserter().insertCategoryFolder(
                    currentFolderName, "3", "1",
                    currentFolderDescription);
            // A failed root insert ends the import directly, without setting importAborted and
            // without granting folder access.
            if (nextId <= 0) {
              errorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                  localization.getTerm("error.content.Sql_error"));
              return;
            }
            insertedCount++;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
                "inserted root folder " + currentFolderName + " - id=" + nextId);

            // grant folder access to the user's groups
            if (userGroups.size() > 0) {
              // Grants are made only for newly inserted folders; a reused folder keeps whatever
              // access it already had.
              int result =
                  ServiceLocator.getInserter().addUserGroupsToFolder(userGroups, "" + nextId);
              
              // A partial grant, for example 1 of 2 groups, counts one error but does not stop the
              // import.
              if (result != userGroups.size()) {
                errorCount++;
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                "number of inserted access rights: " + result + " - should be " + userGroups.size()
                    + " !!!");
              } else {
                insertedCount++;
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
                    "inserted folder " + currentFolderName + " in user's user groups");
              }
            }

            // add audit record
            final Calendar nowDate = CCalendarUtils.getTimezonedInstance();
            // An audit record is written only for inserted folders, with the current time
            // formatted by CCalendarUtils and the importing user's id.
            ServiceLocator.getInserter().insertChange("3", "" + nextId,
                CCalendarUtils.calendarToString(nowDate), userId, "1", "(import)");
        } else { 
        	CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "root folder " + currentFolderName + " already exists (id=" + nextId + ")");
        }
        
        // treat subfolders
        importSubFolders(currentFolderNode, nextId);
        // Subfolders of a root folder are imported before that folder's own requirements, which is
        // the reverse of the order inside importSubFolders. A failure anywhere below returns here
        // before those requirements are touched.
        if (importAborted) return;

        // create new requirements that this folder contains
        if (importRequirements(currentFolderNode, nextId)) return;
    }
    
    // Reached only when every root folder, its subtree and its requirements finished without a
    // failed write; each early return above skips this call.
    LoginScreen.grantFolderAccess();
  }

  //###############################################################################
  private void importSubFolders(final Node inpFolderNode, final int inpFolderId) {

    int nextId;
    String currentFolderName;
    String currentFolderDescription;
    // Selects direct folder children of this folder. An empty list ends the call at once, which is
    // what stops the recursion at leaf folders.
    final NodeList folderList = CXmlDocumentFactory.getNodeObjListFromXPath(inpFolderNode, "folder");
    
    for (int i = 0; i < folderList.getLength(); i++) {
    	
      final Node currentFolderNode = folderList.item(i);
      currentFolderName =
          CTextUtils.left(CTextUtils.replaceForbiddenCharacters(currentFolderNode.getAttributes().getNamedItem("name").getNodeValue()),
          128);
      currentFolderDescription =
          CConversionUtils.htmlToPseudoHtml(CXmlDocumentFactory.getNodeTextOrCDataContent(CXmlDocumentFactory.getNodeFromXPath(currentFolderNode, "description")));
      
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating folder: " + currentFolderName);

      // The lookup is by name within the parent folder id, so the same name may exist under
      // different parents. A hit reuses that folder without a grant or audit record.
      nextId = ServiceLocator.getReader()
    		  .findIdByFields("table_folder", "folder_name",
            currentFolderName, "folder_id_2", "" + inpFolderId, "category_id", "1");
      if (nextId <= 0) {
    	  
          // create folder
          nextId =
              ServiceLocator.getInserter().insertCategoryFolder(currentFolderName,
                  "" + inpFolderId, "1", currentFolderDescription);
          if (nextId <= 0) {
            errorCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                localization.getTerm("error.content.Sql_error"));
            // Unlike the root case, the flag must be set here, because this return only leaves one
            // recursion level; the callers above check importAborted to stop.
            importAborted = true;
            return;
          }
          insertedCount++;
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + currentFolderName + " - id="
              + nextId);

          // grant folder access to the user's groups
          if (userGroups.size() > 0) {
            // The same rule as for root folders applies: the grant count is compared with the
            // group count, and a shortfall counts an error without stopping.
            int result = ServiceLocator.getInserter().addUserGroupsToFolder(userGroups, "" + nextId);
            if (result != userGroups.size()) {
              errorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
              "number of inserted access rights: " + result + " - should be " + userGroups.size()
                  + " !!!");
            } else {
              insertedCount++;
              CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
                  "inserted folder " + currentFolderName + " in user's user groups");
            }
          }

          // add audit record
          final Calendar nowDate = CCalendarUtils.getTimezonedInstance();
          // The audit record for an inserted subfolder carries the same fields as for a root
          // folder.
          ServiceLocator.getInserter().insertChange("3", "" + nextId,
              CCalendarUtils.calendarToString(nowDate), userId, "1", "(import)");
      } else {
    	  
    	  // A reused folder still receives this element's requirements and subfolders below.
    	  CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "folder " + currentFolderName + " already exists (id=" + nextId + ")");
          
      }

      // create new requirements that this folder contains
      if (importRequirements(currentFolderNode, nextId)) {
        // Here a folder's requirements come before its subfolders. A true result means a database
        // write failed, so the flag is set for every caller above.
        importAborted = true;
        return;
      }
      
      // recursive call!
      importSubFolders(currentFolderNode, nextId);
      // The recursion depth follows the XML nesting, and each level returns as soon as a deeper
      // level has set importAborted.
      if (importAborted) return;
    }
  }

  //###############################################################################
  private boolean importRequirements(final Node inpFolderNode, final int inpFolderId) {

    int nextId;
    String currentRequirementName;
    String requirementIdAttribute;
    String requirementExternalId;
    String currentRequirementPriority;
    String currentRequirementStatus;
    String currentRequirementType;
    String currentRequirementDescription;
    Node currentRequirementNode;
    // Returns true only to signal that the import must stop after a failed write. Malformed
    // elements, unresolved ids and locked requirements are skipped and the loop goes on, so an
    // empty list or a fully processed one returns false.
    final NodeList requirementList =
        CXmlDocumentFactory.getNodeObjListFromXPath(inpFolderNode, "requirement");
    
    for (int i = 0; i < requirementList.getLength(); i++) {
    	
      // Optional values are reset on each iteration so that an attribute from the previous element
      // cannot carry over to the next. Status and priority fall back to 10 and 20 when absent.
      requirementIdAttribute = null;
      requirementExternalId = null;
      currentRequirementStatus = "10";
      currentRequirementPriority = "20";

      try {
        currentRequirementNode = requirementList.item(i);
        // The name is required: without it the outer catch logs the problem and skips the element.
        // It is cleaned and cut to 128 characters like folder names.
        currentRequirementName =
            CTextUtils
                .left(CTextUtils.replaceForbiddenCharacters(currentRequirementNode
                    .getAttributes().getNamedItem("name").getNodeValue()),
                    128);
        
        // Each optional attribute has its own try, because getNamedItem returns null when the
        // attribute is absent, and the resulting exception must leave the default in place instead
        // of skipping the element.
        try {
          // id
          requirementIdAttribute = currentRequirementNode.getAttributes().getNamedItem("id").getNodeValue();
        } catch (Exception e) {
          // optional attribute
        }

        try {
          // external_id
          requirementExternalId =
              currentRequirementNode.getAttributes().getNamedItem("external_id").getNodeValue();
        } catch (Exception e) {
          // optional attribute
        }

        try {
          // priority
          currentRequirementPriority = currentRequirementNode.getAttributes().getNamedItem("priority").getNodeValue();
        } catch (Exception e) {
          // optional attribute
        }
        
        try {
          // status
            currentRequirementStatus = currentRequirementNode.getAttributes().getNamedItem("status").getNodeValue();
        } catch (Exception e) {
          // optional attribute
        }
        
        // The type attribute has no try of its own, so an element without it is skipped by the
        // outer catch, just like one without a name.
        currentRequirementType = currentRequirementNode.getAttributes().getNamedItem("type").getNodeValue();
        currentRequirementDescription =
            CConversionUtils.htmlToPseudoHtml(CXmlDocumentFactory.getNodeTextOrCDataContent(CXmlDocumentFactory.getNodeFromXPath(currentRequirementNode,
                "description")));
      } catch (Exception e) {
    	  
        // A malformed element only produces a trace and a stack trace; it is not counted in
        // errorCount or processedRequirementCount.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Requirement xml node is not formated properly!");
        e.printStackTrace();
        continue;
      }

      boolean requirementAlreadyExists = false;
      
      // The id attribute counts only if the lookup returns a positive id. An id that does not
      // exist in table_req_int falls through to the external_id check or to the name-based branch.
      if (requirementIdAttribute != null) {
    	  // there is id
    	  requirementAlreadyExists = 
    			  ServiceLocator.getReader().findIdByNameAndFolder("table_req_int", "requirement_id", 
    		          requirementIdAttribute) > 0 ? true : false;
      }
    		  
      // The sync branch needs updateExisting plus either a found id or a known external_id. For
      // example, id="42" that exists in the database leads here. So does no id with
      // external_id="R1" present in requirementExternalIdMap. An id="42" that does not exist, with
      // no known external_id, goes to the name-based branch.
      if ((updateExisting) && ((requirementIdAttribute != null && requirementAlreadyExists != false) || 
    		  (requirementExternalId != null && requirementExternalIdMap.get(requirementExternalId) != null))) { 

        CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "synchronizing requirement: "
            + currentRequirementName);
        
        // The value -1 survives only if neither lookup resolves, and in that case continue runs
        // before the id is used. The requirement has already been counted as processed by then.
        int currentRequirementId = -1;

        processedRequirementCount++;
        
        // An "id" attribute takes precedence over external_id. If it is absent, not in the database or not numeric,
        // parseInt throws and the external_id lookup is tried. If neither resolves, the
        // requirement is skipped with continue.
        try {
        	
          // requirement found by ID
          currentRequirementId = Integer.parseInt(requirementAlreadyExists ? requirementIdAttribute : null);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "this requirement " + currentRequirementId
              + " is already in the database");
              
        } catch (Exception e) {
        	
            // requirement found by external ID
            try {
              // A missing key yields null, so reading .id throws and reaches the inner catch.
              currentRequirementId = ((CIdDescriptor) requirementExternalIdMap.get(requirementExternalId)).id;
              CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "this requirement " + requirementExternalId
                  + " is already in the database with id: " + requirementExternalIdMap.get(requirementExternalId));
            } catch (Exception ez) {
            	
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "couldn't parse requirement id!");
              continue;
            }
        }

        int result;
        
        // contains compares against an autoboxed Integer, so only Integer elements equal to the id
        // match. A locked requirement is left entirely unchanged, including its links.
        if (lockedRequirementIds.contains(currentRequirementId)) {
        	
          CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "the requirement "
              + currentRequirementId + " already exists AND IS LOCKED (frozen or digitally signed) so we can't update/rename/move it !!!");
              CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "skipping this import...");
              
        } else {
        	
              CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "check if we need to rename the current requirement (compare current name with the name in this XML)...");
              	 // A rename is considered only when a name descriptor exists for this id.
              	 final CNameDescriptor currentRequirementNameDescriptor = (CNameDescriptor) requirementNameMap.get(currentRequirementId);
              	
              	 if (currentRequirementNameDescriptor != null) {

              		final String currentRequirementNameInDb = currentRequirementNameDescriptor.name; 
              		final String currentRequirementNewName = currentRequirementName;
              		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "requirementNewName     = " + currentRequirementNewName);
                
              		// This is an exact, case-sensitive comparison of the stored name with the
              		// cleaned and truncated XML name.
              		if (!currentRequirementNameInDb.equals(currentRequirementNewName)) {
              			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "renaming requirement to " + currentRequirementNewName);
                
              			result = ServiceLocator.getUpdater().updateRequirementName("" + currentRequirementId, currentRequirementName);
              			// Only a non-negative result writes an audit record holding "old --> new".
              			// A negative one counts a sync error, and processing continues with the
              			// move and the new version.
              			if (result >= 0) {
              			// add audit record
              				final Calendar nowDate = CCalendarUtils.getTimezonedInstance();
              				ServiceLocator.getInserter().insertChange("4", "" + currentRequirementId, 
              						CCalendarUtils.calendarToString(nowDate), userId, "15", currentRequirementNameInDb + " --> " + currentRequirementNewName);
              			} else {
              				syncErrorCount++;
              				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "synchronization error: couldn't rename requirement "
                    + currentRequirementName + "!");
              			}
              		}
              	}
                
              	CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "check if we need to" + " move the current requirement "
              			+ "(compare current path with the path in this XML)...");
              	final CNameAndIdDescriptor currentRequirementFolderDescriptor = (CNameAndIdDescriptor) requirementFolderMap.get(currentRequirementId);
                
              	if (currentRequirementFolderDescriptor != null) {

              		final int currentRequirementFolderIdInDb = currentRequirementFolderDescriptor.id;
              		// Folder paths rather than ids are compared, both produced by the tree
              		// manager: one from the stored folder id in requirementFolderMap and one from
              		// the target inpFolderId.
              		final String currentRequirementPathInDb = ServiceLocator.getTreeManager().refreshFolderPath(currentRequirementFolderIdInDb);
                
              		final String currentRequirementNewPath = ServiceLocator.getTreeManager().refreshFolderPath(inpFolderId);
              		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "requirementNewPath = " + currentRequirementNewPath);
                
              		// Different paths trigger a move to inpFolderId; equal paths leave the
              		// requirement where it is, even if the folder ids differ.
              		if (!currentRequirementPathInDb.equals(currentRequirementNewPath)) {
              			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "moving requirement to folder " + inpFolderId);
                
              			result = ServiceLocator.getUpdater().moveRequirementToFolder("" + currentRequirementId, "" + inpFolderId);
              			// A failed move counts a sync error but does not stop the new version
              			// below.
              			if (result >= 0) {
              				// add audit record
              				final Calendar nowDate = CCalendarUtils.getTimezonedInstance();
              				// The audit text joins the bracketed id of the target folder with the
              				// name from the folder descriptor.
              				ServiceLocator.getInserter().insertChange("4", "" + currentRequirementId, 
              						CCalendarUtils.calendarToString(nowDate), userId, "90", NodeInfo2.bracketedIdFor((short) 3, inpFolderId) + " " + currentRequirementFolderDescriptor.name);
              			} else {
              				syncErrorCount++;
              				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "synchronization error: couldn't move requirement "
                    + currentRequirementName + "!");
              			}
              		}
              	}
                
                // create new version

                String currentRequirementCoverage;

                // get revision
                int latestRevision = 1;
                // The latest revision is read as text, and a non-numeric value keeps the default
                // of 1. For example, "4" gives nextRevision 5, and an unreadable value gives 2.
                try {
                	latestRevision = Integer.parseInt(ServiceLocator.getReader().latestRequirementRevision("" + currentRequirementId));
                } catch (NumberFormatException e) {
                	// keep the default revision
                }
                int nextRevision = latestRevision + 1;
                
                // The existing coverage is carried into the new version, whereas brand new
                // requirements below start with coverage 0.
                currentRequirementCoverage = ServiceLocator.getReader().getRequirementCoverage("" + currentRequirementId);

                // create the new version
                nextId =
                    ServiceLocator.getInserter().createRequirementData("" + currentRequirementId, currentRequirementDescription, currentRequirementType,
                        currentRequirementPriority, currentRequirementStatus, currentRequirementCoverage, "" + nextRevision);
                // A failed version insert aborts the whole import by returning true.
                if (nextId <= 0) {
                  errorCount++;
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement content "
                      + currentRequirementName + " failed!");
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                      localization.getTerm("error.content.Sql_error"));
                  return true;
                }
                insertedCount++;
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement content "
                    + currentRequirementName + " - id=" + nextId);

                // attach version to requirement
                result = ServiceLocator.getInserter().moveRequirementTag("" + currentRequirementId, "" + nextId);
                // The new version is attached to the requirement; a failure counts a sync error
                // and aborts.
                if (result <= 0) {
                  syncErrorCount++;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                        localization.getTerm("error.content.Sql_error"));
                    return true;
                }
                contentUpdatedCount++;

                // create custom field values
                result =
	                ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(currentRequirementNode,
	                    "customField"), customFieldIds, customFieldTypes, "" + nextId, false);
                // Custom field values are attached to the new version id (nextId), not to the
                // requirement id. A result of 0 or less aborts without changing errorCount.
                if (result <= 0) {
	                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
	                    localization.getTerm("error.content.Sql_error"));
	                return true;
                }

                // add audit record
                final Calendar nowDate = CCalendarUtils.getTimezonedInstance();
                // The audit record for a synced requirement is written only after the version and
                // its custom fields succeed.
                ServiceLocator.getInserter().insertChange("4", 
                    "" + currentRequirementId, CCalendarUtils.calendarToString(nowDate), userId, "1", "(import)");

                // mapping: requirements - specifications (or tests)
                if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                    // Links are rebuilt only for requirements that were not locked.
                    linkSpecifications(currentRequirementNode, currentRequirementId);
                } else {
                	linkTests(currentRequirementNode, currentRequirementId);
                }
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement "
                    + currentRequirementName + " - id=" + currentRequirementId);
            }
      
      } else {
    	  
        // This branch is reached when updateExisting is false, or when neither the id nor the
        // external_id resolved.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating or updating requirement: "
            + currentRequirementName);
        
        int currentRequirementId = -1;

        processedRequirementCount++;
        // The lookup matches the exact name within the target folder: a hit is treated as the same
        // requirement, and a miss creates a new one.
        nextId = ServiceLocator.getReader().findIdByNameInFolder(
            "table_req_int", "requirement_name",
            currentRequirementName, "folder_id", "" + inpFolderId);
        
        if(nextId > 0) {
        CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "requirement " + currentRequirementName + " already exists (id="
            + nextId + ")");
            currentRequirementId = nextId;
            // With updateExisting, the XML external_id is written onto the matched requirement, so
            // a later import carrying the same external_id can take the sync branch. A failed
            // write aborts.
            if(updateExisting && requirementExternalId != null) {
	            // link external_id
	            nextId = 
	            	ServiceLocator.getUpdater().setExternalId(requirementExternalId, currentRequirementId, "table_req_int", "requirement_id");
	            if (nextId <= 0) {
	              errorCount++;
	              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement external id "
	                  + requirementExternalId + " failed!");
	              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
	                  localization.getTerm("error.content.Sql_error"));
	              return true;
	            }
	            insertedCount++;
            }
            // importMode decides what happens to a same-named requirement: 1 and 3 are handled,
            // and any other value only logs.
            if (importMode == 1) {
                // new version

                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "updating requirement " + currentRequirementName + "...");

                // get revision
                int latestRevision = 1;
                // The same revision rule as in the sync branch applies: a non-numeric latest
                // revision keeps 1, giving revision 2.
                try {
                	latestRevision = Integer.parseInt(ServiceLocator.getReader().latestRequirementRevision("" + currentRequirementId));
                } catch (NumberFormatException e) {}
                int nextRevision = latestRevision + 1;
                
                String currentRequirementCoverage = ServiceLocator.getReader().getRequirementCoverage("" + currentRequirementId);

                // create the new version
                nextId =
                    ServiceLocator.getInserter().createRequirementData(
                        "" + currentRequirementId, currentRequirementDescription,
                        currentRequirementType, currentRequirementPriority,
                        currentRequirementStatus, currentRequirementCoverage, "" + nextRevision);
                if (nextId <= 0) {
                  errorCount++;
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement content "
                      + currentRequirementName + " failed!");
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                      localization.getTerm("error.content.Sql_error"));
                  return true;
                }
                insertedCount++;
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement content "
                    + currentRequirementName + " - id=" + nextId);

                    // attach version to requirement
                    int result = ServiceLocator.getInserter().moveRequirementTag("" + currentRequirementId, "" + nextId);
                    if (result <= 0) {
                      syncErrorCount++;
                      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                          localization.getTerm("error.content.Sql_error"));
                      return true;
                    }
                    contentUpdatedCount++;

                // create custom field values
                if (ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(currentRequirementNode,
                      "customField"), customFieldIds, customFieldTypes, "" + nextId, false) <= 0) {
                  // A custom field failure aborts here too, after the version has already been
                  // attached.
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                      localization.getTerm("error.content.Sql_error"));
                  return true;
                }

                // add audit record
                final Calendar nowDate = CCalendarUtils.getTimezonedInstance();
                ServiceLocator.getInserter().insertChange("4", "" + currentRequirementId, CCalendarUtils.calendarToString(nowDate),
                    userId, "1", "(import)");
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + currentRequirementName
                    + " - id=" + currentRequirementId);
            } else if (importMode == 3) {
                // dynamically renamed requirement

                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating dynamically renamed requirement "
                    + currentRequirementName + "...");

                // create requirement
                final String newRequirementName =
                    UniqueNameGenerator.makeNewName("table_req_int", "requirement_name", "folder_id", CTextUtils
                        .left(currentRequirementName, 113), inpFolderId);
                // The base name is cut to 113 characters before UniqueNameGenerator derives a name
                // not yet used in the folder, and the copy is created as a new requirement under
                // that name.
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "new name: " + newRequirementName);

                nextId =
                    ServiceLocator.getInserter().createIntegratedRequirement("" + inpFolderId,
                        newRequirementName);
                if (nextId <= 0) {
                  errorCount++;
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement "
                      + currentRequirementName + " failed!");
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                      localization.getTerm("error.content.Sql_error"));
                  return true;
                }
                insertedCount++;
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + currentRequirementName
                    + " - id=" + nextId);
                // nextId is reused for several ids: at this point it still holds the requirement
                // id, which the content insert below receives; afterwards it holds the version id
                // used for tagging and custom fields.
                currentRequirementId = nextId;

                // create content
                nextId =
                    ServiceLocator.getInserter().createRequirementData("" + nextId,
                        currentRequirementDescription, currentRequirementType,
                        currentRequirementPriority, currentRequirementStatus, "0", "1"); 
                // New content starts with coverage 0 and revision 1.
                if (nextId <= 0) {
                  errorCount++;
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement content "
                      + currentRequirementName + " failed!");
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                      localization.getTerm("error.content.Sql_error"));
                  return true;
                }
                insertedCount++;
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement content "
                    + currentRequirementName + " - id=" + nextId);

                // set version status
                int result = ServiceLocator.getInserter().tagRequirement("" + nextId, "10");
                // The new version is tagged with 10 using the version id; a failure aborts.
                if (result <= 0) {
                    errorCount++;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                        localization.getTerm("error.content.Sql_error"));
                    return true;
                }
                insertedCount++;

                // create custom field values
                if (ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(currentRequirementNode,
                      "customField"), customFieldIds, customFieldTypes, "" + nextId, false) <= 0) {
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                      localization.getTerm("error.content.Sql_error"));
                  return true;
                }

                // add audit record
                final Calendar nowDate = CCalendarUtils.getTimezonedInstance();
                // The audit record is keyed by the new copy's id, not by the id of the same-named
                // requirement found earlier.
                ServiceLocator.getInserter().insertChange("4", "" + currentRequirementId, CCalendarUtils.calendarToString(nowDate),
                    userId, "1", "(import)");
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + currentRequirementName
                    + " - id=" + currentRequirementId);
            } else {
              // Any other importMode leaves the existing requirement's content unchanged, but its
              // links are still rebuilt below.
              CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "skipping requirement "
                  + currentRequirementName + "...");
            }
        } else {

            // create requirement
            nextId = ServiceLocator.getInserter().createIntegratedRequirement("" + inpFolderId, currentRequirementName);
            // A brand new requirement is created under its XML name in the target folder; a
            // failure aborts.
            if (nextId <= 0) {
              errorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement "
                  + currentRequirementName + " failed!");
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                  localization.getTerm("error.content.Sql_error"));
              return true;
            }
            
            insertedCount++;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement "
                + currentRequirementName + " - id=" + nextId);
            currentRequirementId = nextId;
            
            // The external id is written right after creation, so a later import with
            // updateExisting can find this row by it.
            if(updateExisting && requirementExternalId != null) {
	            // link external_id
	            nextId = ServiceLocator.getUpdater().setExternalId(requirementExternalId, currentRequirementId, "table_req_int", "requirement_id");
	            if (nextId <= 0) {
	              errorCount++;
	              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement external id "
	                  + requirementExternalId + " failed!");
	              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
	                  localization.getTerm("error.content.Sql_error"));
	              return true;
	            }
	            insertedCount++;
            }

            // create content
            nextId =
                ServiceLocator.getInserter().createRequirementData("" + currentRequirementId,
                    currentRequirementDescription, currentRequirementType,
                    currentRequirementPriority, currentRequirementStatus, "0", "1"); 
            // As with mode 3, the content gets coverage 0 and revision 1, and the version is then
            // tagged with 10.
            if (nextId <= 0) {
              errorCount++;
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement content "
                  + currentRequirementName + " failed!");
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                  localization.getTerm("error.content.Sql_error"));
              return true;
            }
            insertedCount++;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement content "
                + currentRequirementName + " - id=" + nextId);

              // set version status
              int result = ServiceLocator.getInserter().tagRequirement("" + nextId, "10");
              if (result <= 0) {
                  errorCount++;
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                      localization.getTerm("error.content.Sql_error"));
                  return true;
              }
              insertedCount++;

            // create custom field values
            if (ErrorHandler2.sendCustomFieldValues(CXmlDocumentFactory.getNodeObjListFromXPath(currentRequirementNode,
                  "customField"), customFieldIds, customFieldTypes, "" + nextId, false) <= 0) {
              // Custom field values are attached to the version id held in nextId.
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                  localization.getTerm("error.content.Sql_error"));
              return true;
            }

            // add audit record
            final Calendar nowDate = CCalendarUtils.getTimezonedInstance();
            // The audit record is written only after the requirement, its content, its tag and its
            // custom fields all succeed.
            ServiceLocator.getInserter().insertChange("4", "" + currentRequirementId, CCalendarUtils.calendarToString(nowDate),
                userId, "1", "(import)");
        }

        // mapping: requirement - specifications (or tests)
        if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            // Runs for every requirement in this branch: new ones, mode 1 and mode 3 matches, and
            // also matches skipped by other modes. currentRequirementId is the matched or newly
            // created id.
            linkSpecifications(currentRequirementNode, currentRequirementId);
        } else {
            linkTests(currentRequirementNode, currentRequirementId);
        }

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement "
            + currentRequirementName + " - id=" + currentRequirementId);

      }
    }
      
    // Every element was handled without a failed write, so the callers go on.
    return false;
  }
  
  //###############################################################################
  private int connectorIndex = -1;
   
  /**
   * This method creates the following links:<br>
   * - between requirement and specifications
   */
  private void linkSpecifications(final Node inpRequirementNode, final int inpRequirementId) {

	    int insertCount;
	    // Only direct specification children of the requirement element are read. When none of
	    // them resolve, nothing is deleted or written.
	    final NodeList specificationsList =
	      CXmlDocumentFactory.getNodeObjListFromXPath(inpRequirementNode, "specification");

	    final Vector specificationIds = new Vector();
	    
	    for (int i = 0; i < specificationsList.getLength(); i++) {
	    	int specificationId = -1;
	    	String specificationExternalId = "";
	    	try {
	    		final Node specificationNode = specificationsList.item(i);
	    		try {
	    			// A numeric id attribute takes precedence; a missing or non-numeric id throws
	    			// and falls back to the external_id.
	    			specificationId = Integer.parseInt(specificationNode.getAttributes().getNamedItem("id").getNodeValue());
	    			specificationIds.add(specificationId);
	    		} catch (Exception e) {
	    			try { 
	    				// resolve external_id
	    				specificationExternalId =
	    						specificationNode.getAttributes().getNamedItem("external_id").getNodeValue();
	    				// The external id is resolved through linkedExternalIdMap. An unknown
	    				// external_id, a missing attribute, or a null map (when updateExisting was
	    				// false) throws here, and the empty catch drops the entry without a trace.
	    				specificationIds.add(((CIdDescriptor) linkedExternalIdMap.get(specificationExternalId)).id);
	    			} catch (Exception e1) {
	    			}
	    		}
	    	} catch (Exception e) {
	    		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Specification xml node is not formated properly!");
	    		e.printStackTrace();
	    		continue;
	    	}
	    }

	    // remove duplicates
	    final HashSet specificationUniqueIds = new HashSet();
	    // For example, ids 5, 5 and 7 give specificationIds of size 3 and a unique set {5, 7} of
	    // size 2. The set's iteration order is the HashSet's, not the XML order.
	    specificationUniqueIds.addAll(specificationIds);

	    final Vector uniqueSpecificationIds = new Vector(specificationUniqueIds);

	    // create links
	    if (uniqueSpecificationIds.size() > 0) {

	    	CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating/updating links from requirement " + inpRequirementId + " to specification ids " + uniqueSpecificationIds + "...");

	    	// Existing links for this requirement under the current connector index are removed
	    	// first, so the XML list replaces them. This happens only when at least one id
	    	// resolved; otherwise the old links stay.
	    	ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", "" + connectorIndex, "table_req_spec", "requirement_id", "" + inpRequirementId);

	    	// The returned count is compared with the unique id count below.
	    	insertCount = ServiceLocator.getInserter().insertRequirementSpecLink(connectorIndex, specificationIds, "" + inpRequirementId);

	    	// A mismatch is only logged: no counter changes, and neither the audit record nor the
	    	// coverage sync runs.
	    	if (insertCount != uniqueSpecificationIds.size()) {
	    		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement " + inpRequirementId + " links failed!");
	    	} else {
	    		// add audit record
	    		final Calendar nowDate = CCalendarUtils.getTimezonedInstance();
	    		// The audit record lists the unique ids as formatted by BracketedList.
	    		ServiceLocator.getInserter().insertChange("4", "" + inpRequirementId,
	    				CCalendarUtils.calendarToString(nowDate), userId, "20", 
	    				new BracketedList((short) 5, uniqueSpecificationIds).formatItems());

	    		// sync requirement coverage score
	    		RequirementUtils.syncRequirement(null, null, inpRequirementId, insertCount > 0 ? true : false);
	    	}
	    }
	  }

	  /**
	   * This method creates the following links:<br>
	   * - between requirement and tests
	   */
	  private void linkTests(final Node inpRequirementNode, final int inpRequirementId) {
		    // Follows the same flow as linkSpecifications, using test elements, table_req_test and
		    // insertRequirementTestLink, and also writes debugging lines to stderr.
		    System.err.println("- - - -  requirementId 5 =" + inpRequirementId);
		  
		    int insertCount;
		    final NodeList testsList =
		      CXmlDocumentFactory.getNodeObjListFromXPath(inpRequirementNode, "test");

		    Vector testIds = new Vector();
		    
		    for (int i = 0; i < testsList.getLength(); i++) {
		    	int testId = -1;
		    	String testExternalId = "";
		    	try {
		    		final Node testNode = testsList.item(i);
		    		try {
		    			// A numeric id attribute takes precedence; otherwise the external_id is
		    			// looked up in linkedExternalIdMap.
		    			testId = Integer.parseInt(testNode.getAttributes().getNamedItem("id").getNodeValue());
		    			testIds.add(testId);
		    		} catch (Exception e) {
		    			try { 
		    				// resolve external_id
		    				testExternalId =
		    						testNode.getAttributes().getNamedItem("external_id").getNodeValue();
		    				// An unresolved external id, a missing attribute or a null map throws
		    				// here, and the test is dropped without a trace.
		    				testIds.add(((CIdDescriptor) linkedExternalIdMap.get(testExternalId)).id);
		    			} catch (Exception e1) {
		    			}
		    		}
		    	} catch (Exception e) {
		    		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Test xml node is not formated properly!");
		    		e.printStackTrace();
		    		continue;
		    	}
		    }

		    // remove duplicates
		    final HashSet testUniqueIds = new HashSet();
		    // Duplicates collapse in the set; for example, test ids 3, 3 give one unique id.
		    testUniqueIds.addAll(testIds);

		    final Vector uniqueTestIds = new Vector(testUniqueIds);

		    // create links
		    if (uniqueTestIds.size() > 0) {

		    	CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating/updating links from requirement " + inpRequirementId + " to test ids " + uniqueTestIds + "...");

		    	// The old links under this connector index are deleted only when at least one test
		    	// id resolved, and are then replaced by the inserted ones.
		    	ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", "" + connectorIndex, "table_req_test", "requirement_id", "" + inpRequirementId);

		    	insertCount = ServiceLocator.getInserter().insertRequirementTestLink(connectorIndex, testIds, "" + inpRequirementId);

		    	// A mismatch between the inserted count and the unique count skips the audit
		    	// record and the coverage sync.
		    	if (insertCount != uniqueTestIds.size()) {
		    		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement " + inpRequirementId + " links failed!");
		    	} else {
		    		// add audit record
		    		System.err.println("- - - -  requirementId 10 =" + inpRequirementId);
		    		System.err.println("- - - -  currentuqserId =" + userId);
		    		System.err.println("- - - -  ids =" + new BracketedList((short) 6, uniqueTestIds).formatItems());
		    		final Calendar nowDate = CCalendarUtils.getTimezonedInstance();
		    		// Audit records for test links use 40 where specification links use 20, and
		    		// carry the unique ids formatted by BracketedList.
		    		ServiceLocator.getInserter().insertChange("4", "" + inpRequirementId,
		    				CCalendarUtils.calendarToString(nowDate), userId, "40", 
		    				new BracketedList((short) 6, uniqueTestIds).formatItems());

		    		// sync requirement coverage score
		    		RequirementUtils.syncRequirement(null, null, inpRequirementId, insertCount > 0 ? true : false);
		    	}
		    }
		  }
}
