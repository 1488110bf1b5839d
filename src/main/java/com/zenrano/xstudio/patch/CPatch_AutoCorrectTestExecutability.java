/*
 * Recomputes each test's executability as the percentage of its testcases marked completed by
 * either the auth or the dev flag, and writes it back where it differs from the stored value.
 * apply runs four steps in order: loadCurrentExecutability fills dataIds and currentExecutability
 * from the tagged test data rows, computeExecutability fills computedExecutability from the
 * test/testcase join, the two maps are compared into incorrectTests, and each listed test is
 * updated through the service updater. The maps are instance state shared by these steps, so both
 * loading steps must finish before the comparison starts. When showResult is set, the listed tests
 * whose update call did not throw are shown in a dialog; its exit button is handled by
 * actionPerformed, which disposes the dialog.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.AppContext;
import acme.ErrorHandler2;
import acme.ImportTask;
import acme.PanelNavigator;
import acme.ServiceLocator;
import acme.ToolbarButtonIconSwitcher;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.IconDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * <p>
 * Batch corrects the executability of all tests.
 */
public class CPatch_AutoCorrectTestExecutability implements ImportTask, DbPatch, ActionListener {

    /**
     * The LEFT JOIN keeps a test that has no testcase as one row whose case columns are SQL NULL;
     * getInt and getShort read those as 0, so such a test counts as one uncompleted testcase and
     * gets 0%. The ORDER BY keeps each test's rows next to each other, which the single pass in
     * computeExecutability relies on.
     */
    final public static String _GET_ALL_TESTS_AND_TESTCASES_DATA = "SELECT " +
                                                                   "table_test.test_id, " +
                                                                   "case_id, " +
                                                                   "testcase_auth_completed, " +
                                                                   "testcase_dev_completed " +
                                                                   "FROM table_test LEFT JOIN table_case ON table_test.test_id=table_case.test_id " +
                                                                   "ORDER BY table_test.test_id";


    /**
     * Only test data rows carrying tag 10 are read; if a test has several such rows,
     * loadCurrentExecutability overwrites by test id, so the last row read wins.
     */
    final public static String _GET_ALL_TESTS_CURRENT_EXECUTABILITY = "SELECT " +
                                                                      "test_id, " +
                                                                      "table_test_data.data_id, " +
                                                                      "executability " +
                                                                      "FROM " +
                                                                      "table_test_data, " +
                                                                      "table_test_data_tag " +
                                                                      "WHERE " +
                                                                      "table_test_data.data_id=table_test_data_tag.data_id " +
                                                                      "AND " +
                                                                      "tag_id=10";


    /**
     * When true, apply builds and shows the result dialog after the updates; when false it only
     * updates.
     */
    boolean showResult;


    /**
     * Progress sink given through setThread; if it stays null, apply updates without reporting
     * progress.
     */
    CThread thread;

    /**
     * Test id to the data_id whose executability is updated, filled by loadCurrentExecutability; a
     * test with no entry here cannot be updated in step 4.
     */
    Hashtable dataIds;

    // current executability: test id -> executability%
    Hashtable currentExecutability;

    // computed executability: test id -> executability%
    Hashtable computedExecutability;

    // list of test ids
    Vector incorrectTests;


    // result panel
    IconDialog frame;
    /**
     * Created only when showResult is true; its click reaches actionPerformed, which disposes
     * frame.
     */
    JButton exitButton;


    /**
     * The collections start empty and only apply fills them; nothing clears them, so a second
     * apply call on the same instance still holds the entries of the first.
     */
    public CPatch_AutoCorrectTestExecutability(boolean showResult) {
        this.showResult = showResult;

        dataIds = new Hashtable();
        currentExecutability = new Hashtable();
        computedExecutability = new Hashtable();
        incorrectTests = new Vector();
    }


    @Override
    public void setThread(CThread thread) {
        this.thread = thread;
    }


    @Override
    public int apply() {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "applying CPatch_AutoCorrectTestExecutability...");


        // step 1
        loadCurrentExecutability();


        // step 2
        computeExecutability();


        // step 3
        Iterator it = computedExecutability.keySet().iterator();
        // Only tests present in computedExecutability are checked, that is tests found in
        // table_test; tagged data rows for other test ids play no part.
        while (it.hasNext()) {
            int testId = ((Integer) it.next()).intValue();

            // Both values are boxed Short objects and != compares references; autoboxing reuses
            // cached Short instances for -128 to 127, so equal percentages in the 0 to 100 range
            // compare as equal. A test with no tagged data row gives null on the right, which
            // never matches, so that test is always listed.
            if (computedExecutability.get(testId) != currentExecutability.get(testId)) {
                // store test as with incorrect executability
                incorrectTests.add(new Integer(testId));
            }
        }


