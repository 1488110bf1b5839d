/*
 * On each caret update, flags the owning IntegerInputField as required when its current string
 * value differs from its stored text, and gives its label, if any, the being-edited background,
 * clearing it once they match.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Tells whether the item content corresponds to what was originally
 * displayed.
 */
class DirtyCaretListener implements CaretListener {

   final IntegerInputField owner;

   DirtyCaretListener(IntegerInputField owner) {
      this.owner = owner;
   }

   @Override
   public void caretUpdate(final CaretEvent event) {
       owner.required = !owner.text.equals(owner.getStringValue());
       if (owner.label != null) {
           owner.label.setBackground(owner.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
       }
   }

}
