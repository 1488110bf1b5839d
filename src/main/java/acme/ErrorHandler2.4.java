package acme;

import com.inet.jortho.SpellChecker;
import com.inet.jortho.SpellCheckerOptions;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.GuiResources;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.servlet.ServletContext;

/**
 * Builds the change lists for edited records, records their history, sets up the spell checker
 * dictionaries and locates the wkhtmltopdf folder.
 */
public class ErrorHandler2 implements LevelIndices,ImportTask,IConstants {

  /**
   * Formats the list of changes to display through the revision tab of a given project entity. One line per change, format is &lt;b&gt;%field%&lt;/b&gt;: %old value% --&gt; %new value%.
   *
   * @param originalElement the entity (element) in its original state
   * @param changedElement the entity (element) in its new state
   * @param entityType the type id of the entity
   * @param local a Localization instance giving access to the local terms translations
   * @return a Vector of String containing the list of changes
   */
  public static Vector formatChanges(Hashtable originalElement, Hashtable changedElement, String entityType, CLocalization local) {
    String val;
    Vector changes = new Vector();
    // Only keys of originalElement are visited, so a key present only in changedElement is never
    // reported. Values are compared with CR, LF and spaces removed, so an edit that only changes
    // whitespace or line breaks is not listed.
    Iterator it = originalElement.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      String key = (String)pairs.getKey();
      String oldVal = CTextUtils.removeCrLfAndSpaceCharacters((String)originalElement.get(key));
      String newVal = CTextUtils.removeCrLfAndSpaceCharacters((String)changedElement.get(key));

      if (!oldVal.equals(newVal)) {
        // Keys are matched against localized terms, so the map keys must be built with the same
        // CLocalization instance passed in here.
        if (key.equals(local.getTerm("label.Status")))  {
          try {
            short oldStatusCode = Short.parseShort((String)originalElement.get(key));
            short newStatusCode = Short.parseShort((String)changedElement.get(key));
            // Entity types not handled below keep their raw status code in the output line.
            if (entityType.equals("4")) {
              originalElement.put(key, RequirementUtils.getStatusLabel(oldStatusCode, local));
              changedElement.put(key, RequirementUtils.getStatusLabel(newStatusCode, local));
            } else if (entityType.equals("5")) {
              originalElement.put(key, ReportStatusPriority.getStatusLabel(oldStatusCode, local));
              changedElement.put(key, ReportStatusPriority.getStatusLabel(newStatusCode, local));
            } else if (entityType.equals("6")) {
              originalElement.put(key, TestStatusUtils.getStatusLabel(oldStatusCode, local));
              changedElement.put(key, TestStatusUtils.getStatusLabel(newStatusCode, local));
            } else if (entityType.equals("9")) {
              originalElement.put(key, ReportStatus.getStatusLabel(oldStatusCode, local));
              changedElement.put(key, ReportStatus.getStatusLabel(newStatusCode, local));
            } else if (entityType.equals("10")) {
              originalElement.put(key, ReportFieldUtils.getStatusLabel(oldStatusCode, local));
              changedElement.put(key, ReportFieldUtils.getStatusLabel(newStatusCode, local));
            }
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid status!"); }
        } else if (key.equals(local.getTerm("label.Severity")))  {
          try {
            short oldSeverityCode = Short.parseShort((String)originalElement.get(key));
            short newSeverityCode = Short.parseShort((String)changedElement.get(key));
            originalElement.put(key, ReportFieldUtils.getSeverityLabel(oldSeverityCode, local));
            changedElement.put(key, ReportFieldUtils.getSeverityLabel(newSeverityCode, local));
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid severity!"); }
        } else if (key.equals(local.getTerm("label.Priority"))) {
          try {
            short oldPriorityCode = Short.parseShort((String)originalElement.get(key));
            short newPriorityCode = Short.parseShort((String)changedElement.get(key));
            if (entityType.equals("4")) {
              originalElement.put(key, RequirementUtils.getPriorityLabel(oldPriorityCode, local));
              changedElement.put(key, RequirementUtils.getPriorityLabel(newPriorityCode, local));
            } else if (entityType.equals("5")) {
              originalElement.put(key, ReportStatusPriority.getPriorityLabel(oldPriorityCode, local));
              changedElement.put(key, ReportStatusPriority.getPriorityLabel(newPriorityCode, local));
            } else if (entityType.equals("6")) {
              // For entity type "6" the priority stays numeric, only re-stored as text; for
              // example "03" becomes "3".
              originalElement.put(key, "" + oldPriorityCode);
              changedElement.put(key, "" + newPriorityCode);
            } else if (entityType.equals("10")) {
              originalElement.put(key, ReportFieldUtils.getPriorityLabel(oldPriorityCode, local));
              changedElement.put(key, ReportFieldUtils.getPriorityLabel(newPriorityCode, local));
            }
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid priority!"); }
        } else if (key.equals(local.getTerm("label.Type"))) {
          try {
            int oldTypeValue = Integer.parseInt((String)originalElement.get(key));
            int newTypeValue = Integer.parseInt((String)changedElement.get(key));
            if (entityType.equals("4")) {
              originalElement.put(key, RequirementUtils.getTypeLabel(oldTypeValue, local));
              changedElement.put(key, RequirementUtils.getTypeLabel(newTypeValue, local));
            } else if (entityType.equals("6")) {
              originalElement.put(key, TestStatusUtils.getTypeLabel(oldTypeValue, local));
              changedElement.put(key, TestStatusUtils.getTypeLabel(newTypeValue, local));
            }
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid types!"); }

        } else if (key.equals(local.getTerm("label.Fix_target_date")))  {
          try {
            String oldValue = CCalendarUtils.dateTimetoDate((String)originalElement.get(key));
            String newValue = CCalendarUtils.dateTimetoDate((String)changedElement.get(key));
            originalElement.put(key, oldValue);
            changedElement.put(key, newValue);
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid date!"); }
        }


        if (key != null) {
          // Description and steps to reproduce can be long, so only a pointer to the revisions
          // view is listed instead of old and new text.
          if (key.equals(local.getTerm("label.Description")) || key.equals(local.getTerm("label.Steps_to_reproduce"))) {
            val = new String("<b>" + key + "</b>: " + "<i>" + local.getTerm("label.see_details_in_revisions") +"</i>");
          }
          else {
            // The "old --> new" text is cut to 255 characters, but the bold key prefix is not
            // counted. For example, "Open --> Closed" is 15 characters and is kept whole.
            val = new String("<b>" + key + "</b>: " + CTextUtils.left(((String)originalElement.get(key)) + " --> " +  ((String)changedElement.get(key)), 255));
          }
          changes.add(val);
        }
      }
    }

    return changes;
  }

  /**
   * Records all modified fields of a given project entity.
   * @param originalElement the entity as it was before the modification
   * @param changedElement the entity as it is after the modification
   * @param date not used, the current time is recorded
   * @param entityType constant indicating the type of the entity
   * @param entityId id of the entity
   * @param userId id of the user who requested the changes
   * @param local a Localization instance giving access to the local terms translations
   * @return 1 in case of success, a negative integer in case of failure
   */
  public static int recordChanges(Hashtable originalElement, Hashtable changedElement, Calendar date, String entityType, String entityId, String userId, CLocalization local) {
    String fieldId;
    Iterator it = originalElement.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      String key = (String)pairs.getKey();
      String oldVal = CTextUtils.removeCrLfAndSpaceCharacters((String)originalElement.get(key));
      String newVal = CTextUtils.removeCrLfAndSpaceCharacters((String)changedElement.get(key));

      if (!oldVal.equals(newVal)) {
        fieldId = null;
        // Each label maps to a fixed history field id. Changing an id changes how existing history
        // entries are classified.
        if (key.equals(local.getTerm("label.Name")))  {
          fieldId = "15";
        } else if (key.equals(local.getTerm("label.Description")))  {
          fieldId = "16";
        } else if (key.equals(local.getTerm("label.Index")))  {
          fieldId = "17";
        } else if (key.equals(local.getTerm("label.Status")))  {
          fieldId = "83";
          try {
            short oldStatusCode = Short.parseShort((String)originalElement.get(key));
            short newStatusCode = Short.parseShort((String)changedElement.get(key));
            if (entityType.equals("4")) {
              originalElement.put(key, RequirementUtils.getStatusLabel(oldStatusCode, local));
              changedElement.put(key, RequirementUtils.getStatusLabel(newStatusCode, local));
            } else if (entityType.equals("5")) {
              originalElement.put(key, ReportStatusPriority.getStatusLabel(oldStatusCode, local));
              changedElement.put(key, ReportStatusPriority.getStatusLabel(newStatusCode, local));
            } else if (entityType.equals("6")) {
              originalElement.put(key, TestStatusUtils.getStatusLabel(oldStatusCode, local));
              changedElement.put(key, TestStatusUtils.getStatusLabel(newStatusCode, local));
            } else if (entityType.equals("9")) {
              originalElement.put(key, ReportStatus.getStatusLabel(oldStatusCode, local));
              changedElement.put(key, ReportStatus.getStatusLabel(newStatusCode, local));
            } else if (entityType.equals("10")) {
              originalElement.put(key, ReportFieldUtils.getStatusLabel(oldStatusCode, local));
              changedElement.put(key, ReportFieldUtils.getStatusLabel(newStatusCode, local));
            }
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid status!"); }
        } else if (key.equals(local.getTerm("label.Severity")))  {
          fieldId = "84";
          try {
            short oldSeverityCode = Short.parseShort((String)originalElement.get(key));
            short newSeverityCode = Short.parseShort((String)changedElement.get(key));
            originalElement.put(key, ReportFieldUtils.getSeverityLabel(oldSeverityCode, local));
            changedElement.put(key, ReportFieldUtils.getSeverityLabel(newSeverityCode, local));
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid severity!"); }
        } else if (key.equals(local.getTerm("label.Priority")))  {
          fieldId = "85";
          try {
            short oldPriorityCode = Short.parseShort((String)originalElement.get(key));
            short newPriorityCode = Short.parseShort((String)changedElement.get(key));
            if (entityType.equals("4")) {
              originalElement.put(key, RequirementUtils.getPriorityLabel(oldPriorityCode, local));
              changedElement.put(key, RequirementUtils.getPriorityLabel(newPriorityCode, local));
            } else if (entityType.equals("5")) {
              originalElement.put(key, ReportStatusPriority.getPriorityLabel(oldPriorityCode, local));
              changedElement.put(key, ReportStatusPriority.getPriorityLabel(newPriorityCode, local));
            } else if (entityType.equals("6")) {
              originalElement.put(key, "" + oldPriorityCode);
              changedElement.put(key, "" + newPriorityCode);
            } else if (entityType.equals("10")) {
              originalElement.put(key, ReportFieldUtils.getPriorityLabel(oldPriorityCode, local));
              changedElement.put(key, ReportFieldUtils.getPriorityLabel(newPriorityCode, local));
            }
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid priority!"); }


        } else if (key.equals(local.getTerm("label.Type")))  {
          fieldId = "89";
          try {
            int oldTypeValue = Integer.parseInt((String)originalElement.get(key));
            int newTypeValue = Integer.parseInt((String)changedElement.get(key));
            if (entityType.equals("4")) {
              originalElement.put(key, RequirementUtils.getTypeLabel(oldTypeValue, local));
              changedElement.put(key, RequirementUtils.getTypeLabel(newTypeValue, local));
            } else if (entityType.equals("6")) {
              originalElement.put(key, TestStatusUtils.getTypeLabel(oldTypeValue, local));
              changedElement.put(key, TestStatusUtils.getTypeLabel(newTypeValue, local));
            }
          } catch(NumberFormatException ex) { System.err.println("- - - - - invalid types!"); }

        } else if (key.equals(local.getTerm("label.Ready_for_manual_run")))  {
          fieldId = "19";
        } else if (key.equals(local.getTerm("label.Ready_for_automated_run")))  {
          fieldId = "18";
        } else if (key.equals(local.getTerm("label.Coverage_by_reqs")) || key.equals(local.getTerm("label.Coverage_by_specs")) || key.equals(local.getTerm("label.Coverage_by_tests")))  {
          fieldId = "28";
        } else if (key.equals(local.getTerm("label.Canonical_path")))  {
          fieldId = "47";
        } else if (key.equals(local.getTerm("label.Additional_info"))) {
          fieldId = "48";
        } else if (key.equals(local.getTerm("label.Estimated_Time"))) {
          fieldId = "69";
        } else if (key.equals(local.getTerm("label.Related_url")))  {
          fieldId = "58";
        } else if (key.equals(local.getTerm("label.Risk")))  {
          fieldId = "34";
        } else if (key.equals(local.getTerm("label.Steps_to_reproduce")))  {
          fieldId = "21";
        } else if (key.equals(local.getTerm("label.Reproducibility")))  {
          fieldId = "86";
        } else if (key.equals(local.getTerm("label.Platform")))  {
          fieldId = "87";
        } else if (key.equals(local.getTerm("label.Os")))  {
          fieldId = "88";


        } else if (key.equals(local.getTerm("label.Fix_target_date")))  {
          fieldId = "61";
          String oldValue = CCalendarUtils.dateTimetoDate((String)originalElement.get(key));
          String newValue = CCalendarUtils.dateTimetoDate((String)changedElement.get(key));
          originalElement.put(key, oldValue);
          changedElement.put(key, newValue);

        } else if (key.equals(local.getTerm("label.Fix_target_version")))  {
          fieldId = "62";
        } else if (key.equals(local.getTerm("label.Fix_type")))  {
          fieldId = "64";
        } else if (key.equals(local.getTerm("label.Fix_description")))  {
          fieldId = "65";
        } else if (key.equals(local.getTerm("label.Completion")))  {
          fieldId = "63";
        } else if (key.equals(local.getTerm("label.Fix_patches")))  {
          fieldId = "66";
        }

        if (fieldId != null) {
          int result = -1;
          // Description and steps to reproduce get only the key and a pointer to the revisions
          // view, not the old and new text.
          if (key.equals(local.getTerm("label.Description")) || key.equals(local.getTerm("label.Steps_to_reproduce"))) {
            result = ServiceRegistry.getInstance().addHistoryEntry(entityType, entityId, CCalendarUtils.getCurrentTime(), userId, fieldId, key.trim() + ": " + local.getTerm("label.see_details_in_revisions"));
          }
          else {
            // The "old --> new" text is cut to 255 characters, the same limit used in
            // formatChanges.
            result = ServiceRegistry.getInstance().addHistoryEntry(entityType, entityId, CCalendarUtils.getCurrentTime(), userId, fieldId, CTextUtils.left(((String)originalElement.get(key)) + " --> " +  ((String)changedElement.get(key)), 255));
          }

          if (result < 0) {
            return result;
          }
        }
      }
    }
    return 1;
  }

  /**
   * Records a single modification of a given field
   * @param fieldId the id of the field that was modified
   * @param originalValue the value of the field before the modification
   * @param newValue the new value of the field
   * @param date not used, the current time is recorded
   * @param entityType constant indicating the type of the entity
   * @param entityId id of the entity
   * @param userId id of the user who requested the changes
   * @param local not used
   * @return 1 in case of success, a negative integer in case of failure
   */
  public static int recordChange(String fieldId, String originalValue, String newValue, Calendar date, String entityType, String entityId, String userId, CLocalization local) {
    if (fieldId != null) {
      int result = ServiceRegistry.getInstance().addHistoryEntry(entityType, entityId, CCalendarUtils.getCurrentTime(), userId, fieldId, CTextUtils.left(originalValue + " --> " + newValue, 255));
      if (result < 0) {
        return result;
      }
    }
    return 1;
  }

  /**
   * Records all modified fields in the custom fields list of a given entity
   * @param originalElement the project entity as it was before the modification
   * @param changedElement the project entity as it is now
   * @param date not used, the current time is recorded
   * @param entityType constant indicating the type of the entity
   * @param entityId id of the entity
   * @param userId id of the user who requested the changes
   * @return 1 in case of success, a negative integer in case of failure
   */
  public static int recordFieldChanges(Hashtable originalElement, Hashtable changedElement, Calendar date, String entityType, String entityId, String userId) {
    String fieldId;
    Iterator it = originalElement.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      String key = (String)pairs.getKey();
      // Stops at the first failed entry. Entries already added stay recorded.
      if (!((String)originalElement.get(key)).equals(changedElement.get(key))) {
        fieldId = "11";
        if (fieldId != null) {
          int result = ServiceRegistry.getInstance().addHistoryEntry(entityType, entityId, CCalendarUtils.getCurrentTime(), userId, fieldId, CTextUtils.left(key + ": " + ((String)originalElement.get(key)) + " --> " +  ((String)changedElement.get(key)), 255));
          if (result < 0) {
            return result;
          }
        }
      }
    }
    return 1;
  }


  /**
   * Initializes a multi language spell checker
   *
   */
  public static void initSpellChecker(String userDirectory) {
    registerSpellCheckDictionaries(userDirectory, (ServletContext)null);
  }

  /**
   * Initializes a multi language spell checker
   *
   */
  public static void registerSpellCheckDictionaries(String userDirectory, ServletContext aServletContext) {
    if (AppContext.applicationConfigBackup.isSpellCheckerEnabled()) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "registering the spell check dictionaries...");

      if (aServletContext != null) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "looking in ... (Servlet) for dictionnaries...");
      }
      else if (AppContext.isTrialMode) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "looking in dictionaries_signed.jar (JNLP) for dictionaries...");
        // This list must match the "fr,it,es,de,en" string passed to registerDictionaries; both
        // drive which dictionary files exist and which are loaded.
        Vector languages = new Vector();
        languages.add("fr");
        languages.add("it");
        languages.add("es");
        languages.add("de");
        languages.add("en");

        File dictionariesFolder = extractDictionaries(languages);
        try {
          // The folder URL points at the extracted temporary copy, not at the jar.
          SpellChecker.registerDictionaries(dictionariesFolder.toURI().toURL(), "fr,it,es,de,en", userDirectory);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "setting spell checker options:");
          //-----------------------------------------------------
          // Get the current spell check options
          //-----------------------------------------------------
          SpellCheckerOptions sco = SpellChecker.getOptions();
          //-----------------------------------------------------
          // Enable to ignore words with numbers, like M8
          //-----------------------------------------------------
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- IgnoreWordsWithNumbers");
          // The same three options are set in the local branch below; keep both branches in step.
          sco.setIgnoreWordsWithNumbers(true);
          //-----------------------------------------------------
          // Enable to ignore words in all uppercase, like ERROR
          //-----------------------------------------------------
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- IgnoreAllCapsWords");
          sco.setIgnoreAllCapsWords(true);
          //-----------------------------------------------------
          // Enable to ignore words with Capitalization, like France
          //-----------------------------------------------------
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- IgnoreCapitalization");
          sco.setIgnoreCapitalization(true);
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "spell checker ready");
          // readOnlyMode is set only after registration and option setup succeed.
          AppContext.readOnlyMode = true;
        }
        catch(MalformedURLException e) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't register dictionaries from " + dictionariesFolder.getAbsolutePath());
        }
      }
      else {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "looking locally for dictionaries...");
        // Paths are relative to the working directory: "../dictionaries" is tried first, then
        // "dictionaries".
        File dictionariesFolder = new File("../dictionaries");
        if (dictionariesFolder.exists()) {
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "dictionaries folder found in " + dictionariesFolder.getAbsolutePath());
        }
        else {
          dictionariesFolder = new File("dictionaries");
          if (dictionariesFolder.exists()) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "dictionaries folder found in " + dictionariesFolder.getAbsolutePath());
          }
          else {
            // Only a dialog is shown; the check below then skips registration because the folder
            // does not exist.
            CUtils.showErrorMessage(AppContext.toolbarPanel.getParentComponent(), AppContext.localization.getTerm("error.title.Missing_file"), AppContext.localization.getTerm("error.content._Missing_file", "dictionaries folder"), 0);
          }
        }
        // Registration needs an existing directory; a plain file with that name is skipped.
        if (dictionariesFolder.exists() && dictionariesFolder.isDirectory()) {
          try {
            SpellChecker.registerDictionaries(dictionariesFolder.toURI().toURL(), "fr,it,es,de,en", userDirectory);
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "setting spell checker options:");
            //-----------------------------------------------------
            // Get the current spell check options
            //-----------------------------------------------------
            SpellCheckerOptions sco = SpellChecker.getOptions();
            //-----------------------------------------------------
            // Enable to ignore words with numbers, like M8
            //-----------------------------------------------------
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- IgnoreWordsWithNumbers");
            sco.setIgnoreWordsWithNumbers(true);
            //-----------------------------------------------------
            // Enable to ignore words in all uppercase, like ERROR
            //-----------------------------------------------------
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- IgnoreAllCapsWords");
            sco.setIgnoreAllCapsWords(true);
            //-----------------------------------------------------
            // Enable to ignore words with Capitalization, like France
            //-----------------------------------------------------
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "- IgnoreCapitalization");
            sco.setIgnoreCapitalization(true);
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "spell checker ready");
            AppContext.readOnlyMode = true;
          }
          catch(MalformedURLException e) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't register dictionaries from " + dictionariesFolder.getAbsolutePath());
          }
        }
      }
    }
    else {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "do not register the spell check dictionaries!");
    }
  }

  /**
   * Copies each selected dictionary from the resource owner into a fixed folder under
   * java.io.tmpdir, and returns that folder. Returns null if the folder cannot be created, an old
   * copy cannot be deleted, or any extraction fails; files extracted before the failure stay on
   * disk.
   */
  private static File extractDictionaries(Vector selectedDWs) {
    String destDirStr = System.getProperty("java.io.tmpdir") + "/xstudio_dictionaries";
    File destDir = new File(destDirStr);
    if (!destDir.exists()) {
      if (!destDir.mkdirs()) {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't create local dictionaries folder");
        return null;
      }
    }
    for (int i = 0; i < selectedDWs.size(); i++) {
      String language = (String) selectedDWs.get(i);
      // For example, "fr" gives "dictionary_fr.ortho".
      String dictionaryFileName = "dictionary_" + language + ".ortho";

      //removing any previous extracts of dictionaries, to ensure fresh values...
      String dictionarytDestFileStr = System.getProperty("java.io.tmpdir") + "/xstudio_dictionaries/" + dictionaryFileName;
      File dictionarytDestFile = new File(dictionarytDestFileStr);
      // The old copy is deleted first so that a stale file from an earlier run is never reused.
      if (dictionarytDestFile.exists()) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "cleaning up local dictionnary " + dictionarytDestFileStr + "...");
        if (!CFileUtils.deleteFile(dictionarytDestFile)) {
          CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't delete local dictionary " + dictionarytDestFileStr);
          return null;
        }
      }
      //extracting file from the signed jar
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "extracting the dictionnary from " + dictionaryFileName + "...");
      // The resource is looked up by bare file name, so the dictionary must sit at the resource
      // owner's own package path.
      boolean success = CFileUtils.streamToFile(GuiResources.getInstance().getResourceOwner().getResourceAsStream(dictionaryFileName), dictionarytDestFile);
      if (!success) {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ", "couldn't extract dictionary " + dictionarytDestFileStr + " from the signed jar");
        return null;
      }
    }
    return destDir;
  }


  /**
   * Locates the folder holding the wkhtmltopdf files, either extracted from the signed jars (JNLP) or found locally.
   *
   * @return a File instance of the path to the wkhtml folder, null if not found
   */
  public static File installWkhtmltopdf() {
    File wkhtmlFolder = null;
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "installing wkhtmltopdf...");
    if (AppContext.isTrialMode) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "looking in wkhtml_win32_msvc_signed.jar or wkhtml_linux32_signed.jar (JNLP) for wkhtml...");
      wkhtmlFolder = prepareWkhtmlFolder();
    }
    else {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "looking locally for wkhtml...");

      // "../wkhtml" is checked before "wkhtml/win32_msvc", so when both exist the parent folder
      // wins.
      File candidateFolder = new File("../wkhtml");
      if (candidateFolder.exists()) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "wkhtml folder found in " + candidateFolder.getAbsolutePath());
        wkhtmlFolder = candidateFolder;
      }
      else {
        candidateFolder = new File("wkhtml/win32_msvc");
        if (candidateFolder.exists()) {
          CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[utilities     ]  ", "wkhtml folder found in " + candidateFolder.getAbsolutePath());
          wkhtmlFolder = candidateFolder;
        }
        else {
          // The error dialog is only shown; the method still returns null, so callers must handle
          // a null folder.
          CUtils.showErrorMessage(AppContext.toolbarPanel.getParentComponent(), AppContext.localization.getTerm("error.title.Missing_file"), AppContext.localization.getTerm("error.content._Missing_file", "WkHtmlToPDF folder"), 0);
        }
      }
    }
    return wkhtmlFolder;
  }

}
