/*
 * Reads rows of one sheet of an Excel workbook on a SwingWorker thread and links each row's
 * specification to a second specification, both found by name in AppSettings' specification search
 * index, then matched by full tree path. Consecutive rows resolving to the same specification form
 * one batch, written through ServiceLocator's inserter when the specification changes and, after
 * the loop, for the last batch. The shared context.threadState is read before every row and before
 * the final write to decide whether to go on, stop or cancel. doInBackground then sets that state
 * to 4 and counts down context.latch; done reports the counters.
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

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Thread for link creation.
 */
class LinksImportWorker2 extends SwingWorker {

	/**
	 * Set by doInBackground before importLinks runs, so a state of 1 seen in importLinks ends the
	 * import instead of cancelling it; while false, state 1 falls through to the cancel branch.
	 */
	boolean started = false;
	
	/**
	 * Per-batch link counts: the whole batch size is added either to linksCreated or to
	 * linksFailed.
	 */
	int linksCreated;
	int linksFailed;
	int ignoredCount;
	int duplicateCount;
	
	/**
	 * Shared with the caller: supplies file, sheetName, rowCount and the threadState lock object,
	 * and receives progressValue and message updates.
	 */
	final ImportContext2 context;
	
	/**
	 * Constructor
	 * @param context context
	 */
	LinksImportWorker2(ImportContext2 context) {
		this.context = context;
	}

