/*
 * On each caret move, marks a DefaultFieldValue as changed when its current string value differs
 * from its stored text, and tints its label with the being-edited colour while they differ.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class EditorCaretListener implements CaretListener
{
  final DefaultFieldValue editor;

  EditorCaretListener(DefaultFieldValue field)
  {
    editor = field;
  }

  @Override
  public void caretUpdate(CaretEvent ce)
  {
    editor.required = !(editor.text.equals(editor.getStringValue())); //change detection

    if(editor.label != null)
    {
      // Passing null clears the background, so the label no longer shows the tint once the text
      // matches again.
      editor.label.setBackground(editor.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
    }
  }
}
