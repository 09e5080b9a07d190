package ilog.views.maps.servlet;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvSingleValueNamedProperty;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvMapInputStream;
import ilog.views.maps.IlvMapLayerProperty;
import ilog.views.maps.IlvMapTileGeneratorConstants;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.IlvScaleController;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.tiling.IlvDefaultTileCache;
import ilog.views.tiling.IlvTileCache;
import ilog.views.tiling.IlvTiledLayer;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.servlet.tiling.IlvDefaultFileTileCache;
import ilog.views.util.servlet.tiling.IlvFileTileManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Generates tiles for an IlvManager for a map of interest
 * at different scale levels.  The map is described by an
 * <code>ilvmaps</code> file.
 * <br>
 * The parameters to give to the <code>createTiles</code> methods are
 * the path to the map input file that describes the map (*.ilvmaps)
 * and the directory where the tiles are stored.
 * <p>
 * Notice that the scale levels and tile size can also be given as parameters
 * to the <code>createTiles</code> method. These parameters prime over the ones
 * presented in the provided map file.
 * 
 * @see ilog.views.maps.servlet.IlvMapServlet
 */
public class IlvManagerTiler {

    /**
     * The name of the property containing tiles size defined in
     * the ilvmaps file. This value is an Integer and is optional.
     * If it is not present, the tile size must be given to
     * <code>createTiles</code>.
     */
    public static String TILE_SIZE = "__tileSizeProperty";

    /**
     * The name of the property containing scale levels defined in
     * the ilvmaps file. This value is a double[] and is optional.
     * If it is not present, the scale levels must be given to
     * <code>createTiles</code>.
     */
    public static String SCALE_LEVELS = "__scaleLevelsProperty";

    private static String missingTileSizeMessage =
	IlvMapUtil.getString(IlvManagerTiler.class,
			     "IlvManagerTiler.MissingTileSize",
			     IlvLocaleUtil.getCurrentLocale());
    private static String missingScaleLevelsMessage =
	IlvMapUtil.getString(IlvManagerTiler.class,
			     "IlvManagerTiler.MissingScaleLevels",
			     IlvLocaleUtil.getCurrentLocale());

    /**
     * Recreated at each createTiles call for the current format, then reused for every tile of
     * that call.
     */
    BufferedImage tileImage;
    private int imageFormat = IlvFileTileManager.JPEG_FORMAT;

    /**
     * Generates tiles for an IlvManager for a map of interest
     * at different scale levels. The map is described by an
     * <code>ilvmaps</code> file.
     * @param source Map input file name, <code>*.ilvmaps</code>.
     * @param tilebbox Bounding box in geographic coordinates that
     * limits the tiling to the one that intersects it.
     * May be <code>null</code>.
     * @param directory Directory where tiles are saved.
     * @param maxsize Maximum size of the tiled pyramid. If this
     * maximum is reached, the remaining tiles of the current scale
     * level are skipped.
     */
    public void createTiles(String source, IlvRect tilebbox, File directory,
                            long maxsize)
        throws java.io.IOException,
               ilog.views.io.IlvReadFileException,
               ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException {
        // With null scales, tile size and scale levels come from the map file, so the -1 tile size
        // is never used.
        createTiles(source, tilebbox, directory,
                    maxsize, -1, null);
    }

