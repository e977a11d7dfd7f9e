/*
 * Builds pages from the child elements of a project XML element, reading their media from an open
 * ZipFile. Each child gets a white Page with 20 padding and the project's next id. An image and an
 * audio clip are attached if the child has the matching sub-elements, and progress is stepped once
 * per page. A successful run finishes the monitor with the vector of pages. A failure goes through
 * fail, which records an "error" property and finishes with null. The zip file is closed when run
 * ends, so a loader is single-use.
 */
package renvelia.command;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import renvelia.audio2.SoundClip;
import renvelia.i.audio.AudioOutput;
import renvelia.i.audio.PlayerModeThree;
import renvelia.export2.Document2;
import renvelia.export2.Page;
import renvelia.export2.ScreenshotProject;
import renvelia.ui.CommonUtils;

import org.jdom.Element;

import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.SvgSource;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.StreamUtils;

/**
 * Loads the pages listed in a project element from a zip file.
 */
class ZipPageLoader implements Runnable {
    private File file;
    private ZipFile zipFile;
    private ScreenshotProject projectContext;
    private Element element;
    private ProgressMonitor progressTask;

    public ZipPageLoader(File file, ZipFile zipFile,
                  ScreenshotProject projectContext,
                  Element element, ProgressMonitor progressTask) {
        this.file = file;
        this.progressTask = progressTask;
        this.zipFile = zipFile;
        this.projectContext = projectContext;
        this.element = element;
    }

    /**
     * Reports a load failure and finishes the task without a result.
     */
    public void fail(String message, Exception exception) {
        // A CommandException's own message replaces the caller's message. For any other exception,
        // or none, the given message is kept; for example, a missing zip entry reports the text
        // thrown from loadImage.
        if (exception != null && exception instanceof CommandException) {
            message = exception.getMessage();
        }

        progressTask.getProperties().setProperty("error", message);
        progressTask.finish((Object) null);
        // Clearing the monitor marks the task as finished, so run's finally block does not call
        // finish a second time with partial pages.
        progressTask = null;
    }

    /**
     * Loads all pages, then hands them to the progress task and closes the zip file.
     */
    public void run() {
        Vector pages = new Vector();

        List pageElements = element.getChildren(decode(""));
        progressTask.setMaximum(pageElements.size());

        if (pageElements == null) {
            fail(decode(""), null);
            return;
        }

        try {
            Iterator iterator = pageElements.iterator();
            while (iterator.hasNext()) {
                Element pageElement = (Element)iterator.next();

                // Ids come from the project data in element order, one per page.
                Page page = new Page(projectContext.getProjectData().nextId());
                page.setBackground(Color.WHITE);
                page.setPadding(20);

                Element imageElement = pageElement.getChild(decode(""));
                // A child with neither sub-element still yields an empty page.
                if (imageElement != null) {
                    loadImage(zipFile, imageElement, projectContext, page);
                }

                Element audioElement = pageElement.getChild(decode(""));
                if (audioElement != null) {
                    loadAudio(zipFile, audioElement, projectContext, page);
                }

                pages.add(page);
                progressTask.step();
            }
        } catch (Exception ex) {
            // Any failure aborts the remaining pages, and the pages built so far are dropped,
            // because fail finishes with null.
            fail(DocumentOpenAction.getErrorMessage(), ex);
        } finally {
            if (progressTask != null) progressTask.finish(pages);
            progressTask = null;

            // Close errors are swallowed so they cannot replace the result already delivered.
            try { zipFile.close(); } catch (Exception closeError) {}
        }
    }

    private void loadImage(ZipFile zipFile, Element imageElement,
                           ScreenshotProject projectContext,
                           Page page) throws Exception {
        // A missing path attribute, a path without an extension, or a path with no matching zip
        // entry each throws a CommandException, whose text fail then reports.
        String path = imageElement.getAttributeValue(decode(""));
        if (path == null) {
            throw new CommandException(decode(""));
        }

        String extension = FileUtils.extensionOf(path);
        if (extension == null || extension.length() == 0) {
            throw new CommandException(decode("") + path);
        }

        ZipEntry zipEntry = CommonUtils.findEntry(zipFile, path);
        if (zipEntry == null) {
            throw new CommandException(decode("") + path + decode(""));
        }

        InputStream in = null;
        try {
            in = zipFile.getInputStream(zipEntry);
            ImageResource image = (ImageResource)projectContext.loadStream(in, 1, extension);
            Document2 document = (Document2)projectContext.getModel();
            // The image is sized to the document model's width and height, and the final flag is
            // fixed at false.
            page.addImage(image, document.getWidth(), document.getHeight(), false);
        } finally {
            // The entry stream is closed whether or not loading succeeds.
            StreamUtils.closeQuietly(in);
        }
    }

    private void loadAudio(ZipFile zipFile, Element audioElement,
                           ScreenshotProject projectContext,
                           Page page) throws Exception {
        String path = audioElement.getAttributeValue(decode(""));
        if (path == null) {
            throw new CommandException(decode(""));
        }

        String extension = FileUtils.extensionOf(path);
        // The extension must also equal one constant, ignoring case, so other audio types are
        // rejected here.
        if (extension == null || extension.length() == 0 || 
                !extension.equalsIgnoreCase(decode(""))) {
            throw new CommandException(decode("") + path);
        }

        ZipEntry zipEntry = CommonUtils.findEntry(zipFile, path);
        if (zipEntry == null) {
            throw new CommandException(decode("") + path + decode(""));
        }

        InputStream in = null;
        FileOutputStream fout = null;
        AudioInputStream ain = null;
        try {
            // the sound is copied to a local file before it is opened as audio
            in = zipFile.getInputStream(zipEntry);
            // Every audio page writes to the same constant path, so each copy overwrites the
            // previous one.
            fout = new FileOutputStream(new File(decode("")));
            StreamUtils.copy(in, fout);
            // Both streams are closed before the file is reopened so the copy is complete on disk.
            // Nulling them keeps the finally block from closing them again.
            in.close();
            in = null;
            fout.close();
            fout = null;

            ain = AudioSystem.getAudioInputStream(new File(decode("")));
            SvgSource source = projectContext.loadStream(ain, 0, extension);

            SoundClip sound = new PlayerModeThree(true);
            // The clip's format is taken from the opened audio stream.
            sound.setFormat(AudioOutput.getFormat(ain));
            sound.setSource(source);
            sound.setMode(3);
            page.attach(sound);
        } finally {
            // Only the streams still open at the point of failure are non-null here.
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(fout);
            StreamUtils.closeQuietly(ain);
        }
    }

    /**
     * Restores an XOR-masked string constant.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            // The mask repeats every five characters, and applying the routine twice returns the
            // input.
            switch (i % 5) {
                case 0:  mask = 107; break;
                case 1:  mask = 89;  break;
                case 2:  mask = 73;  break;
                case 3:  mask = 18;  break;
                default: mask = 113; break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars);
    }
}
