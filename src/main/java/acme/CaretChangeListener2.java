package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class CaretChangeListener2 implements CaretListener
{
   /**
    * builds a caret change listener dependent on a text field.
    */

   CaretChangeListener2(TextFieldValue textField)
   {
      super();
      this.owner = textField;
   }

   /**
    * updates the edited state of the text field and the background of
    *    its label in response to a change in the caret position.
    */
   @Override
   public void caretUpdate(CaretEvent e)
   {
      // The field counts as edited only while its text differs from the stored original; putting
      // the original text back clears the highlight.
      owner.required = !owner.text.equals(owner.getStringValue());

      if(owner.label != null)
      {
         // A null background restores the label's default look.
         owner.label.setBackground(owner.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
      }
   }

   final TextFieldValue owner;
}
