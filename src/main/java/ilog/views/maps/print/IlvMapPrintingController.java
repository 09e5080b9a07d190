package ilog.views.maps.print;

import ilog.views.IlvManagerView;
import ilog.views.print.IlvManagerPrintingController;
import ilog.views.util.print.IlvDocumentSetupDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * A printing controller for maps.
 *
 * @see ilog.views.print.IlvManagerPrintingController
 */
public class IlvMapPrintingController
    extends IlvManagerPrintingController
{

    /**
     * Constructs a printing controller for the specified view.
     * @param view The specified view.
     */
    public IlvMapPrintingController(IlvManagerView view) {
        super(view);
        // Replaces the inherited document with a map document, which the setup dialog's legend
        // option needs in order to act.
        setDocument(new IlvMapPrintableDocument(view.getName(), view));
    }

    /**
     * Returns a document setup dialog for this controller.
     * @param parent Parent window of dialog; must be a <code>Frame</code> or a <code>Dialog</code>.
     * @param preview If <code>true</code> the dialog will allow changing the preview state
     * @param orientation If <code>true</code> the dialog will allow changing the page orientation
     * @return A document setup dialog for this controller.
     */
    public IlvDocumentSetupDialog createSetupDialog(Window parent,
                                                    boolean preview,
                                                    boolean orientation)
    {
        // Any parent other than a Frame or a Dialog, including null, raises
        // IllegalArgumentException. The orientation flag is passed to the dialog as its
        // showPrinter argument.
        IlvMapDocumentSetupDialog dialog = null;
        if (parent instanceof Frame) {
            dialog = new IlvMapDocumentSetupDialog((Frame) parent, this,
                                                   preview, orientation);
        } else if (parent instanceof Dialog) {
            dialog = new IlvMapDocumentSetupDialog((Dialog)parent, this,
                                                   preview, orientation);
        } else {
            throw new IllegalArgumentException("Parent is not a Frame or a Dialog");
        }
        return dialog;
    }
}
