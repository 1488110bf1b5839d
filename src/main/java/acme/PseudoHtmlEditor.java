/*
 * Builds a Swing form field that shows bracket-tagged text in one of two ways: mode 1 gives an
 * editable text pane under a formatting toolbar, and any other mode gives a read-only rendered
 * HTML view. The constructor picks one builder. That builder fills the shared button and
 * scroll-pane fields and returns the root panel that getComponent hands out. In edit mode the
 * toolbar receives a bit mask and a help page from buildHelpHtml, and undo support is wired only
 * when a plugin entry is present. getStringValue and setEnabled2 then read the mode and whichever
 * pane exists to answer the form.
 */
package acme;

import com.inet.jortho.SpellChecker;
import com.zenrano.xcommon.CPseudoHtmlDocument;
import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.UndoRedoListener;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.undo.UndoManager;

/**
 * Holds the construction inputs and the Swing parts built from them. Only one of textPane or
 * htmlPane is ever created, chosen once by the constructor's mode, and the other stays null.
 */
public class PseudoHtmlEditor extends FormField implements IConstantsStyle {

  /**
   * The value as given to the constructor. The view mode renders it and getStringValue returns it
   * for mode 2, while typing in the text pane never changes it.
   */
  private final String content;
  /**
   * The owning form list. Together with index it reaches this item's component in setEnabled2, and
   * it is also passed to the preview button's dispatcher.
   */
  private final FormPanel itemList;

  /**
   * Mode 1 builds the editor and mode 2 the view. The initializer is always replaced by the
   * constructor argument, and setMode later changes only this field, not the panel already built.
   */
  private short mode = 2;
  private final boolean allowTags;
  private final boolean readOnly;
  /**
   * The preferred panel height given to CDimension for both panels, except an empty view panel,
   * which uses 40.
   */
  private final int height;
  /**
   * This field's position in itemList, also handed to the preview button's dispatcher.
   */
  private final int index;

  private JPanel rootPanel;
  private JButton previewButton;
  private JButton fullScreenButton;

  private FilterPanel toolbar;

  /**
   * Set only by buildEditPanel and null in view mode; setEnabled2 uses this null check to tell the
   * modes apart.
   */
  private JTextPane textPane;
  private CPseudoHtmlDocument document;
  /**
   * Set only by buildViewPanel and null in edit mode.
   */
  private JEditorPane htmlPane;

  private CScrollPane scrollPane;

  /**
   * Stays null in view mode, and also in edit mode when the plugin entry is missing.
   */
  private UndoRedoListener undoHandler;

  public PseudoHtmlEditor(String value, FormPanel itemList, short mode,
			      int index, boolean allowTags, boolean readOnly, int height) {
    // The inherited text field and content both start as value. Every field the builders read
    // (allowTags, readOnly, height, index, itemList, mode) is assigned before the builder below
    // runs.
    super();

    this.allowTags = allowTags;
    this.readOnly = readOnly;
    this.height = height;
    this.index = index;
    this.text = value;
    this.content = value;
    this.itemList = itemList;
    this.mode = mode;

    // Only exactly mode 1 builds the editor; 2 and any other value get the read-only view.
    if (mode == 1) {

      this.rootPanel = this.buildEditPanel();

    } else {

      this.rootPanel = this.buildViewPanel();
    }
  }

