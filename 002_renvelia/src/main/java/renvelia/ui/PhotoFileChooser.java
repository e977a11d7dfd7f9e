/*
 * File chooser whose initial filter shows files with the localized project extension, with icons
 * from a shared FileIconView; the accept-all filter is also offered. Both files and directories
 * can be selected, and the chooser opens in the application's work directory when one is set.
 */
package renvelia.ui;

import javax.swing.JFileChooser;

import renvelia.QMainApp;
import lorrodor.common.i18n.Localizer;

/**
 * Chooser for directories and files accepted by an extension filter.
 *
 */
public class PhotoFileChooser extends AppFileChooser
{
  public PhotoFileChooser(String title)
  {
    super(title);

    setAcceptAllFileFilterUsed(true);

    FileIconView fileView = new FileIconView();
    ExtensionFileFilter filter = new ExtensionFileFilter(fileView);
    filter.addExtension(Localizer.getInstance().getString("chooser.extension"));

    filter.setDescription(Localizer.getInstance().getString("chooser.projects"));

    addChoosableFileFilter(filter);
    setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    // Selecting the extension filter explicitly makes it the active filter when the dialog opens,
    // instead of the accept-all filter.
    setFileFilter(filter);
    setFileView(fileView);

    // start in the current work dir
    if (QMainApp.getInstance().getWorkDir() != null)
      setCurrentDirectory(QMainApp.getInstance().getWorkDir());
  }

  /**
   * XORs each character with one of five constants chosen by its index modulo 5.
   */
  private static String decode(String code)
  {
    int length = 5;
    char[] codes = code.toCharArray();
    int l = codes.length;
    for (int i = 0; i < l; i++)
    {
      switch ((i % length)) {
      case 0: codes[i] = (char)(codes[i] ^ Integer.parseInt("6b", 16));
        break;
      case 1: codes[i] = (char)(codes[i] ^ Integer.parseInt("2a", 16));
        break;
      case 2: codes[i] = (char)(codes[i] ^ Integer.parseInt("62", 16));
        break;
      case 3: codes[i] = (char)(codes[i] ^ Integer.parseInt("30", 16));
        break;
      default:
        codes[i] = (char)(codes[i] ^ Integer.parseInt("26", 16));
      }
    }

    return new String(codes);
  }
}
