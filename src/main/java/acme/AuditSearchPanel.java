/*
 * Builds a panel for browsing recorded changes, filtered by users and actions chosen through check
 * boxes: user boxes come from the object nodes of an XML node and action boxes from the audit
 * action codes, sorted by label. Each toggle adds or removes an id in the shared
 * AppContext.userList or groupList, marks the search modified and rebuilds the result table from a
 * reader query. The same two lists are serialized as user and action elements to save, open,
 * rename or delete stored searches through ServiceLocator. The current name and dirty flag live in
 * AppContext.selectedRoleText and roleDirty, and the toolbar and the criteria border exist only
 * when the ZENRANO_ALM plugin is present.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.ItemSelectable;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AuditSearchPanel extends AbstractEventPanel implements SearchActions, NumericValues, IConstantsStyle {
    /**
     * Null unless the ZENRANO_ALM plugin is present when the constructor runs; every method that
     * touches it checks for null first.
     */
    protected FilterPanel toolBar;
    /**
     * itemStateChanged looks a box up here and in actionBoxes to decide whether its id goes to the
     * user list or the action list.
     */
    private final java.util.Vector userBoxes = new Vector();
    private final java.util.Vector actionBoxes = new Vector();
    private final JPanel criteriaPanel;
    private final JPanel contentPanel;
    private final JPanel bodyPanel;

    private ColumnListPanel resultTable;
    /**
     * Maps each user box to its Integer id; clearSelections and restoreSelections walk its keys,
     * so every user box must be registered here.
     */
    private final Hashtable userIds = new Hashtable();
    private final Hashtable actionIds = new Hashtable();
    /**
     * The saved criteria text; openSearch parses it and both save methods rebuild it before
     * writing.
     */
    private String searchContent;
    private String searchId;
    private String customName;
    /**
     * openSearch, saveSearchAs and renameSearch read this flag and customName after their chooser
     * call; within this class only setSearchExists and setCustomName set them.
     */
    private boolean searchOpen;
    /**
     * Five read-only columns, date, object id, user, action and additional information; the user
     * column is an anchor keyed by userUniqueId. Being static, its localized headers and scaling
     * are fixed once, when the class is first initialized.
     */
    static final String presentationXml = CStyleUtils.scaleFormSizes(AppSettings.scaleX,
            "<Presentation><Type name=\"changes\" nodeName=\"object\" detailsEnabled=\"false\">" +
                    "<Column name=\"" + AppContext.localization.getTerm("label.Date") + "\" preferedSize=\"130\"  " +
                    "minimumSize=\"10\" maximumSize=\"150\"   readOnly=\"true\" sourceAttribute=\"date\"         type=\"string\"></Column>" +
                    "<Column name=\"" + AppContext.localization.getTerm("element.Object") + "\" preferedSize=\"100\"  " +
                "minimumSize=\"10\" maximumSize=\"100\"   readOnly=\"true\" sourceAttribute=\"itemId\"       type=\"string\"></Column>" +
            "<Column name=\"" + AppContext.localization.getTerm("element.User") + "\" preferedSize=\"50\"   " +
                "minimumSize=\"10\" maximumSize=\"250\"   readOnly=\"true\" sourceAttribute=\"user\"         " +
                    "type=\"anchor\"          uniqueIdAttribute=\"userUniqueId\"  treeType= \"" + 1 + "\"></Column>" +
            "<Column name=\"" + AppContext.localization.getTerm("label.Action") + "\" preferedSize=\"120\"  " +
                "minimumSize=\"10\" maximumSize=\"500\"   readOnly=\"true\" sourceAttribute=\"action\"       type=\"string\"></Column>" +
            "<Column name=\"" + AppContext.localization.getTerm("label.Additional_information") + "\" preferedSize=\"250\"  " +
                "minimumSize=\"10\" maximumSize=\"1000\"  readOnly=\"true\" sourceAttribute=\"information\"  type=\"string\"></Column>" +
            "</Type></Presentation>");

    public AuditSearchPanel(Node viewsXmlNode) {
        super(null);

        // The toolbar exists only when the ZENRANO_ALM plugin is present. Otherwise toolBar stays
        // null, so every later toolBar use must check for null.
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            //search toolbar buttons configuration
            long[] buttonConfArray = new long[25];
            // Slot 3 ends at 1+2+4+8+16+32 = 63, the six lowest bits set; the other 24 slots stay
            // 0.
            buttonConfArray[3] += 1L;
            buttonConfArray[3] += 2L;
            buttonConfArray[3] += 4L;
            buttonConfArray[3] += 8L;
            buttonConfArray[3] += 16L;
            buttonConfArray[3] += 32L;
            toolBar = new FilterPanel(this, buttonConfArray);
        }

        //load all
        JPanel userPanel = buildUserPanel(viewsXmlNode, userBoxes, userIds, AppContext.localization.getTerm("element.Users"));
        //the following setting better the users | actions sizing when resizing the window
        userPanel.setPreferredSize(new CDimension(AppContext.scaleX, 2, 200));

        // Built after the user panel; both get the same preferred size, so they share the width
        // evenly.
        JPanel actionPanel = buildActionPanel(actionBoxes, actionIds, AppContext.localization.getTerm("label.Action"));
        actionPanel.setPreferredSize(new CDimension(AppContext.scaleX, 2, 200));

        //combine users and actions horizontally
        JPanel boxPanel = new JPanel();
        // LINE_AXIS places the user list on the left and the action list on the right.
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.LINE_AXIS));
        boxPanel.add(userPanel);
        boxPanel.add(actionPanel);

        //info label
        InfoLabel linesInUseInfoLabel = new InfoLabel(AppContext.pluginVersions.get("ZENRANO_ALM") == null,
                AppContext.localization.getTerm("ads.info.public_search_filter", AppContext.buildCodeOne));

        criteriaPanel = new JPanel(new BorderLayout());
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            // The border title is the current search name; updateTitle replaces this border
            // whenever the modified state changes.
            criteriaPanel.setBorder(BorderFactory.createTitledBorder(AppContext.selectedRoleText));
        }
        criteriaPanel.add(boxPanel, BorderLayout.CENTER);

        //toolbar+criteria
        contentPanel = new JPanel(new BorderLayout());
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            // toolBar cannot be null here, because this test matches the one that created it.
            contentPanel.add(toolBar.getComponent(), BorderLayout.NORTH);
        }
        contentPanel.add(criteriaPanel, BorderLayout.CENTER);


        //all in body panel
        bodyPanel = new JPanel(new BorderLayout());
        if (linesInUseInfoLabel.isShown()) {
            bodyPanel.add(linesInUseInfoLabel.getLabel(), BorderLayout.NORTH);
        }
        bodyPanel.add(contentPanel, BorderLayout.CENTER);


        //master panel organization
        rootPanel = new JPanel();
        rootPanel.setLayout(new BorderLayout());
        rootPanel.setBorder(AppSettings.cellBorder);
        rootPanel.add(bodyPanel, BorderLayout.NORTH);
        // An empty placeholder holds the centre until refreshResults swaps in the result table.
        rootPanel.add(new JPanel(), BorderLayout.CENTER);    //the results

        //restore saved state & refresh results
        restoreSelections();
        setModified(AppContext.roleDirty);
        refreshResults();
    }


    public JPanel buildUserPanel(Node viewsXmlNode, Vector myboxes, Hashtable myIds, String panelTitle) {

        //create users panel
        JPanel userPanel = new JPanel();
        userPanel.setLayout(new BoxLayout(userPanel, BoxLayout.PAGE_AXIS));

        //put view fields
        TreeCheckBox box;
        Node fieldNode;
        Integer boxId;
        String boxName;
        NodeList nodeList;
        // Each matched node needs an integer id attribute and a name attribute; a non-numeric id
        // throws NumberFormatException and a missing attribute makes getNamedItem return null.
        nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(viewsXmlNode, "//object");
        for (int i = 0; i < nodeList.getLength(); i++) {
            fieldNode = nodeList.item(i);
            boxId = new Integer(fieldNode.getAttributes().getNamedItem("id").getNodeValue());
            boxName = fieldNode.getAttributes().getNamedItem("name").getNodeValue();

            //add box
            box = new TreeCheckBox(boxName, false);
            box.setOpaque(false);
            // Registering this panel as each box's only listener is what clearSelections and
            // restoreSelections rely on when they detach getItemListeners()[0].
            box.addItemListener(this);
            userPanel.add(box);
            myboxes.add(box);
            myIds.put(box, boxId);

        }

        //add users panel to section
        JPanel userSection = new JPanel(new BorderLayout());
        userSection.setBorder(BorderFactory.createTitledBorder(" " + panelTitle + " "));
        JScrollPane userScroll = new JScrollPane(userPanel);
        userScroll.setBorder(BorderFactory.createEmptyBorder());
        // Scrolls 16 pixels per wheel or arrow step instead of the default single pixel.
        userScroll.getVerticalScrollBar().setUnitIncrement(16);
        userSection.add(userScroll, BorderLayout.CENTER);

        return userSection;
    }

    public JPanel buildActionPanel(Vector myboxes, Hashtable myIds, String panelTitle) {

        //create actions panel
        JPanel actionPanel = new JPanel();
        actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.PAGE_AXIS));

        //put elements statuses
        String boxName;
        TreeCheckBox box;
        Integer boxId;
        Hashtable statusesTable = new Hashtable();
        // Keys are labels, so two codes with the same label collapse into one entry and the later
        // code wins.
        for (int i = 0; i < IndexTables.auditActionCodes.length; i++) {
            Short actionId = IndexTables.auditActionCodes[i];
            statusesTable.put(ErrorHandler2.getActionLabel(IndexTables.auditActionCodes[i], AppSettings.localization), actionId);
        }
        //sort table by action name
        Map sortedTable = CUtils.sortMapByKey(statusesTable);
        for (Object o : sortedTable.keySet()) {
            boxName = (String) o;
            // The Short code is widened to Integer so both check box maps hold the same id type
            // and itemStateChanged reads them alike.
            boxId = new Integer(((Short) sortedTable.get(boxName)).shortValue());

            //build button
            box = new TreeCheckBox(boxName, false);
            box.setOpaque(false);
            box.addItemListener(this);
            actionPanel.add(box);
            myboxes.add(box);
            myIds.put(box, boxId);
        }

        //add actions panel to section
        JPanel actionSection = new JPanel(new BorderLayout());
        actionSection.setBorder(BorderFactory.createTitledBorder(" " + panelTitle + " "));
        JScrollPane actionScroll = new JScrollPane(actionPanel);
        actionScroll.setBorder(BorderFactory.createEmptyBorder());
        actionScroll.getVerticalScrollBar().setUnitIncrement(16);
        actionSection.add(actionScroll, BorderLayout.CENTER);

        return actionSection;
    }

    /**
     * Runs the reader's query for the given criteria and wraps the result in a new table
     * using presentationXml. An empty criteria string applies no filter.
     */
    public ColumnListPanel createResultTable(String searchCriteria) {

        //build service query
        String queryTag = ServiceLocator.getReader().getChangeSearchXml(searchCriteria);

        //build query doc
        Document xmlQueryDoc = CXmlDocumentFactory.createXMLDoc(queryTag);

        // This root node becomes the query that ColumnListPanel runs to fill the table.
        Node xmlQuery = xmlQueryDoc.getFirstChild();

        //create form
        Document xmlFormDoc = CXmlDocumentFactory.createXMLDoc(presentationXml);
        Node xmlForm = xmlFormDoc.getFirstChild();

        //create table from query results
        resultTable = new ColumnListPanel(owner, null, xmlForm, xmlQuery);

        // The new table is also kept in resultTable, replacing the previous one.
        return resultTable;
    }

    private void clearSelections() {

        //reset selected users
        AppContext.userList.clear();
        // Hashtable key order is unspecified, which is harmless since each box is handled on its
        // own.
        Enumeration t = userIds.keys();
        while (t.hasMoreElements()) {
            TreeCheckBox box = (TreeCheckBox) t.nextElement();
            if (box.isSelected()) {
                // Detaching the listener keeps setSelected from calling itemStateChanged, which
                // would edit the just-cleared list and re-query once per box; the panel is
                // re-attached right after.
                box.removeItemListener(box.getItemListeners()[0]);    //do not fire itemStateChanged
                box.setSelected(false);
                box.addItemListener(this);
            }
        }

        //reset selected actions
        AppContext.groupList.clear();
        t = actionIds.keys();
        while (t.hasMoreElements()) {
            TreeCheckBox box = (TreeCheckBox) t.nextElement();
            if (box.isSelected()) {
                box.removeItemListener(box.getItemListeners()[0]);    //do not fire itemStateChanged
                box.setSelected(false);
                box.addItemListener(this);
            }
        }
    }

    /**
     * Runs on every toggle, action event, reset and open, so each change costs one full reader
     * query and a new table.
     */
    public void refreshResults() {

        //show wait cursor
        rootPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        //build service query
        StringBuffer queryTag = new StringBuffer();
        // An empty list adds nothing; with both lists empty the criteria string is empty and the
        // table shows unfiltered changes.
        if (AppContext.userList.size() > 0) {
            FilterParser.appendInClause(queryTag, "table_change.user_id", AppContext.userList);
        }
        if (AppContext.groupList.size() > 0) {
            FilterParser.appendInClause(queryTag, "table_change.action", AppContext.groupList);
        }

        //build results
        resultTable = createResultTable(queryTag.toString());

        //display new results
        rootPanel.removeAll();
        rootPanel.add(bodyPanel, BorderLayout.NORTH);
        rootPanel.add(resultTable.getComponent(), BorderLayout.CENTER);
        rootPanel.revalidate();

        //restore default cursor
        rootPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Any action event delivered to this panel counts as a change: it marks the search dirty
        // and re-queries.
        setModified(true);
        refreshResults();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {

        ItemSelectable box = e.getItemSelectable();
        int id = -1;
        boolean checked = e.getStateChange() == ItemEvent.SELECTED;

        //users
        if (userBoxes.contains(box)) {
            // The int id autoboxes to Integer for contains, add and removeElement, so
            // removeElement deletes the value, not the element at that index; checking box id 5
            // adds 5 once, unchecking removes it.
            id = ((Integer) userIds.get(box)).intValue();
            if (checked) {
                if (!AppContext.userList.contains(id)) {
                    AppContext.userList.add(id);
                }
            } else {
                if (AppContext.userList.contains(id)) {
                    AppContext.userList.removeElement(id);
                }
            }
        } else

            //actions
            if (actionBoxes.contains(box)) {
                id = ((Integer) actionIds.get(box)).intValue();
                if (checked) {
                    if (!AppContext.groupList.contains(id)) {
                        AppContext.groupList.add(id);
                    }
                } else {
                    if (AppContext.groupList.contains(id)) {
                        AppContext.groupList.removeElement(id);
                    }
                }
            }

        // Runs for every item event, including one from a box found in neither vector.
        setModified(true);
        refreshResults();
    }

    /**
     * Focus changes have no effect on this panel.
     */
    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    /**
     * Example: userList [3, 7] and groupList [12] give
     * "<user>3</user><user>7</user><action>12</action>"; empty lists give "", which the save
     * methods treat as no criteria.
     */
    private String buildSearchCriteria() {

        StringBuffer searchPlan = new StringBuffer();

        //save users
        for (int i = 0; i < AppContext.userList.size(); i++) {
            searchPlan.append("<user>" + AppContext.userList.get(i) + "</user>");
        }

        //save actions
        for (int i = 0; i < AppContext.groupList.size(); i++) {
            searchPlan.append("<action>" + AppContext.groupList.get(i) + "</action>");
        }

        return searchPlan.toString();
    }

    private void loadCriteria(String searchPlan) {

        // Only user and action elements directly under a root element named object are read, so
        // the plan must carry that root.
        Document xmlDoc = CXmlDocumentFactory.createXMLDoc(searchPlan);
        NodeList nodeList;

        //load users
        nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc, "/object/user");
        for (int i = 0; i < nodeList.getLength(); i++) {
            // Ids are appended without a duplicate check, so callers clear the lists first; an
            // empty element has no text child and getFirstChild returns null, making this line
            // throw.
            AppContext.userList.add(Integer.parseInt(nodeList.item(i).getFirstChild().getNodeValue()));
        }

        //load actions
        nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc, "/object/action");
        for (int i = 0; i < nodeList.getLength(); i++) {
            AppContext.groupList.add(Integer.parseInt(nodeList.item(i).getFirstChild().getNodeValue()));
        }
    }

    /**
     * Only checks boxes; it never unchecks any, which is why openSearch calls clearSelections
     * before loading.
     */
    private void restoreSelections() {

        //mark users as selected
        TreeCheckBox box;
        int id;
        Enumeration t = userIds.keys();
        while (t.hasMoreElements()) {
            box = (TreeCheckBox) t.nextElement();
            id = ((Integer) userIds.get(box)).intValue();
            if (AppContext.userList.contains(id)) {
                box.removeItemListener(box.getItemListeners()[0]);    //do not fire itemStateChanged
                box.setSelected(true);
                box.addItemListener(this);
            }
        }

        //mark actions as selected
        t = actionIds.keys();
        while (t.hasMoreElements()) {
            box = (TreeCheckBox) t.nextElement();
            id = ((Integer) actionIds.get(box)).intValue();
            if (AppContext.groupList.contains(id)) {
                box.removeItemListener(box.getItemListeners()[0]);    //do not fire itemStateChanged
                box.setSelected(true);
                box.addItemListener(this);
            }
        }
    }

    @Override
    public void resetSearch() {
        // Clearing happens before refreshResults so the new query carries no filter; the name is
        // nulled before setModified so the title reads as new.
        clearSelections();
        setSearchContent(XmlNodeDecoder.rootTag());
        setSearchId(null);
        setSearchName(null);

        setModified(false);
        refreshResults();
    }

    @Override
    public void openSearch() {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "opening search conf...");

        //open search
        PanelNavigator.showSearchChooser(this, (short) 20);
        if (searchOpen) {

            //load criteria
            clearSelections();
            loadCriteria(searchContent);
            // Order matters: the lists are emptied, filled from searchContent, then mirrored onto
            // the boxes, and the query runs on the reloaded lists.
            restoreSelections();

            refreshResults();

            // Marked clean last, because refreshResults does not touch the dirty flag.
            setModified(false);
        }
    }

    @Override
    public void saveSearch() {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "saving search conf...");

        //build criteria
        String criteria = buildSearchCriteria();

        //save only if something selected
        if ((criteria.length() > 0) || (AppContext.campaignChoices.size() > 0)) {

            //append root open & close tag
            setSearchContent(XmlNodeDecoder.rootOpenTag() + criteria + XmlNodeDecoder.rootCloseTag());

            // Only an existing search with an id and a name can be overwritten; a new search has
            // to go through saveSearchAs.
            if ((searchId != null) && (AppContext.selectedRoleText != null) && (searchContent != null)) {

                //save content
                if (ServiceLocator.getUpdater().updateSearchContent(searchId, searchContent) >= 0) {
                    setModified(false);
                } else {
                    ErrorHandler2.promptRestartOnSqlError();
                }
                //save campaigns
                if (ServiceLocator.getInserter().insertSearchCustomFields(searchId, AppSettings.campaignChoices) <= 0) {
                    ErrorHandler2.promptRestartOnSqlError();
                }
            } else {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "cannot save a not already existing search !");
            }

        } else {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "no criteria have been selected");
        }
    }

    @Override
    public void saveSearchAs() {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "saving as search conf...");

        //build criteria
        String criteria = buildSearchCriteria();

        //do not save if empty
        if ((criteria.length() > 0) || (AppContext.campaignChoices.size() > 0)) {

            //append root open & close tag
            setSearchContent(XmlNodeDecoder.rootOpenTag() + criteria + XmlNodeDecoder.rootCloseTag());

            //prompt user for name
            PanelNavigator.showSearchNameChooser(this, "20");
            // searchOpen is true only if the name chooser left it so; customName must also be
            // non-null before a row is inserted.
            if (searchOpen) {

                //save only if a custom name was entered
                if ((customName != null) && (searchContent != null)) {

                    //create search
                    int newId = ServiceLocator.getInserter().insertSearch(customName, "20", searchContent);
                    // A non-negative id becomes the current search id and the custom name its
                    // title, so later saves update this row.
                    if (newId >= 0) {
                        setSearchId(newId + "");
                        setSearchName(customName);
                        setModified(false);
                    } else {
                        ErrorHandler2.promptRestartOnSqlError();
                    }
                    //save campaigns
                    if (ServiceLocator.getInserter().insertSearchCustomFields(searchId, AppSettings.campaignChoices) <= 0) {
                        ErrorHandler2.promptRestartOnSqlError();
                    }
                } else {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "customName or searchContent is null !");
                }
            }
        } else {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "no criteria have been selected");
        }
    }

    @Override
    public void renameSearch() {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "renaming search conf...");

        //search exists?
        if (searchId != null) {

            //prompt for name
            PanelNavigator.showSearchNameChooser(this, "20");
            if (searchOpen) {

                if (ServiceLocator.getUpdater().updateSearchName(searchId, customName) >= 0) {
                    // The name is stored before setModified, so the refreshed title already shows
                    // the new name.
                    setSearchName(customName);
                    setModified(false);
                } else {
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        } else {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "searchId is null !");
        }
    }

    @Override
    public void deleteSearch() {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "deleting search conf...");

        //search exists?
        if (searchId != null) {
            // Only a result of exactly -1 counts as failure; on success the panel is reset to an
            // empty, unnamed search.
            if (ServiceLocator.getDeleter().deleteSearch(searchId) != -1) {
                resetSearch();
            } else {
                ErrorHandler2.promptRestartOnSqlError();
            }
        } else {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel search  ]  ", "searchId is null !");
        }
    }

    @Override
    public void setSearchContent(String searchContent) {
        // The value is also written to the trace log.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "setting search content to " + searchContent);
        this.searchContent = searchContent;
    }

    @Override
    public void setSearchId(String searchId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "setting search id to " + searchId);
        // Null means no stored search; saveSearch, renameSearch, deleteSearch and setModified
        // branch on that.
        this.searchId = searchId;
    }

    @Override
    public void setSearchName(String searchName) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "setting search name to " + searchName);
        // The name is kept in shared AppContext state, not in a field, and setModified reads it
        // from there to build the title.
        AppContext.selectedRoleText = searchName;
    }

    /**
     * Button states: modified with an id enables only Save; modified without an id enables none;
     * unmodified disables Save and enables Save As and Rename.
     */
    public void setModified(boolean modif) {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel search  ]  ", "setting search modified to " + modif);
        // The dirty flag lives in AppContext, so the constructor can restore it from there.
        AppContext.roleDirty = modif;

        //update title
        if (AppContext.selectedRoleText == null) {
            // With no name the title shows the localized New term in brackets.
            updateTitle("[" + AppContext.localization.getTerm("label.New") + "]", modif);
        } else {
            updateTitle(AppContext.selectedRoleText, modif);
        }

        //disable relevant buttons
        if (modif) {
            if (searchId == null) {
                if (toolBar != null) {
                    toolBar.getSaveButton().setEnabled(false);
                }
            } else {
                if (toolBar != null) {
                    toolBar.getSaveButton().setEnabled(true);
                }
            }
            if (toolBar != null) {
                toolBar.getSaveAsButton().setEnabled(false);
            }
            if (toolBar != null) {
                toolBar.getRenameButton().setEnabled(false);
            }
        } else {
            if (toolBar != null) {
                toolBar.getSaveButton().setEnabled(false);
            }
            if (toolBar != null) {
                toolBar.getSaveAsButton().setEnabled(true);
            }
            if (toolBar != null) {
                toolBar.getRenameButton().setEnabled(true);
            }
        }
    }

    @Override
    public void setCustomName(String customName) {
        // Read by saveSearchAs and renameSearch once the name chooser returns.
        this.customName = customName;
    }

    @Override
    public void setSearchExists(boolean searchOpen) {
        // Set to whether a chooser ended with a choice; openSearch, saveSearchAs and renameSearch
        // act only when it is true.
        this.searchOpen = searchOpen;
    }

    public void updateTitle(String title, boolean modified) {

        StringBuffer buf = new StringBuffer();
        // Example: title "Weekly" gives " *Weekly " in red when modified and " Weekly " in the
        // default color otherwise.
        if (modified) {
            buf.append(" *");
        } else {
            buf.append(" ");
        }
        buf.append(title + " ");

        TitledBorder border = BorderFactory.createTitledBorder(buf.toString());
        if (modified) {
            border.setTitleColor(Color.red);
        }

        //set again border
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            criteriaPanel.setBorder(border);
        }
    }
}
