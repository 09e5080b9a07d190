/*
 * Tests the map streams end to end: maps are written with IlvMapOutputStream into a temporary
 * folder, read into a fresh manager with IlvMapInputStream, and compared with what was saved. The
 * maps hold layer trees, stray manager layers, named properties, raster buffers, CSS renderers,
 * data sources and labels. isIVL is checked on text files, binary files and other files. The
 * helpers build layers (layer), save and reload (reopen), read single-value properties (value),
 * list layers and graphic boxes (contents) and capture rendered pixels (shown). Reading and
 * writing are bracketed by IlvThreadUtil.waitForInvokeLatersDone because the layer tree updates
 * through invokeLater events.
 */
package ilog.views.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvArc;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.graphic.IlvIcon;
import ilog.views.graphic.IlvMarker;
import ilog.views.graphic.IlvPointArray;
import ilog.views.graphic.IlvPolygon;
import ilog.views.graphic.IlvPolyline;
import ilog.views.graphic.IlvText;
import ilog.views.graphic.IlvTextPath;
import ilog.views.graphic.IlvZoomableLabel;
import ilog.views.io.IlvSingleValueNamedProperty;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.beans.IlvMapLayerTreeModel;
import ilog.views.maps.datasource.IlvMapDataSourceModel;
import ilog.views.maps.datasource.IlvMapDataSourceProperty;
import ilog.views.maps.format.dted.IlvRasterDTEDReader;
import ilog.views.maps.format.dted.IlvRasterDTEDReaderTest;
import ilog.views.maps.format.kml.IlvKMLDataSource;
import ilog.views.maps.graphic.IlvAnchoredLabel;
import ilog.views.maps.graphic.IlvDecoratedPath;
import ilog.views.maps.graphic.IlvFontMarker;
import ilog.views.maps.graphic.IlvMapFixedGraphic;
import ilog.views.maps.graphic.IlvMapGeneralPath;
import ilog.views.maps.graphic.IlvMapGraphicPath;
import ilog.views.maps.graphic.IlvMapGraphicText;
import ilog.views.maps.graphic.IlvMapLabel;
import ilog.views.maps.graphic.IlvMapMarker;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.graphic.IlvOutlinedPathDecoration;
import ilog.views.maps.graphic.style.IlvGeneralPathStyle;
import ilog.views.maps.label.IlvMapDefaultLabeler;
import ilog.views.maps.labelling.IlvMapLabeler;
import ilog.views.maps.raster.IlvRasterMappedBuffer;
import ilog.views.maps.raster.IlvShadeableRasterStyle;
import ilog.views.maps.raster.datasource.IlvTiledRasterDataSource;
import ilog.views.maps.rendering.IlvDefaultCurveRenderer;
import ilog.views.maps.rendering.IlvMapTextRenderingStyle;
import ilog.views.util.IlvThreadUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs: save a map to an IVL file with IlvMapOutputStream and open it again with
 * IlvMapInputStream; tell an IVL file from another file.
 */
public class IlvMapStreamsTest {
    /**
     * A fresh folder for each test, holding the IVL files and the .img side files written next to
     * them.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Adds a map layer named <code>name</code> under <code>parent</code>, holding one path. */
    static IlvMapLayer layer(IlvManager m, IlvMapLayer parent, String name, Color stroke) {
        IlvManagerLayer l = new IlvManagerLayer();
        m.addLayer(l, -1);
        // One style object is given to both the map layer and the path; after reading, the test
        // checks it is still one shared object.
        IlvGeneralPathStyle style = new IlvGeneralPathStyle();
        style.setStrokePaint(stroke);
        IlvMapLayer ml = new IlvMapLayer();
        ml.setName(name);
        ml.setStyle(style);
        // The map layer joins the tree under parent (null for the root) before its manager layer
        // is inserted into it.
        IlvMapLayerTreeProperty.GetMapLayerTreeModel(m).addChild(parent, ml);
        ml.insert(l);
        // The path spans 100 by 50, so a height of 50 after reading shows the geometry survived.
        IlvMapGeneralPath p = new IlvMapGeneralPath(new Line2D.Float(0, 0, 100, 50));
        p.setStyle(style);
        m.addObject(p, l.getIndex(), false);
        return ml;
    }

