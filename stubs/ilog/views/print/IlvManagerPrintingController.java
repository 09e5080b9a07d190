/*
 * Stand-in for the framework class ilog.views.print.IlvManagerPrintingController, which can't be
 * had here. Written from its callers in this project: holds the document of a view and prints it
 * through java.awt.print.
 */
package ilog.views.print;

import ilog.views.IlvManagerView;
import ilog.views.util.print.IlvDocumentSetupDialog;
import ilog.views.util.print.IlvPrintableDocument;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class IlvManagerPrintingController {
    private final IlvManagerView view;
    private IlvPrintableDocument document;

    /** Creates a controller printing <code>view</code>. */
    public IlvManagerPrintingController(IlvManagerView view) {
        this.view = view;
        document = new IlvManagerPrintableDocument(view.getName(), view);
    }

    /** Returns the printed view. */
    public IlvManagerView getView() {
        return view;
    }

    /** Returns the printed document. */
    public IlvPrintableDocument getDocument() {
        return document;
    }

    /** Sets the printed document. */
    public void setDocument(IlvPrintableDocument document) {
        this.document = document;
    }

    /** Creates a setup dialog; <code>parent</code> must be a Frame or a Dialog. */
    public IlvDocumentSetupDialog createSetupDialog(Window parent, boolean preview,
                                                    boolean orientation) {
        if (parent instanceof Dialog)
            return new IlvManagerDocumentSetupDialog((Dialog) parent, this, preview, orientation);
        return new IlvManagerDocumentSetupDialog((Frame) parent, this, preview, orientation);
    }

    /** Prints the document's pages with <code>job</code>, in the document's page format. */
    public void print(PrinterJob job) throws PrinterException {
        job.setPrintable(document, document.getPageFormat());
        job.print();
    }
}
