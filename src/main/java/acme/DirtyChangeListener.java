/*
 * On each state change, flags the owning SliderFormItem2 as required when its current string value
 * differs from its stored text, and gives its label, if any, the being-edited background, clearing
 * it once they match.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tells whether the item content corresponds to what was originally
 * displayed.
 */
class DirtyChangeListener implements ChangeListener {

   final SliderFormItem2 owner;

   DirtyChangeListener(SliderFormItem2 owner) {
      this.owner = owner;
   }

   @Override
   public void stateChanged(ChangeEvent e) {
       owner.required = !owner.text.equals(owner.getStringValue());
       if (owner.label != null) {
           owner.label.setBackground(owner.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
       }
   }

}
