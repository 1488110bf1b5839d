/*
 * Shows a fixed HTML fragment as a non-editable form field: the body is wrapped in a document
 * whose head holds the CSS style sheet passed through scaleCss with the scale and font size
 * settings, then placed in a scroll pane on a border-layout panel.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.ui.CScrollPane;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class HtmlDescriptionPanel extends FormField implements IConstantsStyle
{

	private final JPanel panel;
	private final JEditorPane editor;

	public HtmlDescriptionPanel(String body)
	{
		editor = new JEditorPane("text/html", "<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, CSS) + "</head><body>" + body + "</body></html>");
		
		editor.setForeground(COLOR_USER_INPUT_READWRITE_FG);
		editor.setBorder(UIManager.getBorder("TextField.border"));

		// Moving the caret to the start keeps the view scrolled to the top of the text.
		editor.setCaretPosition(0);
		editor.setEditable(false);
		editor.setEnabled(true);
		editor.setBackground(COLOR_FORM_READONLY_BG);

		CScrollPane scroller = new CScrollPane(AppSettings.scaleX, editor);

		this.panel = new JPanel(new BorderLayout());
		this.panel.add(scroller, BorderLayout.CENTER);

		// body must not be null here; an empty body gets the short preferred size so the panel
		// takes little room.
		if (body.length() == 0) {
			this.panel.setPreferredSize(new CDimension(AppSettings.scaleX, 0, 30));
		}
		else {
			this.panel.setPreferredSize(new CDimension(AppSettings.scaleX, 0, 110));
		}
	}

	@Override
	public JComponent getComponent()
	{
		return this.panel;
	}

	@Override
	public String getStringValue()
	{
		return this.editor.getText();
	}
	

	@Override
	void setEnabled2(boolean b)
	{
		this.enabled = b;
		editor.setEnabled(b);
	}
	
}
