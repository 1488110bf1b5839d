/*
 * Support routines for import worker threads. The failure notifiers trace the message and show an
 * error dialog on the root frame. Most of them can also reset one content-panel toolbar. All of
 * them then set the shared CThreadState to 4 and wake a thread waiting on it. countUsefulRows
 * opens an Excel sheet with jxl and walks its data rows through rowHasContent until the first
 * blank one. showImportStatus reports insert and update counts in a dialog or on standard output,
 * depending on AppSettings.showGrid.
 */
package acme;

import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

public class ImportTaskUtils implements ImportCallback, IConstantsThread {
	/**
	 * Requirements variant. The sibling notifiers below follow the same steps and differ only in
	 * which toolbar they reset. Passing updateToolbar as false leaves the toolbar as it is.
	 */
	public static void notifyRequirementsImportFailure(String title, String message, CThreadState th, boolean updateToolbar) {
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
				"#thread import #  ", message);
		CUtils.showErrorMessage(AppSettings.rootFrame, title, message, JOptionPane.ERROR_MESSAGE);
		if (updateToolbar) {
			AppSettings.contentPanel.resetRequirementsToolbar();
		}
		// setState and notify run while holding th's monitor, because notify without owning it
		// throws IllegalMonitorStateException. The state is written before notify, so a woken
		// waiter sees the value 4 when it rechecks.
		synchronized (th) {
			th.setState((short) 4);
			th.notify();
		}
	}
	public static void notifySpecificationsImportFailure(String title, String message, CThreadState th, boolean updateToolbar) {
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
				"#thread import #  ", message);
		CUtils.showErrorMessage(AppSettings.rootFrame, title, message, JOptionPane.ERROR_MESSAGE);
		if (updateToolbar) {
			AppSettings.contentPanel.resetSpecificationsToolbar();
		}
		synchronized (th) {
			th.setState((short) 4);
			th.notify();
		}
	}
	public static void notifySutsImportFailure(String title, String message, CThreadState th, boolean updateToolbar) {
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
				"#thread import #  ", message);
		CUtils.showErrorMessage(AppSettings.rootFrame, title, message, JOptionPane.ERROR_MESSAGE);
		if (updateToolbar) {
			AppSettings.contentPanel.resetSutsToolbar();
		}
		synchronized (th) {
			th.setState((short) 4);
			th.notify();
		}
	}
	public static void notifyTestsImportFailure(String title, String message, CThreadState th, boolean updateToolbar) {
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
				"#thread import #  ", message);
		CUtils.showErrorMessage(AppSettings.rootFrame, title, message, JOptionPane.ERROR_MESSAGE);
		if (updateToolbar) {
			AppSettings.contentPanel.resetTestsToolbar();
		}
		synchronized (th) {
			th.setState((short) 4);
			th.notify();
		}
	}
	public static void notifyCampaignsImportFailure(String title, String message, CThreadState th, boolean updateToolbar) {
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
				"#thread import #  ", message);
		CUtils.showErrorMessage(AppSettings.rootFrame, title, message, JOptionPane.ERROR_MESSAGE);
		if (updateToolbar) {
			AppSettings.contentPanel.resetCampaignsToolbar();
		}
		synchronized (th) {
			th.setState((short) 4);
			th.notify();
		}
	}
	public static void notifyBugsImportFailure(String title, String message, CThreadState th, boolean updateToolbar) {
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
				"#thread import #  ", message);
		CUtils.showErrorMessage(AppSettings.rootFrame, title, message, JOptionPane.ERROR_MESSAGE);
		if (updateToolbar) {
			AppSettings.contentPanel.resetBugsToolbar();
		}
		synchronized (th) {
			th.setState((short) 4);
			th.notify();
		}
	}
	public static void notifyProjectsImportFailure(String title, String message, CThreadState th, boolean updateToolbar) {
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
				"#thread import #  ", message);
		CUtils.showErrorMessage(AppSettings.rootFrame, title, message, JOptionPane.ERROR_MESSAGE);
		if (updateToolbar) {
			AppSettings.contentPanel.resetProjectsToolbar();
		}
		synchronized (th) {
			th.setState((short) 4);
			th.notify();
		}
	}
	/**
	 * Generic variant with no toolbar reset. The updateToolbar argument is accepted but never
	 * read.
	 */
	public static void notifyFailure(String title, String message, CThreadState th, boolean updateToolbar) {
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
				"#thread import #  ", message);
		CUtils.showErrorMessage(AppSettings.rootFrame, title, message, JOptionPane.ERROR_MESSAGE);
		synchronized (th) {
			th.setState((short) 4);
			th.notify();
		}
	}
	/**
	 * @param count the row index from the 0 base row
	 * @return true when the count+1 row has at least one cell (among the first 20 columns) containing something
	 */
	public static boolean rowHasContent(Sheet sheet, int count) {
		// Only up to the first 20 columns are tested. A sheet with 3 columns checks columns 0 to
		// 2, and one with 40 columns checks 0 to 19.
		for (int j = 0; j < Math.min(sheet.getColumns(), 20); j++) {
			// jxl's getCell takes the column first and then the row. Trimming makes a cell holding
			// only spaces count as empty.
			final String content = sheet.getCell(j, count).getContents().trim();
			if (content.length() > 0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * count the number of useful rows in the excel file. remove the column headers
	 */
	public static int countUsefulRows(File excelFile, int sheetPosition) {
		// Holds the index of the last non-blank row seen. Row 0 is the header, so this index
		// equals the number of data rows.
		int nbRows = 0;
		try {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel,
					true, "#thread import #  ", "excel file size: "
							+ excelFile.length());
			WorkbookSettings ws = new WorkbookSettings();
			// Cp1252 is the character encoding that jxl uses when decoding cell text from the
			// workbook.
			ws.setEncoding("Cp1252");
			Workbook workbook = Workbook.getWorkbook(excelFile, ws);	// read excel file
			Sheet sheet = workbook.getSheet(sheetPosition);
			// The loop starts at 1 so the header row is never counted.
			for (int i = 1; i < sheet.getRows(); i++) { // skip the header row
				// Example with header row 0, data in rows 1 to 3 and row 4 blank: nbRows reaches
				// 3, then i=4 fails the test and the method returns 3. If every row up to
				// getRows()=5 has content, the loop ends with nbRows=4, which is returned after
				// the trace.
				if (rowHasContent(sheet, i)) {
					nbRows = i;
				} else {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel,
							true, "#thread import #  ",
							"nb useful rows in Excel file: " + nbRows);
					// The first blank row ends the count, so data after a gap is ignored. If row 1
					// is already blank, this returns 0.
					return i - 1;
				}
			}
		} catch (final BiffException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
				"#thread import #  ", "nb useful rows in Excel file: " + nbRows);
		return nbRows;
	}
	/**
	 * success1 and failure1 are the SQL insert counts, and success2 and failure2 are the SQL
	 * update counts.
	 */
	public static void showImportStatus(String fileName, int success1, int failure1, int success2, int failure2) {
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
				"#thread import #  ", "showing import status...");
		if (AppSettings.showGrid) {
			final StringBuffer sb = new StringBuffer();
			// A single failed insert or update marks the whole import as failed. For example,
			// failure1=0 and failure2=2 gives the red failure heading.
			if (failure1 + failure2 == 0) {
				sb.append("<font size=\"4\" color=\"green\">"
						+ AppSettings.localization.getTerm("message._import_successfull", fileName)
						+ "</font><br/><br/>");
			} else {
				sb.append("<font size=\"4\" color=\"red\">"
						+ AppSettings.localization.getTerm("message._import_failure", fileName) + "</font><br/><br/>");
			}
			sb.append("<b>SQL Insert</b>:<br/>");
			sb.append("- " + AppSettings.localization.getTerm("label.Success") + ": <font color=\"green\">" + success1
					+ "</font><br/>");
			sb.append("- " + AppSettings.localization.getTerm("label.Failure") + ": <font color=\"red\">" + failure1
					+ "</font><br/>");
			sb.append("<br/>");
			sb.append("<b>SQL Update</b>:<br/>");
			sb.append("- " + AppSettings.localization.getTerm("label.Success") + ": <font color=\"green\">" + success2
					+ "</font><br/>");
			sb.append("- " + AppSettings.localization.getTerm("label.Failure") + ": <font color=\"red\">" + failure2
					+ "</font><br/>");
			// The summary is shown through the error-message helper, but with the
			// INFORMATION_MESSAGE type. The localized heading receives fileName as its argument.
			CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("label.Status"), sb
					.toString(), JOptionPane.INFORMATION_MESSAGE);
		} else {
			// Without the grid, the same counts go to standard output. These labels are fixed
			// English text and are not taken from the localization terms.
			System.out.println("------------------");
			if (failure1 + failure2 == 0) {
				System.out.println("Import Successfull");
			} else {
				System.out.println("Import Failed");
			}
			System.out.println("------------------");
			System.out.println("SQL Insert:");
			System.out.println("- Success: " + success1);
			System.out.println("- Failure: " + failure1);
			System.out.println("");
			System.out.println("SQL Update:");
			System.out.println("- Success: " + success2);
			System.out.println("- Failure: " + failure2);
		}
	}
}
