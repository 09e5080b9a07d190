/*
 * Stand-in for the framework class ilog.views.util.print.IlvDocumentSetupDialog, which can't be had
 * here. Written from its callers in this project: a dialog with tabs that sets up a printable
 * document (here the page orientation).
 */
package ilog.views.util.print;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class IlvDocumentSetupDialog extends JDialog {
    private final IlvPrintableDocument document;
    private final boolean showPrinter;
    private JTabbedPane tabs;

    /** Creates a setup dialog for <code>document</code> owned by a frame. */
    public IlvDocumentSetupDialog(Frame owner, IlvPrintableDocument document, boolean showPrinter) {
        super(owner, "Page Setup", true);
        this.document = document;
        this.showPrinter = showPrinter;
        initComponents();
        pack();
    }

    /** Creates a setup dialog for <code>document</code> owned by a dialog. */
    public IlvDocumentSetupDialog(Dialog owner, IlvPrintableDocument document, boolean showPrinter) {
        super(owner, "Page Setup", true);
        this.document = document;
        this.showPrinter = showPrinter;
        initComponents();
        pack();
    }

    /** Builds the tabs: a "Page" tab with the orientation when asked, and an OK button. */
    protected void initComponents() {
        tabs = new JTabbedPane();
        getContentPane().add(tabs, BorderLayout.CENTER);
        if (showPrinter) {
            final JCheckBox landscape = new JCheckBox("Landscape",
                document.getPageFormat().getOrientation() == PageFormat.LANDSCAPE);
            landscape.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    PageFormat pf = (PageFormat) document.getPageFormat().clone();
                    pf.setOrientation(landscape.isSelected() ? PageFormat.LANDSCAPE
                                      : PageFormat.PORTRAIT);
                    document.setPageFormat(pf);
                }
            });
            JPanel page = new JPanel(new BorderLayout());
            page.add(landscape, BorderLayout.NORTH);
            addTab("Page", page);
        }
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        getContentPane().add(ok, BorderLayout.SOUTH);
    }

    /** Returns the document set up by this dialog. */
    public IlvPrintableDocument getDocument() {
        return document;
    }

    /** Adds a tab. */
    public void addTab(String title, Component component) {
        tabs.addTab(title, component);
    }

    /** Returns the tabbed pane. */
    public JTabbedPane getTabbedPane() {
        return tabs;
    }
}
