package com.zenrano.xtrigger;

/**
 * <p>CPropertyChange represents one modified field of an item, as handed to the trigger's
 * <code>on...Updated(int id, Vector changes)</code> events: the id of the field (e.g. "83" for
 * the priority/status/risk, "17" the index, "18"/"19" the authoring/development status of a
 * testcase, "82" the assigned user), its value before and its value after the change.</p>
 */
public class CPropertyChange
{
	private final String propertyId;

	private final String oldValue;

	private final String newValue;

	/**
	 * All fields are final, so a change cannot be altered after construction. Values are stored as
	 * given, so a getter may return null when the caller passed null.
	 */
	public CPropertyChange(String propertyId,
	                       String oldValue,
	                       String newValue)
	{
		this.propertyId = propertyId;
		this.oldValue   = oldValue;
		this.newValue   = newValue;
	}
	//
	// * get accessors
	// *************************************************************************************************************/

	public String getPropertyId()
	{
		return propertyId;
	}

	public String getOldValue()
	{
		return oldValue;
	}

	public String getNewValue()
	{
		return newValue;
	}
}
