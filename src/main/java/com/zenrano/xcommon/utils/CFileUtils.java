/*
 * Static helpers for local files, folders, path strings and remote URLs. They read a file, URL or
 * stream into text or a list of lines, copy bytes in 1024-byte reads for downloads and file
 * copies, and walk directory trees recursively to copy, delete or search them. They also edit path
 * strings and build File objects in the system temp folder. There is no shared state: the short
 * overloads delegate to fuller ones, and copyFiles recurses into itself and calls copyFileToFile
 * for each regular file. Most failures are caught and turned into a null, empty or false result,
 * often with a printed message, while copyFiles throws IOException instead.
 */
package com.zenrano.xcommon.utils;

import com.zenrano.xcommon.CThreadOpenConnection;
import com.zenrano.xcommon.IConstantsResults;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Declares no fields and no instance methods, so every method is called statically and no instance
 * is needed.
 */
public class CFileUtils implements IConstantsResults
{

    /**
     * Reports true only for a 200 status. A redirect status, any other code, a URL that is not
     * HTTP (the cast fails) or an I/O error all give false.
     */
    public static boolean doesExist(URL url)
    {
        try
        {
          // Redirects are turned off for this connection only.
          HttpURLConnection con =  (HttpURLConnection) url.openConnection();
          // If redirects were followed, a 3xx answer would be replaced by the target's status, so
          // a moved resource could count as present; here it yields false.
          con.setInstanceFollowRedirects(false);

          // HEAD asks for headers only, so the body is never transferred.
          con.setRequestMethod("HEAD");

          return (con.getResponseCode() == HttpURLConnection.HTTP_OK);

        }
       catch (Exception e)
       {
           return false;
       }
    }

    /**
     * Reads the response with the platform default charset and appends a newline after every line,
     * so a body of lines "a" and "b" gives "a\nb\n" and an empty body gives "". Any I/O failure
     * gives null.
     */
    public static String remoteFileToString( URL url )
    {
        StringBuffer result = new StringBuffer();

        try
        {
            // Open connection
            URLConnection connection = url.openConnection();

            // Read content from server
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null)
            {
                result.append( line );
                result.append( "\n" );
            }

            reader.close();
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is a subclass of IOException, so this handler must stay before
            // the general one or it would never be reached.
            System.out.println("file not found exception: " + url);
            return null;
        }
        catch (IOException e)
        {
            System.out.println("io exception: " + url);
            return null;
        }

