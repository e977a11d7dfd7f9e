package lorrodor.common.ftp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import lorrodor.common.util.FileUtils;

/**
 * FileCopyTask implements an FTP session in a seperate thread which generates events
 * to report on the progress of the file copy or stop at the first error. The target
 * of the copy is specified by the ftp configuration.
 */

public class FileCopyTask extends FtpConnection {
    private String sourcePath;
    private String destRoot;
    private byte[] copyBuffer;

    /**
     * Constructor
     * @param targetConfig the ftp configuration parameters
     * @param srcDir the absolute path of the root directory of the files to copy
     * @param destDir the absolute path of the target directory to place the files in
     */

    public FileCopyTask( ConnectionConfig targetConfig, String srcDir, String destDir) {
        super(decodeString(""), targetConfig);
        // convert the path separators
        sourcePath = toNativeSeparators(srcDir);
        destRoot = toSlashSeparators(destDir);
        copyBuffer = new byte[1024];
    }

    /**
     * Perform the specified task in a separate thread
     */

    public void run() {
        try {
            // connect to the server
            if (isStopRequested())
                return;
            connect();
            if (isStopRequested())
                return;
            login();
            if (isStopRequested())
                return;

            // copy the files
            if ( ! copyFiles())
                return;
            
            if (isStopRequested())
                return;
        }
        catch (FtpException ex) {
            TransferEvent event = new TransferEvent(this, TransferEvent.ERROR);
            event.setError(ex);
            fireEvent(event);
            return;
        }
        finally {
            try {
                // disconnect from the server
                if (isConnected())
                    disconnect();
            }
            catch (Exception ex) {
            }
        }

        // transfer completed successfully
        fireEvent(new TransferEvent(this, TransferEvent.COMPLETED));
    }

    /**
     * Make a list of the files to transfer then transfer each file
     * @return true if the copy completed without any errors or being stopped.
     *         It returns false if the transfer was stopped.
     * @throws FtpException if the server connectivity is broken
     *         or if changing to a target directory failed.
     */

    protected boolean copyFiles()
        throws FtpException
    {
        if ( ! isConnected())
            throw new FtpException(this, 2);

        File rootDir = new File(sourcePath);
        if ( ! rootDir.exists())
            throw new FtpException(this, 5, sourcePath);
        
        if (FileUtils.containsNoFiles(rootDir))
            throw new FtpException(this, 6, sourcePath);

        Vector files = new Vector();
        collectFiles(rootDir, files);

        // calculate the total number of bytes to copy
        long totalBytes = 0L;
        for (int i = 0; i < files.size(); i++) {
            File srcFile = (File)files.elementAt(i);
            totalBytes += srcFile.length();
            if (isStopRequested())
                return false;
        }

        // copy each file into its target directory
        long bytesCopied = 0L;
        for (int i = 0; i < files.size(); i++) {
            File srcFile = (File)files.elementAt(i);

            // move to the target directory on the server
            String targetDir = getTargetDir(srcFile);
            if ( ! isPathAllowed(targetDir))
                throw new FtpException(this, FtpException.ERROR_DIRECTORY, targetDir);

            // notify the start of a new file
            TransferEvent event = new TransferEvent(this, TransferEvent.FILE_STARTED);
            event.setFileIndex(i);
            event.setFileCount(files.size());
            event.setPath(srcFile.getAbsolutePath());
            event.setFileLength(srcFile.length());
            fireEvent(event);

            // copy the file
            bytesCopied = copyFile(srcFile, bytesCopied, totalBytes);
            if (isStopRequested())
                return false;
        }
        return true;
    }

    /**
     * Put the file in the current working directory on the server.
     * @param srcFile the file to transfer
     * @param bytesCopied the total number of bytes copied to the server so far
     * @param totalBytes the total number of bytes to copy
     * @return the total number of bytes copied to the server after this file
     */

