/*
 * Shows a panel with one check box that turns the legend page of a map document on or off. The box
 * starts from isShowLegend, and each click goes through setShowLegend. Both act only when the
 * document is an IlvMapPrintableDocument; for any other document the box starts unchecked and
 * clicks change nothing.
 */
package ilog.views.maps.print;

import ilog.views.maps.IlvMapUtil;
import ilog.views.util.print.IlvPrintableDocument;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class IlvMapPageEditor
    extends JPanel
{
    private IlvPrintableDocument document;

    public IlvMapPageEditor(IlvPrintableDocument document) {
        this.document = document;
        setLayout(new BorderLayout());
        // The initial state is read from the document, so a legend that was already added shows as
        // checked.
        JCheckBox box = new JCheckBox(IlvMapUtil.getString(getClass(),
                                                           "IlvMapPageEditor.ShowLegend"),
                                      isShowLegend());
        box.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox box = (JCheckBox)e.getSource();
                setShowLegend(box.isSelected());
            }
        });
        add(box, BorderLayout.NORTH);
    }

    public boolean isShowLegend() {
        if (document instanceof IlvMapPrintableDocument) {
            return ((IlvMapPrintableDocument)document).isLegendShown();
        }
        return false;
    }

    public void setShowLegend(boolean showLegend) {
        if (document instanceof IlvMapPrintableDocument) {
            // The legend is built from the document's page format at the moment of the click, so
            // its bounds follow that format's imageable area.
            if (showLegend) {
                ((IlvMapPrintableDocument)document).showLegend(document.getPageFormat());
            } else {
                ((IlvMapPrintableDocument)document).hideLegend();
            }
        }
    }
}