        return result.toString();
    }

    // This method opens the connection in a separate thread
    // and waits for it at most the given time
    public static String remoteFileToString(URL url, int time)
    {
        // Joins lines in the same way as the one-argument version, but the connection comes from a
        // CThreadOpenConnection helper, and a missing connection or any exception gives null.
        StringBuffer result = new StringBuffer();

        BufferedReader reader = null;

        // The same time value is passed twice to the helper and again to join below, so one caller
        // value governs the whole wait.
        CThreadOpenConnection threadURL = new CThreadOpenConnection(url, time, time);

        try
        {
            // Open connection
            threadURL.start();
            // join bounds how long this thread waits before it asks the helper for the connection.
            threadURL.join( time );

            URLConnection connection = threadURL.getConnection();
            // A null connection and a read failure both end in a null result, so callers cannot
            // tell the two cases apart.
            if (connection == null)
            {
                System.out.println("null connection!");
                return null;
            }

            // Read content from server
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null)
            {
                result.append( line );
                result.append( "\n" );
            }

            reader.close();
            // Clearing reader after a normal close tells the finally block not to close it again;
            // on any exception it stays non-null and finally closes it.
            reader = null;
        }
        catch (FileNotFoundException e)
        {
            System.out.println("file not found exception: " + url);
            return null;
        }
        catch (IOException e)
        {
            System.out.println("io exception: " + url);
            return null;
        }
        catch (Exception e)
        {
            // Catches every other exception, runtime ones included, so this overload returns null
            // instead of propagating them.
            System.out.println("exception: " + e.toString());
            return null;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (IOException e1)
                {
                }
            }
        }

        return result.toString();
    }


    /**
     * A null encoding makes the reader use the platform default charset.
     */
    public static String FileToString(String fileName)
    {
          return FileToString( new File(fileName), null );
    }

    public static String FileToString(String fileName, String encoding)
    {
          return FileToString( new File(fileName), encoding );
    }

    public static String FileToString( File file )
    {
        return FileToString( file, null );
    }

    /**
     * Unlike the URL readers, this removes the final newline. A file with lines "a" and "b" gives
     * "a\nb" whatever line endings it used, because readLine accepts \n, \r and \r\n. An empty
     * file gives "". A null file gives "", but a missing or unreadable file gives null, so callers
     * must handle both.
     */
    public static String FileToString( File file, String encxoding )
    {
        // check if input is valid and present
        if ( file == null )
        {
            System.err.println("no file has been provided");
            return "";
        }

        StringBuffer result = new StringBuffer();

        BufferedReader reader = null;

        // An unknown encoding name raises UnsupportedEncodingException, which is an IOException,
        // so it ends in the io exception branch with a null result.
        try
        {
            // Read content from file
            if (encxoding != null)
                reader = new BufferedReader(new InputStreamReader(new FileInputStream (file), encxoding));
            else
                reader = new BufferedReader(new InputStreamReader(new FileInputStream (file)));

            String line;
            while ((line = reader.readLine()) != null)
            {
                result.append( line );
                result.append( "\n" );
            }

            // remove the last extra line feed
            if (result.length()-1 >= 0)
                result.deleteCharAt( result.length()-1 );

            // close the reader
            reader.close();
        }
        catch (FileNotFoundException e)
        {
            System.err.println("file not found exception: " + file.getName() );
            return null;
        }
        catch (IOException e)
        {
            System.err.println("io exception: " + file.getName() );
            return null;
        }

        return result.toString();
    }

    public static Vector FileToLineArray( File file )
    {
        return FileToLineArray( file, null );
    }

    /**
     * Returns one String per line with the terminators removed, so a trailing newline adds no
     * empty last element. A null file gives an empty Vector, while an open or read failure gives
     * null.
     */
    public static Vector FileToLineArray( File file, String encoding )
    {
        // check if input is valid and present
        if ( file == null )
        {
            System.err.println("no file has been provided");
            return new Vector();
        }

        // Raw Vector; every element added is a String from readLine.
        Vector result = new Vector();

        BufferedReader reader = null;

        try
        {
            // Read content from file
            if (encoding != null)
                reader = new BufferedReader(new InputStreamReader(new FileInputStream (file), encoding));
            else
                reader = new BufferedReader(new InputStreamReader(new FileInputStream (file)));

            String line;
            while ((line = reader.readLine()) != null)
            {
                result.add( line );
            }

            // close the reader
            reader.close();
        }
        catch (FileNotFoundException e)
        {
            System.err.println("file not found exception: " + file.getName() );
            return null;
        }
        catch (IOException e)
        {
            System.err.println("io exception: " + file.getName() );
            return null;
        }

        return result;
    }

    /**
     * Reads the whole file in one readFully call into a buffer sized from file.length(), then
     * decodes it with the platform default charset. Line endings are kept exactly as they are,
     * unlike FileToString. On any IOException, including a missing file, the stack trace is
     * printed and "" is returned.
     */
    public static String FileToStringInline( File file )
    {
        String sFile = "";

        try
        {
           DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
           byte[] buf = new byte[(int)file.length()];  // create a buffer to hold the file
           in.readFully(buf); // read it in

           in.close();
           sFile = new String( buf );
        }
        catch (IOException e)
        {
           e.printStackTrace();
        }

        return  sFile;
     }

    /**
     * Copies the URL's stream into localFile and returns true after both streams are closed. Any
     * IOException gives false. localFile is opened before the URL, so it is created or truncated
     * even when the URL then fails to open.
     */
    public static boolean downloadFile(URL url, File localFile)
    {
        System.out.println("downloading file from URL " + url + " to local file " + localFile);

        int count = 0;
        OutputStream os = null;
        InputStream is = null;

        try
        {
        os = new FileOutputStream(localFile);

         //now attempt to open a connection to the URL
         is = url.openStream();

         byte[] buffer = new byte[1024];
         int length = -1;

         System.out.print("#");

         //write bytes to the output stream
         while ( (length = is.read(buffer)) > 0)
         {
            // count holds the number of reads done so far, not bytes. The count>0 guard stops read
            // 0, which is divisible by 100, from adding a second mark after the one printed before
            // the loop. At counts 100, 200 and so on a '#' is printed, and at 10000 both a '#' and
            // a newline.
            if (count>0)
            {
                if ((count % 100) == 0)
                {
                    System.out.print("#");
                }

                if ((count % 10000) == 0)
                {
                             System.out.print("\n");
                }
            }
            os.write(buffer, 0, length);
            count++;
         }

         //close the streams
         is.close();
         os.close();
         System.out.print("\n");
         return true;
        }
        catch (IOException e)
        {
        System.out.println("IOException: Couldn't download file!");

        // Closes whichever streams were opened; any error while closing is ignored, so the method
        // still returns false.
        try
        {
            if (is != null)
            {
                is.close();
            }

            if (os != null)
            {
                os.close();
            }
        }
        catch (IOException io)
        {
            //Ignore IO exception
        }

        return false;
        }
    }


  /**
   * Both patterns match a whole name of any characters other than line breaks, so in practice
   * every directory and file under source is copied.
   */
  public static void copyFiles( File source, File destination, boolean verbose ) throws IOException
  {
      copyFiles( source, destination, "^.*$", "^.*$", verbose  );
  }

  /**
   * Each directory, the top-level source included, is entered only if its whole name matches
   * onlyDirsWithThisPattern, because Pattern.matches requires a full match. A matching directory
   * is created at destination with mkdirs and each child is copied under the same name. A
   * directory that does not match is skipped with everything below it, and no error is raised.
   * Each file is copied only if its whole name matches onlyFilesWithThisPattern. A null pattern
   * turns that filter off. An invalid pattern throws PatternSyntaxException.
   */
  public static void copyFiles( File source, File destination, String onlyDirsWithThisPattern, String onlyFilesWithThisPattern, boolean verbose ) throws IOException
  {
      if (!source.exists() )
      {
          System.out.println("source " + source + " does not exist!!!");

          // throws exception
          throw new IOException("copyFiles: Can not find source: " + source.getAbsolutePath() + ".");
      }
      else if (!source.canRead() )
      {
            System.out.println("destination " + destination + " does not exist!!!");

            // throws exception
            throw new IOException("copyFiles: No right to source: " + source.getAbsolutePath() + ".");
      }

      // if the source is a directory
      if (source.isDirectory())
      {
          // Example: with "^src$", a root named "project" copies nothing at all, while a root
          // named "src" is copied in full, subject to the file pattern.
          if ( onlyDirsWithThisPattern != null)
          {
              // if you find a directory that matches the pattern you specified, you have to copy it and all its children
              // otherwise, you don't have to copy it
              if (Pattern.matches(onlyDirsWithThisPattern, source.getName()) == true)
              {
                  // it needs to be created if it is not there yet
                  if (!destination.exists() && !destination.mkdirs())
                  {
                      // throws exception
                      throw new IOException("could not create directory: " + destination.getAbsolutePath() + ".");
                  }

                  // List all the directory contents
                  String files[] = source.list();

                  // copy each file from source to destination
                  for (int i = 0; i < files.length; i++)
                  {
                      // construct the src and dest file stuctures
                      File srcFile = new File(source, files[i]);
                      // Every destination child is named after its source child, so the layout
                      // under destination mirrors the layout under source.
                      File destFile = new File(destination, files[i]);

                      // recursively copy
                      copyFiles( srcFile, destFile, onlyDirsWithThisPattern, onlyFilesWithThisPattern, verbose );
                  }
              }
          }
          else
          {
              // it needs to be created if it is not there yet
              if (!destination.exists() && !destination.mkdirs())
              {
                  // throws exception
                  throw new IOException("could not create direcotry: " + destination.getAbsolutePath() + ".");
              }

              // List all the directory contents
              String files[] = source.list();

              // copy each file from source to destination
              for (int i = 0; i < files.length; i++)
              {
                  // construct the src and dest file stuctures
                  File srcFile = new File(source, files[i]);
                  File destFile = new File(destination, files[i]);

                  // recursively copy
                  copyFiles( srcFile, destFile, onlyDirsWithThisPattern, onlyFilesWithThisPattern, verbose );
              }
          }
      }
      else
      {
          // if a file pattern have been specified
          if ( onlyFilesWithThisPattern != null)
          {
                // if the file matches the pattern you specified, you have to copy it to its destination
                if (Pattern.matches(onlyFilesWithThisPattern, source.getName()) == true)
                {
                    // copyFileToFile signals failure only by returning false. Turning that into an
                    // IOException here makes it propagate through every level of recursion, so
                    // copying stops at the first failed file and files already copied stay in
                    // place.
                    if(!copyFileToFile(source, destination, verbose) )
                  {
                        // throws exception
                        throw new IOException("couldn't copy file: " + source.getAbsolutePath() + "to" + destination.getAbsolutePath());
                  }
                }
          }
          else
          {
              // no file pattern specified, just copy the file to its destination
              if(!copyFileToFile(source, destination, verbose) )
                {
                      // throws exception
                      throw new IOException("couldn't copy file: " + source.getAbsolutePath() + "to" + destination.getAbsolutePath());
                }
          }
      }
   }

  /**
   * Overwrites destination, and returns false with no message on any exception. The parent folder
   * of destination must already exist, because FileOutputStream does not create folders; copyFiles
   * creates it in the directory branch before it recurses.
   */
  public static boolean copyFileToFile( File source, File destination, boolean verbose )
  {
      int count = 0;

      try
      {
         InputStream in = new FileInputStream( source );
         OutputStream out = new FileOutputStream( destination );

         byte[] buffer = new byte[1024];
         int length = -1;

         if (verbose)
         {
             System.out.print("#");
         }

         //write bytes to the output stream
         while ( (length = in.read(buffer)) > 0)
         {
            if (verbose)
            {
                if (count>0)
                {
                    if ((count % 100) == 0)
                        System.out.print("#");

                    if ((count % 10000) == 0)
                                 System.out.print("\n");
                }
            }

            out.write(buffer, 0, length);
            count++;
         }

         in.close();
         out.close();

         if (verbose)
         {
             System.out.print("\n");
             // The figure printed is the number of reads times 1024, so a 2500-byte file takes
             // three reads and prints 3072.
             System.out.println("nb bytes written: " + (count * 1024));
         }

      }
      catch( Exception e )
      {
          return false;
      }

      return true;
  }


 // deletes the file, or the directory with all files and subdirectories under it
 public static boolean deleteFile(File dir)
 {
     // Deletes depth-first, so every child is removed before the directory that holds it. The
     // first child that cannot be deleted stops the walk with false, and deletions already done
     // stay done. A directory path returns true even if the directory itself remains. A plain path
     // returns File.delete's result, so a path that does not exist gives false.
     if (dir != null)
     {
         if (dir.isDirectory())
         {
           String[] children = dir.list();
           // list() returns null if the directory cannot be listed; the loop is then skipped and
           // the directory delete is still attempted.
           if (children != null)
           {
               for (int i=0; i<children.length; i++)
               {
                   boolean success = deleteFile(new File(dir, children[i]));

                   if (!success)
                   {
                       return false;
                   }
               }
           }
               // The directory is now empty so delete it (the result is not tested)
               dir.delete();
               return true;
           }

           // If there is a file...
           return dir.delete();
         }
         else
         {
             // nothing to delete counts as success
             System.out.println("nothing to delete");
             return true;
         }
     }

  // deletes all files and subdirectories under dir
  public static boolean emptyFolder(File dir)
  {
      // Removes every child through deleteFile but keeps dir itself. It stops with false at the
      // first child that fails. A path that is not a directory, including one that does not exist,
      // gives false.
      if (dir.isDirectory())
      {
        String[] children = dir.list();

          for (int i=0; i<children.length; i++)
          {
              boolean success = deleteFile(new File(dir, children[i]));
              if (!success)
              {
                  return false;
              }
          }

              // The directory is now empty so return true (success)
              return true;
          }

          // If there is anything else then return false
          return false;
  }

  /**
   * make a new directory
   */
  public static boolean mkDir(File dir)
  {
    //If the file already exists and is a directory, it's ok.
    if (dir.exists() && dir.isDirectory())
    {
       System.out.println("folder already exists! it's not needed to create it");
       return true;
    }
    else
    {
        // A regular file in the way is removed first, and the result of that delete is not
        // checked. If the file is still there, mkdirs returns false because the path is taken.
        if (dir.exists() && !dir.isDirectory())
           {
          // There is another file with the same name.
           System.out.println("a file with that name already exists! deleting it...");
           deleteFile(dir);
        }

        System.out.println("creating new folder " + dir.getAbsolutePath() + "...");

        //Otherwise create the directory.
       try
       {
           // mkdirs also creates any missing parent folders, and returns false if the folder could
           // not be created.
           boolean result = dir.mkdirs();
           return result;
       }
       catch(Exception e)
       {
           //If there were a problem creating the directory
           e.printStackTrace();
           return false;
       }
    }
  }

  /**
   * Deletes the folder tree and then recreates the folder empty, with any missing parents. The
   * results of both steps are ignored, so callers that need an empty folder must check it
   * themselves.
   */
  public static void deleteAndTouchFolder( File folder )
  {
      if (folder.exists())
      {
          System.out.println("deleting existing folder " + folder.getAbsolutePath() +"...");
      }

      deleteFile( folder );

      try
      {
          folder.mkdirs();
      }
      catch (Exception e)
      {
          System.err.println("Could not create folder \"" + folder.getAbsolutePath() + "\"...");
      }
  }

  /**
   * Deletes whatever is at the path, creates any missing parent folders, then calls createNewFile
   * to make a zero-length file. The boolean results of these steps are ignored; only an
   * IOException from createNewFile is reported.
   */
  public static void deleteAndTouchFile( File file )
  {
      if (file.exists())
      {
          System.out.println("deleting existing file " + file.getAbsolutePath() +"...");
          deleteFile( file );
      }

      System.out.println("ensuring all the intermediate folders are created...");

      // if needed, create the intermediate folders
      if (file.getParentFile() != null)
          file.getParentFile().mkdirs();

      try
      {
          System.err.println("creating new file " + file.getAbsolutePath() +"...");
          file.createNewFile();
      }
      catch (IOException e)
      {
          System.err.println("Could not create file \"" + file.getAbsolutePath() + "\"...");
      }
  }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Methods related to path separators on windows and unix systems, etc...
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Takes a String and returns it quoted according to the current os.
   */
  public static String quoteFilePath( String _path )
  {
      // Example: "/tmp/a b" becomes "'/tmp/a b'" when os.name does not start with Windows, and is
      // wrapped in double quotes on Windows. Quote characters inside the path are left as they
      // are.
      if (_path==null)
          return _path;

      if (System.getProperty("os.name").startsWith("Windows") == true)
      {
          StringBuffer buffer = new StringBuffer();
          buffer.append( "\"");
          buffer.append( _path );
          buffer.append( "\"");
          return buffer.toString();
      }
      else
      {
          StringBuffer buffer = new StringBuffer();
          buffer.append( "\'");
          buffer.append( _path );
          buffer.append( "\'");
          return buffer.toString();
      }
  }

  /**
   * Takes a string representing a path and should rturn it with the path separator specified
   * from the current os.
   */
  public static String getFilePathWithValidSeparator( String _path )
  {
        // should ensure that all separators use the right format
        if (_path==null)
            return _path;

        // The platform is checked through os.name on every call. "a/b\c" becomes "a\b\c" on
        // Windows and "a/b/c" on any other system.
        if (System.getProperty("os.name").startsWith("Windows") == true)
        {
            return replaceSlashByBackslash(_path);
        }
        else
        {
            return replaceBackslashBySlash(_path);
        }
  }

  public static String replaceSlashByBackslash( String _path )
  {
      if (_path==null)
          return _path;

      // The pattern uses a regex hexadecimal escape. The replacement is written with a doubled
      // backslash because replaceAll treats a single backslash as an escape; this Java literal
      // holds two characters that emit one backslash.
      return _path.replaceAll( "\\x2f", "\\\\" );
   }

  public static String replaceBackslashBySlash( String _path )
  {
      if (_path==null)
          return _path;

      // No escaping is needed here, since a slash has no special meaning in a replacement string.
      return _path.replaceAll( "\\x5c", "/" );
  }

  public static String removeEndingSlashOrBackslashInPath( String _path )
  {
        // Removes only one trailing separator, so "a//" becomes "a/" and "/" becomes "". A null
        // path throws NullPointerException.
        if ((_path.endsWith("/") == true) || (_path.endsWith("\\") == true))
        {
            return _path.substring(0, _path.length()-1);
        }

        return _path;
  }

  public static String getExtension(File f)
  {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // The bounds reject a dot at index 0 or at the last position, so ".bashrc", "file." and a
        // name with no dot all give null. "Archive.TAR.GZ" gives "gz", because the last dot is
        // used and the result is lowercased.
        if (i > 0 &&  i < s.length() - 1)
        {
            ext = s.substring(i+1).toLowerCase();
        }

        return ext;
    }

  public static String getExtension(String s)
  {
        String ext = null;
        // The same rule is applied to the whole string, so a dot in a folder name counts:
        // "dir.v2/readme" gives "v2/readme".
        int i = s.lastIndexOf('.');

        if (i > 0 &&  i < s.length() - 1)
        {
            ext = s.substring(i+1).toLowerCase();
        }

        return ext;
    }

  public static String getBasename( File file )
  {
        String name = null;
        String filename = file.getName();
        // Uses the same dot rule as getExtension, so it returns null rather than the name when
        // there is no usable extension. "notes" and ".profile" give null, and "a.b.txt" gives
        // "a.b".
        int i = filename.lastIndexOf('.');

        if (i > 0 &&  i < filename.length() - 1)
        {
            name = filename.substring(0, i);
        }

        return name;
        }

  public static String getParentPath( String fileName, char separator)
  {
        String parentPath = "";
        // Splits at the last separator, but returns "" when there is none, when it is the first
        // character, or when it is the last. With '/', "a/b/c" gives "a/b", while "/c" and "a/b/"
        // both give "".
        int i = fileName.lastIndexOf(separator);

        if (i > 0 &&  i < fileName.length() - 1)
        {
            parentPath = fileName.substring(0, i);
        }

        return parentPath;
    }

  public static String getFilenameOutOfAPath( String fileName, char separator)
  {
        String filename = null;
        // Uses the same bounds as getParentPath but returns null instead of "". "a/b/c" gives "c",
        // and a bare "c" with no separator gives null.
        int i = fileName.lastIndexOf(separator);

        if (i > 0 &&  i < fileName.length() - 1)
        {
            filename = fileName.substring(i+1, fileName.length() );
        }

        return filename;
    }


