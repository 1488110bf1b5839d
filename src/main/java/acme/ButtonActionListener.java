/*
 * Forwards every action event from the button to the owning panel's copySelection and ignores the
 * event itself.
 */
package acme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {
	final CopyableTablePanel owner;

	ButtonActionListener (CopyableTablePanel CopyableTablePanel) {
		this.owner = CopyableTablePanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.copySelection();
	}
}
