/*
 * Sends a support request email on a SwingWorker background thread, built from the SendInfoTask's
 * user email, support address and request HTML, and then tells the user in a dialog whether the
 * email went out.
 */
package acme;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.SwingUtilities;

class ContactEmailWorker extends SwingWorker
{
  final SendInfoTask worker;
  ContactEmailWorker(SendInfoTask worker)
  {
    super();
    this.worker = worker;
  }
  @Override
  public Object doInBackground()
  {
    String title="[Testbench Sales Support Information] "+this.worker.userEmail;
    // The boolean from sendMail picks the dialog: true shows a thank-you message, false shows an
    // error message that points to the support address.
    if (AppSettings.mailFactory.sendMail(this.worker.supportEmail, title, this.worker.requestHtml.toString()))
    {
      System.out.println("contact me email sent");
      // INFO: INFORM THE USER
      String message = "Thanks for your interest! An email has been sent to an Examplesoft sales representative";
      String titleDisplay = "Email sent successfully";
      // The dialog is queued with invokeLater because doInBackground runs off the event dispatch
      // thread, where Swing components must be shown.
      SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(AppSettings.rootFrame,message,titleDisplay,JOptionPane.INFORMATION_MESSAGE));
    }
    else
    {
      System.out.println("contact me email not sent");
      // INFO: INFORM THE USER
      String message = "<html>Please, contact directly <b>support@examplesoft.example</b> for any information about our licenses</html>";
      String titleDisplay = "Information Request";
      SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(AppSettings.rootFrame,message,titleDisplay,JOptionPane.ERROR_MESSAGE));
    }
    return null;
  }
  @Override
  public void done()
  {
  }
}
