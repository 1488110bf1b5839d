/*
 * Imports one worksheet of an Excel workbook, read with the JExcelAPI library, into a folder tree
 * of assets and reusable testcases stored through ServiceLocator's reader, inserter and updater.
 * importFromSpreadsheet drives the whole run: it loads the known custom fields, opens the sheet,
 * walks rows 1 to lastRow and resolves each row's slash-separated folder path through
 * findOrCreateFolder. It then hands the row to one create, update or create-renamed helper, chosen
 * by the Type column, by whether the name already exists in that folder, and by importMode.
 * Reusable testcases take their step list from buildStepsXml, which can consume the rows that
 * follow. The helpers share the custom field maps, editorMode and the public counters that
 * importFromSpreadsheet sets up.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Holds the import parameters given at construction and the tallies filled during an
 * importFromSpreadsheet run; a caller reads insertedCount, failureCount, versionCount and
 * versionFailureCount once the run returns.
 */
public class SpreadsheetImportThread implements ImportTask
{
    /**
     * Workbook file opened by importFromSpreadsheet; if it cannot be read, the run ends without
     * importing any row.
     */
    private final File sourceFile;
    /**
     * Zero-based sheet position passed to Workbook.getSheet.
     */
    private final int sheetIndex;
    /**
     * Last data row to import, inclusive, counted from header row 0; the step rows of a testcase
     * may still be read beyond it.
     */
    private final int lastRow;
    /**
     * 1 updates an item whose name already exists in its folder, 3 creates a renamed copy beside
     * it, and any other value leaves the existing item untouched; rows with a new name are created
     * in every mode.
     */
    private final short importMode;
    /**
     * Login written into every change record this import inserts.
     */
    private final String userLogin;
    /**
     * User group rights attached to each folder this run creates; when empty, new folders get no
     * rights from here.
     */
    private final Vector accessRights;
    private final CLocalization localization;


    // temporary variables
    int rowsProcessed = 0;
    /**
     * Custom field label to id, filled at the start of importFromSpreadsheet and passed with
     * customFieldTypes to ErrorHandler2.sendCustomFieldValues for each testcase content.
     */
    Hashtable customFieldIds = null;
    /**
     * Custom field label to type, built from the same list response as customFieldIds.
     */
    Hashtable customFieldTypes = null;
    boolean importStarted = false;


    // public results
    public int insertedCount;
    /**
     * Together with insertedCount above, these count single database steps rather than imported
     * rows: a new reusable testcase that succeeds throughout adds five to insertedCount, a new
     * asset three, and each failed step adds one to failureCount and stops that item.
     */
    public int failureCount;
    /**
     * versionCount and versionFailureCount change only in updateAsset's tag move; the reusable
     * testcase update counts its tag move in insertedCount or failureCount instead.
     */
    public int versionCount;
    public int versionFailureCount;

    /**
     * Stays -1 until importFromSpreadsheet sets 1 or 2; passed as text to insertTestcaseContent
     * for every testcase content this run writes.
     */
    short editorMode = -1;

    
    /**
     * Only stores its arguments; nothing is read or contacted until importFromSpreadsheet runs.
     */
    public SpreadsheetImportThread(File sourceFile, int sheetIndex, int lastRow, short importMode, String userLogin, Vector accessRights, CLocalization localization, String unused)
    {
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
        this.sourceFile = sourceFile;
        this.sheetIndex = sheetIndex;
        this.lastRow = lastRow;
        this.importMode = importMode;
        this.userLogin = userLogin;
        this.accessRights = accessRights;
        this.localization = localization;
    }


    /**
     * performs reading and importing of an Excel spreadsheet
     */
    public void importFromSpreadsheet ()
    {
        String xmlResponse, currentFolderPath;
        int i, j, folderId;
        NodeList nodeObjList;
        
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "retrieving existing custom fields...");
        // retrieve existing custom fields, indexed on their label:
        xmlResponse = ServiceLocator.getReader().getListXml((short) 7, false, 0, 0);
        // Both maps come from one response and are keyed on each item's name attribute; they are
        // passed, together with each row's customField nodes named after the sheet headers, to
        // ErrorHandler2.sendCustomFieldValues.
        customFieldIds = CConversionUtils.xmlListToStringStringHashtable (xmlResponse, "name", "id");
        customFieldTypes = CConversionUtils.xmlListToStringStringHashtable (xmlResponse, "name", "type");
        
