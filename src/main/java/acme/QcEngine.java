/*
 * Reads defects from a REST defect-tracking server through QcRestClient and caches them for a tree
 * view, a JSON feed, a details form and a summary report. The constructor splits the filter
 * strings, creates the client and sends one authentication request. fetchProjects probes each
 * configured "domain:project" pair and numbers the ones that answer, and clearSession fills
 * issueGroups (number to LabeledItem) and projectIssues (pair string to a table of defect id to
 * ItemRecord) from them. populateTree and appendXml reload both caches before walking them, while
 * createDefectDescriptor, formatValue and getProjectIssues read them as they stand. Most methods
 * that touch the caches are synchronized on the engine.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CDefectDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QcEngine extends AbstractQueryEngine implements ImportTask, NumericValues
{
  /**
   * Entries come from the ";"-separated project filter, each expected as "domain:project", because
   * fetchProjects and loadIssues read split(":")[1] and throw ArrayIndexOutOfBoundsException when
   * an entry has no colon.
   */
  final private Vector 			filterProjectsKeyVector;
  /**
   * The status filter split on ";", so "New;Open" gives two entries; the constructor turns it into
   * statusFilterStr.
   */
  final private Vector 			filterStatusVector;
  /**
   * Quoted, comma-joined form of the status filter, such as "\"New\",\"Open\"". It stays "" when
   * no status is configured.
   */
  private String 					statusFilterStr;  
  
  /**
   * Stored as given; no shown method reads it after construction.
   */
  final private String 			filterIssueType;
  /**
   * Appended, trimmed, straight after "fields=name,priority,severity,status" in every defect-list
   * query. It must not be null because trim() is called on it, and text that does not start with
   * "&" joins the fields list instead of adding a parameter.
   */
  final private String 			filterCustom;
    
  /**
   * Every request goes through this one client, starting with the authentication GET at the end of
   * the constructor.
   */
  public final QcRestClient client;   
   

  /**
   * Builds an engine from settings slot index. When the slot's authentication mode is the
   * login-credentials text, a current value is set and no per-user third-party username is enabled
   * and non-blank, the current build and campaign names are passed as username and password.
   * Otherwise the slot's stored username and password are used.
   */
  public QcEngine(int index)
  {
    // The username and password tests are identical except for the null check. Each one falls back
    // to the stored credential on its own, so one can be overridden while the other is not.
    this( index,

			    AppSettings.bugTrackingConfigBackup.urlXmlRpcServer[index],
			    ( (AppSettings.bugTrackingConfigBackup.authentication[index].equals("User's login credentials (XStudio or LDAP/Active Directory)") )
		    		              && (AppSettings.currentBuildName != null)
		    		              && !(AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[index]   
		    		              		&& AppSettings.userPreferences.thirdPartyBugTrackingUsername[index] != null && AppSettings.userPreferences.thirdPartyBugTrackingUsername[index].trim().length() > 0) 
		    		              )    	
				    	       ? AppContext.currentBuildName
			               : 
			        	   AppSettings.bugTrackingConfigBackup.username[index],

			    ( (AppSettings.bugTrackingConfigBackup.authentication[index].equals("User's login credentials (XStudio or LDAP/Active Directory)") )
						    	&& (AppSettings.currentCampaignName != null)
						    	&& !(AppSettings.userPreferences.thirdPartyBugTrackingUserBasedSettingsEnabled[index]   
					    		      		&& AppSettings.userPreferences.thirdPartyBugTrackingUsername[index] != null && AppSettings.userPreferences.thirdPartyBugTrackingUsername[index].trim().length() > 0) 
				    	)    	
				    	       ? AppSettings.currentCampaignName
			    : 
		    	   AppSettings.bugTrackingConfigBackup.getPassword(index),

			    AppSettings.bugTrackingConfigBackup.filterProjects[index],
			    AppSettings.bugTrackingConfigBackup.filterStatus[index],
			    
			    AppSettings.bugTrackingConfigBackup.filterIssueTypes[index],
			    AppSettings.bugTrackingConfigBackup.filterCustomArgument[index]
	   );
  }

    
  /*
   * Constructors and main methods:
   * =============================
   */

  public QcEngine( int index,

									  String serverUrl, 
									  String username,
									  String password,

									  String filterProjects,
									  String filterStatusVector,
									  
									  String filterIssueTypes,
									  String filterCustomArgument
           )
  {
    // The order of steps matters: the filters are parsed before the client exists, and the client
    // must exist before the final authentication request, whose reply is not checked here.
    CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "instantiate the QC engine "+serverUrl+"...");
    
    // This slot number later selects the URL pattern in loadSession and createDefectDescriptor.
    this.currentIndex               = index;

    // "D1:P1;D2:P2" becomes a two-entry Vector, and fetchProjects probes the entries in that
    // order.
    this.filterProjectsKeyVector  	= CConversionUtils.delimitedStringToStringVector(filterProjects	, ";");
    this.filterStatusVector        	= CConversionUtils.delimitedStringToStringVector(filterStatusVector, ";");
    
    this.filterIssueType          	= filterIssueTypes;
    this.filterCustom             	= filterCustomArgument;
   
    System.out.println("- - -  > filterProjectKeyVector = " + this.filterProjectsKeyVector);
    System.out.println("- - -  > filterStatusVector     = " + this.filterStatusVector);
    System.out.println("- - -  > filterIssueType        = " + this.filterIssueType);
    
    // The constructor ends by sending the authentication request through this client.
    client =  new QcRestClient(index, serverUrl, username, password);
    
    statusFilterStr = "";
    
    // With no status filter the loop is skipped, and statusFilterStr keeps the "" set just above.
    if( !this.filterStatusVector.isEmpty() )
    {
      StringBuffer buff = new StringBuffer();
      
      for(int i=0; i<this.filterStatusVector.size(); i++)
      {
        buff.append("\""+(String)(this.filterStatusVector.get(i))+"\"");
        // The comma goes between entries only. Three statuses A, B, C give "\"A\",\"B\",\"C\""
        // with no trailing comma.
        if( i < this.filterStatusVector.size()-1 )
          buff.append(",");
      }
      statusFilterStr = buff.toString();
    	  
    }
    
    /**
     * Authenticate the user
     */
    
    client.sendGet("authentication-point/authenticate");
  }
  
  /**
   * Probes the configured projects, stores the result in issueGroups without refreshing
   * projectIssues, and maps the outcome to a DatabaseSetup result code.
   */
  public short checkConnection()
  {
    try
    {
      issueGroups = loadProjects();
      
      // Zero means every filter entry failed its probe or the filter list was empty. Either way
      // the user sees the error dialog and the caller gets RESULT_ABORT.
      if( issueGroups.size() == 0 )
      {
        DatabaseSetup.showErrorDialog(

				    AppSettings.localization.getTerm("error.title.Sql_error") ,

				    AppSettings.localization.getTerm("error.content._Invalid_connection"),

				    AppSettings.localization.getTerm("error.resolution.Check_your_connection_settings")
					 );

      	
        return DatabaseSetup.RESULT_ABORT;
      }
      else
        return DatabaseSetup.RESULT_OK;
      
    }
    catch(Throwable e)
    {
      // Any Throwable, including a malformed filter entry or a client failure, is printed and ends
      // in the RESULT_ABORT at the end of the method.
      e.printStackTrace();
    }
    
    return DatabaseSetup.RESULT_ABORT;
  }

  
  /**
   * Rebuilds the Swing tree under parentNode with one folder node per accessible project and one
   * child per defect. It reloads everything from the server first, so each call costs one probe
   * per project plus the paged defect requests.
   */
  @Override
  public void populateTree
  (
		  final FilterableTreeNode parentNode, 
			final boolean expandMode,
			final HashMap idArrayTable
  )
  {
    DatabaseSetup.setStudioVisible(true);   
    
    /*
     * Step #1: create the link Index
     * ==============================
     */
    AppSettings.defectNodeIndex            = new Hashtable();

    // Both global indexes are replaced with empty tables before any node is added, so entries from
    // an earlier tree do not survive a rebuild.
    AppSettings.defectSearchIndex        = new Hashtable();

    
    /*
     * Step #2: create the tree.
     * =========================
     */
    
    this.reloadIssues();
    
    // issueGroups was just refreshed by reloadIssues through clearSession, so this logs the
    // projects that answered this time.
    CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: "+issueGroups);
    
    // folders are browsed sorted by their value
    Iterator iterOverFolders = CUtils.sortMapByValue(this.issueGroups).entrySet().iterator();
      
    while (iterOverFolders.hasNext()) 
    
    {
      Map.Entry pairs = (Map.Entry)iterOverFolders.next();
      
      // The key is the 1-based counter fetchProjects assigned, and the value holds the
      // "domain:project" string that keys projectIssues.
      int folderId             = ((Integer)pairs.getKey()).intValue();
      
      LabeledItem folderData     = (LabeledItem)( pairs.getValue() );
        
      /*
       * Create new folder node:  
       * ======================  
       */

      DefectTreeNode newFolder = new DefectTreeNode( (short) 3
                                                       , folderId
                                                       , folderData.value
                                                       , folderData.value
                                                       );
      // Wrapping the DefectTreeNode lets the folder be added to the filterable tree and registered
      // with TreeNotifier.
      FilterableTreeNode buttonChild = new FilterableTreeNode(newFolder);
         
      parentNode.add(buttonChild);
      
      // The returned tree manager is not used; only the call itself happens before addNode.
      ServiceLocator.getTreeManager();
      TreeNotifier.addNode((short) 9, buttonChild);
       
      /*
       * Create all issue nodes contained 
       * in this folder:     
       * ================================
       */
      
      Hashtable issueTable      = (Hashtable)projectIssues.get(folderData.value);

      // The ids are sorted ascending and read backwards, so the newest (highest) id comes first. A
      // project whose load returned null is left as an empty folder.
      if( issueTable == null )
        continue;
      // A missing table has already skipped this folder, so the toArray here always works on a
      // real table.
      Integer[] issueIndices    = (Integer[])issueTable.keySet().toArray(new Integer[]{});

      Arrays.sort(issueIndices);
      
      // Keys {7, 42, 15} sort to [7, 15, 42], and the loop visits 42, then 15, then 7.
      for( int indexInFolder = issueIndices.length-1; indexInFolder >= 0; indexInFolder-- )
      {
        int issueExternalId             = issueIndices[indexInFolder].intValue();

        ItemRecord  issueData             = 
          (ItemRecord)issueTable.get( new Integer(issueExternalId) );

        // The caller's table is keyed by defect number. A missing entry gives the node a test
        // count of 0 and a new empty list.
        CIdArrayDescriptor testIdsArray      = (CIdArrayDescriptor)idArrayTable.get(new Integer(issueData.recordNumber));
        
        // Type 10 marks a defect node. The argument order follows the constructor's positions, so
        // the three weight fields and the three label fields must stay in this order.
        DefectTreeNode newIssue     =  new DefectTreeNode
                                        ( (short) 10
                                        , issueData.recordNumber
                                        , issueData.toString()
                                        , issueData.recordSeverity
                                        , issueData.recordPriority
                                        , issueData.recordLevel
                                        , 0
                                        , ((testIdsArray == null )?0 : testIdsArray.idArray.size() )
                                        , ((testIdsArray == null )? new ArrayList() :  testIdsArray.idArray )
                                        , issueData.recordKey
                                        , issueData.recordStatus
                                        , issueData.recordCategory
                                        , issueData.recordDate
                                        );

        // Each defect node is added under its folder and registered with TreeNotifier, like the
        // folder above.
        FilterableTreeNode issueNode         = new FilterableTreeNode(newIssue);
                                    
        buttonChild.add(issueNode);

        ServiceLocator.getTreeManager();
        TreeNotifier.addNode((short) 9, issueNode);
                                       
      }
    }

    // Reached only when the whole build completes. An exception thrown earlier propagates before
    // this call runs.
    DatabaseSetup.setStudioVisible(false);
    
  } 
     /*
   * Different access methods : 
   * ==========================   
   */

  @Override
  public void appendXml
  (
		 HttpSession session,
		 final int cIndex,
		 final short cId,
		 final String cName,
		 final StringBuffer buffer,
		 final HashMap idArrayTable
		)
  {
  	// Appends comma-separated JSON folder objects, each with a "childs" array of defects, to
  	// buffer; the caller supplies the enclosing brackets. Every call reloads all projects and
  	// defects from the server through clearSession.
  	CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting defect tree (API)...");
  
  	// The flag is set before loading starts, so it does not mean the data below loaded
  	// successfully.
  	this.ready = true;
  	
    /**
     * Load project's folder visibility access: 
     * ========================================
     */

    Vector connectorFolderAccessRights =  SessionAuthHelper.getBugTrackingFolderAccess
    																				    (
    																	      	session,
    																	      	cIndex
    																  	    );
    
    // A null access list means no folder restriction. A non-null list keeps only the folder
    // numbers it contains, and an empty list hides every folder.
    CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "[" + JsonApiHelper.sessionId(session)+"] connectorFolderAccessRights="+connectorFolderAccessRights);
    
    // Holding the engine's lock keeps the reload and the walk over issueGroups and projectIssues
    // together, so another thread's synchronized refresh cannot replace the caches halfway
    // through.
    synchronized (this) {
    this.clearSession(session);
    
    CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Projects actually accessible: "+issueGroups );
    
    // Works as a first-folder flag: 0 until a folder is written, then 1, so commas go only between
    // folders. For three visible folders this gives "{..},{..},{..}".
    int compteur  = 0;
    
    // folders are browsed sorted by their value
    Iterator iterOverFolders = CUtils.sortMapByValue(this.issueGroups).entrySet().iterator();
    
    while (iterOverFolders.hasNext()) 
    
    {
      Map.Entry pairs = (Map.Entry)iterOverFolders.next();
      
      int folderId             = ((Integer)pairs.getKey()).intValue();
      
      LabeledItem folderData     = (LabeledItem)( pairs.getValue() );

      // Contains compares with Integer.equals, so the list must hold Integer folder numbers for a
      // folder to match.
      if( connectorFolderAccessRights != null && !connectorFolderAccessRights.contains(new Integer(folderId)) )
    	  continue;
    	  
      /*
       * Create new folder node:  
       * ======================  
       */
      if( compteur != 0 )
        buffer.append(",");
      else 
      	compteur = 1;
      // The display name is HTML-escaped and then JSON-escaped, while key is only JSON-escaped, so
      // the key keeps the raw "domain:project" text.
      buffer
       .append("{\"type\":\"fl\",")
       .append("\"cId\":" + cId+",")
       .append("\"cIndex\":" + cIndex+",")
       .append("\"id\":" + folderId + ",")
       .append("\"name\":\"" + CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(folderData.value))+ "\",")
       .append("\"key\":\"" + CTextUtils.escapeJsonValue(folderData.value)+ "\",")
       ;
      
      buffer.append("\"childs\":[");
      
      /*
       * Create all issue nodes contained 
       * in this folder:     
       * ================================
       */
      
      Hashtable issueTable      = (Hashtable)projectIssues.get(folderData.value);

      // Unlike populateTree, a project with no cached table is still written, with an empty
      // "childs" array.
      Integer[] issueIndices    = (issueTable == null) ? new Integer[]{} : (Integer[])issueTable.keySet().toArray(new Integer[]{});

      Arrays.sort(issueIndices);
      
      for( int indexInFolder = issueIndices.length-1; indexInFolder >= 0; indexInFolder-- )
      {
        int issueExternalId             = issueIndices[indexInFolder].intValue();

        ItemRecord  issueData             = 
                (ItemRecord)issueTable.get( new Integer(issueExternalId) );

        // A defect with no entry in the caller's table gets "T":[]. Otherwise the id list's
        // toString() is written as the JSON array.
        CIdArrayDescriptor testIdsArray      = (CIdArrayDescriptor)idArrayTable.get(new Integer(issueData.recordNumber));
      
        // The JSON keys pair with the record fields as shown: "status" carries recordSeverity,
        // "severity" recordPriority, "priority" recordLevel, and the matching "...Str" keys carry
        // recordStatus, recordCategory and recordDate.
        buffer
        .append( 
        		     "{"+
        		     "\"type\":\"d\","+
        		     "\"cId\":"+cId+","+
        		     ("\"cIndex\":"+cIndex+",")+
        		     ("\"id\":"+ issueData.recordNumber+",")+
        		     ("\"key\":\""+ CTextUtils.escapeJsonValue(issueData.recordKey)+ "\",")+
        		     ("\"name\":\""+ CTextUtils.escapeJsonValue(ErrorHandler2.escapeHtml(issueData.toString()))+ "\",")+
        		     ("\"status\":\""+ issueData.recordSeverity+ "\",")+
        		     ("\"statusStr\":\""+ CTextUtils.escapeJsonValue(issueData.recordStatus)+ "\",")+
        		     ("\"severity\":\""+ issueData.recordPriority+ "\",")+
        		     ("\"severityStr\":\""+ CTextUtils.escapeJsonValue(issueData.recordCategory)+ "\",")+
        		     ("\"priority\":\""+ issueData.recordLevel+ "\",")+
        		     ("\"priorityStr\":\""+ CTextUtils.escapeJsonValue(issueData.recordDate) + "\",") +
        		     ("\"nbD\":"+ 1+",")+
        		     ("\"T\":" + ((testIdsArray == null )? "[]" : testIdsArray.idArray.toString()) ) +
        		     "}"
        		   );

       // The loop runs from the highest index down to 0, so every defect except the last one
       // visited gets a separator.
       if( indexInFolder > 0 )
         buffer.append(",");
       	                                    
      }
      
      // Drops a trailing comma if one is left before the array closes. With no defects the last
      // character is '[', so nothing is removed.
      if( buffer.charAt(buffer.length() - 1) == ',' )
      	buffer.deleteCharAt(buffer.length() - 1);
      
      // Closes the "childs" array and then the folder object.
      buffer.append("]}");
    }
    }

    
  }
   
  
  
  /*
   * Import a list of QC projects or an individual project (API):
   * ===========================================================
   */
  
  synchronized private Hashtable loadProjects()
  {
    // Same probe as fetchProjects without a session, returning a new table that the caller decides
    // whether to store.
    return this.fetchProjects((HttpSession)null);
  }
    
  /**
   * Probes each filter entry with a two-item defect page and keeps the entries whose reply is
   * non-null. Reply content is not inspected, so any non-null answer counts as accessible.
   */
  synchronized private Hashtable  fetchProjects
  (
		  HttpSession session
		)
  {
    System.err.println("\n\n\n- - - - - getAllProjects...");
    
    CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getting all projects...");
    
    Hashtable issues = new Hashtable();
    // Numbers only the projects that answer. For "A:X;B:Y;C:Z" with B failing, the result is {1:
    // "A:X", 2: "C:Z"}, so folder numbers stay contiguous but do not match filter positions.
    int compteur 		   = 1;
    
    for( Iterator it =	filterProjectsKeyVector.iterator();
    	  it.hasNext();
    		)
    	
    {
    	String st = (String)it.next();
    	// An entry without ':' makes the next line throw ArrayIndexOutOfBoundsException, which
    	// ends the whole probe.
    	String _domain = st.split(":")[0];
    	String _project = st.split(":")[1];
    	
        if (client.sendGet("rest/domains/"+_domain+"/projects/"+_project+"/defects?page-size=2") != null )
        {	
        	// Both label and value hold the pair string. value keys projectIssues, and
        	// createDefectDescriptor reads label.
        	issues.put(compteur, 
		           new LabeledItem(st,st) 
	            );
        	compteur++;
        }
        else	
        {	
        	CTraceUtils.trace( (short) 2, AppSettings.traceLevel, true, "[sql query eng ]  ", "invalid domain="+_domain+"   project="+_project);
        	CTraceUtils.trace( (short) 2, AppSettings.traceLevel, true, "[sql query eng ]  ", "project "+st+" is NOT accessible...");
        }
    }

    return issues;
  }
   

  /**
   * Loads one "domain:project" without a session and returns the new table without storing it.
   */
  @Override
  synchronized public Hashtable getIssuesFor(String projectName)
  {
		return this.loadIssues((HttpSession)null, projectName);
  }
    
  /**
   * Pages through the project's defects 2000 at a time, starting at index 1, and stops at the
   * first page with no defect entity. 4500 defects give requests at 1, 2001, 4001 and 6001, and
   * the last, empty page ends the loop. The result is a fresh id-to-ItemRecord table.
   */
  @Override
  synchronized public Hashtable loadIssues
  (
  		HttpSession session,
  		
  		final String projectName
		){

    CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all QC issues in project "+projectName+"...");
    // Same "domain:project" precondition as fetchProjects. A name without ':' throws before any
    // request is sent.
    String _domain = projectName.split(":")[0];
    String _project = projectName.split(":")[1];
    
    // This local table shadows the field of the same name, so loading never touches the shared
    // cache. Callers decide where the result goes.
    final Hashtable projectIssues = new Hashtable();
 
    int nbPacks 				= 1;
    int startIndex 			= 1;
    int nbRecordsPerPack= 2000;
    
    do 
    {
      CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "retrieving issues (page="+nbPacks+" startIndex="+startIndex+")...");
      
      String reqXML = "";
      String _fields = "fields=name,priority,severity,status";
      String _startIndex = "page-size="+nbRecordsPerPack+"&start-index="+startIndex;
       
      // The whole query, with fields, custom filter and paging, goes through escapeURLString as
      // one string after "defects?".
      String dataStr  = this.client.sendGet("rest/domains/"+_domain+"/projects/"+_project+"/defects?"+
				 																	CTextUtils.escapeURLString(_fields+filterCustom.trim()+"&"+_startIndex)
				 												);
      
      CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "issues : "+dataStr);
      
      // A null or empty reply ends the load with null rather than an empty table; callers that
      // store the result then leave that project out of projectIssues.
      if( dataStr == null || dataStr.length() == 0 )
      {
      	CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null returned data (i.e. due to invalid certificates?)");
          // Records gathered from earlier pages are discarded too, so a failure on page 3 loses
          // pages 1 and 2.
          return null;
      }
      
      try
      {
  		// browse all defects in data: retrieve their Key (Name) and unique ID (Actual ID)

			Document xmlData		 = CXmlDocumentFactory.createXMLDoc(dataStr);
		   
			// Only elements named Entity whose Type attribute is exactly "defect" are read,
			// wherever they sit in the reply.
			NodeList entNodeList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlData, "//Entity[@Type='defect']");
		   
			// Any page that yields at least one entity leads to another request, even when it held
			// fewer than 2000, so one extra request always follows the last real page.
			if( entNodeList.getLength() != 0)
			{
  			for ( int i = 0; i < entNodeList.getLength(); i++ )
  			{
  				Node item = entNodeList.item(i);

  				String Name ="", testSetId="", statusStr="", severityStr="", priorityStr="";
  				int issueNumber=0;
  				
  				String description = "";
  				
  				String 	foundBy 	 	  = "";
  				String 	assignedTo 		= "";    	      	

  				// The entity's first child is taken as its field list. Each child must carry a
  				// Name attribute: a text node has no attributes, and the resulting
  				// NullPointerException lands in the catch below.
  				NodeList firstChild = item.getFirstChild().getChildNodes();
  				
  				for (  int j = 0; j < firstChild.getLength(); j++ )
  				{
  					Node npro = firstChild.item(j);
  					String attrName = npro.getAttributes().getNamedItem("Name").getNodeValue();
  					
  					// Field names are matched exactly and in lower case. Unknown fields are
  					// ignored, and a missing field leaves its "" or 0 default.
  					if( attrName.equals("id") )
  					{
  						testSetId = 
  							CXmlDocumentFactory.getNodeTextOrCDataContent(npro.getFirstChild());
  						
  						// A non-numeric id throws NumberFormatException into the catch. A defect
  						// without an id keeps number 0, so several such defects overwrite one
  						// another.
  						issueNumber = Integer.parseInt(testSetId);
  						
  						System.err.println(">>> id = "+issueNumber);
  					}
  					else if( attrName.equals("name") )
  					{
  						Name = 
  							CXmlDocumentFactory.getNodeTextOrCDataContent(npro.getFirstChild());
  						System.err.println(">>> name = "+Name);
  					}
  					else if( attrName.equals("priority") )
  					{
  						priorityStr = 
  								CXmlDocumentFactory.getNodeTextOrCDataContent(npro.getFirstChild());
  						System.err.println(">>> priority = "+priorityStr);
  					}
  					else if( attrName.equals("severity") )
  					{
  						severityStr = 
  								CXmlDocumentFactory.getNodeTextOrCDataContent(npro.getFirstChild());
  						System.err.println(">>> severity = "+severityStr);
  					}
  					else if( attrName.equals("status") )
  					{
  						statusStr =
  								CXmlDocumentFactory.getNodeTextOrCDataContent(npro.getFirstChild());
  						System.err.println(">>> status = "+statusStr);
  					}
  					else if( attrName.equals("description") )
  					{
  						description = 
  								CXmlDocumentFactory.getNodeTextOrCDataContent(npro.getFirstChild());
  					}
  					else if( attrName.equals("detected-by") )
  					{
  						foundBy = 
  								CXmlDocumentFactory.getNodeTextOrCDataContent(npro.getFirstChild());
  						System.err.println(">>> reporter = "+foundBy);
  					}
  					else if( attrName.equals("user-06") )
  					{
  						assignedTo = 
  								CXmlDocumentFactory.getNodeTextOrCDataContent(npro.getFirstChild());
  						System.err.println(">>> assigned = "+assignedTo);
  					}
  				}
  						
  				// Keyed by defect number, so a defect that appears on two pages keeps its last
  				// version. The weights come from the three getXxxWeight methods, where an absent
  				// field's "" takes each method's fallback.
  				projectIssues.put(new Integer(issueNumber), 
				                      new ItemRecord( testSetId,
				                                      issueNumber,
				                                      Name,
				                                      description,
				                                      foundBy,
				                                      assignedTo,
				                                     
				                                      getStatusWeight(statusStr),
				                                      statusStr,
				                                     
				                                      getSeverityWeight(severityStr), severityStr,
				                                      getPriorityWeight(priorityStr), priorityStr,
				                                     
				                                      "-",
				                                      projectName    
				            								      )
				                     );
  				}	
  				// The next request starts right after this page, for example 1 becomes 2001.
  				startIndex+= nbRecordsPerPack;
  				nbPacks += 1;
  				// In a do-while, continue jumps to the while(true) test, which starts the next
  				// page request.
  				continue;
			}
      } 
      catch (
																				final Exception exp
										) 
			{
		  		// Reached on parse failures, missing attributes or bad ids as well as network
		  		// errors.
		  		CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", 
		  																								"Error while retrieving bugs (page="+nbPacks+" startIndex="+startIndex+")...");
		  		exp.printStackTrace();
		  		
		  		// The modal Swing dialog blocks the calling thread until dismissed. After it, the
		  		// method returns whatever records were stored before the failure, including part
		  		// of the failing page.
		  		JOptionPane.showMessageDialog(null,	
		  															"<html><body>"+
		  															"An error has been detected while retrieving some bugs from the QC server<br/>"+
		  															"A network failure has occured"+
		  															"</body></html>", 
		  															"Connection Error",
					        
		  															JOptionPane.INFORMATION_MESSAGE
		  															);
      }
      
      // Reached after an empty page or after the error dialog. The loop only repeats through the
      // continue above.
      return projectIssues;	  
    } while(true);
  }
    
  
  /*
   * Projects and Issues Database Management Methods:
   * ===============================================
   */

  @Override
  public void reloadIssues()
  {
    // Refreshes both caches without a session, exactly as clearSession(null) does.
    clearSession((HttpSession)null);
  }
    
  /**
   * Rebuilds both caches: it probes the projects first, then loads every accessible project's
   * defects into a new projectIssues keyed by the "domain:project" string.
   */
  @Override
  synchronized public void clearSession(HttpSession session)
  {
    CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
    CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all qc issues...");
    CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");

    // issueGroups is replaced before projectIssues is emptied. The method is synchronized, so
    // other synchronized readers never see the two out of step.
    this.issueGroups      		= fetchProjects(session);
    this.projectIssues     		= new Hashtable();

    
    // With no accessible project, projectIssues stays an empty table rather than null.
    if( this.issueGroups.size() > 0 )
    {
      int projectKey;
      LabeledItem projectData;
      
      /*
       * Cache the issues of each project:
       * --------------------------------
       */
      
      Enumeration projectsI=this.issueGroups.keys();
      
      while( projectsI.hasMoreElements() )
      {
        projectKey  = ((Integer)projectsI.nextElement()).intValue();
        projectData = (LabeledItem)issueGroups.get(projectKey);
        
        // getIssuesFor is also synchronized, and re-entering the lock already held here is
        // allowed.
        Hashtable issueTable= getIssuesFor(projectData.value);
        
        if( issueTable != null )
          this.projectIssues.put(projectData.value, issueTable);
      }
    }
  }

  /**
   * Reloads one "domain:project" and swaps its table into the cache. Unlike clearSession, a null
   * load leaves the previous table in place instead of dropping it.
   */
  @Override
  public void applyFilter(String projectKey)
  {
    CTraceUtils.trace(  (short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
    CTraceUtils.trace(  (short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "Retrieving/refreshing all qc issues in container "+projectKey+"...");
    CTraceUtils.trace(  (short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "-------------------------------------------------------");
    
    Hashtable issueTable = getIssuesFor(projectKey);
    if( issueTable != null )
      this.projectIssues.put(projectKey, issueTable);
  }
  
  /**
   * Returns the number as decimal text, for example 42 gives "42".
   */
  @Override
  public String describeIssue(int issueExternalId)
  {
    return (issueExternalId)+"";
  }
   
  /**
   * Builds a <list> XML of the projects that answer the probe right now, with each id being its
   * 1-based probe number. The result is not stored in issueGroups.
   */
  @Override
  public String getTitle()
  {
    System.err.println("\n\n\n- - - - - getDefect_Folders...");
  
    StringBuffer buff = new StringBuffer();
      
    buff.append
    ( 
	    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
	    "<list>"
    );
    
     // Each call probes every configured project over the network again.
     Hashtable issues = loadProjects();
     
     Enumeration projectKeys = issues.keys();
     
     while( projectKeys.hasMoreElements() )
     {
        int projectInteger  = ((Integer)projectKeys.nextElement()).intValue();
        
        String projectName = ((LabeledItem)issues.get(projectInteger)).toString();
        
        // Only the name is attribute-escaped. The id is a plain integer.
        buff.append( "<project id=\""+projectInteger+"\" name=\""+CTextUtils.escapeAttributeString(projectName)+"\"/>");
     }

      buff.append
      (     
	    "</list>"
      );

     return buff.toString();

   }

   /**
    * Returns the project table issueGroups, keyed by folder number, not the per-project defect
    * tables.
    */
   @Override
   public Hashtable getProjectIssues()
   {
   	return this.issueGroups;
   }

   /**
    * Builds the details form for a defect number given as text, without a session.
    */
   @Override
   public String resolveKey(String externalId)
	{
		return loadSession((HttpSession)null, externalId);
	}
	
   /**
    * Builds the XML details form for one defect. The defect must already have a node in
    * AppSettings.defectNodeIndex, because its parent folder supplies the domain and project.
    * Without one, the chain of casts below throws NullPointerException.
    */
   @Override
   public String loadSession
   (
   		HttpSession session,
   		
		  String externalId
    		 )
   {
    // externalId must parse as an int for the index key below, or NumberFormatException is thrown.
    System.err.println("\n\n\n- - - - - getDefect_Details_External..."+externalId);

    
   String issueTitle="", issueExpectedResult = "", status = "",owner="", assignedTo="";
    
  String myFinalURL="";

  /**
   * Find project name & domain name associated with the bug id
   */
  
  String bugReportKey = DefectTreeNode.uniqueIdFor((short) 10, Integer.parseInt(externalId));

  // Goes from the defect's tree node to its parent folder and reads that folder's external id,
  // which is expected to be the "domain:project" string.
  String projId = ( (DefectTreeNode)(((FilterableTreeNode)( ((FilterableTreeNode)AppSettings.defectNodeIndex.get(bugReportKey)).getParent() )).getUserObject() )).getExternalId();

  String _domain = projId.split(":")[0];
  String _project = projId.split(":")[1];
  
  /**
   * Request the data
   */
  String dataStr = client.sendGet("rest/domains/"+_domain+"/projects/"+_project+"/defects/"+externalId);
  
  //get the issue details
  Document xmlData	= CXmlDocumentFactory.createXMLDoc(dataStr);
  // Every Field element in the reply is scanned, wherever it sits.
  NodeList page     =  CXmlDocumentFactory.getNodeObjListFromXPath(xmlData, "//Field");
  
  String priorityStr		 = "";
  
  for (int i = 0; i < page.getLength(); i++)  
  {
  	Node child = page.item(i);

  	String Name = null;
  	
  		try{
  			 // A node without a Name attribute throws inside the try, and the catch moves on to
  			 // the next field.
  			 Name = child.getAttributes().getNamedItem("Name").getNodeValue();
          
          }catch(Exception e){ 	continue;  }

          if( Name == null )
          {
           continue;	
          }
          else if( Name != null && Name.equals("name") )
          {
        	  System.err.println(" ... name");
        	  
        	  issueTitle = CXmlDocumentFactory.getNodeTextOrCDataContent(child.getFirstChild());
        	  System.err.println(" ... name: "+issueTitle);
          }
          else if( Name.equals("description") )
          {
        	  System.err.println(" ... description");

        	  issueExpectedResult = CXmlDocumentFactory.getNodeTextOrCDataContent(child.getFirstChild()); 
        	  System.err.println(" ... description: "+issueExpectedResult);
          }
          else if( Name.equals("priority") )
          {
        	  System.err.println(" ... priority");
        	  
        	  priorityStr = CXmlDocumentFactory.getNodeTextOrCDataContent(child.getFirstChild());
       		  System.err.println(" ... priority: "+priorityStr);
          }
          else if( Name.equals("status") )
          {
        	  System.err.println(" ... name");

        	  status = CXmlDocumentFactory.getNodeTextOrCDataContent(child.getFirstChild());
		      System.err.println(" ... status: "+status);
        	  
          }
          else if( Name.equals("detected-by") )
          {
        	  System.err.println(" ... foundBy");

        	  // The detected-by value is stored in assignedTo and shown as Reporter, while owner
        	  // is shown as Assigned to.
        	  assignedTo = CXmlDocumentFactory.getNodeTextOrCDataContent(child.getFirstChild());
		      System.err.println(" ... foundBy: "+assignedTo);
          }
          else if( Name.equals("owner") )
          {
        	  System.err.println(" ... owner");

        	  owner = CXmlDocumentFactory.getNodeTextOrCDataContent(child.getFirstChild());
		      System.err.println(" ... owner: "+owner);
          }
  }

  // project_name and domain_name are replaced as plain text, while bug_id goes through replaceAll
  // as a regular expression. A pattern "domain_name/project_name/bug_id" with D, P and 42 gives
  // "D/P/42".
  myFinalURL = AppSettings.bugTrackingConfigBackup.urlPattern[currentIndex].replace("project_name", _project).replace("domain_name", _domain).replaceAll("bug_id", externalId);

  StringBuffer utf8SpecificXmlString = new StringBuffer();
  
  // The identifier and URL items are always present. The other items need permission 808.
  utf8SpecificXmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
  
  utf8SpecificXmlString.append
  (
    "<formItem type=\"string\"   id=\"2\"  name=\""+ AppSettings.localization.getTerm("label.External_identifier")+"\" value=\""+externalId              +"\" readOnly=\"true\"/>"+
    "<formItem type=\"url_link\" id=\"1\"  name=\""+ AppSettings.localization.getTerm("label.Url")+"\" value=\""+CTextUtils.escapeAttributeString(myFinalURL)  +"\" readOnly=\"true\"/>"
	);

  // Without permission 808 the form holds only the identifier and URL items. The Severity item is
  // always written with an empty value, and a description that is the text "null" is shown as
  // empty.
  if (AppSettings.hasPermission(808))
  {
    utf8SpecificXmlString.append
		(
			  "<formItem type=\"string\"   id=\"3\"  name=\"" + AppSettings.localization.getTerm("label.Reporter")+ "\" value=\""+ CTextUtils.escapeAttributeString( assignedTo)+"\" readOnly=\"true\"/>"+
			  "<formItem type=\"string\"   id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Assigned_to")+ "\" value=\""+ CTextUtils.escapeAttributeString(owner)+"\" readOnly=\"true\"/>"+
			  "<formItem type=\"string\"   id=\"5\"  name=\"" + AppSettings.localization.getTerm("label.Priority")+ "\" value=\""+ CTextUtils.escapeAttributeString(priorityStr)+"\" readOnly=\"true\"/>"+
        "<formItem type=\"string\"   id=\"6\"  name=\"" + AppSettings.localization.getTerm("label.Severity")+ "\" value=\""+""+"\" readOnly=\"true\"/>"+
        "<formItem type=\"string\"   id=\"7\"  name=\"" + AppSettings.localization.getTerm("label.Status")+ "\" value=\""+ CTextUtils.escapeAttributeString(status)+"\" readOnly=\"true\"/>"+
                                    	  "<formItem type=\"string\"   id=\"9\"  name=\"" + AppSettings.localization.getTerm("label.Summary")+ "\" value=\""+ CTextUtils.escapeAttributeString(issueTitle)+"\" readOnly=\"true\"/>"+
        "<formItem type=\"web\"      id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" readOnly=\"true\">" + 
              "<![CDATA["+
                (  
                  ((  issueExpectedResult != null ) && !issueExpectedResult.equals("null") )? CTextUtils.escapeStringForCDATA(ReportFieldUtils.toPseudoHtml((short)9, issueExpectedResult)) : ""
                )+
               "]]>"+
              "</formItem>"
		 );
  }
  
  // Closes the form root opened above, giving one well-formed document.
  utf8SpecificXmlString.append ("</form>");
  
  return utf8SpecificXmlString.toString();
  
  }

    
   /**
    * Searches the visible projects' cached defects for projectIssueInternalId and returns a
    * descriptor for the first match, or null.
    */
   @Override
   public CDefectDescriptor createDefectDescriptor
   ( 
		 HttpSession session,
     int currentProjectIndex,
     int projectIssueInternalId
   )
   {
    CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "getIssueDetailsFromId_API()");
    
    CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Projects actually accessible: "+issueGroups );
    CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "- Project Issues actually accessible: "+projectIssues );
    
		/**
		 * Load folder visibility access: 
		 * ==============================
		 */

		Vector connectorFolderAccessRights =  SessionAuthHelper.getBugTrackingFolderAccess
																					    (
																		      	session,
																		      	currentProjectIndex
																	  	    );
		
		CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "[" + JsonApiHelper.sessionId(session)+"] connectorFolderAccessRights="+connectorFolderAccessRights);

     // A null access list means every project in issueGroups is searched. A non-null list starts
     // as an empty Vector.
     Vector allFolders = ((connectorFolderAccessRights == null) && (issueGroups != null)) ? new Vector(issueGroups.keySet()) : new Vector();
     
     // A non-empty access list replaces the folder list. An empty one leaves it empty, so nothing
     // is searched and null is returned.
     if( connectorFolderAccessRights!= null && connectorFolderAccessRights.size() > 0 )
     {
    	 allFolders = new Vector(connectorFolderAccessRights);
     }
     
 		 for (   int k=0 ; k < allFolders.size() ; k++ )
 		 {
			int folderId = ((Integer)(allFolders.get(k))).intValue();

			CTraceUtils.trace( (short) 4,
						                  AppContext.traceLevel,
						                  true,
						                  "[thread utils  ]  ",
						                  "[" + JsonApiHelper.sessionId(session)+"] searching in project "+folderId
						               );
		
	    	// Folder numbers that are not in issueGroups are skipped.
	    	LabeledItem folderData  = (LabeledItem)issueGroups.get(folderId);
	    	if( folderData == null )
	    		continue;
	    	
	    	// The label is the full "domain:project" string that fetchProjects stored.
	    	String projectName = folderData.label;
	    	
	    	// With _domain empty, the domain_name placeholder becomes "", while project_name
	    	// receives the whole "domain:project" label.
	    	String _domain = "";
	    	
	      	// The lookup key is the folder number as text, such as "2". When that finds nothing,
	      	// loadProjectIssues runs and the lookup is repeated once.
	      	Hashtable projectIssuesTable = (Hashtable)projectIssues.get(folderId+"");
	        
	    	if( projectIssuesTable == null )
	    	{
	    		loadProjectIssues(session, folderId);
	    		projectIssuesTable = (Hashtable)projectIssues.get(folderId+"");
	    	}
	        
	        if(projectIssuesTable != null )
	        {
	         Integer[] idArray				 = (Integer[])projectIssuesTable.keySet().toArray(new Integer[]{});
	                        
	         // A linear scan that compares each record's number with the wanted id, with no early
	         // exit until a match.
	         for (  int h = 0 ; h < idArray.length ; h++ )
	         {
	           ItemRecord currentIssue  = (ItemRecord)projectIssuesTable.get(idArray[h]);

	           int currentIssueIdentifier  = currentIssue.recordNumber;
	                            
	           if(  currentIssueIdentifier == projectIssueInternalId )
	           {
	             CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "bug details found for "+ currentIssue.recordNumber );
	
	             String name = AppSettings.bugTrackingConfigBackup.urlPattern[currentIndex].replace("project_name", projectName).replace("domain_name", _domain).replaceAll("bug_id", currentIssue.recordNumber+"");
	
	             // The first match in folder order wins, so a number present in two projects
	             // resolves to the earlier folder.
	             return 
		             new CDefectDescriptor
		             (
		               currentIssue.recordNumber,
		               
		               currentIssue.recordKey, 
		               currentIssue.recordName,
		
		               currentIssue.recordSeverity,
		               currentIssue.recordPriority,
		               currentIssue.recordLevel,
		
		               folderId,
		               name
		             );
	           }
	         }
	        }
 		}
     
		// Reached when no searched project holds the id or no folder was searched.
		return null;	     
  }

   /**
    * Counts cached defects into a user, status and value tree and renders it as XML fragments
    * without a root element. resultType 1 or 2 groups by recordType and any other value by
    * recordOwner. 1 or 3 counts recordCategory and otherwise recordDate.
    */
   @Override
   public String formatValue
   (
		  final short resultType, 
		  String projectName
	  )
   {
   	final HashMap reportHash = new HashMap();
    Hashtable tempilssue = new Hashtable();

   	// projectName must not be null. "" merges all cached projects, and an unknown name leaves the
   	// table empty, so the result is "".
   	if (projectName.equals("")) {
   		Enumeration projectKeys = this.issueGroups.keys();
  		int project=0;
  		
  		while( projectKeys.hasMoreElements() )
      {
      	project = ((Integer)projectKeys.nextElement()).intValue();
      	String projectKey = ((LabeledItem) this.issueGroups.get(project)).value;
      	
      	Hashtable issue = (Hashtable) projectIssues.get(projectKey);
      	
      	if (issue != null) {
      		// putAll overwrites same-numbered defects, so when two projects share a number only
      		// the later one enumerated is counted.
      		tempilssue.putAll(issue);
      	}
      }
   	}
    
    else 
   		if(projectIssues.get(projectName) != null ) {
        // The cached table itself is used here, and the loop below only reads it.
        tempilssue = (Hashtable)projectIssues.get(projectName);
   		}
    
   	Enumeration keepKeys = tempilssue.keys();
   	int key = 0;
   	
   	while( keepKeys.hasMoreElements() )
    {
      key       = ((Integer)keepKeys.nextElement()).intValue();
      
     ItemRecord  issue = (ItemRecord)tempilssue.get( new Integer(key) );
     
      String labelStatus="";
      String labelUser="";
      String labelValue="";
      
      if( resultType == 1 || resultType == 2 )
      	 labelUser =  issue.recordType;
      else
        labelUser = issue.recordOwner;
      
      labelStatus =  issue.recordStatus;
      
      if( resultType == 1 || resultType == 3 )
         labelValue = issue.recordCategory;
      else
    	  labelValue = issue.recordDate;
     
        
      {
       	// Missing levels are created on first sight. Two defects with the same user "u", status
       	// "Open" and value "High" give u to Open to High = 2.
       	if( reportHash.get(labelUser) == null )
        {
       		reportHash.put(labelUser, new HashMap());
          ((HashMap)reportHash.get(labelUser)).put(labelStatus,new HashMap());
          ((HashMap)( ((HashMap)reportHash.get(labelUser)).get(labelStatus)) )
          .put(labelValue, new Integer(1));
       }
       else
       {
          if( ((HashMap)reportHash.get(labelUser)).get(labelStatus) == null  )
          {
             ((HashMap)reportHash.get(labelUser)).put(labelStatus, new HashMap());
             ((HashMap)(((HashMap)reportHash.get(labelUser)).get(labelStatus) ) )
             .put(labelValue, new Integer(1));
          }
          else 
          {
            if( ((HashMap)( ((HashMap)reportHash.get(labelUser)).get(labelStatus)) )
          		.get( labelValue) == null )
            {
            	((HashMap)( ((HashMap)reportHash.get(labelUser)).get(labelStatus)) )
        				.put(   labelValue, new Integer(1) );
             
            }
            else
            {
            	// Integer values are immutable, so an increment stores a new Integer one larger
            	// than the old count.
            	int newValue = ((Integer)( ((HashMap)(((HashMap)reportHash.get(labelUser)).get(labelStatus))).get(labelValue) )).intValue();
            	

            	((HashMap) (((HashMap)reportHash.get(labelUser)).get(labelStatus)) )
            				.put ( labelValue, new Integer(newValue+1) );
            }
          }
       }
     }
   }

   // HashMap iteration order is not defined, so user and status elements can come out in a
   // different order from call to call.
   Iterator iterUsers = reportHash.entrySet().iterator();
   StringBuffer resultBuff=new StringBuffer();
   
   while ( iterUsers.hasNext() )
   {
     Map.Entry pairs = (Map.Entry)iterUsers.next();
    
     String userName   = (String)pairs.getKey();
     HashMap statusMap = (HashMap)pairs.getValue(); 
     
     resultBuff = resultBuff.append( "   <user name=\""+ CTextUtils.escapeAttributeString(userName)+"\">\n" );
     
     Iterator iterStatus=  statusMap.entrySet().iterator();
     
     while( iterStatus.hasNext() )
     {
       Map.Entry pairsStatus = (Map.Entry)iterStatus.next();
       
       String status = (String)pairsStatus.getKey();
       HashMap priorityMap = (HashMap)pairsStatus.getValue();
       
       resultBuff = resultBuff.append( "      <status name=\""+CTextUtils.escapeAttributeString(status)+"\">\n" );
     
       Iterator iterPriority=  priorityMap.entrySet().iterator();
        
       while( iterPriority.hasNext() )
       {
         Map.Entry pairsPriority = (Map.Entry)iterPriority.next();
         
         String priority = (String)pairsPriority.getKey();
         Integer nb 		   = (Integer)pairsPriority.getValue();

         // The inner element is named severity for types 1 and 3 and priority otherwise, matching
         // the value chosen for labelValue.
         if( resultType == 1 ||
        		 resultType == 3)
          resultBuff.append("         <severity name=\""+CTextUtils.escapeAttributeString(priority)+"\" nb=\""+nb+"\"/>\n");
         else
          resultBuff.append("         <priority name=\""+CTextUtils.escapeAttributeString(priority)+"\" nb=\""+nb+"\"/>\n");
       }
         resultBuff = resultBuff.append( "      </status>\n" );
     }
     resultBuff = resultBuff.append( "   </user>\n" );
    }
  
    return resultBuff.toString();
  }

  @Override
  public void reset()
  {
  	// Full refresh of both caches, the same work as clearSession(null).
  	this.reloadIssues();
  }
	
  @Override
  public void removeIssues(String anObject)
  {
  	// Reloads the given "domain:project" through applyFilter rather than removing it from the
  	// caches.
  	this.applyFilter(anObject);
  }
  
	@Override
	public Vector getUsers()
	{
		// Returns a new Vector with four fixed labels on each call, so callers may change it
		// freely.
		Vector availableStatus = new Vector(4);

		availableStatus.add("New");
  	availableStatus.add("Submitted");
 	availableStatus.add("Assigned");
 	availableStatus.add("Opened");

 	return availableStatus;	
 	}
	@Override
	public Vector getStatuses()
	{
		// Six fixed labels; the initial capacity of 4 simply grows.
		Vector availableStatus = new Vector(4);

		availableStatus.add("Resolved");
 	availableStatus.add("Postponed");
 	availableStatus.add("Verified");
  	availableStatus.add("Rejected");
  	availableStatus.add("Duplicate");
  	availableStatus.add("Closed");

 	return availableStatus;	
 	}

	@Override
	public Vector getPriorities()
	{
		// Three fixed labels in a new Vector.
		Vector priorities = new Vector(3);

		priorities.add("Critical");
		priorities.add("Major");
		priorities.add("Minor");
	
		return priorities;
	}
 
 	@Override
 	public Vector getSeverities()
 	{
 		// Five labels, P0 to P4; the capacity of 1 grows as they are added.
 		Vector severities = new Vector(1);

 		severities.add("P0");
 		severities.add("P1");
 		severities.add("P2");
 		severities.add("P3");
 		severities.add("P4");
 	
 		return severities;
 	}

	 @Override
	 public short getStatusWeight(String aStatus)
	  {
	   // Matching ignores case. aStatus must not be null, and an absent field, which loadIssues
	   // passes as "", takes the fallback 20.
	   if( aStatus.equalsIgnoreCase("New") )
	      return 10;
	   
	  if (aStatus.equalsIgnoreCase("Open") || aStatus.equalsIgnoreCase("Rejected") )
	      return 20;
	   
	  if ( aStatus.equalsIgnoreCase("Fixed") ||  aStatus.equalsIgnoreCase("Retest") )
	      return 40;
	   
	  if ( aStatus.equalsIgnoreCase("Closed") )
	      return 50;

	    // Fall back behavior:
	    
	    return 20;
	  }
	
	 @Override
	 public short getSeverityWeight(String aSeverity)
	 {
	  // "0-Critical" gives 10, "1-Major" 20, and "2-Minor" or any other text 30. The argument must
	  // not be null.
	  if( aSeverity.equalsIgnoreCase("0-Critical") )
	    return 10;
	  
	  if( aSeverity.equalsIgnoreCase("1-Major") )
	    return 20;
	  
	  if( aSeverity.equalsIgnoreCase("2-Minor") )
	    return 30; 
	  
	  return 30; 
	 }
	
	 @Override
	 public short getPriorityWeight(String aPriority)
	 {
	  // "0-Urgent" and "1-High" both give 10, "2-Medium" 20 and "3-Low" 30. Anything else,
	  // including "", falls back to 20.
	  if( aPriority.equalsIgnoreCase("0-Urgent") || aPriority.equalsIgnoreCase("1-High") )
	    return 10;
	  
	  if( aPriority.equalsIgnoreCase("2-Medium") )
	    return 20;
	  
	  if( aPriority.equalsIgnoreCase("3-Low") )
	    return 30;
	  
	  return 20;
	 }

}
