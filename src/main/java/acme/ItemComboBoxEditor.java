package acme;

import java.awt.Component;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * ItemComboBoxEditor
 *      a combo box editor for Operand items
 *
 */
public class ItemComboBoxEditor extends BasicComboBoxEditor implements ImportTask {

    // ================================================================================
    // Attributes
    // ================================================================================
    Operand item;


    // ================================================================================
    // Methods
    // ================================================================================

    /**
     * Sets the item that should be edited.
     *
     * @param  anObject the Object to display and edit
     */
    public void setItem(Object anObject) {

        // A null item is ignored and the previous item and text are kept.
        if (anObject != null) {		// anObject =  null in case of remove from grid

            Operand parameter = (Operand)anObject;
            // A copy is stored so edits never change the caller's Operand.
            item = new Operand((short) 2, parameter.getType(), "[User Input]", parameter.getInputValue());
            editor.setText(item.getInputValue());
        }
    }


    /**
     * Returns the edited item.
     *
     * @return anObject the Object to display and edit
     */
    public Object getItem() {

        // Throws if setItem was never given a non-null item; otherwise a new Operand carries the
        // typed text, leaving the stored item unchanged.
        Operand campaignItem = new Operand((short) 2, item.getType(), "[User Input]", item.getInputValue());
        campaignItem.setInputValue(editor.getText());

        return campaignItem;
    }


    /**
     * Return the component that should be added to the tree hierarchy for
     * this editor
     */
    public Component getEditorComponent() {

        return(editor);
    }
}
