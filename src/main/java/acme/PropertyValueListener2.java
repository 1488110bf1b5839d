package acme;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listener that stores the new value of the observed property
 * in <code>AppContext.campaignTestsDividerLocation</code>.
 */
public class PropertyValueListener2 implements PropertyChangeListener
{
	// owner
	final TreeFactoryImpl2 owner;
	
	/** Creates an instance bound to an item. */
	public PropertyValueListener2( TreeFactoryImpl2 owner )
	{
		this.owner = owner;
	}
	
	@Override
	/** The property changed. */
	public void propertyChange(PropertyChangeEvent event)
	{
		// The new value is cast to Integer, so a value of any other type throws
		// ClassCastException.
		AppContext.campaignTestsDividerLocation = (Integer)event.getNewValue();
	}
}
