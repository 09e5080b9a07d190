/*
 * Batches tile-load requests for an IlvDefaultSDOTileLoader. Each tile event of type 0 binds the
 * tile's SDO code into the next parameter of the loader's tile statement. A load runs when
 * tilesPerQuery codes are pending or when an adjustment ends. loader.loadAllowed stays false while
 * codes are being bound and is set true only around each load call.
 */
package ilog.views.maps.format.oracle;

import ilog.views.tiling.IlvTile;
import ilog.views.tiling.TileEvent;
import ilog.views.tiling.TileListener;

import java.sql.SQLException;

final class _SDOTileListener implements TileListener {
    private short pendingCount = 0;
    private IlvDefaultSDOTileLoader loader = null;
    private IlvTile lastTile = null;
    private long eventCount = 0;
    private boolean loading = false;
    private boolean suppressNext = false;

    public _SDOTileListener(IlvDefaultSDOTileLoader l) throws SQLException {
        loader = l;
    }

    public void tileChanged(TileEvent event) {

        // After an error has been reported on a tile, the next event is skipped once.
        if (suppressNext) {
            suppressNext = false;
            return;
        }
        try {
            // The first event of a batch turns loading off, prepares the tile statement on first
            // use and forgets the last tile. The loading flag keeps events that arrive during
            // load() from starting a batch or flushing one.
            if ((eventCount == 0) && (!loading)) {
                loader.loadAllowed = false;

                if (loader.tileStatement == null) {
                    loader.prepareTileStatement();
                }

                lastTile = null;
            }
            eventCount++;

            if ((event.isAdjustmentEnd()) && (!loading) && (eventCount > 0)) {
                // Clear the unused tile code parameters
                for (int i = pendingCount; i < loader.tilesPerQuery; i++) {
                    loader.tileStatement.setNull(i + 1, java.sql.Types.VARCHAR);
                }

                if (pendingCount == 0) {
                    loading = false;
                    return;
                }
                pendingCount = 0;
                if (lastTile != null) {
                    loader.loadAllowed = true;
                    loading = true;
                    loader.load(lastTile);
                    eventCount = 0;
                    loader.loadAllowed = false;
                    loading = false;
                }
                loader.loadAllowed = false;
                loading = false;
            }

            // A tile carried by the adjustment-end event itself joins the next batch, because the
            // flush above runs first.
            if (event.getType() == 0) {
                final IlvTile t = event.getTile();
                final String sdoCode = loader.getSDOCode(t);

                loader.tileStatement.setString(pendingCount + 1, sdoCode);
                pendingCount++;
                lastTile = t;
                if (pendingCount >= loader.tilesPerQuery) {
                    loader.loadAllowed = true;
                    loading = true;
                    loader.load(lastTile);
                    pendingCount = 0;
                    loader.loadAllowed = false;
                    loading = false;
                }
            }
        } catch (Exception e) {
            final IlvTile tile = event.getTile();
            if (tile != null) {
                suppressNext = true;
                tile.notifyError(e);
            }
        }
    }
}
