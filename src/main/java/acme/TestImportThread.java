/*
 * Imports test definitions from one sheet of an Excel workbook, read through the jxl library, into
 * the test repository via the reader, inserter, updater and deleter that ServiceLocator returns.
 * importSheet first loads the catalogs of existing custom fields, attributes and parameters, keyed
 * by name. It then maps the header cells from column 20 onward onto those catalogs. Next it walks
 * the data rows, resolving or creating a category, a nested folder path, a test and its testcases.
 * Category, folder and test ids carry from row to row, so a row may leave those columns blank to
 * mean "same as above". The private insert and update helpers add to the public counters that the
 * caller reads once importSheet returns.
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance holds the state for a single run. The discovered column positions are set only
 * while still negative, and the name vectors are only ever appended to. A second importSheet call
 * on the same instance would therefore keep the old columns and append each discovered name a
 * second time.
 */
public class TestImportThread implements ImportTask{
    /**
     * Fixed first column of the dynamic header area. Columns 0 to 17 hold the per-row test and
     * testcase fields read in importSheet, and columns 18 and 19 hold the step and check text read
     * by buildStepsXml. Everything discovered from header names starts here.
     */
    private final int testCustomFieldsColumn = 20;
    /**
     * Each of these stays -1 until discovery finds its first matching header. The value then
     * becomes the base column: the value for the i-th name in the matching vector is read from
     * column base + i of each row.
     */
    private int testAttributesColumn = -1;
    private int testcaseCustomFieldsColumn = -1;
    private int testcaseParamsColumn = -1;

    private final File spreadsheetFile;
    private final int sheetIndex;
    private final int rowCount;
    private final short importMode;
    
    /**
     * Discovered header names in the order their columns appear. The position of a name in its
     * vector is its column offset from the block's base column, so the order must not be changed
     * after discovery.
     */
    Vector testCustomFieldNames = new Vector();
    Vector testAttributeNames = new Vector();
    Vector testcaseCustomFieldNames = new Vector();
    Vector testcaseParamNames = new Vector();
    
    /**
     * Filled at the start of importSheet from XML lists returned by the reader. Keys are the names
     * as they must appear in the header row, and values are the id or type as strings. Ids are
     * parsed to Integer only when the per-row value tables are built.
     */
    Hashtable testCustomFieldIds = null;        //Name:Id
    Hashtable testCustomFieldTypes = null;      //Name:Type
    Hashtable testAttributeIds = null;          //Name:Id
    Hashtable testAttributeTypes = null;        //Name:Type
    Hashtable testcaseCustomFieldIds = null;    //Name:Id
    Hashtable testcaseCustomFieldTypes = null;  //Name:Type
    Hashtable testcaseParamIds = null;          //Name:Id
    Hashtable testcaseParamTypes = null;        //Name:Type
    
    private final String userName;
    private final Vector userGroups;
    private final CLocalization localization;
    private final String language;
    
    /**
     * Counts every sheet row consumed, including the extra step rows that importSheet skips over
     * after buildStepsXml has read them.
     */
    int rowsRead = 0;
    boolean processed = false;
    /**
     * createdCount grows once per successful insert step, not once per entity. A new test that
     * passes every step in insertTest raises it seven times: test, content, tag, custom fields,
     * boolean, integer and string attributes.
     */
    public int createdCount;
    public int errorCount;
    public int completedCount;
    /**
     * Raised when a tag move or a testcase flag update reports no affected row. These failures are
     * kept apart from errorCount, which counts failed inserts.
     */
    public int failedUpdateCount;

    short editorType = -1; //1 editor, 2 grid
    
    /**
     * Only stores the arguments. No repository or sheet access happens until importSheet runs.
     * rowCount is the index of the last data row to read, because row 0 is the header row and
     * reading starts at row 1.
     */
    public TestImportThread(
        File spreadsheetFile,
        int sheetIndex,
        int rowCount,
        short importMode,
        String userName,
        Vector userGroups,
        CLocalization localization,
        String language
    ) {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread import #  ", "constructing importing thread...");
        this.spreadsheetFile = spreadsheetFile;
        this.sheetIndex = sheetIndex;
        this.rowCount = rowCount;
        this.importMode = importMode;
        this.userName = userName;
        this.userGroups = userGroups;
        this.localization = localization;
        this.language = language;
    }
    
