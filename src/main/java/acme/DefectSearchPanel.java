/*
 * Builds the defect search tab: check-box lists for reporter, assignee, found-in, fixed-in,
 * status, severity, priority and custom fields, plus a free-text field, whose choices filter a
 * defect list fetched from the server. Every check-box or text change writes the choice into
 * shared lists on AppContext, marks the search as modified and calls refreshResults, which turns
 * those lists into a query condition and swaps in a new result table. The same lists are
 * serialized to XML by buildCriteriaXml, and parsed back by loadCriteriaXml followed by
 * restoreCriteria. Together these let a search config be saved, reopened, renamed and deleted on
 * the server, and the toolbar buttons follow the modified flag.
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
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This panel displays a list of check-boxes that are used to filter the defects.
 * The selected criteria form a search config that can be saved and reopened later.
 */
public class DefectSearchPanel
    extends AbstractEventPanel
    implements SearchActions
        ,  IConstantsStyle
{
    /**
     * Column layout of the result table, built once when the class is initialized. The column
     * captions are read from localization at that moment, and all sizes are scaled by
     * AppContext.scaleX. Each Column reads one attribute of a returned defect node. The anchor
     * columns also name the attribute holding the unique id to open and a tree type, and the
     * colored_string columns name the attribute holding their RGB color.
     */
    final static String layoutXml = CStyleUtils.scaleFormSizes(
      AppContext.scaleX,
      "<Presentation>"
    + "<Type name=\"defects\" nodeName=\"defect\" detailsEnabled=\"false\">"
    + "<Column name=\""
    + AppContext.localization.getTerm("label.Identifier")
    + "\" preferedSize=\"60\"  minimumSize=\"1\"  maximumSize=\"100\"  readOnly=\"true\"  sourceAttribute=\"id\"             type=\"string\"></Column>"
      + "<Column name=\""      + AppContext.localization.getTerm("label.Path")                     + "\" preferedSize=\"200\" minimumSize=\"10\" maximumSize=\"2000\" readOnly=\"true\"  sourceAttribute=\"path\"           type=\"string\"></Column>"
      + "<Column name=\""      + AppContext.localization.getTerm("label.Name")                     + "\" preferedSize=\"400\" minimumSize=\"10\" maximumSize=\"2000\" readOnly=\"true\"  sourceAttribute=\"name\"           type=\"anchor\"          uniqueIdAttribute=\"defectUniqueId\"      treeType= \"" + 9 + "\"></Column>"
      + "<Column name=\""      + AppContext.localization.getTerm("label.Reported_by")              + "\" preferedSize=\"100\" minimumSize=\"60\" maximumSize=\"500\"  readOnly=\"true\"  sourceAttribute=\"reportedByName\" type=\"anchor\"          uniqueIdAttribute=\"reportedByUniqueId\"  treeType= \"" + 1 + "\"></Column>"
      + "<Column name=\""      + AppContext.localization.getTerm("label.Assigned_to")              + "\" preferedSize=\"100\" minimumSize=\"60\" maximumSize=\"500\"  readOnly=\"true\"  sourceAttribute=\"assignedToName\" type=\"anchor\"          uniqueIdAttribute=\"assignedToUniqueId\"  treeType= \"" + 1 + "\"></Column>"
      + "<Column name=\""      + AppContext.localization.getTerm("label.Status")                   + "\" preferedSize=\"80\"  minimumSize=\"30\" maximumSize=\"500\"  readOnly=\"true\"  sourceAttribute=\"status\"         type=\"colored_string\"  colorRGBAttribute=\"statusColorRGB\"></Column>"
      + "<Column name=\""      + AppContext.localization.getTerm("label.Severity")                 + "\" preferedSize=\"80\"  minimumSize=\"30\" maximumSize=\"500\"  readOnly=\"true\"  sourceAttribute=\"severity\"       type=\"colored_string\"  colorRGBAttribute=\"severityColorRGB\"></Column>"
      + "<Column name=\""      + AppContext.localization.getTerm("label.Priority")                 + "\" preferedSize=\"80\"  minimumSize=\"30\" maximumSize=\"500\"  readOnly=\"true\"  sourceAttribute=\"priority\"       type=\"colored_string\"  colorRGBAttribute=\"priorityColorRGB\"></Column>"
      + "<Column name=\""      + AppContext.localization.getTerm("label.Last_modified")            + "\" preferedSize=\"90\"  minimumSize=\"30\" maximumSize=\"500\"  readOnly=\"true\"  sourceAttribute=\"lastModified\"   type=\"string\"></Column>"
      + "</Type></Presentation>");


/* GUI component */

    protected FilterPanel toolbar;
    /**
     * Free-text filter; Enter or leaving the field triggers a refresh, and its text is kept in
     * AppContext.selectedProjectText.
     */
    private final JTextField       searchField;
    /**
     * Each box vector holds the check boxes of one criteria group in display order;
     * itemStateChanged finds which group an event came from by testing membership in these
     * vectors.
     */
    private final Vector  reporterBoxes     = new Vector();
    private final Vector  assignedToBoxes      = new Vector();
    private final Vector foundInBoxes       = new Vector();
    private final Vector fixedInBoxes        = new Vector();
    private final Vector  statusBoxes       = new Vector();
    private final Vector  severityBoxes     = new Vector();
    private final Vector  priorityBoxes     = new Vector();
    /**
     * Filled through createCustomFieldPanel; the constructor shows the custom-field panel only
     * when this vector is non-empty after that call.
     */
    private final Vector  customFieldBoxes  = new Vector();
    /**
     * Holds the text field and all check-box groups; its titled border shows the search name and
     * modified state (see updateTitle).
     */
    private final JPanel           criteriaPanel;
    private final JPanel           bodyPanel;
    private final JPanel           outerPanel;

    /**
     * Replaced on every refreshResults; getResultData reads the most recent one.
     */
    private ColumnListPanel  resultView;

    /**
     * Map each id-based check box to the Integer id read from its XML object node, so a state
     * change can be turned into an id for the shared choice lists. Status, severity and priority
     * boxes have no such map, because their codes are derived from the box text.
     */
    private final Hashtable reporterIds   = new Hashtable();
    private final Hashtable assignedToIds    = new Hashtable();
    private final Hashtable foundInIds     = new Hashtable();
    private final Hashtable fixedInIds      = new Hashtable();

    /**
     * Maps each custom-field check box to its CCustomFieldValueDescriptor, whose type selects the
     * value widget (2 text field, 3 check box, otherwise default field) in clearSelections and
     * restoreCriteria.
     */
    private final Hashtable customFieldDescriptors = new Hashtable();

/* private members */

    private String  searchContent;
    /**
     * Server id of the currently open saved search, kept as a string; null means the search has
     * not been saved yet, which disables Save, rename and delete.
     */
    private String  searchId;
    /**
     * Name typed into the name dialog, read by saveSearchAs and renameSearch right after the
     * dialog returns.
     */
    private String  customName;
    /**
     * Outcome flag of the search dialogs; openSearch, saveSearchAs and renameSearch act only when
     * it is true after their dialog call.
     */
    private boolean searchExists;
    

/* public interface */

    public
    DefectSearchPanel ( ResultsTabsPanel parentTabsComponent
                , Node           assignedToNode0
                , Node           reporterNode0
                , Node           foundInNode0
                , Node           fixedInNode0
                , Vector         statusLabels0
                , Vector         severityLabels0
                , Vector         priorityLabels0
                , Node           defectFieldNode0
                )
    {
        // Components below are created in dependency order: criteriaPanel must exist before
        // setModified, through updateTitle, can set its border, and contentPanel and outerPanel
        // must exist before refreshResults.
        super(parentTabsComponent);

        // The filter toolbar exists only when the checked plugin entry is present; every later use
        // of toolbar is guarded by the same check or a null test.
        if(AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
        long filters [] = new long[25];
        // These adds set single bits, so slot 3 ends as 0x3F (1+2+4+8+16+32 = 63) and slot 20 as
        // 0x40 (64); all other slots stay 0.
        filters[3]  += 0x01L;
        filters[3]  += 0x02L;
        filters[3]  += 0x04L;
        filters[3]  += 0x08L;
        filters[3]  += 0x10L;
        filters[3]  += 0x20L;
        filters[20] += 0x40L;

        toolbar = new FilterPanel(this, filters);
        }

    // create components

        JPanel listOfReportersPanel      = createCheckboxPanel(reporterNode0,  reporterBoxes,  reporterIds,  AppContext.localization.getTerm("label.Reported_by"));
            listOfReportersPanel.setPreferredSize(new CDimension(AppContext.scaleX, 2000, 2));
        // Despite its variable name, this panel holds the assignee boxes; the next two hold the
        // found-in and fixed-in boxes.
        JPanel listOfTestPlansPanel      = createCheckboxPanel(assignedToNode0,     assignedToBoxes,     assignedToIds,     AppContext.localization.getTerm("label.Assigned_to"));
            listOfTestPlansPanel.setPreferredSize(new CDimension(AppContext.scaleX, 2000, 2));
        JPanel listOfTestCasesPanel       = createCheckboxPanel(foundInNode0,      foundInBoxes,      foundInIds,      AppContext.localization.getTerm("label.Found_in"));
            listOfTestCasesPanel.setPreferredSize(new CDimension(AppContext.scaleX, 2000, 2));
        JPanel listOfStepsPanel           = createCheckboxPanel(fixedInNode0,       fixedInBoxes,       fixedInIds,       AppContext.localization.getTerm("label.Fixed_in"));
            listOfStepsPanel.setPreferredSize(new CDimension(AppContext.scaleX, 2000, 2));
        // Status, severity and priority are laid out as two-column grids whose boxes take their
        // text color from the matching code.
        JPanel listOfStatusPanel     = createColoredCheckboxGrid(statusLabels0,   statusBoxes,   2, AppContext.localization.getTerm("label.Status"));
        JPanel listOfSeverityPanel   = createColoredCheckboxGrid(severityLabels0, severityBoxes, 2, AppContext.localization.getTerm("label.Severity"));
        JPanel listOfPriorityPanel   = createColoredCheckboxGrid(priorityLabels0, priorityBoxes, 2, AppContext.localization.getTerm("label.Priority"));
        JPanel customFieldsPanel = null;

        // Custom-field filters are built only when the plugin is present; otherwise
        // customFieldsPanel stays null and customFieldBoxes stays empty.
        if(AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            customFieldsPanel   = FilterParser.createCustomFieldPanel( this
                                                   , defectFieldNode0
                                                   , customFieldBoxes
                                                   , customFieldDescriptors
                                                   , AppContext.localization.getTerm("label.Custom_fields")
                                                   );
            customFieldsPanel.setPreferredSize(new CDimension(AppContext.scaleX, 5000, 2));
        }


        // The right-hand column stacks the status, severity and priority grids vertically.
        JPanel defectFieldsPanel = new JPanel();
        defectFieldsPanel.setLayout(new BoxLayout(defectFieldsPanel, BoxLayout.PAGE_AXIS));
        defectFieldsPanel.add(listOfStatusPanel);
        defectFieldsPanel.add(listOfSeverityPanel);
        defectFieldsPanel.add(listOfPriorityPanel);

        JPanel creatPanel = new JPanel();
        creatPanel.setLayout(new BoxLayout(creatPanel, BoxLayout.PAGE_AXIS));
        creatPanel.add(listOfReportersPanel);
        creatPanel.add(listOfTestCasesPanel);

        JPanel usePanel = new JPanel();
        usePanel.setLayout(new BoxLayout(usePanel, BoxLayout.PAGE_AXIS));
        usePanel.add(listOfTestPlansPanel);
        usePanel.add(listOfStepsPanel);


        // The criteria area is laid out left to right: reporter and found-in, then assignee and
        // fixed-in, then the code grids, then the optional custom fields.
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.LINE_AXIS));
        centerPanel.add(creatPanel);
        centerPanel.add(usePanel);
        centerPanel.add(defectFieldsPanel);
        // Both conditions are needed, because customFieldsPanel is null when the plugin is absent,
        // and it is left out when it has no boxes.
        if(AppContext.pluginVersions.get("ZENRANO_ALM") != null && customFieldBoxes.size() > 0) {
            centerPanel.add(customFieldsPanel);
        }


    // create swing search criteria components

        JLabel searchLabel  = new JLabel(AppContext.localization.getTerm("label.Text_to_search_opt")+": ");
            // Registered for both action and focus events, so pressing Enter (actionPerformed) or
            // leaving the field (focusLost) stores the text and reruns the query.
            searchField = new JTextField();
            searchField.addActionListener(this);
            searchField.addFocusListener(this);
            searchField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
            searchField.setMinimumSize(new CDimension(AppContext.scaleX, 50, 18));
            searchField.setPreferredSize(new CDimension(AppContext.scaleX, 120, 18));
            searchField.setMaximumSize(new CDimension(AppContext.scaleX, 120, 18));
            searchField.setToolTipText(AppContext.localization.getTerm("tooltip.search_keyword"));

    // add search criteria to job selection panel

        JPanel jobSelectionPanel = new JPanel();
            jobSelectionPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            jobSelectionPanel.setLayout(new BoxLayout(jobSelectionPanel, BoxLayout.LINE_AXIS));
            jobSelectionPanel.add(searchLabel);
            jobSelectionPanel.add(searchField);
            jobSelectionPanel.add(Box.createHorizontalGlue());

    // create info banner

        InfoLabel infoLabel = new InfoLabel(
              AppContext.pluginVersions.get("ZENRANO_ALM") == null
            , AppContext.localization.getTerm("ads.info.public_search_filter", AppContext.buildCodeOne)
            );

    // put everything together

        criteriaPanel = new JPanel(new BorderLayout());
            // Initial border title is the current search name; setModified later replaces it
            // through updateTitle.
            if(AppContext.pluginVersions.get("ZENRANO_ALM") != null)
                criteriaPanel.setBorder(BorderFactory.createTitledBorder(AppContext.selectedTestPlanText));
            criteriaPanel.add(jobSelectionPanel, BorderLayout.NORTH);
            criteriaPanel.add(centerPanel,       BorderLayout.CENTER);

        bodyPanel = new JPanel(new BorderLayout());
            // toolbar is only non-null when the plugin is present, which this check mirrors.
            if(AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
                bodyPanel.add(toolbar.getPanel(), BorderLayout.NORTH);
            bodyPanel.add(criteriaPanel,              BorderLayout.CENTER);

        outerPanel = new JPanel(new BorderLayout());
            // InfoLabel was created with a flag that is true when the plugin is absent; whether it
            // is added at all depends on its isShown result.
            if(infoLabel.isShown())
                outerPanel.add(infoLabel.getLabel(),  BorderLayout.NORTH);
            outerPanel.add(bodyPanel,                 BorderLayout.CENTER);

        // contentPanel is the inherited container shown in the tab. The empty centre panel is a
        // placeholder until refreshResults puts the result table there.
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setBorder(AppSettings.cellBorder);
        contentPanel.add(outerPanel, BorderLayout.NORTH);
        contentPanel.add(new JPanel(),   BorderLayout.CENTER);

    // init model from current app context

        restoreCriteria();

        // Restores the title and button states from the shared dirty flag, so a reopened tab shows
        // the same modified state as before.
        this.setModified(AppContext.testPlanDirty);
        // Runs the query once, so the tab opens with results that match the restored criteria.
        this.refreshResults();
    }


    /**
    * Create a vertical oriented column of CheckBoxes
    */
    public JPanel createCheckboxPanel (
                                  Node    itemNode,
                                  Vector  checkboxList,
                                  Hashtable idList,
                                  String  caption )
    {
        // Builds one scrollable column of unchecked boxes. It fills checkboxList with the boxes
        // and idList with a box-to-id mapping, and both are later used by the event and restore
        // code.
        JPanel listPanel = new JPanel();
            listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.PAGE_AXIS));

        // Each matched object element must carry an integer id and a name attribute; a missing
        // attribute gives a NullPointerException, and a non-numeric id a NumberFormatException.
        NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(itemNode, "//object");
        for (int i=0; i < list.getLength(); i++) {

            // new Integer parses the id text; the resulting object is stored as the Hashtable
            // value for this box.
            Integer id   = new Integer( list.item(i).getAttributes().getNamedItem("id").getNodeValue() );
            String  name = list.item(i).getAttributes().getNamedItem("name").getNodeValue();

            TreeCheckBox box = new TreeCheckBox(name, false);
                box.setOpaque(false);
                box.addItemListener(this);

            listPanel.add(box);
            checkboxList.add(box);
            // The box itself is the key, so lookups by event source (itemStateChanged) and by key
            // enumeration (clearSelections, restoreCriteria) both work.
            idList.put(box, id);
        }

        JPanel borderPanel = new JPanel(new BorderLayout());
            borderPanel.setBorder(BorderFactory.createTitledBorder(" " + caption + " "));

        // A larger unit increment makes mouse-wheel scrolling through long reporter or version
        // lists move 16 pixels per step.
        JScrollPane scrollPane = new JScrollPane(listPanel);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            scrollPane.getVerticalScrollBar().setUnitIncrement(16);

        borderPanel.add(scrollPane, BorderLayout.CENTER);

        return borderPanel;
    }


    /**
    * Create a grid of CheckBoxes
    */
    public JPanel createColoredCheckboxGrid (
                                  Vector  checkboxLabels,
                                  Vector  checkboxList,
                                  int     columnCount,
                                  String  caption )
    {
        // Unlike createCheckboxPanel, this grid has no id map; a box's code is later derived from
        // its label text.
        JPanel listPanel = new JPanel();

        int itemCount = checkboxLabels.size();
        // The row count is the ceiling of items divided by columns, for example 5 labels in 2
        // columns give 5 / 2 = 2 plus 1 for the remainder, so 3 rows. With no labels it is 0, and
        // GridLayout then sizes rows from the column count.
        int lineCount = (itemCount % columnCount > 0 
      	  	               ? (itemCount / columnCount) + 1 
      	  	               :  itemCount / columnCount);
            listPanel.setLayout(new GridLayout(lineCount, columnCount));

        for (int index=0; index < checkboxLabels.size(); index++) {

            String  name = (String)checkboxLabels.get(index);
            Color  color = null;
            // The caption decides which code table colors the box, so it must be exactly one of
            // the three localized terms; any other caption leaves the color null.
            if(caption.equals(AppContext.localization.getTerm("label.Status"))) {
                color = ReportFieldUtils.statusColor(ReportFieldUtils.statusCode(name));
            } else if(caption.equals(AppContext.localization.getTerm("label.Severity"))) {
                color = ReportFieldUtils.severityColor(ReportFieldUtils.severityCode(name));
            } else if(caption.equals(AppContext.localization.getTerm("label.Priority"))) {
                color = ReportFieldUtils.priorityColor(ReportFieldUtils.priorityCode(name));
            }
            TreeCheckBox box = new TreeCheckBox(name, false);
                box.setForeground(color);
                box.setOpaque(false);
                box.addItemListener(this);

            listPanel.add(box);
            checkboxList.add(box);
        }

        JPanel borderPanel = new JPanel(new BorderLayout());
            borderPanel.setBorder(BorderFactory.createTitledBorder(" " + caption + " "));

        borderPanel.add(listPanel, BorderLayout.CENTER);

        return borderPanel;
    }


    /**
    * Creates the report view from the XML layout and the
    * defects returned by the server for the given query parts.
    */
    public ColumnListPanel
    loadResultView( String requestName
                  , String requestConf
                  )
    {
        // The server returns an XML string of matching defects for the condition and join parts;
        // its first child node becomes the data root of the table.
        Node            requestNode   = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().searchDefects ( requestName
                                                                                           , requestConf
                                                                                           )
                                                             ).getFirstChild();
        // The layout is parsed on every call, because the view takes a node, not the cached
        // string.
        Node            layoutNode    = CXmlDocumentFactory.createXMLDoc(                    layoutXml    ).getFirstChild();
        // A new view is built for every query instead of updating the old one; refreshResults then
        // swaps it into contentPanel.
        resultView = new ColumnListPanel(parent ,
                                                  null,
                                                  layoutNode,
                                                  requestNode);

        return resultView;
    }


    /**
    * Clears all search criteria in the model and the GUI.
    */
    private void
    clearSelections()
    {
    // clear free-text filter field

        searchField.setText("");
        // Clears the shared model copy of the text as well as the field itself, so a later
        // buildCriteriaXml does not save the old text.
        AppContext.selectedProjectText = "";


    // uncheck all selected reporters

        AppContext.projectChoices.clear();

        // For each group, the shared choice list is cleared first and then every checked box is
        // unchecked.
        Enumeration   iterator = reporterIds.keys();
        TreeCheckBox      box  = null;

        while (iterator.hasMoreElements()) {
        box  = ( TreeCheckBox) iterator.nextElement();

            if( box.isSelected() ) {
                        // Detaching the box's first item listener during setSelected(false) keeps
                        // itemStateChanged from firing, which would otherwise refresh once per
                        // box. The panel is registered again right after.
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(false);
                        box.addItemListener(this);
            }
        }


    // uncheck all selected assignees

        AppContext.testPlanChoices.clear();

                 iterator = assignedToIds.keys();
                 box  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();

            if( box.isSelected() ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(false);
                        box.addItemListener(this);
            }
        }


    // uncheck all selected found-in entries

        AppContext.testCaseChoices.clear();

                 iterator = foundInIds.keys();
                 box  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();

            if( box.isSelected() ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(false);
                        box.addItemListener(this);
            }
        }


    // uncheck all selected fixed-in entries

        AppContext.stepChoices.clear();

                 iterator = fixedInIds.keys();
                 box  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();

            if( box.isSelected() ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(false);
                        box.addItemListener(this);
            }
        }


    // uncheck all selected status codes

        AppContext.datasetChoices.clear();

                 iterator = statusBoxes.elements();
                 box  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();

            if( box.isSelected() ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(false);
                        box.addItemListener(this);
            }
        }


    // uncheck all selected severity codes

        AppContext.variableChoices.clear();

                 iterator = severityBoxes.elements();
                 box  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();

            if( box.isSelected() ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(false);
                        box.addItemListener(this);
            }
        }


    // uncheck all selected priority codes

        AppContext.scriptChoices.clear();

                 iterator = priorityBoxes.elements();
                 box  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();

            if( box.isSelected() ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(false);
                        box.addItemListener(this);
            }
        }


    // uncheck custom fields selections

        AppContext.campaignChoices.clear();

                 // Custom fields are walked through the descriptor map, because each box also owns
                 // a value widget that must be reset.
                 iterator = customFieldDescriptors.keys();
                 box  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();
        CCustomFieldValueDescriptor     d    = (CCustomFieldValueDescriptor)customFieldDescriptors.get(box);

            if( box.isSelected() ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(false);

                            // The value widget is reset according to the descriptor type: types 2
                            // and default clear their text field, and type 3 unchecks its inner
                            // check box.
                            switch(d.type) {
                            case 2:
                                ( (JTextField) ((TextFieldValue ) d.valueField).getComponent() ).setText("");
                                break;

                            case 3:
                                ( (TreeCheckBox     ) ((CheckBoxFormItem ) d.valueField).getComponent() ).setSelected(false);
                                break;

                            default:
                                ( (JTextField) ((DefaultFieldValue) d.valueField).getComponent() ).setText("");
                                break;
                            }
                        box.addItemListener(this);
            }
        }
    }


    /**
    * Update the view from the model.
    */
    public void
    refreshResults()
    {
    // set wait cursor while the query runs

        contentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The wait cursor is set on both the panel and the text field, because the query below
        // runs on the calling thread and blocks until the server answers.
        searchField.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // compute list of defectNodes matching to checked values

        StringBuffer  condition = new StringBuffer();

        // Every fragment starts with " AND ", so the condition appends to a where clause built
        // elsewhere. For text crash it adds " AND (defect_name LIKE '%crash%' OR
        // defect_description LIKE '%crash%')", with whitespace as written, after escaping the text
        // for the database.
        if( searchField.getText().length() > 0 ) {
            condition.append(" AND ");
            condition.append("(");
            condition.append("defect_name LIKE '%" + CTextUtils.escapeStringForDatabase(searchField.getText()) + "%' ");
            condition.append("      OR ");
            condition.append("      defect_description LIKE '%" + CTextUtils.escapeStringForDatabase(searchField.getText()) + "%'");
            condition.append(") ");
        }

        // Only the assignee clause is guarded by a size test here; the other lists are passed to
        // appendInClause as they are.
        if( AppContext.testPlanChoices.size() > 0 ) {
            FilterParser.appendInClause(condition, "table_def_int_assigned_to.assigned_to", AppSettings.testPlanChoices);
        }
        // Each call adds an IN condition for one column from the matching shared list: reporter
        // ids, status codes, severity codes and priority codes.
        FilterParser.appendInClause(condition, "reporter",  AppSettings.projectChoices);
        FilterParser.appendInClause(condition, "status",    AppSettings.datasetChoices);
        FilterParser.appendInClause(condition, "severity",  AppSettings.variableChoices);
        FilterParser.appendInClause(condition, "priority",  AppSettings.scriptChoices);

        // Found-in and fixed-in versions use the same helper, told apart by the short kind
        // argument 1 or 2.
        FilterParser.appendDefectSutCondition(condition , (short) 1 , AppSettings.testCaseChoices);
        FilterParser.appendDefectSutCondition(condition , (short) 2 , AppSettings.stepChoices);

        // Custom-field conditions are appended once per field kind, 1 to 5, against the def_int
        // table prefix.
        FilterParser.appendCustomFieldSelectionFilter(condition, customFieldDescriptors, (short) 1 , "def_int");
        FilterParser.appendCustomFieldSelectionFilter(condition, customFieldDescriptors, (short) 2 , "def_int");
        FilterParser.appendCustomFieldSelectionFilter(condition, customFieldDescriptors, (short) 3 , "def_int");
        FilterParser.appendCustomFieldSelectionFilter(condition, customFieldDescriptors, (short) 4 , "def_int");
        FilterParser.appendCustomFieldSelectionFilter(condition, customFieldDescriptors, (short) 5 , "def_int");


        // trigger the query and load fetched data to matching report view

        resultView = loadResultView(condition.toString(), getSutJoinClause());


        // replace the main body part of the frame with the new view

                     contentPanel.removeAll();
        // outerPanel is put back after removeAll so the criteria stay on top, and the new table
        // fills the centre.
        contentPanel.add( outerPanel, BorderLayout.NORTH );
        contentPanel.add( resultView.getView(), BorderLayout.CENTER );

        // revalidate makes Swing lay out the replaced children; the normal cursors are restored
        // only after the new view is in place.
        contentPanel.revalidate();
        contentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        searchField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

    }


    /**
     * Returns the extra table fragment passed as the second argument to searchDefects. It is
     * non-empty as soon as any found-in or fixed-in box is checked, and the first checked box
     * found ends the scan.
     */
    private String
    getSutJoinClause()
    {
        for(int i=0; i < foundInBoxes.size(); i++) {
            if(((TreeCheckBox)foundInBoxes.get(i)).isSelected()) {
                return ", table_def_int_sut";
            }
        }

        for(int i=0; i < fixedInBoxes.size(); i++) {
            if(((TreeCheckBox)fixedInBoxes.get(i)).isSelected()) {
                return ", table_def_int_sut";
            }
        }

        return "";
    }

