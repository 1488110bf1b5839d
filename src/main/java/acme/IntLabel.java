/*
 * A radio button that paints its own background and ignores every mouse listener passed to it,
 * because addMouseListener is overridden with an empty body. setChosen and initIcons are traced
 * wrappers around setSelected and isSelected.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.event.MouseListener;

/**
 * Class IntLabel
 *
 */
public class IntLabel extends IconRadioButton implements ImportTask
{
   //~ Constructors //////////////////////////////////////////////////////////////////////////////

   /** Creates new IntLabel
     *
     */
   public IntLabel()
   {
      // The default is empty text and an unselected state.
      this("", false);
   }

   /** Creates new IntLabel
     *
     */
   public IntLabel(
                   String  text,
                   boolean status)
   {
      super(text, status);
      // Opacity makes the component fill its background instead of showing its parent through.
      setOpaque(true);
   }

   //~ Methods ///////////////////////////////////////////////////////////////////////////////////
   @Override
   public void addMouseListener(
                                MouseListener ml)
   {}

   public void setChosen(
                         boolean value)
   {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[radio         ]  ", "setting state to " + value);
      setSelected(value);
   }

   /**
    * The result is the current selection state; nothing here loads icons.
    */
   public boolean initIcons()
   {
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[radio         ]  ", "getting state...");
      return isSelected();
   }
}
