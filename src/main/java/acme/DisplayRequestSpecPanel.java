/*
 * Panel that hosts a requirement tree built in select-state mode and places the tree's panel in
 * the centre of a bordered BorderLayout panel. As a TreeSpecHost it hands out the tree factory,
 * reports that it is not showing only selected nodes, and ignores column selection.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

public class DisplayRequestSpecPanel extends BasePanel implements TreeSpecHost{
//displays the requirement specification tree
	private ControlBar buttons;
	protected RequirementTreeFactory treeView;
	
	public DisplayRequestSpecPanel(ResultsTabsPanel orig, String mode, FilterableTreeNode rootNode, Hashtable datasetIndex, Hashtable unfilteredTreeTableNodeLookupByArtifactId){
		super(orig);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp req spec ]  ", "disp panel list constructed");
		
		
		treeView = new RequirementTreeFactory(this);
		treeView.setSelectStateMode(true);
		treeView.build((short) 8, rootNode, datasetIndex, unfilteredTreeTableNodeLookupByArtifactId);
		// Expands the whole tree only for small datasets; for example, with a configured maximum
		// of 50, an index of 30 entries expands and one of 50 does not.
		if (datasetIndex.size()<AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()){
			treeView.expandAll();
		}
		panel=new JPanel(new BorderLayout());
		panel.setBorder(AppSettings.cellBorder);
		panel.add(treeView.getPanel(), BorderLayout.CENTER);
		
	    
	}
	
	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeView;
	}
	
	@Override
	public void setSelectedColumns(Vector selectedColumns) {
		;
	}

	
	@Override
	public ControlBar getButtons() {
		return buttons;
	}
	
	/**
	 * Only traces the request; the flag is not stored, so getShowingOnlySelectedNodes keeps
	 * returning false.
	 */
	public void setShowingOnlySelectedNodes(boolean onlySelected){
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp req spec ]  ", "setting showing only selected nodes to "+onlySelected+"...");
	}
	
}
