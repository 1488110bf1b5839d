/*
 * Keeps a table row only when the text in one column parses as an int within the optional,
 * inclusive bounds of an IntegerPattern.
 */
package acme;

import javax.swing.RowFilter;

public class IntegerRangeRowFilter extends RowFilter
{
    IntegerPattern range;
    int column;

    public IntegerRangeRowFilter( IntegerPattern range, int column )
    {
        this.range = range;
        this.column = column;
    }

    @Override
    public boolean include( Entry entry )
    {
        String stringValue = entry.getStringValue( column );
        int intValue = -1;

        // check if it is a parsable value
        try
        {
            intValue = Integer.parseInt( stringValue );
        }
        catch( NumberFormatException e )
        {
            // Empty or non-numeric cells drop the row.
            return false;
        }

        // get the bounds
        String lower = range.greaterThan;
        String upper = range.lessThan;

        // lower bound
        if( lower != null )
        {
            // Bounds are inclusive: with greaterThan "5", a value of 5 is kept and 4 is dropped. A
            // null bound is not checked.
            if( intValue < Integer.parseInt( lower ) ) { return false; }
        }

        // upper bound
        if( upper != null )
        {
            if( intValue > Integer.parseInt( upper ) ) { return false; }
        }

        return true;
    }
}
