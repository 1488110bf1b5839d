/*
 * Builds a configuration panel with a filter toolbar above a column list made from a source and a
 * target node. The toolbar is driven by a 25-slot bit mask: two bits are always set, and slot 9
 * gets one more bit only when the user holds the permission that matches the panel type. The
 * column list opens with its first cell selected, and cleanup passes through to it.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class ParentConfigPanel extends BasePanel {

	private final FilterPanel fieldPanel;
	
	ColumnListPanel treeTable;
	/**
	 * created panels by types
	 */
	private final short panelType;

	/**
	 * 
	 * @param parent
	 * @param sourceNode
	 * @param targetNode
	 * @param newPanelType
	 */
	public ParentConfigPanel(
			ResultsTabsPanel parent, 
			Node sourceNode, 
			Node targetNode, 
			short newPanelType) {

		super(parent);
		
		panelType = newPanelType;
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, 
				true,
				"[disp cust flds]  ", "disp panel list constructed");
		
		// toolbar mask
		long[] filterMask = new long[25];
		// The array starts all zero, so adding a constant to a slot just sets those bits; each
		// slot receives at most one addition, so nothing can carry into other bits.
		filterMask[6] += 4194304L; 
		filterMask[15] += 16L;
		
		// Each listed panel type checks its own permission; other types, such as 1, fall through
		// with no case and get no slot 9 bit.
		switch (panelType) {
		
		case 4: {
			if (AppContext.hasPermission(453)) 
				filterMask[9] += 16777216L;
			break;
		}
		case 5:  {
			if (AppContext.hasPermission(553)) 
				filterMask[9] += 16777216L;
			break;
		}
		case 6: {
			if (AppContext.hasPermission(656)) 
				filterMask[9] += 16777216L;
			break;
		}
		case 7: {
			if (AppContext.hasPermission(654)) 
				filterMask[9] += 16777216L;
			break;
		}
		case 10: {
			if (AppContext.hasPermission(862)) 
				filterMask[9] += 16777216L;
			break;
		}
		case 11: {
			if (AppContext.hasPermission(333)) 
				filterMask[9] += 16777216L;
			break;
		}
		case 16: {
			if (AppContext.hasPermission(647)) 
				filterMask[9] += 16777216L;
			break;
		}
		}
		
		// build toolbar
		fieldPanel = new FilterPanel(this, filterMask, panelType);

		treeTable = new ColumnListPanel(parent,
				null,
				sourceNode, 
				targetNode,
				null, // initial selection
				(short) 1, 
				(short) -1,
				(short) 6);
		// Selects row 0, column 0 so the list opens with a row already selected.
		treeTable.getTable().getView().changeSelection(0, 0, false, false);

		core = new JPanel(new BorderLayout());
		core.setBorder(AppContext.cellBorder);
		core.add(fieldPanel.getPanel(), BorderLayout.NORTH);
		core.add(treeTable.getPanel(), BorderLayout.CENTER);
	}

	public ColumnListPanel getTreeTable() {
		return this.treeTable;
	}

	@Override
	public void cleanup() {
		// Checked against null before delegating, since the field is not final and can be replaced
		// from inside the package.
		if (treeTable != null) treeTable.cleanup();
	}
}