        Workbook workBook = null;
        Sheet sheet = null;
        // Any read failure is only printed; sheet then stays null and the run returns below, after
        // editorMode has been set.
        try
        {
            WorkbookSettings ws = new WorkbookSettings();
            // Sets the character encoding JExcelAPI uses to decode text stored in the workbook.
            ws.setEncoding("Cp1252");

            
            workBook = Workbook.getWorkbook (sourceFile, ws);
            // An out-of-range sheetIndex fails here and is caught by the general handler, again
            // leaving sheet null.
            sheet = workBook.getSheet(sheetIndex);
        }
        catch (BiffException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // stores all the folder ids found, when parsing the directory tree path on each line
        HashMap folderIds = new HashMap();
        
        // tells whether resuable testcases should be stepped in grid mode
        if (AppContext.applicationConfigBackup.getDefaultTestcaseProcedureEditor().equals ("Grid"))
        {
            // The grid editor mode (2) applies only when the "ZENRANO_ALM" plugin entry is present.
            // Otherwise mode 1 is used even if "Grid" is configured.
            if (AppSettings.pluginVersions.get ("ZENRANO_ALM") != null)
                editorMode = 2;
            else
                editorMode = 1;
        }
        else
            editorMode = 1;

        // the workbook couldn't be read
        if (sheet == null)
            return;
        
        // Header labels in column order; the label at index j belongs to column 10 + j.
        Vector customFieldNames = new Vector();
        
        // Custom field columns start at column 10, after the ten fixed columns, and end at the
        // first blank header or the last column; for example headers in K and L with M blank give
        // two fields, read from columns 10 and 11 of each row.
        for (j = 10; j < sheet.getColumns() && sheet.getCell (j, 0).getContents().trim().length() > 0; j++)
        {
            customFieldNames.add (sheet.getCell (j, 0).getContents());
        }
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "custom fields to be imported: " + customFieldNames);
        
