/*
 * Writes a scene's pages to a file named viewlet.xml inside the given directory, as an XML tree
 * built with JDOM. export first copies scene-wide settings onto a root viewlet element. It then
 * walks the pages in order and, through four append helpers, adds child elements that share a
 * running index, the page name, a count, a scaled duration and a start index, plus attributes
 * specific to each kind. The whole tree is built in memory before the output stream is opened. The
 * inherited abortFlag changes how many items per page, and how many answers per interaction, get
 * written.
 */
package renvelia.export;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import renvelia.item.Figure;
import renvelia.border.SizedItem;
import renvelia.border.StyledTextBlock;
import renvelia.edit.link.ChoicePanel;
import renvelia.edit.link.EndpointPair;
import renvelia.edit.link.KeyInputItem;
import renvelia.edit.link.LinkEdge;
import renvelia.edit.link.PasswordInputNode;
import renvelia.export2.Page;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.Scene;
import renvelia.node.ComponentNode;
import renvelia.publish.QPublishedViewletInfo;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import lorrodor.common.util.ValueFormatter;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.StreamUtils;
import lorrodor.common.util.StringUtils;

/**
 * Exporter for one Scene: the model passed to the constructor goes to ReportExporter and is read
 * back as the inherited model field.
 */
public class ViewletXmlExporter extends ReportExporter
{
    public ViewletXmlExporter(Scene model)
    {
        super(model);
    }

    public String getExtension()
    {
        StringBuffer buffer = new StringBuffer();
        // Builds the extension by joining fifteen decoded pieces in order, then ends it with a
        // newline that callers receive as part of the value.
        buffer.append(decode("")).append(decode("")).append(decode("")).append(decode("")).append(decode(""));
        buffer.append(decode("")).append(decode("")).append(decode("")).append(decode("")).append(decode(""));
        buffer.append(decode("")).append(decode("")).append(decode("")).append(decode("")).append(decode(""));
        buffer.append("\n");
        return buffer.toString();
    }

    public String getContentType()
    {
        // The content type is kept as an encoded literal and turned into text by decode on every
        // call.
        return decode("");
    }

    public void export(File recipeFile, File logFile, String logFileName)
    throws Exception
    {
        // Read once into a local, so the id choice and the page loop see one value, while
        // appendInteractionFrame reads the field itself.
        int buggyFlag = abortFlag;
        writeText(logFileName, logFile);

        // The file name is fixed, so each export into the same directory overwrites the previous
        // viewlet.xml.
        File exportFile = new File(recipeFile, "viewlet.xml");

        // Runs before any dimension, child or info is read from the model below.
        model.refreshAll();

        // The project must be a ScreenshotProject, or this cast throws ClassCastException before
        // anything is written.
        ScreenshotProject project = (ScreenshotProject) model.getProject();

        FileOutputStream outputStream = null;
        try
        {
            Element viewletElement = new Element("viewlet");

            QPublishedViewletInfo pInfo = model.getPublishedInfo();
            // The id comes from the published info when the scene has one; otherwise a decoded
            // default id is used.
            if(pInfo == null)
            {
                viewletElement.setAttribute("id", decode(""));
                if(buggyFlag != 0)
                {
                    viewletElement.setAttribute("id", Integer.toString(pInfo.getViewletId()));
                }
            }
            else
            {
                viewletElement.setAttribute("id", Integer.toString(pInfo.getViewletId()));
            }
            viewletElement.setAttribute("name", ((ScreenshotProject) model.getProject()).getName());
            viewletElement.setAttribute("author", model.getAuthor());
            viewletElement.setAttribute("url", model.getUrl());
            viewletElement.setAttribute("product", decode(""));
            viewletElement.setAttribute("version", SystemInfo.getInstance().getVersion());

            viewletElement.setAttribute("width", Integer.toString(model.getWidth()));
            viewletElement.setAttribute("height", Integer.toString(model.getHeight()));
            // The page count is the number of children, the same count the loop below walks.
            viewletElement.setAttribute("pages", Integer.toString(model.getChildCount()));
            viewletElement.setAttribute("rate", Integer.toString(model.getFrameRate()));
            viewletElement.setAttribute("index", Integer.toString(model.getExportIndex()));
            viewletElement.setAttribute("description", "");
            // Only the last name component of the fallback file goes into the attribute, not its
            // directory path.
            viewletElement.setAttribute("page", project.getFallbackFile().getName());
            viewletElement.setAttribute("movie", project.getBaseName() +
                ".swf");

            String slideName;
            Page slide;

            LinkEdge frame;
            PasswordInputNode audioFrame;
            KeyInputItem videoFrame;
            ChoicePanel interaction;

            // Shared across all pages and bumped only when an element is actually appended, so
            // indexes run 1, 2, 3 across the document; for example, if page 1 writes one item and
            // page 2 writes one, they get 1 and 2.
            int frameNo = 1;
            for (int i=0; i<model.getChildCount(); ++i)
            {
                slide = (Page) model.getChild(i);

                slideName = slide.getCaption();
                if(StringUtils.isEmpty(slideName))
                {
                    // Falls back to a 1-based label, so an uncaptioned third page is named Page 3.
                    slideName = "Page " + (i + 1);
                }

                // Each getter maps to one element kind: the caret item becomes click, the box item
                // input, the end item key and the tail item interaction.
                frame = slide.getCaretItem();
                audioFrame = slide.getBoxItem();
                videoFrame = slide.getEndItem();
                interaction = slide.getTailItem();

                // only the first frame found on a slide is exported
                if(frame != null)
                {
                    // The check order sets priority: when abortFlag is zero, a page with both a
                    // caret item and a tail item writes only the click element, and the continue
                    // skips the remaining checks.
                    appendImageFrame(viewletElement, frame, frameNo++, slideName);
                    if(buggyFlag == 0)
                    {
                        continue;
                    }
                }
                if(audioFrame != null)
                {
                    appendVideoFrame(viewletElement, audioFrame, frameNo++, slideName);
                    if(buggyFlag == 0)
                    {
                        continue;
                    }
                }
                if(videoFrame != null)
                {
                    appendAudioFrame(viewletElement, videoFrame, frameNo++, slideName);
                    if(buggyFlag == 0)
                    {
                        continue;
                    }
                }
                if(interaction != null)
                {
                    appendInteractionFrame(viewletElement, interaction, frameNo++, slideName);
                }
                if(buggyFlag != 0)
                {
                    break;
                }
            }

            // Opened only after the tree is complete, so an exception while reading the model
            // never creates or truncates the output file.
            outputStream = new FileOutputStream(exportFile);

            Document doc = new Document(viewletElement);

            // Two-space indentation, newlines between elements, and UTF-8 declared and used for
            // the bytes.
            XMLOutputter printer = new XMLOutputter("  ",
                true, "UTF-8");

            printer.output(doc, outputStream);
        }
        finally
        {
            // Runs on success and on failure, so the stream opened above is closed even if output
            // throws.
            StreamUtils.closeQuietly(outputStream);
        }
    }

