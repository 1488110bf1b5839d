package acme;

import javax.swing.SwingWorker;

/** Sends out an email in the background */
class IntegrityMailTask extends SwingWorker
{
  // members
  final ComparisonReportThread report;

  IntegrityMailTask(ComparisonReportThread crt)
  {
    this.report = crt;
  }

  @Override
  public Object doInBackground()
  {
    // send out integrity notification by email
    if (AppSettings.mailFactory.sendMail(this.report.label, "[XStudio Integrity Report]", //
        this.report.html.toString()))
    {
      System.out.println("integrity notification email sent");
    }
    else
    {
      System.out.println("integrity notification email could not be sent");
    }
    return null;
  }

  @Override
  public void done()
  {
  }
}
