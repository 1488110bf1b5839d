/*
 * Builds JFreeChart chart panels (stacked bars, rings, time-series lines and areas, spider webs
 * and coverage rings) from XML whose /chart/slice elements carry name, timestamp and numbered
 * value attributes. Slice and item names become display labels through localizeValue. Series and
 * section colours come from lookupColor, which checks the shared lookup tables in AppSettings
 * before fixed status, result, priority, risk, severity, coverage and readiness terms. Composite
 * builders such as createChartGroupPanel derive new slice XML from their input and pass it to the
 * simpler builders. They store the panels they make in a caller-supplied array. Fonts, the
 * showGrid flag and the scaleX factor are read from static AppSettings fields, so every builder
 * follows the current global settings.
 */
package com.zenrano.xstudio.gui;
import acme.AppSettings;

import static acme.AppSettings.cellBorder;
import static acme.AppSettings.chartBigLabelsFont;
import static acme.AppSettings.chartLabelsFont;
import static acme.AppSettings.groupLookup;
import static acme.AppSettings.localization;
import static acme.AppSettings.pluginLookup;
import static acme.AppSettings.projectLookup;
import static acme.AppSettings.roleLookup;
import static acme.AppSettings.scaleX;
import static acme.AppSettings.showGrid;
import static acme.AppSettings.smallPlainFont;
import static acme.AppSettings.userLookup;
import static acme.AppSettings.verySmallPlainFont;
import static acme.AppSettings.testTypeNamesById;

import acme.ErrorHandler2;
import acme.ImportTask;
import acme.RequirementUtils;
import acme.ReportFieldUtils;
import acme.ReportStatusPriority;
import acme.SprintStatusUtils;
import acme.TestStatusUtils;
import acme.TreeCheckBox;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PieLabelLinkStyle;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.RingPlot;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleEdge;
import org.jfree.util.Rotation;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// ===================================================================================
// C L A S S  R E P O R T  C H A R T  B U I L D E R
// ===================================================================================

public class ReportChartBuilder implements ImportTask, IConstants, IConstantsStyle {

    // --- private class methods ----------------------------------------------------------------------------------------------
    private static String localizeValue(String value, short type, boolean localize, String prefix, String suffix) {
        // Turns a raw slice or item value into its display label. Types 1 to 11 parse the value as
        // a number (a short, or an int for type 7) and ask the matching name resolver, so a
        // non-numeric value with one of those types throws NumberFormatException. Any other type
        // goes to localization.getTerm when localize is set, and otherwise gets the optional
        // prefix and suffix. For example, value "12" with prefix "v" and suffix " %" gives "v12
        // %". A value handled by an earlier branch ignores localize, prefix and suffix.
        String _value = value;
        if (type == 1)  _value = RequirementUtils.getStatusName(Short.parseShort(value));
        else if (type == 2)      _value = RequirementUtils.getPriorityName(Short.parseShort(value));
        else if (type == 3)      _value = RequirementUtils.getRiskName(Short.parseShort(value));
        else if (type == 4)      _value = ReportStatusPriority.getStatusName(Short.parseShort(value));
        else if (type == 5)      _value = ReportStatusPriority.getPriorityName(Short.parseShort(value));
        else if (type == 6)      _value = TestStatusUtils.getStatusName(Short.parseShort(value));
        else if (type == 7)      _value = (String)testTypeNamesById.get(Integer.parseInt(value));
        // items from libraries
        else if (type == 9)      _value = ReportFieldUtils.priorityLabel(Short.parseShort(value));
        else if (type == 10)     _value = ReportFieldUtils.severityLabel(Short.parseShort(value));
        else if (type == 8)      _value = ReportFieldUtils.statusLabel(Short.parseShort(value));
        else if (type == 11)     _value = ErrorHandler2.getStatusLabel(Short.parseShort(value));

        else if (localize)       _value = localization.getTerm(value);
        else {
            // Prefix and suffix are applied independently, so either may be null. With both null
            // the value comes back unchanged, and the same holds for empty strings.
            if (prefix != null)  _value = prefix + value;
            if (suffix != null)  _value = _value + suffix;
        }
        return _value;
    }

