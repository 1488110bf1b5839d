/*
 * Shows the results of one test session as a tree of tests, with an agent combo and an instance
 * combo above it. The constructor reads the session's agents from agentsXml into parallel vectors
 * indexed by combo position. It builds the tree with each executed test that the tree knows marked
 * selected, then wires the combo listeners and selects the first agent. refreshResults loads the
 * results XML for one agent and instance pair through ServiceLocator's reader and pushes its
 * statuses and defect counts onto the matching tree nodes. selectedAgent and selectedInstance keep
 * the last pair passed to refreshResults.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SessionDisplayPanel2 extends BasePanel implements TreeSpecHost
{
	
	/**
	 * Built with this panel as its host; the constructor and refreshResults both work through it,
	 * and getResultsTree and getTreeFactory return this same object.
	 */
	protected TreeFactoryImpl2 treeTable;
	
	/**
	 * Starts false and only changes through setShowingOnlySelectedNodes.
	 */
	private boolean showingOnlySelectedNodes = false;
	private final CampaignNode sessionNode;
	final JComboBox agentCombo;
	final JComboBox instanceCombo;
	private final AgentSelectionListener agentListener;
	final ComboSelectionListener3 instanceListener;
	private final int maxInstances;
	private final int sessionId;
	/**
	 * Maps an agent id (Integer) to its position (Integer) in agentIds, agentNames, instanceLists
	 * and agentCombo; agents with ids 7 and 3, in that XML order, map 7 to 0 and 3 to 1.
	 */
	private final Hashtable agentIndexById;
	/**
	 * Agent ids in XML order, indexed the same way as agentNames and instanceLists.
	 */
	final Vector agentIds;
	private final Vector agentNames;
	// there is a Vector of Integers for each agent id (those vectors are not necessarily of the same length)
	final Vector instanceLists;
	
	/**
	 * Both stay 0 until refreshResults first runs.
	 */
	private int selectedAgent;
	private int selectedInstance;
	
	public SessionDisplayPanel2(ResultsTabsPanel panelFromPrevStep, String rootUniqueId, FilterableTreeNode expandedRootNode, Hashtable statutesById, Hashtable defectsById, Node executedTestsXml,
		Node agentsXml) 
	{
		super(panelFromPrevStep);
		
		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[disp sess cont]  ", "disp panel list constructed");
		
		this.sessionNode = (CampaignNode)panelFromPrevStep.getTreeTableNode().getUserObject();
		
		this.sessionId = sessionNode.getId();
		
		// The SUT id of the session (SessionResultsPanel keeps it as its campaign id); the defect
		// dialogs link new defects to it. A non-numeric id throws NumberFormatException here.
		this.maxInstances = Integer.parseInt(((SessionResultsPanel)panelFromPrevStep).getCampaignId());
		
		this.agentIndexById = new Hashtable();
		this.agentIds = new Vector();
		this.agentNames = new Vector();
		this.instanceLists = new Vector();	
		
		// Each agent is an "object" element with id, name and nbInstances attributes; a missing
		// attribute throws NullPointerException and a non-numeric one NumberFormatException, so
		// construction stops.
		final NodeList openAgents = CXmlDocumentFactory.getNodeObjListFromXPath(agentsXml, "object");
		
		for (int i  = 0; i < openAgents.getLength(); i++)
		{
			Node agentXml = openAgents.item(i);
			
			int agentId = Integer.parseInt(agentXml.getAttributes().getNamedItem("id").getNodeValue());
			String agentName = agentXml.getAttributes().getNamedItem("name").getNodeValue();
			
			// With a duplicate id the later position overwrites the earlier one in the map, while
			// both entries stay in the vectors.
			agentIndexById.put(Integer.valueOf(agentId), Integer.valueOf(i));
			agentIds.add(Integer.valueOf(agentId));
			agentNames.add(agentName);
			
			int instancesCount = Integer.parseInt(agentXml.getAttributes().getNamedItem("nbInstances").getNodeValue());
			
			Vector instancesForAgent = new Vector();
			
			// Instance indices run from 0 to nbInstances minus 1: nbInstances 3 gives [0, 1, 2],
			// and 0 gives an empty list.
			for (int j = 0; j < instancesCount; j++)
			{
				instancesForAgent.add(Integer.valueOf(j));
			}
			
			instanceLists.add(instancesForAgent);
		}
		
		// The combo shows names, but its selected index lines up with agentIds, which is how a
		// chosen name maps back to an id.
		this.agentCombo = new JComboBox(agentNames);
		instanceCombo = new JComboBox();
		
		JPanel demoPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		
		demoPanel.add(new JLabel(AppContext.localization.getTerm("element.Agent")));
		demoPanel.add(agentCombo);
		demoPanel.add(Box.createHorizontalStrut(6));
		demoPanel.add(new JLabel(AppContext.localization.getTerm("element.Instance")));
		demoPanel.add(instanceCombo);
		demoPanel.add(Box.createHorizontalGlue());
		
		this.treeTable = new TreeFactoryImpl2(this);
		
		treeTable.setSelectStateMode(true);
		
		treeTable.buildTree((short)12, (short)14, (short)7, expandedRootNode, statutesById, defectsById);
		
		Vector nodesToSelect = new Vector();	
		
		// Only executed tests that already have a node in the tree's index are selected; unknown
		// testUniqueId values are skipped.
		final NodeList tests = CXmlDocumentFactory.getNodeObjListFromXPath(executedTestsXml, "object");
		
		for (int i  = 0; i < tests.getLength(); i++)
		{
			Node testXml = tests.item(i);

			String testUniqueId = testXml.getAttributes().getNamedItem("testUniqueId").getNodeValue();

			FilterableTreeNode testNode = (FilterableTreeNode)treeTable.getNodeIndex().get(testUniqueId);
			
			if (testNode != null)
			{
				nodesToSelect.add(testNode);
			}
		}
		
		treeTable.setNodesSelectState(nodesToSelect, (short)2);
		
		// Listeners are attached after the tree is built and its selection set, and before the
		// first agent is selected below, so that selection already reaches the agent listener.
		agentListener = new AgentSelectionListener(this);
		instanceListener = new ComboSelectionListener3(this);
		instanceCombo.addActionListener(instanceListener);
		agentCombo.addActionListener(agentListener);
		
		// The guard is needed because setSelectedIndex(0) on an empty combo throws
		// IllegalArgumentException.
		if (agentCombo.getItemCount() > 0)
		{
			agentCombo.setSelectedIndex(0);
		}
		
		PanelNavigator.applySelectedNodesFilter(this, true);
		
		// The comparison is strict: with a configured limit of 50, the tree expands with 49
		// selected tests but not with 50.
		if (nodesToSelect.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
		{
			treeTable.expandAllFromRoot();
		}
			
		// panel comes from BasePanel; the combo row sits above the tree.
		panel = new JPanel(new BorderLayout());
		panel.setBorder(AppContext.cellBorder);
		
		panel.add(demoPanel, "North");
		panel.add(treeTable.getPanel(), "Center");
	}
	
	/**
	 * Looks up the combo position for the id and selects it, which notifies the agent listener; an
	 * id that was absent from agentsXml gives a null lookup, and the unboxing throws
	 * NullPointerException.
	 */
	public void selectAgent(int agentId)
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[disp sess cont]  ", "programmatically selecting agent " + agentId);
		agentCombo.setSelectedIndex(((Integer)agentIndexById.get(Integer.valueOf(agentId))).intValue());
	}

	/**
	 * The argument is a combo position: -1 clears the selection, and any value at or beyond the
	 * item count makes JComboBox throw IllegalArgumentException.
	 */
	public void selectInstance(int instanceIndex)
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[disp sess cont]  ", "programmatically selecting instance index " + instanceIndex);
		instanceCombo.setSelectedIndex(instanceIndex);
	}
	
	/**
	 * Statuses and defect counts are cleared on the whole tree, then refilled from the fetched
	 * XML. The filter and auto-expansion are applied again, and the test remembered before the
	 * refresh is selected again.
	 */
	public void refreshResults(int agentId, int instanceIndex)
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[disp sess cont]  ", "Refreshing results tree for agent " + agentId + " and instance " + instanceIndex);
		
		selectedAgent = agentId;
		selectedInstance = instanceIndex;
		
		// remembered so that the same test can be selected again after the refresh
		final int backupTestId = treeTable.getNodeId();
		
		treeTable.setRowId(selectedAgent);
		treeTable.setColumnId(selectedInstance);
		
		// Every node goes back to status 0 first, because the map built below only covers tests
		// present in this XML.
		treeTable.applyStatusToAll((short)0);
		
		// The ids are sent as decimal strings; the parsed document's first child is taken as the
		// results root that holds the "test" elements.
		final String xmlStr = ServiceLocator.getReader().getTestResultsXml("" + sessionNode.getId(), "" + agentId, "" + instanceIndex);
		
		final Document doc = CXmlDocumentFactory.createXMLDoc(xmlStr);
		
		final Node resultsNode = doc.getFirstChild();
		
		FilterableTreeNode firstNodeWithAttachedTest = null;
		
		final Hashtable statusesForNodes = new Hashtable();
		final Hashtable defectsForNodes = new Hashtable();
		
		final NodeList tests = CXmlDocumentFactory.getNodeObjListFromXPath(resultsNode, "test");
		
		for (int i  = 0; i < tests.getLength(); i++)
		{
			Node testXml = tests.item(i);

			// Results carry numeric test ids, so uniqueIdFor with the constant 6 builds the key
			// form used by the tree's node index.
			String testUniqueId = NodeInfo2.uniqueIdFor((short)6, Integer.parseInt(testXml.getAttributes().getNamedItem("id").getNodeValue()));
			
			Short statusVal = Short.parseShort(testXml.getAttributes().getNamedItem("status").getNodeValue());
			int nbDefects = Integer.parseInt(testXml.getAttributes().getNamedItem("nbDefects").getNodeValue());
			
			FilterableTreeNode testNode = (FilterableTreeNode)treeTable.getNodeIndex().get(testUniqueId);
			
			// Tests with no tree node are dropped, so both maps are keyed by tree nodes.
			if (testNode != null)
			{
				statusesForNodes.put(testNode, statusVal);
				defectsForNodes.put(testNode, Integer.valueOf(nbDefects));
				
				if (firstNodeWithAttachedTest == null)
				{
					firstNodeWithAttachedTest = testNode;
				}
			}
		}
			
		treeTable.applyStatusToNodes(statusesForNodes);
		
		// Defect counts are reset across the whole tree before the new counts are set, for the
		// same reason as the status reset above.
		TreeFactoryImpl2.resetDefects(treeTable.getRootNode());
		
		treeTable.setNbDefectsOnNodes(defectsForNodes);

		PanelNavigator.applySelectedNodesFilter(this, true);
		
		// Here the limit is compared with the number of tests matched in this XML, not with the
		// constructor's selection.
		if (statusesForNodes.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
		{
			treeTable.expandAllFromRoot();
		}
		
		// Restoring is skipped unless the saved id is positive.
		if (backupTestId > 0)
		{
				
			final String uniqueId = NodeInfo2.uniqueIdFor((short)6, backupTestId);
			
			final FilterableTreeNode backupNode = (FilterableTreeNode)treeTable.getNodeIndex().get(uniqueId);
			
			// The selection is requested by unique id even when the index has no node;
			// onNodeChanged is only called when it does.
			ThreadSafeTreeUtils.selectTreeNodeOnThread(treeTable, uniqueId, true, false);
			
			if (backupNode != null)
			{
				treeTable.onNodeChanged(backupNode);
			}
		}
	}

	@Override
	public boolean getShowingOnlySelectedNodes()
	{
		return showingOnlySelectedNodes;
	}
	
	public TreeFactoryImpl2 getResultsTree()
	{
		return treeTable;
	}
	
	@Override
	public ObjectTreeManager getTreeFactory()
	{
		return treeTable;
	}

	@Override
	public void setSelectedColumns(Vector nodesToBeSelected)
	{
		
	}

	public int getMaxInstances()
	{
		return maxInstances;
	}

	public int getSessionId()
	{
		return sessionId;
	}

	public int getSelectedAgent()
	{
		return selectedAgent;
	}

	public int getSelectedInstance()
	{
		return selectedInstance;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean newValue)
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[disp sess cont]  ", "setting showing only selected nodes to " + newValue + "...");
		this.showingOnlySelectedNodes = newValue;
	}

}
