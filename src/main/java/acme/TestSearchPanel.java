/*
 * Builds a Swing search screen that filters tests and test cases by free text, status, type,
 * priority, two design-readiness flags and, with the ZENRANO_ALM plugin, custom fields. The
 * criteria live in static AppSettings lists and flags. The control handlers update them and then
 * call refreshResults, which turns them into query condition fragments, fetches tests and test
 * cases as XML through ServiceLocator and rebuilds two ColumnListPanel views side by side. Saved
 * searches are written by buildCriteriaXml and reopened through resetCriteria, loadCriteriaXml and
 * applyCriteriaToControls in that order, with item listeners detached while boxes are set in code.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CCustomFieldValueDescriptor;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The panel passes itself as action, item and focus listener to its controls and as owner to the
 * filter toolbar and to the PanelNavigator choosers. Control events therefore arrive in the
 * overridden handler methods below.
 */
public class TestSearchPanel extends AbstractEventPanel implements SearchActions, IConstantsStyle {

    /**
     * Column layout for the tests view, parsed again by createTestsTreeView on each refresh. As a
     * static final it is built once when the class is initialised, so the localized column titles
     * and the scaling factor are those in effect at that moment. Each Column takes its cell from
     * the named sourceAttribute of a test node in the fetched data. The name column is an anchor
     * tied to testUniqueId, and the status and type columns take their colours from statusColorRGB
     * and typeColorRGB.
     */
    final static String testsPresentationXml =
        CStyleUtils.scaleFormSizes(AppContext.scaleX,
            "<Presentation>"
            + "<Type name=\"tests\" nodeName=\"test\" detailsEnabled=\"false\">"
            + "<Column name=\"" + AppSettings.localization.getTerm("label.Identifier") + "\" preferedSize=\"60\"  minimumSize=\"1\"  maximumSize=\"100\"  readOnly=\"true\"  sourceAttribute=\"id\"             type=\"string\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("label.Path") + "\" preferedSize=\"200\" minimumSize=\"10\" maximumSize=\"2000\" readOnly=\"true\"  sourceAttribute=\"path\"           type=\"string\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("element.Tests") + "\" preferedSize=\"300\" minimumSize=\"10\" maximumSize=\"3000\" readOnly=\"true\"  sourceAttribute=\"name\"           type=\"anchor\"  uniqueIdAttribute=\"testUniqueId\"  treeType= \"" + 7 + "\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("label.Status") + "\" preferedSize=\"120\" minimumSize=\"10\" maximumSize=\"200\"  readOnly=\"true\"  sourceAttribute=\"status\"         type=\"colored_string\"  colorRGBAttribute=\"statusColorRGB\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("label.Type") + "\" preferedSize=\"120\" minimumSize=\"10\" maximumSize=\"200\"  readOnly=\"true\"  sourceAttribute=\"type\"           type=\"colored_string\"  colorRGBAttribute=\"typeColorRGB\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" preferedSize=\"50\"  minimumSize=\"50\" maximumSize=\"50\"   readOnly=\"true\"  sourceAttribute=\"priority\"       type=\"string\"></Column>"
            + "</Type>"
            + "</Presentation>");

    /**
     * Column layout for the test-case view, built once at class initialisation like the tests
     * layout. Besides identifier and name it has two untitled icon columns, fixed at 22 for
     * preferred, minimum and maximum size, which show the authCompleted and devCompleted
     * attributes.
     */
    final static String testcasesPresentationXml =
        CStyleUtils.scaleFormSizes(AppContext.scaleX,
            "<Presentation>"
            + "<Type name=\"testcases\" nodeName=\"testcase\" detailsEnabled=\"false\">"
            + "<Column name=\"" + AppSettings.localization.getTerm("label.Identifier") + "\" preferedSize=\"60\"                     minimumSize=\"1\"                      maximumSize=\"100\"                    readOnly=\"true\"  sourceAttribute=\"id\"             type=\"string\"></Column>"
            + "<Column name=\"" + AppSettings.localization.getTerm("element.Testcases") + "\" preferedSize=\"300\"                    minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"  sourceAttribute=\"name\"           type=\"anchor\"         uniqueIdAttribute=\"uniqueId\" treeType= \"" + 7 + "\"></Column>"
            + "<Column name=\"\" preferedSize=\"" + 22 + "\" minimumSize=\"" + 22 + "\" maximumSize=\"" + 22 + "\" readOnly=\"true\"  sourceAttribute=\"authCompleted\"  type=\"icon_authored\"></Column>"
            + "<Column name=\"\" preferedSize=\"" + 22 + "\" minimumSize=\"" + 22 + "\" maximumSize=\"" + 22 + "\" readOnly=\"true\"  sourceAttribute=\"devCompleted\"   type=\"icon_developed\"></Column>"
            + "</Type>"
            + "</Presentation>");

    /**
     * Stays null unless the ZENRANO_ALM plugin is present. Every use must check for null, as
     * setModified does.
     */
    protected FilterPanel actionToolBar;

    /**
     * Free-text input. refreshResults reads its current text directly, while actionPerformed and
     * focusLost also copy it into AppSettings.selectedResultText, which is what buildCriteriaXml
     * saves.
     */
    private final JTextField searchField;

    /**
     * One vector of TreeCheckBox per criteria group, filled by createCheckBoxGroup in the order of
     * the values given to the constructor. itemStateChanged uses them only for membership tests
     * that tell which group an event came from. resetCriteria and applyCriteriaToControls walk
     * them to clear or set boxes.
     */
    private final Vector statusCheckBoxes = new Vector();
    private final Vector typeCheckBoxes = new Vector();
    private final Vector priorityCheckBoxes = new Vector();
    /**
     * This vector and the test-case one below are filled by FilterParser.createCustomFieldPanel,
     * and only when the ZENRANO_ALM plugin is present. Otherwise they stay empty and no item event
     * matches them.
     */
    private final Vector testCustomFieldCheckBoxes = new Vector();
    private final Vector spareCheckBoxes = new Vector();
    private final Vector testCaseCustomFieldCheckBoxes = new Vector();
    /**
     * Each of the two design rows has a label box and a value box. The label box switches the
     * filter on (AppSettings.showGridLines or showColumnHeaders), and the value box gives the
     * wanted state (showRowNumbers or showFilters). While the label box is cleared, refreshResults
     * and buildCriteriaXml ignore the value box.
     */
    private TreeCheckBox manualRunBox;
    private TreeCheckBox manualRunValueBox;
    private TreeCheckBox automatedRunBox;
    private TreeCheckBox automatedRunValueBox;


    private final JPanel searchBarPanel;

    private final JPanel criteriaPanel;

    private final JPanel resultWrapperPanel;

    /**
     * Kept as a field because refreshResults empties mainPanel with removeAll and must put this
     * same header back above the new views. It holds the optional info label and
     * resultWrapperPanel, which holds the toolbar and criteriaPanel.
     */
    private final JPanel headerPanel;

    /**
     * Replaced on every refreshResults through the create methods, which both assign the field and
     * return the new view.
     */
    private ColumnListPanel testsTreeView;
    private ColumnListPanel testcasesTreeView;

    /**
     * Maps each custom-field selection box (key) to its CCustomFieldValueDescriptor (value), whose
     * valueField holds the input control for the condition. It is filled only under the plugin
     * check, so without the plugin the reset, apply and filter passes over it do nothing.
     */
    private final Hashtable testCustomFieldValues = new Hashtable();
    private final Hashtable testCaseCustomFieldValues = new Hashtable();


    /**
     * XML of the current search, wrapped in XmlNodeDecoder root tags. resetSearch, saveSearch and
     * saveSearchAs set it, and openSearch parses it.
     */
    private String searchContent;
    /**
     * Database id of the stored search as text, or null for a search not yet stored. setModified
     * uses it to enable Save. saveSearch, renameSearch and deleteSearch only trace while it is
     * null.
     */
    private String searchId;
    /**
     * Name given through setCustomName; saveSearchAs inserts under it and renameSearch writes it.
     */
    private String customSearchName;
    private boolean searchPersisted; //checked after the search dialog by open, save as and rename


