package renvelia.audio.stream;

import sun.audio.AudioPlayer;

import renvelia.audio.AudioTrack;

/**
 * Streams the sound of an AudioTrack: its download thread decodes the track's segments, one URL
 * after the other, into the ring buffer that sun.audio.AudioPlayer plays.
 */
public class BufferManager {

  static final int BUFFER_SIZE = 35000;

  private static BufferManager instance = null;

  private final Player buffer = new Player(BUFFER_SIZE);
  private final DownloadThread download = new DownloadThread(buffer, new DownloadListener());

  private BufferManager() {
  }

  public static BufferManager getInstance() {
    if (instance == null) {
      instance = new BufferManager();
    }
    return instance;
  }

  /** Starts the download and the playback of the track, from its first segment. */
  public void start(AudioTrack track) {
    download.setSource(track);
    download.start();
    AudioPlayer.player.start(buffer.getInputStream());
  }

  /** Pauses the playback; the download goes on until the buffer is full. */
  public void pause() {
    AudioPlayer.player.stop(buffer.getInputStream());
  }

  /** Stops the playback and the download. */
  public void stop() {
    pause();
    download.pause();
  }

  /**
   * The URL of the segment after the one at the given position: the number that ends the
   * name of the file, before its extension, is replaced by position + 1.
   */
  public static String advanceUrl(String url, int position) {
    int end = url.lastIndexOf('.');
    if (end <= url.lastIndexOf('/')) {
      end = url.length();
    }
    int start = end;
    while (start > 0 && Character.isDigit(url.charAt(start - 1))) {
      start--;
    }
    return url.substring(0, start) + (position + 1) + url.substring(end);
  }
}
