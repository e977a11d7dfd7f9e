/*
 * Builds a Flash movie from an XML settings element and writes it to a .swf file. A constructor
 * stores the element, resource locator, renderer and skin, then calls readAttributes to read size,
 * margins, mode, link, locale and caption texts. export turns each usable "page" child into a
 * sprite builder and then appends frames to a new Movie in a fixed order: main frame, custom tag,
 * optional background, variables frame, loaded frame actions, player, header, optional extra,
 * preview and bottom clips, sprites, footer, then label and fade frames. Clips from skin or
 * attribute streams go through loadMovieClip and convertTimeLine, get first-frame actions from
 * configureClip, and are placed at fixed depths while the movie's available depth is temporarily
 * overridden. Most methods copy the static SkinArchive.abortRequested flag at entry and leave
 * their loops early when it is set.
 */
package renvelia.swf;

import com.anotherbigidea.flash.movie.Actions;
import com.anotherbigidea.flash.movie.ExportedSymbol;
import com.anotherbigidea.flash.movie.Frame;
import com.anotherbigidea.flash.movie.Instance;
import com.anotherbigidea.flash.movie.Movie;
import com.anotherbigidea.flash.movie.MovieClip;
import com.anotherbigidea.flash.movie.Placement;
import com.anotherbigidea.flash.movie.Shape;
import com.anotherbigidea.flash.movie.TimeLine;
import com.anotherbigidea.flash.movie.Transform;

import java.awt.Insets;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import renvelia.activation.Config;
import renvelia.app.SwfCache;
import renvelia.i.audio.AudioOutput;
import renvelia.command.UndoableAction;
import renvelia.export2.Drawable;
import renvelia.export2.PageRenderer;
import renvelia.options.LocaleRegistry;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.ui.LinkHandler;
import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.StringUtils;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.xml.StrokeCodec;
import lorrodor.common.codec.SvgUtil;

/**
 * A superclass containing methods common to different export settings
 *
 */
public class ExportSettings implements Drawable
{
  private static Logger log = LogManager.getLogger(decode(""));
  /**
   * Static, so one callback is shared by every instance; only the first constructor assigns it,
   * and the second leaves whatever an earlier instance set.
   */
  private static MessageCallback messageCallback = null;

  public static final boolean DEBUG = false;
  /**
   * Read from the preference store once, when the class loads, with 18 as the default; export
   * builds the Movie and the fade lengths from this constant.
   */
  public static final int FRAME_RATE = PreferenceStore.getInstance().getInt(decode(""), 18);
  /**
   * Returned by getVersion, which supplies the actions version for most generated frames.
   */
  public static final int DEFAULT_VERSION = 6;
  public static final int OPTION_TWO = 2;
  /**
   * Written into the variables frame as a plain number.
   */
  public static final int DEFAULT_ALPHA = 40;
  public static final double SCALE_FACTOR = 0.9;
  public static final int DEFAULT_ROW_HEIGHT = 22;
  public static final String TEXT_J = "";
  public static final String TEXT_K = "";
  public static final String TEXT_L = "";
  public static final String TEXT_M = "";
  public static final String TEXT_N = "";
  public static final String TEXT_O = "";
  public static final String TEXT_P = "";

  /**
   * Each append method sets the movie's available depth to one of these values just before placing
   * its clip and restores the old value afterwards; a higher depth draws above a lower one.
   */
  public static final int DEPTH_OVERLAY = 12000; // preview clip of custom layouts
  public static final int DEPTH_FOOTER = 11000; // frame clip
  public static final int DEPTH_EXPORT = 10900; // footer clip if present
  public static final int DEPTH_EXTRA = 10000; // extra swf logic
  public static final int DEPTH_CAPTION = 9000; // caption clip
  public static final int DEPTH_CLIP = 8950; // player clip
  public static final int DEPTH_BACKGROUND = 8900; // overlay clip
  public static final int DEPTH_HEADER = 8800; // header clip
  /**
   * Sprite i (0-based) is placed at this depth plus i.
   */
  public static final int DEPTH_SPRITE_BASE = 10; // depth of the first sprite
  /**
   * Fade length in milliseconds; with a frame rate of 18 the fades use 700 / (1000 / 18) = 700 /
   * 55 = 12 target frames in integer arithmetic, so each fade loop runs 13 times.
   */
  public static final int FADE_MS = 700;

  public static final int DEPTH_DECOR = 11999; // exported background clip

  public static final int MODE_NONE = 0;
  public static final int MODE_SINGLE = 1;
  public static final int MODE_DOUBLE = 2;

  public static final String TEXT_E = "";
  public static final String TEXT_F = "";
  public static final String TEXT_G = "";
  public static final String TEXT_H = "";
  public static final String TEXT_I = "";
  public static final String TEXT_J2 = "";
  public static final String TEXT_K2 = "";
  public static final String TEXT_L2 = "";
  public static final String TEXT_M2 = "";
  public static final String TEXT_N2 = "";
  public static final String TEXT_O2 = "";
  public static final String TEXT_P2 = "";
  public static final String TEXT_Q = "";
  public static final String TEXT_R = "";
  public static final String TEXT_S = "";
  public static final String TEXT_T = "";
  public static final String TEXT_U = "";
  public static final String TEXT_V = "";
  public static final String TEXT_W = "";
  public static final String TEXT_X = "";
  public static final String TEXT_Y = "";
  public static final String TEXT_Z = "";
  public static final String TEXT_BA = "";
  public static final String TEXT_BB = "";
  public static final String TEXT_BC = "";
  public static final String TEXT_BD = "";
  public static final String TEXT_BE = "";
  public static final String TEXT_BF = "";
  public static final String TEXT_BG = "";
  public static final String TEXT_BH = "";
  public static final String TEXT_BI = "";
  public static final String TEXT_BJ = "";
  public static final String TEXT_BK = "";
  public static final String TEXT_BL = "";
  public static final String TEXT_BM = "";
  public static final String TEXT_BN = "";
  public static final String TEXT_BO = "";
  public static final String TEXT_BP = "";
  public static final String TEXT_BQ = "";
  public static final String TEXT_BR = "";
  public static final String TEXT_BS = "";
  public static final String TEXT_BT = "";
  public static final String TEXT_BU = "";
  public static final String TEXT_BV = "";
  public static final String TEXT_BW = "";
  public static final String TEXT_BX = "";
  public static final String TEXT_BY = "";
  public static final String TEXT_BZ = "";
  /**
   * Tag code used by appendCustomTag when the configuration is not restricted.
   */
  public static final int CUSTOM_TAG_ID = 1001;
  public static final String TEXT_UPPER_BB = "";

  /**
   * Actions version used by the main frame and by the closing stop frame that configureClip
   * appends; the other generated frames use getVersion().
   */
  protected int actionsVersion = DEFAULT_VERSION;

