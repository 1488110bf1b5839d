/*
 * Draws user nodes in a JTree. The default renderer prepares the label first. This class then
 * forces the plain font and picks an icon from the node's type, active, read-only and special
 * flags. Last, it sets the non-selection background to the colour TreeRowPainter computes for the
 * row.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class UserNodeRenderer2 extends DefaultTreeCellRenderer implements ImportTask
{
		private final boolean highlightSelection;
		
		public UserNodeRenderer2(boolean highlightSelection)
		{
			this.highlightSelection = highlightSelection;
		};
		
		public Component getTreeCellRendererComponent(JTree tree,
							 			 					   Object value,
							 			 					   boolean selected,
							 			 					   boolean expanded,
							 			 					   boolean leaf,
							 			 					   int row,
							 			 					   boolean hasFocus)
		{			
			// Called first so the icon, font and colour set afterward replace the defaults it
			// applies.
			super.getTreeCellRendererComponent(tree,
								value,
								selected,
								expanded,
								leaf,
								row,
								hasFocus);

			 // The renderer instance is reused for every row, so the font is set again on each
			 // call.
			 setFont(AppSettings.normalPlainFont);

			 CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[user node rnd ]  ", "getTableCellRendererComponent()");
			 CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[user node rnd ]  ", "- isSelected: "+selected);
			 CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[user node rnd ]  ", "- expanded  : "+expanded);
			 CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[user node rnd ]  ", "- leaf      : "+leaf);
			 CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[user node rnd ]  ", "- row       : "+row);
			 CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[user node rnd ]  ", "- hasFocus  : "+hasFocus);
			
			 // The value must be a FilterableTreeNode whose user object is a UserNodeData, or the
			 // casts fail.
			 FilterableTreeNode node = (FilterableTreeNode) value;
			
			 UserNodeData userNode = (UserNodeData) node.getUserObject();
			 boolean isSpecialNode = TreeNodeUtils.isSpecialNode(userNode);
			 ElementIconLoader.setTreeIcon(this, userNode.getType(), expanded, userNode.isActive(), userNode.isReadOnly(), isSpecialNode);
			 
			 Color bgColor = TreeRowPainter.rowColor(userNode, selected, highlightSelection);			
			 // Only the non-selection colour is changed, so selected rows still use the renderer's
			 // selection background.
			 setBackgroundNonSelectionColor(bgColor);
			 return this;
		}
}
