/*
 * A form field for long text, holding a JTextPane inside a scroll pane. text keeps the initial
 * value, while getStringValue returns the pane's current contents. A TextEditedListener is added
 * only when the field is editable. The preferred height is 30 for empty initial text and 110
 * otherwise, with a maximum of 200.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/** JTextPane-based editor for long text fields. */
public class TextPaneEditor
  extends FormField
  implements IConstantsStyle
{
  final private JPanel panel;
  final private JTextPane textPane;

  @Override
  public String getStringValue() {
    return textPane.getText();
  }

  public TextPaneEditor(final String name, final boolean disabled) {
    this.text = name;
    textPane = new JTextPane();
    textPane.setText(name);
    textPane.setFont(AppContext.normalCodeFont);
    textPane.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
    // Puts the caret at the start so the scroll pane opens at the top of long text.
    textPane.setCaretPosition(0);
    //LISTENERS
    if (!disabled) {
      textPane.addCaretListener(new TextEditedListener(this));
    }
    final JScrollPane scroll = new JScrollPane(textPane);
    //LAYOUT
    panel = new JPanel(new BorderLayout());
    panel.add(scroll, "Center");
    if (name.length() == 0) {
      panel.setPreferredSize(new CDimension(AppSettings.scaleX, 0, 30));
    }
    else {
      panel.setPreferredSize(new CDimension(AppSettings.scaleX, 0, 110));
    }
    panel.setMaximumSize(new CDimension(AppSettings.scaleX, 0,200));
    // Runs last so that the enabled flag and the pane state match the disabled argument.
    setEnabled2(!disabled);
  }

  @Override
  public JComponent getComponent() {
    return panel;
  }

  /**
   * Keeps the inherited enabled flag and the pane's own enabled state in step.
   */
  @Override
  void setEnabled2(final boolean status) {
    enabled = status;
    textPane.setEnabled(status);
  }

}
