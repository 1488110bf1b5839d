package com.zenrano.xtrigger;

import com.zenrano.xcommon.IConstantsResults;

/**
 * <p>CTriggerStatus represents a status and optionnaly a message associated to a trigger event.
 * It is used to notify xstudio of the status of a trigger event. The status 
 * is typically one of the values defined in <code>IConstantsResults</code>.
 * </p>
 * 
 * @see com.zenrano.xcommon.IConstantsResults 
 */
public class CTriggerStatus implements IConstantsResults
{
	/**
	 * Not final, because setResult lets a trigger change the outcome after the status has been
	 * built.
	 */
	private short result;

	/**
	 * Fixed at construction. The shorter constructors use "" rather than null, so toString never
	 * prints "null" for them.
	 */
	private final String message;

	public CTriggerStatus(short result,
	                      String  message)
	{
		this.result = result;

		this.message = message;
	}

	public CTriggerStatus(short result)
	{
		// Convenience form with an empty message.
		this(result,
		    "");
	}

	public CTriggerStatus()
	{
		// Default result of 1, taken from the result codes inherited from IConstantsResults.
		this((short) 1,
		    "");
	}
	//
	// * get accessors
	// *************************************************************************************************************/

	public short getResult()
	{
		return result;
	}
	//
	// * set accessors
	// *************************************************************************************************************/

	public void setResult(short result)
	{
		this.result = result;
	}

	public String getMessage()
	{
		return message;
	}
	//
	// * others
	// *************************************************************************************************************/

	@Override
	public String toString()
	{
		// Gives a line such as "{result=0 message=done}", which is meant for logging.
		return "{" +
		            "result="  + result  + " " +
		            "message=" + message +
		       "}";
	}
}
