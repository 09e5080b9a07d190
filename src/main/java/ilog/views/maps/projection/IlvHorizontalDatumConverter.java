package ilog.views.maps.projection;

import ilog.views.maps.IlvCoordinate;

/**
 * Converts a longitude/latitude (radians) from one horizontal datum to another.
 */
public interface IlvHorizontalDatumConverter {
    /**
     * Converts a coordinate in place.
     * @param source The datum of the coordinate.
     * @param target The datum to convert to.
     * @param coordinate The coordinate (x = longitude, y = latitude, radians).
     */
    void convert(IlvHorizontalDatum source, IlvHorizontalDatum target, IlvCoordinate coordinate);
}
