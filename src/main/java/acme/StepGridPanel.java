/*
 * Shows a test case's steps as a grid with one row per step: a number column, a step text column,
 * a checks column and, when results are shown, a results column. The constructor reads the step
 * XML and builds one of two layouts: an edit layout of editable JTextPanes with toolbars, or a
 * view layout of read-only HTML JEditorPanes. The edit layout registers every pane in three maps:
 * pane to 1-based step number, step number to step pane, and step number to check pane. Focus
 * events and the insert, move and delete helpers in StepEditorUtils all use these maps, and
 * getTitle rebuilds the step XML from them. When result columns are shown, per-step results,
 * comments and timestamps are kept in the launcher's shared maps. Saving writes a new revision
 * through ServiceLocator and then reloads the owning panel's revision list.
 */
package acme;

import com.inet.jortho.SpellChecker;
import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xcommon.CPseudoHtmlDocument;
import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xlauncher.tabular_manual.CGuiFocusListener;
import com.zenrano.xlauncher.tabular_manual.CLauncherImpl;
import com.zenrano.xlauncher.tabular_step_manual.CGuiFocusListener_Step;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.UndoRedoListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.AbstractDocument;
import javax.swing.undo.UndoManager;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The panel is its own ActionListener, for the tree/grid editor radio buttons, and its own
 * FocusListener, for every editable step and check pane. The ReportView label getters near the end
 * return the column header labels.
 */
