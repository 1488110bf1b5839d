/*
 * Acts on clicks of a link label only when its label, href and target are all non-blank. It
 * refreshes the trees for that label, then passes href and target to the current session's
 * refreshTree, printing an error if that call fails, such as when the session is not a
 * SessionResultsPanel.
 */
package acme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TestSelectMouseListener
extends MouseAdapter
{
  final LinkLabel linkLabel;
  
  TestSelectMouseListener(LinkLabel linkLabel)
  {
      this.linkLabel = linkLabel;
  }

  public void mouseEntered(MouseEvent event)
  {
  }

  public void mouseExited(MouseEvent event)
  {
  }

  public void mouseClicked(MouseEvent event)
  {
      if (this.linkLabel.label == null || this.linkLabel.label.trim().length() == 0 || this.linkLabel.href == null || this.linkLabel.href.trim().length() == 0 || this.linkLabel.target == null || this.linkLabel.target.trim().length() == 0)
          return;
      AppSettings.contentPanel.smartRefreshTrees((short) 8, false, this.linkLabel.label, true);
      try
      {
          ((SessionResultsPanel) AppSettings.currentSession).refreshTree(this.linkLabel.href, this.linkLabel.target);
      }
      catch (Exception exception)
      {
          System.err.println("Couldn't select the test and testcase!");
      }
  }
}
