/*
 * Extends the manager printable document with an optional extra page that holds a map legend. The
 * legendPage field is the only added state: when it is non-null the legend is shown, and
 * createPages appends it after the pages the base class builds. showLegend builds the page once
 * and adds it, while hideLegend removes it and clears the field. The next show therefore builds a
 * fresh page from the page format passed at that time.
 */
package ilog.views.maps.print;

import ilog.views.IlvManagerView;
import ilog.views.maps.beans.IlvMapLegend;
import ilog.views.print.IlvManagerPrintableDocument;
import ilog.views.util.print.IlvPage;
import ilog.views.util.print.IlvUnit;

import java.awt.print.PageFormat;

/**
 * A specific printable document for a map, which may contain a legend.
 */
public class IlvMapPrintableDocument
    extends IlvManagerPrintableDocument
{
    private IlvPage legendPage;

    /**
     * Creates a new printable document for the given view.
     * @param name The name of this printable document.
     * @param view The view to print.
     */
    public IlvMapPrintableDocument(String name, IlvManagerView view) {
        super(name, view);
    }

    /**
     * Also stores the new page in legendPage. The legend fills the imageable rectangle of pf,
     * given in points, and is tied to this document's view.
     */
    IlvPage createLegendPage(PageFormat pf) {
        legendPage = new IlvPage();
        IlvMapLegend legend = new IlvMapLegend();
        IlvPrintableLegend printableLegend = new IlvPrintableLegend(legend,
                                  new IlvUnit.Rectangle(pf.getImageableX(),
                                         pf.getImageableY(), pf.getImageableWidth(),
                                         pf.getImageableHeight(), IlvUnit.POINTS),
                                         getView());
        legendPage.addPrintableObject(printableLegend);
        return legendPage;
    }

    void showLegend(PageFormat pf) {
        if (legendPage == null) {
            legendPage = createLegendPage(pf);
        }
        addPage(legendPage);
    }

    void hideLegend() {
        if (legendPage == null) return;
        removePage(legendPage);
        legendPage = null;
    }

    boolean isLegendShown() {
        return legendPage != null;
    }

    protected IlvPage[] createPages() {
        IlvPage[] pages = super.createPages();
        if (legendPage != null) {
            // Example: with 4 pages from the base class the result has 5 entries and the legend is
            // at index 4.
            IlvPage[] resultPages = new IlvPage[pages.length+1];
            System.arraycopy(pages, 0, resultPages, 0, pages.length);
            resultPages[resultPages.length-1] = legendPage;
            return resultPages;
        }
        return pages;
    }
}
