/*
 * Reads term names and descriptions from the first two columns of one sheet of an Excel workbook
 * through jxl, and creates or updates a definition for each row. Row 0 is skipped, and rows 1 to
 * rowCount are read. Names are cleaned and cut to 256 characters, and descriptions are converted
 * to pseudo-HTML. An existing name is updated only when updateExisting is 1; a new name is
 * inserted and counted as inserted or failed. If the workbook or sheet cannot be opened, no row is
 * read.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

public class TermImportThread2 implements ImportTask
{
	private final File    file;
	private final int     sheetIndex;
	private final int     rowCount;
	private final short   updateExisting;
	private final String  category;

	private final Vector items;
	private final CLocalization localization;

	    /**
	     * Incremented at the start of each row, so it counts rows attempted, whatever their
	     * outcome.
	     */
	    int rowsProcessed = 0;
	boolean aborted   = false;

	public int insertedCount;
	public int failedCount;
	public int updatedCount;
	public int skippedCount;

	public TermImportThread2(File file,
	                         int sheetIndex,
	                         int rowCount,
	                         short updateExisting,
	                         String category,
	                         Vector items,
	                         CLocalization localization,
	                         String pluginName)
	{
		super();

		CTraceUtils.trace((short) 3,
		      AppContext.traceLevel, true,
		      "#thread import #  ",
		      "constructing importing thread...");

		this.file           = file;
		this.sheetIndex     = sheetIndex;
		this.rowCount       = rowCount;
		this.updateExisting = updateExisting;
		this.category       = category;

		this.items          = items;
		this.localization   = localization;
	}

	public void importRows()
	{
		Sheet     sheet = null;
		Workbook  wbk;
		WorkbookSettings settings;

		try
		{
			settings = new WorkbookSettings();
			// Cell text is decoded with the Cp1252 code page.
			settings.setEncoding("Cp1252");

			    // If opening the workbook or the sheet fails, the error is only printed and sheet
			    // stays null, so no row is read.
			    wbk = Workbook.getWorkbook(this.file, settings);
			sheet = wbk.getSheet(this.sheetIndex);
		}
		catch (BiffException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Every open failure only prints a stack trace and leaves sheet null, so the method
		// returns with all counters unchanged.
		if (sheet == null)
		{
			return;
		}

		// Starting at 1 skips the header row. For example, rowCount 3 reads rows 1, 2 and 3, which
		// are spreadsheet rows 2 to 4.
		for (int i = 1; i <= this.rowCount; i++)
		{
			this.rowsProcessed++;

			Cell c0 = sheet.getCell(0, i);
			Cell c1 = sheet.getCell(1, i);

			CTraceUtils.trace((short) 3,
			      AppContext.traceLevel, true,
			      "#thread import #  ",
			      "----------------------------- row " + i + " ---------------------------------");

			// ---------- term name ----------
			String name = c0.getContents().trim();

			// filter out potentially dangerous character
			name = CTextUtils.replaceForbiddenCharacters(name);
			// Forbidden characters are replaced first, and the result is then cut to at most 256
			// characters.
			name = CTextUtils.left(name, 256);
			// --------------------------------------

			// ---------- term description ----------
			String description = c1.getContents().trim();

			// filter out potentially dangerous character
			description = CConversionUtils.htmlToPseudoHtml(description);
			// --------------------------------------

			int attributeId = 0;

			CTraceUtils.trace((short) 3,
			      AppContext.traceLevel, true,
			      "#thread import #  ",
			      "creating term: " + name);

			// check whether the term already exists
			attributeId = ServiceLocator.getReader().getIdByName("table_definition",
			                                                            "definition_name",
			                                                            name);

			// A positive id means a definition with this exact cleaned name already exists.
			if (attributeId > 0)
			{
				CTraceUtils.trace((short) 2,
				      AppContext.traceLevel, true,
				      "#thread import #  ",
				      "term " + name + " already exists (id=" + attributeId + ")");

				// term already exists: update it only if requested
				if (this.updateExisting == 1)
				{
					CTraceUtils.trace((short) 3,
					      AppContext.traceLevel, true,
					      "#thread import #  ",
					      "updating term " + name + "...");
					// No counter changes on this path, and when updateExisting is not 1 the row is
					// left as it is.
					updateTerm(attributeId, name, description);
				}
			}
			else
			{
				// insert new term in table
				insertTerm(name, description);
			}
		}
	}

	/**
	 * Sends only the new description for the given id, passed as a string, and returns the
	 * updater's result unchanged.
	 */
	private int updateTerm(int id, String name, String description)
	{
		int a1Result = ServiceLocator.getUpdater().updateDefinitionDescription(id + "", description);

		return a1Result;
	}

	/**
	 * Returns the new id when it is positive and counts the row as inserted. Otherwise it counts
	 * the row as failed and returns -1.
	 */
	private int insertTerm(String name, String description)
	{
		int a1Result = ServiceLocator.getInserter().createDefinition(name, description);

		if (a1Result > 0)
		{
			this.insertedCount++;

			CTraceUtils.trace((short) 3,
			      AppContext.traceLevel, true,
			      "#thread import #  ",
			      "inserted term " + name + " - id=" + a1Result);
		}
		else
		{
			this.failedCount++;

			CTraceUtils.trace((short) 1,
			      AppContext.traceLevel, true,
			      "#thread import #  ",
			      "inserting term " + name + " failed!");

			return -1;
		}

		CTraceUtils.trace((short) 3,
		      AppContext.traceLevel, true,
		      "#thread import #  ",
		      "inserted term " + name + " - id=" + a1Result);

		return a1Result;
	}
}