/**
* Updates the model, and passes on, when the user hits 
* return in the search text field.
*/

    @Override
    public void
    actionPerformed ( ActionEvent action
                    )
    {
        // Enter in the text field stores the text in the shared model, marks the search modified
        // and reruns the query.
        AppContext.selectedProjectText = searchField.getText();
        setModified(true);
        refreshResults();
    }


/**
* Updates the model, and passes on, when the user changes the state 
* of a boolean config parameter by checking/unchecking a checkbox.
*/

    @Override
    public void itemStateChanged(ItemEvent event)
    {
    // The source object decides the group. Id-based groups look up the id in their map, and
    // code-based groups convert the box label to a numeric code. The result is added to or removed
    // from the group's shared list.
    ItemSelectable        object   = event.getItemSelectable();
       boolean           selected = event.getStateChange() == ItemEvent.SELECTED;
       String            field    = "";
       int               code     = -1;
       Object            selection= null;
       CCustomFieldValueDescriptor descriptor = null;

        // Membership tests on the box vectors decide the group; a source in none of them changes
        // no list but still marks the search modified and refreshes.
        if( reporterBoxes.contains(object) ) {
            int cid = ((Integer)reporterIds.get(object)).intValue();
            if( selected ) {
                if( !AppContext.projectChoices.contains(cid) )
                    AppContext.projectChoices.add( cid );
            } else {
                if(  AppContext.projectChoices.contains(cid) ) {
                    // The int is boxed to an Integer, so removeElement removes by equality rather
                    // than by index; the contains test above also keeps an id from being added
                    // twice.
                    AppContext.projectChoices.removeElement( cid );
                }
            }
            
        } else if( assignedToBoxes.contains(object) ) {
            int cid = ((Integer)assignedToIds.get(object)).intValue();
            if( selected ) {
                if( !AppContext.testPlanChoices.contains(cid) )
                    AppContext.testPlanChoices.add( cid );
            } else {
                if(  AppContext.testPlanChoices.contains(cid) ) {
                    AppContext.testPlanChoices.removeElement( cid );
                }
            }
            
        } else if( foundInBoxes.contains(object) ) {
            int cid = ((Integer)foundInIds.get(object)).intValue();
            if( selected ) {
                if( !AppContext.testCaseChoices.contains(cid) )
                    AppContext.testCaseChoices.add( cid );
            } else {
                if(  AppContext.testCaseChoices.contains(cid) ) {
                    AppContext.testCaseChoices.removeElement( cid );
                }
            }
            
        } else if( fixedInBoxes.contains(object) ) {
            int cid = ((Integer)fixedInIds.get(object)).intValue();
            if( selected ) {
                if( !AppContext.stepChoices.contains(cid) )
                    AppContext.stepChoices.add( cid );
            } else {
                if(  AppContext.stepChoices.contains(cid) ) {
                    AppContext.stepChoices.removeElement( cid );
                }
            }
            
        } else if( statusBoxes.contains(object) ) {
            field  = "status";
            // The display text is mapped to a code string and parsed; a non-numeric result throws
            // NumberFormatException before any list changes.
            code   = Integer.parseInt( 
                           FilterParser.resolveFilterDisplayValue(
                               (short) 9
                             , field
                             , ((TreeCheckBox)object).getText()
                             , (TreeCheckBox)object
                        ));
            if( selected ) {
                if( !AppContext.datasetChoices.contains(code) )
                    AppContext.datasetChoices.add( code );
            } else {
                if(  AppContext.datasetChoices.contains(code) ) {
                    AppContext.datasetChoices.removeElement( code );
                }
            }

        } else if( severityBoxes.contains(object) ) {
            field  = "severity";
            code   = Integer.parseInt( 
                           FilterParser.resolveFilterDisplayValue(
                               (short) 9
                             , field
                             , ((TreeCheckBox)object).getText()
                             , (TreeCheckBox)object
                        ));
            if( selected ) {
                if( !AppContext.variableChoices.contains(code) )
                    AppContext.variableChoices.add( code );
            } else {
                if(  AppContext.variableChoices.contains(code) ) {
                    AppContext.variableChoices.removeElement( code );
                }
            }

        } else if( priorityBoxes.contains(object) ) {
            field  = "priority";
            code   = Integer.parseInt( 
                           FilterParser.resolveFilterDisplayValue(
                               (short) 9
                             , field
                             , ((TreeCheckBox)object).getText()
                             , (TreeCheckBox)object
                        ));
            if( selected ) {
                if( !AppContext.scriptChoices.contains(code) )
                    AppContext.scriptChoices.add( code );
            } else {
                if(  AppContext.scriptChoices.contains(code) ) {
                    AppContext.scriptChoices.removeElement( code );
                }
            }
            
        } else if( customFieldBoxes.contains(object) ) {
                       // Custom fields store the descriptor itself, not an id, so buildCriteriaXml
                       // can later read its id, type and current value.
                       descriptor = (CCustomFieldValueDescriptor) customFieldDescriptors.get(object);
            if( selected ) {
                if( !AppContext.campaignChoices.contains(descriptor) )
                    AppContext.campaignChoices.add( descriptor );
            } else {
                if(  AppContext.campaignChoices.contains(descriptor) ) {
                    AppContext.campaignChoices.removeElement( descriptor );
                }
            }
        }

        // Every toggle counts as a change and reruns the whole query, whichever group it came
        // from.
        setModified(true);
        refreshResults();
    }


