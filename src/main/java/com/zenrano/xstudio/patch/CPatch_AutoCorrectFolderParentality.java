/*
 * Finds folders whose stored company or category id differs from the id of the root folder they
 * sit under, and rewrites those ids. apply loads three sets of root folders, a parent-to-children
 * map and folder-to-company and folder-to-category maps. It then walks each root's subtree with
 * collectFolders, which gathers the mismatched folder ids per owner id in the companyFolders and
 * categoryFolders fields. Next it issues one UPDATE per owner id and adds up the changed rows.
 * When showReport is set it shows an HTML report dialog, and the dialog's exit button calls back
 * into actionPerformed to dispose it. Each load and each update takes and frees its own
 * connection.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.AppContext;
import acme.ImportTask;
import acme.PanelNavigator;
import acme.ToolbarButtonIconSwitcher;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.IconDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CPatch_AutoCorrectFolderParentality implements ImportTask, DbPatch, ActionListener
{
	/**
	 * loadRootFolders fills both placeholders: the root type number is matched against folder_id_2
	 * (read as the parent column by _GET_ALL_FOLDERS_CHILDS), and the second column is company_id
	 * or category_id; rows where a folder is its own parent are left out.
	 */
	public static final String _GET_ALL_ROOT_PARENT_FOLDERS = "SELECT folder_id, #company_or_category_id_field_Name# FROM table_folder WHERE folder_id_2=#parent_root_folder_id# AND folder_id != folder_id_2";
	/**
	 * Leaving out self-parented rows keeps collectFolders from finding a folder among its own
	 * children and recursing into it again.
	 */
	public static final String _GET_ALL_FOLDERS_CHILDS = "SELECT folder_id_2, folder_id FROM table_folder WHERE folder_id_2 != folder_id ORDER BY folder_id_2";
	public static final String _GET_ALL_FOLDERS_COMPANIES = "SELECT folder_id, company_id FROM table_folder";
	public static final String _GET_ALL_FOLDERS_CATEGORIES = "SELECT folder_id, category_id FROM table_folder";
	/**
	 * The placeholders are filled with String.replaceFirst, whose first argument is a regex; '#',
	 * letters and digits have no special meaning there, so each placeholder matches literally.
	 */
	public static final String _UPDATE_FOLDER = "UPDATE table_folder SET #field1_name# = #field1_value#, #field2_name# = #field2_value# WHERE folder_id IN (#folder_ids#)";

	/**
	 * Maps a company id to a Vector of folder ids that should carry it; filled by collectFolders
	 * from both type 2 and type 1 roots and never cleared by this class, so entries from an
	 * earlier apply on the same instance remain.
	 */
	Hashtable companyFolders = new Hashtable();
	/**
	 * Maps a category id to a Vector of folder ids, filled only from type 5 roots.
	 */
	Hashtable categoryFolders = new Hashtable();

	/**
	 * When false, apply still runs every update but builds no dialog.
	 */
	boolean showReport;

	CThread thread;

	/**
	 * Created only when showReport is true; actionPerformed disposes it.
	 */
	IconDialog reportFrame;
	JButton exitButton;

	public CPatch_AutoCorrectFolderParentality(boolean doShowReport)
	{
		showReport = doShowReport;
	}

	public void setThread(CThread thread)
	{
		this.thread = thread;
	}

	/**
	 * apply: check for folder parentality incoherencies and correct them
	 *
	 * @return always 0
	 */
	public int apply()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "applying CPatch_AutoCorrectTestExecutability...");

		int retValue = 0;
		// folders -> company
		int updateFolderCount = 0;
		// folders -> category
		int updateFolderCount2 = 0;

		// load all company root folders
		Hashtable rootCompanyFolders = loadRootFolders(2, "company_id");

		// load root folders of type 1 (company based) and type 5 (category based)
		Hashtable rootOwnFolders = loadRootFolders(1, "company_id");
		// Own roots (type 1) are read with company_id like type 2 roots, while type 5 roots are
		// read with category_id.
		Hashtable rootPubFolders = loadRootFolders(5, "category_id");

		// load all child folders for a parent
		Hashtable childFolders = loadChildrenByParent(_GET_ALL_FOLDERS_CHILDS);

		// load all folder companies
		Hashtable folderCompanies = queryIdMap(_GET_ALL_FOLDERS_COMPANIES);

		// load all folder categories
		Hashtable folderCategories = queryIdMap(_GET_ALL_FOLDERS_CATEGORIES);

		String querySqlUpdateFolders = null;

		// find folders included in company hierarchy
		for (Iterator<Integer> it = rootCompanyFolders.keySet().iterator(); it.hasNext(); )
		{
			// Each root is passed as the starting folder, so the root itself is checked as well as
			// its descendants.
			int rootId = it.next();
			// Example: root 10 has company 7, child 11 has 7 and grandchild 12 has 3; only 12
			// differs, so companyFolders gains 7 -> [12].
			collectFolders(companyFolders, childFolders, folderCompanies, rootId, (Integer) rootCompanyFolders.get(rootId));
		}

		// find folders included in own folder hierarchy
		for (Iterator<Integer> it = rootOwnFolders.keySet().iterator(); it.hasNext(); )
		{
			int rootId = it.next();
			// Own roots write into the same companyFolders map, so folders found from type 1 and
			// type 2 roots under one company id go into a single UPDATE.
			collectFolders(companyFolders, childFolders, folderCompanies, rootId, (Integer) rootOwnFolders.get(rootId));
		}

		// find folders included in pub folder hierarchy
		for (Iterator<Integer> it = rootPubFolders.keySet().iterator(); it.hasNext(); )
		{
			int rootId = it.next();
			// Category roots are compared with folderCategories, so only a category mismatch is
			// detected here.
			collectFolders(categoryFolders, childFolders, folderCategories, rootId, (Integer) rootPubFolders.get(rootId));
		}

		// update company folders
		Set folderCompanyKeys = companyFolders.keySet();
		// The report list is built from the collected ids whether or not the matching UPDATE
		// succeeds.
		StringBuffer updatedfolders = new StringBuffer();
		updatedfolders.append("<ul>");
		for (Iterator<Integer> it = folderCompanyKeys.iterator(); it.hasNext(); )
		{
			int companyId = it.next();
			Vector folders = (Vector) companyFolders.get(companyId);

			// replace select sql query with folder IDs
			querySqlUpdateFolders = _UPDATE_FOLDER.replaceFirst("#field1_name#", "company_id");
			querySqlUpdateFolders = querySqlUpdateFolders.replaceFirst("#field1_value#", "" + companyId);
			querySqlUpdateFolders = querySqlUpdateFolders.replaceFirst("#field2_name#", "category_id");
			// The same statement sets the category column to the constant 1 while it assigns the
			// company.
			querySqlUpdateFolders = querySqlUpdateFolders.replaceFirst("#field2_value#", "" + 1);
			// The Vector is never empty, because collectFolders creates it only when adding an id;
			// for the example above the WHERE clause becomes folder_id IN (12).
			querySqlUpdateFolders = querySqlUpdateFolders.replaceFirst("#folder_ids#", CConversionUtils.vectorToDelimitedString(folders, ","));
			updatedfolders.append("<li>" + "Company " + companyId + " assigned to folders: " + CConversionUtils.vectorToDelimitedString(folders, ",") + "</li>");

			// update company folders
			updateFolderCount += updateFolders(querySqlUpdateFolders);
		}
		updatedfolders.append("</ul>");

		// update category folders
		Set folderCategoryKeys = categoryFolders.keySet();
		StringBuffer updatedfolders2 = new StringBuffer();
		updatedfolders2.append("<ul>");
		for (Iterator<Integer> it = folderCategoryKeys.iterator(); it.hasNext(); )
		{
			int categoryId = it.next();
			Vector folders = (Vector) categoryFolders.get(categoryId);

			// replace select sql query with folder IDs
			querySqlUpdateFolders = _UPDATE_FOLDER.replaceFirst("#field1_name#", "category_id");
			querySqlUpdateFolders = querySqlUpdateFolders.replaceFirst("#field1_value#", "" + categoryId);
			querySqlUpdateFolders = querySqlUpdateFolders.replaceFirst("#field2_name#", "company_id");
			querySqlUpdateFolders = querySqlUpdateFolders.replaceFirst("#field2_value#", "" + 1);
			querySqlUpdateFolders = querySqlUpdateFolders.replaceFirst("#folder_ids#", CConversionUtils.vectorToDelimitedString(folders, ","));
			updatedfolders2.append("<li>" + "Category " + categoryId + " assigned to folders: " + CConversionUtils.vectorToDelimitedString(folders, ",") + "</li>");

			// update category folders
			updateFolderCount2 += updateFolders(querySqlUpdateFolders);
		}
		updatedfolders2.append("</ul>");

		if(showReport)
		{
			JEditorPane msgPanel;
			// updateFolders returns -1 on failure, so a failed statement lowers the sum; an update
			// of 3 rows plus a failed one gives 3 + -1 = 2, which still shows the list.
			if (updateFolderCount + updateFolderCount2 > 0)
			{
				StringBuffer messageToDisplay = new StringBuffer();
				// Each section appears only when its own count is positive, so a section whose
				// updates all failed is left out even if ids were collected.
				if (updateFolderCount > 0)
				{
					messageToDisplay.append("<br/><h2>" + AppContext.localization.getTerm("element.Companies") + "</h2>");
					messageToDisplay.append(updatedfolders.toString());
				}
				if (updateFolderCount2 > 0)
				{
					messageToDisplay.append("<br/><h2>" + AppContext.localization.getTerm("element.Categories") + "</h2>");
					messageToDisplay.append(updatedfolders2.toString());
				}
				// The collected HTML lists are passed to the localized label as its argument.
				msgPanel = new JEditorPane("text/html", "<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS) + "</head><body>" + AppContext.localization.getTerm("label._Folders_with_incorrect_parentability", messageToDisplay.toString()) + "</body></html>");
			}
			else
			{
				msgPanel = new JEditorPane("text/html", "<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS) + "</head><body>" + AppContext.localization.getTerm("label.No_folder_with_incorrect_parentality_found") + "</body></html>");
			}
			msgPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			// Moving the caret to the start scrolls the pane to the top of the report once it is
			// shown.
			msgPanel.setCaretPosition(1);
			JScrollPane editorScrollPane = new JScrollPane(msgPanel);
			JPanel mainPane = new JPanel(new BorderLayout());
			mainPane.add(editorScrollPane, BorderLayout.CENTER);
			JPanel buttonPane = new JPanel(new FlowLayout());
			buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			exitButton = new JButton(AppContext.localization.getTerm("button.exit"), ElementIconLoader.getPreloadedIcon("EXIT_NOFOCUS"));
			// The switcher swaps between the unfocused and focused exit icons on mouse events.
			exitButton.addMouseListener(new ToolbarButtonIconSwitcher(exitButton, ElementIconLoader.getPreloadedIcon("EXIT_NOFOCUS"), ElementIconLoader.getPreloadedIcon("EXIT_FOCUS")));
			// Clicking the button reaches actionPerformed, which closes the dialog.
			exitButton.addActionListener(this);
			exitButton.setVisible(true);
			buttonPane.add(exitButton);

			JPanel panel;
			panel = new JPanel(new BorderLayout());
			panel.add(mainPane, BorderLayout.CENTER);
			panel.add(buttonPane, BorderLayout.SOUTH);
			panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			reportFrame = new IconDialog();
			reportFrame.setPreferredSize(new CDimension(AppContext.scaleX, 900, 600));
			reportFrame.setMinimumSize(new CDimension(AppContext.scaleX, 400, 200));

			PanelNavigator.showDialog(reportFrame, panel, "Folders parentality", false, false, null, null);
		}

		return retValue;
	}

	/**
	 * Depth-first walk from currentFoderId. Any folder whose value in folderParents differs from
	 * parentRootId is appended to folderAresult under parentRootId. Despite its name, parentRootId
	 * holds the root's company or category id, not a folder id.
	 */
	private void collectFolders(Hashtable folderAresult, Hashtable folderChilds, Hashtable folderParents, int currentFoderId, int parentRootId)
	{
		int currentParentId;
		int currentChildId;

		System.out.println(">> parse folder " + currentFoderId);

		// The folder id must be present in folderParents for this unboxing to succeed.
		currentParentId = (Integer) folderParents.get(currentFoderId);
		if (currentParentId != parentRootId)
		{
			// The Vector is created lazily, so every key in folderAresult maps to at least one id.
			if (folderAresult.get(parentRootId) == null)
				folderAresult.put(parentRootId, new Vector());
			((Vector) folderAresult.get(parentRootId)).add(currentFoderId);
		}

		// retrieve child folders if any
		if (folderChilds.get(currentFoderId) != null)
		{
			// Children are visited in the order the query returned them, and each is checked
			// against the same root owner id.
			for (Iterator<Integer> it = ((Vector) folderChilds.get(currentFoderId)).iterator(); it.hasNext(); )
			{
				currentChildId = it.next();
				collectFolders(folderAresult, folderChilds, folderParents, currentChildId, parentRootId);
			}
		}
	}

	// load all root folders of the given type
	private Hashtable loadRootFolders(int rootFolderType, String companyorCategoryName)
	{
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		// Maps each root folder id to its company or category id; it stays empty if the query
		// fails, because exceptions are only traced.
		Hashtable resultSet = new Hashtable();

		try
		{
			conn = AppContext.connectionFactory.getConnection();
			stmt = conn.createStatement();

			rs = stmt.executeQuery(_GET_ALL_ROOT_PARENT_FOLDERS.replaceFirst("#parent_root_folder_id#", "" + rootFolderType).replaceFirst("#company_or_category_id_field_Name#", companyorCategoryName));
			while (rs.next())
			{
				int rootFolderId = rs.getInt(1);
				int rootFolderCompanyId = rs.getInt(2);

				// Hashtable.put replaces an earlier value, so a repeated folder_id keeps the last
				// row read.
				resultSet.put(rootFolderId, rootFolderCompanyId);
			}

			// Closing early releases the cursor on the normal path; the finally block repeats the
			// close so an exception in the loop still frees it, and closing an already closed JDBC
			// object has no effect.
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
		}
		catch (SQLException sqle)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
		}
		// Reached on success and after a traced exception alike, since no exception escapes the
		// catch blocks.
		AppContext.connectionFactory.freeConnection(conn);

		return resultSet;
	}

	/**
	 * Groups rows by the first column, so each parent id maps to a Vector of child ids in query
	 * order.
	 */
	private Hashtable loadChildrenByParent(String querySql)
	{
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		Hashtable resultSet = new Hashtable();

		try
		{
			conn = AppSettings.connectionFactory.getConnection();
			stmt = conn.createStatement();

			rs = stmt.executeQuery(querySql);
			while (rs.next())
			{
				int rootFolderId = rs.getInt(1);
				int rootFolderIdChild = rs.getInt(2);

				if (resultSet.get(rootFolderId) == null)
					resultSet.put(rootFolderId, new Vector());
				((Vector) resultSet.get(rootFolderId)).add(rootFolderIdChild);
			}

			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
		}
		catch (SQLException sqle)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
		}
		AppSettings.connectionFactory.freeConnection(conn);

		return resultSet;
	}

	/**
	 * Maps the first column to the second; JDBC getInt returns 0 for SQL NULL, so a folder with no
	 * company or category maps to 0.
	 */
	private Hashtable queryIdMap(String query)
	{
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		Hashtable resultSet = new Hashtable();

		try
		{
			conn = AppSettings.connectionFactory.getConnection();
			stmt = conn.createStatement();

			rs = stmt.executeQuery(query);
			while (rs.next())
			{
				int folderId = rs.getInt(1);
				int idValue = rs.getInt(2);

				resultSet.put(folderId, idValue);
			}

			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
		}
		catch (SQLException sqle)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
		}
		AppSettings.connectionFactory.freeConnection(conn);

		return resultSet;
	}

	/**
	 * Returns the row count from executeUpdate, or -1 when any exception is thrown.
	 */
	private int updateFolders(String querySqlUpdateFolders)
	{
		int returnValue = -1;
		Connection conn = null;
		Statement stmt = null;

		try
		{
			conn = AppSettings.connectionFactory.getConnection();
			stmt = conn.createStatement();

			returnValue = stmt.executeUpdate(querySqlUpdateFolders);

			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
		}
		catch (SQLException sqle)
		{
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
		}
		finally
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException sqle)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + sqle.getMessage());
				}
			}
		}
		AppSettings.connectionFactory.freeConnection(conn);
		return returnValue;
	}

	/**
	 * Only the exit button of the report dialog registers this listener, so reportFrame is set
	 * whenever this runs.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Exiting deletion of auto correct folder parentability...");

		reportFrame.dispose();
	}
}
