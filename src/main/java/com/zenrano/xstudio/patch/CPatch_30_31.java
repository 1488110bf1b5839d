/*
 * Replaces the single testcase_id column of table_testcase_content with a separate link table, so
 * content is tied to test cases through rows instead of a column. apply runs five SQL statements
 * from the constants below in a fixed order: create the link table, copy every existing pair into
 * it, then drop the foreign key, the unique index and finally the column. Each step's result is
 * checked, and the first negative one is returned at once with the earlier steps left applied.
 */
package com.zenrano.xstudio.patch;

import acme.AppSettings;
import acme.ImportTask;
import acme.ServiceLocator;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CPatch_30_31 implements
    ImportTask, DbPatch
{
    @Override
    public void setThread(CThread thread) {}

    /**
     * When every step succeeds, the count from the final column drop is returned.
     */
    @Override
    public int apply()
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", 
            "applying DB patch 30-31...");
        
        int counter;
            
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", 
            "- creating the table table_testcase_testcase_content...");
        counter = ServiceLocator.getQueryEngine().executeUpdate((short)2, _30_31_CREATE_TESTCASE_TESTCASE_CONTENT, null);
        if (counter < 0) {
            return counter;
        }
        
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", 
            "- inserting data in table table_testcase_testcase_content...");
        // The copy must run before any drop, because the testcase_id values it reads vanish with
        // the column in the last step.
        counter = ServiceLocator.getQueryEngine().executeUpdate((short)2, _30_31_INSERT_TESTCASE_CONTENT, null);
        if (counter < 0) {
            return counter;
        }

        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", 
            "- dropping foreign key on testcase_id in the table table_testcase_content...");
        // The constraint and the index are removed before the column, so the column drop is not
        // blocked by them.
        counter = ServiceLocator.getQueryEngine().executeUpdate((short)3, _30_31_DROP_FOREIGNKEY_TESTCASE_ID, null);
        if (counter < 0) {
            return counter;
        }
        
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", 
            "- dropping unique key (testcase_id+revision) in the table table_testcase_content...");
        counter = ServiceLocator.getQueryEngine().executeUpdate((short)3, _30_31_DROP_INDEX_UNIQUE_KEY, null);
        if (counter < 0) {
            return counter;
        }
        
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", 
            "- dropping field testcase_id in the table table_testcase_content...");
        counter = ServiceLocator.getQueryEngine().executeUpdate((short)3, _30_31_DROP_FIELD_TESTCASE_ID, null);
        if (counter < 0) {
            return counter;
        }
        
        return counter;
    }

    
    /**
     * The unique key keeps each test case and content pair once, and deleting either side removes
     * the link through the cascades.
     */
    public static final String _30_31_CREATE_TESTCASE_TESTCASE_CONTENT =
        "CREATE TABLE table_testcase_testcase_content (" +
        "   testcase_id INTEGER UNSIGNED NOT NULL," +
        "   content_id INTEGER UNSIGNED NOT NULL," +
        "   UNIQUE KEY(testcase_id, content_id)," +
        "   INDEX testcase_testcase_content_id_FKIndex1(testcase_id)," +
        "   FOREIGN KEY(testcase_id)" +
        "     REFERENCES table_testcase(testcase_id)" +
        "       ON DELETE CASCADE" +
        "       ON UPDATE NO ACTION," +
        "   INDEX testcase_testcase_content_id_FKIndex2(content_id)," +
        "   FOREIGN KEY(content_id)" +
        "     REFERENCES table_testcase_content(content_id)" +
        "       ON DELETE CASCADE" +
        "       ON UPDATE NO ACTION" +
        " ) ENGINE=InnoDB;";

    /**
     * Copies every row with no filter, giving one link per content row.
     */
    public static final String _30_31_INSERT_TESTCASE_CONTENT =
        "INSERT INTO table_testcase_testcase_content (testcase_id, content_id) " +
        "SELECT testcase_id, content_id FROM table_testcase_content;";
    
    /**
     * The constraint is named as the database generated it, so the drop fails if that name is
     * absent.
     */
    public static final String _30_31_DROP_FOREIGNKEY_TESTCASE_ID =
        "ALTER TABLE table_testcase_content DROP FOREIGN KEY table_testcase_content_ibfk_1;";
    
    public static final String _30_31_DROP_INDEX_UNIQUE_KEY =
        "ALTER TABLE table_testcase_content DROP INDEX testcase_id;";
    
    public static final String _30_31_DROP_FIELD_TESTCASE_ID =
        "ALTER TABLE table_testcase_content DROP testcase_id;";
}
