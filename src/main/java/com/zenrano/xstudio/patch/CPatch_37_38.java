/*
 * Restructures two tables so that fields which can change per revision live in separate content
 * tables: defect fields move from table_defect_integrated into table_defect_integrated_content,
 * and sut_version moves from table_sut into table_sut_content. apply runs each statement through
 * the shared query engine in a fixed order: create a content table, copy the existing values into
 * it, then drop the copied columns from the parent table. Each copied row is stamped with revision
 * 1 and with one submission date taken at the start of apply. The first negative result from the
 * engine stops the sequence and is returned.
 */
package com.zenrano.xstudio.patch;

import acme.ImportTask;
import acme.ServiceLocator;
import acme.AppSettings;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;

/**
 * Implements both ImportTask and DbPatch; all the work happens in apply, and setThread has an
 * empty body, so no thread is kept.
 */
public class CPatch_37_38
                    implements ImportTask, DbPatch
{
    //////////////////////////////////////////////////////////////////////////
                        // constants
    //////////////////////////////////////////////////////////////////////////
    public static final String _37_38_CREATE_DEFECT_INTEGRATED_CONTENT =

        "CREATE TABLE table_defect_integrated_content ( " +
        "  content_id INTEGER UNSIGNED NOT NULL AUTO_INCREMENT, " +
        "  defect_id INTEGER UNSIGNED NOT NULL, " +
        "  defect_description TEXT CHARACTER SET utf8 NULL, " +
        "  priority TINYINT NOT NULL, " +
        "  severity TINYINT NOT NULL, " +
        "  status TINYINT NOT NULL, " +
        "  step_to_reproduce TEXT CHARACTER SET utf8 NOT NULL, " +
        "  reproducibility TINYINT DEFAULT 1, " +
        "  platform_id INTEGER UNSIGNED NOT NULL DEFAULT 999, " +
        "  os_id INTEGER UNSIGNED NOT NULL DEFAULT 999, " +
        "  fix_target_date DATETIME NULL, " +
        "  fix_target_version VARCHAR(32) CHARACTER SET utf8 NULL, " +
        "  completion_percentage TINYINT NOT NULL DEFAULT 0, " +
        "  fix_type TINYINT NULL, " +
        "  fix_description TEXT CHARACTER SET utf8 NULL, " +
        "  fix_patches VARCHAR(64) CHARACTER SET utf8 NULL, " +
        "  date_submitted DATETIME NULL, " +
        "  revision INTEGER UNSIGNED NOT NULL DEFAULT 1, " +
        "  PRIMARY KEY(content_id), " +
        "  UNIQUE KEY(defect_id, revision), " +
        "  INDEX defect_integrated_content_FKIndex1(defect_id), " +
        "  FOREIGN KEY(defect_id) " +
        "    REFERENCES table_defect_integrated(defect_id) " +
        "      ON DELETE CASCADE " +
        "      ON UPDATE NO ACTION " +
        ") ENGINE=InnoDB;";

    /**
     * Copies every existing defect row into the content table using the same column list on both
     * sides, so the INSERT and SELECT lists must stay in the same order. apply replaces the
     * #date_submitted# placeholder before this runs. The literal '1' gives each row revision 1, so
     * UNIQUE(defect_id, revision) holds as long as each defect_id appears only once in
     * table_defect_integrated.
     */
    public static final String _37_38_INSERT_DEFECT_INTEGRATED_CONTENTS =

        "INSERT INTO table_defect_integrated_content " +
        "(defect_id, defect_description, priority, severity, status, step_to_reproduce, reproducibility, " +
        "platform_id, os_id,                                              " +
        "fix_target_date, fix_target_version, completion_percentage, fix_type, fix_description, fix_patches, " +
        "date_submitted, revision) " +
        "SELECT defect_id, defect_description, priority, severity, status, step_to_reproduce, reproducibility, " +
        "platform_id, os_id,        " +
        "fix_target_date, fix_target_version, completion_percentage, fix_type, fix_description, fix_patches, " +
        "'#date_submitted#', '1' " +
        "FROM table_defect_integrated;";

    /**
     * This and the next thirteen statements each drop one column from table_defect_integrated; the
     * fourteen columns are exactly the ones the INSERT above copies.
     */
    public static final String _37_38_DROP_FIELD_DDESCRIPTION =
        "ALTER TABLE table_defect_integrated DROP defect_description;";

    public static final String _37_38_DROP_FIELD_DPRIORITY =
        "ALTER TABLE table_defect_integrated DROP priority;";

    public static final String _37_38_DROP_FIELD_DSEVERITY =
        "ALTER TABLE table_defect_integrated DROP severity;";

    public static final String _37_38_DROP_FIELD_DSTATUS =
        "ALTER TABLE table_defect_integrated DROP status;";

    public static final String _37_38_DROP_FIELD_DSTEPS =
        "ALTER TABLE table_defect_integrated DROP step_to_reproduce;";

    public static final String _37_38_DROP_FIELD_DREPRODUCIBILITY =
        "ALTER TABLE table_defect_integrated DROP reproducibility;";

    public static final String _37_38_DROP_FIELD_DPLATFORM =
        "ALTER TABLE table_defect_integrated DROP platform_id;";

    public static final String _37_38_DROP_FIELD_DOS =
        "ALTER TABLE table_defect_integrated DROP os_id;";

    public static final String _37_38_DROP_FIELD_DTARGETDATE =
        "ALTER TABLE table_defect_integrated DROP fix_target_date;";

    public static final String _37_38_DROP_FIELD_DTARGETVERSION =
        "ALTER TABLE table_defect_integrated DROP fix_target_version;";

    public static final String _37_38_DROP_FIELD_DCOMPLETION =
        "ALTER TABLE table_defect_integrated DROP completion_percentage;";

    public static final String _37_38_DROP_FIELD_DFIXTYPE =
        "ALTER TABLE table_defect_integrated DROP fix_type;";

    public static final String _37_38_DROP_FIELD_DFIXDESC =
        "ALTER TABLE table_defect_integrated DROP fix_description;";

    public static final String _37_38_DROP_FIELD_DFIXPATCHES =
        "ALTER TABLE table_defect_integrated DROP fix_patches;";

    /**
     * Same layout as the defect content table: keyed by (sut_id, revision), and removed together
     * with its table_sut row through ON DELETE CASCADE.
     */
    public static final String _37_38_CREATE_SUT_CONTENT =

        "CREATE TABLE table_sut_content ( " +
        "  content_id INTEGER UNSIGNED NOT NULL AUTO_INCREMENT, " +
        "  sut_id INTEGER UNSIGNED NOT NULL, " +
        "  sut_version VARCHAR(64) CHARACTER SET utf8 NULL, " +
        "  date_submitted DATETIME NULL, " +
        "  revision INTEGER UNSIGNED NOT NULL DEFAULT 1, " +
        "  PRIMARY KEY(content_id), " +
        "  UNIQUE KEY(sut_id, revision), " +
        "  INDEX sut_content_FKIndex1(sut_id), " +
        "  FOREIGN KEY(sut_id) " +
        "    REFERENCES table_sut(sut_id) " +
        "      ON DELETE CASCADE " +
        "      ON UPDATE NO ACTION " +
        ") ENGINE=InnoDB;";

    /**
     * Copies the sut_version of every table_sut row as revision 1, with the same #date_submitted#
     * placeholder filled in by apply.
     */
    public static final String _37_38_INSERT_SUT_CONTENTS =

        "INSERT INTO table_sut_content " +
        "(sut_id, sut_version, date_submitted, revision) " +
        "SELECT sut_id, sut_version, '#date_submitted#', '1' " +
        "FROM table_sut;";

    /**
     * Must run only after sut_version has been copied into table_sut_content, or the versions
     * would be lost.
     */
    public static final String _37_38_DROP_FIELD_SVERSION =
        "ALTER TABLE table_sut DROP sut_version;";


    //////////////////////////////////////////////////////////////////////////
                        // public methods
    //////////////////////////////////////////////////////////////////////////
    @Override
    public void setThread(CThread aThread)
    {
    }


    /**
     * Returns a negative engine result as soon as any statement fails, so later statements are not
     * run; otherwise it returns the result of the final column drop. Each content table must be
     * created before its INSERT, and each INSERT must run before the drops, or the moved values
     * would be lost.
     */
    @Override
    public int apply()
    {
        // trace message
        CTraceUtils.trace((short)3,
                                 AppSettings.traceLevel,
                                 true,
                                 "[sql query eng ]  ",
                                 "applying DB patch 37-38...");

        int result=0;

        // Taken once, so both content tables receive the same date_submitted text even though the
        // two inserts run at different moments.
        Calendar timezonedSubmissionDate=CCalendarUtils.getTimezonedInstance();

        // create the table_defect_integrated_content table
        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)2,_37_38_CREATE_DEFECT_INTEGRATED_CONTENT,null);
        // Stops before the copy if the content table could not be created.
        if(result<0)
            return(result);

        // update table_defect_integrated_content table
        String aQuery=_37_38_INSERT_DEFECT_INTEGRATED_CONTENTS.
            replaceAll("#date_submitted#",CCalendarUtils.calendarToString(timezonedSubmissionDate));

        // By now the date string has replaced #date_submitted# inside the single quotes that the
        // template already has. replaceAll treats its first argument as a regular expression, and
        // this pattern matches literally because it has no special characters.
        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)2,aQuery,null);
        // A failed copy returns here, before any column is dropped from table_defect_integrated.
        if(result<0)
            return(result);

        // update table_defect_integrated table
        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DDESCRIPTION,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DPRIORITY,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DSEVERITY,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DSTATUS,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DSTEPS,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DREPRODUCIBILITY,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DPLATFORM,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DOS,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DTARGETDATE,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DTARGETVERSION,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DCOMPLETION,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DFIXTYPE,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DFIXDESC,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_DFIXPATCHES,null);
        if(result<0)
            return(result);

        // create the table_sut_content table
        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)2,_37_38_CREATE_SUT_CONTENT,null);
        // A failure here leaves the defect changes above in place, because this method does not
        // undo them.
        if(result<0)
            return(result);

        // update table_sut_content table
        aQuery=_37_38_INSERT_SUT_CONTENTS.
            replaceAll("#date_submitted#",CCalendarUtils.calendarToString(timezonedSubmissionDate));

        // Builds the SUT query from the same Calendar, so its date_submitted matches the defect
        // rows.
        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)2,aQuery,null);
        if(result<0)
            return(result);

        // update table_sut table
        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_37_38_DROP_FIELD_SVERSION,null);

        // The result of the last drop is returned without a check; a negative value still reaches
        // the caller as the failure code.
        return(result);
    }
}
