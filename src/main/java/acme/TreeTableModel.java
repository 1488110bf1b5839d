/*
 * Tree-table model for AgentNodeData nodes whose column layout is picked by a short type from 0 to
 * 8. The type selects one row from each static table and from the localized labels. The
 * constructor then sets public column indexes for that layout, using -1 for columns the layout
 * lacks. getFieldValue compares the requested column with those indexes in a fixed order and
 * returns a value built from the node's data.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class TreeTableModel
       extends BeanTreeTableModel
       implements
          ImportTask
{

   /**
    * type must be 0 to 8; any other value throws ArrayIndexOutOfBoundsException at the super call,
    * before any field is set.
    */
   public TreeTableModel(short type)
   {
      // The four rows go to the superclass together and their lengths must agree; type 4, for
      // example, passes five keys, five accessor names, five defaults and five classes.
      super(keys[type], accessorNames[type], defaults[type], columnClasses8[type]);
      // labels is an instance field, so its initializer has already run when this line executes,
      // and it looks up every localized term again for each new model.
      setColumnNames(labels[type]);

      this.type = type;

      // Each column field must fit the row length of the tables. An index of -1 means the layout
      // has no such column; any other index must be below the row length, so at most 2 for a
      // three-column type.
      switch(type)
      {
         // Types 1 to 3 have three columns: node, name, and a blank column whose value is always
         // null.
         case 1:
         case 2:
         case 3:

            nodeColumn = 0; nameColumn = 1; blankColumn = 2;
            syncColumn = -1; detailColumn = -1;
            countColumn = -1;
            infoColumn = -1;
            break;

         // Types 4 and 5 add sync at 3 and detail at 4 to the three base columns. That makes five
         // columns, matching the five-entry table rows.
         case 4:
         case 5:

            nodeColumn = 0; nameColumn = 1; blankColumn = 2;
            syncColumn = 3; detailColumn = 4;
            countColumn = -1;
            infoColumn = -1;
            break;

         // Type 6 has no blank column; column 2 holds the agent count instead.
         case 6:

            nodeColumn = 0; nameColumn = 1; blankColumn = -1;
            syncColumn = -1; detailColumn = -1;
            countColumn = 2;
            infoColumn = -1;
            break;

         // Types 7 and 8 use column 2 for an IntLabel built from the choice state, drawn by
         // RadioCellRenderer.
         case 7:
         case 8:

            nodeColumn = 0; nameColumn = 1; blankColumn = -1;
            syncColumn = -1; detailColumn = -1;
            countColumn = -1;
            infoColumn = 2;
            break;

         // Reached only by type 0, the one remaining index the tables accept. It has four columns,
         // with the count at 3.
         default:

            nodeColumn = 0; nameColumn = 1; blankColumn = 2;
            syncColumn = -1; detailColumn = -1;
            countColumn = 3;
            infoColumn = -1;
      }
   }

   public Object getFieldValue(Object node, int column)
   {
      CTraceUtils.trace((short) 4,
                        AppContext.traceLevel,
                        true,
                        "[agnt tree mdl ]  ",
                        "getting value at column " + column
                        + "...");

      // A null node returns null before any cast.
      if(node == null)
      {
         return(null);
      }

      // A non-null node must be a FilterableTreeNode whose user object is AgentNodeData, otherwise
      // a ClassCastException is thrown.
      FilterableTreeNode currentNode = (FilterableTreeNode)node;
      AgentNodeData data = (AgentNodeData)currentNode.getUserObject();

      if(data != null)
      {
         //   deal with cases in which the selection/typeicon/tooltip
         //      column is requested

         if(column == nodeColumn)
         {
            // The node column returns the tree node itself rather than a field of its data.
            return(node);
         }

         // Checks run in this fixed order. Unused columns are -1 and column numbers are not
         // negative, so an absent column never matches. For type 6, column 2 passes the node,
         // name, blank, sync and detail checks and matches countColumn.
         if(column == nameColumn)
         {
            return(data.getOs());
         }

         // The blank column returns null without asking the superclass.
         if(column == blankColumn)
         {
            return(null);
         }

         // The sync column returns a new holder with the fixed value 3 for every node, not a value
         // taken from data.
         if(column == syncColumn)
         {
            return(new ShortValueHolder
                   ((short) 3));
         }

         // The detail column wraps the node's synchronization value in a new ShortValueHolder2.
         if(column == detailColumn)
         {
            return(new ShortValueHolder2(data.getSynchronization()));
         }

         // Boxes the agent count as an Integer, matching the Integer column class that types 0 and
         // 6 declare there.
         if(column == countColumn)
         {
            return(new Integer(data.getNbAgents()));
         }
         
         // The info column returns an IntLabel with empty text and the node's choice state.
         if(column == infoColumn)
         {
            return(new IntLabel("", data.getChoiceState()));
         }

         else
         {
            // For every type the column fields cover all table columns, so only a column number
            // outside that range reaches the superclass.
            return(super.getFieldValue(node, column));
         }
      }

      // A node whose user object is null gives null.
      return(null);
   }

   /**
    * Column that holds the tree node itself; 0 for every type.
    */
   public int getNodeColumn()
   {
      return(nodeColumn);
   }
   
   /**
    * Column that holds the agent count: 3 for type 0, 2 for type 6 and -1 for every other type.
    */
   public int getCountColumn()
   {
      return(countColumn);
   }


   // ----------- cell column attribute methods ------------------------

   public int[] getPreferredWidths()
   {
      // Passes this type's width row and AppSettings.scaleX to CStyleUtils.scaleSizeArray; type 4
      // starts from 150, 20, 22, 60, 80 before scaling. The minimum and maximum getters work the
      // same way.
      return(CStyleUtils.scaleSizeArray(AppSettings.scaleX, preferredWidths[type]));
   }

   public int[] getMinimumWidths()
   {
      return(CStyleUtils.scaleSizeArray(AppSettings.scaleX, minWidths[type]));
   }

   public int[] getMaximumWidths()
   {
      return(CStyleUtils.scaleSizeArray(AppSettings.scaleX, maxWidths[type]));
   }

   /**
    * Returns the shared static row for this type itself; column 0 has no renderer class in any
    * row.
    */
   public Class[] getRendererClasses()
   {
      return(renderers[type]);
   }

   /**
    * Returns the shared editor row for this type; a null entry gives no editor class for that
    * column.
    */
   public Class[] getEditorClasses()
   {
      return(editors[type]);
   }   

   /**
    * One row of column headers per type. The first two headers of every row are the localized
    * Agents and Os terms and the third is empty. Types 4 and 5 add Instances and Synchronization,
    * and type 0 adds a fourth empty header.
    */
   private final String[][] labels
      = { {AppSettings.localization.getTerm("element.Agents"),
                     AppSettings.localization.getTerm("label.Os"),
                     "",
                     ""},
          {AppSettings.localization.getTerm("element.Agents"),
                   AppSettings.localization.getTerm("label.Os"),
                   ""},
          {AppSettings.localization.getTerm("element.Agents"),
           AppSettings.localization.getTerm("label.Os"),
           ""},
          {AppSettings.localization.getTerm("element.Agents"),
          AppSettings.localization.getTerm("label.Os"),
          ""},
          {AppSettings.localization.getTerm("element.Agents"),
            AppSettings.localization.getTerm("label.Os"),
            "",
          AppSettings.localization.getTerm("element.Instances"),
          AppSettings.localization.getTerm("label.Synchronization")},
          {AppSettings.localization.getTerm("element.Agents"),
              AppSettings.localization.getTerm("label.Os"),
              "",
          AppSettings.localization.getTerm("element.Instances"),
          AppSettings.localization.getTerm("label.Synchronization")},
          {AppSettings.localization.getTerm("element.Agents"),
           AppSettings.localization.getTerm("label.Os"),
           ""},
          {AppSettings.localization.getTerm("element.Agents"),
          AppSettings.localization.getTerm("label.Os"),
          ""},   
          {AppSettings.localization.getTerm("element.Agents"),
          AppSettings.localization.getTerm("label.Os"),
          ""}          
   };


   /**
    * Selects the row of each per-type table in the width, renderer and editor getters.
    */
   private final short type;

   /**
    * Handed to the superclass by row. SELECT_TREE sits at column 2 in most layouts, and
    * AGENT_NB_TREE sits at the count column of types 0 and 6.
    */
   private static final String [][] keys
           = {   {"",
                  "",
                  "SELECT_TREE",
                  "AGENT_NB_TREE"},
                 {"",
                  "",
                  "SELECT_TREE"},
                 {"",
                  "",
                  "SELECT_TREE"},
                 {"",
                  "",
                  "SELECT_TREE"},
                { "",
                  "",
                  "SELECT_TREE",
                  "",
                  ""},
                { "",
                  "",
                  "SELECT_TREE",
                  "",
                  ""},
                { "",
                  "",
                  "AGENT_NB_TREE"},
                { "",
                  "",
                  "SELECT_TREE"},
                { "",
                  "",
                  "SELECT_TREE"},                 
              };
   /**
    * Aligned with keys: getBoolean appears wherever the key is SELECT_TREE, and getInt wherever it
    * is AGENT_NB_TREE and also at column 3 of types 4 and 5.
    */
   private static final String [][] accessorNames
                                = {  {"getString",
                                        "getString",
                                        "getBoolean",
                                        "getInt"},
                                     {"getString",
                                        "getString",
                                        "getBoolean"},
                                     {"getString",
                                        "getString",
                                        "getBoolean"},
                                     {"getString",
                                        "getString",
                                        "getBoolean"},
                                     {"getString",
                                        "getString",
                                        "getBoolean",
                                        "getInt",
                                        "getString"},
                                     {"getString",
                                        "getString",
                                        "getBoolean",
                                        "getInt",
                                        "getString"},
                                     {"getString", "getString", "getInt"},
                                    {"getString", "getString", "getBoolean"},
                                    {"getString", "getString", "getBoolean"},
          
                                  };
   /**
    * Every default is an empty string, with row lengths matching the other tables.
    */
   private static final String [][] defaults
                            = {   {"", "", "", ""},
                                  {"", "", ""},
                                  {"", "", ""},
                                  {"", "", ""},
                                  {"", "", "", "", ""},
                                  {"", "", "", "", ""},
                                  {"", "", ""},
                                  {"", "", ""},
                                  {"", "", ""},
                            };

   /**
    * Static and not final, so one array is shared by every instance and handed row by row to the
    * superclass. Types 7 and 8 give no class for column 2.
    */
   protected static Class [][] columnClasses8 =
  {
    {ColumnTypeMarker.class, java.lang.String.class,
     acme.CheckBoxModel.class, java.lang.Integer.class},
    {ColumnTypeMarker.class, java.lang.String.class,
           acme.CheckBoxModel.class},
    {ColumnTypeMarker.class, java.lang.String.class,
      acme.CheckBoxModel.class},
    {ColumnTypeMarker.class, java.lang.String.class,
      acme.CheckBoxModel.class},
    {ColumnTypeMarker.class, java.lang.String.class,
     acme.CheckBoxModel.class, acme.ShortValueHolder.class, acme.ShortValueHolder2.class},
    {ColumnTypeMarker.class, java.lang.String.class,
       acme.CheckBoxModel.class, acme.ShortValueHolder.class, acme.ShortValueHolder2.class},
    {ColumnTypeMarker.class, java.lang.String.class, java.lang.Integer.class},
    {ColumnTypeMarker.class, java.lang.String.class, null},
    {ColumnTypeMarker.class, java.lang.String.class, null},
  };
  

   /**
    * Unscaled preferred widths by type and column; the node column is widest, at 150 against 20
    * for the name column.
    */
   private static final int[][] preferredWidths
                                    = {  {150, 20, 22, 28},
                                         {150, 20, 22},
                                         {150, 20, 22},
                                         {150, 20, 22},
                                         {150, 20, 22, 60, 80},
                                         {150, 20, 22, 60, 80},
                                         {150, 20, 28},
                                         {150, 20, 22},
                                         {150, 20, 22},
                                      };


   private static final int[][] minWidths  = { {18, 10, 22, 18},
                                               {18, 10, 22},
                                               {18, 10, 22},
                                               {18, 10, 22},
                                               {18, 10, 22, 60, 30},
                                               {18, 10, 22, 60, 30},
                                               {18, 10, 18},
                                               {18, 10, 22},
                                               {18, 10, 22},
                                            };


   /**
    * In every type except 6, column 2 has minimum, preferred and maximum widths all equal to 22,
    * so it keeps one width.
    */
   private static final int[][] maxWidths
                                = {  {1700, 100, 22, 50},
                                     {1700, 100, 22},
                                     {1700, 100, 22},
                                     {1700, 100, 22},
                                     {1700, 100, 22, 60, 200},
                                     {1700, 100, 22, 60, 200},
                                     {1700, 100, 50},
                                     {1700, 100, 22},
                                     {1700, 100, 22},
                                  };

   /**
    * Set once in the constructor switch; -1 marks a column the layout does not have.
    */
   public final int nodeColumn,
                    nameColumn,
                    blankColumn,
                    syncColumn,
                    detailColumn,
                    countColumn,
                    infoColumn;

   /**
    * Renderer classes by type and column. Column 0 is null in every row, and type 3 uses
    * CheckboxTableRendererVariant instead of CheckboxCellRenderer for column 2.
    */
   private static final Class[][] renderers
                          = {  { null,
                                  StringCellRenderer.class,
                                  CheckboxCellRenderer.class,
                                  StringCellRenderer.class},
                               { null,
                                  StringCellRenderer.class,
                                  CheckboxCellRenderer.class},
                               { null,
                                  StringCellRenderer.class,
                                  CheckboxCellRenderer.class},
                               { null,
                                  StringCellRenderer.class,
                                  CheckboxTableRendererVariant.class},
                               {   null,
                                   StringCellRenderer.class,
                                   CheckboxCellRenderer.class,
                                   acme.BoundCellRenderer.class,
                                   acme.PercentCellRenderer.class},
                               {   null,
                                   StringCellRenderer.class,
                                   CheckboxCellRenderer.class,
                                   acme.BoundCellRenderer.class,
                                   acme.PercentCellRenderer.class},
                               {   null,
                                   StringCellRenderer.class,
                                   StringCellRenderer.class},
                               {   null,
                                   StringCellRenderer.class,
                                   RadioCellRenderer.class},
                               {   null,
                                   StringCellRenderer.class,
                                   RadioCellRenderer.class},
                            };
   
   /**
    * Editor classes by type and column, with null where no editor class is given. Column 2 gets
    * CheckBoxCellEditor for types 0, 2 and 5, CheckboxCellEditor2 for type 3 and ActionEditor for
    * type 7.
    */
   private static final Class[][] editors
                      = {   {null, null, CheckBoxCellEditor.class, null},
                            {null, null, null},
                            {null, null, CheckBoxCellEditor.class},
                            {null, null, CheckboxCellEditor2.class},
                            {null, null, null, null},
                            {null, null, CheckBoxCellEditor.class, NodeValueCellEditor.class, acme.BoundNodeCellEditor.class},
                            {null, null, null},
                            {null, null, acme.ActionEditor.class},
                            {null, null, null},
                        };
}
