package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * A cylindrical equidistant projection.
 * The meridians are projected to equally-spaced vertical lines, and the parallels 
 * to equally-spaced horizontal lines. Scale is constant along the meridians. 
 * Both scale and shape distortions increase from zero at the standard parallel to the opposite parallel.
 */
public class IlvEquidistantCylindricalProjection extends IlvProjection
{
    public IlvEquidistantCylindricalProjection() {
	super(false,true,0);
	updateScale();
    }
    
    IlvEquidistantCylindricalProjection(Properties p) throws IlvBadProjectionParameter {
	super(false,true,0, p);
	// The value is parsed as a DMS string. When it is absent, the field keeps its 0 default.
	String lat_ts = p.getProperty("+lat_ts");
	if(lat_ts != null) {
	    latitudeOfTrueScale = IlvProjectionUtil.DMSToRadian(lat_ts);
	}
	updateScale();
    }

    public IlvEquidistantCylindricalProjection (IlvInputStream stream) throws IlvReadFileException {
	super(stream);
	latitudeOfTrueScale =
	    stream.readDouble("latitudeOfTrueScale");
	updateScale();
    }

    public IlvEquidistantCylindricalProjection (IlvEquidistantCylindricalProjection proj) {
	super(proj);
	latitudeOfTrueScale = proj.latitudeOfTrueScale;
	updateScale();
    }
    
    public IlvProjection copy() {
	return new IlvEquidistantCylindricalProjection
	    (this);
    }

    /**
     * Only x is stretched. c.y passes through unchanged.
     */
    protected void sForward(IlvCoordinate c) {
	c.x *= scale;
    }

    /**
     * Undoes sForward. A latitude of true scale near a pole makes the divisor close to zero.
     */
    protected void sInverse(IlvCoordinate c) {
	c.x /= scale;	
    }
    
    /**
     * Caches cos(latitudeOfTrueScale), which is the only value sForward and sInverse read. Every
     * change to the latitude must call this. Example: lat_ts 0 gives scale 1, so x is unchanged;
     * lat_ts π/3 gives 0.5, so x is halved.
     */
    private void updateScale () {
	scale = Math.cos(latitudeOfTrueScale);
    }
    
    /**
     * Defines the latitude of true scale.
     * 
     * <p>The default value is <code>0</code>.
     * 
     * @param lat_ts  The latitude of true scale.
     */
    public void setLatitudeOfTrueScale(double lat_ts) {
	latitudeOfTrueScale = lat_ts;
        updateScale();
    }

    /**
     * Retrieves the latitude of true scale.
     * 
     * <p>The default value is <code>0</code>.
     * 
     * @return The latitude of true scale.
     */
    public final double getLatitudeOfTrueScale() {
	return latitudeOfTrueScale;
    }


    private double scale;
    private double latitudeOfTrueScale=0.0;

    public void write(IlvOutputStream stream) throws IOException {
	super.write(stream);
	stream.write("latitudeOfTrueScale", latitudeOfTrueScale);
    }


 public String toString() {
	StringBuffer buffer = new StringBuffer();
	buffer.append("+proj=eqc");
	// Left out when zero, because zero is already the default.
	if(latitudeOfTrueScale != 0)
	    buffer.append(" +lat_ts=" + IlvProjectionUtil.RadianToDMS(latitudeOfTrueScale,true));
	
	super.addDescription(buffer);
	return buffer.toString();
    }
    
}
