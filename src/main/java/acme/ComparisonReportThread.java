/*
 * Builds, in the constructor, an HTML report of the lines that differ between two text
 * descriptions, then mails it on a background SwingWorker. Lines are compared after trimming and
 * lowercasing, so case and surrounding spaces never count as a difference. start hands the
 * finished report to an IntegrityMailTask and runs it. stop cancels that task, so it is meant to
 * be called after start.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashSet;
import java.util.Set;
import javax.swing.SwingWorker;

/**
 * Reports by email the differences between the theoretical description of the database (the
 * integrity file shipped with the program) and the one measured from its tables.
 */
public class ComparisonReportThread extends CThread implements IConstantsThread
{
	/**
	 * The recipient of the report.
	 */
	final String label;

	/**
	 * The body of the report: the lines found in only one of the two descriptions.
	 */
	final StringBuffer html = new StringBuffer();

	private SwingWorker worker;

	public ComparisonReportThread(String pRecipient, String pTheoreticalDescription, String pMeasuredDescription)
	{
		super();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread integr #  ", "constructing integrity report thread...");
		label = pRecipient;
		message = "constructing thread...";

		// Both \n and \r\n separate lines, so descriptions with either line ending split the same
		// way.
		String[] lTheoreticalLines = pTheoreticalDescription.split("\\r?\\n");
		String[] lMeasuredLines = pMeasuredDescription.split("\\r?\\n");
		// The sets only answer membership; the lists below walk the original arrays, so a missing
		// line repeated three times is listed three times, in its original case.
		Set<String> lTheoreticalSet = new HashSet<String>();
		Set<String> lMeasuredSet = new HashSet<String>();
		for (String lLine : lTheoreticalLines)
		{
			lTheoreticalSet.add(lLine.trim().toLowerCase());
		}
		for (String lLine : lMeasuredLines)
		{
			lMeasuredSet.add(lLine.trim().toLowerCase());
		}

		html.append("<html><body>");
		html.append("<h3>Database integrity report</h3>");
		html.append("<p>Database type: " + AppSettings.activeTabIndex + " (1=MySql, 2=Oracle, 3=SQLServer, 4=MariaDB)</p>");
		html.append("<h4>Expected but missing in the database</h4><ul>");
		for (String lLine : lTheoreticalLines)
		{
			// Blank lines are skipped. Example: expected "Table A " matches measured "table a",
			// since both become "table a".
			if ((lLine.trim().length() > 0) && !lMeasuredSet.contains(lLine.trim().toLowerCase()))
			{
				html.append("<li>" + escape(lLine.trim()) + "</li>");
			}
		}
		html.append("</ul><h4>Found in the database but not expected</h4><ul>");
		for (String lLine : lMeasuredLines)
		{
			if ((lLine.trim().length() > 0) && !lTheoreticalSet.contains(lLine.trim().toLowerCase()))
			{
				html.append("<li>" + escape(lLine.trim()) + "</li>");
			}
		}
		html.append("</ul></body></html>");
	}

	private static String escape(String pText)
	{
		return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void start()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread integr #  ", "starting integrity report thread...");
		message = "sending the integrity report...";
		worker = new IntegrityMailTask(this);
		worker.execute();
	}

	@Override
	public void stop()
	{
		worker.cancel(true);
	}
}
