/*
 * Builds a dialog panel that creates a new defect under a folder. It holds four tabs above a
 * button bar: a details form generated as XML, a copied user tree for assignees, a copied SUT tree
 * for where the defect was found, and a second copied user tree for cc recipients. The constructor
 * derives the parent folder id from the panel it was opened from and pre-selects the configured
 * default user and SUT. On submit it validates the input, then writes the defect, its data, status
 * tag, SUT links, user-defined values, change log and cc list in that order. After that it may run
 * a trigger, updates or refreshes the defect tree, and starts a notification thread.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xtrigger.CTriggerStatus;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class CreateDefectPanel3 extends ResultsTabsPanel
{
	/**
	 * Generated form for the fixed and user-defined fields; submit reads every value back from it
	 * by item id.
	 */
	private final FormPanel           detailsPanel;
	/**
	 * Assignee picker over its own copy of the user tree; submit needs at least one checked user
	 * from it.
	 */
	private final TreePanelAdapter    assigneeTree;
	private final TreePanelTab        foundInTree;
	/**
	 * Cc picker over a second, separate copy of the user tree, so its checks never affect the
	 * assignee selection.
	 */
	private final SelectableTreePanel4  ccEmailTree;
	private final ControlBar          buttonPanel;
	/**
	 * Stays -1 unless the source panel is a folder or defect panel; submit sends it as the parent
	 * of the insert and uses it to find the tree node that receives the new defect.
	 */
	private int parentId = -1;
		
		
	/**
	 * For a folder panel the parent is the folder's own node, and for a defect panel it is that
	 * defect's parent node, so the new defect is placed beside the one it was opened from.
	 */
	public CreateDefectPanel3(ResultsTabsPanel ee)
	{
		// The folder case below reads treeTableNode, which is the node handed to the superclass
		// here.
		super(ee.getTreeTableNode());
		
		if(ee instanceof FolderDetailsPanel)
		   parentId = ((NodeInfo2)treeTableNode.getUserObject()).getId();
		else
		if(ee instanceof DefectDetailsPanel)
		   parentId = ((NodeInfo2)((FilterableTreeNode)((DefectDetailsPanel)ee).getTreeTableNode().getParent()).getUserObject()).getId();

		//**** BUTTON PANEL ****
		buttonPanel = new ControlBar(0L + 1L + 2L, this);

		//**** DETAILS PANEL ****
	    StringBuffer buffer = new StringBuffer();
		// Each formItem id is the key that submit later passes to getItemValue, so ids do not
		// follow the numbered sections: name 1, description 2, status 3, severity 4, priority 5,
		// steps 6, reproducibility 7, platform 8, OS 9.
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		buffer.append("<form>");

		// 1. name
		buffer.append("<formItem type=\"string\"         id=\"1\"  name=\""+       AppSettings.localization.getTerm("label.Name")+"\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");

		// 2. description
		buffer.append("<formItem type=\"html\"           id=\"2\"  name=\""+ AppSettings.localization.getTerm("label.Description")+"\" width=\"450\" height=\"110\" value=\"\" readOnly=\"false\" mode=\"edit\"/>");

		// 3. steps to reproduce
		buffer.append("<formItem type=\"html\"           id=\"6\"  name=\""+ AppSettings.localization.getTerm("label.Steps_to_reproduce")+"\" width=\"450\" height=\"70\" readOnly=\"false\" mode=\"edit\"/>");

		// 4. reproducibility
		buffer.append("<formItem type=\"string_choice\"  id=\"7\"  name=\""+ AppSettings.localization.getTerm("label.Reproducibility")+"\" value=\""+ReportFieldUtils.reproducibilityLabel((short)10)+"\" readOnly=\"false\">");
		for(int i=0; i<NumericValues.PRIORITIES_SHORT.length; i++)
			buffer.append("<choice value=\""+ReportFieldUtils.reproducibilityLabel(NumericValues.PRIORITIES_SHORT[i])+"\"/>");
		buffer.append("</formItem>");

		// 5. platform
		if(AppSettings.bugTrackingConfigBackup.doesShowPlatformField(0))
		{
        	// When this field is hidden, submit falls back to the stored 999 code only if the form
        	// returns null for id 8.
        	buffer.append("<formItem type=\"string_choice\"  id=\"8\"  name=\""+  AppSettings.localization.getTerm("label.Platform")+"\" value=\"\" readOnly=\"false\">");
			// Choices are the sorted keys of platformIdsByName; submit maps the chosen key back through
			// the same table, so keys must stay unique.
			Enumeration enumeration = CUtils.sortEnumeration(AppSettings.platformIdsByName.keys());
			while(enumeration.hasMoreElements())
				buffer.append("<choice value=\""+(String)enumeration.nextElement()+"\"/>");
			buffer.append("</formItem>");
		}
		// 6. OS
		if(AppSettings.bugTrackingConfigBackup.doesShowOsField(0))
		{
        	buffer.append("<formItem type=\"string_choice\"  id=\"9\"  name=\""+  AppSettings.localization.getTerm("label.Os")+"\" value=\"\" readOnly=\"false\">");
			// Same pattern as the platform field, using osIdsByName keys and values.
			Enumeration enumeration = CUtils.sortEnumeration(AppSettings.osIdsByName.keys());
			while(enumeration.hasMoreElements())
				buffer.append("<choice value=\""+(String)enumeration.nextElement()+"\"/>");
			buffer.append("</formItem>");
		}

		// 7. status
		buffer.append("<formItem type=\"slider_status_defect\"  id=\"3\" name=\""+AppSettings.localization.getTerm("label.Status")+"\" value=\""+10+"\" parameters=\""+ReportFieldUtils.statusChoices((short) 10)+"\" readOnly=\"false\"/>");

		// 8. severity
		buffer.append("<formItem type=\"slider_string\"  id=\"4\" name=\""+AppSettings.localization.getTerm("label.Severity")+"\" value=\""+20+"\" direction=\""+1+"\" parameters=\""+ReportFieldUtils.severityChoices()+"\" readOnly=\"false\"/>");

		// 9. priority
		buffer.append("<formItem type=\"slider_string\"  id=\"5\" name=\""+AppSettings.localization.getTerm("label.Priority")+"\" value=\""+20+"\" direction=\""+1+"\" parameters=\""+ReportFieldUtils.priorityChoices()+"\" readOnly=\"false\"/>");

		//10. user-defined fields
        buffer.append(ServiceLocator.getReader().buildUserDefinedFormItems((short)10, false, -1, 0, true));

		buffer.append("</form>");

		// The XML declaration is not a DOM child, so the first child of the parsed document is the
		// form element itself.
		Node xmlDoc = CXmlDocumentFactory.createXMLDoc(buffer.toString()).getFirstChild();

		// sort the item elements by position
		ErrorHandler2.sortFormItemsByPosition(xmlDoc);
		detailsPanel = new FormPanel(this, null, xmlDoc);

	    //**** ASSIGNEE TREE PANEL ****
		FilterableTreeNode      currentTreeNodeRoot      = ObjectTreeManager.copyTree((short)1, AppSettings.getUserTreeModel());
		Hashtable               currentTreeNodesByKey    = new Hashtable();
		Hashtable               currentTreeNodesByServer = new Hashtable();
		ObjectTreeManager.indexTree(currentTreeNodeRoot, currentTreeNodesByKey, currentTreeNodesByServer);
		assigneeTree = new TreePanelAdapter(this, currentTreeNodeRoot, currentTreeNodesByKey, currentTreeNodesByServer);
		
		//if a default selection has been set by the user, we pre-select it
		if(AppSettings.applicationConfigBackup.defaultUserId > 0 && AppSettings.applicationConfigBackup.defaultUserAutomaticallySelectedInGUI)
		{
		   CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "pre-selecting assignee "+AppSettings.applicationConfigBackup.defaultUserId+"...");
		   // The key is built from type code 12 and the user id, the same form the index uses; if
		   // selecting or expanding that node throws, the failure is only traced and the tab opens
		   // without the default.
		   String userKey = NodeInfo2.uniqueIdFor((short)12, AppSettings.applicationConfigBackup.defaultUserId);
		   FilterableTreeNode selectedNode = assigneeTree.getTreeFactory().findNodeByKey(userKey);
		   Vector selectedNodes = new Vector();
		   selectedNodes.add(selectedNode);
		   try{
		         assigneeTree.getTreeFactory().setNodesSelectState(selectedNodes, (short)2);
		         assigneeTree.getTreeFactory().expandToNode(selectedNode);
		   }catch(Exception e)
		    {
		        CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[panel crt dfct]  ", "object not visible with current access rights");
		    }
		}
		else
		   if(currentTreeNodesByKey.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
		      assigneeTree.getTreeFactory().expandAll();


	    //**** SUT TREE PANEL ****
		FilterableTreeNode      foundInTreeRoot            = ObjectTreeManager.copyTree((short)2, AppSettings.getSutTreeModel());
		Hashtable               foundInNodesByKey    = new Hashtable();
		Hashtable               foundInNodesByServer = new Hashtable();
		ObjectTreeManager.indexTree(foundInTreeRoot, foundInNodesByKey, foundInNodesByServer);
		foundInTree = new TreePanelTab(this, foundInTreeRoot, foundInNodesByKey, foundInNodesByServer);

		//if a default selection has been set by the user, we pre-select it
		if(AppSettings.applicationConfigBackup.defaultSutId > 0 && AppSettings.applicationConfigBackup.defaultSutAutomaticallySelectedInGUI)
		{
		   CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "pre-selecting SUT "+AppSettings.applicationConfigBackup.defaultSutId+"...");
		   String sutKey = NodeInfo2.uniqueIdFor((short)11, AppSettings.applicationConfigBackup.defaultSutId);
		   FilterableTreeNode selectedNode = foundInTree.getTreeFactory().findNodeByKey(sutKey);
		   Vector selectedNodes = new Vector();
		   selectedNodes.add(selectedNode);
		   try{
		         foundInTree.getTreeFactory().setNodesSelectState(selectedNodes, (short)2);
		         foundInTree.getTreeFactory().expandToNode(selectedNode);
		   }catch(Exception e)
		    {
		        CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[panel crt dfct]  ", "object not visible with current access rights");
		    }
		}
		else
		   if(foundInNodesByKey.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
		      foundInTree.getTreeFactory().expandAll();
		
		
	    //**** CC MAILS TREE PANEL ****
		FilterableTreeNode      currentTreeNodeRootCc      = ObjectTreeManager.copyTree((short)1, AppSettings.getUserTreeModel());
		Hashtable               currentTreeNodesByKeyCc    = new Hashtable();
		Hashtable               currentTreeNodesByServerCc  = new Hashtable();
		ObjectTreeManager.indexTree(currentTreeNodeRootCc, currentTreeNodesByKeyCc, currentTreeNodesByServerCc);
		ccEmailTree = new SelectableTreePanel4(this, currentTreeNodeRootCc, currentTreeNodesByKeyCc, currentTreeNodesByServerCc);
		

	    // Tab order is details, assignees, found-in SUTs, cc recipients.
	    JTabbedPane   tabbedPane = new JTabbedPane();
        tabbedPane.setFont(AppSettings.normalPlainFont);
	    tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
	    tabbedPane.setBorder(AppSettings.panelBorder);
		tabbedPane.addTab(AppSettings.localization.getTerm("label.Details"),     com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), detailsPanel.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));
		tabbedPane.addTab(AppSettings.localization.getTerm("label.Assigned_to"),  com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), assigneeTree.getPanel(),               AppSettings.localization.getTerm("tooltip.item._set", "label.the_author"));
		tabbedPane.addTab(AppSettings.localization.getTerm("label.Found_in"),     com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), foundInTree.getPanel(),                AppSettings.localization.getTerm("tooltip.item._set", "label.the_found_in_suts"));
		tabbedPane.addTab(AppSettings.localization.getTerm("label.CCEmails"), null,                                       ccEmailTree.getPanel(),                AppSettings.localization.getTerm("tooltip.item._set", "label.the_ccemails"));

	    // *** MAIN PANEL ***
	    core = new JPanel(new BorderLayout());
	    core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	    core.add(tabbedPane,                  BorderLayout.CENTER);
	    core.add(buttonPanel.getButtonPanel(),BorderLayout.SOUTH);
	}



	/**
	 * Empties only the details form, the cc tree panel and the button bar. Cancel calls it, and so
	 * does every path in submit that disposes the dialog.
	 */
	@Override
	public void cleanup()
	{
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "disposing all internal components of CPanel_CreateDefect...");
		detailsPanel.getRootPanel().removeAll();
		ccEmailTree.getTreeFactory().getPanel().removeAll();
		buttonPanel.getButtonPanel().removeAll();
	}



	/**
	 * Nothing is written; the panel is emptied before the dialog is disposed.
	 */
	@Override
	public void cancel()
	{
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeSyncDefectDialog();
	}
	


	/**
	 * Validation runs first: mandatory fields, a non-empty name, a unique name, at least one
	 * assignee, then at least one SUT. Each validation failure shows an error and returns with the
	 * dialog still open so the user can correct it. After that, every failed insert after the
	 * first also empties the panel and disposes the dialog.
	 */
	@Override
	public void submit()
	{
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "submit pressed");

		//0. check whether all non-read-only and mandatory fields have a value
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
		Vector missingFields = detailsPanel.getMissingMandatoryFields();
		if(missingFields.size() > 0)
		{
		   // The list's text form is stripped of its brackets and made bold; for example, one
		   // missing "Name" gives the singular message with Name, and two fields give the plural
		   // message with the count 2.
		   CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Operation_impossible"),
				missingFields.size() == 1?AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled",    "<b>"+CTextUtils.removeLeadingAndEndingBrackets(""+missingFields))+"</b>":
				                          AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", missingFields.size()+"", "<b>"+CTextUtils.removeLeadingAndEndingBrackets(""+missingFields))+"</b>",
				      AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
				      JOptionPane.ERROR_MESSAGE);
		   return;
		}
		
		//1.without closing the panel, we check the form for the minimum data
		String        name        = detailsPanel.getItemValue(1);	
		String        description = detailsPanel.getItemValue(2);	
		String        stepsToRepro= detailsPanel.getItemValue(6);	
	    String        reprodLabel = detailsPanel.getItemValue(7);
		String        platform    = detailsPanel.getItemValue(8);
		String        os          = detailsPanel.getItemValue(9);
		String        statusLabel = detailsPanel.getItemValue(3);
		String        severity    = detailsPanel.getItemValue(4);
		String        priority    = detailsPanel.getItemValue(5);

		//1. we check whether the currently selected name is valid
		if(name.length() == 0)
		{
		   CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
		                                      AppSettings.localization.getTerm("error.content.Empty_name"),
		                                      AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
			                                  JOptionPane.ERROR_MESSAGE);
		   return;
		}
		
		//2. we check whether the currently selected name is NOT already in use
		if(ServiceLocator.getReader().countMatchingRows("table_def_int","defect_name", name) > 0)
		{
  		   CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
		                                 AppSettings.localization.getTerm("error.content.Item_already_exists"),
		                                 AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
			                             JOptionPane.ERROR_MESSAGE);
		   return;
		}
		
	    String        version            = AppSettings.currentUserId;

		
		//2.we check whether the currently selected list of users is valid
		Vector userIds = assigneeTree.getTreeFactory().getCheckedIdsOfType((short)12);
		if(userIds.size() == 0)
		{
			CUtils.showErrorMessage(core,
	    	                AppSettings.localization.getTerm("error.title.Missing_selection"),
			                AppSettings.localization.getTerm("error.content._Missing_selection", "element.user"),
			                AppSettings.localization.getTerm("error.resolution._Select_item",   "element.a_user", "element.users"),
	                JOptionPane.ERROR_MESSAGE);
			return;
		}
		//the first selected assignee becomes the default one
		AppSettings.applicationConfigBackup.setDefaultUserId((Integer)userIds.get(0));

		//3.we check whether the currently selected list of suts is valid
		Vector sutIds = foundInTree.getTreeFactory().getCheckedIdsOfType((short)11);
		if(sutIds.size() == 0)
		{
			CUtils.showErrorMessage(core,
							        AppSettings.localization.getTerm("error.title.Missing_selection"),
							        AppSettings.localization.getTerm("error.content._Missing_selection", "element.sut"),
							        AppSettings.localization.getTerm("error.resolution._Select_item",   "element.a_sut", "element.suts"),
							        JOptionPane.ERROR_MESSAGE);
			return;
		}
		//the first selected sut becomes the default one
		AppSettings.applicationConfigBackup.setDefaultSutId((Integer)sutIds.get(0));

		//4. now we create the defect
		int    defectId = ServiceLocator.getInserter().insertDefectWithAssignees(name, ""+parentId, version, userIds);
		if(defectId <= 0)
		{
		    ErrorHandler2.promptRestartOnSqlError();
			return;
		}
		
		
		// Returns the id of the description row, which the status tag and the user-defined values
		// attach to; the reproducibility label is turned back into its code, and platform and OS
		// names are mapped through the same tables that supplied the choices.
		int    descriptionId    = ServiceLocator.getInserter().insertDefectData(""+defectId, description, priority, severity, statusLabel, stepsToRepro, ""+ReportFieldUtils.reproducibilityCode(reprodLabel), 
									                                     platform != null?""+AppSettings.platformIdsByName.get(platform):"999", os != null?""+AppSettings.osIdsByName.get(os):"999", "NULL", "", 
									                                     "0", "1", "", "", "1");
		if(descriptionId <= 0)
		{
		   ErrorHandler2.promptRestartOnSqlError();
		   cleanup();
		   PanelNavigator.disposeSyncDefectDialog();
		   return;
		}
		
			
		// Tags the description row with status code 10, the initial value of the status slider.
		int statusInsertId = ServiceLocator.getInserter().tagDefect(""+descriptionId, "10");
		if(statusInsertId <= 0)
		{
		   ErrorHandler2.promptRestartOnSqlError();
		   cleanup();
		   PanelNavigator.disposeSyncDefectDialog();
		   return;
		}
		
		
		//8. insert all SUT associations
		int sutInsertResults = ServiceLocator.getInserter().linkDefectsToSuts((short)1, ""+defectId, sutIds);
		// Succeeds only if one link is reported per selected SUT; for example, 3 checked SUTs with
		// a return of 2 counts as a failure.
		if(sutInsertResults != sutIds.size())
		{
		   ErrorHandler2.promptRestartOnSqlError();
		   cleanup();
		   PanelNavigator.disposeSyncDefectDialog();
		   return;
		}

		
		// insert all user-defined fields 
		int      currentDefectFieldId = ErrorHandler2.sendFormValues(detailsPanel, ""+descriptionId, false);
		// Only a negative result is treated as failure; zero is accepted.
		if(currentDefectFieldId < 0)
		{
		   ErrorHandler2.promptRestartOnSqlError();
		   cleanup();
		   PanelNavigator.disposeSyncDefectDialog();
		   return;
		}
			

		//9. record the creation of the defect in its status history
		Calendar   cal = CCalendarUtils.getTimezonedInstance();
		int logResult = ServiceLocator.getInserter().insertChange(
		                                            "10",
		                                            ""+defectId,
		                                            CCalendarUtils.calendarToString(cal), "" + AppSettings.currentUserId,
		                                            "1",
		                                            name);
		
		if(logResult < 0)
		{
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't insert the change!");
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeSyncDefectDialog();
			return;
		}		

		//10. handle the list of cc emails
		Vector    ccUserIds = ccEmailTree.getTreeFactory().getCheckedIdsOfType((short)12);
		// The cc step is skipped when nothing is checked; otherwise every checked id must be
		// inserted, or the dialog closes after a restart prompt.
		if(ccUserIds.size() > 0)
		{
	       int insertedCcs = ServiceLocator.getInserter().insertDefectCcEmails(ccUserIds, ""+defectId);
		   if(insertedCcs != ccUserIds.size())
		   {
		      CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "number of inserted cc emails: "+insertedCcs+" - should be " + ccUserIds.size() + " !!!");
		      ErrorHandler2.promptRestartOnSqlError();
			  cleanup();
			  PanelNavigator.disposeSyncDefectDialog();
			  return;
		   }
		}

		//we trigger the onBugCreated() method
		CTriggerStatus ts;
		if(AppSettings.trigger != null)
		{
			// User-defined values with ids of 1000 or more are sorted into per-type tables keyed
			// by the item's level. Html values go into the string table, and unknown types are
			// only traced. A later item with the same level overwrites an earlier one.
			Hashtable integerValues = new Hashtable(), stringValues = new Hashtable(), booleanValues = new Hashtable(), choiceValues = new Hashtable();
			FormItem[] plqs           = detailsPanel.getItems();
			if(plqs != null)
				for(int i=0; i<plqs.length; i++)
					if(plqs[i] != null && plqs[i].getId() >= 1000)
					{
						int    level = plqs[i].getLevel();
						String type  = plqs[i].getType();
						String value = detailsPanel.getItemValue(plqs[i].getId());
						if(type.equalsIgnoreCase("integer"))
							integerValues.put(level, Integer.parseInt(value));
						else
						if(type.equalsIgnoreCase("string"))
							stringValues.put (level, value);
						else
						if(type.equalsIgnoreCase("boolean"))
							booleanValues.put(level, value);
						else
						if(type.equalsIgnoreCase("html"))
							stringValues.put (level, value);
						else
						if(type.equalsIgnoreCase("string_choice"))
							choiceValues.put (level, value);
						else
						   CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "Unknown type");
					}


			// Status, severity and priority are parsed as numbers, so their form values must be
			// numeric strings. The reporter is the user logged in; an unset platform or OS is
			// passed as the stored code 999, the resolution as the stored fix type 1 and the
			// assignee as the first one selected. A new defect has no attachment nor link yet.
			ts = AppSettings.trigger.onBugCreated(defectId, name, description, AppSettings.currentBuildName,
	                              Short .parseShort(statusLabel),
					              platform != null ? (Integer)AppSettings.platformIdsByName      .get(platform) : 999, 
					              os != null ? (Integer)AppSettings.osIdsByName .get(os) : 999,
	                              Short .parseShort(severity),
	                              Short .parseShort(priority),
	                              (short) 1,
	                              (Integer) userIds.get(0),
	                              new Vector(), new Vector(),
	                              stringValues, integerValues, new Hashtable(), booleanValues, choiceValues);
			// On success the trigger's message replaces the name, so the tree node built below
			// shows that text; on failure the name is kept and only a trace is written.
			if(ts.getResult() != 1)
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onBugCreated() returned a failure!");			
			else
				name = ts.getMessage();
		}

		// we put the new node into the project tree
     	if(ServiceLocator.getTreeManager().isReadOnly((short)9))
     	{
     		// When the defect tree is read-only the whole content panel is reloaded; otherwise the
     		// node is built and inserted locally.
     		AppSettings.contentPanel.refresh();
     	}
     	else
     	{
     		System.err.println("===> modifying the model locally to insert a new node...");
     		// Built with the possibly trigger-replaced name and the numeric status, severity and
     		// priority parsed from the form.
     		final DefectTreeNode selectedNode = new DefectTreeNode((short)10, defectId, name, Short.parseShort(statusLabel), Short.parseShort(severity), Short.parseShort(priority), 0, new ArrayList());
     		if(AppSettings.applicationConfigBackup.statisticsDefectsOnRootNodeEnabled || AppSettings.applicationConfigBackup.statisticsDefectsOnFolderNodesEnabled)
    		{
    			// Each count array has one slot per level. The slot matching the defect's value
    			// gets 1, so the node counts itself once per category, and a value not found
    			// leaves the array all zeros. For example, if status 10 sits at index 0 of the
    			// level array, stateCounts becomes 1 followed by zeros.
    			int    stateCounts[] = new int[NumericValues.LEVELS_LONG.length];
    		 	   int    index         = Arrays.asList(NumericValues.LEVELS_LONG).indexOf(Short.parseShort(statusLabel));
    		 	   if(index >= 0)
    		 		  stateCounts[index] = 1;
    		 	selectedNode.setStateCounts(stateCounts);

    		 	int    severityCounts[] = new int[NumericValues.LEVELS_ALT.length];
    		 	index         = Arrays.asList(NumericValues.LEVELS_ALT).indexOf(Short.parseShort(severity));
    		 	if(index >= 0)
    		 		severityCounts[index] = 1;
    		 	selectedNode.setSeverityCounts(severityCounts);

    		 	int    priorityCounts[] = new int[NumericValues.LEVELS_SHORT.length];
    		 	index            = Arrays.asList(NumericValues.LEVELS_SHORT).indexOf(Short.parseShort(priority));
    		 	if(index >= 0)
    		 		priorityCounts[index] = 1;
    		 	selectedNode.setPriorityCounts(priorityCounts);
    		}
     		FilterableTreeNode node = new FilterableTreeNode(selectedNode);
        	// The parent is looked up by a type-3 key built from parentId, and insertIndex finds
        	// the position for the name among that parent's children.
        	FilterableTreeNode parentNode = (FilterableTreeNode)AppSettings.defectNodeIndex.get(NodeInfo2.uniqueIdFor((short)3, parentId));
    		int index = TreeNodeUtils.insertIndex(parentNode, name, (short)10);
    		parentNode.insert(node, index);
    		// The node is registered with the tree manager and then selected by its type-10 key,
    		// so the new defect is shown at once.
    		ServiceLocator.getTreeManager().addNode((short)9, node);
    		AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short)10, defectId), true );
     	}

		// Marks SUT type 11 in sutTreeChangedTypes with "*", whichever tree branch ran above.
		AppSettings.sutTreeChangedTypes.put((short)11, "*");

		// we send the notification email in a separate (background) thread
        String                  emailHost	  = ServiceLocator.getReader().getNotificationHost(""+defectId, "10");
		EmailNotificationThread notifyThread = new EmailNotificationThread(CCalendarUtils.calendarToString(cal), emailHost);
		notifyThread.start();

		// Normal completion ends with the same cleanup and dispose steps as cancel.
		cleanup();
		PanelNavigator.disposeSyncDefectDialog();
	}

	
	public ControlBar getButtonPanel()
	{
		// The bar built in the constructor, the same instance that cleanup empties.
		return buttonPanel;
	}

	
	public FormPanel getDetailsPanel()
	{
		return detailsPanel;
	}
}
