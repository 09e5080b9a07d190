package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Cylindrical Equal Area projection.
 */
public class IlvCylindricalEqualAreaProjection extends IlvProjection {
    private double latitudeOfTrueScale = 0;
    private double scaleFactor = 1.0;
    /**
     * Set only for a non-spherical ellipsoid, and read only by eInverse.
     */
    private double qPolar = 0;

    /**
     * Creates a Cylindrical Equal Area projection.
     */
    public IlvCylindricalEqualAreaProjection() {
        super(true, true, 2);
        // scaleFactor is derived from the latitude and ellipsoid, so every constructor must end
        // with updateScale.
        updateScale();
    }

    /**
     * Creates a Cylindrical Equal Area projection.
     * @param latitudeOfTrueScale The latitude where the scale is true
     */
    public IlvCylindricalEqualAreaProjection(double latitudeOfTrueScale) {
        super(true, true, 2);
        this.latitudeOfTrueScale = latitudeOfTrueScale;
        updateScale();
    }

    IlvCylindricalEqualAreaProjection(Properties props) throws IlvBadProjectionParameter {
        super(true, true, 2, props);
        // The "+lat_ts" value is in DMS text. When it is absent, the latitude stays 0 and the
        // scale is 1 on a sphere.
        String latitudeOfTrueScale = props.getProperty("+lat_ts");
        if (latitudeOfTrueScale != null) {
            this.latitudeOfTrueScale = IlvProjectionUtil.DMSToRadian(latitudeOfTrueScale);
        }
        updateScale();
    }

    /**
     * Constructs an IlvCylindricalEqualAreaProjection and initializes it with the data in the stream. 
     * The latitudeOfTrueScale (double) property is read from the stream.
     * @param is The input stream used to read the IlvCylindricalEqualAreaProjection.
     * @exception IlvReadFileException If input/output errors occured.
     */
    public IlvCylindricalEqualAreaProjection(IlvInputStream is) throws IlvReadFileException {
        super(is);
        latitudeOfTrueScale = is.readDouble("latitudeOfTrueScale");
        updateScale();
    }

    public IlvCylindricalEqualAreaProjection(IlvCylindricalEqualAreaProjection source) {
        super(source);
        latitudeOfTrueScale = source.latitudeOfTrueScale;
        updateScale();
    }

    public IlvProjection copy() {
        return new IlvCylindricalEqualAreaProjection(this);
    }

    protected void sForward(IlvCoordinate coord) {
        coord.x *= scaleFactor;
        // y = sin(phi) / scaleFactor. With lat_ts = 0, phi = 30° gives y = 0.5.
        coord.y = Math.sin(coord.y) / scaleFactor;
    }

    protected void eForward(IlvCoordinate coord) {
        coord.x *= scaleFactor;
        coord.y = 0.5 * IlvProjectionUtil.b(Math.sin(coord.y),
                                            getEllipsoid().a(),
                                            1 - getEllipsoid().getES());
        coord.y /= scaleFactor;
    }

    protected void eInverse(IlvCoordinate xy) {
        xy.x /= scaleFactor;
        xy.y = getEllipsoid().a(Math.asin(2 * xy.y * scaleFactor / qPolar));
    }

    protected void sInverse(IlvCoordinate xy) throws IlvToleranceConditionException {
        xy.y *= scaleFactor;
        double y = Math.abs(xy.y);
        // Written so that a NaN value also fails the tolerance test
        if (!(y - 1e-10 <= 1)) {
            throw new IlvToleranceConditionException();
        } else if (y >= 1) {
            xy.y = (xy.y <0 ? - Math.PI / 2 : Math.PI / 2);
        } else {
            xy.y = Math.asin(xy.y);
        }
        xy.x /= scaleFactor;
    }

    /**
     *  Set the latitude of true Scale.
     */
    public void setLatitudeOfTrueScale(double lat) {
        latitudeOfTrueScale = lat;
        updateScale();
    }

    /**
     * Get the latitude of true Scale.
     */
    public final double getLatitudeOfTrueScale() {
        return latitudeOfTrueScale;
    }

    /**
     * The scale depends on the eccentricity, so changing the ellipsoid must recompute it.
     */
    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        super.setEllipsoid(ellipsoid);
        updateScale();
    }

    private void updateScale() {
        // On a sphere, lat_ts = 60° gives scaleFactor 0.5, so x is halved and y becomes
        // 2·sin(phi). An ellipsoid also divides by sqrt(1 - e²·sin²(lat_ts)).
        scaleFactor = Math.cos(latitudeOfTrueScale);
        if (getEllipsoid().getES()!= 0) {
            double con = Math.sin(latitudeOfTrueScale);
            scaleFactor /= Math.sqrt(1 - getEllipsoid().getES() * con * con);
            qPolar =  IlvProjectionUtil.b(1,
                                          getEllipsoid().a(),
                                          1 - getEllipsoid().getES());
        }
    }

    /**
     * Writes the IlvCylindricalEqualAreaProjection in an output stream.
     * @param os The output stream.
     * @exception IOException Input/ouput error occured.
     */
    public void write(IlvOutputStream os) throws IOException {
        super.write(os);
        os.write("latitudeOfTrueScale", latitudeOfTrueScale);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("+proj=cea");
        // The latitude is left out when it is 0, the same default used when "+lat_ts" is absent,
        // so parsing the text yields the same latitude.
        if (latitudeOfTrueScale != 0) {
            sb.append(" +lat_ts=" + IlvProjectionUtil.RadianToDMS(latitudeOfTrueScale, true));
        }
        super.addDescription(sb);
        return sb.toString();
    }
}
