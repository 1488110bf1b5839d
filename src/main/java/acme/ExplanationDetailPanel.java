/*
 * Shows a filterable list of explanation items for one tree node and, on submit, writes the
 * checked values back as attributes of that node. The node id comes from the NodeInfo2 user object
 * of the owner panel's tree node. The toolbar's view button starts selected and is passed to
 * PanelNavigator.toggleUnselectedNodesExplanation. Extra toolbar flags and the button bar depend
 * on permission 793.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class ExplanationDetailPanel extends BasePanel implements PanelContext
{
	private final NodeInfo2 nodeInfo;

	private final FilterPanel header;

	private final ControlBar buttons;

	ColumnListPanel itemList;

	public ExplanationDetailPanel(ResultsTabsPanel ownerPanel, Node explanationNode, Node reportNode, Node projectNode)
	{
		super(ownerPanel);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp expl det ]  ", "disp panel list constructed");
		nodeInfo = (NodeInfo2) ownerPanel.getTreeTableNode().getUserObject();
		// header.
		long ctrlIDs[] = new long[25];
		if (AppContext.hasPermission(793))
		{
			ctrlIDs[6] += 1024L;
			ctrlIDs[9] += 2048L;
			ctrlIDs[15] += 1L;
		}
		ctrlIDs[24] += 1L;
		header = new FilterPanel(this, ctrlIDs);
		// buttons
		buttons = new ControlBar(0L + 2L, this);
		// history panel
		itemList = new ColumnListPanel(ownerPanel, null, explanationNode, reportNode, projectNode, (short) 1, (short) 4, (short) 5);
		// activate the toolbar
		header.getViewButton().setSelected(true);
		PanelNavigator.toggleUnselectedNodesExplanation(this, header.getViewButton());
		// end toolbar
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(AppContext.cellBorder);
		mainPanel.add(header.getToolBar(), BorderLayout.NORTH);
		mainPanel.add(itemList.getPanel(), BorderLayout.CENTER);
		// The button bar is shown only under the same permission that enabled the extra toolbar
		// flags.
		if (AppContext.hasPermission(793))
			mainPanel.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public ControlBar getButtons()
	{
		return buttons;
	}

	@Override
	public ColumnListPanel getSelection()
	{
		return itemList;
	}

	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp expl det ]  ", "submit pressed");
		// The three maps differ only in their first argument and feed the boolean, integer and
		// string inserters in that order.
		Hashtable summaryMap = itemList.getCheckedValuesByType((short) 3, (short) 0, (short) 5);
		Hashtable priorityMap = itemList.getCheckedValuesByType((short) 2, (short) 0, (short) 5);
		Hashtable typeMap = itemList.getCheckedValuesByType((short) 1, (short) 0, (short) 5);
		// fix priority names if empty
		Enumeration enu = priorityMap.keys();
		while (enu.hasMoreElements())
		{
			Integer lengha = (Integer) enu.nextElement();
			if (((String) priorityMap.get(lengha)).length() == 0)
				priorityMap.put(lengha, "0");
		}
		// A -1 from any insert ends submit at once; writes already made stay, and no refresh or
		// change record follows.
		int ret;
		ret = ServiceLocator.getInserter().addExplorationBooleanAttributes(summaryMap, "" + nodeInfo.getId());
		if (ret == -1)
			return;
		ret = ServiceLocator.getInserter().addExplorationIntegerAttributes(priorityMap, "" + nodeInfo.getId());
		if (ret == -1)
			return;
		ret = ServiceLocator.getInserter().addExplorationStringAttributes(typeMap, "" + nodeInfo.getId());
		if (ret == -1)
			return;
		ServiceLocator.getTreeManager().refreshCampaignTree();
		Hashtable simpleMap = itemList.getCheckedValues((short) 2, (short) 5);
		Calendar newCal = CCalendarUtils.getTimezonedInstance();
		// Logs the change with the current time, the user id and the map's Hashtable string form,
		// such as {3=x}.
		ServiceLocator.getInserter().insertChange("35", "" + nodeInfo.getId(), CCalendarUtils.calendarToString(newCal), "" + AppSettings.currentUserId, "70", "" + simpleMap);
		AppSettings.contentPanel.refresh();
	}
}
