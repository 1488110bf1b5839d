/*
 * Renders each tree row by letting DefaultTreeCellRenderer set up its defaults, then building a
 * fresh LinkHolder from the row's DefectTreeNode text and label, giving it an icon that
 * ElementIconLoader picks from the node's type, status and expanded state, and setting the
 * non-selection background from TreeRowPainter.rowColor. The LinkHolder is the component returned
 * to the tree.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders a defect tree node with its icon and background color.
 */
public class TreeNodeRenderer4 extends DefaultTreeCellRenderer implements ImportTask {

	/**
	 * Passed unchanged to TreeRowPainter.rowColor for every row.
	 */
	private final boolean useColorCoding;
	
	public TreeNodeRenderer4(boolean useColorCoding) {
		this.useColorCoding = useColorCoding;
	}
	
	@Override
	public Component getTreeCellRendererComponent( 	JTree tree,
						        		   			Object value,
						        		   			boolean isSelected,		
										  			boolean expanded,
										  			boolean leaf,
										  			int row,
										  			boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct node rnd ]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct node rnd ]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct node rnd ]  ", "- expanded  : " + expanded);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct node rnd ]  ", "- leaf      : " + leaf);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct node rnd ]  ", "- row       : " + row);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[dfct node rnd ]  ", "- hasFocus  : " + hasFocus);

		// Requires every value to be a FilterableTreeNode whose user object is a DefectTreeNode;
		// anything else fails the cast.
		final DefectTreeNode defectTreeNode = (DefectTreeNode)(((FilterableTreeNode)value).getUserObject());
		// Always false here, and passed as such to the icon loader.
		boolean hasHiddenDescendants = false;

		// set the icon
		short iconId = defectTreeNode.getType();
		short status = defectTreeNode.getStatus();
		// A new LinkHolder on every call, so no returned component is reused between rows.
		LinkHolder lh = new LinkHolder(defectTreeNode.toString(), defectTreeNode.getLabel(), false);
		ElementIconLoader.setTreeIcon(lh, iconId, status, expanded, true, false, hasHiddenDescendants, (short) 0, false);
		
		// set the background color
		setBackgroundNonSelectionColor(TreeRowPainter.rowColor(
				defectTreeNode ,
				isSelected, 
				useColorCoding));

		return lh;
	}

}
