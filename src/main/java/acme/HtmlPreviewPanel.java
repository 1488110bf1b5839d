/*
 * Shows a block of pseudo-HTML text as read-only HTML in a scrolling pane, with a button bar
 * underneath. The constructor converts the text and wraps it in a page whose head holds scaled
 * CSS. The panel registers itself as the editor's hyperlink listener, so activated links are sent
 * to an external browser. exit() hands disposal of the panel to PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HtmlPreviewPanel extends ResultsTabsPanel implements HyperlinkListener {
	protected ControlBar buttons;
	private final JEditorPane ep;

	/**
	 * Constructor.
	 * @param s
	 *            text to be shown
	 */
	public HtmlPreviewPanel(final String s) {
		super();
		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		buttons = new ControlBar(0L + 128L, this);
		// Runs on the raw pseudo-HTML text before it is converted and before the editor pane
		// exists.
		ErrorHandler2.downloadPseudoHtmlImages(s);
		// The head gets the preview CSS scaled by the horizontal scale factor and the configured
		// font size; the body gets the converted text.
		ep = new JEditorPane("text/html", "<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS_PREVIEW_HTML) + "</head><body>" + CConversionUtils.pseudoHtmlToHtml(s, true) + "</body></html>");
		ep.setEditable(false);
		ep.addHyperlinkListener(this);
		// Putting the caret at offset 0 makes the scroll pane open at the top of the document.
		ep.setCaretPosition(0);
		final JScrollPane viewport = new JScrollPane(ep);
		viewport.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		viewport.setPreferredSize(new CDimension(AppContext.scaleX, 600, 500));
		viewport.setMinimumSize(new CDimension(AppContext.scaleX, 10, 10));
		core.add(viewport, BorderLayout.CENTER);
		core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void exit() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel prv html]  ", "exiting...");
		PanelNavigator.disposePreviewHtml();
	}

	public ControlBar getButtons() {
		return buttons;
	}

	/**
	 * Attempts to open a browser to display the selected URL.
	 * @param e
	 *            the event triggered by hyperlink activation.
	 * 
	 * @see HyperlinkListener#hyperlinkUpdate(HyperlinkEvent)
	 */
	@Override
	public void hyperlinkUpdate(final HyperlinkEvent e) {
		// Only ACTIVATED events are handled; hover ENTERED and EXITED events do nothing.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			try {
				CUtils.openBrowser(e.getDescription());
			} catch (final Exception ex) {
				try {
					CUtils.openBrowser("http://" + e.getDescription());
				} catch (final Exception ex2) {
					ex2.printStackTrace();
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel prv html]  ", "couldn't open hyperlink...");
				}
			}
		}
	}
}
