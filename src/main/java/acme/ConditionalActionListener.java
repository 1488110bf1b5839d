package acme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
 * Action listener switching a <code>StepGridPanel</code> to edit or view mode.
 */
public class ConditionalActionListener implements ActionListener {

    // our collaborator target of the action
    private final StepGridPanel target;
    // kind of switch: 2 for edit mode, anything else for view mode
    private final short kind;

    /**
     * Create a <code>ConditionalActionListener</code>.
     * @param aTarget panel to switch
     * @param aKind 2 to switch to edit mode, anything else to switch to view mode
     */
    public ConditionalActionListener(StepGridPanel aTarget, short aKind) {
        // Any kind other than 2 means view mode, so an unexpected value never leaves the panel
        // unchanged.
        this.target = aTarget;
        this.kind = aKind;
    }

    @Override
    public void actionPerformed(ActionEvent anEvent) {

        // switch strategy depending on kind
        if (kind == 2) {

            // switch to edit mode
            target.switchToEdit();
        } else {

            // switch to view mode
            target.switchToView();
        }
    }
}