////////////////////////////////////////////////////////////////////////
//
// Reading and writing to DataInputStream and output streams
//
////////////////////////////////////////////////////////////////////////

public static String streamToString( InputStream in )
{
    // Decodes as UTF-8 and falls back to the platform charset only if the UTF-8 reader cannot be
    // built. Every line gets a trailing "\n", so terminators are normalised and non-empty input
    // always ends with a newline. On success the caller's stream is closed through the reader, and
    // any read error gives null.
    BufferedReader reader = null;

    try
    {
        reader = new BufferedReader(new InputStreamReader(in, "UTF-8" ) );
    }
    catch( Exception e1 )
    {
        reader = new BufferedReader(new InputStreamReader(in));
    }

    // read the stream in and write it to a string

    StringBuffer outputStringBuffer = new StringBuffer();

    String line;
    try
    {
        while ((line = reader.readLine()) != null)
        {
            outputStringBuffer.append( line );
            outputStringBuffer.append( "\n" );
        }

        reader.close();
    }
    catch (IOException e)
    {
        return null;
    }

    return outputStringBuffer.toString();
}

public static boolean streamToFile( InputStream in, File file )
{
    // Copies in 1024-byte reads and prints one '#' per read. Both streams are closed here, so the
    // caller's input stream cannot be reused afterwards. On both paths the streams are closed once
    // in the try or catch and again in finally, so that second close must be harmless.
    OutputStream out = null;

    try
    {
        out = new FileOutputStream(file);

        byte[] buffer = new byte[1024];
        int length = -1;

        //write bytes to the output stream
        while ( (length = in.read(buffer)) > 0)
        {
            System.out.print("#");
            out.write(buffer, 0, length);
        }

    System.out.println("");

    out.flush();
    out.close();
    in.close();

    } catch (IOException e)
    {
        try
        {
                if (out != null)
                    out.close();
                in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
    }
       finally
    {
        try
        {
                if (out != null)
                    out.close();
                in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
    }

    return true;
}

    /*
     *  This function computes a non existing folder name. This name is build on the basis of a folder
     */
    public static File computeNewFolderName( File originalFolder  )
    {
        // Checks the folder's own name, then "name (1)" up to "name (98)", and returns the first
        // path under the same parent that does not exist. If all 99 names are taken, the original
        // folder is returned. Example: if "out" and "out (1)" exist, "out (2)" is returned. The
        // folder is not created here.
        String baseFolderName = originalFolder.getName();

        String potentialNewName = baseFolderName;

        for (int i=1; i<100; i++)
        {
            // build the potential file
            File potentialNewNameFile = new File(originalFolder.getParentFile().getAbsolutePath() + "/" + potentialNewName);

            // is it free
            if (!potentialNewNameFile.exists())
            {
                return potentialNewNameFile;
            }

            potentialNewName = baseFolderName + " (" + i + ")";
        }

        return originalFolder;
    }

    public static File createTmpRandomFile( String header )
    {
          // Only builds a File object in java.io.tmpdir; nothing is created on disk.
          System.out.println("Creating random file...");

        // gets the temp folder file
        String tmpFolderStr = System.getProperty("java.io.tmpdir");

        // Math.random() is in [0,1), so the rounded suffix is a non-negative whole number no
        // larger than the constant. Two calls can produce the same suffix, and nothing checks
        // whether that file already exists.
        long uuid = Math.round(Math.random() * 2147483647);

        // gets the file name
        String filename = tmpFolderStr + "/" + header + uuid;
        // The path is joined with '/', which java.io.File also accepts as a separator on Windows.
        File out = new File( filename );

        return out;
    }

    public static File createTmpRandomFile( String header, String extension )
    {
          System.out.println("Creating random file with an extension ." + extension + "..." );

        // gets the temp folder file
        String tmpFolderStr = System.getProperty("java.io.tmpdir");

        long uuid = Math.round(Math.random() * 2147483647);

        // gets the file name
        String filename = tmpFolderStr + "/" + header + uuid+ "." + extension;
        File out = new File( filename );

        return out;
    }

    /**
     * Uses the same temp-folder rule with a name chosen by the caller, so repeated calls with one
     * name give the same path. The file is not created.
     */
    public static File createTmpFile( String filename )
    {
          System.out.println("Creating file " + filename + " in temp folder...");

        // gets the temp folder file
        String tmpFolderStr = System.getProperty("java.io.tmpdir");

        // gets the file name
        String filenameWithPath = tmpFolderStr + "/" + filename;

        File out = new File( filenameWithPath );

        return out;
    }

    public static File search(File file, String fileNameToSearch)
    {
           // Searches depth-first in listFiles order and returns the first non-directory whose
           // name equals fileNameToSearch exactly, case included. A directory never matches
           // itself, and a directory whose listing is null is treated as empty.
           if (file.isDirectory())
        {
            File[] childs = file.listFiles();

            if (childs != null)
            {
                for (File child : childs)
                {
                       File foundFile = search(child, fileNameToSearch);
                       if (foundFile !=null)
                       {
                           return foundFile;
                       }
                }
            }
            return null;
        }
        else
        {
            if (fileNameToSearch.equals(file.getName()) == true)
            {
                return file;
            }
            return null;
        }
    }

    public static File search(File file, String fileNameToSearch, String parentName)
    {
           // Uses the same walk, but a match also needs the file's parent folder to be named
           // parentName. A progress line is printed for each directory visited.
           if (file.isDirectory())
        {
            System.out.println("searching from " + file.getAbsolutePath() + "...");
            File[] childs = file.listFiles();

            if (childs != null)
            {
                for (File child : childs)
                {
                       File foundFile = search(child, fileNameToSearch, parentName);
                       if (foundFile !=null)
                       {
                           return foundFile;
                       }
                }
            }
            return null;
        }
        else
        {
            if ((fileNameToSearch.equals(file.getName()) == true) && (file.getParentFile().getName().equals(parentName) == true))
            {
                return file;
            }
            return null;
        }
    }

}
