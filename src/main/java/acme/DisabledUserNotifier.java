/*
 * Sends a user-disabled notification email on a background thread, then removes the temporary
 * export folder held by the notice. doInBackground builds the subject from the notice's username
 * and passes the recipient fields and body to the shared mail factory. done runs after it and
 * deletes notice.exportDir when present.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

class DisabledUserNotifier extends SwingWorker {

     final UserDisabledEmailThread notice;

    DisabledUserNotifier(final UserDisabledEmailThread notice) {
        
        super();
        this.notice = notice;
    
    }   // end constructor

    @Override
	public Object doInBackground() {
        
        // The send result only chooses which message is printed; nothing is retried, and the
        // worker's result is always null.
        if (AppContext.mailFactory.sendMail(notice.recipientEmail, notice.recipients, "[XStudio User Disabled Notification] [" + notice.username +"] ", notice.emailBody)) {
            System.out.println("notification email sent");
        } else {
            System.out.println("notification email not sent");
        }
        return null;
    
    }   // end doInBackground

    @Override
	public void done() {
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[utilities     ]  ", "deleting the temporary folder: " + notice.exportDir);
        
        // A null or absent folder is skipped without a trace; only a failed delete is traced, at
        // level 1.
        if (notice.exportDir != null) {
            
            if (notice.exportDir.exists()) {
                
                if (!CFileUtils.deleteFile(notice.exportDir)) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[utilities     ]  ", "couldn't delete the temp folder " + notice.exportDir + "!");
                }
            
            }   // end if it exists
        
        }
        
    }   // end done

}
