/*
 * Displays a two-value form for a test tree node and, on submit, stores a new test revision when
 * either value differs from the snapshot taken at construction. Submit compares the current items
 * 1 and 2 against that snapshot and copies the remaining fields from the owning TestDetailsPanel's
 * details panel. It inserts the content under the next revision number, moves the tag to the new
 * entry and sends the test form. Finally it logs one change entry per altered value and refreshes
 * the content panel.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashSet;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class ListDisplayPanel extends BasePanel
{

    private ControlBar actionPanel;
    private final FormPanel contentView;
    private String initialValue1 = "";
    private String initialValue2 = "";

    public ListDisplayPanel(ResultsTabsPanel parent, String rootName, Node propertiesNode)
    {
        this(parent, rootName, propertiesNode, true);
    }

    public ListDisplayPanel(ResultsTabsPanel parent, String rootName, Node propertiesNode, boolean showControls)
    {
        super(parent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp test tp  ]  ", "disp panel list constructed");
        long controlsType = 0L + 2L;
        ControlBar num = new ControlBar(controlsType, this);
        contentView = new FormPanel(parent, rootName, propertiesNode);
        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);
        panel.add(contentView.getRootPanel(), BorderLayout.CENTER);
        // Conditions are checked left to right, so the parent is cast to TestDetailsPanel only
        // when the permission is held and controls are requested; in that case a parent of another
        // type throws ClassCastException.
        if (AppSettings.hasPermission(606) && showControls && ((TestDetailsPanel) parent).item.getFreezeStatus() == 0)
        {
            panel.add(num.getButtonPanel(), BorderLayout.SOUTH);
        }
        // These snapshots are the baseline that submit compares against, and they are assigned
        // only here.
        initialValue1 = contentView.getItemValue(1);
        initialValue2 = contentView.getItemValue(2);
    }

    public String getValue1()
    {
        return contentView.getItemValue(1);
    }

    public String getValue2()
    {
        return contentView.getItemValue(2);
    }

    @Override
    public ControlBar getActionPanel()
    {
        return actionPanel;
    }

    /**
     * Method called when submit was pressed
     */
    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test tp  ]  ", "submit pressed");
        NodeInfo2 treeNode2 = (NodeInfo2) this.model.getTreeTableNode().getUserObject();
        String id = treeNode2.getId() + "";
        String option1 = contentView.getItemValue(1);
        String option2 = contentView.getItemValue(2);
        boolean changedRootNodeOrGroups = false;
        int refId = 1;
        // An unchanged form skips every service call below and also the final refresh.
        if (!initialValue1.equals(option1) || !initialValue2.equals(option2))
        {
            String rootNodeId = ServiceLocator.getReader().getTestAssetRule(id);
            String testId = ((TestDetailsPanel) this.model).getDetailsPanel().getStatus();
            String author = ((TestDetailsPanel) this.model).getDetailsPanel().getPriorityCode();
            String ldi = ((TestDetailsPanel) this.model).getDetailsPanel().getFolderId();
            String creationDate = ((TestDetailsPanel) this.model).getDetailsPanel().getParentId();
            String version = ((TestDetailsPanel) this.model).getDetailsPanel().getType();
            String desc = ((TestDetailsPanel) this.model).getDetailsPanel().getDescription();
            String parent = ((TestDetailsPanel) this.model).getDetailsPanel().getSpecText1();
            String linkto = ((TestDetailsPanel) this.model).getDetailsPanel().getSpecText2();

            // When the stored revision number cannot be parsed, including a null result, refId
            // stays 1 and the new revision is 2; a stored 7 gives revision 8, which is also the
            // number quoted in the change notes.
            try
            {
                refId = Integer.parseInt(ServiceLocator.getReader().getRevisionNumber(id));
            } catch (NumberFormatException ni)
            {
            }

            // The returned value serves as the id of the new content: it is passed to moveTestTag
            // and to the form sender, and zero or below aborts.
            int variables = ServiceLocator.getInserter().insertTestContent(id, author, ldi, creationDate, version, desc,
                    option2, option1, testId, rootNodeId, parent, linkto, "" + (refId + 1));

            if (variables <= 0)
            {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }
            changedRootNodeOrGroups = true;
            int rapi = ServiceLocator.getInserter().moveTestTag(id, "" + variables);
            // A failed tag move returns without clearing the session and without recording any
            // change entry.
            if (rapi <= 0)
            {
                return;
            }
            int ll = ErrorHandler2.sendFormValues(((TestDetailsPanel) this.model).getDetailsPanel().getTestForm(), "" + variables, false);
            if (ll < 0)
            {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }
        }
        if (changedRootNodeOrGroups)
        {
            // Both change entries share this one timestamp; each is written only for the option
            // that actually changed, with a distinct code per option.
            Calendar ccal = CCalendarUtils.getTimezonedInstance();
            if (!option1.equals(initialValue1))
            {
                ServiceLocator.getInserter().insertChange("6", "" + id, CCalendarUtils.calendarToString(ccal), "" + AppSettings.currentUserId, "49", "(for more details, check revision r" + (refId + 1) + ")");
            }
            if (!option2.equals(initialValue2))
            {
                ServiceLocator.getInserter().insertChange("6", "" + id, CCalendarUtils.calendarToString(ccal), "" + AppSettings.currentUserId, "16", "(for more details, check revision r" + (refId + 1) + ")");
            }
            AppSettings.contentPanel.refresh();
        }
    }

    @Override
    public void release()
    {
        if (contentView != null)
        {
            contentView.cleanupDateChoosers();
        }
    }

    @Override
    public HashSet getAllNodes()
    {
        HashSet r = new HashSet();
        // A fresh set is built on every call, so callers can change it without affecting the form,
        // and duplicate modified values collapse to one.
        r.addAll(contentView.getModifiedValues());
        return r;
    }

    @Override
    public void refresh()
    {
        // Only the form's modified markers are cleared; the snapshots used by submit keep their
        // constructor values.
        contentView.clearModified();
    }
}
