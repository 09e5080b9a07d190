package ilog.views.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.io.IlvSingleValueNamedProperty;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.beans.IlvMapLayerTreeModel;
import ilog.views.maps.datasource.IlvMapDataSourceProperty;
import ilog.views.maps.graphic.IlvMapGeneralPath;
import ilog.views.maps.graphic.style.IlvGeneralPathStyle;
import ilog.views.maps.raster.IlvRasterMappedBuffer;
import ilog.views.maps.rendering.IlvDefaultCurveRenderer;
import ilog.views.maps.rendering.IlvMapTextRenderingStyle;
import ilog.views.util.IlvThreadUtil;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs: save a map to an IVL file with IlvMapOutputStream and open it again with
 * IlvMapInputStream; tell an IVL file from another file.
 */
public class IlvMapStreamsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Adds a map layer named <code>name</code> under <code>parent</code>, holding one path. */
    static IlvMapLayer layer(IlvManager m, IlvMapLayer parent, String name, Color stroke) {
        IlvManagerLayer l = new IlvManagerLayer();
        m.addLayer(l, -1);
        IlvGeneralPathStyle style = new IlvGeneralPathStyle();
        style.setStrokePaint(stroke);
        IlvMapLayer ml = new IlvMapLayer();
        ml.setName(name);
        ml.setStyle(style);
        IlvMapLayerTreeProperty.GetMapLayerTreeModel(m).addChild(parent, ml);
        ml.insert(l);
        IlvMapGeneralPath p = new IlvMapGeneralPath(new Line2D.Float(0, 0, 100, 50));
        p.setStyle(style);
        m.addObject(p, l.getIndex(), false);
        return ml;
    }

    /** Saves <code>m</code> as <code>name</code> (text) and returns the manager read back. */
    IlvManager reopen(IlvManager m, String name) throws Exception {
        IlvThreadUtil.waitForInvokeLatersDone(); // layer tree events
        String path = new File(tmp.getRoot(), name).getPath();
        IlvMapOutputStream out = new IlvMapOutputStream(path, false);
        out.write(m, true);
        out.close();
        IlvManager read = new IlvManager(0);
        new IlvMapInputStream(path).read(read);
        IlvThreadUtil.waitForInvokeLatersDone();
        return read;
    }

    static Object value(IlvManager m, String property) {
        return ((IlvSingleValueNamedProperty) m.getNamedProperty(property)).getValue();
    }

    @Test
    public void savedMapOpensAgain() throws Exception {
        IlvManager m = new IlvManager(0);
        IlvMapLayer water = new IlvMapLayer();
        water.setName("Water");
        IlvMapLayerTreeProperty.GetMapLayerTreeModel(m).addChild(null, water);
        layer(m, water, "Rivers", Color.blue);
        layer(m, null, "Roads", Color.red);
        IlvManagerLayer notes = new IlvManagerLayer(); // a layer of no map layer
        m.addLayer(notes, -1);
        notes.setName("Notes");
        m.addObject(new IlvMapGeneralPath(new Rectangle2D.Float(0, 0, 5, 5)), notes.getIndex(), false);
        m.setNamedProperty(new IlvSingleValueNamedProperty("__tileSizeProperty", 256));
        // raster values go to the side file map.img
        m.setNamedProperty(new IlvSingleValueNamedProperty("raster",
            new IlvRasterMappedBuffer("raster", new short[] {-5, 7, 300})));

        IlvManager read = reopen(m, "map.ivl");
        assertEquals(6, new File(tmp.getRoot(), "map.img").length());

        IlvMapLayerTreeModel tree = IlvMapLayerTreeProperty.GetMapLayerTreeModel(read);
        Object root = tree.getRoot();
        assertEquals(3, tree.getChildCount(root));
        assertEquals("Water", tree.getMapLayer(tree.getChild(root, 0)).getName());
        assertEquals("Roads", tree.getMapLayer(tree.getChild(root, 1)).getName());
        // the layer of no map layer comes back in a map layer of its own, with a data source
        IlvMapLayer notes2 = tree.getMapLayer(tree.getChild(root, 2));
        assertEquals("Notes", notes2.getName());
        assertSame(notes2.getDataSource(),
                   IlvMapDataSourceProperty.GetMapDataSourceModel(read).getDataSource("Notes"));
        IlvMapLayer rivers = tree.getChildren(tree.getMapLayer(tree.getChild(root, 0)))[0];
        assertEquals("Rivers", rivers.getName());
        IlvManagerLayer ml = rivers.getManagerLayer();
        assertSame(read, ml.getManager());
        IlvMapGeneralPath p = (IlvMapGeneralPath) ml.getObject(0);
        assertSame(rivers.getStyle(), p.getStyle());
        assertEquals(Color.blue, ((IlvGeneralPathStyle) p.getStyle()).getStrokePaint());
        assertEquals(50, p.getShape().getBounds2D().getHeight(), 0);

        assertEquals(256, value(read, "__tileSizeProperty"));
        assertEquals(300, ((IlvRasterMappedBuffer) value(read, "raster")).getIntPixel(2, 0));
    }

    @Test
    public void sideFileFollowsTheFileSuffix() throws Exception {
        IlvMapOutputStream.setFileSuffix(".ivlx"); // longer than the image suffix .img
        try {
            IlvManager m = new IlvManager(0);
            m.setNamedProperty(new IlvSingleValueNamedProperty("raster",
                new IlvRasterMappedBuffer("raster", new byte[] {1, 2, 3})));
            reopen(m, "map.ivlx");
            assertTrue(new File(tmp.getRoot(), "map.img").exists());
            // opened through its URL, the map finds the same side file
            IlvManager read = new IlvManager(0);
            new IlvMapInputStream(new File(tmp.getRoot(), "map.ivlx").toURI().toURL()).read(read);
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
        out = new IlvMapOutputStream(binary, true);
        out.write(m, true);
        out.close();
        File other = tmp.newFile("other.ivl");
        FileWriter w = new FileWriter(other);
        w.write("# ILOG Views Java 1.0\n#Reader : some.OtherReader\n");
        w.close();

        assertTrue(IlvMapInputStream.isIVL(text));
        assertTrue(IlvMapInputStream.isIVL(new File(binary).toURI().toURL()));
        assertFalse(IlvMapInputStream.isIVL(other.getPath()));
        assertFalse(IlvMapInputStream.isIVL(tmp.newFile("empty.ivl").getPath()));
        assertFalse(IlvMapInputStream.isIVL(new File(tmp.getRoot(), "missing.ivl").getPath()));
    }
}
