package ilog.views.maps.export;

import ilog.views.maps.IlvMapApplyObject;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.datasource.IlvMapDataSource;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.geometry.IlvMapRaster;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JDialog;

/**
 * This class manages the export of {@link IlvMapLayer map layers} to file formats supported by plugged in
 * {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter exporters}.
 * <p> On the {@link ilog.views.maps.export.IlvMapExportManager IlvMapExportManager} several
 * {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter IlvMapExporter} can be plugged for
 * vectorial and raster export.</p>
 */
public class IlvMapExportManager {

    /**
     * Null means the whole data set is exported; it is passed as is to mapIntersects.
     */
    Rectangle2D exportRegion = null;

    private IlvMapExporter vectorialExporter;

    private IlvMapExporter rasterExporter;

    /**
     * Set the geographic region to export.
     * @param minX the min x value of the geographic region.
     * @param minY the min y value of the geographic region.
     * @param maxX the max x value of the geographic region.
     * @param maxY the max y value of the geographic region.
     */
    public void setExportRegion(double minX,
                                double minY,
                                double maxX,
                                double maxY) {
        // Only y is put in order. minX must not exceed maxX, because the width is maxX - minX.
        // Example: (1, 0.5, 3, -0.2) gives x=1, y=-0.2, width=2, height=0.7.
        this.exportRegion =
                new Rectangle2D.Double(minX,
                                       Math.min(minY, maxY),
                                       maxX-minX,
                                       Math.abs(maxY-minY));
    }

    /**
     * Clears the geographic region to export.
     * The export will be done for the entire data set.
     */
    public void clearExportRegion(){
        this.exportRegion = null;
    }

    /**
     * Export a list of {@link ilog.views.maps.beans.IlvMapLayer IlvMapLayer}.
     * @param layers an array of {@link ilog.views.maps.beans.IlvMapLayer IlvMapLayer} to export.
     */
    public void exportMapLayers(IlvMapLayer[] layers) {

        // Find the data sources of the layers
        HashSet foundDataSources = new HashSet();
        for (int i = 0; i < layers.length; i++) {
            IlvMapDataSource layerDataSource = getLayerDataSource(layers[i]);
            if (layerDataSource != null) {
                foundDataSources.add(layerDataSource);
            }
        }
        IlvMapDataSource[] dataSources =
            (IlvMapDataSource[])foundDataSources.toArray(new IlvMapDataSource[0]);
        // With no data source found, the exporters are neither initialized nor finished.
        if (dataSources.length == 0) {
            return;
        }

        // Sends each feature to the raster or vectorial exporter, and drops features of layers
        // that are not being exported.
        IlvCompositeExporter compositeExporter =
            new IlvCompositeExporter();

        //Allow the composite exporter to initialize the different exporters
        compositeExporter.initExport(layers);

        try {
            for (int i = 0; i < dataSources.length; i++) {
                if (dataSources[i] != null) {
                    // Every feature the source yields within the region is passed to the composite's
                    // apply().
                    dataSources[i].mapIntersects(exportRegion, compositeExporter);
                }
            }
        } finally {
            // Let the composite exporter close the streams for each exporter
            compositeExporter.finishExport();
        }
    }

