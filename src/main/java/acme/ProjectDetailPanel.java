/*
 * Builds the detail view of one project: a header bar, a toolbar driven by permissions, and tabs
 * for details, managers, attachments and changes. The last three tabs appear only when the user
 * holds the matching permission. Each tab's panel is built from XML fetched through the service
 * reader and parsed down to its first DOM child. The selected tab index is kept in AppContext, so
 * a new project panel opens on the same tab when that index exists. The attachments and changes
 * panels can be rebuilt later, with the follow-up work queued on the Swing event thread.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

public class ProjectDetailPanel extends ResultsTabsPanel implements ListParser, ChangeListener {
    private final SpecNode project;
    private final int projectId;
    private final String projectName;
    final JTabbedPane tabbedPane;
    private ProjectDetailPanel2 detailsPanel;
    private ManagersPanel managersPanel;

    AttachmentsPanel attachmentsPanel;
    ChangesPanel changesPanel;


    public ProjectDetailPanel(FilterableTreeNode treeNode) {
        super(treeNode);

        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(AppSettings.headerBorder);

        project = (SpecNode) treeNode.getUserObject();
        projectId = project.getId();
        projectName = project.getName();
        panelHeaderbar = new HeaderBar(project);
        // The toolbar is built before the tabs and receives this panel as its owner.
        panelToolbar = createToolbar();
        tabbedPane = createTabs(treeNode);

        JPanel core1 = new JPanel(new BorderLayout());
        core1.add(panelToolbar.getToolBar(), BorderLayout.NORTH);
        core1.add(tabbedPane, BorderLayout.CENTER);

        core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
        core.add(core1, BorderLayout.CENTER);

        // The listener is added only after all tabs exist. Otherwise, the automatic selection of
        // the first added tab would overwrite the remembered index before it is read below.
        tabbedPane.addChangeListener(this);
        try {
            // JTabbedPane throws IndexOutOfBoundsException when the remembered index exceeds this
            // panel's tab count. For example, index 3 fails when only Details was added, and the
            // catch leaves the first tab selected.
            tabbedPane.setSelectedIndex(AppContext.projectTabIndex);
        } catch (Exception e) {
            // the remembered tab may not exist for this project
        }
    }

    private FilterPanel createToolbar() {
        // button flags, grouped by index
        long[] buttons = new long[25];
        // Each slot accumulates flag values by addition. With permission 1102, slot 6 ends at 4 +
        // 262144 = 262148 and slot 11 at 2048; slots whose permission is missing stay 0.
        if (AppContext.hasPermission(1102)) {
            buttons[11] += 2048L;
            buttons[6] += 4L;
            buttons[6] += 262144L;
        }
        if (AppContext.hasPermission(1171)) {
            buttons[9] += 131072L;
        }
        if (AppSettings.hasPermission(905)) {
            buttons[20] += 32L;
        }
        return new FilterPanel(this, buttons, (short) 6);
    }


    private JTabbedPane createTabs(FilterableTreeNode treeNode) {
        JTabbedPane tabs = new JTabbedPane();
        tabs.setFont(AppSettings.normalPlainFont);
        tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabs.setBorder(AppSettings.panelBorder);
        // The Details tab is always added, so detailsPanel is set for every instance, and
        // getComponentsBeingEdited and resetComponentsBeingEdited rely on that.
        tabs.addTab(AppContext.localization.getTerm("label.Details"), null, createDetailsPanel().getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.some_details"));
        if (AppContext.hasPermission(1109)) {
            tabs.addTab(AppContext.localization.getTerm("label.Managers"), null, createManagersPanel().getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_project_managers"));
        }
        if (AppContext.hasPermission(1115)) {
            tabs.addTab(AppContext.localization.getTerm("label.Attachments"), null, createAttachmentsPanel().getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_attachments"));
        }
        if (AppSettings.hasPermission(103)) {
            tabs.addTab(AppSettings.localization.getTerm("label.Changes"), null, createChangesPanel().getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_changes"));
        }
        return tabs;
    }

    private ProjectDetailPanel2 createDetailsPanel() {
        String detailsXml = ServiceLocator.getReader().getProjectDetails(project.getId() + "");
        // Without permission 1104, the details form is converted to a read-only form before it is
        // parsed.
        if (!AppContext.hasPermission(1104)) {
            detailsXml = CConversionUtils.formToReadOnlyForm(detailsXml);
        }
        org.w3c.dom.Node detailsNode = CXmlDocumentFactory.createXMLDoc(detailsXml).getFirstChild();
        detailsPanel = new ProjectDetailPanel2(this, null, detailsNode);
        return detailsPanel;
    }


    private ManagersPanel createManagersPanel() {
        String managersXml = ServiceLocator.getReader().getProjectManagers(project.getId() + "");
        Node managersNode = CXmlDocumentFactory.createXMLDoc(managersXml).getFirstChild();
        // The managers panel works on a copy of the shared user tree. That copy is indexed by id
        // and by path into the two tables the panel receives.
        FilterableTreeNode userTree = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
        Hashtable idTable = new Hashtable<>();
        Hashtable pathTable = new Hashtable<>();
        ObjectTreeManager.indexTree(userTree, idTable, pathTable);
        managersPanel = new ManagersPanel(this, null, userTree, idTable, pathTable, managersNode);
        return managersPanel;
    }

    private AttachmentsPanel createAttachmentsPanel() {
        String attachmentsXml = ServiceLocator.getReader().getAttachments("table_project", "project", project.getId() + "");
        Node attachmentsNode = CXmlDocumentFactory.createXMLDoc(attachmentsXml).getFirstChild();

        String attachmentDataXml = ServiceLocator.getReader().getProjectAttachmentData(project.getId() + "");
        Node attachmentDataNode = CXmlDocumentFactory.createXMLDoc(attachmentDataXml).getFirstChild();

        attachmentsPanel = new AttachmentsPanel(this, attachmentsNode, attachmentDataNode, (short) 6, (short) 26);
        return attachmentsPanel;
    }

    private ChangesPanel createChangesPanel() {
        String changesXml = ServiceLocator.getReader().getChanges("26", project.getId() + "", AppContext.localization);
        Node changesNode = CXmlDocumentFactory.createXMLDoc(changesXml).getFirstChild();

        changesPanel = new ChangesPanel(this, changesNode, (short) 26);

        return changesPanel;
    }


    /**
     * Panels whose tab was not added stay null and are skipped.
     */
    @Override
    public void cleanup() {
        if (detailsPanel != null)
            detailsPanel.clearFields();
        if (managersPanel != null)
            managersPanel.clearFields();
        if (attachmentsPanel != null)
            attachmentsPanel.clearFields();
    }

    @Override
    public HashSet getComponentsBeingEdited() {
        HashSet hashset = new HashSet();
        hashset.addAll(detailsPanel.getMissingFields());
        return hashset;
    }

    @Override
    public void resetComponentsBeingEdited() {
        detailsPanel.reload();
    }

    /**
     * The new panel replaces the field at once; any further update is left to the runnable queued
     * on the event thread.
     */
    public void refreshAttachments() {
        attachmentsPanel = createAttachmentsPanel();
        SwingUtilities.invokeLater(new ReportTabRefresher(this));
    }

    public void refreshChanges() {
        changesPanel = createChangesPanel();
        SwingUtilities.invokeLater(new ComponentSwitcher(this));
    }


    /**
     * Always returns an empty Vector, whatever text it is given.
     */
    @Override
    public Vector parseList(String text) {
        return new Vector();
    }

    public int getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        // Stores the new index in shared state, which the constructor of the next project panel
        // reads.
        JTabbedPane source = (JTabbedPane) event.getSource();
        AppContext.projectTabIndex = source.getSelectedIndex();
    }

}
