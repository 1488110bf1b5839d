/*
 * Checks and repairs revisioned object tables in the database, then shows what changed as an HTML
 * report in a dialog. apply walks a fixed list of tables, calling fixTableSection for each, or
 * fixTestcaseSection for table_case, whose data rows are reached through a link table. Each
 * section fills SQL templates by text substitution, deletes objects without data, and strips tag
 * 10 from objects that hold it on more than one data row. It then adds that tag to each object's
 * highest revision that lacks it. Every step appends to the shared report buffer, which apply
 * wraps in HTML and displays.
 */
package com.zenrano.xstudio.patch;

import acme.ImportTask;
import acme.PanelNavigator;
import acme.ServiceLocator;
import acme.AppSettings;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.IconDialog;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CPatch_CheckTimeshiftingData implements ImportTask, DbPatch
{
	
	/**
	 * Deletes rows of #table_name# whose id has no row in #table_name#_data; the LEFT JOIN leaves
	 * data_id NULL for those. The inner SELECT is wrapped in the derived table tmp because some
	 * databases, MySQL among them, reject a DELETE whose subquery reads the target table directly.
	 * With table_sut and sut_id, this removes table_sut rows that have no table_sut_data row.
	 */
	String sqlDeleteOrphanData = 
			"DELETE FROM #table_name# WHERE #reference_field_id# IN " +
			"  (" + 
			"   SELECT * FROM" + 
			"      (" + 
			"      SELECT #table_name#.#reference_field_id#" + 
			"      FROM #table_name# LEFT JOIN #table_name#_data ON #table_name#.#reference_field_id#=#table_name#_data.#reference_field_id#" + 
			"      WHERE data_id IS NULL" + 
			"      ) tmp" + 
			"   )" +
			"";
	
	/**
	 * Same orphan delete for testcases, except that data is looked up through
	 * #table_name#_case_data, so a case counts as orphaned when it has no link row there.
	 */
	String sqlDeleteOrphanTestcaseData = 
			"DELETE FROM #table_name# WHERE #reference_field_id# IN " + 
			"  (" +
			"   SELECT * FROM" +
			"      (" +
			"      SELECT #table_name#.#reference_field_id#" +
			"      FROM #table_name# LEFT JOIN #table_name#_case_data ON #table_name#.#reference_field_id#=#table_name#_case_data.#reference_field_id#" +
			"      WHERE data_id IS NULL" +
			"      ) tmp" +
			"   ) " + 
			"";
	
	/**
	 * Lists the ids that have more than one data row tagged with tag_id 10, the tag the progress
	 * messages call LATEST; an object tagged on revisions 2 and 3 comes back with a count of 2.
	 * #reference_field_name# appears only in GROUP BY, so that column must exist in #table_name#.
	 */
	String sqlFindDuplicateLatest =
			"SELECT #table_name#.#reference_field_id#, COUNT(*) FROM #table_name#, #table_name#_data, #table_name#_data_tag" +
			" WHERE #table_name#.#reference_field_id#=#table_name#_data.#reference_field_id#" +
			" AND #table_name#_data.data_id=#table_name#_data_tag.data_id" + 
			" AND #table_name#_data_tag.tag_id=10" +
			" GROUP BY #table_name#.#reference_field_id#, #reference_field_name#" +
			" HAVING COUNT(*) > 1";
	
	/**
	 * Testcase form of the duplicate search, joining through #table_name#_case_data to reach the
	 * data rows and their tags.
	 */
	String sqlFindDuplicateLatestTestcase =
			"SELECT #table_name#.#reference_field_id#, COUNT(*) FROM #table_name#, #table_name#_case_data, #table_name#_data, #table_name#_data_tag" +
			" WHERE #table_name#.#reference_field_id#=#table_name#_case_data.#reference_field_id#" +
			" AND #table_name#_case_data.data_id=#table_name#_data.data_id" +
			" AND #table_name#_data.data_id=#table_name#_data_tag.data_id" + 
			" AND #table_name#_data_tag.tag_id=10" +
			" GROUP BY #table_name#.#reference_field_id#, #reference_field_name#" +
			" HAVING COUNT(*) > 1";
	
	// #reference_field_ids# is replaced with a condition on the ids to fix
	String sqlDeleteLatestTagsForData = 
			"DELETE FROM #table_name#_data_tag WHERE data_id IN " + 
			"( " +
			"  SELECT data_id " + 
			"   FROM #table_name#_data " + 
			"   WHERE #reference_field_ids# " +
			") AND tag_id=10 " +
			"";
	
	// #reference_field_ids# is replaced with a condition on the ids to fix
	String sqlDeleteLatestTagsForCaseData = 
			"DELETE FROM #table_name#_data_tag WHERE data_id IN " + 
			"( " +
			"  SELECT data_id " + 
			"   FROM #table_name#_case_data " + 
			"   WHERE #reference_field_ids# " +
			") AND tag_id=10 " +
			"";
	
	String sqlSelectLatestTags = 
			"SELECT #table_name#.#reference_field_id#, tmp2.tag_id FROM #table_name# LEFT JOIN " + 
			"   (" + 
			"    SELECT #table_name#_data.#reference_field_id#, #table_name#_data.data_id, tag_id" + 
			"    FROM #table_name#_data, #table_name#_data_tag," + 
			"        (" +
			"        SELECT #reference_field_id#, MAX(revision) AS rev" +
			"        FROM #table_name#_data" +
			"        GROUP BY #reference_field_id#" +
			"        ) tmp1" + 
			"    WHERE #table_name#_data.#reference_field_id#=tmp1.#reference_field_id#" +
			"    AND #table_name#_data.revision=tmp1.rev" + 
			"    AND #table_name#_data.data_id=#table_name#_data_tag.data_id" + 
			"    AND tag_id=10" + 
			"    ) tmp2 ON #table_name#.#reference_field_id#=tmp2.#reference_field_id#";
	
	String sqlSelectLatestTagsForCase = 
			"SELECT #table_name#.#reference_field_id#, tmp2.tag_id FROM #table_name# LEFT JOIN " +
			"   (" +
			"    SELECT #table_name#_case_data.#reference_field_id#, #table_name#_data.data_id, tag_id" +
			"    FROM #table_name#_data, #table_name#_case_data, #table_name#_data_tag," +
			"        (" + 
			"        SELECT #table_name#_case_data.#reference_field_id#, MAX(revision) AS rev" + 
			"        FROM #table_name#_case_data, #table_name#_data" + 
			"        WHERE #table_name#_case_data.data_id = #table_name#_data.data_id" + 
			"        GROUP BY #reference_field_id#" + 
			"        ) tmp1" +
			"    WHERE #table_name#_case_data.data_id=#table_name#_data.data_id" + 
			"    AND #table_name#_case_data.#reference_field_id#=tmp1.#reference_field_id#" + 
			"    AND #table_name#_data.revision=tmp1.rev" + 
			"    AND #table_name#_data.data_id=#table_name#_data_tag.data_id" + 
			"    AND tag_id=10" + 
			"    ) tmp2 ON #table_name#.#reference_field_id#=tmp2.#reference_field_id# WHERE reusable=0";
	
	/**
	 * Inserts a tag 10 row for each object whose highest revision carries no tag 10. tmp4 holds
	 * the objects whose LEFT JOIN to a tagged latest revision (tmp2) found nothing, and tmp5 maps
	 * each object to the data_id of its highest revision via tmp10. Joining the two yields one
	 * (data_id, '10') pair per untagged object. Objects with no data rows never appear in tmp5, so
	 * they get no tag, and if two data rows share the top revision, both are tagged.
	 */
	String sqlInsertMissingLatestTags =
			"INSERT INTO #table_name#_data_tag SELECT tmp5.data_id, '10' FROM (" +
			"    SELECT #table_name#.#reference_field_id#" +
			"    FROM #table_name# LEFT JOIN" +
			"        (" +
			"        SELECT #table_name#_data.#reference_field_id#, #table_name#_data.data_id, tag_id" +
			"        FROM #table_name#_data, #table_name#_data_tag,"  +
			"         (" + 
			"        SELECT #reference_field_id#, MAX(revision) AS rev" + 
			"        FROM #table_name#_data" + 
			"        GROUP BY #reference_field_id#" + 
			"        ) tmp1" +
			"       WHERE #table_name#_data.#reference_field_id#=tmp1.#reference_field_id#" +
			"        AND #table_name#_data.revision=tmp1.rev" + 
			"        AND #table_name#_data.data_id=#table_name#_data_tag.data_id" + 
			"        AND tag_id=10" +
			"       ) tmp2" + 
			"     ON #table_name#.#reference_field_id#=tmp2.#reference_field_id#" +
			"    WHERE tmp2.tag_id IS NULL" +
			" ) tmp4 " +
			",(" + 
			"    SELECT #table_name#_data.#reference_field_id#, #table_name#_data.data_id" + 
			"    FROM #table_name#_data," + 
			"    \t(" + 
			"    \tSELECT #reference_field_id#, MAX(revision) AS rev" + 
			"    \tFROM #table_name#_data" + 
			"    \tGROUP BY #reference_field_id#" + 
			"    \t) tmp10" +
			"    WHERE #table_name#_data.#reference_field_id#=tmp10.#reference_field_id#" + 
			"    AND #table_name#_data.revision=tmp10.rev" + 
			" ) tmp5 WHERE tmp4.#reference_field_id#=tmp5.#reference_field_id# " +
			"";
	
	/**
	 * Testcase form of the missing-tag insert: revisions are read from #table_name#_data but
	 * matched to cases through #table_name#_case_data, in both tmp1 and tmp10.
	 */
	String sqlInsertMissingLatestTagsForCase =
			"INSERT INTO #table_name#_data_tag SELECT tmp5.data_id, '10' FROM (" +
			"    SELECT #table_name#.#reference_field_id#" +
			"    FROM #table_name# LEFT JOIN" +
			"        (" +
			"        SELECT #table_name#_case_data.#reference_field_id#, #table_name#_data.data_id, tag_id" +
			"        FROM #table_name#_data, #table_name#_case_data, #table_name#_data_tag,"  +
			"         (" + 
			"        SELECT #table_name#_case_data.#reference_field_id#, MAX(revision) AS rev" + 
			"        FROM #table_name#_case_data, #table_name#_data" +
			"        WHERE #table_name#_case_data.data_id = #table_name#_data.data_id " + 
			"        GROUP BY #reference_field_id#" + 
			"        ) tmp1" +
			"       WHERE #table_name#_case_data.data_id=#table_name#_data.data_id" +
			"        AND #table_name#_case_data.#reference_field_id#=tmp1.#reference_field_id#" +
			"        AND #table_name#_data.revision=tmp1.rev" + 
			"        AND #table_name#_data.data_id=#table_name#_data_tag.data_id" + 
			"        AND tag_id=10" +
			"       ) tmp2" + 
			"     ON #table_name#.#reference_field_id#=tmp2.#reference_field_id#" +
			"    WHERE tmp2.tag_id IS NULL" +
			" ) tmp4 " +
			",(" + 
			"    SELECT #table_name#_case_data.#reference_field_id#, #table_name#_data.data_id" + 
			"    FROM #table_name#_data, #table_name#_case_data," + 
			"    \t(" + 
			"    \tSELECT #table_name#_case_data.#reference_field_id#, MAX(revision) AS rev" + 
			"    \tFROM #table_name#_case_data, #table_name#_data" + 
			"        WHERE #table_name#_case_data.data_id = #table_name#_data.data_id " + 
			"    \tGROUP BY #reference_field_id#" + 
			"    \t) tmp10" +
			"    WHERE #table_name#_case_data.data_id=#table_name#_data.data_id" + 
			"    AND #table_name#_case_data.#reference_field_id#=tmp10.#reference_field_id#" + 
			"    AND #table_name#_data.revision=tmp10.rev" + 
			" ) tmp5 WHERE tmp4.#reference_field_id#=tmp5.#reference_field_id# " +
			"";
	
	/**
	 * Collects the HTML of every section during apply; it is created in the constructor and only
	 * appended to, never cleared, so a second apply on the same instance would show the earlier
	 * sections again.
	 */
	StringBuffer report;
	
	/**
	 * The thread is ignored; the patch keeps no reference to it.
	 */
	@Override
	public void setThread(CThread thread) {
	}
	
	public CPatch_CheckTimeshiftingData() {
		report = new StringBuffer();
	}

	/**
	 * Check and fix the consistency of the timeshifting data, then show a report
	 */
	@Override
	public int apply() 
	{
		CTraceUtils.trace((short) 3,
				AppSettings.traceLevel, true, "[sql query eng ]  ", "applying DB patch CPatch_RemoveDuplicateStats...");
		
		// result stays 0; outcomes reach the user through the report dialog, not through the
		// return value.
		int result = 0;
		
		// Opens the HTML document with the application CSS in the head, scaled by
		// AppSettings.scaleX and the configured font size.
		report.append("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, IConstantsStyle.CSS) + "</head><body>");
		
		// Each call appends one h2 section; the prefix, such as SU_ here, is put before ids in the
		// redundant-tag lines, for example [SU_42].
		fixTableSection("SUTS", "SU_", "table_sut", "sut_id", "sut_name");
		fixTableSection("REQUIREMENTS", "R_", "table_req_int", "requirement_id", "requirement_name");
		fixTableSection("SPECIFICATIONS", "S_", "table_spec", "specification_id", "specification_name");
		fixTableSection("TESTS", "T_", "table_test", "test_id", "test_name");
		
		// table_case reaches its data rows through table_case_case_data, so it needs the testcase
		// templates; for it, #table_name#_data becomes table_case_data.
		fixTestcaseSection("TESTCASES", "TC_", "table_case", "case_id", "testcase_name");
		
		fixTableSection("BUGS", "D_", "table_def_int", "defect_id", "defect_name");
		fixTableSection("EXPLORATORY SESSIONS", "ES_", "table_expl", "expl_id", "expl_name");
		fixTableSection("SQL CUSTOM REPORTS", "SR_", "table_sqlreport", "sqlreport_id", "sqlreport_name");
		
		// All attachment tables share the AT_ prefix and the attachment_id and attachment_name
		// columns; only the table name changes.
		fixTableSection("RICH-TEXT'S IMAGES + FOLDER ATTACHMENTS", "AT_", "table_folder_attach", "attachment_id", "attachment_name");
		fixTableSection("CATEGORY'S ATTACHMENTS", "AT_", "table_category_attach", "attachment_id", "attachment_name");
		
		fixTableSection("COMPANY'S ATTACHMENTS", "AT_", "table_company_attach", "attachment_id", "attachment_name");
		fixTableSection("SUT'S ATTACHMENTS", "AT_", "table_sut_attach", "attachment_id", "attachment_name");
		fixTableSection("REQUIREMENT'S ATTACHMENTS", "AT_", "table_req_int_attach", "attachment_id", "attachment_name");
		fixTableSection("SPECIFICATION'S ATTACHMENTS", "AT_", "table_spec_attach", "attachment_id", "attachment_name");
		fixTableSection("TEST'S ATTACHMENTS", "AT_", "table_test_attach", "attachment_id", "attachment_name");
		fixTableSection("TESTCASE'S ATTACHMENTS", "AT_", "table_case_attach", "attachment_id", "attachment_name");
		
		fixTableSection("CAMPAIGN'S ATTACHMENTS", "AT_", "table_camp_attach", "attachment_id", "attachment_name");
		fixTableSection("SESSION'S ATTACHMENTS", "AT_", "table_sess_attach", "attachment_id", "attachment_name");
		fixTableSection("EXPLORATORY SESSION'S ATTACHMENTS", "AT_", "table_expl_attach", "attachment_id", "attachment_name");
		fixTableSection("TESTCASE EXECUTION'S ATTACHMENTS", "AT_", "table_exec_attach", "attachment_id", "attachment_name");
		fixTableSection("BUGS'S ATTACHMENTS", "AT_", "table_def_int_attach", "attachment_id", "attachment_name");
		
		fixTableSection("PROJECT'S ATTACHMENTS", "AT_", "table_project_attach", "attachment_id", "attachment_name");
		fixTableSection("SPRINT'S ATTACHMENTS", "AT_", "table_sprint_attach", "attachment_id", "attachment_name");
		fixTableSection("TASK'S ATTACHMENTS", "AT_", "table_task_attach", "attachment_id", "attachment_name");
		fixTableSection("ASSET'S ATTACHMENTS", "AT_", "table_asset_attach", "attachment_id", "attachment_name");

		report.append("</body></html>");
		
		JEditorPane htmlPane = new JEditorPane("text/html", report.toString());
		// Placing the caret at the start keeps the scroll pane showing the top of the report.
		htmlPane.setCaretPosition(1);
		
		JScrollPane scrollPane = new JScrollPane(htmlPane);
		
		JPanel pnlReport = new JPanel(new BorderLayout());
		pnlReport.add(scrollPane, BorderLayout.CENTER);
		pnlReport.setPreferredSize(new CDimension(AppSettings.scaleX, 900, 600));
		
		// The dialog opens only after every section has run, so the report covers all fixes
		// already applied.
		PanelNavigator.showDialog(new IconDialog(), pnlReport, "Timeshifting data warnings and errors", false, false, null, null);
		
		return result;
	}
	
	/**
	 * Repairs one object table in three ordered steps and appends their results under an h2
	 * heading. The order matters: step two deletes every tag 10 row of an object that had
	 * duplicates, which leaves it untagged, and step three then gives it a single tag on its
	 * highest revision. For example, object 7 tagged on revisions 2 and 3 loses both tags and ends
	 * up tagged on revision 3 only. The names go into the SQL through replaceAll, so they must be
	 * plain identifiers without $ or \, which replaceAll treats specially in replacements.
	 */
	private void fixTableSection(String attachmentFamily, String attachmentPrefix, String tableName, String referenceFieldId, String referenceFieldName) {
		int fixCount = 0;
		String requestQueryFixes = "";
		int result = 0;
		
		report.append("<h2>" + attachmentFamily + "</h2>");
				
		System.out.println("- - -> Delete all objects that have no data");
		// #table_name# is replaced first, so #table_name#_data becomes, for example,
		// table_sut_data.
		requestQueryFixes = this.sqlDeleteOrphanData.replaceAll("#table_name#", tableName).replaceAll("#reference_field_id#", referenceFieldId);
		fixCount = ServiceLocator.getDeleter().executeDeleteStatement(requestQueryFixes);	
		reportCleanedItems(fixCount, attachmentPrefix);
		
		System.out.println("- - -> If there are several LATEST associated to an object, delete all LATEST associations");
		String requestQueryInconsistencies = 
				this.sqlFindDuplicateLatest.replaceAll("#table_name#", tableName).replaceAll("#reference_field_id#", referenceFieldId).replaceAll("#reference_field_name#", referenceFieldName);
		// queryXml returns the duplicate rows as an XML string, which fixRedundantLatestTags
		// parses.
		String fixInconsistenciesResults = ServiceLocator.getReader().queryXml(requestQueryInconsistencies, false);
		fixRedundantLatestTags(fixInconsistenciesResults, attachmentPrefix, tableName, referenceFieldId, false);
		
		System.out.println("- - -> If an object has no LATEST associated, associate one on the last revision");
		requestQueryFixes = this.sqlInsertMissingLatestTags.replaceAll("#table_name#", tableName).replaceAll("#reference_field_id#", referenceFieldId);
		// The returned value is taken as the number of inserted tags.
		result = ServiceLocator.getInserter().executeUpdateSql(requestQueryFixes, true, false);
		reportFixedLatestTags(result, attachmentPrefix);
	}
	
	/**
	 * Runs the same three steps as fixTableSection, but with the testcase templates that go
	 * through #table_name#_case_data; isTestcase is true, so the redundant-tag delete also goes
	 * through the case link table.
	 */
	private void fixTestcaseSection(String attachmentFamily, String attachmentPrefix, String tableName, String referenceFieldId, String referenceFieldName) {
		int fixCount = 0;
		String requestQueryFixes = "";
		int result = 0;
		
		report.append("<h2>" + attachmentFamily + "</h2>");
				
		System.out.println("- - -> Delete all testcases that have no data");
		requestQueryFixes = this.sqlDeleteOrphanTestcaseData.replaceAll("#table_name#", tableName).replaceAll("#reference_field_id#", referenceFieldId);
		fixCount = ServiceLocator.getDeleter().executeDeleteStatement(requestQueryFixes);	
		reportCleanedItems(fixCount, attachmentPrefix);
		
		System.out.println("- - -> If there are several LATEST associated to a testcase, delete all LATEST associations");
		String requestQueryInconsistencies = 
				this.sqlFindDuplicateLatestTestcase.replaceAll("#table_name#", tableName).replaceAll("#reference_field_id#", referenceFieldId).replaceAll("#reference_field_name#", referenceFieldName);
		String fixInconsistenciesResults = ServiceLocator.getReader().queryXml(requestQueryInconsistencies, false);
		fixRedundantLatestTags(fixInconsistenciesResults, attachmentPrefix, tableName, referenceFieldId, true);
		
		System.out.println("- - -> If a testcase has no LATEST associated, associate one on the last revision");
		requestQueryFixes = this.sqlInsertMissingLatestTagsForCase.replaceAll("#table_name#", tableName).replaceAll("#reference_field_id#", referenceFieldId);
		result = ServiceLocator.getInserter().executeUpdateSql(requestQueryFixes, true, false);
		reportFixedLatestTags(result, attachmentPrefix);
	}
	
	/**
	 * Appends one line for the orphan delete: the count when it is positive, otherwise the
	 * fallback line. Comparing the buffer length before and after decides the fallback, so a zero
	 * or a negative fixCount both produce "No item with missing data".
	 */
	private void reportCleanedItems(int fixCount, String attachmentPrefix) {
		// Report inconsistencies
		int lengthBefore = report.length(); 
		if (fixCount > 0) report.append("<div class=\"text_section_padding_left_2\">" + 
					"<span class=\"medium_green_font\">Cleaned up <b>" + fixCount + "</b> item(s) with no more data associated</span></div>");
		if (lengthBefore == report.length()) report.append("<div class=\"text_section_padding_left_2\">No item with missing data" + 						 
				"</div>");
	}
	
	/**
	 * Parses the duplicate-search XML, writes a red line for each object found, then deletes all
	 * tag 10 rows on those objects' data in one statement. Each object element needs a numeric id
	 * attribute and a name attribute; a missing attribute or a non-numeric id throws. With no
	 * objects, nothing is deleted and the "No item" line is written.
	 */
	private void fixRedundantLatestTags(String fixInconsistenciesResults, String attachmentPrefix, String tableName, String referenceFieldId, boolean isTestcase) {
		String fixFlawsQueryPart = "";
		int fixCount;
		String requestQueryFixes = "";
		Document fixInconsistenciesResultsDoc = CXmlDocumentFactory.createXMLDoc(fixInconsistenciesResults);
		Vector<Integer> fixedIds = new Vector<Integer>();
		
		// The XPath matches object elements at any depth of the result document.
		NodeList dataNodes = CXmlDocumentFactory.getNodeObjListFromXPath(fixInconsistenciesResultsDoc, "//object");					
		for(int i=0; i < dataNodes.getLength(); i++) {
			Node referenceFieldNode =  dataNodes.item(i);
			int referenceFieldIdentifier = Integer.parseInt(referenceFieldNode.getAttributes().getNamedItem("id").getNodeValue());
			String nodeName = referenceFieldNode.getAttributes().getNamedItem("name").getNodeValue();
			report.append("<div class=\"text_section_padding_left_2\">" + 
					"<span class=\"medium_pure_red_font\"><b>[" + attachmentPrefix + referenceFieldIdentifier + "]</b>: " + nodeName + " revisions associated to the LATEST timetag</span></div>");
			// The collected ids feed the IN condition that is built after the loop.
			fixedIds.add(referenceFieldIdentifier);
		}
		
		if (fixedIds.size() > 0) {
		  if (isTestcase) {
			  // #reference_field_id# is replaced before #reference_field_ids#; its trailing #
			  // keeps it from matching inside the longer placeholder, so this order is harmless.
			  // The IN condition over referenceFieldId, built from fixedIds, becomes the WHERE of
			  // the data_id subquery.
			  requestQueryFixes = sqlDeleteLatestTagsForCaseData.
					  replaceAll("#table_name#", tableName).
					  replaceAll("#reference_field_id#", referenceFieldId).
					  replaceAll("#reference_field_ids#",  CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, fixedIds, referenceFieldId));
		  }
		  else {
			  requestQueryFixes = sqlDeleteLatestTagsForData.
					  replaceAll("#table_name#", tableName).
					  replaceAll("#reference_field_id#", referenceFieldId).
					  replaceAll("#reference_field_ids#",  CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, fixedIds, referenceFieldId));
		  }
		  fixCount = ServiceLocator.getDeleter().executeDeleteStatement(requestQueryFixes);
		  if (fixCount == 123) {
			  report.append("<div class=\"text_section_padding_left_2\">" + 
					  "<span class=\"medium_green_font\">Fixed <b>several</b> redundant LATEST timetag associations</span></div>");
		  }
		  else {
			  report.append("<div class=\"text_section_padding_left_2\">" + 
					  "<span class=\"medium_green_font\">Fixed <b>" + fixCount + "</b> redundant LATEST timetag associations</span></div>");
		  }
		}
		else {
			report.append("<div class=\"text_section_padding_left_2\">No item with redundant LATEST timetag associations</div>");
		}
	}
	
	/**
	 * Uses the same length-before check as reportCleanedItems: a positive insert count is
	 * reported, and any other value, including a negative one, yields the "No item with missing
	 * LATEST" line.
	 */
	private void reportFixedLatestTags(int result, String attachmentPrefix) {
		// Report inconsistencies
		int lengthBefore = report.length(); 
		if (result > 0) report.append("<div class=\"text_section_padding_left_2\">" +  
				"<span class=\"medium_green_font\">Fixed <b>" + result + "</b> missing LATEST timetag associations</span></div>");
		if (lengthBefore == report.length()) report.append("<div class=\"text_section_padding_left_2\">No item with missing LATEST timetag associations" + 						 
				"</div>");
	}

}