/**
* Ignore focus gained events.
*/

    @Override
    public void focusGained (FocusEvent event)
    {
    // nothing done here
    }


/**
* Updates the model, and passes on, when the user clicks
* outside the free-text search field.
*/
    @Override
    public void focusLost (FocusEvent event)
    {
        // Only the search field's text is copied to the model, but any focus loss reported here
        // marks the search modified and refreshes.
        if( event.getSource().equals(searchField) ) {
            AppContext.selectedProjectText = searchField.getText();
        }
        setModified(true);
        refreshResults();
    }


    /**
    * Create persistent contents from current user search selections in the GUI.
    */
    private String
    buildCriteriaXml()
    {
    // Produces element fragments with no root element; saveSearch and saveSearchAs wrap them in
    // the root tags. The <text> element is always written, so the result is never empty.
    StringBuffer  contentXml = new StringBuffer();

        // A null text is concatenated as the four characters "null", which loadCriteriaXml and
        // restoreCriteria map back to an empty field.
        contentXml.append("" +
        "<text>" +
        (AppContext.selectedProjectText == null ? null : CTextUtils.escapeAttributeString(AppContext.selectedProjectText)) +
        "</text>"
        );

        for(int i = 0; i < AppContext.projectChoices.size(); i++) {
            contentXml.append("" +
            "<reported_by>" +
            AppContext.projectChoices.get(i) +
            "</reported_by>"
            );
        }

        for(int i = 0; i < AppContext.testPlanChoices.size(); i++) {
            contentXml.append("" +
            "<assigned_to>" +
            AppContext.testPlanChoices.get(i) +
            "</assigned_to>"
            );
        }

        for(int i = 0; i < AppContext.testCaseChoices.size(); i++) {
            contentXml.append("" +
            "<found_in>" +
            AppContext.testCaseChoices.get(i) +
            "</found_in>"
            );
        }

        for(int i = 0; i < AppContext.stepChoices.size(); i++) {
            contentXml.append("" +
            "<fixed_in>" +
            AppContext.stepChoices.get(i) +
            "</fixed_in>"
            );
        }

        for(int i = 0; i < AppContext.datasetChoices.size(); i++) {
            contentXml.append("" +
            "<status>" +
            AppContext.datasetChoices.get(i) +
            "</status>"
            );
        }

        for(int i = 0; i < AppContext.variableChoices.size(); i++) {
            contentXml.append("" +
            "<severity>" +
            AppContext.variableChoices.get(i) +
            "</severity>"
            );
        }

        for(int i = 0; i < AppContext.scriptChoices.size(); i++) {
            contentXml.append("" +
            "<priority>" +
            AppContext.scriptChoices.get(i) +
            "</priority>"
            );
        }

        // Custom fields are written as attributes, with the value taken from the descriptor's
        // current widget and escaped for attribute use.
        for(int i = 0; i < AppContext.campaignChoices.size(); i++) {
            CCustomFieldValueDescriptor v = (CCustomFieldValueDescriptor)AppContext.campaignChoices.get(i);
            contentXml.append("" +
            "<customField " +
            "id=\"" + v.id + "\" " +
            "type=\"" + v.type + "\" " +
            "value=\"" + CTextUtils.escapeAttributeString(v.valueField.getStringValue()) + "\"" +
            "/>"
            );
        }

        return contentXml.toString();
    }

    /**
    * Set model options from given persistent contents.
    */
    private void
    loadCriteriaXml(String contentXml)
    {
        // Appends the parsed choices to the shared lists without clearing them, so callers must
        // run clearSelections first, as openSearch does. All paths expect the root element to be
        // named object.
        Document  document  = CXmlDocumentFactory.createXMLDoc(contentXml);

        String    text      = CXmlDocumentFactory.getNodeStringValueFromXPath(document, "/object/text");
                  // A missing text element or the literal "null" becomes an empty string.
                  AppContext.selectedProjectText = (text == null || text.equals("null") ? "" : text);

        NodeList  objectList= CXmlDocumentFactory.getNodeObjListFromXPath( document, "/object/reported_by");
        for(int i = 0; i < objectList.getLength(); i++) {
            // Each element's text child is parsed as an int; an empty element has no child and
            // raises a NullPointerException.
            AppContext.projectChoices.add( Integer.parseInt( objectList.item(i).getFirstChild().getNodeValue() ) );
        }

        objectList= CXmlDocumentFactory.getNodeObjListFromXPath( document, "/object/assigned_to");
        for(int i = 0; i < objectList.getLength(); i++) {
            AppContext.testPlanChoices.add( Integer.parseInt( objectList.item(i).getFirstChild().getNodeValue() ) );
        }

        objectList= CXmlDocumentFactory.getNodeObjListFromXPath( document, "/object/found_in");
        for(int i = 0; i < objectList.getLength(); i++) {
            AppContext.testCaseChoices.add( Integer.parseInt( objectList.item(i).getFirstChild().getNodeValue() ) );
        }

        objectList= CXmlDocumentFactory.getNodeObjListFromXPath( document, "/object/fixed_in");
        for(int i = 0; i < objectList.getLength(); i++) {
            AppContext.stepChoices.add( Integer.parseInt( objectList.item(i).getFirstChild().getNodeValue() ) );
        }

        objectList = CXmlDocumentFactory.getNodeObjListFromXPath( document, "/object/status");
        for(int i = 0; i < objectList.getLength(); i++) {
            AppContext.datasetChoices.add( Integer.parseInt( objectList.item(i).getFirstChild().getNodeValue() ) );
        }

        objectList= CXmlDocumentFactory.getNodeObjListFromXPath( document, "/object/severity");
        for(int i = 0; i < objectList.getLength(); i++) {
            AppContext.variableChoices.add( Integer.parseInt( objectList.item(i).getFirstChild().getNodeValue() ) );
        }

        objectList = CXmlDocumentFactory.getNodeObjListFromXPath( document, "/object/priority");
        for(int i = 0; i < objectList.getLength(); i++) {
            AppContext.scriptChoices.add( Integer.parseInt( objectList.item(i).getFirstChild().getNodeValue() ) );
        }

        objectList = CXmlDocumentFactory.getNodeObjListFromXPath( document, "/object/customField");
                     for(int i = 0; i < objectList.getLength(); i++) {
                     int   id    = Integer.parseInt( objectList.item(i).getAttributes().getNamedItem( "id"    ).getNodeValue() );
                     short type  = Short.parseShort( objectList.item(i).getAttributes().getNamedItem( "type"  ).getNodeValue() );
                     String value =                  objectList.item(i).getAttributes().getNamedItem( "value" ).getNodeValue();
                     // The stored type picks the value widget class, using the same type-to-widget
                     // rule as clearSelections and restoreCriteria. Each widget is built read-only
                     // style with the flag false.
                     switch(type) {
                     case 2:
                          AppContext.campaignChoices.add( new CCustomFieldValueDescriptor( id, type, new TextFieldValue(value, false)) );
                          break;
                     case 3:
                          AppContext.campaignChoices.add( new CCustomFieldValueDescriptor( id, type, new CheckBoxFormItem(value, false)) );
                          break;
                     default:
                          AppContext.campaignChoices.add( new CCustomFieldValueDescriptor( id, type, new DefaultFieldValue(value, false)) );
                     }
        }
    }


    /**
    * Update the GUI from the model.
    */
    private void
    restoreCriteria()
    {
    // set free-text filter field

        if( AppContext.selectedProjectText == null || AppContext.selectedProjectText.equals("null")) {
            // Pushes the shared model into the widgets, the reverse of itemStateChanged; the free
            // text "null" is shown as empty.
            this.searchField.setText("");
        } else {
            this.searchField.setText(AppContext.selectedProjectText);
        }

    // check all selected reporters

        Enumeration   iterator = reporterIds.keys();
        TreeCheckBox      box  = null;
        Integer            cid  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();
        cid  = (Integer)  reporterIds.get(box);

            // Boxes are checked with their listener detached, so restoring does not add entries
            // again or start one query per box.
            if( AppContext.projectChoices.contains( cid.intValue() ) ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(true);
                        box.addItemListener(this);
            }
        }


    // check all selected assignees

                 iterator = assignedToIds.keys();
                 box  = null;
                 cid  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();
        cid  = (Integer)  assignedToIds.get(box);

            if( AppContext.testPlanChoices.contains( cid.intValue() ) ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(true);
                        box.addItemListener(this);
            }
        }


    // check all selected found-in entries

                 iterator = foundInIds.keys();
                 box  = null;
                 cid  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();
        cid  = (Integer)  foundInIds.get(box);

            if( AppContext.testCaseChoices.contains( cid.intValue() ) ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(true);
                        box.addItemListener(this);
            }
        }


    // check all selected fixed-in entries

                 iterator = fixedInIds.keys();
                 box  = null;
                 cid  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();
        cid  = (Integer)  fixedInIds.get(box);

            if( AppContext.stepChoices.contains( cid.intValue() ) ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(true);
                        box.addItemListener(this);
            }
        }


    // check all selected status codes

                 iterator = statusBoxes.elements();
                 box  = null;
                 cid  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();
        // Code-based groups recompute each box's code from its label with ReportFieldUtils and
        // test it against the shared list as an Integer.
        cid  = new Integer(ReportFieldUtils.statusCode( box.getText() ));

            if( AppContext.datasetChoices.contains( cid ) ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(true);
                        box.addItemListener(this);
            }
        }


    // check all selected severity codes

                 iterator = severityBoxes.elements();
                 box  = null;
                 cid  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();
        cid  = new Integer(ReportFieldUtils.severityCode( box.getText() ));

            if( AppContext.variableChoices.contains( cid ) ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(true);
                        box.addItemListener(this);
            }
        }


    // check all selected priority codes

                 iterator = priorityBoxes.elements();
                 box  = null;
                 cid  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox) iterator.nextElement();
        cid  = new Integer(ReportFieldUtils.priorityCode( box.getText() ));

            if( AppContext.scriptChoices.contains( cid ) ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(true);
                        box.addItemListener(this);
            }
        }


    // check custom fields selections
    CCustomFieldValueDescriptor d, c;
        
                 iterator = customFieldDescriptors.keys();
                 box  = null;
                 cid  = null;

        while (iterator.hasMoreElements()) {
        box  = (TreeCheckBox)               iterator.nextElement();
        d    = (CCustomFieldValueDescriptor)customFieldDescriptors.get(box);
        // A custom-field box is checked when the shared list holds a descriptor with the same id
        // and type, and its value is copied into this box's widget.
        c    = findMatchingDescriptor(d);
        
            if( c != null ) {
                        box.removeItemListener( box.getItemListeners()[0] );
                            box.setSelected(true);

                            switch(d.type) {
                            case 2:
                                ( (JTextField) ((TextFieldValue ) d.valueField).getComponent() ).setText(c.valueField.getStringValue());
                                break;

                            case 3:
                                ( (TreeCheckBox     ) ((CheckBoxFormItem ) d.valueField).getComponent() ).setSelected(c.valueField.getStringValue().equals("1"));
                                break;

                            default:
                                ( (JTextField) ((DefaultFieldValue) d.valueField).getComponent() ).setText(c.valueField.getStringValue());
                                break;
                            }

                        box.addItemListener(this);
            }
        }
    }
    
    
    
    public Hashtable
    getResultData()
    {
        // Reads a column map from the view built by the last refreshResults; the constructor's
        // first refresh ensures a view exists.
        return resultView.getColumnMap ( (short) 0, (short) 1 );
    }
    
    


    /**
    * Pickup a "selected" value filter matching to given descriptor object.
    */
    private CCustomFieldValueDescriptor
    findMatchingDescriptor (CCustomFieldValueDescriptor descriptor0)
    {
    // Linear scan returning the first shared descriptor whose id and type both equal the given
    // one, or null when none matches.
    Enumeration                 iterator = AppContext.campaignChoices.elements();
    CCustomFieldValueDescriptor descriptor1= null;

        while(iterator.hasMoreElements()) {
              descriptor1= (CCustomFieldValueDescriptor)iterator.nextElement();
            if(descriptor1.id   == descriptor0.id
            && descriptor1.type == descriptor0.type)
            return descriptor1;
        }
        return null;
    }


