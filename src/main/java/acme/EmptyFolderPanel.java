/*
 * Confirmation panel that empties the database folder behind the current tree-table node and then
 * brings the views back in line. The constructor reads the folder's id and name from the node's
 * NodeInfo2 user object and lays out a question label above a control bar. submit runs its steps
 * in order: gather requirement ids for action 4, empty the folder, refresh the view chosen by
 * action, remove requirement links, recheck coverage, log a change, then clean up and close
 * through PanelNavigator. cancel traces, cleans up and closes without touching the database.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectCoverage;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EmptyFolderPanel extends ResultsTabsPanel
{
    // --------------------------------------
    // VARIABLES
    // --------------------------------------

    private final ControlBar buttonBar;
    /**
     * Selects the view refreshed after emptying, where 1 to 5 and 7 to 12 each map to one refresh.
     * It also decides whether requirement links are removed and coverage is rechecked. Any other
     * value, such as 6, refreshes nothing.
     */
    private final short action;
    private final NodeInfo2 folderNode;
    private final int folderId;
    private final boolean recursive;

    // --------------------------------------
    // CONSTRUCTORS
    // --------------------------------------

    public EmptyFolderPanel( ResultsTabsPanel parentPanel, short action, boolean recursive )
    {
        super(parentPanel.getTreeTableNode());

        this.action = action;
        this.recursive = recursive;
        
        // treeTableNode is set by the super constructor from the parent panel's node, so a user
        // object that is not a NodeInfo2 throws ClassCastException here.
        folderNode = (NodeInfo2)treeTableNode.getUserObject();
        folderId = folderNode.getId();

        // Button Bar

        buttonBar = new ControlBar(0L + 1L + 2L, this);

        // Fields:
        JLabel lbl_query = new JLabel("<html><body>" + AppContext.localization.getTerm("warning.question.Emptying_confirmation") + "</body></html>");
        // build the main panel:
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        
        core.add(lbl_query,BorderLayout.NORTH);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void cleanup()
    {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel del fold]  ", "disposing all internal components of CPanel_Emptyfolder...");
        // Only the buttons are removed; the button panel itself stays added to core.
        buttonBar.getButtonPanel().removeAll();
    }

    // --------------------------------------
    // METHODS
    // --------------------------------------

    @Override
    public void cancel()
    {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel del fold]  ", "cancel pressed");
        cleanup();
        PanelNavigator.disposeEmptyFolder();
    }

    @Override
    public void  submit()
    {
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel del fold]  ", "submit pressed");
        int result;
        
        // determine objects to be deleted:
        Vector items = null;
        // Requirement ids are read from the tree node before the folder is emptied, because submit
        // needs them afterwards to remove the requirements' specifications or tests and their SUT
        // links.
        if (action == 4)
        {
            items = new Vector();
            RequirementTreeFactory.collectNodeIds((short)4, items, treeTableNode);
        }
        
        // delete database content:
        DatabaseSetup.setStudioVisibleWithCursor(true,core);
            // The folder id is passed as a decimal string, so 42 becomes "42".
            result = ServiceLocator.getDeleter().emptyFolder(""+folderId);
        DatabaseSetup.setStudioVisibleWithCursor(false,core);
        // A negative result is handled as an SQL error. After the restart prompt the method
        // returns, so no view is refreshed, no links are removed, no change is logged and the
        // panel stays open.
        if (result<0)
        {
            ErrorHandler2.promptRestartOnSqlError();
            return;
        }

        // update UI:
        switch(action)
        {
            case 1:  AppContext.contentPanel.refreshUsers();                    break;
            case 2:AppContext.contentPanel.refreshSuts();                               break;
            case 3:AppContext.contentPanel.refreshAgents();                         break;
            case 4:AppContext.contentPanel.refreshRequirements();                        break;
            case 5:AppContext.contentPanel.refreshSpecifications();                    break;
            case 7: AppContext.contentPanel.refreshTests();                                       break;
            case 8:  AppContext.contentPanel.refreshCampaigns();                              break;
            case 9:AppContext.contentPanel.refreshDefects();break;
            case 10:
                                                   AppContext.contentPanel.refreshDocuments();                           break;
            case 11: AppContext.contentPanel.refreshSqlReports();                            break;
            case 12: AppContext.contentPanel.refreshAssets();                                  break;

            //  nothing left
            default: break;
        }

        int folderIdToMark=0;
        // The application configuration chooses whether the specifications or the tests linked to
        // the collected requirements are removed. SUT links are removed in both cases.
        if (action==4 && items!=null)
        {
            if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
            {
                ServiceLocator.getDeleter().deleteSpecificationsOfRequirements(0, items);
            }
            else
            {
                ServiceLocator.getDeleter().deleteTestsOfRequirements(0, items);
            }

            ServiceLocator.getDeleter().deleteRequirementSuts(items);
        }

        CPatch_AutoCorrectCoverage regis;

        // recheck the coverage of the linked items:
        switch(action)
        {
        case 4:
            regis = new CPatch_AutoCorrectCoverage();
            regis.checkAllSutsCoverage();
            break;
        case 5:
            regis = new CPatch_AutoCorrectCoverage();
            regis.checkAllRequirementsCoverage();
            regis.checkAllSutsCoverage();
            break;
        case 7:
            regis = new CPatch_AutoCorrectCoverage();
            regis.checkAllSpecificationsCoverage();
            regis.checkAllRequirementsCoverage();
            regis.checkAllSutsCoverage();
            break;
        default: break;
        }

        // The change entry carries the folder id, the current timezoned time as a string, the
        // current user id and a text built from the folder name.
        Calendar cal = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("3",folderId+"",CCalendarUtils.calendarToString(cal),""+AppSettings.currentUserId,
                "110","Empty folder "+folderNode.getName());


        cleanup();
        PanelNavigator.disposeEmptyFolder();
    }

    // --------------------------------------
    // PROPERTIES
    // --------------------------------------

    public ControlBar getButtonBar()
    {
        return buttonBar;
    }
}
