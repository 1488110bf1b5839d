/*
 * Sends a defect notification email in the background for the owning EmailNotificationThread, then
 * removes its temporary export folder. The owner's status picks the recipient layout and the
 * subject tag: statuses 20 and 50 produce a QA message, statuses 10, 30 and 40 produce a Dev
 * message, and any other status sends nothing. SwingWorker runs doInBackground off the event
 * thread and calls done afterwards on the event thread, so the folder is deleted whether or not
 * the mail went out.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

import javax.swing.SwingWorker;

class EmailNotificationWorker extends SwingWorker{

    /**
     * Recipient lists, defect id and name, HTML body, images and export folder are all read
     * straight from the owner's fields.
     */
    final EmailNotificationThread owner;
    EmailNotificationWorker(EmailNotificationThread owner){
        this.owner = owner;
    }

    /**
     * Sends the bug notification email.
     *
     * @return always null
     */
    @Override
    public Object doInBackground() {
        boolean ok = false;
        // Collects the second list argument of sendMail. An address enters it only if it is absent
        // from both lists, so nobody is listed twice, for instance a reporter who is also an
        // assignee.
        Vector toVector = new Vector();
        if (owner.status == 20
            || owner.status == 50){
            if (owner.assignedToEmails.size() > 0) {
                // The owner's assignee vector itself becomes the first list argument; it is read
                // here but not changed.
                Vector ccVector2 = owner.assignedToEmails;
                // toVector is still empty at this point, so only the assignee list is checked for
                // currentPluginName.
                if (!toVector.contains(AppContext.currentPluginName)
                    && !ccVector2.contains(AppContext.currentPluginName)) {
                    toVector.add(AppContext.currentPluginName);
                }
                if (!toVector.contains(owner.reporterEmail)
                    && !ccVector2.contains(owner.reporterEmail)) {
                    toVector.add(owner.reporterEmail);
                }
                for (String cc : (Vector<String>) owner.ccEmails) {
                    if (!toVector.contains(cc) && !ccVector2.contains(cc)) {
                        toVector.add(cc);
                    }
                }
                ok = AppContext.mailFactory.sendMail(ccVector2,
                                                     toVector,
                                                     "[XStudio Bug Creation] [QA] [" + owner.defectId + "] " + owner.defectName,
                                                     owner.html,
                                                     owner.images,
                                                     owner.randomId);
            }else{
                // no assignee: the reporter is the main recipient
                Vector ccVector2 = new Vector();
                ccVector2.add(owner.reporterEmail);
                if (!toVector.contains(AppContext.currentPluginName)
                    && !ccVector2.contains(AppContext.currentPluginName)) {
                    toVector.add(AppContext.currentPluginName);
                }
                for (String cc : (Vector<String>) owner.ccEmails) {
                    if (!toVector.contains(cc) && !ccVector2.contains(cc)) {
                        toVector.add(cc);
                    }
                }
                ok = AppContext.mailFactory.sendMail(ccVector2,
                                                     toVector,
                                                     "[XStudio Bug Creation] [QA] [" + owner.defectId + "] " + owner.defectName,
                                                     owner.html,
                                                     owner.images,
                                                     owner.randomId);
            }
        }
        else if (owner.status == 10
                 || owner.status == 30
                 || owner.status == 40) {
            // Dev layout: the reporter alone fills the first list, and currentPluginName, the
            // assignees and the CC addresses go to the second list in that order.
            Vector ccVector2 = new Vector();
            ccVector2.add(owner.reporterEmail);
            if (!toVector.contains(AppContext.currentPluginName)
                && !ccVector2.contains(AppContext.currentPluginName)) {
                toVector.add(AppContext.currentPluginName);
            }
            for (String cc : (Vector<String>) owner.assignedToEmails) {
                if (!toVector.contains(cc) && !ccVector2.contains(cc)) {
                    toVector.add(cc);
                }
            }
            for (String cc : (Vector<String>) owner.ccEmails) {
                if (!toVector.contains(cc) && !ccVector2.contains(cc)) {
                    toVector.add(cc);
                }
            }
            ok = AppContext.mailFactory.sendMail(ccVector2,
                                                 toVector,
                                                 "[XStudio Bug Creation] [Dev] [" + owner.defectId + "] " + owner.defectName,
                                                 owner.html,
                                                 owner.images,
                                                 owner.randomId);
        }
        // ok stays false for a status outside both groups, so that case is also logged as not
        // sent.
        if (ok){
            System.out.println("notification email sent");
        }else{
            System.err.println("notification email not sent");
        }
        return null;
    }

    /**
     * Deletes the temporary export folder.
     */
    @Override
    public void done() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ",
                          "deleting the temporary folder: " + owner.exportDir);
        // Skipped when no export folder was set or it is already gone; a failed delete is only
        // traced at level 1, not raised.
        if (owner.exportDir != null && owner.exportDir.exists()) {
            if (!CFileUtils.deleteFile(owner.exportDir)) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ",
                                  "couldn't delete the temp folder " + owner.exportDir + "!");
            }
        }
    }
}
