/*
 * Reads the rows of one sheet of an Excel workbook through jxl and stores each row as a defect
 * using the reader and inserter from ServiceLocator. runImport first loads the known custom fields
 * by name, then reads the fixed columns 0 to 6 and a run of custom-field columns, resolves or
 * creates the row's slash-separated folder path, and then creates the defect, adds a new version,
 * creates a renamed copy or skips it, depending on importMode and whether the name already exists
 * in that folder. The folder-creation and defect helpers all add to the same public counters,
 * which keep growing over the whole run. The helpers read customFieldIds and customFieldTypes, so
 * runImport must fill them before it calls any helper.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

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

import org.w3c.dom.NodeList;

// ============================================================================
public class DefectImportJob implements ImportTask
// ============================================================================
{
	// in
	private final File file;
	/**
	 * Zero-based index handed to Workbook.getSheet.
	 */
	private final int sheetIndex;
	/**
	 * Rows 1 to rowCount inclusive are read, because row 0 holds the column headers.
	 */
	private final int rowCount;
	/**
	 * An existing defect gets a new version when this is 1 and a renamed copy when it is 3; with
	 * any other value it is left untouched.
	 */
	private final short importMode;
	private final String userId;
	/**
	 * Passed whole to addUserGroupsToFolder for every newly inserted folder; that step counts as a
	 * success only if the returned number equals this size.
	 */
	private final Vector accessRights;
	private final CLocalization localization;
	
	
	/**
	 * Counts every row visited, including rows rejected for missing mandatory cells.
	 */
	int rowsProcessed = 0;
	/**
	 * Maps custom field name to id; stays null until runImport has read the custom field XML.
	 */
	Hashtable customFieldIds = null;
	Hashtable customFieldTypes = null;
	boolean enabled = false;
	
	/**
	 * insertedCount rises once per successful step, not once per defect: a fully created defect
	 * adds 4, and a new folder with access rights adds 2.
	 */
	public int insertedCount;
	public int failedCount;
	public int linkedCount;
	public int skippedCount;
	

	// ------------------------------------------------------------------------
	public DefectImportJob( File file, int sheetIndex, int rowCount, short importMode, String userId, Vector accessRights, CLocalization localization, String languageCode )
	// ------------------------------------------------------------------------
	{
		// Only stores the arguments; the workbook is not opened until runImport is called.
		CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread..." );
		this.file = file;
		this.sheetIndex = sheetIndex;
		this.rowCount = rowCount;
		this.importMode = importMode;
		this.userId = userId;
		this.accessRights = accessRights;
		this.localization = localization;
	}
	
	// ------------------------------------------------------------------------
	public void runImport()
    // ------------------------------------------------------------------------
	{
		// With no integrated connector the method returns before opening the workbook, so every
		// counter stays at zero.
		if( ReportFieldUtils.integratedConnectorIndex() < 0 )
		{
			CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "Could import if there is no Integrated connector configured!" );
			
			return;
		}
		
		CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "retrieving existing custom fields..." );
		
		// Both lookup tables come from this one XML string and are keyed by the "name" attribute,
		// which matches the header text of the custom-field columns.
		String xml = ServiceLocator.getReader().getCustomFieldsXml( (short)10, false, 0, 0 );
		customFieldIds = CConversionUtils.xmlListToStringStringHashtable( xml, "name", "id" );
		customFieldTypes = CConversionUtils.xmlListToStringStringHashtable( xml, "name", "type" );
		
		
		// GET THE SHEET
		// -------------
		Sheet sheet = null;
		// On any failure here sheet stays null and the import stops before the column loop
		// below.
		try
		{
			WorkbookSettings settings = new WorkbookSettings();
			// Text in the workbook is decoded as Cp1252.
			settings.setEncoding("Cp1252");
			Workbook workbook = Workbook.getWorkbook( file, settings );
			sheet = workbook.getSheet( sheetIndex );
		}
		catch( BiffException bE )
		{
			bE.printStackTrace();
		}
		catch( IOException iE )
		{
			iE.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();	
		}
		
		// A missing sheet ends the import with no row processed.
		if( sheet == null )
		{
			CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "Could not read the sheet to import!" );
			
			return;
		}
		
		HashMap folderIds = new HashMap();
		
		// get custom fields
		Vector customFields = new Vector();
		// Custom-field headers start at column 7 and end at the first blank header; with headers
		// in columns 7 and 8 and a blank at 9, two fields are read and any later columns are
		// ignored even if they hold values.
		for( int i=7; i<sheet.getColumns(); i++ )
		{
			if( sheet.getCell( i, 0 ).getContents().trim().length() > 0 )
				customFields.add( sheet.getCell( i, 0 ).getContents() );
			else
				break;
		}
		CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "custom fields to be imported: "+ customFields );
		// process rows
		int currentFolderId = 0;
		// The folder id and path live outside the row loop, so a row with an empty Folder cell
		// lands in the folder resolved for the last row that named one.
		String currentFolderName = "";
		for( int row=1; row<=rowCount; row++ )
		{
			rowsProcessed++;
			
			Cell cellFolder = sheet.getCell( 0, row );
			Cell cellName = sheet.getCell( 1, row );
			Cell cellPriority = sheet.getCell( 2, row );
			Cell cellSeverity = sheet.getCell( 3, row );
			Cell cellStatus = sheet.getCell( 4, row );
			Cell cellDescription = sheet.getCell( 5, row );
			Cell cellDetails = sheet.getCell( 6, row );
			
			boolean rowValid = true;
			// Folder is mandatory only while no folder has been resolved yet, or after the last
			// folder lookup failed and left the id at -1 or below.
			if( cellFolder.getContents().trim().length() == 0 && currentFolderId <= 0 )
			{
				CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Folder\" is mandatory" );
				rowValid = false;
			}
			if( cellName.getContents().trim().length() == 0 )
			{
				CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "Column \"Name\" is mandatory" );
				rowValid = false;
			}
			// Rejected rows are traced only and change no counter.
			if( rowValid ) 
			{
				CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "----------------------------- row "+ row + " ---------------------------------" );
				
				// get custom field values
				StringBuffer sb = new StringBuffer();
				// Builds one customField element per header, even for an empty cell; names and
				// values go through escapeAttributeString so quotes in cells cannot break the
				// attribute.
				sb.append( "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" );
				sb.append( "<list>" );
				for( int i=0; i<customFields.size(); i++ )
				{
					sb.append( "<customField name=\""+ CTextUtils.escapeAttributeString( (String)customFields.get( i ) ) +"\" value=\""+ CTextUtils.escapeAttributeString(sheet.getCell( 7+i, row ).getContents()) +"\"/>" );
				}
				sb.append( "</list>" );
				NodeList customFieldNodeList = CXmlDocumentFactory.getNodeList( CXmlDocumentFactory.createXMLDoc( sb.toString() ), "customField" );
				
				// A trailing slash or backslash is removed, then the path is split only on "/";
				// for example "Team/Web/" gives the segments "Team" and "Web".
				String folderName = CFileUtils.removeEndingSlashOrBackslashInPath( cellFolder.getContents().trim() );
				if( folderName.length() != 0 )
				{
					String[] path = folderName.split( "/" );
					// The path is rebuilt from the first segment on every row that names a folder.
					currentFolderName = "";
					// The first segment is looked up under parent id 7; each later segment is
					// looked up under the id found or created for the segment before it.
					int parentId = 7;
					for( int i=0; i<path.length; i++ )
					{
						// Each segment is cleaned and cut to 128 characters; the cache key is the
						// cleaned path so far plus "/", e.g. "Team/Web/", so equal names under
						// different parents get separate entries.
						String folderNameLeaf = CTextUtils.left( CTextUtils.replaceForbiddenCharacters( path[i].trim() ), 128 );
						// A cache hit skips the database lookup for a folder already resolved
						// earlier in this run.
						if( folderIds.get( currentFolderName + folderNameLeaf +"/" ) != null )
						{
							currentFolderId = ((Integer)(folderIds.get( currentFolderName + folderNameLeaf +"/" ))).intValue();
							currentFolderName = currentFolderName + folderNameLeaf +"/";
							parentId = currentFolderId;
						}
						else if( (currentFolderId = createRootFolder( folderNameLeaf, parentId )) > 0 )
						{
							// Only ids above zero are cached; on failure the loop breaks with
							// currentFolderId at -1, so this row is skipped, and so are later rows
							// with a blank Folder cell.
							folderIds.put( currentFolderName + folderNameLeaf +"/", new Integer( currentFolderId ) );
							currentFolderName = currentFolderName + folderNameLeaf +"/";
							parentId = currentFolderId;
						}
						else
							break;
					}
				}
				if( currentFolderId <= 0 )
				{
					CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "couldn't find and/or create the folder "+ folderName +"!" );
				}
				else
				{
					// defect stuff here
					String defectName = CTextUtils.left( CTextUtils.replaceForbiddenCharacters( cellName.getContents().trim() ), 128 );
					// Priority, severity and status must be integer text; an empty or non-integer
					// cell is replaced by "10" before any insert.
					String defectPriority = cellPriority.getContents().trim();
					String defectSeverity = cellSeverity.getContents().trim();
					String defectStatus = cellStatus.getContents().trim();
					String defectDescription = CConversionUtils.htmlToPseudoHtml( cellDescription.getContents().trim() );
					String defectDetails = CConversionUtils.htmlToPseudoHtml( cellDetails.getContents().trim() );					
					if( defectPriority.length() == 0 || ! CUtils.isAnInteger(defectPriority) )
					{
						CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Priority\" - Setting default value..." );
						defectPriority = "10";
					}
					if( defectSeverity.length() == 0 || ! CUtils.isAnInteger(defectSeverity) )
					{
						CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Severity\" - Setting default value..." );
						defectSeverity = "10";
					}
					if( defectStatus.length() == 0 || ! CUtils.isAnInteger(defectStatus) )
					{
						CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "Invalid value for \"Status\" - Setting default value..." );
						defectStatus = "10";
					}
					
					CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "creating defect: "+ currentFolderName +"/"+ defectName );
					// check if already exists
					int id = ServiceLocator.getReader().findIdByNameAndParent( "table_def_int", "defect_name", defectName, "folder_id", ""+ currentFolderId );
					// The match is on the exact cleaned name, cut to 128 characters, within the
					// resolved folder.
					if( id > 0 )
					{
						CTraceUtils.trace( (short)2, AppContext.traceLevel, true, "#thread import #  ", "defect "+ currentFolderName +"/"+ defectName +" already exists (id="+ id +")" );
						
						// Existing defects skipped under another importMode change no counter;
						// skippedCount rises only inside updateDefect.
						int newId = id;
						if( importMode == 1 )
						{
							CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "updating defect "+ currentFolderName +"/"+ defectName +"..." );
							
							updateDefect( currentFolderId, newId, defectName, defectPriority, defectSeverity, defectStatus, defectDescription, defectDetails, customFieldNodeList );
						}
						else if( importMode == 3 )
						{
							CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "renaming defect "+ currentFolderName +"/"+ defectName +"..." );
							
							renameDefect( currentFolderId, newId, defectName, defectPriority, defectSeverity, defectStatus, defectDescription, defectDetails, customFieldNodeList );
						}
						else
						{
							CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "skipping defect "+ currentFolderName +"/"+ defectName +"..." );
						}
					}
					else
					{
						createDefect( currentFolderId, defectName, defectPriority, defectSeverity, defectStatus, defectDescription, defectDetails, customFieldNodeList );
						
					}
				}
			}
		}
	}
	
	
	// ------------------------------------------------------------------------
	private int createRootFolder( String folderName, int parentId )
    // ------------------------------------------------------------------------
	{
		// Returns the id of an existing folder of that name under parentId, or the id of a newly
		// inserted one, or -1 when insertion fails; an existing folder leaves every counter
		// unchanged.
		int newId = parentId;
		
		int id = ServiceLocator.getReader().findIdByNameAndParent( "table_folder", "folder_name", folderName, "folder_id_2", ""+ parentId );
		if( id > 0 )
		{
			CTraceUtils.trace( (short)2, AppContext.traceLevel, true, "#thread import #  ", "root folder "+ folderName +" already exists (id="+ id +")" );
			newId = id;
		}
		else if( (newId = ServiceLocator.getInserter().insertFolder( folderName, ""+ parentId, "" )) > 0 )
		{
			CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted root folder "+ folderName +" - id="+ newId );
			insertedCount++;
			
			int s;
			// An empty accessRights vector skips the group step without touching the counters.
			if( accessRights.size() > 0 )
			{
				s = ServiceLocator.getInserter().addUserGroupsToFolder( accessRights, ""+ newId );
				// A partial count raises failedCount but the new folder id is still returned, so
				// the rows still go into that folder.
				if( s != accessRights.size() )
				{
					failedCount++;
					
					CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "number of inserted access rights: "+ s +" - should be "+ accessRights.size() + " !!!" );
				}
				else
				{
					insertedCount++;
					
					CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted folder "+ folderName +" in user's user groups" );
				}				
				
			}
			
			Calendar now = CCalendarUtils.getTimezonedInstance();
			
			// The change entry is written whether or not the access rights step succeeded.
			ServiceLocator.getInserter().insertChange( "3", ""+ newId, CCalendarUtils.calendarToString( now ), userId, "1", "(import)" );
		}
		else
		{
			newId = -1;
			failedCount++;
		}
		
		return newId;
	}
	
	
	// ------------------------------------------------------------------------
	private int updateDefect( int folderId, int id, String name, String priority, String severity, String status, String description, String details, NodeList customFieldNodeList )
    // ------------------------------------------------------------------------
	{
		// Adds a new data version to an existing defect and returns the id of that version, or -1
		// if any step fails.
		int newId =id;
		
		// If the latest revision is not numeric text the old version is taken as 1, so the new one
		// becomes 2; a latest revision of "4" gives "5".
		int version = 1;
		try
		{
			version = Integer.parseInt( ServiceLocator.getReader().latestDefectRevision( ""+ id ) );
		}
		catch( NumberFormatException e )
		{
			
		}
		
		// insert new version
		int s = ServiceLocator.getInserter().insertDefectData( ""+ id, description, priority, severity, status, details, "10", "999", "999", "NULL", "", "0", "1", "", "", ""+ (version + 1) );
		// s is the id of the inserted version and becomes newId before s is reused for the later
		// calls.
		if( s <= 0 )
		{
			newId = -1;
			failedCount++;
			
			CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting defect content "+ name +" failed!" );
		}
		else
		{
			insertedCount++;
			CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted defect content "+ name +" - id="+ s );
			newId = s;
			
			// link to last version
			if( ( s = ServiceLocator.getInserter().moveDefectTag( ""+ id, ""+ s ) ) <= 0 )
			{
				// A failed moveDefectTag counts as skipped rather than failed, and the custom
				// fields and change entry are not written.
				newId = -1;
				skippedCount++;
			}
			else
			{
				linkedCount++;
				
				// Custom field values are attached to the new version's id kept in newId, not to
				// the defect id.
				if( ( s = ErrorHandler2.sendCustomFieldValues( customFieldNodeList, customFieldIds, customFieldTypes, ""+ newId, false ) ) <= 0 )
				{
					newId = -1;
					failedCount++;
				}
				else
				{
					insertedCount++;
					CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted new defect version "+ name +" - id="+ newId );
		
					Calendar now = CCalendarUtils.getTimezonedInstance();
					
					// The change entry names the defect id, not the new version id.
					ServiceLocator.getInserter().insertChange( "10", ""+ id, CCalendarUtils.calendarToString( now ), userId, "1", "(import)" );
				}
			}
		}
		
		return newId;
	}
	
	
	// ------------------------------------------------------------------------
	private int renameDefect( int folderId, int id, String name, String priority, String severity, String status, String description, String details, NodeList customFieldNodeList )
    // ------------------------------------------------------------------------
	{
		// Creates a second defect with a generated unique name in the same folder, owned by and
		// assigned to the importing user, and returns its id, or -1 if any step fails.
		int newId =id;
		
		CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "creating dynamically renamed defect "+ name +"..." );
		
		// The name is cut to 113 characters before a unique name is made from it, shorter than the
		// 128 used for names in runImport.
		String newName = UniqueNameGenerator.makeNewName( "table_def_int", "defect_name", "folder_id", CTextUtils.left( name, 113 ), folderId );
		CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "new name: "+ newName );
		
		// insert new object
		String ownerId = userId;
		Vector selectedIds = new Vector();
		// userId must be integer text; Integer.parseInt throws NumberFormatException otherwise,
		// and nothing in this class catches it.
		selectedIds.add( new Integer( Integer.parseInt(userId) ) );
		
		int s;
		if( ( s = ServiceLocator.getInserter().insertDefectWithAssignees( newName, ""+ folderId, ""+ ownerId, selectedIds ) ) <= 0 )
		{
			newId = -1;
			failedCount++;
			
			CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting defect "+ name +" failed!" );
		}
		else
		{
			insertedCount++;
			CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted defect "+ name +" - id="+ s );
			newId = s;
			
			// insert new version
			if( ( s = ServiceLocator.getInserter().insertDefectData( ""+ newId, description, priority, severity, status, details, "10", "999", "999", "NULL", "", "0", "1", "", "", "1" ) ) <= 0 )
			{
				newId = -1;
				failedCount++;
				
				CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting defect content "+ name +" failed!" );
			}
			else
			{
				insertedCount++;
				CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted defect content "+ name +" - id="+ s );
				
				// confirm version
				if( ServiceLocator.getInserter().tagDefect( ""+ s, "10" ) <= 0 )
				{
					newId = -1;
					failedCount++;
				}
				else
				{
					insertedCount++;
					
					// s holds the new version's id here, so custom values go to the version while
					// the change entry below names the defect.
					if( ErrorHandler2.sendCustomFieldValues( customFieldNodeList, customFieldIds, customFieldTypes, ""+ s, false ) <= 0 )
					{
						newId = -1;
						failedCount++;
					}
					else
					{
						insertedCount++;
						CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted defect "+ name +" - id="+ newId );
			
						Calendar now = CCalendarUtils.getTimezonedInstance();
						
						// Written only after all four inserts succeed, so a success adds 4 to
						// insertedCount.
						ServiceLocator.getInserter().insertChange( "10", ""+ newId, CCalendarUtils.calendarToString( now ), userId, "1", "(import)" );
					}
				}
			}
		}
		
		return newId;
	}
	
	
	// ------------------------------------------------------------------------
	private int createDefect( int folderId, String name, String priority, String severity, String status, String description, String details, NodeList customFieldNodeList )
    // ------------------------------------------------------------------------
	{
		// Runs the same chain as renameDefect under the name given: defect, first version "1",
		// confirmation tag, custom values, change entry; each step runs only if the one before
		// returned an id above zero.
		int newId = -1;
		
		// insert new object
		String ownerId = userId;
		Vector selectedIds = new Vector();
		selectedIds.add( new Integer( Integer.parseInt(userId) ) );
		
		// The importing user is both the owner and the only assignee.
		if( ( newId = ServiceLocator.getInserter().insertDefectWithAssignees( name, ""+ folderId, ""+ ownerId, selectedIds ) ) <= 0 )
		{
			newId = -1;
			failedCount++;
			
			CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting defect "+ name +" failed!" );
		}
		else
		{
			insertedCount++;
			CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted defect "+ name +" - id="+ newId );
			
			// insert new version
			int s;
			if( ( s = ServiceLocator.getInserter().insertDefectData( ""+ newId, description, priority, severity, status, details, "10", "999", "999", "NULL", "", "0", "1", "", "", "1" ) ) <= 0 )
			{
				newId = -1;
				failedCount++;
				
				CTraceUtils.trace( (short)1, AppContext.traceLevel, true, "#thread import #  ", "inserting defect content "+ name +" failed!" );
			}
			else
			{
				insertedCount++;
				CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted defect content "+ name +" - id="+ s );
				
				// confirm version
				if( ServiceLocator.getInserter().tagDefect( ""+ s, "10" ) <= 0 )
				{
					newId = -1;
					failedCount++;
				}
				else
				{
					insertedCount++;	
					
					// Custom field values go to the version id s, not to the defect id held in
					// newId.
					if( ErrorHandler2.sendCustomFieldValues( customFieldNodeList, customFieldIds, customFieldTypes, ""+ s, false ) <= 0 )
					{
						newId = -1;
						failedCount++;
					}
					else
					{
						insertedCount++;
						CTraceUtils.trace( (short)3, AppContext.traceLevel, true, "#thread import #  ", "inserted defect "+ name +" - id="+ newId );
			
						Calendar now = CCalendarUtils.getTimezonedInstance();
						
						// Reached only when every insert succeeded; the method then returns the
						// new defect id.
						ServiceLocator.getInserter().insertChange( "10", ""+ newId, CCalendarUtils.calendarToString( now ), userId, "1", "(import)" );
					}
				}
			}
		}
		
		return newId;
	}
}
