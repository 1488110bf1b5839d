/*
 * Imports test steps from one sheet of an Excel workbook read with jxl and writes each as a
 * statement through the service layer. importRows walks the rows, checks the two mandatory
 * columns, and looks each step up by type and description. New steps go to insertStep; existing
 * ones go to updateStep or are only traced, depending on mode. Both writers record a change entry
 * on success and bump the public counters a caller reads afterwards. The counters only grow, so a
 * second importRows call adds to the first run's totals.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

public class StepImportThread implements ImportTask {

   private final File spreadsheetFile;
   private final int sheetIndex;
   /**
    * Last row read: rows 1 to rowCount are processed and row 0 is never read, so rowCount 3 reads
    * rows 1, 2 and 3.
    */
   private final int rowCount;
   /**
    * 1 updates an existing step, 3 only traces a rename, and any other value skips existing steps;
    * new steps are inserted in every mode.
    */
   private final short mode;
   private final String userName;
   private final Vector pendingItems;
   private final CLocalization localization;

   /**
    * Counts every visited row, including rejected and skipped ones.
    */
   int rowsProcessed = 0;
   boolean aborted = false;

   /**
    * Outcome counters, incremented only by insertStep and updateStep.
    */
   public int insertedCount;
   public int insertFailedCount;
   public int updatedCount;
   public int updateFailedCount;

   public StepImportThread(File spreadsheetFile, int sheetIndex, int rowCount, short mode, String userName, Vector pendingItems, CLocalization localization, String unusedString)
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");

      this.spreadsheetFile = spreadsheetFile;
      this.sheetIndex = sheetIndex;
      this.rowCount = rowCount;
      this.mode = mode;
      this.userName = userName;
      this.pendingItems = pendingItems;
      this.localization = localization;
   }

   public void importRows()
   {
      Sheet sheet = null;
      // If the workbook cannot be opened, the error is only printed and sheet stays null, so no
      // row is read.
      try {
          WorkbookSettings settings = new WorkbookSettings();
          // Cell text is decoded as Cp1252.
          settings.setEncoding("Cp1252");
          sheet = Workbook.getWorkbook(spreadsheetFile, settings).getSheet(sheetIndex);
      } catch (BiffException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      } catch (Exception e) {
          e.printStackTrace();
      }
      if (sheet == null) {
          return;
      }

      HashMap tagNamesById = new HashMap();

      for (int row = 1; row <= rowCount; row++) {

         rowsProcessed++;

         boolean rowIsOk = true;

         // Columns are taken by position with a post-incremented index: 0 Type, 1 Step definition,
         // 2 details.
         int columnCount = 0;

         Cell c_type = sheet.getCell(columnCount++, row);
         Cell c_stepDefinition = sheet.getCell(columnCount++, row);
         Cell c_stepDetails = sheet.getCell(columnCount++, row);

         // Both mandatory checks run before the row is rejected, so a row missing both columns
         // traces two messages.
         if (c_type.getContents().trim().length() == 0) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Type\" is mandatory");
            rowIsOk = false;
         }

         if (c_stepDefinition.getContents().trim().length() == 0) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Step definition\" is mandatory");
            rowIsOk = false;
         }

         if (rowIsOk) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "----------------------------- row " + row + " ---------------------------------");

            // A non-numeric Type cell is traced and the row is skipped.
            short type;
            try {
               type = Short.parseShort(c_type.getContents().trim());
            } catch (NumberFormatException e) {
               CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Type\" is not a number in row " + row);
               continue;
            }
            // Both texts are converted with htmlToPseudoHtml before the lookup, so the existence
            // check and the stored values use the converted form.
            String stepDefinition = CConversionUtils.htmlToPseudoHtml(c_stepDefinition.getContents().trim());
            String stepDetails = CConversionUtils.htmlToPseudoHtml(c_stepDetails.getContents().trim());

            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating step definition: " + type + "/" + stepDefinition + "...");

            // The description is escaped and wrapped in single quotes for the column match; a
            // positive id means the step already exists.
            int stepId = ServiceLocator.getReader().findIdByColumns("table_statement", "statement_type", "" + type, "statement_description", "'" + CTextUtils.escapeStringForDatabase(stepDefinition) + "'");
            if (stepId > 0) {
               CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "step " + type + "/" + stepDefinition + " already exists (id=" + stepId + ")");
               int lastStepId = stepId;

               if (mode == 1) {
                  CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "updating step " + stepId + "...");
                  updateStep(lastStepId, type, stepDefinition, stepDetails);
               } else if (mode == 3) {
                  CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "renaming step " + stepId + " (no value here)...");
               } else {
                  CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "skipping step " + stepId + "...");
               }
            } else {
               insertStep(type, stepDefinition, stepDetails);
            }

         }
      }
   }

   private int updateStep(int id, short type, String description, String details)
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "update step id=" + id);

      // A count of 0 or less counts as a failed update and returns -1 without a change entry.
      int count = ServiceLocator.getUpdater().updateStatement("" + id, "" + type, "" + description, "" + details);
      if (count <= 0) {
         updateFailedCount++;
         return -1;
      }

      updatedCount++;

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "updated step id=" + id + " " + type + "/" + description);
      Calendar c = CCalendarUtils.getTimezonedInstance();
      ServiceLocator.getInserter().insertChange(
            "55", // objectType (step)
            "" + id,
            CCalendarUtils.calendarToString(c),
            userName, // user which created action
            "16", // action type  = object updated
            "(import)");
      return id;
   }

   private int insertStep(short type, String description, String details)
   {
      // An id of 0 or less counts as a failed insert and returns -1; otherwise the new id is
      // logged as created and returned.
      int id = ServiceLocator.getInserter().insertStatement("" + type, "" + description, "" + details);
      if (id <= 0) {
         insertFailedCount++;
         CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting step " + type + "/" + description + " failed!");
         return -1;
      }
      insertedCount++;
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted step " + type + "/" + description + " - id=" + id);
      Calendar c = CCalendarUtils.getTimezonedInstance();
      ServiceLocator.getInserter().insertChange(
            "55", // objectType (step)
            "" + id,
            CCalendarUtils.calendarToString(c),
            userName, // user which created action
            "1", // action type  = object created
            "(import)");
      return id;
   }
}