  protected Localizer localizer;
  protected boolean compressed;
  protected int width = 0;
  protected int height = 0;
  protected int marginX = 0;
  protected int marginY = 0;
  protected double durationSec = 0;
  protected String titleText;
  protected String messageText;
  protected String footerText;
  protected String headerText = "";
  protected String bodyText = "";
  protected String link = "";
  protected String linkFallback = "";
  protected String iconText = "";
  /**
   * One SpriteMovieBuilder per usable page, in page order; appendSprites and the frame-count
   * helpers read the entries back as MovieClip.
   */
  protected ArrayList sprites = new ArrayList();
  /**
   * Integer start frame of each sprite: the first is 1 and each later one adds the previous
   * sprite's frame count minus one, so sprites of 5 and 4 frames start at 1 and 5.
   */
  protected ArrayList frameStarts = new ArrayList();
  protected ArrayList items = new ArrayList();
  protected ArrayList groups = new ArrayList();
  protected Instance instance;
  protected boolean countFrames = false;
  protected boolean loopEnabled = false;
  protected boolean fadeInEnabled = false;
  protected boolean fadeOutEnabled = false;
  /**
   * Replaced during export only when countFrames is set; appendSpriteActions compares each step
   * with it.
   */
  protected int endFrame = 2;
  protected String layout = decode("");
  protected SkinArchive skin;
  protected int rowHeight = DEFAULT_ROW_HEIGHT;
  protected int columns = 3;
  protected int frameScale = 1;
  protected ProgressMonitor progress;
  protected Element element;
  protected List childElements;
  protected boolean audioMono = false;
  protected boolean showBorder = true;
  protected boolean audioDisabled = false;
  protected boolean useClickLink = false;
  protected boolean useHoverLink = false;
  protected boolean useReleaseLink = false;
  protected boolean linkEnabled = false;
  protected int mode = MODE_NONE;
  protected String altText;
  protected boolean showCaption = false;
  /**
   * Reset to zero by readAttributes and raised through addPending; a positive value adds the extra
   * clip and sets the abort variable in the variables frame.
   */
  protected int pending = 0;
  protected int percent = 0; // portion of pending, in percent
  protected boolean protect = false;
  protected int totalFrames = 0;
  protected ResourceLocator resourceLoader;
  protected PageRenderer renderer;
  protected byte[] customTag;
  /**
   * Written unchanged into the variables frame.
   */
  protected int maxCount = 60;
  protected boolean smoothing = true;
  protected String label = decode("");
  protected int outputMode;
  protected int frameRate = FRAME_RATE;
  protected boolean hideControls;
  protected int imageQuality;
  protected int soundQuality;

  public final void setRowHeight(int rowHeight)
  {
    this.rowHeight = rowHeight;
  }

  public final int getRowHeight()
  {
    return rowHeight;
  }

  /**
   * Non-positive values are ignored, so columns stays at least 1.
   */
  public final void setColumns(int columns)
  {
    if (columns > 0)
    {
      this.columns = columns;
    }
  }

  public final int getColumns()
  {
    return columns;
  }

  /**
   * Non-positive values are ignored, keeping the last positive scale.
   */
  public final void setFrameScale(int frameScale)
  {
    if (frameScale > 0)
    {
      this.frameScale = frameScale;
    }
  }

  public final int getFrameScale()
  {
    return frameScale;
  }

  /**
   * Returns the live list, not a copy; release sets it to null.
   */
  public final ArrayList getGroups()
  {
    return groups;
  }

  /**
   * Returns the live list; release clears it and sets it to null.
   */
  public final ArrayList getItems()
  {
    return items;
  }

  public final int getMarginX()
  {
    return marginX;
  }

  public final void setShowBorder(boolean showBorder)
  {
    this.showBorder = showBorder;
  }

  public final boolean isShowBorder()
  {
    return showBorder;
  }

  public final boolean isAudioDisabled()
  {
    return audioDisabled;
  }

  public final boolean isAudioMono()
  {
    return audioMono;
  }

  public final void setProgress(ProgressMonitor progress)
  {
    this.progress = progress;
  }

  protected final boolean isCustomLayout()
  {
    // layout is never null after readAttributes, which replaces a missing attribute, so
    // equalsIgnoreCase has a value to compare with.
    return !decode("").equalsIgnoreCase(layout);
  }

  protected final InputStream openSkinStream()
  {
    // Uses the same comparison as isCustomLayout: a matching layout reads the skin's frame stream,
    // any other the custom frame stream.
    if (decode("").equalsIgnoreCase(layout))
    {
      return skin.openFrameStream();
    } else
    {
      return skin.openCustomFrameStream();
    }
  }

  public boolean hasHeaderClip()
  {
    // Only the attribute's presence counts; an attribute with an empty value still reports a
    // header clip.
    return element.getAttribute(decode("")) != null;
  }

  public boolean hasFooterClip()
  {
    return element.getAttribute(decode("")) != null;
  }

  public boolean isOverlay()
  {
    // Defaults to false when the attribute is absent.
    return AttributeReader.getBooleanAttribute(element, decode(""), false);
  }

  protected final InputStream openSkinPartStream()
  {
    return skin.openPreviewStream();
  }

  protected InputStream openAttributeStream(String name)
  {
    // Resolves the attribute value as a file name through the resource locator; returns null when
    // the attribute is missing, so callers check for null before loading.
    if (element.getAttribute(name) != null)
    {
      String fileName = element.getAttributeValue(name);
      return resourceLoader.getItem(fileName).getStream();
    } else
    {
      return null;
    }
  }

  protected final InputStream openDefaultStream()
  {
    // Falls back to the default file from SwfCache when the skin supplies no stream; skin must be
    // set when this runs.
    InputStream in = skin.openPlayerStream();
    if (in == null)
    {
      in = SwfCache.getInstance().getDefaultFile().openPlayerStream();
    }
    return in;
  }

  protected InputStream openAltStream()
  {
    // Same skin-then-SwfCache fallback as openDefaultStream, for the extra clip used when pending
    // work exists.
    InputStream in = skin.openExtraStream();
    if (in == null)
    {
      in = SwfCache.getInstance().getDefaultFile().openExtraStream();
    }
    return in;
  }

  protected InputStream openFallbackStream()
  {
    // Same fallback order, for the clip that appendOverlay places.
    InputStream in = skin.openOverlayStream();
    if (in == null)
    {
      in = SwfCache.getInstance().getDefaultFile().openOverlayStream();
    }
    return in;
  }

  public void setCustomTag(byte[] customTag)
  {
    this.customTag = customTag;
  }

  public void setMaxCount(int maxCount)
  {
    this.maxCount = maxCount;
  }

  public void setSmoothing(boolean smoothing)
  {
    this.smoothing = smoothing;
  }

  public int getVersion()
  {
    // Besides the action frames, readAttributes passes this value to MovieLoader.initialize and
    // export passes it to each button and sprite builder and to the Movie.
    return DEFAULT_VERSION;
  }

  /**
   * Empty hook; nothing in this class calls it.
   */
  public void onStep(int step)
  {
  }

  public boolean isCompressed()
  {
    return compressed;
  }

  public void setCompressed(boolean compressed)
  {
    this.compressed = compressed;
  }

  public void setOutputMode(int outputMode)
  {
    this.outputMode = outputMode;
  }

  public void setFrameRate(int frameRate)
  {
    this.frameRate = frameRate;
  }

  public void setHideControls(boolean hideControls)
  {
    this.hideControls = hideControls;
  }

  public void setImageQuality(int imageQuality)
  {
    this.imageQuality = imageQuality;
  }

  public void setSoundQuality(int soundQuality)
  {
    this.soundQuality = soundQuality;
  }

  public void addPending(int count)
  {
    // Accumulates across calls; readAttributes resets the total to zero, so additions must come
    // after construction and before export to reach the variables frame.
    pending += count;
  }

  public ExportSettings(Element element, ResourceLocator resourceLoader, PageRenderer renderer,
      SkinArchive skin, MessageCallback messageCallback) throws JDOMException, IOException
  {

    // Assigns the shared static callback, so it affects progress messages from every later export,
    // whichever instance runs it.
    ExportSettings.messageCallback = messageCallback;

    this.element = element;
    this.resourceLoader = resourceLoader;
    this.renderer = renderer;
    this.skin = skin;
    // Every field read from the element is set here, after element, locator, renderer and skin are
    // stored, because readAttributes uses them.
    readAttributes();
  }