    /** Saves <code>m</code> as <code>name</code> (text) and returns the manager read back. */
    IlvManager reopen(IlvManager m, String name) throws Exception {
        // Pending layer tree events run first, so the saved tree matches what the test built.
        IlvThreadUtil.waitForInvokeLatersDone(); // layer tree events
        String path = new File(tmp.getRoot(), name).getPath();
        IlvMapOutputStream out = new IlvMapOutputStream(path, false);
        out.write(m, true);
        out.close();
        IlvManager read = new IlvManager(0);
        // Opened through the file path, so the side file is looked for next to it.
        new IlvMapInputStream(path).read(read);
        // Waited again so the read manager's tree model is complete before the caller inspects it.
        IlvThreadUtil.waitForInvokeLatersDone();
        return read;
    }

    static Object value(IlvManager m, String property) {
        // Unwraps a single-value property; another property type gives ClassCastException, and an
        // absent name gives NullPointerException.
        return ((IlvSingleValueNamedProperty) m.getNamedProperty(property)).getValue();
    }

    @Test
    public void savedMapOpensAgain() throws Exception {
        IlvManager m = new IlvManager(0);
        IlvMapLayer water = new IlvMapLayer();
        water.setName("Water");
        IlvMapLayerTreeProperty.GetMapLayerTreeModel(m).addChild(null, water);
        layer(m, water, "Rivers", Color.blue);
        // Rivers sits under Water, and Roads sits at the root.
        layer(m, null, "Roads", Color.red);
        IlvManagerLayer notes = new IlvManagerLayer(); // a layer of no map layer
        m.addLayer(notes, -1);
        notes.setName("Notes");
        m.addObject(new IlvMapGeneralPath(new Rectangle2D.Float(0, 0, 5, 5)), notes.getIndex(), false);
        // Stored as an Integer, compared with 256 after reading.
        m.setNamedProperty(new IlvSingleValueNamedProperty("__tileSizeProperty", 256));
        // raster values go to the side file map.img
        m.setNamedProperty(new IlvSingleValueNamedProperty("raster",
            new IlvRasterMappedBuffer("raster", new short[] {-5, 7, 300})));

        IlvManager read = reopen(m, "map.ivl");
        // Three short values at two bytes each make a 6-byte map.img beside map.ivl.
        assertEquals(6, new File(tmp.getRoot(), "map.img").length());

        IlvMapLayerTreeModel tree = IlvMapLayerTreeProperty.GetMapLayerTreeModel(read);
        Object root = tree.getRoot();
        // Three root entries in insertion order: Water, Roads and Notes.
        assertEquals(3, tree.getChildCount(root));
        assertEquals("Water", tree.getMapLayer(tree.getChild(root, 0)).getName());
        assertEquals("Roads", tree.getMapLayer(tree.getChild(root, 1)).getName());
        // the layer of no map layer comes back in a map layer of its own, with a data source
        IlvMapLayer notes2 = tree.getMapLayer(tree.getChild(root, 2));
        assertEquals("Notes", notes2.getName());
        // The data source of the rebuilt Notes layer is the one registered under "Notes" in the
        // read manager's data source model.
        assertSame(notes2.getDataSource(),
                   IlvMapDataSourceProperty.GetMapDataSourceModel(read).getDataSource("Notes"));
        IlvMapLayer rivers = tree.getChildren(tree.getMapLayer(tree.getChild(root, 0)))[0];
        assertEquals("Rivers", rivers.getName());
        IlvManagerLayer ml = rivers.getManagerLayer();
        assertSame(read, ml.getManager());
        IlvMapGeneralPath p = (IlvMapGeneralPath) ml.getObject(0);
        // After reading, the path and its map layer share one style rather than two equal copies.
        assertSame(rivers.getStyle(), p.getStyle());
        assertEquals(Color.blue, ((IlvGeneralPathStyle) p.getStyle()).getStrokePaint());
        assertEquals(50, p.getShape().getBounds2D().getHeight(), 0);

        assertEquals(256, value(read, "__tileSizeProperty"));
        // Pixel 2 holds 300, beyond the byte range, so the shorts kept their full width through
        // the side file.
        assertEquals(300, ((IlvRasterMappedBuffer) value(read, "raster")).getIntPixel(2, 0));
    }

    @Test
    public void sideFileFollowsTheFileSuffix() throws Exception {
        // setFileSuffix sets shared static state, so the finally block resets it to null for the
        // other tests.
        IlvMapOutputStream.setFileSuffix(".ivlx"); // longer than the image suffix .img
        try {
            IlvManager m = new IlvManager(0);
            m.setNamedProperty(new IlvSingleValueNamedProperty("raster",
                new IlvRasterMappedBuffer("raster", new byte[] {1, 2, 3})));
            reopen(m, "map.ivlx");
            // map.ivlx gives map.img: the whole suffix is replaced, whatever its length.
            assertTrue(new File(tmp.getRoot(), "map.img").exists());
            // opened through its URL, the map finds the same side file
            IlvManager read = new IlvManager(0);
            new IlvMapInputStream(new File(tmp.getRoot(), "map.ivlx").toURI().toURL()).read(read);
            // The bytes were 1, 2, 3, so pixel 2 reads 3 when the side file is found through the
            // URL.
            assertEquals(3, ((IlvRasterMappedBuffer) value(read, "raster")).getIntPixel(2, 0));
        } finally {
            IlvMapOutputStream.setFileSuffix(null);
        }
    }

