/*
 * Listens to a JTree's expansion and selection events so that selecting an item can jump to it in
 * another content tree. Expand and collapse only record the path and time, which valueChanged uses
 * to decide whether a first selection counts. For a TreeContainerBase host it then checks that the
 * node still exists, logs it to navigation history and, by item type, loads the target tree if
 * needed before selecting the item through PanelNavigator. If the node no longer exists, the
 * content panel is refreshed instead.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class TreeSelectionHandler
    implements ImportTask, TreeExpansionListener, TreeSelectionListener
{
    private final JTree tree;
    private final TreeSpecHost host;
    private final Vector pendingNodes;
    private final FilterableTreeNode rootNode;
    
    /**
     * Path and time of the latest expand or collapse, read by valueChanged; lastPath stays null
     * and lastEventTime 0 until the first such event.
     */
    private TreePath lastPath;
    private long lastEventTime;
    
    public TreeSelectionHandler(JTree tree, TreeSpecHost host, Vector pendingNodes, FilterableTreeNode rootNode)
    {
        this.tree = tree;
        this.host = host;
        this.pendingNodes = pendingNodes;
        this.rootNode = rootNode;
    }
    
    public void treeExpanded(TreeExpansionEvent event)
    {
        lastPath = event.getPath();
        lastEventTime = CCalendarUtils.getCurrentTimeMillis();
    }
    
    public void treeCollapsed(TreeExpansionEvent event)
    {
        lastPath = event.getPath();
        lastEventTime = CCalendarUtils.getCurrentTimeMillis();
    }
    
    public void valueChanged(TreeSelectionEvent event)
    {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[dshb tree     ]  ", event.getOldLeadSelectionPath() + " --> " + event.getNewLeadSelectionPath() + "\t\tPath=" + event.getPath());
        
        AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();

        AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
        // a first selection is only accepted when it follows an expand/collapse of the same path
        if ( ((event.getOldLeadSelectionPath() != null) && (event.getNewLeadSelectionPath() != null)) ||
             ((event.getOldLeadSelectionPath() == null) && (event.getNewLeadSelectionPath() != null) && (lastPath != null) && (event.getNewLeadSelectionPath().toString().equals(lastPath.toString())) && (AppContext.lastActivityMillis > (lastEventTime + 200))) ) {
            FilterableTreeNode node = (FilterableTreeNode) event.getPath().getLastPathComponent();
            // Only TreeContainerBase hosts navigate, and a null node does nothing.
            if ( (host instanceof com.zenrano.xstudio.gui.TreeContainerBase) && (node != null) )
            {
                // The node's user object must be a ProgressNodeData or the cast throws.
                ProgressNodeData item = (ProgressNodeData) node.getUserObject();
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[dshb tree     ]  ", ">>> valueChanged(): " + node);
                
                // When the item still exists, it is recorded in navigation history (but not for
                // type 29, nor before AppContext.isReady) and then navigated to by type.
                if (TreeNodeUtils.checkNodeExists(host, item)) {
                    AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
                    if (AppContext.isReady && (item.getType() != 29))
                    { AppContext.navigationHistory.onEvent(new PageEntry((short) 17, item)); }
                    
                    String nid = "";
                    // Each case follows one pattern: if the target tree is not loaded and the user
                    // holds that tree's permission, refreshTree loads it and the item is then
                    // selected; if it is not loaded and the permission is missing, an error is
                    // shown and the break skips selection; if it is already loaded, the item is
                    // selected at once.
                    switch(item.getType())
                    {
                        // Type 6 uses the test tree, permission 600 and refreshTree code 7.
                        case 6:
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[dshb tree     ]  ", "moving to test: " + item.getName());
                            if ( (AppSettings.contentPanel.getTestTree() == null) && AppSettings.hasPermission(600) )
                            { AppSettings.contentPanel.refreshTree((short) 7); }
                            else if (AppSettings.contentPanel.getTestTree() == null)
                            { CUtils.showErrorMessage(AppContext.rootFrame, AppContext.localization.getTerm("error.title.Operation_forbidden"), "You do not have access to the side area containing the target object.<br/>If needed, please contact your administrator to request additional rights", 2); break; }
                            PanelNavigator.selectItem(NodeInfo2.prefixedIdFor((short) 6, item.getId()));
                            break;
                            
                        // Type 9 uses the campaign tree, permission 700 and refreshTree code 8.
                        case 9:
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[dshb tree     ]  ", "moving to campaign session: " + item.getName());
                            if ( (AppSettings.contentPanel.getCampaignTree() == null) && AppSettings.hasPermission(700) )
                            { AppSettings.contentPanel.refreshTree((short) 8); }
                            else if (AppSettings.contentPanel.getCampaignTree() == null)
                            { CUtils.showErrorMessage(AppContext.rootFrame, AppContext.localization.getTerm("error.title.Operation_forbidden"), "You do not have access to the side area containing the target object.<br/>If needed, please contact your administrator to request additional rights", 2); break; }
                            PanelNavigator.selectItem(NodeInfo2.prefixedIdFor((short) 9, item.getId()));
                            break;
                        
                        // Type 10 uses the defect tree, permission 800 and refreshTree code 9.
                        case 10:
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[dshb tree     ]  ", "moving to defect: " + item.getName());
                            if ( (AppSettings.contentPanel.getDefectTree() == null) && AppSettings.hasPermission(800) )
                            { AppSettings.contentPanel.refreshTree((short) 9); }
                            else if (AppSettings.contentPanel.getDefectTree() == null)
                            { CUtils.showErrorMessage(AppContext.rootFrame, AppContext.localization.getTerm("error.title.Operation_forbidden"), "You do not have access to the side area containing the target object.<br/>If needed, please contact your administrator to request additional rights", 2); break; }
                            PanelNavigator.selectItem(NodeInfo2.prefixedIdFor((short) 10, item.getId()));
                            break;
                        
                        // Types 26, 27 and 28 all use the project tree, permission 1100 and
                        // refreshTree code 6; only the type passed to prefixedIdFor differs.
                        case 26:
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[dshb tree     ]  ", "moving to project: " + item.getName());
                            if ( (AppSettings.contentPanel.getProjectTree() == null) && AppSettings.hasPermission(1100) )
                            { AppSettings.contentPanel.refreshTree((short) 6); }
                            else if (AppSettings.contentPanel.getProjectTree() == null)
                            { CUtils.showErrorMessage(AppContext.rootFrame, AppContext.localization.getTerm("error.title.Operation_forbidden"), "You do not have access to the side area containing the target object.<br/>If needed, please contact your administrator to request additional rights", 2); break; }
                            PanelNavigator.selectItem(NodeInfo2.prefixedIdFor((short) 26, item.getId()));
                            break;
                            
                        // E.g. a type 27 item with id 12, no project tree loaded and permission
                        // 1100 held: refreshTree(6) runs, then
                        // PanelNavigator.selectItem(prefixedIdFor(27, 12)).
                        case 27:
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[dshb tree     ]  ", "moving to task: " + item.getName());
                            if ( (AppSettings.contentPanel.getProjectTree() == null) && AppSettings.hasPermission(1100) )
                            { AppSettings.contentPanel.refreshTree((short) 6); }
                            else if (AppSettings.contentPanel.getProjectTree() == null)
                            { CUtils.showErrorMessage(AppContext.rootFrame, AppContext.localization.getTerm("error.title.Operation_forbidden"), "You do not have access to the side area containing the target object.<br/>If needed, please contact your administrator to request additional rights", 2); break; }
                            PanelNavigator.selectItem(NodeInfo2.prefixedIdFor((short) 27, item.getId()));
                            break;
                            
                        case 28:
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[dshb tree     ]  ", "moving to sprint: " + item.getName());
                            if ( (AppSettings.contentPanel.getProjectTree() == null) && AppSettings.hasPermission(1100) )
                            { AppSettings.contentPanel.refreshTree((short) 6); }
                            else if (AppSettings.contentPanel.getProjectTree() == null)
                            { CUtils.showErrorMessage(AppContext.rootFrame, AppContext.localization.getTerm("error.title.Operation_forbidden"), "You do not have access to the side area containing the target object.<br/>If needed, please contact your administrator to request additional rights", 2); break; }
                            PanelNavigator.selectItem(NodeInfo2.prefixedIdFor((short) 28, item.getId()));
                            break;
                            
                        // Type 35 shares the campaign tree handling of type 9.
                        case 35:
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[dshb tree     ]  ", "moving to exploratory session: " + item.getName());
                            if ( (AppSettings.contentPanel.getCampaignTree() == null) && AppSettings.hasPermission(700) )
                            { AppSettings.contentPanel.refreshTree((short) 8); }
                            else if (AppSettings.contentPanel.getCampaignTree() == null)
                            { CUtils.showErrorMessage(AppContext.rootFrame, AppContext.localization.getTerm("error.title.Operation_forbidden"), "You do not have access to the side area containing the target object.<br/>If needed, please contact your administrator to request additional rights", 2); break; }
                            PanelNavigator.selectItem(NodeInfo2.prefixedIdFor((short) 35, item.getId()));
                            break;
                            
                        // Other types are logged in history but open nothing.
                        default:
                            break;
                    }
                } else {
                    // A node the host no longer has triggers a full content refresh instead of
                    // navigation.
                    AppSettings.contentPanel.refresh();
                }
            }
        }
    }
}
