package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This class handles the document node rendering
 */
public class DocumentTreeCellRenderer
extends DefaultTreeCellRenderer
implements
	ImportTask
{
	/*
	 * Attributes
	 */

	/** the selection mode */
	private final boolean isSelection;

	/*
	 * Constructors
	 */

	/**
	 * Constructor
	 */
	public DocumentTreeCellRenderer ( boolean _isSelection )
	{
		// The selection mode is fixed at construction and decides the row color for every cell.
		super();

		isSelection = _isSelection;
	}

	/*
	 * Redefines
	 */

	/**
	 * Return a special Component that can be different for each different cell assigned to the renderer
	 * @param _tree the tree that will draw the component
	 * @param _value the value to render
	 * @param _isSelected true if the cell is selected
	 * @param _isExpanded true if the cell is in "expanded" state
	 * @param _isLeaf true if the cell is a leaf
	 * @param _row the row number of the cell in the tree
	 * @param _hasFocus true if the cell has the focus
	 * @return a particular Component for that row, such as a JLabel
	 */
	@Override
	public Component getTreeCellRendererComponent ( JTree _tree, Object _value, boolean _isSelected, boolean _isExpanded, boolean _isLeaf, int _row, boolean _hasFocus )
	{
		// get the super class method
		super.getTreeCellRendererComponent ( _tree, _value, _isSelected, _isExpanded, _isLeaf, _row, _hasFocus );

		// common UI items
		setFont ( AppSettings.normalPlainFont );

		// debug
		CTraceUtils.trace ( (short)4, AppSettings.traceLevel, true, "[doc node rnd  ]  ", "getTableCellRendererComponent()");
		// These traces run for every painted cell, at level 4 only.
		CTraceUtils.trace ( (short)4, AppSettings.traceLevel, true, "[doc node rnd  ]  ", "- isSelected: "+_isSelected);
		CTraceUtils.trace ( (short)4, AppSettings.traceLevel, true, "[doc node rnd  ]  ", "- expanded  : "+_isExpanded);
		CTraceUtils.trace ( (short)4, AppSettings.traceLevel, true, "[doc node rnd  ]  ", "- leaf      : "+_isLeaf);
		CTraceUtils.trace ( (short)4, AppSettings.traceLevel, true, "[doc node rnd  ]  ", "- row       : "+_row);
		CTraceUtils.trace ( (short)4, AppSettings.traceLevel, true, "[doc node rnd  ]  ", "- hasFocus  : "+_hasFocus);

		// get the node data
		DocumentNodeData userObject = (DocumentNodeData)( (FilterableTreeNode)_value ).getUserObject();
		short nodeType = userObject.getNodeType();
		boolean isFlagged = userObject.isLocked();

		// set the item icon
		ElementIconLoader.setTreeIcon ( this, nodeType, (short)-1, _isExpanded, false, false, false, userObject.getFreezeStatus(), isFlagged );

		// row color
		setBackgroundNonSelectionColor ( TreeRowPainter.rowColor ( userObject, _isSelected, isSelection ) );

		// return
		return this;
	}
}