  public ExportSettings(Element element, ResourceLocator resourceLoader, PageRenderer renderer,
      SkinArchive skin, String label) throws JDOMException, IOException
  {

    this.element = element;
    this.resourceLoader = resourceLoader;
    this.renderer = renderer;
    this.skin = skin;
    // label keeps its default in the other constructor; a non-empty label makes export append the
    // background frames.
    this.label = label;
    readAttributes();
  }

  public void release()
  {
    // After release the lists and element are null, so any later export or list getter meets a
    // null reference.
    element = null;
    childElements = null;
    progress = null;

    items.clear();
    items = null;

    groups.clear();
    groups = null;

    sprites.clear();
    sprites = null;

    frameStarts.clear();
    frameStarts = null;
  }

  public void flushProgress()
  {
    // Does nothing when no monitor was set; export calls it once per built page and once after
    // saving.
    if (progress != null)
    {
      progress.step();
    }
  }

  /**
   * Reads the settings from the element
   */
  protected void readAttributes() throws JDOMException, IOException
  {
    // Copies the static abort flag at entry; the flag may be flipped at the end of this method,
    // but this copy keeps the old value for every decision here.
    boolean useSubstitutes = SkinArchive.abortRequested;
    childElements = element.getChildren("page");

    // Width and height default to 0 when absent; they drive centering, the background rectangle
    // and the caption scale.
    width = AttributeReader.getIntAttribute(element, "width", 0);
    height = AttributeReader.getIntAttribute(element, "height", 0);
    marginX = (int) SvgUtil.parseNumber(element.getAttributeValue(decode("")));
    marginY = (int) SvgUtil.parseNumber(element.getAttributeValue(decode("")));
    durationSec = AttributeReader.getDoubleAttribute(element, decode(""), 0.0);
    countFrames = AttributeReader.getBooleanAttribute(element, decode(""), false);
    // The loop and fade flags are reset on every read, so a new read does not keep values from an
    // earlier one.
    loopEnabled = false;
    fadeInEnabled = false;
    fadeOutEnabled = false;

    useClickLink = AttributeReader.getBooleanAttribute(element, decode(""), false);
    useHoverLink = AttributeReader.getBooleanAttribute(element, decode(""), false);
    useReleaseLink = AttributeReader.getBooleanAttribute(element, decode(""), false);
    linkEnabled = AttributeReader.getBooleanAttribute(element, decode(""), false);

    String modeType = element.getAttributeValue(decode(""));
    if (modeType == null)
    {
      modeType = decode("");
    }

    // Mode resolution: a match for the first pair of names gives MODE_SINGLE and skips the next
    // block unless the abort flag is set; a match for the second pair gives MODE_DOUBLE; anything
    // else gives MODE_NONE. With the abort flag set every branch below ends in MODE_NONE.
    boolean single = modeType.equals(decode("")) || modeType.equals(decode(""));
    if (single)
    {
      mode = MODE_SINGLE;
    }

    if (!single || useSubstitutes)
    {
      if (modeType.equals(decode("")) || modeType.equals(decode("")))
      {
        mode = MODE_DOUBLE;
        if (useSubstitutes)
        {
          mode = MODE_NONE;
        }
      } else
      {
        mode = MODE_NONE;
      }
    }

    // Any link flag overrides the mode chosen above, so a page with a click, hover or release link
    // never uses single or double mode.
    if (useClickLink || useHoverLink || useReleaseLink)
    {
      mode = MODE_NONE;
    }

    // Caption, alternative text and percent are read only in double mode without the abort flag;
    // every other case clears them so the variables frame gets false, an empty string and 0.
    if (mode == MODE_DOUBLE)
    {
      showCaption = AttributeReader.getBooleanAttribute(element, decode(""), false);
      altText = element.getAttributeValue(decode(""), "");
      percent = AttributeReader.getIntAttribute(element, decode(""), 0);

      if (useSubstitutes)
      {
        showCaption = false;
        altText = "";
        percent = 0;
      }
    } else
    { // single or no mode
      showCaption = false;
      altText = "";
      percent = 0;
    }

    pending = 0; // determined during export
    // Locale order: the element's "locale" attribute if present, else the current default; an
    // unsupported locale is replaced by the manager's best match, and if that is unsupported too
    // the default is used.
    Locale overrideLocale = LocaleManager.getInstance().getLocale(); // standard
    String languageCode = element.getAttributeValue("locale");
    if (languageCode != null)
    {
      overrideLocale = LocaleManager.parseLocale(languageCode);
    }
    if (!LocaleRegistry.getInstance().isSupported(overrideLocale))
    {

      // try locale best match:
      overrideLocale = LocaleManager.getInstance().findSupportedLocale(overrideLocale);
      if (!LocaleRegistry.getInstance().isSupported(overrideLocale))
      { // drop
        overrideLocale = LocaleManager.getInstance().getLocale();
      }
    }
    // The default locale reuses the shared Localizer; any other gets a new Localizer fed with both
    // sources of the shared one, so lookups use the same texts in another language.
    if (overrideLocale.equals(LocaleManager.getInstance().getLocale()))
    { // same locale as default
      localizer = Localizer.getInstance();
    } else
    {
      localizer = new Localizer(overrideLocale);
      localizer.addSource(Localizer.getInstance().getPrimarySource());
      localizer.addSource(Localizer.getInstance().getSecondarySource());
    }

    titleText = element.getAttributeValue(decode(""));
    // A missing or empty attribute falls back to a localized default text; the same rule holds for
    // the message and footer texts below.
    if (StringUtils.isEmpty(titleText))
    {
      titleText = localizer.getString(decode(""));
    }
    messageText = element.getAttributeValue(decode(""));
    if (StringUtils.isEmpty(messageText))
    {
      messageText = localizer.getString(decode(""));
    }
    footerText = element.getAttributeValue(decode(""));
    if (StringUtils.isEmpty(footerText))
    {
      footerText = localizer.getString(decode(""));
    }
    Element linkElem = element.getChild(decode(""));
    if (linkElem != null)
    {
      headerText = linkElem.getAttributeValue(decode(""));
      bodyText = linkElem.getAttributeValue(decode(""));
      iconText = linkElem.getAttributeValue(decode(""));
      link = linkElem.getAttributeValue(decode(""), "");
      // The prefix is added only to a non-empty link that lacks it; an empty link stays empty.
      if (!link.startsWith(decode("")) && link.length() > 0)
      {
        link = decode("") + link;
      }

      linkFallback = linkElem.getAttributeValue(decode(""));
      // Without its own attribute the fallback equals the link, after the prefix has been applied.
      if (linkFallback == null)
      {
        linkFallback = link;
        if (useSubstitutes)
        {
          log.warn(decode(""));
        }
      }
    } else
    {
      log.warn(decode(""));
    }
    // The type parsed from the "frame" attribute drives the two audio flags: -1 disables audio, 0
    // selects mono, any other value leaves both false.
    int typeId = AudioOutput.parseType(element.getAttributeValue("frame"));
    audioDisabled = (typeId == -1);
    audioMono = (typeId == 0);
    layout = element.getAttributeValue("layout");
    if (layout == null)
    {
      layout = decode("");
    }
    // Runs after all attributes are read, passing getVersion(), before any clip is loaded during
    // export.
    MovieLoader.initialize(getVersion());

    // When buttonCount is non-zero, the static abort flag becomes the inverse of the value copied
    // at entry, and every method that reads the flag afterwards sees the new value.
    if (UndoableAction.buttonCount != 0)
    {
      useSubstitutes = !useSubstitutes;
      SkinArchive.abortRequested = useSubstitutes;
    }

  }

