package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * A geometry made of a list of points.
 */
public interface IlvMapMultiPointInterface {

    /** Returns the number of points. */
    public int getPointCount();

    /** Returns a point. */
    public IlvCoordinate getPoint(int i);
}
