/*
 * Wraps a JTextPane backed by a CSqlQueryDocument in a scroll pane as an SQL text field. Edits are
 * tracked through a caret listener unless the field is read-only, and setEnabled2 switches
 * editability and background colour.
 */
package acme;

import com.inet.jortho.SpellChecker;
import com.zenrano.xcommon.CSqlQueryDocument;
import com.zenrano.xcommon.IConstantsStyle;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class SqlQueryField extends TextEditorPanel implements IConstantsStyle {

    private final JPanel panel;
    private final JTextPane textPane;
    private final JScrollPane scrollPane;

    public SqlQueryField(String text, boolean readOnly) {
        super();
        // text and originalText are inherited, and both start as the given text.
        this.text = text;
        originalText = text;
        textPane = new JTextPane();
        // The document is set before setText, so the initial text goes into the SQL document.
        textPane.setDocument(new CSqlQueryDocument());
        textPane.setText(text);
        textPane.setFont(AppSettings.normalCodeFont);
        textPane.setCaretPosition(0);
        // The spell checker is registered only when the global read-only mode is on.
        if (AppSettings.readOnlyMode) {
            SpellChecker.register(textPane);
        }
        if (!readOnly) {
            // caret moves are used to detect edits
            textPane.addCaretListener(new DirtyTextCaretListener(this));
        }
        scrollPane = new JScrollPane(textPane);
        scrollPane.setBorder(BorderFactory.createLineBorder(COLOR_BORDER_ENABLED));
        panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        setEnabled2(!readOnly);
    }

    @Override
    public JComponent getComponent() {
        return (panel);
    }

    @Override
    public String getStringValue() {
        // Returns the live pane contents, not the stored text field.
        return textPane.getText();
    }

    @Override
    void setEnabled2(boolean enabled){
        this.enabled = enabled;
        textPane.setEnabled(enabled);
        textPane.setEditable(enabled);
        if (!enabled) {
            textPane.setBackground(COLOR_FORM_READONLY_BG);
        } else {
            textPane.setBackground(COLOR_FORM_READWRITE_BG);
        }
    }
}
