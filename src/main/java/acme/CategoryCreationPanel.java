/*
 * Builds and runs the form that creates a category: a tabbed pane with a details form (name,
 * description, launcher) and a user group tree, above a button bar. submit checks that the name is
 * not empty, that at least one user group is checked and that no category already has the name; a
 * failed check shows an error and leaves the panel open. Once the checks pass, it creates the
 * category, grants the checked groups access, records an audit change and updates the test tree.
 * Every ending after the checks, whether success or database failure, runs cleanup and then
 * PanelNavigator.disposeCreateCategory.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class CategoryCreationPanel extends ResultsTabsPanel
{
	private final FormPanel       detailsForm;				//	Form to set the details
	
	private final UserGroupTree         userGroupTree;				//	Tree to choose user groups from
	
	final private ControlBar     buttonBar = new ControlBar(0L + 1L + 2L, this);					//	Panel with control buttons
	
	public CategoryCreationPanel(RootNodeTabPanel parent, short nodeType)
	{
		super(parent.getTreeTableNode());

		// Prepare the form document.
		StringBuffer rawData = new StringBuffer();
		rawData.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		rawData.append("<form>");
		// The ids 0, 1 and 2 given here are the indexes that submit reads back with getItemValue,
		// so renumbering an item changes what submit reads as name, description or launcher.
		rawData.append("<formItem type=\"string\"            id=\"0\" "
				+ "name=\"" + AppContext.localization.getTerm("label.Name")+"\" value=\"\" "
				+ "readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
		rawData.append("<formItem type=\"html\"              id=\"1\" "
				+ "name=\"" + AppContext.localization.getTerm("label.Description")+"\" value=\"\" "
				+ "readOnly=\"false\" mode=\"edit\"/>");
		rawData.append("<formItem type=\"category_launcher\" id=\"2\" "
				+ "name=\"" + AppContext.localization.getTerm("label.Launcher")+"\" value=\"\" "
				+ "readOnly=\"false\" mandatory=\"true\"/>");
		rawData.append("</form>");
		// The XML declaration is not a node, so the document's first child is the form element,
		// which FormPanel takes as its root.
		Node formNode = CXmlDocumentFactory.createXMLDoc(rawData.toString()).getFirstChild();
		// Prepare the details form panel.
		detailsForm = new FormPanel(this, null, formNode);

		//	Prepare the tree for user groups.

		FilterableTreeNode formTree = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
		
		// indexTree fills both tables from the copied user tree, and the user group tree is built
		// on them; the copy keeps checks made here out of the shared user tree model.
		Hashtable IdToNode = new Hashtable();
		Hashtable visibleNodes = new Hashtable();		
		ObjectTreeManager.indexTree(formTree, IdToNode, visibleNodes);

		userGroupTree = new UserGroupTree(this, formTree, IdToNode, visibleNodes);
				
		//	Prepare a panel for the tree.
		JLabel treeTitle = new JLabel(AppContext.localization.getTerm("warning.content.select_usergroup_you_belong_to", "element.the_category"));
		treeTitle.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		JPanel treePanel = new JPanel(new BorderLayout());	
		treePanel.add(treeTitle, BorderLayout.NORTH);
		treePanel.add(userGroupTree.getPanel(), BorderLayout.CENTER);
		
		//	Prepare the tabbed pane.
		JTabbedPane tpMain = new JTabbedPane();				//	Tabbed pane for the details and the user groups
		tpMain.setFont(AppContext.normalPlainFont);
		tpMain.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
				
		tpMain.setBorder(AppContext.panelBorder);
				
		tpMain.addTab(AppContext.localization.getTerm("label.Details"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),    detailsForm.getRootPanel(),	AppContext.localization.getTerm("tooltip.item._set","label.some_details"));
		tpMain.addTab(AppContext.localization.getTerm("element.User_groups"), null, treePanel,  AppContext.localization.getTerm("tooltip.item._set", "element.the_user_groups"));
		
		// Build the panel.
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		core.add(tpMain, BorderLayout.CENTER);
		core.add(buttonBar.getButtonPanel(),	BorderLayout.SOUTH);
	}
		
	/**
	 * Empties the form, the user group tree and the button panel; each path that closes this panel
	 * calls it just before disposeCreateCategory.
	 */
	public void cleanup()
	{
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true, "[panel crt cat ]  ", "disposing all internal components of CPanel_CreateCategory...");
	
		//TabPanels
		detailsForm.getRootPanel().removeAll();
		userGroupTree.getTreeFactory().getPanel().removeAll();

		//Panels
		buttonBar.getButtonPanel().removeAll();
	}
	
	public void cancel()
	{
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true, "[panel crt cat ]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeCreateCategory();
	}

	public void submit()
	{
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true, "[panel crt cat ]  ", "submit pressed");

		// Look at the details form panel, get the options.
		String name = detailsForm.getItemValue(0);
		// Only an empty string is refused here; the later duplicate check compares the name
		// exactly as entered.
		if (name.length() == 0) {
			CUtils.showErrorMessage(
				core,
				AppSettings.localization.getTerm("error.title.Invalid_name"),
				AppSettings.localization.getTerm("error.content.Empty_name"),
				AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
				0);
			return;
		}

		//	Get selected user groups.
		Vector rightUserGroups = userGroupTree.getTreeFactory().getCheckedIdsOfType((short) 33);
		// The checked nodes of type 33 become the access rights of the new category, so an empty
		// selection stops the creation before anything is written.
		if(rightUserGroups. size() == 0)
		{
			CUtils.showErrorMessage(
				core,
				AppSettings.localization.getTerm("error.title.Missing_selection"),
				AppSettings.localization.getTerm("error.content._Missing_selection", "element.user_group"),
				AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user_group", "element.users"),
				0);
			return;
			
		}
		
				
		// Check there's no other category with this name
		if (ServiceLocator.getReader().countRows("table_category", "category_name", name) > 0)
		{
			CUtils.showErrorMessage(
					core,
					AppSettings.localization.getTerm("error.title.Invalid_name"),
					AppSettings.localization.getTerm("error.content.Item_already_exists"),
					AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
					0);
			return;
		}			
					
		String description = detailsForm.getItemValue(1);
		String launcher = detailsForm.getItemValue(2);
		// A null or empty launcher value falls back to the default jar name.
		if (launcher == null || launcher.equals("")) launcher = "tabular_manual.jar";

		//	Insert the category into the database
		
		int categoryId = ServiceLocator.getInserter().createCategory(name, description, launcher);

		// A result of zero or less from createCategory means the row was not created, and the else
		// branch treats it as an SQL error.
		if (categoryId > 0) {
			//Update user groups access rights
			int resultValue;
			if (rightUserGroups.size() > 0) {					
				resultValue = ServiceLocator.getInserter().addUserGroupsToCategory(rightUserGroups, (""+categoryId));
				// addUserGroupsToCategory returns how many rights it inserted; with three groups
				// checked and a return of 2, the panel prompts for a restart and closes, while the
				// category row already inserted stays in place.
				if (resultValue != rightUserGroups.size()) {
					CTraceUtils.trace((short) 1,AppContext.traceLevel,true, "[panel crt cat ]  ", "number of inserted access rights: "+resultValue+" - should be "+rightUserGroups.size()+" !!!");
					ErrorHandler2.promptRestartOnSqlError();
					cleanup();
					PanelNavigator.disposeCreateCategory();
					return;
				}
				AppContext.selectedRequirements.add(Integer.valueOf(categoryId));
			}
	
			//insert a record in audit tables
			Calendar now = CCalendarUtils.getTimezonedInstance();
			// The audit record carries the current timezoned time, the current user id and the new
			// name; a negative status is handled like the other SQL errors.
			int status = ServiceLocator.getInserter().insertChange ("2", ""+categoryId, CCalendarUtils.calendarToString(now), (""+AppSettings.currentUserId), "1", name); 										  		
			
			if(status < 0)
			{
				CTraceUtils.trace((short) 1,AppContext.traceLevel,true, "[panel crt cat ]  ", "couldn't insert the change!");
				ErrorHandler2.promptRestartOnSqlError();
				cleanup();
				PanelNavigator.disposeCreateCategory();
				return;
			}
			
			// When tree type 7 is read-only the whole content panel reloads; otherwise the new
			// node goes into the local test tree at the index insertIndex finds for its name, is
			// registered with TreeNotifier and is then selected by its unique id.
			if (ServiceLocator.getTreeManager().isReadOnly((short) 7)){
				AppSettings.contentPanel.refresh();
				}
			else {
				System.err.println("===> modifying the model locally to insert a new node...");
				TestNode test = new TestNode((short) 2, categoryId, name);
				FilterableTreeNode fcategoryNode = new FilterableTreeNode(test);			
				FilterableTreeNode runModel = AppContext.testTreeModel;
				runModel.insert(fcategoryNode, TreeNodeUtils.insertIndex(runModel, name, (short) 2));
				//Index the model
				ServiceLocator.getTreeManager();
				TreeNotifier.addNode((short) 7, fcategoryNode);
				AppSettings.contentPanel.selectNode(false,NodeInfo2.uniqueIdFor((short) 2, categoryId),true);	
			}
			
			// Marks type 8 as changed with the "*" value in campaignTreeChangedTypes before the
			// panel closes.
			AppContext.campaignTreeChangedTypes.put((short) 8,"*");			
			cleanup();
			PanelNavigator.disposeCreateCategory();
			return;
		}
		else
		{
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeCreateCategory();
			return;
		}
	}

	/**
	 * @return Returns the buttonbar.
	 */
	public ControlBar getButtonBar() {
		return buttonBar;
	}
	/**
	 * @return Returns the detailsForm.
	 */
	public FormPanel getDetailsForm() {
		return detailsForm;
	}
}
