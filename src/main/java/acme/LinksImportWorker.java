/*
 * Runs in the background to read an Excel sheet and create links from requirements to
 * specifications. Each row names a requirement in columns 0 and 1 and a specification in columns 2
 * and 3, each as a role path and a name, and both are resolved to ids through the search indexes
 * by full tree path. Rows for the same requirement are gathered into one batch, which is filtered
 * against existing links before insertion. The shared ImportThread4 job carries the file,
 * rowStart, rowEnd, progressValue, a state read under its monitor on each row, and a latch.
 * doInBackground imports, refreshes trees, sets state 4 and counts the latch down, and done()
 * reports the counts.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class LinksImportWorker extends SwingWorker
{
   final ImportThread4 job;
   /**
    * When importRows is reached through doInBackground this is already true, so inside the loop a
    * state of 1 ends the import the same way as 4.
    */
   boolean             started       = false;
   /**
    * importRows adds the size of each batch it inserts to linksCreated, or to linksFailed when the
    * insert fails; all four values go to showImportStatus in done().
    */
   int                 linksCreated,
                       linksFailed,
                       sheetIndex,
                       rowCount;

   LinksImportWorker(ImportThread4 job)
   {
      this.job = job;
   }

   @Override
   public Object doInBackground()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "----------------------------------------------");
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "importing links requirements-specifications...");
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "----------------------------------------------");

      this.started = true;

      this.importRows(job.file, job.rowEnd);

      job.message = "refreshing trees...";

      if (AppSettings.showGrid)
      {
         AppSettings.contentPanel.refreshSutTree(false, null, false);
         AppSettings.contentPanel.refreshProjectTree(false);
         AppSettings.contentPanel.refreshSpecificationTree(false);
         AppSettings.contentPanel.refreshTestTree(false);
         AppSettings.contentPanel.refreshRequirementTree(false);
      }

      // notify needs the job.state monitor, which the synchronized block holds; it wakes one
      // thread waiting on that object.
      synchronized (job.state)
      {
         job.state.setState((short) 4);
         job.state.notify();
      }

      // Both this method and done() may count the latch down; with an initial count of 1 only this
      // call lowers it, and done()'s guard then sees zero.
      if ((job.latch != null) && (job.latch.getCount() > 0))
      {
         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
         job.latch.countDown();
      }

      return null;
   }

   @Override
   public void done()
   {
      // SwingWorker calls done() after doInBackground returns, so the counts shown are final.
      ImportTaskUtils.showImportStatus("import.excel.Links_requirements_specifications", this.linksCreated, this.linksFailed, this.sheetIndex, this.rowCount);

      if ((job.latch != null) && (job.latch.getCount() > 0))
      {
         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DONE)");
         job.latch.countDown();
      }
   }

   public void importRows(File excelFile, int rowEnd)
   {
      // Without an Integrated connector the import stops before the file is opened, and every
      // count stays zero.
      int sqlConnectorIndex1 = RequirementUtils.findIntegratedConnectorIndex();

      if (sqlConnectorIndex1 < 0)
      {
         CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Could import if there is no Integrated connector configured!");
         return;
      }

      Sheet s0 = null;

      try
      {
         WorkbookSettings ws = new WorkbookSettings();

         // Cell text is decoded as Cp1252.
         ws.setEncoding("Cp1252");

         Workbook wb = Workbook.getWorkbook(excelFile, ws);
         // The sheet index comes from job.rowStart; if opening fails s0 stays null and no rows
         // are read.
         s0 = wb.getSheet(job.rowStart);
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

      // All three catch blocks only print the stack trace, so any failure to open the workbook or
      // the sheet ends here.
      if (s0 == null)
      {
         CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't open the sheet of the Excel file! nothing imported...");
         return;
      }

      // Both caches map "role/name" to the Integer id found for it, so repeated rows skip the tree
      // search.
      HashMap requirementCache   = new HashMap();
      HashMap specificationCache = new HashMap();

      // linkRequirementId is the requirement of the pending batch and stays -1 until the first
      // matched row; requirementId starts at 0, so rows before any requirement is found are
      // skipped.
      int linkRequirementId      = -1,
          requirementId          = 0,
          specificationId        = 0,
          state;

      Vector linkSpecificationIds= new Vector();

      Cell requirementRoleCell;
      Cell requirementBugCell;
      Cell specificationRoleCell;
      Cell specificationBugCell;

      Vector             roles, bugIds;
      FilterableTreeNode bugNode;

      // Each last...Role holds the most recent non-empty role, so a blank role cell reuses it;
      // e.g. role "A/B" on row 1 and a blank role on row 2 make row 2 use "A/B".
      String bug, role, lastReqRole="", lastSpecRole="";

      // Rows 1 to rowEnd inclusive are read; row 0 never is.
      for (int row=1; row<=rowEnd; row++)
      {
         // Progress is counted before the state check, so the row that stops the import is
         // included.
         job.progressValue ++;

         requirementRoleCell   = s0.getCell(0, row);
         requirementBugCell    = s0.getCell(1, row);
         specificationRoleCell = s0.getCell(2, row);
         specificationBugCell  = s0.getCell(3, row);

         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "----------------------------- row " + row + " ---------------------------------");
         synchronized (job.state)
         {
            state = job.state.getState();
         }

         // A state of 2 carries on; 4, or 1 once started, leaves the loop for the final flush
         // check; anything else returns at once and the pending batch is dropped.
         if (state == 4 || ((this.started) && (state == 1)))
         {
            break;
         }

         if (state != 2)
         {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "cancel creating links...");
            return;
         }

         this.started = true;

         role = requirementRoleCell.getContents().trim();
         bug  = requirementBugCell.getContents().trim();

         // A trailing slash or backslash is dropped so the role joins cleanly into "//role/name".
         role = CFileUtils.removeEndingSlashOrBackslashInPath(role);

         if (role.length() > 0)
         {
            lastReqRole = role;
         }
         else
         {
            role = lastReqRole;
         }

         // an empty requirement cell keeps the previous requirement
         if (bug.length() != 0)
         {
            // On a cache miss every index entry for the name is checked for type 4 and the full
            // path "//role/name"; e.g. role "Folder/Sub" and name "R1" match a node whose path is
            // "//Folder/Sub/R1". When several match, the last one wins.
            if (requirementCache.get(role + "/" + bug) == null)
            {
               bugIds = (Vector) AppSettings.getRequirementSearchIndex().get(bug);

               if (bugIds == null)
               {
                  CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find requirement \"" + bug + "\" in the tree! skipping current row...");
                  // Reset to -1 so that later rows with an empty requirement cell are skipped too,
                  // until a new requirement resolves.
                  requirementId = -1;
                  continue;
               }

               requirementId = -1;

               for (int k=0; k<bugIds.size(); k++)
               {
                  bugNode = (FilterableTreeNode) bugIds.get(k);

                  if ((((NodeInfo2) bugNode.getUserObject()).getType() == 4) &&
                      ObjectTreeManager.getNodePath(bugNode).equals("//" + role + "/" + bug))
                  {
                     requirementId = ((NodeInfo2) bugNode.getUserObject()).getId();
                     requirementCache.put(role + "/" + bug, requirementId);
                  }
               }

               if (requirementId < 0)
               {
                  CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find requirement with full path \"" + role + "/" + bug + "\" in the tree! skipping current row...");
                  continue;
               }
            }
            else
            {
               requirementId = ((Integer) requirementCache.get(role + "/" + bug)).intValue();
            }
         }

         // Also catches requirementId still at 0 when the first rows carry no requirement name.
         if (requirementId <= 0)
         {
            continue;
         }

         role = specificationRoleCell.getContents().trim();
         bug  = specificationBugCell.getContents().trim();

         role = CFileUtils.removeEndingSlashOrBackslashInPath(role);

         if (role.length() > 0)
         {
            lastSpecRole = role;
         }
         else
         {
            role = lastSpecRole;
         }

         // Specifications resolve the same way with type 5, but every row looks its own name up,
         // with no carry-over for an empty name.
         if (specificationCache.get(role + "/" + bug) == null)
         {
            roles = (Vector) AppSettings.getSpecificationSearchIndex().get(bug);

            if (roles == null)
            {
               CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find specification name \"" + bug + "\" in the tree! skipping current row...");
               continue;
            }

            specificationId = -1;

            for (int k=0; k<roles.size(); k++)
            {
               bugNode = (FilterableTreeNode) roles.get(k);

               if ((((NodeInfo2) bugNode.getUserObject()).getType() == 5) &&
                   ObjectTreeManager.getNodePath(bugNode).equals("//" + role + "/" + bug))
               {
                  specificationId = ((NodeInfo2) bugNode.getUserObject()).getId();
                  specificationCache.put(role + "/" + bug, specificationId);
               }
            }

            if (specificationId < 0)
            {
               CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Couldn't find specification with full path \"" + role + "/" + bug + "\" in the tree! skipping current row...");
               continue;
            }
         }
         else
         {
            specificationId = ((Integer) specificationCache.get(role + "/" + bug)).intValue();
         }

         // A batch is flushed when a row resolves to a different requirement; e.g. rows (R1,S1),
         // (R1,S2), (R2,S3) insert S1 and S2 for R1 at the third row, which then starts the batch
         // R2:[S3].
         if ((linkRequirementId > 0) && (linkSpecificationIds.size() > 0) && (linkRequirementId != requirementId))
         {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Creating SQL Links " + linkRequirementId + " - " + linkSpecificationIds + "...");
            String requirementIds1 = "" + linkRequirementId;

            Vector v3 = new Vector();
            v3.add(requirementIds1);

            // Existing links of the batch's requirement are read at the current timetag, and their
            // ids are parsed from the "//object/@id" attributes.
            String getObjectsResponse = ServiceLocator.getReader().getLinkedObjects(0, v3, "" + AppSettings.currentTimetagId);

            Document requirementList1 = CXmlDocumentFactory.createXMLDoc(getObjectsResponse);
            NodeList objects1 = CXmlDocumentFactory.getNodeObjListFromXPath(requirementList1, "//object/@id");
            Vector existingIds2 = new Vector();

            for (int i1=0; i1 < objects1.getLength(); i1++)
            {
               existingIds2.add(Integer.valueOf(Integer.parseInt(objects1.item(i1).getNodeValue())));
            }

            // Already linked ids are dropped so only new ones are inserted; e.g. [5, 7, 9] minus
            // existing [7] leaves [5, 9].
            linkSpecificationIds.removeAll(existingIds2);

            int result3 = ServiceLocator.getInserter().insertRequirementSpecLink(sqlConnectorIndex1, linkSpecificationIds, requirementIds1);

            // Any mismatch between the inserted count and the batch size counts the whole batch as
            // failed and skips the audit entry and the sync.
            if (result3 != linkSpecificationIds.size())
            {
               this.linksFailed += linkSpecificationIds.size();
               CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Problem during link creation...");
            }
            else
            {
               this.linksCreated += linkSpecificationIds.size();
               Calendar df5 = CCalendarUtils.getTimezonedInstance();

               ServiceLocator.getInserter().insertChange("4", requirementIds1, CCalendarUtils.calendarToString(df5), "" + AppSettings.currentUserId, "20", "(import) " + new BracketedList((short) 5, linkSpecificationIds).formatItems());

               // The last argument is true when the requirement has at least one link after this
               // insert, whether existing or new.
               RequirementUtils.syncRequirement(null, null, linkRequirementId, (existingIds2.size() + result3 > 0));
            }
            linkRequirementId = requirementId;
            linkSpecificationIds= new Vector();
            linkSpecificationIds.add(Integer.valueOf(specificationId));
         }
         else
         {
            // Same requirement, or no pending batch yet, so the specification joins the current
            // batch.
            linkRequirementId = requirementId;
            linkSpecificationIds.add(Integer.valueOf(specificationId));
         }
      }

      // The last batch is inserted only if the state is still 2 after the loop, using the same
      // steps as the in-loop flush.
      synchronized (job.state)
      {
         state = job.state.getState();
      }

      if (state != 4 && (!this.started || state != 1))
      {
         if (state == 2)
         {
            this.started = true;

            if ((linkRequirementId > 0) && (linkSpecificationIds.size() > 0))
            {
               CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "Creating SQL Links " + linkRequirementId + " - " + linkSpecificationIds + "...");
               String requirementIds2 = "" + linkRequirementId;

               Vector v1 = new Vector();
               v1.add(requirementIds2);

               String getObjectsResponse1 = ServiceLocator.getReader().getLinkedObjects(0, v1, "" + AppSettings.currentTimetagId);

               Document requirementList2 = CXmlDocumentFactory.createXMLDoc(getObjectsResponse1);
               NodeList objects2 = CXmlDocumentFactory.getNodeObjListFromXPath(requirementList2, "//object/@id");
               Vector existingIds1 = new Vector();

               for (int j1=0; j1 < objects2.getLength(); j1++)
               {
                  existingIds1.add(Integer.valueOf(Integer.parseInt(objects2.item(j1).getNodeValue())));
               }

               linkSpecificationIds.removeAll(existingIds1);

               int result2 = ServiceLocator.getInserter().insertRequirementSpecLink(sqlConnectorIndex1, linkSpecificationIds, requirementIds2);

               if (result2 != linkSpecificationIds.size())
               {
                  this.linksFailed += linkSpecificationIds.size();
                  CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Problem during link creation...");
               }
               else
               {
                  this.linksCreated += linkSpecificationIds.size();
                  Calendar df3 = CCalendarUtils.getTimezonedInstance();

                  ServiceLocator.getInserter().insertChange("4", requirementIds2, CCalendarUtils.calendarToString(df3), "" + AppSettings.currentUserId, "20", "(import) " + new BracketedList((short) 5, linkSpecificationIds).formatItems());

                  RequirementUtils.syncRequirement(null, null, linkRequirementId, (existingIds1.size() + result2 > 0));
               }
            }
         }
         else
         {
            // Reached for any state other than 2, 4, or 1 after start.
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "cancel creating links...");
         }
      }
   }
}
