/*
 * Shows read-only HTML help in a scrollable pane above a control bar, all laid out on the
 * inherited core panel. The help fragment is wrapped in a page whose head carries the shared
 * stylesheet, scaled to the configured scale factor and font size. Cancelling writes a trace and
 * closes the help through PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HelpPanel extends ResultsTabsPanel
{
	protected ControlBar buttonBar;

	private final JEditorPane helpEditor;
	
	public HelpPanel(String help)
	{
		this.core = new JPanel();
		this.core.setLayout(new BorderLayout());
		this.core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		
		this.buttonBar = new ControlBar(0L + 1L, this);
		
		StringBuffer sb = new StringBuffer();
		// The help string goes in unchanged between the body tags, so it must be body markup
		// rather than a full HTML document.
		sb.append("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, IConstantsStyle.CSS) + "</head><body>\n");
		sb.append(help);
		sb.append("</body></html>\n");
		
		this.helpEditor = new JEditorPane("text/html", sb.toString());
		this.helpEditor.setEditable(false);
		// Setting the caret to 0 keeps the pane scrolled to the start of the text.
		this.helpEditor.setCaretPosition(0);
		JScrollPane scroller = new JScrollPane(this.helpEditor);
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scroller.setPreferredSize(new CDimension(AppSettings.scaleX, 500, 400));
		/* small minimum size so the scroller can shrink with the form */
		scroller.setMinimumSize(new CDimension(AppSettings.scaleX, 10, 10));
		
		this.core.add(scroller, BorderLayout.CENTER);
		this.core.add(this.buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}
	
	@Override
	public void cancel()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel help    ]  ", "canceling...");
		PanelNavigator.disposeHelp();
	}

	public ControlBar getButtonBar()
	{
		return this.buttonBar;
	}	
}
