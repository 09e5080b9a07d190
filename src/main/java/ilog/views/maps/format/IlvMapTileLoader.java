package ilog.views.maps.format;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvLookAheadFeatureIterator;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTileLoader;

import java.io.IOException;

/**
 * A tile loader reading map features: for each tile, the subclass gives an
 * iterator on the features of the tile, and each feature is rendered, in the
 * coordinate system of the manager, into a graphic added to the tile.
 */
public abstract class IlvMapTileLoader implements IlvTileLoader, IlvPersistentObject {

    /**
     * Creates a loader.
     */
    public IlvMapTileLoader() {
    }

    /**
     * Reads a loader written by {@link #write}.
     */
    public IlvMapTileLoader(IlvInputStream stream) throws IlvReadFileException {
    }

    /**
     * Writes the fields of this loader; there are none at this level.
     */
    public void write(IlvOutputStream stream) throws IOException {
    }

    /**
     * Returns the features of <code>tile</code>, or null when it has none.
     */
    public abstract IlvMapFeatureIterator getFeatureIterator(IlvTile tile) throws Exception;

    /**
     * Returns the renderer making the graphics of the features.
     */
    public IlvFeatureRenderer getDefaultFeatureRenderer() {
        return new IlvDefaultFeatureRenderer();
    }

    /**
     * Renders the features of <code>tile</code>, with their attributes, into
     * graphics added to it, then reports the tile complete. A feature that can't
     * be brought into the coordinate system of the manager is skipped. When the
     * iterator can look ahead, graphics are added under their feature id, and a
     * feature whose id the tile already finds is not read again.
     */
    public void load(IlvTile tile) throws Exception {
        IlvMapFeatureIterator it = getFeatureIterator(tile);
        if (it != null) {
            try {
                IlvManager manager = tile.getController().getManager();
                IlvCoordinateSystem target = manager == null ? null
                    : IlvCoordinateSystemProperty.GetCoordinateSystem(manager);
                IlvCoordinateTransformation t =
                    IlvCoordinateTransformation.CreateTransformation(it.getCoordinateSystem(), target);
                IlvFeatureRenderer renderer = getDefaultFeatureRenderer();
                while (true) {
                    // A feature another tile of the layer already holds is skipped unread.
                    Object id = null;
                    if (it instanceof IlvLookAheadFeatureIterator) {
                        id = ((IlvLookAheadFeatureIterator) it).getNextFeatureId();
                        if (id != null && tile.getObject(id) != null) {
                            ((IlvLookAheadFeatureIterator) it).skipNextFeature();
                            continue;
                        }
                    }
                    IlvMapFeature feature = it.getNextFeature();
                    if (feature == null)
                        break;
                    IlvGraphic g;
                    try {
                        g = renderer.makeGraphic(feature, t);
                    } catch (IlvCoordinateTransformationException e) {
                        continue;
                    }
                    if (g == null)
                        continue;
                    if (feature.getAttributes() != null)
                        g.setNamedProperty(feature.getAttributes().copy());
                    tile.addObject(g, id);
                }
            } finally {
                it.dispose();
            }
        }
        tile.loadComplete();
    }

    /**
     * Does nothing: the tile drops its graphics once released.
     */
    public void release(IlvTile tile) {
    }
}
