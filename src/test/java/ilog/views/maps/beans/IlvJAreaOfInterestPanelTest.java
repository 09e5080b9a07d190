/*
 * Checks the area-of-interest panel against a real view: areas are stored from a zoomed view
 * through the first button, one restored through the third button after the view has moved, and
 * one removed through the second. It also checks that bean introspection reports the view and
 * showLabels properties.
 */
package ilog.views.maps.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import org.junit.Test;

public class IlvJAreaOfInterestPanelTest {

    /** An area stored from the view is shown again after the view moved, and can be removed. */
    @Test
    public void storeAndShowAnAreaOfInterest() {
        IlvManagerView view = new IlvManagerView(new IlvManager());
        view.setSize(400, 300);
        view.zoom(new IlvPoint(100, 50), 4, 4, false);
        IlvRect area = view.getVisibleArea();

        IlvJAreaOfInterestPanel panel = new IlvJAreaOfInterestPanel();
        panel.setView(view);
        panel.nameField.setText("harbour");
        // Clicked twice, so the list holds two entries in storing order: the first is named from
        // the text field and the second gets a numbered default name.
        panel.buttons[0].doClick();
        panel.buttons[0].doClick();
        assertEquals("harbour", panel.areas.get(0).toString());
        assertEquals("Area 2", panel.areas.get(1).toString());

        // Zooming out around another point moves the view away first, so the later comparison
        // cannot pass just because nothing changed.
        view.zoom(new IlvPoint(300, 200), 0.1, 0.1, false);
        panel.list.setSelectedIndex(0);
        panel.buttons[2].doClick();
        IlvRect shown = view.getVisibleArea();
        assertEquals(area.x, shown.x, 1e-3);
        assertEquals(area.y, shown.y, 1e-3);
        assertEquals(area.width, shown.width, 1e-3);

        // Removal is checked only by the count dropping from two to one.
        panel.buttons[1].doClick();
        assertEquals(1, panel.areas.size());
        // With labels hidden, the first button shows a "+" glyph instead of its label.
        panel.setShowLabels(false);
        assertEquals("+", panel.buttons[0].getText());
    }

    /** The bean info describes the view and showLabels properties of the panel. */
    @Test
    public void beanInfoDescribesTheProperties() throws Exception {
        PropertyDescriptor[] pds =
            Introspector.getBeanInfo(IlvJAreaOfInterestPanel.class).getPropertyDescriptors();
        // Each name is padded with a space on both sides, so contains(" view ") cannot match a
        // longer property name that merely starts or ends with "view".
        String names = "";
        for (int i = 0; i < pds.length; i++)
            names += " " + pds[i].getName() + " ";
        assertTrue(names.contains(" view ") && names.contains(" showLabels "));
    }
}