    // escapes the characters that would break a double-quoted XML attribute
    private static String escapeXmlAttribute(String value) {
        // The ampersand is replaced first so that the ampersands of the entities added afterwards
        // are not escaped a second time. String.valueOf turns a null argument into the text "null"
        // instead of throwing.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    // --- creation methods ---------------------------------------------------------------------------------------------------
    public static ChartPanel createStackedBarChartPanel(
        String title, Node data, short itemType, boolean itemsLocalized, String[] itemNames,
        short slicesType, boolean slicesLocalized, String slicePrefix, String sliceSuffix, int tickUnit, boolean paletteStyle, Color[] colors,
        String labelY, String labelX, boolean hideLegend, boolean vertical) {

        // Each slice becomes one category (one bar) named from its name attribute, and each entry
        // of itemNames becomes one series stacked inside that bar. With several items, item j
        // reads attribute value(j+1), so three items read value1, value2 and value3 of every
        // slice.
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        NodeList data_slice = CXmlDocumentFactory.getNodeObjListFromXPath(data,"/chart/slice");
        for (int i=0;i<data_slice.getLength();i++) {
            String sliceName = localizeValue(data_slice.item(i).getAttributes().getNamedItem("name").getNodeValue(),
                                             slicesType, slicesLocalized, slicePrefix, sliceSuffix);
            // One value variable is shared by the item loop. It is overwritten for each item
            // before being added to the dataset.
            Double sliceValue = (Double)0.0d;
            for (int j=0;j<itemNames.length;j++) {
                if (itemNames.length > 1) {
                    sliceValue = Double.parseDouble(data_slice.item(i).getAttributes().getNamedItem("value"+(j+1)).getNodeValue());
                }
                else {
                    // With a single item the attribute "value" is preferred. When it is absent,
                    // getNamedItem returns null and the resulting exception is caught, so value1
                    // is read instead. A slice with neither attribute still throws from inside the
                    // catch block.
                    try {
                        sliceValue = Double.parseDouble(data_slice.item(i).getAttributes().getNamedItem("value").getNodeValue());
                    }
                    catch (Exception e) {
                        sliceValue = Double.parseDouble(data_slice.item(i).getAttributes().getNamedItem("value1").getNodeValue());
                    }
                }
                // Item names pass through the same localizeValue rules as slice names, but without
                // prefix or suffix. The localized label is the series key, so two items that
                // resolve to the same label write into the same cell and the later value replaces
                // the earlier one.
                String itemName = localizeValue(itemNames[j], itemType, itemsLocalized, null, null);
                dataset.addValue(sliceValue, itemName, sliceName);
            }
        }

        // The chart title stays empty because titles are drawn as a Swing border by setPanelTitle.
        // The factory-created legend is styled below even when hideLegend later removes it.
        JFreeChart chart = ChartFactory.createStackedBarChart(
            "",                                    // Chart title
            labelY,                                // labelY
            labelX,                                // labelX
            dataset,                               // data
            vertical ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL, // the plot orientation
            true,                                  // include legend
            false,                                 // tooltips
            false                                  // urls
        );
        // Each builder applies chartLabelsFont only while showGrid is set. Otherwise the
        // JFreeChart default font stays in place.
        LegendTitle legend = chart.getLegend();
        legend.setItemPaint(COLOR_GRAPH_LABEL);
        legend.setBorder(0.0d, 0.0d, 0.0d, 0.0d);
        if  (showGrid)  legend.setItemFont(chartLabelsFont);

        CategoryPlot plot      = chart.getCategoryPlot();
        // The no-data message is shown when the dataset holds no values, for example when the XML
        // contains no slice elements.
        plot.setNoDataMessage(localization.getTerm("error.content.No_data_to_display"));
        plot.setNoDataMessagePaint(COLOR_GRAPH_LABEL);
        // A positive tickUnit fixes the spacing of the range ticks; for example, 5 gives ticks at
        // 0, 5, 10 and so on. Zero or a negative value leaves the spacing to the axis.
        if (tickUnit > 0) {
            NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
            rangeAxis.setTickUnit(new NumberTickUnit(tickUnit));
        }

        ValueAxis rangeAxis      = plot.getRangeAxis();
        // The integer tick-unit collection keeps automatically chosen ticks on whole numbers. The
        // 0.19 margins add 19% of the data range as empty space below and above the bars.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setLowerMargin(0.19d);
        rangeAxis.setUpperMargin(0.19d);
        rangeAxis.setAxisLinePaint(COLOR_GRAPH_AXIS);
        rangeAxis.setTickLabelPaint(COLOR_GRAPH_LABEL);
        rangeAxis.setLabelPaint(COLOR_GRAPH_LABEL);
        if  (showGrid)  rangeAxis.setTickLabelFont(chartLabelsFont);

        CategoryAxis domainAxis  = plot.getDomainAxis();
        domainAxis.setAxisLinePaint(COLOR_GRAPH_AXIS);
        domainAxis.setTickLabelPaint(COLOR_GRAPH_LABEL);
        domainAxis.setLabelPaint(COLOR_GRAPH_LABEL);
        // The category margin of 0.19 is the share of the axis length spread as gaps between bars.
        // Zero outer margins let the first and last bars reach the ends of the axis.
        domainAxis.setCategoryMargin(0.19d);
        domainAxis.setLowerMargin(0.0d);
        domainAxis.setUpperMargin(0.0d);
        if  (showGrid)  domainAxis.setTickLabelFont(chartLabelsFont);

        // The cast holds because the stacked-bar factory installs a bar renderer.
        BarRenderer renderer   = (BarRenderer)plot.getRenderer();
        renderer.setDrawBarOutline(true);
        // Bar colours are chosen in this order of precedence: the fixed seven-colour palette for
        // series 0 to 6, then an explicit colors array indexed by series, then a per-item colour
        // from lookupColor. Each mode gives the bars it styles a white 1.4-point outline.
        if (paletteStyle) {
            renderer.setSeriesPaint(0,COLOR_ARBITRARY_0);
            renderer.setSeriesPaint(1,COLOR_ARBITRARY_1);
            renderer.setSeriesPaint(2,COLOR_ARBITRARY_2);
            renderer.setSeriesPaint(3,COLOR_ARBITRARY_3);
            renderer.setSeriesPaint(4,COLOR_ARBITRARY_4);
            renderer.setSeriesPaint(5,COLOR_ARBITRARY_5);
            renderer.setSeriesPaint(6,COLOR_ARBITRARY_6);
            renderer.setSeriesOutlinePaint(0,COLOR_WHITE);
            renderer.setSeriesOutlinePaint(1,COLOR_WHITE);
            renderer.setSeriesOutlinePaint(2,COLOR_WHITE);
            renderer.setSeriesOutlinePaint(3,COLOR_WHITE);
            renderer.setSeriesOutlinePaint(4,COLOR_WHITE);
            renderer.setSeriesOutlinePaint(5,COLOR_WHITE);
            renderer.setSeriesOutlinePaint(6,COLOR_WHITE);
            renderer.setSeriesOutlineStroke(0, new BasicStroke(1.4F));
            renderer.setSeriesOutlineStroke(1, new BasicStroke(1.4F));
            renderer.setSeriesOutlineStroke(2, new BasicStroke(1.4F));
            renderer.setSeriesOutlineStroke(3, new BasicStroke(1.4F));
            renderer.setSeriesOutlineStroke(4, new BasicStroke(1.4F));
            renderer.setSeriesOutlineStroke(5, new BasicStroke(1.4F));
            renderer.setSeriesOutlineStroke(6, new BasicStroke(1.4F));
        }
        else if (colors != null && colors.length > 0) {
            // colors[i] paints series i, which is itemNames[i]. Series beyond the end of a shorter
            // array get no paint, outline or stroke here.
            for (int i=0;i<colors.length;i++) {
                renderer.setSeriesPaint(i,colors[i]);
                renderer.setSeriesOutlinePaint(i,COLOR_WHITE);
                renderer.setSeriesOutlineStroke(i, new BasicStroke(1.4F));
            }
        }
        else {
            // lookupColor receives the same localized label that serves as the series key, so the
            // colour follows the legend entry. lookupColor returns null for labels it does not
            // know.
            for (int i=0;i<itemNames.length;i++) {
                renderer.setSeriesPaint(i,lookupColor(localizeValue(itemNames[i], itemType, itemsLocalized, null, null)));
                renderer.setSeriesOutlinePaint(i,COLOR_WHITE);
                renderer.setSeriesOutlineStroke(i, new BasicStroke(1.4F));
            }
        }
        // Value labels and tooltips are switched on whenever at least one item is defined.
        if (itemNames.length > 0) {
            renderer.setBaseItemLabelsVisible(true);
            renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
            renderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
            if  (showGrid)  renderer.setBaseItemLabelFont(chartLabelsFont);
        }
        if (hideLegend)  chart.removeLegend();

        ChartPanel chartPanel = new ChartPanel(chart,true);
        // Draw limits from 0 to Integer.MAX_VALUE make ChartPanel lay the chart out at the
        // component's real size instead of drawing it within bounds and stretching the image.
        // Every ChartPanel this class creates gets these same four limits.
        chartPanel.setMinimumDrawWidth(0);
        chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
        chartPanel.setMinimumDrawHeight(0);
        chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
        // A null title leaves the panel without a border.
        if (title != null)  setPanelTitle(chartPanel, title);
        return chartPanel;
    }

    public static ChartPanel createRingChartPanel(
        String title, Node data, short type, boolean localize, String prefix, String suffix,
        boolean simplePaletteStyle, String labelSum, boolean numeric, boolean percentage) {

        // Each slice adds one ring section keyed by its localized name. Every slice needs both a
        // name and a value attribute, or the parse fails. total adds up each parsed value and is
        // used only for the bottom Total border.
        DefaultPieDataset dataset = new DefaultPieDataset();
        NodeList data_slice = CXmlDocumentFactory.getNodeObjListFromXPath(data,"/chart/slice");
        Double total = (Double)0.0d;
        for (int i=0;i<data_slice.getLength();i++) {
            String sliceName = localizeValue(data_slice.item(i).getAttributes().getNamedItem("name").getNodeValue(),
                                             type, localize, prefix, suffix);
            Double sliceValue = Double.parseDouble(data_slice.item(i).getAttributes().getNamedItem("value").getNodeValue());
            total = total + sliceValue;
            dataset.setValue(sliceName,sliceValue);
        }
        // A start angle of 0 with clockwise direction fixes where the first section begins.
        // Shadows are disabled by zero offsets. A section depth of 0.4 makes the ring 40% of the
        // radius thick.
        RingPlot plot = new RingPlot(dataset);
        plot.setOutlineVisible(false);
        plot.setStartAngle(0.0d);
        plot.setDirection(Rotation.CLOCKWISE);
        plot.setShadowXOffset(0.0d);
        plot.setShadowYOffset(0.0d);
        plot.setNoDataMessage(localization.getTerm("error.content.No_data_to_display"));
        plot.setNoDataMessagePaint(COLOR_GRAPH_LABEL);
        plot.setCircular(true);
        plot.setBackgroundPaint(null);
        plot.setSectionDepth(0.4d);
        plot.setSectionOutlinesVisible(false);
        plot.setSeparatorsVisible(false);
        // Only one label generator is chosen, and numeric takes precedence over percentage. The
        // "{0}" pattern used for numeric shows the section key. The two custom generators handle
        // the remaining cases.
        if      (numeric)          plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}",NumberFormat.getNumberInstance(),NumberFormat.getNumberInstance()));
        else if (percentage)       plot.setLabelGenerator(new PieLabelGenerator2());
        else                       plot.setLabelGenerator(new PieLabelGenerator());
        // The chart is built directly with no title and no legend, so section names appear only
        // through the section labels.
        JFreeChart chart = new JFreeChart(null,null,plot,false);
        plot.setLabelLinkStyle(PieLabelLinkStyle.CUBIC_CURVE);
        if  (showGrid)  plot.setLabelFont(chartLabelsFont);
        plot.setLabelLinkPaint(COLOR_GRAPH_LABEL_BORDER);
        plot.setLabelOutlinePaint(COLOR_GRAPH_LABEL_BORDER);
        plot.setLabelPaint(COLOR_GRAPH_LABEL);
        plot.setBaseSectionOutlinePaint(COLOR_GRAPH_LABEL_BORDER);
        plot.setLabelBackgroundPaint(null);
        // A zero label gap and a 0.02 interior gap leave most of the plot to the ring. Labels may
        // take up to 28% of the plot width.
        plot.setLabelGap(0.0D);
        plot.setInteriorGap(0.02D);
        plot.setMaximumLabelWidth(0.28D);
        plot.setLabelShadowPaint(null);

        // The loop covers only keys that actually exist in the dataset, so it stays in range even
        // when duplicate names shrank the dataset.
        for (int i=0;i<dataset.getItemCount();i++) {
            plot.setSectionOutlinePaint(dataset.getKey(i),COLOR_WHITE);
            plot.setSectionOutlineStroke(dataset.getKey(i), new BasicStroke(1.4F));
        }
        // explode the leading slice of each kind of series
        if (type == 1)  plot.setExplodePercent(RequirementUtils.translateStatusKey("report.status.New", localization),                  0.15d);
        if (type == 2)  plot.setExplodePercent(localization.getTerm("report.priority.High"),                                           0.15d);
        if (type == 3)  plot.setExplodePercent(localization.getTerm("report.risk.Maximum"),                                            0.15d);
        if (type == 4)  plot.setExplodePercent(ReportStatusPriority.getLocalizedStatusTerm("report.status.New", localization),         0.15d);
        if (type == 5)  plot.setExplodePercent(localization.getTerm("report.priority.High"),                                           0.15d);
        if (type == 6)  plot.setExplodePercent(TestStatusUtils.translateTerm("report.status.New", localization),                       0.15d);
        if (type == 8)  plot.setExplodePercent(ReportFieldUtils.resolveStatusTerm("report.status.New", localization),                  0.15d);
        if (type == 10) plot.setExplodePercent(localization.getTerm("report.severity.Blocking"),                                       0.15d);
        if (type == 9)  plot.setExplodePercent(localization.getTerm("report.priority.High"),                                           0.15d);
        // These four explode settings apply whatever the type is. A key that is not in the dataset
        // only stores a percentage and draws nothing.
        plot.setExplodePercent(localization.getTerm("label.Ready"),                                                                    0.15d);
        plot.setExplodePercent(localization.getTerm("label.Success"),                                                                  0.15d);
        plot.setExplodePercent(localization.getTerm("label.Fully_Covered"),                                                            0.15d);
        plot.setExplodePercent(localization.getTerm("label.Covered"),                                                                  0.15d);
        // The simple palette colours sections by position in dataset order. With three slices,
        // keys 0 to 2 are coloured, getKey(3) throws, and the catch skips the remaining calls
        // while keeping the colours already set.
        if (simplePaletteStyle) {
            try {
                plot.setSectionPaint(dataset.getKey(0),COLOR_DARK_RED);
                plot.setSectionPaint(dataset.getKey(1),COLOR_DARK_BLUE);
                plot.setSectionPaint(dataset.getKey(2),COLOR_DARK_ORANGE);
                plot.setSectionPaint(dataset.getKey(3),COLOR_DARK_GREEN);
                plot.setSectionPaint(dataset.getKey(4),COLOR_VERY_DARK_GREY);
                plot.setSectionPaint(dataset.getKey(5),COLOR_DARK_YELLOW);
                plot.setSectionPaint(dataset.getKey(6),COLOR_LIGHT_BLUE);
            }
            catch (IndexOutOfBoundsException ioobe) {}
        }
        else {
            // The full palette keys every known localized term, and every resolver's rendering of
            // it, to its lookupColor colour. A key that matches no section has no effect, so the
            // list can cover all chart kinds at once.
            plot.setSectionPaint(localization.getTerm("label.Success"),lookupColor(localization.getTerm("label.Success")));
            plot.setSectionPaint(localization.getTerm("label.Failure"),lookupColor(localization.getTerm("label.Failure")));
            plot.setSectionPaint(localization.getTerm("label.Unknown"),lookupColor(localization.getTerm("label.Unknown")));
            plot.setSectionPaint(localization.getTerm("label.Indefinite"),lookupColor(localization.getTerm("label.Indefinite")));
            plot.setSectionPaint(localization.getTerm("label.Not_executed"),lookupColor(localization.getTerm("label.Not_executed")));
            plot.setSectionPaint(localization.getTerm("label.Not_executable"),lookupColor(localization.getTerm("label.Not_executable")));
            plot.setSectionPaint(localization.getTerm("label.Info"),lookupColor(localization.getTerm("label.Info")));
            plot.setSectionPaint(localization.getTerm("label.Missing"),lookupColor(localization.getTerm("label.Missing")));
            plot.setSectionPaint(localization.getTerm("label.Not_tested"),lookupColor(localization.getTerm("label.Not_tested")));
            plot.setSectionPaint(localization.getTerm("label.Not_testable"),lookupColor(localization.getTerm("label.Not_testable")));
            plot.setSectionPaint(localization.getTerm("label.Partially_tested"),lookupColor(localization.getTerm("label.Partially_tested")));
            plot.setSectionPaint(localization.getTerm("label.Ready"),lookupColor(localization.getTerm("label.Ready")));
            plot.setSectionPaint(localization.getTerm("label.Not_ready"),lookupColor(localization.getTerm("label.Not_ready")));
            plot.setSectionPaint(localization.getTerm("report.status.New"),lookupColor(localization.getTerm("report.status.New")));
            plot.setSectionPaint(localization.getTerm("report.status.Assigned"),lookupColor(localization.getTerm("report.status.Assigned")));
            plot.setSectionPaint(localization.getTerm("report.status.Acknowledged"),lookupColor(localization.getTerm("report.status.Acknowledged")));
            plot.setSectionPaint(localization.getTerm("report.status.Resolved"),lookupColor(localization.getTerm("report.status.Resolved")));
            plot.setSectionPaint(localization.getTerm("report.status.Closed"),lookupColor(localization.getTerm("report.status.Closed")));
            plot.setSectionPaint(localization.getTerm("report.status.Approved"),lookupColor(localization.getTerm("report.status.Approved")));
            plot.setSectionPaint(localization.getTerm("report.status.Finished"),lookupColor(localization.getTerm("report.status.Finished")));
            plot.setSectionPaint(localization.getTerm("report.status.Running"),lookupColor(localization.getTerm("report.status.Running")));
            plot.setSectionPaint(RequirementUtils.translateStatusKey("report.status.New", localization),lookupColor(localization.getTerm("report.status.New")));
            plot.setSectionPaint(RequirementUtils.translateStatusKey("report.status.Acknowledged", localization),lookupColor(localization.getTerm("report.status.Acknowledged")));
            plot.setSectionPaint(RequirementUtils.translateStatusKey("report.status.Approved", localization),lookupColor(localization.getTerm("report.status.Approved")));
            plot.setSectionPaint(ReportStatusPriority.getLocalizedStatusTerm("report.status.New", localization),lookupColor(localization.getTerm("report.status.New")));
            plot.setSectionPaint(ReportStatusPriority.getLocalizedStatusTerm("report.status.Acknowledged", localization),lookupColor(localization.getTerm("report.status.Acknowledged")));
            plot.setSectionPaint(ReportStatusPriority.getLocalizedStatusTerm("report.status.Approved", localization),lookupColor(localization.getTerm("report.status.Approved")));
            plot.setSectionPaint(TestStatusUtils.translateTerm("report.status.New", localization),lookupColor(localization.getTerm("report.status.New")));
            plot.setSectionPaint(TestStatusUtils.translateTerm("report.status.Acknowledged", localization),lookupColor(localization.getTerm("report.status.Acknowledged")));
            plot.setSectionPaint(TestStatusUtils.translateTerm("report.status.Approved", localization),lookupColor(localization.getTerm("report.status.Approved")));
            // items from libraries
            plot.setSectionPaint(ReportFieldUtils.resolveStatusTerm("report.status.New", localization),lookupColor(localization.getTerm("report.status.New")));
            plot.setSectionPaint(ReportFieldUtils.resolveStatusTerm("report.status.Assigned", localization),lookupColor(localization.getTerm("report.status.Assigned")));
            plot.setSectionPaint(ReportFieldUtils.resolveStatusTerm("report.status.Acknowledged", localization),lookupColor(localization.getTerm("report.status.Acknowledged")));
            plot.setSectionPaint(ReportFieldUtils.resolveStatusTerm("report.status.Resolved", localization),lookupColor(localization.getTerm("report.status.Resolved")));
            plot.setSectionPaint(ReportFieldUtils.resolveStatusTerm("report.status.Closed", localization),lookupColor(localization.getTerm("report.status.Closed")));
            // sprint statuses
            plot.setSectionPaint(SprintStatusUtils.translateStatus("report.status.New", localization),lookupColor(localization.getTerm("report.status.New")));
            plot.setSectionPaint(SprintStatusUtils.translateStatus("report.status.Running", localization),lookupColor(localization.getTerm("report.status.Running")));
            plot.setSectionPaint(SprintStatusUtils.translateStatus("report.status.Finished", localization),lookupColor(localization.getTerm("report.status.Finished")));
            // severities and priorities
            plot.setSectionPaint(localization.getTerm("report.severity.Blocking"),lookupColor(localization.getTerm("report.severity.Blocking")));
            plot.setSectionPaint(localization.getTerm("report.severity.Major"),lookupColor(localization.getTerm("report.severity.Major")));
            plot.setSectionPaint(localization.getTerm("report.severity.Minor"),lookupColor(localization.getTerm("report.severity.Minor")));
            plot.setSectionPaint(localization.getTerm("report.severity.Cosmetic"),lookupColor(localization.getTerm("report.severity.Cosmetic")));
            plot.setSectionPaint(localization.getTerm("report.severity.Enhancement"),lookupColor(localization.getTerm("report.severity.Enhancement")));
            plot.setSectionPaint(localization.getTerm("report.priority.High"),lookupColor(localization.getTerm("report.priority.High")));
            plot.setSectionPaint(localization.getTerm("report.priority.Normal"),lookupColor(localization.getTerm("report.priority.Normal")));
            plot.setSectionPaint(localization.getTerm("report.priority.Low"),lookupColor(localization.getTerm("report.priority.Low")));
            // risks
            plot.setSectionPaint(localization.getTerm("report.risk.Maximum"),lookupColor(localization.getTerm("report.risk.Maximum")));
            plot.setSectionPaint(localization.getTerm("report.risk.High"),lookupColor(localization.getTerm("report.risk.High")));
            plot.setSectionPaint(localization.getTerm("report.risk.Moderate"),lookupColor(localization.getTerm("report.risk.Moderate")));
            plot.setSectionPaint(localization.getTerm("report.risk.Minimum"),lookupColor(localization.getTerm("report.risk.Minimum")));
            plot.setSectionPaint(localization.getTerm("report.risk.Not_set"),lookupColor(localization.getTerm("report.risk.Not_set")));
            // coverage
            plot.setSectionPaint(localization.getTerm("label.Covered"),lookupColor(localization.getTerm("label.Covered")));
            plot.setSectionPaint(localization.getTerm("label.Fully_Covered"),lookupColor(localization.getTerm("label.Fully_Covered")));
            plot.setSectionPaint(localization.getTerm("label.Partially_Covered"),lookupColor(localization.getTerm("label.Partially_Covered")));
            plot.setSectionPaint(localization.getTerm("label.Not_Covered"),lookupColor(localization.getTerm("label.Not_Covered")));
            plot.setSectionPaint(localization.getTerm("label.Ready"),lookupColor(localization.getTerm("label.Ready")));
            plot.setSectionPaint(localization.getTerm("label.Not_ready"),lookupColor(localization.getTerm("label.Not_ready")));
            // overwrite predefined colors with the lookup tables
            applySectionPaints(plot, userLookup);
            // The tables are applied in the order user, plugin, project, group, role. For a key
            // present in several tables, the role table's paint is the one kept. lookupColor, by
            // contrast, checks userLookup first.
            applySectionPaints(plot, pluginLookup);
            applySectionPaints(plot, projectLookup);
            applySectionPaints(plot, groupLookup);
            applySectionPaints(plot, roleLookup);
        }
        ChartPanel chartPanel = new ChartPanel(chart, true);
        chartPanel.setMinimumDrawWidth(0);
        chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
        chartPanel.setMinimumDrawHeight(0);
        chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
        if (title != null) {
            setPanelTitle(chartPanel, title);
        }
        // untitled charts without numeric or percentage labels show the total
        else if (!(numeric || percentage)) {
            // The total is rounded to the nearest whole number, drawn under the chart in
            // verySmallPlainFont. For example, slices 2.4 and 3.3 add up to 5.7 and show as
            // "Total: 6".
            chartPanel.setBorder(BorderFactory.createTitledBorder(
                                 BorderFactory.createEmptyBorder(0, 0, 0, 0),
                                 localization.getTerm("label.Total")+": "+Math.round(total), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.BOTTOM, verySmallPlainFont, COLOR_DARK_GREY));
        }
        return chartPanel;
    }

