/*
 * Tree-table model for user nodes whose columns depend on a short type. The type is the row index
 * into parallel static tables of tree keys, getter names, defaults, types, widths, renderers and
 * editors. The constructor hands its row to BeanTreeTableModel and then maps the type to column
 * roles. getFieldValue answers those role columns from the node's UserNodeData and leaves the rest
 * to the superclass. Every table has 11 rows, so type must be 0 to 10; any other value throws
 * ArrayIndexOutOfBoundsException in the constructor.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class UserTreeTableModel extends BeanTreeTableModel implements ImportTask {

   /**
    * Unlike the other tables, this is an instance field built from localized terms for each model.
    * Instance initializers run after the superclass constructor, so the titles cannot be passed to
    * super. They are ready by the time setColumnNames is called.
    */
   private final String[][] columnTitles = {
      { AppContext.localization.getTerm("element.Users"), "", "" },
      { AppContext.localization.getTerm("element.Users"), "" },
      { AppContext.localization.getTerm("element.Users"), "" },
      { AppContext.localization.getTerm("element.Users"), AppContext.localization.getTerm("label.Email"), "" },
      { AppContext.localization.getTerm("element.Users"), "" },
      { AppContext.localization.getTerm("element.Users"), "" },
      { AppContext.localization.getTerm("element.Users"), AppContext.localization.getTerm("label.Email"), "" },
      { AppContext.localization.getTerm("element.Users"), AppContext.localization.getTerm("label.Email"), "" },
      { AppContext.localization.getTerm("element.Users"), AppContext.localization.getTerm("label.Email"), "" },
      { AppContext.localization.getTerm("element.Users"), "", AppContext.localization.getTerm("label.Availability"), },
      { AppContext.localization.getTerm("element.Users"), "", AppContext.localization.getTerm("label.Availability"), },
   };

   /**
    * For each type, the rows here and in every other table have matching lengths
    * (3,2,2,3,2,2,3,3,3,3,3), because each table gives one entry per column. A new type needs a
    * row of that length in all of them.
    */
   private static final String[][] columnTreeKeys = {
      {      ""    ,  "SELECT_TREE"    ,  "USER_NB_TREE"    },
      {      ""    ,  "SELECT_TREE"    },
      {      ""    ,  "SELECT_TREE"    },
      {      ""    ,      ""     ,  "SELECT_TREE" },
      {      ""    ,  "SELECT_TREE"    },
      {      ""    ,  "USER_NB_TREE"    },
      {      ""    ,      ""     ,  "SELECT_TREE"    },
      {      ""    ,      ""     ,  "SELECT_TREE"    },
      {      ""    ,      ""     ,  "SELECT_TREE" },
      {      ""    ,  "SELECT_TREE"    ,      ""     },
      {      ""    ,  "SELECT_TREE"    ,      ""     },
   };

   /**
    * The empty getter names in types 6 to 8 sit on column 2, which getFieldValue answers itself as
    * the label or blank column.
    */
   private static final String[][] columnGetterNames = {
      {   "getString"   ,   "getBoolean"      ,   "getInt"   },
      {   "getString"   ,   "getBoolean"      },
      {   "getString"   ,   "getBoolean"      },
      {   "getString"   ,   "getString"      ,   "getBoolean"      },
      {   "getString"   ,   "getBoolean"      },
      {   "getString"   ,   "getInt"            },
      {   "getString"   ,   "getString"      ,   ""},
      {   "getString"   ,   "getString"      ,   ""},
      {   "getString"   ,   "getString"      ,   ""},
      {   "getString"   ,   "getBoolean"      ,   "getInt"   },
      {   "getString"   ,   "getBoolean"      ,   "getInt"   },
   };

   /**
    * Every default is the empty string.
    */
   private static final String[][] columnDefaults = {
      {   "",   "",   ""   },
      {   "",   ""       },
      {   "",   ""       },
      {   "",   "",   ""   },
      {   "",   ""       },
      {   "",   ""       },
      {   "",   "",   ""   },
      {   "",   "",   ""   },
      {   "",   "",   ""   },
      {   "",   "",   ""   },
      {   "",   "",   ""   },
   };

   /**
    * Protected, static and not final, so code in the package or in a subclass can replace these
    * types for all models at once.
    */
   protected static Class[][] columnTypes = {
      {   ColumnTypeMarker.class   ,   CheckBoxModel.class      ,   Integer.class},
      {   ColumnTypeMarker.class   ,   CheckBoxModel.class      },
      {   ColumnTypeMarker.class   ,   CheckBoxModel.class      },
      {   ColumnTypeMarker.class   ,   String.class      ,   CheckBoxModel.class},
      {   ColumnTypeMarker.class   ,   CheckBoxModel.class      },
      {   ColumnTypeMarker.class   ,   Integer.class      },
      {   ColumnTypeMarker.class   ,   String.class      ,   null},
      {   ColumnTypeMarker.class   ,   String.class      ,   null},
      {   ColumnTypeMarker.class   ,   String.class      ,   CheckBoxModel.class},
      {   ColumnTypeMarker.class   ,   CheckBoxModel.class      ,   ShortValueHolder4.class},
      {   ColumnTypeMarker.class   ,   CheckBoxModel.class      ,   ShortValueHolder4.class},
   };

   /**
    * The widths are unscaled; getPreferredWidths scales them, so type 3's 150, 110 and 22 grow
    * with scaleX.
    */
   private static final int[][] columnWidths = {
      {   150   ,   22   ,   28        },
      {   150   ,   22            },
      {   150   ,   22            },
      {   150   ,   110   ,   22        },
      {   150   ,   22            },
      {   150   ,   28            },
      {   150   ,   110   ,   22        },
      {   150   ,   110   ,   22        },
      {   150   ,   110   ,   22        },
      {   150   ,   22            ,   110   },
      {   150   ,   22            ,   110   },
   };

   private static final int[][] columnMinWidths = {
      {   18   ,   22   ,   18     },
      {   18   ,   22         },
      {   18   ,   22         },
      {   18   ,   10   ,   22     },
      {   18   ,   22         },
      {   18   ,   18         },
      {   18   ,   10   ,   22     },
      {   18   ,   10   ,   22     },
      {   18   ,   10   ,   22     },
      {   18   ,   22   ,   110   },
      {   18   ,   22   ,   110   },
   };

   private static final int[][] columnMaxWidths = {
      {   1700   ,   22   ,   50     },
      {   1700   ,   22         },
      {   1700   ,   22         },
      {   1700   ,   250,   22     },
      {   1700   ,   22         },
      {   1700   ,   50         },
      {   1700   ,   250,   22     },
      {   1700   ,   250,   22     },
      {   1700   ,   250,   22     },
      {   1700   ,   22   ,   110   },
      {   1700   ,   22   ,   110   },
   };

   /**
    * Renderer classes per column; column 0, the node column, has none in any type.
    */
   private static final Class[][] columnClasses4 = {
      {   null   ,   CheckboxCellRenderer.class           ,   StatsCellRenderer.class},
      {   null   ,   CheckboxCellRenderer.class           },
      {   null   ,   CheckboxTableRendererVariant.class   },
      {   null   ,   TreeNodeRenderer.class         ,   CheckboxCellRenderer.class},
      {   null   ,   ColumnRendererG.class         },
      {   null   ,   StatsCellRenderer.class       },
      {   null   ,   TreeNodeRenderer.class         ,   RadioCellRenderer.class},
      {   null   ,   TreeNodeRenderer.class         ,   RadioCellRenderer.class},
      {   null   ,   TreeNodeRenderer.class         ,   CheckboxCellRenderer.class},
      {   null   ,   CheckboxCellRenderer.class           ,   CheckEditor.class},
      {   null   ,   CheckboxCellRenderer.class           ,   CheckEditor.class},
   };

   /**
    * A null entry gives that column no editor class from this model.
    */
   private static final Class[][] columnEditorClasses = {
      {   null   ,   CheckBoxCellEditor.class      ,   null      },
      {   null   ,   CheckBoxCellEditor.class      },
      {   null   ,   CheckboxCellEditor2.class   },
      {   null   ,   null         ,   CheckboxCellEditor4.class},
      {   null   ,   CheckboxCellEditor.class   },
      {   null   ,   null         },
      {   null   ,   null         ,   ActionEditor.class},
      {   null   ,   null         ,   null      },
      {   null   ,   null         ,   null      },
      {   null   ,   CheckBoxCellEditor.class      ,   PercentCellEditor3.class},
      {   null   ,   null         ,   PercentCellEditor3.class},
   };


   /**
    * The type is kept so that the ImportTask methods can pick the same table rows later.
    */
   private final short type;

   // column where Node is stored
   public final int nodeColumn;

   // index of column to be left blank
   public final int blankColumn;

   /**
    * A role index of -1 means the type has no such column. No column index equals -1, so
    * getFieldValue never takes that branch.
    */
   public final int intColumn;
   public final int labelColumn;
   public final int nameColumn;
   public final int iconColumn;

   public UserTreeTableModel(short type) {
      super(columnTreeKeys[type], columnGetterNames[type], columnDefaults[type], columnTypes[type]);
      setColumnNames(columnTitles[type]);
      this.type = type;

      // nodeColumn is 0 for every type. The default covers type 0, the only row without a case:
      // node, blank, then user count. For type 5, column 1 holds the count; for types 9 and 10,
      // column 2 holds the fixed icon value.
      switch (type) {
      case 3:
      case 8:
         nodeColumn = 0;
         blankColumn = 2;
         intColumn = -1;
         labelColumn = -1;
         nameColumn = 1;
         iconColumn = -1;
         break;
      case 1:
      case 2:
      case 4:
         nodeColumn = 0;
         blankColumn = 1;
         intColumn = -1;
         labelColumn = -1;
         nameColumn = -1;
         iconColumn = -1;
         break;
      case 5:
         nodeColumn = 0;
         blankColumn = -1;
         intColumn = 1;
         labelColumn = -1;
         nameColumn = -1;
         iconColumn = -1;
         break;
      case 6:
      case 7:
         nodeColumn = 0;
         blankColumn = -1;
         intColumn = -1;
         labelColumn = 2;
         nameColumn = 1;
         iconColumn = -1;
         break;
      case 9:
      case 10:
         nodeColumn = 0;
         blankColumn = 1;
         intColumn = -1;
         labelColumn = -1;
         nameColumn = -1;
         iconColumn = 2;
         break;
      default:
         nodeColumn = 0;
         blankColumn = 1;
         intColumn = 2;
         labelColumn = -1;
         nameColumn = -1;
         iconColumn = -1;
         break;
      }
   }

   @Override
   public Object getFieldValue(Object modelNode/*FilterableTreeNode*/, int nthColumn) {
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[user tree mdl ]  ",
                        "getting value at column " + nthColumn + "...");

      // A null node, or a node without a user object, gives null for every column.
      if (modelNode == null) {
         return null;
      }

      FilterableTreeNode node = (FilterableTreeNode) modelNode;
      // The cast needs the user object to be a UserNodeData.
      UserNodeData user= (UserNodeData) node.getUserObject();
      if (user == null) return null;

      if (nthColumn == nodeColumn) {
         return node;
      }
      else if (nthColumn == blankColumn) {
         return null;
      }
      else if (nthColumn == intColumn) {
         // The user count is boxed into an Integer, which matches the Integer column type of types
         // 0 and 5.
         return new Integer(user.getNbUsers());
      }
      else if (nthColumn == labelColumn) {
         // Types 6 and 7 get an IntLabel with empty text that carries the user's active flag.
         return new IntLabel("", user.isActive());
      }
      else if (nthColumn == nameColumn) {
         return new String(user.getLabel());
      }
      else if (nthColumn == iconColumn) {
         // The icon column returns a holder of 100 every time, not a value taken from the user.
         ShortValueHolder4 icon = new ShortValueHolder4((short) 100);
         return icon;
      }
      else {
         // Other columns go to the superclass, which received the tree keys and getter names in
         // the constructor.
         return super.getFieldValue(modelNode, nthColumn);
      }
   }

   public int getNodeColumn() { return nodeColumn; }
   public int getIntColumn()  { return intColumn; }

   //-----------------------------------------------------
   //  implementation of ImportTask interface
   //-----------------------------------------------------

   @Override
   public int[] getPreferredWidths() {
      // Preferred widths scale by AppSettings.scaleX, while the minimum and maximum widths use
      // AppContext.scaleX.
      return CStyleUtils.scaleSizeArray(AppSettings.scaleX, columnWidths[type]);
   }

   @Override
   public int[] getMinimumWidths() {
      return CStyleUtils.scaleSizeArray(AppContext.scaleX, columnMinWidths[type]);
   }

   @Override
   public int[] getMaximumWidths() {
      return CStyleUtils.scaleSizeArray(AppContext.scaleX, columnMaxWidths[type]);
   }

   @Override
   public Class[] getRendererClasses() {
      // Returns the static row itself, so any change to the array affects every model of this
      // type.
      return columnClasses4[type];
   }

   @Override
   public Class[] getEditorClasses() {
      return columnEditorClasses[type];
   }
}
