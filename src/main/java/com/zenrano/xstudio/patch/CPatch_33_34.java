/*
 * Adds every existing user to usergroup 10, which the trace message calls the 'admins' group, with
 * a single INSERT ... SELECT. apply returns the negative result on failure and otherwise the
 * inserted row count.
 */
package com.zenrano.xstudio.patch;

import acme.AppSettings;
import acme.ImportTask;
import acme.ServiceLocator;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CPatch_33_34 implements
    ImportTask, DbPatch
{
    @Override
    public void setThread(CThread thread) {}

    @Override
    public int apply()
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", 
            "applying DB patch 33-34...");
        
        int counter;
            
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", 
            "- associating all existing users to the 'admins' usergroup...");
        counter = ServiceLocator.getQueryEngine().executeUpdate((short)2, _33_34_INSERT_USERGROUP_USER, null);
        if (counter < 0) {
            return counter;
        }

        return counter;
    }

    
    /**
     * The literal '10' is selected next to each user_id, so one row is produced per user in
     * table_user.
     */
    public static final String _33_34_INSERT_USERGROUP_USER =
        "INSERT INTO table_usergroup_user (usergroup_id, user_id) " +
        "SELECT '10', user_id FROM table_user;";
}
