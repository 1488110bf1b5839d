/*
 * Shows a test case's steps, parsed from an XML string, in a StepTreePanel and saves edits back as
 * new content revisions. The constructor derives view, edit and new flags from the mode and
 * decides from permission 633, editability and the parent's type how the tree is built, then lays
 * out the editor-type selector, the tree and a ControlBar. onSubmit, or choosing the grid editor
 * button, serializes the tree through getTitle and hands the XML to saveRevision, which writes it
 * through ServiceLocator for a TestcaseDetailsPanel or a CaseNode parent. originalXml holds the
 * last saved XML, and getSelectedNodes compares against it to report unsaved changes until refresh
 * turns that check off.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.w3c.dom.Node;

public class TestCaseEditorPanel extends BasePanel implements ReportView, TreeSpecHost, ActionListener {

    private final JPanel editorPanel;
    private ControlBar buttonPanel;
    protected StepTreePanel editor;
    private final OptionButton treeTypeButton;
    private final OptionButton gridTypeButton;
    /**
     * Starts from the constructor argument but is forced to false under a frozen or signed
     * TestcaseDetailsPanel parent; it gates the selector, the button bar and every database write
     * in saveRevision.
     */
    boolean editable;
    private final short mode;
    private boolean showOnlySelectedNodes = false;
    /* XML representation of the case */
    private String originalXml;
    /**
     * XML last prepared for saving; on the grid path it holds the stepsToText output rather than
     * the raw tree XML.
     */
    private String currentXml;
    /* id of the case in db */
    int caseId = -1;
    /* type of widget used for editing the XML representation of the case
     * (1 = Tree Editor, 2 = Grid Editor) */
    short editorType = 1;
    /**
     * The three flags below are set only in the constructor from mode; mode 0, used by the shorter
     * constructors, leaves all three false.
     */
    private boolean isView = false;
    private boolean isEdit = false;
    private boolean isNew = false;
    private final boolean unusedFlag = false;
    /**
     * Once refresh sets it, it is never cleared, so getSelectedNodes returns an empty set from
     * then on.
     */
    private boolean skipChangeCheck = false;

    public TestCaseEditorPanel(ResultsTabsPanel parent, int caseId, String xml) {
        this(parent, caseId, xml, true);
    }

    public TestCaseEditorPanel(ResultsTabsPanel parent, int caseId, String xml, boolean editable) {
        this(parent, caseId, xml, editable, (short) 0);
    }

    public TestCaseEditorPanel(ResultsTabsPanel parent, int caseId, String xml,
                               boolean editable, short mode) {
        super(parent);

        String warn;

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp case tp  ]  ", "disp panel list constructed");

        this.caseId = caseId;
        this.editable =
                editable;
        this.mode = mode;

        /* if the enclosing details panel is frozen or signed, make sure that the user cannot
         * edit the case */
        if ((parent instanceof TestcaseDetailsPanel) &&
                (((TestcaseDetailsPanel) parent).nodeInfo.isFrozenOrSigned())) {
            this.editable = false;
        }
        // Mode 1 sets isEdit and isNew, 2 only isEdit, 3 isView and isNew, 4 only isView; any
        // other value sets none of them.
        if ((mode == 3) || (mode == 4)) {
            this.isView = true;
        }
        if ((mode == 1) || (mode == 2)) {
            this.isEdit = true;
        }
        if ((mode == 1) || (mode == 3)) {
            this.isNew = true;
        }

        InfoLabel infoLabel = new InfoLabel(AppContext.pluginVersions.get("ZENRANO_ALM") == null,
                AppContext.localization.getTerm(
                "ads.info.testcase_procedure_grid_editor",
                AppContext.buildCodeOne));
        this.originalXml = xml;
        // The first child of the parsed document is the node every buildTree branch below
        // receives, so xml must parse.
        Node scenarioNode = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();

        // Grouping the two buttons makes the tree and grid choices mutually exclusive; tree starts
        // selected to match the default editorType of 1, and this panel handles both buttons'
        // actions.
        ButtonGroup fieldsBG = new ButtonGroup();

        this.treeTypeButton = new OptionButton(AppContext.localization.getTerm("label.Tree_editor_type"));
        this.treeTypeButton.setEnabled(true);
        this.treeTypeButton.setContentAreaFilled(false);
        this.treeTypeButton.setSelected(true);
        this.treeTypeButton.addActionListener(this);
        fieldsBG.add(treeTypeButton);

        this.gridTypeButton = new OptionButton(AppContext.localization.getTerm("label.Grid_editor_type"));
        // The grid editor can be picked only when the ZENRANO_ALM plugin entry is present; the info
        // label is shown in the opposite case.
        this.gridTypeButton.setEnabled(AppContext.pluginVersions.get("ZENRANO_ALM") != null);
        this.gridTypeButton.setSelected(false);
        this.gridTypeButton.setContentAreaFilled(false);
        this.gridTypeButton.addActionListener(this);
        fieldsBG.add(gridTypeButton);

        JPanel fieldsPanel = new JPanel(new GridLayout(1, 2));
        fieldsPanel.setBorder(BorderFactory.createTitledBorder(" " + AppContext.localization.getTerm("label.Editor_type") + " "));
        fieldsPanel.add(treeTypeButton);
        fieldsPanel.add(gridTypeButton);
        
        JLabel implemented = null;
        // The already-implemented warning is built only when the details tab reports an auth
        // status equal to "1", ignoring case, and is added below only if the info label is not
        // shown.
        if (parent instanceof TestcaseDetailsPanel &&
        	((TestcaseDetailsPanel) parent).getDetailsTab().getAuthStatus().equalsIgnoreCase("1")) {
            warn = AppContext.localization.getTerm("warning.content.Testcase_already_implemented");
        	implemented = new JLabel("<html><body>" + warn + "</body></html>") ;
        	implemented.setForeground(IConstantsStyle.COLOR_DARK_RED);
        }

        JPanel sourcePanel = new JPanel(new java.awt.FlowLayout());
        sourcePanel.setBorder(BorderFactory.createEmptyBorder());

        sourcePanel.add(fieldsPanel);
        sourcePanel.add(Box.createRigidArea(new CDimension(AppContext.scaleX, 5, 1)));
        if (infoLabel.isShown()) {
            sourcePanel.add(infoLabel.getLabel());
        } else if (implemented != null) {
        	sourcePanel.add(implemented);
        }
        JPanel editorDetailPanel = new JPanel(new BorderLayout());
        editorDetailPanel.setBorder(BorderFactory.createEmptyBorder());
        editorDetailPanel.add(sourcePanel, BorderLayout.WEST);

        /* create the button panel */
        ControlBar bottomButtonPanel = new ControlBar(0L + 2L, this);

        /* create the steps editor */
        editor = new StepTreePanel(this);

        // Every branch that builds with argument 0 requires permission 633: an editable case that
        // is not new, a CreateTestcasePanel or CreateReusableTestcasePanel parent with caseId -1,
        // or any CopyTestcasePanel2 parent. Everything else, including an editable new case under
        // another parent, gets the build with argument 1.
        if (AppContext.hasPermission(633) && this.editable && !this.isNew) {
            /* if the user has proper permissions and the scenario shall be
             * edited, enable the node creation, modification and
             * deletion */
            editor.buildTree((short) 0, scenarioNode);
        } else if(AppContext.hasPermission(633) &&
                (parent instanceof CreateTestcasePanel) && (caseId == -1)){
            /* if the user has proper permissions enable the node creation, modification and
            * deletion */
            editor.buildTree((short) 0, scenarioNode);
        } else if(AppContext.hasPermission(633) &&
                (parent instanceof CreateReusableTestcasePanel) && (caseId == -1)){
            /* if the user has proper permissions enable the node creation, modification and
            * deletion */
            editor.buildTree((short) 0, scenarioNode);
        } else if(AppContext.hasPermission(633) &&
        		(parent instanceof CopyTestcasePanel2)) {
            /* if the user has proper permissions enable the node creation, modification and
            * deletion */
            editor.buildTree((short) 0, scenarioNode);
        } else {
            /* if the user cannot, or this is a new scenario, disable
             * editing */
            editor.buildTree((short) 1, scenarioNode);
        }

        editor.expandAll();
        editorPanel = editor.getPanel();
        editorPanel.setBorder(AppContext.cellBorder);

        if (this.isEdit || this.isView) {
            this.editorPanel.setOpaque(false);
            // The editor panel's first component must be a JToolBar, or this cast fails; clearing
            // opacity on it and its buttons lets the background show through in edit and view
            // modes.
            JToolBar toolPanel = (JToolBar) editorPanel.getComponent(0);
            toolPanel.setOpaque(false);

            for (int i = 0; i < toolPanel.getComponentCount(); i++) {
                if (toolPanel.getComponent(i) instanceof JButton) {
                    ((JButton) toolPanel.getComponent(i)).setOpaque(false);
                }
            }
        }
        
        mainPanel = new JPanel(new java.awt.BorderLayout());

        if (this.isEdit || this.isView) {
            this.mainPanel.setOpaque(false);
        }
        // The selector row appears only for editable panels, and the bottom bar only when
        // permission 633 is held as well.
        if (this.editable) {
            this.mainPanel.add(editorDetailPanel, BorderLayout.NORTH);
        }
        this.mainPanel.add(editorPanel, BorderLayout.CENTER);

        if (AppContext.hasPermission(633) &&
                this.editable) {
            mainPanel.add(bottomButtonPanel.getButtonPanel(), BorderLayout.SOUTH);
        }
        
    }

    /**
     * This does not return a title. It returns the tree serialised as XML, or just an empty root
     * tag if the tree fails validation, so invalid edits are never saved.
     */
    @Override
    public String getTitle() {
        FilterableTreeNode selectedNode = editor.getRootNode();

        if (editor.validateTree(selectedNode)) {
            return editor.toXml();
        } else {
            return XmlNodeDecoder.rootTag();
        }
    }

    /**
     * Only OptionButton sources are expected here; others fail the cast. Choosing the tree sets
     * editorType to 1 and saves nothing. Choosing the grid sets editorType to 2 before saving, so
     * the revision is stored with editor type "2" and steps converted by stepsToText, after which
     * an editable parent reloads its procedure and revisions.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
    	OptionButton caller = (OptionButton) ae.getSource();
    	if (caller == treeTypeButton) {
    		this.editorType = 1;
    	} else if (caller == gridTypeButton) {
    		this.editorType = 2;
    		currentXml = getTitle();
    		currentXml = StepEditorUtils.stepsToText(currentXml);
    		saveRevision();
            if (editable) {
                if (parentPanel instanceof TestcaseDetailsPanel) {
                    ((TestcaseDetailsPanel) parentPanel).reloadProcedure();
                    ((TestcaseDetailsPanel) parentPanel).reloadRevisions();
                } else if (parentPanel instanceof CaseNode) {
                    ((CaseNode) parentPanel).reloadProcedure();
                    ((CaseNode) parentPanel).reloadRevisions();
                }
            }
    	}
    }

    /**
     * The status, count and detail labels and the filter model are not provided by this panel;
     * each of these four getters returns null.
     */
    @Override
    public JLabel getStatusLabel() {
        return null;
    }

    @Override
    public JLabel getCountLabel() {
        return null;
    }

    @Override
    public JLabel getDetailLabel() {
        return null;
    }

    @Override
    public FilterPanel getModel() {
        return null;
    }

    @Override
    public ControlBar getControlBar() {
        return buttonPanel;
    }

    /**
     * Returns 1 until the grid button is chosen, then 2; choosing the tree button sets it back to
     * 1.
     */
    @Override
    public short getViewType() {
        return editorType;
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return editor;
    }

    /**
     * Column selection has no effect on this panel.
     */
    @Override
    public void setSelectedColumns(Vector selectedColumns) {
    }

    /**
     * Only records the flag returned by getShowingOnlySelectedNodes.
     */
    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp case tp  ]  ",
                "setting showing only selected nodes to " + showingOnlySelectedNodes + "...");
        this.showOnlySelectedNodes = showingOnlySelectedNodes;
    }

    /**
     * When validation fails, getTitle yields only the empty root tag, and saveRevision writes that
     * tag like any other content when the panel is editable.
     */
    @Override
    public void onSubmit() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp case tp  ]  ",
                "submit pressed");
        currentXml = getTitle();
        saveRevision();
    }
    
    /**
     * Writes nothing unless editable and the parent is a TestcaseDetailsPanel or a CaseNode. Both
     * branches follow the same order with their own tables and codes: read the current revision
     * and attribute reference, insert the content as revision plus one, mark it current, move the
     * tag, copy linked attributes, then log the change and reload. A failing step clears the
     * session, deselects the content node and returns, skipping the later steps and leaving
     * originalXml as it was.
     */
    private void saveRevision() {
        int ret = -1, revision = 1;
        String attrRef = null;
        boolean status = false;

        if (editable) {
            
            if (parentPanel instanceof TestcaseDetailsPanel) {
                String attrUid = ((TestcaseDetailsPanel) parentPanel).getDetailsTab().getSteps();
                String attrName = ((TestcaseDetailsPanel) parentPanel).getDetailsTab().getExpectedResult();
            
                try {
                    // A stored revision "4" saves the content as revision 5 and the history note
                    // cites r5. If the text is not a number, including null, parseInt throws,
                    // revision stays 1 and attrRef stays null because it is read after the parse,
                    // so the content is saved as revision 2 with no attributes copied.
                    revision = Integer.parseInt(ServiceLocator.getReader().getTestcaseRevision("" + caseId));
                    attrRef = ServiceLocator.getReader().getTestcaseAttributesRef("" + caseId);
                } catch (NumberFormatException e) {
                    /* keep the default revision and no linked attributes */
                }
                // ret is then used as the revision id for marking the content current, moving the
                // tag and copying attributes.
                ret = ServiceLocator.getInserter().insertTestcaseContent
                        ("table_case_data", currentXml, attrUid, attrName,
                        String.valueOf(editorType), String.valueOf(revision + 1));

                /* if the DAO function returned an error, logout */
                if (ret <= 0) {
                    AppContext.currentSession = null;
                    AppContext.contentPanel.selectNode(false, null, false);
                    return;
                }

                /* register the revision id as the current one */
                if (ServiceLocator.getInserter().affectTestcaseContent(String.valueOf(caseId), String.valueOf(ret)) <= 0) {
                    /* if the DAO function returned an error, logout */
                    AppContext.currentSession = null;
                    AppContext.contentPanel.selectNode(false, null, false);
                    return;
                }

                status = true;

                if (ServiceLocator.getInserter().moveCaseTag(String.valueOf(caseId), String.valueOf(ret)) <= 0) {
                    AppContext.currentSession = null;
                    AppContext.contentPanel.selectNode(false, null, false);
                    return;
                }

                // Attributes are copied only when a reference was read; here only a negative
                // result counts as failure, so 0 passes.
                if (attrRef != null) {
                    int dret = CopyHelper.insertAttributes
                            ((short) 7, attrRef, String.valueOf(ret));
                    if (dret < 0) {
                        AppContext.currentSession = null;
                        AppContext.contentPanel.selectNode(false, null, false);
                        return;
                    }
                }

                // Moving the baseline to the saved XML makes getSelectedNodes report no change
                // until the tree is edited again.
                originalXml = currentXml;

                if (status) {
                    Calendar cal = CCalendarUtils.getTimezonedInstance();

                    /* register the modification in the edition history */
                    ServiceLocator.getInserter().insertChange(
                    		"7", String.valueOf(caseId),
                            CCalendarUtils.calendarToString(cal),
                            String.valueOf(AppContext.currentUserId), "50",
                            "(for more details, check revision r" + (revision+1) + ")");

                    // The owner panel must be a TestcaseDetailsPanel in this branch; the change
                    // history is reloaded only with permission 103.
                    TestcaseDetailsPanel currentPanel = (TestcaseDetailsPanel) getOwnerPanel();
                    currentPanel.reloadRevisions();
                    if (AppContext.hasPermission(103)) {
                        currentPanel.reloadChanges();
                    }
                }
            } else if (parentPanel instanceof CaseNode) {
            	// Mirrors the branch above with table_rcase_data, the reusable-case reader and
            	// inserter calls, code "38" for attributes and history, and the CaseNode detail
            	// tab values.
            	String attrUid = ((CaseNode) parentPanel).getDetailsTab().getAssignee();
                String attrName = ((CaseNode) parentPanel).getDetailsTab().getPriority();
            
                try {
                    revision = Integer.parseInt(ServiceLocator.getReader().getReusableRevision("" + caseId));
                    attrRef = ServiceLocator.getReader().getReusableAttributesRef("" + caseId);
                } catch (NumberFormatException e) {
                    /* keep the default revision and no linked attributes */
                }
                ret = ServiceLocator.getInserter().insertTestcaseContent
                        ("table_rcase_data", currentXml, attrUid, attrName,
                        String.valueOf(editorType), String.valueOf(revision + 1));

                /* if the DAO function returned an error, logout */
                if (ret <= 0) {
                    AppContext.currentSession = null;
                    AppContext.contentPanel.selectNode(false, null, false);
                    return;
                }

                /* register the revision id as the current one */
                if (ServiceLocator.getInserter().affectReusableTestcaseContent(String.valueOf(caseId), String.valueOf(ret)) <= 0) {
                    /* if the DAO function returned an error, logout */
                    AppContext.currentSession = null;
                    AppContext.contentPanel.selectNode(false, null, false);
                    return;
                }

                status = true;

                if (ServiceLocator.getInserter().moveRcaseTag(String.valueOf(caseId), String.valueOf(ret)) <= 0) {
                    AppContext.currentSession = null;
                    AppContext.contentPanel.selectNode(false, null, false);
                    return;
                }

                if (attrRef != null) {
                    int dret = CopyHelper.insertAttributes
                            ((short) 38, attrRef, String.valueOf(ret));
                    if (dret < 0) {
                        AppContext.currentSession = null;
                        AppContext.contentPanel.selectNode(false, null, false);
                        return;
                    }
                }

                originalXml = currentXml;

                if (status) {
                    Calendar cal = CCalendarUtils.getTimezonedInstance();

                    /* register the modification in the edition history */
                    ServiceLocator.getInserter().insertChange(
                    		"38", String.valueOf(caseId),
                            CCalendarUtils.calendarToString(cal),
                            String.valueOf(AppContext.currentUserId), "50",
                            "(for more details, check revision r" + (revision+1) + ")");

                    // The owner panel must be a CaseNode here, or the cast fails.
                    CaseNode currentPanel = (CaseNode) getOwnerPanel();
                    currentPanel.reloadRevisions();
                    if (AppContext.hasPermission(103)) {
                        currentPanel.reloadChanges();
                    }
                }
            }
            
        }
    }

    /**
     * Returns a one-element set holding the current serialized XML when it differs from
     * originalXml, otherwise an empty set; a tree that fails validation is compared as the empty
     * root tag. Right after a successful save both strings match and the set is empty.
     */
    @Override
    public HashSet getSelectedNodes() {
        String selectedOperand;
        HashSet nodes = new HashSet();

        if (!skipChangeCheck) {
            selectedOperand = getTitle();
        	if (!originalXml.equals(selectedOperand)) {
                nodes.add(selectedOperand);
            }
        }

        return nodes;
    }

    /**
     * Switches the change check off for the rest of this panel's life.
     */
    @Override
    public void refresh() {
        skipChangeCheck = true;
    }
}
