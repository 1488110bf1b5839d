/*
 * Builds a two-tab detail view for one tree item, a Details tab and a Procedure tab, under a
 * header bar that shows the item. Both tabs are filled during construction by reading from the
 * service reader. The reads are keyed by the item's own id and by the separate itemId passed in.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class ItemDetailPanel2 extends ResultsTabsPanel {
    private final NodeInfo2 item;
    private final JTabbedPane tabbedPane;
    private TestCaseDetailPanel detailsPanel;
    private BasePanel procedurePanel;
    private final int itemId;

    public ItemDetailPanel2(FilterableTreeNode treeNode, int itemId) {
        super(treeNode);
        this.itemId = itemId;
        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // item must be set before createTabs runs, because both tab builders read its id.
        this.item = (NodeInfo2) treeNode.getUserObject();
        this.panelHeaderbar = new HeaderBar(this.item);
        this.tabbedPane = this.createTabs(treeNode);
        this.core.add(this.panelHeaderbar.getLabel(), "North");
        this.core.add(this.tabbedPane, "Center");
    }

    private JTabbedPane createTabs(FilterableTreeNode treeNode) {
        JTabbedPane tabs = new JTabbedPane();
        tabs.setFont(AppSettings.normalPlainFont);
        tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabs.setBorder(AppSettings.panelBorder);
        // Each addTab builds its panel at once, so the reader calls for details and procedure both
        // run while the constructor is executing.
        tabs.addTab(AppContext.localization.getTerm("label.Details"), null, this.createDetailsPanel().getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.some_details"));
        tabs.addTab(AppContext.localization.getTerm("label.Procedure"), null, this.createProcedurePanel().getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_procedure"));
        return tabs;
    }

    private TestCaseDetailPanel createDetailsPanel() {
        // Both ids go to the reader as decimal strings, for example id 12 becomes "12".
        Node detailsNode = ServiceLocator.getReader().getTestcaseDetails(item.getId() + "", itemId + "", AppContext.localization);
        detailsPanel = new TestCaseDetailPanel(this, null, detailsNode, false);
        return detailsPanel;
    }

    private BasePanel createProcedurePanel() {
        String procedure = ServiceLocator.getReader().getTestcaseProcedure(item.getId() + "", itemId + "");
        // The property string is parsed as a short, and a non-numeric value throws
        // NumberFormatException out of the constructor. The grid or plain panel is used only when
        // the value is 2 and the plugin-versions map has the checked entry; any other case gets
        // the editor panel. This property is fetched with the current timetag id, not with itemId.
        if (Short.parseShort(ServiceLocator.getReader().getTestcaseProperty(item.getId() + "", AppContext.currentTimetagId + "")) == 2 &&
                AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            // Within that branch, the rich-text setting selects the step grid; with the setting
            // off, the plain panel is used.
            if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
                procedurePanel = new StepGridPanel(this, item.getId(), procedure, (short) 2, false, false);
            } else {
                procedurePanel = new PlainProcedurePanel(this, item.getId(), procedure, false);
            }
        } else {
            procedurePanel = new TestCaseEditorPanel(this, item.getId(), procedure, false);
        }
        return procedurePanel;
    }
}
