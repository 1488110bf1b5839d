package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Class defining Parameter display features
 */
public class ParamsDisplayPanel extends BasePanel implements PanelContext {

    private final TestNode paramNode;
    /** generic mechanism for this sort of panel */
    private final FilterPanel toolbar;
    /** generic mechanism for this sort of panel */
    private final ControlBar buttons;

    /** table of parameters */
    ColumnListPanel paramTable;

    /** integer parameter values when the panel was built, kept for the change history */
    Hashtable initialValues;

    /**
     * Instanciates this panel.
     */
    public ParamsDisplayPanel(ResultsTabsPanel parent, Node menuMode, Node menuBool, Node menuInt) {
        super(parent);

        // log some instrumentation
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp params   ]  ", "disp panel list constructed");
        // The parent's tree node must hold a TestNode, or the cast throws ClassCastException.
        paramNode = (TestNode)(parent.getTreeTableNode().getUserObject());

        // Initialize button bar.
        long[] flags = new long[25];
        // The extra flags are only added in mode 0.
        if (paramNode.getFreezeStatus() == 0) {
            flags[6] += 2097152L;
            flags[9] += 8388608L;
            flags[15] += 8L;
        }
        flags[24] += 1L;
        this.toolbar = new FilterPanel(this, flags);
        // The permission checks only disable buttons after the toolbar is built; the buttons are
        // still created.
        if (! AppSettings.hasPermission(641)) {
            toolbar.getEditButton().setEnabled(false);
            toolbar.getRemoveButton().setEnabled(false);
        }
        if (! AppSettings.hasPermission(655)) {
            toolbar.getPublishButton().setEnabled(false);
        }
        this.buttons = new ControlBar(0L + 2L, this);

        // parse all declared nodes to get them by objectType
        paramTable = new ColumnListPanel(
        		parent, null, 
        		menuMode, menuBool, menuInt,
				(short) 1,
				(short) 3, 
                (short) 4,
				(short) -1);
        // This snapshot is taken at construction and not refreshed after a submit, so later
        // history entries compare against the values from when the panel was built.
        initialValues = paramTable.getCheckedValues(
                (short) 2,
                (short) 4);
        
        // enable panel with toolbar (installing listeners)
        this.toolbar.getViewButton().setSelected(true);
        PanelNavigator.toggleUnselectedNodesParams(this, this.toolbar.getViewButton());

        // build core
        this.rootPanel = new JPanel(new BorderLayout());
        this.rootPanel.setBorder(AppSettings.cellBorder);
        this.rootPanel.add(toolbar.getToolbarPanel(), "North");
        this.rootPanel.add(paramTable.getPanel(), "Center");
        this.rootPanel.add(buttons.getButtonPanel(), "South");
    }

    /** inherited panelContext method... */
    @Override
    public ControlBar getControlBar() {
        return buttons;
    }

    /**
     * Returns the ToolBar object for this panel
     */
    public FilterPanel getToolbar() {
        return toolbar;
    }

    public ColumnListPanel getParamTable() {
        return paramTable;
    }

    /**
     * Applies Test Parameters selection for current scope...
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp params   ]  ", "submit pressed");

        // insert or update parameters settings
        Hashtable changed_params_bool = paramTable.getCheckedValuesByType(
                (short) 3,
                (short) 0,
                (short) 4);

        Hashtable changed_params_int = paramTable.getCheckedValuesByType(
                (short) 2,
                (short) 0,
                (short) 4);

        Hashtable changed_params_str = paramTable.getCheckedValuesByType(
                (short) 1,
                (short) 0,
                (short) 4);

        // empty integer values are set to 0
        Enumeration e = changed_params_int.keys();
        Integer key;
        String value;
        while (e.hasMoreElements()) {
           key = (Integer) e.nextElement();
           value = (String) changed_params_int.get(key);
           // An empty integer value is stored as "0"; replacing the value of an existing key does
           // not change the key set being enumerated.
           if(value.length() == 0){
               // enforce to 0
               changed_params_int.put(key,"0");
           }
        }

        // length limitation on string fields
        e = changed_params_str.keys();
        while (e.hasMoreElements()) {
           value = (String) changed_params_str.get((Integer) e.nextElement());
           // The first string longer than 2000 characters aborts the whole submit before any
           // update is sent.
           if(value.length() > 2000){
             CUtils.showErrorMessage(
                 rootPanel,
                 AppSettings.localization.getTerm("error.title.Invalid_format"),
                 AppSettings.localization.getTerm("error.content.Input_exceeds_max_length",""+value.length(),"2000"),
                 AppSettings.localization.getTerm("error.resolution._Shorten_input_value","2000"),
                 0);
             return;
          }
       }


        // The three updates are committed only if all succeed; a failure returns without commit
        // and without a history entry.
        if (ServiceLocator.getInserter().addTestCaseBooleanParams(changed_params_bool, "" + paramNode.getId()) < 0) {
            return;
        }
        if (ServiceLocator.getInserter().addTestCaseIntegerParams(changed_params_int, "" + paramNode.getId()) < 0) {
            return;
        }
        if (ServiceLocator.getInserter().replaceStringParams(changed_params_str, "" + paramNode.getId()) < 0) {
            return;
        }

        ServiceLocator.getTreeManager().reloadTestTree();

        // update testcase change history with the old and new integer values
        Hashtable summaryMap = paramTable.getCheckedValues(
                (short) 2,
                (short) 4);
        Calendar currentTime = CCalendarUtils.getTimezonedInstance();
        // The history entry records the integer values only, as the text of the two maps before
        // and after.
        ServiceLocator.getInserter().insertChange(
                "7",
                "" + paramNode.getId(),
                CCalendarUtils.calendarToString(currentTime),
                "" + AppSettings.currentUserId,
                "71",
                initialValues + " --> " + summaryMap);

        // reload the changes shown on the parent panel
        ((TestcaseDetailsPanel)this.parentPanel).reloadChanges();
    }

    /**
     * Returns the parameter table
     */
    @Override
    public ColumnListPanel getSelection() {
        return paramTable;
    }
}
