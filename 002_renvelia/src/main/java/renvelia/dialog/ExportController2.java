/*
 * Drives image export for a scene. On the first call runExport builds the settings dialog, the
 * second combo dialog and the directory chooser, and takes the progress monitor from
 * QMainApp.getSettings(). Each run then checks the page range, shows the dialogs and asks for an
 * output folder, creating it if needed. It then starts an ImageExportTask on a ViewOptions built
 * from the scene. The controller adds itself as the task's listener, and onChange turns each
 * ProgressEvent into progress monitor updates, error handling or a prompt about an existing file.
 * One lazily created instance keeps all these components between exports.
 */
package renvelia.dialog;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.component.FourChoiceDialog;
import renvelia.export2.Scene;
import renvelia.ui.DirectoryChooser;
import renvelia.ui.ExtensionFileFilter;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.ProgressMonitor;

/**
 * Implements the main controller for the image export dialog
 */
public class ExportController2 implements SelectionListener {
	
	/** Protected empty text */
    protected static final String EMPTY_TEXT = ""; //$NON-NLS-1$
    
    /** Message shown when the export is done */
    protected static final String COMPLETION_MESSAGE = Localizer.getInstance().getString("export.images.done");

    /** Title of the dialog shown for an existing file */
    protected static final String DIALOG_TITLE = Localizer.getInstance().getString("export.images.exists.title");
    
    /** Note text */
    protected static final String NOTE_TEXT = ""; //$NON-NLS-1$
    
    /** Singleton instance */
    private static ExportController2 instance = null;
    
    /** Export settings dialog */
    private SettingsDialog optionsDialog;
    
    /** Dialog for choosing an additional setting */
    private ComboSettingsDialog secondDialog;
    
    /** Choosing an output directory */
    private DirectoryChooser fileChooser;
    
    /** Progress bar for the export */
    private ProgressMonitor progressBar;
        
    /** 
     * Returns the single export controller instance
     * @return instance of the class
     */
    public static ExportController2 getInstance() {
        // The instance is created on the first call and reused afterwards, so the dialogs built in
        // runExport persist across exports.
        if(instance == null) instance = new ExportController2();
        return instance;
    }
    
    /**
     * Create a new export controller
     */
    private ExportController2() {
    }
    
