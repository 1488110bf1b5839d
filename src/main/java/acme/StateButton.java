package acme;

import java.awt.event.MouseListener;

import javax.swing.Icon;

public class StateButton extends TreeCheckBox implements BugTrackerConnector
{
    // Mouse listeners are ignored; the state is only changed through the model.

    private final CheckBoxModel model;

    public StateButton( String text, short state ) { this( text, null, state ); }

    public StateButton( String text, Icon icon, short state )
    {
        super( text, icon );

        this.setOpaque( true );
        // The stock button model is wrapped by CheckBoxModel and installed before setState, so the
        // initial state goes through the wrapper.
        this.model = new CheckBoxModel( this.getModel( ) );
        this.setModel( this.model );
        this.setState( state );
    }

    /**
     * Dropping every listener keeps clicks from changing the state; this includes the listeners
     * Swing itself adds to the component.
     */
    @Override
    public void addMouseListener( MouseListener l )
    {
        // ignore mouse listeners
    }

    public void setState( short state )
    {
        model.setState( state );
    }
}
