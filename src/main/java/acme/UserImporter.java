package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CLocalizationUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

/**
 * Imports users from a spreadsheet sheet, creating missing companies and folder paths on the way;
 * the public counters record what was created and what failed.
 */
public class UserImporter implements ImportTask
{
	private final File sourceFile;
	private final int sheetIndex;
	private final int lastRowIndex;
	private final short importMode;
	private final String importedBy;
	private final Vector accessRights;
	private final CLocalization localization;
	private final String description;
	
	
	int rowsProcessed = 0;
	boolean finished = false;
	
	public int createdFolderCount;
	public int errorCount;
	public int createdUserCount;
	public int failedCount;
	
	
	public UserImporter ( File sourceFile, int sheetIndex, int lastRowIndex,
			              short importMode, String importedBy, Vector accessRights, 
	                      CLocalization localization, String description )
	{
		CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
			"constructing importing thread..." );	
		
		this.sourceFile = sourceFile;
		this.sheetIndex = sheetIndex;
		this.lastRowIndex = lastRowIndex;
		this.importMode = importMode;
		this.importedBy = importedBy;
		this.accessRights = accessRights;
		this.localization = localization;
		this.description = description;
	}	
	
	

	/**
	 * process the "import"
	 */
	public void importRows () 
	{
		CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
			"retrieving existing custom fields..." );	
		// load the existing custom fields
		ServiceLocator.getReader ().getCustomFieldsXml ( ( short ) 12, false, 0, 0 );
		
		Workbook workbook;
		Sheet sourceSheet = null;
		
		try 
		{
			// read the sheet into a table
			WorkbookSettings ws = new WorkbookSettings();
	        ws.setEncoding("Cp1252");	
			workbook = Workbook.getWorkbook ( sourceFile, ws );
			sourceSheet = workbook.getSheet ( sheetIndex );			
		}
		catch ( BiffException e ) 
		{
			e.printStackTrace();
		}
		catch ( IOException e ) 
		{
			e.printStackTrace();
		}
		catch ( Exception e ) {e.printStackTrace();}
		if ( sourceSheet == null )
		{
			return;
		}

		
		// Maps a company id and a folder path such as "a/b/" to its id, so a path already made earlier in this run
		// is not looked up or created again.
		HashMap folderMap = new HashMap ();
		
		String contents="";

		// Company and folder ids carry over from one row to the next: a row with a blank Company
		// or Folder cell reuses the previous row's values.
		int companyId = 0;
		int folderId = 0;

		String folderName = "";
		
		String path = "";
		String folderPath = "";
 
		String name = "";
		String email = "";
		String language = "";
		String title = "";

		String country = "";
		String enabled = "";
		String ldapEnabled = "";
		String ldapDn = "";
		
		Vector teams = new Vector();
		Vector profiles = new Vector();
		
	
		System.out.println("- - - - lastRowIndex = "+lastRowIndex);

		//===================================
		//   I M P O R T   L O O P   T O P
		//===================================
		for ( int row = 1; row <= lastRowIndex; ++row )
		{
			// contribute the progress bar
			this.rowsProcessed++;
			
			// read each cell of the row
			Cell company = sourceSheet.getCell ( 0, row );		
			Cell folder = sourceSheet.getCell ( 1, row );
			Cell user = sourceSheet.getCell ( 2, row );
			Cell eMail = sourceSheet.getCell ( 3, row );
			Cell lang = sourceSheet.getCell ( 4, row );
			Cell titl = sourceSheet.getCell ( 5, row );
			Cell cntry = sourceSheet.getCell ( 6, row );
			Cell profil = sourceSheet.getCell ( 7, row );
			Cell tm = sourceSheet.getCell ( 8, row );
			Cell enabl = sourceSheet.getCell ( 9, row );
			Cell ldapFlag = sourceSheet.getCell ( 10, row );
			Cell ldapDn_ = sourceSheet.getCell ( 11, row );
			
			
			//==========================================
			//    V A L I D A T E   F O R M A T
			//==========================================
			
			// valid if all mandatory columns are OK
			boolean valid = true;
			
			// validate "company" - mandatory only if in one in the
			// current batch, no company exist where we can put it
			if ( company.getContents ().trim ().length () == 0 &&
				 companyId <= 0 )
			{
				CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "#thread import #  ",
					"Column \"Company\" is mandatory" );
				
				valid = false;
			}
			
			// validate "folder" - mandatory only if in one in the
			// current branch, no folder exist where we can put it
			if ( folder.getContents ().trim ().length () == 0 &&
				 folderId <= 0 )
			{
				CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "#thread import #  ",
					"Column \"Folder\" is mandatory" );
				
				valid = false;
			}
			
			// validate "User Name" - mandatory in all situations (no way else)
			if ( user.getContents ().trim ().length () == 0 )
			{
				CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "#thread import #  ",
					"Column \"User Name\" is mandatory" );

				valid = false;
			}
			
			

			//==========================
			//    M A N A G E   :
			//==========================
			
			if ( valid )
			{			
				CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
					"----------------------------- row " + row + " ---------------------------------" );			
	
		
				//===========================
				//    c o m p a n y
				//===========================					
				
				// get company 
				contents = company.getContents ();
				contents = contents.trim ();		
				// Forbidden characters are replaced first and the result is cut to 128 characters,
				// so the lookup and the insert both use the same stored form of the name.
				String companyName = CTextUtils.left( CTextUtils.replaceForbiddenCharacters ( contents ), 128 );
				System.out.println("- - - - company="+companyName);
						
				// create company if any
				if ( companyName.length() != 0 )
				{
					CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
						"creating company: " + companyName );
					
					// verify that the client does not already exist!
					int idC = ServiceLocator.getReader ().findIdByName ( "table_company",
							"company_name", companyName );
		
					
					// if exists, re-use it
					if ( idC > 0 )
					{
						CTraceUtils.trace ( ( short ) 2, AppSettings.traceLevel, true, "#thread import #  ",
							"company " + companyName + " already exists (id=" + idC + ")" );				
		
						companyId = idC;
					}
					
					// else create the client node
					else
					{
						companyId = insertCompany(companyName);
					}
						
					if ( companyId <= 0 )
					{
						CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
							"couldn't find and/or create the company " + companyName + "!" );				
						
						// An unresolved company skips only this row; companyId stays at its failed
						// value, so later rows with a blank company also fail validation.
						continue;
					}
				}
				
				
				
				//===========================
				//    f o l d e r
				//===========================
				
				// get both folder and its ancestors
				contents = folder.getContents ();
				contents = contents.trim ();			
				// A trailing slash is dropped so that "a/b/" does not split into an empty last
				// segment.
				contents = CFileUtils.removeEndingSlashOrBackslashInPath ( contents );			
				folderPath = contents;	
				
				System.out.println("- - - - folderPath="+folderPath);
						
				if ( folderPath.length() != 0 )
				{
					// folder could be composed of folders and sub-folders
					String [] folders = folderPath.split ( "/" );
		
					// search/create the ancestors + the folder
					path = "";
					// baseId 1 marks the root; insertFolder treats 1 as "search and create at the
					// top level of the company".
					int baseId = 1;
					
					for ( int fol=0; fol<folders.length; fol++ )
					{
						folderName = CTextUtils.left ( CTextUtils.replaceForbiddenCharacters ( folders[fol].trim() ), 128 );
		
						// try to retrieve the folder into the folder ID hastable 
						System.out.println("- - - - > folderName="+folderName);
						
						// Keys are built from the whole path so far, so "a/x/" and "b/x/" stay
						// distinct even though both end in "x".
						if ( folderMap.get ( companyId + ":" + path + folderName + "/" ) != null )
						{
							folderId = (Integer) folderMap.get ( companyId + ":" + path + folderName + "/" );
							
							// compute the current folder path suffix
							path += folderName + "/";
							
							// store the base folder ID
							baseId = folderId;
						}
					
						// or create the folder
						else
						{	
							folderId = insertFolder( folderName, baseId, companyId );
							
							if ( folderId > 0 )
							{
								folderMap.put ( companyId + ":" + path + folderName + "/", folderId );
								
								// compute the current folder path suffix
								path += folderName + "/";
								
								// store the base folder ID
								baseId = folderId;
							}
							// stop if the current folder could not be created
							else
							{
								// On failure folderId is <= 0, so the check below skips the user
								// instead of putting it in a partial path.
								break;
							}				
						}			
					}
				}			
										
				// if the folder can't be created, skip the user
				if ( folderId <= 0 )
				{
					CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
						"couldn't find and/or create the folder " + folderPath + "!" );
					
					continue;
				}
						
				
				
				//===========================
				//    u s e r
				//===========================
				System.out.println("- - - - USER="+user.getContents().trim());
				
				
				// check mandatory fields (name, email, profile, team) - user name
				name = CTextUtils.left(CTextUtils.replaceForbiddenCharacters ( user.getContents().trim() ), 128);
				System.out.println("- - - - - - name        = "+name);
				
				email = eMail.getContents().trim();
				System.out.println("- - - - - - email       = "+email);
	
				
				// language
				language = CLocalizationUtils.languageToLocal(lang.getContents().trim());
				System.out.println("- - - - - - language    = "+language);

				
				// title - compute its identifier from the label
				title = ""+AppSettings.titleIdsByName.get ( titl.getContents().trim() );
				System.out.println("- - - - - - title       = "+title);
				
				
				// country - directly store the value in the table
				country = cntry.getContents().trim();
				System.out.println("- - - - - - country     = "+cntry.getContents().trim());
							
				
				// profile identifiers - read each 
				profiles = CConversionUtils.delimitedStringToIntegerVector(profil.getContents().trim(), ";");
				System.out.println("- - - - - - profiles    = "+profiles);
				
				
				// team identifiers - read each 
				teams = CConversionUtils.delimitedStringToIntegerVector(tm.getContents().trim(), ";");
				System.out.println("- - - - - - teams       = "+tm.getContents().trim());
				System.out.println("- - - - - - teams       = "+teams);
				
				
				// enabled flag
				enabled = enabl.getContents().trim();
				System.out.println("- - - - - - enabled     = "+enabled);
				

				ldapEnabled = ldapFlag.getContents().trim();
				System.out.println("- - - - - - ldapEnabled = "+ldapEnabled);
				

				ldapDn = ldapDn_.getContents().trim();
				System.out.println("- - - - - - ldapDn      = "+ldapDn);
	
				
				// manage default values for mandatory columns if not valued
				if ( title.length() == 0 || !CUtils.isAnInteger ( title ) )
				{
					CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "#thread import #  ",
						"Invalid value for \"Title\" - Setting default value 100..." );
					
					title = "100";
				}
				
				if ( country.length() == 0 )
				{
					CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "#thread import #  ",
						"Invalid value for \"Country\" - Setting default value US..." );
					
					country = "US";
				}

				if ( profiles == null || profiles.size() == 0 )
				{
					CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "#thread import #  ",
						"Invalid value for \"Profiles\" - Setting default value 52..." );
					
					profiles = new Vector();
					profiles.add(52);
				}

				if ( teams == null || teams.size() == 0 )
				{
					CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "#thread import #  ",
						"Invalid value for \"Teams\" - Setting default value [10]..." );
					
					teams = new Vector();
					teams.add(10);
				}

				
				// create the user node
				CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
				  "creating user: " + path + "/" + name );
				
				

				// Each row gets a new random 14-character hex password: a 32-hex UUID with the
				// dashes removed, cut to its first 14 characters. Only its hash is passed on.
				String passwdClear = UUID.randomUUID().toString().replace("-", "").substring(0,14);
				String passwdHash = new PasswordEncoder ( name, passwdClear ).toString();
				
				
				// verify that the user does not already exist - anywhere in the repository, despite the rights
				int idC = ServiceLocator.getReader ().findIdByName ( "table_user",
						"user_name", name );
				
				// what to do if already exist... depends on the selected import mode
				// if user name exists
				if ( idC > 0 )
				{
					CTraceUtils.trace ( ( short ) 2, AppSettings.traceLevel, true, "#thread import #  ",
						"user " + path + "/" + name + " already exists (id=" + idC + ")" );				

					int userId = idC;
					
					// Mode 1 updates the existing user; mode 3 only writes a trace; any other mode
					// skips the user.
					if ( this.importMode == 1 )
					{
						CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
							"updating user " + path + "/" + name + "..." );				

						// do an update
						updateUser(folderId, userId, name, passwdHash, language, email, title, enabled,
								   country, profiles, teams, ldapEnabled, ldapDn );			
						
					}
				
					else if ( this.importMode == 3 )
					{
						CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
							"renaming user " + path + "/" + name + "..." );				
					}
					
					else CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
						"skipping user " + path + "/" + name + "..." );				
				}
					
				// else create the user node
				else
				{
					insertUser(folderId, name, passwdHash, language, email, title, enabled,
						    country, profiles, teams, ldapEnabled, ldapDn );						
				}				
			}
					
			//==============================
			//   I M P O R T   L O O P   B O T
			//==============================
		}
	}
	
	
	
	/**
	 * insert the given company
	 *
	 * @param companyName
	 * @return
	 */
	private int insertCompany ( String companyName )
	{
		// Returns the new company id, or -1 after counting an error.
		int idC = ServiceLocator.getInserter ().createCompany ( companyName );

		if ( idC <= 0 )
		{
			this.errorCount++;
			
			CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "#thread import #  ",
				"inserting company " + companyName + " failed!" );

			return -1;
		}
		
		
		//================================
		//    A S S I G N   R I G H T S
		//================================
		
		if ( accessRights.size () > 0 )
		{
			// replicate rights for the newly created company
			int iRow = ServiceLocator.getInserter ().addUserGroupsToCompany ( accessRights, "" + idC );
			
			// A shortfall in rights is only traced here; the company is still returned as created.
			if ( iRow != accessRights.size() )
				 CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "number of inserted access rights: " + iRow + " - should be " + accessRights.size() + " !!!" );
		}
		
		CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
			"inserted company " + companyName + " - id=" + idC  );
		
		
		// manage audit trail
  		Calendar timestamp = CCalendarUtils.getTimezonedInstance ();
		ServiceLocator.getInserter ().insertChange ( "13", "" + idC, 
				   CCalendarUtils.calendarToString(timestamp), importedBy, 
				   "1", "(import)" );
    		
		return idC;

	}
	
	
	/**
	 * insert the given folder if not already exists
	 *
	 * @param folderName
	 * @param baseId
	 * @param companyId
	 * @return
	 */
	private int insertFolder ( String folderName, int baseId, int companyId )
	{
		// root folder
		if ( baseId == 1 )
		{
			int idF = ServiceLocator.getReader ().findIdByNameInParentAndCompany ( "table_folder",
				"folder_name", folderName, "folder_id_2", "1", "company_id", "" + companyId );
			
			// if exists, re-use it
			if ( idF > 0 )
			{
				CTraceUtils.trace ( ( short ) 2, AppSettings.traceLevel, true, "#thread import #  ",
					"root folder " + folderName + " already exists (id=" + idF + ")" );						
				
				return idF;
			}

			// else, create the folder
			else
			{
				int idR = ServiceLocator.getInserter ().insertCompanyFolder ( folderName, "1", "" + companyId, "" );
				
				if ( idR <= 0 )
				{
					this.errorCount++;
					
					return -1;
				}				
				
				CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
					"inserted root folder " + folderName + " - id=" + idR );
				
				this.createdFolderCount++;
				
				
				//================================
				//    A S S I G N   R I G H T S
				//================================
				
				if ( accessRights.size () > 0 )
				{
					// replicate rights for the newly created folder
					int iRow = ServiceLocator.getInserter ().addUserGroupsToFolder ( accessRights, "" + idR );
	
					if ( iRow != accessRights.size() )
					{
						this.errorCount++;
						
						CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "#thread import #  ",
							"number of inserted access rights: " + iRow + " - should be " + accessRights.size() + " !!!" );
					}
					else
					{
						// createdFolderCount is raised a second time when the rights succeed, so
						// one new folder can add 2 to the count.
						this.createdFolderCount++;
						
						CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
							"inserted folder " + folderName + " in user's user groups"  );	
					}
				}
					
				// manage audit trail
		  		Calendar timestamp = CCalendarUtils.getTimezonedInstance ();
				ServiceLocator.getInserter ().insertChange ( "3", "" + idR, 
						   CCalendarUtils.calendarToString(timestamp), importedBy, 
						   "1", "(import)" );
				
				return idR;
			}				
		}	
			
		// sub-folder
		else 
		{
			// Sub-folders are matched by parent id only; the parent already fixes the company.
			int idR = ServiceLocator.getReader ().findIdByNameInParent ( "table_folder",
					"folder_name", folderName, "folder_id_2", "" + baseId );
			
			// if exists, re-use it
			if ( idR > 0 )
			{
				CTraceUtils.trace ( ( short ) 2, AppSettings.traceLevel, true, "#thread import #  ",
					"root folder " + folderName + " already exists (id=" + idR + ")" );				
				
				return idR;
			}

			// else, create the folder
			else
			{
				int idRoot = ServiceLocator.getInserter ().insertCompanyFolder ( folderName, "" + baseId, "" + companyId, "" );
				
				if ( idRoot <= 0 )
				{
					this.errorCount++;

					return -1;
				}				
				
				CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
					"inserted root folder " + folderName + " - id=" + idRoot );
				
				this.createdFolderCount++;

				
				//================================
				//    A S S I G N   R I G H T S
				//================================
				
				if ( accessRights.size () > 0 )
				{
					// replicate rights for the newly created folder
	  				int iRow = ServiceLocator.getInserter ().addUserGroupsToFolder ( accessRights, "" + idRoot );
	
					if ( iRow != accessRights.size() )
		 			{
						this.errorCount++;
						
						CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "#thread import #  ",
							"number of inserted access rights: " + iRow + " - should be " + accessRights.size() + " !!!" );	
					}
					else
					{
						this.createdFolderCount++;
						
						CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
							"inserted folder " + folderName + " in user's user groups"  );	
					}
				}
					
				// manage audit trail
		  		Calendar timestamp = CCalendarUtils.getTimezonedInstance ();
				ServiceLocator.getInserter ().insertChange ( "3", "" + idRoot, 
						   CCalendarUtils.calendarToString(timestamp), importedBy, 
						   "1", "(import)" );
				
				return idRoot;
			}
		}
	}

	
	/**
	 * update the user
	 * 
	 */
	private int updateUser ( int folderId, int userId, String name, String passwdHash,
			                 String language, String email, String title, String enabled,
			                 String country, Vector profiles, Vector teams, 
			                 String ldapFlag, String ldapDn )
	{
		Calendar timestamp = CCalendarUtils.getTimezonedInstance ();
		
		
		//=======================================
		//   S A V E   P A S S W O R D   H I S T O R Y
		//=======================================
		
		// get the last 10 passwords used by the user
		Vector vecPwd = CConversionUtils.delimitedStringToStringVector ( ServiceLocator.getReader().getPasswordHistory ( "" + userId ) );
		
		String passwordHistory = "";
		
		if ( vecPwd.size () == 0 )
			 passwordHistory = passwdHash;
		else if ( vecPwd.size () <= 9 )
		{
			vecPwd.add ( passwdHash );
			passwordHistory = CConversionUtils.vectorToDelimitedString ( vecPwd );
		}
		else if ( vecPwd.size () >= 10 )
		{
			vecPwd.remove ( 0 );
			vecPwd.add ( passwdHash );
			passwordHistory = CConversionUtils.vectorToDelimitedString ( vecPwd );
		}
		
		
		
		//==============================
		//   U P D A T E   U S E R
		//==============================
		
		int iRow = ServiceLocator.getUpdater().updateUserDetailsWithPassword ( "" + userId, name,
		    		                passwdHash, language,
		      			            email, enabled, country,
				                    title, CCalendarUtils.calendarToString ( timestamp ), passwordHistory );

		if ( iRow <= 0 )
		{
			this.failedCount++;
			
			return -1;
		}
		else this.createdUserCount++;
		
		
		
		//========================
		//   A S S I G N   R O L E
		//========================
		
		// check if role exist
		if ( profiles.size() > 0 && teams.size() > 0 )
		{
			// Loops over teams and reads profiles at the same index; a shorter profiles list
			// throws, and the catch reports and skips that pair.
			for ( int i=0; i<teams.size(); i++ )
			{
				try
				{	       		
					iRow = ServiceLocator.getInserter().insertUserRole ( "" + userId, "" + profiles.get ( i ), "" + teams.get ( i ) );
		
					if ( iRow <= 0 )
						 CTraceUtils.trace ( (short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "couldn't create new role!!!" );
				}
				catch ( Exception ex1 ) 
				{
					this.errorCount++;
					CTraceUtils.trace ( (short) 1, AppSettings.traceLevel, true, "#thread import #  ", "couldn't assign role " + i + " to user " + name + ": " + ex1 );
				}														
			}
		}
		
		
		//======================
		//   A S S I G N   L D A P
		//======================
		
		if (ldapFlag.equals("1"))
		{
			iRow = ServiceLocator.getUpdater().updateUserLdapDn ( "" + userId, ldapDn );

			if ( iRow <= 0 )
			{
				this.failedCount++;
				
				CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "#thread import #  ",
					"inserting user content " + name + " failed!" );
				
				return -1;
			}
			else
			{
				// A successful LDAP insert raises createdUserCount a second time for the same
				// user.
				this.createdUserCount++;

				// manage audit trail
				ServiceLocator.getInserter ().insertChange ( "12", "" + userId, 
						   CCalendarUtils.calendarToString ( timestamp ), 
						   "" + AppSettings.currentUserId, "45", ldapDn );
			}
		}
		
		return userId;
	}	
	

	/**
	 * insert the user
	 * 
	 */
	private int insertUser ( int folderId, String name, String passwdHash,
			                 String language, String email, String title, String enabled,
			                 String country, Vector profiles, Vector teams, 
			                 String ldapFlag, String ldapDn )
	{
		int userId = ServiceLocator.getInserter ().createUser ( "" + folderId, name,
				                                     passwdHash, language, email, title,
				                                     enabled, country, ldapFlag, ldapDn);
	
		if ( userId <= 0 )
		{
			this.errorCount++;
			
			CTraceUtils.trace ( ( short ) 1, AppSettings.traceLevel, true, "#thread import #  ",
				"inserting user " + name + " failed!" );
			
			return -1;
		}
		else
		{
			// This success path raises createdFolderCount, not createdUserCount.
			this.createdFolderCount++;

			CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread import #  ",
				"inserted user " + name + " - id=" + userId );

			// refresh all required hashtables


			CTraceUtils.trace ( (short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "refreshing userIdUserName hashtable..." );
			// The cached tables are reloaded after every insert, so later lookups that use them
			// can see the new user.
			AppContext.userNamesById = ServiceLocator.getReader().getUserIdUserNames();


			CTraceUtils.trace ( (short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "refreshing userIdCountryId hashtable..." );
			AppSettings.userCountryIds = ErrorHandler2.readIdToNameTableFromXml ( ServiceLocator.getReader().getUserIdCountryIdXml() );


		    // userIdWeekendDays
			CTraceUtils.trace ( (short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "refreshing userIdWeekendDays hashtable..." );
			AppSettings.userWeekendDays = ErrorHandler2.readIdToIntVectorFromXml ( ServiceLocator.getReader().getUserIdWeekendDaysXml() );
			

			//============================
			//   C R E A T E   R O L E
			//============================
			
			// check if role exist
			if ( profiles.size() > 0 && teams.size() >0 )
			{
				for ( int i=0; i<teams.size(); i++ )
				{
					try
					{	       		
						int iRow = ServiceLocator.getInserter().insertUserRole ( "" + userId, "" + profiles.get ( i ), "" + teams.get ( i ) );
			
						if ( iRow <= 0 )
							 CTraceUtils.trace ( (short) 1, AppSettings.traceLevel, true, "[panel crt sess]  ", "couldn't create new role!!!" );
					}
					catch ( Exception ex1 ) 
					{
						this.errorCount++;
						CTraceUtils.trace ( (short) 1, AppSettings.traceLevel, true, "#thread import #  ", "couldn't assign role " + i + " to user " + name + ": " + ex1 );
					}														
				}
			}

			//=======================================
			//   S A V E   P A S S W O R D   H I S T O R Y
			//=======================================
			
			// get the last 10 passwords used by the user
			Vector vecPwd = CConversionUtils.delimitedStringToStringVector ( ServiceLocator.getReader().getPasswordHistory ( "" + userId ) );
			
			String passwordHistory = "";
			
			// Same 10-entry rotation as in updateUser, applied to whatever history is already
			// stored for the new id.
			if ( vecPwd.size () == 0 )
				 passwordHistory = passwdHash;
			else if ( vecPwd.size () <= 9 )
			{
				vecPwd.add ( passwdHash );
				passwordHistory = CConversionUtils.vectorToDelimitedString ( vecPwd );
			}
			else if ( vecPwd.size () >= 10 )
			{
				vecPwd.remove ( 0 );
				vecPwd.add ( passwdHash );
				passwordHistory = CConversionUtils.vectorToDelimitedString ( vecPwd );
			}
			
			//=======================================
			//   S A V E   C R E A T I O N   D A T E
			//=======================================
			
			Calendar timestamp = CCalendarUtils.getTimezonedInstance ();
			ServiceLocator.getUpdater().updateUserPassword ( 
		                "" + userId, passwdHash, 
		                CCalendarUtils.calendarToString ( timestamp ), passwordHistory );
			
			
			// manage audit trail
			ServiceLocator.getInserter ().insertChange ( "12", "" + userId, 
					   CCalendarUtils.calendarToString ( timestamp ), 
					   "" + AppSettings.currentUserId, "1", "(import)" );
	
			return userId;
		}	
	}	
}
