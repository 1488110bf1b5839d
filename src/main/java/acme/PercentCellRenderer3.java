/*
 * Renders a table cell as a progress slider with a percent label and a derived value label for
 * rows whose node type is 27, and as a blank cell in the row's colour otherwise. The constructor
 * builds one panel holding a slider, two fixed-size labels and a trailing strut. Every type-27
 * call refills and returns that same panel, so it holds only the last row's state. Each call finds
 * its node in FactTable column 0 and takes its background from TreeRowPainter.rowColor with the
 * highlighted flag.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PercentCellRenderer3 extends JLabel implements ImportTask, TableCellRenderer {

    /**
     * Only column 0 is read, and it must hold a FilterableTreeNode whose user object is a
     * SpecNode, or the casts in the renderer fail.
     */
    private final FactTable model;
    private final boolean highlighted;

    JSlider percentSlider;
    JLabel percentLabel;
    JLabel valueLabel;
    JPanel myPanel;

    public PercentCellRenderer3(FactTable type, boolean iHighlighted) {
        model = type;
        highlighted = iHighlighted;
        percentSlider = new JSlider();
        percentSlider.setMinimum(0);
        // The 0 to 100 range lets a progress percentage be set directly as the slider value.
        percentSlider.setMaximum(100);
        percentSlider.setBackground(Color.white);
        percentSlider.setPaintTicks(true);
        percentLabel = new JLabel("", JLabel.RIGHT);
        // Minimum, preferred and maximum are set alike so BoxLayout keeps this label at the one
        // scaled width.
        percentLabel.setMinimumSize(new CDimension(AppContext.scaleX, 39, 10));
        percentLabel.setPreferredSize(new CDimension(AppContext.scaleX, 39, 10));
        percentLabel.setMaximumSize(new CDimension(AppContext.scaleX, 39, 10));
        percentLabel.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
        valueLabel = new JLabel("", JLabel.RIGHT);
        valueLabel.setMinimumSize(new CDimension(AppContext.scaleX, 37, 10));
        valueLabel.setPreferredSize(new CDimension(AppContext.scaleX, 37, 10));
        valueLabel.setMaximumSize(new CDimension(AppContext.scaleX, 37, 10));
        valueLabel.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
        myPanel = new JPanel();
        myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.LINE_AXIS));
        myPanel.add(percentSlider);
        myPanel.add(percentLabel);
        myPanel.add(valueLabel);
        // Fixed gap after the value label, at the panel's right edge.
        myPanel.add(Box.createHorizontalStrut(9));
    }

    @Override
    public Component getTableCellRendererComponent(JTable iTable, Object iValue, boolean isSelected, boolean hasFocus, int row, int column) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[percent rnd   ]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[percent rnd   ]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[percent rnd   ]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[percent rnd   ]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[percent rnd   ]  ", "- column    : " + column);
        // The row index from the table is used directly on the model, and column 0 is read
        // whatever column is being painted.
        FilterableTreeNode lNode = (FilterableTreeNode) model.getValueAt(row, 0);
        SpecNode lObj = (SpecNode) lNode.getUserObject();
        if (lObj.getType() == 27) {
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[percent rnd   ]  ", "- node      : " + lObj.getName());
            short percent = lObj.getProgress();
            // Share of the estimate already done: percent 40 with an estimate of 12 gives 40 * 12
            // / 100.0 = 4.8, passed with 1 to roundDoubleToDouble and shown as "4.8 ".
            double value = CConversionUtils.roundDoubleToDouble(percent * lObj.getEstimated() / 100.0, 1);
            percentSlider.setValue(percent);
            percentSlider.setBackground(TreeRowPainter.rowColor(lObj, isSelected, highlighted));
            // Zero progress leaves both labels empty, while the slider still shows 0.
            if (percent > 0) {
                percentLabel.setText(percent + " %");
                valueLabel.setText(value + " ");
            } else {
                percentLabel.setText("");
                valueLabel.setText("");
            }
            myPanel.setBackground(TreeRowPainter.rowColor(lObj, isSelected, highlighted));
            return myPanel;
        } else {
            // A fresh opaque label is made on each call so the row colour is painted even though
            // the cell shows no text.
            JLabel label1 = new JLabel("");
            label1.setOpaque(true);
            label1.setBackground(TreeRowPainter.rowColor(lObj, isSelected, highlighted));
            return label1;
        }
    }
}
