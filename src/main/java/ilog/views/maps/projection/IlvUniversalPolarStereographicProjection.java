package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;

/**
 * The Universal Polar Stereographic projection: a polar stereographic on WGS 84
 * centered on the north or south pole, with a scale factor of 0.994 at the pole
 * and false easting and northing of 2000000 m.
 */
public class IlvUniversalPolarStereographicProjection extends IlvStereographicProjection {

    private boolean south;

    /**
     * Creates the north UPS projection.
     */
    public IlvUniversalPolarStereographicProjection() {
        this(false);
    }

    /**
     * Creates the north or south UPS projection.
     * @param southPole Whether the projection is centered on the south pole.
     */
    public IlvUniversalPolarStereographicProjection(boolean southPole) {
        south = southPole;
        setScaleFactor(0.994);
        setLLCenter(0, southPole ? -Math.PI / 2 : Math.PI / 2);
        setXYOffset(new IlvCoordinate(2000000, 2000000));
    }

    /**
     * Reads a UPS projection from a stream.
     * @param is The input stream.
     * @exception IlvReadFileException If the stream cannot be read.
     */
    public IlvUniversalPolarStereographicProjection(IlvInputStream is) throws IlvReadFileException {
        super(is);
        south = is.readBoolean("southPole");
    }

    /**
     * Creates a copy of a UPS projection.
     * @param source The projection to copy.
     */
    public IlvUniversalPolarStereographicProjection(IlvUniversalPolarStereographicProjection source) {
        super(source);
        south = source.south;
    }

    public IlvProjection copy() {
        return new IlvUniversalPolarStereographicProjection(this);
    }

    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
        os.write("southPole", south);
    }

    public String toString() {
        StringBuffer b = new StringBuffer("+proj=ups");
        if (south)
            b.append(" +south");
        addDescription(b);
        return b.toString();
    }
}
