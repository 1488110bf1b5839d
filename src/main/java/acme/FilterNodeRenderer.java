/*
 * Renders nodes of a filter expression tree. After the default renderer has set text and selection
 * state, it chooses an icon and tooltip from the type of the node's ExpressionNodeData. Type 1 is
 * the root, type 14 is a logical operator whose code 0, 1 or 2 picks AND, OR or NOT, and any other
 * type is a plain expression.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FilterNodeRenderer extends DefaultTreeCellRenderer implements ImportTask {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        // The superclass call runs first so the text and selection state it sets are kept. The
        // font, icon and tooltip set below then replace its defaults.
        super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);

        setFont(AppSettings.normalPlainFont);

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true  , "[filt node rnd ]  "  , "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true  , "[filt node rnd ]  "  , "- isSelected: "+ isSelected);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true  , "[filt node rnd ]  "  , "- expanded  : "+ expanded);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true  , "[filt node rnd ]  "  , "- leaf      : "+ leaf);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true  , "[filt node rnd ]  "  , "- row       : "+ row);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true , "[filt node rnd ]  "  , "- hasFocus  : "+ hasFocus);

        // Every value must be a FilterableTreeNode holding an ExpressionNodeData, or these casts
        // throw ClassCastException.
        final ExpressionNodeData nodeInfo = (ExpressionNodeData)((FilterableTreeNode)value).getUserObject();
        final short nodeType = nodeInfo.getType();

        setBackground(IConstantsStyle.COLOR_PANEL_BACKGROUND);
        setOpaque(false);
        if(nodeType == 1){ setIcon(ElementIconLoader.getPreloadedIcon("ROOT_TREE"));          setToolTipText(AppContext.localization.getTerm("element.root_node"));}

        else if(nodeType == 14){
            final int operationCode = nodeInfo.getModel().getOperator();
            final short codeAnd = 0;
            final short codeOr  = 1;
            final short codeNot = 2;
            // An operator code outside 0 to 2 matches no case. The icon then stays as the
            // superclass call set it, and the tooltip stays as the last render of this shared
            // renderer left it.
            switch (operationCode){
                case codeAnd :  setIcon(ElementIconLoader.getPreloadedIcon("LOGICALAND_TREE"));   setToolTipText(AppContext.localization.getTerm("element.logical_and"));break;
                case codeOr  :  setIcon(ElementIconLoader.getPreloadedIcon("LOGICALOR_TREE"));    setToolTipText(AppContext.localization.getTerm("element.logical_or"));break;
                case codeNot :  setIcon(ElementIconLoader.getPreloadedIcon("LOGICALNOT_TREE"));   setToolTipText(AppContext.localization.getTerm("element.logical_not"));break;
            }
        }
        else{
            setIcon(ElementIconLoader.getPreloadedIcon("EXPRESSION_TREE")); setToolTipText(AppContext.localization.getTerm("element.expression"));
        }
        // Returns the single renderer instance that was just configured, as Swing's cell-renderer
        // contract expects.
        return this;
    }
}
