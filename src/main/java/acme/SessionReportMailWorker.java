/*
 * Sends a session report email off the event thread, then removes the task's temporary folder.
 * doInBackground picks the subject prefix from the task's attachment flag and appends the property
 * id and name. done, which SwingWorker runs after the background step finishes, deletes the folder
 * whether or not the mail was sent.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

/**
 *  Worker sending the session report email in the background, then deleting the temporary folder.
 *
 */
class SessionReportMailWorker extends SwingWorker {

   final EmailSessionTask data;
   
   SessionReportMailWorker(EmailSessionTask task) {
      data = task;
   }
   
   @Override
   public Object doInBackground() {
      boolean res;

      if (data.includeAttachments)
         res = AppSettings.mailFactory.sendMail(data.category, data.recipients, "[XStudio Session Report] [" + data.propertyId + "] " + data.propertyName, data.emailBody);
      else
         res = AppSettings.mailFactory.sendMail(data.category, data.recipients, "[Agent Session Report] [" + data.propertyId + "] " + data.propertyName, data.emailBody);

      if (res)
         System.out.println("notification email sent");
      else
         System.out.println("notification email not sent");

      return null;
   }
   
   
   @Override
   public void done() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "deleting the temporary folder: " + data.baseDir);
      // A null or already missing folder is skipped; a failed delete is only traced.
      if (data.baseDir!=null && data.baseDir.exists()) {
         if (! CFileUtils.deleteFile(data.baseDir)) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "couldn't delete the temp folder " + data.baseDir + "!");
         }
      }
   }
};
