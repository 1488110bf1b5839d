package acme;

import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
* Type: Tree manager class of a campaign tree.
*/
public class CampTreeFactory extends ObjectTreeManager implements ImportTask {

	//
	// Attributes
	//
	public TreeExpansionHandler expansionListener;

	//
	// Construction
	//
	/**
	* Constructor.
	* @param context Object instantiating the class and using it.
	*/
	public CampTreeFactory (TreeSpecHost context) {
		this.context = context;
	}

	//
	// Tree Construction
	//
	/**
	* Builds the tree table (including a Layout panel) within a Panel that can be integrated into any component.
	* @param rootType Type of the default node.
	* @param rootNode Root node used as a base for the tree.
	* @param nodeIndex Index of all the nodes retrieved and displayed in the tree.
	* @param searchIndex Index of the nodes used for smart search.
	*/
	public void build (short rootType, FilterableTreeNode rootNode, Hashtable nodeIndex, Hashtable searchIndex) {
		build (rootType,new Vector(),rootNode,nodeIndex,searchIndex);
	}

	/**
	* Sets the nodes and types in the parent class and builds the tree table and the filter panel.
	* @param rootType Type of the default node.
	* @param allowedTypes List of types of nodes that must be allowed to be created at the root level of the destination tree.
	* @param rootNode Root node used as a base for the tree.
	* @param nodeIndex Index of all the nodes retrieved and displayed in the tree.
	* @param searchIndex Index of the nodes used for smart search.
	*/
	public void build (short rootType,Vector allowedTypes,FilterableTreeNode rootNode,Hashtable nodeIndex,Hashtable searchIndex) {
		build(rootType,allowedTypes,rootNode,null,nodeIndex,searchIndex);
	}

	/**
	* Sets the nodes and types in the parent class and builds the tree table and the filter panel.
	* @param rootType Type of the default node.
	* @param allowedTypes List of types of nodes that must be allowed to be created at the root level of the destination tree.
	* @param rootNode Root node used as a base for the tree.
	* @param extendedTypes Additional list of types of nodes, managed by the client.
	* @param nodeIndex Index of all the nodes retrieved and displayed in the tree.
	* @param searchIndex Index of the nodes used for smart search.
	*/
	public void build (short rootType,Vector allowedTypes,FilterableTreeNode rootNode,Vector extendedTypes,Hashtable nodeIndex,Hashtable searchIndex) {
		// The null column arrays are only accepted because rootType is not expected to be 10 on
		// this path; the model then uses its own column set.
		build(rootType,allowedTypes,rootNode,extendedTypes,nodeIndex,searchIndex,null,null,null,null,null,null,null,null,null,null);
	}

