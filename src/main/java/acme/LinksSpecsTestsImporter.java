/*
 * A SwingWorker reads rows of a spreadsheet sheet that pair a specification with a test, and
 * records links between them. doInBackground calls importLinks, refreshes the trees, sets the job
 * state to 4 and counts down the job's latch; done shows the counters. importLinks resolves each
 * row to tree node ids through the name search indexes and a path match, and gathers test ids for
 * each run of rows with the same specification. Before each batch is inserted, links that already
 * exist are removed from it. Between rows, the job state is read under its own monitor to decide
 * whether to continue.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.w3c.dom.NodeList;

// ---------------------------------------------------------------------------|
// class LinksSpecsTestsImporter                                              |
// ---------------------------------------------------------------------------|

class LinksSpecsTestsImporter extends SwingWorker {
   
   /**
    * Checked together with state 1 in importLinks: once it is true, state 1 stops the import.
    */
   boolean started = false;

   /**
    * Totals passed to the status display in done(); importLinks adds the size of each written
    * batch to createdCount or to failedCount.
    */
   int createdCount;
   int failedCount;
   int skippedCount;
   int duplicateCount;   
   
   /**
    * Shared with the caller. It supplies file, endRow and startRow (passed to getSheet), receives
    * progressValue and message updates, and carries the state object and latch used for
    * signalling.
    */
   final SpecsImportJob job;
   
   // ---------------------------------------------------------------------------|
   // constructor                                                                |
   // ---------------------------------------------------------------------------|   
   
   LinksSpecsTestsImporter(SpecsImportJob job)
   {         
      super();
      
      this.job = job;      
   }
   
   // ---------------------------------------------------------------------------|
   // method doInBackground                                                      |
   // ---------------------------------------------------------------------------|

   @Override
   public Object doInBackground()
   {      
      // Sets started before importLinks, so a state of 1 seen during the import is treated as a
      // stop.
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "---------------------------------------"); 
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "importing links specifications-tests..."); 
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "---------------------------------------"); 
                 
      started = true;
      
      importLinks(job.file, job.endRow);      
      
      job.message = "refreshing trees...";
      
      // Trees are refreshed only when showGrid is set, and only after importLinks has returned.
      if (AppContext.showGrid)
      {                             
         AppSettings.contentPanel.refreshSutTree(false, null, false);
         AppSettings.contentPanel.refreshRequirementTree(false);               
         AppSettings.contentPanel.refreshSpecificationTree(false);              
         AppSettings.contentPanel.refreshTestTree(false);
         AppSettings.contentPanel.refreshCampaignTree(false); 
      }      
      
      // Sets state 4 and wakes threads waiting on job.state, under the same monitor importLinks
      // locks to read the state.
      synchronized (job.state)
      {
         job.state.setState((short) 4);
         job.state.notify();
      }
   
      // The count check here and in done() means each of the two methods lowers the latch by at
      // most one, and neither does so once the latch is at zero.
      if (job.latch != null)
      {
         if (job.latch.getCount() > 0)
         {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DO IN BACKGROUND)"); 
            job.latch.countDown();
         }
      }
           
      return null;
   }
   
   // ---------------------------------------------------------------------------|
   // method done                                                                |
   // ---------------------------------------------------------------------------|
   
   @Override
   public void done()
   { 
      // Runs after doInBackground ends and reports the four counters under the
      // Links_specifications_tests key, then gives the latch its second possible count-down.
      ImportTaskUtils.showImportStatus("import.excel.Links_specifications_tests", createdCount, failedCount, skippedCount, duplicateCount);             
      
      if (job.latch != null)
      {
         if (job.latch.getCount() > 0)
         {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DONE)"); 
            job.latch.countDown();
         }
      }
   }      
   
   // ---------------------------------------------------------------------------|
   // method importLinks                                                         |
   // ---------------------------------------------------------------------------|
   
   public void importLinks(File file, int lastRow)
   {         
      // Reads columns 0 to 4 (root, specification, test folder, test path, test) of each row. It
      // turns a row into a specification id and a test id, adds the test id to the batch of the
      // current specification, and writes the batch when the specification changes. The last batch
      // is written after the loop.
      Cell cellSpec;
      Cell cellTest;
      Cell cellRoot;
      Cell cellTestFolder;
      Cell cellTestPath;
            
      String root = "";
      String testFolder = "";
      String testPath = "";
      String spec = "";
      String test = "";      
      String rootKey = "";
      String testFolderKey = "";
      String testPathKey = "";      
      
      Sheet s = null;

      // Stays -1 until a row resolves both ids, so the first resolved row only starts a batch and
      // never triggers a write.
      int previousSpecNodeId = -1;
      int createdNumberOfLinks;
      
      // Test ids waiting to be linked to previousSpecNodeId; replaced by a new vector after each
      // write.
      Vector<Integer> sqlLinks = new Vector<Integer>();   
      
      int currentSpecNodeId = 0;
      int currentTestNodeId = 0;
   
      NodeList sqlLinksList;
      
      Vector<Integer> existingSqlLinks;

      Vector<String> params;
      
      short taskState;

      // Caches of resolved ids, keyed by root/spec and by folder/path/test. Only successful
      // lookups are stored, so a path that fails to resolve is searched again on every row that
      // names it.
      HashMap<String, Integer> treeMapSuts = new HashMap<String, Integer>();
      HashMap<String, Integer> treeMapTests = new HashMap<String, Integer>();
      
      // open file
      
      try
      {
         WorkbookSettings ws = new WorkbookSettings();
         // Cell text is decoded as Cp1252 when the workbook is read.
         ws.setEncoding("Cp1252");
         Workbook w = Workbook.getWorkbook(file, ws);                    
         // If opening fails the exception is only printed and s stays null, so no row is read.
         s = w.getSheet(job.startRow);                              
      }  
      catch (BiffException be)
      {   be.printStackTrace();
      }
      catch (IOException ioe)
      {   ioe.printStackTrace();
      }
      catch (Exception e) 
      {   e.printStackTrace();   
      }
      
      if (s == null)
      {
         return;
      }
      
      // --------------------------------------------|
      // read and import all valid rows              |
      // --------------------------------------------|
      
      for (int row = 1; row <= lastRow; row++)
      {
         // Rows run from 1 to lastRow inclusive and row 0 is never read; for example, lastRow 10
         // reads rows 1 to 10. Progress counts every row reached, including rows later skipped.
         job.progressValue++;
         
         cellRoot = s.getCell(0, row);           
         
         cellSpec = s.getCell(1, row);  
         
         cellTestFolder = s.getCell(2, row);              
         
         cellTestPath = s.getCell(3, row);
         
         cellTest = s.getCell(4, row);
         
         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "----------------------------- row " + row + " ---------------------------------");         
         
         // ------------------------|
         // check user cancellation |
         // ------------------------|
         
         synchronized (job.state)
         {
            // The state is read under the job.state monitor so it matches what doInBackground or
            // another thread set there.
            taskState = job.state.getState();
         }
         
         // State 4, or 1 once started is set, leaves the loop, and the check after the loop then
         // returns without writing the open batch. Any other value except 2 returns at once.
         if (taskState == 4 || 
            (started && taskState == 1))
         {                 
            break;
         }
         else if (taskState != 2)
         {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "cancel creating links..."); 
            return;
         }
      
         started = true;
         
         root = cellRoot.getContents().trim();
                  
         // A blank specification cell skips the lookup below and keeps currentSpecNodeId from the
         // previous row. That is the previous id if it resolved, -1 if that row's specification
         // lookup failed, or 0 before any row; the last two are skipped by the check further down.
         spec = cellSpec.getContents().trim();
         
         // ------------------------------------------------------------------------------------
         // guarantee "access" to the content of blank cells by maintaining content of prev cells
         // ------------------------------------------------------------------------------------
                  
         root = CFileUtils.removeEndingSlashOrBackslashInPath(root);         
         
         // The trailing slash is removed before the carry-over check. For example, "Sys/" in one
         // row and blank root cells in the rows after it all give root "Sys".
         if (root.length() > 0)
         {
            rootKey = root;
         }
         else
         {
            root = rootKey;
         }          
         
         // ---------------------------------------|
         // 1st Selection criterion                |
         // -----------------------------------------------------------------------------------|
         // search the specification node matching root and specification name                |
         // -----------------------------------------------------------------------------------|
         
         if (spec.length() != 0)
         {
            if (treeMapSuts.get(root + "/" + spec) == null)
            {                                                        
               // The index maps a specification name to every tree node with that name; the path
               // check below keeps only the node under the given root.
               Vector<FilterableTreeNode> specNodes = (Vector<FilterableTreeNode>) AppSettings.getSpecificationSearchIndex().get(spec);                 
               
               if (specNodes == null)
               {                  
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
                     "#thread import #  ", "Couldn't find specification \"" + spec + "\" in the tree! skipping current row...");
               
                  currentSpecNodeId = -1;
                  
                  continue;   
               }             

               currentSpecNodeId = -1;

               for (int i = 0; i < specNodes.size(); i++)
               {                  
                  FilterableTreeNode specNode = specNodes.get(i);                  
                  NodeInfo2 nodeInfo = (NodeInfo2) specNode.getUserObject();              
                  
                  short nodeType = nodeInfo.getType();
                  String nodePath = ObjectTreeManager.getNodePath(specNode); 

                  // A node matches only if its type is 5 and its path is exactly "//" + root + "/"
                  // + spec; for example, root "Sys" and spec "S1" need "//Sys/S1". The loop does
                  // not stop at a match, so the last matching node's id is kept.
                  if (nodeType == 5 && 
                      nodePath.equals("//" + root + "/" + spec))
                  {
                     currentSpecNodeId = nodeInfo.getId();
                     
                     treeMapSuts.put(root + "/" + spec, currentSpecNodeId);
                  }
               }
               
               if (currentSpecNodeId < 0)
               {
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
                     "#thread import #  ", "Couldn't find specification with full path \"" + root + "/" + spec + "\" in the tree! skipping current row...");                           
                  
                  continue;   
               }
            }
            else
            {
               currentSpecNodeId = treeMapSuts.get(root + "/" + spec); 
            }
         }
         
         // Skips rows whose specification is still 0 or -1 from a blank or failed cell, so no test
         // lookup is done for them.
         if (currentSpecNodeId <= 0)
         {
            continue;
         }
         
         // The test name has no carry-over; a blank test cell is looked up as an empty name in the
         // test index.
         test = cellTest.getContents().trim();
         
         // -----------------------------------|
         // 2nd Selection criterion            |
         // -----------------------------------------------------------------|
         // search the test node matching test folder, test path and name    |
         // -----------------------------------------------------------------|
         
         testFolder = cellTestFolder.getContents().trim();
                  
         // Folder and path carry over from the last non-blank cells, like root, with the trailing
         // slash removed first.
         testPath = cellTestPath.getContents().trim();
         
         testPath = CFileUtils.removeEndingSlashOrBackslashInPath(testPath);
         
         if (testFolder.length() > 0)
         {
            testFolderKey = testFolder;
         }
         else
         {
            testFolder = testFolderKey;
         } 

         if (testPath.length() > 0)
         {
            testPathKey = testPath;
         }
         else
         {
            testPath = testPathKey;
         }               
              
         // Cache key is folder/path/test; for example, "F", "P/" and "T" give "F/P/T", and the
         // node path that must match is "//F/P/T".
         if (treeMapTests.get(testFolder + "/" + testPath + "/" + test) == null)
         {                        
            Vector<FilterableTreeNode> testNodes = (Vector<FilterableTreeNode>) AppSettings.getTestSearchIndex().get(test);
            
            if (testNodes == null)
            {
               CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
                  "#thread import #  ", "Couldn't find test name \"" + test + "\" in the tree! skipping current row...");

               continue;
            }          
            
            currentTestNodeId = -1;
            
            for (int i = 0; i < testNodes.size(); i++)
            {                  
               FilterableTreeNode testNode = testNodes.get(i);                  
               NodeInfo2 nodeInfo = (NodeInfo2) testNode.getUserObject();                          
                                                               
               short nodeType = nodeInfo.getType();
                              
               String nodePath = ObjectTreeManager.getNodePath(testNode); 

               // A node counts only with type 6 and an exact path match; as with specifications,
               // the last matching node wins.
               if (nodeType == 6 &&
                   nodePath.equals("//" + testFolder + "/" + testPath + "/" + test))
               {
                  currentTestNodeId = nodeInfo.getId();  
                  
                  treeMapTests.put(testFolder + "/" + testPath + "/" + test, currentTestNodeId);
               }
            }

            if (currentTestNodeId < 0)
            {
               CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
                  "#thread import #  ", "Couldn't find test with full path \"" + testFolder + "/" + testPath + "/" + test + "\" in the tree! skipping current row...");                           
               
               continue;   
            }
         }
         else
         {
            currentTestNodeId = treeMapTests.get(testFolder + "/" + testPath + "/" + test); 
         }  
                  
         // ------------------|
         // link tests        |
         // ----------------------------------------------------------------------------|
         // create the collected links when the specification differs from the previous |
         // ----------------------------------------------------------------------------|
        
         if (previousSpecNodeId > 0 && sqlLinks.size() > 0 && previousSpecNodeId != currentSpecNodeId)               
         {                                                      
            // Reached only when a batch is open and this row's specification differs from the
            // batch's. For example, rows (S1,T1), (S1,T2), (S2,T3) write [T1,T2] for S1 at row 3
            // and start [T3] for S2. S1 appearing again later starts a separate batch.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                  "#thread import #  ", "Creating SQL Links " + previousSpecNodeId + " - " + sqlLinks + "...");     
                     
            params = new Vector<String>();
            
            // The reader query is given only the specification id, together with the current
            // timetag.
            params.add(previousSpecNodeId + "");               

            // --------------------------------------------------------|
            // get a list of existing links for this spec-test set     |
            // --------------------------------------------------------               

            sqlLinksList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsLinkedToSpecifications(params, 
               "" + AppSettings.currentTimetagId)), "//object/@id"); 
            
            // Existing linked test ids come from the id attributes of the object elements in the
            // reader's XML. Removing them leaves only new links; for example, batch [3,7] with 7
            // already linked inserts only [3].
            existingSqlLinks = new Vector<Integer>();
             
            for (int i = 0; i < sqlLinksList.getLength(); i++)
            {
               existingSqlLinks.add(Integer.parseInt(sqlLinksList.item(i).getNodeValue()));
            }
            
            sqlLinks.removeAll(existingSqlLinks);
            
            // ------------------------------------------------------------------------|
            // create SQL-Links
            // ------------------------------------------------------------------------
              
            createdNumberOfLinks = ServiceLocator.getInserter().insertSpecificationTestLink(sqlLinks,                           
                  previousSpecNodeId + "");            
           
            // If the inserter reports a count different from the batch size, the whole batch is
            // added to failedCount, and no change entry or coverage update is made.
            if (createdNumberOfLinks != sqlLinks.size())
            {
               failedCount = failedCount + sqlLinks.size();
               
               CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
                  "#thread import #  ", "Problem during link creation...");               
            }
            else
            {                               
               // On success, a change entry is written with the specification id, the current
               // timezoned time, the user id and the bracketed list of the inserted test ids.
               createdCount = createdCount + sqlLinks.size();
               
               Calendar rightNowTZ = CCalendarUtils.getTimezonedInstance();        
                               
               ServiceLocator.getInserter().insertChange("5", 
                  previousSpecNodeId + "", 
                  CCalendarUtils.calendarToString(rightNowTZ), 
                  AppSettings.currentUserId + "", 
                  "40", 
                  "(import) " + new BracketedList ((short) 6, sqlLinks).formatItems());                                                
                 
               // The flag is true when the specification has at least one link afterwards,
               // counting existing and new links; for example, 0 existing plus 2 created gives
               // true.
               ReportStatusPriority.applyCoverageChange(null, null, previousSpecNodeId, (existingSqlLinks.size() + createdNumberOfLinks) > 0);
            }
            
            // -------------------------|
            // reset vector of tests    |
            // -------------------------|
            
            previousSpecNodeId = currentSpecNodeId;
            // The new batch starts with the current row's test, because its specification is the
            // one that caused the write.
            sqlLinks = new Vector<Integer>();

            // -----------------------------------------|
            // keep current id to be processed next     |
            // -----------------------------------------
               
            sqlLinks.add(currentTestNodeId);            
         }
         else
         {              
            // Same specification as the open batch, or the first resolved row: the test id is
            // added and nothing is written yet.
            previousSpecNodeId = currentSpecNodeId;
            
            sqlLinks.add(currentTestNodeId);
         }
      }
                    
      // The state is read again, so a stop seen after the last row still prevents the final write.
      synchronized (job.state)
      {
         taskState = job.state.getState();
      }
      
      if (taskState == 4 || 
          (started && taskState == 1))
      {
         return;
      }      
      else if (taskState == 2)
      {
         // Writes the batch still open for the last specification, in the same steps as inside the
         // loop.
         started = true;
         
         // ----------------------|
         // process remaining ids |    
         // ----------------------|
         
         if (previousSpecNodeId > 0 && sqlLinks.size() > 0)               
         {                                                      
            // Skipped when no row ever resolved, because previousSpecNodeId is then still -1 and
            // the batch is empty.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                  "#thread import #  ", "Creating SQL Links " + previousSpecNodeId + " - " + sqlLinks + "...");     
                     
            params = new Vector<String>();
            
            params.add(previousSpecNodeId + "");               

            // --------------------------------------------------------|
            // get a list of existing links for this spec-test set     |
            // --------------------------------------------------------               

            sqlLinksList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsLinkedToSpecifications(params, 
               "" + AppSettings.currentTimetagId)), "//object/@id");
            
            existingSqlLinks = new Vector<Integer>();
             
            for (int i = 0; i < sqlLinksList.getLength(); i++)
            {
               existingSqlLinks.add(Integer.parseInt(sqlLinksList.item(i).getNodeValue()));
            }
            
            sqlLinks.removeAll(existingSqlLinks);
            
            // ------------------------------------------------------------------------|
            // create SQL-Links
            // ------------------------------------------------------------------------
              
            createdNumberOfLinks = ServiceLocator.getInserter().insertSpecificationTestLink(sqlLinks,                           
                  previousSpecNodeId + "");            
           
            if (createdNumberOfLinks != sqlLinks.size())
            {
               failedCount = failedCount + sqlLinks.size();
               
               CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
                  "#thread import #  ", "Problem during link creation...");               
            }
            else
            {                               
               createdCount = createdCount + sqlLinks.size();
               
               Calendar rightNowTZ = CCalendarUtils.getTimezonedInstance();        
                               
               ServiceLocator.getInserter().insertChange("5", 
                  previousSpecNodeId + "", 
                  CCalendarUtils.calendarToString(rightNowTZ), 
                  AppSettings.currentUserId + "", 
                  "40", 
                  "(import) " + new BracketedList((short) 6, sqlLinks).formatItems());                                                
                 
               ReportStatusPriority.applyCoverageChange(null, null, previousSpecNodeId, (existingSqlLinks.size() + createdNumberOfLinks) > 0);
            } 
         }           
      }     
      else
      {
         // A state other than 4, 1 or 2 ends the import here, leaving the open batch unwritten.
         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "cancel creating links..."); 
         return;
      }
   }   
}
