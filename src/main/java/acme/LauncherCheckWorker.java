/*
 * Fills AppSettings.sessionList with the launcher jar list on a background thread, then traces
 * that list from done(), which SwingWorker runs on the event dispatch thread after doInBackground
 * returns.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

class LauncherCheckWorker extends SwingWorker {
   final LauncherCheckThread host;

   LauncherCheckWorker(LauncherCheckThread host) {
      this.host = host;
   }//LauncherCheckWorker(...)

   public Object doInBackground() {
      AppSettings.sessionList = ErrorHandler2.listLauncherJars();
      return null;
   }//doInBackground()/0

   public void done() {
      CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"#thread refresh#  ","checking launchers thread terminated: "+AppSettings.sessionList);
   }//done()

}//class LauncherCheckWorker
