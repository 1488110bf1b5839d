/*
 * List cell renderer that shows an operand's name with an icon picked from its node type, data
 * type and input value. One label instance serves every cell: each call recolors it for the
 * selection state, rewrites its text and icon, and returns it.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class OperandListRenderer extends JLabel implements ImportTask, ListCellRenderer {

  /**
   * Made opaque so that the per-cell backgrounds set below are actually painted.
   */
  public OperandListRenderer() { 
    setOpaque(true);
    setHorizontalAlignment(LEFT);
    setVerticalAlignment(CENTER);
  }

  @Override
  public Component getListCellRendererComponent(
      JList list, 
      Object value, 
      int index,
      boolean isSelected, 
      boolean cellHasFocus) {
    
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[operand rnd   ]  ", "getListCellRendererComponent()");
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[operand rnd   ]  ", "- index       : " + index);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[operand rnd   ]  ", "- isSelected  : " + isSelected);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[operand rnd   ]  ", "- cellHasFocus: " + cellHasFocus);
    
    if (isSelected) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    } else {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }
    
    // For a null value only the colors change; the text and icon stay as the previous cell left
    // them.
    final Operand operand = (Operand)value;
    if (operand != null) { 
      setText(operand.getName());
      // Node type 1 always gets the property icon and type 2 chooses by operand type; any other
      // node type is reported on standard error and keeps the previous icon.
      switch (operand.getNodeType()) { 
        case 1:
          setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("REQPROPERTY_TREE"));
        break;
        case 2:
          // Types 4 and 5 map input value codes to priority and risk icons; for example, type 5
          // with input "30" gives the amber risk icon. Any other type, or an unmatched code,
          // clears the icon.
          switch (operand.getType()) {
            case 4:
              if (operand.getInputValue().equals("10")) { 
                setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("PRIORITY_HIGH_TREE"));
              } else if (operand.getInputValue().equals("20")) {
                setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("PRIORITY_NORMAL_TREE"));
              } else if (operand.getInputValue().equals("30")) {
                setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("PRIORITY_LOW_TREE"));
              } else { 
                setIcon(null);
              }
            break;
            case 5:
              if (operand.getInputValue().equals("10")) { 
                setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("RISK_BLACK_TREE"));
              } else if (operand.getInputValue().equals("20")) {
                setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("RISK_RED_TREE"));
              } else if (operand.getInputValue().equals("30")) {
                setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("RISK_AMBER_TREE"));
              } else if (operand.getInputValue().equals("40")) { 
                setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("RISK_GREEN_TREE"));
              } else if (operand.getInputValue().equals("50")) { 
                setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("RISK_NOTSET_TREE"));
              } else { 
                setIcon(null);
              }
            break;
            default:
              setIcon(null);
            break; 
          }
        break;
        default:
          System.err.println("operand node type not recognized");
        break;
      }
    }
    
    // The list paints the returned shared label, which is then reconfigured for the next cell.
    return this;
    
  }

}
