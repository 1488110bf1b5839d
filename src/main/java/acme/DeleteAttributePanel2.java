package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel asking the user to confirm the deletion of the selected timetag.
 */
public class DeleteAttributePanel2 extends ResultsTabsPanel
{
	private final ControlBar buttonPanel;
	
	/** Creates a new delete confirmation panel. */
	public DeleteAttributePanel2()
	{
		// 1. creates button panel
		buttonPanel = new ControlBar(0L + 1L + 2L, this);
		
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
		core = new JPanel( new BorderLayout() );
		core.setBorder( BorderFactory.createEmptyBorder(6, 6, 6, 6) );
		core.add( lbl, BorderLayout.NORTH );
		core.add( buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
	}
	
	/** Dispose of this pane's internal resources, if any. */
	@Override
	public void cleanup()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del ttag]  ", "disposing all internal components of CPanel_DeleteAttribute...");
		
		buttonPanel.getButtonPanel().removeAll();
	}
	
	/** User selected <code>Cancel</code>. */
	@Override
	public void cancel()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del ttag]  ", "cancel pressed");
		
		cleanup();
		PanelNavigator.disposeDeleteTimetag();
	}
		
	/** User selected <code>Submit</code>. */
	@Override
	public void submit()
	{
		int tagLabel;
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del ttag]  ", "submit pressed");
		
		// 1. get selected timetag label
		String label = (String)AppContext.contentPanel.getVersionPanel().getVersionCombo().getSelectedItem();
		// The selected label must be a key of sortedLabels; otherwise unboxing throws
		// NullPointerException.
		tagLabel =  ((Integer)AppContext.sortedLabels.get(label)).intValue();
		
		// 2. apply correct delete...
		if ( tagLabel == 10 )
		{
			// Tag 10 is the one the trace calls LATEST, and it is never deleted.
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[panel del ttag]  ", "should not be able to delete LATEST!");
			
			cleanup();

			// This path cleans up but returns before the dialog is disposed.
			return;
		}
		else
		{
			// delete corresponding timetag from cache db...
			if ( ServiceLocator.getDeleter().deleteTimetag("" + tagLabel) != -1 )
			{
				// 1. delete timetag from local structures...
				AppContext.sortedTags.remove(Integer.valueOf(tagLabel));
				// Both maps are updated, sortedTags by tag number and sortedLabels by label, so
				// that they stay in step.
				AppContext.sortedLabels.remove(label);
				
				// 2. delete timetag from user interface...
				AppContext.contentPanel.getVersionPanel().getVersionCombo().removeItem( label );
				
				// fallback to "LATEST"...
				AppContext.contentPanel.getVersionPanel().getVersionCombo().setSelectedItem("LATEST");
			}
		}
		
		// The dialog also closes when the cache does not know the tag and nothing was removed.
		cleanup();
		PanelNavigator.disposeDeleteTimetag();
	}
	
	/* Returns <code>ControlPanel</code> buttons. */
	public ControlBar getButtonPanel()
	{
		return buttonPanel;
	}
}
