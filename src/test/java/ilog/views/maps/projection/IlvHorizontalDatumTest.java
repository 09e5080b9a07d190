/*
 * Checks conversion between horizontal shift datums. A WGS 84 point goes to ED50 and back through
 * the converter the factory returns for that pair, and each leg is compared with the published
 * coordinates. A second test checks that two datums with the same ellipsoid figures and the same
 * shift are equivalent and equal whatever their names, and that ED50 differs from WGS 84. It also
 * checks that the factory throws IlvUnsupportedProjectionFeature when one of the datums is null.
 */
package ilog.views.maps.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.maps.IlvCoordinate;

import org.junit.Test;

/**
 * Converting coordinates between shift datums.
 */
public class IlvHorizontalDatumTest {

    /**
     * Converts degrees, minutes and seconds to radians: 2, 7, 46.38 gives 2.12955 degrees, about
     * 0.037167 rad.
     */
    static double dms(double d, double m, double s) {
        return Math.toRadians(d + m / 60 + s / 3600);
    }

    /** ED50 with the translation to WGS 84 of EPSG Guidance Note 7-2, 2.4.4.2. */
    static final IlvHorizontalShiftDatum ED50 = new IlvHorizontalShiftDatum(
        "ED50", "North Sea", IlvEllipsoidCollection.GetKernelCollection().getEllipsoid("intl"),
        -84.87, -96.49, -116.95);

    @Test
    public void molodenskyShiftBetweenDatums() throws Exception {
        // EPSG Guidance Note 7-2, abridged Molodensky example: WGS 84 53 48 33.82N 2 07 46.38E
        // is ED50 53 48 36.565N 2 07 51.477E.
        IlvCoordinate c = new IlvCoordinate(dms(2, 7, 46.38), dms(53, 48, 33.82));
        IlvHorizontalDatumConverter converter = IlvHorizontalDatum.GetConverterFactory()
            .getConverter(IlvHorizontalShiftDatum.WGS84, ED50);
        // convert rewrites c in place, so the reverse conversion below starts from the ED50
        // result.
        converter.convert(IlvHorizontalShiftDatum.WGS84, ED50, c);
        // One arc second, about 4.85e-6 rad, scales the tolerances below.
        double arcsec = Math.toRadians(1 / 3600.0);
        assertEquals(dms(2, 7, 51.477), c.x, 0.01 * arcsec);
        assertEquals(dms(53, 48, 36.565), c.y, 0.01 * arcsec);
        converter.convert(ED50, IlvHorizontalShiftDatum.WGS84, c);
        assertEquals(dms(2, 7, 46.38), c.x, 0.001 * arcsec);
        assertEquals(dms(53, 48, 33.82), c.y, 0.001 * arcsec);
    }

    @Test
    public void datumsAreComparedByEllipsoidAndShift() throws Exception {
        IlvHorizontalShiftDatum copy = new IlvHorizontalShiftDatum(
            "ED50", null, new IlvEllipsoid(6378388, IlvEllipsoid.ESFromFlattening(1 / 297.0),
                                            null, "other name"), -84.87, -96.49, -116.95);
        assertTrue(ED50.equivalent(copy));
        assertTrue(ED50.equals(copy));
        assertFalse(ED50.equivalent(IlvHorizontalShiftDatum.WGS84));
        try {
            IlvHorizontalDatum.GetConverterFactory().getConverter(ED50, null);
            org.junit.Assert.fail("not a shift datum");
        } catch (IlvUnsupportedProjectionFeature expected) {
        }
    }
}
