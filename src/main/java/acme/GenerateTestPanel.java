/*
 * Copies the folder tree below the folder of a FolderDetailsPanel into a destination test folder
 * picked in a tree, and creates one test for each specification or requirement found in each
 * copied folder, linked back to its source. The constructor builds four tabs: the destination
 * tree, a form of default test values, options for folder and test name clashes, and a user-group
 * tree whose checked groups get access rights to newly created folders. submit validates both
 * selections, copies the form values into fields, loads folder and item maps with SQL, creates the
 * top folder with createFolder and hands the rest to the recursive createFolderTree, then
 * refreshes the main test tree and closes the panel. createFolder sets the shared folderCreated
 * flag, and each caller reads it right after the call to decide whether to grant rights.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.LoginScreen;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Passed as host to the destination tree, the user-group tree and the defaults form.
 */
public class GenerateTestPanel extends ResultsTabsPanel implements TreeSpecHost
{
	private final ControlBar buttons;
	private final TreeFactoryImpl2 treePanel;

	private final TreeSelectionPanel userGroupPanel;
	
	/**
	 * The source folder whose subtree is copied; its runtime type, SpecificationNode or
	 * RequirementNode, chooses which maps submit loads and which kind of link createFolderTree
	 * makes for each new test.
	 */
	private final NodeInfo2 folderNode;

	/**
	 * createFolder and createTest only ask whether the rename buttons are selected; when the other
	 * button of the same ButtonGroup is selected, an existing folder is reused and an existing
	 * test is left in place.
	 */
	private final IconRadioButton mergeFolderOption;
	private final IconRadioButton renameFolderOption;
	private final IconRadioButton renameTestOption;
	private final IconRadioButton skipTestOption;

	private final FormPanel defaultsForm;
	/**
	 * Set from the defaults form at the start of each valid submit and read by createTest for
	 * every test it inserts, so they must be filled before createFolderTree runs.
	 */
	private String typeValue;
	private String statusValue;
	private String priorityValue;
	private String canonicalPathValue;
	private String additionalInfoValue;
	private String prerequisitesValue;
	private String testFlags;
	private String testDescription;

	/**
	 * Starts as "1"; submit replaces it with the id attribute of the destination folder's object
	 * XML before any folder is created, and createFolder passes it to every insertCategoryFolder
	 * call.
	 */
	private String objectId = "1";
	
	/**
	 * Written by every createFolder call: true only when a new folder row was inserted, false when
	 * an existing folder is reused or the insert fails. Each later createFolder call overwrites
	 * it, so it must be read immediately after the call it refers to.
	 */
	private boolean folderCreated = false;

