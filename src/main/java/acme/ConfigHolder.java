/*
 * Schedules a daily process for a fixed time of day and runs it through a DailyProcessWorker, a
 * SwingWorker that gets this holder. The constructors compute nextRun, the given hour, minute and
 * second today in the app's time zone, moved 24 hours ahead when that moment has already passed.
 * start creates and executes the worker. stop cancels it without interrupting its thread.
 * awaitFinish polls the volatile finished flag until it turns true.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.Calendar;

import javax.swing.SwingWorker;

public class ConfigHolder extends CThread implements ImportTask, NumericValues, IConstantsThread
{

    private SwingWorker worker;
    private final int hour,  minute,  second;
    Calendar nextRun;
    public volatile boolean finished = false;

    public ConfigHolder()
    {
        // With no arguments the schedule is about four seconds from now. The second can go past
        // 59: at 12:30:58 it becomes 62.
        this(CCalendarUtils.getTimezonedInstance().get(Calendar.HOUR_OF_DAY), CCalendarUtils.getTimezonedInstance().get(Calendar.MINUTE),
                CCalendarUtils.getTimezonedInstance().get(Calendar.SECOND) + 4);
    }

    public ConfigHolder(int p_hour, int p_minute, int p_second)
    {
        hour = p_hour;
        minute = p_minute;
        second = p_second;

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "+----------------------------------------------------+");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "| DAILY PROCESS SCHEDULE = " + hour + ":" + minute + ":" + second);

        nextRun = CCalendarUtils.getTimezonedInstance();
        nextRun.set(Calendar.HOUR_OF_DAY, hour);
        nextRun.set(Calendar.MINUTE, minute);
        nextRun.set(Calendar.SECOND, second);

        // A time already past today moves to tomorrow. For example, 09:00:00 requested at 10:15
        // gives 09:00:00 on the next day.
        if (CCalendarUtils.getTimezonedInstance().after(nextRun))
        {
            nextRun.add(Calendar.HOUR, 24);
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "| FIRST SCHEDULE: " + CCalendarUtils.calendarToString(nextRun));
    }

    @Override
    public void stop()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread alive  #  ", "stopping process daily thread...");
        // start() must run first, because worker is only assigned there. Passing false means a
        // running worker is not interrupted.
        worker.cancel(false);
    }

    @Override
    public void start()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "| DAILY PROCESS THREAD STARTED");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "+----------------------------------------------------+");


        worker = new DailyProcessWorker(this);
        worker.execute();
    }

    public void awaitFinish()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread alive  #  ", "waiting thread to gently finish...");

        // Blocks the calling thread and prints a # every 500 ms until finished becomes true.
        // Because finished is volatile, a write from another thread is seen here.
        while (!finished)
        {
            System.out.print("#");
            CUtils.sleep(500L);
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread alive  #  ", "thread finished!");
    }
}
