/*
 * Imports an XML tree of folders and requirements into the database on a SwingWorker background
 * thread, and keeps counts of successes, errors, updates and synchronization errors for a status
 * report shown when the work ends. doInBackground first loads the requirement custom field maps
 * and the ids of locked requirements. It then has importFolders find or create each root folder.
 * Each root folder is passed to importSubFolders, which recurses depth first, and to
 * importRequirements, which creates, updates or synchronizes each requirement element. All three
 * methods share the RequirementImportThread context: its state object is read under its own
 * monitor before every requirement, so another thread can halt the walk, and it is set and
 * notified once the walk returns. A database failure posts a failure notice through
 * ImportTaskUtils and ends the loop or method it happens in.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.SwingWorker;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static com.zenrano.xcommon.CXmlDocumentFactory.getNodeFromXPath;
import static com.zenrano.xcommon.CXmlDocumentFactory.getNodeObjListFromXPath;
import static com.zenrano.xcommon.CXmlDocumentFactory.getNodeTextOrCDataContent;
import static com.zenrano.xcommon.utils.CCalendarUtils.calendarToString;
import static com.zenrano.xcommon.utils.CConversionUtils.htmlToPseudoHtml;
import static com.zenrano.xcommon.utils.CTextUtils.left;
import static com.zenrano.xcommon.utils.CTextUtils.replaceForbiddenCharacters;
import static com.zenrano.xcommon.utils.CTraceUtils.trace;

/**
 * As a SwingWorker, doInBackground runs off the event dispatch thread and done runs on that thread
 * afterwards. The raw type makes doInBackground return Object, which is null here.
 */
class RequirementImporter3 extends SwingWorker
{
/**
 * Shared with the thread that started this worker. It supplies the source XML, the import options,
 * the user group list and the lookup maps, and it receives the progress value, the message text
 * and the final state.
 */
final RequirementImportThread context;
/**
 * Set before the walk starts. The stop check in importRequirements treats state 1 as a stop
 * request only while this is true.
 */
boolean started = false;

/**
 * The counters are written on the worker thread and read by done afterwards. They count database
 * operations, not XML elements: one new requirement with an external id adds four successes (row,
 * external id, content, status tag).
 */
int successCount;
int errorCount;
int updateCount;
int syncErrorCount;

/**
 * Both maps are keyed by custom field name, one to the field id and one to its type. They are
 * built once per run from the same XML string, so every call to sendCustomFieldValues receives the
 * same pair.
 */
Hashtable customFieldIds = null;
Hashtable customFieldTypes = null;

/**
 * Only stores the context; nothing is read from it until doInBackground runs.
 */
RequirementImporter3(RequirementImportThread context) {
    this.context = context;
}

/**
 * Order matters here. The custom field maps and context.pendingEntries are loaded before the walk
 * because importRequirements reads them for every element. The tree refresh and the final state
 * change come after the walk.
 */
@Override
public Object doInBackground() {
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "-------------------------");
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "importing requirements...");
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "-------------------------");

    // Set before any requirement is checked, so a stop request made through state 1 is honoured
    // from the first element on.
    this.started = true;

    // retrieve existing Requirement custom fields
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing custom fields...");
    // The requirement custom field list is fetched once as XML, using the arguments as given. Both
    // hashtables below are parsed from this one string.
    String customFieldsXml = ServiceLocator.getReader().getCustomFieldsXml((short) 4, false, 0, 0);
    customFieldIds = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml, "name", "id"); // ex: "MySpecialCustomField", "22"
    customFieldTypes = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml, "name", "type"); // ex: "MySpecialCustomField", "1"

    // fill the pending Entries Hashtable with locked Requirement ids
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving locked items...");
    // Replaces the context's pending entries with the ids of locked requirements. The synchronize
    // branch skips any requirement whose id is in this set, so this must run before importFolders.
    context.pendingEntries = ServiceLocator.getReader().getRequirementObjects();

    // #########################################################################
    // debug
    // #########################################################################
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Existing Requirement Custom Fields");
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Name:Id   ==> " + customFieldIds);
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Name:Type ==> " + customFieldTypes);
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Existing locked Requirements");
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Ids       ==> " + context.pendingEntries);
    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
    // #########################################################################

    // import XML into database
    importFolders(context.sourceNode);

    // refresh the trees
    context.message = "refreshing trees...";
    // The refresh runs on this background thread before the state changes below, and only when the
    // grid is shown.
    if (AppContext.showGrid) {
        AppSettings.contentPanel.refresh();
    }

    // mark the import as complete and wake up the waiting thread
    synchronized(context.state) {
        // The state is set and notify is called while holding the state object's monitor, so a
        // thread waiting on that object sees state 4 when it wakes. This also runs after
        // importFolders returns early: for a missing connector, for no folder elements, or after a
        // failure.
        context.state.setState((short) 4);
        context.state.notify();
    }
    // The result is unused. The outcome travels through the counters and the context state.
    return null;
}

/**
 * SwingWorker calls this on the event dispatch thread once doInBackground has finished, so the
 * counters read here no longer change. The status is shown whether the walk completed or stopped
 * early.
 */
@Override
public void done() {
    ImportTaskUtils.showImportStatus("import.excel.Requirements", successCount, errorCount, updateCount, syncErrorCount);
}

