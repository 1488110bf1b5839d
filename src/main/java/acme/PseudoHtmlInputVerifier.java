/*
 * Checks that pseudo-HTML text converts to markup JTidy accepts, both as XHTML and as XML, and
 * blocks focus changes with an error dialog when it does not. The text is read from a
 * PseudoHtmlEditor or JTextPane in shouldYieldFocus, or fixed by the String constructor. verify
 * limits the length, converts the text, wraps it in an XHTML page and parses it twice, with a
 * TidyMessageCollector gathering reported problems that getMessageListener exposes.
 */
package acme;

import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextPane;

import org.apache.commons.io.output.NullOutputStream;
import org.w3c.tidy.Tidy;

/**
 * Input verifier checking that pseudo-HTML converts to valid XHTML and XML.
 */
public class PseudoHtmlInputVerifier extends InputVerifier implements BugTrackerConnector {
	/**
	 * Only one of the three sources is set, depending on the constructor used.
	 */
	PseudoHtmlEditor formItem;
	JTextPane pane;
	String text;
	TidyMessageCollector messageListener;

	public PseudoHtmlInputVerifier(PseudoHtmlEditor formItem) {
		this.formItem = formItem;
	}

	public PseudoHtmlInputVerifier(JTextPane pane) {
		this.pane = pane;
	}

	public PseudoHtmlInputVerifier(String text) {
		this.text = text;
	}

	@Override
	public boolean shouldYieldFocus(JComponent input) {
		if (formItem != null) {
			text = formItem.getStringValue();
		} else {
			if (pane != null) {
				text = pane.getText();
			} else {
				// With neither component set, focus is always yielded; text given to the String
				// constructor is only checked by calling verify directly.
				return true;
			}
		}
		if (!verify(input)) {
			// The length test is repeated so over-long text gets a size message, since verify
			// returns before parsing in that case and the collector holds no reasons for it.
			if (text.length() > 64000) {
				CUtils.showErrorMessage(
						null,
						AppSettings.localization
								.getTerm("error.title.Invalid_format"),
						AppSettings.localization.getTerm(
								"error.content.Input_exceeds_max_length",
								"" + text.length(), "64000"),
						AppSettings.localization.getTerm(
								"error.resolution._Shorten_input_value",
								"64000"), 0);
			} else {
				CUtils.showErrorMessage(
						null,
						AppSettings.localization
								.getTerm("error.title.Invalid_format"),
						AppSettings.localization.getTerm(
								"error.content.Invalid_html_string"),
						messageListener.getMessages().toString() + "<br/>",
						0);
			}
			return false;
		}
		return true;
	}

	@Override
	public boolean verify(JComponent input) {
		// Text over 64000 characters fails before any parsing; exactly 64000 passes this check.
		if (text.length() > 64000) {
			return false;
		}

		// Skip verification unless the ZENRANO_ALM entry is present
		try {
			// Without the ZENRANO_ALM entry, or if looking it up throws, every text passes.
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") == null) {
				return true;
			}
		} catch (Exception e) {
			return true;
		}

		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[form          ]  ", "verification of pseudo-html: "
						+ text);
		String xhtml = CConversionUtils.pseudoHtmlToHtml(text, false, false,
				true);

		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[form          ]  ", "final: " + xhtml);
		NullOutputStream out = new NullOutputStream();
		// A new collector on every call keeps messages from earlier runs out; both parses below
		// share it.
		messageListener = new TidyMessageCollector(this);

		// Mode XHTML
		Tidy tidy = new Tidy();
		tidy.setXHTML(true);
		tidy.setQuiet(true);
		tidy.setMessageListener(messageListener);
		tidy.setErrout(new PrintWriter(out));

		// Default empty Html
		String parseString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta name=\"generator\" content=\"\" /><title></title></head><body>"
				+ xhtml + "</body></html>";

		// getBytes encodes with the platform default charset.
		tidy.parse(new ByteArrayInputStream(parseString.getBytes()), out);
		if (messageListener.getMessages().toString().length() > 0) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,
					true, "[form          ]  ", "\n" + "Invalid XHTML: "
							+ parseString + "\n");
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,
					true, "[form          ]  ", "\n" + "Reason: "
							+ messageListener.getMessages().toString() + "\n");
			return false;
		}
		// Mode XML
		tidy = new Tidy();
		tidy.setXmlTags(true);
		tidy.setQuiet(true);
		tidy.setMessageListener(messageListener);
		tidy.setErrout(new PrintWriter(out));
		tidy.parse(new ByteArrayInputStream(parseString.getBytes()), out);
		if (messageListener.getMessages().toString().length() > 0) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,
					true, "[form          ]  ", "\n" + "Invalid XML: "
							+ parseString + "\n");
			CTraceUtils.trace((short) 1, AppSettings.traceLevel,
					true, "[form          ]  ", "\n" + "Reason: "
							+ messageListener.getMessages().toString() + "\n");
			return false;
		}

		return true;
	}

	public TidyMessageCollector getMessageListener() {
		return messageListener;
	}

}
