/*
 * Sends an upgrade request email in the background and tells the user whether it went out.
 * doInBackground mails request.html to request.supportEmail, with a subject carrying
 * request.userEmail. It then shows an information dialog whose text depends on the send result.
 */
package acme;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

class UpgradeRequestWorker extends SwingWorker
{
    final UpgradeRequestThread request;

    UpgradeRequestWorker( UpgradeRequestThread request )
    {
        super( );
        this.request = request;
    }

    @Override
    public Object doInBackground( )
    {
        // The boolean from sendMail alone picks which of the two dialogs appears.
        if( AppContext.mailFactory.sendMail( request.supportEmail, "[XStudio Sales Upgrade Request] [" + request.userEmail + "] ", request.html.toString( ) ) )
        {
            System.out.println( "upgrade me email sent" );
            JOptionPane.showMessageDialog( AppContext.rootFrame,
                                           "Thanks for your interest! You'll receive within a day your trial license key!",
                                           "Email sent successfully", JOptionPane.INFORMATION_MESSAGE );
        }
        else
        {
            System.out.println( "upgrade me email not sent" );
            JOptionPane.showMessageDialog( AppContext.rootFrame,
                                           "<html>Please, contact directly <b>upgrade.me@vendor.example</b> to ask your free license key!</html>",
                                           "Free Trial Request", JOptionPane.INFORMATION_MESSAGE );
        }

        // No result is produced, so get() yields null, and done() is empty.
        return null;
    }

    /*
     * Executed on event queue after doInBackground.
     */
    @Override
    public void done( )
    {
    }
}
