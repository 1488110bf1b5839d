package acme;

import com.inet.jortho.SpellChecker;
import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Field value edited through a single-line text field.
 */
public class DefaultFieldValue extends FormField implements IConstantsStyle
{
   /**
    * getStringValue reads from this field, so edits show up without copying them back into text.
    */
   private final JTextField    textField;

   /**
    * Constructor with text and readOnly attributes as main parameters.
    * 
    * @param text
    *           the current content of the JTextField
    * @param readOnly
    *           whether or not this JTextField is read-only
    */
   public DefaultFieldValue(String text, boolean readOnly)
   {
      // call with visible to true by default
      this(text, readOnly, true);
   }

   /**
    * Constructor with text and readOnly attributes as main parameters and the
    * visibility.
    * 
    * @param text
    *           the current content of the JTextField
    * @param readOnly
    *           whether or not this JTextField is read-only
    * @param visible
    *           whether or not this field should be visible
    */
   public DefaultFieldValue(String text, boolean readOnly, boolean visible)
   {
      // Keeps the text given at construction. Later edits live only in textField, which
      // getStringValue reads.
      this.text = text;
      this.textField = new JTextField(text);
      this.textField.setFont(AppSettings.normalPlainFont);
      this.textField.setMargin(new Insets(2, 2, 2, 2));
      this.textField.setColumns(60);
      this.textField.setOpaque(true);
      PanelInputVerifier pinvtf2 = new PanelInputVerifier(this.textField);
      this.textField.setInputVerifier(pinvtf2);
      // Moving the caret to index 0 shows the start of a text wider than the 60 visible columns.
      this.textField.setCaretPosition(0);
      this.textField.setVisible(visible);

      // enable spell-check depending on the global setting
      if (AppSettings.readOnlyMode)
      {
         SpellChecker.register(this.textField);
      }

      // listen to caret changes when the field is editable
      if (!readOnly)
      {
         // Only editable fields get a caret listener, so read-only fields never report caret
         // moves.
         this.textField.addCaretListener(new FormSelectCaretListener(this));
      }

      // Runs last so the editable state and colors match the readOnly flag; read-only fields get
      // the read-only colors.
      this.setEnabled2(!readOnly);
   }

   /**
    * Passes maxLength to the input verifier and uses EditorCaretListener instead of
    * FormSelectCaretListener. Visibility keeps the JTextField default.
    */
   public DefaultFieldValue(String text, boolean readOnly, int maxLength)
   {
      this.text = text;
      this.textField = new JTextField(text);
      this.textField.setFont(AppSettings.normalPlainFont);
      this.textField.setMargin(new Insets(2, 2, 2, 2));
      this.textField.setColumns(60);
      this.textField.setOpaque(true);
      PanelInputVerifier pinvtf2 = new PanelInputVerifier(maxLength, this.textField);
      this.textField.setInputVerifier(pinvtf2);
      this.textField.setCaretPosition(0);

      // enable spell-check depending on the global setting
      if (AppSettings.readOnlyMode)
      {
         SpellChecker.register(this.textField);
      }

      // listen to caret changes when the field is editable
      if (!readOnly)
      {
         this.textField.addCaretListener(new EditorCaretListener(this));
      }

      this.setEnabled2(!readOnly);
   }

   /**
    * Returns graphical component of this field.
    * 
    * @return graphical component of this field
    */
   @Override
   public JComponent getComponent()
   {
      return this.textField;
   }

   /**
    * Returns the live field content, not the text given at construction.
    */
   @Override
   public String getStringValue()
   {
      return this.textField.getText();
   }

   /**
    * Sets enabled state of this field.
    * 
    * @param enabled
    *           enabled state of this field
    */
   @Override
   void setEnabled2(boolean enabled)
   {
      // Enabled and editable always change together, and the colors follow the same flag.
      this.enabled = enabled;
      this.textField.setEnabled(enabled);
      this.textField.setEditable(enabled);

      if (!enabled)
      {
         this.textField.setForeground(COLOR_USER_INPUT_READONLY_FG);
         this.textField.setBackground(COLOR_FORM_READONLY_BG);
      }
      else
      {
         this.textField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
         this.textField.setBackground(COLOR_FORM_READWRITE_BG);
      }
   }
}
