/*
 * Edits a list of feature settings (cpu, memory, storage and custom), shown as one tab each, built
 * from the feature elements of an XML node and written back by toXml. featureTypes and
 * featurePanels are parallel vectors: entry i of both describes tab i, and every add or remove
 * changes both at the same index. refreshTabs rebuilds the whole tab pane from them after each
 * change. The add methods add cpu, memory and storage at most once, while custom entries can be
 * added any number of times.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeatureConfigPanel extends BasePanel {
    /**
     * Type codes are 1 for cpu, 2 for memory, 3 for storage and 4 for custom, as mapped in the
     * constructor and in toXml.
     */
    private final Vector featureTypes;
    private final Vector featurePanels;
    private final JTabbedPane tabs;
    private final boolean editable;
    /**
     * Created only when editable is true; otherwise it stays null and is never added to the
     * layout.
     */
    private FilterPanel toolbar;

    public FeatureConfigPanel(final ResultsTabsPanel baseParent, Node item, boolean editable) {
        super(baseParent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp cat conf ]  ", "disp panel list constructed");
        this.editable = editable;

        featureTypes = new Vector();
        featurePanels = new Vector();

        if (editable) {
            // options[18] adds up to 8+16+32+64+128 = 248, and the other 24 entries stay 0.
            long options[] = new long[25];
            options[18] += 8L;
            options[18] += 16L;
            options[18] += 32L;
            options[18] += 64L;
            options[18] += 128L;

            toolbar = new FilterPanel(this, options);
        }

        tabs = new JTabbedPane();
        tabs.setBorder(AppSettings.cellBorder);
        tabs.setPreferredSize(new CDimension(AppSettings.scaleX, 400, 300));

        // parse XML config file items
        NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(item, "feature");
        for (int i = 0; i < nl.getLength(); i++) {
            item = nl.item(i);
            // Names match case-insensitively. An element with any other name gets no tab and is
            // left out of toXml's output, and an element without a name attribute throws.
            String featureName = item.getAttributes().getNamedItem("name").getNodeValue();
            if (featureName.equalsIgnoreCase("cpu")) {
                featurePanels.add(new DisplayPanelList(baseParent, item, featureName, editable));
                featureTypes.add((short) 1);
            } else if (featureName.equalsIgnoreCase("memory")) {
                featurePanels.add(new MemoryProcessPanel(baseParent, item, featureName, editable));
                featureTypes.add((short) 2);
            } else if (featureName.equalsIgnoreCase("storage")) {
                featurePanels.add(new HardDiskListPanel(baseParent, item, featureName, editable));
                featureTypes.add((short) 3);
            } else if (featureName.equalsIgnoreCase("custom")) {
                featurePanels.add(new GraphFeaturePanel(baseParent, item, featureName, editable));
                featureTypes.add((short) 4);
            }
        }

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppContext.cellBorder);
        if (editable) {
            mainPanel.add(toolbar.getPanel(), BorderLayout.NORTH);
        }
        mainPanel.add(tabs, BorderLayout.CENTER);
        // With no features, selecting index 0 throws inside refreshTabs, and the exception is
        // swallowed there.
        refreshTabs(0);
    }

    public String toXml() {
        StringBuffer buf = new StringBuffer();
        buf.append(XmlNodeDecoder.rootOpenTag());

        // Entries are written in tab order. cpu is always written as a fixed empty element, while
        // the other types take their XML from their own panel.
        for (int i = 0; i < featureTypes.size(); i++) {
            switch ((Short) featureTypes.get(i)) {
                case 1:
                    buf.append("<feature name=\"cpu\"/>");
                    break;
                case 2:
                    buf.append(((MemoryProcessPanel) featurePanels.get(i)).toXml());
                    break;
                case 3:
                    buf.append(((HardDiskListPanel) featurePanels.get(i)).toXml());
                    break;
                case 4:
                    if(((GraphFeaturePanel) featurePanels.get(i)).toXml() == null) {
                    }
                    buf.append(((GraphFeaturePanel) featurePanels.get(i)).toXml());
                    break;
            }
        }

        buf.append(XmlNodeDecoder.rootCloseTag());
        return buf.toString();
    }

    public void addCpu() {
        // When cpu is already present, nothing is inserted, but the selection still moves one tab
        // to the right.
        if (!featureTypes.contains((short) 1)) {
            Node node = CXmlDocumentFactory.createXMLDoc("<object type=\"root\"><feature name=\"cpu\"/></object>").getFirstChild();
            int selTab = tabs.getSelectedIndex();
            // The new tab goes right after the selected one. With no tabs, the selected index is
            // -1, so the tab goes at position 0.
            featurePanels.add(selTab + 1, new DisplayPanelList(parentPanel, node, "cpu", true));
            featureTypes.add(selTab + 1, (short) 1);
        }
        // select the new tab
        refreshTabs(tabs.getSelectedIndex() + 1);
    }

    public void addMemory() {
        if (!featureTypes.contains((short) 2)) {
            Node node = CXmlDocumentFactory.createXMLDoc("<object type=\"root\"><feature name=\"memory\" includeTotal=\"1\"/></object>").getFirstChild();
            int selTab = tabs.getSelectedIndex();
            featurePanels.add(selTab + 1, new MemoryProcessPanel(parentPanel, node, "memory", true));
            featureTypes.add(selTab + 1, (short) 2);
        }
        // select the new tab
        refreshTabs(tabs.getSelectedIndex() + 1);
    }

    public void addStorage() {
        if (!featureTypes.contains((short) 3)) {
            Node node = CXmlDocumentFactory.createXMLDoc("<object type=\"root\"><feature name=\"storage\"/></object>").getFirstChild();
            int selTab = tabs.getSelectedIndex();
            featurePanels.add(selTab + 1, new HardDiskListPanel(parentPanel, node, "storage", true));
            featureTypes.add(selTab + 1, (short) 3);
        }
        // select the new tab
        refreshTabs(tabs.getSelectedIndex() + 1);
    }

    /**
     * Custom entries are not checked for duplicates, so each call adds a new tab.
     */
    public void addCustom() {
        Node node = CXmlDocumentFactory.createXMLDoc("<object type=\"root\"><feature name=\"custom\" graphName=\"custom\"/></object>").getFirstChild();
        int selTab = tabs.getSelectedIndex();
        featurePanels.add(selTab + 1, new GraphFeaturePanel(parentPanel, node, "custom", true));
        featureTypes.add(selTab + 1, (short) 4);
        // select the new tab
        refreshTabs(tabs.getSelectedIndex() + 1);
    }

    public void removeSelected() {
        int selTab = tabs.getSelectedIndex();
        // A negative index means no tab is selected, and nothing is removed.
        if (selTab >= 0 && featureTypes.get(selTab) != null) {
            featurePanels.remove(selTab);
            featureTypes.remove(selTab);
        }
        // After a removal, the same index is reselected if a tab still sits there, otherwise the
        // one before it. Removing index 2 of three tabs selects index 1. Removing the only tab
        // passes -1, which clears the selection.
        if (selTab >= 0) {
            if (selTab < featurePanels.size()) {
                refreshTabs(selTab);
            } else {
                refreshTabs(selTab - 1);
            }
        } else {
            refreshTabs(0);
        }
    }

    private String featureTitle(short featureType) {
        // Any code other than 1, 2 or 3 gets the custom title.
        switch (featureType) {
            case 1:
                return AppSettings.localization.getTerm("label.Feature_cpu");

            case 2:
                return AppSettings.localization.getTerm("label.Feature_memory");

            case 3:
                return AppSettings.localization.getTerm("label.Feature_storage");

            default:
                return AppSettings.localization.getTerm("label.Feature_custom");
        }
    }

    public void refreshTabs(int selTab) {
        // All tabs are rebuilt from the two vectors on every call, so the vectors must have the
        // same length.
        tabs.removeAll();
        for (int i = 0; i < featureTypes.size(); i++) {
            tabs.addTab(featureTitle((Short) featureTypes.get(i)),
                    null, ((BasePanel) featurePanels.get(i)).getMainPanel(),
                    AppSettings.localization.getTerm("tooltip.item._set", "label.the_group_configuration"));
        }

        try {
            tabs.setSelectedIndex(selTab);
        } catch (Exception e) {
            // an out-of-range index leaves the selection unchanged
        }

        // Revalidating lets the layout pick up the rebuilt set of tabs.
        tabs.revalidate();

    }
}
