/*
 * Stand-in for the framework class ilog.views.util.print.IlvPrintableComponent, which can't be had
 * here. Written from its callers in this project: a component printed into a rectangle of a page.
 */
package ilog.views.util.print;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

public class IlvPrintableComponent implements Printable {
    private final Component component;
    private final IlvUnit.Rectangle bounds;

    /** Creates a printable for <code>component</code>, printed within <code>bounds</code>. */
    public IlvPrintableComponent(Component component, IlvUnit.Rectangle bounds) {
        this.component = component;
        this.bounds = bounds;
    }

    /** Returns the printed component. */
    public Component getComponent() {
        return component;
    }

    /** Prints the component at its preferred size, scaled down to fit the bounds. */
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        Dimension d = component.getPreferredSize();
        component.setSize(d);
        Rectangle2D r = bounds.toPoints();
        double zoom = Math.min(1, Math.min(r.getWidth() / Math.max(1, d.width),
                                           r.getHeight() / Math.max(1, d.height)));
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(r.getX(), r.getY());
        g2.scale(zoom, zoom);
        component.print(g2);
        g2.dispose();
        return PAGE_EXISTS;
    }
}
