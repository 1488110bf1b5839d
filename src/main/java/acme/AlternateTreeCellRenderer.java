/*
 * Renders each row of a tree table. The default Swing renderer first sets text and selection
 * state. The renderer then applies the application's plain font, an icon chosen from the node's
 * type, subtype and expanded flag, and a background colour from TreeRowPainter. Each value must be
 * a FilterableTreeNode carrying TreeNodeData. The alternate flag, fixed at construction, is passed
 * to the colour choice for every row.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class AlternateTreeCellRenderer extends DefaultTreeCellRenderer 
implements ImportTask {
	
	
	// meta data
	private final boolean alternate;
	
	
	//	---	C'tor	---------------------------------------
	
	public AlternateTreeCellRenderer(boolean alternate) {
		
		super();
		this.alternate 	= alternate;
		
	}
	
	
	//	---	Operations	-------------------------------------
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		
		FilterableTreeNode 	tn;
		TreeNodeData 		tno;
		

		// call super implementation
		super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
		// Set after the super call so it overrides whatever font the default renderer applied.
		setFont(AppContext.normalPlainFont);
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[cal node rnd  ]  ", "getTableCellRendererComponent()");
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[cal node rnd  ]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[cal node rnd  ]  ", "- expanded  : " + expanded);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[cal node rnd  ]  ", "- leaf      : " + leaf);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[cal node rnd  ]  ", "- row       : " + row);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[cal node rnd  ]  ", "- hasFocus  : " + hasFocus);
		
		// get tree data
		tn				= (FilterableTreeNode)value;
		// Any other node or user-object class fails here with a ClassCastException.
		tno				= (TreeNodeData)tn.getUserObject();
		
		ElementIconLoader.setTreeIcon(this, tno.getNodeType(), tno.getNodeSubType(), expanded);
		
		// Only the non-selection background is changed; the component returned is this same
		// renderer, reused and restyled for every row painted.
		setBackgroundNonSelectionColor(TreeRowPainter.rowColor(tno, isSelected, alternate));
		return this;  
		
	}
	
	
}
