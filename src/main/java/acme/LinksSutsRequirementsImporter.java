/*
 * A SwingWorker reads spreadsheet rows that pair a versioned system-under-test node with a
 * requirement, and records links between them. doInBackground calls importLinks, refreshes the
 * trees, sets the job state to 4 and counts down the latch; done shows the counters. importLinks
 * first needs a non-negative integrated connector index, then resolves each row through the sut
 * and requirement search indexes with path, type and version checks. It collects requirement ids
 * per run of rows with the same sut, drops links that already exist, and inserts the rest with
 * that connector index. The job state is read under its monitor between rows.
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
// class LinksSutsRequirementsImporter                                        |
// ---------------------------------------------------------------------------|

class LinksSutsRequirementsImporter extends SwingWorker {
   
   /**
    * Set to true before importLinks runs, so a state of 1 read during the import counts as a stop.
    */
   boolean started = false;

   /**
    * Totals shown by done(); importLinks adds each written batch's size to createdCount or
    * failedCount.
    */
   int createdCount;
   int failedCount;
   int skippedCount;
   int duplicateCount;   
   
   /**
    * Shared with the caller. It provides file, endIndex and startIndex (passed to getSheet),
    * receives progressValue and message, and holds the state object and latch for signalling.
    */
   final ImportThread5 job;
   
   // ---------------------------------------------------------------------------|
   // constructor                                                                |
   // ---------------------------------------------------------------------------|   
   
   LinksSutsRequirementsImporter(ImportThread5 job)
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
      // Logs a banner and runs the whole import in this worker thread before any tree refresh or
      // state change.
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "-------------------------------------"); 
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "importing links suts-requirements..."); 
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "-------------------------------------"); 
                 
      started = true;
      
      importLinks(job.file, job.endIndex);      
      
      job.message = "refreshing trees...";
      
      // Trees are refreshed only when showGrid is set, after every row has been handled.
      if (AppContext.showGrid)
      {                             
         AppSettings.contentPanel.refreshSutTree(false, null, false);
         AppSettings.contentPanel.refreshRequirementTree(false);               
         AppSettings.contentPanel.refreshSpecificationTree(false);              
         AppSettings.contentPanel.refreshTestTree(false);
         AppSettings.contentPanel.refreshCampaignTree(false); 
      }      
      
      // Sets state 4 and notifies waiters while holding the job.state monitor, the same lock
      // importLinks uses to read the state.
      synchronized (job.state)
      {
         job.state.setState((short) 4);
         job.state.notify();
      }
   
      // The count check here and in done() limits each method to one count-down, and neither
      // counts down once the latch is at zero.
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
      // Runs once doInBackground has ended, reports the counters under the Links_suts_requirements
      // key, and may count down the latch again if it is still above zero.
      ImportTaskUtils.showImportStatus("import.excel.Links_suts_requirements", createdCount, failedCount, skippedCount, duplicateCount);             
      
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
      // Reads six columns per row, resolves a sut id from keyword, sut path, sut name and version,
      // and a requirement id from requirement path and name. It batches requirement ids for each
      // run of rows with the same sut, and writes a batch when the sut changes; the last batch is
      // written after the loop.
      Cell cellKeyword;
      Cell cellSutPath;
      Cell cellSut;
      Cell cellSutVersion;
      Cell cellRequirementPath;
      Cell cellRequirement;
            
      String keyword = "";
      String sutPath = "";
      String sut = "";
      String sutVersion = "";
      String requirementPath = "";
      String requirement = "";      
      String keywordKey = "";
      String sutPathKey = "";
      String sutKey = "";
      String requirementPathKey = "";
      
      Sheet s = null;

      // Stays -1 until the first fully resolved row, so that row starts a batch without writing
      // anything.
      int previousSutNodeId = -1;
      int createdNumberOfLinks;      
      
      // Requirement ids pending for previousSutNodeId; replaced by a new vector after each write.
      Vector<Integer> sqlLinks = new Vector<Integer>();   
      
      int currentSutNodeId = 0;
      int currentRequirementNodeId = 0;
   
      NodeList sqlLinksList;
      
      Vector<Integer> existingSqlLinks;

      Vector<String> params;
      
      short taskState;
      
      // The connector index is looked up before the file is opened. A negative value ends the
      // import with no row read and all counters left at zero.
      int integratedConnectorId = RequirementUtils.findIntegratedConnectorIndex();
      if ( integratedConnectorId < 0 ) {
         CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
               "#thread import #  ", "Could import if there is no Integrated connector configured!");
         return;
      }
      // Caches of resolved ids, keyed by keyword/path/sut/version and by path/requirement. Failed
      // lookups are not cached, so a bad path is searched again on each row that names it.
      HashMap<String, Integer> treeMapSuts = new HashMap<String, Integer>();
      HashMap<String, Integer> treeMapRequirements = new HashMap<String, Integer>();
      
      // open file
      
      try
      {
         WorkbookSettings ws = new WorkbookSettings();
         // Cell text is decoded with the Cp1252 encoding.
         ws.setEncoding("Cp1252");
         Workbook w = Workbook.getWorkbook(file, ws);                    
         // If opening fails the exception is only printed and s stays null, so the import stops
         // before the row loop.
         s = w.getSheet(job.startIndex);                              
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
      
      // With no sheet, the method logs and returns, so doInBackground still refreshes the trees,
      // sets state 4 and counts down the latch.
      if (s == null)
      {
         CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
               "#thread import #  ", "Couldn't open the sheet! skipping import...");
         return;
      }
      
      // --------------------------------------------|
      // read and import all valid rows              |
      // --------------------------------------------|
      
      for (int row = 1; row <= lastRow; row++)
      {
         // Rows 1 to lastRow are read inclusive and row 0 never is; progress rises for every row
         // reached, even rows that are skipped later.
         job.progressValue++;
         
         // ---------------------------------------------------|
         // (0) root column                                    |
         // ---------------------------------------------------|         
         
         cellKeyword = s.getCell(0, row); 

         // ---------------------------------------------------|
         // (1) sut path column                                |
         // ---------------------------------------------------|         
         
         cellSutPath = s.getCell(1, row);   
         
         // ---------------------------------------------------|
         // (2) sut name column                                |
         // ---------------------------------------------------|
         
         cellSut = s.getCell(2, row);  
                  
         // ---------------------------------------------------|
         // (3) sut version column                             |
         // ---------------------------------------------------|
         
         cellSutVersion = s.getCell(3, row);      
         
         // ---------------------------------------------------|
         // (4) requirement path column                        |
         // ---------------------------------------------------|
         
         cellRequirementPath = s.getCell(4, row);
         
         // ---------------------------------------------------|
         // (5) requirement name column                        |
         // ---------------------------------------------------|
         
         cellRequirement = s.getCell(5, row);
         
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "----------------------------- row " + row + " ---------------------------------");         
         
         // ------------------------|
         // check user cancellation |
         // ------------------------|
                  
         synchronized (job.state)
         {
            // The state is read under the job.state monitor so the value matches what the other
            // side last set.
            taskState = job.state.getState();
         }
         
         // State 4, or 1 once started is set, breaks the loop, and the check after the loop then
         // returns without writing the open batch. Any value except 2 returns immediately.
         if (taskState == 4 || 
            (started && taskState == 1))
         {                 
            break;
         }
         else if (taskState != 2)
         {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "cancel creating links..."); 
            return;
         }
      
         started = true;
         
         keyword = cellKeyword.getContents().trim();
         
         sutPath = cellSutPath.getContents().trim();
         
         sut = cellSut.getContents().trim();
         
         // The version has no carry-over. A blank version skips the sut lookup and reuses
         // currentSutNodeId from the previous row: a valid id, -1 after a failed sut lookup, or 0
         // before any row. The check further down skips the last two.
         sutVersion = cellSutVersion.getContents().trim();
         
         // ------------------------------------------------------------------------------------
         // guarantee "access" to the content of blank cells by maintaining content of prev cells
         // ------------------------------------------------------------------------------------
         
         sutPath = CFileUtils.removeEndingSlashOrBackslashInPath(sutPath);
         
         // Keyword, sut path and sut name each fall back to their last non-blank value. For
         // example, a row with keyword "K", path "A/B/" and sut "S" followed by a row giving only
         // version "2" resolves the second row as K, A/B, S, version 2.
         if (keyword.length() > 0)
         {
            keywordKey = keyword;
         }
         else
         {
            keyword = keywordKey;
         }          
         
         if (sutPath.length() > 0)
         {
            sutPathKey = sutPath;
         }
         else
         {
            sutPath = sutPathKey;
         }           
         
         if (sut.length() > 0)
         {
            sutKey = sut;
         }
         else
         {
            sut = sutKey;
         }
         
         // ---------------------------------------|
         // 1st Selection criterion                |
         // -----------------------------------------------------------------------------------|
         // search the sut node matching root, sut path, sut name and sut version              |
         // -----------------------------------------------------------------------------------|
         
         if (sutVersion.length() != 0)
         {
            if (treeMapSuts.get(keyword + "/" + sutPath + "/" + sut + "/" + sutVersion) == null)
            {                                                        
               // The index maps a sut name to every node with that name; the checks below keep the
               // one with the right type, version and path.
               Vector<FilterableTreeNode> sutNodes = (Vector<FilterableTreeNode>) AppSettings.getSutSearchIndex().get(sut);                 
               
               if (sutNodes == null)
               {                  
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
                     "#thread import #  ", "Couldn't find sut \"" + sut + "\" in the tree! skipping current row...");
               
                  currentSutNodeId = -1;
                  continue;   
               }             

               currentSutNodeId = -1;

               for (int i = 0; i < sutNodes.size(); i++)
               {                  
                  FilterableTreeNode sutNode = sutNodes.get(i);                  
                  SutNodeData nodeData = (SutNodeData) sutNode.getUserObject();              
                  
                  short nodeType = nodeData.getType();
                  String nodeVersion = nodeData.getVersion();
                  String nodePath = ObjectTreeManager.getNodePath(sutNode); 

                  // A node matches only with type 11, an equal version string and path "//" +
                  // keyword + "/" + sutPath + "/" + sut; for example, "//K/A/B/S". The loop does
                  // not break, so the last match sets the id.
                  if (nodeType == 11 && 
                      nodeVersion.equals(sutVersion) &&
                      nodePath.equals("//" + keyword + "/" + sutPath + "/" + sut))
                  {
                     currentSutNodeId = nodeData.getId();
                     
                     treeMapSuts.put(keyword + "/" + sutPath + "/" + sut + "/" + sutVersion, currentSutNodeId);
                  }
               }
               
               if (currentSutNodeId < 0)
               {
                  CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
                     "#thread import #  ", "Couldn't find sut with full path \"" + keyword + "/" + sutPath + "/" + sut + "/" + sutVersion + "\" in the tree! skipping current row...");                           
                  
                  continue;   
               }
            }
            else
            {
               currentSutNodeId = treeMapSuts.get(keyword + "/" + sutPath + "/" + sut + "/" + sutVersion); 
            }
         }
         
         // Rows whose sut is still 0 or -1 are skipped before the requirement cells are read.
         if (currentSutNodeId <= 0)
         {
            continue;
         }
                  
         // -----------------------------------|
         // 2nd Selection criterion            |
         // -----------------------------------------------------------------|
         // search the requirement node matching requirement path and name   |
         // -----------------------------------------------------------------|
         
         requirementPath = cellRequirementPath.getContents().trim();
                  
         // The requirement name has no carry-over, so a blank name is looked up as an empty
         // string; the requirement path does carry over.
         requirement = cellRequirement.getContents().trim();
         
         requirementPath = CFileUtils.removeEndingSlashOrBackslashInPath(requirementPath);
         
         if (requirementPath.length() > 0)
         {
            requirementPathKey = requirementPath;
         }
         else
         {
            requirementPath = requirementPathKey;
         }               
              
         // Cache key is path/requirement; for example, path "R/X/" and name "Q" give key "R/X/Q"
         // and must match node path "//R/X/Q".
         if (treeMapRequirements.get(requirementPath + "/" + requirement) == null)
         {                        
            Vector<FilterableTreeNode> requirementNodes = (Vector<FilterableTreeNode>) AppSettings.getRequirementSearchIndex().get(requirement);
            
            if (requirementNodes == null)
            {
               CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
                  "#thread import #  ", "Couldn't find requirement name \"" + requirement + "\" in the tree! skipping current row...");

               continue;
            }          
            
            currentRequirementNodeId = -1;
            
            for (int i = 0; i < requirementNodes.size(); i++)
            {                  
               FilterableTreeNode requirementNode = requirementNodes.get(i);                  
               NodeInfo2 nodeInfo = (NodeInfo2) requirementNode.getUserObject();                          
                                                               
               short nodeType = nodeInfo.getType();
                              
               String nodePath = ObjectTreeManager.getNodePath(requirementNode); 

               // Only nodes of type 4 with an exact path match count; with several matches, the
               // last one's id is kept.
               if (nodeType == 4 &&
                   nodePath.equals("//" + requirementPath + "/" + requirement))
               {
                  currentRequirementNodeId = nodeInfo.getId();  
                  
                  treeMapRequirements.put(requirementPath + "/" + requirement, currentRequirementNodeId);
               }
            }

            if (currentRequirementNodeId < 0)
            {
               CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
                  "#thread import #  ", "Couldn't find requirement with full path \"" + requirementPath + "/" + requirement + "\" in the tree! skipping current row...");                           
               
               continue;   
            }
         }
         else
         {
            currentRequirementNodeId = treeMapRequirements.get(requirementPath + "/" + requirement); 
         }  
                  
         // ------------------|
         // link requirements |
         // -----------------------------------------------------------------------|
         // create the collected links when the sut differs from the previous one  |
         // -----------------------------------------------------------------------|
        
         if (previousSutNodeId > 0 && sqlLinks.size() > 0 && previousSutNodeId != currentSutNodeId)               
         {                                                      
            // Reached only when a batch is open and the sut changed. For example, rows (S1,Q1),
            // (S1,Q2), (S2,Q3) write [Q1,Q2] for S1 at the third row and start [Q3] for S2. A
            // later return to S1 forms a new batch.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                  "#thread import #  ", "Creating SQL Links " + previousSutNodeId + " - " + sqlLinks + "...");     
                     
            params = new Vector<String>();
            
            // The reader query gets the sut id as its only parameter, together with the current
            // timetag.
            params.add(previousSutNodeId + "");               

            // --------------------------------------------------------|
            // get a list of existing links for this requirement-sut set
            // --------------------------------------------------------               
            
            sqlLinksList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRequirementsLinkedToSuts(0,               
               params, 
               AppSettings.currentTimetagId + "")), "//object/@id");
            
            // Ids linked already are taken from the id attributes of the object elements in the
            // reader's XML and removed from the batch. For example, batch [4,9] with 4 already
            // linked inserts [9].
            existingSqlLinks = new Vector<Integer>();
             
            for (int i = 0; i < sqlLinksList.getLength(); i++)
            {
               existingSqlLinks.add(Integer.parseInt(sqlLinksList.item(i).getNodeValue()));
            }
            
            sqlLinks.removeAll(existingSqlLinks);
            
            // ------------------------------------------------------------------------|
            // create SQL-Links
            // ------------------------------------------------------------------------
              
            createdNumberOfLinks = ServiceLocator.getInserter().insertSutRequirementLink(integratedConnectorId,
                  sqlLinks,                           
                  previousSutNodeId + "");            
           
            // The integrated connector index found at the start is passed to every insert. A count
            // that differs from the batch size counts the whole batch as failed and skips the
            // change entry and coverage processing.
            if (createdNumberOfLinks != sqlLinks.size())
            {
               failedCount = failedCount + sqlLinks.size();
               
               CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
                  "#thread import #  ", "Problem during link creation...");               
            }
            else
            {                               
               // On success, a change entry is written with the sut id, the current timezoned
               // time, the user id and the bracketed list of requirement ids.
               createdCount = createdCount + sqlLinks.size();
               
               Calendar rightNowTZ = CCalendarUtils.getTimezonedInstance();        
                               
               ServiceLocator.getInserter().insertChange("11", 
                  previousSutNodeId + "", 
                  CCalendarUtils.calendarToString(rightNowTZ), 
                  AppSettings.currentUserId + "", 
                  "30", 
                  "(import) " + new BracketedList((short) 4, sqlLinks).formatItems());                                                
                 
               // The flag is true when the sut has at least one link after the insert, existing or
               // new; for example, 1 existing plus 0 created gives true.
               TriggerCoverageProcessor.processItem(null, null, previousSutNodeId, (existingSqlLinks.size() + createdNumberOfLinks) > 0);
            }
            
            // -------------------------|
            // reset vector of requests |
            // -------------------------|
            
            previousSutNodeId = currentSutNodeId;
            // The current row's requirement opens the new batch, because its sut is the one that
            // caused the write.
            sqlLinks = new Vector<Integer>();

            // -----------------------------------------|
            // keep current id to be processed next     |
            // -----------------------------------------
               
            sqlLinks.add(currentRequirementNodeId);            
         }
         else
         {              
            // Same sut as the open batch, or the first resolved row: the requirement id is added
            // and nothing is written yet.
            previousSutNodeId = currentSutNodeId;
            
            sqlLinks.add(currentRequirementNodeId);
         }
      }
                    
      // The state is read once more, so a stop after the last row also prevents the final write.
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
         // The remaining batch for the last sut is written with the same steps as inside the loop.
         started = true;
         
         // ----------------------|
         // process remaining ids |    
         // ----------------------|
         
         if (previousSutNodeId > 0 && sqlLinks.size() > 0)               
         {                                                      
            // Skipped when no row resolved both ids, because previousSutNodeId is then still -1
            // and the batch is empty.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, 
                  "#thread import #  ", "Creating SQL Links " + previousSutNodeId + " - " + sqlLinks + "...");     
                     
            params = new Vector<String>();
            
            params.add(previousSutNodeId + "");               

            // --------------------------------------------------------|
            // get a list of existing links for this requirement-sut set
            // --------------------------------------------------------               
                     
            sqlLinksList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRequirementsLinkedToSuts(0,               
               params, 
               AppSettings.currentTimetagId + "")), "//object/@id");
            
            existingSqlLinks = new Vector<Integer>();
             
            for (int i = 0; i < sqlLinksList.getLength(); i++)
            {
               existingSqlLinks.add(Integer.parseInt(sqlLinksList.item(i).getNodeValue()));
            }
            
            sqlLinks.removeAll(existingSqlLinks);
                        
            // ------------------------------------------------------------------------|
            // create SQL-Links
            // ------------------------------------------------------------------------
              
            createdNumberOfLinks = ServiceLocator.getInserter().insertSutRequirementLink(integratedConnectorId,
                  sqlLinks,                           
                  previousSutNodeId + "");            
           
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
                                  
               ServiceLocator.getInserter().insertChange("11", 
                  previousSutNodeId + "", 
                  CCalendarUtils.calendarToString(rightNowTZ), 
                  AppSettings.currentUserId + "", 
                  "30", 
                  "(import) " + new BracketedList((short) 4, sqlLinks).formatItems());                                                
                 
               TriggerCoverageProcessor.processItem(null, null, previousSutNodeId, (existingSqlLinks.size() + createdNumberOfLinks) > 0);
            } 
         }           
      }     
      else
      {
         // Any state other than 4, 1 or 2 ends the import here, without writing the last batch.
         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "cancel creating links..."); 
         return;
      }        
   }   
}