/**
* Resets all values to their defaults, then refresh view.
*/

    @Override
    public void
    resetSearch()
    {
        // The order matters: clearing the widgets and lists comes first, the name is set to null
        // so setModified titles the tab as new, and the refresh runs with no criteria.
        this.clearSelections();
        // The stored content becomes an empty root document, not null.
        this.setSearchContent(XmlNodeDecoder.rootTag());
        this.setSearchId(null);
        // Clears AppContext.selectedTestPlanText, which setModified uses for the title.
        this.setSearchName(null);
        this.setModified(false);
        this.refreshResults();
    }

/**
* Shows the open dialog and, if confirmed, loads the chosen search config.
*/

    @Override
    public void
    openSearch()
    {
        CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "opening search conf..." );

        // This method reads searchExists and searchContent right after the call, so it depends on
        // the chooser having set them through this panel's setters.
        PanelNavigator.showSearchChooser(this, (short) 9);

        if(searchExists) {
            // Clear, load, restore and refresh run in this order: loadCriteriaXml appends to the
            // lists, and restoreCriteria only checks boxes, so skipping the clear would merge the
            // old and new criteria.
            this.clearSelections();
            this.loadCriteriaXml(searchContent);
            this.restoreCriteria();
            this.refreshResults();
            // Marked unmodified last, so the title shows the loaded name and rename and delete are
            // enabled.
            this.setModified(false);
        }
    }

