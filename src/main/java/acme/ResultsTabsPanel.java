package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashSet;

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
