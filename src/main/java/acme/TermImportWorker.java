/*
 * Imports terms from one sheet of an Excel workbook on a SwingWorker thread, adding new terms and,
 * in mode 1, updating the descriptions of existing ones. doInBackground runs importRows, then sets
 * the owner's shared state to 4 under its lock, notifies a waiter and counts the owner's latch
 * down. done runs afterwards on the Swing event thread, shows the tallies, and counts the latch
 * down again only if a count remains. Before each row the loop reads owner.state, so another
 * thread can stop the import between rows. progressValue and message on the owner are written here
 * for other code to read.
 */
package acme;

import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

class TermImportWorker extends SwingWorker {
    /**
     * Once true, a state of 1 ends the row loop; doInBackground sets it before any row is read.
     */
    boolean started = false;
    /**
     * Reported by done; insertTerm raises the inserted and failed counts.
     */
    int insertedCount;
    int failedCount;
    int updatedCount;
    int skippedCount;
    final LatchImportThread owner;

    TermImportWorker(LatchImportThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Object doInBackground() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "-------------------------");
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "importing terms...");
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "-------------------------");
        started = true;
        importRows(owner.file, owner.rowCount);
        // The owner's state object serves as both lock and monitor, so the notify must happen
        // inside this block.
        synchronized (owner.state) {
            owner.state.setState((short) 4);
            owner.state.notify();
        }

        //release latch (if taken)
        if ((owner.latch != null) && (owner.latch.getCount() > 0)) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
            owner.latch.countDown();
        }
        return null;
    }

    @Override
    public void done() {
        ImportTaskUtils.showImportStatus("import.excel.Terms", insertedCount, failedCount, updatedCount, skippedCount);

        //release latch (if taken)
        if ((owner.latch != null) && (owner.latch.getCount() > 0)) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DONE)");
            owner.latch.countDown();
        }
    }

    /**
     * Reads data rows 1 to rowCount and skips row 0. Column 0 holds the name and column 1 the
     * description. If the workbook fails to open, the error is printed, sheet stays null and
     * nothing is imported.
     */
    public void importRows(File file, int rowCount) {

        Workbook workbook;
        WorkbookSettings workbookSettings;
        Sheet sheet = null;
        try {
            //open excel
            workbookSettings = new WorkbookSettings();
            workbookSettings.setEncoding("Cp1252");
            workbook = Workbook.getWorkbook(file, workbookSettings);

            //get a sheet
            sheet = workbook.getSheet(owner.sheetIndex);
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //nothing to read if the workbook could not be opened
        if (sheet == null) {
            return;
        }

        //read rows
        Cell nameCell;
        Cell descCell;

        int termId;
        String termName;
        String termDesc;

        // For example, rowCount 3 visits rows 1, 2 and 3.
        for (int i = 1; i <= rowCount; i++) {

            // Progress rises before the state check, so a row that ends the loop is still counted.
            owner.progressValue++;
            nameCell = sheet.getCell(0, i);
            descCell = sheet.getCell(1, i);

            //read cells
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "----------------------------- row " + i + " ---------------------------------");
            // A snapshot taken under the lock; the branches below use it without holding the lock.
            short state;
            synchronized (owner.state) {
                state = owner.state.getState();
            }
            // State 4, or 1 once started, stops quietly. State 2 imports the row. Any other value
            // traces a cancel and stops.
            if (
                    (state == 4) ||
                            ((started) && (state == 1))
                    ) {
                break;
            } else if (state == 2) {
                started = true;

                //read
                termName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(nameCell.getContents().trim()), 256);
                termDesc = CConversionUtils.htmlToPseudoHtml(descCell.getContents().trim());
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating term: " + termName);
                owner.message = "importing " + termName + "...";

                //term exists?
                termId = ServiceLocator.getReader().findDefinitionId("table_definition", "definition_name", termName);
                if (termId <= 0) {

                    //insert new term
                    insertTerm(termName, termDesc);
                } else {
                    CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "term " + termName + " already exists (id=" + termId + ")");

                    //update term
                    if (owner.mode == 1) {
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "updating term " + termName + "...");
                        updateTerm(termId, termName, termDesc);
                    }
                }
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "cancel creating term...");
                break;
            }
        }
    }

    /**
     * Rewrites only the description of termId, passing the id as decimal text. termName is not
     * sent.
     */
    private int updateTerm(int termId, String termName, String termDesc) {

        //update
        int updated = ServiceLocator.getUpdater().updateDefinitionDescription(termId + "", termDesc);

        return updated;
    }

    private int insertTerm(String termName, String termDesc) {

        //insert
        int id = ServiceLocator.getInserter().createDefinition(termName, termDesc);
        // An id of zero or below is taken as a failed insert. The failure is counted and reported
        // with owner.state, and -1 is returned.
        if (id <= 0) {
            failedCount++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting term " + termName + " failed!");
            ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
                    AppContext.localization.getTerm("error.content.Sql_error"),
                    owner.state, true);
            return -1;
        } else {
            insertedCount++;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted term " + termName + " - id=" + id);
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted term " + termName + " - id=" + id);

        return id;
    }
}
