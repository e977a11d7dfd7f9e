/*
 * Callback that receives ProgressEvent updates; ExportController registers one on PageSaveTask.
 */
package renvelia.dialog;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
    void onChange(ProgressEvent progressEvent);
}
