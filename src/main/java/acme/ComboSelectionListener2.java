/*
 * Reacts to a combo box selection by looking up the country id for the chosen display name,
 * storing it on the owning panel and then reloading that panel.
 */
package acme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class ComboSelectionListener2 implements ActionListener
{
    final TabbedCountryPanel owner;
	
	public ComboSelectionListener2(TabbedCountryPanel owner)
	{
		super();
		this.owner=owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String onSelectValue = (String) ((JComboBox)ev.getSource()).getSelectedItem();
		owner.countryCode= (String) AppSettings.countryIdsByName.get(onSelectValue);
        owner.reloadAll();
	}
}
