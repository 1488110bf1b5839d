/*
 * Opens a read-only dialog that shows the field's text rendered as HTML. On each action it
 * converts the field's current text, removes image size attributes, wraps the result in a page
 * with scaled CSS, and shows it in a scroll pane inside a new dialog. Each click therefore builds
 * a fresh view of the text as it is at that moment.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xstudio.gui.IconDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.UIManager;

public class RichTextViewAction
implements ImportTask, IConstants, ActionListener
{
    private final FullScreenTextPanel inputField;
    
    
    public RichTextViewAction(
            FullScreenTextPanel       inputField)
    {
        
        this.inputField = inputField;
        
    } // constructor
    

    
    public void actionPerformed(ActionEvent e)
    {
        
        // The regex removes the width and height numbers from img tags, so images show at their
        // own size: "<img width=120 height=80 src=a.png>" becomes "<img  src=a.png>". It matches
        // only this exact form, with unquoted digits, single spaces and width before height.
        final String                  value = CConversionUtils.pseudoHtmlToHtml(
                inputField.getStringValue(),
                true)
                .replaceAll("\\<img width\\=[0-9]+ height\\=[0-9]+", "<img ");

        // The page head carries the shared CSS scaled by AppSettings.scaleX and the configured
        // font size, so the rendered text follows the application's scaling.
        JEditorPane                   editorPane = new JEditorPane(
                "text/html",
                "<html><head>"
                + CStyleUtils.scaleCss(
                        AppSettings.scaleX,
                        AppSettings.applicationConfigBackup.fontSize, 
                        IConstantsStyle.CSS) 
                + "</head><body>"
                + value
                + "</body></html>");
        
        CScrollPane                   scrollPane;
        IconDialog                    dialog;

        //
        // prepare text pane
        //
        
        editorPane.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
        editorPane.setBorder(UIManager.getBorder("TextField.border"));

        //
        // read html text
        //
        
        editorPane.setCaretPosition(0);
        // The pane is not editable but stays enabled, so the text can still be selected and copied
        // but not changed.
        editorPane.setEditable(false);
        editorPane.setEnabled(true);

        //
        // display html text pane
        //
        
        scrollPane = new CScrollPane(
                AppSettings.scaleX,
                editorPane);

        //
        // display dialog
        //
        
        dialog = new IconDialog();
        // The dialog cannot shrink below 100 by 100 pixels.
        dialog.setMinimumSize(new Dimension(100, 100));
        dialog.setPreferredSize(
                new Dimension(
                        AppContext.minTimestamp - 40,
                        AppContext.maxTimestamp - 60));

        PanelNavigator.showDialog(
                dialog,
                scrollPane,
                AppSettings.localization.getTerm(
                    "window_title.Rich_text_full_screen_viewer"),
                false,
                false);
        
    } // actionPerformed

    
    
} // class

// end of file
