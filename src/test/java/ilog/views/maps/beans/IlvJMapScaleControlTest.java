package ilog.views.maps.beans;

import static org.junit.Assert.assertEquals;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvMapUtil;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * Job: the scale control shows "1/N" for its view and sets the scale the user types, refusing
 * a bad entry.
 */
public class IlvJMapScaleControlTest {

    @Test
    public void showsAndSetsTheScaleOfTheView() {
        // manager units are meters; a pixel is 0.25 mm: 0.004 pixel per meter is 1/1,000,000
        IlvManagerView view = new IlvManagerView(new IlvManager(),
                                                 new IlvTransformer(0.004, 0, 0, 0.004, 0, 0));
        view.setSize(200, 100);
        IlvJMapScaleControl control = new IlvJMapScaleControl(view);
        JTextField field = control.getScaleField();
        assertEquals("1/" + control.getScaleFormat().format(1000000), field.getText());

        IlvPoint centre = view.getTransformer().inverse(new IlvPoint(100, 50));
        control.setEditable(true);
        field.setText("1/25000");
        field.postActionEvent();
        assertEquals(25000, IlvMapUtil.computeViewScale(view), 1e-6);
        assertEquals("1/" + control.getScaleFormat().format(25000), field.getText());
        // zoomed about the centre of the view
        IlvPoint p = view.getTransformer().inverse(new IlvPoint(100, 50));
        assertEquals(centre.x, p.x, 1e-2);
        assertEquals(centre.y, p.y, 1e-2);

        control.setEditable(true);
        field.setText("1/abc");
        field.postActionEvent();
        assertEquals(25000, IlvMapUtil.computeViewScale(view), 1e-6);
        assertEquals("1/" + control.getScaleFormat().format(25000), field.getText());

        control.setEditable(true);
        field.setText("1/0");
        field.postActionEvent();
        assertEquals(25000, IlvMapUtil.computeViewScale(view), 1e-6);
    }

    @Test
    public void showsNoNullBeforeAView() {
        assertEquals("1/", new IlvJMapScaleControl().getScaleField().getText());
    }
}