/**
* Saves the current contents of an already existing search to server.
*/

    @Override
    public void
    saveSearch()
    {
        CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "saving search conf..." );

        // Saves over the open search. It needs a searchId and a name, which are set when a search
        // is opened or first saved with saveSearchAs.
        String contentXml = this.buildCriteriaXml();
        if(contentXml.length() <= 0 && AppContext.campaignChoices.size() <= 0) {
            CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "no criteria have been selected" );
            return;
        }

        // complete search content with XML document tags

        contentXml  = XmlNodeDecoder.rootOpenTag() + contentXml + XmlNodeDecoder.rootCloseTag();
        // The wrapped content is stored in the field first, and the non-null check below reads
        // that field.
        this.setSearchContent(contentXml);

        // Without a search id there is nothing to update; a new search must go through
        // saveSearchAs.
        if( searchId != null
        && AppContext.selectedTestPlanText != null
        && searchContent != null
        ) {

            // A result of zero or more counts as success and clears the modified flag; a negative
            // one leads to the restart prompt.
            if( ServiceLocator.getUpdater ().updateSearchContent (searchId, searchContent) >= 0) {
                this.setModified(false);
            } else {
                ErrorHandler2.promptRestartOnSqlError();
            }

            // The custom-field choices are saved in a second call after the content update,
            // whether or not the update succeeded; a result of zero or less prompts a restart.
            if(ServiceLocator.getInserter().insertSearchCustomFields( searchId, AppSettings.campaignChoices ) <= 0) {
                ErrorHandler2.promptRestartOnSqlError();
            }
        } else {
            CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "cannot save a not already existing search !");
        }
    }


