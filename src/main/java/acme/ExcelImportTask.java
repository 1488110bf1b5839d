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

//======================================
public class ExcelImportTask implements ImportTask {
	//--------------------------------------
	public ExcelImportTask(File file, int sheetIndex, int rowCount, short typeId, String creator, Vector ids, CLocalization localization, String projectName) {
		// Only stores the arguments; the workbook is opened in importRows().
		CTraceUtils.trace((short) 3, AppContext.traceLevel,
				true, "#thread import #  ", "constructing importing thread...");

    this.file = file;
    this.sheetIndex = sheetIndex;
    this.rowCount = rowCount;
    this.typeId = typeId;
    this.creator = creator;
    this.selectedIds = ids;
    this.localization = localization;
    this.projectName = projectName;
  }

  //--------------------------------------
  private final File file;
  private final int sheetIndex;
  private final int rowCount;
  int processedRows = 0;
  Hashtable linksTable = null;
  /**
   * Running totals of link counts, kept across calls to importRows() because they are never reset.
   */
  public int linksCreated, linksFailed;
  public int unusedCount, reserved;
  Hashtable cache = null;
  boolean errorFlag = false;
  private final short typeId;
  private final String creator;
  private final Vector selectedIds;
  private final CLocalization localization;
  private final String projectName;
  