    public TestSearchPanel(ResultsTabsPanel parent, Vector statusValues, Vector typeValues, Vector priorityValues, Node testCustomFields, Node testCaseCustomFields) {
        super(parent);

        // The filter toolbar is created only with the ZENRANO_ALM plugin. Later code that touches
        // actionToolBar repeats this check or tests the field for null.
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            // flag words passed to the filter toolbar
            final long[] spareFiltersMask = new long[25];
            // Word 3 of the mask collects six flag bits, 1+2+4+8+16+32 = 63, so its lowest six
            // bits are set; every other word stays 0. The mask goes to FilterPanel together with
            // this panel.
            spareFiltersMask[3] += 1L;
            spareFiltersMask[3] += 2L;
            spareFiltersMask[3] += 4L;
            spareFiltersMask[3] += 8L;
            spareFiltersMask[3] += 16L;
            spareFiltersMask[3] += 32L;
            actionToolBar = new FilterPanel(this, spareFiltersMask);
        }

        // Status boxes are laid out in 2 columns, type boxes in 3 and priority boxes in 6.
        // createCheckBoxGroup compares this localized title to choose each box's colour, so it
        // must equal the matching term exactly.
        final JPanel statusGroup = createCheckBoxGroup(statusValues, statusCheckBoxes, 2, AppSettings.localization.getTerm("label.Status"));
        final JPanel typeGroup = createCheckBoxGroup(typeValues, typeCheckBoxes, 3, AppSettings.localization.getTerm("label.Type"));
        final JPanel priorityGroup = createCheckBoxGroup(priorityValues, priorityCheckBoxes, 6, AppSettings.localization.getTerm("label.Priority"));
        // createDesignPanel also assigns the four readiness box fields, so it must run before
        // applyCriteriaToControls and resetCriteria use them.
        final JPanel designPanel = createDesignPanel();
        JPanel customFieldGroup = null;
        JPanel testCaseCustomFieldGroup = null;

        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            customFieldGroup = FilterParser.createCustomFieldPanel(this, testCustomFields, testCustomFieldCheckBoxes, testCustomFieldValues, AppSettings.localization.getTerm("label.Custom_fields"));
            testCaseCustomFieldGroup = FilterParser.createCustomFieldPanel(this, testCaseCustomFields, testCaseCustomFieldCheckBoxes, testCaseCustomFieldValues, AppSettings.localization.getTerm("label.Custom_fields"));
        }

        // The tests column stacks status, type, priority and, if built, the test custom-field
        // group. The test-case column beside it holds the design panel and the optional test-case
        // custom fields.
        final JPanel testsGroup = new JPanel();
        testsGroup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("element.Tests") + " "), BorderFactory.createEmptyBorder(10, 0, 0
            , 0)));
        testsGroup.setLayout(new BoxLayout(testsGroup, BoxLayout.PAGE_AXIS));
        testsGroup.add(statusGroup);
        testsGroup.add(typeGroup);
        testsGroup.add(priorityGroup);
        if (customFieldGroup != null) {
            testsGroup.add(customFieldGroup);
        }

        final JPanel testcasesGroup = new JPanel();
        testcasesGroup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("element.Testcases") + " "), BorderFactory.createEmptyBorder(10, 0, 0
            , 0)));
        testcasesGroup.setLayout(new BoxLayout(testcasesGroup, BoxLayout.PAGE_AXIS));
        testcasesGroup.add(designPanel);
        if (testCaseCustomFieldGroup != null) {
            testcasesGroup.add(testCaseCustomFieldGroup);
        }

        final JPanel criteriaGroups = new JPanel();
        criteriaGroups.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        criteriaGroups.setLayout(new BoxLayout(criteriaGroups, BoxLayout.LINE_AXIS));
        criteriaGroups.add(testsGroup);
        criteriaGroups.add(testcasesGroup);

        final JLabel searchLabel = new JLabel(AppSettings.localization.getTerm("label.Text_to_search_opt") + ": ");
        // The field reports Enter through actionPerformed and focus changes through the focus
        // handlers, and both paths end in a refresh. Its sizes are given in unscaled units
        // together with AppContext.scaleX.
        searchField = new JTextField();
        searchField.addActionListener(this);
        searchField.addFocusListener(this);
        searchField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
        searchField.setMinimumSize(new CDimension(AppContext.scaleX, 50, 18));
        searchField.setPreferredSize(new CDimension(AppContext.scaleX, 120, 18));
        searchField.setMaximumSize(new CDimension(AppContext.scaleX, 120, 18));
        searchField.setToolTipText(AppContext.localization.getTerm("tooltip.search_keyword"));

        searchBarPanel = new JPanel();
        searchBarPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        searchBarPanel.setLayout(new BoxLayout(searchBarPanel, BoxLayout.LINE_AXIS));
        searchBarPanel.add(searchLabel);
        searchBarPanel.add(searchField);
        searchBarPanel.add(Box.createHorizontalGlue());

        // The info label is shown only when the ZENRANO_ALM plugin is absent.
        final InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.public_search_filter", AppSettings.buildCodeOne));

        // Holds the search bar above the two criteria columns. Its titled border, set here and by
        // setTitle, exists only with the plugin.
        criteriaPanel = new JPanel(new BorderLayout());

        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            criteriaPanel.setBorder(BorderFactory.createTitledBorder(AppSettings.selectedBugText));
        }

        criteriaPanel.add(searchBarPanel, BorderLayout.NORTH);
        criteriaPanel.add(criteriaGroups, BorderLayout.CENTER);

        // Places the filter toolbar, when present, above criteriaPanel.
        resultWrapperPanel = new JPanel(new BorderLayout());

        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            resultWrapperPanel.add(actionToolBar.getComponent(), BorderLayout.NORTH);
        }

        resultWrapperPanel.add(criteriaPanel, BorderLayout.CENTER);

        headerPanel = new JPanel(new BorderLayout());
        if (infoLabel.isShown()) {
            headerPanel.add(infoLabel.getLabel(), BorderLayout.NORTH);
        }
        headerPanel.add(resultWrapperPanel, BorderLayout.CENTER);

        // mainPanel is inherited. Here it gets the header at the top and an empty placeholder in
        // the centre, which refreshResults replaces with the two result views.
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(AppSettings.cellBorder);

        mainPanel.add(headerPanel, BorderLayout.NORTH);

        mainPanel.add(new JPanel(), BorderLayout.CENTER);

        // Order matters. The controls first take their state from the AppSettings criteria, then
        // the title and toolbar follow AppSettings.bugDirty, and only then are results fetched, so
        // the first view already reflects criteria left in the shared state.
        applyCriteriaToControls();
        setModified(AppSettings.bugDirty);
        refreshResults();
    }


    /**
     * Lays out one box per value in a grid of cols columns and as many rows as needed. It
     * registers this panel as item listener on each box, appends each box to controls in value
     * order and returns the grid inside a titled wrapper. Each value must be a String.
     */
    public JPanel createCheckBoxGroup(Vector values, Vector controls, int cols, String title) {
        final JPanel p = new JPanel();
        final int size = values.size();
        // Rows round up. For example, 7 values in 3 columns give 7 / 3 = 2 with remainder 1, so 3
        // rows, while 6 values in 3 columns give exactly 2 rows.
        final int rows = size % cols > 0 ? (size / cols) + 1 : size / cols;
        p.setLayout(new GridLayout(rows, cols));
        for (int i = 0; i < values.size(); i++) {
            final String text = (String) values.get(i);
            Color color = null;
            // The colour depends on which group is being built, found by comparing title with the
            // localized Status, Type and Priority terms; for any other title it stays null. Status
            // colours come from the status code, and type colours from
            // AppSettings.testTypeColorsById keyed by type code.
            if (title.equals(AppContext.localization.getTerm("label.Status"))) {
                color = TestStatusUtils.getStatusColor(TestStatusUtils.getStatusCode(text));
            } else if (title.equals(AppSettings.localization.getTerm("label.Type"))) {
                color = (Color) AppSettings.testTypeColorsById.get(TestStatusUtils.getTestTypeCode(text));
            } else if (title.equals(AppContext.localization.getTerm("label.Priority"))) {
                // The priority text after its first character must parse as a short, or
                // Short.parseShort throws NumberFormatException. That number selects the neutral
                // colour.
                color = TestStatusUtils.getNeutralColor(Short.parseShort(text.substring(1)));
            }
            final TreeCheckBox box = new TreeCheckBox(text, false);
            box.setForeground(color);
            box.setOpaque(false);
            // Boxes start unselected, so registering the listener here fires no event.
            box.addItemListener(this);
            p.add(box);
            controls.add(box);
        }
        final JPanel wrapper = new JPanel(new BorderLayout());

        wrapper.setBorder(BorderFactory.createTitledBorder(" " + title + " "));
        wrapper.add(p, BorderLayout.CENTER);
        return wrapper;
    }


    /**
     * Builds the Design box: a two-row grid in which each row pairs a labelled readiness box (text
     * left of the box, anchored top-right) with an unlabelled value box anchored left. The grid is
     * pushed to the top-left through two BorderLayout wrappers and placed in a scroll pane. The
     * four box fields are assigned here, each with this panel as item listener.
     */
    public JPanel createDesignPanel() {
        final GridBagLayout gbl = new GridBagLayout();
        final GridBagConstraints c = new GridBagConstraints();
        final JPanel checkBoxesPanel = new JPanel(gbl);
        checkBoxesPanel.setBorder(BorderFactory.createEmptyBorder());

        manualRunBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Ready_for_manual_run"), false);
        manualRunBox.setOpaque(false);
        manualRunBox.setHorizontalTextPosition(SwingConstants.LEFT);
        manualRunBox.addItemListener(this);
        // One GridBagConstraints object serves all four boxes. GridBagLayout.setConstraints stores
        // a copy, so later changes do not affect boxes already set. Insets scale by truncation:
        // with scaleX 1.5, top 5 becomes 7 and right 6 becomes 9.
        c.anchor = GridBagConstraints.FIRST_LINE_END;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets((int) (5 * AppSettings.scaleX), 0, 0, (int) (6 * AppSettings.scaleX));
        gbl.setConstraints(manualRunBox, c);
        checkBoxesPanel.add(manualRunBox);

        manualRunValueBox = new TreeCheckBox("", false);
        manualRunValueBox.addItemListener(this);
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets((int) (2 * AppSettings.scaleX), 0, (int) (2 * AppSettings.scaleX), 0);
        c.anchor = GridBagConstraints.WEST;
        gbl.setConstraints(manualRunValueBox, c);
        checkBoxesPanel.add(manualRunValueBox);

        automatedRunBox = new TreeCheckBox(AppSettings.localization.getTerm("label.Ready_for_automated_run"), false);
        automatedRunBox.setOpaque(false);
        automatedRunBox.setHorizontalTextPosition(SwingConstants.LEFT);
        automatedRunBox.addItemListener(this);
        c.anchor = GridBagConstraints.FIRST_LINE_END;
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets((int) (5 * AppSettings.scaleX), 0, 0, (int) (6 * AppSettings.scaleX));
        gbl.setConstraints(automatedRunBox, c);
        checkBoxesPanel.add(automatedRunBox);

        automatedRunValueBox = new TreeCheckBox("", false);
        automatedRunValueBox.addItemListener(this);
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets((int) (2 * AppSettings.scaleX), 0, (int) (2 * AppSettings.scaleX), 0);
        c.anchor = GridBagConstraints.WEST;
        gbl.setConstraints(automatedRunValueBox, c);
        checkBoxesPanel.add(automatedRunValueBox);

        final JPanel westWrapper = new JPanel(new BorderLayout());
        westWrapper.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        westWrapper.add(checkBoxesPanel, BorderLayout.WEST);

        final JPanel northWrapper = new JPanel(new BorderLayout());
        northWrapper.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        northWrapper.add(westWrapper, BorderLayout.NORTH);

        final JScrollPane scrollPane = new JScrollPane(northWrapper);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        // Keeps the pane's preferred width and caps its preferred height at 320, so longer content
        // scrolls instead of growing the panel. A smaller preferred height, say 60, stays 60. The
        // unit increment of 16 sets the scroll step.
        scrollPane.setPreferredSize(new CDimension(AppSettings.scaleX, (int) scrollPane.getPreferredSize().getWidth(), Math.min(320, (int) scrollPane.getPreferredSize().getHeight())));

        final JPanel designPanel = new JPanel();
        designPanel.setLayout(new BoxLayout(designPanel, BoxLayout.PAGE_AXIS));
        designPanel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("label.Design") + " "));
        designPanel.add(scrollPane, BorderLayout.CENTER);

        return designPanel;
    }


    /**
     * Fetches tests matching criteria as XML from ServiceLocator's reader and takes the first
     * child of the parsed document as data. It parses the static tests layout the same way, builds
     * a new ColumnListPanel, stores it in testsTreeView and returns it. criteria is the condition
     * fragment assembled in refreshResults.
     */
    public ColumnListPanel createTestsTreeView(String criteria) {
        final Node dataNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestsXml(criteria)).getFirstChild();
        final Node presentationNode = CXmlDocumentFactory.createXMLDoc(testsPresentationXml).getFirstChild();
        testsTreeView = new ColumnListPanel(parent, null, presentationNode, dataNode);
        return testsTreeView;
    }


    /**
     * Works like createTestsTreeView, but passes two condition fragments to the reader's test-case
     * query: criteria holds the test-case conditions, and reqCriteria holds the second set built
     * with the rcase prefix.
     */
    public ColumnListPanel createTestcasesTreeView(String criteria, String reqCriteria) {
        final Node dataNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcasesXml(criteria, reqCriteria)).getFirstChild();
        final Node presentationNode = CXmlDocumentFactory.createXMLDoc(testcasesPresentationXml).getFirstChild();
        testcasesTreeView = new ColumnListPanel(parent, null, presentationNode, dataNode);
        return testcasesTreeView;
    }


    /**
     * Clears the search text and the criteria controls and empties the shared AppSettings criteria
     * lists and flags. It does not fire itemStateChanged and does not refresh, so callers refresh
     * afterwards when needed. Only boxes that are selected are touched.
     */
    private void resetCriteria() {

        searchField.setText("");
        AppSettings.selectedResultText = "";


        // For each selected box the first registered item listener is removed, the box is cleared
        // and this panel is added back as listener. The change then does not run itemStateChanged,
        // which would refresh the results once per box.
        for (Enumeration enumeration = statusCheckBoxes.elements(); enumeration.hasMoreElements(); ) {
            final TreeCheckBox cb = (TreeCheckBox) enumeration.nextElement();
            if (cb.isSelected()) {
                //temporarily remove itemListener from checkbox
                cb.removeItemListener(cb.getItemListeners()[0]);
                cb.setSelected(false);
                //restore itemListener on checkbox
                cb.addItemListener(this);
            }
        }
        // The list is emptied in one step after the loop, because the suppressed events removed no
        // codes.
        AppSettings.resultList.clear();

        for (Enumeration enumeration = typeCheckBoxes.elements(); enumeration.hasMoreElements(); ) {
            final TreeCheckBox cb = (TreeCheckBox) enumeration.nextElement();
            if (cb.isSelected()) {
                //temporarily remove itemListener from checkbox
                cb.removeItemListener(cb.getItemListeners()[0]);
                cb.setSelected(false);
                //restore itemListener on checkbox
                cb.addItemListener(this);
            }
        }
        AppSettings.reportList.clear();

        for (Enumeration enumeration = priorityCheckBoxes.elements(); enumeration.hasMoreElements(); ) {
            final TreeCheckBox cb = (TreeCheckBox) enumeration.nextElement();
            if (cb.isSelected()) {
                //temporarily remove itemListener from checkbox
                cb.removeItemListener(cb.getItemListeners()[0]);
                cb.setSelected(false);
                //restore itemListener on checkbox
                cb.addItemListener(this);
            }
        }
        AppSettings.attachmentList.clear();

        // Each readiness flag is reset in AppSettings before its box is cleared, since no item
        // event will update it.
        AppSettings.showGridLines = false;
        if (manualRunBox.isSelected()) {
            //temporarily remove itemListener from checkbox
            manualRunBox.removeItemListener(manualRunBox.getItemListeners()[0]);
            manualRunBox.setSelected(false);
            //restore itemListener on checkbox
            manualRunBox.addItemListener(this);
        }

        AppSettings.showRowNumbers = false;
        if (manualRunValueBox.isSelected()) {
            //temporarily remove itemListener from checkbox
            manualRunValueBox.removeItemListener(manualRunValueBox.getItemListeners()[0]);
            manualRunValueBox.setSelected(false);
            //restore itemListener on checkbox
            manualRunValueBox.addItemListener(this);
        }

        AppSettings.showColumnHeaders = false;
        if (automatedRunBox.isSelected()) {
            //temporarily remove itemListener from checkbox
            automatedRunBox.removeItemListener(automatedRunBox.getItemListeners()[0]);
            automatedRunBox.setSelected(false);
            //restore itemListener on checkbox
            automatedRunBox.addItemListener(this);
        }

        AppSettings.showFilters = false;
        if (automatedRunValueBox.isSelected()) {
            //temporarily remove itemListener from checkbox
            automatedRunValueBox.removeItemListener(automatedRunValueBox.getItemListeners()[0]);
            automatedRunValueBox.setSelected(false);
            //restore itemListener on checkbox
            automatedRunValueBox.addItemListener(this);
        }

        //test custom fields
        AppSettings.versionList.clear();
        // Keys are the selection boxes. A selected box is cleared together with its input control,
        // chosen by descriptor type: 2 is a text field, 3 a check box and any other type a default
        // text field. The cast must match the class of valueField, or a ClassCastException
        // follows.
        for (Enumeration enumeration = testCustomFieldValues.keys(); enumeration.hasMoreElements(); ) {
            final TreeCheckBox cb = (TreeCheckBox) enumeration.nextElement();

            final CCustomFieldValueDescriptor cfvd = (CCustomFieldValueDescriptor)testCustomFieldValues.get(cb);
            if (cb.isSelected()) {
                cb.removeItemListener(cb.getItemListeners()[0]);
                cb.setSelected(false);
                switch (cfvd.type) {
                    case 2:
                        ((JTextField) ((TextFieldValue) cfvd.valueField).getComponent()).setText("");
                        break;
                    case 3:
                        ((TreeCheckBox) ((CheckBoxFormItem) cfvd.valueField).getComponent()).setSelected(false);
                        break;
                    default:
                        ((JTextField) ((DefaultFieldValue) cfvd.valueField).getComponent()).setText("");
                        break;
                }
                cb.addItemListener(this);
            }
        }

        //testcase custom fields
        AppSettings.buildList.clear();
        for (Enumeration enumeration = testCaseCustomFieldValues.keys(); enumeration.hasMoreElements(); ) {
            final TreeCheckBox cb = (TreeCheckBox) enumeration.nextElement();
            final CCustomFieldValueDescriptor cfvd = (CCustomFieldValueDescriptor)testCaseCustomFieldValues.get(cb);
            if (cb.isSelected()) {
                cb.removeItemListener(cb.getItemListeners()[0]);
                cb.setSelected(false);
                switch (cfvd.type) {
                    case 2:
                        ((JTextField) ((TextFieldValue) cfvd.valueField).getComponent()).setText("");
                        break;
                    case 3:
                        ((TreeCheckBox) ((CheckBoxFormItem) cfvd.valueField).getComponent()).setSelected(false);
                        break;
                    default:
                        ((JTextField) ((DefaultFieldValue) cfvd.valueField).getComponent()).setText("");
                        break;
                }
                cb.addItemListener(this);
            }
        }
    }


    /**
     * Drop current tree presentation and re-fetch data
     * from db; then rebuild tree presentation with new data
     */
    public void refreshResults() {
        // Wait cursors are shown on the panel and the search field while the criteria are rebuilt
        // and the data fetched. At the end they are replaced by the default and text cursors.
        mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        searchField.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        final StringBuffer testsCriteria = new StringBuffer();
        final StringBuffer testcasesCriteria = new StringBuffer();
        final StringBuffer testcasesReqCriteria = new StringBuffer();

        // Each fragment starts with " AND " so it can be appended to a query condition. With text
        // abc, each LIKE pattern becomes '%abc%' after escaping, searching name, description and
        // prerequisites for tests, and name, description and steps for test cases. The test-case
        // text condition goes into both test-case fragments.
        if (searchField.getText().length() > 0) {
            //search criteria spanning relative tests fields
            testsCriteria.append(" AND (test_name like '%" + CTextUtils.escapeStringForDatabase(searchField
                .getText()) + "%' OR test_description like '%" + CTextUtils
                    .escapeStringForDatabase(searchField.getText()) + "%' OR test_prerequisites like '%" + CTextUtils
                        .escapeStringForDatabase(searchField.getText()) + "%') ");

            //search criteria spanning relative testcase fields
            testcasesCriteria.append(" AND (testcase_name like '%" + CTextUtils.escapeStringForDatabase(searchField
                .getText())
                + "%' OR testcase_description like '%" + CTextUtils.escapeStringForDatabase(searchField.getText())
                + "%' OR testcase_steps like '%"
                + CTextUtils.escapeStringForDatabase(searchField.getText()) + "%') ");

            //same testcase criteria for the second testcase query
            testcasesReqCriteria.append(" AND (testcase_name like '%" + CTextUtils.escapeStringForDatabase(searchField
                .getText())
                + "%' OR testcase_description like '%" + CTextUtils.escapeStringForDatabase(searchField.getText())
                + "%' OR testcase_steps like '%"
                + CTextUtils.escapeStringForDatabase(searchField.getText()) + "%') ");

        }

        //basic status/type/priority criteria
        FilterParser.appendInClause(testsCriteria, "status", AppSettings.resultList);
        // Codes selected in the three shared lists become conditions on status, test_type_id and
        // test_priority through FilterParser.appendInClause.
        FilterParser.appendInClause(testsCriteria, "test_type_id", AppSettings.reportList);
        FilterParser.appendInClause(testsCriteria, "test_priority", AppSettings.attachmentList);

        //test fields custom filters
        FilterParser
            .appendCustomFieldSelectionDataFilter(testsCriteria, testCustomFieldValues, (short) 1,
                "test", Boolean.FALSE);
        // The same call runs once for each short argument 1 to 5 over the test custom-field map,
        // with prefix "test" and Boolean.FALSE. The first test-case fragment repeats it with
        // prefix "case", and the second with "rcase" and Boolean.TRUE.
        FilterParser
            .appendCustomFieldSelectionDataFilter(testsCriteria, testCustomFieldValues, (short) 2,
                "test", Boolean.FALSE);
        FilterParser
            .appendCustomFieldSelectionDataFilter(testsCriteria, testCustomFieldValues, (short) 3,
                "test", Boolean.FALSE);
        FilterParser
            .appendCustomFieldSelectionDataFilter(testsCriteria, testCustomFieldValues, (short) 4,
                "test", Boolean.FALSE);
        FilterParser
            .appendCustomFieldSelectionDataFilter(testsCriteria, testCustomFieldValues, (short) 5,
                "test", Boolean.FALSE);

        //ready for manual criteria
        if (AppSettings.showGridLines) {
            // A readiness condition is added only when its label box is on, and the value box then
            // picks 1 or 0. For example, manual box on with value box off gives " AND
            // testcase_auth_completed=0 ".
            testcasesCriteria.append(" AND testcase_auth_completed=" + (AppSettings.showRowNumbers ? 1 : 0) + " ");
        }

        //ready for automated criteria
        if (AppSettings.showColumnHeaders) {
            testcasesCriteria.append(" AND testcase_dev_completed=" + (AppSettings.showFilters ? 1 : 0) + " ");
        }

        //testcase custom filters
        FilterParser
            .appendCustomFieldSelectionDataFilter(testcasesCriteria, testCaseCustomFieldValues, (short) 1,
                "case", Boolean.FALSE);
        FilterParser
            .appendCustomFieldSelectionDataFilter(testcasesCriteria, testCaseCustomFieldValues, (short) 2,
                "case", Boolean.FALSE);
        FilterParser
            .appendCustomFieldSelectionDataFilter(testcasesCriteria, testCaseCustomFieldValues, (short) 3,
                "case", Boolean.FALSE);
        FilterParser
            .appendCustomFieldSelectionDataFilter(testcasesCriteria, testCaseCustomFieldValues, (short) 4,
                "case", Boolean.FALSE);
        FilterParser
            .appendCustomFieldSelectionDataFilter(testcasesCriteria, testCaseCustomFieldValues, (short) 5,
                "case", Boolean.FALSE);

        //ready for manual criteria
        if (AppSettings.showGridLines) {
            // The second test-case fragment repeats the readiness conditions, so both test-case
            // queries get the same design filters.
            testcasesReqCriteria.append(" AND testcase_auth_completed=" + (AppSettings.showRowNumbers ? 1 : 0) + " ");
        }

        //ready for automated criteria
        if (AppSettings.showColumnHeaders) {
            testcasesReqCriteria.append(" AND testcase_dev_completed=" + (AppSettings.showFilters ? 1 : 0) + " ");
        }

        //testcase custom filters
        FilterParser
            .appendCustomFieldSelectionDataFilter(testcasesReqCriteria, testCaseCustomFieldValues, (short) 1,
                "rcase", Boolean.TRUE);
        FilterParser
            .appendCustomFieldSelectionDataFilter(testcasesReqCriteria, testCaseCustomFieldValues, (short) 2,
                "rcase", Boolean.TRUE);
        FilterParser
            .appendCustomFieldSelectionDataFilter(testcasesReqCriteria, testCaseCustomFieldValues, (short) 3,
                "rcase", Boolean.TRUE);
        FilterParser
            .appendCustomFieldSelectionDataFilter(testcasesReqCriteria, testCaseCustomFieldValues, (short) 4,
                "rcase", Boolean.TRUE);
        FilterParser
            .appendCustomFieldSelectionDataFilter(testcasesReqCriteria, testCaseCustomFieldValues, (short) 5,
                "rcase", Boolean.TRUE);

        // Both views are created before mainPanel is emptied, so an exception while fetching or
        // parsing leaves the previous views in place.
        testsTreeView = createTestsTreeView(testsCriteria.toString());

        testsTreeView.getComponent().setMinimumSize(new CDimension(AppSettings.scaleX, 10, 90));
        double splitWidth = AppSettings.scaleX * testsTreeView.getComponent().getPreferredSize().getWidth();
        // Keeps each view at least 90 units high. With scaleX 1.5 and a preferred size of 200 by
        // 50, splitWidth is 300, and 1.5 × 50 = 75 is below (int)(90 × 1.5) = 135, so the
        // preferred size becomes CDimension(1.5, 300, 90). With a preferred height of 100, 150 is
        // not below 135 and the size is left alone.
        if (AppSettings.scaleX * testsTreeView.getComponent().getPreferredSize().getHeight() < (int) (90 * AppSettings.scaleX)) {
            testsTreeView.getComponent().setPreferredSize(new CDimension(AppSettings.scaleX, (int) splitWidth, 90));
        }

        testcasesTreeView = createTestcasesTreeView(testcasesCriteria.toString(), testcasesReqCriteria.toString());

        testcasesTreeView.getComponent().setMinimumSize(new CDimension(AppSettings.scaleX, 10, 90));
        splitWidth = AppSettings.scaleX * testcasesTreeView.getComponent().getPreferredSize().getWidth();
        if (AppSettings.scaleX * testcasesTreeView.getComponent().getPreferredSize().getHeight() < (int) (90 * AppSettings.scaleX)) {
            testcasesTreeView.getComponent().setPreferredSize(new CDimension(AppSettings.scaleX, (int) splitWidth, 90));
        }

        // removeAll also drops headerPanel, which is why it is added back as the north component
        // before the new views go into the centre.
        mainPanel.removeAll();

        final JPanel treeHolder = new JPanel();
        treeHolder.setLayout(new BoxLayout(treeHolder, BoxLayout.LINE_AXIS));
        treeHolder.add(testsTreeView.getComponent());
        treeHolder.add(testcasesTreeView.getComponent());

        // revalidate lays the panel out again after its children changed.
        mainPanel.add(headerPanel, BorderLayout.NORTH);
        mainPanel.add(treeHolder, BorderLayout.CENTER);
        mainPanel.revalidate();
        mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        searchField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

    }


    /**
     * Enter in the search field stores the text in AppSettings.selectedResultText, marks the
     * search modified and refreshes the results.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        AppSettings.selectedResultText = searchField.getText();
        setModified(true);
        refreshResults();
    }


    /**
     * Updates the shared criteria for the box that changed, then marks the search modified and
     * refreshes, even for a source in no known group. Status, type and priority boxes add or
     * remove an int code. Readiness boxes copy both boxes of their row into the flags.
     * Custom-field boxes add or remove their descriptor. Adding tests contains first, so an event
     * never adds an entry already present.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {

        final ItemSelectable itemSelectable = event.getItemSelectable();
        final boolean selected = event.getStateChange() == ItemEvent.SELECTED ? true : false;
        String actualSelection = "";
        int actualCode = -1;
        Object data = null;

        if (statusCheckBoxes.contains(itemSelectable)) {
            // FilterParser.resolveFilterDisplayValue turns the box text into a code, using the
            // group name status, type or priority, and the result must parse as an int.
            // applyCriteriaToControls maps text through TestStatusUtils instead, so both mappings
            // must give the same code for a saved selection to show again.
            actualCode = Integer.parseInt(FilterParser.resolveFilterDisplayValue((short) 7, "status", ((TreeCheckBox) itemSelectable).getText(), (TreeCheckBox) itemSelectable));
            if (selected) {
                if (!AppSettings.resultList.contains(actualCode)) {
                    AppSettings.resultList.add(actualCode);
                }
            } else {
                if (AppSettings.resultList.contains(actualCode)) {
                    // removeElement takes an Object, so the int is boxed to an Integer and removed
                    // by value. Vector.remove(int) would remove by index.
                    AppSettings.resultList.removeElement(actualCode);
                }
            }
        } else if (typeCheckBoxes.contains(itemSelectable)) {
            actualCode = Integer.parseInt(FilterParser.resolveFilterDisplayValue((short) 7, "type", ((TreeCheckBox) itemSelectable).getText(), (TreeCheckBox) itemSelectable));
            if (selected) {
                if (!AppSettings.reportList.contains(actualCode)) {
                    AppSettings.reportList.add(actualCode);
                }
            } else {
                if (AppSettings.reportList.contains(actualCode)) {
                    AppSettings.reportList.removeElement(actualCode);
                }
            }
        } else if (priorityCheckBoxes.contains(itemSelectable)) {
            actualCode = Integer.parseInt(FilterParser.resolveFilterDisplayValue((short) 7, "priority", ((TreeCheckBox) itemSelectable).getText(), (TreeCheckBox) itemSelectable));
            if (selected) {
                if (!AppSettings.attachmentList.contains(actualCode)) {
                    AppSettings.attachmentList.add(actualCode);
                }
            } else {
                if (AppSettings.attachmentList.contains(actualCode)) {
                    AppSettings.attachmentList.removeElement(actualCode);
                }
            }
        } else if (itemSelectable == manualRunBox || itemSelectable == manualRunValueBox) {
            // An event from either box in the row re-reads both, so the flags match the two boxes
            // whichever one fired.
            AppSettings.showGridLines = manualRunBox.isSelected();
            AppSettings.showRowNumbers = manualRunValueBox.isSelected();
        } else if (itemSelectable == automatedRunBox || itemSelectable == automatedRunValueBox) {
            AppSettings.showColumnHeaders = automatedRunBox.isSelected();
            AppSettings.showFilters = automatedRunValueBox.isSelected();

        } else if (testCustomFieldCheckBoxes.contains(itemSelectable)) {
            // The descriptor is looked up by its box. contains and removeElement compare with the
            // descriptor's equals, so the object held in the map is the one added and removed.
            final CCustomFieldValueDescriptor cfd = (CCustomFieldValueDescriptor)testCustomFieldValues.get(itemSelectable);
            if (selected) {
                if (!AppSettings.versionList.contains(cfd)) {
                    AppSettings.versionList.add(cfd);
                }
            } else {
                if (AppSettings.versionList.contains(cfd)) {
                    AppSettings.versionList.removeElement(cfd);
                }
            }
        } else if (testCaseCustomFieldCheckBoxes.contains(itemSelectable)) {
            final CCustomFieldValueDescriptor cfd = (CCustomFieldValueDescriptor)testCaseCustomFieldValues.get(itemSelectable);
            if (selected) {
                if (!AppSettings.buildList.contains(cfd)) {
                    AppSettings.buildList.add(cfd);
                }
            } else {
                if (AppSettings.buildList.contains(cfd)) {
                    AppSettings.buildList.removeElement(cfd);
                }
            }
        }
        setModified(true);
        refreshResults();
    }


    /**
     * Gaining focus needs no action; only losing focus triggers a refresh.
     */
    @Override
    public void focusGained(FocusEvent event) {
    }


    /**
     * Stores the field text when the field is the source, then marks the search modified and
     * refreshes, even when the text did not change.
     */
    @Override
    public void focusLost(FocusEvent event) {
        if (event.getSource().equals(searchField)) {
            AppSettings.selectedResultText = searchField.getText();
        }
        setModified(true);
        refreshResults();
    }

    /**
     *
     * @return   The <code>String</code> constructed from current criteria values:
     * <pre>
     * &lt;text&gt;<em>...</em>&lt;/text&gt;
     * &lt;status&gt;<em>...</em>&lt;/status&gt;
     * ...
     * &lt;status&gt;<em>...</em>&lt;/status&gt;
     * &lt;type&gt;<em>...</em>&lt;/type&gt;
     * ...
     * &lt;type&gt;<em>...</em>&lt;/type&gt;
     * &lt;priority&gt;<em>...</em>&lt;/priority&gt;
     * ...
     * &lt;priority&gt;<em>...</em>&lt;/priority&gt;
     * [&lt;authored&gt;<em>...</em>&lt;/authored&gt;]
     * [&lt;developed&gt;<em>...</em>&lt;/developed&gt;]
     * &lt;customField source="<em>...</em>" id="<em>...</em>" type="<em>...</em>" value="<em>...</em>"/&gt;
     * ...
     * &lt;customField source="<em>...</em>" id="<em>...</em>" type="<em>...</em>" value="<em>...</em>"/&gt;
     * </pre>
     */
    private String buildCriteriaXml() {
        // Produces the criteria fragment without a root element. Callers wrap it in XmlNodeDecoder
        // root tags, and loadCriteriaXml reads the elements back under /object. Codes are written
        // as decimal ints in list order.
        final StringBuffer sb = new StringBuffer();

        // The text is escaped like the custom field values. A null text is written as
        // "null", which loadCriteriaXml reads back as empty.
        sb.append("<text>" + (AppSettings.selectedResultText == null ? null : CTextUtils.escapeAttributeString(AppSettings.selectedResultText)) + "</text>");
        for (int i = 0; i < AppSettings.resultList.size(); i++) {
            sb.append("<status>" + (AppSettings.resultList.get(i)) + "</status>");
        }
        for (int i = 0; i < AppSettings.reportList.size(); i++) {
            sb.append("<type>" + (AppSettings.reportList.get(i)) + "</type>");
        }
        for (int i = 0; i < AppSettings.attachmentList.size(); i++) {
            sb.append("<priority>" + (AppSettings.attachmentList.get(i)) + "</priority>");
        }

        //insert node only if the filter is explicitly specified
        if (AppSettings.showGridLines) {
            // Flag values are written as Java booleans. For example, manual filter on with value
            // box off writes <authored>false</authored>, which loadCriteriaXml turns back into
            // showGridLines true and showRowNumbers false.
            sb.append("<authored>" + AppSettings.showRowNumbers + "</authored>");
        }
        //insert node only if the filter is explicitly specified
        if (AppSettings.showColumnHeaders) {
            sb.append("<developed>" + AppSettings.showFilters + "</developed>");
        }

        //add test custom field values
        CCustomFieldValueDescriptor cfd;
        // Each test custom-field descriptor becomes one customField element with source test, its
        // id, its type and the escaped string value of its valueField, e.g. <customField
        // source="test" id="4" type="2" value="abc"/>.
        for (int i = 0; i < AppSettings.versionList.size(); i++) {
            cfd = (CCustomFieldValueDescriptor) AppSettings.versionList.get(i);
            sb.append("<customField ");
            sb.append("source=\"" + "test" + "\" ");
            sb.append("id=\"" + cfd.id + "\" ");
            sb.append("type=\"" + cfd.type + "\" ");
            sb.append(
                "value=\"" + CTextUtils.escapeAttributeString(cfd.valueField.getStringValue()) + "\"/>");
        }

        //add testcase custom field values
        for (int i = 0; i < AppSettings.buildList.size(); i++) {
            // Test-case descriptors are written the same way with source testcase.
            cfd = (CCustomFieldValueDescriptor) AppSettings.buildList.get(i);
            sb.append("<customField ");
            sb.append("source=\"" + "testcase" + "\" ");
            sb.append("id=\"" + cfd.id + "\" ");
            sb.append("type=\"" + cfd.type + "\" ");
            sb.append(
                "value=\"" + CTextUtils.escapeAttributeString(cfd.valueField.getStringValue()) + "\"/>");
        }
        return sb.toString();
    }

    /**
     * Adds the criteria stored in the XML to the shared AppSettings lists and flags without
     * clearing them first and without touching controls. openSearch therefore calls resetCriteria
     * before it and applyCriteriaToControls after it. Missing authored or developed elements leave
     * the readiness flags as they were.
     */
    private void loadCriteriaXml(String criteria) {

        final Document doc = CXmlDocumentFactory.createXMLDoc(criteria);
        String value = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "/object/text");
        // A missing text element and the literal text null, which buildCriteriaXml writes for a
        // null text, both load as an empty string.
        AppSettings.selectedResultText = (value == null || value.equals("null") ? "" : value);
        final NodeList statusNodes = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "/object/status");
        for (int i = 0; i < statusNodes.getLength(); i++) {
            // Each status, type and priority element must contain text that parses as an int, or
            // the load fails.
            AppSettings.resultList.add(Integer.parseInt(statusNodes.item(i).getFirstChild().getNodeValue()));
        }
        final NodeList typeNodes = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "/object/type");
        for (int i = 0; i < typeNodes.getLength(); i++) {
            AppSettings.reportList.add(Integer.parseInt(typeNodes.item(i).getFirstChild().getNodeValue()));
        }
        final NodeList priorityNodes = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "/object/priority");
        for (int i = 0; i < priorityNodes.getLength(); i++) {
            AppSettings.attachmentList.add(Integer.parseInt(priorityNodes.item(i).getFirstChild().getNodeValue()));
        }
        Node currentNode = CXmlDocumentFactory.getNodeFromXPath(doc, "/object/authored");
        // The element's presence turns the filter on. Its text, compared case-insensitively with
        // true, gives the value, so any other text counts as false.
        if (currentNode != null) {
            AppSettings.showGridLines = true;
            AppSettings.showRowNumbers = currentNode.getFirstChild().getNodeValue().equalsIgnoreCase("true");
        }
        currentNode = CXmlDocumentFactory.getNodeFromXPath(doc, "/object/developed");
        if (currentNode != null) {
            AppSettings.showColumnHeaders = true;
            AppSettings.showFilters = currentNode.getFirstChild().getNodeValue().equalsIgnoreCase("true");
        }

        // The stored value string seeds a new value object whose class matches the type, with the
        // same mapping of 2, 3 and other types used when controls are reset and applied. Each
        // element needs id, type and value attributes.
        NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "/object/customField[@source='test']");
        Node node;
        for (int i = 0; i < nodeList.getLength(); i++) {
            node = nodeList.item(i);
            final int id = Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue());
            final short type = Short.parseShort(node.getAttributes().getNamedItem("type").getNodeValue());
            final String fieldValue = node.getAttributes().getNamedItem("value").getNodeValue();

            switch (type) {
                case 2:
                    AppSettings.versionList
                        .add(new CCustomFieldValueDescriptor(id, type, new TextFieldValue(fieldValue, false)));
                    break;
                case 3:
                    AppSettings.versionList
                        .add(new CCustomFieldValueDescriptor(id, type, new CheckBoxFormItem(fieldValue, false)));
                    break;
                default:
                    AppSettings.versionList
                        .add(new CCustomFieldValueDescriptor(id, type, new DefaultFieldValue(fieldValue, false)));
                    break;
            }
        }

        // Elements with source testcase, and also those with no source attribute, go to the
        // test-case list. For example, <customField id="4" type="3" value="1"/> becomes a
        // descriptor with id 4, type 3 and a CheckBoxFormItem built from "1" in
        // AppSettings.buildList.
        nodeList =
            CXmlDocumentFactory.getNodeObjListFromXPath(doc,
            "/object/customField[@source='testcase']|/object/customField[count(@source)=0]");
        for (int i = 0; i < nodeList.getLength(); i++) {
            node = nodeList.item(i);
            final int id = Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue());
            final short type = Short.parseShort(node.getAttributes().getNamedItem("type").getNodeValue());
            final String fieldValue = node.getAttributes().getNamedItem("value").getNodeValue();

            switch (type) {
                case 2:
                    AppSettings.buildList
                        .add(new CCustomFieldValueDescriptor(id, type, new TextFieldValue(fieldValue, false)));
                    break;
                case 3:
                    AppSettings.buildList
                        .add(new CCustomFieldValueDescriptor(id, type, new CheckBoxFormItem(fieldValue, false)));
                    break;
                default:
                    AppSettings.buildList
                        .add(new CCustomFieldValueDescriptor(id, type, new DefaultFieldValue(fieldValue, false)));
                    break;
            }
        }
    }


    /**
     * Sets the controls from the shared AppSettings criteria with listeners detached, so no item
     * event fires and the lists are not changed again. Status, type, priority and custom-field
     * boxes are only selected here, never cleared, so they must start cleared, as after
     * construction or resetCriteria. The readiness boxes and the text field are set either way.
     */
    private void applyCriteriaToControls() {

        // A null text or the literal text null empties the field.
        if (AppSettings.selectedResultText != null && !AppSettings.selectedResultText.equals("null")) {
            searchField.setText(AppSettings.selectedResultText);
        } else {
            searchField.setText("");
        }

        TreeCheckBox cb;
        short sstatus;
        for (Enumeration enumeration = statusCheckBoxes.elements(); enumeration.hasMoreElements(); ) {
            cb = (TreeCheckBox) enumeration.nextElement();
            // The box text maps to a code through TestStatusUtils. The short is widened and boxed
            // into an Integer, so contains can compare it with the Integer codes in the list.
            sstatus = TestStatusUtils.getStatusCode(cb.getText());
            if (AppSettings.resultList.contains(new Integer(sstatus))) {
                //temporarily remove itemListener from checkbox
                cb.removeItemListener(cb.getItemListeners()[0]);
                cb.setSelected(true);
                //restore itemListener on checkbox
                cb.addItemListener(this);
            }
        }

        int ttype;
        for (Enumeration enumeration = typeCheckBoxes.elements(); enumeration.hasMoreElements(); ) {
            cb = (TreeCheckBox) enumeration.nextElement();
            ttype = TestStatusUtils.getTestTypeCode(cb.getText());
            if (AppSettings.reportList.contains(new Integer(ttype))) {
                //temporarily remove itemListener from checkbox
                cb.removeItemListener(cb.getItemListeners()[0]);
                cb.setSelected(true);
                //restore itemListener on checkbox
                cb.addItemListener(this);
            }
        }

        short pval;
        for (Enumeration enumeration = priorityCheckBoxes.elements(); enumeration.hasMoreElements(); ) {
            cb = (TreeCheckBox) enumeration.nextElement();
            // Priority boxes get their code from TestStatusUtils.parsePrefixedKey applied to their
            // text.
            pval = TestStatusUtils.parsePrefixedKey(cb.getText());
            if (AppSettings.attachmentList.contains(new Integer(pval))) {
                //temporarily remove itemListener from checkbox
                cb.removeItemListener(cb.getItemListeners()[0]);
                cb.setSelected(true);
                //restore itemListener on checkbox
                cb.addItemListener(this);
            }
        }

        // When the manual filter is off, both boxes of the row are cleared, so an old value-box
        // state is not shown.
        if (AppSettings.showGridLines) {
            //temporarily remove itemListener from checkbox
            manualRunBox.removeItemListener(manualRunBox.getItemListeners()[0]);
            manualRunBox.setSelected(true);
            //restore itemListener on checkbox
            manualRunBox.addItemListener(this);

            //temporarily remove itemListener from checkbox
            manualRunValueBox.removeItemListener(manualRunValueBox.getItemListeners()[0]);
            manualRunValueBox.setSelected(AppSettings.showRowNumbers);
            //restore itemListener on checkbox
            manualRunValueBox.addItemListener(this);
        } else {
            //temporarily remove itemListener from checkbox
            manualRunBox.removeItemListener(manualRunBox.getItemListeners()[0]);
            manualRunBox.setSelected(false);
            //restore itemListener on checkbox
            manualRunBox.addItemListener(this);

            //temporarily remove itemListener from checkbox
            manualRunValueBox.removeItemListener(manualRunValueBox.getItemListeners()[0]);
            manualRunValueBox.setSelected(false);
            //restore itemListener on checkbox
            manualRunValueBox.addItemListener(this);
        }

        if (AppSettings.showColumnHeaders) {
            //temporarily remove itemListener from checkbox
            automatedRunBox.removeItemListener(automatedRunBox.getItemListeners()[0]);
            automatedRunBox.setSelected(true);
            //restore itemListener on checkbox
            automatedRunBox.addItemListener(this);

            //temporarily remove itemListener from checkbox
            automatedRunValueBox.removeItemListener(automatedRunValueBox.getItemListeners()[0]);
            automatedRunValueBox.setSelected(AppSettings.showFilters);
            //restore itemListener on checkbox
            automatedRunValueBox.addItemListener(this);
        } else {
            //temporarily remove itemListener from checkbox
            automatedRunBox.removeItemListener(automatedRunBox.getItemListeners()[0]);
            automatedRunBox.setSelected(false);
            //restore itemListener on checkbox
            automatedRunBox.addItemListener(this);

            //temporarily remove itemListener from checkbox
            automatedRunValueBox.removeItemListener(automatedRunValueBox.getItemListeners()[0]);
            automatedRunValueBox.setSelected(false);
            //restore itemListener on checkbox
            automatedRunValueBox.addItemListener(this);
        }

        //test custom fields
        for (Enumeration enumeration = testCustomFieldValues.keys(); enumeration.hasMoreElements(); ) {
            cb = (TreeCheckBox) enumeration.nextElement();
            final CCustomFieldValueDescriptor cfvd = (CCustomFieldValueDescriptor)testCustomFieldValues.get(cb);
            // The control is filled only when the shared list holds a descriptor with the same id
            // and type. For type 3 the stored string "1" selects the check box and any other
            // string clears it, while other types copy the string into the text field. The loaded
            // descriptor stays in the list, and the map's own descriptor is not added.
            final CCustomFieldValueDescriptor loadedDescriptor = findTestCustomValue(cfvd);

            if (loadedDescriptor != null) {
                //temporarily remove itemListener from checkbox
                cb.removeItemListener(cb.getItemListeners()[0]);
                cb.setSelected(true);
                switch (cfvd.type) {
                    case 2:
                        ((JTextField) ((TextFieldValue) cfvd.valueField).getComponent())
                            .setText(loadedDescriptor.valueField.getStringValue());
                        break;
                    case 3:
                        ((TreeCheckBox) ((CheckBoxFormItem) cfvd.valueField).getComponent())
                            .setSelected(loadedDescriptor.valueField.getStringValue().equals("1") ? true : false);
                        break;
                    default:
                        ((JTextField) ((DefaultFieldValue) cfvd.valueField).getComponent())
                            .setText(loadedDescriptor.valueField.getStringValue());
                        break;
                }
                //restore itemListener on checkbox
                cb.addItemListener(this);
            }
        }

        //testcase custom fields
        for (Enumeration enumeration = testCaseCustomFieldValues.keys(); enumeration.hasMoreElements(); ) {
            cb = (TreeCheckBox) enumeration.nextElement();
            final CCustomFieldValueDescriptor cfvd = (CCustomFieldValueDescriptor)testCaseCustomFieldValues.get(cb);
            final CCustomFieldValueDescriptor loadedDescriptor = findTestCaseCustomValue(cfvd);

            if (loadedDescriptor != null) {
                //temporarily remove itemListener from checkbox
                cb.removeItemListener(cb.getItemListeners()[0]);
                cb.setSelected(true);
                switch (cfvd.type) {
                    case 2:
                        ((JTextField) ((TextFieldValue) cfvd.valueField).getComponent())
                            .setText(loadedDescriptor.valueField.getStringValue());
                        break;
                    case 3:
                        ((TreeCheckBox) ((CheckBoxFormItem) cfvd.valueField).getComponent())
                            .setSelected(loadedDescriptor.valueField.getStringValue().equals("1") ? true : false);
                        break;
                    default:
                        ((JTextField) ((DefaultFieldValue) cfvd.valueField).getComponent())
                            .setText(loadedDescriptor.valueField.getStringValue());
                        break;
                }
                //restore itemListener on checkbox
                cb.addItemListener(this);
            }
        }
    }

    /**
     * Returns the first descriptor in AppSettings.versionList with the same id and type as cfv, or
     * null if there is none. With duplicates, list order decides.
     */
    private CCustomFieldValueDescriptor findTestCustomValue(CCustomFieldValueDescriptor cfv) {
        for (Enumeration enumeration = AppSettings.versionList.elements(); enumeration.hasMoreElements(); ) {
            final CCustomFieldValueDescriptor currentValue = (CCustomFieldValueDescriptor) enumeration.nextElement();
            if (currentValue.id == cfv.id && currentValue.type == cfv.type) {
                return currentValue;
            }
        }
        return null;
    }

    /**
     * Performs the same search over AppSettings.buildList for test-case custom fields.
     */
    private CCustomFieldValueDescriptor findTestCaseCustomValue(CCustomFieldValueDescriptor cfv) {
        for (Enumeration enumeration = AppSettings.buildList.elements(); enumeration.hasMoreElements(); ) {
            final CCustomFieldValueDescriptor currentValue = (CCustomFieldValueDescriptor) enumeration.nextElement();
            if (currentValue.id == cfv.id && currentValue.type == cfv.type) {
                return currentValue;
            }
        }
        return null;
    }

    /**
     * Returns the panel to a new, unsaved search: criteria cleared, content set to the empty root
     * tag, id and name dropped and the search marked unmodified, then results refreshed.
     */
    @Override
    public void resetSearch() {
        resetCriteria();
        setSearchContent(XmlNodeDecoder.rootTag());
        setSearchId((String)null);
        // setSearchName(null) clears AppSettings.selectedBugText, so setModified then titles the
        // panel with the bracketed New term.
        setSearchName(null);

        setModified(false);
        refreshResults();
    }


    /**
     * After the chooser closes, only a true searchPersisted makes the panel replace its criteria
     * with those in searchContent: reset, load, apply to controls, refresh, then mark unmodified.
     * Otherwise nothing changes.
     */
    @Override
    public void openSearch() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ",
            "opening search conf...");

        PanelNavigator.showSearchChooser(this, (short) 7);

        if (searchPersisted) {
            resetCriteria();
            loadCriteriaXml(searchContent);
            applyCriteriaToControls();
            refreshResults();

            setModified(false);
        }
    }


    /**
     * Writes the current criteria over the existing search. It requires searchId, a search name in
     * AppSettings.selectedBugText and content. The content row is updated first, then the
     * custom-field conditions are inserted for the same id. A negative update result or a
     * non-positive insert result brings up the restart prompt. Without an id only a trace is
     * written.
     */
    @Override
    public void saveSearch() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ",
            "saving search conf...");

        //prepare Search content

        final String searchPartContent = buildCriteriaXml();

        if (searchPartContent.length() > 0 || AppSettings.versionList.size() > 0 || AppSettings.buildList.size() > 0) {
            // searchContent is replaced by the wrapped fragment before the stored row is updated,
            // so the field matches what gets saved.
            setSearchContent(XmlNodeDecoder.rootOpenTag() + searchPartContent + XmlNodeDecoder.rootCloseTag());

            //save search with same old name
            if (searchId != null && AppSettings.selectedBugText != null && searchContent != null) {
                //update row
                if (ServiceLocator.getUpdater().updateSearchContent(searchId, searchContent) >= 0) {
                    setModified(false);
                } else {
                    ErrorHandler2.promptRestartOnSqlError();
                }
                //update criteria
                if (ServiceLocator.getInserter().insertSearchCustomFieldsWithConditions(searchId, AppSettings.versionList, AppSettings.buildList) <= 0) {
                    ErrorHandler2.promptRestartOnSqlError();
                }
            } else {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel search  ]  ",
                    "cannot save a not already existing search !");
            }
        } else {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel search  ]  ",
                "no criteria have been selected");
        }
    }


    /**
     * Builds the criteria XML into searchContent, then asks for a name through the name chooser.
     * If searchPersisted comes back true with a name and content, it inserts a new search with the
     * argument "7" and adopts the new id and name.
     */
    @Override
    public void saveSearchAs() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ",
            "saving as search conf...");

        //prepare Search content

        final String searchPartContent = buildCriteriaXml();

        if (searchPartContent.length() > 0 || AppSettings.versionList.size() > 0 || AppSettings.buildList.size() > 0) {
            setSearchContent(XmlNodeDecoder.rootOpenTag() + searchPartContent + XmlNodeDecoder.rootCloseTag());

            //display main dialog
            PanelNavigator.showSearchNameChooser(this, "7");

            if (searchPersisted) {
                //save search under the new name
                if (customSearchName != null && searchContent != null) {
                    // The local searchId shadows the field. After a non-negative insert,
                    // setSearchId updates the field, and the custom-field insert below uses
                    // this.searchId, the new id. On a negative result the field keeps its earlier
                    // value.
                    final int searchId = ServiceLocator.getInserter().insertSearch(customSearchName, "7", searchContent);
                    if (searchId >= 0) {
                        setSearchId("" + searchId);
                        setSearchName(customSearchName);
                        setModified(false);
                    } else {
                        ErrorHandler2.promptRestartOnSqlError();
                    }
                    //update criteria
                    if (ServiceLocator.getInserter().insertSearchCustomFieldsWithConditions(this.searchId, AppSettings.versionList, AppSettings.buildList) <= 0) {
                        ErrorHandler2.promptRestartOnSqlError();
                    }
                } else {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel search  ]  ",
                        "customName or searchContent is null !");
                }
            }
        } else {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel search  ]  ",
                "no criteria have been selected");
        }
    }


    /**
     * Renames only a stored search. After the name chooser, if searchPersisted is true,
     * customSearchName is written for searchId. A non-negative update result adopts the name and
     * marks the search unmodified.
     */
    @Override
    public void renameSearch() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ",
            "renaming search conf...");

        if (searchId != null) {
            //display main dialog
            PanelNavigator.showSearchNameChooser(this, "7");

            if (searchPersisted) {
                //do rename search
                if (ServiceLocator.getUpdater().updateSearchName(searchId, customSearchName) >= 0) {
                    setSearchName(customSearchName);
                    setModified(false);
                } else {
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }

        } else {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel search  ]  ",
                "searchId is null !");
        }
    }


    /**
     * Deletes the stored row for searchId. Any result other than -1 counts as success and returns
     * the panel to a new search through resetSearch, including its refresh.
     */
    @Override
    public void deleteSearch() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel search  ]  ",
            "deleting search conf...");

        if (searchId != null) {
            //do delete search
            if (ServiceLocator.getDeleter().deleteSearch(searchId) != -1) {
                resetSearch();
            } else {
                ErrorHandler2.promptRestartOnSqlError();
            }
        } else {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel search  ]  ",
                "searchId is null !");
        }
    }


    /**
     * Only sets the field and traces the value; no database call happens here.
     */
    @Override
    public void setSearchContent(String searchContent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel search  ]  ",
            "setting search content to " + searchContent);
        this.searchContent = searchContent;
    }


    @Override
    public void setSearchId(String searchId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel search  ]  ",
            "setting search id to " + searchId);
        this.searchId = searchId;
    }


    /**
     * The name is kept in the shared AppSettings.selectedBugText, not in this panel, and
     * setModified and saveSearch read it from there.
     */
    @Override
    public void setSearchName(String searchName) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel search  ]  ",
            "setting search name to " + searchName);
        AppSettings.selectedBugText = searchName;
    }


    /**
     * Records the modified state in AppSettings.bugDirty and updates the title. When the toolbar
     * exists, it also updates the Save, Rename and Delete buttons. A null search name shows the
     * localized New term in brackets.
     */
    public void setModified(boolean modified) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel search  ]  ",
            "setting search modified to " + modified);

        AppSettings.bugDirty = modified;

        if (AppSettings.selectedBugText == null) {
            setTitle("[" + AppSettings.localization.getTerm("label.New") + "]", modified);
        } else {
            setTitle(AppSettings.selectedBugText, modified);
        }

        // Button states: when modified, Save is enabled only if an id exists, and Rename and
        // Delete are disabled. When unmodified, Save is disabled and Rename and Delete are
        // enabled.
        if (modified) {
            if (searchId == null) {
                if (actionToolBar != null) {
                    actionToolBar.getSaveButton().setEnabled(false);
                }
            } else {
                if (actionToolBar != null) {
                    actionToolBar.getSaveButton().setEnabled(true);
                }
            }
            if (actionToolBar != null) {
                actionToolBar.getRenameButton().setEnabled(false);
            }
            if (actionToolBar != null) {
                actionToolBar.getDeleteButton().setEnabled(false);
            }
        } else {
            if (actionToolBar != null) {
                actionToolBar.getSaveButton().setEnabled(false);
            }
            if (actionToolBar != null) {
                actionToolBar.getRenameButton().setEnabled(true);
            }
            if (actionToolBar != null) {
                actionToolBar.getDeleteButton().setEnabled(true);
            }
        }

    }


    /**
     * Stores the name used by the next saveSearchAs or renameSearch.
     */
    @Override
    public void setCustomName(String customName) {
        customSearchName = customName;
    }


    /**
     * Sets the flag that openSearch, saveSearchAs and renameSearch test after their dialog
     * returns.
     */
    @Override
    public void setSearchExists(boolean search_persisted) {
        this.searchPersisted = search_persisted;
    }


    /**
     * A modified title starts with " *" and is drawn in red. It is shown only when the criteria
     * border exists, under the ZENRANO_ALM check.
     */
    public void setTitle(String title, boolean modified) {
        // For example, title "[New]" with modified true gives " *[New] " in red, and an unmodified
        // "Suite" gives " Suite ".
        final StringBuffer sb = new StringBuffer();
        if (modified) {
            sb.append(" *");
        } else {
            sb.append(" ");
        }
        sb.append(title + " ");

        final TitledBorder border;
        if (modified) {
            border = BorderFactory.createTitledBorder(sb.toString());
            border.setTitleColor(Color.red);
        } else {
            border = BorderFactory.createTitledBorder(sb.toString());
        }

        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            criteriaPanel.setBorder(border);
        }
    }
}
