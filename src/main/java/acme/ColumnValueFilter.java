/*
 * Hides table rows whose value in one column is not switched on in a shared flag map. Each cell
 * becomes a string key according to its label type, or the entry's trimmed text otherwise.
 */
package acme;

import com.zenrano.xstudio.gui.AutomatedRunLabel;
import com.zenrano.xstudio.gui.ReadyStatusLabel;
import com.zenrano.xstudio.gui.ResultIconLabel;

import javax.swing.RowFilter;

public class ColumnValueFilter extends RowFilter
{
	FlagMap source;
	int columnIndex;
	
	
	public ColumnValueFilter ( FlagMap source, int columnIndex )
	{
		super();
		
		this.source = source;
		this.columnIndex = columnIndex;
	}
	
	
	@Override
	public boolean include ( Entry entry )
	{
		Object obj = entry.getValue ( columnIndex );
		
		String value = "";
		
		if ( obj instanceof LinkHolder )
    		 value = ((LinkHolder)obj).getText().trim();

		else if ( obj instanceof ResultIconLabel )
    		value = ""+((ResultIconLabel)obj).getResultState();
		
		else if ( obj instanceof ReadyStatusLabel )
    		value = ""+((ReadyStatusLabel)obj).getStatus();
		
		else if ( obj instanceof AutomatedRunLabel )
    		value = ""+((AutomatedRunLabel)obj).getState();

		// default behavior
		else value = entry.getStringValue(columnIndex).trim();
		
	    // A key absent from the map rejects the row; a present one keeps the row only when its
	    // Boolean value is true.
	    return source.values.keySet().contains ( value ) && 
	    		((Boolean)source.values.get ( value )).booleanValue();
	}
}
