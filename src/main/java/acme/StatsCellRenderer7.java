/*
 * Draws a percentage progress bar for rows whose column 0 node is a type 9 CampaignNode, and falls
 * back to the default label rendering for every other row. createProgressBar derives the
 * percentage from the node's per-state counts or times, chosen by AppSettings.defaultViewType, and
 * an application setting decides whether armed items count toward the total.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CProgressUI;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Cell renderer showing the progress of campaign nodes */
public class StatsCellRenderer7 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle
{
  // members
  public FactTable model;
  private final CampaignTreeModel statsData;
  private final boolean colorize;

  public StatsCellRenderer7(FactTable tt, BeanTreeTableModel ctm, boolean ts)
  {
    this.model = tt;
    this.statsData = (CampaignTreeModel) ctm;
    this.colorize = ts;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column)
  {
    // Configures this label first so it is ready to be returned for rows that get no progress bar,
    // including when column 0 is null.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", //
        "getTableCellRendererComponent()");
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", //
        "- isSelected: " + isSelected);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", //
        "- hasFocus  : " + hasFocus);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", //
        "- row       : " + row);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", //
        "- column    : " + column);
    FilterableTreeNode ftn = (FilterableTreeNode) this.model.getValueAt(row, 0);
    if (ftn != null)
    {
      CampaignNode cn = (CampaignNode) ftn.getUserObject();
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", //
          "- node      : " + cn.getTypedLabel());
      CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ",
          "rendering cell at row=" + row + ", column=" + column);
      switch (cn.getType())
      {
      // rendering a progress bar for campaign nodes
        case 9:
          return createProgressBar(cn, isSelected);
      }
    }
    return this;
  }

  private JProgressBar createProgressBar(CampaignNode cn, boolean isSelected)
  {
    // Stays 0 when the chosen sum is 0, so no division by zero happens.
    short perc = 0;
    // When this setting is on, armed counts or times are left out of the total; otherwise they are
    // added to the denominator, and they never enter the numerator.
    if (AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality())
    {
      if (AppSettings.defaultViewType == 1)
      {
        // Integer division happens before Math.round, so the result truncates: initialized 1,
        // running 1, paused 0 and terminated 1 give sum 3 and 100 * 2 / 3 = 66.
        int sum = cn.initializedCount + cn.runningCount + cn.pausedCount + cn.terminatedCount;
        if (sum > 0)
          perc = (short) Math.round(100 * (cn.initializedCount + cn.runningCount + cn.pausedCount)
              / sum);
      }
      else
      {
        int sum = cn.initializedTime + cn.runningTime + cn.pausedTime + cn.terminatedTime;
        if (sum > 0)
          perc = (short) Math.round(100 * (cn.initializedTime + cn.runningTime + cn.pausedTime)
              / sum);
      }
    }
    else if (AppSettings.defaultViewType == 1)
    {
      // Adding armed 1 to the previous example makes the sum 4 and the result 100 * 2 / 4 = 50.
      int sum = cn.initializedCount + cn.runningCount + cn.pausedCount + cn.terminatedCount
          + cn.armedCount;
      if (sum > 0)
        perc = (short) Math.round(100 * (cn.initializedCount + cn.runningCount + cn.pausedCount)
            / sum);
    }
    else
    {
      int sum = cn.initializedTime + cn.runningTime + cn.pausedTime + cn.terminatedTime
          + cn.armedTime;
      if (sum > 0)
        perc = (short) Math.round(100 * (cn.initializedTime + cn.runningTime + cn.pausedTime) / sum);
    }

    // only colorize progress by criteria if requested
    JProgressBar pb = new JProgressBar(0, 100);
    // The bar's UI is given the same row colour that TreeRowPainter.rowColor supplies for the tree
    // rows.
    pb.setUI(new CProgressUI(TreeRowPainter.rowColor(cn, isSelected, this.colorize)));
    pb.setStringPainted(true);
    pb.setForeground(IConstantsStyle.COLOR_BARCHART_PROGRESS_GOOD);
    // At 0 percent the bar stays empty and its text is hidden rather than showing 0%.
    if (perc > 0)
    {
      pb.setValue(perc);
      pb.setString(perc + "%");
    }
    else
      pb.setStringPainted(false);
    pb.setBorderPainted(false);
    return pb;

  }
}
