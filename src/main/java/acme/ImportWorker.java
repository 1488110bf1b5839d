/*
 * Imports tests and their testcases from one sheet of an Excel workbook on a SwingWorker
 * background thread. doInBackground loads four name-keyed lookups (test custom fields, test
 * attributes, testcase custom fields, testcase params) into the shared ImportThread3 before
 * calling importWorkbook, which needs them to classify header columns and to type each row's
 * values. importWorkbook walks the rows in order and resolves category, folder chain, test and
 * testcase by looking each up and creating it when missing. Existing items get a new version in
 * mode 1, a renamed copy in mode 3, and are skipped otherwise. Before writing each row it polls
 * thread.state under its monitor, and done() reports the counters the writers update.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.LoginScreen;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectTestExecutability;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;

import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Background importer for an Excel sheet of tests. It reads the fixed columns 0-19 plus dynamic
 * field columns from column 20 onward, and creates or updates categories, folders, tests and
 * testcases through the reader and the inserter.
 */
class ImportWorker 
extends SwingWorker
{
     /**
      * Set true by doInBackground before importWorkbook runs, and again once a row passes the
      * state check. The row loop stops when the state is 4, or when it is 1 and this flag is set.
      * On the doInBackground path the flag is already true, so state 1 ends the loop the same way
      * state 4 does.
      */
     boolean started     = false;

     /**
      * Counters shown by done() through showImportStatus. insertedCount rises once per successful
      * database step, not once per item, so one created test can add several. errorCount rises for
      * each failed step or unreadable reference. versionCount and timetagErrorCount count the tag
      * moves and testcase flag updates that succeed or fail.
      */
     int     insertedCount  = 0,
             errorCount     = 0,
             versionCount   = 0,
             timetagErrorCount = 0;
     
     /**
      * Chosen by importWorkbook as 2 or 1 before any row is read, and passed as text to
      * insertTestcaseContent by the three testcase writers, so every content version written
      * during one import carries the same editor mode.
      */
     short   editorMode  = -1;

     /**
      * Shared with the launching code. It supplies the file, sheet index, last row, mode, user
      * group ids, state object and latch. It receives the lookup maps, the discovered header lists
      * and their start columns, progressValue and the status message.
      */
     final ImportThread3 thread;

     ImportWorker(ImportThread3 thread){
         this.thread = thread;
     }

     /**
      * Runs on the worker thread. The lookups must be filled before importWorkbook, because header
      * discovery tests column titles against their key sets and the row loop reads ids and types
      * from them. Once the import returns, whether it finished, stopped or could not open the
      * sheet, the state is set to 4 and one waiter on the state object is woken. The latch is then
      * counted down if it still has a count.
      */
     @Override
     public Object doInBackground(){
         // store names:ids
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","------------------");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","importing Tests...");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","------------------");
         this.started = true;
         // test custom fields
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","retrieving existing test custom fields...");
         // The first argument picks whose custom fields are listed: 6 here for tests, 7 further
         // down for testcases, as the surrounding traces show. Each XML listing is read twice,
         // once as name to id and once as name to type, so both maps of a pair are indexed by the
         // same header text.
         String customFieldsXml = ServiceLocator.getReader().getCustomFieldsXml((short)6,false,0,0);
         // nodeMap gives the custom field id and attributeMap its type. Both are later handed to
         // ErrorHandler2.sendCustomFieldValues together with the custom field list of each test
         // version.
         thread.nodeMap      = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml,"name","id");
         thread.attributeMap = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml,"name","type");
         // test attributes
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","retrieving existing test attributes...");
         String attributesXml = ServiceLocator.getReader().getTestAttributesXml();
         // valueMap gives the attribute id and typeMap its typeAttr. The row loop checks that type
         // against "boolean" and "integer" and treats any other value as a string attribute.
         thread.valueMap      = CConversionUtils.xmlListToStringStringHashtable(attributesXml,"name","id");
         thread.typeMap       = CConversionUtils.xmlListToStringStringHashtable(attributesXml,"name","typeAttr");
         //testcase custom fields
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","retrieving existing testcase custom fields...");
         // keyMap and labelMap mirror nodeMap and attributeMap for testcase custom fields. They go
         // to sendCustomFieldValues with each testcase content id.
         customFieldsXml = ServiceLocator.getReader().getCustomFieldsXml((short)7,false,0,0);
         thread.keyMap   = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml,"name","id");
         thread.labelMap = CConversionUtils.xmlListToStringStringHashtable(customFieldsXml,"name","type");
         // testcase params
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","retrieving existing testcase params...");
         attributesXml      = ServiceLocator.getReader().getTestcaseParamsXml();
         // optionMap and statusMap hold the id and typeAttr of each testcase param.
         // replaceParamPlaceholders and importTestcaseParams act only on the types "boolean",
         // "integer" and "string".
         thread.optionMap   = CConversionUtils.xmlListToStringStringHashtable(attributesXml,"name","id");
         thread.statusMap   = CConversionUtils.xmlListToStringStringHashtable(attributesXml,"name","typeAttr");
         // traces
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","---------------------------------------------------");
         // These traces only print the eight maps at trace level 3, which helps check why a column
         // header was or was not recognised. They change no state.
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","Existing Test Custom Fields");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","---------------------------------------------------");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","Name:Id   ==> " + thread.nodeMap);
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","Name:Type ==> " + thread.attributeMap);
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","---------------------------------------------------");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","Existing Test Attributes");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","---------------------------------------------------");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","Name:Id   ==> " + thread.valueMap);
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","Name:Type ==> " + thread.typeMap);
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","---------------------------------------------------");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","Existing Testcase Custom Fields");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","---------------------------------------------------");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","Name:Id   ==> " + thread.keyMap);
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","Name:Type ==> " + thread.labelMap);
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","---------------------------------------------------");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","Existing Testcase Params");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","---------------------------------------------------");
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","Name:Id   ==> " + thread.optionMap);
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","Name:Type ==> " + thread.statusMap);   
         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","---------------------------------------------------");

         // Passes the file and the last data row from the shared thread object. The sheet itself
         // is chosen inside importWorkbook from thread.firstRow.
         importWorkbook(thread.file,thread.lastRow);

         // Object.notify must be called while holding the state object's monitor, so the state is
         // set and the notify sent inside the same synchronized block. This wakes one thread
         // waiting on that object.
         synchronized(thread.state){
             thread.state.setState((short)4);
             thread.state.notify();
         }

         // done() runs the same guarded countDown. A latch with a count of one is released here
         // and skipped in done(); a latch with a count of two waits for both.
         if(thread.latch!=null && thread.latch.getCount() > 0) {
            CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
            thread.latch.countDown();
         }
         return null;
     }

     /**
      * SwingWorker calls done() on the event dispatch thread after doInBackground finishes, so the
      * tree refresh and the status display run there. They run even when the import stopped early
      * or read no sheet.
      */
     @Override
     public void done(){	
        // Only mode 1 writes new versions of existing tests, and only in that mode is the
        // executability patch applied.
        if(thread.mode == 1){
            CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[sql query eng ]  ","updating tests executability...");
		    new CPatch_AutoCorrectTestExecutability(false).apply();
        }
        thread.message = "refreshing trees...";
        // update tree(s)
        if(AppContext.showGrid){
            AppSettings.contentPanel.refresh();
        }
        // Reports the four counters under the "import.excel.Tests" key. The counts include every
        // step attempted, including those of items whose later steps failed.
        ImportTaskUtils.showImportStatus("import.excel.Tests",insertedCount,errorCount,versionCount,timetagErrorCount);
        if(thread.latch!=null && thread.latch.getCount() > 0) {
            CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","MARK THE THREAD AS FINISHED (DONE)");
            thread.latch.countDown();
        }
     }

     /**
      * Column layout is fixed. 0 is the category, 1 the folder path, 2 the test name, 3 priority,
      * 4 type, 5 status, 6 description, 7 precondition and 8 postcondition. 9 is the owner, 10 the
      * assignee, 11 the estimate, 12 the Gherkin flag, 13 the tag and 14 the testcase. 15 and 16
      * hold the ready-for-automated and ready-for-manual flags, 17 the testcase description, 18
      * the step and 19 its check. Dynamic columns start at 20. Row 0 holds headers and rows 1 to
      * lastRow hold data, and one testcase may span several step rows.
      */
     public void importWorkbook(File file,int lastRow){
	      Workbook workbook   = null;
	      Sheet  sheet        = null;
          Cell categoryCell     = null,
               folderCell       = null,
               testNameCell     = null,
               priorityCell     = null,
               typeCell         = null,
               statusCell       = null,
               descriptionCell  = null,
               preconditionCell = null,
               postconditionCell  = null,
               ownerCell          = null,
               assigneeCell       = null,
               estimateCell       = null,
               gherkinCell        = null,
               tagCell            = null,
               testcaseCell       = null,
               readyAutomatedCell = null,
               readyManualCell    = null,
               stepCheckCell      = null;


	      try
	      {
             // jxl decodes text cells with the Cp1252 character set set here. A BIFF parse error,
             // an I/O error or any other exception is printed and leaves sheet null.
             WorkbookSettings ws  = new WorkbookSettings();
             ws.setEncoding("Cp1252");
             workbook = Workbook.getWorkbook(file,ws);
             // thread.firstRow is used as the zero-based sheet index passed to getSheet.
             sheet    = workbook.getSheet(thread.firstRow);
          }
          catch (BiffException e) { e.printStackTrace(); }
          catch (IOException e)   { e.printStackTrace(); }
          catch (Exception e)     { e.printStackTrace(); }
          // With no sheet, nothing is imported and the final executability update is skipped.
          // doInBackground still sets the finished state afterwards.
          if (sheet == null) { return; }

          // These ids carry over from row to row. A row with a blank category, folder or test cell
          // reuses the id found for an earlier row, which lets one test span many testcase rows.
          // index numbers the testcases under the current test and restarts at 0 when a new test
          // is taken.
          int categoryId = 0,
              folderId   = 0,
              testId     = 0,
              index      = 0;

          // The previous* values hold the keys of the last test block entered. Comparing with them
          // decides when category, folder and test are looked up again. path is rebuilt during
          // folder resolution and is used only in trace messages.
          String path              = "",
                 categoryName      = "",
                 previousTest      = "",
                 previousFolder    = "",
                 previousCategory  = "",
                 testName          = "",
                 testcaseName      = "",
                 folderName        = "";

	      // folder ids by path
          HashMap ht_categories = new HashMap();
          // params
          Hashtable ht_TestValues           = null,
                    ht_TestValuesInt        = null,
                    ht_TestValuesString     = null,
                    ht_TestcaseValues       = null,
                    ht_TestcaseValuesInt    = null,
                    ht_TestcaseValuesString = null;
          // XML to parse
          NodeList nl_properties  = null;
	      // nl_properties and nl_testcase are rebuilt for each valid row and passed only to that
	      // row's writers.
	      NodeList nl_testcase    = null;

          String folderPath = "";
          boolean rowValid  = true;

          // Serves as a moving cursor over the header row, so each discovery loop starts where the
          // previous one stopped. The four groups must appear in this order and contiguously, and
          // a blank or unknown header ends a group. Example: headers at 20 and 21 are test custom
          // fields, 22 a test attribute and 23 a testcase param. The first loop takes 20 and 21
          // and stops at 22. The second takes 22, sets currentIndex to 22 and stops at 23. The
          // third finds no testcase custom field at 23, and the fourth takes 23 as pendingIndex.
          int TEST_CUSTOM_FIELDS     = 20;


          // Mode 2 is used only when the default procedure editor is "Grid" and the ZENRANO_ALM
          // plugin is present; otherwise mode 1 is used.
          editorMode = AppContext.applicationConfigBackup.getDefaultTestcaseProcedureEditor().equals("Grid") && AppContext.pluginVersions.get("ZENRANO_ALM")!=null ? (short)2 : (short)1;

          // 1- EXTRACT TESTS ATTRIBUTES, TESTCASE CUSTOM_FIELDS AND TESTCASE PARAMS FROM COLUMN HEADERS

          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","start searching for test custom fields from column "+ TEST_CUSTOM_FIELDS);
          // Test custom field values are later read from column 20 + i, so this group must start
          // exactly at column 20 with no gap. Header text is trimmed, then matched exactly and
          // case-sensitively against the map's key set.
          for(int i=TEST_CUSTOM_FIELDS;i < sheet.getColumns();i++){
              String header = sheet.getCell(i,0).getContents().trim();
              if(header.length() > 0 && thread.nodeMap.keySet().contains(header)){
                  thread.addedItems.add(header);
              }
              else{
                  // not a test custom field - trying to see if test attribute
                  TEST_CUSTOM_FIELDS = i;
                  CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ",header + " is NOT a test custom field... trying to find a test attribute...");
                  break;
              }
          }
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","start searching for test attributes from column " + TEST_CUSTOM_FIELDS);
          for(int i=TEST_CUSTOM_FIELDS;i < sheet.getColumns();i++){
              String header = sheet.getCell(i,0).getContents().trim();
              if(header.length() > 0 && thread.valueMap.keySet().contains(header)){
                  thread.updatedItems.add(header);
                  // The start column is recorded only while the index is still negative, so the
                  // first matching column wins. Row values are read at currentIndex + i, which
                  // relies on the group being contiguous. If no header matches, the list stays
                  // empty and the index is never read.
                  if(thread.currentIndex < 0){
                      thread.currentIndex = i;
                  }
              }
              else{
                  TEST_CUSTOM_FIELDS = i;
                  CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ",header + " is NOT a test attribute... trying to find a testcase custom field...");
                  break;
              }
          }
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","start searching for testcase custom fields from column " + TEST_CUSTOM_FIELDS);
          // Same rule for testcase custom fields, with lastIndex as the group start and
          // removedItems as the header list.
          for(int i=TEST_CUSTOM_FIELDS;i < sheet.getColumns();i++){
              String header = sheet.getCell(i,0).getContents().trim();
              if(header.length() > 0 && thread.keyMap.keySet().contains(header)){
                  thread.removedItems.add(header);
                  if(thread.lastIndex < 0){
                      thread.lastIndex = i;
                  }
              }
              else{
                  TEST_CUSTOM_FIELDS = i;
                  CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ",header + " is NOT a testcase custom field... trying to find a testcase param...");
                  break;
              }
          }
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","start searching for testcase params from column " + TEST_CUSTOM_FIELDS);
          // Same rule for testcase params, collected in errorItems and starting at pendingIndex.
          // This group is last, so its first unknown header ends discovery and any later columns
          // are ignored.
          for(int i=TEST_CUSTOM_FIELDS;i < sheet.getColumns();i++){
              String header = sheet.getCell(i,0).getContents().trim();
              if(header.length() > 0 && thread.optionMap.keySet().contains(header)){
                  thread.errorItems.add(header);
                  if(thread.pendingIndex < 0){
                      thread.pendingIndex = i;
                  }
              }
              else{
                  CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ",header + " is NOT a testcase param... stop discovering...");
                  break;
              }
          }
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","test custom fields to be imported    : "+thread.addedItems);
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","test attributes to be imported       : "+thread.updatedItems);
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","testcase custom fields to be imported: "+thread.removedItems);
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","testcase params to be imported       : "+thread.errorItems);

          // This line always prints 20, the fixed start of the test custom field group, not the
          // cursor value.
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","TEST_CUSTOM_FIELDS    : 20");
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","TEST_ATTRIBUTES       : "+thread.currentIndex);
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","TESTCASE_CUSTOM_FIELDS: "+thread.lastIndex); 
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","TESTCASE_PARAMS       : "+thread.pendingIndex);

          // 2- PARSE ROWS

          for (int row=1;row<=lastRow;row++)
          {	
              // Rows 1 to lastRow are visited. row is also moved forward inside the body past the
              // extra step rows of a testcase, and progressValue rises by the same amount, so it
              // counts every row consumed.
              thread.progressValue++;

              // Columns 18 and 19, the step and its check, are not read here. buildStepsXml reads
              // them and also looks ahead at later rows.
              categoryCell     = sheet.getCell(0,row);
              folderCell       = sheet.getCell(1,row);
              testNameCell     = sheet.getCell(2,row);
              priorityCell     = sheet.getCell(3,row);
              typeCell         = sheet.getCell(4,row);
              statusCell       = sheet.getCell(5,row);
              descriptionCell  = sheet.getCell(6,row);
              preconditionCell = sheet.getCell(7,row);
              postconditionCell  = sheet.getCell(8,row);
              ownerCell          = sheet.getCell(9,row);
              assigneeCell       = sheet.getCell(10,row);
              estimateCell       = sheet.getCell(11,row);
              gherkinCell        = sheet.getCell(12,row);
              tagCell            = sheet.getCell(13,row);
              testcaseCell       = sheet.getCell(14,row);
              readyAutomatedCell = sheet.getCell(15,row);
              readyManualCell    = sheet.getCell(16,row);
              stepCheckCell      = sheet.getCell(17,row);

              rowValid  = true;

              // A blank key cell is accepted once an earlier row has produced an id, so
              // continuation rows may leave category, folder and test empty. Rows before any id
              // exists need all three filled. An invalid row is only traced: it does not change
              // errorCount and its steps are not collected.
              if(categoryCell.getContents().trim().length() == 0 && categoryId <= 0){
                  CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Column \"Category\" is mandatory");
                  rowValid = false;
              }
              if(folderCell.getContents().trim().length() == 0 && folderId <= 0){
                  CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Column \"Folder\" is mandatory");
                  rowValid = false;
              }
              if(testNameCell.getContents().trim().length() == 0 && testId <= 0){
                  CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Column \"Test Name\" is mandatory");
                  rowValid = false;
              }

              if(rowValid){
                  CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","----------------------------- row "+row+" ---------------------------------");
                  // test custom fields
                  StringBuffer buffer = new StringBuffer();
                  // Builds a small XML list of customField name/value pairs so the test custom
                  // fields can be passed on as a NodeList. Names and values are attribute-escaped.
                  // The value is the raw, untrimmed text of column 20 + i.
                  buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                  buffer.append("<list>");

                  for(int i=0;i<thread.addedItems.size();i++){
                      buffer.append("<customField name=\"" + CTextUtils.escapeAttributeString((String)thread.addedItems.get(i)) + "\" value=\"" + CTextUtils.escapeAttributeString(sheet.getCell(20 + i,row).getContents()) + "\"/>");
                  }
                  buffer.append("</list>");
                  // parse the value-list
                  nl_properties  = CXmlDocumentFactory.getNodeList(CXmlDocumentFactory.createXMLDoc(buffer.toString()),"customField");
                  // test attributes
                  ht_TestValues           = new Hashtable();
                  // Test attribute values are sorted by type into three tables keyed by the
                  // Integer form of the attribute id. A boolean keeps only "1" or "0", an integer
                  // only text that Integer.parseInt accepts, and any other type only non-blank
                  // text. Rejected values are left out and are not counted as errors. Example:
                  // with boolean attribute id "12", the cell "yes" is dropped, while "1" stores 12
                  // -> "1".
                  ht_TestValuesInt        = new Hashtable();
                  ht_TestValuesString     = new Hashtable();

                  for(int i=0;i<thread.updatedItems.size();i++){
                      String key  = (String)thread.updatedItems.get(i);
                      String id   = (String)thread.valueMap.get(key);
                      String type = (String)thread.typeMap.get(key);
                      String val  = sheet.getCell(thread.currentIndex + i,row).getContents().trim();

                      if (type.equals("boolean")){
                          if(val.equals("1") || val.equals("0")){
                              ht_TestValues.put(Integer.parseInt(id),val);
                          }
                      }
                      else if (type.equals("integer"))
                      {
                          try{
                              Integer.parseInt(val);
                              if (val.length() > 0)
                              ht_TestValuesInt.put(Integer.parseInt(id),val);
                          }
                          catch(NumberFormatException e) {
                          }
                      }
                      else{
                          if (val.length() > 0)
                          ht_TestValuesString.put(Integer.parseInt(id),val);
                      }
                  }
                  // testcase custom fields
                  buffer = new StringBuffer();
                  // The testcase custom field list is built the same way from columns lastIndex +
                  // i. It is written with each testcase content created or updated from this row.
                  buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                  buffer.append("<list>");

                  for(int i=0;i<thread.removedItems.size();i++){
                      buffer.append("<customField name=\"" + CTextUtils.escapeAttributeString((String)thread.removedItems.get(i)) + "\" value=\"" + CTextUtils.escapeAttributeString(sheet.getCell(thread.lastIndex + i,row).getContents()) + "\"/>");
                  }
                  buffer.append("</list>");
                  // parse the value-list
                  nl_testcase  = CXmlDocumentFactory.getNodeList(CXmlDocumentFactory.createXMLDoc(buffer.toString()),"customField");
                  // testcase params
                  ht_TestcaseValues           = new Hashtable();
                  // Testcase params follow the same typing rules as test attributes, reading
                  // columns pendingIndex + i. These tables feed both placeholder substitution in
                  // testcase names and importTestcaseParams.
                  ht_TestcaseValuesInt        = new Hashtable();
                  ht_TestcaseValuesString     = new Hashtable();

                  for(int i=0;i<thread.errorItems.size();i++){
                      String key  = (String)thread.errorItems.get(i);
                      String id   = (String)thread.optionMap.get(key);
                      String type = (String)thread.statusMap.get(key);
                      String val  = sheet.getCell(thread.pendingIndex + i,row).getContents().trim();

                      if (type.equals("boolean")){
                          if(val.equals("1") || val.equals("0")){
                              ht_TestcaseValues.put(Integer.parseInt(id),val);
                          }
                      }
                      else if (type.equals("integer"))
                      {
                          try{
                              Integer.parseInt(val);
                              if (val.length() > 0)
                              ht_TestcaseValuesInt.put(Integer.parseInt(id),val);
                          }
                          catch(NumberFormatException e) {
                          }
                      }
                      else{
                          if (val.length() > 0)
                          ht_TestcaseValuesString.put(Integer.parseInt(id),val);
                      }
                  }

                  // The state is read after the row's values are prepared and before any database
                  // write for the row. A value of 4, or 1 once started, leaves the loop normally,
                  // so the last test still gets its executability update. Any value other than 2
                  // returns at once and skips that update. Example: state 2 continues, state 3
                  // returns.
                  short currentState;
                  synchronized(thread.state){
                      currentState = thread.state.getState();
                  }
                  if(currentState==4 || (started && currentState==1)){
                      break;
                  }
                  if(currentState!=2){
                      CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","cancel creating test...");
                      return;
                  }
                  started = true;

                  // 1- CATEGORIES - category name is the filtering key
                  categoryName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(categoryCell.getContents().trim()),128);

                  // The category is looked up only when a non-blank name differs from the last
                  // block's. findIdByField gives a positive id for an existing category, otherwise
                  // createCategory is tried. On failure the row is skipped. previousCategory only
                  // changes in the test block, so the next row with the same name tries again.
                  if (categoryName.length()!=0 && !categoryName.equals(previousCategory)){
                      CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","creating category: " + categoryName);
                      thread.message = "importing category " + categoryName + "...";
                      categoryId = ServiceLocator.getReader().findIdByField("table_category","category_name",categoryName);
                      if(categoryId <= 0){
                           categoryId = createCategory(categoryName);
                      }
                      else{
                           CTraceUtils.trace((short)2,AppContext.traceLevel,true,"#thread import #  ","category "+categoryName+" already exists (id="+categoryId+")");
                      }
                      if (categoryId <= 0) {
                         CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","couldn't find and/or create the category "+categoryName+"!"); 
                         continue;
                      }
                  }

                  // 2- FOLDERS - folder path is the filtering key
                  folderPath = CFileUtils.removeEndingSlashOrBackslashInPath(folderCell.getContents().trim());

                  // Folders are resolved again when the path text or the category changes. A blank cell keeps
                  // the previous folderId.
                  if(folderPath.length()!=0 && (!folderPath.equals(previousFolder) || (categoryName.length()!=0 && !categoryName.equals(previousCategory)))){
                      // The path is split only on "/" after trailing slashes or backslashes are
                      // removed. Each level is cleaned and cut to 128 characters before lookup.
                      // Resolution also re-runs on a category change, because previousCategory
                      // still holds the old name at this point.
                      String [] folders = folderPath.split("/");
                      // The cache key starts with the category id and name, so the same folder path
                      // under two categories gets two entries. For example, "3:Cat/A/B/" holds the
                      // id of B.
                      path = categoryName + "/";
                      // The first level is passed 5 as its parent value, and createFolder handles
                      // that value by also matching the category. Each resolved level's id then
                      // becomes the parent passed for the next level.
                      int folderType=5;

                      // Example for category 3 "Cat" and path "A/B". Key "3:Cat/A/" misses, so
                      // createFolder("A",5,3) returns, say, 40 and the id is cached. Key
                      // "3:Cat/A/B/" misses, so createFolder("B",40,3) returns 41. A later row
                      // with "A/C" gets 40 from the cache and only resolves C.
                      for(int i=0;i<folders.length;i++){
                          folderName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(folders[i].trim()),128);
                          if (ht_categories.get(categoryId + ":" + path + folderName + "/")!=null){
                              folderId   =  (Integer)ht_categories.get(categoryId + ":" + path + folderName + "/");
                              path+=folderName+"/";
                              folderType  = folderId;
                              continue;
                          }
                          folderId = createFolder(folderName,folderType,categoryId);
                          // A failed level stops the walk with folderId at -1, so the check below
                          // skips the row. Levels already created stay cached.
                          if (folderId <= 0){
                              break;
                          }
                          ht_categories.put(categoryId + ":" + path + folderName + "/",folderId);
                          // next loop
                          path+=folderName+"/";
                          folderType  = folderId;
                      }

                      // Called once per resolved path, after the walk, whether it completed or
                      // stopped early.
                      LoginScreen.grantFolderAccess();
                  }

                  // Reached after a failed folder walk. createFolder has already counted the
                  // failure, so the row is skipped without a further count.
                  if (folderId <= 0) {
                     CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","couldn't find and/or create the folder "+folderPath+"!"); 
                     continue;
                  }

                  // 3- TESTS - test name is the filtering key
                  testName = testNameCell.getContents().trim();
                  // Test names are cleaned and cut to 128 characters. A test is identified by this
                  // name within the resolved folder.
                  testName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(testName),128);

                  // A new test block starts when a non-blank test name, folder path or category
                  // differs from the last one. Blank cells never start a block, so such rows only
                  // add testcases to the current test. Leaving a block first updates the
                  // executability of the test just finished; the last test is handled after the
                  // loop.
                  if (
                         (testName.length()!=0 && !testName.equals(previousTest))
                      || (folderPath.length()!=0 && !folderPath.equals(previousFolder))
                      || (categoryName.length()!=0  && !categoryName.equals(previousCategory))
                  )
                  {
                      // update executable
                      if(testId > 0) {
                          TestStatusUtils.updateExecutability("" + testId);
                      }

                      // index restarts with every block, so testcases are numbered 1, 2, 3 within
                      // each test.
                      index = 0;

                      // The previous keys are stored before the test is looked up. Even if
                      // creating the test fails, following rows with the same keys stay in this
                      // block rather than retrying.
                      previousCategory  = categoryName;
                      previousFolder    = folderPath;
                      previousTest      = testName;

                      // The description is cleaned and cut to 128 characters. Precondition and
                      // postcondition are converted with htmlToPseudoHtml but not shortened.
                      String priority     = priorityCell.getContents().trim(),
                             type         = typeCell.getContents().trim(),
                             status       = statusCell.getContents().trim(),
                             description  = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(descriptionCell.getContents().trim()),128),
                             precondition = CConversionUtils.htmlToPseudoHtml(preconditionCell.getContents().trim()),
                             postcondition= CConversionUtils.htmlToPseudoHtml(postconditionCell.getContents().trim()),
                             owner        = ownerCell.getContents().trim(),
                             assignee     = assigneeCell.getContents().trim(),
                             estimate     = estimateCell.getContents().trim(),
                             gherkin      = gherkinCell.getContents().trim(),
                             tag          = tagCell.getContents().trim();

                      // Owner and assignee are resolved to user ids by name. These ids and the
                      // estimate reach only createTest and renameTest.
                      String ownerId  = ServiceLocator.getReader().getUserIdByName(owner);
                      // When the owner is not found, the owner id falls back to
                      // AppContext.currentUserId. An unknown assignee is stored as the
                      // literal "NULL".
                      if(ownerId=="")
                         ownerId = AppContext.currentUserId;
                      String assigneeId  = ServiceLocator.getReader().getUserIdByName(assignee);
                      if(assigneeId=="")
                         assigneeId = "NULL";

                      // The estimate must parse as a long, otherwise 0 is stored: "90" gives "90"
                      // and "1.5h" gives "0".
                      String s_estimate  = "0";
                      try{
                          s_estimate  = "" + (Long.parseLong(estimate));
                      }
                      catch(NumberFormatException e){
                      }

                      // fix possible errors
                      if (priority.length()==0 || !CUtils.isAnInteger(priority) || Integer.parseInt(priority) > 10){
                          // Reached for a blank, non-integer or above-10 priority; for example
                          // "12" becomes "5". Likewise the type falls back to "1", the Gherkin
                          // flag to "0" unless it is "0" or "1", and the status to "10" unless it
                          // is "10", "20" or "30".
                          CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Invalid value for \"Priority\" - Setting default value...");
                          priority = "5";
                      }
                      if (type.length()==0 || !CUtils.isAnInteger(type)){
                          CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Invalid value for \"Type\" - Setting default value...");
                          type     = "1";
                      }
                      if (!gherkin.equalsIgnoreCase("0") && !gherkin.equalsIgnoreCase("1")){
                          CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Invalid value for \"Gherkin enabled\" - Setting default value...");
                          gherkin = "0";
                      }
                      if (!status.equalsIgnoreCase("10")
                         && !status.equalsIgnoreCase("20")
                         && !status.equalsIgnoreCase("30")
                      ){
                          CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Invalid value for \"Status\" - Setting default value...");
                          status     = "10";
                      }

                      CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","creating test: " + path + "/" + testName);
                      thread.message = "importing test " + testName + "...";
                      // look for an existing test in the folder
                      testId = ServiceLocator.getReader().findIdByFields("table_test","test_name",testName,"folder_id",folderId+"");
                      if (testId > 0){
                          CTraceUtils.trace((short)2,AppContext.traceLevel,true,"#thread import #  ","test "+path+"/"+testName+" already exists (id="+testId+")");
                          if (thread.mode==1){
                              CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","updating test " + path + "/" + testName + "...");
                              // updateTest receives no owner, assignee, estimate, Gherkin or tag
                              // values, so these columns are not applied when an existing test
                              // gets a new version.
                              updateTest(folderId,testId,testName,priority,type,status,description,precondition,postcondition,nl_properties,ht_TestValues,ht_TestValuesInt,ht_TestValuesString);
                          }
                          else if(thread.mode==3){
                              CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","renaming test "+path+"/"+testName+"...");
                              testId = renameTest(folderId,testName,priority,type,status,description,precondition,postcondition,ownerId,assigneeId,s_estimate,gherkin,tag,nl_properties,ht_TestValues,ht_TestValuesInt,ht_TestValuesString);
                          }
                          else{
                              CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","skipping test "+path+"/"+testName+"...");
                          }
                      }
                      else{
                          // A test that cannot be created leaves testId at -1 for the rest of this
                          // block. createTest has already counted the failure.
                          testId = createTest(folderId,testName,priority,type,status,description,precondition,postcondition,ownerId,assigneeId,s_estimate,gherkin,tag,nl_properties,ht_TestValues,ht_TestValuesInt,ht_TestValuesString);
                      }
                  }

                  // 4- TESTCASES - testcase name is the filtering key
                  String testcaseText = testcaseCell.getContents().trim();

                  // A testcase cell of the form "[RT_nn]", with two or more digits, links a
                  // reusable testcase instead of creating one. Such a row uses only itself: no
                  // steps are collected and index is not incremented. It always ends with
                  // continue.
                  if(testcaseText.matches("^\\[RT_\\d{2,}+\\]$")){
                      String s_testcaseRefName  = testcaseText;
                      int testcaseRefId = -1;

                      try{
                          // The digits lie between "[RT_" and the closing bracket: "[RT_0042]"
                          // gives the substring "0042" and id 42. A number too large for an int
                          // fails parsing, counts as an error and skips the row.
                          testcaseRefId = Integer.parseInt(s_testcaseRefName.substring(4,s_testcaseRefName.length()-1));
                      }
                      catch(NumberFormatException e){
                          errorCount++;
                          continue;
                      }

                      // A reference to an id with no matching reusable testcase counts as an
                      // error, and nothing is linked.
                      int count = ServiceLocator.getReader().countWhere("table_rcase","rcase_id", testcaseRefId +"");

                      if(count<=0){
                         CTraceUtils.trace((short)2,AppContext.traceLevel,true,"[panel crt tcrc]  ","reusable testcase " + testcaseRefId + " does not exist!");
                         errorCount++;
                      }
                      else{
                       // data
                          Node xNode = ServiceLocator.getReader().getReusableTestcaseNode(testcaseRefId+"",false,AppSettings.localization,"" + AppSettings.currentTimetagId);
                          // name
                          s_testcaseRefName = CXmlDocumentFactory.getNodeStringValueFromXPath(xNode,"//formItem[@id='2']/@value");
                          // The reusable testcase's name, manual-run flag and automated-run flag
                          // are read from form items 2, 8 and 3 of its node. The name then has
                          // param placeholders replaced and is cut to 128 characters. It does not
                          // get the forbidden-character cleanup that plain testcase names get.
                          String s_readyForManualRun     = CXmlDocumentFactory.getNodeStringValueFromXPath(xNode,"//formItem[@id='8']/@value");
                          String s_readyForAutomatedRun  = CXmlDocumentFactory.getNodeStringValueFromXPath(xNode,"//formItem[@id='3']/@value");
                          s_testcaseRefName = replaceParamPlaceholders(s_testcaseRefName,ht_TestcaseValues,ht_TestcaseValuesInt,ht_TestcaseValuesString);
                          // max length on testcase name
                          s_testcaseRefName = CTextUtils.left(s_testcaseRefName,128);
                          // controls that the testcase does not exist yet in the same test and same testcase name
                          count = ServiceLocator.getReader().countQuery("SELECT * FROM table_case WHERE test_id="+testId+" AND testcase_name='"+CTextUtils.escapeStringForDatabase(s_testcaseRefName)+"' AND reusable=1 AND rcase_id="+testcaseRefId);
                          // The same reusable testcase is linked at most once per test under the
                          // same name. A repeat is only traced and is not counted as an error.
                          if(count>0){
                              CTraceUtils.trace((short)2,AppContext.traceLevel,true,"[panel crt tcrc]  ","reusable testcase with same name " + testcaseRefId + " already linked in this test!");
                          }
                          else{
                              // create linked testcase

                              int freeIndex = TestStatusUtils.findFirstFreeIndex(testId+"");

                              // The link goes to the first free position that findFirstFreeIndex
                              // reports for the test, not to index.
                              CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[panel crt tcrc]  ","ready for manual run: "+s_readyForManualRun);
                              CTraceUtils.trace((short)3,AppContext.traceLevel,true,"[panel crt tcrc]  ","ready for automated run: "+s_readyForAutomatedRun);
                              // insertTestcase takes the reusable id as its last argument. A
                              // successful link gets the row's params but no content version and
                              // no custom fields, and it is not counted in insertedCount.
                              int testcaseId = ServiceLocator.getInserter().insertTestcase(freeIndex+"",s_testcaseRefName,s_readyForAutomatedRun,s_readyForManualRun,testId+"",testcaseRefId+"");

                              if(testcaseId <= 0){
                                  errorCount++;
                              }
                              else{
                                  importTestcaseParams(testcaseId,ht_TestcaseValues,ht_TestcaseValuesInt,ht_TestcaseValuesString);
                              }
                          }
                      }
                      continue;
                  }

                  // Plain names are cleaned, then placeholders such as "%env%" are replaced with
                  // this row's param values, and only then is the name cut to 128 characters.
                  // Substitution therefore happens before truncation.
                  testcaseName = CTextUtils.replaceForbiddenCharacters(testcaseCell.getContents().trim());
                  // substitute testcase params
                  testcaseName = replaceParamPlaceholders(testcaseName,ht_TestcaseValues,ht_TestcaseValuesInt,ht_TestcaseValuesString);
                  // max length on testcase name
                  testcaseName = CTextUtils.left(testcaseName,128);

                  // A row with a blank testcase name keeps whatever test work it did but creates
                  // no testcase.
                  if (testcaseName.length()!=0){
                      index++;
                      String readyForAutomatedRun= readyAutomatedCell.getContents().trim(),
                             readyForManualRun   = readyManualCell.getContents().trim(),
                             testcaseDescription = CConversionUtils.htmlToPseudoHtml(stepCheckCell.getContents().trim());

                      // The defaults differ: an invalid automated flag becomes "0" and an invalid
                      // manual flag becomes "1".
                      if (!readyForAutomatedRun.equalsIgnoreCase("0")
                          && !readyForAutomatedRun.equalsIgnoreCase("1")
                      ) {
                          CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Invalid value for \"Ready for automated run\" - Setting default value...");
                          readyForAutomatedRun = "0";
                      }
                      if (!readyForManualRun.equalsIgnoreCase("0")
                          && !readyForManualRun.equalsIgnoreCase("1")
                      ) {
                          CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Invalid value for \"Ready for manual run\" - Setting default value...");
                          readyForManualRun = "1";
                      }

                      // buildStepsXml reads columns 18 and 19 of this row and of the following
                      // rows that continue the same testcase. The number of step objects it
                      // returns decides how many rows this testcase consumes.
                      String xml_data = buildStepsXml(sheet,row,testcaseName);

                      // The XML is parsed again only to count its step objects with the XPath
                      // //object[@type='step']. A root with no steps yields an empty list.
                      NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + xml_data),"//object[@type='step']");

                      // skip the extra step rows of this testcase
                      if (nl!=null && nl.getLength()>0)
                      {
                         // Moves row to the last step row, so the loop's increment lands on the
                         // next testcase. Example: steps on rows 5, 6 and 7 give 3 step objects,
                         // row becomes 7 and the loop goes on at 8. With no step on the first row,
                         // nothing is skipped.
                         row+=nl.getLength()-1;
                         thread.progressValue+=nl.getLength()-1;
                      }

                      CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","creating testcase: " + path + "/" + testName + "/" + testcaseName);
                      thread.message = "importing test case " + testcaseName + "...";
                      // The testcase is matched by name within testId. Mode 1 writes a new content
                      // version, mode 3 inserts a renamed copy, and other modes only trace. index
                      // has already been incremented, so the numbering counts existing testcases
                      // too.
                      int id = ServiceLocator.getReader().findIdByFields("table_case","testcase_name",testcaseName,"test_id",testId+"");

                      if(id > 0){
                         CTraceUtils.trace((short)2,AppContext.traceLevel,true,"#thread import #  ","testcase "+testcaseName+" already exists (id="+id+")");
                         if (this.thread.mode == 1){
                             CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","updating test case " + path + "/" + testName + "/" + testcaseName + "...");
                             updateTestcase(id,testcaseName,readyForAutomatedRun,readyForManualRun,xml_data,testcaseDescription,nl_testcase,ht_TestcaseValues,ht_TestcaseValuesInt,ht_TestcaseValuesString);
                         }
                         else if(this.thread.mode==3){
                             CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","renaming test case  "+path+"/"+testName+"/"+testcaseName+"...");
                             renameTestcase(testId,index,testcaseName,readyForAutomatedRun,readyForManualRun,xml_data,testcaseDescription,nl_testcase,ht_TestcaseValues,ht_TestcaseValuesInt,ht_TestcaseValuesString);
                         }
                         else{
                             CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","skipping test case "+path+"/"+testName+"/"+testcaseName+"...");
                         }
                      }
                      else{
                          // The result is not read here. createTestcase counts its own failures
                          // and reports them through the shared state.
                          createTestcase(testId,index,testcaseName,readyForAutomatedRun,readyForManualRun,xml_data,testcaseDescription,nl_testcase,ht_TestcaseValues,ht_TestcaseValuesInt,ht_TestcaseValuesString);
                      }
                  }
              }
          }

          // update executable
          if(testId > 0) {
              // Covers the last test block, which no later block change updates. It also runs when
              // the loop ends on state 4 or 1, but not after an early return.
              TestStatusUtils.updateExecutability(""+testId);
          }
     }
     /**
      * Collects the steps of one testcase starting at row i. The first row adds a step when column
      * 18 is non-blank; otherwise an empty root is returned and no later row is read. A later row
      * joins while its step is non-blank and each non-blank key cell matches. Categories, folders
      * and tests are compared with the first row's cells, and column 14 with the name passed in.
      * Blank key cells count as a match. Lookahead is bounded by the sheet's row count rather than
      * by lastRow.
      */
     private String buildStepsXml(Sheet sheet,int i,String previousTestcase){
          Cell stepCell    = null,
               checkCell    = null,
               catCell      = null,
               ffCell       = null,
               ttCell       = null,
               ucCell       = null;
          String cat  ="",
                 ff   ="",
                 tt   ="",
                 //identifier that steps belong to same testcase
                 uc   ="",
                 // step
                 step="",
                 // check
                 check="";
          StringBuffer buffer;
          int j=0;
          boolean continuity=true;

          catCell = sheet.getCell(0,i);
          ffCell  = sheet.getCell(1,i);
          ttCell  = sheet.getCell(2,i);
          ucCell  = sheet.getCell(14,i);
          cat = catCell.getContents().trim();
          ff  = ffCell.getContents().trim();
          tt  = ttCell.getContents().trim();
          uc  = ucCell.getContents().trim();

          // build step xml
          stepCell    = sheet.getCell(18,i);
          // Step and check texts go through htmlToPseudoHtml and are attribute-escaped when
          // written. An empty check still produces a check element.
          step = CConversionUtils.htmlToPseudoHtml(stepCell.getContents().trim());
          checkCell   = sheet.getCell(19,i);
          check = CConversionUtils.htmlToPseudoHtml(checkCell.getContents().trim());
          buffer = new StringBuffer();
          buffer.append("<object type=\"root\">");
          // An empty first step returns a root with no steps, which the caller counts as zero, so
          // only this row is consumed.
          if(step.length()==0){
              buffer.append("</object>");
              return buffer.toString();
          }
          else if(step.length() > 0){
              buffer.append("   <object type=\"step\" description=\""+CTextUtils.escapeAttributeString(step)+"\">");
              buffer.append("      <object type=\"parameters\"></object>");
              buffer.append("      <object type=\"checks\">");
              buffer.append("         <object type=\"operator\" operator=\"and\">");
              buffer.append("            <object type=\"check\" description=\""+CTextUtils.escapeAttributeString(check)+"\"/>");
              buffer.append("         </object>");
              buffer.append("      </object>");
              buffer.append("   </object>");
          }

          // following rows belong to the same testcase until a key column changes
          while(i+ ++j<sheet.getRows() && continuity){
              // The pre-increment of j in the loop condition moves to the next row before each
              // test, so rows i+1, i+2 and onward are checked until one breaks continuity or the
              // sheet ends.
              catCell = sheet.getCell(0,i + j);
              ffCell  = sheet.getCell(1,i + j);
              ttCell  = sheet.getCell(2,i + j);
              ucCell  = sheet.getCell(14,i + j);
              String rowCat = catCell.getContents().trim(),
                     rowFf  = ffCell.getContents().trim(),
                     rowTt  = ttCell.getContents().trim();
              uc  = ucCell.getContents().trim();
              // step
              stepCell    = sheet.getCell(18,i + j);
              step = CConversionUtils.htmlToPseudoHtml(stepCell.getContents().trim());
              checkCell   = sheet.getCell(19,i + j);
              check = CConversionUtils.htmlToPseudoHtml(checkCell.getContents().trim());

              // Example: the first row has test "Login" and testcase "Valid user". A next row with
              // blank key cells and step "Click OK" joins. A row with test "Logout", or one with
              // an empty step, ends the testcase and is left for the main loop.
              if( (uc.length() > 0 && !uc.equals(previousTestcase))
                 || (rowTt.length() > 0 && !rowTt.equals(tt))
                 || (rowFf.length() > 0 && !rowFf.equals(ff))
                 || (rowCat.length() > 0 && !rowCat.equals(cat))
              ){
                  continuity=false;
              }
              else{
                  if(step.length()==0){
                      continuity=false;
                  }
                  else{
                      buffer.append("   <object type=\"step\" description=\""+CTextUtils.escapeAttributeString(step)+"\">");
                      buffer.append("      <object type=\"parameters\"></object>");
                      buffer.append("      <object type=\"checks\">");
                      buffer.append("         <object type=\"operator\" operator=\"and\">");
                      buffer.append("            <object type=\"check\" description=\""+CTextUtils.escapeAttributeString(check)+"\"/>");
                      buffer.append("         </object>");
                      buffer.append("      </object>");
                      buffer.append("   </object>");
                  }
              }
          }
          // Closing the root gives a single-rooted document, which importWorkbook parses to count
          // the step objects.
          buffer.append("</object>");
          String xml_steps = buffer.toString();

          return xml_steps;
     }
     /**
      * Inserts a category, then grants it to the user groups in thread.ids. A failed insert counts
      * an error, calls notifyTestsImportFailure with the shared state and returns -1. A mismatch
      * in the group count only counts an error, and the category is still used. insertedCount
      * rises only when groups were added, not for the category insert itself. The new id is added
      * to AppContext.selectedRequirements.
      */
     private int createCategory(String name){
          int categoryId = ServiceLocator.getInserter().createCategory(name,"","tabular_step_manual.jar");

          if (categoryId <= 0)
          {
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting category " + name + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          // Granting runs only when thread.ids is non-empty. The count returned by the inserter
          // must equal the number of groups.
          if(thread.ids.size() > 0){
              int count = ServiceLocator.getInserter().addUserGroupsToCategory(thread.ids,categoryId+"");
              if (count != thread.ids.size()){
                  errorCount++;
                  CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","number of inserted access rights: " + count + " - should be " + thread.ids.size() + " !!!");
              }
              else{
                  insertedCount++;
                  CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted category " + name + " in user's user groups");
              }
          }
          AppContext.selectedRequirements.add(categoryId);
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted category " + name + " - id=" + categoryId);
          // Change records take a kind as their first value: "2" for categories, "3" for folders,
          // "6" for tests and "7" for testcases. Each carries the timezoned current time, the
          // current user id and "(import)".
          Calendar c = CCalendarUtils.getTimezonedInstance();
          //trace the request
          ServiceLocator.getInserter().insertChange("2",categoryId+"",CCalendarUtils.calendarToString(c),AppSettings.currentUserId+"","1","(import)");

          return categoryId;
     }

     /**
      * Looks up one folder level under parentFolderId and inserts it when missing. With parent 5
      * the lookup also matches the category id; otherwise it matches only name and parent. Both
      * branches insert the same way: insertedCount rises for the folder and again for a complete
      * user group grant, and errorCount rises on a grant mismatch. A failed insert counts an
      * error, notifies through the shared state and returns -1.
      */
     private int createFolder(String name,int parentFolderId,int categoryId){
          int folderId = -1;
          
          if(parentFolderId==5){
              // special code for categoryId condition
              folderId = ServiceLocator.getReader().findFolderIdByName("table_folder","folder_name",name,"folder_id_2",parentFolderId+"","category_id",categoryId+"");
              if(folderId > 0){
                  CTraceUtils.trace((short)2,AppContext.traceLevel,true,"#thread import #  ","root folder "+name+" already exists (id="+folderId+")");
                  return folderId;
              }
              folderId = ServiceLocator.getInserter().insertCategoryFolder(name,parentFolderId+"",categoryId+"","");
              if(folderId > 0){
                  CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted root folder " + name + " - id=" + folderId);
                  insertedCount++;
                  if(thread.ids.size() > 0){
                      int count = ServiceLocator.getInserter().addUserGroupsToFolder(this.thread.ids,folderId+"");
                      if (count != thread.ids.size()){
                          errorCount++;
                          CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","number of inserted access rights: " + count + " - should be " + thread.ids.size() + " !!!");
                      }
                      else{
                          insertedCount++;
                          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted folder " + name + " in user's user groups");
                      }
                  }
                  Calendar c = CCalendarUtils.getTimezonedInstance();
                  //trace the request
                  ServiceLocator.getInserter().insertChange("3",folderId+"",CCalendarUtils.calendarToString(c),AppSettings.currentUserId+"","1","(import)");

                  return folderId;
              }
              // failure
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          
          // For deeper levels the parent is a folder id. The category id is passed only when
          // inserting.
          folderId = ServiceLocator.getReader().findIdByFields("table_folder","folder_name",name,"folder_id_2",parentFolderId+"");
          if(folderId > 0){
              CTraceUtils.trace((short)2,AppContext.traceLevel,true,"#thread import #  ","root folder "+name+" already exists (id="+folderId+")");
              return folderId;
          }
          folderId = ServiceLocator.getInserter().insertCategoryFolder(name,parentFolderId+"",categoryId+"","");
          if(folderId > 0){
              CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted root folder " + name + " - id=" + folderId);
              insertedCount++;
              if(thread.ids.size() > 0){
                  int count = ServiceLocator.getInserter().addUserGroupsToFolder(this.thread.ids,folderId+"");
                  if (count != thread.ids.size()){
                      errorCount++;
                      CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","number of inserted access rights: " + count + " - should be " + thread.ids.size() + " !!!");
                  }
                  else{
                      insertedCount++;
                      CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted folder " + name + " in user's user groups");
                  }
              }
              Calendar c = CCalendarUtils.getTimezonedInstance();
              //trace the request
              ServiceLocator.getInserter().insertChange("3",folderId+"",CCalendarUtils.calendarToString(c),AppSettings.currentUserId+"","1","(import)");

              return folderId;
          }
          // failure
          errorCount++;
          ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
          return -1;
     }
     /**
      * Adds a new content version to an existing test. The version is the last stored version plus
      * one, and a non-numeric last version counts as 1, giving 2; for example "3" gives 4. Custom
      * fields go to the new content id, while the boolean, integer and string attributes go to the
      * test id. Steps completed before a failure stay written, and the method returns -1.
      */
     private int updateTest(int folderId,int testId,String name,String priority,String type,String status,String description,String precondition,String postcondition,NodeList nl_properties,Hashtable ht_TestValues,Hashtable ht_TestValuesInt,Hashtable ht_TestValuesString){
          int versionNumber = 1;

          try{
              versionNumber = Integer.parseInt(ServiceLocator.getReader().getLastTestVersion("" + testId));
          }
          catch(NumberFormatException e){
          }
          versionNumber++;
          int testContentId = ServiceLocator.getInserter().insertTestContent(testId+"",status,"0",type,priority,description,postcondition,precondition,"","0","0","",versionNumber+"");
          if (testContentId <= 0)
          {
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting test content " + name + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted test content " + name + " - id=" + testContentId);
          // TAG ON INSERTED VERSION
          int count = ServiceLocator.getInserter().moveTestTag(testId+"",testContentId + "");
          // A successful move of the test's tag to the new content counts in versionCount. A
          // failed move counts in timetagErrorCount instead of errorCount.
          if (count<=0){
              this.timetagErrorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          this.versionCount++;
          // INSERT PROPERTIES (NodeList)
          count = ErrorHandler2.sendCustomFieldValues(nl_properties,this.thread.nodeMap,this.thread.attributeMap,testContentId+"",false);
          // Custom fields fail on a result of 0 or less, while the attribute tables below fail
          // only on a negative result, so writing zero attributes is accepted.
          if (count <= 0)
          {
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          // INSERT BOOLEAN VALUES (Hashtable)
          count = ServiceLocator.getInserter().addTestBooleanAttributes(ht_TestValues,testId+"");
          if(count < 0){
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          // INSERT INTEGER VALUES (Hashtable)
          count = ServiceLocator.getInserter().addTestIntegerAttributes(ht_TestValuesInt,testId+"");
          if(count < 0){
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          // INSERT STRING VALUES (Hashtable)
          count = ServiceLocator.getInserter().addTestStringAttributes(ht_TestValuesString,testId+"");
          if(count < 0){
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted new test version " + name + " - id=" + testContentId);

          Calendar c = CCalendarUtils.getTimezonedInstance();
          //trace the request
          ServiceLocator.getInserter().insertChange("6",testId+"",CCalendarUtils.calendarToString(c),AppSettings.currentUserId+"","1","(import)");
   
          // Returns the content id, not the test id.
          return testContentId;
     }
     /**
      * Creates a new test under a generated name in the folder instead of changing the existing
      * one. It adds version 1 of its content with the Gherkin flag and the result of
      * FeatureParser.parseFeatures for the tag text, then tags that content with "10". Custom
      * fields and attributes are written as in createTest. It returns the new test id, which
      * importWorkbook keeps so the block's testcases attach to the copy.
      */
     private int renameTest(int folderId,String name,String priority,String type,String status,String description,String precondition,String postcondition,String s_physicalOwner,String s_actualOwner,String s_estimate,String s_gherkin,String s_tag,NodeList nl_properties,Hashtable ht_TestValues,Hashtable ht_TestValuesInt,Hashtable ht_TestValuesString){
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","creating dynamically renamed test " + name + "...");
          // leave room for the suffix of the new name
          String tempName = CTextUtils.left(name,128-15);
          // The name is first cut to 128 - 15 = 113 characters, leaving 15 of the 128 used for
          // names elsewhere.
          String newTestName = UniqueNameGenerator.makeNewName("table_test","test_name","folder_id",tempName,folderId);
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","new name: " + newTestName);
          int testId = ServiceLocator.getInserter().insertTest(newTestName,s_estimate,s_physicalOwner,s_actualOwner,folderId+"");
          if (testId<=0){
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting test " + name + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted test " + name + " - id=" + testId);

          // update default test content
          int testContentId = ServiceLocator.getInserter().insertTestContent(testId+"",status,"0",type,priority,description,postcondition,precondition,"","0",s_gherkin,FeatureParser.parseFeatures(s_tag,testId),"1");
          if (testContentId<=0){
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting test content " + name + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted test content " + name + " - id=" + testContentId);
          int count = ServiceLocator.getInserter().tagTest(testContentId+"","10");
          if(count <= 0){
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          count = ErrorHandler2.sendCustomFieldValues(nl_properties,this.thread.nodeMap,this.thread.attributeMap,testContentId+"",false);
          if (count <= 0)
          {
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          // INSERT BOOLEAN VALUES (Hashtable)
          count = ServiceLocator.getInserter().addTestBooleanAttributes(ht_TestValues,testId+"");
          if(count < 0){
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          // INSERT INTEGER VALUES (Hashtable)
          count = ServiceLocator.getInserter().addTestIntegerAttributes(ht_TestValuesInt,testId+"");
          if(count < 0){
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          // INSERT STRING VALUES (Hashtable)
          count = ServiceLocator.getInserter().addTestStringAttributes(ht_TestValuesString,testId+"");
          if(count < 0){
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted test " + name + " - id=" + testId);

          Calendar c = CCalendarUtils.getTimezonedInstance();
          //trace the request
          ServiceLocator.getInserter().insertChange("6",testId+"",CCalendarUtils.calendarToString(c),AppSettings.currentUserId+"","1","(import)");

          return testId;
     }
     /**
      * Inserts a test with the row's name, estimate and owner and assignee ids, then version 1 of
      * its content, and tags that content with "10". It writes custom fields to the content and
      * attributes to the test, then adds a change record of kind "6". Any failed step counts an
      * error, notifies through the shared state and returns -1, leaving earlier steps in place. On
      * success it returns the test id.
      */
     private int createTest(int folderId,String name,String priority,String type,String status,String description,String precondition,String postcondition,String s_physicalOwner,String s_actualOwner,String s_estimate,String s_gherkin,String s_tag,NodeList nl_properties,Hashtable ht_TestValues,Hashtable ht_TestValuesInt,Hashtable ht_TestValuesString){
          int testId = ServiceLocator.getInserter().insertTest(name,s_estimate,s_physicalOwner,s_actualOwner,folderId+"");
          if (testId<=0){
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting test " + name + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted test " + name + " - id=" + testId);

          // update default test content
          int testContentId = ServiceLocator.getInserter().insertTestContent(testId+"",status,"0",type,priority,description,postcondition,precondition,"","0",s_gherkin,FeatureParser.parseFeatures(s_tag,testId),"1");
          if (testContentId<=0){
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting test content " + name + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted test content " + name + " - id=" + testContentId);
          int count = ServiceLocator.getInserter().tagTest(testContentId+"","10");
          if(count <= 0){
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          count = ErrorHandler2.sendCustomFieldValues(nl_properties,this.thread.nodeMap,this.thread.attributeMap,testContentId+"",false);
          if (count <= 0)
          {
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          // INSERT BOOLEAN VALUES (Hashtable)
          count = ServiceLocator.getInserter().addTestBooleanAttributes(ht_TestValues,testId+"");
          if(count < 0){
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          // INSERT INTEGER VALUES (Hashtable)
          count = ServiceLocator.getInserter().addTestIntegerAttributes(ht_TestValuesInt,testId+"");
          if(count < 0){
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          // INSERT STRING VALUES (Hashtable)
          count = ServiceLocator.getInserter().addTestStringAttributes(ht_TestValuesString,testId+"");
          if(count < 0){
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted test " + name + " - id=" + testId);

          Calendar c = CCalendarUtils.getTimezonedInstance();
          //trace the request
          ServiceLocator.getInserter().insertChange("6",testId+"",CCalendarUtils.calendarToString(c),AppSettings.currentUserId+"","1","(import)");

          return testId;
     }

     /**
      * Updates an existing testcase. Its run flags are set first, then a new content version is
      * inserted, attached and tagged. The params are then replaced, the custom fields written and
      * a change record of kind "7" added. Version numbering follows updateTest: the last version
      * plus one, or 2 when the last is not a number. Returns the content id.
      */
     private int updateTestcase(int testcaseId,String testcaseName,String readyForAutomatedRun,String readyForManualRun,String xml_data,String description,NodeList nl_testcase,Hashtable ht_TestcaseValues,Hashtable ht_TestcaseValuesInt,Hashtable ht_TestcaseValuesString){
          // A failed flag update counts in timetagErrorCount and is traced, but the update goes
          // on.
          int count = ServiceLocator.getUpdater().updateTestcaseDevAuthCompleted(testcaseId+"",readyForAutomatedRun,readyForManualRun);
          if(count<=0){
              this.timetagErrorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","updating testcase " + testcaseName + " failed!");
          }
          else{
              this.versionCount++;
          }
          int versionNumber = 1;

          try{
              versionNumber = Integer.parseInt(ServiceLocator.getReader().getLastTestcaseVersion("" + testcaseId));
          }
          catch(NumberFormatException e){
          }
          versionNumber++;
          // The content goes into "table_case_data" with editorMode as the editor value and the
          // computed version number.
          int testcaseContentId = ServiceLocator.getInserter().insertTestcaseContent("table_case_data",xml_data,description,"",editorMode+"",versionNumber+"");
          if(testcaseContentId <= 0){
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting testcase content " + testcaseName + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted testcase content " + testcaseName + " - id=" + testcaseContentId);

          // attach content to testcase
          count = ServiceLocator.getInserter().affectTestcaseContent(testcaseId+"",testcaseContentId+"");
          // Attaching fails only on a negative result, unlike the content insert and the tag move,
          // which also fail on 0.
          if(count<0){
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","affecting content " + testcaseContentId + " to testcase " + testcaseId + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","affected content " + testcaseContentId + " to testcase " + testcaseId);
          // update modification time tag
          count = ServiceLocator.getInserter().moveCaseTag(testcaseId+"",testcaseContentId+"");
          if(count <= 0){
              this.timetagErrorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting testcase content timetag " + testcaseName + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          this.versionCount++;
          // DELETE OLD PARAMS
          count = ServiceLocator.getDeleter().deleteCaseBooleanParams(testcaseId+"");
          // Old params are cleared before importTestcaseParams writes the row's values. A failed
          // delete is only traced, and the update continues.
          if (count<0){
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Error deleting boolean params from testcase " + testcaseId);
          }
          count = ServiceLocator.getDeleter().deleteCaseIntegerParams(testcaseId+"");
          if(count<0){
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Error deleting integer params from testcase " + testcaseId);
          }
          count = ServiceLocator.getDeleter().deleteCaseStringParams(testcaseId+"");
          if(count<0){
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Error deleting string params from testcase " + testcaseId);
          }
          // INSERT PARAMS
          importTestcaseParams(testcaseId,ht_TestcaseValues,ht_TestcaseValuesInt,ht_TestcaseValuesString);
          // INSERT PROPERTIES (NodeList)
          count = ErrorHandler2.sendCustomFieldValues(nl_testcase,this.thread.keyMap,this.thread.labelMap,testcaseContentId+"",false);
          // Custom fields are stored against the new content id rather than the testcase id.
          if (count <= 0)
          {
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted new testcase version " + testcaseName + " - id=" + testcaseContentId);

          Calendar c = CCalendarUtils.getTimezonedInstance();
          //trace the request
          ServiceLocator.getInserter().insertChange("7",testcaseId+"",CCalendarUtils.calendarToString(c),AppSettings.currentUserId+"","1","(import)");

          return testcaseContentId;
     }
     /**
      * Inserts a testcase under a generated name within the test, at position index. It then
      * builds version 1 of the content the same way createTestcase does, and leaves the existing
      * testcase with the row's name as it is. Returns the content id.
      */
     private int renameTestcase(int testId,int index,String testcaseName,String readyForAutomatedRun,String readyForManualRun,String xml_data,String description,NodeList nl_testcase,Hashtable ht_TestcaseValues,Hashtable ht_TestcaseValuesInt,Hashtable ht_TestcaseValuesString){
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","creating dynamically renamed testcase " + testcaseName + "...");
          // leave room for the suffix of the new name
          String tempName = CTextUtils.left(testcaseName,128-15);
          // The name is cut to 113 characters before a new one is generated, keeping the same room
          // as in renameTest.
          String newTestcaseName = UniqueNameGenerator.makeNewName("table_case","testcase_name","test_id",tempName,testId);
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","new name: " + newTestcaseName);

          int testcaseId = ServiceLocator.getInserter().insertTestCase(index+"",newTestcaseName,readyForAutomatedRun,readyForManualRun,testId+"");
          if (testcaseId<=0){
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting testcase " + newTestcaseName + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted testcase " + newTestcaseName + " - id=" + testcaseId);

          // insertTestcaseContent returns the new content id, which is kept as testcaseContentId
          // once it is positive.
          int count = ServiceLocator.getInserter().insertTestcaseContent("table_case_data",xml_data,description,"",editorMode+"","1");
          if(count <= 0){
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting testcase content " + newTestcaseName + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted testcase content " + newTestcaseName + " - id=" + count);
          int testcaseContentId = count;

          // attach content to testcase
          count = ServiceLocator.getInserter().affectTestcaseContent(testcaseId+"",testcaseContentId+"");
          if(count < 0)
          {
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","affecting content " + testcaseContentId + " to testcase " + testcaseId + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","affected content " + testcaseContentId + " to testcase " + testcaseId);

          // update modification time tag
          count = ServiceLocator.getInserter().moveCaseTag(testcaseId+"",testcaseContentId+"");
          if(count <= 0)
          {
              this.timetagErrorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting testcase content timetag " + newTestcaseName + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          this.versionCount++;

          importTestcaseParams(testcaseId,ht_TestcaseValues,ht_TestcaseValuesInt,ht_TestcaseValuesString);
          // INSERT PROPERTIES (NodeList)
          count = ErrorHandler2.sendCustomFieldValues(nl_testcase,this.thread.keyMap,this.thread.labelMap,testcaseContentId+"",false);
          if (count <= 0)
          {
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted new testcase version " + newTestcaseName + " - id=" + testcaseContentId);

          Calendar c = CCalendarUtils.getTimezonedInstance();
          //trace the request
          ServiceLocator.getInserter().insertChange("7",testcaseId+"",CCalendarUtils.calendarToString(c),AppSettings.currentUserId+"","1","(import)");

          return testcaseContentId;
     }
     /**
      * Inserts a testcase at position index in testId with the row's name and run flags. It then
      * inserts version 1 of its content from the step XML and description, attaches it and moves
      * the testcase tag to it. Finally it writes params and custom fields and adds a change record
      * of kind "7". A failed insert, attach, tag move or custom field write returns -1; param
      * failures are only traced.
      */
     private int createTestcase(int testId,int index,String testcaseName,String readyForAutomatedRun,String readyForManualRun,String xml_data,String description,NodeList nl_testcase,Hashtable ht_TestcaseValues,Hashtable ht_TestcaseValuesInt,Hashtable ht_TestcaseValuesString){
          int testcaseId = ServiceLocator.getInserter().insertTestCase(index+"",testcaseName,readyForAutomatedRun,readyForManualRun,testId+"");

          if (testcaseId<=0){
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting testcase " + testcaseName + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted testcase " + testcaseName + " - id=" + testcaseId);

          int count = ServiceLocator.getInserter().insertTestcaseContent("table_case_data",xml_data,description,"",editorMode+"","1");
          if(count <= 0){
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting testcase content " + testcaseName + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted testcase content " + testcaseName + " - id=" + count);
          int testcaseContentId = count;

          // attach content to testcase
          count = ServiceLocator.getInserter().affectTestcaseContent(testcaseId+"",testcaseContentId+"");
          if(count < 0)
          {
              errorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","affecting content " + testcaseContentId + " to testcase " + testcaseId + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","affected content " + testcaseContentId + " to testcase " + testcaseId);

          // update modification time tag
          count = ServiceLocator.getInserter().moveCaseTag(testcaseId+"",testcaseContentId+"");
          if(count <= 0)
          {
              this.timetagErrorCount++;
              CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","inserting testcase content timetag " + testcaseName + " failed!");
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          this.versionCount++;
          importTestcaseParams(testcaseId,ht_TestcaseValues,ht_TestcaseValuesInt,ht_TestcaseValuesString);
          // INSERT PROPERTIES (NodeList)
          count = ErrorHandler2.sendCustomFieldValues(nl_testcase,this.thread.keyMap,this.thread.labelMap,testcaseContentId+"",false);
          if (count <= 0)
          {
              errorCount++;
              ImportTaskUtils.notifyTestsImportFailure(AppSettings.localization.getTerm("error.title.Sql_error"),AppSettings.localization.getTerm("error.content.Sql_error"),thread.state,true);
              return -1;
          }
          insertedCount++;
          CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","inserted new testcase version " + testcaseName + " - id=" + testcaseContentId);

          Calendar c = CCalendarUtils.getTimezonedInstance();
          //trace the request
          ServiceLocator.getInserter().insertChange("7",testcaseId+"",CCalendarUtils.calendarToString(c),AppSettings.currentUserId+"","1","(import)");

          return testcaseContentId;
     }
     /**
      * Replaces each "%name%" placeholder, where name is a discovered testcase param header, with
      * that param's value from the table of its type. The name is regex-escaped and the value
      * quoted, so characters such as "." or "$" are taken literally. A param with no stored value
      * is replaced by an empty string, and a type other than these three leaves its placeholder.
      * Example: string param "env" with value "prod" turns "Login on %env%" into "Login on prod".
      */
     private String replaceParamPlaceholders(String s_testcaseRefName,Hashtable ht_TestcaseValues,Hashtable ht_TestcaseValuesInt,Hashtable ht_TestcaseValuesString){
          for(int k=0;k<this.thread.errorItems.size();k++){
              String key  = (String)this.thread.errorItems.get(k);
              String type  = (String)this.thread.statusMap.get(key);
              String id    = (String)this.thread.optionMap.get(key);

              if(type.equals("boolean")){
                  s_testcaseRefName = s_testcaseRefName.replaceAll("%"+CTextUtils.escapeStringforRegex(key)+"%",paramReplacement(ht_TestcaseValues,id));
              }
              else if(type.equals("integer")){
                  s_testcaseRefName = s_testcaseRefName.replaceAll("%"+CTextUtils.escapeStringforRegex(key)+"%",paramReplacement(ht_TestcaseValuesInt,id));
              }
              else if(type.equals("string")){
                  s_testcaseRefName = s_testcaseRefName.replaceAll("%"+CTextUtils.escapeStringforRegex(key)+"%",paramReplacement(ht_TestcaseValuesString,id));
              }
          }
          return s_testcaseRefName;
     }
     /**
      * The tables are keyed by Integer, so the String id is parsed before the lookup; a String key
      * would never match. Matcher.quoteReplacement keeps "$" and "\" in a value from being read as
      * group references by replaceAll.
      */
     private String paramReplacement(Hashtable ht,String id){
          String value = (String)ht.get(Integer.parseInt(id));
          return value == null ? "" : Matcher.quoteReplacement(value);
     }
     /**
      * Writes one param row per discovered testcase param header, choosing the inserter method by
      * the param's type. A param whose cell was blank or rejected is still sent, with null from
      * the table as its value. Negative results are only traced, so a failed param neither counts
      * as an error nor stops the testcase.
      */
     private void importTestcaseParams(int testcaseId,Hashtable ht_TestcaseValues,Hashtable ht_TestcaseValuesInt,Hashtable ht_TestcaseValuesString){
          String key=null,type=null,id=null;
          int count=0;
          for(int k=0;k<this.thread.errorItems.size();k++){
              key  = (String)this.thread.errorItems.get(k);
              type = (String)this.thread.statusMap.get(key);
              id   = (String)this.thread.optionMap.get(key);

              if(type.equals("boolean")){
                  count = ServiceLocator.getInserter().addTestcaseBooleanParam(testcaseId+"",id+"",(String)ht_TestcaseValues.get(Integer.parseInt(id)));
                  if(count<0){
                      CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Error importing boolean param "+id+" to testcase "+testcaseId);
                  }
              }
              else if(type.equals("integer")){
                  count = ServiceLocator.getInserter().addTestcaseIntegerParam(testcaseId+"",id+"",(String)ht_TestcaseValuesInt.get(Integer.parseInt(id)));
                  if(count<0){
                      CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Error importing integer param "+id+" to testcase "+testcaseId);
                  }
              }
              else if(type.equals("string")){
                  count = ServiceLocator.getInserter().addTestcaseStringParam(testcaseId+"",id+"",(String)ht_TestcaseValuesString.get(Integer.parseInt(id)));
                  if(count<0){
                      CTraceUtils.trace((short)1,AppContext.traceLevel,true,"#thread import #  ","Error importing string param "+id+" to testcase "+testcaseId);
                  }
              }
          }
     }
}
