package ilog.views.maps.beans.editor;

import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateFormatter;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Creates panels to type geographic coordinates.
 */
public class IlvCoordinatePanelFactory {

    private IlvCoordinatePanelFactory() {
    }

    /**
     * Creates a panel to type a longitude/latitude rectangle.
     * @param view The view whose visible area the panel can take.
     * @param formatter The formatter of the corner texts.
     * @return The panel.
     */
    public static CoordRectangleInputPanel createCoordRectangleInputPanel(
            IlvManagerView view, IlvCoordinateFormatter formatter) {
        return new CoordRectangleInputPanel(view, formatter);
    }

    /**
     * A panel with the two corners of a longitude/latitude rectangle, as text
     * of a coordinate formatter, and a button taking the area the view shows.
     * Angles are in radians. A corner text the formatter can't read leaves the
     * corner as it was.
     */
    public static class CoordRectangleInputPanel extends JPanel {
        private final IlvManagerView view;
        private final IlvCoordinateFormatter formatter;
        final JTextField minField = new JTextField(20);
        final JTextField maxField = new JTextField(20);
        final JButton viewButton = new JButton(getString("VisibleArea"));
        private final double[] min = new double[2];
        private final double[] max = new double[2];

        CoordRectangleInputPanel(IlvManagerView view, IlvCoordinateFormatter formatter) {
            super(new GridLayout(3, 2, 4, 4));
            this.view = view;
            this.formatter = formatter;
            add(new JLabel(getString("Min")));
            add(minField);
            add(new JLabel(getString("Max")));
            add(maxField);
            add(new JLabel());
            add(viewButton);
            viewButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    takeVisibleArea();
                }
            });
            display(minField, min);
            display(maxField, max);
        }

        /** Sets the north-east corner. */
        public void setLatLonMax(double lat, double lon) {
            max[0] = lon;
            max[1] = lat;
            display(maxField, max);
        }

        /** Sets the south-west corner. */
        public void setLatLonMin(double lat, double lon) {
            min[0] = lon;
            min[1] = lat;
            display(minField, min);
        }

        /** Returns the west longitude. */
        public double getLonMin() {
            return read(minField, min)[0];
        }

        /** Returns the south latitude. */
        public double getLatMin() {
            return read(minField, min)[1];
        }

        /** Returns the east longitude. */
        public double getLonMax() {
            return read(maxField, max)[0];
        }

        /** Returns the north latitude. */
        public double getLatMax() {
            return read(maxField, max)[1];
        }

        private void display(JTextField field, double[] lonLat) {
            formatter.setLonLat(lonLat[0], lonLat[1]);
            field.setText(formatter.toString());
        }

        private double[] read(JTextField field, double[] lonLat) {
            try {
                formatter.parse(field.getText());
                lonLat[0] = formatter.getLongitude();
                lonLat[1] = formatter.getLatitude();
            } catch (IllegalArgumentException e) {
                // keeps the last valid corner
            }
            return lonLat;
        }

        // Sets the corners to the longitude/latitude box of the area the view
        // shows, when the manager has a coordinate system.
        void takeVisibleArea() {
            IlvCoordinateSystem cs =
                IlvCoordinateSystemProperty.GetCoordinateSystem(view.getManager());
            if (cs == null)
                return;
            IlvCoordinateTransformation t = IlvCoordinateTransformation
                .CreateTransformation(cs, IlvGeographicCoordinateSystem.KERNEL);
            IlvRect r = view.getVisibleArea();
            double[] lo = {Double.MAX_VALUE, Double.MAX_VALUE};
            double[] hi = {-Double.MAX_VALUE, -Double.MAX_VALUE};
            try {
                for (int i = 0; i < 4; i++) {
                    // manager y goes down, map y goes up
                    IlvCoordinate c = t.transform(new IlvCoordinate(
                        r.x + (i % 2) * r.width, -(r.y + (i / 2) * r.height)), null);
                    lo[0] = Math.min(lo[0], c.x);
                    lo[1] = Math.min(lo[1], c.y);
                    hi[0] = Math.max(hi[0], c.x);
                    hi[1] = Math.max(hi[1], c.y);
                }
            } catch (IlvCoordinateTransformationException e) {
                return;
            }
            setLatLonMin(lo[1], lo[0]);
            setLatLonMax(hi[1], hi[0]);
        }

        private static String getString(String key) {
            return IlvMapUtil.getString(IlvCoordinatePanelFactory.class,
                                        "IlvCoordinatePanelFactory." + key);
        }
    }
}
