package ilog.views.maps.raster;

import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.maps.IlvMapFreeTile;
import ilog.views.tiling.IlvDefaultTileCache;
import ilog.views.tiling.IlvThreadedTileLoader;
import ilog.views.tiling.IlvTileCache;
import ilog.views.tiling.IlvTileController;
import ilog.views.tiling.IlvTileLockFilter;
import ilog.views.tiling.IlvTiledLayer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Converts a raster image reader into a list of tiled layers. The zoom levels
 * of the images are 'grouped' to minimize the number of tiled layers created as
 * well as minimizing the number of tiles created in these layers.
 */
public class IlvRasterSplitter {

    private IlvTileCache tileCache;

    /**
     * Constructs a splitter that will use the given tile cache with the tiled
     * layers that it creates.
     * @param cache The cache to use with the tiled layers, or null for the
     *              default cache.
     */
    public IlvRasterSplitter(IlvTileCache cache) {
        // A null cache falls back to the shared default cache.
        if (cache != null) {
            tileCache = cache;
        } else {
            tileCache = IlvDefaultTileCache.GetDefaultCache();
        }
    }

    /**
     * Creates the layers for the given reader. The zoomLevelFactor is the
     * factor between zoom levels.
     */
    public Collection createTiledLayers(IlvRasterAbstractReader reader,
                                        int maxNbLayer, int zoomLevelFactor,
                                        IlvTiledLayer[] layers,
                                        boolean createImagePyramid) {
        return createTiledLayers(
            reader,
            maxNbLayer,
            zoomLevelFactor,
            layers,
            createImagePyramid,
            true);
    }

