package ilog.views.maps.format.oracle;

import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.tiling.IlvTileCache;
import ilog.views.tiling.IlvTiledLayer;
import ilog.views.tiling.TileListener;

import java.lang.reflect.Constructor;
import java.sql.SQLException;

/**
 * A tiled layer showing an Oracle Spatial layer. It registers the tile
 * listener that groups the tile requests of its loader into queries.
 */
public class IlvSDOLayer extends IlvTiledLayer {
    private IlvFeatureRenderer featureRenderer = new IlvDefaultFeatureRenderer();

    /** Creates a layer loaded by <code>loader</code>, with the default cache. */
    public IlvSDOLayer(IlvSDOTileLoader loader) throws SQLException {
        this(loader, null);
    }

    /** Creates a layer loaded by <code>loader</code>, with the given cache. */
    public IlvSDOLayer(IlvSDOTileLoader loader, IlvTileCache cache) throws SQLException {
        super(loader.getTileOrigin(), cache, REGULAR_TILING);
        setTileLoader(loader);
        getTileController().addTileListener(createTileListener(loader));
    }

    // The listener of the object model is package-private in objectmodel.
    private static TileListener createTileListener(IlvSDOTileLoader loader) throws SQLException {
        if (loader instanceof IlvDefaultSDOTileLoader)
            return new _SDOTileListener((IlvDefaultSDOTileLoader) loader);
        try {
            Class lc = Class.forName("ilog.views.maps.format.oracle.objectmodel._8iTileListener");
            Class loaderClass = Class.forName(
                "ilog.views.maps.format.oracle.objectmodel.IlvDefaultObjectSDOTileLoader");
            Constructor c = lc.getConstructor(loaderClass);
            c.setAccessible(true);
            return (TileListener) c.newInstance(loader);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getTargetException();
            throw t instanceof SQLException ? (SQLException) t : new SQLException(t);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unsupported loader " + loader.getClass(), e);
        }
    }

    /** Returns the renderer that makes the graphics of the features. */
    public IlvFeatureRenderer getFeatureRenderer() {
        return featureRenderer;
    }

    /** Sets the renderer that makes the graphics of the features. */
    public void setFeatureRenderer(IlvFeatureRenderer renderer) {
        featureRenderer = renderer;
    }
}
