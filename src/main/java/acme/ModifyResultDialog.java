/*
 * Shows a resizable window where the user picks one of five result codes through icon buttons and
 * edits an HTML comment. Each button click stores the chosen code and the comment text currently
 * in the editor, then calls the model's saveModifiedResult; getResult and getComments expose those
 * two values. The model also supplies the initial comment text and the button the window is placed
 * against, and it is handed to the close listener together with the window.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xstudio.gui.CStudioMain;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.Node;

public class ModifyResultDialog extends JFrame implements ActionListener
{ 

	/**
	 * Built once when the class is initialized, from the scale and font size in AppSettings at
	 * that moment, so those settings must be loaded first and later changes are not reflected.
	 * Both section labels embed it so their subsubtitle class gets the scaled styling.
	 */
	public final static String headHtml = "<head>"
	+ CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,IConstantsStyle.CSS_MANUAL_LAUNCHERS)
	+ "</head>";
	private final TamperResultEditor model;

	private FormPanel commentEditor;

	/**
	 * Stays 0 until a button is clicked, and 0 is also the code for not executed.
	 */
	private short result;
	/**
	 * Null until the first click copies the editor's text in.
	 */
	private String comments;

	public ModifyResultDialog(TamperResultEditor model)
	{
		this.model = model;
		
		setTitle(AppSettings.localization.getTerm("window_title.Result_update"));
		
		getContentPane().add(createContentPanel());	
		addWindowListener(new WindowCloseListener(this,model));
		// pack runs after the content is added so the window sizes to fit it, and before
		// positioning so the placement uses the final size.
		pack();
		setIconImages(CStudioMain.getCompanyIcons(true));
		setLocationRelativeTo(model.getModifyButton());
		setResizable(true);
	}
	
	public JPanel createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setOpaque(false);
		
		JLabel warningLabel = new JLabel(
				AppSettings.localization.getTerm("warning.content.Tampering_is_discouraged"),
				ElementIconLoader.getPreloadedIcon("STATUS_WARNING"),SwingConstants.LEFT);
		// Every child of the page-axis BoxLayout uses X alignment 0; mixing alignments would shift
		// the children against each other.
		warningLabel.setAlignmentX(0);
		warningLabel.setBorder(BorderFactory.createEmptyBorder(10,9,0,8));
		panel.add(warningLabel);
		panel.add(Box.createVerticalStrut(8));


		JLabel resultLabel = new JLabel("<html>"
				+ headHtml
				+ "<body><div class=\"subsubtitle\">"
				+ AppSettings.localization.getTerm("label.Result")
				+ "</div></body></html>");
		resultLabel.setAlignmentX(0f);
		resultLabel.setOpaque(false);
		resultLabel.setBorder(BorderFactory.createEmptyBorder(0, 9, 0, 8));
		panel.add(resultLabel);

		// The five buttons differ only in icon, action command and tooltip; the action command is
		// the string actionPerformed compares to choose a code.
		JButton successButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTSUCCESS"));
		successButton.setActionCommand("result_success");
		successButton.setPreferredSize(new CDimension(AppSettings.scaleX,36,32));
		successButton.setToolTipText("Set the test as successful");
		successButton.setContentAreaFilled(false);
		successButton.setBorderPainted(false);
		successButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		successButton.addActionListener(this);

		JButton failureButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTFAILURE"));
		failureButton.setActionCommand("result_failure");
		failureButton.setPreferredSize(new CDimension(AppSettings.scaleX,36,32));
		failureButton.setToolTipText("Set the test as failed");
		failureButton.setContentAreaFilled(false);
		failureButton.setBorderPainted(false);
		failureButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		failureButton.addActionListener(this);

		JButton indefiniteButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTINDEFINITE")); 
		indefiniteButton.setActionCommand("result_indefinite");
		indefiniteButton.setPreferredSize(new CDimension(AppSettings.scaleX,36,32));
		indefiniteButton.setToolTipText("Set the test as indefinite");
		indefiniteButton.setContentAreaFilled(false);
		indefiniteButton.setBorderPainted(false);
		indefiniteButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		indefiniteButton.addActionListener(this);

		JButton notExecutedButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTED"));
		notExecutedButton.setActionCommand("result_notexecuted");
		notExecutedButton.setPreferredSize(new CDimension(AppSettings.scaleX,36,32));
		notExecutedButton.setToolTipText("Set the test as not executed");
		notExecutedButton.setContentAreaFilled(false);
		notExecutedButton.setBorderPainted(false);
		notExecutedButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		notExecutedButton.addActionListener(this);

		JButton notExecutableButton = new JButton(ElementIconLoader.getPreloadedIcon("RESULTNOTEXECUTABLE"));
		notExecutableButton.setActionCommand("result_notexecutable");
		notExecutableButton.setPreferredSize(new CDimension(AppSettings.scaleX,36,32));
		notExecutableButton.setToolTipText("Set the test as not executable");
		notExecutableButton.setContentAreaFilled(false);
		notExecutableButton.setBorderPainted(false);
		notExecutableButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		notExecutableButton.addActionListener(this);

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder());
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS));
		buttonsPanel.setOpaque(false);
		buttonsPanel.add(successButton);
		buttonsPanel.add(failureButton);
		buttonsPanel.add(indefiniteButton);
		buttonsPanel.add(notExecutedButton);
		buttonsPanel.add(notExecutableButton);
		// Trailing glue takes the spare width so the buttons stay packed to the left.
		buttonsPanel.add(Box.createHorizontalGlue());
		buttonsPanel.setAlignmentX(0);
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0,3,0,8));
		panel.add(buttonsPanel);
		panel.add(Box.createVerticalStrut(8));

		JLabel commentsLabel = new JLabel("<html>"
				+ headHtml
				+ "<body><div class=\"subsubtitle\">"
				+ AppSettings.localization.getTerm("label.Comments")
				+ "</div></body></html>");
		commentsLabel.setAlignmentX(0f);
		commentsLabel.setBorder(BorderFactory.createEmptyBorder(0, 9, 0, 8));
		commentsLabel.setOpaque(false);
		panel.add(commentsLabel);

		// Editable html form item holding the current comments
		String s = model.getResultText();
		// The form holds one editable HTML item with id 1, the id actionPerformed reads back. The
		// text is escaped for CDATA so a "]]>" inside the comment cannot close the section early.
		// getFirstChild yields the form element, since the XML declaration is not a node.
		Node n = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
		"<form>" +
		"<formItem type=\"html\" id=\"1\" name=\"\" readOnly=\"false\" mode=\"edit\">" +
		"<![CDATA[" + CTextUtils.escapeStringForCDATA(s) + "]]>" +
		"</formItem>" +
		"</form>").getFirstChild();
		commentEditor = new FormPanel(null, null, n);
		JPanel p = commentEditor.getRootPanel();
		p.setOpaque(false);
		p.setBorder(BorderFactory.createEmptyBorder(0,0,4,6));
		p.setAlignmentX(0);
		panel.add(p);

		return panel;
	}

	public short getResult()
	{
		return result;
	}
	public String getComments()
	{
		return comments;
	}

	/**
	 * Clicking failure, for example, sets result to 2 and then saves. A command matching no branch
	 * leaves result as it was but still copies the comments and saves. The comment is read at
	 * click time, so edits must come before the button press to be included.
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Map the clicked button to its numeric result code
		if(ae.getActionCommand().equals("result_success"))
		{
			result = 1;
		}
		else if(ae.getActionCommand().equals("result_failure"))
		{
			result = 2;
		}
		else if(ae.getActionCommand().equals("result_indefinite"))
		{
			result = 3;
		}
		else if(ae.getActionCommand().equals("result_notexecuted"))
		{
			result = 0;
		}
		else if(ae.getActionCommand().equals("result_notexecutable"))
		{
			result = 4;
		}	
		comments = commentEditor.getItemValue(1);
		model.saveModifiedResult();
	}

}
