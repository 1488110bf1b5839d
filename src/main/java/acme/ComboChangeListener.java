package acme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * This action listener replaces the configuration at its index with the one
 * the end-user selects in a combobox, then shows it.
 */
public class ComboChangeListener implements ActionListener {

   private final int comboIndex;
   final ConfigurationPanel owner;

   public ComboChangeListener(
           ConfigurationPanel owner,
           int comboIndex)
   {
      this.owner = owner;
      this.comboIndex = comboIndex;
   }

   // when the end-user selects another configuration from the combobox
   @Override
   public void actionPerformed(ActionEvent e) {
      int newIndex = ((JComboBox)e.getSource()).getSelectedIndex();
      Configuration newConfig = (Configuration)(((Vector)owner.configurationLists.get(comboIndex)).get(newIndex));
      owner.configurations.remove(comboIndex);
      owner.configurations.add(comboIndex, newConfig);
      owner.showConfiguration(comboIndex, newConfig);
   }
}
