/*
 * Reads one worksheet with the jxl library and turns each row into database records through
 * ServiceLocator. For each row it finds or creates the campaign folder path, campaign, SUT folder
 * path, session and test folder path, and it looks up the company, SUT, category, test and
 * testcase ids. Tests found for a campaign are buffered in testIds and inserted by
 * populateCampaign. Testcase results are buffered in three parallel vectors and written by
 * populateSession, which then consolidates a result for each buffered test. Values carried from
 * one row to the next live in local "last" names and "created" ids, so row order matters: a blank
 * hierarchy cell reuses the level resolved on an earlier row.
 */
package acme;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio_agent.SessionRunner;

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

public class SpreadsheetImporter implements ImportTask
{

	private final int defaultMode = 1;

	/**
	 * importSheet opens sourceFile and takes the sheet at sheetIndex, counted from zero. It reads
	 * rows 1 through rowCount inclusive and never reads row index 0.
	 */
	private final java.io.File sourceFile;
	private final int          sheetIndex;
	private final int          rowCount;

	private final short    accessLevel;
	/**
	 * userName is written with each change record and each testcase result, and it is the session
	 * owner used when the owner lookup returns an empty name; userGroups is granted access to each
	 * folder this class inserts.
	 */
	private final String   userName;
	private final Vector   userGroups;
	private final CLocalization localization;
	private final String   label;

	/**
	 * Test ids collected for the current campaign; populateCampaign inserts them in one call and
	 * then replaces the vector.
	 */
	Vector testIds = new Vector();
	/**
	 * testcaseIds, resultStatuses and resultMessages are parallel: entry i of each describes one
	 * row's testcase result. They are appended together in one place and read by the same index in
	 * populateSession, so they must stay the same length.
	 */
	Vector testcaseIds = new Vector();
	Vector resultStatuses = new Vector() ;
	Vector resultMessages = new Vector() ;
	/**
	 * Test ids whose testcase results are consolidated into a test result at the next
	 * populateSession; unlike testIds, only populateSession replaces this vector.
	 */
	Vector consolidatedTestIds = new Vector();
	/**
	 * Counts every row visited, including rows rejected by validation or skipped later.
	 */
	int rowsProcessed = 0;
	boolean finished = false;
	/**
	 * successCount and failureCount grow with the outcome of each write; addSessionAgents can add
	 * more than one at a time.
	 */
	public int successCount;
	public int failureCount;
	public int skippedCount;
	public int warningCount;

	short        lastStatus = -1;

	public SpreadsheetImporter (File sourceFile, int sheetIndex, int rowCount, short accessLevel, String userName, Vector userGroups,
								CLocalization localization, String label)
	{
		// Only stores the arguments; the workbook is not opened until importSheet runs.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");

		this.sourceFile = sourceFile;
		this.sheetIndex = sheetIndex;
		this.rowCount = rowCount;

		this.accessLevel      = accessLevel;
		this.userName       = userName;
		this.userGroups       = userGroups;
		this.localization        = localization;
		this.label        = label;
	}

