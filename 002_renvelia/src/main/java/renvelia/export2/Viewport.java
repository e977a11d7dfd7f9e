package renvelia.export2;

import java.awt.Rectangle;

import renvelia.draw.Span;

/**
 * A player view that can be locked, paged and resized.
 * 
 */
public interface Viewport {
  /**
   * Enable or disable the interface.
   * 
   * @param value
   *          the new state
   */
  public void setEnabled(boolean value);

  /**
   * Select a certain page.
   * 
   * @param nr
   *          the page number
   */
  public void setPage(int nr);

  /**
   * Returns the current page number
   * 
   * @return the page number
   */
  public int getPage();

  /**
   * Update the viewport
   * 
   * @param bounds
   *          size of rendered document
   * @param span
   *          span of rendered content
   */
  public void updateBounds(Rectangle bounds, Span span);
}
