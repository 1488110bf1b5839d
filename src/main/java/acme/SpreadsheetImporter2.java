/*
 * Reads one sheet of an Excel workbook through jxl and creates requirement-to-test links through
 * the integrated connector. Each row names a requirement folder and name in columns 0 and 1 and a
 * test section, folder and name in columns 2 to 4. Blank folder or section cells reuse the last
 * valid value, and ids looked up in the database are cached by full name. Test ids pile up while
 * consecutive rows keep the same requirement; on each requirement change and after the last row,
 * the unlinked ids are inserted, a change record written and the requirement synced.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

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

import org.w3c.dom.NodeList;

public class SpreadsheetImporter2 implements ImportTask {
  private final File file;
  private final int sheetIndex;
  private final int rowCount;
  private final short sourceType;
  private final String userName;
  private final Vector selectedIds;
  private final CLocalization localization;
  private final String sessionToken;
  /**
   * Incremented for every row visited by importRows, including rows that are skipped.
   */
  int rowsProcessed;
  Hashtable attributeTypes;
  Hashtable valueCache;
  boolean cancelled;
  /**
   * Counted per test id: a whole pending group goes to linksFailed when the insert count does not
   * match.
   */
  public int linksCreated;
  public int linksFailed;
  public int skippedCount;
  public int errorCount;
  

  /**
   * Only stores the arguments; the import itself runs in importRows.
   */
  public SpreadsheetImporter2(File excelFile, int sheetNumber, int rowsTotal, short dataSource, String user, Vector ids, CLocalization localization, String sessionToken) {
    rowsProcessed = 0;
    attributeTypes = null;
    valueCache = null;
    cancelled = false;
    
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
    
    file = excelFile;
    sheetIndex = sheetNumber;
    rowCount = rowsTotal;
    sourceType = dataSource;
    userName  = user;
    
    selectedIds = ids;
    this.localization = localization;
    this.sessionToken = sessionToken;
  }
	
  
  public void importRows()
  {
    int integratedConnectorIndex = RequirementUtils.findIntegratedConnectorIndex();
    // Without an integrated connector the method returns before opening the file.
    if (integratedConnectorIndex < 0) {
      CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "#thread import #  ", "Could import if there is no Integrated connector configured!");
      return;
    }
    
    Sheet sheet1 = null;
    try {
      WorkbookSettings encoding = new WorkbookSettings();
      encoding.setEncoding("Cp1252");
      sheet1 = Workbook.getWorkbook(file, encoding).getSheet(sheetIndex);
    } catch (BiffException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Any failure to open the workbook or get the sheet is only printed; sheet1 stays null and the
    // method returns here with nothing imported.
    if (sheet1 == null) {
      return;
    }
    
    
    // Caches from full name to database id, so a name repeated on later rows is looked up only
    // once; the test key also includes the section.
    HashMap reqFullNameToId = new HashMap();
    HashMap testFullNameToId = new HashMap();
    
    Vector reqTestIds = new Vector();
    // previousRequirementId is the requirement owning the pending reqTestIds; -1 means none yet,
    // and no flush happens until it is positive.
    int previousRequirementId = -1;
    int requirementId = 0;
    int testId = 0;
    
    String reqTreeRelPathFromRow = "";
    String reqTreeRelPath = "";
    int reqFolderId = -1;
    
    String testSectionFromRow = "";
    String testTreeRelPathFromRow = "";
    String testTreeRelPath = "";
    int testFolderId = -1;
    
    // Rows 1 to rowCount inclusive are read, so row 0 is never read and rowCount is the index of
    // the last row.
    for (int i = 1; i <= rowCount; i++) {
      rowsProcessed++;
      Cell cell = sheet1.getCell(0, i);
      Cell reqNameCell = sheet1.getCell(1, i);
      Cell testSectionCell = sheet1.getCell(2, i);
      Cell testPathCell = sheet1.getCell(3, i);
      Cell testNameCell = sheet1.getCell(4, i);
      
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread import #  ", "----------------------------- row "+i+" ---------------------------------");
      

      String reqTreeRelPathFromRow2 = cell.getContents().trim();
      String reqNameFromRow = reqNameCell.getContents().trim();
      // Stripping a trailing slash or backslash lets "Reqs/A/" and "Reqs/A" hit the same folder
      // and cache key.
      reqTreeRelPath = CFileUtils.removeEndingSlashOrBackslashInPath(reqTreeRelPathFromRow2);
      
      int actualLinePrType = -1;
      int reqRowFolderId;
      int testId2;
      if (reqTreeRelPath.length() > 0) {
        reqRowFolderId = TreeNotifier.findFolderIdByPath(reqTreeRelPath, 3);
        // An unknown folder skips the whole row and leaves the remembered folder as it was.
        if (reqRowFolderId <= 0) {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find folder with full path \""+reqTreeRelPath+"\" in the tree! skipping current row...");
          continue;
        }
        reqTreeRelPathFromRow = reqTreeRelPath;
        reqFolderId = reqRowFolderId;
      } else {
        // an empty path cell reuses the last valid requirement folder
        reqTreeRelPath = reqTreeRelPathFromRow;
        // If no earlier row had a valid path, reqFolderId is still -1 and the lookup below runs
        // with folder_id "-1".
        reqRowFolderId = reqFolderId;
      }
      


      // A blank requirement name keeps requirementId from the previous row, so the row's test
      // joins the same pending group: a row naming R1 with test T1 followed by a row with only
      // test T2 gathers both under R1.
      if (reqNameFromRow.length() > 0) {
        Integer reqIdObj = null;
        if ((reqIdObj = (Integer)reqFullNameToId.get(reqTreeRelPath + "/" + reqNameFromRow)) == null) {
          int foundRequirementId = ServiceLocator.getReader().findId("table_req_int", "requirement_name", reqNameFromRow, "folder_id", ""+reqRowFolderId);
          // A requirement not found skips the row without touching the pending group.
          if (foundRequirementId <= 0) {
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find requirement with full path \""+reqTreeRelPath+"/"+reqNameFromRow+"\" in the tree! skipping current row...");
            continue;
          }
          CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "#thread import #  ", "requirement "+reqNameFromRow+" exists (id="+foundRequirementId+")");
          requirementId = foundRequirementId;
          reqFullNameToId.put(reqTreeRelPath + "/" + reqNameFromRow, Integer.valueOf(requirementId));
        } else {
          requirementId = reqIdObj.intValue();
        }
      }
      


      String testSectionFromRow2 = testSectionCell.getContents().trim();
      String testTreeRelPathFromRow2 = testPathCell.getContents().trim();
      String testNameFromRow = testNameCell.getContents().trim();
      testTreeRelPath = CFileUtils.removeEndingSlashOrBackslashInPath(testTreeRelPathFromRow2);
      
      // A blank section reuses the last non-blank one; the section only enters the cache key,
      // while the database lookup uses test name and folder alone.
      if (testSectionFromRow2.length() > 0) {
        testSectionFromRow = testSectionFromRow2;
      } else {
        testSectionFromRow2 = testSectionFromRow;
      }
      

      int testRowFolderId;
      if (testTreeRelPath.length() > 0) {
        // Same folder rule as for requirements, with 5 in place of 3 as the second argument.
        testRowFolderId = TreeNotifier.findFolderIdByPath(testTreeRelPath, 5);
        if (testRowFolderId <= 0) {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find folder with full path \""+testTreeRelPath+"\" in the tree! skipping current row...");
          continue;
        }
        testTreeRelPathFromRow = testTreeRelPath;
        testFolderId = testRowFolderId;
      } else {
        // an empty path cell reuses the last valid test folder
        testTreeRelPath = testTreeRelPathFromRow;
        testRowFolderId = testFolderId;
      }
      
      Integer testIdObj = null;
      if ((testIdObj = (Integer)testFullNameToId.get(testSectionFromRow2 + "/" + testTreeRelPath + "/" + testNameFromRow)) == null) {
        testId2 = ServiceLocator.getReader().findId("table_test", "test_name", testNameFromRow, "folder_id", ""+testRowFolderId);
        if (testId2 <= 0) {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find test with full path \""+testTreeRelPath+"/"+testNameFromRow+"\" in the tree! skipping current row...");
          continue;
        }
        CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "#thread import #  ", "Test "+testNameFromRow+" exists (id="+testId2+")");
        testFullNameToId.put(testSectionFromRow2 + "/" + testTreeRelPath + "/" + testNameFromRow, Integer.valueOf(testId2));
      } else { testId2 = testIdObj.intValue();
      }
      

      // the links of a requirement are written once the rows move on to another requirement
      if ((previousRequirementId > 0) && (reqTestIds.size() > 0) && (previousRequirementId != requirementId))
      {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread import #  ", "Creating SQL Links "+previousRequirementId+" - "+reqTestIds+"...");
        
        Vector requirementIds = new Vector();
        requirementIds.add(""+previousRequirementId);
        // Ids already linked to the requirement are read from the connector's XML as every
        // //object/@id and removed from the pending list, so only new links are inserted: pending
        // 5, 7, 9 with 7 already linked inserts 5 and 9 and expects a count of 2.
        NodeList attrList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLinkedObjectsXml(integratedConnectorIndex, requirementIds, sessionToken)), "//object/@id");
        Vector alreadyLinkedIds = new Vector();
        for (int j = 0; j < attrList.getLength(); j++) {
          alreadyLinkedIds.add(Integer.valueOf(Integer.parseInt(attrList.item(j).getNodeValue())));
        }
        reqTestIds.removeAll(alreadyLinkedIds);
        
        int createdCount = ServiceLocator.getInserter().insertRequirementTestLink(integratedConnectorIndex, reqTestIds, ""+previousRequirementId);
        // On a count mismatch the change record and the sync are skipped for this requirement.
        if (createdCount != reqTestIds.size()) {
          linksFailed += reqTestIds.size();
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Problem during link creation...");
        } else {
          linksCreated += reqTestIds.size();
          Calendar ts = CCalendarUtils.getTimezonedInstance();
          // The change record lists the newly linked ids formatted as a BracketedList, prefixed
          // with "(import) ".
          ServiceLocator.getInserter().insertChange("4", ""+previousRequirementId, CCalendarUtils.calendarToString(ts), userName, "40", "(import) "+new BracketedList((short)6, reqTestIds).formatItems());
          // The flag passed is true when the requirement has at least one link after the insert,
          // counting old and new.
          RequirementUtils.syncRequirement(previousRequirementId, alreadyLinkedIds.size() + createdCount > 0, localization, sessionToken);
        }
        


        // The current row already belongs to the new requirement, so its test starts the next
        // pending list.
        previousRequirementId = requirementId;
        reqTestIds = new Vector();
        reqTestIds.add(Integer.valueOf(testId2));
      } else {
        previousRequirementId = requirementId;
        reqTestIds.add(Integer.valueOf(testId2));
      }
    }
    
    // Flushes the last group, which no requirement change follows, with the same steps as the
    // flush inside the loop.
    if ((previousRequirementId > 0) && (reqTestIds.size() > 0))
    {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread import #  ", "Creating SQL Links "+previousRequirementId+" - "+reqTestIds+"...");
      
      Vector requirementIds = new Vector();
      requirementIds.add(""+previousRequirementId);
      NodeList attrList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLinkedObjectsXml(integratedConnectorIndex, requirementIds, sessionToken)), "//object/@id");
      Vector alreadyLinkedIds = new Vector();
      for (int j = 0; j < attrList.getLength(); j++) {
        alreadyLinkedIds.add(Integer.valueOf(Integer.parseInt(attrList.item(j).getNodeValue())));
      }
      reqTestIds.removeAll(alreadyLinkedIds);
      
      int createdCount = ServiceLocator.getInserter().insertRequirementTestLink(integratedConnectorIndex, reqTestIds, ""+previousRequirementId);
      if (createdCount != reqTestIds.size()) {
        linksFailed += reqTestIds.size();
        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "#thread import #  ", "Problem during link creation...");
      } else {
        linksCreated += reqTestIds.size();
        Calendar ts = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("4", ""+previousRequirementId, CCalendarUtils.calendarToString(ts), userName, "40", "(import) "+new BracketedList((short)6, reqTestIds).formatItems());
        RequirementUtils.syncRequirement(previousRequirementId, alreadyLinkedIds.size() + createdCount > 0, localization, sessionToken);
      }
    }
  }
}