	public GenerateTestPanel(FolderDetailsPanel aFolderPanel)
	{
		super(aFolderPanel.getTreeTableNode());
		
		// The tree table node is stored by the parent constructor; its user object must be a
		// NodeInfo2 or this cast throws.
		folderNode = (NodeInfo2)treeTableNode.getUserObject();

		buttons = new ControlBar(0L + 1L + 2L, this);

		treePanel = new TreeFactoryImpl2(this);
		treePanel.setSelectStateMode(true);

		// Only nodes of kind 3 may be chosen as the destination; the same kind is used in submit
		// to find the destination in the main test tree.
		Vector targetRestrictions = new Vector();
		targetRestrictions.add(Short.valueOf((short) 3));
		// The destination tree is built from ObjectTreeManager.copyTree of the application's test
		// tree model; indexTree fills nodes and inverseNodes for the lookups buildTree needs.
		FilterableTreeNode testFolders = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
		Hashtable nodes = new Hashtable();
		Hashtable inverseNodes = new Hashtable();
		ObjectTreeManager.indexTree(testFolders, nodes, inverseNodes);
		treePanel.buildTree((short) 6, (short) - 1, (short) - 1, targetRestrictions, testFolders, nodes, inverseNodes);

		// submit reads the items by id: 13 type (default 1), 10 status (default 10), 1 priority
		// (slider from 0 to 10, default 4), 2 canonical path, 3 additional info and 4
		// prerequisites as HTML.
		String defaultsForm2 =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>" +
			"<formItem type=\"test_type\"             id=\"13\" name=\"" + AppSettings.localization.getTerm("label.Type") + "\" value=\"1\" readOnly=\"false\"/>" +
			"<formItem type=\"slider_status_generic\" id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\""
				+ 10 + "\" parameters=\"" + TestStatusUtils.getStatusLabel( (short) 10 ) + "\" readOnly=\"false\"/>" +
			"<formItem type=\"slider\"                id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"4\" readOnly=\"false\" min=\"0\" max=\"10\"/>" +
			"<formItem type=\"unrestricted_string\"   id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.Canonical_path") + "\" value=\"\"  readOnly=\"false\" helpString=\"" +
				CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.canonical_path")) + "\" />" +
			"<formItem type=\"unrestricted_string\"   id=\"3\"  name=\"" + AppSettings.localization.getTerm("label.Additional_info") + "\" value=\"\"  readOnly=\"false\"/>" +
			"<formItem type=\"html\"                  id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Prerequisites") + "\" value=\"\"  readOnly=\"false\" mode=\"edit\"/>" +
			"</form>";
		// The first child of the parsed document is the form element that FormPanel renders.
		Node defaultGenTestFormDoc = CXmlDocumentFactory.createXMLDoc(defaultsForm2).getFirstChild();
		defaultsForm = new FormPanel(this, null, defaultGenTestFormDoc);

		JPanel optionsPanel = new JPanel(new GridLayout(0, 1));

		JPanel folderOptionsPanel = new JPanel(new GridLayout(0, 1));
		folderOptionsPanel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("label.Generate_option_if_a_folder_with_same_name_exists") + " "));
		ButtonGroup folderOptionGroup = new ButtonGroup();
		mergeFolderOption = new IconRadioButton( AppSettings.localization.getTerm("label.Generate_option_merge_in_existing_folder") );
		// Merging into a same-named folder is preselected; see createFolder.
		mergeFolderOption.setSelected(true);
		mergeFolderOption.setContentAreaFilled(false);
		folderOptionGroup.add(mergeFolderOption);
		folderOptionsPanel.add(mergeFolderOption);

		renameFolderOption = new IconRadioButton( AppSettings.localization.getTerm("label.Generate_option_change_folder_name"));
		renameFolderOption.setContentAreaFilled(false);
		folderOptionGroup.add(renameFolderOption);
		folderOptionsPanel.add(renameFolderOption);

		JPanel testOptionsPanel = new JPanel(new GridLayout(0, 1));
		testOptionsPanel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("label.Generate_option_if_a_test_with_same_name_exists") + " "));
		ButtonGroup testOptionGroup = new ButtonGroup();

		renameTestOption = new IconRadioButton(AppSettings.localization.getTerm("label.Generate_option_change_test_name"));
		// Renaming a clashing test is preselected; see createTest.
		renameTestOption.setSelected(true);
		renameTestOption.setContentAreaFilled(false);
		testOptionGroup.add(renameTestOption);
		testOptionsPanel.add(renameTestOption);

		skipTestOption = new IconRadioButton(AppSettings.localization.getTerm("label.Generate_option_do_not_generate_test"));
		skipTestOption.setContentAreaFilled(false);
		testOptionGroup.add(skipTestOption);
		testOptionsPanel.add(skipTestOption);

		// submit reads the ids of type 33 checked in this tree as the user groups whose access
		// rights go to new folders.
		FilterableTreeNode rootNode = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
		Hashtable userGroupNodes = new Hashtable();
		Hashtable userGroupInverseNodes = new Hashtable();
		ObjectTreeManager.indexTree(rootNode, userGroupNodes, userGroupInverseNodes);
		userGroupPanel = new TreeSelectionPanel(this, rootNode, userGroupNodes, userGroupInverseNodes);

		JLabel warningLabel = new JLabel( AppSettings.localization.getTerm("warning.content.select_usergroup_you_belong_to", "element.the_folder") );
		warningLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel userGroupTab = new JPanel(new BorderLayout());
		userGroupTab.add(warningLabel, BorderLayout.NORTH);
		userGroupTab.add(userGroupPanel.getPanel(), BorderLayout.CENTER);

		optionsPanel.add(folderOptionsPanel);
		optionsPanel.add(testOptionsPanel);

		JPanel optionsTab = new JPanel( new BorderLayout() );
		optionsTab.setBorder( BorderFactory.createEmptyBorder(2, 2, 2, 2) );
		optionsTab.add( optionsPanel, BorderLayout.NORTH );
    		
        JTabbedPane tabs = new JTabbedPane();
        tabs.setFont(AppContext.normalPlainFont);
        tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabs.setBorder(AppContext.panelBorder);
		// Tab order is destination folder, default values, options, user groups; the destination
		// tab carries a warning icon.
		tabs.addTab( AppSettings.localization.getTerm("label.Destination_folder"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), treePanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_destination_folder") );
		tabs.addTab( AppSettings.localization.getTerm("label.Default_values"), null, defaultsForm.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_default_values") );
		tabs.addTab( AppSettings.localization.getTerm("label.Options"), null, optionsTab, AppSettings.localization.getTerm("tooltip.item._set", "label.some_options") );
		tabs.addTab( AppSettings.localization.getTerm("element.User_groups"), null, userGroupTab, AppSettings.localization.getTerm("tooltip.item._set", "element.the_user_groups") );

        // core is the inherited content panel; submit uses it as the parent for error dialogs and
        // the wait cursor.
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(tabs, BorderLayout.CENTER);
        core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Empties the destination tree panel and the button bar; both cancel and submit call it before
	 * PanelNavigator disposes this panel.
	 */
	@Override
	public void cleanup()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel gen test]  ", "disposing all internal components of CPanel_GenerateTest...");

		treePanel.getPanel().removeAll();
		buttons.getButtonPanel().removeAll();
	}

	// processing methods
	@Override
	public void cancel()
	{
		// Closes the panel without writing anything to the database.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel gen test]  ", "cancel pressed");

		cleanup();
		
		PanelNavigator.disposeGenerateTests();
	}

	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel gen test]  ", "submit pressed");

		// Checks run in order, destination first and user groups second; each failure shows an
		// error dialog and returns, leaving the panel open so the user can correct the choice.
		FilterableTreeNode testFolderNode = treePanel.getSelectedNode();
		if( testFolderNode == null )
		{
			CUtils.showErrorMessage(core,
									AppContext.localization.getTerm("error.title.Missing_selection"),
									AppContext.localization.getTerm("error.content._Missing_selection", "element.folder"),
									AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.tests"),
									0 );
			return;
		}

		// get the selected user groups
		Vector userGroupAccessRights = userGroupPanel .getTreeFactory().getCheckedIdsOfType((short)33);
		
		if( userGroupAccessRights.size() == 0 )
		{
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"), AppSettings.localization.getTerm("error.content._Missing_selection", "element.user_group"), AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user_group", "element.users"), 0);
			return;
		}

		// Read once per submit; every test generated in this run gets the same type, status,
		// priority, canonical path, prerequisites and additional info, while its description comes
		// from its source item.
		typeValue = defaultsForm.getItemValue(13);
		statusValue = defaultsForm.getItemValue(10);
		priorityValue = defaultsForm.getItemValue(1);
		canonicalPathValue = defaultsForm.getItemValue(2);
		additionalInfoValue = defaultsForm.getItemValue(3);
		prerequisitesValue = defaultsForm.getItemValue(4);
		testFlags = "0";
		testDescription = "";

		NodeInfo2 destinationNode = (NodeInfo2) testFolderNode.getUserObject();
		// Id 0, the tree's root and its categories (which hold folders only) are rejected as a
		// target; the panel still closes in that case without generating anything.
		if( destinationNode.getId() != 0 && destinationNode.getType() != 1 && destinationNode.getType() != 2 )
		{
			// createFolderTree looks up folders in this map by Integer folder id and reads each
			// entry as a CNameAndIdArrayDescriptor, using name for the folder name and idArray for
			// the child folder ids.
			HashMap folderTree = ServiceLocator.getTreeManager().loadMap( (short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
			// Both stay null when folderNode is neither kind; createFolderTree then copies folders
			// only and never reads them.
			HashMap specificationMap = null;
			HashMap requirementMap = null;
			if(folderNode instanceof SpecificationNode)
			{
				// For specifications, specificationMap holds the specification ids of each folder
				// keyed by folder id, and requirementMap holds a NamePair keyed by specification
				// id, taken from the current revision selected by AppSettings.currentTimetagId.
				specificationMap = ServiceLocator.getTreeManager().loadMap( (short) 1003,
								"SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, specification_name"));
				requirementMap = ServiceLocator.getTreeManager().loadMap( (short) 1008,
								"SELECT table_spec.specification_id, specification_name, specification_description, status, priority FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec#".replaceAll("#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition("" + AppSettings.currentTimetagId)));
			}
			else if(folderNode instanceof RequirementNode)
			{
				// For requirements, the same two maps hold requirement ids per folder and a
				// NamePair per requirement id from the current revision, despite the map names.
				specificationMap = ServiceLocator.getTreeManager().loadMap( (short) 1003,
								"SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, requirement_name"));
				requirementMap = ServiceLocator.getTreeManager().loadMap( (short) 1008,
								"SELECT table_req_int.requirement_id, requirement_name, requirement_description, status, priority FROM table_req_int, table_req_int_data, table_req_int_data_tag WHERE 1=1 #condition_current_revision_reqint#".replaceAll("#condition_current_revision_reqint#", SqlQueryBuilder.requirementDataCondition("" + AppSettings.currentTimetagId)));
			}

			DatabaseSetup.setStudioVisibleWithCursor(true, core);

			// Fills objectId before createFolder runs, since every folder insert uses it.
			String data = ServiceLocator.getReader().getFolderObject( ""+destinationNode.getId() );
			Document doc = CXmlDocumentFactory.createXMLDoc( data );
			objectId = CXmlDocumentFactory.getNodeStringValueFromXPath( doc, "object/@id" );

			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "creating folder " + folderNode.getName() + " in " + destinationNode.getId());
			// The top copy takes the source folder's name; with merge selected and a same-named
			// folder already under the destination, that folder's id comes back and folderCreated
			// stays false.
			int target = createFolder(destinationNode.getId(), folderNode.getName());
			if(target <= 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "coudn't create root folder");
				// A failed top folder ends submit here without disposing the panel.
				return;
			}

			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "destination folder " + target);

			// Rights go only to a folder this run inserted; a merged existing folder keeps its
			// current rights.
			if( folderCreated && userGroupAccessRights.size() > 0 )
			{
				int numberOfInsertedRights = ServiceLocator.getInserter().addUserGroupsToFolder( userGroupAccessRights, ""+target );
				if( numberOfInsertedRights != userGroupAccessRights.size() )
				{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted access rights: " + numberOfInsertedRights + " - should be " + userGroupAccessRights.size() + " !!!");
				}
			}

			// Starts the depth-first copy from the source folder's own entry, so folderTree must
			// contain folderNode's id.
			createFolderTree(folderTree, specificationMap, requirementMap,folderNode.getId(), (CNameAndIdArrayDescriptor) folderTree.get(Integer.valueOf(folderNode.getId())), target, userGroupAccessRights);
			
			LoginScreen.grantFolderAccess();
			
			DatabaseSetup.setStudioVisibleWithCursor(false, core);

			// update UI
			AppContext.contentPanel.refreshTestTreeSelected();
			AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex);
			String type = NodeInfo2.uniqueIdFor((short) 3, destinationNode.getId());

			FilterableTreeNode destination = (FilterableTreeNode) AppSettings.getTestNodeIndex().get( type );
			AppSettings.contentPanel.getTreePanel().getTreeFactory().expandNodeRecursively(destination);
			
			ThreadSafeTreeUtils.selectTreeNode( AppSettings.contentPanel.getTreePanel().getTreeFactory(), type, false );

			// Marks dependent views for reload; course 5 and loadStateFA are included only when
			// the specification lifecycle is enabled, while 4 and 2 are always added.
			if( AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() )
				AppContext.loadStateFA = 1;
			AppSettings.loadStateRequirement = 1;
			AppContext.loadStateEW = 1;
			Vector courses = new Vector();
			if( AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() )
				courses.add( Short.valueOf( (short) 5 ) );
			courses.add( Short.valueOf( (short) 4 ) );
			courses.add( Short.valueOf( (short) 2 ) );
			AppSettings.viewSettings.addThreads( courses );
		}
		else
		{
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "chosen node is not a valid target");
		}

		// Reached for valid and invalid targets alike, so the panel closes either way.
		cleanup();

		PanelNavigator.disposeGenerateTests();
	}

	/**
	 * Depth-first: for each child id of originFolder it creates or reuses a same-named folder
	 * under target, grants rights if new, and recurses; after all subfolders it creates tests for
	 * the items directly in originId. Example: source A holds B and C, B holds D; order is B', D',
	 * tests of D, tests of B, C', tests of C, tests of A. A failed folder, test or link returns
	 * from the current level only, so outer levels go on with their remaining siblings and their
	 * own tests.
	 */
	private void createFolderTree(HashMap folderTree, HashMap specificationMap, HashMap requirementMap, int originId, CNameAndIdArrayDescriptor originFolder,
					int target, Vector userGroupIds)
	{
		if(originFolder.idArray != null)
		{
			for(Iterator iterator = originFolder.idArray.iterator(); iterator.hasNext();)
			{
				int originSubId = ( (Integer) iterator.next() ).intValue();
				// Every child id needs its own folderTree entry to supply the name.
				String folderName = ( (CNameAndIdArrayDescriptor) folderTree.get( Integer.valueOf( originSubId )) ).name;
				int targetSubFolder = createFolder(target, folderName);

				if(targetSubFolder > 0)
				{
					// put rights to this one
					if( folderCreated && userGroupIds.size() > 0 )
					{
						int numberOfInsertedRights = ServiceLocator.getInserter().addUserGroupsToFolder( userGroupIds, ""+targetSubFolder );
						if( numberOfInsertedRights != userGroupIds.size() )
						{
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted access rights: " + numberOfInsertedRights + " - should be " + userGroupIds.size() + " !!!");
						}
					}

					// A child without an entry is not recursed into, so its tests and subfolders
					// are not copied.
					CNameAndIdArrayDescriptor subFolderRecord = (CNameAndIdArrayDescriptor) folderTree.get( Integer.valueOf(originSubId));
					if(subFolderRecord != null)
						createFolderTree(folderTree, specificationMap, requirementMap,originSubId, subFolderRecord, targetSubFolder, userGroupIds);
				}
				else
				{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "coudn't create folder");
					return;
				}
			}
		}

		if(folderNode instanceof SpecificationNode)
		{
			// generate one test per specification of this folder and link them
			CNameAndIdArrayDescriptor folderNodeChildren = (CNameAndIdArrayDescriptor) specificationMap.get( Integer.valueOf( originId ) );
			if(folderNodeChildren != null)
			{
				int newTestId = 0;
				for(Iterator iterator = folderNodeChildren.idArray.iterator(); iterator.hasNext();)
				{
					int originId2 = ( (Integer) iterator.next() ).intValue();
					NamePair namePair = (NamePair) requirementMap.get( Integer.valueOf( originId2 ) );
					// createTest returns the new id when a test was written, 0 when a clash was
					// skipped and -1 on failure; only a positive id is linked.
					newTestId = createTest( target,namePair.name,namePair.description );
					if( newTestId > 0 )
					{
						Vector ids = new Vector();
						ids.add( Integer.valueOf( newTestId ) );

						if( ServiceLocator.getInserter().linkTestsToSpecification( ids, ""+originId2 ) <= 0 )
						{
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "coudn't link specification with new test");
							return;
						}
						
						// Updates coverage data of the source specification now that a test is
						// linked to it.
						ReportStatusPriority.applyCoverageChange(this, core, originId2, true );	
					}
					else if(newTestId == 0)
					{
						// Skipped clashes are only traced and the loop continues with the next
						// item.
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "test already exists");
					}
					else
					{
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "coudn't create test");
						return;
					}
				}
			}
		}
		else if(folderNode instanceof RequirementNode)
		{
			// generate one test per requirement of this folder and link them
			CNameAndIdArrayDescriptor folderNodeChildren = (CNameAndIdArrayDescriptor) specificationMap.get( Integer.valueOf( originId ) );
			if(folderNodeChildren != null)
			{
				int newTestId = 0;
				for(Iterator iterator = folderNodeChildren.idArray.iterator(); iterator.hasNext();)
				{
					int originId2 = ( (Integer) iterator.next() ).intValue();
					NamePair namePair = (NamePair) requirementMap.get( Integer.valueOf(originId2));
					newTestId = createTest( target, namePair.name, namePair.description);
					if( newTestId > 0 )
					{
						Vector ids = new Vector();
						ids.add( Integer.valueOf( newTestId ) );
						// Each requirement gets its own one-element id vector, so links are made
						// one test at a time.
						if( ServiceLocator.getInserter().insertRequirementTestLink( 0, ids, ""+originId2 ) <= 0 )
						{
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "coudn't link requirement with new test");
							return;
						}

						// Synchronization runs only when the first requirement selection setting
						// equals "Integrated".
						if( AppSettings.requirementConfigBackup.requirementSelection[0].equals("Integrated") )
						{
							RequirementUtils.syncRequirement(this, core, originId2, true);
						}
					}
					else if(newTestId == 0)
					{
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "test already exists");
					}
					else
					{
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel gen test]  ", "coudn't create test");
						return;
					}
				}
			}
		}
	}

	/**
	 * Creates a folder, or reuses an existing one with the same name.
	 * 
	 * @param parentId Id of the parent folder.
	 * @param folderName Name of the folder.
	 * @return -1 if an error occured, id of the new or existing folder otherwise.
	 */

	private int createFolder(int parentId, String folderName)
	{
		// Reset first so that every return path that inserts nothing leaves it false.
		folderCreated = false;

		// A positive result is the id of a folder with this name whose folder_id_2 equals
		// parentId, which means a name clash.
		int result = ServiceLocator.getReader().findExistingId("table_folder", "folder_name", folderName, "folder_id_2", "" + parentId );

		if( result > 0 )
		{
			if( renameFolderOption.isSelected() )
			{
				// The renamed folder is placed under the same parent as the clashing one.
				String newFolderName = UniqueNameGenerator.makeCopyName( "table_folder", "folder_name", "folder_id_2", folderName, parentId );

				int newFolderId = ServiceLocator.getInserter().insertCategoryFolder( newFolderName, ""+parentId, objectId, "" );
				
				if( newFolderId <= 0 )
				{
					return -1;
				}
				else
				{
					folderCreated = true;
					return newFolderId;
				}
			}
			else
			{
				// Merge: the existing folder's id is returned and folderCreated stays false, so
				// callers grant no rights and new subfolders and tests go into it.
				return result;
			}
		}
		else
		{
			int newFolderId = ServiceLocator.getInserter().insertCategoryFolder( folderName, ""+parentId, objectId, "" );
			
			if( newFolderId <= 0 )
			{
				return -1;
			}
			else
			{
				folderCreated = true;
				return newFolderId;
			}
		}
	}

	
	
	/**
	 * Returns the new test id, 0 when a same-named test exists under parentId and skip is
	 * selected, or -1 when an insert fails. Each test is written in three steps: insertTest
	 * creates the row, insertTestContent stores a revision holding the form defaults and the given
	 * description, and tagTest tags that revision with "10".
	 */
	private int createTest(int parentId, String name, String description)
	{
		int testId;
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "creating test " + name + " in " + parentId + "...");

		if(ServiceLocator.getReader().findExistingId("table_test", "test_name", name, "folder_id", "" + parentId) > 0)
		{
			if(renameTestOption.isSelected())
			{
				// make unique test case name
				int result2 = 0;
				int testId2;

				// The clash check and the copy name both compare test_name within folder_id equal
				// to parentId.
				String newName = UniqueNameGenerator.makeCopyName("table_test", "test_name", "folder_id", name, parentId);
				
				testId2 = ServiceLocator.getInserter().insertTest(newName, "1000", AppSettings.currentUserId, "NULL", "" + parentId);
				
				if(testId2 <= 0){
					return -1;
				}

				// result2 is the revision id that tagTest needs, not a test id.
				result2 = ServiceLocator.getInserter().insertTestContent("" + testId2, statusValue, "0", typeValue, priorityValue, canonicalPathValue,description, prerequisitesValue, additionalInfoValue, "0", testFlags, testDescription,"1");				
				if(result2 <= 0){
					return -1;
				}

				if(ServiceLocator.getInserter().tagTest("" + result2, "10")<=0)
				{
					return -1;
				}
				return testId2;
			}
			else
			{
				// leave original test case if one with same name exists
				return 0;
			}
		}
		testId = ServiceLocator.getInserter().insertTest(name, "1000", AppSettings.currentUserId, "NULL", "" + parentId);			
		if(testId <= 0){
			return -1;
		}
				
		int revisionId = ServiceLocator.getInserter().insertTestContent("" + testId, statusValue, "0", typeValue, priorityValue, canonicalPathValue,description, prerequisitesValue, additionalInfoValue, "0", testFlags, testDescription,"1");				
		if(revisionId <= 0){
			return -1;
		}

		if(ServiceLocator.getInserter().tagTest("" + revisionId, "10")<=0)
		{
			return -1;
		}

		// Only tests created under their source name get a change record, stamped with the current
		// time from CCalendarUtils and the current user.
		Calendar now = CCalendarUtils.getTimezonedInstance();
		ServiceLocator.getInserter().insertChange("6", ""+testId, CCalendarUtils.calendarToString(now), ""+AppSettings.currentUserId, "121","");
		return testId;
	}

	public ControlBar getButtonPanel()
	{
		return buttons;
	}

	/**
	 * Hands the destination tree to callers that expect the host's tree factory.
	 */
	@Override
	public ObjectTreeManager getTreeFactory()
	{
		return treePanel;
	}

	/**
	 * This panel uses neither column selection nor the selected-only filter; these callbacks
	 * ignore their input and report false.
	 */
	@Override
	public void setSelectedColumns(Vector aSelectedColumns)
	{
	}

	@Override
	public boolean getShowingOnlySelectedNodes()
	{
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean aShowingOnlySelectedNodes)
	{
	}
}
