package ilog.views.maps.format.image;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.format.IlvMapDataPathManager;
import ilog.views.maps.format.IlvMapLoader;
import ilog.views.maps.format.geotiff.IlvRasterGeoTiffReader;
import ilog.views.maps.raster.IlvAdjustableDelegateColorModel;
import ilog.views.maps.raster.IlvRasterAbstractReader;
import ilog.views.maps.raster.IlvRasterMappedBuffer;
import ilog.views.maps.raster.IlvRasterProperties;
import ilog.views.maps.raster.datasource.IlvThreadMonitoringData;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvMathTransform;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.batik.ext.awt.image.codec.tiff.TIFFDecodeParam;
import org.apache.batik.ext.awt.image.codec.tiff.TIFFImageDecoder;
import org.apache.batik.ext.awt.image.codec.util.FileCacheSeekableStream;

/**
 * Raster reader for TIFF files and for images decoded by the AWT toolkit.
 */
public class IlvRasterBasicImageReader
    extends IlvRasterAbstractReader
{
    /**
     * Every raster index shares this one transform; null means none is written.
     */
    IlvMathTransform internalTransformation;
    /**
     * Maps a raster index to explicit bounds set by setImageBounds or read from a stream. It is
     * null until the first bounds are stored.
     */
    Hashtable imageBounds;
    private ArrayList fileNames = new ArrayList();
    private static String FILENAME_KEY = "filename";
    private static String DIMENSION_KEY = "dimension";
    private static String X_KEY = "x";
    private static String Y_KEY = "y";
    private static String W_KEY = "w";
    private static String H_KEY = "h";

    private static final String INTERNAL_TRANSFORMATION_KEY
	= "internaltransformation";

    /**
     * Constructor.
     */
    public IlvRasterBasicImageReader()
    {
	super();
    }

   /**
    * Constructor. Reads the image from the supplied stream.
    * @param is The input stream.
    * @throws IlvReadFileException occurs when reading to the stream fails.
    */
    public IlvRasterBasicImageReader(IlvInputStream is)
	throws IlvReadFileException
    {
	super(is);
	try {
	    internalTransformation =
		(IlvMathTransform)
		is.readPersistentObject(INTERNAL_TRANSFORMATION_KEY);
	} catch (IlvFieldNotFoundException e) {
	    internalTransformation = null;
	}
	int i = 0;
	try {
	    // Reads filename0, filename1, ... until a key is missing; the read exception ends the
	    // loop. A name that resolves neither as a path nor as a URL is not kept.
	    for(;;){
		String s = is.readString(FILENAME_KEY+i++);
		String path = IlvMapDataPathManager.ResolvePath(s);
		if(path != null){
		    fileNames.add(s);
		} else {
		    URL url = IlvMapDataPathManager.ResolveURL(s);
		    if(url != null){
			fileNames.add(url.toExternalForm());
		    }
		}
	    }
	} catch (IlvReadFileException e){
	    // End of the file names.
	}
	i = 0;
	try {
	    // dimensionN is written for every image once any bounds exist. A false flag skips that
	    // index, and the first missing flag ends the loop.
	    for(;;){
		if(is.readBoolean(DIMENSION_KEY+i)){
		    double x      = is.readDouble(X_KEY+i);
		    double y      = is.readDouble(Y_KEY+i);
		    double width  = is.readDouble(W_KEY+i);
		    double height = is.readDouble(H_KEY+i);
		    storeImageBounds(i, new Rectangle2D.Double(x,y,width,height));
		}
		i++;
	    }
	} catch (IlvReadFileException e){
	    // End of the image bounds.
	}
    }

    /**
     * Creates the table on first use. A later call for the same raster replaces the earlier
     * rectangle.
     */
    void storeImageBounds(int raster, Rectangle2D r2d){
	if(imageBounds == null){
	    imageBounds = new Hashtable();
	}
	Integer key =  new Integer(raster);
	imageBounds.put(key, r2d);
    }

    /**
     * Returns the math transformation to use in order to correctly
     * transform the raster image depending on the corresponding
     * loader.
     */
    @Override
    public IlvMathTransform getInternalTransformation(int index){
	return internalTransformation;
    }
    /**
     * Adds the given file name as a raster image.
     * Files ending with <code>.tif</code> are decoded as TIFF images,
     * other files are loaded through the AWT toolkit.
     * The extension is compared using the map loader file locale.
     */
    public boolean addMap(String name) {
        TIFFImageDecoder decoder;
        Image image = null;

        // Find the file
        String path = IlvMapDataPathManager.ResolvePath(name);
        // A name the data path manager cannot resolve is passed on unchanged.
        if (path != null)
            name = path;

        // Try Tiff
        if ((name != null) &&
            (name.toLowerCase(IlvMapLoader.getFileLocale()).endsWith(".tif"))) {
            // Any IOException while decoding the TIFF falls through to the AWT toolkit path below.
            try {
                IlvMappedMemoryCacheSeekableStream seekableStream;
                TIFFDecodeParam params;
                RenderedImage ri;
                IlvRasterProperties adjProperties;

                seekableStream = new IlvMappedMemoryCacheSeekableStream(name);
                params = new TIFFDecodeParam();
                decoder = new TIFFImageDecoder(seekableStream, params);
                ri = decoder.decodeAsRenderedImage(0);
                adjProperties =
                    new IlvRasterProperties(new IlvAdjustableDelegateColorModel(ri.getColorModel()));
                adjProperties.setBaseName(name);

		// Apply data to raster
		setRasterGeometry (adjProperties, ri.getWidth(), ri.getHeight());
		addRaster(adjProperties,
			  IlvRasterGeoTiffReader.fillMappedRasterSource(adjProperties, ri));
		fileNames.add(name);
		return true;
            } catch (FileNotFoundException fnfe) {
                // Not a file
                fnfe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        image = Toolkit.getDefaultToolkit().createImage(name);

	if (image != null)
        {
	    RasterImageConsumer ric = new RasterImageConsumer();
            image.getSource().startProduction(ric);
            // Wait for the image to be complete, synchronous call
            try {
                // Polls every 100 ms until the consumer reports a terminal status, including error
                // or abort. In those cases no pixels may exist, and false is returned.
                while (!ric.isDone())
                    Thread.sleep(100);
            } catch (InterruptedException e) {
		Thread.currentThread().interrupt();
	    }
            image.flush();

            IlvRasterProperties adjProperties =
                new IlvRasterProperties(new IlvAdjustableDelegateColorModel(ric.getColorModel()));
            adjProperties.setBaseName(name);

            // Apply data to raster
            setRasterGeometry (adjProperties, ric.width, ric.height);
            byte[] bytes = ric.getBytePixels();
            int[] ints = ric.getIntPixels();

            // Int pixels take precedence: once any non-indexed data arrived, byte pixels were
            // converted into the int buffer.
            if (ints != null)
		{
		    addRaster(adjProperties, new IlvRasterMappedBuffer(adjProperties.getName(), ints));
		    fileNames.add(name);
		    return true;
		}
            else
            if (bytes != null)
		{
                    addRaster(adjProperties, new IlvRasterMappedBuffer(adjProperties.getName(), bytes));
		    fileNames.add(name);
		    return true;
		}
        }
	return false;
    }

    /**
     * Places the window at the origin with one unit per pixel.
     */
    void setRasterGeometry (IlvRasterProperties adjProperties, int width, int height)
    {
	// Raster properties
	adjProperties.setColumnPixelCount(width);
	adjProperties.setLinePixelCount(height);
	// X window position
	adjProperties.setX(0.0);
	// Y window position
	adjProperties.setY(0.0);
	// Window width
	adjProperties.setWidth(width);
	// Window height
	adjProperties.setHeight(height);

	// Tiles dimensions
	int wunit = width / adjProperties.getTileWidth();
	// Tile size is changed so the image splits into a whole number of tiles. For a width of 1000
	// and a tile width of 256, wunit is 3 and the tile width becomes 333. An image narrower than
	// one tile gets a single tile of its own width.
	int hunit = height / adjProperties.getTileHeight();
	if (wunit == 0)
	    wunit = 1;
	if (hunit == 0)
	    hunit = 1;

	adjProperties.setTileWidth(width/wunit);
	adjProperties.setTileHeight(height/hunit);

	// X Pixel density
	adjProperties.setHorizontalPixelDensity(1.0);
	// Y Pixel density
	adjProperties.setVerticalPixelDensity(1.0);
    }

     /**
      * Adds the specified URL as a raster image.
      * URLs ending with <code>.tif</code> are decoded as TIFF images,
      * other URLs are loaded through the AWT toolkit.
      * The extension is compared using the map loader file locale.
      */
     public boolean addMap(URL url) {
	 FileCacheSeekableStream seekableStream = null;
	 InputStream urlStream = null;
         TIFFImageDecoder decoder;
         Image image = null;
         String name = url.toExternalForm();

         // Try Tiff
         if ((name != null) &&
             (name.toLowerCase(IlvMapLoader.getFileLocale()).endsWith(".tif")))
         {
             try {
                 // The URL stream is cached in a file so the TIFF decoder can seek in it.
                 urlStream = url.openStream();
                 seekableStream = new FileCacheSeekableStream(urlStream);
                 TIFFDecodeParam params = new TIFFDecodeParam();
                 decoder = new TIFFImageDecoder(seekableStream, params);
                 RenderedImage ri = decoder.decodeAsRenderedImage(0);
                 IlvRasterProperties adjProperties =
                     new IlvRasterProperties(new IlvAdjustableDelegateColorModel(ri.getColorModel()));
                 adjProperties.setBaseName(name);

		 // Apply data to raster
		 setRasterGeometry (adjProperties, ri.getWidth(), ri.getHeight());
		 addRaster(adjProperties,
			   IlvRasterGeoTiffReader.fillMappedRasterSource(adjProperties, ri));
		 fileNames.add(name);
		 return true;
             } catch (FileNotFoundException fnfe) {
                 // Not a file
                 fnfe.printStackTrace();
             } catch (IOException ioe) {
                 ioe.printStackTrace();
             } finally {
                 closeStream(seekableStream);
                 closeStream(urlStream);
             }
         }
         image = Toolkit.getDefaultToolkit().createImage(url);
         if (image != null)
         {
	     RasterImageConsumer ric = new RasterImageConsumer();
             image.getSource().startProduction(ric);
             // Wait for the image to be complete, synchronous call
             try {
                 while (!ric.isDone()) {
                     Thread.sleep(100);
                 }
             } catch (InterruptedException e) {
		 Thread.currentThread().interrupt();
	     }
             image.flush();
             IlvRasterProperties adjProperties =
                 new IlvRasterProperties(new IlvAdjustableDelegateColorModel(ric.getColorModel()));
             adjProperties.setBaseName(name);

             // Apply data to raster
	     setRasterGeometry (adjProperties, ric.width, ric.height);
	     byte[] bytes = ric.getBytePixels();
	     int[] ints = ric.getIntPixels();

             if (ints != null)
	     {
		 addRaster(adjProperties, new IlvRasterMappedBuffer(adjProperties.getName(), ints));
		 fileNames.add(name);
		 return true;
	     }
             else
             if (bytes != null)
	     {
                     addRaster(adjProperties, new IlvRasterMappedBuffer(adjProperties.getName(), bytes));
		     fileNames.add(name);
		     return true;
	     }
         }
	 return false;
    }

    private static void closeStream(InputStream in) {
	if (in != null) {
	    try {
		in.close();
	    } catch (IOException e) {
		// Ignored.
	    }
	}
    }

    /**
    * Writes the content of the reader to the specified output stream.
    * @param os The the stream to which the content of the reader is
    *            written.
    * @throws IOException Generated by the method <code>write</code> of the
    *            output stream argument.
    */
    @Override
    public void write(IlvOutputStream os)
	throws IOException
    {
	super.write(os);

	// Only a persistent transform can be written; any other non-null transform fails the write.
	if (internalTransformation != null){
	    if (!(internalTransformation instanceof IlvPersistentObject)){
		throw new IOException("attempt to write a non persistent object");
	    }
	    IlvPersistentObject jo =
		(IlvPersistentObject) internalTransformation;

	    os.write(INTERNAL_TRANSFORMATION_KEY, jo);
	}
	int count = getImageCount();
	int i = 0;
	for(;i<count;i++){
	    IlvRasterProperties rp = getRasterProperties(i);
	    String file = rp.getBaseName();
	    os.write(FILENAME_KEY+i, file);
	}
	// Dimension entries are written only when some bounds were stored. Their values come from the
	// current raster properties, not from the stored rectangle.
	if(imageBounds != null){
	    for(i=0;i<count; i++){
		boolean valid = imageBounds.get(new Integer(i)) != null;
		os.write(DIMENSION_KEY+i, valid);
		if(valid){
		    IlvRasterProperties rp = getRasterProperties(i);
		    os.write(X_KEY+i, rp.getX());
		    os.write(Y_KEY+i, rp.getY());
		    os.write(W_KEY+i, rp.getWidth());
		    os.write(H_KEY+i, rp.getHeight());
		}
	    }
	}
    }

    /**
     * Reloads all the images in the data source.
     */
    @Override
    public void reload(IlvThreadMonitoringData reloadData){
	super.reload(reloadData);
	// Existing rasters are released first. Each name is added again, as a URL when it parses as
	// one and as a path otherwise.
	dispose();
	String[] list = (String[])fileNames.toArray(new String[0]);
	fileNames.clear();
	// Stored bounds are keyed again by the new raster index, since a file that no longer loads
	// shifts the later rasters down.
	Hashtable oldBounds = imageBounds;
	imageBounds = null;
	for(int i=0; i<list.length; i++){
	    String file = list[i];
	    int raster = getImageCount();
	    boolean added;
	    try {
		added = addMap(new URL(file));
	    } catch (MalformedURLException exc){
		added = addMap(file);
	    }
	    if(added && oldBounds != null){
		Integer key = new Integer(i);
		Rectangle2D.Double dim = (Rectangle2D.Double)oldBounds.get(key);
		if(dim != null){
		    // Stored bounds are applied again over the default geometry, and densities are
		    // recomputed. A width of 500 over 1000 pixels gives 0.5.
		    IlvRasterProperties rp = getRasterProperties(raster);
		    rp.setX(dim.x);
		    rp.setY(dim.y);
		    rp.setWidth(dim.width);
		    rp.setHeight(dim.height);
		    rp.setHorizontalPixelDensity(rp.getWidth() / rp.getColumnPixelCount());
		    rp.setVerticalPixelDensity(rp.getHeight() / rp.getLinePixelCount());
		    storeImageBounds(raster, dim);
		}
	    }
	    if(reloadData != null){
		// Reports the share of files started. For example, file index 2 of 4 gives 50, and 100 is
		// sent after the loop.
		int percent = Math.round((float) i / list.length * 100.f);
		reloadData.updateProgress(percent);
	    }
	}
	if(reloadData != null){
	    reloadData.updateProgress(100);
	}
    }

    /**
     * Sets the internal transformation matrix.
     * @param tr The matrix to set.
     */
    public void setInternalTransformation(IlvMathTransform tr){
	internalTransformation = tr;
    }

    /**
     * @return Returns the coordinate system used by the reader.
     */
    @Override
    public IlvCoordinateSystem getCoordinateSystem() {
	return null;
    }

    /**
     * @return Returns the feature attribute properties.
     */
    @Override
    public IlvFeatureAttributeProperty getProperties(int index) {
	return null;
    }

    /**
     * width and height are taken as the far edge coordinates, not as sizes. x = 10 with width =
     * 110 stores a width of 100. Any internal transformation is cleared.
     */
    public void setImageBounds(int i, double x, double y, double width, double height){
	IlvRasterProperties adjProperties =
	    getRasterProperties(i);
	// X window position
	adjProperties.setX(x);
	// Y window position
	adjProperties.setY(y);
	adjProperties.setWidth(width - x);
	adjProperties.setHeight(height - y);

	// X Pixel density
	adjProperties.setHorizontalPixelDensity(adjProperties.getWidth()/
						adjProperties.getColumnPixelCount());
	// Y Pixel density
	adjProperties.setVerticalPixelDensity(adjProperties.getHeight()/
					      adjProperties.getLinePixelCount());
	storeImageBounds(i, new Rectangle2D.Double(adjProperties.getX(),
						   adjProperties.getY(),
						   adjProperties.getWidth(),
						   adjProperties.getHeight()));
	setInternalTransformation(null);
    }

    // An ImageConsumer that creates a representation of a raster image.
    static class RasterImageConsumer implements ImageConsumer
    {

        /**
         * Buffers are sized from setDimensions, which the producer must call before delivering
         * pixels.
         */
        volatile boolean done = false;       // True once the image production ended
        int     status;             // Status information
        int     height = -1;        // Source height
        int     width = -1;         // Source width
        ColorModel colorModel;      // colorModel of the image
        byte    bytePixels[] = null;         // bytePixels for a byte raster
        int[]   intPixels = null;   // Raster to fill with the image pixels

        public byte[] getBytePixels()
        {
            // Pixels are only exposed after production has ended.
            return (done) ? bytePixels : null;
        }

        public ColorModel getColorModel()
        {
            if (colorModel == null) {
                // Default to a 32-bit ARGB color model
                colorModel = new DirectColorModel(32, 0x00ff0000,
                                                  0x0000ff00, 0x000000ff,
                                                  0xff000000);
            }
            return colorModel;
        }

        public int[]   getIntPixels()
        {
            return (done) ? intPixels : null;
        }

        /**
         * Any of the four terminal statuses ends production. Later calls only update the stored
         * status.
         */
        public void imageComplete(int status)
        {
            this.status = status;
            if (done)
                return;

            if (status == ImageConsumer.STATICIMAGEDONE) {
                done = true;
            }
            if (status == ImageConsumer.SINGLEFRAMEDONE) {
                done = true;
            }
            if (status == ImageConsumer.IMAGEERROR) {
                done = true;
            }
            if (status == ImageConsumer.IMAGEABORTED) {
                done = true;
            }
        }

        int     getStatus()
        {
            return status;
        }

        public boolean   isDone()
        {
            return done;
        }

        public void setColorModel(ColorModel cm)
        {
            this.colorModel = cm;
        }

        public void setDimensions(int width, int height)
        {
            if (done)
                return;
            if ((width != this.width) || (height != this.height)) {
                this.width = width;
                this.height = height;
            }
        }

        public void setHints(int hints) {}

        public void  setPixels(int x, int y, int w, int h, ColorModel model,
                               byte[] pixels, int off, int scansize)
        {
            int idx, idx2;

            if (done)
                return;

            // The first indexed batch allocates the byte buffer and keeps its color model; any
            // other model allocates the int buffer.
            if (model instanceof IndexColorModel) {
                if (bytePixels == null)
                    bytePixels = new byte[width * height];
                this.colorModel = model;
            } else {
                if (this.intPixels == null)
                    intPixels = new int [width * height];
            }


            for (int j = y; j < y + h; j++)
                for (int i = x; i < x + w; i++) {
                    // The destination is row-major over the full image. For a width of 100, pixel
                    // (5, 2) goes to index 205.
                    idx = j * width + i;
                    idx2 = off + scansize * (j - y) + (i - x);
                    // Once an int buffer exists, indexed bytes are converted to RGB through the
                    // batch's model rather than stored as indices.
                    if (this.intPixels != null)
                        intPixels[idx] = model.getRGB(pixels[idx2] & 0xff);
                    else // 255 entries IndexColorModel
                        bytePixels[idx] = pixels[idx2];
                }
        }

        public void  setPixels(int x, int y, int w, int h, ColorModel model,
                               int[] pixels, int off, int scansize)
        {
            int idx, idx2;

            if (done)
                return;

            if (intPixels == null)
                intPixels = new int[width * height];
            for (int j = y; j < y + h; j++)
                for (int i = x; i < x + w; i++) {
                    idx = j * width + i;
                    idx2 = off + scansize * (j - y) + (i - x);
                    intPixels[idx] = model.getRGB(pixels[idx2]);
                }
        }

        public void  setProperties(Hashtable props)
        {
        }
    }
}
