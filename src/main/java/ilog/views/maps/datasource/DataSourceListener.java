package ilog.views.maps.datasource;

import java.util.EventListener;

/**
 * Listens to the loads of an {@link IlvMapDataSource}.
 */
public interface DataSourceListener extends EventListener {
    /**
     * Called when the data source has (re)loaded its graphics.
     */
    void dataSourceChanged(DataSourceEvent event);
}