  /**
   * Builds the movie and writes it to the given directory
   */
  public File export(String fileName, String parentDir) throws IOException, JDOMException
  {
    // Returns null when the export is cancelled or fails; exceptions are caught and logged below
    // rather than passed to the caller.
    boolean useSubstitutes = SkinArchive.abortRequested;
    File outFile = null;

    log.debug(decode(""));

    try
    {

      SwfButtonBuilder.clearCaches();
      // Both counters are 1-based: spriteCount numbers the builders and labelCount the progress
      // messages.
      int spriteCount = 1;
      int labelCount = 1;
      int frameBegin = 1; // start frame of current sprite
      log.debug(decode(""));

      Element spec;

      boolean typical = false;
      boolean filtered = true;

      ArrayList itemElements = new ArrayList();
      // First pass keeps only pages that StrokeCodec.isAbsentOrMatching accepts; with the abort
      // flag set the scan stops at the first page and filtered stays false, so the build loop is
      // entered only if that page was accepted and it then leaves at its first check.
      Iterator iterator = childElements.iterator();
      while (iterator.hasNext())
      {
        spec = (Element) iterator.next();
        typical = StrokeCodec.isAbsentOrMatching(spec);

        if (useSubstitutes)
        {
          filtered = false;
          break;
        }

        if (typical)
        {
          itemElements.add(spec);
        }
      }

      if (filtered)
      {
        log.debug(decode(""));

        // adjust the progress maximum to the number of usable items
        if (progress != null)
        {
          // Skipped pages lower the progress maximum; 10 pages of which 8 are usable lower it by
          // 2.
          int diff = childElements.size() - itemElements.size();
          progress.setMaximum(progress.getMaximum() - diff);
        }
        log.debug(decode(""));

        iterator = itemElements.iterator();
        typical = iterator.hasNext();
      }

      while (typical)
      {
        spec = (Element) iterator.next();
        if (useSubstitutes)
        {
          break;
        }

        if (progress != null)
        {
          progress.setMessage(buildLabel(labelCount));

          if (useSubstitutes)
          {
            log.debug(buildLabel(labelCount));
          }
        } else
        {
          log.debug(buildLabel(labelCount));
        }
        if (messageCallback != null)
        {
          // Reports the page number, the total and a percentage truncated to int, e.g. page 3 of 8
          // gives (int)(100 * 3 / 8) = 37.
          int size = itemElements.size();
          messageCallback.accept(decode("") + labelCount + decode("") + size + decode("") +
              (int) (100.0f * labelCount / size) + decode(""));
        }
        labelCount++;
        log.debug(decode(""));

        // One button builder per usable page, given the 1-based sprite number, the count of usable
        // pages, the movie size and the version.
        SwfButtonBuilder buttonBuilder = new SwfButtonBuilder(
            element, spec, resourceLoader,
            renderer, spriteCount, itemElements.size(),
            width, height, getVersion()
        );

        // The third argument is true only for the last usable page, when the iterator has nothing
        // left.
        SpriteMovieBuilder builder = new SpriteMovieBuilder(buttonBuilder, this, !iterator.hasNext(), getVersion());
        sprites.add(builder);

        frameStarts.add(new Integer(frameBegin));
        // Each sprite shares its last frame with the next one's start, hence the minus one; this
        // matches the per-sprite subtraction in sumFrameCounts.
        frameBegin += (builder.getFrameCount() - 1);
        spriteCount++;

        totalFrames += buttonBuilder.frameCount;
        // spriteCount has already been incremented, so a collection is requested after the 9th,
        // 19th, 29th page and so on.
        if ((spriteCount % 10) == 0)
        {
          System.gc();
        }
        log.debug(decode(""));

        flushProgress();

        // A cancel stops the loop after the current page; the check below then returns null before
        // any movie is built.
        if ((progress != null) && progress.isCancelled())
        {
          log.debug(decode(""));
          break;
        }

        typical = iterator.hasNext();
      }

      if (!typical)
      {
        log.debug(decode(""));
      }

      if ((progress != null) && progress.isCancelled())
      {
        return null;
      }

      log.debug(decode(""));
      if (progress != null)
      {
        progress.setMessage(buildLabel(0));
      }

      if (countFrames)
      {
        log.debug(decode(""));
        // endFrame is the number of usable pages when the attribute is true and the abort flag is
        // clear; otherwise it comes from an int attribute defaulting to 1.
        if (AttributeReader.getBooleanAttribute(element, decode(""), false))
        {
          endFrame = itemElements.size();
          if (useSubstitutes)
          {
            endFrame = AttributeReader.getIntAttribute(element, decode(""), 1);
          }
        } else
        {
          endFrame = AttributeReader.getIntAttribute(element, decode(""), 1);
        }
      }
      // Size includes the skin padding only for the layout tested in getMovieWidth and
      // getMovieHeight.
      Movie movie = new Movie(getMovieWidth(), getMovieHeight(), ExportSettings.FRAME_RATE, getVersion(),
          null);
      movie.protect(protect);
      log.debug(decode(""));

      // The order of these calls fixes the frame numbers in the movie, so the sprite frames follow
      // every fixed frame added before them; moving a call changes the frames the scripts refer
      // to.
      appendMainFrame(movie, fileName);
      appendCustomTag(movie);
      if ((label != null) && (label.length() > 0))
      {
        appendBackground(movie);
      }
      log.debug(decode(""));
      appendVariablesFrame(movie, fileName);
      appendFrameActions(movie);
      appendPlayerClip(movie);
      appendHeaderClip(movie);

      // The extra clip is added only when addPending raised the total above zero.
      if (pending > 0)
      {
        appendExtraClip(movie);
      }
      log.debug(decode(""));
      appendPreviewClip(movie);
      appendBottomClip(movie);
      appendSprites(movie);
      appendFooterClip(movie);
      appendLabelFrames(movie);
      appendFadeInFrames(movie);
      appendFadeOutFrames(movie);
      appendFadeFrames(movie);
      log.debug(decode(""));

      MovieLoader.loadEditFieldFonts(movie);
      // Two trailing stop frames close the timeline after all labels and fades.
      movie.appendFrame().stop();
      movie.appendFrame().stop();

      if (progress != null)
      {
        progress.setMessage(LocaleRegistry.secondTitle);
      }

      // Save the movie
      log.debug(decode(""));

      outFile = saveMovie(movie, parentDir, fileName);

      log.debug(decode(""));
      flushProgress();
    } catch (Exception e)
    {
      // Exceptions are handed to QExceptionManager; other Throwables are only logged. Either way
      // outFile stays null unless saveMovie returned.
      log.error(decode(""), e);
      QExceptionManager.getInstance().handle(e);
    } catch (Throwable e)
    {
      log.error(decode(""), e);
    }
    log.debug(decode(""));
    return outFile;
  }

  public int getHeight()
  {
    return height;
  }

  public int getWidth()
  {
    return width;
  }

  protected int getMovieHeight()
  {
    // For the tested layout the skin's top and bottom padding are added, e.g. height 300 with
    // padding 10 and 20 gives 330.
    int result = height;
    if (decode("").equalsIgnoreCase(layout) && (skin != null))
    {
      result += skin.getPadding().top + skin.getPadding().bottom;
    }
    return result;
  }

  protected int getMovieWidth()
  {
    // Same rule with left and right padding, e.g. width 400 with padding 15 on each side gives
    // 430.
    int result = width;
    if (decode("").equalsIgnoreCase(layout) && (skin != null))
    {
      result += skin.getPadding().left + skin.getPadding().right;
    }
    return result;
  }

