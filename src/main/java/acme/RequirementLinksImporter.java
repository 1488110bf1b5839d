/*
 * Imports requirement-to-requirement links from one sheet in a SwingWorker background thread for
 * the ImportThread2 that owns it. Each row gives a source requirement as path and name in columns
 * 0 and 1, and a target in columns 2 and 3. Both are turned into ids through the requirement
 * search index, an exact tree-path match and per-import caches. Targets are collected while
 * consecutive rows share a source. When the source changes, and once after the loop, the batch
 * minus the ids already linked is inserted and a change record is written. The owner's shared
 * state is polled before every row and set to 4 at the end.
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

// ---------------------------------------------------------------------------------------------------------------------
class RequirementLinksImporter extends SwingWorker {
  // ---------------------------------------------------------------------------------------------------------------------
  final ImportThread2 owner;
  // ---------------------------------------------------------------------------------------------------------------------
  boolean started = false;
  /**
   * done() passes these counters to showImportStatus. createdCount or failedCount grows by the
   * whole batch size after each insert attempt.
   */
  int createdCount;

  int failedCount;
  int totalLinks;
  int totalRows;

  // ---------------------------------------------------------------------------------------------------------------------
  RequirementLinksImporter(ImportThread2 thread) {
    super();
    owner = thread;
  } // ---------------------------------------------------------------------------------------------------------------------
  
  // ---------------------------------------------------------------------------------------------------------------------
  @Override
  public Object doInBackground() {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "--------------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "importing links requirements-requirements...");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "--------------------------------------------");

    // Because started is set before importLinks runs, a state of 1 seen during the import already
    // stops the row loop.
    started = true;
    importLinks(owner.file, owner.lastRow);
    // This runs whatever importLinks did, including an early return for a missing connector or
    // sheet.
    owner.message = "refreshing trees...";

    if (AppContext.showGrid) {
      AppSettings.contentPanel.refreshRequirementTree(false);
    }

    // The state is set and notified while holding its monitor, so a thread waiting on owner.state
    // wakes once the import ends. Calling notify without that monitor would throw
    // IllegalMonitorStateException.
    synchronized (owner.state) {
      owner.state.setState((short) 4);
      owner.state.notify();
    }

    // Both this method and done() count down, each only while the count is above zero. With a
    // latch of 1, this call releases it and done() then skips.
    if (owner.doneLatch != null && owner.doneLatch.getCount() > 0) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
      owner.doneLatch.countDown();
    }

    return null;
  } // ---------------------------------------------------------------------------------------------------------------------

  // ---------------------------------------------------------------------------------------------------------------------
  @Override
  public void done() {
    // SwingWorker calls done() on the event dispatch thread after doInBackground returns, so the
    // status is shown from that thread.
    ImportTaskUtils.showImportStatus("import.excel.Links_requirements_requirements",
      createdCount, failedCount, totalLinks, totalRows);

    if (owner.doneLatch != null && owner.doneLatch.getCount() > 0) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DONE)");
      owner.doneLatch.countDown();
    }
  }

  // ---------------------------------------------------------------------------------------------------------------------
  public void importLinks(File file, int lastRow) {
    Calendar cal;

    // A negative index stops the import before the workbook is opened. Otherwise the same id is
    // passed as both connector arguments of every relation insert.
    int sqlConnectorId = RequirementUtils.findIntegratedConnectorIndex();
    if (sqlConnectorId < 0) {
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Could import if there is no Integrated connector configured!");
      return;
    }

    Sheet sheet = null;
    try {
      WorkbookSettings ws = new WorkbookSettings();
      // Cell text in the workbook is decoded with the Cp1252 code page.
      ws.setEncoding("Cp1252");

      // An unreadable workbook only prints the stack trace; sheet stays null and no row is read.
      Workbook workbook = Workbook.getWorkbook(file, ws);

      // owner.sheetIndex chooses the sheet. Any exception here leaves sheet null.
      sheet = workbook.getSheet(owner.sheetIndex);
    }
    catch (BiffException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Returning here leaves both counters at 0. doInBackground still sets state 4 and counts down
    // the latch.
    if (sheet == null) {
      return;
    }

    // for each line in excel, get the requirements ids and create the links that don't exist yet

    HashMap hashMapRequirementPathId = new HashMap();
    // Both caches map the key "path/name" to a requirement id, one for sources and one for
    // targets, so repeated rows skip the tree scan.
    HashMap hashMapRequirement2PathId = new HashMap();
    // previousReqId is the source of the pending batch, and -1 means no batch yet. integerVector
    // holds that batch's target ids.
    int previousReqId = -1;
    // collect the links of the same source requirement
    Vector integerVector = new Vector();
    int requirement1Id = 0;
    int requirement2Id = 0;

    String requirement1Path;
    String requirement2Path;
    String requirement1Name;
    String requirement2Name;
    // An empty path cell reuses the last non-empty one. For example, rows ("Bugs-1/sub-1",
    // "REQ_1") then ("", "REQ_2") resolve the second source as "Bugs-1/sub-1/REQ_2".
    String lastReq1Path = "";
    String lastReq2Path = "";

    // Row 0 is never read. Rows 1 through lastRow inclusive are processed, and progress advances
    // for every row, including skipped ones.
    for(int row=1; row <= lastRow; row++) {      
      owner.progressValue++;
     
      Cell cell1 = sheet.getCell(0, row);
      Cell cell2 = sheet.getCell(1, row);
      Cell cell3 = sheet.getCell(2, row);
      Cell cell4 = sheet.getCell(3, row);

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "----------------------------- row " + row + " ---------------------------------");

      // The state is read under its monitor each row. State 4, or 1 after start, breaks to the
      // final flush check. State 2 processes the row. Any other value returns without flushing the
      // pending batch.
      short state;
      synchronized (owner.state) {
        state = owner.state.getState();
      }

      if (state == 4 || (started && state == 1)) {
        break;
      }

      if (state == 2) {
        started = true;

        requirement1Path = cell1.getContents().trim();
        requirement1Name = cell2.getContents().trim();
        // Bugs-1/sub-1
        String requirement1PathWithoutSlash = CFileUtils.removeEndingSlashOrBackslashInPath(requirement1Path);
        // A path that is empty after trimming and slash removal falls back to lastReq1Path.
        if (requirement1PathWithoutSlash.length() > 0) {
          lastReq1Path = requirement1PathWithoutSlash;
        }
        else {
          requirement1PathWithoutSlash = lastReq1Path;
        }

        // an empty name keeps the source requirement of the previous row
        if (requirement1Name.length() != 0) {
          // check if the requirement already in list
          if (hashMapRequirementPathId.get(requirement1PathWithoutSlash + "/" + requirement1Name) != null) {
            // The id comes from the cache, so the search index is not consulted for this source
            // again.
            requirement1Id = (Integer) hashMapRequirementPathId.get(requirement1PathWithoutSlash + "/" + requirement1Name);
          }
          else {
            // get the requirement id from path
            Vector<FilterableTreeNode> list = (Vector) AppContext.getRequirementSearchIndex().get(requirement1Name); // all the req with name REQ_2

            // Setting -1 before continue also makes following rows with an empty source name skip,
            // because they reuse requirement1Id.
            if (list == null) { // req does not exist in treeIndex
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Couldn't find requirement \"" +
                  requirement1Name + "\" in the tree! skipping current row...");
              requirement1Id = -1;
              continue;
            }

            // Only type-4 nodes whose full path matches exactly are kept. For example, path
            // "Bugs-1/sub-1" and name "REQ_2" must equal "//Bugs-1/sub-1/REQ_2". If several nodes
            // match, the last one wins.
            requirement1Id = -1;
            for (int j = 0; j < list.size(); j++) {
              FilterableTreeNode treeNode = list.get(j);
              NodeInfo2 info = (NodeInfo2) treeNode.getUserObject();

              short type = info.getType();
              String path = ObjectTreeManager.getNodePath(treeNode);
              if (type == 4 && path.equals("//" + requirement1PathWithoutSlash + "/" + requirement1Name)) {
                requirement1Id = info.getId();
                hashMapRequirementPathId.put(requirement1PathWithoutSlash + "/" + requirement1Name, requirement1Id);
              }
            }

            // No exact match leaves requirement1Id at -1, so later empty-name rows are skipped as
            // well.
            if (requirement1Id < 0) {
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Couldn't find requirement with full path \"" +
                  requirement1PathWithoutSlash + "/" + requirement1Name + "\" in the tree! skipping current row...");
              continue;
            }
          }
        }
        // This skips a row with an empty source name when no earlier row resolved a source,
        // because requirement1Id is still its initial 0, or still -1 after a failed lookup.
        if (requirement1Id <= 0) {
          continue;
        }

        // check if the requirement already in list
        requirement2Path = cell3.getContents().trim();
        requirement2Name = cell4.getContents().trim();
        // Bugs-1/sub-1
        String requirement2PathWithoutSlash = CFileUtils.removeEndingSlashOrBackslashInPath(requirement2Path);
        // The target path falls back the same way as the source path. Unlike the source, an empty
        // target name is still looked up.
        if (requirement2PathWithoutSlash.length() > 0) {
          lastReq2Path = requirement2PathWithoutSlash;
        }
        else {
          requirement2PathWithoutSlash = lastReq2Path;
        }

        // A cached target id skips the search index lookup and the tree scan.
        if (hashMapRequirement2PathId.get(requirement2PathWithoutSlash + "/" + requirement2Name) != null) {
          requirement2Id = (Integer) hashMapRequirement2PathId.get(requirement2PathWithoutSlash + "/" + requirement2Name);
        }
        else {
          // get the requirement id from full path
          Vector<FilterableTreeNode> list = (Vector) AppContext.getRequirementSearchIndex().get(requirement2Name); // all the req with name REQ_2          

          // Skipping the row here leaves the pending batch untouched.
          if (list == null) { // req does not exist in treeIndex
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Couldn't find requirement2 name \"" +
                requirement2Name + "\" in the tree! skipping current row...");
            continue;
          }

          // Same exact-path scan as for the source, filling the target cache.
          requirement2Id = -1;
          for (int j = 0; j < list.size(); j++) {
            FilterableTreeNode treeNode = list.get(j);
            NodeInfo2 info = (NodeInfo2) treeNode.getUserObject();

            short type = info.getType();
            String path = ObjectTreeManager.getNodePath(treeNode);
            if (type == 4 && path.equals("//" + requirement2PathWithoutSlash + "/" + requirement2Name)) {
              requirement2Id = info.getId();
              hashMapRequirement2PathId.put(requirement2PathWithoutSlash + "/" + requirement2Name, requirement2Id);
              System.err.println("          hashMapRequirement2PathId=" + hashMapRequirement2PathId);
            }
          }

          if (requirement2Id < 0) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Couldn't find requirement2 with full path \"" +
                requirement2PathWithoutSlash + "/" + requirement2Name + "\" in the tree! skipping current row...");
            continue;
          }

        }

        // The pending batch is flushed only when a different source appears. For example, rows
        // A→X, A→Y, B→Z flush [X, Y] for A at the third row and start [Z] for B. A source that
        // comes back later gets a separate batch.
        if (previousReqId > 0 && integerVector.size() > 0 && previousReqId != requirement1Id) {
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Creating SQL Links " + previousReqId + " - " + integerVector + "...");

          Vector args = new Vector();
          args.add("" + previousReqId);

          // This fetches the ids already linked to the previous source at the current timetag,
          // read from the "//object/@id" attributes and parsed as ints.
          NodeList nodeObjList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(
            ServiceLocator.getReader().getLinkedObjects(0, args, "" + AppSettings.currentTimetagId)), "//object/@id");

          Vector<Integer> existingIdList = new Vector();
          for (int i = 0; i < nodeObjList.getLength(); i++) {
            existingIdList.add(Integer.parseInt(nodeObjList.item(i).getNodeValue()));
          }

          // Dropping the existing ids means only new links are inserted. If every target is
          // already linked, the batch is empty and counts as success when the inserter returns 0.
          integerVector.removeAll(existingIdList);

          // Any mismatch between the insert result and the batch size counts the whole batch as
          // failed and writes no change record.
          if (ServiceLocator.getInserter().insertRequirementRelation(sqlConnectorId, sqlConnectorId, integerVector, "" + previousReqId) != integerVector.size()) {
            failedCount +=integerVector.size();
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Problem during link creation...");
          }
          else {
            createdCount+=integerVector.size();
            cal = CCalendarUtils.getTimezonedInstance();
            // The change record is keyed by the previous source id and carries a timezone-adjusted
            // timestamp, the current user and the inserted target ids formatted by BracketedList.
            ServiceLocator.getInserter().insertChange("4",
              String.valueOf(previousReqId),
              CCalendarUtils.calendarToString(cal),
              String.valueOf(AppContext.currentUserId),
              "30",
              "(import) " + (new BracketedList((short) 4, integerVector)).formatItems()
            );
          }

          // The new batch starts with the current row's target under the new source.
          previousReqId = requirement1Id;
          integerVector = new Vector();
          integerVector.add(requirement2Id);
        }
        else {
          // This covers the first resolved row and every row with the same source as the batch.
          previousReqId = requirement1Id;
          integerVector.add(requirement2Id);
        }

      }
      else {
        // The pending batch is dropped, and no final insert happens.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "cancel creating links...");
        return;
      }
    } // end for loop

    // The state is checked again after the loop, so a stop during the last rows skips the final
    // flush.
    short state;
    synchronized (owner.state) {
      state = owner.state.getState();
    }

    if (state == 4 || (started && state == 1)) {
      return;
    }

    if (state == 2) {
      started = true;

      // The last batch is flushed the same way as in the loop: existing links are removed, then
      // the rest are inserted or counted as failed.
      if (previousReqId > 0 && integerVector.size() > 0) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Creating SQL Links " + previousReqId + " - " + integerVector + "...");

        Vector args = new Vector();
        args.add("" + previousReqId);

        NodeList nodeObjList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(
          ServiceLocator.getReader().getLinkedObjects(0, args, "" + AppSettings.currentTimetagId)), "//object/@id");

        Vector<Integer> existingIdList = new Vector();
        for (int i = 0; i < nodeObjList.getLength(); i++) {
          existingIdList.add(Integer.parseInt(nodeObjList.item(i).getNodeValue()));
        }

        integerVector.removeAll(existingIdList);

        if (ServiceLocator.getInserter().insertRequirementRelation(sqlConnectorId, sqlConnectorId, integerVector, "" + previousReqId) != integerVector.size()) {
            failedCount +=integerVector.size();
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Problem during link creation...");
        }
        else {
          createdCount+=integerVector.size();
          cal = CCalendarUtils.getTimezonedInstance();
          ServiceLocator.getInserter().insertChange("4",
            String.valueOf(previousReqId),
            CCalendarUtils.calendarToString(cal),
            String.valueOf(AppContext.currentUserId),
            "30",
            "(import) " + (new BracketedList((short) 4, integerVector)).formatItems()
          );
        }
      }
    }
    else {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "cancel creating links...");
      return;
    }
  } // ---------------------------------------------------------------------------------------------------------------------

} // RequirementLinksImporter
