/*
 * Builds and handles a dialog panel for signing the node of the calling tree action. The
 * constructor writes an XML form with a password, a text token, a file token and a consent choice,
 * hands it to a FormPanel, and puts a warning and the button bar under it. submit checks the
 * tokens and then the password, counting failed tries that can disable the account and exit the
 * application. It then builds an audit table, sets the object's freeze status, logs a change,
 * signs and refreshes the matching tree. Cancel and a finished submit both clean up and close the
 * dialog.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class SignItemPanel extends ResultsTabsPanel {
	private final TreeNodeActions caller;
	private final FormPanel        items;
	private final ControlBar  		  cPanel;
	private final NodeInfo2 	      node;
	
	/**
	 * Counts failed password tries for this panel only; a new panel starts again at zero, and
	 * nothing resets the count on success.
	 */
	int nbFailedAuth = 0;
	
	/**
	 * Constructor.
	 * 
	 * @param caller
	 */
	public SignItemPanel(TreeNodeActions caller){
		super(caller.getTreeTableNode());
		
		this.caller = caller;

		//build the attributes
		this.node = (NodeInfo2)treeTableNode.getUserObject();
		
		// The button flags are summed into one long value, and the submit button is relabelled
		// with the uppercased Sign term.
		cPanel  = new ControlBar(/*enabledButton*/0L + 1L + 2L, this);
		cPanel.getSubmitButton().setText(AppSettings.localization.getTerm("button.Sign").toUpperCase());

		//build the form content
		StringBuffer formContent = new StringBuffer();
			formContent.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			formContent.append("<form>");
			// Item ids 2 to 5 are the keys that submit passes to getItemValue, so changing an id
			// here means changing it there as well.
			formContent.append("<formItem type=\"password_single\"        id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Password")   + "\" value=\"\" readOnly=\"false\" mandatory=\"true\"/>");
			formContent.append("<formItem type=\"unrestricted_string\"    id=\"3\" name=\"" + AppSettings.localization.getTerm("label.Text_token") + "\" value=\"\" readOnly=\"false\" mandatory=\"false\" maxLength=\"128\"/>");
			formContent.append("<formItem type=\"file_browser\"           id=\"4\" name=\"" + AppSettings.localization.getTerm("label.Blob_token") + "\" value=\"\" readOnly=\"false\" mandatory=\"false\"/>");
				// One choice is offered per consentIdsByName key, in sorted order.
				Enumeration keywords = AppSettings.consentIdsByName.keys();
			formContent.append("<formItem type=\"string_choice\"          id=\"5\" name=\"" + AppSettings.localization.getTerm("label.Consent") + "\" value=\"\" readOnly=\"false\" maxLength=\"128\">");
				Enumeration sortedKeywords = CUtils.sortEnumeration(keywords);
				while(sortedKeywords.hasMoreElements()){
					formContent.append("<choice value=\"" + (String)sortedKeywords.nextElement() + "\"/>");
				}
			formContent.append("</formItem>");
			
			formContent.append("</form>");

		// The first child of the parsed document is the form element, which FormPanel receives as
		// its root.
		Node root = CXmlDocumentFactory.createXMLDoc(formContent.toString()).getFirstChild();

		//the form item container
		items = new FormPanel(this, null, root);

		//warning + buttons panel
			JLabel warning = new JLabel(AppSettings.localization.getTerm("warning.content.signature_is_not_revertible"));
			warning.setBorder(BorderFactory.createEmptyBorder(10,15,30,15));
		JPanel wspane = new JPanel(new BorderLayout());
			wspane.add(warning, BorderLayout.CENTER);
			wspane.add(cPanel.getButtonPanel(), BorderLayout.SOUTH);

		// core is the parent-class panel that the error dialogs in submit use as their parent
		// component.
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));	

		core.add(items.getRootPanel(), BorderLayout.CENTER);
		core.add(wspane, BorderLayout.SOUTH);
	}
	
	/* (non-Javadoc)
	 * @see acme.ResultsTabsPanel#cleanup()
	 */
	public void cleanup() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "disposing all internal components of CPanel_SignItem...");
			// Only empties the form and button panels; it is called from both cancel and the end
			// of submit.
			items.getRootPanel().removeAll();
		cPanel.getButtonPanel().removeAll();
	}

	/* (non-Javadoc)
	 * @see acme.ResultsTabsPanel#cancel()
	 */
	public void cancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeSignatureDialog();
	}

	/* (non-Javadoc)
	 * @see acme.ResultsTabsPanel#submit()
	 */
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "submit pressed");
		
			// label holds the text token from item 3 and path the blob file path from item 4;
			// blobTokenBlank tracks the text and blobTokenEmpty the file.
			String label = items.getItemValue(3);
			String path  = items.getItemValue(4);
			
		// Either token is enough. For example, text abc with no path passes with no file, while
		// both empty stops here with an error.
		boolean blobTokenBlank = label.length() == 0;
		boolean blobTokenEmpty = path .length() == 0;
		
		//a text and/or blob token must be provided (hence both can be provided)
		if(blobTokenBlank && blobTokenEmpty){
			CUtils.showErrorMessage(
					core,
					AppSettings.localization.getTerm("error.title.Missing_file"),
					AppSettings.localization.getTerm("error.content.Missing_text_or_blob_token"),
					AppSettings.localization.getTerm("error.resolution.Provide_valid_text_or_blob_token"),
					0);
			return;
		}
		
		// Stays null when only a text token is given, and is then passed as null to signObject.
		File blobTokenDesc = null;
		
		//the blob token file must exist
		if(!blobTokenEmpty){
			blobTokenDesc = new File(path);
			
			// Only the path's existence is checked before signing.
			if(!blobTokenDesc.exists()){
				CUtils.showErrorMessage(
						core,
						AppSettings.localization.getTerm("error.title.Missing_file"),
						AppSettings.localization.getTerm("error.content._Missing_file", path),
						AppSettings.localization.getTerm("error.resolution.Set_valid_path"),
						0);
				return;
			}
		}
	
		//check the password
		ServiceLocator.getReader().reloadUserData(AppSettings.currentBuildName);
		// The typed password from item 2 is checked with currentBuildName, after the reader
		// reloads user data for that name.
		String toCompare = items.getItemValue(2);

		if(!com.zenrano.xstudio.gui.LoginScreen.checkCredentials(AppSettings.currentBuildName, toCompare) ){
			// The try is counted before the limit test, which is why the test uses >=; with a
			// maximum of 3, the third wrong password disables the account.
			nbFailedAuth ++;
			
			String mail = ServiceLocator.getReader().getUserEmail(AppSettings.currentUserId);
			
			// Without a user email the failure is only traced, and the lockout check below
			// still applies.
			if( mail.length() == 0 ){
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "no email for the current user");
			}

			//max number of failed authentications reached
			if(	AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() > 0 && 
				nbFailedAuth>= AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() ){//>= because already counted

				// With a blank current user id the method returns without disabling anything or
				// exiting.
				if(AppSettings.currentUserId.trim().length() <= 0){
					return;
				}

				// Writes "0" as the user's enabled flag, then shows the lockout error and exits
				// the application.
				ServiceLocator.getUpdater().updateUserEnabled(AppSettings.currentUserId, "0");
				
				CUtils.showErrorMessage(
						core,
						AppSettings.localization.getTerm("error.title.Invalid_password"),
						AppSettings.localization.getTerm("error.content.Nb_login_exceeded_max_tries", "" + AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication()),
						AppSettings.localization.getTerm("error.resolution.Ask_admin_to_reeable_account"),
						0);
				
				PanelNavigator.exitApplication(true, false);
			}
			//max not reached yet
			else{
				// A maximum of 0 or less turns the limit off, giving no warning and no lockout,
				// only a return. With a maximum of 3 after one failure, the message reports 2 of 3
				// tries left.
				if(	AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() > 0 &&
					nbFailedAuth> 0 &&
					AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() - nbFailedAuth > 0 ){

					CUtils.showErrorMessage(
							core,
							AppSettings.localization.getTerm("error.title.Invalid_password"),
							AppSettings.localization.getTerm(	"warning.content._You_have_remaining_tries",
									""+(AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() - nbFailedAuth),
									""+AppSettings.applicationConfigBackup.getMaxNumberFailedAuthentication() ),
							0);
				}

				return;
			}
		}
		
		//prepare the audit information
			Hashtable ht = new Hashtable();
		
		
				// Only a NumberFormatException is caught, which comes from parsing the user's
				// title id; in that case nothing is signed, but the panel is still cleaned up and
				// closed.
				try{
					//get the object type
					short type         =  node.getType();
					// Audit keys 1 to 9 are short values filled out of numeric order, and each
					// entry is a string.
					ht.put((short) 1, "" + type);
					//get the object id
					int objectId       =  node.getId();
					ht.put((short) 2, "" + objectId);
				
				
					//get the object project name
					ht.put((short) 3, AppSettings.currentBuildName);
					//get the root id for the object's project
					int rootId               = Integer.parseInt(ServiceLocator.getReader().getUserTitleId(
							AppSettings.currentUserId ) );
					//get the project's name for the signature root node
					String rootName       = (String)AppSettings.titleNamesById.get(rootId);
					// rootId is autoboxed to an Integer key for the titleNamesById lookup.
					ht.put((short) 4, rootName);
				
					//get the user names
					String userNames    = CConversionUtils.xmlListToDelimitedString(ServiceLocator.getReader().getUsers( "" + AppSettings.currentUserId ),"name", ";");
					ht.put((short) 6, userNames);
				
					//get the label
						String oname    = caller.getLabel();
					ht.put((short) 7, oname);
		
					//get the description
						String description    = caller.getDescription();
					ht.put((short) 8, description);
					//get the consent (form item)
					ht.put((short) 5, items.getItemValue(5));
					
					//get the text token (form item)
					ht.put((short) 9,      label);
					//get  the CM data
					String tbln     = NodeInfo2.tableName(node.getType());
					// The table and id column names come from the node type, and the row is picked
					// by the node's id.
					String cn       = NodeInfo2.idColumnName(node.getType());
					String id = "" + node.getId();
						// A negative result is handled as a database error. The audit event is
						// added only on success, and signing is skipped on failure.
						int rv = ServiceLocator.getUpdater().updateFreezeStatus(tbln, cn, id, "2");

					// On success the change is logged with a timezoned timestamp string, the
					// current user id, code "96" and empty data.
					if(rv >= 0){
						Calendar n = CCalendarUtils.getTimezonedInstance();
						String snow = CCalendarUtils.calendarToString(n);
						String curr = "" + AppSettings.currentUserId;
						String dataxml  = "";
						ServiceLocator.getInserter().insertChange( "" + node.getType(), "" + node.getId(),snow, curr, "96", dataxml);
					}
					else{
						//database error
						ErrorHandler2.promptRestartOnSqlError();
						return;
					}
			
					//sign
					DatabaseSetup.setStudioVisibleWithCursor(true, core);
					SignatureUtils.signObject(ht, blobTokenDesc, AppSettings.currentUserId, AppSettings.currentBuildName);
					DatabaseSetup.setStudioVisibleWithCursor(false,core);
					
					//refresh the tree matching the object type
					switch(node.getType()){
						case 4:				AppSettings.contentPanel.refreshRequirements();			break;
						case 5:				AppSettings.contentPanel.refreshSpecifications();			break;
						case 6:	case 7:		AppSettings.contentPanel.refreshTests();		break;
						case 8:	case 9: 	AppSettings.contentPanel.refreshCampaigns();				break;
						case 10:			AppSettings.contentPanel.refreshDefects();			break;
						case 11:			AppSettings.contentPanel.refreshSuts();				break;
						case 30:			AppSettings.contentPanel.refreshDocuments();	break;
						default:			break;
					}
				}
				catch(NumberFormatException nfe){
					System.err.println("Couldn't sign the object !");
				}

		// Reached after a successful sign or a caught parse error, but not after the validation,
		// password or database-error returns above.
		cleanup();
		PanelNavigator.disposeSignatureDialog();
	}
}