    /**
     * Numbers the items 1 to n so that item i reads attribute value(i+1), then delegates to
     * createChartGroupPanel. chartPanels must have room for the three panels that method stores.
     * The document is extended here and again inside the delegate, which changes nothing once two
     * slices exist.
     */
    public static JPanel createAreaChartPanel(
        String title, String labelY, String labelX, Node data, String[] itemNames,
        Color[] colors, boolean showTotal, ChartPanel[] chartPanels) {

        // For example, three item names give indexes {1, 2, 3}.
        int[] indexes = new int[itemNames.length];
        for (int i=0; i<itemNames.length; i++)  indexes[i] = i+1;

        return createChartGroupPanel(
            title, labelY, labelX,
            appendExtrapolatedSlice(data),
            indexes, itemNames, colors, showTotal, chartPanels);
    }

    public static JPanel createChartGroupPanel(
        String title, String labelY, String labelX, Node data, int[] indexes, String[] itemNames,
        Color[] colors, boolean showTotal, ChartPanel[] printChartPanels) {

        // This is a no-op when data already holds two or more slices, because a copy is added only
        // when exactly one slice exists. The same holds for the call inside
        // createIndexedChartGroupPanel.
        data = appendExtrapolatedSlice(data);

        // The main chart plots the raw indexed values over time. It is sized 810 by 272 before
        // scaleX is applied.
        ChartPanel mainChartPanel = createIndexedChartGroupPanel(
            title, labelY, labelX,
            data, indexes, itemNames, colors, showTotal);
        setPanelSize(mainChartPanel, (int)(810 * scaleX), (int)(272 * scaleX));

        // Builds a second document in which each slice carries running shares instead of counts.
        // value1 is the first item's share, value2 covers the first two items, and so on. For
        // values 2, 3 and 5 the sum is 10 and the ratios given to the rounding helper are 0.2, 0.3
        // and 0.5, which are accumulated into factor. When every value is 0, the division by a
        // zero sum yields NaN.
        StringBuffer stackedDataBuffer = new StringBuffer();
        stackedDataBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><chart>");
        NodeList data_slice = CXmlDocumentFactory.getNodeObjListFromXPath(data,"/chart/slice");
        for (int i=0; i<data_slice.getLength(); i++) {
            Long timestamp = Long.parseLong(data_slice.item(i).getAttributes().getNamedItem("timestamp").getNodeValue());
            int[] values = new int[indexes.length];
            int sum = 0;
            for (int k=0; k<indexes.length; k++) {
                // Values are parsed as int here, so a decimal attribute throws
                // NumberFormatException, although createAreaChartPanel itself reads doubles.
                values[k] = Integer.parseInt(data_slice.item(i).getAttributes().getNamedItem("value"+indexes[k]).getNodeValue());
                sum += values[k];
            }
            stackedDataBuffer.append("<slice timestamp=\"" + timestamp + "\" ");
            double factor = 0.0d;
            // values holds indexes.length entries while this loop runs over itemNames.length.
            // itemNames must therefore not be longer than indexes.
            for (int k=0; k<itemNames.length; k++) {
                factor += CConversionUtils.roundPercentageToDouble(values[k] / (double)sum, 2);
                stackedDataBuffer.append("value" + (k+1) + "=\"" + factor + "\" ");
            }
            stackedDataBuffer.append("/>");
        }
        stackedDataBuffer.append("</chart>");

        // The six-argument overload gives this chart no title, a hidden legend, "%" as the
        // value-axis label and the full date range.
        ChartPanel stackedChartPanel = createAreaChartPanel(
            null, labelY, "%",
            CXmlDocumentFactory.createXMLDoc(stackedDataBuffer.toString()).getFirstChild(),
            itemNames, colors);
        setPanelSize(stackedChartPanel, (int)(540 * scaleX), (int)(170 * scaleX));

        // The ring shows the values of the last slice in document order. When a single slice was
        // extended, the appended copy carries the same values, so the numbers are the same either
        // way.
        StringBuffer currentDataBuffer = new StringBuffer();
        currentDataBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><chart>");
        if (data_slice.getLength() > 0) {
            int[] values = new int[indexes.length];
            for (int i=0; i<indexes.length ; i++) {
                values[i] = Integer.parseInt(data_slice.item(data_slice.getLength()-1).getAttributes().getNamedItem("value"+indexes[i]).getNodeValue());
                // Names are escaped so that quotes, ampersands or angle brackets in an item name
                // still yield parseable XML.
                currentDataBuffer.append("<slice name=\""+escapeXmlAttribute(itemNames[i])+"\" value=\""+values[i]+"\"/>");
            }
        }
        currentDataBuffer.append("</chart>");

        // Type 0 with localize off and empty prefix and suffix makes localizeValue return the item
        // names unchanged. With a null title and both label flags false, the ring shows the Total
        // border.
        ChartPanel currentChartPanel = createRingChartPanel(
            null,
            CXmlDocumentFactory.createXMLDoc(currentDataBuffer.toString()).getFirstChild(),
            (short)0, false, "", "", false, "", false, false);
        setPanelSize(currentChartPanel, (int)(270 * scaleX), (int)(170 * scaleX));

        // The array order is fixed: 0 is the main chart, 1 the stacked chart and 2 the ring.
        // printChartPanels must have at least three elements.
        printChartPanels[0] = mainChartPanel;
        printChartPanels[1] = stackedChartPanel;
        printChartPanels[2] = currentChartPanel;

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        JPanel chartGroupPanel = new JPanel(layout);
        chartGroupPanel.setBorder(cellBorder);

        // The main chart spans both columns of the top row with vertical weight 1.5. The bottom
        // row splits extra width 2 to 1 between the stacked chart and the ring.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0d;
        gc.weighty = 1.5d;
        gc.gridwidth  = 2;
        layout.setConstraints(mainChartPanel, gc);
        chartGroupPanel.add(mainChartPanel);

        gc.gridx = 0;
        gc.gridy = 1;
        gc.weightx = 2.0d;
        gc.weighty = 1.0d;
        gc.gridwidth  = 1;
        layout.setConstraints(stackedChartPanel, gc);
        chartGroupPanel.add(stackedChartPanel);

        gc.gridx = 1;
        gc.gridy = 1;
        gc.weightx = 1.0d;
        gc.weighty = 1.0d;
        gc.gridwidth  = 1;
        layout.setConstraints(currentChartPanel, gc);
        chartGroupPanel.add(currentChartPanel);

        return chartGroupPanel;
    }