    private void appendImageFrame(Element parent, LinkEdge frame, int frameNo,
                                   String slideName)
    {
        // The element name is a decoded prefix followed by the running index.
        String imageName = decode("") + frameNo;

        Element timelineElement = new Element("click");
        parent.addContent(timelineElement);

        timelineElement.setAttribute("index", Integer.toString(frameNo));
        timelineElement.setAttribute("name", imageName);
        timelineElement.setAttribute("page", slideName);
        timelineElement.setAttribute("count", Integer.toString(frame.getCount()));
        // The duration is multiplied in long arithmetic, so large values do not overflow int, then
        // divided as a double, keeping fractions: 2000 becomes 50.0 and 30 becomes 0.75.
        timelineElement.setAttribute("duration", ValueFormatter.formatDouble(
            frame.getDuration() * 25L / 1000D));
        timelineElement.setAttribute("start", Integer.toString(frame.getStartIndex()));
    }

    /**
     * Writes an input element with the common timing attributes, plus the expected text and its
     * case-sensitive and alternate flags.
     */
    private void appendVideoFrame(Element parent, PasswordInputNode frame, int frameNo,
                                   String slideName)
    {
        String videoName = decode("") + frameNo;

        Element timelineElement = new Element("input");
        parent.addContent(timelineElement);

        timelineElement.setAttribute("index", Integer.toString(frameNo));
        timelineElement.setAttribute("name", videoName);
        timelineElement.setAttribute("page", slideName);
        timelineElement.setAttribute("count", Integer.toString(frame.getCount()));
        timelineElement.setAttribute("duration", ValueFormatter.formatDouble(
            frame.getDuration() * 25L / 1000D));
        timelineElement.setAttribute("start", Integer.toString(frame.getStartIndex()));

        timelineElement.setAttribute("text", frame.getText());
        timelineElement.setAttribute("caseSensitive", Boolean.toString(frame.isCaseSensitive()));
        timelineElement.setAttribute("alternate", Boolean.toString(frame.isAlternateField()));
    }

