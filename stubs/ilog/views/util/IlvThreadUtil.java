/*
 * Stand-in for the framework class ilog.views.util.IlvThreadUtil, which can't be had here.
 * Written from its callers in this project: waits for the Swing work queued so far.
 */
package ilog.views.util;

import javax.swing.SwingUtilities;

public class IlvThreadUtil {
    private IlvThreadUtil() {
    }

    /**
     * Waits until the runnables already queued with SwingUtilities.invokeLater have run (at once
     * on the event dispatch thread, which can't wait for itself).
     */
    public static void waitForInvokeLatersDone() {
        if (SwingUtilities.isEventDispatchThread())
            return;
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.lang.reflect.InvocationTargetException e) {
            // the empty runnable throws nothing
        }
    }
}
