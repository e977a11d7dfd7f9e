/*
 * Runnable that counts down from OperationRunner.getPreferredMode(), passing each count to a
 * MeterPanel about once a second, until stop() is called, the count passes zero, or
 * RecordCommand.nestingDepth is nonzero after a tick.
 */
package renvelia.command.playback;

import renvelia.audio2.OperationRunner;
import renvelia.panel.MeterPanel;

/**
 * Task to display a countdown, one tick per second.
 */
public class CountdownTask implements Runnable {

  protected boolean stopped;
  protected MeterPanel stop;
  private final RecordCommand owner;

  public CountdownTask(RecordCommand recorder, MeterPanel meter) {
    owner = recorder;
    stop = meter;
  }

  public void stop() {
    stopped = true;
  }

  public void run() {
    int count = OperationRunner.getPreferredMode();
    while (!stopped && count >= 0) {
      long begin = System.currentTimeMillis();
      stop.setCount(count);
      long duration = System.currentTimeMillis() - begin;
      try {
        // Subtracting the time setCount took keeps each loop near one second.
        Thread.sleep(1000 - duration);
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }
      count--;
      if (RecordCommand.nestingDepth != 0) {
        break;
      }
    }
  }
}