	/**
	* Sets the nodes and types in the parent class and builds the tree table and the filter panel.
	* The column arguments are only used when the root type is 10.
	* @param rootType Type of the default node.
	* @param allowedTypes List of types of nodes that must be allowed to be created at the root level of the destination tree.
	* @param rootNode Root node used as a base for the tree.
	* @param extendedTypes Additional list of types of nodes, managed by the client.
	* @param nodeIndex Index of all the nodes retrieved and displayed in the tree.
	* @param searchIndex Index of the nodes used for smart search.
	* @param columnNames Names of the columns to be displayed in the tree.
	* @param columnTitles Titles of the columns to be displayed in the tree.
	* @param columnKeys Keys associated with the tree columns.
	* @param columnLabels List of labels associated with the columns in the tree table.
	* @param columnTypes List of Classes used for the rendering of each column of the tree table.
	* @param selectedColumns Preferred widths of the columns.
	* @param sortColumns Minimum widths of the columns.
	* @param hiddenColumns Maximum widths of the columns.
	* @param editorTypes Editors that must be used on the columns of the tree.
	* @param rendererTypes Renderers that must be used on the columns of the tree.
	*/
	public void build (short rootType,Vector allowedTypes,FilterableTreeNode rootNode,Vector extendedTypes,Hashtable nodeIndex,Hashtable searchIndex,String[] columnNames,String[] columnTitles,String[] columnKeys,String[] columnLabels,Class[] columnTypes,int[] selectedColumns,int[] sortColumns,int[] hiddenColumns,Class[] editorTypes,Class[] rendererTypes) {
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[camp tree fact]  ","   > building tree...");
	
		this.rootType = rootType;
		this.allowedTypes = allowedTypes;
		this.rootNode = rootNode;
		this.extraTypes = extendedTypes;
		this.nodeIndex = nodeIndex;
		this.searchIndex = searchIndex;
	
		// Type 8 makes the whole tree read-only, which turns off all column editors below and
		// changes renderers and colours.
		readOnly = (rootType == 8);
	
		if(rootType == 10)
			treeAccess = new CampaignTreeModel(rootType,columnNames,columnTitles,columnKeys,columnLabels,columnTypes,selectedColumns,sortColumns,hiddenColumns,editorTypes,rendererTypes);
		else
			treeAccess = new CampaignTreeModel(rootType);
	
		CampaignTreeModel campTreeAccess = (CampaignTreeModel)treeAccess;
		treeAccess.setNodeHandler(new NodeComparator6(campTreeAccess));
		treeAccess.setRootNode(rootNode);
	
		// initialize the statistics of the whole tree from its root
		propagateStats(this.rootNode);
	
		treeView = new FactTable(treeAccess,this);
	
		// Types 1, 2 and 3 allow several separate selected ranges; every other type allows one
		// contiguous range.
		if(rootType == 3 || rootType == 2 || rootType == 1)
			treeView.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else
			treeView.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	
		treeView.getTableHeader().setReorderingAllowed(false);
		treeView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	
		// The width arrays from the model must have at least getColumnCount() entries, or an index
		// error is thrown.
		for(int i = 0;i<treeAccess.getColumnCount();i++) {
			treeView.getColumnModel().getColumn(i).setPreferredWidth(campTreeAccess.getPreferredWidths()[i]);
			treeView.getColumnModel().getColumn(i).setMinWidth(campTreeAccess.getMinimumWidths()[i]);
			treeView.getColumnModel().getColumn(i).setMaxWidth(campTreeAccess.getMaximumWidths()[i]);
		}
	
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[camp tree fact]  ","setting renderer for the tree...");
		treeView.getTree().setUI(new TreeRowPainter((short) 8,readOnly));
	
		// Campaign tree panels get an expansion listener and no mouse handler; every other host
		// gets a mouse handler and no expansion listener.
		if(context instanceof com.zenrano.xstudio.gui.CampaignTreePanel) {
			treeView.getTree().setCellRenderer(new CampNodeRenderer(readOnly));
	
			/** Initialize the expansion listener. */
			expansionListener  =new TreeExpansionHandler(context);
			treeView.getTree().addTreeExpansionListener(expansionListener);
		}
		else {
			treeView.getTree().setCellRenderer(new CampaignNodeRenderer(readOnly));
		
			TreeMouseHandler treeAdapter = new TreeMouseHandler(this);
			treeView.addMouseListener(treeAdapter);
			treeView.addMouseMotionListener(treeAdapter);
		}
	
		for(int i = 0;i<treeAccess.getColumnCount();i++) {
			Class renderer = campTreeAccess.getRendererClasses()[i];
	
			if(renderer != null) {
				CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[camp tree fact]  ","setting renderer for column "+i+"...");
	
				if(renderer == CheckboxCellRenderer.class)
					treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxCellRenderer(treeView,readOnly,selectStateMode));
				else if(renderer == CheckboxTableRendererVariant.class)
					treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxTableRendererVariant(treeView,readOnly));
				else if(renderer == IntegerColumnType.class)
					treeView.getColumnModel().getColumn(i).setCellRenderer(new IntegerColumnType(treeView,treeAccess,readOnly));
				else if(renderer == RadioCellRenderer.class)
					treeView.getColumnModel().getColumn(i).setCellRenderer(new RadioCellRenderer(treeView,allowedTypes,this,extendedTypes,readOnly));
				else if(renderer == StatsCellRenderer7.class)
					treeView.getColumnModel().getColumn(i).setCellRenderer(new StatsCellRenderer7(treeView,treeAccess,readOnly));
				else if(renderer == StatsCellRenderer8.class)
					treeView.getColumnModel().getColumn(i).setCellRenderer(new StatsCellRenderer8(treeView,treeAccess,readOnly));
				else if(renderer == DurationCellRenderer.class)
					treeView.getColumnModel().getColumn(i).setCellRenderer(new DurationCellRenderer(treeView,treeAccess,readOnly));
				else if(renderer == StatsCellRenderer10.class)
					treeView.getColumnModel().getColumn(i).setCellRenderer(new StatsCellRenderer10(treeView,treeAccess,readOnly));
			}
	
