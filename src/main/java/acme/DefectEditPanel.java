/*
 * Edits one defect through a form and saves only what changed. The constructor wraps a FormPanel
 * in a bordered panel and, with permission 808, copies the form's values into the original*
 * snapshot fields. onSubmit checks the mandatory fields, rereads the form and compares each value
 * with its snapshot. It then writes a rename directly, writes the other fields as one new revision
 * followed by a tag move and the custom values, and adds one history entry per changed field plus
 * a readable line for the email. Afterwards it patches the cached tree node, marks the other trees
 * as changed, may start an email thread, calls the optional trigger, and refreshes and closes a
 * launcher that setLauncher attached.
 */
package acme;

import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xlauncher.tabular_manual.CLauncherImpl;
import com.zenrano.xtrigger.CPropertyChange;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * The snapshots are taken only in the constructor and are never reassigned, so every submit
 * compares against the values loaded when the panel was built, not against the values of an
 * earlier submit.
 */
public class DefectEditPanel extends BasePanel
{  
  private ControlBar extraPanel;

  /**
   * Form items are addressed by index. The constructor and onSubmit read the same indexes into
   * matching variables (for example 3 for the status code, 13 for the fix type and 18 for the
   * assignee), so an index change must be made in both places.
   */
  private final FormPanel fieldSet;

  /**
   * When this is non-null, cancel and submit close the edit-defect panel through PanelNavigator,
   * and submit first refreshes the launcher's defect list.
   */
  private CManualLauncher launcher = null;

  /**
   * Forwarded unchanged to refreshTestDefectList after a submit; it stays -1 unless setLauncher
   * sets it.
   */
  private int refreshIndex = -1;

  
  /**
   * Snapshot of item 18. Like every snapshot except originalName, it keeps its empty default when
   * permission 808 is missing.
   */
  private String originalAssignee = "";
  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalName = "";

  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalDescription = "";

  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalSteps = "";

  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalReproducibility = "";

  /**
   * Snapshot of item 8; onSubmit counts a platform change only when the form returns a non-null
   * platform.
   */
  private String originalPlatform = "";
  
  /**
   * Snapshot of item 9; an OS change is counted only when the form returns a non-null value.
   */
  private String originalOs = "";  
  
  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalStatusCode = "";

  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalStatus = "";
  
  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalSeverity = "";

  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalPriority = "";

  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalFixTargetDate = "";

  /**
   * Snapshot of item 11; a null version from the form is neither counted as a change nor logged,
   * and it is stored as an empty string.
   */
  private String originalFixTargetVersion = "";

  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalCompletion = "";

  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalFixType = "";

  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalFixDescription = "";

  /**
   * Store original values, to decide later whether defect table, history table, etc. 
   * need to be updated or not.
   */
  private String originalFixPatches = "";

  /**
   * Current status code.
   */ 
  private String statusCode = "";

  private Vector originalCustomValues;

  /**
   * Values from getItemValues at build time. onSubmit compares this vector as a whole with the new
   * one and then element by element, so both vectors must list the custom items in the same order
   * and length. It stays null without permission 808, and onSubmit reads it only on paths that
   * require that permission.
   */
  private Vector originalCustomFlags;
  
  /**
   * docName and n are handed to FormPanel. opt, combined with permission 804 or the parent's type,
   * decides whether the button bar is shown.
   */
  public DefectEditPanel( ResultsTabsPanel parent, String docName, Node n, boolean opt )
  {
    super( parent );
    
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp def det  ]  ", "disp panel list constructed" );

    // The label's first argument is true when no plugin version is registered under that key;
    // InfoLabel.isShown then decides whether it is added above the form.
    InfoLabel info = new InfoLabel( ( AppSettings.pluginVersions.get( "ZENRANO_ALM" ) == null ), 
                              AppSettings.localization.getTerm( "ads.info.custom_fields", AppSettings.buildCodeOne )); 
    // The flag sum evaluates to 3; the bar receives this panel as its owner.
    ControlBar controlBar = new ControlBar( 0L + 1L + 2L, this );       
    fieldSet = new FormPanel( parent, docName, n );  
    // panel is inherited from BasePanel; the error dialogs in onSubmit use it as their parent.
    panel = new JPanel( new BorderLayout());
    panel.setBorder( AppSettings.cellBorder );
    if ( info.isShown())
    {
      panel.add( info.getLabel(), BorderLayout.NORTH );
    }
    panel.add( fieldSet.getRootPanel(), BorderLayout.CENTER );
    // parent is declared as ResultsTabsPanel, so the instanceof test is true for any non-null
    // parent, and the bar then depends on opt alone.
    if (( AppSettings.hasPermission( 804 ) || ( parent instanceof ResultsTabsPanel )) && opt )        
    {
      panel.add( controlBar.getButtonPanel(), BorderLayout.SOUTH );    
    }  

