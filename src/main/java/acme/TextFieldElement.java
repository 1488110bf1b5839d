/*
 * Wraps a 30-column JTextField as a FormField and reports the field's current text as its string
 * value. The edit listener is attached only when the field starts editable; setReadOnly and
 * setEnabled2 change the field afterwards.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Single-line text input component.
 * 
 * 
 */
public class TextFieldElement extends FormField implements IConstantsStyle {
    
    final JTextField textField;
    
    public TextFieldElement() {
       // Starts with empty text and editable.
       this("", false);
    }
    
    public TextFieldElement(final String email, final boolean uneditable) {
       this.text = email;
       textField = new JTextField(email);
       textField.setFont(AppContext.normalPlainFont);
       textField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
       textField.setColumns(30);

       final int h = 20;
       final int w = 180;
       // The preferred size of 180 by 20 is passed with AppSettings.scaleX to CDimension.
       textField.setPreferredSize(new CDimension(AppSettings.scaleX, w, h));

       textField.setInputVerifier(new EmailInputVerifier(this));
      
       // The caret listener is added only here, so a field created read-only and later made
       // editable with setReadOnly(false) has no FieldEditListener.
       if (!uneditable) {
          textField.addCaretListener(new FieldEditListener(this));
       }
       setReadOnly(uneditable);
    }

    @Override
    public JComponent getComponent() {
      return textField;
    }


   public void setReadOnly(final boolean b) {
      // Read-only both disables the field and makes it uneditable, and switches to the read-only
      // background.
      if (b) {
         textField.setEnabled(false);
         textField.setEditable(false);
         textField.setBackground(COLOR_FORM_READONLY_BG);

      } else {
         textField.setEnabled(true);
         textField.setEditable(true);
         textField.setBackground(COLOR_FORM_READWRITE_BG);

      }
    }
    
    @Override
    public String getStringValue() {
        // Returns the field's current text, not the inherited text value set in the constructor.
        return textField.getText();
    }

   @Override
   void setEnabled2(final boolean b) {
      // Updates the inherited flag together with the field, so both report the same state.
      enabled = b;
      textField.setEnabled(b);
   }

}