    /**
     * Export the data from a feature and a layer.
     */
    private class IlvCompositeExporter
        implements IlvMapExporter, IlvMapApplyObject {

        /**
         * A data source can feed layers that were not selected; apply() checks this set so only
         * requested layers reach the exporters.
         */
        HashSet exportedLayers = new HashSet();

        /**
         * Export a {@link ilog.views.maps.IlvMapFeature IlvMapFeature}.
         * @param feature the {@link ilog.views.maps.IlvMapFeature IlvMapFeature} to export.
         * @param layer the layer that contains the feature.
         */
        public void exportFeature(IlvMapFeature feature,
                                  IlvMapLayer layer) {

            IlvMapGeometry geometry = feature.getGeometry();
            // Raster and image geometries go to the raster exporter. Everything else, including a
            // null geometry, goes to the vectorial one.
            if (isRasterOrImage(geometry)) {
                if (rasterExporter != null) {
                    rasterExporter.exportFeature(feature, layer);
                }
            } else {
                if (vectorialExporter != null) {
                    vectorialExporter.exportFeature(feature, layer);
                }
            }
        }

        /**
         * Initializes the export.
         * @param layers the layers to export.
         */
        public void initExport(IlvMapLayer[] layers) {
            // Cleared first so a reused composite does not keep layers from an earlier export.
            exportedLayers.clear();
            exportedLayers.addAll(Arrays.asList(layers));
            if (rasterExporter != null) {
                rasterExporter.initExport(layers);
            }
            if (vectorialExporter != null) {
                vectorialExporter.initExport(layers);
            }
        }

        /**
         * End the current export. If necessary, this method closes the export data streams.
         */
        public void finishExport() {
            if (rasterExporter != null) {
                rasterExporter.finishExport();
            }
            if (vectorialExporter != null) {
                vectorialExporter.finishExport();
            }
        }

        public void apply(IlvMapFeature feature,
                          IlvMapLayer layer) {
            if (exportedLayers.contains(layer)) {
                exportFeature(feature, layer);
            }
        }

        /**
         * The composite has nothing to configure.
         */
        public void showConfigurationDialog(JDialog parent) { }

    }

    /**
     * Walks up the parent chain until a layer with a data source is found; returns null if none
     * has one.
     */
    private IlvMapDataSource getLayerDataSource(IlvMapLayer layer) {
        IlvMapDataSource dataSource = layer.getDataSource();
        // If data source is null, check if parent is data source container
        if (dataSource == null) {
            IlvMapLayer parent = null;
            try {
                // A ClassCastException here is taken to mean the layer has no parent layer, which
                // ends the walk.
                parent = layer.getParent();
            } catch (ClassCastException e) {
                // Ignore, because the parent is not a layer
            }
            if (parent != null) {
                dataSource = getLayerDataSource(parent);
            }
        }
        return dataSource;
    }

    /**
     * IlvMapRaster and IlvMapImage count as raster data; all other geometries are treated as
     * vectorial.
     */
    private boolean isRasterOrImage(IlvMapGeometry geometry) {
        return (geometry instanceof IlvMapRaster) || (geometry instanceof IlvMapImage);
    }

    /**
     * An interface that defines export behavior, especially the
     * <code>exportFeature</code> method and GUI for configuration.
     */
    public static interface IlvMapExporter {

        /**
         * Export an feature to the destination support.
         * @param feature {@link ilog.views.maps.IlvMapFeature IlvMapFeature} to export.
         * @param layer the map layer that contains the feature.
         */
        public void exportFeature(IlvMapFeature feature, IlvMapLayer layer);

        /**
         * Initialize the export.
         * @param layers The layer sources to be exported.
         */
        public void initExport(IlvMapLayer[] layers);

        /**
         * Finalize the export for the file.
         */
        public void finishExport();

        /**
         * Allow the user to see a title property dialog and change some export parameter.
         * @param parent the parent component of the dialog that the property will use to locate itself on the screen.
         */
        public void showConfigurationDialog(JDialog parent);

        /**
         * Returns a human-readable name for the Exporter.
         */
        public String toString();
    }

    /**
     * Set the Vectorial {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter IlvMapExporter}.
     * @param vectorialExporter the vectorial {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter IlvMapExporter}.
     */
    public void setVectorialExporter(IlvMapExporter vectorialExporter) {
        this.vectorialExporter = vectorialExporter;
    }

    /**
     * Returns the Raster {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter IlvMapExporter}.
     * @return the Raster {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter IlvMapExporter}.
     */
    public IlvMapExporter getRasterExporter(){
        return this.rasterExporter;
    }

    /**
     * Set the Raster {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter IlvMapExporter}.
     * @param rasterExporter the raster {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter IlvMapExporter}.
     */
    public void setRasterExporter(IlvMapExporter rasterExporter) {
        this.rasterExporter = rasterExporter;
    }

    /**
     * Returns the Vectorial {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter IlvMapExporter}.
     * @return the Vectorial {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter IlvMapExporter}.
     */
    public IlvMapExporter getVectorialExporter(){
        return this.vectorialExporter;
    }

}
