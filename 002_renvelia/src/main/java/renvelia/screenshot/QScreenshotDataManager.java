package renvelia.screenshot;

import java.io.File;

import lorrodor.common.data.DataContext;
import lorrodor.common.data.DataManager;
import lorrodor.common.data.FileSource;
import lorrodor.common.resource.SvgSource;

public class QScreenshotDataManager extends DataManager
{
 public QScreenshotDataManager(final DataContext parent) {
  super(parent);
 }

 public SvgSource getSource(final String name) {
  if (name == null) {
   return null;
  }
  SvgSource locator = super.getSource(name);
  if (locator == null) {
   final File file = new File(QScreenshotManager.getInstance().getBaseDirectory(false), name);
   locator = this.createSource(file);
   file.deleteOnExit();
  }
  return locator;
 }

 public SvgSource createSource(final File file) {
  return this.createSource(file, -1, -1);
 }

 public SvgSource createSource(final File file, final int hint_cx, final int hint_cy) {
  final String name = file.getName();
  final FileSource retval = new FileSource(this.context, this, file, name, hint_cx, hint_cy);
  this.sources.put(name, retval);
  return retval;
 }
}
