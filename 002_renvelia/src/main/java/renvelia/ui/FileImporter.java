package renvelia.ui;

import java.io.File;

import renvelia.QMainApp;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.TaskListener;

public class FileImporter
{
  private static final String dialogTitle =
      Localizer.getInstance().getString("imagelist.chooser.title");

  private static final String buttonText =
      Localizer.getInstance().getString(decode(""));

  private static final String importerId =
      Localizer.getInstance().getString("imagelist.reading");

  private MultiFilterChooser chooser;

  public void importFiles(final TaskListener callback)
  {
    if (chooser == null)
    {
      chooser = new MultiFilterChooser(dialogTitle);

      chooser.setMultiSelectionEnabled(true);
      chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
    }

    File[] files;

    if (chooser.runOpen(QMainApp.getMainWindow()) ==
        javax.swing.JFileChooser.APPROVE_OPTION)
    {
      files = chooser.getSelectedFiles();

      if (files != null)
        startImport(files, callback);
    }
  }

  private void startImport(File[] files, final TaskListener callback)
  {
    ProgressMonitor settings = QMainApp.createSettings(importerId);

    settings.addListener(callback);
    settings.start();

    ImageImportTask importTask = new ImageImportTask(files, settings);

    Thread workThread = new Thread(importTask);

    workThread.setPriority(Thread.MIN_PRIORITY);
    workThread.start();
  }
  static private String decode(String s)
  {
    char[] chars = s.toCharArray();
    final int l = chars.length;
    for (int i = 0; i < l; i++)
    {
      switch (i % 5)
      {
      case 0: {
          chars[i] = ((char) (chars[i] ^ Integer.parseInt("18", 16)));
          break;
        }
      case 1: {
          chars[i] = ((char) (chars[i] ^ Integer.parseInt("60", 16)));
          break;
        }
      case 2: {
          chars[i] = ((char) (chars[i] ^ Integer.parseInt("d", 16)));
          break;
        }
      case 3: {
          chars[i] = ((char) (chars[i] ^ Integer.parseInt("38", 16)));
          break;
        }
      default: {
          chars[i] = ((char) (chars[i] ^ Integer.parseInt("d", 16)));
        }
      }
    }
    return new String(chars);
  }
}
