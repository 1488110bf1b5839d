/*
 * Renders a list cell for an integer test-type key. The cell is a fixed-size colored badge showing
 * the type's alias, with the type's name beside it. Color and alias come from two AppContext maps
 * that share that key, and the name comes from TestStatusUtils. A new panel is built and returned
 * on each call.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class
ColoredLabelCellRenderer
   extends JPanel
   implements ImportTask, ListCellRenderer
{
   public ColoredLabelCellRenderer()
   {
      setOpaque(true);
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


       // The value must be a non-null Integer. The same number is used as the key into both
       // testTypeColorsById and testTypeAliasesById.
       int      priority = ((Integer)value).intValue();

       // Both maps are looked up with the same key, so a key that is present in one map but not
       // the other gives a badge with a color and no text, or text with no color.
       Color color = (Color)AppContext.testTypeColorsById.get(priority);
       String value2 = ((String)AppContext.testTypeAliasesById.get(priority));

       // The badge is opaque with centered white text and a preferred size of 30 by 17 pixels, so
       // every row's badge lines up at the same width.
       JLabel coloredLabel = new JLabel(value2,SwingConstants.CENTER);

       coloredLabel.setOpaque(true);
       coloredLabel.setBackground(color);
       coloredLabel.setForeground(Color.white);
       coloredLabel.setBorder(null);
       coloredLabel.setPreferredSize(new Dimension(30,17));
       coloredLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);

       String text = TestStatusUtils.getTestTypeName(priority);
       JLabel label = new JLabel(text);
       // A 6-pixel empty left border keeps the type name from touching the badge.
       label.setBorder(BorderFactory.createEmptyBorder(0,6,0,0));
       label.setAlignmentX(JComponent.LEFT_ALIGNMENT);

       // A 2-pixel border holds the badge at the west and the name in the center.
       JPanel panel = new JPanel(new BorderLayout());
       panel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
       panel.add(coloredLabel,BorderLayout.WEST);
       panel.add(label,BorderLayout.CENTER);
       panel.setOpaque(true);
       // A selected row uses the style constant COLOR_SELECTION, not the list's selection color;
       // cellHasFocus is only traced.
       if (isSelected)
       {
         panel.setBackground(IConstantsStyle.COLOR_SELECTION);
       }
       else
       {
         panel.setBackground(list.getBackground());
       }
       return panel;
   }
}
