/*
 * Builds each export as a list of String rows and hands it to writeWorkbook, which writes one
 * sheet with a bold header row and the rows below it. The requirement, specification and defect
 * exports walk the folder maps either from every root folder or from one folder. The SUT and test
 * exports first choose their scope by the node's type: one item, one folder, one owner, or every
 * owner. appendFolder does the walk, writing a folder's items first and then each sub-folder depth
 * first, extending the path with '/' and the sub-folder name. The test export then reshapes its
 * rows into the import layout with testcases and steps, and buildDefectsXml turns bug-tracker
 * issues into defect elements.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Writes the Excel (.xls) exports of the trees (requirements, specifications, defects, SUTs, tests
 * and the manual testing sheet) from the maps the tree manager loads, and the defect XML of a
 * bug-tracker folder.
 *
 * The maps are those of the tree loaders: root folders (id -> CNameDescriptor), folder tree
 * (folder id -> CNameAndIdArrayDescriptor of its sub-folder ids), items per folder (folder id ->
 * CNameAndIdArrayDescriptor of the item ids) and item data (item id -> data object). One row is
 * written per item, with the path of its folder in the first column, in the order of the maps.
 */
public class ReportExporter implements ImportTask
{
    // node types (see NodeInfo2.tableName)
    private static final short TYPE_CATEGORY = 2;
    /**
     * isFolder counts both the folder and the project folder type as folders.
     */
    private static final short TYPE_FOLDER   = 3;
    private static final short TYPE_PROJECT_FOLDER = 29;
    private static final short TYPE_TEST     = 6;
    /**
     * The test, category, SUT and company types choose the scope of the test and SUT exports.
     */
    private static final short TYPE_SUT      = 11;
    private static final short TYPE_COMPANY  = 13;

    /**
     * Longest cell text written. writeWorkbook cuts a longer value to 32762 characters plus
     * "(...)", which is 32767 again.
     */
    private static final int MAX_CELL_SIZE = 32767;

    // ------------------------------------------------------------------------------------------
    // requirements / specifications / defects
    // ------------------------------------------------------------------------------------------