/**
 * Walks the root folder elements in document order. For each root, its subfolders are imported
 * before the root's own requirements. A stop from importRequirements ends the whole walk, and
 * grantFolderAccess is then skipped.
 */
private void importFolders(Node sourceRootNode) {
    // ################################################################
    // Validate Input XML, must have at least one folder node!
    // ################################################################
    context.connIndex = RequirementUtils.findIntegratedConnectorIndex();
    if (context.connIndex < 0) {
        trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Could import if there is no Integrated connector configured!");
        return;
    }

    // The relative XPath selects the child elements named folder under the source root. A document
    // whose requirements sit directly under the root, with no folder element, fails the check
    // below.
    NodeList folderNodes = getNodeObjListFromXPath(sourceRootNode, "folder");
    if (folderNodes.getLength() <= 0) {
        // --------------------------------------------------------------------------------------------------------------
        // Missing folder node indicates invalid format. Immediately exit import process and mark this event as a failure.
        // --------------------------------------------------------------------------------------------------------------
        ImportTaskUtils.notifyRequirementsImportFailure(
            AppContext.localization.getTerm("error.title.Invalid_format"),
            AppContext.localization.getTerm("error.content.Missing_folder"),
            context.state, true);

        return;
    }
    for (int i=0; i<folderNodes.getLength(); i++) // iterate through the root folders
    {
        Node nextNode = folderNodes.item(i); // get the Nth folder node

        // retrieve the attributes
        String folderName = replaceForbiddenCharacters(nextNode.getAttributes().getNamedItem("name").getNodeValue());
        // The name read just above must be present: with no name attribute, getNamedItem returns
        // null and the call throws, and no catch in this method handles it. Names are cut to 128
        // characters after forbidden characters are replaced, so two XML names that differ only
        // after the 128th character map to the same folder.
        folderName = left(folderName, 128);
        // The description is converted with htmlToPseudoHtml. It is used only when a new folder is
        // inserted, so an existing folder keeps its stored description.
        String folderDesc = htmlToPseudoHtml(getNodeTextOrCDataContent(getNodeFromXPath(nextNode, "description")));

        trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating root folder: " + folderName);

        // create root folder
        int currentFolderId;
        // Looks for a folder with this name whose folder_id_2 is "3" and whose category_id is "1".
        // These are the same literals passed to insertCategoryFolder below, so importing the same
        // file twice reuses the folder made the first time instead of adding a duplicate.
        int existingFolderId = ServiceLocator.getReader().findIdByThreeColumns("table_folder", "folder_name", folderName, "folder_id_2", "3", "category_id", "1");
        // A reused folder is counted neither as a success nor as an error, and it gets no group
        // assignment and no history entry.
        if (existingFolderId > 0)
        {
            trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "root folder " + folderName + " already exists (id=" + existingFolderId + ")");
            currentFolderId = existingFolderId;
        }
        else
        {
            int insertedFolderId = ServiceLocator.getInserter().insertCategoryFolder(folderName, "3", "1", folderDesc);
            // insertCategoryFolder returns the new folder id; zero or a negative value is treated
            // as failure.
            if (insertedFolderId <= 0)
            {
                // #################################
                // Sql error
                // #################################
                errorCount++;
                // This failure returns from importFolders. Later root folders and
                // grantFolderAccess are skipped, and rows already written stay in place.
                ImportTaskUtils.notifyRequirementsImportFailure(
                    AppContext.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);

                return;
            }
            else
            {
                successCount++;
                currentFolderId = insertedFolderId;
                trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted root folder " + folderName + " - id=" + insertedFolderId);

                // ###########################################################
                // Assign current folder to the user's user group(s)
                // ###########################################################
                if(context.idList.size() > 0)
                {
                    // Assigns the new folder to each group in context.idList. The returned count
                    // must equal the list size: three groups need a result of 3. Any other result
                    // only adds an error and a trace, and the import carries on.
                    int result = ServiceLocator.getInserter().addUserGroupsToFolder(context.idList, "" + insertedFolderId);
                    if(result == context.idList.size())
                    {
                        successCount++;
                        trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + folderName + " in user's user groups");
                    }
                    else
                    {
                        // #################################
                        // SQL Error!
                        // #################################
                        errorCount++;
                        trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", "number of inserted access rights: "+result+" - should be "+context.idList.size()+" !!!");
                    }
                }

                // insert Folder HISTORY entry
                Calendar currentTimeStamp = CCalendarUtils.getTimezonedInstance();
                // Writes a history row for the new folder, stamped with the current user and a
                // timezoned timestamp. Reused folders get none.
                ServiceLocator.getInserter().insertChange("3", ""+insertedFolderId, calendarToString(currentTimeStamp),
                        AppContext.currentUserId+"", "1", "(import)");
            }
        }

        // now start importing recursively folders from the XML
        // pass the newly created folder node to the method which will import contained sub folders recursively
        // this will populate with sub-folders and then with requirements
        importSubFolders(nextNode, currentFolderId);

        // to continue with the root folder
        // pass the newly created folder node to the method which will import contained requirements
        boolean doStop = importRequirements(nextNode, currentFolderId); // bail out on first failure
        // doStop is true when importRequirements met a stop request or a failure. Returning here
        // means grantFolderAccess runs only after every root folder has been processed.
        if (doStop)
        {
            return;
        }
    }
    // Reached only when the loop over root folders finishes. The early returns above skip it.
    com.zenrano.xstudio.gui.LoginScreen.grantFolderAccess();
}

