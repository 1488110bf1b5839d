/*
 * Builds a read-only form field that shows a URL in a non-editable text field beside a copy
 * button, laid out in a horizontal panel that getComponent returns. The class registers itself as
 * the button's action listener, and pressing the button puts the URL given to the constructor onto
 * the system clipboard.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UrlListItemCore extends FormField implements IConstantsStyle,
ActionListener {

  private final JTextField urlField;
  private final JPanel panel;
  private final JButton copyButton;

  private final String url;

  /**
   * Instantiates a new url item core.
   */
  public UrlListItemCore() {
    // Delegates with an empty URL, which gives an empty text field.
    this("");
  }

  /**
   * Instantiates a new url list item core.
   *
   * @param url the url
   */
  public UrlListItemCore(String url) {
    // Kept apart from urlField, so the copy action uses the constructor's value while
    // getStringValue reads the text field.
    this.url = url;

    copyButton = new JButton();
    copyButton.setOpaque(false);
    copyButton.setContentAreaFilled(false);
    copyButton.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    copyButton.setBorderPainted(false);
    copyButton.setIcon(ElementIconLoader.getPreloadedIcon("COPY"));
    copyButton.setToolTipText(AppSettings.localization
        .getTerm("tooltip.copy_url_in_clipboard"));
    copyButton.addActionListener(this);

    urlField = new JTextField(url);
    urlField.setFont(AppSettings.normalPlainFont);
    urlField.setForeground(COLOR_URL_ITEM);
    urlField.setOpaque(false);
    urlField.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));

    // Width comes from the preferred size computed for the URL text plus 5 pixels, and the height
    // is fixed at 20; for example, a preferred width of 200 becomes 205 by 20.
    int w = (int) urlField.getPreferredSize().getWidth();
    urlField.setPreferredSize(new Dimension(w + 5, 20));
    urlField.setEditable(false);

    panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(urlField);
    panel.add(Box.createHorizontalStrut(3));
    panel.add(copyButton);

  }

  @Override
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public String getStringValue() {
    return urlField.getText();
  }

  /**
   * Updates the inherited enabled flag and the text field only; the copy button keeps its own
   * state.
   */
  @Override
  void setEnabled2(boolean b) {
    this.enabled = b;
    urlField.setEnabled(b);
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();
    Clipboard clipboard;

    // Events from other sources are ignored; passing a null owner to setContents means no callback
    // when the clipboard content is later replaced.
    if (source == copyButton) {
      StringSelection tc = new StringSelection(url);
      clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.setContents(tc, null);
    }
  }

}