    /**
     * Drives the whole import in four phases: load catalogs, open the sheet, discover the dynamic
     * columns, then process rows. Returns with nothing imported if the sheet cannot be opened.
     * Failures during row processing are counted or traced, and the loop goes on to the next row.
     * The lock release at the end covers the test touched last, because earlier tests are released
     * each time the test changes.
     */
    public void importSheet(){
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing custom fields...");
        
        //build data structures for custom fields and attributes
        String testCustomFieldsXml, testAttributesXml, testcaseCustomFieldsXml, testcaseParamsXml;
        
        //retrieve existing test custom fields
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing test custom fields...");
        // The literal first argument is the only difference from the testcase custom field request
        // further down. The same XML is turned into two hashtables, one keyed name-to-id and one
        // name-to-type.
        testCustomFieldsXml = ServiceLocator.getReader().getCustomFieldsXml((short)6, false, 0, 0);
        testCustomFieldIds = CConversionUtils.xmlListToStringStringHashtable(testCustomFieldsXml, "name", "id");
        testCustomFieldTypes = CConversionUtils.xmlListToStringStringHashtable(testCustomFieldsXml, "name", "type");

        //retrieve existing test attributes
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing test attributes...");
        testAttributesXml = ServiceLocator.getReader().getIntegerAttributesXml();
        testAttributeIds = CConversionUtils.xmlListToStringStringHashtable(testAttributesXml, "name", "id");
        // Attribute and parameter lists carry their type under "typeAttr", while the custom field
        // lists use "type". The same key is read in both tables, so a name present in one is
        // present in the other.
        testAttributeTypes = CConversionUtils.xmlListToStringStringHashtable(testAttributesXml, "name", "typeAttr");
        
        //retrieve existing testcase custom fields
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing testcase custom fields...");
        testcaseCustomFieldsXml = ServiceLocator.getReader().getCustomFieldsXml((short)7, false, 0, 0);
        testcaseCustomFieldIds = CConversionUtils.xmlListToStringStringHashtable(testcaseCustomFieldsXml, "name", "id");
        testcaseCustomFieldTypes = CConversionUtils.xmlListToStringStringHashtable(testcaseCustomFieldsXml, "name", "type");
        
        //retrieve existing testcase params
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing testcase params...");
        testcaseParamsXml = ServiceLocator.getReader().getParameterDefinitionsXml();
        testcaseParamIds = CConversionUtils.xmlListToStringStringHashtable(testcaseParamsXml, "name", "id");
        testcaseParamTypes = CConversionUtils.xmlListToStringStringHashtable(testcaseParamsXml, "name", "typeAttr");

        //trace existing custom fields and attributes
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Existing Test Custom Fields");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Name:Id   ==> " + testCustomFieldIds);
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Name:Type ==> " + testCustomFieldTypes);

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Existing Test Attributes");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Name:Id   ==> " + testAttributeIds);
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Name:Type ==> " + testAttributeTypes);

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Existing Testcase Custom Fields");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Name:Id   ==> " + testcaseCustomFieldIds);
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Name:Type ==> " + testcaseCustomFieldTypes);

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Existing Testcase Params");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Name:Id   ==> " + testcaseParamIds);
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Name:Type ==> " + testcaseParamTypes);

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "---------------------------------------------------");
        
        //open spreadsheet
        Sheet sheet = null;
        // Any failure while opening the workbook or selecting the sheet is printed, not thrown.
        // The null check below then ends the import.
        try{
            WorkbookSettings ws = new WorkbookSettings();
	        // The workbook's strings are decoded as Cp1252. Cell text in other encodings may come
	        // through altered.
	        ws.setEncoding("Cp1252");	
            
            Workbook workbook = Workbook.getWorkbook(this.spreadsheetFile, ws);
            sheet = workbook.getSheet(sheetIndex);
        }catch(BiffException biffexc){
            biffexc.printStackTrace();
        }catch(IOException ioexc){
            ioexc.printStackTrace();
        }catch(Exception anyexc){
            anyexc.printStackTrace();
        }
        // Nothing is counted here. A caller sees all counters still at zero when the file or sheet
        // index could not be opened.
        if(sheet == null)
            return;
        
        //importing
        int categoryId = 0;
        // categoryId, folderId and testId deliberately survive from one row to the next. A blank
        // Category, Folder or Test Name cell then means the row belongs to the same category,
        // folder or test as the row before.
        int folderId = 0;
        int testId = 0, testcaseCount = 0, testcaseId;
        int startColumn, nextColumn;
        
        String categoryPath = "";
        // The names last used to create or select a test. Comparing each row against them decides
        // whether the row starts a new category, folder path or test, or continues the current
        // one.
        String previousTestName = "", previousFolderName = "", previousCategoryName = "";
        
        //store mapping of category-folder to folder id
        HashMap folderIdMap = new HashMap();
        
        //choose the procedure editor type
        if(AppContext.applicationConfigBackup.getDefaultTestcaseProcedureEditor().equals("Grid") && AppContext.pluginVersions != null && AppContext.pluginVersions.get("ZENRANO_ALM") != null)
            editorType = 2;
        else
            editorType = 1;
        
        //discover test custom fields columns
        startColumn = this.testCustomFieldsColumn; 
        // Discovery scans header row 0 in four contiguous blocks: test custom fields, then test
        // attributes, testcase custom fields and testcase params. Each block ends at the first
        // header that is empty or not in that block's catalog, and the next block begins at that
        // same column.
        nextColumn = -1;
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "start searching for test custom fields from column " + startColumn);
        
        // Worked example: headers "Env" at 20 (a test custom field), "Risk" at 21 (an attribute)
        // and "Browser" at 22 (a param). This loop adds Env and stops at 21. The attribute loop
        // adds Risk and stops at 22. The testcase custom field loop finds nothing at 22, and the
        // param loop adds Browser with base column 22.
        for(int i = startColumn; i < sheet.getColumns(); i++){
            String columnName = sheet.getCell(i, 0).getContents().trim();

            // Header matching is an exact, case-sensitive string comparison after trimming. "env"
            // would not match a catalog entry named "Env" and would end this block.
            if(columnName.length() > 0 && testCustomFieldIds.keySet().contains(columnName)){
                testCustomFieldNames.add(columnName);
                continue;
            }
            
            //matched nothing, get out
            nextColumn = i;
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", columnName + " is NOT a test custom field... trying to find a test attribute...");
            break;
        }
        
        //discover test attributes columns
        startColumn = nextColumn == -1 ? this.testCustomFieldsColumn : nextColumn; 
        nextColumn = -1;
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "start searching for test attributes from column " + startColumn);
        
        for(int i = startColumn; i < sheet.getColumns(); i++){
            String columnName = sheet.getCell(i, 0).getContents().trim();

            if(columnName.length() > 0 && testAttributeIds.keySet().contains(columnName)){
                testAttributeNames.add(columnName);
                
                // Only the first matching column is kept as the base. Values are read by offset
                // from it, which works because matches are contiguous.
                if(this.testAttributesColumn < 0)
                    this.testAttributesColumn = i;
                
                continue;
            }
            
            //matched nothing, get out
            nextColumn = i;
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", columnName + " is NOT a test attribute... trying to find a testcase custom field...");
            break;
        }

        //discover testcase custom fields columns
        startColumn = nextColumn == -1 ? startColumn : nextColumn; 
        nextColumn = -1;
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "start searching for testcase custom fields from column " + startColumn);
        
        for(int i = startColumn; i < sheet.getColumns(); i++){
            String columnName = sheet.getCell(i, 0).getContents().trim();

            if(columnName.length() > 0 && testcaseCustomFieldIds.keySet().contains(columnName)){
                testcaseCustomFieldNames.add(columnName);
                
                if(this.testcaseCustomFieldsColumn < 0)
                    this.testcaseCustomFieldsColumn = i;
                
                continue;
            }
            
            //matched nothing, get out
            nextColumn = i;
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", columnName + " is NOT a testcase custom field... trying to find a testcase param...");
            break;
        }
        
        //discover testcase param columns
        startColumn = nextColumn == -1 ? startColumn : nextColumn; 
        nextColumn = -1;
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "start searching for testcase params from column " + startColumn);
        
        // Last block, so a mismatch only stops discovery. Columns after it are never read as
        // dynamic fields.
        for(int i = startColumn; i < sheet.getColumns(); i++){
            String columnName = sheet.getCell(i, 0).getContents().trim();

            if(columnName.length() > 0 && testcaseParamIds.keySet().contains(columnName)){
                testcaseParamNames.add(columnName);
                
                if(this.testcaseParamsColumn < 0)
                    this.testcaseParamsColumn = i;
                
                continue;
            }
            
            //matched nothing, get out
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", columnName + " is NOT a testcase param... stop discovering...");
            break;
        }
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "test custom fields to be imported    : " + testCustomFieldNames);
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "test attributes to be imported       : " + testAttributeNames);
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "testcase custom fields to be imported: " + testcaseCustomFieldNames);
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "testcase params to be imported       : " + testcaseParamNames);

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "TEST_CUSTOM_FIELDS    : " + this.testCustomFieldsColumn);
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "TEST_ATTRIBUTES       : " + this.testAttributesColumn);
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "TESTCASE_CUSTOM_FIELDS: " + this.testcaseCustomFieldsColumn);
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "TESTCASE_PARAMS       : " + this.testcaseParamsColumn);
        
        //import rows
        for(int rowNumber = 1; rowNumber <= rowCount; rowNumber++){
            // rowsRead counts this row. Any step rows swallowed later in the iteration are added
            // separately.
            rowsRead++;
            
            // Fixed layout of a data row. The testcase columns are read on every row, while the
            // test-level columns are only used when the row starts a new test.
            Cell category = sheet.getCell(0, rowNumber);
            Cell folder = sheet.getCell(1, rowNumber);
            Cell testName = sheet.getCell(2, rowNumber);
            Cell priority = sheet.getCell(3, rowNumber);
            Cell type = sheet.getCell(4, rowNumber);
            Cell status = sheet.getCell(5, rowNumber);
            Cell description = sheet.getCell(6, rowNumber);
            Cell precondition = sheet.getCell(7, rowNumber);
            Cell expectedResult = sheet.getCell(8, rowNumber);
            Cell owner = sheet.getCell(9, rowNumber);
            Cell reviewer = sheet.getCell(10, rowNumber);
            Cell estimate = sheet.getCell(11, rowNumber);
            Cell gherkinEnabled = sheet.getCell(12, rowNumber);
            Cell features = sheet.getCell(13, rowNumber);
            Cell testcaseName = sheet.getCell(14, rowNumber);
            Cell readyForAutomatedRun = sheet.getCell(15, rowNumber);
            Cell readyForManualRun = sheet.getCell(16, rowNumber);
            Cell testcaseDescription = sheet.getCell(17, rowNumber);
            
            //row has to comply with minimal structure
            boolean importable = true;
            
            // Blank mandatory cells are tolerated once an id has been carried from an earlier row.
            // A first data row with an empty Category is rejected, but a second row with an empty
            // Category reuses the first row's category.
            if(category.getContents().trim().length() == 0 && categoryId <= 0){
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Category\" is mandatory");
                importable = false;
            }
            if(folder.getContents().trim().length() == 0 && folderId <= 0){
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Folder\" is mandatory");
                importable = false;
            }
            if(testName.getContents().trim().length() == 0 && testId <= 0){
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Test Name\" is mandatory");
                importable = false;
            }
            // Rows failing the minimal structure are skipped without touching errorCount. Only the
            // trace at level 1 records them.
            if(importable){
                CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "----------------------------- row " + rowNumber + " ---------------------------------");
                
                //build test custom fields XML
                StringBuffer testCustomFieldsXmlBuffer = new StringBuffer();
                testCustomFieldsXmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                testCustomFieldsXmlBuffer.append("<list>");
                for(int i = 0; i < testCustomFieldNames.size(); i++){
                    // The value for the i-th name is read from the column at offset i from the
                    // fixed start. The name order in testCustomFieldNames must therefore match the
                    // sheet's column order. The names and values are escaped for the XML attribute.
                    testCustomFieldsXmlBuffer.append("<customField name=\"" + CTextUtils.escapeAttributeString((String)testCustomFieldNames.get(i)) + "\" value=\"" + CTextUtils.escapeAttributeString(sheet.getCell(testCustomFieldsColumn + i, rowNumber).getContents()) + "\"/>");
                }
                testCustomFieldsXmlBuffer.append("</list>");
                // The parsed NodeList is what ErrorHandler2.sendCustomFieldValues consumes. The
                // escaped string is built per row because each row may carry different values
                // under the same header names.
                Document testCustomFieldsXmlDoc = CXmlDocumentFactory.createXMLDoc(testCustomFieldsXmlBuffer.toString());
                NodeList testCustomFieldsList = CXmlDocumentFactory.getNodeList(testCustomFieldsXmlDoc, "customField");
                
                //build boolean/integer/string test attributes hashtables
                Hashtable testBooleanAttributes = new Hashtable(); 
                Hashtable testIntegerAttributes = new Hashtable();
                Hashtable testStringAttributes = new Hashtable();
                
                // Splits the row's attribute values into three tables keyed by the Integer id. The
                // inserter's boolean, integer and string attribute calls each take one table. Any
                // type other than "boolean" or "integer" goes to the string table.
                for(int i = 0; i < testAttributeNames.size(); i++){
                    String testAttributeName = (String)testAttributeNames.get(i);
                    String testAttributeId = (String)testAttributeIds.get(testAttributeName);
                    String testAttributeType = (String)testAttributeTypes.get(testAttributeName);
                    String testAttributeValue = sheet.getCell(testAttributesColumn + i, rowNumber).getContents().trim();
                    
                    // The cell text is stored trimmed but unconverted. For example, an integer
                    // attribute cell "7" is stored as the string "7" under its parsed id.
                    if(testAttributeType.equals("boolean"))
                        testBooleanAttributes.put(Integer.parseInt(testAttributeId), testAttributeValue);
                    else if(testAttributeType.equals("integer"))
                        testIntegerAttributes.put(Integer.parseInt(testAttributeId), testAttributeValue);
                    else
                        testStringAttributes.put(Integer.parseInt(testAttributeId), testAttributeValue);
                }
                
                //build testcase custom fields XML
                StringBuffer testcaseCustomFieldsXmlBuffer = new StringBuffer();
                testcaseCustomFieldsXmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                testcaseCustomFieldsXmlBuffer.append("<list>");
                // Same column-offset rule as for test custom fields, using the base column found
                // during discovery.
                for(int i = 0; i < testcaseCustomFieldNames.size(); i++){
                    testcaseCustomFieldsXmlBuffer.append("<customField name=\"" + CTextUtils.escapeAttributeString((String)testcaseCustomFieldNames.get(i)) + "\" value=\"" + CTextUtils.escapeAttributeString(sheet.getCell(testcaseCustomFieldsColumn + i, rowNumber).getContents()) + "\"/>");
                }
                testcaseCustomFieldsXmlBuffer.append("</list>");
                Document testcaseCustomFieldsXmlDoc = CXmlDocumentFactory.createXMLDoc(testcaseCustomFieldsXmlBuffer.toString());
                NodeList testcaseCustomFieldsList = CXmlDocumentFactory.getNodeList(testcaseCustomFieldsXmlDoc, "customField");
                
                //build boolean/integer/string testcase params hashtables
                Hashtable testcaseBooleanParams = new Hashtable();
                Hashtable testcaseIntegerParams = new Hashtable();
                Hashtable testcaseStringParams = new Hashtable();

                // Parameter values are collected before the test and testcase are resolved,
                // because they also feed name substitution in testcase names.
                for(int i = 0; i < testcaseParamNames.size(); i++){
                    String testcaseParamName = (String)testcaseParamNames.get(i);
                    String testcaseParamId = (String)testcaseParamIds.get(testcaseParamName);
                    String testcaseParamType = (String)testcaseParamTypes.get(testcaseParamName);
                    String testcaseParamValue = sheet.getCell(testcaseParamsColumn + i, rowNumber).getContents().trim();
                    
                    if(testcaseParamType.equals("boolean"))
                        testcaseBooleanParams.put(Integer.parseInt(testcaseParamId), testcaseParamValue);
                    else if(testcaseParamType.equals("integer"))
                        testcaseIntegerParams.put(Integer.parseInt(testcaseParamId), testcaseParamValue);
                    else
                        testcaseStringParams.put(Integer.parseInt(testcaseParamId), testcaseParamValue);
                }
                
                //category
                String categoryNameV = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(category.getContents().trim()), 128);
                
                // A category is looked up again only when the row names a different one than the
                // previous test. A blank cell keeps categoryId from the previous row.
                if(categoryNameV.length() != 0 && !categoryNameV.equals(previousCategoryName)){
                    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "creating category: " + categoryNameV);

                    // Existing categories are matched by exact name after forbidden characters are
                    // replaced and the name is cut to 128 characters. A longer name therefore
                    // matches an existing category sharing its first 128 characters.
                    int existingCategoryId = ServiceLocator.getReader().findIdWhere("table_category", "category_name", categoryNameV);
                    if(existingCategoryId > 0){
                        CTraceUtils.trace((short)2, AppContext.traceLevel, true, "#thread import #  ", "category " + categoryNameV + " already exists (id=" + existingCategoryId + ")");
                        categoryId = existingCategoryId;
                    }
                    else
                        categoryId = insertCategory(categoryNameV);

                    // Skips the rest of this row. previousCategoryName is not updated on failure,
                    // so the next row naming the same category tries the lookup and insert again.
                    if(categoryId <= 0){
                        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "couldn't find and/or create the category " + categoryNameV + "!");
                        continue;
                    }
                }
                
                //folder
                String folderNameV = CFileUtils.removeEndingSlashOrBackslashInPath(folder.getContents().trim());
                
                // A folder path is only split and resolved again when it or the category differs
                // from the previous row. An unchanged path in the same category reuses folderId.
                if(folderNameV.length() != 0 && (!folderNameV.equals(previousFolderName) || (categoryNameV.length() != 0 && !categoryNameV.equals(previousCategoryName)))){
                    //split and retrieve or create folder
                    String[] folders = folderNameV.split("/");
                    // categoryPath grows one segment at a time and serves both as the cache key
                    // prefix and in trace messages. For "A/B" under "Cat" it goes from "Cat/" to
                    // "Cat/A/" to "Cat/A/B/".
                    categoryPath = categoryNameV + "/";
                    // Every path is resolved from parent id 5. findOrCreateFolder takes a
                    // different lookup for that parent, one that also filters on the category.
                    int parentFolderId = 5;
                    
                    for(int i = 0; i < folders.length; i++){
                        // Each segment is cleaned and limited to 128 characters on its own, so a
                        // path such as "A / B" resolves the same folders as "A/B".
                        String f = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(folders[i].trim()), 128);
                        
                        // Resolved folder ids are cached under their category id and full path, so a
                        // later row naming the same path does not query again. For example, category
                        // "Cat" (id 3) with folder "A/B" caches "3:Cat/A/" and "3:Cat/A/B/".
                        if( folderIdMap.get(categoryId+":"+categoryPath+f+"/") != null ){
                            folderId = (Integer)folderIdMap.get(categoryId+":"+categoryPath+f+"/");
                            categoryPath += f+"/";
                            parentFolderId = folderId;
                            continue;
                        }
                        
                        // Not cached yet, so the repository is asked. The result becomes the
                        // parent for the next segment, which builds the hierarchy from the top
                        // down.
                        folderId = findOrCreateFolder(f, parentFolderId, categoryId);
                        
                        if(folderId > 0){
                            folderIdMap.put(categoryId+":"+categoryPath+f+"/", folderId);
                            categoryPath += f+"/";
                            parentFolderId = folderId;
                        }
                        else
                            break;
                    }
                }
                
                // Also reached when an earlier segment failed and the loop broke out. The row is
                // then dropped without a testcase, although test-level work for it has not started
                // yet.
                if(folderId <= 0){
                    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "couldn't find and/or create the folder " + folderNameV + "!");
                } else {
                    String testNameV = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(testName.getContents().trim()), 128);
                    
                    // A row starts a new test when any non-blank one of test name, folder or
                    // category differs from the last test's values. Changing only the folder moves
                    // a same-named test into another folder and starts a fresh test.
                    if( (testNameV.length() != 0 && !testNameV.equals(previousTestName))
                       || (folderNameV.length() != 0 && !folderNameV.equals(previousFolderName))
                       || (categoryNameV.length() != 0 && !categoryNameV.equals(previousCategoryName)) ){
                        
                        //unlock previous test
                        if( testId > 0 )
                            TestLocker.unlockTest(""+testId);
                        
                        //keep track of previous test
                        testcaseCount = 0;
                        // Updated before the test is created, so a failed insert still counts as
                        // the current test. The following rows of that test do not retry the
                        // insert.
                        previousCategoryName = categoryNameV;
                        previousFolderName = folderNameV;
                        previousTestName = testNameV;
                        
                        //cell retrieval
                        String priorityV = priority.getContents().trim();
                        String typeV = type.getContents().trim();
                        String statusV = status.getContents().trim();
                        // Only the description is cleaned and cut to 128 characters. Precondition
                        // and expected result keep their full length and are only converted by
                        // htmlToPseudoHtml.
                        String descriptionV =
                        	CTextUtils.left(
	                            CTextUtils.replaceForbiddenCharacters(description.getContents().trim()),
	                            128);
                        String preconditionV = CConversionUtils.htmlToPseudoHtml(precondition.getContents().trim());
                        String expectedResultV = CConversionUtils.htmlToPseudoHtml(expectedResult.getContents().trim());
                        String ownerV = owner.getContents().trim();
                        String reviewerV = reviewer.getContents().trim();
                        String estimateV = estimate.getContents().trim();
                        String gherkinEnabledV = gherkinEnabled.getContents().trim();
                        String featuresV = features.getContents().trim();
                        
                        // An owner name that the reader cannot resolve falls back to the
                        // importing user. A reviewer name that cannot be resolved falls back to
                        // the text "NULL".
                        String ownerIdV = ServiceLocator.getReader().getUserIdFromName(ownerV);
                        if(ownerIdV == "") ownerIdV = userName;
                        
                        String reviewerIdV = ServiceLocator.getReader().getUserIdFromName(reviewerV);
                        if(reviewerIdV == "") reviewerIdV = "NULL";
                        
                        // The estimate must parse as a whole number. "30" stays "30", "030"
                        // becomes "30", and "2.5" or a blank cell leaves "0".
                        String estimateVV = "0";
                        try{ estimateVV = "" + Long.parseLong(estimateV); }
                        catch(NumberFormatException parseException){}
                        
                        //mandatory parameters
                        if(priorityV.length() == 0 || !CUtils.isAnInteger(priorityV) || Integer.parseInt(priorityV) > 10){
                            // Reached when priority is empty, not an integer, or above 10. For
                            // example, "12" is replaced by "5".
                            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Priority\" - Setting default value...");
                            priorityV = "5";
                        }
                        if(typeV.length() == 0 || !CUtils.isAnInteger(typeV)){
                            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Type\" - Setting default value...");
                            typeV = "1";
                        }
                        if(!gherkinEnabledV.equalsIgnoreCase("0") && !gherkinEnabledV.equalsIgnoreCase("1")){
                            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Gherkin enabled\" - Setting default value...");
                            gherkinEnabledV = "0";
                        }
                        // Only the exact texts "10", "20" and "30" are accepted. Anything else,
                        // including a blank cell, becomes "10".
                        if( !statusV.equalsIgnoreCase("10") && !statusV.equalsIgnoreCase("20") && !statusV.equalsIgnoreCase("30")){
                            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Status\" - Setting default value...");
                            statusV = "10";
                        }
                        
                        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "creating test: " + categoryPath + "/" + testNameV);
                        
                        // A test is identified by its cleaned name within the resolved folder. The
                        // same name in another folder is a different test.
                        int existingTestId = ServiceLocator.getReader().findIdWhereTwo("table_test", "test_name", testNameV, "folder_id", ""+folderId);
                        if(existingTestId > 0){
                            CTraceUtils.trace((short)2, AppContext.traceLevel, true, "#thread import #  ", "test " + categoryPath + "/" + testNameV + " already exists (id=" + existingTestId + ")");
                            testId = existingTestId;
                            
                            // Import mode decides what happens to an existing test. Mode 1 adds a
                            // new content version, mode 3 creates a copy under a generated name,
                            // and any other value leaves the test untouched. Testcases of the
                            // following rows still attach to testId.
                            if(importMode == 1){
                                CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "updating test " + categoryPath + "/" + testNameV + "...");
                                // The returned content id is not kept, so testId stays the
                                // existing test's id. The row's testcases attach to that test.
                                insertTestVersion(folderId, testId, testNameV, priorityV, typeV, statusV, descriptionV, preconditionV, expectedResultV, testCustomFieldsList, testBooleanAttributes, testIntegerAttributes, testStringAttributes);
                            } else if(importMode == 3) {
                                CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "renaming test " + categoryPath + "/" + testNameV + "...");
                                // testId switches to the newly created copy. Every testcase up to
                                // the next test change lands in the copy, not in the existing
                                // test.
                                testId = insertRenamedTest(folderId, testNameV, priorityV, typeV, statusV, descriptionV, preconditionV, expectedResultV, ownerIdV, reviewerIdV, estimateVV, gherkinEnabledV, featuresV, testCustomFieldsList, testBooleanAttributes, testIntegerAttributes, testStringAttributes);
                            } else {
                                CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "skipping test " + categoryPath + "/" + testNameV + "...");
                            }
                        } else {
                            // A return of -1 leaves testId at -1. The final unlock and the unlock
                            // on the next test change are then skipped, because both check testId
                            // > 0.
                            testId = insertTest(folderId, testNameV, priorityV, typeV, statusV, descriptionV, preconditionV, expectedResultV, ownerIdV, reviewerIdV, estimateVV, gherkinEnabledV, featuresV, testCustomFieldsList, testBooleanAttributes, testIntegerAttributes, testStringAttributes);
                        }
                    }
                    
                    // A testcase name consisting only of a bracketed reference such as "[RT_42]"
                    // links a reusable testcase instead of defining steps. At least two digits are
                    // required, so "[RT_7]" is imported as an ordinary testcase named literally
                    // "[RT_7]".
                    if(testcaseName.getContents().trim().matches("^\\[RT_\\d{2,}+\\]$")){
                        //reusable testcase
                        int rcaseId;
                        String rcaseName, rcaseTestcaseName, rcaseReadyForManual, rcaseReadyForAutomated;
                        String rcaseTestcaseNameRaw = testcaseName.getContents().trim();
                        
                        try{
                            // Strips the four-character prefix "[RT_" and the closing bracket:
                            // "[RT_42]" gives "42". A digit string too long for an int throws
                            // here, which counts an error and skips the row.
                            rcaseId = Integer.parseInt(rcaseTestcaseNameRaw.substring(4, rcaseTestcaseNameRaw.length()-1));
                        }catch(NumberFormatException parseException){
                            errorCount++;
                            continue;
                        }
                        
                        // The referenced reusable testcase must already exist. A missing id counts
                        // one error and skips the row.
                        if(ServiceLocator.getReader().countWhere("table_rcase", "rcase_id", ""+rcaseId) <= 0){
                            CTraceUtils.trace((short)2, AppContext.traceLevel, true, "[panel crt tcrc]  ", "reusable testcase " + rcaseId + " does not exist!");
                            errorCount++;
                            continue;
                        }
                        
                        // The name and the two ready flags are taken from formItem entries with
                        // ids 2, 8 and 3 of the node built for the reusable testcase.
                        Node reusableTestcaseNode = ServiceLocator.getReader().buildReusableTestcaseNode( ""+rcaseId, false, localization, language );
                        
                        rcaseName = CXmlDocumentFactory.getNodeStringValueFromXPath(reusableTestcaseNode, "//formItem[@id='2']/@value");
                        rcaseReadyForManual = CXmlDocumentFactory.getNodeStringValueFromXPath(reusableTestcaseNode, "//formItem[@id='8']/@value");
                        rcaseReadyForAutomated = CXmlDocumentFactory.getNodeStringValueFromXPath(reusableTestcaseNode, "//formItem[@id='3']/@value");
                        
                        // Placeholders in the reusable testcase's name are filled from this row's
                        // parameter cells, so one reusable testcase can be linked several times
                        // under different names.
                        rcaseTestcaseName = substituteParams(rcaseName, testcaseBooleanParams, testcaseIntegerParams, testcaseStringParams);
                        rcaseTestcaseName = CTextUtils.left(rcaseTestcaseName, 128);
                        
                        // Skipped without an error when this test already links the same reusable
                        // testcase under the same substituted name. This makes repeated imports of
                        // the same sheet idempotent for these rows.
                        if(ServiceLocator.getReader().countByQuery("SELECT * FROM table_case WHERE test_id=" + testId + " AND testcase_name='" + CTextUtils.escapeStringForDatabase(rcaseTestcaseName) + "' AND reusable=1 AND rcase_id=" + rcaseId) > 0){
                            CTraceUtils.trace((short)2, AppContext.traceLevel, true, "[panel crt tcrc]  ", "reusable testcase with same name " + rcaseId + " already linked in this test!");
                            continue;
                        }
                        
                        //get rank for the new testcase
                        int testcaseIndex = TestLocker.nextTestcaseRank( ""+testId );
                        
                        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt tcrc]  ", "ready for manual run: " + rcaseReadyForManual);
                        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt tcrc]  ", "ready for automated run: " + rcaseReadyForAutomated);
                        
                        // The rank comes from TestLocker.nextTestcaseRank, not from testcaseCount.
                        // Reusable links therefore do not advance the rank counter used for
                        // ordinary testcases.
                        int caseId = ServiceLocator.getInserter().insertTestcase( ""+testcaseIndex, rcaseTestcaseName, rcaseReadyForAutomated, rcaseReadyForManual, testId+"", rcaseId+"");
                        
                        // The parameters are only imported after a successful link. On failure the
                        // row stops here with one error counted.
                        if(caseId <= 0){
                            errorCount++;
                            continue;
                        }
                        
                        //import all params given in the sheet
                        importTestcaseParams(caseId, testcaseBooleanParams, testcaseIntegerParams, testcaseStringParams);
                        
                    } else{
                        //normal testcase
                        String testcaseNameV = CTextUtils.left(substituteParams(CTextUtils.replaceForbiddenCharacters(testcaseName.getContents().trim()), testcaseBooleanParams, testcaseIntegerParams, testcaseStringParams), 128);
                        
                        // A blank testcase name after substitution and cleaning means the row only
                        // defines or selects the test, with no testcase.
                        if(testcaseNameV.length() != 0){
                            // testcaseCount restarts at 0 on each new test and becomes the rank
                            // passed to the insert helpers. The first, second and third new
                            // testcases of a test get ranks 1, 2 and 3.
                            testcaseCount++;
                            
                            String readyForAutomatedRunV = readyForAutomatedRun.getContents().trim();
                            String readyForManualRunV = readyForManualRun.getContents().trim();
                            String testcaseDescriptionV = CConversionUtils.htmlToPseudoHtml(testcaseDescription.getContents().trim());
                            
                            //mandatory parameters
                            if(!readyForAutomatedRunV.equalsIgnoreCase("0") && !readyForAutomatedRunV.equalsIgnoreCase("1")){
                                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Ready for automated run\" - Setting default value...");
                                readyForAutomatedRunV = "0";
                            }
                            if(!readyForManualRunV.equalsIgnoreCase("0") && !readyForManualRunV.equalsIgnoreCase("1")){
                                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Ready for manual run\" - Setting default value...");
                                readyForManualRunV = "1";
                            }
                            
                            //retrieve steps and build steps xml (including checks)
                            String stepsXmlV = buildStepsXml(sheet, rowNumber, testcaseNameV);
                            
                            //advance if some steps were gathered
                            Document xmlDoc = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + stepsXmlV);
                            // The step count is read back from the built XML and not returned by
                            // buildStepsXml. A step count of 0 happens when the row's own step
                            // cell is empty.
                            NodeList steps = CXmlDocumentFactory.getNodeObjListFromXPath( xmlDoc, "//object[@type='step']");
                            if(steps != null && steps.getLength() > 0){
                                // The step rows after the first belong to this testcase and must
                                // not be read again as new rows. For steps on rows 5, 6 and 7,
                                // rowNumber goes from 5 to 7, and the loop's increment continues
                                // at 8.
                                rowNumber += steps.getLength() - 1;
                                rowsRead += steps.getLength() - 1;
                            }
                            
                            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "creating testcase: " + categoryPath + "/" + testNameV + "/" + testcaseNameV);
                            // A testcase is identified by its final name within the current test.
                            // The mode then decides between update, copy and skip, as for tests.
                            int existingTestcaseId = ServiceLocator.getReader().findIdWhereTwo("table_case", "testcase_name", testcaseNameV, "test_id", ""+testId);
                            if(existingTestcaseId > 0){
                                CTraceUtils.trace((short)2, AppContext.traceLevel, true, "#thread import #  ", "testcase " + testcaseNameV + " already exists (id=" + existingTestcaseId + ")");
                                testcaseId = existingTestcaseId;
                                
                                if(importMode == 1){
                                    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "updating test case " + categoryPath + "/" + testNameV + "/" + testcaseNameV + "...");
                                    // In update mode the existing testcase keeps its rank. Only
                                    // its flags, content, parameters and custom fields change.
                                    updateTestcase(testcaseId, testcaseNameV, readyForAutomatedRunV, readyForManualRunV, stepsXmlV, testcaseDescriptionV, testcaseCustomFieldsList, testcaseBooleanParams, testcaseIntegerParams, testcaseStringParams);
                                } else if(importMode == 3) {
                                    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "renaming test case  " + categoryPath + "/" + testNameV + "/" + testcaseNameV + "...");
                                    insertRenamedTestcase(testId, testcaseCount, testcaseNameV, readyForAutomatedRunV, readyForManualRunV, stepsXmlV, testcaseDescriptionV, testcaseCustomFieldsList, testcaseBooleanParams, testcaseIntegerParams, testcaseStringParams);
                                } else {
                                    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "skipping test case " + categoryPath + "/" + testNameV + "/" + testcaseNameV + "...");
                                }
                            } else {
                                // New testcases are ranked by testcaseCount, which counts the
                                // names seen for this test in this run, including existing
                                // testcases that were updated or skipped.
                                insertTestcase(testId, testcaseCount, testcaseNameV, readyForAutomatedRunV, readyForManualRunV, stepsXmlV, testcaseDescriptionV, testcaseCustomFieldsList, testcaseBooleanParams, testcaseIntegerParams, testcaseStringParams);
                            }
                        }
                    }
                }
            }
        }
        
        //unlock last created test
        if( testId > 0 )
            TestLocker.unlockTest(""+testId);
    }
    
    /**
     * Builds the step XML for one testcase from the step and check cells of startRow and the rows
     * below it. It reads rows until a row belongs to a different testcase, has no step text, or
     * the sheet ends. It only reads the sheet; importSheet decides how many rows to skip by
     * counting the step objects in the result.
     */
    private String buildStepsXml(Sheet sheet, int startRow, String testcaseNameV){
        String firstCategory = sheet.getCell(0, startRow).getContents().trim();
        String firstFolder = sheet.getCell(1, startRow).getContents().trim();
        String firstTestName = sheet.getCell(2, startRow).getContents().trim();
        String firstTestcaseName = sheet.getCell(14, startRow).getContents().trim();
        String firstStepDescription = CConversionUtils.htmlToPseudoHtml(sheet.getCell(18, startRow).getContents().trim());
        String firstCheckDescription = CConversionUtils.htmlToPseudoHtml(sheet.getCell(19, startRow).getContents().trim());
        
        StringBuffer stepsXml = new StringBuffer();
        stepsXml.append("<object type=\"root\">");
        
        // A testcase whose first row has no step text gets an empty root. No following row is
        // inspected, even if those rows hold steps.
        if(firstStepDescription.length() == 0){
            stepsXml.append("</object>");
            return stepsXml.toString();
        }
        
        if(firstStepDescription.length() > 0){
            stepsXml.append("   <object type=\"step\" description=\"" + CTextUtils.escapeAttributeString(firstStepDescription) + "\">"); 
            stepsXml.append("      <object type=\"parameters\"></object>");
            stepsXml.append("      <object type=\"checks\">");
            stepsXml.append("         <object type=\"operator\" operator=\"and\">");
            stepsXml.append("            <object type=\"check\" description=\"" + CTextUtils.escapeAttributeString(firstCheckDescription) + "\"/>");
            stepsXml.append("         </object>");
            stepsXml.append("      </object>");
            stepsXml.append("   </object>");
        }
        
        /* XML structure
         *  <object type="root">
         *      <object type="step">
         *          <object type="parameters"></object>
         *          <object type="checks">
         *              <object type="operator" operator="and">
         *                  <object type="check"/>
         *              </object>
         *          </object>
         *      </object>
         *  </object>
         */
        
        int offset = 1;
        // Bounded by the sheet's real row count, not by rowCount. Steps may therefore be read from
        // rows beyond the range the caller asked to import.
        while( (startRow + offset) < sheet.getRows() ){
            String category = sheet.getCell(0, startRow + offset).getContents().trim();
            String folder = sheet.getCell(1, startRow + offset).getContents().trim();
            String testName = sheet.getCell(2, startRow + offset).getContents().trim();
            String testcaseName = sheet.getCell(14, startRow + offset).getContents().trim();
            String stepDescription = CConversionUtils.htmlToPseudoHtml(sheet.getCell(18, startRow + offset).getContents().trim());
            String checkDescription = CConversionUtils.htmlToPseudoHtml(sheet.getCell(19, startRow + offset).getContents().trim());
            
            //shared columns have to be empty or unchanged, otherwise, end of test case
            if
            (
                (testcaseName.length() > 0 && !testcaseName.equals(testcaseNameV))
             || (testName.length() > 0 && !testName.equals(firstTestName))
             || (folder.length() > 0 && !folder.equals(firstFolder))
             || (category.length() > 0 && !category.equals(firstCategory))
            )
            {
                // A continuation row may leave the shared columns blank or repeat them. The
                // testcase name is compared with the name after cleaning, substitution and
                // truncation, while the other three use the raw trimmed first-row values.
                break;
            }
            
            //empty step, no more steps
            if(stepDescription.length() == 0)
                break;
            
            stepsXml.append("   <object type=\"step\" description=\"" + CTextUtils.escapeAttributeString(stepDescription) + "\">"); 
            stepsXml.append("      <object type=\"parameters\"></object>");
            stepsXml.append("      <object type=\"checks\">");
            stepsXml.append("         <object type=\"operator\" operator=\"and\">");
            stepsXml.append("            <object type=\"check\" description=\"" + CTextUtils.escapeAttributeString(checkDescription) + "\"/>");
            stepsXml.append("         </object>");
            stepsXml.append("      </object>");
            stepsXml.append("   </object>");
            
            
            offset++;
        }
        
        stepsXml.append("</object>");
        
        return stepsXml.toString();
    }
    
    /**
     * Creates a category with an empty second argument and the literal "tabular_step_manual.jar",
     * then grants the importing user's groups access and logs a change entry. Returns the new id,
     * or -1 when creation fails.
     */
    private int insertCategory(String categoryNameV){
        int categoryIdV = -1;
        
        categoryIdV = ServiceLocator.getInserter().createCategory(categoryNameV, "", "tabular_step_manual.jar");
        
        if(categoryIdV <= 0){
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting category " + categoryNameV + " failed!");
            return -1;
        }
        
        // With no user groups, no rights rows are added and createdCount is not raised for the
        // category at all. A mismatch in inserted rights counts an error, but the category id is
        // still returned and used.
        if(userGroups.size() > 0){
            int rowsInserted = ServiceLocator.getInserter().addUserGroupsToCategory(userGroups, ""+categoryIdV);
            
            if(rowsInserted != userGroups.size()){
                errorCount++;
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "number of inserted access rights: " + rowsInserted + " - should be " + userGroups.size() + " !!!");
            } else {
                createdCount++;
                CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted category " + categoryNameV + " in user's user groups");
            }
        }
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted category " + categoryNameV + " - id=" + categoryIdV);
        
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        // The change entry is timestamped by CCalendarUtils and attributed to the importing user,
        // with the same "(import)" note used by every helper here.
        ServiceLocator.getInserter().insertChange("2", ""+categoryIdV, CCalendarUtils.calendarToString(calendar), userName, "1", "(import)");
        
        return categoryIdV;
    }
    
    /**
     * Returns the id of a folder with this name under the given parent, creating it first if
     * absent. Creation also grants rights to the user's groups and logs a change entry. Returns -1
     * only when the insert itself fails. An existing folder is returned without changing any
     * counter.
     */
    private int findOrCreateFolder(String folderNameV, int parentFolderIdV, int categoryIdV){
        int folderIdV = -1;

        // Folders directly under parent 5 are matched on name, parent and category, because that
        // parent is shared across categories. Deeper folders are matched on name and parent id
        // only.
        if(parentFolderIdV == 5){
            int existingFolderId = ServiceLocator.getReader().findIdWhereThree("table_folder", "folder_name", folderNameV, "folder_id_2", "5", "category_id", ""+categoryIdV);
            if(existingFolderId > 0){
                CTraceUtils.trace((short)2, AppContext.traceLevel, true, "#thread import #  ", "root folder " + folderNameV + " already exists (id=" + existingFolderId + ")");
                return existingFolderId;
            }

            //create otherwise
            folderIdV = ServiceLocator.getInserter().insertCategoryFolder(folderNameV, "5", ""+categoryIdV, "");
            if(folderIdV <= 0){
                errorCount++;
                return -1;
            }
            
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted root folder " + folderNameV + " - id=" + folderIdV);
            createdCount++;
            
            //insert rights
            if(userGroups.size() > 0){
                int rowsInserted = ServiceLocator.getInserter().addUserGroupsToFolder(userGroups, ""+folderIdV);

                if(rowsInserted != userGroups.size()){
                    errorCount++;
                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "number of inserted access rights: " + rowsInserted + " - should be " + userGroups.size() + " !!!");
                } else {
                    createdCount++;
                    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + folderNameV + " in user's user groups");
                }
            }
            
            Calendar calendar = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("3", ""+folderIdV, CCalendarUtils.calendarToString(calendar), userName, "1", "(import)");
            
            return folderIdV;
        } else {
            // The parent id already belongs to one category, so a name match under it is enough.
            int existingFolderId = ServiceLocator.getReader().findIdWhereTwo("table_folder", "folder_name", folderNameV, "folder_id_2", ""+parentFolderIdV);
            if(existingFolderId > 0){
                CTraceUtils.trace((short)2, AppContext.traceLevel, true, "#thread import #  ", "root folder " + folderNameV + " already exists (id=" + existingFolderId + ")");
                return existingFolderId;
            }

            //create otherwise
            folderIdV = ServiceLocator.getInserter().insertCategoryFolder(folderNameV, ""+parentFolderIdV, ""+categoryIdV, "");
            if(folderIdV <= 0){
                errorCount++;
                return -1;
            }

            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted root folder " + folderNameV + " - id=" + folderIdV);
            createdCount++;

            //insert rights
            if(userGroups.size() > 0){
                int rowsInserted = ServiceLocator.getInserter().addUserGroupsToFolder(userGroups, ""+folderIdV);

                if(rowsInserted != userGroups.size()){
                    errorCount++;
                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "number of inserted access rights: " + rowsInserted + " - should be " + userGroups.size() + " !!!");
                } else {
                    createdCount++;
                    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + folderNameV + " in user's user groups");
                }
            }

            Calendar calendar = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("3", ""+folderIdV, CCalendarUtils.calendarToString(calendar), userName, "1", "(import)");

            return folderIdV;
        }
    }
    
    /**
     * Adds a new content version to an existing test and links it. It then stores the custom field
     * values on that content and the attribute values on the test, and logs a change entry.
     * Returns the new content id, or -1 at the first failing step, after which later steps are not
     * attempted.
     */
    private int insertTestVersion(int folderIdV, int testIdV, String testNameV, String priorityV, String typeV, String statusV, String descriptionV, String preconditionV, String expectedResultV, NodeList testCustomFieldList, Hashtable testBooleanParams, Hashtable testIntegerParams, Hashtable testStringParams){
        int rowsInserted;
        int contentIdV = -1;
        
        //latest version
        int currentVersion = 1;
        
        try{
            // A revision text that does not parse keeps currentVersion at 1, so the new content is
            // written as version 2. A latest revision of "4" gives version 5.
            currentVersion = Integer.parseInt(ServiceLocator.getReader().getLatestTestRevision(testIdV+""));
        }catch(NumberFormatException numberFormatException){}        
        
        // Owner, reviewer, estimate, Gherkin flag and features are not part of this call. Updating
        // an existing test never changes them and passes "0" and "" in those positions instead.
        contentIdV = ServiceLocator.getInserter().insertTestContent(testIdV+"", statusV, "0", typeV, priorityV, descriptionV, expectedResultV, preconditionV, "", "0", "0", "", (currentVersion+1)+"");
        if(contentIdV <= 0){
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting test content " + testNameV + " failed!");
            return -1;
        }
        
        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted test content " + testNameV + " - id=" + contentIdV);

        //link to test
        if( ServiceLocator.getInserter().moveTestTag(testIdV+"", contentIdV+"") <= 0){
            // Linking failures count as failed updates, not errors. The custom fields and
            // attributes are then not written for this version.
            failedUpdateCount++;
            return -1;
        }
        completedCount++;
        
        //insert custom fields
        rowsInserted = ErrorHandler2.sendCustomFieldValues(testCustomFieldList, testCustomFieldIds, testCustomFieldTypes, contentIdV+"", false);
        // Custom fields must report at least one row, while the three attribute calls only fail on
        // a negative result. An attribute table with nothing to add does not stop the import, but
        // an empty custom field list does.
        if(rowsInserted <= 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        rowsInserted = ServiceLocator.getInserter().addTestBooleanAttributes(testBooleanParams, testIdV+"");
        if(rowsInserted < 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        rowsInserted = ServiceLocator.getInserter().addTestIntegerAttributes(testIntegerParams, testIdV+"");
        if(rowsInserted < 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        rowsInserted = ServiceLocator.getInserter().addTestStringAttributes(testStringParams, testIdV+"");
        if(rowsInserted < 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted new test version " + testNameV + " - id=" + contentIdV);
        
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("6", ""+testIdV, CCalendarUtils.calendarToString(calendar), userName, "1", "(import)");
        
        return contentIdV;
    }
    
    /**
     * Same sequence as insertTest, except that the test name is first made unique within the
     * folder. Used in mode 3 when a test of the same name already exists, so the import adds a
     * copy instead of touching the original.
     */
    private int insertRenamedTest(int folderIdV, String testNameV, String priorityV, String typeV, String statusV, String descriptionV, String preconditionV, String expectedResultV, String ownerIdV, String reviewerIdV, String estimateV, String gherkinEnabledV, String featuresV, NodeList testCustomFieldList, Hashtable testBooleanParams, Hashtable testIntegerParams, Hashtable testStringParams){
        int testIdV, contentIdV, rowsInserted;
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "creating dynamically renamed test " + testNameV + "...");
        
        // The name is cut to 113 characters before UniqueNameGenerator builds the final name, 15
        // fewer than the 128-character limit applied to names elsewhere in this class.
        String testNameFinal = UniqueNameGenerator.makeNewName("table_test", "test_name", "folder_id", CTextUtils.left(testNameV, 113), folderIdV);
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "new name: " + testNameFinal);
        
        testIdV= ServiceLocator.getInserter().insertTest(testNameFinal, estimateV, ownerIdV, reviewerIdV, folderIdV + "");
        if(testIdV <= 0){
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting test " + testNameV + " failed!");
            return -1;
        }

        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted test " + testNameV + " - id=" + testIdV);

        // The content is created as version "1" and needs the new test id, which is also passed to
        // FeatureParser.parseFeatures along with the features text.
        contentIdV = ServiceLocator.getInserter().insertTestContent(testIdV+"", statusV, "0", typeV, priorityV, descriptionV, expectedResultV, preconditionV, "", "0", gherkinEnabledV, FeatureParser.parseFeatures(featuresV, testIdV), "1");
        if(contentIdV <= 0){
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting test content " + testNameV + " failed!");
            return -1;
        }

        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted test content " + testNameV + " - id=" + contentIdV);

        //set content status
        if( ServiceLocator.getInserter().tagTest(contentIdV+"", "10") <= 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        //insert custom fields
        rowsInserted = ErrorHandler2.sendCustomFieldValues(testCustomFieldList, testCustomFieldIds, testCustomFieldTypes, contentIdV + "", false);
        if(rowsInserted <= 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        rowsInserted = ServiceLocator.getInserter().addTestBooleanAttributes(testBooleanParams, testIdV+"");
        if(rowsInserted < 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        rowsInserted = ServiceLocator.getInserter().addTestIntegerAttributes(testIntegerParams, testIdV+"");
        if(rowsInserted < 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        rowsInserted = ServiceLocator.getInserter().addTestStringAttributes(testStringParams, testIdV+"");
        if(rowsInserted < 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted test " + testNameV + " - id=" + testIdV);
        
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("6", ""+testIdV, CCalendarUtils.calendarToString(calendar), userName, "1", "(import)");
        
        return testIdV;
    }
    
    /**
     * Creates a test, its first content version and tag, then stores custom fields on the content
     * and attributes on the test, and logs a change entry. Returns the test id, or -1 at the first
     * failing step. A test row created before a later failure stays in place with the later parts
     * missing.
     */
    private int insertTest(int folderIdV, String testNameV, String priorityV, String typeV, String statusV, String descriptionV, String preconditionV, String expectedResultV, String ownerIdV, String reviewerIdV, String estimateV, String gherkinEnabledV, String featuresV, NodeList testCustomFieldList, Hashtable testBooleanParams, Hashtable testIntegerParams, Hashtable testStringParams){
        int testIdV, contentIdV, rowsInserted;
        
        // ownerIdV and reviewerIdV arrive already resolved by importSheet, possibly falling back
        // as described there.
        testIdV= ServiceLocator.getInserter().insertTest(testNameV, estimateV, ownerIdV, reviewerIdV, folderIdV + "");
        if(testIdV <= 0){
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting test " + testNameV + " failed!");
            return -1;
        }

        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted test " + testNameV + " - id=" + testIdV);

        // Must follow insertTest, because the content row references testIdV and
        // FeatureParser.parseFeatures receives it too.
        contentIdV = ServiceLocator.getInserter().insertTestContent(testIdV+"", statusV, "0", typeV, priorityV, descriptionV, expectedResultV, preconditionV, "", "0", gherkinEnabledV, FeatureParser.parseFeatures(featuresV, testIdV), "1");
        if(contentIdV <= 0){
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting test content " + testNameV + " failed!");
            return -1;
        }

        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted test content " + testNameV + " - id=" + contentIdV);

        //set content status
        if( ServiceLocator.getInserter().tagTest(contentIdV+"", "10") <= 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        //insert custom fields
        rowsInserted = ErrorHandler2.sendCustomFieldValues(testCustomFieldList, testCustomFieldIds, testCustomFieldTypes, contentIdV + "", false);
        if(rowsInserted <= 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        rowsInserted = ServiceLocator.getInserter().addTestBooleanAttributes(testBooleanParams, testIdV+"");
        if(rowsInserted < 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        rowsInserted = ServiceLocator.getInserter().addTestIntegerAttributes(testIntegerParams, testIdV+"");
        if(rowsInserted < 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        rowsInserted = ServiceLocator.getInserter().addTestStringAttributes(testStringParams, testIdV+"");
        if(rowsInserted < 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted test " + testNameV + " - id=" + testIdV);
        
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("6", ""+testIdV, CCalendarUtils.calendarToString(calendar), userName, "1", "(import)");
        
        return testIdV;
    }

    /**
     * Applies a sheet row to an existing testcase. It updates the ready flags, adds a new content
     * version and links and tags it. It then replaces the parameter values and stores custom
     * fields on the new content. Returns the new content id or -1. A failed flag update is only
     * counted and does not stop the rest.
     */
    private int updateTestcase(int testcaseIdV, String testcaseNameV, String readyForAutomatedRunV, String readyForManualRunV, String stepsXmlV, String testcaseDescriptionV, NodeList testcaseCustomFieldList, Hashtable testcaseBooleanParams, Hashtable testcaseIntegerParams, Hashtable testcaseStringParams){
        int rowsInserted, contentIdV, tagIdV;
        
        //update content
        if( ServiceLocator.getUpdater().updateTestcaseDevAuthCompleted(testcaseIdV+"", readyForAutomatedRunV, readyForManualRunV) <= 0){
            // Counted as a failed update. Execution continues, so a new content version is still
            // written even when the flags could not be changed.
            failedUpdateCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "updating testcase " + testcaseNameV + " failed!");
        }else
            completedCount++;
        
        //create new version
        int currentVersion = 1;
        
        try{
            // Same fallback as for tests: an unparsable revision leads to version 2.
            currentVersion = Integer.parseInt(ServiceLocator.getReader().getLatestTestcaseRevision(testcaseIdV+""));
        }catch(NumberFormatException numberFormatException){}
        
        // editorType, chosen once in importSheet from the application configuration, is stored
        // with every content version written in this run.
        contentIdV = ServiceLocator.getInserter().insertTestcaseContent( "table_case_data", stepsXmlV, testcaseDescriptionV, "", editorType+"", (currentVersion+1)+"");
        if(contentIdV <= 0)
        {
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase content " + testcaseNameV + " failed!");
            return -1;
        }
        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted testcase content " + testcaseNameV + " - id=" + contentIdV);
        
        //affect latest version of content
        if(ServiceLocator.getInserter().affectTestcaseContent(testcaseIdV+"", contentIdV +"") < 0){
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "affecting content " + contentIdV + " to testcase " + testcaseIdV + " failed!");
            return -1;
        }
        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "affected content " + contentIdV + " to testcase " + testcaseIdV);
        
        //tag content
        tagIdV = ServiceLocator.getInserter().moveCaseTag(testcaseIdV+"", contentIdV+"");
        if(tagIdV <= 0){
            failedUpdateCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase content timetag " + testcaseNameV + " failed!");
            return -1;
        }
        completedCount++;
        
        //remove existing params
        if(ServiceLocator.getDeleter().deleteCaseBooleanParams(testcaseIdV+"") < 0)
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Error deleting boolean params from testcase " + testcaseIdV);
        if(ServiceLocator.getDeleter().deleteCaseIntegerParams(testcaseIdV+"") < 0)
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Error deleting integer params from testcase " + testcaseIdV);
        if(ServiceLocator.getDeleter().deleteCaseStringParams(testcaseIdV+"") < 0)
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Error deleting string params from testcase " + testcaseIdV);
        
        // The old parameter values are deleted first, so the import replaces them. Deletion
        // failures are only traced, so old and new values may then both remain.
        importTestcaseParams(testcaseIdV, testcaseBooleanParams, testcaseIntegerParams, testcaseStringParams);
        
        //insert testcase custom fields
        rowsInserted = ErrorHandler2.sendCustomFieldValues(testcaseCustomFieldList, testcaseCustomFieldIds, testcaseCustomFieldTypes, contentIdV + "", false);
        if(rowsInserted <= 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted new testcase version " + testcaseNameV + " - id=" + contentIdV);
        
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("7", ""+testcaseIdV, CCalendarUtils.calendarToString(calendar), userName, "1", "(import)");
        
        return contentIdV;
    }
    
    /**
     * Like insertTestcase, but the testcase name is first made unique within the test. Used in
     * mode 3 when a testcase of that name already exists. Returns the content id of the new copy,
     * or -1.
     */
    private int insertRenamedTestcase(int testIdV, int rankV, String testcaseNameV, String readyForAutomatedRunV, String readyForManualRunV, String stepsXmlV, String testcaseDescriptionV, NodeList testcaseCustomFieldList, Hashtable testcaseBooleanParams, Hashtable testcaseIntegerParams, Hashtable testcaseStringParams){
        int testcaseIdV, contentIdV, tagIdV, rowsInserted;
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "creating dynamically renamed testcase " + testcaseNameV + "...");
        
        // Truncated to 113 characters before the unique name is generated, mirroring
        // insertRenamedTest.
        String testcaseNameFinal = UniqueNameGenerator.makeNewName("table_case", "testcase_name", "test_id", CTextUtils.left(testcaseNameV, 113), testIdV);
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "new name: " + testcaseNameFinal);
        
        testcaseIdV = ServiceLocator.getInserter().insertTestCase(rankV+"", testcaseNameFinal, readyForAutomatedRunV, readyForManualRunV, testIdV+"");
        if(testcaseIdV <= 0){
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase " + testcaseNameFinal + " failed!");
            return -1;
        }
        
        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted testcase " + testcaseNameFinal + " - id=" + testcaseIdV);
        
        //attach content to testcase
        contentIdV = ServiceLocator.getInserter().insertTestcaseContent( "table_case_data", stepsXmlV, testcaseDescriptionV, "", editorType+"", "1");
        if(contentIdV <= 0)
        {
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase content " + testcaseNameFinal + " failed!");
            return -1;
        }
        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted testcase content " + testcaseNameFinal + " - id=" + contentIdV);
        
        //affect latest version of content
        if(ServiceLocator.getInserter().affectTestcaseContent(testcaseIdV+"", contentIdV +"") < 0){
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "affecting content " + contentIdV + " to testcase " + testcaseIdV + " failed!");
            return -1;
        }
        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "affected content " + contentIdV + " to testcase " + testcaseIdV);
        
        //tag content
        tagIdV = ServiceLocator.getInserter().moveCaseTag(testcaseIdV+"", contentIdV+"");
        if(tagIdV <= 0){
            failedUpdateCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase content timetag " + testcaseNameFinal + " failed!");
            return -1;
        }
        completedCount++;
        
        importTestcaseParams(testcaseIdV, testcaseBooleanParams, testcaseIntegerParams, testcaseStringParams);
        
        //insert testcase custom fields
        rowsInserted = ErrorHandler2.sendCustomFieldValues(testcaseCustomFieldList, testcaseCustomFieldIds, testcaseCustomFieldTypes, contentIdV + "", false);
        if(rowsInserted <= 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted new testcase version " + testcaseNameFinal + " - id=" + contentIdV);
        
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("7", ""+testcaseIdV, CCalendarUtils.calendarToString(calendar), userName, "1", "(import)");
        
        return contentIdV;
    }
    
    /**
     * Creates a testcase with the given rank and its first content version, links and tags it,
     * imports the parameter values, stores custom fields and logs a change entry. Returns the
     * content id, not the testcase id, or -1 at the first failing step.
     */
    private int insertTestcase(int testIdV, int rankV, String testcaseNameV, String readyForAutomatedRunV, String readyForManualRunV, String stepsXmlV, String testcaseDescriptionV, NodeList testcaseCustomFieldList, Hashtable testcaseBooleanParams, Hashtable testcaseIntegerParams, Hashtable testcaseStringParams){
        int testcaseIdV, contentIdV, tagIdV, rowsInserted;
        
        // rankV is the caller's per-test counter. Nothing here checks that the rank is free within
        // the test.
        testcaseIdV = ServiceLocator.getInserter().insertTestCase(rankV+"", testcaseNameV, readyForAutomatedRunV, readyForManualRunV, testIdV+"");
        if(testcaseIdV <= 0){
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase " + testcaseNameV + " failed!");
            return -1;
        }
        
        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted testcase " + testcaseNameV + " - id=" + testcaseIdV);
        
        //attach content to testcase
        contentIdV = ServiceLocator.getInserter().insertTestcaseContent( "table_case_data", stepsXmlV, testcaseDescriptionV, "", editorType+"", "1");
        if(contentIdV <= 0)
        {
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase content " + testcaseNameV + " failed!");
            return -1;
        }
        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted testcase content " + testcaseNameV + " - id=" + contentIdV);
        
        //affect latest version of content
        if(ServiceLocator.getInserter().affectTestcaseContent(testcaseIdV+"", contentIdV +"") < 0){
            errorCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "affecting content " + contentIdV + " to testcase " + testcaseIdV + " failed!");
            return -1;
        }
        createdCount++;
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "affected content " + contentIdV + " to testcase " + testcaseIdV);
        
        //tag content
        tagIdV = ServiceLocator.getInserter().moveCaseTag(testcaseIdV+"", contentIdV+"");
        if(tagIdV <= 0){
            failedUpdateCount++;
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting testcase content timetag " + testcaseNameV + " failed!");
            return -1;
        }
        completedCount++;
        
        importTestcaseParams(testcaseIdV, testcaseBooleanParams, testcaseIntegerParams, testcaseStringParams);
        
        //insert testcase custom fields
        rowsInserted = ErrorHandler2.sendCustomFieldValues(testcaseCustomFieldList, testcaseCustomFieldIds, testcaseCustomFieldTypes, contentIdV + "", false);
        if(rowsInserted <= 0){
            errorCount++;
            return -1;
        }
        createdCount++;
        
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted new testcase version " + testcaseNameV + " - id=" + contentIdV);
        
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("7", ""+testcaseIdV, CCalendarUtils.calendarToString(calendar), userName, "1", "(import)");
        
        return contentIdV;
    }
    
    /**
     * Replaces each "%name%" placeholder of a discovered parameter with that parameter's value
     * from the matching typed table. For example, with parameter "env" set to "prod", "Login on
     * %env%" becomes "Login on prod". Names are regex-escaped and values quoted, so characters
     * such as "." or "$" are taken literally.
     */
    private String substituteParams(String rawString, Hashtable testcaseBooleanParams, Hashtable testcaseIntegerParams, Hashtable testcaseStringParams){
        String newString = rawString;
        
        Enumeration testcaseParamNamesE = testcaseParamNames.elements();
        while(testcaseParamNamesE.hasMoreElements()){
            String paramName = (String)testcaseParamNamesE.nextElement();
            String paramType = (String)testcaseParamTypes.get(paramName);
            String paramId = (String)testcaseParamIds.get(paramName);
            
            // Only the three exact type names are handled. A parameter of any other type is stored
            // in the string table by importSheet, but its placeholder is left as written.
            if(paramType.equals("boolean"))
                newString = newString.replaceAll("%" + CTextUtils.escapeStringforRegex(paramName) + "%", java.util.regex.Matcher.quoteReplacement((String)testcaseBooleanParams.get(Integer.parseInt(paramId))));
            else if(paramType.equals("integer"))
                newString = newString.replaceAll("%" + CTextUtils.escapeStringforRegex(paramName) + "%", java.util.regex.Matcher.quoteReplacement((String)testcaseIntegerParams.get(Integer.parseInt(paramId))));
            else if(paramType.equals("string"))
                newString = newString.replaceAll("%" + CTextUtils.escapeStringforRegex(paramName) + "%", java.util.regex.Matcher.quoteReplacement((String)testcaseStringParams.get(Integer.parseInt(paramId))));
        }
        
        return newString;
    }
    
    /**
     * Writes one value per discovered parameter to the testcase through the inserter call for its
     * type. Failures are traced and never counted. A parameter whose type is none of the three
     * known names is not written.
     */
    private void importTestcaseParams(int testcaseIdV, Hashtable testcaseBooleanParams, Hashtable testcaseIntegerParams, Hashtable testcaseStringParams){
        Enumeration testcaseParamNamesE = testcaseParamNames.elements();
        while(testcaseParamNamesE.hasMoreElements()){
            String paramName = (String)testcaseParamNamesE.nextElement();
            String paramType = (String)testcaseParamTypes.get(paramName);
            String paramId = (String)testcaseParamIds.get(paramName);
            
            // The value is looked up by the parsed Integer id, matching the keys used when
            // importSheet built the per-row tables.
            if(paramType.equals("boolean")){
                if(ServiceLocator.getInserter().addTestcaseBooleanParam(testcaseIdV+"", paramId+"", (String)testcaseBooleanParams.get(Integer.parseInt(paramId))) < 0)
                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Error importing boolean param " + paramId +" to testcase " + testcaseIdV);
            }else if(paramType.equals("integer")){
                if(ServiceLocator.getInserter().addTestcaseIntegerParam(testcaseIdV+"", paramId+"", (String)testcaseIntegerParams.get(Integer.parseInt(paramId))) < 0)
                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Error importing integer param " + paramId +" to testcase " + testcaseIdV);
            }else if(paramType.equals("string")){
                if(ServiceLocator.getInserter().addTestcaseStringParam(testcaseIdV+"", paramId+"", (String)testcaseStringParams.get(Integer.parseInt(paramId))) < 0)
                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Error importing string param " + paramId +" to testcase " + testcaseIdV);
            }
        }
    }
}
