package acme;

import com.zenrano.xagent.launcher.CLauncherUtils;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The panel to merge several campaign sessions into one.
 */
public class MergeCampaignSessionsPanel extends ResultsTabsPanel implements ActionListener
{
	/** The destination folder chooser.
	 * It is only created when the selected sessions belong to several campaigns.
	 */
	private SessionPanelWrapper	campaignTree;

	private final ControlBar	buttonBar;

	private IconRadioButton		keepIndividualButton;
	private IconRadioButton		mergeResultsButton;
	private IconRadioButton		latestButton;
	private IconRadioButton		bestButton;
	private IconRadioButton		worstButton;

	// 1: keep individual results, 2: merge (latest), 3: merge (best), 4: merge (worst)
	private short mergeMode = 1;

	SessionResultsPanel node;
	Vector sessionIds, campaignIds;

	public MergeCampaignSessionsPanel(SessionResultsPanel n)
	{
		super(n.getTreeTableNode());

		node = n;
		NodeInfo2 nodeData = (NodeInfo2)treeTableNode.getUserObject();
		Vector nodes = AppSettings.contentPanel.getCampaignTree().getTreeFactory().getSelectedNodes();
		sessionIds = new Vector();
		campaignIds = new Vector();
		for (int i = 0; i < nodes.size(); i++)
		{
			FilterableTreeNode leaf = (FilterableTreeNode) nodes.get(i);
			CampaignNode nd = (CampaignNode)leaf.getUserObject();
			// Only nodes of type 9 add a session id. The parent of every selected node is still
			// checked, so a selected sub-folder adds its campaign without adding a session.
			if (nd.getType() == 9)
			{
				sessionIds.add(""+nd.getId());
			}
			CampaignNode upperNd = (CampaignNode)((FilterableTreeNode) leaf.getParent()).getUserObject();
			// When the parent is not a campaign (type 8), one more level up is tried; anything
			// deeper adds no campaign.
			if (upperNd.getType() != 8)
			{
				// look one more level up, it means we have selected one or more of the session's sub-folders!
				upperNd = (CampaignNode)((FilterableTreeNode) leaf.getParent().getParent()).getUserObject();
			}
			if (upperNd.getType() == 8)
			{
				if (!campaignIds.contains(""+upperNd.getId())) campaignIds.add(""+upperNd.getId());
			}
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ",
				"Input sessions "+sessionIds);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ",
				"Input campaigns "+campaignIds);

		// The campaign tree and its destination tab exist only when the selection spans several
		// campaigns; cleanup and submit test the same condition before using them.
		buttonBar = new ControlBar(0L + 1L + 2L, this);

		// If multiple campaigns are selected --> we create a tab to choose a destination folder
		if (campaignIds.size()>1)
		{
			String parentId = ServiceLocator.getReader().getParentFolderId(n.getParentId());
			FilterableTreeNode root = ObjectTreeManager.copyTree((short) 8, AppSettings.getCampaignTreeModel());
			Hashtable objectTable = new Hashtable();
			Hashtable sortedObjectTable = new Hashtable();
			ObjectTreeManager.indexTree(root, objectTable, sortedObjectTable);
			campaignTree = new SessionPanelWrapper(this, root, objectTable, sortedObjectTable, parentId);
		}

