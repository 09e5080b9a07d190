package ilog.views.maps.raster.datasource;

import ilog.views.swing.IlvThreadedActivityMonitor;

/**
 * Where a long task (such as reading the files of a data source again) reports its progress: an
 * activity of a threaded activity monitor, with the message shown for it.
 */
public class IlvThreadMonitoringData {
    private final IlvThreadedActivityMonitor monitor;
    private final Object activity;
    private final String message;

    /**
     * Creates the data reporting to <code>monitor</code> the progress of <code>activity</code>,
     * shown with <code>message</code>.
     */
    public IlvThreadMonitoringData(IlvThreadedActivityMonitor monitor, Object activity,
                                   String message) {
        this.monitor = monitor;
        this.activity = activity;
        this.message = message;
    }

    /** Reports that the task is at <code>percent</code> (0 to 100; 100 ends it). */
    public void updateProgress(int percent) {
        monitor.updateActivityProgress(activity, percent, message);
    }
}
