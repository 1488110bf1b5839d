/*
 * Moves the descriptive columns of tests and testcases into new revisioned content tables, and
 * keeps the id rows where they are. For each of the two tables, apply() creates the content table,
 * copies every existing row into it as revision 1 with one shared submission time, then drops the
 * copied columns from the source table. The SQL lives in public constants, which run in a fixed
 * order through the query engine from ServiceLocator, and the first negative result stops the
 * sequence. setThread keeps no state and is there only for the ImportTask contract.
 */
package com.zenrano.xstudio.patch;
import acme.ServiceLocator;
import acme.AppSettings;

import acme.AppContext;
import acme.ImportTask;
import acme.SqlQueryEngine;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;

/**
 * This data base patch create the content tables for Test and Testcase.
 *
 * These elements had to have a revision number.<br>
 * Here are the fields deleted :<br>
 *  in table_test table :<br>
 * test_description,test_priority,test_canonicalPath,test_prerequisites,additional_info<br>
 *  in table_testcase table :<br>
 * testcase_steps,testcase_description,testcase_useDescAsTestplan,additional_info<br>
 */

public class CPatch_24_25 implements ImportTask, DbPatch {
  /**
   * Each test may have many content rows, one per revision. The unique key on (test_id, revision)
   * allows each revision number only once per test, and ON DELETE CASCADE removes a test's content
   * rows when the test row is deleted.
   */
  public static final String _24_25_CREATE_TEST_CONTENT =
      "CREATE TABLE table_test_content ("
          // Here is the content of table
          + "   content_id INTEGER UNSIGNED NOT NULL AUTO_INCREMENT,"
          + "   test_id INTEGER UNSIGNED NOT NULL,"
          + "   test_description LONGTEXT CHARACTER SET utf8 NOT NULL,"
          + "   test_priority INTEGER UNSIGNED NOT NULL DEFAULT 99,"
          + "   test_canonicalPath VARCHAR(255) NOT NULL,"
          + "   test_prerequisites TEXT CHARACTER SET utf8 NOT NULL,"
          + "   additional_info TEXT CHARACTER SET utf8 NOT NULL,"
          // Miscellaneous
          + "   date_submitted DATETIME NULL,"
          + "   revision INTEGER UNSIGNED NOT NULL DEFAULT 1,"
          // Keys
          + "   PRIMARY KEY(content_id),"
          + "   UNIQUE KEY(test_id, revision),"
          + "   INDEX test_content_FKIndex1(test_id),"
          // Foreign Key fields links
          + "   FOREIGN KEY(test_id)"
          + "     REFERENCES table_test(test_id)"
          + "       ON DELETE CASCADE"
          + "       ON UPDATE NO ACTION"
          + " ) ENGINE=InnoDB;";

  /**
   * Copies one content row for each table_test row, with revision fixed at 1. apply() replaces the
   * #date_submitted# marker before the statement runs, so this string is never executed as it
   * stands.
   */
  public static final String _24_25_INSERT_TEST_CONTENTS =
      "INSERT INTO table_test_content (test_id, test_description, test_priority, test_canonicalPath, test_prerequisites, "
          + "additional_info, date_submitted, revision) SELECT test_id, test_description, test_priority, "
          + "test_canonicalPath, test_prerequisites, additional_info, '#date_submitted#', '1' FROM table_test;";

  /**
   * These five drops remove exactly the columns that the insert above reads, so they must run
   * after it or the data is lost.
   */
  public static final String _24_25_DROP_FIELD_TDESCRIPTION =
      "ALTER TABLE table_test DROP test_description;";
  public static final String _24_25_DROP_FIELD_PRIORITY = "ALTER TABLE table_test DROP test_priority;";
  public static final String _24_25_DROP_FIELD_CANONICALPATH =
      "ALTER TABLE table_test DROP test_canonicalPath;";
  public static final String _24_25_DROP_FIELD_PREREQUISITES =
      "ALTER TABLE table_test DROP test_prerequisites;";
  public static final String _24_25_DROP_FIELD_TADDITIONALINFO =
      "ALTER TABLE table_test DROP additional_info;";

