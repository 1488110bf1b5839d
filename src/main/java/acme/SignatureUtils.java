/*
 * Creates signature records for an object described by a table of Short-keyed strings. Both
 * signing versions join a version digit, the table values in the fixed key order 1, 2, 3, 4, 6, 7,
 * 8, 5, 9 and a blob segment, all with the same separator. They then encode or encrypt that
 * digest, write it to temporary files and pass those files with selected table values to the
 * inserter service. The two getDigest methods rebuild the version 1 and version 2 digest strings
 * with the same layout, without writing anything.
 */
package acme;

import com.zenrano.xcommon.CFileWriter;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class SignatureUtils implements ImportTask, IConstants {

   /**
    * Signing defaults to version 2.
    */
   public static void signObject(Hashtable lookupTable, File blobFile, String signatureReason, String signerDetails) {
      signObjectWithVersion(lookupTable, blobFile, (short) 2, signatureReason, signerDetails);
   }

   public static void signObjectWithVersion(Hashtable lookupTable, File blobFile, short signatureVersion, String signatureReason,
                                            String signerDetails) {

      // Versions other than 1 and 2 only print a message; no signature is created and the caller
      // gets no indication.
      if (signatureVersion == 1) {
         signObjectV1(lookupTable, blobFile, signatureReason, signerDetails);
      } else if (signatureVersion == 2) {
         signObjectV2(lookupTable, blobFile, signatureReason, signerDetails);
      } else {
         System.err.println("Unsupported signature version!");
      }
   }

   public static void signObjectV1(Hashtable lookupTable, File blobFile, String signatureReason, String signerDetails) {

      logTable("signObject", lookupTable);

      // Segments follow key order 1, 2, 3, 4, 6, 7, 8, 5, 9, not numeric order; changing this
      // order or the separator changes every digest, so it must stay in step with
      // getDigestFromFile. A missing key yields null, which StringBuffer appends as the text null,
      // and a non-String value throws ClassCastException.
      StringBuffer digest = new StringBuffer();

      digest.append(1);
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 1)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 2)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 3)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 4)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 6)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 7)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 8)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 5)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 9)));

      // The separator is appended in both branches, so the digest always has eleven segments and
      // an absent blob leaves the last one empty.
      if (blobFile != null) {
         digest.append("{{xss}}");
         digest.append(CFileUtils.FileToString(blobFile));
      } else {
         digest.append("{{xss}}");
         digest.append("");
      }

      // This encoded digest is what the record stores as the value to sign; getDigestFromFile
      // builds it the same way.
      String resultToSign = CConversionUtils.byteArrayToByteArrayString(Base64Codec.encode(digest.toString()));

      // The temporary file holds the encrypted form of the same digest; deleteAndTouchFile leaves
      // it existing and empty before the bytes are written.
      File tmpFileEnc = CFileUtils.createTmpRandomFile(".xstudio_crpt_", "dat");
      CFileUtils.deleteAndTouchFile(tmpFileEnc);
      try {
         org.apache.commons.io.FileUtils.writeByteArrayToFile(tmpFileEnc, Base64Codec.encrypt(digest.toString()));
      } catch (IOException e) {
         // On a write failure the temporary file is removed and the method returns before any
         // signature or change entry is created.
         System.err.println("Error: Couldn't write the encrypted signature data!");
         CFileUtils.deleteFile(tmpFileEnc);
         return;
      }

      // One timestamp is taken and reused for both the signature and the change entry so the two
      // match.
      Calendar ccal = CCalendarUtils.getTimezonedInstance();

      // Key 3 enters the digest but is not passed on separately; the blob file itself is handed
      // over here.
      ServiceLocator.getInserter().createSignature((short) 1,
                                                          (String) lookupTable.get(Short.valueOf((short) 1)),
                                                          (String) lookupTable.get(Short.valueOf((short) 2)),
                                                          CCalendarUtils.calendarToString(ccal),
                                                          signatureReason,
                                                          signerDetails,
                                                          (String) lookupTable.get(Short.valueOf((short) 4)),
                                                          (String) lookupTable.get(Short.valueOf((short) 9)),
                                                          blobFile,
                                                          (String) lookupTable.get(Short.valueOf((short) 5)),
                                                          (String) lookupTable.get(Short.valueOf((short) 6)),
                                                          (String) lookupTable.get(Short.valueOf((short) 7)),
                                                          (String) lookupTable.get(Short.valueOf((short) 8)),
                                                          resultToSign,
                                                          tmpFileEnc);

      // The temporary file is deleted only after the inserter has received it.
      CFileUtils.deleteFile(tmpFileEnc);

      // Records a change entry for the signed object from keys 1 and 2, with the fixed code 96 and
      // an empty note.
      ServiceLocator.getInserter().insertChange((String) lookupTable.get(Short.valueOf((short) 1)),
                                                          (String) lookupTable.get(Short.valueOf((short) 2)),
                                                          CCalendarUtils.calendarToString(ccal),
                                                          "" + AppContext.currentUserId,
                                                          "96",
                                                          "");

   }

   /**
    * Differs from version 1 in the blob segment, which is built from the file's raw bytes rather
    * than its text, and in passing the twice-encoded encrypted digest as the signed data; no
    * change entry is recorded here.
    */
   public static void signObjectV2(Hashtable lookupTable, File blobFile, String signatureReason, String signerDetails) {
      System.err.println("- - - - - - - signObject_version2");
      logTable("signObject", lookupTable);

      StringBuffer digest = new StringBuffer();

      digest.append(2);
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 1)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 2)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 3)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 4)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 6)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 7)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 8)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 5)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 9)));

      String stringBlob = null;
      String blobEnc = null;
      if (blobFile != null) {
         byte[] pixelsOriginal = null;
         byte[] pixelsToken64 = null;
         try {
            // If the blob cannot be read, the method returns before any temporary file exists, so
            // there is nothing to delete.
            pixelsOriginal = FileUtils.readFileToByteArray(blobFile);
         } catch (IOException e) {
            System.err.println("- - - - - - - coudn't read blob token!!!");
            return;
         }
         // Raw bytes become a string, that string is encoded, and the result becomes a string
         // again; blobEnc is both the last digest segment and the content of the blob temporary
         // file.
         stringBlob = CConversionUtils.byteArrayToByteArrayString(pixelsOriginal);
         pixelsToken64 = Base64Codec.encode(stringBlob);
         blobEnc = CConversionUtils.byteArrayToByteArrayString(pixelsToken64);

         digest.append("{{xss}}");
         digest.append(blobEnc);
      } else {
         digest.append("{{xss}}");
         digest.append("");
      }

      // The whole digest is encrypted first; the string form of those bytes goes into the data
      // file, and that string encoded once more becomes the value passed as signed data.
      byte[] dataToEnc = Base64Codec.encrypt(digest.toString());
      String dataToEncString64 = CConversionUtils.byteArrayToByteArrayString(dataToEnc);
      String dataEnc64 = CConversionUtils.byteArrayToByteArrayString(Base64Codec.encode(dataToEncString64));

      /**
       * save blob stream to file
       */
      File tmpFileBlobEnc = null;
      // Without a blob, no blob file is created and null is passed to the inserter in its place.
      if (blobEnc != null) {
         tmpFileBlobEnc = CFileUtils.createTmpRandomFile(".xstudio_crptb_", "dat");
         CFileUtils.deleteAndTouchFile(tmpFileBlobEnc);
         CFileWriter.write(tmpFileBlobEnc, blobEnc);

      }

      /**
       * save data in a file
       */
      File tmpFileDataEnc = null;
      try {
         tmpFileDataEnc = CFileUtils.createTmpRandomFile(".xstudio_crpts_", "dat");
         CFileUtils.deleteAndTouchFile(tmpFileDataEnc);
         CFileWriter.write(tmpFileDataEnc, dataToEncString64);
      } catch (Exception e) {
         // Any failure while creating or writing the data file removes whichever temporary files
         // already exist and returns without a signature.
         System.err.println("Error: Couldn't encrypt the blob token!");
         if (tmpFileBlobEnc != null && tmpFileBlobEnc.exists()) {
            CFileUtils.deleteFile(tmpFileBlobEnc);
         }
         if (tmpFileDataEnc != null && tmpFileDataEnc.exists()) {
            CFileUtils.deleteFile(tmpFileDataEnc);
         }
         return;
      }

      Calendar ccal = CCalendarUtils.getTimezonedInstance();

      ServiceLocator.getInserter().createSignatureEncoded((short) 2,
                                                          (String) lookupTable.get(Short.valueOf((short) 1)),
                                                          (String) lookupTable.get(Short.valueOf((short) 2)),
                                                          CCalendarUtils.calendarToString(ccal),
                                                          signatureReason,
                                                          signerDetails,
                                                          (String) lookupTable.get(Short.valueOf((short) 4)),
                                                          (String) lookupTable.get(Short.valueOf((short) 9)),
                                                          tmpFileBlobEnc,
                                                          (String) lookupTable.get(Short.valueOf((short) 5)),
                                                          (String) lookupTable.get(Short.valueOf((short) 6)),
                                                          (String) lookupTable.get(Short.valueOf((short) 7)),
                                                          (String) lookupTable.get(Short.valueOf((short) 8)),
                                                          dataEnc64,
                                                          tmpFileDataEnc);

      // The existence checks let this cleanup run whether or not a blob file was created.
      if (tmpFileBlobEnc != null && tmpFileBlobEnc.exists()) {
         CFileUtils.deleteFile(tmpFileBlobEnc);
      }
      if (tmpFileDataEnc != null && tmpFileDataEnc.exists()) {
         CFileUtils.deleteFile(tmpFileDataEnc);
      }
   }

   /**
    * Rebuilds the version 1 digest in the layout signObjectV1 uses, with the leading 1 and the
    * file's text as the last segment, and returns its encoded string form.
    */
   public static String getDigestFromFile(Hashtable lookupTable, File blobFile) {
      logTable("getDigest", lookupTable);
      StringBuffer digest = new StringBuffer();
      digest.append(1);
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 1)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 2)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 3)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 4)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 6)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 7)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 8)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 5)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 9)));
      if (blobFile != null) {
         digest.append("{{xss}}");
         digest.append(CFileUtils.FileToString(blobFile));
      } else {
         digest.append("{{xss}}");
         digest.append("");
      }

      String resultToSign = CConversionUtils.byteArrayToByteArrayString(Base64Codec.encode(digest.toString()));

      return resultToSign;
   }

   /**
    * Builds the version 2 layout with the given string as the last segment; with the same table
    * and the blobEnc string signObjectV2 derives from a file, the digest input matches, and it is
    * then encrypted and encoded as dataEnc64 is there.
    */
   public static String getDigestFromString(Hashtable lookupTable, String strBlob) {
      logTable("getDigest", lookupTable);
      StringBuffer digest = new StringBuffer();
      digest.append(2);
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 1)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 2)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 3)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 4)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 6)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 7)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 8)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 5)));
      digest.append("{{xss}}");
      digest.append((String) lookupTable.get(Short.valueOf((short) 9)));
      // A null string is treated like a missing blob: the separator is still added, followed by an
      // empty segment.
      if (strBlob != null) {
         digest.append("{{xss}}");
         digest.append(strBlob);
      } else {
         digest.append("{{xss}}");
         digest.append("");
      }

      byte[] dataToEnc = Base64Codec.encrypt(digest.toString());
      String dataToEncString64 = CConversionUtils.byteArrayToByteArrayString(dataToEnc);
      String dataEnc64 = CConversionUtils.byteArrayToByteArrayString(Base64Codec.encode(dataToEncString64));

      return dataEnc64;
   }

   /**
    * Prints every entry of the table to the error stream
    */
   private static void logTable(String from, Hashtable info) {

      System.err.println(from + ":");

      Set entrySet1 = info.entrySet();

      for (Iterator it = entrySet1.iterator(); it.hasNext();) {
         Map.Entry entry = (Map.Entry) it.next();
         // Hashtable iteration is not in key order, so entries may print in any order; a
         // non-String value throws ClassCastException here, before any digest is built.
         System.err.println(entry.getKey() + ": " + ((String) entry.getValue()));
      }

   }

}
