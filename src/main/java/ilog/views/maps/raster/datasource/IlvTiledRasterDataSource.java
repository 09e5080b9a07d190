package ilog.views.maps.raster.datasource;

import ilog.views.IlvManagerLayer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapReusableFeatureIterator;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.datasource.IlvHierarchicalDataSource;
import ilog.views.maps.raster.IlvRasterAbstractReader;
import ilog.views.maps.raster.IlvRasterSplitter;

import java.io.IOException;
import java.util.Iterator;

/**
 * A data source showing the images of a raster reader as a pyramid of tiled layers (see
 * {@link IlvRasterSplitter}), each a child layer of the insertion layer, all with one
 * {@link IlvRasterStyle}. The images are shown in the coordinate system of the manager.
 */
public class IlvTiledRasterDataSource extends IlvHierarchicalDataSource {
    private final IlvRasterAbstractReader reader;

    /** Creates a source showing the images of <code>reader</code>. */
    public IlvTiledRasterDataSource(IlvRasterAbstractReader reader) {
        this.reader = reader;
    }

    /** Reads a source written by {@link #write}. */
    public IlvTiledRasterDataSource(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        reader = (IlvRasterAbstractReader) stream.readPersistentObject("reader");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("reader", reader);
    }

    public IlvRasterAbstractReader getReader() {
        return reader;
    }

    /**
     * Makes the tiled layers of the images; their tiles load as views show them. A layer read
     * with the map keeps its style.
     */
    public void start() {
        if (getManager() == null || getInsertionLayer() == null)
            return;
        reader.setTargetCoordinateSystem(getCoordinateSystem());
        IlvRasterStyle style = new IlvRasterStyle(reader);
        Iterator layers = new IlvRasterSplitter(null)
            .createTiledLayers(reader, -1, 2, null, true).iterator();
        for (int i = 0; layers.hasNext(); i++) {
            IlvMapLayer child = addChildLayer(getName() + " " + i, (IlvManagerLayer) layers.next());
            if (child.getStyle() == null)
                child.setStyle(style);
        }
    }

    /** Returns null: the images are not read as features. */
    public IlvMapReusableFeatureIterator getFeatureIterator() {
        return null;
    }

    /** Returns null: the tiles are made by the raster tile loaders. */
    public IlvFeatureRenderer getFeatureRenderer() {
        return null;
    }
}
