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
		if (AppSettings.mailFactory.sendMail(this.mailInfo.recipients, 
				"[XStudio Message] "+NodeInfo2.bracketedIdFor(Short.parseShort(this.mailInfo.nodeType), Integer.parseInt(this.mailInfo.nodeId))+" "+this.mailInfo.subject, 
				this.mailInfo.body, 
				this.mailInfo.attachments,
				this.mailInfo.attachmentNames)) {			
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
				AppSettings.traceLevel, true, "[utilities     ]  ", "deleting the temporary folder: "+mailInfo.tempFolder);				
		if (mailInfo.tempFolder!=null && mailInfo.tempFolder.exists()) {
			if (!CFileUtils.deleteFile(mailInfo.tempFolder)) CTraceUtils.trace((short) 1, 
					AppSettings.traceLevel, true, "[utilities     ]  ", "couldn't delete the temp folder "+mailInfo.tempFolder+"!");

			System.out.println("- - - -  end deleting tmp folder");
		}		
	}		
}
