/*
 * Builds the specification search screen: a text field plus status, priority and, when the
 * ZENRANO_ALM plugin is present, custom-field check boxes, whose selection becomes an SQL
 * condition used to rebuild the result table below them. The current criteria live in shared
 * AppContext state rather than in this panel: selectedCampaignText holds the text, campaignList
 * the status codes, iterationList the priority codes, runList the custom-field descriptors,
 * selectedRunText the saved search name and runDirty the modified flag. Every user change updates
 * that state, marks the search modified and reruns refreshResults. Saved searches round-trip
 * through buildCriteriaXml and parseCriteriaXml. The open, save-as and rename actions show a
 * dialog and then go on only when saveEnabled is true.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CCustomFieldValueDescriptor;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SpecificationSearchPanel extends AbstractEventPanel implements SearchActions, IConstantsStyle {

    /**
     * Column layout of the result table, with localized headers and sizes scaled by
     * AppContext.scaleX. Each column reads its sourceAttribute from the results; the name column
     * is an anchor keyed by specificationUniqueId, and status and priority are drawn in the colour
     * named by their RGB attributes. The Formal column is held at 22 by giving it equal preferred,
     * minimum and maximum sizes. Being static final, the string is built once when the class is
     * initialized, using the localization active at that moment.
     */
    static final String presentationXml = CStyleUtils.scaleFormSizes(AppContext.scaleX,
            "<Presentation><Type name=\"specifications\" nodeName=\"specification\" detailsEnabled=\"false\"><Column name=\"" +
            AppContext.localization.getTerm("label.Identifier") +
            "\" preferedSize=\"60\"                     minimumSize=\"1\"                      maximumSize=\"100\"                    readOnly=\"true\"  sourceAttribute=\"id\"             type=\"string\"></Column><Column name=\"" +
            AppContext.localization.getTerm("label.Path") +
            "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"  sourceAttribute=\"path\"           type=\"string\"></Column><Column name=\"" +
            AppContext.localization.getTerm("label.Name") +
            "\" preferedSize=\"300\"                    minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"  sourceAttribute=\"name\"           type=\"anchor\"          uniqueIdAttribute=\"specificationUniqueId\"  treeType= \"" +
            5 + "\"></Column><Column name=\"" +
            AppContext.localization.getTerm("label.Formal") + "\" preferedSize=\"" + 22 +
            "\" minimumSize=\"" + 22 + "\" maximumSize=\"" + 22 +
            "\" readOnly=\"true\"  sourceAttribute=\"isFormal\"       type=\"boolean\"></Column><Column name=\"" +
            AppContext.localization.getTerm("label.Status") +
            "\" preferedSize=\"80\"                     minimumSize=\"30\"                     maximumSize=\"120\"                    readOnly=\"true\"  sourceAttribute=\"status\"         type=\"colored_string\"  colorRGBAttribute=\"statusColorRGB\"></Column><Column name=\"" +
            AppContext.localization.getTerm("label.Priority") +
            "\" preferedSize=\"80\"                     minimumSize=\"30\"                     maximumSize=\"120\"                    readOnly=\"true\"  sourceAttribute=\"priority\"       type=\"colored_string\"  colorRGBAttribute=\"priorityColorRGB\"></Column><Column name=\"" +
            AppContext.localization.getTerm("label.Last_modified") +
            "\" preferedSize=\"90\"                     minimumSize=\"30\"                     maximumSize=\"100\"                    readOnly=\"true\"  sourceAttribute=\"lastModified\"   type=\"string\"></Column></Type></Presentation>");
    protected FilterPanel searchToolbar;
    private final JTextField searchField;
    /**
     * Boxes created by buildCriteriaGroup, in display order; itemStateChanged uses membership in
     * these vectors to tell which criterion a toggled box belongs to.
     */
    private final java.util.Vector statusBoxes = new java.util.Vector();
    private final java.util.Vector priorityBoxes = new java.util.Vector();
    /**
     * Filled by FilterParser.createCustomFieldPanel; it stays empty without the plugin, and then
     * no custom-field group is shown.
     */
    private final java.util.Vector customFieldBoxes = new java.util.Vector();
    private final javax.swing.JPanel searchPanel;
    private final javax.swing.JPanel centerPanel;
    private final javax.swing.JPanel northPanel;
    private ColumnListPanel specificationView;
    /**
     * Maps each custom-field check box to its descriptor, whose valueField is the value editor
     * shown with it. clearCriteria and applyCriteriaToControls walk its keys, and refreshResults
     * hands it to the filter builders.
     */
    private final java.util.Hashtable descriptorByBox = new java.util.Hashtable();
    /**
     * Criteria XML of the current search, wrapped in XmlNodeDecoder's root tags; parseCriteriaXml
     * reads it through /object/ paths.
     */
    private String searchContent;
    /**
     * Database id of the saved search as a string, or null while the search has not been saved;
     * saveSearch, renameSearch and deleteSearch stop early on null.
     */
    private String searchId;
    /**
     * Name entered in the name dialog through setCustomName, used by saveSearchAs and
     * renameSearch.
     */
    private String customName;
    /**
     * Outcome flag set through setSearchExists; openSearch, saveSearchAs and renameSearch continue
     * only when it is true after their dialog returns.
     */
    private boolean saveEnabled;


    public SpecificationSearchPanel(ResultsTabsPanel parent, java.util.Vector statusValues,
                       java.util.Vector priorityValues,
                       Node customTypeDefinitions) {
        super(parent);
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            // The values 1, 2, 4, 8, 16 and 32 are added into slot 3, so attributes[3] ends as 63
            // and the other 24 slots stay 0 when FilterPanel receives the array.
            long[] attributes = new long[25];
            attributes[3] += 1L;
            attributes[3] += 2L;
            attributes[3] += 4L;
            attributes[3] += 8L;
            attributes[3] += 16L;
            attributes[3] += 32L;
            // searchToolbar exists only when the ZENRANO_ALM plugin is present, so every later use
            // either checks for null or is guarded by the same plugin test.
            searchToolbar = new FilterPanel(this, attributes);
        }

        // Both groups use two columns; each box is also appended to statusBoxes or priorityBoxes
        // and reports its changes to this panel.
        JPanel statusGroup =
            buildCriteriaGroup(statusValues, statusBoxes, 2, AppContext.localization.getTerm("label.Status"));
        JPanel priorityGroup =
            buildCriteriaGroup(priorityValues, priorityBoxes, 2, AppContext.localization.getTerm("label.Priority"));

        JPanel standardCriteria = new JPanel();
        standardCriteria.setLayout(new BoxLayout(standardCriteria, BoxLayout.PAGE_AXIS));
        standardCriteria.add(statusGroup);
        standardCriteria.add(priorityGroup);
        // Stays null without the plugin. It is added to criteriaPanel only under the same plugin
        // test and only when at least one custom-field box was created.
        JPanel customFieldGroup = null;
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            customFieldGroup = FilterParser.createCustomFieldPanel(this, customTypeDefinitions, customFieldBoxes,
                                                                   descriptorByBox,
                                                                   AppContext.localization.getTerm("label.Custom_fields"));
            customFieldGroup.setPreferredSize(new CDimension(AppContext.scaleX, 5000, 2));
        }

        JPanel criteriaPanel = new JPanel();
        criteriaPanel.setLayout(new BoxLayout(criteriaPanel, BoxLayout.LINE_AXIS));
        criteriaPanel.add(standardCriteria);
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            if (customFieldBoxes.size() > 0) {
                criteriaPanel.add(customFieldGroup);
            }
        }
        final JLabel textLabel = new JLabel(AppContext.localization.getTerm("label.Text_to_search_opt") + ": ");
        searchField = new JTextField();
        // Pressing Enter fires actionPerformed and leaving the field fires focusLost; both store
        // the text and rerun the search.
        searchField.addActionListener(this);
        searchField.addFocusListener(this);
        searchField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
        searchField.setMinimumSize(new CDimension(AppSettings.scaleX, 50, 18));
        searchField.setPreferredSize(new CDimension(AppSettings.scaleX, 120, 18));
        searchField.setMaximumSize(new CDimension(AppSettings.scaleX, 120, 18));
        searchField.setToolTipText(AppSettings.localization.getTerm("tooltip.search_keyword"));

        final JPanel textRow = new JPanel();
        textRow.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        textRow.setLayout(new BoxLayout(textRow, BoxLayout.LINE_AXIS));
        textRow.add(textLabel);
        textRow.add(searchField);
        textRow.add(Box.createHorizontalGlue());

        // The first argument is true only when the plugin is missing, and the label is placed
        // above the controls only when isShown returns true.
        InfoLabel helpLabel = new InfoLabel(AppContext.pluginVersions.get("ZENRANO_ALM") == null,
                                            AppContext.localization.getTerm("ads.info.public_search_filter",
                                                                            AppContext.buildCodeOne));
        searchPanel = new JPanel(new BorderLayout());
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            // Provisional title; the updateModifiedState call at the end of the constructor
            // replaces this border through updateTitleBorder.
            searchPanel.setBorder(BorderFactory.createTitledBorder(AppContext.selectedRunText));
        }
        searchPanel.add(textRow, BorderLayout.NORTH);
        searchPanel.add(criteriaPanel, BorderLayout.CENTER);
        centerPanel = new JPanel(new BorderLayout());
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            centerPanel.add(searchToolbar.getView(), BorderLayout.NORTH);
        }
        centerPanel.add(searchPanel, BorderLayout.CENTER);
        northPanel = new JPanel(new BorderLayout());
        if (helpLabel.isShown()) {
            northPanel.add(helpLabel.getLabel(), BorderLayout.NORTH);
        }
        northPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(AppSettings.cellBorder);
        mainPanel.add(northPanel, BorderLayout.NORTH);
        // Empty placeholder; refreshResults clears mainPanel and puts the result table in the
        // centre instead.
        mainPanel.add(new JPanel(), BorderLayout.CENTER);

        // The order matters. First the controls take the criteria already held in AppContext, so
        // the panel opens with any earlier selection. Then the title and toolbar follow runDirty,
        // and finally the first query runs with those criteria.
        applyCriteriaToControls();
        updateModifiedState(AppContext.runDirty);
        refreshResults();

    }

    public JPanel buildCriteriaGroup(java.util.Vector values, java.util.Vector boxes, int nbCols, String title) {
        final JPanel p = new JPanel();
        // Rows are rounded up: 5 values in 2 columns give 5 % 2 = 1, so 5 / 2 + 1 = 3 rows, while
        // 4 values give exactly 2.
        int nbRows = values.size() % nbCols > 0 ? values.size() / nbCols + 1 : values.size() / nbCols;
        p.setLayout(new GridLayout(nbRows, nbCols));
        Color color = null;
        for (int i = 0; i < values.size(); i++) {
            String text = (String)values.get(i);
            // The colour set is chosen by comparing the title with the localized Status and
            // Priority labels; for any other title the colour stays null.
            if (title.equals(AppSettings.localization.getTerm("label.Status"))) {
                color = ReportStatusPriority.getStatusColor(ReportStatusPriority.getStatusCode(text));
            } else if (title.equals(AppSettings.localization.getTerm("label.Priority"))) {
                color = ReportStatusPriority.getPriorityColor(ReportStatusPriority.getPriorityCode(text));
            }
            // Boxes start unchecked; applyCriteriaToControls later checks those stored in
            // AppContext.
            TreeCheckBox cb = new TreeCheckBox(text, false);
            cb.setForeground(color);
            cb.setOpaque(false);
            cb.addItemListener(this);
            p.add(cb);
            boxes.add(cb);
        }
        final JPanel c = new JPanel(new BorderLayout());
        c.setBorder(BorderFactory.createTitledBorder(" " + title + " "));
        c.add(p, BorderLayout.CENTER);
        return c;
    }

    public ColumnListPanel buildSpecificationView(String searchXml) {
        // The SQL fragment goes to the reader service, and the XML text it returns supplies the
        // filter node as its first child. presentationXml is parsed afresh for the column layout.
        // Each call replaces specificationView with a new ColumnListPanel, so the results are
        // fetched again every time.
        final Document searchConfDoc =
            com.zenrano.xcommon.CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSearchXml
            (searchXml));
        final Node filterNode = searchConfDoc.getFirstChild();
        final Node presentationNode = com.zenrano.xcommon.CXmlDocumentFactory.createXMLDoc(presentationXml).getFirstChild();
        specificationView = new ColumnListPanel(owner, null, presentationNode, filterNode);
        return specificationView;
    }

    private void clearCriteria() {
        // Resets the text, all three shared criteria lists and every checked box, but leaves the
        // table as it is; callers then rerun refreshResults or load new criteria.
        searchField.setText("");
        AppContext.selectedCampaignText = "";
        AppContext.campaignList.clear();
        Enumeration e = statusBoxes.elements();
        while (e.hasMoreElements()) {
            TreeCheckBox o = (TreeCheckBox)e.nextElement();
            if (o.isSelected()) {
                // The listener is detached while unchecking so itemStateChanged does not fire.
                // Otherwise it would edit the lists just cleared, mark the search modified and
                // rerun the query once per box. Index 0 is taken to be this panel's listener, and
                // this panel is added back afterwards.
                o.removeItemListener(o.getItemListeners()[0]);
                o.setSelected(false);
                o.addItemListener(this);
            }
        }
        AppContext.iterationList.clear();
        Enumeration e2 = priorityBoxes.elements();
        while (e2.hasMoreElements()) {
            TreeCheckBox o = (TreeCheckBox)e2.nextElement();
            if (o.isSelected()) {
                o.removeItemListener(o.getItemListeners()[0]);
                o.setSelected(false);
                o.addItemListener(this);
            }
        }
        AppContext.runList.clear();
        Enumeration e3 = descriptorByBox.keys();
        while (e3.hasMoreElements()) {
            TreeCheckBox o = (TreeCheckBox)e3.nextElement();
            CCustomFieldValueDescriptor idf = (CCustomFieldValueDescriptor)descriptorByBox.get(o);
            if (o.isSelected()) {
                o.removeItemListener(o.getItemListeners()[0]);
                o.setSelected(false);
                // Only a checked box has its value editor emptied, chosen by descriptor type: 2 is
                // a text field, 3 a check box, any other type a default text field. These match
                // the types parseCriteriaXml creates.
                switch (idf.type) {
                case 2:
                    javax.swing.JTextField t = (javax.swing.JTextField)((TextFieldValue)idf.valueField).getComponent();
                    t.setText("");
                    break;
                case 3:
                    TreeCheckBox c = (TreeCheckBox)((CheckBoxFormItem)idf.valueField).getComponent();
                    c.setSelected(false);
                    break;
                default:
                    javax.swing.JTextField s = (javax.swing.JTextField)((DefaultFieldValue)idf.valueField).
                                               getComponent();
                    s.setText("");
                }
                o.addItemListener(this);
            }
        }
    }

    public void refreshResults() {
        mainPanel.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        searchField.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        // Each criterion appends its own condition to one SQL fragment; the conditions are built
        // from the check boxes and the field themselves, not from the AppContext lists.
        StringBuffer sql = new StringBuffer();
        // For the text pump this adds " AND (specification_name like '%pump%' OR
        // specification_description like '%pump%') ". The text passes through
        // escapeStringForDatabase before it goes inside the quotes, and an empty field adds
        // nothing.
        if (searchField.getText().length() > 0) {
            sql.append(" AND (specification_name like '%" +
                       CTextUtils.escapeStringForDatabase(searchField.getText()) +
                       "%' OR specification_description like '%" +
                       CTextUtils.escapeStringForDatabase(searchField.getText()) + "%') ");
        }
        FilterParser.appendSelectedValuesFilter(sql, "status", statusBoxes, (short) 5);
        FilterParser.appendSelectedValuesFilter(sql, "priority", priorityBoxes, (short) 5);
        // The custom-field conditions are appended once for each field type from 1 to 5.
        FilterParser.appendCustomFieldSelectionFilter(sql, descriptorByBox, (short) 1, "spec");
        FilterParser.appendCustomFieldSelectionFilter(sql, descriptorByBox, (short) 2, "spec");
        FilterParser.appendCustomFieldSelectionFilter(sql, descriptorByBox, (short) 3, "spec");
        FilterParser.appendCustomFieldSelectionFilter(sql, descriptorByBox, (short) 4, "spec");
        FilterParser.appendCustomFieldSelectionFilter(sql, descriptorByBox, (short) 5, "spec");
        // The whole centre is rebuilt: northPanel is put back, the new table panel replaces the
        // old one, and revalidate lays the panel out again before the cursors are restored.
        specificationView = buildSpecificationView(sql.toString());
        mainPanel.removeAll();
        mainPanel.add(northPanel, BorderLayout.NORTH);
        mainPanel.add(specificationView.getTable().getPanel(), BorderLayout.CENTER);
        mainPanel.revalidate();
        mainPanel.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        searchField.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.TEXT_CURSOR));
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Keeps the text in AppContext so a later save includes it, marks the search modified and
        // reruns it.
        AppContext.selectedCampaignText = searchField.getText();
        updateModifiedState(true);
        refreshResults();
    }

    @Override
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        // Finds which group the toggled box belongs to and keeps the matching AppContext list as a
        // set: a checked box adds its code or descriptor once, and an unchecked one removes it.
        final ItemSelectable is = evt.getItemSelectable();
        String valueString = "";
        int value = -1;
        Object valueObj = null;
        boolean wasSelected = evt.getStateChange() == ItemEvent.SELECTED;
        if (statusBoxes.contains(is)) {
            // The box text is turned into a code by FilterParser.resolveFilterDisplayValue and
            // must parse as an int, or Integer.parseInt throws NumberFormatException.
            // contains(value) boxes the int into an Integer, which equals any stored Integer of
            // the same value.
            value = Integer.parseInt(FilterParser.resolveFilterDisplayValue((short) 5, "status",
                                                                            ((TreeCheckBox)is).getText(),
                                                                            (TreeCheckBox)is));
            if (wasSelected) {
                if (!AppContext.campaignList.contains(value)) {
                    AppContext.campaignList.add(new Integer(value));
                }
            } else {
                if (AppContext.campaignList.contains(value)) {
                    AppContext.campaignList.removeElement(new Integer(value));
                }
            }
        } else if (priorityBoxes.contains(is)) {
            value = Integer.parseInt(FilterParser.resolveFilterDisplayValue((short) 5, "priority",
                                                                            ((TreeCheckBox)is).getText(),
                                                                            (TreeCheckBox)is));
            if (wasSelected) {
                if (!AppContext.iterationList.contains(value)) {
                    AppContext.iterationList.add(new Integer(value));
                }
            } else {
                if (AppContext.iterationList.contains(value)) {
                    AppContext.iterationList.removeElement(new Integer(value));
                }
            }
        } else if (customFieldBoxes.contains(is)) {
            // The box's own descriptor is stored, so runList shares its valueField editor with the
            // panel, and a later save reads whatever the editor holds at that moment.
            valueObj = (CCustomFieldValueDescriptor)descriptorByBox.get(is);
            if (wasSelected) {
                if (!AppContext.runList.contains(valueObj)) {
                    AppContext.runList.add((CCustomFieldValueDescriptor)valueObj);
                }
            } else {
                if (AppContext.runList.contains(valueObj)) {
                    AppContext.runList.removeElement((CCustomFieldValueDescriptor)valueObj);
                }
            }
        }
        // Runs for every toggle, including a box that belongs to none of the three groups.
        updateModifiedState(true);
        refreshResults();
    }

    @Override
    public void focusGained(FocusEvent evt) {}

    @Override
    public void focusLost(java.awt.event.FocusEvent evt) {
        // Only the search field's text is stored, but any focus loss reported here marks the
        // search modified and reruns it, even when nothing changed.
        if (evt.getSource().equals(searchField)) {
            AppContext.selectedCampaignText = searchField.getText();
        }
        updateModifiedState(true);
        refreshResults();
    }

    private String buildCriteriaXml() {
        // Serializes the AppContext criteria as sibling elements: text pump with status codes 1
        // and 3 gives <text>pump</text><status>1</status><status>3</status>. The <text> element is
        // always written, so the result is never empty. A null text is written as the word null,
        // which parseCriteriaXml and applyCriteriaToControls read back as empty.
        StringBuffer res = new StringBuffer();
        // escaped so that the criteria remain well-formed XML
        String text = AppContext.selectedCampaignText == null ? null
                      : CTextUtils.escapeAttributeString(AppContext.selectedCampaignText);
        res.append("<text>" + text + "</text>");
        for (int i = 0; i < AppContext.campaignList.size(); i++) {
            res.append("<status>" + AppContext.campaignList.get(i) + "</status>");
        }
        for (int i = 0; i < AppContext.iterationList.size(); i++) {
            res.append("<priority>" + AppContext.iterationList.get(i) + "</priority>");
        }
        for (int i = 0; i < AppContext.runList.size(); i++) {
            CCustomFieldValueDescriptor idf = (CCustomFieldValueDescriptor)AppContext.runList.get(i);
            res.append("<customField ");
            res.append("id=\"" + idf.id + "\" ");
            res.append("type=\"" + idf.type + "\" ");
            // Each custom field stores its id, its type and the current string of its editor,
            // escaped for use as an attribute value.
            res.append("value=\"" + CTextUtils.escapeAttributeString(idf.valueField.getStringValue()) + "\"/>");
        }
        return res.toString();
    }

    private void parseCriteriaXml(String criteriaXml) {
        // Reads the elements written by buildCriteriaXml and appends them to the AppContext lists
        // without clearing them, so callers clear the criteria first, as openSearch does. Each
        // status and priority element must hold a number, and each customField must carry id, type
        // and value attributes.
        final Document doc = com.zenrano.xcommon.CXmlDocumentFactory.createXMLDoc(criteriaXml);
        String text = com.zenrano.xcommon.CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "/object/text");
        AppContext.selectedCampaignText = text != null && !text.equals("null") ? text : "";
        NodeList nl1 = com.zenrano.xcommon.CXmlDocumentFactory.getNodeObjListFromXPath(doc, "/object/status");
        for (int i = 0; i < nl1.getLength(); i++) {
            AppContext.campaignList.add(new Integer(Integer.parseInt(nl1.item(i).getFirstChild().getNodeValue())));
        }
        NodeList nl2 = com.zenrano.xcommon.CXmlDocumentFactory.getNodeObjListFromXPath(doc, "/object/priority");
        for (int i = 0; i < nl2.getLength(); i++) {
            AppContext.iterationList.add(new Integer(Integer.parseInt(nl2.item(i).getFirstChild().getNodeValue())));
        }
        NodeList nl3 = com.zenrano.xcommon.CXmlDocumentFactory.getNodeObjListFromXPath(doc, "/object/customField");
        for (int i = 0; i < nl3.getLength(); i++) {
            // The descriptors built here are new objects with their own value fields, separate
            // from those in descriptorByBox; applyCriteriaToControls pairs them with the panel's
            // boxes by id and type.
            Node idf = nl3.item(i);
            int id = Integer.parseInt(idf.getAttributes().getNamedItem("id").getNodeValue());
            short type = Short.parseShort(idf.getAttributes().getNamedItem("type").getNodeValue());
            String value = idf.getAttributes().getNamedItem("value").getNodeValue();
            // parse numeric 'type' information to find appropriate value field implementations
            switch (type) {
            case 2:
                AppContext.runList.add(new CCustomFieldValueDescriptor(id, type, new TextFieldValue(value, false)));
                break;
            case 3:
                AppContext.runList.add(new CCustomFieldValueDescriptor(id, type, new CheckBoxFormItem(value, false)));
                break;
            default:
                AppContext.runList.add(new CCustomFieldValueDescriptor(id, type, new DefaultFieldValue(value, false)));
            }
        }
    }

    private void applyCriteriaToControls() {
        // The literal null comes back from a saved search whose text was null and is shown as an
        // empty field.
        if (AppContext.selectedCampaignText == null || AppContext.selectedCampaignText.equals("null")) {
            searchField.setText("");
        } else {
            searchField.setText(AppContext.selectedCampaignText);
        }
        // This method only checks boxes and fills editors; it never unchecks, so earlier
        // selections remain unless clearCriteria ran first.
        Enumeration e = statusBoxes.elements();
        while (e.hasMoreElements()) {
            TreeCheckBox o = (TreeCheckBox)e.nextElement();
            // A box is matched through ReportStatusPriority's code for its label, and the short
            // code is wrapped in an Integer to compare equal with the stored list entries.
            short statusId = ReportStatusPriority.getStatusCode(o.getText());
            if (AppContext.campaignList.contains(new Integer(statusId))) {
                // As in clearCriteria, the listener is detached so checking the box does not edit
                // the lists or rerun the query.
                o.removeItemListener(o.getItemListeners()[0]);
                o.setSelected(true);
                o.addItemListener(this);
            }
        }
        Enumeration e2 = priorityBoxes.elements();
        while (e2.hasMoreElements()) {
            TreeCheckBox o = (TreeCheckBox)e2.nextElement();
            short priorityId = ReportStatusPriority.getPriorityCode(o.getText());
            if (AppContext.iterationList.contains(new Integer(priorityId))) {
                o.removeItemListener(o.getItemListeners()[0]);
                o.setSelected(true);
                o.addItemListener(this);
            }
        }
        Enumeration e3 = descriptorByBox.keys();
        while (e3.hasMoreElements()) {
            TreeCheckBox o = (TreeCheckBox)e3.nextElement();
            CCustomFieldValueDescriptor idf = (CCustomFieldValueDescriptor)descriptorByBox.get(o);
            // When a stored descriptor has the same id and type, its value is copied into this
            // box's own editor; for type 3 the check box is selected only when the stored value is
            // exactly 1.
            CCustomFieldValueDescriptor rfv = findMatchingDescriptor(idf);
            if (rfv != null) {
                o.removeItemListener(o.getItemListeners()[0]);
                o.setSelected(true);
                switch (idf.type) {
                case 2:
                    javax.swing.JTextField t = (javax.swing.JTextField)((TextFieldValue)idf.valueField).getComponent();
                    t.setText(rfv.valueField.getStringValue());
                    break;
                case 3:
                    TreeCheckBox c = (TreeCheckBox)((CheckBoxFormItem)idf.valueField).getComponent();
                    c.setSelected(rfv.valueField.getStringValue().equals("1"));
                    break;
                default:
                    javax.swing.JTextField s = (javax.swing.JTextField)((DefaultFieldValue)idf.valueField).
                                               getComponent();
                    s.setText(rfv.valueField.getStringValue());
                }
                o.addItemListener(this);
            }
        }
    }

    private CCustomFieldValueDescriptor findMatchingDescriptor(CCustomFieldValueDescriptor idf) {
        // Scans runList in order and returns the first entry with the same id and type, or null
        // when none matches; the value is not compared.
        Enumeration e = AppContext.runList.elements();
        while (e.hasMoreElements()) {
            CCustomFieldValueDescriptor rfv = (CCustomFieldValueDescriptor)e.nextElement();
            if (rfv.id == idf.id && rfv.type == idf.type) {
                return rfv;
            }
        }

        return null;
    }

    @Override
    public void resetSearch() {
        // Returns to an empty, unsaved search. With searchId and the shared name both null, the
        // title shows the localized New label and only saveSearchAs can store the search.
        clearCriteria();
        setSearchContent(XmlNodeDecoder.rootTag());
        setSearchId(null);
        setSearchName(null);
        updateModifiedState(false);
        refreshResults();
    }

    @Override
    public void openSearch() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "opening search conf...");
        // The chooser receives this panel and search type 5; criteria are loaded from
        // searchContent only if saveEnabled is true once it returns.
        PanelNavigator.showSearchChooser(this, (short) 5);
        if (saveEnabled) {
            // Clearing comes before parsing because parseCriteriaXml appends; the search is marked
            // unmodified last, after the reload and the query.
            clearCriteria();
            parseCriteriaXml(searchContent);
            applyCriteriaToControls();
            refreshResults();
            updateModifiedState(false);
        }
    }

    @Override
    public void saveSearch() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "saving search conf...");
        // Overwrites an existing saved search: the criteria are wrapped in the root tags and
        // stored under searchId. The custom-field rows are then inserted for the same id whether
        // or not the update succeeded.
        String searchCriteriaXml = buildCriteriaXml();
        if (searchCriteriaXml.length() <= 0 && AppContext.runList.size() <= 0) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel search  ]  ",
                              "no criteria have been selected");
            return;
        }
        setSearchContent(XmlNodeDecoder.rootOpenTag() + searchCriteriaXml + XmlNodeDecoder.rootCloseTag());

        // A search with no id or no name has not been saved yet; this method only updates existing
        // searches.
        if (searchId == null || AppContext.selectedRunText == null || searchContent == null) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel search  ]  ",
                              "cannot save a not already existing search !");
            return;
        }
        {
            int resultSaveSearch;
            resultSaveSearch = ServiceLocator.getUpdater().updateSearchContent(searchId, searchContent);
            // For the updater, a negative result means failure. For the inserter below,
            // zero or less means failure.
            if (resultSaveSearch >= 0) {
                updateModifiedState(false);
            } else {
                ErrorHandler2.promptRestartOnSqlError();
            }
        }
        {
            int resultSaveSearch = ServiceLocator.getInserter().insertSearchCustomFields(searchId,
                                                                                         AppContext.runList);
            if (resultSaveSearch <= 0) {
                ErrorHandler2.promptRestartOnSqlError();
            }
        }
    }

    @Override
    public void saveSearchAs() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "saving as search conf...");
        // Creates a new saved search of type "5" under the name from the dialog. The same
        // empty-criteria check as saveSearch runs first, and searchContent is set before the
        // dialog opens.
        String searchCriteriaXml = buildCriteriaXml();
        if (searchCriteriaXml.length() <= 0 && AppContext.runList.size() <= 0) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel search  ]  ",
                              "no criteria have been selected");
            return;
        }
        setSearchContent(XmlNodeDecoder.rootOpenTag() + searchCriteriaXml + XmlNodeDecoder.rootCloseTag());

        PanelNavigator.showSearchNameChooser(this, "5");
        if (saveEnabled) {
            if (customName == null || searchContent == null) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel search  ]  ",
                                  "customName or searchContent is null !");
                return;
            }
            // This local searchId hides the field, which is why this.searchId is used below;
            // setSearchId has already stored the new id there when the insert returned zero or
            // more.
            int searchId = ServiceLocator.getInserter().
                                                  insertSearch(customName, "5", this.searchContent);
            if (searchId >= 0) {
                setSearchId(searchId + "");
                setSearchName(customName);
                updateModifiedState(false);
            } else {
                ErrorHandler2.promptRestartOnSqlError();
            }
            int result = ServiceLocator.getInserter().insertSearchCustomFields(this.searchId, AppSettings.runList);
            if (result <= 0) {
                ErrorHandler2.promptRestartOnSqlError();
            }
        }
    }

    @Override
    public void renameSearch() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "renaming search conf...");
        // Only the stored name changes; the criteria stay as saved, and the new name also becomes
        // the panel title through setSearchName and updateModifiedState.
        if (searchId == null) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "searchId is null !");
            return;
        }
        PanelNavigator.showSearchNameChooser(this, "5");
        if (saveEnabled) {
            int resultRenameSearch;
            resultRenameSearch = ServiceLocator.getUpdater().updateSearchName(searchId, customName);
            if (resultRenameSearch >= 0) {
                setSearchName(customName);
                updateModifiedState(false);
            } else {
                ErrorHandler2.promptRestartOnSqlError();
            }
        }
    }

    @Override
    public void deleteSearch() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "deleting search conf...");
        if (searchId == null) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "searchId is null !");
            return;
        }
        {
            int resultDeleteSearch;
            resultDeleteSearch = ServiceLocator.getDeleter().deleteSearch(searchId);
            // The deleter reports failure only as -1; any other result resets the panel to a new,
            // empty search and reruns the query.
            if (resultDeleteSearch != -1) {
                resetSearch();
            } else {
                ErrorHandler2.promptRestartOnSqlError();
            }
        }
    }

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

    @Override
    public void setSearchName(String searchName) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel search  ]  ",
                          "setting search name to " + searchName);
        // The name is kept in the shared AppContext.selectedRunText, not in a field of this panel,
        // and it drives the title border and the saved-search check in saveSearch.
        AppContext.selectedRunText = searchName;
    }

    public void updateModifiedState(boolean modified) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel search  ]  ",
                          "setting search modified to " + modified);
        // Stores the flag for the whole application and then redraws the title. While modified,
        // menu item 50 is enabled only for a search that already has an id, and buttons 51 and 88
        // are disabled. Once unmodified, item 50 is disabled and both buttons are enabled. Without
        // the plugin the toolbar is null, so only the flag and title are updated.
        AppContext.runDirty = modified;
        if (AppContext.selectedRunText == null) {
            // An unsaved search shows the localized New label in square brackets.
            updateTitleBorder("[" + AppContext.localization.getTerm("label.New") + "]", modified);
        } else {
            updateTitleBorder(AppContext.selectedRunText, modified);
        }
        if (modified) {
            if (searchId == null) {
                if (searchToolbar != null)
                    searchToolbar.getMenuItem50().setEnabled(false);
            } else {
                if (searchToolbar != null)
                    searchToolbar.getMenuItem50().setEnabled(true);
            }
            if (searchToolbar != null)
                searchToolbar.getButton51().setEnabled(false);
            if (searchToolbar != null)
                searchToolbar.getButton88().setEnabled(false);
        } else {
            if (searchToolbar != null)
                searchToolbar.getMenuItem50().setEnabled(false);
            if (searchToolbar != null)
                searchToolbar.getButton51().setEnabled(true);
            if (searchToolbar != null)
                searchToolbar.getButton88().setEnabled(true);
        }
    }


    @Override
    public void setCustomName(String customName) {
        this.customName = customName;
    }

    @Override
    public void setSearchExists(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }

    public void updateTitleBorder(String name, boolean dirty) {
        // A modified search named Smoke gets the title " *Smoke " in red, and an unmodified one "
        // Smoke " in the default colour. The border is set only when the plugin is present, as in
        // the constructor, so without it the call changes nothing visible.
        StringBuffer buf = new StringBuffer();
        if (dirty) {
            buf.append(" *");
        } else {
            buf.append(" ");
        }
        buf.append(name + " ");
        javax.swing.border.TitledBorder tb = BorderFactory.createTitledBorder(buf.toString());
        if (dirty) {
            tb.setTitleColor(java.awt.Color.red);
        }
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            searchPanel.setBorder(tb);
        }
    }
}