    /**
     * Generates tiles for an IlvManager for a map of interest
     * at different scale levels. The map is described by an
     * <code>ilvmaps</code> file.
     * @param source Map input file name, <code>*.ilvmaps</code>.
     * @param tilebbox Bounding box in geographic coordinates that
     * limits the tiling to the one that intersects it.
     * May be <code>null</code>.
     * @param directory Directory where tiles are saved.
     * @param maxsize Maximum size of the tiled pyramid. If this
     * maximum is reached, the remaining tiles of the current scale
     * level are skipped.
     * @param tileSize Tiles width and height in pixel. Used when
     * <code>scales</code> is not <code>null</code>.
     * @param scales Scale levels in meters on screen.
     * If <code>null</code>, the tile size and scale levels defined
     * in the source are used.
     *
     */
    public void createTiles(String source, IlvRect tilebbox, File directory,
                            long maxsize, int tileSize, double[] scales)
        throws java.io.IOException,
               ilog.views.io.IlvReadFileException,
               ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException {
	IlvManager man = new IlvManager();
	IlvManagerView view = new IlvManagerView(man);
        // keep the aspect ratio of the map when transforming the view
        view.setKeepingAspectRatio(true);
        //Read the ilvmaps file
	IlvMapInputStream istream = new IlvMapInputStream(source);
	istream.setGeneratingImage(Boolean.TRUE);
        // The initial layer of the new manager is removed before reading, so the layers below come
        // from the map file.
        man.removeLayer(0, false);
	istream.read(man);
        //Get the tile size and scale levels properties
        //from the created manager
        int tswidth = tileSize;
        int tsheight = tileSize;
        // With explicit scales the tileSize argument gives both sides. Without them, tile size and
        // scales both come from the map file and the tileSize argument is ignored.
        if (scales == null) {
            IlvSingleValueNamedProperty tilesizeprop =
                (IlvSingleValueNamedProperty)man.getNamedProperty(IlvMapTileGeneratorConstants.TILE_SIZE_PROPERTY);
            IlvSingleValueNamedProperty scaleprop =
                (IlvSingleValueNamedProperty)man.getNamedProperty(IlvMapTileGeneratorConstants.SCALE_LEVELS_PROPERTY);
            if (tilesizeprop == null) {
                throw new IllegalArgumentException(missingTileSizeMessage);
            }
            if (scaleprop == null) {
                throw new IllegalArgumentException(missingScaleLevelsMessage);
            }
            //Square tiles
            tswidth = ((Integer)tilesizeprop.getValue()).intValue();
            tsheight = tswidth;
            scales = (double[])scaleprop.getValue();
        }
        for (int i = 0; i < man.getLayersCount(); i++) {
            IlvManagerLayer layer = man.getManagerLayer(i);
	    
            // Only map layers styled as thin-client backgrounds are drawn into tiles; every other
            // map layer is hidden. Layers without a map layer property keep their visibility.
            IlvMapLayerProperty prop = (IlvMapLayerProperty)layer.getNamedProperty("__IlvMapLayerProperty");
            if(prop != null) {
                IlvMapStyle style = prop.getMapLayer().getStyle();
                if(style != null && style.isThinClientBackground()){
                    man.setVisible(i, true, false);
                }else{
                    man.setVisible(i, false, false);
                }
            }
	    
            if (layer instanceof IlvTiledLayer) {
                IlvTileCache cache = ((IlvTiledLayer)layer).getTileController().getCache();
		
                if (cache instanceof IlvDefaultTileCache) {
                    ((IlvDefaultTileCache)cache).setCacheSize(0);
                    cache.tileAboutToLoad(null);
                }
            }
        }
	
        // PNG tiles need an alpha channel for their transparent background. JPEG has none, so it
        // gets RGB and a white background.
        if (getImageFormat() == IlvFileTileManager.PNG_FORMAT)
            tileImage = new BufferedImage(tswidth, tsheight, BufferedImage.TYPE_INT_ARGB);
        else
            tileImage = new BufferedImage(tswidth, tsheight, BufferedImage.TYPE_INT_RGB);
        //Get tiles
        IlvFileTileManager tm = new IlvFileTileManager(directory, Integer.MAX_VALUE, 0);
        tm.setImageFormat(getImageFormat());
        IlvDefaultFileTileCache ftc = tm.getCache();
        //We iterate on the scale levels...
        IlvRect managerBBox = view.getManager().computeBBox(null);
        Color bkgColor = new Color(0, 0, 0, 0);
	
        for (int i = 0; i < scales.length; i++) {
            // Each level sets the view scale; the map bounds are then measured in pixels under
            // that transformer.
            IlvScaleController.SetScale(view, (float)scales[i], true);
            //We get the transformer associated to the view
            IlvTransformer t = view.getTransformer();
            IlvRect bbox = new IlvRect(managerBBox);
            t.boundingBox(bbox, false);
            //Bbox is aligned with the tiles
            int maxx = (int)(Math.floor(bbox.getWidth()) / tswidth) + 1 ;
            int maxy = (int)(Math.floor(bbox.getHeight()) / tsheight) + 1 ;
	    
            // The pixel grid of whole tiles is mapped back to manager coordinates. This makes
            // newtileSizeX and newtileSizeY tile sizes in manager units, with the grid starting at
            // the manager bbox origin.
            bbox.setRect(0, 0, maxx * tswidth, maxy * tsheight);
            t.boundingBox(bbox, true);
	    
            //Iteration on the tiles
            float originx = managerBBox.x;
            float originy = managerBBox.y;
            double newtileSizeX = bbox.getWidth() / maxx;
            double newtileSizeY = bbox.getHeight() / maxy;
	    
            IlvRect rect = new IlvRect();
	    
            int minx = 0;
            int miny = 0;
            int maxgetx = maxx-1;
            int maxgety = maxy-1;
            if (tilebbox != null) {
                // The requested box is geographic, so it is first converted into the coordinate
                // system of the map.
                IlvCoordinateSystem system = IlvCoordinateSystemProperty.GetCoordinateSystem(man);
                IlvCoordinateTransformation trans = IlvCoordinateTransformation.CreateTransformation(IlvGeographicCoordinateSystem.KERNEL,
                                                                                                     system);

                Object element = null;
                IlvRect bbox2 = IlvMapUtil.transform(tilebbox, trans);
                // the y axis is flipped in the manager
                double top = -bbox2.getMaxY();
                double bottom = -bbox2.getMinY();
		
                // Tile index is the offset from the origin divided by the tile size, truncated and
                // clamped to the grid. Example: offset 700 with tile size 256 gives column 2.
                minx = Math.max(0, (int)((bbox2.getX() - originx) / newtileSizeX));
                miny = Math.max(0, (int)((top - originy) / newtileSizeY));
                maxgetx = Math.min(maxx-1, (int)((bbox2.getMaxX() - originx) / newtileSizeX));
                maxgety = Math.min(maxy-1, (int)((bottom - originy) / newtileSizeY));
            }
            
            //The coordinates x and y represent the number of the image.
            try {
                // Reaching the size limit ends only the current scale level: the exception leaves
                // these loops and tiling resumes at the next level.
                for (int x = minx; x <= maxgetx; x++) {
                    for (int y = miny; y <= maxgety; y++) {
                        rect.setRect(originx + x * newtileSizeX,
                                     originy + y * newtileSizeY,
                                     newtileSizeX,
                                     newtileSizeY);
                        Color bkgroundColor = Color.WHITE;
                        if (getImageFormat() == IlvFileTileManager.PNG_FORMAT)
                            bkgroundColor = bkgColor;
                        // One image is reused for every tile, so each tile is written out before
                        // the next one is drawn over it.
                        renderTile(view, rect, tileImage, bkgroundColor, true);
                        // The rectangle carries the tile column and row, not a position, plus the
                        // tile size in manager units.
                        tm.putImage(new Rectangle2D.Double(x, y, newtileSizeX, newtileSizeY),
                                    tileImage);
                        // The size is checked after the tile is written, so the tile that passes
                        // maxsize is still kept. Without a file cache there is no limit.
                        if (ftc != null && ftc.getCurrentSize() > maxsize) {
                            String warningMsg = IlvMapUtil.getString(IlvManagerTiler.class,
                                                                     "IlvManagerTiler.maxSizeReached",
                                                                     IlvLocaleUtil.getCurrentLocale());
                            throw new Exception(warningMsg);
                        }
                    }
                }
            } catch (Exception e) {
                if (e instanceof java.io.IOException)
                    throw (java.io.IOException)e;
                if (e instanceof RuntimeException)
                    throw (RuntimeException)e;
            }
        }
    }
    
