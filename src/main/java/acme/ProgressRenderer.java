/*
 * Provides the table cell editor for a "Show details" button shown in a test-case row of an
 * execution view. The constructor follows the parent view through its content container, owner and
 * parent panel to the tree node that holds the current execution. Each edit reads the row's test
 * node and looks up its result index for the selected agent and instance. It stores these in
 * fields that the button's action handler then passes to a single details frame kept in
 * PanelNavigator. The button must therefore be edited before it is clicked, so that those fields
 * describe the current row.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ProgressRenderer extends AbstractCellEditor implements ImportTask, IConstantsStyle, ActionListener, TableCellEditor {
    private final FactTable table;
    private final ObjectTreeManager parentView;
    private final SubCasePanel treeNodeData;
    private final Campaign treeTableNode;
    private final SessionDisplayPanel2 treeView;
    private final CampaignNode executionInfo;
    private final boolean highlight;
    TestNode resultItem;
    int executionId; // written, not read
    /**
     * testCaseId, nodeName and resultIndex are overwritten on each edit and read by
     * actionPerformed.
     */
    int testCaseId;
    String nodeName;
    int resultIndex;
    JButton detailsButton;
    short nodeType;

    public ProgressRenderer(FactTable table, ObjectTreeManager parentView, boolean highlight) {
        this.table = table;
        this.parentView = parentView;
        // Each cast in this chain throws ClassCastException if the view hierarchy differs, so the
        // editor only works inside that layout.
        this.treeNodeData = (SubCasePanel) ((TreeFactoryImpl2) parentView).getContentContainer();
        this.treeView = (SessionDisplayPanel2) treeNodeData.getOwner();
        this.highlight = highlight;
        this.treeTableNode = (Campaign) treeView.getParentPanel();
        this.executionInfo = (CampaignNode) treeTableNode.getTreeTableNode().getUserObject();
        this.executionId = executionInfo.getId();
        // details button
        detailsButton = new JButton(ElementIconLoader.getPreloadedIcon("SEARCH_TREE"));
        detailsButton.setText(AppContext.localization.getTerm("label.Show_details"));
        detailsButton.setOpaque(false);
        detailsButton.setBorderPainted(false);
        detailsButton.setBorder(null);
        detailsButton.setFocusable(false);
        detailsButton.setToolTipText(AppContext.localization.getTerm("tooltip.show_testcase_execution_details"));
        detailsButton.setContentAreaFilled(false);
        detailsButton.setEnabled(true);
    }

    @Override
    public Component getTableCellEditorComponent(JTable jTable, Object value, boolean isSelected, int row, int column) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[temper edit   ]  ", "getTableCellEditorComponent()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[temper edit   ]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[temper edit   ]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[temper edit   ]  ", "- column    : " + column);
        // initialize datas
        resultItem = (TestNode) ((FilterableTreeNode) this.table.getValueAt(row, 0)).getUserObject();
        testCaseId = resultItem.getId();
        nodeName = resultItem.getName();
        // retrieve result index
        treeView.getTreeFactory().refreshModel();
        String resultIndexString = ServiceLocator.getReader().getResultIndex(
                "" + executionInfo.getId(),
                "" + testCaseId,
                "" + treeView.getSelectedAgent(),
                "" + treeView.getSelectedInstance());
        try {
            // If the index text does not parse, resultIndex keeps its value from the previous edit
            // while the button is still returned.
            resultIndex = Integer.parseInt(resultIndexString);
            Color backGroundColor = TreeRowPainter.rowColor(resultItem, isSelected, highlight);
            // Only nodes of type 7 get the action command, listener and row background; other rows
            // get the button unchanged.
            if (resultItem.getType() == 7) {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[temper edit   ]  ", "- node      : " + resultItem.getName());
                nodeType = resultItem.getResult();
                detailsButton.setActionCommand("show_details");
                // The listener is added only on the first such edit, so a click never opens or
                // updates the frame twice.
                if (detailsButton.getActionListeners().length == 0) {
                    detailsButton.addActionListener(this);
                }
                detailsButton.setBackground(backGroundColor);
                return detailsButton;
            }
            return detailsButton;
        } catch (NumberFormatException nfe) {
            // result index is not an integer
        }
        return detailsButton;
    }

    @Override
    public Object getCellEditorValue() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[temper edit   ]  ", "getting cell editor value...");
        // Editing never changes the model value; a Short of 0 is always returned.
        return new Short((short) 0);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("show_details")) {
            // The first click creates and shows the shared frame; later clicks reuse it and switch
            // it to the row edited last.
            if (PanelNavigator.detailsFrame == null) {
                PanelNavigator.detailsFrame = new ExecutionDetailsFrame(this, resultIndex, testCaseId, nodeName);
                PanelNavigator.detailsFrame.setVisible(true);
            } else {
                PanelNavigator.detailsFrame.updateExecution(this, resultIndex, testCaseId, nodeName);
            }
        }
    }

}
