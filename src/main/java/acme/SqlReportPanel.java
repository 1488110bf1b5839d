/*
 * Runs a user-defined SQL report query once, during construction, and shows the result as a table
 * with a toolbar above and a button bar below. The constructor rejects queries that CSqlUtils does
 * not accept as user queries and fills in session placeholders. It then calls runQuery, which
 * fills columns and rows from a scrollable read-only result set, and builds the table only when
 * both were filled. accept writes the table to a timestamped .xls file in a given folder and opens
 * it. exit disposes the panel through PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

import javax.swing.JPanel;

public class SqlReportPanel extends ResultsTabsPanel implements StringCallback {
	
	private String query;
	
	private int columnCount;
	
	private int rowCount;
	
	/**
	 * columns and rows stay null when the query is rejected or fails early, and the constructor
	 * checks for that before building the view.
	 */
	private ColumnSpec[] columns;
	
	private Object[][] rows;
	
	/**
	 * Stays null unless the query produced both columns and rows.
	 */
	private DataTablePanel table;
	
	private final FilterPanel toolbar;
	
	private final ControlBar footer;
	
	public SqlReportPanel(ItemDetailsPanel3 item1) {
		super(item1.getTreeTableNode());
		
		treeTableNode = item1.getTreeTableNode();
		ReportNode data = (ReportNode) treeTableNode.getUserObject();
		
		// A 25-slot mask with only 65536 (bit 16) set in slot 20; FilterPanel decides what that
		// bit enables.
		long[] buttons = new long[25];
		buttons[20] |= 65536L;
		toolbar = new FilterPanel(this, buttons);
		
		footer = new ControlBar(128L, this);
		
		query = item1.getTitle();
		
		// A rejected query shows the error and returns before any query runs, so no table is
		// built.
		if (!CSqlUtils.isAuthorizedUserSqlQuery(query)) {
			CUtils.showErrorMessage(
					core, 
					AppSettings.localization.getTerm("error.title.Invalid_query"), 
					AppSettings.localization.getTerm("error.content.Query_must_be_read_only"), 
					AppSettings.localization.getTerm("error.resolution.Set_a_read_only_query"), 
					0);
			return;
		}
		// substitute the placeholders of the query with the current session values
		query = query.replaceAll("%currentUserId%", AppSettings.currentUserId);
		query = query.replaceAll("%currentUserName%", AppSettings.currentBuildName);
		query = query.replaceAll("%currentAgentId%", AppSettings.currentProjectName);
		query = query.replaceAll("%currentAgentName%", AppSettings.currentUserName);
		// The numeric id is joined to "" to turn it into a replacement string.
		query = query.replaceAll("%currentTimetagId%", "" + AppSettings.currentTimetagId);
		query = query.replaceAll("%currentTimetagName%", AppSettings.currentTimetagName);
		query = query.replaceAll("%currentDateTime%", CCalendarUtils.getCurrentTime());
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "query: " + query);
		
		// Runs on the constructor's thread and sets columns, rows, columnCount and rowCount as
		// side effects.
		runQuery();
		
		if ((columns != null) && (rows != null)) {
			table = new DataTablePanel(item1, columns, rows);
			table.getPanel().setPreferredSize(new CDimension(AppSettings.scaleX, 900, 600));
			table.getPanel().setMinimumSize(new CDimension(AppSettings.scaleX, 100, 100));
			
			// core is replaced by a new panel only on success.
			core = new JPanel(new BorderLayout());
			core.setBorder(AppContext.cellBorder);
			core.add(toolbar.getToolBar(), BorderLayout.NORTH);
			core.add(table.getPanel(), BorderLayout.CENTER);
			core.add(footer.getButtonPanel(), BorderLayout.SOUTH);
		}
		else {
			return;
		}
	}
	
	/**
	 * Borrows a connection from the factory and gives it back after the try block. Because both
	 * catch blocks take all exceptions, the connection is handed back after failures too. Studio
	 * visibility is switched on before the work and off after it.
	 */
	private void runQuery() {
		DatabaseSetup.setStudioVisible(true);
		int result = -1;
		ResultSet results = null;
		Connection connection = null;
		Statement statement = null;
		try {
			connection = AppContext.connectionFactory.getConnection();
			// A scroll-insensitive result set is needed so the cursor can jump to the last row to
			// count rows and then rewind.
			statement = connection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			if (statement != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing report query...");
				results = statement.executeQuery(query);
			}
			if (results != null) {
				
				ResultSetMetaData metaData = results.getMetaData();
				columnCount = metaData.getColumnCount();
				
				// Example: with 3 rows, last() puts the cursor on row 3 and getRow returns 3, so
				// rows gets 3 slots. With no rows, getRow returns 0 and rows is empty.
				results.beforeFirst();
					// jump to last row
				results.last();
					// retrieve row number <=> number (size) of the rowset
				rowCount = results.getRow();
				
				columns = new ColumnSpec[columnCount];
				for (int i = 0; i < columnCount; i++) {
					// JDBC columns are 1-based, hence i + 1. The label is the column alias when
					// the query gives one.
					columns[i] = new ColumnSpec(metaData.getColumnLabel(i + 1), 50, 10, 2000, false);
				}
				
				rows = new Object[rowCount][columnCount];
				int i = 0;
				results.beforeFirst();
				// A longer cell is cut: a 40000-character value becomes its first 32761 characters
				// plus "(...)", 32766 in all.
				int __MAX_CELL_SIZE = 32767;
				while (results.next()) {
					for (int j = 0; j < columnCount; j++) {
						String value = results.getString(j + 1);
						// SQL NULL is shown as the text "NULL", which cannot be told apart from a
						// stored string "NULL".
						if (value == null) {
							value = "NULL";
						}
						else if (value.length() > __MAX_CELL_SIZE) {
							value = value.substring(0, __MAX_CELL_SIZE - 6) + "(...)";
						}
						rows[i][j] = value;
					}
					i++;
				}
			}
			
			// results and statement are closed here and again in finally; JDBC treats closing an
			// already closed ResultSet or Statement as a no-op.
			try {
				results.close();
			}
			catch (SQLException e) {
				result = -1;
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
				ErrorHandler2.showSqlQueryError(e.getMessage());
			}
			try {
				statement.close();
			}
			catch (SQLException e) {
				result = -1;
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
				ErrorHandler2.showSqlQueryError(e.getMessage());
			}
		}
		catch (SQLException e) {
			result = -1;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
			e.printStackTrace();
			ErrorHandler2.showSqlQueryError(e.getMessage());
		}
		catch (Exception e) {
			result = -1;
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.showSqlQueryError("SQL connection lost");
		}
		finally {
			if (results != null) {
				try {
					results.close();
				}
				catch (SQLException e) {
					result = -1;
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
					ErrorHandler2.showSqlQueryError(e.getMessage());
				}
			}
			if (statement != null) {
				try {
					statement.close();
				}
				catch (SQLException e) {
					result = -1;
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
					ErrorHandler2.showSqlQueryError(e.getMessage());
				}
			}
		}
		
		AppContext.connectionFactory.freeConnection(connection);
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "result: " + result);
		DatabaseSetup.setStudioVisible(false);
	}
	
	@Override
	public void cleanup() {
		String methodTraceHeader = "[panel run test]  ";
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, methodTraceHeader, "disposing all internal components of CPanel_RunTest...");
		
	}
	
	@Override
	public void exit() {
		String methodTraceHeader = "[panel run test]  ";
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, methodTraceHeader, "cancel pressed");
		cleanup();
		// Cleanup runs first, then the navigator disposes this report panel.
		PanelNavigator.disposeRunSqlReport();
	}
	
	@Override
	public void accept(String path) {
		String methodTraceHeader = "[panel run test]  ";
		final Calendar calendar = CCalendarUtils.getTimezonedInstance();
		// Example name: "sql_report_" followed by the file-name form of the current zoned time and
		// ".xls", placed in path with a "/" separator.
		String filename = "sql_report_" + CCalendarUtils.calendarToStringForFileName(calendar) + ".xls";
		File file = new File(path + "/" + filename);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, methodTraceHeader, "exporting test testcases table to Excel file: " + file + "...");
		// Exports into a sheet named "SQL Report", then opens the file with the system's handler;
		// table must already be built.
		table.exportToExcel(file, "SQL Report");
		CUtils.openFile(file);
	}
	
}
