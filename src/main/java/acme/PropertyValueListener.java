/*
 * Copies each new value of the observed property into AppSettings as the tree divider location.
 */
package acme;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PropertyValueListener implements PropertyChangeListener
{
    final TreeFactoryImpl2 owner;

    public PropertyValueListener(TreeFactoryImpl2 factory)
    {
        super();
        owner = factory;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // The new value must be an Integer, or the cast throws ClassCastException.
        AppSettings.treeDividerLocation = (Integer) event.getNewValue();
    }
}
