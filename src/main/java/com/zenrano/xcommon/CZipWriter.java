/*
 * Extracts a zip archive entry by entry into a folder and refuses any entry whose resolved path
 * falls outside that folder. The one-argument unzip works out the folder from where the archive
 * sits and hands off to the two-argument one. That method streams each file entry through copy,
 * reusing one buffer. Any IOException ends the run with false, and files written before the
 * failure stay on disk.
 */
package com.zenrano.xcommon;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip archive helpers.
 */
public class CZipWriter
{
    /**
     * Extracts the archive into the folder that holds it.
     *
     * @return true when every entry was extracted.
     */
    public static boolean unzip(String pZipFilePath)
    {
        // getAbsoluteFile keeps getParent from returning null for a bare name such as "a.zip": the
        // relative form has no parent, while the absolute form resolves to the working directory.
        File lZipFile = new File(pZipFilePath).getAbsoluteFile();
        return unzip(pZipFilePath, lZipFile.getParent());
    }

    /**
     * Extracts the archive into pDestinationFolder, creating the sub-folders it needs. An entry whose
     * path would leave the destination folder (e.g. "../x") makes the extraction fail.
     *
     * @return true when every entry was extracted.
     */
    public static boolean unzip(String pZipFilePath, String pDestinationFolder)
    {
        File lDestination = new File(pDestinationFolder);
        byte[] lBuffer = new byte[8192];
        try (ZipInputStream lZipStream = new ZipInputStream(new FileInputStream(pZipFilePath)))
        {
            // The trailing separator stops a sibling such as "/data/out2/x" from passing the
            // prefix test for "/data/out".
            String lDestinationPath = lDestination.getCanonicalPath() + File.separator;
            ZipEntry lEntry;
            while ((lEntry = lZipStream.getNextEntry()) != null)
            {
                File lFile = new File(lDestination, lEntry.getName());
                // Canonical paths resolve "..", so "../x" under "/data/out" becomes "/data/x" and
                // stops the extraction; entries already extracted are kept.
                if (!lFile.getCanonicalPath().startsWith(lDestinationPath))
                {
                    CTraceUtils.trace((short) 1, (short) 3, true, "[zip file      ]  ", "unzip: entry outside of the destination folder: " + lEntry.getName());
                    return false;
                }
                if (lEntry.isDirectory())
                {
                    if (!lFile.isDirectory() && !lFile.mkdirs())
                    {
                        return false;
                    }
                }
                else
                {
                    // Parents are created here as well, because an archive may list a file before
                    // its folder entry, or without one.
                    File lParent = lFile.getParentFile();
                    if (!lParent.isDirectory() && !lParent.mkdirs())
                    {
                        return false;
                    }
                    try (OutputStream lOut = new FileOutputStream(lFile))
                    {
                        copy(lZipStream, lOut, lBuffer);
                    }
                }
                lZipStream.closeEntry();
            }
            return true;
        }
        catch (IOException e)
        {
            CTraceUtils.trace((short) 1, (short) 3, true, "[zip file      ]  ", "unzip: couldn't extract " + pZipFilePath + ": " + e);
            return false;
        }
    }

    private static void copy(InputStream pIn, OutputStream pOut, byte[] pBuffer) throws IOException
    {
        int lRead;
        // read returns -1 at the end of the current entry, so only that entry is copied; the
        // stream stays open for getNextEntry.
        while ((lRead = pIn.read(pBuffer)) > 0)
        {
            pOut.write(pBuffer, 0, lRead);
        }
    }
}
