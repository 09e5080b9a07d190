/*
 * Prints a map legend by hosting it in an off-screen panel that reports itself as visible, so
 * Swing lays it out and paints it without a real window. The constructor places the legend in that
 * panel and binds it to the view. print then sizes the panel and legend from the legend's
 * preferred size and lays out the whole tree on white. It draws the legend shrunk to fit the
 * page's imageable area and centered across it.
 */
package ilog.views.maps.print;

import ilog.views.IlvManagerView;
import ilog.views.maps.beans.IlvMapLegend;
import ilog.views.util.print.IlvPrintableComponent;
import ilog.views.util.print.IlvUnit.Rectangle;
import ilog.views.util.swing.IlvSwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JPanel;

/**
 * The printable legend.
 *
 * @see ilog.views.util.print.IlvPrintableComponent
 */
class IlvPrintableLegend
    extends IlvPrintableComponent
{

    /**
     * Host for the legend; every component added to it is placed in its center.
     */
    HiddenPrintWindow hiddenWindow = new HiddenPrintWindow();

    /**
     * Creates a printable legend.
     * @param legend The legend.
     * @param bounds The bounding rectangle.
     */
    public IlvPrintableLegend(IlvMapLegend legend, Rectangle bounds,
                              IlvManagerView view) {
        super(legend, bounds);
        hiddenWindow.add(legend);
        legend.setView(view);
    }

    /**
     * Updates the component tree.
     * @param root The root component of the tree to update.
     */
    void layoutTree(Component root, Color bg,
                    String indent) {
        // Applied to each component before its children, so the whole tree prints on white.
        root.setBackground(bg);
        root.doLayout();
        if (root instanceof Container) {
            Container container = (Container)root;

            for (int i = 0; i < container.getComponentCount(); i++) {
                layoutTree(container.getComponent(i), bg, indent+" ");
            }
        }
    }

    /**
     * Updates the component tree.
     */
    void layoutFromRoot() {
        Container root = hiddenWindow;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        layoutTree(root, Color.white, "");
    }

    public int print(Graphics graphics,
                     PageFormat pageFormat,
                     int pageIndex)
    {
        Component obj = getComponent();
        Dimension dim = obj.getPreferredSize();
        int iWidth = dim.width;
        int iHeight = dim.height;
        hiddenWindow.setSize(iWidth+1, iHeight+1);
        obj.setSize(dim);
        layoutFromRoot();

        double x = pageFormat.getImageableX();
        double y = pageFormat.getImageableY();
        double w = pageFormat.getImageableWidth();
        double h = pageFormat.getImageableHeight();

        Graphics2D g2d = (Graphics2D)graphics.create();
        // Each factor drops below 1 only when the legend overflows on that axis, and the smaller
        // factor is used, so the legend is shrunk to fit but never enlarged. Example: an 800 by
        // 400 legend on a 400 by 600 area gives 0.5 and 1, so zoom is 0.5.
        double zoom1 = 1.0;
        if (iWidth > w)
            zoom1 = w/iWidth;
        double zoom2 = 1.0;
        if (iHeight > h)
            zoom2 = h/iHeight;
        double zoom = (zoom1 < zoom2 ? zoom1 : zoom2);

        // Centering is horizontal only: a 200-wide legend at zoom 1 on a 400-wide area moves right
        // by 100, while its top stays on the imageable top.
        if (w > zoom * iWidth)
            x += (w - zoom * iWidth)/2.0;

        g2d.translate(x,y);
        if (zoom != 1)
            g2d.scale(zoom, zoom);

        obj.print(g2d);
        g2d.dispose();
        return Printable.PAGE_EXISTS;
    }

    private static final class HiddenPrintWindow extends JPanel {
        private boolean shown;

        HiddenPrintWindow() {
            super();
            setLayout(new BorderLayout());
            // addNotify creates the native peer. Until this runs on the event dispatch thread, now
            // or later, shown stays false, so isVisible and isShowing report false.
            Runnable runnable = new Runnable() {
                    public void run() {
                        addNotify();
                        shown = true;
                    }
                };

            if (IlvSwingUtil.isDispatchThread())
                runnable.run();
            else
                javax.swing.SwingUtilities.invokeLater(runnable);
        }

        /**
         * Ignores the given constraint so that any child fills the BorderLayout center.
         */
        protected void addImpl(Component cpn, Object c, int idx){
            super.addImpl(cpn, BorderLayout.CENTER, idx);
        }

        public boolean isVisible() {
            return shown;
        }

        public boolean isShowing() {
            return shown;
        }
    }
}
