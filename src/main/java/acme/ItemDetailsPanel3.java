/*
 * Builds the detail view for a ReportNode: a header bar, a permission-driven toolbar, and tabs for
 * details, revisions and, with permission 103, changes, each tab filled from XML fetched through
 * ServiceLocator.getReader() with the item id. The selected tab index is shared through
 * AppContext.spareIndexBM: the constructor restores it and stateChanged writes it back, so each
 * new panel opens on the last tab chosen. The details panel made in buildDetailsPanel backs the
 * title and editing-state methods, so those need the tabs built first.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;

import java.awt.BorderLayout;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

public class ItemDetailsPanel3 extends ResultsTabsPanel
	implements ChangeListener
{
	private final ReportNode item;
	private SqlReportDetailsPanel detailsPanel;
	private final int itemId;
	private final String itemName;
	private final JTabbedPane tabs;
	private AttachmentRevisionsPanel revisionsPanel;
	
	/**
	 * Order matters here: item must be set before buildTabs, since buildRevisionsPanel and
	 * buildChangesPanel read the field rather than the node.
	 */
	public ItemDetailsPanel3(FilterableTreeNode node)
	{
		super(node);

		this.core = new JPanel();
		this.core.setLayout(new BorderLayout());
		this.core.setBorder(AppSettings.headerBorder);
	    item = (ReportNode) node.getUserObject();

        panelHeaderbar = new HeaderBar(item);
	    itemId = item.getId();
	    itemName = item.getName();
	    
	    panelToolbar = buildToolbar(node);
	    // The secondary button is enabled only together with the primary one, so it is assumed
	    // present whenever the primary exists.
	    if (panelToolbar.getPrimaryButton() != null) {
	        panelToolbar.getPrimaryButton().setEnabled(true);
	        panelToolbar.getSecondaryButton().setEnabled(true);
	    }
		tabs = buildTabs(node);

		JPanel tmpPanel2 = new JPanel(new BorderLayout());
		tmpPanel2.add(panelToolbar.getPanel(), BorderLayout.NORTH);
		tmpPanel2.add(tabs, BorderLayout.CENTER);
		
		this.core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
		this.core.add(tmpPanel2, BorderLayout.CENTER);
		// The listener is added before the saved index is restored, so the restore itself fires
		// stateChanged and writes the same index back.
		this.tabs.addChangeListener(this);
		
		// The saved index may not fit this panel; e.g. a stored 2 with no Changes tab (permission
		// 103 missing) makes setSelectedIndex throw, which is swallowed and leaves the first tab
		// selected.
		try{
			this.tabs.setSelectedIndex(AppContext.spareIndexBM);
		}
		catch (Exception e){}
	}
	
    private FilterPanel buildToolbar(FilterableTreeNode node) {
        // A fresh array of 25 zeros, so each += or ++ below just sets one flag in its slot before
        // the array is passed to FilterPanel.
        long[] perms = new long[25];
        if (AppContext.hasPermission(1305))
            { perms[9] += 0x8000000L; }
        if (AppSettings.hasPermission(1302))
            { perms[11] += 0x4000L; }
        if (AppContext.hasPermission(1306))
            { perms[16]++; }
        
        FilterPanel panel = new FilterPanel(this, perms);
        return panel;
    }
	
	private JTabbedPane buildTabs(FilterableTreeNode node)
	{
		JPanel panel;
		JTabbedPane niceTabs = new JTabbedPane();
		niceTabs.setFont(AppContext.normalPlainFont);
		niceTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		niceTabs.setBorder(AppContext.panelBorder);
		
		// Tab order is fixed: Details at 0, Revisions at 1, and Changes at 2 when present.
		panel = buildDetailsPanel((ReportNode) node.getUserObject());
		niceTabs.addTab(AppContext.localization.getTerm("label.Details"), null, panel, AppContext.localization.getTerm("tooltip.item._get", "label.some_details"));

	    AttachmentRevisionsPanel xpanel = buildRevisionsPanel();
	    niceTabs.addTab(AppContext.localization.getTerm("label.Revisions"), null, xpanel.getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_revisions"));
	    
	    if (AppContext.hasPermission(103))
	    {
		    ChangesPanel ypanel = buildChangesPanel();
		    niceTabs.addTab(AppContext.localization.getTerm("label.Changes"), null, ypanel.getPanel(), AppContext.localization.getTerm("tooltip.item._get", "label.the_changes"));
	    }

	    return niceTabs;
	}
	
	/**
	 * The parameter shadows the item field; the id and current timetag become strings by
	 * concatenation with "". The new panel is kept in detailsPanel for the title and editing
	 * methods.
	 */
	private JPanel buildDetailsPanel(NodeInfo2 item)
	{
	    Node resultSet = ServiceLocator.getReader().getSqlReportNode("" + item.getId(), AppContext.localization, "" + AppContext.currentTimetagId);
	    
	    detailsPanel = new SqlReportDetailsPanel(this, null, resultSet);
	    return detailsPanel.getPanel();
	}

	private AttachmentRevisionsPanel buildRevisionsPanel()
	{
		Node attachments = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSqlReportDataTags("" + item.getId())).getFirstChild();
        
		revisionsPanel = new AttachmentRevisionsPanel(this, attachments);
		return revisionsPanel;
	}
	
	private ChangesPanel buildChangesPanel()
	{
		Node changesTree = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getChangeHistory("34", "" + item.getId(), AppContext.localization)).getFirstChild();
        
	    ChangesPanel panel = new ChangesPanel(this, changesTree, (short) 34);
    	return panel;
	}
	
	/**
	 * Each panel is disposed only if it was built.
	 */
	public void cleanup()
	{
		if (detailsPanel != null)
			{ detailsPanel.dispose(); }
		
		if (revisionsPanel != null)
			{ revisionsPanel.dispose(); }
	}
	
	public HashSet getComponentsBeingEdited()
	{
		// A new set on each call, so the caller may change it without touching the details panel's
		// own set.
		HashSet components = new HashSet();
		components.addAll(detailsPanel.getComponentsBeingEdited());
		return components;
	}
	
	public void resetComponentsBeingEdited()
	{
		detailsPanel.resetComponentsBeingEdited();
	}

	/**
	 * Stores the index in shared state so the next panel of this type reopens on the same tab.
	 */
	public void stateChanged(ChangeEvent e) {
	    JTabbedPane src = (JTabbedPane)e.getSource();
	    AppContext.spareIndexBM = src.getSelectedIndex();
	}
	
    public String getTitle()
    {
        return detailsPanel.getDescription();
    }
}
