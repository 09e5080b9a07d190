/*
 * Exercises projection parameters from several sides. Setters must affect the next forward call,
 * and a projection written with IlvOutputStream and read with IlvInputStream must be equal to the
 * original and project alike. The key=value text of toString must rebuild an equal projection, the
 * latitude and longitude editors must parse and format degree-minute-second text, and a French
 * Lambert zone must match a control point both ways. forward, saveAndLoad and parse are the shared
 * steps, and IlvProjectionTest supplies the unit sphere and the degree-to-radian helper.
 */
package ilog.views.maps.projection;

import static ilog.views.maps.projection.IlvProjectionTest.UNIT_SPHERE;
import static ilog.views.maps.projection.IlvProjectionTest.rad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * Setting, saving, describing and editing projection parameters.
 */
public class IlvProjectionParametersTest {

    /**
     * Takes degrees, passes radians to forward and returns the same coordinate, which forward has
     * overwritten with x and y.
     */
    static IlvCoordinate forward(IlvProjection p, double lon, double lat) throws Exception {
        IlvCoordinate c = new IlvCoordinate(rad(lon), rad(lat));
        p.forward(c);
        return c;
    }

    @Test
    public void settersRecomputeTheProjection() throws Exception {
        IlvMercatorProjection merc = new IlvMercatorProjection();
        merc.setEllipsoid(UNIT_SPHERE);
        merc.setLatitudeOfTrueScale(rad(60));
        // Snyder eq. 7-1 with k0 = cos(60) = 0.5
        assertEquals(0.5 * rad(30), forward(merc, 30, 0).x, 1e-12);
        merc.setUnit(IlvLinearUnit.KILOMETER);
        merc.setEllipsoid(IlvEllipsoid.SPHERE);
        merc.setFalseEasting(1000);
        // With radius 6370997 m the point lies 1667923 m east; the false easting of 1000 is added
        // before the kilometre conversion, giving 1668.923.
        assertEquals((0.5 * rad(30) * 6370997 + 1000) / 1000, forward(merc, 30, 0).x, 1e-9);
        // The centre set through setCentralParallel changes the azimuthal aspect:
        // a polar AEQD puts the pole at the origin.
        IlvAzimuthalEquidistantProjection aeqd = new IlvAzimuthalEquidistantProjection();
        aeqd.setEllipsoid(UNIT_SPHERE);
        aeqd.setCentralParallel(Math.PI / 2);
        IlvCoordinate c = forward(aeqd, 0, 0);
        assertEquals(0, c.x, 1e-12);
        // The point 0E 0N is a quarter circle from the north pole, which is pi/2 on the unit
        // sphere. It lies on the central meridian, so it lands straight below the origin.
        assertEquals(-Math.PI / 2, c.y, 1e-12);
    }

