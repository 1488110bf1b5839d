/*
 * Lays out a list of checkbox panels in a titled grid and converts their selection state to and
 * from a FlagMap keyed by label text. Each item must be a JPanel whose component 0 is a
 * TreeCheckBox and component 2 a JLabel. getFlagMap and setFlagMap both read those two positions.
 */
package acme;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CheckboxGroup implements PanelSource
{
  private final JPanel panel;
  private final String title;
  private final Vector items;
  
  private final int columns;

  public CheckboxGroup( String title, Vector items, int columns )
  {
    this.title =        title;
    this.items =        items;
    this.columns =      columns;

    final int eventCount =    items.size();
    // The row count is the ceiling of items over columns: 7 items in 3 columns give 2 full rows
    // plus 1 for the remainder, so 3. Columns must be non-zero, or the division throws
    // ArithmeticException.
    int rowCount =            eventCount / columns;
    if ( eventCount % columns > 0 )
    {
      rowCount++;
    }

    final JPanel gridPanel = new JPanel();
    gridPanel.setLayout( new GridLayout( rowCount, columns ) );

    for ( int i = 0; i < items.size(); i++ )
    {
      gridPanel.add( (Component) items.get(i) );
    }

    // place local panel set up
    //
    panel = new JPanel( new BorderLayout() );
    panel.setBorder( BorderFactory.createTitledBorder( " " + title + " " ) );
    // Placing the grid in WEST keeps it at its preferred width instead of stretching it across the
    // panel.
    panel.add( gridPanel, BorderLayout.WEST );
  }

  // collects the selection state of each checkbox by its label
  //
  public FlagMap getFlagMap()
  {
     final Hashtable flags =    new Hashtable();

     for ( int i = 0; i < items.size(); i++ )
     {
        final JPanel box =         (JPanel) items.get(i);

        final boolean flag =        ( (TreeCheckBox) box.getComponent( 0 ) ).isSelected();

        final String label =      ( (JLabel) box.getComponent( 2 ) ).getText();

        // Keyed by label text, so when two items share a label only the last one's state is kept.
        flags.put( label, Boolean.valueOf(  flag ) );
     }

     return new FlagMap( this, flags );
  }

  @Override
  public JPanel getPanel()
  {
    return panel;
  }

  // select the checkboxes whose labels are flagged
  //
  public void setFlagMap( Object flagMapObject )
  {
    // An argument that is not a FlagMap fails this cast with ClassCastException.
    final FlagMap map =   (FlagMap) flagMapObject;

    // no flag map: nothing to select
    //
    if ( map != null )
    {
      final Set keys =      map.values.keySet();
      String key;

      // get labels
      for ( Iterator iter = keys.iterator(); iter.hasNext(); )
      {
        key =          (String) iter.next();
  
        // Only true entries act, and they only select: boxes flagged false or missing from the map
        // keep their current state. Every item whose label matches the key is selected.
        if ( ( (Boolean) map.values.get( key ) ).booleanValue() )
        {
          for ( int i = 0; i < items.size(); i++ )
          {
          	final JPanel    label =    (JPanel) items.get(i);
  
            if ( ( (JLabel) label.getComponent( 2 ) ).getText().equals( key ) )
            {
              ( (TreeCheckBox) label.getComponent( 0 ) ).setSelected(   true );
            }
          }
        }
      }
    }
  }

}
