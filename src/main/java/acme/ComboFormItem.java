/*
 * Form field shown as a combo box filled from AppContext.sessionList. When it has a target id,
 * each selection change sends the selected text to the ConfigurationComboField held by the
 * FormPanel item with that id. It also marks the field as edited while the selection differs from
 * the initial text. A read-only field is disabled and given the read-only background.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboFormItem extends FormField implements IConstantsStyle, ActionListener
{
	/** The combobox. */
	private final JComboBox combo;
	
	/**
	 * Initial value used by resetValue. setSelectedItem changes the selection only if the
	 * non-editable combo holds an equal item.
	 */
	private final String defaultValue;
	/**
	 * Id of the form item to update, kept as text and parsed as int when the selection changes.
	 */
	private final String targetId;
	
	private final FormPanel itemList;
	
	
	
	public ComboFormItem(Object value, boolean readOnly, String targetId, FormPanel itemList)
	{
		this.text= (String) value;
		this.targetId= targetId;
		this.itemList= itemList;
		
		defaultValue= (String) value;
		
		combo= new JComboBox(AppContext.sessionList);
		
		// Without a target the listener is never added, so selection changes have no side effect.
		if(targetId != null) combo.addActionListener(this);
		
		combo.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
		combo.setPreferredSize(new CDimension(AppContext.scaleX,160,18));
		combo.setMaximumSize(new CDimension(AppContext.scaleX,160,18));
		combo.setBorder(null);

		
		if (readOnly)
		{
			combo.setEnabled(false);
			combo.setBackground(IConstantsStyle.COLOR_FORM_READONLY_BG);
		}
	}
	
	
	
	/**
	 * Gets the component.
	 *
	 * @return the combobox component itself
	 */
	@Override
	public JComponent getComponent()
	{
		return combo;
	}
	
	
	/**
	 * Gets the string value.
	 *
	 * @return the string value of the item
	 */
	@Override
	public String getStringValue()
	{
		return combo.getSelectedItem().toString();
	}
	
	
	/**
	 * Reset value.
	 */
	public void resetValue()
	{
		combo.setSelectedItem(this.defaultValue);
	}
	
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		
		String value = combo.getSelectedItem().toString(); 
		
		if(targetId != null && targetId.length() > 0)
		{
			// required is set true while the selection differs from the initial text. Example:
			// initial "A" and selected "B" give true and highlight the label. Selecting "A" again
			// clears it.
			required = !(this.text.equals(this.getStringValue()));
		
			if(this.label != null)
				this.label.setBackground(this.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
			
			// forward the selected value to the launcher configuration item with the target id
			int targetIntId = Integer.parseInt(targetId);
			// An id with no item is ignored without any message. An empty id never reaches here
			// because of the length check above.
			if(itemList.getItem(targetIntId) != null)
			{
				// Both the type string and the core's class must match before the cast. Any other
				// existing item only prints an error.
				if(itemList.getItem(targetIntId).getType().equals("launcher_configuration") && itemList.getItem(targetIntId).getCore() instanceof ConfigurationComboField)
				{
					((ConfigurationComboField)itemList.getItem(targetIntId).getCore() ).loadConfigurations(value);
				}
				
				else
				{
					System.out.println("Error: the target id is NOT a configuration list!");
				}
			}
			
		}
		
	}
	
	

	
	@Override
	void setEnabled2(boolean enabled)
	{
		// Stores the flag in the base field and on the combo. Unlike the constructor's read-only
		// path, it leaves the background as it is.
		this.enabled= enabled;

		combo.setEnabled(enabled);
	}

	

}
