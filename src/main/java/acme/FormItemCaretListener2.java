/*
 * Whenever the caret moves in the URL input panel, sets its required flag when its text differs
 * from the current string value, and gives its label the being-edited background while that holds,
 * clearing it otherwise.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class FormItemCaretListener2 implements CaretListener {
    final UrlInputPanel editor;

    FormItemCaretListener2(UrlInputPanel editor) {
        this.editor = editor;
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        editor.required = !(editor.text.equals(editor.getStringValue()));

        if (editor.label != null) {
            editor.label
                  .setBackground(editor.required
                                 ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG
                                 : null);
        }
    }
}
