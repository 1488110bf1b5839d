package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Base of the sub-panels (tabs, detail forms, lists) shown inside an item view. It keeps the item
 * view that owns it and the panels subclasses build; the owner's ControlBar reaches the actions
 * through doSubmit/doCancel/doOpen/doUpdate, which subclasses take over by overriding submit,
 * cancel, open and update.
 */
public abstract class BasePanel
{
    /** item view owning this sub-panel. */
    protected ResultsTabsPanel parent;
    /** same owner, under the name some sub-panels use. */
    protected ResultsTabsPanel parentPanel;
    /** same owner, under the names the coverage sub-panels use. */
    protected ResultsTabsPanel basePanel;
    /**
     * Each owner field below holds the same item view as parent; the constructor sets them all
     * together, so a subclass that reassigns one leaves the others pointing at the first owner.
     */
    protected ResultsTabsPanel resultsTabsPanel;
    protected ResultsTabsPanel resultsPanel;
    protected ResultsTabsPanel resultsTabs;
    protected ResultsTabsPanel owner;
    protected ResultsTabsPanel model;
    protected ResultsTabsPanel holder;
    protected ResultsTabsPanel treeTable;
    /** same owner, under the name the SUT tree sub-panel uses. */
    protected ResultsTabsPanel currentTreeNode;
    /** panel handed to the owner (getPanel); subclasses build it. */
    protected JPanel panel;
    /**
     * getPanel tries these in declaration order after panel, but it never looks at content.
     */
    protected JPanel mainPanel;
    protected JPanel contentPanel;
    protected JPanel rootPanel;
    protected JPanel core;
    protected JPanel content;

    /** a sub-panel with no owning item view (SelectableTreePanel3). */
    protected BasePanel()
    {
        // With no owner, every owner field is null and getOwnerPanel returns null.
        this(null);
    }

    public BasePanel(ResultsTabsPanel aParent)
    {
        // Runs before the owner fields are set; a null owner is logged as "null".
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[base panel    ]  ", "constructing sub-panel of " + aParent);
        parent = aParent;
        parentPanel = aParent;
        basePanel = aParent;
        resultsTabsPanel = aParent;
        resultsPanel = aParent;
        resultsTabs = aParent;
        owner = aParent;
        model = aParent;
        holder = aParent;
        treeTable = aParent;
        currentTreeNode = aParent;
    }

    // ******************************************************************
    // ACCESSORS
    // ******************************************************************

    /**
     * The component to put on screen: the first panel the subclass has built, in the order
     * panel, mainPanel, contentPanel, rootPanel, core.
     */
    public JPanel getPanel()
    {
        // The order decides what goes on screen: if a subclass builds both panel and mainPanel,
        // panel is shown. This returns null when no panel has been built.
        if (panel != null) {
            return panel;
        }
        if (mainPanel != null) {
            return mainPanel;
        }
        if (contentPanel != null) {
            return contentPanel;
        }
        if (rootPanel != null) {
            return rootPanel;
        }
        return core;
    }

    public JPanel getMainPanel()
    {
        // Falls back to getPanel, so a subclass that builds only contentPanel gets contentPanel
        // here.
        return (mainPanel != null) ? mainPanel : getPanel();
    }

    public JPanel getContentPanel()
    {
        return (contentPanel != null) ? contentPanel : getPanel();
    }

    /** the component to put in a tab (the same as getPanel). */
    public JPanel getComponent()
    {
        return getPanel();
    }

    public JPanel getDisplayPanel()
    {
        return getPanel();
    }

    public JPanel getView()
    {
        return getPanel();
    }

    /** the item view owning this sub-panel. */
    public ResultsTabsPanel getOwnerPanel()
    {
        return parent;
    }

    public ResultsTabsPanel getParentPanel()
    {
        return parent;
    }

    public ResultsTabsPanel getTabsPanel()
    {
        return parent;
    }

    public ResultsTabsPanel getTabPanel()
    {
        return parent;
    }

    /**
     * Components whose edition is not committed yet; none unless a subclass says otherwise.
     */
    public HashSet getComponentsBeingEdited()
    {
        // A new empty set on each call, so a caller that fills it changes nothing here.
        return new HashSet();
    }

    public HashSet getEditedComponents()
    {
        return getComponentsBeingEdited();
    }

    public void resetComponentsBeingEdited()
    {
        // nothing is being edited unless a subclass says otherwise
    }

    /**
     * The control bar of the sub-panel; the base builds none, subclasses with buttons return
     * theirs (under this name or getButtonPanel, getButtonBar, getActionBar, getControlBar,
     * getButtons, getBottomBar).
     */
    public ControlBar getActionPanel()
    {
        // Null means the panel has no bar. Every bar getter below ends here, so overriding this
        // one covers them all; overriding only one alias leaves the others returning null.
        return null;
    }

    public ControlBar getButtonPanel()
    {
        return getActionPanel();
    }

    public ControlBar getButtonBar()
    {
        return getActionPanel();
    }

    public ControlBar getActionBar()
    {
        return getActionPanel();
    }

