/*
 * Builds a tree-table model: the first column holds the tree node, and each remaining column
 * stands for one day, counting on from a given start date. The static helpers derive every
 * per-column array (headers, accessor names, classes, widths, renderers, editors) from the span
 * alone. All of these arrays have columnCount(span) + 1 entries, so they stay aligned index by
 * index. At display time getFieldValue turns a column index into a date and formats it as a key.
 * It then looks that key up in the node's absence, flag and short-value tables, in that order.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

// class for the calendar tree model
//
public class CalendarTreeModel extends BeanTreeTableModel implements ImportTask
{
  // some utility methods
  //
  public static int spanDays( short span )
  {
    // Span 1 gives a 7-day window; any other span value, including 0 or a negative one, falls to
    // the 31-day case.
    switch ( span )
    {
      case       1:           return          7;
      default:                return         31;
    }
  }

  /**
   * Added on top of spanDays, so span 1 yields 29 day columns and any other span 187, all of them
   * treated alike as day columns below.
   */
  public static int extraColumns( short span )
  {
    switch ( span )
    {
      case       1:           return 22;
      default:                return 156;
    }
  }

  public static int columnCount( short span )
  {
    // Example: span 1 gives 7 + 22 = 29, and other spans give 31 + 156 = 187. The count excludes
    // the node column, which is why every array builder below allocates one extra slot.
    return spanDays( span ) + extraColumns( span );
  }

  /**
   * Used as the preferred, minimum and maximum width of every day column alike, so day columns
   * keep a fixed width: 40 for span 1, 19 otherwise.
   */
  private static int columnWidth( short span )
  {
    switch ( span )
    {
      case       1:           return 40;
      default:                return 19;
    }
  }

  public static Calendar shiftBack( Calendar startDate, short span )
  {
    // Works on a fresh timezoned calendar, so the caller's calendar is left unchanged; the step is
    // the same 7 or 31 days that spanDays returns.
    Calendar cal =      CCalendarUtils.getTimezonedInstance();
    cal.setTime( startDate.getTime() );
    switch  ( span )
    {
      case    1:
        cal.add(  Calendar.DAY_OF_MONTH, -7 );
        break;
      default:
        cal.add(  Calendar.DAY_OF_MONTH, -31 );
    }
    return cal;
  }

  public static Calendar shiftForward( Calendar startDate, short span )
  {
    // Mirror of shiftBack: the same copy-then-add approach, moving forward by 7 days for span 1
    // and by 31 otherwise.
    Calendar cal =      CCalendarUtils.getTimezonedInstance();
    cal.setTime(        startDate.getTime() );
    switch  ( span )
    {
      case    1:
        cal.add(  Calendar.DAY_OF_MONTH,  7 );
        break;
      default:
        cal.add(  Calendar.DAY_OF_MONTH,  31 );
    }
    return cal;
  }

  public static String[] dayHeaders( short type, short span, Calendar startDate )
  {
    final int columnCount = columnCount( span );
    // Slot 0 is the node column's title; slots 1..columnCount receive successive dates.
    String headers[] = new String[columnCount + 1];
    headers[0] =          AppContext.localization.getTerm( "element.Users" ) + " / " + AppContext.localization.getTerm( "element.Tasks" );
    
    Calendar cal =      CCalendarUtils.getTimezonedInstance();
    // Copy, so that the daily add in the loop does not advance the caller's startDate.
    cal.setTime(        startDate.getTime() );

    // Both branches walk the same dates one day apart; they differ only in the formatter chosen
    // for the header text.
    if ( span == 1 )
    {
      for ( int i = 1; i <= columnCount; i++ )
      {
        headers[i] =      CCalendarUtils.calendarToVerySimpleString( cal );
        cal.add(          Calendar.DAY_OF_MONTH, 1 );
      }
    }
    else
    {
      for ( int i = 1; i <= columnCount; i++ )
      {
        headers[i] =      CCalendarUtils.calendarToExtremelySimpleString( cal );
        cal.add(          Calendar.DAY_OF_MONTH, 1 );
      }
    }

    return headers;
  }

  public static String[] nullNames( short type, short span )
  {
    final int columnCount = columnCount( span );

    // Every entry, the node column included, is null.
    String nullNames[] =  new String[columnCount + 1];
    nullNames[0] =    null;

    for ( int i = 1; i <= columnCount; i++ )
    {
      nullNames[i] =   null;
    }

    return nullNames;
  }

  public static String[] getterNamesFor( short type, short span )
  {
    final int columnCount = columnCount( span );

    String getterNames[] =  new String[columnCount + 1];
    // The node column is read as a string and every day column as an int, index by index with the
    // header array.
    getterNames[0] =        "getString";

    for ( int i = 1; i <= columnCount; i++ )
    {
      getterNames[i] =      "getInt";
    }

    return getterNames;
  }

  public static String[] emptyNames( short type, short span )
  {
    final int columnCount = columnCount( span );

    String nullNames[] =  new String[columnCount + 1];
    nullNames[0] =        "";

    for ( int i = 1; i <= columnCount; i++ )
    {
      nullNames[i] =      "";
    }

    return nullNames;
  }

  public static Class[] typeClasses( short type, short span )
  {
    final int columnCount = columnCount( span );

    Class typeClasses[] = new Class[columnCount + 1];

    // The node column gets the marker class; day columns are declared Short to match the short
    // values getFieldValue returns.
    typeClasses[0] =      ColumnTypeMarker.class;
 
    for ( int i = 1; i <= columnCount; i++ )
    {
       typeClasses[i] = Short.class;
    }
 
    return typeClasses;
  }

  public static int[] widths( short type, short span )
  {
    final int columnCount = columnCount( span );
    final int baseWidth =   columnWidth( span );
    int[] widths =  new int[columnCount + 1];

    // The node column starts at 150 before scaling, while every day column uses columnWidth.
    widths[0] =     150;
 
    for ( int i = 1; i <= columnCount; i++ )
    {
       widths[i] =  baseWidth;
    }
 
    return widths;
  } 

  public static int[] maxWidths( short type, short span )
  {
    final int columnCount = columnCount( span );
    final int baseWidth =   columnWidth( span );
    int[] widths =  new int[columnCount + 1];

    // The node column may grow to 1700; day columns are capped at their preferred width.
    widths[0] =     1700;
 
    for ( int i = 1; i <= columnCount; i++ )
    {
       widths[i] =  baseWidth;
    }
 
    return widths;
  }

  public static int[] minWidths( short type, short span )
  {
    final int columnCount = columnCount( span );
    final int baseWidth =   columnWidth( span );
    int[] widths =  new int[columnCount + 1];

    // The node column can shrink to 18; day columns keep a minimum equal to their preferred width.
    widths[0] =     18;
 
    for ( int i = 1; i <= columnCount; i++ )
    {
       widths[i] =  baseWidth;
    }
 
    return widths;
  }

  public static Class[] rendererClasses( short type, short span )
  {
    final int columnCount = columnCount( span );

    Class rendererClasses[] =  new Class[columnCount + 1];
    // The node column keeps the default renderer; each day column is drawn by
    // CalendarCellRenderer.
    rendererClasses[0] =       null;

    for ( int i = 1; i <= columnCount; i++ )
    {
       rendererClasses[i] =    CalendarCellRenderer.class;
    }

    return rendererClasses;
  }

  public static Class[] editorClasses( short type, short span )
  {
    final int columnCount = columnCount( span );

    Class editorClasses[] =  new Class[columnCount + 1];
    // No column, node or day, gets an editor class.
    editorClasses[0] =       null;

    for ( int i = 1; i <= columnCount; i++ )
    {
       editorClasses[i] =    null;
    }

    return editorClasses;
  }

  // members
  //
  private final short type;
  private final short span;
  /**
   * Equal to columnCount(span), so it counts every day column including the extra ones, not just
   * spanDays.
   */
  private final int dayCount;

  /**
   * Date of column 1; dateOfColumn reads it again on each call.
   */
  private final Calendar startDate;

  public final int nodeColumn;

  /**
   * Maps day positions to table columns: entry i holds column i + 1.
   */
  public int[] dayColumns;

  // constructor
  //
  public CalendarTreeModel( short type, short span, Calendar startDate,
                            String[] headers,
                            String[] treeNames,
                            String[] accessorMethodNames,
                            String[] defaultValues,
                            Class[] columnClasses )
  {
    super( treeNames, accessorMethodNames, defaultValues, columnClasses );
    setColumnNames(     headers );

    this.type =         type;
    this.span =         span;
    this.startDate =    startDate;
  
    dayCount =          columnCount(  span );

    // Only a default branch exists, so every type gets the node in column 0 and the day columns in
    // 1..dayCount.
    switch ( type )
    {
      default:
        nodeColumn = 0;

        // day columns follow the node column
        //
        dayColumns = new int[dayCount];

        for ( int i = 0; i < dayCount; i++ )
        {
          // Example for span 1: dayCount is 29, and dayColumns becomes 1, 2, ..., 29.
          dayColumns[i] =     i + 1;
        }
    }
  }

  public boolean isValidColumn( int col )
  {
    switch ( type )
    {
      default:
        // Column 0, the node column, counts as invalid here, so only 1..dayCount pass; with span 1
        // that is columns 1 through 29.
        if ( col < 1 || col > dayCount )
        {
          return false;
        }
    }
    return true;
  }

  // checks whether the role applies to the weekday of the column
  //
  public boolean isWeekend( int col, int role )
  {
    // Out-of-range columns, the node column included, are never weekend days.
    if ( ! isValidColumn(  col ) )
    {
      return false;
    }

    // The role's Vector is searched for the column's Calendar.DAY_OF_WEEK value as an Integer, so
    // it must hold those constants (SUNDAY is 1 through SATURDAY 7) to ever match.
    switch ( type )
    {
      default:

        // Role 0 returns before the map lookup, so it needs no entry in userWeekendDays.
        if ( role == 0 )
        {
          return false;
        }

        // The role must be a key in AppContext.userWeekendDays; a missing key gives null and a
        // NullPointerException here.
        if ( ( (Vector) AppContext.userWeekendDays.get( role ) ).indexOf( new Integer( weekdayOfColumn( col ) ) ) >= 0 )
        {
          return true;
        }
        return false;
    }
  }

  // get the date / weekday of a column
  //
  public Calendar dateOfColumn( int col )
  {
    Calendar cal =  CCalendarUtils.getTimezonedInstance();
    cal.setTime( startDate.getTime() );
    // Column 1 maps to startDate itself and column n to n - 1 days later; column 8, for example,
    // is startDate plus 7 days. No range check is made, so column 0 yields the day before.
    cal.add(  Calendar.DAY_OF_MONTH, col - 1 );
    return cal;
  }

  public int weekdayOfColumn( int col )
  {    
    // Returns a Calendar.DAY_OF_WEEK constant, from SUNDAY (1) to SATURDAY (7).
    return ( dateOfColumn( col ) ).get( Calendar.DAY_OF_WEEK );
  }

  // method to return the value for a column in a row
  //
  @Override
  public Object getFieldValue( Object object, int columnIndex )
  {
    CTraceUtils.trace( (short) 4, AppContext.traceLevel, true, "[cal tree mdl  ]  ", 
                                       "getting value at column " + columnIndex + "..." );

    // A null row object yields null, whereas a node without user data yields 0 below.
    if( object == null )
    {
      return null;
    }

		FilterableTreeNode  node =    (FilterableTreeNode) object;
		final ScheduleNodeData element =  (ScheduleNodeData) node.getUserObject();

    // This check comes before the node-column test, so a node without user data shows 0 in every
    // column, the node column included.
    if ( element == null )
		{
      return (short) 0;
		}

    // the node column holds the node itself
    //
    if ( columnIndex == nodeColumn )
    {
      return node;
    }

    // Invalid columns return 0 without computing a date.
    if ( ! isValidColumn( columnIndex ) )
    {
      return (short) 0;
    }

    // As in the constructor, only the default branch exists, so every type reads the same three
    // tables.
    switch ( type )
    {

      default:
        // get date of column
        final String columnDate = CCalendarUtils.calendarToSimpleString( dateOfColumn( columnIndex ) );

        // The formatted date is the key into all three tables, so those tables must be keyed by
        // calendarToSimpleString output; each getter must return a non-null table, or size()
        // throws NullPointerException.
        Hashtable   map = element.getAbsences();

        // Absences are checked first: a positive status is returned negated, so status 3 becomes
        // -3; a zero or negative status falls through to the flag check.
        if ( map.size() > 0 )
        {
          final StatusHolder holder = (StatusHolder) map.get( columnDate );

          if ( holder != null )
          {
		        final short status = holder.status;

            if ( status > 0 )
            {
              return (short) (- status);
			        }
		      }
		    }

        // check if entry exists for date column
        //
        map = element.getFlags();

        // A true flag for the date returns -999; a false or missing flag falls through to the
        // stored short values.
        if ( map.size() > 0 )
        {
          final Boolean value = (Boolean) map.get( columnDate );

          if ( value != null )
          {
            if ( value.booleanValue() == true )
            {
              return (short) -999;
            }
          }
        }

        // retrieve values from element hashtable
        //
        map =  element.getShortValues();

        if ( map.size() > 0 )
        {
          // A stored Short is returned as is; with no entry in any of the three tables the cell is
          // 0.
          final Short value = (Short) map.get( columnDate );

          if ( value != null )
          {
            return value;
          }
        }

        return (short) 0;
    }
  }

  // getter methods
  //
  
  public int getNodeColumn()
  {
    return nodeColumn;
  }

  public short getSpan()
  {
    return span;
  }

  @Override
  public int[] getPreferredWidths()
  {
    // Scales the static widths by AppContext.scaleX on each call, so a changed scale applies from
    // the next call on.
    return  CStyleUtils.scaleSizeArray( AppContext.scaleX, widths(    type, span ) );
  }

  @Override
  public int[] getMinimumWidths()
  {
    return  CStyleUtils.scaleSizeArray( AppContext.scaleX, minWidths( type, span ) );
  }

  @Override
  public int[] getMaximumWidths()
  {
    return  CStyleUtils.scaleSizeArray( AppContext.scaleX, maxWidths( type, span ) );
  }

  @Override
  public Class[] getRendererClasses()
  {
    // The array is rebuilt on every call from type and span.
    return rendererClasses(  type, span );
  }

  @Override
  public Class[] getEditorClasses()
  {
    return editorClasses(    type, span );
  }

}