  protected void appendMainFrame(Movie movie, String fileName) throws IOException
  {
    Frame mainFrame = movie.appendFrame();

    // The main frame uses actionsVersion, not getVersion().
    Actions mainFrameActions = mainFrame.actions(actionsVersion);
    if (AttributeReader.getBooleanAttribute(element, decode(""), false))
    {
      ScriptVariables.set(mainFrameActions, decode(""), decode(""), false);
    }

    // Only when some link flag is set and links are enabled: two getURL actions, each from a
    // pushed string and a pushed true, with second arguments 0 and 3.
    if ((useClickLink || useHoverLink || useReleaseLink) && linkEnabled)
    {
      mainFrameActions.push(decode(""));
      mainFrameActions.push(true);
      mainFrameActions.getURL(0, 0);

      mainFrameActions.push(decode(""));
      mainFrameActions.push(true);
      mainFrameActions.getURL(0, 3);
    }

    mainFrameActions.end();
    mainFrameActions.done();

    // Places an empty clip under a fixed instance name so scripts can address it from the first
    // frame.
    mainFrame.placeMovieClip(new MovieClip(), null, null, decode(""), null);

    // The caption and overlay clips are appended right after the main frame, before the custom tag
    // frame.
    appendCaptionClip(movie);

    if (isOverlay())
    {
      appendOverlay(movie);
    }
  }

  protected void appendOverlay(Movie movie) throws IOException
  {
    InputStream in = openFallbackStream();
    // loadMovieClip fills this array with the embedded movie's width and height.
    int[] frameSize = new int[2];
    MovieClip clip = loadMovieClip(in, true, false, frameSize);
    Frame frame = movie.appendFrame();
    double scale = 1.0;
    // Scaling applies only to movies narrower than 400: width 300 with a 600-wide clip gives scale
    // 0.5 and dx = (300 - 300) / 2 = 0; wider movies keep scale 1 and only center the clip.
    if (width < 400)
    {
      scale = (double) width / frameSize[0];
    }
    double dx = (width - (frameSize[0] * scale)) / 2.0;
    double dy = (height - (frameSize[1] * scale)) / 2.0;
    Transform transform = new Transform(scale, scale, dx, dy);
    int depth = movie.getAvailableDepth();
    // The instance name passed to configureClip depends on loopEnabled, which selects the header
    // method called in the clip's second frame.
    String instanceName = loopEnabled ? decode("") : decode("");
    configureClip(clip, false, true, null, instanceName);
    // The clip is placed at DEPTH_BACKGROUND and the previous available depth is restored so later
    // placements continue from it.
    movie.setAvailableDepth(DEPTH_BACKGROUND);
    frame.placeMovieClip(clip, transform, null, decode(""), null);
    movie.setAvailableDepth(depth);
  }

  protected void appendCustomTag(Movie movie)
  {
    // The custom tag frame is skipped when the configuration is restricted; otherwise it carries
    // the stored bytes under CUSTOM_TAG_ID.
    if (!Config.isRestricted())
    {
      movie.appendFrame().setCustomTag(CUSTOM_TAG_ID, customTag);
    }
  }

  protected void appendVariablesFrame(Movie movie, String fileName) throws IOException
  {
    // Builds one frame whose actions publish settings and computed counts as script variables,
    // then places the loader's built clip in it.
    boolean useSubstitutes = SkinArchive.abortRequested;
    Frame frame = movie.appendFrame();

    Actions actions = frame.actions(getVersion());

    ScriptVariables.set(actions, decode(""), decode(""), 0);
    ScriptVariables.set(actions, decode(""),
        decode(""), 1);
    ScriptVariables.set(actions, decode(""),
        decode(""), 2);
    ScriptVariables.set(actions, decode(""), decode(""), false);
    ScriptVariables.set(actions, decode(""), decode(""), true);
    ScriptVariables.set(actions, decode(""), decode(""), hasHeaderClip());
    ScriptVariables.set(actions, decode(""), decode(""), hasFooterClip());
    ScriptVariables.set(actions, decode(""),
        decode(""), isCustomLayout());

    ScriptVariables.set(actions, decode(""), decode(""),
        AttributeReader.getBooleanAttribute(element, decode(""), false));
    // totalFrames sums the button builders' frame counts, while the sum variable below comes from
    // the sprites' own frame counts.
    ScriptVariables.set(actions, decode(""), decode(""), totalFrames);
    ScriptVariables.set(actions, decode(""), decode(""), sprites.size());
    ScriptVariables.set(actions, decode(""), decode(""), endFrame);
    ScriptVariables.set(actions, decode(""), decode(""), sumFrameCounts());
    ScriptVariables.set(actions, decode(""),
        decode(""), 1);
    ScriptVariables.set(actions, decode(""),
        decode(""), 1);

    ScriptVariables.set(actions, decode(""), decode(""), width);
    ScriptVariables.set(actions, decode(""),
        decode(""), getMovieWidth());
    ScriptVariables.set(actions, decode(""), decode(""), height);
    ScriptVariables.set(actions, decode(""), decode(""), getMovieHeight());
    ScriptVariables.set(actions, decode(""), decode(""),
        SystemInfo.getInstance().getVersion());
    ScriptVariables.set(actions, decode(""), decode(""),
        LinkHandler.getInstance().getUrl(decode("")));
    ScriptVariables.set(actions, decode(""), decode(""), decode(""));
    ScriptVariables.set(actions, decode(""),
        decode(""), DEFAULT_ALPHA);
    ScriptVariables.set(actions, decode(""), decode(""), fileName);
    ScriptVariables.set(actions, decode(""),
        decode(""), fadeInEnabled);
    ScriptVariables.set(actions, decode(""),
        decode(""), fadeOutEnabled);
    ScriptVariables.set(actions, decode(""),
        decode(""), altText);
    ScriptVariables.set(actions, decode(""), decode(""), maxCount);
    ScriptVariables.set(actions, decode(""),
        decode(""), smoothing);
    ScriptVariables.set(actions, decode(""),
        decode(""), label);
    ScriptVariables.set(actions, decode(""),
        decode(""), showCaption);
    ScriptVariables.set(actions, decode(""), decode(""), mode);
    ScriptVariables.set(actions, decode(""), decode(""),
        localizer.getString(decode("")));

    // True exactly when addPending raised the total above zero.
    boolean abort = pending > 0;
    ScriptVariables.set(actions, decode(""),
        decode(""), abort);
    // The share of pending work rounded up, e.g. pending 7 and percent 30 give ceil(2.1) = 3.
    int portion = (int) Math.ceil(pending * (percent / 100.0));
    ScriptVariables.set(actions, decode(""),
        decode(""), portion);
    ScriptVariables.set(actions, decode(""),
        decode(""), pending);

    // Stack-based script: pushes a variable name, an argument count of 0 and a constructor name,
    // creates the object and stores it in that variable.
    actions.push(decode(""));
    actions.push(0);
    actions.push(decode(""));
    actions.newObject();
    actions.setVariable();

    // Pushes the sprite start frames last to first, then their count, the object and a method
    // name, so the method call receives the starts in page order; pop discards its return value.
    for (int i = frameStarts.size() - 1; i >= 0; i -= 1)
    {
      actions.push(((Integer) frameStarts.get(i)).intValue());
      if (useSubstitutes)
      {
        return;
      }

      if (useSubstitutes)
      {
        ++UndoableAction.buttonCount;
        break;
      }

    }
    actions.push(sprites.size());
    actions.push(decode(""));
    actions.getVariable();
    actions.push(decode(""));
    actions.callMethod();
    actions.pop();

    actions.end();
    actions.done();

    // The clip prepared by MovieLoader is placed at the origin with an identity transform.
    frame.placeMovieClip(MovieLoader.getBuiltClip(), new Transform(), null, decode(""), null);
  }

