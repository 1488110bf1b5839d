/*
 * Imports users from one worksheet of an Excel workbook as a Swing background task, creating or
 * reusing a company, a chain of folders and a user for each spreadsheet row. doInBackground runs
 * importRows, which reads each row and calls insertCompany, insertFolder, insertUser or
 * updateUser. Those helpers talk to the data layer through ServiceLocator readers, inserters and
 * updaters, and they add to the four shared counters. The worker shares state with an
 * ImportWorkerThread: it reads the file, sheet index, row count, mode and group ids from it, and
 * it writes progress, the status message, the thread state and the latch. When the work ends, done
 * reports the counters, and both doInBackground and done try to release the latch.
 */
package acme;

import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CLocalizationUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import javax.swing.SwingWorker;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

/**
 * Raw SwingWorker whose doInBackground always returns null, so callers learn the outcome only from
 * the counters and the thread state, not from get().
 */
class UserImportWorker extends SwingWorker {

  /**
   * Set by the constructor and never reassigned; its threadState object is also the monitor that
   * guards every read and write of the import state.
   */
  final ImportWorkerThread thread;

  UserImportWorker(ImportWorkerThread t) {

    thread = t;
  }

  /**
   * Set to true by doInBackground before any row is read, so the stop check in importRows also
   * treats state 1 as a stop.
   */
  boolean started = false;

  /**
   * Goes up once per created folder, once more per created folder whose group rights all went in,
   * and once per created user. Created companies are not counted.
   */
  int createdCount;
  /**
   * Counts failed company, folder and user inserts, plus folders that got fewer group rights than
   * thread.ids holds.
   */
  int insertFailures;
  /**
   * Goes up once for a successful details update and again for a successful LDAP DN update, so an
   * updated LDAP user adds 2.
   */
  int updatedCount;
  int updateFailures;
  /**
   * The existing-user branch in importRows reads thread.importMode, not this field.
   */
  short importMode = -1;

