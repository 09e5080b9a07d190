package ilog.views.maps.datasource;

import java.util.EventObject;

/**
 * The event a data source sends to its {@link DataSourceListener}s once it has
 * (re)loaded its graphics.
 */
public class DataSourceEvent extends EventObject {
    /**
     * Creates an event sent by <code>source</code>, the data source.
     */
    public DataSourceEvent(Object source) {
        super(source);
    }
}
