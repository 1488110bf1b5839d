package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.IconDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.UIManager;

/**
 * This class enables to view the whole Pseudo HTML Editor content in a separate dialog
 */
public class RichTextViewerAction
implements
	ImportTask, IConstants, ActionListener
{
	/*
	 * Attributes
	 */

	/** the Pseudo HTML Editor to display */
	private final PseudoHtmlEditor editor;

	/** the edition mode */
	private final boolean editMode;

	/*
	 * Constructors
	 */

	/**
	 * Constructor
	 * @param _editor the Pseudo HTML Editor to display
	 * @param _editMode true if the editor is in edit mode, false if in view mode
	 */
	public RichTextViewerAction ( PseudoHtmlEditor _editor, boolean _editMode )
	{
		super();

		editor = _editor;
		editMode = _editMode;
	}

	/*
	 * Redefines
	 */

	/**
	 * Overload the default action from the listener
	 * @param _event the attached event
	 */
	@Override
	public void actionPerformed ( ActionEvent _event )
	{
		// download all embedded images
		if ( editMode )
		{
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[utilities     ]  ", "first download all embedded images as we are in edit mode" );
			// In edit mode the embedded images are fetched first so the viewer below can show
			// them.
			ErrorHandler2.downloadPseudoHtmlImages(editor.getStringValue());
		}
		else
		{
			CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[utilities     ]  ", "no need to download the embedded images as we are already in view mode" );
		}

		// convert to HTML and strip the image sizes
		String pseudoHtml = CConversionUtils.pseudoHtmlToHtml ( editor.getStringValue(), true ).replaceAll ( "\\<img width\\=[0-9]+ height\\=[0-9]+", "<img " );

		// The CSS is scaled with the same factor and font size as the application so the dialog
		// text matches.
		JEditorPane newPane = new JEditorPane ( "text/html", "<html><head>" + CStyleUtils.scaleCss ( AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, IConstantsStyle.CSS ) +
			"</head><body>" + pseudoHtml + "</body></html>" );

		newPane.setForeground ( IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG );
		newPane.setBorder ( UIManager.getBorder("TextField.border") );
		// Caret at 0 so the scroll pane opens at the top of the content.
		newPane.setCaretPosition ( 0 );
		newPane.setEditable ( false );
		newPane.setEnabled ( true );

		CScrollPane scrollPane = new CScrollPane ( AppSettings.scaleX, newPane );

		// create the dialog content holder
		IconDialog iconDialog = new IconDialog();
		iconDialog.setMinimumSize ( new Dimension(100,100));
		// The preferred size is taken from these two settings minus 40 and 60 pixels.
		iconDialog.setPreferredSize ( new Dimension(AppSettings.minTimestamp-40,AppSettings.maxTimestamp-60));

		// and show it
		PanelNavigator.showDialog ( iconDialog, scrollPane, AppSettings.localization.getTerm("window_title.Rich_text_full_screen_viewer"), false, false );
	}
}