		// The options panel
		JTabbedPane optionsPanel = new JTabbedPane();
		optionsPanel.setFont(AppSettings.tabFont);
		optionsPanel.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		optionsPanel.setBorder(AppSettings.tabBorder);
		if (campaignIds.size()>1)
			optionsPanel.addTab(AppSettings.localization.getTerm("label.Destination_folder"),
					null, campaignTree.getPanel(),
					AppSettings.localization.getTerm("tooltip.item._set", "label.the_destination_folder"));
		optionsPanel.addTab(AppSettings.localization.getTerm("label.Options"), null, createOptionsPanel(),
				AppSettings.localization.getTerm("tooltip.item._set", "label.some_options"));
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		core.add(optionsPanel, BorderLayout.CENTER);
		core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
		core.setPreferredSize(new CDimension(AppSettings.scaleX, 600, 500));
	}

	// builds the tab with the options on how the results are merged
	private JPanel createOptionsPanel()
	{
		JPanel result = new JPanel(new BorderLayout());
		result.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		ButtonGroup group = new ButtonGroup();
		ButtonGroup subGroup = new ButtonGroup();
		JPanel nopanel = new JPanel(new BorderLayout());
		JPanel preresultsPanel = new JPanel(new BorderLayout());
		JPanel resultsPanel = new JPanel(new BorderLayout());
		JPanel optionsPanel = new JPanel(new GridLayout(0,1));
		optionsPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10,20,5,5),
				BorderFactory.createTitledBorder(" "
						+ AppSettings.localization.getTerm("label.Conflicts_resolution_method") + " ")));

		keepIndividualButton = new IconRadioButton(AppSettings.localization.getTerm("label.Keep_individual_results"));
		keepIndividualButton.setContentAreaFilled(false);
		keepIndividualButton.addActionListener(this);
		group.add(keepIndividualButton);

		mergeResultsButton = new IconRadioButton(AppSettings.localization.getTerm("label.Merge_results"));
		mergeResultsButton.setSelected(true);
		mergeResultsButton.setContentAreaFilled(false);
		mergeResultsButton.addActionListener(this);
		group.add(mergeResultsButton);

		latestButton = new IconRadioButton(AppSettings.localization.getTerm("label.Conflict_latest"));
		latestButton.setSelected(true);
		latestButton.setContentAreaFilled(false);
		latestButton.setEnabled(true);
		subGroup.add(latestButton);

		bestButton = new IconRadioButton(AppSettings.localization.getTerm("label.Conflict_best"));
		bestButton.setEnabled(true);
		bestButton.setContentAreaFilled(false);
		subGroup.add(bestButton);

		worstButton = new IconRadioButton(AppSettings.localization.getTerm("label.Conflict_worst"));
		worstButton.setEnabled(true);
		worstButton.setContentAreaFilled(false);
		subGroup.add(worstButton);

		optionsPanel.add(latestButton);
		optionsPanel.add(bestButton);
		optionsPanel.add(worstButton);
		nopanel.add(keepIndividualButton);
		preresultsPanel.add(mergeResultsButton, BorderLayout.NORTH);
		preresultsPanel.add(optionsPanel, BorderLayout.CENTER);
		resultsPanel.add(preresultsPanel, BorderLayout.NORTH);
		result.add(nopanel, BorderLayout.NORTH);
		result.add(resultsPanel, BorderLayout.CENTER);

		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Disabling the sub-options only affects the UI; submit reads keepIndividualButton first,
		// so a merge option left selected is ignored.
		if (e.getSource() == keepIndividualButton) // then disable options on how to merge the results
		{
			latestButton.setEnabled(false);
			bestButton.setEnabled(false);
			worstButton.setEnabled(false);
		}
		else if (e.getSource() == mergeResultsButton) // then enable other options
		{
			latestButton.setEnabled(true);
			bestButton.setEnabled(true);
			worstButton.setEnabled(true);
		}
	}




	@Override
	public void cleanup()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ",
				"disposing all internal components of CPanel_CopyCampaignSession...");
		if (campaignTree != null)
		{
			campaignTree.getTreeFactory().getPanel().removeAll();
		}
		buttonBar.getButtonPanel().removeAll();
	}



	/** Overriding ResultsTabsPanel
	 */
	@Override
	public void cancel()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeMergeCampaignSessions();
	}

	/** Overriding ResultsTabsPanel
	 */
	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ", "submit pressed");

		// Get the options
		mergeMode = 1; // default behaviour
		// The merge mode is read from the buttons on every submit, so the field default does not
		// matter.
		if (keepIndividualButton.isSelected())
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ", "option: KEEP_INDIVIDUAL_RESULTS");
			mergeMode = 1;
		}
		else
		{
			if (latestButton.isSelected())
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ", "option: MERGE_RESULTS_LATEST");
				mergeMode = 2;
			}
			else if (bestButton.isSelected())
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ", "option: MERGE_RESULTS_BEST");
				mergeMode = 3;
			}
			else if (worstButton.isSelected())
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ", "option: MERGE_RESULTS_WORST");
				mergeMode = 4;
			}
		}

		// Get the selected node from the panel
		int destCampId = -1, campId = -1;
		// With several campaigns a destination folder is required; with none, both ids stay -1 and
		// mergeSessions goes down the new-campaign path with destID -1.
		if (campaignIds.size() > 1)
		{
			FilterableTreeNode nd = campaignTree.getTreeFactory().getChosenNode();
			if (nd == null)
			{
				String dialogContent = AppSettings.localization.getTerm("error.content._Missing_selection", "element.campaign_session");
				String dialogTitle =  AppSettings.localization.getTerm("error.title.Missing_selection");
				String resolution = AppSettings.localization.getTerm("error.resolution._Select_item",
						"element.a_folder",
						"element.campaigns");
				CUtils.showErrorMessage(core, dialogTitle, dialogContent, resolution, 0);
				return;
			} else
			{
				destCampId = ((CampaignNode)nd.getUserObject()).getId();
			}
		}
		else if (campaignIds.size() == 1)
		{
			campId = Integer.parseInt((String)campaignIds.get(0));
		}

		// Then merge the sessions under the option to merge individual results into one
		DatabaseSetup.setStudioVisibleWithCursor(true, core);
		int sessionId = mergeSessions(destCampId, campId, sessionIds);
		DatabaseSetup.setStudioVisibleWithCursor(false, core);

		// If merging the sessions was successful, then refresh the corresponding campaign, and select the new session
		if (sessionId > 0)
		{
			// refresh the tree
			AppSettings.contentPanel.refresh();

			// select the session
			String id = NodeInfo2.uniqueIdFor((short) 9, sessionId);
			FilterableTreeNode o = (FilterableTreeNode)AppSettings.getCampaignNodeIndex().get(id);
			// The new session may not be in the node table even after a refresh; then selecting it
			// is skipped.
			if (o != null)
			{
				boolean extendActionSelection = false; // we don't want to multi-select
				ThreadSafeTreeUtils.selectTreeNode(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), id, extendActionSelection);
			}
		}

		// cleanup
		cleanup();
		PanelNavigator.disposeMergeCampaignSessions();
	}


	public ControlBar getButtonBar()
	{
		return buttonBar;
	}


	/** Merges all the sessions in the given vector into one new campaign session, created either
	 *  in a new campaign under the given destination folder or in the given campaign.
	 *  Returns the id of the merged campaign session that was generated, or -1 on error.
	 */
	private int mergeSessions(int destID, int intoCampaignID, Vector sids)
	{
		// GET ALL DISTINCT SUT ids
		// At the end of this, we should have all the SUT ids corresponding to the selected campaign sessions
		Vector suts = new Vector();
		for (int i = 0; i < sids.size(); i++)
		{
			// Integer.parseInt throws if the stored SUT id is missing or not numeric, and that
			// exception leaves this method.
			int sutId = Integer.parseInt(ServiceLocator.getReader().getSessionSutId((String)sids.get(i)));
			// autoboxing makes contains compare Integer values, so each SUT is listed only once.
			if (!suts.contains(sutId)) suts.add(sutId);
		}

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ",
				"SUTs identified from all the source sessions: "+suts);

		// check the number of SUTs
		int targetSutId = -1;
		// check the number of SUTs taking part in the merge
		if (suts.size() > 1)
		{
			// SEVERAL DIFFERENT SUTS!
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel mrg sess]  ",
					"There are several different SUTs in the source sessions");
			Hashtable sutNames = new Hashtable();
			String[] sutAsStrings = new String[suts.size()];
			for (int i = 0; i < suts.size(); i++)
			{
				try
				{
					int sutId = ((Integer)suts.get(i)).intValue();
					// get sut properties from tree
					String uniqueId = NodeInfo2.uniqueIdFor((short) 11, sutId);
					SutNodeData data = (SutNodeData) ((FilterableTreeNode) AppSettings.getSutNodeIndex().get(uniqueId)).getUserObject();
					String name = data.getName() + " " + data.getVersion(); // Get SUT name and version
					sutAsStrings[i] = name;
					// Two SUTs with the same name and version map to one key, and the later id
					// wins.
					sutNames.put(name, new Integer(sutId));
				}
				catch (Exception e)
				{
					// could not find the sut
					sutAsStrings[i] = "-";
					// SUTs whose name cannot be found all share the "-" entry with id -1; choosing
					// it, or cancelling the dialog, makes the method return -1 below.
					if (sutNames.get("-") == null)
					{
						sutNames.put("-", new Integer(-1));
					}
				}
			}
			// open a dialog box and let the user choose
			String chosenSut = (String) JOptionPane.showInputDialog(null,
					AppSettings.localization.getTerm("label._Need_to_select_an_object_for_merged_session",
							"element.suts",
							"element.sut"),
					AppSettings.localization.getTerm("window_title.Merge_campaign_sessions"),
					JOptionPane.QUESTION_MESSAGE,
					null, sutAsStrings, sutAsStrings[0]);
			if (chosenSut!=null)
			{
				targetSutId = ((Integer)sutNames.get(chosenSut)).intValue();
			} else
			{
				// the user pressed CANCEL -> nothing to do!
			}
		}
		else
		{
			// Only one SUT
			int sutId = ((Integer)suts.get(0)).intValue();
			targetSutId = sutId;
		}

		if (targetSutId < 0)
		{
			// SUT not choosen or null --> there was an error
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel mrg sess]  ", "couldn't select a SUT");
			return -1;
		}


		int objId = -1, campaignId = -1;
		// A negative intoCampaignID means several campaigns were selected, so a new campaign is
		// created under destID; otherwise the session goes into the single existing campaign.
		if (intoCampaignID<0)
		{
			// Create a new campaign in the tree, and put campaign session into the campaign
			// campaign name: merge of all selected campaigns

			// The new campaign contains all campaign agents found in the selected campaigns
			Vector allAgentIds = new Vector();
			for (int i = 0; i < campaignIds.size(); i++)
			{
				String campXml = ServiceLocator.getReader().getCampaignAgentsXml((String)campaignIds.get(i));
				Document d = CXmlDocumentFactory.createXMLDoc(campXml);
				NodeList agents = CXmlDocumentFactory.getNodeObjListFromXPath(d.getFirstChild(), "object/@id");
				for (int j = 0; j < agents.getLength(); j++)
				{
					// Agent ids are added without checking for duplicates, so an agent used by
					// several campaigns is passed once per campaign.
					allAgentIds.add(new Integer(agents.item(j).getNodeValue()));
				}
			}

			// The generated names are cut to 128 characters; when a name clash occurs, the base is
			// first cut to 113 so that makeNewName has room to add a unique suffix.
			String newCampaignName = CTextUtils.left("merged "+campaignIds, 128);
			// if the campaignName already exists in the parent folder, then make then added name unique!
			int matchingRecords = ServiceLocator.getReader().countWhereTwo(
					"table_camp", "campaign_name", newCampaignName,
					"folder_id", ""+destID);
			if (matchingRecords > 0)
			{
				/* Get an unique campaign name. */
				newCampaignName = UniqueNameGenerator.makeNewName(
						"table_camp", "campaign_name",
						"folder_id", CTextUtils.left(newCampaignName, 113), destID);
			}

			String desc = "Campaign automatically merged from campaigns "+campaignIds;
			campaignId = ServiceLocator.getInserter().insertCampaign(newCampaignName, ""+destID, desc, "1");
			if (campaignId<=0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel mrg sess]  ",
						"couldn't create campaign: "+campaignId);
				return -1;
			}

			// And we put the unique agents in the unique agentId vector
			int resultInsert = ServiceLocator.getInserter().insertCampaignTests(allAgentIds, ""+campaignId);
			if (resultInsert <= 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel mrg sess]  ",
						"number of inserted rows: "+resultInsert+" - should be "+allAgentIds.size()+" !!!");
				return -1;
			}

		}
		else
		{
			// Only one campaign is involved: the merged session goes into it
			campaignId = intoCampaignID;
		}

		// creating the session
		String campaignSessionName = CTextUtils.left("merged "+sids, 128);
		// Whatever launch mode the source sessions had, the merged session is always created with
		// launch mode 3.
		objId = ServiceLocator.getInserter().insertCampaignSession(campaignSessionName, ""+campaignId, AppSettings.currentUserId,
							""+targetSutId, null,
							"3",  // whichever it is, we force the launch mode
							"1", "NULL", "NULL", "1");
		if (objId <= 0)
		{
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel mrg sess]  ",
					"SQL error: check SQL access to the database !");
			return -1;
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ",
				"inserted campaign session id: "+objId);

		// Then set timestamp to minimum of start time and maximum of stop time
		Calendar s = null;
		Calendar e = null;
		for (int i = 0; i < sids.size(); i++)
		{
			Calendar sa = CCalendarUtils.stringToCalendar(
					ServiceLocator.getReader().getSessionStartDate(""+(String)sids.get(i)));
			Calendar so = CCalendarUtils.stringToCalendar(
					ServiceLocator.getReader().getSessionStopDate(""+(String)sids.get(i)));
			// The merged session spans from the earliest start to the latest stop across all
			// sources; missing or unparsable dates are skipped, and if none parse, that date is
			// not updated.
			if ((s==null && sa!=null)||(s!=null && sa!=null && sa.before(s)))
			{
				s = sa;
			}
			if ((e==null && so!=null)||(e!=null && so!=null && so.after(e)))
			{
				e = so;
			}
		}
		if (s!=null)
			ServiceLocator.getUpdater().setDate(objId, CCalendarUtils.calendarToString(s), "table_sess", "campaign_session_id", "campaign_session_startDate");
		if (e!=null)
			ServiceLocator.getUpdater().setDate(objId, CCalendarUtils.calendarToString(e), "table_sess", "campaign_session_id", "campaign_session_stopDate");

		// set the phase of the new session
		ServiceLocator.getUpdater().setCampaignSessionStatus(objId, (short)4);

		// For each campaign session, retrieve the associated agents
		Vector allAgentIds = new Vector();
		Vector allAgentSyncs = new Vector();
		Vector allAgentNbInstances = new Vector();
		Vector allAgentInstances = new Vector();
		for (int i = 0; i < sids.size(); i++)
		{
			String xmlSuts = ServiceLocator.getReader().getSessionAgentsXml((String)sids.get(i));
			Document d = CXmlDocumentFactory.createXMLDoc(xmlSuts);
			NodeList agents = CXmlDocumentFactory.getNodeObjListFromXPath(d.getFirstChild(), "object");
			Vector aIds = new Vector();
			Vector sIds = new Vector();
			Vector nbIns = new Vector();
			for (int j = 0; j < agents.getLength(); j++)
			{
				Node agent = agents.item(j);
				int id = Integer.parseInt(agent.getAttributes().getNamedItem("id").getNodeValue());
				short sync = Short.parseShort(agent.getAttributes().getNamedItem("synchronization").getNodeValue());
				int nbInstances = Integer.parseInt(agent.getAttributes().getNamedItem("nbInstances").getNodeValue());
				aIds.add(new Integer(id));
				sIds.add(new Short(sync));
				nbIns.add(new Integer(nbInstances));
			}
			allAgentNbInstances.add(nbIns);
			allAgentIds.add(aIds);
			allAgentSyncs.add(sIds);
		}
		// Loop to retrieve instances ids -- each instance retrieval is per agentId per campaignSessionId
		for (int i = 0; i < sids.size(); i++)
		{
			Vector instances = new Vector();
			for (int j = 0; j < ((Vector)allAgentIds.get(i)).size(); j++)
			{
				int agId = ((Integer)((Vector)allAgentIds.get(i)).get(j)).intValue();
				// Instances are fetched per agent and per source session; the nested vectors line
				// up by index with allAgentIds, one inner vector per agent.
				String xmlInstances = ServiceLocator.getReader().getSessionAgentInstancesXml((String)sids.get(i), ""+agId);
				Document d = CXmlDocumentFactory.createXMLDoc(xmlInstances);
				NodeList insts = CXmlDocumentFactory.getNodeObjListFromXPath(d.getFirstChild(), "instance");
				Vector ids = new Vector();
				for (int k = 0; k < insts.getLength(); k++)
				{
					Node instance = insts.item(k);
					int id = Integer.parseInt(instance.getAttributes().getNamedItem("id").getNodeValue());
					ids.add(new Integer(id));
				}
				instances.add(ids);
			}
			allAgentInstances.add(instances);
		}
		System.out.println("====================================================================");
		System.out.println("agent ids             = "+allAgentIds);
		System.out.println("agent syncronizations = "+allAgentSyncs);
		System.out.println("agent nb instances    = "+allAgentNbInstances);
		System.out.println("agent instances       = "+allAgentInstances);
		System.out.println("====================================================================");

		/*
		 * Examine all the results and reconstruct the instances per sessions, with new ids
		 * from the saved agents, instances, sessions and testCase results
		 */
		Hashtable mergedAgentSyncs = new Hashtable();
		Hashtable mergedAgentNbInstances = new Hashtable();
		Hashtable mergedAgentInstances = new Hashtable();
		Hashtable oldInstanceIdToNewInstanceIdTable = new Hashtable();
		// Keep-individual copies every agent instance; the three merge modes combine them. Both
		// paths fill the old-to-new instance id table that the result loops depend on.
		switch (mergeMode)
		{
		case 1:
			if (!CampaignUtils.copyAgentInstances(
					sids, objId,
					allAgentIds, allAgentSyncs, allAgentNbInstances, allAgentInstances,
					mergedAgentSyncs, mergedAgentNbInstances, mergedAgentInstances,
					oldInstanceIdToNewInstanceIdTable))
			{
				return -1;
			}
			break;
		case 2:
		case 3:
		case 4:
			if (!CampaignUtils.mergeAgentInstances(
					sids, objId,
					allAgentIds, allAgentSyncs, allAgentNbInstances, allAgentInstances,
					mergedAgentSyncs, mergedAgentNbInstances, mergedAgentInstances,
					oldInstanceIdToNewInstanceIdTable))
			{
				return -1;
			}
			break;
		default:
			return -1;
		}

		System.out.println("====================================================================");
		System.out.println("merged agent syncronizations = "+mergedAgentSyncs);
		System.out.println("merged agent nb instances    = "+mergedAgentNbInstances);
		System.out.println("merged agent instances       = "+mergedAgentInstances);
		System.out.println("instance id correspondances  = "+oldInstanceIdToNewInstanceIdTable);
		System.out.println("====================================================================");

		Hashtable cfgs = new Hashtable();
		boolean hasMergedResults = false;
		for (int k = 0; k < sids.size(); k++)
		{
			// get the configuration that were used for this particular campaignSessionId
			String xmlConfigurations = ServiceLocator.getReader().getSessionConfigurationsXml(""+(String)sids.get(k));
			// Configurations are keyed by category; the first session in the order of sids that
			// uses a category decides its configuration, and later sessions that differ are only
			// reported as conflicts.
			Document d = CXmlDocumentFactory.createXMLDoc(xmlConfigurations);
			NodeList configs = CXmlDocumentFactory.getNodeObjListFromXPath(d.getFirstChild(), "configuration");
			for (int j = 0; j < configs.getLength(); j++)
			{
				Node n = configs.item(j);
				NamedNodeMap map = n.getAttributes();
				int categoryId = Integer.parseInt(map.getNamedItem("categoryId").getNodeValue());
				int configId = Integer.parseInt(map.getNamedItem("id").getNodeValue());

				if (cfgs.get(new Integer(categoryId)) != null)
				{
					// category already stored, but if the configurationIds are not the same, then they are conflicting
					if (((Integer) cfgs.get(new Integer(categoryId))).intValue() != configId)
					{
						System.err.println("Conflict: for category " + categoryId + " different configurations were used in different sessions (i.e. " + cfgs.get(new Integer(categoryId)) + " vs " + configId + ")");
						hasMergedResults = true;
					}
				} else
				{
					cfgs.put(new Integer(categoryId), new Integer(configId));
				}
			}
		}
		System.out.println("====================================================================");
		System.out.println("MERGED category configurations ="+cfgs);
		System.out.println("====================================================================");
		int rowCount = ServiceLocator.getInserter().insertSessionConfigurations(cfgs, ""+objId);
		// Every collected category must insert exactly one row; any other count aborts the merge
		// with -1.
		if (rowCount != cfgs.size())
		{
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel mrg sess]  ",
					"number of inserted configurations: "+rowCount+" - should be "+cfgs.size()+" !!!");
			return -1;
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ",
				"category configurations: "+cfgs);


		// Retrieve the cc emails from all selected sessions
		Vector allUserIds = new Vector();
		// Loop to retrieve userIds and insert new entries to corresponding sessions created by the merge
		for (int i = 0; i < sids.size(); i++)
		{
			String xmlCcemails = ServiceLocator.getReader().getSessionCcEmailsXml(""+(String)sids.get(i));
			Document d = CXmlDocumentFactory.createXMLDoc(xmlCcemails);
			NodeList users = CXmlDocumentFactory.getNodeObjListFromXPath(d.getFirstChild(), "user");
			for (int j = 0; j < users.getLength(); j++)
			{
				Node user = users.item(j);
				int id = Integer.parseInt(user.getAttributes().getNamedItem("id").getNodeValue());
				if (!allUserIds.contains(id)) allUserIds.add(id);
			}
		}

		System.out.println("====================================================================");
		System.out.println("MERGED cc user ids ="+allUserIds);
		System.out.println("====================================================================");

		// And we insert the cc emails from all selected sessions into the merge session
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ",
				""+allUserIds.size()+" cc emails to insert");
		if (allUserIds.size()>0)
		{
			rowCount = ServiceLocator.getInserter().insertSessionCcEmails(allUserIds, ""+objId);
			if (rowCount!=allUserIds.size())
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel mrg sess]  ",
						"SQL error: check SQL access to the database !");
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel mrg sess]  ",
						"number of inserted cc emails: "+rowCount+" - should be "+allUserIds.size()+" !!!");
				return -1;
			}
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ",
					"ccemails affected: "+allUserIds);
		}

		Hashtable statuses = new Hashtable();
		Hashtable timestamps = new Hashtable();
		Hashtable mergedTestcaseExecutionIds = new Hashtable();
		// Loop to retrieve testCaseResults to find new entries
		for (int i = 0; i < sids.size(); i++)
		{
			// get the testcase results
			String xmlTestcaseResults = ServiceLocator.getReader().getSessionTestcaseResultsXml(""+(String)sids.get(i));
			Document d = CXmlDocumentFactory.createXMLDoc(xmlTestcaseResults);
			NodeList testcases = CXmlDocumentFactory.getNodeObjListFromXPath(d.getFirstChild(), "testcase");
			for (int j = 0; j < testcases.getLength(); j++)
			{
				Node testcase = testcases.item(j);
				int testCaseId = Integer.parseInt(testcase.getAttributes().getNamedItem("id").getNodeValue());
				short status = Short.parseShort(testcase.getAttributes().getNamedItem("status").getNodeValue());
				long timestamp = Long.parseLong(testcase.getAttributes().getNamedItem("timestamp").getNodeValue());
				String traces = testcase.getFirstChild().getNodeValue();
				int testCaseExecId = Integer.parseInt(testcase.getAttributes().getNamedItem("testcaseExecutionId").getNodeValue());
				CReturnStatus returnStatus = new CReturnStatus(status, com.zenrano.xstudio_agent.ExecutionStepXml.parseSteps(traces));
				int testId = Integer.parseInt(testcase.getAttributes().getNamedItem("testId").getNodeValue());
				// Each source instanceId must already be a key in the table filled by the copy or
				// merge step above; an id missing from it makes the cast fail with a
				// NullPointerException and aborts the whole merge.
				int newInstanceId = ((Integer) oldInstanceIdToNewInstanceIdTable.get(Integer.parseInt(testcase.getAttributes().getNamedItem("instanceId").getNodeValue()))).intValue();

				int newTestcaseExecutionId = -1;

				// When merging, the new result is compared with the one already stored for this testcase and instance
				if (mergeMode != 1)
				{
					String xmlResults = ServiceLocator.getReader().getTestcaseResultXml(""+objId, ""+testCaseId, ""+newInstanceId);
					Document panda = CXmlDocumentFactory.createXMLDoc(xmlResults);
					Node rootNode = panda.getFirstChild();
					try
					{
						// If the merged session has no stored result yet for this testcase and
						// instance, parsing throws and control goes to the catch branch, which
						// stores the first result for the pair.
						short previousStatus = Short.parseShort(CXmlDocumentFactory.getNodeStringValueFromXPath(rootNode, "//testcase/@status"));
						long previousTimestamp = Long.parseLong(CXmlDocumentFactory.getNodeStringValueFromXPath(rootNode, "//testcase/@timestamp"));

						// ... and assess all possibilities for the merge: LATEST, BEST or WORST
						switch (mergeMode)
						{
						case 4:
							if (CUtils.isTestcaseStatusWorst(previousStatus, status, previousTimestamp, timestamp))
							{
								// The status and timestamp has changed, so we save the new result in the database
								ServiceLocator.getInserter().saveTestcaseResult(objId, testCaseId, newInstanceId, returnStatus, timestamp-1000, AppSettings.currentUserId);
								// The execution id is read from the map rather than taken from
								// insertTestcaseExec, so it always points at the first execution
								// stored for this testcase and instance, which was put there by
								// the catch branch below.
								newTestcaseExecutionId = (Integer) mergedTestcaseExecutionIds.get(testCaseId+"_"+newInstanceId);
								CampaignUtils.removeStatus(statuses, testId+"_"+newInstanceId, ""+testCaseId);
								CampaignUtils.addStatus(statuses, testId+"_"+newInstanceId, ""+testCaseId, status);
								CampaignUtils.removeTimestamp(timestamps, testId+"_"+newInstanceId, ""+testCaseId);
								CampaignUtils.addTimestamp(timestamps, testId+"_"+newInstanceId, ""+testCaseId, timestamp);
								CampaignUtils.linkTestcaseExecution(testCaseExecId, newTestcaseExecutionId, true);
							}
							break;
						case 3:
							if (CUtils.isTestcaseStatusBetter(previousStatus, status, previousTimestamp, timestamp))
							{
								ServiceLocator.getInserter().saveTestcaseResult(objId, testCaseId, newInstanceId, returnStatus, timestamp-1000, AppSettings.currentUserId);
								newTestcaseExecutionId = (Integer) mergedTestcaseExecutionIds.get(testCaseId+"_"+newInstanceId);
								CampaignUtils.removeStatus(statuses, testId+"_"+newInstanceId, ""+testCaseId);
								CampaignUtils.addStatus(statuses, testId+"_"+newInstanceId, ""+testCaseId, status);
								CampaignUtils.removeTimestamp(timestamps, testId+"_"+newInstanceId, ""+testCaseId);
								CampaignUtils.addTimestamp(timestamps, testId+"_"+newInstanceId, ""+testCaseId, timestamp);
								CampaignUtils.linkTestcaseExecution(testCaseExecId, newTestcaseExecutionId, true);
							}
							break;
						case 2:
							// replace unless the new result is not executed, or older than an executed stored one
							if ((timestamp >= previousTimestamp || previousStatus == 0) && status != 0)
							{
								ServiceLocator.getInserter().saveTestcaseResult(objId, testCaseId, newInstanceId, returnStatus, timestamp-1000, AppSettings.currentUserId);
								newTestcaseExecutionId = (Integer) mergedTestcaseExecutionIds.get(testCaseId+"_"+newInstanceId);
								CampaignUtils.removeStatus(statuses, testId+"_"+newInstanceId, ""+testCaseId);
								CampaignUtils.addStatus(statuses, testId+"_"+newInstanceId, ""+testCaseId, status);
								CampaignUtils.removeTimestamp(timestamps, testId+"_"+newInstanceId, ""+testCaseId);
								CampaignUtils.addTimestamp(timestamps, testId+"_"+newInstanceId, ""+testCaseId, timestamp);
								CampaignUtils.linkTestcaseExecution(testCaseExecId, newTestcaseExecutionId, true);
							}
							break;
						default:
							System.err.println("SEVERE: error in merge!");
							return -1;
						} // end switch(mergeMode)
					} catch (Exception ex)
					{
						// There was no result --> this testCaseId for the new session is still not in the database
						//  so then we have to save the remains as they stand
						newTestcaseExecutionId = ServiceLocator.getInserter().saveTestcaseResult(objId, testCaseId, newInstanceId, returnStatus, timestamp-1000, AppSettings.currentUserId);
						// Recording the first execution id here lets a later better, worse or
						// newer result for the same testcase and instance look it up in this map.
						mergedTestcaseExecutionIds.put(testCaseId+"_"+newInstanceId, new Integer(newTestcaseExecutionId));
						CampaignUtils.addStatus(statuses, testId+"_"+newInstanceId, ""+testCaseId, status);
						CampaignUtils.addTimestamp(timestamps, testId+"_"+newInstanceId, ""+testCaseId, timestamp);
						CampaignUtils.linkTestcaseExecution(testCaseExecId, newTestcaseExecutionId, false);
					}
				}
				else
				{
					// KEEP_INDIVIDUAL_RESULTS: always save exec result regardless

					newTestcaseExecutionId = ServiceLocator.getInserter().saveTestcaseResult(objId, testCaseId, newInstanceId, returnStatus, timestamp-1000, AppSettings.currentUserId);
					CampaignUtils.addStatus(statuses, testId+"_"+newInstanceId, ""+testCaseId, status);
					CampaignUtils.addTimestamp(timestamps, testId+"_"+newInstanceId, ""+testCaseId, timestamp);
					CampaignUtils.linkTestcaseExecution(testCaseExecId, newTestcaseExecutionId, false);
				}

				// Here we output a traces if the testcase result could not be inserted into the database
				if (newTestcaseExecutionId <= 0) CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mrg sess]  ", "mergedTestcaseExecutionId already exists and no change is required");
			}
		}

		// If mergeMode == KEEP_INDIVIDUAL_RESULTS then we insert all test results
		if (mergeMode==1)
		{
			// Loop to retrieve testResults, and insert to corresponding sessions
			for (int i = 0; i < sids.size(); i++)
			{
				// get the test results
				String xmlTestResults = ServiceLocator.getReader().getSessionTestResultsXml(""+(String)sids.get(i));
				Document d = CXmlDocumentFactory.createXMLDoc(xmlTestResults);
				NodeList tests = CXmlDocumentFactory.getNodeObjListFromXPath(d.getFirstChild(), "test");
				for (int j = 0; j < tests.getLength(); j++)
				{
					Node test = tests.item(j);
					int test_id = Integer.parseInt(test.getAttributes().getNamedItem("id").getNodeValue());
					short testStatus = Short.parseShort(test.getAttributes().getNamedItem("status").getNodeValue());
					long testTimestamp = Long.parseLong(test.getAttributes().getNamedItem("timestamp").getNodeValue());
					int testInstanceId = Integer.parseInt(test.getAttributes().getNamedItem("instanceId").getNodeValue());
					int newInstanceId = (Integer) oldInstanceIdToNewInstanceIdTable.get(testInstanceId);

					// ... where each test result is unique under the key <test_id, instance_id>
					int testResultId = ServiceLocator.getInserter().saveTestResult(objId, test_id, newInstanceId, testStatus, testTimestamp);
					// A failed insert is only traced, and the remaining test results are still
					// stored.
					if (testResultId <= 0)
					{
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel mrg sess]  ",
								"couldn't store the test result in SQL !!!");
					}
					else
					{
						// The link is built from the source instance id, while the stored row uses
						// the new instance id.
						CampaignUtils.linkTestResult(""+test_id, ""+testInstanceId, ""+testResultId);
					}
				}
			}

		}
		else
		{
			// Check whether we need to save test results
			Vector keys = CConversionUtils.hashtableKeysToVector(oldInstanceIdToNewInstanceIdTable);
			// Now that we have the full list of testCaseExecs() that happened for the merged session
			// we have to insert the corresponding notExecutableResults (if the type of results was not set to "KEEP_INDIVIDUAL_RESULTS")
			int testInstanceId = ((Integer)oldInstanceIdToNewInstanceIdTable.values().iterator().next()).intValue();

			// Now for each testId (not instanceId!)
			for (Enumeration kk = statuses.keys(); kk.hasMoreElements();)
			{
				String testIdInstId = (String) kk.nextElement(); // format is: "testId_instId"
				// Get the testCase results and compute the notExectuableResult for this instance and this test
				Vector rslts = new Vector();
				long timestamp = 0;
				for (Enumeration k = ((Hashtable)statuses.get(testIdInstId)).keys(); k.hasMoreElements();)
				{
					String testCaseIdIdInstId = (String) k.nextElement();
					Vector v1 = (Vector)((Hashtable)statuses.get(testIdInstId)).get(testCaseIdIdInstId);
					Vector v2 = (Vector)((Hashtable)timestamps.get(testIdInstId)).get(testCaseIdIdInstId);
					// In the merge modes the status and timestamp tables keep at most one entry
					// per testcase, because every replacement removes the old value before adding
					// the new one; a testcase that breaks this rule is traced and left out of the
					// test result.
					if (v1.size()>1 || v2.size()>1)
					{
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel mrg sess]  ",
								"when using one of the merge types, the vector should only contain 1 element");
					}
					else
					{
						rslts.add(new Short(Short.parseShort(""+(v1).get(0))));
						// The test result takes the latest timestamp of its testcases; for
						// example, testcases stamped 1000 and 2500 give 2500.
						timestamp = Math.max(timestamp, Long.parseLong(""+(v2).get(0)));
					}
				}
				// The testcase statuses are folded into one test status; the preference decides
				// how a not-executable testcase affects the outcome.
				short ntr = CLauncherUtils.testcasesResultsToTestResult(rslts.iterator(), AppSettings.applicationConfigBackup.notExecutableSignificantResultInTestcases);
				// Do the SQL insert
				String[] tk = testIdInstId.split("_");
				String testId = tk[0];
				String instId = tk[1];
				int testcaseResultId = ServiceLocator.getInserter().saveTestResult(objId, Integer.parseInt(testId), testInstanceId, ntr, timestamp);
				if (testcaseResultId<=0)
				{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel mrg sess]  ",
							"couldn't store the testcase result in SQL !!!");
				}
				else
				{
					CampaignUtils.linkTestResultToInstances(testId, keys, ""+testcaseResultId);
				}
			}
		}

		return objId;
	}


}
