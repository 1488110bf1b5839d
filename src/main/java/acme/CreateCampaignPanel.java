/*
 * Builds a two-tab panel for creating a campaign from tests: a details form with a name and a
 * description, and a checkable test tree preloaded with the caller's selection. On submit the name
 * is checked for emptiness and for an existing campaign in the same folder, and the checked tests
 * are read from the tree. The campaign and its test rows are then inserted through the service
 * locator. On success the content panel is refreshed or the new node is inserted into the local
 * campaign tree and selected, a change record is written, and the panel is disposed. Several
 * setters only store values that their paired getters return.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

/**
  * The panel presented to create campaign from a tree of tests
  */

public class CreateCampaignPanel extends ResultsTabsPanel implements TreeNodeSource, TreeHost2
{
	protected TreeFactoryImpl2 treeModel;
	private final FormPanel detailsForm;
	private final ControlBar buttonBar;
	private final CampaignNode folderItem;

	/**
	 * Only setShowingOnlySelectedNodes changes this flag and only getShowingOnlySelectedNodes
	 * reads it.
	 */
	private boolean showingOnlySelectedNodes = false;

	protected FilterableTreeNode rootFilterTreeNode;

	protected String filterId;

	protected String filterName;

	protected boolean filterModified;

	private Vector columns;

	public CreateCampaignPanel(FolderDetailsPanel parent, Hashtable selected, Hashtable flags)
	{
		super(parent.getTreeTableNode());
		// The folder is the user object of the parent's tree-table node; submit uses its id as the
		// campaign's folder and its unique id to find the local tree node, and the cast fails if
		// the node holds another type.
		folderItem = (CampaignNode)treeTableNode.getUserObject();

		buttonBar = new ControlBar(0L + 1L + 2L, this);

		Calendar now = CCalendarUtils.getTimezonedInstance();
		// The default name is a fixed prefix plus the current timezoned time, and the same string
		// also seeds the description.
		String defaultName = "Kalistick_" + CCalendarUtils.calendarToString(now);
		// Item ids 0 and 1 are the keys submit later passes to getItemValue; the name is mandatory
		// and limited to 128 characters.
		Node details = CXmlDocumentFactory.createXMLDoc("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
			"<form>" +
				"<formItem type=\"string\" id=\"0\" name=\"" + AppContext.localization.getTerm("label.Name") + "\" value=\"" + defaultName + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>" +
				"<formItem type=\"html\"   id=\"1\" name=\"" + AppContext.localization.getTerm("label.Description") + "\" value=\"" + defaultName + "\" readOnly=\"false\" mode=\"edit\"/>" +
			"</form>").getFirstChild();
		detailsForm = new FormPanel(this, null, details);

		treeModel = new TreeFactoryImpl2(this);
		treeModel.setSelectStateMode(true);
		FilterableTreeNode model = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
		Hashtable selectedIndex = new Hashtable();
		Hashtable flagIndex = new Hashtable();
		// indexTree fills the two fresh tables from the copied tree before buildTree receives
		// them.
		ObjectTreeManager.indexTree(model, selectedIndex, flagIndex);
		treeModel.buildTree((short) 5, (short) -1, (short) -1, model, selectedIndex, flagIndex);
		Hashtable source = new Hashtable();
		Hashtable flag = new Hashtable();
		// Each key of selected is an Integer test id, turned into the tree's string key and looked
		// up in the node index; ids with no node in the tree are skipped, and found nodes get
		// their value from selected and from flags.
		Enumeration idset = selected.keys();
		while(idset.hasMoreElements())
		{
			int id = ((Integer)idset.nextElement()).intValue();
			String stringKey = NodeInfo2.uniqueIdFor((short) 6, id);
			FilterableTreeNode node = (FilterableTreeNode)treeModel.getNodeIndex().get(stringKey);
			if(node != null)
			{
				source.put(node, selected.get(new Integer(id)));
				flag.put(node, flags.get(new Integer(id)));
			}
		}
		treeModel.setToBeRetestedOnNodes(source);
		treeModel.setWeightOnNodes(flag);
		// Only nodes whose selected value is true form the initial selection; e.g. selected {4:
		// true, 9: false} with both found gives one selected node while both still receive retest
		// and weight values.
		Vector selection = new Vector();
		Enumeration nodes = source.keys();
		while(nodes.hasMoreElements())
		{
			FilterableTreeNode node = (FilterableTreeNode)nodes.nextElement();
			boolean v = ((Boolean)source.get(node)).booleanValue();
			if(v)
			{
				selection.add(node);
			}
		}
		treeModel.setNodesSelectState(selection, (short) 2);

		// The availabilities toggle is switched on before the navigator applies the selected-nodes
		// filter toggle to it.
		treeModel.getTreeLayout().getAvailabilities().setSelected(true);

		PanelNavigator.applySelectedNodesFilterToggle(this, treeModel.getTreeLayout().getAvailabilities());

		// The comparison is strict: with a limit of 50, exactly 50 selected nodes leave the tree
		// unexpanded.
		if(selection.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
		{
			treeModel.expandAllFromRoot();
		}

		JTabbedPane global = new JTabbedPane();
		global.setFont(AppContext.normalPlainFont);
		global.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		global.setBorder(AppContext.panelBorder);
		// tab 0
		global.addTab(AppContext.localization.getTerm("label.Details"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), detailsForm.getRootPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.some_details"));
		global.addTab(AppContext.localization.getTerm("label.Content"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), treeModel.getPanel(), AppContext.localization.getTerm("tooltip.item._set", "label.the_content"));
		// core is inherited from the superclass and is what getPanel3 returns through getCore.
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(global, BorderLayout.CENTER);
		core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void cleanup()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "disposing all internal components of CPanel_CreateCampaign...");
		// Only the children of the three owned panels are removed, so cancel and submit call this
		// immediately before disposing the panel.
		detailsForm.getRootPanel().removeAll();
		treeModel.getPanel().removeAll();
		buttonBar.getButtonPanel().removeAll();
	}

	/**
	  * close the panel without modification
	  */
	@Override
	public void cancel()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeCreateKalistickCampaign();
	}

