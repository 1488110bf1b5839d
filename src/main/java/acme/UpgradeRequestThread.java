/*
 * Collects license figures and database settings, builds an HTML message that asks for a one-month
 * trial upgrade, and hands it to an UpgradeRequestWorker. The constructor reads the figures once,
 * so later changes are not seen. start rebuilds the HTML on every call before it creates and runs
 * the worker, and stop cancels that worker, so stop needs start to have run first.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;

import javax.swing.SwingWorker;

//#####################################################################################
public class UpgradeRequestThread extends CThread implements ImportTask, NumericValues, IConstantsThread
{
    private SwingWorker worker;
    
    final String supportEmail        = "upgrade.me@vendor.example";
    /**
     * The user name and email come from AppSettings.currentBuildName and currentPluginName, read
     * when the object is created.
     */
    private final String userName    = AppSettings.currentBuildName;
    final String userEmail           = AppSettings.currentPluginName;
    private final long activityPoints;
    private final long namedUsers;
    private final String mysqlServer;
    private final String databaseName;
    StringBuffer html;    

    public UpgradeRequestThread(){
        // Activity points and named users come from the service reader, server and database name
        // from the application config.
        activityPoints = ServiceLocator.getReader().getActivityPoints();
        namedUsers     = ServiceLocator.getReader().getNamedUsers();
        mysqlServer    = AppSettings.applicationConfig.server;
        databaseName   = AppSettings.applicationConfig.name;
    }
    //--------------------------------------
    @Override
    public void stop(){    this.worker.cancel(true); }
    //--------------------------------------
    @Override
    public void start(){
        System.out.println( AppSettings.mailFactory );
        // A fresh buffer on every start, so calling start twice does not duplicate the content.
        this.html = new StringBuffer();
        this.html.append("<html>");
        this.html.append("<head>\n");
        this.html.append( IConstantsStyle.CSS );
        this.html.append("   <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/> ");
        this.html.append("</head>\n");
        this.html.append("<body>\n");
        this.html.append("   <img border=\"0\" src=\"http://www.vendor.example/resources/images/vendor_thumbnail.gif\">\n");
        this.html.append("   <h1>Request for a trial upgrade</h1><br/>\n");
        // The values are put into the HTML exactly as they are, with no escaping.
        this.html.append("   The user \""         +"<b>"+this.userName    +"</b>"+"\" with email \""         +"<b><u>"+this.userEmail    +"</u></b>"+"\" would like to be upgraded for 1 month...<br/>\n");
        this.html.append("   <br/>\n");
        this.html.append("   MySQL server: \""    +"<b>"+this.mysqlServer +"</b>"+"\"<br/>\n");
        this.html.append("   Database name: \""   +"<b>"+this.databaseName+"</b>"+"\"<br/>\n");
        this.html.append("   Nb named users: \""  +"<b>"+this.namedUsers  +"</b>"+"\"<br/>\n");
        this.html.append("   Nb activity points: \""+"<b>"+this.activityPoints  +"</b>"+"\"<br/>\n");
        this.html.append("   <br/>\n");
        this.html.append("   <br/>\n");
        this.html.append("   <a href=\"http://www.vendor.example\">http://www.vendor.example</a><br/>\n");
        this.html.append("</body>\n");
        this.html.append("</html>\n");
        // The worker is created only after the HTML is complete, and this object is passed to it.
        worker = new UpgradeRequestWorker(this);
        worker.execute();            
    }    
}
