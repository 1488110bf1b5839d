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
        editor.modified = !(editor.originalValue.equals(editor.getStringValue()));

        if (editor.highlightTarget != null) {
            editor.highlightTarget
                  .setBackground(editor.modified
                                 ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG
                                 : null);
        }
    }
}
