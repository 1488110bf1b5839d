/*
 * Builds an XML export of the folder tree and the specifications tied to one SUT by running SQL
 * queries and turning each result set into tags. getSutXml loads three maps: the top folders under
 * folder 4, the parent-to-child folder tree, and the SUT's specifications per folder.
 * appendFolders walks the top folders, and appendFolder recurses into sub-folders, writing each
 * folder's header, attachments and specifications before closing it. Every row-to-XML conversion
 * goes through executeFunction, whose numeric query id selects the tag layout. Its specification
 * case calls back into the per-specification helpers, which call executeFunction again, so the
 * output nests and each query takes and frees its own pooled connection.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * The public digest maps are mutable state shared by every query an export runs, so they must be
 * in place before a report is built on this instance.
 */
public class SpecificationExportBuilder
	implements ReportQueries,
			   ImportTask,
			   SessionQueries {

	// digests indexed on id
    public HashMap requirementDigests = null;
    /**
     * Case 8 of executeFunction passes this map and the row's id to CUtils.getDigest and writes
     * the result at the start of each specification tag.
     */
    public HashMap specificationDigests = null;
    /**
     * Read by case 10 the same way, once for each test tag.
     */
    public HashMap testDigests = null;

    // the keys of node types 4, 5 and 6 (reader getItemsOfTypeXml), set by the report panel before a report is built
    public String key4 = null;
    public String key5 = null;
    public String key6 = null;

	/////////////////////////////////////////////////////////////
	// specification content methods
	/////////////////////////////////////////////////////////////
	
    /**
     * generates xml report on all folders above the reserved ids
     * @param buffer buffer receiving the xml report
     * @param folders hashmap of folders indexed on id
     * @param specs hashmap of sub-folder ids indexed on folder id
     * @param hashReqSpecs hashmap of specification ids indexed on folder id
     * @param root value passed to the sql conditions
     */
    public void appendFolders( StringBuffer buffer, HashMap folders, HashMap specs, HashMap hashReqSpecs, String root ) {
        // Brackets the whole walk with setStudioVisible; appendFolder also sets and resets the
        // same flag around each folder.
        DatabaseSetup.setStudioVisible( true );
    	// The keys are cast to Integer, so folders must be keyed by Integer folder ids; iteration
    	// follows the HashMap's order, not the ORDER BY of the query that filled it.
    	for( final Integer k: (Set<Integer>)folders.keySet() ) {
    		// Ids 1 to 4 are reserved and skipped, so folder 4 yields nothing here while folder 5
    		// is exported with its whole subtree.
    		int folderId = k.intValue();

            // do not iterate in reserved folders
        	if( folderId > 4 )
        		appendFolder( buffer, specs, hashReqSpecs, folderId, root );
    	}

        DatabaseSetup.setStudioVisible( false );
    }
    /**
     * recursively generates xml report on a folder
     * @param buffer buffer receiving the xml report
     * @param specs hashmap of sub-folder ids indexed on folder id
     * @param hashReqSpecs hashmap of specification ids indexed on folder id
     * @param folderId id of target folder
     * @param rootFolderId value passed to the sql conditions
     */
    public void appendFolder( StringBuffer buffer, HashMap specs, HashMap hashReqSpecs, int folderId, String rootFolderId ) {

        CNameAndIdArrayDescriptor nameAndIdArrayDescriptor;

        DatabaseSetup.setStudioVisible( true );

        // append current folder info
        buffer.append( executeFunction( (short) 5,
            "SELECT folder_id, folder_name, folder_description FROM table_folder WHERE folder_id=#folder_id# ORDER BY folder_name".replaceFirst( "#folder_id#", ( folderId + "" ) ), "", "", "", rootFolderId ) );

        // append folder's attachments
        buffer.append( getFolderAttachments( folderId + "", rootFolderId ) );

        // append current folder's specifications
        appendSpecifications( buffer, hashReqSpecs, folderId, rootFolderId );
                
        // call ourself recursively...
        nameAndIdArrayDescriptor = ( CNameAndIdArrayDescriptor )specs.get( new Integer( folderId ) );
        // Sub-folders come from the folder-tree map; a folder with no entry there is a leaf and
        // the recursion stops here.
        if( nameAndIdArrayDescriptor != null ) {

        	final ArrayList idArray = nameAndIdArrayDescriptor.idArray;
            for( int i = 0; i < idArray.size(); i++ ) {

            	// A child id equal to the folder's own id is skipped so that a folder listed under
            	// itself does not call itself again; the depth grows by one call per tree level.
            	int id = ( ( Integer )idArray.get( i ) ).intValue();
            	if( id != folderId )
            		appendFolder( buffer, specs, hashReqSpecs, id, rootFolderId );
            }
        }

        // Closes the tag opened by query 5 after the attachments, specifications and every
        // sub-folder, so children nest inside their parent.
        buffer.append( "</folder>" );

        DatabaseSetup.setStudioVisible( false );
    }

    //////////////////////////////////////////////////////////////////
    /**
     * report on attachments of a target folder
     * @param folderId id of target folder
     * @param rootFolderId value passed to the sql conditions
     * @return xml report
     */
    private String getFolderAttachments( String folderId, String rootFolderId ) {
    	
        // Query 100 turns each attachment row into a self-closing attachment tag, ordered by name;
        // the folder id is pasted into the SQL as text.
        return executeFunction( (short) 100, "SELECT attachment_id, attachment_name, hidden FROM table_folder_attach WHERE folder_id=#folder_id# ORDER BY attachment_name".replaceFirst( "#folder_id#", folderId ),
            "", "", "", rootFolderId );
    }

    /**
     * report on specifications of a target folder
     * @param buffer buffer receiving the xml report
     * @param hashFolderSpecs hashmap of specification ids indexed on folder id
     * @param folderId id of target folder
     * @param rootFolderId value passed to the sql conditions
     */
    private void appendSpecifications( StringBuffer buffer, HashMap hashFolderSpecs,
    	int folderId, String rootFolderId ) {
    		
        CNameAndIdArrayDescriptor nameAndIdArrayDescriptor;
        
        // append folder's specifications
        final Integer key = new Integer( folderId );
        // The map is keyed by Integer folder id; a folder with no entry writes no specifications.
        nameAndIdArrayDescriptor = ( CNameAndIdArrayDescriptor )hashFolderSpecs.get( key );
        if( nameAndIdArrayDescriptor != null ) {
        
        	final ArrayList idArray = nameAndIdArrayDescriptor.idArray;
            for( int i = 0; i < idArray.size(); i++ ) {
            
            	int id = ( ( Integer )idArray.get( i ) ).intValue();
                // Each id is exported in full through getSpecification, in the order held in the
                // descriptor's idArray.
                buffer.append( getSpecification( id + "", rootFolderId ) );
            }
        }
    }

    
    /**
     * report and gets specification data for a target specification
     * @param specificationId id of target specification
     * @return xml report
     */
    private String getSpecification( String specificationId, String rootFolderId ) {

    	// Query 8 writes the whole specification, including its nested attachments, requirements,
    	// tests and relationships; the revision condition built from rootFolderId is substituted
    	// before the id.
    	return executeFunction( (short) 8,
        	"SELECT table_spec.specification_id, specification_isFormal, specification_name, specification_description, priority, status, revision, date_submitted, external_id FROM table_spec, table_spec_data, table_spec_data_tag WHERE 1=1 #condition_current_revision_spec# AND table_spec.specification_id=#specification_id#".replaceAll( "#condition_current_revision_spec#", SqlQueryBuilder.specificationDataCondition( rootFolderId ) ).replaceFirst( "#specification_id#", specificationId ),
            "", "", "", rootFolderId );
    }

    /**
     * report on specification's attachments for a target specification
     * @param specificationId id of target specification
     * @return xml report
     */
    public String getSpecificationAttachments( String specificationId, String rootFolderId ) { 
        DatabaseSetup.setStudioVisible( true );

    	// The id is parsed and printed again, so " 12 " becomes "12", while a non-numeric id
    	// throws NumberFormatException to the caller before any query runs.
    	String result = executeFunction( (short) 100,
    											 "SELECT attachment_id, attachment_name, hidden FROM table_spec_attach WHERE specification_id=#specification_id# ORDER BY attachment_name".replaceFirst( "#specification_id#", Integer.parseInt( specificationId.trim() ) + "" ),
    											 "", "", "", rootFolderId );

        DatabaseSetup.setStudioVisible( false );
    
        return result;
    }

    /**
     * report on specification's requirements
     * @param specificationId id of target specification
     * @return xml report
     */
    private String getSpecificationRequirements( String specificationId, String rootFolderId ) {
    	
        // Query 9 writes one requirement tag per linked requirement; conn_index is the first
        // column because case 9 uses it to decide whether a digest is written.
        return executeFunction( (short) 9,
        	                             "SELECT conn_index, table_req_int.requirement_id, requirement_name FROM table_req_spec, table_req_spec_tag, table_req_int WHERE specification_id=#specification_id# AND table_req_spec.requirement_id=table_req_int.requirement_id #condition_current_link_req_spec# ORDER BY requirement_id".replaceAll( "#condition_current_link_req_spec#", SqlQueryBuilder.reqSpecTagCondition( rootFolderId ) ).replaceFirst( "#specification_id#", specificationId ),
            									"", "", "", rootFolderId ); 
    }

    /**
     * report on specification's tests
     * @param specificationId id of target specification
     * @return xml report
     */
    private String getSpecificationTests(String specificationId, String rootFolderId ) {

    	// Query 10 writes one test tag per linked test, carrying the test's external id.
    	return executeFunction( (short) 10,
        	"SELECT table_test.test_id, test_name, external_id FROM table_spec_test, table_spec_test_tag, table_test WHERE specification_id=#specification_id# AND table_spec_test.test_id=table_test.test_id #condition_current_link_spec_test# ORDER BY test_id".replaceAll( "#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition( rootFolderId ) ).replaceFirst( "#specification_id#", specificationId ),
            "", "", "", rootFolderId );
    }
    /**
     * report on specification's relationships
     * @param specificationId id of target specification
     * @return xml report
     */
    private String getSpecificationRelationships( String specificationId, String rootFolderId ) {
    	
    	// A one-element vector is used because splitVectorStringToMultipleInClause builds its id
    	// condition from a list of ids.
    	Vector vSpecificationIdsToSplit = new Vector();
    	vSpecificationIdsToSplit.add( specificationId );
    	
        // The union finds partners in both directions: the first branch matches links where the
        // given id is specification_id and returns specification_id2, and the second matches links
        // where it is specification_id2 and returns specification_id. DISTINCT drops a partner
        // that is linked both ways.
        String GETSPECIFICATION_RELATIONSHIPS =
            "SELECT DISTINCT * FROM (" +
            "SELECT table_spec_spec.specification_id2, specification_name FROM table_spec, table_spec_spec, table_spec_spec_tag WHERE table_spec.specification_id=table_spec_spec.specification_id2 #condition_current_link_spec_spec# AND #specification_id1s# UNION ALL " +
            "SELECT table_spec_spec.specification_id, specification_name FROM table_spec, table_spec_spec, table_spec_spec_tag WHERE table_spec.specification_id=table_spec_spec.specification_id #condition_current_link_spec_spec# AND #specification_id2s# " +
            ") tmp";

        
        // The tag condition appears in both branches and is filled by replaceAll, while each
        // replaceFirst fills the id condition of its own branch.
        return executeFunction( (short) 11,
        	GETSPECIFICATION_RELATIONSHIPS.
        		replaceAll( "#condition_current_link_spec_spec#", SqlQueryBuilder.specSpecTagCondition( rootFolderId ) ).
    			replaceFirst( "#specification_id1s#", CConversionUtils.splitVectorStringToMultipleInClause( AppContext.activeTabIndex, vSpecificationIdsToSplit, "table_spec_spec.specification_id" ) ).
    			replaceFirst( "#specification_id2s#", CConversionUtils.splitVectorStringToMultipleInClause( AppContext.activeTabIndex, vSpecificationIdsToSplit, "table_spec_spec.specification_id2" ) ),
    	        "", "", "", rootFolderId ); 
    }
    
    /**
     * Returns the XML for the folders and specifications reachable from one SUT; sutId is parsed
     * as an integer, so a non-numeric value throws NumberFormatException.
     */
    public String getSutXml( String sutId, String rootFolderId ) {
    	
        DatabaseSetup.setStudioVisible( true );

    	String orderBy;
    	
        HashMap folders;
        HashMap specs;
        HashMap hashReqSpecs;

    	// Groups the rows by folder and sorts the specifications by name within each folder.
    	orderBy = "ORDER BY folder_id, specification_name"; 
    	
    	   // get level 1 folders
        folders = (ServiceLocator.getTreeManager().loadMap( (short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst( "#root_folder_id#", "4" ) ) );
        
        // get folder tree
        specs = (ServiceLocator.getTreeManager().loadMap( (short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name" ) );
    	
        // get the SUT's specifications per folder
        hashReqSpecs = (ServiceLocator.getTreeManager().loadMap( (short) 1003, "SELECT DISTINCT table_folder.folder_id, table_folder.folder_name, table_spec.specification_id, table_spec.specification_name FROM table_folder,      table_sut_req, table_sut_req_tag,      table_req_spec, table_req_spec_tag,     table_spec WHERE table_sut_req.sut_id=#sut_id# AND   table_sut_req.requirement_id=table_req_spec.requirement_id AND   table_req_spec.specification_id=table_spec.specification_id AND   table_spec.folder_id=table_folder.folder_id #condition_current_link_sut_req_spec# #sort_clause#".replaceFirst( "#sut_id#", Integer.parseInt( sutId.trim() ) + "" ).replaceFirst( "#sort_clause#", orderBy ).replaceAll( "#condition_current_link_sut_req_spec#", SqlQueryBuilder.sutReqSpecCondition( rootFolderId ) ) ) );

        StringBuffer buffer = new StringBuffer();        

    	// The nested queries get the current timetag id as their condition value, not
    	// rootFolderId, which only shapes the SUT-link condition in the query above.
    	appendFolders( buffer, folders, specs, hashReqSpecs, AppSettings.currentTimetagId + "" );

    	String result = buffer.toString();
    	
        DatabaseSetup.setStudioVisible( false );

        return result;
    }
    
    /////////////////////////////////////////////////////////////
   // static query engine
   /////////////////////////////////////////////////////////////

    /**
     * executes sql function
     * @param queryId query id
     * @param sQuery query string
     * @param colNamesArray not used
     * @param header text appended before the results
     * @param footer text appended after the results
     * @param extraField value passed to the sql conditions of nested queries
     * @return results formated as xml
     */
    public String executeFunction(short queryId, String sQuery, String colNamesArray, String header, String footer, String extraField) {
        
    	// The header goes in first and the footer last, so when a query fails the caller still
    	// gets the header, any tags already written, and the footer.
    	StringBuffer buffer = new StringBuffer();

        // append header
        buffer.append( header );
    
        ResultSet rs = null;
        String sText = "";
        Connection con = null;
        Statement stmt = null;
    
        try {
            // Each call takes its own connection, so the nested calls from case 8 take further
            // connections while this one and its open result set are still held.
            con = AppContext.connectionFactory.getConnection();
            stmt = con.createStatement();
    
            // The query id picks how rows become XML; any id other than 5, 7, 8, 9, 10, 11 or 100
            // runs nothing and yields only header plus footer.
            switch ( queryId ) {
    
                // //////////////////////////////////////////////////////////////////
                case 5:

                    CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETFOLDER..." );

                    // Only the first row is used; it opens a folder tag that appendFolder closes
                    // after the folder's content.
                    rs = stmt.executeQuery( sQuery );

                    // append main folder
                    if ( rs.next() ) {
                        sText = CTextUtils.escapeAttributeString( rs.getString( 2 ) );

                        buffer.append( "<folder id=\"" + rs.getInt( 1 ) + "\" name=\"" + sText + "\">" + "\n" );
                        // The description is converted with pseudoHtmlToHtml and wrapped in CDATA
                        // so that its markup is not parsed as export tags.
                        buffer.append( "<description><![CDATA[" + CConversionUtils.pseudoHtmlToHtml( rs.getString( 3 ), false ) + "]]></description>\n" );
                    }
                    break;
    
                // //////////////////////////////////////////////////////////////////
                case 7:
                    CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETFOLDER_SPECIFICATIONS..." );
                    rs = stmt.executeQuery( sQuery );

                    while( rs.next() ) {

                    	// Column 1 must be a specification id; each one is exported in full by
                    	// getSpecification, with extraField as the condition value.
                    	buffer.append( getSpecification( rs.getString( 1 ), extraField ) );
                    }

                    break;

                // //////////////////////////////////////////////////////////////////
                case 8:
                    CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETSPECIFICATION..." );
                    rs = stmt.executeQuery( sQuery );

                    while( rs.next() ) {

                        // Columns follow the SELECT in getSpecification: 1 id, 2 isFormal, 3 name,
                        // 4 description, 5 priority, 6 status, 7 revision, 8 date_submitted, 9
                        // external_id; the digest text comes first inside the tag.
                        sText = "<specification " + CUtils.getDigest( specificationDigests, rs.getInt( 1 ) );
                        sText += " id=\"" + rs.getInt( 1 ) + "\"";
                        sText += " external_id=\"" + CTextUtils.escapeAttributeString( CUtils.externalIdToString( rs.getString( 9 ) ) ) + "\"";
                        sText += " isFormal=\"" + rs.getInt( 2 ) + "\"";
                        sText += " name=\"" + CTextUtils.escapeAttributeString( rs.getString( 3 ) ) + "\"";
                        sText += " priority=\"" + rs.getShort( 5 ) + "\"";
                        sText += " status=\"" + rs.getShort( 6 ) + "\"";
                        sText += " revision=\"" + rs.getInt( 7 ) + "\"";
                        sText += " date=\"" + rs.getString( 8 ) + "\" >";
                        sText += "\n";

                        buffer.append( sText );
                        sText = "<description><![CDATA[" + CConversionUtils.pseudoHtmlToHtml( rs.getString( 4 ), false ) + "]]></description>\n";
                        buffer.append( sText );

                    	// The reader's details come right after the description, followed by the
                    	// nested reports, each of which runs its own query through
                    	// executeFunction.
                    	buffer.append( ServiceLocator.getReader().getSpecificationDetailsXml( rs.getString( 1 ) ) );
                        // append content report
                        buffer.append( getSpecificationAttachments( rs.getString( 1 ), extraField ) );
                        buffer.append( getSpecificationRequirements( rs.getString( 1 ), extraField ) );
                        buffer.append( getSpecificationTests( rs.getString( 1 ), extraField ) );
                        // Relationship tags are wrapped in a relationships element here because
                        // query 11 writes only the inner tags.
                        buffer.append( "<relationships>" );
                        buffer.append( getSpecificationRelationships( rs.getString( 1 ), extraField ) );
                        buffer.append( "</relationships>" );
                        
                        buffer.append( "</specification>\n" );
                    }
       
                    break;
    
               // //////////////////////////////////////////////////////////////////
                case 9:
                    CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETSPECIFICATION_REQUIREMENTS..." );
                    rs = stmt.executeQuery( sQuery );

                    while( rs.next() ) {
                    	// Columns are 1 conn_index, 2 requirement_id and 3 requirement_name.
                    	sText = "< requirement ";
                    	
                    	// digest only for connection types 1 and 2
                    	if(  ( AppContext.requirementDatabaseTypes[ rs.getInt( 1 ) ] == 1 ) ||
                    		 ( AppContext.requirementDatabaseTypes[ rs.getInt( 1 ) ] == 2 ) ) {

                    		// conn_index selects the entry in requirementDatabaseTypes: with
                    		// conn_index 3 and an entry of 2 the digest is written, with an entry
                    		// of 0 it is not, and an index past the array's end throws and lands
                    		// in the generic catch.
                    		sText += CUtils.getDigest( requirementDigests, rs.getInt( 2 ) ) + " ";
                    	}

                    	sText += " cId=\"" + rs.getInt( 1 ) + "\"";
                        sText += " id=\"" + rs.getInt( 2 ) + "\"";
                        sText += " name=\"" + CTextUtils.escapeAttributeString( rs.getString( 3 ) ) + "\"/>\n";
                        buffer.append( sText );
                    }
    
                    break;
    
    
               // //////////////////////////////////////////////////////////////////
                case 10:
                    CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETSPECIFICATION_TESTS..." );
                    rs = stmt.executeQuery( sQuery );

                    while( rs.next() ) {
                        // Columns are 1 test_id, 2 test_name and 3 external_id.
                        sText = "<test " + CUtils.getDigest( testDigests, rs.getInt( 1 ) );
                        sText += " id=\"" + rs.getInt( 1 ) + "\"";
                        sText += " external_id=\"" + CTextUtils.escapeAttributeString( CUtils.externalIdToString( rs.getString( 3 ) ) ) + "\"";
                        sText += " name=\"" + CTextUtils.escapeAttributeString( rs.getString( 2 ) ) + "\"/>\n";
                        buffer.append( sText );
                    }
    
                    break;
       
               // //////////////////////////////////////////////////////////////////
                case 11:
                    CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETSPECIFICATION_RELATIONSHIPS..." );
                    rs = stmt.executeQuery( sQuery );

                    while( rs.next() ) {
                        // Column 1 is the partner specification id from either branch of the
                        // union, and column 2 is its name.
                        sText = "<relationship id=\"" + rs.getInt( 1 ) + "\" name=\"" + CTextUtils.escapeAttributeString( rs.getString( 2 ) ) + "\"/>\n";
                        
                        buffer.append( sText );
                    }

                    break;
    
                // //////////////////////////////////////////////////////////////////
                case 100:

                    CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_GETATTACHMENTS..." );

                    rs = stmt.executeQuery( sQuery );

                    while ( rs.next() ) {
                        // hidden is copied as the raw column string, without escaping.
                        sText = "<attachment id=\"" + rs.getInt( 1 ) + "\" name=\"" + CTextUtils.escapeAttributeString( rs.getString( 2 ) ) + "\" hidden=\"" + rs.getString( 3 ) + "\" />\n";
                        buffer.append( sText );
                    }

                    break;

                // //////////////////////////////////////////////////////////////////
                default:
                    // Unknown ids are only traced; no query runs.
                    CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQL Function Id " + queryId + " not found !" );
                    break;
            }
    
            // Closes the result set and statement on the normal path; the finally block makes the
            // same attempt on the failure paths.
            if ( rs != null ) {
                try {
                    rs.close();
                } catch ( SQLException e ) {
                    CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage() );
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
    
            if ( stmt != null ) {
                try {
                    stmt.close();
                } catch ( SQLException e ) {
                    CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage() );
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
    
        } catch ( SQLException e ) {
            // SQL failures trace both the message and the full query text before prompting for a
            // restart.
            CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage() );
            CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + sQuery );
    
            e.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } catch ( Exception e ) {
            // Any other exception, such as a failed connection, a NumberFormatException from a
            // nested id or a bad array index in case 9, is traced as a lost connection.
            CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost" );
            
            e.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            // Close failures here are also traced and prompt for a restart.
            if ( rs != null ) {
                try {
                    rs.close();
                } catch ( SQLException e ) {
                    CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage() );
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            if ( stmt != null ) {
                try {
                    stmt.close();
                } catch ( SQLException e ) {
                    CTraceUtils.trace( (short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage() );
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
    
        buffer.append( footer );
        // The connection is returned to the factory only after the footer is appended, on both the
        // success and the failure paths.
        AppContext.connectionFactory.freeConnection( con );
    
        return buffer.toString();
    }
}
