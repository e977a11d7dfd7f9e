/*
 * Saves the sound clip of each selected page into its own file in the target folder. Start option
 * 0 uses AudioOutput.saveDefault and 1 uses saveAlternative; any other value writes nothing.
 * Progress is sent before each page, and only pages that are ready and accepted by canWrite are
 * saved. A thrown exception becomes an ERROR event followed by abort.
 */
package renvelia.dialog;

import java.io.File;
import java.util.Vector;

import renvelia.export2.Page;
import renvelia.audio2.SoundClip;
import renvelia.i.audio.AudioOutput;

public class PageSaveTask extends ExportTask {
  
  protected ScanOptions listener;

  public PageSaveTask(AbstractOptions source ) {
    super( decode(""), source);
    options = source;
  }
  
  public void run() {

    boolean missedTarget = SettingsDialog.trackClicks;
    
    try { 
      Vector pages = getPages();
      ProgressEvent info = new ProgressEvent(this, ProgressEvent.PROGRESS);
      info.setTotal( pages.size() );
      info.setDirectory(options.getTitle() );
      int counter = 0;
      while (counter < pages.size()) {
        if ( missedTarget) return;
        if ( isCancelled()) return; // cancelled
        
        Page page = (Page)pages.elementAt(counter);
        
        // The file name follows the image export pattern: label, hint, formatNumber of the page
        // index plus one, and the options' suffix.
        String name = options.getLabel() +
          options.getHint() +
          formatNumber(page.getIndex() + 1) +
          options.describe();
        
        // Unlike the image export, progress is sent before the page is saved, so the event names a
        // file that may not exist yet.
        info.setCount(counter);
        info.setFileName(name);
        fireProgress(info);
        
        // A page that is not ready is passed over quietly, with no warning or error event.
        if ( (page.isReady() || missedTarget) && 
            canWrite(options.getTitle(), name)) {
          String child = options.getTitle() + File. separator + name;
          SoundClip clip = page.getClip();
          if (options.getStart() == 0) {
            AudioOutput.saveDefault(clip, child);
          }
          else if (options.getStart() == 1) {
            AudioOutput.saveAlternative(clip, child);
          }
        }
        counter++;
        if ( missedTarget) break;
      }
      // Cancellation returns without this event, so listeners get FINISHED only when every page
      // has been handled.
      fireProgress( new ProgressEvent(this, ProgressEvent.FINISHED) );
    } catch (Exception ex) {
      ProgressEvent event = new ProgressEvent(this, ProgressEvent.ERROR);
      event.setException(ex);
      fireProgress(event);
      abort();
    }
  }
  
  /**
   * Five-step XOR like the other decode methods, with this class's own keys.
   */
  private static String decode(String v) {
    final char[] chars = v.toCharArray();
    final int length = chars.length;

    for(int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 79; break;
        case 1: key = 122; break;
        case 2: key = 4; break;
        case 3: key = 113; break;
        default: key = 58; break;
      }
      chars[i] ^= key;
    }

    return new String(chars);
  }
}
