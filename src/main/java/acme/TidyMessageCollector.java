/*
 * Receives JTidy messages during a parse and appends each error or warning as a red HTML line to a
 * buffer that PseudoHtmlInputVerifier reads, both to decide validity and to show reasons. Other
 * levels, and codes 49 and 64, are only traced, so they never make input fail.
 */
package acme;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import org.w3c.tidy.TidyMessage;
import org.w3c.tidy.TidyMessageListener;

/**
 * Collects JTidy errors and warnings as HTML lines.
 */
public class TidyMessageCollector implements TidyMessageListener {
	/**
	 * Grows for the life of the collector and is never cleared, so a non-empty buffer means at
	 * least one counted message arrived.
	 */
	StringBuffer messages;
	final PseudoHtmlInputVerifier verifier;

	public TidyMessageCollector(PseudoHtmlInputVerifier verifier) {
		this.verifier = verifier;
		this.messages = new StringBuffer();
	}

	@Override
	public void messageReceived(TidyMessage message) {
		int errCode = message.getErrorCode();
		String htmlMessage = message.getMessage();
		if (message.getLevel().equals(TidyMessage.Level.ERROR)
				|| message.getLevel().equals(TidyMessage.Level.WARNING)) {
			CTraceUtils.trace((short) 4, AppSettings.traceLevel,
					true, "[form          ]  ", "JTidy: detected error "
							+ errCode + "/" + htmlMessage);
			// Error codes 49 and 64 are ignored
			if (message.getErrorCode() != 49 && message.getErrorCode() != 64) {
				messages.append("<font color=\"red\">- "
						+ CTextUtils.escapeAttributeString(htmlMessage)
						+ "</font><br/>");
			} else {
				CTraceUtils.trace((short) 3,
						AppSettings.traceLevel, true, "[form          ]  ",
						"JTidy: filtering error " + errCode + "/"
								+ htmlMessage);
			}
		}
	}

	public StringBuffer getMessages() {
		return messages;
	}

}