  /**
   * Assembles, from top to bottom, the preview/full-screen button strip, the formatting toolbar
   * and the scrolling text pane, and returns the root panel that the constructor stores.
   */
  private JPanel buildEditPanel() {
    this.previewButton = new JButton(ElementIconLoader.getPreloadedIcon("PREVIEW_NOFOCUS"));
    // The switcher is given the button plus the NOFOCUS and FOCUS icons; the button starts with
    // the NOFOCUS one.
    this.previewButton.addMouseListener(new ToolbarButtonIconSwitcher(this.previewButton,
									       ElementIconLoader.getPreloadedIcon("PREVIEW_NOFOCUS"),
									       ElementIconLoader.getPreloadedIcon("PREVIEW_FOCUS")));
    // index and mode are passed by value, so a later setMode does not change what this dispatcher
    // was given.
    this.previewButton.addActionListener(new ActionDispatcher(this.index, this.mode, this.itemList));
    this.previewButton.setToolTipText(AppContext.localization.getTerm("tooltip.preview"));
    // The empty border, with no focus painting and no content fill, leaves only the icon drawn.
    this.previewButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.previewButton.setFocusPainted(false);
    this.previewButton.setContentAreaFilled(false);
    this.previewButton.setVisible(true);

    this.fullScreenButton = new JButton(ElementIconLoader.getPreloadedIcon("FULL_SCREEN_NOFOCUS"));
    this.fullScreenButton.addMouseListener(new ToolbarButtonIconSwitcher(this.fullScreenButton,
									       ElementIconLoader.getPreloadedIcon("FULL_SCREEN_NOFOCUS"),
									       ElementIconLoader.getPreloadedIcon("FULL_SCREEN_FOCUS")));
    // The true argument is the only difference from the view panel's full-screen action, which
    // gets false.
    this.fullScreenButton.addActionListener(new RichTextViewerAction(this, true));
    this.fullScreenButton.setToolTipText(AppContext.localization.getTerm("tooltip.full_screen"));
    this.fullScreenButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.fullScreenButton.setFocusPainted(false);
    this.fullScreenButton.setContentAreaFilled(false);
    this.fullScreenButton.setVisible(true);

    // Preview sits at the west edge and full screen at the east edge of this strip.
    JPanel toolbarButtonsPanel = new JPanel(new BorderLayout());
    toolbarButtonsPanel.setOpaque(false);
    toolbarButtonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    toolbarButtonsPanel.add(previewButton, BorderLayout.WEST);
    toolbarButtonsPanel.add(fullScreenButton, BorderLayout.EAST);


    // toolbar action flags, one bit per action
    long[] disableMask = new long[25];
    
    // Slot 4 starts at 0, and every value added to it is a distinct power of two added at most
    // once, so each addition sets one bit and the sum equals a bitwise OR. Example: with readOnly
    // true, one screen and no translucency, the bits set in every case give
    // 1+2+4+16+32+524288+1048576 = 1572919.
    disableMask[4] = disableMask[4] + 1L;
    disableMask[4] = disableMask[4] + 2L;
    disableMask[4] = disableMask[4] + 4L;
    if (!readOnly) {
      // Bits guarded by !readOnly are set only for a writable field, so a read-only field's mask
      // has fewer bits here and in slots 5 and 20.
      disableMask[4] = disableMask[4] + 8L;
    }
    disableMask[4] = disableMask[4] + 16L;
    disableMask[4] = disableMask[4] + 32L;
    if (!readOnly) {
      disableMask[4] = disableMask[4] + 64L;
    }
    if (!readOnly) {
      disableMask[4] = disableMask[4] + 128L;
    }
    if (!readOnly) {
      // This bit goes into slot 5, not slot 4; apart from it and the one in slot 20, every bit
      // lands in slot 4.
      disableMask[5] = disableMask[5] + 1L;
    }
    if (!readOnly) {
      disableMask[4] = disableMask[4] + 256L;
    }
    if (!readOnly) {
      disableMask[4] = disableMask[4] + 512L;
    }
    if (!readOnly) {
      disableMask[4] = disableMask[4] + 1024L;
    }
    if (!readOnly) {
    	disableMask[4] = disableMask[4] + 2048L;
    }
    if (!readOnly) {
    	disableMask[4] = disableMask[4] + 4096L;
    }
    if (!readOnly) {
    	disableMask[4] = disableMask[4] + 8192L;
    }
    if (!readOnly) {
    	disableMask[4] = disableMask[4] + 16384L;
    }
    
    // This bit depends only on the display's translucency support, not on readOnly.
    if (ScreenshotCapture.isTranslucencySupported()) {
    	disableMask[4] = disableMask[4] + 32768L;
    }

    // With more than one screen, a writable field gets three bits (65536, 131072, 262144); with
    // one screen it gets only 65536. Example: a writable field on two screens adds 458752 to slot
    // 4 from this block.
    if (ScreenshotCapture.getScreenCount() > 1) {
    	if (!readOnly) {
    		disableMask[4] = disableMask[4] + 65536L;
    	}

    	if (!readOnly) {
    		disableMask[4] = disableMask[4] + 131072L;
    	}

    	if (!readOnly) {
    		disableMask[4] = disableMask[4] + 262144L;
    	}
    } else {
    	if (!readOnly) {
    		disableMask[4] = disableMask[4] + 65536L;
    	}
    }

    // These last two slot-4 bits are set whatever readOnly or the display reports.
    disableMask[4] = disableMask[4] + 524288L;

    disableMask[4] = disableMask[4] + 1048576L;

    if (!readOnly) {
      // Slot 20 gets a single bit for writable fields; slots other than 4, 5 and 20 stay 0.
      disableMask[20] = disableMask[20] + 256L;
    }
    
    // The mask must be complete before this call, because it is handed to FilterPanel here and is
    // not touched again afterwards.
    this.toolbar = new FilterPanel(this, disableMask, this.buildHelpHtml());

    // The border is drawn on the top, left and right sides only; the bottom side has width 0.
    this.toolbar.getPanel().setBorder(BorderFactory.createMatteBorder(1,1,0,1, IConstantsStyle.COLOR_BORDER_ENABLED));

    // An exception anywhere in this block is caught, which leaves the later button changes
    // unapplied, but the editor is still built.
    try {
      // When pluginVersions has an entry for ZENRANO_ALM, the screenshot buttons are enabled.
      // Otherwise they keep their current state and only get a tooltip explaining why they are
      // unavailable.
      if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
		// Each of the four getters is null-checked on its own, so a missing button is skipped
		// without affecting the others.
		if (this.toolbar.getFirstScreenshotButton() != null) {
		  this.toolbar.getFirstScreenshotButton().setEnabled(true);
		}
	
		if (this.toolbar.getSecondScreenshotButton() != null) {
		  this.toolbar.getSecondScreenshotButton().setEnabled(true);
		}
	
		if (this.toolbar.getThirdScreenshotButton() != null) {
		  this.toolbar.getThirdScreenshotButton().setEnabled(true);
		}
	
		if (this.toolbar.getFourthScreenshotButton() != null) {
		  this.toolbar.getFourthScreenshotButton().setEnabled(true);
		}

      } else {
		if (this.toolbar.getFirstScreenshotButton() != null) {
		  this.toolbar.getFirstScreenshotButton().setToolTipText(AppContext.localization.getTerm("tooltip.screenshot_not_available_in_free_version"));
		}
	
		if (this.toolbar.getSecondScreenshotButton() != null) {
		  this.toolbar.getSecondScreenshotButton().setToolTipText(AppContext.localization.getTerm("tooltip.screenshot_not_available_in_free_version"));
		}
	
		if (this.toolbar.getThirdScreenshotButton() != null) {
		  this.toolbar.getThirdScreenshotButton().setToolTipText(AppContext.localization.getTerm("tooltip.screenshot_not_available_in_free_version"));
		}
	
		if (this.toolbar.getFourthScreenshotButton() != null) {
		  this.toolbar.getFourthScreenshotButton().setToolTipText(AppContext.localization.getTerm("tooltip.screenshot_not_available_in_free_version"));
		}
      }


      // This repeats the lookup above. Undo and redo only receive the tooltip here; their enabled
      // state is not changed in this method.
      if (AppContext.pluginVersions.get("ZENRANO_ALM") == null) {
		if (this.toolbar.getUndoButton() != null) {
		  this.toolbar.getUndoButton().setToolTipText(AppContext.localization.getTerm("tooltip.undo_redo_not_available_in_free_version"));
		}
	
		if (this.toolbar.getRedoButton() != null) {
		  this.toolbar.getRedoButton().setToolTipText(AppContext.localization.getTerm("tooltip.undo_redo_not_available_in_free_version"));
		}
      }
    } catch (Exception ex) {
    }

