/*
 * Sends a failure notification email off the event thread, then deletes the temporary export
 * folder on the event thread. All mail fields and the folder come from the EmailBuilderThread
 * given at construction.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

import javax.swing.SwingWorker;

class NotificationCleanupWorker extends SwingWorker
{
   final EmailBuilderThread data;

   NotificationCleanupWorker( EmailBuilderThread data )
   {
      this.data = data;
   }


   @Override
   public Object doInBackground()
   {
      // A one-element Vector holding data.subject is the first sendMail argument; data.recipients
      // goes second.
      Vector lTo = new Vector();
      lTo.add(data.subject);
      // The send outcome is only printed, and the worker always returns null.
      if ( AppSettings.mailFactory.sendMail(
            lTo,
            data.recipients,
            null,
            "[XStudio Test Case Failed] [" + data.propertyId + "] " + data.propertyName,
            data.htmlBody,
            data.attachments,
            data.inlineImages,
            data.contentId))
         System.out.println("notification email sent");
      else
         System.out.println("notification email not sent");

      return null;
   }


   @Override
   public void done() // executed on the event thread
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "deleting the temporary folder: " + data.exportDir);

      // Deletion runs only when a folder is set and exists; a failed delete is traced at level 1.
      if (data.exportDir != null && data.exportDir.exists())
      {
         if (!CFileUtils.deleteFile(data.exportDir))
         {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "couldn't delete the temp folder " + data.exportDir + "!");
         }
      }

   }

}
