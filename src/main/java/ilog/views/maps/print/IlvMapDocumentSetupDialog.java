package ilog.views.maps.print;

import ilog.views.maps.IlvMapUtil;
import ilog.views.print.IlvManagerDocumentSetupDialog;
import ilog.views.print.IlvManagerPrintingController;
import ilog.views.util.print.IlvDocumentSetupDialog;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * A customized version of a document page setup dialog for a map.
 *
 * @see ilog.views.print.IlvManagerDocumentSetupDialog
 */
public class IlvMapDocumentSetupDialog
    extends IlvManagerDocumentSetupDialog
{

    private IlvMapPageEditor pageEditor;

    /**
     * Constructs a document setup dialog to control the printing controller
     * associated with the given view.
     * @param dialog The parent dialog box; it may be null.
     * @param controller The printing controller of the view.
     * @see ilog.views.print.IlvManagerPrintingController
     */
    public IlvMapDocumentSetupDialog(Dialog dialog,
                                     IlvManagerPrintingController controller,
                                     boolean showPreview,
                                     boolean showPrinter)
    {
        super(dialog, controller, showPreview, showPrinter);
    }

    /**
     * Constructs a document setup dialog to control the printing controller
     * associated with the given view.
     * @param dialog The parent dialog box; it may be null.
     * @param controller The printing controller of the view.
     * @see ilog.views.print.IlvManagerPrintingController
     */
    public IlvMapDocumentSetupDialog(Frame dialog,
                                     IlvManagerPrintingController controller,
                                     boolean showPreview,
                                     boolean showPrinter)
    {
        super(dialog, controller, showPreview, showPrinter);
    }

    /**
     * Adds a map-specific page tab after the inherited tabs, so super.initComponents() must run
     * first.
     */
    protected void initComponents() {
        super.initComponents();
        // The editor keeps the document returned here. It acts on the legend only when that
        // document is an IlvMapPrintableDocument; otherwise the tab's checkbox stays unchecked and
        // toggling it has no effect.
        pageEditor = new IlvMapPageEditor(getDocument());
        addTab(IlvMapUtil.getString(getClass(),"IlvMapPageEditor.Title"),
               pageEditor);
    }
}
