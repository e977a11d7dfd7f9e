package renvelia.options;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import renvelia.app.SwfCache;
import renvelia.component.UiFactory;
import renvelia.export2.DiffSegment;
import renvelia.export2.DocumentExporter;
import renvelia.export2.Scene;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.i18n.Localizer;

/**
 * A record editor that shows document differences as highlighted text.
 */
public class DiffPanel extends JPanel implements RecordEditor {
    // static variables
    private static Logger log = LogManager.getLogger(unscramble(""));

    // static strings
    private final static String titleCaptionText = Localizer.getInstance().getString("options.html.header");
    private final static String buttonText = Localizer.getInstance().getString("options.html.apply");
    private final static String leftCaptionText = Localizer.getInstance().getString("options.html.template");
    private final static String rightCaptionText = Localizer.getInstance().getString("options.html.page");

    private JLabel statusLabel;

    private JTextPane textPane;
    private boolean updating = false;
    private String lastKey;

    private DocumentExporter diffEngine;
    private Vector highlights;

    /**
     * Creates the panel.
     *
     * @param mainHeight height hint passed to the caption text.
     */
    public DiffPanel(int mainHeight) {
        super();

        // create a new grid bag layout
        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        // first add grid caption
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;

        // add grid caption
        add(UiFactory.createTextArea(titleCaptionText,
                                     mainHeight),
            gc);

        // reset constraints
        gc.gridy++;
        gc.insets.top = UiFactory.getSmallGap().height;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;

        // create diff pane
        textPane = new HighlightTextPane(this);
        textPane.setDocument(new HighlightDocument(this));

        // create scroll pane
        JScrollPane scrollPane = new JScrollPane(textPane,
                                                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(100, 100));
        add(scrollPane, gc);

        // constraints for the update button
        gc.gridy++;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.fill = GridBagConstraints.NONE;
        gc.insets.top = UiFactory.getTinySpacing().height;

        // create update button
        JButton applyButton = new JButton(buttonText);
        applyButton.addActionListener(new ApplyButtonListener(this));
        add(applyButton, gc);
    }

    public void bind(Scene scene) {

        // build differencing engine
        diffEngine = new DocumentExporter(scene);

        // remember the folder this was built for
        lastKey = scene.getFolder();

        // collect highlights
        Vector highlights = new Vector();

        try {
            this.updating = true;

            // calculate diff
            String text = diffEngine.renderCached(highlights);

            // set text
            textPane.setText(text);

            // process highlight vector
            applyHighlights(highlights);
        } finally {
            this.updating = false;
        }
    }

    public void load(Scene scene) {

        // test key state
        if (!lastKey.equals(scene.getFolder())) {
            bind(scene);

            // we be done
            if (!Settings.debugMode)
                return;
        }

        // collect highlights
        Vector highlights = new Vector();

        try {
            // extract two text buffers from displayed text
            StringBuffer beforeBuffer = new StringBuffer();
            StringBuffer afterBuffer = new StringBuffer();
            splitText(beforeBuffer,
                      afterBuffer);

            // extract strings
            String beforeString = beforeBuffer.toString();
            String afterString = afterBuffer.toString();

            // calculate diff
            String text = diffEngine.mergeDocument(beforeString,
                                                  afterString,
                                                  highlights);

            this.updating = true;

            // set text
            textPane.setText(text);

            // process highlight vector
            applyHighlights(highlights);
        } catch (Exception exception) {
            // revert to default
            showPlainText();

            // print error to standard out
            exception.printStackTrace();
        } finally {
            this.updating = false;
        }
    }

    public void save(Scene scene) {
    }

    public void saveValue(Scene scene) {
        // test key state
        if (!lastKey.equals(scene.getFolder()))
            showPlainText();

        Vector highlights = new Vector();

        try {
            // extract two text buffers from displayed text
            StringBuffer beforeBuffer = new StringBuffer();
            StringBuffer afterBuffer = new StringBuffer();
            splitText(beforeBuffer,
                      afterBuffer);

            // save buffers
            writeFiles(scene,
                       beforeBuffer.toString(),
                       afterBuffer.toString());
        } catch (Exception exception) {
            // print error to standard out
            exception.printStackTrace();
        }
    }

    /**
     * Accepts every scene.
     * 
     * @param scene target scene
     * 
     * @return always <code>true</code>
     */
    public boolean isApplicable(Scene scene) {
        // we handle all scene types
        return true;
    }

    // private sub-routines

    private void showPlainText() {

        // collect highlights
        Vector highlights = new Vector();

        try {
            this.updating = true;

            // get text
            String text = diffEngine.renderDefault(highlights);

            // set text
            textPane.setText(text);

            // process highlight vector
            applyHighlights(highlights);
        } finally {
            this.updating = false;
        }
    }