    this.textPane = new JTextPane();
    // The document is bound to this pane and to allowTags, and must be installed before setText so
    // that the initial content goes into it.
    this.document = new CPseudoHtmlDocument(this.textPane, this.allowTags);
    this.textPane.setDocument(this.document);
    this.textPane.setBorder(UIManager.getBorder("TextField.border"));
    // From here on, the pane's text rather than content is the live value that getStringValue
    // returns in mode 1.
    this.textPane.setText(this.content);
    this.textPane.setFont(AppContext.normalCodeFont);
    this.textPane.setInputVerifier(new PseudoHtmlInputVerifier(this));
    // Places the caret at the start, so the beginning of the loaded text is what first shows.
    this.textPane.setCaretPosition(0);

    // Spell checking is registered only when the application-wide readOnlyMode flag is set.
    if (AppSettings.readOnlyMode) {
      SpellChecker.register(this.textPane);
    }

    this.textPane.addCaretListener(new CaretDirtyListener2(this));

    // The scroll pane and its viewport are made non-opaque, so the parent's background shows
    // around the text pane.
    this.scrollPane = new CScrollPane(AppContext.scaleX, this.textPane);
    this.scrollPane.setOpaque(false);
    this.scrollPane.getViewport().setOpaque(false);

    JPanel editPanel = new JPanel(new BorderLayout());
    editPanel.setOpaque(false);
    // The one-pixel empty top border separates the toolbar from the button strip above it.
    editPanel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));

    editPanel.add(this.toolbar.getPanel(), BorderLayout.NORTH);
    editPanel.add(this.scrollPane, BorderLayout.CENTER);

    // This local rootPanel shadows the field; the constructor assigns the returned panel to the
    // field.
    JPanel rootPanel = new JPanel(new BorderLayout());
    rootPanel.setOpaque(false);
    rootPanel.add(toolbarButtonsPanel, BorderLayout.NORTH);
    rootPanel.add(editPanel, BorderLayout.CENTER);

    // The edit panel's preferred height is the height argument whether or not content is empty,
    // with a width argument of 0.
    if (content.length() == 0) {
      rootPanel.setPreferredSize(new CDimension(AppContext.scaleX, 0, this.height));

    } else {
      rootPanel.setPreferredSize(new CDimension(AppContext.scaleX, 0, this.height));
    }

    // The listener is added after setText, so loading the initial content is not recorded as an
    // undoable edit and undo cannot empty the pane back to blank.
    try {
      // The undo listener is attached only when the ZENRANO_ALM entry exists. Without it,
      // undoHandler stays null, and getUndoHandler returns null.
      if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
    	  // undo / redo
          this.undoHandler = new UndoRedoListener(new UndoManager(), this.toolbar);
          // getDocument returns the CPseudoHtmlDocument installed above, so edits in that document
          // reach the handler.
          this.textPane.getDocument().addUndoableEditListener(this.undoHandler);
      }
    } catch (Exception ex) {
    }

    return rootPanel;
  }
    
  /**
   * Builds the read-only counterpart: the same kind of button strip, with edit-HTML icons on the
   * left button, above a scrolling HTML pane rendered from content.
   */
  private JPanel buildViewPanel() {
    this.previewButton = new JButton(ElementIconLoader.getPreloadedIcon("EDIT_HTML_NOFOCUS"));
    this.previewButton.addMouseListener(new ToolbarButtonIconSwitcher(this.previewButton,
									       ElementIconLoader.getPreloadedIcon("EDIT_HTML_NOFOCUS"),
									       ElementIconLoader.getPreloadedIcon("EDIT_HTML_FOCUS")));
    // Takes the same dispatcher arguments and tooltip as in edit mode; only the icons differ.
    this.previewButton.addActionListener(new ActionDispatcher(this.index, this.mode, this.itemList));
    this.previewButton.setToolTipText(AppContext.localization.getTerm("tooltip.preview"));
    this.previewButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.previewButton.setFocusPainted(false);
    this.previewButton.setContentAreaFilled(false);
    this.previewButton.setVisible(true);

    this.fullScreenButton = new JButton(ElementIconLoader.getPreloadedIcon("FULL_SCREEN_NOFOCUS"));
    this.fullScreenButton.addMouseListener(new ToolbarButtonIconSwitcher(this.fullScreenButton,
									       ElementIconLoader.getPreloadedIcon("FULL_SCREEN_NOFOCUS"),
									       ElementIconLoader.getPreloadedIcon("FULL_SCREEN_FOCUS")));
    // false marks the view-mode variant of the full-screen action.
    this.fullScreenButton.addActionListener(new RichTextViewerAction(this, false));
    this.fullScreenButton.setToolTipText(AppContext.localization.getTerm("tooltip.full_screen"));
    this.fullScreenButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.fullScreenButton.setFocusPainted(false);
    this.fullScreenButton.setContentAreaFilled(false);
    this.fullScreenButton.setVisible(true);

    JPanel toolbarButtonsPanel = new JPanel(new BorderLayout());
    toolbarButtonsPanel.setOpaque(false);
    toolbarButtonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    toolbarButtonsPanel.add(previewButton, BorderLayout.WEST);
    toolbarButtonsPanel.add(fullScreenButton, BorderLayout.EAST);

    // Receives the raw bracket-tagged content before the HTML pane is created from it.
    ErrorHandler2.downloadPseudoHtmlImages(this.content);

    // The page is a complete html document: CSS scaled by scaleX and the backed-up font size in
    // the head, and content converted by pseudoHtmlToHtml, with allowTags as its third flag, in
    // the body.
    this.htmlPane = new JEditorPane("text/html",
				     "<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX,
                                                                           AppContext.applicationConfigBackup.fontSize,
                                                                           IConstantsStyle.CSS) + 
									   "</head><body>" + CConversionUtils.pseudoHtmlToHtml(this.content, true, this.allowTags, true) + "</body></html>");
    this.htmlPane.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
    this.htmlPane.setBorder(UIManager.getBorder("TextField.border"));
    this.htmlPane.setCaretPosition(0);
    // JEditorPane fires hyperlink events only when not editable, so this line is needed for the
    // listener added below; the pane stays enabled so those events and text selection still work.
    this.htmlPane.setEditable(false);
    this.htmlPane.setEnabled(true);
    // Replaces the default transfer handler, so copy, paste and drag go through
    // DisabledTransferHandler instead.
    this.htmlPane.setTransferHandler(new DisabledTransferHandler());
    this.htmlPane.addHyperlinkListener(new HyperlinkOpener5(this));

    this.scrollPane = new CScrollPane(AppContext.scaleX, this.htmlPane);
    this.scrollPane.setOpaque(false);
    this.scrollPane.getViewport().setOpaque(false);

    JPanel rootPanel = new JPanel(new BorderLayout());
    rootPanel.setOpaque(false);

    rootPanel.add(toolbarButtonsPanel, BorderLayout.NORTH);
    rootPanel.add(scrollPane, BorderLayout.CENTER);

    // An empty value gets a fixed preferred height of 40 instead of the height argument, so an
    // empty view field stays short.
    if (content.length() == 0) {
      rootPanel.setPreferredSize(new CDimension(AppContext.scaleX, 0, 40));

    } else {
      rootPanel.setPreferredSize(new CDimension(AppContext.scaleX, 0, this.height));
    }

    return rootPanel;
  }

  @Override
  public JComponent getComponent() {
    return this.rootPanel;
  }

  public JTextPane getTextPane() {
    return this.textPane;
  }

  @Override
  public String getStringValue() {
    if (this.mode == 1) {
      return this.textPane.getText();

    } else if (this.mode == 2) {
      return this.content;

    } else {
      return "???";
    }
  }

  /**
   * Builds the HTML help page for the bracket tags. Each tag gets a heading, a localized
   * description with the tag syntax, and a table pairing an example with how it renders. It uses
   * no instance state, reads localization terms at call time, and its result is passed to
   * FilterPanel by buildEditPanel.
   */
  public static String buildHelpHtml() {
    StringBuffer buffer = new StringBuffer();

    buffer.append("<h1>" + AppContext.localization.getTerm("label.Tags_available_for_text_formatting") + "</h1>");
    buffer.append("" + AppContext.localization.getTerm("label.specialTagsDescription"));
    buffer.append("<br>");

    // The bold, italic and underline sections take both the example and the rendered text from
    // localization terms.
    buffer.append("<h2>" + AppContext.localization.getTerm("label.Bold") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.boldDescription") + ": [b][/b]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td><td>" + AppContext.localization.getTerm("label.bold_formatted_example") + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td><td>" + AppContext.localization.getTerm("label.bold_rendered_example") + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Italics") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.italicDescription") + ":  [i][/i]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td><td>" + AppContext.localization.getTerm("label.italic_formatted_example") + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td><td>" + AppContext.localization.getTerm("label.italic_rendered_example") + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Underline") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.underlineDescription") + ":  [u][/u]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td><td>" + AppContext.localization.getTerm("label.underline_formatted_example") + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td><td>" + AppContext.localization.getTerm("label.underline_rendered_example") + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Presentation") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.presentationDescription") + ": [pre][/pre]<br>");
    buffer.append("" + AppContext.localization.getTerm("label.presentationSubDescription") + "<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td></tr>");
    buffer.append("<tr><td>");
    
    // Both rows append the same literal block inside an HTML pre element, which keeps the column
    // spacing exactly as written.
    buffer.append("<pre>\n");
    buffer.append("Chapter 1          1\n");
    buffer.append("   1.1             10\n");
    buffer.append("   1.2             11\n");
    buffer.append("Chapter 2          13\n");
    buffer.append("   2.1             13\n");
    buffer.append("     2.1.1         14\n");
    buffer.append("     2.1.2         15\n");
    buffer.append("</pre>");
    
    buffer.append("</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td></tr>");
    buffer.append("<tr><td>");
    
    buffer.append("<pre>\n");
    buffer.append("Chapter 1          1\n");
    buffer.append("   1.1             10\n");
    buffer.append("   1.2             11\n");
    buffer.append("Chapter 2          13\n");
    buffer.append("   2.1             13\n");
    buffer.append("     2.1.1         14\n");
    buffer.append("     2.1.2         15\n");
    buffer.append("</pre>");
    
    buffer.append("</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>Url</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.urlDescription") + ":  [a][/a]<br>");
    buffer.append("<table>");
    // The URL, image, list and table sections use fixed English example text instead of
    // localization terms.
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td><td>" + "This is a URL: [a]http://www.vendor.example[/a]." + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td><td>" + "This is a URL: <a href=\"http://www.vendor.example\">http://www.vendor.example</a>." + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>Image</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.imageDescription") + ":  [img][/img]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ": " + "This is an [img]123_company_logo.png[/img] in the middle of some text " + "(note that the image must be uploaded to XStudio database using the appropriate button)." + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ": " + "This is an <img src=\"http://www.vendor.example/resources/images/company_thumbnail.gif\"/> " + "in the middle of some text." + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Unordered_list") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.unOrderedListDescription") + ": [ul][/ul]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ": " + "This is an unordered list " + "[ul][li]item1[/li][li]item2[/li][li]item3[/li][/ul]." + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ": " + "<ul><li>item1</li><li>item2</li><li>item3</li></ul>" + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Ordered_list") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.orderedListDescription") + ": [ol][/ol]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ": " + "This is an ordered list " + "[ol][li]item1[/li][li]item2[/li][li]item3[/li][/ol]." + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ": " + "<ol><li>item1</li><li>item2</li><li>item3</li></ol>" + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Colored_FireBrick") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.Colored_FireBrickDescription") + ":  [firebrick][/firebrick]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td><td>" + AppContext.localization.getTerm("label.Colored_FireBrick_formatted_example") + "</td></tr>");
    // Each color section writes its rendered row with a font tag whose hex value comes from the
    // matching style constant, so the help shows the same color the constant defines.
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td><td>" + "This is a <font color=\"#" + CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_FIREBRICK) + "\">firebrick colored text</font>." + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Colored_SteelBlue") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.Colored_SteelBlueDescription") + ":  [steelblue][/steelblue]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td><td>" + AppContext.localization.getTerm("label.Colored_SteelBlue_formatted_example") + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td><td>" + "This is a <font color=\"#" + CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_STEELBLUE) + "\">steelblue colored text</font>." + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Colored_Chocolate") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.Colored_ChocolateDescription") + ":  [chocolate][/chocolate]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td><td>" + AppContext.localization.getTerm("label.Colored_Chocolate_formatted_example") + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td><td>" + "This is a <font color=\"#" + CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_CHOCOLATE) + "\">chocolate colored text</font>." + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Colored_DarkSeaGreen") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.Colored_DarkSeaGreenDescription") + ":  [darkseagreen][/darkseagreen]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td><td>" + AppContext.localization.getTerm("label.Colored_DarkSeaGreen_formatted_example") + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td><td>" + "This is a <font color=\"#" + CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_DARKSEAGREEN) + "\">darkseagreen colored text</font>." + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Colored_DimGray") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.Colored_DimGrayDescription") + ":  [dimgray][/dimgray]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td><td>" + AppContext.localization.getTerm("label.Colored_DimGray_formatted_example") + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td><td>" + "This is a <font color=\"#" + CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_DIMGRAY) + "\">dimgray colored text</font>." + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Colored_GoldenRod") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.Colored_GoldenRodDescription") + ":  [goldenrod][/goldenrod]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td><td>" + AppContext.localization.getTerm("label.Colored_GoldenRod_formatted_example") + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td><td>" + "This is a <font color=\"#" + CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_GOLDENROD) + "\">goldenrod colored text</font>." + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Colored_Sienna") + "</h2>\n");
    buffer.append("" + AppContext.localization.getTerm("label.Colored_SiennaDescription") + ":  [sienna][/sienna]<br>");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td><td>" + AppContext.localization.getTerm("label.Colored_Sienna_formatted_example") + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td><td>" + "This is a <font color=\"#" + CUtils.getColorHexHtmlRepresentation(IConstantsStyle.COLOR_SIENNA) + "\">sienna colored text</font>." + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    buffer.append("<h2>" + AppContext.localization.getTerm("label.Tables") + "</h2>\n");
    // The table section lists its four tags before the example, and the example uses br tags to
    // lay the tag source out across lines.
    buffer.append(AppContext.localization.getTerm("label.tableDescription") + ":[table][/table]<br>");
    buffer.append(AppContext.localization.getTerm("label.tableRowDescription") + ":[tr][/tr]<br>");
    buffer.append(AppContext.localization.getTerm("label.tableHeaderCellDescription") + ":[th][/th]<br>");
    buffer.append(AppContext.localization.getTerm("label.tableCellDescription") + ":[td][/td]<br>");
    buffer.append("<br>\n");
    buffer.append("<table>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Example") + ":</td><td>" + "[table]<br/>[tr][th]header1[/th][th]header2[/th][th]header3[/th][/tr]<br/>[tr][td]data 1-1[/td][td]data 1-2[/td][td]data 1-3[/td][/tr]<br/>[tr][td]data 2-1[/td][td]data 2-2[/td][td]data 2-3[/td][/tr]<br/>[/table]." + "</td></tr>");
    buffer.append("<tr><td>" + AppContext.localization.getTerm("label.Will_be_rendered_as") + ":</td><td>" + "<table><tr><th>header1</th><th>header2</th><th>header3</th></tr><tr><td>data 1-1</td><td>data 1-2</td><td>data 1-3</td></tr><tr><td>data 2-1</td><td>data 2-2</td><td>data 2-3</td></tr></table>." + "</td></tr>");
    buffer.append("</table>");
    buffer.append("<br>\n");

    // The result is a fragment that starts with an h1 element and has no html or body wrapper.
    return buffer.toString();
  }

  /**
   * setEnabled2 calls this on the item found at index in the list.
   */
  public JButton getPreviewButton() {
    return this.previewButton;
  }

  public boolean getAllowTags() {
    return this.allowTags;
  }

  public boolean getReadOnly() {
    return this.readOnly;
  }

  /**
   * Returns the height argument, not the component's on-screen height.
   */
  public int getHeight() {
    return this.height;
  }

  @Override
  void setEnabled2(boolean enabled) {
    // Records the flag in the inherited enabled field; after that, only preview buttons change,
    // never the text or HTML pane.
    this.enabled = enabled;

    if (this.textPane != null) {
      // Disabling in edit mode first activates the item at index, then disables the preview button
      // of that item's core. That core must be a PseudoHtmlEditor or the cast fails. Enabling acts
      // on this editor's own button.
      if (!enabled) {
		this.itemList.activateItemComponent(this.index);
		((PseudoHtmlEditor)this.itemList.getItem(this.index).getCore()).getPreviewButton().setEnabled(enabled);
      } else {
		this.previewButton.setEnabled(enabled);
      }
    }

    // In view mode this editor's own preview button follows the flag in both directions.
    if (this.htmlPane != null) {
      this.previewButton.setEnabled(enabled);
    }
  }

  public FormPanel getItemList() {
    return this.itemList;
  }

  /**
   * Null unless the edit panel was built with the plugin entry present.
   */
  public UndoRedoListener getUndoHandler() {
    return this.undoHandler;
  }

  /**
   * Changes only the field that getStringValue reads; the built panel and the mode already given
   * to the dispatcher stay as they were.
   */
  public void setMode(short mode) {
    this.mode = mode;
  }

  /**
   * Null in view mode, since only buildEditPanel creates the toolbar.
   */
  public FilterPanel getToolbar() {
    return this.toolbar;
  }
}
