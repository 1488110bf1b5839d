/*
 * Lists, reads, writes, copies and deletes files on an SMB share through jcifs. The constructor
 * builds one CIFSContext that carries NTLM credentials, and every SmbFile the methods create is
 * bound to it, so the credentials stay fixed for the life of the object. File names pass through
 * resolveFile, which compares canonical paths against the share folder. Transfers reuse the
 * 8192-byte copy loop with one '#' per chunk on standard output, log failures to standard error,
 * return them as 2 and close streams in finally blocks. The two listfiles overloads return bare
 * names, one of them filtered by a prefix.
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
import java.net.UnknownHostException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

// File operations on an SMB share; the short results are 1 on success and 2 on failure.
public class CSmbFactory {
    /**
     * Share URL that names are appended to after a "/".
     */
    private final String smbPath;
    /**
     * username and password are read only inside the constructor, where username is logged and
     * both go into the authenticator; the password is never printed.
     */
    private final String username;
    private final String password;
    /**
     * Set in the constructor alone. It is left null when building the authenticator or context
     * throws, and that null is then passed to every SmbFile constructor.
     */
    private CIFSContext  context;
    public CSmbFactory(String path, String username, String password){
        this.smbPath    = path;
        this.username   = username;
        this.password   = password;

        System.out.println("    {            } [smb fact      ] "+
                " path    : " + this.smbPath);
        System.out.println("    {            } [smb fact      ] "+
                " username: " + this.username);

        try {
            // withCredentials derives a new context from the shared singleton, so the singleton
            // itself does not carry these credentials and other factories can hold different ones.
            NtlmPasswordAuthenticator auth = new NtlmPasswordAuthenticator("",username,password);
            context                        = SingletonContext.getInstance().withCredentials(auth);
        } catch (Exception e) {
            e.printStackTrace();
            context = null;
        }
    }
    private SmbFile resolveFile(String name) throws MalformedURLException {
        SmbFile base       = new SmbFile(this.smbPath + "/", context);
        SmbFile file       = new SmbFile(this.smbPath + "/" + name, context);
        String  basePrefix = base.getCanonicalPath();
        if (!basePrefix.endsWith("/")) basePrefix += "/";
        String  filePath   = file.getCanonicalPath();
        if (!filePath.startsWith(basePrefix) || filePath.length() == basePrefix.length()) {
            throw new MalformedURLException("Path outside of share folder: " + name);
        }
        return file;
    }
    /**
     * Names in the share folder, or null when any exception occurs while building the SmbFile or
     * listing.
     */
    public String[] listfiles(){
        String[]    fileList    = null;
        SmbFile     sFile       = null;

        try{
            sFile       = new SmbFile(this.smbPath + "/",context);
            fileList    = sFile.list();
        }catch(Exception e){
            System.err.println("    {            } [smb fact      ] " +
                    " Exception instanciating SMB listing: "+e.toString());
            return null;
        }

        return fileList;
    }
    /**
     * The pattern appends '*' to searchText, so "rep" lists entries whose names start with "rep",
     * and a null searchText becomes the literal pattern "null*". Returns a raw Vector of names, or
     * null on any exception.
     */
    public Vector listfiles(String searchText){
        Vector      fileVect    = new Vector();
        SmbFile[]   fileList    = null;
        SmbFile     sFile       = null;

        try{
            sFile       = new SmbFile(this.smbPath + "/",context);
            fileList    = sFile.listFiles((searchText + '*'));
            for(int x=0;x<fileList.length;x++){
                fileVect.add(fileList[x].getName());
            }
        }catch(Exception e){
            System.err.println("    {            } [smb fact      ] " +
                    " Exception instanciating SMB listing: "+e.toString());
            return null;
        }

        return fileVect;
    }
    /**
     * Writes the request's multipart part named "file" to the resolved share file and replaces its
     * content.
     */
    public short uploadFile_API(HttpServletRequest req,String fileTarget){
        SmbFile             fileUpload  = null;
        InputStream         intercept   = null;
        BufferedInputStream inStream    = null;
        SmbFileOutputStream outStream    = null;
        int                 len         = 0;
        byte[]              buf         = null;

        try{
            // Logging the part's content type inside the resolution try means that a request
            // without a "file" part fails here, through the null part or a getPart exception, and
            // returns 2 before any stream opens.
            System.err.println("    {            } [smb fact      ] "
                    + " request content type = "
                    +req.getPart("file").getContentType());
            fileUpload  = resolveFile(fileTarget);
            intercept   = null;
            inStream    = null;
            outStream   = null;
        }catch(Exception e){
            System.err.println("    {            } [smb fact      ] " +
                    " Exception instanciating SMB remote files to upload: "+e.toString());
            return 2;
        }

        try{
            intercept   = req.getPart("file").getInputStream();
            inStream    = new BufferedInputStream(intercept);
            // The request part is opened before the remote file, so a failure to read the upload
            // leaves the share file untouched.
            outStream   = new SmbFileOutputStream(fileUpload);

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
        } catch (SmbException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " SmbException uploading files to the SMB file system: "+e.toString());
            return 2;
        } catch (MalformedURLException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " MalformedURLException uploading files to the SMB file system: "+e.toString());
            return 2;
        } catch (UnknownHostException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " UnknownHostException uploading files to the SMB file system: "+e.toString());
            return 2;
        } catch (IOException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " IOException uploading files to the SMB file system: "+e.toString());
            return 2;
        } catch (Throwable e) {
            System.err.println("    {            } [smb fact      ] " +
                    " Exception uploading files to the SMB file system: "+e.toString());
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
     * Copies a local File to the share under fileTarget. The local file is opened first, so a
     * missing source returns 2 before the remote file is opened for writing.
     */
    public short uploadFile(File fileSource, String fileTarget){
        SmbFile             fileUpload  = null;
        FileInputStream     intercept   = null;
        BufferedInputStream inStream    = null;
        SmbFileOutputStream outStream    = null;
        int                 len         = 0;
        byte[]              buf         = null;

        try{
            fileUpload  = resolveFile(fileTarget);
            intercept   = null;
            inStream    = null;
            outStream   = null;
        }catch(Exception e){
            System.err.println("    {            } [smb fact      ] " +
                    " Exception instanciating SMB remote files to upload: "+e.toString());
            return 2;
        }

        try{
            intercept   = new FileInputStream(fileSource);
            inStream    = new BufferedInputStream(intercept);
            outStream   = new SmbFileOutputStream(fileUpload);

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
        } catch (SmbException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " SmbException uploading files to the SMB file system: "+e.toString());
            return 2;
        } catch (MalformedURLException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " MalformedURLException uploading files to the SMB file system: "+e.toString());
            return 2;
        } catch (UnknownHostException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " UnknownHostException uploading files to the SMB file system: "+e.toString());
            return 2;
        } catch (IOException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " IOException uploading files to the SMB file system: "+e.toString());
            return 2;
        } catch (Exception e) {
            System.err.println("    {            } [smb fact      ] " +
                    " Exception uploading files to the SMB file system: "+e.toString());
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
     * Streams a share file into the response body and closes the response stream; no header or
     * content type is set here.
     */
    public short downloadFile_API(HttpServletResponse resp,String fileSource){
        SmbFile             fileDownload    = null;
        SmbFileInputStream  intercept       = null;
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
            System.err.println("    {            } [smb fact      ] " +
                    " Exception instanciating SMB remote files to download: "+e.toString());
            return 2;
        }

        try{
            intercept   = new SmbFileInputStream(fileDownload);
            inStream    = new BufferedInputStream(intercept);
            // The response stream is fetched only after the remote file is open, so nothing has
            // been written to the response when the source cannot be read.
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
        } catch (SmbException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " SmbException downloading files from the SMB file system: "+e.toString());
            return 2;
        } catch (MalformedURLException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " MalformedURLException downloading files from the SMB file system: "+e.toString());
            return 2;
        } catch (UnknownHostException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " UnknownHostException downloading files from the SMB file system: "+e.toString());
            return 2;
        } catch (IOException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " IOException downloading files from the SMB file system: "+e.toString());
            return 2;
        } catch (Exception e) {
            System.err.println("    {            } [smb fact      ] " +
                    " Exception downloading files from the SMB file system: "+e.toString());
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
     * Copies a share file to a local File that is used as given. The remote input opens first, so
     * a missing or unreadable source leaves fileTarget untouched.
     */
    public short downloadFile(String fileSource,File fileTarget){
        SmbFile             fileDownload    = null;
        SmbFileInputStream  intercept       = null;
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
            System.err.println("    {            } [smb fact      ] " +
                    " Exception instanciating SMB remote files to download: "+e.toString());
            return 2;
        }

        try{
            intercept   = new SmbFileInputStream(fileDownload);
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
        } catch (SmbException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " SmbException downloading files from the SMB file system: "+e.toString());
            return 2;
        } catch (MalformedURLException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " MalformedURLException downloading files from the SMB file system: "+e.toString());
            return 2;
        } catch (UnknownHostException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " UnknownHostException downloading files from the SMB file system: "+e.toString());
            return 2;
        } catch (IOException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " IOException downloading files from the SMB file system: "+e.toString());
            return 2;
        } catch (Exception e) {
            System.err.println("    {            } [smb fact      ] " +
                    " Exception downloading files from the SMB file system: "+e.toString());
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
     * Copies between two names on the share. Both names are resolved before any stream opens, so
     * either one leaving the folder returns 2. The bytes pass through this process rather than
     * through a server-side copy, and these catches log without the exception text.
     */
    public short copyFile(String fileSource,String fileTarget){
        SmbFile             fileSrc         = null;
        SmbFile             fileTrg         = null;
        SmbFileInputStream  intercept       = null;
        SmbFileOutputStream outStream       = null;
        int                 len             = 0;
        byte[]              buf             = null;

        try{
            fileSrc    = resolveFile(fileSource);
            fileTrg    = resolveFile(fileTarget);
            intercept       = null;
            outStream       = null;
        }catch(Exception e){
            System.err.println("    {            } [smb fact      ] " +
                    " Exception instanciating SMB remote files to copy: "+e.toString());
            return 2;
        }

        try{
            intercept   = new SmbFileInputStream(fileSrc);
            outStream   = new SmbFileOutputStream(fileTrg);

            buf = new byte[8192];
            // Reads straight from SmbFileInputStream without a BufferedInputStream; each read
            // still fills up to 8192 bytes.
            while((len = intercept.read(buf)) > 0) {
                System.out.print("#");
                outStream.write(buf,0,len);
            }
            System.out.println("");
            outStream.flush();
            outStream.close();
            intercept.close();
        } catch (SmbException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " SmbException copying files on the SMB file system");
            return 2;
        } catch (MalformedURLException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " MalformedURLException copying files on the SMB file system");
            return 2;
        } catch (UnknownHostException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " UnknownHostException copying files on the SMB file system");
            return 2;
        } catch (IOException e) {
            System.err.println("    {            } [smb fact      ] " +
                    " IOException copying files on the SMB file system");
            return 2;
        } catch (Exception e) {
            System.err.println("    {            } [smb fact      ] " +
                    " Exception copying files on the SMB file system");
            return 2;
        }finally {
            try {
                if (outStream != null) outStream.close();
                if (intercept != null) intercept.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }
    /**
     * SmbFile.delete reports failure by throwing SmbException, which gives 2; any other runtime
     * exception is not caught here and reaches the caller.
     */
    public short deleteFile(String fileTarge){
        SmbFile    fileDownload    = null;

        try{
            fileDownload    = resolveFile(fileTarge);
        }catch(Exception e){
            System.err.println("    {            } [smb fact      ] " +
                    " Exception instanciating SMB remote files to delete: "+e.toString());
            return 2;
        }

        try{
            fileDownload.delete();
        }catch(SmbException e){
            System.err.println("    {            } [smb fact      ] " +
                    " SmbException deleting files on the SMB file system");
            return 2;
        }

        return 1;
    }
    /**
     * Manual run that uploads one local file to a fixed share and account and ignores the returned
     * status.
     */
    public static void main(String args[]){

        CSmbFactory localFact = new CSmbFactory("smb://192.168.100.113/storage","root","<password>");

        System.err.println("- - - uploading...");
        localFact.uploadFile(new File("C:/Users/user/screen_2019-09-25-12-57-16.png"),
                "screen_2019-09-25-12-57-16.png");
        System.err.println("- - - completed...");
    }
}