  protected int sumFrameCounts()
  {
    boolean useSubstitutes = SkinArchive.abortRequested;
    int result = 0;
    int i = 0;
    while (i < sprites.size())
    {
      MovieClip clip = (MovieClip) sprites.get(i);
      result += clip.getFrameCount();
      i += 1;
      if (useSubstitutes)
      {
        return result;
      }
      if (useSubstitutes)
      {
        break;
      }
    }
    result -= sprites.size();
    return result;
  }

  protected int maxFrameCount()
  {
    boolean useSubstitutes = SkinArchive.abortRequested;
    int result = 0;

    int i = 0;
    while (i < sprites.size())
    {
      MovieClip clip = (MovieClip) sprites.get(i);
      int fc = clip.getFrameCount();
      if (useSubstitutes)
      {
        return fc;
      }

      if (fc > result)
      {
        result = clip.getFrameCount();
      }
      i += 1;
      if (useSubstitutes)
      {
        break;
      }
    }
    return result;
  }

  protected void appendHeaderClip(Movie movie)
  {
    if (hasHeaderClip())
    {
      try
      {
        int[] frameSize = new int[2];
        InputStream in = openAttributeStream(decode(""));
        if (in != null)
        {
          MovieClip clip = loadMovieClip(in, true, true, frameSize);
          configureClip(clip, true, false, null, fadeInEnabled ? decode("") : decode(""));
          int depth = movie.getAvailableDepth();
          movie.setAvailableDepth(DEPTH_HEADER);
          placeCentered(movie.appendFrame(), clip, frameSize, decode(""));
          movie.setAvailableDepth(depth);
        }
      } catch (IOException e)
      {
        log.error(decode(""), e);
      }
    }
  }

  protected void appendFooterClip(Movie movie)
  {
    if (hasFooterClip())
    {
      try
      {
        int[] frameSize = new int[2];
        InputStream in = openAttributeStream(decode(""));
        if (in != null)
        {
          MovieClip clip = loadMovieClip(in, true, true, frameSize);
          configureClip(clip, true, false, null, decode(""));
          Frame frame = movie.appendFrame();
          int availableDepth = movie.getAvailableDepth();
          movie.setAvailableDepth(DEPTH_EXPORT);
          placeCentered(frame, clip, frameSize, decode(""));
          movie.setAvailableDepth(availableDepth);
        }
      } catch (IOException e)
      {
        log.error(decode(""), e);
      }
    }

  }

  protected void appendPlayerClip(Movie movie) throws IOException
  {
    int[] frameSize = new int[2];
    MovieClip clip = loadMovieClip(openDefaultStream(), false, true, frameSize);
    boolean usePrefix = (altText != null) && (altText.length() > 0);
    configureClip(clip, true, false, new Object[] {}, null);
    int depth = movie.getAvailableDepth();
    movie.setAvailableDepth(DEPTH_CLIP);
    placeCentered(movie.appendFrame(), clip, frameSize, decode(""));
    movie.setAvailableDepth(depth);
  }

  // overwrite!
  protected void appendPreviewClip(Movie movie) throws IOException
  {
    if (isCustomLayout())
    {
      int depth;
      int[] frameSize = new int[2];
      MovieClip clip = loadMovieClip(openSkinPartStream(), false, true, frameSize);
      Object[] parameters = null;
      configureClip(clip, false, false, new String[] {}, null);
      depth = movie.getAvailableDepth();
      movie.setAvailableDepth(DEPTH_OVERLAY);
      placeCentered(movie.appendFrame(), clip, frameSize, decode(""));
      movie.setAvailableDepth(depth);
    }
  }

  protected void appendExtraClip(Movie movie) throws IOException
  {
    int[] frameSize = new int[2];
    MovieClip clip = loadMovieClip(openAltStream(), false, true, frameSize);
    configureClip(clip, true, false, new String[] {}, null);
    int depth = movie.getAvailableDepth();
    movie.setAvailableDepth(DEPTH_EXTRA);
    placeCentered(movie.appendFrame(), clip, frameSize, decode(""));
    movie.setAvailableDepth(depth);
  }

  protected void appendBackground(Movie movie) throws IOException
  {
    if (MovieLoader.getExportedClip() != null)
    {
      movie.appendFrame();
      int depth;
      Frame frame = movie.appendFrame();
      depth = movie.getAvailableDepth();
      movie.setAvailableDepth(DEPTH_DECOR);
      frame.placeMovieClip(MovieLoader.getExportedClip(), new Transform(0d, 0d), null, decode(""), null);
      movie.setAvailableDepth(depth);
    }
  }

  protected void appendBottomClip(Movie movie) throws IOException
  {
    int depth;
    MovieClip clip = buildFrameClip();
    Frame frame = movie.appendFrame();
    depth = movie.getAvailableDepth();
    movie.setAvailableDepth(DEPTH_FOOTER);
    frame.placeMovieClip(clip, new Transform(0d, movie.getHeight()), null, decode(""), null);
    movie.setAvailableDepth(depth);
  }

  protected void appendCaptionClip(Movie movie) throws IOException
  {
    if ((skin != null) && skin.hasCaption() && layout.equals(decode("")))
    {
      if (isOverlay() || showCaption)
      {
        InputStream activation = skin.openCaptionStream();
        int[] frameSize = new int[2];
        MovieClip clip = loadMovieClip(activation, false, false, frameSize);
        int depth;
        // Aligns the caption's bottom with the movie's, e.g. movie height 330 and clip height 30
        // give y 300.
        double yOffset = getMovieHeight() - frameSize[1];
        // Horizontal scale from the clip-to-movie width ratio times 100, e.g. a 200-wide clip in a
        // 400-wide movie gives 50.
        double sx = (double) frameSize[0] / width * 100.0;
        // rescale to full width:
        Frame frame = movie.appendFrame();
        depth = movie.getAvailableDepth();
        movie.setAvailableDepth(DEPTH_CAPTION);
        frame.placeMovieClip(clip, new Transform(sx, 1.0, 0d, yOffset), null, "", null);
        movie.setAvailableDepth(depth);
      }
    }
  }

  protected void appendSprites(Movie movie) throws IOException
  {
    // An action frame with step 0 comes first, then each sprite frame is followed by an action
    // frame with its 1-based step.
    appendSpriteActions(movie, 0);

    Frame frame;
    Transform transform = null;
    // Sprites are offset by the skin's left and top padding only for the tested layout; otherwise
    // the transform stays null.
    if ((skin != null) && layout.equals(decode("")))
    {
      Insets inset = skin.getPadding();
      transform = new Transform(inset.left, inset.top);
    }
    for (int i = 0; i < sprites.size(); i += 1)
    {
      MovieClip clip = (MovieClip) sprites.get(i);
      frame = movie.appendFrame();

      int depth = movie.getAvailableDepth();
      movie.setAvailableDepth(DEPTH_SPRITE_BASE + i);
      // Each sprite gets its own depth and an instance name ending in its 1-based index.
      frame.placeMovieClip(clip, transform, null, decode("") + (i + 1), null);
      movie.setAvailableDepth(depth);

      appendSpriteActions(movie, i + 1);

      if (SkinArchive.abortRequested)
      {
        break;
      }
    }
  }

