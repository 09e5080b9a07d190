/*
 * Stand-in for the framework class ilog.views.servlet.IlvManagerServletSupport, which can't be had
 * here. Written from its callers in this project: a plain request handler serving images of the
 * manager of a map file, its capabilities and cached tiles. The request words are this
 * stand-in's own:
 *   map=NAME          the map file, relative to the map directory (context parameter
 *                     "mapDirectory", relative to the working directory; default the web app root)
 *   request=capabilities [&width=W&height=H]
 *                     text/plain lines "key=value": bbox, layers, dynamicLayers, maxZoomLevel,
 *                     zoomLevels (needs width and height), then the additional capabilities
 *   request=image &width=W&height=H [&bbox=x,y,w,h] [&layers=a,b] [&dynamic]
 *                 [&format=png|jpeg] [&bgcolor=RRGGBB] [&transparent=true]
 *                     the image of the rectangle (default the whole map) at the size, showing the
 *                     named layers (default: the dynamic layers with "dynamic", else all layers)
 *   request=tile &col=C&row=R&tilewidth=T [&tileheight=T] [&size=S] [&layers=a,b]
 *                     the S x S pixel image (default 256) of the tile of T manager units at column
 *                     C, row R from the top left of the map, kept by the tile manager and served
 *                     from it the next times (response header X-Tile-Cache: miss or hit)
 * A map that doesn't exist answers 404; a bad request or size answers 400. Requests are handled
 * one at a time: the manager and its view are shared.
 */