/**
 * Handles one level of child folders under sourceFolderNode, each parented to currentJOGLFolderId.
 * For each child, its requirements are imported first and then its own children, which gives a
 * depth-first pre-order walk.
 */
private void importSubFolders(Node sourceFolderNode, int currentJOGLFolderId) {
    // look for sub folder nodes
    NodeList subFolderNodes = getNodeObjListFromXPath(sourceFolderNode, "folder");
    for (int i=0; i<subFolderNodes.getLength(); i++) // iterate through the sub folders of current folder
    {
        Node nextNode = subFolderNodes.item(i); // get the Nth subfolder node

        // retrieve the attributes
        String folderName = replaceForbiddenCharacters(nextNode.getAttributes().getNamedItem("name").getNodeValue());
        // Same cleaning and 128-character cut as for root folders, so lookups and inserts use the
        // same form of the name.
        folderName = left(folderName, 128);
        String folderDesc = htmlToPseudoHtml(getNodeTextOrCDataContent(getNodeFromXPath(nextNode, "description")));

        trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating folder: " + folderName);

        // create sub folder
        int currentFolderId;
        // Same reuse rule as for root folders, but scoped to the parent id: equal names under
        // different parents remain separate folders.
        int existingFolderId = ServiceLocator.getReader().findIdByThreeColumns("table_folder", "folder_name", folderName, "folder_id_2", ""+currentJOGLFolderId, "category_id", "1");
        if (existingFolderId > 0)
        {
            trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "folder " + folderName + " already exists (id=" + existingFolderId + ")");
            currentFolderId = existingFolderId;
        }
        else
        {
            int insertedFolderId = ServiceLocator.getInserter().insertCategoryFolder(folderName, ""+currentJOGLFolderId, "1", folderDesc);
            // Zero or a negative id from insertCategoryFolder counts as failure, just as for root
            // folders.
            if (insertedFolderId <= 0)
            {
                // #################################
                // Sql error
                // #################################
                errorCount++;
                ImportTaskUtils.notifyRequirementsImportFailure(
                    AppContext.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                // Returns from this level only. The method is void, so callers are not told and go
                // on with their own remaining steps.
                return;
            }
            else
            {
                successCount++;
                currentFolderId = insertedFolderId;
                trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + folderName + " - id=" + insertedFolderId);

                // ###########################################################
                // Assign current folder to the user's user group(s)
                // ###########################################################
                if(context.idList.size() > 0)
                {
                    // The group assignment and its count check match those used for root folders:
                    // a short count adds an error but does not stop the walk.
                    int result = ServiceLocator.getInserter().addUserGroupsToFolder(context.idList, "" + insertedFolderId);
                    if(result == context.idList.size())
                    {
                        successCount++;
                        trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + folderName + " in user's user groups");
                    }
                    else
                    {
                        // #################################
                        // SQL Error!
                        // #################################
                        errorCount++;
                        trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ", "number of inserted access rights: "+result+" - should be "+context.idList.size()+" !!!");
                    }
                }

                // insert Folder HISTORY entry
                Calendar currentTimeStamp = CCalendarUtils.getTimezonedInstance();
                // Only folders created in this run get a history row.
                ServiceLocator.getInserter().insertChange("3", ""+insertedFolderId, calendarToString(currentTimeStamp),
                        AppContext.currentUserId+"", "1", "(import)");
            }
        }

        // pass the newly created folder node to the method which will import contained requirements
        // this will populate with requirements
        boolean doStop = importRequirements(nextNode, currentFolderId); // bail out on first failure
        if (doStop)
        {
            // A stop ends this level's loop and skips the recursion for this child. Enclosing
            // levels keep looping, and their next importRequirements call reads the shared state
            // again.
            break;
        }

        // otherwise, populate with possible sub-folders and proceed recursively
        importSubFolders(nextNode, currentFolderId);
    }
}

/**
 * Processes the requirement elements of one folder. Returns true to ask callers to stop, or false
 * once every element is handled. An element either synchronizes an existing requirement found by
 * id or external id, or goes through the create path, which matches by name within the folder.
 */
