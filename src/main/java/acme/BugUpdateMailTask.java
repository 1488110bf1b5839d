package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

import javax.swing.SwingWorker;

/**
 * Background worker that sends a defect update mail, choosing the To list and extra recipients
 * from the defect status, then deletes the export folder.
 */
class BugUpdateMailTask extends SwingWorker {
	/**
	 * Parent bug update thread.
	 * */
	final DefectEmailThread bugUpdate;
    
	/**
	 * Constructor.
	 * */
	BugUpdateMailTask(final DefectEmailThread parent) {
        super();
        
		bugUpdate = parent;
	}
	
	@Override
    public Object doInBackground() {
	    // Send mail.
        boolean sent = false;
	    // Extra recipients collect here; each address is added only if it is neither already
	    // present nor in the To list, so nobody receives a second copy.
	    final Vector recipients = new Vector();
	    // Statuses 20 and 50 produce a QA subject; 10, 30 and 40 produce a Dev subject; any other
	    // status sends nothing and sent stays false.
	    if (bugUpdate.status  == 20
	    ||  bugUpdate.status  == 50) {
		    // With assignees present they form the To list and the reporter becomes an extra
		    // recipient; with none the reporter alone is the To list.
		    if (bugUpdate.assigneeEmails.size() > 0) {
		    	// To list is composed only of assignees.
			    final Vector toList = bugUpdate.assigneeEmails;
			        
			    // Add sender. If the sender is in fact one of the receivers
			    // he should be one of th explicit receivers and not the implicit sender.
			    if (!recipients.contains(AppContext.currentPluginName)
			    &&  !toList.contains(AppContext.currentPluginName))
				     recipients.add(AppContext.currentPluginName);
			    
			    // Add the reporter as a recipient that is not in the To list.			    
			    if (!recipients.contains(bugUpdate.reporterEmail)
			    &&  !toList.contains(bugUpdate.reporterEmail))
    			     recipients.add(bugUpdate.reporterEmail);
			    
			    // Add carbon copy users that is not in the To list.
				for (final String cc : (Vector<String>) bugUpdate.ccEmails) 
				     if (!recipients.contains(cc)
					 &&  !toList.contains(cc))
					      recipients.add(cc);
		    
				// Send the message.
			    sent = AppContext.mailFactory.sendMail(
			        toList,
			        recipients, 
			        "[XStudio Bug Update] [QA] "
			      + "[" + bugUpdate.defectId + "] "
			      + bugUpdate.defectName,
			        bugUpdate.resultHtml,
			        bugUpdate.embeddedImages,
			        bugUpdate.randomSuffix);
		    }
		    else {  	
		    	// To list is composed only of reporter.
			    final Vector toList = new Vector();
			    toList.add(bugUpdate.reporterEmail);
			    
			    // Add sender. If the sender is in fact one of the receivers
			    // he should be one of th explicit receivers and not the implicit sender.
			    if (!recipients.contains(AppContext.currentPluginName)
			    &&  !toList.contains(AppContext.currentPluginName))
			         recipients.add(AppContext.currentPluginName);
			    
				// Add carbon copy users that is not in the To list.
				for (final String cc : (Vector<String>) bugUpdate.ccEmails) 
				     if (!recipients.contains(cc) 
					 &&  !toList.contains(cc))
					      recipients.add(cc);
			    
                sent = AppContext.mailFactory.sendMail(
	            	toList,
	    	        recipients, 
	    	        "[XStudio Bug Update] [QA] "
	    		  + "[" + bugUpdate.defectId + "] "
	    		  + bugUpdate.defectName,
	    	        bugUpdate.resultHtml,
	    	        bugUpdate.embeddedImages,
	    	        bugUpdate.randomSuffix);
		    }
	    }
	    else if (
	    bugUpdate.status  == 10
	||  bugUpdate.status  == 30
	||  bugUpdate.status  == 40
	) {
		    // Prepare the To users list depending on the bug status.
	    	// To list contains the reporter; the assignees are added
	    	// as further recipients.
			final Vector toList = new Vector(); 
			toList.add(bugUpdate.reporterEmail);
			
		    // Add sender. If the sender is in fact one of the receivers
		    // he should be one of th explicit receivers and not the implicit sender.
		    if (!recipients.contains(AppContext.currentPluginName)
		    &&  !toList.contains(AppContext.currentPluginName))
			     recipients.add(AppContext.currentPluginName);
		    
			// Add assignees to recipients that are not in the To list.
			for (final String assignee : (Vector<String>) bugUpdate.assigneeEmails)
				 if (!recipients.contains(assignee)
				 &&  !toList.contains(assignee))
				      recipients.add(assignee);
			
		    // Add carbon copy users that is not in the To list.
			for (final String cc : (Vector<String>) bugUpdate.ccEmails) 
			     if (!recipients.contains(cc)
				 &&  !toList.contains(cc))
				      recipients.add(cc);
			
			// Send the email.
		    sent = AppContext.mailFactory.sendMail(
		        toList,
		        recipients, 
		        "[XStudio Bug Update] [Dev] "
		      + "[" + bugUpdate.defectId + "] "
		      + bugUpdate.defectName,
		        bugUpdate.resultHtml,
		        bugUpdate.embeddedImages,
		        bugUpdate.randomSuffix);
	    }
	    
	    // Only a console line reports the outcome; nothing is retried.
	    if (sent)
	        System.out.println("notification email sent");
	    else
	    	System.err.println("notification email not sent");
	    
		return null; 
	}
	
	/**
	 * Delete temporary folder.
	 * */
	@Override 
	public void done() {
		// Delete the temporary directory.
		CTraceUtils.trace((short) 3,
		      AppSettings.traceLevel, 
		      true,
		      "[utilities     ]  ",
		      "deleting the temporary folder: " + bugUpdate.exportDir);
		// Runs after the background send whatever its outcome; a missing or already removed folder
		// is skipped and a failed delete is only traced.
		if (bugUpdate.exportDir != null
		&&  bugUpdate.exportDir.exists()) {
			if (!CFileUtils.deleteFile(bugUpdate.exportDir))
			     CTraceUtils.trace((short) 1,
			          AppSettings.traceLevel,
		              true,
		              "[utilities     ]  ",
		              "couldn't delete the temp folder "	
		            + bugUpdate.exportDir + "!");
		}
	}
}
