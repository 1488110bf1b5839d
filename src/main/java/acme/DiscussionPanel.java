/*
 * Shows the discussion thread of the current tree item and lets the user post to it. The
 * constructor reads each "object" child of the given node, gives each distinct user one background
 * colour, and lays out user, date and rendered message per entry, or a placeholder when there are
 * none. Below sits a one-field message form and a submit button. submit() stores the message,
 * notifies the other involved users, records a history change, refreshes the owner, emails the
 * notified users and clears the form.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DiscussionPanel extends BasePanel {

	public final NodeInfo2 item;

	JPanel messagesPanel;
	JPanel submitPanel;

	FormPanel messageForm;

    private final ControlBar submitButton;

	public DiscussionPanel(ResultsTabsPanel host, Node node) {
		super(host);

		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
		        "[disp attach   ]  ", "disp panel discussion constructed");

		// The item comes from the host's tree node, not from the XML node passed in.
		item = (NodeInfo2)host.getTreeTableNode().getUserObject();

		String date;
		String user;
		String comment;

		Color bgColor;

		int colorIndex = 0;

		// Maps user name to background Color. It is filled in a first pass so that each user keeps
		// one colour across all of their messages.
		Hashtable usersColors = new Hashtable();

		NodeList messageNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(node, "object");
		NamedNodeMap messageAttributes;

		for(int i = 0; i < messageNodeList.getLength(); i++) {
			messageAttributes = messageNodeList.item(i).getAttributes();
			user = messageAttributes.getNamedItem("user").getNodeValue();

			if (!usersColors.containsKey(user)) {
				// colorIndex counts distinct users in order of first appearance. The first user
				// gets 1 % 6 = 1, which is MESSAGE_0. The sixth user gets 6 % 6 = 0, which is
				// MESSAGE_5. The seventh wraps back to MESSAGE_0.
				colorIndex++;

				switch(colorIndex % 6) {
					case 0: bgColor = IConstantsStyle.COLOR_ARBITRARY_MESSAGE_5; break;
					case 1: bgColor = IConstantsStyle.COLOR_ARBITRARY_MESSAGE_0; break;
					case 2: bgColor = IConstantsStyle.COLOR_ARBITRARY_MESSAGE_1; break;
					case 3: bgColor = IConstantsStyle.COLOR_ARBITRARY_MESSAGE_2; break;
					case 4: bgColor = IConstantsStyle.COLOR_ARBITRARY_MESSAGE_3; break;
					case 5: bgColor = IConstantsStyle.COLOR_ARBITRARY_MESSAGE_4; break;
					default: bgColor = IConstantsStyle.COLOR_WHITE; break;
				}

				usersColors.put(user, bgColor);
			}
		}

		// colorIndex stays 0 only when there were no message entries, so the placeholder text is
		// shown instead of the stream.
		if (colorIndex==0) {
            JLabel messagesLabel = new JLabel("<html>"+AppSettings.localization.getTerm("label.No_message_yet")+"</html>");
			messagesPanel = new JPanel();

			messagesPanel.add(messagesLabel);
		}
		else {
			// Two columns with no gaps: the user name and the date share a row, and the message
			// below spans both columns.
			MigLayout streamLayout = new MigLayout("wrap 2, insets 0, gapx 0, gapy 0");

			messagesPanel = new JPanel(streamLayout);

			for(int i = 0; i < messageNodeList.getLength(); i++) {
				messageAttributes = messageNodeList.item(i).getAttributes();
				date = messageAttributes.getNamedItem("date").getNodeValue();
				user = messageAttributes.getNamedItem("user").getNodeValue();

				comment = messageAttributes.getNamedItem("comment").getNodeValue();

				// The attribute is unescaped, its pseudo-HTML images are downloaded, and then it
				// is converted to HTML and trimmed before being wrapped in the shared head and a
				// table_content div.
				comment = CTextUtils.unescapeAttributeString(comment);
                ErrorHandler2.downloadPseudoHtmlImages(comment);
                comment = CConversionUtils.pseudoHtmlToHtml(comment, true).trim();

				JEditorPane messageContent = new JEditorPane("text/html", "<html>"+ManualLauncherUtils.htmlHead+"<body><div class=\"table_content\">"+comment+"</div></body></html>");

				messageContent.setEditable(false);
				messageContent.setOpaque(true);

				// The lookup always finds a colour, because the first pass registered every user
				// in the same list.
				messageContent.setBackground((Color)usersColors.get(user));
				messageContent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

				JLabel userLabel = new JLabel("<html><b>"+user+":</b></html>");

				userLabel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));

				JLabel dateLabel = new JLabel("<html><i>"+date+"</i></html>");

				// The negative bottom inset pulls the date label toward the message under it.
				dateLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, -8, 5));
				dateLabel.setForeground(IConstantsStyle.COLOR_DARK_GREY);

				messagesPanel.add(userLabel, "align left");
				messagesPanel.add(dateLabel, "align right");

				messagesPanel.add(messageContent, "span 2, growx, pushx");
			}
		}

        JScrollPane messagesScrollPane = new JScrollPane(messagesPanel);
		messagesScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Each scroll-wheel or arrow step moves 16 pixels.
        messagesScrollPane.getVerticalScrollBar().setUnitIncrement(16);

		// Inline form config with a single html item at id 0 and a localized label. submit() reads
		// this same item through getItemValue(0).
		Node xmlConfig = CXmlDocumentFactory.createXMLDoc(
		        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
		        "<form><formItem type=\"html\" id=\"0\" name=\""+AppSettings.localization.getTerm("label.Message")+"\" value=\"\" readOnly=\"false\" mode=\"edit\"/></form>").getFirstChild();

		messageForm = new FormPanel(getOwnerPanel(), null, xmlConfig, "", true, false);
		((PseudoHtmlEditor)messageForm.getItem(0).getCore()).getToolbar().getPanel().setVisible(false);

		submitPanel = new JPanel(new BorderLayout());
		// The submit area is given a fixed preferred size of 1000×140, scaled by scaleX.
		submitPanel.setPreferredSize(new CDimension(AppSettings.scaleX, 1000, 140));
		submitPanel.setBorder(BorderFactory.createEmptyBorder());

		submitPanel.add(messageForm.getRootPanel(), BorderLayout.CENTER);

		// The 62-pixel top inset below pushes the button down toward the bottom of the
		// 140-pixel-high area.
		submitButton = new ControlBar(2L, this);

		submitButton.getSubmitButton().setBorder(BorderFactory.createEmptyBorder(62, 0, 0, 0));
		submitButton.getSubmitButton().setFont(IConstantsStyle.FONT_NORMAL_BOLD);
		submitButton.getSubmitButton().setText(AppSettings.localization.getTerm("button.submit"));

		submitPanel.add(submitButton.getButtonPanel(), BorderLayout.EAST);

		panel = new JPanel(new BorderLayout());
		panel.setBorder(AppSettings.cellBorder);

		panel.add(messagesScrollPane, BorderLayout.CENTER);
		panel.add(submitPanel, BorderLayout.SOUTH);
	}

	public void scrollToTop() {
		// Scrolling a 1×1 rectangle near the origin into view moves the enclosing scroll pane to
		// the top.
		messagesPanel.scrollRectToVisible(new Rectangle(1,1,1,1));
	}

	/*
	 * Stores the typed message, notifies the involved users and records the history entry.
	 */
	@Override
	public void submit() {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
		        "[panel crt comp]  ", "submit pressed");

		String message = messageForm.getItemValue(0);

		short itemType = item.getType();
		int itemId = item.getId();
		String itemName = item.getName();

		// An empty message shows an error and returns before anything is stored.
		if (message.length() == 0) {
			CUtils.showErrorMessage(panel, AppSettings.localization.getTerm("error.title.Invalid_message"),
			        AppSettings.localization.getTerm("error.content.Empty_message"), AppSettings.localization.getTerm("error.resolution.Set_valid_message"), 0);

			return;
		}

        // One timestamp is shared by the message and the history entry, so both carry the same
        // time.
        Calendar now = CCalendarUtils.getTimezonedInstance();

        // A result of zero or less counts as a failure. The user is prompted to restart, the form
        // is cleared, and no notification, history or email follows.
        if (ServiceLocator.getInserter().insertMessage(
                itemType+"",
                itemId+"", CCalendarUtils.calendarToString(now),
                AppSettings.currentUserId+"",
                message) <= 0) {
            ErrorHandler2.promptRestartOnSqlError();
            resetForm();
        } else {
	        /*
	         * Figuring all users involved to notify them through the email as well.
	         */
            Vector usersInvolved = NotificationHelper.getInvolvedUserIds(itemType, itemId, AppSettings.localization);

	        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
	                "{STANDARD      }  ", "people to be notified:"+usersInvolved);

	        if (usersInvolved != null && usersInvolved.size()>0) {
		        /*
		         * Removing oneself from the notification list, we do not want to notify ourselves!
		         */
	        	int uid = Integer.parseInt(AppSettings.currentUserId);

	            if (usersInvolved.contains(uid)) {

	                CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
	                        "{STANDARD      }  ", "removing myself ("+uid+") to the list of people to be notified...");

	                usersInvolved.removeElement(uid);
	            }

	            CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
	                    "{STANDARD      }  ", "final list of people to be notified:"+usersInvolved);

        		// Called with the list after the current user was removed, so it may now be empty.
        		ServiceLocator.getInserter().addDiscussionNotifications(usersInvolved, itemType+"", itemId+"");
	        }

            // Update history.
            ServiceLocator.getInserter().insertChange(
                    itemType+"",
                    itemId+"",
                    CCalendarUtils.calendarToString(now),
                    AppSettings.currentUserId+"",
                    "115",
                    CTextUtils.left(message, 254));

    		((Refreshable)getOwnerPanel()).refresh();
            // By this point the history entry holds code "115" and at most the first 254
            // characters of the message. The email goes to the same list, which may be null or
            // empty.
            NotificationHelper.sendNotificationEmail(itemType, itemId, itemName, message, AppSettings.currentBuildName, usersInvolved, true, false, AppSettings.localization);

	        resetForm();
        }
    }

    /**
     * Does nothing when the form was never built.
     */
    public void resetForm() {
        if (messageForm != null) {
            messageForm.cleanupDateChoosers();
        }
    }
}
