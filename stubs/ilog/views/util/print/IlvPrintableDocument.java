/*
 * Stand-in for the framework class ilog.views.util.print.IlvPrintableDocument, which can't be had
 * here. Written from its callers in this project: a named list of pages printed through
 * java.awt.print.
 */
package ilog.views.util.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IlvPrintableDocument implements Printable {
    private final String name;
    private PageFormat pageFormat = new PageFormat();
    private List<IlvPage> pages;

    /** Creates a document with the given name. */
    public IlvPrintableDocument(String name) {
        this.name = name;
    }

    /** Returns the document name. */
    public String getName() {
        return name;
    }

    /** Returns the page format used for every page. */
    public PageFormat getPageFormat() {
        return pageFormat;
    }

    /** Sets the page format; the pages are created again. */
    public void setPageFormat(PageFormat pageFormat) {
        this.pageFormat = pageFormat;
        pages = null;
    }

    /** Builds the pages of the document; none by default. */
    protected IlvPage[] createPages() {
        return new IlvPage[0];
    }

    private List<IlvPage> pages() {
        if (pages == null)
            pages = new ArrayList<IlvPage>(Arrays.asList(createPages()));
        return pages;
    }

    /** Returns the number of pages. */
    public int getPageCount() {
        return pages().size();
    }

    /** Returns the page at <code>index</code>. */
    public IlvPage getPage(int index) {
        return pages().get(index);
    }

    /** Appends a page, unless it is already in the document. */
    public void addPage(IlvPage page) {
        if (!pages().contains(page))
            pages().add(page);
    }

    /** Removes a page. */
    public void removePage(IlvPage page) {
        pages().remove(page);
    }

    /** Prints page <code>pageIndex</code>, marking the graphics as printing. */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        if (pageIndex < 0 || pageIndex >= getPageCount())
            return NO_SUCH_PAGE;
        if (g instanceof Graphics2D)
            ((Graphics2D) g).setRenderingHint(IlvPrintUtil.KEY_PRINTING, IlvPrintUtil.VALUE_PRINT_ON);
        getPage(pageIndex).print(g, pf, pageIndex);
        return PAGE_EXISTS;
    }
}