  protected void appendSpriteActions(Movie movie, int step) throws IOException
  {
    Frame movieFrame = movie.appendFrame();
    Actions actions = movieFrame.actions(getVersion());
    ScriptVariables.set(actions, decode(""), decode(""), step);

    if (!isOverlay() && ((step == endFrame) || (endFrame > childElements.size() && (step == 1))))
    {
      actions.push(0);
      actions.push(decode(""));
      actions.getVariable();
      actions.push(decode(""));
      actions.callMethod();
      actions.pop();
    }
    actions.end();
    actions.done();
  }

  protected MovieClip buildFrameClip() throws IOException
  {
    MovieClip clip = null;
    if (isCustomLayout())
    {
      clip = loadExportedClip(openSkinStream(), decode(""), true);
    } else
    {
      clip = new MovieClip();
      clip.appendFrame();
      clip.appendFrame().setLabel(decode(""));

      Actions actions = clip.appendFrame().actions(getVersion());
      actions.gotoFrame(decode(""));
      actions.end();
      actions.done();
    }
    return clip;
  }

  protected void appendFrameActions(Movie movie)
  {

    Iterator iterator = MovieLoader.getFrameActions().iterator();
    while (iterator.hasNext())
    {
      Frame frame = movie.appendFrame();
      frame.setActions((Actions) iterator.next());
      if (SkinArchive.abortRequested)
      {
        break;
      }

    }
  }

  protected void appendLabelFrames(Movie movie) throws IOException
  {
    boolean useSubstitutes = SkinArchive.abortRequested;

    Frame placeholder = movie.appendFrame();
    placeholder.setLabel(decode(""));
    int gap = maxFrameCount() - movie.getFrameCount();
    for (int i = 1; i < gap; i += 1)
    {
      movie.appendFrame();
      if (useSubstitutes)
      {
        break;
      }
    }

    // Without the abort flag the jump goes into a new frame after the padding, and the labeled
    // frame stays empty; with the flag and a larger gap the labeled frame itself gets the jump.
    if (!useSubstitutes || gap <= 1)
    {
      placeholder = movie.appendFrame();
    }

    Actions actions = placeholder.actions(getVersion());

    actions.gotoFrame(decode(""));
    actions.end();
    actions.done();

    // A stop frame follows the jump frame.
    Actions stopActions = movie.appendFrame().actions(getVersion());
    stopActions.stop();

    stopActions.end();
    stopActions.done();
  }

  protected void appendFadeInFrames(Movie movie) throws IOException
  {
    boolean useSubstitutes = SkinArchive.abortRequested;
    if (isOverlay() && loopEnabled)
    {
      Frame begin = movie.appendFrame();
      Actions enableActions = null;
      begin.setLabel(decode(""));
      int targetFrames = FADE_MS / (1000 / ExportSettings.FRAME_RATE);
      boolean interrupted = false;
      for (double frame = 0; frame <= targetFrames; frame += 1)
      {
        enableActions = movie.appendFrame().actions(getVersion());
        double foreground = (targetFrames - frame) / targetFrames * 100.0;
        enableActions.push(decode(""));
        enableActions.getVariable();
        enableActions.push(decode(""));
        enableActions.getMember();
        enableActions.push(decode(""));
        enableActions.push(foreground);
        enableActions.setMember();

        if (useSubstitutes)
        {
          interrupted = true;
          break;
        }

        // The rising counterpart, from 0 to 100, is set only when there is neither a header clip
        // nor a caption.
        if (!hasHeaderClip() && !showCaption)
        {
          double background = frame / targetFrames * 100.0;
          enableActions.push(decode(""));
          enableActions.getVariable();
          enableActions.push(decode(""));
          enableActions.getMember();
          enableActions.push(decode(""));
          enableActions.push(background);
          enableActions.setMember();
        }

        enableActions.end();
        enableActions.done();

        if (useSubstitutes)
        {
          break;
        }

      }
      // A completed fade ends with a frame that calls a method with no arguments and jumps to a
      // label; an interrupted one only finishes the last action block.
      if (!interrupted)
      {
        enableActions = movie.appendFrame().actions(getVersion());

        // set default settings:
        enableActions.push(0);
        enableActions.push(decode(""));
        enableActions.getVariable();
        enableActions.push(decode(""));
        enableActions.callMethod();
        enableActions.pop();

        enableActions.gotoFrame(decode(""));
        enableActions.end();
      }
      enableActions.done();
    }
  }

  protected void appendFadeOutFrames(Movie movie) throws IOException
  {
    boolean useSubstitutes = SkinArchive.abortRequested;
    if (hasHeaderClip() && fadeInEnabled)
    {
      Frame begin = movie.appendFrame();
      begin.setLabel(decode(""));

      int targetFrames = FADE_MS / (1000 / ExportSettings.FRAME_RATE);
      Actions fadeOutActions = null;
      boolean interrupted = false;
      for (double i = 0; i <= targetFrames; i += 1)
      {
        fadeOutActions = movie.appendFrame().actions(getVersion());

        double foreground = (targetFrames - i) / targetFrames * 100.0;
        double background = i / targetFrames * 100.0;

        fadeOutActions.push(decode(""));
        fadeOutActions.getVariable();
        fadeOutActions.push(decode(""));
        fadeOutActions.getMember();
        fadeOutActions.push(decode(""));
        fadeOutActions.push(foreground);
        fadeOutActions.setMember();

        fadeOutActions.push(decode(""));
        fadeOutActions.getVariable();
        fadeOutActions.push(decode(""));
        fadeOutActions.getMember();
        fadeOutActions.push(decode(""));
        fadeOutActions.push(background);
        fadeOutActions.setMember();

        fadeOutActions.end();
        fadeOutActions.done();

        if (useSubstitutes)
        {
          interrupted = true;
          break;
        }

      }
      // A completed fade ends with a no-argument method call and a jump to a label, like the other
      // fades.
      if (!interrupted)
      {
        // set default settings:
        fadeOutActions = movie.appendFrame().actions(getVersion());

        fadeOutActions.push(0);
        fadeOutActions.push(decode(""));
        fadeOutActions.getVariable();
        fadeOutActions.push(decode(""));
        fadeOutActions.callMethod();
        fadeOutActions.pop();

        fadeOutActions.gotoFrame(decode(""));
        fadeOutActions.end();
      }
      fadeOutActions.done();
    }
  }

  protected void appendFadeFrames(Movie movie) throws IOException
  {
    boolean useSubstitutes = SkinArchive.abortRequested;
    if (hasFooterClip() && fadeOutEnabled)
    {
      Frame begin = movie.appendFrame();
      Actions enableActions = begin.actions(getVersion());

      begin.setLabel(decode(""));
      int targetFrames = FADE_MS / (1000 / ExportSettings.FRAME_RATE);
      boolean interrupted = false;

      for (double frame = 0; frame <= targetFrames; frame += 1)
      {
        enableActions = movie.appendFrame().actions(getVersion());

        double background = frame / targetFrames * 100.0;
        enableActions.push(decode(""));
        enableActions.getVariable();
        enableActions.push(decode(""));
        enableActions.getMember();
        enableActions.push(decode(""));
        enableActions.push(background);
        enableActions.setMember();

        enableActions.end();
        enableActions.done();

        if (useSubstitutes)
        {
          interrupted = true;
          break;
        }

      }
      if (!interrupted)
      {
        // set default settings:
        enableActions = movie.appendFrame().actions(getVersion());

        enableActions.push(0);
        enableActions.push(decode(""));
        enableActions.getVariable();
        enableActions.push(decode(""));
        enableActions.callMethod();
        enableActions.pop();

        enableActions.gotoFrame(decode(""));
        enableActions.end();
      }
      enableActions.done();
    }
  }