			if(!readOnly) {
				// Editors are only set on editable trees, so a read-only tree keeps whatever
				// editor the table uses by default.
				Class editor = campTreeAccess.getEditorClasses()[i];
	
				if(editor != null) {
					CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[camp tree fact]  ","setting editor for column "+i+"...");
	
					if(editor == CheckBoxCellEditor.class)
						treeView.getColumnModel().getColumn(i).setCellEditor(new CheckBoxCellEditor(treeView,this));
					else if(editor == CheckboxCellEditor2.class)
						treeView.getColumnModel().getColumn(i).setCellEditor(new CheckboxCellEditor2(treeView,this));
					else if(editor == ActionEditor.class)
						treeView.getColumnModel().getColumn(i).setCellEditor(new ActionEditor(treeView,allowedTypes,this,extendedTypes,readOnly));
				}
			}
		}
	
		scrollPane = new CScrollPane(AppSettings.scaleX,treeView);
		scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(readOnly));
	
		// One bit-set word per search-flag group; each += adds one separate bit, so word 0 ends up
		// with its four low bits set and equals 15.
		long[] searchFlags = new long[25];
	
		searchFlags[0] += 1L;
		searchFlags[0] += 2L;
		searchFlags[0] += 4L;
		searchFlags[0] += 8L;
	
		searchFlags[16] += 512L;
	
		if(rootType == 6 || rootType == 7)
			searchFlags[24] += 1L;
	
		if(rootType == 2 || rootType == 3)
			searchFlags[1] += 32L;
	
		if(context instanceof com.zenrano.xstudio.gui.CampaignTreePanel)
			searchFlags[1] += 64L;
	
		// The metrics label is shown only when the ZENRANO_ALM plugin is missing.
		InfoLabel progressMetrics = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null,AppSettings.localization.getTerm("ads.info.progress_metrics",AppSettings.buildCodeOne));
	
		// Without the grid, panelState is not created here, and getTreeLayout returns whatever
		// value it held before.
		if(AppSettings.showGrid)
			panelState = new FilterPanel(context,searchFlags,(short) 8,this.searchIndex);
	
		JPanel filterFields = new JPanel(new BorderLayout());
	
		if(AppSettings.showGrid)
			filterFields.add(panelState.getPanel(),BorderLayout.NORTH);
	
		if(progressMetrics.isShown())
			filterFields.add(progressMetrics.getLabel(),BorderLayout.CENTER);
	
		panel = new JPanel(new BorderLayout());
		panel.setBorder(AppSettings.dialogBorder);
		panel.add(filterFields,BorderLayout.NORTH);
		panel.add(scrollPane,BorderLayout.CENTER);
	}

	/**
	* Updates the statistics of the whole tree.
	*/
	public void refresh () {
		propagateStats(rootNode);
	}

	/**
	* Recalculates the nodes' statistics and reports all the stats changes to their parents.
	* @param node Node which triggered the statistics update.
	*/
	public void propagateStats (FilterableTreeNode node) {
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[camp tree fact]  ","recursively propagating (ascending) stats for node "+getNodePath(node)+"...");
	
		int nbCampaigns = 0;
		int nbCampaignSessions = 0;
		int nbExploratorySessions = 0;
		int initializedCount = 0;
		int runningCount = 0;
		int pausedCount = 0;
		int terminatedCount = 0;
		int armedCount = 0;
		int initializedTime = 0;
		int runningTime = 0;
		int pausedTime = 0;
		int terminatedTime = 0;
		int armedTime = 0;
		Vector results = new Vector();
	
		CampaignNode li = (CampaignNode)node.getUserObject();
		short nodeType = li.getType();
	
		// Type 9 nodes are leaves for statistics: their counters are left as they are and their
		// children are not visited.
		if(nodeType == 9)
			return;
	
		Enumeration nodeList = node.children();
	
		// Children are recomputed first, depth first, so the sums below read fresh totals; the
		// enumeration is then started again because the first one is used up.
		while(nodeList.hasMoreElements()) {
			propagateStats((FilterableTreeNode)nodeList.nextElement());
		}
	
		nodeList = node.children();
	
		while(nodeList.hasMoreElements()) {
			FilterableTreeNode branch = (FilterableTreeNode)nodeList.nextElement();
			CampaignNode brannach = (CampaignNode)branch.getUserObject();
	
			// This test is on the parent's type, so only types 8, 25, 3 and 1 collect anything;
			// any other type ends up with zeros and an empty results list.
			if(nodeType == 8 || nodeType == 25 || nodeType == 3 || nodeType == 1) {
				initializedCount += brannach.initializedCount;
				runningCount += brannach.runningCount;
				pausedCount += brannach.pausedCount;
				terminatedCount += brannach.terminatedCount;
				armedCount += brannach.armedCount;
	
				initializedTime += brannach.initializedTime;
				runningTime += brannach.runningTime;
				pausedTime += brannach.pausedTime;
				terminatedTime += brannach.terminatedTime;
				armedTime += brannach.armedTime;
	
				for(int i = 0;i<brannach.getResults().size();i++) {
					// The results list is sized from the first child that has results; a later
					// child with a longer list throws an index error.
					if(results.size() == 0) {
						for(int j = 0;j<brannach.getResults().size();j++)
							results.add(new StatusCounts());
					}
	
					( (StatusCounts)results.get(i) ).add( (StatusCounts)brannach.getResults().get(i) );
				}
	
				switch(brannach.getType()) {
				case 35:
					nbExploratorySessions++;
	
					break;
				case 8:
				case 25:
					nbCampaignSessions += brannach.getNbCampaignSessions();
					nbCampaigns++;
	
					break;
				case 9:
					nbCampaignSessions++;
	
					break;
				case 3:
					nbCampaigns += brannach.getNbCampaigns();
					nbCampaignSessions += brannach.getNbCampaignSessions();
					nbExploratorySessions += brannach.getNbExploratorySessions();
	
					break;
				}
			}
		}
	
		// li was already dereferenced above, so a null here would already have failed; the test
		// never skips anything.
		if(li != null) {
			li.setNbCampaigns(nbCampaigns);
			li.setNbCampaignSessions(nbCampaignSessions);
			li.setNbExploratorySessions(nbExploratorySessions);
	
			li.initializedCount = initializedCount;
			li.runningCount = runningCount;
			li.pausedCount = pausedCount;
			li.terminatedCount = terminatedCount;
			li.armedCount = armedCount;
	
			li.initializedTime = initializedTime;
			li.runningTime = runningTime;
			li.pausedTime = pausedTime;
			li.terminatedTime = terminatedTime;
			li.armedTime = armedTime;
	
			// The parent keeps the new results Vector built here, not one shared with its
			// children.
			li.results = results;
		}
	}

	/**
	* Method used to set the position & status count for a node.
	* @param node Node for which a new position & status count value must be set.
	* @param positionCount New position & status count value.
	*/
	public void setNodeResults (FilterableTreeNode node,Vector positionCount) {
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[camp tree fact]  ","setting node results for \""+node.getUserObject()+"\" with "+positionCount+"...");
	
		((CampaignNode)node.getUserObject()).setResults(positionCount);
	}

	/**
	* Sets the new value for the status attribute of a given node on the tree.
	* @param node Campaign node that must be affected by a new status.
	* @param status New status.
	*/
	public void setNodeStatus (FilterableTreeNode node,short status) {
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[camp tree fact]  ","setting node run status for \""+node.getUserObject()+"\" with status "+CampaignNode.runStatusToString(status)+"...");
	
		((CampaignNode)node.getUserObject()).setRunStatus(status);
	
		// Refreshes the model so the new run status is drawn; statistics are not recomputed unless
		// refresh is called.
		refreshModel();
	}

	/**
	* Returns the filter panel of the tree.
	* @return Filter panel of the tree.
	*/
	@Override
	public FilterPanel getTreeLayout () {
		return panelState;
	}

	/**
	* Returns the root node generic type.
	* @return Root node generic type.
	*/
	@Override
	public short getDefaultType () {
		return 8;
	} 
}
