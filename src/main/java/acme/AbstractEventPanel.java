/*
 * Abstract base panel; subclasses must supply the action, focus and item listener methods
 * themselves.
 */
package acme;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;

public abstract class AbstractEventPanel extends BasePanel implements ActionListener, FocusListener, ItemListener {

   public AbstractEventPanel(ResultsTabsPanel parent) {
      super(parent);
   }
}
