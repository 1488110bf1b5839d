/*
 * Renders a table cell listing the distinct agent names found in the cell value, but only for rows
 * whose tree node, taken from column 0, has type 6. Those names are drawn in the failure color.
 * Rows of other types, rows without a node and type-6 rows with a null or empty value show empty
 * text. The row background comes from TreeRowPainter using selection and the highlighted flag.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CSelfServiceDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PriorCellRenderer extends DefaultTableCellRenderer
implements ImportTask, IConstantsStyle {
   /**
    * Supplies the tree node of each row from column 0.
    */
   public FactTable model;
   private final boolean highlighted;
   
   public PriorCellRenderer(
		   FactTable model, boolean highlighted) {
      super();
      this.model = model;
      this.highlighted = highlighted;
   }

   @Override
   public Component getTableCellRendererComponent(
      JTable table, 
      Object value, 
      boolean isSelected,
      boolean hasFocus, 
      int row, 
      int column) {
      // The default renderer sets up text, colors and border first; the code below then overrides
      // background and text.
      super.getTableCellRendererComponent(
         table, value, isSelected, hasFocus, row, column);

      CTraceUtils.trace(
         (short) 4,
         AppContext.traceLevel,
         false,
         "[prior cell rnd]  ",
         "getTableCellRendererComponent()");

      CTraceUtils.trace(
         (short) 4,
         AppContext.traceLevel,
         false,
         "[prior cell rnd]  ",
         "- isSelected: " + isSelected);

      CTraceUtils.trace(
         (short) 4,
         AppContext.traceLevel,
         false,
         "[prior cell rnd]  ",
         "- hasFocus  : " + hasFocus);

      CTraceUtils.trace(
         (short) 4,
         AppContext.traceLevel,
         false,
         "[prior cell rnd]  ",
         "- row       : " + row);

      CTraceUtils.trace(
         (short) 4,
         AppContext.traceLevel,
         false,
         "[prior cell rnd]  ",
         "- column    : " + column);

      // get object node
      FilterableTreeNode node = 
         (FilterableTreeNode) model.getValueAt(row, 0);
      // A row without a node in column 0 shows empty text.
      if (node != null) {
         TestNode testNode = (TestNode) node.getUserObject();

         CTraceUtils.trace(
             (short) 4,
             AppContext.traceLevel,
             false,
             "[stats cell rnd]  ",
             "- node      : " + testNode.getTypedLabel());

         CTraceUtils.trace(
            (short) 4,
            AppContext.traceLevel,
            false,
            "[stats cell rnd]  ",
            "rendering cell at row=" + row + ", column=" + column);

         // simple renderer
         setBackground(
            TreeRowPainter.rowColor(
               testNode, isSelected, highlighted));

         // display different depending on node type
         if (testNode.getType() == 6) {
            // Only node type 6 shows agent names; every other type gets empty text.
            setForeground(COLOR_RESULT_FAILURE);

            // show no data
            if (value == null) {
               setText("");
            }
            // or display data
            else {   
               // value must be a Vector of CSelfServiceDescriptor here. Example: agents A, B, A
               // give "A, B, " before trimming and "A, B" after, since repeats are skipped through
               // agentNames.
               Vector value2 = (Vector) value;
               if (value2.size() > 0) {
                  Vector agentNames = new Vector();
                  StringBuffer text = new StringBuffer();
                  for (int i = 0; i < value2.size(); ++i) {
                     String agentName = ((CSelfServiceDescriptor) value2.get(i)).agentName;
                     if (agentNames.contains(agentName) == false) {
                        text = text.append(agentName + ", ");
                        agentNames.add(agentName);
                     }
                  }
                  // The two characters removed are the comma and space after the final name.
                  if (text.length() > 3)
                     text = text.delete(text.length() - 2, text.length());
                  super.setText(text.toString());
               }
               else {
                  super.setText("");
               }
            }
         }
         else {
         	super.setText("");
         }
      }
      else {
          super.setText("");
      }
      return (this);
   }
}