private boolean importRequirements(Node sourceFolderNode, int currentJOGLFolderId) {
    // look for Requirement nodes
    NodeList requirementNodes = getNodeObjListFromXPath(sourceFolderNode, "requirement");
    for (int i=0; i<requirementNodes.getLength(); i++) // iterate through the Requirements of current folder
    {
        {
            // thread management (stop)
            short currentState;
            synchronized(context.state) {
                // Read under the state object's monitor, the same one doInBackground uses to set
                // and notify, so a change made by another thread is seen here.
                currentState = context.state.getState();
            }

            // Only state 2 lets the loop continue: states 4 and 1 (once started) return through
            // this test, and every other value returns through the next one. The check runs before
            // each element, and stopping leaves elements already imported in place.
            if(currentState == 4 ||
               (this.started && currentState == 1))
                return true;

            if(currentState != 2)
                return true;
        }

        this.started = true;

        // retrieve the attributes, null marks a missing attribute in the current XML node
        String requirementName = null;
        String requirementId = null;
        String externalId = null;
        String priorityId = "20";
        String statusId = "10";
        String typeName = "";
        String description = "";

        Node nextNode = null;
        // The outer try treats a missing name or type attribute as a malformed element. The
        // exception from calling getNodeValue on a null attribute lands in the catch below, which
        // skips the element without changing counters or progress.
        try {
            nextNode = requirementNodes.item(i); // get the Nth Requirement node

            requirementName = replaceForbiddenCharacters(nextNode.getAttributes().getNamedItem("name").getNodeValue());
            // Same cleaning and 128-character cut as for folder names. The name-based lookups
            // later in this method depend on this form.
            requirementName = left(requirementName, 128);
            // Each optional attribute has its own try, so a missing one keeps its default instead
            // of skipping the whole element.
            try {
                requirementId = nextNode.getAttributes().getNamedItem("id").getNodeValue();
            }
            catch (Exception e) {
                // ok, leave it null
            }
            try {
                externalId = nextNode.getAttributes().getNamedItem("external_id").getNodeValue();
            }
            catch (Exception e) {
                // ok, leave it null
            }
            try {
                priorityId = nextNode.getAttributes().getNamedItem("priority").getNodeValue();
            }
            catch (Exception e) {
                // ok, keep the default
            }
            try {
                statusId = nextNode.getAttributes().getNamedItem("status").getNodeValue();
            }
            catch (Exception e) {
                // ok, keep the default
            }
            // There is no inner try here, so type is required along with name.
            typeName = nextNode.getAttributes().getNamedItem("type").getNodeValue();
            description = htmlToPseudoHtml(getNodeTextOrCDataContent(getNodeFromXPath(nextNode, "description")));
        }
        catch (Exception e) {
            trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Requiremnt xml node is not formated properly!");
            e.printStackTrace();
            // The loop moves on to the next element. Nothing was written for this one.
            continue; // if failed then jump to next node
        }

        // Stays false when the element has no id attribute, so the id alone never triggers
        // synchronization in that case.
        boolean existsInDatabase = false;
        // The id is checked by counting rows in table_req_int whose requirement_id equals the
        // attribute text; any count above zero means the id is known.
        if (requirementId != null)
        {
            // ##################################################################################################
            // check here if this Requirement id exists in the database
            // ##################################################################################################
            existsInDatabase = ServiceLocator.getReader().countByValue("table_req_int", "requirement_id", requirementId) > 0;
        }

        // ##################################################################################################
        // synchronize when external ids are used and the requirement is found by its id or its external id
        // ##################################################################################################
        if (context.useExternalIds &&
            (!(requirementId == null || !existsInDatabase) ||
             !(externalId == null || context.requirementExternalIdMap.get(externalId) == null)))
        {
            // With the negations resolved, the condition above reads: external ids are in use, and
            // either the id attribute is present and found in the table, or external_id is present
            // and has an entry in requirementExternalIdMap. For example, with external ids on, no
            // id attribute and external_id "R-7" present in the map, the element is synchronized.
            // With external ids off, every element takes the create path.
            trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "synchronizing requirement: " + requirementName);

            // requirement synchronisation
            int requirementIdI = -1;
            // Progress advances once for each element that reaches either branch. Malformed
            // elements skipped above do not advance it.
            context.progressValue++;
            try { // by requirementId

                // parseInt succeeds whenever the id attribute holds a number, so the id wins. Only
                // a null or non-numeric id falls through to the external id lookup. For example,
                // id "42" with external_id "X" yields 42, even if the map holds a different id for
                // "X".
                requirementIdI = Integer.parseInt(requirementId);
                trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "this requirement " +
                                requirementIdI + " is already in the database");
            }
            catch (Exception e)
            {
                try { // by external id
                    // The map value is cast to CIdDescriptor and its id is taken. A null key, a
                    // missing entry or a value of another type throws, and the catch below handles
                    // it.
                    requirementIdI = ((CIdDescriptor)context.requirementExternalIdMap.get(externalId)).id;
                    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "this requirement " +
                                                    externalId + " is already in the database with id: " + context.requirementExternalIdMap.get(externalId));
                }
                catch (Exception ee) {
                    trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "couldn't parse requirement id!");
                    // The element is skipped with only a trace; no counter changes.
                    continue; // if failed then jump to next requirement node
                }
            }

            // Locked requirements are left exactly as they are: no rename, no move, no new content
            // version and no counter change.
            if (context.pendingEntries.contains(requirementIdI))
            {
                // requirement is locked (frozen or digitally signed)
                trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "the requirement " + requirementIdI + " already exists AND IS LOCKED (frozen or digitally signed) so we can't update/rename/move it !!!");
                trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "skipping this import...");
                continue;
            }

            // since the requirement with this requirementId exists
            // synchronize also its name
            trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "check if we need to rename the current requirement (compare current name with the name in this XML)...");
            // requirementNameMap is looked up with the autoboxed integer id. An id with no entry
            // skips the rename check entirely.
            CNameDescriptor requirementDescriptor = (CNameDescriptor)context.requirementNameMap.get(requirementIdI);
            if (requirementDescriptor != null) {
                String requirementOldName = requirementDescriptor.name;
                String requirementNewName = requirementName;
                trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "requirementNewName     = "+requirementNewName);
                // The comparison uses the name already cut to 128 characters. A longer XML name
                // whose first 128 characters equal the stored name causes no rename.
                if (!requirementOldName.equals(requirementNewName)) {
                    // rename this requirement
                    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "renaming requirement to "+requirementNewName);
                    int numberOfModifiedItems = ServiceLocator.getUpdater().updateRequirementName(""+requirementIdI, requirementName);
                    // Zero modified rows is accepted as success. Only a negative result counts a
                    // sync error, and neither case stops the import.
                    if (numberOfModifiedItems >= 0) {
                        Calendar currentTimeStamp = CCalendarUtils.getTimezonedInstance();
                        // The history text records the old and new names joined by an arrow, with
                        // the codes passed as given.
                        ServiceLocator.getInserter().insertChange("4", ""+requirementIdI, calendarToString(currentTimeStamp),
                                AppContext.currentUserId+"", "15",
                                requirementOldName+" --> "+requirementNewName);
                    }
                    else {
                        syncErrorCount++;
                        trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "synchronization error: couldn't rename requirement "+requirementName+"!");
                    }
                }
            }


            // since the requirement with this requirementId exists
            // synchronize also its Folder
            trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "check if we need to move the current requirement (compare current path with the path in this XML)...");
            CNameAndIdDescriptor folderDescriptor = (CNameAndIdDescriptor)context.requirementFolderMap.get(requirementIdI);
            if (folderDescriptor != null)
            {
                int requirementOldFolderId = folderDescriptor.id;
                // Folder paths are compared as text, not ids, so a requirement whose current
                // folder path reads the same as the target path stays where it is.
                String requirementOldFolderPath = ServiceLocator.getTreeManager().buildFolderPath(requirementOldFolderId);
                String requirementNewFolderPath = ServiceLocator.getTreeManager().buildFolderPath(currentJOGLFolderId);
                trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "requirementNewPath = "+requirementNewFolderPath);
                if (!requirementOldFolderPath.equals(requirementNewFolderPath))
                {
                    // move Requirement in a DIFFERENT Folder
                    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "moving requirement to folder "+currentJOGLFolderId);
                    int numberOfModifiedItems = ServiceLocator.getUpdater().moveRequirementToFolder(""+requirementIdI, ""+currentJOGLFolderId);
                    // Same acceptance rule as for renames: any non-negative count passes, and a
                    // negative one adds a sync error and continues.
                    if (numberOfModifiedItems >= 0)
                    {
                        Calendar currentTimeStamp = CCalendarUtils.getTimezonedInstance();
                        // The history text names the target folder by its bracketed id, followed
                        // by the name held in folderDescriptor, which is the entry whose id is the
                        // requirement's former folder.
                        ServiceLocator.getInserter().insertChange("4", ""+requirementIdI, calendarToString(currentTimeStamp),
                                AppContext.currentUserId+"", "90", NodeInfo2.bracketedIdFor((short) 3, currentJOGLFolderId) + " " + folderDescriptor.name);
                    }
                    else {
                        syncErrorCount++;
                        trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "synchronization error: couldn't move requirement "+requirementName+"!");
                    }
                }
            }

            // read the old revision number because we'll increment it
            int revision = 1;
            // The new version number is one above the latest stored revision: a stored "3" yields
            // "4". Text that is not a number, including null, makes parseInt throw
            // NumberFormatException, so the default 1 is kept and yields "2".
            try {
                revision = Integer.parseInt(ServiceLocator.getReader().latestRequirementRevision(""+requirementIdI)); // requirement_text_revision_number
            }
            catch (NumberFormatException e) {
            }

            // create a new requirement content version in database
            String oldCoverage = ServiceLocator.getReader().getRequirementCoverage(""+requirementIdI); // coverage_id
            // The existing requirement's coverage value is passed into the new version, so
            // synchronizing keeps it instead of resetting it.
            int createdSampleDataId = ServiceLocator.getInserter().createRequirementData(""+requirementIdI, description, typeName, priorityId, statusId,
                oldCoverage, (revision + 1)+"");
            if (createdSampleDataId <= 0)
            {
                // ############################
                // Error, something went wrong!
                // ############################
                errorCount++;
                trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement content " + requirementName + " failed!");
                ImportTaskUtils.notifyRequirementsImportFailure(
                    AppContext.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    context.state, true);
                // Ends the whole requirement loop with true after the failure notice. Any rename
                // or move done above for this element stays in place.
                return true;
            }
            else {
                successCount++;
                trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement content " + requirementName + " - id=" + createdSampleDataId);

                // link the new content version as current
                int tmp = ServiceLocator.getInserter().moveRequirementTag(""+requirementIdI, ""+createdSampleDataId);
                // The new content row becomes current only through moveRequirementTag. If that
                // fails, the row exists but is not the current one; this counts as a sync error
                // and stops the import.
                if (tmp <= 0)
                {
                    // ########################
                    //  error, something went wrong!
                    // ########################
                    syncErrorCount++;
                    ImportTaskUtils.notifyRequirementsImportFailure(
                        AppContext.localization.getTerm("error.title.Sql_error"),
                        AppContext.localization.getTerm("error.content.Sql_error"),
                        context.state, true);
                    return true;
                }
                else {
                    // updateCount counts requirements whose new version became current. It is
                    // shared by the synchronize path and import mode 1.
                    updateCount++;

                    // insert/attach the custom field values
                    tmp = ErrorHandler2.sendCustomFieldValues(getNodeObjListFromXPath(nextNode, "customField"),
                                                customFieldIds, customFieldTypes, "" + createdSampleDataId, false);
                    // Values from the element's customField children are attached to the new
                    // content row, not to the requirement id, so each version carries its own set.
                    // A result of zero or below stops the import.
                    if (tmp <= 0)
                    {
                        //########################
                        // error, something went wrong!
                        //########################
                        ImportTaskUtils.notifyRequirementsImportFailure(
                            AppContext.localization.getTerm("error.title.Sql_error"),
                            AppContext.localization.getTerm("error.content.Sql_error"),
                            context.state, true);

                        return true;
                    }

                    // insert Requirement HISTORY entry
                    Calendar currentTimeStamp = CCalendarUtils.getTimezonedInstance();
                    // History is written only after the content, the tag and the custom fields
                    // have succeeded. The element is then linked to specifications or to tests,
                    // never both, depending on the configuration flag.
                    ServiceLocator.getInserter().insertChange("4", ""+requirementIdI, calendarToString(currentTimeStamp),
                            AppContext.currentUserId+"", "1", "(import)");

                    // if Specification - in lifecycle is Enabled, link to Specification
                    if(AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
                        context.linkSpecifications(nextNode, requirementIdI);
                    else
                        // link Tests to Requirement
                        context.linkTests(nextNode, requirementIdI);

                    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + requirementName + " - id=" + requirementIdI);
                }
            }
        }
        else // CREATE REQUIREMENT
        {
            // The create path handles elements when external ids are off, or when neither the id
            // nor the external id matched.
            trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating or updating requirement: " + requirementName);

            // set progress info
            int resultCreateItem = -1; // error state
            // resultCreateItem starts at -1 and ends as the requirement id used for linking at the
            // end of this branch: the existing id, a renamed copy's id in mode 3, or a new id when
            // nothing matched.
            context.progressValue++;
            context.message = "importing " + requirementName + "...";

            // try to find requirement name in database
            int existingRequirementId = ServiceLocator.getReader().findIdByTwoColumns("table_req_int", "requirement_name", requirementName, "folder_id", ""+currentJOGLFolderId);
            // Matching is by exact name within this folder only. Since the name was cleaned and
            // cut to 128 characters the same way before insert, a requirement created by an
            // earlier run of this import is found again.
            if (existingRequirementId > 0)
            {
                trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "requirement " + requirementName +
                                                         " already exists (id=" + existingRequirementId + ")");
                resultCreateItem = existingRequirementId;

                // add external id. This can be necessary if the referenced requirement existed before but was not
                // imported using external id, but the XML file nevertheless has an external id related
                // to this already existing requirement.
                if (context.useExternalIds && externalId != null)
                {
                    // The XML external id is attached to the matched requirement before the import
                    // mode is applied, so it is set even when the mode below skips the
                    // requirement.
                    int resultId = ServiceLocator.getUpdater().setExternalId(externalId, resultCreateItem, "table_req_int", "requirement_id");
                    if (resultId > 0)
                    {
                        successCount++;
                    }
                    else
                    {
                        // ########################
                        // Sql error?
                        // ########################
                        errorCount++;
                        trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement external id " + externalId + " failed!");
                        ImportTaskUtils.notifyRequirementsImportFailure(
                            AppContext.localization.getTerm("error.title.Sql_error"),
                            AppContext.localization.getTerm("error.content.Sql_error"),
                            context.state, true);
                        return true;
                    }
                }

                // importMode decides what happens to a requirement that already exists by name: 1
                // adds a new content version, 3 creates a second requirement under a generated
                // name, and any other value leaves the requirement unchanged.
                switch(context.importMode)
                {
                    case 1:
                        {
                        trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "updating requirement " + requirementName + "...");

                        // Same revision rule as in the synchronize path: a stored "5" yields
                        // version "6", and an unparsable value yields "2".
                        int revision = 1;
                        try {
                            revision = Integer.parseInt(ServiceLocator.getReader().latestRequirementRevision(""+resultCreateItem)); // requirement_text_revision_number
                        }
                        catch (NumberFormatException e) {
                        }

                        // create a new requirement content version in database
                        String oldCoverage = ServiceLocator.getReader().getRequirementCoverage(""+resultCreateItem); // coverage_id
                        // As in the synchronize path, the previous coverage is carried into the
                        // new version, and the version number is passed as text.
                        int createdSampleDataId = ServiceLocator.getInserter().createRequirementData(""+resultCreateItem, description, typeName, priorityId, statusId,
                            oldCoverage, (revision + 1)+"");
                        if (createdSampleDataId <= 0)
                        {
                            // ############################
                            // Error, something went wrong!
                            // ############################
                            errorCount++;
                            trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement content " + requirementName + " failed!");
                            ImportTaskUtils.notifyRequirementsImportFailure(
                                AppContext.localization.getTerm("error.title.Sql_error"),
                                AppContext.localization.getTerm("error.content.Sql_error"),
                                context.state, true);
                            return true;
                        }
                        else {
                            successCount++;
                            trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement content " + requirementName + " - id=" + createdSampleDataId);

                            // link the new content version as current
                            int tmp = ServiceLocator.getInserter().moveRequirementTag(""+resultCreateItem, ""+createdSampleDataId);
                            // A content row that cannot be made current counts as a sync error,
                            // not a plain error, and stops the import.
                            if (tmp <= 0)
                            {
                                // ########################
                                //  error, something went wrong!
                                // ########################
                                syncErrorCount++;
                                ImportTaskUtils.notifyRequirementsImportFailure(
                                    AppContext.localization.getTerm("error.title.Sql_error"),
                                    AppContext.localization.getTerm("error.content.Sql_error"),
                                    context.state, true);
                                return true;
                            }
                            else {
                                updateCount++;

                                // insert/attach the custom field values
                                tmp = ErrorHandler2.sendCustomFieldValues(getNodeObjListFromXPath(nextNode, "customField"),
                                                            customFieldIds, customFieldTypes, ""+createdSampleDataId, false);
                                // Custom fields go to the new content row id; a result of zero or
                                // below ends the requirement loop.
                                if (tmp <= 0)
                                {
                                    //########################
                                    // error, something went wrong!
                                    //########################
                                    ImportTaskUtils.notifyRequirementsImportFailure(
                                        AppContext.localization.getTerm("error.title.Sql_error"),
                                        AppContext.localization.getTerm("error.content.Sql_error"),
                                        context.state, true);

                                    return true;
                                }

                                // insert Requirement HISTORY entry
                                Calendar currentTimeStamp = CCalendarUtils.getTimezonedInstance();
                                ServiceLocator.getInserter().insertChange("4", ""+resultCreateItem, calendarToString(currentTimeStamp),
                                        AppContext.currentUserId+"", "1", "(import)");

                                trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + requirementName + " - id=" + resultCreateItem);
                            }
                        }
                    }
                    break;
                    case 3:
                    {
                        // ###################################
                        // create dynamically renamed requirement
                        // ###################################
                        trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating dynamically renamed requirement "+requirementName+"...");

                        // make new Requirement name
                        String newRequirementName = UniqueNameGenerator.makeNewName("table_req_int", "requirement_name", "folder_id", left(requirementName, 113), currentJOGLFolderId);

                        // The base name is cut to 113 characters, 15 fewer than the 128-character
                        // cap used elsewhere, before makeNewName builds the new name from it
                        // within this folder.
                        trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "new name: " + newRequirementName);

                        // insert Requirement info data
                        resultCreateItem = ServiceLocator.getInserter().createIntegratedRequirement(""+currentJOGLFolderId, newRequirementName);
                        // The copy is a separate requirement row, so the name match above is left
                        // untouched. Its first content row gets coverage "0" and revision "1",
                        // unlike updates, which carry the previous coverage forward.
                        if (resultCreateItem <= 0)
                        {
                            // ############################
                            // Error, something went wrong!
                            // ############################
                            errorCount++;
                            trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement " + requirementName + " failed!");
                            ImportTaskUtils.notifyRequirementsImportFailure(
                                AppContext.localization.getTerm("error.title.Sql_error"),
                                AppContext.localization.getTerm("error.content.Sql_error"),
                                context.state, true);
                            return true;
                        }
                        else
                        {
                            successCount++;
                            trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + requirementName + " - id=" + resultCreateItem);

                            // insert the requirement content
                            int resultContent = ServiceLocator.getInserter().createRequirementData(""+resultCreateItem, description, typeName, priorityId, statusId, "0", "1");
                            if (resultContent <= 0)
                            {
                                // ############################
                                // Error, something went wrong!
                                // ############################
                                errorCount++;
                                trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement content " + requirementName + " failed!");
                                ImportTaskUtils.notifyRequirementsImportFailure(
                                    AppContext.localization.getTerm("error.title.Sql_error"),
                                    AppContext.localization.getTerm("error.content.Sql_error"),
                                    context.state, true);
                                return true;
                            }
                            else
                            {
                                successCount++;
                                trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement content " + requirementName + " - id=" + resultContent);

                                // set default status
                                int resultStatus = ServiceLocator.getInserter().tagRequirement(""+resultContent, "10");
                                // New content rows are tagged with the literal "10" here,
                                // separately from the statusId stored in the content. A failure
                                // adds an error and stops the import.
                                if (resultStatus <= 0)
                                {
                                    errorCount++;

                                    ImportTaskUtils.notifyRequirementsImportFailure(
                                        AppContext.localization.getTerm("error.title.Sql_error"),
                                        AppContext.localization.getTerm("error.content.Sql_error"),
                                        context.state, true);
                                    return true;
                                }
                                else
                                {
                                    successCount++;
                                }

                                // insert/attach the custom field values
                                int tmp = ErrorHandler2.sendCustomFieldValues(getNodeObjListFromXPath(nextNode, "customField"),
                                                            customFieldIds, customFieldTypes, ""+resultContent, false);
                                if (tmp <= 0)
                                {
                                    //########################
                                    // error, something went wrong!
                                    //########################
                                    ImportTaskUtils.notifyRequirementsImportFailure(
                                        AppContext.localization.getTerm("error.title.Sql_error"),
                                        AppContext.localization.getTerm("error.content.Sql_error"),
                                        context.state, true);

                                    return true;
                                }

                                // insert Requirement HISTORY entry
                                Calendar currentTimeStamp = CCalendarUtils.getTimezonedInstance();
                                ServiceLocator.getInserter().insertChange("4", ""+resultCreateItem, calendarToString(currentTimeStamp),
                                        AppContext.currentUserId+"", "1", "(import)");

                                trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + requirementName + " - id=" + resultCreateItem);
                            }
                        }
                    }
                    break;
                    // Any other mode leaves the content as it is. The external id above may still
                    // have been set, and the element is still linked below using the existing id.
                    default:
                    {
                        trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "skipping requirement " + requirementName + "...");
                    }
                    break;
                }
            }
            else
            {
                // ###################################
                // there is no Requirement with the same name in the Folder, create new one
                // ###################################

                // insert Requirement info data
                resultCreateItem = ServiceLocator.getInserter().createIntegratedRequirement(""+currentJOGLFolderId, requirementName);
                // The new requirement gets the element's own name in this folder. A failure here
                // ends the whole loop before anything else is written for this element.
                if (resultCreateItem <= 0)
                {
                    // ############################
                    // Error, something went wrong!
                    // ############################
                    errorCount++;
                    trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement " + requirementName + " failed!");
                    ImportTaskUtils.notifyRequirementsImportFailure(
                        AppContext.localization.getTerm("error.title.Sql_error"),
                        AppContext.localization.getTerm("error.content.Sql_error"),
                        context.state, true);
                    return true;
                }
                else
                {
                    successCount++;
                    trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + requirementName + " - id=" + resultCreateItem);

                    // The external id can be set only after the row exists, because setExternalId
                    // needs the new requirement id.
                    if (context.useExternalIds && externalId != null)
                    {
                        int resultId = ServiceLocator.getUpdater().setExternalId(externalId, resultCreateItem, "table_req_int", "requirement_id");
                        if (resultId > 0)
                        {
                            // all ok
                            successCount++;
                        }
                        else
                        {
                            // ########################
                            // Sql error?
                            // ########################
                            errorCount++;
                            trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement external id " + externalId + " failed!");
                            ImportTaskUtils.notifyRequirementsImportFailure(
                                AppContext.localization.getTerm("error.title.Sql_error"),
                                AppContext.localization.getTerm("error.content.Sql_error"),
                                context.state, true);
                            return true;
                        }
                    }

                    // insert the requirement content
                    int resultContent = ServiceLocator.getInserter().createRequirementData(""+resultCreateItem, description, typeName, priorityId, statusId,
                        "0", "1");

                    // A brand new requirement always starts at revision "1" with coverage "0".
                    if (resultContent <= 0)
                    {
                        // ############################
                        // Error, something went wrong!
                        // ############################
                        errorCount++;
                        trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting requirement content " + requirementName + " failed!");
                        ImportTaskUtils.notifyRequirementsImportFailure(
                            AppContext.localization.getTerm("error.title.Sql_error"),
                            AppContext.localization.getTerm("error.content.Sql_error"),
                            context.state, true);
                        return true;
                    }
                    else {
                        successCount++;
                        trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement content " + requirementName + " - id=" + resultContent);

                        // set default status
                        int resultStatus = ServiceLocator.getInserter().tagRequirement(""+resultContent, "10");
                        // As in mode 3, the status tag must succeed before custom fields are
                        // written. Every failure in this chain returns true after posting the
                        // failure notice.
                        if (resultStatus <= 0)
                        {
                            errorCount++;

                            ImportTaskUtils.notifyRequirementsImportFailure(
                                AppContext.localization.getTerm("error.title.Sql_error"),
                                AppContext.localization.getTerm("error.content.Sql_error"),
                                context.state, true);
                            return true;
                        }
                        else
                        {
                            successCount++;
                        }

                        // insert/attach the custom field values
                        int tmp = ErrorHandler2.sendCustomFieldValues(getNodeObjListFromXPath(nextNode, "customField"),
                                                    customFieldIds, customFieldTypes, "" + resultContent, false);
                        if (tmp <= 0)
                        {
                            //########################
                            // error, something went wrong!
                            //########################
                            ImportTaskUtils.notifyRequirementsImportFailure(
                                AppContext.localization.getTerm("error.title.Sql_error"),
                                AppContext.localization.getTerm("error.content.Sql_error"),
                                context.state, true);

                            return true;
                        }

                        // insert Requirement HISTORY entry
                        final Calendar currentTimeStamp = CCalendarUtils.getTimezonedInstance();
                        // The history row is written last, after content, tag and custom fields
                        // have all succeeded.
                        ServiceLocator.getInserter().insertChange("4", "" + resultCreateItem, calendarToString(currentTimeStamp),
                                AppContext.currentUserId + "", "1", "(import)");
                    }
                }
            }

            // #####################################################################
            // if Specification - in lifecycle is Enabled, link to Specification
            // #####################################################################
            if(AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
                context.linkSpecifications(nextNode, resultCreateItem);
            else
                // #########################
                // link Tests to Requirement
                // #########################
                context.linkTests(nextNode, resultCreateItem);

            // Every element that reaches this point has just been linked to specifications or to
            // tests using resultCreateItem, including existing requirements whose mode left them
            // unchanged.
            trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted requirement " + requirementName + " - id=" + resultCreateItem);
        }
    }
    // Reached only when every element was processed or skipped without a stop, so callers go on to
    // the next folder.
    return false;
}

}
