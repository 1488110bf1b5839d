/*
 * Renders logical operator entries of a Swing list or combo box as icons only. One label instance
 * is reused for every cell. Each call to getListCellRendererComponent recolours the label from the
 * list's colours, picks a preloaded tree icon from the operator code, clears the text and returns
 * the same label for Swing to paint.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

// ********************************************************************** //
//                                                                        // 
// *** CLASS LogicalOperatorRenderer ***   Renders CComboBox items        //
//                                        for Operators                   //
//                                                                        // 
// ********************************************************************** //

public class LogicalOperatorRenderer extends JLabel implements
   ImportTask,
   ListCellRenderer {
   
   // ----- Constructor -----------------------------------------------------
   
   public LogicalOperatorRenderer() {
      super();
      // Opacity is needed for the per-cell background colours to be painted, since a JLabel is
      // transparent by default.
      setOpaque(true);
      setHorizontalAlignment(LEFT);
      setVerticalAlignment(CENTER);
   }
   
   // Implements ListCellRenderer
   public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {
      
      CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[operand rnd   ]  ", "getListCellRendererComponent()");
      CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[operand rnd   ]  ", "- index       : " + index);
      CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[operand rnd   ]  ", "- isSelected  : " + isSelected);
      CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[operand rnd   ]  ", "- cellHasFocus: " + cellHasFocus);
      
      // Selected cells take the list's selection colours and the others take its normal colours,
      // so the reused label never carries over the previous cell's colours.
      if (isSelected) {
         setBackground(list.getSelectionBackground());
         setForeground(list.getSelectionForeground());
      } else {
         setBackground(list.getBackground());
         setForeground(list.getForeground());
      }
      
      // The cast assumes every list item is an Operator; any other type throws ClassCastException.
      Operator operator = (Operator) value;
      
      if (operator != null) {
         
         // 0 = AND, 1 = OR, 2 = NOT
         switch ( operator.getOperator() ) {
            case 0 :
               setIcon(ElementIconLoader.getPreloadedIcon("LOGICALAND_TREE"));
               break;
            case 1 :
               setIcon(ElementIconLoader.getPreloadedIcon("LOGICALOR_TREE"));
               break;
            case 2 :
               setIcon(ElementIconLoader.getPreloadedIcon("LOGICALNOT_TREE"));
               break;
         }
         // The text is cleared so the cell shows only the icon.
         setText("");
      }
      return this;
   }
   
   // ------ End of class LogicalOperatorRenderer -----------------------------
   
} // LogicalOperatorRenderer
