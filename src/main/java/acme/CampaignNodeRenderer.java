package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree Cell Renderer for a JTree, used for
 * rendering Campaign Nodes.
 */
public class CampaignNodeRenderer extends DefaultTreeCellRenderer implements ImportTask {

	/**
	 * The "categoryColors" constant.
	 */
	private final boolean categoryColors;

	public CampaignNodeRenderer(boolean categoryColors) {
		this.categoryColors = categoryColors;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object treeNode, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Call the original method:
		super.getTreeCellRendererComponent(tree, treeNode, isSelected, expanded, leaf, row, hasFocus);

		// Log the input parameters:
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[camp node rnd ]  ", "getTableCellRendererComponent()");
		// These traces run on every row paint.
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[camp node rnd ]  ", "- isSelected: "+isSelected);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[camp node rnd ]  ", "- expanded  : "+expanded);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[camp node rnd ]  ", "- leaf      : "+leaf);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[camp node rnd ]  ", "- row       : "+row);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[camp node rnd ]  ", "- hasFocus  : "+hasFocus);

		// Update color:
		FilterableTreeNode campaignNode = (FilterableTreeNode)treeNode;
		// Each tree node must wrap a CampaignNode, or the cast throws.
		CampaignNode node = (CampaignNode)campaignNode.getUserObject();

		// get a specific "special" status which is then used for the icons:
		boolean specialStatus = TreeNodeUtils.isSpecialNode(node);

		// calculate icons:

		short internalIconCode = node.getType();

		// Draws with a separate component, not with this renderer, so super's label and icon are
		// not displayed.
		LinkHolder linkProxyForNodeStatus = new LinkHolder(node.toString(), node.plainUniqueId(), false);
		ElementIconLoader.setTreeIcon(
			linkProxyForNodeStatus,
			internalIconCode,
			node.getStatus(),
			node.getRunStatus(),
			expanded,
			true,
			false,
			specialStatus,
			node.getFreezeStatus(),
			false
		);

		// final return value to be used for rendering the row:
		Component specialTreeCellRendererComponent = linkProxyForNodeStatus;

		// Update Color:
		java.awt.Color color = TreeRowPainter.rowColor(node, isSelected, categoryColors);
		// Only the renderer's non-selected color is changed; the returned component does not use
		// it.
		this.setBackgroundNonSelectionColor(color);

		// And return the final cell renderer:
		return specialTreeCellRendererComponent;
	}
}