/**
* Saves the current contents to server
* using a new name.
*/

    @Override
    public void
    saveSearchAs()
    {
        CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "saving as search conf..." );

        // Same content building as saveSearch, then the name dialog decides whether to create a
        // new server record.
        String contentXml = this.buildCriteriaXml();
        if(contentXml.length() <= 0 && AppContext.campaignChoices.size() <= 0) {
            CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "no criteria have been selected" );
            return;
        }

        // complete search content with XML document tags

        contentXml  = XmlNodeDecoder.rootOpenTag() + contentXml + XmlNodeDecoder.rootCloseTag();
        this.setSearchContent(contentXml);

        // create search (this saves at the same time)

        PanelNavigator.showSearchNameChooser(
             this
           , "9");

        // searchExists is true only if the name dialog was confirmed through setSearchExists;
        // otherwise nothing is written.
        if( searchExists
        ) {
            if( customName != null
            && searchContent != null
            ) {
                // The type "9" tags the saved search; openSearch asks the chooser for the same
                // type as a short.
                int iD = ServiceLocator.getInserter().insertSearch( customName
                                                                   , "9"
                                                                   , searchContent
                                                                   );
                if( iD >= 0) {
                    // The new id is kept as a string, so later Save, rename and delete act on this
                    // record.
                    this.setSearchId("" + iD);
                    this.setSearchName(customName);
                    this.setModified(false);
                } else {
                    ErrorHandler2.promptRestartOnSqlError();
                }

                // Uses searchId, which holds the new id only when the insert above succeeded.
                if(ServiceLocator.getInserter().insertSearchCustomFields(searchId, AppSettings.campaignChoices) <= 0) {
                    ErrorHandler2.promptRestartOnSqlError();
                }
            } else {
                CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "customName or searchContent is null !" );
            }
        }
    }