    public ControlBar getControlBar()
    {
        return getActionPanel();
    }

    public ControlBar getButtons()
    {
        return getActionPanel();
    }

    public ControlBar getBottomBar()
    {
        return getActionPanel();
    }

    public ControlBar getBottomBarPanel()
    {
        return getActionPanel();
    }

    public ControlBar getFooterPanel()
    {
        return getActionPanel();
    }

    public ControlBar getButton()
    {
        return getActionPanel();
    }

    /**
     * Names of the mandatory fields left empty; a sub-panel without a form has none.
     */
    public HashSet getMissingFields()
    {
        return new HashSet();
    }

    public HashSet getMissingMandatoryFields()
    {
        return getMissingFields();
    }

    public HashSet getEmptyMandatoryFields()
    {
        return getMissingFields();
    }

    /**
     * Values the user changed in the sub-panel; none unless a subclass shows a form.
     */
    public HashSet getModifiedValues()
    {
        return new HashSet();
    }

    /** the changed values, under the name the item views ask for them. */
    public HashSet getChangedFields()
    {
        return getModifiedValues();
    }

    public HashSet getModifiedKeys()
    {
        return getModifiedValues();
    }

    public HashSet getModifiedItems()
    {
        return getModifiedValues();
    }

    public HashSet getModifiedFields()
    {
        return getModifiedValues();
    }

    /**
     * Tree nodes shown by the sub-panel; none unless a subclass shows a tree.
     */
    public HashSet getAllNodes()
    {
        return new HashSet();
    }

    /**
     * Columns of the sub-panel's table that hold no value; none unless a subclass shows a table.
     */
    public Vector getEmptyColumns()
    {
        return new Vector();
    }

    // ******************************************************************
    // ACTIONS
    // ******************************************************************

    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[base panel    ]  ", "submit pressed");
    }

    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[base panel    ]  ", "cancel pressed");
    }

    public void open()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[base panel    ]  ", "open pressed");
    }

    public void update()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[base panel    ]  ", "update pressed");
    }

    /** applies the panel's filter to what it shows; panels with a filter override it. */
    public void applyFilter()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[base panel    ]  ", "filter applied");
    }

    /** called by the ControlBar submit button: the panels' onSubmit (by default submit). */
    public void doSubmit()
    {
        // The chain is doSubmit, then onSubmit, then submit. A subclass may override either of the
        // last two; overriding doSubmit skips both.
        onSubmit();
    }

    /** called by the ControlBar cancel button: the panels' onCancel (by default cancel). */
    public void doCancel()
    {
        onCancel();
    }

    /** called by the ControlBar open button. */
    public void doOpen()
    {
        // The open button goes through chooseImportFile, so a panel that overrides it replaces
        // open() for that button.
        chooseImportFile();
    }

    /**
     * The open action of the panels that open a file to import (ParamCombinationPanel overrides
     * it); the others open through open().
     */
    public void chooseImportFile()
    {
        open();
    }

    /** called by the ControlBar update button. */
    public void doUpdate()
    {
        update();
    }

    public void onSubmit()
    {
        submit();
    }

    public void onCancel()
    {
        cancel();
    }

    public void clearModified()
    {
        // clearModified, clearChanges, markUnchanged and clearModifiedItems all end in
        // resetComponentsBeingEdited, which does nothing in the base class.
        resetComponentsBeingEdited();
    }

    public void clearChanges()
    {
        clearModified();
    }

    public void markUnchanged()
    {
        clearModified();
    }

    public void clearModifiedItems()
    {
        clearModified();
    }

    public void resetFields()
    {
        // resetFields ends in reset and then resetComponentsBeingEdited.
        reset();
    }

    /**
     * Lets go of what the fields hold (date choosers, selections) when the item view is left; a
     * sub-panel without such fields has nothing to let go of.
     */
    public void clearFields()
    {
    }

    public void refresh()
    {
        // a sub-panel without data to reload has nothing to refresh
    }

    public void reload()
    {
        refresh();
    }

    public void refreshAll()
    {
        refresh();
    }

    public void reset()
    {
        resetComponentsBeingEdited();
    }

    /**
     * Releases what a subclass holds beyond its components (SqlReportDetailsPanel's date
     * choosers); run by cleanup before the components are dropped.
     */
    public void additionalCleanup()
    {
    }

    /**
     * Drops the components built by the subclass.
     */
    public void cleanup()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[base panel    ]  ", "disposing all internal components...");
        // Subclass resources are released first, while the components are still attached to the
        // panel.
        additionalCleanup();
        JPanel lPanel = getPanel();
        if (lPanel != null) {
            // Only the panel returned by getPanel is emptied; the other panel fields keep their
            // children. The panel object itself stays in place.
            lPanel.removeAll();
        }
    }

    public void dispose()
    {
        // dispose, release and releaseResources all run the same cleanup, and nothing stops it
        // from running twice.
        cleanup();
    }

    public void release()
    {
        cleanup();
    }

    public void releaseResources()
    {
        cleanup();
    }
}
