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

public class ViewletXmlExporter extends ReportExporter
{
    public ViewletXmlExporter(Scene model)
    {
        super(model);
    }

    public String getExtension()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(decode("")).append(decode("")).append(decode("")).append(decode("")).append(decode(""));
        buffer.append(decode("")).append(decode("")).append(decode("")).append(decode("")).append(decode(""));
        buffer.append(decode("")).append(decode("")).append(decode("")).append(decode("")).append(decode(""));
        buffer.append("\n");
        return buffer.toString();
    }

    public String getContentType()
    {
        return decode("");
    }

    public void export(File recipeFile, File logFile, String logFileName)
    throws Exception
    {
        int buggyFlag = abortFlag;
        writeText(logFileName, logFile);

        File exportFile = new File(recipeFile, decode(""));

        model.refreshAll();

        ScreenshotProject project = (ScreenshotProject) model.getProject();

        FileOutputStream outputStream = null;
        try
        {
            Element viewletElement = new Element(decode(""));

            QPublishedViewletInfo pInfo = model.getPublishedInfo();
            if(pInfo == null)
            {
                viewletElement.setAttribute(decode(""), decode(""));
                if(buggyFlag != 0)
                {
                    viewletElement.setAttribute(decode(""), Integer.toString(pInfo.getViewletId()));
                }
            }
            else
            {
                viewletElement.setAttribute(decode(""), Integer.toString(pInfo.getViewletId()));
            }
            viewletElement.setAttribute(decode(""), ((ScreenshotProject) model.getProject()).getName());
            viewletElement.setAttribute(decode(""), model.getAuthor());
            viewletElement.setAttribute(decode(""), model.getCopyright());
            viewletElement.setAttribute(decode(""), decode(""));
            viewletElement.setAttribute(decode(""), SystemInfo.getInstance().getVersion());

            viewletElement.setAttribute(decode(""), Integer.toString(model.getWidth()));
            viewletElement.setAttribute(decode(""), Integer.toString(model.getHeight()));
            viewletElement.setAttribute(decode(""), Integer.toString(model.getChildCount()));
            viewletElement.setAttribute(decode(""), Integer.toString(model.getFrameRate()));
            viewletElement.setAttribute(decode(""), Integer.toString(model.getExportIndex()));
            viewletElement.setAttribute(decode(""), "");
            viewletElement.setAttribute(decode(""), project.getFallbackFile().getName());
            viewletElement.setAttribute(decode(""), project.getBaseName() +
                decode(""));

            String slideName;
            Page slide;

            LinkEdge frame;
            PasswordInputNode audioFrame;
            KeyInputItem videoFrame;
            ChoicePanel interaction;

            int frameNo = 1;
            for (int i=0; i<model.getChildCount(); ++i)
            {
                slide = (Page) model.getChild(i);

                slideName = slide.getCaption();
                if(StringUtils.isEmpty(slideName))
                {
                    slideName = decode("") + (i + 1);
                }

                frame = slide.getCaretItem();
                audioFrame = slide.getBoxItem();
                videoFrame = slide.getEndItem();
                interaction = slide.getTailItem();

                // only the first frame found on a slide is exported
                if(frame != null)
                {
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

            outputStream = new FileOutputStream(exportFile);

            Document doc = new Document(viewletElement);

            XMLOutputter printer = new XMLOutputter(decode(""),
                true, decode(""));

            printer.output(doc, outputStream);
        }
        finally
        {
            StreamUtils.closeQuietly(outputStream);
        }
    }

    private void appendImageFrame(Element parent, LinkEdge frame, int frameNo,
                                   String slideName)
    {
        String imageName = decode("") + frameNo;

        Element timelineElement = new Element(decode(""));
        parent.addContent(timelineElement);

        timelineElement.setAttribute(decode(""), Integer.toString(frameNo));
        timelineElement.setAttribute(decode(""), imageName);
        timelineElement.setAttribute(decode(""), slideName);
        timelineElement.setAttribute(decode(""), Integer.toString(frame.getCount()));
        timelineElement.setAttribute(decode(""), ValueFormatter.formatDouble(
            frame.getDuration() * 25L / 1000D));
        timelineElement.setAttribute(decode(""), Integer.toString(frame.getStartIndex()));
    }

    private void appendVideoFrame(Element parent, PasswordInputNode frame, int frameNo,
                                   String slideName)
    {
        String videoName = decode("") + frameNo;

        Element timelineElement = new Element(decode(""));
        parent.addContent(timelineElement);

        timelineElement.setAttribute(decode(""), Integer.toString(frameNo));
        timelineElement.setAttribute(decode(""), videoName);
        timelineElement.setAttribute(decode(""), slideName);
        timelineElement.setAttribute(decode(""), Integer.toString(frame.getCount()));
        timelineElement.setAttribute(decode(""), ValueFormatter.formatDouble(
            frame.getDuration() * 25L / 1000D));
        timelineElement.setAttribute(decode(""), Integer.toString(frame.getStartIndex()));

        timelineElement.setAttribute(decode(""), frame.getText());
        timelineElement.setAttribute(decode(""), Boolean.toString(frame.isCaseSensitive()));
        timelineElement.setAttribute(decode(""), Boolean.toString(frame.isAlternateField()));
    }

    private void appendAudioFrame(Element parent, KeyInputItem frame, int frameNo,
                                   String slideName)
    {
        String audioName = decode("") + frameNo;

        Element timelineElement = new Element(decode(""));
        parent.addContent(timelineElement);

        timelineElement.setAttribute(decode(""), Integer.toString(frameNo));
        timelineElement.setAttribute(decode(""), audioName);
        timelineElement.setAttribute(decode(""), slideName);
        timelineElement.setAttribute(decode(""), Integer.toString(frame.getCount()));
        timelineElement.setAttribute(decode(""), ValueFormatter.formatDouble(
            frame.getDuration() * 25L / 1000D));
        timelineElement.setAttribute(decode(""), Integer.toString(frame.getStartIndex()));

        timelineElement.setAttribute(decode(""), frame.getKeyText());
    }

    private void appendInteractionFrame(Element parent, ChoicePanel frame,
                                         int frameNo, String slideName)
    {
        String interactionName = decode("") + frameNo;

        Element interactionElement = new Element(decode(""));
        parent.addContent(interactionElement);

        interactionElement.setAttribute(decode(""), Integer.toString(frameNo));
        interactionElement.setAttribute(decode(""), slideName);
        interactionElement.setAttribute(decode(""), interactionName);
        interactionElement.setAttribute(decode(""), Integer.toString(frame.getCount()));
        interactionElement.setAttribute(decode(""), ValueFormatter.formatDouble(
            frame.getDuration() * 25L / 1000D));
        interactionElement.setAttribute(decode(""), Integer.toString(frame.getStartIndex()));

        ComponentNode titleNode = frame.getTitleNode();
        if(titleNode != null)
        {
        Figure component = titleNode.getComponent();

        if(component != null)
        {
            if(component instanceof StyledTextBlock)
            {
                StyledTextBlock textPod = (StyledTextBlock) component;
                interactionElement.setAttribute(decode(""), textPod.getPlainText());
            }
        }
        }

        Vector pairs = frame.getPairs();
        if(pairs == null)
        {
            return;
        }

        EndpointPair pair;
        String linkText;

        for (int i=0; i<pairs.size(); ++i)
        {
            pair = (EndpointPair) pairs.elementAt(i);

            linkText = ((SizedItem) pair.getEndNode().getComponent()).getLabel();

            Element answerElement = new Element(decode(""));
            interactionElement.addContent(answerElement);

            answerElement.setAttribute(decode(""), Integer.toString(i + 1));
            answerElement.setAttribute(decode(""), linkText);
            answerElement.setAttribute(decode(""), Boolean.toString(pair.isFlag()));

            if(abortFlag != 0)
            {
                return;
            }
        }
    }

    // Reverses the rotating XOR applied to the class's string literals.
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        int length = chars.length;
        for (int i=0; i<length; i++)
        {
            int key;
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
