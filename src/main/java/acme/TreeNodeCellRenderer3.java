/*
 * List cell renderer for Operand values that reuses itself as the label for every cell. Colors
 * come from the list's normal or selection colors, the text is the operand's name, and the icon
 * depends on the node type: attribute icons for 0, property icons for 1, and for node type 2 with
 * operand type 3 a priority icon chosen by the input value "0" to "10". A null value clears both
 * text and icon.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class
TreeNodeCellRenderer3
   extends JLabel
   implements ImportTask, ListCellRenderer
{
   /**
    * Opaque so the background set for each cell is actually painted; text is left-aligned and
    * vertically centered.
    */
   public TreeNodeCellRenderer3()
   {
      super();

      setOpaque(true);
      setHorizontalAlignment(LEFT);
      setVerticalAlignment(CENTER);
   }

   @Override
   public Component
   getListCellRendererComponent(
      JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
   {
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[operand rnd   ]  ",
                        "getListCellRendererComponent()");
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[operand rnd   ]  ",
                        "- index       : " + index);
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[operand rnd   ]  ",
                        "- isSelected  : " + isSelected);
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[operand rnd   ]  ",
                        "- cellHasFocus: " + cellHasFocus);

      // Colors are set on every call because the same label is reused for each row.
      if (isSelected)
      {
         setBackground(list.getSelectionBackground());
         setForeground(list.getSelectionForeground());
      }
      else
      {
         setBackground(list.getBackground());
         setForeground(list.getForeground());
      }

      // The value must be an Operand or null; any other type makes the cast throw.
      Operand                    opd = (Operand)value;

      if (opd != null)
      {
         setText(opd.getName());
         switch(opd.getNodeType())
         {
            case 0 :
               setIcon(ElementIconLoader.getPreloadedIcon("TESTATTRIBUTE_TREE"));
               break;
            case 1 :
               setIcon(ElementIconLoader.getPreloadedIcon("TESTPROPERTY_TREE"));
               break;
            // Only operand type 3 gets a priority icon, matched on the exact string, so "10" gives
            // PRIORITY_10_TREE while "11" or " 5" give no icon. The input value must not be null.
            case 2 :
               switch(opd.getType())
               {
                  case 3 :
                     if ((opd.getInputValue()).equals("10"))
                     {
                        setIcon(ElementIconLoader.getPreloadedIcon("PRIORITY_10_TREE"));
                     }
                     else if ((opd.getInputValue()).equals("9"))
                     {
                        setIcon(ElementIconLoader.getPreloadedIcon("PRIORITY_9_TREE"));
                     }
                     else if ((opd.getInputValue()).equals("8"))
                     {
                        setIcon(ElementIconLoader.getPreloadedIcon("PRIORITY_8_TREE"));
                     }
                     else if ((opd.getInputValue()).equals("7"))
                     {
                        setIcon(ElementIconLoader.getPreloadedIcon("PRIORITY_7_TREE"));
                     }
                     else if ((opd.getInputValue()).equals("6"))
                     {
                        setIcon(ElementIconLoader.getPreloadedIcon("PRIORITY_6_TREE"));
                     }
                     else if ((opd.getInputValue()).equals("5"))
                     {
                        setIcon(ElementIconLoader.getPreloadedIcon("PRIORITY_5_TREE"));
                     }
                     else if ((opd.getInputValue()).equals("4"))
                     {
                        setIcon(ElementIconLoader.getPreloadedIcon("PRIORITY_4_TREE"));
                     }
                     else if ((opd.getInputValue()).equals("3"))
                     {
                        setIcon(ElementIconLoader.getPreloadedIcon("PRIORITY_3_TREE"));
                     }
                     else if ((opd.getInputValue()).equals("2"))
                     {
                        setIcon(ElementIconLoader.getPreloadedIcon("PRIORITY_2_TREE"));
                     }
                     else if ((opd.getInputValue()).equals("1"))
                     {
                        setIcon(ElementIconLoader.getPreloadedIcon("PRIORITY_1_TREE"));
                     }
                     else if ((opd.getInputValue()).equals("0"))
                     {
                        setIcon(ElementIconLoader.getPreloadedIcon("PRIORITY_0_TREE"));
                     }
                     else
                     {
                        setIcon(null);
                     }
                     break;

                  default :
                     setIcon(null);
               }
               break;
         }
      }
      else
      {
         setText("");
         setIcon(null);
      }
      // Returns this same instance every time, so every property shown must be set again on each
      // call.
      return this;
   }
}
