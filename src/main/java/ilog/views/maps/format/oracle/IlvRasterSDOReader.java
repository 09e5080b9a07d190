/*
 * Loads raster blocks from an Oracle table and registers each one as a raster in the inherited
 * reader, fetching pixel data only on demand. Construction runs loadFeatures, which opens the
 * connection if needed, queries the table and walks the features. addGeometry descends through
 * geometry collections until it reaches image blocks. Each block either defines new raster
 * properties with an empty mapped buffer, or reuses the next buffer already restored from a
 * stream, counted by bufferIndex. write and the stream constructor must handle the transformation,
 * layer name and connection under the same keys.
 */
package ilog.views.maps.format.oracle;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.format.oracle.objectmodel.IlvObjectSDOFeatureIterator;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.raster.IlvAdjustableDelegateColorModel;
import ilog.views.maps.raster.IlvRasterAbstractReader;
import ilog.views.maps.raster.IlvRasterMappedBuffer;
import ilog.views.maps.raster.IlvRasterProperties;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvMathTransform;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This  class implements an Oracle SDO image reader.
 */
public class IlvRasterSDOReader extends IlvRasterAbstractReader
{
    /**
     * Keys shared by write and the stream constructor; changing one side breaks reading files
     * written by the other.
     */
    private static final String TRANSFORMATION_KEY = "internaltransformation";
    private static final String CONNECTION_KEY = "sdoConnection";
    private static final String LAYER_NAME_KEY = "rasterLayerName";

    /**
     * Set from the first block that defines properties, unless already restored from a stream;
     * then used for every raster index.
     */
    IlvMathTransform internalTransformation;
    IlvSDOConnection sdoConnection;
    String rasterLayerName;
    IlvCoordinateSystem coordinateSystem;
    /**
     * Position in the buffers already held by the base reader, advanced once per image block when
     * blocks are reattached rather than redefined.
     */
    private int bufferIndex    = 0;


    /**
     * Returns the internal transformation, the same for all rasters.
     */
    @Override
    public IlvMathTransform getInternalTransformation(int rasterIndex)
    {
        return internalTransformation;
    }

    /**
     * No properties are associated to this format.
     */
    @Override
    public IlvFeatureAttributeProperty getProperties(int rasterIndex)
    {
        return null;
    }

    /**
     * Returns the raster's coordinate system, in this case the one of the
     * first feature read that has a coordinate system.
     */
    @Override
    public IlvCoordinateSystem getCoordinateSystem()
    {
        return coordinateSystem;
    }

    /**
     * Writes an IlvRasterSDOReader to the output stream.
     * @param os The output stream.
     * @exception IOException An I/O error occurred while writing the
     * file.
     */
    @Override
    public void write(IlvOutputStream os) throws IOException
    {
        super.write(os);
        if (internalTransformation != null)
        {
            // Writing stops here with an IOException, so the layer name and connection are not
            // written for a transformation that cannot be persisted.
            if ( !(internalTransformation instanceof IlvPersistentObject) )
                throw new IOException("attempt to write a non persistent object");
            os.write(TRANSFORMATION_KEY, (IlvPersistentObject)internalTransformation);
        }
        os.write(LAYER_NAME_KEY, rasterLayerName);
        os.write(CONNECTION_KEY, sdoConnection);

    }

    /**
     * Constructs an IlvRasterSDOReader from an IlvInputStream.
     * @param is The input stream.
     * @exception IlvReadFileException  the stream could not be read properly.
     */
    public IlvRasterSDOReader(IlvInputStream is) throws IlvReadFileException
    {
        super(is);
        internalTransformation = (IlvMathTransform)is.readPersistentObject(TRANSFORMATION_KEY);
        String layerName = is.readString(LAYER_NAME_KEY);
        sdoConnection = (IlvSDOConnection) is.readPersistentObject(CONNECTION_KEY);
        // If the base stream held no images, the rasters are defined afresh; otherwise the
        // restored buffers are reused, in order, and only their loaders are attached.
        loadFeatures(sdoConnection, layerName, getImageCount()==0);
    }


    /**
     * Constructs an IlvRasterSDOReader.
     * @param connection The connection with the relational table that is
     * used to create an IlvObjectSDOFeatureIterator.
     * @param rasterLayerName The name of the raster table.
     */
    public IlvRasterSDOReader(IlvSDOConnection connection,
                            String rasterLayerName) {
        loadFeatures(connection, rasterLayerName, true);
    }

