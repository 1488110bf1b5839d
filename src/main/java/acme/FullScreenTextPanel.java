/*
 * Read-only form field that shows pseudo-HTML text, converted to HTML, in a non-editable editor
 * pane. Above the pane sits a header row holding a full-screen button. The button swaps icons on
 * hover through ToolbarButtonIconSwitcher and hands this field to RichTextViewAction. The
 * unconverted input is kept and returned as the field's string value, so the HTML conversion never
 * reaches callers.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * This class holds a read-only text area with a full screen button
 *
 */
public class FullScreenTextPanel extends FormField implements IConstantsStyle {

   private final JPanel rootPanel;
   private final JEditorPane textPane;
   private final JButton fullScreenButton;
   /**
    * Raw input as given to the constructor, before any HTML conversion.
    */
   private final String text2;

   public FullScreenTextPanel(String text) {
      super();

      // save original value for this component
      this.text2 = text;

      this.fullScreenButton = new JButton(ElementIconLoader.getPreloadedIcon("FULL_SCREEN_NOFOCUS"));
      this.fullScreenButton.addMouseListener(new ToolbarButtonIconSwitcher(this.fullScreenButton, ElementIconLoader.getPreloadedIcon("FULL_SCREEN_NOFOCUS"), ElementIconLoader.getPreloadedIcon("FULL_SCREEN_FOCUS")));
      this.fullScreenButton.addActionListener(new RichTextViewAction(this));
      this.fullScreenButton.setToolTipText(AppContext.localization.getTerm("tooltip.full_screen"));
      this.fullScreenButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.fullScreenButton.setFocusPainted(false);
      this.fullScreenButton.setContentAreaFilled(false);
      this.fullScreenButton.setVisible(true);

      JPanel headerPanel = new JPanel(new BorderLayout());
      headerPanel.setOpaque(false);
      headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      headerPanel.add(fullScreenButton, BorderLayout.EAST);

      // apply pseudohtml style to links, images and text
      ErrorHandler2.downloadPseudoHtmlImages(text);
      // The body is the text converted by CConversionUtils.pseudoHtmlToHtml. It is styled by the
      // CSS constant after that is scaled for the screen scale and font size.
      this.textPane = new JEditorPane("text/html",

         "<html>" +
            "<head>" +
               CStyleUtils.scaleCss(AppContext.scaleX,AppContext.applicationConfigBackup.fontSize, CSS) +
            "</head>" +
            "<body>" +
               CConversionUtils.pseudoHtmlToHtml(text, true) +
            "</body>" +
         "</html>");

      this.textPane.setForeground(COLOR_USER_INPUT_READWRITE_FG);
      this.textPane.setBorder(UIManager.getBorder("TextField.border"));
      // Putting the caret at 0 keeps the scroll pane at the start of the text.
      this.textPane.setCaretPosition(0);
      this.textPane.setEditable(false);
      // The pane is left enabled while not editable, so the text can still be selected but not
      // changed.
      this.textPane.setEnabled(true);
      this.textPane.setBackground(COLOR_FORM_READONLY_BG);


      CScrollPane textScrollPane = new CScrollPane(AppContext.scaleX, this.textPane);

      this.rootPanel = new JPanel(new BorderLayout());
      rootPanel.add(headerPanel, BorderLayout.NORTH);
      rootPanel.add(textScrollPane, BorderLayout.CENTER);

      // Empty text gets a fixed height of 72 before scaling, with a width of 0 that the layout
      // decides.
      if (text.length() == 0) {
         rootPanel.setPreferredSize(new CDimension(AppContext.scaleX, 0, 72));
      }
   }

   @Override
   public JComponent getComponent() { return this.rootPanel; }

   @Override
   public String getStringValue() {
      return this.text2;
   }

   @Override
   void setEnabled2(boolean enabled) {
      // Only the text pane follows the flag; the full-screen button stays enabled.
      this.enabled = enabled;
      this.textPane.setEnabled(enabled);
   }
}
