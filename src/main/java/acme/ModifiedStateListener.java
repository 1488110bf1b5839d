package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tracks whether the editor's value differs from its original value and highlights the editor while it does.
 */
class ModifiedStateListener implements ChangeListener {
   final BooleanItemCore editor;

   ModifiedStateListener(final BooleanItemCore editor) {
      super();
      this.editor = editor;
   }

   @Override
   public void stateChanged(final ChangeEvent e) {
      // Compares against the original text rather than flipping a flag, so editing back to the
      // original clears the modified state.
      editor.modified = !editor.originalValue.equals(editor.getStringValue());
      if (editor.highlight != null) {
         // A null background drops the highlight and leaves the component's default colour.
         editor.highlight.setBackground(editor.modified ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
      }
   }

}
