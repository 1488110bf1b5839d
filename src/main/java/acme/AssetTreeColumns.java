/*
 * Describes the columns of a tree table of assets in five fixed layouts, chosen by a variant index
 * from 0 to 4. Each per-variant setting is one row in parallel static arrays. The tree name,
 * accessor, default and type rows go to the BeanTreeTableModel constructor, and the getters hand
 * out the width, renderer and editor rows. The constructor also maps the variant to column roles
 * (node, count, label, blank), and getFieldValue answers those roles from the row's AssetElement
 * before it falls back to the superclass.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class AssetTreeColumns extends BeanTreeTableModel implements ImportTask {
   /**
    * Header texts per variant, one entry per column, so variant 3 has one and the others two. As
    * an instance field it is read only after super returns.
    */
   private final String[][] headerLabels = new String[][]{{AppContext.localization.getTerm("element.Assets"), ""}, {AppContext.localization.getTerm("element.Assets"), ""}, {AppContext.localization.getTerm("element.Assets"), ""}, {AppContext.localization.getTerm("element.Assets")}, {AppContext.localization.getTerm("element.Assets"), ""}};
   /**
    * These rows must be static: the super call reads them before instance fields are initialized.
    */
   private static final String[][] treeNames = new String[][]{{"", "ASSET_NB_TREE"}, {"", "SELECT_TREE"}, {"", "SELECT_TREE"}, {""}, {"", "SELECT_TREE"}};
   private static final String[][] accessorMethodNames = new String[][]{{"getString", "getInt"}, {"getString", "getBoolean"}, {"getString", "getBoolean"}, {"getString"}, {"getString", "getBoolean"}};
   private static final String[][] defaultValues = new String[][]{{"", ""}, {"", ""}, {"", ""}, {""}, {"", ""}};
   protected static Class[][] columnTypes = new Class[][]{{ColumnTypeMarker.class, Integer.class}, {ColumnTypeMarker.class, null}, {ColumnTypeMarker.class, CheckBoxModel.class}, {ColumnTypeMarker.class}, {ColumnTypeMarker.class, CheckBoxModel.class}};
   /**
    * Unscaled widths, with column 0 the tree column in every variant. The getters scale a row on
    * each call.
    */
   private static final int[][] preferredSizes = new int[][]{{150, 28}, {150, 22}, {150, 22}, {150}, {150, 22}};
   private static final int[][] minimumSizes = new int[][]{{18, 18}, {18, 22}, {18, 22}, {18}, {18, 22}};
   private static final int[][] maximumSizes = new int[][]{{1700, 50}, {1700, 22}, {1700, 22}, {1700}, {1700, 22}};
   private static final Class[][] editorClasses = new Class[][]{{null, StatsCellRenderer13.class}, {null, RadioCellRenderer.class}, {null, CheckboxTableRendererVariant.class}, {null}, {null, CheckboxRenderer.class}};
   private static final Class[][] rendererClasses = new Class[][]{{null, null}, {null, ActionEditor.class}, {null, CheckboxCellEditor2.class}, {null}, {null, CheckBoxCellEditor.class}};
   private final short variant;
   public final int nodeColumn;
   public final int countColumn;
   public final int labelColumn;
   public final int blankColumn;

   /**
    * paramShort must be between 0 and 4, because it indexes the static arrays and any other value
    * throws ArrayIndexOutOfBoundsException in the super call. Variant 0 takes the default branch
    * below.
    */
   public AssetTreeColumns(short paramShort) {
      super(treeNames[paramShort], accessorMethodNames[paramShort], defaultValues[paramShort], columnTypes[paramShort]);
      this.setColumnNames(this.headerLabels[paramShort]);
      this.variant = paramShort;
      // Column 0 holds the tree node in every branch. A value of -1 marks a role the variant
      // lacks, and no real column index matches it.
      switch(this.variant) {
         case 1:
            this.nodeColumn = 0;
            this.countColumn = -1;
            this.labelColumn = 1;
            this.blankColumn = -1;
            break;
         case 2:
            this.nodeColumn = 0;
            this.countColumn = -1;
            this.labelColumn = -1;
            this.blankColumn = 1;
            break;
         case 3:
            this.nodeColumn = 0;
            this.countColumn = -1;
            this.labelColumn = -1;
            this.blankColumn = -1;
            break;
         case 4:
            this.nodeColumn = 0;
            this.countColumn = -1;
            this.labelColumn = -1;
            this.blankColumn = 1;
            break;
         default:
            this.nodeColumn = 0;
            this.countColumn = 1;
            this.labelColumn = -1;
            this.blankColumn = -1;
      }

   }

   @Override
   public Object getFieldValue(Object paramObject, int paramInt) {
	   CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[ass tree mdl  ]  ", "getting value at column " + paramInt + "...");
	      if (paramObject == null) {
	         return null;
	      } else {
	         FilterableTreeNode treeNode = (FilterableTreeNode)paramObject;
	         AssetElement asset = (AssetElement)treeNode.getUserObject();
	         if (asset != null) {
	            if (paramInt == this.nodeColumn) {
	               return treeNode;
	            } else if (paramInt == this.countColumn) {
	               return new Integer(asset.getCount());
	            } else if (paramInt == this.labelColumn) {
	               return new IntLabel("", asset.getChoiceState());
	            } else if (paramInt == this.blankColumn) {
	               return null;
	            } else {
	               return super.getFieldValue(paramObject, paramInt);
	            }
	         } else {
	            return null;
	         }
	      }
   }

   public int getNodeColumn() {
      return this.nodeColumn;
   }

   public int getCountColumn() {
      return this.countColumn;
   }

   @Override
   public int[] getPreferredWidths() {
      return CStyleUtils.scaleSizeArray(AppContext.scaleX, preferredSizes[this.variant]);
   }

   @Override
   public int[] getMinimumWidths() {
      return CStyleUtils.scaleSizeArray(AppContext.scaleX, minimumSizes[this.variant]);
   }

   @Override
   public int[] getMaximumWidths() {
      return CStyleUtils.scaleSizeArray(AppContext.scaleX, maximumSizes[this.variant]);
   }

   @Override
   public Class[] getRendererClasses() {
      return editorClasses[this.variant];
   }

   @Override
   public Class[] getEditorClasses() {
      return rendererClasses[this.variant];
   }
}