    // The name snapshot is always taken because onSubmit always compares the name and may rename.
    // Every other snapshot needs permission 808.
    originalName = fieldSet.getItemValue( 1 );
    if ( AppSettings.hasPermission( 808 ))
    {
      originalAssignee = fieldSet.getItemValue( 18 );
      originalDescription = fieldSet.getItemValue( 2 );    
      originalSteps = fieldSet.getItemValue( 6 );
      originalReproducibility = fieldSet.getItemValue( 7 );
      originalPlatform = fieldSet.getItemValue( 8 );
      originalOs = fieldSet.getItemValue( 9 );      
      originalStatusCode = fieldSet.getItemValue( 3 );
      // Status, severity and priority are stored as labels, not codes, so onSubmit converts the
      // new codes through the same ReportFieldUtils methods before comparing. originalStatusCode
      // keeps the raw code for the trigger. A non-numeric item makes Short.parseShort throw and
      // aborts construction.
      originalStatus = ReportFieldUtils.statusLabel( Short.parseShort( fieldSet.getItemValue( 3 )));
      originalSeverity = ReportFieldUtils.severityLabel( Short.parseShort( fieldSet.getItemValue( 4 )));
      originalPriority = ReportFieldUtils.priorityLabel( Short.parseShort( fieldSet.getItemValue( 5 )));            
      originalFixTargetDate = fieldSet.getItemValue( 10 );
      originalFixTargetVersion = fieldSet.getItemValue( 11 );
      originalCompletion = fieldSet.getItemValue( 12 );
      originalFixType = fieldSet.getItemValue( 13 );
      originalFixDescription = fieldSet.getItemValue( 14 );
      originalFixPatches = fieldSet.getItemValue( 15 );     
      // The current status code starts equal to the snapshot; onSubmit overwrites it.
      statusCode = fieldSet.getItemValue( 3 );
      
      (( ComboBoxFormItem )fieldSet.getItem( 13 ).getCore()).updateDependentFields();
      (( SliderFormItem )fieldSet.getItem( 3 ).getCore()).showFieldsForLevel(
          Short.parseShort( fieldSet.getItemValue( 3 )));
      
      // Custom item names are captured with the values; at submit, customValues supplies the
      // labels used in the email lines.
      originalCustomValues = fieldSet.getItemNames();
      originalCustomFlags = fieldSet.getItemValues();
    }    
  }
  
  @Override
  public ControlBar getButtonPanel()
  {
    return extraPanel;
  }
  
  @Override
  public void onCancel()
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp def det  ]  ", "cancel pressed" );
    // Without an attached launcher, cancel only writes the trace.
    if ( launcher != null )
    {
      PanelNavigator.disposeEditDefect();
    }
  }


  /**
   * Check the mandatory fields, then write the modified values of the defect
   * to the database, its history and the watch list.
   */
  @Override
  public void onSubmit()
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp def det  ]  ", "submit pressed" );

    //mandatory fields should not be null!
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled..." );
    // Missing mandatory fields stop the submit before any database write. The vector's toString is
    // shown without its brackets, so a vector holding Name and Steps appears as "Name, Steps". A
    // count of one picks the singular message; more picks the plural one, which also shows the
    // count.
    Vector v = fieldSet.getMissingMandatoryFields();
    if ( v.size() > 0 )
    {
      CUtils.showErrorMessage( panel, AppSettings.localization.getTerm( "error.title.Operation_impossible" ),
                      ( v.size() == 1 ? 
                       AppSettings.localization.getTerm( "error.content._Mandatory_field_has_not_been_filled",
                                                 "<b>" + CTextUtils.removeLeadingAndEndingBrackets("" + v ) ) + "</b>" :
                       AppSettings.localization.getTerm( "error.content._Mandatory_fields_have_not_been_filled", 
                                                  "" + v.size(), "<b>" +  CTextUtils.removeLeadingAndEndingBrackets("" + v ) ) + "</b>" ),
                      AppSettings.localization.getTerm( "error.resolution.Ensure_all_mandatory_fileds_are_filled" ), 0 );
      return;
    }
  
    // Item 0 (id) and item 1 (name) are read whatever the permissions are.
    String id = fieldSet.getItemValue( 0 );        
    String val = fieldSet.getItemValue( 1 );
    String assignee = null;
    String description = null;    
    String steps = null;
    String reproducibility = null;
    String hwPlatform = null;
    String operatingSystem = null;
    // Reset to null so that without permission 808 it stays null. statusName then falls back to
    // originalStatus, which keeps the closing-date check from parsing it and skips the node's
    // status update.
    statusCode = null;  
    String severity = null;    
    String priority = null;
    String fixTargetDate = null;
    String fixTargetVersion = null;
    String completion = null;
    String fixType = null;
    String fixDescription = null;
    String fixPatches = null;

    Vector customValues = null;
    Vector customFlags = null;    

    // Without permission 808 every field except id and name stays null, so only a rename can be
    // saved.
    if ( AppSettings.hasPermission( 808 ))
    {
      assignee = fieldSet.getItemValue( 18 );
      description = fieldSet.getItemValue( 2 );
      steps = fieldSet.getItemValue( 6 );
      reproducibility = fieldSet.getItemValue( 7 );
      hwPlatform = fieldSet.getItemValue( 8 );
      operatingSystem = fieldSet.getItemValue( 9 );
      statusCode = fieldSet.getItemValue( 3 );
      severity = fieldSet.getItemValue( 4 );        
      priority = fieldSet.getItemValue( 5 );
      fixTargetDate = fieldSet.getItemValue( 10 );
      fixTargetVersion = fieldSet.getItemValue( 11 );
      completion = fieldSet.getItemValue( 12 );
      fixType = fieldSet.getItemValue( 13 );
      fixDescription = fieldSet.getItemValue( 14 );
      fixPatches = fieldSet.getItemValue( 15 );          
      customValues = fieldSet.getItemNames();
      customFlags = fieldSet.getItemValues();    
    }    

    
    //doing the final modification in DB    
    NodeInfo2 ui = (NodeInfo2) (( FilterableTreeNode )getOwnerPanel().getTreeTableNode().getParent()).getUserObject();    
    // Set only when the rename was written. It gates the name history entry and, together with
    // dataWasModified, the tree update, the cache marking and the email.
    boolean flagUpdateTestCase = false;    
    // Set once the new revision row is inserted; it gates all per-field history entries.
    boolean dataWasModified = false;
       
    // One timestamp serves the whole submit: the closing date, every history entry and the email
    // all use this instant.
    Calendar calendar = CCalendarUtils.getTimezonedInstance();
    // Marks that completion was forced to 0, so the completion history line gets a
    // "(re-initialized)" suffix.
    boolean hasBeenReinitialized = false;
    // Labels are compared rather than codes; with statusCode null the stored label is reused, so
    // no status change is detected.
    String statusName = ( statusCode != null ? ReportFieldUtils.statusLabel( Short.parseShort( statusCode )) : originalStatus );    

    // Before renaming, the reader counts rows in table_def_int named val under the parent node's
    // id, and this defect's id is passed as well. A positive count shows an error and aborts
    // before anything is written.
    if ( !originalName.equals( val ))
    {
      if ( ServiceLocator.getReader().countItemsWithName( "table_def_int", "defect_name", val, "folder_id", "" + ui.getId(), "defect_id", id ) > 0 ) // this name already exists in the DB
      {        
        CUtils.showErrorMessage( panel, AppSettings.localization.getTerm( "error.title.Invalid_name" ), AppSettings.localization.getTerm( "error.content.Item_already_exists" ), AppSettings.localization.getTerm( "error.resolution.Set_name_not_already_in_use" ), 0 );
        return;
      }      
      else if ( ServiceLocator.getUpdater().updateDefectName( id, val ) <= 0 ) // try to modify the table or die trying
      {         
        // If the rename updated no row and the defect node no longer exists, the session and
        // selection are cleared and the method returns. If the node still exists, the method
        // continues without setting flagUpdateTestCase.
        if ( !TreeNodeUtils.checkNodeExistsByType(( short )9, ( short )10, id ))
        {          
          // Clearing currentSession and deselecting the node is the bail-out used after each
          // failed write below; writes made before the failure are not undone.
          AppContext.currentSession = null;   
          AppSettings.contentPanel.selectNode(false, null, false);
          return;
        }  
      }
      else  
      {
        flagUpdateTestCase = true;
      }
    }
    
    // Moving into status code 50 from another status stamps the closing date with the submit time.
    // An unchanged status writes nothing here, even when its code is 50.
    if ( !statusName.equals( originalStatus ) && ( Short.parseShort( statusCode ) == 50 ))
    {
      if ( ServiceLocator.getUpdater().updateDefectClosingDate( id, CCalendarUtils.calendarToString( calendar )) <= 0 ) // try to modify the table or die trying
      {        
        if ( !TreeNodeUtils.checkNodeExistsByType(( short )9, ( short )10, id ))
        {
          AppContext.currentSession = null;            
          AppSettings.contentPanel.selectNode(false, null, false);
          return;
        }  
      }   
    }
        
    // The assignee is written directly, outside the revision, only when it is non-empty and
    // changed, and no history entry is made for it.
    if ( assignee!= null && assignee.length() > 0 && !originalAssignee.equals( assignee ))
    {
      ServiceLocator.getUpdater().updateDefectReporter( id, assignee );
    }      
    
    // Feeds the r<n> reference in the description and steps history entries once the latest
    // revision has been read.
    int revision = 1;
    if ( AppSettings.hasPermission( 808 ))
    {
      if ( CCalendarUtils.stringToCalendar( fixTargetDate ) != null && originalFixTargetDate != null )
      {
        if ( !originalFixTargetDate.equals( fixTargetDate ))
        {
        }
      }
      
      // Codes 10 and 20 force completion to 0 even when the status did not change, so saving such
      // a defect with a stored completion of 60 always creates a revision.
      switch(Short.parseShort( statusCode ))
      {
        case 10:
        case 20:          
          completion = "0";
          hasBeenReinitialized = true;
        break;
      }        
  
      //force 0% completion when switching to this status
      if ( !statusName.equals( originalStatus ) && ( Short.parseShort( statusCode ) == 40 ))
      {            
        completion = "0";
        hasBeenReinitialized = true;      
      }
        
      // Any difference in a standard field or in the custom values creates a single revision that
      // carries all fields, not only the changed ones. Platform, OS, fix target date, version and
      // patches count as changed only when the form returns them non-null.
      if ( ( !originalDescription.equals( description )) ||
           ( !originalSteps.equals( steps )) ||
           ( !originalReproducibility.equals( reproducibility )) ||
           ( hwPlatform != null && !originalPlatform.equals( hwPlatform )) ||
           ( operatingSystem != null && !originalOs.equals( operatingSystem )) ||
           ( !originalStatus.equals( statusName )) ||
           ( !originalSeverity.equals( ReportFieldUtils.severityLabel( Short.parseShort( severity )))) ||
           ( !originalPriority.equals( ReportFieldUtils.priorityLabel( Short.parseShort( priority )))) ||
           ( fixTargetDate != null && !originalFixTargetDate.equals( fixTargetDate )) ||        
           ( fixTargetVersion != null && !originalFixTargetVersion.equals( fixTargetVersion )) ||        
           ( !originalCompletion.equals( completion )) ||
           ( !originalFixType.equals( fixType )) ||
           ( !originalFixDescription.equals( fixDescription )) ||
           ( fixPatches != null && !originalFixPatches.equals( fixPatches )) ||           
           ( !originalCustomFlags.equals( customFlags )) )
      {
        //updating the revision table of the defect before updating the rest!!!
        try
        {
          // The new row is numbered latest + 1: a latest revision of "4" gives row 5 and history
          // references to r5. A non-numeric answer leaves revision at 1, so the row becomes 2.
          revision = Integer.parseInt( ServiceLocator.getReader().latestDefectRevision( id ));
        }
        catch( NumberFormatException e )
        {
        }
         
        // A null platform or OS is sent as "999", and a null version or patches as an empty
        // string. Reproducibility and fix type are converted to codes, while status, severity and
        // priority go as the raw form codes. A positive result brev is passed to moveDefectTag and
        // sendFormValues.
        int brev = ServiceLocator.getInserter().insertDefectData( id, description , priority, severity, statusCode, steps, "" + ReportFieldUtils.reproducibilityCode( reproducibility ),                                                  
                                                 ( hwPlatform != null ? "" + AppSettings.platformIdsByName.get( hwPlatform ) : "999" ),
                                                 ( operatingSystem != null ? "" + AppSettings.osIdsByName.get( operatingSystem ) : "999" ),
                                                 fixTargetDate, ( ( fixTargetVersion != null ) ? fixTargetVersion : "" ), completion, "" 
                                                 + ReportFieldUtils.correctionCode( fixType ), fixDescription, ( ( fixPatches != null ) ? fixPatches : "" ), "" + ( revision + 1 )); 
      
        // A failure at any of these three steps returns before any history, tree update, trigger
        // or email.
        if ( brev <= 0 )
        {
          AppContext.currentSession = null;            
          AppSettings.contentPanel.selectNode(false, null, false);                
          return;
        }       
        else
        {
          dataWasModified = true;
        }
        
        // The tag move has to follow the insert because it needs brev.
        if ( ServiceLocator.getInserter().moveDefectTag( id, "" + brev ) <= 0 ) // modifying the last modif of this defect
        {
          AppContext.currentSession = null;   
          AppSettings.contentPanel.selectNode(false, null, false);
          return;
        } 
    
        // The custom form values are stored against the same brev as the standard fields.
        if ( ErrorHandler2.sendFormValues( fieldSet, "" + (brev), false ) < 0 )
        {
          AppContext.currentSession = null;            
          AppSettings.contentPanel.selectNode(false, null, false);                
          return;
        } 
      }
    }
    
    //writing the modifications to watch history / table
    Vector changes=new Vector();
    CCalendarUtils.getTimezonedInstance().setTimeInMillis( calendar.getTimeInMillis() - 1000 );    
    // The name entry needs both a written rename and a different name; a rename that failed while
    // the node still exists logs nothing.
    if ( flagUpdateTestCase && ( !val.equals( originalName )))
    {
      // Update the history
      ServiceLocator.getInserter().insertChange( "10", "" + id, CCalendarUtils.calendarToString( calendar ), "" + AppSettings.currentUserId, "15", originalName + " --> " + val );
      // Every history entry is mirrored as a readable line in changes, which is handed to the
      // email thread.
      changes.add( "Name: " + originalName + " --> " + val );
    }
    
    //if there is something to show in the history table & watch...
    if ( dataWasModified == true )
    {
      // Reached only after a revision insert, so all fields were read from the form. Description
      // and steps log only a pointer to the new revision in history, while changes gets the full
      // old and new text, or "--> new" when the original was empty.
      if (!description.equals(originalDescription))
      {                
        ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                      CCalendarUtils.calendarToString( calendar ),
                                      "" + AppContext.currentUserId, 
                                      "16", "(for more details, check revision r" + ( revision + 1 ) + ")" );        
        changes.add( "Description: " + ( originalDescription.length() == 0 ? "--> " + description: originalDescription + " --> " + description ));
      }
      if ( !steps.equals( originalSteps ))
      {                
        ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                      CCalendarUtils.calendarToString( calendar ), 
                                      "" + AppContext.currentUserId, 
                                      "21", "(for more details, check revision r" + ( revision + 1 ) + ")" );        
        changes.add( "Step to reproduce: " + ( originalSteps.length() == 0 ? "--> " + steps: originalSteps + " --> " + steps ));
      }
      
      //create actions for the other fields if they have been modified
      if ( !reproducibility.equals( originalReproducibility ))
      {                
        // Reproducibility, platform and OS log the full old and new labels. Each field passes its
        // own change-type code to insertChange.
        ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                      CCalendarUtils.calendarToString(calendar), 
                                      "" + AppSettings.currentUserId, "86", originalReproducibility + " --> " + reproducibility );
        changes.add( "Reproducibility: " + originalReproducibility + " --> " + reproducibility );
      }
      
      // A null platform from the form is skipped here, matching the revision check above.
      if ( hwPlatform != null && !hwPlatform.equals( originalPlatform ))
      {
          ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                        CCalendarUtils.calendarToString(calendar), 
                                        "" + AppSettings.currentUserId, "87", originalPlatform + " --> " + hwPlatform );
          changes.add("Platform: " + originalPlatform + " --> " + hwPlatform );
      }  
      
      if ( operatingSystem != null && !operatingSystem.equals(originalOs))
      {
        ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                      CCalendarUtils.calendarToString( calendar ), 
                                      "" + AppSettings.currentUserId, "88", originalOs + " --> " + operatingSystem );
        changes.add("OS: " + originalOs + " --> " + operatingSystem );
      }
      
      //changing status
      if ( !statusName.equals( originalStatus ))
      {
        // The status entry logs labels, "old --> new", both here and in changes.
        ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                      CCalendarUtils.calendarToString( calendar ), 
                                      "" + AppSettings.currentUserId, "83", originalStatus + " --> " + statusName );          
        changes.add( "Status: " + originalStatus + " --> " + statusName );
      }            

      // Severity and priority are converted from codes to labels again so that they match the
      // label snapshots.
      String severityName = ReportFieldUtils.severityLabel( Short.parseShort( severity ));  
      if ( !severityName.equals(originalSeverity))
      {
        ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                      CCalendarUtils.calendarToString( calendar ), 
                                      "" + AppSettings.currentUserId, "84", originalSeverity + " --> " + severityName );          
        changes.add("Severity: " + originalSeverity + " --> " + severityName );
      }
        
      String priorityName = ReportFieldUtils.priorityLabel( Short.parseShort( priority ));            
      if ( !priorityName.equals(originalPriority))
      {
        ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                      CCalendarUtils.calendarToString( calendar ), 
                                      "" + AppSettings.currentUserId, "85", originalPriority + " --> " + priorityName );          
        changes.add("Priority: " + originalPriority + " --> " + priorityName );
      }
      
      //if fixTargetDate has been set to null
      if ( originalFixTargetDate != null && fixTargetDate == null )
      {
        // Three cases are handled. A cleared date (old non-null, new null) logs "old --> (none)",
        // a newly set date logs "(none) --> new", and a changed date logs both. dateTimetoDate
        // formats the stored date-time for display.
        ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                        CCalendarUtils.calendarToString( calendar ), 
                                        "" + AppSettings.currentUserId, "61", CCalendarUtils.dateTimetoDate( originalFixTargetDate )+ " --> (none)" );        
        changes.add( "Fix target date: " + CCalendarUtils.dateTimetoDate( originalFixTargetDate ) + " --> (none)" );
      }  
          
      //fixTargetDate has been set or changed
      else if ( fixTargetDate != null )
      {
        //previous value was null
        if ( originalFixTargetDate == null ) 
        {   
          ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                        CCalendarUtils.calendarToString( calendar ), 
                                        "" + AppContext.currentUserId, 
                                        "61", "(none) --> " + CCalendarUtils.dateTimetoDate( fixTargetDate ));
          changes.add( "Fix target date: (none) --> " + CCalendarUtils.dateTimetoDate( fixTargetDate ));  
        }
        else  if ( !fixTargetDate.equals( originalFixTargetDate ))
        {   
          ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                        CCalendarUtils.calendarToString( calendar ), 
                                        "" + AppContext.currentUserId, 
                                        "61", CCalendarUtils.dateTimetoDate( originalFixTargetDate )  + " --> " + CCalendarUtils.dateTimetoDate( fixTargetDate ));
          changes.add( "Fix target date: " + CCalendarUtils.dateTimetoDate( originalFixTargetDate ) + " --> " + CCalendarUtils.dateTimetoDate( fixTargetDate ));  
        }
      }
      
      // A version with an empty original is logged as "--> new", both in history and in changes.
      if ( fixTargetVersion != null && !fixTargetVersion.equals( originalFixTargetVersion ))
      {
        ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                      CCalendarUtils.calendarToString( calendar ), 
                                      "" + AppContext.currentUserId, 
                                      "62", originalFixTargetVersion.length() == 0 ? "--> " + fixTargetVersion: originalFixTargetVersion + " --> " + fixTargetVersion );        
        changes.add("Fixed target version: " + ( originalFixTargetVersion.length() == 0 ? "--> " + fixTargetVersion: originalFixTargetVersion + " --> " + fixTargetVersion ));
      }
          
      // Example: a stored completion of 60 with status 10 forces 0, and the entry reads "60% -->
      // 0% (re-initialized)".
      if ( !completion.equals( originalCompletion ))
      {
        ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                      CCalendarUtils.calendarToString( calendar ), 
                                      "" + AppContext.currentUserId, 
                                      "63", originalCompletion + "% --> " + completion + "%" +
                                      ( hasBeenReinitialized ? " (re-initialized)":"" ));        
        changes.add("Completion: " + originalCompletion + "% --> " + completion + "%" + ( hasBeenReinitialized? " (re-initialized)":"" ));
      }
    
      if ( !fixType.equals( originalFixType ))
      {
        ServiceLocator.getInserter().insertChange( "10" , id, 
                                      CCalendarUtils.calendarToString( calendar ), 
                                      AppSettings.currentUserId + "", 
                                      "64", originalFixType + " --> " + fixType );        
        changes.add("Fix type: " + originalFixType + " --> " + fixType );
      }
            
      if ( !fixDescription.equals( originalFixDescription ))
      {
        // History keeps at most 124 characters of each side through CTextUtils.left, while changes
        // keeps the full text. When the original is empty, the new text is logged untruncated.
        ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                      CCalendarUtils.calendarToString( calendar ), 
                                      "" + AppContext.currentUserId, 
                                      "65", originalFixDescription.length() == 0 ? "--> " + fixDescription: CTextUtils.left( originalFixDescription, 124 ) + " --> " + CTextUtils.left( fixDescription, 124 ));        
        changes.add( "Fix description: " + ( originalFixDescription.length() == 0 ? "--> " + fixDescription: originalFixDescription + " --> " + fixDescription ));
      }
    
      if ( fixPatches != null && !fixPatches.equals( originalFixPatches ))
      {
        // Patches follow the same truncation rule as the fix description; a null value from the
        // form is skipped.
        ServiceLocator.getInserter().insertChange( "10", "" + id, 
                                      CCalendarUtils.calendarToString( calendar ), 
                                      "" + AppContext.currentUserId, 
                                      "66", originalFixPatches.length() == 0 ? "--> " + fixPatches: CTextUtils.left( originalFixPatches, 124 ) + " --> " + CTextUtils.left( fixPatches, 124 ));    
        changes.add( "Fix patches: " + ( originalFixPatches.length() == 0 ? "--> " + fixPatches: originalFixPatches + " --> " + fixPatches ));
      }
      
      //saving custom values (with extended watch history and watch table!)
      ErrorHandler2.logChangedValues( originalCustomFlags, 
                                      customFlags, 
                                      customValues, 
                                      calendar, 
                                      ( short )10, 
                                      id );
        
      //creating a vector for watch table
      for ( int i = 0; i < customValues.size(); i++ )
      {
        // Custom values are compared by position: customFlags[i] against originalCustomFlags[i],
        // labelled with customValues[i]. logChangedValues above writes their history, and this
        // loop only builds the email lines.
        if ( !(( String )customFlags.get( i )).equals(( String )originalCustomFlags.get( i )))
        {
          changes.add((( String )customValues.get( i )) + ": " + 
                      ((( String )originalCustomFlags.get( i )).length() == 0 ? "--> " + (( String )customFlags.get( i )): (( String )originalCustomFlags.get( i )) + " --> " + (( String )customFlags.get( i ))));
        }
      }
    }
    
    // The trigger runs whenever one is configured, even if nothing was saved. Only a status change
    // adds a property change, carrying the raw old and new codes under the status history code, so
    // otherwise an empty list is sent. A result other than 1 is only traced.
    if ( AppSettings.trigger != null )
    {
      Vector updates= new Vector();
  
      if (! statusName.equals( originalStatus ))
      {
        updates.add( new CPropertyChange( "83", originalStatusCode, statusCode ));
      }
  
      if ( AppSettings.trigger.onBugUpdated( Integer.parseInt( id ), updates ).getResult() != 1 )
      {
        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onBugUpdated() returned a failure!" );        
      }
    }
    

    if (( flagUpdateTestCase ) || ( dataWasModified ))
    {
      // A read-only tree of type 9 is simply refreshed; otherwise the cached node is patched in
      // memory.
      if( ServiceLocator.getTreeManager().isReadOnly(( short )9 ))
      {
        AppContext.contentPanel.refresh();
      }    
      else // apply changes to the local model tree
      {          
        System.err.println("===> modifying the model locally to update an existing node..." );
        // The node is found in defectNodeIndex by the unique id built from type 10 and this
        // defect's id.
        FilterableTreeNode fnode = ( FilterableTreeNode )AppSettings.defectNodeIndex.get( NodeInfo2.uniqueIdFor((short) 10, Integer.parseInt( id ))); 
      
        //modify node contents
        DefectTreeNode node = ( DefectTreeNode )fnode.getUserObject();
        node.setName( val );
        // Without permission 808 only the name was read from the form.
        if ( statusCode != null )
        {
          node.setStatus( Short.parseShort( statusCode ));
          node.setSeverity( Short.parseShort( severity ));      
          node.setPriority( Short.parseShort( priority ));
        }
        
        // The counts describe this single defect. Each array holds 1 at the index of the node's
        // value in its level list and 0 elsewhere. For example, a status equal to the third entry
        // of LEVELS_LONG gives stateCounts {0,0,1,0,...}, and a value not in the list leaves all
        // zeros.
        if (( AppSettings.applicationConfigBackup.statisticsDefectsOnRootNodeEnabled == true ) ||
            ( AppSettings.applicationConfigBackup.statisticsDefectsOnFolderNodesEnabled == true ))
        {          
          int[] statesCount = new int[NumericValues.LEVELS_LONG.length];   
          // indexOf compares with equals, so a match needs the level list's elements and
          // getStatus() to box to the same type.
          int stateIndex = Arrays.asList( NumericValues.LEVELS_LONG ).indexOf( node.getStatus());
          if ( stateIndex >= 0 )
          {
            statesCount[ stateIndex ] = 1;
          }
          node.setStateCounts( statesCount );
    
          int[] severityCount = new int[NumericValues.LEVELS_ALT.length];          
          int severityIndex = Arrays.asList( NumericValues.LEVELS_ALT ).indexOf( node.getSeverity());
          if ( severityIndex >= 0 )
          {
            severityCount[ severityIndex ] = 1;
          }          
          node.setSeverityCounts( severityCount );        
          
          int[] priorityCount = new int[NumericValues.LEVELS_SHORT.length];         
          int priorityIndex = Arrays.asList( NumericValues.LEVELS_SHORT ).indexOf( node.getPriority());
          if ( priorityIndex >= 0 )
          {
            priorityCount[ priorityIndex ] = 1;
          }          
          node.setPriorityCounts( priorityCount );        
        }
    
        //finally, get this node moved in the list if it is needed
        FilterableTreeNode parent = ( FilterableTreeNode )fnode.getParent();
        // Removing the node and reinserting it at insertIndex keeps the siblings in the order that
        // insertIndex derives from the new name, so a rename can move the node.
        fnode.removeFromParent();
        parent.insert( fnode, TreeNodeUtils.insertIndex( parent, val, ( short )10 ));
        
        ServiceLocator.getTreeManager();
        // Announces the reinserted node for tree type 9 before the display is refreshed.
        TreeNotifier.addNode(( short )9, fnode );
        
        //resort in filtered list and refresh display
        AppContext.contentPanel.refresh();
      }
      
      //invalidate cached data
      AppSettings.sutTreeChangedTypes.put(( short )11, "*");            
      // Each map gets the "*" entry under its type key, so those trees see a change after the
      // defect edit.
      AppSettings.requirementTreeChangedTypes.put(( short )4, "*");
      AppSettings.specificationTreeChangedTypes.put(( short )5, "*");
      AppSettings.testTreeChangedTypes.put(( short )6, "*");
      AppSettings.campaignTreeChangedTypes.put(( short )9, "*");

      // Email goes out for every saved change unless the status-only option is on; then a changed
      // status label is required. The thread gets the submit timestamp, the changes lines, the
      // responsible read from the database and the build name, and start runs it on its own
      // thread.
      if ( !AppSettings.applicationConfigBackup.isEmailNotificationOnlyOnStatusChangeEnabled()
            || (( AppSettings.applicationConfigBackup.isEmailNotificationOnlyOnStatusChangeEnabled()) &&
                    statusName != null && !statusName.equals( originalStatus )))
      {
        //send an Email
        String responsible = ServiceLocator.getReader().getDefectResponsible( id );
        DefectEmailThread mail = new DefectEmailThread( CCalendarUtils.calendarToString( calendar ), changes, responsible, AppSettings.currentBuildName );
        mail.start();
      }
    }
    
    // Each launcher class has its own GUI builder type, so the matching cast is chosen. Any other
    // launcher type is not refreshed, but the panel is still disposed.
    if ( launcher != null )
    {
      if ( launcher instanceof CLauncherImpl )
      {    
        (( CLauncherImpl )launcher).getGuiBuilder().refreshTestDefectList( refreshIndex );
      }
      else if ( launcher instanceof com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl )
      {
        (( com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl )launcher).getGuiBuilder().refreshTestDefectList( refreshIndex );
      }
      else if ( launcher instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl )
      {
        (( com.zenrano.xlauncher.tree_step_manual.CLauncherImpl )launcher).getGuiBuilder().refreshTestDefectList( refreshIndex );
      }
      PanelNavigator.disposeEditDefect();
    }
  }

  /**
   * Ask the panel to refresh launcher's data on submit.
   *
   * @param launcher   manual instance launcher
   */
  public void setLauncher( CManualLauncher launcher, int refreshIndex )
  {
    // Both values are kept until submit or cancel; nothing is refreshed here.
    this.launcher = launcher;
    this.refreshIndex = refreshIndex;
  }

    
  @Override
  public void dispose()
  {
    // Only the form's date choosers are released here.
    if ( fieldSet != null )
    {
      fieldSet.cleanupDateChoosers();
    }
  }


  @Override
  public HashSet getModifiedValues()
  {
    // The form's modified values are copied into a new set, so callers can change the result
    // without touching the form's own collection.
    HashSet hs = new HashSet();
    hs.addAll( fieldSet.getModifiedValues());
    return hs;
  }

  @Override
  public void reset()
  {
    // Clears only the form's modified markers. The original* snapshots are not refreshed, so a
    // later submit still compares with the construction-time values.
    fieldSet.clearModified();
  }
}
