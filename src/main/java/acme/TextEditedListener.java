package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Tracks whether the text editor's value differs from its initial value.
 */
class TextEditedListener
    implements CaretListener
{

    // external data members
    // ---------------------

    final TextPaneEditor editor;


    // external member functions
    // -------------------------

        // highlights the editor while its value differs from the initial one
        @Override
        public void caretUpdate(CaretEvent e)
        {
            // Editing back to the initial text clears the flag and restores the default
            // background.
            editor.required = ! editor.text.equals(editor.getStringValue());

            if (editor.label != null)
            {
                editor.label.setBackground(editor.required ?
                    IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG :
                    null);
            }
        }


    // constructors
    // ------------

    TextEditedListener(TextPaneEditor _editor)
    {
        this.editor = _editor;
    }
}
