/*
 * Shows a test case procedure as a grid with one numbered row per step, holding a step text pane
 * and a check text pane, plus a fourth column of result buttons and a comment editor when results
 * are shown. The constructor decodes displayMode into the readOnly, showResults, hideToolbar and
 * compactMode flags and parses the procedure XML and any saved run XML. buildPanel then creates
 * the toolbar and the MigLayout grid, and populateSteps fills the grid and registers panes and
 * saved results in the launcher's shared maps. While editing, focusGained records the focused row
 * in currentStep, and the toolbar's move, insert and delete operations pass it to StepEditorUtils
 * together with the three maps that tie panes to rows. getTitle serializes the panes back to
 * procedure XML, which submit and the switch to the tree editor store as a new revision through
 * submitTestcase; getSelectedNodes hands out changed XML only until refresh marks it as sent.
 */
package acme;

import com.inet.jortho.SpellChecker;
import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xcommon.CPseudoHtmlDocument;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xlauncher.tabular_manual.CGuiFocusListener;
import com.zenrano.xlauncher.tabular_step_manual.CGuiFocusListener_Step;
import com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl;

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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Acts as the ActionListener of the two editor-type radio buttons and as the FocusListener of
 * every step and check pane, so one instance tracks the focused row for the whole grid.
 */
public final class PlainProcedurePanel extends BasePanel implements ReportView, ActionListener, FocusListener  {
    /**
     * Static, so every instance shares it: each constructor overwrites it, and populateSteps and
     * the StepEditorUtils calls use whatever the most recently constructed panel set; with grid
     * autowrap enabled it adds a width constraint to each cell, otherwise cells only grow
     * vertically.
     */
    public static String layoutConstraint;

    private JPanel contentPanel;
    /**
     * Created in buildPanel and passed to StepEditorUtils, which enables or disables its move,
     * insert and delete buttons.
     */
    private FilterPanel toolbar;

    /**
     * Created only when the panel is editable, so it stays null otherwise and getControlBar then
     * returns null.
     */
    private ControlBar bottomPanel = null;

    /**
     * Header labels of the grid; they are also handed out by getStatusLabel, getCountLabel and
     * getDetailLabel, and the results one stays null unless showResults is set.
     */
    private JLabel idHeaderLabel;
    private JLabel stepsHeaderLabel;
    private JLabel checksHeaderLabel;
    private JLabel resultsHeaderLabel;

    /**
     * 0 is the editable grid with toolbar; 1 is read-only without toolbar; 2 is read-only compact;
     * 3 shows results without toolbar; 4 shows results compact; any other value is read-only only.
     */
    private final short displayMode;

    /**
     * Must be non-null in modes 3 and 4, because populateSteps reads and writes its maps without a
     * null check whenever results are shown.
     */
    private final CManualLauncher launcher;
    /**
     * Handed to each row's result button panel, so button clicks go to the caller rather than to
     * this panel.
     */
    private final ActionListener actionListener;

    /**
     * Saved run XML exactly as given; the constructor parses it only in the results modes.
     */
    private final String xmlContent;
    /**
     * Components sit in row-major order: the header row takes indices 0 to 2 in the three-column
     * layout, so 1-based row r has its id label at 3r, its step pane at 3r+1 and its check pane at
     * 3r+2.
     */
    JPanel stepsPanel;

    /**
     * Both stay null unless the panel is editable, since only that branch of the constructor
     * creates them.
     */
    private IconRadioButton treeEditorButton;
    private IconRadioButton gridEditorButton;

