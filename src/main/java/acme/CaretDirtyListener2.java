/*
 * Recomputes on every caret move whether the editor's value differs from its stored text, keeps
 * that flag in `required`, and tints the label while they differ.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class CaretDirtyListener2 implements CaretListener {
    final PseudoHtmlEditor textItem;

    CaretDirtyListener2(PseudoHtmlEditor textItem) {
        this.textItem = textItem;
    }

    @Override
    public void caretUpdate(CaretEvent caretEvent) {
        textItem.required = !textItem.text.equals(textItem.getStringValue());
        if (textItem.label != null)
            textItem.label.setBackground(textItem.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
    }
}
