/*
 * Exports the current scene as an XML file that has been passed through a stylesheet.
 * actionPerformed takes the scene from the main window's document and asks for a target with a
 * chooser built by createFileChooser. It then serializes scene.toXml into an in-memory JDOM
 * document and runs it through an XSLT transformer built from the localizer's "export.xsl" stream.
 * writeFile copies the transformed bytes to disk. isAvailable reports true only when a page has a
 * left box. The static SaveAsCommand.skipChecks flag, which the other file commands share, changes
 * the loops in isAvailable, createFileChooser and writeFile.
 */
package renvelia.command.file;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.export2.Document2;
import renvelia.export2.Scene;
import renvelia.v.xml.XmlElement;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.AppFileChooser;
import renvelia.ui.ExtensionFileFilter;
import renvelia.ui.FileIconView;

import org.jdom.Document;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.FileUtils;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.xml.AttributeReader;

public class ExportXmlCommand extends UndoableAction {
    
    public static final String TITLE = ""; //$NON-NLS-1$
    
    private static final String DESCRIPTION = ""; //$NON-NLS-1$
    
    private static final String MENU_KEY = ""; //$NON-NLS-1$
    
    private static final String FILE_FILTER_KEY = ""; //$NON-NLS-1$
    
    /* creates a new instance */
    private ExportXmlCommand(final String t, final String d) {
        super(t, d);
    }
    
    /**
     * This is the single shared instance, since the constructor is private. It carries the title
     * key "menu.exportXml" and no description.
     */
    public static ExportXmlCommand instance =
        new ExportXmlCommand("menu.exportXml", null);
    
    @Override
	public void actionPerformed(final ActionEvent e) {
        
        // Nothing runs while the action is disabled. Any exception from the steps below, including
        // the Scene cast, goes to QExceptionManager instead of the caller.
        if (isEnabled()) {
            try {
               final Document2 document = QMainApp.getMainWindow().getDocument();
               if (document != null) {
                 final Scene scene = (Scene) document.getModel();
                  if (scene != null) {
                     AppFileChooser fileChooser = createFileChooser(Localizer.getInstance().getString(
                        "export.xml.title"));
                     final int returnValue = fileChooser.runSave(QMainApp.getMainWindow());
                     // Cancelling or closing the chooser leaves the disk untouched.
                     if (returnValue == AppFileChooser.APPROVE_OPTION) {
                      final XmlElement element = scene.toXml((XmlElement) null);
                     final File file = FileUtils
                        .replaceExtension(fileChooser.getSelectedFile(), ".xml");
                     final Document doc = new Document(element);
                    // The scene is first serialized in memory as UTF-8, so that its bytes can
                    // become the transformer's source stream.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                   AttributeReader.writeDocumentToStream(doc, bos, false, true, "UTF-8");
                    ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
                     // Under JAXP, this system property makes TransformerFactory.newInstance build
                     // the named XSLTC implementation. The property is JVM-wide, so it also
                     // applies to later newInstance calls elsewhere in the process.
                     System.setProperty("javax.xml.transform.TransformerFactory", 
                           "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
                        TransformerFactory factory = TransformerFactory.newInstance();
                        File xslFile = null;
                        Transformer transformer = factory.newTransformer(
                           new StreamSource(Localizer.getInstance().openStream("export.xsl"))); 
                       // A new buffer receives the transformer output, so the file gets only the
                       // transformed result and not the untransformed XML written earlier.
                       bos = new ByteArrayOutputStream();
                        transformer.transform(new StreamSource(bis), new StreamResult(bos));
                     writeFile(bos, file.toString());
                        }
                     }
                  }
               } catch (final Exception qe) {
                QExceptionManager.getInstance().handle(qe);
            }
        }
    }
    
    @Override
	public boolean isAvailable() {
        boolean result = false;
        if (hasEditor()) {
            final Document2 document = QMainApp.getMainWindow().getDocument();
            if (document != null) {
               final Scene scene = (Scene) document.getModel();
               if (scene != null) {
                // The loop stops at the first page whose left box is non-null. When skipChecks is
                // set, it also stops after page 0, so only the first page is checked. A scene with
                // no pages yields false.
                for (int i = 0; i < scene.getPageCount(); i++) {
                   if (scene.getPageAt(i).getLeftBox() != null) {
                     result = true;
                     break;
                     }
                   if (SaveAsCommand.skipChecks) {
                     break;
                     }
                   }
                }
            } 
        } 
        return result;
    }
    
    /**
     * Creates the file chooser for the export.
     *
     * @param title The dialog title.
     */
    public AppFileChooser createFileChooser(String title) {
       final boolean skipChecks = SaveAsCommand.skipChecks;
       // A fresh chooser is built on every call, unlike the cached choosers in OpenCommand and
       // SaveAsCommand.
       final AppFileChooser f = new AppFileChooser(title);
        final FileIconView fv = new FileIconView();
        final ExtensionFileFilter filter = new ExtensionFileFilter(fv);
        filter.addExtension("xml");
        filter.setDescription(Localizer.getInstance().getString("export.xml.filter"));
        // Only the XML filter is offered, because the all-files entry is switched off.
        f.setAcceptAllFileFilterUsed(false);
        f.addChoosableFileFilter(filter);
        // FILES_AND_DIRECTORIES lets the user select a directory as well as a file.
        f.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        f.setFileView(fv);
        if (QMainApp.getInstance().getWorkDir() != null) {
            f.setCurrentDirectory(QMainApp.getInstance().getWorkDir());
        }
        // Each chooser built while skipChecks is set raises the shared UndoableAction.buttonCount,
        // and OpenCommand.execute tests that counter.
        if (skipChecks) {
            UndoableAction.buttonCount++;
        }
        return f;
    }
    
   /**
    * Reads the transformed bytes back line by line and writes each line to outfile, followed by
    * the platform line separator from newLine. Exceptions are printed to standard error and are
    * not passed to QExceptionManager.
    */
   public void writeFile(ByteArrayOutputStream bos, String outfile) {
        final boolean skipChecks = SaveAsCommand.skipChecks;
        final ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
       final BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
       BufferedWriter writer=null;
      try {
            writer=new BufferedWriter(new FileWriter(outfile));
            String line;
           while ((line = reader.readLine()) != null) {
               // replaceFirst treats its first argument as a regular expression, so at most the
               // first match on each line is removed.
               final String newLine=line.replaceFirst((ExportXmlCommand.decode("")), "");//$NON-NLS-1$ //$NON-NLS-2$
                writer.write(newLine);
                writer.newLine();
                if (skipChecks) {
                    return;
                }
                if (skipChecks) {
                    break;
                }
            }
            writer.flush();
            writer.close();
        } catch (final Exception  e) { 
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see renvelia.command.UndoableAction#createEditState()
     */
    @Override
	public NodeAttribute createEditState() {

     // Looks up the profile entry keyed by the decoded MENU_KEY and a second decoded string.
     return ProfileManager.getEntry(ExportXmlCommand.decode(ExportXmlCommand.MENU_KEY), ExportXmlCommand.decode(""));
    }
    
    /**
     * XORs character i with key[i % 5], so index 5 wraps back to key[0]. Applying the method twice
     * returns the input.
     */
    private static String decode(final String text) {

    	final char[] chars = text.toCharArray();
    	final int length = chars.length;
    	int[] key = {99, 35, 55, 114, 60, };
    	for (int i = 0, n = length; i < n; i++) { 
    	  chars[i] = (char) (chars[i] ^ key[i % 5]);
    	}
    	return new String(chars);
    }
}
