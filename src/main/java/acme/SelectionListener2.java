/*
 * Responds to a combo box choice by picking the configuration at the same index from the owner's
 * entries, storing it as selected, and having the owner show it.
 */
package acme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class SelectionListener2 implements ActionListener
{
  final ConfigSelectPanel owner;

  public SelectionListener2(ConfigSelectPanel owner)
  {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent ae)
  {
    JComboBox cb = (JComboBox) ae.getSource();
    int index = cb.getSelectedIndex();
    // The index relies on the combo box items being in the same order as configEntries.
    owner.selectedConfig = (Configuration) owner.configEntries.get(index);
    owner.showConfiguration(owner.selectedConfig);
  }
}
