/*
 * Snapshots user name, email, activity points, named users, server and database names when
 * constructed. On start it builds an HTML support request from them in requestHtml and runs a
 * ContactEmailWorker given this task. stop cancels that worker, so it must only follow start,
 * since worker is null until then.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;

import javax.swing.SwingWorker;

public class SendInfoTask extends CThread implements ImportTask, NumericValues, IConstantsThread
{
	private SwingWorker worker;
	
	final String supportEmail = "support@vendor.example";

	private final String userName;

	final String userEmail;

	private final long activityPoints;

	private final long namedUsers;

	private final String serverName;

	private final String databaseName;

	StringBuffer requestHtml;

	public SendInfoTask()
	{
		// Name and email come from AppSettings.currentBuildName and currentPluginName; all six
		// values are fixed here, so later setting changes do not reach the message.
		this.userName = AppSettings.currentBuildName;
		this.userEmail = AppSettings.currentPluginName;
		this.activityPoints = ServiceLocator.getReader().getActivityPoints();
		this.namedUsers = ServiceLocator.getReader().getNamedUsers();
		this.serverName = AppSettings.applicationConfigBackup.server;
		this.databaseName = AppSettings.applicationConfigBackup.name;
	}
	
	@Override
	public void stop()
	{
        // Cancel the task
        worker.cancel(true);
	}

	@Override
	public void start()
	{
		System.out.println(AppSettings.startMessage);
		// A new buffer on each call, so a repeated start builds a fresh message rather than
		// appending to the old one.
		requestHtml = new StringBuffer();
		requestHtml.append("<html>");
		requestHtml.append("<head>\n");
		requestHtml.append(IConstantsStyle.CSS);
		requestHtml.append("   <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/> ");
		requestHtml.append("</head>\n");
		requestHtml.append("<body>\n");
		requestHtml
				.append("   <img border=\"0\" src=\"http://www.vendor.example/resources/images/vendor_thumbnail.gif\">\n");
		requestHtml.append("   <h1>Request for support</h1><br/>\n");
		requestHtml.append("   The user \"<b>" + userName + "</b>\" with email \""
				+ "<b><u>" + userEmail + "</u></b>\" would like to be recontacted"
				+ " for support information...<br/>\n");
		requestHtml.append("   <br/>\n");
		requestHtml.append("   MySQL server: \"<b>" + serverName + "</b>\"<br/>\n");
		requestHtml.append("   Database name: \"<b>" + databaseName + "</b>\"<br/>\n");
		requestHtml.append("   Nb named users: \"<b>" + namedUsers + "</b>\"<br/>\n");
		requestHtml.append("   Nb activity points: \"<b>" + activityPoints
				+ "</b>\"<br/>\n");
		requestHtml.append("   <br/>\n");
		requestHtml.append("   <br/>\n");
		requestHtml.append("   <a href=\"http://www.vendor.example\">"
				+ "http://www.vendor.example</a><br/>\n");
		requestHtml.append("</body>\n");
		requestHtml.append("</html>\n");

        // The worker is created only after the message is complete, so requestHtml is fully built
        // before the worker runs.
        worker = new ContactEmailWorker(this);
        worker.execute();

	}
}
