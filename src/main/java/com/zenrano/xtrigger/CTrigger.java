/*
 * Abstract ITrigger base that only stores a name set once at construction.
 */
package com.zenrano.xtrigger;

public abstract class CTrigger implements ITrigger
{
	private final String name; 

	public CTrigger(String name)
	{
		this.name = name;
	}
}
