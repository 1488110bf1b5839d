/*
 * Renders tree cells for nodes whose user object is a SutNodeData. The default renderer runs
 * first; then the node's type, freeze status and whether TreeNodeUtils counts it as special choose
 * an icon that ElementIconLoader sets on a new LinkHolder labelled with the node's text and plain
 * unique id. That LinkHolder, not this renderer, is returned. This renderer's non-selection
 * background is set from TreeRowPainter.rowColor using the highlight flag given at construction.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeNodeRendererPlain extends DefaultTreeCellRenderer implements ImportTask {

	//---------------------------------------------------------------------------------------------
	//                                           DATA
	//---------------------------------------------------------------------------------------------
	
	/** used to grab style information */
	private final boolean highlightSelection;
	
	//---------------------------------------------------------------------------------------------
	//                                        CONSTRUCTOR
	//---------------------------------------------------------------------------------------------

	/** Creates a new instance of TreeNodeRendererPlain */
	public TreeNodeRendererPlain(final boolean highlightSelection) {
		// Fixed per renderer and passed to TreeRowPainter.rowColor on every call.
		this.highlightSelection = highlightSelection;
	}

	
	//---------------------------------------------------------------------------------------------
	//                              IMPLEMENTATION - TreeCellRenderer
	//---------------------------------------------------------------------------------------------

	@Override
	public Component getTreeCellRendererComponent(final JTree   tree,
												  final Object  value,
												  final boolean isSelected,
												  final boolean expanded,
												  final boolean leaf,
												  final int     row,
												  final boolean hasFocus) {

		// The superclass call updates this renderer's own label state for the cell.
		super.getTreeCellRendererComponent(tree,
										   value,
										   isSelected,
										   expanded,
										   leaf,
										   row,
										   hasFocus);

		
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sut node rnd  ]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sut node rnd  ]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sut node rnd  ]  ", "- expanded  : " + expanded);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sut node rnd  ]  ", "- leaf      : " + leaf);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sut node rnd  ]  ", "- row       : " + row);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sut node rnd  ]  ", "- hasFocus  : " + hasFocus);

		// value must be a FilterableTreeNode holding a SutNodeData, or the casts throw
		// ClassCastException.
		final SutNodeData tn = (SutNodeData)((FilterableTreeNode)value).getUserObject();
		final boolean renderSymbol = TreeNodeUtils.isSpecialNode(tn);


		final short type = tn.getType();
		final short realState = tn.getFreezeStatus();

		// A new LinkHolder is made on each call; its false flag, and the -1 and constant boolean
		// arguments to setTreeIcon, are the same whatever the node.
		final LinkHolder lh = new LinkHolder(tn.toString(), tn.plainUniqueId(), false);
		ElementIconLoader.setTreeIcon(lh,
									  type,
									  (short)-1,
									  expanded,
									  true,
									  false,
									  renderSymbol,
									  realState,
									  false);
        // The colour depends on the node and the selection flag, so it is recomputed for every
        // cell.
        setBackgroundNonSelectionColor(TreeRowPainter.rowColor(tn, isSelected, highlightSelection));
		return lh;
	}
}
