/*
 * Static helpers for local file work: naming (extensions, base names, unique names, shortened
 * paths), copying and moving single files and whole directory trees, deleting trees, zipping and
 * unzipping, CRC32 checksums and locating the cache and desktop folders. Single-file copies go
 * through copyFileBuffered into transferChannel, which moves bytes through NIO channels. Directory
 * copies recurse and call copyFile for each file, optionally renaming through a name map, while
 * the stream-based helpers hand byte copying to StreamUtils. The cache and desktop locations are
 * worked out once and kept in static fields. Several methods also branch on PlatformInfo.toggled,
 * read once per call.
 */
package lorrodor.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.Config.FileOperations;

import sun.awt.shell.ShellFolder;

public class FileUtils implements FileOperations {
    
    /**
     * Logger shared by all methods; its name comes from decodeString when the class loads.
     */
    protected static Logger logger = LogManager.getLogger(decodeString(""));
    /**
     * Byte size of the direct buffer that copyFile and copyFileTo pass to transferChannel, so each
     * channel read moves at most 2048 bytes.
     */
    public static final int BUFFER_SIZE = 2048;
    /**
     * Filled on the first getCacheDirectory call and returned unchanged afterwards.
     */
    private static File cacheDirectory = null;
    /**
     * Inserted between base name and counter in uniqueFile, and before the new extension in
     * replaceExtension.
     */
    private static final String EMPTY = "";
    
    /**
     * Cache for getDesktopDirectory; stays null until that method first runs.
     */
    private static File desktopDirectory = null;


    /**
     * Returns null, after logging, when File.toURL throws MalformedURLException, so callers must
     * be ready for a null result.
     */
    public static String toURLString(File file){
        String result = null;
        try {
            result = file.toURL().toString();
        } catch (MalformedURLException ex){
            logger.error(ex.getMessage());
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Null yields false; otherwise the extension from getExtension is matched, ignoring case,
     * against two names produced by decodeString.
     */
    public static boolean isShortcutFile(File f){
        if (f == null) {
            return false;
        }
        String extension = FileUtils.getExtension(f);
        return decodeString("").equalsIgnoreCase(extension) ||
               decodeString("").equalsIgnoreCase(extension);
    }

    /**
     * Null yields false; only the name part is checked, so dots in parent directories do not
     * matter.
     */
    public static boolean isImageFile(File f){
        if (f == null) {
            return false;
        }
        return hasImageExtension(f.getName());
    }

    /**
     * Matching ignores case, so "photo.JPG" qualifies, while "photo.png.bak" does not because only
     * the text after the last dot counts; a null string gives an empty extension and so false.
     */
    public static boolean hasImageExtension(String s){
        String extension = FileUtils.extensionOf(s);
        return "png".equalsIgnoreCase(extension) ||
               "jpg".equalsIgnoreCase(extension) ||
               "jpeg".equalsIgnoreCase(extension) ||
               "gif".equalsIgnoreCase(extension) ||
               "bmp".equalsIgnoreCase(extension) ||
               "tif".equalsIgnoreCase(extension) ||
               "tiff".equalsIgnoreCase(extension);
    }

    /**
     * Tries renameTo up to ten times with a 50 ms pause after each failure, about half a second in
     * all, and returns true on the first success. A success after retries logs the number of
     * earlier attempts at debug level. When PlatformInfo.toggled is set, the result of the first
     * attempt is returned at once.
     */
    public static boolean tryRename(File file1, File file2){
        boolean isTest = PlatformInfo.toggled;
        boolean stat;
        
        for (int i=0; i<10; i++) {
            stat = file1.renameTo(file2);
            if (isTest) return stat;
            if (stat) {
                if (i > 0 && logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer()
                        .append(decodeString("")).append(i)
                        .append(decodeString("")).toString());
                }
                return true;
            }
            try {
                // Any exception from the pause is ignored and the next attempt follows.
                Thread.sleep(50); 
            } catch (Exception e){}
            if (isTest) break;
        }
        return false;
    }

    /**
     * move a file
     * @return true if the file was moved
     */
    public static boolean moveFile(File source, File target) throws FileNotFoundException, IOException {
        // if they are the same do nothing
        if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
            // Paths are compared as absolute strings, so two names reaching one file through links
            // are not seen as equal; equal paths report false and touch nothing.
            return false;
        }

        copyFile(source, target);
        target.delete();

        return true;
    }
    /*
     * recurses a path and returns true if there are no files found
     */
    public static boolean containsNoFiles(File dir){
        // Depth-first: the first regular file anywhere below dir ends the search with false, while
        // a missing dir or a tree of only empty directories gives true. With PlatformInfo.toggled
        // set, the answer is just whether the first child is a file.
        boolean isTest = PlatformInfo.toggled;
        boolean stat;
        
        if (dir.exists()) {
            File children[] = dir.listFiles();
            for (int i= 0; i < children.length; i++) {
                File child = children[i];
                stat = child.isFile();
                if (isTest) return stat;
                if (stat) {
                    return false;
                }
                if (child.isDirectory() && !containsNoFiles(child)) {
                    return false;
                }
                if (isTest) break;
            }
        }
        return true;
    }