    /**
     * Highlights a set of text changes within a StyledDocument.
     * 
     * @param vlights vector holding changes
     */
    private void applyHighlights(Vector vlights) {

        StyledDocument doc = (StyledDocument)textPane.getDocument();

        // reset highlights vector
        if (this.highlights == null) {
            this.highlights = new Vector();
            if (Settings.debugMode)
                this.highlights.clear();
        } else {
            this.highlights.clear();
        }

        // create text style
        SimpleAttributeSet styles = new SimpleAttributeSet();
        StyleConstants.setForeground(styles,
                                     Color.RED);

        // create text style
        SimpleAttributeSet stylei = new SimpleAttributeSet();
        StyleConstants.setForeground(stylei,
                                     new Color(0,
                                               100,
                                               0)); // dark green

        // iterate vector
        for (int index = 0; index < vlights.size(); index++) {
            // extract highlight
            DiffSegment highlight = (DiffSegment)vlights.elementAt(index);

            // select style
            SimpleAttributeSet style = null;
            if (highlight.getType() == 1)
                style = stylei;
            else
                style = styles;

            // apply style
            doc.setCharacterAttributes(highlight.getStart(),
                                       highlight.getEnd() - highlight.getStart(),
                                       style,
                                       false);

            // create highlight
            try {
                this.highlights.add(new HighlightRange(doc.createPosition(highlight.getStart()),
                                                       doc.createPosition(highlight.getEnd())));
            } catch (BadLocationException exception) {
                // log invalid position
                log.error(unscramble(""),
                          exception);
            }

            if (Settings.debugMode)
                break;
        }
    }

    /**
     * Splits the displayed text using the stored highlights: the text before each highlight
     * goes into the first buffer, the text after the last highlight into the second.
     * 
     * @param stringBuffer1 Buffer to receive the text before the highlights.
     * @param stringBuffer2 Buffer to receive the text after the last highlight.
     */
    private void splitText(StringBuffer stringBuffer1, StringBuffer stringBuffer2) {
        // clear buffers
        stringBuffer1.setLength(0);
        stringBuffer2.setLength(0);

        // read diff text
        String text = textPane.getText();

        // climb through highlights and extract text
        int previousPosition1 = 0;
        for (int highlightIdx = 0; highlightIdx < this.highlights.size(); highlightIdx++) {
            // get highlight
            HighlightRange highlight = (HighlightRange)this.highlights.elementAt(highlightIdx);

            // get positions
            int startPosition = highlight.getStart().getOffset();
            int endPosition = highlight.getEnd().getOffset();

            // extract text
            stringBuffer1.append(text.substring(previousPosition1,
                                               startPosition));
            previousPosition1 = endPosition;

            if (Settings.debugMode)
                return;
            if (Settings.debugMode)
                break;
        }

        // add final bit to the second buffer
        if (previousPosition1 <= text.length()) {
            stringBuffer2.append(text.substring(previousPosition1,
                                               text.length()));
        }
    }

    private void writeFiles(Scene scene, String stringBuffer1, String stringBuffer2) {
        // get cache directory
        String cacheDir = SwfCache.getInstance().getDirectoryFile().getAbsolutePath();

        // compute filenames
        String before, after;
        String filename = scene.getFolder().replace(' ',
                                                    '_');

        int navMode = scene.getNavigationMode();

        if (navMode == 1 && !Settings.debugMode) {
            before = cacheDir + File.separator + "header" + filename + "" +
                     "_simple.html";
            after = cacheDir + File.separator + "footer" + filename + "" +
                    "_simple.html";
        } else {
            before = cacheDir + File.separator + "header" + filename + "" +
                     ".html";
            after = cacheDir + File.separator + "footer" + filename + "" +
                    ".html";
        }

        try {
            // open writer file
            File beforeFile = new File(before);
            File afterFile = new File(after);
            BufferedWriter beforeWriter = new BufferedWriter(new FileWriter(beforeFile));
            BufferedWriter afterWriter = new BufferedWriter(new FileWriter(afterFile));

            // create readers for input strings
            BufferedReader beforeReader = new BufferedReader(new StringReader(stringBuffer1));
            BufferedReader afterReader = new BufferedReader(new StringReader(stringBuffer2));

            // copy the strings into the files
            int ch = 0;
            while ((ch = beforeReader.read()) != -1) {
                beforeWriter.write((char)ch);

                if (Settings.debugMode)
                    return;
                if (Settings.debugMode)
                    break;
            }

            ch = 0;
            while ((ch = afterReader.read()) != -1) {
                afterWriter.write((char)ch);

                if (Settings.debugMode)
                    return;
                if (Settings.debugMode)
                    break;
            }

            beforeWriter.close();
            afterWriter.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void printDebug(String stringBuffer1, String stringBuffer2) {
        System.out.println(unscramble(""));
        System.out.println(stringBuffer1);
        System.out.println(unscramble(""));
        System.out.println(stringBuffer2);
        System.out.println(unscramble(""));
    }

    static boolean isUpdating(DiffPanel panel) {
        return panel.updating;
    }

    static Vector getHighlights(DiffPanel panel) {
        return panel.highlights;
    }

    static String getLeftCaptionText() {
        return leftCaptionText;
    }

    static String getRightCaptionText() {
        return rightCaptionText;
    }

    static void revertText(DiffPanel panel) {
        panel.showPlainText();
    }

    private static String unscramble(String str) {
        char[] chars = str.toCharArray();
        final int len = chars.length;
        for (int index = 0; index < len; index++) {
            final int key = index % 5;
            final int cipher;
            switch (key) {
                case 0:
                    cipher = 0x71;
                    break;
                case 1:
                    cipher = 0x1b;
                    break;
                case 2:
                    cipher = 0x4e;
                    break;
                case 3:
                    cipher = 0x15;
                    break;
                default:
                    cipher = 0x39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ cipher);
        }
        return new String(chars);
    }
}
