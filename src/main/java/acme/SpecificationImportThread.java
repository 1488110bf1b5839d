/*
 * Imports a tree of folders and specifications from an XML DOM subtree into the database, using
 * the reader, inserter and updater services that ServiceLocator supplies, and writes audit entries
 * and public counters as it goes. When external ids are enabled, the constructor takes a one-time
 * snapshot of existing specification and test ids. importAll then loads the custom-field tables
 * and the locked ids, and walks the tree. Control runs importAll → importFolders →
 * importSubfolders (recursively) and importSpecifications, which ends with linkTests for each
 * specification. A true result from importSpecifications marks a failure that ends the folder loop
 * of its caller.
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
 * Holds the import settings fixed at construction, the lookup maps shared by every import step,
 * and public counters that those steps increment. importAll must be called after construction,
 * because it fills the custom-field tables and the locked-id vector that importSpecifications
 * reads.
 */
public class SpecificationImportThread implements ImportTask, IConstantsThread
{
  /**
   * Root of the XML subtree; importFolders reads only its direct folder children, using the
   * relative XPath 'folder'.
   */
  public org.w3c.dom.Node rootNode;
  /**
   * Checked only when a specification with the same name already exists in the target folder. A
   * value of 1 adds a new revision, 3 creates a renamed copy, and any other value leaves the
   * content alone but still links tests.
   */
  private final short mode;
  /**
   * When true, the constructor builds the four id maps and the synchronization branch of
   * importSpecifications becomes reachable. When false, those maps stay null, and the
   * short-circuit tests in importSpecifications keep externalIdToSpecIdMap from being read.
   */
  private final boolean useExternalIds;
  /**
   * Written as the user into every audit entry that this class creates through insertChange.
   */
  private final String userName;
  /**
   * Groups granted access to each newly inserted folder; an empty vector skips the grant, and a
   * null one would throw at size().
   */
  private final Vector userGroups;
  private final CLocalization localization;

  /**
   * Maps external id strings to CIdDescriptor entries for specifications. It is filled once in the
   * constructor and never updated, so specifications created during this run are not in it.
   */
  HashMap externalIdToSpecIdMap;
  /**
   * Maps a specification id to a CNameAndIdDescriptor; its id is read as the current folder id and
   * its name is used in the move audit text.
   */
  HashMap specIdToFolderMap;
  /**
   * Maps a specification id to a CNameDescriptor; its name is compared with the imported name to
   * decide whether to rename.
   */
  HashMap specIdToNameMap;
  /**
   * Maps a test external id to a CIdDescriptor; linkTests reads it to resolve test nodes that have
   * no usable numeric id.
   */
  HashMap testExternalIdToIdMap;

  /**
   * Starts empty and is replaced in importAll; importSpecifications skips any matched
   * specification whose autoboxed id this vector contains.
   */
  Vector lockedSpecIds = new Vector();

  /**
   * Incremented once per parsed specification node, before any database work. It therefore counts
   * nodes that are later skipped as locked, have an unresolvable id, or fail to insert.
   */
  int specificationCount = 0;

  /**
   * Filled from one custom-field XML string in importAll; both tables are keyed by field name and
   * passed to ErrorHandler2.sendCustomFieldValues for each new content row.
   */
  Hashtable customFieldNameToIdMap = null;
  Hashtable customFieldNameToTypeMap = null;

  /**
   * These counters count individual steps, not items, and nothing here resets them. For example, a
   * new specification with an external id can add four to successCount: create, external id,
   * content and tag.
   */
  public int successCount;
  public int errorCount;
  /**
   * insertedContentCount rises only after moveSpecificationTag attaches a new content row, which
   * happens in the synchronization branch and in mode 1. failedSyncCount counts rename, move and
   * attach failures; of these, only the attach failure stops the loop.
   */
  public int insertedContentCount;
  public int failedSyncCount;

