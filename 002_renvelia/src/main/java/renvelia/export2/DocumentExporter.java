/*
 * Builds an HTML report page by merging header and footer text with generated meta tags and report
 * content, then exports it with supporting files. Header and footer come either from per-skin
 * files in the SwfCache directory (renderCached) or from the skin archive resources
 * (renderDefault), and both paths feed mergeDocument. mergeDocument can record the spans it
 * inserts as DiffSegment entries in a caller-supplied Vector. export writes the cached-page
 * rendering through the ReportExporter, writes a filled-in player template and optional resources
 * when the settings have links, and then extracts the skin archive's "files/" entries. The Scene's
 * navigation mode selects the simple variant (mode 1) or the normal one throughout.
 */
package renvelia.export2;

import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import renvelia.app.SwfCache;
import renvelia.export.ReportExporter;
import renvelia.swf.SkinArchive;
import renvelia.ui.CommonUtils;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.StreamUtils;
import lorrodor.common.util.StringUtils;

/**
 * Generates pages using header/footer pages 
 */
public class DocumentExporter {
	// logger
	private static Logger LOG = LogManager.getLogger(decodeString(""));

  // padding
  private static final int PADDING_X = 24;
  /**
   * Both paddings are added to the scene size plus the skin margins in copyResources; for example,
   * width 640 with left+right insets of 10 gives 640+24+10 = 674.
   */
  private static final int PADDING_Y = 32;
  
	/**
	 * The page settings
	 */
	private Scene settings;
	
	/**
	 * Module that does the specific report formatting
	 */
	private ReportExporter exporter;
	
	/**
	 * Initialize the page generator
	 */
	public DocumentExporter(Scene settings) {
		super();
		this.settings = settings;
		// The exporter is chosen once from the settings, and mergeDocument and export both rely on
		// it.
		exporter = ReportExporter.forModel(this.settings);
	}
	