    private void loadFeatures(IlvSDOConnection connection, 
                             String rasterLayerName, 
                             boolean defineProperties) {
        sdoConnection = connection;
        this.rasterLayerName = rasterLayerName;
        // When no connection is open, one is created here; a thrown SQLException is printed, and a
        // false result or a failure leaves the reader with no rasters.
        if (sdoConnection.getConnection() == null)
        {
            boolean ok = false;
            try
            {
                ok = sdoConnection.createConnection();
            }
            catch (SQLException ex) { ex.printStackTrace(); }
            if (!ok) return;
        }
        try
        {
            String schema = "";
            String tableName = rasterLayerName;

            // The part before the first dot is the table and the text up to the next dot is the
            // schema: "RASTERS.SCOTT.X" gives table "RASTERS" and schema "SCOTT"; without a dot
            // the schema stays empty.
            int dot = rasterLayerName.indexOf('.');
            if (dot >= 0) {
                tableName  = rasterLayerName.substring(0, dot);
                schema = rasterLayerName.substring(dot+1);
                dot = schema.indexOf('.');
                if (dot > -1) schema = schema.substring(0, dot);
            }
            // The table name is concatenated into the query text, so only names accepted by
            // isSqlName reach the statement; a rejection is thrown and then printed by the outer
            // catch.
            if (!isSqlName(tableName))
                throw new SQLException("Invalid table name: " + tableName);
            Statement statement =
                sdoConnection.getConnection().createStatement();
            try {
            ResultSet rs = statement.executeQuery("select * from " + tableName);
            IlvObjectSDOFeatureIterator it =
                new IlvObjectSDOFeatureIterator(rs, schema, (String)null, null, null);
            IlvMapFeature feat = it.getNextFeature();

            // Reset for each load so reattachment starts at the first restored buffer.
            bufferIndex = 0;
            while (feat != null)
            {
                // The reader keeps the first non-null coordinate system, but each feature still
                // passes its own coordinate system down to its blocks.
                if ((getCoordinateSystem() == null) && (feat.getCoordinateSystem() != null))
                    coordinateSystem = feat.getCoordinateSystem();
                addGeometry(feat.getGeometry(), feat.getCoordinateSystem(), defineProperties);
                feat = it.getNextFeature();
            }
            rs.close();
            } finally {
                statement.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Checks that the name is either a nonquoted SQL identifier or a
     * quoted identifier that holds no double quote or null character.
     */
    private static boolean isSqlName(String name)
    {
        // A quoted name needs its only inner-to-end quote at the last position: "\"A B\"" passes,
        // "\"A\"B\"" fails because the second quote is at index 2, not 4. A single quote character
        // falls through and fails the letter test.
        int n = name.length();
        if (n >= 2 && name.charAt(0) == '"' && name.charAt(n - 1) == '"')
            return name.indexOf('"', 1) == n - 1 && name.indexOf('\0') < 0;
        if (n == 0 || !Character.isLetter(name.charAt(0)))
            return false;
        for (int i = 1; i < n; i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#')
                return false;
        }
        return true;
    }

    /**
     * Geometries that are neither collections nor image blocks add nothing.
     */
    private void addGeometry(IlvMapGeometry geom, IlvCoordinateSystem coordSys, boolean defineProperties)
    {
        if (geom instanceof IlvMapGeometryCollection)
            addGeometryCollection((IlvMapGeometryCollection)geom, coordSys, defineProperties);
        else if (geom instanceof IlvObjectSDOFeatureIterator.IlvMapSDOImageBlock)
            addImageBlock((IlvObjectSDOFeatureIterator.IlvMapSDOImageBlock) geom, coordSys, defineProperties);
    }

    private void addGeometryCollection(IlvMapGeometryCollection col, IlvCoordinateSystem coordSys, boolean defineProperties)
    {
        int nbGeoms = col.getSubElementCount();
        for (int i = 0; i < nbGeoms; i++)
            addGeometry(col.getSubElement(i), coordSys, defineProperties);
    }

    private void addImageBlock(final IlvObjectSDOFeatureIterator.IlvMapSDOImageBlock block,
                               IlvCoordinateSystem coordSys,
                               boolean defineProperties)
    {
        final IlvObjectSDOFeatureIterator.SDORasterMetaData meta = block.getMetaData();
        IlvRasterMappedBuffer buf = null;
        if (defineProperties)
        {
            // The block's color model is wrapped in an adjustable delegate so the raster
            // properties get their own color model object.
            IlvRasterProperties prop = new IlvRasterProperties(new IlvAdjustableDelegateColorModel(meta.getColorModel()));
            prop.setBaseName("Georaster");
            IlvCoordinate ul = block.upperLeftCorner;
            IlvCoordinate lr = block.lowerRightCorner;
            prop.setColumnPixelCount(block.getImageWidth());
            prop.setLinePixelCount(block.getImageHeight());
            prop.setX(ul.x);
            prop.setY(ul.y);
            // Width is lr.x - ul.x and height is lr.y - ul.y: with ul (0,10) and lr (20,0) the
            // raster is 20 wide and -10 high; for a 200 by 100 image the densities become 0.1 and
            // -0.1.
            prop.setWidth(lr.x-ul.x);
            prop.setHeight(-(ul.y-lr.y));
            // Tiles are capped at the image size, so a small image forms a single tile.
            prop.setTileWidth(Math.min(IlvRasterProperties.DEFAULT_TILE_SIZE, block.getImageWidth()));
            prop.setTileHeight(Math.min(IlvRasterProperties.DEFAULT_TILE_SIZE, block.getImageHeight()));
            prop.setHorizontalPixelDensity((lr.x-ul.x)/block.getImageWidth());
            prop.setVerticalPixelDensity(-(ul.y-lr.y)/block.getImageHeight());
            // An indexed color model gets a byte buffer and any other gets an int buffer; both
            // start empty and are filled by the loader below.
            if (meta.getColorModel() instanceof IndexColorModel)
                buf = new IlvRasterMappedBuffer(prop.getName(), new byte[0]);
            else
                buf = new IlvRasterMappedBuffer(prop.getName(), new int[0]);

            // Computed for each block that defines properties, but only the first result is kept
            // as the internal transformation.
            IlvCoordinateTransformation tr =
                IlvCoordinateTransformation.CreateTransformation(IlvGeographicCoordinateSystem.KERNEL, coordSys);
            addRaster(prop, buf);
            if (internalTransformation == null)
                internalTransformation = tr.getTransform();
        }
        else
            buf = getRasterMappedBuffer(bufferIndex++);
        // Pixels are not read here; the loader runs when the buffer first needs its data.
        buf.setLoader(new IlvRasterMappedBuffer.JITDataLoader()
            {
                public void loadData(IlvRasterMappedBuffer buffer, IlvRasterProperties prop)
                {
                    RenderedImage image = block.getRenderedImage();

                    BufferedImage bim;
                    if (image instanceof BufferedImage)
                        bim = (BufferedImage)image;
                    else
                    {
                        // A rendered image that is not a BufferedImage is copied into a compatible
                        // raster so its samples can be read the same way.
                        ColorModel model = image.getColorModel();
                        WritableRaster raster =
                            model.createCompatibleWritableRaster(image.getWidth(),
                                image.getHeight());
                        image.copyData(raster);
                        bim = new BufferedImage(model, raster, model.isAlphaPremultiplied(), null);
                    }

                    // Samples come back interleaved, one per band for each pixel, row by row.
                    int[] idata = bim.getRaster().getPixels(0, 0, bim.getWidth(), bim.getHeight(), (int[])null);
                    // For indexed images each sample is an index and is truncated to a byte.
                    if (meta.getColorModel() instanceof IndexColorModel)
                    {
                        byte[] bdata = new byte[idata.length];
                        for (int i = 0; i < idata.length; i++)
                            bdata[i] = (byte)idata[i];
                        buffer.setBytes(bdata);
                    }
                    else
                    {
                        // Three samples per pixel are packed into bits 16, 8 and 0: samples 255,
                        // 128, 0 give 0xFF8000.
                        int[] pixels = new int[idata.length/3];
                        for (int i = 0; i < pixels.length; i++)
                            pixels[i] = (idata[3*i]<<16)|(idata[3*i+1]<<8)|(idata[3*i+2]);
                        buffer.setInts(pixels);
                    }
                    // Clearing the block's image releases it once its pixels live in the buffer.
                    block.setRenderedImage(null);
                    image = null;
                }

                // Nothing is released on unload.
                public void unloadData(IlvRasterMappedBuffer buffer, IlvRasterProperties prop)
                {
                }
            });
    }
}
