/*
 * Renders nodes of a specification tree. Each call first lets the default renderer set the text
 * and selection colours. It then applies the application font, an icon chosen from the node's
 * type, status, attachment flag and freeze status, and a row background from TreeRowPainter. The
 * same component is returned for every row, so each of these properties is set again on every
 * call.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A custom renderer for displaying tree node elements, using custom fonts and icons.
 */
public class TreeNodeRenderer extends DefaultTreeCellRenderer implements ImportTask {

	/**
	 * passed to the row painter when computing the background colour
	 */
    private final boolean highlightEnabled;
    
	public TreeNodeRenderer(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    @Override
    public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean isSelected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus
            ) {

        // Must come first, because the default renderer resets the label state that the following
        // lines override.
        super.getTreeCellRendererComponent(tree, value, isSelected,
                expanded, leaf, row, hasFocus);

		setFont(AppSettings.normalPlainFont);
		
		CTraceUtils.trace(
				(short) 4, 
				AppSettings.traceLevel, 
				true, 
				"[spec node rnd ]  ", 
				"getTableCellRendererComponent()"
				);
		CTraceUtils.trace(
				(short) 4, 
				AppSettings.traceLevel, 
				true, 
				"[spec node rnd ]  ", 
				"- isSelected: " + isSelected
				);
		CTraceUtils.trace(
				(short) 4, 
				AppSettings.traceLevel, 
				true, 
				"[spec node rnd ]  ", 
				"- expanded  : " + expanded
				);
		CTraceUtils.trace(
				(short) 4, 
				AppSettings.traceLevel, 
				true, 
				"[spec node rnd ]  ", 
				"- leaf      : " + leaf
				);
		CTraceUtils.trace(
				(short) 4, 
				AppSettings.traceLevel, 
				true, 
				"[spec node rnd ]  ", 
				"- row       : " + row
				);
		CTraceUtils.trace(
				(short) 4, 
				AppSettings.traceLevel, 
				true, 
				"[spec node rnd ]  ", 
				"- hasFocus  : " + hasFocus
				);
		// Every node must be a FilterableTreeNode whose user object is a SpecificationNode; any
		// other value throws ClassCastException.
		SpecificationNode specNode = (SpecificationNode) (
							 	 	 	(FilterableTreeNode) value)
							 	 	 	.getUserObject();
		boolean hasAttachment = TreeNodeUtils.isSpecialNode(specNode);
	 	ElementIconLoader.setTreeIcon(
		 		this,
		 		specNode.getType(),
		 		specNode.getStatus(),
		 		expanded,
		 		true,
		 		false,
		 		hasAttachment,
		 		specNode.getFreezeStatus(),
		 		false
	 	 );
		// Only the non-selection background is set, so selected rows keep the default selection
		// colour.
		setBackgroundNonSelectionColor(TreeRowPainter.rowColor(specNode, isSelected, highlightEnabled));

        return this;
    }

}
