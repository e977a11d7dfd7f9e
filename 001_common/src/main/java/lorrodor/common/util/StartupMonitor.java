package lorrodor.common.util;

import java.lang.management.ManagementFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Notes the end of the application's start and logs how long the start took.
 */
public final class StartupMonitor {

    private static final Logger log = LogManager.getLogger(StartupMonitor.class);

    private StartupMonitor() {
    }

    /**
     * Called once the main window is shown and the start is complete.
     */
    public static void finish() {
        log.info("Startup finished in " + (System.currentTimeMillis() - ManagementFactory.getRuntimeMXBean().getStartTime()) + " ms");
    }
}
