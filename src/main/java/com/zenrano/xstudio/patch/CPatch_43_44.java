/*
 * Sets coverage to 100 on linked rows, but writes requirement coverage to table_req_int_data and
 * reads the application configuration to decide which links count. When specifications are part of
 * the lifecycle, specifications with tests are covered and requirements count as covered through
 * their specifications. Otherwise requirements count as covered through direct test links. SUTs
 * linked to requirements are covered in either case.
 */
package com.zenrano.xstudio.patch;

import acme.ImportTask;
import acme.ServiceLocator;
import acme.AppSettings;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CPatch_43_44
                    implements ImportTask, DbPatch
{
    //////////////////////////////////////////////////////////////////////////
                        // constants
    //////////////////////////////////////////////////////////////////////////

    public static final String _43_44_UPDATE_COVERED_SPECIFICATIONS =

        "UPDATE table_spec_data SET coverage=100 " +
        "WHERE specification_id IN " +
        "   ( " +
        "      SELECT DISTINCT specification_id " +
        "      FROM table_spec_test " +
        "   )";

    /**
     * Runs only when specifications are in the lifecycle; REQUIREMENTS2 below takes its place when
     * they are not.
     */
    public static final String _43_44_UPDATE_COVERED_REQUIREMENTS1 =

        "UPDATE table_req_int_data SET coverage=100 " +
        "WHERE requirement_id IN " +
        "   ( " +
        "      SELECT DISTINCT requirement_id " +
        "      FROM table_req_spec " +
        "   )";

    public static final String _43_44_UPDATE_COVERED_REQUIREMENTS2 =

        "UPDATE table_req_int_data SET coverage=100 " +
        "WHERE requirement_id IN " +
        "   ( " +
        "      SELECT DISTINCT requirement_id " +
        "      FROM table_req_test " +
        "   )";

    public static final String _43_44_UPDATE_COVERED_SUTS =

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
     * Runs three updates when the flag is set (specifications, requirements through
     * specifications, then SUTs) and two when it is not (requirements through tests, then SUTs).
     * Any negative result is returned at once, and the remaining updates are skipped.
     */
    @Override
    public int apply()
    {
        // trace message
        CTraceUtils.trace((short)3,
                                 AppSettings.traceLevel,
                                 true,
                                 "[sql query eng ]  ",
                                 "applying DB patch 43-44...");

        int result=0;

        // with specifications in the lifecycle, requirements are covered through specifications
        if(AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
        {
            result=ServiceLocator.getQueryEngine().executeUpdate
              ((short)3,_43_44_UPDATE_COVERED_SPECIFICATIONS,null);
            if(result<0)
                return(result);

            result=ServiceLocator.getQueryEngine().executeUpdate
              ((short)3,_43_44_UPDATE_COVERED_REQUIREMENTS1,null);
            if(result<0)
                return(result);
        }
        else
        {
            result=ServiceLocator.getQueryEngine().executeUpdate
              ((short)3,_43_44_UPDATE_COVERED_REQUIREMENTS2,null);
            if(result<0)
                return(result);
        }

        // update SUTs table
        result=ServiceLocator.getQueryEngine().executeUpdate
          ((short)3,_43_44_UPDATE_COVERED_SUTS,null);
        if(result<0)
            return(result);

        // Reached only after every update has returned a non-negative result.
        return(result);
    }
}
