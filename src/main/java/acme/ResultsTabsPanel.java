package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Base of every item view shown on the right of a tree: it keeps the tree node it shows, the
 * header bar and toolbar built for that node, and the core panel the main frame puts in its split
 * pane. Subclasses build core in their constructor and override the lifecycle methods their
 * control bar reaches (submit, cancel, cleanup, ...).
 * A plain instance is a context holder for one node, used where a panel needs a parent view but
 * none is shown (launcher dialogs, detached editors).
 */
public class ResultsTabsPanel
{
    /** tree node this view shows; null for views that do not belong to a tree node. */
    protected FilterableTreeNode treeTableNode;
    /** the panel put on screen for this view. */
    protected JPanel core;
    /** header shown above the content: node icon, unique id and name. */
    protected HeaderBar panelHeaderbar;
    /** toolbar of the view, built by subclasses from their flags. */
    protected FilterPanel panelToolbar;

    public ResultsTabsPanel()
    {
        this(null);
    }

    public ResultsTabsPanel(FilterableTreeNode aTreeTableNode)
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", "constructing view for node " + aTreeTableNode);
        treeTableNode = aTreeTableNode;
        core = new JPanel();
    }

    // ******************************************************************
    // ACCESSORS
    // ******************************************************************

    public FilterableTreeNode getTreeTableNode()
    {
        return treeTableNode;
    }

    public JPanel getCore()
    {
        return core;
    }

    /** toolbar of the view (null for views without one). */
    public FilterPanel getPanelToolbar()
    {
        return panelToolbar;
    }

    /**
     * Components whose edition is not committed yet; a plain view edits nothing.
     */
    public HashSet getComponentsBeingEdited()
    {
        return new HashSet();
    }

    public void resetComponentsBeingEdited()
    {
        // nothing is being edited in a plain view
    }

    /**
     * Whether the item shown is locked; read from the node when it carries a NodeInfo2.
     */
    public boolean isLocked()
    {
        if (treeTableNode != null && treeTableNode.getUserObject() instanceof NodeInfo2) {
            return ((NodeInfo2) treeTableNode.getUserObject()).isLocked();
        }
        return false;
    }

    /**
     * Called when the view is shown; a plain view is registered nowhere, views that act on tree
     * nodes override it to let PanelNavigator reach them.
     */
    public void registerPanel()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", "view shown: " + treeTableNode);
    }

    /**
     * Called when the view is dropped; the counterpart of registerPanel.
     */
    public void unregisterPanel()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", "view dropped: " + treeTableNode);
    }

    // ******************************************************************
    // ACTIONS (reached from the ControlBar buttons)
    // ******************************************************************

    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "submit pressed");
    }

    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "cancel pressed");
        cleanup();
    }

    public void open()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "open pressed");
    }

    public void update()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "update pressed");
    }

    public void hide()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "hide pressed");
        if (core != null) {
            core.setVisible(false);
        }
    }

    public void exit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "exit pressed");
        cleanup();
    }

    /**
     * Releases the components of the view before it is dropped.
     */
    public void cleanup()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "disposing all internal components...");
        if (core != null) {
            core.removeAll();
        }
    }

    // ******************************************************************
    // RESULTS TABS (the results panels shown in the tabs of this view)
    // ******************************************************************

    /**
     * Results of the given sessions, one row per session.
     */
    public SessionDisplayPanel getAllResultsTab(Vector pSessionIds)
    {
        return new SessionDisplayPanel(this, AppSettings.localization.getTerm("label.Per_session"), pSessionIds);
    }

    /**
     * Results of the given sessions, per configuration.
     */
    public CampaignSessionPanel getPerConfigurationResultsTab(Vector pSessionIds)
    {
        return new CampaignSessionPanel(this, AppSettings.localization.getTerm("label.Per_configuration"), pSessionIds);
    }

    /**
     * Results of the given sessions, per agent.
     */
    public PerAgentResultsPanel getPerAgentResultsTab(Vector pSessionIds)
    {
        return new PerAgentResultsPanel(this, AppSettings.localization.getTerm("label.Per_agent"), pSessionIds);
    }

    /**
     * Results of the given sessions, per operator.
     */
    public DispSessionPanel getPerOperatorResultsTab(Vector pSessionIds)
    {
        return new DispSessionPanel(this, AppSettings.localization.getTerm("label.Per_operator"), pSessionIds);
    }

    /**
     * Metrics of the given sessions, one column per entry of pColumns; built at once only while
     * their number stays within the auto-generation limit.
     */
    public MetricsSessionPanel getPerSessionResultsTab(Vector pSessionIds, LinkedHashMap pColumns)
    {
        return getPerSessionResultsTab(pSessionIds, pColumns, false);
    }

    /**
     * @param pAlwaysDisplay true builds the metrics whatever their number (the user asked for them)
     */
    public MetricsSessionPanel getPerSessionResultsTab(Vector pSessionIds, LinkedHashMap pColumns, boolean pAlwaysDisplay)
    {
        return new MetricsSessionPanel(this, AppSettings.localization.getTerm("label.Tree_View"), pSessionIds, pColumns, pAlwaysDisplay);
    }

    // ******************************************************************
    // UTILITIES
    // ******************************************************************

    /**
     * Traces the title of each tab of the pane (debug aid used after tabs are rebuilt).
     */
    public static void printTabbedPanecontent(JTabbedPane aTabbedPane)
    {
        if (aTabbedPane == null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", "tabbed pane: null");
            return;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", "tabbed pane: " + aTabbedPane.getTabCount() + " tabs, selected " + aTabbedPane.getSelectedIndex());
        for (int i = 0; i < aTabbedPane.getTabCount(); i++) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", "  tab " + i + ": " + aTabbedPane.getTitleAt(i) + " -> " + aTabbedPane.getComponentAt(i));
        }
    }
}
