/*
 * Imports requirement-to-test links from one spreadsheet sheet on a background worker, then
 * reports the counts. doInBackground calls importLinks. importLinks reads each row's requirement
 * and test paths and resolves them to ids through the search indexes and per-import caches. It
 * gathers test ids per requirement, writes a group of links whenever the requirement changes, and
 * writes once more after the last row. Between rows it reads the shared thread state under that
 * object's lock and stops unless the state is 2. At the end doInBackground sets the state to 4,
 * and it and done each count the latch down while it is above zero.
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

class LinksImportWorker3 extends SwingWorker {
  /**
   * Set to true before importLinks runs, so the row loop's "started and state 1" test already
   * holds on the first row.
   */
  boolean started = false;
  /**
   * createdCount and failedCount grow by the size of each written link group and are read by done
   * for the status message.
   */
  int createdCount;
  int failedCount;
  int skippedCount;
  int totalCount;
  /**
   * Holds the file, the sheet index, the last row, the progress value, the message, the state and
   * the latch that this worker shares with the code that started it.
   */
  final ImportThread9 thread;

  LinksImportWorker3(ImportThread9 v) {
    thread = v;
  }

  /**
   * Order matters: import, refresh the trees only when the grid is shown, publish state 4 to
   * waiters, and release the latch last.
   */
  public Object doInBackground() {
    CTraceUtils.trace((short) 3, AppContext.traceLevel,
        true, "#thread import #  ",
        "-------------------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel,
        true, "#thread import #  ", "importing links requirements-tests...");
    CTraceUtils.trace((short) 3, AppContext.traceLevel,
        true, "#thread import #  ",
        "-------------------------------------");
    started = true;
    importLinks(thread.file, thread.endIndex);
    thread.message = "refreshing trees...";
    if (AppSettings.showGrid) {
      AppSettings.contentPanel.refreshSutTree(false, null, false);
      AppSettings.contentPanel.refreshRequirementTree(false);
      AppSettings.contentPanel.refreshSpecificationTree(false);
      AppSettings.contentPanel.refreshTestTree(false);
      AppSettings.contentPanel.refreshCampaignTree(false);
    }
    // notify must be called while holding the state object's monitor, or it throws
    // IllegalMonitorStateException; setting state 4 inside the same block lets a waiting thread
    // see it on wake-up.
    synchronized (thread.threadState) {
      thread.threadState.setState((short) 4);
      thread.threadState.notify();
    }
    // Both this method and done count down only while the count is above zero. With a latch of
    // one, whichever runs first releases it and the other only skips.
    if (thread.doneLatch != null && thread.doneLatch.getCount() > 0L) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel,
          true, "#thread import #  ",
          "MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
      thread.doneLatch.countDown();
    }
    return null;
  }

  /**
   * Runs after doInBackground has returned and shows the counters gathered by importLinks.
   */
  public void done() {
    ImportTaskUtils.showImportStatus("import.excel.Links_requirements_tests",
        createdCount, failedCount, skippedCount, totalCount);
    if (thread.doneLatch != null && thread.doneLatch.getCount() > 0L) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel,
          true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DONE)");
      thread.doneLatch.countDown();
    }
  }

  /**
   * Reads rows 1 to lastRowNum inclusive, so row 0 is never read. The method returns without
   * writing any link when no integrated connector exists or the sheet cannot be opened.
   */
  public void importLinks(File file, int lastRowNum) {
    int connectorIndex = RequirementUtils.findIntegratedConnectorIndex();
    if (connectorIndex < 0) {
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
          "#thread import #  ",
          "Could import if there is no Integrated connector configured!");
      return;
    }
    Sheet sheet = null;
    Workbook w;
    try {
      WorkbookSettings ws = new WorkbookSettings();
      ws.setEncoding("Cp1252");
      // The workbook is read as Cp1252; if opening fails, sheet stays null and no row is
      // read.
      w = Workbook.getWorkbook(file, ws);
      // thread.startIndex selects the sheet, not a starting row.
      sheet = w.getSheet(thread.startIndex);
    } catch (BiffException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (sheet == null) {
      return;
    }
    // Caches of resolved ids, keyed "path/name" for requirements and "path/dir/name" for tests, so
    // repeated rows skip the tree search.
    HashMap reqIds2 = new HashMap();
    HashMap testIds2 = new HashMap();
    // srcId3 is the requirement of the pending link group and stays -1 until a row is accepted;
    // ids holds that group's test ids.
    int srcId3 = -1;
    Vector ids = new Vector();
    int reqId = 0;
    int testId = 0;
    // The last non-empty cell values, so that a blank path or directory cell inherits the one from
    // the rows above.
    String oldReqPath2 = "";
    String oldTestPath2 = "";
    String oldTestDir2 = "";
    short threadState;
    for (int i2 = 1; i2 <= lastRowNum; i2++) {
      thread.progressValue++;
      Cell cellReqPath2 = sheet.getCell(0, i2);
      Cell cellReqName2 = sheet.getCell(1, i2);
      Cell cellTestPath2 = sheet.getCell(2, i2);
      Cell cellTestDir2 = sheet.getCell(3, i2);
      Cell cellTestName2 = sheet.getCell(4, i2);
      CTraceUtils.trace((short) 3,
          AppSettings.traceLevel, true, "#thread import #  ",
          "----------------------------- row " + i2
              + " ---------------------------------");
      // The state is read under its lock. State 4, or state 1 once started, breaks to the check
      // after the loop. Any state other than 2 returns at once, so the pending group is not
      // written.
      synchronized (thread.threadState) {
        threadState = thread.threadState.getState();
      }
      // && binds tighter than ||, so this reads as state 4 or (started and state 1).
      if (threadState == 4 || started && threadState == 1) {
        break;
      }
      if (threadState != 2) {
        CTraceUtils.trace((short) 3,
            AppSettings.traceLevel, true, "#thread import #  ",
            "cancel creating links...");
        return;
      }
      started = true;
      String reqPath2 = cellReqPath2.getContents().trim();
      String reqName2 = cellReqName2.getContents().trim();
      reqPath2 = CFileUtils
          .removeEndingSlashOrBackslashInPath(reqPath2);
      // For example, rows with paths "Reqs/A" and "" both resolve under "Reqs/A".
      if (reqPath2.length() > 0) {
        oldReqPath2 = reqPath2;
      } else {
        reqPath2 = oldReqPath2;
      }
      // an empty requirement name keeps the requirement of the previous row
      if (reqName2.length() != 0) {
        if (reqIds2.get(reqPath2 + "/" + reqName2) == null) {
          // The index returns every node with that name; only type 4 nodes whose tree path matches
          // are accepted, and the last match found wins.
          Vector vector10 = (Vector) AppSettings.getRequirementSearchIndex().get(reqName2);
          if (vector10 == null) {
            CTraceUtils.trace((short) 1,
                AppSettings.traceLevel, true, "#thread import #  ",
                "Couldn't find requirement \"" + reqName2
                    + "\" in the tree! skipping current row...");
            // reqId becomes -1, so following rows with a blank requirement name are skipped too
            // until a named requirement is found.
            reqId = -1;
            continue;
          }
          reqId = -1;
          for (int k = 0; k < vector10.size(); k++) {
            FilterableTreeNode ftNode = (FilterableTreeNode) vector10.get(k);
            NodeInfo2 refObj3 = ((NodeInfo2) ftNode.getUserObject());
            short refObjTypeId3 = refObj3.getType();
            String path2 = ObjectTreeManager.getNodePath(ftNode);
            if ((refObjTypeId3 == 4)
                && (path2.equals("//" + reqPath2 + "/" + reqName2))) {
              reqId = refObj3.getId();
              reqIds2.put(reqPath2 + "/" + reqName2, reqId);
            }
          }
          if (reqId < 0) {
            CTraceUtils.trace((short) 1,
                AppSettings.traceLevel, true, "#thread import #  ",
                "Couldn't find requirement with full path \"" + reqPath2
                    + "/" + reqName2
                    + "\" in the tree! skipping current row...");
            continue;
          }
        } else {
          reqId = ((Integer) reqIds2.get(reqPath2 + "/" + reqName2))
              .intValue();
        }
      }
      // This also skips rows with a blank name before any requirement was resolved, because reqId
      // is still 0 there.
      if (reqId <= 0) {
        continue;
      }
      String testPath2 = cellTestPath2.getContents().trim();
      String testDir2 = cellTestDir2.getContents().trim();
      String testName2 = cellTestName2.getContents().trim();
      testDir2 = CFileUtils
          .removeEndingSlashOrBackslashInPath(testDir2);
      // The test path and directory inherit from earlier rows when blank; the test name does not.
      if (testPath2.length() > 0) {
        oldTestPath2 = testPath2;
      } else {
        testPath2 = oldTestPath2;
      }
      if (testDir2.length() > 0) {
        oldTestDir2 = testDir2;
      } else {
        testDir2 = oldTestDir2;
      }
      if (testIds2.get(testPath2 + "/" + testDir2 + "/" + testName2) == null) {
        Vector vector10 = (Vector) AppSettings.getTestSearchIndex().get(testName2);
        if (vector10 == null) {
          CTraceUtils.trace((short) 1,
              AppSettings.traceLevel, true, "#thread import #  ",
              "Couldn't find test name \"" + testName2
                  + "\" in the tree! skipping current row...");
          continue;
        }
        testId = -1;
        for (int k = 0; k < vector10.size(); k++) {
          FilterableTreeNode ftNode = (FilterableTreeNode) vector10
              .get(k);
          NodeInfo2 refObj2 = ((NodeInfo2) ftNode.getUserObject());
          short refObjTypeId2 = refObj2.getType();
          String path2 = ObjectTreeManager.getNodePath(ftNode);
          // Only type 6 nodes match, with a path such as "//Tests/Suite/T1" for path "Tests",
          // directory "Suite" and name "T1".
          if ((refObjTypeId2 == 6)
              && (path2.equals("//" + testPath2 + "/" + testDir2
                  + "/" + testName2))) {
            testId = refObj2.getId();
            testIds2.put(testPath2 + "/" + testDir2 + "/" + testName2,
                testId);
          }
        }
        if (testId < 0) {
          CTraceUtils.trace((short) 1,
              AppSettings.traceLevel, true, "#thread import #  ",
              "Couldn't find test with full path \"" + testPath2 + "/"
                  + testDir2 + "/" + testName2
                  + "\" in the tree! skipping current row...");
          continue;
        }
      } else {
        testId = ((Integer) testIds2.get(testPath2 + "/" + testDir2
            + "/" + testName2)).intValue();
      }
      // links are flushed each time the requirement changes
      if ((srcId3 > 0) && (ids.size() > 0) && (srcId3 != reqId)) {
        CTraceUtils.trace((short) 3,
            AppSettings.traceLevel, true, "#thread import #  ",
            "Creating SQL Links " + srcId3 + " - " + ids + "...");
        Vector ids2 = new Vector();
        ids2.add("" + srcId3);
        // Fetches the tests already linked to srcId3 at the current timetag from the
        // "//object/@id" attributes. removeAll drops them, so only new links are inserted.
        NodeList objectNodes2 = CXmlDocumentFactory.getNodeObjListFromXPath(
            CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader()
                .getLinkedObjectsXml(
                    0, ids2, ""
                        + AppSettings.currentTimetagId)), "//object/@id");
        Vector existingTestIdsForSrcId2 = new Vector();
        for (int k = 0; k < objectNodes2.getLength(); k++) {
          existingTestIdsForSrcId2.add(Integer.valueOf(objectNodes2
              .item(k).getNodeValue()));
        }
        ids.removeAll(existingTestIdsForSrcId2);
        // The whole group counts as failed unless the inserter reports exactly as many successes
        // as ids.
        int successes = ServiceLocator.getInserter().insertRequirementTestLink(
            connectorIndex, ids, "" + srcId3);
        if (successes != ids.size()) {
          failedCount += ids.size();
          CTraceUtils.trace((short) 1,
              AppSettings.traceLevel, true, "#thread import #  ",
              "Problem during link creation...");
        } else {
          createdCount += ids.size();
          Calendar cal = CCalendarUtils.getTimezonedInstance();
          ServiceLocator.getInserter().insertChange(
              "4", "" + srcId3,
              CCalendarUtils.calendarToString(cal), ""
                  + AppSettings.currentUserId, "40",
              "(import) " + new BracketedList((short) 6, ids)
                  .formatItems());
          // + binds before >, so the flag is true when the requirement has any linked test after
          // this insert.
          RequirementUtils.syncRequirement(null, null, srcId3, existingTestIdsForSrcId2.size()
              + successes > 0);
        }
        // The new group starts with this row's test.
        srcId3 = reqId;
        ids = new Vector();
        ids.add(Integer.valueOf(testId));
      } else {
        // Same requirement, or no group pending yet: the test joins the current group.
        srcId3 = reqId;
        ids.add(Integer.valueOf(testId));
      }
    }
    synchronized (thread.threadState) {
      threadState = thread.threadState.getState();
    }
    // started is already true here, so this holds for every state except 4 and 1. State 2 writes
    // the last group; any other state only traces the cancel.
    if ((threadState != 4)
        && ((!started) || (threadState != 1))) {
      if (threadState == 2) {
        started = true;
        // Writes the final group the same way as the change of requirement inside the loop.
        if ((srcId3 > 0) && (ids.size() > 0)) {
          CTraceUtils.trace((short) 3,
              AppSettings.traceLevel, true, "#thread import #  ",
              "Creating SQL Links " + srcId3 + " - " + ids + "...");
          Vector ids2 = new Vector();
          ids2.add("" + srcId3);
          NodeList objectNodes2 = CXmlDocumentFactory.getNodeObjListFromXPath(
              CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader()
                  .getLinkedObjectsXml(
                      0, ids2, ""
                          + AppSettings.currentTimetagId)), "//object/@id");
          Vector existingTestIdsForSrcId2 = new Vector();
          for (int i3 = 0; i3 < objectNodes2.getLength(); i3++) {
            existingTestIdsForSrcId2.add(Integer.valueOf(objectNodes2
                .item(i3).getNodeValue()));
          }
          ids.removeAll(existingTestIdsForSrcId2);
          int successes3 = ServiceLocator.getInserter().insertRequirementTestLink(
              connectorIndex, ids, "" + srcId3);
          if (successes3 != ids.size()) {
            failedCount += ids.size();
            CTraceUtils.trace((short) 1,
                AppSettings.traceLevel, true, "#thread import #  ",
                "Problem during link creation...");
          } else {
            createdCount += ids.size();
            Calendar cal3 = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange(
                "4", "" + srcId3,
                CCalendarUtils.calendarToString(cal3), ""
                    + AppSettings.currentUserId, "40",
                "(import) " + new BracketedList((short) 6, ids)
                    .formatItems());
            RequirementUtils.syncRequirement(null, null, srcId3,
                existingTestIdsForSrcId2.size() + successes3 > 0);
          }
        }
        return;
      }
      CTraceUtils.trace((short) 3,
          AppSettings.traceLevel, true, "#thread import #  ",
          "cancel creating links...");
    }
  }
}
