/*
 * Stand-in for the framework class ilog.views.util.swing.IlvSwingUtil, which can't be had here.
 * Written from its callers in this project: Swing thread helpers.
 */
package ilog.views.util.swing;

import javax.swing.SwingUtilities;

public class IlvSwingUtil {
    private IlvSwingUtil() {
    }

    /** Whether the current thread is the event dispatch thread. */
    public static boolean isDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }
}
