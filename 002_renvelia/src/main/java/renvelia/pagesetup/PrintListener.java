/*
 * A callback run before each sheet is drawn, with a context that can cancel the job.
 */
package renvelia.pagesetup;

import java.util.EventListener;

public interface PrintListener extends EventListener {
    void onPage(PrintContext context);
}
