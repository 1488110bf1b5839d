/*
 * Sets coverage to 100 on each specification that has at least one linked test, each requirement
 * linked to a specification or to a test, and each SUT linked to a requirement. apply runs the
 * four UPDATE statements in turn through the query engine and returns at the first negative
 * result. Rows with no link keep their existing coverage.
 */
package com.zenrano.xstudio.patch;

import acme.ImportTask;
import acme.ServiceLocator;
import acme.AppSettings;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CPatch_41_42
                    implements ImportTask, DbPatch
{
    //////////////////////////////////////////////////////////////////////////
                        // constants
    //////////////////////////////////////////////////////////////////////////
    public static final String _41_42_GET_COVERED_SPECIFICATIONS =

        "UPDATE table_spec_data SET coverage=100 " +
        "WHERE specification_id IN " +
        "   ( " +
        "      SELECT DISTINCT specification_id " +
        "      FROM table_spec_test " +
        "   )";

    /**
     * Together, the two requirement updates cover the union of both link tables; a requirement
     * found in both tables is simply set to 100 twice.
     */
    public static final String _41_42_GET_COVERED_REQUIREMENTS1 =

        "UPDATE table_req_data SET coverage=100 " +
        "WHERE requirement_id IN " +
        "   ( " +
        "      SELECT DISTINCT requirement_id " +
        "      FROM table_req_spec " +
        "   )";

    public static final String _41_42_GET_COVERED_REQUIREMENTS2 =

        "UPDATE table_req_data SET coverage=100 " +
        "WHERE requirement_id IN " +
        "   ( " +
        "      SELECT DISTINCT requirement_id " +
        "      FROM table_req_test " +
        "   )";

    /**
     * Depends only on the links in table_sut_req, not on requirement coverage, so running it after
     * the requirement updates does not change its outcome.
     */
    public static final String _41_42_GET_COVERED_SUTS =

        "UPDATE table_sut_data SET coverage=100 " +
        "WHERE sut_id IN " +
        "   ( " +
        "      SELECT DISTINCT sut_id " +
        "      FROM table_sut_req " +
        "   )";


    //////////////////////////////////////////////////////////////////////////
                        // public methods
    //////////////////////////////////////////////////////////////////////////
    @Override
    public void setThread(CThread aThread)
    {
    }


    /**
     * Checks each statement's result as it comes. The value returned at the end is the result of
     * the SUT update, which is non-negative whenever that line is reached.
     */
    @Override
    public int apply()
    {
        // trace message
        CTraceUtils.trace((short)3,
                                 AppSettings.traceLevel,
                                 true,
                                 "[sql query eng ]  ",
                                 "applying DB patch 41-42...");

        int result=0;

        CCalendarUtils.getTimezonedInstance();

        // set full coverage on specifications linked to tests
        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_41_42_GET_COVERED_SPECIFICATIONS,null);
        if(result<0)
            return(result);

        // set full coverage on requirements linked to specifications or tests
        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_41_42_GET_COVERED_REQUIREMENTS1,null);
        if(result<0)
            return(result);

        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_41_42_GET_COVERED_REQUIREMENTS2,null);
        if(result<0)
            return(result);

        // set full coverage on SUTs linked to requirements
        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_41_42_GET_COVERED_SUTS,null);
        if(result<0)
            return(result);

        return(result);
    }
}
