/*
 * Stand-in for the framework class ilog.views.print.IlvManagerDocumentSetupDialog, which can't be
 * had here. Written from its callers in this project: the setup dialog of a printing controller's
 * document.
 */
package ilog.views.print;

import ilog.views.util.print.IlvDocumentSetupDialog;

import java.awt.Dialog;
import java.awt.Frame;

public class IlvManagerDocumentSetupDialog extends IlvDocumentSetupDialog {
    private final IlvManagerPrintingController controller;

    /** Creates a setup dialog of <code>controller</code>'s document owned by a dialog. */
    public IlvManagerDocumentSetupDialog(Dialog owner, IlvManagerPrintingController controller,
                                         boolean showPreview, boolean showPrinter) {
        super(owner, controller.getDocument(), showPrinter);
        this.controller = controller;
    }

    /** Creates a setup dialog of <code>controller</code>'s document owned by a frame. */
    public IlvManagerDocumentSetupDialog(Frame owner, IlvManagerPrintingController controller,
                                         boolean showPreview, boolean showPrinter) {
        super(owner, controller.getDocument(), showPrinter);
        this.controller = controller;
    }

    /** Returns the controller. */
    public IlvManagerPrintingController getController() {
        return controller;
    }
}
