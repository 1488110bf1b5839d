/*
 * Reads, writes, copies, lists and deletes files under one base folder, and passes each file name
 * through resolveFile first so that it must land strictly inside that folder. Every transfer uses
 * the same loop: an 8192-byte buffer is filled from a buffered input and written to the output
 * until read returns a non-positive count, with one '#' printed per chunk to standard output. The
 * two ends of a transfer vary by method: the multipart part named "file" of a request, a File
 * given by the caller, or a servlet response stream. Failures are logged to standard error and
 * returned as 2 instead of being thrown, and each finally block closes whichever streams were
 * opened. copyFile resolves its source and hands off to uploadFile.
 */
package com.zenrano.xcommon.utils.network;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// File operations on a local directory; the short results are 1 on success and 2 on failure.
public class CLocalFileFactory {
    /**
     * Folder that every name is joined to with "/"; the constructor sets it once and it is never
     * normalized itself, so a relative value resolves against the process working directory.
     */
    private final String basePath;
    public CLocalFileFactory(String path){
        this.basePath= path;
    }
    /**
     * Both paths are made absolute and normalized before the test, so ".." segments collapse
     * first. Path.startsWith compares whole name elements, so base "/data" does not accept
     * "/data2/x". Example: name "../etc/x" with base "/data" normalizes to "/etc/x" and throws,
     * and "a/.." normalizes to the base itself, which the equals test rejects.
     */
    private File resolveFile(String name) throws IOException {
        Path base   = Paths.get(this.basePath + "/").toAbsolutePath().normalize();
        Path target = Paths.get(this.basePath + "/" + name).toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("Path outside of base folder: " + name);
        }
        // The File is built from the joined string rather than from the normalized path, so it
        // keeps the caller's spelling of the name.
        return new File(this.basePath + "/" + name);
    }
    /**
     * File.list gives null when the base is not a readable directory, so callers get null both
     * from that case and from a caught exception. The names come in no guaranteed order and
     * exclude "." and "..".
     */
    public String[] listfiles(){
        String[] fileList = null;
        File file = null;

        try{
            file = new File(this.basePath + "/");
            fileList = file.list();
        }catch(Exception e){
            System.err.println("    {            } [local fact    ] " +
                    " Exception instanciating file listing: "+e.toString());
            return null;
        }

        return fileList;
    }
    /**
     * Writes the request's multipart part named "file" to the resolved target, creating it or
     * replacing its contents. The name is resolved before anything is read from the request, so a
     * rejected name returns 2 without touching the body.
     */
    public short uploadFile_API(HttpServletRequest req, String fileTarget){
        File fileUpload = null;
        try{
            fileUpload = resolveFile(fileTarget);
        }catch(Exception e){
            System.err.println("    {            } [local fact    ] " +
                    " Exception instanciating file remote files to upload: "+e.toString());
            return 2;
        }
        InputStream         intercept   = null;
        BufferedInputStream inStream    = null;
        FileOutputStream    outStream   = null;
        int                 len         = 0;
        byte[]              buf         = null;


        // getContentLength gives -1 when the length is unknown; this line and the next block only
        // log.
        System.out.println("    {            } [local fact    ] " +
                " request content legnth: "+req.getContentLength());

        // This block has its own catch, so a request that is not multipart or lacks the part only
        // prints a stack trace here. The copy block below fetches the part again and returns 2
        // when that fails.
        try {
            System.out.println("    {            } [local fact    ] " +
                    "request content name: "+req.getPart("file").getName());
            System.out.println("    {            } [local fact    ] " +
                    "request content size: "+req.getPart("file").getSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            intercept   = req.getPart("file").getInputStream();
            inStream    = new BufferedInputStream(intercept);
            outStream   = new FileOutputStream(fileUpload);

            buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop, and each pass writes exactly
            // len bytes, so a short final chunk is copied as it is. An empty part still leaves an
            // empty target file, because the output was already opened.
            while((len = inStream.read(buf)) > 0) {
                System.out.print("#");
                outStream.write(buf,0,len);
            }
            System.out.println("");
            // Flushing and closing inside the try lets an error raised on close reach the catches
            // and return 2; the second close in finally has no effect on streams that are already
            // closed.
            outStream.flush();
            outStream.close();
            inStream.close();
            intercept.close();
        } catch (MalformedURLException e) {
            System.err.println("    {            } [local fact    ] " +
                    " MalformedURLException uploading files to the file system");
            return 2;
        }catch (IOException e) {
            System.err.println("    {            } [local fact    ] " +
                    " IOException uploading files to the file system");
            return 2;
        }catch (Exception e) {
            System.err.println("    {            } [local fact    ] " +
                    " Exception uploading files to the file system");
            return 2;
        }finally {
            try {
                if (outStream != null) outStream.close();
                if (inStream != null) inStream.close();
                if (intercept != null) intercept.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }
    /**
     * Copies a local File into the base folder under fileTarget; only the target is checked
     * against the base folder.
     */
    public short uploadFile(File fileSource, String fileTarget){
        File                fileUpload  = null;
        FileInputStream     intercept   = null;
        BufferedInputStream inStream    = null;
        FileOutputStream    outStream   = null;
        int                 len         = 0;
        byte[]              buf         = null;

        try{
            fileUpload  = resolveFile(fileTarget);
            intercept   = null;
            inStream    = null;
            outStream   = null;
        }catch(Exception e){
            System.err.println("    {            } [local fact    ] " +
                    " Exception instanciating remote files to upload: "+e.toString());
            return 2;
        }

        try{
            // Opening a FileOutputStream on the source would truncate it before it is read, so
            // copying a file onto itself returns 1 at once and leaves the content intact.
            // Canonical forms make different spellings of one path compare equal.
            if (fileSource.getCanonicalFile().equals(fileUpload.getCanonicalFile())) return 1;
            // The input is opened before the output, so a missing source returns 2 before the
            // target is created or truncated.
            intercept   = new FileInputStream(fileSource);
            inStream    = new BufferedInputStream(intercept);
            outStream   = new FileOutputStream(fileUpload);

            buf = new byte[8192];
            while((len = inStream.read(buf)) > 0) {
                System.out.print("#");
                outStream.write(buf,0,len);
            }
            System.out.println("");
            outStream.flush();
            outStream.close();
            inStream.close();
            intercept.close();
        } catch (MalformedURLException e) {
            System.err.println("    {            } [local fact    ] " +
                    " MalformedURLException uploading files to the file system");
            return 2;
        }catch (IOException e) {
            System.err.println("    {            } [local fact    ] " +
                    " IOException uploading files to the file system");
            return 2;
        }catch (Exception e) {
            System.err.println("    {            } [local fact    ] " +
                    " Exception uploading files to the file system");
            return 2;
        }finally {
            try {
                if (outStream != null) outStream.close();
                if (inStream != null) inStream.close();
                if (intercept != null) intercept.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }
    /**
     * Copies a file from the base folder to fileTarget, which is used as given and is created or
     * overwritten.
     */
    public short downloadFile(String fileSource, File fileTarget){
        File                fileDownload    = null;
        FileInputStream     intercept       = null;
        BufferedInputStream inStream        = null;
        FileOutputStream    outStream       = null;
        int                 len             = 0;
        byte[]              buf             = null;

        try{
            fileDownload    = resolveFile(fileSource);
            intercept       = null;
            inStream        = null;
            outStream       = null;
        }catch(Exception e){
            System.err.println("    {            } [local fact    ] " +
                    " Exception instanciating remote files to download: "+e.toString());
            return 2;
        }

        try{
            // Opening the source first means that a missing file returns 2 and leaves fileTarget
            // as it was.
            intercept   = new FileInputStream(fileDownload);
            inStream    = new BufferedInputStream(intercept);
            outStream   = new FileOutputStream(fileTarget);

            buf = new byte[8192];
            while((len = inStream.read(buf)) > 0) {
                System.out.print("#");
                outStream.write(buf,0,len);
            }
            System.out.println("");
            outStream.flush();
            outStream.close();
            inStream.close();
            intercept.close();
        } catch (MalformedURLException e) {
            System.err.println("    {            } [local fact    ] " +
                    " MalformedURLException downloading files from the file system");
            return 2;
        }catch (IOException e) {
            System.err.println("    {            } [local fact    ] " +
                    " IOException downloading files from the file system");
            return 2;
        }catch (Exception e) {
            System.err.println("    {            } [local fact    ] " +
                    " Exception downloading files from the file system");
            return 2;
        }finally {
            try {
                if (outStream != null) outStream.close();
                if (inStream != null) inStream.close();
                if (intercept != null) intercept.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }
    /**
     * Streams a file from the base folder into the response body without setting any header or
     * content type, and closes the response stream itself.
     */
    public short downloadFile_API(HttpServletResponse resp, String fileSource){
        File                fileDownload    = null;
        FileInputStream     intercept       = null;
        BufferedInputStream inStream        = null;
        OutputStream        outStream       = null;
        int                 len             = 0;
        byte[]              buf             = null;

        try{
            fileDownload    = resolveFile(fileSource);
            intercept       = null;
            inStream        = null;
            outStream       = null;
        }catch(Exception e){
            System.err.println("    {            } [local fact    ] " +
                    " Exception instanciating remote files to download: "+e.toString());
            return 2;
        }

        try{
            intercept   = new FileInputStream(fileDownload);
            inStream    = new BufferedInputStream(intercept);
            // The response stream is fetched only after the source is open, so nothing has been
            // written to the response when the file cannot be read.
            outStream   = resp.getOutputStream();

            buf = new byte[8192];
            while((len = inStream.read(buf)) > 0) {
                System.out.print("#");
                outStream.write(buf,0,len);
            }
            System.out.println("");
            outStream.flush();
            outStream.close();
            inStream.close();
            intercept.close();
        } catch (MalformedURLException e) {
            System.err.println("    {            } [local fact    ] " +
                    " MalformedURLException downloading files from the file system");
            return 2;
        }catch (IOException e) {
            System.err.println("    {            } [local fact    ] " +
                    " IOException downloading files from the file system");
            return 2;
        }catch (Exception e) {
            System.err.println("    {            } [local fact    ] " +
                    " Exception downloading files from the file system");
            return 2;
        }finally {
            try {
                if (outStream != null) outStream.close();
                if (inStream != null) inStream.close();
                if (intercept != null) intercept.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }
    /**
     * Only the source is resolved here. uploadFile resolves the target and returns 1 without
     * copying when both name the same file.
     */
    public short copyFile(String fileSource, String fileTarget){
        File fileSrc = null;
        try{
            fileSrc = resolveFile(fileSource);
        }catch(Exception e){
            System.err.println("    {            } [local fact    ] " +
                    " Exception instanciating files to copy: "+e.toString());
            return 2;
        }
        return uploadFile(fileSrc, fileTarget);
    }
    /**
     * The result shows only whether resolution and the delete call finished without an exception.
     * The boolean from File.delete does not feed into it, so a name with no file behind it still
     * yields 1.
     */
    public short deleteFile(String fileTarge){
        File    fileDownload    = null;

        try{
            fileDownload    = resolveFile(fileTarge);
        }catch(Exception e){
            System.err.println("    {            } [local fact    ] " +
                    " Exception instanciating remote files to delete: "+e.toString());
            return 2;
        }

        try{
            fileDownload.delete();
        }catch(Exception e){
            System.err.println("    {            } [local fact    ] " +
                    " Exception deleting files on the file system");
            return 2;
        }

        return 1;
    }

}