    protected long copyFile(File srcFile, long bytesCopied, long totalBytes)
        throws FtpException
    {
    	InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            if (isTextFile(srcFile.getName()))
                setAsciiMode();
            else
                setBinaryMode();
            
            // open the file and setup the copy
            inputStream = new BufferedInputStream(new FileInputStream(srcFile));

            // setup the pasive data connection if used
            if (getConfig().isEnabled())
                enterPassiveMode();
            
            // create the target file
            outputStream = openUploadStream(srcFile.getName());

            long fileLength = srcFile.length();
            String path = srcFile.getAbsolutePath();

            // read all the data
            long bytesToGo = totalBytes / 100; // the precentage of bytes to transfer before
                                // reporting progress
            long bytesAccumulated = 0L;
            while (true) {
                int bytesRead = inputStream.read(copyBuffer);
                if (bytesRead == -1)
                    break;
                outputStream.write(copyBuffer, 0, bytesRead);

                bytesCopied += bytesRead;
                bytesAccumulated += bytesRead;

                // update the progress
                if (bytesAccumulated >= bytesToGo) {
                    reportProgress(path, fileLength, bytesCopied, totalBytes);
                    bytesAccumulated = 0;
                }
                if (isStopRequested())
                    return bytesCopied;
            }
            inputStream.close();
            inputStream = null;
            outputStream.close();
            outputStream = null;

            // report that all the bytes have been read
            if (completeTransfer())
                reportProgress(path, fileLength, bytesCopied, totalBytes);
            
            // turn off the passive data connection if used
            if (getConfig().isEnabled())
                enterActiveMode();

            return bytesCopied;
        }
        catch (IOException ex) {
            throw new FtpException(this, 0, ex);
        }
        finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            }
            catch (Exception ex) {
            }

            try {
                if (inputStream != null)
                    inputStream.close();
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Report on the file progress
     * @param path absolute path of the source file
     * @param fileLength the files length
     * @param bytesCopied the total number of bytes copied so far
     * @param totalBytes the total number of bytes in all the files to copy
     */

    protected void reportProgress(String path, long fileLength, long bytesCopied, long totalBytes) {
        TransferEvent event = new TransferEvent(this, TransferEvent.PROGRESS);
        event.setPath(path);
        event.setFileLength(fileLength);
        event.setBytesCopied(bytesCopied);
        event.setTotalBytes(totalBytes);
        fireEvent(event);
    }

    /**
     * Convert all the path separators into the platforms native separator.
     */

    protected String toNativeSeparators(String path) {
        return normalizeSeparators(path, File.separatorChar);
    }

    /**
     * Convert all the path separators to a slash.
     */

    protected String toSlashSeparators(String path) {
        return normalizeSeparators(path, '/');
    }

    /**
     * Convert the current path separator to a new one.
     * @param path the filesystem path using it's platform specific normal separator
     * @param newSep the platform specific character of thew new separator
     */

    protected String normalizeSeparators(String path, char newSep) {
        if (path.indexOf('/') == -1 && path.indexOf('\\') == -1)
            return path;
        StringBuffer buffer = new StringBuffer(path.length());

        // join the path elements with the new separator
        StringTokenizer tokenizer = new StringTokenizer(path, "/\\");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (buffer.length() != 0)
                buffer.append(newSep);
            buffer.append(token);
        }
        // an absolute path keeps its leading separator
        if (path.charAt(0) == '/' || path.charAt(0) == '\\')
            buffer.insert(0, newSep);
        return buffer.toString();
    }

    /**
     * Change the working directory on the server to the target directory by going
     * up to the common root and then down into the target directory.
     * @param targetDir the target path
     * @return false if changing into one of the target directories failed
     */

    protected boolean isPathAllowed(String targetDir)
        throws FtpException
    {
    	String currentDir = getWorkingDirectory();

        // determine the part of the current directory below the common root
        String commonPrefix = commonPrefix(currentDir, targetDir);
        String upDir = "";
        if (commonPrefix.length() == 0)
            upDir = currentDir;
        else if ( ! commonPrefix.equals(currentDir))
            upDir = currentDir.substring(commonPrefix.length() + 1);

        // perform a cd .. for each of those directories
        StringTokenizer tokenizer = new StringTokenizer(upDir, "/");
        while (tokenizer.hasMoreTokens()) {
            tokenizer.nextToken();
            changeToParentDirectory();
        }

        // determine the part of the target directory below the common root
        upDir = "";
        if (commonPrefix.length() == 0)
            upDir = targetDir;
        else if ( ! commonPrefix.equals(targetDir))
            upDir = targetDir.substring(commonPrefix.length() + 1);

        // change down into the target directory
        tokenizer = new StringTokenizer(upDir, "/");
        while (tokenizer.hasMoreTokens()) {
            if ( ! changeDirectory(tokenizer.nextToken()))
                return false;
        }
        return true;
    }

    /**
     * Determine which directory the file should be uploaded to.
     * @param fileToCopy the file to put in the target directory
     */

    protected String getTargetDir(File fileToCopy) {
        // convert the source directory to the target directory
        String targetDir = destRoot;
        File parentDir = fileToCopy.getParentFile();
        if (parentDir != null) {
            String dirPath = parentDir.getAbsolutePath();
            if (!dirPath.equals(sourcePath)) {
                // determine the target directory name which should exist
                dirPath = dirPath.substring(sourcePath.length() + 1);
                dirPath = new StringBuffer().append(destRoot).append('/').append(dirPath).toString();
                targetDir = normalizeSeparators(dirPath, '/');
            }
        }
        return targetDir;
    }

    /**
     * Exctract the common root directory of two paths
     * @param path1 the first path
     * @param path2 the second path
     */

    protected String commonPrefix(String path1, String path2) {
        StringBuffer buffer = new StringBuffer();
        StringTokenizer tokenizer1 = new StringTokenizer(path1, "/");
        StringTokenizer tokenizer2 = new StringTokenizer(path2, "/");
        while (tokenizer1.hasMoreTokens() && tokenizer2.hasMoreTokens()) {
            String token1 = tokenizer1.nextToken();
            String token2 = tokenizer2.nextToken();
            if (token1.equals(token2)) {
                if (buffer.length() != 0)
                    buffer.append('/');
                buffer.append(token1);
            }
            else
                break;
        }
        return buffer.toString();
    }

    /**
     * Converts the directory hierarchy of files into a list of just files
     * @param rootDir the absolute path of the root directory to search for files
     * @param files empty vector to contain the list of files
     */

    protected void collectFiles(File rootDir, Vector files) {
        File[] subfiles = rootDir.listFiles();
        if (subfiles == null)
            return;

        for (int i = 0; i < subfiles.length; i++) {
            File subfile = subfiles[i];
            if (subfile.isFile())
                files.addElement(subfile);
        }

        for (int i = 0; i < subfiles.length; i++) {
            File subfile = subfiles[i];
            if (subfile.isDirectory())
                collectFiles(subfile, files);
        }
    }
    
    // undo the xor masking of the string constants
    private static String decodeString(String inputString) {
        char[] inChars = inputString.toCharArray();
        int inLength = inChars.length;
        for (int i = 0; i < inLength; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x1F;
                    break;
                case 1:
                    mask = 0x79;
                    break;
                case 2:
                    mask = 0x01;
                    break;
                case 3:
                    mask = 0x24;
                    break;
                default:
                    mask = 0x0E;
                    break;
            }
            inChars[i] = (char) (inChars[i] ^ mask);
        }
        return new String(inChars);
    }
}