    /**
     * Creates the layers for the given reader. The zoomLevelFactor is the
     * factor between zoom levels.
     */
    public Collection createTiledLayers(
        IlvRasterAbstractReader reader,
        int maxNbLayer,
        int zoomLevelFactor,
        IlvTiledLayer[] layers,
        boolean createImagePyramid,
        boolean useThreadedLoader) {
        int nbImage = reader.getImageCount();
        ArrayList returned = new ArrayList();
        // -1 means no limit on the number of layers.
        if (maxNbLayer == -1) {
            maxNbLayer = Integer.MAX_VALUE;
        }
        int[] max_nb_layers_per_image = new int[nbImage];

        // compute the max number of layers needed by each image
        // it is the min of the number of zoom levels needed on width and
        // height.
        int nbLayers = 0;
        for (int i = 0; i < nbImage; i++) {
            int tileWidth =
                reader.getRasterProperties(i).getTileWidth();
            int tileHeight =
                reader.getRasterProperties(i).getTileHeight();
            // Integer division before widening, so only whole tiles count here: 1000 columns with
            // 256-pixel tiles gives 3. The layout loop below divides in double.
            double nbLayersForWidth =
                reader.getRasterProperties(i).getNumColumns()
                        / tileWidth;
            double nbLayersForHeight =
                reader.getRasterProperties(i).getNumLines()
                        / tileHeight;
            if (nbLayersForWidth == 0) {
                nbLayersForWidth = 1;
            }
            if (nbLayersForHeight == 0) {
                nbLayersForHeight = 1;
            }
            // Levels needed = ceil(log base factor of tile count) + 1, the smaller over width and
            // height, capped at maxNbLayer. With 3 tiles and factor 2, ceil(1.58) + 1 = 3. A
            // single tile gives 1 level.
            max_nb_layers_per_image[i] =
                Math
                    .min(Math.min(
                        (int) Math.ceil(Math.log(nbLayersForHeight)
                                        / Math.log(zoomLevelFactor))
                                + 1,
                        (int) Math.ceil(Math.log(nbLayersForWidth)
                                        / Math.log(zoomLevelFactor))
                                + 1),
                            maxNbLayer);
            if (max_nb_layers_per_image[i] > nbLayers) {
                nbLayers = max_nb_layers_per_image[i];
            }
        }
        // Uses the deepest pyramid of all images, so every image's levels fit in the array.
        nbLayers = Math.min(nbLayers, maxNbLayer);
        
        IlvMultiTileLoader multiTileLoader = new IlvMultiTileLoader(); 
        // One loader is shared by every layer. multiTileLoader sends each tile to the image loader
        // registered for it below.
        IlvThreadedTileLoader threadLoader =
            new IlvThreadedTileLoader(multiTileLoader, useThreadedLoader);
        threadLoader
            .setEnqueuePolicy(IlvThreadedTileLoader.REPLACE_OPPOSITE_TASK);
        threadLoader
            .setThreadPriority(Thread.MIN_PRIORITY);

        // A caller array is reused only if it holds enough layers. Otherwise a new array is used,
        // and the caller's layers are neither changed nor returned.
        if (layers == null || layers.length < nbLayers) {
            layers = new IlvTiledLayer[nbLayers];
        } else {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    layers[i].setTileLoader(threadLoader);
                }
            }
        }

        for (int j = 0; j < nbImage; j++) {
            // j is the image here, i is the layer for the given image. The
            // layer pyramid is independent from one image to
            // another, so some layers may contain the tiles of several images.
            IlvRasterProperties rp =
                reader.getRasterProperties(j);
            int tileWidth = rp.getTileWidth();
            int tileHeight = rp.getTileHeight();
            double nbLayersForWidth =
                rp.getNumColumns() / (double) tileWidth;
            double nbLayersForHeight =
                rp.getNumLines() / (double) tileHeight;
            double lastMax = -1;
            double lastMin;
            double maxZoomLevelFactor = 1;
            // if there is only one layer needed then this is also the
            // last and need to be set as the last one.
            int max_nb_layers = Math.min(max_nb_layers_per_image[j],
                    nbLayers);
            // Goes from the coarsest layer (highest index, fewest tiles) to the finest. Each
            // layer's upper zoom limit becomes the next layer's lower limit.
            for (int i = max_nb_layers - 1; i >= 0; i--) {
                int width = tileWidth;
                int height = tileHeight;
                // Tile count at level i is the full-resolution count divided by factor^i, rounded.
                int nRow =
                    (int) Math.round(nbLayersForHeight
                            / Math.pow(zoomLevelFactor, Math.min(i,
                                max_nb_layers - 1)));
                int nCol =
                    (int) Math.round(nbLayersForWidth
                            / Math.pow(zoomLevelFactor, Math.min(i,
                                max_nb_layers - 1)));
                // Rounding can give 0 at coarse levels; each layer needs at least one tile.
                if (nCol == 0) {
                    nCol = 1;
                }
                if (nRow == 0) {
                    nRow = 1;
                }
                boolean isNew = false;
                IlvTiledLayer currentLayer = null;
                if (layers[i] == null) {
                    isNew = true;
                    layers[i] =
                        new IlvTiledLayer(
                            new IlvRect(),
                            tileCache,
                            1);
                    layers[i].setTileLoader(threadLoader);
                }
                currentLayer = layers[i];
                Rectangle2D.Double mapBounds =
                    reader.getImageBounds(j);
                Point2D.Double upperLeft = new Point2D.Double();
                Point2D.Double lowerRight = new Point2D.Double();
                double tileMapWidth =
                    mapBounds.getWidth() / nCol;
                double tileMapHeight =
                    mapBounds.getHeight() / nRow;
                double mapRatio = tileMapWidth / tileMapHeight;
                // Map aspect of a tile that holds width x height pixels. The tile grid is refined
                // until map tiles have that same aspect.
                double pixelRatio = width * Math.abs(rp.getHorizontalPixelDensity())
                        / (height * Math.abs(rp.getVerticalPixelDensity()));
                // The adjusted count is multiplied by a ratio of at least 1, so nRow and nCol only
                // grow and stay at least 1. Example: mapRatio 1 and pixelRatio 2 double nRow.
                if (mapRatio <= pixelRatio) {
                    // map is higher than raster.
                    // don't change nCol, update nRow.
                    nRow = (int) Math.round(nRow * pixelRatio / mapRatio);
                    tileMapHeight = mapBounds.getHeight() / nRow;
                } else {
                    // map is wider than raster
                    // don't change nRow, update nCol
                    nCol = (int) Math.round(nCol * mapRatio / pixelRatio);
                    tileMapWidth = mapBounds.getWidth() / nCol;
                }
                for (int k = 0; k < nRow; k++) {
                    for (int l = 0; l < nCol; l++) {
                        double x1 = mapBounds.getX() + l * tileMapWidth;
                        double y1 = mapBounds.getY() + k * tileMapHeight;
                        double x2 = mapBounds.getX() + (l + 1) * tileMapWidth;
                        double y2 = mapBounds.getY() + (k + 1) * tileMapHeight;
                        upperLeft.setLocation(x1, y1);
                        lowerRight.setLocation(x2, y2);
                        IlvMapFreeTile tile =
                            new IlvMapFreeTile(upperLeft, lowerRight, currentLayer
                                    .getTileController());
                        // An image pyramid is asked for only when loading the coarsest layer of
                        // this image.
                        multiTileLoader.addLoader(
                            reader.getTileLoader(j, createImagePyramid
                                    && i == max_nb_layers - 1),
                            tile);
                        currentLayer.getTileController().addTile(tile);
                    }
                }

                // The coarsest layer has no lower zoom bound (-1) and the finest (i == 0) has no
                // upper bound, so together the ranges cover all zoom factors.
                if (i == max_nb_layers - 1) {
                    lastMin = -1;
                } else {
                    lastMin = lastMax;
                }
                if (i == 0) {
                    lastMax = -1;
                } else {
                    // The zoom factor at which one tile's pixels fill its map width. Width 256
                    // over a 512-unit tile gives 0.5, so this layer shows below 0.5 and the next
                    // finer one from 0.5.
                    lastMax = maxZoomLevelFactor * width / tileMapWidth;
                }
                // Zoom limits are attached only to layers created here. A layer made for an
                // earlier image keeps that image's limits.
                if (isNew) {
                    final double min = lastMin;
                    final double max = lastMax;
                    final IlvTileController masterController =
                        currentLayer.getTileController();
                    // With a single layer no filter is set, so it shows at every zoom.
                    if (max_nb_layers > 1) {
                        masterController
                            .setLockFilter(new IlvTileLockFilter() {
                                public boolean isLockAllowed(
                                    IlvTileController tileController1,
                                    IlvManagerView manager) {
                                    boolean b = false;
                                    // Only this layer's own controller may lock its tiles, and
                                    // only within (min, max).
                                    if (masterController == tileController1) {
                                        b =
                                            (manager
                                                .getTransformer()
                                                .zoomFactor() > min || min == -1)
                                                    && (manager
                                                        .getTransformer()
                                                        .zoomFactor() < max
                                                            || max == -1);
                                    }
                                    return b;
                                }

                                @Override
                                public boolean isPersistent() {
                                    return false;
                                }
                            });
                    }
                    // Each new layer is added once even when later images put tiles into it,
                    // because isNew is true only when the layer is created.
                    returned.add(currentLayer);
                }
            }
        }
        return returned;
    }
}
