/*
 * When a profile is picked in the combo box, stores its name and the matching UserProfile from the
 * owner's `profiles` map on the owning panel, then rebuilds the rights view for it.
 */
package acme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class ComboSelectionListener implements ActionListener {
    final UserRightsPanel owner;

    public ComboSelectionListener(UserRightsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        JComboBox jcombobox = (JComboBox)actionevent.getSource();
        owner.currentProfile = (String)jcombobox.getSelectedItem();
        owner.selectedProfile = (UserProfile)owner.profiles.get(owner.currentProfile);
        owner.buildRightsView();
    }
}
