/*
 * Provides a form field holding one password in a JPasswordField inside a vertical box panel,
 * which is the component the form lays out. The initial text goes both into the field and into the
 * inherited text. With forceUsage the field is read-only on the read-only background and gets no
 * caret listener, so it can be neither edited nor reported as changed. Otherwise every caret move
 * notifies this field through CaretChangeListener.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

//======================================
public class SinglePasswordItemCore extends FormField
                                    implements IConstantsStyle {
  private final JPanel panel;
  private final JPasswordField passwordField;

  //--------------------------------------
  public SinglePasswordItemCore(String text, boolean forceUsage) {
  	this.text = text;
    panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    passwordField = new JPasswordField(text);
    passwordField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
    passwordField.setColumns(40);
    passwordField.setOpaque(true);
    if (!forceUsage)
      passwordField.addCaretListener(new CaretChangeListener(this));
    if (forceUsage) {
      passwordField.setBackground(COLOR_FORM_READONLY_BG);
      passwordField.setEditable(false);
    }
    panel.add(passwordField);
  }

  //--------------------------------------
  @Override
  public JComponent getComponent() {
    return panel;
  }

  //--------------------------------------
  @Override
  public String getStringValue() {
    // A new String is built from the field's password characters on each call.
    return new String(passwordField.getPassword());
  }

  //--------------------------------------
  @Override
  void setEnabled2(boolean t) {
  	enabled = t;
    passwordField.setEnabled(t);
  }

}
//======================================
