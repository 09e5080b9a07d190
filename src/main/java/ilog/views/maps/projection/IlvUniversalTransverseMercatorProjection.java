package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;

/**
 * The Universal Transverse Mercator projection of one of the 60 six-degree
 * zones: a transverse Mercator on WGS 84 with a scale factor of 0.9996 on the
 * zone's central meridian, a false easting of 500000 m and, in the southern
 * hemisphere, a false northing of 10000000 m.
 */
public class IlvUniversalTransverseMercatorProjection extends IlvTransverseMercatorProjection {

    private int zone;
    private boolean south;

    /**
     * Creates the UTM projection of zone 1, northern hemisphere.
     */
    public IlvUniversalTransverseMercatorProjection() {
        this(1, false);
    }

    /**
     * Creates the UTM projection of a zone, whose central meridian is at
     * zone * 6 - 183 degrees.
     * @param zone The zone number, 1 to 60.
     * @param southernHemisphere Whether the zone is in the southern hemisphere.
     */
    public IlvUniversalTransverseMercatorProjection(int zone, boolean southernHemisphere) {
        this.zone = zone;
        this.south = southernHemisphere;
        setScaleFactor(0.9996);
        setLLCenter(Math.toRadians(zone * 6 - 183), 0);
        setXYOffset(new IlvCoordinate(500000, southernHemisphere ? 10000000 : 0));
    }

    /**
     * Reads a UTM projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvUniversalTransverseMercatorProjection(IlvInputStream is) throws IlvReadFileException {
        super(is);
        zone = is.readInt("zone");
        south = is.readBoolean("southernHemisphere");
    }

    /**
     * Creates a copy of a UTM projection.
     * @param source The projection to copy.
     */
    public IlvUniversalTransverseMercatorProjection(IlvUniversalTransverseMercatorProjection source) {
        super(source);
        zone = source.zone;
        south = source.south;
    }

    public IlvProjection copy() {
        return new IlvUniversalTransverseMercatorProjection(this);
    }

    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
        os.write("zone", zone);
        os.write("southernHemisphere", south);
    }

    public String toString() {
        StringBuffer b = new StringBuffer("+proj=utm +zone=").append(zone);
        if (south)
            b.append(" +south");
        addDescription(b);
        return b.toString();
    }
}