public final class StepGridPanel extends BasePanel implements ReportView, ActionListener, FocusListener {
    /**
     * Holds whichever layout is current. initEditLayout and initViewLayout each replace it with a
     * new panel, and the mode switches swap it in and out of mainPanel.
     */
    private JPanel contentPanel;
    /**
     * The step toolbar built only by initEditLayout, with the move, insert and delete actions that
     * focusGained enables. It stays null for a panel that was only ever built in view mode, so
     * callers null-check it before use.
     */
    private FilterPanel toolbar;
    /**
     * The toolbar above the grid in the edit layout. Each editable pane's undo listener gets this
     * toolbar, so it must exist before addStepRows runs.
     */
    private FilterPanel editToolbar;
    /**
     * Only assigned when the editor-type toggle is allowed. The constructor adds its button panel
     * only under that same condition.
     */
    private ControlBar extraControls = null;
    private JLabel indexHeader;
    private JLabel stepsHeader;
    private JLabel checksHeader;
    private JLabel resultsHeader;
    /**
     * 1 selects the edit layout and 2 the view layout. The constructor and the two switch methods
     * set it, and the preview listener receives the value current when it is created.
     */
    private short displayMode = 2;
    /**
     * The layout variant chosen at construction. The constructor derives the results, read-only,
     * top-bar and extra-control flags from it.
     */
    private final short displayType;
    private final CManualLauncher launcher;
    private final ActionListener actionListener;
    private final String stepsXml;
    JPanel gridPanel;
    private IconRadioButton treeModeButton;
    private IconRadioButton gridModeButton;
    JButton previewButton;
    /**
     * Grid lines are drawn by cell borders: a one-pixel matte line in the table grid colour plus
     * two pixels of padding. Widths run top, left, bottom, right. Header cells draw a top edge.
     * Row cells omit the top edge, and all cells but the index cell omit the left edge, so each
     * shared edge is drawn once by the cell above or to the left.
     */
    Border borderFull = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("Table.gridColor")),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));
    Border borderIndexCell = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 1, 1, 1, UIManager.getColor("Table.gridColor")),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));
    Border borderLeftCell = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 1, 1, UIManager.getColor("Table.gridColor")),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));
    Border borderStepCell = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 1, UIManager.getColor("Table.gridColor")),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));
    /**
     * A bare matte line with no padding, used for the checks and results header labels in the edit
     * layout.
     */
    Border borderHeaderLeft = BorderFactory.createMatteBorder(1, 0, 1, 1, UIManager.getColor("Table.gridColor"));
    Border borderCheckCell = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 1, UIManager.getColor("Table.gridColor")),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));
    Border borderFullAlt = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("Table.gridColor")),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));
    Border borderTopLeft = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 1, 1, 1, UIManager.getColor("Table.gridColor")),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));
    Border borderStepHeader = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 1, 1, UIManager.getColor("Table.gridColor")),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));
    Border borderStepPane = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 1, UIManager.getColor("Table.gridColor")),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));
    Border borderResultHeader = BorderFactory.createMatteBorder(1, 0, 1, 1, UIManager.getColor("Table.gridColor"));
    Border borderCheckPane = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 1, UIManager.getColor("Table.gridColor")),
            BorderFactory.createEmptyBorder(2, 2, 2, 2));
    /**
     * Maps each editable step or check pane to its 1-based step number. Each step adds two
     * entries, so size()/2 is the step count that focusGained compares against.
     */
    HashMap paneToIndex = new HashMap();
    /**
     * 1-based step number to step pane. getTitle walks keys 1 to size(), so the keys must stay
     * contiguous when rows are inserted or removed.
     */
    HashMap indexToStepPane = new HashMap();
    /**
     * 1-based step number to check pane. It must hold the same keys as indexToStepPane, because
     * getTitle reads both maps for each number.
     */
    HashMap indexToCheckPane = new HashMap();
    /**
     * The 1-based number of the step whose pane last gained focus. It is -1 until the first focus
     * event and 0 after the last row is removed.
     */
    int currentStep = -1;
    int stepCount = 0;
    /**
     * Set only at the end of initEditLayout. Until then getTitle returns originalXml instead of
     * reading panes.
     */
    boolean built = false;
    /**
     * The step or check pane that last gained focus, kept for the toolbar actions through
     * getFocusedPane.
     */
    JTextPane focusedPane;
    /**
     * The step XML last loaded or saved. getSelectedNodes compares it with the current pane
     * content to detect changes.
     */
    private String originalXml;
    /**
     * The XML most recently captured by getTitle. saveResults stores this value, so callers assign
     * it before saving.
     */
    private String currentXml;
    int testcaseId = -1;
    /**
     * 1 after the tree-editor button is chosen and 2 for the grid. It is saved as the content's
     * editor mode and returned by getViewType.
     */
    short editMode = 2;
    private boolean hasResults = false;
    private boolean readOnly = false;
    private boolean hideTop = false;
    private boolean hasExtraControls = false;
    private boolean hasStepXml = false;
    private boolean hasStatuses = false;
    private boolean allowModeToggle;
    private boolean canPreview;
    /**
     * Set by refresh. From then on getSelectedNodes returns an empty set.
     */
    private boolean modified = false;
    /**
     * Static, so every construction overwrites it for all instances. Later row inserts and moves
     * in any panel use the last value set.
     */
    public static String cellConstraints;
    
    /**
     * Delegates with displayType 0 and a null launcher, action listener and step XML. This gives
     * an editable grid with no results column, so no launcher map is ever read.
     */
    public StepGridPanel(ResultsTabsPanel parent, int testcaseId, String virtualNode, short mode, boolean allowNewWindow,
            boolean preview) {
        this(parent, testcaseId, virtualNode, mode, allowNewWindow, preview, (short) 0, null, null, null);
    }
    
    public StepGridPanel(ResultsTabsPanel parent, int testcaseId, String virtualNode, short mode, boolean allowNewWindow,
            boolean preview, short displayType, CManualLauncher launcher, ActionListener actionListener,
            String stepNodeXml) {
        super(parent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp case tp  ]  ", "disp panel list constructed");
        
        // With grid autowrap on, each cell is limited to a minimum width of 100 or 100% and grows
        // in height. Otherwise cells only grow in height and keep their preferred width.
        if (AppSettings.applicationConfigBackup.isGridEditorAutowrapEnabled()) {
            cellConstraints = "width min(100, 100%), growy";
        } else {
            cellConstraints = "growy";
        }

        this.displayMode = mode;
        this.testcaseId = testcaseId;
        this.displayType = displayType;
        this.launcher = launcher;
        this.actionListener = actionListener;
        this.stepsXml = stepNodeXml;
        allowModeToggle = allowNewWindow;
        canPreview = preview;

        // A frozen or signed test case shown in a details panel cannot change editor type or open
        // preview, whatever the caller passed.
        if ((parent instanceof TestcaseDetailsPanel) && ((TestcaseDetailsPanel) parent).nodeInfo.isFrozenOrSigned()) {
            allowModeToggle = false;
            canPreview = false;
        }

        // Examples of the derived flags: displayType 0 is editable with no results; 1 is read-only
        // with the top bar hidden; 2 is read-only with extra controls; 3 shows results with the
        // top bar hidden; 4 shows results with extra controls. Any nonzero type is read-only.
        hasResults = (displayType == 3 || displayType == 4);
        readOnly = (displayType != 0);
        hideTop = (displayType == 1 || displayType == 3);
        hasExtraControls = (displayType == 2 || displayType == 4);

        Node singleTestcaseNode = null;

        // The per-execution step XML is optional. hasStepXml becomes true only when it parses to a
        // document with a first child, and only then are step statuses read from it.
        if (stepNodeXml != null && stepNodeXml.length() > 0) {
            singleTestcaseNode = CXmlDocumentFactory.createXMLDoc(stepNodeXml).getFirstChild();

            if (singleTestcaseNode != null) {
                hasStepXml = true;
            }
        }

        originalXml = virtualNode;

        // Blank or missing step XML is replaced by an empty root object, so parsing still succeeds
        // and the grid shows only its header row.
        if (originalXml == null || originalXml.trim().length() == 0) {
            originalXml = "<object type=\"root\"></object>";
        }

        // The root object element. Both row builders take its direct step children.
        Node guidNode = CXmlDocumentFactory.createXMLDoc(originalXml).getFirstChild();
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.setOpaque(false);
        northPanel.setBorder(BorderFactory.createEmptyBorder());

        // The editor-type toggle offers Tree and Grid choices in one ButtonGroup. Grid starts
        // selected because this panel is the grid editor.
        if (allowModeToggle) {
            ButtonGroup editorTypeGroup = new ButtonGroup();

            treeModeButton = new IconRadioButton(AppSettings.localization.getTerm("label.Tree_editor_type"));
            treeModeButton.setEnabled(true);
            treeModeButton.setContentAreaFilled(false);
            treeModeButton.setSelected(false);
            treeModeButton.addActionListener(this);
            editorTypeGroup.add(treeModeButton);

            gridModeButton = new IconRadioButton(AppSettings.localization.getTerm("label.Grid_editor_type"));
            // The grid choice is only clickable when the ZENRANO_ALM plugin is present. The tree
            // choice is always clickable.
            gridModeButton.setEnabled(AppSettings.pluginVersions.get("ZENRANO_ALM") != null);
            gridModeButton.setContentAreaFilled(false);
            gridModeButton.setSelected(true);
            gridModeButton.addActionListener(this);
            editorTypeGroup.add(gridModeButton);

            // One row with two columns, holding the two radio buttons side by side inside a titled
            // border.
            JPanel buttonHolder = new JPanel(new GridLayout(1, 2));
            buttonHolder.setOpaque(false);
            buttonHolder.setBorder(BorderFactory
                    .createTitledBorder(" " + AppSettings.localization.getTerm("label.Editor_type") + " "));
            buttonHolder.add(treeModeButton);
            buttonHolder.add(gridModeButton);

            // A dark red warning appears beside the toggle when the details tab reports "1". For a
            // TestcaseDetailsPanel the auth status is checked; for a CaseNode the folder value is
            // checked.
            JLabel warningLabel = null;
            if (parent instanceof TestcaseDetailsPanel) {
            	if (((TestcaseDetailsPanel)parent).getDetailsTab().getAuthStatus().equalsIgnoreCase("1")) {
            		warningLabel = new JLabel("<html><body>" + AppSettings.localization.getTerm("warning.content.Testcase_already_implemented") + "</body></html>");
            		warningLabel.setForeground(IConstantsStyle.COLOR_DARK_RED);
            	}
            } else if ((parent instanceof CaseNode)) {
            	if (((CaseNode)parent).getDetailsTab().getFolder().equalsIgnoreCase("1")) {
            		warningLabel = new JLabel("<html><body>" + AppSettings.localization.getTerm("warning.content.Testcase_already_implemented") + "</body></html>");
            		warningLabel.setForeground(IConstantsStyle.COLOR_DARK_RED);
            	}
            }
            
            JPanel northBorderPanel = new JPanel(new FlowLayout());
            northBorderPanel.setBorder(BorderFactory.createEmptyBorder());
            northBorderPanel.add(buttonHolder);
            northBorderPanel.add(javax.swing.Box.createRigidArea(new CDimension(AppSettings.scaleX, 5, 1)));
            if (warningLabel != null) {
            	northBorderPanel.add(warningLabel);
            }
            northPanel.add(northBorderPanel, BorderLayout.WEST);
            // Constructed with the flag value 2 and this panel as owner. It is created only inside
            // this toggle branch, which is why its later use repeats the allowModeToggle check.
            extraControls = new ControlBar(0L + 2L, this);
        }

        // Mode 1 builds the editable grid. Any other value builds the read-only HTML view.
        if (mode == 1) {
            initEditLayout(guidNode, singleTestcaseNode);
        } else {
            initViewLayout(guidNode, singleTestcaseNode);
        }

        // mainPanel is the inherited container. Both mode switches later remove and re-add
        // contentPanel in its CENTER slot.
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.wideBorder);

        if (readOnly)
            mainPanel.setOpaque(false);
        // The north panel holds the editor-type toggle. It is added when either the toggle or
        // extra controls are enabled.
        if (allowModeToggle || hasExtraControls)
            mainPanel.add(northPanel, BorderLayout.NORTH);
        mainPanel.add(contentPanel, BorderLayout.CENTER);

        // Permission 633 is also required for the view-mode preview button. Without it the extra
        // control buttons are not shown even when the toggle is.
        if (allowModeToggle && AppSettings.hasPermission(633)) {
            mainPanel.add(extraControls.getButtonPanel(), BorderLayout.SOUTH);
        }

        // An empty grid has no pane to focus, so focusGained never enables the insert buttons.
        // Enabling them here lets the user add the first step.
        if (stepCount == 0 && toolbar != null) {
        	toolbar.getInsertBeforeButton().setEnabled(true);
        	toolbar.getInsertAfterButton().setEnabled(true);
        }
    }
    
    /**
     * Builds the editable layout: a top bar with preview and the step toolbar, the edit toolbar,
     * and a MigLayout grid filled by addStepRows. The order matters. editToolbar must exist before
     * addStepRows attaches undo listeners to it, and built is set last so getTitle reads panes
     * only once they exist.
     */
    private void initEditLayout(Node guidNode, Node singleTestcaseNode) {
        // The preview button is always created and shown. Without canPreview it has no listeners
        // and stays disabled.
        previewButton = new JButton(ElementIconLoader.getPreloadedIcon("PREVIEW_NOFOCUS"));
        if (canPreview) {
            previewButton.addMouseListener(new ToolbarButtonIconSwitcher(previewButton,
                    ElementIconLoader.getPreloadedIcon("PREVIEW_NOFOCUS"),
                    ElementIconLoader.getPreloadedIcon("PREVIEW_FOCUS")));
            // Receives displayMode as it is now, so a later mode switch does not change the value
            // this listener holds.
            previewButton.addActionListener(new ConditionalActionListener(this, this.displayMode));
        }
        previewButton.setToolTipText(AppSettings.localization.getTerm("tooltip.preview"));
        previewButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        previewButton.setFocusPainted(false);
        previewButton.setContentAreaFilled(false);
        previewButton.setVisible(true);
        previewButton.setEnabled(canPreview);

        // bit flags selecting the buttons shown in each toolbar
        long[] topButtonsAttributes = new long[25];
        topButtonsAttributes[2] += 32L;
        topButtonsAttributes[2] += 64L;
        topButtonsAttributes[2] += 128L;
        topButtonsAttributes[2] += 256L;
        topButtonsAttributes[2] += 512L;
        toolbar = new FilterPanel(this, topButtonsAttributes);
        toolbar.getButtonBar().setBorder(null);
        toolbar.getButtonBar().setOpaque(false);
        
        // Every JButton in the step toolbar gets an empty border with 6 pixels on the right and no
        // background fill, so the buttons sit flat with fixed spacing.
        for (int i = 0; i < toolbar.getButtonBar().getComponentCount(); i++) {
        	if (toolbar.getButtonBar().getComponent(i) instanceof JButton) {
        		((JButton)toolbar.getButtonBar().getComponent(i)).setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
        		((JButton)toolbar.getButtonBar().getComponent(i)).setOpaque(false);
        	}
        }

        JPanel topButtonsPanel = new JPanel();
        topButtonsPanel.setLayout(new BoxLayout(topButtonsPanel, BoxLayout.LINE_AXIS));
        topButtonsPanel.setBorder(null);
        topButtonsPanel.setOpaque(false);
        topButtonsPanel.add(previewButton);
        topButtonsPanel.add(Box.createHorizontalStrut(10));
        topButtonsPanel.add(toolbar.getButtonBar());
        topButtonsPanel.add(Box.createHorizontalGlue());

        // Slot 4 collects powers of two from 1 to 16384 (32767 in all), then optional bits. For
        // example, without translucency on a single screen it is 32767 + 65536 + 524288 + 1048576
        // = 1671167. With translucency and several screens it reaches 2097151. Slot 5 gets 1 and
        // slot 20 gets 256.
        long[] bottomButtonsAttributes = new long[25];
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 1L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 2L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 4L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 8L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 16L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 32L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 64L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 128L;
        bottomButtonsAttributes[5] = bottomButtonsAttributes[5] + 1L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 256L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 512L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 1024L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 2048L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 4096L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 8192L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 16384L;
        // Bit 32768 is added only when ScreenshotCapture reports translucency support.
        if (ScreenshotCapture.isTranslucencySupported()) {
            bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 32768L;
        }
        // With more than one screen, three bits (65536, 131072, 262144) are set; with one screen
        // only 65536. The set of toolbar buttons therefore depends on the monitor count at build
        // time.
        if (ScreenshotCapture.getScreenCount() > 1) {
            bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 65536L;
            bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 131072L;
            bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 262144L;
        } else {
            bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 65536L;
        }
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 524288L;
        bottomButtonsAttributes[4] = bottomButtonsAttributes[4] + 1048576L;
        bottomButtonsAttributes[20] = bottomButtonsAttributes[20] + 256L;
        // The third argument is the help HTML from PseudoHtmlEditor.buildHelpHtml, passed through
        // getTemplate.
        editToolbar = new FilterPanel(this, bottomButtonsAttributes, getTemplate());
        // The toolbar border has no bottom edge because the header row directly below draws its
        // own top line.
        editToolbar.getButtonBar().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, UIManager.getColor("Table.gridColor")));
        
        // The screenshot buttons are enabled only when the plugin is listed in pluginVersions.
        // Otherwise each button keeps its state and gets a tooltip saying screenshots are not
        // available. Every getter's result is null-checked, because the set of buttons depends on
        // the bits chosen above.
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) { 
            if (editToolbar.getFullScreenshotButton() != null) {
            	editToolbar.getFullScreenshotButton().setEnabled(true);
            }
            if (editToolbar.getMainScreenshotButton() != null) {
            	editToolbar.getMainScreenshotButton().setEnabled(true);
            }
            if (editToolbar.getLeftScreenshotButton() != null) {
            	editToolbar.getLeftScreenshotButton().setEnabled(true);
            }
            if (editToolbar.getRightScreenshotButton() != null) {
            	editToolbar.getRightScreenshotButton().setEnabled(true);
            }
        } else {
            if (editToolbar.getFullScreenshotButton() != null) {
            	editToolbar.getFullScreenshotButton().setToolTipText(AppSettings.localization
                        .getTerm("tooltip.screenshot_not_available_in_free_version"));
            }
            if (editToolbar.getMainScreenshotButton() != null) {
            	editToolbar.getMainScreenshotButton().setToolTipText(AppSettings.localization
                        .getTerm("tooltip.screenshot_not_available_in_free_version"));
            }
            if (editToolbar.getLeftScreenshotButton() != null) {
            	editToolbar.getLeftScreenshotButton().setToolTipText(AppSettings.localization
                        .getTerm("tooltip.screenshot_not_available_in_free_version"));
            }
            if (editToolbar.getRightScreenshotButton() != null) {
            	editToolbar.getRightScreenshotButton().setToolTipText(AppSettings.localization
                        .getTerm("tooltip.screenshot_not_available_in_free_version"));
            }
        }
        
        // Same plugin check as for screenshots. Undo and redo listeners are attached to panes only
        // when the plugin is present, so without it the buttons only carry an explanatory tooltip.
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") == null) {
	    	if (editToolbar.getUndoButton() != null) {
	    		editToolbar.getUndoButton().setToolTipText(AppSettings.localization.getTerm("tooltip.undo_redo_not_available_in_free_version"));
	    	}
	    	if (editToolbar.getRedoButton() != null) {
	    		editToolbar.getRedoButton().setToolTipText(AppSettings.localization.getTerm("tooltip.undo_redo_not_available_in_free_version"));
	    	}
        }

        MigLayout layout = null;
        // Four columns with results: an index column sized by iconSizeSpec, two growing text
        // columns, and a results column sized by formSizeSpec. Without results only the first
        // three. Rows wrap after the last column, so components must be added in exact column
        // order.
        if (hasResults) {
            layout = new MigLayout("wrap 4, insets 0, gapx 0, gapy 0", "[fill, " + ManualLauncherUtils.iconSizeSpec
                    + "][fill, grow][fill, grow][fill, " + ManualLauncherUtils.formSizeSpec + ", grow]", "[]");
        } else {
            System.err.println("- - - - DO NOT INCLUDE_RESULTS_TOOLBAR");
            layout = new MigLayout("wrap 3, insets 0, gapx 0, gapy 0", "[fill, " + ManualLauncherUtils.iconSizeSpec
                    + "][fill, grow][fill, grow]", "[]");
        }

        gridPanel = new JPanel(layout);
        gridPanel.setOpaque(false);

        // Adds the header row and one row per step. It also resets stepCount and fills the three
        // pane maps.
        addStepRows(guidNode, singleTestcaseNode);

        JScrollPane scroller = new JScrollPane(gridPanel);
        scroller.setBorder(BorderFactory.createEmptyBorder());
        scroller.setOpaque(false);
        scroller.getViewport().setOpaque(false);
        // Scrolls 16 pixels per wheel or arrow step instead of the small default.
        scroller.getVerticalScrollBar().setUnitIncrement(16);
        
        JPanel buttonsAndTextAreas = new JPanel(new BorderLayout());
        buttonsAndTextAreas.add(editToolbar.getButtonBar(), BorderLayout.NORTH);
        
        // A read-only grid is added without its own scroll pane, so it takes its full height
        // inside whatever container holds this panel.
        if (readOnly) {
            buttonsAndTextAreas.add(gridPanel, BorderLayout.CENTER);
        } else {
            buttonsAndTextAreas.add(scroller, BorderLayout.CENTER);
        }
        
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder());
        contentPanel.setOpaque(false);
        // hideTop (display types 1 and 3) drops the preview and step toolbar row, but the edit
        // toolbar stays.
        if (! hideTop) contentPanel.add(topButtonsPanel, BorderLayout.NORTH);
        contentPanel.add(buttonsAndTextAreas, BorderLayout.CENTER);
        
        // Queued on the event thread, so it runs after this layout has been added to the panel and
        // the current event has finished.
        SwingUtilities.invokeLater(new ScrollToVisibleTask(this));

        built = true;
    }
    
    /**
     * Adds the header labels, then for each step an index label, an editable step pane, a check
     * pane and, with results, a result panel. It sets stepCount from the number of step children.
     * It also writes per-step result, comment and timestamp entries into the launcher maps for
     * this test case, keyed by the 0-based step index, creating those maps when the launcher has
     * none yet.
     */
    public void addStepRows(Node guidNode, Node singleTestcaseNode) {
        // Header cells in an editable grid get an opaque light blue background. In a read-only
        // grid they stay transparent and show the parent's background.
        indexHeader = new JLabel("#");

        if (!readOnly) {
            indexHeader.setOpaque(true);
            indexHeader.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
        }

        indexHeader.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        indexHeader.setFont(AppSettings.normalPlainFont);
        indexHeader.setHorizontalTextPosition(JLabel.LEFT);
        indexHeader.setHorizontalAlignment(JLabel.LEFT);
        indexHeader.setBorder(borderFull);

        gridPanel.add(indexHeader, "growy");

        stepsHeader = new JLabel(AppSettings.localization.getTerm("label.Steps"));

        if (!readOnly) {
            stepsHeader.setOpaque(true);
            stepsHeader.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
        }

        stepsHeader.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        stepsHeader.setFont(AppSettings.normalPlainFont);
        stepsHeader.setHorizontalTextPosition(JLabel.LEFT);
        stepsHeader.setHorizontalAlignment(JLabel.CENTER);
        stepsHeader.setBorder(borderLeftCell);

        gridPanel.add(stepsHeader, "growy");

        checksHeader = new JLabel(AppSettings.localization.getTerm("label.Checks"));

        if (!readOnly) {
            checksHeader.setOpaque(true);
            checksHeader.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
        }

        checksHeader.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        checksHeader.setFont(AppSettings.normalPlainFont);
        checksHeader.setHorizontalTextPosition(JLabel.LEFT);
        checksHeader.setHorizontalAlignment(JLabel.CENTER);
        checksHeader.setBorder(borderHeaderLeft);

        gridPanel.add(checksHeader, "growy");

        if (hasResults) {
            resultsHeader = new JLabel(AppSettings.localization.getTerm("label.Results"));
            resultsHeader.setOpaque(true);
            resultsHeader.setBackground(UIManager.getColor("TableHeader.background"));
            resultsHeader.setForeground(UIManager.getColor("TableHeader.foreground"));
            resultsHeader.setFont(AppSettings.normalPlainFont);
            resultsHeader.setHorizontalTextPosition(JLabel.LEFT);
            resultsHeader.setHorizontalAlignment(JLabel.CENTER);
            resultsHeader.setBorder(borderHeaderLeft);

            gridPanel.add(resultsHeader, "growy");
        }

        // A relative path without a leading slash, so only direct step children of the root object
        // are rows. Steps nested deeper are ignored.
        NodeList stepNodes = CXmlDocumentFactory.getNodeObjListFromXPath(guidNode, "object[@type='step']");
        stepCount = stepNodes.getLength();
        NodeList testcaseNodes = null;

        if (hasStepXml) {
            // The leading // matches step elements anywhere in the execution XML, so these nodes
            // are paired with rows by document order.
            testcaseNodes = CXmlDocumentFactory.getNodeObjListFromXPath(singleTestcaseNode, "//step");
            // Statuses are used when the execution XML lists exactly one step per row, or else
            // when the launcher holds a nonzero initial status for this test case. Because of
            // short-circuit evaluation, the initial-status lookup runs only when the counts
            // differ.
            hasStatuses = (testcaseNodes != null)
                    && (testcaseNodes.getLength() == stepCount || ((Short) launcher.hashmapTestcaseInitialStatus
                            .get(testcaseId)).shortValue() != 0);
        }

        HashMap testcaseStepResults = null;
        HashMap testcaseStepComments = null;
        HashMap testcaseStepTimestamps = null;

        // Existing per-step maps for this test case are reused, so entries from an earlier build
        // are overwritten index by index rather than replaced.
        if (hasResults) {
            testcaseStepResults = (HashMap) launcher.hashmapAlreadyExecutedTestcaseStepResults.get(Integer.valueOf(testcaseId));
            testcaseStepComments = (HashMap) launcher.hashmapAlreadyExecutedTestcaseStepComments
                    .get(Integer.valueOf(testcaseId));
            testcaseStepTimestamps = (HashMap) launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.get(Integer
                    .valueOf(testcaseId));
        }

        // Builds one grid row per step. The loop index i is 0-based and used for launcher map
        // keys, while labels and pane maps use i + 1.
        for (int i = 0; i < stepNodes.getLength(); i++) {
            Node stepNode = stepNodes.item(i);
            // Both parities give white, so every row starts white. Rows with statuses get the
            // colour from resultColor below.
            Color rowBackground = i % 2 == 0 ? IConstantsStyle.COLOR_WHITE : IConstantsStyle.COLOR_WHITE;
            short testcaseStepResult = 0;
            String testcaseStepComment = "";
            String testcaseStepTimestamp = "";

            if (hasStatuses) {
                // Any count mismatch is treated as a testcase-level status, so every row gets its
                // initial status with an empty comment. As in the view path, the check compares
                // against stepCount.
                if (testcaseNodes.getLength() != stepCount) {
                    testcaseStepResult = ((Short) launcher.hashmapTestcaseInitialStatus.get(Integer
                            .valueOf(testcaseId))).shortValue();
                    testcaseStepTimestamp = "";
                    testcaseStepComment = "";
                } else {
                    // Pairs row i with the i-th step element of the execution XML. Its status,
                    // timeStamp and message attributes become this row's result, timestamp and
                    // comment.
                    Node stepNode2 = testcaseNodes.item(i);
                    testcaseStepResult = Short.parseShort(stepNode2.getAttributes().getNamedItem("status")
                            .getNodeValue());
                    testcaseStepTimestamp = stepNode2.getAttributes().getNamedItem("timeStamp").getNodeValue();
                    testcaseStepComment = CTextUtils.unescapeAttributeString(stepNode2.getAttributes()
                            .getNamedItem("message").getNodeValue());
                }

                // The first row to need the maps creates all three and stores them in the launcher
                // under this test case. Later rows add to the same map objects through the else
                // branch.
                if (testcaseStepResults == null) {
                    testcaseStepResults = new HashMap();
                    testcaseStepResults.put(Integer.valueOf(i), Short.valueOf(testcaseStepResult));
                    launcher.hashmapAlreadyExecutedTestcaseStepResults.put(Integer.valueOf(testcaseId),
                            testcaseStepResults);
                    testcaseStepComments = new HashMap();
                    // A blank or whitespace-only comment falls back to the configured comments
                    // template. For example, a message of "  " stores the template instead.
                    testcaseStepComments.put(Integer.valueOf(i), (testcaseStepComment != null && !testcaseStepComment.trim()
                            .equals("")) ? testcaseStepComment : AppSettings.applicationConfigBackup.getCommentsTemplate());
                    launcher.hashmapAlreadyExecutedTestcaseStepComments.put(Integer.valueOf(testcaseId),
                            testcaseStepComments);
                    testcaseStepTimestamps = new HashMap();
                    testcaseStepTimestamps.put(Integer.valueOf(i), testcaseStepTimestamp == null ? ""
                            : testcaseStepTimestamp);
                    launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.put(Integer.valueOf(testcaseId),
                            testcaseStepTimestamps);
                } else {
                    testcaseStepResults.put(Integer.valueOf(i), Short.valueOf(testcaseStepResult));
                    testcaseStepComments.put(Integer.valueOf(i), (testcaseStepComment != null && !testcaseStepComment.trim()
                            .equals("")) ? testcaseStepComment : AppSettings.applicationConfigBackup.getCommentsTemplate());
                    testcaseStepTimestamps.put(Integer.valueOf(i), testcaseStepTimestamp == null ? ""
                            : testcaseStepTimestamp);
                }

                rowBackground = ManualLauncherUtils.resultColor(testcaseStepResult);
            } else if (hasResults) {
                if (testcaseStepResults == null) {
                    testcaseStepResults = new HashMap();
                    testcaseStepResults.put(Integer.valueOf(i), Short.valueOf((short) 0));
                    launcher.hashmapAlreadyExecutedTestcaseStepResults.put(Integer.valueOf(testcaseId),
                            testcaseStepResults);
                    testcaseStepComments = new HashMap();
                    testcaseStepComments.put(Integer.valueOf(i), "");
                    launcher.hashmapAlreadyExecutedTestcaseStepComments.put(Integer.valueOf(testcaseId),
                            testcaseStepComments);
                    testcaseStepTimestamps = new HashMap();
                    testcaseStepTimestamps.put(Integer.valueOf(i), "");
                    launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.put(Integer.valueOf(testcaseId),
                            testcaseStepTimestamps);
                } else {
                    testcaseStepResults.put(Integer.valueOf(i), Short.valueOf((short) 0));
                    testcaseStepComments.put(Integer.valueOf(i), "");
                    testcaseStepTimestamps.put(Integer.valueOf(i), "");
                }
            }

            // Shows the 1-based step number, for example "3" for i = 2.
            JLabel indexLabel = new JLabel("" + (i + 1));

            if (!readOnly) {
                indexLabel.setOpaque(true);
                indexLabel.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
            }

            indexLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
            indexLabel.setVerticalAlignment(JLabel.TOP);
            indexLabel.setBorder(borderIndexCell);
            gridPanel.add(indexLabel, cellConstraints);
            
            // The unescaped step description is only used to download images it refers to. The
            // pane below unescapes the attribute again for its text.
            String keyToDml = CTextUtils.unescapeAttributeString(stepNode.getAttributes().getNamedItem("description")
                    .getNodeValue());

            if (!readOnly)
                ErrorHandler2.downloadPseudoHtmlImages(keyToDml);

            JTextPane upperTextPane = new JTextPane();

            if (hasResults) {
                upperTextPane.setOpaque(true);
                upperTextPane.setBackground(rowBackground);
            } else if (readOnly) {
                upperTextPane.setOpaque(false);
            } else {
                upperTextPane.setOpaque(true);
                upperTextPane.setBackground(IConstantsStyle.COLOR_PROCEDURE_BG);
            }

            // The pseudo-HTML document is installed before setText, so the loaded text goes
            // through that document.
            upperTextPane.setDocument(new CPseudoHtmlDocument(upperTextPane));
            upperTextPane.setText(CTextUtils.unescapeAttributeString(stepNode.getAttributes().getNamedItem("description")
                    .getNodeValue()));
            upperTextPane.addFocusListener(this);
            upperTextPane.setFont(AppSettings.normalCodeFont);
            // The verifier is attached to the pane it checks, and Swing consults it before focus
            // may leave the pane.
            upperTextPane.setInputVerifier(new PseudoHtmlInputVerifier(upperTextPane));
            upperTextPane.setBorder(borderStepCell);
            
            // Spell checking is registered only when AppSettings.readOnlyMode is set.
            if (AppSettings.readOnlyMode) {
            	SpellChecker.register(upperTextPane);
            }
            
            // Both the step pane and the check pane map to the same step number, so focusing
            // either one selects the whole row.
            paneToIndex.put(upperTextPane, Integer.valueOf(i + 1));
            indexToStepPane.put(Integer.valueOf(i + 1), upperTextPane);
            gridPanel.add(upperTextPane, cellConstraints);

            // Each pane gets its own UndoManager, so undo and redo act on one pane's edits at a
            // time. The listener holds editToolbar so it can update the buttons' state.
            if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            	UndoRedoListener action = new UndoRedoListener(new UndoManager(), editToolbar);
            	upperTextPane.getDocument().addUndoableEditListener(action);
            }
            
            // All check descriptions of the step go into one pane, one per line. For example,
            // checks "a", "b", "c" give "a\nb\nc", with no trailing newline.
            StringBuffer lowerResultsTemp = new StringBuffer();

            // The .// path matches check objects at any depth under the step, not only direct
            // children.
            NodeList childNodes = CXmlDocumentFactory.getNodeObjListFromXPath(stepNode,
            		".//object[@type='check']");

            for (int j = 0; j < childNodes.getLength(); j++) {
            	lowerResultsTemp.append(CTextUtils.unescapeAttributeString(childNodes.item(j).getAttributes()
                        .getNamedItem("description").getNodeValue()));

                if (j < childNodes.getLength() - 1) {
                	lowerResultsTemp.append("\n");
                }
            }

            String lowerResults = lowerResultsTemp.toString();

            if (!readOnly)
                ErrorHandler2.downloadPseudoHtmlImages(lowerResults);

            JTextPane lowerTextPane = new JTextPane();

            if (hasResults) {
                lowerTextPane.setOpaque(true);
                lowerTextPane.setBackground(rowBackground);
            } else if (readOnly) {
                lowerTextPane.setOpaque(false);
            } else {
                lowerTextPane.setOpaque(true);
                lowerTextPane.setBackground(IConstantsStyle.COLOR_PROCEDURE_BG);
            }

            lowerTextPane.setDocument(new CPseudoHtmlDocument(lowerTextPane));
            lowerTextPane.setText(lowerResults);
            lowerTextPane.addFocusListener(this);
            lowerTextPane.setFont(AppSettings.normalCodeFont);
            lowerTextPane.setInputVerifier(new PseudoHtmlInputVerifier(lowerTextPane));
            lowerTextPane.setBorder(borderCheckCell);
            
            if (AppSettings.readOnlyMode) {
            	SpellChecker.register(lowerTextPane);
            }
            
            paneToIndex.put(lowerTextPane, Integer.valueOf(i + 1));
            indexToCheckPane.put(Integer.valueOf(i + 1), lowerTextPane);
            gridPanel.add(lowerTextPane, cellConstraints);
            
            if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            	UndoRedoListener action = new UndoRedoListener(new UndoManager(), editToolbar);
            	lowerTextPane.getDocument().addUndoableEditListener(action);
            }
            
            // The results cell holds the result buttons above a one-item form. The form is seeded
            // with the stored comment, or the comments template when that comment is blank.
            if (hasResults) {
                JPanel buttonPanelTop = ManualLauncherUtils.resultButtonPanelWithIds(testcaseId, i, actionListener,
                        launcher);
                // The comment is placed inside a CDATA section, so markup in it is not parsed as
                // XML elements of the form.
                Node resultNode = CXmlDocumentFactory
                        .createXMLDoc(
                        		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form><formItem type=\"html\" id=\"1\" name=\"\" value=\"\" readOnly=\"false\" mode=\"edit\" condensed=\"true\"><![CDATA["
                                + ((testcaseStepComment != null && !testcaseStepComment.trim().equals("")) ? testcaseStepComment : AppSettings.applicationConfigBackup.getCommentsTemplate())
                                + "]]></formItem></form>")
                        .getFirstChild();
                FormPanel resultPanelBottom = new FormPanel(null, null, resultNode);
                JPanel resultEditorPanel = resultPanelBottom.getRootPanel();
                resultEditorPanel.setOpaque(false);
                resultEditorPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
                // Digs through the form's fixed component structure: root panel, scroll pane,
                // viewport, inner panel. It removes the inner panel's first component and clears
                // the borders so the editor fits the grid cell. The casts hold only while
                // FormPanel builds that exact structure.
                JScrollPane resultEditorScroller = (JScrollPane) resultEditorPanel.getComponent(0);
                resultEditorScroller.setBorder(BorderFactory.createEmptyBorder());
                JPanel resultViewPort = (JPanel) ((JViewport) resultEditorScroller.getComponent(0))
                        .getComponent(0);
                resultViewPort.remove(0);
                resultViewPort.setBorder(BorderFactory.createEmptyBorder());
                ((JPanel) resultPanelBottom.getItem(1).getComponent()).setBorder(BorderFactory.createEmptyBorder());
                PseudoHtmlEditor editor = (PseudoHtmlEditor) resultPanelBottom.getItem(1).getCore();
                editor.getComponent().setBorder(BorderFactory.createEmptyBorder());

                // The comment editor's focus listener depends on the launcher type. The tabular
                // manual launcher gets a test-case-level listener. The two step launchers get one
                // that also carries the step index i.
                if (launcher instanceof CLauncherImpl) {
                    CGuiFocusListener cGuiFocusListener = new CGuiFocusListener((CLauncherImpl) launcher,
                            testcaseId);
                    editor.getTextPane().addFocusListener(cGuiFocusListener);
                } else if (launcher instanceof com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) {
                    CGuiFocusListener_Step cGuiFocusListener = new CGuiFocusListener_Step(
                            (com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) launcher, testcaseId, i);
                    editor.getTextPane().addFocusListener(cGuiFocusListener);
                } else if (launcher instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) {
                    com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step cGuiFocusListener = new com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step(
                            (com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) launcher, testcaseId, i);
                    editor.getTextPane().addFocusListener(cGuiFocusListener);
                }

                // "pushy" lets result cells take extra vertical space, so rows with results can
                // grow taller than their text panes need.
                JPanel stepResultPanel = ManualLauncherUtils.resultPanel(buttonPanelTop, resultPanelBottom,
                        testcaseStepResult);
                stepResultPanel.setOpaque(true);
                stepResultPanel.setBackground(rowBackground);
                gridPanel.add(stepResultPanel, "growy, pushy");

                // The step launchers keep the result panel and comment pane for direct updates.
                // The tabular one keys them by "testcaseId-index", for example "42-0" for the
                // first step of case 42. The tree one keys them by the step index alone.
                if (launcher instanceof com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) {
                    launcher.hashmapTestcaseIdStepIndexResultPanel
                                .put(testcaseId + "-" + i, stepResultPanel);
                        launcher.hashmapTestcaseIdStepIndexCommentTextPane.put(testcaseId + "-"
                                + i, editor.getTextPane());
                } else if (launcher instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) {
                        launcher.hashmapStepIndexResultPanel.put(Integer.valueOf(i),
                                stepResultPanel);
                        launcher.hashmapStepIndexCommentTextPane
                                .put(Integer.valueOf(i), editor.getTextPane());
                }

            }
        }
    }
    
    /**
     * Builds the read-only HTML layout. It shows an optional top bar with a preview button, then
     * the grid filled by addStepRowsView. It does not set built, and its panes are not registered
     * in the pane maps.
     */
    private void initViewLayout(Node guidNode, Node singleTestcaseNode) {
    	contentPanel = new JPanel(new BorderLayout());
    	contentPanel.setBorder(BorderFactory.createEmptyBorder());
    	contentPanel.setOpaque(false);
        JPanel buttonsPanel = null;
        // In view mode the preview button also needs permission 633. Without it there is no top
        // bar at all.
        if (canPreview) {
            if (AppSettings.hasPermission(633)) {
                previewButton = new JButton(ElementIconLoader.getPreloadedIcon("EDIT_HTML_NOFOCUS"));
                previewButton.addMouseListener(new ToolbarButtonIconSwitcher(previewButton,
                        ElementIconLoader.getPreloadedIcon("EDIT_HTML_NOFOCUS"), ElementIconLoader
                                .getPreloadedIcon("EDIT_HTML_FOCUS")));
                previewButton.addActionListener(new ConditionalActionListener(this, this.displayMode));
                previewButton.setToolTipText(AppSettings.localization.getTerm("tooltip.preview"));
                previewButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                previewButton.setFocusPainted(false);
                previewButton.setContentAreaFilled(false);
                previewButton.setVisible(true);

                buttonsPanel = new JPanel();
                buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS));
                buttonsPanel.setBorder(null);
                buttonsPanel.setOpaque(false);
                buttonsPanel.add(previewButton);
                buttonsPanel.add(Box.createHorizontalGlue());
            }
        }

        MigLayout layout = null;
        if (hasResults) {
            layout = new MigLayout("wrap 4, insets 0, gapx 0, gapy 0", "[fill, " + ManualLauncherUtils.iconSizeSpec
                    + "][fill, grow][fill, grow][fill, " + ManualLauncherUtils.formSizeSpec + ", grow]", "[]");
        } else {
            layout = new MigLayout("wrap 3, insets 0, gapx 0, gapy 0", "[fill, " + ManualLauncherUtils.iconSizeSpec + "][fill, grow][fill, grow]", "[]");
        }
        
        gridPanel = new JPanel(layout);
        gridPanel.setOpaque(false);

        addStepRowsView(guidNode, singleTestcaseNode);

        JScrollPane scroller = new JScrollPane(gridPanel);
        scroller.setBorder(BorderFactory.createEmptyBorder());
        scroller.setOpaque(false);
        scroller.getViewport().setOpaque(false);
        scroller.getVerticalScrollBar().setUnitIncrement(16);
        
        // The top bar is omitted both when preview is unavailable and when hideTop is set.
        if ((buttonsPanel != null) && ! hideTop) {
        	contentPanel.add(buttonsPanel, BorderLayout.NORTH);
        }
        // Read-only and results grids are added without a scroll pane, so only the editable view
        // scrolls inside this panel.
        if (readOnly || hasResults) {
        	contentPanel.add(gridPanel, BorderLayout.CENTER);
        } else {
        	contentPanel.add(scroller, BorderLayout.CENTER);
        }
        
        // Like the edit layout's deferred task, it runs on the event thread after this build has
        // finished.
        SwingUtilities.invokeLater(new ScrollToVisibleTask2(this));
    }
    
    /**
     * Same row structure and launcher map upkeep as addStepRows, but the step and check cells are
     * non-editable HTML panes. They have no focus listener, no input verifier and no undo
     * listener. With results, those panes are also registered in the step launchers' maps. The
     * step count is recorded in the launcher.
     */
    public void addStepRowsView(Node guidNode, Node singleTestcaseNode) {
        indexHeader = new JLabel("#");

        if (!readOnly) {
            indexHeader.setOpaque(true);
            indexHeader.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
        }

        indexHeader.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        indexHeader.setFont(AppSettings.normalPlainFont);
        indexHeader.setHorizontalTextPosition(JLabel.LEFT);
        indexHeader.setHorizontalAlignment(JLabel.LEFT);
        indexHeader.setBorder(borderFull);

        gridPanel.add(indexHeader, "growy");

        stepsHeader = new JLabel(AppSettings.localization.getTerm("label.Steps"));

        if (!readOnly) {
            stepsHeader.setOpaque(true);
            stepsHeader.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
        }

        stepsHeader.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        stepsHeader.setFont(AppSettings.normalPlainFont);
        stepsHeader.setHorizontalTextPosition(JLabel.LEFT);
        stepsHeader.setHorizontalAlignment(JLabel.CENTER);
        stepsHeader.setBorder(borderStepHeader);

        gridPanel.add(stepsHeader, "growy");

        checksHeader = new JLabel(AppSettings.localization.getTerm("label.Checks"));

        if (!readOnly) {
            checksHeader.setOpaque(true);
            checksHeader.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
        }

        checksHeader.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        checksHeader.setFont(AppSettings.normalPlainFont);
        checksHeader.setHorizontalTextPosition(JLabel.LEFT);
        checksHeader.setHorizontalAlignment(JLabel.CENTER);
        checksHeader.setBorder(borderResultHeader);

        gridPanel.add(checksHeader, "growy");

        if (hasResults) {
            resultsHeader = new JLabel(AppSettings.localization.getTerm("label.Results"));
            resultsHeader.setOpaque(true);
            resultsHeader.setBackground(UIManager.getColor("TableHeader.background"));
            resultsHeader.setForeground(UIManager.getColor("TableHeader.foreground"));
            resultsHeader.setFont(AppSettings.normalPlainFont);
            resultsHeader.setHorizontalTextPosition(JLabel.LEFT);
            resultsHeader.setHorizontalAlignment(JLabel.CENTER);
            resultsHeader.setBorder(borderResultHeader);

            gridPanel.add(resultsHeader, "growy");
        }

        NodeList stepNodes = CXmlDocumentFactory.getNodeObjListFromXPath(guidNode, "object[@type='step']");
        stepCount = stepNodes.getLength();
        NodeList testcaseNodes = null;

        if (hasStepXml) {
            testcaseNodes = CXmlDocumentFactory.getNodeObjListFromXPath(singleTestcaseNode, "//step");
            hasStatuses = (testcaseNodes != null)
                    && (testcaseNodes.getLength() == stepCount || ((Short) launcher.hashmapTestcaseInitialStatus
                            .get(testcaseId)).shortValue() != 0);
        }

        HashMap testcaseStepResults = null;
        HashMap testcaseStepComments = null;
        HashMap testcaseStepTimestamps = null;

        if (hasResults) {
            // testcaseId is autoboxed to Integer here, giving the same key as the Integer.valueOf
            // calls in the edit path.
            testcaseStepResults = (HashMap) launcher.hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId);
            testcaseStepComments = (HashMap) launcher.hashmapAlreadyExecutedTestcaseStepComments
                    .get(testcaseId);
            testcaseStepTimestamps = (HashMap) launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.get(testcaseId);
        }
        
        // Records the number of step rows for this test case when the launcher keeps such a map.
        if (launcher != null) {
            if (launcher.hashmapTestcaseIdNbSteps != null) {
                launcher.hashmapTestcaseIdNbSteps.put(testcaseId, Integer.valueOf(stepNodes.getLength()));
            }
        }

        for (int i = 0; i < stepNodes.getLength(); i++) {
            Node stepNode = stepNodes.item(i);
            Color rowBackground = i % 2 == 0 ? IConstantsStyle.COLOR_WHITE : IConstantsStyle.COLOR_WHITE;
            short testcaseStepResult = 0;
            String testcaseStepComment = "";
            String testcaseStepTimestamp = "";

            if (hasStatuses) {
                if (testcaseNodes.getLength() != stepCount) {
                    testcaseStepResult = ((Short) launcher.hashmapTestcaseInitialStatus.get(testcaseId))
                            .shortValue();
                    testcaseStepTimestamp = "";
                    testcaseStepComment = "";
                } else {
                    Node stepNode2 = testcaseNodes.item(i);
                    testcaseStepResult = Short.parseShort(stepNode2.getAttributes().getNamedItem("status")
                            .getNodeValue());
                    testcaseStepTimestamp = stepNode2.getAttributes().getNamedItem("timeStamp").getNodeValue();
                    testcaseStepComment = CTextUtils.unescapeAttributeString(stepNode2.getAttributes()
                            .getNamedItem("message").getNodeValue());
                }

                if (testcaseStepResults == null) {
                    testcaseStepResults = new HashMap();
                    testcaseStepResults.put(Integer.valueOf(i), Short.valueOf(testcaseStepResult));
                    launcher.hashmapAlreadyExecutedTestcaseStepResults.put(testcaseId,
                            testcaseStepResults);
                    testcaseStepComments = new HashMap();
                    testcaseStepComments.put(Integer.valueOf(i), (testcaseStepComment != null && !testcaseStepComment.trim()
                            .equals("")) ? testcaseStepComment : AppSettings.applicationConfigBackup.getCommentsTemplate());
                    launcher.hashmapAlreadyExecutedTestcaseStepComments.put(testcaseId,
                            testcaseStepComments);
                    testcaseStepTimestamps = new HashMap();
                    testcaseStepTimestamps
                                .put(Integer.valueOf(i), testcaseStepTimestamp == null ? "" : testcaseStepTimestamp);
                    launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.put(testcaseId,
                            testcaseStepTimestamps);
                } else {
                    testcaseStepResults.put(Integer.valueOf(i), Short.valueOf(testcaseStepResult));
                    testcaseStepComments.put(Integer.valueOf(i), (testcaseStepComment != null && !testcaseStepComment.trim()
                            .equals("")) ? testcaseStepComment : AppSettings.applicationConfigBackup.getCommentsTemplate());
                    testcaseStepTimestamps
                                .put(Integer.valueOf(i), testcaseStepTimestamp == null ? "" : testcaseStepTimestamp);
                }

                rowBackground = ManualLauncherUtils.resultColor(testcaseStepResult);
            } else if (hasResults) {
                if (testcaseStepResults == null) {
                    testcaseStepResults = new HashMap();
                    testcaseStepResults.put(Integer.valueOf(i), Short.valueOf((short) 0));
                    launcher.hashmapAlreadyExecutedTestcaseStepResults.put(testcaseId,
                            testcaseStepResults);
                    testcaseStepComments = new HashMap();
                    testcaseStepComments.put(Integer.valueOf(i), "");
                    launcher.hashmapAlreadyExecutedTestcaseStepComments.put(testcaseId,
                            testcaseStepComments);
                    testcaseStepTimestamps = new HashMap();
                    testcaseStepTimestamps.put(Integer.valueOf(i), "");
                    launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.put(testcaseId,
                            testcaseStepTimestamps);
                } else {
                    testcaseStepResults.put(Integer.valueOf(i), Short.valueOf((short) 0));
                    testcaseStepComments.put(Integer.valueOf(i), "");
                    testcaseStepTimestamps.put(Integer.valueOf(i), "");
                }
            }

            JLabel indexLabel = new JLabel("" + (i + 1));

            if (!readOnly) {
                indexLabel.setOpaque(true);
                indexLabel.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
            }

            indexLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
            indexLabel.setVerticalAlignment(JLabel.TOP);
            indexLabel.setBorder(borderIndexCell);
            gridPanel.add(indexLabel, cellConstraints);

            String keyToDml = CTextUtils.unescapeAttributeString(stepNode.getAttributes().getNamedItem("description")
                    .getNodeValue());

            // Images are downloaded only for an editable grid without results. Read-only and
            // results views skip the download.
            if (!readOnly && !hasResults) {
                ErrorHandler2.downloadPseudoHtmlImages(keyToDml);
            }

            // Wraps the pseudo-HTML, converted by pseudoHtmlToHtml, in a full HTML page whose head
            // holds the application CSS scaled to the current scale factor and font size.
            JEditorPane upperTextPane = new JEditorPane("text/html", "<html>" + "<head>"
                    + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                            IConstantsStyle.CSS) + "</head>" + "<body>"
                    + CConversionUtils.pseudoHtmlToHtml(keyToDml, true, false, true)
                    + "</body>" + "</html>");

            if (hasResults) {
                upperTextPane.setOpaque(true);
                upperTextPane.setBackground(rowBackground);
                // With results, the step launchers keep this step pane keyed as the result panels
                // are: "testcaseId-index" for tabular, the bare index for tree.
                if (launcher instanceof com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) {
                    launcher.hashmapTestcaseIdStepIndexStepPanel.put(testcaseId + "-" + i, upperTextPane);
                } else if (launcher instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) {
                    launcher.hashmapStepIndexStepPanel.put(Integer.valueOf(i), upperTextPane);
                }
            } else if (readOnly) {
                upperTextPane.setOpaque(false);
            } else {
                upperTextPane.setOpaque(true);
                upperTextPane.setBackground(IConstantsStyle.COLOR_PROCEDURE_BG);
            }

            upperTextPane.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
            // Places the caret at the start of the text.
            upperTextPane.setCaretPosition(0);
            // Not editable but still enabled. Swing's HTML editor kit fires hyperlink events only
            // when the pane is not editable, which the listener below depends on.
            upperTextPane.setEditable(false);
            upperTextPane.setEnabled(true);
            upperTextPane.setBorder(borderStepPane);
            // Replaces the pane's default transfer handler with a DisabledTransferHandler.
            upperTextPane.setTransferHandler(new DisabledTransferHandler());
            upperTextPane.addHyperlinkListener(new StepHyperlinkListener(this));
            gridPanel.add(upperTextPane, cellConstraints);

            StringBuffer lowerResultsTemp = new StringBuffer();
            NodeList childNodes = CXmlDocumentFactory.getNodeObjListFromXPath(stepNode,
                    ".//object[@type='check']");

            for (int j = 0; j < childNodes.getLength(); j++) {
                lowerResultsTemp.append(CTextUtils.unescapeAttributeString(childNodes.item(j).getAttributes()
                        .getNamedItem("description").getNodeValue()));

                if (j < childNodes.getLength() - 1) {
                    lowerResultsTemp.append("\n");
                }
            }

            String lowerResults = lowerResultsTemp.toString();

            if (!readOnly && !hasResults) {
                ErrorHandler2.downloadPseudoHtmlImages(lowerResults);
            }

            JEditorPane lowerTextPane = new JEditorPane("text/html", "<html>" + "<head>"
                    + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                            IConstantsStyle.CSS) + "</head>" + "<body>"
                    + CConversionUtils.pseudoHtmlToHtml(lowerResults, true, false, true)
                    + "</body>" + "</html>");

            if (hasResults) {
                lowerTextPane.setOpaque(true);
                lowerTextPane.setBackground(rowBackground);
                if (launcher instanceof com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) {
                    launcher.hashmapTestcaseIdStepIndexCheckPanel.put(testcaseId + "-" + i, lowerTextPane);
                } else if (launcher instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) {
                    launcher.hashmapStepIndexCheckPanel.put(Integer.valueOf(i), lowerTextPane);
                }
            } else if (readOnly) {
                lowerTextPane.setOpaque(false);
            } else {
                lowerTextPane.setOpaque(true);
                lowerTextPane.setBackground(IConstantsStyle.COLOR_PROCEDURE_BG);
            }

            lowerTextPane.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
            lowerTextPane.setCaretPosition(0);
            lowerTextPane.setEditable(false);
            lowerTextPane.setEnabled(true);
            lowerTextPane.setBorder(borderCheckPane);
            lowerTextPane.setTransferHandler(new DisabledTransferHandler());
            // Check panes use HyperlinkOpener4, while step panes use StepHyperlinkListener.
            lowerTextPane.addHyperlinkListener(new HyperlinkOpener4(this));
            gridPanel.add(lowerTextPane, cellConstraints);

            // Builds the same result cell as the edit path, with the same form structure, focus
            // listener choice and launcher registration.
            if (hasResults) {
                JPanel buttonPanelTop = ManualLauncherUtils.resultButtonPanelWithIds(testcaseId, i, actionListener,
                        launcher);
                Node resultNode = CXmlDocumentFactory
                        .createXMLDoc(
                        		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form><formItem type=\"html\" id=\"1\" name=\"\" value=\"\" readOnly=\"false\" mode=\"edit\" condensed=\"true\"><![CDATA["
                                + ((testcaseStepComment != null && !testcaseStepComment.trim().equals("")) ? testcaseStepComment : AppSettings.applicationConfigBackup.getCommentsTemplate())
                                + "]]></formItem></form>")
                        .getFirstChild();
                FormPanel resultPanelBottom = new FormPanel(null, null, resultNode);
                JPanel resultEditorPanel = resultPanelBottom.getRootPanel();
                resultEditorPanel.setOpaque(false);
                resultEditorPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
                JScrollPane resultEditorScroller = (JScrollPane) resultEditorPanel.getComponent(0);
                resultEditorScroller.setBorder(BorderFactory.createEmptyBorder());
                JPanel resultViewPort = (JPanel) ((JViewport) resultEditorScroller.getComponent(0))
                        .getComponent(0);
                resultViewPort.remove(0);
                resultViewPort.setBorder(BorderFactory.createEmptyBorder());
                ((JPanel) resultPanelBottom.getItem(1).getComponent()).setBorder(BorderFactory.createEmptyBorder());
                PseudoHtmlEditor editor = (PseudoHtmlEditor) resultPanelBottom.getItem(1).getCore();
                editor.getComponent().setBorder(BorderFactory.createEmptyBorder());

                if (launcher instanceof CLauncherImpl) {
                    CGuiFocusListener cGuiFocusListener = new CGuiFocusListener((CLauncherImpl) launcher,
                            testcaseId);
                    editor.getTextPane().addFocusListener(cGuiFocusListener);
                } else if (launcher instanceof com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) {
                    CGuiFocusListener_Step cGuiFocusListener = new CGuiFocusListener_Step(
                            (com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) launcher, testcaseId, i);
                    editor.getTextPane().addFocusListener(cGuiFocusListener);
                } else if (launcher instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) {
                    com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step cGuiFocusListener = new com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step(
                            (com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) launcher, testcaseId, i);
                    editor.getTextPane().addFocusListener(cGuiFocusListener);
                }

                JPanel stepResultPanel = ManualLauncherUtils.resultPanel(buttonPanelTop, resultPanelBottom,
                        testcaseStepResult);
                stepResultPanel.setOpaque(true);
                stepResultPanel.setBackground(rowBackground);
                gridPanel.add(stepResultPanel, "growy, pushy");

                if (launcher instanceof com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) {
                    launcher.hashmapTestcaseIdStepIndexResultPanel
                                .put(testcaseId + "-" + i, stepResultPanel);
                        launcher.hashmapTestcaseIdStepIndexCommentTextPane.put(testcaseId + "-"
                                + i, editor.getTextPane());
                } else if (launcher instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) {
                        launcher.hashmapStepIndexResultPanel.put(Integer.valueOf(i), stepResultPanel);
                        launcher.hashmapStepIndexCommentTextPane.put(Integer.valueOf(i),
                                editor.getTextPane());
                }
            }
        }
        
    }
    
    /**
     * Captures the current XML before tearing down the view, then rebuilds the edit layout from
     * it. The step XML argument is null, so the rebuilt grid reads no statuses.
     */
    public void switchToEdit() {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[tree fact     ]  ",
                "switching to edit mode...");

        // getTitle reads the edit panes if an edit layout was built earlier, otherwise it returns
        // originalXml.
        currentXml = getTitle();

        Node guidNode = CXmlDocumentFactory.createXMLDoc(currentXml).getFirstChild();

        this.displayMode = 1;

        mainPanel.remove(contentPanel);
        // Clearing paneToIndex keeps the step count in focusGained at size()/2. The step and check
        // pane maps are not cleared; the new build overwrites keys 1 to n.
        paneToIndex.clear();
        initEditLayout(guidNode, null);
        // An empty grid gives no pane to focus, so the insert buttons are enabled here, as in the
        // constructor.
        if (stepCount == 0 && toolbar != null) {
        	toolbar.getInsertBeforeButton().setEnabled(true);
        	toolbar.getInsertAfterButton().setEnabled(true);
        }
        mainPanel.add(contentPanel, BorderLayout.CENTER);

        // Components were removed and added on a container that may already be showing, so layout
        // and painting are requested explicitly.
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * Captures the current XML and rebuilds the read-only layout from it. paneToIndex and built
     * keep their values from the last edit layout.
     */
    public void switchToView() {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[tree fact     ]  ",
                "switching to view mode...");

        currentXml = getTitle();

        Node guidNode = CXmlDocumentFactory.createXMLDoc(currentXml).getFirstChild();

        this.displayMode = 2;

        mainPanel.remove(contentPanel);
        initViewLayout(guidNode, null);
        mainPanel.add(contentPanel, BorderLayout.CENTER);
        
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * Once an edit layout exists, rebuilds the step XML from the panes for numbers 1 to the map
     * size, in order. Each step gets one checks element with operator 0 holding a single check.
     * That check contains the check pane's whole text, so several checks loaded one per line are
     * written back as one check holding that newline-joined text.
     */
    @Override
    public String getTitle() {
        if (built) {
        	StringBuffer buf = new StringBuffer();
            buf.append(XmlNodeDecoder.rootOpenTag());

            // Runs from 1 through size() inclusive. A missing number inside that range would fail
            // at the cast and getText call.
            for (int i = 1; i < indexToStepPane.size() + 1; i++) {
                String description = ((JTextPane) indexToStepPane.get(Integer.valueOf(i))).getText();
                buf.append(XmlNodeDecoder.stepOpenTag(description));

                String results = ((JTextPane) indexToCheckPane.get(Integer.valueOf(i))).getText();
                buf.append(XmlNodeDecoder.checksOpenTag());
                buf.append(XmlNodeDecoder.operatorOpenTag(new Operator((short) 0)));
                buf.append(XmlNodeDecoder.checkTag(results));
                buf.append(XmlNodeDecoder.operatorCloseTag());
                buf.append(XmlNodeDecoder.checksCloseTag());
                buf.append(XmlNodeDecoder.stepCloseTag());
            }

            buf.append(XmlNodeDecoder.rootCloseTag());
            return buf.toString();
        }

        // Before any edit layout is built, the panes cannot have changed, so the loaded XML is
        // returned as is.
        return originalXml;
    }
    
    public JTextPane getFocusedPane() {
    	return focusedPane;
    }    
    
    /**
     * The five toggles delegate to StepEditorUtils for the given toolbar, which is always the step
     * toolbar in this class.
     */
    public void setMoveUpEnabled(FilterPanel fM, boolean enabled) {
        StepEditorUtils.setMoveUpEnabled(fM, enabled);
    }

    public void setMoveDownEnabled(FilterPanel fM, boolean enabled) {
        StepEditorUtils.setMoveDownEnabled(fM, enabled);
    }

    public void setDeleteEnabled(FilterPanel fM, boolean enabled) {
        StepEditorUtils.setDeleteEnabled(fM, enabled);
    }

    public void setInsertBeforeEnabled(FilterPanel fM, boolean enabled) {
        StepEditorUtils.setInsertBeforeEnabled(fM, enabled);
    }

    public void setInsertAfterEnabled(FilterPanel fM, boolean enabled) {
        StepEditorUtils.setInsertAfterEnabled(fM, enabled);
    }

    /**
     * Works on the focused step given by currentStep. The maps and grid are passed by reference so
     * the helper can reorder rows and renumber the map entries.
     */
    public void moveStepUp() {
        StepEditorUtils.moveStepUp(gridPanel, currentStep, toolbar,
                paneToIndex, indexToStepPane, indexToCheckPane, cellConstraints);
    }

    public void moveStepDown() {
        StepEditorUtils.moveStepDown(gridPanel, currentStep, toolbar,
                paneToIndex, indexToStepPane, indexToCheckPane, cellConstraints);
    }

    /**
     * Also receives this panel, the row borders, the edit toolbar and the cell constraints, so a
     * new row looks like and behaves like the rows addStepRows creates.
     */
    public void insertStepBefore() {
        StepEditorUtils.insertStepBefore(gridPanel, currentStep, toolbar,
                paneToIndex, indexToStepPane, indexToCheckPane, this, borderIndexCell,
                borderStepCell, borderCheckCell, editToolbar, cellConstraints);
    }

    public void insertStepAfter() {
        StepEditorUtils.insertStepAfter(gridPanel, currentStep, toolbar,
                paneToIndex, indexToStepPane, indexToCheckPane, this, borderIndexCell, borderStepCell,
                borderCheckCell, editToolbar, cellConstraints);
    }

    /**
     * After a removal that leaves only the three header components, currentStep is reset to 0.
     */
    public void removeStepRows() {
        StepEditorUtils.removeStepRow(gridPanel, currentStep, toolbar,
                paneToIndex, indexToStepPane, indexToCheckPane);

        if (gridPanel.getComponentCount() == 3) {
            currentStep = 0;
        }
    }

    /**
     * Handles the two editor-type radio buttons. Any other source only prints an error with the
     * current step.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();

        if (source instanceof IconRadioButton) {
            // Choosing Tree saves the current grid as HTML steps under editor mode 1. Then the
            // parent reloads its procedure and revisions, so the tree editor replaces this panel's
            // content.
            if (source == treeModeButton) {
                editMode = 1;
                currentXml = getTitle();
                currentXml = StepEditorUtils.stepsToHtml(currentXml);
                saveResults();                                        

                if (parent instanceof TestcaseDetailsPanel) {
                    ((TestcaseDetailsPanel) parent).reloadProcedure();
                    ((TestcaseDetailsPanel) parent).reloadRevisions();
                } else if (parent instanceof CaseNode) {
                    ((CaseNode) parent).reloadProcedure();
                    ((CaseNode) parent).reloadRevisions();
                }

            } else if (source == gridModeButton) {
                // Choosing Grid only records the mode. Nothing is saved or reloaded.
                editMode = 2;
            }
        } else {
            System.err.println("ERROR! something happened at step number " + currentStep);
        }
    }

    /**
     * Records the focused pane and refreshes its undo and redo buttons. It highlights the row's
     * step and check panes, then enables the move buttons according to the row's position.
     */
    @Override
    public void focusGained(FocusEvent evt) {
    	if (evt.getComponent() instanceof JTextPane) {
    		this.focusedPane = (JTextPane) evt.getComponent();
    		AbstractDocument doc = (AbstractDocument) focusedPane.getDocument(); 
    		try {
    			// The first undoable edit listener is assumed to be the UndoRedoListener added in
    			// addStepRows. When the plugin is absent there is none, and the exception is
    			// caught and logged.
    			UndoRedoListener lst = (UndoRedoListener)doc.getUndoableEditListeners()[0];
    			lst.updateUndoRedoState();
    		} catch (Exception e) {
    			System.err.println("no undoableEditListener detected!");
    		}
    	}
        // Offsets assume three grid components per row after three header cells. For step 2, the
        // step pane is component 7 and the check pane component 8.
        this.currentStep = ((Integer) paneToIndex.get(evt.getComponent())).intValue();
        // set background color for selected step
        gridPanel.getComponent(3 * currentStep + 1).setBackground(
                IConstantsStyle.COLOR_LIGHT_GREEN);
        gridPanel.getComponent(3 * currentStep + 2).setBackground(
                IConstantsStyle.COLOR_LIGHT_GREEN);
        
        // paneToIndex holds two panes per step, so size()/2 is the step count. With 5 steps: step
        // 1 can only move down, step 5 only up, steps 2 to 4 both ways. A single step cannot move
        // at all.
        if (currentStep == 1 && currentStep < paneToIndex.size() / 2) { // special case: first and not single step
            setMoveUpEnabled(toolbar, false);
            setMoveDownEnabled(toolbar, true);
        } else if (currentStep > 1 && currentStep == paneToIndex.size() / 2) {
            setMoveUpEnabled(toolbar, true);
            setMoveDownEnabled(toolbar, false);
        } else if (currentStep == 1 && currentStep == paneToIndex.size() / 2) {
            setMoveUpEnabled(toolbar, false);
            setMoveDownEnabled(toolbar, false);
        } else {
        	setMoveUpEnabled(toolbar, true);
        	setMoveDownEnabled(toolbar, true);
        }

        // Delete and both inserts are enabled whenever any row has focus.
        setDeleteEnabled(toolbar, true);
        setInsertBeforeEnabled(toolbar, true);
        setInsertAfterEnabled(toolbar, true);
    }

    /**
     * Restores white on the step and check panes of currentStep, which is still the row of the
     * pane losing focus, since focusGained for the next pane runs afterwards.
     */
    @Override
    public void focusLost(FocusEvent evt) {
        // reset background color for selected step
        gridPanel.getComponent(3 * currentStep + 1).setBackground(
                (currentStep % 2 == 1 ? IConstantsStyle.COLOR_WHITE : IConstantsStyle.COLOR_WHITE));
        gridPanel.getComponent(3 * currentStep + 2).setBackground(
                (currentStep % 2 == 1 ? IConstantsStyle.COLOR_WHITE : IConstantsStyle.COLOR_WHITE));
    }
    
    /**
     * The edit toolbar's template is the pseudo-HTML help page built by PseudoHtmlEditor.
     */
    private String getTemplate() {
        return PseudoHtmlEditor.buildHelpHtml();
    }

	/**
	 * The ReportView label getters return the grid's column headers: the steps header as the
	 * status label, the checks header as the count label, and the results header as the detail
	 * label. The results header is null when results are not shown.
	 */
	@Override
	public JLabel getStatusLabel() {
		return stepsHeader;
	}

	@Override
	public JLabel getCountLabel() {
		return checksHeader;
	}

	@Override
	public JLabel getDetailLabel() {
		return resultsHeader;
	}

	/**
	 * Returns the step toolbar, which is null until an edit layout has been built.
	 */
	@Override
	public FilterPanel getModel() {
		return toolbar;
	}

	/**
	 * Null unless the editor-type toggle was allowed.
	 */
	@Override
	public ControlBar getControlBar() {
		return extraControls;
	}

	/**
	 * Returns editMode, 2 unless the tree editor button was chosen.
	 */
	@Override
	public short getViewType() {
		return editMode;
	}

	/**
	 * Captures the grid as XML and saves it as a new revision.
	 */
	@Override
	public void onSubmit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp case tp  ]  ",
                "submit pressed");
        currentXml = getTitle();
        saveResults();
	}
	
	/**
	 * Stores currentXml as a new content revision for the owning test case or reusable case. It
	 * re-points the case at it, moves the case tag, copies linked attributes, then logs a change
	 * and reloads revisions. When any step returns a failure code, the session is cleared, the
	 * selection reset, and the remaining steps skipped. originalXml is then left as it was.
	 */
	private void saveResults() {
        // For a TestcaseDetailsPanel, the tab's steps and expected-result values are passed as the
        // type and operation arguments.
        if (this.parent instanceof TestcaseDetailsPanel) {
            String type = ((TestcaseDetailsPanel) this.parent).getDetailsTab().getSteps();
            String operation = ((TestcaseDetailsPanel) this.parent).getDetailsTab().getExpectedResult();
            int nextRevisionNumber = 1;
            String linkId = null;

            // The stored revision number is read as text. For example "4" gives a new revision
            // "5". A non-numeric value falls back to 1, giving revision "2". Because linkId is
            // read after the parse, that fallback also leaves linkId null, so no attributes are
            // copied.
            try {
                nextRevisionNumber = Integer.parseInt(ServiceLocator.getReader().getTestcaseRevision(
                        testcaseId + ""));
                linkId = ServiceLocator.getReader().getTestcaseAttributesLink(testcaseId + "");
            } catch (NumberFormatException e) {
            	nextRevisionNumber = 1;
            }

            // The editor mode is stored with the content, so a save from the tree button records
            // "1" and a grid submit "2".
            int newRevisionId = ServiceLocator.getInserter().insertTestcaseContent("table_case_data",
                    this.currentXml, type, operation, this.editMode + "",
                    (nextRevisionNumber + 1) + "");

            // A zero or negative id means the insert failed.
            if (newRevisionId <= 0) {
                AppSettings.currentSession = null; 
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }

            // Only a negative result counts as failure here, while the insert and tag steps also
            // reject zero.
            if (ServiceLocator.getInserter().reaffectTestcaseContent(testcaseId + "",
                    newRevisionId + "") < 0) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }

            // done is never reassigned, so the change record below is written on every save that
            // reaches it.
            int done = 1;

            if (ServiceLocator.getInserter().moveCaseTag(testcaseId + "",
                    newRevisionId + "") <= 0) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }

            // Attributes are copied to the new revision with type code 7 only when the case has an
            // attributes link.
            if (linkId != null) {
                if (CopyHelper.insertAttributes((short) 7, linkId, newRevisionId + "") < 0) {
                    AppSettings.currentSession = null;
                    AppSettings.contentPanel.selectNode(false, null, false);
                    return;
                }
            }
            
            // Updating originalXml makes getSelectedNodes report no pending change for the saved
            // content.
            originalXml = this.currentXml;

            // The change entry carries the current timestamp, the user id, the code "50" and a
            // message naming the new revision, for example r5.
            if (done != 0) {
                Calendar cal = CCalendarUtils.getTimezonedInstance();
                ServiceLocator.getInserter().insertChange("7", testcaseId + "",
                        CCalendarUtils.calendarToString(cal), AppSettings.currentUserId + "",
                        "50", "(for more details, check revision r" + (nextRevisionNumber + 1) + ")");
                // The owner panel is cast without a check. This branch runs only when the parent
                // is a TestcaseDetailsPanel.
                TestcaseDetailsPanel detailsPanel = (TestcaseDetailsPanel) getOwnerPanel();
                detailsPanel.reloadRevisions();

                // The change list is reloaded only for users with permission 103.
                if (AppSettings.hasPermission(103)) {
                    detailsPanel.reloadChanges();
                }
            }
        } else if (this.parent instanceof CaseNode) {
            // For a CaseNode, the tab's assignee and priority are passed as the type and operation
            // arguments. Revisions use the rcase table and reader calls, and attribute and change
            // records use code 38.
            String type = ((CaseNode) this.parent).getDetailsTab().getAssignee();
            String operation = ((CaseNode) this.parent).getDetailsTab().getPriority();
            int nextRevisionNumber = 1;
            String linkId = null;

            try {
                nextRevisionNumber = Integer.parseInt(ServiceLocator.getReader().getRCaseRevision(
                        testcaseId + ""));
                linkId = ServiceLocator.getReader().getRCaseAttributesLink(testcaseId + "");
            } catch (NumberFormatException e) {
            	nextRevisionNumber = 1;
            }

            int newRevisionId = ServiceLocator.getInserter().insertTestcaseContent("table_rcase_data",
                    this.currentXml, type, operation, this.editMode + "",
                    (nextRevisionNumber + 1) + "");

            if (newRevisionId <= 0) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }

            // As in the test case branch, only a negative result from this re-pointing step counts
            // as failure.
            if (ServiceLocator.getInserter().reaffectReusableTestcaseContent(testcaseId + "",
                    newRevisionId + "") < 0) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }

            int done = 1;

            if (ServiceLocator.getInserter().moveRcaseTag(testcaseId + "",
                    newRevisionId + "") <= 0) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }

            if (linkId != null) {
                if (CopyHelper.insertAttributes((short) 38, linkId,
                        newRevisionId + "") < 0) {
                    AppSettings.currentSession = null;
                    AppSettings.contentPanel.selectNode(false, null, false);
                    return;
                }
            }

            // Keeps getSelectedNodes in step with the saved content, as in the test case branch.
            originalXml = currentXml;

            if (done != 0) {
                Calendar cal = CCalendarUtils.getTimezonedInstance();
                ServiceLocator.getInserter().insertChange("38", testcaseId + "",
                        CCalendarUtils.calendarToString(cal), AppSettings.currentUserId + "",
                        "50", "(for more details, check revision r" + (nextRevisionNumber + 1) + ")");
                CaseNode node = (CaseNode) getOwnerPanel();
                node.reloadRevisions();

                if (AppSettings.hasPermission(103)) {
                    node.reloadChanges();
                }
            }
        }
	}
	
	/**
	 * Returns a set holding the current step XML when it differs from originalXml, otherwise an
	 * empty set. After refresh has been called, it always returns an empty set.
	 */
	@Override
	public HashSet getSelectedNodes() {
		HashSet ids = new HashSet();
		
		if (! modified) {
			String newContent = getTitle();
			if (! originalXml.equals(newContent)) {
				ids.add(newContent);
			}
		}
		
		return ids;
	}

    /**
     * Sets modified, which stops getSelectedNodes from reporting further changes.
     */
    @Override
    public void refresh() {
    	this.modified = true;
    }
        
}
