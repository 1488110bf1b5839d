/*
 * Renders a table cell as a progress bar plus a right-aligned completion label for the progress
 * data held by the tree node in column 0 of the row. The bar and label are created once in the
 * constructor and reused, with their values, texts and UI reset on every call, while a new panel
 * wrapping them is built each time. Rows whose node type is outside the six handled types get an
 * empty label instead. All backgrounds come from TreeRowPainter.rowColor, using the selection
 * state and the highlighted flag.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.ui.CProgressUI;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer showing a progress bar and a completion label.
 */
public class PercentCellRenderer2 extends JLabel implements ImportTask, TableCellRenderer {
//--- Attributes -----------------------------------------------------------

   private final FactTable model;
   /**
    * Passed with the selection state to TreeRowPainter.rowColor to choose every background this
    * renderer paints.
    */
   private final boolean highlighted;
   /**
    * Bar and label are shared across calls; the panel field is replaced on each call that draws a
    * bar.
    */
   JProgressBar progressBar;
   JLabel percentLabel;
   JPanel panel;

//--- Constructor ----------------------------------------------------------

   public PercentCellRenderer2(
		   FactTable model, boolean highlighted) {
      super();
      this.model = model;
      this.highlighted = highlighted;

      // progress bar
      progressBar = new JProgressBar();
      // String painting is on so setString can show the percent text inside the bar.
      progressBar.setStringPainted(true);
      progressBar.setForeground(IConstantsStyle.COLOR_BARCHART_PROGRESS_GOOD);
      progressBar.setBorderPainted(false);

      // percent label
      percentLabel = new JLabel("", SwingConstants.RIGHT);
      percentLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
      // Minimum, preferred and maximum are the same scaled size, so BoxLayout keeps the label at a
      // fixed width beside the bar.
      percentLabel.setMinimumSize(
         new CDimension(
            AppSettings.scaleX,
            150,
            14));
      percentLabel.setPreferredSize(
         new CDimension(
            AppSettings.scaleX,
            150,
            14));
      percentLabel.setMaximumSize(
         new CDimension(
            AppSettings.scaleX,
            150,
            14));
      percentLabel.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      percentLabel.setFont(AppSettings.smallPlainFont);
   }

//--- Public Interface ----------------------------------------------------

   @Override
   public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column)
   {
      CTraceUtils.trace(
         (short) 4,
         AppSettings.traceLevel,
         true,
         "[percent rnd   ]  ",
         "getTableCellRendererComponent()"
         );

      CTraceUtils.trace(
         (short) 4,
         AppSettings.traceLevel,
         true,
         "[percent rnd   ]  ",
         "- isSelected: " + isSelected
         );

      CTraceUtils.trace(
         (short) 4,
         AppSettings.traceLevel,
         true,
         "[percent rnd   ]  ",
         "- hasFocus  : " + hasFocus
         );

      CTraceUtils.trace(
         (short) 4,
         AppSettings.traceLevel,
         true,
         "[percent rnd   ]  ",
         "- row       : " + row
         );

      CTraceUtils.trace(
         (short) 4,
         AppSettings.traceLevel,
         true,
         "[percent rnd   ]  ",
         "- column    : " + column
         );

      // Row data is taken from the tree node in column 0, not from value; the bar's UI is then
      // replaced on each call so its colors follow this row's color.
      ProgressNodeData progressData = (ProgressNodeData)
         ((FilterableTreeNode)model.getValueAt(row, 0)).getUserObject();

      // set up progress bar UI
      progressBar.setUI(
         new CProgressUI(
        		 TreeRowPainter.rowColor(
               progressData, isSelected, highlighted)));

      // don't paint items of other node types
      if (progressData.getNodeType() != 10 &&
          progressData.getNodeType() != 26 &&
          progressData.getNodeType() != 28 &&
          progressData.getNodeType() != 27 &&
          progressData.getNodeType() != 6 &&
          progressData.getNodeType() != 9) {
          
          // blank item
          JLabel label = new JLabel("");
          // Any other node type returns a fresh opaque label, so the cell shows only the row
          // background.
          label.setOpaque(true);
          label.setBackground(
        		  TreeRowPainter.rowColor(
                  progressData, isSelected, highlighted));
          return(label);
      }
      
      CTraceUtils.trace(
            (short) 4,
            AppSettings.traceLevel,
            true,
            "[percent rnd   ]  ",
            "- node      : " + progressData.getTypedLabel()
            );

      // compute percentage and text
      double completed = progressData.getCompleted();
      short total = progressData.getTotal();
      String unit = progressData.getUnit();
      // Example: completed 3.0 and total 4 give round(300.0 / 4) = 75, so the bar reads 75% and
      // the label 3/4 followed by the unit; the multiplication happens on the double, so
      // fractional progress is kept until rounding.
      short percent = (short) Math.round(100 * completed / total);

      // assign values and text
      progressBar.setMinimum(0);
      progressBar.setMaximum(total);
      // The bar's value is the truncated completed count on a 0..total scale, while the percent
      // text uses the rounded double.
      progressBar.setValue((int) completed);
      // Zero progress shows an empty bar string and label rather than 0%; a unit of "%" shows
      // completed alone, e.g. 40% instead of 40/100 %.
      if (completed > 0) {
         progressBar.setString(percent + "%");
         if (unit.equals("%"))
            percentLabel.setText((int) completed + "%");
         else
            percentLabel.setText((int) completed + "/" + total + " " + unit);
      }
      else {
         progressBar.setString("");
         percentLabel.setText("");
      }

      // assemble renderer
      panel = new JPanel();
      // The shared bar and label are added to the new panel, followed by a 5-pixel strut; the
      // panel background is then computed with no node data passed to rowColor.
      panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
      panel.add(progressBar);
      panel.add(percentLabel);
      panel.add(Box.createHorizontalStrut(5));

      // assemble cell
      panel.setBackground(
    		  TreeRowPainter.rowColor(
            null, isSelected, highlighted));

      // return cell
      return (panel);
  }
}