  /**
   * Stores the parameters. Only when external ids are used, it then runs four reader queries whose
   * results become the shared lookup maps; otherwise those maps remain null.
   */
  public SpecificationImportThread(org.w3c.dom.Node rootNodeParam, short modeParam,
                                   boolean useExternalIdsParam, String userNameParam,
                                   Vector userGroupsParam, CLocalization localizationParam, String importActionName)
  {
    CTraceUtils.trace ((short) 3, AppContext.traceLevel, true,
                       "#thread import #  ", "constructing importing thread...");
    // set references to params
    rootNode = rootNodeParam;
    mode = modeParam;
    useExternalIds = useExternalIdsParam;
    userName = userNameParam;
    userGroups = userGroupsParam;
    localization = localizationParam;
    
    if (useExternalIds)
    {
      // get existing specification external ids and their ids
      String specificationExternalIdIdQuery =  "SELECT DISTINCT external_id, #id# FROM #table# WHERE !(external_id IS NULL)";
      // replaceFirst takes a regular expression, but '#id#' and '#table#' contain no
      // metacharacters, so each placeholder is replaced literally; the query becomes SELECT
      // DISTINCT external_id, specification_id FROM table_spec WHERE !(external_id IS NULL).
      specificationExternalIdIdQuery = specificationExternalIdIdQuery.replaceFirst("#id#", "specification_id");
      specificationExternalIdIdQuery = specificationExternalIdIdQuery.replaceFirst("#table#", "table_spec");
      // queryMapByStringId keys the result by the external id string, and importSpecifications
      // later casts its entries to CIdDescriptor.
      externalIdToSpecIdMap = ServiceLocator.getReader().queryMapByStringId ((short) 999, specificationExternalIdIdQuery);
      System.err.println ("- - - - specificationExternalIdIdHashMap = " + externalIdToSpecIdMap);

      // get existing specification ids and their folders
      specIdToFolderMap = ServiceLocator.getReader().queryMapById ((short) 1020, "SELECT specification_id, specification_name, folder_id FROM table_spec");
      System.err.println ("- - - - specificationIdFolderIdHashMap = " + specIdToFolderMap);

      // get existing specification ids and their names
      specIdToNameMap = ServiceLocator.getReader().queryMapById ((short) 1001, "SELECT specification_id, specification_name, folder_id FROM table_spec");
      System.err.println ("- - - - specificationIdNameHashMap = " + specIdToNameMap);

      // get existing test external ids and their ids
      String testExternalIdIdQuery =  "SELECT DISTINCT external_id, #id# FROM #table# WHERE !(external_id IS NULL)";
      testExternalIdIdQuery = testExternalIdIdQuery.replaceFirst("#id#", "test_id");
      testExternalIdIdQuery = testExternalIdIdQuery.replaceFirst("#table#", "table_test");
      // Only tests that already carry an external id are in this map, so linkTests can resolve
      // only those by external id.
      testExternalIdToIdMap = ServiceLocator.getReader().queryMapByStringId ((short) 999, testExternalIdIdQuery);
      System.err.println ("- - - - testExternalIdIdHashMap = " + testExternalIdToIdMap);
    }
  }

