/*
 * On a combo action, maps the agent combo's selected position through the owner's agentIds list
 * and asks the owner to refresh results for that agent id and the instance combo's selected index.
 */
package acme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ComboSelectionListener3
implements ActionListener {
    final SessionDisplayPanel2 owner;

    public ComboSelectionListener3(SessionDisplayPanel2 owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.instanceCombo.getSelectedIndex();
        owner.refreshResults(((Integer)owner.agentIds.get(owner.agentCombo.getSelectedIndex())).intValue(), owner.instanceCombo.getSelectedIndex());
    }
}
