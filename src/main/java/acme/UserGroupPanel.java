/*
 * Panel for editing which users belong to a team. The constructor builds a user tree and
 * pre-selects the users listed as object elements in groupsXml. It keeps their ids as the starting
 * membership and lays out the tree above a control bar. submit replaces the team's user roles with
 * the users checked in the tree, keeping each user's existing profile. It then logs old and new
 * membership and refreshes the content panel.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserGroupPanel
  extends BasePanel
  implements TreeSpecHost
{
  private ControlBar buttonPanel;
  protected UserTreeFact tree;
  private boolean showingOnlySelectedNodes = false;
  /**
   * Membership read at construction; submit logs against it, and it is not changed afterwards.
   */
  private final Vector userIds;
  private int nodeCount = 0;

  public UserGroupPanel (final ResultsTabsPanel parent, final String panelId, final FilterableTreeNode root, final Node groupsXml,
      final Hashtable nodeIndexes, final Hashtable uniqueNodeNames)
  {
    super(parent);
      
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp grp usrs ]  ", "disp panel list constructed");
    
    final ControlBar controls = new ControlBar(0L + 2L, this);
    buttonPanel = controls;
    tree = new UserTreeFact(this);

    tree.build((short) 3, root, nodeIndexes, uniqueNodeNames);

    final Vector selectedUserNodes = new Vector();
    userIds = new Vector();
    final NodeList nodeObjects = CXmlDocumentFactory.getNodeObjListFromXPath(groupsXml, "object");
    
    nodeCount = nodeObjects.getLength();
    
    for (int n = 0; n < nodeObjects.getLength(); n++) {
      final Node node = nodeObjects.item(n);
      // Each object element must carry a numeric userId attribute; otherwise getNamedItem returns
      // null or parseInt throws, and construction fails.
      final int userId = Integer.parseInt(node.getAttributes ().getNamedItem("userId").getNodeValue());
      System.out.println("- - - -  userId = " + userId);
      
      final String uniqueId = NodeInfo2.uniqueIdFor((short) 12, userId);
      // Every listed id is remembered, even when no tree node exists for it, while only nodes that
      // are found get selected.
      userIds.add(Integer.valueOf(userId));
      final FilterableTreeNode userNode = (FilterableTreeNode)tree.getNodeIndex().get(uniqueId);
      
      if (userNode != null) {
        selectedUserNodes.add(userNode);
      }
    }

    tree.setNodesSelectState(selectedUserNodes, (short) 2);
    // The tree is fully expanded only when fewer users are selected than the configured limit.
    if (selectedUserNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
      tree.expandAllFromRoot();
    
    tree.getTreeLayout().getAvailabilities().setSelected(true);
    PanelNavigator.applySelectedNodesFilterToggle(this, tree.getTreeLayout().getAvailabilities());
    panel = new JPanel(new BorderLayout());
    panel.setBorder(AppSettings.cellBorder);
    panel.add (tree.getPanel(), BorderLayout.CENTER);
    panel.add (controls.getButtonPanel(), BorderLayout.SOUTH);
  }

  @Override
  public boolean getShowingOnlySelectedNodes ()
  {
    return showingOnlySelectedNodes;
  }

  @Override
  public ObjectTreeManager getTreeFactory ()
  {
    return tree;
  }

  @Override
  public void setSelectedColumns (final Vector cols)
  {
  }

  @Override
  public ControlBar getActionPanel ()
  {
    return buttonPanel;
  }

  @Override
  public void setShowingOnlySelectedNodes (final boolean state)
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp grp usrs ]  ", "setting showing only selected nodes to " + state + "...");
    this.showingOnlySelectedNodes = state;
  }

  @Override
  public void submit ()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp grp usrs ]  ", "submit pressed");
    final int teamId = ((NodeInfo2) parent.getTreeTableNode().getUserObject()).getId();
    final Vector userIds = tree.getCheckedIdsOfType((short) 12);
    
    // contains(10) autoboxes to Integer, so this check matches only when the vector holds Integer
    // values.
    if (teamId == 10 && !userIds.contains(10))
      userIds.add(Integer.valueOf(10));
    
    final Vector currentProfileIds = new Vector();
    // Profiles are read before the roles are deleted below, so each user keeps the profile held in
    // this team. Users without one get profile "50".
    for (int i = 0; i < userIds.size(); i++) {
      final String userId = "" + userIds.get(i);
      
      String profileId = ServiceLocator.getReader().getUserProfileId(userId, teamId + "");
      
      if (profileId == null || profileId.trim().length() == 0)
        profileId = "50";
      
      currentProfileIds.add(profileId);
    }

    // All roles of the team are removed and re-inserted, so users unchecked in the tree lose their
    // membership.
    ServiceLocator.getDeleter().deleteUsergroupRoles("" + teamId);
    
    for (int i = 0; i < userIds.size(); i++) {
      System.out.println("- - - - user="      + userIds.get(i));
      System.out.println("- - - - team="      + teamId);
      System.out.println("- - - - profileId=" + currentProfileIds.get(i));
      
      ServiceLocator.getInserter().insertUserRole(userIds.get(i) + "", (String) currentProfileIds.get(i), teamId + "");
    }

    // log the membership change (previous users --> new users)
    final Calendar cal = CCalendarUtils.getTimezonedInstance();
    // Logs the constructor snapshot (this.userIds) against the newly checked ids, which the local
    // userIds shadows.
    ServiceLocator.getInserter().insertChange("33", teamId + "", CCalendarUtils.calendarToString(cal), AppSettings.currentUserId + "", "26", new BracketedList((short) 12, this.userIds).formatItems() + " --> " + new BracketedList((short) 12, userIds).formatItems());

    PanelNavigator.applySelectedNodesFilterToggle(this, tree.getTreeLayout().getAvailabilities());
    AppSettings.contentPanel.refresh();
  }
}
