package acme;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that opens a given object.
 */
class ObjectAction extends AbstractAction {

    /** the object to open */
    private final Object target;
    final FilterPanel owner;

    /**
     * Constructor
     * @param source the owning panel
     * @param target the object to open
     */
    public ObjectAction(final FilterPanel source, final Object target) {
        super();
        owner = source;
        this.target = target;
    }

    /**
     * Opens the target object.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Opens the target whatever the event carries.
        PanelNavigator.open(target);
    }

}