	@Override
	public Object doInBackground() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "--------------------------------------------");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "importing links specifications-specifications...");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "--------------------------------------------");
		started = true;
		// Runs the whole import synchronously on the worker thread, so the state change below
		// happens only after it returns, whether it finished, stopped or cancelled.
		importLinks(context.file, context.rowCount);
		context.message = "refreshing trees...";
		if (AppSettings.showGrid) {
			AppSettings.contentPanel.setRefreshEnabled(false);
		}

		// notify wakes a single thread waiting on threadState and must be called while holding its
		// monitor, which this block provides; the state is set to 4 before that thread wakes.
		synchronized (context.threadState) {
			context.threadState.setState((short) 4);
			context.threadState.notify();
		}

		// Both this and done count the latch down only while its count is above zero, so a latch
		// of 1 reaches zero here and done then skips it.
		if (context.latch != null && context.latch.getCount() > 0) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
			context.latch.countDown();
		}
		return null;
	}

	@Override
	public void done() {
		// done runs on the Swing event thread after doInBackground has returned, so the counters
		// it reports are final.
		ImportTaskUtils.showImportStatus("import.excel.Links_specifications_specifications", linksCreated, linksFailed, ignoredCount, duplicateCount);

		if (context.latch != null && context.latch.getCount() > 0) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DONE)");
			context.latch.countDown();
		}
	}

	/**
	 * Import links.
	 * @param file excel file
	 * @param rowCount number of rows to read
	 */
	public void importLinks(File file, int rowCount) {
		Sheet sheet = null;
		
		try {
			// Any failure to open the workbook or sheet is printed and leaves sheet null, so the
			// method returns without reading a row or changing a counter.
			WorkbookSettings workbookSettings = new WorkbookSettings();
			// Cell text is decoded as Windows-1252.
			workbookSettings.setEncoding("Cp1252");
			sheet = Workbook.getWorkbook(file, workbookSettings).getSheet(context.sheetName);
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
		
		// Caches of resolved ids keyed by path + "/" + name; only successful lookups are stored,
		// so a name that fails is searched again on every row that uses it.
		HashMap mapSpecifications = new HashMap();
		HashMap mapLinkedSpecifications = new HashMap();
		// Batch state: lastSpecificationId is the specification whose linked ids are gathering in
		// linkedIds; -1 means no batch has started.
		int lastSpecificationId = -1;
		Vector linkedIds = new Vector();
		// specificationId is not reset per row: a row with an empty specification name keeps the
		// previous row's id, so one name can head a block of rows; starting at 0 makes such rows
		// before any named row fail the check below.
		int specificationId=0;
		int linkedSpecificationid=0;
		// Last non-empty path cells; a blank path cell reuses the path from the row above.
		String lastSpecificationPath = "";
		String lastLinkedSpecificationPath = "";
		String specificationName;
		String linkedSpecificationName;
		// Row 0 is never read; rows 1 through rowCount inclusive are processed, with columns 0 to
		// 3 holding specification path, specification name, linked path and linked name.
		for (int i = 1 ; i <= rowCount; i++) {
			// Progress advances before the state check, so a row counts even when it is skipped or
			// the loop ends on it.
			context.progressValue++;

			Cell specificationPathCell = sheet.getCell(0, i);
			Cell specificationNameCell = sheet.getCell(1, i);
			Cell linkedSpecificationPathCell = sheet.getCell(2, i);
			Cell linkedSpecificationNameCell = sheet.getCell(3, i);
			
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "----------------------------- row " + i + " ---------------------------------");

			//검사
			short threadState = 0;
			// Snapshot of the shared state taken under its lock; the decision below uses this
			// copy.
			synchronized (context.threadState) {
				threadState = context.threadState.getState();
			}
			// State 4, and state 1 once started, break out of the loop; the check after the loop
			// reads the state again and returns on those states, so the pending batch is not
			// written. Any state other than 2 returns at once; only state 2 lets the row proceed.
			if(threadState==4) {
				break;
			} else if (started && threadState == 1) {
				break;
			} else if(  threadState != 2 ) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "cancel creating links...");
				return;
			} else {
				started = true;
			}
			
			String specificationsCellValue = specificationPathCell.getContents().trim();
			specificationName = specificationNameCell.getContents().trim();
			String specificationPath = CFileUtils.removeEndingSlashOrBackslashInPath(specificationsCellValue);
			// E.g. path cells "Root/A", "", "Root/B" on three rows give the paths Root/A, Root/A,
			// Root/B.
			if (specificationPath.length() > 0) {
				lastSpecificationPath = specificationPath;
			} else {
				specificationPath = lastSpecificationPath;
			}

			// An empty name skips resolution and keeps the previous row's specificationId; a
			// non-empty name takes its id from the cache or the search index.
			if (specificationName.length() != 0 ) {
				if (mapSpecifications.get(specificationPath+"/"+specificationName) == null) {
					Vector matchingNodes = (Vector)AppSettings.getSpecificationSearchIndex().get(specificationName);
					if (matchingNodes == null) {
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find specification \"" + specificationName + "\" in the tree! skipping current row...");
						specificationId = -1;
						continue;
					} else {
						specificationId = -1;
						for (int j = 0; j < matchingNodes.size(); j++) {
							FilterableTreeNode matchingNode = (FilterableTreeNode)matchingNodes.get(j);
							NodeInfo2 ni = (NodeInfo2) (matchingNode.getUserObject());

							short type = ni.getType();
							String matchingNodePath = ObjectTreeManager.getNodePath(matchingNode);
							// A node matches only with type 5 and a tree path equal to "//" + path
							// + "/" + name, e.g. path Root/A and name S need node path //Root/A/S.
							// The loop does not stop at a match, so with several matches the last
							// one's id is kept and cached.
							if (type == 5 && matchingNodePath.equals("//" + specificationPath + "/" + specificationName) ) {
								specificationId = ni.getId();
								mapSpecifications.put(specificationPath+"/"+specificationName, specificationId);
							}
						}
						// No node matched the full path: specificationId stays -1, which also
						// makes following rows with an empty name fail the check below.
						if (specificationId < 0) {
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find specification with full path \"" + specificationPath + "/" + specificationName + "\" in the tree! skipping current row...");
							continue;
						}
					}
				} else {
					// Cache hit; the map holds the Integer boxed when it was put.
					specificationId = (Integer)mapSpecifications.get(specificationPath+"/"+specificationName);
				}
			}
			// Catches 0 when no named row has been seen yet and -1 left by a failed lookup.
			if (specificationId <= 0) {
				continue;
			}
			
			//Linked specifications
			specificationsCellValue = linkedSpecificationPathCell.getContents().trim();
			// Unlike the specification name, an empty linked name is not carried over from earlier
			// rows; it is looked up as it stands.
			linkedSpecificationName = linkedSpecificationNameCell.getContents().trim();
			String linkedSpecificationPath = CFileUtils.removeEndingSlashOrBackslashInPath(specificationsCellValue);
			if (linkedSpecificationPath.length() > 0) {
				lastLinkedSpecificationPath = linkedSpecificationPath;
			} else {
				linkedSpecificationPath = lastLinkedSpecificationPath;
			}

			// Same resolution as for the specification, with its own cache; a failure only skips
			// this row, since every row reaching the batch step below has set
			// linkedSpecificationid here.
			if (mapLinkedSpecifications.get(linkedSpecificationPath+"/"+linkedSpecificationName) == null) {
				Vector matchingNodes = (Vector)AppSettings.getSpecificationSearchIndex().get(linkedSpecificationName);
				if (matchingNodes == null) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find specification2 name \"" + linkedSpecificationName + "\" in the tree! skipping current row...");
					continue;
				} else {
					linkedSpecificationid = -1;
					for (int j = 0; j < matchingNodes.size(); j++) {
						FilterableTreeNode matchingNode = (FilterableTreeNode)matchingNodes.get(j);
						NodeInfo2 ni = (NodeInfo2) (matchingNode.getUserObject());

						short type = ni.getType();
						String matchingNodePath = ObjectTreeManager.getNodePath(matchingNode);
						if (type == 5 && matchingNodePath.equals("//" + linkedSpecificationPath + "/" + linkedSpecificationName) ) {
							linkedSpecificationid = ni.getId();
							mapLinkedSpecifications.put(linkedSpecificationPath+"/"+linkedSpecificationName, linkedSpecificationid);
						}
					}
					if (linkedSpecificationid < 0) {
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find specification2 with full path \"" + linkedSpecificationPath + "/" + linkedSpecificationName + "\" in the tree! skipping current row...");
						continue;
					}
				}
			} else {
				linkedSpecificationid = (Integer)mapLinkedSpecifications.get(linkedSpecificationPath+"/"+linkedSpecificationName);
			}
			
			
			// A row whose specification differs from the batch's closes the batch: it is written
			// for lastSpecificationId, then a new batch starts with this row's linked id. E.g.
			// rows A→x, (empty name)→y, B→z with A=7 and B=9: rows 1 and 2 build 7:[x,y], row 3
			// writes it and starts 9:[z], which is written after the loop.
			if (lastSpecificationId > 0 && linkedIds.size() > 0 && lastSpecificationId != specificationId) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Creating SQL Links "+lastSpecificationId+" - "+linkedIds+"...");
				Vector toRetrieve = new Vector();
				toRetrieve.add( Integer.toString(lastSpecificationId) );
				// Asks the reader for the tests of lastSpecificationId at
				// AppSettings.currentTimetagId as XML; each //object/@id attribute value is parsed
				// as an int.
				String testResult = ServiceLocator.getReader().getTestsOfSpecificationsXml(toRetrieve, Integer.toString(AppSettings.currentTimetagId));					
				Document testDoc = CXmlDocumentFactory.createXMLDoc(testResult);
				NodeList entityList = CXmlDocumentFactory.getNodeObjListFromXPath(testDoc, "//object/@id");
				Vector existingIds = new Vector();
				for (int j = 0; j < entityList.getLength(); j++) {
					int entityId = Integer.parseInt(entityList.item(j).getNodeValue());
					existingIds.add(entityId);
				}
				// Ids the reader already reports for the specification are dropped, every copy of
				// them, so only new links are sent to the inserter.
				linkedIds.removeAll(existingIds);
				int results = ServiceLocator.getInserter().insertSpecificationTestLink(linkedIds, lastSpecificationId+"");	
				// The counters treat a batch as all or nothing: any difference between the
				// inserter's returned count and the batch size adds the whole batch to
				// linksFailed; only on an exact match are the links counted and one change entry
				// logged that lists them through BracketedList.
				if (results != linkedIds.size()) {
					linksFailed += linkedIds.size();
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Problem during link creation...");
				} else {
					linksCreated += linkedIds.size();
					
					// Log 
					Calendar ts = CCalendarUtils.getTimezonedInstance();
					ServiceLocator.getInserter().insertChange("5",  lastSpecificationId+"", CCalendarUtils.calendarToString(ts), ""+AppSettings.currentUserId, "20", "(import) " + new BracketedList((short)5, linkedIds).formatItems());
				}
				// The current row opens the new batch.
				lastSpecificationId = specificationId;
				linkedIds = new Vector();
				linkedIds.add(linkedSpecificationid);
			} else {
				// First row of a batch or another row for the same specification: the linked id is
				// appended, and the same id can be appended more than once.
				lastSpecificationId = specificationId;
				linkedIds.add(linkedSpecificationid);
			}
		}
		// Fresh read of the shared state after the loop; a break from the loop on state 4 or 1
		// also ends here.
		short threadState;
		synchronized (context.threadState) {
			threadState = context.threadState.getState();
		}
		if(threadState==4) {
			return;
		} else if (started && threadState == 1) {
			return;
		} else if ( threadState == 2 ) {
			started = true;
			// Writes the last pending batch the same way as inside the loop; nothing is written
			// when no row passed both lookups.
			if (lastSpecificationId > 0 && linkedIds.size() > 0) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Creating SQL Links "+lastSpecificationId+" - "+linkedIds+"...");
				Vector toRetrieve = new Vector();
				toRetrieve.add( Integer.toString(lastSpecificationId) );
				String testResult = ServiceLocator.getReader().getTestsOfSpecificationsXml(toRetrieve, Integer.toString(AppSettings.currentTimetagId));					
				Document testDoc = CXmlDocumentFactory.createXMLDoc(testResult);
				NodeList entityList = CXmlDocumentFactory.getNodeObjListFromXPath(testDoc, "//object/@id");
				Vector existingIds = new Vector();
				for (int j = 0; j < entityList.getLength(); j++) {
					int entityId = Integer.parseInt(entityList.item(j).getNodeValue());
					existingIds.add(entityId);
				}
				linkedIds.removeAll(existingIds);
				int results = ServiceLocator.getInserter().insertSpecificationTestLink(linkedIds, lastSpecificationId+"");	
				if (results != linkedIds.size()) {
					linksFailed += linkedIds.size();
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Problem during link creation...");
				} else {
					linksCreated += linkedIds.size();
					
					// Log 
					Calendar ts = CCalendarUtils.getTimezonedInstance();
					ServiceLocator.getInserter().insertChange("5",  lastSpecificationId+"", CCalendarUtils.calendarToString(ts), ""+AppSettings.currentUserId, "20", "(import) " + new BracketedList((short)5, linkedIds).formatItems());
				}
			}
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "cancel creating links...");
			return;
		}
		
		
	}
}