    private void renderTile(IlvManagerView view,
                            IlvRect rect,
                            BufferedImage tileImage,
                            Color bkgColor,
                            boolean antialiasing){
        //We draw the view.
	
        Graphics graph = tileImage.getGraphics();
        Graphics2D graph2D = (Graphics2D)graph;
	
        //Antialiasing
        if (antialiasing) {
            graph2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                     RenderingHints.VALUE_ANTIALIAS_ON);
            graph2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                     RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }
        int wi = tileImage.getWidth();
        int he = tileImage.getHeight();
        //background color
        graph2D.setColor(bkgColor);
        graph2D.setClip(0, 0, wi, he);
        // Src replaces every pixel including alpha, so a transparent fill really clears the
        // previous tile. SrcOver is then restored so the map blends normally.
        graph2D.setComposite(AlphaComposite.Src);
        graph2D.fillRect(0, 0, wi, he);
        graph2D.setComposite(AlphaComposite.SrcOver);
	
        // The view takes the image size, and the transformer maps the tile rectangle onto the
        // whole image.
        view.setBounds(0, 0, wi, he);
        IlvTransformer tr =
            IlvTransformer.computeTransformer(rect,
                                              new IlvRect(0, 0, wi, he),
                                              null);
        ilog.views.util.IlvThreadUtil.waitForInvokeLatersDone();
        view.setTransformer(tr);
        view.getManager().draw(graph, view);
        graph.dispose();
    }

    /**
     * Specifies the image format to use when generating
     * the tiles.
     * @param format Specifies the format to be one of
     * <code>JPEG_FORMAT</code> or <code>PNG_FORMAT</code>.
     * @see IlvFileTileManager#JPEG_FORMAT
     * @see IlvFileTileManager#PNG_FORMAT
     */
    public void setImageFormat(int format) {
        // Any value outside 0 to 1 falls back to JPEG_FORMAT.
        if (format < 0 || format > 1) {
            imageFormat = IlvFileTileManager.JPEG_FORMAT;
        } else {
            imageFormat = format;
        }
    }

    /**
     * Returns the image format to use when generating
     * the tiles.
     */
    public int getImageFormat() {
        return imageFormat;
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            String usageMessage = IlvMapUtil.getString(IlvManagerTiler.class,
                                                       "IlvManagerTiler.mapFileNameOutputDirectory",
                                                       IlvLocaleUtil.getServerLocale());
            System.out.println(usageMessage);
            return;
        }
        String source = args[0];
        java.io.File directory = new java.io.File(args[1]);
        long sizemax = Long.MAX_VALUE;
        // Only a third argument sets the size limit; an unparsable value leaves it at
        // Long.MAX_VALUE.
        if (args.length == 3) {
            try {
                sizemax = Long.parseLong(args[2]);
            } catch (NumberFormatException e) {
            }
        }
        try {
            new IlvManagerTiler().createTiles(source, null, directory, sizemax);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (ilog.views.io.IlvReadFileException e) {
            e.printStackTrace();
        } catch (ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException e) {
        }
        System.exit(0);
    }
}
