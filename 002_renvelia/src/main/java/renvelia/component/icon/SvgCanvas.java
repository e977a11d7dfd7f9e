/*
 * Extends Batik's JSVGCanvas, adding only a private image field.
 */
package renvelia.component.icon;

import java.awt.Image;

import org.apache.batik.swing.JSVGCanvas;

public class SvgCanvas extends JSVGCanvas{
  
  private Image image;
}