    public static ChartPanel createIndexedChartGroupPanel(
        String title, String labelY, String labelX, Node data, int[] indexes, String[] itemNames,
        Color[] colors, boolean showTotal) {

        data = appendExtrapolatedSlice(data);

        // The array has one spare slot for the total series, stored at index itemNames.length. The
        // loops index series by both arrays, so indexes and itemNames are expected to have the
        // same length.
        TimeSeries[] series = new TimeSeries[indexes.length+1];
        for (int i=0; i<indexes.length; i++)  series[i] = new TimeSeries(itemNames[i], Second.class);
        if (showTotal)     series[itemNames.length] = new TimeSeries(localization.getTerm("label.Total"), Second.class);

        NodeList data_slice = CXmlDocumentFactory.getNodeObjListFromXPath(data, "/chart/slice");
        for (int i=0; i<data_slice.getLength(); i++) {
            // Timestamps are milliseconds, reduced to Second periods. Two slices in the same
            // second leave only the later value, through addOrUpdate.
            Calendar datetime = CCalendarUtils.millisTimeToCalendar(Long.valueOf(Long.parseLong(data_slice.item(i).getAttributes().getNamedItem("timestamp").getNodeValue())));
            int sum = 0;
            for (int k=0; k<itemNames.length; k++) {
                // indexes select the attributes. For example, indexes {2, 4} read value2 and
                // value4 into the two series, and their sum goes to the total series.
                int value = Integer.parseInt(data_slice.item(i).getAttributes().getNamedItem("value"+indexes[k]).getNodeValue());
                sum += value;
                series[k].addOrUpdate(new Second(datetime.getTime()), value);
            }
            if (showTotal)  series[itemNames.length].addOrUpdate(new Second(datetime.getTime()), sum);
        }
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        for (int i=0; i<itemNames.length; i++)  dataset.addSeries(series[i]);
        if (showTotal)      dataset.addSeries(series[itemNames.length]);

        JFreeChart chart = ChartFactory.createTimeSeriesChart(
            null,      // name of chart
            labelY,    // time (domain) axis label
            labelX,    // value (range) axis label
            dataset,   // TimeSeriesCollection data
            true,      // include legend
            true,      // tool tips
            false      // URLs
        );
        LegendTitle legend = chart.getLegend();
        legend.setItemPaint(COLOR_GRAPH_LABEL);
        legend.setBorder(0.0d, 0.0d, 0.0d, 0.0d);
        if  (showGrid)  legend.setItemFont(chartLabelsFont);

        XYPlot plot = (XYPlot)chart.getPlot();
        XYItemRenderer renderer = plot.getRenderer();
        // colors are applied by series position. The total series sits at colors.length, so its
        // style reaches it only when colors.length equals the number of items.
        for (int i=0; i<colors.length; i++) {
            renderer.setSeriesPaint(i, colors[i]);
            renderer.setSeriesStroke(i, new BasicStroke(1.3F));
        }
        if (showTotal) {
            renderer.setSeriesPaint(colors.length, COLOR_RESULT_TOTAL);
            // The total line is drawn as a round-capped dash pattern of 5 points on and 3 points
            // off.
            renderer.setSeriesStroke(colors.length, new BasicStroke(1.3F,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0F, new float[]{5F, 3F}, 0.0F ));
        }

        ValueAxis rangeAxis = plot.getRangeAxis();
        // Integer tick units keep the value axis on whole numbers, matching the int values read
        // above.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setAxisLinePaint(COLOR_GRAPH_AXIS);
        rangeAxis.setTickLabelPaint(COLOR_GRAPH_LABEL);
        if  (showGrid)  rangeAxis.setTickLabelFont(chartLabelsFont);
        if  (showGrid)  rangeAxis.setLabelFont(chartLabelsFont);
        rangeAxis.setLabelPaint(COLOR_GRAPH_LABEL);

        ValueAxis domainAxis = plot.getDomainAxis();
        domainAxis.setAxisLinePaint(COLOR_GRAPH_AXIS);
        domainAxis.setTickLabelPaint(COLOR_GRAPH_LABEL);
        if  (showGrid)  domainAxis.setTickLabelFont(chartLabelsFont);
        if  (showGrid)  domainAxis.setLabelFont(chartLabelsFont);

        ChartPanel chartPanel = new ChartPanel(chart, true);
        chartPanel.setMinimumDrawWidth(0);
        chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
        chartPanel.setMinimumDrawHeight(0);
        chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
        if (title != null)       setPanelTitle(chartPanel, title);
        return chartPanel;
    }

