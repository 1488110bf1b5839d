package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

/* sends a notification mail in the background, then deletes the temporary folder */
class NotificationMailWorker extends SwingWorker {
	final NotificationMessage mailInfo;
	
	NotificationMailWorker(NotificationMessage message) {
		super();
		this.mailInfo=message;
	}
	
	@Override
	public Object doInBackground() {				
		// nodeType and nodeId are parsed here. A non-numeric value throws inside the background
		// task, and the mail is not sent.
		// NotificationMessage keeps its constructor arguments in order: items = the addresses, recipients
		// = the embedded images and title = their id prefix (see NotificationHelper.sendNotificationEmail).
		if (AppSettings.mailFactory.sendMail(this.mailInfo.items, 
				"[XStudio Message] "+NodeInfo2.bracketedIdFor(Short.parseShort(this.mailInfo.type), Integer.parseInt(this.mailInfo.id))+" "+this.mailInfo.name, 
				this.mailInfo.html, 
				this.mailInfo.recipients,
				this.mailInfo.title)) {			
			System.out.println("notification email sent");			
		}
		else {
			System.out.println("notification email not sent!");
		}
		
		return null;
	}
	
	@Override
	public void done() {			
		CTraceUtils.trace((short) 3, 
				AppSettings.traceLevel, true, "[utilities     ]  ", "deleting the temporary folder: "+mailInfo.exportDir);				
		if (mailInfo.exportDir!=null && mailInfo.exportDir.exists()) {
			if (!CFileUtils.deleteFile(mailInfo.exportDir)) CTraceUtils.trace((short) 1, 
					AppSettings.traceLevel, true, "[utilities     ]  ", "couldn't delete the temp folder "+mailInfo.exportDir+"!");

			System.out.println("- - - -  end deleting tmp folder");
		}		
	}		
}
