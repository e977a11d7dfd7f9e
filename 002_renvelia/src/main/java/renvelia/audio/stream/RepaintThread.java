/*
 * Repaints the given applet every 200 ms in an endless loop; an interrupted sleep is ignored and
 * the loop goes on.
 */
package renvelia.audio.stream;

class RepaintThread extends Thread
{
  BufferingApplet panel;
  
  public RepaintThread(BufferingApplet panel) 
  {
    this.panel = panel;
  }
  
  public void run()
  {
    while(true)
    {
      panel.repaint();
      try
      {
        sleep(200);
      }
      catch (Exception e)
      {
        // continue
      }
    }
  }
}