  /**
   * Same layout as the test content table, keyed by (testcase_id, revision); unlike the test
   * description, steps and description may be NULL here.
   */
  public static final String _24_25_CREATE_TESTCASE_CONTENT =
      "CREATE TABLE table_testcase_content ("
          // Here is the content of table
          + "   content_id INTEGER UNSIGNED NOT NULL AUTO_INCREMENT,"
          + "   testcase_id INTEGER UNSIGNED NOT NULL,"
          + "   testcase_steps TEXT CHARACTER SET utf8 NULL,"
          + "   testcase_description TEXT CHARACTER SET utf8 NULL,"
          + "   testcase_useDescAsTestplan BOOL NOT NULL DEFAULT 0,"
          + "   additional_info TEXT CHARACTER SET utf8 NOT NULL,"
          // Miscellaneous
          + "   date_submitted DATETIME NULL,"
          + "   revision INTEGER UNSIGNED NOT NULL DEFAULT 1,"
          // Keys
          + "   PRIMARY KEY(content_id),"
          + "   UNIQUE KEY(testcase_id, revision),"
          + "   INDEX testcase_content_FKIndex1(testcase_id),"
          // Foreign Key fields links
          + "   FOREIGN KEY(testcase_id)"
          + "     REFERENCES table_testcase(testcase_id)"
          + "       ON DELETE CASCADE"
          + "       ON UPDATE NO ACTION"
          + " ) ENGINE=InnoDB;";

  /**
   * Copies each table_testcase row as revision 1, with the same #date_submitted# marker that
   * apply() fills in.
   */
  public static final String _24_25_INSERT_TESTCASE_CONTENTS =
      "INSERT INTO table_testcase_content (testcase_id, testcase_steps, testcase_description, testcase_useDescAsTestplan, "
          + "additional_info, date_submitted, revision) SELECT testcase_id, testcase_steps, testcase_description, "
          + "testcase_useDescAsTestplan, additional_info, '#date_submitted#', '1' FROM table_testcase;";

  /**
   * These run only after the testcase insert, because they drop the columns it selects.
   */
  public static final String _24_25_DROP_FIELD_STEPS = "ALTER TABLE table_testcase DROP testcase_steps;";
  public static final String _24_25_DROP_FIELD_TCDESCRIPTION =
      "ALTER TABLE table_testcase DROP testcase_description;";
  public static final String _24_25_DROP_FIELD_USEDESCASTESTPLAN =
      "ALTER TABLE table_testcase DROP testcase_useDescAsTestplan;";
  public static final String _24_25_DROP_FIELD_TCADDITIONALINFO =
      "ALTER TABLE table_testcase DROP additional_info;";

  /**
   * Required by the ImportTask interface; this patch does not use the thread.
   */
  @Override
  public void setThread(CThread cThread) {
  }

  /**
   * Method to apply a patch on the data base.
   * @return int : the result of the last statement, or the first negative result if a statement fails
   */
  @Override
  public int apply() {
    CTraceUtils.trace((short) 0x3, AppContext.traceLevel, true, "[sql query eng ]  ",
        "applying DB patch 24-25...");

    int status;
    // One calendar instance serves both inserts, so every copied test and testcase row gets a
    // date_submitted from the same instant.
    Calendar c = CCalendarUtils.getTimezonedInstance();

    // ***************************
    // Modify table structures
    // ***************************
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x2, _24_25_CREATE_TEST_CONTENT, null);
    // A negative status stops the patch at once, and statements already run stay applied because
    // nothing here undoes them.
    if (status < 0) return status;
    // The marker holds no regex metacharacters, so replaceAll swaps it literally for the formatted
    // date inside the quoted SQL value.
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x2,
        _24_25_INSERT_TEST_CONTENTS.replaceAll("#date_submitted#", CCalendarUtils
            .calendarToString(c)), null);
    if (status < 0) return status;

    // The drops pass a different first argument from the create and insert calls. Each drop is
    // checked on its own, and the status of the first one that fails is returned.
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _24_25_DROP_FIELD_TDESCRIPTION, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _24_25_DROP_FIELD_PRIORITY, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _24_25_DROP_FIELD_CANONICALPATH, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _24_25_DROP_FIELD_PREREQUISITES, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _24_25_DROP_FIELD_TADDITIONALINFO, null);
    if (status < 0) return status;


    // The testcase table is handled only after the whole test-table sequence has succeeded.
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x2, _24_25_CREATE_TESTCASE_CONTENT, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x2,
        _24_25_INSERT_TESTCASE_CONTENTS.replaceAll("#date_submitted#", CCalendarUtils
            .calendarToString(c)), null);
    if (status < 0) return status;

    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _24_25_DROP_FIELD_STEPS, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _24_25_DROP_FIELD_TCDESCRIPTION, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _24_25_DROP_FIELD_USEDESCASTESTPLAN, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _24_25_DROP_FIELD_TCADDITIONALINFO, null);
    if (status < 0) return status;

    // Reaching this line means every status was zero or positive, so the value returned is the
    // result of the final testcase drop.
    return status;
  }


}
