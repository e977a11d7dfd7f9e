package renvelia.screenshot;

import java.util.LinkedList;

class AddScreenshotThread extends Thread
{
 private LinkedList pendingShots;
 private boolean stopRequested;

 AddScreenshotThread() {
  this.pendingShots = new LinkedList();
  this.stopRequested = false;
 }

 public synchronized void requestStop() {
  this.stopRequested = true;
  this.notify();
 }

 public synchronized void enqueue(final Screenshot shot) {
  this.pendingShots.addLast(shot);
  this.notify();
 }

 public void run() {
  while (true) {
   final Screenshot shot;
   synchronized (this) {
    boolean skipWait;
    check: {
     try {
      if (this.pendingShots.isEmpty()) {
       skipWait = this.stopRequested;
       if (QScreenshotManager.deferredImageProcessing) {
        break check;
       }
       if (!skipWait) {
        this.wait();
       }
      }
     }
     catch (InterruptedException e) {
      QScreenshotCenter.getLogger().error(decryptString(""), e);
      e.printStackTrace();
      return;
     }
     skipWait = this.pendingShots.isEmpty();
    }
    if (skipWait && this.stopRequested) {
     return;
    }
    shot = (Screenshot)this.pendingShots.removeFirst();
   }
   // the screenshot is processed outside the lock so new shots can be queued meanwhile
   QScreenshotCenter.processScreenshot(shot);
  }
 }

 // XOR-decodes an obfuscated string literal with a five-character key
 private static String decryptString(String s) {
  final char[] chars = s.toCharArray();
  for (int len = chars.length, i = 0; i < len; ++i) {
   final int j = i;
   chars[j] ^= "g\u0001\u00019`".charAt(i % 5);
  }
  return new String(chars);
 }
}
