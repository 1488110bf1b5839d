/*
 * Reads rows of an Excel sheet through JExcel and creates links between the requirements they
 * name, recording each successful batch in the audit log. Each row gives a source folder path and
 * requirement name in columns A and B, and a target folder path and name in columns C and D. These
 * are resolved to ids through the folder tree and table_req_int, and rows that fail to resolve are
 * skipped. Target ids are gathered per source requirement and flushed when the source changes,
 * then once more after the loop. Targets the source is already linked to are removed before each
 * insert. Results accumulate in the public fields linksCreated and linkFailures.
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

public class ImportThread8

	implements ImportTask {

	private final File file;
	private final int sheetIndex;
	/**
	 * Rows 1 to rowCount inclusive are read; row 0 is never imported.
	 */
	private final int rowCount;
	private final short sortOrder;
	/**
	 * Written as the user of every audit entry this import produces.
	 */
	private final String userName;
	private final Vector itemList;
	private final CLocalization localization;
	/**
	 * Passed to getRequirementsLinkedToRequirements when fetching a source's existing links.
	 */
	private final String queryTemplate;

	/**
	 * Incremented before any check, so rows that are later skipped are counted too.
	 */
	int rowsProcessed = 0;

	Hashtable categoryMapA = null;
	Hashtable categoryMapB = null;

	boolean headerSkipped = false;

	/**
	 * Both fields add up batch sizes after existing links have been removed; a batch whose insert
	 * count does not match adds all of its remaining targets to linkFailures.
	 */
	public int linksCreated;
	public int linkFailures;
	public int importedRows;
	public int errorCount;

	public ImportThread8(
		final File file, 
		final int sheetIndex, 
		final int rowCount, 
		final short sortOrder, 
		final String userName, 
		final Vector itemList, 
		final CLocalization localization,
		final String queryTemplate
	) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "constructing importing thread...");

		this.file = file;
		this.sheetIndex = sheetIndex;
		this.rowCount = rowCount;
		this.sortOrder = sortOrder;

		this.userName = userName;
		this.itemList = itemList;
		this.localization = localization;
		this.queryTemplate = queryTemplate;
	}

	public void runImport() {

// abort import if there is no Integrated connector configured
		int connectorIndex = RequirementUtils.findIntegratedConnectorIndex();
		// With no connector the method returns before opening the file; otherwise the index is
		// passed as both connector arguments of insertRequirementRelation.
		if (connectorIndex < 0) {

			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Could import if there is no Integrated connector configured!");

		// just abort
			return;
		}

// initialize JExcel engine
		Sheet srcWS = null;
		try {
			WorkbookSettings wbs = new WorkbookSettings();
			// The encoding JExcel uses to decode text in the workbook.
			wbs.setEncoding("Cp1252");
			Workbook srcWB = Workbook.getWorkbook(file, wbs);
			// If opening the workbook fails, the exception is only printed and srcWS stays null,
			// so the import is aborted before the loop.
			srcWS = srcWB.getSheet(sheetIndex);
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (srcWS == null) {

			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't open worksheet " + sheetIndex + " of file " + file + "!");

			return;
		}

// extract data from JExcel engine
		HashMap linkingCacheA = new HashMap();
		HashMap linkingCacheB = new HashMap();
		// sourceRequirementId and targetRequirementIds form the batch being gathered; -1 means no
		// batch has been started yet.
		int sourceRequirementId = -1;
		Vector targetRequirementIds = new Vector();
		// Keeps its value across rows, so a row with an empty source name links its target to the
		// previous row's source requirement. Before any source has been resolved it is 0, which
		// never passes the flush checks.
		int currentId = 0;
		int currentRow = 0;
		String cellA2 = "";	// last source folder path
		int cellB2 = -1;	// last source folder id
		String cellC2 = "";	// last target folder path
		int cellD2 = -1;	// last target folder id
		for (int r = 1; r <= rowCount; r++) {

		// keep track of processed lines
			rowsProcessed++;

		// get cell data from file
			Cell cellA = srcWS.getCell(0, r);
			Cell cellB = srcWS.getCell(1, r);
			Cell cellC = srcWS.getCell(2, r);
			Cell cellD = srcWS.getCell(3, r);

CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "----------------------------- row " + r + " ---------------------------------");

		// get import values from cell data
			String strSourceRequirementFolderId = cellA.getContents().trim();
			String strSourceRequirementName = cellB.getContents().trim();
			// A trailing slash or backslash is removed, so "A/B/" and "A/B" resolve to the same
			// folder and share cache keys.
			String srcPath = CFileUtils.removeEndingSlashOrBackslashInPath(strSourceRequirementFolderId);

			int srcFolderId = -1;
			int srcReqId = -1;
//
// Resolve source folder; an empty path reuses the previous row's folder.
//
			if (srcPath.length() > 0) {

			// see if this path exists in the tree
				srcFolderId = TreeNotifier.findFolderIdByPath(srcPath, 3);
				// A non-positive id means the path is not in the tree; the row is dropped and the
				// current batch is left untouched.
				if (srcFolderId <= 0) {

					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find folder with full path \"" + srcPath + "\" in the tree! skipping current row...");

					continue;
				} else {

					// Only a path that resolved is remembered for later rows that leave column A
					// empty.
					cellA2 = srcPath;
					cellB2 = srcFolderId;
				}
			} else {

				// Until some row has set them, the fallback is an empty path with folder id -1.
				srcPath = cellA2;
				srcFolderId = cellB2;
			}

		// check if source requirement name is not empty
			if (strSourceRequirementName.length() > 0) {

			// check if source requirement is already cached
				if (linkingCacheA.get(srcPath + "/" + strSourceRequirementName) == null) {

				// try to get source requirement id and fill cache
					int tmpId = ServiceLocator.getReader().findIdByName(
						"table_req_int",
						"requirement_name",
						strSourceRequirementName,
						"folder_id",
						"" + srcFolderId
					);

				// skip row if this requirement does not exist
					if (tmpId <= 0) {

						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find requirement with full path \"" + srcPath + "/" + strSourceRequirementName + "\" in the tree! skipping current row...");

						continue;
					} else {

						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "requirement " + strSourceRequirementName + " exists (id=" + tmpId + ")");

						currentId = tmpId;
						linkingCacheA.put(srcPath + "/" + strSourceRequirementName, new Integer(currentId));
					}
				} else {

				// get requirement data from cache
					currentId = ((Integer) linkingCacheA.get(srcPath + "/" + strSourceRequirementName)).intValue();
				}
			}

			// Columns C and D follow the same rules as A and B.
			String strTargetRequirementFolderId = cellC.getContents().trim();
			String strTargetRequirementName = cellD.getContents().trim();
			String tgtPath = CFileUtils.removeEndingSlashOrBackslashInPath(strTargetRequirementFolderId);

			int tgtFolderId = -1;
			int tgtReqId = -1;
