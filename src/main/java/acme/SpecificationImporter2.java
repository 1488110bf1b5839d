/*
 * Imports specification rows from one sheet of an Excel workbook as a SwingWorker task, creating
 * any missing folder path and then creating, versioning, renaming or skipping each specification.
 * doInBackground loads the custom field name-to-id and name-to-type tables, runs importSheet over
 * the rows, refreshes the grid, sets the shared import state to 4 and counts down the done latch;
 * done then shows the four counters. importSheet reads the shared state under its lock before each
 * accepted row and stops as soon as it is not 2. The folder and specification helpers bump the
 * shared counters and report database failures through ImportTaskUtils.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingWorker;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Worker bound to one ImportThread, whose file, row count, sheet index, duplicate mode, access
 * rights, state, message, progress and latch it reads or updates; the counters below are written
 * on the worker thread and read back in done().
 */
class SpecificationImporter2 extends SwingWorker<Object, Object> {
    final ImportThread importContext;
    /**
     * Set at the start of doInBackground and again on the first row that passes the state check;
     * once true, a state of 1 ends the row loop.
     */
    boolean started = false;
    /**
     * Counts successful insert steps: one per new folder, one per complete set of folder access
     * rights, and one per specification, content, tag and custom-field step, so a fully created
     * specification adds 4 and a full update adds 2.
     */
    int insertedCount;
    /**
     * Counts failed inserts, access-right count mismatches and failed tag or custom-field steps; a
     * failed tag move in updateSpecificationVersion goes to failedUpdateCount instead.
     */
    int errorCount;
    /**
     * Advanced only by updateSpecificationVersion, after the tag has been moved to the new content
     * row.
     */
    int contentCount;
    int failedUpdateCount;
    /**
     * Custom field name to id here and name to type on the next line, both built from the same XML
     * in doInBackground and passed to ErrorHandler2.sendCustomFieldValues for every stored row;
     * both stay null until doInBackground fills them.
     */
    Hashtable customFieldIds = null;
    Hashtable customFieldTypes = null;

    SpecificationImporter2(ImportThread importThread) {
        this.importContext = importThread;
    }

