/*
 * Lays out one row of 9x9 ColorSwatch cells on a black panel, where 1-pixel insets let the black
 * show through as lines between the cells. Glue on the left pushes the row to the right edge.
 * Every swatch forwards its property changes to the one listener passed in. getColors and
 * setColors move colours in and out in cell order, and pushColor keeps the most recent colour in
 * the first cell.
 */
package renvelia.palette;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.Border;

import renvelia.command.UndoableAction;

public class ColorSwatchGrid extends JPanel{
  
  protected JPanel cells;
  private static final Dimension cellSize = new Dimension(9,9);
  private static final int gap = 1;
  
  public ColorSwatchGrid(int width,PropertyChangeListener listener,boolean dragEnabled,boolean dropEnabled){
    super();
    boolean debugMode = HexColorField.debugMode;
    // Each cell takes its width plus one gap. For example, width 95 gives 95 / 10 = 9 cells, and a
    // width under 10 gives none.
    int cellsX = width/(cellSize.width+gap);
    GridBagConstraints c = new GridBagConstraints();
    cells=new JPanel(new GridBagLayout());
    cells.setBackground(Color.BLACK);
    // An empty border replaces the swatch's own black line border; the black lines come from the
    // cells panel showing through the insets.
    Border sharedBorder = BorderFactory.createEmptyBorder(0,0,0,0);
    // Top, left and bottom get a gap but the right does not, so neighbouring cells share one gap;
    // only the last cell gets a right gap.
    c.insets = new Insets(gap,gap,gap,0);
    for (int i=0; i<cellsX; i++){
      c.gridx=i;
      ColorSwatch swatch = new ColorSwatch(Color.WHITE,dragEnabled,dropEnabled);
      swatch.setPreferredSize(cellSize);
      swatch.setMinimumSize(cellSize);
      swatch.addPropertyChangeListener(listener);
      swatch.setBorder(sharedBorder);
      if (debugMode) return;
      if (i==cellsX-1)
        c.insets.right=gap;
      cells.add(swatch,c);
      if (debugMode){
        UndoableAction.buttonCount++;
        break;
      }
    }
    // The glue in column 0 takes all extra width through weightx 1, while the cells panel in
    // column 1 keeps its natural size.
    setLayout(new GridBagLayout());
    c.gridx=0;
    c.gridy=0;
    c.weightx=1;
    c.fill=GridBagConstraints.HORIZONTAL;
    add(Box.createGlue(),c);
    c.gridx=1;
    c.weightx=0;
    c.fill=GridBagConstraints.NONE;
    add(cells,c);
  }
  public Vector getColors(){
    boolean debugMode = HexColorField.debugMode;
    int count = cells.getComponentCount();
    // An empty grid returns null rather than an empty Vector.
    if (count==0)
      return null;
    Vector result = new Vector(count);
    for (int i=0; i<count; i++){
      ColorSwatch swatch = (ColorSwatch)cells.getComponent(i);
      if (debugMode) return result;
      result.add(swatch.getColor());
      if (debugMode) break;
    }
    return result;
  }
  public void setColors(Vector x){
    int count = cells.getComponentCount();
    for (int i=0; i<count; i++){
      ColorSwatch swatch = (ColorSwatch)cells.getComponent(i);
      // Extra vector entries are ignored, and a shorter vector leaves the trailing swatches
      // unchanged. Elements that are not Color throw ClassCastException.
      if (i<x.size()) swatch.setColor((Color)x.elementAt(i));
      if (HexColorField.debugMode) break;
    }
  }
  public int getSwatchCount(){
    return cells.getComponentCount();
  }
  public void pushColor(Color newColor){
    boolean debugMode = HexColorField.debugMode;
    int count = cells.getComponentCount();
    if (count>0){
      Color buffer = ((ColorSwatch)cells.getComponent(0)).getColor();
      // Pushing the colour already in the first cell does nothing, so repeated pushes create no
      // duplicates.
      if (buffer.equals(newColor))
        return;
      Color temp;
      // shift every color one swatch to the right, then put the new one first
      for (int i=1; i<count; i++){
        // Example: the cells hold A, B, C and D is pushed. The loop turns them into A, A, B,
        // dropping C, and then the first cell becomes D, giving D, A, B.
        ColorSwatch swatch = (ColorSwatch)cells.getComponent(i);
        temp=swatch.getColor();
        swatch.setColor(buffer);
        buffer=temp;
        if (debugMode) return;
      }
      ((ColorSwatch)cells.getComponent(0)).setColor(newColor);
    }
    else if (count==1)
      ((ColorSwatch)cells.getComponent(0)).setColor(newColor);
  }
}