//
// Resolve target folder the same way as the source folder, see above...
//
			if (tgtPath.length() > 0) {

				tgtFolderId = TreeNotifier.findFolderIdByPath(tgtPath, 3);

				if (tgtFolderId <= 0) {

					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find folder with full path \"" + tgtPath + "\" in the tree! skipping current row...");

					continue;
				}

				// Only a resolved target path is remembered for later rows.
				cellC2 = tgtPath;
				cellD2 = tgtFolderId;
			} else {

				tgtPath = cellC2;
				tgtFolderId = cellD2;
			}

			int tmpId = -1;
//
// Resolve target requirement id, from the cache if possible.
//
			if (linkingCacheB.get(tgtPath + "/" + strTargetRequirementName) == null) {

				tmpId = ServiceLocator.getReader().findIdByName(
					"table_req_int",
					"requirement_name",
					strTargetRequirementName,
					"folder_id",
					"" + tgtFolderId
				);

				if (tmpId <= 0) {

					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find requirement2 with full path \"" + tgtPath + "/" + strTargetRequirementName + "\" in the tree! skipping current row...");

					continue;
				} else {

					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "Requirement2 " + strTargetRequirementName + " exists (id=" + tmpId + ")");

					linkingCacheA.put(tgtPath + "/" + strTargetRequirementName, new Integer(tmpId));
				}
			} else {

				tmpId = ((Integer) linkingCacheB.get(tgtPath + "/" + strTargetRequirementName)).intValue();
			}

