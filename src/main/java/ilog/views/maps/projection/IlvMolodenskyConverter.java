package ilog.views.maps.projection;

import ilog.views.maps.IlvCoordinate;

/**
 * This class is a horizontal datum converter using the Molodensky
 * formula.
 * It can convert coordinates in any datum based on the IlvHorizontalShiftDatum
 * class.
 * @see IlvHorizontalDatum
 */
public class IlvMolodenskyConverter implements IlvHorizontalDatumConverter {

    /**
     * Converts source coordinates in the source datum to target coordinates
     * in the target datum.
     * This conversion is done in place
     * @param sourceDatum The source horizontal datum.
     * @param targetDatum The target Datum.
     * @param coordinate The coordinate in the source datum.
     */
    public void convert(IlvHorizontalDatum sourceDatum,
                        IlvHorizontalDatum targetDatum,
                        IlvCoordinate coordinate) {
        // first we bring back coordinates to the WGS84 datum
        if (!sourceDatum.equivalent(IlvHorizontalShiftDatum.WGS84))
            forwardShift((IlvHorizontalShiftDatum) sourceDatum, coordinate,
                         0.0);
        // then we go from WGS84 to the target datum
        if (!targetDatum.equivalent(IlvHorizontalShiftDatum.WGS84))
            inverseShift((IlvHorizontalShiftDatum) targetDatum, coordinate,
                         0.0);
    }

    /**
     * Shifts from the datum to WGS84 in place and returns the new height.
     */
    double forwardShift(IlvHorizontalShiftDatum datum,
                        IlvCoordinate coordinate, double height) {
        return applyShift(datum, coordinate, height, true);
    }

    /**
     * Subtracts the same shifts, evaluated at the given coordinate, to go from WGS84 to the datum.
     */
    double inverseShift(IlvHorizontalShiftDatum datum,
                        IlvCoordinate coordinate, double height) {
        return applyShift(datum, coordinate, height, false);
    }

    private double applyShift(IlvHorizontalShiftDatum datum,
                              IlvCoordinate coordinate,
                              double height,
                              boolean forward) {
        // short-named local variables...
        IlvHorizontalShiftDatum iDatum = datum;
        // The output datum is always WGS84, and the datum's DX, DY and DZ give the shift toward
        // it.
        IlvHorizontalDatum oDatum = IlvHorizontalShiftDatum.WGS84;

        double ai, f, esi, ao, fo;
        ai = iDatum.getEllipsoid().getA();
        // Flattening from the squared eccentricity: f = 1 - sqrt(1 - es). A sphere (es = 0) gives
        // f = 0.
        f = 1.0 - Math.sqrt(1.0 - iDatum.getEllipsoid().getES());
        esi = iDatum.getEllipsoid().getES();

        ao = oDatum.getEllipsoid().getA();
        fo = 1.0 - Math.sqrt(1.0 - oDatum.getEllipsoid().getES());

        double oneMinusF = 1.0 - f;
        double da = ao - ai;
        double df = fo - f;

        double dx = iDatum.getDX();
        double dy = iDatum.getDY();
        double dz = iDatum.getDZ();

        double slat = Math.sin(coordinate.y);
        double clat = Math.cos(coordinate.y);
        double slon = Math.sin(coordinate.x);
        double clon = Math.cos(coordinate.x);

        // rn is the prime vertical radius and rm is the meridian radius of curvature at this
        // latitude.
        double w2 = 1.0 - esi * slat * slat;
        double w = Math.sqrt(w2);
        double rn = ai / w;
        double rm = ai * (1.0 - esi) / (w * w2);

        // Latitude and longitude shifts are in radians. Coordinates use x for longitude and y for
        // latitude, both in radians.
        double dlat = (-dx * slat * clon
                       - dy * slat * slon
                       + dz * clat
                       + da * rn * esi * slat * clat / ai
                       + df * (rm / oneMinusF + rn * oneMinusF) * slat * clat)
            / (rm + height);

        double dlon = (-dx * slon + dy * clon) / ((rn + height) * clat);

        double dhgt = (dx * clat * clon + dy * clat * slon + dz * slat
                       - da * ai / rn + df * oneMinusF * rn * slat * slat);

        // The coordinate is changed in place. The height exists only in the return value, and
        // convert passes 0 and ignores it.
        if (forward) {
            coordinate.x += dlon;
            coordinate.y += dlat;
            return height + dhgt;
        } else {
            coordinate.x -= dlon;
            coordinate.y -= dlat;
            return height - dhgt;
        }
    }

}
