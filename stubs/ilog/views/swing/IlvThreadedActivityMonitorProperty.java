/*
 * Stand-in for the framework class ilog.views.swing.IlvThreadedActivityMonitorProperty, which
 * can't be had here. Written from its callers in this project: the named property holding
 * the activity monitor of a manager (not saved).
 */
package ilog.views.swing;

import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;

public class IlvThreadedActivityMonitorProperty extends IlvNamedProperty {
    /** The name of this property. */
    public static final String NAME = "__IlvThreadedActivityMonitorProperty";

    private final IlvThreadedActivityMonitor monitor;

    public IlvThreadedActivityMonitorProperty(IlvThreadedActivityMonitor monitor) {
        super(NAME);
        this.monitor = monitor;
    }

    public IlvThreadedActivityMonitor getThreadedActivityMonitor() {
        return monitor;
    }

    public IlvNamedProperty copy() {
        return new IlvThreadedActivityMonitorProperty(monitor);
    }

    public boolean isPersistent() {
        return false;
    }

    /** The monitor of <code>manager</code>, created and attached on first use. */
    public static IlvThreadedActivityMonitor GetThreadedActivityMonitor(IlvManager manager) {
        if (manager == null)
            return new IlvThreadedActivityMonitor();
        IlvThreadedActivityMonitorProperty p =
            (IlvThreadedActivityMonitorProperty) manager.getNamedProperty(NAME);
        if (p == null) {
            p = new IlvThreadedActivityMonitorProperty(new IlvThreadedActivityMonitor());
            manager.setNamedProperty(p);
        }
        return p.getThreadedActivityMonitor();
    }
}
