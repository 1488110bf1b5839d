/*
 * Renders test tree cells. DefaultTreeCellRenderer first sets up the label, then this class
 * replaces the font, icon and non-selected background using the node's TestNode. Reusable test
 * nodes get a fixed icon and tooltip. All other nodes get an icon picked from type, status,
 * expanded state, special flag and priority.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Generate a tree node renderer.
 */
public class TestNodeRenderer2 extends DefaultTreeCellRenderer implements ImportTask {

    /**
     * Passed on each call to TreeRowPainter.rowColor together with the node data and selection
     * state.
     */
    private final boolean alternateColors;

    /**
     * Constructor using default element icon.
     *
     * @param alternateColors true if alternate colors should be used.
     */
    public TestNodeRenderer2(final boolean alternateColors) {
        super();
        this.alternateColors = alternateColors;
    }

    @Override
    public Component getTreeCellRendererComponent(
             final JTree tree
              , final Object value
              , final boolean isSelected
              , final boolean expanded
              , final boolean leaf
              , final int row
              , final boolean isFocused) {

        // The base call must come first: it sets the text, default icon and colours that the lines
        // below then override.
        super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, isFocused);
        setFont(AppSettings.normalPlainFont);

        CTraceUtils.trace((short) 4, AppSettings.traceLevel
              , true
               , "[test node rnd ]  "
               , "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel
              , true
               , "[test node rnd ]  "
               , "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel
              , true
               , "[test node rnd ]  "
               , "- expanded  : " + expanded);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel
              , true
               , "[test node rnd ]  "
               , "- leaf      : " + leaf);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel
              , true
               , "[test node rnd ]  "
               , "- row       : " + row);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel
              , true
               , "[test node rnd ]  "
               , "- hasFocus  : " + isFocused);

        // Every value must be a FilterableTreeNode holding a TestNode, or these casts throw
        // ClassCastException.
        final TestNode nodeData = (TestNode) ((FilterableTreeNode) value).getUserObject();

        boolean specialNode = TreeNodeUtils.isSpecialNode(nodeData);

        short nodeType = nodeData.getType();
        short executionStatus = nodeData.getStatus();
        short priority = nodeData.getPriority();

        if (nodeData.isReusable()) {
            // This branch is the only place here that sets a tooltip.
            setIcon(ElementIconLoader.getPreloadedIcon("TESTCASE_REUSABLETESTCASE_TREE"));
            setToolTipText(AppSettings.localization.getTerm("element.testcase_linked_to_a_reusable_testcase"));
        }
        else {
            ElementIconLoader.setTreeIcon(this, nodeType, executionStatus, expanded, true, false, specialNode, priority, false);
        }

        // The base renderer uses this colour only for cells that are not selected, so selected
        // rows keep the selection colour.
        setBackgroundNonSelectionColor(TreeRowPainter.rowColor(nodeData, isSelected, alternateColors));

        // The same component is returned for every cell, so each call must set all these
        // properties again.
        return this;
    }
}