  /**
   * Loads the custom-field tables and the locked ids first, and only then starts the tree walk,
   * because importSpecifications reads both. All work runs on the calling thread before this
   * method returns.
   */
  public void importAll()
  {
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "starting importing thread...");
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "---------------------------");
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "importing specifications...");
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "---------------------------");
    CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing custom fields...");
    // get existing custom fields
    String customFieldsXmlListString = ServiceLocator.getReader().getCustomFieldsXml ((short) 5, false, 0, 0);
    // The same XML list string is parsed twice, giving two tables with the same name keys, one
    // mapping to the field id and one to the field type.
    customFieldNameToIdMap = CConversionUtils.xmlListToStringStringHashtable (customFieldsXmlListString, "name", "id");
    customFieldNameToTypeMap = CConversionUtils.xmlListToStringStringHashtable (customFieldsXmlListString, "name", "type");

    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "retrieving locked items...");
    // retrieve locked specifications (frozen & signed)
    lockedSpecIds = ServiceLocator.getReader().getSpecificationObjects();

    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Existing Specification Custom Fields");
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Name:Id   ==> " + customFieldNameToIdMap);
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Name:Type ==> " + customFieldNameToTypeMap);
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Existing locked Specifications");
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Ids       ==> " + lockedSpecIds);
    CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "---------------------------------------------------");

    // traverse subtree
    importFolders (rootNode);
  }

  // import root folders (specifications)
  private void importFolders (org.w3c.dom.Node parentNode)
  {
    // 'folder' relative to the node selects only direct children; deeper folders are reached
    // through importSubfolders. An empty list traces a message and returns before
    // grantFolderAccess.
    org.w3c.dom.NodeList folderNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (parentNode, "folder");
    if (folderNodeList.getLength() <= 0)
    {
      CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "There are no folder to import!");
      return;
    }

    for (int k = 0; k < folderNodeList.getLength(); ++k)
    {
      // get Node object
      org.w3c.dom.Node folderNode = folderNodeList.item(k);

      // A folder element without a name attribute makes getNamedItem return null, so getNodeValue
      // throws a NullPointerException that nothing in this class catches.
      String folderName = folderNode.getAttributes().getNamedItem ("name").getNodeValue();
      // format folder name
      folderName = CTextUtils.replaceForbiddenCharacters (folderName);
      // Forbidden characters are replaced before the name is cut to 128 characters, so the lookup
      // and the insert below use the same cleaned name.
      folderName = CTextUtils.left (folderName, 128);
      // getNodeTextOrCDataContent reads the description child whether its text is plain or in a
      // CDATA section.
      String folderDescription = CXmlDocumentFactory.getNodeTextOrCDataContent (CXmlDocumentFactory.getNodeFromXPath (folderNode, "description"));
      // convert line-breaks
      folderDescription = CConversionUtils.htmlToPseudoHtml (folderDescription);

      int folderId;

      CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating root folder: " + folderName);
      // check to see if folder by that name already exists
      int existingFolderId = ServiceLocator.getReader().findIdWhereThree("table_folder", "folder_name", folderName, "folder_id_2", "4", "category_id", "1");
      // Root folders are matched by name under the fixed parent value '4' and category '1', the
      // same values that insertCategoryFolder receives below, so a rerun reuses folders instead of
      // duplicating them.
      if (existingFolderId > 0)
      {
        // root folder already existing: continue with subtrees
        folderId = existingFolderId;
        CTraceUtils.trace ((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "root folder " + folderName + " already exists (id=" + existingFolderId + ")");
      }
      else
      {
        // insert folder
        int errorNo = ServiceLocator.getInserter().insertCategoryFolder (folderName, "4", "1", folderDescription);
        // A positive result is the new folder id. Zero or a negative value ends the whole root
        // loop, which also skips grantFolderAccess and every later root folder.
        if (errorNo <= 0)
        {
          ++errorCount;
          CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
          return;
        }
        ++successCount;
        // assign folderId
        folderId = errorNo;
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted root folder " + folderName + " - id=" + errorNo);
        
        // grant current user access to inserted folder, if any user groups specified
        if (userGroups.size() > 0)
        {
          // addUserGroupsToFolder returns how many rights it inserted; a short count, such as 2
          // for 3 groups, raises errorCount, but the folder is still used for its children.
          int numInsertedRights = ServiceLocator.getInserter().addUserGroupsToFolder (userGroups, "" + errorNo);
          if (numInsertedRights != userGroups.size())
          {
            ++errorCount;
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted access rights: " + numInsertedRights + " - should be " + userGroups.size() + " !!!");
          }
          else
          {
            ++successCount;
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted folder " + folderName + " in user's user groups");                
          }
        }
        Calendar nowCalendar = CCalendarUtils.getTimezonedInstance();
        // Audited only for a newly inserted folder, not for one found existing; the result of
        // insertChange is not checked.
        ServiceLocator.getInserter().insertChange ("3", "" + errorNo, CCalendarUtils.calendarToString (nowCalendar), userName, "1", "(import)");
      }
      
      // import subfolders and specifications inside
      importSubfolders (folderNode, folderId);
      // For a root folder, subfolders are imported before the folder's own specifications;
      // importSubfolders uses the reverse order.
      if (importSpecifications (folderNode, folderId))         // return true if serious error occurs
      {
        return;
      }
    }
    // Reached only after every root folder was processed without an early return.
    LoginScreen.grantFolderAccess();
  }

  // import subfolders (specifications)
  private void importSubfolders (org.w3c.dom.Node parentFolderNode, int parentFolderId)
  {
    // Recurses once per nesting level of folder elements. An insert failure or a true result from
    // importSpecifications returns from this call only, and the caller then carries on with its
    // own next step.
    org.w3c.dom.NodeList subfolderNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (parentFolderNode, "folder");

    for (int k = 0; k < subfolderNodeList.getLength(); ++k)
    {
      // get Node object
      org.w3c.dom.Node subfolderNode = subfolderNodeList.item(k);

      String subfolderName = subfolderNode.getAttributes().getNamedItem ("name").getNodeValue();
      // format folder name
      subfolderName = CTextUtils.replaceForbiddenCharacters (subfolderName);
      subfolderName = CTextUtils.left (subfolderName, 128);
      String subfolderDescription = CXmlDocumentFactory.getNodeTextOrCDataContent (CXmlDocumentFactory.getNodeFromXPath (subfolderNode, "description"));
      // convert line-breaks
      subfolderDescription = CConversionUtils.htmlToPseudoHtml (subfolderDescription);

      int subfolderId;

      CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating folder: " + subfolderName);
      // check to see if folder by that name already exists
      int existingFolderId = ServiceLocator.getReader().findIdWhereThree("table_folder", "folder_name", subfolderName, "folder_id_2", "" + parentFolderId, "category_id", "1");
      // Unlike root folders, the lookup uses the real parent id, so folders with equal names under
      // different parents remain separate.
      if (existingFolderId > 0)
      {
        // folder already existing: continue with subtrees
        subfolderId = existingFolderId;
        CTraceUtils.trace ((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "folder " + subfolderName + " already exists (id=" + existingFolderId + ")");
      }
      else
      {
        // insert folder
        int errorNo = ServiceLocator.getInserter().insertCategoryFolder (subfolderName, "" + parentFolderId, "1", subfolderDescription);
        if (errorNo <= 0)
        {
          ++errorCount;
          CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
          return;
        }
        ++successCount;
        // assign subfolderId
        subfolderId = errorNo;
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted folder " + subfolderName + " - id=" + errorNo);

        // grant current user access to inserted folder, if any user groups specified
        if (userGroups.size() > 0)
        {
          int numInsertedRights = ServiceLocator.getInserter().addUserGroupsToFolder (userGroups, "" + errorNo);
          if (numInsertedRights != userGroups.size())
          {
            ++errorCount;
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted access rights: " + numInsertedRights + " - should be " + userGroups.size() + " !!!");
          }
          else
          {
            ++successCount;
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted folder " + subfolderName + " in user's user groups");                
          }
        }
        Calendar nowCalendar = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange ("3", "" + errorNo, CCalendarUtils.calendarToString (nowCalendar), userName, "1", "(import)");
      }
      
      // import specifications inside and subfolders of subfolder
      if (importSpecifications (subfolderNode, subfolderId))    // return true if serious error occurs
      {
        // Leaving here skips this subfolder's children as well as its remaining siblings at this
        // level.
        return;
      }
      // Depth-first: all descendants of this subfolder are imported before the loop moves on to
      // its next sibling.
      importSubfolders (subfolderNode, subfolderId);
    }
  }

  // import specifications
  private boolean importSpecifications (org.w3c.dom.Node parentNode, int folderId)
  {
    // Returns true on a failure that aborts the loop, and false once all nodes have been handled
    // or skipped. errorNo is reused: after a content insert it holds the new content id, which the
    // following attach, tag and custom-field calls receive.
    int errorNo;

    // Only the direct specification children of this folder node are processed.
    org.w3c.dom.NodeList specificationNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (parentNode, "specification");

    // read attributes of each specification Node
    for (int e = 0; e < specificationNodeList.getLength(); ++e)
    {
      String externalId = null;

      // Defaults apply when the status or priority attribute is absent; coverage and description
      // are overwritten on every path that writes content.
      String status = "10";
      String priority = "20";
      String coverage = "0";
      String description = "";

      String specificationXmlId = null;
      String specificationNewName;
      String specificationFormal;

      org.w3c.dom.Node specificationNode;
      try
      {
        // get Node object
        specificationNode = specificationNodeList.item(e);

        // retrieve specification attributes
        specificationNewName = specificationNode.getAttributes().getNamedItem("name").getNodeValue();
        // format specification name
        specificationNewName = CTextUtils.replaceForbiddenCharacters (specificationNewName);
        specificationNewName = CTextUtils.left (specificationNewName, 128);

        // These empty catches make id, external_id, priority and status optional: a missing
        // attribute yields a null node, and the resulting NullPointerException leaves the default
        // in place.
        try
        {
          // get optional id
          specificationXmlId = specificationNode.getAttributes().getNamedItem("id").getNodeValue();
        }
        catch (Exception ex)
        {
        }

        try
        {
          // get optional external id
          externalId = specificationNode.getAttributes().getNamedItem("external_id").getNodeValue();
        }
        catch (Exception ex)
        {
        }

        try
        {
          // get optional attribute ('priority')
          priority = specificationNode.getAttributes().getNamedItem("priority").getNodeValue();
        }
        catch (Exception e0)
        {
        }
        try
        {
          // get optional attribute ('status')
          status = specificationNode.getAttributes().getNamedItem("status").getNodeValue();
        }
        catch (Exception e0)
        {
        }

        // name and isFormal are required: if either is missing, the exception reaches the outer
        // catch and the node is skipped.
        specificationFormal = specificationNode.getAttributes().getNamedItem("isFormal").getNodeValue();
        description = CXmlDocumentFactory.getNodeTextOrCDataContent (CXmlDocumentFactory.getNodeFromXPath (specificationNode, "description"));
        // convert line-breaks
        description = CConversionUtils.htmlToPseudoHtml (description);
        // The comparison ignores case, so 'TRUE' or '1' gives '1', and any other value, such as
        // 'yes' or '0', gives '0'.
        if (specificationFormal.equalsIgnoreCase("true") || specificationFormal.equalsIgnoreCase("1"))
          specificationFormal = "1";
        else
          specificationFormal = "0";
      }
      catch(Exception e1)
      {
        // Malformed nodes are skipped before specificationCount or any other counter changes.
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Specification xml node is not formated properly!");
        e1.printStackTrace();
        continue;
      }

      boolean specificationExistsInDatabase = false;
      // Existence is checked only when the node has an id attribute; an id that is missing from
      // table_spec leaves the flag false.
      if (specificationXmlId != null)
      {
        // query if a specification exists with that id in db
        int count = ServiceLocator.getReader().countWhere("table_spec", "specification_id", specificationXmlId);
        specificationExistsInDatabase = (count > 0);
      }

      // check if this specification is already known (by id or external id)
      if (useExternalIds && (specificationXmlId != null && specificationExistsInDatabase || externalId != null && externalIdToSpecIdMap.get (externalId) != null))
      {
        // --- UPDATING or RENAMING or MOVING an existing Specification --------------------------------------

        // trace
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "synchronizing specification: " + specificationNewName);
        // increment the number of all imported specifications
        ++specificationCount;

        // Reached only when external ids are enabled and either the XML id exists in the database
        // or the external id is in the snapshot map, since && binds tighter than || in the test
        // above.
        int thisSpecificationId = -1;

        // A numeric XML id takes precedence. With no id attribute, parseInt(null) throws, and the
        // id comes from the external-id map instead. If both fail, the node is skipped after
        // specificationCount has already risen.
        try
        {
          // get id directly 
          thisSpecificationId = Integer.parseInt (specificationXmlId);
          CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "this specification " + thisSpecificationId + " is already in the database");
        }
        catch (Exception ex1)
        {
          try
          {
            // get the id from xml external id
            thisSpecificationId = ((CIdDescriptor)externalIdToSpecIdMap.get (externalId)).id;
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "this specification " + externalId + " is already in the database with id: " + externalIdToSpecIdMap.get (externalId));
          }
          catch (Exception ex2)
          {
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "couldn't parse specification id!");
            continue;
          }
        }

        // check if this item is locked
        if (lockedSpecIds.contains (thisSpecificationId))
        {
          // this item is locked indeed: so we don't want to update it or alike
          CTraceUtils.trace ((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "the specification " + thisSpecificationId + " already exists AND IS LOCKED (frozen or digitally signed) so we can't update/rename/move it !!!");
          // Locked items are skipped before any rename, move, content or link write, so none of
          // their data changes.
          CTraceUtils.trace ((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "skipping this import...");
          continue;
        }
        else
        {
          // this is a known specification that isn't locked: rename or move it if needed, then update it
          CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "check if we need to rename the current specification (compare current name with the name in this XML)...");
          
          // get specification name
          CNameDescriptor thisSpecificationObjectNameDescriptor = (CNameDescriptor)specIdToNameMap.get (thisSpecificationId);
          // The current name comes from the constructor's snapshot; an id that has no entry there
          // skips the rename check silently.
          if (thisSpecificationObjectNameDescriptor != null)
          {
            String currentSpecificationName = thisSpecificationObjectNameDescriptor.name;
            String specificationNewName2 = specificationNewName;
             
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "specificationNewName     = " + specificationNewName2);
            
            // check if we need to rename the current specification
            if (!currentSpecificationName.equals (specificationNewName2))
            {			
              // rename!
              CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "renaming specification to " + specificationNewName2);
              // In this call and the move below, a zero result counts as success, unlike the
              // insert calls. A failure only raises failedSyncCount, and the content update still
              // proceeds.
              errorNo = ServiceLocator.getUpdater().updateSpecificationName ("" + thisSpecificationId, specificationNewName);
              if (errorNo >= 0)
              {
                Calendar cal = CCalendarUtils.getTimezonedInstance();
                // The audit text records the old and new names, for example 'Old --> New'.
                ServiceLocator.getInserter().insertChange ("5", "" + thisSpecificationId, CCalendarUtils.calendarToString (cal), userName, "15", currentSpecificationName + " --> " + specificationNewName2);
              }
              else
              {
                ++failedSyncCount;
                CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "synchronization error: couldn't rename specification " + specificationNewName + "!"); 
              }
            }
          }
          
          // check if we need to move the current specification
          CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "check if we need to move the current specification (compare current path with the path in this XML)...");
          
          // get specification folderId
          CNameAndIdDescriptor thisSpecificationObjectNameAndIdDescriptor = (CNameAndIdDescriptor)specIdToFolderMap.get (thisSpecificationId);
          if (thisSpecificationObjectNameAndIdDescriptor != null)
          {
            // Folder paths are compared instead of folder ids, using refreshFolderPath for both
            // the stored folder and the target folder.
            int currentSpecificationFolderId = thisSpecificationObjectNameAndIdDescriptor.id; 
            String currentSpecificationPath = ServiceLocator.getTreeManager().refreshFolderPath (currentSpecificationFolderId);
            String specificationNewPath2 = ServiceLocator.getTreeManager().refreshFolderPath (folderId);
             
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "specificationNewPath = " + specificationNewPath2);
            
            // check if we need to move the current specification
            if (!currentSpecificationPath.equals (specificationNewPath2))
            {			
              // move!
              CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "moving specification to folder " + folderId);
              errorNo = ServiceLocator.getUpdater().moveSpecificationToFolder ("" + thisSpecificationId, "" + folderId);
              if (errorNo >= 0)
              {
                Calendar cal = CCalendarUtils.getTimezonedInstance();
                // The audit text joins a bracketed id for the target folder with the name held in
                // the folder-map descriptor, that is, the name captured at construction.
                ServiceLocator.getInserter().insertChange ("5", "" + thisSpecificationId, CCalendarUtils.calendarToString (cal), userName, "90", NodeInfo2.bracketedIdFor ((short) 3, folderId) + " " + thisSpecificationObjectNameAndIdDescriptor.name);
              }
              else
              {
                ++failedSyncCount;
                CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "synchronization error: couldn't move specification " + specificationNewName + "!"); 
              }
            }
          }

          // create new Specification version
          int revisionNo = 1;
          // When latestSpecRevision returns text that does not parse, including null, revisionNo
          // stays 1 and the content is written as revision '2'. A latest revision of '3' gives
          // '4'.
          try
          {
            // parse from string
            revisionNo = Integer.parseInt (ServiceLocator.getReader().latestSpecRevision ("" + thisSpecificationId));
          }
          catch (NumberFormatException nfe)
          {
          }
          // keep value of coverage field of last version
          coverage = ServiceLocator.getReader().getSpecificationCoverage ("" + thisSpecificationId);
          // Coverage is carried over from the existing specification instead of being reset to
          // '0'; a positive result is the new content id.
          errorNo = ServiceLocator.getInserter().insertSpecificationContent ("" + thisSpecificationId, specificationFormal, description, priority, status, "" + (revisionNo + 1), coverage);
          if (errorNo <= 0)
          {
            ++errorCount;
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting specification content " + specificationNewName + " failed!");
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
            return true;
          }
          ++successCount;
          CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted specification content " + specificationNewName + " - id=" + errorNo);
          // attach the new content to the specification
          if (ServiceLocator.getInserter().moveSpecificationTag ("" + thisSpecificationId, "" + errorNo) <= 0)
          {
            // An attach failure is counted as a failed synchronization, yet it still returns true
            // and ends this folder's loop.
            ++failedSyncCount;
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
            return true;
          }
          ++insertedContentCount;
                  
          // get imported custom fields (a parameter in XML)
          org.w3c.dom.NodeList customFieldNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (specificationNode, "customField");

          // send custom field values to specification version
          errorNo = ErrorHandler2.sendCustomFieldValues (customFieldNodeList, customFieldNameToIdMap, customFieldNameToTypeMap, "" + errorNo, false);
          // The content id is passed on as a string. A non-positive result returns true without
          // changing any counter, unlike the other failures.
          if (errorNo <= 0)
          {
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
            return true;
          }
          // The audit entry for the new revision is written only after the custom fields succeed
          // and before the test links.
          Calendar cal = CCalendarUtils.getTimezonedInstance();
          // append audit
          ServiceLocator.getInserter().insertChange ("5", "" + thisSpecificationId, CCalendarUtils.calendarToString (cal), userName, "1", "(import)");
          
          // link specification to test(s)
          linkTests (specificationNode, thisSpecificationId);
          // trace
          CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted specification " + specificationNewName + " - id=" + thisSpecificationId);
        }
      }
      else
      {
        // --- FIRST TIME IMPORTING this Specification --------------------------------------

        // trace
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating or updating specification: " + specificationNewName);
        // increment the number of all imported specifications
        ++specificationCount;

        // First-import branch: reached when external ids are disabled or neither id matched. The
        // specification is matched by its cleaned name within this folder only.
        int thisSpecificationId = -1;

        // check to see if specification with that name already exists in the folder
        int existingSpecificationId = ServiceLocator.getReader().findIdWhereTwo("table_spec", "specification_name", specificationNewName, "folder_id", "" + folderId);
        // A positive id means a specification with the same name exists in this folder; what
        // happens next depends on mode.
        if (existingSpecificationId > 0)
        {
          // specification by that name already exists in folder: continue
          thisSpecificationId = existingSpecificationId;
          CTraceUtils.trace ((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "specification " + specificationNewName + " already exists (id=" + existingSpecificationId + ")");
          // store the external id if required
          if (useExternalIds && externalId != null)
          {
            // The external id is stored on the matched specification before mode is checked, so it
            // is recorded even when mode skips the content update.
            errorNo = ServiceLocator.getUpdater().setExternalId (externalId, thisSpecificationId, "table_spec", "specification_id");
            if (errorNo <= 0)
            {
              ++errorCount;
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting specification external id " + externalId + " failed!");
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
              return true;
            }
            ++successCount;
          }

          // check the import mode
          if (mode == 1)
          {
            // Mode 1 repeats the content update of the synchronization branch (next revision,
            // carried-over coverage, attach, custom fields and audit) but never renames or moves
            // the specification.
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "updating specification " + specificationNewName + "...");
            // create new revision (version) of specification with new content
            int revisionNo = 1;
            try
            {
              // parse from string
              revisionNo = Integer.parseInt (ServiceLocator.getReader().latestSpecRevision ("" + thisSpecificationId));
            }
            catch (NumberFormatException nfe)
            {
            }
            // get the cached coverage (cumulated counts)
            coverage = ServiceLocator.getReader().getSpecificationCoverage ("" + thisSpecificationId);

            errorNo = ServiceLocator.getInserter().insertSpecificationContent ("" + thisSpecificationId, specificationFormal, description, priority, status, "" + (revisionNo + 1), coverage);

            if (errorNo <= 0)
            {
              ++errorCount;
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting specification content " + specificationNewName + " failed!");
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
              return true;
            }
            ++successCount;
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted specification content " + specificationNewName + " - id=" + errorNo);
            // attach the new content to the specification
            if (ServiceLocator.getInserter().moveSpecificationTag ("" + thisSpecificationId, "" + errorNo) <= 0)
            {
              ++failedSyncCount;
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
              return true;
            }
            ++insertedContentCount;
           
            // get imported custom fields (a parameter in XML)
            org.w3c.dom.NodeList customFieldNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (specificationNode, "customField");
            // send custom field values to specification version
            errorNo = ErrorHandler2.sendCustomFieldValues (customFieldNodeList, customFieldNameToIdMap, customFieldNameToTypeMap, "" + errorNo, false);
            if (errorNo <= 0)
            {
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
              return true;
            }
            Calendar cal = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange ("5", "" + thisSpecificationId, CCalendarUtils.calendarToString (cal), userName, "1", "(import)");

            // trace
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted specification " + specificationNewName + " - id=" + thisSpecificationId);
          }
          else if (mode == 3)
          {
            // dynamically renamed: create a new specification with a generated name
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating dynamically renamed specification " + specificationNewName + "...");
            // The base name is cut to 113 characters, 15 fewer than the 128 used elsewhere, before
            // UniqueNameGenerator.makeNewName builds the new name from it, the name column and the
            // folder id.
            String newSpecificationName = UniqueNameGenerator.makeNewName ("table_spec", "specification_name", "folder_id", CTextUtils.left (specificationNewName, 113), folderId);
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "new name: " + newSpecificationName);
            // From here on, thisSpecificationId, and therefore the test links made after this
            // block, refer to the new copy rather than the matched specification.
            errorNo = ServiceLocator.getInserter().createSpecification ("" + folderId, newSpecificationName);
            if (errorNo <= 0)
            {
              ++errorCount;
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting specification " + specificationNewName + " failed!");
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
              return true;
            }
            ++successCount;
            thisSpecificationId = errorNo;
            // trace
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted specification " + specificationNewName + " - id=" + thisSpecificationId);
            
            // always reset to coverage 0 (killing precedent coverage)
            coverage = "0";
            
            // The copy starts at revision '1' with coverage '0', whatever the matched
            // specification had.
            errorNo = ServiceLocator.getInserter().insertSpecificationContent ("" + thisSpecificationId, specificationFormal, description, priority, status, "1", coverage);
            if (errorNo <= 0)
            {
              ++errorCount;
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting specification content " + specificationNewName + " failed!");
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
              return true;
            }
            ++successCount;
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted specification content " + specificationNewName + " - id=" + errorNo);
            // set the state of the new content
            if (ServiceLocator.getInserter().tagSpecification ("" + errorNo, "10") <= 0)
            {
              // tagSpecification receives the new content id and the literal '10'; a failure
              // counts as an error and returns true.
              ++errorCount;
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
              return true;
            }
            ++successCount;
            
            // get imported custom fields (a parameter in XML)
            org.w3c.dom.NodeList customFieldNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (specificationNode, "customField");
            // send custom field values to specification version
            errorNo = ErrorHandler2.sendCustomFieldValues (customFieldNodeList, customFieldNameToIdMap, customFieldNameToTypeMap, "" + errorNo, false);
            if (errorNo <= 0)
            {
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
              return true;
            }
            Calendar cal = CCalendarUtils.getTimezonedInstance();
            // append audit
            ServiceLocator.getInserter().insertChange ("5", "" + thisSpecificationId, CCalendarUtils.calendarToString (cal), userName, "1", "(import)");
            
            // trace
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted specification " + specificationNewName + " - id=" + thisSpecificationId);
          }
          else
          {
            // Any mode other than 1 or 3 leaves content, custom fields and audit untouched.
            CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "skipping specification " + specificationNewName + "...");

            // we don't update values - but still link specification to test cases, below
          }
        }
        else
        {
          // specification by that name does not yet exist in folder: create it
          errorNo = ServiceLocator.getInserter().createSpecification ("" + folderId, specificationNewName);
          // Not found by name: the new id returned here is used for the external id, the draft
          // content and the later test links.
          if (errorNo <= 0)
          {
            ++errorCount;
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting specification " + specificationNewName + " failed!");
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
            return true;
          }
          ++successCount;
          thisSpecificationId = errorNo;
          // trace
          CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted specification " + specificationNewName + " - id=" + thisSpecificationId);
          
          // store the external id if required
          if (useExternalIds && externalId != null)
          {
            // Stored right after creation, so the external id stays recorded even if a later
            // content step fails and returns true.
            errorNo = ServiceLocator.getUpdater().setExternalId (externalId, thisSpecificationId, "table_spec", "specification_id");
            if (errorNo <= 0)
            {
              ++errorCount;
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting specification external id " + externalId + " failed!");
              CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
              return true;
            }
            ++successCount;
          }

          // always reset to coverage 0 (killing precedent coverage)
          coverage = "0";
          // insert draft content
          errorNo = ServiceLocator.getInserter().insertSpecificationContent ("" + thisSpecificationId, specificationFormal, description, priority, status, "1", coverage);
          if (errorNo <= 0)
          {
            ++errorCount;
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting specification content " + specificationNewName + " failed!");
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
            return true;
          }
          ++successCount;
          CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted specification content " + specificationNewName + " - id=" + errorNo);
          // set the state of the new content
          if (ServiceLocator.getInserter().tagSpecification ("" + errorNo, "10") <= 0)
          {
            ++errorCount;
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
            return true;
          }
          ++successCount;

          // get imported custom fields (a parameter in XML)
          org.w3c.dom.NodeList customFieldNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (specificationNode, "customField");
          // send custom field values to specification version
          errorNo = ErrorHandler2.sendCustomFieldValues (customFieldNodeList, customFieldNameToIdMap, customFieldNameToTypeMap, "" + errorNo, false);
          if (errorNo <= 0)
          {
            CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", localization.getTerm ("error.content.Sql_error"));
            return true;
          }
          // The audit entry is the last write of this branch, and its outcome is not checked.
          Calendar cal = CCalendarUtils.getTimezonedInstance();
          // append audit
          ServiceLocator.getInserter().insertChange ("5", "" + thisSpecificationId, CCalendarUtils.calendarToString (cal), userName, "1", "(import)");
        }

        // link specification to test(s)
        linkTests (specificationNode, thisSpecificationId);
        // trace
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted specification " + specificationNewName + " - id=" + thisSpecificationId);
      }
    }
    // Every node was handled or skipped without an aborting failure.
    return false;
  }


  // bind test IDs (from <test ...> XML nodes) to the specification id
  private void linkTests(org.w3c.dom.Node specificationNode, int specificationId)
  {
    // Collects test ids from the direct test children, taking the numeric id attribute first and
    // falling back to external_id through testExternalIdToIdMap, then links the unique ids in one
    // inserter call. An unknown external id gives a null map entry, so reading .id throws and the
    // empty catch drops that test. When external ids are disabled, the map itself is null and
    // every external-id fallback is dropped the same way.
    org.w3c.dom.NodeList testNodeList = CXmlDocumentFactory.getNodeObjListFromXPath (specificationNode, "test");    
    Vector testIdsList = new Vector();

    // read each ID from possible listed tests in XML
    for (int k = 0; k < testNodeList.getLength(); ++k)
    {
      // -1 is never added, because the add runs only after parseInt succeeds.
      int testId = -1;
      String externalId = "";
      try
      {
        // get Node object
        org.w3c.dom.Node testNode = testNodeList.item(k);
        // An id that is present but not numeric also falls through to the external_id attempt,
        // because parseInt's exception is caught just as a missing attribute is.
        try
        {
          // get id attribute from Node object
          testId = Integer.parseInt (testNode.getAttributes().getNamedItem("id").getNodeValue());
          // add ID to list
          testIdsList.add (Integer.valueOf (testId));
        }
        catch (Exception ex2)
        {
          // Didn't find id. Try to get external id.
          try
          {
            // get test external id
            externalId = testNode.getAttributes().getNamedItem("external_id").getNodeValue();
            // The map's id is boxed, so the list holds only Integer values, the same type as the
            // ids parsed from id attributes.
            testIdsList.add (Integer.valueOf(((CIdDescriptor)testExternalIdToIdMap.get (externalId)).id));
          }
          catch (Exception ex3)
          {
          }
        }
      }
      catch(Exception e)
      {
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Test xml node is not formated properly!");
        e.printStackTrace();
        continue;
      }
    }

      // make sure no test is present more than once
      HashSet testIdsHashSet = new HashSet();
      // HashSet uses Integer equality, so the ids 5, 7, 5 become the two ids 5 and 7; the Vector
      // built from the set follows the set's iteration order, not the XML order.
      testIdsHashSet.addAll (testIdsList);        // a set cannot contain duplicates
      Vector uniqueTestIdsList = new Vector (testIdsHashSet);

      // With no test elements, or none that could be resolved, nothing is linked, audited or
      // recalculated.
      if (uniqueTestIdsList.size() > 0)
      {
        // there is/are test ID(s) listed for this specification in the XML
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating/updating links from specification " + specificationId + " to test ids " + uniqueTestIdsList + "...");

        // insert links between these tests and the specification
        int numInsertedTestIds = ServiceLocator.getInserter().insertSpecificationTestLink (uniqueTestIdsList, "" + specificationId);
        // insertSpecificationTestLink returns how many links it inserted; any count other than the
        // list size is only traced, with no counter change and no audit.
        if (numInsertedTestIds != uniqueTestIdsList.size())
        {
          CTraceUtils.trace ((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting specification " + specificationId + " links failed!");
        }
        else
        {
          Calendar nowCalendar = CCalendarUtils.getTimezonedInstance();

          String bracketedList = new BracketedList ((short) 6, uniqueTestIdsList).formatItems();
          // After this audit, applyCoverageChange runs with a flag that is always true at that
          // point, because numInsertedTestIds equals the size of a non-empty list.
          ServiceLocator.getInserter().insertChange ("5", "" + specificationId, CCalendarUtils.calendarToString (nowCalendar), userName, "40", bracketedList);
          // update coverage
          ReportStatusPriority.applyCoverageChange (null, null, specificationId, numInsertedTestIds > 0);
        }
      }
  }

}
