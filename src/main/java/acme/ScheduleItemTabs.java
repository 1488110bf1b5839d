/*
 * Builds the tabbed detail view for one schedule item in a campaign tree: a toolbar over a
 * JTabbedPane whose tabs (details, scheduling, operator, agents, SUT, configuration, overloading,
 * CC e-mails) each appear only when the user holds the matching permission. Each tab's panel is
 * built from XML fetched through ServiceLocator.getReader() and keeps this object as its owner,
 * reading shared values such as the parent ids, agents node and configuration lists back through
 * the public getters. When AppSettings.showIcons is set, every tab except Details starts as a glue
 * placeholder and stateChanged builds the real panel the first time that tab is selected. The
 * selected tab indexes are written to AppSettings so the next instance opens on the same tabs.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScheduleItemTabs extends ResultsTabsPanel implements ChangeListener {

    /**
     * Column layout for the overloaded attributes table, built once at class load: localized
     * column titles are fixed at that moment, and all sizes go through CStyleUtils.scaleFormSizes
     * with AppContext.scaleX. The id and testId columns are pinned to width 1 so they carry values
     * with almost no visible width, and only the value column is editable.
     */
    static final String attributesPresentation = CStyleUtils
            .scaleFormSizes(
                    AppContext.scaleX,
                    "<Presentation>" + "<Type name=\"Attributes\" nodeName=\"object\" " + "detailsEnabled=\"false\">" + "<Column name=\""
                            + "\" " + "preferedSize=\"1\" " + "minimumSize=\"1\" " + "maximumSize=\"1\" " + "readOnly=\"true\" "
                            + "sourceAttribute=\"id\" " + "type=\"integer\">" + "</Column>"
                            + "<Column name=\"\" preferedSize=\"17\" minimumSize=\"17\" "
                            + "maximumSize=\"17\" readOnly=\"true\" sourceAttribute=\"typeAttr\" " + "type=\"attribute_type\">"
                            + "</Column>"
                            + "<Column name=\"" + AppSettings.localization.getTerm("element.Attribute") + "\" " + "preferedSize=\"150\" "
                            + "minimumSize=\"10\" " + "maximumSize=\"1000\" " + "readOnly=\"true\" " + "sourceAttribute=\"name\" " + "type=\"string\">"
                            + "</Column>" + "<Column name=\"\" " + "preferedSize=\"1\" " + "minimumSize=\"1\" "
                            + "maximumSize=\"1\" "
                            + "readOnly=\"true\" " + "sourceAttribute=\"testId\" " + "type=\"integer\">" + "</Column>"
                            + "<Column name=\"" + AppSettings.localization.getTerm("label.Path") + "\" " + "preferedSize=\"170\" "
                            + "minimumSize=\"50\" " + "maximumSize=\"1000\" " + "readOnly=\"true\" " + "sourceAttribute=\"testPath\" " + "type=\"string\">"
                            + "</Column>"
                            + "<Column name=\"" + AppSettings.localization.getTerm("label.Name") + "\" " + "preferedSize=\"100\" "
                            + "minimumSize=\"50\" "
                            + "maximumSize=\"1000\" " + "readOnly=\"true\" " + "sourceAttribute=\"testName\" " + "type=\"anchor\" "
                            + "uniqueIdAttribute=\"testUniqueId\" "
                            + "treeType= " + "\"" + 7 + "\">" + "</Column>" + "<Column name=" + "\""
                            + AppSettings.localization.getTerm("label.Value") + "\" " + "preferedSize=\"200\" " + "minimumSize=\"10\" "
                            + "maximumSize=\"1000\" " + "readOnly=\"false\" " + "sourceAttribute=\"value\" "
                            + "type=\"attribute_typed_value\">" + "</Column>" + "</Type>" + "</Presentation>");

    /**
     * Column layout for the overloaded params table, built and scaled once at class load like
     * attributesPresentation; the "select" boolean column and the value column are the only
     * editable ones.
     */
    static final String paramsPresentation = CStyleUtils
            .scaleFormSizes(
                    AppContext.scaleX,
                    "<Presentation>" + "<Type name=\"Params\" nodeName=\"object\" " + "detailsEnabled=\"false\">" + "<Column name=\"\" "
                            + "preferedSize=\"1\" " + "minimumSize=\"1\" " + "maximumSize=\"1\" " + "readOnly=\"true\" "
                            + "sourceAttribute=\"id\" "
                            + "type=\"integer\">" + "</Column>"
                            + "<Column name=\"\" preferedSize=\"17\" minimumSize=\"17\" "
                            + "maximumSize=\"17\" readOnly=\"true\" sourceAttribute=\"typeAttr\" " + "type=\"param_type\">" + "</Column>"
                            + "<Column name=\"" + AppSettings.localization.getTerm("label.Param") + "\" " + "preferedSize=\"150\" "
                            + "minimumSize=\"10\" " + "maximumSize=\"1000\" " + "readOnly=\"true\" " + "sourceAttribute=\"name\" "
                            + "type=\"string\">"
                            + "</Column>" + "<Column name=\"" + AppSettings.localization.getTerm("label.Enabled") + "\" "
                            + "preferedSize=\"70\" "
                            + "minimumSize=\"" + 22 + "\" " + "maximumSize=\"70\" "
                            + "readOnly=\"false\" " + "sourceAttribute=\"select\" " + "type=\"boolean\">" + "</Column>" + "<Column name=\""
                            + AppSettings.localization.getTerm("label.Value") + "\" " + "preferedSize=\"200\" " + "minimumSize=\"10\" "
                            + "maximumSize=\"1000\" " + "readOnly=\"false\" " + "sourceAttribute=\"value\" " + "type=\"param_typed_value\">"
                            + "</Column>" + "</Type>" + "</Presentation>");

    /**
     * Tree user object for this schedule item; its id and type key every reader call below.
     */
    private final CampaignNode item;
    private final int id;

    private Node agentsNode;
    /**
     * Parsed once in the constructor from the reader's operator XML and handed to the CC e-mails
     * form.
     */
    private final Node operatorNode;

    /**
     * Set by createAgentsPanel together with agentsNode; both stay null until the agents panel is
     * first built.
     */
    private String agentsAddress;

    final JTabbedPane tabs;
    /**
     * The sub-panel fields stay null until their tab is built, which with showIcons set can be
     * never; cleanup and the edit checks test for null.
     */
    private ScheduleDetailPanel detailsPanel;
    private SchedulingForm schedulingPanel;
    private ScheduleObjectPanel operatorPanel;
    AgentDispatchPanel2 agentsPanel;
    private JTabbedPane overloadingTabs;
    private SutForm sutPanel;
    private JPanel configurationPanel;
    private CcEmailsForm ccEmailsPanel;

    private final String parentParentId;
    private final String parentId;
    private final String itemDescription;
    private final String typeLabel;

    /**
     * Filled by createConfigurationPanel, one CategoryItem per parent object; null until the
     * configuration panel is first built.
     */
    private Vector configCategories;

    /**
     * Filled alongside configCategories; holds each configuration matching a category, or an empty
     * Configuration when a category has none.
     */
    private Vector configItems;

    /**
     * Execution options read from the schedule's options XML when the configuration panel is
     * built; zero until then.
     */
    private int onParentFailed;
    private int onParentUnknown;

    /**
     * Expects rootNode to hold a CampaignNode and to have a parent and grandparent that hold
     * CampaignNodes too, otherwise the casts or getParent calls fail here.
     */
    public ScheduleItemTabs(final FilterableTreeNode rootNode) {
        super(rootNode);
        item = (CampaignNode) rootNode.getUserObject();
        id = item.getId();
        // typeLabel and operatorNode come from the reader's operator data, itemDescription from
        // the SUT id, all fetched once and kept for the getters.
        typeLabel = ServiceLocator.getReader().getScheduleOperator(id + "");
        final FilterableTreeNode itemNode = (FilterableTreeNode) rootNode.getParent();
        final CampaignNode itemItem = (CampaignNode) itemNode.getUserObject();
        parentId = itemItem.getId() + "";
        final FilterableTreeNode grandparentNode = (FilterableTreeNode) itemNode.getParent();
        final CampaignNode grandparentItem = (CampaignNode) grandparentNode.getUserObject();
        parentParentId = grandparentItem.getId() + "";
        operatorNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getOperatorXml(id + "")).getFirstChild();
        itemDescription = ServiceLocator.getReader().getScheduleSutId(id + "");
        core = new JPanel();

        core.setLayout(new BorderLayout());
        core.setBorder(AppContext.headerBorder);
        panelHeaderbar = new HeaderBar(item);
        panelToolbar = createToolbar();

        // Tabs are built after the toolbar and before the change listener is attached, so adding
        // the first tab does not fire stateChanged.
        tabs = createTabs(rootNode);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(panelToolbar.getPanel(), BorderLayout.NORTH);
        panel.add(tabs, BorderLayout.CENTER);
        core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
        core.add(panel, BorderLayout.CENTER);
        System.err.println("- - - -  SCHEDULE TAB INDEX = " + AppSettings.selectedScheduleTabIndex);
        // The listener goes on before the saved index is restored, so restoring a placeholder tab
        // fires stateChanged and builds that panel at once.
        tabs.addChangeListener(this);
        try {
            // A saved index beyond this user's tab count throws; the exception is swallowed and
            // the first tab stays selected.
            tabs.setSelectedIndex(AppSettings.selectedScheduleTabIndex);
        } catch (final Exception e) {
        }
    }

    /**
     * Each enabling slot defaults to 0; a permission writes one fixed value into slot 9 or slot 13
     * of the array that FilterPanel receives.
     */
    private FilterPanel createToolbar() {
        final long enablings[] = new long[25];
        if (AppSettings.hasPermission(775)) {
            enablings[9] = 32768L;
        }
        if (AppSettings.hasPermission(750)) {
            enablings[13] = 128L;
        }
        return new FilterPanel(this, enablings);
    }

    /**
     * Tab positions shift with the user's permissions, so the same index can mean different tabs
     * for different users; stateChanged therefore finds tabs by title. Details is always built
     * eagerly, so detailsPanel is set once this returns.
     */
    private JTabbedPane createTabs(final FilterableTreeNode rootNode) {
        final JTabbedPane pane = new JTabbedPane();

        pane.setFont(AppContext.normalPlainFont);
        pane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        pane.setBorder(AppContext.panelBorder);
        pane.addTab(AppSettings.localization.getTerm("label.Details"), null, createDetailsPanel().getPanel(),
                AppContext.localization.getTerm("tooltip.item._get", "label.some_details"));

        if (AppSettings.hasPermission(752)) {
            pane.addTab(AppSettings.localization.getTerm("label.Scheduling"), null, createSchedulingPanel().getPanel(),
                    AppSettings.localization.getTerm("tooltip.item._get", "label.the_scheduling"));
        }

        if (AppSettings.hasPermission(756)) {
            // With showIcons set, Box.createGlue() yields a Box.Filler placeholder that
            // stateChanged later replaces.
            pane.addTab(AppSettings.localization.getTerm("label.Test_operator"), null, !AppSettings.showIcons
                    ? createOperatorPanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get",
                            "element.the_operator"));
        }

        if (AppSettings.hasPermission(754)) {
            pane.addTab(AppSettings.localization.getTerm("element.Agents"), null,
                    !AppSettings.showIcons ? createAgentsPanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm(
                            "tooltip.item._get", "element.the_agents"));
        }

        if (AppSettings.hasPermission(758)) {
            pane.addTab(AppSettings.localization.getTerm("element.Sut"), null,
                    !AppSettings.showIcons ? createSutPanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get",
                            "element.the_sut"));
        }

        if (AppSettings.hasPermission(761)) {
            // configurationPanel is left null when the tab starts as a placeholder.
            configurationPanel = !AppSettings.showIcons ? createConfigurationPanel() : null;
            pane.addTab(AppSettings.localization.getTerm("label.Configuration"), null,
                    !AppSettings.showIcons ? configurationPanel : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get",
                            "label.the_configuration"));
        }

        // The Overloading tab needs either permission; createOverloadingPanel then adds only the
        // sub-tabs the user may see.
        if (AppSettings.hasPermission(768) || AppSettings.hasPermission(769)) {
            System.err.println("- - - adding overloading...");
            pane.addTab(AppSettings.localization.getTerm("label.Overloading"), null,
                    !AppSettings.showIcons ? createOverloadingPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get",
                            "label.the_overloaded_data"));
        }

        if (AppSettings.hasPermission(762)) {
            pane.addTab(AppSettings.localization.getTerm("label.CCEmails"), null,
                    !AppSettings.showIcons ? createCcEmailsPanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm(
                            "tooltip.item._get", "label.the_ccemails"));
        }
        return pane;
    }

    /**
     * Without permission 751 the details form XML is converted to its read-only form before
     * parsing.
     */
    private ScheduleDetailPanel createDetailsPanel() {

        final String xml = ServiceLocator.getReader().getDetailsForm(item.getId() + "", item.getType(), true, AppSettings.localization);
        final Node root = CXmlDocumentFactory.createXMLDoc(AppSettings.hasPermission(751) ? xml : CConversionUtils
                .formToReadOnlyForm(xml)).getFirstChild();
        detailsPanel = new ScheduleDetailPanel(this, null, root);

        return detailsPanel;
    }

    private SchedulingForm createSchedulingPanel() {
        final String xml = ServiceLocator.getReader().getSchedulingForm(item.getId() + "", item.getType(), true, AppSettings.localization);
        final Node schedulingNode = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();

        schedulingPanel = new SchedulingForm(this, null, schedulingNode);
        return schedulingPanel;
    }

    /**
     * Copies the agent tree model and indexes the copy into the empty keys and ids tables before
     * the panel uses them; agentsNode and agentsAddress are stored for the getters.
     */
    private AgentDispatchPanel2 createAgentsPanel() {
        agentsNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAgentsXml(item.getId() + "")).getFirstChild();
        agentsAddress = ServiceLocator.getReader().getAgentsAddress(item.getId() + "");
        final FilterableTreeNode root = ObjectTreeManager.copyTree((short) 3, AppSettings.getAgentTreeModel());
        final Hashtable keys = new Hashtable();
        final Hashtable ids = new Hashtable();
        ObjectTreeManager.indexTree(root, keys, ids);
        agentsPanel = new AgentDispatchPanel2(this, null, root, keys, ids, agentsNode, agentsAddress);

        return agentsPanel;
    }

    /**
     * Integer.parseInt throws NumberFormatException if the reader's operator id is not a number.
     */
    private ScheduleObjectPanel createOperatorPanel() {
        final String operatorId = ServiceLocator.getReader().getScheduleOperator(item.getId() + "");
        final FilterableTreeNode root = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
        final Hashtable keys = new Hashtable();
        final Hashtable ids = new Hashtable();
        ObjectTreeManager.indexTree(root, keys, ids);
        operatorPanel = new ScheduleObjectPanel(this, null, root, Integer.parseInt(operatorId), keys, ids);
        return operatorPanel;
    }

    /**
     * The SUT id is fetched again here and must parse as an integer, like the operator id.
     */
    private SutForm createSutPanel() {
        final String sutId = ServiceLocator.getReader().getScheduleSutId(id + "");
        final FilterableTreeNode root = ObjectTreeManager.copyTree((short) 2, AppSettings.getSutTreeModel());
        final Hashtable keys = new Hashtable();
        final Hashtable ids = new Hashtable();
        ObjectTreeManager.indexTree(root, keys, ids);
        sutPanel = new SutForm(this, null, root, Integer.parseInt(sutId), keys, ids);
        return sutPanel;
    }

    /**
     * For every parent object a CategoryItem is added, then the whole configuration list is
     * scanned for entries whose categoryId matches. For example, categories 1 and 2 with
     * configurations x and y both in category 1 give configItems [x, y, empty], so configItems
     * lines up with configCategories only when each category has at most one configuration.
     */
    private JPanel createConfigurationPanel() {
        final Document configuration = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getScheduleExecutionOptionsXml(item.getId() + ""));
        // The two option values are read by XPath from the options document and kept in fields for
        // the getters and the panel.
        onParentFailed = CXmlDocumentFactory.getNodeIntegerValueFromXPath(configuration, "object/option/@onParentFailed");
        onParentUnknown = CXmlDocumentFactory.getNodeIntegerValueFromXPath(configuration, "object/option/@onParentUnknown");

        // Fresh vectors replace any earlier ones, so a refresh never appends to old data.
        configCategories = new Vector();
        configItems = new Vector();
        final NodeList categoryNodes = CXmlDocumentFactory.getNodeList(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader()
                .getParentObjectsXml(parentId)), "object");
        final NodeList configurationNodes = CXmlDocumentFactory.getNodeList(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader()
                .getConfigurationListXml(item.getId() + "")), "configuration");
        for (int i = 0; i < categoryNodes.getLength(); i++) {
            final Node categoryNode = categoryNodes.item(i);
            final int categoryNodeId = Integer.parseInt(categoryNode.getAttributes().getNamedItem("id").getNodeValue());
            final String categoryItemName = categoryNode.getAttributes().getNamedItem("name").getNodeValue();
            final String categoryItemJar = categoryNode.getAttributes().getNamedItem("jarName").getNodeValue();
            configCategories.add(new CategoryItem(categoryNodeId, categoryItemName, categoryItemJar));
            boolean found = false;
            for (int j = 0; j < configurationNodes.getLength(); j++) {
                // Every configuration must have id, name and categoryId attributes and a text
                // child, since all are read before the category match is tested.
                final Node configuration_j = configurationNodes.item(j);
                final int configurationNodeId = Integer.parseInt(configuration_j.getAttributes().getNamedItem("id").getNodeValue());
                final String configurationNodeName = configuration_j.getAttributes().getNamedItem("name").getNodeValue();
                final int configurationItemId = Integer.parseInt(configuration_j.getAttributes().getNamedItem("categoryId").getNodeValue());
                final String configurationItemValue = configuration_j.getFirstChild().getNodeValue();
                if (configurationItemId == categoryNodeId) {
                    found = true;
                    configItems.add(new Configuration(configurationNodeId, configurationNodeName, configurationItemValue));
                }
            }
            // A category with no configuration still gets one placeholder entry.
            if (!found) {
                configItems.add(new Configuration());
            }
        }
        // The editable flag re-checks permission 761 because refreshConfigurationTab and the lazy
        // getters can build this panel even when the tab itself was never added.
        final ConfigurationPanel panel = new ConfigurationPanel(this, configCategories, AppSettings.hasPermission(761), configItems,
                onParentFailed, onParentUnknown);
        return panel.getPanel();
    }

    /**
     * Each call replaces overloadingTabs, and stateChanged compares event sources against the
     * current field.
     */
    private JTabbedPane createOverloadingPanel() {
        overloadingTabs = new JTabbedPane();
        overloadingTabs.setBorder(AppSettings.wideBorder);
        if (AppSettings.hasPermission(768)) {
            overloadingTabs.addTab(AppSettings.localization.getTerm("label.Attributes"), null, createAttributesPanel().getPanel(),
                    AppSettings.localization.getTerm("tooltip.item._get", "element.the_attributes"));
        } else {
            System.err.println("- - - - adding attributes");
        }
        if (AppSettings.hasPermission(769)) {
            overloadingTabs.addTab(AppSettings.localization.getTerm("label.Params"), null, createParamsPanel().getPanel(),
                    AppSettings.localization.getTerm("tooltip.item._get", "label.the_params"));
        } else {
            System.err.println("- - - - NOT adding params");
        }

        // The listener is attached before the saved index is restored; an out-of-range index is
        // ignored, leaving the first sub-tab selected.
        overloadingTabs.addChangeListener(this);
        try {
            overloadingTabs.setSelectedIndex(AppSettings.selectedOverloadingTabIndex);
        } catch (final Exception e) {
        }
        return overloadingTabs;
    }

    private AttributePanel createAttributesPanel() {
        final String form = attributesPresentation;
        if (!AppSettings.hasPermission(768)) {
            CConversionUtils.formToReadOnlyForm(attributesPresentation);
        }
        // The presentation is parsed from the static layout string, shared by every instance.
        final Node presentationNode = CXmlDocumentFactory.createXMLDoc(form).getFirstChild();

        // Attribute definitions come from the parent item while the values come from this item.
        final Node attributesNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttributesXml(parentId + "")).getFirstChild();
        final Node attrValuesNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttributeValuesXml(id + ""))
                .getFirstChild();
        // overlay the item's attribute values onto the parent's attribute list, matching on these attributes
        final Vector overwrittenAttributes = new Vector();
        overwrittenAttributes.add("typeAttr");
        overwrittenAttributes.add("id");
        overwrittenAttributes.add("testId");
        // The merged node is what the table shows; attribute rows without a value from this item
        // keep the parent's data.
        final Node data = CXmlDocumentFactory.overwriteFlatNodes(attributesNode, attrValuesNode, "object", overwrittenAttributes);

        // The last argument makes the panel read-only without permission 768.
        return new AttributePanel(this, presentationNode, data, !AppSettings.hasPermission(768));
    }

    private TestDetailPanel2 createParamsPanel() {
        final String form = paramsPresentation;
        if (!AppSettings.hasPermission(769)) {
            CConversionUtils.formToReadOnlyForm(paramsPresentation);
        }
        final Node presentationNode = CXmlDocumentFactory.createXMLDoc(form).getFirstChild();
        // The template document is edited in place below, and its first child is what the panel
        // receives, so template objects with saved values appear selected.
        final Document paramTemplates = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getParamsTemplateXml());
        final Node paramTemplatesNode = paramTemplates.getFirstChild();
        final NodeList paramValues = CXmlDocumentFactory.getNodeObjListFromXPath(
                CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getParamValuesXml(id + "")), "//object");
        // Each saved value marks its template object with select="1" and copies its value; for
        // typeAttr 2 and id 5 the lookup is //object[@typeAttr='2' and @id='5']. The code expects
        // every saved value to have a matching template object, since the lookup result is cast
        // and written without a check.
        for (int i = 0; i < paramValues.getLength(); i++) {
            // to select and update params template we need the param type and
            // id
            final String paramType = paramValues.item(i).getAttributes().getNamedItem("typeAttr").getNodeValue();
            final String paramId = paramValues.item(i).getAttributes().getNamedItem("id").getNodeValue();
            final String paramValue = paramValues.item(i).getAttributes().getNamedItem("value").getNodeValue();
            final Node targetParamNode = CXmlDocumentFactory.getNodeFromXPath(paramTemplates, "//object[@typeAttr='" + paramType
                    + "' and @id='" + paramId + "']");
            ((Element) targetParamNode).setAttribute("select", 1 + "");
            ((Element) targetParamNode).setAttribute("value", paramValue);
        }

        return new TestDetailPanel2(this, presentationNode, paramTemplatesNode, !AppSettings.hasPermission(769));
    }

    /**
     * Uses a copy of the user tree, indexed like the operator panel's, together with the operator
     * node parsed in the constructor.
     */
    private CcEmailsForm createCcEmailsPanel() {
        final FilterableTreeNode root = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
        final Hashtable keys = new Hashtable();
        final Hashtable ids = new Hashtable();
        ObjectTreeManager.indexTree(root, keys, ids);
        ccEmailsPanel = new CcEmailsForm(this, null, root, keys, ids, operatorNode);
        return ccEmailsPanel;
    }

    public int getId() {
        return id;
    }

    public ScheduleDetailPanel getDetailsPanel() {
        return detailsPanel;
    }

    /**
     * A first call before the configuration panel exists runs refreshConfigurationTab, which
     * fetches the data and also swaps the tab's component if the tab is present.
     */
    public Vector getConfigCategories() {
        if (configCategories == null) {
            refreshConfigurationTab();
        }
        return configCategories;
    }

    /**
     * Lazily builds the same way as getConfigCategories; one call fills both vectors.
     */
    public Vector getConfigItems() {
        if (configItems == null) {
            refreshConfigurationTab();
        }
        return configItems;
    }

    public String getAgentsAddress() {
        return agentsAddress;
    }

    public String getParentParentId() {
        return parentParentId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    /**
     * Null until the agents panel has been built or loadData has run.
     */
    public Node getAgentsNode() {
        return agentsNode;
    }

    public Node getOperatorNode() {
        return operatorNode;
    }

    public int getOnParentFailed() {
        return onParentFailed;
    }

    public int getOnParentUnknown() {
        return onParentUnknown;
    }

    /**
     * Disposes only the sub-panels that were built; placeholders never selected leave their fields
     * null and are skipped.
     */
    @Override
    public void cleanup() {
        if (detailsPanel != null) {
            detailsPanel.dispose();
        }
        if (schedulingPanel != null) {
            schedulingPanel.dispose();
        }
        if (operatorPanel != null) {
            operatorPanel.dispose();
        }
        if (agentsPanel != null) {
            agentsPanel.dispose();
        }
        if (sutPanel != null) {
            sutPanel.dispose();
        }
        if (ccEmailsPanel != null) {
            ccEmailsPanel.dispose();
        }
    }

    @Override
    public HashSet getComponentsBeingEdited() {
        final HashSet set = new HashSet();
        // Requires the details panel to have been built. The scheduling panel is skipped when it
        // was never built.
        set.addAll(detailsPanel.getMissingFields());
        if (schedulingPanel != null) {
            set.addAll(schedulingPanel.getMissingFields());
        }
        return set;
    }

    /**
     * Like getComponentsBeingEdited, this relies on the details panel, which createTabs always
     * builds.
     */
    @Override
    public void resetComponentsBeingEdited() {
        detailsPanel.reset();
        if (schedulingPanel != null) {
            schedulingPanel.reset();
        }
    }

    /**
     * Rebuilding refetches all configuration data and overwrites configCategories, configItems and
     * the two option fields.
     */
    public void refreshConfigurationTab() {
        configurationPanel = createConfigurationPanel();
        // The Configuration tab is found by its title. Without that tab (no permission 761) only
        // the configuration data is rebuilt.
        final int tempTab = tabs.indexOfTab(AppSettings.localization.getTerm("label.Configuration"));
        if (tempTab >= 0) {
            tabs.setComponentAt(tempTab, configurationPanel);
            tabs.revalidate();
        }
    }

    /**
     * Refetches the agents data and rebuilds agentsPanel, then queues a TabRefresher for this
     * instance on the Swing event thread so it runs after the events now being handled.
     */
    public void loadData() {
        agentsNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAgentsXml(id + "")).getFirstChild();
        agentsPanel = createAgentsPanel();
        SwingUtilities.invokeLater(new TabRefresher(this));
    }

    /**
     * Handles both the main tabs and the overloading sub-tabs; events from any other source are
     * ignored.
     */
    @Override
    public void stateChanged(final ChangeEvent e) {
        final JTabbedPane tabs = (JTabbedPane) e.getSource();
        if (tabs == this.tabs) {
            // Storing the index in AppSettings lets the next ScheduleItemTabs open on the same
            // tab.
            AppSettings.selectedScheduleTabIndex = tabs.getSelectedIndex();
            if (AppContext.showIcons) {
                // tabs added as placeholders are built on their first selection
                final int tabIndex = tabs.getSelectedIndex();
                final Component tab = tabs.getComponentAt(tabIndex);
                if (tab instanceof Box.Filler) {
                    final String name = tabs.getTitleAt(tabIndex);
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + name
                            + "\" loading from " + this.getClass().getName() + "...");
                    // Listeners are removed while the placeholder is swapped for the real panel,
                    // so change events raised by the swap do not re-enter this method; this
                    // listener is added back afterwards.
                    CUtils.removeAllListeners(tabs);
                    // Titles are matched against the same localized terms used when the tabs were
                    // created, so a title that matches none leaves the placeholder in place.
                    if (name.equals(AppSettings.localization.getTerm("label.Details"))) {
                        tabs.setComponentAt(tabIndex, createDetailsPanel().getPanel());
                    } else if (name.equals(AppSettings.localization.getTerm("label.Scheduling"))) {
                        tabs.setComponentAt(tabIndex, createSchedulingPanel().getPanel());
                    } else if (name.equals(AppSettings.localization.getTerm("label.Test_operator"))) {
                        tabs.setComponentAt(tabIndex, createOperatorPanel().getPanel());
                    } else if (name.equals(AppSettings.localization.getTerm("element.Agents"))) {
                        tabs.setComponentAt(tabIndex, createAgentsPanel().getPanel());
                    } else if (name.equals(AppSettings.localization.getTerm("element.Sut"))) {
                        // The SUT and configuration panels are also kept in fields so cleanup and
                        // refreshConfigurationTab can reach them.
                        sutPanel = createSutPanel();
                        tabs.setComponentAt(tabIndex, sutPanel.getPanel());
                    } else if (name.equals(AppSettings.localization.getTerm("label.Configuration"))) {
                        configurationPanel = createConfigurationPanel();
                        tabs.setComponentAt(tabIndex, configurationPanel);
                    } else if (name.equals(AppSettings.localization.getTerm("label.Overloading"))) {
                        tabs.setComponentAt(tabIndex, createOverloadingPanel());
                    } else if (name.equals(AppSettings.localization.getTerm("label.CCEmails"))) {
                        tabs.setComponentAt(tabIndex, createCcEmailsPanel().getPanel());
                    }
                    tabs.addChangeListener(this);
                    printTabbedPanecontent(tabs);
                }
            }
        } else if (tabs == overloadingTabs) {
            // Only the selection is recorded for overloading sub-tabs; both are built eagerly when
            // the Overloading tab is built.
            AppSettings.selectedOverloadingTabIndex = tabs.getSelectedIndex();
        }
    }
}
