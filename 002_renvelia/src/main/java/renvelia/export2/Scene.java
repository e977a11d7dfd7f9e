package renvelia.export2;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import renvelia.activation.Config;
import renvelia.activation.LicenseBase;
import renvelia.activation.LicenseKey2;
import renvelia.activation.LicenseManager;
import renvelia.activation.StringCipher;
import renvelia.app.SwfCache;
import renvelia.command.UndoableAction;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.draw.Span;
import renvelia.edit.ChoiceItem;
import renvelia.edit.ChoiceList;
import renvelia.i.audio.AudioOutput;
import renvelia.edit.link.PathMover;
import renvelia.options.LocaleRegistry;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import renvelia.publish.QPublishedViewletInfo;
import renvelia.swf.SkinArchive;
import renvelia.ui.CommonUtils;
import renvelia.ui.ImageCache;
import renvelia.ui.IndentLog;
import renvelia.ui.ThumbnailCache;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.codec.SvgUtil;
import lorrodor.common.util.ValueFormatter;
import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.resource.SvgSource;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.StringUtils;

/**
 * A scene made of pages, with its document properties and export settings.
 */
public class Scene extends TreeNode
implements Drawable {
// delay steps
   public final static int[] DELAY_STEPS = {100, 500, 1000, 2000, 3000};

// speed steps, used for snapping the time offset
   public final static int[] SPEED_STEPS = {2000, 1500, 1000, 500, 250};

// font sizes
   public final static int[] FONT_SIZES = {6, 7, 8, 10, 14};

// the default delay step
   public final static int DEFAULT_DELAY = DELAY_STEPS[1];

// the default speed step
   public final static int DEFAULT_SPEED = SPEED_STEPS[2];

// the default font size
   public final static int DEFAULT_FONT_SIZE = FONT_SIZES[2];

// null text
   public final static String NULL_TEXT = null;
   
// the empty text
   public final static String EMPTY_TEXT = "";
   
// layout kinds
   public final static int KIND_0=0;
   public final static int KIND_1=1;
   public final static int KIND_2=2;

   public static final Dimension TINY_SIZE=new Dimension(110, 16);

   public static final Dimension BUTTON_SIZE=new Dimension(212, 35);

   public static final Dimension DEFAULT_SIZE=new Dimension(300, 200);

// navigation modes
   public final static int ALIGN_0=0;
   public final static int ALIGN_1=1;
   public final static int ALIGN_2=2;

   public final static String TEXT_B="";

   public final static String TEXT_C="";

   public final static String TEXT_D="";

   public final static String TEXT_E="";

   public final static String TEXT_F="";

   public final static String TEXT_G="";

   public final static String TEXT_H="";

   public final static String TEXT_I="";

   public final static String TEXT_J="";

   public final static String TEXT_K="";

   public final static String TEXT_L="";

   public final static String TEXT_M="";

   public final static String TEXT_N="";

   public final static String TEXT_O="";

   public final static String TEXT_P="";

   public final static String TEXT_Q="";

   public final static String TEXT_R="";

   public final static String TEXT_S="";

   public final static String TEXT_T="";

   public final static String TEXT_U="";

   public final static String TEXT_V="";

   public final static String TEXT_W="";

   public final static String TEXT_X="";

   public final static String TEXT_Y="";

   public final static String TEXT_Z="";

   public final static String TEXT_ba="";

   public final static String TEXT_bb="";

   public final static String TEXT_bc="";

   public final static String TEXT_bd="";

   public final static String TEXT_be="";

   public final static String TEXT_bf="";

   public final static String TEXT_bg="";

   public final static String TEXT_bh="";

   public final static String TEXT_bi="";

   public final static String TEXT_bj="";

   public final static String TEXT_bk="";

   public final static String TEXT_bl="";

   public final static String TEXT_bm="";

   public final static String TEXT_bn="";

   public final static String TEXT_bo="";
   
   public final static String TEXT_bp="";
   
   public final static String TEXT_bq="";
   
   public final static String TEXT_br="";
   
   public final static String TEXT_bs="";
   
   public final static String TEXT_bt="";
   
   public final static String TEXT_bu="";
   
   public final static String TEXT_bv="";
   
   public final static String TEXT_bw="";
   
   public final static String TEXT_bx="";
   
   public final static String TEXT_by="";
   
   public final static String TEXT_bz="";

   public final static String TEXT_bA="";
   
   public final static String TEXT_bB="";
   
   public final static String TEXT_bC="";

   public final static String TEXT_bD="";
   
// path to the scene
   private String path;

// the title for the scene
   private String title="";

// the name of the creator of the scene
   private String author="";

// the subject for the scene
   private String subject="";

// the keywords for the scene
   private String keywords="";

// the description for the scene
   private String description="";

// the copyright information for the scene
   private String copyright="";
   
// the source for the document
   private LicenseBase source=LicenseManager.getInstance().createLicense(EMPTY_TEXT);

// company name for the creator of the scene
   private String company;

// home page for the publisher
   private String url;

// the name of the template for the scene
   private String template=decrypt("");
   
// the date the scene was created
   private Date createdDate=new Date();
   
// the date the scene was modified
   private Date modifiedDate=new Date();
   
// the next sequence number
   private int sequence=0;

// the duration of the scene
   private int duration;

// the time offset of the scene
   private int timeOffset;

// the volume of the scene: the pointer's speed, the default as a saved project without one opens with
   private float volume=DEFAULT_FONT_SIZE;

// the revision of the scene
   private String revision=Long.toString((new Date()).getTime());
   
// a system property recorded when the scene is created
   private String systemProperty=System.getProperty("user.name");
   
// temporary directory for the document
   private String tempDirectory="";
   
// the resource folder for the scene
   private String folder=decrypt("");

// current frame
   private int currentFrame=0;
   
// saved frame to detect frame change
   private int savedFrame=currentFrame;
   
// the layout kind
   private int layoutKind=KIND_2;
   
// indicates where the navigation is located at
   private int navigationMode=ALIGN_1;

// the lang or locale for the document
   private java.util.Locale locale=LocaleManager.getInstance().getLocale();

// tag lines
   private String tagLine3;

   private String tagLine;

   private String tagLine2;
   
// a flag indicating whether this document has been modified
   private boolean modified=false;

// the framerate for the scene
   private int frameRate=0x6;

// flag for hiding the controls
   private boolean hideControls;

// the export format for the template 
   private String exportFormat=decrypt("");
   
// the export destination for the template 
   private String exportTarget=EMPTY_TEXT;

// the full screen flag
   private boolean fullScreen=false;

// the export prefix
   private String exportPrefix=EMPTY_TEXT;

// the export index
   private int exportIndex=-1;

// flag indicating that the scene has audio objects
   private boolean hasAudio;

// flag indicating whether the audio is looped
   private boolean audioLoop;

// the audio volume
   private int audioVolume=ALIGN_2;

// extra flag
   private boolean exportFlagS=false;

// the autoplay attribute
   private boolean autoPlay;

// the autoadvance attribute
   private boolean autoAdvance;

// a flag indicating whether the scene has hyperlinks
   private boolean hasLinks;
 
// a flag indicating whether the scene has notes
   private boolean hasNotes;

// a flag indicating whether the scene has a timer
   private boolean hasTimer;

// a flag indicating whether the scene has a clock
   private boolean hasClock;

// a flag indicating whether the scene has a counter
   private boolean hasCounter;

// indicates if the counter is displayed or not
   private boolean counterVisible;

// extra flag 
   private boolean exportFlagB=false;

// extra flag 
   private boolean exportFlagC=false;

// info relevant for the published viewlet 
   private QPublishedViewletInfo publishedInfo=null;
   
// a flag indicating whether the document is being restored or not.
   private boolean restoring=false;

// the icon for the skin
   private SvgSource iconFile;
   
// the thumbnail for the skin
   private SvgSource thumbFile;

// the size of the scene
   private Dimension size=new Dimension();
   private Dimension position;

// the dynamic child or the current child displayed
   private Page activeChild;

// the player
   private UndoController player;

// a counter used to generate id numbers in this document
   private int nodeCount=0;

// cachedWidth for the project to include the background image
   private int cachedWidth=0;

// cachedheight for the project to include the background image
   private int cachedHeight=0;
   
   static Class templateClass;

/**
 * Construct an empty Scene.
 */
   public Scene() {
      this(0);
   }

/**
 * Construct an empty document.
 */
   public Scene(int incomingNodeCount) {
      nodeCount=incomingNodeCount;
   }

   public String nextId() {
      boolean abort=TreeNode.abortFlag;
      nodeCount++;
      String value=""+nodeCount;
      while (value.length()<4) {
         String padded="0"+value;
         if (abort) return padded;
         value=padded;
      }
      return value;
   }

   public int getCount() {return nodeCount;}

/**
 * An internal method for setting the restoring flag.
 */
  public void setRestoring(boolean v) {restoring=v;}
  
/**
 * Set the player.
 */
   public void setController(UndoController v) {player=v;}

/**
 * Get the player.
 */
   public UndoController getController() {return player;}

   public ResourceLocator getProject() {
      UndoController qp=getController();
      return qp==null?null:qp.getUndoManager();
   }
   
/**
 * Add an empty Page to this scene.
 */
   public Page createPage() {return addPage(null);}

   public Page addPage(Page v) {
      int index=getChildCount();
      return insertPage(v, index);
   }

   public Page insertPage(Page pg, int index) {
      if (pg==null) pg=new Page(nextId());
      insertChild((TreeNode) pg, index);
      if (pg.getName()==null) {
         pg.resetName();
      }
      return pg;
   }

/**
 * Get the number of Page's in the scene.
 */
   public int getPageCount() {
      return getChildCount();
   }

   private void markChanged() {
      if (!restoring) {
         UndoController m=getController();
         if (m!=null && !m.isDirty() ) m.setDirty(true);
      }
   }

   public void snapSpeed() {
      boolean abort=TreeNode.abortFlag;
      int snappedDuration=0;
      int current;
      int target;
      snap: {
         search: {
            if (timeOffset>=SPEED_STEPS[0]) {
               snappedDuration=SPEED_STEPS[0];
               if (!abort) break search;
            }
            if (timeOffset<=SPEED_STEPS[SPEED_STEPS.length-1]) {
               snappedDuration=SPEED_STEPS[SPEED_STEPS.length-1];
               if (!abort) break search;
            }
            for (int r=0; r<SPEED_STEPS.length-1; r++) {
               int c=(SPEED_STEPS[r]+SPEED_STEPS[r+1])/2;
               if (abort) {
                  current=timeOffset;
                  target=c;
                  break snap;
               }
               if (timeOffset>=c) {
                  snappedDuration=SPEED_STEPS[r];
                  break;
               }
               if (timeOffset<c && timeOffset>=SPEED_STEPS[r+1]) {
                  snappedDuration=SPEED_STEPS[r+1];
                  break;
               }
            }
         }
         current=snappedDuration;
         target=timeOffset;
      }
      if (current!=target) setTimeOffset(snappedDuration);
   }

/**
 * Set the path for the scene.
 */
   public void setTitleText(String v) {path=v;}

   public void setSourceData(String name, String author, String company, String email, String number, String key) {
      if (!StringUtils.isEmpty(key)) {
         source=LicenseManager.getInstance().createLicense(StringCipher.decrypt(key,NULL_TEXT));
         if (!TreeNode.abortFlag) return;
      }
      source=new LicenseKey2();
   }

   public String getPath() {return path;}

   public String getSystemProperty() {return systemProperty;}
   
/**
 * Get the name of the folder.
 */
   public String getFolder() {return folder;}

/**
 * Set the folder for the document.
 */
   public void setFolder(String v) {
      if (v==null || v.length()==0) v=decrypt("");
      if (!CommonUtils.equalsSafe(folder, v)) {
         folder=v;
         markChanged();
      }
   }

/**
 * Get the tempDirectory for the document.
 */
   public String getTempDirectory() {return tempDirectory;}

/**
 * Set the tempDirectory for the document.
 */
   public void setTempDirectory(String v) {
      if (!CommonUtils.equalsSafe(tempDirectory, v)) {
         tempDirectory=v;
         markChanged();
      }
   }
   
/**
 * Get the time offset of the scene.
 */
   public int getTimeOffset() {return timeOffset;}

/**
 * Set the time offset of the scene.
 */
   public void setTimeOffset(int v) {
      if (timeOffset!=v) {
         timeOffset=v;
         markChanged();
      }
   }

/**
 * Get the scene duration.
 */
   public int getDuration() {return duration;}

/**
 * Set the volume of the scene.
 */
   public void setVolume(float v) {
      if (volume!=v) {
         volume=v;
         markChanged();
      }
   }

/**
 * Get the volume of the scene.
 */
   public float getVolume() {return volume;}

/**
 * Set the scene duration.
 */
   public void setDuration(int v) {
      if (duration!=v) {
         duration=v;
         markChanged();
      }
   }

/**
 * Get the first child in the scene.
 */
   public Page getFirstChild() {
      if (getChildCount()==0) return null;
      return getPageAt(0);
   }

/**
 * Get the last child in the scene.
 */
   public Page getLastChild() {
      if (getChildCount()==0) return null;
      return getPageAt(getChildCount()-1);
   }



/**
 * Get the Scene width.
 */
   public int getWidth() {
      return size.width;
   }

/**
 * Set the Scene width.
 */
   public void setWidth(int v) {
      if (size.width!=v) {
         size.width=v;
         markChanged();
      }
   }
   
/**
 * Get the Scene height.
 */
   public int getHeight() {
      return size.height;
   }

/**
 *  Set the Scene height.
 */
   public void setHeight(int v) {
      if (size.height!=v) {
         size.height=v;
         markChanged();
      }
   }

/**
 * Get the cached width, or the scene width when none is cached yet.
 */
   public int getCachedWidth() {
      if (cachedWidth==0) cachedWidth=getWidth();
      return cachedWidth;
   }

/**
 * Set the cached width.
 */
   public void setCachedWidth(int v) {cachedWidth=v; return;}

/**
 * Get the cached height, or the scene height when none is cached yet.
 */
   public int getCachedHeight() {
      if (cachedHeight==0) cachedHeight=getHeight();
      return cachedHeight;
   }

/**
 * Set the cached height.
 */
   public void setCachedHeight(int v) {cachedHeight=v; return;}

/**
 * Make the cached size follow the scene size.
 */
   public void updateSize() {
      setCachedWidth(getWidth());
      setCachedHeight(getHeight());
   }

/**
 * Get the cached width including the scaled skin padding.
 */
   public int getDisplayWidth() {
      int padding=0;
      SkinArchive rfile=SwfCache.getInstance().getFile(getFolder());
      if (rfile!=null && getNavigationMode()==ALIGN_1) {
         padding=rfile.getPadding().left+rfile.getPadding().right;
      }
      double scaleFactor=(double) getCachedWidth()/(double) (getWidth());
      return getCachedWidth()+(int) (padding*scaleFactor);
   }

/**
 * Get the cached height including the scaled skin padding.
 */
   public int getDisplayHeight() {
      int padding=0;
      SkinArchive rfile=SwfCache.getInstance().getFile(getFolder());
      if (rfile!=null && getNavigationMode()==ALIGN_1) {
         padding=rfile.getPadding().top+rfile.getPadding().bottom;
      }
      double scaleFactor=(double) getCachedHeight()/(double) (getHeight());
      return getCachedHeight()+(int) (padding*scaleFactor);
   }
   
/**
 * Get the Scene size.
 */
   public Dimension getSize() {return size;}

/**
 * Set the Scene size.
 */
   public void setSize(Dimension v) {size=v;}

/**
 * Set the Scene position.
 */
   public void setPosition(Dimension v) {position=v;}

/**
 * Set the subject for the document.
 */
   public void setSubject(String v) {
      if (!CommonUtils.equalsSafe(subject, v)) {
         subject=v;
         markChanged();
      }
   }

/**
 * Get the subject for the document.
 */
   public String getSubjectText() {return subject;}

/** 
 * Set the keywords for the document.
 */
   public void setKeywords(String v) {
      if (!CommonUtils.equalsSafe(keywords, v)) {
         keywords=v;
         markChanged();
      }
   }

/** 
 * Get the keywords for the document.
 */
   public String getKeywordsText() {return keywords;}

/**
 * Get the title for the scene.
 */
   public String getTitle() {
      if (Config.getDefaultTitle()!=null && !Config.getDefaultTitle().equals(EMPTY_TEXT)) {
         if (title==null) title=Config.getDefaultTitle();
         if (title.equals(EMPTY_TEXT)) title=Config.getDefaultTitle();
      }
      return title;
   }

/**
 * Get the author name for the scene.
 */
   public String getAuthor() {return author;}

/**
 * Get the descriptor for the scene.
 */
   public String getDescriptionText() {return description;}

/**
 * Get the copyright information for the scene.
 */
   public String getCopyrightText() {return copyright;}

/**
 * Get the name of the company used in creating the scene.
 */
   public String getCompany() {return company;}

/**
 * Get the home page for the publisher
 */
   public String getUrl() {return url;}

/**
 * Get the source or licence for the scene.
 */
   public LicenseBase getSource() {return source;}

/**
 * Reset the source for the document.
 */
   public void resetSource() {
      source=LicenseManager.getInstance().createLicense(LicenseManager.getInstance().getDisplayName());
   }

/**
 * Get the name of the source or licence for the scene.
 */
   public String getSourceName() {
      return source.getName();
   }
   
/**
 * Get the date the scene was created.
 */
   public Date getCreatedDate() {return createdDate;}

/**
 * Get the date the scene was modified.
 */
   public Date getModifiedDate() {return modifiedDate;}

/**
 * Get the template name for the scene.
 */
   public String getTemplate() {return template;}

/**
 * Set the title for the scene.
 */
   public void setTitle(String v) {
      if (!CommonUtils.equalsSafe(title, v)) {
         title=v;
         markChanged();
      }
   }

/**
 * Set the author name for the scene.
 */
   public void setAuthor(String v) {
      if (!CommonUtils.equalsSafe(author, v)) {
         author=v;
         markChanged();
      }
   }

/**
 * Set the descriptor for the scene.
 */
   public void setDescription(String v) {
      if (!CommonUtils.equalsSafe(description, v)) {
         description=v;
         markChanged();
      }
   }

/**
 * Set the copyright information for the scene.
 */
   public void setCopyright(String v) {
      if (!CommonUtils.equalsSafe(copyright, v)) {
         copyright=v;
         markChanged();
      }
   }

/**
 * Set the name of the company used in creating the scene.
 */
   public void setCompany(String v) {
      if (!CommonUtils.equalsSafe(v, company)) {
         company=v;
         markChanged();
      }
   }

/**
 * Set the home page for the publisher
 */
   public void setUrl(String v) {
      if (!CommonUtils.equalsSafe(url, v)) {
         url=v;
         markChanged();
      }
   }

/**
 * Set the date the scene was created.
 */
   public void setCreatedDate(Date v) {
      if (!CommonUtils.equalsSafe(createdDate,v)) {
         createdDate=v;
         markChanged();
      }
   }

/**
 * Set the date the scene was modified.
 */
   public void setModifiedDate(Date v) {
      if (!CommonUtils.equalsSafe(modifiedDate,v)) {
         modifiedDate=v;
         markChanged();
      }
   }

/**
 * Set the template name for the scene.
 */
   public void setTemplate(String v) {
      if (!CommonUtils.equalsSafe(template, v)) {
         template=v;
         markChanged();
      }
   }

/**
 * Set the revision for the scene.
 */
   public void setRevision(String v) {revision=v;}

/**
 * Get the revision for the scene.
 */
   public String getRevision() {return revision;}

/**
 * Get the current or selected frame.
 */
   public int getCurrentFrame() {return currentFrame;}

/**
 * Indicate whether the frame has changed.
 */
   public boolean isFrameChanged() {return currentFrame!=savedFrame;}
   
/**
 * Set the current or selected frame.
 */
   public void setCurrentFrame(int v) {
      if (currentFrame!=v) {
         currentFrame=v;
         markChanged();
         if (restoring) savedFrame=currentFrame;
      }
   }

/**
 * Get the layout kind for the scene.
 */
   public int getLayoutKind() {return layoutKind;}

/**
 * Get the name for the layout used.
 */
   public String getLayoutName() {
      switch (layoutKind) {
         case KIND_0: return "topleft";
         case KIND_1: return "centred";
         default:  return "fill";
      }
   }

/**
 * Set the layout kind by its name.
 */
   public void setLayoutName(String v) {
      boolean abort=TreeNode.abortFlag;
      int kind;
      if ("topleft".equalsIgnoreCase(v)) {
         kind=KIND_0;
         if (!abort) {
            setLayoutKind(kind);
            return;
         }
      }
      if ("centred".equalsIgnoreCase(v)) {
         kind=KIND_1;
         if (abort) kind=KIND_2;
      }
      else kind=KIND_2;
      setLayoutKind(kind);
   }

/**
 * Set the layout kind for the scene.
 */
   public void setLayoutKind(int v) {
      if (layoutKind!=v) {
         layoutKind=v;
         markChanged();
      }
   }

/**
 * Get the navigation mode for this scene.
 */
   public int getNavigationMode() {return navigationMode;}

/**
 * Set the navigation mode for the scene.
 */
   public void setNavigationMode(int navigationMode1) {
      if (navigationMode!=navigationMode1) {
         navigationMode=navigationMode1;
         markChanged();
      }
   }

/**
 * Set the navigation mode by its name.
 */
   public void setNavigationName(String v) {
      boolean abort=TreeNode.abortFlag;
      int n;
      if ("horizontal".equalsIgnoreCase(v)) {
         n=ALIGN_2;
         if (!abort) {
            setNavigationMode(n);
            return;
         }
      }
      if ("none".equalsIgnoreCase(v)) {
         n=ALIGN_0;
         if (abort) n=ALIGN_1;
      }
      else n=ALIGN_1;
      setNavigationMode(n);
   }

/**
 * Check whether the navigation is vertical.
 */
   public boolean isNavigationVertical() {
      return navigationMode==ALIGN_1;
   }

/**
 * Get the lang or locale for the document.
 */
   public Locale getLocale() {return locale;}

/**
 * Set the lang or locale for the document; unsupported locales fall back to the default.
 */
   public void setLocale(Locale v) {
      if (!LocaleRegistry.getInstance().isSupported(v)) v=LocaleManager.getInstance().getLocale();
      if (locale==null || !locale.equals(v)) {
         locale=v;
         markChanged();
      }
   }

/**
 * Indicate if the document has been modified.
 */
   public boolean isModified() {return modified;}

/**
 * Set the modified flag.
 */
   public void setModified(boolean v) {
      if (modified!=v) {
         modified=v;
         markChanged();
      }
   }

/**
 * Get the frame rate; always the default of 6.
 */
   public int getFrameRate() {return 6;}

/**
 * Set the frame rate.
 */
   public void setFrameRate(int v) {
      if (frameRate!=v) {
         frameRate=v;
         markChanged();
      }
   }

/**
 * Check whether the controls are hidden.
 */
   public boolean isHideControls() {return hideControls;}

/**
 * Set the hideControls flag.
 */
   public void setHideControls(boolean v) {
      if (hideControls!=v) {
         hideControls=v;
         markChanged();
      }
   }

/**
 * Get the last export format for the document.
 */
   public String getExportFormat() {return exportFormat;}

/**
 * Set the last export format for the document; unknown formats fall back to the default.
 */
   public void setExportFormat(String v) {
      if (v==null) v="html";
      if (!v.equals("html") && !v.equals("script") && !v.equals("xml") && !v.equals("scorm") && !v.equals("package")) {
         v="html";
      }
      if (exportFormat==null || !exportFormat.equals(v)) {
         exportFormat=v;
         markChanged();
      }
   }

/**
 * Get the last export target for the document.
 */
   public String getExportTarget() {return exportTarget;}

/**
 * Set the last export target for the document.
 */
   public void setExportTarget(String v) {
      if (exportTarget==null || !exportTarget.equals(v)) {
         exportTarget=v;
         markChanged();
      }
   }

/**
 * Get the fullScreen flag.
 */
   public boolean isFullScreen() {return fullScreen;}

/**
 * Set the fullScreen flag.
 */
   public void setFullScreen(boolean v) {
      if (v!=fullScreen) {
         fullScreen=v;
         markChanged();
      }
   }
   
/**
 * Get the export prefix.
 */
   public String getExportPrefix() {return exportPrefix;}

/**
 * Set the export prefix.
 */
   public void setExportPrefix(String v) {
      if (exportPrefix==null || !exportPrefix.equals(v)) {
         exportPrefix=v;
         markChanged();
      }
   }
   
/**
 * Get the export index.
 */
   public int getExportIndex() {return exportIndex;}

/**
 * Set the export index.
 */
   public void setExportIndex(int v) {
      if (exportIndex!=v) {
         exportIndex=v;
         markChanged();
      }
   }
   
/**
 * Check if the scene has audio objects.
 */
   public boolean hasAudio() {
      return hasAudio;
   }

/**
 * Set flag to indicate that this document has audio.
 */
   public void setHasAudio(boolean v) {
      if (hasAudio!=v) {
         hasAudio=v;
         markChanged();
      }
   }

/**
 * Check if the scene audio is looped.
 */
   public boolean isAudioLoop() {
      return audioLoop;
   }

/**
 * Set whether the audio is looped; only applies when the scene has audio.
 */
   public void setAudioLoop(boolean v) {
      if (hasAudio && audioLoop!=v) {
         audioLoop=v;
         markChanged();
      }
   }

/**
 * Get the audio volume.
 */
   public int getAudioVolume() {
      return audioVolume;
   }

/**
 * Set the audio volume; only applies when the scene has audio.
 */
   public void setAudioVolume(int audioVolume1) {
      if (hasAudio && audioVolume!=audioVolume1) {
         audioVolume=audioVolume1;
         markChanged();
      }
   }
   
/**
 * Get the extra flag  for the document.
 */
   public boolean isExportFlagS() {
      return false;
   }

/**
 * Set the extra flag for the document.
 */
   public void setExportFlagS(boolean v) {
   }
   
/**
 * Get the icon resource.
 */
   public SvgSource getIconFileObject() {
   return iconFile;
}

/**
 * Get the file name of the icon resource.
 */
   public String getIconFile() {
      return iconFile==null?null:iconFile.getName();
   }

/**
 * Set the icon from a file, replacing the previous icon resource in the project.
 */
   public void setIconFile(File srcImageFile) {
      ResourceLocator rf = getProject();
  if (iconFile!=null) {
      rf.removeItem(iconFile);
      iconFile=null;
   }
   if (srcImageFile!=null && srcImageFile.exists()) {
         iconFile=rf.loadFileNamed(srcImageFile,srcImageFile.getName());
   }
   markChanged();
}

/**
 * Set the icon resource.
 */
   public void setIconFileObject(SvgSource iconFile1) {
   this.iconFile=iconFile1;
   markChanged();
}

/**
 * Set the thumbnail resource.
 */
   public void setThumbFileObject(SvgSource thumbFile1) {
   this.thumbFile=thumbFile1;
   markChanged();
}

/**
 * Get the thumbnail resource.
 */
   public SvgSource getThumbFileObject() {
   return thumbFile;
}

/**
 * Get the file name of the thumbnail resource.
 */
   public String getThumbFile() {
      return thumbFile==null?null:thumbFile.getName();
   }

/**
 * Set the thumbnail from a file, replacing the previous thumbnail resource in the project.
 */
   public void setThumbFile(File srcImageFile) {
      ResourceLocator  rf = getProject();
  if (thumbFile!=null) {
    rf.removeItem(thumbFile);
      thumbFile=null;
   }
   if (srcImageFile!=null && srcImageFile.exists()) {
         thumbFile=rf.loadFileNamed(srcImageFile,srcImageFile.getName());
   }
   markChanged();
}

/**
 * Get the extra flag  for the document.
 */
   public boolean isExportFlagB() {
      return false;
   }

/**
 * Set the extra flag for the document.
 */
   public void setExportFlagB(boolean v) {
   }

/**
 * Get the extra flag  for the document.
 */
   public boolean isExportFlagC() {
      return false;
   }

/**
 * Set the extra flag for the document.
 */
   public void setExportFlagC(boolean v) {
   }

/**
 * Check the autoPlay attribute.
 */
   public boolean isAutoPlay() {
      return autoPlay;
   }

/**
 * Set the autoPlay attribute.
 */
   public void setAutoPlay(boolean v) {
      if (autoPlay!=v) {
         autoPlay=v;
         markChanged();
      }
   }

/**
 * Check the autoAdvance attribute.
 */
   public boolean isAutoAdvance() {
      return autoAdvance;
   }

/**
 * Set the autoAdvance attribute.
 */
   public void setAutoAdvance(boolean v) {
      if (autoAdvance!=v) {
         autoAdvance=v;
         markChanged();
      }
   }

/**
 * Indicate whether the project has links.
 */
   public boolean hasLinks() {
      return hasLinks;
   }

/**
 * Set the hasLinks flag for the document.
 */
   public void setHasLinks(boolean v) {
      if (v!=hasLinks) {
         hasLinks=v;
         markChanged();
      }
   }

/**
 * Checks whether the scene has notes in it.
 */
   public boolean hasNotes() {
      return hasNotes;
   }

/**
 * Set the hasNotes flag.
 */
   public void setHasNotes(boolean v) {
      if (hasNotes!=v) {
         hasNotes=v;
         markChanged();
      }
   }

/**
 * Check whether the scene has a timer.
 */
   public boolean hasTimer() {
      return hasTimer;
   }

/**
 * Set the hasTimer flag.
 */
   public void setHasTimer(boolean v) {
      if (hasTimer!=v) {
         hasTimer=v;
         markChanged();
      }
   }

/**
 * Check whether the scene has a clock.
 */
   public boolean hasClock() {
      return hasClock;
   }

/**
 * Set the hasClock flag.
 */
   public void setHasClock(boolean v) {
      if (hasClock!=v) {
         hasClock=v;
         markChanged();
      }
   }

/**
 * Check whether the scene has a counter.
 */
   public boolean hasCounter() {
      return hasCounter;
   }

/**
 * Set the hasCounter flag for this document.
 */
   public void setHasCounter(boolean v) {
      if (hasCounter!=v) {
         hasCounter=v;
         markChanged();
      }
   }

/**
 * Check whether the counter is visible.
 */
   public boolean isCounterVisible() {
      return counterVisible;
   }

/**
 * Set the counter visible flag for this document.
 */
   public void setCounterVisible(boolean v) {
      if (counterVisible!=v) {
         counterVisible=v;
         markChanged();
      }
   }
   
/**
 * Get the ith child.
 */
   public Page getPageAt(int index) {
      return (Page) getChild(index);
   }

/**
 * Find the child with the given display name.
 */
   public Page findChildByTitle(String title) {
      Iterator i=childIterator();
      while (i.hasNext()) {
         Page pg=(Page) i.next();
         if (pg.getDisplayName().equals(title)) return pg;
         if (TreeNode.abortFlag)  break;
      }
      return null;
   }

/**
 * Find the child with the given name.
 */
   public Page findChildByName(String v) {
      Iterator i=childIterator();
      while (i.hasNext()) {
         Page page=(Page) i.next();
         if (page.getName().equals(v)) return page;
         if (TreeNode.abortFlag)  break;
      }
      return null;
   }

/**
 * Get the sequence number.
 */
   public int getSequence() {return sequence;}

/**
 * Get the next sequence id number.
 */
   public int nextSequence() {
      markChanged();
      int v=sequence;
      sequence++;
      return v;
   }

/**
 * Get the tag line.
 */
   public String getTagLine() {return tagLine;}

/**
 * Set the tag line.
 */
   public void setTagLine(String v) {tagLine=v;}

/**
 * Get the second tag line.
 */
   public String getTagLine2() {return tagLine2;}

/**
 * Set the second tag line.
 */
   public void setTagLine2(String v) {tagLine2=v;}

/**
 * Get the third tag line.
 */
   public String getTagLine3() {return tagLine3;}

/**
 * Set the third tag line.
 */
   public void setTagLine3(String v) {tagLine3=v;}

/**
 * Get the publishedInfo
 */
   public QPublishedViewletInfo getPublishedInfo() {return publishedInfo;}

/**
 * Set the publishedInfo
 */
   public void setPublishedInfo(QPublishedViewletInfo v) {
      if (publishedInfo==null || !publishedInfo.equals(v)) {
         markChanged();
         publishedInfo=v;
      }
   }
   
/**
 * Event handler invoked when this node is inserted or updated in the tree.
 * Applies the stored settings to the scene.
 */
   public void onUpdate() {
      super.onUpdate();
      resetChildren();
      alignNeighbours(ThumbnailCache.getInstance().getCacheSize());
      resetSource();
      SettingsNode setting=findSettings();
      if (setting!=null) {
      NodeAttribute v=setting.findAttribute(decrypt(""));
      if (v!=null) setAuthor((String) v.getValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setSubject((String) v.getValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setDescription((String) v.getValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setTitle((String) v.getValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setCopyright((String) v.getValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setKeywords((String) v.getValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setDuration((int) (((Integer) v.getValue()).intValue()));
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setTimeOffset((int) (((Integer) v.getValue()).intValue()));
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setVolume((float) ((Integer) v.getValue()).intValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setCurrentFrame((int) (((Integer) v.getValue()).intValue()));
      savedFrame=currentFrame;
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setLayoutKind((int) (((Integer) v.getValue()).intValue()));
      v=setting.findAttribute("navigation");
      if (v!=null) setNavigationMode((int) (((Integer) v.getValue()).intValue()));
      v=setting.findAttribute(decrypt(""));
      if (v!=null && (v.getValue()!=null) && ((String) v.getValue()).length()>0) {
         setLocale(LocaleManager.parseLocale((String) v.getValue()));
      }
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setModified(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setAutoPlay(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setAutoAdvance(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setHasNotes(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setHasLinks(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setHasTimer(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setHasClock(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setHasCounter(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setCounterVisible(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setExportFormat((String) v.getValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setExportTarget((String) v.getValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setFullScreen(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setExportPrefix((String) v.getValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setExportIndex(((Integer) v.getValue()).intValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setFolder((String) v.getValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setFrameRate((int) (((Integer) v.getValue()).intValue()));
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setHideControls(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setHasAudio(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setExportFlagS(((Boolean) v.getValue()).booleanValue());
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setIconFileObject(getProject().getItem((String) v.getValue()));
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setThumbFileObject(getProject().getItem((String) v.getValue()));
      v=setting.findAttribute(decrypt(""));
      if (v!=null) setUrl((String) v.getValue());
      }
   }

   public void resetActiveChild() {
      activeChild=null;
   }

   public Page getActiveChild() {
      return activeChild;
   }
   
/**
 * Dump the state of this scene and its tree to the IndentLog.
 */
   public void validateTree() {
      IndentLog.openGroup(decrypt("")+Integer.toHexString(hashCode()));
      IndentLog.printLine(decrypt("")+getWidth());
      IndentLog.printLine(decrypt("")+getHeight());
      IndentLog.printLine(decrypt("")+author);
      IndentLog.printLine(decrypt("")+subject);
      IndentLog.printLine(decrypt("")+keywords);
      IndentLog.printLine(decrypt("")+description);
      IndentLog.printLine(decrypt("")+copyright);
      IndentLog.printLine(decrypt("")+url);
      IndentLog.printLine(decrypt("")+createdDate);
      IndentLog.printLine(decrypt("")+modifiedDate);
      IndentLog.printLine(decrypt("")+template);
      IndentLog.printLine(decrypt("")+sequence);
      IndentLog.printLine(decrypt("")+duration+decrypt(""));
      IndentLog.printLine(decrypt("")+timeOffset);
      IndentLog.printLine(decrypt("")+volume);
      super.validateTree();
      IndentLog.closeGroup();
   }

/**
 * Update all children of this tree node, chaining the paths and start times of the visible pages.
 */
   public void refreshAll() {
      boolean abort=TreeNode.abortFlag;
      Page pg=null;
      PathMover lastPath=null;
      if (getChildCount()>0) {
         pg=findFirstVisible();
         if (pg==null) return;
         lastPath=pg.getStyleItem();
         if (lastPath!=null) lastPath.clampToBounds(getWidth(),getHeight());
         int next;
         int i=indexOfChild((TreeNode) pg)+1;
         while (true) {
            if (i<getChildCount()) {
               Page nxt=getPageAt(i);
               next=nxt.isVisible()?1:0;
               if (abort) break;
               if (next!=0) {
                  PathMover nxtPath=nxt.getStyleItem();
                  if (nxtPath!=null) nxtPath.clampToBounds(getWidth(),getHeight());
                  if (lastPath!=null && nxtPath!=null) {
                     lastPath.copyEndFrom(nxtPath);
                  }
                  lastPath=nxtPath;
               }
               pg=nxt;
               i++;
               continue;
            }
            super.refreshAll();
            pg=findFirstVisible();
            pg.setLeft(0);
            next=indexOfChild((TreeNode) pg)+1;
            break;
         }
         int j=next;
         do {
            if (j>=getChildCount()) return;
            Page prv=getPageAt(j);
            if (prv.isVisible()) {
               prv.setLeft(pg.getPage());
               pg=prv;
            }
            j++;
         } while (!abort);
      }
   }

/**
 * Snap the start point of each visible page's path to the previous one when they are closer than the given distance.
 */
   public void alignNeighbours(int snapDist) {
      PathMover a=null;
      PathMover aPrev=null;
      Page pg=findFirstVisible();
      if (pg!=null) {
      a=pg.getStyleItem();
      int i=indexOfChild((TreeNode) pg)+1;
      do {
         if (i>=getChildCount()) return;
         Page nxt=getPageAt(i);
         if (nxt.isVisible()) {
            aPrev=nxt.getStyleItem();
            if (a!=null && aPrev!=null) {
               Point2D point1=a.getStartPoint();
               Point2D point2=aPrev.getStartPoint();
               double dist=point1.distance(point2.getX(),point2.getY());
               if (dist<snapDist) {
                  aPrev.setStartPoint(point1);
                  aPrev.setEndPoint(point1);
               }
            }
            a=aPrev;
         }
         i++;
      } while (!TreeNode.abortFlag);
      }
   }
   
/**
 * Find the scene child based on the time.
 */
   public Page findChildAt(int time) {
      int end=0;
      for (int i=0;i<getChildCount();i++) {
         Page pg=getPageAt(i);
         if (pg.isVisible()) {
            int framePage=pg.getPage();
            if (end<=time && time<framePage) return pg;
            end=framePage;
         }
         if (TreeNode.abortFlag) break;
      }
      return null;
   }

/**
 * Find the first visible page.
 */
   public Page findFirstVisible() {
      for (int i=0;i<getChildCount();i++) {
         Page prv=getPageAt(i);
         if (prv.isVisible()) return prv;
         if (TreeNode.abortFlag) break;
      }
      return null;
   }

/**
 * Get the previous page, skipping over invisible pages.
 */
   public Page previousVisiblePage(Page pg) {
      for (int i=indexOfChild((TreeNode) pg)-1;i>=0;i--) {
         Page prv=getPageAt(i);
         if (prv.isVisible()) return prv;
         if (TreeNode.abortFlag) break;
      }
      return null;
   }

/**
 * Get the next page, skipping over invisible pages.
 */
   public Page nextVisiblePage(Page pg) {
      for (int i=indexOfChild((TreeNode) pg)+1;i<getChildCount();i++) {
         Page nxt=getPageAt(i);
         if (nxt.isVisible()) return nxt;
         if (TreeNode.abortFlag) break;
      }
      return null;
   }
   
/**
 * Get the path of the previous page. Skip over invisible pages.
 */
   public PathMover findPreviousPath(Page pg) {
   boolean abort=TreeNode.abortFlag;
   PathMover a=null;
   for (pg=previousVisiblePage(pg);pg!=null;pg=previousVisiblePage(pg)) {
      a=pg.getStyleItem();
      if (abort || a!=null) return a;
   }
   return a;
}

/**
 * Get the path of the next page. Skip over invisible pages.
 */
   public PathMover findNextPath(Page pg) {
   boolean abort=TreeNode.abortFlag;
   PathMover a=null;
   for (pg=nextVisiblePage(pg);pg!=null;pg=nextVisiblePage(pg)) {
      a=pg.getStyleItem();
      if (abort || a!=null) return a;
   }
   return a;
}

/**
 * User interface method for rendering this tree node.
 */
  public void paint(Graphics g) {
     if (activeChild!=null) activeChild.paint(g);
     return;
  }   

/**
 * Store this Drawable object into the hash table.
 */
   public void storeState(Hashtable v) {
      super.storeState(v);
      if (title!=null) v.put("title",title);
      if (author!=null) v.put("author",author);
      if (subject!=null) v.put("subject",subject);
      if (keywords!=null) v.put("keywords",keywords);
      if (description!=null) v.put("description",description);
      if (copyright!=null) v.put("copyright",copyright);
      if (!StringUtils.isEmpty(folder)) v.put("folder",folder);
      if (company!=null) v.put("company",company);
      if (url!=null) v.put("url",url);
      if (createdDate!=null)  v.put("created",new Long(createdDate.getTime()));
      Date now=new Date();
      v.put("updated",new Long(now.getTime()));
      v.put("width",new Integer(getWidth()));
      v.put("height",new Integer(getHeight()));
      if (template!=null) v.put("template",template);
      v.put("sequence",""+sequence);
      v.put("timeOffset",new Integer(timeOffset));
      v.put("duration",new Integer(duration));
      v.put("volume",new Float(volume));
      if (Config.isLicensed()) v.put("source",StringCipher.encrypt(LicenseManager.getInstance().getHolder(),null));
      if (systemProperty!=null) v.put("systemProperty",systemProperty);
      if (!StringUtils.isEmpty(tempDirectory)) v.put("tempDirectory",tempDirectory);
      v.put("version",SystemInfo.getInstance().getVersion());
      v.put("currentFrame",new Integer(currentFrame));
      v.put("navigationMode",new Integer(navigationMode));
      v.put("modified",new Boolean(modified));
   }

/**
 * Dump this tree node to a XML element.
 */
   public XmlElement toXml(XmlElement parent) {
      boolean abort=TreeNode.abortFlag;
      XmlElement e = super.toXml(parent);
      if (!StringUtils.isEmpty(getCompany())) setAttribute(e, "company", getCompany());
      setAttribute(e, "width", ValueFormatter.formatDouble(getWidth()));
      setAttribute(e, "height", ValueFormatter.formatDouble(getHeight()));
      setAttribute(e, "duration", SvgUtil.formatLongWithUnit(duration));
      setAttribute(e, "offset", SvgUtil.formatLongWithUnit(timeOffset));
      setAttribute(e, "volume", ValueFormatter.formatFloat(volume));
      long totalDelay = getChildMax()*25L+(long) (computeTotalTime()*1000.0);
      setAttribute(e, "total", SvgUtil.formatLongWithUnit(totalDelay));
      setAttribute(e, "frame", AudioOutput.formatFrame(currentFrame));
      navigation: {
         if (navigationMode==ALIGN_1) {
            setAttribute(e, "navigation", "vertical");
            if (!abort) break navigation;
            UndoableAction.buttonCount++;
         }
         if (navigationMode==ALIGN_2) {
            setAttribute(e, "navigation", "horizontal");
            if (abort) setAttribute(e, "navigation", "horizontal");
         }
         else setAttribute(e, "navigation", "none");
      }
      setAttribute(e, "modified", Boolean.toString(modified));
      setAttribute(e, "version", SystemInfo.getInstance().getVersion());
      setAttribute(e, "folder", getFolder());
      setAttribute(e, "cachedWidth", ValueFormatter.formatDouble(getCachedWidth()));
      setAttribute(e, "cachedHeight", ValueFormatter.formatDouble(getCachedHeight()));
      if (createdDate!=null) setAttribute(e, "created", ValueFormatter.formatDate(createdDate));
      if (modifiedDate!=null) setAttribute(e, "updated", ValueFormatter.formatDate(modifiedDate));
      e.setAttribute("count", String.valueOf(getCount()));       
      XmlElement sysprop=new XmlElement("system");
      setAttribute(sysprop, "os", SystemInfo.getInstance().getOsName());
      setAttribute(sysprop, "program", Config.getVersion());
      setAttribute(sysprop, "runtime", SystemInfo.getInstance().getRuntime());
      setAttribute(sysprop, "version", SystemInfo.getInstance().getVersion());
      setAttribute(sysprop, "holder", StringCipher.encrypt(LicenseManager.getInstance().getHolder(), NULL_TEXT));
      setAttribute(sysprop, "user", systemProperty);
      e.addContent(sysprop);
      if (url!=null) {
         XmlElement  resourcef= new XmlElement("url");
         resourcef.addContent(url);
         e.addContent(resourcef);
      }
      XmlElement docproperties=new XmlElement("properties");
      if (getTitle()!=null) XmlUtil.setElementAttribute(docproperties, "title", getTitle());
      if (author!=null) XmlUtil.setElementAttribute(docproperties, "author", author);
      if (subject!=null) XmlUtil.setElementAttribute(docproperties, "subject", subject);
      if (keywords!=null) XmlUtil.setElementAttribute(docproperties, "keywords", keywords);
      if (description!=null) XmlUtil.setElementAttribute(docproperties, "description", description);
      if (copyright!=null) XmlUtil.setElementAttribute(docproperties, "copyright", copyright);
      e.addContent(docproperties);
      setAttribute(e, "rate", Integer.toString(frameRate));
      if (hideControls) setAttribute(e, "hideControls", Boolean.toString(hideControls));
      if (exportFormat!=null) setAttribute(e, "format", exportFormat);
      if (exportTarget!=null) setAttribute(e, "target", exportTarget);
      setAttribute(e, "fullScreen", Boolean.toString(fullScreen));
      if (exportPrefix!=null) setAttribute(e, "prefix", exportPrefix);
      setAttribute(e, "index", Integer.toString(exportIndex));
      if (hasAudio) {
         setAttribute(e, "audio", Boolean.toString(hasAudio));
         if (audioLoop) {
            setAttribute(e, "loop", Boolean.toString(audioLoop));
            if (abort) setAttribute(e, "audioVolume", Integer.toString(audioVolume));
         }
         else {
            setAttribute(e, "audioVolume", Integer.toString(audioVolume));
         }
         setAttribute(e, "flagS", Boolean.toString(exportFlagS));
      }
      if (iconFile!=null) setAttribute(e, "icon", iconFile.getName());
      if (thumbFile!=null) setAttribute(e, "thumb", thumbFile.getName());
      if (hasTimer) setAttribute(e, "timer", Boolean.toString(hasTimer));
      if (hasClock) setAttribute(e, "clock", Boolean.toString(hasClock));
      if (hasCounter) setAttribute(e, "counter", Boolean.toString(hasCounter));
      if (hasTimer || hasClock || hasCounter) {
         if (counterVisible) setAttribute(e, "counterVisible", Boolean.toString(counterVisible));
      }
      if (hasLinks) setAttribute(e, "links", Boolean.toString(hasLinks));
      if (hasNotes) setAttribute(e, "notes", Boolean.toString(hasNotes));
      if (autoPlay) setAttribute(e, "autoplay", "true");
      if (autoAdvance) setAttribute(e, "autoAdvance", Boolean.toString(autoAdvance));
      if (layoutKind!=KIND_2) setAttribute(e, "layout", getLayoutName());
      if (exportFlagB) setAttribute(e, "flagB", Boolean.toString(exportFlagB));
      if (exportFlagC) setAttribute(e, "flagC", Boolean.toString(exportFlagC));
      if (locale!=null) setAttribute(e, "locale", locale.toString());
      if (tagLine3!=null) setAttribute(e, "tagline3",tagLine3);
      if (tagLine!=null) setAttribute(e, "tagline", tagLine);
      if (tagLine2!=null) setAttribute(e, "tagline2", tagLine2);
      e.addNamespaceDeclaration(AttributeReader.DEFAULT_NAMESPACE);
      savedFrame=currentFrame;
      if (publishedInfo!=null) publishedInfo.encode(e);
      return e;
  }

/**
 * Method to set the metadata for the document.
 */
   public void setMetadata(String title1, String author1, String subject1, String keyword, String description1, String copyright1) {
      title=title1;
      author=author1;
      subject=subject1;
      keywords=keyword;
      description=description1;
      copyright=copyright1;
   }
   
/**
 * Restore the object state from a hashtable.
 */
   public void restoreState(Hashtable v) {
      ProgressMonitor rm=Page.getSharedContext();
      if (rm!=null) {
         Class rc= (templateClass==null?templateClass=loadClass13("renvelia.export2.Page"):templateClass);
         Vector elements=ValueCodec.vectorValue(v,ValueCodec.nameOfClass(rc));
         rm.setValue(0);
         rm.setMaximum(elements.size());
         rm.setCancelEnabled(false);
      }
      super.restoreState(v);
      if (v.containsKey("title")) title=(String) v.get("title");
      if (v.containsKey("author")) author=(String) v.get("author");
      if (v.containsKey("subject")) subject=(String) v.get("subject");
      if (v.containsKey("keywords")) keywords=(String) v.get("keywords");
      if (v.containsKey("description")) description=(String) v.get("description");
      if (v.containsKey("copyright")) copyright=(String) v.get("copyright");
      if (v.containsKey("folder")) folder= (String) v.get("folder");
      if (v.containsKey("company")) company= (String) v.get("company");
      if (v.containsKey("url")) url= (String) v.get("url");
      if (v.containsKey("created")) createdDate=new Date(((Number) v.get("created")).longValue());
      if (v.containsKey("updated")) modifiedDate=new Date(((Number) v.get("updated")).longValue());
      if (v.containsKey("width")) setWidth(((Number) (v.get("width"))).intValue());
      if (v.containsKey("height")) setHeight((((Number) (v.get("height"))).intValue()));
      if (v.containsKey("template")) template=(String) v.get("template");
      if (v.containsKey("sequence")) sequence=(new Integer((String) v.get("sequence"))).intValue();
      if (v.containsKey("timeOffset")) timeOffset=(((Number) (v.get("timeOffset"))).intValue());
      if (v.containsKey("duration")) duration=(((Number) (v.get("duration"))).intValue());
      if (v.containsKey("volume")) volume=(((Number) (v.get("volume"))).floatValue());
      if (v.containsKey("source")) {
         String version=(String) v.get("source");
         if (version!=null && version.length()!=0) { 
            String s=StringCipher.decrypt(version,null);
            source=LicenseManager.getInstance().createLicense(s);
         }
      }
      if (v.containsKey("tempDirectory")) tempDirectory=(String) v.get("tempDirectory");
      if (v.containsKey("version")) path=(String) v.get("version");
      if (v.containsKey("currentFrame")) currentFrame=(((Number) (v.get("currentFrame"))).intValue());
      if (v.containsKey("navigationMode")) navigationMode=(int) (((Number) (v.get("navigationMode"))).intValue());
      if (v.containsKey("modified")) modified=((Boolean) (v.get("modified"))).booleanValue();
   }

/**
 * Find the maximum child time.
 */
   public int getChildMax() {
      boolean abort=TreeNode.abortFlag;
      int m=0;
      for (int i=0;i<getChildCount();i++) {
         Page pg=getPageAt(i);
         int visible=pg.isVisible()?1:0;
         if (abort) return visible;
         if (visible!=0) {
            int t=pg.getPage();
            if (t>m) m=t;
         }
      }
      return m;
   }
   
/**
 * Sum the scales of the choice items tagged on the visible pages.
 */
   public double computeTotalTime() {
      double d=0;
      for (int i=0;i<getChildCount();i++) {
         Page pg=getPageAt(i);
         if (pg.isVisible()) {
            ChoiceItem ts=ChoiceList.getInstance().findItem(pg.getTag());
            if (ts!=null) d+=ts.getScale();
         }
         if (TreeNode.abortFlag) break;
      }
      return d;
   }

/**
 * User interface method to control what part of this tree node gets repainted by the 2D graphics object.
 */
   public void updateBounds(Rectangle bounds, Span range) {
      boolean abort=TreeNode.abortFlag;
      Page newChild=null;
      int time=range.getStart();
      newChild=activeChild;
      if (activeChild!=null && containsChild((TreeNode) activeChild) && activeChild.isVisible()) {
         if (activeChild.getLeft()>time || time>=activeChild.getPage()) {
            activeChild=findChildAt(time);
            if (abort) activeChild=findChildAt(time);
         }
      }
      else activeChild=findChildAt(time);
      if (newChild!=activeChild) {
   if (bounds.getWidth()==0) {
   bounds.setRect(0,0,getWidth(),getHeight());
   if (!abort) {
      super.updateBounds(bounds, range);
      return;
   }
   }
   Rectangle sceneRect= new Rectangle(0,0,getWidth(),getHeight());
   bounds.add(sceneRect);
   }
   super.updateBounds(bounds, range);
   return;
}

/**
 * Resets the padding for the children.
 */
   public void resetChildren() {
      Iterator i=childIterator();
      while (i.hasNext()) {
      ((Page) i.next()).setPadding(20);
      if (TreeNode.abortFlag) break;
      }
   }
   
/**
 * Method to find the setting for this document.
 */
   public SettingsNode findSettings() {
      return ProfileManager.getSection(decrypt(""));
}

/**
 * Generate a thumbnail of the first page.
 */
   public Image getThumbnail() {
      if (getPageCount()>0) {
         Page pg=getPageAt(0);
         Dimension size1=new Dimension(128,128);
         Dimension size2=getSize();
         size1=ImageCache.getInstance().computeFitSize(size2,size1);
         return getController().createThumbnail(pg,size1,true);
  }
      return null;
   }

/**
 * Get the name of the scene template.
 */
   public String getTemplateName() {
      ScreenshotProject project1=(ScreenshotProject) getProject();
      if (project1!=null) return project1.getBaseName();
      return EMPTY_TEXT;
   }

   public Scene copy() {
      boolean abort=TreeNode.abortFlag;
      Scene clipboardScene=new Scene();
      clipboardScene.setRestoring(true); //suppress change notifications while copying
      clipboardScene.setSize(size);
      clipboardScene.setTitle(title);
      clipboardScene.setAuthor(author);
      clipboardScene.setSubject(subject);
      clipboardScene.setKeywords(keywords);
      clipboardScene.setDescription(description);
      clipboardScene.setCopyright(copyright);
      clipboardScene.setCompany(company);
      clipboardScene.setUrl(url);
      clipboardScene.setDuration(duration);
      clipboardScene.setTimeOffset(timeOffset);
      clipboardScene.setVolume(volume);
      clipboardScene.setFolder(folder);
      clipboardScene.setCurrentFrame(currentFrame);
      clipboardScene.setLayoutKind(layoutKind);
      clipboardScene.setNavigationMode(navigationMode);
      clipboardScene.setLocale(locale);
      clipboardScene.setTagLine3(tagLine3);
      clipboardScene.setTagLine(tagLine);
      clipboardScene.setTagLine2(tagLine2);
      clipboardScene.setModified(modified);
      clipboardScene.setFrameRate(frameRate);
      clipboardScene.setHideControls(hideControls);
      clipboardScene.setExportFormat(exportFormat);
      clipboardScene.setExportTarget(exportTarget);
      clipboardScene.setFullScreen(fullScreen);
      clipboardScene.setExportIndex(exportIndex);
      clipboardScene.setExportPrefix(exportPrefix);
      clipboardScene.setHasAudio(hasAudio);
      clipboardScene.setAudioLoop(audioLoop);
      clipboardScene.setAudioVolume(audioVolume);
      clipboardScene.setExportFlagS(exportFlagS);
      clipboardScene.setAutoPlay(autoPlay);
      clipboardScene.setAutoAdvance(autoAdvance);
      clipboardScene.setHasLinks(hasLinks);
      clipboardScene.setHasNotes(hasNotes);
      clipboardScene.setHasTimer(hasTimer);
      clipboardScene.setHasClock(hasClock);
      clipboardScene.setHasCounter(hasCounter);
      clipboardScene.setCounterVisible(counterVisible);
      clipboardScene.setExportFlagB(exportFlagB);
      clipboardScene.setExportFlagC(exportFlagC);
      clipboardScene.setCachedWidth(cachedWidth);
      clipboardScene.setCachedHeight(cachedHeight);
      clipboardScene.setRestoring(false);
      if (UndoableAction.buttonCount!=0) {
    TreeNode.abortFlag=!abort;
      }
      return clipboardScene;
}

   public void copyFrom(Scene clipboardScene) {
      size=clipboardScene.getSize();
      title=clipboardScene.getTitle();
      author=clipboardScene.getAuthor();
      subject=clipboardScene.getSubjectText();
      keywords=clipboardScene.getKeywordsText();
      description=clipboardScene.getDescriptionText();
      copyright=clipboardScene.getCopyrightText();
      company=clipboardScene.getCompany();
      url=clipboardScene.getUrl();
      duration=clipboardScene.getDuration();
      timeOffset=clipboardScene.getTimeOffset();
      volume=clipboardScene.getVolume();
      folder=clipboardScene.getFolder();
      currentFrame=clipboardScene.getCurrentFrame();
      layoutKind=clipboardScene.getLayoutKind();
      navigationMode=clipboardScene.getNavigationMode();
      locale=clipboardScene.getLocale();
      tagLine3=clipboardScene.getTagLine3();
      tagLine=clipboardScene.getTagLine();
      tagLine2=clipboardScene.getTagLine2();
      modified=clipboardScene.isModified();
      frameRate=clipboardScene.getFrameRate();
      hideControls=clipboardScene.isHideControls();
      exportFormat=clipboardScene.getExportFormat();
      exportTarget=clipboardScene.getExportTarget();
      fullScreen=clipboardScene.isFullScreen();
      exportIndex=clipboardScene.getExportIndex();
      exportPrefix=clipboardScene.getExportPrefix();
      hasAudio=clipboardScene.hasAudio();
      audioLoop=clipboardScene.isAudioLoop();
      audioVolume=clipboardScene.getAudioVolume();
      exportFlagS=clipboardScene.isExportFlagS();
      autoPlay=clipboardScene.isAutoPlay();
      autoAdvance=clipboardScene.isAutoAdvance();
      hasLinks=clipboardScene.hasLinks();
      hasNotes=clipboardScene.hasNotes();
      hasTimer=clipboardScene.hasTimer();
      hasClock=clipboardScene.hasClock();
      hasCounter=clipboardScene.hasCounter();
      counterVisible=clipboardScene.isCounterVisible();
      exportFlagB=clipboardScene.isExportFlagB();
      exportFlagC=clipboardScene.isExportFlagC();
      cachedWidth=clipboardScene.getCachedWidth();
      cachedHeight=clipboardScene.getCachedHeight();
      markChanged();
}


   static Class loadClass13(String className) {
      try {
         try {
            return Class.forName(className);
         } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
         }
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }
   private static String decrypt(String value) {
   char[] chars=value.toCharArray();
   for (int index=0,len=chars.length;index<len;++index) {
   char c=chars[index];
   int key=21;
   switch (index%5) {
   case 0:key=44;break;
   case 1:key=112;break;
   case 2:key=123;break;
   case 3:key=36;break;
   }
   chars[index]=(char) (c^key);
   }
   return new String(chars);
   }
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
   throw (T) throwable;
   }
}
