/*
 * Paints tree rows with full-width background bands: paint fills each visible row with the color
 * from rowColor, picked by the node's type and whether the row is selected, then lets BasicTreeUI
 * draw the tree on top. A painter built with row type 17 shows type-26 nodes in the plain
 * background instead of their own color. backgroundColor gives the same plain background that
 * rowColor uses for a null node.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

public class TreeRowPainter extends BasicTreeUI implements ImportTask, IConstantsStyle
{

	private final short rowType;
	private final boolean readOnly;
	
	
	// ----------------------------------------------------------------------------------------------------------
	// constructors
	// ----------------------------------------------------------------------------------------------------------
	
	public TreeRowPainter(short rowType)
	{
		this(rowType, false);
	}
	
	public TreeRowPainter(short rowType, boolean readOnly)
	{
		this.rowType = rowType;
		this.readOnly = readOnly;
	}
	
	
	// ----------------------------------------------------------------------------------------------------------
	// paint
	// ----------------------------------------------------------------------------------------------------------
	
	@Override
	public void paint(Graphics g, JComponent c)
	{
		int currentRowHeight = 0;
		for (int row=0; row<this.tree.getRowCount(); row++) {
			Rectangle rc = this.tree.getRowBounds(row);
			if (rc != null) {
				currentRowHeight = rc.height;
				// Every row must be a FilterableTreeNode whose user object is a NodeInfo2.
				NodeInfo2 node = (NodeInfo2)((FilterableTreeNode)this.tree.getPathForRow(row).getLastPathComponent()).getUserObject();
				boolean selected = false;
				TreePath[] selectedTreePaths = this.tree.getSelectionPaths();
				if (selectedTreePaths != null) {
					Vector selectedPaths = new Vector();
					selectedPaths.addAll(Arrays.asList(selectedTreePaths));
					if (selectedPaths.contains(this.tree.getPathForRow(row))) {
						selected = true;
					}
				}
				if (rowType == 17 && node.getType() == 26) {
					g.setColor(rowColor((NodeInfo2)null, selected, readOnly));
				}
				else {
					g.setColor(rowColor(node, selected, readOnly));
				}
				// The band's top is the current row's height times its index, so rows must all
				// share one height; with rows 20 pixels high, row 3 fills from y 60 to 80.
				g.fillRect(0, (currentRowHeight * row), c.getWidth(), currentRowHeight);
			}
		}
		// Called after the fills so the default tree drawing lands over the bands rather than
		// being hidden by them.
		super.paint(g, c);
	}

	public static Color rowColor(NodeInfo2 node, boolean selected, boolean readOnly)
	{
		// row color
		if (selected) {
			// Selection takes precedence over every node type.
			return UIManager.getColor("Table.selectionBackground");
		}
		Color c = null;
		if (readOnly) {
			c = COLOR_R_TREE_BG;
		}
		else {
			c = COLOR_RW_TREE_BG;
		}
		if (node == null) {
			return c;
		}
		else if (node.getType() == 16) {
			return COLOR_TREE_STEP_BG;
		}
		else if (node.getType() == 17) {
			return c;
		}
		else if (node.getType() == 18) {
			return c;
		}
		else if (node.getType() == 19) {
			return c;
		}
		else if (node.getType() == 14 || node.getType() == 20) {
			return c;
		}
		else if (node.getType() == 2) {
			return COLOR_TREE_CATEGORY_BG;
		}
		else if (node.getType() == 13) {
			return COLOR_TREE_COMPANY_BG;
		}
		else if (node.getType() == 3) {
			return c;
		}
		else if (node.getType() == 31) {
			return COLOR_TREE_DASHBOARDGROUP_BG;
		}
		else if (node.getType() == 32) {
			return c;
		}
		else if (node.getType() == 26) {
			return COLOR_TREE_PROJECT_BG;
		}
		else if (node.getType() == 21) {
			// A type-21 node must be an ActionRule, or this cast fails; only group type 22 gets
			// its own color.
			if (((ActionRule)node).getGroupType() == 22) {
				return COLOR_TREE_RIGHTGROUP_BG;
			}
			else {
				return c;
			}
		}
		else {
			return c;
		}
	}
	
	public static Color backgroundColor(boolean readOnly)
	{
		if (readOnly) {
			return COLOR_R_TREE_BG;
		}
		else {
			return COLOR_RW_TREE_BG;
		}
	}

}
