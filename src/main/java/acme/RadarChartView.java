/*
 * Builds a panel holding a single stacked bar chart of results broken out by type, drawn from the
 * criteria XML node it is given. The constructor prepares group labels and a matching colour list,
 * then asks ReportChartBuilder for the chart panel and its scaled height. It sizes the chart and
 * places it in a grid-bag panel stored in the inherited panel field.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;

public class RadarChartView
    extends BasePanel {
    ChartPanel chartPanel;

    public RadarChartView(ResultsTabsPanel host,
                          Node rootCriteriaNode,
                          boolean includeNotExecutedStatus) {
        super(host);
        CTraceUtils.trace((short) 4,
                          AppContext.traceLevel, true, "[disp test stat]  ",
                          "disp panel list constructed");
        // The five labels are listed in the order 1, 2, 3, 0, 4 and are passed to the chart
        // builder as statusColors.
        Vector groupNames = new Vector();
        groupNames.add("1");
        groupNames.add("2");
        groupNames.add("3");
        groupNames.add("0");
        groupNames.add("4");
        boolean showExplicitCases = true;
        Vector colorList = new Vector();
        // The five result colours are appended once per group, so five groups give a list of 25
        // colours repeating success, failure, indefinite, not executed and not executable.
        for (int i = 0; i < groupNames.size(); i++) {
            colorList.add(IConstantsStyle.COLOR_RESULT_SUCCESS);
            colorList.add(IConstantsStyle.COLOR_RESULT_FAILURE);
            colorList.add(IConstantsStyle.COLOR_RESULT_INDEFINITE);
            colorList.add(IConstantsStyle.COLOR_RESULT_NOT_EXECUTED);
            colorList.add(IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE);
        }
        String statusColors[] = (String[]) groupNames.toArray(new String[0]);
        Color stackedColors[] = (Color[]) colorList.toArray(new Color[0]);
        boolean displayCategoriesBlocks = false;
        // The height depends on the number of test type ids in AppContext and the width is fixed
        // at 270; both are multiplied by scaleX before being applied.
        int panelHeight = com.zenrano.xstudio.gui.ReportChartBuilder.getScaledHeight(
            AppContext.testTypeIds.size(),
            displayCategoriesBlocks);
        // create chart panel
        // ---------------------------------
        chartPanel =
            com.zenrano.xstudio.gui.ReportChartBuilder.createStackedBarChartPanel(
            " "
            + AppContext.localization.getTerm("label.Type_breakout")
            + " ",
            rootCriteriaNode,
            (short) 11, false, statusColors,
            (short) 7, includeNotExecutedStatus,
            null, null, -1, false, stackedColors,
            null, null, false, showExplicitCases);
        com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize(chartPanel, (int) (270 * AppContext.scaleX),
            (int) (panelHeight * AppContext.scaleX));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        // SET LAYOUT
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        // With both weights at 1.0 and fill BOTH, the chart, as the only component, grows to fill
        // the whole panel whatever its grid cell.
        gbc.fill = GridBagConstraints.BOTH;
        // set the components position within the overall root panel
        // relatively to the other components
        panel = new JPanel(gbl);
        panel.setBorder(AppSettings.cellBorder);
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbl.setConstraints(chartPanel, gbc);
        panel.add(chartPanel);
    }

    public ChartPanel getChartPanel() {
        return chartPanel;
    }

}