  protected String buildLabel(int number)
  {
    StringBuffer buffer = new StringBuffer(LocaleRegistry.taskTitle);
    if (number > 0)
    {
      buffer.append(": ");
      buffer.append(Localizer.getInstance().getString("publish.build.page"));
      buffer.append(" ");
      buffer.append(number);
      buffer.append("");
    }
    return buffer.toString();
  }

  protected File saveMovie(Movie movie, String parentDir, String fileName)
      throws IOException
  {
    long begin = System.currentTimeMillis();
    StringBuffer buffer = new StringBuffer(parentDir);
    if (!parentDir.endsWith(File.separator))
    {
      buffer.append(File.separator);
    }
    buffer.append(fileName);
    buffer.append(".swf");

    File file = new File(buffer.toString());
    FileOutputStream fout = new FileOutputStream(file);
    BufferedOutputStream bout = new BufferedOutputStream(fout, 1024 * 8);

    // Writes through an 8 KiB buffer, compressed or not according to the compressed flag, and logs
    // the elapsed seconds.
    movie.write(bout, compressed);
    bout.flush();
    bout.close();
    long time = System.currentTimeMillis() - begin;
    log.debug(decode("") + (time / 1000.0) + decode(""));
    return file;
  }

  /**
   * Loads the clip exported under the given name
   */
  protected MovieClip loadExportedClip(InputStream in, String name, boolean addBlankFrame)
      throws IOException
  {
    boolean useSubstitutes = SkinArchive.abortRequested;
    try
    {
      Movie movie = MovieLoader.parseMovie(in, true);
      ExportedSymbol[] symbols = movie.getExportedSymbols();
      int i = 0;
      while (i < symbols.length)
      {
        if (useSubstitutes)
        {
          break;
        }
        if (symbols[i].getExportName().equalsIgnoreCase(name))
        {
          return convertTimeLine(
              (TimeLine) symbols[i].getSymbol(), movie.getFrameRate(), addBlankFrame, null
          );
        }
        i += 1;
        if (useSubstitutes)
        {
          break;
        }
      }
    } catch (IOException e)
    {
      throw e;
    } finally
    {
      in.close();
    }
    throw new IOException(decode(""));
  }

  protected MovieClip loadMovieClip(InputStream in, boolean addBackground, boolean addBlankFrame,
      int[] frameSize) throws IOException
  {
    Movie movie = MovieLoader.parseMovie(in, true);

    Shape shape = null;
    if (addBackground)
    {
      shape = new Shape();
      shape.defineFillStyle(movie.getBackColor());
      shape.setLeftFillStyle(1);
      shape.move(width + 1000, -1000.0);
      shape.line(width + 1000, height + 1000);
      shape.line(-1000.0, height + 1000);
      shape.line(-1000.0, -1000.0);
      shape.line(width + 1000, -1000.0);
    }

    MovieClip result = convertTimeLine(movie, movie.getFrameRate(), addBlankFrame, shape);

    // get frame size from embedded movie
    if (frameSize != null)
    {
      frameSize[0] = movie.getWidth();
      frameSize[1] = movie.getHeight();
    }
    return result;
  }

  protected MovieClip convertTimeLine(TimeLine timeLine, int frameRate,
      boolean addBlankFrame, Shape background) throws IOException
  {

    boolean useSubstitutes = SkinArchive.abortRequested;

    MovieClip result = new MovieClip();
    if (addBlankFrame)
    {
      result.appendFrame();
    }

    int frameCount = timeLine.getFrameCount();

    // Instances appear in many frames; this map records the ones already raised, so each depth is
    // raised once.
    HashMap assignments = new HashMap();
    Frame frame;
    for (int i = 1; i <= frameCount; i += 1)
    {
      frame = timeLine.getFrame(i);

      if (useSubstitutes)
      {
        break;
      }

      if (background != null)
      {
        // move each instance one level up to make room for the background
        Placement[] placements = frame.getPlacements();
        for (int y = 0; y < placements.length; y += 1)
        {
          Instance instance = placements[y].getInstance();
          boolean isTransform = assignments.containsKey(instance);
          if (useSubstitutes)
          {
            continue;
          }

          if (!isTransform)
          {
            setDepth(instance, instance.getDepth() + 1);
            assignments.put(instance, instance);
          }
        }
      }
      result.appendFrame(frame);

      if (useSubstitutes)
      {
        break;
      }

    }
    if (background != null)
    {
      result.setAvailableDepth(1);
      result.getFrame(1).placeSymbol(background, 0, 0);
    }
    return result;
  }

  protected void configureClip(MovieClip movie, boolean autoStop, boolean isExport, Object[] arguments,
      String headerSet) throws IOException
  {
    boolean useSubstitutes = SkinArchive.abortRequested;

    Frame frame = movie.getFrame(1); // first frame
    Actions actions = frame.actions(getVersion());
    if (!isExport)
    {
      ScriptVariables.set(actions, decode(""), false);
    }

    boolean stop = autoStop;
    // name/value pairs
    if (arguments != null)
    {
      for (int i = 0; i < arguments.length; i += 2)
      {
        String name = arguments[i].toString();
        Object value = arguments[i + 1];
        boolean isBoolean = value instanceof Boolean;
        if (useSubstitutes)
        {
          stop = isBoolean;
          break;
        }

        if (isBoolean)
        {
          ScriptVariables.set(actions, name, ((Boolean) value).booleanValue());
          if (useSubstitutes)
          {
            ScriptVariables.set(actions, name, value.toString());
          }
        } else
        {
          ScriptVariables.set(actions, name, value.toString());
        }
        log.debug(decode("") + name);
      }
    }

    if (stop)
    {
      actions.stop();
    }

    actions.end();
    actions.done();

    // A header name appends a frame that calls that method with no arguments and discards the
    // result.
    if (headerSet != null)
    {
      actions = movie.appendFrame().actions(getVersion());
      actions.push(0);
      actions.push(decode(""));
      actions.getVariable();
      actions.push(headerSet);
      actions.callMethod();
      actions.pop();
      actions.end();
      actions.done();
    }
    // Every configured clip ends with a stop frame, using actionsVersion.
    actions = movie.appendFrame().actions(actionsVersion);
    actions.stop();
    actions.end();
    actions.done();
  }

  protected void placeCentered(Frame frame, MovieClip clip, int[] frameSize, String name)
  {
    int dx = (width - frameSize[0]) / 2;
    int dy = (height - frameSize[1]) / 2;
    frame.placeMovieClip(clip, new Transform(dx, dy), null, name, null);
  }

  // javaswf 2.0.1 gives an instance no depth setter
  private static void setDepth(Instance instance, int depth) throws IOException
  {
    // Writes the private depth field through reflection; any reflective failure is wrapped in an
    // IOException for the callers.
    try
    {
      Field field = Instance.class.getDeclaredField("depth");
      field.setAccessible(true);
      field.setInt(instance, depth);
    } catch (ReflectiveOperationException e)
    {
      throw new IOException(e);
    }
  }

  /**
   * XORs each character with one of five constants chosen by index modulo 5; applying it twice
   * returns the input.
   */
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0, length = chars.length; i < length; i++)
    {
      chars[i] ^= (i % 5 == 0) ? 0x29 :
          ((i % 5 == 1) ? 0x21 :
              ((i % 5 == 2) ? 0x23 :
                  ((i % 5 == 3) ? 0x09 : 0x25)));
    }
    return new String(chars);
  }
}
