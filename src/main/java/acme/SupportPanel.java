/*
 * Shows a read-only HTML page above a button bar wired to this panel's callbacks. The page holds a
 * vendor image, localized support and licence text that includes the plugin name, and the vendor
 * address. Accepting starts a SendInfoTask and closes the support invite. Cancelling only closes
 * it.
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

// support and licences information
public class SupportPanel extends ResultsTabsPanel implements PanelCallback
{
	protected ControlBar buttonBar;

	private final JEditorPane editor;

	public SupportPanel()
	{
		this.core = new JPanel();
		this.core.setLayout(new BorderLayout());
		this.core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		 
		// The panel itself is passed as the callback target, which is why it implements onAccept
		// and onCancel.
		this.buttonBar = new ControlBar(256L | 512L, this);

		StringBuffer buf1 = new StringBuffer();

		buf1.append("<html>");
		buf1.append("<head>\n");
		    // The stylesheet is scaled by the horizontal scale factor and the configured font
		    // size, then inlined in the head so the page's classes resolve.
		    buf1.append(CStyleUtils.scaleCss(AppContext.scaleX, 
		                                     AppContext.applicationConfigBackup.fontSize, 
		                                     IConstantsStyle.CSS));
		buf1.append("</head>\n");
		buf1.append("<body>\n");
		buf1.append("   <img border=\"0\" src=\"" + "http://www.vendor.example/resources/images/vendor_thumbnail.gif" + "\">\n");
		buf1.append("   <br/>\n");
		buf1.append("   <div class=\"medium_green_font\">\n");
		// The current plugin name is passed into the localized term.
		buf1.append(AppContext.localization.getTerm("info.support_licences", AppContext.currentPluginName));
		buf1.append("   </div>\n");
		buf1.append("   <br/>\n");
		buf1.append("   http://www.vendor.example<br/>\n");
		buf1.append("</body>\n");
		buf1.append("</html>\n");

		this.editor = new JEditorPane("text/html", buf1.toString());
		this.editor.setEditable(false);
		this.editor.setBorder(null);
		// Setting the caret to 0 keeps the scroll pane at the top of the page.
		this.editor.setCaretPosition(0);

		JScrollPane editorScrollPane = new JScrollPane(this.editor);
		// Preferred size 420 by 410, scaled by AppContext.scaleX.
		editorScrollPane.setPreferredSize(new CDimension(AppContext.scaleX, 420, 410));
		editorScrollPane.setBorder(null);

		this.core.add(editorScrollPane, BorderLayout.CENTER);
		this.core.add(this.buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}

	/////////////////////////////
	// PanelCallback methods   //
	/////////////////////////////

	@Override
	public void onAccept()
	{
		CTraceUtils.trace((short) 3,
		      AppContext.traceLevel, 
		      true,
		      "[panel support ]  ",
		      "user pressed yes...");

		SendInfoTask t = new SendInfoTask();
		t.start();

		// The invite is disposed as soon as start returns.
		PanelNavigator.disposeSupportInvite();
	}

	@Override
	public void onCancel()
	{
		CTraceUtils.trace((short) 3,
		      AppContext.traceLevel, 
		      true,
		      "[panel support ]  ",
		      "user pressed no...");

		PanelNavigator.disposeSupportInvite();
	}

	// =====================
	// accessors
	// =====================

	public ControlBar getButtonBar()
	{
		return this.buttonBar;
	}
}