        // step 4
        int count = 0;
        // Collects the tests whose update threw, including those without an entry in dataIds,
        // where get returns null and intValue throws a NullPointerException that the catch below
        // handles.
        Vector testsWithMissingAttributes = new Vector();
        for (Iterator i = incorrectTests.iterator(); i.hasNext(); ) {
            int testId = ((Integer) i.next()).intValue();

            try {
                int dataId = ((Integer) dataIds.get(testId)).intValue();

                // debug stuff
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "updating executability of test T_ " + testId + " (data_id=" + dataId + "...");

                // correct test executability
                ServiceLocator.getUpdater().updateTestDataExecutability("" + dataId, "" + computedExecutability.get(new Integer(testId)));

                // update progress bar
                if ((thread != null) && (incorrectTests != null) && (incorrectTests.size() > 0)) {
                    // The size check keeps the division below away from zero. count only advances
                    // on updates that did not throw, so with failures the bar stops short of 100;
                    // for example 3 done out of 12 listed gives 100*3/12 = 25, and multiplying
                    // before dividing keeps the integer result from collapsing to 0.
                    count++;
                    int ratio = (100 * count / incorrectTests.size());
                    thread.setMessage("updating executability of test T_ " + testId + "...");
                    thread.setProgressValue(ratio);
                }
            } catch (Exception e) {
                // debug stuff
                CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[sql query eng ]  ", "test T_ " + testId + " has no data! ");

                testsWithMissingAttributes.add(new Integer(testId));
            }
        }
        if (showResult) {
            // Drops the tests that could not be updated so the dialog lists only tests whose
            // update call returned; this happens only when showResult is true, so otherwise
            // incorrectTests keeps them.
            incorrectTests.removeAll(testsWithMissingAttributes);


            // show result
            JEditorPane result = null;
            if (incorrectTests.size() > 0) {
                // The Vector's toString renders the ids as, for example, [12, 40], and that text
                // is passed to the localized label as its argument.
                result = new JEditorPane("text/html", "<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS) + "</head><body>" + AppContext.localization.getTerm("label._Tests_with_incorrect_executability_ratio", "" + incorrectTests) + "</body></html>");
            } else {
                result = new JEditorPane("text/html", "<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS) + "</head><body>" + AppContext.localization.getTerm("label.No_test_with_incorrect_executability_found") + "</body></html>");
            }
            result.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
            result.setCaretPosition(1);
            JPanel contentPanel = new JPanel(new BorderLayout());
            contentPanel.add(new JScrollPane(result), BorderLayout.CENTER);

            JPanel buttonsPanel = new JPanel(new FlowLayout());
            buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            exitButton = new JButton(AppContext.localization.getTerm("button.exit"), ElementIconLoader.getPreloadedIcon("EXIT_NOFOCUS"));
            ToolbarButtonIconSwitcher tbis = new ToolbarButtonIconSwitcher(exitButton, ElementIconLoader.getPreloadedIcon("EXIT_NOFOCUS"), ElementIconLoader.getPreloadedIcon("EXIT_FOCUS"));
            exitButton.addMouseListener(tbis);
            // This instance is the listener, so an exit click is handled by actionPerformed.
            exitButton.addActionListener(this);
            exitButton.setVisible(true);
            buttonsPanel.add(exitButton);

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(contentPanel, BorderLayout.CENTER);
            panel.add(buttonsPanel, BorderLayout.SOUTH);
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            frame = new IconDialog();
            frame.setPreferredSize(new CDimension(AppContext.scaleX, 900, 600));
            frame.setMinimumSize(new CDimension(AppContext.scaleX, 400, 200));
            PanelNavigator.showDialog(frame, panel, "Orphans embedded images", false, false, null, null);
        }


        // Returns 0 whether or not queries or updates failed; failures are only traced and, for
        // updates, collected in the missing list.
        return 0;
    }


    /**
     * Reads each test's stored percentage and data id with one query and keys both by test id. An
     * SQL error is traced and leads to ErrorHandler2.promptRestartOnSqlError, and rows read before
     * the error stay in the maps. The connection is released after the try block on both the
     * normal and the error path.
     */
    private void loadCurrentExecutability() {

        ResultSet rs = null;
        Connection connection = null;
        Statement stmt = null;


        try {

            // get a connection
            connection = AppSettings.connectionFactory.getConnection();
            stmt = connection.createStatement();

            // prepare query
            rs = stmt.executeQuery(_GET_ALL_TESTS_CURRENT_EXECUTABILITY);

            while (rs.next()) {
                int testId = rs.getInt(1);
                int dataId = rs.getInt(2);
                // Read as short so it boxes to Short, the same type computeExecutability stores,
                // which the reference comparison in apply depends on.
                short executability = rs.getShort(3);

                dataIds.put(testId, dataId);
                currentExecutability.put(testId, executability);
            }
            // The result set and statement are closed here and again in finally; under the JDBC
            // contract, closing an already closed ResultSet or Statement has no effect.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqle) {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException sqle) {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        } catch (SQLException sqle1) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle1.getMessage());
            ErrorHandler2.promptRestartOnSqlError();
        } catch (Exception e) {
            // Any non-SQL exception, such as a failure to get a connection, is reported as a lost
            // connection.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqle2) {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle2.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException sqle3) {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle3.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }

        }

        // free connection
        AppSettings.connectionFactory.freeConnection(connection);
    }


    /**
     * Walks the ordered join in one pass, counting each test's rows and those with either
     * completion flag equal to 1, and stores completed*100/total when the test id changes and once
     * more after the loop. Example: test 7 with rows (1,0), (0,0) and (0,1) has 2 of 3 completed,
     * so it gets 200/3 = 66 after integer division.
     */
    private void computeExecutability() {

        ResultSet rs = null;
        Connection connection = null;
        Statement stmt = null;


        try {

            // get a connection
            connection = AppSettings.connectionFactory.getConnection();
            stmt = connection.createStatement();

            // prepare query
            rs = stmt.executeQuery(_GET_ALL_TESTS_AND_TESTCASES_DATA);


            // holder for a test
            int testId;
            int testCaseId;
            short testCaseAuthViewerCompleted;
            short testCaseDevViewerCompleted;

            // -1 marks that no test has been seen yet; the block after the loop stores nothing
            // while it is still -1, as when the query returns no rows.
            int previousTestId = -1;
            int testCasesCompleted = 0;
            int testCases = 0;


            // Relies on the rows of each test arriving consecutively, which the query's ORDER BY
            // on the test id ensures.
            while (rs.next()) {


                // get data
                testId = rs.getInt(1);
                testCaseId = rs.getInt(2);
                testCaseAuthViewerCompleted = rs.getShort(3);
                testCaseDevViewerCompleted = rs.getShort(4);


                // if new table_test found
                if ((testId != previousTestId) && (testId > 0)) {

                    // The ratio is at most 100, so the short cast keeps it exactly; every row of a
                    // test counts itself, so testCases is 0 here only before the first test has
                    // been seen.
                    if (testCases > 0) {
                        // save executability of previous test
                        computedExecutability.put(previousTestId, (short) (testCasesCompleted * 100 / testCases));
                    } else {
                        //if there was no testcases, set executability at 0
                        computedExecutability.put(previousTestId, (short) 0);
                    }

                    // go to new test
                    previousTestId = testId;

                    // reset data holders
                    testCasesCompleted = 0;
                    testCases = 0;

                    // store testcase data in holders
                    testCases++;
                    // A testcase counts as completed if either flag is 1; a NULL flag coming from
                    // the LEFT JOIN reads as 0 and does not count.
                    if ((testCaseAuthViewerCompleted == 1) || (testCaseDevViewerCompleted == 1)) {
                        testCasesCompleted++;
                    }
                } else {
                    // continue incrementing testcases data

                    // store testcase data in holders
                    testCases++;
                    if ((testCaseAuthViewerCompleted == 1) || (testCaseDevViewerCompleted == 1)) {
                        testCasesCompleted++;
                    }
                }

            }
            // Stores the last test, which has no following change of id to trigger the save inside
            // the loop.
            if (previousTestId > 0) {
                //compute executiabily for last processed test
                if (testCases > 0) {
                    // save executability of previous test
                    computedExecutability.put(previousTestId, (short) (testCasesCompleted * 100 / testCases));
                } else {
                    //if there was no testcases, set executability at 0
                    computedExecutability.put(previousTestId, (short) 0);
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqle) {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException sqle) {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        } catch (SQLException sqle1) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle1.getMessage());
            ErrorHandler2.promptRestartOnSqlError();
        } catch (Exception e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqle2) {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle2.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException sqle3) {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle3.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }

        }

        // free connection
        AppSettings.connectionFactory.freeConnection(connection);
    }

    /**
     * An action event was received from the result viewer. 
     * 
     * @param e the action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // debug stuff
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Exiting deletion of auto correct test executability...");

        // frame is created only in the showResult branch of apply, the only place this listener is
        // registered.
        frame.dispose();
    }

}
