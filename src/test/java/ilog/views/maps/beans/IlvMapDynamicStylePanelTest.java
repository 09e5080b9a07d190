/*
 * Tests the dynamic style panel, found inside a layer tree panel, with a styled roads layer added
 * to the manager's layer tree and selected. Swing work runs on the event thread through
 * invokeAndWait. One test registers a theme at the view scale, clicks the theme strip to zoom to
 * the scale under a pixel, and deletes the theme. Others map a band edge pixel back to a scale,
 * check the icon sizes, and check the panel stays disabled without a view.
 */
package ilog.views.maps.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.theme.IlvMapDynamicStyle;
import ilog.views.maps.theme.IlvMapStyleController;
import ilog.views.maps.theme.IlvMapStyleControllerProperty;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class IlvMapDynamicStylePanelTest {
    IlvManager manager = new IlvManager(0);
    IlvManagerView view = new IlvManagerView(manager);
    IlvMapLayer roads = IlvMapLayerTreeModelTest.layer("roads");
    IlvLayerTreePanel treePanel;

    // Zooms the view to 1/denominator (identity is 1/4000 with 0.25 mm pixels and meters).
    void setScale(double denominator) {
        // Identity is 1/4000, so the zoom is 4000 divided by the denominator; for example,
        // 1/250,000 gives 4000/250000 = 0.016.
        double zoom = 4000 / denominator;
        view.setTransformer(new IlvTransformer(zoom, 0, 0, zoom, 0, 0));
    }

    /**
     * Depth-first search that returns the first descendant of the given type, or null when none
     * exists.
     */
    static Component find(Container c, Class type) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (type.isInstance(child))
                return child;
            if (child instanceof Container && find((Container) child, type) != null)
                return find((Container) child, type);
        }
        return null;
    }

    /**
     * Gives the layer a style before adding it at the root of the manager's layer tree model. The
     * tree panel gets either the view or only the manager. Selecting the layer's node path then
     * makes roads the current layer for the panels.
     */
    void build(boolean withView) {
        view.setSize(400, 300);
        roads.setStyle(new IlvMapStyle());
        IlvMapLayerTreeProperty.GetMapLayerTreeModel(manager).addChild(null, roads);
        treePanel = new IlvLayerTreePanel();
        if (withView)
            treePanel.setView(view);
        else
            ((IlvEditableTree) treePanel.getLayerTree()).setManager(manager);
        treePanel.getLayerTree().setSelectionPath(new TreePath(roads.getNode().getPath()));
    }

    /** The strip registers the style at the view scale as a theme, zooms to a clicked band and deletes the theme. */
    @Test
    public void registerZoomAndDeleteThemes() throws Exception {
        // An assertion failing inside run is rethrown by invokeAndWait as an
        // InvocationTargetException, which still fails the test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                build(true);
                IlvMapDynamicStylePanel panel =
                    (IlvMapDynamicStylePanel) find(treePanel, IlvMapDynamicStylePanel.class);
                assertTrue(panel.isEnabled());
                IlvMapStyleController controller =
                    IlvMapStyleControllerProperty.GetMapStyleController(manager);
                setScale( 250000);
                // The theme is named from the view scale written with thousands separators, and it
                // becomes the panel's current theme.
                panel.registerTheme();
                IlvMapDynamicStyle[] themes = controller.getThemes(roads);
                assertEquals(1, themes.length);
                assertEquals("Style at scale 1/250,000", themes[0].getName());
                assertEquals(themes[0], panel.getCurrentTheme());

                IlvMapDynamicStylePanel.ThemesDisplay strip = (IlvMapDynamicStylePanel.ThemesDisplay)
                    find(panel, IlvMapDynamicStylePanel.ThemesDisplay.class);
                // The strip needs a size before pixels can be mapped to scales, and the expected
                // scale is read before the click so it can be compared with the zoom that follows.
                strip.setSize(300, 20);
                int x = 120;
                double target = strip.getScaleAtX(x, true);
                strip.dispatchEvent(new MouseEvent(strip, MouseEvent.MOUSE_CLICKED, 0, 0, x, 10, 1, false));
                assertEquals(target, IlvMapUtil.computeViewScale(view), 1e-6 * target);

                // The view is moved to another scale first, and deleteTheme must still remove the
                // theme registered at 1/250,000.
                setScale( 1000000);
                panel.deleteTheme();
                assertEquals(0, controller.getThemes(roads).length);
            }
        });
    }

    /** The pixel of a theme's band edge maps back to the theme's scale. */
    @Test
    public void bandEdgeGivesTheThemeScale() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                IlvMapDynamicStylePanel.ThemesDisplay strip =
                    new IlvMapDynamicStylePanel.ThemesDisplay(1e-9f, 1f);
                strip.setSize(300, 20);
                Insets insets = strip.getInsets();
                int iw = 300 - insets.left - insets.right;
                double denominator = 100000;
                // the edge painted for a theme of scale 1/100,000
                int x = (int) (iw * (strip.toLogScale(denominator) - 1)
                               / (strip.toLogScale(1e9) - 1) + 0.5) + insets.left;
                assertEquals(denominator, strip.getScaleAtX(x, false), 0.02 * denominator);
            }
        });
    }

    /** The buttons are as large as their images, which are wider than high. */
    @Test
    public void iconsHaveTheSizeOfTheirImages() {
        // Both icons are expected to be 12 wide and 10 high.
        assertEquals(12, IlvMapDynamicStylePanel.plusIcon.getIconWidth());
        assertEquals(10, IlvMapDynamicStylePanel.plusIcon.getIconHeight());
        assertEquals(12, IlvMapDynamicStylePanel.minusIcon.getIconWidth());
        assertEquals(10, IlvMapDynamicStylePanel.minusIcon.getIconHeight());
    }

    /** Selecting a layer before a view is set leaves the strip disabled and still sets the current style. */
    @Test
    public void selectionWithoutViewIsIgnored() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                build(false);
                // Without a view the dynamic style panel stays disabled, yet selecting the layer
                // still makes its style the tree panel's current style.
                assertFalse(find(treePanel, IlvMapDynamicStylePanel.class).isEnabled());
                assertSame(roads.getStyle(), treePanel.getCurrentStyle());
            }
        });
    }
}
