package ilog.views.maps.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ilog.views.maps.IlvCoordinate;

import org.junit.Test;

/**
 * The French Lambert zones, against the IGN test values (note NTG_71, ALG0003).
 */
public class IlvFrenchLambertProjectionTest {

    @Test
    public void lambertZoneIAgainstIGNExample() throws Exception {
        // ALG0003, Lambert I: lambda = 0.145512099 rad, phi = 0.872664626 rad
        // give X = 1029705.0818 m, Y = 272723.851 m
        IlvFrenchLambertProjection p =
            new IlvFrenchLambertProjection(IlvFrenchLambertProjection.Lambert_I);
        IlvCoordinate c = new IlvCoordinate(0.145512099, 0.872664626);
        p.forward(c);
        assertEquals(1029705.0818, c.x, 0.01);
        assertEquals(272723.851, c.y, 0.01);
        p.inverse(c);
        assertEquals(0.145512099, c.x, 1e-10);
        assertEquals(0.872664626, c.y, 1e-10);
        // the extended zone II keeps the zone II projection, 2000 km further north
        IlvFrenchLambertProjection ii =
            new IlvFrenchLambertProjection(IlvFrenchLambertProjection.Lambert_II);
        IlvFrenchLambertProjection iie = new IlvFrenchLambertProjection();
        IlvCoordinate a = new IlvCoordinate(0.05, 0.8);
        IlvCoordinate b = new IlvCoordinate(0.05, 0.8);
        ii.forward(a);
        iie.forward(b);
        assertEquals(a.x, b.x, 1e-6);
        assertEquals(a.y + 2000000, b.y, 1e-6);
    }

    @Test
    public void extendedZoneIICoversZonesIToIV() {
        // Lambert II extended covers the whole of France: from the south of zone IV
        // to the north of zone I (56.5 grads)
        int ext = IlvFrenchLambertProjection.Lambert_II_extended;
        assertEquals(IlvFrenchLambertProjection.GetNorthLimit(IlvFrenchLambertProjection.Lambert_I),
                     IlvFrenchLambertProjection.GetNorthLimit(ext), 0);
        assertEquals(56.5 * Math.PI / 200, IlvFrenchLambertProjection.GetNorthLimit(ext), 1e-12);
        assertTrue(IlvFrenchLambertProjection.GetSouthLimit(ext)
                   <= IlvFrenchLambertProjection.GetSouthLimit(IlvFrenchLambertProjection.Lambert_IV));
    }
}
