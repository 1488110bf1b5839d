/*
 * Builds a Swing panel that shows a tree of schedule nodes as a calendar table over a date window
 * computed once in the constructor from a start date and a period. buildTree is the call that
 * makes the panel usable. It stores the tree and indexes in inherited fields, wraps them in a
 * CalendarTreeModel, sums stats from children into parents and pushes absence tables from parents
 * to children. Only then does it build the FactTable, its column widths and renderers, the
 * FilterPanel toolbar and a legend. The select-state methods walk the same FilterableTreeNode
 * hierarchy: one sets a state on a whole subtree, the other derives a parent's state from its
 * direct children.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class CalendarTreePanel extends ObjectTreeManager
						   implements ImportTask
{
	/**
	 * Window start: the given date moved back daysBefore days. This is also the date handed to
	 * CalendarTreeModel and shown first in the header label.
	 */
	private final Calendar startCalendar;
	/**
	 * Window end: the given date moved forward daysAfter days.
	 */
	private final Calendar endCalendar;
	/**
	 * Set by the constructor and overwritten by every buildTree call, so getPeriod reports the
	 * period of the last build.
	 */
	private short  period;
	private final int  daysBefore;
	private final int  daysAfter;

	public CalendarTreePanel(TreeSpecHost context, Calendar startCalendar, short period)
	{
		this.context = context;
		this.period = period;

		daysBefore = CalendarTreeModel.spanDays(period);
		daysAfter = CalendarTreeModel.extraColumns(period);
		// Copies the caller's time into a new instance so that the shift below never changes the
		// caller's Calendar.
		this.startCalendar = CCalendarUtils.getTimezonedInstance();
		this.startCalendar.setTime(startCalendar.getTime());
		this.startCalendar.add(Calendar.DAY_OF_MONTH,-1 * daysBefore);
		this.endCalendar = CCalendarUtils.getTimezonedInstance();
		// Here startCalendar is the parameter, which shadows the field, so the end is measured
		// from the original date and not from the already shifted start. For a start on the 10th
		// with daysBefore 7 and daysAfter 14, the window runs from the 3rd to the 24th.
		this.endCalendar.setTime(startCalendar.getTime());
		this.endCalendar.add(Calendar.DAY_OF_MONTH,daysAfter);
	}

	public void buildTree(short rootType,
						  FilterableTreeNode rootNode,
						  Hashtable nodeIndex,
						  Hashtable searchIndex,
						  short period)
	{
		// Starts with an empty allowed-types Vector rather than null.
		buildTree(rootType,
					new Vector(),
					rootNode,
					nodeIndex,
					searchIndex,
					period);
		return;
	}

	public void buildTree(short  rootType,
						  Vector allowedTypes,
						  FilterableTreeNode rootNode,
						  Hashtable nodeIndex,
						  Hashtable searchIndex,
						  short period)
	{
		// No node is preselected, so null is passed as the selected node.
		buildTree(rootType,
						allowedTypes,
						rootNode,
						null,
						nodeIndex,
						searchIndex,
						period);
		return;
	}

	public void buildTree(short  rootType,
						  Vector allowedTypes,
						  FilterableTreeNode rootNode,
						  FilterableTreeNode selectedNode,
						  Hashtable nodeIndex,
						  Hashtable searchIndex,
						  short period)
	{
		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[cal tree fact ]  ","   > building tree...");
		// These fields are inherited and replaced on every call, so a second build swaps in a new
		// model, view and panel.
		this.rootType = rootType;
		this.allowedTypes = allowedTypes;
		this.rootNode = rootNode;
		this.chosenNode = selectedNode;
		this.nodeIndex = nodeIndex;
		this.searchIndex = searchIndex;
		this.period = period;
		// Set before the renderers are created, since each renderer receives its value at
		// construction.
		loaded = true;

		// All column metadata comes from static CalendarTreeModel helpers keyed by rootType and
		// period; the day headers use the shifted start date.
		treeAccess = new CalendarTreeModel(rootType,
											period,
											startCalendar,
											CalendarTreeModel.dayHeaders(rootType,period,startCalendar),
											CalendarTreeModel.nullNames(rootType,period),
											CalendarTreeModel.getterNamesFor(rootType,period),
											CalendarTreeModel.emptyNames(rootType,period),
											CalendarTreeModel.typeClasses(rootType,period));
		((CalendarTreeModel)treeAccess).setComparator(new TreeNodeComparator((CalendarTreeModel)treeAccess));
		// The root must be set before stats and absences are propagated, and both passes must
		// finish before the FactTable is built so that the first paint sees the final values.
		treeAccess.setRootNode(rootNode);

		// propagate stats up
		propagateStatsUp(this.rootNode);

		// propagate absences down
		propagateAbsencesDown(this.rootNode);

		// put tree into a table structure
		treeView = new FactTable(treeAccess,this);
		treeView.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		treeView.getTableHeader().setReorderingAllowed(false);
		treeView.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);

		// prepare column-specific properties
		int column;
		// The width arrays from the model are indexed by column, so each must hold at least
		// getColumnCount entries.
		for (column = 0; column < treeAccess.getColumnCount(); column++)
		{
			treeView.getColumnModel().getColumn(column).setPreferredWidth(((CalendarTreeModel)treeAccess).getPreferredWidths()[column]);
			treeView.getColumnModel().getColumn(column).setMinWidth(((CalendarTreeModel)treeAccess).getMinimumWidths()[column]);
			treeView.getColumnModel().getColumn(column).setMaxWidth(((CalendarTreeModel)treeAccess).getMaximumWidths()[column]);
		}

		// prepare renderers
		CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[cal tree fact ]  ","setting renderer for the tree...");
		treeView.getTree().setUI(new TreeRowPainter((short)16,loaded));
		treeView.getTree().setCellRenderer(new AlternateRowRenderer(loaded));
		// Only columns whose renderer class is CalendarCellRenderer get a custom renderer; a null
		// entry or any other class keeps the table default.
		for (column = 0; column < treeAccess.getColumnCount(); column++)
		{
			Class columnClass = ((CalendarTreeModel)treeAccess).getRendererClasses()[column];
			if (columnClass != null)
			{
				CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[cal tree fact ]  ","setting renderer for column " + column + "...");
				if (columnClass == CalendarCellRenderer.class)
				{
					treeView.getColumnModel().getColumn(column).setCellRenderer(new CalendarCellRenderer(treeView,treeAccess,loaded));
				}
			}
		}

		// place tree into a scroll pane
		scrollPane = new CScrollPane(AppSettings.scaleX,treeView);
		scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(false));

		// create tree pane
		long[] state = new long[25];
		state[0] += 1L;
		state[0] += 2L;
		state[0] += 8L;
		state[16] += 512L;
		state[0] += 32768L;
		state[0] += 65536L;
		state[0] += 131072L;
		state[0] += 262144L;
		panelState = new FilterPanel(context,state,(short)16,searchIndex);

		// build panel
		JPanel treeInfo = new JPanel(new BorderLayout());
		// The label shows the shifted window, from start to end, formatted by
		// calendarToSimpleString.
		JLabel dateInfoLabel = new JLabel(CCalendarUtils.calendarToSimpleString(startCalendar) +
										" - " +
										CCalendarUtils.calendarToSimpleString(endCalendar));
		dateInfoLabel.setFont(AppSettings.normalPlainFont);
		dateInfoLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
		treeInfo.add(dateInfoLabel,BorderLayout.NORTH);
		treeInfo.add(scrollPane,BorderLayout.CENTER);

		JPanel labels = createLegendPanel();
		// Final layout: the filter toolbar on top, the date label and scroll pane in the middle,
		// the legend at the bottom.
		panel = new JPanel(new BorderLayout());
		panel.setBorder(AppSettings.dialogBorder);
		panel.add(panelState.getToolBar(),BorderLayout.NORTH);
		panel.add(treeInfo,BorderLayout.CENTER);
		panel.add(labels,BorderLayout.SOUTH);
	}

	////////////////////////////
	// node info manipulation //
	////////////////////////////

	public void propagateStatsUp(FilterableTreeNode node)
	{
		// recursive stat propagation:
		// - each child node first accumulates the stats of its own descendants
		// - the parent node then adds up the stats of its direct children

		CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[cal tree fact ]  ","recursively propagating (ascending) stats for node " + getNodePath(node) + "...");
		Hashtable accStats = new Hashtable();
		ScheduleNodeData info = (ScheduleNodeData)node.getUserObject();
		short parentType = info.getType();
		// Nodes of type 28 are not descended into and receive nothing, so they act as leaves whose
		// own stats are only read by their parent.
		if (parentType != 28)
		{
			Enumeration children = node.children();
			while (children.hasMoreElements())
			{
				// ask each child for stats
				FilterableTreeNode child = (FilterableTreeNode)children.nextElement();
				propagateStatsUp(child);
			}
			children = node.children();
			while (children.hasMoreElements())
			{
				FilterableTreeNode child = (FilterableTreeNode)children.nextElement();
				ScheduleNodeData childNodeInfo = (ScheduleNodeData)child.getUserObject();
				Hashtable stats = childNodeInfo.getStats();
				// Only parents of type 3, 12 or 26 accumulate, and only from children of those
				// types or of type 28. For any other parent, accStats stays empty and addStats
				// gets an empty table. For example, children holding {a=2} and {a=3, b=1} give
				// accStats {a=5, b=1}.
				switch (parentType)
				{
					case 3:
					case 12:
					case 26:
						switch (childNodeInfo.getType())
						{
							case 3:
							case 12:
							case 26:
							case 28:
								addValuesInto(stats,accStats);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			}
			if (info != null)
			{
				info.addStats(accStats);
			}
		}
		return;
	}

	private void addValuesInto(Hashtable source, Hashtable destination)
	{
		// Adds each source value onto the destination entry with the same key, treating a missing
		// entry as 0. The sum is cast back to short, so it wraps: 30000 plus 30000 stores -5536.
		// Keys must be Strings and values Shorts, or the casts throw ClassCastException.
		Enumeration keys = source.keys();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			Short value = (Short)destination.get(key);
			if (value == null)
			{
				value = (short)0;
			}
			destination.put(key,(short)(((Short)source.get(key)).shortValue() + value.shortValue()));
		}
		return;
	}

	public void propagateAbsencesDown(FilterableTreeNode node)
	{
		CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[cal tree fact ]  ","recursively propagating (descending) absences for node " + getNodePath(node) + "...");
		ScheduleNodeData info = (ScheduleNodeData)node.getUserObject();
		// Pre-order: a child receives its parent's tables before recursing. Beneath a chain of
		// type 3, 12 or 26 nodes, the tables of the topmost one therefore reach every level, while
		// children of other parent types keep their own.
		Hashtable globalAbsences = info.getAbsences();
		Hashtable globalAbsenceDetails = info.getAbsenceDetails();
		Enumeration children = node.children();
		while (children.hasMoreElements())
		{
			FilterableTreeNode child = (FilterableTreeNode)children.nextElement();
			ScheduleNodeData childInfo = (ScheduleNodeData)child.getUserObject();
			short parentType = info.getType();
			switch (parentType)
			{
				case 3:
				case 12:
				case 26:
					childInfo.setAbsences(globalAbsences);
					childInfo.setAbsenceDetails(globalAbsenceDetails);
					break;
			}
			// Recursion happens for every child, whatever the parent's type.
			propagateAbsencesDown(child);
		}
		return;
	}

	@Override
	public void setSelectStateAll(FilterableTreeNode node, short state)
	{
		CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[cal tree fact ]  ","recursively setting node select state all for \"" + node.getUserObject() + "\" with state " + NodeInfo2.selectStateName(state) + "...");
		((NodeInfo2)node.getUserObject()).setSelectState(state);
		Enumeration children = node.children();
		while (children.hasMoreElements())
		{
			FilterableTreeNode child = (FilterableTreeNode)children.nextElement();
			setSelectStateAll(child,state);
		}
		return;
	}

	@Override
	public void updateSelectState(FilterableTreeNode node)
	{
		CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[cal tree fact ]  ","checking node select state for " + node.getUserObject() + "...");
		NodeInfo2 nodeInfo = ((NodeInfo2)node.getUserObject());
		// Only direct children are read, so the result reflects deeper changes only if those
		// children were updated first.
		boolean foundYes = false;
		boolean foundNo = false;
		short state;
		Enumeration children = node.children();
		while (children.hasMoreElements())
		{
			FilterableTreeNode child = (FilterableTreeNode)children.nextElement();
			NodeInfo2 childInfo = (NodeInfo2)child.getUserObject();
			// States 1 and 2 each set one flag and state 3 sets both; any other value is traced
			// and ignored.
			state = childInfo.getSelectState();
			switch (state)
			{
				case 1:
					foundYes = true;
					break;
				case 2:
					foundNo = true;
					break;
				case 3:
					foundYes = true;
					foundNo = true;
					break;
				default:
					CTraceUtils.trace((short)2,AppSettings.traceLevel,true,"[cal tree fact ]  ","state not identified");
					break;
			}
			// Once both flags are set the result can only be 3, so the remaining children are
			// skipped.
			if (foundYes && foundNo)
			{
				break;
			}
		}
		// Children 1,1 give 1; 2,2 give 2; 1,2 or any 3 give 3. A node with no children, or with
		// only unrecognized states, also gets 3 because neither flag is set.
		if (foundYes && !foundNo)
		{
			nodeInfo.setSelectState((short)1);
		}
		else if (!foundYes && foundNo)
		{
			nodeInfo.setSelectState((short)2);
		}
		else
		{
			nodeInfo.setSelectState((short)3);
		}
		return;
	}

	///////////////////
	// panel manager //
	///////////////////

	private JPanel createLegendPanel()
	{
		// Swatch sizes: the workload swatches use longHeight where the others use shortHeight,
		// each scaled through CDimension with AppSettings.scaleX.
		int whiteSpace = 7;
		int shortThickness = 10;
		int shortHeight = 30;
		int longHeight = 70;

		// create labels
		JPanel labelsTopLeft = new JPanel(new FlowLayout());
		JLabel labelWeekend = new JLabel();
		labelWeekend.setPreferredSize(new CDimension(AppSettings.scaleX,shortHeight,shortThickness));
		labelWeekend.setBackground(IConstantsStyle.COLOR_TREE_CALENDAR_WEEKEND_BG);
		// JLabel is not opaque by default, so without this call the background colour would not be
		// painted.
		labelWeekend.setOpaque(true);
		labelsTopLeft.add(labelWeekend);
		labelsTopLeft.add(new JLabel(AppSettings.localization.getTerm("label.calendar.Weekend")));
		labelsTopLeft.add(Box.createHorizontalStrut(whiteSpace));
		JLabel labelHoliday = new JLabel();
		labelHoliday.setPreferredSize(new CDimension(AppSettings.scaleX,shortHeight,shortThickness));
		labelHoliday.setBackground(IConstantsStyle.COLOR_TREE_CALENDAR_HOLIDAY_BG);
		labelHoliday.setOpaque(true);
		labelsTopLeft.add(labelHoliday);
		labelsTopLeft.add(new JLabel(AppSettings.localization.getTerm("label.calendar.Holiday")));
		labelsTopLeft.add(Box.createHorizontalStrut(whiteSpace));
		JLabel labelAbsenceApproved = new JLabel();
		labelAbsenceApproved.setPreferredSize(new CDimension(AppSettings.scaleX,shortHeight,shortThickness));
		labelAbsenceApproved.setBackground(IConstantsStyle.COLOR_TREE_CALENDAR_ABSENCE_APPROVED_BG);
		labelAbsenceApproved.setOpaque(true);
		labelsTopLeft.add(labelAbsenceApproved);
		labelsTopLeft.add(new JLabel(AppSettings.localization.getTerm("label.calendar.Absence_approved")));
		labelsTopLeft.add(Box.createHorizontalStrut(whiteSpace));
		JLabel labelAbsenceNew = new JLabel();
		labelAbsenceNew.setPreferredSize(new CDimension(AppSettings.scaleX,shortHeight,shortThickness));
		labelAbsenceNew.setBackground(IConstantsStyle.COLOR_TREE_CALENDAR_ABSENCE_NEW_BG);
		labelAbsenceNew.setOpaque(true);
		labelsTopLeft.add(labelAbsenceNew);
		labelsTopLeft.add(new JLabel(AppSettings.localization.getTerm("label.calendar.Absence_new")));
		labelsTopLeft.add(Box.createHorizontalStrut(whiteSpace));
		JPanel labelsBottomLeft = new JPanel(new FlowLayout());
		JLabel labelToday = new JLabel();
		labelToday.setPreferredSize(new CDimension(AppSettings.scaleX,shortHeight,shortThickness));
		labelToday.setBackground(IConstantsStyle.COLOR_TREE_CALENDAR_TODAY_BG);
		labelToday.setOpaque(true);
		labelsBottomLeft.add(labelToday);
		labelsBottomLeft.add(new JLabel(AppSettings.localization.getTerm("label.calendar.Today")));
		labelsBottomLeft.add(Box.createHorizontalStrut(whiteSpace));
		// The workload entries are GradientLabel instances spanning two colours rather than a
		// single background.
		JLabel labelWorkload1 = new GradientLabel(IConstantsStyle.COLOR_TREE_CALENDAR_WORKLOAD_1_BG,
												  IConstantsStyle.COLOR_TREE_CALENDAR_WORKLOAD_100_BG);
		labelWorkload1.setPreferredSize(new CDimension(AppSettings.scaleX,longHeight,shortThickness));
		labelWorkload1.setOpaque(true);
		labelsBottomLeft.add(labelWorkload1);
		labelsBottomLeft.add(new JLabel(AppSettings.localization.getTerm("label.calendar.Workload_1")));
		labelsBottomLeft.add(Box.createHorizontalStrut(whiteSpace));
		JLabel labelWorkload2 = new GradientLabel(IConstantsStyle.COLOR_TREE_CALENDAR_WORKLOAD_101_BG,
												  IConstantsStyle.COLOR_TREE_CALENDAR_WORKLOAD_150_BG);
		labelWorkload2.setPreferredSize(new CDimension(AppSettings.scaleX,longHeight,shortThickness));
		labelWorkload2.setOpaque(true);
		labelsBottomLeft.add(labelWorkload2);
		labelsBottomLeft.add(new JLabel(AppSettings.localization.getTerm("label.calendar.Workload_2")));
		labelsBottomLeft.add(Box.createHorizontalStrut(whiteSpace));
		// A one-column grid stacks the two rows of swatches.
		JPanel labels = new JPanel(new GridLayout(0,1));
		labels.add(labelsTopLeft);
		labels.add(labelsBottomLeft);

		return labels;
	}

	///////////
	// tools //
	///////////

	@Override
	public FilterPanel getTreeLayout()
	{
		// Null until buildTree has created the FilterPanel.
		return panelState;
	}

	public short getPeriod()
	{
		return period;
	}
}
