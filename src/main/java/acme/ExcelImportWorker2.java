/*
 * Imports one spreadsheet sheet on a SwingWorker background thread. doInBackground first loads the
 * custom field tables, then importSheet walks the rows, resolves or creates each row's folder
 * path, and creates either a reusable testcase with its steps or an asset. When the name already
 * exists in the target folder, context.mode chooses between a new version, a renamed copy and a
 * skip. Each create, update and rename helper runs a chain of inserter calls, bumps the counters
 * step by step, and returns -1 at the first checked step that fails. done() shows those counters
 * once the background work has ended.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.w3c.dom.NodeList;

import com.zenrano.xstudio.gui.LoginScreen;

class ExcelImportWorker2 extends SwingWorker {

	/**
	 * Set true at the start of doInBackground and again before each processed row; the row loop
	 * tests it together with the thread state.
	 */
	boolean busy = false;
	/**
	 * Counts successful database steps, not rows: a created asset adds three, a created or updated
	 * reusable testcase five, and a new folder one plus one more when its user-group grant
	 * matches.
	 */
	int successCount;
	int errorCount;
	/**
	 * Incremented only by updateAsset, after the new asset content has been tagged; new reusable
	 * testcase contents are not counted here.
	 */
	int versionCount;
	/**
	 * Incremented only when moveAssetTag fails in updateAsset; every other failed step goes to
	 * errorCount.
	 */
	int auxErrorCount;
	/**
	 * Both tables map a custom field name to its id or its type. doInBackground fills them before
	 * importSheet runs, and the three reusable testcase helpers pass them to
	 * ErrorHandler2.sendCustomFieldValues.
	 */
	Hashtable customFieldIds = null;
	Hashtable customFieldTypes = null;
	/**
	 * Procedure editor code stored with each reusable testcase content; it stays -1 until
	 * importSheet sets it to 1 or 2.
	 */
	short editorType = -1;
	/**
	 * Shared with the code that started the worker. The worker reads file, sheetIndex, rowCount,
	 * mode and userGroupIds from it and writes progressValue and message. Reads and writes of
	 * threadState happen under that object's own lock.
	 */
	final ImportContext context;

	ExcelImportWorker2(ImportContext context) {
		super();
		this.context = context;
	}

	/**
	 * Runs off the event thread. The custom field tables must be loaded before importSheet,
	 * because the reusable testcase helpers read them. After the sheet is done, the state is set
	 * to 4 and notify wakes one thread waiting on threadState. The latch is then counted down only
	 * if its count is still above zero.
	 */
	@Override
	public Object doInBackground() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"-------------------------");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"importing assets...");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"-------------------------");

		busy = true;

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"retrieving existing testcase custom fields...");
		// Custom fields are requested with code 7, and the returned XML list is parsed twice: once
		// as name to id and once as name to type.
		String s = ServiceLocator.getReader().getCustomFields((short) 7, false, 0, 0);
		customFieldIds = CConversionUtils.xmlListToStringStringHashtable(s, "name", "id");
		customFieldTypes = CConversionUtils.xmlListToStringStringHashtable(s, "name", "type");

		importSheet(context.file, context.rowCount);

		context.message = "refreshing trees...";
		if (AppSettings.showGrid) {
			AppSettings.contentPanel.refresh();
		}

		// Writing the state and calling notify inside the same synchronized block lets a thread
		// blocked in wait on threadState wake up and read the new value.
		synchronized (context.threadState) {
			context.threadState.setState((short) 4);
			context.threadState.notify();
		}

		// report thread finish
		if (context.doneLatch != null && context.doneLatch.getCount() > 0) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
					"MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
			context.doneLatch.countDown();
		}

		return null;
	}

	/**
	 * SwingWorker calls this on the event dispatch thread after doInBackground has returned or
	 * thrown, so the counters it shows are final. Its own latch countdown also runs only while the
	 * count is above zero.
	 */
	@Override
	public void done() {
		ImportTaskUtils.showImportStatus("import.excel.Assets", successCount, errorCount, versionCount, auxErrorCount);

		// report thread finish
		if (context.doneLatch != null && context.doneLatch.getCount() > 0) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
					"MARK THE THREAD AS FINISHED (DONE)");
			context.doneLatch.countDown();
		}
	}

	/**
	 * Imports rows 1 to rowCount, since row 0 is the header. Columns 0 to 9 hold folder, name,
	 * type, description, cost, cost unit, automated run flag, manual run flag, step and check;
	 * columns from 10 on hold custom field values named by the header. A reusable testcase row may
	 * take the following rows as extra steps, and the loop jumps past those rows. The loop ends
	 * early whenever the thread state is not 2.
	 */
	public void importSheet(File file, int rowCount) {

		Sheet sheet = null;

		try {
			WorkbookSettings ws = new WorkbookSettings();
			// Cells are decoded as Cp1252. If opening the workbook fails, the error is printed
			// and no row is imported.
			ws.setEncoding("Cp1252");

			Workbook w = Workbook.getWorkbook(file, ws);
			int sheetIndex = context.sheetIndex;
			sheet = w.getSheet(sheetIndex);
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

		Cell folderCell;
		Cell nameCell;
		Cell typeCell;
		Cell descCell;
		Cell costCell;
		Cell costUnitCell;
		Cell autoRunCell;
		Cell manualRunCell;

		HashMap folderIdCache = new HashMap();

		String description;
		String name;
		String type;
		String cost;
		String costUnit;
		String autoRun;
		String manualRun;

		boolean importOK = true;
		int folderId = 0;
		String path = "";
		int parentFolderId;
		int id;
		String s1;
		String fullPath = "";

		// The grid code 2 is chosen only when the backed-up configuration names Grid as default
		// procedure editor and the checked plugin key has a registered version; every other case
		// stores code 1.
		if (AppContext.applicationConfigBackup.getDefaultTestcaseProcedureEditor().equals("Grid")
				&& AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			editorType = 2;// grid
		} else {
			editorType = 1;// html
		}

		Vector customFieldNames = new Vector();

		// Custom field names come from header row 0, starting at column 10 and stopping at the
		// first blank header or the last column. For example, headers Priority and Owner in
		// columns 10 and 11 with column 12 blank give two fields, and each row then reads its
		// values from columns 10 and 11.
		int k = 10;
		while (k < sheet.getColumns() && sheet.getCell(k, 0).getContents().trim().length() > 0) {
			customFieldNames.add(sheet.getCell(k, 0).getContents());
			k++;
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"custom fields to be imported: " + customFieldNames);

		// progressValue advances once per visited row, before validation, so rejected rows still
		// move the progress.
		for (int j = 1; j <= rowCount; j++) {

			context.progressValue++;

			folderCell = sheet.getCell(0, j);
			nameCell = sheet.getCell(1, j);
			typeCell = sheet.getCell(2, j);
			descCell = sheet.getCell(3, j);
			costCell = sheet.getCell(4, j);
			costUnitCell = sheet.getCell(5, j);
			autoRunCell = sheet.getCell(6, j);
			manualRunCell = sheet.getCell(7, j);

			importOK = true;

			// An empty folder cell is accepted once an earlier row has resolved a folder. folderId
			// keeps that value and path below becomes empty, so the row lands in the previous
			// row's folder. An empty folder on the first row rejects that row. Rejected rows are
			// only traced and change no counter.
			if (folderCell.getContents().trim().length() == 0) {
				if (folderId <= 0) {
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
							"Column \"Folder\" is mandatory");
					importOK = false;
				}
			}

			if (nameCell.getContents().trim().length() == 0) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
						"Column \"Name\" is mandatory");
				importOK = false;
			}

			if (importOK) {

				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
						"----------------------------- row " + j + " ---------------------------------");

				// Each row's custom field values are wrapped as customField elements with escaped
				// name and value attributes, then parsed into a NodeList. Only the reusable
				// testcase helpers send it on.
				StringBuffer s0 = new StringBuffer();
				s0.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				s0.append("<list>");
				for (int jj = 0; jj < customFieldNames.size(); jj++) {
					s0.append("<customField name=\"" + CTextUtils.escapeAttributeString((String) customFieldNames.get(jj))
							+ "\" value=\""
							+ CTextUtils.escapeAttributeString(sheet.getCell(10 + jj, j).getContents()) + "\"/>");
				}
				s0.append("</list>");
				NodeList customFields = CXmlDocumentFactory.getNodeList(CXmlDocumentFactory.createXMLDoc(s0.toString()),
						"customField");

				// The state is read under the threadState lock so that a value written by another
				// thread is seen. Only state 2 lets the row go on; 4, 1 and every other value end
				// the loop, and no later row is read.
				short threadState;
				synchronized (context.threadState) {
					threadState = context.threadState.getState();
				}
				if (threadState == 4 || busy && threadState == 1) {
					break;
				}
				if (!(threadState == 2)) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
							"cancel creating asset...");
					break;
				}

				busy = true;

				// 1 - retrieve folder id

				path = CFileUtils.removeEndingSlashOrBackslashInPath(folderCell.getContents().trim());

				// A non-empty path is split on slashes and walked from parent id 13. Each segment
				// is trimmed, cleaned of forbidden characters and cut to 128 characters before the
				// lookup.
				if (path.length() != 0) {

					String[] pathTokens = path.split("/");

					parentFolderId = 13;// root id
					fullPath = "";

					for (int jj = 0; jj < pathTokens.length; jj++) {
						pathTokens[jj] = pathTokens[jj].trim();
						s1 = CTextUtils.replaceForbiddenCharacters(pathTokens[jj]);
						// trim folder name to 128 chars
						s1 = CTextUtils.left(s1, 128);

						// The cache key is the cleaned path so far plus a slash, so the same name
						// under different parents stays distinct. For Lib/Net the keys are Lib/
						// and then Lib/Net/, each mapped to the id found or created for that
						// segment. The cache lives only for this call of importSheet.
						if (folderIdCache.get(fullPath + s1 + "/") != null) {// folder already created and cached
							folderId = (Integer) folderIdCache.get(fullPath + s1 + "/");
							fullPath += s1 + "/";
							parentFolderId = folderId;
						} else {
							folderId = getOrCreateRootFolder(s1, parentFolderId);

							// A failed lookup or insert leaves folderId at -1 and stops the walk;
							// the check below then skips the whole row.
							if (folderId <= 0) {// error
								break;
							}

							folderIdCache.put(fullPath + s1 + "/", folderId);
							fullPath += s1 + "/";
							parentFolderId = folderId;
						}
					}
					LoginScreen.grantFolderAccess();
				}

				if (folderId <= 0) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
							"couldn't find and/or create the folder " + path + "!");
					continue;
				}

				// 2 - insert row data

				name = CTextUtils.replaceForbiddenCharacters(nameCell.getContents().trim());
				// The name is cleaned and cut to 128 characters before the existence lookup, so
				// the lookup and any later insert use the same form.
				name = CTextUtils.left(name, 128);
				type = typeCell.getContents().trim();
				description = CConversionUtils.htmlToPseudoHtml(descCell.getContents().trim());
				cost = costCell.getContents().trim();
				costUnit = costUnitCell.getContents().trim();
				autoRun = autoRunCell.getContents().trim();
				manualRun = manualRunCell.getContents().trim();

				// Only the exact text Reusable Testcase in the type column selects this branch.
				// Any other value, including an empty one, is imported as an asset with a numeric
				// type.
				if (type.equals("Reusable Testcase")) { // import reusable testcase

					// Run flags must be the text 0 or 1; any other value, blank included, becomes
					// 0 for the automated flag and 1 for the manual flag.
					if (!autoRun.equalsIgnoreCase("0") && !autoRun.equalsIgnoreCase("1")) {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
								"Invalid value for \"Ready for automated run\" - Setting default value...");
						autoRun = "0";// default value
					}
					if (!manualRun.equalsIgnoreCase("0") && !manualRun.equalsIgnoreCase("1")) {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
								"Invalid value for \"Ready for manual run\" - Setting default value...");
						manualRun = "1";// default value
					}

					// stepsXml is stored later as the testcase content; here it is parsed only to
					// count its step elements.
					String stepsXml = buildStepsXml(sheet, j, name);// full xml: root + steps
					String headerStepsXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
					NodeList steps = CXmlDocumentFactory.getNodeObjListFromXPath(
							CXmlDocumentFactory.createXMLDoc(headerStepsXml + stepsXml), "//object[@type='step']");

					// skip the rows consumed as steps
					if (steps != null && steps.getLength() > 0) {
						// Skipping count - 1 rows here, plus the loop's own increment, moves past
						// every row used as a step. For example, a testcase on row 5 with steps on
						// rows 5, 6 and 7 gives three steps: j becomes 7, the next pass reads row
						// 8, and progressValue rises by 2 to match.
						j = j + steps.getLength() - 1;
						context.progressValue = context.progressValue + steps.getLength() - 1;
					}

					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
							"creating reusable testcase: " + fullPath + "/" + name);

					context.message = "importing " + name + "...";

					// Existence is checked by exact name within the resolved folder, so the same
					// name in another folder creates a new testcase.
					id = ServiceLocator.getReader().findIdByName("table_rcase", "rcase_name", name, "folder_id",
							"" + folderId);
					if (id > 0) {// reusable testcase already exists

						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
								"#thread import #  ", "reusable testcase " + fullPath + "/" + name
										+ " already exists (id=" + id + ")");

						int foundId = id;

						// Mode 1 adds new content to the found testcase and mode 3 creates a
						// separate testcase under a generated name. Any other mode leaves the
						// found testcase untouched and changes no counter.
						if (context.mode == 1) {// create a new version

							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
									"#thread import #  ", "updating reusable testcase " + fullPath + "/" + name
											+ "...");

							id = updateReusableTestcase(folderId, foundId, name, description, autoRun, manualRun,
									stepsXml, customFields);

						} else if (context.mode == 3) {// create a renamed copy (no new version, content not overwritten)

							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
									"#thread import #  ", "renaming reusable testcase " + fullPath + "/" + name
											+ "...");

							id = renameReusableTestcase(folderId, foundId, name, description, autoRun, manualRun,
									stepsXml, customFields);

						} else {// skip reusable testcase

							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
									"#thread import #  ", "skipping reusable testcase " + fullPath + "/" + name
											+ "...");
						}

					} else { // create reusable testcase

						id = createReusableTestcase(folderId, name, description, autoRun, manualRun, stepsXml,
								customFields);
					}

				} else { // import asset

					// Type, cost and cost unit must pass CUtils.isAnInteger. A blank or
					// non-numeric cell is replaced by 1000, 1 and 3 respectively. Asset rows do
					// not use the step, check or custom field columns.
					if (type.length() == 0 || !CUtils.isAnInteger(type)) {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
								"Invalid value for \"Type\" - Setting default value...");
						type = "1000";// default value
					}
					if (cost.length() == 0 || !CUtils.isAnInteger(cost)) {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
								"Invalid value for \"Cost\" - Setting default value...");
						cost = "1";// default value
					}
					if (costUnit.length() == 0 || !CUtils.isAnInteger(costUnit)) {
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
								"Invalid value for \"Cost Unit\" - Setting default value...");
						costUnit = "3";// default value
					}

					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
							"creating asset: " + fullPath + "/" + name);

					context.message = "importing " + name + "...";

					// As in the testcase branch, existence is checked by exact name within
					// folderId, and the mode then picks updateAsset, renameAsset or a skip.
					id = ServiceLocator.getReader().findIdByName("table_asset", "asset_name", name, "folder_id",
							"" + folderId);
					if (id > 0) {// asset already exists

						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
								"#thread import #  ",
								"asset " + fullPath + "/" + name + " already exists (id=" + id + ")");

						int foundId = id;

						if (context.mode == 1) {// create a new version

							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
									"#thread import #  ",
									"updating asset " + fullPath + "/" + name + "...");

							id = updateAsset(folderId, foundId, name, type, description, cost, costUnit);

						} else if (context.mode == 3) {// create a renamed copy (no new version, content not overwritten)

							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
									"#thread import #  ",
									"renaming asset " + fullPath + "/" + name + "...");

							id = renameAsset(folderId, foundId, name, type, description, cost, costUnit);

						} else {// skip asset

							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
									"#thread import #  ",
									"skipping asset " + fullPath + "/" + name + "...");
						}

					} else { // create asset
						id = createAsset(folderId, name, type, description, cost, costUnit);

					}
				}
			}
		}
	}

	/**
	 * Returns a root object element holding one step element per row used, each with an empty
	 * parameters element and one check inside an and operator. The first step comes from columns 8
	 * and 9 of row itself. Later rows join while their name cell is blank or equal to rcaseName,
	 * their folder cell is blank or equal to this row's folder cell, and their step cell is not
	 * blank. The step count tells the caller how many rows to skip.
	 */
	private String buildStepsXml(Sheet sheet, int row, String rcaseName) {

		StringBuffer sb = new StringBuffer();
		String folderName;
		String name;
		String stepDesc;
		String checkDescription;
		String folderNameNext;
		String nameNext;
		String stepDescNext;
		String checkDescriptionNext;

		folderName = sheet.getCell(0, row).getContents().trim();
		name = sheet.getCell(0, row).getContents().trim();
		name = sheet.getCell(1, row).getContents().trim();
		stepDesc = CConversionUtils.htmlToPseudoHtml(sheet.getCell(8, row).getContents().trim());
		checkDescription = CConversionUtils.htmlToPseudoHtml(sheet.getCell(9, row).getContents().trim());

		sb.append("<object type=\"root\">");

		// A blank step cell yields an empty root, so the caller finds no steps and skips no rows,
		// even if the next rows hold steps.
		if (stepDesc.length() == 0) {
			sb.append("</object>");

			return sb.toString();
		} else {
			if (stepDesc.length() > 0) {
				sb.append("   <object type=\"step\" description=\"" + CTextUtils.escapeAttributeString(stepDesc) + "\">");
				sb.append("      <object type=\"parameters\"></object>");
				sb.append("      <object type=\"checks\">");
				sb.append("         <object type=\"operator\" operator=\"and\">");
				sb.append(
						"            <object type=\"check\" description=\"" + CTextUtils.escapeAttributeString(checkDescription)
								+ "\"/>");
				sb.append("         </object>");
				sb.append("      </object>");
				sb.append("   </object>");
			}

			// following rows belong to the same testcase until folder/name changes or the step is empty
			int i = 1;
			// The scan is bounded by sheet.getRows(), not by rowCount, so a testcase near the end
			// may take steps from rows past rowCount; the caller's j then exceeds rowCount and its
			// loop ends. For example, row 1 named Login, followed by rows 2 and 3 with blank
			// folder and name cells and filled step cells, gives three steps; a row 4 named Logout
			// stops the scan.
			while (row + i < sheet.getRows()) {
				folderNameNext = sheet.getCell(0, row + i).getContents().trim();
				nameNext = sheet.getCell(1, row + i).getContents().trim();
				stepDescNext = CConversionUtils.htmlToPseudoHtml(sheet.getCell(8, row + i).getContents().trim());
				checkDescriptionNext = CConversionUtils.htmlToPseudoHtml(sheet.getCell(9, row + i).getContents().trim());
				if (nameNext.length() > 0 && !nameNext.equals(rcaseName)
						|| folderNameNext.length() > 0 && !folderNameNext.equals(folderName)) {
					break;
				}
				if (stepDescNext.length() == 0) {
					break;
				}
				sb.append("   <object type=\"step\" description=\"" + CTextUtils.escapeAttributeString(stepDescNext) + "\">");
				sb.append("      <object type=\"parameters\"></object>");
				sb.append("      <object type=\"checks\">");
				sb.append("         <object type=\"operator\" operator=\"and\">");
				sb.append("            <object type=\"check\" description=\""
						+ CTextUtils.escapeAttributeString(checkDescriptionNext) + "\"/>");
				sb.append("         </object>");
				sb.append("      </object>");
				sb.append("   </object>");
				i++;
			}
		}
		sb.append("</object>");

		return sb.toString();
	}

	/**
	 * Looks up a folder by name under parentFolderId and inserts it only when absent, so repeated
	 * imports reuse the same folder. Only a new folder is counted, granted to context.userGroupIds
	 * and logged. A grant count that differs from the group count raises errorCount, but the
	 * folder id is still returned. A failed insert notifies with the thread state and returns -1,
	 * which ends the caller's path walk.
	 */
	private int getOrCreateRootFolder(String name, int parentFolderId) {
		int id = ServiceLocator.getReader().findIdByName("table_folder", "folder_name", name, "folder_id_2",
				"" + parentFolderId);
		if (id > 0) {// root folder already exists
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ",
					"root folder " + name + " already exists (id=" + id + ")");
			return id;
		} else {// create folder

			id = ServiceLocator.getInserter().insertFolder(name, "" + parentFolderId, "");
			if (id > 0) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
						"inserted root folder " + name + " - id=" + id);
				successCount++;
				int n;
				if (context.userGroupIds.size() > 0) {// insert into user groups
					n = ServiceLocator.getInserter().addUserGroupsToFolder(context.userGroupIds, "" + id);
					if (n != context.userGroupIds.size()) {
						errorCount++;
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
								"number of inserted access rights: " + n + " - should be " + context.userGroupIds.size()
										+ " !!!");
					} else {
						successCount++;
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
								"inserted folder " + name + " in user's user groups");
					}
				}

				// insert log row:
				java.util.Calendar gc = CCalendarUtils.getTimezonedInstance();
				// The change row records code 3, the folder id, the current time and the current
				// user. Its result is not checked here, nor in the other helpers' change rows, and
				// never touches the counters.
				n = ServiceLocator.getInserter().insertChange("3", "" + id, CCalendarUtils.calendarToString(gc),
						"" + AppContext.currentUserId, "1", "(import)");

				return id;
			} else {// database error
				errorCount++;
				ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
						AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);

				return -1;
			}
		}
	}

	/**
	 * Adds a new content version to an existing asset and returns the new content id, not the
	 * asset id. The tag is then moved from the asset onto that content. versionCount rises only
	 * when both steps succeed. When the tag move fails, successCount has already risen for the
	 * content and the failure is counted in auxErrorCount.
	 */
	private int updateAsset(int folderId, int id, String name, String type, String description, String cost,
			String unit) {

		int version;

		// Integer.parseInt throws NumberFormatException for null or non-numeric text, so an
		// unreadable version counts as 1. For example, a last version of 4 gives a new version of
		// 5, and an unreadable one gives 2.
		try {
			String s = ServiceLocator.getReader().getLastVersion("" + id);
			version = Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
			version = 1;
		}

		int n = ServiceLocator.getInserter().createAssetData("" + id, type, description, cost, unit,
				"" + (version + 1));
		if (n <= 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
					"inserting asset content " + name + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);

			return -1;
		}
		successCount++;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"inserted asset content " + name + " - id=" + n);

		int n2 = ServiceLocator.getInserter().moveAssetTag("" + id, "" + n);
		if (n2 <= 0) {// database error
			auxErrorCount++;
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		} else {
			versionCount++;
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
					"inserted new asset version " + name + " - id=" + n);
		}

		// insert log row:
		java.util.Calendar gc = CCalendarUtils.getTimezonedInstance();
		n2 = ServiceLocator.getInserter().insertChange("37", "" + id, CCalendarUtils.calendarToString(gc),
				"" + AppContext.currentUserId, "1", "(import)");

		return n;
	}

	/**
	 * Updates a found reusable testcase in five checked steps: its name and run flags, new content
	 * with editorType, attaching that content, moving the tag from testcase to content, and
	 * sending the row's custom field values. A failed step raises errorCount, notifies with the
	 * thread state and returns -1. On success the content id n is returned, and the change row is
	 * logged for the testcase id.
	 */
	private int updateReusableTestcase(int folderId, int id, String name, String description, String autoRun,
			String manualRun, String stepsXml, NodeList customFields) {
		int version;

		try {
			String s = ServiceLocator.getReader().getLastVersion("" + id);
			version = Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
			version = 1;
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "updating reusable testcase...");
		// --------------------------------------------------------------------------------
		int n = ServiceLocator.getUpdater().updateReusableTestcaseName("" + id, name, autoRun, manualRun);
		if (n < 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
					"updating reusable testcase " + name + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// --------------------------------------------------------------------------------
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "inserting new reusable testcase content...");
		n = ServiceLocator.getInserter().insertTestcaseContent("table_rcase_data", stepsXml, description, "",
				"" + editorType, "1");
		if (n <= 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
					"inserting new reusable testcase content " + name + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// --------------------------------------------------------------------------------
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ",
				"affecting the unique content to this new reusable testcase...");
		// Attaching content is also judged by n2 < 0 only, unlike the tag move and custom field
		// steps below, which reject 0 as well.
		int n2 = ServiceLocator.getInserter().affectReusableTestcaseContent("" + id, "" + n);
		if (n2 < 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
					"affecting content to the new reusable testcase " + name + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// The tag moves from the testcase id to the new content id n, in the same way as
		// moveAssetTag in updateAsset.
		n2 = ServiceLocator.getInserter().moveRcaseTag("" + id, "" + n);
		if (n2 <= 0) {// database error
			errorCount++;
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// --------------------------------------------------------------------------------
		n2 = ErrorHandler2.sendCustomFieldValues(customFields, customFieldIds, customFieldTypes, "" + n, true);
		if (n2 <= 0) {// database error
			errorCount++;
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"inserted new asset version " + name + " - id=" + n);

		// insert log row:
		java.util.Calendar gc = CCalendarUtils.getTimezonedInstance();
		n2 = ServiceLocator.getInserter().insertChange("38", "" + id, CCalendarUtils.calendarToString(gc),
				"" + AppContext.currentUserId, "1", "(import)");

		return n;
	}

	/**
	 * Creates a separate asset under a generated name and leaves the found asset untouched. The
	 * steps match createAsset: an asset row in folderId, content with version 1, tag 10 on the
	 * content, and a change row with code 37 for the new asset id, which is returned.
	 */
	private int renameAsset(int folderId, int id, String originalName, String type, String description, String cost,
			String unit) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"creating dynamically renamed asset " + originalName + "...");

		// The base name is cut to 113 characters, 128 - 15, before UniqueNameGenerator derives the
		// new name from it for this folder's asset_name column.
		String newName = UniqueNameGenerator.makeNewName("table_asset", "asset_name", "folder_id",
				CTextUtils.left(originalName, 128 - 15), folderId);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"new name: " + newName);

		// ----------------------------------------------------------------------------
		int assetId = ServiceLocator.getInserter().createAsset("" + folderId, newName);
		if (assetId <= 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
					"inserting asset " + originalName + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"inserted asset " + originalName + " - id=" + assetId);

		// ----------------------------------------------------------------------------
		int assetContentId = ServiceLocator.getInserter().createAssetData("" + assetId, type, description, cost,
				unit, "1");
		if (assetContentId <= 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
					"inserting asset content " + originalName + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"inserted asset content " + originalName + " - id=" + assetContentId);

		// ----------------------------------------------------------------------------
		// current status to 10
		int n = ServiceLocator.getInserter().tagAsset("" + assetContentId, "10");
		if (n <= 0) {// database error
			errorCount++;
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// ----------------------------------------------------------------------------
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"inserted asset " + originalName + " - id=" + assetId);

		// insert log row:
		java.util.Calendar gc = CCalendarUtils.getTimezonedInstance();
		n = ServiceLocator.getInserter().insertChange("37", "" + assetId, CCalendarUtils.calendarToString(gc),
				"" + AppContext.currentUserId, "1", "(import)");

		return assetId;
	}

	/**
	 * Creates a separate reusable testcase under a generated name, following the same
	 * content-first order as createReusableTestcase. The base name is cut to 113 characters before
	 * the name is generated, and the new testcase id is returned.
	 */
	private int renameReusableTestcase(int folderId, int id, String originalName, String description, String autoRun,
			String manualRun, String stepsXml, NodeList customFields) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"creating dynamically renamed asset " + originalName + "...");

		String newName = UniqueNameGenerator.makeNewName("table_rcase", "rcase_name", "folder_id",
				CTextUtils.left(originalName, 128 - 15), folderId);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"new name: " + newName);

		// ----------------------------------------------------------------------------
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "inserting new reusable testcase content...");
		int n = ServiceLocator.getInserter().insertTestcaseContent("table_rcase_data", stepsXml, description, "",
				"" + editorType, "1");
		if (n <= 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
					"inserting new reusable testcase content " + originalName + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;

		// ----------------------------------------------------------------------------
		int rcaseId = -1;// undefined for the moment
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "inserting new reusable testcase...");
		rcaseId = ServiceLocator.getInserter().insertReusableTestcase("" + folderId, newName, autoRun, manualRun);
		if (rcaseId <= 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
					"inserting new reusable testcase " + originalName + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// --------------------------------------------------------------------------------
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ",
				"affecting the unique content to this new reusable testcase...");
		int n2 = ServiceLocator.getInserter().affectReusableTestcaseContent("" + rcaseId, "" + n);
		if (n2 < 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
					"affecting content to the new reusable testcase " + originalName + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// --------------------------------------------------------------------------------
		// current status to 10
		n2 = ServiceLocator.getInserter().tagRcase("" + n, "10");
		if (n2 <= 0) {// database error
			errorCount++;
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// --------------------------------------------------------------------------------
		n2 = ErrorHandler2.sendCustomFieldValues(customFields, customFieldIds, customFieldTypes, "" + n, true);
		if (n2 <= 0) {// database error
			errorCount++;
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// ----------------------------------------------------------------------------
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"inserted reusable testcase " + originalName + " - id=" + rcaseId);

		// insert log row:
		java.util.Calendar gc = CCalendarUtils.getTimezonedInstance();
		n = ServiceLocator.getInserter().insertChange("38", "" + rcaseId, CCalendarUtils.calendarToString(gc),
				"" + AppContext.currentUserId, "1", "(import)");

		return rcaseId;
	}

	/**
	 * Runs three checked steps: the asset row in the folder, its first content with version 1, and
	 * tag 10 on that content. A failed step raises errorCount, notifies with the thread state and
	 * returns -1. On success the new asset id is returned.
	 */
	private int createAsset(int folderId, String name, String type, String description, String cost, String unit) {

		// ----------------------------------------------------------------------------
		int assetId = ServiceLocator.getInserter().createAsset("" + folderId, name);
		if (assetId <= 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
					"inserting asset " + name + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
				"inserted asset " + name + " - id=" + assetId);

		// ----------------------------------------------------------------------------
		int assetContentId = ServiceLocator.getInserter().createAssetData("" + assetId, type, description, cost,
				unit, "1");
		if (assetContentId <= 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ",
					"inserting asset content " + name + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ",
				"inserted asset content " + name + " - id=" + assetContentId);

		// ----------------------------------------------------------------------------
		// current status to 10
		int n = ServiceLocator.getInserter().tagAsset("" + assetContentId, "10");
		if (n <= 0) {// database error
			errorCount++;
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// ----------------------------------------------------------------------------
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ",
				"inserted asset " + name + " - id=" + assetId);

		// insert log row:
		java.util.Calendar gc = CCalendarUtils.getTimezonedInstance();
		n = ServiceLocator.getInserter().insertChange("37", "" + assetId, CCalendarUtils.calendarToString(gc),
				"" + AppContext.currentUserId, "1", "(import)");

		return assetId;
	}

	/**
	 * Content is inserted first, and its id n is then used to attach it to the new testcase, tag
	 * it with 10 and key the custom field values. The change row with code 38 is written for the
	 * new testcase id, which is returned. Each of the five steps raises successCount.
	 */
	private int createReusableTestcase(int folderId, String name, String description, String autoRun, String manualRun,
			String stepsXml, NodeList customFields) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt rcas]  ", "inserting new reusable testcase content...");
		int n = ServiceLocator.getInserter().insertTestcaseContent("table_rcase_data", stepsXml, description, "",
				"" + editorType, "1");
		if (n <= 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ",
					"inserting new reusable testcase content " + name + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;

		// ----------------------------------------------------------------------------
		int rcaseId = -1;// undefined for the moment
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt rcas]  ", "inserting new reusable testcase...");
		rcaseId = ServiceLocator.getInserter().insertReusableTestcase("" + folderId, name, autoRun, manualRun);
		if (rcaseId <= 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ",
					"inserting new reusable testcase " + name + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// --------------------------------------------------------------------------------
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ",
				"affecting the unique content to this new reusable testcase...");
		int n2 = ServiceLocator.getInserter().affectReusableTestcaseContent("" + rcaseId, "" + n);
		if (n2 < 0) {// database error
			errorCount++;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ",
					"affecting content to the new reusable testcase " + name + " failed!");
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// --------------------------------------------------------------------------------
		// current status to 10
		n2 = ServiceLocator.getInserter().tagRcase("" + n, "10");
		if (n2 <= 0) {// database error
			errorCount++;
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// --------------------------------------------------------------------------------
		n2 = ErrorHandler2.sendCustomFieldValues(customFields, customFieldIds, customFieldTypes, "" + n, true);
		if (n2 <= 0) {// database error
			errorCount++;
			ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
					AppContext.localization.getTerm("error.content.Sql_error"), context.threadState, true);
			return -1;
		}
		successCount++;
		// ----------------------------------------------------------------------------
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ",
				"inserted reusable testcase " + name + " - id=" + rcaseId);

		// insert log row:
		java.util.Calendar gc = CCalendarUtils.getTimezonedInstance();
		n = ServiceLocator.getInserter().insertChange("38", "" + rcaseId, CCalendarUtils.calendarToString(gc),
				"" + AppContext.currentUserId, "1", "(import)");

		return rcaseId;
	}
}
