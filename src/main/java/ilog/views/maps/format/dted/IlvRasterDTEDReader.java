/*
 * Builds a tiled elevation raster source from DTED files and URLs. addMap opens each source once
 * to read its corners and grid size, then registers a raster with an empty buffer. The raster has
 * tiles of at most 256 pixels per side and a shared elevation color model. The elevation shorts
 * are filled in by one shared loader, which reopens the file or URL stored as the raster's base
 * name. Persistence writes each raster's base name under indexed keys; the stream constructor
 * resolves them again and reattaches the loader to empty buffers. reload rebuilds every raster
 * from the remembered file names and URLs.
 */
package ilog.views.maps.format.dted;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.IlvRasterElevationColorModelFactory;
import ilog.views.maps.beans.IlvExceptionMessage;
import ilog.views.maps.format.IlvMapDataPathManager;
import ilog.views.maps.geometry.IlvMapRaster;
import ilog.views.maps.raster.IlvAdjustableDelegateColorModel;
import ilog.views.maps.raster.IlvRasterAbstractReader;
import ilog.views.maps.raster.IlvRasterAltitudeDataSource;
import ilog.views.maps.raster.IlvRasterMappedBuffer;
import ilog.views.maps.raster.IlvRasterProperties;
import ilog.views.maps.raster.datasource.IlvThreadMonitoringData;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvMathTransform;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads DTED data in the form of a tiled raster data source.
 *
 * @see IlvDTEDReader
 */
