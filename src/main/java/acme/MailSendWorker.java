/*
 * Sends a bug reminder email in the background, then removes the reminder's temporary export
 * folder. doInBackground picks the assignees as recipients, or the reporter when there are none,
 * and builds a cc list with no duplicates. It passes the subject parts, HTML body and attachments
 * to the shared mail factory. done runs afterwards and deletes the folder.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

class MailSendWorker extends SwingWorker{
 final BugReminder reminder;
	
	/**
	 * Constructor.
	 */
	MailSendWorker(BugReminder reminder){
		super();
		this.reminder = reminder;
	}

	 /* (non-Javadoc)
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	public Object doInBackground() {
		// Stays false unless the mail factory reports success, and that result decides between the
		// info dialog and the error print below.
		boolean sendMail = false;

		//assignees as recipients, the others in cc
		if(reminder.assignedToEmails.size() > 0){
			Vector mailingList = reminder.assignedToEmails;
			
			Vector ccList = new Vector();
			
			// A cc candidate is added only if it is neither already in cc nor among the
			// recipients, so no address gets the mail twice.
			if(	!ccList.contains(AppSettings.currentPluginName) &&
				!mailingList.contains(AppSettings.currentPluginName) ){
				
				ccList.add(AppSettings.currentPluginName);
			}
			
			if(	!ccList.contains(reminder.reporterEmail) &&
				!mailingList.contains(reminder.reporterEmail) ){
				
				ccList.add(reminder.reporterEmail);
			}
			
			//the cc list
			for(Iterator i=reminder.ccEmails.iterator(); i.hasNext(); ){
				String item = (String)i.next();

				if(	!ccList.contains(item) &&
					!mailingList.contains(item)){
					
					ccList.add(item);
				}
			}
			// The subject joins a fixed prefix with the defect id in brackets and the defect name;
			// for example, id 42 named Crash gives a subject ending in [42] Crash.
			sendMail =
			AppSettings.mailFactory.sendMail(mailingList, ccList, "[XStudio Bug Reminder] [QA] [" + reminder.defectId + "] " + reminder.defectName, reminder.emailHtml, reminder.attachments, reminder.pseudoImageId);
		}
		//otherwise the reporter is the recipient, the others in cc
		else{			
			// With no assignee the reporter alone is the recipient, so unlike the branch above the
			// reporter is not added to cc.
			Vector mailingList = new Vector();
			mailingList.add(reminder.reporterEmail);
			
			Vector ccList = new Vector();
			
			if(	!ccList.contains(AppSettings.currentPluginName) &&
				!mailingList.contains(AppSettings.currentPluginName) ){
				
				ccList.add(AppSettings.currentPluginName);
			}

			//the cc list
			for(Iterator i=reminder.ccEmails.iterator(); i.hasNext(); ){
				String item = (String)i.next();
				
				if(	!ccList.contains(item) &&
					!mailingList.contains(item)){
					
					ccList.add(item);
				}
			}
			sendMail =
			AppSettings.mailFactory.sendMail(mailingList, ccList, "[XStudio Bug Reminder] [QA] [" + reminder.defectId + "] " + reminder.defectName, reminder.emailHtml, reminder.attachments, reminder.pseudoImageId);
		}

		if(sendMail){
			System.out.println("notification email sent");
			JOptionPane.showMessageDialog(
					AppSettings.rootFrame,
					AppSettings.localization.getTerm("info.content.Email_sent"),
					AppSettings.localization.getTerm("info.title.Email_sent"),
					JOptionPane.INFORMATION_MESSAGE);
		}
		else{
			System.err.println("notification email not sent");
		}
			
		return null;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#done()
	 */
	public void done() {
		boolean nativeDeletion = false;

		//delete the temp folder
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[utilities     ]  ", "deleting the temporary folder: "+reminder.exportDir);

		// A null or already removed folder is skipped, and a failed delete is only traced, never
		// raised.
		if(reminder.exportDir != null && reminder.exportDir.exists()){

			nativeDeletion = CFileUtils.deleteFile(reminder.exportDir);

			if(!nativeDeletion){
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[utilities     ]  ", "couldn't delete the temp folder "+reminder.exportDir+"!");
			}
		}
	}

}