    /**
     * Each cell draws only the edges its neighbours do not, so cells placed with zero gap share
     * single grid lines: the "#" header draws all four sides, row labels skip the top, and the
     * panes draw only right and bottom edges.
     */
    Border borderAllSides = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1,1,1,1,UIManager.getColor("Table.gridColor")), BorderFactory.createEmptyBorder(2,2,2,2));
    Border borderNoTop = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,1,1,1,UIManager.getColor("Table.gridColor")), BorderFactory.createEmptyBorder(2,2,2,2));
    Border borderNoLeft = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1,0,1,1,UIManager.getColor("Table.gridColor")), BorderFactory.createEmptyBorder(2,2,2,2));
    Border borderNoTopLeft = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,0,1,1,UIManager.getColor("Table.gridColor")), BorderFactory.createEmptyBorder(2,2,2,2));
    /**
     * Unlike the other borders it has no inner padding, so the checks and results headers sit
     * flush against their lines.
     */
    Border borderHeader = BorderFactory.createMatteBorder(1,0,1,1,UIManager.getColor("Table.gridColor"));
    Border borderInner = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,0,1,1,UIManager.getColor("Table.gridColor")), BorderFactory.createEmptyBorder(2,2,2,2));

    /**
     * Maps each step pane and each check pane to its 1-based row, so it holds two entries per row
     * and size()/2 is the row count that focusGained relies on.
     */
    HashMap componentIndexMap = new HashMap();
    /**
     * Row number to step pane and row number to check pane; getTitle walks both by key from 1 to
     * size(), so the keys have to stay contiguous.
     */
    HashMap stepPaneMap = new HashMap();
    HashMap checkPaneMap = new HashMap();

    /**
     * 1-based row of the pane that last gained focus; -1 until a focus event happens, and
     * deleteStep sets it to 0 once only the header row is left.
     */
    int currentStep = -1;
    /**
     * Number of step objects read from the XML in populateSteps; nothing in this class updates it
     * when rows are inserted or deleted.
     */
    int stepCount = 0;

    /**
     * The XML passed in; getSelectedNodes reports content only when the serialized grid differs
     * from it as a string.
     */
    private final String originalXml;
    /**
     * Filled just before each submitTestcase call, which stores it as the new revision's content.
     */
    private String currentXml;

    /**
     * Key into every launcher map; string keys combine it with the 0-based step index.
     */
    int testcaseId  = -1;

    /**
     * 2 for the grid editor (the default) and 1 for the tree editor; it is stored with each
     * revision and returned by getViewType.
     */
    short editorType  = 2;

    private boolean showResults = false;
    private boolean readOnly = false;
    private boolean hideToolbar = false;
    private boolean compactMode = false;
    private boolean hasSavedSteps = false;
    /**
     * True only when saved run results exist and either their count matches the step count or the
     * test case's initial status is not 0.
     */
    private boolean useSavedResults = false;
    private boolean editable;
    /**
     * Set by refresh; once true, getSelectedNodes returns an empty set.
     */
    private boolean submitted = false;

    /**
     * Convenience constructors use displayMode 0 and a null launcher, so they build only the
     * editing grid, never the results column.
     */
    public PlainProcedurePanel(ResultsTabsPanel parent, int testcaseId, String xmlDoc)  {
        this(parent, testcaseId, xmlDoc, true);
    }

    public PlainProcedurePanel(ResultsTabsPanel parent, int testcaseId, String xmlDoc, boolean isEditable) {
        this(parent, testcaseId, xmlDoc, isEditable, (short) 0, null, null, null);
    }

    /**
     * Runs in this order: decode the mode flags, parse the XML, build the editor-type bar, build
     * the grid through buildPanel, then assemble mainPanel around contentPanel.
     */
    public PlainProcedurePanel(ResultsTabsPanel parent, int newTestcaseId, String xmlDoc, boolean isEditable, short aDisplayMode, CManualLauncher aLauncher, ActionListener anActionListener, String someContent)  {
        super(parent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp case tp  ]  ", "disp panel list constructed");

        // Set before buildPanel because populateSteps passes this static constraint to every cell
        // it adds.
        if (AppSettings.applicationConfigBackup.isGridEditorAutowrapEnabled()) {
        	layoutConstraint = "width min(100, 100%), growy";
        } else {
            layoutConstraint = "growy";
        }

        editable = isEditable;

        //it takes precedence over 'isEditable'
        if (parent instanceof TestcaseDetailsPanel && ((TestcaseDetailsPanel)parent).nodeInfo.isLocked()) {
        	// Locking wins even when isEditable is true: the panes become non-editable and no
        	// editor-type bar or button bar is built.
        	editable = false;
        }

        testcaseId = newTestcaseId;
        displayMode = aDisplayMode;
        launcher = aLauncher;
        actionListener = anActionListener;
        xmlContent = someContent;

        // For example, mode 3 sets showResults, readOnly and hideToolbar but not compactMode,
        // while mode 0 clears all four.
        showResults = displayMode == 3 || displayMode == 4;
        readOnly = displayMode != 0;  //all other modes are read-only
        hideToolbar = displayMode == 1 || displayMode == 3;
        compactMode = displayMode == 2 || displayMode == 4;

        Node savedXmlNode = null;
        if (showResults) {
	        // Saved results are parsed only in the results modes and only from non-empty content;
	        // hasSavedSteps then depends on the parse yielding a first child.
	        if (someContent != null && someContent.length() > 0) {
	            savedXmlNode = CXmlDocumentFactory.createXMLDoc(someContent).getFirstChild();

	            if (savedXmlNode != null) {
	                hasSavedSteps = true;
	            }
	        }
        }

        originalXml = xmlDoc;
        // The document's first child is the root that populateSteps queries with a relative XPath
        // for step objects.
        Node node = CXmlDocumentFactory.createXMLDoc(xmlDoc).getFirstChild();

        JPanel editorTypePanel = new JPanel(new BorderLayout());
        editorTypePanel.setOpaque(false);
        editorTypePanel.setBorder(BorderFactory.createEmptyBorder());

        if (editable) {
            ButtonGroup buttonGroup = new ButtonGroup();
            treeEditorButton = new IconRadioButton(AppSettings.localization.getTerm("label.Tree_editor_type"));
            treeEditorButton.setEnabled(true);
            treeEditorButton.setContentAreaFilled(false);
            treeEditorButton.setSelected(false);
            // The ButtonGroup makes the two buttons exclusive, and both report to actionPerformed,
            // which tells them apart by identity.
            treeEditorButton.addActionListener(this);
            buttonGroup.add(treeEditorButton);

            gridEditorButton = new IconRadioButton(AppSettings.localization.getTerm("label.Grid_editor_type"));
            // The grid button starts selected because this panel is the grid editor, but it stays
            // disabled unless a plugin version is registered under that key.
            gridEditorButton.setEnabled(AppSettings.pluginVersions.get("ZENRANO_ALM") != null);
            gridEditorButton.setSelected(true);
            gridEditorButton.setContentAreaFilled(false);
            gridEditorButton.addActionListener(this);
            buttonGroup.add(gridEditorButton);

            //build editor type panel
            JPanel buttonGroupPanel = new JPanel(new GridLayout(1,2));
            buttonGroupPanel.setOpaque(false);
            buttonGroupPanel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("label.Editor_type") + " "));
            buttonGroupPanel.add(treeEditorButton);
            buttonGroupPanel.add(gridEditorButton);

            //build warning label
            JLabel warningLabel = null;

            // The warning appears only when the parent's auth status (for TestcaseDetailsPanel) or
            // folder value (for CaseNode) equals "1", ignoring case.
            if (parent instanceof TestcaseDetailsPanel) {
                if (((TestcaseDetailsPanel)parent).getDetailsTab().getAuthStatus().equalsIgnoreCase("1")) {
                    warningLabel = new JLabel("<html><body>" + AppSettings.localization.getTerm("warning.content.Testcase_already_implemented") + "</body></html>");
                    warningLabel.setForeground(IConstantsStyle.COLOR_DARK_RED);
                }
            } else if (parent instanceof CaseNode) {
                if (((CaseNode)parent).getDetailsTab().getFolder().equalsIgnoreCase("1")) {
                    warningLabel = new JLabel("<html><body>" + AppSettings.localization.getTerm("warning.content.Testcase_already_implemented") + "</body></html>");
                    warningLabel.setForeground(IConstantsStyle.COLOR_DARK_RED);
                }
            }

            JPanel editorTypeAndWarningPanel = new JPanel(new FlowLayout());
            editorTypeAndWarningPanel.setBorder(BorderFactory.createEmptyBorder());
            editorTypeAndWarningPanel.add(buttonGroupPanel);
            editorTypeAndWarningPanel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 5, 1)));
            if (warningLabel != null) {
                editorTypeAndWarningPanel.add(warningLabel);
            }

            //place everything together
            editorTypePanel.add(editorTypeAndWarningPanel, BorderLayout.WEST);

            //add buttons
            bottomPanel = new ControlBar(0L + 2L, this);
        }

        //build the actual panel
        buildPanel(node, savedXmlNode);

        //attach to window
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppContext.wideBorder);
        if (readOnly) {
            mainPanel.setOpaque(false);
        }

        //add the editor type panel
        if (editable || compactMode) {
            mainPanel.add(editorTypePanel, BorderLayout.NORTH);
        }

        //add content
        mainPanel.add(contentPanel, BorderLayout.CENTER);

        //add buttons only if edit is permitted
        if (editable && AppSettings.hasPermission(633)) {
            mainPanel.add(bottomPanel.getButtonPanel(), BorderLayout.SOUTH);
        }

        //if no steps are displayed, enable
        if (stepCount == 0 && toolbar != null) {
            toolbar.getFirstButton().setEnabled(true);
            toolbar.getSecondButton().setEnabled(true);
        }
    }

    private void buildPanel(Node rootNode, Node savedXmlNode) {
		// Each += adds a distinct power of two, so word 2 of the mask ends up as 992, the five
		// bits 32 through 512, which FilterPanel reads to decide which icons to show.
		long[] enabledIcons = new long[25];

		//toolbar icon bits
		enabledIcons[2] += 32L;
		enabledIcons[2] += 64L;
		enabledIcons[2] += 128L;
		enabledIcons[2] += 256L;
		enabledIcons[2] += 512L;

		toolbar = new FilterPanel(this, enabledIcons);
		toolbar.getPanel().setBorder(null);
		toolbar.getPanel().setOpaque(false);

        // Replaces each toolbar button's border with a 6-pixel right gap and makes it transparent
        // so the toolbar blends into the panel.
        for (int i=0; i<toolbar.getPanel().getComponentCount(); i++) {
        	if (toolbar.getPanel().getComponent(i) instanceof JButton) {
        		((JButton)toolbar.getPanel().getComponent(i)).setBorder(BorderFactory.createEmptyBorder(0,0,0,6));
        		((JButton)toolbar.getPanel().getComponent(i)).setOpaque(false);
        	}
        }

        //build steps panel
        JPanel procedurePanel = null;
        MigLayout layout;

        //build results panel
        if (showResults) {
            layout = new MigLayout(
            		"wrap 4, insets 0, gapx 0, gapy 0", 
            		"[fill, " + ManualLauncherUtils.iconSizeSpec + "][fill, grow][fill, grow][fill, " + ManualLauncherUtils.formSizeSpec + ", grow]", 
            		"[]");
        } else {
            layout = new MigLayout(
            		"wrap 3, insets 0, gapx 0, gapy 0", 
            		"[fill, " + ManualLauncherUtils.iconSizeSpec + "][fill, grow][fill, grow]", 
            		"[]");
        }

        stepsPanel = new JPanel(layout);
        stepsPanel.setOpaque(false);

        //populate the panel
        populateSteps(rootNode, savedXmlNode);

        JScrollPane scrollPane = new JScrollPane(stepsPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);

        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder());
        contentPanel.setOpaque(false);

        //add toolbar
        if (!hideToolbar) {
            contentPanel.add(toolbar.getPanel(), BorderLayout.NORTH);
        }

        //if read-only, do not add the scroll panel
        if (readOnly) {
            contentPanel.add(stepsPanel, BorderLayout.CENTER);
        } else {
            contentPanel.add(scrollPane, BorderLayout.CENTER);
        }

        //scroll back to top
        SwingUtilities.invokeLater(new ScrollToStartTask(this));
	}

    /**
     * Adds the header row, then one row per step object in document order, and in results modes
     * also fills the launcher's per-step result, comment and timestamp maps keyed by the 0-based
     * step index.
     */
    public void populateSteps(Node rootNode, Node savedXmlNode) {
        //populate panel - each row represents a step
        idHeaderLabel = new JLabel("#");
        if (!readOnly) {
            idHeaderLabel.setOpaque(true);
            idHeaderLabel.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
        }

        idHeaderLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
        idHeaderLabel.setFont(AppSettings.normalPlainFont);
        idHeaderLabel.setHorizontalTextPosition(JLabel.LEFT);
        idHeaderLabel.setHorizontalAlignment(JLabel.LEFT);
        idHeaderLabel.setBorder(borderAllSides);
        // Header cells get only "growy", not the shared layoutConstraint, so the autowrap width
        // limit applies to step rows alone.
        stepsPanel.add(idHeaderLabel, "growy");

        stepsHeaderLabel = new JLabel(AppSettings.localization.getTerm("label.Steps"));
        if (!readOnly) {
            stepsHeaderLabel.setOpaque(true);
            stepsHeaderLabel.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
        }

        stepsHeaderLabel.setForeground(UIManager.getColor("TableHeader.foreground"));
        stepsHeaderLabel.setFont(AppSettings.normalPlainFont);
        stepsHeaderLabel.setHorizontalTextPosition(JLabel.LEFT);
        stepsHeaderLabel.setHorizontalAlignment(JLabel.CENTER);
        stepsHeaderLabel.setBorder(borderNoLeft);
        stepsPanel.add(stepsHeaderLabel, "growy");

        checksHeaderLabel = new JLabel(AppSettings.localization.getTerm("label.Checks"));
        if (!readOnly) {
            checksHeaderLabel.setOpaque(true);
            checksHeaderLabel.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
        }

        checksHeaderLabel.setForeground(UIManager.getColor("TableHeader.foreground"));
        checksHeaderLabel.setFont(AppSettings.normalPlainFont);
        checksHeaderLabel.setHorizontalTextPosition(JLabel.LEFT);
        checksHeaderLabel.setHorizontalAlignment(JLabel.CENTER);
        checksHeaderLabel.setBorder(borderHeader);
        stepsPanel.add(checksHeaderLabel, "growy");

        if (showResults) {
        	resultsHeaderLabel = new JLabel(AppSettings.localization.getTerm("label.Results"));
        	resultsHeaderLabel.setOpaque(true);
        	resultsHeaderLabel.setBackground(UIManager.getColor("TableHeader.background"));
        	resultsHeaderLabel.setForeground(UIManager.getColor("TableHeader.foreground"));
        	resultsHeaderLabel.setFont(AppSettings.normalPlainFont);
        	resultsHeaderLabel.setHorizontalTextPosition(JLabel.LEFT);
        	resultsHeaderLabel.setHorizontalAlignment(JLabel.CENTER);
        	resultsHeaderLabel.setBorder(borderHeader);
        	stepsPanel.add(resultsHeaderLabel, "growy");
        }

        // Relative XPath: only step objects that are direct children of the root count, and their
        // order fixes the row numbers.
        NodeList stepsList = CXmlDocumentFactory.getNodeObjListFromXPath(rootNode, "object[@type='step']");
        stepCount = stepsList.getLength();
        NodeList savedStepsList = null;
        if (hasSavedSteps) {
            // "//step" searches the whole saved document, so saved steps are matched to procedure
            // steps by position.
            savedStepsList = CXmlDocumentFactory.getNodeObjListFromXPath(savedXmlNode, "//step");

            //use the saved results if their number matches the number of steps
            //or if the initial status is not 0
            useSavedResults = savedStepsList != null && (savedStepsList.getLength() == stepCount || ((Short)launcher.hashmapTestcaseInitialStatus.get(testcaseId)).shortValue() != 0);
        }

        HashMap results = null;
        HashMap comments = null;
        HashMap timestamps = null;
        // Existing maps from an earlier run are reused; a null map is created on the first row
        // below and registered in the launcher.
        if (showResults) {
        	results = (HashMap)launcher.hashmapAlreadyExecutedTestcaseStepResults.get(testcaseId);
        	comments = (HashMap)launcher.hashmapAlreadyExecutedTestcaseStepComments.get(testcaseId);
        	timestamps = (HashMap)launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.get(testcaseId);
        }

        // Records the step count in the launcher only when a launcher and its map exist, so the
        // editing constructors skip it.
        if (launcher != null && launcher.hashmapTestcaseIdNbSteps != null) {
        	launcher.hashmapTestcaseIdNbSteps.put(testcaseId, stepsList.getLength());
        }

        for (int i=0; i<stepsList.getLength(); i++) {
            Node stepNode = stepsList.item(i);

            // Every row starts white; with saved results the colour is replaced by the status
            // colour below.
            Color panelColor = i % 2 == 0 ? IConstantsStyle.COLOR_WHITE : IConstantsStyle.COLOR_WHITE;

            short status = 0;
            String message = "";
            String tempMessage = "";


            //build the results tab
            if (useSavedResults) {
            	String timestamp;

                //the number of results differs from the number of steps in this case
                if (savedStepsList.getLength() != stepCount) {
                	status = (Short)launcher.hashmapTestcaseInitialStatus.get(testcaseId);
                	timestamp = "";
                	message = "";
                } else {
                    Node currentSavedStepNode = savedStepsList.item(i);
                    // Each matched saved step must carry numeric status, timeStamp and message
                    // attributes; a missing attribute gives a null node and a non-numeric status
                    // makes parseShort throw.
                    status = Short.parseShort(currentSavedStepNode.getAttributes().getNamedItem("status").getNodeValue());
                    timestamp = currentSavedStepNode.getAttributes().getNamedItem("timeStamp").getNodeValue();
                    message = CTextUtils.unescapeAttributeString(currentSavedStepNode.getAttributes().getNamedItem("message").getNodeValue());
                }

                // Only the first row sees null maps; creating them here and storing them in the
                // launcher makes later rows take the else branch and add to the same maps.
                if (results == null) {
                	results = new HashMap();
                	results.put(i, status);
                	launcher.hashmapAlreadyExecutedTestcaseStepResults.put(testcaseId, results);

                	comments = new HashMap();
                	// A blank or null message is replaced by the configured comments template,
                	// which is also what the comment form shows for that row.
                	comments.put(i, (message == null || message.trim().equals("")) ? AppSettings.applicationConfigBackup.getCommentsTemplate() : message);
                	launcher.hashmapAlreadyExecutedTestcaseStepComments.put(testcaseId, comments);

                	timestamps = new HashMap();
                	timestamps.put(i, (timestamp == null ? "" : timestamp));
                	launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.put(testcaseId, timestamps);
                } else {
                	results.put(i, status);
                	comments.put(i, (message == null || message.trim().equals("")) ? AppSettings.applicationConfigBackup.getCommentsTemplate() : message);
                	timestamps.put(i, (timestamp == null ? "" : timestamp));
                }

                panelColor = ManualLauncherUtils.resultColor(status);
            } else {
            	// Without usable saved results each step starts with status 0 and empty comment
            	// and timestamp, so the comment form falls back to the template.
            	if (showResults) {
            		if (results == null) {
                    	results = new HashMap();
                    	results.put(i, (short) 0);
                    	launcher.hashmapAlreadyExecutedTestcaseStepResults.put(testcaseId, results);

                    	comments = new HashMap();
                    	comments.put(i, "");
                    	launcher.hashmapAlreadyExecutedTestcaseStepComments.put(testcaseId, comments);

                    	timestamps = new HashMap();
                    	timestamps.put(i, "");
                    	launcher.hashmapAlreadyExecutedTestcaseStepTimestamps.put(testcaseId, timestamps);
                    } else {
                    	results.put(i, (short) 0);
                    	comments.put(i, "");
                    	timestamps.put(i, "");
                    }
                }
            }


            // Row numbers are 1-based while the launcher maps use the 0-based i.
            JLabel idLabel = new JLabel(i + 1 + "");
            if (!readOnly) {
                idLabel.setOpaque(true);
                idLabel.setBackground(IConstantsStyle.COLOR_VERY_LIGHT_BLUE);
            }

            idLabel.setForeground(IConstantsStyle.COLOR_HEADER_FG);
            idLabel.setVerticalAlignment(JLabel.TOP);
            idLabel.setBorder(borderNoTop);

    		stepsPanel.add(idLabel, layoutConstraint);


            // Used only for the image download call; the pane below re-reads the same attribute
            // for its text.
            String contentStepText = CTextUtils.unescapeAttributeString(stepNode.getAttributes().getNamedItem("description").getNodeValue());
            if (!readOnly) {
                ErrorHandler2.downloadPseudoHtmlImages(contentStepText);
            }

            JTextPane procedureStepPane = new JTextPane();

            //store Java object in launcher's variable
            if (showResults) {
                procedureStepPane.setOpaque(true);
                procedureStepPane.setBackground(panelColor);

                if (launcher instanceof CLauncherImpl) {
                	launcher.hashmapTestcaseIdStepIndexStepPanel.put(testcaseId + "-" + i, procedureStepPane);
                } else if (launcher instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) {
                    launcher.hashmapStepIndexStepPanel.put(i, procedureStepPane);
                }
            } else {
            	//on read-only mode make the JtextPane transparent
                if (readOnly) {
                	procedureStepPane.setOpaque(false);
                } else {
                    procedureStepPane.setOpaque(true);
                    procedureStepPane.setBackground(IConstantsStyle.COLOR_PROCEDURE_BG);
                }
            }

            // The pseudo-HTML document has to be installed before setText, since replacing a
            // pane's document drops the text it already holds.
            procedureStepPane.setDocument(new CPseudoHtmlDocument(procedureStepPane));
            procedureStepPane.setText(CTextUtils.unescapeAttributeString(stepNode.getAttributes().getNamedItem("description").getNodeValue()));
            procedureStepPane.addFocusListener(this);
            procedureStepPane.setFont(AppSettings.normalCodeFont);
            procedureStepPane.setInputVerifier(new PseudoHtmlInputVerifier(procedureStepPane));
            procedureStepPane.setBorder(borderNoTopLeft);
            procedureStepPane.setEditable(editable);

            if (AppContext.readOnlyMode) {
            	SpellChecker.register(procedureStepPane);
            }

            // Both panes of a row map to the same row number, which is how focusGained finds the
            // row from either pane.
            componentIndexMap.put(procedureStepPane, i + 1);
            stepPaneMap.put(i + 1, procedureStepPane);

            stepsPanel.add(procedureStepPane, layoutConstraint);

            //check column
            StringBuffer checkDescriptionBuffer = new StringBuffer();

            // ".//" collects check objects at any depth under the step, joined with newlines:
            // checks "A" and "B" give "A\nB", and no checks gives an empty pane.
            NodeList checkStepsList = CXmlDocumentFactory.getNodeObjListFromXPath(stepNode, ".//object[@type='check']");
            for (int j=0; j<checkStepsList.getLength(); j++) {
                Node checkNode = checkStepsList.item(j);
                checkDescriptionBuffer.append(CTextUtils.unescapeAttributeString(checkNode.getAttributes().getNamedItem("description").getNodeValue()));

                if (j < checkStepsList.getLength() - 1) {
                    checkDescriptionBuffer.append("\n");
                }
            }

            String checkDescription = checkDescriptionBuffer.toString();

            // showResults implies readOnly, so this is the same condition as the one used for the
            // step text above.
            if (!readOnly && !showResults) {
                ErrorHandler2.downloadPseudoHtmlImages(checkDescription);
            }

            JTextPane checkPane = new JTextPane();


            //store Java objects in launcher's variable
            if (showResults) {
                checkPane.setOpaque(true);
                checkPane.setBackground(panelColor);

                if (launcher instanceof CLauncherImpl) {
                	launcher.hashmapTestcaseIdStepIndexCheckPanel.put(testcaseId + "-" + i, checkPane);
                } else if (launcher instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) {
                    launcher.hashmapStepIndexCheckPanel.put(i, checkPane);
                }
            } else {
            	//on read-only mode make the JtextPane transparent
            	if (readOnly) {
                    checkPane.setOpaque(false);
                } else {
                    checkPane.setOpaque(true);
                    checkPane.setBackground(IConstantsStyle.COLOR_PROCEDURE_BG);
                }
            }

            checkPane.setDocument(new CPseudoHtmlDocument(checkPane));
            checkPane.setText(checkDescription);
            checkPane.addFocusListener(this);
            checkPane.setFont(AppSettings.normalCodeFont);
            checkPane.setInputVerifier(new PseudoHtmlInputVerifier(checkPane));
            checkPane.setBorder(borderInner);
            checkPane.setEditable(editable);

            if (AppContext.readOnlyMode) {
            	SpellChecker.register(checkPane);
            }

            componentIndexMap.put(checkPane, i + 1);
            checkPaneMap.put(i + 1, checkPane);


    		stepsPanel.add(checkPane, layoutConstraint);

            //build the results tab
            if (showResults) {
                JPanel buttonPanel = ManualLauncherUtils.resultButtonPanelWithIds(testcaseId, i, actionListener, launcher);

                //comment form
                String tempXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form><formItem type=\"html\" id=\"1\" name=\"\" value=\"\" readOnly=\"false\" mode=\"edit\" condensed=\"true\"><![CDATA[" + ((message == null || message.trim().equals("")) ? AppSettings.applicationConfigBackup.getCommentsTemplate() : message) + "]]></formItem></form>";
                Node formNode = CXmlDocumentFactory.createXMLDoc(tempXml).getFirstChild();

                FormPanel stepForm = new FormPanel(null, null, formNode);
                JPanel stepFormPanel = stepForm.getRootPanel();
                stepFormPanel.setOpaque(false);

                //fix border
                stepFormPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2)); //keep horizontal border and remove vertical border

        		//remove border
                JScrollPane jScrollPane = (JScrollPane)stepFormPanel.getComponent(0);
                jScrollPane.setBorder(BorderFactory.createEmptyBorder());

                JViewport jViewport = (JViewport)jScrollPane.getComponent(0);
                JPanel jPanel = (JPanel)jViewport.getComponent(0);
                jPanel.remove(0);
                jPanel.setBorder(BorderFactory.createEmptyBorder());

                ((JPanel)stepForm.getItem(1).getComponent()).setBorder(BorderFactory.createEmptyBorder());

                PseudoHtmlEditor pseudoHtmlEditor = (PseudoHtmlEditor)stepForm.getItem(1).getCore();
        		pseudoHtmlEditor.getComponent().setBorder(BorderFactory.createEmptyBorder());

                // The focus listener depends on the launcher class: the tabular launcher's
                // listener takes only the testcase, the two step launchers' listeners also take
                // the step index, and any other launcher gets none.
                FocusListener fl = null;
                if (launcher instanceof com.zenrano.xlauncher.tabular_manual.CLauncherImpl) {
                    fl = new CGuiFocusListener((com.zenrano.xlauncher.tabular_manual.CLauncherImpl)launcher, testcaseId);
                	pseudoHtmlEditor.getTextPane().addFocusListener(fl);
                } else if (launcher instanceof CLauncherImpl) {
                	fl = new CGuiFocusListener_Step((CLauncherImpl)launcher, testcaseId, i);
                	pseudoHtmlEditor.getTextPane().addFocusListener(fl);
                } else if (launcher instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) {
                	fl = new com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step((com.zenrano.xlauncher.tree_step_manual.CLauncherImpl)launcher, testcaseId, i);
                	pseudoHtmlEditor.getTextPane().addFocusListener(fl);
                } 

                JPanel panel = ManualLauncherUtils.resultPanel(buttonPanel, stepForm, status);
                panel.setOpaque(true);
                panel.setBackground(panelColor);
                // "pushy" lets result rows take spare vertical space, unlike the text cells.
                stepsPanel.add(panel, "growy, pushy");
                
                // CLauncherImpl here is the imported tabular step launcher, which uses
                // "testcaseId-i" keys; the tree step launcher is keyed by i alone.
                if (launcher instanceof CLauncherImpl) {
                	launcher.hashmapTestcaseIdStepIndexResultPanel.put(testcaseId + "-" + i, panel);
                	launcher.hashmapTestcaseIdStepIndexCommentTextPane.put(testcaseId + "-" + i, pseudoHtmlEditor.getTextPane());
                } else if (launcher instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) {
                    launcher.hashmapStepIndexResultPanel.put(i, panel);
                	launcher.hashmapStepIndexCommentTextPane.put(i, pseudoHtmlEditor.getTextPane());
                }
            }
        }
    }

    /**
     * Serializes the grid to procedure XML despite the name: one step element per row, in key
     * order 1..n, each wrapping a checks element with a single operator of type 0. A missing key
     * yields a null pane and a NullPointerException.
     */
    @Override
    public String getTitle() {
        StringBuffer xmlBuffer = new StringBuffer();

        xmlBuffer.append(XmlNodeDecoder.rootOpenTag());

        //iterate through all rows
        for (int i=1; i<stepPaneMap.size()+1; i++) {
            JTextPane stepTextPane = (JTextPane)stepPaneMap.get(i);
            String stepText = stepTextPane.getText();

            xmlBuffer.append(XmlNodeDecoder.stepOpenTag(stepText));

            //get the checks pane
            JTextPane checkTextPane = (JTextPane)checkPaneMap.get(i);
            String checkText = checkTextPane.getText();

            xmlBuffer.append(XmlNodeDecoder.checksOpenTag());
            xmlBuffer.append(XmlNodeDecoder.operatorOpenTag(new Operator((short) 0)));
            // The whole check pane text becomes one check element, so two checks read as "A" and
            // "B" are written back as the single check "A\nB".
            xmlBuffer.append(XmlNodeDecoder.checkTag(checkText));
            xmlBuffer.append(XmlNodeDecoder.operatorCloseTag());
            xmlBuffer.append(XmlNodeDecoder.checksCloseTag());

            xmlBuffer.append(XmlNodeDecoder.stepCloseTag());
        }

        xmlBuffer.append(XmlNodeDecoder.rootCloseTag());

        return xmlBuffer.toString();
    }

    /**
     * Thin wrappers so that focusGained's enable and disable logic all goes through
     * StepEditorUtils.
     */
    public void setMoveUpEnabled(FilterPanel toolbar, boolean enabled) {
    	StepEditorUtils.setMoveUpEnabled(toolbar, enabled);
    }

    public void setMoveDownEnabled(FilterPanel toolbar, boolean enabled) {
    	StepEditorUtils.setMoveDownEnabled(toolbar, enabled);
    }

    public void setDeleteEnabled(FilterPanel toolbar, boolean enabled) {
    	StepEditorUtils.setDeleteEnabled(toolbar, enabled);
    }

    public void setInsertBeforeEnabled(FilterPanel toolbar, boolean enabled) {
    	StepEditorUtils.setInsertBeforeEnabled(toolbar, enabled);
    }

    public void setInsertAfterEnabled(FilterPanel toolbar, boolean enabled) {
    	StepEditorUtils.setInsertAfterEnabled(toolbar, enabled);
    }

    /**
     * The toolbar's step operations on the focused step, each handed on to the StepEditorUtils
     * helper that does it.
     */
    public void moveStepUp() {
    	StepEditorUtils.moveStepUp(stepsPanel, currentStep, toolbar, componentIndexMap, stepPaneMap, checkPaneMap, layoutConstraint);
    }

    public void moveStepDown() {
    	StepEditorUtils.moveStepDown(stepsPanel, currentStep, toolbar, componentIndexMap, stepPaneMap, checkPaneMap, layoutConstraint);
    }

    public void insertStepBefore() {
    	// This panel is passed so new panes get it as focus listener, and the borders and
    	// constraint make the inserted row match the existing ones.
    	StepEditorUtils.insertStepBefore(stepsPanel, currentStep, toolbar, componentIndexMap, stepPaneMap, checkPaneMap, this, borderNoTop, borderNoTopLeft, borderInner, null, layoutConstraint);
    }

    public void insertStepAfter() {
    	StepEditorUtils.insertStepAfter(stepsPanel, currentStep, toolbar, componentIndexMap, stepPaneMap, checkPaneMap, this, borderNoTop, borderNoTopLeft, borderInner, null, layoutConstraint);
    }

    /**
     * Removes the row of the last focused pane; currentStep is not renumbered here except in the
     * case below.
     */
    public void deleteStep() {
    	StepEditorUtils.removeStepRow(stepsPanel, currentStep, toolbar, componentIndexMap, stepPaneMap, checkPaneMap);

        //only the header row is left
    	if (stepsPanel.getComponentCount() == 3) {
            currentStep = 0;
    	}
    }

    /**
     * Handles only the two editor-type radio buttons; any other source just logs the current row
     * to standard error.
     */
    @Override
    public void actionPerformed(ActionEvent aE) {
        Object object = aE.getSource();
        if (object instanceof IconRadioButton) {
            if (object == treeEditorButton) {
                editorType = 1;
                // Switching to the tree editor serializes the grid, converts the steps to HTML,
                // saves that as a new revision with editorType 1, then has the parent reload the
                // procedure and revisions.
                currentXml = getTitle();
                currentXml = StepEditorUtils.stepsToHtml(currentXml);

                //save testcase
                submitTestcase();

                if (parentPanel instanceof TestcaseDetailsPanel) {
                    ((TestcaseDetailsPanel)parentPanel).reloadProcedure();

                    //reload revisions panel
                    ((TestcaseDetailsPanel)parentPanel).reloadRevisions();
                } else if (parentPanel instanceof CaseNode) {
                    ((CaseNode)parentPanel).reloadProcedure();
                    ((CaseNode)parentPanel).reloadRevisions();
                }
            } else if (object == gridEditorButton) {
                // Selecting the grid only records the type; nothing is saved.
                editorType = 2;
            }
        } else {
            System.err.println("ERROR! something happened at step number " + currentStep);
        }
    }

    @Override
    public void focusGained(FocusEvent arg0) {
        // The source has to be a pane registered in componentIndexMap, otherwise the null from get
        // makes the unboxing throw.
        currentStep = ((Integer)componentIndexMap.get(arg0.getComponent())).intValue();

        if (!readOnly && !showResults) {
            // Highlighting uses the three-column indexing, e.g. row 2 colours components 7 and 8;
            // it runs only in the editable mode, where rows have exactly three cells.
            stepsPanel.getComponent(3 * currentStep + 1).setBackground(IConstantsStyle.COLOR_LIGHT_GREEN);
            stepsPanel.getComponent(3 * currentStep + 2).setBackground(IConstantsStyle.COLOR_LIGHT_GREEN);
        }

        //does it have upper and lower limits ?
        if (currentStep == 1 && currentStep < componentIndexMap.size() / 2) {
            setMoveUpEnabled(toolbar, false);
            setMoveDownEnabled(toolbar, true);
        } else if (currentStep > 1 && currentStep == componentIndexMap.size() / 2) {
            setMoveUpEnabled(toolbar, true);
            setMoveDownEnabled(toolbar, false);
        } else if (currentStep == 1 && currentStep == componentIndexMap.size() / 2) {
            setMoveUpEnabled(toolbar, false);
            setMoveDownEnabled(toolbar, false);
        } else {
            setMoveUpEnabled(toolbar, true);
            setMoveDownEnabled(toolbar, true);
        }

        setDeleteEnabled(toolbar, true);
        setInsertBeforeEnabled(toolbar, true);
        setInsertAfterEnabled(toolbar, true);
    }

    @Override
    public void focusLost(FocusEvent arg0) {
    	if (!readOnly && !showResults) {
            // Both ternary branches give white, so the focused row always goes back to white, not
            // to the procedure background it started with.
            stepsPanel.getComponent(3 * currentStep + 1).setBackground(currentStep % 2 == 1 ? IConstantsStyle.COLOR_WHITE : IConstantsStyle.COLOR_WHITE);
            stepsPanel.getComponent(3 * currentStep + 2).setBackground(currentStep % 2 == 1 ? IConstantsStyle.COLOR_WHITE : IConstantsStyle.COLOR_WHITE);
        }
    }

    @Override
    public JLabel getStatusLabel() {
        return stepsHeaderLabel;
    }
 
    @Override
    public JLabel getCountLabel() {
        return checksHeaderLabel;
    }
 
    @Override
    public JLabel getDetailLabel() {
        return resultsHeaderLabel;
    }

    @Override
    public FilterPanel getModel() {
        return toolbar;
    }
    
    @Override
    public ControlBar getControlBar() {
    	return bottomPanel;
    }

    /**
     * Returns 2 unless the tree button was chosen in this panel's lifetime.
     */
    @Override
    public short getViewType() {
        return editorType;
    }

    /**
     * Serializes the grid and stores it as a new revision using the current editorType.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp case tp  ]  ", "submit pressed");
        currentXml = getTitle();

        //build request string
        submitTestcase();
    }

    /**
     * Stores currentXml as a new revision for the parent's test case: insert the content, re-point
     * the case to it, move the tag, copy attributes, then log the change. Each failure clears the
     * session, resets the node selection and returns without undoing earlier steps; any other
     * parent type does nothing.
     */
    private void submitTestcase() {
        int result = 0;
        int resultAttribute = 0;

        if (parentPanel instanceof TestcaseDetailsPanel) {
        	// For a TestcaseDetailsPanel the folder and type ids come from getSteps and
        	// getExpectedResult on the details tab.
        	String caseFolderId = ((TestcaseDetailsPanel)parentPanel).getDetailsTab().getSteps();
        	String caseTypeId = ((TestcaseDetailsPanel)parentPanel).getDetailsTab().getExpectedResult();

        	//get latest revision by id number
    		int currentRevision = 1;
        	String savedAttributeName = null;

        	try {
        		// A non-numeric revision throws before the attributes are read, leaving revision 1
        		// and no attributes to copy.
        		currentRevision = Integer.parseInt(ServiceLocator.getReader().getCaseRevision(testcaseId + ""));
        		savedAttributeName = ServiceLocator.getReader().getCaseAttributes(testcaseId + "");
        	} catch (NumberFormatException ex) {
        		//do nothing...
        	}

        	//create backup testcase
            result = ServiceLocator.getInserter().insertTestcaseContent("table_case_data", currentXml, caseFolderId, caseTypeId, editorType + "", (currentRevision + 1) + "");

            //if there was an error creating the backup testcase return
            if (result <= 0) {
                AppContext.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }

            //update child case->backup
            //if there was an error with backup/reset return
            if (ServiceLocator.getInserter().reaffectTestcaseContent(testcaseId + "", result + "") < 0) {
                AppContext.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }

            //update parent case->backup
            //if there was an error with backup/reset return
            if (ServiceLocator.getInserter().moveCaseTag(testcaseId + "", result + "") <= 0) {
                AppContext.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }

            //update the tcase->attribute
            if (savedAttributeName != null) {
            	// Copies the saved attributes onto the new content with type 7; skipped when no
            	// attributes were read.
            	resultAttribute = CopyHelper.insertAttributes((short) 7, savedAttributeName, result + "");

            	if (resultAttribute < 0) {
                    AppContext.currentSession = null;
                    AppSettings.contentPanel.selectNode(false, null, false);
                    return;
                }
            }

            // Always true, so every successful save reaches the change log.
            boolean actionRecord = true;

            if (actionRecord) {
    			//update action log
            	Calendar auxCalendar = CCalendarUtils.getTimezonedInstance();
            	// The log entry names the new revision, e.g. "r5", and uses the timezoned current
            	// time and the current user.
            	ServiceLocator.getInserter().insertChange("7", testcaseId + "", CCalendarUtils.calendarToString(auxCalendar), AppSettings.currentUserId + "", "50", "(for more details, check revision r" + (currentRevision + 1) + ")");

    			TestcaseDetailsPanel caseDetailsPanel = (TestcaseDetailsPanel)getParentPanel();

                caseDetailsPanel.reloadRevisions();

                // Change history is reloaded only for users holding permission 103.
                if (AppContext.hasPermission(103)) {
                	caseDetailsPanel.reloadChanges();
                }
            }
        } else if (parentPanel instanceof CaseNode) {
        	// Same sequence for CaseNode parents on the rcase tables, with assignee and priority
        	// as ids and type 38 for the attribute copy and the log entry.
        	String caseFolderId = ((CaseNode)parentPanel).getDetailsTab().getAssignee();
        	String caseTypeId = ((CaseNode)parentPanel).getDetailsTab().getPriority();

        	//get latest revision by id number
    		int currentRevision = 1;
        	String savedAttributeName = null;

        	try {
        		currentRevision = Integer.parseInt(ServiceLocator.getReader().getRcaseRevision(testcaseId + ""));
        		savedAttributeName = ServiceLocator.getReader().getRcaseAttributes(testcaseId + "");
        	} catch (NumberFormatException ex) {
        		//do nothing...
        	}

        	//create backup testcase
            result = ServiceLocator.getInserter().insertTestcaseContent("table_rcase_data", currentXml, caseFolderId, caseTypeId, editorType + "", (currentRevision + 1) + "");

            //if there was an error creating the backup testcase return
            if (result < 0) {
                AppContext.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);

                return;
            }

            //update child case->backup
            //if there was an error with backup/reset return
            if (ServiceLocator.getInserter().reaffectReusableTestcaseContent(testcaseId + "", result + "") < 0) {
                AppContext.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }

            //update parent case->backup
            //if there was an error with backup/reset return
            if (ServiceLocator.getInserter().moveRcaseTag(testcaseId + "", result + "") <= 0) {
                AppContext.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);

                return;
            }

            //update the tcase->attribute
            if (savedAttributeName != null) {
            	resultAttribute = CopyHelper.insertAttributes((short) 38, savedAttributeName, result + "");

            	if (resultAttribute < 0) {
                    AppContext.currentSession = null;
                    AppSettings.contentPanel.selectNode(false, null, false);
                    return;
                }
            }

            boolean actionRecord = true;

            if (actionRecord) {
    			//update action log
            	Calendar auxCalendar = CCalendarUtils.getTimezonedInstance();
            	ServiceLocator.getInserter().insertChange("38", testcaseId + "", CCalendarUtils.calendarToString(auxCalendar), AppSettings.currentUserId + "", "50", "(for more details, check revision r" + (currentRevision + 1) + ")");

    			CaseNode caseNode = (CaseNode)getParentPanel();

    			caseNode.reloadRevisions();
                if (AppContext.hasPermission(103)) {
                    caseNode.reloadChanges();
                }
            }
        }
    }

	/**
	 * Returns the serialized XML only while nothing has been sent and it differs from the
	 * original, so an unchanged or already sent panel yields an empty set.
	 */
	@Override
	public HashSet getSelectedNodes() {
		HashSet selectedValues = new HashSet();

		//do not collect and relay anything if already sent
		if (!submitted) {
			String contentXml = getTitle();

			//only stores data if there are changes
			if (!originalXml.equals(contentXml)) {
				selectedValues.add(contentXml);
			}
		}

		return selectedValues;
	}

	@Override
	public void refresh() {
		submitted = true;	    				
	}
}