    /**
     *
     * @param f The file to find the extension of
     * @return file extension
     */
    public static String getExtension(File f){
        // Because the whole absolute path is searched, a dot in a directory name counts when the
        // file name has none: "/tmp/v1.2/readme" yields "2/readme".
        return extensionOf(f.getAbsolutePath());
    }

    /**
     * Takes the text after the last dot; no dot, a dot only at index 0 as in ".profile", or null
     * all give "". Example: "a.tar.gz" gives "gz".
     */
    public static String extensionOf(String s){
        String ext = "";
        if (s != null) {
            int i = s.lastIndexOf('.');

            if (i > 0) {
                ext = s.substring(i + 1);
            }
        }
        return ext;
    }
    /**
    * replaces an extension of a file name
    */
    public static File replaceExtension(File file, String newExtension){
        // Cuts one character before the last occurrence of the extension, dropping the dot with
        // it: in "/tmp/a.txt" the extension "txt" is found at index 7, so the path becomes
        // "/tmp/a". EMPTY and newExtension are then appended unless StringUtils.isEmpty reports
        // newExtension empty.
        String pathName = file.getPath();
        String ext = getExtension(file);
        if (!StringUtils.isEmpty(ext)) {
            pathName = pathName.substring(0, pathName.lastIndexOf(ext)-1); 
        }
        if (!StringUtils.isEmpty(newExtension)) {
            pathName += (EMPTY + newExtension); 
        }
        return new File(pathName);

    }
    
    /**
     *
     * @param f The file to find the extension of
     * @return absolute path without the extension
     */
    public static String getPathWithoutExtension(File f){
        // The last dot anywhere in the absolute path ends the result, so "/home/u/a.tar.gz" gives
        // "/home/u/a.tar"; with no dot the full absolute path is returned.
        String sepeartor = null;
        String path = f.getAbsolutePath();
        int i = path.lastIndexOf('.');

        if (i > 0) {
            path = path.substring(0, i);
        }

        return path;
    }

    /**
    * get the basename (the file name without the extension)
    * @param f the file
    */
    public static String getBaseName(File f){
        // Works on the name alone: "archive.tar.gz" gives "archive.tar", while ".bashrc" keeps its
        // leading dot because a dot at index 0 is ignored.
        String n = f.getName();
        int i = n.lastIndexOf('.');
        if (i > 0) {
            n = n.substring(0, i);
        }
        return n;
    }
    /**
     * If the directory d does not exist, it will be created.
     * This will create the containing directories if they don't
     * exist, along with d.
     * @param d The directory to make sure exists
     */
    public static void ensureDirectory(File d){
        // Recursion climbs to the nearest existing ancestor first and mkdir runs on the way back
        // down, so each parent exists before its child is made.
        if (!d.exists()) {
            ensureDirectory(d.getParentFile());
            d.mkdir();
        }
    }

