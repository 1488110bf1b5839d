/*
 * Imports systems under test from one sheet of an Excel workbook as a background SwingWorker task.
 * doInBackground first loads the existing custom field ids and types, then importSheet walks the
 * rows. For each valid row it finds or creates the company, then the folder path, then the SUT,
 * and the mode on the shared context decides what happens to a SUT that already exists. Progress,
 * the status message, the run state and an optional latch are all shared through the context
 * object. The insert helpers count successes and errors in fields that done() reports once the
 * background work ends.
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

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.w3c.dom.NodeList;

class SutImportWorker extends SwingWorker {
    boolean started = false;
    /**
     * Counters are bumped once per successful or failed database step, not once per row. A
     * brand-new SUT through insertSut adds 4 to successCount.
     */
    int successCount, errorCount, versionCount, updateFailCount;
    /**
     * Both tables are keyed by custom field name and are filled in doInBackground before any row
     * is read; insertSutVersion, insertRenamedSut and insertSut all pass them to
     * sendCustomFieldValues.
     */
    Hashtable customFieldIds = null;
    Hashtable customFieldTypes = null;
    final ImportThread6 context;

    SutImportWorker(ImportThread6 context) {
        super();
        this.context = context;
    }

    /**
     * Sets started before reading rows. The finally block sets state 4 and notifies, so any thread
     * waiting on context.state wakes up even if importSheet throws.
     */
    public Object doInBackground() {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                "-----------------");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                "importing SUTs...");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                "-----------------");
        started = true;
        // --- existing custom fields
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                "retrieving existing custom fields...");
        // Fetched once, so every row reuses the same name-to-id and name-to-type tables instead of
        // querying per row.
        String xml = ServiceLocator.getReader().getCustomFields((short)11, false, 0, 0);
        // Hashtable type: {cf name, cf id}
        customFieldIds = CConversionUtils.xmlListToStringStringHashtable(xml, "name", "id");
        // Hashtable type: {cf name, cf type}
        customFieldTypes = CConversionUtils.xmlListToStringStringHashtable(xml, "name", "type");

        try {
            importSheet(context.file, context.endIndex);
            context.message = "refreshing trees...";
            if (AppSettings.showGrid) {
                AppSettings.contentPanel.refresh();
            }
        } finally {
            // The state is changed and notified while holding its monitor, as Object.notify
            // requires, and importSheet reads it under the same lock.
            synchronized (context.state) {
                context.state.setState((short)4);
                context.state.notify();
            }
            // done() also counts down under the same guard. With a latch of count 1, whichever of
            // the two runs first releases waiters, and the other finds zero and skips.
            if (context.latch != null && context.latch.getCount() > 0) {
                CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                        "MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
                context.latch.countDown();
            }
        }
        return null;
    }

    /**
     * SwingWorker calls this on the event dispatch thread after doInBackground returns or throws,
     * so the counters it reports are final for this run.
     */
    public void done() {
        System.out.println("- - - - -  DONE !!!");
        ImportTaskUtils.showImportStatus("import.excel.SUTs", successCount, errorCount, versionCount, updateFailCount);
        if (context.latch != null && context.latch.getCount() > 0) {
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                    "MARK THE THREAD AS FINISHED (DONE)");
            context.latch.countDown();
        }
    }

    /**
     * rowCount is the index of the last data row, inclusive, and row 0 is the header. Any read or
     * sheet-lookup failure is only printed, leaving sheet null so the method returns without
     * touching the database.
     */
    public void importSheet(File file, int rowCount) {
        Sheet sheet = null;
        try {
            WorkbookSettings settings = new WorkbookSettings();
            settings.setEncoding("Cp1252");
            Workbook wrk = Workbook.getWorkbook(file, settings);
            // If the file cannot be read or the sheet is not found, sheet stays null and nothing
            // is read.
            sheet = wrk.getSheet(context.startIndex);
        } catch (BiffException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (sheet == null) {
            return;
        }

        HashMap folderIds = new HashMap();
        Vector fieldNames = new Vector();
        // Custom field names come from the header row starting at column 5 (after Company, Folder,
        // Name, Version and Description). The scan stops at the first blank header cell or the
        // last column. For headers "Owner", "Env", "" the list is [Owner, Env].
        int z = 5;
        while ((z < sheet.getColumns()) &&
                sheet.getCell(z, 0).getContents().trim().length() > 0) {
            fieldNames.add(sheet.getCell(z, 0).getContents());
            z++;
        }
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                "custom fields to be imported: " + fieldNames);
        // These live outside the row loop on purpose: a row with a blank Company or Folder cell
        // reuses the id resolved by an earlier row. Only the first rows, before any id is set,
        // fail for a blank cell.
        int companyId = 0;
        int folderId = 0;
        String root = "";
        // foreach row except header (row 0)
        for (int q = 1; q <= rowCount; q++) {
            // Counted before validation, so rows that are skipped or fail still move the progress
            // forward.
            context.progressValue++;
            // Company, Folder, Name, Version, Description
            Cell company = sheet.getCell(0, q);
            Cell folder = sheet.getCell(1, q);
            Cell sutName = sheet.getCell(2, q);
            Cell sutVersion = sheet.getCell(3, q);
            Cell description = sheet.getCell(4, q);
            boolean ok = true;
            // A blank company is an error only while no company id has been resolved yet, matching
            // the carry-forward above.
            if (company.getContents().trim().length() == 0 && companyId <= 0) {
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ",
                        "Column \"Company\" is mandatory");
                ok = false;
            }
            if (folder.getContents().trim().length() == 0 && folderId <= 0) {
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ",
                        "Column \"Folder\" is mandatory");
                ok = false;
            }
            if (sutName.getContents().trim().length() == 0) {
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ",
                        "Column \"Name\" is mandatory");
                ok = false;
            }
            if (sutVersion.getContents().trim().length() == 0) {
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ",
                        "Column \"Version\" is mandatory");
                ok = false;
            }
            // Invalid rows are only traced and skipped; they are not added to errorCount and do
            // not reach the state check below.
            if (ok) {
                CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                        "----------------------------- row " + q + " ---------------------------------");
                // Build the custom field XML
                StringBuffer xmlBuffer = new StringBuffer();
                xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                xmlBuffer.append("<list>");
                // One customField element per header name, taking the cell in the matching column
                // of this row. The values pass through escapeAttributeString before the string is
                // parsed back into the NodeList the insert helpers send.
                for (int w = 0; w < fieldNames.size(); w++) {
                    xmlBuffer.append("<customField name=\"" +
                            CTextUtils.escapeAttributeString((String) fieldNames.get(w)) + "\" value=\"" +
                            CTextUtils.escapeAttributeString(sheet.getCell(5 + w, q).getContents()) + "\"/>");
                }
                xmlBuffer.append("</list>");
                NodeList nodes = CXmlDocumentFactory.getNodeList(CXmlDocumentFactory.createXMLDoc(xmlBuffer.toString()),
                                                                 "customField");
                short state;
                // Read under the lock because the state is shared with other threads and changed
                // in doInBackground's finally block.
                synchronized (context.state) {
                    state = context.state.getState();
                }
                // State 4 (the value doInBackground's finally sets) or state 1 after the start
                // ends the import quietly. Any other value besides 2 ends it with a cancel trace.
                // The check runs per row before any database write for that row, so rows already
                // handled stay imported.
                if (state == 4 || (started && state == 1)) {
                    return;
                }
                if (state != 2) {
                    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                            "cancel creating sut...");
                    return;
                } else {
                    started = true;
                }
                // COMPANY ----------------------------------------------------------------
                String comp = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(company.getContents().trim()), 128);
                // A blank company cell skips this block and keeps the previous companyId.
                if (comp.length() != 0) {
                    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                            "creating company: " + comp);
                    context.message = "importing company " + comp + "...";
                    // An existing company is reused by exact name; only a missing one is inserted.
                    int compId = ServiceLocator.getReader().getIdByName("table_company", "company_name", comp);
                    if (compId > 0) {
                        CTraceUtils.trace((short)2, AppContext.traceLevel, true, "#thread import #  ",
                                "company " + comp + " already exists (id=" +
                                compId + ")");
                        companyId = compId;
                    } else {
                        companyId = insertCompany(comp);
                    }
                    // The continue skips just this row. companyId is now at most 0, so later rows
                    // with a blank Company cell are rejected by the mandatory check.
                    if (companyId <= 0) {
                        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                                "couldn't find and/or create the company " + comp + "!");
                        continue;
                    }
                }
                // FOLDER ----------------------------------------------------------------
                String[] fold;
                // Trailing slashes are removed first, so "A/B/" and "A/B" give the same parts.
                String fol = CFileUtils.removeEndingSlashOrBackslashInPath(folder.getContents().trim());
                if (fol.length() != 0) {
                    fold = fol.split("/");
                    // root is rebuilt from the company name for each non-blank folder path and
                    // serves as the cache key prefix. The key is then the whole path, so
                    // same-named folders under different parents stay distinct.
                    root = comp + "/";
                    // The first part is passed 2 as its second argument to insertFolder; each
                    // later part gets the id of the folder before it. Trace for "A/B" under
                    // company C1: A is looked up or created with 2 and companyId and cached as
                    // "C1/A/", then B with A's id and cached as "C1/A/B/".
                    int f_parent = 2;
                    for (int aa = 0; aa < fold.length; aa++) {
                        String f = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(fold[aa].trim()), 128);
                        // verify if the folder path is already in folderIds
                        if (folderIds.get(root + f + "/") != null) {
                            // A cached path is reused without a database lookup. The map lives
                            // only for this call of importSheet.
                            folderId = ( (Integer) folderIds.get(root + f +
                                    "/")).intValue();
                            root += f + "/";
                            f_parent = folderId;
                        } else {
                            folderId = insertFolder(f, f_parent, companyId);
                            if (folderId <= 0) {
                                // Stops at the first part that cannot be found or created.
                                // folderId is then at most 0, and the check below skips the row.
                                break;
                            }
                            folderIds.put(root + f + "/", folderId);
                            root += f + "/";
                            f_parent = folderId;
                        }
                    }
                    // Called after the whole path is processed, whether or not any folder was new.
                    com.zenrano.xstudio.gui.LoginScreen.grantFolderAccess();
                }
                // With a blank Folder cell the previous row's folderId is used. root keeps the
                // previous value as well, so the traces show the old path.
                if (folderId <= 0) {
                    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                            "couldn't find and/or create the folder " + fol + "!");
                    continue;
                }
                // SUT ----------------------------------------------------------------
                String s = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(sutName.getContents().trim()),
                                           128);
                String v = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(sutVersion.getContents().trim()),
                                           128);
                // Name and version are cut with CTextUtils.left to 128 characters. The description
                // is not cut; it goes through htmlToPseudoHtml instead.
                String d = CConversionUtils.htmlToPseudoHtml(description.getContents().trim());
                CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                        "creating sut: " + root + "/" + s);
                context.message = "importing SUT " + s + "...";
                // check if already exists
                int sut_id = ServiceLocator.getReader().getSutIdByNameAndVersion(s, v);
                // Existing SUTs are matched by name and version only, not by folder.
                if (sut_id  > 0) {
                    CTraceUtils.trace((short)2, AppContext.traceLevel, true, "#thread import #  ",
                            "sut " + root + "/" + s + " already exists (id=" +
                            sut_id + ")");
                    // Mode 1 adds a new version to the existing SUT and mode 3 creates a copy
                    // under a new name. Any other mode leaves it untouched and counts nothing.
                    if (context.mode == 1) {
                        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                                "updating sut " + root + "/" + s + "...");
                        insertSutVersion(folderId, sut_id, s, v, d, nodes);
                    } else if (context.mode == 3) {
                        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                                "renaming sut " + root + "/" + s + "...");
                        insertRenamedSut(folderId, sut_id, s, v, d, nodes);
                    } else {
                        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                                "skipping sut " + root + "/" + s + "...");
                    }
                } else {
                    // A new SUT is created in the folder resolved for this row.
                    insertSut(folderId, s, v, d, nodes);
                }
            }
        }
    }

    /**
     * Returns the new company id, or -1 after counting an error and notifying the failure through
     * context.state. Unlike the other helpers, success here does not add to successCount.
     */
    private int insertCompany(String company)  {
        int audit_id = 0;
        audit_id = ServiceLocator.getInserter().createCompany(company);
        if (audit_id <= 0) {
            errorCount ++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ",
                    "inserting company " + company + " failed!");
            ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                             AppContext.localization.getTerm("error.content.Sql_error"),
                                             context.state,
                                             true);
            return -1;
        }

        // A mismatch between granted and expected user groups is only traced; the company id is
        // still returned.
        if (context.userGroups.size() > 0) {
            int count = ServiceLocator.getInserter().addUserGroupsToCompany(context.userGroups, "" + audit_id);
            if (count != context.userGroups.size()) {
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[panel crt sess]  ",
                        "number of inserted access rights: " + count +
                        " - should be " + context.userGroups.size() + " !!!");
            }
        }
        // The new id is added to AppContext.selectedSteps before the change record is written.
        AppContext.selectedSteps.add(Integer.valueOf(audit_id));
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                "inserted company " + company + " - id=" + audit_id);
        Calendar cal = CCalendarUtils.getTimezonedInstance();
        // Logs the import against the new id with the current user and a timestamp from
        // CCalendarUtils.
        ServiceLocator.getInserter().insertChange("13",
                                                                    "" + audit_id,
                                                                    CCalendarUtils.calendarToString(cal),
                                                                    "" + AppSettings.currentUserId,
                                                                    "1",
                                                                    "(import)");
        return audit_id;
    }


    /**
     * Returns the id of an existing folder or of a newly inserted one, or -1 on insert failure.
     * importSheet passes the parent folder id (or 2 for the first level) as typeId and the company
     * id as parentId.
     */
    private int insertFolder(String folder, int typeId, int parentId)  {
        int audit_id = -1;
        int id = -1;
        // For the value 2 the lookup also matches company_id, so first-level folders are found per
        // company. Deeper folders match only on name and folder_id_2.
        if (typeId == 2) {
            id = ServiceLocator.getReader().getIdByNameAndFields("table_folder", "folder_name", folder, "folder_id_2", "" + typeId, "company_id", "" + parentId);
        } else {
            id = ServiceLocator.getReader().getIdByNameAndField("table_folder", "folder_name", folder, "folder_id_2", "" + typeId);
        }
        // Reusing an existing folder counts neither a success nor an error.
        if (id > 0) {
            CTraceUtils.trace((short)2, AppContext.traceLevel, true, "#thread import #  ",
                    "root folder " + folder + " already exists (id=" + id + ")");
            audit_id = id;
        } else {
            // Passes typeId and parentId on in that order, with an empty last argument.
            audit_id = ServiceLocator.getInserter().insertCompanyFolder(folder, "" + typeId, "" + parentId, "");

            if (audit_id <= 0) {
                errorCount ++;
                ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                                 AppContext.localization.getTerm("error.content.Sql_error"),
                                                 context.state,
                                                 true);
                return -1;
            } else {
                CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                        "inserted root folder " + folder + " - id=" +
                        audit_id);
                // A new folder adds 1 to successCount, plus 1 more if every user group was
                // granted. A partial grant adds 1 to errorCount instead but still returns the new
                // id.
                successCount ++;
                if (context.userGroups.size() > 0) {
                    int count = ServiceLocator.getInserter().addUserGroupsToFolder(context.userGroups, "" + audit_id);
                    if (count != context.userGroups.size()) {
                        errorCount ++;
                        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ",
                                "number of inserted access rights: " + count +
                                " - should be " + context.userGroups.size() + " !!!");
                    } else {
                        successCount ++;
                        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                                "inserted folder " + folder + " in user's user groups");
                    }
                }
                // The change record is written only for newly inserted folders.
                Calendar cal = CCalendarUtils.getTimezonedInstance();
                ServiceLocator.getInserter().insertChange("3",
                                                                            "" + audit_id,
                                                                            CCalendarUtils.calendarToString(cal),
                                                                            "" + AppSettings.currentUserId,
                                                                            "1",
                                                                            "(import)");
            }
        }
        return audit_id;
    }

    /**
     * Adds a new data row to an existing SUT rather than a new SUT, and returns the new data id or
     * -1. folderId is accepted but not read here.
     */
    private int insertSutVersion(int folderId,
                                 int sut_id,
                                 String s,
                                 String v,
                                 String d,
                                 NodeList nodes)  {
        // update version
        int currentUpdateNumberInt = 1;
        try {
            // A non-numeric or null update number leaves the default of 1. A stored "3" becomes 4
            // for the new row, and "" becomes 2.
            currentUpdateNumberInt = Integer.parseInt(ServiceLocator.getReader().getSutUpdateNumber(
                "" + sut_id));
        } catch (NumberFormatException e) {}
        String currentSutVersion = ServiceLocator.getReader().getSutCurrentVersion(
            "" + sut_id);
        // A blank or missing current version is passed on as "0".
        if (currentSutVersion == null || currentSutVersion.trim().length() == 0) {
            currentSutVersion = "0";
        }
        // increment update_number
        int id = ServiceLocator.getInserter().createSutData("" + sut_id, v, "", "", d, "", "", "" + (currentUpdateNumberInt + 1), currentSutVersion);
        if (id <= 0) {
            errorCount ++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ",
                    "inserting sut content " + s + " failed!");
            ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                             AppContext.localization.getTerm("error.content.Sql_error"),
                                             context.state,
                                             true);
            return -1;
        } else {
            successCount ++;
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                    "inserted sut content " + s + " - id=" + id);
        }
        // moveSutTag moves the SUT's tag onto the new data row. If it fails, updateFailCount is
        // counted instead of errorCount. If it succeeds, versionCount is counted and custom fields
        // are then sent for the new data id.
        int r = ServiceLocator.getInserter().moveSutTag("" + sut_id, "" + id);

        if (r  <= 0) {
            updateFailCount ++;
            ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                             AppContext.localization.getTerm("error.content.Sql_error"),
                                             context.state,
                                             true);
            return -1;
        } else {
            versionCount ++;
        }
        //--- save custom field values
        if (ErrorHandler2.sendCustomFieldValues(nodes, customFieldIds, customFieldTypes, "" + id, false) <= 0) {
            errorCount ++;
            ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                             AppContext.localization.getTerm("error.content.Sql_error"),
                                             context.state,
                                             true);
            return -1;
        } else {
            successCount ++;
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                    "inserted new sut version " + s + " - id=" + id);
        }
        // The change is logged against the SUT id, not the new data id.
        Calendar cal = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("11",
                                                                    "" + sut_id,
                                                                    CCalendarUtils.calendarToString(cal),
                                                                    "" + AppSettings.currentUserId,
                                                                    "1",
                                                                    "(import)");
        return id;
    }

    /**
     * Used in mode 3: creates a separate SUT in the target folder under a generated free name,
     * then fills it like insertSut. It returns the new SUT id or -1.
     */
    private int insertRenamedSut(int folderId,
                                 int sut_id,
                                 String s,
                                 String v,
                                 String d,
                                 NodeList nodes)  {
        int audit_id = -1;
        // create the sut under a new name that is free in the folder
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                "creating dynamically renamed sut " + s + "...");
        // The base name is cut to 113 characters here rather than the 128 used for plain names,
        // before UniqueNameGenerator builds a name unused in the given folder.
        String name = UniqueNameGenerator.makeNewName("table_sut", "sut_name",
                                                      "folder_id",
                                                      CTextUtils.left(s, 113),
                                                      folderId);
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                "new name: " + name);
        // id first holds the SUT id, kept in audit_id, and is then reused for the data row id from
        // createSutData.
        int id = ServiceLocator.getInserter().createSut("" + folderId, name);
        if (id <= 0) {
            errorCount ++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ",
                    "inserting sut " + s + " failed!");
            ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                             AppContext.localization.getTerm("error.content.Sql_error"),
                                             context.state,
                                             true);
            return -1;
        } else {
            successCount ++;
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                    "inserted sut " + s + " - id=" + id);
        }
        audit_id = id;
        // The first data row of a new SUT starts at update number 1 with previous version "0".
        id = ServiceLocator.getInserter().createSutData("" + id, v, "", "", d, "", "", "1", "0");
        if (id <= 0) {
            errorCount ++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ",
                    "inserting sut content " + s + " failed!");
            ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                             AppContext.localization.getTerm("error.content.Sql_error"),
                                             context.state,
                                             true);
            return -1;
        } else {
            successCount ++;
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                    "inserted sut content " + s + " - id=" + id);
        }
        // The tag and the custom fields attach to the data row id; the change record and the
        // return value use the SUT id.
        if (ServiceLocator.getInserter().tagSut("" +
            id, "10") <= 0) {
            errorCount ++;
            ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                             AppContext.localization.getTerm("error.content.Sql_error"),
                                             context.state,
                                             true);
            return -1;
        } else {
            successCount ++;
        }
        if (ErrorHandler2.sendCustomFieldValues(nodes, customFieldIds, customFieldTypes, "" + id, false) <= 0) {
            errorCount ++;
            ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                             AppContext.localization.getTerm("error.content.Sql_error"),
                                             context.state,
                                             true);
            return -1;
        } else {
            successCount ++;
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                    "inserted sut " + s + " - id=" + audit_id);
        }
        Calendar cal = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("11",
                                                                    "" + audit_id,
                                                                    CCalendarUtils.calendarToString(cal),
                                                                    "" + AppSettings.currentUserId,
                                                                    "1",
                                                                    "(import)");

        return audit_id;
    }

    /**
     * Creates a SUT, its first data row, a tag on that row and its custom field values, in that
     * order. Each step must succeed before the next runs; a failure counts an error, notifies
     * through context.state and returns -1.
     */
    private int insertSut(int folderId,
                          String s,
                          String v,
                          String d,
                          NodeList nodes)  {
        int audit_id = -1;
        // id first holds the new SUT id, kept in audit_id, and is then overwritten with the data
        // row id.
        int id = ServiceLocator.getInserter().createSut("" + folderId, s);
        if (id <= 0) {
            errorCount ++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ",
                    "inserting sut " + s + " failed!");
            ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                             AppContext.localization.getTerm("error.content.Sql_error"),
                                             context.state,
                                             true);
            return -1;
        } else {
            successCount ++;
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                    "inserted sut " + s + " - id=" + id);
        }
        audit_id = id;
        // The first data row for a new SUT starts at update number 1 with previous version "0".
        id = ServiceLocator.getInserter().createSutData("" + id, v, "", "", d, "", "", "1", "0");
        if (id <= 0) {
            errorCount ++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ",
                    "inserting sut content " + s + " failed!");
            ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                             AppContext.localization.getTerm("error.content.Sql_error"),
                                             context.state,
                                             true);
            return -1;
        } else {
            successCount ++;
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                    "inserted sut content " + s + " - id=" + id);
        }
        // Tagging and custom fields target the data row id, not the SUT id.
        if (ServiceLocator.getInserter().tagSut("" +
            id, "10") <= 0) {
            errorCount ++;
            ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                             AppContext.localization.getTerm("error.content.Sql_error"),
                                             context.state,
                                             true);
            return -1;
        } else {
            successCount ++;
        }
        if (ErrorHandler2.sendCustomFieldValues(nodes, customFieldIds, customFieldTypes, "" + id, false) <= 0) {
            errorCount ++;
            ImportTaskUtils.notifySutsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                                             AppContext.localization.getTerm("error.content.Sql_error"),
                                             context.state,
                                             true);
            return -1;
        } else {
            successCount ++;
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ",
                    "inserted sut " + s + " - id=" + audit_id);
        }
        Calendar cal = CCalendarUtils.getTimezonedInstance();
        // The change is logged against the SUT id, the same value returned on success.
        ServiceLocator.getInserter().insertChange("11",
                                                                    "" + audit_id,
                                                                    CCalendarUtils.calendarToString(cal),
                                                                    "" + AppSettings.currentUserId,
                                                                    "1",
                                                                    "(import)");

        return audit_id;
          }

}