    /**
     * The whole requirement tree (every root folder given), one row per requirement.
     */
    public static File exportRequirementReport(File file, Object tree, CLocalization localization, String conditions,
                                               HashMap rootFolders, HashMap folderTree, HashMap itemsPerFolder, HashMap itemData)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report export ]  ", "exporting requirements to " + file + "...");
        String[] headers = {localization.getTerm("label.Path"), localization.getTerm("label.Identifier"), localization.getTerm("label.Name"),
                            localization.getTerm("label.Status"), localization.getTerm("label.Priority"), localization.getTerm("label.Coverage"),
                            localization.getTerm("label.Risk"), localization.getTerm("label.Impact")};
        Vector rows = new Vector();
        // Item type 4 selects the requirement branch of buildRow, whose eight cells match the
        // eight headers above.
        appendRootFolders(rows, (short) 4, rootFolders, folderTree, itemsPerFolder, itemData, localization);
        return writeWorkbook(file, "Requirements", headers, rows);
    }

    /**
     * The whole specification tree (every root folder given), one row per specification.
     */
    public static File exportSpecificationReport(File file, Object tree, CLocalization localization, String conditions,
                                                 HashMap rootFolders, HashMap folderTree, HashMap itemsPerFolder, HashMap itemData)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report export ]  ", "exporting specifications to " + file + "...");
        String[] headers = {localization.getTerm("label.Path"), localization.getTerm("label.Identifier"), localization.getTerm("label.Name"),
                            localization.getTerm("label.Status"), localization.getTerm("label.Priority"), localization.getTerm("label.Coverage")};
        Vector rows = new Vector();
        // Item type 5 selects the specification branch of buildRow, six cells to match the six
        // headers.
        appendRootFolders(rows, (short) 5, rootFolders, folderTree, itemsPerFolder, itemData, localization);
        return writeWorkbook(file, "Specifications", headers, rows);
    }

    /**
     * The defects below rootNode when it is a folder, else the whole defect tree.
     */
    public static File exportDefectReport(File file, NodeInfo2 rootNode, CLocalization localization, String filter,
                                          HashMap rootFolders, HashMap folderTree, HashMap itemsPerFolder, HashMap itemData)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report export ]  ", "exporting defects to " + file + "...");
        String[] headers = {localization.getTerm("label.Path"), localization.getTerm("label.Identifier"), localization.getTerm("label.Name"),
                            localization.getTerm("label.Status"), localization.getTerm("label.Severity"), localization.getTerm("label.Priority")};
        Vector rows = new Vector();
        // Only a folder or project folder narrows the export to that folder, with its name
        // starting the path. Any other node, or null, exports every root folder.
        if (rootNode != null && isFolder(rootNode.getType())) {
            // Item type 10 selects the defect branch of buildRow.
            appendFolder(rows, (short) 10, rootNode.getId(), rootNode.getName(), folderTree, itemsPerFolder, itemData, localization);
        } else {
            appendRootFolders(rows, (short) 10, rootFolders, folderTree, itemsPerFolder, itemData, localization);
        }
        return writeWorkbook(file, "Defects", headers, rows);
    }

    // ------------------------------------------------------------------------------------------
    // SUTs
    // ------------------------------------------------------------------------------------------

    /**
     * The SUTs below sutNode (a company, a folder or one SUT), or of every company when it is the
     * root. companyFolders maps a company id to the ids of its root folders.
     */
    public static File exportSutReport(File file, NodeInfo2 sutNode, CLocalization localization, String sutId,
                                       HashMap companies, HashMap companyFolders, HashMap folderTree, HashMap itemsPerFolder, HashMap itemData)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report export ]  ", "exporting SUTs to " + file + "...");
        String[] headers = {localization.getTerm("label.Path"), localization.getTerm("label.Identifier"), localization.getTerm("label.Name"),
                            localization.getTerm("label.Version"), localization.getTerm("label.Coverage")};
        Vector rows = new Vector();
        // -1 marks a missing node. It matches none of the types below, so every company is
        // exported.
        short type = (sutNode == null) ? -1 : sutNode.getType();
        if (type == TYPE_SUT) {
            // A single SUT is one row with an empty path. A null SutRecord still gives a row, with
            // blank name, version and coverage.
            rows.add(buildRow(TYPE_SUT, sutNode.getId(), itemData.get(Integer.valueOf(sutNode.getId())), "", localization));
        } else if (isFolder(type)) {
            appendFolder(rows, TYPE_SUT, sutNode.getId(), sutNode.getName(), folderTree, itemsPerFolder, itemData, localization);
        } else {
            // For the root or any other node type, every company is walked, and each company's
            // name starts the paths of its root folders. A company node keeps only the matching
            // company id.
            for (Iterator it = companies.keySet().iterator(); it.hasNext(); ) {
                Integer companyId = (Integer) it.next();
                if (type == TYPE_COMPANY && companyId.intValue() != sutNode.getId()) {
                    continue;
                }
                String companyName = ((CNameDescriptor) companies.get(companyId)).name;
                // If companyFolders has no CIdArrayDescriptor for this company, appendFolderList
                // adds nothing for it.
                appendFolderList(rows, TYPE_SUT, companyFolders.get(companyId), companyName, folderTree, itemsPerFolder, itemData, localization);
            }
        }
        return writeWorkbook(file, "SUTs", headers, rows);
    }

    // ------------------------------------------------------------------------------------------
    // tests
    // ------------------------------------------------------------------------------------------

    /**
     * The tests below nodeInfo (a category, a folder or one test), or of every category when it is
     * the root, in the columns and rows the Excel import of tests reads (ImportWorker): category,
     * folder path, test name, priority, type and status on the row of each test's first testcase,
     * then testcase name, ready for automated run and ready for manual run, then one row per step
     * (step, check). categoryFolders maps a category id to the ids of its root folders;
     * testcasesPerTest (test id -> CNameAndIdArrayDescriptor of case ids) and testcaseData (case id
     * -> ReusableTestcaseData) give the testcases, the reader their steps.
     */
    public static File exportTestReport(File file, NodeInfo2 nodeInfo, CLocalization localization, String currentTimeTagId,
                                        HashMap categories, HashMap categoryFolders, HashMap folderTree, HashMap testsPerFolder,
                                        HashMap testData, HashMap testcasesPerTest, HashMap testcaseData)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report export ]  ", "exporting tests to " + file + "...");
        String[] headers = {localization.getTerm("element.Category"), localization.getTerm("element.Folder"), localization.getTerm("element.Test"),
                            localization.getTerm("label.Priority"), localization.getTerm("label.Type"), localization.getTerm("label.Status"),
                            localization.getTerm("label.Description"), localization.getTerm("label.Prerequisites"), localization.getTerm("label.Additional_info"),
                            localization.getTerm("label.Author"), localization.getTerm("label.Assigned_to"), localization.getTerm("label.Estimated_Time"),
                            localization.getTerm("label.Gherkin"), localization.getTerm("label.Tags"), localization.getTerm("element.Testcase"),
                            localization.getTerm("label.Ready_for_automated_run"), localization.getTerm("label.Ready_for_manual_run"),
                            localization.getTerm("label.Procedure"), localization.getTerm("label.Step"), localization.getTerm("label.Check")};
        Vector testRows = new Vector();
        short type = (nodeInfo == null) ? -1 : nodeInfo.getType();
        // For a single test, each folder whose item list holds the test id yields a row. A test
        // listed in two folders is written twice, and one listed nowhere is not written at all.
        if (type == TYPE_TEST) {
            for (Iterator it = testsPerFolder.keySet().iterator(); it.hasNext(); ) {
                Integer folderId = (Integer) it.next();
                if (((CNameAndIdArrayDescriptor) testsPerFolder.get(folderId)).idArray.contains(Integer.valueOf(nodeInfo.getId()))) {
                    testRows.add(buildRow(TYPE_TEST, nodeInfo.getId(), testData.get(Integer.valueOf(nodeInfo.getId())),
                                          folderPath(folderId.intValue(), categories, categoryFolders, folderTree), localization));
                }
            }
        } else if (isFolder(type)) {
            // The folder's path is rebuilt from its category down, so the rows can be split into
            // category and folder below.
            appendFolder(testRows, TYPE_TEST, nodeInfo.getId(), folderPath(nodeInfo.getId(), categories, categoryFolders, folderTree),
                         folderTree, testsPerFolder, testData, localization);
        } else {
            // Same scope rule as the SUT export: every category, or only the matching one when the
            // node is a category.
            for (Iterator it = categories.keySet().iterator(); it.hasNext(); ) {
                Integer categoryId = (Integer) it.next();
                if (type == TYPE_CATEGORY && categoryId.intValue() != nodeInfo.getId()) {
                    continue;
                }
                String categoryName = ((CNameDescriptor) categories.get(categoryId)).name;
                appendFolderList(testRows, TYPE_TEST, categoryFolders.get(categoryId), categoryName, folderTree, testsPerFolder, testData, localization);
            }
        }
        // the row of each test (its path split into category and folder path) holds its first
        // testcase and that testcase's first step; the other testcases and steps follow on rows of their own
        Vector rows = new Vector();
        // Each testRow is the buildRow output for a test: path, id, name, status, priority,
        // executability and test type.
        for (int i = 0; i < testRows.size(); i++) {
            String[] testRow = (String[]) testRows.get(i);
            int slash = testRow[0].indexOf('/');
            // A path of "Cat/F1/F2" has its slash at 3, giving category "Cat" and folder "F1/F2".
            // A path with no slash gives an empty category and the whole path as the folder. The
            // test cells are reordered to name, priority, type and status to match the headers.
            String[] row = {testRow[0].substring(0, Math.max(slash, 0)), testRow[0].substring(slash + 1), testRow[2], testRow[4], testRow[6], testRow[3],
                            "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
            rows.add(row);
            // testRow[1] is the test id as text, parsed back to find the testcases; a test without
            // an entry keeps only its own row.
            CNameAndIdArrayDescriptor cases = (CNameAndIdArrayDescriptor) testcasesPerTest.get(Integer.valueOf(testRow[1]));
            for (int j = 0; cases != null && j < cases.idArray.size(); j++) {
                // The first testcase shares the test's row, and each later one starts a new
                // 20-cell row. The unset cells of such a row are null, and writeWorkbook writes
                // them as empty.
                if (j > 0) {
                    row = new String[20];
                    rows.add(row);
                }
                ReusableTestcaseData testcase = (ReusableTestcaseData) testcaseData.get(cases.idArray.get(j));
                row[14] = testcase.name;
                row[15] = "" + testcase.devCompleted;
                row[16] = "" + testcase.authCompleted;
                // The procedure XML is read per testcase at the given time tag; the steps are the
                // object children of type step under the root object.
                Document steps = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcaseProcedure("" + cases.idArray.get(j), currentTimeTagId));
                NodeList stepNodes = CXmlDocumentFactory.getNodeObjListFromXPath(steps, "/object/object[@type='step']");
                for (int k = 0; k < stepNodes.getLength(); k++) {
                    // As with testcases, the first step shares the current row and each later step
                    // starts a new one.
                    if (k > 0) {
                        row = new String[20];
                        rows.add(row);
                    }
                    row[18] = CXmlDocumentFactory.getNodeStringValueFromXPath(stepNodes.item(k), "@description");
                    NodeList checks = CXmlDocumentFactory.getNodeObjListFromXPath(stepNodes.item(k), "descendant::object[@type='check']");
                    // All checks anywhere below a step go into one cell, joined by line breaks, so
                    // checks A and B give "A\nB". With no checks the cell stays unset.
                    for (int l = 0; l < checks.getLength(); l++) {
                        row[19] = (l == 0 ? "" : row[19] + "\n") + CXmlDocumentFactory.getNodeStringValueFromXPath(checks.item(l), "@description");
                    }
                }
            }
        }
        return writeWorkbook(file, "Tests", headers, rows);
    }

    /**
     * The manual testing sheet: the tests in execution order (orderedIds), each followed by its
     * testcases, with empty result and comment columns for the tester.
     */
    public static File exportManualExecutionReport(File file, NodeInfo2 nodeInfo, CLocalization localization, String currentTimeTagId,
                                                   Vector orderedIds, HashMap testData, HashMap testcasesPerTest, HashMap testcaseData)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report export ]  ", "exporting manual testing sheet to " + file + "...");
        String[] headers = {localization.getTerm("label.Path"), localization.getTerm("label.Identifier"), localization.getTerm("label.Name"),
                            localization.getTerm("label.Result"), localization.getTerm("label.Comment")};
        Vector rows = new Vector();
        // Tests are written in the order of orderedIds. A test missing from testData still gets a
        // row, with an empty name.
        for (int i = 0; i < orderedIds.size(); i++) {
            int testId = ((Integer) orderedIds.get(i)).intValue();
            TestDetails details = (TestDetails) testData.get(Integer.valueOf(testId));
            String testName = (details == null) ? "" : details.name;
            // The test row has an empty path. The testcase rows added next carry the test name in
            // the path column and have only three cells, so their result and comment columns stay
            // empty.
            rows.add(new String[] {"", "" + testId, testName, "", ""});
            appendTestcases(rows, testName, testId, testcasesPerTest, testcaseData);
        }
        return writeWorkbook(file, "Manual testing", headers, rows);
    }

    // ------------------------------------------------------------------------------------------
    // bug-tracker folders
    // ------------------------------------------------------------------------------------------

    /**
     * The <defect> elements of the issues of one bug-tracker folder (id -> ItemRecord), for
     * connector idx.
     */
    public static String buildDefectsXml(int idx, Hashtable issues)
    {
        StringBuffer buffer = new StringBuffer();
        // Values that aren't ItemRecords are skipped, and the order follows the Hashtable's
        // enumeration, not the issue ids.
        for (Enumeration en = issues.elements(); en.hasMoreElements(); ) {
            Object o = en.nextElement();
            if (!(o instanceof ItemRecord)) {
                continue;
            }
            ItemRecord rec = (ItemRecord) o;
            // The connector type comes from bugTrackingDatabaseTypes at idx. Key, name, owner and
            // status are escaped for attribute values, and each element ends with a line break.
            buffer.append("<defect cId=\"" + AppSettings.bugTrackingDatabaseTypes[idx] + "\" id=\"" + rec.recordNumber
                          + "\" externalId=\"" + CTextUtils.escapeAttributeString(rec.recordKey)
                          + "\" name=\"" + CTextUtils.escapeAttributeString(rec.recordName)
                          + "\" reporter=\"" + CTextUtils.escapeAttributeString(rec.recordOwner)
                          + "\" status=\"" + CTextUtils.escapeAttributeString(rec.recordStatus) + "\"/>\n");
        }
        return buffer.toString();
    }

    // ------------------------------------------------------------------------------------------
    // helpers
    // ------------------------------------------------------------------------------------------

    private static boolean isFolder(short type)
    {
        return type == TYPE_FOLDER || type == TYPE_PROJECT_FOLDER;
    }

    private static void appendRootFolders(Vector rows, short itemType, HashMap rootFolders, HashMap folderTree, HashMap itemsPerFolder,
                                          HashMap itemData, CLocalization localization)
    {
        // Each root folder's own name starts the paths of its rows, in the HashMap's iteration
        // order.
        for (Iterator it = rootFolders.keySet().iterator(); it.hasNext(); ) {
            Integer folderId = (Integer) it.next();
            appendFolder(rows, itemType, folderId.intValue(), ((CNameDescriptor) rootFolders.get(folderId)).name,
                         folderTree, itemsPerFolder, itemData, localization);
        }
    }

    /** the folders of a CIdArrayDescriptor (root folders of a company or category), below path */
    private static void appendFolderList(Vector rows, short itemType, Object folderIds, String path, HashMap folderTree,
                                         HashMap itemsPerFolder, HashMap itemData, CLocalization localization)
    {
        // A null entry, or any value other than a CIdArrayDescriptor, adds no rows.
        if (!(folderIds instanceof CIdArrayDescriptor)) {
            return;
        }
        ArrayList ids = ((CIdArrayDescriptor) folderIds).idArray;
        for (int i = 0; i < ids.size(); i++) {
            int folderId = ((Integer) ids.get(i)).intValue();
            CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folderTree.get(Integer.valueOf(folderId));
            // A folder missing from folderTree is named by its id, and appendFolder still looks up
            // its items.
            String name = (folder == null) ? "" + folderId : folder.name;
            appendFolder(rows, itemType, folderId, path + "/" + name, folderTree, itemsPerFolder, itemData, localization);
        }
    }

    /** the items of a folder, then its sub-folders, depth first */
    private static void appendFolder(Vector rows, short itemType, int folderId, String path, HashMap folderTree,
                                     HashMap itemsPerFolder, HashMap itemData, CLocalization localization)
    {
        // Items come before sub-folders, so a folder's own rows precede the rows of its
        // sub-folders.
        CNameAndIdArrayDescriptor items = (CNameAndIdArrayDescriptor) itemsPerFolder.get(Integer.valueOf(folderId));
        if (items != null && items.idArray != null) {
            for (int i = 0; i < items.idArray.size(); i++) {
                Integer itemId = (Integer) items.idArray.get(i);
                Object data = itemData.get(itemId);
                // items left out of the data map (e.g. not in the chosen revision) are skipped
                if (data != null) {
                    rows.add(buildRow(itemType, itemId.intValue(), data, path, localization));
                }
            }
        }
        // Sub-folders recurse with the path extended. "Root" with a sub-folder "A" that holds "B"
        // gives the paths "Root/A" and "Root/A/B".
        CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folderTree.get(Integer.valueOf(folderId));
        if (folder != null && folder.idArray != null) {
            for (int i = 0; i < folder.idArray.size(); i++) {
                Integer subFolderId = (Integer) folder.idArray.get(i);
                CNameAndIdArrayDescriptor subFolder = (CNameAndIdArrayDescriptor) folderTree.get(subFolderId);
                String name = (subFolder == null) ? "" + subFolderId : subFolder.name;
                appendFolder(rows, itemType, subFolderId.intValue(), path + "/" + name, folderTree, itemsPerFolder, itemData, localization);
            }
        }
    }

    /** "category/folder/..." of test folder folderId, looked for below each category's root folders */
    private static String folderPath(int folderId, HashMap categories, HashMap categoryFolders, HashMap folderTree)
    {
        // Categories are tried in map order and the first path found wins. The result is "" when
        // the folder is under none of them.
        for (Iterator it = categories.keySet().iterator(); it.hasNext(); ) {
            Integer categoryId = (Integer) it.next();
            Object rootFolders = categoryFolders.get(categoryId);
            // A category without an entry in categoryFolders is skipped, and each search path
            // starts with the category's name.
            String path = (rootFolders == null) ? null : folderPath(folderId, ((CIdArrayDescriptor) rootFolders).idArray,
                                                                   ((CNameDescriptor) categories.get(categoryId)).name, folderTree);
            if (path != null) {
                return path;
            }
        }
        return "";
    }

    private static String folderPath(int folderId, ArrayList ids, String path, HashMap folderTree)
    {
        for (int i = 0; i < ids.size(); i++) {
            CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folderTree.get(ids.get(i));
            // A matching id ends the search with its path; otherwise the search descends into that
            // folder's sub-folders with the path extended. Folder 7, named "S" under root "R" of
            // category "C", gives "C/R/S".
            String subPath = (((Integer) ids.get(i)).intValue() == folderId) ? path + "/" + folder.name
                             : folderPath(folderId, folder.idArray, path + "/" + folder.name, folderTree);
            if (subPath != null) {
                return subPath;
            }
        }
        // Null means the folder wasn't found below these ids, which lets the caller try the next
        // sibling or category.
        return null;
    }

    private static void appendTestcases(Vector rows, String path, int testId, HashMap testcasesPerTest, HashMap testcaseData)
    {
        CNameAndIdArrayDescriptor cases = (CNameAndIdArrayDescriptor) testcasesPerTest.get(Integer.valueOf(testId));
        if (cases == null || cases.idArray == null) {
            return;
        }
        for (int i = 0; i < cases.idArray.size(); i++) {
            Integer caseId = (Integer) cases.idArray.get(i);
            Object data = testcaseData.get(caseId);
            // Each testcase row has three cells: the given path, the case id, and the data's text,
            // which is empty when the case has no data.
            rows.add(new String[] {path, "" + caseId, (data == null) ? "" : data.toString()});
        }
    }

    private static String[] buildRow(short itemType, int id, Object data, String path, CLocalization localization)
    {
        // The item type picks the columns; 4, 5 and 10 are the types passed by the requirement,
        // specification and defect exports.
        switch (itemType) {
            case 4: {
                RequirementData req = (RequirementData) data;
                // The four risk values combine into one score, written as its localized risk name.
                // The impact value is also written on its own in the last column.
                int risk = RequirementUtils.computeRiskScore(req.riskUsage, req.riskComplexity, req.riskMaturity, req.riskImpact);
                return new String[] {path, "" + id, req.name, RequirementUtils.getStatusName(req.status, localization),
                                     RequirementUtils.getPriorityName(req.priority, localization), req.coverage + "%",
                                     RequirementUtils.getRiskNameForScore(risk, localization), "" + req.riskImpact};
            }
            case 5: {
                SpecificationData spec = (SpecificationData) data;
                return new String[] {path, "" + id, spec.name, ReportStatusPriority.getLocalizedStatusName(spec.status, localization),
                                     ReportFieldUtils.priorityLabel(spec.priority, localization), spec.coverage + "%"};
            }
            case 10: {
                DefectDetails defect = (DefectDetails) data;
                return new String[] {path, "" + id, defect.name, "" + defect.state, "" + defect.severity, "" + defect.priority};
            }
            case TYPE_SUT: {
                SutRecord sut = (SutRecord) data;
                if (sut == null) {
                    return new String[] {path, "" + id, "", "", ""};
                }
                return new String[] {path, "" + id, sut.name, sut.version, sut.coverage + "%"};
            }
            case TYPE_TEST: {
                TestDetails test = (TestDetails) data;
                if (test == null) {
                    return new String[] {path, "" + id, "", "", "", "", ""};
                }
                return new String[] {path, "" + id, test.name, "" + test.status, "" + test.priority, "" + test.executability, "" + test.testType};
            }
            // Any other type writes the path, the id and the data's text.
            default:
                return new String[] {path, "" + id, (data == null) ? "" : data.toString()};
        }
    }

    /**
     * Writes the header row and the rows to a new workbook at file.
     * @return file, or null when the workbook couldn't be written.
     */
    private static File writeWorkbook(File file, String sheetName, String[] headers, Vector rows)
    {
        WritableWorkbook workBook = null;
        // An IOException or WriteException at any step is traced, and the method then returns null
        // instead of the file.
        try {
            workBook = Workbook.createWorkbook(file);
            WritableSheet sheet = workBook.createSheet(sheetName, 0);

            WritableCellFormat headerCellFormat = new WritableCellFormat(new WritableFont(WritableFont.TAHOMA, 11, WritableFont.BOLD, false));
            WritableCellFormat generalCellFormat = new WritableCellFormat(new WritableFont(WritableFont.TAHOMA, 10));

            // Header cells go in row 0 in bold 11-point Tahoma; data cells use 10-point Tahoma.
            for (int j = 0; j < headers.length; j++) {
                sheet.addCell(new Label(j, 0, headers[j], headerCellFormat));
            }
            // data rows start at row 1, row 0 holds the headers
            for (int i = 0; i < rows.size(); i++) {
                String[] row = (String[]) rows.get(i);
                // Only row.length cells are written per row, so a row shorter than the headers
                // leaves the remaining columns blank.
                for (int j = 0; j < row.length; j++) {
                    // Null cells, such as those of the 20-cell rows in the test export, become
                    // empty text.
                    String value = (row[j] == null) ? "" : row[j];
                    if (value.length() > MAX_CELL_SIZE) {
                        // A 40000-character value becomes its first 32762 characters followed by
                        // "(...)".
                        value = value.substring(0, MAX_CELL_SIZE - 5) + "(...)";
                    }
                    sheet.addCell(new Label(j, i + 1, value, generalCellFormat));
                }
            }
            // The success trace and the returned file come only after both write and close
            // succeed.
            workBook.write();
            workBook.close();
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report export ]  ", rows.size() + " rows written to " + file);
            return file;
        } catch (IOException e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[report export ]  ", "couldn't write " + file + ": " + e);
        } catch (WriteException e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[report export ]  ", "couldn't write " + file + ": " + e);
        }
        return null;
    }
}
