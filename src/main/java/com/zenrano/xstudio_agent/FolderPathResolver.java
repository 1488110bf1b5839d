/*
 * Builds slash-separated folder paths from a cache of folders keyed by id, filled from the REST
 * folder tree. loadFolders parses the returned JSON, expects an objects object holding an object
 * entry that converts to an array, and stores each folder's parent id and name under its own id.
 * getFolderPath starts from a folder's own name and walks up through parent ids, prepending each
 * ancestor's name until it meets a parent named na, a folder listed as its own parent, or an id
 * missing from the cache. The cache is one static map that loadFolders only adds to.
 */
package com.zenrano.xstudio_agent;

import acme.AppSettings;
import acme.XStudioRestApi;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.descriptor.CIdAndNameDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderPathResolver implements IConstants, AgentCallbacks
{
  /**
   * Keys are folder ids (autoboxed Integer); each value keeps the parent id in its id field and
   * the folder's own name in name.
   */
  public static HashMap folderCache = new HashMap();

  public static void loadFolders()
  {
    String folderStructure = XStudioRestApi.getFolderTreeStructure();
    try
    {
      JSONObject obj = new JSONObject( folderStructure );
      Object objectsObject = obj.get( "objects" );

      // If objects is not a JSON object the cache is left as it was; a missing objects key makes
      // get throw JSONException, which is logged below.
      if ( !(objectsObject instanceof JSONObject) )
      {
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "'objects' does not exist" );
        return;
      }
      else
      {
        Object obj2 = ((JSONObject) objectsObject).get( "object" );
        JSONArray folders = CConversionUtils.jsonConvertToArrayIfNeeded(obj2);
        if ( folders == null )
        {
          CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "'object array' does not exist" );
        }
        else
        {
          // Each entry needs integer id and parentId and a string name; a bad entry throws, ending
          // the loop with the earlier entries already cached.
          for ( int i = 0; i < folders.length(); i++ )
          {
            JSONObject folder = folders.getJSONObject( i );
            int id = folder.getInt( "id" );
            int parentId = folder.getInt( "parentId" );
            String name = folder.getString( "name" );
            // A repeated id replaces the entry stored before it.
            folderCache.put( id, new CIdAndNameDescriptor(parentId, name) );
          }
        }
      }
    }
    catch ( JSONException je )
    {
      CTraceUtils.trace( (short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "JSONException occured!" );
    }
    catch ( Exception e )
    {
      CTraceUtils.trace( (short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "Exception occured!" );
    }

    CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "hashMapFolders = " + folderCache );
  }

  /**
   * creates the path (relative to the root) as string for the given folderId
   *
   * @param folderId id of folder to return the path for
   *
   * @return the path
   */
  public static String getFolderPath( int folderId )
  {
    // Example: with 5 holding (parent 3, c), 3 holding (parent 1, b) and 1 holding (parent 0, na),
    // the path starts as c, gains b/ to give b/c, then stops when the next parent is named na,
    // returning b/c.
    StringBuffer sbPath = new StringBuffer();
    // check cache
    if ( folderCache == null )
    {
      // Loading happens only when the map is null; an empty map is used as it is, so loadFolders
      // must run first for any path to be found.
      loadFolders();
    }

    int folderIdToCheck;
    // check parameter; is it in referencedFolders list?
    try
    {
      // The requested folder's own name is the last segment; an id not in the cache makes get
      // return null and the name access throw, so the empty path is returned.
      sbPath.append( ((CIdAndNameDescriptor) folderCache.get( folderId )).name );
      folderIdToCheck = folderId;
    }
    catch ( Exception e )
    {
      CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "folderId " + folderId + " not in referenced folders: " + folderCache );
      CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning path 0 = " + sbPath.toString() );
      return sbPath.toString();
    }

    while ( true )
    {
      CIdAndNameDescriptor descriptor = (CIdAndNameDescriptor) folderCache.get( folderIdToCheck );
      if ( descriptor == null )
      {
        break;
      }
      // descriptor.id is the parent id, so this reads the parent's name. A parent that is missing
      // from the cache stops the walk here.
      CIdAndNameDescriptor parentDescriptor = (CIdAndNameDescriptor) folderCache.get( descriptor.id );
      if ( parentDescriptor == null )
      {
        break;
      }
      String folderName = parentDescriptor.name;
      // A parent named na ends the walk without being added, and so does a folder whose parent id
      // is its own id, which stops the loop on that self-reference.
      if ( folderName.equals( "na" ) ||
              (( folderIdToCheck == descriptor.id )) )
      {
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning path 1 = " + sbPath.toString() );
        return sbPath.toString();
      }
      sbPath.insert( 0, folderName + "/" );

      folderIdToCheck = descriptor.id;
    }

    // Reached when a folder or its parent is missing from the cache; the path holds the names
    // gathered up to that point.
    CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning path 2 = " + sbPath.toString() );
    return sbPath.toString();
  }
}
