/*
 * Sends a password reset notification email off the event thread, using the fields of a
 * PasswordResetEmailThread. Once the work has finished, it deletes that request's temporary export
 * folder.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

class PasswordResetMailWorker extends SwingWorker
{
    final PasswordResetEmailThread request; 
    
    PasswordResetMailWorker (PasswordResetEmailThread pr)
    {
        super ();
        request = pr;
    }    

    // sends the password reset notification email in a worker thread
    @Override
    public Object doInBackground()
    {
        // The third argument puts the user name in brackets after a fixed tag. The boolean send
        // result is only printed, and null is returned either way.
        if (AppSettings.mailFactory.sendMail (request.title, request.recipients, 
            "[XStudio User Password Reset] [" + request.userName + "] ", request.emailBody))
        {
            System.out.println ("notification email sent");
        }
        else
        {
            System.out.println ("notification email not sent");
        }
        return null;
    }
    
    // executed after doInBackground () completes: removes the temporary folder
    @Override
    public void done()
    {
        CTraceUtils.trace ((short) 3, AppSettings.traceLevel,  true, "[utilities     ]  ", "deleting the temporary folder: " + request.exportDir);
        // The folder is deleted only when it is set and exists; a failed delete is traced at level
        // 1 and nothing more happens.
        if (request.exportDir != null && request.exportDir.exists())
        {
            if (!CFileUtils.deleteFile (request.exportDir))
            {
                CTraceUtils.trace ((short) 1, AppSettings.traceLevel,  true, "[utilities     ]  ", 
                    "couldn't delete the temp folder " + request.exportDir + "!");
            }
        }
    }
}
