/*
 * Swing panel that filters requirements by free text, status, priority and risk, plus custom
 * fields when a plugin entry is present, and shows the matches in a column list below the filters.
 * Check boxes and the text field report back to this panel, which copies their state into shared
 * lists in AppSettings and then calls applySearch. applySearch turns those selections into a
 * where-clause fragment and rebuilds the result view. Saved searches go out through
 * serializeCriteria and come back through loadCriteria as XML fragments, and restoreSelections
 * puts the shared lists back onto the widgets. setModified keeps the titled border and toolbar
 * buttons in step with AppSettings.scriptDirty.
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
import java.awt.GridLayout;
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
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CriteriaSearchPanel extends AbstractEventPanel
  implements SearchActions, IConstantsStyle
{
  /**
   * Column layout XML for every result view, built once in the static initializer from localized
   * headers and scaled sizes.
   */
  static final String columnsXml;
  /**
   * Stays null when the plugin entry is absent, which is why setModified checks it before touching
   * each button.
   */
  protected FilterPanel toolbar;
  private final JTextField searchField;
  /**
   * One check box per status value, in display order, filled by createCriteriaGroup; the priority
   * and risk vectors follow the same pattern.
   */
  private final Vector statusItems = new Vector();
  private final Vector priorityItems = new Vector();
  private final Vector riskItems = new Vector();
  /**
   * Filled by FilterParser.createCustomFieldPanel; itemStateChanged uses membership here to
   * recognise custom-field boxes, and the custom panel joins the layout only when this is
   * non-empty.
   */
  private final Vector customItems = new Vector();
  private final JPanel searchPanel;
  private final JPanel contentPanel;
  private final JPanel filterPanel;
  private ColumnListPanel resultView;
  /**
   * Maps each custom-field TreeCheckBox to its CCustomFieldValueDescriptor; clearCriteria and
   * restoreSelections walk the keys, and itemStateChanged looks up by event source.
   */
  private final Hashtable customFieldDescriptors = new Hashtable();

  /**
   * XML of the current search, root tags included; read by openSearch and written by saveSearch,
   * saveSearchAs and resetSearch.
   */
  private String searchContent;
  /**
   * Database id as a string; null means a new, unsaved search, which keeps plain save disabled in
   * setModified.
   */
  private String searchId;
  /**
   * Set through setCustomName and read by saveSearchAs and renameSearch after the name chooser
   * returns.
   */
  private String pendingName;
  /**
   * Written only by setSearchExists; openSearch, saveSearchAs and renameSearch go on only when it
   * is true after their chooser.
   */
  private boolean canEdit;

  public CriteriaSearchPanel(ResultsTabsPanel parent, Vector statuses, Vector priorities, Vector risks, Node node)
  {
    super(parent);

    if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
      // Index 3 ends at 1+2+4+8+16+32 = 63, the lowest six bits set; every other entry stays 0
      // when the array reaches FilterPanel.
      long[] profile = new long[25];
      profile[3] += 1L;
      profile[3] += 2L;
      profile[3] += 4L;
      profile[3] += 8L;
      profile[3] += 16L;
      profile[3] += 32L;

      toolbar = new FilterPanel(this, profile);
    }

    // Each group lays its boxes out two per row and fills the matching Vector, which later drives
    // filtering and restoring.
    JPanel statusPanel = createCriteriaGroup(statuses, statusItems, 2, AppSettings.localization.getTerm("label.Status"));
    JPanel priorityPanel = createCriteriaGroup(priorities, priorityItems, 2, AppSettings.localization.getTerm("label.Priority"));
    JPanel riskPanel = createCriteriaGroup(risks, riskItems, 2, AppSettings.localization.getTerm("label.Risk"));

    JPanel criteriaPanelGroup = new JPanel();
    // Axis 3 is BoxLayout.PAGE_AXIS, so the three groups stack vertically; criteriaPanel below
    // uses 2, LINE_AXIS, to place the custom fields beside them.
    criteriaPanelGroup.setLayout(new BoxLayout(criteriaPanelGroup, 3));
    criteriaPanelGroup.add(statusPanel);
    criteriaPanelGroup.add(priorityPanel);
    criteriaPanelGroup.add(riskPanel);

    JPanel customFieldPanel = null;
    if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
      // The custom panel is only built when the plugin entry exists, and the add further down
      // repeats that check, so a null panel is never added.
      customFieldPanel = FilterParser.createCustomFieldPanel(this, node, customItems, customFieldDescriptors, AppSettings.localization.getTerm("label.Custom_fields"));
      customFieldPanel.setPreferredSize(new CDimension(AppSettings.scaleX, 5000, 2));
    }

    JPanel criteriaPanel = new JPanel();
    criteriaPanel.setLayout(new BoxLayout(criteriaPanel, 2));
    criteriaPanel.add(criteriaPanelGroup);
    if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && (customItems.size() > 0)) {
      criteriaPanel.add(customFieldPanel);
    }

    JLabel searchLabel = new JLabel(AppSettings.localization.getTerm("label.Text_to_search_opt") + ": ");
    JPanel searchPanelGroup = new JPanel();
    searchPanelGroup.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    searchPanelGroup.setLayout(new BoxLayout(searchPanelGroup, 2));
    searchField = new JTextField();
    // Enter fires actionPerformed and leaving the field fires focusLost; both store the text and
    // rerun the search.
    searchField.addActionListener(this);
    searchField.addFocusListener(this);
    searchField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
    searchField.setMinimumSize(new CDimension(AppSettings.scaleX, 50, 18));
    searchField.setPreferredSize(new CDimension(AppSettings.scaleX, 120, 18));
    searchField.setMaximumSize(new CDimension(AppSettings.scaleX, 120, 18));
    searchField.setToolTipText(AppSettings.localization.getTerm("tooltip.search_keyword"));
    searchPanelGroup.add(searchLabel);
    searchPanelGroup.add(searchField);
    searchPanelGroup.add(Box.createHorizontalGlue());

    // The first argument is true when the plugin entry is missing; the label goes above the
    // filters only if isShown reports it.
    InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.public_search_filter", AppSettings.buildCodeOne));

    searchPanel = new JPanel(new BorderLayout());
    if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
      // Initial title is the current search name; updateTitle replaces this border whenever
      // setModified runs.
      searchPanel.setBorder(BorderFactory.createTitledBorder(AppSettings.selectedScriptText));
    }
    searchPanel.add(searchPanelGroup, "North");
    searchPanel.add(criteriaPanel, "Center");

    contentPanel = new JPanel(new BorderLayout());
    if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
      contentPanel.add(toolbar.getPanel(), "North");
    }
    contentPanel.add(searchPanel, "Center");

    filterPanel = new JPanel(new BorderLayout());
    if (infoLabel.isShown()) {
      filterPanel.add(infoLabel.getLabel(), "North");
    }
    filterPanel.add(contentPanel, "Center");

    mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setBorder(AppSettings.cellBorder);
    mainPanel.add(filterPanel, "North");
    // Placeholder only: applySearch, called at the end of the constructor, swaps in the result
    // view.
    mainPanel.add(new JPanel(), "Center");

    // Widgets are restored from the shared lists before the first query so it uses them;
    // setModified needs searchPanel to exist already because updateTitle sets its border.
    restoreSelections();

    setModified(AppSettings.scriptDirty);
    applySearch();
  }

  public JPanel createCriteriaGroup(Vector values, Vector items, int columns, String title)
  {
    JPanel panel = new JPanel();

    Color bg = null;
    // Rows round up: 5 values in 2 columns give 5 % 2 = 1, so 5 / 2 + 1 = 3 rows; 4 values give
    // exactly 2. An empty vector gives 0 rows, which GridLayout accepts while columns is nonzero.
    int rows = values.size() % columns > 0 ? values.size() / columns + 1 : values.size() / columns;
    panel.setLayout(new GridLayout(rows, columns));

    for (int i = 0; i < values.size(); i++) {
      String value = (String)values.get(i);

      // The colour source is chosen by comparing the title with the localized labels; any other
      // title leaves bg null for every box.
      if (title.equals(AppSettings.localization.getTerm("label.Status")))
        bg = RequirementUtils.getStatusColor(RequirementUtils.parseStatus(value));
      else if (title.equals(AppSettings.localization.getTerm("label.Priority")))
        bg = RequirementUtils.getPriorityColor(RequirementUtils.parsePriority(value));
      else if (title.equals(AppSettings.localization.getTerm("label.Risk"))) {
        bg = RequirementUtils.getRiskColor(RequirementUtils.parseRiskLevel(value));
      }

      // Boxes start unselected; any selection comes afterwards from restoreSelections.
      TreeCheckBox checkBox = new TreeCheckBox(value, false);
      checkBox.setForeground(bg);
      checkBox.setOpaque(false);
      checkBox.addItemListener(this);
      panel.add(checkBox);
      items.add(checkBox);
    }

    JPanel wrapper = new JPanel(new BorderLayout());
    wrapper.setBorder(BorderFactory.createTitledBorder(" " + title + " "));
    wrapper.add(panel, "Center");

    return wrapper;
  }

  public ColumnListPanel buildResultView(String whereClause)
  {
    // The reader turns the where fragment into requirement XML; the first child of the parsed
    // document is the root handed to ColumnListPanel.
    Node rootNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().buildRequirementsXml(whereClause, AppSettings.localization)).getFirstChild();

    // columnsXml is parsed again on each call, so every result view gets its own column node tree.
    Node columnsNode = CXmlDocumentFactory.createXMLDoc(columnsXml).getFirstChild();

    resultView = new ColumnListPanel(parentPanel, null, columnsNode, rootNode);

    return resultView;
  }

  private void clearCriteria()
  {
    // setText does not fire an ActionEvent, so clearing the field starts no search.
    searchField.setText("");

    // checkboxes are unselected with their listener detached so no new search is fired
    AppSettings.selectedTestCaseText = "";
    // Each shared list is cleared directly because the detached listeners will not update it:
    // testCaseList for statuses, stepList for priorities, datasetList for risks, variableList for
    // custom fields.
    AppSettings.testCaseList.clear();
    for (Enumeration e = statusItems.elements(); e.hasMoreElements(); ) {
      TreeCheckBox checkBox = (TreeCheckBox)e.nextElement();
      if (checkBox.isSelected()) {
        checkBox.removeItemListener(checkBox.getItemListeners()[0]);
        checkBox.setSelected(false);
        checkBox.addItemListener(this);
      }
    }

    AppSettings.stepList.clear();
    for (Enumeration e = priorityItems.elements(); e.hasMoreElements(); ) {
      TreeCheckBox checkBox = (TreeCheckBox)e.nextElement();
      if (checkBox.isSelected()) {
        checkBox.removeItemListener(checkBox.getItemListeners()[0]);
        checkBox.setSelected(false);
        checkBox.addItemListener(this);
      }
    }

    AppSettings.datasetList.clear();
    for (Enumeration e = riskItems.elements(); e.hasMoreElements(); ) {
      TreeCheckBox checkBox = (TreeCheckBox)e.nextElement();
      if (checkBox.isSelected()) {
        checkBox.removeItemListener(checkBox.getItemListeners()[0]);
        checkBox.setSelected(false);
        checkBox.addItemListener(this);
      }

    }

    AppSettings.variableList.clear();
    for (Enumeration e = customFieldDescriptors.keys(); e.hasMoreElements(); ) {
      TreeCheckBox checkBox = (TreeCheckBox)e.nextElement();
      CCustomFieldValueDescriptor descriptor = (CCustomFieldValueDescriptor)customFieldDescriptors.get(checkBox);

      if (checkBox.isSelected()) {
        checkBox.removeItemListener(checkBox.getItemListeners()[0]);
        checkBox.setSelected(false);

        // The value field is reset by type: 2 is a text field, 3 a nested check box, anything else
        // a default field. loadCriteria and restoreSelections use the same mapping, and a mismatch
        // would make these casts throw ClassCastException.
        switch (descriptor.type) {
        case 2:
          TextFieldValue selectionValue = (TextFieldValue)descriptor.valueField;
          ((JTextField)selectionValue.getComponent()).setText("");
          break;
        case 3:
          CheckBoxFormItem booleanValue = (CheckBoxFormItem)descriptor.valueField;
          ((TreeCheckBox)booleanValue.getComponent()).setSelected(false);
          break;
        case 4:
        case 5:
        default:
          DefaultFieldValue defaultValue = (DefaultFieldValue)descriptor.valueField;
          ((JTextField)defaultValue.getComponent()).setText("");
        }

        // Only boxes that were selected lose and regain their listener; unselected boxes are left
        // untouched.
        checkBox.addItemListener(this);
      }
    }
  }

  public void applySearch() {
    // Cursor 3 is WAIT_CURSOR; at the end the panel gets DEFAULT_CURSOR (0) and the field
    // TEXT_CURSOR (2) back.
    mainPanel.setCursor(Cursor.getPredefinedCursor(3));
    searchField.setCursor(Cursor.getPredefinedCursor(3));

    StringBuffer extraWhereClause = new StringBuffer();

    // The escaped text is wrapped in % on both sides so it matches anywhere in name or
    // description; the fragment starts with AND to extend the reader's own condition, and empty
    // text adds nothing.
    if (searchField.getText().length() > 0) {
      extraWhereClause.append(" AND (requirement_name like '%" + CTextUtils.escapeStringForDatabase(searchField.getText()) + "%' OR requirement_description like '%" + CTextUtils.escapeStringForDatabase(searchField.getText()) + "%') ");
    }

    // The same buffer passes through FilterParser for statuses, priorities, risks and custom field
    // types 1 to 5, all of them against req_int.
    FilterParser.appendSelectedValuesFilter(extraWhereClause, "status", statusItems, (short)4);
    FilterParser.appendSelectedValuesFilter(extraWhereClause, "priority", priorityItems, (short)4);
    FilterParser.appendSelectedRiskLevelFilter(extraWhereClause, riskItems);
    FilterParser.appendCustomFieldSelectionFilter(extraWhereClause, customFieldDescriptors, (short)1, "req_int");
    FilterParser.appendCustomFieldSelectionFilter(extraWhereClause, customFieldDescriptors, (short)2, "req_int");
    FilterParser.appendCustomFieldSelectionFilter(extraWhereClause, customFieldDescriptors, (short)3, "req_int");
    FilterParser.appendCustomFieldSelectionFilter(extraWhereClause, customFieldDescriptors, (short)4, "req_int");
    FilterParser.appendCustomFieldSelectionFilter(extraWhereClause, customFieldDescriptors, (short)5, "req_int");

    // The result view is rebuilt from scratch on every call rather than updated.
    resultView = buildResultView(extraWhereClause.toString());

    // The whole panel is emptied and refilled so the old result view is dropped; revalidate makes
    // Swing lay out the new one.
    mainPanel.removeAll();
    mainPanel.add(filterPanel, "North");
    mainPanel.add(resultView.getPanel(), "Center");
    mainPanel.revalidate();

    mainPanel.setCursor(Cursor.getPredefinedCursor(0));
    searchField.setCursor(Cursor.getPredefinedCursor(2));
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    // The text is stored in the shared setting so serializeCriteria and later restores see it.
    AppSettings.selectedTestCaseText = searchField.getText();

    setModified(true);
    applySearch();
  }

  @Override
  public void itemStateChanged(ItemEvent event) {
    ItemSelectable source = event.getItemSelectable();
    int index = -1;
    String query = null;

    // 1 is ItemEvent.SELECTED; any other state change counts as deselection.
    boolean selected = event.getStateChange() == 1;

    if (statusItems.contains(source)) {
      // The box label is turned into its numeric code by FilterParser; parseInt throws
      // NumberFormatException if that string is not a number.
      int status = Integer.parseInt(FilterParser.resolveFilterDisplayValue((short)4, "status", ((TreeCheckBox)source).getText(), (TreeCheckBox)source));
      if (selected) {
        // The contains guard keeps the list free of duplicates. removeElement takes an Object, so
        // the int autoboxes and is removed by value, not by index as Vector.remove(int) would.
        if (!AppSettings.testCaseList.contains(status)) {
          AppSettings.testCaseList.add(status);
        }
      } else if (AppSettings.testCaseList.contains(status)) {
        AppSettings.testCaseList.removeElement(status);
      }
    }
    else if (priorityItems.contains(source)) {
      int priority = Integer.parseInt(FilterParser.resolveFilterDisplayValue((short)4, "priority", ((TreeCheckBox)source).getText(), (TreeCheckBox)source));
      if (selected) {
        if (!AppSettings.stepList.contains(priority)) {
          AppSettings.stepList.add(priority);
        }
      } else if (AppSettings.stepList.contains(priority)) {
        AppSettings.stepList.removeElement(priority);
      }
    }
    else if (riskItems.contains(source)) {
      int risk = Integer.parseInt(FilterParser.resolveFilterDisplayValue((short)4, "risk", ((TreeCheckBox)source).getText(), (TreeCheckBox)source));
      if (selected) {
        if (!AppSettings.datasetList.contains(risk)) {
          AppSettings.datasetList.add(risk);
        }
      } else if (AppSettings.datasetList.contains(risk)) {
        AppSettings.datasetList.removeElement(risk);
      }
    }
    else if (customItems.contains(source)) {
      // The descriptor object shared with customFieldDescriptors goes into variableList, so
      // serializeCriteria later reads its current value field.
      CCustomFieldValueDescriptor descriptor = (CCustomFieldValueDescriptor)customFieldDescriptors.get(source);
      if (selected) {
        if (!AppSettings.variableList.contains(descriptor)) {
          AppSettings.variableList.add(descriptor);
        }
      } else if (AppSettings.variableList.contains(descriptor)) {
        AppSettings.variableList.removeElement(descriptor);
      }

    }

    // Any item event marks the search modified and reruns it, whichever group it came from.
    setModified(true);
    applySearch();
  }

  @Override
  public void focusGained(FocusEvent focusEvent)
  {
  }

  @Override
  public void focusLost(FocusEvent focusEvent) {
    // Other sources skip the text copy but still mark the search modified and rerun it.
    if (focusEvent.getSource().equals(searchField)) {
      AppSettings.selectedTestCaseText = searchField.getText();
    }

    setModified(true);
    applySearch();
  }

  private String serializeCriteria() {
    StringBuffer content = new StringBuffer();

    // The text is escaped like the custom values. An empty
    // text still yields "<text></text>", so the result is never empty.
    content.append("<text>" + CTextUtils.escapeAttributeString(String.valueOf(AppSettings.selectedTestCaseText)) + "</text>");

    // Example: empty text, status 2 and priority 1 give
    // <text></text><status>2</status><priority>1</priority>; each custom field becomes a
    // self-closing customField element with id, type and value attributes.
    for (int i = 0; i < AppSettings.testCaseList.size(); i++) {
      content.append("<status>" + AppSettings.testCaseList.get(i) + "</status>");
    }
    for (int i = 0; i < AppSettings.stepList.size(); i++) {
      content.append("<priority>" + AppSettings.stepList.get(i) + "</priority>");
    }
    for (int i = 0; i < AppSettings.datasetList.size(); i++) {
      content.append("<risk>" + AppSettings.datasetList.get(i) + "</risk>");
    }
    for (int i = 0; i < AppSettings.variableList.size(); i++) {
      CCustomFieldValueDescriptor descriptor = (CCustomFieldValueDescriptor)AppSettings.variableList.get(i);
      content.append("<customField ");
      content.append("id=\"" + descriptor.id + "\" ");
      content.append("type=\"" + descriptor.type + "\" ");
      content.append("value=\"" + CTextUtils.escapeAttributeString(descriptor.valueField.getStringValue()) + "\"/>");
    }

    return content.toString();
  }

  private void loadCriteria(String content) {
    // The content must be well-formed XML with a root element named object, since every XPath here
    // starts at /object.
    Document xmlDoc = CXmlDocumentFactory.createXMLDoc(content);

    String text = CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDoc, "/object/text");
    // String.valueOf in serializeCriteria writes a null text as the word null, so both null and
    // "null" become an empty string here.
    AppSettings.selectedTestCaseText = ((text != null) && (!text.equals("null")) ? text : "");

    NodeList testCases = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc, "/object/status");
    for (int i = 0; i < testCases.getLength(); i++) {
      // Entries are appended to the current lists, so callers clear them first, as openSearch() does, or
      // saved codes would pile up on top of old ones.
      AppSettings.testCaseList.add(Integer.valueOf(Integer.parseInt(testCases.item(i).getFirstChild().getNodeValue())));
    }
    // As with statuses, each priority and risk element must hold numeric text; an empty element
    // has no first child to read.
    NodeList steps = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc, "/object/priority");
    for (int i = 0; i < steps.getLength(); i++) {
      AppSettings.stepList.add(Integer.valueOf(Integer.parseInt(steps.item(i).getFirstChild().getNodeValue())));
    }
    NodeList datasets = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc, "/object/risk");
    for (int i = 0; i < datasets.getLength(); i++) {
      AppSettings.datasetList.add(Integer.valueOf(Integer.parseInt(datasets.item(i).getFirstChild().getNodeValue())));
    }
    // Custom fields come back as new descriptors built from the id, type and value attributes;
    // restoreSelections later pairs them with the panel's descriptors by id and type, not by
    // identity.
    NodeList variables = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc, "/object/customField");
    for (int i = 0; i < variables.getLength(); i++) {
      Node variable = variables.item(i);
      int id = Integer.parseInt(variable.getAttributes().getNamedItem("id").getNodeValue());
      short type = Short.parseShort(variable.getAttributes().getNamedItem("type").getNodeValue());
      String value = variable.getAttributes().getNamedItem("value").getNodeValue();
      // Same type-to-class mapping as clearCriteria and restoreSelections: 2 text, 3 check box,
      // anything else default.
      switch (type) {
      case 2:
        AppSettings.variableList.add(new CCustomFieldValueDescriptor(id, type, new TextFieldValue(value, false)));
        break;
      case 3:
        AppSettings.variableList.add(new CCustomFieldValueDescriptor(id, type, new CheckBoxFormItem(value, false)));
        break;
      case 4:
      case 5:
      default:
        AppSettings.variableList.add(new CCustomFieldValueDescriptor(id, type, new DefaultFieldValue(value, false)));
      }
    }
  }

  private void restoreSelections()
  {
    // A null text, or the word null written by serializeCriteria, shows as an empty field.
    if ((AppSettings.selectedTestCaseText != null) && (!AppSettings.selectedTestCaseText.equals("null"))) {
      this.searchField.setText(AppSettings.selectedTestCaseText);
    } else
      this.searchField.setText("");
    TreeCheckBox checkBox;
    short statusCode;
    for (Enumeration e = this.statusItems.elements(); e.hasMoreElements(); ) {
      checkBox = (TreeCheckBox)e.nextElement();
      statusCode = RequirementUtils.parseStatus(checkBox.getText());
      // The code is boxed as an Integer because the lists hold Integers; Vector.contains uses
      // equals, and a Short never equals an Integer. For example, status code 2 boxed as Integer 2
      // matches an entry added by itemStateChanged.
      if (AppSettings.testCaseList.contains(new Integer(statusCode))) {
        // Boxes whose codes are not in the list are left as they are, so openSearch clears the
        // criteria before restoring.
        checkBox.removeItemListener(checkBox.getItemListeners()[0]);
        checkBox.setSelected(true);
        checkBox.addItemListener(this);
      }
    }

    for (Enumeration e = this.priorityItems.elements(); e.hasMoreElements(); ) {
      checkBox = (TreeCheckBox)e.nextElement();
      short priorityCode = RequirementUtils.parsePriority(checkBox.getText());
      if (AppSettings.stepList.contains(new Integer(priorityCode))) {
        checkBox.removeItemListener(checkBox.getItemListeners()[0]);
        checkBox.setSelected(true);
        checkBox.addItemListener(this);
      }
    }

    for (Enumeration e = this.riskItems.elements(); e.hasMoreElements(); ) {
      checkBox = (TreeCheckBox)e.nextElement();
      short riskCode = RequirementUtils.parseRiskLevel(checkBox.getText());
      if (AppSettings.datasetList.contains(new Integer(riskCode))) {
        checkBox.removeItemListener(checkBox.getItemListeners()[0]);
        checkBox.setSelected(true);
        checkBox.addItemListener(this);
      }
    }

    for (Enumeration e = this.customFieldDescriptors.keys(); e.hasMoreElements(); ) {
      checkBox = (TreeCheckBox)e.nextElement();
      CCustomFieldValueDescriptor descriptor = (CCustomFieldValueDescriptor)this.customFieldDescriptors.get(checkBox);

      // The panel's own descriptor stays in the map; only the value is copied over from the loaded
      // match.
      CCustomFieldValueDescriptor matching = findMatchingDescriptor(descriptor);

      if (matching != null) {
        checkBox.removeItemListener(checkBox.getItemListeners()[0]);
        checkBox.setSelected(true);

        switch (descriptor.type) {
        case 2:
          TextFieldValue selectionValue = (TextFieldValue)descriptor.valueField;
          ((JTextField)selectionValue.getComponent()).setText(matching.valueField.getStringValue());
          break;
        case 3:
          CheckBoxFormItem booleanValue = (CheckBoxFormItem)descriptor.valueField;
          ((TreeCheckBox)booleanValue.getComponent()).setSelected(matching.valueField.getStringValue().equals("1"));
          break;
        case 4:
        case 5:
        default:
          DefaultFieldValue defaultValue = (DefaultFieldValue)descriptor.valueField;

          ((JTextField)defaultValue.getComponent()).setText(matching.valueField.getStringValue());
        }

        checkBox.addItemListener(this);
      }
    }
  }

  private CCustomFieldValueDescriptor findMatchingDescriptor(CCustomFieldValueDescriptor newDescriptor)
  {
    // Linear scan in which the first entry with the same id and type wins; null when none matches.
    for (Enumeration e = AppSettings.variableList.elements(); e.hasMoreElements(); ) {
      CCustomFieldValueDescriptor descriptor = (CCustomFieldValueDescriptor)e.nextElement();
      if ((descriptor.id == newDescriptor.id) && (descriptor.type == newDescriptor.type)) {
        return descriptor;
      }
    }
    return null;
  }

  @Override
  public void resetSearch()
  {
    // The name and id are cleared before setModified, so the title reads [New] and rename and
    // delete are re-enabled for a clean state; applySearch then runs with nothing selected.
    clearCriteria();
    setSearchContent(XmlNodeDecoder.rootTag());
    setSearchId(null);
    setSearchName(null);
    setModified(false);
    applySearch();
  }

  @Override
  public void openSearch()
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel search  ]  ", "opening search conf...");

    // canEdit is read only after the chooser returns, and the stored searchContent is then loaded.
    PanelNavigator.showSearchChooser(this, (short)4);

    if (canEdit) {
      clearCriteria();
      loadCriteria(this.searchContent);
      restoreSelections();
      applySearch();
      setModified(false);
    }
  }

  @Override
  public void saveSearch()
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel search  ]  ", "saving search conf...");

    // The criteria are wrapped in the root tags before being stored; the database update needs an
    // id, a name and content.
    String serial = serializeCriteria();
    if ((serial.length() > 0) || (AppSettings.variableList.size() > 0)) {
      setSearchContent(XmlNodeDecoder.rootOpenTag() + serial + XmlNodeDecoder.rootCloseTag());
      if ((this.searchId != null) && (AppSettings.selectedScriptText != null) && (this.searchContent != null)) {
        // A result of 0 or more counts as success and clears the modified flag; the custom-field
        // insert follows either way, and 0 or less from it prompts a restart.
        if (ServiceLocator.getUpdater().updateSearchContent(this.searchId, this.searchContent) >= 0)
          setModified(false);
        else {
          ErrorHandler2.promptRestartOnSqlError();
        }
        if (ServiceLocator.getInserter().insertSearchCustomFields(this.searchId, AppSettings.variableList) <= 0)
          ErrorHandler2.promptRestartOnSqlError();
      }
      else {
        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel search  ]  ", "cannot save a not already existing search !");
      }
    }
    else
      CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel search  ]  ", "no criteria have been selected");
  }

  @Override
  public void saveSearchAs()
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel search  ]  ", "saving as search conf...");

    String serial = serializeCriteria();

    if ((serial.length() > 0) || (AppSettings.variableList.size() > 0)) {
      setSearchContent(XmlNodeDecoder.rootOpenTag() + serial + XmlNodeDecoder.rootCloseTag());

      // pendingName and canEdit are read after the name chooser returns.
      PanelNavigator.showSearchNameChooser(this, "4");

      if (canEdit) {
        if ((this.pendingName != null) && (this.searchContent != null)) {
          // insertSearch returns the new id, or a negative value on failure; on success the id is
          // stored as a string and the new name becomes current.
          int id = ServiceLocator.getInserter().insertSearch(this.pendingName, "4", this.searchContent);
          if (id >= 0) {
            setSearchId("" + id);
            setSearchName(this.pendingName);
            setModified(false);
          }
          else {
            ErrorHandler2.promptRestartOnSqlError();
          }
          if (ServiceLocator.getInserter().insertSearchCustomFields(this.searchId, AppSettings.variableList) <= 0)
            ErrorHandler2.promptRestartOnSqlError();
        }
        else
        {
          CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel search  ]  ", "customName or searchContent is null !");
        }
      }
    } else {
      CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel search  ]  ", "no criteria have been selected");
    }
  }

  @Override
  public void renameSearch()
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel search  ]  ", "renaming search conf...");

    // Renaming needs an existing id; a new search only logs a trace.
    if (this.searchId != null) {
      PanelNavigator.showSearchNameChooser(this, "4");

      if (canEdit)
        if (ServiceLocator.getUpdater().updateSearchName(this.searchId, this.pendingName) >= 0) {
          setSearchName(this.pendingName);
          setModified(false);
        } else {
          ErrorHandler2.promptRestartOnSqlError();
        }
    }
    else
      CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel search  ]  ", "searchId is null !");
  }

  @Override
  public void deleteSearch()
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel search  ]  ", "deleting search conf...");

    if (this.searchId != null) {
      // Only -1 is treated as a failure; on success, resetSearch() returns the panel to a new, unsaved
      // search.
      if (ServiceLocator.getDeleter().deleteSearch(this.searchId) != -1)
        resetSearch();
      else
        ErrorHandler2.promptRestartOnSqlError();
    }
    else
      CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel search  ]  ", "searchId is null !");
  }

  @Override
  public void setSearchContent(String searchContent)
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel search  ]  ", "setting search content to " + searchContent);

    this.searchContent = searchContent;
  }

  @Override
  public void setSearchId(String searchId)
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel search  ]  ", "setting search id to " + searchId);

    this.searchId = searchId;
  }

  @Override
  public void setSearchName(String searchName)
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel search  ]  ", "setting search name to " + searchName);

    // The name is kept in AppSettings.selectedScriptText, which setModified reads for the title
    // and saveSearch requires.
    AppSettings.selectedScriptText = searchName;
  }

  public void setModified(boolean modified)
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel search  ]  ", "setting search modified to " + modified);

    // Stored globally, and the constructor reads it back so a rebuilt panel keeps the dirty state.
    AppSettings.scriptDirty = modified;

    // A search without a name is titled with the localized New label in brackets.
    if (AppSettings.selectedScriptText == null)
      updateTitle("[" + AppSettings.localization.getTerm("label.New") + "]", modified);
    else {
      updateTitle(AppSettings.selectedScriptText, modified);
    }

    // saving needs an existing search with pending changes; the other actions need a clean state
    if (modified == true) {
      // For example, a modified new search has save, rename and delete all disabled, while a clean
      // search enables rename and delete even without an id; those actions then only log a trace.
      if (this.searchId == null) {
        if (this.toolbar != null)
          this.toolbar.getSaveMenuItem().setEnabled(false);
      }
      else {
        if (this.toolbar != null) {
          this.toolbar.getSaveMenuItem().setEnabled(true);
        }
      }
      if (this.toolbar != null) {
        this.toolbar.getRenameButton().setEnabled(false);
      }
      if (this.toolbar != null) {
        this.toolbar.getDeleteButton().setEnabled(false);
      }

    }
    else
    {
      if (this.toolbar != null) {
        this.toolbar.getSaveMenuItem().setEnabled(false);
      }
      if (this.toolbar != null) {
        this.toolbar.getRenameButton().setEnabled(true);
      }
      if (this.toolbar != null)
        this.toolbar.getDeleteButton().setEnabled(true);
    }
  }

  @Override
  public void setCustomName(String pendingName)
  {
    this.pendingName = pendingName;
  }

  @Override
  public void setSearchExists(boolean canEdit)
  {
    this.canEdit = canEdit;
  }

  public void updateTitle(String title, boolean modified)
  {
    // Example: title Open items, modified, gives " *Open items " in red; clean gives " Open items
    // " in the default colour.
    StringBuffer borderName = new StringBuffer();
    if (modified) {
      borderName.append(" *");
    }
    else borderName.append(" ");
    borderName.append(title + " ");
    TitledBorder titledBorder = BorderFactory.createTitledBorder(borderName.toString());
    if (modified)
      titledBorder.setTitleColor(Color.red);
    // The border is only replaced when the plugin entry is present, matching the constructor,
    // which titles searchPanel only in that case.
    if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
      this.searchPanel.setBorder(titledBorder);
  }

  static
  {
    // Eight columns: identifier, path, name as an anchor with tree type 4, type, then status,
    // priority and risk coloured from their RGB attributes, and last modified. Headers are
    // localized when the class initialises, so localization must be ready by then, and they keep
    // that language afterwards.
    String xml = "<Presentation><Type name=\"requirements\" nodeName=\"requirement\" detailsEnabled=\"false\"><Column name=\"" + AppSettings.localization.getTerm("label.Identifier") + "\" preferedSize=\"60\"  minimumSize=\"1\"  maximumSize=\"100\"  readOnly=\"true\"  sourceAttribute=\"id\"             type=\"string\"></Column><Column name=\"" + AppSettings.localization.getTerm("label.Path") + "\" preferedSize=\"200\" minimumSize=\"10\" maximumSize=\"2000\" readOnly=\"true\"  sourceAttribute=\"path\"           type=\"string\"></Column><Column name=\"" + AppSettings.localization.getTerm("label.Name") + "\" preferedSize=\"300\" minimumSize=\"10\" maximumSize=\"2000\" readOnly=\"true\"  sourceAttribute=\"name\"           type=\"anchor\"          uniqueIdAttribute=\"requirementUniqueId\"  treeType= \"" + 4 + "\"></Column>" + "<Column name=\"" + AppSettings.localization.getTerm("label.Type") + "\" preferedSize=\"300\" minimumSize=\"10\" maximumSize=\"1000\" readOnly=\"true\"  sourceAttribute=\"type\"           type=\"string\"></Column>" + "<Column name=\"" + AppSettings.localization.getTerm("label.Status") + "\" preferedSize=\"80\"  minimumSize=\"30\" maximumSize=\"120\"  readOnly=\"true\"  sourceAttribute=\"status\"         type=\"colored_string\"  colorRGBAttribute=\"statusColorRGB\"></Column>" + "<Column name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" preferedSize=\"80\"  minimumSize=\"30\" maximumSize=\"120\"  readOnly=\"true\"  sourceAttribute=\"priority\"       type=\"colored_string\"  colorRGBAttribute=\"priorityColorRGB\"></Column>" + "<Column name=\"" + AppSettings.localization.getTerm("label.Risk") + "\" preferedSize=\"80\"  minimumSize=\"30\" maximumSize=\"120\"  readOnly=\"true\"  sourceAttribute=\"risk\"           type=\"colored_string\"  colorRGBAttribute=\"riskColorRGB\"></Column>" + "<Column name=\"" + AppSettings.localization.getTerm("label.Last_modified") + "\" preferedSize=\"90\"  minimumSize=\"30\" maximumSize=\"100\"  readOnly=\"true\"  sourceAttribute=\"lastModified\"   type=\"string\"></Column>" + "</Type>" + "</Presentation>";

    // The pixel sizes in the XML are scaled by AppSettings.scaleX before the string is stored.
    columnsXml = CStyleUtils.scaleFormSizes(AppSettings.scaleX, xml);
  }
}
