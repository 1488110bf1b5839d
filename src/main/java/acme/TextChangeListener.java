package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/** Detects if text changed from its original content and colors this form item's label accordingly.*/
class TextChangeListener
    implements CaretListener
{
  final TextFieldFormField formField;

  TextChangeListener(final TextFieldFormField _TextFieldFormField) {
    formField = _TextFieldFormField;
  }
 @Override
 public void caretUpdate(final CaretEvent ce) {
   // The field counts as edited whenever its text differs from the original text, and the label is
   // highlighted for as long as that holds.
   formField.required = !formField.text.equals(formField.getStringValue());
   // Fields with no label only update the flag.
   if (formField.label != null) {
     formField.label.setBackground(formField.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
   }
 }
}
