/*
 * Renders rows of a tree whose nodes are FilterableTreeNode objects holding DefectTreeNode user
 * objects. The icon comes from ElementIconLoader, based on the element's type, status, expansion
 * and freeze status. The background for non-selected rows comes from TreeRowPainter's row colour.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeNodeRenderer2 extends DefaultTreeCellRenderer implements ImportTask {
	
	/**
	 * Passed to TreeRowPainter.rowColor as its third argument.
	 */
	private final boolean useStatusColors;
	
	public TreeNodeRenderer2(boolean useStatusColors) {
		this.useStatusColors = useStatusColors;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// The super call runs first, so the default text and selection state are set before font,
		// icon and background are overridden.
		super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
		
		setFont(AppContext.normalPlainFont);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct node rnd ]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct node rnd ]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct node rnd ]  ", "- expanded  : " + expanded);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct node rnd ]  ", "- leaf      : " + leaf);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct node rnd ]  ", "- row       : " + row);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct node rnd ]  ", "- hasFocus  : " + hasFocus);
		
		// value must be a FilterableTreeNode with a non-null DefectTreeNode user object, or this
		// throws ClassCastException or NullPointerException.
		FilterableTreeNode node2 = (FilterableTreeNode) value;
		DefectTreeNode obj = (DefectTreeNode) node2.getUserObject();
		ElementIconLoader.setTreeIcon(this, obj.getType(), obj.getStatus(), expanded, true, false, false, obj.getFreezeStatus(), false);
		
		// The renderer component is reused for every row, so the colour is set again on each call.
		setBackgroundNonSelectionColor(TreeRowPainter.rowColor(obj, isSelected, useStatusColors));
		
		return this;
	}
	
}
