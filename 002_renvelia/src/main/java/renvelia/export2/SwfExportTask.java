package renvelia.export2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import renvelia.QMainApp;
import renvelia.app.SwfCache;
import renvelia.v.xml.XmlDocument;
import renvelia.v.xml.XmlElement;
import renvelia.swf.ExportSettings;
import renvelia.swf.FilePacker;
import renvelia.swf.SkinArchive;
import renvelia.ui.CommonUtils;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.metadata.MetadataElement;
import lorrodor.common.metadata.MetadataReader;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.util.ProgressMonitor;

public class SwfExportTask implements DocumentObserver, Runnable {
    private static Logger log = LogManager.getLogger(decodeString(""));
    public static final String EMPTY_PREFIX = "";
    public static final String EMPTY_SUFFIX = "";
    public static String osNameLower = new StringBuffer().append(EMPTY_PREFIX).append(SystemInfo.getInstance().getProperty("viewlet.page.suffix").toLowerCase()).toString();
    public static final String EMPTY_SEPARATOR = "";
    public static final String EMPTY_LABEL = "";
    public static final String EMPTY_FLAG = "";

    protected Exception lastError;
    protected UndoController source;
    protected String title;
    protected File outputDir;
    protected String fileName;
    protected ProgressMonitor listener;
    protected FileInputStream inputStream;
    protected File outputFile;

    public SwfExportTask(File outputDir, String fileName, String title) {
        this.outputDir = outputDir;
        this.fileName = fileName;
        this.title = title;
    }

    public Exception getError() {
        return this.lastError;
    }

    public static int getMaxThreads() {
        return PreferenceStore.getInstance().getInt("export.maxThreads", 1);
    }

    public void documentChanged(Document2 doc) {
        log.debug(decodeString(""));
        this.source = (UndoController) doc;
        Thread thread = new Thread(this, decodeString(""));
        thread.setPriority(1);
        thread.start();
        this.listener.start();
    }

    public void run() {
        log.debug(decodeString(""));
        Scene scene = (Scene) this.source.getModel();
        this.lastError = null;
        double start = System.currentTimeMillis();
        try {
            System.gc();
            XmlDocument document = this.convertModel(this.source.getModel());
            ScreenshotProject library = this.source.getUndoManager();
            String folder = scene.getFolder();
            SkinArchive skin = SwfCache.getInstance().getFile(folder);
            int steps = scene.getPageCount() + 2;
            if (scene.hasTimer()) {
                steps++;
            }
            if (scene.hasClock()) {
                steps++;
            }
            if (scene.hasCounter()) {
                steps++;
            }
            if (scene.hasNotes()) {
                steps++;
            }
            this.listener.setMaximum(steps);
            this.listener.setValue(0);
            String name = this.fileName;
            try {
                CommonUtils.deleteRecursively(this.outputDir);
            } catch (Exception e) {
                log.info(decodeString(""));
            } finally {
                this.outputDir.mkdirs();
            }
            String dirPath = new StringBuffer().append(this.outputDir.getAbsolutePath()).append(File.separator).toString();
            library.writeSettings();
            ResourceLocator info = library;
            PageRenderer builder = new PageRenderer(scene);
            MetadataElement resources = library.getSaver();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            MetadataReader.writeMetadata(resources, stream, true, true);
            ExportSettings settings = new ExportSettings(document.getRootElement(), info, builder, skin, this.title);
            settings.setProgress(this.listener);
            settings.setOutputMode(3);
            if (stream != null) {
                settings.setCustomTag(stream.toByteArray());
            }
            settings.setFrameRate(scene.getFrameRate());
            settings.setHideControls(scene.isHideControls());
            int imageQuality = PreferenceStore.getInstance().getInt(decodeString(""), 3);
            int soundQuality = PreferenceStore.getInstance().getInt(decodeString(""), 1);
            settings.setImageQuality(imageQuality);
            settings.setSoundQuality(soundQuality);
            log.debug(new StringBuffer().append(decodeString("")).append(name).append(decodeString("")).append(dirPath).toString());
            File movieFile = settings.export(name, dirPath);
            log.debug(decodeString(""));
            settings.release();
            builder.release();
            if (!this.listener.isCancelled()) {
                File sourceFile = this.source.getUndoManager().getFallbackFile();
                log.debug(new StringBuffer().append(decodeString("")).append(this.outputDir).append(decodeString("")).append(sourceFile).toString());
                new DocumentExporter(scene).export(this.outputDir, sourceFile);
                this.listener.step();
            }
            if (!this.listener.isCancelled() && scene.hasTimer()) {
                FilePacker.packWithHeader(movieFile, dirPath, name);
                this.listener.step();
            }
            if (!this.listener.isCancelled() && scene.hasClock()) {
                FilePacker.copyPacked(movieFile, dirPath, name);
                this.listener.step();
            }
            if (!this.listener.isCancelled() && scene.hasCounter()) {
                FilePacker.packWithChecksum(movieFile, dirPath, name);
                this.listener.step();
            }
            if (!this.listener.isCancelled() && scene.hasNotes()) {
                this.source.getUndoManager().exportZip();
                this.listener.step();
            }
        } catch (Exception e) {
            log.debug(decodeString(""), e);
            e.printStackTrace(System.out);
            this.lastError = e;
            QExceptionManager.getInstance().handle(e);
            return;
        } catch (Throwable t) {
            log.debug(decodeString(""), t);
            return;
        } finally {
            double seconds = (System.currentTimeMillis() - start) / 1000.0;
            log.info(new StringBuffer().append(decodeString("")).append(seconds).append(decodeString("")).toString());
            if (this.listener != null) {
                this.listener.finish(null);
                this.listener = null;
            }
            System.gc();
        }
    }

    private XmlDocument convertModel(TreeNode doc) {
        XmlElement root = doc.toXml((XmlElement) null);
        return new XmlDocument(root);
    }

    public void setListener(ProgressMonitor listener) {
        this.listener = listener;
    }

    // Decodes an obfuscated string literal with a five-byte XOR key.
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
