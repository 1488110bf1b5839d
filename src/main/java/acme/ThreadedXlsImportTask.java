/*
 * Imports manual test results from one worksheet of an Excel file into a campaign session run. The
 * constructor resolves the instance id the results are recorded against. importRows then reads
 * rows 1 to lastRowIndex, checks test and testcase references against the database and collects
 * one execution step per row. It records each testcase with a result derived from its steps when
 * the next testcase starts, and once more after the last row. processedRows, importedTestcases and
 * failedRows accumulate counts as it runs.
 */
package acme;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncherUtils;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

public class ThreadedXlsImportTask implements ImportTask
{
    private final int campaignSessionId;
    /**
     * Not final because it is set inside try blocks; it stays 0 when both lookups fail.
     */
    private int instanceId;
    private final File excelFile;
    private final int sheetIndex;
    private final int lastRowIndex;
    private final String currentUserId;
    private final CLocalization localization;
    
    /**
     * Incremented for every row visited, including rows counted in failedRows.
     */
    int processedRows = 0;
    boolean finished = false;
    public int importedTestcases;
    public int failedRows;
    
    public ThreadedXlsImportTask(final int campaignSessionId, final File excelFile,
            final int sheetIndex, final int lastRowIndex, final String currentUserId, final String currentAgent,
            final CLocalization localization, final String currentIdT)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "constructing importing thread...");
        
        this.campaignSessionId = campaignSessionId;
        this.excelFile = excelFile;
        this.sheetIndex = sheetIndex;
        this.lastRowIndex = lastRowIndex;
        this.currentUserId = currentUserId;
        this.localization = localization;
        System.out.println("- - - - campaignSessionId = " + this.campaignSessionId);
        System.out.println("- - - - excelFile         = " + this.excelFile);
        System.out.println("- - - - sheetIndex        = " + this.sheetIndex);
        System.out.println("- - - - lastRowIndex      = " + this.lastRowIndex);
        System.out.println("- - - - currentUserId     = " + this.currentUserId);
        System.out.println("- - - - localization      = " + this.localization);
        System.out.println("- - - - agentId           = " + currentAgent);
        
        try {
            // Any failure here, including a non-numeric reply that makes parseInt throw, falls
            // back to the session-wide lookup below.
            this.instanceId = Integer.parseInt(ServiceLocator.getReader().findInstanceId(""+campaignSessionId, currentAgent, "0"));
            System.out.println("- - - - instanceId (1)           = " + this.instanceId);
        } catch (final Exception e) {
            e.printStackTrace();
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ",
                    "Couldn't determine existing instanceId on this session and agent");
            
            try {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ",
                        "Couldn't determine existing instanceId on this session");
                this.instanceId = Integer.parseInt(ServiceLocator.getReader().findInstanceIdForSession(""+campaignSessionId));
                System.out.println("- - - - instanceId (2)           = " + this.instanceId);
            } catch (final Exception e0) {
                // If the fallback fails too, construction still completes with instanceId 0.
                e0.printStackTrace();
            }
        }
            
        // Only logged; importRows will still record with whatever instanceId holds.
        if (this.instanceId <= 0) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ",
                    "Error: couldn't determine instanceId on this session!");
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "campaignSessionId: " + this.campaignSessionId);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "instanceId       : " + this.instanceId);
    }

    /**
     * Scans the worksheet rows up to the last row index and records the steps
     * of each testcase once the next testcase starts.
     */
    public void importRows()
    {
        Workbook wrk = null;
        Sheet sh = null;
        Cell testCol, testcaseCol, nameStepCol, descStepCol, resultCol, msgCol;

        try {
            final WorkbookSettings settings = new WorkbookSettings();

            // Cell text is decoded as Windows-1252.
            settings.setEncoding("Cp1252");
            wrk = Workbook.getWorkbook(excelFile, settings);
            sh = wrk.getSheet(sheetIndex);

        } catch (final BiffException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Any failure opening the workbook or sheet ends the import before a row is read or
        // recorded, leaving every counter at 0.
        if (sh == null) {
            return;
        }

        int previousTestId = 0;
        int testId = 0;
        int previousTestcaseId = 0;
        int testcaseId = 0;
        // Starting timestamp for testcases recorded inside the loop. It is incremented after each
        // use, so each gets a distinct value.
        long recordTimestamp = CCalendarUtils.getTimezonedInstance().getTimeInMillis();
        // Captured once, so every step of this import carries the same time string.
        String time = CCalendarUtils.getCurrentTime();
        Vector importedSteps = new Vector();

        // Row 0 is never read, and lastRowIndex is inclusive.
        for (int i = 1; i <= lastRowIndex; i++) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ",
                    "----------------------------- row " + i + " ---------------------------------");
            processedRows++;

            // Retrieve informations
            testCol = sh.getCell(0, i);
            // Fixed column positions: 0 test, 3 testcase, 6 step name, 7 step description, 8
            // result, 9 message. getCell takes the column first, then the row.
            testcaseCol = sh.getCell(3, i);
            nameStepCol = sh.getCell(6, i);
            descStepCol = sh.getCell(7, i);
            resultCol = sh.getCell(8, i);
            System.out.println("- - - - resultCell           = " + resultCol.getContents());
            msgCol = sh.getCell(9, i);

            // Check for manadatory fields
            if (resultCol.getContents().trim().length() == 0) {
                // A blank result drops only this row; the steps already collected for the testcase
                // are kept.
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Result\" is mandatory");
                failedRows++;
                continue;
            } else {

                // Test
                if (testCol.getContents().trim().length() > 0) {
                    // A parse or lookup failure skips the row and discards every step collected so
                    // far for the current testcase. testcaseId is kept, so later rows continue
                    // that testcase.
                    final int parsedTestId = parseId(testCol.getContents().trim(), "T");

                    if (parsedTestId < 0) {
                        failedRows++;
                        importedSteps = new Vector();
                        continue;
                    }

                    // The test must exist in table_test; countMatching runs for each row that
                    // names a test.
                    if (ServiceLocator.getReader().countMatching("table_test", "test_id", "" + parsedTestId) <= 0) {
                        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "test " + parsedTestId + " does NOT exists");
                        failedRows++;
                        importedSteps = new Vector();
                        continue;
                    }

                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread import #  ", "test " + parsedTestId + " exists");

                    // Only reached for a non-blank test cell; a blank one keeps the last test id.
                    // previousTestId changes only when a testcase starts, so it stays the test of
                    // the testcase being collected.
                    testId = parsedTestId;
                }

                // Testcase
                if (testcaseCol.getContents().trim().length() > 0) {
                    final int parsedTestcaseId = parseId(testcaseCol.getContents().trim(), "TC");

                    if (parsedTestcaseId < 0) {
                        failedRows++;
                        importedSteps = new Vector();
                        continue;
                    }

                    if (ServiceLocator.getReader().countMatching("table_case", "case_id", "" + parsedTestcaseId) <= 0) {
                        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "testcase " + parsedTestcaseId + " does NOT exists");
                        failedRows++;
                        importedSteps = new Vector();
                        continue;
                    }

                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread import #  ", "testcase " + parsedTestcaseId + " exists");

                    // A repeated testcase id continues the same testcase; only a change triggers
                    // recording. Example: rows (T_5, TC_10, step A), (blank, blank, step B) and
                    // (blank, TC_11, step C) record testcase 10 with test 5 and steps A and B at
                    // the third row. Testcase 11 with step C is recorded after the loop.
                    if (parsedTestcaseId != testcaseId) {
                        // testcaseId is still 0 on the first testcase, so nothing is recorded
                        // then. Steps read before any testcase cell are discarded by the reset
                        // below.
                        previousTestcaseId = testcaseId;

                        // a new testcase starts: record the steps collected for the previous one
                        if (previousTestcaseId > 0) {
                            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "===> inserting previous testcase " + previousTestcaseId + " result and messages");

                            // The testcase result is computed from the collected steps using the
                            // application's notExecutableSignificantResultInSteps setting.
                            final short calculatedResult = CLauncherUtils.stepsResultsToTestcaseResult(importedSteps, AppSettings.applicationConfigBackup.notExecutableSignificantResultInSteps);
                            // previousTestId was set when this testcase started.
                            // Integer.parseInt(currentUserId) throws NumberFormatException out of
                            // importRows if the id is not numeric.
                            com.zenrano.xstudio_agent.SessionRunner.recordTestcaseAndConsolidate(campaignSessionId, instanceId, new CReturnStatus(calculatedResult, importedSteps), recordTimestamp++, previousTestId, previousTestcaseId, Integer.parseInt(currentUserId));

                            importedTestcases++;
                        }
                        previousTestId = testId;
                        // the new testcase starts with this row as its first step
                        importedSteps = new Vector();
                    }

                    testcaseId = parsedTestcaseId;
                    // True only on the first testcase, where no earlier id existed.
                    if (previousTestcaseId == 0)
                        previousTestcaseId = testcaseId;
                }

                // Every accepted row becomes a step, including rows that start a testcase;
                // ErrorHandler2.parseStatusCode converts the status text.
                importedSteps.add(new CExecutionStep(time, ErrorHandler2.parseStatusCode(resultCol.getContents().trim()),
                        nameStepCol.getContents().trim(), descStepCol.getContents().trim(), msgCol.getContents().trim()));
            }

        } // end for

        // Export the last testcase
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "===> inserting final testcase " + testcaseId + " result and messages");

        // Runs after the loop whatever was read, using testId, testcaseId and the steps as the
        // loop left them, with the current time instead of recordTimestamp.
        final short calculatedResult = CLauncherUtils.stepsResultsToTestcaseResult(importedSteps, AppSettings.applicationConfigBackup.notExecutableSignificantResultInSteps);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "{STANDARD      }  ", "testcaseResult: " + calculatedResult);
        com.zenrano.xstudio_agent.SessionRunner.recordTestcaseAndConsolidate(campaignSessionId, instanceId, new CReturnStatus(calculatedResult, importedSteps), CCalendarUtils.getTimezonedInstance().getTimeInMillis(), testId, testcaseId, Integer.parseInt(currentUserId));

    }

    /**
     * Extracts the numeric id from a cell of the form "[idType_id]".
     * 
     * @param idType
     *            "T" for test id or "TC" for testcase id
     */
    private int parseId(final String s, final String idType)
    {
        // indexOf lets text surround the marker. For "Login [T_42]", start is 6 and the number
        // begins at 6 + 2 + 1 = 9, past "[", "T" and "_". end is 11, giving substring "42".
        final int start = s.indexOf("[" + idType + "_");
        // end is the first "]" anywhere in the cell, not necessarily the one closing the marker.
        final int end = s.indexOf("]");
        int id;
        
        // Only NumberFormatException is caught. A range that substring rejects, for example a cell
        // with no "]", throws StringIndexOutOfBoundsException to the caller instead.
        try {
            id = Integer.parseInt(s.substring((start + 2 + idType.length()), end));
            return id;
        } catch (final NumberFormatException e) {
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ",
                    "Malformed cell: couldn't find test or testcase id in " + s + "!");
            // importRows treats any negative id as a failed row; ids of 0 or more go on to the
            // database check.
            return -1;
        }
    }
}
