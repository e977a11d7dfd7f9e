package renvelia.command.playback;

import renvelia.panel.MeterPanel;

/**
 * Task to display elapsed time, after recording started.
 */
public class ElapsedTask implements Runnable {

  private final RecordCommand owner;
  private long startTime;
  protected boolean stopped;
  protected MeterPanel tickListener;

  /**
   * Creates task with a panel that receives updates.
   *
   * @param meter Panel to receive updates
   */
  public ElapsedTask(RecordCommand recorder, MeterPanel meter) {
    owner = recorder;
    this.tickListener = meter;
  }

  public void stop() {
    stopped = true;
  }

  public void run() {
    startTime = System.currentTimeMillis();
    while (!stopped) {
      long begin = System.currentTimeMillis();
      tickListener.setCount(elapsedSeconds());
      long duration = System.currentTimeMillis() - begin;
      try {
        Thread.sleep(1000 - duration);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (RecordCommand.nestingDepth != 0) {
        break;
      }
    }
  }

  public int elapsedSeconds() {
    return Math.round((System.currentTimeMillis() - startTime) / 1000L);
  }
}