	/**
	 * Get a string with the header code
	 */
	private String readHeaderFile() {
		try {
			// A cache file is preferred and the skin archive text is the fallback; any exception
			// yields an empty string, so mergeDocument still runs. Lines are rejoined with "\n".
			String path = buildFilePath("header");
			File headerFile = new File(path);
			StringBuffer dst = new StringBuffer();
			if (headerFile.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(headerFile));
				String line = reader.readLine();
				while (line != null) {
					dst.append(line);
					dst.append("\n");
					line = reader.readLine();
				}
			} else {
				String data = loadResourceText("header");
				dst.append(data);
			}
			return dst.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Get the text for the standard header page
	 */
	private String buildHeaderText() {
		StringBuffer dst = new StringBuffer();
		String company;
		String authorMeta;
	  company = settings.getCompany();
		authorMeta = "<meta name=\"author\" content=\""+ company + "\">";

		dst.append(authorMeta);
		dst.append("\n<meta name=\"generator\" content=\"");
		
		dst.append(SystemInfo.getInstance().getProperty("viewlet.generator"));
		
		dst.append("\">\n");
		
		dst.append("<meta name=\"copyright\" content=\"" + settings.getCopyrightText() + "\">");
		
		return dst.toString();
	}

	/**
	 * Get a string with the footer code
	 */
	private String readFooterFile() {
		try {
			// Mirrors readHeaderFile with the name "footer"; the local named headerFile holds the
			// footer file here.
			String path = buildFilePath("footer");
			File headerFile = new File(path);
			StringBuffer dst = new StringBuffer();
			if (headerFile.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(headerFile));
				String line = reader.readLine();
				while (line != null) {
					dst.append(line);
					dst.append("\n");
					line = reader.readLine();
				}
			} else { 
				String data = loadResourceText("footer");
				dst.append(data);
			}
			return dst.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Builds the full path to a page
	 */
	private String buildFilePath(String filename) {
		// For example, cache root /c, filename "header", folder "My Skin" and mode 1 give
		// /c/headerMy_Skin_simple.html; navigationType is empty and adds nothing.
		String cacheRoot = SwfCache.getInstance().getDirectoryFile().getAbsolutePath();
		String zipDir = settings.getFolder();
		String navigationType = "";
		int type = settings.getNavigationMode();
		String typeCode;
		if (type == 1) {
			typeCode = "_simple.html";
		} else {
			typeCode = ".html";
		}

		zipDir = zipDir.replace(' ', '_');
		return cacheRoot + File.separator + filename + navigationType + zipDir + typeCode;
	}
	
	/**
	 * Reads a page text from the skin archive resources
	 */
	private String loadResourceText(String filename) {
    String zipDir = settings.getFolder();
    SkinArchive entry;
    if (zipDir.equalsIgnoreCase(decodeString(""))) {
      entry = SwfCache.getInstance().getDefaultFile();
    }else {
      entry = SwfCache.getInstance().getFile(settings.getFolder());
    }
    // A named skin that the cache doesn't hold falls back to the default archive.
    if (entry == null) {
      entry = SwfCache.getInstance().getDefaultFile();
    }
		InputStream in;
		int type = settings.getNavigationMode();
		String returnString;
		StringBuffer dst = new StringBuffer();
		try{
			in = openResourceStream(entry, filename, type);
			// A skin lacking the resource is retried against the default skin; if both give null,
			// building the reader throws, the error is logged and an empty string is returned.
			if (in == null && entry != SwfCache.getInstance().getDefaultFile()) {
				in = openResourceStream(SwfCache.getInstance().getDefaultFile(), filename, type);
      }
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			while (line != null) {
				dst.append(line);
				dst.append("\n");
				line = reader.readLine();
			}
		} catch(Exception e){
			LOG.error(decodeString("")+ filename, e);
		}
	
		returnString = dst.toString();
		
		return returnString;
	}
	
  /**
   * Maps "header"/"footer" and the mode to one of four SkinArchive openers; any other name gives
   * null.
   */
  private InputStream openResourceStream(SkinArchive entry, String filename, int type) {
    if (filename.equals("header")){
      if (type == 1) {
        return entry.openSimpleHeader();
      } else {
        return entry.openHeader();
      }
    } else if (filename.equals("footer")) {
      if (type == 1) {
        return entry.openSimpleFooter();
      } else {
        return entry.openFooter();
      }
    } 
    return null;
  }

	/**
	 * Generates a page using the default header/footer
	 */
	public String renderDefault() {
		// Always reads the archive resources and ignores any cache files.
		String documentDefHeader = loadResourceText("header");
		String documentDefFooter = loadResourceText("footer");

    return mergeDocument(documentDefHeader, documentDefFooter, null);
	}
	
	/**
	 * Generates a page using the default header/footer
	 */
	public String renderDefault(Vector diff) {
		String documentDefHeader = loadResourceText("header");
		String documentDefFooter = loadResourceText("footer");

		return mergeDocument(documentDefHeader, documentDefFooter, diff);
	}
	
	/**
	 * Generates a page using the cached header/footer
	 */
	public String renderCached() {
		// Uses the cache files when present, falling back per file to the archive.
		String documentHeader = readHeaderFile();
		String documentFooter = readFooterFile();

		return mergeDocument(documentHeader, documentFooter, null);
	}
	
	/**
	 * Generates a page using the cached header/footer
	 */
	public String renderCached(Vector diff) {
		String documentHeader = readHeaderFile();
		String documentFooter = readFooterFile();

    return mergeDocument(documentHeader, documentFooter, diff);
	}
	
  /**
   * Will generate a page using the specified header/footer
   */
  public String mergeDocument(String header, String footer, Vector diff) {
    StringBuffer dst = new StringBuffer();
    StringBuffer out;
    String result;
    int i, n, m;
    try {
      // Segment offsets index the buffer as it stands after each insertion. For example, with
      // "<html><head>" i becomes 12; out starts empty, so m = 12, and the meta block of length L
      // wrapped in two newlines gives n = 14+L for segment type 0.
      dst.append(header);
      // insert the generated header text
      i = dst.indexOf("<head>");
      if (i != -1) {
        i += 6;
        out = new StringBuffer();
        m = i + out.length();
        out.append("\n");
        out.append(buildHeaderText());
        out.append("\n");
        n = i + out.length();
        if (diff != null && m != n) {
          diff.add(new DiffSegment(0, m, n));
        }
        
        // insert extra head text
        result = exporter.getExtension();
        if (result.length() > 0) {
          m = i + out.length();
          out.append(result);
          out.append("\n");
          n = i + out.length();
          out.append("\n");
          if (diff != null && m != n) {
            diff.add(new DiffSegment(1, m, n));
          }
        }
        
        // The whole head block is inserted in one step right after "<head>"; without that tag,
        // none of the head text or its segments is added.
        dst.insert(i, out.toString());
      }
      
      // insert the suffix
			result = exporter.getSuffix();
			if(!StringUtils.isEmpty(result)){
        i = dst.indexOf("<body");
				if(i != -1){
          i += 5;
          out = new StringBuffer();
					m = i + out.length();
          out.append(" ");
          out.append(result);
          n = i + out.length();
          if (diff != null && m != n) {
            diff.add(new DiffSegment(3, m, n));
          }
					dst.insert(i, out.toString());
				}
			}
      
      // append extra report text
      result = exporter.getContentType();
      // The content-type text is appended after a newline, and its type 1 segment includes that
      // newline.
      if (result.length() > 0) {
        m = dst.length();
        dst.append("\n");
        dst.append(result);
        n = dst.length();
        
        if (diff != null && m != n) {
          diff.add(new DiffSegment(1, m, n));
        }
      }
      
      // Segment type 2 spans the report content and its trailing newline; the footer follows and
      // gets no segment.
      m = dst.length();
      // append report content
      dst.append(exporter.buildReport());
      dst.append("\n");
      n = dst.length();
      if (diff != null && m != n) {
        diff.add(new DiffSegment(2, m, n));
      }
			
			dst.append(footer);
		} catch (Exception e) {
			// On any exception the stack trace is printed and the partially built buffer is
			// returned.
			e.printStackTrace();
		}
		return dst.toString();
	}
	
  /**
   * Exports the report to the target directory
   */
  public void export(File targetdir, File swfplayFile) throws Exception {
    // The page is rendered from the cached header and footer.
    exporter.export(targetdir, swfplayFile, renderCached());

    if (settings.hasLinks()) {
      copyResources(targetdir);
    }
    // Extraction failures are printed and swallowed, while copyResources failures propagate to the
    // caller.
    try {
  	  // unzip the skin archive
      extractArchive(targetdir);
    } catch (Exception e) {
      e.printStackTrace(System.out);
    }
  }

	/**
	 * Copy the swfplay resources to the output folder
	 */
	private void copyResources(File directory) throws Exception {
    File swfplayFile;
    // The output file name is derived from the template name.
    swfplayFile = new File(directory, settings.getTemplateName() + decodeString("") + decodeString(""));
    // Falls back to the default skin so the margin insets are always available.
    SkinArchive skin = SwfCache.getInstance().getFile(settings.getFolder());
    if (skin == null) {
      skin = SwfCache.getInstance().getDefaultFile();
    }
    Insets cacheInsets = skin.getMargin();
    int insetsHeight = cacheInsets.top + cacheInsets.bottom;
    int insetsWidth = cacheInsets.left + cacheInsets.right;
    
    String swfplayClass = settings.getTemplateName() + SwfExportTask.osNameLower + decodeString("") + decodeString("");
    // Spaces and dots become underscores before sanitizing; for example, "My.Tour 1" becomes
    // "My_Tour_1" before sanitizeFileName.
    String swfplayJS = CommonUtils.sanitizeFileName(settings.getTemplateName().replace(' ', '_').replace('.', '_'));
    
    InputStream in = null;
    FileOutputStream out = null;
    ByteArrayInputStream byteIn = null;
    ByteArrayOutputStream byteOut = null;
    try {
      in = Localizer.getInstance().openStream(decodeString(""));
      byteOut = new ByteArrayOutputStream();
      StreamUtils.copy(in, byteOut);
      String swfplaySourcecode = byteOut.toString();
      byteOut.close();
      
      // Five placeholders are substituted with replaceAll: the class name, the JS name, the padded
      // width, the padded height and the company.
      swfplaySourcecode = swfplaySourcecode.replaceAll(decodeString(""), swfplayClass);
      swfplaySourcecode = swfplaySourcecode.replaceAll(decodeString(""), swfplayJS);
      // Example: scene width 640, PADDING_X 24 and insets 4+6 produce "674".
      swfplaySourcecode = swfplaySourcecode.replaceAll(decodeString(""), Integer.toString(settings.getWidth() + PADDING_X + insetsWidth));
      swfplaySourcecode = swfplaySourcecode.replaceAll(decodeString(""), Integer.toString(settings.getHeight() + PADDING_Y + insetsHeight));
      swfplaySourcecode = swfplaySourcecode.replaceAll(decodeString(""), settings.getCompany());
      
      out = new FileOutputStream(swfplayFile);
      byteIn = new ByteArrayInputStream(swfplaySourcecode.getBytes());
      StreamUtils.copy(byteIn, out);
    } finally {
      StreamUtils.closeQuietly(in);
      StreamUtils.closeQuietly(out);
      StreamUtils.closeQuietly(byteIn);
      StreamUtils.closeQuietly(byteOut);
    }
    
		// copy an optional resource
    InputStream inDX = null;
    FileOutputStream outDX = null;
		try {
			inDX = Localizer.getInstance().openStream(decodeString(""));
      // The resource is optional: no output file is created when the stream is null.
      if (inDX != null) {
        outDX = new FileOutputStream(new File(directory, decodeString("")));
        StreamUtils.copy(inDX, outDX);
      }
		} finally {
			StreamUtils.closeQuietly(inDX);
			StreamUtils.closeQuietly(outDX);
		}
    
    // copy another optional resource
    InputStream inLinks = null;
    FileOutputStream outLinks = null;
    try {
      inLinks = Localizer.getInstance().openStream(decodeString(""));
      // The same rule applies: the file is written only if the stream exists.
      if (inLinks != null) {
        outLinks = new FileOutputStream(new File(directory, decodeString("")));
        StreamUtils.copy(inLinks, outLinks);
      }
    } finally {
      StreamUtils.closeQuietly(inLinks);
      StreamUtils.closeQuietly(outLinks);
    }
	}
	
  /**
   * Extracts the matching entries of the skin archive to the target directory
   */
  private void extractArchive(File targetdir) throws IOException, ZipException {
    // Unlike the other lookups, there is no default-skin fallback; a missing skin means nothing is
    // extracted.
    SkinArchive entry = SwfCache.getInstance().getFile(settings.getFolder());
    if (entry == null) {
      return;
    }
    ZipFile zipFile = entry.getZip();
    // The canonical path gets a trailing separator so that a sibling directory sharing the name
    // prefix doesn't pass the check below.
    String targetPath = targetdir.getCanonicalPath();
    if (!targetPath.endsWith(File.separator)) {
      targetPath += File.separator;
    }
    // unzip the matching files
    Enumeration<? extends ZipEntry> entries = zipFile.entries();
    while (entries.hasMoreElements()) {
      ZipEntry zipEntry = entries.nextElement();
      // only files under the prefix
      if (zipEntry.getName().startsWith("files/") && !zipEntry.isDirectory()) {
        File outputFile = new File(targetdir, zipEntry.getName());
        // Entries whose resolved path falls outside the target directory, such as names with ".."
        // segments, are skipped.
        if (!outputFile.getCanonicalPath().startsWith(targetPath)) {
          continue;
        }
        // create directory
        File parent = outputFile.getParentFile();
        if (!parent.exists()) {
          parent.mkdirs();
        }
        
        InputStream in = zipFile.getInputStream(zipEntry);
        BufferedInputStream bufIn = new BufferedInputStream(in);
        // The buffer is sized from the entry's declared uncompressed size.
        long size = zipEntry.getSize();
        byte[] data = new byte[(int)size];
        bufIn.read(data);
        bufIn.close();
        FileOutputStream fout = new FileOutputStream(outputFile);
        BufferedOutputStream bufOut = new BufferedOutputStream(fout);
        bufOut.write(data);
        bufOut.flush();
        bufOut.close();
      }
    }
  }

/**
 * Each character is XORed with one of five key characters chosen by its index modulo 5, so
 * applying the method twice restores the input; an empty input gives an empty result.
 */
private static String decodeString(String str){char[] chars = str.toCharArray();for(int i=0,n=chars.length;i<n;i++){char ch = chars[i];char key = (i%5)==0?'\u002c':(i%5)==1?'\u001c':(i%5)==2?'\u0016':(i%5)==3?'`':'y';chars[i] =(char) (ch ^ key);}return new String(chars);}
}