    @Override
    public Object doInBackground() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------");
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "importing specifications...");
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------");

        // Set before any row is read, so the state check in importSheet already treats state 1 as
        // a stop.
        this.started = true;

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing custom fields...");
        // Fetched once before any row is read; both tables are keyed by the field's name, which is
        // what each row's customField elements carry in their name attribute.
        String customFieldsXml = ServiceLocator.getReader().getCustomFieldsXml((short) 5, false, 0, 0);
        this.customFieldIds = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml, "name", "id");
        this.customFieldTypes = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml, "name", "type");

        // Runs the whole row loop on this worker thread; an early return from importSheet
        // (unreadable sheet, state change or cancel) still falls through to the refresh, the state
        // update and the latch below.
        importSheet(this.importContext.file, this.importContext.rowCount);

        // Replaces the last per-row message once every row has been handled or the loop has
        // stopped.
        this.importContext.message = "refreshing trees...";

        // --- refresh the tree

        if (AppSettings.showGrid) {
            AppSettings.contentPanel.refresh();
        }

        // The state is changed and notified while holding its monitor, as Object.notify requires;
        // a thread waiting on that object wakes and can read 4.
        synchronized (this.importContext.state) {
            this.importContext.state.setState((short) 4);
            this.importContext.state.notify();
        }

        // The latch is counted down here and again in done(), each time only while its count is
        // still positive, so a latch made with count 1 is released as soon as the background work
        // ends and done() then finds it at zero.
        if ((this.importContext.doneLatch != null) && (this.importContext.doneLatch.getCount() > 0)) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
            this.importContext.doneLatch.countDown();
        }

        return null;
    }


    @Override
    public void done() {
        // SwingWorker runs done() on the event dispatch thread after doInBackground returns, so
        // the counters shown are final.
        ImportTaskUtils.showImportStatus("import.excel.Specifications", insertedCount, errorCount, contentCount, failedUpdateCount);

        if ((this.importContext.doneLatch != null) && (this.importContext.doneLatch.getCount() > 0)) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DONE)");
            this.importContext.doneLatch.countDown();
        }
    }


    /**
     * Note: this method runs in the worker thread.
     *
     * @param inputFile
     */
    public void importSheet(File inputFile, int rowCount) {
        Workbook w;
        String folderName;
        String subFolderName;
        String[] folder;
        String entityName;
        String formal;
        String priority;
        String statusValue;
        String description;
        // folderId and folderPath are declared outside the row loop, so both carry over from one
        // row to the next.
        int folderId = 0;
        String folderPath = "";
        boolean rootOk;

        // Stays null if opening the workbook or fetching the sheet throws; each exception is only
        // printed and the method returns with nothing imported.
        Sheet inputSheet = null;
        try {
            WorkbookSettings ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            w = Workbook.getWorkbook(inputFile, ws);
            inputSheet = w.getSheet(this.importContext.sheetIndex);
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        if (inputSheet == null) {
            return;
        }

        // Caches folder ids for the whole sheet, keyed by the cleaned path with a trailing slash
        // such as "Specs/" and "Specs/Login/", so a segment resolved in an earlier row skips
        // ensureRootFolder.
        HashMap folderHierarchy = new HashMap();
        // Header names of the custom field columns in column order; entry i maps to sheet column 6
        // + i in every data row.
        Vector customFields = new Vector();

        // ---------------------------------------------------------
        // gather the custom field names from the file
        // 6 in row 1 corresponds to the custom field list's first element
        // from the file's column # 6
        for (int iColumnCount = 6; (iColumnCount < inputSheet.getColumns()) && (inputSheet.getCell(iColumnCount, 0).getContents().trim().length() > 0); iColumnCount++) {
            // Scanning stops at the first blank header or at the last column: with headers in
            // columns 6 and 7 and column 8 blank, two fields are collected and any header after
            // the gap is ignored.
            customFields.add(inputSheet.getCell(iColumnCount, 0).getContents());
        }
        // ---------------------------------------------------------

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "custom fields to be imported: " + customFields);

        // Row 0 holds the headers, so data rows run from 1 through rowCount inclusive; a rowCount
        // of 3 reads rows 1, 2 and 3. progressValue advances for every row, including rows
        // rejected below.
        for (int iRowCount = 1; iRowCount <= rowCount; iRowCount++) {
            this.importContext.progressValue++;

            rootOk = true;
            // Columns 0 to 5 are read as folder path, name, formal flag, priority, status and
            // description; columns from 6 on are the custom fields.
            folderName = inputSheet.getCell(0, iRowCount).getContents();
            entityName = inputSheet.getCell(1, iRowCount).getContents();
            formal = inputSheet.getCell(2, iRowCount).getContents();
            priority = inputSheet.getCell(3, iRowCount).getContents();
            statusValue = inputSheet.getCell(4, iRowCount).getContents();
            description = inputSheet.getCell(5, iRowCount).getContents();

            // the folder may be left empty if a folder has already been resolved in a previous row

            if ((folderName.trim().length() == 0) && (folderId <= 0)) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Folder\" is mandatory");
                rootOk = false;
            }

            if (entityName.trim().length() == 0) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Name\" is mandatory");
                rootOk = false;
            }

            // Rejected rows only log; they neither read the state nor write to the database.
            if (rootOk) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "----------------------------- row " + iRowCount + " ---------------------------------");

                // ---------------------------------------------------------
                // gather the custom field values from the file
                // 6 in row corresponds to the custom field value list's first element
                // from the file's column # 6
                StringBuffer customFieldsXmlBuffer = new StringBuffer();
                // Each accepted row gets its own XML list pairing every header name with that
                // row's cell, both escaped as attribute values, then parsed back into customField
                // nodes for the create and update methods; with no custom field columns the list
                // is empty.
                customFieldsXmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                customFieldsXmlBuffer.append("<list>");

                for (int iColumnCount = 0; iColumnCount < customFields.size(); iColumnCount++) {
                    customFieldsXmlBuffer.append("<customField name=\"" + CTextUtils.escapeAttributeString((String) customFields.get(iColumnCount)) + "\" value=\"" + CTextUtils.escapeAttributeString(inputSheet.getCell(6 + iColumnCount, iRowCount).getContents()) + "\"/>");
                }

                customFieldsXmlBuffer.append("</list>");

                Document customFieldsXmlDoc = CXmlDocumentFactory.createXMLDoc(customFieldsXmlBuffer.toString());
                NodeList customFieldsNodeList = CXmlDocumentFactory.getNodeList(customFieldsXmlDoc, "customField");
                // ---------------------------------------------------------


                // state thread-safe check

                short localState;

                // Read under the same lock doInBackground uses when it sets the state; only the
                // local copy is tested afterwards.
                synchronized (this.importContext.state) {
                    localState = this.importContext.state.getState();
                }


                // started is already true when importSheet runs from doInBackground, so states 4
                // and 1 both end the import here without a message; any other state except 2 ends
                // it through the cancel branch below.
                if ((localState == 4) || ((started) && (localState == 1))) {
                    return;
                }


                if (localState == 2) {
                    started = true;

                    // A trailing slash or backslash is removed, then the path is split on "/"
                    // only; "Specs/Login/" gives the segments "Specs" and "Login".
                    folderName = CFileUtils.removeEndingSlashOrBackslashInPath(folderName.trim());

                    if (folderName.length() != 0) {
                        folder = folderName.split("/");
                        // First-level segments are looked up and created under parent id 4; each
                        // later segment uses the id of the segment before it.
                        int baseFolderId = 4;
                        folderPath = "";

                        for (int k = 0; k < folder.length; k++) {
                            // Each segment is trimmed, has forbidden characters replaced and is
                            // cut to 128 characters, and the cache key is built from these cleaned
                            // names.
                            subFolderName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(folder[k].trim()), 128);

                            // For "Specs/Login" the first pass checks "Specs/", creates Specs
                            // under 4 if absent (say id 12) and caches it; the second pass checks
                            // "Specs/Login/" and creates Login under 12.
                            if (folderHierarchy.get(folderPath + subFolderName + "/") != null) {
                                // folder exists already
                                folderId = ((Integer) folderHierarchy.get(folderPath + subFolderName + "/")).intValue();
                                folderPath += subFolderName + "/";
                                baseFolderId = folderId;
                            } else {
                                // folder doesn't exist yet: create it
                                folderId = ensureRootFolder(subFolderName, baseFolderId);

                                // A failed segment stops the walk with folderId -1 and caches
                                // nothing for it, so this row is skipped below and the next row
                                // naming the same path tries again.
                                if (folderId <= 0) {
                                    break;
                                }

                                folderHierarchy.put(folderPath + subFolderName + "/", new Integer(folderId));
                                folderPath += subFolderName + "/";
                                baseFolderId = folderId;
                            }
                        }

                        // Called once for every row with a non-blank folder cell, after the walk,
                        // whether or not the walk succeeded.
                        com.zenrano.xstudio.gui.LoginScreen.grantFolderAccess();
                    }


                    // When the folder cell was blank, folderId and folderPath still hold the
                    // previous row's folder.
                    if (folderId <= 0) {
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "couldn't find and/or create the folder " + folderName + "!");
                    } else {
                        // replace forbidden filename characters

                        entityName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(entityName.trim()), 128);

                        formal = formal.trim();
                        priority = priority.trim();
                        statusValue = statusValue.trim();
                        description = CConversionUtils.htmlToPseudoHtml(description.trim());

                        // Formal accepts only "0" or "1"; anything else, blank included, is logged
                        // and becomes "0".
                        if (!formal.equalsIgnoreCase("0") && !formal.equalsIgnoreCase("1")) {
                            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Formal\" - Setting default value...");
                            formal = "0";
                        }

                        // Priority and status each accept only "10", "20" or "30" and fall back to
                        // "10"; a priority of "15" is logged and stored as "10".
                        if (!priority.equalsIgnoreCase("30") && !priority.equalsIgnoreCase("20") && !priority.equalsIgnoreCase("10")) {
                            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Priority\" - Setting default value...");
                            priority = "10";
                        }

                        if (!statusValue.equalsIgnoreCase("10") && !statusValue.equalsIgnoreCase("20") && !statusValue.equalsIgnoreCase("30")) {
                            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Status\" - Setting default value...");
                            statusValue = "10";
                        }


                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating specification: " + (folderPath + "/" + entityName));
                        this.importContext.message = "importing " + entityName + "...";

                        // ---------------------------------------------------------
                        // does the specification already exist?

                        int contentId;

                        // Matches by exact name within the resolved folder id only, so the same
                        // name in another folder counts as new.
                        contentId = ServiceLocator.getReader().findIdByNameAndFolder("table_spec", "specification_name", entityName, "folder_id", "" + folderId);

                        if (contentId > 0) {
                            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "specification " + (folderPath + "/" + entityName) + " already exists (id=" + contentId + ")");

                            // duplicateMode 1 adds a new content version to the existing
                            // specification, 3 stores a copy under a generated name, and any other
                            // value skips the row without changing a counter.
                            if (importContext.duplicateMode == 1) {
                                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "updating " + "specification " + (folderPath + "/" + entityName) + "...");
                                // The return values of the create and update methods are ignored
                                // here; failures show only in the counters and the failure
                                // notification.
                                updateSpecificationVersion(folderId, contentId, entityName, formal, priority, statusValue, description, customFieldsNodeList);
                            } else if (importContext.duplicateMode == 3) {
                                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "renaming " + "specification " + (folderPath + "/" + entityName) + "...");
                                createRenamedSpecification(folderId, contentId, entityName, formal, priority, statusValue, description, customFieldsNodeList);
                            } else {
                                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "skipping " + "specification " + (folderPath + "/" + entityName) + "...");
                            }

                        } else {
                            createSpecification(folderId, entityName, formal, priority, statusValue, description, customFieldsNodeList);
                        } // end if contentId
                    } // end if folderId
                } else {
                    // Reached for any state other than 2, 4 or 1 once started; the import stops
                    // before any write for this row.
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "cancel creating specification...");
                    return;
                } // end if running
            } // end if root ok
        } // end for rows
    }


    /**
     * Note: this method runs in the worker thread.
     *
     * @param parentId
     */
    private int ensureRootFolder(String folderName, int parentId) {
        // does the folder already exist?

        int localFolderId;

        // Matches by folder name among folders whose folder_id_2 equals parentId, so the same name
        // under different parents resolves to different folders.
        localFolderId = ServiceLocator.getReader().findIdByNameAndFolder("table_folder", "folder_name", folderName, "folder_id_2", "" + parentId);

        if (localFolderId > 0) {
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "root folder " + folderName + " already exists (id=" + localFolderId + ")");
            // An existing folder is returned as it is: no counter changes, no access rights and no
            // audit entry.
            return localFolderId;

        } else {
            // insert the folder, set access rights (starting from the first level folder) + audit entry
            localFolderId = ServiceLocator.getInserter().insertFolder(folderName, "" + parentId, "");

            // Only a newly inserted folder adds to insertedCount and gets access rights and an
            // audit entry.
            if (localFolderId > 0) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted root folder " + folderName + " - id=" + localFolderId);
                insertedCount++;


                // Access rights are attached only when the import context lists some; fewer
                // inserted rows than list entries counts one error, but the folder id is still
                // returned and used.
                if (importContext.accessRights.size() > 0) {
                    int accessRightsInsertedCount = ServiceLocator.getInserter().addUserGroupsToFolder(importContext.accessRights, "" + localFolderId);

                    if (accessRightsInsertedCount != importContext.accessRights.size()) {
                        errorCount++;
                        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "number of inserted access rights: " + accessRightsInsertedCount + " - should be " + importContext.accessRights.size() + " !!!");
                    } else {
                        insertedCount++;
                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted folder " + folderName + " in user's user groups");
                    }
                }


                // audit entry

                Calendar currentDateTime = CCalendarUtils.getTimezonedInstance();

                // Audit entry with first argument "3" for the new folder id, stamped with the
                // current time-zoned time and user id; its result is not checked.
                ServiceLocator.getInserter().insertChange(
                        "3",
                        "" + localFolderId,
                        CCalendarUtils.calendarToString(currentDateTime),
                        "" + AppSettings.currentUserId,
                        "1",
                        "(import)");

                return localFolderId;

            } else {
                errorCount++;
                // The failure is reported with the shared state object and true; the -1 makes
                // importSheet stop walking this path.
                ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), importContext.state, true);
                return -1;
            }

        }

    }


    /**
     * Handles duplicateMode 1: adds a new content row to the existing specification contentId,
     * moves the tag to it and stores the custom field values against it.
     */
    private int updateSpecificationVersion(int folderId, int contentId, String entityName, String formal, String priority, String statusValue, String description, NodeList customFieldsNodeList) {
        int insertedContentId = -1;
        int version = 1;
        int customFieldValuesInsertedCount = 0;
        Calendar currentDateTime;

        try {
            // A missing or non-numeric latest revision leaves version at 1, so the new content row
            // becomes version 2; a latest revision of "3" gives version 4.
            version = Integer.parseInt(ServiceLocator.getReader().latestSpecRevision("" + contentId));
        } catch (NumberFormatException e4) {
            // do nothing
        }

        // Coverage is copied from the existing specification, with null or blank becoming "0".
        String coverage = ServiceLocator.getReader().getSpecificationCoverage("" + contentId);

        if ((coverage == null) || (coverage.trim().length() == 0)) {
            coverage = "0";
        }

        // insert spec content row

        insertedContentId = ServiceLocator.getInserter().insertSpecificationContent(
                "" + contentId,
                formal,
                description,
                priority,
                statusValue,
                "" + (version + 1),
                coverage);

        // From here each step returns -1 at its first failure, leaving the rows written by earlier
        // steps in place.
        if (insertedContentId <= 0) {
            errorCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting " + "specification content" + " " + entityName + " failed!");
            ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), importContext.state, true);
            return -1;
        }

        insertedCount++;
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted " + "specification content " + entityName + " - id=" + insertedContentId);

        // Moves the tag from the specification to the new content row; zero updated rows counts in
        // failedUpdateCount rather than errorCount, and only success advances contentCount.
        int updateCount = ServiceLocator.getInserter().moveSpecificationTag("" + contentId, "" + insertedContentId);

        if (updateCount <= 0) {
            failedUpdateCount++;
            ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), importContext.state, true);
            return -1;
        }

        contentCount++;

        // ---------------------------------------------------------

        customFieldValuesInsertedCount = ErrorHandler2.sendCustomFieldValues(customFieldsNodeList, customFieldIds, customFieldTypes, "" + insertedContentId, false);

        // A result of zero or less is treated as failure, after the new content row and the tag
        // move are already stored.
        if (customFieldValuesInsertedCount <= 0) {
            errorCount++;
            ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), importContext.state, true);
            return -1;
        } else {
            insertedCount++;
        }

        // ---------------------------------------------------------

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted new " + "specification version" + " " + entityName + " - id=" + insertedContentId);

        // audit entry

        currentDateTime = CCalendarUtils.getTimezonedInstance();

        // The audit entry is keyed by the existing specification id, not by the new content row id
        // that this method returns.
        ServiceLocator.getInserter().insertChange(
                "5",
                "" + contentId,
                CCalendarUtils.calendarToString(currentDateTime),
                "" + AppSettings.currentUserId,
                "1",
                "(import)");

        return insertedContentId;
    }


    /**
     * Handles duplicateMode 3: leaves the existing specification untouched and stores the row as a
     * new specification in the same folder under a generated name.
     */
    private int createRenamedSpecification(int folderId, int contentId, String entityName, String formal, String priority, String statusValue, String description, NodeList customFieldsNodeList) {
        int insertedContentId = -1;
        int customFieldValuesInsertedCount = 0;
        Calendar currentDateTime;

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating dynamically renamed specification " + entityName + "...");

        // The name is cut to 113 characters and passed with the table, name column, folder column
        // and folder id to UniqueNameGenerator.makeNewName, whose result becomes the stored name.
        String dynamicName = UniqueNameGenerator.makeNewName("table_spec", "specification_name", "folder_id", CTextUtils.left(entityName, 113), folderId);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "new name: " + dynamicName);


        // ---------------------------------------------------------


        // insert spec row

        int specificationId = ServiceLocator.getInserter().createSpecification("" + folderId, dynamicName);

        if (specificationId <= 0) {
            errorCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting specification " + entityName + " failed!");
            ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), importContext.state, true);
            return -1;
        }

        insertedCount++;
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted specification " + entityName + " - id=" + specificationId);


        // ---------------------------------------------------------


        // insert spec content row

        insertedContentId = ServiceLocator.getInserter().insertSpecificationContent(
                "" + specificationId,
                formal,
                description,
                priority,
                statusValue,
                "1",
                "0");

        // The copy starts its own history, with a first content row of version "1" and coverage
        // "0" instead of values taken from the existing specification.
        if (insertedContentId <= 0) {
            errorCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting " + "specification content" + " " + entityName + " failed!");
            ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), importContext.state, true);
            return -1;
        }

        insertedCount++;
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted " + "specification content " + entityName + " - id=" + insertedContentId);


        // ---------------------------------------------------------


        // update current spec col

        int updateCount = ServiceLocator.getInserter().tagSpecification("" + insertedContentId, "10");

        // Zero tagged rows counts as an error here, unlike a failed tag move in
        // updateSpecificationVersion.
        if (updateCount <= 0) {
            errorCount++;
            ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), importContext.state, true);
            return -1;
        }

        insertedCount++;


        // ---------------------------------------------------------


        // custom fields

        customFieldValuesInsertedCount = ErrorHandler2.sendCustomFieldValues(customFieldsNodeList, customFieldIds, customFieldTypes, "" + insertedContentId, false);

        if (customFieldValuesInsertedCount <= 0) {
            errorCount++;
            ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), importContext.state, true);
            return -1;
        }

        insertedCount++;


        // ---------------------------------------------------------


        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted " + "specification" + " " + entityName + " - id=" + specificationId);

        // audit entry
        currentDateTime = CCalendarUtils.getTimezonedInstance();

        ServiceLocator.getInserter().insertChange(
                "5",
                "" + specificationId,
                CCalendarUtils.calendarToString(currentDateTime),
                "" + AppSettings.currentUserId,
                "1",
                "(import)");

        // Returns the new specification id, not the content row id that updateSpecificationVersion
        // returns.
        return specificationId;
    }


    /**
     * Creates a specification in ordered steps, each needing the id from the one before: the
     * specification row in folderId, a content row of version "1" and coverage "0" for it, tag
     * "10" on that content row, then custom field values on the content row, followed by an audit
     * entry. Full success adds 4 to insertedCount; the first failure adds 1 to errorCount,
     * notifies and returns -1 with earlier rows kept.
     */
    private int createSpecification(int folderId, String entityName, String formal, String priority, String statusValue, String description, NodeList customFieldsNodeList) {
        int insertedContentId = -1;
        int customFieldValuesInsertedCount = 0;
        Calendar currentDateTime;


        // ---------------------------------------------------------


        // insert spec row

        int specificationId = ServiceLocator.getInserter().createSpecification("" + folderId, entityName);

        if (specificationId <= 0) {
            errorCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting " + "specification" + " " + entityName + " failed!");
            ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), importContext.state, true);
            return -1;
        }

        insertedCount++;
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted " + "specification" + " " + entityName + " - id=" + specificationId);


        // ---------------------------------------------------------


        // insert spec content row

        insertedContentId = ServiceLocator.getInserter().insertSpecificationContent(
                "" + specificationId,
                formal,
                description,
                priority,
                statusValue,
                "1",
                "0");

        if (insertedContentId <= 0) {
            errorCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting " + "specification content" + " " + entityName + " failed!");
            ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), importContext.state, true);
            return -1;
        }

        insertedCount++;
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted " + "specification content " + entityName + " - id=" + insertedContentId);


        // ---------------------------------------------------------


        // update current spec col

        int updateCount = ServiceLocator.getInserter().tagSpecification("" + insertedContentId, "10");

        if (updateCount <= 0) {
            errorCount++;
            ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), importContext.state, true);
            return -1;
        }

        insertedCount++;


        // ---------------------------------------------------------


        // custom fields

        customFieldValuesInsertedCount = ErrorHandler2.sendCustomFieldValues(customFieldsNodeList, customFieldIds, customFieldTypes, "" + insertedContentId, false);

        // A result of zero or less fails the call even though the specification, its content row
        // and the tag are already stored.
        if (customFieldValuesInsertedCount <= 0) {
            errorCount++;
            ImportTaskUtils.notifySpecificationsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"), AppSettings.localization.getTerm("error.content.Sql_error"), importContext.state, true);
            return -1;
        }

        insertedCount++;


        // ---------------------------------------------------------


        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted " + "specification" + " " + entityName + " - id=" + specificationId);

        // audit entry
        currentDateTime = CCalendarUtils.getTimezonedInstance();

        // Audit entry keyed by the new specification id with first argument "5", as in the other
        // two specification paths; its result is ignored.
        ServiceLocator.getInserter().insertChange(
                "5",
                "" + specificationId,
                CCalendarUtils.calendarToString(currentDateTime),
                "" + AppSettings.currentUserId,
                "1",
                "(import)");

        return specificationId;
    }

}