public class IlvRasterDTEDReader extends IlvRasterAbstractReader implements
        IlvPersistentObject {

    /**
     * Created once by getDataLoader and shared by every buffer of this reader.
     */
    IlvRasterMappedBuffer.JITDataLoader dataLoader;
    /**
     * Holds a reader only while loadData runs; the finally block disposes it and resets it to
     * null.
     */
    private IlvDTEDReader dtedReader;
    /**
     * Local paths that reload re-adds; URLs are kept separately in urlList.
     */
    private ArrayList fileNames = new ArrayList();
    /**
     * Key prefix for persisted base names; the index is appended, giving keys such as filename0,
     * filename1.
     */
    private static String fileNamePrefix = "filename";
    private ArrayList urlList = new ArrayList();
    /**
     * Created on the first addReaderRaster call and shared by all rasters added afterwards.
     */
    IlvAdjustableDelegateColorModel colorModel;

    /**
     * For persistence
     */
    public IlvRasterDTEDReader() {
    }

    /**
     * Reads a DTED raster reader from a stream.
     */
    public IlvRasterDTEDReader(IlvInputStream in) throws IlvReadFileException {
        // The superclass reads the raster list first, so getImageCount and getRasterProperties
        // already answer for the stored images in the loop below.
        super(in);
        String filename;
        IlvRasterProperties params;
        String resolved = null;
        URL purl = null;
        // The loop has no upper bound; it ends at the first missing key, whose
        // IlvReadFileException is caught below.
        for (int index = 0;; index++) {
            try {
                filename = in.readString(fileNamePrefix + index);
                resolved = IlvMapDataPathManager.ResolvePath(filename);
                // The index check keeps surplus file keys from touching raster properties that do
                // not exist.
                if (resolved != null && index < this.getImageCount()) {
                    params = this.getRasterProperties(index);
                    if (params != null)
                        params.setBaseName(resolved);
                    filename = resolved;
                }
                // A name that does not resolve locally is tried as a URL; a resolved URL goes into
                // urlList and skips fileNames. A name that resolves neither way is kept in
                // fileNames as read.
                if (resolved == null) {
                    purl = IlvMapDataPathManager.ResolveURL(filename);
                    if (purl != null) {
                        if (index < this.getImageCount()) {
                            params = this.getRasterProperties(index);
                            if (params != null)
                                params.setBaseName(purl.toExternalForm());
                        }
                        urlList.add(purl);
                        continue;
                    }
                }
                fileNames.add(filename);
            } catch (IlvReadFileException e) {
                break;
            }
        }
        // Rasters whose buffer holds no data get the shared loader, so their values can be read
        // back from the base name.
        int c = getImageCount();
        for (int i = 0; i < c; i++) {
            IlvRasterMappedBuffer rmb = getRasterMappedBuffer(i);

            if (rmb.getArraySize() == 0) {
                rmb.setLoader(getDataLoader());
            }
        }
    }

    private IlvRasterMappedBuffer.JITDataLoader getDataLoader() {
        if (dataLoader == null) {
            dataLoader = new IlvRasterMappedBuffer.JITDataLoader() {

                public void loadData(IlvRasterMappedBuffer aBuffer,
                                     IlvRasterProperties aProperties) {
                    // The base name is tried as a URL first; a MalformedURLException leaves url
                    // null, and the name is then used as a file path.
                    String baseName = aProperties.getBaseName();
                    URL url = null;
                    try {
                        url = new URL(baseName);
                    } catch (MalformedURLException e) {
                        // do nothing
                    }
                    // The lock is the single shared loader, so one file is read at a time and the
                    // dtedReader field is never used by two loads at once. The size check inside
                    // the lock returns when another call has already filled this buffer.
                    synchronized (this) {
                        try {
                            if (aBuffer.getArraySize() != 0) {
                                return;
                            }

                            if (url != null) {
                                dtedReader = new IlvDTEDReader(url);
                            } else {
                                dtedReader = new IlvDTEDReader(baseName);
                            }

                            // Only the first feature is read; its geometry is cast to a raster
                            // whose values become the buffer's shorts.
                            IlvMapFeature feature = dtedReader.getNextFeature();
                            IlvMapRaster raster = (IlvMapRaster) feature.getGeometry();
                            aBuffer.setShorts(raster.getValues());
                        } catch (Exception e) {
                            // On failure the stack trace is printed and the buffer stays empty.
                            e.printStackTrace();
                        } finally {
                            if (dtedReader != null) {
                                dtedReader.dispose();
                                dtedReader = null;
                            }
                        }
                    }

                }

                // Nothing is released here, so loaded shorts stay in the buffer.
                public void unloadData(IlvRasterMappedBuffer aBuffer,
                                       IlvRasterProperties aProperties) {

                }
            }
            ;
        }
        return dataLoader;
    }

    /**
     * Base names are written in raster index order under the same prefix that the stream
     * constructor reads back.
     */
    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        IlvRasterProperties params;
        int c = getImageCount();
        for (int i = 0; i < c; i++) {
            params = this.getRasterProperties(i);
            out.write(fileNamePrefix + i, params.getBaseName());
        }
    }

    /**
     * Adds the contents of the DTED file named by the input String
     * <CODE>fileName</CODE>. The location of the DTED file can be specified
     * as an absolute path or a path relative to a directory in the
     * IlvMapDataPathManager.
     * 
     * @see IlvMapDataPathManager
     * @param fileName
     *            The name of the DTED file.
     */
    public boolean addMap(String fileName) throws IOException {
        // An unresolved name is used exactly as given.
        String resolved = IlvMapDataPathManager.ResolvePath(fileName);
        if (resolved != null)
            fileName = resolved;
        // The reader is opened only to read corners and grid size and is disposed at once;
        // elevation values are read later by the loader from the base name.
        IlvDTEDReader reader = new IlvDTEDReader(fileName);
        IlvRasterProperties params = addReaderRaster(reader);
        params.setBaseName(fileName);
        fileNames.add(fileName);
        reader.dispose();
        return true;
    }

    /**
     * Adds the contents of the DTED file specified by the input URL
     * <CODE>url</CODE>.
     * 
     * @param url
     *            The URL of the DTED file.
     */
    public boolean addMap(URL url) throws IOException {
        IlvDTEDReader reader = new IlvDTEDReader(url);
        IlvRasterProperties params = addReaderRaster(reader);
        // The external form is what the loader parses back with new URL.
        params.setBaseName(url.toExternalForm());
        urlList.add(url);
        reader.dispose();
        return true;
    }

    /**
     * Adds a raster for the area covered by the given reader.
     */
    private IlvRasterProperties addReaderRaster(IlvDTEDReader reader) {
        if (colorModel == null) {
            colorModel = IlvRasterElevationColorModelFactory
                    .makeAdjustableElevationColorModel();
        }
        IlvRasterProperties params = new IlvRasterProperties(colorModel);
        // Despite its name, llc holds the lower right corner: width is llc.x - ulc.x and height is
        // llc.y - ulc.y.
        IlvCoordinate llc = reader.getLowerRightCorner();
        IlvCoordinate ulc = reader.getUpperLeftCorner();

        params.setY(ulc.y);
        // -32768, the smallest short value, is set as the transparent color index.
        params.setTransparentColorIndex(-32768);
        int rows = reader.getRowCount();
        int cols = reader.getColumnCount();

        // Tiles are capped at 256 pixels per side: a 1201 by 1201 grid gives 256 by 256 tiles,
        // while a grid with 121 rows keeps 121-row tiles.
        rows = Math.min(256, rows);
        cols = Math.min(256, cols);

        params.setTileHeight(rows);
        params.setTileWidth(cols);
        params.setHeight(llc.y - ulc.y);
        params.setX(ulc.x);
        params.setWidth(llc.x - ulc.x);
        // The full pixel counts use the uncapped reader counts, not the tile sizes.
        params.setLinePixelCount(reader.getRowCount());
        params.setColumnPixelCount(reader.getColumnCount());
        // Per-pixel size: for example, a width of 1 over 1201 columns gives 1/1201 per pixel.
        params.setHorizontalPixelDensity(params.getWidth()
                / params.getColumnPixelCount());
        params.setVerticalPixelDensity(params.getHeight()
                / params.getLinePixelCount());

        // Starts with an empty array so nothing is read here; the loader fills it later.
        IlvRasterMappedBuffer buffer = new IlvRasterMappedBuffer(params
                .getName(), new short[0]);
        buffer.setLoader(getDataLoader());

        this.addRaster(params, buffer);
        return params;
    }

    @Override
    public void reload(IlvThreadMonitoringData data) {
        super.reload(data);
        this.dispose();
        // The lists are copied and then cleared because addMap appends to them again; without
        // clearing, every source would be listed twice. A source that fails with IOException is
        // reported and dropped from the lists.
        String[] strings = (String[]) (fileNames.toArray(new String[0]));
        URL[] urls = (URL[]) (urlList.toArray(new URL[0]));
        fileNames.clear();
        urlList.clear();

        for (int i = 0; i < strings.length; i++) {
            try {
                this.addMap(strings[i]);
                if (data != null) {
                    // Files and URLs each report from 0 up to just below 100: with 4 files this
                    // gives 0, 25, 50 and 75. The final 100 is sent after both loops.
                    data.updateProgress(Math.round(i / (float) strings.length * 100));
                }
            } catch (IOException e) {
                new IlvExceptionMessage(e, null);
            }
        }
        for (int i = 0; i < urls.length; i++) {
            try {
                this.addMap(urls[i]);
                if (data != null) {
                    data
                            .updateProgress(Math.round(i
                                    / (float) urls.length * 100));
                }
            } catch (IOException e) {
                new IlvExceptionMessage(e, null);
            }
        }
        if (data != null) {
            data.updateProgress(100);
        }
    }

    public IlvCoordinateSystem getCoordinateSystem() {
        return IlvGeographicCoordinateSystem.WGS84;
    }

    /**
     * Every layer index gets the same kernel-to-WGS84 transform.
     */
    public IlvMathTransform getInternalTransformation(int layerIndex) {
        return kernelToWgs84Transform;
    }

    /**
     * Built once when the class is loaded and shared by all instances.
     */
    private static IlvMathTransform kernelToWgs84Transform = IlvCoordinateTransformation
            .CreateTransformation(IlvGeographicCoordinateSystem.KERNEL,
                    IlvGeographicCoordinateSystem.WGS84).getTransform();

    @Override
    public IlvFeatureAttributeProperty getProperties(int index) {
        // A single visible attribute, labelled with a localized string, whose value is an altitude
        // source for the raster at the given index.
        IlvAttributeInfoProperty properties = new IlvAttributeInfoProperty(
                new String[] { IlvMapUtil
                        .getString(
                                IlvRasterDTEDReader.class,
                                "IlvRasterDTEDReader.AltitudePropertyLabel") },
                new Class[] { IlvRasterAltitudeDataSource.class },
                new boolean[] { true });
        IlvFeatureAttribute[] attributes = { new IlvRasterAltitudeDataSource(
                this, index) };
        return new IlvFeatureAttributeProperty(properties, attributes);
    }
}
