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
       owner.modified = !owner.originalValue.equals(owner.getStringValue());
       if (owner.highlightTarget != null) {
           owner.highlightTarget.setBackground(owner.modified ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
       }
   }

}
