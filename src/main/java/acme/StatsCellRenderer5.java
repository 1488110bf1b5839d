/*
 * Renders the cells of a table whose column 0 holds tree nodes. When a row has a node, it clears
 * the text, paints the background from the node's row colour (or the selection colour) and, for
 * nodes of type 6, replaces that with a result colour chosen from the cell's short status value.
 * The FactTable supplies the node, and the alternate flag is passed on to the row colour lookup.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class StatsCellRenderer5 extends DefaultTableCellRenderer
implements ImportTask {
   
	public  FactTable  model;
	private final boolean alternate;

	public StatsCellRenderer5(FactTable model, boolean alternate) {
		this.model = model;
		this.alternate = alternate;
	}
	
	  @Override
	  public Component getTableCellRendererComponent (JTable table
			  								, Object  value
			  								, boolean isSelected
			  								, boolean hasFocus
			  								, int     row
			  								, int     column) {
		  super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		  
		  CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
		  CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- isSelected: "+isSelected);
		  CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : "+hasFocus);
		  CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- row       : "+row);
		  CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- column    : "+column);
		  
		  // Column 0 is read whatever column is being drawn, so all cells of a row share its node.
		  // When it is null, the default rendering from super is kept, text included.
		  FilterableTreeNode  node = (FilterableTreeNode)model.getValueAt(row, 0);
		  if (node != null) {
			  TestNode testNode = (TestNode)node.getUserObject();
			  CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- node      : "+testNode.getName()+" col="+column+" > "+value);
			  // Cells with a node show only colour, never the value's text.
			  setText("");
			  setForeground(UIManager.getColor("Table.textForeground"));
			  Color c = TreeRowPainter.rowColor(testNode, isSelected, alternate);
			  // For type 6 nodes the switch below overrides the selection colour again, so a
			  // selected status cell still shows its result colour.
			  if (isSelected) {
				  c = UIManager.getColor("Table.selectionBackground");
			  }
			  setBackground(c);
			  
			  if (testNode.getType() == 6) {
				  // a missing value counts as not executed
				  short status = value==null?(short) 0:((Short)value).shortValue(); 
				  // The value must be a Short or null. For example, 2 gives the failure colour,
				  // while 3 falls to default and keeps the background set above.
				  switch (status) {
				  case 0:
					  setBackground(IConstantsStyle.COLOR_RESULT_NOT_EXECUTED);
					  break;
			      case 1:
					  setBackground(IConstantsStyle.COLOR_RESULT_SUCCESS);
					  break;
			      case 2:
			    	  setBackground(IConstantsStyle.COLOR_RESULT_FAILURE);
			    	  break;
			      case 4:
			    	  setBackground(IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE);
			    	  break;
			      case 6:
			    	  setBackground(IConstantsStyle.COLOR_RESULT_UNKNOWN);
			    	  break;
			      case -1:
			    	  setBackground(IConstantsStyle.COLOR_WHITE);
			    	  break;
		          default:
		        	  break;
				  }
		      }
		  }
		  return (this);
	  }
}