        // task row
        for (i = 1, folderId = 0, currentFolderPath = ""; (i <= lastRow); i++)
        {
            // Counted before validation, so rejected rows are counted too.
            rowsProcessed++;
            
            // Fixed layout: columns 0 to 7 are Folder, Name, Type, Description, Cost, Cost Unit
            // and the two run flags; columns 8 and 9, action and check, are read by buildStepsXml.
            Cell folder = sheet.getCell (0, i);
            Cell nameCell = sheet.getCell (1, i);
            Cell type = sheet.getCell (2, i);
            Cell description = sheet.getCell (3, i);
            Cell cost = sheet.getCell (4, i);
            Cell costUnit = sheet.getCell (5, i);
            Cell autorunnable = sheet.getCell (6, i);
            Cell manualrunnable = sheet.getCell (7, i);
            boolean rowLooksCorrect = true;
            
            // A blank Folder is accepted only while folderId holds a positive id from an earlier
            // row; on the first data row, or after a folder path walk failed, it rejects the row.
            if (folder.getContents().trim().length() == 0  &&  folderId <= 0)
            {
                CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Folder\" is mandatory");
                rowLooksCorrect = false;
            }
            if (nameCell.getContents().trim().length() == 0)
            {
                CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Name\" is mandatory");
                rowLooksCorrect = false;
            }

            // A rejected row is only traced: no counter changes and the loop moves to the next
            // row.
            if (rowLooksCorrect)
            {
                CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "----------------------------- row " + i + " ---------------------------------");

                // One customField element per header column, holding the row's cell text as value;
                // both name and value are attribute-escaped so quotes or angle brackets in a cell
                // keep the document well formed.
                StringBuffer customFieldsDataXmlSb = new StringBuffer();
                customFieldsDataXmlSb.append ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                customFieldsDataXmlSb.append ("<list>");
                for (j = 0; j < customFieldNames.size(); j++)
                {
                    customFieldsDataXmlSb.append ("<customField name=\"" + CTextUtils.escapeAttributeString ((String) customFieldNames.get (j)) + "\" value=\"" + CTextUtils.escapeAttributeString (sheet.getCell (10 + j, i).getContents()) + "\"/>");
                }
                customFieldsDataXmlSb.append ("</list>");
                // Parsed back into a DOM so the testcase helpers receive a NodeList of customField
                // elements.
                Document xmlCustomFieldsDoc = CXmlDocumentFactory.createXMLDoc (customFieldsDataXmlSb.toString());
                NodeList customFieldsNodeList = null;
                customFieldsNodeList = CXmlDocumentFactory.getNodeList (xmlCustomFieldsDoc, "customField");

                // A trailing slash or backslash is dropped before splitting, so 'Root/Sub/' and
                // 'Root/Sub' resolve alike; only '/' separates levels.
                String folderRaw = CFileUtils.removeEndingSlashOrBackslashInPath (folder.getContents().trim());
                if (folderRaw.length() != 0)
                {
                    // parse the folder path
                    // ---------------------
                    
                    String tokens[] = folderRaw.split ("/");
                    
                    currentFolderPath = "";
                    // Fixed parent id given to every first-level folder; each resolved level then
                    // becomes the parent of the next.
                    int upperFolderId = 13; // parent folder of the first level
                    
                    // Example: 'Root/Sub' gives tokens Root and Sub, looked up under keys 'Root/'
                    // and then 'Root/Sub/', so the same name under different parents gets separate
                    // cache entries and only cache misses reach the database.
                    for (j = 0; j < tokens.length; j++)
                    {
                        // Each level name is cleaned and cut to 128 characters first, so cache
                        // keys and stored folder names use the cleaned form.
                        String temp = CTextUtils.left (CTextUtils.replaceForbiddenCharacters (tokens[j].trim()), 128);

                        if (folderIds.get (currentFolderPath + temp + "/") != null)
                        {
                            // then the folder exists and we've got the id through this map:
                            folderId = ((Integer) folderIds.get (currentFolderPath + temp + "/")).intValue();
                            currentFolderPath = currentFolderPath + temp + "/";
                            upperFolderId = folderId;  // this folderId is actually the parentFolderId for the next level
                        }
                        else
                        {
                            // On a miss the folder is found or created under upperFolderId; a
                            // result of zero or less stops the walk and stays in folderId, so the
                            // row is skipped below.
                            folderId = findOrCreateFolder (temp, upperFolderId);
                            if (folderId > 0)
                            {
                                // Only successful ids are cached, so a failed level is tried again
                                // when a later row names it.
                                folderIds.put (currentFolderPath + temp + "/", new Integer (folderId));
                                currentFolderPath = currentFolderPath + temp + "/";
                                upperFolderId = folderId;
                            }
                            else
                                break;
                        }
                    }

                    // Called once after each non-blank path walk, including one that stopped
                    // early.
                    com.zenrano.xstudio.gui.LoginScreen.grantFolderAccess();
                }

                // With a blank Folder, folderId still holds an earlier positive id, so this branch
                // follows a path walk that ended at zero or less.
                if (folderId <= 0)
                    CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "couldn't find and/or create the folder " + folderRaw + "!");
                else
                {
                    String name, tmpAssetType, tmpDescription, tmpCost, tmpCostUnit, tmpAutoRun, tmpManualRun;

                    name = nameCell.getContents().trim();

                    // The name is cleaned and cut to 128 characters before the lookup, and this
                    // cleaned form is what buildStepsXml compares continuation rows with.
                    name = CTextUtils.left (CTextUtils.replaceForbiddenCharacters (name), 128);
                    tmpAssetType	= type.getContents().trim();
                    // Description goes through htmlToPseudoHtml, like the step action and check
                    // texts.
                    tmpDescription = CConversionUtils.htmlToPseudoHtml (description.getContents().trim());
                    tmpCost		= cost.getContents().trim();
                    tmpCostUnit	= costUnit.getContents().trim();
                    tmpAutoRun    = autorunnable.getContents().trim();
                    tmpManualRun  = manualrunnable.getContents().trim();
                    
                    // Only the exact text 'Reusable Testcase' selects the testcase path; any other
                    // Type, blank included, makes the row an asset.
                    if (tmpAssetType.equals ("Reusable Testcase"))
                    {
                        // Run flags must be exactly '0' or '1'; otherwise automated run falls back
                        // to '0' and manual run to '1'.
                        if (tmpAutoRun.equalsIgnoreCase ("0")  ||  tmpAutoRun.equalsIgnoreCase ("1"))
                        {
                        }
                        else
                        {
                            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Ready for automated run\" - Setting default value...");
                            tmpAutoRun = "0";
                        }
                        
                        if (tmpManualRun.equalsIgnoreCase ("0")  ||  tmpManualRun.equalsIgnoreCase ("1"))
                        {
                        }
                        else
                        {
                            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Ready for manual run\" - Setting default value...");
                            tmpManualRun = "1";
                        }
                        

                        // Collects steps from this row and the rows after it; buildStepsXml
                        // decides where the list stops.
                        String stepsAndChecksXml = buildStepsXml (sheet, i, name);
                        
                        // The declaration is prepended only for parsing, since buildStepsXml
                        // returns just the root element; the stored content is stepsAndChecksXml
                        // without it.
                        Document rcaseDetailsDoc = CXmlDocumentFactory.createXMLDoc ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + stepsAndChecksXml);
                        
                        // Counts step objects to learn how many sheet rows this testcase took.
                        nodeObjList = CXmlDocumentFactory.getNodeObjListFromXPath (rcaseDetailsDoc, "//object[@type='step']");
                        // Example: a testcase on row 5 whose steps fill rows 5 to 7 gives three
                        // steps, so i becomes 7 and the loop increment resumes at row 8; with no
                        // step nothing is skipped. Step rows can run past lastRow, which then ends
                        // the loop.
                        if (nodeObjList != null  &&  nodeObjList.getLength() > 0)
                        {
                            // 1 line = 1 step, then skip many lines
                            i = i + nodeObjList.getLength() - 1;
                            // rowsProcessed gets the same extra rows so it matches the rows
                            // consumed.
                            rowsProcessed += (nodeObjList.getLength() - 1);
                        }
                        
                        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating reusable testcase: " + currentFolderPath + "/" + name);
                        
                        // Existence is checked by name within the resolved folder only; the same
                        // name in another folder is a separate testcase.
                        int idExistingReusableTestcase = ServiceLocator.getReader().findIdByName ("table_rcase", "rcase_name", name, "folder_id", "" + folderId);
                        
                        if (idExistingReusableTestcase > 0)
                        {
                            CTraceUtils.trace ((short) 2, AppContext.traceLevel, true, "#thread import #  ", "reusable testcase " + currentFolderPath + "/" + name + " already exists (id=" + idExistingReusableTestcase + ")");
                            
                            if (importMode == 1)
                            {
                                CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "updating reusable testcase " + currentFolderPath + "/" + name + "...");
                                updateReusableTestcase (folderId, idExistingReusableTestcase, name, tmpDescription, tmpAutoRun, tmpManualRun, stepsAndChecksXml, customFieldsNodeList);
                            }
                            else if (importMode == 3)
                            {
                                CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "renaming reusable testcase " + currentFolderPath + "/" + name + "...");
                                createRenamedReusableTestcase (folderId, idExistingReusableTestcase, name, tmpDescription, tmpAutoRun, tmpManualRun, stepsAndChecksXml, customFieldsNodeList);
                            }
                            else
                                CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "skipping reusable testcase " + currentFolderPath + "/" + name + "...");
                        }
                        else
                            createReusableTestcase (folderId, name, tmpDescription, tmpAutoRun, tmpManualRun, stepsAndChecksXml, customFieldsNodeList);
                    }
                    else
                    {
                        // Type, Cost and Cost Unit must be integers for assets; blank or
                        // non-integer values fall back to 1000, 1 and 3.
                        if (tmpAssetType.length() == 0  ||  !CUtils.isAnInteger (tmpAssetType))
                        {
                            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Type\" - Setting default value...");
                            tmpAssetType = "1000";
                        }
                        if (tmpCost.length() == 0  ||  !CUtils.isAnInteger (tmpCost))
                        {
                            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Cost\" - Setting default value...");
                            tmpCost = "1";
                        }
                        if (tmpCostUnit.length() == 0  ||  !CUtils.isAnInteger (tmpCostUnit))
                        {
                            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Cost Unit\" - Setting default value...");
                            tmpCostUnit = "3";
                        }

                        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating asset: " + currentFolderPath + "/" + name);
                    
    
                    	// As for testcases, an asset is matched by name within its folder, and
                    	// importMode picks update, renamed copy or skip.
                    	int idAsset = ServiceLocator.getReader().findIdByName ("table_asset", "asset_name", name, "folder_id", "" + folderId);
                        
                    	if (idAsset > 0)
                    	{
                            CTraceUtils.trace ((short) 2, AppContext.traceLevel, true, "#thread import #  ", "asset " + currentFolderPath + "/" + name + " already exists (id=" + idAsset + ")");
                           
                            if (importMode == 1)
                            {
                                CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "updating asset " + currentFolderPath + "/" + name + "...");
                                updateAsset (folderId, idAsset, name, tmpAssetType, tmpDescription, tmpCost, tmpCostUnit);
                            }
                            else if (importMode == 3)
                            {
                                CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "renaming asset " + currentFolderPath + "/" + name + "...");
                                createRenamedAsset (folderId, idAsset, name, tmpAssetType, tmpDescription, tmpCost, tmpCostUnit);
                            }
                            else
                            	CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "skipping asset " + currentFolderPath + "/" + name + "...");
                    	}
                    	else
                    	    createAsset (folderId, name, tmpAssetType, tmpDescription, tmpCost, tmpCostUnit);
                    }
                }
            }
        }
    }

    
    /**
     * Builds the steps-and-checks XML for the testcase starting at row i: one step per row, action
     * from column 8 and check from column 9, from row i through following rows until a row names
     * another testcase or folder, has a blank action, or the sheet ends. Returns only the root
     * element, with no XML declaration; the root is empty when row i has a blank action.
     */
    private String buildStepsXml (Sheet sheet, int i, String originalName)
    {
        String originalFolder, tmpFolder, tmpName, tmpActionDescription, tmpCheckDescription;
        int j;
        
        // Row i's folder text, raw and trimmed, is what continuation rows are compared with.
        originalFolder		= sheet.getCell (0, i).getContents().trim();
        tmpName			    = sheet.getCell (0, i).getContents().trim();
        tmpName			    = sheet.getCell (1, i).getContents().trim();
        // Cell text is converted by htmlToPseudoHtml here and attribute-escaped when written.
        tmpActionDescription = CConversionUtils.htmlToPseudoHtml (sheet.getCell (8, i).getContents().trim());
        tmpCheckDescription = CConversionUtils.htmlToPseudoHtml (sheet.getCell (9, i).getContents().trim());

        StringBuffer stepsXmlSb = new StringBuffer();
        
        stepsXmlSb.append ("<object type=\"root\">");

        // A blank action on the first row ends the list at once, even if later rows carry actions.
        if (tmpActionDescription.length() == 0)
            return (stepsXmlSb.append ("</object>")).toString();
        else if (tmpActionDescription.length() > 0)
        {
            // Each step holds an empty parameters object and a checks object whose single 'and'
            // operator wraps one check; the check is written even when column 9 is blank.
            stepsXmlSb.append ("   <object type=\"step\" description=\"" + CTextUtils.escapeAttributeString (tmpActionDescription) + "\">");
            stepsXmlSb.append ("      <object type=\"parameters\"></object>");
            stepsXmlSb.append ("      <object type=\"checks\">");
            stepsXmlSb.append ("         <object type=\"operator\" operator=\"and\">");
            stepsXmlSb.append ("            <object type=\"check\" description=\"" + CTextUtils.escapeAttributeString (tmpCheckDescription) + "\"/>");
            stepsXmlSb.append ("         </object>");
            stepsXmlSb.append ("      </object>");
            stepsXmlSb.append ("   </object>");
        }
        
        // Bounded by the sheet's row count, not by lastRow.
        for (j = 1; (i+j) < sheet.getRows(); j++)
        {
            tmpFolder			= sheet.getCell (0, i+j).getContents().trim();
            tmpName			    = sheet.getCell (1, i+j).getContents().trim();
            tmpActionDescription = CConversionUtils.htmlToPseudoHtml (sheet.getCell (8, i+j).getContents().trim());
            tmpCheckDescription = CConversionUtils.htmlToPseudoHtml (sheet.getCell (9, i+j).getContents().trim());
    
    
            // A continuation row may leave Name and Folder blank or repeat them; a non-blank value
            // that differs ends the list. The name is compared with the cleaned name the caller
            // passed, the folder with row i's raw text. Example: row 5 named T, row 6 blank with
            // an action, row 7 named U gives two steps.
            if ((tmpName.length() > 0  &&  !tmpName.equals (originalName))  ||
                    (tmpFolder.length() > 0  &&  !tmpFolder.equals (originalFolder)))
            {
                return (stepsXmlSb.append ("</object>")).toString();
            }
            else if (tmpActionDescription.length() == 0)
            {
                // A blank action also ends the list, so a testcase's step rows must be contiguous.
                return (stepsXmlSb.append ("</object>")).toString();
            }
            else
            {
                stepsXmlSb.append ("   <object type=\"step\" description=\"" + CTextUtils.escapeAttributeString (tmpActionDescription) + "\">");
                stepsXmlSb.append ("      <object type=\"parameters\"></object>");
                stepsXmlSb.append ("      <object type=\"checks\">");
                stepsXmlSb.append ("         <object type=\"operator\" operator=\"and\">");
                stepsXmlSb.append ("            <object type=\"check\" description=\"" + CTextUtils.escapeAttributeString (tmpCheckDescription) + "\"/>");
                stepsXmlSb.append ("         </object>");
                stepsXmlSb.append ("      </object>");
                stepsXmlSb.append ("   </object>");
            }
        }

        // Reached only when the steps run to the sheet's last row.
        stepsXmlSb.append ("</object>");
        
        return stepsXmlSb.toString();
    }

    
    /**
     * Returns the id of the folder called name under idFolderParent, creating it when absent; -1
     * means the insert failed. A created folder also gets the current access rights and a change
     * record and moves the counters, while reusing an existing folder changes no counter.
     */
    private int findOrCreateFolder (String name, int idFolderParent)
    {
        // table_folder:  folder_id,  folder_name,  folder_id_2 (parent)
        int idExistingFolder = ServiceLocator.getReader().findIdByName ("table_folder", "folder_name", name, "folder_id_2", "" + idFolderParent);
        if (idExistingFolder > 0)
        {
            CTraceUtils.trace ((short) 2, AppContext.traceLevel, true, "#thread import #  ", "root folder " + name + " already exists (id=" + idExistingFolder + ")");
            return idExistingFolder;
        }

        int idFolder = ServiceLocator.getInserter().insertFolder (name, "" + idFolderParent, "");
        if (idFolder > 0)
        {
            CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted root folder " + name + " - id=" + idFolder);
            insertedCount++;
            
            // add what is necessary to the created folder, for the current user group(s)...
            if (accessRights.size() > 0)
            {
                // Success needs one right inserted per entry of accessRights; a shorter count is
                // tallied as a failure, yet the folder id is still returned and used.
                int numberOfInsertedRights = ServiceLocator.getInserter().addUserGroupsToFolder (accessRights, "" + idFolder);
                if (numberOfInsertedRights != accessRights.size())
                {
                    failureCount++;
                    CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "number of inserted access rights: " + numberOfInsertedRights + " - should be " + accessRights.size() + " !!!");
                }
                else
                {
                    insertedCount++;
                    CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + name + " in user's user groups");
                }
            }
            
            // Change records carry a code ('3' here for folders, '37' for assets, '38' for
            // reusable testcases), the item id, the current time as text, the login, '1' and the
            // '(import)' marker; the result is not checked.
            Calendar date = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange ("3", "" + idFolder, CCalendarUtils.calendarToString (date), userLogin, "1", "(import)");
            return idFolder;
        }

        failureCount++;
        return -1;
    }

    
    /**
     * Adds a new content version to an existing asset: reads its current version, writes content
     * numbered one higher, moves the asset's tag to that content and logs change '37'. Returns the
     * new content id, or -1 when the content insert or the tag move fails; earlier steps are not
     * undone.
     */
    private int updateAsset (int folderId, int idAsset, String name, String tmpAssetType, String tmpDescription, String tmpCost, String tmpCostUnit)
    {
        int versionId;

        versionId = 1;
        try
        {
            // Example: current version '4' gives new content version '5'; a value that does not
            // parse leaves versionId at 1, so the new content gets version 2.
            versionId = Integer.parseInt (ServiceLocator.getReader().getAssetVersion (("" + idAsset)));
        }
        catch (NumberFormatException e)	{}

        int contentId = ServiceLocator.getInserter().createAssetData (
            ""+idAsset, tmpAssetType, tmpDescription, tmpCost, tmpCostUnit, ""+(1+versionId));

        if (contentId <= 0)
        {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting asset content " + name + " failed!");
            return -1;
        }
        else
        {
            insertedCount++;
        }
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted asset content " + name + " - id=" + contentId);
        
        
        // versionId is reused for the tag move's result; a failure here counts in
        // versionFailureCount, not failureCount.
        versionId = ServiceLocator.getInserter().moveAssetTag (""+idAsset, ""+contentId);
        if (versionId <= 0)
        {
            versionFailureCount++;
            return -1;
        }
        else
            versionCount++;
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted new asset version " + name + " - id=" + contentId);


        Calendar date = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange ("37", "" + idAsset, CCalendarUtils.calendarToString (date), userLogin, "1", "(import)");
       
        return contentId;
    }

        
    /**
     * Replaces an existing reusable testcase's name and run flags, then adds content one past its
     * last version, links it, moves the tag to it, stores the row's custom field values on that
     * content and logs change '38'. Stops at the first failing step, counting it and returning -1
     * with earlier steps left in place; on success returns the new content id after adding five to
     * insertedCount.
     */
    private int updateReusableTestcase (int folderId, int idRcase, String name, String tmpDescription, String tmpAutoRun, String tmpManualRun, String stepsAndChecksXml, NodeList customFieldsNodeList) {
        int versionId;
        versionId = 1;
        try {
            // An unparsable last version leaves versionId at 1, so the new content becomes version
            // 2.
            versionId = Integer.parseInt (ServiceLocator.getReader().getLastVersionNumber (("" + idRcase)));
        }
        catch (NumberFormatException e) {}
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "updating reusable testcase...");
        // This update fails only on a negative result; zero counts as success.
        if (ServiceLocator.getUpdater().updateReusableTestcaseName ("" + idRcase, name, tmpAutoRun, tmpManualRun) < 0) {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "updating reusable testcase " + name + " failed!");
            return -1;
        }
        else
            insertedCount++;
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "inserting new reusable testcase content...");
        // editorMode is stored with the content as text, so it must already hold 1 or 2.
        int idRcaseData = ServiceLocator.getInserter().insertTestcaseContent ("table_rcase_data", stepsAndChecksXml, tmpDescription, "", "" + editorMode, "" + (1 + versionId));
        if (idRcaseData <= 0) {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting new reusable testcase content " + name + " failed!");
            return -1;
        }
        else
            insertedCount++;
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "affecting the unique content to this new reusable testcase...");
        // Link failure is tested with < 0, unlike the <= 0 used for inserts.
        if (ServiceLocator.getInserter().affectReusableTestcaseContent ("" + idRcase, "" + idRcaseData) < 0) {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "affecting content to the new reusable testcase " + name + " failed!");
            return -1;
        }
        else
            insertedCount++;
        // versionId now holds the tag move's result and is only checked for being positive.
        versionId = ServiceLocator.getInserter().moveRcaseTag ("" + idRcase, ""+ idRcaseData);
        if (versionId <= 0) {
            failureCount++;
            return -1;
        }
        else
            insertedCount++;
        
        
        // Custom field values are attached to the content id, not the testcase id; a result of
        // zero or less counts as a failure.
        if (ErrorHandler2.sendCustomFieldValues (customFieldsNodeList, customFieldIds, customFieldTypes, "" + idRcaseData, true) <= 0) {
            failureCount++;
            return -1;
        }
        else
            insertedCount++;

        
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted new asset version " + name + " - id=" + idRcaseData);

        
        Calendar date = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange ("38", "" + idRcase, CCalendarUtils.calendarToString (date), userLogin, "1", "(import)");
        
        return idRcaseData;
    }

    
    /**
     * Creates a separate asset beside an existing one of the same name, under a name from
     * UniqueNameGenerator, with version 1 content tagged '10' and change '37'. Returns the new
     * asset id, or -1 at the first failed step; the existing asset is not touched.
     */
    private int createRenamedAsset (int folderId, int idExistingAsset, String name, String tmpAssetType, String tmpDescription, String tmpCost, String tmpCostUnit)
    {
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating dynamically renamed asset " + name + "...");
        
        // The generator is given the asset table, its name and folder columns, this folder and the
        // name cut to 113 characters.
        String newName = UniqueNameGenerator.makeNewName ("table_asset", "asset_name", "folder_id", CTextUtils.left (name, 113), folderId);
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "new name: " + newName);


        int idAsset = ServiceLocator.getInserter().createAsset ("" + folderId, newName);
        if (idAsset <= 0)
        {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting asset " + name + " failed!");
            return -1;
        }
        else
        {
            insertedCount++;
        }
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted asset " + name + " - id=" + idAsset);

        
        // New content always starts at version '1'.
        int contentId = ServiceLocator.getInserter().createAssetData (
            ""+idAsset, tmpAssetType, tmpDescription, tmpCost, tmpCostUnit, "1");

        if (contentId <= 0)
        {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting asset content " + name + " failed!");
            return -1;
        }
        else
        {
            insertedCount++;
        }
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted asset content " + name + " - id=" + contentId);
        
        
        
        // The tag is set on the content id with '10'; a result of zero or less counts as a
        // failure.
        int version_id = ServiceLocator.getInserter().tagAsset (""+contentId, "10");
        if (version_id <= 0)
        {
            failureCount++;
            return -1;
        }
        else
        {
            insertedCount++;
        }
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted asset " + name + " - id=" + idAsset);


        Calendar date = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange ("37", "" + idAsset, CCalendarUtils.calendarToString (date), userLogin, "1", "(import)");
       
        return idAsset;
    }

    
    
    /**
     * Creates a new reusable testcase beside an existing one of the same name, under a generated
     * name; content is inserted before the testcase that links to it, then tagged, given custom
     * field values and logged with change '38'. Returns the new testcase id, or -1 at the first
     * failure with earlier inserts kept.
     */
    private int createRenamedReusableTestcase (int folderId, int idRcase, String name, String tmpDescription, String tmpAutoRun, String tmpManualRun, String stepsAndChecksXml, NodeList customFieldsNodeList)
    {
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating dynamically renamed asset " + name + "...");
        
        // The unique name is checked against the reusable testcase table and its name column in
        // this folder.
        String newName = UniqueNameGenerator.makeNewName ("table_rcase", "rcase_name", "folder_id", CTextUtils.left (name, 113), folderId);
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "new name: " + newName);

        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "inserting new reusable testcase content...");
        // Version '1' is fixed because the content belongs to a new testcase.
        int idRcaseData = ServiceLocator.getInserter().insertTestcaseContent ("table_rcase_data", stepsAndChecksXml, tmpDescription, "", "" + editorMode, "1");
        if (idRcaseData <= 0)
        {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting new reusable testcase content " + name + " failed!");
            return -1;
        }
        else
            insertedCount++;
        
        // create reusable testcase
        int idGeneratedRcase = -1;
        
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "inserting new reusable testcase...");
        // The generated name, not the sheet name, is stored; the traces still show the sheet name.
        idGeneratedRcase = ServiceLocator.getInserter().insertReusableTestcase (""+folderId, newName, tmpAutoRun, tmpManualRun);
        if (idGeneratedRcase <= 0)
        {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting new reusable testcase " + name + " failed!");
            return -1;
        }
        else
            insertedCount++;
        
        
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "affecting the unique content to this new reusable testcase...");
        if (ServiceLocator.getInserter().affectReusableTestcaseContent (""+idGeneratedRcase, ""+idRcaseData) < 0)
        {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "affecting content to the new reusable testcase " + name + " failed!");
            return -1;
        }
        else
            insertedCount++;
        
        
        // Tagged through the content id, as in createReusableTestcase.
        int version_id = ServiceLocator.getInserter().tagRcase (""+idRcaseData, "10");
        if (version_id <= 0)
        {
            failureCount++;
            return -1;
        }
        else
            insertedCount++;
        
        
        
        // Custom field values go on the content id, as in the update path.
        if (ErrorHandler2.sendCustomFieldValues (customFieldsNodeList, customFieldIds, customFieldTypes, "" + idRcaseData, true) <= 0)
        {
            failureCount++;
            return -1;
        }
        else
            insertedCount++;


        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted reusable testcase " + name + " - id=" + idGeneratedRcase);

        Calendar date = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange ("38", "" + idGeneratedRcase, CCalendarUtils.calendarToString (date), userLogin, "1", "(import)");
        
        return idGeneratedRcase;
    }




    /**
     * Creates an asset under the sheet name, then its version 1 content, tags that content and
     * logs change '37'. Each success adds one to insertedCount, three in all; the first failure
     * adds to failureCount and returns -1 without undoing earlier steps. Returns the new asset id.
     */
    private int createAsset (int folderId, String name, String tmpAssetType, String tmpDescription, String tmpCost, String tmpCostUnit)
    {
        int idAsset = ServiceLocator.getInserter().createAsset ("" + folderId, name);
        if (idAsset <= 0)
        {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting asset " + name + " failed!");
            return -1;
        }
        else
        {
            insertedCount++;
        }
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted asset " + name + " - id=" + idAsset);

        
        // The content is tied to the asset by passing the id just returned.
        int contentId = ServiceLocator.getInserter().createAssetData (
            ""+idAsset, tmpAssetType, tmpDescription, tmpCost, tmpCostUnit, "1");

        if (contentId <= 0)
        {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting asset content " + name + " failed!");
            return -1;
        }
        else
        {
            insertedCount++;
        }
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted asset content " + name + " - id=" + contentId);
        
        
        
        int version_id = ServiceLocator.getInserter().tagAsset (""+contentId, "10");
        if (version_id <= 0)
        {
            failureCount++;
            return -1;
        }
        else
        {
            insertedCount++;
        }
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted asset " + name + " - id=" + idAsset);


        // Written only when all earlier steps succeeded.
        Calendar date = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange ("37", "" + idAsset, CCalendarUtils.calendarToString (date), userLogin, "1", "(import)");
       
        return idAsset;
    }

    
    
    /**
     * Creates a reusable testcase under the sheet name in the same order as
     * createRenamedReusableTestcase: content, testcase, link, tag, custom fields, change '38'.
     * Returns the new testcase id, or -1 at the first failed step with the earlier inserts kept.
     */
    private int createReusableTestcase (int folderId, String name, String tmpDescription, String tmpAutoRun, String tmpManualRun, String stepsAndChecksXml, NodeList customFieldsNodeList)
    {
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "inserting new reusable testcase content...");
        // editorMode must already be set by importFromSpreadsheet; it is -1 before that.
        int idRcaseData = ServiceLocator.getInserter().insertTestcaseContent ("table_rcase_data", stepsAndChecksXml, tmpDescription, "", "" + editorMode, "1");
        if (idRcaseData <= 0)
        {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting new reusable testcase content " + name + " failed!");
            return -1;
        }
        else
            insertedCount++;
        
        // create reusable testcase
        int idGeneratedRcase = -1;
        
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "inserting new reusable testcase...");
        idGeneratedRcase = ServiceLocator.getInserter().insertReusableTestcase (""+folderId, name, tmpAutoRun, tmpManualRun);
        if (idGeneratedRcase <= 0)
        {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting new reusable testcase " + name + " failed!");
            return -1;
        }
        else
            insertedCount++;
        
        
        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "affecting the unique content to this new reusable testcase...");
        // Links by the two ids just returned; on failure the testcase and content inserted above
        // are kept.
        if (ServiceLocator.getInserter().affectReusableTestcaseContent (""+idGeneratedRcase, ""+idRcaseData) < 0)
        {
            failureCount++;
            CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "#thread import #  ", "affecting content to the new reusable testcase " + name + " failed!");
            return -1;
        }
        else
            insertedCount++;
        
        
        int version_id = ServiceLocator.getInserter().tagRcase (""+idRcaseData, "10");
        if (version_id <= 0)
        {
            failureCount++;
            return -1;
        }
        else
            insertedCount++;
        
        
        
        // Values come from the row's customField nodes built in importFromSpreadsheet.
        if (ErrorHandler2.sendCustomFieldValues (customFieldsNodeList, customFieldIds, customFieldTypes, "" + idRcaseData, true) <= 0)
        {
            failureCount++;
            return -1;
        }
        else
            insertedCount++;


        CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted reusable testcase " + name + " - id=" + idGeneratedRcase);

        Calendar date = CCalendarUtils.getTimezonedInstance();
        // Logged against the new testcase id, whereas the custom field values went to the content
        // id.
        ServiceLocator.getInserter().insertChange ("38", "" + idGeneratedRcase, CCalendarUtils.calendarToString (date), userLogin, "1", "(import)");
        
        return idGeneratedRcase;
    }
}
