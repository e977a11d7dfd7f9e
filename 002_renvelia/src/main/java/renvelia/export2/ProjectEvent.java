package renvelia.export2;

import java.util.EventObject;

/**
 * An application event
 * 
 */
@SuppressWarnings("serial")
public class ProjectEvent extends EventObject {
  /**
   * Creates a new instance of ProjectEvent
   */
  public ProjectEvent(Document2 source) {
    super(source);
  }

}