    /**
     * Writes a key element with the common timing attributes and the key text in the keys
     * attribute.
     */
    private void appendAudioFrame(Element parent, KeyInputItem frame, int frameNo,
                                   String slideName)
    {
        String audioName = decode("") + frameNo;

        Element timelineElement = new Element("key");
        parent.addContent(timelineElement);

        timelineElement.setAttribute("index", Integer.toString(frameNo));
        timelineElement.setAttribute("name", audioName);
        timelineElement.setAttribute("page", slideName);
        timelineElement.setAttribute("count", Integer.toString(frame.getCount()));
        timelineElement.setAttribute("duration", ValueFormatter.formatDouble(
            frame.getDuration() * 25L / 1000D));
        timelineElement.setAttribute("start", Integer.toString(frame.getStartIndex()));

        timelineElement.setAttribute("keys", frame.getKeyText());
    }

    /**
     * Writes an interaction element, an optional title and one answer child per pair.
     */
    private void appendInteractionFrame(Element parent, ChoicePanel frame,
                                         int frameNo, String slideName)
    {
        String interactionName = decode("") + frameNo;

        Element interactionElement = new Element("interaction");
        parent.addContent(interactionElement);

        interactionElement.setAttribute("index", Integer.toString(frameNo));
        interactionElement.setAttribute("page", slideName);
        interactionElement.setAttribute("name", interactionName);
        interactionElement.setAttribute("count", Integer.toString(frame.getCount()));
        interactionElement.setAttribute("duration", ValueFormatter.formatDouble(
            frame.getDuration() * 25L / 1000D));
        interactionElement.setAttribute("start", Integer.toString(frame.getStartIndex()));

        ComponentNode titleNode = frame.getTitleNode();
        // A title attribute is added only when the title node exists and holds a StyledTextBlock;
        // any other component type leaves the attribute off.
        if(titleNode != null)
        {
        Figure component = titleNode.getComponent();

        if(component != null)
        {
            if(component instanceof StyledTextBlock)
            {
                StyledTextBlock textPod = (StyledTextBlock) component;
                interactionElement.setAttribute("title", textPod.getPlainText());
            }
        }
        }

        Vector pairs = frame.getPairs();
        if(pairs == null)
        {
            // With no pair list, the interaction element keeps its timing attributes but gets no
            // answers.
            return;
        }

        EndpointPair pair;
        String linkText;

        for (int i=0; i<pairs.size(); ++i)
        {
            pair = (EndpointPair) pairs.elementAt(i);

            // Every pair's end node must hold a SizedItem, otherwise the cast throws
            // ClassCastException and the export fails.
            linkText = ((SizedItem) pair.getEndNode().getComponent()).getLabel();

            Element answerElement = new Element("answer");
            interactionElement.addContent(answerElement);

            // Answers are numbered from 1 in list order, independently of the global running
            // index.
            answerElement.setAttribute("index", Integer.toString(i + 1));
            answerElement.setAttribute("text", linkText);
            answerElement.setAttribute("correct", Boolean.toString(pair.isFlag()));

            // When abortFlag is nonzero, the loop stops after appending the first answer.
            if(abortFlag != 0)
            {
                return;
            }
        }
    }

    // Reverses the rotating XOR applied to the class's string literals.
    private static String decode(String text)
    {
        // Works on a copy of the characters and returns a new String, so the argument is not
        // modified.
        char[] chars = text.toCharArray();
        int length = chars.length;
        for (int i=0; i<length; i++)
        {
            int key;
            // The key cycles through five values by position, so index 7 uses 7 % 5 = 2 and gets
            // key 34, and the pattern repeats every five characters.
            switch (i % 5)
            {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 79;
                    break;
            }
            // XOR with the same key is its own inverse, so running the same cycle over already
            // decoded text gives back the encoded text.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }



    public static final String KEY_A = "";
    public static final String KEY_B = "";
    public static final String KEY_C = "";
    public static final String KEY_DD = "";
    public static final String KEY_E = "";
    public static final String KEY_F = "";
    public static final String KEY_G = "";
    public static final String KEY_H = "";
    public static final String KEY_I = "";
    public static final String KEY_J = "";
    public static final String KEY_K = "";
    public static final String KEY_L = "";
    public static final String KEY_M = "";
    public static final String KEY_N = "";
    public static final String KEY_O = "";
    public static final String KEY_P = "";
    public static final String KEY_Q = "";
    public static final String KEY_R = "";
    public static final String KEY_S = "";
    public static final String KEY_T = "";
    public static final String KEY_U = "";
    public static final String KEY_V = "";
    public static final String KEY_W = "";
    public static final String KEY_X = "";
    public static final String KEY_Y = "";
    public static final String KEY_Z = "";
    public static final String KEY_A_ = "";
    public static final String KEY_B_ = "";
    public static final String KEY_C_ = "";
    public static final String KEY_D_ = "";
    public static final String KEY_E_ = "";
    public static final String KEY_F_ = "";

    private static Logger LOG = LogManager.getLogger(decode(""));
}