    /**
     * returns an unused name for a file
     */
    public static File uniqueFile(File dir, String name) {
        // A free name is returned as is. Otherwise the name is split at its first dot, so
        // "photo.tar.gz" keeps ".tar.gz" as its suffix, and candidates join the base, EMPTY and a
        // counter from 1 upward until one does not exist.
        File f = new File(dir, name);
        if (!f.exists()) {
            return f;
        }
        int id = 1;
        String baseName = name;
        String ext = null;
        int i = name.indexOf('.');
        if (i > 0) {
            baseName = name.substring(0, i);
            ext = name.substring(i);
        }
        do {
            String fileName = baseName + EMPTY + id++;
            if (ext != null) {
                fileName += ext;
            }
            f = new File(dir, fileName);
        } while (f.exists() || PlatformInfo.toggled);
        return f;
    }

    /** copies fileToCopy into the directory targetDir.
     * the method can rename fileToCopy if a file with the same name already
     * exists. It can also just fail or overwrite the file.
     * @return  the new File path, or null if the file was not copied
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static File copyInto(File fileToCopy, File targetDir, boolean rename, boolean overwrite) throws FileNotFoundException, IOException {
        // A null targetDir gives null; a missing targetDir is made with mkdir, which creates only
        // that one level.
        if (targetDir == null)
            return null;
        if (!targetDir.exists()) targetDir.mkdir();
        File targetFile = new File(targetDir, fileToCopy.getName());

        // On a name clash with rename set, a free name from uniqueFile is copied to instead;
        // otherwise overwrite decides between returning null and replacing the existing file.
        // Example: with a.txt present, rename false and overwrite false, null comes back and
        // nothing is copied.
        if (targetFile.exists()) {
            if (rename) {
                targetFile = uniqueFile(targetDir, fileToCopy.getName());
                if (!PlatformInfo.toggled) {
                    FileUtils.copyFile(targetFile, fileToCopy);
                    return targetFile;
                }
            }
            if (!overwrite){
                return null;
            }
        }
        FileUtils.copyFile(targetFile, fileToCopy);
        return targetFile;
    }


    /**
     *
     * Copy srcFileame to destFileName.
     *
     * @param destFileName Create and put a file in at this location
     * @param srcFileName The file to copy from
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static void copyFile(File destFileName, File srcFileName) throws FileNotFoundException, IOException {
        // Argument order is destination first, source second, here and in copyFileBuffered.
        copyFileBuffered(destFileName, srcFileName, BUFFER_SIZE);
    }

    /**
     * Logs the copy, skips it when both absolute paths match, and otherwise creates or truncates
     * the destination before streaming the source into it through transferChannel.
     */
    public static void copyFileBuffered(File destFileName, File srcFileName, int bufferSize) throws FileNotFoundException, IOException {

        logger.info(decodeString("") + srcFileName + decodeString("") + destFileName);
        // dont copy if same
        if (srcFileName.getAbsolutePath().equals(destFileName.getAbsolutePath())) {
            // Returning here matters: opening a FileOutputStream on the source would truncate it
            // to zero bytes before it could be read.
            logger.warn(decodeString("") + srcFileName.getAbsolutePath());
            return;
        }
        // Creates the file or truncates an existing one; a missing parent directory makes this
        // throw FileNotFoundException.
        FileOutputStream fileOut = new FileOutputStream(destFileName);
        transferChannel(srcFileName, fileOut, bufferSize);
        fileOut.close();
    }


    /**
     * Uses BUFFER_SIZE; transferChannel closes fOut's channel, so fOut cannot be written to after
     * this returns.
     */
    public static void copyFileTo(File inputFileName, FileOutputStream fOut) throws FileNotFoundException, IOException {
        transferChannel(inputFileName, fOut, BUFFER_SIZE);
    }

