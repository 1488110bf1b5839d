/*
 * Provides a form field made of a URL text box and a coloured button that opens the field's
 * current text in a browser. The constructor styles both parts, attaches an input verifier and,
 * for editable fields, a caret listener, then lays them out side by side. setReadOnly locks only
 * the text box, while setEnabled2 switches both the text box and the button.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.SolidColorIcon;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UrlInputPanel extends FormField implements IConstantsStyle, ActionListener {
    final JPanel panel;
    private final JTextField textField;
    private final JButton button;
    
    public UrlInputPanel(String str, String buttonText, ImageIcon icon, boolean readonly) {
        super();
        text = str;
        // The solid icon, 95 by 21, is the button's coloured background. Both text positions are
        // set to CENTER so the label is drawn over it instead of beside it.
        SolidColorIcon myIcon = new SolidColorIcon(LOGO_GREEN, 95, 21);
        button = new JButton(buttonText.toUpperCase(), myIcon);
        button.addActionListener(this);
        button.setOpaque(true);
        button.setForeground(Color.white);
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setFont(FONT_NORMAL_PLAIN);
        button.setHorizontalTextPosition(AbstractButton.CENTER);
        button.setVerticalTextPosition(AbstractButton.CENTER);
        button.setVisible(true);
        textField = new JTextField(str);
        Font font = AppContext.normalPlainFont;
        textField.setFont(font);
        textField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
       
        textField.setFont(font);
        textField.setColumns(36);
        textField.setOpaque(true);
        textField.setInputVerifier(new UrlInputVerifier2(this));
        
        // The 400 by 20 preferred size is scaled by AppContext.scaleX through CDimension.
        int textFieldWidth = 400;
        int textFieldHeight = 20;
        CDimension textDimension = new CDimension(AppContext.scaleX, textFieldWidth, textFieldHeight);
        textField.setPreferredSize(textDimension);
        // The caret listener is attached only here. A field created read-only and later switched
        // with setReadOnly(false) has no caret listener.
        if(!readonly) {
            textField.addCaretListener(new FormItemCaretListener2(this));
        }
        //add components
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(textField);
        panel.add(Box.createHorizontalStrut(3));
        panel.add(button);
        setReadOnly(readonly);
    }
    
    @Override
    public JComponent getComponent() {
        return panel;
    }
    
    /**
     * The button stays enabled in both branches, so a read-only URL can still be opened. Only
     * setEnabled2 disables the button.
     */
    public void setReadOnly(boolean theReadOnly) {
        if(theReadOnly) {
            textField.setEnabled(false);
            textField.setEditable(false);
            textField.setBackground(COLOR_FORM_READONLY_BG);
            button.setEnabled(true);
        } else {
            textField.setEnabled(true);
            textField.setEditable(true);
            textField.setBackground(COLOR_FORM_READWRITE_BG);
            button.setEnabled(true);
        }
    }
    
    @Override
    public String getStringValue() {
        return textField.getText();
    }
    
    /**
     * Opens whatever text the field holds at click time, which may differ from the string given to
     * the constructor.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        CUtils.openBrowser(textField.getText());
    }
    
    @Override
    void setEnabled2(boolean b) {
        this.enabled = b;
        textField.setEnabled(b);
        button.setEnabled(b);
    }
}
