package ilog.views.maps.datasource;

import ilog.views.IlvPoint;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.graphic.IlvMapPolyline;

/** Builds the small polylines the data-source tests use. */
final class DataSourceTestUtil {
    static final IlvAttributeInfoProperty NAME_INFO = new IlvAttributeInfoProperty(
        new String[] { "NAME" }, new Class[] { IlvStringAttribute.class }, new boolean[] { true });

    /** A polyline through the points (x0, y0, x1, y1, ...) with the NAME attribute, if any. */
    static IlvMapPolyline line(String name, float... xy) {
        IlvPoint[] points = new IlvPoint[xy.length / 2];
        for (int i = 0; i < points.length; i++)
            points[i] = new IlvPoint(xy[2 * i], xy[2 * i + 1]);
        IlvMapPolyline line = new IlvMapPolyline(points);
        if (name != null)
            line.setNamedProperty(new IlvFeatureAttributeProperty(NAME_INFO,
                new IlvFeatureAttribute[] { new IlvStringAttribute(name) }));
        return line;
    }

    /** The points of a polyline as x0, y0, x1, y1, ... */
    static float[] points(IlvMapPolyline line) {
        float[] xy = new float[2 * line.getPointsCardinal()];
        for (int i = 0; i < line.getPointsCardinal(); i++) {
            IlvPoint p = line.getPointAt(i, null);
            xy[2 * i] = p.x;
            xy[2 * i + 1] = p.y;
        }
        return xy;
    }
}
