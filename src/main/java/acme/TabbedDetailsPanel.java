/*
 * Shows the details of one item as a header bar, a permission-dependent toolbar and tabs. The tabs
 * are Details, then Attachments and Changes when their permissions are held, then Discussion,
 * which is either live or an info label. Each tab's content is XML fetched through
 * ServiceLocator's reader, parsed, and handed as a root node to its panel. The selected tab index
 * is stored in AppContext.taskTabIndex on every change and restored when the next panel is made.
 * The load and refresh methods fetch fresh content on the calling thread and queue a task for the
 * event dispatch thread.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.HashSet;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

public class TabbedDetailsPanel extends ResultsTabsPanel implements Refreshable, ChangeListener
{
    /**
     * Must be set before createTabs, because every create*Panel method reads its id.
     */
    private final SpecNode item;
    final JTabbedPane tabs;
    private TaskDetailPanel detailsTree;
    AttachmentsPanel attachmentsPanel;
    ChangesPanel changesPanel;
    DiscussionPanel discussionPanel;
    /**
     * Stays false until createTabs sets it from the grid setting, the plugin registration and
     * permission 124.
     */
    boolean almEnabled = false;
    
    public TabbedDetailsPanel(FilterableTreeNode p_item)
    {
        super(p_item);

        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(AppContext.headerBorder);

        item = (SpecNode)p_item.getUserObject();

        panelHeaderbar = new HeaderBar(item);
        panelToolbar = createToolbar();

        tabs = createTabs(p_item);
        JPanel innerPanel = new JPanel(new BorderLayout());
        innerPanel.add(panelToolbar.getToolbar(), BorderLayout.NORTH);
        innerPanel.add(tabs, BorderLayout.CENTER);

        core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
        core.add(innerPanel, BorderLayout.CENTER);

        // The listener is added before the saved index is restored, so a restore that changes the
        // selection writes the same index back through stateChanged.
        tabs.addChangeListener(this);
        
        // Attachments and Changes are optional, so the saved index may point past the last tab.
        // JTabbedPane then throws IndexOutOfBoundsException, which is swallowed, and the first tab
        // stays selected.
        try
        {
            tabs.setSelectedIndex(AppContext.taskTabIndex);
        }
        catch (Exception e) {;}
    }
    
    /**
     * With permission 1129 alone, group 6 holds 131072 and group 11 holds 4096. Permission 1173
     * adds 262144 to group 9.
     */
    private FilterPanel createToolbar()
    {
        // one bit mask of toolbar buttons per group
        long permissionsArray[] = new long[25];
        
        if(AppContext.hasPermission(1129))
        {
            permissionsArray[6] += 131072L;
            permissionsArray[11] += 4096L;
        }
        if(AppContext.hasPermission(1173))
            permissionsArray[9] += 262144L;
        
        return new FilterPanel(this, permissionsArray);
    }

    /**
     * Tab indexes depend on permissions. Without 1135, Changes sits at index 1 and Discussion at
     * 2.
     */
    private JTabbedPane createTabs(FilterableTreeNode p_item)
    {
        JTabbedPane tabs = new JTabbedPane();
        tabs.setFont(AppContext.normalPlainFont);
        tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabs.setBorder(AppContext.panelBorder);
        
        tabs.addTab(AppContext.localization.getTerm("label.Details"), null, createDetailsPanel().getPanel(), AppContext.localization.getTerm("tooltip.item._get","label.some_details"));

        
        if(AppContext.hasPermission(1135))
            tabs.addTab(AppContext.localization.getTerm("label.Attachments"),null, createAttachmentsPanel().getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_attachments"));
        
        if(AppContext.hasPermission(103))
            tabs.addTab(AppContext.localization.getTerm("label.Changes"), null, createChangesPanel().getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_changes"));
        
        // The discussion tab is live only when the grid is shown, the ZENRANO_ALM plugin is
        // registered and permission 124 is held. Otherwise it is replaced by an info label, so the
        // tab count does not change.
        almEnabled = AppContext.showGrid && AppContext.pluginVersions.get("ZENRANO_ALM") != null && AppContext.hasPermission(124);
        if(almEnabled)
        {
            ImageIcon exclamation = null;
            // The tab gets an exclamation icon when the discussion status text contains "name",
            // and no icon otherwise.
            if(ServiceLocator.getReader().
                    getDiscussionStatus(""+item.getType(), ""+item.getId(), AppContext.currentUserId, AppContext.localization)
                            .contains("name"))
                exclamation = ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE");
            
            tabs.addTab(AppContext.localization.getTerm("label.Discussion"), exclamation, createDiscussionPanel().getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_discussion"));
        }
        else
        {
            // The first argument is true only when the ZENRANO_ALM plugin is not registered.
            InfoLabel infoLabel = new InfoLabel(AppContext.pluginVersions.get("ZENRANO_ALM")==null,
                                            AppContext.localization.getTerm("ads.info.discussion",AppContext.buildCodeOne),
                                            true,
                                            true);
            
            JPanel innerPanel = new JPanel(new BorderLayout());
            innerPanel.add(infoLabel.getLabel(), BorderLayout.NORTH);
            
            tabs.addTab(AppContext.localization.getTerm("label.Discussion"),
            		null,
                        innerPanel,
                        AppContext.localization.getTerm("tooltip.item._get", "element.the_discussion"));
        }
        
        return tabs;
    }
    
    /**
     * Runs during construction, and the Details tab is always added, so detailsTree is set once
     * the constructor returns.
     */
    private TaskDetailPanel createDetailsPanel()
    {
        String xml = ServiceLocator.getReader().
            getTaskDetails(""+item.getId(), AppContext.localization, ""+AppContext.currentTimetagId);
                
        // Without permission 1130 the XML is converted to a read-only form before it is parsed.
        if (!AppContext.hasPermission(1130)) xml = CConversionUtils.formToReadOnlyForm(xml);

        Node root = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
        detailsTree = new TaskDetailPanel(this, null, root);
        return detailsTree;
    }
    
    /**
     * "27" is the same type code that ChangesPanel and AttachmentsPanel receive as a short.
     */
    private ChangesPanel createChangesPanel()
    {
        String xml = ServiceLocator.getReader().
            getChanges("27", ""+item.getId(), AppContext.localization);
        Node root = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
        changesPanel = new ChangesPanel(this, root, (short)27);
        return changesPanel;
    }

    private DiscussionPanel createDiscussionPanel()
    {    	
        String xml = ServiceLocator.getReader().
            getDiscussion("27", ""+item.getId(), AppContext.currentUserId, AppContext.localization);
         
        Node root = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
        discussionPanel = new DiscussionPanel(this, root);
        return discussionPanel;
    }
    
    /**
     * Fetches two documents, the attachment list and the task's attachment info, and passes their
     * first children to one panel.
     */
    private AttachmentsPanel createAttachmentsPanel()
    {
        String xml1 = ServiceLocator.getReader().
            getAttachments("table_task", "task", ""+item.getId());
        String xml2 = ServiceLocator.getReader().getTaskAttachmentInfo(""+item.getId());
        
        Node root1 = CXmlDocumentFactory.createXMLDoc(xml1).getFirstChild();
        Node root2 = CXmlDocumentFactory.createXMLDoc(xml2).getFirstChild();
        attachmentsPanel = new AttachmentsPanel(
            this, root1, root2, (short)6, (short)27);
        return attachmentsPanel;
    }

    @Override
    public void cleanup() { if (detailsTree != null) detailsTree.clear(); }
    
    /**
     * Returns a set, so a missing field reported twice appears once.
     */
    @Override
    public HashSet getComponentsBeingEdited()
    {
        HashSet result = new HashSet();
        result.addAll(detailsTree.getMissingFields());
        return result;
    }

    @Override
    public void resetComponentsBeingEdited()
    {
        detailsTree.refresh();
    }

    /**
     * Only the field is replaced here. Swapping the new panel into the tabs is left to
     * TabSwitchTask5 on the event dispatch thread.
     */
    public void loadAttachments()
    {
        attachmentsPanel = createAttachmentsPanel();
        SwingUtilities.invokeLater(new TabSwitchTask5(this));
    }
    
    public void loadChanges()
    {
        changesPanel = createChangesPanel();
        SwingUtilities.invokeLater(new TabbedSheetRefresher(this));
    }
    
    /**
     * Rebuilds only the discussion content. The details, attachments and changes are left as they
     * are.
     */
    @Override
    public void refresh()
    {
        discussionPanel = createDiscussionPanel();
        SwingUtilities.invokeLater(new TabSelectTask2(this));
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        AppContext.taskTabIndex = ((JTabbedPane)e.getSource()).getSelectedIndex();
    }

}
