/*
 * Turns FileCopyTask transfer events into updates on the shared progress monitor and into publish
 * events. Type 1 starts a determinate 0–100 display with the connecting label, type 7 updates the
 * percentage, and type 5 shows which file is being sent. Type 9 finishes the display and
 * broadcasts a type 4 event; type 0 finishes it and broadcasts a type 5 event carrying the task's
 * error. On types 7 and 5, a cancel in the monitor becomes a stop request to the task.
 */
package renvelia.publish;

import renvelia.QMainApp;

import lorrodor.common.ftp.FtpEventListener;
import lorrodor.common.ftp.TransferEvent;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.ProgressMonitor;

class PublishProgressHandler implements FtpEventListener {

    PublishProgressHandler() {
        // The monitor comes from QMainApp and is reset, so each export starts from a cleared
        // state.
        progress = QMainApp.getSettings();
        progress.reset();
    }

    public void onEvent(TransferEvent event) {
        if (event.getType() == 1) {
            String description = PublishManager.getThirdLabel();
            progress.setMessage(description);
            progress.setValue(0);
            progress.setMinimum(0);
            progress.setMaximum(100);
            progress.setIndeterminate(false);
            progress.start();
        }

        if (event.getType() == 7) {
            if (progress.isCancelled()) {
                event.getTask()
                     .requestStop();
            } else {
                long size = event.getBytesCopied();
                long total = event.getTotalBytes();
                // Example: 512 of 2048 bytes gives 0.25, or 25. The cast truncates, so 999 of 1000
                // shows 99 until type 9 sets 100.
                double ratio = (double) size / (double) total;
                int percent = (int) (ratio * 100);

                progress.setValue(percent);
            }
        }

        if (event.getType() == 5) {
            if (progress.isCancelled()) {
                event.getTask().requestStop();
            } else {
                // The file index is zero-based, so the first of three files shows as 1 of 3.
                String message =
                        Localizer.getInstance().format("publish.uploadingFile",
                                new Object[]{
                                        new Integer(event.getFileIndex() +
                                                1),
                                        new Integer(event.getFileCount())
                                });

                progress.setMessage(message);
            }
        }

        if (event.getType() == 9) {
            progress.setValue(100);
            progress.setMessage(PublishManager.getFourthLabel());
            progress.finish(Boolean.TRUE);

            // A new, empty info object is sent as the type 4 payload.
            QPublishedViewletInfo info = new QPublishedViewletInfo();

            PublishManager.getInstance()
                    .notifyListeners(new PublishEvent(
                            PublishManager.getInstance(),
                            4,
                            info));
        }

        if (event.getType() == 0) {
            // A null result closes the monitor on failure, where success passes Boolean.TRUE.
            progress.finish(null);

            PublishManager.getInstance().notifyListeners(new PublishEvent(
                    PublishManager.getInstance(),
                    5,
                    event.getError()));
        }

    }

    private QPublishedViewletInfo viewletInfo;
    private ProgressMonitor progress;
    private Exception error;

    // Decodes an encoded string literal with a repeating XOR key.
    private static String decodeString(String str) {
        char[] data = str.toCharArray();

        int length = data.length;
        // Each character is XORed with the key character at the same index modulo the key length.
        for (int i = 0; i < length; i++)
            data[i] ^= AUTH.charAt(i % AUTH.length());

        return new String(data);
    }

    private static final String AUTH = "a/jv\022";

}
