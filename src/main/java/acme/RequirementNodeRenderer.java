package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
* Type: Tree rendering class for Requirement Tree tree-table.
*/
public class RequirementNodeRenderer extends DefaultTreeCellRenderer implements ImportTask {

	//
	// Attributes
	//
	private final boolean highlight;

	//
	// Construction
	//
	/**
	* Constructor.
	*/
	public RequirementNodeRenderer(boolean highlight) {
		super();

		this.highlight = highlight;
	}

	//
	// TreeCellRenderer interface extension
	//
	/**
	* Sets the value of the current tree cell to `value`.
	* If `isSelected` is `true`, the cell will be drawn as if selected.
	* If `expanded` is `true` the node is currently expanded and if `leaf` is `true` the node represents a leaf.
	* The `row` is the row of the node being drawn.
	* Similarly, if the receiver has the keyboard focus, `hasFocus` is `true`.
	* @param tree The `JTree` that is asking the renderer to draw; can be null.
	* @param value The value of the node to be rendered.
	* @param isSelected `true` if the node is to be rendered with a selection highlight.
	* @param expanded `true` if the node is expanded.
	* @param leaf `true` if the node is a leaf node.
	* @param row The row index of the node being drawn.
	* @param hasFocus `true` if the node has the focus.
	* @return A component whose paint() method will render the specified value.
	*/
	@Override
	public Component getTreeCellRendererComponent(JTree tree,Object value,boolean isSelected,boolean expanded,boolean leaf,int row,boolean hasFocus) {
		// Called first so the superclass resets selection and colour state for this row; the
		// component returned is the LinkHolder built below, not this renderer.
		super.getTreeCellRendererComponent(tree,value,isSelected,expanded,leaf,row,hasFocus);
	
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[req node rnd  ]  ","getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[req node rnd  ]  ","- isSelected: "+(isSelected));
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[req node rnd  ]  ","- expanded  : "+(expanded));
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[req node rnd  ]  ","- leaf      : "+(leaf));
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[req node rnd  ]  ","- row       : "+(row));
		CTraceUtils.trace((short) 4,AppSettings.traceLevel,true,"[req node rnd  ]  ","- hasFocus  : "+(hasFocus));
	
		// Every node must be a FilterableTreeNode holding a RequirementNode; anything else throws
		// ClassCastException here.
		FilterableTreeNode node = (FilterableTreeNode)value;
		RequirementNode li = (RequirementNode)node.getUserObject();
	
		boolean isSpecialNode = TreeNodeUtils.isSpecialNode(li);
	
		short nodeType = li.getType();
		short nodeStatus = li.getStatus();
		short nodeFrozenStatus = li.getFreezeStatus();
	
		// A new LinkHolder is made for each cell painted, so nothing from earlier rows carries
		// over.
		LinkHolder linkHolder = new LinkHolder(li.toString(),li.plainUniqueId(),false);
		com.zenrano.xstudio.gui.ElementIconLoader.setTreeIcon(linkHolder,nodeType,nodeStatus,expanded,true,false,isSpecialNode,nodeFrozenStatus,false);
	
		Color rowColor = TreeRowPainter.rowColor(li,isSelected,highlight);
		// Sets the colour on the renderer itself, which will only affect the returned LinkHolder
		// if something else reads it from the renderer.
		setBackgroundNonSelectionColor(rowColor);
	
		return linkHolder;
	}
}