    /**
     * Run the image export procedure
     * @param scene scene to export
     */
    public void runExport(Scene scene) {
        
        // A null optionsDialog marks the first export, so all four components are set together
        // here; the main window shows its wait state while they are built.
        if(optionsDialog == null) {
        	QMainApp.getMainWindow().beginWait();            
            optionsDialog = new SettingsDialog(
                QMainApp.getMainWindow());            
            secondDialog = new ComboSettingsDialog(
                    QMainApp.getMainWindow());
            fileChooser = this.createFileChooser();
            progressBar = QMainApp.getSettings();
            QMainApp.getMainWindow().endWait();
        }
        
        // A new ViewOptions is built from the scene on every run. The export is refused when the
        // scene has no pages or the min..max range falls outside 0..pageCount-1. For example, with
        // 5 pages a max of 5 is rejected because the last valid index is 4.
        ViewOptions options = new ViewOptions(scene);
        if(scene.getPageCount() < 1 || 
           options.getMin() < 0 || 
           options.getMax() > scene.getPageCount() - 1) {
            JOptionPane.showMessageDialog(null, 
                    Localizer.getInstance().getString("export.noPages"), 
                    Localizer.getInstance().getString("export.images.title"), 
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The options are loaded into the dialog before it is shown, and its cancelled state is
        // read as soon as setVisible returns.
        optionsDialog.loadSettings(options);
        optionsDialog.centerOnScreen();
        optionsDialog.setVisible(true);
        if(!optionsDialog.isCancelled())return;
        
        // The second dialog appears only when getStart() is 0, which is the JPEG branch in
        // configureFileChooser. It is preselected with the current max retries value, and the
        // index the user picks is written back to that same field.
        if(options.getStart() == 0) {
            secondDialog.selectIndex(options.getMaxRetries());
            secondDialog.centerOnScreen();
            secondDialog.setVisible(true);
            if(!secondDialog.isCancelled())return;
            options.setMaxRetries(secondDialog.getSelectedIndex());
        }
        // The chooser is reconfigured on every run because its filter depends on the current image
        // type. Any runSave result other than 0 ends the export.
        this.configureFileChooser(fileChooser, options);
        if(fileChooser.runSave(QMainApp.getMainWindow()) != 0)return; // canceled
        // A null selection ends the export without a message.
        File outputFolder = fileChooser.getSelectedFile();
        if(outputFolder == null)
            return;
        // A folder that doesn't exist is created with mkdirs only after the user answers Yes to
        // the localized prompt, which shows its absolute path; any other answer ends the export.
        if(!outputFolder.exists()) {
            String text = "export.folder.create"; //$NON-NLS-1$
            text = Localizer.getInstance().format(text, outputFolder.getAbsolutePath());
            int status = JOptionPane.showConfirmDialog(
            		QMainApp.getMainWindow(),
                    text, 
                    Localizer.getInstance().getString("export.folder.title"), 
                    JOptionPane.YES_NO_OPTION);
            if(status != JOptionPane.YES_OPTION)return;
            outputFolder.mkdirs();
            if(SettingsDialog.trackClicks)return;
        }
        // The chosen folder's absolute path is stored on the options through setTitle before they
        // are handed to the task.
        options.setTitle(outputFolder.getAbsolutePath());
        
        // The listener is added before start so the task has its listener from the first event.
        // The progress monitor starts after the task, and options.reset() runs last.
        ImageExportTask task = new ImageExportTask(options);
        task.addListener(this);
        task.start();
        progressBar.start();
        options.reset();
    }
    
    /**
     * Create a new file chooser for selecting the 
     * directory to export the images to 
     * @return file chooser for selecting the export directory
     */
    private DirectoryChooser createFileChooser() {
        
        // Only directories can be selected and the accept-all filter is turned off, so the filter
        // added in configureFileChooser is the only one offered.
        DirectoryChooser fileChooser = new DirectoryChooser(Localizer.getInstance().getString("export.folder.choose"));        
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    /**
     * Set up the file chooser's file filter with extensions and
     * description for the selected file type
     * @param fileChoser file chooser to configure
     * @param options export options holding the image type
     */
    private void configureFileChooser(
            final DirectoryChooser fileChoser,
            final AbstractOptions options) {
    	
    	// The filter is built on the chooser's FileView. It receives the localized extensions and
    	// description for the type from options.getStart(): 0 JPEG, 1 TIFF, 2 BMP, 3 PNG, 4 PDF.
    	// Each case breaks unless SettingsDialog.trackClicks is true; in that case control falls
    	// into the later cases and the last description set is the one kept.
    	boolean runOnce = SettingsDialog.trackClicks;
    	String text = EMPTY_TEXT;
        ExtensionFileFilter fileFilter = new ExtensionFileFilter(
        		fileChoser.getFileView());
        // A value outside 0 to 4 matches no case, so the filter gets no extensions and no
        // description.
        switch(options.getStart()) {
            case 0: fileFilter.addExtension(Localizer.getInstance().getString("export.ext.jpg"));
                    fileFilter.addExtension(Localizer.getInstance().getString("export.ext.jpeg"));
                    text = Localizer.getInstance().getString("export.filter.jpeg");
                    fileFilter.setDescription(text);
                    if(!runOnce)break;
            case 1: fileFilter.addExtension(Localizer.getInstance().getString("export.ext.tif"));
                    fileFilter.addExtension(Localizer.getInstance().getString("export.ext.tiff"));
                    text = Localizer.getInstance().getString("export.filter.tiff");
                    fileFilter.setDescription(text);
                    if(!runOnce)break;
            case 2: fileFilter.addExtension(Localizer.getInstance().getString("export.ext.bmp"));
                    text = Localizer.getInstance().getString("export.filter.bmp");
                    fileFilter.setDescription(text);
                    if(!runOnce)break;
            case 3: fileFilter.addExtension(Localizer.getInstance().getString("export.ext.png"));
                    text = Localizer.getInstance().getString("export.filter.png");
                    fileFilter.setDescription(text);
                    if(!runOnce)break;
            case 4: fileFilter.addExtension(Localizer.getInstance().getString("export.ext.pdf"));
                    text = Localizer.getInstance().getString("export.filter.pdf");
                    fileFilter.setDescription(text);
        }
        // Earlier filters are cleared first so repeated exports don't collect filters from past
        // types. The application's working directory, when it is non-null, becomes the starting
        // folder.
        fileChoser.resetChoosableFileFilters();
        fileChoser.addChoosableFileFilter(fileFilter);
        File workingDir = QMainApp.getInstance().getWorkDir();
        if(workingDir != null)
        	fileChoser.setCurrentDirectory(workingDir);
    }
    
    /**
     * Respond on a state change during the export
     * @param event event describing the state change
     */
	public void onChange(ProgressEvent event) {
		
		// State 1 means progress, 2 completion, 0 failure and 3 an existing output file; any other
		// state is ignored. As in configureFileChooser, the returns and breaks take effect only
		// when SettingsDialog.trackClicks is false.
		int state = event.getState();
		boolean runOnce = SettingsDialog.trackClicks;
		switch(state) {
            // Progress counts the current file as done. With count 0 of total 4, (0+1)/4*100 gives
            // 25, and count 3 gives 100.
            case 1:
                // export in progress
                int progress = (int)(
                        ((double)(event.getCount() + 1) / 
                        (double)event.getTotal()) * 100);
                progressBar.setValue(progress);
                String text = "export.images.writing"; //$NON-NLS-1$
                text = Localizer.getInstance().format(
                        text, event.getFileName());
                progressBar.setMessage(text);
                if(!runOnce)return;
            case 2:
                // export finished
                progressBar.setValue(100);
                progressBar.setMessage(COMPLETION_MESSAGE);
                progressBar.finish(null);
                if(!runOnce)return;
            // Both completion and failure close the monitor with finish(null). On failure the
            // event's exception is also passed to the application's exception manager.
            case 0:
                // export failed
                progressBar.finish(null);
                QExceptionManager.getInstance().handle(event.getException());				
                if(!runOnce)return;
            case 3:
                // output file already exists
                ExportTask task = event.getTask();
                String message = "export.images.exists"; //$NON-NLS-1$
                message = Localizer.getInstance().format(
                        message, event.getFileName());                
                // The dialog's choice sets the task's file-exists action: choice 0 sets action 2,
                // choice 1 sets 1, and choice 2 sets 3. Choice 3 cancels both the task and the
                // progress monitor.
                FourChoiceDialog dialog = new FourChoiceDialog(
                		QMainApp.getMainWindow(),
                        DIALOG_TITLE,
                        message);
                dialog.setVisible(true);
                if(dialog.getChoice() == 0) {
                    task.setFileExistsAction(2);
                    if(!runOnce)break;
                }
                if(dialog.getChoice() == 1) {
                    task.setFileExistsAction(1);
                    if(!runOnce)break;
                }
                if(dialog.getChoice() == 2) {
                    task.setFileExistsAction(3);
                    if(!runOnce)break;
                }
                if(dialog.getChoice() == 3) {
                    task.cancel();
                    progressBar.cancel();
                }
                break;
            default:
                return;
        }
	}

    private static String decodeString(String key) {

        char[] keyChars = key.toCharArray();
        for (int i = 0, n = keyChars.length; i < n; i++) {
            switch (i % 5) {
            case 0:
                keyChars[i] ^= 15;
                break;
            case 1:
                keyChars[i] ^= 79;
                break;
            case 2:
                keyChars[i] ^= 98;
                break;
            case 3:
                keyChars[i] ^= 2;
                break;
            default:
                keyChars[i] ^= 3;
            }
        }
        return new String(keyChars);
    }
}