    public static ChartPanel createSpiderWebChartPanel(
        String title, Node data, String[] itemNames, String[] labelsX) {

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        NodeList data_slice = CXmlDocumentFactory.getNodeObjListFromXPath(data,"/chart/slice");
        for (int i=0; i<data_slice.getLength(); i++) {
            // Each slice is one spoke labelled labelsX[i]. labelsX therefore needs at least as
            // many entries as there are slices.
            String rowKey = labelsX[i];
            for (int j=0; j<itemNames.length+1; j++) {
                // Index 0 is the "Ideal" series read from value0, and items 1 to n read value1 to
                // valuen. The item name is passed as the dataset row key and the spoke label as
                // the column key. With the plot's default row-wise extraction, each row key is one
                // series.
                String columnKey = (j == 0) ? "Ideal" : itemNames[j-1];
                int value = Integer.parseInt(data_slice.item(i).getAttributes().getNamedItem("value"+j).getNodeValue());
                dataset.addValue(value, columnKey, rowKey);
            }
        }

        SpiderWebPlot plot = new SpiderWebPlot(dataset);
        // Integer division sets the angle. With 6 labels, 360/6 = 60, halved gives 30, so the
        // start angle is 60. With 7 labels, 360/7 = 51, halved gives 25, so it is 65.
        plot.setStartAngle(90 - (360 / labelsX.length / 2));
        plot.setInteriorGap(0.30D);
        plot.setToolTipGenerator(new StandardCategoryToolTipGenerator());
        plot.setOutlinePaint(COLOR_PANEL_BACKGROUND);
        plot.setAxisLinePaint(COLOR_LIGHTER_GREY);
        // Spokes are drawn as thin light-grey dashes of 4 points on and 3 off.
        plot.setAxisLineStroke(new BasicStroke(0.8f,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0F, new float[]{4F, 3F}, 0.0F ));
        if  (showGrid)  plot.setLabelFont(chartLabelsFont);
        plot.setLabelPaint(COLOR_GRAPH_LABEL);

        JFreeChart chart = new JFreeChart(null,null, plot, false);
        chart.setBorderVisible(false);
        // Series 0 is the Ideal reference, drawn light grey with a dashed 1-point outline. Item
        // series 1 to 7 get fixed colours with solid 2-point outlines.
        plot.setSeriesPaint(0,COLOR_LIGHTER_GREY);
        plot.setSeriesOutlineStroke(0, new BasicStroke(1.0f,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0F, new float[]{4F, 3F}, 0.0F));
        try {
            plot.setSeriesPaint(1,COLOR_DARK_RED);
            plot.setSeriesOutlineStroke(1,new BasicStroke(2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
            plot.setSeriesPaint(2,COLOR_DARK_BLUE);
            plot.setSeriesOutlineStroke(2,new BasicStroke(2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
            plot.setSeriesPaint(3,COLOR_DARK_ORANGE);
            plot.setSeriesOutlineStroke(3,new BasicStroke(2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
            plot.setSeriesPaint(4,COLOR_DARK_GREEN);
            plot.setSeriesOutlineStroke(4,new BasicStroke(2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
            plot.setSeriesPaint(5,COLOR_VERY_DARK_GREY);
            plot.setSeriesOutlineStroke(5,new BasicStroke(2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
            plot.setSeriesPaint(6,COLOR_DARK_YELLOW);
            plot.setSeriesOutlineStroke(6,new BasicStroke(2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
            plot.setSeriesPaint(7,COLOR_LIGHT_BLUE);
            plot.setSeriesOutlineStroke(7,new BasicStroke(2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
        }
        catch (IndexOutOfBoundsException ioobe) {}
        // The chart was built without a legend, so one is created from the plot and added as a
        // subtitle at the bottom, framed in dark grey.
        LegendTitle legendTitle = new LegendTitle(plot);
        legendTitle.setPosition(RectangleEdge.BOTTOM);
        chart.addSubtitle(legendTitle);
        legendTitle.setItemPaint(COLOR_GRAPH_LABEL);
        legendTitle.setFrame(new BlockBorder(COLOR_DARK_GREY));
        legendTitle.setBorder(0.0d, 0.0d, 0.0d, 0.0d);
        if  (showGrid)  legendTitle.setItemFont(chartLabelsFont);

        ChartPanel chartPanel = new ChartPanel(chart, true);
        // The border is cleared before any title border is set, so untitled spider charts have no
        // border.
        chartPanel.setBorder(null);
        chartPanel.setMinimumDrawWidth(0);
        chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
        chartPanel.setMinimumDrawHeight(0);
        chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
        if (title != null)    setPanelTitle(chartPanel, title);
        return chartPanel;
    }

    public static ChartPanel createAreaChartPanel(String title, String labelY, String labelX, Node data,
                                                  String[] itemNames, Color[] colors) {

        // Uses a hidden legend and no date filter.
        return createAreaChartPanel(title, labelY, labelX, data, itemNames, colors, true, null, null);
    }

    public static ChartPanel createAreaChartPanel(
        String title, String labelY, String labelX, Node data, String[] itemNames,
        Color[] colors, boolean hideLegend, Calendar dateFromFilter, Calendar dateToFilter) {

        // One time series per item, read from value1 to valuen as doubles, is drawn by an area
        // renderer over a fixed 0 to 100 value axis.
        TimeSeries[] series = new TimeSeries[itemNames.length];
        for (int i=0; i<itemNames.length; i++)  series[i] = new TimeSeries(itemNames[i], Second.class);

        NodeList data_slice = CXmlDocumentFactory.getNodeObjListFromXPath(data,"/chart/slice");
        for (int i=0; i<data_slice.getLength(); i++) {
            Calendar datetime = CCalendarUtils.millisTimeToCalendar(Long.valueOf(Long.parseLong(data_slice.item(i).getAttributes().getNamedItem("timestamp").getNodeValue())));
            int sum = 0;
            for (int k=0; k<itemNames.length; k++) {
                double value = Double.parseDouble(data_slice.item(i).getAttributes().getNamedItem("value"+(k+1)).getNodeValue());
                sum += value;
                series[k].addOrUpdate(new Second(datetime.getTime()), value);
            }
        }
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        for (int i=0; i<itemNames.length; i++)  dataset.addSeries(series[i]);

        XYItemRenderer renderer = new XYAreaRenderer();
        // colors[i] fills series i. Series without an entry get no paint here.
        for (int i=0; i<colors.length; i++)  renderer.setSeriesPaint(i, colors[i]);

        DateAxis domainAxis = new DateAxis(labelY);
        domainAxis.setAxisLinePaint(COLOR_GRAPH_AXIS);
        domainAxis.setTickLabelPaint(COLOR_GRAPH_LABEL);
        if  (showGrid)  domainAxis.setTickLabelFont(chartLabelsFont);
        domainAxis.setLabelPaint(COLOR_GRAPH_LABEL);
        if  (showGrid)  domainAxis.setLabelFont(chartLabelsFont);
        // The date axis is fixed only when both filter dates are given. Otherwise it ranges
        // automatically over the data.
        if (dateFromFilter != null && dateToFilter != null)
            domainAxis.setRange(dateFromFilter.getTime(), dateToFilter.getTime());

        ValueAxis rangeAxis = new NumberAxis(labelX);
        // The value axis always spans 0 to 100, whatever the data, so values above 100 fall
        // outside the visible area.
        rangeAxis.setRange(0.0d, 100.0d);
        rangeAxis.setAxisLinePaint(COLOR_GRAPH_AXIS);
        rangeAxis.setTickLabelPaint(COLOR_GRAPH_LABEL);
        if  (showGrid)  rangeAxis.setTickLabelFont(chartLabelsFont);
        rangeAxis.setLabelPaint(COLOR_GRAPH_LABEL);
        if  (showGrid)  rangeAxis.setLabelFont(chartLabelsFont);

        XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);
        // The legend is created here, then either removed or styled depending on hideLegend.
        JFreeChart chart = new JFreeChart(null,null, plot, true);
        if (hideLegend) {
            chart.removeLegend();
        }
        else {
            LegendTitle legend = chart.getLegend();
            legend.setItemPaint(COLOR_GRAPH_LABEL);
            legend.setBorder(0.0d, 0.0d, 0.0d, 0.0d);
            if  (showGrid)  legend.setItemFont(chartLabelsFont);
        }
        ChartPanel chartPanel = new ChartPanel(chart, true);
        chartPanel.setMinimumDrawWidth(0);
        chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
        chartPanel.setMinimumDrawHeight(0);
        chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
        if (title != null)  setPanelTitle(chartPanel, title);
        return chartPanel;
    }

    public static ChartPanel createLineChartPanel(
        String title, String labelY, String labelX,
        Node data, String[] itemNames, Color[] colors,
        boolean hideLegend, Calendar dateFromFilter, Calendar dateToFilter) {

        // Records the first and last slice times as the default date range.
        Calendar firstSlice = null, lastSlice = null;
        TimeSeries[] series = new TimeSeries[itemNames.length];
        for (int j=0; j<itemNames.length; j++)  series[j] = new TimeSeries(itemNames[j], Second.class);

        NodeList data_slice = CXmlDocumentFactory.getNodeObjListFromXPath(data,"/chart/slice");
        for (int i=0; i<data_slice.getLength(); i++) {
            Long timeMillis = Long.parseLong(data_slice.item(i).getAttributes().getNamedItem("timestamp").getNodeValue());
            Calendar datetime = CCalendarUtils.millisTimeToCalendar(timeMillis);
            // lastSlice is set only for an index greater than 0. With a single slice it stays
            // null, and the range is fixed only if both filter dates are passed in.
            if (i == 0)                         firstSlice = CCalendarUtils.millisTimeToCalendar(timeMillis);
            else if (i == data_slice.getLength()-1) lastSlice  = CCalendarUtils.millisTimeToCalendar(timeMillis);
            for (int k=0; k<itemNames.length; k++) {
                double value = Double.parseDouble(data_slice.item(i).getAttributes().getNamedItem("value"+(k+1)).getNodeValue());
                series[k].addOrUpdate(new Second(datetime.getTime()), value);
            }
        }
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        for (int i=0; i<itemNames.length; i++)  dataset.addSeries(series[i]);

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true,true);
        for (int i=0; i<colors.length; i++)     renderer.setSeriesPaint(i, colors[i]);
        // first series: thicker line with square markers
        renderer.setSeriesStroke(0, new BasicStroke(2.5F));
        // The 6 by 6 rectangle starts at -3, -3, so the marker is centred on each data point.
        renderer.setSeriesShape(0, new Rectangle(-3, -3, 6, 6));

        // Series 1 is solid 1.8 points wide. Series 2 is dashed with 10 points on and 4 off, and
        // series 3 is dotted with 1 on and 6 off. These strokes apply only when at least that many
        // series exist.
        renderer.setSeriesStroke(1, new BasicStroke(1.8F));

        renderer.setSeriesStroke(2, new BasicStroke(1.8F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0F, new float[]{10F, 4F}, 0.0F ));

        renderer.setSeriesStroke(3, new BasicStroke(2.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0F, new float[]{1F, 6F}, 0.0F ));

        // Item labels and tooltips appear only with several series and a visible legend.
        // PercentLabelGenerator receives the index of the last slice; for example, 5 slices give
        // 4.
        if (itemNames.length > 1 && !hideLegend) {
            renderer.setBaseItemLabelsVisible(true);
            renderer.setBaseItemLabelGenerator(new PercentLabelGenerator(new ReportChartBuilder(), data_slice.getLength()-1));
            renderer.setBaseItemLabelPaint(COLOR_VERY_DARK_GREY);
            if  (showGrid)  renderer.setBaseItemLabelFont(chartBigLabelsFont);
            renderer.setBaseToolTipGenerator(new TimeSeriesToolTipGenerator());
        }
        DateAxis domainAxis = new DateAxis(labelY);
        domainAxis.setAxisLinePaint(COLOR_GRAPH_AXIS);
        domainAxis.setTickLabelPaint(COLOR_GRAPH_LABEL);
        if  (showGrid)  domainAxis.setTickLabelFont(chartLabelsFont);
        domainAxis.setLabelPaint(COLOR_GRAPH_LABEL);
        if  (showGrid)  domainAxis.setLabelFont(chartLabelsFont);
        // Missing filter dates fall back to the first and last slice. The range is applied only
        // when both ends are known.
        if (dateFromFilter == null) dateFromFilter = firstSlice;
        if (dateToFilter == null)   dateToFilter = lastSlice;
        if (dateFromFilter != null && dateToFilter != null)
            domainAxis.setRange(dateFromFilter.getTime(), dateToFilter.getTime());

        ValueAxis rangeAxis = new NumberAxis(labelX);
        // Like the area chart, the line chart uses a fixed 0 to 100 value axis.
        rangeAxis.setRange(0.0d, 100.0d);
        rangeAxis.setAxisLinePaint(COLOR_GRAPH_AXIS);
        rangeAxis.setTickLabelPaint(COLOR_GRAPH_LABEL);
        if  (showGrid)  rangeAxis.setTickLabelFont(chartLabelsFont);
        rangeAxis.setLabelPaint(COLOR_GRAPH_LABEL);
        if  (showGrid)  rangeAxis.setLabelFont(chartLabelsFont);

        XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);
        JFreeChart chart = new JFreeChart(null,null, plot, true);
        if (hideLegend) {
            chart.removeLegend();
        }
        else {
            LegendTitle legend = chart.getLegend();
            legend.setItemPaint(COLOR_GRAPH_LABEL);
            legend.setBorder(0.0d, 0.0d, 0.0d, 0.0d);
            if  (showGrid)  legend.setItemFont(chartLabelsFont);
        }
        ChartPanel chartPanel = new ChartPanel(chart, true);
        chartPanel.setMinimumDrawWidth(0);
        chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
        chartPanel.setMinimumDrawHeight(0);
        chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
        if (title != null)  setPanelTitle(chartPanel, title);
        return chartPanel;
    }

    public static JPanel createCoverageChartPanel(String title, int fullyPercentage, int partiallyPercentage,
                                                              int notCoveredPercentage) {

        // The title label sits at the top of the panel to the right of the ring, indented 4
        // pixels.
        JLabel label = new JLabel(title);
        label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        label.setFont(smallPlainFont);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label, BorderLayout.NORTH);
        // Slice names are localization keys. With localize set, localizeValue translates them into
        // the terms that the ring's section paints and lookupColor map to coverage colours.
        StringBuffer _buffer = new StringBuffer();
        _buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        _buffer.append("<chart>");
        _buffer.append("   <slice name=\"label.Fully_Covered\"     value=\""+fullyPercentage+"\"/>");
        _buffer.append("   <slice name=\"label.Partially_Covered\" value=\""+partiallyPercentage+"\"/>");
        _buffer.append("   <slice name=\"label.Not_Covered\"       value=\""+notCoveredPercentage+"\"/>");
        _buffer.append("</chart>");
        // With no title and both label flags off, the ring shows the Total border. For example,
        // 60, 30 and 10 give "Total: 100".
        ChartPanel coveragePanel = createRingChartPanel(null,
            CXmlDocumentFactory.createXMLDoc(_buffer.toString()).getFirstChild(),
            (short)0, true, null, null, false, "", false, false);
        // Fixed size 270 by 170 before scaleX is applied, so the layout cannot stretch or shrink
        // the ring.
        setFixedPanelSize(coveragePanel, (int)(270 * scaleX), (int)(170 * scaleX));
        // The horizontal box places the ring, then the title panel, then glue that pushes both to
        // the left.
        JPanel _panel = new JPanel();
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.LINE_AXIS));
        _panel.setBorder(BorderFactory.createEmptyBorder(4, 6, 0, 4));
        _panel.add(coveragePanel);
        _panel.add(panel);
        _panel.add(Box.createHorizontalGlue());
        return _panel;
    }

    /**
     * The two sections always add up to 100. For example, a coverage of 73 gives 73 covered and 27
     * not covered.
     */
    public static JPanel createCoverageSummaryPanel(String title, int coveragePercentage, ChartPanel[] printChartPanels) {
        JLabel label = new JLabel(title);
        label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        label.setFont(smallPlainFont);
        JPanel panel  = new JPanel(new BorderLayout());
        panel.add(label, BorderLayout.NORTH);
        StringBuffer _buffer = new StringBuffer();
        _buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        _buffer.append("<chart>");
        _buffer.append("   <slice name=\"label.Covered\"     value=\""+coveragePercentage+"\"/>");
        _buffer.append("   <slice name=\"label.Not_Covered\" value=\""+(100 - coveragePercentage)+"\"/>");
        _buffer.append("</chart>");
        // The percentage flag selects PieLabelGenerator2 and also suppresses the Total border.
        ChartPanel coveragePanel = createRingChartPanel(null,
            CXmlDocumentFactory.createXMLDoc(_buffer.toString()).getFirstChild(),
            (short)0, true, null, null, false, "", false, true);
        setFixedPanelSize(coveragePanel, (int)(270 * scaleX), (int)(170 * scaleX));
        // Only index 0 is filled, so printChartPanels needs at least one element.
        printChartPanels[0] = coveragePanel;
        JPanel _panel = new JPanel();
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.LINE_AXIS));
        _panel.setBorder(BorderFactory.createEmptyBorder(4, 6, 0, 4));
        _panel.add(coveragePanel);
        _panel.add(panel);
        _panel.add(Box.createHorizontalGlue());
        return _panel;
    }

    // --- helper methods -----------------------------------------------------------------------------------------------------
    // a single slice gets a copy one second earlier so that a time series can be drawn
    public static Node appendExtrapolatedSlice(Node data) {
        // Only a document with exactly one slice is changed. Zero or two or more slices are
        // returned as they are. The copy is appended to data itself, so the caller's document is
        // modified and the same node is returned.
        NodeList data_slice = CXmlDocumentFactory.getNodeObjListFromXPath(data,"/chart/slice");
        if (data_slice.getLength() == 1) {
            Node slice = data_slice.item(0);
            Element newSlice = slice.getOwnerDocument().createElement("slice");
            // The copy is one second earlier. For example, a timestamp of 5000 gives 4000.
            newSlice.setAttribute("timestamp",
                (Long.parseLong(slice.getAttributes().getNamedItem("timestamp").getNodeValue()) -
                        1000L)+"");
            // Copies value1, value2 and so on up to the first missing index. Attributes after a
            // gap, such as value3 when value2 is absent, are not copied. value0 and name are not
            // copied either.
            for (int i=1; true; i++) {
                Node valueNode = slice.getAttributes().getNamedItem("value"+i);
                if (valueNode == null)  break;
                newSlice.setAttribute("value"+i, valueNode.getNodeValue());
            }
            data.appendChild(newSlice);
            return data;
        }
        return data;
    }

    public static Color lookupColor(String value) {
        // The lookup tables are checked in the order user, plugin, project, group, role. After
        // them come case-insensitive matches against localized terms, and the first match wins.
        // Closed, Finished and Low all map to light grey. Unmatched labels give null, and a null
        // value throws NullPointerException at the first Hashtable lookup.
        if      (userLookup.get(value) != null)                    return (Color)userLookup.get(value);
        else if (pluginLookup.get(value) != null)                  return (Color)pluginLookup.get(value);
        else if (projectLookup.get(value) != null)                 return (Color)projectLookup.get(value);
        else if (groupLookup.get(value) != null)                   return (Color)groupLookup.get(value);
        else if (roleLookup.get(value) != null)                    return (Color)roleLookup.get(value);
        // result, status
        else if (value.equalsIgnoreCase(RequirementUtils.translateStatusKey("report.status.New", localization)))                          return COLOR_STATUS_NEW;
        else if (value.equalsIgnoreCase(RequirementUtils.translateStatusKey("report.status.Acknowledged", localization)))                 return COLOR_STATUS_ACKNOWLEDGED;
        else if (value.equalsIgnoreCase(RequirementUtils.translateStatusKey("report.status.Approved", localization)))                     return COLOR_STATUS_APPROVED;
        else if (value.equalsIgnoreCase(ReportStatusPriority.getLocalizedStatusTerm("report.status.New", localization)))                  return COLOR_STATUS_NEW;
        else if (value.equalsIgnoreCase(ReportStatusPriority.getLocalizedStatusTerm("report.status.Acknowledged", localization)))         return COLOR_STATUS_ACKNOWLEDGED;
        else if (value.equalsIgnoreCase(ReportStatusPriority.getLocalizedStatusTerm("report.status.Approved", localization)))             return COLOR_STATUS_APPROVED;
        else if (value.equalsIgnoreCase(TestStatusUtils.translateTerm("report.status.New", localization)))              return COLOR_STATUS_NEW;
        else if (value.equalsIgnoreCase(TestStatusUtils.translateTerm("report.status.Acknowledged", localization)))     return COLOR_STATUS_ACKNOWLEDGED;
        else if (value.equalsIgnoreCase(TestStatusUtils.translateTerm("report.status.Approved", localization)))         return COLOR_STATUS_APPROVED;
        // items from libraries
        else if (value.equalsIgnoreCase(ReportFieldUtils.resolveStatusTerm("report.status.New", localization)))         return COLOR_STATUS_NEW;
        else if (value.equalsIgnoreCase(ReportFieldUtils.resolveStatusTerm("report.status.Assigned", localization)))    return COLOR_STATUS_ASSIGNED;
        else if (value.equalsIgnoreCase(ReportFieldUtils.resolveStatusTerm("report.status.Acknowledged", localization))) return COLOR_STATUS_ACKNOWLEDGED;
        else if (value.equalsIgnoreCase(ReportFieldUtils.resolveStatusTerm("report.status.Resolved", localization)))    return COLOR_STATUS_RESOLVED;
        else if (value.equalsIgnoreCase(ReportFieldUtils.resolveStatusTerm("report.status.Closed", localization)))      return COLOR_STATUS_CLOSED;
        // sprint statuses
        else if (value.equalsIgnoreCase(SprintStatusUtils.translateStatus("report.status.New", localization)))          return COLOR_STATUS_NEW;
        else if (value.equalsIgnoreCase(SprintStatusUtils.translateStatus("report.status.Running", localization)))     return COLOR_STATUS_RUNNING;
        else if (value.equalsIgnoreCase(SprintStatusUtils.translateStatus("report.status.Finished", localization)))    return COLOR_STATUS_FINISHED;
        // generic statuses
        else if (value.equalsIgnoreCase(localization.getTerm("report.status.New")))            return COLOR_STATUS_NEW;
        else if (value.equalsIgnoreCase(localization.getTerm("report.status.Acknowledged")))   return COLOR_STATUS_ACKNOWLEDGED;
        else if (value.equalsIgnoreCase(localization.getTerm("report.status.Approved")))       return COLOR_STATUS_APPROVED;
        else if (value.equalsIgnoreCase(localization.getTerm("report.status.Assigned")))       return COLOR_STATUS_ASSIGNED;
        else if (value.equalsIgnoreCase(localization.getTerm("report.status.Resolved")))       return COLOR_STATUS_RESOLVED;
        else if (value.equalsIgnoreCase(localization.getTerm("report.status.Closed")))         return COLOR_LIGHT_GREY;
        else if (value.equalsIgnoreCase(localization.getTerm("report.status.Running")))        return COLOR_STATUS_RUNNING;
        else if (value.equalsIgnoreCase(localization.getTerm("report.status.Finished")))       return COLOR_LIGHT_GREY;
        // testing
        else if (value.equalsIgnoreCase(localization.getTerm("label.Success")))              return COLOR_RESULT_SUCCESS;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Failure")))              return COLOR_RESULT_FAILURE;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Unknown")))              return COLOR_RESULT_UNKNOWN;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Indefinite")))           return COLOR_RESULT_INDEFINITE;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Not_executed")))         return COLOR_RESULT_NOT_EXECUTED;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Not_executable")))       return COLOR_RESULT_NOT_EXECUTABLE;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Info")))                 return COLOR_RESULT_INFO;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Missing")))             return COLOR_RESULT_MISSING;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Not_tested")))          return COLOR_RESULT_NOT_EXECUTED;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Not_testable")))        return COLOR_RESULT_NOT_EXECUTABLE;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Partially_tested")))    return COLOR_RESULT_UNKNOWN;
        // priorities, severities and risks (danger)
        else if (value.equalsIgnoreCase(localization.getTerm("report.priority.High")))         return COLOR_PRIORITY_HIGH;
        else if (value.equalsIgnoreCase(localization.getTerm("report.priority.Normal")))       return COLOR_PRIORITY_NORMAL;
        else if (value.equalsIgnoreCase(localization.getTerm("report.priority.Low")))          return COLOR_LIGHT_GREY;
        else if (value.equalsIgnoreCase(localization.getTerm("report.risk.Maximum")))          return COLOR_RISK_MAXIMUM;
        else if (value.equalsIgnoreCase(localization.getTerm("report.risk.High")))             return COLOR_RISK_HIGH;
        else if (value.equalsIgnoreCase(localization.getTerm("report.risk.Moderate")))         return COLOR_RISK_MODERATE;
        else if (value.equalsIgnoreCase(localization.getTerm("report.risk.Minimum")))          return COLOR_RISK_MINIMUM;
        else if (value.equalsIgnoreCase(localization.getTerm("report.risk.Not_set")))          return COLOR_INSANELY_LIGHT_GREY;
        else if (value.equalsIgnoreCase(localization.getTerm("report.severity.Blocking")))     return COLOR_SEVERITY_BLOCKING;
        else if (value.equalsIgnoreCase(localization.getTerm("report.severity.Major")))        return COLOR_SEVERITY_MAJOR;
        else if (value.equalsIgnoreCase(localization.getTerm("report.severity.Minor")))        return COLOR_SEVERITY_MINOR;
        else if (value.equalsIgnoreCase(localization.getTerm("report.severity.Cosmetic")))     return COLOR_SEVERITY_COSMETIC;
        else if (value.equalsIgnoreCase(localization.getTerm("report.severity.Enhancement")))  return COLOR_DARK_GREY;
        // coverage
        else if (value.equalsIgnoreCase(localization.getTerm("label.Fully_Covered")))         return COLOR_BARCHART_COVERED_GOOD;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Covered")))               return COLOR_BARCHART_COVERED_GOOD;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Partially_Covered")))     return COLOR_BARCHART_PARTIALLYCOVERED_GOOD;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Not_Covered")))           return COLOR_INSANELY_LIGHT_GREY;
        // ready
        else if (value.equalsIgnoreCase(localization.getTerm("label.Ready")))                 return COLOR_PIECHART_READY;
        else if (value.equalsIgnoreCase(localization.getTerm("label.Not_ready")))             return COLOR_PIECHART_NOT_READY;
        else                                                       return null;
    }

    public static JPanel createLabeledIconPanel(String id, String text, ImageIcon icon, boolean selected) {
        // Builds one row: a checkbox with empty text on the left, the text padded with three
        // spaces and an optional icon in the centre, and a hidden label holding id on the right.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add( new TreeCheckBox("", selected), BorderLayout.WEST);
        JLabel label = new JLabel(text+"   ");
        if (icon != null)   label.setIcon(icon);
        panel.add(label, BorderLayout.CENTER);
        // The id label is added but invisible, so the id stays in the component tree without being
        // shown.
        label = new JLabel(id);
        label.setVisible(false);
        panel.add(label, BorderLayout.EAST);
        return panel;
    }

    public static ChartPanel cloneChartPanel(ChartPanel panel) {
        // Returns null for a null panel, and also when cloning the chart throws
        // CloneNotSupportedException.
        if (panel == null)  return null;
        ChartPanel result = null;
        try {
            // The new panel wraps a clone of the chart, not the original chart object. The draw
            // limits, three sizes and border of the source panel are copied across.
            JFreeChart cloneChart = (JFreeChart)panel.getChart().clone();
            result = new ChartPanel(cloneChart,true);
            result.setMinimumDrawWidth(0);
            result.setMaximumDrawWidth(Integer.MAX_VALUE);
            result.setMinimumDrawHeight(0);
            result.setMaximumDrawHeight(Integer.MAX_VALUE);
            result.setPreferredSize(panel.getPreferredSize());
            result.setMinimumSize(panel.getMinimumSize());
            result.setMaximumSize(panel.getMaximumSize());
            result.setBorder(panel.getBorder());
        }
        catch (CloneNotSupportedException cnse) {
        }
        return result;
    }

    public static final int getScaledHeight(int rows) {
        // Uses the cell variant, which adds 25 pixels to the row height.
        return getScaledHeight(rows, true);
    }

    public static final int getScaledHeight(int rows, boolean cell) {
        // 14 pixels per row, plus 25 for a cell or 15 otherwise. For example, 3 rows give 67 or
        // 57. scaleX is not applied here.
        return (cell) ? 14 * rows + 25 : 14 * rows + 15;
    }

    public static final void setPanelSize(ChartPanel panel, int width, int height) {
        // The minimum size is half the requested size and the maximum is 1.2 times it. For
        // example, 810 by 272 gives a minimum of 405 by 136 and a maximum of 972 by 326.
        panel.setPreferredSize(new CDimension(1.0F, width,  height));
        panel.setMinimumSize(new CDimension(1.0F, (int)(width  * 0.5), (int)(height * 0.5)));
        panel.setMaximumSize(new CDimension(1.0F, (int)(width  * 1.2), (int)(height * 1.2)));
    }

    public static final void setFixedPanelSize(ChartPanel panel, int width, int height) {
        // Equal preferred, minimum and maximum sizes keep the panel at one size under layouts that
        // honour these limits.
        panel.setPreferredSize(new CDimension(1.0F, width, height));
        panel.setMinimumSize(new CDimension(1.0F, width, height));
        panel.setMaximumSize(new CDimension(1.0F, width, height));
    }

    public static final void setPanelTitle(ChartPanel panel, String title) {
        // The title is centred above the top edge in FONT_BIGGER_PLAIN. An outer empty border adds
        // 3 pixels of space above it.
        TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
            title, TitledBorder.CENTER, TitledBorder.ABOVE_TOP);
        titledBorder.setTitleFont(FONT_BIGGER_PLAIN);
        panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(3, 0, 0, 0), titledBorder));
    }

    private static final void applySectionPaints(RingPlot plot, Hashtable lookups) {
        // The raw Hashtable is read as string keys, and each value is cast to Paint. Keys that
        // match no section only store a paint and draw nothing.
        for (String key : (Set<String>)lookups.keySet()) {
            plot.setSectionPaint(key, (Paint)lookups.get(key));
        }
    }
}
