/*
 * Runs a daily statistics job on a background SwingWorker thread. Each pass compares a timestamp
 * with the shared owner.nextRun; once that time has passed, it collects stats, moves nextRun
 * forward 24 hours and rests about a day, otherwise it checks again a minute later. Every exit
 * path marks owner.finished, and done() then surfaces any failure.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.Calendar;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

class DailyProcessWorker extends SwingWorker {

  /**
   * Shared schedule: nextRun is read and advanced in place here, and finished is set when the loop
   * stops.
   */
  final ConfigHolder owner;

  DailyProcessWorker(ConfigHolder owner) { this.owner = owner; }

  @Override
  public Object doInBackground() {
    
    while ( !isCancelled() ) {
      // The time is taken before the minute-long sleep, so the comparison uses a value up to 60
      // seconds old.
      Calendar currentDate = CCalendarUtils.getTimezonedInstance();
      CUtils.sleep(60000);
      
      if ( currentDate.after(owner.nextRun) ) {

        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread stats  ]  ", "+----------------------------------------------------+");
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread stats  ]  ", "| >>> RUNNING DAILY PROCESS...                       |");
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread stats  ]  ", "+----------------------------------------------------+");
        
        PanelNavigator.collectStats();
        owner.nextRun.add(Calendar.HOUR, 24);
        
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread stats  ]  ", "Next occurence: " + CCalendarUtils.calendarToString(owner.nextRun));

        for ( int j = 0; j < 10000; j++ ) {

          // Checking before each 8.28-second step limits how long a cancel waits before the thread
          // stops.
          if ( isCancelled() ) { owner.finished = true; return null; }
          CUtils.sleep(8280); // rest for about 23 hours in total
        }

      } else {

        for ( int j = 0; j < 10; j++ ) {

          if ( isCancelled() ) { owner.finished = true; return null; }
          CUtils.sleep(6000); // rest for 60 seconds in total
        }

      }
    }

    owner.finished = true;

    return null;
  }

  @Override
  public void done() {

    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread alive  #  ", "free process daily thread done!");

    // get() rethrows anything thrown by doInBackground; an ExecutionException is unwrapped so the
    // RuntimeException carries the original cause.
    try {

      get();

    } catch (CancellationException e) {
      // cancelling is the ordinary way the daily loop stops
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      throw new RuntimeException(e.getCause());
    }
  }
}