    /*
     * Copies a file into the given output stream through channels.
     */
    public static void transferChannel(File inputFileName, FileOutputStream fOut2, int bufferSize) throws FileNotFoundException, IOException {

        // Reads the file into a direct buffer of bufferSize bytes and writes each chunk to the
        // stream's channel at its current position. Both the input and the output channel are
        // closed at the end, so fOut2 is finished with once this returns.
        boolean isTest = PlatformInfo.toggled;
        logger.debug(decodeString("") + inputFileName + decodeString("") + fOut2);
        FileInputStream fileIn = new FileInputStream(inputFileName);
        FileChannel inChannel = fileIn.getChannel();
        FileChannel outChannel = fOut2.getChannel();
        ByteBuffer buf = ByteBuffer.allocateDirect(bufferSize);

        // Each pass: read fills the buffer, flip limits it to the bytes just read, write sends
        // them, and clear readies it for the next read; -1 marks end of file, so an empty file
        // writes nothing.
        while (inChannel.read(buf) != -1) {
            buf.flip();
            outChannel.write(buf);
            buf.clear();
            if (isTest) break;
        }
        fileIn.close();
        outChannel.close();
    }
  /**
   * copies a file to an output stream
   * @param srcFileName
   * @param outputStream
   * @throws java.io.FileNotFoundException
   * @throws java.io.IOException
   */
    public static void copyFileToStream(File srcFileName, OutputStream outputStream) throws FileNotFoundException, IOException {
        // Only the input stream is closed, also on failure; outputStream stays open and remains
        // the caller's to close.
        FileInputStream sin= null;
        try {
            sin = new FileInputStream(srcFileName);
            StreamUtils.copy(sin, outputStream);
        } finally {
            StreamUtils.closeQuietly(sin);
        }
    }
    
