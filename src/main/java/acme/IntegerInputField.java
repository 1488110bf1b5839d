/*
 * A whole-number text field that a form reaches through getComponent. The constructor builds an
 * integer format, sets colors, size and an input verifier, adds a caret listener only when the
 * field is editable, and then applies setReadOnly. getStringValue returns the field's live text
 * rather than the text it was created with.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

public class IntegerInputField extends FormField implements IConstantsStyle 
{
   final JFormattedTextField textField;
   
   public IntegerInputField()
   {
      this("0", false);
   }   
   
   public IntegerInputField(String defaultValue, boolean readOnly)
   {
      super();
      
      // The format accepts no fraction digits and formats with one to three integer digits, so
      // zero displays as "0".
      NumberFormat format = NumberFormat.getIntegerInstance();
      
      format.setMinimumFractionDigits(0);
      format.setMaximumFractionDigits(0);
      format.setMinimumIntegerDigits(1);
      format.setMaximumIntegerDigits(3);
   
      this.text = defaultValue;
            
      textField = new JFormattedTextField(format);
                  
      textField.setForeground(COLOR_USER_INPUT_READWRITE_FG);      
      textField.setText(text);      
      textField.setPreferredSize(new CDimension(AppSettings.scaleX, 40, 20));
      textField.setInputVerifier(new IntegerInputVerifier(this));   
      
      // Only a field built editable gets the caret listener. A later setReadOnly(false) makes the
      // field editable but does not add one.
      if (!readOnly)
      {
         textField.addCaretListener(new DirtyCaretListener(this)); 
      }
      
      setReadOnly(readOnly);
   }
   
   @Override
   public JComponent getComponent()
   {
      return textField;
   }
    
   public void setReadOnly(boolean readOnly)
   {
      if (readOnly)
      {
         textField.setEnabled(false);
         textField.setEditable(false);
         textField.setBackground(COLOR_FORM_READONLY_BG);         
      }
      else
      {
         textField.setEnabled(true);
         textField.setEditable(true);
         textField.setBackground(COLOR_FORM_READWRITE_BG);         
      }
   }

   @Override
   public String getStringValue() 
   {
      return textField.getText();
   }

   /**
    * Updates the enabled flag and the field's enabled state only; editability and background stay
    * as setReadOnly left them.
    */
   @Override
   void setEnabled2(boolean isEnabled) 
   {
      this.enabled = isEnabled;

      textField.setEnabled(isEnabled);
   }
}
