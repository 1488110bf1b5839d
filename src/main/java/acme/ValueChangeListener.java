package acme;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Copies each new value of the watched property into the shared AppContext.selectionDividerLocation.
 */
public class ValueChangeListener implements PropertyChangeListener {
    final TreeFactoryImpl2 owner;

    public ValueChangeListener(TreeFactoryImpl2 factory) {
        owner = factory;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The new value must be an Integer. Any other type throws ClassCastException, and null
        // unboxes to a NullPointerException.
        AppContext.selectionDividerLocation = (Integer) event.getNewValue();
    }
}
