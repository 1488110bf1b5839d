/*
 * Marks a text form item as edited on every caret move by comparing its stored text with its
 * current value, and tints its label while they differ.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
* Lightweight CaretListener for detection of changes, and real-time fb
*/
class EditedStateListener implements CaretListener
{final TextFormItem2 owner;

 EditedStateListener(TextFormItem2 formItem)
 {owner = formItem;
 }

 @Override
 public void caretUpdate(CaretEvent e)
 {owner.required = !owner.text.equals(owner.getStringValue());
  if (owner.label!=null)
    owner.label.setBackground(owner.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
 }

}