	/**
	  * inserts the campaign and closes the panel
	  */
	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "submit pressed");

		// Items 0 and 1 are the name and description declared in the constructor's form XML.
		String name = detailsForm.getItemValue(0);
		String description = detailsForm.getItemValue(1);

		if(name.length() == 0)
		{
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Empty_name"), AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
			return;
		}
		// Any existing campaign with this name in the same folder blocks the submit and leaves the
		// panel open for correction.
		if(ServiceLocator.getReader().countMatching("table_camp", "campaign_name", name, "folder_id", "" + folderItem.getId()) > 0)
		{
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Item_already_exists"), AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
			return;
		}

		/* check if exist test selection */
		Vector resources = treeModel.getCheckedIdsOfType((short) 6);
		// With no test checked in the tree, an error is shown and the panel stays open.
		if(resources.size() == 0)
		{
			CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Missing_selection"), AppContext.localization.getTerm("error.content._Missing_selection", "element.test"), AppContext.localization.getTerm("error.resolution._Select_item", "element.some_tests", "element.tests"), 0);
			return;
		}

		// insertCampaign returns the new id; a value of zero or less skips to the SQL error prompt
		// at the end.
		int id = ServiceLocator.getRequirementXmlBuilder().insertCampaign(name, "" + folderItem.getId(), description, "1");
		if(id > 0)
		{
			int inserted = ServiceLocator.getRequirementXmlBuilder().insertCampaignTests(resources, "" + id);

			// A count differing from the number of checked ids is traced and then also falls
			// through to the SQL error prompt.
			if(inserted != resources.size())
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt camp]  ", "number of inserted rows: " + inserted + " - should be " + resources.size() + " !!!");
			}
			else
			{
				// When the tree manager reports this type as read-only, the whole content panel is
				// refreshed instead of patching the local tree.
				if(ServiceLocator.getTreeManager().isReadOnly((short) 8))
				{
					AppSettings.contentPanel.refresh();
				}
				else
				{
					// let's modify locally the model to insert a new node
					System.err.println("===> modifying the model locally to insert a new node...");

					CampaignNode item = new CampaignNode((short) 8, id, name, (short) 0);
					FilterableTreeNode node = new FilterableTreeNode(item);
					FilterableTreeNode localRoot = (FilterableTreeNode)AppContext.campaignNodeIndex.get(folderItem.getUniqueId());
					// The new node goes at the position computed from its name among the children
					// of the folder's local node, then the notifier and the content panel display
					// and select it.
					int index = TreeNodeUtils.insertIndex(localRoot, name, (short) 8);
					localRoot.insert(node, index);
					ServiceLocator.getTreeManager();
					TreeNotifier.addNode((short) 8, node); //let's notify for the display
					AppContext.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 8, id), true);
				}

				Calendar now = CCalendarUtils.getTimezonedInstance();
				// The change record holds the new id, the current timestamp, the current user id
				// and the campaign name.
				ServiceLocator.getRequirementXmlBuilder().insertChange("8", "" + id, CCalendarUtils.calendarToString(now), "" + AppSettings.currentUserId, "1", name);

				cleanup();
				PanelNavigator.disposeCreateKalistickCampaign();
				return;
			}
		}
		// Reached when no id came back or the test rows didn't all insert; the panel is cleaned up
		// and disposed in this case as well.
		ErrorHandler2.promptRestartOnSqlError();
		cleanup();
		PanelNavigator.disposeCreateKalistickCampaign();
	}

	@Override
	public ObjectTreeManager getTreeFactory()
	{
		return treeModel;
	}

	/**
	 * Intentionally empty: columns passed here are dropped, unlike setItems, which stores its
	 * list.
	 */
	@Override
	public void setSelectedColumns(Vector selection)
	{
	}

	@Override
	public boolean getShowingOnlySelectedNodes()
	{
		return showingOnlySelectedNodes;
	}

	public ControlBar getButtonBar()
	{
		return(buttonBar);
	}

	@Override
	public FilterableTreeNode getSelectedNode()
	{
		// Holds whatever selectNode last stored, null until it is called.
		return rootFilterTreeNode;
	}

	@Override
	public String getProjectName()
	{
		// Returns the value stored by setTitle.
		return filterId;
	}

	@Override
	public String getPath()
	{
		// Returns the value stored by setStatus.
		return filterName;
	}

	@Override
	public boolean isEditable()
	{
		// Returns the value stored by setReadOnly.
		return filterModified;
	}

	@Override
	public Vector getItems()
	{
		return columns;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean selected)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt camp]  ", "setting showing only selected nodes...");
		this.showingOnlySelectedNodes = selected;
	}

	public FormPanel getDetailsForm()
	{
		return(detailsForm);
	}

	@Override
	public void selectNode(FilterableTreeNode node)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt camp]  ", "setting rootFilterTreeNode...");
		rootFilterTreeNode = node;
	}

	@Override
	public void setTitle(String title)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "setting filterId to " + title);
		filterId = title;
	}

	@Override
	public void setStatus(String status)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "setting filterName to " + status);
		filterName = status;
	}

	@Override
	public void setReadOnly(boolean readonly)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "setting isFilterModified to " + readonly);
		filterModified = readonly;
	}

	@Override
	public void setItems(Vector list)
	{
		columns = list;
	}

	@Override
	public Component getPanel3()
	{
		// Returns the core panel assembled at the end of the constructor.
		return super.getCore();
	}


}
