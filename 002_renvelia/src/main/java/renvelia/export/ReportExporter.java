package renvelia.export;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

import renvelia.draw.CodeUtil;
import renvelia.export2.Scene;

/**
 * <p>Base class for exporters that write a {@link renvelia.export2.Scene} to a file.</p>
 */
public abstract class ReportExporter {
  protected final static Color BACKGROUND = Color.white;
  protected Scene model;
  public static int abortFlag = 0;

  /**
  * Get the exporter for the given Scene.
  * @param sx is the Scene
  * @return the exporter matching the scene's export format
  */
  public static ReportExporter forModel(Scene sx){
    if(sx.getExportFormat().equals("script"))return new ReportWriter(sx);
    else if(sx.getExportFormat().equals("xml"))return new ViewletXmlExporter(sx);
    else if(sx.getExportFormat().equals("scorm"))return new DescriptorWriter(sx);
    else if(sx.getExportFormat().equals("package"))return new PackageInstaller(sx);
    else return new InstallerConfig(sx);
  }

  /**
   * Constructor for specific model.
   * @param model the scene
   */
  public ReportExporter(Scene model){
    this.model = model;
  }

  /**
   * Get extension
   * @return ""
   */
  public String getExtension(){return "";}
  public String getContentType(){return "";}

  public String buildReport(){
    StringBuffer report = new StringBuffer();
    report.append("<object classid=\"clsid:d27cdb6e-ae6d-11cf-96b8-444553540000\"");
    report.append(xorDecode(""));
    report.append(" width=\""+model.getWidth()+"\" height=\""+model.getHeight()+"\">\n");
    report.append("<param name=\"movie\" value=\""+getTitle()+"\">\n");
    report.append("<param name=\"quality\" value=\"high\">\n");
    report.append("<param name=\"bgcolor\" value=\"#"+CodeUtil.toHexRgb(BACKGROUND)+"\">\n");
    report.append("<embed src=\""+getTitle()+"\" quality=\"high\" bgcolor=\"#"+CodeUtil.toHexRgb(BACKGROUND)+"\"");
    report.append(" width=\""+model.getWidth()+"\" height=\""+model.getHeight()+"\"");
    report.append(" type=\"application/x-shockwave-flash\">");
    report.append("</embed>\n</object>");
    return report.toString();
  }

  /**
   * Provide the title.
   * Defaults to the summary; subclasses can override.
   * @return the title
   */
  protected String getTitle(){
    return getSummary();
  }
/**
 * Get suffix
 * @return ""
 */
  public String getSuffix(){return "";}

  /**
   * Write the given content to the template file.
   * @param noUseInRoot is not used
   * @param template File  output file
   * @param content String  content to write
   * @exception Exception  if writing fails
   */
  public void export(File noUseInRoot, File template, String content) throws Exception{
    writeText(content, template);
  }

  /**
  * Write report file.
  * @param content the report content.
  * @param output the report output file
  * @exception IOException if I/O trouble occurs
  */
  protected void writeText(String content, File output) throws IOException {
    int abort = abortFlag;
    PrintWriter printWriter = null;
    try {
      printWriter = new PrintWriter(new FileOutputStream(output));
      BufferedReader reader = new BufferedReader(new StringReader(content));
      String line = "";
      while ((line = reader.readLine()) != null) {
        printWriter.println(line);
        // aborting leaves the writer open
        if (abort != 0) return;
      }
    }
    catch (Throwable e) {
      if (printWriter != null)printWriter.close();
      throw e;
    }
    if (printWriter != null)printWriter.close();
  }

  protected String getSummary() {
    return model.getTemplateName()+".swf";
  }

  private static String xorDecode(String encoded) {
    final char[] K = new char[] { 0x64, 0x37, 0x13, 0x59, 0x57 };
    char[] chars = encoded.toCharArray();
    for (int i = 0, len = chars.length; i < len; i++) {
      chars[i] = (char) (chars[i] ^ K[i % K.length]);
    }
    return new String(chars);
  }
}