    @Test
    public void textAngleAndCssSubRenderersAreSaved() throws Exception {
        IlvMapTextRenderingStyle text = new IlvMapTextRenderingStyle();
        text.setAngle(30);
        File css = tmp.newFile("empty.css");
        // An empty style sheet is enough to build the renderer; only its curve sub-renderer and
        // the text angle are checked after the round trip.
        IlvMapCSSRenderer renderer = new IlvMapCSSRenderer(null, "ROAD", new String[] {css.getPath()});
        IlvDefaultCurveRenderer curves = new IlvDefaultCurveRenderer();
        curves.setUsingGeneralPath(true);
        renderer.setCurveRenderer(curves);
        IlvManager m = new IlvManager(0);
        m.setNamedProperty(new IlvSingleValueNamedProperty("text", text));
        m.setNamedProperty(new IlvSingleValueNamedProperty("renderer", renderer));

        IlvManager read = reopen(m, "map.ivl");
        assertEquals(30, ((IlvMapTextRenderingStyle) value(read, "text")).getAngle(), 0);
        IlvMapCSSRenderer renderer2 = (IlvMapCSSRenderer) value(read, "renderer");
        // The curve renderer set on the CSS renderer comes back with its general-path flag still
        // on.
        assertTrue(((IlvDefaultCurveRenderer) renderer2.getCurveRenderer()).isUsingGeneralPath());
    }

    @Test
    public void tellsIvlFromOtherFiles() throws Exception {
        IlvManager m = new IlvManager(0);
        layer(m, null, "Roads", Color.red);
        String text = new File(tmp.getRoot(), "text.ivl").getPath();
        String binary = new File(tmp.getRoot(), "binary.ivl").getPath();
        IlvMapOutputStream out = new IlvMapOutputStream(text, false);
        out.write(m, true);
        out.close();
        // The same map is saved a second time, in binary form.
        out = new IlvMapOutputStream(binary, true);
        out.write(m, true);
        out.close();
        File other = tmp.newFile("other.ivl");
        FileWriter w = new FileWriter(other);
        // This file starts like a text IVL file but names another reader, and isIVL has to reject
        // it.
        w.write("# ILOG Views Java 1.0\n#Reader : some.OtherReader\n");
        w.close();

        // isIVL accepts a path or a URL, in text or binary form; other content, an empty file and
        // a path with no file all give false without throwing.
        assertTrue(IlvMapInputStream.isIVL(text));
        assertTrue(IlvMapInputStream.isIVL(new File(binary).toURI().toURL()));
        assertFalse(IlvMapInputStream.isIVL(other.getPath()));
        assertFalse(IlvMapInputStream.isIVL(tmp.newFile("empty.ivl").getPath()));
        assertFalse(IlvMapInputStream.isIVL(new File(tmp.getRoot(), "missing.ivl").getPath()));

        // the file checked is closed again, a text one as a binary one
        final List<String> closed = new ArrayList<String>();
        // A handler whose streams record their path when closed, so the test sees whether isIVL
        // closes what it opens.
        URLStreamHandler files = new URLStreamHandler() {
            protected URLConnection openConnection(final URL u) {
                return new URLConnection(u) {
                    public void connect() {
                    }

                    public InputStream getInputStream() throws IOException {
                        return new FileInputStream(u.getPath()) {
                            public void close() throws IOException {
                                closed.add(u.getPath());
                                super.close();
                            }
                        };
                    }
                };
            }
        };
        // The "test" protocol gets its handler through the URL constructor, so no global handler
        // is installed.
        assertTrue(IlvMapInputStream.isIVL(new URL("test", null, -1, text, files)));
        assertTrue(IlvMapInputStream.isIVL(new URL("test", null, -1, binary, files)));
        // Each file was closed once, in the order it was checked.
        assertEquals(Arrays.asList(text, binary), closed);
    }

