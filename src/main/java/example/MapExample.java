/*
 * Builds a Swing window that shows a small projected map. createMap defines a Lambert conformal
 * conic coordinate system centred on 10° east and stores the transformation into it in toMap. It
 * then fills a three-layer manager with a graticule, an editable route and city markers. point and
 * line send degree pairs through toMap, so they work only after createMap has set it. main builds
 * the view, the toolbar and the status controls on the event dispatch thread, and fits the view to
 * the map after packing the frame.
 */
package example;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvMarker;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvDisplayPreferences;
import ilog.views.maps.IlvDisplayPreferencesProperty;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.beans.IlvJAutomaticScaleBar;
import ilog.views.maps.beans.IlvJCompass;
import ilog.views.maps.beans.IlvJMapScaleControl;
import ilog.views.maps.beans.IlvJMapsManagerViewControlBar;
import ilog.views.maps.graphic.IlvMapMarker;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.graphic.IlvMapSelectionFactory;
import ilog.views.maps.graphic.style.IlvPointStyle;
import ilog.views.maps.projection.IlvLambertConformalConicProjection;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A window showing a small map of Europe in a Lambert conformal conic projection: a graticule,
 * a route (editable with the select tool) and a few cities, with the map toolbar, the compass,
 * the scale control and the automatic scale bar.
 */
public class MapExample {
    /**
     * Null until createMap assigns it; point depends on it, so any call to point or line made
     * earlier fails.
     */
    private static IlvCoordinateTransformation toMap;

    /** The manager point of (lon, lat) in degrees. */
    private static IlvPoint point(double lon, double lat) {
        try {
            // The transformation works in radians, so both degree values are converted first.
            IlvCoordinate c = toMap.transform(
                new IlvCoordinate(Math.toRadians(lon), Math.toRadians(lat)), null);
            // Manager y grows downward while projected y grows north, so y is negated; without
            // this, north would appear at the bottom.
            return new IlvPoint(c.x, -c.y);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A line through (lon, lat) pairs, a point every degree. */
    private static IlvMapPolyline line(double lon0, double lat0, double lon1, double lat1) {
        // Gives one segment per whole degree of the larger span, plus one. For example, line(-10,
        // 35, 30, 35) has spans of 40 and 0, so n = 41. A zero-length line still gets n = 1, which
        // avoids dividing by zero.
        int n = (int) Math.max(Math.abs(lon1 - lon0), Math.abs(lat1 - lat0)) + 1;
        // There are n + 1 points so that i = 0 and i = n land exactly on the two endpoints.
        IlvPoint[] pts = new IlvPoint[n + 1];
        for (int i = 0; i <= n; i++)
            pts[i] = point(lon0 + (lon1 - lon0) * i / n, lat0 + (lat1 - lat0) * i / n);
        return new IlvMapPolyline(pts);
    }

    private static IlvManager createMap() {
        IlvLambertConformalConicProjection lambert = new IlvLambertConformalConicProjection();
        lambert.setCentralMeridian(Math.toRadians(10));
        IlvProjectedCoordinateSystem cs = new IlvProjectedCoordinateSystem("Lambert", lambert);
        // Must be set before any point call below, since every graphic position goes through it.
        toMap = IlvCoordinateTransformation.CreateTransformation(
            IlvGeographicCoordinateSystem.KERNEL, cs);
        // The manager is created with three layers: 0 for the graticule, 1 for the route and 2 for
        // the cities.
        IlvManager manager = new IlvManager(3);
        manager.setNamedProperty(new IlvCoordinateSystemProperty(cs));
        manager.setNamedProperty(new IlvDisplayPreferencesProperty(
            new IlvDisplayPreferences(IlvLinearUnit.KILOMETER, IlvLinearUnit.METER)));
        manager.setSelectionFactory(new IlvMapSelectionFactory());

        // layer 0: graticule every 10 degrees
        for (int lon = -10; lon <= 30; lon += 10) {
            IlvMapPolyline meridian = line(lon, 35, lon, 60);
            meridian.setForeground(Color.lightGray);
            // Passing false skips the redraw, since no view shows the manager yet.
            manager.addObject(meridian, 0, false);
        }
        for (int lat = 35; lat <= 60; lat += 5) {
            IlvMapPolyline parallel = line(-10, lat, 30, lat);
            parallel.setForeground(Color.lightGray);
            manager.addObject(parallel, 0, false);
        }
        // layer 1: a route that can be edited
        IlvMapPolyline route = new IlvMapPolyline(new IlvPoint[] {
            point(-3.7, 40.4), point(2.35, 48.86), point(13.4, 52.5), point(21.0, 52.2) });
        route.setForeground(new Color(0, 90, 200));
        // The width is in manager coordinates, so the route thickens as the view zooms in, but it
        // is capped at 3 by the next line.
        route.setLineWidth(8000);
        route.setMaximumLineWidth(3);
        manager.addObject(route, 1, false);
        IlvMapSelectionFactory.setEditable(route, true);
        // layer 2: cities
        IlvPointStyle cityStyle = new IlvPointStyle();
        cityStyle.setType(IlvMarker.FILLED_CIRCLE);
        cityStyle.setSize(4);
        cityStyle.setForeground(Color.red);
        // The first four cities are the route's vertices, so the markers sit on its corners.
        double[][] cities = { { -3.7, 40.4 }, { 2.35, 48.86 }, { 13.4, 52.5 }, { 21.0, 52.2 },
                              { 12.5, 41.9 }, { -0.13, 51.5 } };
        for (double[] c : cities) {
            IlvMapMarker city = new IlvMapMarker(point(c[0], c[1]));
            city.setStyle(cityStyle);
            manager.addObject(city, 2, false);
        }
        return manager;
    }

    /** Opens the window. */
    public static void main(String[] args) {
        // All Swing components are created and shown on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            IlvManagerView view = new IlvManagerView(createMap());
            view.setBackground(Color.white);
            view.setOpaque(true);
            view.setKeepingAspectRatio(true);
            view.setPreferredSize(new Dimension(640, 480));

            IlvJMapsManagerViewControlBar toolbar = new IlvJMapsManagerViewControlBar();
            toolbar.setView(view);
            // Starts the view in the toolbar's select mode, so the editable route can be changed
            // straight away.
            view.setInteractor(toolbar.getSelectInteractor());
            IlvJCompass compass = new IlvJCompass();
            compass.setView(view);
            IlvJMapScaleControl scale = new IlvJMapScaleControl(view);
            scale.setPreferredSize(new Dimension(140, 26));
            IlvJAutomaticScaleBar scaleBar = new IlvJAutomaticScaleBar();
            scaleBar.setView(view);
            scaleBar.setPreferredSize(new Dimension(220, 40));

            JPanel status = new JPanel(new FlowLayout(FlowLayout.LEFT));
            status.add(compass);
            status.add(scale);
            status.add(scaleBar);
            JFrame frame = new JFrame("Map example");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(toolbar, BorderLayout.NORTH);
            frame.add(view, BorderLayout.CENTER);
            frame.add(status, BorderLayout.SOUTH);
            frame.pack();
            // Called after pack, because fitting needs the view's real size, which it does not
            // have before layout.
            view.fitTransformerToContent();
            frame.setVisible(true);
        });
    }
}