package ilog.views.servlet;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.util.servlet.internal.IlvServletUtil;
import ilog.views.util.servlet.tiling.IlvTileManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class IlvManagerServletSupport {
    /** Largest width or height of an image, in pixels. */
    private static final int MAX_SIZE = 4096;

    private final ServletContext context;
    private boolean selectionEnabled;
    private float jpegQuality = 0.75f;
    /** The values set with setValue, per map name. */
    private final Map<String, Map<String, Object>> values =
        new HashMap<String, Map<String, Object>>();

    /** Creates a support for the given servlet context. */
    public IlvManagerServletSupport(ServletContext context) {
        this.context = context;
    }

    public ServletContext getContext() {
        return context;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }

    /** Sets the quality of the JPEG images written, from 0 to 1. */
    public void setJPEGQuality(float quality) {
        jpegQuality = quality;
    }

    public float getJPEGQuality() {
        return jpegQuality;
    }

    /** Returns the view of the manager of the map of the request, loading the map if needed. */
    protected abstract IlvManagerView getManagerView(HttpServletRequest request)
        throws ServletException;

    /** Stores a value for the map of the request (null removes it). */
    public void setValue(HttpServletRequest request, String key, Object value) {
        String map = request.getParameter("map");
        Map<String, Object> m = values.get(map);
        if (m == null)
            values.put(map, m = new HashMap<String, Object>());
        m.put(key, value);
    }

    /** Returns a value stored for the map of the request, or null. */
    public Object getValue(HttpServletRequest request, String key) {
        Map<String, Object> m = values.get(request.getParameter("map"));
        return m == null ? null : m.get(key);
    }

    /** Returns the map file named by the request, or null if there is none. */
    protected File getMapFile(HttpServletRequest request) {
        String name = request.getParameter("map");
        if (name == null || name.length() == 0 || name.contains(".."))
            return null;
        String dir = context.getInitParameter("mapDirectory");
        if (dir == null)
            dir = context.getRealPath("/");
        File file = new File(dir, name);
        return file.isFile() ? file : null;
    }

    /** The bounding box of the manager shown in the view, in manager coordinates. */
    public IlvRect getManagerBBox(HttpServletRequest request, IlvManagerView view) {
        return view.getManager().computeBBox(null);
    }

    /** Whether a layer appears in an overview of the map: all do here. */
    protected boolean isOverviewLayer(HttpServletRequest request, IlvManagerLayer layer) {
        return true;
    }

    /** The layers listed in the capabilities: every layer here. */
    public IlvManagerLayer[] getLayers(HttpServletRequest request, IlvManagerView view) {
        IlvManager manager = view.getManager();
        IlvManagerLayer[] layers = new IlvManagerLayer[manager.getLayersCount()];
        for (int i = 0; i < layers.length; i++)
            layers[i] = manager.getManagerLayer(i);
        return layers;
    }

    /** The layers drawn in dynamic images: every layer here. */
    public IlvManagerLayer[] getDynamicLayers(HttpServletRequest request, IlvManagerView view) {
        return getLayers(request, view);
    }

    public float getMaxZoomLevel(HttpServletRequest request, IlvManagerView view) {
        return 1;
    }

    /** The zoom levels offered to the client, or null for none. */
    public double[] getZoomLevels(HttpServletRequest request, IlvManagerView view) {
        return null;
    }

    /** Name/value pairs added at the end of the capabilities, or null. */
    protected Map getAdditionalCapabilities(HttpServletRequest request) {
        return null;
    }

    /** The tile manager keeping the tiles of the map of the request, or null for no tiles. */
    protected IlvTileManager getTileManager(HttpServletRequest request) {
        return null;
    }

    /** Readies the view before an image is drawn: nothing to do here. */
    protected void prepareManagerView(HttpServletRequest request, IlvManagerView view)
            throws ServletException {
    }

    /**
     * Draws the rectangle <code>viewBBox</code> of the manager (keeping its aspect ratio if the
     * view does), showing only the named layers, into a new image of the given size.
     */
    protected BufferedImage generateImage(HttpServletRequest request, IlvRect viewBBox,
            int width, int height, String[] layerNames, Color backgroundColor,
            boolean transparentBackground) throws ServletException {
        IlvManagerView view = getManagerView(request);
        prepareManagerView(request, view);
        view.setBounds(0, 0, width, height);
        double sx = width / viewBBox.width;
        double sy = height / viewBBox.height;
        double dx = 0, dy = 0;
        if (view.isKeepingAspectRatio()) {
            sx = sy = Math.min(sx, sy);
            dx = (width - viewBBox.width * sx) / 2;
            dy = (height - viewBBox.height * sy) / 2;
        }
        view.setTransformer(new IlvTransformer(sx, 0, 0, sy,
                                               dx - viewBBox.x * sx, dy - viewBBox.y * sy));
        IlvManager manager = view.getManager();
        List<String> names = Arrays.asList(layerNames);
        for (int i = 0; i < manager.getLayersCount(); i++)
            manager.setVisible(view, i, names.contains(layerName(manager.getManagerLayer(i))),
                               false);
        BufferedImage image = new BufferedImage(width, height, transparentBackground
            ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (!transparentBackground) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
        }
        g.setClip(0, 0, width, height);
        manager.draw(g, view);
        g.dispose();
        return image;
    }

    /** The name of a layer in requests: its name, or its index when it has none. */
    protected static String layerName(IlvManagerLayer layer) {
        return layer.getName() != null ? layer.getName() : String.valueOf(layer.getIndex());
    }

    private static String names(IlvManagerLayer[] layers) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < layers.length; i++)
            b.append(i > 0 ? "," : "").append(layerName(layers[i]));
        return b.toString();
    }

    /**
     * Answers a request (see the words above). Returns false when it is not one of these
     * requests, after answering 400.
     */
    public synchronized boolean handleRequest(HttpServletRequest request,
                                              HttpServletResponse response)
            throws IOException, ServletException {
        String what = request.getParameter("request");
        if (!"capabilities".equals(what) && !"image".equals(what) && !"tile".equals(what)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "unknown request: " + what);
            return false;
        }
        if (getMapFile(request) == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND,
                               "no such map: " + request.getParameter("map"));
            return true;
        }
        try {
            IlvManagerView view = getManagerView(request);
            if ("capabilities".equals(what))
                writeCapabilities(request, response, view);
            else if ("image".equals(what))
                writeImage(request, response, view);
            else
                writeTile(request, response, view);
        } catch (BadRequest e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        }
        return true;
    }

    private void writeCapabilities(HttpServletRequest request, HttpServletResponse response,
                                   IlvManagerView view) throws IOException {
        StringBuilder b = new StringBuilder();
        IlvRect r = getManagerBBox(request, view);
        b.append("bbox=").append(r.x).append(',').append(r.y).append(',').append(r.width)
            .append(',').append(r.height).append('\n');
        b.append("layers=").append(names(getLayers(request, view))).append('\n');
        b.append("dynamicLayers=").append(names(getDynamicLayers(request, view))).append('\n');
        b.append("maxZoomLevel=").append(getMaxZoomLevel(request, view)).append('\n');
        double[] levels = getZoomLevels(request, view);
        if (levels != null) {
            b.append("zoomLevels=");
            for (int i = 0; i < levels.length; i++)
                b.append(i > 0 ? "," : "").append(levels[i]);
            b.append('\n');
        }
        Map more = getAdditionalCapabilities(request);
        if (more != null)
            for (Iterator i = more.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                b.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().write(b.toString());
    }

    private void writeImage(HttpServletRequest request, HttpServletResponse response,
                            IlvManagerView view) throws IOException, ServletException {
        int width = size(request, "width", -1);
        int height = size(request, "height", -1);
        IlvRect bbox = getManagerBBox(request, view);
        String box = request.getParameter("bbox");
        if (box != null) {
            String[] v = box.split(",");
            try {
                bbox = new IlvRect(Float.parseFloat(v[0]), Float.parseFloat(v[1]),
                                   Float.parseFloat(v[2]), Float.parseFloat(v[3]));
            } catch (RuntimeException e) {
                throw new BadRequest("bad bbox: " + box);
            }
            if (!(bbox.width > 0 && bbox.height > 0))
                throw new BadRequest("bad bbox: " + box);
        }
        String[] layers = layerNames(request, request.getParameter("dynamic") != null
                                     ? getDynamicLayers(request, view)
                                     : getLayers(request, view));
        boolean png = "png".equalsIgnoreCase(request.getParameter("format"));
        boolean transparent = png && "true".equals(request.getParameter("transparent"));
        Color bg = Color.WHITE;
        String color = request.getParameter("bgcolor");
        if (color != null) {
            try {
                bg = new Color(Integer.parseInt(color, 16));
            } catch (NumberFormatException e) {
                throw new BadRequest("bad bgcolor: " + color);
            }
        }
        BufferedImage image = generateImage(request, bbox, width, height, layers, bg,
                                            transparent);
        write(response, image, png);
    }

    private void writeTile(HttpServletRequest request, HttpServletResponse response,
                           IlvManagerView view) throws IOException, ServletException {
        IlvTileManager tiles = getTileManager(request);
        if (tiles == null)
            throw new BadRequest("this map has no tiles");
        int size = size(request, "size", 256);
        int col, row;
        double tw, th;
        try {
            col = IlvServletUtil.getIntParameter(request, "col");
            row = IlvServletUtil.getIntParameter(request, "row");
            tw = Double.parseDouble(request.getParameter("tilewidth"));
            String h = request.getParameter("tileheight");
            th = h == null ? tw : Double.parseDouble(h);
        } catch (Exception e) {
            throw new BadRequest("bad tile: " + e.getMessage());
        }
        if (col < 0 || row < 0 || !(tw > 0) || !(th > 0))
            throw new BadRequest("bad tile");
        Rectangle2D key = new Rectangle2D.Double(col, row, tw, th);
        BufferedImage image = tiles.getImage(key);
        response.setHeader("X-Tile-Cache", image == null ? "miss" : "hit");
        if (image == null) {
            IlvRect bbox = getManagerBBox(request, view);
            IlvRect tile = new IlvRect((float) (bbox.x + col * tw), (float) (bbox.y + row * th),
                                       (float) tw, (float) th);
            image = generateImage(request, tile, size, size,
                                  layerNames(request, getLayers(request, view)), Color.WHITE,
                                  false);
            tiles.putImage(key, image);
        }
        write(response, image, false);
    }

    /** The layers named by the "layers" parameter, else the names of <code>byDefault</code>. */
    private static String[] layerNames(HttpServletRequest request, IlvManagerLayer[] byDefault) {
        String layers = request.getParameter("layers");
        return layers != null ? layers.split(",") : names(byDefault).split(",");
    }

    /** Reads a size in pixels: 1 to MAX_SIZE; a missing one is <code>byDefault</code> if >0. */
    private static int size(HttpServletRequest request, String name, int byDefault)
            throws BadRequest {
        if (request.getParameter(name) == null && byDefault > 0)
            return byDefault;
        int size;
        try {
            size = IlvServletUtil.getIntParameter(request, name);
        } catch (ServletException e) {
            throw new BadRequest(e.getMessage());
        }
        if (size < 1 || size > MAX_SIZE)
            throw new BadRequest("bad " + name + ": " + size);
        return size;
    }

    /** Writes the image as PNG, or as JPEG at the current JPEG quality. */
    private void write(HttpServletResponse response, BufferedImage image, boolean png)
            throws IOException {
        response.setContentType(png ? "image/png" : "image/jpeg");
        OutputStream out = response.getOutputStream();
        if (png) {
            ImageIO.write(image, "png", out);
            return;
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(Math.max(0f, Math.min(1f, jpegQuality)));
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
            ios.close();
        }
    }

    /** A request with a bad parameter, answered 400. */
    private static class BadRequest extends ServletException {
        BadRequest(String message) {
            super(message);
        }
    }
}