    static IlvProjection saveAndLoad(IlvProjection p) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        out.write("projection", p);
        // The stream is flushed so the whole object is in the byte buffer before the reader copies
        // it.
        out.flush();
        IlvInputStream in = new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return (IlvProjection) in.readPersistentObject("projection");
    }

    @Test
    public void savedProjectionsLoadBack() throws Exception {
        // Parallels, centre, false northing and datum are set away from their defaults, so the
        // round trip has to carry them.
        IlvAlbersEqualAreaProjection aea = new IlvAlbersEqualAreaProjection();
        aea.setSecantLatitudes(new IlvCoordinate(rad(29.5), rad(45.5)));
        aea.setLLCenter(rad(-96), rad(23));
        aea.setFalseNorthing(100);
        aea.setDatum(IlvHorizontalShiftDatum.WGS84);
        IlvAzimuthalEquidistantProjection aeqd = new IlvAzimuthalEquidistantProjection();
        aeqd.setGuam(true);
        IlvProjection[] all = {aea, aeqd, new IlvMercatorProjection(rad(10)),
                               new IlvMollweideProjection(), new IlvGeographicProjection(),
                               new IlvFrenchLambertProjection(IlvFrenchLambertProjection.Lambert_III)};
        for (IlvProjection p : all) {
            IlvProjection loaded = saveAndLoad(p);
            assertEquals(p, loaded);
            assertEquals(p.isEllipsoidEnabled(), loaded.isEllipsoidEnabled());
            // The same point, -80 40, must project alike through the original and the loaded copy.
            IlvCoordinate c1 = forward(p, -80, 40);
            IlvCoordinate c2 = forward(loaded, -80, 40);
            assertEquals(c1.x, c2.x, 1e-9);
            assertEquals(c1.y, c2.y, 1e-9);
        }
        assertFalse(new IlvMercatorProjection().equals(new IlvMercatorProjection(rad(10))));
    }

    /** Rebuilds a projection from its description, as PROJ-style key=value pairs. */
    static Properties parse(String description) {
        Properties p = new Properties();
        // Runs of whitespace split the trimmed text. A token without = becomes a key with an empty
        // value; otherwise only its first = splits, so +lat_1=30D gives key +lat_1 and value 30D.
        // A repeated key keeps its last value, and an empty description yields one empty key.
        for (String token : description.trim().split("\\s+")) {
            int eq = token.indexOf('=');
            p.setProperty(eq < 0 ? token : token.substring(0, eq),
                          eq < 0 ? "" : token.substring(eq + 1));
        }
        return p;
    }

    @Test
    public void descriptionRebuildsTheProjection() throws Exception {
        IlvMercatorProjection merc = new IlvMercatorProjection(rad(30));
        merc.setLLCenter(rad(-96), rad(23.5));
        merc.setXYOffset(new IlvCoordinate(500000, 0));
        merc.setUnit(IlvLinearUnit.FT);
        String text = merc.toString();
        // Angles are written as degrees with D, minutes with ' and a hemisphere letter, so 23.5
        // becomes 23D30'N and -96 becomes 96DW; to_meter gives the foot as 0.3048.
        assertEquals("+proj=merc +lat_ts=30DN +lon_0=96DW +lat_0=23D30'N +x_0=500000.0"
                     + " +y_0=0.0 +ellps=WGS84 +to_meter=0.3048", text);
        assertEquals(merc, new IlvMercatorProjection(parse(text)));

        IlvAlbersEqualAreaProjection aea = new IlvAlbersEqualAreaProjection();
        // An ellipsoid built from its axis and eccentricity figures, rather than taken from a
        // collection, must also survive the text.
        aea.setEllipsoid(new IlvEllipsoid(6378000, 0.006, null, "custom"));
        aea.setSecantLatitudes(new IlvCoordinate(rad(29.5), rad(45.5)));
        assertEquals(aea, new IlvAlbersEqualAreaProjection(parse(aea.toString())));
        IlvGnomonicProjection gnom = new IlvGnomonicProjection();
        gnom.setLLCenter(rad(10), rad(40));
        assertEquals(gnom, new IlvGnomonicProjection(parse(gnom.toString())));
    }

    @Test
    public void conicDescriptionWithOneParallelKeepsItsCentralMeridian() throws Exception {
        IlvAlbersEqualAreaProjection aea =
            new IlvAlbersEqualAreaProjection(parse("+proj=aea +lat_1=30D +lon_0=10DE"));
        // With only lat_1 given, the single parallel must become the central parallel and lon_0
        // the central meridian.
        assertEquals(rad(10), aea.getCentralMeridian(), 1e-15);
        assertEquals(rad(30), aea.getCentralParallel(), 1e-15);
    }

    @Test
    public void anglesAreEditedAsDMSText() throws Exception {
        IlvLatitudeEditor lat = new IlvLatitudeEditor();
        lat.setAsText("48\u00b035'54.682\"N");
        // The editor stores radians; 48 + 35/60 + 54.682/3600 is 48.5985228 degrees.
        assertEquals(48 + 35 / 60.0 + 54.682 / 3600, Math.toDegrees((Double) lat.getValue()), 1e-12);
        assertEquals("48\u00b035'54.682\"N", lat.getAsText());
        IlvLongitudeEditor lon = new IlvLongitudeEditor();
        lon.setAsText("-2\u00b020'");
        // A leading minus is shown back as the hemisphere, so -2°20' reads back as 2°20'W.
        assertEquals("2\u00b020'W", lon.getAsText());
        // D stands for the degree sign and W makes the value negative, so 12D30'W is -12.5
        // degrees.
        assertEquals(rad(-12.5), IlvProjectionUtil.DMSToRadian("12D30'W"), 1e-15);
        try {
            lat.setAsText("north");
            org.junit.Assert.fail("not an angle");
        } catch (IllegalArgumentException expected) {
        }
        // The bean info of a projection gives its own and the base properties with their editors.
        BeanInfo info = Introspector.getBeanInfo(IlvMercatorProjection.class);
        // Maps each bean property name to its declared editor class, which is null where none is
        // declared.
        Map<String, Class<?>> editors = new HashMap<String, Class<?>>();
        for (PropertyDescriptor d : info.getPropertyDescriptors())
            editors.put(d.getName(), d.getPropertyEditorClass());
        assertEquals(IlvLatitudeEditor.class, editors.get("latitudeOfTrueScale"));
        assertEquals(IlvLongitudeEditor.class, editors.get("centralMeridian"));
        assertEquals(IlvLatitudeEditor.class, editors.get("centralParallel"));
    }

    @Test
    public void frenchLambertZones() throws Exception {
        // IGN note ALG0003, Lambert I: lon 0.145512099 rad, lat 0.872664626 rad (NTF)
        IlvFrenchLambertProjection lambert =
            new IlvFrenchLambertProjection(IlvFrenchLambertProjection.Lambert_I);
        // These values are radians already and go to forward directly, not through the degree
        // helper.
        IlvCoordinate c = new IlvCoordinate(0.145512099, 0.872664626);
        lambert.forward(c);
        assertEquals(1029705.083, c.x, 0.01);
        assertEquals(272723.849, c.y, 0.01);
        lambert.inverse(c);
        // A tolerance of 1e-10 rad is under a millimetre on the ground.
        assertEquals(0.145512099, c.x, 1e-10);
        assertEquals(0.872664626, c.y, 1e-10);
        // zone I lies north of zone II
        assertEquals(IlvFrenchLambertProjection.GetNorthLimit(IlvFrenchLambertProjection.Lambert_II),
                     IlvFrenchLambertProjection.GetSouthLimit(IlvFrenchLambertProjection.Lambert_I),
                     0);
    }
}
