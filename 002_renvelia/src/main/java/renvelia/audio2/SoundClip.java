/*
 * Represents one audio clip in a page tree: it holds a mode code, an encoded source and a decoded
 * copy, the sample format of each, and a length in milliseconds. Sources arrive through setSource,
 * loadFileWithDecoder or readElement; when the clip is not empty and the component library is
 * present, setSource opens the stream through openStream and measureDuration, which also stores
 * the duration, and derives bars from it. toXml and readElement write and read a sound element
 * with source and output children, while storeState and restoreState carry the same facts through
 * a Hashtable. Listeners hear of start and stop through the two notifier tasks built in the
 * constructor.
 */
package renvelia.audio2;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.SwingUtilities;

import renvelia.draw.Span;
import renvelia.export2.Drawable;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;
import renvelia.export2.Viewport;
import renvelia.i.audio.AudioOutput;
import renvelia.i.audio.AudioPlayer2;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Element;

import lorrodor.common.util.FileUtils;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.util.ValueFormatter;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.resource.SvgSource;

public class SoundClip
    extends TreeNode
    implements Viewport, Drawable {
    static private Logger logger2 = LogManager.getLogger (decode (""));

    /**
     * Mode codes kept in the mode field; parseMode, modeName, storeState and restoreState map them
     * to and from the lowercase names mp3, ogg, wav, raw and dss.
     */
    public final static int MODE_NONE = 0;
    public final static int MODE_MP3 = 1;
    public final static int MODE_OGG = 2;
    public final static int MODE_WAVE = 3;
    public final static int MODE_RAW = 4;
    public final static int MODE_DSS = 6;

    public void setMode (int mode) {
        this.mode = mode;
    }

    public int getMode () {
        return mode;
    }

    /**
     * Name taken from the source in setSource and reset when the source is cleared; storeState
     * saves it under the source key.
     */
    private String sourceName = decode ("");
    private int mode = MODE_NONE;
    /**
     * Bit field; only bit 0 has helpers (isFlagSet, setFlag), and storeState writes the whole
     * value as a decimal string.
     */
    private short flags = 0;
    public  boolean loop = false;
    /**
     * Length in milliseconds; -1 until measureDuration runs or a stored value is read back by
     * restoreState or readElement.
     */
    private int    duration = -1;
    /**
     * Input sample format; null tells openStream to detect it from the stream, and restoreState
     * sets null for wav clips that have no stored format.
     */
    private AudioFormat format = AudioOutput.FORMAT;
    /**
     * Format of the decoded output, set only through setOutputFormat (readElement does so from the
     * output element); toXml reads it for the output node.
     */
    private AudioFormat outputFormat = null;
    private int frames = 0;
    /**
     * Encoded audio; together with mode it decides isEmpty.
     */
    protected SvgSource source;
    /**
     * Decoded copy, filled by writeToSource, setDecodedSource or readElement; toXml writes its
     * location as the output id.
     */
    protected SvgSource decodedSource;

    /**
     * Matching ignores case, so WAV and wav both give MODE_WAVE; a null or unknown name gives
     * MODE_NONE because equalsIgnoreCase returns false for null.
     */
    public static int parseMode (String name) {
        int rc = MODE_NONE;
        if ("mp3"
            .equalsIgnoreCase (
                               name))
            rc = MODE_MP3;
        else if ("ogg".equalsIgnoreCase (
                                                       name))
            rc = MODE_OGG;
        else if ("wav".equalsIgnoreCase (
                                                       name))
            rc = MODE_WAVE;
        else if ("raw".equalsIgnoreCase (
                                                       name))
            rc = MODE_RAW;
        else if ("dss".equalsIgnoreCase (
                                                       name))
            rc = MODE_DSS;
        return rc;
    }

    /**
     * Inverse of parseMode for the five named codes; any other code, MODE_NONE included, falls
     * through to the default return value, which toXml compares against to leave out the mode
     * attribute.
     */
    public static String modeName (int i) {
        switch (i) {
            case MODE_MP3: return "mp3";
            case MODE_OGG: return "ogg";
            case MODE_WAVE: return "wav";
            case MODE_RAW: return "raw";
            case MODE_DSS: return "dss";
            default:
                break;
        }
        return decode ("");
    }

    public void setLoop (boolean val) {
        this.loop = val;
    }

    /**
     * Builds an empty clip through this() so the notifier tasks exist, then fills it from the
     * element; the map's locator entry resolves source ids.
     */
    public SoundClip (Element node, Map map) {
        this ();
        readElement (node,
                     map);
    }
    /**
     * Both notifiers keep a reference to this clip, so each fire call reaches this clip's own
     * listeners.
     */
    public SoundClip (boolean value) {
        super ();
        loop = value;
        stopTask = new StopNotifier (this);
        startTask = new StartNotifier (this);
    }
    public SoundClip () {
        this (false);
    }

    /**
     * Created once per clip by the boolean constructor; fireStart posts startTask and fireStop
     * runs stopTask.
     */
    protected Runnable stopTask;
    protected Runnable startTask;

    /**
     * Registered listeners in registration order; Vector synchronizes each single call.
     */
    Vector listeners = new Vector ();

    public void addListener (DocumentListener listener) {
        // A listener already present is not added again, so it hears each event once.
        if (listeners.contains (
                                listener))
            return;
        listeners.add (
                       listener);
    }

    public void removeListener (DocumentListener listener) {
        listeners.remove (listener);
    }

    protected void fireStart () {
        // Queues the start notice on the Swing event thread through invokeLater, so listeners run
        // later and on that thread; fireStop instead notifies at once on the calling thread.
        SwingUtilities
            .invokeLater (
                          startTask);
    }

    protected void fireStop () {
        stopTask.run ();
    }

    /**
     * Builds one event for this clip and passes it to each listener's onDocumentClosed in
     * registration order; StopNotifier calls this.
     */
    void dispatchStopped () {
        DocumentEvent2 documentEvent2 = new DocumentEvent2 (this);
        Enumeration v = listeners.elements ();
        while (v.hasMoreElements ()) {
            DocumentListener l = (DocumentListener) v.nextElement ();
            l.onDocumentClosed (
                                documentEvent2);
        }
    }

    /**
     * Counterpart of dispatchStopped that calls onDocumentOpened; StartNotifier calls this.
     */
    void dispatchStarted () {
        DocumentEvent2 documentEvent2 = new DocumentEvent2 (this);
        Enumeration v = listeners.elements ();
        while (v.hasMoreElements ()) {
            DocumentListener l = (DocumentListener) v.nextElement ();
            l.onDocumentOpened (
                                documentEvent2);
        }
    }

    /**
     * True with no source or with MODE_NONE; setSource checks it and sets bars to 0 instead of
     * measuring, so mode should be set before the source.
     */
    public boolean isEmpty () {
        return source == null || getMode () == MODE_NONE;
    }

    public int getDuration () {
        return this.duration;
    }

    public void setFormat (AudioFormat format) {
        this.format = format;
    }

    public AudioFormat getFormat () {
        return format;
    }

    public void setOutputFormat (AudioFormat format) {
        this.outputFormat = format;
    }

    public AudioFormat getOutputFormat () {
        return outputFormat;
    }

    /**
     * Encodes the stream as the given file type into memory with AudioSystem.write, then hands the
     * bytes to the current source's content locator to build the decoded source under the given
     * name.
     */
    public void writeToSource (AudioInputStream inputStream,
                               AudioFileFormat.Type type,
                               String name) {
        ResourceLocator rl = source.getContent ();
        // Without a content locator nothing is written; exceptions are printed and leave
        // decodedSource as it was.
        if (rl != null)
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream ();
                AudioSystem.write (
                                   inputStream,
                                   type,
                                   baos);
                decodedSource =
                    rl.loadStream (
                                                                                              new ByteArrayInputStream (
                                                                                                                        baos.toByteArray ()),
                                                                                              0,
                                                                                              name);
            } catch (Exception ex) {
                ex.printStackTrace ();
            }
    }

    public void setFrames (int frames) {
        this.frames = frames;
    }

    public void setEnabled (boolean value) {
        return;
    }

    public int getPriority2 () {
        return 0;
    }

    public int getFrames () {
        return this.frames;
    }

    /**
     * bars is read and written through getPage and setPage; setSource and loadFileWithDecoder set
     * it to the length in milliseconds divided by 25.
     */
    int bars = 1;
    boolean busy = false;

    public void setPage (int n) {
        this.bars = n;
    }

    public int getPage () {
        return bars;
    }

    public void updateBounds (Rectangle bounds,
                              Span span) {
    }

    /**
     * Delegates with calculateLength false and no locator.
     */
    public void load (String value) {
        loadFileWithDecoder (value,
                             false,
                             null);
    }

    public void loadFile (String name,
                          boolean calculateLength) {
        loadFileWithDecoder (name,
                             calculateLength,
                             null);
    }

    /**
     * A null name clears the source through setSource; otherwise, with a locator, the file is
     * opened, registered through the locator under its file name and installed with setSource.
     * Exceptions, a missing format among them, are logged and not thrown.
     */
    public void loadFileWithDecoder (String name,
                                     boolean calculateLength,
                                     ResourceLocator rl) {
        if (name == null) {
            setSource ((SvgSource) null);
            return;
        }
        if (rl != null)
            try {
                File file = new File (name);
                AudioInputStream ais = null;
                // With calculateLength the file header is parsed by AudioSystem and its format
                // replaces the current one.
                if (calculateLength) {
                    ais = AudioSystem.getAudioInputStream (file);
                    format = ais.getFormat ();
                } else {
                    // Without header parsing the file bytes are wrapped in the current format,
                    // which must already be set.
                    if (format == null)
                        throw new IllegalStateException (decode (""));

                    FileInputStream fis = new FileInputStream (file);
                    ais = new AudioInputStream (fis,
                                                format,
                                                file.length ());
                }
                setSource (rl.loadStream (ais,
                                                      0,
                                                      file.getName ()));
                // Measures again through computeLength, which opens a fresh stream; for example
                // 3000 ms gives 120 bars.
                if (ComponentAvailability.isLibraryPresent ())
                    bars = computeLength () / 25;
            } catch (Exception e) {
                logger2.error (decode (""), e);
            }
    }

    /**
     * Stores the source, marks it cacheable and takes its name, then derives bars: 0 for an empty
     * clip, unchanged when the component library is absent, otherwise milliseconds / 25; a null
     * source resets bars to 1 and the name.
     */
    public void setSource (SvgSource src) {
        source = src;
        if (source != null) {
            source.setCacheable (true);
            sourceName = source.getName ();
            if (isEmpty ()) {
                bars = 0;
                return;
            }
            if (!ComponentAvailability.isLibraryPresent ())
                return;
            // measureDuration also stores the duration field; 88200 frames at 44100 frames per
            // second give 2000 ms, so bars becomes 80.
            AudioInputStream ais = openStream ();
            int duration2 = measureDuration (ais);
            bars = duration2 / 25;
            // measureDuration has closed the stream already; errors from this second close are
            // ignored.
            try {
                ais.close ();
            } catch (Exception ignore) {
                // Cleanup
            }
        } else {
            bars = 1;
            sourceName = decode ("");
        }
    }

    public void setDecodedSource (SvgSource clip) {
        this.decodedSource = clip;
    }

  /**
   * Returns a new AudioInputStream over the source's stream, or null with no source or on any
   * exception, which is printed to standard output.
   */
  public AudioInputStream openStream() {
      if ( source == null )
          return null;
      AudioInputStream ais = null;
      try {
          InputStream is = source.getStream();
          // When no format is set it is detected from the stream and stored, so later calls reuse
          // it.
          if ( format == null )
              setFormat( AudioOutput.getFormat( (AudioInputStream) is ) );
          // Frame length is the byte count available now divided by frame size, e.g. 176400 bytes
          // of 4-byte frames give 44100 frames.
          ais = new AudioInputStream( is, format, is.available() / format.getFrameSize() );
      } catch ( Exception ex ) {
          ex.printStackTrace( System.out );
      }
      return ais;
  }

    public boolean isFlagSet () {
        return (flags & 1) != 0;
    }

    /**
     * Sets bit 0 and keeps the other bits; setFlags replaces all of them.
     */
    public void setFlag () {
        flags |= 1;
    }

    public String getSourceName () {
        return sourceName;
    }

    /**
     * Opens and measures the source on each call and, through measureDuration, updates the
     * duration field as a side effect.
     */
    public int getLength () {
        return computeLength ();
    }

    public void setFlags (short L) {
        flags = L;
    }

    public short getFlags () {
        return flags;
    }

    /**
     * Adds this clip's entries after the parent's; only when mode is one of the five named codes
     * are mode, source name, flags, format and duration written, so a MODE_NONE clip stores
     * nothing of its own.
     */
    public void storeState (Hashtable priorState) {
        super.storeState (priorState);
        String modeStr = decode ("");
        switch (mode) {
            case MODE_MP3:
                modeStr = "mp3";
                break;
            case MODE_OGG:
                modeStr = "ogg";
                break;
            case MODE_WAVE:
                modeStr = "wav";
                break;
            case MODE_DSS:
                modeStr = "dss";
                break;
            case MODE_RAW:
                modeStr = "raw";
                break;
            default:
                break;
        }
        // modeStr keeps its starting value when no case matches, so this comparison is what skips
        // unknown modes.
        if (!modeStr.equals (decode (""))) {
            priorState.put ("mode",
                            modeStr);
            if (sourceName != null) priorState.put ("source",
                                                    sourceName);
            // Flags go in as a string; restoreState parses it back with Integer and narrows to
            // short.
            priorState.put ("flags",
                            "" + flags);
            // The format goes in as a nested table of rate, bits, channels, bigEndian and signed;
            // signed is true for any encoding other than PCM_UNSIGNED.
            if (format != null) {
                Hashtable props = new Hashtable ();
                props.put ("rate",
                           new Float (format.getSampleRate ()));
                props.put ("bits",
                           new Integer (format.getSampleSizeInBits ()));
                props.put ("channels",
                           new Integer (format.getChannels ()));
                props.put ("bigEndian",
                           new Boolean (format.isBigEndian ()));
                boolean signed =
                    !format.getEncoding ()
                        .equals (
                                 AudioFormat.Encoding.PCM_UNSIGNED);
                props.put ("signed",
                           new Boolean (signed));
                priorState.put ("format", props);
            }
            // Stored as an Integer to match the cast in restoreState; it is -1 if never measured.
            priorState.put ("duration", new Integer (duration));
        }
    }

    /**
     * Reads back the entries storeState writes; each key is optional. Mode is set before the
     * source, so setSource's emptiness check sees the restored mode, and before the format,
     * because createFormat is given mode.
     */
    public void restoreState (Hashtable state) {
        super.restoreState (state);
        if (state.containsKey ("flags")) {
            flags = (short) new Integer ((String) state.get (
                                                             "flags"))
                .intValue ();
        }
        if (state.containsKey ("mode")) {
            String modeStr = (String) state.get (
                                                 "mode");
            int iMode = MODE_NONE;
            // Names are compared case-sensitively here, unlike parseMode; an unmatched name leaves
            // MODE_NONE.
            if (modeStr.equals ("mp3"))
                iMode = MODE_MP3;
            if (modeStr.equals ("ogg"))
                iMode = MODE_OGG;
            if (modeStr.equals ("wav"))
                iMode = MODE_WAVE;
            if (modeStr.equals ("raw"))
                iMode = MODE_RAW;
            if (modeStr.equals ("dss"))
                iMode = MODE_DSS;
            mode = iMode;
        }
        // The source is reloaded only if the caller's table also holds a locator entry, which
        // storeState does not write.
        if (state.containsKey ("locator") &&
            state.containsKey (
                               "source"))
            setSource (
                       ((ResourceLocator) state.get ("locator"))
                       .getItem (
                           (String) state.get (
                                               "source")));
        // Runs after setSource, so the stored duration replaces any value setSource has just
        // measured.
        if (state.containsKey ("duration"))
            this.duration =
                ((Integer) state.get (
                                                                                     "duration")).intValue ();
        if (state.containsKey ("format")) {
            Hashtable props =
                (Hashtable) state.get ("format");
            float sampleRate = ((Number) props.get ("rate")).floatValue ();
            int sampleSizeInBits = ((Number) props.get ("bits")).intValue ();
            int channels = (((Number) props.get ("channels")).intValue ());
            boolean bigEndian = ((Boolean) props.get ("bigEndian")).booleanValue ();
            // A table without a signed entry yields an unsigned format.
            boolean signed = false;
            if (props.containsKey ("signed")) {
                signed = ((Boolean) props.get ("signed")).booleanValue ();
            }
            setFormat (
                       createFormat (mode,
                                                                 sampleRate,
                                                                 sampleSizeInBits,
                                                                 channels,
                                                                 signed,
                                                                 bigEndian));
            // Returning here skips the per-mode defaults below.
            return;
        }
        // With no stored format, raw clips fall back to the output default and wav clips get null,
        // so openStream detects the format from the data.
        if (mode == MODE_RAW) setFormat (AudioOutput.FORMAT);
        if (mode == MODE_WAVE) setFormat ((AudioFormat) null);
    }

    /**
     * Builds a PCM format whose frame size is (bits / 8) * channels bytes and whose frame rate
     * equals the sample rate, e.g. 16 bits, 2 channels, 44100 Hz gives 4-byte frames at 44100 per
     * second; integer division makes 12 bits count as 1 byte. For wav any exception goes to the
     * exception manager and null is returned; other modes let it propagate.
     */
    protected AudioFormat createFormat (int mode,
                                        float sampleRate,
                                        int sampleSizeInBits,
                                        int channels,
                                        boolean signed,
                                        boolean bigEndian) {
        if (mode == MODE_WAVE)
            try {
                AudioFormat.Encoding encoding =
                    signed ? AudioFormat.Encoding.PCM_SIGNED
                           : AudioFormat.Encoding.PCM_UNSIGNED;
                AudioFormat format =
                    new AudioFormat (
                                                      encoding,
                                                      sampleRate,
                                                      sampleSizeInBits,
                                                      channels,
                                                      (sampleSizeInBits / 8) * channels,
                                                      sampleRate,
                                                      bigEndian);
                return format;
            } catch (Exception ex) {
                QExceptionManager.getInstance ()
                    .handle (
                                                                                                               ex);
                return null;
            }
        else {
            AudioFormat.Encoding encoding =
                signed ? AudioFormat.Encoding.PCM_SIGNED
                       : AudioFormat.Encoding.PCM_UNSIGNED;
            AudioFormat format = new AudioFormat (
                                                  encoding,
                                                  sampleRate,
                                                  sampleSizeInBits,
                                                  channels,
                                                  (sampleSizeInBits / 8) * channels,
                                                  sampleRate,
                                                  bigEndian);
            return format;
        }
    }

    /**
     * Builds a sound element with source and output children and appends it to parent; with no
     * source it adds nothing and returns null. This clip's parent must be a Page, whose container
     * Scene decides whether to resample.
     */
    public XmlElement toXml (XmlElement parent)

    {
        XmlElement rc = null;
        if (source != null) {
            XmlElement formatNode = null;
            XmlElement outputNode = null;
            String decodedId = null;
            String sourceId = source.getLocation ();
            rc = XmlUtil.createElement (
                                                      "sound");
            Scene scene = ((Page) this.getParent ())
                .getContainer ();
            // A missing decoded copy or a changed frame leads to playResampled with the current
            // frame; decodedSource is read only after that call.
            if (decodedSource == null ||
                scene.isFrameChanged ()) {
                AudioPlayer2.getInstance ()
                    .playResampled (
                                    this,
                                    scene.getCurrentFrame ());
            }
            if (decodedSource != null) {
                decodedId = decodedSource.getLocation ();
            } else {
                logger2.error (
                               decode (""));
            }
            String modeName = modeName (
                                        getMode ());
            // An unknown mode yields modeName's default, so the element is still added but without
            // a mode attribute or children.
            if (!modeName.equalsIgnoreCase (decode (""))) {
                XmlUtil.setElementAttribute (
                                             rc,
                                             "mode",
                                             modeName);
                // Opening a stream detects the source format when none is set
                if (format == null)
                    openStream ();
                // Both children are written only once a format is known; bits and channels are
                // formatted as doubles through ValueFormatter.
                if (format != null) {
                    outputNode = XmlUtil.createElement (
                                                      "output");
                    formatNode = XmlUtil.createElement (
                                                      "source");
                    XmlUtil.setElementAttribute (
                                                 formatNode,
                                                 "rate",
                                                 ValueFormatter.formatFloat (
                                                             format.getSampleRate ()));
                    XmlUtil.setElementAttribute (
                                                 formatNode,
                                                 "bits",
                                                 ValueFormatter.formatDouble (
                                                             format.getSampleSizeInBits ()));
                    XmlUtil.setElementAttribute (
                                                 formatNode,
                                                 "channels",
                                                 ValueFormatter.formatDouble (
                                                             format.getChannels ()));
                    XmlUtil.setElementAttribute (
                                                 formatNode,
                                                 "bigEndian",
                                                 Boolean.toString (
                                                                   format.isBigEndian ()));
                    XmlUtil.setElementAttribute (
                                                 formatNode,
                                                 "signed",
                                                 Boolean.toString (
                                                                   format.getEncoding ().
                                                                   equals (
                                                                           AudioFormat.Encoding.
                                                                           PCM_SIGNED)));
                    // Measured afresh through computeLength, not taken from the duration field.
                    XmlUtil.setElementAttribute (
                                                 formatNode,
                                                 "duration",
                                                 Integer.toString (
                                                                   computeLength ()));
                    // Written as a namespaced attribute, which readElement reads back with
                    // AttributeReader.getAttributeValue.
                    if (sourceId != null)
                        AttributeReader.setNamespacedAttribute (
                                                                                                 formatNode,
                                                                                                 sourceId);
                    // The output element describes outputFormat rather than the input format.
                    AudioFormat outputFormat = getOutputFormat ();
                    XmlUtil.setElementAttribute (
                                                 outputNode,
                                                 "rate",
                                                 ValueFormatter.formatFloat (outputFormat.getSampleRate ()));
                    XmlUtil.setElementAttribute (
                                                 outputNode,
                                                 "bits",
                                                 ValueFormatter.formatDouble (outputFormat.getSampleSizeInBits ()));
                    XmlUtil.setElementAttribute (
                                                 outputNode,
                                                 "channels",
                                                 ValueFormatter.formatDouble (outputFormat.getChannels ()));
                    XmlUtil.setElementAttribute (
                                                 outputNode,
                                                 "bigEndian",
                                                 Boolean.toString (outputFormat.isBigEndian ()));
                    XmlUtil.setElementAttribute (
                                                 outputNode,
                                                 "signed",
                                                 Boolean.toString (
                                                                   format.getEncoding ().equals (
                                                                                                 AudioFormat.Encoding.
                                                                                                 PCM_SIGNED)));
                    // When decodedSource is still missing after resampling, an error is logged and
                    // the output element carries no id.
                    if (decodedId != null) {
                        AttributeReader.setNamespacedAttribute (
                                                                                                 outputNode,
                                                                                                 decodedId);
                    } else {
                        logger2.error (decode (""));
                    }
                    rc.addContent (
                                   formatNode);
                    rc.addContent (
                                   outputNode);
                }
            }
            parent.addContent (
                               rc);
        }
        return rc;
    }

    /**
     * Fills the clip from a sound element as toXml writes it; map may be null, in which case ids
     * are not resolved but formats and duration are still read.
     */
    @SuppressWarnings ({
        "rawtypes"
        ,"unchecked"
    })
    public void readElement (Element element,
                             Map map) {
        int newMode = MODE_NONE;
        ResourceLocator rl = null;
        if (map != null) {
            rl = (ResourceLocator) map.get ("locator");
        }
        newMode = parseMode (
                             element.getAttributeValue ("mode"));
        // Mode is set first because setSource uses it through isEmpty and createFormatFrom passes
        // it to createFormat.
        setMode (newMode);
        Element sourceNode = element.getChild ("source");
        if (sourceNode != null) {
            String sourceId = AttributeReader.getAttributeValue (
                                                                                           sourceNode);
            if (sourceId != null && rl != null) {
                setSource (rl.getItem (sourceId));
            }
            // Format and duration are read even when the id was not resolved; duration defaults to
            // -1 and overwrites whatever setSource measured.
            setFormat (createFormatFrom (sourceNode));
            duration =
                AttributeReader.getIntAttribute (
                                                                           sourceNode,
                                                                           "duration",
                                                                           -1);
        }
        Element decodedNode = element.getChild ("output");
        if (decodedNode != null) {
            String decodedId = AttributeReader.getAttributeValue (
                                                                                             decodedNode);
            if (decodedId != null && rl != null) {
                setDecodedSource (rl.getItem (decodedId));
            }
            // The output format is read even when no decoded source was resolved.
            setOutputFormat (createFormatFrom (decodedNode));
        }
    }

    /**
     * Missing attributes default to rate 0, bits 0, channels 0, big-endian and unsigned; the
     * current mode picks the createFormat branch.
     */
    protected AudioFormat createFormatFrom (Element element) {
        float sampleRate = AttributeReader.getFloatAttribute (element,
            "rate",
            0.0f);
        int sampleSizeInBits = AttributeReader.getIntAttribute (element,
                                                                          "bits",
                                                                          0);
        int channels = AttributeReader.getIntAttribute (element,
                                                                  "channels",
                                                                  0);
        boolean bigEndian = AttributeReader.getBooleanAttribute (element,
                                                                     "bigEndian",
                                                                     true);
        boolean signed = AttributeReader.getBooleanAttribute (element,
                                                               "signed",
                                                               false);
        return createFormat (mode,
                                                     sampleRate,
                                                     sampleSizeInBits,
                                                     channels,
                                                     signed,
                                                     bigEndian);
    }

    public Object clone () {
        return (SoundClip) super.clone ();
    }

    /**
     * Opens a fresh stream and measures it; on an exception it logs and returns the local value
     * held at that point, -1 if measuring threw before assigning.
     */
    public int computeLength () {
        AudioInputStream ais = openStream ();
        int duration = -1;
        try {
            duration = measureDuration (ais);
            ais.close ();
        } catch (Exception e) {
            logger2.error (decode (""), e);
        }

        return duration;
    }

  /**
   * Converts frame length to milliseconds as frames / frame rate * 1000, clamped to at least 1,
   * e.g. 22050 frames at 44100 per second give 500; it closes the stream and stores the result in
   * duration. A null stream gives 1.
   */
  public int  measureDuration(AudioInputStream ais) {
      int duration = 1;
      if ( ais != null ) {
          duration = (int)(((float)ais.getFrameLength() / ais.getFormat().getFrameRate()) * 1000);
          if ( duration < 1 )
              duration = 1;
          try {
              ais.close();
          } catch ( IOException ex ) {
              // Cleanup
          }
      }
      this.duration = duration;
      return duration;
  }
  /**
   * XORs each character with a key picked by its index mod 5: 21, 39, 109, 64, then 30 for indexes
   * 4, 9 and so on; applying it twice returns the input.
   */
  private static String decode(String obfuscated) {
      char[] c = obfuscated.toCharArray();
      int size = c.length;
      for (int i = 0; i < size; i++) {
          int idx = i%5;
          int key = 30;
          switch (idx) {
            case 0: key = 21; break;
            case 1: key = 39; break;
            case 2: key = 109; break;
            case 3: key = 64; break;
          }
          c[i] = (char) (c[i]^key);
      }
      return new String(c);
  }
}
