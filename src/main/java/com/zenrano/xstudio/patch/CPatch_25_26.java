/*
 * Moves the descriptive fields of requirements and specifications into new revisioned content
 * tables, while the id rows stay in their own tables. apply() runs the same three steps for each
 * table in turn: create the content table, copy every row into it as revision 1 with one shared
 * submission time, then drop the copied columns from the source table. All SQL sits in public
 * constants run through the query engine from ServiceLocator, and the first negative result ends
 * the run. setThread keeps no state and exists for the ImportTask contract.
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
 * This data base patch create the content tables for Requirement and Specification.
 *
 * These elements had to have a revision number.<br>
 * Here are the fields deleted :<br>
 *  in table_requirement table :<br>
 * requirement_description,type,priority,status<br>
 *  in table_specification table :<br>
 * specification_isFormal,specification_description,priority,status<br>
 */

public class CPatch_25_26 implements ImportTask, DbPatch {
  /**
   * Holds the requirement fields per revision. The unique key (requirement_id, revision) admits
   * each revision once per requirement, and ON DELETE CASCADE removes content rows along with
   * their requirement. Type, priority and status default to 10, 20 and 30 only when an insert
   * leaves them out, and the copy below always supplies them.
   */
  public static final String _25_26_CREATE_REQUIREMENT_CONTENT =
      "CREATE TABLE table_requirement_content ("
          // Here is the content of table
          + "   content_id INTEGER UNSIGNED NOT NULL AUTO_INCREMENT,"
          + "   requirement_id INTEGER UNSIGNED NOT NULL,"
          + "   requirement_description TEXT CHARACTER SET utf8 NULL,"
          + "   type SMALLINT NOT NULL DEFAULT 10,"
          + "   priority TINYINT NOT NULL DEFAULT 20,"
          + "   status TINYINT NOT NULL DEFAULT 30,"
          // Miscellaneous
          + "   date_submitted DATETIME NULL,"
          + "   revision INTEGER UNSIGNED NOT NULL DEFAULT 1,"
          // Keys
          + "   PRIMARY KEY(content_id),"
          + "   UNIQUE KEY(requirement_id, revision),"
          + "   INDEX requirement_content_FKIndex1(requirement_id),"
          // Foreign Key fields links
          + "   FOREIGN KEY(requirement_id)"
          + "     REFERENCES table_requirement(requirement_id)"
          + "       ON DELETE CASCADE"
          + "       ON UPDATE NO ACTION"
          + " ) ENGINE=InnoDB;";
  /**
   * Copies one content row per requirement with revision 1. #date_submitted# is a marker that
   * apply() replaces with the formatted date before the statement runs.
   */
  public static final String _25_26_INSERT_REQUIREMENT_CONTENTS =
      "INSERT INTO table_requirement_content (requirement_id, requirement_description, "
          + "type, priority, status, date_submitted, revision) SELECT requirement_id, "
          + "requirement_description, type, priority, status, '#date_submitted#', '1' "
          + "FROM table_requirement;";
  /**
   * The four drops remove the columns that the insert above reads, so they must follow it; if they
   * ran first, the requirement data would be gone before the copy.
   */
  public static final String _25_26_DROP_FIELD_RDESCRIPTION =
      "ALTER TABLE table_requirement DROP requirement_description;";
  public static final String _25_26_DROP_FIELD_RTYPE =
      "ALTER TABLE table_requirement DROP type;";
  public static final String _25_26_DROP_FIELD_RPRIORITY =
      "ALTER TABLE table_requirement DROP priority;";
  public static final String _25_26_DROP_FIELD_RSTATUS =
      "ALTER TABLE table_requirement DROP status;";


