/*
 * Shows one user node as a header, a toolbar and tabs whose presence depends on permissions:
 * details always, then groups, profile rights, calendar and absences. Each tab is built from XML
 * fetched for the node's id. The details, calendar and absences panels are kept in fields so
 * cleanup can release them and the calendar can be rebuilt for a new date. Calendar navigation
 * rebuilds calendarPanel, re-expands remembered nodes and queues a TabRestoreTask on the event
 * thread. The selected tab index is written to AppContext.retryCount on each change and reapplied
 * by the constructor, so the tab position carries over to the next panel.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserTabsPanel extends ResultsTabsPanel implements ChangeListener{
  private final NodeInfo2         item;
  final JTabbedPane               tabs;
  private UserDetailPanel         detailsPanel;
  /**
   * Null unless permission 207 was held when the tabs were built; each loadCalendar call replaces
   * it.
   */
  TaskPanel                  calendarPanel;
  ParentView              absencesPanel;
  /**
   * Calendar node ids to re-expand after a reload. refreshCalendar captures them, while goPrevious
   * and goNext reuse whatever list was stored last.
   */
  private Vector                  selectedItems;

  /**
   * Column layout for the absences table, scaled by AppContext.scaleX and localized once at class
   * load. The id column is squeezed to one unit wide, and the status column takes its colour from
   * the statusColorRGB attribute.
   */
  static final String presentationTemplate=
        CStyleUtils.scaleFormSizes(AppContext.scaleX,
        "<Presentation>"+
              "<Type name=\"Attributes\" nodeName=\"object\" detailsEnabled=\"false\">"+
                     "<Column name=\"\"                                                                preferedSize=\"1\"       minimumSize=\"1\"    maximumSize=\"1\"     readOnly=\"true\"  sourceAttribute=\"id\"            type=\"integer\"></Column>"+
                     "<Column name=\""+AppContext.localization.getTerm("label.Type")+"\" preferedSize=\"100\"     minimumSize=\"10\"   maximumSize=\"1000\"  readOnly=\"true\"  sourceAttribute=\"typeAbsence\"   type=\"string\"></Column>"+
                     "<Column name=\""+AppContext.localization.getTerm("label.Start_date")+"\" preferedSize=\"60\"      minimumSize=\"10\"   maximumSize=\"500\"  readOnly=\"true\"  sourceAttribute=\"startDate\"     type=\"string\"></Column>"+
                     "<Column name=\""+AppContext.localization.getTerm("label.Stop_date")+"\" preferedSize=\"60\"      minimumSize=\"10\"   maximumSize=\"500\"  readOnly=\"true\"  sourceAttribute=\"stopDate\"      type=\"string\"></Column>"+
                     "<Column name=\""+AppContext.localization.getTerm("label.Comment")+"\" preferedSize=\"280\"     minimumSize=\"10\"   maximumSize=\"2000\"  readOnly=\"true\"  sourceAttribute=\"comment\"       type=\"string\"></Column>"+
                     "<Column name=\""+AppContext.localization.getTerm("label.Status")+"\" preferedSize=\"50\"      minimumSize=\"10\"   maximumSize=\"100\"  readOnly=\"true\"  sourceAttribute=\"status\"        type=\"colored_string\"  colorRGBAttribute=\"statusColorRGB\"></Column>"+
              "</Type>"+
        "</Presentation>");

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  public UserTabsPanel(FilterableTreeNode infoNode) {
    super(infoNode);

    // The content panel
    core = new JPanel();
    core.setLayout(new BorderLayout());
    core.setBorder(AppContext.headerBorder);

    // The info header panel
    item = (NodeInfo2)infoNode.getUserObject();
    panelHeaderbar = new HeaderBar(item);

    // The toolbar panel
    panelToolbar = createToolbar();

    // The tabs panel
    tabs = createTabs(infoNode);
    // The calendar is fully expanded only when it holds fewer indexed nodes than the configured
    // auto-expand limit; the null test covers users without the calendar tab.
    if(calendarPanel!= null && calendarPanel.getTreeFactory().getNodeIndex().size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
      calendarPanel.getTreeFactory().expandAll();

    JPanel center=new JPanel(new BorderLayout());
    center.add(panelToolbar.getPanel(), BorderLayout.NORTH);
    center.add(tabs, BorderLayout.CENTER);

    // The layout construction
    core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
    core.add(center, BorderLayout.CENTER);
    // The listener is added before the saved index is applied, so applying it records the same
    // value again.
    tabs.addChangeListener(this);
    // The remembered index may exceed this panel's tab count, since tabs depend on permissions;
    // setSelectedIndex then throws IndexOutOfBoundsException, which is swallowed, and the default
    // selection stays.
    try{
    tabs.setSelectedIndex(AppContext.retryCount);
    }catch(Exception e){;}
  }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private FilterPanel createToolbar() {
    long[] groups = new long[25];
    // Permissions only add toolbar bits. Both actions are withheld for item id 10, and the second
    // one also for the item whose id matches currentUserId.
    if(AppContext.hasPermission(202))
      if(item.getId()!=10)
        groups[11]+= 4L;

    // Because of short-circuit evaluation, currentUserId is parsed as an integer only when
    // permission 231 is held and the item id is not 10.
    if(AppContext.hasPermission(231))
      if(item.getId()!=10 && item.getId()!=Integer.parseInt(AppContext.currentUserId))
        groups[9]+= 16L;

    return new FilterPanel(this, groups);
  }

  //--------------------------------------------------------------------------
  // Specific window methods
  //--------------------------------------------------------------------------
  private JTabbedPane createTabs(FilterableTreeNode infoNode) {
    // Tabs are added in a fixed order but some are left out, so an index saved from another user
    // panel may land on a different tab here.
    JTabbedPane tabs = new JTabbedPane();
    tabs.setFont(AppContext.normalPlainFont);
    tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
    tabs.setBorder(AppContext.panelBorder);

    // Item details tab
    tabs.addTab(AppContext.localization.getTerm("label.Details"),
                        null, createDetailsPanel().getPanel(),
        AppContext.localization.getTerm("tooltip.item._get","label.some_details"));

    // Linked groups tab
    if(AppContext.hasPermission(222)){
      tabs.addTab(AppContext.localization.getTerm("element.User_groups"),
      null, createGroupsPanel().getPanel(), AppContext.localization.getTerm("tooltip.item._get","element.the_user_groups"));
    }

    // Linked rights tab
    if(AppContext.hasPermission(205)){
    tabs.addTab(AppContext.localization.getTerm("element.User_profile"),
                        null, createRightsPanel().getPanel(),
        AppContext.localization.getTerm("tooltip.item._get","label.the_user_rights"));
    }

      if(AppContext.hasPermission(207)){
        // loadCalendar must run before addTab, since it is what creates calendarPanel.
        loadCalendar((short) 2, CCalendarUtils.getTimezonedInstance());
        tabs.addTab(AppContext.localization.getTerm("label.Calendar"),
                              null, calendarPanel.getPanel(),
              AppContext.localization.getTerm("tooltip.item._get","label.the_user_calendar"));
      }

      if(AppContext.hasPermission(208)){
        tabs.addTab(AppContext.localization.getTerm("element.Absences"),
                            null, createAbsencesPanel().getPanel(),
            AppContext.localization.getTerm("tooltip.item._get","element.the_absences"));
      }

    return tabs;
  }


  private UserDetailPanel createDetailsPanel() {
    String localDetails=ServiceLocator.getReader().selectUserDetails(""+item.getId(), AppSettings.localization, AppSettings.currentUserId);

    // Details stay editable with permission 204, for current user id 10, or when viewing oneself;
    // otherwise the form XML is turned read-only before parsing.
    if(!AppContext.hasPermission(204) &&
       !AppContext.currentUserId.equalsIgnoreCase("10") &&
       !AppContext.currentUserId.equalsIgnoreCase(""+item.getId())){
        localDetails=CConversionUtils.formToReadOnlyForm(localDetails);
    }
    final Node details = CXmlDocumentFactory.createXMLDoc(localDetails).getFirstChild();

    detailsPanel = new UserDetailPanel(this, null, details);
    return detailsPanel;
  }

  private SpecificationRequestPanel createGroupsPanel() {
    Node groupsLovXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().selectUserGroups("" +
          item.getId())).getFirstChild();
    FilterableTreeNode groupsLov = ObjectTreeManager.copyTree((short) 1, AppSettings.
                                             getUserTreeModel());
    Hashtable allGroups = new Hashtable();
    Hashtable uniqueGroups = new Hashtable();

    // indexTree fills both tables from groupsLov, and the panel receives the tree, both indexes
    // and this user's group XML.
    ObjectTreeManager.indexTree(groupsLov, allGroups, uniqueGroups);

    return (new SpecificationRequestPanel(this, null, groupsLov, groupsLovXml,
                                          allGroups, uniqueGroups));
  }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private UserRightsPanel createRightsPanel() {
    Node bookLov = CXmlDocumentFactory.createXMLDoc(RightsDefinitions.rightsXml).getFirstChild();
    Vector rightsLov = new Vector();

    // Collects every id attribute anywhere in the user's groups XML, in document order.
    NodeList nodeIds=CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().selectUserGroups(""+item.getId())), "//@id");
    for(int i=0;i<nodeIds.getLength();i++){
        rightsLov.add(nodeIds.item(i).getNodeValue());
    }

    // Uses the first group id found. A user with no group is treated as having no stored rights.
    String userRights=rightsLov.isEmpty()?"":ServiceLocator.getReader().selectUserRights(""+item.getId(), (String)rightsLov.get(0));
    AccessRightsEncoder accessRight=null;
    // Stored rights go through four checks against the user key. Each failure shows its own error
    // code (104, 101, 103 or 111), but processing continues and the panel is still built.
    if(userRights.length()>0){
        String userKey=ServiceLocator.getReader().selectUserKey(""+item.getId(), (String)rightsLov.get(0));
        accessRight=new AccessRightsEncoder(userKey);
        if(!accessRight.matchesProfileName(userRights)){CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_rights"), AppContext.localization.getTerm("error.content._Invalid_rights","104"), AppContext.localization.getTerm("error.resolution.Install_latest_xstudio"), 0);}
        if(!accessRight.verifyDigest()){CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_rights"), AppContext.localization.getTerm("error.content._Invalid_rights","101"), AppContext.localization.getTerm("error.resolution.Install_latest_xstudio"), 0);}
        if(!accessRight.isVersionSupported()){CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_rights"), AppContext.localization.getTerm("error.content._Invalid_rights","103"), AppContext.localization.getTerm("error.resolution.Install_latest_xstudio"), 0);}
        if("".equals(accessRight.getRights())){CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_rights"), AppContext.localization.getTerm("error.content._Invalid_rights","111"), AppContext.localization.getTerm("error.resolution.Install_latest_xstudio"), 0);}
    }
    else{
        // With no stored rights the displayed value is "-" and the encoder is built from a fixed
        // key instead of one read for the user.
        userRights="-";
        accessRight=new AccessRightsEncoder("EAAC783DBFA1C1112AE4D43EE14F064EE5C32026AC3F842D95EC756A01");
    }
    // Permission 206 is passed for both trailing flags.
    return (new UserRightsPanel(this, null, bookLov, userRights, accessRight.getRights(), AppContext.hasPermission(206), AppContext.hasPermission(206)));
  }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private void loadCalendar(short step, Calendar date) {
    // Filters the calendar tree to entries tied to this user's id, indexes it, and replaces
    // calendarPanel with a new TaskPanel opening at date; the tab's component is not swapped here.
    FilterableTreeNode itaModel = ObjectTreeManager.copyTreeFiltered((short) 16, AppSettings.getCalendarTreeModel(), (short) 12, item.getId());
    Hashtable allAttachments = new Hashtable();
    Hashtable uniqueAttachments = new Hashtable();

    ObjectTreeManager.indexTree(itaModel, allAttachments, uniqueAttachments);
    calendarPanel = new TaskPanel(this, null, itaModel, allAttachments, uniqueAttachments, false, AppContext.minStepIndex, date);
  }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private ParentView createAbsencesPanel() {
    // The template is made read-only and the absences are refetched on every call, so
    // reloadAbsences shows current data.
    final Node pres = CXmlDocumentFactory.createXMLDoc(CConversionUtils.formToReadOnlyForm(presentationTemplate)).getFirstChild();
    final Node data = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().selectUserAbsences(""+item.getId())).getFirstChild();

    // Attributes table
    absencesPanel = new ParentView( this, pres, data);

    return absencesPanel;
  }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  public void setSelectedItems(Vector items) {
    selectedItems = items;
  }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  public void cleanup() {
    // Each panel is released only if it was built; detailsPanel always is, the other two depend on
    // permissions.
    if (detailsPanel != null) {
      detailsPanel.dispose();
    }
    if (calendarPanel != null) {
        calendarPanel.release();
    }
    if (absencesPanel != null) {
      absencesPanel.dispose();
    }
  }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  public HashSet getComponentsBeingEdited(){
    HashSet components=new HashSet();
    // Only the details tab reports modified values; the constructor always sets detailsPanel.
    components.addAll(detailsPanel.getModifiedValues());
    return components;
    }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  public void resetComponentsBeingEdited(){
    detailsPanel.refresh();
    }

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  public void refreshCalendar() {
    if(AppContext.hasPermission(207)){
      // Expanded nodes are captured before the rebuild and re-expanded on the new tree, which
      // opens at the current calendar date with AppContext.minStepIndex as step.
      selectedItems = calendarPanel.getTreeFactory().getExpandedNodeIds();
      loadCalendar(AppContext.minStepIndex, calendarPanel.getCalendar());
      calendarPanel.getTreeFactory().expandNodeList(selectedItems);
      updateLater();
    }
  }

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  public void goPrevious() {
    if(AppContext.hasPermission(207)){
      // The period comes from the current calendar tree, which must be a CalendarTreePanel, and
      // the date is shifted back by it before rebuilding; the expanded list is reused, not
      // captured afresh.
      short period=((CalendarTreePanel)calendarPanel.getTreeFactory()).getPeriod();
      loadCalendar(period, CalendarTreeModel.shiftBack(calendarPanel.getCalendar(),period));
      calendarPanel.getTreeFactory().expandNodeList(selectedItems);
      updateLater();
    }
  }

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  public void goNext() {
    if(AppContext.hasPermission(207)){
      short period=((CalendarTreePanel)calendarPanel.getTreeFactory()).getPeriod();
      // Mirrors goPrevious, shifting the date forward by one period instead.
      loadCalendar(period, CalendarTreeModel.shiftForward(calendarPanel.getCalendar(),period));
      calendarPanel.getTreeFactory().expandNodeList(selectedItems);
      updateLater();
    }
  }

  // scheduled runnable
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  private void updateLater() {
    // Queues TabRestoreTask on the event dispatch thread, so it runs after the current event has
    // finished.
    SwingUtilities.invokeLater(new TabRestoreTask(this));
  }

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  public void reloadAbsences() {
    this.absencesPanel=createAbsencesPanel();
    // The new absences panel replaces the field before TabsRefresher is queued on the event
    // thread.
    SwingUtilities.invokeLater(new TabsRefresher(this));
  }

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  @Override
  public void stateChanged(ChangeEvent e) {
    // Stores the selected index globally so the next UserTabsPanel opens at the same position; -1
    // is stored when no tab is selected.
    AppContext.retryCount=((JTabbedPane)e.getSource()).getSelectedIndex();
  }
}
