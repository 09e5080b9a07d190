/*
 * Stand-in for the framework class ilog.views.print.IlvManagerPrintableDocument, which can't be had
 * here. Written from its callers in this project: a document printing the content of a manager
 * view, on one page, fitted to the imageable area.
 */
package ilog.views.print;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.util.print.IlvPage;
import ilog.views.util.print.IlvPrintableDocument;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

public class IlvManagerPrintableDocument extends IlvPrintableDocument {
    private final IlvManagerView view;

    /** Creates a document printing <code>view</code>. */
    public IlvManagerPrintableDocument(String name, IlvManagerView view) {
        super(name);
        this.view = view;
    }

    /** Returns the printed view. */
    public IlvManagerView getView() {
        return view;
    }

    /** One page holding the manager's content, fitted to the imageable area. */
    protected IlvPage[] createPages() {
        IlvPage page = new IlvPage();
        page.addPrintableObject(new Printable() {
            public int print(Graphics g, PageFormat pf, int pageIndex) {
                IlvManager manager = view.getManager();
                IlvRect content = manager.computeBBox(null);
                if (content.width <= 0 || content.height <= 0)
                    return PAGE_EXISTS;
                double s = Math.min(pf.getImageableWidth() / content.width,
                                    pf.getImageableHeight() / content.height);
                IlvRect area = new IlvRect(pf.getImageableX(), pf.getImageableY(),
                                           s * content.width, s * content.height);
                IlvTransformer t = IlvTransformer.computeTransformer(content, area, null);
                Graphics2D g2 = (Graphics2D) g.create();
                g2.clipRect((int) pf.getImageableX(), (int) pf.getImageableY(),
                            (int) pf.getImageableWidth(), (int) pf.getImageableHeight());
                for (int i = 0; i < manager.getLayersCount(); i++) {
                    IlvManagerLayer layer = manager.getManagerLayer(i);
                    if (manager.isVisible(view, i))
                        layer.print(g2, content, t);
                }
                g2.dispose();
                return PAGE_EXISTS;
            }
        });
        return new IlvPage[] {page};
    }
}
