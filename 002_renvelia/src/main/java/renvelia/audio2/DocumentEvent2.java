/*
 * Event whose source is a SoundClip, which getDocument casts back.
 */
package renvelia.audio2;

import java.util.EventObject;

public class DocumentEvent2
  extends EventObject {

  public DocumentEvent2(SoundClip view) {
    super(view);
  }

  public SoundClip getDocument() {
    return (SoundClip) getSource();
  }
}
