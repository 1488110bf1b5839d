package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel asking the user to confirm the deletion of the selected oids.
 */
public class DeleteOidPanel extends ResultsTabsPanel implements IConstants
{
	private ControlBar buttonPanel;
	
	/** Creates a new delete confirmation panel bound to its owner. */
	public DeleteOidPanel(GraphFeaturePanel owner)
	{
		// The owner must not be null here, because its oid node is read before anything else runs.
		super(owner.getParentPanel().getTreeTableNode());

		this.owner = owner;
		
		buildLayout();
	}

	/*
	 * Lays out the panel and internal components.
	 */
	public void buildLayout()
	{
		// 1. creates button panel
		buttonPanel = new ControlBar(0L + 1L + 2L, this);

		// 2. build warning message on top of panel
		JLabel lbl = new JLabel(	"<html><head>"+ 
										CStyleUtils.scaleCss( 
										AppSettings.scaleX, 
										AppSettings.applicationConfigBackup.fontSize, 
										"   <style TYPE=\"text/css\">\n" +
										"      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" +
										"   </style>\n" ) +
										"</head>" +
										"<body>" +
										AppContext.localization.getTerm( "warning.question.Delete_confirmation" ) +
										"</body></html>" );
		// The confirmation text sits on top and the button bar below it, inside a 6-pixel empty
		// margin.
		core = new JPanel( new BorderLayout() );
		core.setBorder( BorderFactory.createEmptyBorder(6, 6, 6, 6) );
		core.add( lbl, BorderLayout.NORTH );
		core.add( buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
	}
	
	/** Dispose of this pane's internal resources, if any. */
	@Override
	public void cleanup()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del attr]  ", "disposing all internal components of CPanel_DeleteOid...");
		
		// Only the button bar is emptied; the label and the core panel stay as they are.
		buttonPanel.getButtonPanel().removeAll();
	}
	
	/** User selected <code>Cancel</code>. */
	@Override
	public void cancel()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del attr]  ", "cancel pressed");
		
		cleanup();
		// Cancel closes the same dialog as submit, without removing anything.
		PanelNavigator.disposeDefectDialog();
	}
		
	/** User selected <code>Submit</code>. */
	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del attr]  ", "submit pressed");
		
		if ( owner != null )
		{
			// get selected oids...
			Vector oids = owner.getTable().getTable().getSelectedNames();
			
			// remove them through the owner...
			if ( oids.size() > 0 )
			{
				// An empty selection removes nothing, but the dialog is still closed below.
				owner.removeOids( oids );
			}
		}
		
		// This runs on every submit path, so the dialog closes even when there is no owner or no
		// selection.
		cleanup();
		PanelNavigator.disposeDefectDialog();
	}
	
	/* Returns <code>ControlPanel</code> buttons. */
	public ControlBar getButtonPanel()
	{
		return buttonPanel;
	}
	
	private final GraphFeaturePanel owner;
}