/**
* Rename the current search.
*/

    @Override
    public void
    renameSearch()
    {
        CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "renaming search conf..." );

        // Renaming needs a saved search; the dialog supplies customName and searchExists.
        if( searchId != null) {
            // rename search (this saves at the same time)
            PanelNavigator.showSearchNameChooser(
                 this
               , "9" );

            if( searchExists ) {
                // The local name is changed only after the server accepts it; setModified(false)
                // then redraws the title with the new name.
                if(ServiceLocator.getUpdater().updateSearchName(searchId, customName) >= 0) {
                    this.setSearchName(customName);
                    this.setModified(false);
                } else {
                ErrorHandler2.promptRestartOnSqlError();
                }
            }
        } else {
            CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "searchId is null !" );
        }
    }


/**
* Delete the current search by id.
*/

    @Override
    public void
    deleteSearch()
    {
        CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "deleting search conf..." );

        if( searchId != null) {
            // Only -1 counts as failure; after a successful delete the panel resets to an empty,
            // unsaved search.
            if(ServiceLocator.getDeleter().deleteSearch(searchId) != -1) {
                this.resetSearch();
            } else {
                ErrorHandler2.promptRestartOnSqlError();
            }
        } else {
            CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "searchId is null !" );
        }
    }

/**
* Update the current search contents.
*/

    @Override
    public void
    setSearchContent(String content)
    {
        CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "setting search content to " + content);

        // Only stores the string; nothing is parsed or sent until openSearch or a save uses it.
        this.searchContent = content;
    }