//
// When the source requirement changes, flush the accumulated target ids to the database; otherwise keep accumulating.
//
			if ((sourceRequirementId > 0) && (targetRequirementIds.size() > 0) && (sourceRequirementId != currentId)) {

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Creating SQL Links " + sourceRequirementId + " - " + targetRequirementIds + "...");

			// remove already existing Links from the array
				Vector filter = new Vector();
				filter.add("" + sourceRequirementId);
				// Existing links come back as XML, and each //object/@id attribute holds an
				// already linked requirement id.
				String buffer = ServiceLocator.getReader().getRequirementsLinkedToRequirements(0, filter, queryTemplate);

				NodeList links2 = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(buffer), "//object/@id");

				int linkCount2 = links2.getLength();
				Vector newTargetRequirementIds = new Vector();
				for (int i = 0; i < linkCount2; i++) {
					int targetRequirementId = Integer.parseInt(links2.item(i).getNodeValue());
					newTargetRequirementIds.add(new Integer(targetRequirementId));
				}
				// removeAll compares the Integer values with equals, so every occurrence of an
				// already linked target is dropped before the insert.
				targetRequirementIds.removeAll(newTargetRequirementIds);

				// A return other than the batch size counts the whole batch as failed and skips
				// the audit entry.
				if (ServiceLocator.getInserter().insertRequirementRelation(
					connectorIndex,
					connectorIndex,
					targetRequirementIds,
					"" + sourceRequirementId
				) != targetRequirementIds.size()) {

					linkFailures += targetRequirementIds.size();
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Problem during link creation...");
				} else {

					linksCreated += targetRequirementIds.size();

				// submit event to audit log
					Calendar now = CCalendarUtils.getTimezonedInstance();
					// The audit entry uses type "4" for the source and action "30", with the
					// target list formatted by BracketedList after the "(import) " prefix.
					ServiceLocator.getInserter().insertChange(
						"4",
						"" + sourceRequirementId,
						CCalendarUtils.calendarToString(now),
						userName,
						"30",
						"(import) " + new BracketedList((short) 4, targetRequirementIds).formatItems()
					);
				}

			// reset accumulated data
				sourceRequirementId = currentId;
				targetRequirementIds = new Vector();
				targetRequirementIds.add(new Integer(tmpId));
			} else {

			// otherwise, just accumulate this row's target requirement
				sourceRequirementId = currentId;
				// Appending without a check means a target listed twice for the same source
				// appears twice in the batch.
				targetRequirementIds.add(new Integer(tmpId));
			}
		}

	// flush last accumulated batch of data to database
		if ((sourceRequirementId > 0) && (targetRequirementIds.size() > 0)) {

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Creating SQL Links " + sourceRequirementId + " - " + targetRequirementIds + "...");

		// remove already existing Links from the array
			Vector filter = new Vector();
			filter.add("" + sourceRequirementId);
			String buffer = ServiceLocator.getReader().getRequirementsLinkedToRequirements(0, filter, queryTemplate);

			NodeList links2 = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(buffer), "//object/@id");

			int linkCount2 = links2.getLength();
			Vector newTargetRequirementIds = new Vector();
			for (int i = 0; i < linkCount2; i++) {
				int targetRequirementId = Integer.parseInt(links2.item(i).getNodeValue());
				newTargetRequirementIds.add(new Integer(targetRequirementId));
			}
			targetRequirementIds.removeAll(newTargetRequirementIds);

			if (ServiceLocator.getInserter().insertRequirementRelation(
				connectorIndex,
				connectorIndex,
				targetRequirementIds,
				"" + sourceRequirementId
			) != targetRequirementIds.size()) {

				linkFailures += targetRequirementIds.size();
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Problem during link creation...");
			} else {

				linksCreated += targetRequirementIds.size();

			// submit event to audit log
				Calendar now = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange(
					"4",
					"" + sourceRequirementId,
					CCalendarUtils.calendarToString(now),
					userName,
					"30",
					"(import) " + new BracketedList((short) 4, targetRequirementIds).formatItems()
				);
			}
		}
	}
}

// eof "ImportThread8.java"
