/*
 * A small dialog panel that asks for one mandatory name and hands it to a HardDiskListPanel. The
 * constructor builds the form from inline XML with a single string item of id 0. It places that
 * form above a ControlBar in the inherited core panel. On submit, an empty name shows an error and
 * leaves the panel open; otherwise the listener gets the name first, then cleanup and dispose run.
 * Cancel runs the same cleanup and dispose without calling the listener.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;

// ############################################################################
public class CreateCategoryPanel extends ResultsTabsPanel
// ############################################################################
{
	private final FormPanel form;
	private final ControlBar buttons;
	/**
	 * Receives the entered name on a successful submit.
	 */
	private final HardDiskListPanel listener;

	// ------------------------------------------------------------------------
	public CreateCategoryPanel( HardDiskListPanel listener )
	// ------------------------------------------------------------------------
	{
		this.listener = listener;
		buttons = new ControlBar( 0L + 1L + 2L, this );
		
		// The item id 0 written here is the key that submit later reads with getItemValue(0).
		// getFirstChild returns the form element, because the document's only child is that root.
		Node node = CXmlDocumentFactory.createXMLDoc( "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
			+ "<form>" 
			+ "<formItem type=\"string\" id=\""+ 0 +"\" name=\""+ AppContext.localization.getTerm( "label.Name" ) +"\" value=\"\" readOnly=\"false\" mandatory=\"true\"/>"
			+ "</form>" )
			.getFirstChild();
		form = new FormPanel( this, null, node );
		
		// core is inherited from ResultsTabsPanel and holds everything this panel shows.
		core = new JPanel( new BorderLayout() );
        core.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
        
        core.add( form.getRootPanel(), BorderLayout.CENTER );
        core.add( buttons.getButtonPanel(), BorderLayout.SOUTH );
        
	}

	// ------------------------------------------------------------------------
	@Override
	public void cleanup()
	// ------------------------------------------------------------------------
	{
		CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "[panel crt cat ]  ", "disposing all internal components of CPanel_CreateCategory..." );
		// Both the form's and the button bar's panels are emptied, so the panel cannot be reused
		// after cleanup.
		form.getRootPanel().removeAll();
		buttons.getButtonPanel().removeAll();
	}

	// ------------------------------------------------------------------------
	@Override
	public void cancel()
	// ------------------------------------------------------------------------
	{
		CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "[panel crt cat ]  ", "cancel pressed" );

		cleanup();
		PanelNavigator.disposeCreateHardDisk();
	}

	// ------------------------------------------------------------------------
	@Override
	public void submit()
	// ------------------------------------------------------------------------
	{
		CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "[panel crt cat ]  ", "submit pressed" );
		String item = form.getItemValue( 0 );
		// Only a zero-length value is rejected, so a name of "" shows the error while "  " is
		// accepted.
		if( item.length() == 0 )
		{
			CUtils.showErrorMessage( core, AppContext.localization.getTerm( "error.title.Invalid_name" ),
				AppContext.localization.getTerm( "error.content.Empty_name" ),
				AppContext.localization.getTerm( "error.resolution.Set_valid_name" ), 0 );
		}
		else
		{
			// The listener is called before cleanup, while the form still holds its contents.
			listener.addHardDisk( item );

			cleanup();
			PanelNavigator.disposeCreateHardDisk(); 
		}
	}
	
    //## GETTERS/SETTERS ######################################################

	// ------------------------------------------------------------------------
	public ControlBar getButtons()
    // ------------------------------------------------------------------------
    {
    	return buttons;
    }

	// ------------------------------------------------------------------------
	public FormPanel getForm()
    // ------------------------------------------------------------------------
    {
    	return form;
    }
}