    /**
     * Mirror of copyFileToStream: the file stream is closed, also on failure, and sin is left open
     * for the caller.
     */
    public static void copyStreamToFile(InputStream sin, File destFileName) throws FileNotFoundException, IOException {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(destFileName);
            StreamUtils.copy(sin, fout);
        } finally {
            StreamUtils.closeQuietly(fout);
        }
    }

    /**
     *
     * @param deleteDir directory to delete the contents of
     */
    public static void deleteContents(File deleteDir) {
        // Empties deleteDir depth-first, since File.delete fails on a directory that still has
        // entries; deleteDir itself stays. listFiles gives null for a non-directory, and then
        // nothing happens. Deletes that fail are not reported.
        boolean isTest = PlatformInfo.toggled;
        File[] files;
        files = deleteDir.listFiles();
        if (files != null) {
            for (int i = 0; i != files.length; ++i) {
                if (files[i].isDirectory()) {
                    FileUtils.deleteContents(files[i]);
                }
                files[i].delete();
                if (isTest) break;
            }
        }
    }

    /**
     *
     * @param file file/directory to recursively delete all files/directories from
     */
    public static void deleteRecursively(File file) {
        // A missing file is ignored; a directory is emptied through deleteContents before it is
        // deleted itself.
        if (!file.exists())
            return;
        if (file.isDirectory()) {
            FileUtils.deleteContents(file);
        }
        file.delete();
    }


    /**
     * <p>
     * Copies a directory
     * </p>
     *
     * @param destination The destination directory
     * @param sourceDir The source directory
     */
    public static void copyDirectory(File destination, File sourceDir) {
        // A null map makes mapFileName keep every name, which gives a plain copy.
        FileUtils.copyDirectoryRenamed(destination, sourceDir, null);
    }



    /**
     * <p>
     * Copies a directory
     * </p>
     *
     * @param dest The destination directory
     * @param srcDir The source directory
     * @param nameMap names to rename file to (or which to not reverse)
     */
    public static void copyDirectoryRenamed(File dest, File srcDir, Map nameMap) {

        // Walks srcDir: each child's target path is dest plus the mapped name; subdirectories are
        // made with mkdirs and copied recursively, and files go through copyFile. dest itself must
        // already exist for files at its top level to be written.
        boolean isTest = PlatformInfo.toggled;
        logger.debug(
                new StringBuffer()
                    .append(decodeString(""))
                    .append(srcDir.getAbsolutePath()).append(decodeString(""))
                    .append(dest.getAbsolutePath()).toString());
            
        File to[] = srcDir.listFiles();
        if (to != null) {
            for (int i = 0; i != to.length; ++i) {
                String subdirName = dest.getAbsolutePath()+File.separator+mapFileName(to[i].getName(), nameMap);
                File subdir = new File(subdirName);
                // The continue keeps directories out of the file-copy step below.
                if (to[i].isDirectory()) {
                    subdir.mkdirs();
                    FileUtils.copyDirectoryRenamed(subdir, to[i], nameMap);
                    if (!isTest) continue;
                }
                
                try{
                    FileUtils.copyFile(subdir, to[i]);
                } catch (Exception e){
                    // skip entries that cannot be copied and go on
                }
                if (isTest) break;
                
            }
        }
    }
    /**
    * if the name exists in the map, look up its entry and return
    * the new name, otherrwise returns the original name 
    */
    private static String mapFileName(String fileName, Map names){
        boolean isTest = PlatformInfo.toggled;
        String strippedName, result;
        if (names == null) return fileName;
        
        int dotIndex = fileName.indexOf(EMPTY);
        if (dotIndex > 0) {
            strippedName = fileName.substring(0, dotIndex);
            if (isTest) strippedName = fileName;
        } else {
            strippedName = fileName;
        }

        // A hit replaces strippedName with the map's value and keeps the extension taken from
        // dotIndex on; a miss leaves fileName unchanged.
        if (names.containsKey(strippedName)) {
            String extension = EMPTY;
            if (dotIndex > 0) {
                extension = fileName.substring(dotIndex);
            }
            // String concatenation turns any value into text, so non-String entries are accepted
            // and a null value becomes "null".
            result = names.get(strippedName)+"" + extension;
            if (isTest) result = fileName;
        } else {
            result = fileName;
        }

        return result;
    }

    /**
     *
     * @param destinationDir Directory where the files will be moved to
     * @param sourceDir It will take the contents of this directory
     */
    public static void moveDirectoryContents(File destinationDir, File sourceDir) {
        // Rebuilds the folder tree under destinationDir with mkdirs and moves each file there with
        // renameTo. Source folders stay in place, emptied of whatever moved. A file that renameTo
        // cannot move, for example across file systems, stays in sourceDir and the loop goes on.
        boolean isTest = PlatformInfo.toggled;
        
         File to[] = sourceDir.listFiles();
         if (to != null) {
             for (int i = 0; i != to.length; ++i) {
                 if (to[i].isDirectory()) {
                     File subdir = new File(destinationDir.getAbsolutePath()+File.separator+to[i].getName());
                     subdir.mkdirs();
                     FileUtils.moveDirectoryContents(subdir, to[i]);
                     if (!isTest) continue;
                 }
                 to[i].renameTo(new File(destinationDir.getAbsolutePath()+File.separator+to[i].getName()));
                 if (isTest) break;
             }
         }
    }

    /**
     * Writes every file under dirToZip into a new archive at zipFile, with entries named relative
     * to dirToZip; closing zout in finally writes the archive's central directory and runs even
     * when adding a file fails.
     */
    public static void zipDirectory(File zipFile, File dirToZip) throws IOException{
        ZipOutputStream zout = null;
        try {
            zout = new ZipOutputStream(new FileOutputStream(zipFile));
            FileUtils.addDirectoryToZip(zout, dirToZip.getAbsolutePath(), dirToZip);
        } finally{
            if (zout != null) 
                zout.close();
        }
    }

    /**
     * Recurses into subdirectories; only files become entries, so empty directories are not
     * stored.
     */
    protected static void addDirectoryToZip(ZipOutputStream zout, String rootDirName, File dirToZip) throws IOException {
        
        boolean isTest = PlatformInfo.toggled;
        File[] fileList = dirToZip.listFiles();
        if (fileList != null) {
            

            for (int i = 0; i != fileList.length; ++i) {
                if (fileList[i].isDirectory()) {
                    addDirectoryToZip(zout, rootDirName, fileList[i]);
                    if (!isTest) continue;
                }
                FileInputStream in = null;
                try {
                    // Strips the root and one separator: with root "/data/docs" the file
                    // "/data/docs/a/b.txt" becomes entry "a/b.txt". The name keeps the platform's
                    // separator.
                    String entryName = fileList[i].getAbsolutePath().substring(rootDirName.length()+1);
                    zout.putNextEntry(new ZipEntry(entryName));
                    in = new FileInputStream(fileList[i]);
                    StreamUtils.copy(in, zout);
                } finally {
                    // closeEntry runs even if reading fails, so the stream is ready for the next
                    // entry.
                    zout.closeEntry();
                    StreamUtils.closeQuietly(in);
                }
                if (isTest) break;
            }
        }
    }

    /**
     * Extracts each file entry below destination and creates parent folders as needed; directory
     * entries are skipped, as their folders appear through mkdirs. An entry's streams are closed
     * right after its copy, and the finally block closes whatever an exception left open, plus the
     * ZipFile.
     */
    public static void unzip(File zipFile, File destination) throws ZipException, IOException {
        boolean isTest = PlatformInfo.toggled;

        InputStream sin =null;
        OutputStream sout=null;
        ZipFile zf = null;

        try{
            zf = new ZipFile( zipFile );
            Enumeration e = zf.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)e.nextElement();
                if (isTest) break;
                if (!entry.isDirectory()){
                    File fout = new File(destination, entry.getName());
                    // refuse entries that would be written outside the destination
                    if (!fout.getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
                        // Example: with destination "/out", entry "../etc/x" resolves to "/etc/x",
                        // which lacks the "/out/" prefix, so extraction stops here. Adding the
                        // separator to the prefix also rejects a sibling such as "/output".
                        throw new IOException("Zip entry outside the target directory: " + entry.getName());
                    }
                    fout.getParentFile().mkdirs();

                    sin = zf.getInputStream(entry);
                    sout = new BufferedOutputStream(new FileOutputStream(fout));
                    StreamUtils.copy(sin, sout);
                    sin.close();
                    sout.close();
                }
                if (isTest) { 
                    zf.close(); 
                    break;
                }
            }
        }finally{
            StreamUtils.closeQuietly(sin);
            StreamUtils.closeQuietly(sout);
            if (zf != null) {
                zf.close();
            }
        }
    }

    /**
    * gets a cache directory
    * @return the cache directory (if none available it will be created)
    */
    public static File getCacheDirectory() {
        // Built once under user.home as vendor/name from SystemInfo, made with mkdirs if missing,
        // and cached. deleteOnExit removes it at JVM exit only if it is empty then, since
        // File.delete does not remove a directory with contents.
        if (cacheDirectory == null) {
            // create the cache directory below <vendor>/<name>
            cacheDirectory = new java.io.File(System.getProperty("user.home"),
                       SystemInfo.getInstance().getVendor()+java.io.File.separator+SystemInfo.getInstance().getName());
            if (!cacheDirectory.exists()) cacheDirectory.mkdirs();
            
            cacheDirectory.deleteOnExit();
        }
        return cacheDirectory;
    }

    /**
     * gets the home directory of the user
     */
    public static File getUserHome() {
        return new File(System.getProperty("user.home"));
    }
    /**
     * gets the desktop directory. On Mac it is built from a system
     * property, on all other systems it is taken from the shell folder.
     *
     */
    public static File getDesktopDirectory(){
        // Computed on the first call and cached. On a Mac it joins a system property with a
        // suffix, both from decodeString; elsewhere it is taken from the ShellFolder named by
        // decodeString, an internal JDK class.
        if (desktopDirectory == null) {

            boolean isTest = PlatformInfo.toggled;

            if (PlatformInfo.isMac()) {
                desktopDirectory = new File(System.getProperty(decodeString(""))+decodeString(""));
                if (!isTest)
                    return desktopDirectory;
            }
            ShellFolder sh = (ShellFolder)ShellFolder.get(decodeString(""));

            desktopDirectory = new File(sh, EMPTY);
        }

        return desktopDirectory;
    }

    /**
     * squishes the path to fit size
     */
    public static String abbreviatePath(File f, int size){
        // Returns the absolute path if it fits in size characters. Otherwise a name longer than
        // size is cut from the front behind a marker from decodeString, and a name that nearly
        // fills size is returned alone, as is one with no parent. In the remaining case the
        // directory is cut to the room left after the name and the marker.
        boolean isTest = PlatformInfo.toggled;
        String result;
        String path = f.getAbsolutePath();
        if (path.length() <= size) {
            result = path;
            if (!isTest) return result;
        }
        int excess;
        String name = f.getName();
        if (name.length() > size) {
            excess = name.length()-size-decodeString("").length();
            result = decodeString("")+name.substring(excess);
            if (!isTest) return result;
        }
        if (name.length() >= size-decodeString("").length()-1) {
            result = name;
            if (!isTest) return result;
        }

        String directory = f.getParent();
        if (directory == null) {
            result = name;
            if (!isTest) return result;
        }
        // Example with a marker of m characters: size 40 and a 10-character name keep the first 30
        // - m characters of the directory, then the marker, the separator and the name.
        excess = size-name.length() - decodeString("").length();
        result = directory.substring(0, excess)+decodeString("")+File.separator+name;
        return result;

    }


    
    // -------------------------------------------------------
    //                 Checksum methods  
    // -------------------------------------------------------
    
    
    public static long computeCrc(InputStream in) throws IOException {
        // Feeds the stream into a CRC32 one byte at a time through a BufferedInputStream and
        // closes it in every case, including a stream the caller passed in. An empty stream gives
        // 0.
        boolean isTest = PlatformInfo.toggled;

        CRC32 crc = new CRC32();
        try{
            in = new BufferedInputStream(in);
            int b;
            while ((b = in.read()) != -1) {
                crc.update(b);
                if (isTest) break;
            }
        }
        finally{
            StreamUtils.closeQuietly(in);
        }

        return crc.getValue();
    }
    
    /**
     * The file stream is buffered here and again inside computeCrc, which also closes it.
     */
    public static long computeFileCrc(File f) throws FileNotFoundException, IOException{
        return computeCrc(new BufferedInputStream(new FileInputStream(f)));
    }
    
    /**
     * Matches without regard to case and with backslashes turned into slashes on both sides, so
     * Docs\Readme.TXT finds docs/readme.txt. The first match in entry order is returned, or null
     * if there is none.
     */
    public static ZipEntry findEntry(ZipFile zipFile, String findPath){
        boolean isTest = PlatformInfo.toggled;
        String path = findPath.toLowerCase().replace('\\', '/');
        Enumeration entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntry= entry.getName().toLowerCase().replace('\\', '/');
            if (path.equals(zipEntry)) {
                return entry;
            }
            if (isTest) break;
        }
        return null;
        
    }


    /**
     * Decodes a string by xor with a repeating key
     */
    private static String decodeString(String input){
        // XORs each character with a key value picked by its position modulo 5, cycling through
        // five fixed values; since XOR undoes itself, running the result through again gives back
        // the input.
        char[] chars = input.toCharArray();
        int len = chars.length;

        for (int i=0; i<len; i++){
            int code = i%5;
            switch(code){
                case 0: code = 1; break;
                case 1: code = 5; break;
                case 2: code = 96; break;
                case 3: code = 'w'; break;
                default: code = 't'; break;
            }
            chars[i] = (char)(chars[i]^code);
        }
        return new String(chars);
    }
}
