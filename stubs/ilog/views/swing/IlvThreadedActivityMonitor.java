/*
 * Stand-in for the framework class ilog.views.swing.IlvThreadedActivityMonitor, which can't be
 * had here. Written from its callers in this project: collects the progress that long tasks
 * (such as saving a map) report, one entry per task source.
 */
package ilog.views.swing;

import java.util.LinkedHashMap;
import java.util.Map;

public class IlvThreadedActivityMonitor {
    private final Map<Object, Object[]> activities = new LinkedHashMap<Object, Object[]>();

    /**
     * Records that the activity of <code>source</code> is at <code>percent</code> (0 to 100)
     * with the given message; 100 ends the activity.
     */
    public synchronized void updateActivityProgress(Object source, int percent, String message) {
        if (percent >= 100)
            activities.remove(source);
        else
            activities.put(source, new Object[] { percent, message });
    }
}
