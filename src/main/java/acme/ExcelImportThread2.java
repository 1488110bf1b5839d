/*
 * Imports specification-to-test links from one sheet of an Excel workbook read with jxl. Each data
 * row names a specification by folder and name in columns 0 and 1, and a test by specification
 * name, folder and name in columns 2 to 4; folders resolve through TreeNotifier and ids through
 * the reader, with per-run maps caching ids by path. Consecutive rows that resolve to the same
 * specification form one group of test ids, and linkPending stores each group's new links, logs a
 * change and updates coverage.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ExcelImportThread2 implements ImportTask
{
	private final File					file;
	private final int					sheetIndex;
	private final int					rowCount;
	private final short					mode;
	private final String				author;
	private final Vector				entries;
	private final CLocalization			localization;
	private final String				linkFilter;
	/**
	 * Counts every row visited, including rows skipped for an unresolved folder, specification or
	 * test.
	 */
	int									processedRows = 0;
	Hashtable							specCache = null;
	Hashtable							testCache = null;
	boolean								finished = false;

	/**
	 * Sum of test ids linked by linkPending in groups whose insert count matched.
	 */
	public int							linkedCount;
	/**
	 * Sum of test ids in groups whose insert count did not match.
	 */
	public int							failedLinks;
	public int							importedCount;
	public int							skippedCount;
	
	public ExcelImportThread2(final File file,
							  final int sheetIndex,
							  final int rowCount,
							  final short mode,
							  final String author,
							  final Vector entries,
							  final CLocalization localization,
							  final String linkFilter)
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
		this.file			= file;
		this.sheetIndex		= sheetIndex;
		this.rowCount		= rowCount;
		this.mode			= mode;
		this.author			= author;
		this.entries		= entries;
		this.localization	= localization;
		this.linkFilter		= linkFilter;
	}
	
	/**
	 * Reads rows 1 to rowCount inclusive, so rowCount is the index of the last data row: rowCount
	 * 3 reads rows 1, 2 and 3.
	 */
	public void importRows()
	{
		java.util.HashMap							specification_path_id, test_path_id;
		int											specification_id = 0;
		int											test_id;
		Workbook									workbook = null;
		WorkbookSettings							workbook_settings = null;
		Sheet										sheet = null;
		Cell										cell = null;				
		int											currentRow = 1; // row 0 is not treated as it is supposed to contain column names 
		String										Specification_folder;
		String										Specification_name;
		String										Test_folder;
		String										Test_name;
		String										Test_specification_name;		

		// Carry-over values: a blank folder or specification-name cell reuses the value from the
		// last row that filled it, so a block of rows needs these cells filled only on its first
		// row.
		String										lastSpecification_folder = "";
		int											lastSpecification_folder_id = -1;
		String										lastSpecification_name = "";
				
		String										lastTest_folder = "";
		int											lastTest_folder_id = -1;
		
		try
		{
			workbook_settings = new WorkbookSettings();
			workbook_settings.setEncoding("Cp1252");
			// If opening the workbook or sheet throws, the exception is only printed and nothing
			// is imported.
			workbook = Workbook.getWorkbook(file, workbook_settings);

			// Getting the sheet
			sheet = workbook.getSheet(sheetIndex);
		}
		catch (BiffException exp)
		{
			exp.printStackTrace();
		}
		catch (IOException exp)
		{
			exp.printStackTrace();
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}

		if (sheet == null)
		{
			return;
		}

		specification_path_id = new HashMap();
		test_path_id = new HashMap();
		
		// A value of -1 means no group has started; v_test_id holds the test ids waiting to be
		// linked to prevSpecification_id.
		int prevSpecification_id = -1;
		Vector v_test_id = new Vector();
		
		// cell rows...
		while (currentRow <= rowCount)
		{
			processedRows++;
			// reading the five columns of the current row
			cell = sheet.getCell(0, currentRow);
			Cell cell2 = sheet.getCell(1, currentRow);
			Cell cell3 = sheet.getCell(2, currentRow);
			Cell cell4 = sheet.getCell(3, currentRow);
			Cell cell5 = sheet.getCell(4, currentRow);
			
			test_id = 0;

			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "----------------------------- row " + currentRow + " ---------------------------------");
			Specification_folder = cell.getContents().trim();
			Specification_name	 = cell2.getContents().trim();

			// getting the id of the specification with the supplied name
			Specification_folder = CFileUtils.removeEndingSlashOrBackslashInPath(Specification_folder);
			int folder_id = -1;

			if (Specification_folder.length() > 0)
			{
				// The lookup passes 4 here and 5 for the test folder below; a non-positive id
				// skips the whole row.
				folder_id = TreeNotifier.findFolderIdByPath(Specification_folder, 4);
				if (folder_id <= 0)
				{
					CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Couldn't find folder with full path \"" + Specification_folder + "\" in the tree! skipping current row...");
					currentRow++;
					continue;
				}
				lastSpecification_folder	= Specification_folder;
				lastSpecification_folder_id = folder_id;
			}
			else
			{
				// Before any folder has been seen, the fallback is an empty path with id -1.
				Specification_folder = lastSpecification_folder;
				folder_id			 = lastSpecification_folder_id;
			}

			// it may exist in the hashmap
			if (Specification_name.length() > 0)
			{	
				// The cache key is folder path, slash, name; a hit skips the database lookup for a
				// repeated specification.
				if (specification_path_id.get(Specification_folder + "/" + Specification_name) == null)
				{
					specification_id = ServiceLocator.getReader().findIdByFields("table_spec", "specification_name", Specification_name, "folder_id", "" + folder_id);
				
					if (specification_id <= 0)
					{
						CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Couldn't find specification with full path \"" + Specification_folder + "/" + Specification_name + "\" in the tree! skipping current row...");
						currentRow++;
						continue;
					}
					CTraceUtils.trace((short)2, AppContext.traceLevel, true, "#thread import #  ", "specification " + Specification_name + " exists (id=" + specification_id + ")");
					specification_path_id.put(Specification_folder + "/" + Specification_name, specification_id);
				} 
				else
				{
					specification_id = ((Integer)specification_path_id.get(Specification_folder + "/" + Specification_name)).intValue();
				}
			}
			// Column 2's specification name serves only as part of the test cache key below, and a
			// blank cell reuses the last one.
			Test_specification_name	= cell3.getContents().trim();
			Test_folder 			= cell4.getContents().trim();
			Test_name				= cell5.getContents().trim();
			
			Test_folder = CFileUtils.removeEndingSlashOrBackslashInPath(Test_folder);
			folder_id = -1;

			if (Test_specification_name.length() > 0)
			{
				lastSpecification_name = Test_specification_name;
			}
			else
			{
				Test_specification_name = lastSpecification_name;
			}

			if (Test_folder.length() > 0)
			{
				folder_id = TreeNotifier.findFolderIdByPath(Test_folder, 5);
				if (folder_id <= 0)
				{
					CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Couldn't find folder with full path \"" + Test_folder + "\" in the tree! skipping current row...");
					currentRow++;
					continue;
				}
				lastTest_folder		 = Test_folder;
				lastTest_folder_id	 = folder_id;
			}
			else
			{
				Test_folder = lastTest_folder;
				folder_id	= lastTest_folder_id;
			}

			// it may exist in the hashmap
			if (test_path_id.get(Test_specification_name + "/" + Test_folder + "/" + Test_name) == null)
			{
				test_id = ServiceLocator.getReader().findIdByFields("table_test", "test_name", Test_name, "folder_id", "" + folder_id);
			
				if (test_id <= 0)
				{
					CTraceUtils.trace((short)1, AppContext.traceLevel, true, "#thread import #  ", "Couldn't find test with full path \"" + Test_folder + "/" + Test_name + "\" in the tree! skipping current row...");
					currentRow++;
					continue;
				}

				CTraceUtils.trace((short)2, AppContext.traceLevel, true, "#thread import #  ", "Test " + Test_name + " exists (id=" + test_id + ")");
				test_path_id.put(Test_specification_name + "/" + Test_folder + "/" + Test_name, test_id);
			} 
			else
			{
				test_id = ((Integer)test_path_id.get(Test_specification_name + "/" + Test_folder + "/" + Test_name)).intValue();
			}

			// when the specification_id changes.
			if (	prevSpecification_id > 0 // avoid first time
				&&	v_test_id.size() > 0
				&&	prevSpecification_id != specification_id	)
			{
				linkPending(prevSpecification_id, v_test_id);

				prevSpecification_id = specification_id;
				v_test_id = new Vector();
				v_test_id.add(Integer.valueOf(test_id));
			}
			else
			{
				prevSpecification_id = specification_id;
				v_test_id.add(Integer.valueOf(test_id));
			}

			currentRow++;
		}

		// Flushes the last group, whose end the loop never detects.
		if (prevSpecification_id > 0 && v_test_id.size() > 0)
		{
			linkPending(prevSpecification_id, v_test_id);
		}
	}

	/**
	 * Links one specification to a group of test ids, leaving out ids already linked under
	 * linkFilter; it mutates the passed vector by removing those ids.
	 */
	private void linkPending(final int prevSpecification_id, final Vector v_test_id)
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "Creating SQL Links " + prevSpecification_id + " - " + v_test_id + "...");
		// get existing links... and remove existing ones
		Vector vSql = new Vector();
		vSql.add("" + prevSpecification_id);
		String sSqlNodesDoc = ServiceLocator.getReader().getLinkedObjectsXml(vSql, linkFilter);
		Document docSqlNodes = CXmlDocumentFactory.createXMLDoc(sSqlNodesDoc);
		// Each id attribute of an object element in the returned XML is one linked id; parseInt
		// throws on a non-numeric value.
		NodeList nodelistSqlNodes = CXmlDocumentFactory.getNodeObjListFromXPath(docSqlNodes, "//object/@id");
		Vector vSqlNodes = new Vector();
		for (int i = 0; i < nodelistSqlNodes.getLength(); i++)
		{
			vSqlNodes.add(Integer.valueOf(Integer.parseInt((nodelistSqlNodes.item(i)).getNodeValue())));
		}

		// remove existing ones
		v_test_id.removeAll(vSqlNodes);
		// add the remaining
		int s = ServiceLocator.getInserter().insertSpecificationTestLink(v_test_id, "" + prevSpecification_id);
		// A count different from the number sent marks the whole remaining group as failed and
		// skips the change log and coverage update.
		if (s != v_test_id.size())
		{
			failedLinks += v_test_id.size();
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "#thread import #  ", "Problem during link creation...");
		}
		else
		{
			linkedCount += v_test_id.size();
			Calendar now = CCalendarUtils.getTimezonedInstance();
			// Records the import as a change on the specification, stamped with the current
			// timezoned time and the author, listing the newly linked ids.
			ServiceLocator.getInserter().insertChange("5", "" + prevSpecification_id, CCalendarUtils.calendarToString(now), author, "40", "(import) " + new BracketedList((short)6, v_test_id).formatItems());
			// The coverage flag is true when the specification ends with any link: 1 existing plus
			// 2 inserted gives 3 > 0.
			ReportStatusPriority.applyCoverageChangeForNode(prevSpecification_id, (vSqlNodes.size() + s) > 0, localization, linkFilter);
		}
	}
}
