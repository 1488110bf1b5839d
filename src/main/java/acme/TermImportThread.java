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

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TermImportThread implements ImportTask
{
  private final File file;
  private final int sheetIndex;
  private final int rowCount;
  private final short importMode;
  private final String userName;
  private final Vector entries;
  private final CLocalization localization;
  private final String token;

  int rowsProcessed = 0;
  Hashtable linkTable = null;
  Hashtable cache = null;
  boolean running = false;
  public int linksCreated;
  public int linksFailed;
  public int updatedCount;
  public int errorCount;

  public TermImportThread(File file, int sheetIndex, int rowCount, short importMode,
      String userName, Vector entries, CLocalization localization, String token)
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
        "#thread import #  ",
        "constructing importing thread...");
    this.file = file;
    this.sheetIndex = sheetIndex;
    this.rowCount = rowCount;
    this.importMode = importMode;
    this.userName = userName;
    this.entries = entries;
    this.localization = localization;
    this.token = token;
  }

  public void runImport()
  {
    int connectorId = RequirementUtils.findIntegratedConnectorIndex();
    if (connectorId >= 0)
    {
      Workbook wb;
      Sheet sheet = null;
      try
      {
        WorkbookSettings settings = new WorkbookSettings();
        settings.setEncoding("Cp1252");
        wb = Workbook.getWorkbook(file, settings);
        sheet = wb.getSheet(sheetIndex);
      } catch (BiffException e)
      {
        e.printStackTrace();
      } catch (IOException e)
      {
        e.printStackTrace();
      } catch (Exception e)
      {
        e.printStackTrace();
      }
      if (sheet == null)
      {
        return;
      }
      // parse rows
      HashMap reqNameCache = new HashMap();
      HashMap specNameCache = new HashMap();
      int primaryId = -1;
      Vector secondaryIds = new Vector();
      //
      int requirementId = 0;
      int folderId = 0;
      int parentFolderId = 0;
      String lastFolderPath = "";
      int lastFolderId = -1;
      String lastParentFolderPath = "";
      int lastParentFolderId = -1;
      //
      for (int row = 1; row <= this.rowCount; row++)
      {
        rowsProcessed++;
        //
        Cell aCell1 = sheet.getCell(0, row);
        Cell aCell2 = sheet.getCell(1, row);
        Cell aCell3 = sheet.getCell(2, row);
        Cell aCell4 = sheet.getCell(3, row);
        //
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
            "#thread import #  ", "----------------------------- row " + row
                + " ---------------------------------");
        // validate requirement and specification path and calculate ids
        String requirementFolderPath = aCell1.getContents().trim();
        String requirementName = aCell2.getContents().trim();
        String specificationParentFolderPath = aCell3.getContents().trim();
        String specificationName = aCell4.getContents().trim();
        //
        requirementFolderPath = CFileUtils.removeEndingSlashOrBackslashInPath(requirementFolderPath);
        folderId = -1;
        if (requirementFolderPath.length() > 0)
        {
          folderId = TreeNotifier.findFolderIdByPath(requirementFolderPath, 3);

          if (folderId <= 0)
          {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                "#thread import #  ",
                "Couldn't find folder with full path \""
                    + requirementFolderPath
                    + "\" in the tree! skipping current row...");
            continue;
          } else
          {
            lastFolderPath = requirementFolderPath;
            lastFolderId = folderId;
          }
        }//requirement folder in the XLS is not empty: get the id
        else
        {
          requirementFolderPath = lastFolderPath;
          folderId = lastFolderId;
        }
        //
        if (requirementName.length() > 0)
        {
          if (reqNameCache.get(requirementFolderPath + "/" + requirementName) == null)
          {
            int reqId = ServiceLocator.getReader().findRecordId(
                "table_req_int",
                "requirement_name", requirementName,
                "folder_id", folderId + "");
            if (reqId <= 0)
            {
              CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                  "#thread import #  ",
                  "Couldn't find requirement with full path \""
                      + requirementFolderPath + "/" + requirementName
                      + "\" in the tree! skipping current row...");
              continue;
            } else
            {
              CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                  "#thread import #  ", "requirement " + requirementName
                      + " exists (id=" + reqId + ")");
            }
            requirementId = reqId;
            reqNameCache.put(requirementFolderPath + "/" + requirementName,
                Integer.valueOf(requirementId));
          } else
          {
            requirementId = ((Integer) reqNameCache.get(requirementFolderPath
                + "/" + requirementName)).intValue();
          }
        }
        //
        specificationParentFolderPath = aCell3.getContents().trim();
        specificationName = aCell4.getContents().trim();
        //
        specificationParentFolderPath = CFileUtils.removeEndingSlashOrBackslashInPath(specificationParentFolderPath);
        parentFolderId = -1;
        if (specificationParentFolderPath.length() > 0)
        {
          parentFolderId = TreeNotifier.findFolderIdByPath(
              specificationParentFolderPath, 4);

          if (parentFolderId <= 0)
          {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                "#thread import #  ",
                "Couldn't find folder with full path \""
                    + specificationParentFolderPath
                    + "\" in the tree! skipping current row...");
            continue;
          } else
          {
            lastParentFolderPath = specificationParentFolderPath;
            lastParentFolderId = parentFolderId;
          }
        }//specification folder in the XLS is not empty: get the id
        else
        {
          specificationParentFolderPath = lastParentFolderPath;
          parentFolderId = lastParentFolderId;
        }
        //
        int specId = -1;
        if (specNameCache.get(specificationParentFolderPath + "/"
            + specificationName) == null)
        {
          specId = ServiceLocator.getReader().findRecordId(
              "table_spec",
              "specification_name",
              specificationName, "folder_id",
              parentFolderId + "");
          if (specId <= 0)
          {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                "#thread import #  ",
                "Couldn't find specification with full path \""
                    + specificationParentFolderPath + "/" + specificationName
                    + "\" in the tree! skipping current row...");
            continue;
          } else
          {
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                "#thread import #  ", "Specification " + specificationName
                    + " exists (id=" + specId + ")");
          }
          specNameCache.put(specificationParentFolderPath + "/"
              + specificationName, Integer.valueOf(specId));
        } else
        {
          specId = ((Integer) specNameCache.get(specificationParentFolderPath
              + "/" + specificationName)).intValue();
        }
        //
        //Here requirementId and specId have their new values
        //
        if (((primaryId > 0) && (secondaryIds.size() > 0))&&(primaryId != requirementId))
          // the current requirement id is different from the previous
          {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                "#thread import #  ", "Creating SQL Links " + primaryId + " - "
                    + secondaryIds + "...");
            //
            // check which links are already present in the database
            NodeList nodeList;
            {
              Vector idsV = new Vector();
              idsV.add(primaryId + "");
              String listXml = ServiceLocator.getReader().queryLinkedObjects(connectorId, idsV, token);
              Node xmlNode = CXmlDocumentFactory.createXMLDoc(listXml);
              nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlNode,
                  "//object/@id");
            }
            Vector linkedObjectIds = new Vector();
            for (int i = 0; i < nodeList.getLength(); i++)
            {
              Node idNode = nodeList.item(i);
              linkedObjectIds.add(Integer.valueOf(Integer.parseInt(idNode.getNodeValue())));
            }//for each object
            secondaryIds.removeAll(linkedObjectIds);
            //
            int updatedLinks = ServiceLocator.getInserter().insertRequirementSpecLink(connectorId, secondaryIds,
                primaryId + "");

            if (updatedLinks != secondaryIds.size())
            {
              this.linksFailed = this.linksFailed + secondaryIds.size();
              CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                  "#thread import #  ", "Problem during link creation...");
            } else
            {
              this.linksCreated = this.linksCreated + secondaryIds.size();
              Calendar now = CCalendarUtils.getTimezonedInstance();
              ServiceLocator.getInserter().insertChange(
                  "4",
                  primaryId + "",
                  CCalendarUtils.calendarToString(now),
                  userName,
                  "20",
                  "(import) " + new BracketedList((short) 5,
                      secondaryIds).formatItems());

              RequirementUtils.syncRequirement(primaryId,
                  ((linkedObjectIds.size() + updatedLinks) > 0), localization, token);

            }
            secondaryIds = new Vector();
            primaryId = requirementId;
            secondaryIds.add(specId);
          }//if primaryId different
        else
        {
          primaryId = requirementId;
          secondaryIds.add(specId);
        }
      }//for each row
      // create links for the last requirement
      if ((primaryId > 0) && (secondaryIds.size() > 0))
      {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
            "#thread import #  ", "Creating SQL Links " + primaryId + " - "
                + secondaryIds + "...");
        // check which links are already present in the database
        NodeList nodeList;
        {
          Vector idsV = new Vector();
          idsV.add(primaryId + "");
          String listXml = ServiceLocator.getReader().queryLinkedObjects(connectorId, idsV, token);
          Node xmlNode = CXmlDocumentFactory.createXMLDoc(listXml);
          nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlNode,
              "//object/@id");
        }
        Vector linkedObjectIds = new Vector();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
          Node idNode = nodeList.item(i);
          linkedObjectIds.add(Integer.valueOf(Integer.parseInt(idNode.getNodeValue())));
        }//for each object
        secondaryIds.removeAll(linkedObjectIds);
        //
        int updatedLinks =
          ServiceLocator.getInserter().insertRequirementSpecLink(connectorId, secondaryIds,
            primaryId + "");
        if (updatedLinks != secondaryIds.size())
        {
          this.linksFailed = this.linksFailed + secondaryIds.size();
          CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
              "#thread import #  ", "Problem during link creation...");
        } else
        {
          this.linksCreated = this.linksCreated + secondaryIds.size();
          Calendar now = CCalendarUtils.getTimezonedInstance();
          ServiceLocator.getInserter().insertChange(
              "4",
              primaryId + "",
              CCalendarUtils.calendarToString(now),
              userName,
              "20",
              "(import) " + new BracketedList((short) 5, secondaryIds).formatItems());
          RequirementUtils.syncRequirement(primaryId,
              (linkedObjectIds.size() + updatedLinks > 0), localization, token);
        }
      }// last links must be created
    }//integrated connector found
    else
    {
      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
          "#thread import #  ",
          "Could import if there is no Integrated connector configured!");
    }
  }//runImport

}