/**
* Update the current search identification.
*/

    @Override
    public void
    setSearchId(String id)
    {
        CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "setting search id to " + id );

        this.searchId = id;
    }


/**
* Update the current search name.
*/

    @Override
    public void
    setSearchName(String name)
    {
        CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "setting search name to " + name);

        // The name is kept on AppContext, not in this panel, so the title, the border and
        // saveSearch all read the same value.
        AppContext.selectedTestPlanText = name;
    }


/**
* Update the current search modified flag.
*/

    public void
    setModified(boolean flag)
    {
        CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "setting search modified to " + flag);

        // Also writes the shared dirty flag, which the constructor reads back when the panel is
        // built again.
        AppContext.testPlanDirty = flag;

        if(AppContext.selectedTestPlanText == null) {
            this.updateTitle( "[" + AppContext.localization.getTerm("label.New") + "]", flag );
        } else {
            this.updateTitle( AppContext.selectedTestPlanText, flag );
        }

        // When modified, Save is enabled only for a search that already has an id, and rename and
        // delete are disabled. When unmodified, Save is disabled and rename and delete are
        // enabled. The null checks cover the plugin-less case where no toolbar exists.
        if(flag) {
            if(searchId == null) {
                if(toolbar!=null)toolbar.getSaveButton().setEnabled(false);
            } else {
                if(toolbar!=null)toolbar.getSaveButton().setEnabled(true);
            }
            if(toolbar!=null)toolbar.getRenameButton().setEnabled(false);
            if(toolbar!=null)toolbar.getDeleteButton().setEnabled(false);

        } else {
            if(toolbar!=null)toolbar.getSaveButton().setEnabled(false);
            if(toolbar!=null)toolbar.getRenameButton().setEnabled(true);
            if(toolbar!=null)toolbar.getDeleteButton().setEnabled(true);
        }
    }


/**
* Update the custom name entered by the user in a name dialog box.
*/

    @Override
    public void setCustomName(String name)
    {
        // Called by the name dialog; the stored name is consumed by saveSearchAs or renameSearch.
        this.customName = name;
    }


/**
* Update the flag checked after the search dialogs.
*/

    @Override
    public void setSearchExists( boolean value )
    {
        // Called by the search dialogs to report whether the user confirmed.
        searchExists = value;
    }
    
    
    
    
/**
* Update the border title to show the current search name, 
* and optionally a leading asterisk flag and a red color
* if the config has unsaved contents.
* The border is only set when the ZENRANO_ALM plugin is present.
*/
    
    public void
    updateTitle( String  title
               , boolean modified
                )
    {
        // The title is padded with spaces and, when modified, starts with an asterisk; for example
        // title Crashes becomes " *Crashes " in red, or " Crashes " in the default color when
        // unmodified.
        StringBuffer t = new StringBuffer();
        if(modified) t.append(" *"); else t.append(" ");
                     t.append(title);
                     t.append(" ");

        TitledBorder    border  = BorderFactory.createTitledBorder(t.toString());
        if(modified) border.setTitleColor(Color.red);
        
        // The border is built on every call but applied only when the plugin is present, matching
        // the constructor, which sets a border only in that case.
        if(AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            criteriaPanel.setBorder(border);
        }
    }


}
