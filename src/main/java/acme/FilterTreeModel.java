/*
 * Adapts a tree of filter expression nodes to a tree table whose column names come from a single
 * localized label: the constructor picks a row from each static per-variant table by index and
 * passes it to the BeanTreeTableModel superclass. getFieldValue then answers each cell request for
 * a FilterableTreeNode. Column widths, scaled by AppSettings.scaleX, and the renderer and editor
 * classes are read from the same index, so every table must hold a row for any index a caller
 * passes.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class FilterTreeModel extends BeanTreeTableModel implements ImportTask {
    
    /**
     * Built per instance, so the label uses whatever localization AppSettings holds when the model
     * is created.
     */
    private final String[][] filterLabel = {{AppSettings.localization.getTerm("label.Filter")}};
    
    /**
     * Each static table has exactly one row, so only index 0 can be passed; any other index throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private final static String[][] nullPlaceholder = {{null}};
    private final static String[][] methodNames = {{"getString"}};
    private final static String[][] emptyStrings = {{""}};
    protected static Class[][] columnClasses2 = {{ColumnTypeMarker.class}};
    private final short index;
    public final int nodeColumn;
    public final int valueColumn;
    private final static int[][] minWidths = {{150}};
    private final static int[][] preferredWidths = {{18}};
    private final static int[][] maxWidths = {{1700}};
    private final static Class[][] defaultColumnClasses = {{null}};
    private final static Class[][] defaultEditorClasses = {{null}};
    
    public FilterTreeModel(short index) {
        super(nullPlaceholder[index], methodNames[index], emptyStrings[index],
                columnClasses2[index]);
        setColumnNames(filterLabel[index]);
        this.index = index;
        // With only a default branch, every variant uses column 0 for the node and column 1 for
        // the value.
        switch (index) {
            default: {
                nodeColumn = 0;
              valueColumn = 1;
            }
        }
    }
    
    @Override
    public Object getFieldValue(Object object, int columnIndex)     {
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[filt tree mdl ]  ", "getting value at column "
                + columnIndex + "...");
        // A null node yields null before any cast; a node whose user object is null also yields
        // null, below.
        if (object == null) {
            return null;
        }
        FilterableTreeNode expNode = (FilterableTreeNode)object;
        ExpressionNodeData nodeValue = (ExpressionNodeData) expNode.getUserObject();
        
        if (nodeValue != null) {
            
            // The node column returns the FilterableTreeNode itself rather than a string.
            if (columnIndex == nodeColumn) {
                return expNode;
            }
            
            if (columnIndex == valueColumn) {
                // Only nodes of type 15 show a value: the type of the expression's left operand,
                // as text from Operand.operandTypeToString. All other node types show an empty
                // string.
                if (nodeValue.getNodeType() == 15) {
                    return Operand.operandTypeToString(nodeValue.getExpression().getLeftOperand().getType());
                }
                return "";
            }
            // Columns other than the node and value columns fall back to the superclass lookup.
            return super.getFieldValue(object, columnIndex);
        } else {
            return null;
        }
    }
    
    @Override
  public int[] getPreferredWidths() {
    return CStyleUtils.scaleSizeArray(AppSettings.scaleX, minWidths[index]);
  }

  @Override
  public int[] getMinimumWidths() {
    return CStyleUtils.scaleSizeArray(AppSettings.scaleX, preferredWidths[index]);
  }

  @Override
  public int[] getMaximumWidths() {
    return CStyleUtils.scaleSizeArray(AppSettings.scaleX, maxWidths[index]);
  }
  
  @Override
  public Class[] getRendererClasses() {
   return defaultColumnClasses[index];
  }
  
  @Override
  public Class[] getEditorClasses() {
      return defaultEditorClasses[index];
  }
}
