/*
 * Describes the columns of test tree tables in twenty numbered layouts and reads each cell's value
 * from a tree node. Static two-dimensional tables hold one row per layout, with its tree names,
 * getter and setter names, value classes, unscaled widths and editor and renderer classes. The
 * one-argument constructor picks row type from each table and hands them to the full constructor.
 * That constructor passes the first four to BeanTreeTableModel, sets localized header titles, and
 * gives every column role an index, or -1 where the layout lacks that role. getFieldValue turns a
 * column index back into a role and reads that value from the node's TestNode, while the width
 * getters scale the stored rows by AppContext.scaleX.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.type.descriptor.CSelfServiceDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * Each instance is fixed to one layout when it is built: its per-column arrays and role indices
 * are set once by the constructors, and the role fields are final, so a different layout needs a
 * new model.
 */
public class TestTreeTableModel extends BeanTreeTableModel implements ImportTask
	{
	/**
	 * Row t lists layout t's tree names, one entry per column, and entry j of row t in every
	 * static table here, and in headerTitles, describes the same column j. There are twenty rows,
	 * so the one-argument constructor accepts types 0 to 19 and throws
	 * ArrayIndexOutOfBoundsException otherwise. Adding or moving a column means editing that
	 * position in every table and shifting the matching role indices in the constructor's switch.
	 */
	public static String[][] treeNames = new String[][]
		{
		{ "", "SELECT_TREE", "FILTER_TREE", "TEST_NB_TREE", "TESTCASE_NB_TREE", "RESULTSUCCESS_TREE", "RESULTFAILURE_TREE", "RESULTNOTEXECUTED_TREE", "RESULTUNKNOWN_TREE", "RESULTINDEFINITE_TREE", "RESULTNOTEXECUTABLE_TREE" },
		{ "", "TYPE_TREE", "EXECUTABILITY_TREE", "PRIORITY_TREE", "TEST_NB_TREE", "TESTCASE_NB_TREE", "DEFECT_NB_TREE" },
		{ "" },
		{ "", "TYPE_TREE", "EXECUTABILITY_TREE", "PRIORITY_TREE", "SELECT_TREE", "FILTER_TREE" },
		{ "", "TYPE_TREE", "EXECUTABILITY_TREE", "PRIORITY_TREE", "SELFSERVICE_STATUS_TREE", "USER_TREE", "AGENT_TREE", "SELECT_TREE", "FILTER_TREE" },
		{ "", "", "WEIGHT_TREE", "SELECT_TREE", "FILTER_TREE" },
		{ "", "SELECT_TREE" },
		{ "", "", "" },
		{ "", "", "" },
		{ "", "SELECT_TREE" },
		{ "", "TYPE_TREE", "EXECUTABILITY_TREE", "PRIORITY_TREE", "", "", "", "" },
		{ "", "SELECT_TREE" },
		{ "", "DEFECT_NB_TREE", "TEST_NB_TREE", "TESTCASE_NB_TREE", "", "", "", "", "" },
		{ "", "DEFECT_NB_TREE", "TEST_NB_TREE", "TESTCASE_NB_TREE" },
		{ "", "", "", "" },
		{ "", "TYPE_TREE", "EXECUTABILITY_TREE", "PRIORITY_TREE", "", "TEST_NB_TREE", "TESTCASE_NB_TREE", "DEFECT_NB_TREE", ""},
		{ "", ""},
		{ "", ""},
		{ "", ""},
		{ "" }
		};
		
	/**
	 * Per-column getter names, parallel to treeNames and handed to BeanTreeTableModel by the super
	 * call; getFieldValue here does not consult them but picks values by role index. Column 0 is
	 * getString in every row except row 19, whose only entry is empty.
	 */
	public static String[][] getterNames = new String[][]
		{
		{ "getString", "getBoolean", "getBoolean", "getInt", "getInt", "getInt", "getInt", "getInt", "getInt", "getInt", "getInt" },
		{ "getString", "getInt", "getShort", "getShort", "getInt", "getInt", "getInt" },
		{ "getString" },
		{ "getString", "getInt", "getShort", "getShort", "getBoolean", "getBoolean" },
		{ "getString", "getInt", "getShort", "getShort", "getString", "getString", "getString", "getBoolean", "getBoolean" },
		{ "getString", "getBoolean", "getInt", "getBoolean", "getBoolean" },
		{ "getString", "getBoolean" },
		{ "getString", "", "" },
		{ "getString", "", "" },
		{ "getString", "getBoolean" },
		{ "getString", "getInt", "getShort", "getShort", "getInt", "getInt", "getInt", "getInt" },
		{ "getString", "getBoolean" },
		{ "getString", "getInt", "getInt", "getInt", "getInt", "getInt", "getInt", "getInt", "getInt" },
		{ "getString", "getInt", "getInt", "getInt" },
		{ "getString", "getInt", "", "" },
		{ "getString", "getInt", "getShort", "getShort", "getBoolean", "getInt", "getInt", "getInt", "getInt"},
		{ "getString", "" },
		{ "getString", "" },
		{ "getString", "" },
		{ "" }
		};
		
	/**
	 * Setter names parallel to treeNames; every entry in every row is an empty string, so each
	 * layout passes a row of blanks to the superclass.
	 */
	public static String[][] setterNames = new String[][]
		{
		{ "", "", "", "", "", "", "", "", "", "", "" },
		{ "", "", "", "", "", "", "" },
		{ "" },
		{ "", "", "", "", "", "" },
		{ "", "", "", "", "", "", "", "", "" },
		{ "", "", "", "", "" },
		{ "", "" },
		{ "", "", "" },
		{ "", "", "" },
		{ "", "" },
		{ "", "", "", "", "", "", "", "" },
		{ "", "" },
		{ "", "", "", "", "", "", "", "", "" },
		{ "", "", "", "" },
		{ "", "", "", "" },
		{ "", "", "", "", "", "", "", "", "" },
		{ "", ""},
		{ "", ""},
		{ "", ""},
		{ "" }
		};
		
	/**
	 * Value class of each column, parallel to treeNames and passed to the superclass. Column 0 is
	 * ColumnTypeMarker in every row, and it is the column where getFieldValue returns the tree
	 * node itself, since every layout sets nodeColumn to 0.
	 */
	public static Class[][] columnClasses = new Class[][]
		{
		{ ColumnTypeMarker.class, BooleanValueType.class, BooleanValueType.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class },
		{ ColumnTypeMarker.class, Integer.class, Short.class, Short.class, Integer.class, Integer.class, Integer.class },
		{ ColumnTypeMarker.class },
		{ ColumnTypeMarker.class, Integer.class, Short.class, Short.class, BooleanValueType.class, BooleanValueType.class },
		{ ColumnTypeMarker.class, Integer.class, Short.class, Short.class, CSelfServiceDescriptor.class, CSelfServiceDescriptor.class, CSelfServiceDescriptor.class,  BooleanValueType.class, BooleanValueType.class },
		{ ColumnTypeMarker.class, Boolean.class, Integer.class, BooleanValueType.class, BooleanValueType.class },
		{ ColumnTypeMarker.class, null },
		{ ColumnTypeMarker.class, BooleanValue.class, StatusFlagValue.class },
		{ ColumnTypeMarker.class, BooleanValue.class, StatusFlagValue.class },
		{ ColumnTypeMarker.class, BooleanValueType.class },
		{ ColumnTypeMarker.class, Integer.class, Short.class, Short.class, Integer.class, Integer.class, Integer.class, Integer.class },
		{ ColumnTypeMarker.class, BooleanValueType.class },
		{ ColumnTypeMarker.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class },
		{ ColumnTypeMarker.class, Integer.class, Integer.class, Integer.class },
		{ ColumnTypeMarker.class, Short.class, IconValueType.class, TextStatusType.class },
		{ ColumnTypeMarker.class, Integer.class, Short.class, Short.class, BooleanValue.class, Integer.class, Integer.class, Integer.class, Short.class},
		{ ColumnTypeMarker.class, ColoredCountValue.class  },
		{ ColumnTypeMarker.class, ColoredCountValue.class  },
		{ ColumnTypeMarker.class, ColoredCountValue.class  },
		{ ColumnTypeMarker.class },
		};
		
	/**
	 * These widths are unscaled. getPreferredWidths, getMaximumWidths and getMinimumWidths multiply
	 * them by AppContext.scaleX before returning them.
	 */
	public static int[][] preferredWidths = new int[][]
		{
		{ 150, 22, 22, 28, 28, 28, 28, 28, 28, 28, 28 },
		{ 150, 32, 32, 32, 28, 28, 28 },
		{ 150 },
		{ 150, 32, 32, 32, 22, 22 },
		{ 150, 32, 32, 32, 50, 50, 50, 22, 22 },
		{ 150, 56, 17, 22, 22 },
		{ 150, 22 },
		{ 150, 18, 18 },
		{ 150, 18, 18 },
		{ 150, 22 },
		{ 150, 32, 32, 32, 80, 50, 80, 50 },
		{ 150, 22 },
		{ 150, 28, 38, 38, 38, 38, 38, 38, 38, },
		{ 150, 28, 38, 38 },
		{ 150, 18, 25, 20},
		{ 150, 32, 32, 32, 18, 28, 28, 28, 18},
		{ 150, 200},
		{ 150, 200},
		{ 150, 200},
		{ 150 }
		};
		
	/**
	 * Unscaled minimum widths, one per column like preferredWidths; getMinimumWidths scales them.
	 * In layout 4, columns 4 to 6 may shrink to 10, while their preferred width is 50 and their
	 * maximum 500.
	 */
	public static int[][] minWidths = new int[][]
		{
		{ 18, 22, 22, 18, 18, 18, 18, 18, 18, 18, 18 },
		{ 18, 32, 32, 32, 18, 18, 18 },
		{ 18 },
		{ 18, 32, 32, 32, 22, 22 },
		{ 18, 32, 32, 32, 10, 10, 10, 22, 22 },
		{ 18, 20, 17, 22, 22 },
		{ 18, 22 },
		{ 18, 18, 18 },
		{ 18, 18, 18 },
		{ 18, 22 },
		{ 18, 32, 32, 32, 32, 10, 32, 10 },
		{ 18, 22 },
		{ 18, 18, 38, 38, 38, 38, 38, 38, 38 },
		{ 18, 18, 38, 38 },
		{ 18, 18, 22, 22 },
		{ 18, 32, 32, 32, 18, 18, 18, 18, 18 },
		{ 18, 50},
		{ 18, 50},
		{ 18, 50},
		{ 18 }
		};
		
	/**
	 * Unscaled maximum widths. Column 0 allows up to 1700 in every layout, while some columns
	 * repeat one value in all three width tables, as with the 22 of layout 0's columns 1 and 2,
	 * where minimum, preferred and maximum agree.
	 */
	public static int[][] maxWidths = new int[][]
		{
		{ 1700, 22, 22, 50, 50, 50, 50, 50, 50, 50, 50 },
		{ 1700, 32, 32, 32, 50, 50, 50 },
		{ 1700 },
		{ 1700, 32, 32, 32, 22, 22 },
		{ 1700, 32, 32, 32, 500, 500, 500, 22, 22},
		{ 1700, 150, 17, 22, 22 },
		{ 1700, 22 },
		{ 1700, 18, 18 },
		{ 1700, 18, 18 },
		{ 1700, 22 },
		{ 1700, 32, 32, 32, 300, 500, 300, 500 },
		{ 1700, 22 },
		{ 1700, 50, 38, 38, 38, 38, 38, 38, 38, },
		{ 1700, 50, 38, 38 },
		{ 1700, 18, 400, 350},
		{ 1700, 32, 32, 32, 18, 50, 50, 50, 18 },
		{ 1700, 2000},
		{ 1700, 2000},
		{ 1700, 2000},
		{ 1700 }
		};
		
	/**
	 * getRendererClasses returns this table as it stands.
	 */
	public static Class[][] editorClasses = new Class[][]
		{
		{ null, CheckboxCellRenderer.class, BooleanRenderer.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class },
		{ null, ShortEditor.class, ShortRenderer.class, TypeEditor.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class },
		{ null },
		{ null, ShortEditor.class, ShortRenderer.class, TypeEditor.class, CheckboxCellRenderer.class, BooleanRenderer.class },
		{ null, ShortEditor.class, ShortRenderer.class, TypeEditor.class, ExecutabilityEditor.class, PriorityEditor.class, ResultEditor.class, CheckboxCellRenderer.class, BooleanRenderer.class },
		{ null, StringRenderer.class, TypeRenderer.class, CheckboxCellRenderer.class, BooleanRenderer.class },
		{ null, RadioCellRenderer.class },
		{ null, CountEditor.class, CountRenderer.class },
		{ null, CountEditor.class, CountRenderer.class },
		{ null, CheckboxCellRenderer.class },
		{ null, ShortEditor.class, ShortRenderer.class, TypeEditor.class, SummaryEditor.class, SummaryRenderer.class, SummaryEditor.class, SummaryRenderer.class },
		{ null, CheckboxTableRenderer.class },
		{ null, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class},
		{ null, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class},
		{ null, ProgressEditor.class, OwnerEditor.class, OwnerRenderer.class },
		{ null, ShortEditor.class, ShortRenderer.class, TypeEditor.class, CountEditor.class, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class, ProgressEditor.class},
		{ null, DescriptionEditor.class },
		{ null, LinkEditor.class },
		{ null, LinkEditor.class },
		{ null }
		};
		
	/**
	 * getEditorClasses returns this table as it stands.
	 */
	public static Class[][] rendererClasses = new Class[][]
		{
		{ null, CheckBoxCellEditor.class, null, null, null, null, null, null, null, null, null },
		{ null, null, null, null, null, null, null },
		{ null },
		{ null, null, null, null, CheckBoxCellEditor.class, null },
		{ null, null, null, null, null, null, null, CheckBoxCellEditor.class, null },
		{ null, null, null, CheckBoxCellEditor.class, null },
		{ null, ActionEditor.class },
		{ null, null, null },
		{ null, null, null },
		{ null, CheckBoxCellEditor.class },
		{ null, null, null, null, null, null, null, null },
		{ null, CheckboxCellEditor3.class },
		{ null, null, null, null, null, null, null, null, null },
		{ null, null, null, null },
		{ null, null, TamperResultEditor.class, ProgressRenderer.class },
		{ null, null, ShortRenderer.class, TypeEditor.class, null, StatsCellRenderer4.class, StatsCellRenderer4.class, StatsCellRenderer4.class, ProgressEditor.class},
		{ null, null },
		{ null, null },
		{ null, null },
		{ null }
		};

	/**
	 * Taken from the inherited columnNames field right after setColumnNames, so it holds whatever
	 * that call left there, the localized titles or the caller's names.
	 */
	public String[] headerNames;
	/**
	 * These nine fields store the very arrays given to the full constructor, not copies. With the
	 * one-argument constructor they are rows of the static tables, so writing into one, for
	 * example columnPreferredWidths[0] = 200, changes that layout for every model sharing the row.
	 */
	public String[] columnTreeNames;
	public String[] columnGetterNames;
	public String[] columnSetterNames;
	public Class[] columnTypeClasses;
	public int[] columnPreferredWidths;
	public int[] columnMinWidths;
	public int[] columnMaxWidths;
	public Class[] columnEditorClasses;
	public Class[] columnRendererClasses;

	/**
	 * Layout index the model was built with, the same index that selects rows from the static
	 * tables and the branch of the switch.
	 */
	private final short type;

	/**
	 * Each role field holds the column index where that value appears in this model's layout, or
	 * -1 when the layout has no such column; the constructor's switch assigns them and
	 * getFieldValue compares a requested column against them. nodeColumn is 0 in every case.
	 */
	public final int nodeColumn;
	/**
	 * Columns bound to nullColumn or nullColumnA to nullColumnD return null from getFieldValue,
	 * for example column 4 of layout 3.
	 */
	public final int nullColumn;
	public final int nameColumn;
	public final int defectsColumn;
	public final int testTypeColumn;
	public final int executabilityColumn;
	public final int priorityColumn;
	public final int testCountColumn;
	public final int testcaseCountColumn;
	public final int successCountColumn;
	public final int failureCountColumn;
	public final int notExecutedColumn;
	public final int notExecutableColumn;
	public final int unknownColumn;
	public final int indefiniteColumn;
	/**
	 * Holds 1 only in layout 6, where getFieldValue wraps the node's description in a
	 * DescriptionValue with an empty first argument.
	 */
	public final int descriptionColumn;
	public final int enabledColumn;
	public final int statusFlagColumn;
	public final int nullColumnA;
	public final int nullColumnB;
  /**
   * Holds 1 in layout 14 and 8 in layout 15; the value is the node's result boxed as Short.
   */
  public final int resultColumn;
  public final int nullColumnC;
  public final int nullColumnD;
  /**
   * The three id-list roles wrap the node's id collection in a ColoredCountValue with a fixed
   * short code per role: 10, 4 and 5 for defects, requirements and specifications.
   */
  public final int defectIdsColumn;
  public final int requirementIdsColumn;
  public final int specificationIdsColumn;
  /**
   * The author and developer roles and their progress partners read fields of the node's
   * assignment descriptor and give 0 when the node has none.
   */
  public final int authorColumn;
  public final int progressAuthColumn;
  public final int developerColumn;
  public final int progressDevColumn;
  /**
   * All three extra columns return the node's extra-results object as a whole, not one element of
   * it, so columns 4 to 6 of layout 4 show the same object.
   */
  public final int extraColumnA;
  public final int extraColumnB;
  public final int extraColumnC;

	/**
	 * Builds layout type from the static tables by passing row type of each to the full
	 * constructor with null names, so header titles come from localization. type must lie in 0 to
	 * 19, since every table has twenty rows.
	 */
	public TestTreeTableModel(short type)
		{
		// The arguments are evaluated before the full constructor runs, so an out-of-range type
		// fails at treeNames[type] before the superclass is built.
		this(type, null, treeNames[type], getterNames[type], setterNames[type], columnClasses[type],
			 preferredWidths[type], minWidths[type], maxWidths[type], editorClasses[type], rendererClasses[type]);

		}

	/**
	 * Full constructor for custom layouts: the caller supplies its own per-column arrays and
	 * optionally its own titles. Role indices still come from type's branch of the switch, so
	 * custom arrays must put values where that branch reads them; with type 12, for instance,
	 * column 1 is always read as the defect count.
	 */
	public TestTreeTableModel(short type, String[] names, String[] treeNames, String[] getterNames, String[] setterNames,
		Class[] columnClasses, int[] preferredWidths, int[] minWidths, int[] maxWidths, Class[] editorClasses,
		Class[] rendererClasses)
		{
		// Only tree names, getter and setter names and value classes go to BeanTreeTableModel;
		// widths and editor and renderer classes stay in this class and come back through its own
		// getters.
		super(treeNames, getterNames, setterNames, columnClasses);
		
		// With null names the titles come from the localized table below at row type; otherwise
		// the caller's names are used unchanged.
		if (names == null)
			{
			// Built afresh on each call, so the terms come from the localization active when the
			// model is constructed. Most columns have an empty title. Row 12 titles columns 4 to 8
			// with the terms under label.result.S, F, U, NE and NA, in the same positions as
			// layout 12's success, failure, unknown, not-executed and not-executable roles.
			String[][] headerTitles = new String[][]
				{
				{ AppContext.localization.getTerm("element.Tests"), "", "", "", "", "", "", "", "", "", "" },
				{ AppContext.localization.getTerm("element.Tests"), "", "", "", "", "", "" },
				{ AppContext.localization.getTerm("element.Tests") },
				{ AppContext.localization.getTerm("element.Tests"), "", "", "", "", "" },
				{ AppContext.localization.getTerm("element.Tests"), "", "", "", "", "", "", "", "" },
				{ AppContext.localization.getTerm("element.Tests"), AppContext.localization.getTerm("label.Retest"), "", "", "" },
				{ AppContext.localization.getTerm("element.Tests"), "" },
				{ AppContext.localization.getTerm("element.Testcases"), "", "" },
				{ AppContext.localization.getTerm("element.Testcases"), "", "" },
				{ AppContext.localization.getTerm("element.Tests"), "" },
				{ AppContext.localization.getTerm("element.Tests"), "", "", "", "Authoring", "", "Development", "" },
				{ AppContext.localization.getTerm("element.Tests"), "" },
				{ AppContext.localization.getTerm("element.Tests"), "", "", "", AppContext.localization.getTerm("label.result.S"),
						AppContext.localization.getTerm("label.result.F"),
						AppContext.localization.getTerm("label.result.U"),
						AppContext.localization.getTerm("label.result.NE"),
						AppContext.localization.getTerm("label.result.NA"),
						},
				{ AppContext.localization.getTerm("element.Tests"), "", "", "" },
				{ AppContext.localization.getTerm("element.Testcases"), "", "", "" },
				{ AppContext.localization.getTerm("element.Testcases"), "", "", "", "", "", "", "", "" },
				{ AppContext.localization.getTerm("element.Tests"), AppContext.localization.getTerm("element.Defects") },
				{ AppContext.localization.getTerm("element.Tests"), AppContext.localization.getTerm("element.Requirements") },
				{ AppContext.localization.getTerm("element.Tests"), AppContext.localization.getTerm("element.Specifications") },
				{ AppContext.localization.getTerm("element.Testcases")}
				};
			// headerTitles has twenty rows, so a type outside 0 to 19 throws
			// ArrayIndexOutOfBoundsException here, giving this branch the same range as the short
			// constructor.
			setColumnNames(headerTitles[type]);
			}
		else setColumnNames(names);

		this.type = type;
		this.headerNames = columnNames;
		this.columnTreeNames = treeNames;
		this.columnGetterNames = getterNames;
		this.columnSetterNames = setterNames;
		this.columnTypeClasses = columnClasses;
		this.columnPreferredWidths = preferredWidths;
		this.columnMinWidths = minWidths;
		this.columnMaxWidths = maxWidths;
		this.columnEditorClasses = editorClasses;
		this.columnRendererClasses = rendererClasses;

		// Assigns every role index for the layout. Each branch sets all 33 final fields because
		// Java requires a final field to be definitely assigned on every path, so a new case that
		// leaves one out does not compile. Cases 7 and 8, and cases 9 and 11, share a mapping;
		// type 0 falls to default.
		switch (type)
			{
			// Layout 1: test type, executability and priority in columns 1 to 3, test and testcase
			// counts in 4 and 5, and the defect count in 6.
			case 1:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = 6;
				testTypeColumn = 1;
				executabilityColumn = 2;
				priorityColumn = 3;
				testCountColumn = 4;
				testcaseCountColumn = 5;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layout 2 has the node column only; any other index passes every role check and ends
			// in getFieldValue's results-list fallback.
			case 2:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = -1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layout 3: type, executability and priority in 1 to 3, a null column at 4 and the
			// name at 5.
			case 3:
				nodeColumn = 0;
				nullColumn = 4;
				nameColumn = 5;
				defectsColumn = -1;
				testTypeColumn = 1;
				executabilityColumn = 2;
				priorityColumn = 3;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layout 4: columns 4 to 6 each return the extra-results object, 7 is null and 8 the
			// name; extraColumnA also answers getAttributesColumn.
			case 4:
				nodeColumn = 0;
				nullColumn = 7;
				nameColumn = 8;
				defectsColumn = -1;
				testTypeColumn = 1;
				executabilityColumn = 2;
				priorityColumn = 3;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = 4;
				extraColumnB = 5;
				extraColumnC = 6;
				break;

			// Layout 5: columns 1 to 3 all return null and column 4 the name, so only columns 0
			// and 4 carry data from the node.
			case 5:
				nodeColumn = 0;
				nullColumn = 3;
				nameColumn = 4;
				defectsColumn = -1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = 1;
				nullColumnB = 2;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layout 6: description text in column 1.
			case 6:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = -1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = 1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layouts 7 and 8 share one mapping: column 1 is true when minOrder is above 0, and
			// column 2 when maxOrder is above 0.
			case 7:
			case 8:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = -1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = 1;
				statusFlagColumn = 2;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layouts 9 and 11: column 1 returns null.
			case 9:
			case 11:
				nodeColumn = 0;
				nullColumn = 1;
				nameColumn = -1;
				defectsColumn = -1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layout 10 pairs progress and person per phase: progressAuth at 4 before author at 5,
			// and progressDev at 6 before developer at 7, in line with the Authoring and
			// Development titles on columns 4 and 6.
			case 10:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = -1;
				testTypeColumn = 1;
				executabilityColumn = 2;
				priorityColumn = 3;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = 5;
				progressAuthColumn = 4;
				developerColumn = 7;
				progressDevColumn = 6;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layout 12: defect, test and testcase counts in 1 to 3, then success 4, failure 5,
			// unknown 6, not executed 7 and not executable 8. Unknown comes before not-executed
			// here, the reverse of the default layout.
			case 12:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = 1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = 2;
				testcaseCountColumn = 3;
				successCountColumn = 4;
				failureCountColumn = 5;
				notExecutedColumn = 7;
				unknownColumn = 6;
				notExecutableColumn = 8;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layout 13 keeps only the first four columns of layout 12.
			case 13:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = 1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = 2;
				testcaseCountColumn = 3;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layout 14: result code in column 1, null in 2 and 3.
			case 14:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = -1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = 1;
				nullColumnC = 2;
				nullColumnD = 3;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layout 15: enabled flag at 4, test and testcase counts at 5 and 6, defects at 7 and
			// the result at 8; enabledColumn 4 is also what getActionsColumn returns.
			case 15:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = 7;
				testTypeColumn = 1;
				executabilityColumn = 2;
				priorityColumn = 3;
				testCountColumn = 5;
				testcaseCountColumn = 6;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = 4;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = 8;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layouts 16 to 18 each show one coloured count in column 1: defect ids here,
			// requirement ids in 17 and specification ids in 18.
			case 16:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = -1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = 1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			case 17:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = -1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = 1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			case 18:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = -1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = 1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Layout 19 has only the node column.
			case 19:
				nodeColumn = 0;
				nullColumn = -1;
				nameColumn = -1;
				defectsColumn = -1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = -1;
				testcaseCountColumn = -1;
				successCountColumn = -1;
				failureCountColumn = -1;
				notExecutedColumn = -1;
				unknownColumn = -1;
				notExecutableColumn = -1;
				indefiniteColumn = -1;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
				break;

			// Used for type 0, and for any other type the full constructor reaches with
			// caller-supplied names. Column 1 is null, 2 the name, 3 and 4 the test and testcase
			// counts, and 5 to 10 the result counts, with indefinite at 9 and not-executable last
			// at 10.
			default:
				nodeColumn = 0;
				nullColumn = 1;
				nameColumn = 2;
				defectsColumn = -1;
				testTypeColumn = -1;
				executabilityColumn = -1;
				priorityColumn = -1;
				testCountColumn = 3;
				testcaseCountColumn = 4;
				successCountColumn = 5;
				failureCountColumn = 6;
				notExecutedColumn = 7;
				unknownColumn = 8;
				notExecutableColumn = 10;
				indefiniteColumn = 9;
				descriptionColumn = -1;
				enabledColumn = -1;
				statusFlagColumn = -1;
				nullColumnA = -1;
				nullColumnB = -1;
				resultColumn = -1;
				nullColumnC = -1;
				nullColumnD = -1;
				defectIdsColumn = -1;
				requirementIdsColumn = -1;
				specificationIdsColumn = -1;
				authorColumn = -1;
				progressAuthColumn = -1;
				developerColumn = -1;
				progressDevColumn = -1;
				extraColumnA = -1;
				extraColumnB = -1;
				extraColumnC = -1;
			}
		}

//--------------------------------------------------------------------------------
//		  Model Data Functions
//--------------------------------------------------------------------------------

	@Override
	public Object getFieldValue(Object node, int column)
		{
		// Maps a column index to a value for one tree node: the index is compared with the role
		// fields, and the matching role decides which TestNode getter is read and how it is
		// wrapped. Counts come back as Integer, and executability, priority and result as Short.
		// An index that matches no role falls through to results.get(column - 1) when that entry
		// exists: column 5 reads results.get(4) if results holds at least five entries, and
		// otherwise yields null.
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[test tree mdl ]  ", "getting value at column " + column + "...");
		// A null node yields null before any cast.
		if (node == null) return (null);
		// node must be a FilterableTreeNode whose user object is a TestNode or null; anything else
		// throws ClassCastException here or on the next line.
		FilterableTreeNode treeNode = ((FilterableTreeNode) node);
		TestNode userObject = ((TestNode) (treeNode.getUserObject()));
		// A node without a user object yields null for every column, column 0 included, so such a
		// row does not return its tree node either.
		if (userObject == null) return null;

		// Roles are tested in a fixed order and the first equal index wins, so two roles given one
		// index would leave the later one unreachable. An absent role holds -1, which no column
		// from 0 upward equals; if -1 is passed in, it matches the first absent role, such as
		// nullColumn in layout 1, and returns null. The name is wrapped in a BaseRenderer with an
		// empty first argument, enabled is minOrder > 0 and the status flag is maxOrder > 0.
		if (column == nodeColumn)
			return (treeNode);
		else if (column == nullColumn)
			return (null);
		else if (column == nameColumn)
			return new BaseRenderer("", userObject.getName());
		else if (column == defectsColumn)
			return (new Integer(userObject.getNbDefects()));
	 	else if (column == testTypeColumn)
			return (new Integer(userObject.getTestType()));
		else if (column == executabilityColumn)
			return (new Short(userObject.getExecutability()));
		else if (column == priorityColumn)
			return (new Short(userObject.getPriority()));
		else if (column == testCountColumn)
			return (new Integer(userObject.getNbTests()));
		else if (column == testcaseCountColumn)
			return (new Integer(userObject.getNbTestcases()));
		else if (column == successCountColumn)
			return (new Integer(userObject.getNbSuccess()));
		else if (column == failureCountColumn)
			return (new Integer(userObject.getNbFailure()));
		else if (column == notExecutedColumn)
			return (new Integer(userObject.getNbNotExecuted()));
		else if (column == notExecutableColumn)
			return (new Integer(userObject.getNbNotExecutable()));
		else if (column == unknownColumn)
			return (new Integer(userObject.getNbUnknown()));
		else if (column == indefiniteColumn)
			return (new Integer(userObject.getNbIndefinite()));
		else if (column == descriptionColumn)
			return new DescriptionValue("", userObject.getDescription());
		else if (column == enabledColumn)
			return new BooleanValue(userObject.getMinOrder() > 0);
		else if (column == statusFlagColumn)
			return new StatusFlagValue(userObject.getMaxOrder() > 0);
		else if (column == nullColumnA)
			return (null);
		else if (column == nullColumnB)
			return (null);
		else if (column == resultColumn)
			return (new Short(userObject.getResult()));
		else if (column == nullColumnC)
			return (null);
		else if (column == nullColumnD)
			return (null);
		else if (column == defectIdsColumn)
			return new ColoredCountValue((short) 10, userObject.getDefectIds());
		else if (column == requirementIdsColumn)
			return new ColoredCountValue((short) 4, userObject.getRequirementIds());
		else if (column == specificationIdsColumn)
			return new ColoredCountValue((short) 5, userObject.getSpecificationIds());
		else if (column == authorColumn)
			return new Integer((userObject.getAssignmentDescriptor() != null ? userObject.getAssignmentDescriptor().author : 0));
		else if (column == progressAuthColumn)
			return new Integer((userObject.getAssignmentDescriptor() != null ? userObject.getAssignmentDescriptor().progressAuth : 0));
		else if (column == developerColumn)
			return new Integer((userObject.getAssignmentDescriptor() != null ? userObject.getAssignmentDescriptor().developer : 0));
		else if (column == progressDevColumn)
			return new Integer((userObject.getAssignmentDescriptor() != null ? userObject.getAssignmentDescriptor().progressDev : 0));
		else if (column == extraColumnA)
			return (userObject.getExtraResults() != null ? userObject.getExtraResults() : null);
		else if (column == extraColumnB)
			return (userObject.getExtraResults() != null ? userObject.getExtraResults() : null);
		else if (column == extraColumnC)
			return (userObject.getExtraResults() != null ? userObject.getExtraResults() : null);
		else if (userObject.results.size() > column - 1 && column - 1 >= 0)
			return (userObject.results.get(column - 1));
		else return (null);
		}

//--------------------------------------------------------------------------------
//		  Column determination functions
//--------------------------------------------------------------------------------

	public int getNodeColumn()
		{
		// Always 0, since every branch of the constructor's switch sets nodeColumn to 0;
		// getFieldValue returns the tree node itself for it.
		return (nodeColumn);
		}
	
	public int getTestCountColumn()
		{
		// 4 in layout 1, 2 in layouts 12 and 13, 5 in layout 15, 3 in the default layout (type 0)
		// and -1 in all others; callers must check for -1 before using it as a column index.
		return (testCountColumn);
		}

	public int getTestcaseCountColumn()
		{
		// One past the test count wherever both exist: 5, 3, 3, 6 and 4 in layouts 1, 12, 13, 15
		// and the default layout, and -1 elsewhere.
		return (testcaseCountColumn);
		}

	public int getSuccessCountColumn()
		{
		// 4 in layout 12 and 5 in the default layout, -1 elsewhere.
		return (successCountColumn);
		}

	public int getFailureCountColumn()
		{
		// 5 in layout 12 and 6 in the default layout, -1 elsewhere.
		return (failureCountColumn);
		}

	public int getNotExecutedColumn()
		{
		// 7 in both layout 12 and the default layout, -1 elsewhere.
		return (notExecutedColumn);
		}

	public int getNotExecutableColumn()
		{
		// 8 in layout 12 and 10 in the default layout, -1 elsewhere.
		return (notExecutableColumn);
		}

	public int getUnknownColumn()
		{
		// 6 in layout 12 and 8 in the default layout, -1 elsewhere.
		return (unknownColumn);
		}

	public int getIndefiniteColumn()
		{
		// Only the default layout has this column, at 9; every numbered case sets -1.
		return (indefiniteColumn);
		}

	public int getNameColumn()
		{
		// 5, 8 and 4 in layouts 3, 4 and 5, 2 in the default layout, -1 elsewhere.
		return (nameColumn);
		}

	public int getDefectsColumn()
		{
		// The count column, not the id list of layout 16: 6, 1, 1 and 7 in layouts 1, 12, 13 and
		// 15, and -1 elsewhere.
		return (defectsColumn);
		}

	/**
	 * The attribute column is the first extra column (self-service attributes), the action column
	 * the enabled check column.
	 */
	public int getAttributesColumn()
		{
		// 4 in layout 4, -1 in every other layout.
		return (extraColumnA);
		}

	public int getActionsColumn()
		{
		// 1 in layouts 7 and 8, 4 in layout 15, -1 elsewhere.
		return (enabledColumn);
		}

//--------------------------------------------------------------------------------
//		  Preferred column widths function
//--------------------------------------------------------------------------------
	
	@Override
	public int[] getPreferredWidths() 
		{
		// Scales the stored preferred row by AppContext.scaleX on each call, so a changed scale
		// shows on the next call; with scaleX 2, column 0's 150 becomes 300.
		return (CStyleUtils.scaleSizeArray(AppContext.scaleX, columnPreferredWidths));
		}

//--------------------------------------------------------------------------------
//		  Maximum column widths function
//--------------------------------------------------------------------------------
	
	@Override
	public int[] getMaximumWidths()
		{
		// Returns the maximum widths, scaled the same way (the tree factories set them as maxima).
		return (CStyleUtils.scaleSizeArray(AppContext.scaleX, columnMaxWidths));
		}
		
//--------------------------------------------------------------------------------
//		  Minimum column widths function
//--------------------------------------------------------------------------------

	@Override
	public int[] getMinimumWidths()
		{
		// Same scaling for the minima: with scaleX 2, column 0's 18 becomes 36.
		return (CStyleUtils.scaleSizeArray(AppContext.scaleX, columnMinWidths));
		}
		
//--------------------------------------------------------------------------------
//		  Column types for the tree tables
//--------------------------------------------------------------------------------
	
	@Override
	public Class[] getRendererClasses()
		{
		// Returns the columnEditorClasses array itself, not a copy, so a caller that writes into
		// it changes this model and, with the one-argument constructor, the shared static row.
		return (columnEditorClasses);
		}

//--------------------------------------------------------------------------------
//		  Column editors for the tree tables
//--------------------------------------------------------------------------------
	
	@Override
	public Class[] getEditorClasses()
		{
		// Returns the columnRendererClasses array itself, not a copy; most entries are null, for
		// example every column of layouts 1, 2 and 10.
		return (columnRendererClasses);
		}
	
	} // End of TestTreeTableModel class
