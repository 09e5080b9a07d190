/*
 * Collects tile events into batches and loads the features for each batch with one prepared query.
 * Each tile of type 0 has its bounds converted, optionally clamped, and bound as four parameters
 * in its slot of the loader's statement. When the number of bound tiles reaches the loader's
 * tileGroupingCount, or an adjustment ends with tiles still queued, it calls load on the loader.
 * While load runs, the loader's ready flag is true. Errors are reported on the event's tile, and
 * the event that follows is skipped.
 */
package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.IlvRect;
import ilog.views.maps.IlvGeoreferencedTile;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.TileEvent;
import ilog.views.tiling.TileListener;

import java.sql.SQLException;

final class _8iTileListener
  implements TileListener
{
  /**
   * Count of tiles bound in the current batch, which is also the next free slot; slot i takes
   * parameters 4*i+1 to 4*i+4.
   */
  private short tileIndex = 0;

  private final IlvDefaultObjectSDOTileLoader loader;

  private IlvTile lastTile = null;

  /**
   * Events seen since the last adjustment-end load; zero while not loading marks the start of a
   * new round.
   */
  private long eventCount = 0L;

  /**
   * True while loader.load runs; it holds off the round reset and the adjustment-end flush.
   */
  private boolean loading = false;

  private double minX = 0.0D;

  private double maxY = 0.0D;

  private double maxX = 0.0D;

  private double minY = 0.0D;

  private final IlvRect tileBounds = new IlvRect();

  /**
   * Set after an error is reported so the event that follows is dropped.
   */
  private boolean ignoreNextEvent = false;

  /**
   * Extent from the first two dimension elements of the layer metadata; used only to clamp bounds
   * when clipping is on.
   */
  private double xLower = 0.0D;

  private double yLower = 0.0D;

  private double xUpper = 0.0D;

  private double yUpper = 0.0D;

  private boolean dimensionsPending = false;

  private boolean clipping = false;

  public _8iTileListener(IlvDefaultObjectSDOTileLoader loader)
    throws SQLException
  {
    this.loader = loader;
    // Without metadata yet, the extent is read on the first event that finds it.
    if (this.loader.layerMetaData != null) {
      IlvObjectSDODimElement[] dimElements = this.loader.layerMetaData.getDimElements();
      this.xLower = dimElements[0].getLowerBound();
      this.xUpper = dimElements[0].getUpperBound();
      this.yLower = dimElements[1].getLowerBound();
      this.yUpper = dimElements[1].getUpperBound();
    } else {
      this.dimensionsPending = true;
    }
  }

  public void tileChanged(TileEvent event) {
    if (this.ignoreNextEvent) {
      this.ignoreNextEvent = false;
      return;
    }
    if ((this.dimensionsPending) && (this.loader.layerMetaData != null)) {
      IlvObjectSDODimElement[] dimElements = this.loader.layerMetaData.getDimElements();
      this.xLower = dimElements[0].getLowerBound();
      this.xUpper = dimElements[0].getUpperBound();
      this.yLower = dimElements[1].getLowerBound();
      this.yUpper = dimElements[1].getUpperBound();
      this.dimensionsPending = false;
    }
    try
    {
      // A new round clears ready, builds the query if none exists yet, and forgets the previous
      // tile.
      if ((this.eventCount == 0L) && (!this.loading))
      {
        this.loader.ready = false;
        if (this.loader.statement == null) {
          this.loader.buildSelectQuery();
        }
        this.lastTile = null;
      }
      this.eventCount += 1L;
      // For example, with tileGroupingCount 3 and two tiles queued, slot 2 (parameters 9 to 12) is
      // zeroed and then load runs.
      if ((event.isAdjustmentEnd()) && (!this.loading) && (this.eventCount > 0L))
      {
        // Clear the bound parameters of the unused tile slots (four per tile).
        for (int i = this.tileIndex; i < this.loader.tileGroupingCount; i++) {
          this.loader.statement.setDouble(4 * i + 1, 0.0D);
          this.loader.statement.setDouble(4 * i + 2, 0.0D);
          this.loader.statement.setDouble(4 * i + 3, 0.0D);
          this.loader.statement.setDouble(4 * i + 4, 0.0D);
        }
        // No tiles queued, so there is nothing to load.
        if (this.tileIndex == 0) {
          this.loading = false;
          return;
        }
        this.tileIndex = 0;
        if (this.lastTile != null) {
          this.loader.ready = true;
          this.loading = true;
          try {
            this.loader.load(this.lastTile);
          } finally {
            if (this.loader.clippingRequest) {
              this.loader.clipRects.clear();
              this.loader.clipBounds.reshape(0.0F, 0.0F, 0.0F, 0.0F);
            }
            // eventCount is reset only here, so a new round starts after a flush at adjustment
            // end.
            this.eventCount = 0L;
            this.loader.ready = false;
            this.loading = false;
          }
        }
        this.loader.ready = false;
        this.loading = false;
      }

      if (event.getType() == 0) {
        IlvTile tile = event.getTile();
        IlvRect rect = new IlvRect();
        if ((tile instanceof IlvGeoreferencedTile)) {
          ((IlvGeoreferencedTile)tile).getGeoreferencedBounds(rect);
          Long srid = this.loader.getLayerMetaData().getSRID();
          Object coordinateSystem;
          if (srid != null)
            coordinateSystem = IlvObjectSDOUtil.getCS(srid);
          else
            coordinateSystem = this.loader.getDefaultCoordinateSystem();
          // Georeferenced bounds are treated as radians and bound as degrees.
          this.minX = Math.toDegrees(rect.getMinX());
          this.maxY = Math.toDegrees(rect.getMaxY());
          this.maxX = Math.toDegrees(rect.getMaxX());
          this.minY = Math.toDegrees(rect.getMinY());
        }
        else {
          tile.boundingBox(rect);
          this.minX = rect.getMinX();
          // The y range is negated and swapped, so y from 10 to 30 becomes minY -30 and maxY -10.
          this.maxY = (-rect.getMinY());
          this.maxX = rect.getMaxX();
          this.minY = (-rect.getMaxY());
        }
        if (this.clipping) {
          // An out-of-range coordinate is moved just inside the extent, by 1e-13.
          if ((this.minX < this.xLower) || (this.minX > this.xUpper)) {
            this.minX = (this.xLower + 1.0E-013D);
          }
          if ((this.maxX < this.xLower) || (this.maxX > this.xUpper)) {
            this.maxX = (this.xUpper - 1.0E-013D);
          }
          if ((this.maxY < this.yLower) || (this.maxY > this.yUpper)) {
            this.maxY = (this.yUpper - 1.0E-013D);
          }
          if ((this.minY < this.yLower) || (this.minY > this.yUpper)) {
            this.minY = (this.yLower + 1.0E-013D);
          }
        }
        // Each slot is bound in the order minX, maxY, maxX, minY.
        this.loader.statement.setDouble(4 * this.tileIndex + 1, this.minX);
        this.loader.statement.setDouble(4 * this.tileIndex + 2, this.maxY);
        this.loader.statement.setDouble(4 * this.tileIndex + 3, this.maxX);
        this.loader.statement.setDouble(4 * this.tileIndex + 4, this.minY);
        this.tileIndex = (short)(this.tileIndex + 1);
        this.lastTile = tile;
        // The tile's view bounds are kept so that the loaded features can be clipped to them.
        if (this.loader.clippingRequest) {
          tile.boundingBox(this.tileBounds);
          this.loader.clipRects.add(this.tileBounds.clone());
          this.loader.clipBounds.add(this.tileBounds);
        }
        // A full batch loads at once, and the finally block resets the batch even if load throws.
        if (this.tileIndex == this.loader.tileGroupingCount) {
          this.loader.ready = true;
          this.loading = true;
          try {
            this.loader.load(this.lastTile);
          } finally {
            if (this.loader.clippingRequest) {
              this.loader.clipRects.clear();
              this.loader.clipBounds.reshape(0.0F, 0.0F, 0.0F, 0.0F);
            }
            this.tileIndex = 0;
            this.loader.ready = false;
            this.loading = false;
          }
        }
      }
    }
    catch (Exception e) {
      // The error is reported on the event's tile, if there is one.
      IlvTile errorTile = event.getTile();
      if (errorTile != null) {
        this.ignoreNextEvent = true;
        errorTile.notifyError(e);
      }
    }
  }
}
