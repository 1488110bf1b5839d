package acme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the content of an HTTP URL into a local file, using
 * java.net.HttpURLConnection, java.io.InputStream and java.io.FileOutputStream.
 **/

public class HttpDownloader {
  /**
   * Returns false on any exception; the streams are closed only on success, and a partly written
   * file can be left behind.
   */
  public boolean download(File fileToSave, String httpURL) {
    InputStream in = null;

    FileOutputStream out = null;
    int nbBytesWritten=0;

    try {
      // Create a URL for the desired page
      URL url = new URL(httpURL);

      // Read the contents of the URL and store to a local file.
      HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
      in = urlConn.getInputStream();
      out = new FileOutputStream(fileToSave);
      int token;
      // Reads and writes one byte per call with no buffering.
      while ((token = in.read()) != -1) {
        if (nbBytesWritten > 0) {
          // Prints a progress mark every 100 KiB (102400 bytes) and starts a new line every 100
          // marks, about 10 MB.
          if (nbBytesWritten % (100 * 1024) == 0) System.out.print("#");

          if (nbBytesWritten % (100 * 1024 * 100) == 0)  System.out.print("\n");
        }
        out.write(token);
        nbBytesWritten++;
      }
      
      // Close the streams
      in.close();
      out.close();
    } catch (Exception ioe) {
      System.out.println("    {http download }  error reading the file: " + ioe);
      return false;
    }
    System.out.print("\n");
    System.out.println("    {http download }  nb bytes written: " + nbBytesWritten);
    return true;
  }
}
