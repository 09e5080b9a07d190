/*
 * Loads raster tiles as icons drawn at a subsampling level, the pixel step of the image, and
 * refines that level as views zoom in. The constructors start the level at tileSize/8. On a tile's
 * first load, `load` lowers the level from the zoom of every manager view, builds the icon and
 * keeps the tile in `subsampledTile` while the level is above 1. Each icon's `draw` override
 * recomputes the level from its on-screen box; when that level is finer, it queues itself in
 * `subsampledIcons` and reloads the tile, and `load` then removes the queued icons. `subsampling`,
 * `subsampledTile` and `subsampledIcons` are shared by every tile this loader handles.
 */
package ilog.views.maps.raster;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvIcon;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapInputStream;
import ilog.views.maps.raster.datasource.IlvRasterStyle;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.tiling.IlvFreeTile;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTileLoader;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IlvRasterSubsamplingLoader extends IlvRasterTileLoader {
  /**
   * Used by computeSubsampling as tileSize * factor / on-screen size, so a larger factor gives
   * finer images; the setter keeps it at 1 or more.
   */
  static private double subsamplingFactor = 1.6;

  public static double getImageSubsamplingFactor() {
    return subsamplingFactor;
  }

  public static void setImageSubsamplingFactor(double factor) {
    if (factor < 1)
      factor = 1;
    subsamplingFactor = factor;
  }
  /**
   * The last tile loaded with a level above 1; icons reload it when they need finer detail, and it
   * is null once a load reaches full resolution.
   */
  IlvTile subsampledTile;
  /**
   * Icons waiting to be replaced by a reload; draw also checks this list so an icon requests at
   * most one reload until the list is cleared.
   */
  Vector subsampledIcons = new Vector();
  int tileSize;
  /**
   * Current level shared by all tiles of this loader; with a tileSize of 256 it starts at 32.
   */
  int subsampling;

  public IlvRasterSubsamplingLoader(IlvRasterProperties rasterProperties,
                                    IlvRasterMappedBuffer rasterMappedBuffer,
                                    IlvCoordinateTransformation transformation,
                                    int tileSize) {
    super(rasterProperties, rasterMappedBuffer, transformation);
    this.tileSize = tileSize;
    subsampling = tileSize / 8;
  }

  /**
   * Reads the tileSize that write stores; when the map stream is generating an image, loading
   * becomes synchronous so images are complete before load returns.
   */
  public IlvRasterSubsamplingLoader(IlvInputStream input)
      throws IlvReadFileException {
    super(input);
    tileSize = input.readInt("tileSize");
    subsampling = tileSize / 8;
    if (input instanceof IlvMapInputStream) {
      Boolean imgGen = ((IlvMapInputStream)input).isGeneratingImage();
      if (imgGen != null && imgGen) {
        setSynchronous(true);
      }
    }
  }

  @Override
  public void write(IlvOutputStream output) throws IOException {
    super.write(output);
    output.write("tileSize", tileSize);
  }

  @Override
  public void release(IlvTile tile) {
    removeSubsampledIcons(tile);
    super.release(tile);
    // Reset after a release so the next tile loads coarse again.
    subsampling = tileSize / 8;
  }

  @Override
  public void load(final IlvTile tile) throws Exception {
    boolean isCadrg = false;
    // Only when callJITLoaderIfNecessary returns true is the loader class name checked; isCadrg
    // later makes the icon's style take the raster color model.
    if (getRasterMappedBuffer().callJITLoaderIfNecessary(getRasterProperties(),
                                      !isLoadRetryingOnOutOfMemory())) {
      isCadrg = getRasterMappedBuffer().getLoader().getClass().getName().
                                            indexOf("CADRG") > 0;
    }

    int val = -1;
    IlvRasterIcon i = (IlvRasterIcon)tile.getObject(tile);
    // The tile already holds an icon at the current level, so there is nothing to reload.
    if (i != null && i.getSubsampling() == subsampling)
      return;

    // Corners come from a free tile's bounding points, or else from the box as sw = (x, y) and ne
    // = (x + width, y + height).
    Point2D.Double sw;
    Point2D.Double ne;
    if (tile instanceof IlvFreeTile) {
      IlvFreeTile ftile = (IlvFreeTile)tile;
      sw = new Point2D.Double();
      ne = new Point2D.Double();
      ftile.boundingPoints(sw, ne);
    } else {
      IlvRect box = new IlvRect();
      tile.boundingBox(box);
      sw = new Point2D.Double(box.x, box.y);
      ne = new Point2D.Double(box.x+box.width, box.y+box.height) ;
    }

    // On a first load, the level is taken as four times what a view needs. With a subsampling of
    // 32, a view needing 4 gives 16 < 32, so the level becomes 16.
    if (i == null) {
      // Computing the subsampling factor taking into account the max zoom of
      // all views
      IlvManager manager = tile.getController().getManager();
      if (manager != null) {
        Enumeration views = manager.getViews();
        while (views.hasMoreElements()) {
          Object v = views.nextElement();
          if (v instanceof IlvManagerView) {
            IlvManagerView iv = (IlvManagerView)v;
            IlvRect box = new IlvRect();
            tile.boundingBox(box);
            iv.getTransformer().apply(box);
            int subsampling_ = computeSubsampling(box);
            // Over several views the smallest result wins, and the level is only ever lowered
            // here.
            if (subsampling_ * 4 < subsampling)
              subsampling = subsampling_ * 4;
          }
        }
      }
    }
    
    i = makeIcon(subsampling, sw, ne);
    setupIcon(i);
    
    // At level 1 no finer image exists, so no icon will ask for a reload.
    if (subsampling > 1)
      subsampledTile = tile;
    else subsampledTile = null;
    i.updateImage();
    // In synchronous mode a MediaTracker on an empty component blocks until the image has loaded,
    // keyed by the icon's hash code.
    if(isSynchronous()){
      Image img = i.getImage();
      if (mediaTracker2 == null) {
        mediaTracker2 = new MediaTracker(new Component() {});
      }
      int id = i.hashCode();
      mediaTracker2.addImage(img, id);
      try {
        mediaTracker2.waitForID(id);
      } catch (InterruptedException ex) {
        System.err.println(ex);
        Thread.currentThread().interrupt();
      }
      mediaTracker2.removeImage(img);
    }
    // The new icon is added to the tile before the replaced icons are removed below.
    tile.addObject(i, tile);
    if (isCadrg && i.getStyle() instanceof IlvRasterStyle) {
      IlvRasterStyle style = (IlvRasterStyle)i.getStyle();
      if (getRasterProperties() != null && getRasterProperties().getColorModel() != null)
        style.setColorModel(getRasterProperties().getColorModel().getColorModel());
    }

    removeSubsampledIcons(tile);
    try {
      // Any failure while marking the icon as not movable is ignored.
      tile.getController().getManager().setMovable(i, false);
    } catch (Exception e) {
    }
    
    // rasterTileLoaded fires only once per loader instance, on the first load that gets this far.
    if(!loadedNotified){
      loadedNotified = true;
      rasterTileLoaded(tile);
    }
  }

  private transient boolean loadedNotified;

  /**
   * Copies and clears the list under its lock, then removes the icons from the manager outside the
   * lock, ignoring per-object errors; with no manager the list is still cleared.
   */
  private void removeSubsampledIcons(IlvTile tile) {
    Vector v;
    synchronized (subsampledIcons) {
      v = new Vector();
      v.addAll(subsampledIcons);
      subsampledIcons.clear();
    }
    IlvManager manager = tile.getController().getManager();
    if (manager != null)
      while (v.size() > 0) {
        try {
          manager.removeObject((IlvGraphic)v.remove(0), false);
        } catch (Exception e) {
        }
      }
  }

  /**
   * Example with tileSize 256 and factor 1.6: a 100x60 box gives 100, then 409.6/100 = 4; below a
   * level of 32, 4 stays 4 as a power of two. A 300-pixel box gives 1. An empty box gives
   * tileSize/8.
   */
  int computeSubsampling(IlvRect box) {
    int res = (int)Math.max(box.width+0.5, box.height+0.5);
    if (res == 0)
      return tileSize / 8;
    res = (int)(tileSize * getImageSubsamplingFactor() / res);
    if (res < 1)
      res = 1;

    if (res < subsampling && res > 1) {
      // Rounds down to a power of two, e.g. 6 becomes 4; results at or above the current level are
      // returned unrounded.
      res = (int)Math.pow(2, (int)(Math.log(res) / Math.log(2)));
    }
    return res;
  }

  private MediaTracker mediaTracker2;

  @Override
  protected IlvRasterIcon makeIcon(int subsampling, final Point2D.Double sw,
                                   final Point2D.Double ne) {
    // Each icon checks its own drawn size and may trigger a finer reload of the subsampled tile
    // before painting.
    return new IlvRasterIcon(this, subsampling, sw, ne) {
      @Override
      public void draw(Graphics g, IlvTransformer t) {
        if ((!subsampledIcons.contains(this)) && subsampledTile != null) {
          IlvRect box = boundingBox(t);
          int subs = computeSubsampling(box);
          // Only a finer level triggers a reload; the shared level is lowered first so that load's
          // early-return check sees the new value.
          if (subs < IlvRasterSubsamplingLoader.this.subsampling) {
            IlvRasterSubsamplingLoader.this.subsampling = subs;
            IlvTileLoader loader = subsampledTile.getController().getTileLoader();
            if (loader != null) {
              try {
                subsampledIcons.add(this);
                // The reload goes through the controller's tile loader; its load removes this
                // icon, which is now queued in subsampledIcons.
                loader.load(subsampledTile);
                // In synchronous mode this icon is also switched to the new level and waits on its
                // image, using the fixed id 0.
                if (IlvRasterSubsamplingLoader.this.isSynchronous()) {
                  setSubsampling(subs);
                  updateImage();
                  Image img = getImage();
                  if (mediaTracker2 == null) {
                    mediaTracker2 = new MediaTracker(new Component() {});
                  }
                  mediaTracker2.addImage(img, 0);
                  try {
                    mediaTracker2.waitForID(0);
                  } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                  }
                  mediaTracker2.removeImage(img);
                }
              } catch (Exception e) {
                e.printStackTrace();
                Logger.getLogger("ilog.views.maps", "ilog.views.maps.messages").log(Level.INFO, "RasterTileLoader.ExceptionInLoader", new Object[] {e});
              }
            }
          }
        }

        // The current image is painted whether or not a reload was started.
        super.draw(g, t);
      }
    };
  }
};
