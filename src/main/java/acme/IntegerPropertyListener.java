/*
 * Stores the new value of each property change it receives in AppSettings.sessionDividerLocation.
 */
package acme;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class IntegerPropertyListener implements PropertyChangeListener {
    final TreeFactoryImpl2 owner;

    public IntegerPropertyListener(TreeFactoryImpl2 owner) {
        this.owner = owner;
    }

    // -------------------------------------------------------------------------
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {        
        // The new value must be an Integer; any other type throws ClassCastException.
        AppSettings.sessionDividerLocation = (Integer) evt.getNewValue();
    }
} // IntegerPropertyListener
