/*
 * Shows a node's details in a tabbed panel under a header and a permission-dependent toolbar. The
 * Details tab is always present; the Members and Access rights tabs appear only when permissions
 * allow, and the Access rights tab is also left out for item id 10. `AppSettings.stepCount`
 * carries the selected tab index across instances: the change listener writes it, and the
 * constructor restores it. `cleanup` disposes whichever sub-panels were created, while edit
 * tracking and reset involve only the details panel.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

public class TreeTableNodeWrapper extends ResultsTabsPanel implements ChangeListener {
	private final NodeInfo2 item;


	/* components */
	private final JTabbedPane tabbedPane;
	/**
	 * These stay null when their tab is not created, which is why `cleanup` checks each one.
	 */
	private UserGroupDetailPanel detailsPanel;
	private UserGroupPanel membersPanel;
	private SidebarTabsPanel accessRightsPanel;


	public TreeTableNodeWrapper(FilterableTreeNode node) {
		super(node);

		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(AppSettings.panelBorder);

		item = (NodeInfo2) node.getUserObject();

		panelHeaderbar = new HeaderBar(item);
		panelToolbar = createToolbar();
		// Built after `item` is set, because each tab factory reads the item id.
		tabbedPane = createTabbedPane(node);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(panelToolbar.getToolbar(), BorderLayout.NORTH);
		panel.add(tabbedPane, BorderLayout.CENTER);

		core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
		core.add(panel, BorderLayout.CENTER);

		/* everything set-up now */
		tabbedPane.addChangeListener(this);
		try {
			tabbedPane.setSelectedIndex(AppSettings.stepCount);
		} catch (Exception e) { ; }
	}


	private FilterPanel createToolbar() {
		// All 25 slots start at zero, and bits are added only to slots 11 and 9, each only when
		// its permission is held and the item id is not 10.
		long[] permissions = new long[25];
		if (AppSettings.hasPermission(220) && item.getId() != 10) {
			permissions[11] += 8192L;
		}
		if (AppSettings.hasPermission(233) && item.getId() != 10) {
			permissions[9] += 33554432L;
		}
		return new FilterPanel(this, permissions);
	}


	private JTabbedPane createTabbedPane(FilterableTreeNode node) {
		JTabbedPane t = new JTabbedPane();
		t.setFont(AppSettings.normalPlainFont);
		t.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		t.setBorder(AppSettings.properties);
		// Details is always tab 0; later tab positions shift, so without permission 222 the access
		// rights tab becomes index 1.
		t.addTab(AppSettings.localization.getTerm("label.Details"),
					null,
					createDetailsPanel().getPanel(),
					AppContext.localization.getTerm("tooltip.item._get", "label.some_details"));

		if (AppSettings.hasPermission(222)) {
			t.addTab(AppSettings.localization.getTerm("label.Members"),
						null,
						createMembersPanel().getPanel(),
						AppSettings.localization.getTerm("tooltip.item._get", "label.the_members"));
		}

		if (AppSettings.hasPermission(223) && item.getId() != 10) {
			t.addTab(AppSettings.localization.getTerm("label.Access_rights"),
						null,
						createAccessRightsPanel().getPanel(),
						AppSettings.localization.getTerm("tooltip.item._get", "label.the_access_rights"));
		}

		return t;
	}


	private UserGroupDetailPanel createDetailsPanel() {
		/* create entity */
		String xml = ServiceLocator.getReader().getDetailsForm(item.getId() + "",
																		   AppSettings.localization);

		/* prevent editing by users without these permissions */
		if (AppSettings.hasPermission(221) == false) {
			// Without permission 221, the form XML is turned read-only before parsing, so the
			// details panel cannot edit it.
			xml = CConversionUtils.formToReadOnlyForm(xml);
		}

		/* create panel */
		Node itemNode = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
		detailsPanel = new UserGroupDetailPanel(this, null, itemNode);

		return detailsPanel;
	}


	private UserGroupPanel createMembersPanel() {
		/* create model */
		Node root = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getMembers(item.getId() + "")).getFirstChild();

		/* create modifiable tree */
		FilterableTreeNode s = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
		Hashtable re = new Hashtable();
		Hashtable index = new Hashtable();
		// `indexTree` fills both maps from the tree, and the maps are passed to the members panel
		// together with it.
		ObjectTreeManager.indexTree(s, re, index);

		/* create panel */
		membersPanel = new UserGroupPanel(this, null, s, root, re, index);

		return membersPanel;
	}


	private SidebarTabsPanel createAccessRightsPanel() {
		Node users = null, projects = null, requirements = null;

		/* get the relevant data */
		if (item.getId() != 10) {/* non-root node */
			users = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getUserAccessRights(item.getId() + "")).getFirstChild();/* user access rights */
			projects = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getProjectAccessRights(item.getId() + "")).getFirstChild();/* project access rights */
			requirements = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRequirementAccessRights(item.getId() + "")).getFirstChild();/* requirement access rights */
		}
		else {/* root node */
			users = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRootUserAccessRights()).getFirstChild();
			projects = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRootProjectAccessRights()).getFirstChild();
			requirements = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRootRequirementAccessRights()).getFirstChild();
		}

		/* create components */
		accessRightsPanel = new SidebarTabsPanel(this, null, users, projects, requirements);

		return accessRightsPanel;
	}


	@Override
	public void cleanup() {
		// Each panel is disposed only if its tab was created.
		if (detailsPanel != null) detailsPanel.dispose();
		if (membersPanel != null) membersPanel.dispose();
		if (accessRightsPanel != null) accessRightsPanel.dispose();
	}


	@Override
	public HashSet getComponentsBeingEdited() {
		HashSet editFields = new HashSet();

		// Only the details panel's edited components are collected; the other tabs contribute
		// nothing.
		editFields.addAll(detailsPanel.getEditedComponents());

		return editFields;
	}


	@Override
	public void resetComponentsBeingEdited() {
		detailsPanel.reset();
	}


	/* tab change listener implementation */
	@Override
	public void stateChanged(ChangeEvent e) {
		// Storing the index here lets the next wrapper open on the same tab.
		AppSettings.stepCount = ((JTabbedPane) e.getSource()).getSelectedIndex();
	}
}
