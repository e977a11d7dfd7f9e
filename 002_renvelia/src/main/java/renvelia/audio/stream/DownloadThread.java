/*
 * Runs a background loop that streams audio data from a chain of URLs into a Player. setSource
 * first pauses any running loop, then takes the track name as the first URL and its layer as the
 * starting position. start launches run on a new thread. Each pass opens the current URL against
 * the applet's document base and hands the stream and the Player's output stream to the
 * DownloadListener. It then advances the URL through BufferManager. pause raises the paused flag,
 * halts the listener, resets the Player and waits for run to clear running.
 */
package renvelia.audio.stream;

import java.io.InputStream;
import java.net.URL;

import renvelia.draw.ViewerApplet;
import renvelia.audio.AudioTrack;
import renvelia.resource.AppletFrame;

public class DownloadThread implements Runnable
{
  private Player writer = null;
  private DownloadListener processor = null;
  private String currentUrl;
  private boolean running = false;
  private int position = 0;
  private boolean paused = false;

  Thread thread;

  private DownloadThread()
  {
  }

  public DownloadThread(Player writer, DownloadListener processor)
  {
    this.writer = writer;
    this.processor = processor;
  }

  public void setSource(AudioTrack track)
  {
    pause();
    position = track.getLayer();
    currentUrl = track.getName();
    writer.setEndOfStream(false);
  }

  public void start()
  {
    thread = new Thread(this);
    thread.start();
  }

  public void pause()
  {
    boolean stop = Player.stopFlag;
    paused = true;
    processor.halt();
    writer.reset();

    try
    {
      // Polls every 20 ms until run has left its loop; paused must stay true until run has seen
      // it, so it is cleared only after this wait.
      while (running)
      {
        Thread.sleep(20);
        if (stop)
          return;
      }
    }
    catch (Exception e)
    {
    }
    paused = false;
  }

  public void run()
  {
    boolean stop = Player.stopFlag;
    running = true;
    boolean endOfStream = false;
    while (!endOfStream)
    {
      // a pause request ends the download loop
      if (stop || paused)
      {
        break;
      }

      InputStream inputStream = null;
      try
      {
        // A failed open leaves inputStream null, which the branch below treats as the end of the
        // URL chain.
        inputStream = new URL(ViewerApplet.applet.getDocumentBase(),currentUrl).openStream();
      }
      catch (Exception e)
      {
      }

      if (inputStream != null)
      {
        String statusText = ((AppletFrame)(ViewerApplet.applet)).getStatusText();
        boolean offline = statusText.equals(decode(""));
        processor.process(inputStream, writer.getOutputStream(), offline);
      }
      else
      {
        endOfStream = true;
        try
        {
          writer.setEndOfStream(true);
          // OutputStream.write(int) keeps only the low 8 bits, so this writes the single byte 0xFE
          // after the Player is marked at end of stream.
          writer.getOutputStream().write(0xFFFFFFFE);
        }
        catch (Exception e)
        {
        }
      }

      // This also runs after the end is reached, but the loop then exits because endOfStream is
      // true.
      currentUrl = BufferManager.advanceUrl(currentUrl, position);
      position += 1;
    }

    running = false;
  }

  /**
   * XORs each character with one of five keys chosen by its index modulo 5, so the output has the
   * same length as the input.
   */
  private static String decode(String argString)
  {
    char[] chars = argString.toCharArray();
    int length = chars.length;
    for(int i = 0;i < length;i++)
    {
      int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 125 : 116 : 37: 97 : 115;
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars);
  }

}
