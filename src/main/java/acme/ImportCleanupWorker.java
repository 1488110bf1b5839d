/*
 * Sends the package-import notification email off the Swing event thread and then deletes the
 * temporary directory recorded in the notification. doInBackground only reports the send result on
 * standard output; done runs afterwards on the event thread, even if sending threw.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

// =============================================================
// 'swing worker' class
// =============================================================
class ImportCleanupWorker extends SwingWorker
{
   final EmailBuilderThread2 notification;

   ImportCleanupWorker(EmailBuilderThread2 p)
   {
      notification = p;
   }

   @Override
   public Object doInBackground()
   {
      // send an email copy
      if (AppSettings.mailFactory.sendMail(notification.title, notification.items, "[Package Imported Notification] [" + notification.packageName + "] ", notification.emailHtml))
         System.out.println("notification email sent");
      else
         System.out.println("notification email not sent");
      return null;
   }

   @Override
   public void done()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "deleting the temporary folder: " + notification.baseDir);
      // Deletion is skipped when no directory was recorded or it no longer exists; a failed delete
      // is only traced.
      if (notification.baseDir != null && notification.baseDir.exists())
      {
         if (!CFileUtils.deleteFile(notification.baseDir))//DELETE the temp folder...
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "couldn't delete the temp folder " + notification.baseDir + "!");
      }
   }
}