  /**
   * The specification counterpart of the requirement content table, with the same keys, cascade
   * and revision column, specification_isFormal defaulting to 0, and no type column.
   */
  public static final String _25_26_CREATE_SPECIFICATION_CONTENT =
      "CREATE TABLE table_specification_content ("
          // Here is the content of table
          + "   content_id INTEGER UNSIGNED NOT NULL AUTO_INCREMENT,"
          + "   specification_id INTEGER UNSIGNED NOT NULL,"
          + "   specification_isFormal BOOL NOT NULL DEFAULT 0,"
          + "   specification_description TEXT CHARACTER SET utf8 NULL,"
          + "   priority TINYINT NOT NULL DEFAULT 20,"
          + "   status TINYINT NOT NULL DEFAULT 30,"
          // Miscellaneous
          + "   date_submitted DATETIME NULL,"
          + "   revision INTEGER UNSIGNED NOT NULL DEFAULT 1,"
          // Keys
          + "   PRIMARY KEY(content_id),"
          + "   UNIQUE KEY(specification_id, revision),"
          + "   INDEX specification_content_FKIndex1(specification_id),"
          // Foreign Key fields links
          + "   FOREIGN KEY(specification_id)"
          + "     REFERENCES table_specification(specification_id)"
          + "       ON DELETE CASCADE"
          + "       ON UPDATE NO ACTION"
          + " ) ENGINE=InnoDB;";
  /**
   * Copies each specification row as revision 1, using the same marker that apply() fills in.
   */
  public static final String _25_26_INSERT_SPECIFICATION_CONTENTS =
      "INSERT INTO table_specification_content (specification_id, specification_isFormal, "
          + "specification_description, priority, status, date_submitted, revision) SELECT "
          + "specification_id, specification_isFormal, specification_description, priority, "
          + "status, '#date_submitted#', '1' FROM table_specification;";
  /**
   * These must run after the specification insert, which reads these four columns.
   */
  public static final String _25_26_DROP_FIELD_SISFORMAL =
      "ALTER TABLE table_specification DROP specification_isFormal;";
  public static final String _25_26_DROP_FIELD_SDESCRIPTION =
      "ALTER TABLE table_specification DROP specification_description;";
  public static final String _25_26_DROP_FIELD_SPRIORITY =
      "ALTER TABLE table_specification DROP priority;";
  public static final String _25_26_DROP_FIELD_SSTATUS =
      "ALTER TABLE table_specification DROP status;";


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
        "applying DB patch 25-26...");

    int status;
    // Taken once, so that both inserts format the same instant into date_submitted.
    Calendar c = CCalendarUtils.getTimezonedInstance();

    // ***************************
    // Modify table structures
    // ***************************
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x2, _25_26_CREATE_REQUIREMENT_CONTENT, null);
    // Stopping here on a negative status skips every later statement, and the table already
    // created stays, since nothing in this method drops it again.
    if (status < 0) return status;
    // replaceAll treats the marker as a pattern, but it holds no metacharacters, so the quoted
    // placeholder is swapped literally for the date text.
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x2,
        _25_26_INSERT_REQUIREMENT_CONTENTS.replaceAll("#date_submitted#",
            CCalendarUtils.calendarToString(c)), null);
    if (status < 0) return status;

    // The drops pass a different first argument from the create and insert calls. Each result is
    // checked separately, and the status of the first failure is returned.
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _25_26_DROP_FIELD_RDESCRIPTION, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _25_26_DROP_FIELD_RTYPE, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _25_26_DROP_FIELD_RPRIORITY, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _25_26_DROP_FIELD_RSTATUS, null);
    if (status < 0) return status;

    // Specifications are touched only after every requirement step has succeeded.
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x2, _25_26_CREATE_SPECIFICATION_CONTENT, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x2,
        _25_26_INSERT_SPECIFICATION_CONTENTS.replaceAll("#date_submitted#",
            CCalendarUtils.calendarToString(c)), null);
    if (status < 0) return status;

    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _25_26_DROP_FIELD_SISFORMAL, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _25_26_DROP_FIELD_SDESCRIPTION, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _25_26_DROP_FIELD_SPRIORITY, null);
    if (status < 0) return status;
    status = ServiceLocator.getQueryEngine().executeUpdate((short) 0x3, _25_26_DROP_FIELD_SSTATUS, null);
    if (status < 0) return status;

    // All statements returned zero or more, so this is the status of the last specification drop.
    return status;
  }


}
