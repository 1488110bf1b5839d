/*
 * Shows a test's attribute columns in a ColumnListPanel under a FilterPanel toolbar and, on
 * submit, stores the checked values for the node taken from the parent's tree table. Permission
 * 613 together with a freeze status of 0 both adds extra exclusion bits and shows the button bar.
 * onSubmit writes three groups of attributes in order, then reloads the test tree, logs the change
 * and refreshes the parent's attributes.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class TestDetailPanel extends BasePanel implements PanelContext {

    private final NodeInfo2 node;
    private final FilterPanel headerEditor;
    private final ControlBar buttonPanel;
    ColumnListPanel detailView;

    public TestDetailPanel(ResultsTabsPanel parent, Node testcolumns, Node testcases, Node tverdicts) {
        super(parent);

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp test det ]  ", "disp panel list constructed");

        // The parent's tree table node must carry a NodeInfo2 user object; its id keys every write
        // in onSubmit.
        node = (NodeInfo2) parent.getTreeTableNode().getUserObject();

        // Each slot starts at 0, so += sets the bits: with the permission, slot 6 holds 1024, slot
        // 9 holds 2048 and slot 15 holds 1, while slot 24 is 1 in every case.
        long[] exclusions = new long[25];
        
        if (AppContext.hasPermission(613) &&
                node.getFreezeStatus() == 0) {
            exclusions[6] += 1024L;
            exclusions[9] += 2048L;
            exclusions[15] += 1L;
        }
        exclusions[24] += 1L;

        headerEditor = new FilterPanel(this, exclusions);
        buttonPanel = new ControlBar(0L + 2L, this);

        detailView = new ColumnListPanel(parent, null, testcolumns, testcases, tverdicts,
                (short) 1, (short) 4, (short) 5);
        headerEditor.getToggleButton().setSelected(true);
        PanelNavigator.toggleUnselectedNodesTest(this, headerEditor.getToggleButton());

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppContext.cellBorder);
        mainPanel.add(headerEditor.getToolBar(), BorderLayout.NORTH);
        mainPanel.add(detailView.getPanel(), BorderLayout.CENTER);

        if (AppContext.hasPermission(613) &&
                node.getFreezeStatus() == 0) {
            mainPanel.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
        }
    }

    @Override
    public ControlBar getButtonPanel() {
        return buttonPanel;
    }

    public FilterPanel getHeaderEditor() {
        return headerEditor;
    }

    @Override
    public ColumnListPanel getSelection() {
        return detailView;
    }

    @Override
    public void onSubmit() {
        Calendar cal;
        Hashtable updatedUids, numericEntries, otherEntries;
        Hashtable summary;
        Enumeration keys;
        Integer key;

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp test det ]  ", "submit pressed");
        updatedUids = detailView.getCheckedValuesByType((short) 3, (short) 0, (short) 5);
        numericEntries = detailView.getCheckedValuesByType((short) 2, (short) 0, (short) 5);
        otherEntries = detailView.getCheckedValuesByType((short) 1, (short) 0, (short) 5);

        /* empty values are stored as 0 */
        keys = numericEntries.keys();
        while (keys.hasMoreElements()) {
            key = (Integer) keys.nextElement();
            if (((String) numericEntries.get(key)).length() == 0) {
                numericEntries.put(key, "0");
            }
        }

        // A negative result from any of the three writes ends onSubmit, skipping the later groups,
        // the tree reload, the history entry and the parent refresh.
        if (ServiceLocator.getInserter().addTestBooleanAttributes(updatedUids, String.valueOf(node.getId())) < 0) {
            return;
        }
        if (ServiceLocator.getInserter().addTestIntegerAttributes(numericEntries, String.valueOf(node.getId())) < 0) {
            return;
        }
        if (ServiceLocator.getInserter().addTestStringAttributes(otherEntries, String.valueOf(node.getId())) < 0) {
            return;
        }
        ServiceLocator.getTreeManager().reloadTestTree();

        summary = detailView.getCheckedValues((short) 3, (short) 5);
        cal = CCalendarUtils.getTimezonedInstance();
        // The summary is logged as the Hashtable's toString text, such as {3=x}; the parent must
        // be a ProjectSettings for the refresh that follows.
        ServiceLocator.getInserter().insertChange(
                "6", String.valueOf(node.getId()),
                CCalendarUtils.calendarToString(cal), String.valueOf(AppContext.currentUserId),
                "70", String.valueOf(summary));

        ((ProjectSettings) parentPanel).refreshAttributes(false);
    }
}
