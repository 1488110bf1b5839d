/*
 * Checks that CZipWriter.unzip extracts an archive next to itself or into a chosen folder. It also
 * checks that unzip returns false for an entry path that leaves the destination and for an archive
 * that does not exist. Each archive is built on the fly in a JUnit temporary folder, which is
 * deleted after each test.
 */
package com.zenrano.xcommon;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CZipWriterTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a zip in the temporary folder from the given entry names. Each file entry holds its
     * own name as UTF-8 bytes, so the extracted content can be checked against its path.
     */
    private File zip(String pName, String... pEntries) throws Exception
    {
        File lZip = new File(folder.getRoot(), pName);
        try (ZipOutputStream lOut = new ZipOutputStream(new FileOutputStream(lZip)))
        {
            for (String lEntry : pEntries)
            {
                lOut.putNextEntry(new ZipEntry(lEntry));
                // A name ending in "/" is a directory entry and gets no content.
                if (!lEntry.endsWith("/"))
                {
                    lOut.write(lEntry.getBytes(StandardCharsets.UTF_8));
                }
                lOut.closeEntry();
            }
        }
        return lZip;
    }

    @Test
    public void unzipsNextToTheArchiveOrIntoAFolder() throws Exception
    {
        File lZip = zip("wkhtml.zip", "bin/", "bin/wkhtmltopdf");
        // With only the archive path, entries are extracted beside the archive, so bin/wkhtmltopdf
        // appears under the temporary root.
        assertTrue(CZipWriter.unzip(lZip.getAbsolutePath()));
        assertEquals("bin/wkhtmltopdf", new String(Files.readAllBytes(new File(folder.getRoot(), "bin/wkhtmltopdf").toPath()), StandardCharsets.UTF_8));

        File lDestination = folder.newFolder("out");
        assertTrue(CZipWriter.unzip(zip("export.zip", "export/xsl/a.xslt").getAbsolutePath(), lDestination.getAbsolutePath()));
        assertTrue(new File(lDestination, "export/xsl/a.xslt").isFile());
    }

    @Test
    public void refusesEntriesOutsideTheDestinationAndMissingArchives() throws Exception
    {
        File lDestination = folder.newFolder("dest");
        // The entry name climbs one level above the destination. unzip returns false, and the next
        // line confirms no file was written there.
        assertFalse(CZipWriter.unzip(zip("evil.zip", "../evil.txt").getAbsolutePath(), lDestination.getAbsolutePath()));
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
        // An archive that does not exist gives false instead of an exception.
        assertFalse(CZipWriter.unzip(new File(folder.getRoot(), "none.zip").getAbsolutePath()));
    }
}
