package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 *  This class defines the actions performed to render custom objects 
 *  hold into liste nodes
 */
public class AgentNodeRenderer extends DefaultTreeCellRenderer implements ImportTask {
    /** whether color is enabled */
    private final boolean colorEnabled;

    /**
     *  costructor
     *  @param colorEnabled whether color is enabled
     */
    public AgentNodeRenderer(boolean colorEnabled) {
        // The color flag is fixed at construction and passed to the row painter for every cell.
        super();
        this.colorEnabled = colorEnabled;
    }

    /**
     *  actions performed to render objects
     *  @param tree reference to the calling component
     *  @param value reference to the currently rendered node
     *  @param isSelected whether current node is selected
     *  @param expanded whether current node is expanded
     *  @param leaf whether current node is a leaf
     *  @param row the current node row number
     *  @param hasFocus whether current node has focus (could be != from isSelected)
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // popup some instrumentation
        super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
        setFont(AppContext.normalPlainFont);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[agnt node rnd ]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[agnt node rnd ]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[agnt node rnd ]  ", "- expanded  : " + expanded);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[agnt node rnd ]  ", "- leaf      : " + leaf);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[agnt node rnd ]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[agnt node rnd ]  ", "- hasFocus  : " + hasFocus);

        // get icon pattern for box column
        AgentNodeData info = (AgentNodeData) ((FilterableTreeNode) value).getUserObject();
        boolean specialItem = TreeNodeUtils.isSpecialNode(info);

        ElementIconLoader.setTreeIcon(
                this,
                info.getType(),
                info.getStatus(),
                expanded, true, false, specialItem,
                (short) 0,
                false);

        // update data
        setBackgroundNonSelectionColor(TreeRowPainter.rowColor(info, isSelected, colorEnabled));
        return this;
    }
}
