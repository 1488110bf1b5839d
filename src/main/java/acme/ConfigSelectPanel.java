/*
 * Shows a combo box of the configurations read from the reader's configurations XML and, below it,
 * a form for the options of the chosen one. loadConfigurations builds the name list, the parallel
 * list of Configuration entries, the combo, the optional flags panel and the header, and wraps
 * them in corePanel. core holds corePanel, so every reload must be followed by resetLayout to swap
 * the new corePanel in. showConfiguration replaces the area under the header with a
 * FeatureConfigPanel built from the chosen entry's label XML. selectedConfig feeds the getters and
 * is null until something assigns it.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigSelectPanel extends BasePanel {
    private FilterPanel flagsPanel;
    /**
     * Package-visible so code in this package can set it. Null means nothing is chosen, and the
     * getters then return -1 or "no conf".
     */
    Configuration selectedConfig;
    private Vector configNames;
    /**
     * Holds one Configuration for each entry of configNames at the same index, so a combo index
     * picks its entry here.
     */
    Vector configEntries;
    private final boolean editable;
    private final boolean detailsEnabled;
    private FeatureConfigPanel currentForm;
    private JComboBox configCombo;
    private JPanel headerPanel;
    private JPanel corePanel;

    /**
     * Runs the three-argument setup, which already selects the first entry, then records config
     * and selects its name. If that name is not in the non-editable combo, Swing leaves the first
     * entry selected.
     */
    public ConfigSelectPanel(ResultsTabsPanel parent, boolean editable, boolean detailsEnabled, Configuration config) {
        this(parent, editable, detailsEnabled);
        selectedConfig = config;
        String name = config.getName();
        configCombo.setSelectedItem(name);
    }

    public ConfigSelectPanel(ResultsTabsPanel parent, boolean editable, boolean detailsEnabled) {
        super(parent);
        this.editable = editable;
        this.detailsEnabled = detailsEnabled;
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[disp sess conf]  ", "disp panel list constructed");
        // Must come first, because it creates configCombo and corePanel, which the next lines use.
        this.loadConfigurations();
        if (this.configCombo.getItemCount() > 0) {
            this.configCombo.setSelectedIndex(0);
        }
        // core is the container inherited from BasePanel. It wraps corePanel so that later
        // rebuilds can swap corePanel in through resetLayout.
        this.core = new JPanel(new BorderLayout());
        this.core.setBorder(AppContext.cellBorder);
        this.core.add(this.corePanel, "Center");
        
    }

    /**
     * Rebuilds everything from a fresh read and replaces the previous combo, header and corePanel
     * objects; core keeps the old corePanel until resetLayout runs. Each configuration node needs
     * id and name attributes and a first child whose value becomes the label. A missing one gives
     * a NullPointerException, and a non-numeric id gives a NumberFormatException.
     */
    private void loadConfigurations() {
    	Document xmlConfsDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getConfigurationsXml());
        this.configNames = new Vector();
        this.configEntries = new Vector();
        NodeList confs = CXmlDocumentFactory.getNodeObjListFromXPath(xmlConfsDoc, "//configuration");
        for (int i = 0; i < confs.getLength(); ++i) {
        	Node conf = confs.item(i);
            String id = conf.getAttributes().getNamedItem("id").getNodeValue();
            String name = conf.getAttributes().getNamedItem("name").getNodeValue();
            String label = conf.getFirstChild().getNodeValue();
            this.configNames.add(name);
            this.configEntries.add(new Configuration(Integer.parseInt(id), name, label));
        }
        // The combo uses configNames as its list, and Swing's default model starts with the first
        // name selected.
        this.configCombo = new JComboBox(this.configNames);
        this.configCombo.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
        this.configCombo.setPreferredSize(new CDimension(AppContext.scaleX, 200, 20));
        this.configCombo.setEnabled(this.editable);
        if (!this.editable) {
            this.configCombo.setBackground(IConstantsStyle.COLOR_FORM_READONLY_BG);
        }
        if (this.editable) {
            // Index 18 ends at 1 + 2 + 4 = 7, and every other entry stays 0.
            long[] preselectedFlags = new long[25];
            preselectedFlags[18] = preselectedFlags[18] + 1;
            preselectedFlags[18] = preselectedFlags[18] + 2;
            preselectedFlags[18] = preselectedFlags[18] + 4;
            this.flagsPanel = new FilterPanel(this, preselectedFlags);
        }
        this.headerPanel = new JPanel();
        this.headerPanel.setBorder(AppContext.cellBorder);
        // Axis 2 is BoxLayout.LINE_AXIS, so the header runs along one line: the label, the combo,
        // the flags panel when editable, then glue that takes the spare width.
        this.headerPanel.setLayout(new BoxLayout(this.headerPanel, 2));
        this.headerPanel.add(Box.createHorizontalStrut(6));
        this.headerPanel.add(new JLabel(AppContext.localization.getTerm("label.Configuration")));
        this.headerPanel.add(Box.createHorizontalStrut(4));
        this.headerPanel.add(this.configCombo);
        this.headerPanel.add(Box.createHorizontalStrut(4));
        if (this.editable) {
            this.headerPanel.add(this.flagsPanel.getPanel());
        }
        this.headerPanel.add(Box.createHorizontalGlue());
        this.corePanel = new JPanel(new BorderLayout());
        this.corePanel.add(this.headerPanel, "North");
        // The listener is attached after the combo is filled, and the callers select an entry only
        // after this point.
        this.configCombo.addActionListener(new SelectionListener2(this));
        
    }

    /**
     * Needed after each loadConfigurations, which replaces corePanel. It drops any form shown and
     * puts the new corePanel into core.
     */
    public void resetLayout() {
        this.core.removeAll();
        this.core.add(this.corePanel, "Center");
    }

    public void showConfiguration(Configuration session) {
        String options = session.getLabel();
    	// The entry's label is parsed as XML, and its first child becomes the form root.
    	Document xmlOptsDoc = CXmlDocumentFactory.createXMLDoc(options);
    	Node optsRoot = xmlOptsDoc.getFirstChild();
        this.currentForm = new FeatureConfigPanel(this.getParentPanel(), optsRoot, this.detailsEnabled);
        // Clearing and re-adding the header keeps it at the top while the old form is dropped.
        // revalidate then lays out the new content.
        this.corePanel.removeAll();
        this.corePanel.add(this.headerPanel, "North");
        this.corePanel.add(this.currentForm.getPanel(), "Center");
        this.corePanel.revalidate();
    }

    /**
     * If lastProcessName is not among the reloaded names, the first entry stays selected.
     */
    public void selectConfiguration(String lastProcessName) {
        this.loadConfigurations();
        this.resetLayout();
        if (this.configCombo.getItemCount() > 0) {
            this.configCombo.setSelectedItem(lastProcessName);
        }
    }

    public void reload() {
        this.loadConfigurations();
        this.resetLayout();
        if (this.configCombo.getItemCount() > 0) {
            this.configCombo.setSelectedIndex(0);
        }
    }

    public int getConfigId() {
        if (this.selectedConfig != null) {
            return this.selectedConfig.getIndex();
        }
        return -1;
    }

    public String getConfigName() {
        if (this.selectedConfig != null) {
            return this.selectedConfig.getName();
        }
        return "no conf";
    }

    /** the view the configuration selector is shown in. */
    public ResultsTabsPanel getTreeView() {
        return parent;
    }

    public String getConfigXml() {
        if (this.selectedConfig != null) {
            return this.selectedConfig.getLabel();
        }
        return "no conf";
    }
}
