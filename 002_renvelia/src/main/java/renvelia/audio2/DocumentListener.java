/*
 * Callbacks fired when a SoundClip document is opened or closed, each receiving a DocumentEvent2
 * that wraps the clip.
 */
package renvelia.audio2;

import java.util.EventListener;

public interface DocumentListener extends EventListener {

  public void onDocumentOpened(DocumentEvent2 event);

  public void onDocumentClosed(DocumentEvent2 event);

}
