/*
 * Reads rows of one spreadsheet sheet, resolves two specifications per row from folder paths and
 * names, and links the first specification to the second ones. Columns 0 and 1 give folder and
 * name of the first specification, columns 2 and 3 those of the second; a blank folder, or a blank
 * first name, reuses the value from the last resolved row. Rows are grouped by consecutive equal
 * first specification ids, and each group is written when the first id changes and once more after
 * the loop. Before writing, ids already linked are dropped, and the created and failed link counts
 * are left in public fields.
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

public class SheetImporter implements ImportTask {
    private final File             sourceFile;
    private final int              sheetIndex;
    private final int              rowLimit;
    private final short            specType;
    private final String           userName;
    private final Vector           entries;
    private final CLocalization    localization;
    private final String		   linkDescription;
    /**
     * Counts every row the loop enters, skipped rows included.
     */
    int rowsProcessed     = 0;
    Hashtable folderCache = null;
    Hashtable specCache   = null;
    boolean stopped       = false;
    // out params
    public int linksCreated;
    /**
     * Receives the whole group size whenever the inserted count differs from it; linksCreated
     * receives it when they match.
     */
    public int linkFailures;
    public int rowsSkipped;
    public int sheetsSeen;

    /**
     * Only stores its arguments; nothing is read until importRows is called.
     */
    public SheetImporter(File file, int sheetIndex, int rowLimit, short specType, String userName, Vector entries, CLocalization localization, String linkDescription) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "constructing importing thread...");
        this.sourceFile      = file;
        this.sheetIndex      = sheetIndex;
        this.rowLimit        = rowLimit;
        this.specType        = specType;
        this.userName        = userName;
        this.entries         = entries;
        this.localization    = localization;
        this.linkDescription = linkDescription;
    }

    public void importRows() {
        Workbook workbook = null;
        Sheet    sheet    = null;
        
        try {
            WorkbookSettings ws = new WorkbookSettings();
            // Cp1252 is the character encoding jxl uses to decode text in the workbook.
            ws.setEncoding("Cp1252");
            workbook = Workbook.getWorkbook(sourceFile, ws);
            // If opening fails, the exceptions are only printed and sheet stays null, so no row is
            // read.
            sheet = workbook.getSheet(sheetIndex);
        } catch (BiffException ex) {  
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
		}
        // Without a sheet nothing is imported and both link counters stay unchanged.
        if (sheet == null) {
            return;
        }
        
        
        HashMap  specification1;
        HashMap  specification2;
        int previousLinkFirstId;
        Vector   linkSecondIds;

        int      specId;                       // spec identified by 1st col + 2nd col
        int      spec2Id;                      // spec identified by 3rd col + 4th col
        // Last successfully found folder id and path for each column pair, reused when a later row
        // leaves the folder cell blank; -1 and empty before any success.
        int      lastTopLvlId;                   
        int      lastTopLvlId2;
        String   lastTopPath;
        String   lastTopPath2;

        
        // Map from "folderPath/specName" to specification id, so a repeated first specification is
        // looked up in the database only once.
        specification1 = new HashMap();
        specification2 = new HashMap();
        
        previousLinkFirstId = -1;                  // no link source yet
        // Second-specification ids collected for previousLinkFirstId since the first id last
        // changed.
        linkSecondIds           = new Vector();

    	specId        = 0;
        spec2Id       = 0;
        lastTopLvlId  = -1;
        lastTopLvlId2 = -1;
        lastTopPath = "";
        lastTopPath2 = "";
        
        // iterate through the rows of the sheet
            
        for (int row=1;row <= this.rowLimit; row++) {
    	        // Row 0 is never read; rows 1 to rowLimit inclusive are.
    	        rowsProcessed++;
            
    	        // jxl addresses cells as column first, then row.
    	        Cell cell0 = sheet.getCell(0, row);
    	        Cell cell1 = sheet.getCell(1, row);
    	        Cell cell2 = sheet.getCell(2, row);
    	        Cell cell3 = sheet.getCell(3, row);

    	        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "----------------------------- row " + row + " ---------------------------------");
  	 
    	        // 1st spec manipulation
    	        
    	        String parentFolderPath1        = cell0.getContents().trim();
    	        String specificationName        = cell1.getContents().trim();
    	        // Dropping a trailing slash or backslash makes "A/B/" and "A/B" give the same
    	        // folder lookup and cache key.
    	        String parentFolderPathWithout1 = CFileUtils.removeEndingSlashOrBackslashInPath(parentFolderPath1);

    	        int currentFolderId = -1;
    	        
    	        // A blank folder cell inherits the last found folder; a path that can't be found
    	        // skips the row and sets specId to -1, so a following row with a blank name is
    	        // skipped too instead of reusing an older id.
    	        if(parentFolderPathWithout1.length() > 0) {
    	        	
	    	        	currentFolderId = TreeNotifier.findFolderIdByPath(parentFolderPathWithout1, 4);	
	    	        
	    	        	if(currentFolderId > 0) {
	    	        		lastTopPath = parentFolderPathWithout1;
	    	        		lastTopLvlId = currentFolderId;
	    	        	}
	    	        	else {
	    	        		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Couldn't find folder with full path \"" + parentFolderPathWithout1 + "\" in the tree! skipping current row...");
	    	        		specId = -1;
	    	        		continue; 
	    	        	}
    	        }
    	        else {
    	        	currentFolderId = lastTopLvlId;
    	        	parentFolderPathWithout1 = lastTopPath;
    	        }
    	        
    	    // A blank name keeps specId from the previous row, so consecutive rows under one first
    	    // specification need only their first row filled in.
    	    if(specificationName.length() > 0) {
	
		    	if(specification1.get(parentFolderPathWithout1 + "/" + specificationName) == null) {
	
		    		// Looks up the id in table_spec by specification_name within folder_id; a
		    		// result of 0 or below skips the row.
		    		int specFound1 = ServiceLocator.getReader().findRecordId("table_spec", "specification_name", specificationName, "folder_id", "" + currentFolderId);
		    		
		    		if(specFound1 > 0) {

		    			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "specification " + specificationName + " exists (id=" + specFound1 + ")");
				        specId = specFound1;
				        specification1.put(parentFolderPathWithout1 + "/" + specificationName, specId);
		    		}
			        else {
		        		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Couldn't find specification with full path \"" + parentFolderPathWithout1 + "/" + specificationName + "\" in the tree! skipping current row...");
		        		specId = -1;
		        		continue; 
		        	}
	        }
	        else
	            	specId = (Integer)specification1.get(parentFolderPathWithout1 + "/" + specificationName);
	        
        }
    	    // Skips rows whose first specification is unresolved: -1 after a failed lookup, or 0
    	    // when no name has been given yet.
    	    if(specId <= 0)
    	    	continue;
        	        
    	        // 2nd spec manipulation
    	        
    	        String parentFolderPath2        = cell2.getContents().trim();
    	        String specificationName2       = cell3.getContents().trim();
    	        String parentFolderPathWithout2 = CFileUtils.removeEndingSlashOrBackslashInPath(parentFolderPath2);
    	        
    	        int currentFolderId2 = -1;
    	        
    	        // Same folder handling as for the first pair, but a failed lookup here leaves
    	        // specId and spec2Id unchanged.
    	        if(parentFolderPathWithout2.length() > 0) {
	    	        
    	        		currentFolderId2 = TreeNotifier.findFolderIdByPath(parentFolderPathWithout2, 4);
    	        	
		    	        if(currentFolderId2 > 0) {
		    	        		lastTopPath2 = parentFolderPathWithout2;
		    	        		lastTopLvlId2 = currentFolderId2;
	
		    	        }
		    	        else {
		    	    		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Couldn't find folder with full path \"" + parentFolderPathWithout2 + "\" in the tree! skipping current row...");
		    	    		continue; 
		    	        	}
    	        }
    	        else {
	    	        	currentFolderId2 = lastTopLvlId2;
	    	        	parentFolderPathWithout2 = lastTopPath2;
    	        }
    	        
    	        
    	        // The second name isn't checked for blank; the lookup uses whatever the cell
    	        // holds, and a failed lookup skips the row without touching the open group.
    	        if(specification2.get(parentFolderPathWithout2 + "/" + specificationName2) == null) {
    	        		
	    	        	int specFound2 = ServiceLocator.getReader().findRecordId("table_spec", "specification_name", specificationName2, "folder_id", "" + currentFolderId2);
		    	        	
			        if(specFound2 > 0) {

			        		CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "Specification2 " + specificationName2 + " exists (id=" + specFound2 + ")");
			        		spec2Id = specFound2;
				        specification1.put(parentFolderPathWithout2 + "/" + specificationName2, spec2Id);
			        }
			        else {
		        		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Couldn't find specification2 with full path \"" + parentFolderPathWithout2 + "/" + specificationName2 + "\" in the tree! skipping current row...");
		        		continue; 
		        	}
    	        }
    	        else {
    	            spec2Id = (Integer)specification2.get(parentFolderPathWithout2 + "/" + specificationName2);
    	    }
	            
    	        // Manage links
    	        
    	        // if you have already have something to make links with.. 
    	        
    	    if(previousLinkFirstId > 0 && linkSecondIds.size() > 0) {

    	    		// if firstId has changed, go for it:
    	    	if(previousLinkFirstId != specId) {
    	    		
    	    	        
    	            // Example: rows (A,X), (A,Y), (B,Z) collect [X,Y] for A; the third row writes
    	            // A's group and starts [Z] for B, which is written after the loop.
    	            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Creating SQL Links " + previousLinkFirstId + " - " + linkSecondIds + "...");
                    String objectId = "" + previousLinkFirstId; 
                            
                 	Vector allParam = new Vector();
                 	allParam.add("" + objectId);
                 	// Asks for the objects already linked to the first specification under this
                 	// link description; their ids come from the id attribute of every object
                 	// element.
                 	String descriptorResponseXml = ServiceLocator.getReader().getLinkedObjectsXml(allParam, this.linkDescription);
                 	
                    org.w3c.dom.Document xmldoc = CXmlDocumentFactory.createXMLDoc(descriptorResponseXml);
                    
                    String xpath =   "//object/@id";
                    NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(xmldoc, xpath);
                    Vector idsToBeRemoved = new Vector();
                    
                    for(int i=0; i < nodeList.getLength(); i++) {
                    		idsToBeRemoved.add(Integer.valueOf(Integer.parseInt(nodeList.item(i).getNodeValue())));
                    }
                    
                    // Drops ids that are already linked so only new links are inserted; removeAll
                    // matches by Integer equality.
                    linkSecondIds.removeAll(idsToBeRemoved);
                    
                    int linkCreated = ServiceLocator.getInserter().insertSpecificationRelation(linkSecondIds, objectId);
                      
                    // The inserted count is compared with the group size; a mismatch counts the
                    // whole group as failed and writes no change record.
                    if(linkCreated != linkSecondIds.size()) {

                    		linkFailures += linkSecondIds.size();
                			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Problem during link creation...");
                	    }
                    else {                    	
                    		linksCreated += linkSecondIds.size();
                        Calendar gc = CCalendarUtils.getTimezonedInstance();    		
		    			    // On success a change record with the user name, current time and
		    			    // formatted list of linked ids is written for the first specification.
		    			    ServiceLocator.getInserter().insertChange("5", objectId, CCalendarUtils.calendarToString(gc), this.userName, "20", "(import) " + new BracketedList((short) 5, linkSecondIds).formatItems());
    	    	        }
    	    	
    	    	// erase the previous linksecondids and put in the curren one
    	
    	    	previousLinkFirstId = specId;
                // A fresh Vector starts the new group, so the written one is not touched again.
                linkSecondIds = new Vector();
                linkSecondIds.add(Integer.valueOf(spec2Id));
    	    	}
    	    	else
    	    	{
       	            // Vector allows duplicates, so a second id repeated under the same first id is
       	            // added twice.
       	            linkSecondIds.add(Integer.valueOf(spec2Id));
    	    	}
    	    }
    	    else
    	    {        		
   		    	// The first valid row only opens a group; nothing is written until the first id
   		    	// changes or the rows run out.
   		    	previousLinkFirstId = specId;
                linkSecondIds.add(Integer.valueOf(spec2Id));
    	    }
        }
             
        
        // Writes the group still open after the last row, with the same filtering, insert check
        // and counting as inside the loop.
        if(previousLinkFirstId > 0 && linkSecondIds.size() > 0) {
			
			// do the last one
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Creating SQL Links " + previousLinkFirstId + " - " + linkSecondIds + "...");
            String objectId = "" + previousLinkFirstId; 

         	Vector allParam = new Vector();
         	allParam.add("" + objectId);
         	String descriptorResponseXml = ServiceLocator.getReader().getLinkedObjectsXml(allParam, this.linkDescription);
         	
            org.w3c.dom.Document xmldoc = CXmlDocumentFactory.createXMLDoc(descriptorResponseXml);
            
            String xpath =   "//object/@id";
            NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(xmldoc, xpath);
            Vector idsToBeRemoved = new Vector();
            
            for(int i=0; i < nodeList.getLength(); i++) {
            		idsToBeRemoved.add(Integer.valueOf(Integer.parseInt(nodeList.item(i).getNodeValue())));
            }
            
            linkSecondIds.removeAll(idsToBeRemoved);
            
            int linkCreated = ServiceLocator.getInserter().insertSpecificationRelation(linkSecondIds, objectId);
              
            if(linkCreated != linkSecondIds.size()) {

            		linkFailures += linkSecondIds.size();
        			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Problem during link creation...");
        	    }
            else {                    	
            		// Counted in the same field as inside the loop; the this prefix changes
            		// nothing.
            		this.linksCreated += linkSecondIds.size();
                Calendar gc = CCalendarUtils.getTimezonedInstance();    		
    	    		ServiceLocator.getInserter().insertChange("5", objectId, CCalendarUtils.calendarToString(gc), this.userName, "20", "(import) " + new BracketedList((short) 5, linkSecondIds).formatItems());
    	        }
        	}
        }
    }