  /**
   * Runs on the worker thread. It must set the final state and count the latch down after
   * importRows returns, because waiters block on them.
   */
  @Override
  public Object doInBackground() {

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "-------------------------");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "importing users...");
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "-------------------------");

    started = true;

    // Returns early on a missing sheet or a stop request, and the wrap-up below still runs in both
    // cases.
    importRows(thread.file, thread.rowCount);

    // wrapping up...
    thread.message = "refreshing trees...";

    // Refreshes the content panel only when AppSettings.showGrid is set; otherwise the imported
    // data stays unseen until a later refresh.
    if (AppSettings.showGrid) {
      AppSettings.contentPanel.refresh();
    }

    // updating the thread state!!!
    synchronized (thread.threadState) {

      // Set and notified while holding the threadState monitor, as Object.notify requires; notify
      // wakes only one thread waiting on that monitor.
      thread.threadState.setState((short) 4);
      thread.threadState.notify();
    }

    // marking the thread as finished...
    if (thread.latch != null && thread.latch.getCount() > 0) {
      // Both this method and done count down only while the count is above zero. With a latch of
      // 1, this call releases it and the check in done then finds 0. If this method throws, done
      // still runs and releases it.
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
      thread.latch.countDown();
    }

    return null;
  }

  /**
   * SwingWorker calls this on the event dispatch thread after doInBackground ends, whether it
   * returned or threw, so the counters are final by then.
   */
  @Override
  public void done() {

    // Shows the four counters collected by the helper methods during importRows.
    ImportTaskUtils.showImportStatus("import.excel.Users", createdCount, insertFailures, updatedCount, updateFailures);

    // marking the thread as finished...
    if (thread.latch != null && thread.latch.getCount() > 0) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DONE)");
      thread.latch.countDown();
    }
  }

  /**
   * Inserting users from a worksheet of an Excel workbook
   *
   * @param file the Excel file
   * @param row index of the last row to be imported
   */
  public void importRows(File file, int row) {

    Workbook workbook = null;
    Sheet sheet = null;
    try {
      // Cp1252 sets the character encoding jxl uses when it decodes text in the workbook.
      WorkbookSettings ws = new WorkbookSettings();
      ws.setEncoding("Cp1252");

      workbook = Workbook.getWorkbook(file, ws);
      // The sheet is picked by thread.sheetIndex; any failure to open the file or fetch the sheet
      // is only printed and leaves sheet null.
      sheet = workbook.getSheet(thread.sheetIndex);
    } catch (BiffException bex) {
      bex.printStackTrace();
    } catch (java.io.IOException ex) {
      ex.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // With no sheet, nothing is imported and the counters stay 0.
    if (sheet == null) {
      return;
    }

    // Both ids survive from one row to the next, so a row with a blank company or folder cell
    // reuses the ones resolved for an earlier row. A value of 0 means none has been resolved yet.
    int companyId = 0;
    int folderId = 0;
    int userId;
    String folderName;
    // Maps "companyId:path/" to a folder id for folders resolved during this run, so repeated
    // paths skip the database. Example: company 7 with path "Sales/East" gives the keys "7:Sales/"
    // and "7:Sales/East/".
    HashMap pathHash = new HashMap();

    String path = "";
    int parentFolderId;
    String[] words;

    System.out.println("- - - - lastRowIndex = " + row);

    // Important : row numeration starts at one, so "i" changes from 1!!!
    for (int i = 1; i <= row; i++) {

      // regulating the progress...
      thread.progressValue++;

      // Columns 0 to 11 are read by position, so the sheet layout must keep this column order.
      Cell col0 = sheet.getCell(0, i);// COMPANY NAME
      Cell col1 = sheet.getCell(1, i);// FOLDER PATH
      Cell col2 = sheet.getCell(2, i);// USER NAME
      Cell col3 = sheet.getCell(3, i);// EMAIL
      Cell col4 = sheet.getCell(4, i);// LANGUAGE
      Cell col5 = sheet.getCell(5, i);// known as title
      Cell col6 = sheet.getCell(6, i);// known as country
      Cell col7 = sheet.getCell(7, i);// known as Profiles
      Cell col8 = sheet.getCell(8, i);// known as Team Ids (#;#)
      Cell col9 = sheet.getCell(9, i);// Disabled or not
      Cell col10 = sheet.getCell(10, i); // Is the user in LDAP mode
      Cell col11 = sheet.getCell(11, i);// LDAP DN

      // validating the mandatory columns...
      boolean rowIsValid = true;
      // A blank company cell is allowed only once an earlier row has set companyId above 0. After
      // a failed company insert, companyId is -1, so later blank-company rows are rejected here.
      // The folder check below works the same way.
      if (col0.getContents().trim().length() == 0 && companyId <= 0) {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Company\" is mandatory");
        rowIsValid = false;
      }
      // folder name is mandatory
      //
      if (col1.getContents().trim().length() == 0 && folderId <= 0) {
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread import #  ", "Column \"Folder\" is mandatory");
        rowIsValid = false;
      }
      // user_name
      //
      if (col2.getContents().trim().length() == 0) {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Column \"User Name\" is mandatory");
        rowIsValid = false;
      }
      // Rows that fail validation are skipped before the state check, but progressValue has
      // already been incremented for them.
      if (!rowIsValid) {
        continue;
      }

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
        "----------------------------- row " + i + " ---------------------------------");

      // regulating the pause...
      short importState;

      // Read under the threadState monitor so that a state change from another thread is seen.
      synchronized (thread.threadState) {
        importState = thread.threadState.getState();
      }

      // the worker was stopped (important!!!)
      if (importState == 4 || (started && importState == 1)) {
        // State 4, or state 1 after the worker has started, ends the import at once; rows already
        // written stay in place.
        return;
      } else if (importState != 2) {
        // Every state other than 2 also stops the import; only state 2 lets the row go on.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "cancel creating user...");
        return;
      } else {
        started = true;
      }

      // Forbidden characters are replaced before the name is cut to 128 characters, and the result
      // is used both for the lookup and for the insert.
      String companyName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(col0.getContents().trim()), 128);

      System.out.println("- - - - company=" + companyName);
      if (companyName.length() != 0) {
        // we look for the company first...
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating company: "
          + companyName);

        thread.message = "importing company " + companyName + "...";

        // An existing company is matched on its exact cleaned name, and only a missing one is
        // inserted.
        int companyId2 = ServiceLocator.getReader().getIdByValue("table_company", "company_name", companyName);

        if (companyId2 > 0) {
          CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "company "
            + companyName + " already exists (id=" + companyId2 + ")");
          companyId = companyId2;
        } else {
          companyId = insertCompany(companyName);
        }

        // the company couldn't be inserted: we skip this row...
        if (companyId <= 0) {
          // Only this row is skipped; companyId keeps the value 0 or below, so later rows with a
          // blank company cell are rejected too.
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
            "couldn't find and/or create the company " + companyName + "!");
          continue;
        }
      }
      // Trailing slashes are removed first, so "Sales/East/" and "Sales/East" resolve to the same
      // folders.
      String folderName2 = CFileUtils.removeEndingSlashOrBackslashInPath(col1.getContents().trim());
      System.out.println("- - - - folderPath=" + folderName2);
      if (folderName2.length() != 0) {
        // we look for the folder...
        words = folderName2.split("/");
        path = "";
        // Every non-blank path is resolved from parent 1 downward; parent 1 is the root, which
        // insertFolder scopes to the company.
        parentFolderId = 1;
        // Each segment becomes a child of the folder resolved for the previous segment. After the
        // loop, folderId holds the deepest folder, or a value of 0 or below if an insert failed.
        for (int w = 0; w < words.length; w++) {
          folderName = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(words[w].trim()), 128);
          System.out.println("- - - - > folderName=" + folderName);

          // the folder was already created during this import: we reuse it...
          if (pathHash.get(companyId + ":" + path + folderName + "/") != null) {
            // A cached hit moves down the path without a database call and sets the parent for the
            // next segment.
            folderId = (Integer) pathHash.get(companyId + ":" + path + folderName + "/");
            path = path + folderName + "/";
            parentFolderId = folderId;
          } else {
            // insertFolder first looks for an existing folder under this parent and inserts one
            // only if none is found.
            folderId = insertFolder(folderName, parentFolderId, companyId);

            // the folder couldn't be inserted: we stop right now...
            if (folderId <= 0) {
              // Deeper segments are not tried and nothing is cached for this segment, so the check
              // below skips the row.
              break;
            }

            pathHash.put(companyId + ":" + path + folderName + "/", folderId);
            path = path + folderName + "/";
            parentFolderId = folderId;
          }
        }
        com.zenrano.xstudio.gui.GuiUpdater.update();
      }
      // This also catches a blank folder cell when no folder has been resolved yet; the validation
      // above rejects most such rows earlier.
      if (folderId <= 0) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
          "couldn't find and/or create the folder " + folderName2 + "!");
        continue;
      }
      System.out.println("- - - - USER=" + col2.getContents().trim());
      String user_name = CTextUtils.left(CTextUtils.replaceForbiddenCharacters(col2.getContents().trim()), 128);
      System.out.println("- - - - - - name        = " + user_name);

      String email = col3.getContents().trim();
      System.out.println("- - - - - - email       = " + email);

      // Column 4 is converted by CLocalizationUtils.languageToLocal before it is stored.
      String language = CLocalizationUtils.languageToLocal(col4.getContents().trim());
      System.out.println("- - - - - - language    = " + language);

      // A title missing from AppContext.titleIdsByName concatenates to the text "null". That is not
      // an integer, so the check below replaces it with 100.
      String user_title = "" + AppContext.titleIdsByName.get(col5.getContents().trim());
      System.out.println("- - - - - - title       = " + user_title);

      String user_country_id = col6.getContents().trim();
      System.out.println("- - - - - - country     = " + col6.getContents().trim());

      // Column 7 holds ";"-separated integers. Its values are later paired by position with the
      // team ids in column 8.
      Vector projectIds = CConversionUtils.delimitedStringToIntegerVector(col7.getContents().trim(), ";");
      System.out.println("- - - - - - profiles    = " + projectIds);

      Vector teamIds = CConversionUtils.delimitedStringToIntegerVector(col8.getContents().trim(), ";");
      System.out.println("- - - - - - teams       = " + col8.getContents().trim());
      System.out.println("- - - - - - teams       = " + teamIds);

      String disabled_mode = col9.getContents().trim();
      System.out.println("- - - - - - enabled     = " + disabled_mode);

      String ldap_mode = col10.getContents().trim();
      System.out.println("- - - - - - ldapEnabled = " + ldap_mode);

      String adDN = col11.getContents().trim();
      System.out.println("- - - - - - ldapDn      = " + adDN);

      // validating mandatory fields...
      //
      // user title
      if (user_title.length() == 0 || !CUtils.isAnInteger(user_title)) {
        // The fallback title is 100.
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
          "Invalid value for \"Title\" - Setting default value 100...");
        user_title = "100";
      }
      // user country
      if (user_country_id.length() == 0) {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
          "Invalid value for \"Country\" - Setting default value US...");
        // An empty country cell defaults to "US"; other values are passed on without checks.
        user_country_id = "US";
      }
      // profiles (projectIds must be not null and contains at least one
      // element!)
      //
      if (projectIds == null || projectIds.size() == 0) {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
          "Invalid value for \"Profiles\" - Setting default value 52...");
        // An empty or unparsable profiles cell falls back to the single profile 52.
        projectIds = new Vector();
        projectIds.add(Integer.valueOf(52));
      }
      // teams (teamIds must be not null and contains at least one
      // element!)
      //
      if (teamIds == null || teamIds.size() == 0) {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
          "Invalid value for \"Teams\" - Setting default value [10]...");
        // Likewise, teams fall back to the single team 10, so the role loops in insertUser and
        // updateUser always have at least one pair.
        teamIds = new Vector();
        teamIds.add(Integer.valueOf(10));
      }

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "creating user: " + path
        + "/" + user_name);

      thread.message = "importing " + user_name + "...";

      // A new random password is made for each row, whether the user is created, updated or
      // skipped: the first 14 hex characters of a random UUID with its dashes removed.
      String random_password = UUID.randomUUID().toString().replace("-", "").substring(0, 14);

      // encoding the random password for this user...
      PasswordEncoder encoder = new PasswordEncoder(user_name, random_password);
      // From here on only the encoded form, built from the user name and the random password, is
      // passed to the data layer.
      random_password = encoder.toString();

      // we look for the user first...
      int userId2 = ServiceLocator.getReader().getIdByValue("table_user", "user_name", user_name);

      // An existing user is matched on the cleaned name alone, across all companies and folders.
      if (userId2 > 0) {
        CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ", "user " +
          path
          + "/" + user_name + " already exists (id=" + userId2 + ")");
        userId = userId2;

        // we update the user...
        if (thread.importMode == 1) {
          // Mode 1 rewrites the user's details, password and roles through updateUser.
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "updating user " +
            path + "/" + user_name + "...");

          // updating the user...
          userId = updateUser(folderId, userId, user_name, random_password, language, email, user_title, disabled_mode,
              user_country_id, projectIds, teamIds, ldap_mode, adDN);
        } // we rename the user...
        else if (thread.importMode == 3) {
          // Mode 3 only writes a trace line; the user is not changed.
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "renaming user "
            + path
            + "/" + user_name + "...");
        } // otherwise, we ignore...
        else {
          // Any other mode leaves the existing user as it is and counts nothing.
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "skipping user " +
            path
            + "/" + user_name + "...");
        }
      } else {

        // inserting the user right out...
        userId = insertUser(folderId, user_name, random_password, language, email, user_title, disabled_mode,
            user_country_id, projectIds, teamIds, ldap_mode, adDN);

        // the user insert has failed: we skip this row...
        if (userId <= 0) {
          // A failed insert has already been counted and reported by insertUser.
          continue;
        }
      }
    }
  }

  /**
   * Returns the new company id, or -1 after counting the failure and reporting it through the
   * thread state. It does not add to createdCount.
   */
  private int insertCompany(String companyName) {

    // inserting a company...
    int companyId = ServiceLocator.getInserter().createCompany(companyName);

    if (companyId <= 0) {
      insertFailures++;

      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting company " +
        companyName
        + " failed!");

      ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
        AppContext.localization.getTerm("error.content.Sql_error"), thread.threadState, true);

      return -1;
    } else {
      if (thread.ids.size() > 0) {
        // Gives each group in thread.ids access to the new company. A shortfall is only traced
        // here and not counted, unlike in insertFolder.
        int count = ServiceLocator.getInserter().addUserGroupsToCompany(thread.ids, "" + companyId);

        if (count != thread.ids.size()) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
            "number of inserted access rights: " + count + " - should be " + thread.ids.size()
            + " !!!");
        }
      }

      // Adds the new company id to AppSettings.selectedSteps.
      AppSettings.selectedSteps.add(companyId);

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted company " +
        companyName
        + " - id=" + companyId);

      // inserting the audit...
      java.util.Calendar now = com.zenrano.xcommon.utils.CCalendarUtils.getTimezonedInstance();
      // Writes an audit row with type "13" for the company, stamped with the time-zoned current
      // time and the current user's id.
      ServiceLocator.getInserter().insertChange(
        "13", "" + companyId,
          com.zenrano.xcommon.utils.CCalendarUtils.calendarToString(now), "" + AppContext.currentUserId, "1", "(import)");
    }

    return companyId;
  }

  /**
   * Returns the id of an existing or a newly inserted folder under the given parent, or -1 after a
   * failed insert. Only inserts add to the counters.
   */
  private int insertFolder(String folderName, int folderType, int companyId) {

    // folderType actually receives the parent folder id. When it is 1 (the Users root), the
    // existing-folder lookup is also scoped to the company. For any other parent, the lookup
    // matches on name and parent only.
    if (folderType == 1) {
      // looking if the folder already exists...
      int folderId2 = ServiceLocator.getReader().getIdByThreeValues("table_folder", "folder_name",
        folderName, "folder_id_2", "1", "company_id", "" + companyId);

      // An existing folder is returned without touching the counters or the group rights.
      if (folderId2 > 0) {
        // the root folder is already existing!!!
        CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ",
          "root folder " + folderName + " already exists (id=" + folderId2 + ")");

        return folderId2;
      }

      // inserting a folder :-)...
      int folderId = ServiceLocator.getInserter().insertCompanyFolder(folderName, "1", "" + companyId, "");

      // A new folder adds 1 to createdCount. If every group in thread.ids gets its right, it adds
      // 1 more, so a folder with groups counts 2.
      if (folderId > 0) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
          "inserted root folder "
          + folderName + " - id=" + folderId);
        createdCount++;

        if (thread.ids.size() > 0) {
          int count = ServiceLocator.getInserter().addUserGroupsToFolder(thread.ids, "" + folderId);

          // A shortfall in rights counts as an insert failure, but the folder id is still returned
          // and the row goes on.
          if (count != thread.ids.size()) {
            insertFailures++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
              "number of inserted access rights: " + count + " - should be " + thread.ids.size()
              + " !!!");
          } else {
            createdCount++;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
              "inserted folder " + folderName + " in user's user groups");
          }
        }

        // inserting the audit...
        java.util.Calendar now = com.zenrano.xcommon.utils.CCalendarUtils.getTimezonedInstance();
        // Writes an audit row with type "3", the same as the non-root branch below.
        ServiceLocator.getInserter().insertChange(
          "3", "" + folderId, com.zenrano.xcommon.utils.CCalendarUtils.calendarToString(now),
            "" + AppContext.currentUserId, "1", "(import)");

        return folderId;
      } else {
        insertFailures++;

        // Reports through the thread state, then returns -1, which makes importRows stop the path
        // and skip the row.
        ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
          AppContext.localization.getTerm("error.content.Sql_error"), thread.threadState, true);

        return -1;
      }
    } else {
      // looking if the folder already exists...
      int folderId2 = ServiceLocator.getReader().getIdByTwoValues("table_folder", "folder_name",
        folderName, "folder_id_2", "" + folderType);

      // Matched on name and parent id only, so the parent's company decides where the folder
      // belongs.
      if (folderId2 > 0) {
        // the folder is already existing!!!
        CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#thread import #  ",
          "root folder " + folderName + " already exists (id=" + folderId2 + ")");

        return folderId2;
      }

      // inserting a folder :-)...
      int folderId = ServiceLocator.getInserter().insertCompanyFolder(folderName, "" + folderType, "" + companyId, "");

      // Counts, group rights and audit work as in the root branch above.
      if (folderId > 0) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
          "inserted root folder "
          + folderName + " - id=" + folderId);
        createdCount++;

        if (thread.ids.size() > 0) {
          int count = ServiceLocator.getInserter().addUserGroupsToFolder(thread.ids, "" + folderId);

          if (count != thread.ids.size()) {
            insertFailures++;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ",
              "number of inserted access rights: " + count + " - should be " + thread.ids.size()
              + " !!!");
          } else {
            createdCount++;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ",
              "inserted folder " + folderName + " in user's user groups");
          }
        }

        // inserting the audit...
        java.util.Calendar now = com.zenrano.xcommon.utils.CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange(
          "3", "" + folderId, com.zenrano.xcommon.utils.CCalendarUtils.calendarToString(now),
            "" + AppContext.currentUserId, "1", "(import)");

        return folderId;
      } else {
        insertFailures++;

        ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
          AppContext.localization.getTerm("error.content.Sql_error"), thread.threadState, true);

        return -1;
      }
    }
  }

  /**
   * Updates an existing user in three steps: details and password, roles, then the LDAP DN when
   * LDAP mode is "1". It returns userId, or -1 if the details update or the DN update fails. A DN
   * failure leaves the first two steps in place.
   */
  private int updateUser(int folderId, int userId, String user_name, String random_password,
      String language, String email,
      String user_title, String user_disabled_mode,
      String user_country_id, Vector projectIds, Vector teamIds,
      String user_ldap_mode, String adDN) {

    // etape 1 mise a jour de table_user
    java.util.Calendar now = com.zenrano.xcommon.utils.CCalendarUtils.getTimezonedInstance();

    // The stored history is a delimited string, split into one entry per earlier password.
    Vector allPasswords = com.zenrano.xcommon.utils.CConversionUtils.delimitedStringToStringVector(ServiceLocator.getReader().getPasswordHistory("" + userId));

    // keeping at most the last ten passwords...
    String passwordHistory = "";
    if (allPasswords.size() == 0) {
      passwordHistory = random_password;
    } else if (allPasswords.size() <= 9) {
      allPasswords.add(random_password);
      passwordHistory = com.zenrano.xcommon.utils.CConversionUtils.vectorToDelimitedString(allPasswords);
    } else if (allPasswords.size() >= 10) {
      // Drops the oldest entry, then appends the new one. Example: [p1..p10] becomes [p2..p10,
      // new]. A longer history keeps its length, because only one entry is removed.
      allPasswords.remove(0);
      allPasswords.add(random_password);
      passwordHistory = com.zenrano.xcommon.utils.CConversionUtils.vectorToDelimitedString(allPasswords);
    }

    // Writes the new encoded password and the rebuilt history together with the details, stamped
    // with the same time used for the audit below.
    int userId2 = ServiceLocator.getUpdater().updateUserDetailsWithPassword("" + userId, user_name, random_password, language, email, user_disabled_mode, user_country_id, user_title,
      com.zenrano.xcommon.utils.CCalendarUtils.calendarToString(now), passwordHistory);

    if (userId2 > 0) {
      updatedCount++;
    } else {
      updateFailures++;

      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "updating user " +
        user_name
        + " failed!");

      ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
        AppContext.localization.getTerm("error.content.Sql_error"), thread.threadState, true);

      return -1;
    }

    // etape 2 update des groupes auxquels appartient l'utilisateur avec (role crée)
    // attention a ce qu'il existe une team avec certains id des team availaible
    // d'où ajout de l'id=10
    if (projectIds.size() > 0 && teamIds.size() > 0) {
      // Profiles and teams are paired by index, so "52;53" with team "10" gives only (52, 10). A
      // team index past the end of projectIds throws, and the catch skips that pair.
      for (int i = 0; i < teamIds.size(); i++) {
        try {
          // A role that is not created is only traced and not counted.
          int resultat = ServiceLocator.getInserter().insertUserRole("" + userId, "" + projectIds.get(i), "" + teamIds.get(i));
          if (resultat <= 0) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
              "couldn't create new role!!!");
          }

        } catch (Exception e) {
          continue;
        }
      }
    }
    // etape 3 mise a jour de la table de correspondance id => LDAP DN
    if (user_ldap_mode.equals("1")) {
      // Runs only when column 10 is exactly "1", and a success adds a second update to
      // updatedCount.
      int result = ServiceLocator.getUpdater().updateUserLdapDn("" + userId,
          adDN);
      if (result > 0) {
        updatedCount++;
      } else {
        updateFailures++;

        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting user content " +
          user_name
          + " failed!");

        ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
          AppContext.localization.getTerm("error.content.Sql_error"), thread.threadState, true);

        return -1;
      }

      // inserting the audit...
      ServiceLocator.getInserter().insertChange(
        "12",
          "" + userId, com.zenrano.xcommon.utils.CCalendarUtils.calendarToString(now), "" + AppContext.currentUserId, "45",
          adDN);
    }
    return userId;
  }

  /**
   * Creates a user in the given folder, refreshes the cached lookup tables, adds roles, then
   * stores the password history and an audit row. It returns the new id, or -1 if createUser
   * fails.
   */
  private int insertUser(int folderId, String user_name, String random_password, String language, String email,
      String user_title, String user_disabled_mode, String user_country_id, Vector projectIds, Vector teamIds,
      String user_ldap_mode, String adDN) {

    int userId = ServiceLocator.getInserter().createUser("" + folderId, user_name,
      random_password, language, email,
      user_title, user_disabled_mode,
      user_country_id, user_ldap_mode, adDN);

    // The failure branch returns here, so the password and audit steps below run only for a
    // created user.
    if (userId <= 0) {
      insertFailures++;

      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "inserting user " +
        user_name
        + " failed!");

      ImportTaskUtils.notifyFailure(AppSettings.localization.getTerm("error.title.Sql_error"),
        AppContext.localization.getTerm("error.content.Sql_error"), thread.threadState, true);

      return -1;
    } else {
      createdCount++;

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "inserted user " +
        user_name
        + " - id=" + userId);

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt user]  ",
        "refreshing userIdUserName hashtable...");

      // Reloads the caches for user names, country ids and weekend days after each created user,
      // so other screens see the new user.
      AppSettings.userNamesById = ServiceLocator.getReader().getUserIdUserNames();

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt user]  ",
        "refreshing userIdCountryId hashtable...");

      AppContext.userCountryIds = ErrorHandler2.readIdToNameTableFromXml(
        ServiceLocator.getReader().getUserIdCountryIdsXml());

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt user]  ",
        "refreshing userIdWeekendDays hashtable...");

      AppContext.userWeekendDays = ErrorHandler2.readIdToIntVectorFromXml(
          ServiceLocator.getReader().getUserIdWeekendDaysXml());

      if (projectIds.size() > 0 && teamIds.size() > 0) {
        for (int i = 0; i < teamIds.size(); i++) {
          try {
            // Uses the same pairing by index as updateUser: pairs past the end of projectIds are
            // skipped by the catch, and failures are only traced.
            int resultat = ServiceLocator.getInserter().insertUserRole("" + userId, "" + projectIds.get(i), "" + teamIds.get(i));
            if (resultat <= 0) {
              CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt sess]  ",
                "couldn't create new role!!!");
            }

          } catch (Exception e) {
            continue;
          }
        }
      }
    }

    // A new user usually has an empty history, which makes the new password the whole history; the
    // same ten-entry rule as in updateUser applies otherwise.
    Vector allPasswords = com.zenrano.xcommon.utils.CConversionUtils.delimitedStringToStringVector(ServiceLocator.getReader().getPasswordHistory("" + userId));

    // keeping at most the last ten passwords...
    String passwordHistory = "";
    if (allPasswords.size() == 0) {
      passwordHistory = random_password;
    } else if (allPasswords.size() <= 9) {
      allPasswords.add(random_password);
      passwordHistory = com.zenrano.xcommon.utils.CConversionUtils.vectorToDelimitedString(allPasswords);
    } else if (allPasswords.size() >= 10) {
      allPasswords.remove(0);
      allPasswords.add(random_password);
      passwordHistory = com.zenrano.xcommon.utils.CConversionUtils.vectorToDelimitedString(allPasswords);
    }

    java.util.Calendar now = com.zenrano.xcommon.utils.CCalendarUtils.getTimezonedInstance();
    // Stores the password again with its history, even though createUser already received it. Both
    // this write and the audit below use the same time.
    ServiceLocator.getUpdater().updateUserPassword("" + userId, random_password,
        com.zenrano.xcommon.utils.CCalendarUtils.calendarToString(now),
        passwordHistory);

    // inserting the audit...
    ServiceLocator.getInserter().insertChange(
      "12", "" + userId,
        com.zenrano.xcommon.utils.CCalendarUtils.calendarToString(now), "" + AppContext.currentUserId, "1", "(import)");

    // A positive id here means createUser succeeded. The password update's result is not checked.
    return userId;
  }
}