    /** The names of the manager layers, then the class and view box of each graphic of <code>l</code>. */
    static List<String> contents(IlvManager m, IlvManagerLayer l, IlvTransformer t) {
        // Layer names come first, so a change in layer order or count shows up as well as a change
        // in graphics.
        List<String> r = new ArrayList<String>();
        for (int i = 0; i < m.getLayersCount(); i++)
            r.add(m.getManagerLayer(i).getName());
        for (int i = 0; i < l.getCardinal(); i++)
            r.add(l.getObject(i).getClass().getSimpleName() + l.getObject(i).boundingBox(t));
        return r;
    }

    /** The pixels <code>view</code> shows once its raster tile at (260, 180) is loaded and they stay. */
    static int[] shown(IlvManagerView view) throws Exception {
        // Paints the view every 100 ms, up to 50 times, until the pixel at x 260, y 180 (array
        // index 180 * 300 + 260 = 54260) is no longer 0 and two paintings in a row are equal.
        // Since last starts as null, at least two paintings are always made.
        int[] shown = null, last;
        int i = 0;
        do {
            Thread.sleep(100);
            last = shown;
            BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            view.paint(g);
            g.dispose();
            shown = image.getRGB(0, 0, 300, 200, null, 0, 300);
        } while (++i < 50 && (shown[180 * 300 + 260] == 0 || !Arrays.equals(shown, last)));
        return shown;
    }