  //--------------------------------------
  public void importRows() {

  	// if no integration connector found
  	int connectorIndex = RequirementUtils.findIntegratedConnectorIndex();
  	// Without an integrated connector, links cannot be queried or created, so the whole import
  	// stops here.
  	if (connectorIndex < 0) {
  		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
  				"#thread import #  ", "Could import if there is no Integrated connector configured!");
  		return;
  	}

  	
    Sheet sheet = null;
    try {
      WorkbookSettings ws = new WorkbookSettings();
      // The workbook is read with the Windows-1252 encoding.
      ws.setEncoding("Cp1252");
      Workbook source = Workbook.getWorkbook(file, ws);
      // On any read error sheet stays null, and the import stops before reading rows.
      sheet = source.getSheet(sheetIndex);
    } catch(BiffException e) {
      e.printStackTrace();
    } catch(IOException e) {
      e.printStackTrace();
    } catch(Exception e) {
      e.printStackTrace();
    }
    if (sheet == null) {
      errorFlag = true;
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
          "#thread import #  ", "Could not read sheet " + sheetIndex + " of file " + file + "!");
      return;
    }
    
    // corresponding ids
    HashMap sut_ids = new HashMap();  
    HashMap req_ids = new HashMap();
    // -1 means no SUT has been collected yet; the flush only runs once this is positive.
    int lastSutId = -1;
    Vector linked_req_ids_against_last_sutId = new Vector();
    
    // parent folder- ids
    int sutId = 0, requirementId = 0, unusedRequirementId = 0;;
    int lastSutFolderId = -1, lastRequirementFolderId = -1;
    
    // path-ids (empty cells reuse the values of the previous rows)
    String projectPath = "", sutParentFolderPath = "", sutType = "", sut = "";
    String requirementParentFolderPath = "", requirement = "";

    // iterate over all rows (note: live data starts at row 1)
    for (int row = 1;  row <= rowCount; row++) {
    	// This counts skipped rows as well.
    	processedRows++;

      // Columns
      //1. Project Path
      //2. SUT Parent Folder Path
      //3. SUT Type
      //4. SUT Name
      //5. Requirement Parent Folder Path
      //6. Requirement Name
      
      Cell projectPathCell = sheet.getCell(0, row);
      Cell sutParentFolderPathCell = sheet.getCell(1, row);
      Cell sutTypeCell = sheet.getCell(2, row);
      Cell sutNameCell = sheet.getCell(3, row);
      Cell requirementParentFolderPathCell = sheet.getCell(4, row);
      Cell requirementNameCell = sheet.getCell(5, row);

      CTraceUtils.trace((short) 3, AppContext.traceLevel,
				  true, "#thread import #  ", "----------------------------- row " + row + " ---------------------------------");
      
      // rawProjectPath = what the user entered in the xls file
      String rawProjectPath = projectPathCell.getContents().trim();
      // rawSutParentFolderPath = what the user entered in the xls file
      String rawSutParentFolderPath = sutParentFolderPathCell.getContents().trim();
      // rawSutType = what the user entered in the xls file
      String rawSutType = sutTypeCell.getContents().trim();
      // sut
      sut = sutNameCell.getContents().trim();
      
      // trim ending slashes from rawSutParentFolderPath
      rawSutParentFolderPath = CFileUtils.removeEndingSlashOrBackslashInPath(rawSutParentFolderPath);
      
      // if defined, use the newly entered values, else reuse the previous ones
      if (rawProjectPath.length() > 0) {
      	projectPath = rawProjectPath;
      } else {
      	// rawProjectPath is refilled from the previous row so that it can be used in cache keys.
      	rawProjectPath = projectPath;
      }
      
      int sutFolderId;
      if (rawSutParentFolderPath.length() > 0) {
      	// The second argument chooses which tree is searched; requirements use 3 below.
      	sutFolderId = TreeNotifier.findFolderIdByPath(rawSutParentFolderPath, 2);
      	// A value of 0 or less means not found. The row is skipped and the last folder values are
      	// left unchanged.
      	if (sutFolderId <= 0) {
          // means folder not found in the tree
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
          		"#thread import #  ", 
        		  "Couldn't find folder with full path \"" + rawSutParentFolderPath + "\" in the tree! skipping current row...");
      		continue;
      	} else {
      		// found, assign values
      		sutParentFolderPath = rawSutParentFolderPath;
      		lastSutFolderId = sutFolderId;
      	}
      } else {
      	// sutParentFolderPath, lastSutFolderId remain the same
      	rawSutParentFolderPath = sutParentFolderPath;
      	sutFolderId = lastSutFolderId;
      }

      if (rawSutType.length() > 0) {
      	sutType = rawSutType;
      } // else sutType remains the same
      
      // next, process real data, first find SUT (if no SUT name is given, the previous SUT is kept)
      if (sut.length() != 0) {
        // check for SUT in cache first before trying to find a matching sut id
        if (sut_ids.get(rawProjectPath + "/" + rawSutParentFolderPath + "/" + sutType + "/" + sut) == null) {
          
          // The folder id is passed as a string.
          int tmpId = ServiceLocator.getReader().findSutId(sutType, sut, "" + sutFolderId);
          if (tmpId <= 0) {
            // means sut not found in the db
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
            		"#thread import #  ", 
          		  "Couldn't find sut with full path \"" + rawProjectPath + "/" + rawSutParentFolderPath + "/" + sutType + "/" + sut + "\" in the tree! skipping current row...");
        		// When the SUT is not found, the row is skipped. The previous sutId is not
        		// replaced.
        		continue;
          } else {
            // SUT already exists, sutId holds its id
          	sutId = tmpId;
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, 
             		"#thread import #  ", "SUT " + sutType + " " + sut + " already exists (id=" + sutId + ")");
            // save this information in our sut cache
            sut_ids.put(rawProjectPath + "/" + rawSutParentFolderPath + "/" + sutType + "/" + sut, sutId);
          }
        } else {
          // means sut found in cache, grab there its sutId
          sutId = ((Integer)sut_ids.get(rawProjectPath + "/" + rawSutParentFolderPath + "/" + sutType + "/" + sut)).intValue();
        }
      }
      
      // rawRequirementParentFolderPath = what the user entered in the xls file
      String rawRequirementParentFolderPath = requirementParentFolderPathCell.getContents().trim();
      // requirement
      requirement = requirementNameCell.getContents().trim();
      
      // trim ending slashes from rawRequirementParentFolderPath
      rawRequirementParentFolderPath = CFileUtils.removeEndingSlashOrBackslashInPath(rawRequirementParentFolderPath);

      int requirementFolderId;
      if (rawRequirementParentFolderPath.length() > 0) {
      	requirementFolderId = TreeNotifier.findFolderIdByPath(rawRequirementParentFolderPath, 3);
      	if (requirementFolderId <= 0) {
          // means folder not found in the tree
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
          		"#thread import #  ", 
        		  "Couldn't find folder with full path \"" + rawRequirementParentFolderPath + "\" in the tree! skipping current row...");
      		continue;
      	} else {
          // means found, assign values
      		requirementParentFolderPath = rawRequirementParentFolderPath;
      		lastRequirementFolderId = requirementFolderId;
      	}
      } else {
      	// requirementParentFolderPath, lastRequirementFolderId remain the same
      	rawRequirementParentFolderPath = requirementParentFolderPath;
      	requirementFolderId = lastRequirementFolderId;
      }
      
      // find Requirement
      
      // check for requirement in cache first before trying to find a matching requirementId
      if (req_ids.get(rawRequirementParentFolderPath + "/" + requirement) == null) {
        
        // The requirement is looked up by name inside the resolved folder of table_req_int.
        int tmpId = ServiceLocator.getReader().findRequirementId("table_req_int"
        		, "requirement_name", requirement 
        		, "folder_id", "" + requirementFolderId);
        if (tmpId <= 0) {
          // means requirement not found in the db
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
          		"#thread import #  ", 
        		  "Couldn't find requirement with full path \"" + rawRequirementParentFolderPath + "/" + requirement + "\" in the tree! skipping current row...");
      		continue;
        } else {
          // Requirement already exists, requirementId holds the id
        	requirementId = tmpId;
          CTraceUtils.trace((short) 2, AppContext.traceLevel, true, 
           		"#thread import #  ", "Requirement " + requirement + " already exists (id=" + requirementId + ")");
          // save this information in our sut cache
          sut_ids.put(rawRequirementParentFolderPath + "/" + requirement, requirementId);
        }
      } else {
        // means requirement found in cache, grab there its requirementId
      	requirementId = ((Integer)req_ids.get(rawRequirementParentFolderPath + "/" + requirement)).intValue();
      }

      // have we changed SUT ?
      if ((lastSutId > 0) && (linked_req_ids_against_last_sutId.size() > 0 && lastSutId != sutId)) {

        // do the actual batch add in the queue
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
        		true, "#thread import #  ", "Creating SQL Links " + lastSutId + " - " + linked_req_ids_against_last_sutId + "...");
        
        // find so as we don't re-add existing links
        // prepare Vector and search with it
        Vector v = new Vector();
        v.add("" + lastSutId);
        // Gets the ids already linked to lastSutId through the connector, read from the id
        // attribute of each object.
        NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(
        		CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().queryLinkedObjects(connectorIndex, v, projectName))
        		, "//object/@id");
        
        // initialize links with existing links
        Vector existingLinks = new Vector();
        for (int i = 0; i < nl.getLength(); i++) {
        	existingLinks.add(Integer.valueOf(Integer.parseInt(nl.item(i).getNodeValue())));
        }
        
        // remove already existing links
        linked_req_ids_against_last_sutId.removeAll(existingLinks);
        
        // create db table entries
        int linksSucceeded = ServiceLocator.getInserter().insertSutRequirementLink(connectorIndex, linked_req_ids_against_last_sutId, "" + lastSutId);
        // If only some links are created, the whole batch is counted as failed; the audit entry
        // and the coverage update are skipped.
        if (linksSucceeded != linked_req_ids_against_last_sutId.size()) {
          // means failed to create the links
        	linksFailed += linked_req_ids_against_last_sutId.size();
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
        			  "#thread import #  ", "Problem during link creation...");
        } else {
          // means links created successfully
        	linksCreated += linked_req_ids_against_last_sutId.size();
          
          // add audit trail for link creation
          Calendar cal = CCalendarUtils.getTimezonedInstance();
        	// Records one audit entry for the SUT that lists all the requirement ids just linked,
        	// with the current time.
        	ServiceLocator.getInserter().insertChange("11"
        			, "" + lastSutId
        			, CCalendarUtils.calendarToString(cal)
        			, creator
        			, "30"
        			, "(import) " + new BracketedList((short) 4, linked_req_ids_against_last_sutId).formatItems());
        	
        	// process sut item by its id, coverage
          if (existingLinks.size() + linksSucceeded > 0) {
          	// we have some attached requirements
          	TriggerCoverageProcessor.processItemById(lastSutId, true, localization, projectName);
          } else {
          	// no attached requirements
          	TriggerCoverageProcessor.processItemById(lastSutId, false, localization, projectName);
          }
        }

        // flush Vector
        lastSutId = sutId;
        // A new batch is started that already holds the current row's requirement, so it is not
        // lost.
        linked_req_ids_against_last_sutId = new Vector();
      	linked_req_ids_against_last_sutId.add(Integer.valueOf(requirementId));

      } else {
        // means same SUT still working, so add req id in the claim vector
      	lastSutId = sutId;
      	linked_req_ids_against_last_sutId.add(Integer.valueOf(requirementId));
      }
    }
    
    // last flush
    if ((lastSutId > 0) && (linked_req_ids_against_last_sutId.size() > 0)) {
    
      // do the actual batch add in the queue
      CTraceUtils.trace((short) 3, AppContext.traceLevel,
      		true, "#thread import #  ", "Creating SQL Links " + lastSutId + " - " + linked_req_ids_against_last_sutId + "...");
      
      // find so as we don't re-add existing links
      // prepare Vector and search with it
      Vector v = new Vector();
      v.add("" + lastSutId);
      NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(
      		CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().queryLinkedObjects(connectorIndex, v, projectName))
      		, "//object/@id");
      
      // initialize links with existing links
      Vector existingLinks = new Vector();
      for (int i = 0; i < nl.getLength(); i++) {
      	existingLinks.add(Integer.valueOf(Integer.parseInt(nl.item(i).getNodeValue())));
      }
      
      // remove already existing links
      linked_req_ids_against_last_sutId.removeAll(existingLinks);

      // create db table entries
      int linksSucceeded = ServiceLocator.getInserter().insertSutRequirementLink(connectorIndex, linked_req_ids_against_last_sutId, "" + lastSutId);
      if (linksSucceeded != linked_req_ids_against_last_sutId.size()) {
        // means failed to create the links
      	linksFailed += linked_req_ids_against_last_sutId.size();
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, 
      			  "#thread import #  ", "Problem during link creation...");
      } else {
        // means links created successfully
      	linksCreated += linked_req_ids_against_last_sutId.size();

        // add audit trail for link creation
        Calendar cal = CCalendarUtils.getTimezonedInstance();
      	ServiceLocator.getInserter().insertChange("11"
      			, "" + lastSutId
      			, CCalendarUtils.calendarToString(cal)
      			, creator
      			, "30"
          	, "(import) " + new BracketedList((short) 4, linked_req_ids_against_last_sutId).formatItems());
      	
      	// process sut item by its id, coverage
        if (existingLinks.size() + linksSucceeded > 0) {
        	// we have some attached requirements
        	TriggerCoverageProcessor.processItemById(lastSutId, true, localization, projectName);
        } else {
        	// no attached requirements
        	TriggerCoverageProcessor.processItemById(lastSutId, false, localization, projectName);
        }
      }
    }
    
  }
  
}
//======================================