	public void importSheet()
	{

		// If opening the workbook fails, sheet stays null and no row is read.
		Sheet sheet = null;
		try
		{
			// Sets the character encoding jxl uses to decode text in the file.
			WorkbookSettings ws = new WorkbookSettings();
			ws.setEncoding("Cp1252");
			Workbook xlWbk = Workbook.getWorkbook(sourceFile, ws);
			sheet = xlWbk.getSheet(sheetIndex);
		}
		catch (BiffException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
		catch (Exception e) { e.printStackTrace(); }
		if (sheet == null) { return; }

		// Path caches for folders found or created during this run. Each key is the
		// slash-terminated path built so far, for example "Q1/Smoke/", and each value is an
		// Integer folder id. Campaign keys start empty, SUT keys start with the company name plus
		// "/", and test keys start with the category name plus "/". The same folder name under
		// different companies or categories therefore gets separate entries.
		HashMap campaignFolders = new HashMap();
		HashMap suyFolders = new HashMap();
		HashMap testFolders = new HashMap();

		// Campaigns Variables
		int createdCampaignFolderId = 0;
		// Ids start at 0, which means not yet resolved. They keep their value across rows, so a
		// later row with blank cells works under the same ids.
		int createdCampaignId = 0;
		int createdSessionId = 0;
		// Companies Variables
		int createdCompanyId = 0;
		// SUTS Variables
		int createdSutFolderId = 0;
		int createdSutId = 0;
		// Test Variables
		int createdCategoryId = 0;
		int createdTestFolderId = 0;
		int createdTestId = 0;
		// Testcases Variables
		int createdTestcaseId = 0;

		String campaignFolderName = "";
		String suyName = "";
		String testName = "";
		String fcName = "";

		// Compared with the current row to decide whether a level has changed; a match skips that
		// level's lookup. lastCampaignFolderName holds the cleaned path, not the cache key.
		String lastCampaignFolderName = "";
		String lastCampaignName = "";
		int currentCampaignId = 0;
		String lastSessionName = "";
		int currentSessionId = 0;

		String lastCompanyName = "";
		String lastCompanyId = "";

		String lastSutName = "";
		String lastSutId = "";

		String lastCategoryName = "";
		String lastTestFolderName = "";
		String lastTestName = "";
		int currentTestId = 0;


		// rowCount is an inclusive upper bound.
		for (int rowNumber = 1; rowNumber <= this.rowCount; rowNumber++)
		{
			rowsProcessed++;

		// inputs
			Cell cCampaignFolderName = sheet.getCell(0, rowNumber);
			Cell cCampaignName = sheet.getCell(1, rowNumber);
			Cell cCampaignDescription = sheet.getCell(2, rowNumber);

			Cell cSessionName = sheet.getCell(3, rowNumber);
			Cell cSessionStatus = sheet.getCell(4, rowNumber);
			Cell cSessionOwner = sheet.getCell(5, rowNumber);

			Cell cCompanyName = sheet.getCell(6, rowNumber);

			Cell cSutFolderName = sheet.getCell(7, rowNumber);
			Cell cSutName = sheet.getCell(8, rowNumber);
			Cell cSutVersion = sheet.getCell(9, rowNumber);

			Cell cTestCategory = sheet.getCell(10, rowNumber);

			Cell cTestFolderName = sheet.getCell(11, rowNumber);
			Cell cTestName = sheet.getCell(12, rowNumber);

			Cell cTestcaseName = sheet.getCell(13, rowNumber);
			Cell cTestcaseResult = sheet.getCell(14, rowNumber);
			Cell cTestcaseMessage = sheet.getCell(15, rowNumber);

		// check row validity
			boolean rowIsValid = true;
			// A hierarchy cell may be blank only once an earlier row has resolved that level to a
			// positive id. For example, row 1 resolves campaign id 42, so row 2 with a blank
			// campaign name passes. Testcase name and result are required on every row.
			if (cCampaignFolderName.getContents().trim().length() == 0 && createdCampaignFolderId <= 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Campaign Folder\" is mandatory");
				rowIsValid = false;
			}
			if (cCampaignName.getContents().trim().length() == 0 && createdCampaignId <= 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Campaign Name\" is mandatory");
				rowIsValid = false;
			}
			if (cSessionName.getContents().trim().length() == 0 && createdSessionId <= 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Session Name\" is mandatory");
				rowIsValid = false;
			}
			if (cCompanyName.getContents().trim().length() == 0 && createdSutId <= 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Company Name\" is mandatory");
				rowIsValid = false;
			}
			if (cSutFolderName.getContents().trim().length() == 0 && createdSutId <= 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"SUT Folder\" is mandatory");
				rowIsValid = false;
			}
			if (cSutName.getContents().trim().length() == 0 && createdSutId <= 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"SUT Name\" is mandatory");
				rowIsValid = false;
			}
			if (cSutVersion.getContents().trim().length() == 0 && createdSutId <= 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"SUT Version\" is mandatory");
				rowIsValid = false;
			}
			if (cTestCategory.getContents().trim().length() == 0 && createdCategoryId <= 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Category\" is mandatory");
				rowIsValid = false;
			}
			if (cTestFolderName.getContents().trim().length() == 0 && createdTestFolderId <= 0)
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Folder\" is mandatory");
				rowIsValid = false;
			}
			if (cTestName.getContents().trim().length() == 0 && createdTestId <= 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Test Name\" is mandatory");
				rowIsValid = false;
			}
			if (cTestcaseName.getContents().trim().length() == 0)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Testcase Name\" is mandatory");
				rowIsValid = false;
			}
			if (cTestcaseResult.getContents().trim().length() == 0)
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Result\" is mandatory");
				rowIsValid = false;
			}

			// A rejected row is only logged and counted in rowsProcessed; no success or failure
			// counter changes.
			if (!rowIsValid)
				continue;

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "----------------------------- row " + rowNumber + " ---------------------------------");

		///// CAMPAIGN
			String campaignFolderPath = CFileUtils.removeEndingSlashOrBackslashInPath(cCampaignFolderName.getContents().trim());
			// A non-empty path is walked on every row, even when it matches the previous row. The
			// cache keeps repeated walks from calling the database.
			if (campaignFolderPath.length() != 0)
			{
				String[] splitCampaignFolderName = campaignFolderPath.split("/");

				campaignFolderName = "";
				// The first segment uses the fixed parent value 6, and each resolved segment
				// becomes the parent of the next. For example, "Q1/Smoke" calls
				// createRootFolder("Q1", 6), which returns 101, caches "Q1/", and then calls
				// createRootFolder("Smoke", 101).
				int lastParentFolderId = 6;
				for (int i = 0; i < splitCampaignFolderName.length; i++)
				{
					splitCampaignFolderName[i] = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(splitCampaignFolderName[i].trim()), 128);

					if (campaignFolders.get(campaignFolderName + splitCampaignFolderName[i] + "/") != null)
					{
						createdCampaignFolderId = ((Integer) campaignFolders.get(campaignFolderName + splitCampaignFolderName[i] + "/")).intValue();
						campaignFolderName = campaignFolderName + splitCampaignFolderName[i] + "/";
						lastParentFolderId = createdCampaignFolderId;
					}
					else
					{
						createdCampaignFolderId = createRootFolder(splitCampaignFolderName[i], lastParentFolderId);
						if (createdCampaignFolderId > 0)
						{
							campaignFolders.put(campaignFolderName + splitCampaignFolderName[i] + "/", new Integer(createdCampaignFolderId));
							campaignFolderName = campaignFolderName + splitCampaignFolderName[i] + "/";
							lastParentFolderId = createdCampaignFolderId;
						}
						else
							break;
					}
				}
			}

			// Everything after this step sits in the else branch, so without a campaign folder the
			// row ends here.
			if (createdCampaignFolderId <= 0)
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "couldn't find and/or create the campaign folder " + campaignFolderPath + "!");
			else
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "campaign folder " + campaignFolderPath + " id=" + createdCampaignFolderId + "!");
				System.out.println("- - - - - campaign");
				String campaignName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(cCampaignName.getContents().trim()), 128);

				// The campaign counts as changed when either its name or its folder path differs
				// from the previous row. Before switching, the previous campaign receives its
				// buffered tests and the open session receives its buffered results.
				if ((campaignName.length() != 0 && !campaignName.equals(lastCampaignName)) || (campaignFolderPath.length() != 0 && !campaignFolderPath.equals(lastCampaignFolderName)))
				{
					if (currentCampaignId > 0) {
						populateCampaign(currentCampaignId);
					}

					if (currentSessionId > 0) {
						populateSession(currentSessionId);
					}
					// Clearing the session name makes the session step resolve again under the new
					// campaign, even when the session cell repeats the old name.
					currentSessionId = 0;
					lastSessionName = "";

					lastCampaignFolderName = campaignFolderPath;
					lastCampaignName = campaignName;
					String campaignDescription = CConversionUtils.htmlToPseudoHtml(cCampaignDescription.getContents().trim());
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating campaign: " + campaignFolderName + "/" + campaignName);
					// Looks up the campaign by name inside the resolved folder, so an existing
					// campaign is reused rather than inserted again.
					int foundCampaignId = ServiceLocator.getReader().findIdByTwoColumns("table_camp", "campaign_name", campaignName, "folder_id", "" + createdCampaignFolderId);

					if (foundCampaignId > 0)
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "campaign " + campaignFolderName + "/" + campaignName + " already exists (id=" + foundCampaignId + ")");
						createdCampaignId = foundCampaignId;
					}
					else
					{
						createdCampaignId = createCampaign(createdCampaignFolderId, campaignName, campaignDescription);
					}

					if (createdCampaignId <= 0)
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "couldn't find and/or create the campaign " + campaignName + "!");
						// continue skips the rest of this row; lastCampaignName is cleared, so
						// following rows with the same name retry the lookup.
						lastCampaignName = "";
						continue;
					}

					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "created campaign id=" + createdCampaignId + "!");
					// currentCampaignId is the target of the next populateCampaign call.
					currentCampaignId = createdCampaignId;
				}

			///// COMPANY
				System.out.println("- - - - - sut company");
				String companyName =  CTextUtils.left(CTextUtils.replaceForbiddenCharacters(cCompanyName.getContents().trim()), 128);
				// Companies are only looked up, never created. An unknown company skips the row,
				// and lastCompanyName is cleared, so later rows with that name repeat the lookup.
				if (companyName.length() != 0 && !companyName.equals(lastCompanyName))
				{
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "getting company: " + companyName);
					lastCompanyName = companyName;

					int foundCompanyId = ServiceLocator.getReader().findIdByColumn("table_company", "company_name", companyName);

					if (foundCompanyId <= 0)
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "couldn't find the company " + companyName + "!");
						lastCompanyName = "";
						continue;
					}

					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "company " + companyName + " already exists (id=" + foundCompanyId + ")");
					// createdCompanyId scopes the first SUT folder segment below.
					createdCompanyId = foundCompanyId;
				}

			///// SUT
				System.out.println("- - - - - sut folder");
				// Walks the path the same way as the campaign folders, with a first parent of 2.
				// createFolder takes its company-scoped branch only when its parent argument
				// equals 2, which is true for the first segment.
				String sutFolderName = CFileUtils.removeEndingSlashOrBackslashInPath(cSutFolderName.getContents().trim());
				if (sutFolderName.length() != 0)
				{
					String[] splitSuyFolderName = sutFolderName.split("/");

					suyName = companyName + "/";
					int lastParentFolderId = 2;
					for (int i = 0; i < splitSuyFolderName.length; i++)
					{
						splitSuyFolderName[i] = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(splitSuyFolderName[i].trim()), 128);

						if (suyFolders.get(suyName + splitSuyFolderName[i] + "/") != null)
						{
							createdSutFolderId = ((Integer) suyFolders.get(suyName + splitSuyFolderName[i] + "/")).intValue();
							suyName = suyName + splitSuyFolderName[i] + "/";
							lastParentFolderId = createdSutFolderId;
						}
						else
						{
							createdSutFolderId = createFolder(splitSuyFolderName[i], lastParentFolderId, createdCompanyId);
							if (createdSutFolderId > 0)
							{
								suyFolders.put(suyName + splitSuyFolderName[i] + "/", new Integer(createdSutFolderId));
								suyName = suyName + splitSuyFolderName[i] + "/";
								lastParentFolderId = createdSutFolderId;
							}
							else
								break;
						}
					}
				}

				// Without a SUT folder id, nothing else in the row runs.
				if (createdSutFolderId <= 0)
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "couldn't find the folder " + sutFolderName + "!");
				else
				{
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "sut folder " + sutFolderName + " id=" + createdSutFolderId + "!");
					String sutName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(cSutName.getContents().trim()), 128);
					String sutVersion = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(cSutVersion.getContents().trim()), 128);

					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "getting sut: " + suyName + "/" + sutName);
					// The SUT is only looked up, by name and version inside the resolved folder;
					// an unknown SUT skips the rest of the row.
					if (sutName.length() != 0 && !sutName.equals(lastSutName))
					{
						int foundSutId = ServiceLocator.getReader().findSutId(sutName, sutVersion, "" + createdSutFolderId);

						if (foundSutId <= 0)
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "couldn't find the SUT " + sutName + "!");
							continue;
						}

						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "sut " + suyName + "/" + sutName + " already exists (id=" + foundSutId + ")");
						createdSutId = foundSutId;
					}

				///// SESSION
					System.out.println("- - - - - session");
					String sessionName = CTextUtils.replaceForbiddenCharacters(cSessionName.getContents().trim());

					// a new session name: store the collected testcase results in the previous session first
					if (sessionName.length() != 0 && !sessionName.equals(lastSessionName))
					{
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "getting session: " + sessionName);

						if (currentSessionId > 0) {
							populateSession(currentSessionId);
						}
					}

					// Resolves the session whose name changed and records it in lastSessionName,
					// so later rows with the same name reuse currentSessionId.
					if (sessionName.length() != 0 && !sessionName.equals(lastSessionName))
					{
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "getting session: " + sessionName);
						lastSessionName = sessionName;
						String sessionStatus = cSessionStatus.getContents().trim();
						String sessionOwner = cSessionOwner.getContents().trim();
						String xStudioUserName = ServiceLocator.getReader().resolveUserName(sessionOwner);
						// An empty name returned by the service falls back to the importing user.
						if ("".equals(xStudioUserName))
							xStudioUserName = userName;

						// Any other status, such as "15" or a blank cell, is replaced by "10".
						if (!sessionStatus.equalsIgnoreCase("10") && !sessionStatus.equalsIgnoreCase("20") && !sessionStatus.equalsIgnoreCase("30"))
						{
							CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Status\" - Setting default value...");
							sessionStatus = "10";
						}

						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating session: " + campaignFolderName + "/" + campaignName + "/" + sessionName);
						// Looks up the session by name inside the current campaign; a new session
						// is inserted with the id of the most recently resolved SUT.
						int foundSessionId = ServiceLocator.getReader().findIdByTwoColumns("table_sess", "campaign_session_name", sessionName, "campaign_id", "" + createdCampaignId);

						if (foundSessionId > 0)
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "session " + sessionName + " already exists (id=" + foundSessionId + ")");
							createdSessionId = foundSessionId;
							currentSessionId = createdSessionId;
						}
						else
						{
							createdSessionId = createSession(createdCampaignId, sessionName, sessionStatus, xStudioUserName, "" + createdSutId);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "created session id=" + createdSessionId + "!");

							if (createdSessionId > 0)
							{
								currentSessionId = createdSessionId;
								// Each table holds one entry with key 1, passed to
								// addSessionAgents as given. successCount grows by the returned
								// count when it is positive, and by one otherwise.
								Hashtable htInfoDate = new Hashtable();
								Hashtable htInfoType = new Hashtable();
								htInfoDate.put(1, 1);
								htInfoType.put(1, (short) 0);
								int iTagAuditReturn = ServiceLocator.getInserter().addSessionAgents("" + createdSessionId, htInfoDate, htInfoType, false);
								if (iTagAuditReturn > 0)
									successCount += iTagAuditReturn;
								else
									successCount++;
							}
						}
					}

				///// TEST CATEGORY
					String testCategory =  CTextUtils.left(CTextUtils.replaceForbiddenCharacters(cTestCategory.getContents().trim()), 128);
					// The category is only looked up; an unknown category skips the rest of the
					// row.
					if (testCategory.length() != 0 && !testCategory.equals(lastCategoryName))
					{
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "creating category: " + testCategory);

						int foundCategoryId = ServiceLocator.getReader().findIdByColumn("table_category", "category_name", testCategory);

						if (foundCategoryId <= 0)
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "couldn't find the category " + testCategory + "!");
							continue;
						}

						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "category " + testCategory + " already exists (id=" + foundCategoryId + ")");
						createdCategoryId = foundCategoryId;
					}

				///// TEST
					String testFolderName = CFileUtils.removeEndingSlashOrBackslashInPath(cTestFolderName.getContents().trim());

					// Walks the test folder path only when it differs from the previous path,
					// using a first parent of 5 and passing createdCategoryId as createFolder's
					// third argument. An unchanged path keeps the previous createdTestFolderId.
					if (testFolderName.length() != 0 && !testFolderName.equals(lastTestFolderName))
					{
						String[] splitTestFolderName = testFolderName.split("/");

						fcName = testCategory + "/";
						int lastParentFolderId = 5;
						for (int i = 0; i < splitTestFolderName.length; i++)
						{
							splitTestFolderName[i] = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(splitTestFolderName[i].trim()), 128);

							if (testFolders.get(fcName + splitTestFolderName[i] + "/") != null)
							{
								createdTestFolderId = ((Integer) testFolders.get(fcName + splitTestFolderName[i] + "/")).intValue();
								fcName = fcName + splitTestFolderName[i] + "/";
								lastParentFolderId = createdTestFolderId;
							}
							else
							{
								createdTestFolderId = createFolder(splitTestFolderName[i], lastParentFolderId, createdCategoryId);
								if (createdTestFolderId > 0)
								{
									testFolders.put(fcName + splitTestFolderName[i] + "/", new Integer(createdTestFolderId));
									fcName = fcName + splitTestFolderName[i] + "/";
									lastParentFolderId = createdTestFolderId;
								}
								else {
									break;
								}
							}
						}
					}

					// Without a test folder id, the testcase step below does not run for this row.
					if (createdTestFolderId <= 0) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "couldn't find the folder " + testFolderName + "!");
					} else
					{
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "test folder " + testFolderName + " id=" + createdTestFolderId + "!");

						String strTestName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(cTestName.getContents().trim()), 128);
						// The test is resolved again when its name, folder path or category
						// changes. The last names are updated before the lookup, so a following
						// row with identical values does not repeat it.
						if ((strTestName.length() != 0 && !strTestName.equals(lastTestName)) || (testFolderName.length() != 0 && !testFolderName.equals(lastTestFolderName)) || (testCategory.length() != 0 && !testCategory.equals(lastCategoryName)))
						{
							lastCategoryName = testCategory;
							lastTestFolderName = testFolderName;
							lastTestName = strTestName;

							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "adding test to the list: " + campaignFolderName + "/" + strTestName);
							int foundTestId = ServiceLocator.getReader().findIdByTwoColumns("table_test", "test_name", strTestName, "folder_id", "" + createdTestFolderId);

							if (foundTestId <= 0)
							{
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "couldn't find the test " + strTestName + "!");
								continue;
							}

							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "test " + campaignFolderName + "/" + strTestName + " already exists (id=" + foundTestId + ")");
							createdTestId = foundTestId;
							currentTestId = createdTestId;
							// The test goes into both buffers: testIds for the campaign and
							// consolidatedTestIds for the session. A test that reappears after a
							// different test is added again.
							this.testIds.add(foundTestId);
							consolidatedTestIds.add(currentTestId);
						}

					///// TESTCASE
						String testcaseName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(cTestcaseName.getContents().trim()), 128);
						// The result cell is converted to a status code here. The message is
						// stored as it is, trimmed but not cleaned.
						Short testcaseResult = ErrorHandler2.parseStatusCode(cTestcaseResult.getContents().trim());
						String testcaseMessage = cTestcaseMessage.getContents().trim();

						System.out.println("- - - - - - - - - - - testcase : " + testcaseName);

						if (testcaseName.length() != 0)
						{
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "adding testcase to the hashmap: " + testcaseName);
							// Looks up the testcase by name inside currentTestId. The three
							// vectors are appended together so their indexes stay aligned.
							int testcaseId = ServiceLocator.getReader().findIdByTwoColumns("table_case", "testcase_name", testcaseName, "test_id", "" + currentTestId);

							this.testcaseIds.add(testcaseId);
							this.resultStatuses.add(testcaseResult);
							this.resultMessages.add(testcaseMessage);
						}
					}
				}
			}
		}

		System.out.println("- - - - END OF THE PARSING");
		// Flushes the last campaign and session after the loop. populateCampaign checks itself for
		// a zero id or an empty buffer.
		populateCampaign(currentCampaignId);

		if (currentSessionId > 0) {
			populateSession(currentSessionId);
		}
	}

	// adds the collected tests to the campaign
	private void populateCampaign(int cId)
	{
		// Inserts all buffered test ids in one call and counts one success or one failure for the
		// whole batch. With a non-positive id or an empty buffer nothing happens, and the buffer
		// is kept for the next call.
		System.out.println("- - - - - - POPULATE CAMPAIGN " + cId +" with tests " + this.testIds);
		if (cId > 0 && this.testIds.size() > 0)
		{
			int auditReturn = ServiceLocator.getInserter().insertCampaignTests(this.testIds, "" + cId);

			if (auditReturn > 0)
				successCount++;
			else
				failureCount++;

			this.testIds = new Vector();
		}
	}

	// stores the collected testcase results in the session and updates the results of the tests
	private void populateSession(int sessionId)
	{
		// Writes every buffered result to the session's instance, then consolidates a result for
		// each buffered test. Nothing happens when the id is non-positive or no result is
		// buffered.
		System.out.println("- - - - - - POPULATE SESSION "+ sessionId +" with results " + this.resultStatuses);

		if (sessionId > 0 && this.testcaseIds.size() > 0)
		{
			int instanceId = 0;

			// The instance id comes back as a string. If it is not numeric, parseInt throws
			// NumberFormatException, which nothing in this class catches.
			String strInstanceForOneSession = ServiceLocator.getReader().getSessionInstanceId("" + sessionId, "1", "0");

			instanceId = Integer.parseInt(strInstanceForOneSession);

			for (int i = 0; i < this.testcaseIds.size(); i++)
			{
				int testcaseId = (int) this.testcaseIds.get(i);
				short status = (short) this.resultStatuses.get(i);
				String message = (String) this.resultMessages.get(i);

				Vector vExecutionSteps = new Vector();
				// Each result becomes a single execution step stamped with the current time,
				// wrapped in a CReturnStatus that carries the same status.
				vExecutionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), status, message));
				CReturnStatus returnStatus = new CReturnStatus(status, vExecutionSteps);

				// Without a valid instance, the method returns on the first result. The buffers
				// are then cleared so they are not written with the next session.
				if (instanceId <= 0)
				{
					failureCount++;
					testcaseIds = new Vector();
					resultStatuses = new Vector();
					resultMessages = new Vector();
					consolidatedTestIds = new Vector();
					return;
				}

				// One success is counted before the save, then one success or one failure from the
				// save. Two results that both save add 4 to successCount.
				successCount++;

				int idReturn = ServiceLocator.getInserter().saveTestcaseResult(sessionId, testcaseId, instanceId, returnStatus, CCalendarUtils.getCurrentTimeMillis(), userName);
				if (idReturn > 0)
				{
					successCount++;
				}
				else
				{
					failureCount++;
				}
			}

			// consolidate the testcase results of every test into a test result
			for (Integer testIdPath : (Vector<Integer>) this.consolidatedTestIds)
			{
				// The reader returns the consolidated status as a string, parsed with
				// Short.parseShort, which throws on a non-numeric value.
				int testId = testIdPath;
				String testResult = ServiceLocator.getReader().consolidateTestcaseResults("" + testId, "" + sessionId, "" + instanceId);

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[temper edit   ]  ", "consolidated testcase results to calculate test result: testId=" + testId + " sessionId=" + sessionId + " instanceId=" + instanceId + " ==> " + testResult);
				short status = Short.parseShort(testResult);

				// A consolidated status of -1 skips this test's update; the remaining tests are
				// still processed.
				if (status == -1)
					continue;

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[temper edit   ]  ", "updating test " + testId + " result to " + CUtils.resultToString(status) + "...");
				// Stores the consolidated status for this test, session and instance, stamped with
				// the current time-zoned time.
				SessionRunner.storeTestResultInSql(sessionId, instanceId, status, testId, CCalendarUtils.getTimezonedInstance().getTimeInMillis());
			}
			// The buffers are replaced only after both loops, so the next session starts with none
			// of these results.
			testcaseIds = new Vector();
			resultStatuses = new Vector();
			resultMessages = new Vector();
			consolidatedTestIds = new Vector();
		}
	}


	/**
	 * Returns the id of the folder named name under parent folderType, inserting it when the
	 * lookup finds none. After an insert it grants userGroups access, records a change of type "3"
	 * marked "(import)", and returns the new id; a failed insert counts a failure and returns -1.
	 * If addUserGroupsToFolder returns a count other than the group count, for example 2 for 3
	 * groups, a failure is counted but the folder id is still returned.
	 */
	private int createRootFolder(String name, int folderType)
	{

		int foundFolderId = ServiceLocator.getReader().findIdByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderType);


		if (foundFolderId > 0)
		{
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "root folder " + name + " already exists (id=" + foundFolderId + ")");
			return foundFolderId;
		}

		else
		{
			int createdFolder = ServiceLocator.getInserter().insertFolder( "" + name, "" + folderType, "");

			if (createdFolder > 0)
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted root folder " + name + " - id=" + createdFolder);
				successCount++;
				if (this.userGroups.size() > 0)
				{
					int resultTmp = ServiceLocator.getInserter().addUserGroupsToFolder(this.userGroups, "" + createdFolder);
					if (resultTmp != this.userGroups.size())
					{
						failureCount++;
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "number of inserted access rights: " + resultTmp + " - should be " + this.userGroups.size() + " !!!");
					}
					else
					{
						successCount++;
						CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + name + " in user's user groups");
					}
				}

				Calendar current = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange("3", "" + createdFolder, CCalendarUtils.calendarToString(current), userName, "1", "(import)");
				return createdFolder;
			}
			else
			{
				failureCount++;
				return -1;
			}
		}
	}

	/**
	 * Same find-or-insert pattern as createRootFolder, with access grants and a change record,
	 * except that inserts go through insertCompanyFolder with companyId. A parent value of 2 uses
	 * a lookup that also matches companyId and inserts with parent "2". Returns the folder id, or
	 * -1 when the insert fails.
	 */
	private int createFolder(String name, int folderType, int companyId)
	{
		if (folderType == 2)

		{
			int foundFolderId = ServiceLocator.getReader().findIdByThreeColumns("table_folder", "folder_name", name, "folder_id_2", "2", "company_id", "" + companyId);


			if (foundFolderId > 0)
			{
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "root folder " + name + " already exists (id=" + foundFolderId + ")");
				return foundFolderId;
			}
			else
			{
				int createdFolder = ServiceLocator.getInserter().insertCompanyFolder( "" + name,"2", "" + companyId,"");

				if (createdFolder > 0)
				{
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted root folder " + name + " - id=" + createdFolder);
					successCount++;
					if (this.userGroups.size() > 0)
					{
						int resultTmp = ServiceLocator.getInserter().addUserGroupsToFolder(this.userGroups, "" + createdFolder);
						if (resultTmp != this.userGroups.size())
						{
							failureCount++;
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "number of inserted access rights: " + resultTmp + " - should be " + this.userGroups.size() + " !!!");
						}
						else
						{
							successCount++;
							CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder " + name + " in user's user groups");
						}
					}

					Calendar current = CCalendarUtils.getTimezonedInstance();
					ServiceLocator.getInserter().insertChange("3", "" + createdFolder, CCalendarUtils.calendarToString(current), userName, "1", "(import)");
					return createdFolder;
				}
				else
				{
					failureCount++;
					return -1;
				}
			}
		}



		// This lookup does not filter on companyId, so a folder with the same name under the same
		// parent is reused whatever its company id. companyId is still passed to the insert.
		int foundFolderId = ServiceLocator.getReader().findIdByTwoColumns("table_folder", "folder_name", name, "folder_id_2", "" + folderType);


		if (foundFolderId > 0)
		{
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#thread import #  ", "root folder " + name + " already exists (id=" + foundFolderId + ")");
			return foundFolderId;
		}
		else
		{
			int createdFolder = ServiceLocator.getInserter().insertCompanyFolder( "" + name, "" + folderType, "" + companyId, "");

			if (createdFolder > 0)
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted root folder " + name + " - id=" + createdFolder);
				successCount++;
				if (this.userGroups.size() > 0)
				{
					int resultTmp = ServiceLocator.getInserter().addUserGroupsToFolder(this.userGroups, "" + createdFolder);
					if (resultTmp != this.userGroups.size())
					{
						failureCount++;
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "number of inserted access rights: " + resultTmp + " - should be " + this.userGroups.size() + " !!!");
					}
					else
					{
						successCount++;
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted folder " + name + " in user's user groups");
					}
				}

				Calendar current = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange("3", "" + createdFolder, CCalendarUtils.calendarToString(current), userName, "1", "(import)");
				return createdFolder;
			}
			else
			{
				failureCount++;
				return -1;
			}
		}
	}

	/**
	 * Inserts the campaign and returns its new id. A non-positive insert result counts a failure
	 * and returns -1; a success also records a change of type "6".
	 */
	private int createCampaign(int folderId, String name, String description)
	{
		int auditOperation = ServiceLocator.getInserter().insertCampaign("" + name, "" + folderId, description, "1");
		if (auditOperation <= 0){
			failureCount++;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting campaign " + name + " failed!");
			return -1;
		}
		else
		{
			successCount++;
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted campaign " + name + " - id=" + auditOperation);
			Calendar current = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange("6", "" + auditOperation, CCalendarUtils.calendarToString(current), userName, "1", "(import)");
			return auditOperation;
		}
	}

	private int createSession(int campaignId, String sessionName, String sessionStatus, String sessionOwner, String sutId)
	{
		// Inserts the session with fixed values for the other arguments and returns its new id, or
		// -1 with a counted failure.
		int auditOperation = ServiceLocator.getInserter().insertCampaignSession("" + sessionName, "" + campaignId, sessionOwner, sutId , null, "3", "1", "NULL", "NULL", "0");
		if (auditOperation <= 0)
		{
			failureCount++;
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "inserting session " + sessionName + " failed!");
			return -1;
		}
		else
		{
			successCount++;
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "inserted session " + sessionName + " - id=" + auditOperation);
			System.out.println("- - - - - upodating session status...");

			// The status from the sheet is applied by a separate update after the insert, followed
			// by a change record of type "9".
			ServiceLocator.getUpdater().updateCampaignSessionStatus( "" + auditOperation, sessionStatus);

			Calendar current = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange("9", "" + auditOperation, CCalendarUtils.calendarToString(current), userName, "1", "(import)");
			return auditOperation;
		}
	}


}
