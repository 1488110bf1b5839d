/*
 * Renders one campaign tree row: the default tree renderer first fills in the text and selection
 * state, then this subclass sets the font, picks an icon from the node's type and statuses, and
 * paints the row background using the row painter. The alternateRows flag is fixed at construction
 * and passed to the row painter on every call. The value must be a FilterableTreeNode whose user
 * object is a CampaignNode, or the casts throw ClassCastException.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Based on DefaultTreeCellRenderer to be used for rendering campaign nodes of
 * a tree model.
 */
public class CampNodeRenderer
extends DefaultTreeCellRenderer
implements ImportTask
{

	// === private access ======================================================

	private final boolean alternateRows;



	// === public: setup =======================================================

	/**
	 * Construct the renderer.
	 */
	public CampNodeRenderer(boolean alternateRows) {
		super();
		this.alternateRows = alternateRows;
	} // CampNodeRenderer()



	// === public: DefaultTreeCellRenderer =====================================

	/**
	 * Return the renderer (this actually).
	 */
	@Override
	public Component getTreeCellRendererComponent(
		JTree tree,
		Object value,
		boolean isSelected,
		boolean expanded,
		boolean leaf,
		int row,
		boolean hasFocus)
	{
		// This call must come first because it sets text, colours and the default icon, which the
		// later setters then override.
		super.getTreeCellRendererComponent(
			tree, value, isSelected, expanded, leaf, row, hasFocus
		);

		// The font is set on every call, so each row drawn with this shared instance gets the same
		// font.
		setFont(AppSettings.normalPlainFont);
		CTraceUtils.trace(
			(short)4,
			AppSettings.traceLevel,
			true,
			"[camp node rnd ]  ",
			"getTableCellRendererComponent()"
		);
		CTraceUtils.trace(
			(short)4,
			AppSettings.traceLevel,
			true,
			"[camp node rnd ]  ",
			"- isSelected: " + isSelected
		);
		CTraceUtils.trace(
			(short)4,
			AppSettings.traceLevel,
			true,
			"[camp node rnd ]  ",
			"- expanded  : " + expanded
		);
		CTraceUtils.trace(
			(short)4,
			AppSettings.traceLevel,
			true,
			"[camp node rnd ]  ",
			"- leaf      : " + leaf
		);
		CTraceUtils.trace(
			(short)4,
			AppSettings.traceLevel,
			true,
			"[camp node rnd ]  ",
			"- row       : " + row
		);
		CTraceUtils.trace(
			(short)4,
			AppSettings.traceLevel,
			true,
			"[camp node rnd ]  ",
			"- hasFocus  : " + hasFocus
		);

		/* -------------------------------------- */
		/* C.1 get node data                      */
		/* -------------------------------------- */
		CampaignNode node = (CampaignNode)(
			(FilterableTreeNode)value
		).getUserObject();
		// The special-node flag and the three statuses below all feed the icon choice.
		boolean isVirtual = TreeNodeUtils.isSpecialNode(node);
		short nodeType = node.getType();
		short runStatus = node.getRunStatus();
		short testRunStatus = node.getFreezeStatus();
		short executionStatus = node.getStatus();

		/* -------------------------------------- */
		/* C.2 set icon and text for node         */
		/* -------------------------------------- */
		if (nodeType == 9) {
			// Only type 9 uses the overload that also takes runStatus; every other type ignores
			// it.
			com.zenrano.xstudio.gui.ElementIconLoader.setTreeIcon(
				this,
				nodeType,
				executionStatus,
				runStatus,
				expanded,
				true,
				false,
				isVirtual,
				testRunStatus,
				false
			);
		} else {
			com.zenrano.xstudio.gui.ElementIconLoader.setTreeIcon(
				this,
				nodeType,
				executionStatus,
				expanded,
				true,
				false,
				isVirtual,
				testRunStatus,
				false
			);
		}

		/* -------------------------------------- */
		/* C.3 set background color               */
		/* -------------------------------------- */
		Color test_Color = TreeRowPainter.rowColor(
			node, isSelected, alternateRows
		);
		// The colour depends on isSelected, but only the non-selection background is replaced, so
		// the default selection background is kept for selected rows.
		setBackgroundNonSelectionColor(test_Color);

		// The same instance is returned for every row, so every property it shows must be set
		// again on each call.
		return this;
	} // getTreeCellRendererComponent()



} // CampNodeRenderer