    @Test
    public void mapOfDataSourcesAndLabelsOpensAgainOnce() throws Exception {
        File kml = tmp.newFile("places.kml");
        FileWriter w = new FileWriter(kml);
        // Two points in a Cities folder and a three-point line in a Water folder, all within the
        // view's extent.
        w.write("<kml><Document><name>F</name><Folder><name>Cities</name><Placemark><name>Paris</name>"
                + "<Point><coordinates>2.35,48.85</coordinates></Point></Placemark><Placemark>"
                + "<name>Lyon</name><Point><coordinates>4.83,45.76</coordinates></Point></Placemark>"
                + "</Folder><Folder><name>Water</name><Placemark><LineString><coordinates>"
                + "2,49 2.35,48.85 3,48.5</coordinates></LineString></Placemark></Folder></Document></kml>");
        w.close();
        IlvRasterDTEDReader dted = new IlvRasterDTEDReader();
        // The DTED cell is written by the DTED reader test's helper into the temporary folder.
        dted.addMap(IlvRasterDTEDReaderTest.writeCell(tmp.newFile("e007n45.dt0")).getPath());
        IlvManager m = new IlvManager(0);
        // The transformer is reused for every read view, so pixels and boxes can be compared
        // across the round trip.
        final IlvManagerView view = new IlvManagerView(m, new IlvTransformer(40, 0, 0, 40, -40, 2000));
        view.setSize(300, 200); // 1E to 8.5E, 50N to 45N
        IlvMapDataSourceModel sources = IlvMapDataSourceProperty.GetMapDataSourceModel(m);
        IlvKMLDataSource places = new IlvKMLDataSource(kml.getPath());
        IlvTiledRasterDataSource raster = new IlvTiledRasterDataSource(dted);
        raster.setName("DTED");
        sources.insert(places);
        sources.insert(raster);
        // Starting the sources creates their insertion layers, whose first children receive styles
        // afterwards.
        sources.start();
        IlvShadeableRasterStyle shaded = new IlvShadeableRasterStyle(dted);
        shaded.setBrightness(0.8);
        shaded.setContrast(1.8);
        shaded.setOrientation(IlvShadeableRasterStyle.NORTH_WEST);
        raster.getInsertionLayer().getChildren()[0].setStyle(shaded);
        // Labels of the first KML layer are taken from the "name" attribute.
        places.getInsertionLayer().getChildren()[0].getStyle().setLabelAttribute("name");
        // one graphic of each class the renderers, the format readers and the labels make, off view
        IlvManagerLayer shapes = layer(m, null, "Shapes", Color.red).getManagerLayer();
        IlvPoint p = new IlvPoint(20, -40);
        IlvPoint[] pts = { p, new IlvPoint(22, -40), new IlvPoint(22, -42) };
        IlvPointArray[] arrays = { new IlvPointArray(pts, true) };
        IlvDecoratedPath decorated = new IlvDecoratedPath(new GeneralPath(new Line2D.Float(p, pts[2])));
        decorated.setDecoration(new IlvOutlinedPathDecoration(8, 2, false));
        decorated.setDecorationOn(true);
        IlvMarker city = new IlvMarker(p, IlvMarker.SQUARE, 3);
        IlvMapGraphicText text = new IlvMapGraphicText(new IlvRect(20, -42, 2, 2), "text");
        IlvMapLabel label = new IlvMapLabel(p, "Anchored");
        text.setMaximumHeight(10);
        label.setMaximumHeight(10);
        // A range of graphic classes in one layer, so each must write and read back with the same
        // bounding box.
        IlvGraphic[] graphics = { city, new IlvFontMarker(p, new Font("Dialog", Font.BOLD, 9), 'x'),
            new IlvPolyline(pts), new IlvPolygon(pts), new IlvGraphicPath(arrays, false),
            new IlvGeneralPath(new Line2D.Float(p, pts[1])), decorated,
            new IlvEllipse(new IlvRect(20, -40, 1, 1)), new IlvArc(new IlvRect(20, -40, 1, 1), 0, 90),
            new IlvGraphicSet(), new IlvIcon((Image) new BufferedImage(2, 2, 1), new IlvRect(21, -41, 1, 1)),
            text, new IlvMapFixedGraphic(new IlvMapGraphicText(p, "fixed"), 16, null),
            new IlvMapPolyline(pts), new IlvMapMarker(p), new IlvMapGraphicPath(arrays, false),
            new IlvText(p, "t"), new IlvTextPath(new Line2D.Float(p, pts[1]), "t"),
            new IlvZoomableLabel(p, "z"), new IlvAnchoredLabel(label, city, p) };
        for (IlvGraphic g : graphics)
            m.addObject(g, shapes.getIndex(), false);
        // The shapes layer is laid out once before saving.
        IlvMapLabeler annealer = new IlvMapLabeler();
        annealer.addManagerLayer(shapes);
        annealer.performLayout(view);
        final IlvMapDefaultLabeler labeler = new IlvMapDefaultLabeler();
        labeler.setGeneratingImage(true); // labels placed as the view is drawn
        // The view is attached on the Swing event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                labeler.setView(view);
            }
        });
        // The reference picture and contents are taken before any save.
        int[] before = shown(view);
        IlvTransformer t = view.getTransformer();
        List<String> contents = contents(m, shapes, t);

        // Mode 1 writes binary (mode == 1); mode 2 turns off writing objects, so only what the
        // data sources reload is compared there.
        for (int mode = 0; mode < 3; mode++) { // text, binary, text without the contents
            String path = new File(tmp.getRoot(), "map" + mode + ".ivl").getPath();
            IlvMapOutputStream out = new IlvMapOutputStream(path, mode == 1);
            out.setWritingObjects(mode < 2);
            out.write(m, true);
            out.close();
            assertTrue(path, IlvMapInputStream.isIVL(path));
            IlvManager read = new IlvManager(0);
            IlvManagerView view2 = new IlvManagerView(read, t);
            view2.setSize(300, 200);
            IlvMapInputStream in = new IlvMapInputStream(path);
            // Images are generated while reading, as for the labeler before saving.
            in.setGeneratingImage(true);
            in.read(read);
            IlvMapDataSourceModel sources2 = IlvMapDataSourceProperty.GetMapDataSourceModel(read);
            IlvTiledRasterDataSource raster2 = (IlvTiledRasterDataSource) sources2.getDataSource("DTED");
            // Contrast 1.8 is checked in every mode, including mode 2 where no objects were
            // written.
            assertEquals(1.8, raster2.getReader().getRasterProperties(0).getColorModel().getContrast(), 0);
            if (mode < 2) { // the same layers and graphics; the tiles load again, the labels are placed
                assertEquals(contents, contents(read, read.getManagerLayer(shapes.getIndex()), t));
                // The view of the read map must settle to exactly the pixels shown before saving.
                assertArrayEquals(before, shown(view2));
            }
            sources2.start(); // adds nothing
            IlvThreadUtil.waitForInvokeLatersDone();
            // Starting again must not add a second raster layer: the insertion layer keeps one
            // child.
            assertEquals(1, raster2.getInsertionLayer().getChildren().length);
            IlvShadeableRasterStyle shaded2 =
                (IlvShadeableRasterStyle) raster2.getInsertionLayer().getChildren()[0].getStyle();
            // Brightness and orientation of the shaded style survive in every mode.
            assertEquals(0.8, shaded2.getBrightness(), 0);
            assertEquals(IlvShadeableRasterStyle.NORTH_WEST, shaded2.getOrientation());
            // In modes 0 and 1 the shapes layer still matches after the restart, so start did not
            // duplicate graphics.
            if (mode < 2)
                assertEquals(contents, contents(read, read.getManagerLayer(shapes.getIndex()), t));
        }
    }
}
