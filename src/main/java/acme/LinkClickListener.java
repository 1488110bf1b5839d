/*
 * Mouse listener that, on a click, asks PanelNavigator to select the element named by the owning
 * LinkHolder, skipping null, blank or "Z_"-prefixed names; entering and leaving the component do
 * nothing.
 */
package acme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LinkClickListener extends MouseAdapter {
   final LinkHolder owner;

   LinkClickListener(LinkHolder linkType) {
      owner = linkType;
   }
      
   @Override
   public void mouseClicked(MouseEvent e) {
      // go to named element only if a name is specified
      if (owner.elementName != null &&
          owner.elementName.trim().length() != 0 &&
          owner.elementName.startsWith("Z_") == false)
         PanelNavigator.selectItem(owner.elementName, true);
   }
   
   @Override
   public void mouseEntered(MouseEvent e) {}
   @Override
   public void mouseExited(MouseEvent e) {}
}
