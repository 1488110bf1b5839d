package acme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class AgentSelectionListener implements ActionListener {
    final SessionDisplayPanel2 owner;

    public AgentSelectionListener(SessionDisplayPanel2 owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int findex = owner.agentCombo.getSelectedIndex();

        // instanceLists is indexed like agentCombo's items; each entry holds zero-based Integer
        // instance numbers.
        Vector instances = (Vector) owner.instanceLists.get(findex);

        // here we could optimize the code
        // and see if the new lists and if the old lists
        // are identical: if so to not update it

        owner.instanceCombo.removeActionListener(owner.instanceListener);

        // The instance listener is detached first so that clearing and refilling the combo does
        // not fire it for every change.
        owner.instanceCombo.removeAllItems();

        for (int i = 0; i < instances.size(); i++) {
            // Instances are shown one-based, so a stored 0 appears as "Instance #1".
            owner.instanceCombo.addItem("Instance #" + (((Integer) instances.get(i)).intValue() + 1));
        }

        // The listener is reattached before the selection below, so selecting the first instance
        // notifies it once.
        owner.instanceCombo.addActionListener(owner.instanceListener);

        if (owner.instanceCombo.getItemCount() > 0) {
            owner.instanceCombo.setSelectedIndex(0);
        }
    }
}
