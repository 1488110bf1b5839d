package acme;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncherUtils;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.SessionRunner;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

/**
 * Background thread that imports test results from an Excel sheet.
 */
class ExcelImportWorker extends SwingWorker {
	/**
	 * Set at the start of doInBackground so a later state of 1 is read as a stop request, not as
	 * not yet started.
	 */
	boolean started = false;
	int importedCount;
	int errorCount;
	final ImportingThread job;

	ExcelImportWorker(final ImportingThread _job) {
		super();
		job = _job;
	}

	/**
	 * Imports the rows, then marks the job as ended.
	 */
	@Override
	public Object doInBackground() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "--------------------");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "importing Results...");
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "--------------------");
		started = true;
		importRows(job.file, job.endRow);
		// reloads the trees
		job.message = "refreshing trees...";
		if (AppSettings.showGrid) {
			AppSettings.contentPanel.refresh();
		}
		// marks the thread as complete
		synchronized (job.state) {
			job.state.setState((short) 4);
			job.state.notify();
		}
		// marks the thread as finished
		if (job.latch != null && job.latch.getCount() > 0L) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
			job.latch.countDown();
		}
		return null;
	}

	/**
	 * Shows the import status once execution has completed.
	 */
	@Override
	public void done() {
		System.out.println("- - - - -  DONE !!!");
		// Runs on the event thread after the background work, so the counters are final here.
		ImportTaskUtils.showImportStatus("import.excel.SUTs", importedCount, errorCount, 0, 0);
		// marks the thread as finished
		if (job.latch != null && job.latch.getCount() > 0L) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DONE)");
			job.latch.countDown();
		}
	}

	/**
	 * Reads the result rows of the sheet and records one result per testcase.
	 * @param file
	 *            Excel file to read
	 * @param rowCount
	 *            index of the last row to import
	 */
	public void importRows(final File file, final int rowCount) {
		Sheet sheet = null;
		try {
			final WorkbookSettings ws = new WorkbookSettings();
			ws.setEncoding("Cp1252");
			final Workbook workbook = Workbook.getWorkbook(file, ws);
			// startRow is used as the sheet index. If opening fails, sheet stays null and nothing
			// is imported.
			sheet = workbook.getSheet(job.startRow);
		} catch (final BiffException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (sheet == null) {
			return;
		}
		int previousTest = 0;
		int test = 0;
		int previousTestcase = 0;
		int testcase = 0;
		long startTime = CCalendarUtils.getTimezonedInstance().getTimeInMillis();
		final String now = CCalendarUtils.getCurrentTime();
		// initializes the list of detailed execution steps
		Vector steps = new Vector();
		// Row 0 is the header; rows 1 to rowCount inclusive are read.
		for (int rownum = 1; rownum <= rowCount; rownum++) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "----------------------------- row " + rownum + " ---------------------------------");
			// progress bar
			job.progressValue++;
			// gets data from cells
			final Cell testidCell = sheet.getCell(0, rownum);
			final Cell caseidCell = sheet.getCell(3, rownum);
			final Cell msgCell = sheet.getCell(6, rownum);
			final Cell stepCell = sheet.getCell(7, rownum);
			final Cell statusCell = sheet.getCell(8, rownum);
			final Cell expectedCell = sheet.getCell(9, rownum);
			// checks that status is present (it's mandatory)
			if (statusCell.getContents().trim().length() == 0) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Result\" is mandatory");
				errorCount++;
			} else {
				short state;
				synchronized (job.state) {
					state = job.state.getState();
				}
				// State 4 (complete) or 1 once started stops reading but still records the last
				// testcase below; any other non-2 state returns without recording.
				if (state == 4 || (started && state == 1)) {
					break;
				}
				// any state other than running cancels the import
				if (state != 2) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "cancel inserting result...");
					return;
				}
				started = true;
				final int currentTest = test;
				// if a test cell is present, parses it
				if (testidCell.getContents().trim().length() > 0) {
					// extracts test id from [T_xxx]
					final int nextTest = parseId(testidCell.getContents().trim(), "T");
					if (nextTest < 0) {
						errorCount++;
						// A bad id discards the steps collected so far, so the rows of a broken
						// testcase are not recorded.
						steps = new Vector();
						continue;
					} else {
						// checks test id
						final int exists = ServiceLocator.getReader().countRows("table_test", "test_id", "" + nextTest);
						if (exists <= 0) {
							CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "test " + nextTest + " does NOT exists");
							errorCount++;
							steps = new Vector();
							continue;
						} else
							CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "#thread import #  ", "test " + nextTest + " exists");
					}
					if (nextTest != previousTest) {
						// previousTest takes the old test only when the id changes; on the first
						// test it is set to the test itself.
						previousTest = test;
					}
					test = nextTest;
					if (previousTest == 0) {
						previousTest = test;
					}
				}
				// if a testcase cell is present, parses it
				if (caseidCell.getContents().trim().length() > 0) {
					// extracts testcase id from [TC_xxx]
					final int nextTestcase = parseId(caseidCell.getContents().trim(), "TC");
					if (nextTestcase < 0) {
						errorCount++;
						steps = new Vector();
						continue;
					} else {
						// checks testcase id
						final int exists = ServiceLocator.getReader().countRows("table_case", "case_id", "" + nextTestcase);
						if (exists <= 0) {
							CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "testcase " + nextTestcase + " does NOT exists");
							errorCount++;
							steps = new Vector();
							continue;
						} else
							CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "#thread import #  ", "testcase " + nextTestcase + " exists");
					}
					if (nextTestcase != testcase) {
						// When the testcase id changes, the finished one is recorded with its
						// steps before steps is reset for the new one.
						previousTestcase = testcase;
						// if this is not the first testcase, records the previous one
						if (previousTestcase > 0) {
							CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "===> inserting previous testcase " + previousTestcase + " result and messages");
							final short testcaseResult = CLauncherUtils.stepsResultsToTestcaseResult(steps, AppContext.applicationConfigBackup.notExecutableSignificantResultInSteps);
							// startTime++ gives each recorded testcase a distinct, increasing
							// time, e.g. t, t+1, t+2.
							SessionRunner.recordTestcaseAndConsolidate(job.campaignSessionId, job.instanceId, new CReturnStatus(testcaseResult, steps), startTime++, currentTest, previousTestcase, Integer.parseInt(AppContext.currentUserId));
							importedCount++;
						}
						// starts a new steps vector
						steps = new Vector();
					}
					testcase = nextTestcase;
					if (previousTestcase == 0) {
						previousTestcase = testcase;
					}
				}
				// adds the newly found step
				final String comment = msgCell.getContents().trim();
				final String step = stepCell.getContents().trim();
				final String status = statusCell.getContents().trim();
				final String expected = expectedCell.getContents().trim();
				// A row without a testcase cell adds its step to the current testcase.
				steps.add(new CExecutionStep(now, ErrorHandler2.parseStatusCode(status), comment, step, expected));
			}
		}
		// inserts final test result
		CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "===> inserting final testcase " + testcase + " result and messages");
		// The last testcase is always recorded after the loop, even if no rows were valid, with
		// test and testcase possibly still 0.
		final short testcaseResult = CLauncherUtils.stepsResultsToTestcaseResult(steps, AppContext.applicationConfigBackup.notExecutableSignificantResultInSteps);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "testcaseResult: " + testcaseResult);
		SessionRunner.recordTestcaseAndConsolidate(job.campaignSessionId, job.instanceId, new CReturnStatus(testcaseResult, steps), (CCalendarUtils.getTimezonedInstance()).getTimeInMillis(), test, testcase, Integer.parseInt(AppContext.currentUserId));
	}

	/**
	 * Extracts the number in "[T_12]" -> 12: it starts after "[", the letters and "_". Returns -1
	 * if the markers are missing or the number is invalid.
	 */
	private int parseId(final String s, final String letters) {
		final int opening = s.indexOf("[" + letters + "_");
		final int closing = s.indexOf("]");
		int id;
		try {
			id = Integer.parseInt(s.substring(opening + 2 + letters.length(), closing));
		} catch (final NumberFormatException | IndexOutOfBoundsException ne) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "Malformed cell: couldn't find test or testcase id in " + s + "!");
			id = -1;
		}
		return id;
	}
}
