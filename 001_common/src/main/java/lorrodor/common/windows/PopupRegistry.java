package lorrodor.common.windows;

import java.awt.Window;

/**
 * Places the application's dialogs and popup windows on the screen.
 */
public final class PopupRegistry {

    private PopupRegistry() {
    }

    /**
     * Center the window on the screen.
     * @param window Window to place, already packed
     */
    public static void place(Window window) {
        window.setLocationRelativeTo(null);
    }
}
