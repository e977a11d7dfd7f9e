/*
 * Stores image resources by file name. getItem returns a stored resource, or on a miss creates one
 * for a file of that name in the base directory and marks the file for deletion on exit. Both
 * createSource forms register the new resource under the file's name, so a later file with the
 * same name replaces the earlier entry.
 */
package renvelia.screenshot;

import java.io.File;

import lorrodor.common.app.ItemStore;
import lorrodor.common.app.ResourceLoader;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.SvgSource;

public class QScreenshotDataManager extends ItemStore
{
 public QScreenshotDataManager(final ResourceLoader parent) {
  super(parent);
 }

 public SvgSource getItem(final String name) {
  if (name == null) {
   return null;
  }
  SvgSource locator = super.getItem(name);
  if (locator == null) {
   final File file = new File(QScreenshotManager.getInstance().getBaseDirectory(false), name);
   locator = this.createSource(file);
   file.deleteOnExit();
  }
  return locator;
 }

 public SvgSource createSource(final File file) {
  // Passes -1 for both size hints.
  return this.createSource(file, -1, -1);
 }

 public SvgSource createSource(final File file, final int hint_cx, final int hint_cy) {
  final String name = file.getName();
  final ImageResource retval = new ImageResource(this.document, this, file, name, hint_cx, hint_cy);
  this.items.put(name, retval);
  return retval;
 }
}
