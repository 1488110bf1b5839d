/*
 * Form field backed by a 40-column JTextField. The two constructors differ only in whether the
 * PanelInputVerifier gets a length limit. Editable fields get an EditedStateListener on caret
 * moves. setEnabled2 switches enabled and editable together and applies the read-only or
 * read-write colors.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class TextFormItem2 extends FormField implements IConstantsStyle
{
	private final JTextField				textField;
	
	public TextFormItem2(String value, boolean readOnly)
	{
		this.text= value;
		
		textField= new JTextField(value);
		textField.setFont(AppSettings.normalPlainFont);
		textField.setMargin(new Insets(2,2,2,2));
		textField.setColumns(40);
		
		textField.setInputVerifier(new PanelInputVerifier(textField));
		// The caret starts at the beginning so long values show their start.
		textField.setCaretPosition(0);
		
		if (! readOnly)
		{
			// The listener is added only at construction. A field built read-only and later
			// enabled by setEnabled2 has none.
			textField.addCaretListener(new EditedStateListener(this));
		}
		
		// Runs after textField is assigned, since setEnabled2 uses it.
		setEnabled2(! readOnly);
	}
	
	
	
	public TextFormItem2(String value, boolean readOnly, int limit)
	{
		this.text= value;
		
		textField= new JTextField(value);
		textField.setFont(AppSettings.normalPlainFont);
		textField.setMargin(new Insets(2,2,2,2));
		textField.setColumns(40);
		
		
		textField.setInputVerifier(new PanelInputVerifier(limit,textField));
		textField.setCaretPosition(0);
		
		if (! readOnly)
		{
			textField.addCaretListener(new EditedStateListener(this));
		}
		
		setEnabled2(! readOnly);
	}
	
	
	
	@Override
	public JComponent getComponent()
	{
		return textField;
	}
	
	
	
	@Override
	public String getStringValue()
	{
		return textField.getText();
	}
	
	
	
	@Override
	void setEnabled2(boolean enabled)
	{
		this.enabled= enabled;
		
		textField.setEnabled(enabled);
		// Enabled and editable always change together.
		textField.setEditable(enabled);
		
		if (! enabled)
		{
			textField.setForeground(COLOR_USER_INPUT_READONLY_FG);
			textField.setBackground(COLOR_FORM_READONLY_BG);
		}
		else
		{
			textField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
			textField.setBackground(COLOR_FORM_READWRITE_BG);
		}
	}
}
