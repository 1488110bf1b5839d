/*
 * Renders the weight column for test nodes. Each cell reads its row's tree node from column 0 of
 * the model instead of using the passed value, shows the weight only for node type 6, colors it by
 * size, and takes the row background from TreeRowPainter.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

//renders the weight of a test case node, colored by its magnitude

public class TestNodeCellRenderer extends DefaultTableCellRenderer implements ImportTask, TableCellRenderer {
	
	private final FactTable treeModel;
	private final boolean alternateColors;
	
    public TestNodeCellRenderer(FactTable treeModel, boolean alternateColors) {    	
    	super();
    	this.treeModel = treeModel;   
    	this.alternateColors = alternateColors;
    }
	
    public Component getTableCellRendererComponent(
         JTable table, Object value, boolean  isSelected, boolean hasFocus, int row, int column) {
    	
    	CTraceUtils.trace((short)4,AppContext.traceLevel,true, "[toretest rnd  ]  ", "getTableCellRendererComponent()");    	
    	CTraceUtils.trace((short)4,AppContext.traceLevel,true, "[toretest rnd  ]  ", "- isSelected: "+isSelected);
    	CTraceUtils.trace((short)4,AppContext.traceLevel,true, "[toretest rnd  ]  ", "- hasFocus  : "+hasFocus);
    	CTraceUtils.trace((short)4,AppContext.traceLevel,true, "[toretest rnd  ]  ", "- row       : "+row);
    	CTraceUtils.trace((short)4,AppContext.traceLevel,true, "[toretest rnd  ]  ", "- column    : "+column );
    	

    	// Column 0 must hold a FilterableTreeNode whose user object is a TestNode, or these casts
    	// throw ClassCastException.
    	FilterableTreeNode treeDisplay  = (FilterableTreeNode) treeModel.getValueAt(row, 0);    
    	TestNode node                   = (TestNode)treeDisplay.getUserObject();
    	Color selectedColor = TreeRowPainter.rowColor(node, isSelected, alternateColors);
                	
    	// One renderer instance draws every cell, so the text is cleared first. Other node types
    	// and weights below 1 stay blank.
    	setText("");    	
    	    	
    	super.setAlignmentX(0.5f);
    	
    	//only nodes of type 6 display their weight
		if(node.getNodeType()==6){
			
			CTraceUtils.trace((short)4,AppContext.traceLevel, true, "[toretest rnd  ]  ", "- node      : "+node.getName());						
    		int wt = node.getWeight();
    		
    		// Weights of 10 and up show in dark red, 5 to 9 in orange, and 1 to 4 in green. For
    		// example, a weight of 7 shows "7" in orange.
    		if(wt>=10) {
    			setText(""+wt);
        		setForeground(IConstantsStyle.COLOR_DARK_RED);        		
    		}
    		else if(wt>=5){
    			setText(""+wt);
        		setForeground(IConstantsStyle.COLOR_DARK_ORANGE); 
    		}
    		else if(wt>=1){
    			setText(""+wt);
        		setForeground(IConstantsStyle.COLOR_DARK_GREEN);        		
    		}
    	}
			
		// The background is set last, from the color computed before the text, so it applies to
		// every row whatever the node type.
		setBackground(selectedColor);		
        return this;
    }	
}
