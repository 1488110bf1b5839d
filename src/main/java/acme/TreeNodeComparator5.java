/*
 * Orders defect tree nodes by label on the node column or by defect count on the editor column,
 * negating the result when descending; sortColumn starts at 0 and ascending at true.
 */
package acme;

public class TreeNodeComparator5 implements ImportTask, NodeComparator4 {

    private int sortColumn;

    private boolean ascending;

    private final ColumnLayout columns;

    public TreeNodeComparator5(ColumnLayout argColumns) {
        columns = argColumns;
        sortColumn = 0;
        ascending = true;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        DefectTreeNode data1 = (DefectTreeNode) ((FilterableTreeNode) obj1).getUserObject();
        DefectTreeNode data2 = (DefectTreeNode) ((FilterableTreeNode) obj2).getUserObject();
        int result = 0;

        if (sortColumn == columns.getNodeColumn()) {
            result = data1.toString().compareTo(data2.toString());
        } else if (sortColumn == columns.getEditorColumn()) {
            // A higher count sorts first when ascending: counts 5 and 2 give -1. Any other column
            // yields 0.
            result = (data1.getDefectCount() >= data2.getDefectCount()) ? (data1.getDefectCount() == data2.getDefectCount() ? 0 : -1) : 1;
        }
        return (ascending ? result : -result);
    }
}
