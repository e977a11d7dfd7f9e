/*
 * Creates one shared JFrame on first use; every call also resets its size to 640 by 480.
 */
package renvelia.ui;

import javax.swing.JFrame;

public class FrameHolder
{
  private static JFrame frame=null;

  public static JFrame getFrame()
  {
    if(frame==null)
      frame=new JFrame();
    frame.setSize(640,480);
    return frame;
  }
}
