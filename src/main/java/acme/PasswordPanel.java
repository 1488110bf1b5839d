/*
 * Form field with a password input and a confirmation input stacked in a border-layout container,
 * with a small rigid gap between them. The value is read back only when both inputs match;
 * otherwise an error dialog is shown and null is returned. A read-only panel gets disabled, greyed
 * fields and no caret listeners.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Panel holding a password field and a field to confirm that password.
 */
public class PasswordPanel extends FormField implements IConstantsStyle { 

  private final JPanel container;
  final JPasswordField passwordField;
  final JPasswordField confirmField;
  
  public PasswordPanel (String value, boolean readOnly) {
    
    super();
    
    // The given value is kept in the inherited text field, while both inputs are created with it
    // and cleared at once, so they always open empty.
    text = value;
    
    container = new JPanel(new BorderLayout());
    
    final JPanel subpanel = new JPanel();
    subpanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    subpanel.setLayout(new BoxLayout(subpanel, BoxLayout.Y_AXIS));

    passwordField = new JPasswordField(value);
    passwordField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
    passwordField.setColumns(40);
    passwordField.setText("");
    
    if (!readOnly) { 
      passwordField.addCaretListener(new PasswordCaretListener(this));
    }
    
    confirmField = new JPasswordField(value);
    confirmField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
    confirmField.setColumns(40);
    confirmField.setText("");
      
    if (!readOnly) { 
      confirmField.addCaretListener(new PasswordCaretListener2(this));
    }
    
    if (readOnly) { 
      passwordField.setEnabled(false);
      passwordField.setBackground(COLOR_FORM_READONLY_BG);
      confirmField.setEnabled(false);
      confirmField.setBackground(COLOR_FORM_READONLY_BG);
    }
    
    container.add(passwordField, BorderLayout.NORTH);
    container.add(Box.createRigidArea(new CDimension(AppContext.scaleX, 0, 3)), BorderLayout.CENTER);
    container.add(confirmField, BorderLayout.SOUTH);
    
  }

  @Override
  public JComponent getComponent() { 
    return container;
  }
  
  @Override
  public String getStringValue() { 
    final String password = new String(passwordField.getPassword());
    final String confirm = new String(confirmField.getPassword());
    // Two empty inputs compare equal, so an untouched panel returns the empty string, not null.
    if (password.equals(confirm)) { 
      return password;
    } else { 
      CUtils.showErrorMessage(
          container, 
          AppContext.localization.getTerm("error.title.Invalid_credentials"), 
          AppSettings.localization.getTerm("error.content.Invalid_password_confirm"), 
          AppContext.localization.getTerm("error.resolution.Confirm_password"),
          0);
      // Callers must treat null as a mismatch that the user has already been told about.
      return null;
    }
  }
  
  @Override
  void setEnabled2(boolean enabled) { 
    // Keeps the inherited enabled flag and both inputs in step.
    this.enabled = enabled;
    passwordField.setEnabled(enabled);
    confirmField.setEnabled(enabled);
  }
  
  /**
   * Exposes only the first input; the confirmation input is reachable through the package-visible
   * field.
   */
  public JPasswordField getPasswordField() {
    return passwordField;
  }
  
}
