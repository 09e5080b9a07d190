/*
 * Stand-in for the framework class ilog.views.util.print.IlvPage, which can't be had here.
 * Written from its callers in this project: a page holding printable objects.
 */
package ilog.views.util.print;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

public class IlvPage {
    private final List<Object> objects = new ArrayList<Object>();

    /** Creates an empty page. */
    public IlvPage() {
    }

    /** Adds an object to print on this page; it is printed when it is a Printable. */
    public void addPrintableObject(Object object) {
        objects.add(object);
    }

    /** Prints the page's objects in the order they were added. */
    public void print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        for (Object o : objects)
            if (o instanceof Printable)
                ((Printable) o).print(g, pf, pageIndex);
    }
}
