/*
 * Button action that toggles a session information panel: each click flips the panel's visibility
 * and sets the button's localized label and icon to match the new state.
 */
package com.zenrano.xlauncher.tree_step_manual;
import acme.AppSettings;

import acme.AppContext;

import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

class CGuiBuilderClosure
  implements ActionListener
{
  final JPanel panel;
  final JButton toggleButton;
  final CGuiBuilder builder;
  
  CGuiBuilderClosure(CGuiBuilder builder, JPanel panel, JButton toggleButton)
  {
    this.builder = builder;
    this.panel = panel;
    this.toggleButton = toggleButton;
  }
  
  public void actionPerformed(ActionEvent ae)
  {
    // A visible panel is hidden and the button switches to the view label with the EXPAND icon;
    // otherwise the reverse happens, with the hide label and the COLLAPSE icon. Both labels get a
    // trailing space after the localized term.
    if (this.panel.isVisible())
    {
      this.panel.setVisible(false);
      this.toggleButton.setText(AppContext.localization.getTerm("label.View_session_information") + " ");
      this.toggleButton.setIcon(ElementIconLoader.getPreloadedIcon("EXPAND"));
    }
    else
    {
      this.panel.setVisible(true);
      this.toggleButton.setText(AppContext.localization.getTerm("label.Hide_session_information") + " ");
      this.toggleButton.setIcon(ElementIconLoader.getPreloadedIcon("COLLAPSE"));
    }
  }
}
