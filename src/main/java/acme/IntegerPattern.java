/*
 * Holds optional lower and upper bounds, as text, for a range editor's integer parameter; either
 * may be null, and toString prints only those set, e.g. "5" and "10" give "Integer pattern: >5
 * <10   ".
 */
package acme;

public class IntegerPattern
{
	public String greaterThan, lessThan; 
	final RangeParameterEditor owner;
	
    public IntegerPattern(RangeParameterEditor owner, String greaterThan, String lessThan)
	{
    	this.owner       = owner;
    	this.greaterThan = greaterThan;
    	this.lessThan    = lessThan;
	}
            
    public boolean hasPattern()
    {
    	return (greaterThan != null || lessThan != null);
    }
    
    
    @Override
    public String toString()
    {
		StringBuffer s = new StringBuffer();
		s.append("Integer pattern: ");
		if(greaterThan != null)
		   s.append(">"+greaterThan+"   ");
		if(lessThan != null)
		   s.append("<"+lessThan+"   ");
		return(s.toString());
	}
}
